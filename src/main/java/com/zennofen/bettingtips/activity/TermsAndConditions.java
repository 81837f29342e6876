/*
 * Shows the terms_and_conditions layout, with attachBaseContext passing the base context through
 * LocaleHelper.onAttach so the text appears in the chosen locale.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zennofen.bettingtips.R;

public class TermsAndConditions extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
