/*
 * Robolectric tests of the first-run path. SplashActivity opens the consent screen until a
 * "data_collection" preference exists, and opens MainActivity after that. On the consent screen,
 * agreeing stores true and opens MainActivity, while declining only finishes. Robolectric records
 * started activities instead of launching them, so each test reads the class name of the next
 * started intent.
 */
package com.zennofen.bettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennofen.bettingtips.activity.DataCollectionConsent;
import com.zennofen.bettingtips.activity.MainActivity;
import com.zennofen.bettingtips.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: launch routing and the data-collection consent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Robolectric resets these preferences for each test, so every test starts with no stored
     * consent.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static String nextStarted(Activity activity) {
        // Throws if nothing was started, which fails the test at that point.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensConsentFirstThenMainOnceConsentIsStored() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(DataCollectionConsent.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());

        // Storing true here makes the second splash go straight to MainActivity.
        prefs.edit().putBoolean("data_collection", true).commit();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreeStoresConsentAndOpensMain() {
        Activity consent = Robolectric.buildActivity(DataCollectionConsent.class).setup().get();
        consent.findViewById(R.id.agree).performClick();
        assertTrue(prefs.getBoolean("data_collection", false));
        assertEquals(MainActivity.class.getName(), nextStarted(consent));
        assertTrue(consent.isFinishing());
    }

    @Test
    public void declineOnlyCloses() {
        Activity consent = Robolectric.buildActivity(DataCollectionConsent.class).setup().get();
        consent.findViewById(R.id.notAgree).performClick();
        assertTrue(consent.isFinishing());
        assertNull(shadowOf(consent).getNextStartedActivity());
        // Declining writes nothing, so the key stays absent and the consent screen appears again
        // at the next launch.
        assertFalse(prefs.contains("data_collection"));
    }
}
