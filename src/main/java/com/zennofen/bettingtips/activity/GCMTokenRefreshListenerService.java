/*
 * Restarts GCMRegistrationIntentService whenever the push token is refreshed, so the new token is
 * saved and registered again.
 */
package com.zennofen.bettingtips.activity;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
