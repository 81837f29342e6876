/*
 * Turns incoming push messages into system notifications. A payload that starts with "Message" is
 * treated as a code: its suffix and the user's language pick a string resource by name, and any
 * failed lookup falls back to one fixed English text. Users who are not VIP are notified of every
 * message. VIP users are notified only of coded messages whose suffix is 1 to 5. sendNotification
 * builds the notification and its tap intent, creating the channel first on Android O and later.
 */
package com.zennofen.bettingtips.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.zennofen.bettingtips.R;

import java.lang.reflect.Field;

public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Recomputed on every message from the stored VIP preference, so a change in purchase state
     * takes effect with the next push.
     */
    boolean vipUser = false;

    SharedPreferences prefs;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String locale = Utils.getPersistedLocale(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        vipUser = false;
        // A missing preference reads as 0 and counts as not VIP; only the VIP_BOUGHT code 148
        // counts as VIP.
        if (prefs.getInt(Constants.PrefNames.VIP_BOUGHT_PREF_NAME, 0) == Constants.Buy_Vip_States.VIP_BOUGHT) {
            vipUser = true;
        }
        String sent_message = "";

        boolean vipSubscriber = false;

        String language = "";
        // An empty persisted locale falls back to the device language reported by
        // Utils.getLocaleLanguage.
        if (locale.equals("")) {
            language = Utils.getLocaleLanguage().getLanguage();
        } else {
            language = locale;
        }

        if (message.startsWith(Constants.MESSAGE)) {

            try {
                sent_message = message.substring(Constants.MESSAGE_NB_OF_LETTERS);
                if (vipUser) {
                    // VIP users are notified only for these five suffixes. Any other coded
                    // message, and any message without the prefix, is dropped for them further
                    // down.
                    if (sent_message.equals("1") || sent_message.equals("2") || sent_message.equals("3") || sent_message.equals("4") || sent_message.equals("5")) {
                        vipSubscriber = true;
                    }
                }

                language = language.toLowerCase();

                // The localized text is looked up by resource name
                Field field = R.string.class.getField("notifMessage" + sent_message + "_" + language);
                message = getString(field.getInt(null));

            } catch (Exception e) {
                message = getString(R.string.notifMessage7_en);
            }

        }

        // Non-VIP users get every message: coded messages resolved to text, and others shown as
        // they arrived.
        if (!vipUser) {
            sendNotification(message);
        } else {
            if (vipSubscriber) {
                sendNotification(message);
            }
        }

    }

    private void sendNotification(String message) {

        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE exists from API 23 (M), so older versions pass only
                // FLAG_UPDATE_CURRENT.
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // From Android O a notification is shown only on a registered channel. Creating a
            // channel with an id that already exists does not replace its settings, so calling
            // this on every message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                NotificationChannel notificationChannel = new NotificationChannel("my_channel_id_01",
                        "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

// Configure the notification channel.
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

                NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, "my_channel_id_01");
                notificationCompat
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.notif_logo)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message).setAutoCancel(true)
                        .setContentIntent(contentIntent).setSound(alarmSound);

                // The fixed id 1 means each new notification replaces the one shown before, not
                // stacking beside it.
                notificationManager.notify(1, notificationCompat.build());

        } catch (Exception e) {
            Utils.logMessage("Exception: " + e.getMessage(), null);
        }
    }

}
