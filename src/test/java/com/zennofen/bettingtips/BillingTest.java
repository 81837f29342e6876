/*
 * Robolectric tests of MainActivity's subscribe screen against a test BillingClient. Its hooks
 * preset owned purchases (ownForTest), choose the next flow's result (nextFlowForTest) and expose
 * the last launched flow (lastFlowForTest). Each test resets Host and the tables, then seeds one
 * VIP tip, so the VIP list has a row whose home team shows whether VIP is unlocked. The app's
 * purchase state is read back from the "vip_bought" preference.
 */
package com.zennofen.bettingtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.zennofen.bettingtips.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 9: the subscribe screen and purchases, through MainActivity's billing client. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // install comes first so the AsyncTask executor and the billing state are fresh before the
        // app runs any task.
        Host.install();
        Backend.clear();
        // Backend.key(0, 1) is today's first match, so the tip falls within the days the list
        // shows.
        Backend.tip("vip", Backend.key(0, 1), "Ulsan - Jeonbuk", "South Korea K League", "2", "2.40", "?", "?");
    }


    private static String homeTeamOfFirstVipRow(MainActivity main) {
        ListView vip = main.findViewById(R.id.srListView3);
        // Asks the adapter for row 0 directly, so the check does not depend on the ListView having
        // been laid out.
        return ((TextView) vip.getAdapter().getView(0, null, vip).findViewById(R.id.homeTeam)).getText().toString();
    }

    private static BillingFlowParams.ProductDetailsParams tap(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Returns the first product in the flow that the click launched.
        return BillingClient.lastFlowForTest().getProductDetailsParamsList().get(0);
    }

    @Test
    public void subscribeTabShowsPricesDiscountsAndLaunchesTheFlow() {
        MainActivity main = Host.launch(MainActivity.class);
        // The week button shows its name, a newline, the full-price label and the price.
        assertEquals(app.getString(R.string.one_week) + "\n" + app.getString(R.string.full_price) + " €2.99",
                ((Button) main.findViewById(R.id.buttonOneWeek)).getText().toString());
        CharSequence month = ((Button) main.findViewById(R.id.buttonOneMonth)).getText();
        // 11.96 equals four weeks at €2.99, and €9.99 against it is a saving of about 16.5%, which
        // the button shows as 17%.
        assertTrue(month.toString().endsWith("11.96 EUR\n" + app.getString(R.string.discount_price) + " €9.99\n"
                + app.getString(R.string.save) + " 17%"));
        StrikethroughSpan[] struck = ((Spanned) month).getSpans(0, month.length(), StrikethroughSpan.class);
        // Only the old price and its newline carry the strikethrough; the first span found is
        // checked.
        assertEquals("11.96 EUR\n", month.subSequence(((Spanned) month).getSpanStart(struck[0]), ((Spanned) month).getSpanEnd(struck[0])).toString());
        assertTrue(((Button) main.findViewById(R.id.buttonThreeMonths)).getText().toString().endsWith(" 31%"));
        assertTrue(((Button) main.findViewById(R.id.buttonSixMonths)).getText().toString().endsWith(" 45%"));
        assertTrue(((Button) main.findViewById(R.id.buttonUnlimitedVIP)).getText().toString().endsWith("(€29.99)"));

        // A subscription passes its offer token. The unlimited item carries no offer token, so its
        // token is null.
        BillingFlowParams.ProductDetailsParams subscription = tap(main, R.id.buttonThreeMonths);
        assertEquals("vip_3months", subscription.getProductDetails().getProductId());
        assertEquals("offer-vip_3months-base", subscription.getOfferToken());
        BillingFlowParams.ProductDetailsParams inApp = tap(main, R.id.buttonUnlimitedVIP);
        assertEquals("vip_version", inApp.getProductDetails().getProductId());
        assertNull(inApp.getOfferToken());
    }

    @Test
    public void withNothingOwnedVipStaysNotBought() {
        MainActivity main = Host.launch(MainActivity.class);
        // With no purchase found the app stores -5, and the VIP row still shows the placeholder
        // text instead of a team.
        assertEquals(-5, prefs.getInt("vip_bought", 0));
        assertEquals(app.getString(R.string.homeTeam), homeTeamOfFirstVipRow(main));
    }

    @Test
    public void anOwnedSubscriptionIsAcknowledgedAndCountsAsVip() {
        // The purchase is owned before launch, so the app's startup query finds it, acknowledges
        // it and stores 148.
        Purchase owned = BillingClient.ownForTest("vip_1month", BillingClient.ProductType.SUBS);
        Host.launch(MainActivity.class);
        assertTrue(owned.isAcknowledged());
        assertEquals(148, prefs.getInt("vip_bought", 0));
    }

    @Test
    public void aPurchaseInTheFlowMakesVipAndShowsTheVipListInFull() {
        // recreate() rebuilds the activity as a rotation would, so this test checks that prices
        // and purchases still work in the new instance.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        MainActivity main = rotated.recreate().get();
        Host.settle();
        assertTrue(((Button) main.findViewById(R.id.buttonOneWeek)).getText().toString().endsWith(" €2.99"));
        // Makes the next flow end with OK, which is what turns the tap into a completed purchase.
        BillingClient.nextFlowForTest(BillingClient.BillingResponseCode.OK);
        tap(main, R.id.buttonOneWeek);
        Host.settle();
        assertEquals(148, prefs.getInt("vip_bought", 0));
        // Once VIP is bought, the row shows the real team in capitals instead of the placeholder.
        assertEquals("ULSAN", homeTeamOfFirstVipRow(main));
    }

    @Test
    public void aFailedFlowShowsItsErrorCodeAndACancelledOneNothing() {
        MainActivity main = Host.launch(MainActivity.class);
        // The default flow result is treated as a cancel, so no new dialog appears.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(main, R.id.buttonOneMonth);
        Host.settle();
        assertEquals(before, ShadowDialog.getLatestDialog());

        BillingClient.nextFlowForTest(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
        tap(main, R.id.buttonOneMonth);
        Host.settle();
        Dialog failed = ShadowDialog.getLatestDialog();
        // BillingResponseCode.ITEM_UNAVAILABLE is 4, and the dialog prints that code.
        assertEquals("Error code: 4", ((TextView) failed.findViewById(R.id.txtViewMsgPurchaseFailed)).getText().toString());
        failed.findViewById(R.id.buttonOk).performClick();
        assertFalse(failed.isShowing());
        // A failed flow leaves the not-bought value in place.
        assertEquals(-5, prefs.getInt("vip_bought", 0));
    }
}
