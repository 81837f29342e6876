/*
 * Asks the user to agree to data collection before the main screen opens. Agreeing saves a boolean
 * consent flag in the default shared preferences, starts MainActivity and closes this screen.
 * Declining just closes the screen and leaves the flag unset.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zennofen.bettingtips.R;

public class DataCollectionConsent extends AppCompatActivity {

    Button agree, notAgree;

    Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_collection);

        // Kept so the anonymous listener can reach the activity as a Context.
        ctx = this;

        agree = findViewById(R.id.agree);
        agree.setOnClickListener(buttonClickListener);
        notAgree = findViewById(R.id.notAgree);
        notAgree.setOnClickListener(buttonClickListener);
    }

    /**
     * Both buttons share this listener, which branches on the id of the view that was clicked.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.agree:
                    SharedPreferences prefs_consent_given = PreferenceManager.getDefaultSharedPreferences(ctx);
                    // commit() writes synchronously, so the flag is stored before MainActivity
                    // starts.
                    prefs_consent_given.edit().putBoolean(Constants.ConsentClass.DATA_COLLECTION_CONSENT_GIVEN, true).commit();
                    Intent mainIntent = new Intent(ctx, MainActivity.class);
                    startActivity(mainIntent);
                    // finish() takes this screen off the back stack, so Back from MainActivity
                    // does not return to the consent prompt.
                    finish();
                    break;
                case R.id.notAgree:
                    finish();
                    break;
            }
        }
    };

}
