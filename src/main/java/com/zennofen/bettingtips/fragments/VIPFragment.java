/*
 * Loads VIP tips from a DynamoDB table and shows them in a list. The same table fetch fills the
 * list whether or not VIP has been bought, but the row type and flag icon differ. onCreate starts
 * two AsyncTasks: one reads a promotional message into vipMsgTableEntry when VIP is not bought,
 * and one queries tips from lastMonthDayMatchNb onward. When the tips arrive, UpdateMatchesList
 * builds the rows, inserts the message if it has already been read, and installs the adapter on
 * the ListView. The retry methods start the same tasks again, and onDestroy cancels them.
 */
package com.zennofen.bettingtips.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedQueryList;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.zennofen.bettingtips.R;
import com.zennofen.bettingtips.activity.Constants;
import com.zennofen.bettingtips.activity.MainActCustomBaseAdapter;
import com.zennofen.bettingtips.activity.MainActivityInterface;
import com.zennofen.bettingtips.activity.MatchDetails;
import com.zennofen.bettingtips.activity.MsgTable;
import com.zennofen.bettingtips.activity.ParamsForAsyncTask;
import com.zennofen.bettingtips.activity.TipsTable;
import com.zennofen.bettingtips.activity.Utils;

import java.util.ArrayList;

public class VIPFragment extends Fragment {

    ListView lv;
    public Context context;
    AmazonDynamoDBClient ddbClient = null;
    CognitoCachingCredentialsProvider credentialsProvider = null;
    DynamoDBMapper mapper = null;
    BackgroundTask bgTask = null;
    GetMessageTask msgTask = null;
    /**
     * Mirrors the rows handed to the adapter, including the inserted message row.
     */
    ArrayList<MatchDetails> mDetailsGlobal;
    private MainActivityInterface mainActInterface;
    SharedPreferences prefs;
    /**
     * Message text or key from the message table; null means no message row is inserted.
     */
    String vipMsgTableEntry;
    String lastMonthDayMatchNb;
    /**
     * Read from preferences in onCreate; 148 marks a bought VIP, and any other value means not
     * bought.
     */
    private int vip_bought = 0;
    public VIPFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by this point, so the context and mainActInterface are both
        // available.
        context = this.getContext();
        mDetailsGlobal = new ArrayList<>();
        // Cognito identity-pool credentials back the DynamoDB client; both use the EU_WEST_1
        // region.
        credentialsProvider = new CognitoCachingCredentialsProvider(context,
                Constants.IDENTITY_POOL_ID, Regions.EU_WEST_1);
        ddbClient = new AmazonDynamoDBClient(credentialsProvider);
        ddbClient.setRegion(Region.getRegion(Regions.EU_WEST_1));
        mapper = new DynamoDBMapper(ddbClient);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        vip_bought = prefs.getInt("vip_bought", 0);
        lastMonthDayMatchNb = Utils.getLastMonthDayMatchNb(context);
        // 148 marks a bought VIP
        if (vip_bought != 148) {
            // The message task is started before the tips task. A message row appears only if
            // vipMsgTableEntry is set when UpdateMatchesList runs.
            msgTask = new GetMessageTask();
            ParamsForAsyncTask param_msgTask = new ParamsForAsyncTask(context, "vip_subs");
            msgTask.execute(param_msgTask);
        }
        bgTask = new BackgroundTask();
        // The query's lower bound for MonthDayMatchNb comes from Utils.
        ParamsForAsyncTask param = new ParamsForAsyncTask(getActivity(), lastMonthDayMatchNb);
        bgTask.execute(param);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof MainActivityInterface)) {
            throw new RuntimeException(context.toString() +
                    " must implement MainActivityInterface");
        }

        mainActInterface = (MainActivityInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActInterface = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vip_default, container, false);

        // Runs after onCreate has started the tips task, so the task's callbacks may find lv still
        // null.
        lv = view.findViewById(R.id.srListView3);
        return view;
    }

    /**
     * Queries items whose hash key type is "vip" and whose MonthDayMatchNb is at least nb. Returns
     * null if the query throws, which BackgroundTask treats as a reason to retry.
     */
    private PaginatedQueryList<TipsTable> GetMatchDataFromServer(String nb) {
        TipsTable tableItem = new TipsTable();
        tableItem.setType("vip");

        Condition rangeKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.GE)
                .withAttributeValueList(new AttributeValue().withN(nb));

        DynamoDBQueryExpression<TipsTable> queryExpression = new DynamoDBQueryExpression<TipsTable>()
                .withHashKeyValues(tableItem)
                .withRangeKeyCondition("MonthDayMatchNb", rangeKeyCondition);
        PaginatedQueryList<TipsTable> result = null;
        try {
            result = mapper.query(TipsTable.class, queryExpression);
            result.loadAllResults(); // size() and get() on the main thread would load further pages there
        } catch (Exception e){
            Utils.logMessage("GetMatchDataFromServer exception: " + e.getMessage(), null);
        }
        return result;
    }

    /**
     * With a null result, mDetailsGlobal is emptied but the ListView keeps whatever adapter it
     * had. onPreExecute has already set that adapter to null.
     */
    private void UpdateMatchesList(PaginatedQueryList<TipsTable> result) {

        mDetailsGlobal.clear();
        ArrayList<MatchDetails> mDetails = new ArrayList<MatchDetails>();
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                String match = result.get(i).getMatch();
                String competition = result.get(i).getCompetition();
                String tip = result.get(i).getTip();
                String odd = result.get(i).getOdd();
                String score = result.get(i).getResult();
                String status = result.get(i).getStatus();
                // A five-digit number gets a leading zero so that every value is six characters;
                // for example, 10312 becomes "010312".
                String monthDayMatchNb = Integer.toString(result.get(i).getMonthDayMatchNb());
                int vip_bought = this.vip_bought;
                int flag = 0;
                int rowType = 5;
                // Bought users get a competition-specific flag and row type 33; others get the
                // default icon and row type 5.
                if(vip_bought == 148) {
                    flag = Utils.getFlagIcon(context, result.get(i).getCompetition());
                } else {
                    flag = R.drawable.default_icon;
                }
                if (monthDayMatchNb.length() == 5){
                    monthDayMatchNb = '0'+monthDayMatchNb;
                }
                if(vip_bought == 148) {
                    rowType = 33;
                }
                MatchDetails match_details = new MatchDetails(match, monthDayMatchNb, competition, tip, odd, score, status, flag, rowType);
                // Inserting each row at index 0 reverses the order in which the query returned the
                // rows.
                mDetails.add(0,match_details);
                mDetailsGlobal.add(0,match_details);
            }
            if(result.size() > 0){
                // The message is only added when at least one tip exists and the entry is longer
                // than five characters.
                if ((vipMsgTableEntry != null) && (vipMsgTableEntry.length() > 5)) {
                    // Puts the message third when there are three or more tips, otherwise at the
                    // end; for example, with two tips, position 2 appends it.
                    int position = 2;
                    if (result.size() >= 3) {
                        position = 2;
                    } else {
                        position = result.size();
                    }
                    String vipMsg = vipMsgTableEntry;
                    // Known keys map to localized strings; any other text is shown as it is.
                    if (vipMsg.equals("Message1")) {
                        vipMsg = getString(R.string.vipMessage1);
                    } else if (vipMsg.equals("Message2")) {
                        vipMsg = getString(R.string.vipMessage2);
                    } else if (vipMsg.equals("Message3")) {
                        vipMsg = getString(R.string.vipMessage3);
                    } else if (vipMsg.equals("Message4")) {
                        vipMsg = getString(R.string.vipMessage4);
                    }
                    MatchDetails message_details = new MatchDetails(vipMsg, true);
                    mDetailsGlobal.add(position, message_details);
                    mDetails.add(position,message_details);
                }
            }
            // A new adapter is built on every refresh, and it gets the host interface so that rows
            // can call back into the activity.
            MainActCustomBaseAdapter mCustomAdapter = new MainActCustomBaseAdapter(context, mDetails, mainActInterface);
            lv.setAdapter(mCustomAdapter);
        }
    }

    /**
     * Asks the host to show the subscription screen; any exception, including one raised when no
     * host is attached, is ignored.
     */
    public void subscribeToVipDialog() {
        try {
            mainActInterface.goToSubscribeVipFragment();
        }  catch (Exception e){
        }
    }

    private class BackgroundTask extends AsyncTask<ParamsForAsyncTask, Void, PaginatedQueryList<TipsTable>> {
        public BackgroundTask() {
        }   // Nothing to do in the default constructor

        @Override
        protected void onPreExecute() {
            if (lv != null) {
                lv.setAdapter(null);                   // When data download has just started, no match to display
            }
        }

        @Override
        protected void onPostExecute(PaginatedQueryList<TipsTable> result) {
            try {
                // Exceptions while building the list are logged and not passed on to the caller.
                UpdateMatchesList(result);
            } catch (Exception e){
                Utils.logMessage("Exception: " + e.getMessage(), null);
            }
        }

        @Override
        protected PaginatedQueryList<TipsTable> doInBackground(ParamsForAsyncTask... param) {

            PaginatedQueryList<TipsTable> result = null;
            // With no network, null is returned straight away and the list stays empty.
            if (Utils.isNetworkOK(param[0].ctx) == true) {
                int iteration;
                // Retries only when the query returned null, up to Constants.MAX_NB_OF_RETRIES
                // attempts, with no delay between them.
                for (iteration = 0; iteration < Constants.MAX_NB_OF_RETRIES; iteration++) {
                    result = GetMatchDataFromServer(param[0].str);
                    if (result != null) break;
                }
            }
            return result;
        }
    }

    /**
     * Repeats the fetches from onCreate, using the stored purchase state and date bound.
     */
    public void retryGettingTipsFromServer() {
        if(vip_bought != 148) {
            msgTask = new GetMessageTask();
            ParamsForAsyncTask param_msgTask = new ParamsForAsyncTask(context, "vip_subs");
            msgTask.execute(param_msgTask);
        }
        bgTask = new BackgroundTask();
        ParamsForAsyncTask param = new ParamsForAsyncTask(getActivity(), lastMonthDayMatchNb);
        bgTask.execute(param);
    }
    public void retryGettingTipsFromServerAfterVipPayment() {
        // Marks the purchase in memory only and clears the promotional message, so the reloaded
        // list has no message row and uses the bought-VIP row style.
        vip_bought = 148;
        vipMsgTableEntry = null;
        bgTask = new BackgroundTask();
        ParamsForAsyncTask param = new ParamsForAsyncTask(getActivity(), lastMonthDayMatchNb);
        bgTask.execute(param);
    }

    private void UpdateHeaderDetails(PaginatedQueryList<MsgTable> result) {
        // A null result leaves the previous entry in place; an empty result clears it; otherwise
        // the first item's message is used.
        if(result != null) {
            try {
                if (result.size() > 0) {
                    vipMsgTableEntry = result.get(0).getMsg();
                } else {
                    vipMsgTableEntry = null;
                }
            } catch (Exception e){
                //nothing to do
            }
        }
    }
    private class GetMessageTask extends AsyncTask<ParamsForAsyncTask, Void, PaginatedQueryList<MsgTable>> {

        @Override
        protected void onPostExecute(PaginatedQueryList<MsgTable> result) {
            UpdateHeaderDetails(result);
        }

        @Override
        protected PaginatedQueryList<MsgTable> doInBackground(ParamsForAsyncTask... param) {

            PaginatedQueryList<MsgTable> result = null;
            try {
                ConnectivityManager connMgr = (ConnectivityManager)
                        param[0].ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // Uses the connectivity check inline instead of Utils.isNetworkOK, and makes a
                // single attempt with no retries.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    result = GetFreeMessageFromServer(param[0].str);
                }
            } catch (Exception e){
                //nothing to do
            }
            return result;
        }
    }

    /**
     * Queries only by hash key, so it returns every message row stored under that type.
     */
    private PaginatedQueryList<MsgTable> GetFreeMessageFromServer(String type) {
        MsgTable tableMsg = new MsgTable();
        tableMsg.setType(type);
        DynamoDBQueryExpression<MsgTable> queryExpression = new DynamoDBQueryExpression<MsgTable>()
                .withHashKeyValues(tableMsg);
        PaginatedQueryList<MsgTable> result_msg = null;
        try {
            result_msg = mapper.query(MsgTable.class, queryExpression);
            result_msg.loadAllResults(); // size() and get() on the main thread would load further pages there
        } catch (Exception e){
            Utils.logMessage("GetFreeMessageFromServer exception: " + e.getMessage(), null);
        }
        return result_msg;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bgTask is always created in onCreate, while msgTask stays null when VIP was already
        // bought. A cancelled AsyncTask does not get onPostExecute, so no list update follows
        // destruction.
        bgTask.cancel(true);
        if (msgTask != null)
            msgTask.cancel(true);
    }

}
