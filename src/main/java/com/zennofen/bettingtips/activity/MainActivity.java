/*
 * Runs the app's main screen: a tab pager of tip pages, a navigation drawer, and Google Play
 * Billing for VIP products. onCreate reads the stored "vip_bought" value first, because it decides
 * whether the subscribe tab exists, whether the subscribe menu item is disabled, and whether a
 * notification permission is requested. The billing client is then started; once it connects, the
 * state listener runs four async queries that record owned VIP purchases in preferences and load
 * product details into mSkuDetailsMap and the subscribe fragment. buyProduct depends on those
 * details being loaded; its results return through purchasesUpdatedListener into handlePurchase.
 * Fragments call back through the interface methods to switch tabs, show dialogs or reload tips.
 */
package com.zennofen.bettingtips.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ImmutableList;
import com.zennofen.bettingtips.R;
import com.zennofen.bettingtips.fragments.FreeTipsFragment;
import com.zennofen.bettingtips.fragments.SubscribeVIPFragment;
import com.zennofen.bettingtips.fragments.VIPFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements MainActivityInterface{
    /**
     * Default shared preferences; the "vip_bought" int key is read in onCreate and written by
     * updatePrefFile and handlePurchase.
     */
    SharedPreferences prefs;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Page fragments, created in setupViewPager and reassigned by the adapter's instantiateItem;
     * subscrVIPFragment stays null when VIP was already owned at startup, so every use is
     * null-checked.
     */
    Fragment freeTipsFragment, vipTipsFragment, subscrVIPFragment;
    private DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    /**
     * Formatted prices filled by the product details callbacks; each stays null until its query
     * returns and includes that product.
     */
    String vip1WeekPrice = null;
    String vip1MonthPrice = null;
    String vip3MonthsPrice = null;
    String vip6MonthsPrice = null;
    String unlimitedVIPPrice = null;
    /**
     * 0 when the key has never been written, 148 once any VIP product was found owned, -5 after
     * the purchase queries found none.
     */
    int vip_bought = 0;
    /**
     * Set by two separate async purchase queries and never reset to false in this instance; each
     * query calls updatePrefFile, so the stored value reflects whatever both flags hold at that
     * moment.
     */
    boolean vipInApp = false;
    boolean vipSubsr = false;
    private BillingClient mBillingClient;
    /**
     * Product id to ProductDetails, filled by both detail queries and read by buyProduct, so a
     * purchase started before the details arrive finds no entry.
     */
    private Map<String, ProductDetails> mSkuDetailsMap;
    /**
     * Locale persisted when this instance was created; onResume compares it with the current one
     * to decide whether to relaunch.
     */
    private String initialLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_icon_text_tabs);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);

        Menu menu = navigationView.getMenu();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before any UI is built, since the drawer menu, the pager's page count and the
        // permission request all branch on this value.
        vip_bought = prefs.getInt("vip_bought", 0);

        // The key is 0 only until the first purchase query writes 148 or -5, so the welcome
        // notification is sent on early launches and not afterwards.
        if(vip_bought == 0) {
            sendFirstNotif(getString(R.string.welcome_string));
        }

        initialLocale = Utils.getPersistedLocale(this);

        // The subscribe page is not created for VIP owners (see setupViewPager), so its drawer
        // entry is disabled and greyed with an HTML font colour instead of being removed.
        if(vip_bought == 148){
            MenuItem vip = menu.findItem(R.id.submenu_subscribe);
            vip.setEnabled(false);
            vip.setTitle(Html.fromHtml("<font color='#6b6b47'>" + getString(R.string.subscribe) + "</font>"));
        }

        // Each selected item is checked and the drawer closed before the action runs; returning
        // true tells the view to show the item as selected.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);

                        mDrawerLayout.closeDrawers();

                        switch (menuItem.getItemId()) {
                            case R.id.submenu_subscribe:
                                goToSubscribeVipTab();
                                break;
                            case R.id.action_info:
                                Intent infointent = new Intent(getApplicationContext(),InfoActivity.class);
                                startActivity(infointent);
                                break;
                            case R.id.privacy_policy:
                                Intent ppLink = new Intent(getApplicationContext(),PrivacyPolicy.class);
                                startActivity(ppLink);
                                break;
                            case R.id.action_settings:
                                Intent settingsintent = new Intent(getApplicationContext(),SettingsActivity.class);
                                startActivity(settingsintent);
                                break;
                            case android.R.id.home:
                                mDrawerLayout.openDrawer(GravityCompat.START);
                                break;
                            case R.id.terms_conditions:
                                Intent termslink = new Intent(getApplicationContext(),TermsAndConditions.class);
                                startActivity(termslink);
                                break;
                            case R.id.rate_app:
                                Utils.rateThisApp(MainActivity.this);
                                break;
                            case R.id.share_app:
                                Utils.shareThisApp(MainActivity.this);
                                break;
                            case R.id.send_email:
                                Utils.sendEmail(MainActivity.this);
                                break;
                        }

                        return true;
                    }
                });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because the toolbar was just installed as the support action bar; the home
        // button it shows is handled in onOptionsItemSelected.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true); // enable ActionBar app icon to behave as action to toggle nav drawer
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);

        setTitle(getString(R.string.header_name));

        Button rate_app_main = findViewById(R.id.rate_app_main);

        rate_app_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.rateThisApp(MainActivity.this);
            }
        });

        viewPager = findViewById(R.id.viewpager);
        // A limit of 3 keeps all pages (at most three) alive, so the fragment fields keep pointing
        // at attached fragments that can receive price updates and reload calls.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Tab titles come from the adapter's getPageTitle, so the tab count matches the pages
        // added in setupViewPager.
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

        // Started after the pager is built so the fragment fields are set by the time the price
        // callbacks try to reach the subscribe fragment.
        setupBillingClient();

        // Only non-VIP users are asked; if permission is granted, onRequestPermissionsResult sends
        // the welcome notification.
        if(vip_bought != 148){
            askForNotificationPermission();
        }

    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions nothing is
     * requested.
     */
    private void askForNotificationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Constants.PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the result of this activity's own request code is handled; index 0 is checked
        // because exactly one permission was requested, and an empty array (an interrupted
        // request) is ignored.
        if (requestCode == Constants.PERMISSION_REQUEST_CODE) {
            // Check if the permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Sent on every grant, without checking vip_bought.
                sendFirstNotif(getString(R.string.welcome_string));
            }
        }
    }


    private void setupTabIcons() {
        tabLayout.setSelectedTabIndicatorColor(Color.rgb(29, 165, 105));
        // Converts 5 dp to pixels, e.g. density 3.0 gives a 15 px indicator.
        tabLayout.setSelectedTabIndicatorHeight((int) (5 * getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(Color.rgb(173, 173, 133), Color.rgb(29, 165, 105));
    }

    /**
     * The map is created before the client so product callbacks always have somewhere to store
     * details; startConnection returns at once and reports to billingClientStateListener. If
     * building throws, the error is logged and mBillingClient stays null, which
     * onRetryGettingTipsFromServer checks.
     */
    private void setupBillingClient() {
        try {
            mSkuDetailsMap = new HashMap<>();
            this.mBillingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            mBillingClient.startConnection(billingClientStateListener);
        } catch (Exception e) {
            Utils.logMessage("Exception in setupBillingClient(): " + e.getMessage(), null);
        }
    }

    /**
     * Receives the outcome of launchBillingFlow; an OK result with a list passes each purchase to
     * handlePurchase, cancellation is silent, and any other code is shown in a dialog as its raw
     * number, e.g. "Error code: 7".
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult , List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // The user cancelled the purchase flow, nothing to show.
            } else {
                // Handle any other error messages.
                showPurchaseFailedCustomDialog("Error code: " + billingResult.getResponseCode(), true);
            }
        }
    };

    /**
     * On a successful connection this starts four independent async requests: owned in-app
     * purchases, owned subscriptions, subscription details and in-app details; their callbacks can
     * complete in any order.
     */
    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            try{
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.

                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(ProductType.INAPP)
                            .build();
                    // Owned one-time purchases: unacknowledged ones are acknowledged, and owning
                    // "vip_version" sets vipInApp.
                    mBillingClient.queryPurchasesAsync(
                            queryPurchasesParams,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                    if(billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null && purchases.size() > 0){
                                        for (Purchase it: purchases) {
                                            // Pending purchases fail this state check and are
                                            // neither acknowledged nor counted.
                                            if(it.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                                if (!it.isAcknowledged()) {
                                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                            AcknowledgePurchaseParams.newBuilder()
                                                                    .setPurchaseToken(it.getPurchaseToken())
                                                                    .build();
                                                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                                }
                                                if(it.getProducts().contains("vip_version")){
                                                    vipInApp = true;
                                                }
                                            }
                                        }
                                    }

                                    // Runs even when the query failed or returned nothing; e.g. if
                                    // this finishes first with no in-app purchase while the
                                    // subscription query is still running, -5 is stored, then
                                    // replaced by 148 when the subscription callback finds an
                                    // active plan.
                                    updatePrefFile();
                                }
                            });

                    // Same handling for subscriptions; any of the four plan ids sets vipSubsr.
                    mBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(ProductType.SUBS)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                    if(billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null && purchases.size() > 0){
                                        for (Purchase it: purchases) {
                                            if(it.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                                if (!it.isAcknowledged()) {
                                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                            AcknowledgePurchaseParams.newBuilder()
                                                                    .setPurchaseToken(it.getPurchaseToken())
                                                                    .build();
                                                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                                }
                                                if(it.getProducts().contains("vip_1week") ||
                                                        it.getProducts().contains("vip_1month") ||
                                                        it.getProducts().contains("vip_3months") ||
                                                        it.getProducts().contains("vip_6months")){
                                                    vipSubsr = true;
                                                }
                                            }
                                        }
                                    }

                                    // As in the in-app callback, this rewrites the stored value
                                    // from both flags as they stand now.
                                    updatePrefFile();
                                }
                            }
                    );

                    // Query subscription product details to show their prices
                    ImmutableList<QueryProductDetailsParams.Product> skuList0 = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("vip_1week")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("vip_1month")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("vip_3months")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("vip_6months")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());

                    // Requests details for the four subscription plans so their prices can be
                    // shown and buyProduct can find their offers.
                    QueryProductDetailsParams queryProductDetailsParams0 =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(skuList0)
                                    .build();

                    mBillingClient.queryProductDetailsAsync(
                            queryProductDetailsParams0,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                    if(billingResult.getResponseCode() == BillingResponseCode.OK && productDetailsList != null && productDetailsList.size()>0){
                                        // Micros stay 0 for any plan missing from the response,
                                        // while its string field keeps any value from an earlier
                                        // query (null on the first).
                                        long vip1WeekPriceMicros = 0;
                                        long vip1MonthPriceMicros = 0;
                                        long vip3MonthsPriceMicros = 0;
                                        long vip6MonthsPriceMicros = 0;
                                        String vipPackageResPrice;
                                        String currencyCode = null;
                                        long vipPackageResPriceMicros = 0;
                                        for (ProductDetails productDetails : productDetailsList) {
                                            String sku = productDetails.getProductId();
                                            // Uses the first offer and its first pricing phase;
                                            // getPriceAmountMicros counts millionths of the
                                            // currency unit, so 4.99 arrives as 4990000.
                                            vipPackageResPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                            vipPackageResPriceMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                                            // Overwritten on every pass, so the code handed to the
                                            // fragment is the last product's.
                                            currencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

                                            mSkuDetailsMap.put(sku, productDetails);

                                            if ("vip_1week".equals(sku)) {
                                                vip1WeekPriceMicros = vipPackageResPriceMicros;
                                                vip1WeekPrice = vipPackageResPrice;
                                            }  else if ("vip_1month".equals(sku)) {
                                                vip1MonthPriceMicros = vipPackageResPriceMicros;
                                                vip1MonthPrice = vipPackageResPrice;
                                            }  else if ("vip_3months".equals(sku)) {
                                                vip3MonthsPriceMicros = vipPackageResPriceMicros;
                                                vip3MonthsPrice = vipPackageResPrice;
                                            } else if ("vip_6months".equals(sku)) {
                                                vip6MonthsPriceMicros = vipPackageResPriceMicros;
                                                vip6MonthsPrice = vipPackageResPrice;
                                            }
                                        }

                                        // Null when the subscribe page was never created because
                                        // VIP was owned at startup; the prices then remain only in
                                        // this activity's fields.
                                        SubscribeVIPFragment subscrVIPFrag = (SubscribeVIPFragment)subscrVIPFragment;
                                        if(subscrVIPFrag != null){
                                            subscrVIPFrag.updateProductsPricesSubs(vip1WeekPrice, vip1MonthPrice,
                                                    vip3MonthsPrice, vip6MonthsPrice,
                                                    vip1WeekPriceMicros, vip1MonthPriceMicros,
                                                    vip3MonthsPriceMicros, vip6MonthsPriceMicros, currencyCode);
                                        }

                                    }
                                }
                            }
                    );


                    ImmutableList<QueryProductDetailsParams.Product> skuList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("vip_version")
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(skuList)
                                    .build();


                    // Loads the single one-time product; its formatted price comes from the
                    // one-time offer rather than from subscription offers.
                    mBillingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                    if(billingResult.getResponseCode() == BillingResponseCode.OK && productDetailsList != null && productDetailsList.size()>0){
                                        for (ProductDetails productDetails : productDetailsList) {
                                            String sku = productDetails.getProductId();
                                            String vipPackageResPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                                            mSkuDetailsMap.put(sku, productDetails);

                                            if ("vip_version".equals(sku)) {
                                                unlimitedVIPPrice = vipPackageResPrice;
                                            }
                                        }

                                        // Same null guard as the subscription price update.
                                        SubscribeVIPFragment subscrVIPFrag = (SubscribeVIPFragment)subscrVIPFragment;
                                        if(subscrVIPFrag != null){
                                            subscrVIPFrag.updateProductsPricesInApp(unlimitedVIPPrice);
                                        }

                                    }
                                }
                            });

                } else {
                    // Setup failure is only logged; a new connection attempt happens only through
                    // onRetryGettingTipsFromServer.
                    Utils.logMessage("The billing client is NOT ready, error: " + billingResult.getResponseCode(), null);
                }
            } catch (Exception e){
                Utils.logMessage("BillingClientStateListener exception: " + e.getMessage(), null);
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Try to restart the connection on the next request to
            // Google Play by calling the startConnection() method.
            Utils.logMessage("The billing BillingServiceDisconnected", null);
        }
    };

    /**
     * Consumes a purchase by its token; the result reaches consumeResponseListener, which logs the
     * response code.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        mBillingClient.consumeAsync(consumeParams, consumeResponseListener);

    }

    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Utils.logMessage("Purchased result: " + billingResult.getResponseCode() + " for token:"+purchaseToken, null);
        }
    };

    /**
     * Writes 148 when either flag is set and -5 otherwise; commit writes synchronously, so the
     * value is on disk before this returns.
     */
    private void updatePrefFile(){
        if(vipInApp || vipSubsr){
            vip_bought = 148;
            prefs.edit().putInt("vip_bought",vip_bought).commit();
        } else {
            vip_bought = -5;
            prefs.edit().putInt("vip_bought",vip_bought).commit();
        }

    }

    /**
     * Handles a purchase just completed in the billing flow; only the PURCHASED state counts, so
     * pending payments change nothing yet.
     */
    private void handlePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            if(purchase.getProducts().contains("vip_version") ||
                    purchase.getProducts().contains("vip_1week") ||
                    purchase.getProducts().contains("vip_1month") ||
                    purchase.getProducts().contains("vip_3months") ||
                    purchase.getProducts().contains("vip_6months") ){
                // Only the stored preference changes; the vip_bought field and the tab/menu layout
                // built from it stay as they were until the activity is recreated.
                prefs.edit().putInt("vip_bought", 148).commit();
                onRetryGettingTipsFromServerAfterVipPayment();

            }

            // Acknowledgment runs for any purchased item, VIP or not, that has not yet been
            // acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Looks up the details cached by the detail queries. "vip_version" is sent without an offer
     * token; the four subscription ids use their first offer's token; any other id leaves the list
     * null, so no flow is launched. If a subscription's details have not arrived yet, the null
     * lookup throws and the exception is logged.
     */
    @Override
    public void buyProduct(String currentSku){
        try{
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = null;
            ProductDetails productDetails = mSkuDetailsMap.get(currentSku);

        /*
         * Launch the billing flow. The response to this call is returned in
         * onPurchasesUpdated()
         */
            if("vip_version".equals(currentSku)){
                productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        // For One-time products, the offer ID is optional.
                                        // Not used for unlimited vip.
                                        .build()
                        );
            } else if("vip_1week".equals(currentSku) || "vip_1month".equals(currentSku) || "vip_3months".equals(currentSku)|| "vip_6months".equals(currentSku)){
                String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

                productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                        // for a list of offers that are available to the user
                                        .setOfferToken(offerToken)
                                        .build()
                        );
            }


            if(productDetailsParamsList != null){
                // Build the billing flow params with the list of product details
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Opens the Play purchase screen; its result comes back through
                // purchasesUpdatedListener.
                mBillingClient.launchBillingFlow(this, billingFlowParams);

            }


        } catch (Exception e) {
            Utils.logMessage("Exception in buyProduct(): " + e.getMessage(), null);
        }
    }


    /**
     * Acknowledgment results are not inspected; a later connection reruns the purchase queries,
     * which acknowledge anything still unacknowledged.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    @Override
    public void goToSubscribeVipFragment() {
        goToSubscribeVipTab();
    }

    /**
     * Reloads the VIP tips, then reconnects billing, which reruns all four queries and refreshes
     * the VIP flags, the stored value and the prices.
     */
    @Override
    public void onRetryGettingTipsFromServer() {
        VIPFragment vipTipFragment = (VIPFragment)vipTipsFragment;
        if(vipTipFragment != null){
            vipTipFragment.retryGettingTipsFromServer();
        }

        if(mBillingClient != null){
            // This is the only place a connection is started again after the initial setup.
            mBillingClient.startConnection(billingClientStateListener);
        }
    }

    /**
     * After a payment only the VIP tips are reloaded; the stored value was already written by
     * handlePurchase.
     */
    @Override
    public void onRetryGettingTipsFromServerAfterVipPayment() {
        VIPFragment vipTipFragment = (VIPFragment)vipTipsFragment;
        if(vipTipFragment != null){
            vipTipFragment.retryGettingTipsFromServerAfterVipPayment();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so resources for this activity resolve in
        // the chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the persisted locale changed while the activity was away (e.g. in Settings), a new
        // instance is started with the same intent and this one finishes, so the new one attaches
        // with the new locale.
        if (initialLocale != null
                && !initialLocale.equals(Utils.getPersistedLocale(this))) {

            startActivity(getIntent());
            finish();
        }
    }

    /**
     * Page order is fixed: 0 free tips, 1 VIP tips, 2 subscribe. goToSubscribeVipTab and
     * instantiateItem depend on these positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        freeTipsFragment = new FreeTipsFragment();
        adapter.addFrag(freeTipsFragment, getString(R.string.today_tips));

        vipTipsFragment = new VIPFragment();
        adapter.addFrag(vipTipsFragment, getString(R.string.vip_tips));

        // VIP owners get only two pages.
        if(vip_bought != 148){
            subscrVIPFragment = new SubscribeVIPFragment();
            adapter.addFrag(subscrVIPFragment, getString(R.string.vip_subr_page));
        }

        viewPager.setAdapter(adapter);
    }

    // this callback is executed when the button in Interface, get clicked
    @Override
    public void onButtonClickListener(boolean vipcheck) {
        // Only a true value opens the VIP fragment's subscribe dialog; false does nothing.
        if(vipcheck){
            VIPFragment vipTips = (VIPFragment) this.vipTipsFragment;
            if(vipTips != null)
                vipTips.subscribeToVipDialog();
        }
    }

    @Override
    public void onDailyMsgClickListener(boolean isFinished) {
        // True jumps to the subscribe tab; false asks the free tips fragment to open the Play
        // Store.
        if(isFinished){
            goToSubscribeVipTab();
        } else {
            FreeTipsFragment freeTips = (FreeTipsFragment) this.freeTipsFragment;
            if(freeTips != null)
                freeTips.openPlaystore();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFrag appends to both, so index i of
     * each describes the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A restored pager reattaches the fragments it kept instead of calling getItem, so the
            // fields follow the fragment that is on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                freeTipsFragment = fragment;
            } else if (position == 1) {
                vipTipsFragment = fragment;
            } else {
                // Any position above 1 can only be the subscribe page, which exists only when it
                // was added in setupViewPager.
                subscrVIPFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button, set up with the menu icon in onCreate, opens the drawer from
        // the start edge; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Selects the page at position 2; when only two pages exist, getTabAt returns null and nothing
     * happens.
     */
    private void goToSubscribeVipTab(){
        TabLayout.Tab subscVIPTab = tabLayout.getTabAt(2);
        if(subscVIPTab != null){
            subscVIPTab.select();
        }
    }

    /**
     * Shows a custom dialog with the given message. The default layout title is kept when the flag
     * is true; false replaces it with a fixed text. The OK button cancels the dialog, and any
     * exception while building or showing it is dropped.
     */
    private void showPurchaseFailedCustomDialog(String errorLabel, boolean requestPermissionForMoreVersions){
        try{
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.purchase_failed_error_custom_dialog, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            final AlertDialog alertDialog = builder.create();

            TextView titleTxt = dialogView.findViewById(R.id.txtViewTitlePurchaseFailed);
            if(!requestPermissionForMoreVersions){
                titleTxt.setText("Notifications BLOCKED");

            }

            TextView msgTxt = dialogView.findViewById(R.id.txtViewMsgPurchaseFailed);

            msgTxt.setText(errorLabel);

            Button okBut = dialogView.findViewById(R.id.buttonOk);

            okBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });

            alertDialog.show();
        } catch (Exception e){

        }
    }

    /**
     * Posts a local notification whose tap reopens this activity; the same text is used as the
     * body and as the expanded big text.
     */
    private void sendFirstNotif(String title) {
        try {
            String CHANNEL_ID = "my_channel_id_01";

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task instead of stacking another
            // copy above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;

            // From API 23 the PendingIntent is marked immutable; FLAG_UPDATE_CURRENT refreshes any
            // earlier intent with request code 0.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Use FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE for PendingIntent
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                // For older versions, use FLAG_UPDATE_CURRENT without FLAG_IMMUTABLE
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // If on Oreo then notification required a notification channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "My Notifications", importance);
                notificationChannel.setDescription("Channel description");

                notificationChannel.enableVibration(true);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

            builder.setAutoCancel(true)
                    .setSmallIcon(R.drawable.notif_logo)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                    .setContentText(title)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri);

            // A fixed id of 1 means a later call replaces an earlier notification instead of
            // adding another.
            mNotificationManager.notify(1, builder.build());
        } catch (Exception e) {
            Utils.logMessage("Exception: " + e.getMessage(), null);
        }
    }

}
