/*
 * Shows the privacy_policy layout in the stored app language, because attachBaseContext swaps in
 * the context from LocaleHelper.onAttach before any resource is loaded.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zennofen.bettingtips.R;

public class PrivacyPolicy extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
