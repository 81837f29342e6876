/*
 * Robolectric tests of push registration and notifications. register() runs
 * GCMRegistrationIntentService and waits for its "RegistrationSuccess" or "RegistrationError"
 * local broadcast. The token and endpoint ARN are then read from the "MyPrefsFile" preferences and
 * checked against SNS through Backend's client. SNS_Helpers.registerWithSNS is driven straight
 * through four endpoint states. push() feeds GCMPushReceiverService one message and returns the
 * notification it posted, which shows the language and VIP rules.
 */
package com.zennofen.bettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.zennofen.bettingtips.activity.GCMPushReceiverService;
import com.zennofen.bettingtips.activity.GCMRegistrationIntentService;
import com.zennofen.bettingtips.activity.GCMTokenRefreshListenerService;
import com.zennofen.bettingtips.activity.MainActivity;
import com.zennofen.bettingtips.activity.SNS_Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Jobs 12 and 13: registration through SNS (against the AWS stand-in) and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file in which registration keeps GCMToken and EndpointArn.
     */
    private final SharedPreferences stored = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    /**
     * Uses the same SNS server as the app, so the tests can read and change endpoints directly.
     */
    private final AmazonSNSClient sns = Backend.sns();

    /** Runs the registration service as Android does and returns the local broadcast it sent. */
    private Intent register() throws InterruptedException {
        final List<Intent> received = Collections.synchronizedList(new ArrayList<>());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("RegistrationSuccess");
        filter.addAction("RegistrationError");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // create() then startCommand() runs the service the way the system would start it.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        // Polls for up to 1000 × 20 ms = 20 s, idling the main looper each time so the local
        // broadcast is delivered.
        for (int i = 0; i < 1000 && received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // If nothing arrived, this throws IndexOutOfBoundsException and fails the test.
        return received.get(0);
    }

    private Map<String, String> endpoint(String arn) {
        return sns.getEndpointAttributes(new GetEndpointAttributesRequest().withEndpointArn(arn)).getAttributes();
    }

    @Test
    public void registrationStoresTokenCreatesEndpointAndBroadcastsSuccess() throws Exception {
        Intent done = register();
        assertEquals("RegistrationSuccess", done.getAction());
        String token = stored.getString("GCMToken", null);
        assertEquals(token, done.getStringExtra("token"));
        String arn = stored.getString("EndpointArn", null);
        // Endpoints are created under the BettingTips-SNS application in eu-west-1.
        assertTrue(arn.startsWith("arn:aws:sns:eu-west-1:123456789012:endpoint/GCM/BettingTips-SNS/"));
        assertEquals(token, endpoint(arn).get("Token"));
        assertEquals("true", endpoint(arn).get("Enabled"));
    }

    @Test
    public void tokenRefreshStartsTheRegistrationAgain() {
        GCMTokenRefreshListenerService listener = Robolectric.buildService(GCMTokenRefreshListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1).get();
        assertEquals(GCMRegistrationIntentService.class.getName(),
                shadowOf(listener).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void standInDownBroadcastsErrorButKeepsTheToken() throws Exception {
        // The server is restarted in finally, so later tests find it up even when an assertion
        // here fails.
        Backend.down();
        try {
            assertEquals("RegistrationError", register().getAction());
            // The token is stored before SNS is contacted, so it survives the failed call.
            assertTrue(stored.contains("GCMToken"));
        } finally {
            Backend.up();
        }
    }

    @Test
    public void storedEndpointIsUpdatedRecreatedOrRecoveredAsSnsKnowsIt() {
        // The steps share one endpoint: the token is updated, then the endpoint is re-enabled,
        // then a new endpoint is created for an unknown ARN, and finally the existing ARN is
        // recovered.
        assertTrue(SNS_Helpers.registerWithSNS(sns, "token-a", app));
        String arn = stored.getString("EndpointArn", null);

        SNS_Helpers.registerWithSNS(sns, "token-b", app); // the token changed
        assertEquals("token-b", endpoint(arn).get("Token"));

        sns.setEndpointAttributes(new SetEndpointAttributesRequest().withEndpointArn(arn)
                .withAttributes(Collections.singletonMap("Enabled", "false")));
        SNS_Helpers.registerWithSNS(sns, "token-b", app); // SNS disabled it
        assertEquals("true", endpoint(arn).get("Enabled"));

        // An ARN that SNS does not know makes registerWithSNS create a new endpoint and store its
        // ARN.
        stored.edit().putString("EndpointArn", arn + "-deleted").commit();
        assertTrue(SNS_Helpers.registerWithSNS(sns, "token-c", app)); // SNS no longer knows it
        String recreated = stored.getString("EndpointArn", null);
        assertNotEquals(arn + "-deleted", recreated);
        assertEquals("token-c", endpoint(recreated).get("Token"));

        sns.setEndpointAttributes(new SetEndpointAttributesRequest().withEndpointArn(arn)
                .withAttributes(Collections.singletonMap("Enabled", "false")));
        // With no stored ARN, creating an endpoint for token-b collides with the existing one, and
        // the ARN is taken from that error.
        stored.edit().remove("EndpointArn").commit();
        SNS_Helpers.registerWithSNS(sns, "token-b", app); // "already exists" error names the ARN
        assertEquals(arn, stored.getString("EndpointArn", null));
        assertEquals("true", endpoint(arn).get("Enabled"));
    }

    private Notification push(String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "123").putExtra("message", message);
        Robolectric.buildService(GCMPushReceiverService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Keeps the last notification and then clears them all, so the next push starts from an
        // empty list; null means nothing was shown.
        Notification last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        manager.cancelAll();
        return last;
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void pushBecomesALocalizedNotificationThatOpensMain() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "de").commit();
        Notification notification = push("Message3");
        // With "de" stored, a known message name is shown through its German string.
        assertEquals(app.getString(R.string.notifMessage3_de), text(notification));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Message9 is shown with the notifMessage7_en text even with German stored, and plain text
        // passes through unchanged.
        assertEquals(app.getString(R.string.notifMessage7_en), text(push("Message9")));
        assertEquals("Plain news", text(push("Plain news")));
    }

    @Test
    public void deviceLanguageIsUsedWhenNoneIsStored() {
        // No language is stored, so the device language, English under Robolectric's default
        // locale, is used.
        assertEquals(app.getString(R.string.notifMessage2_en), text(push("Message2")));
    }

    @Test
    public void vipUsersOnlyGetMessagesOneToFive() {
        // With 148 stored as vip_bought, Message5 is still shown, but Message6 and plain text post
        // nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("vip_bought", 148).commit();
        assertEquals(app.getString(R.string.notifMessage5_en), text(push("Message5")));
        assertEquals(null, push("Message6"));
        assertEquals(null, push("Plain news"));
    }
}
