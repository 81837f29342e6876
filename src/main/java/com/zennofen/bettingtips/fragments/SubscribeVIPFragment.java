/*
 * Shows buttons for the VIP subscription periods and the one-time unlimited purchase. Each click
 * passes a product id to the host activity's buyProduct. The host pushes formatted and numeric
 * prices in through updateProductsPricesSubs and updateProductsPricesInApp. Those methods store
 * the prices in fields and redraw the buttons on the UI thread. onCreateView also redraws, so
 * prices that arrive before or after the view exists both end up on the buttons. For longer
 * periods, a discount against the weekly price is worked out and shown with colour and
 * strikethrough spans.
 */
package com.zennofen.bettingtips.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zennofen.bettingtips.R;
import com.zennofen.bettingtips.activity.MainActivityInterface;
import com.zennofen.bettingtips.activity.Utils;

public class SubscribeVIPFragment extends Fragment{

    /**
     * Set in onAttach and cleared in onDetach; the click listeners call through it, so clicks are
     * only served while the fragment is attached.
     */
    private MainActivityInterface mainActInterface;
    /**
     * These stay null until onCreateView inflates the layout, which is why every text update
     * null-checks each button first.
     */
    Button oneWeek;
    Button oneMonth;
    Button threeMonths;
    Button sixMonths;
    Button unlimitedVIP;

    /**
     * Placeholder text: a formatted price equal to this counts as not yet known, and no discount
     * is computed from it.
     */
    String price = "Click here for the price!";
    String vip1MonthPrice=null;
    String vip1WeekPrice=null;
    String vip3MonthsPrice=null;
    String vip6MonthsPrice=null;
    String unlimitedVIPPrice=null;

    String currency=null;

    /**
     * Numeric prices in millionths of the currency unit; for example, 2,000,000 is shown as 2.0. A
     * value of 0 means unknown and turns off the discount display.
     */
    long price1Week =0;
    long price1Month=0;
    long price3Months=0;
    long price6Months=0;

    public SubscribeVIPFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores all subscription prices first, then posts a redraw to the UI thread. This needs the
     * fragment to be attached, because getActivity() is dereferenced.
     */
    public void updateProductsPricesSubs(String price1W, String price1M, String price3M, String price6M,
                                     long price1Week, long price1Month, long price3Months, long price6Months,
                                     String currency) {
        this.vip1WeekPrice = price1W;
        this.vip1MonthPrice = price1M;
        this.vip3MonthsPrice = price3M;
        this.vip6MonthsPrice = price6M;
        this.price1Week = price1Week;
        this.price1Month = price1Month;
        this.price3Months = price3Months;
        this.price6Months = price6Months;
        this.currency = currency;
        // Button text may only be changed on the UI thread, and the caller may be on another
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButtonTextWithPrices();
            }
        });
    }

    /**
     * Only the unlimited button's price is changed here; the subscription fields keep their last
     * values.
     */
    public void updateProductsPricesInApp(String priceUnlim) {
        this.unlimitedVIPPrice = priceUnlim;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButtonTextWithPrices();
            }
        });
    }



    /**
     * Writes the plain text on every existing button, then, where the prices allow, overwrites the
     * month-based buttons with the discount layout. Any failure is logged, and the text set so far
     * stays.
     */
    private void updateButtonTextWithPrices() {
        try {
            if (oneWeek != null) {
                oneWeek.setText(getString(R.string.one_week) + "\n" + getString(R.string.full_price) + " " + vip1WeekPrice);
            }

            if (oneMonth != null) {
                oneMonth.setText(getString(R.string.one_month) + "\n" + getString(R.string.discount_price) + " " + vip1MonthPrice);
                // A discount needs the weekly button, both formatted prices known and not the
                // placeholder, both numeric prices non-zero, and a currency.
                if ((oneWeek != null) && (vip1WeekPrice != null) && (!vip1WeekPrice.equals(price)) &&
                        (vip1MonthPrice != null) && (!vip1MonthPrice.equals(price)) &&
                        (price1Week != 0) && (price1Month != 0) && (currency != null)){
                    int percentage1Month = getDiscountPercentage("vip_1month", price1Month, price1Week);
                    // getDiscountPercentage returns 99 when it could not compute a ratio, so that
                    // value means no discount text is shown.
                    if (percentage1Month != 99) {
                        // Full price for the period is the weekly price times the number of weeks;
                        // for example, 2,000,000 / 1,000,000 * 4 = 8.0.
                        double priceInDouble = (double) (price1Week) / 1000000;
                        priceInDouble = priceInDouble * 4;
                        try {
                            updateDiscountColor(priceInDouble, getString(R.string.one_month), vip1MonthPrice, percentage1Month, oneMonth);
                        } catch (Exception e){
                            // If building the span fails, the plain text without the discount is
                            // put back.
                            oneMonth.setText(getString(R.string.one_month) + "\n" + getString(R.string.discount_price) + " " + vip1MonthPrice);
                        }
                    }
                }
            }

            if (threeMonths != null) {
                threeMonths.setText(getString(R.string.three_months) + "\n" + getString(R.string.discount_price) + " " + vip3MonthsPrice);
                if ((oneWeek != null) && (vip1WeekPrice != null) && (!vip1WeekPrice.equals(price)) &&
                        (vip3MonthsPrice != null) && (!vip3MonthsPrice.equals(price)) &&
                        (price1Week != 0) && (price3Months != 0) && (currency != null)) {
                    int percentage3Months = getDiscountPercentage("vip_3months", price3Months, price1Week);
                    if (percentage3Months != 99) {
                        double priceInDouble = (double) (price1Week) / 1000000;
                        priceInDouble = priceInDouble * 12;
                        try {
                            updateDiscountColor(priceInDouble, getString(R.string.three_months), vip3MonthsPrice, percentage3Months, threeMonths);
                        } catch (Exception e){
                            threeMonths.setText(getString(R.string.three_months) + "\n" + getString(R.string.discount_price) + " " + vip3MonthsPrice);
                        }
                    }
                }
            }

            if (sixMonths != null) {
                sixMonths.setText(getString(R.string.six_months) + "\n" + getString(R.string.discount_price) + " " + vip6MonthsPrice);
                if ((oneWeek != null) && (vip1WeekPrice != null) && (!vip1WeekPrice.equals(price)) &&
                        (vip6MonthsPrice != null) && (!vip6MonthsPrice.equals(price)) &&
                        (price1Week != 0) && (price6Months != 0) && (currency != null)) {
                    int percentage6Months = getDiscountPercentage("vip_6months", price6Months, price1Week);
                    if (percentage6Months != 99) {
                        double priceInDouble = (double) (price1Week) / 1000000;
                        priceInDouble = priceInDouble * 24;
                        try {
                            updateDiscountColor(priceInDouble, getString(R.string.six_months), vip6MonthsPrice, percentage6Months, sixMonths);
                        } catch (Exception e){
                            sixMonths.setText(getString(R.string.six_months) + "\n" + getString(R.string.discount_price) + " " + vip6MonthsPrice);
                        }
                    }
                }
            }

            if (unlimitedVIP != null) {
                // The unlimited price sits in parentheses and gets no discount comparison.
                unlimitedVIP.setText(getString(R.string.unlimited_vip) + "\n(" + unlimitedVIPPrice + ")");
            }

        } catch (Exception e) {
            Utils.logMessage("Exception in updateButtonTextWithPrices:" + e.getMessage(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subscribe_vip, container, false);
        oneWeek = view.findViewById(R.id.buttonOneWeek);
        oneMonth = view.findViewById(R.id.buttonOneMonth);
        threeMonths = view.findViewById(R.id.buttonThreeMonths);
        sixMonths = view.findViewById(R.id.buttonSixMonths);
        unlimitedVIP = view.findViewById(R.id.buttonUnlimitedVIP);

        // Applies any prices that were stored before the buttons existed.
        updateButtonTextWithPrices();

        if (oneWeek != null) {
            oneWeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These product ids match the keys that getDiscountPercentage switches on.
                    mainActInterface.buyProduct("vip_1week");
                }
            });
        }

        if (oneMonth != null) {
            oneMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct("vip_1month");
                }
            });
        }

        if (threeMonths != null) {
            threeMonths.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct("vip_3months");
                }
            });
        }

        if (sixMonths != null) {
            sixMonths.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct("vip_6months");
                }
            });
        }

        if (unlimitedVIP != null) {
            unlimitedVIP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActInterface.buyProduct("vip_version");
                }
            });
        }

        return view;
    }

    /**
     * Builds four lines: period label, full price with currency, discount price, and save
     * percentage. The full amount is struck through, and the discount and save lines are dark red.
     */
    private void updateDiscountColor(double priceInDouble, String periodLabel, String vipPrice, int percent, Button vipButton) {
        String fullPriceLabel  =periodLabel + "\n";
        fullPriceLabel = fullPriceLabel + getString(R.string.full_price);
        // The span bounds are measured from the lengths of these nested prefixes, so changing how
        // a line is built moves the spans with it.
        String fullPriceLine = fullPriceLabel + priceInDouble + " " + currency + "\n";
        String discountPriceLine = fullPriceLine + getString(R.string.discount_price) + " " + vipPrice + "\n";
        String buttonText = discountPriceLine + getString(R.string.save) + " " + percent + "%";

        Spannable spannableString = new SpannableString(buttonText);
        // Spans from the end of the full-price line to the end of the discount line, so it colours
        // the whole discount-price line.
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.dark_red)),
                fullPriceLine.length(),
                discountPriceLine.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.dark_red)),
                discountPriceLine.length(),
                buttonText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Covers only what follows the full-price label, that is the amount, currency and newline,
        // so the label itself is not struck through.
        spannableString.setSpan(
                new StrikethroughSpan(),
                fullPriceLabel.length(),
                fullPriceLine.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vipButton.setText(spannableString);
    }

    /**
     * Returns 100 minus the period price as a percent of weekly price times weeks. For example, a
     * month at 6,000,000 against a week at 2,000,000 gives 600,000,000 / 8,000,000.0 = 75, so the
     * result is 25. An unmatched type keeps a multiplier of 1.
     */
    private int getDiscountPercentage(String vipType, long priceVIP, long price1Week) {
        double multiply = 1;
        int percentage = 1;
        try {
            switch (vipType) {
                case "vip_1month":
                    multiply = 4;
                    break;
                case "vip_3months":
                    multiply = 12;
                    break;
                case "vip_6months":
                    multiply = 24;
                    break;
            }
            // With a zero weekly price, or when an exception occurs, percentage stays 1 and the
            // result is 99, the value callers treat as no discount.
            if (price1Week != 0) {
                // The long numerator divided by a double gives a double, and the cast to int
                // truncates toward zero.
                percentage = (int) ((priceVIP * 100) / (price1Week * multiply));
            }
        } catch (Exception e){
            percentage = 1;
        }
        return 100 - percentage;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement MainActivityInterface; any other host fails here at
        // attach time.
        if (!(context instanceof MainActivityInterface)) {
            throw new RuntimeException(context +
                    " must implement MainActivityInterface");
        }

        mainActInterface = (MainActivityInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the detached activity is not kept reachable from this fragment.
        mainActInterface = null;
    }

}
