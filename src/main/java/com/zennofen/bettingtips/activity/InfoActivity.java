/*
 * Shows the static info layout. attachBaseContext wraps the base context through
 * LocaleHelper.onAttach, so the layout's resources come from the context LocaleHelper returns.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zennofen.bettingtips.R;

public class InfoActivity extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));

    }
}
