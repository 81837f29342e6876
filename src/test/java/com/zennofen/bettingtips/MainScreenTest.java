/*
 * Robolectric tests of MainActivity's screen: its toolbar, three tabs, drawer, welcome
 * notification and notification permission request, plus the two-tab variant once VIP is bought.
 * Drawer items are fired through the NavigationView menu. Activities, rate, share and email
 * intents are then read from the activity's list of started intents instead of being run. The
 * language test goes through SettingsActivity's ListPreference, checks that LocaleHelper and a
 * newly built activity use the choice, and checks that MainActivity restarts itself on resume.
 */
package com.zennofen.bettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zennofen.bettingtips.activity.InfoActivity;
import com.zennofen.bettingtips.activity.LocaleHelper;
import com.zennofen.bettingtips.activity.MainActivity;
import com.zennofen.bettingtips.activity.PrivacyPolicy;
import com.zennofen.bettingtips.activity.SettingsActivity;
import com.zennofen.bettingtips.activity.TermsAndConditions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 3, 10 and 11: the main screen, its drawer and the language setting. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        Host.install();
    }


    /**
     * Fires a drawer item as a tap would and settles, so intents sent from tasks are recorded,
     * then returns the next started intent. This is null when the item started nothing.
     */
    private static Intent select(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        Host.settle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainScreenHasToolbarDrawerThreeTabsWelcomeAndPermissionRequest() {
        MainActivity main = Host.launch(MainActivity.class);
        assertEquals(app.getString(R.string.header_name), main.getSupportActionBar().getTitle().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(app.getString(R.string.vip_subr_page), tabs.getTabAt(2).getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Robolectric does not animate on its own, so the drawer's scroller is stepped for 50 × 20
        // ms = 1 s of animation time.
        for (int frame = 0; frame < 50; frame++) { // the drawer's slide, frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is the welcome message, sent while VIP is not bought.
        Notification welcome = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.welcome_string), welcome.extras.getString(Notification.EXTRA_TEXT));
        // POST_NOTIFICATIONS is requested at launch; Host.launch has already dropped the intent
        // that this request started.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void boughtVipHidesSubscribeTabGreysItsItemAndAsksNothing() {
        // 148 is the value the app stores for a found purchase, so the app launches as if VIP were
        // bought.
        prefs.edit().putInt("vip_bought", 148).commit();
        MainActivity main = Host.launch(MainActivity.class);
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.submenu_subscribe).isEnabled());
        // With VIP bought, neither a permission request nor a welcome notification happens.
        assertNull(shadowOf(main).getLastRequestedPermission());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = Host.launch(MainActivity.class);
        // Parallel arrays: the item at index i must open the screen at index i.
        int[] items = {R.id.action_info, R.id.privacy_policy, R.id.action_settings, R.id.terms_conditions};
        Class<?>[] screens = {InfoActivity.class, PrivacyPolicy.class, SettingsActivity.class, TermsAndConditions.class};
        for (int i = 0; i < items.length; i++) {
            NavigationView nav = main.findViewById(R.id.nav_view);
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Builds and starts the activity that the item launched; a null return would fail at
            // getClass with a NullPointerException.
            Activity screen = Host.launchNext(main);
            assertEquals(screens[i], screen.getClass());
        }
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Subscribe starts no activity; it switches to the third tab, at position 2.
        assertNull(select(main, R.id.submenu_subscribe));
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void drawerSendsRateShareAndEmailIntents() {
        MainActivity main = Host.launch(MainActivity.class);
        Intent rate = select(main, R.id.rate_app);
        assertEquals("market://details?id=com.zennofen.bettingtips", rate.getDataString());

        Intent share = select(main, R.id.share_app);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(app.getString(R.string.app_name), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.zennofen.bettingtips"));

        // Email goes through a chooser whose inner intent has a mailto: selector, so only email
        // apps match, and it carries the recipient list.
        Intent email = select(main, R.id.send_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", email.getSelector().getDataString());
        assertNotNull(email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // With checkActivities on, startActivity throws when no activity resolves the intent; the
        // app catches this and shows the toast.
        shadowOf(main.getApplication()).checkActivities(true);
        select(main, R.id.send_email);
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        MainActivity main = Host.launch(MainActivity.class);
        // No activity resolves the market: URI, so starting it fails and the app falls back to the
        // web store link.
        shadowOf(main.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "http://play.google.com/store/apps/details?id=com.zennofen.bettingtips"));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for exactly the web URL, so only that fallback intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        main.findViewById(R.id.rate_app_main).performClick();
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void languageChosenInSettingsIsStoredAppliedAndRestartsMain() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListPreference language = (ListPreference) settings.findPreference("language");
        // The list offers eight language codes.
        assertEquals(8, language.getEntryValues().length);
        // Calls the listener as the framework does and stores the value only when the listener
        // accepts it; the listener itself writes "language" through LocaleHelper.setLocale.
        if (language.getOnPreferenceChangeListener().onPreferenceChange(language, "de")) {
            language.setValue("de");
        }
        assertEquals("de", prefs.getString("language", null));
        // onAttach now builds a German configuration from the stored value.
        assertEquals("de", LocaleHelper.onAttach(app).getResources().getConfiguration().getLocales().get(0).getLanguage());

        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals(LocaleHelper.onAttach(app).getString(R.string.info_text), info.getString(R.string.info_text));
        // The application context keeps its own configuration, so its string differs from the
        // string of the activity built after the change.
        assertFalse(app.getString(R.string.info_text).equals(info.getString(R.string.info_text)));

        // On resume MainActivity sees that the language changed, finishes and starts itself again,
        // so the new language takes effect.
        mainController.pause().resume();
        MainActivity main = mainController.get();
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
