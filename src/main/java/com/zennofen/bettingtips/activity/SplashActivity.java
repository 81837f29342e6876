/*
 * Decides the first screen at launch. It reads the "data_collection" flag from default shared
 * preferences, which counts as false when absent. If the flag is true it opens MainActivity,
 * otherwise DataCollectionConsent. finish() then removes the splash on both paths.
 */
package com.zennofen.bettingtips.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences prefs;
    boolean consentGiven = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        consentGiven = prefs.getBoolean("data_collection", false);

        if (consentGiven) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, DataCollectionConsent.class));
            finish();
        }

    }
}
