/*
 * Stand-in for the Play Billing Library's BillingClient. The billing service behind it, the Play
 * Store app, runs on no machine here, so this stand-in answers as a store where nobody pays: the
 * store listing comes from billing-store.json (stubs/billing), no purchase is owned and a billing
 * flow ends unpaid, unless a test's own call (the ...ForTest methods) says otherwise. Answers come
 * through the listeners later on the main thread, as the real library gives them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public final class BillingClient {

    private static final List<Purchase> owned = new ArrayList<>();
    private static int nextFlowResponseCode = BillingResponseCode.USER_CANCELED;
    private static BillingFlowParams lastFlow;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-store.json")) {
            JSONArray listing = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (int i = 0; i < listing.length(); i++) {
                    JSONObject item = listing.getJSONObject(i);
                    if (item.getString("productId").equals(product.productId) && item.getString("type").equals(product.productType)) {
                        found.add(new ProductDetails(product.productId, product.productType,
                                new ProductDetails.PricingPhase(item.getString("formattedPrice"),
                                        item.getLong("priceAmountMicros"), item.getString("priceCurrencyCode")),
                                item.optString("offerToken", null)));
                    }
                }
            }
        } catch (Exception e) {
            mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.ERROR), found));
            return;
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                purchases.add(purchase);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlow = params;
        final int code = nextFlowResponseCode;
        nextFlowResponseCode = BillingResponseCode.USER_CANCELED;
        List<Purchase> bought = null;
        if (code == BillingResponseCode.OK) {
            ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
            bought = new ArrayList<>();
            bought.add(own(product.getProductId(), product.getProductType()));
        }
        final List<Purchase> result = bought;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), result));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = find(params.purchaseToken);
        owned.remove(purchase);
        final int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase own(String productId, String productType) {
        Purchase purchase = new Purchase(productId, productType, UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase;
    }

    /** A test's own call: the store holds a purchase of this product, not yet acknowledged. */
    public static Purchase ownForTest(String productId, String productType) {
        return own(productId, productType);
    }

    /** A test's own call: the next billing flow ends with this response code (OK: a purchase). */
    public static void nextFlowForTest(int responseCode) {
        nextFlowResponseCode = responseCode;
    }

    /** The last billing flow launched, for tests. */
    public static BillingFlowParams lastFlowForTest() {
        return lastFlow;
    }

    /** A test's own call: back to a store where nothing is owned. */
    public static void resetForTest() {
        owned.clear();
        nextFlowResponseCode = BillingResponseCode.USER_CANCELED;
        lastFlow = null;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
