/*
 * Gets a push token on a background worker, saves it in preferences and registers it with the
 * cloud notification service through an SNS client authenticated by a Cognito identity pool. The
 * outcome is reported with a local broadcast whose action is REGISTRATION_SUCCESS or
 * REGISTRATION_ERROR. GCMTokenRefreshListenerService starts this service again whenever the token
 * changes.
 */
package com.zennofen.bettingtips.activity;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.google.android.gms.iid.InstanceID;

public class GCMRegistrationIntentService extends IntentService {

    CognitoCachingCredentialsProvider credentialsProvider = null;

    public GCMRegistrationIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGCM();
    }

    private void registerGCM() {
        Intent registrationComplete = null;
        String token = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            token = instanceID.getToken(Constants.GGL_DEV_CONSOLE_PROJECT_ID,
                    "GCM", null);

            // The token is saved before the SNS calls, so it stays stored even if a later step
            // fails and the error broadcast is sent.
            SNS_Helpers.storeEndpointArnOrToken(this, Constants.TYPE_GCMTOKEN_TO_SAVE_PREF, token);
            // The success intent is built before SNS registration. If registerWithSNS throws, the
            // catch replaces it, so a failed SNS call is reported as an error.
            registrationComplete = new Intent(Constants.REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);

            credentialsProvider = new CognitoCachingCredentialsProvider(this,
                    Constants.IDENTITY_POOL_ID,
                    Regions.EU_WEST_1);

            AmazonSNSClient snsClient = new AmazonSNSClient(credentialsProvider);
            snsClient.setRegion(Region.getRegion(Regions.EU_WEST_1));

            SNS_Helpers.registerWithSNS(snsClient, token, this);

        } catch (Exception e) {
                // Every failure in the try block lands here, so registrationComplete is never null
                // when the broadcast is sent. The error intent carries no token extra.
                registrationComplete = new Intent(Constants.REGISTRATION_ERROR);

        }
        // LocalBroadcastManager delivers only to receivers registered through it inside this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

}
