/*
 * Builds the list rows for the main screen from a list of MatchDetails, using two row kinds: tip
 * rows and message rows. Each row keeps a ViewHolder in its tag so recycled views skip
 * findViewById. Tip rows hide the teams, competition, result and tip unless the item's blur code
 * means VIP was bought. Button and message clicks are passed to MainActivityInterface for the
 * activity to handle.
 */
package com.zennofen.bettingtips.activity;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennofen.bettingtips.R;

import java.util.ArrayList;

public class MainActCustomBaseAdapter extends BaseAdapter {
    /**
     * The list is used as it was passed in, not copied. Callers that change it must call
     * notifyDataSetChanged for the rows to update.
     */
    private ArrayList<MatchDetails> matchDetailsArray;
    private LayoutInflater mInflater;
    private Context ctx;

    MainActivityInterface mainActivityInterface;

    public MainActCustomBaseAdapter(Context ctx, ArrayList<MatchDetails> matchDetailsArray, MainActivityInterface mainActivityInterface) {
        this.matchDetailsArray = matchDetailsArray;
        this.mInflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.mainActivityInterface = mainActivityInterface;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of MatchDetailsType codes. Each type returned by getItemViewType
        // must lie between 0 and 1, or ListView recycling fails.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView hands getView only recycled views of the same type, which is what makes the
        // holder cast safe.
        return matchDetailsArray.get(position).getMatchDetailsType();
    }

    @Override
    public int getCount() {
        return matchDetailsArray.size();
    }

    @Override
    public Object getItem(int position) {
        return matchDetailsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    class ViewHolderMsg{
        TextView msg;
    }

    class ViewHolderTip {

        TextView homeTeam;
        TextView awayTeam;
        TextView competitionAndDate;
        TextView odd;
        TextView result;
        ImageView countryFlag;
        Button txtTip;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View v;
        switch (getItemViewType(position)) {

            case Constants.MatchDetailsType.TYPE_TIP:

            // The holder is created once per inflated view and stored in its tag; the branch below
            // reuses it when the view is recycled.
            ViewHolderTip holderTip;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.single_tip_row_view, parent, false);
                v = convertView;
                holderTip = new ViewHolderTip();
                holderTip.homeTeam = convertView.findViewById(R.id.homeTeam);
                holderTip.awayTeam = convertView.findViewById(R.id.awayTeam);
                holderTip.competitionAndDate = convertView.findViewById(R.id.competition_and_date);
                holderTip.txtTip = convertView.findViewById(R.id.tip);
                holderTip.result = convertView.findViewById(R.id.result);
                holderTip.countryFlag = convertView.findViewById(R.id.countryFlag);
                holderTip.odd = convertView.findViewById(R.id.odd);
                convertView.setTag(holderTip);
            } else {
                v = convertView;
                holderTip = (ViewHolderTip) convertView.getTag();
            }

            // Read once per bind and captured by the click listener, which must be final.
            final int blurred = matchDetailsArray.get(position).getBlurred();

            holderTip.txtTip.setTag(position);
            // A new listener is set on every bind, so a recycled button does not keep the blur
            // state of its previous row.
            holderTip.txtTip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean slide;
                    // Only the exact BLURRED code 5 sends true. NOT_BLURRED (33), or any other
                    // value, sends false.
                    if (blurred == Constants.Blurred_Status.BLURRED_AKA_VIP_NOT_BOUGHT)
                        slide = true;
                    else
                        slide = false;

                    mainActivityInterface.onButtonClickListener(slide);

                }
            });


            String homeTeam;
            String awayTeam;

            try {
                // Match text is split on " - ", so "Arsenal - Chelsea" gives "Arsenal" and
                // "Chelsea", and a hyphen inside a team name stays. Without the separator the
                // second index throws, and the labels fall back to Home and Away.
                String[] teams = matchDetailsArray.get(position).getMatch().split(" - ");
                homeTeam = teams[0].trim();
                awayTeam = teams[1].trim();
            } catch (Exception e) {
                homeTeam = "Home";
                awayTeam = "Away";
            }


            // Html.fromHtml with an unclosed <b> tag renders the name in bold; the name is
            // uppercased first.
            holderTip.homeTeam.setText(Html.fromHtml("<b>" + homeTeam.toUpperCase()));
            holderTip.homeTeam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_MATCH_TXT_SZ);
            holderTip.homeTeam.setTextColor(ctx.getResources().getColor(R.color.team_color));


            holderTip.awayTeam.setText(Html.fromHtml("<b>" + awayTeam.toUpperCase()));
            holderTip.awayTeam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_MATCH_TXT_SZ);
            holderTip.awayTeam.setTextColor(ctx.getResources().getColor(R.color.team_color));

            // Example: a translated competition "England" and a date "Mon 12" give "England, Mon
            // 12". This text is overwritten below when the row is blurred.
            holderTip.competitionAndDate.setText(Utils.getCountryTranslated(ctx, matchDetailsArray.get(position).getCompetition()) + ", " + Utils.getDate(matchDetailsArray.get(position).getMonthDayMatchNb()));
            holderTip.competitionAndDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_COMPETITION_AND_DATE);
            holderTip.competitionAndDate.setTextColor(ctx.getResources().getColor(R.color.grey));

            String odd = matchDetailsArray.get(position).getOdd();
            holderTip.odd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_ODD_TXT_SZ);
            holderTip.odd.setText(odd);
            holderTip.odd.setTextColor(ctx.getResources().getColor(R.color.odd_color));

            holderTip.txtTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_TIP_TXT_SZ);
            // Only VIP rows show the translated tip. Blurred rows show the generic view-tip label.
            if (blurred == Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) {
                holderTip.txtTip.setText(Utils.translateTip(ctx, matchDetailsArray.get(position).getMatch(), matchDetailsArray.get(position).getTip(), true));
            } else {
                holderTip.txtTip.setText(ctx.getResources().getString(R.string.view_tip));
            }

            holderTip.txtTip.setTextColor(ctx.getResources().getColor(R.color.tip_color));

            holderTip.result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.DPI_Heights.MATCH_DETAILS_GENERAL_INFO_TXT_SZ);
            String result = matchDetailsArray.get(position).getResult();
            // A result of "?" means the match has not been played, so the row shows "vs" in place
            // of a score.
            if (!result.equals(Constants.STATUS_QUESTION_MARK_AKA_NOT_PLAYED)) {
                holderTip.result.setText(result);
            } else {
                holderTip.result.setText("vs");
            }
            holderTip.result.setTextColor(ctx.getResources().getColor(R.color.result_color));

            holderTip.countryFlag.setImageResource(matchDetailsArray.get(position).getFlag());

            // VIP rows color the odd by outcome: lost, won, or pending for anything else,
            // including "draw".
            if (blurred == Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) {
                if (matchDetailsArray.get(position).getStatus().toLowerCase().equals(Constants.STATUS_NOK_AKA_TIP_LOST)) {
                    holderTip.odd.setTextColor(ctx.getResources().getColor(R.color.odd_lost_color));
                } else if ((matchDetailsArray.get(position).getStatus().toLowerCase().equals(Constants.STATUS_OK_AKA_TIP_WON))) {
                    holderTip.odd.setTextColor(ctx.getResources().getColor(R.color.odd_win_color));
                } else {
                    holderTip.odd.setTextColor(ctx.getResources().getColor(R.color.odd_pending_color));
                }
            } else {
                // Blurred rows give won and lost tips the same win color, so the outcome cannot be
                // read from the odd.
                if ((matchDetailsArray.get(position).getStatus().toLowerCase().equals(Constants.STATUS_NOK_AKA_TIP_LOST)) || (matchDetailsArray.get(position).getStatus().toLowerCase().equals(Constants.STATUS_OK_AKA_TIP_WON))) {
                    holderTip.odd.setTextColor(ctx.getResources().getColor(R.color.odd_win_color));
                } else {
                    holderTip.odd.setTextColor(ctx.getResources().getColor(R.color.odd_pending_color));
                }
            }

            // This runs after the details were filled in and overwrites them. Any blur code other
            // than 33 replaces teams, competition and result with generic labels and the date
            // alone.
            if (blurred != Constants.Blurred_Status.NOT_BLURRED_AKA_VIP_BOUGHT) {

                String dtOfShow = Utils.getDate(matchDetailsArray.get(position).getMonthDayMatchNb());
                holderTip.homeTeam.setText(ctx.getResources().getString(R.string.homeTeam));
                holderTip.awayTeam.setText(ctx.getResources().getString(R.string.awayTeam));
                holderTip.competitionAndDate.setText(dtOfShow);
                holderTip.result.setText("vs");
            }

            // Set on every bind because recycled views keep their old background. Even positions
            // (0, 2, 4) use list_background_1 and odd positions use list_background_2.
            if (position % 2 == 1) {
                v.setBackgroundColor(ctx.getResources().getColor(R.color.list_background_2));
            } else {
                v.setBackgroundColor(ctx.getResources().getColor(R.color.list_background_1));
            }

            break;

            case Constants.MatchDetailsType.TYPE_MSG:
            // Any unknown row type is drawn as a message row.
            default:

                ViewHolderMsg holderMsg;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.msg_layout, parent, false);
                    v = convertView;
                    holderMsg = new ViewHolderMsg();
                    holderMsg. msg = convertView.findViewById(R.id.dailyMsg);
                    convertView.setTag(holderMsg);
                } else {
                    v = convertView;
                    holderMsg = (ViewHolderMsg)convertView.getTag();
                }

                // The list item is looked up again at click time, so the VIP flag reflects the
                // list as it is then.
                holderMsg.msg.setText(matchDetailsArray.get(position).getMsg());

                holderMsg.msg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean vipMsg;
                        if (matchDetailsArray.get(position).getMsgTypeVip())
                            vipMsg = true;
                        else
                            vipMsg = false;

                        mainActivityInterface.onDailyMsgClickListener(vipMsg);

                    }
                });

                holderMsg.msg.setTextColor(ctx.getResources().getColor(R.color.main_background));
                holderMsg.msg.setBackgroundColor(ctx.getResources().getColor(R.color.dark_gold));

                break;
        }

        return v;
    }
}
