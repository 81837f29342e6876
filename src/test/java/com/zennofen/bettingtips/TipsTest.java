package com.zennofen.bettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;
import com.zennofen.bettingtips.activity.MainActivity;
import com.zennofen.bettingtips.activity.MatchDetails;
import com.zennofen.bettingtips.activity.Utils;

import dmax.dialog.SpotsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 to 7: the free and VIP tips lists, their errors and message rows, against the AWS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final int lastKey = Integer.parseInt(Utils.getLastMonthDayMatchNb(app));

    @Before
    public void setUp() {
        Host.install();
        Backend.clear();
    }


    private static ListView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    private static MatchDetails item(ListView list, int position) {
        return (MatchDetails) list.getAdapter().getItem(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void freeTabListsRecentFreeTipsNewestFirstWithTheMessageThird() {
        Backend.tip("free", lastKey - 1, "Old - Tip", "Spain La Liga", "1", "1.50", "1-0", "ok");
        Backend.tip("free", lastKey, "Ulsan - Jeonbuk", "South Korea K League", "2", "2.40", "0-2", "OK");
        Backend.tip("free", Backend.key(0, 2), "Arsenal - Chelsea", "England Premier League", "O2.5", "1.90", "?", "?");
        Backend.tip("free", Backend.key(0, 3), "Roma - Porto", "Europa League", "GG", "1.70", "1-1", "nok");
        Backend.tip("vip", Backend.key(0, 4), "Vip - Tip", "Italy Serie A", "X", "3.10", "?", "?");
        Backend.message("free_subs", "Message1");

        ListView free = list(Host.launch(MainActivity.class), R.id.srListView);
        assertEquals(4, free.getAdapter().getCount());
        assertEquals("Roma - Porto", item(free, 0).getMatch());
        assertEquals("Arsenal - Chelsea", item(free, 1).getMatch());
        assertEquals(app.getString(R.string.freeMessage1), item(free, 2).getMsg());
        assertEquals("Ulsan - Jeonbuk", item(free, 3).getMatch());

        View arsenal = row(free, 1);
        assertEquals("ARSENAL", text(arsenal, R.id.homeTeam));
        assertEquals("CHELSEA", text(arsenal, R.id.awayTeam));
        assertEquals("vs", text(arsenal, R.id.result));
        assertEquals(app.getString(R.string.over) + " 2.5", text(arsenal, R.id.tip));
        assertEquals("England Premier League, " + Utils.getDate(item(free, 1).getMonthDayMatchNb()),
                text(arsenal, R.id.competition_and_date));
        View ulsan = row(free, 3);
        assertEquals(app.getString(R.string.country_south_korea) + ", " + Utils.getDate(Integer.toString(lastKey)),
                text(ulsan, R.id.competition_and_date));
        assertEquals("0-2", text(ulsan, R.id.result));
        assertEquals(R.drawable.south_korea, item(free, 3).getFlag());
        assertEquals(app.getColor(R.color.odd_win_color), ((TextView) ulsan.findViewById(R.id.odd)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.odd_lost_color), ((TextView) row(free, 0).findViewById(R.id.odd)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.odd_pending_color), ((TextView) arsenal.findViewById(R.id.odd)).getCurrentTextColor());
    }

    @Test
    public void messageRowFollowsTheLastTipWhenThereAreFewerThanThree() {
        Backend.tip("free", Backend.key(0, 1), "Arsenal - Chelsea", "England Premier League", "1", "1.90", "?", "?");
        Backend.message("free_subs", "Plain text message");
        ListView free = list(Host.launch(MainActivity.class), R.id.srListView);
        assertEquals(2, free.getAdapter().getCount());
        assertEquals("Plain text message", item(free, 1).getMsg());
    }

    @Test
    public void noNetworkShowsTheDialogAndTryAgainFetchesAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Host.launch(MainActivity.class);
        Dialog dialog = latestDialog();
        assertEquals(app.getString(R.string.no_internet), ((TextView) dialog.findViewById(R.id.error_dialog_title)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Backend.tip("free", Backend.key(0, 1), "Arsenal - Chelsea", "England Premier League", "1", "1.90", "?", "?");
        dialog.findViewById(R.id.buttonTryAgain).performClick();
        Host.settle();
        assertEquals(1, list(main, R.id.srListView).getAdapter().getCount());
    }

    @Test
    public void noTipOnServerSaysSoAndCloseFinishes() {
        MainActivity main = Host.launch(MainActivity.class);
        Dialog dialog = latestDialog();
        assertEquals(app.getString(R.string.no_tip_on_server),
                ((TextView) dialog.findViewById(R.id.error_dialog_title)).getText().toString());
        dialog.findViewById(R.id.buttonClose).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void stoppingTheSpinnerAsksToQuitOrContinue() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpotsDialog spinner = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SpotsDialog) {
                spinner = (SpotsDialog) dialog;
            }
        }
        assertNotNull(spinner);
        spinner.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog choice = latestDialog();
        choice.findViewById(R.id.buttonQuit).performClick();
        assertTrue(main.isFinishing());
        Intent home = shadowOf(main).getNextStartedActivity();
        while (home != null && !Intent.ACTION_MAIN.equals(home.getAction())) {
            home = shadowOf(main).getNextStartedActivity();
        }
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void vipTipsAreHiddenUntilBoughtAndATapGoesToSubscribe() {
        Backend.tip("vip", Backend.key(0, 1), "Ulsan - Jeonbuk", "South Korea K League", "2", "2.40", "0-2", "ok");
        Backend.message("vip_subs", "Message3");
        MainActivity main = Host.launch(MainActivity.class);
        ListView vip = list(main, R.id.srListView3);
        assertEquals(app.getString(R.string.vipMessage3), item(vip, 1).getMsg());
        View hidden = row(vip, 0);
        assertEquals(app.getString(R.string.homeTeam), text(hidden, R.id.homeTeam));
        assertEquals(app.getString(R.string.view_tip), text(hidden, R.id.tip));
        assertEquals(Utils.getDate(item(vip, 0).getMonthDayMatchNb()), text(hidden, R.id.competition_and_date));
        assertEquals(R.drawable.default_icon, item(vip, 0).getFlag());
        assertEquals(app.getColor(R.color.odd_win_color), ((TextView) hidden.findViewById(R.id.odd)).getCurrentTextColor());

        hidden.findViewById(R.id.tip).performClick();
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());

        row(vip, 1).findViewById(R.id.dailyMsg).performClick();
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void boughtVipShowsFullRows() {
        Backend.tip("vip", Backend.key(0, 1), "Ulsan - Jeonbuk-Hyundai", "South Korea K League", "2", "2.40", "?", "?");
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("vip_bought", 148).commit();
        BillingClient.ownForTest("vip_version", BillingClient.ProductType.INAPP);
        ListView vip = list(Host.launch(MainActivity.class), R.id.srListView3);
        View shown = row(vip, 0);
        assertEquals("ULSAN", text(shown, R.id.homeTeam));
        assertEquals("JEONBUK-HYUNDAI", text(shown, R.id.awayTeam));
        assertEquals("Jeonbuk-Hyundai", text(shown, R.id.tip));
        assertEquals(R.drawable.south_korea, item(vip, 0).getFlag());
    }

    @Test
    public void freeMessageOpensItsLinkOrElseTheStorePage() {
        Backend.tip("free", Backend.key(0, 1), "Arsenal - Chelsea", "England Premier League", "1", "1.90", "?", "?");
        Backend.message("free_subs", "Our new app: https://example.com/app");
        MainActivity main = Host.launch(MainActivity.class);
        ListView free = list(main, R.id.srListView);
        assertEquals("Our new app: ", item(free, 1).getMsg());
        row(free, 1).findViewById(R.id.dailyMsg).performClick();
        assertEquals("https://example.com/app", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());

        Backend.message("free_subs", "Message2");
        main = Host.launch(MainActivity.class);
        row(list(main, R.id.srListView), 1).findViewById(R.id.dailyMsg).performClick();
        assertEquals("market://details?id=com.zennofen.bettingtips",
                shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
    }
}
