/*
 * Registers the device's push token with Amazon SNS. It reuses the endpoint ARN cached under
 * "EndpointArn" in the private preferences file "MyPrefsFile", or creates a new endpoint. It then
 * brings the endpoint's Token and Enabled attributes in line with the current token and subscribes
 * it to the first numbered topic that accepts it. createEndpoint writes the cache and
 * registerWithSNS reads it first, so later runs skip creation.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Helper Class for SNS operations
public class SNS_Helpers {
    // Method to register with SNS
    public static boolean registerWithSNS(AmazonSNSClient snsClient, String token, Context ctx) {
        // Assumes the cached or newly created endpoint is live until the lookup below throws
        // NotFoundException.
        boolean exists = true;
        boolean updateNeeded = false;
        String endpointArn = retrieveEndpointArnOrToken(ctx, "EndpointArn");
        // A null ARN means nothing is cached yet. createEndpoint saves the new ARN itself, so the
        // next call finds it.
        boolean createNeeded = (null == endpointArn);

        if (createNeeded) {
            endpointArn = createEndpoint(snsClient, token, ctx);
        }

        try {
            GetEndpointAttributesResult geaResult =
                    snsClient.getEndpointAttributes(new GetEndpointAttributesRequest().withEndpointArn(endpointArn));

            // An update is needed if SNS holds a different token or Enabled is anything but "true"
            // (case ignored). When the endpoint is not found, this stays false, so a recreated
            // endpoint is not updated afterwards.
            updateNeeded = !geaResult.getAttributes().get("Token").equals(token)
                    || !geaResult.getAttributes().get("Enabled").equalsIgnoreCase("true");

        } catch (NotFoundException nfe) {
            exists = false;
        }

        if (!exists) {
            // Replaces an ARN that SNS no longer knows; createEndpoint overwrites the cached value
            // with the new one.
            endpointArn = createEndpoint(snsClient, token, ctx);
        }

        if (updateNeeded) {
            Map<String, String> attribsMap = new HashMap<String, String>();
            attribsMap.put("Token", token);
            attribsMap.put("Enabled", "true");
            snsClient.setEndpointAttributes(new SetEndpointAttributesRequest()
                    .withEndpointArn(endpointArn)
                    .withAttributes(attribsMap));
        }

        // Subscribe to the first SNS topic that accepts the endpoint
        for (int i = 0; i < Constants.MAX_NB_OF_TOPICS; i++) {
            try {
                snsClient.subscribe(new SubscribeRequest(
                        "arn:aws:sns:eu-west-1:123456789012:BettingTipsMixed-SNS_Topic_" + i,
                        "application",
                        endpointArn
                ));
                return true;
            } catch (Exception e) {
                // try the next topic
            }
        }
        return false;
    }

    private static String createEndpoint(AmazonSNSClient snsClient, String token, Context ctx) {
        String endpointArn;
        try {
            CreatePlatformEndpointResult createResult = snsClient.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn("arn:aws:sns:eu-west-1:123456789012:app/GCM/BettingTips-SNS")
                    .withToken(token));
            endpointArn = createResult.getEndpointArn();
        } catch (InvalidParameterException ipe) {
            String message = ipe.getErrorMessage();
            // If creation fails because an endpoint already exists for this token, group 1
            // captures that endpoint's ARN up to the first space, and the ARN is reused. Any other
            // invalid-parameter error is rethrown to the caller.
            Pattern p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same Token.*");
            Matcher m = p.matcher(message);
            if (m.matches()) {
                endpointArn = m.group(1);
            } else {
                throw ipe;
            }
        }
        // Caches the ARN whichever path produced it, freshly created or recovered from the error
        // message.
        storeEndpointArnOrToken(ctx, "EndpointArn", endpointArn);
        return endpointArn;
    }

    // Save key value pair
    public static void storeEndpointArnOrToken(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        String storedValue = settings.getString(key, null);
        // Writes only when the key is absent or holds a different value. commit() saves
        // synchronously before returning.
        if (null == storedValue || !storedValue.equals(value)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    // Fetch value
    public static String retrieveEndpointArnOrToken(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Returns null when the key was never stored; registerWithSNS treats that as needing a new
        // endpoint.
        return settings.getString(key, null);
    }

}
