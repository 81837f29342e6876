/*
 * Shows the settings screen built from the user_settings preference XML. When the "language" list
 * preference changes, it passes the new value to LocaleHelper.setLocale. attachBaseContext wraps
 * the base context with LocaleHelper.onAttach so the screen opens in the stored locale.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zennofen.bettingtips.R;

public class SettingsActivity extends PreferenceActivity {
    Context ctx;
    public ListPreference languagePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        addPreferencesFromResource(R.xml.user_settings);

        ctx = getApplicationContext();

        languagePref = (ListPreference) findPreference("language");

        // The cast result is null if the XML has no "language" key, in which case no listener is
        // attached.
        if (languagePref != null) {
            languagePref
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            LocaleHelper.setLocale(ctx, newValue.toString());
                            // Returning true lets the preference save the new value as well.
                            return true;
                        }
                    });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
