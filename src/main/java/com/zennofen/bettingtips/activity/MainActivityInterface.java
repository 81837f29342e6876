/*
 * Callbacks the main screen implements for its list rows, purchases and retries. The adapter calls
 * onButtonClickListener with true when a tip row is blurred, and onDailyMsgClickListener with the
 * message's VIP type flag.
 */
package com.zennofen.bettingtips.activity;

public interface MainActivityInterface {

    public void onRetryGettingTipsFromServerAfterVipPayment();
    public void onButtonClickListener(boolean vipMsg);
    public void onDailyMsgClickListener(boolean vipMsg);

    void buyProduct(String sku);

    void onRetryGettingTipsFromServer();

    void goToSubscribeVipFragment();
}
