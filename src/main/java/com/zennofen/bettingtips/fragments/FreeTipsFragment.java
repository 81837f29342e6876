/*
 * Shows a list of free betting tips read from a DynamoDB table through a mapper that uses Cognito
 * credentials, with an optional message row placed inside the list. onCreate builds the
 * credentials provider, client and mapper, then starts GetMessageTask (unless vip_bought is 148)
 * and BackgroundTask. Each task queries on a worker thread and hands its result back on the main
 * thread. GetMessageTask writes the message text and link into shared fields, which
 * UpdateMatchesList and openPlaystore read as they stand when they run. An empty or failed tips
 * query opens a retry-or-close dialog, and cancelling the progress dialog opens a quit-or-continue
 * dialog.
 */
package com.zennofen.bettingtips.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zennofen.bettingtips.R;
import com.zennofen.bettingtips.activity.Constants;
import com.zennofen.bettingtips.activity.GCMRegistrationIntentService;
import com.zennofen.bettingtips.activity.MainActCustomBaseAdapter;
import com.zennofen.bettingtips.activity.MainActivityInterface;
import com.zennofen.bettingtips.activity.MatchDetails;
import com.zennofen.bettingtips.activity.MsgTable;
import com.zennofen.bettingtips.activity.ParamsForAsyncTask;
import com.zennofen.bettingtips.activity.TipsTable;
import com.zennofen.bettingtips.activity.Utils;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

public class FreeTipsFragment extends Fragment {
    /**
     * Built once in onCreate; both tasks use the mapper from their worker threads.
     */
    AmazonDynamoDBClient ddbClient = null;
    CognitoCachingCredentialsProvider credentialsProvider = null;
    DynamoDBMapper mapper = null;

    /**
     * Captured in onCreate. Views, preference reads, Play Services checks and link opening all go
     * through it.
     */
    public Context context;
    /**
     * The current task instances. The retry button replaces them, and onDestroy cancels them.
     * msgTask stays null when vip_bought is 148, which is why onDestroy checks it for null.
     */
    BackgroundTask bgTask = null;
    GetMessageTask msgTask = null;
    /**
     * Assigned by each BackgroundTask constructor, so it always refers to the dialog of the most
     * recently created task.
     */
    private AlertDialog backGroundTaskDialog;
    /**
     * Holds the quit-or-continue dialog from showExitLayout, so that onPostExecute can dismiss it
     * if data arrives while it is open.
     */
    AlertDialog alertDialogWhileFetching = null;
    TextView header = null;
    /**
     * Lower bound for the range-key query. It is computed once in onCreate and reused unchanged on
     * every retry.
     */
    String lastMonthDayMatchNb;
    SharedPreferences prefs;

    /**
     * Written by UpdateHeaderDetails and read by UpdateMatchesList and openPlaystore. Both fields
     * become null when the message query returns zero rows.
     */
    volatile String freeMsgTableEntry = null;
    volatile StringBuffer freeMsgTableEntryLink = null;

    /**
     * Read from the default preferences key "vip_bought", defaulting to 0. Only the value 148
     * skips the message fetch.
     */
    int vip_bought=0;
    ListView lv;
    /**
     * Receives the same inserts, at the same positions, as the list handed to the adapter.
     */
    ArrayList<MatchDetails> mDetailsGlobal;
    /**
     * Set in onAttach and cleared in onDetach. Only the retry button uses it.
     */
    private MainActivityInterface mainActInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach has already run at this point in the fragment lifecycle, so getContext returns
        // the host activity.
        context = getContext();

        mDetailsGlobal = new ArrayList<MatchDetails>();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        vip_bought = prefs.getInt("vip_bought", 0);

        // An empty text and an empty link buffer mean no message row is shown and openPlaystore
        // falls back to the store page until a message arrives.
        freeMsgTableEntry = "";
        freeMsgTableEntryLink = new StringBuffer();

        header = new TextView(context);

        // Initialize the Amazon Cognito credentials provider
        credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                // Identity Pool ID
               Constants.IDENTITY_POOL_ID,
                Regions.EU_WEST_1 // Region
        );

        // Create an AmazonDynamoDBClient using the credentials provider
        ddbClient = new AmazonDynamoDBClient(credentialsProvider);

        // Set the region of your AWS resources
        ddbClient.setRegion(Region.getRegion(Regions.EU_WEST_1));

        // Create the mapper
        mapper = new DynamoDBMapper(ddbClient);

        lastMonthDayMatchNb = Utils.getLastMonthDayMatchNb(context);

        // When skipped, msgTask stays null and freeMsgTableEntry stays "", so UpdateMatchesList
        // inserts no message row.
        if(vip_bought !=  148) // Only users who have not bought VIP will fetch the free message
        {
            msgTask = new GetMessageTask();
            ParamsForAsyncTask msgTaskParams = new ParamsForAsyncTask(getActivity(),"free_subs");
            msgTask.execute(msgTaskParams);
        }

        // The constructor creates the progress dialog right away, so onPause and onDestroy always
        // have a dialog to dismiss.
        bgTask = new BackgroundTask(getActivity());
        ParamsForAsyncTask taskParams = new ParamsForAsyncTask(getActivity(),lastMonthDayMatchNb);
        bgTask.execute(taskParams);

        // GCM registration starts only when Play Services report success. Otherwise
        // checkPlayServices has already shown a dialog or a toast.
        if (true == checkPlayServices()){
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(context, GCMRegistrationIntentService.class);
            getActivity().startService(intent);
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Fails fast when the host is wrong, because the retry button calls
        // onRetryGettingTipsFromServer on this interface.
        if (context instanceof MainActivityInterface) {
            mainActInterface = (MainActivityInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MainActivityInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActInterface = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_free_tips, container, false);

        // lv is still null when onCreate executes the first task; onPreExecute checks for that.
        lv = rootView.findViewById(R.id.srListView);

        return rootView;
    }

    /**
     * Opens the parsed message link when there is a non-empty one. A null text, a null buffer or
     * an empty buffer each fall back to this app's store page. For example, after a message query
     * that returned zero rows, both fields are null, so the store page opens. Any exception is
     * swallowed, so a failed launch does nothing.
     */
    public void openPlaystore()
    {
        try
        {
            if(freeMsgTableEntry != null)
            {
                if(freeMsgTableEntryLink != null)
                {
                    if(freeMsgTableEntryLink.length() > 0)
                    {
                        Utils.openLink(context,freeMsgTableEntryLink.toString());
                    }
                    else
                    {
                        Utils.openPlayStore(context,context.getPackageName());
                    }
                }
                else
                {
                    Utils.openPlayStore(context,context.getPackageName());
                }
            }
            else
            {
                Utils.openPlayStore(context,context.getPackageName());
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Queries the "free" partition of TipsTable for rows whose MonthDayMatchNb is at least the
     * given number. The string is sent as a numeric (N) attribute, so the comparison is numeric,
     * not textual. Any exception is logged and null is returned, which the caller treats as a
     * failed attempt.
     */
    private PaginatedQueryList<TipsTable> GetMatchDataFromServer(String lastMonthDayMatchNb)
    {
        TipsTable mTipsTable = new TipsTable();
        mTipsTable.setType("free");

        Condition rangeKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.GE) //Greater than or equal
                .withAttributeValueList(new AttributeValue().withN(lastMonthDayMatchNb));

        DynamoDBQueryExpression<TipsTable> queryExpression = new DynamoDBQueryExpression<TipsTable>()
                .withHashKeyValues(mTipsTable)
                .withRangeKeyCondition("MonthDayMatchNb", rangeKeyCondition);

        PaginatedQueryList<TipsTable> result = null;
        try
        {
            result = mapper.query(TipsTable.class, queryExpression);
            result.loadAllResults(); // size() and get() on the main thread would load further pages there
        }
        catch (Exception e)
        {
            Utils.logMessage("GetMatchDataFromServer exception: " + e.getMessage(),null);
        }

        return result;
    }

    /**
     * Runs on the main thread from onPostExecute. A null result means no network or three failed
     * queries. A non-null result is always shown through a new adapter, even when it is empty.
     */
    private void UpdateMatchesList(PaginatedQueryList<TipsTable> result)
    {
        header = new TextView(context);
        header.setHeight(0);

        // Cleared first so that a retry replaces the previous rows instead of appending to them.
        mDetailsGlobal.clear();

        if(result != null)
        {
            ArrayList<MatchDetails> mDetails = new ArrayList<MatchDetails>();

            // Each row is inserted at index 0, which reverses the query order. DynamoDB returns
            // rows in ascending range-key order by default, so the highest MonthDayMatchNb ends up
            // first.
            for (int i = 0; i < result.size(); i ++) {
                String match = result.get(i).getMatch();

                String competition = result.get(i).getCompetition();

                String tip = result.get(i).getTip();

                String odd = result.get(i).getOdd();

                String score = result.get(i).getResult();

                String status = result.get(i).getStatus();

                String monthDayMatch = Integer.toString(result.get(i).getMonthDayMatchNb());

                // Integer.toString drops a leading zero, so a five-digit value is padded back to
                // six digits: 51203 becomes "051203". Other lengths are left as they are.
                if(monthDayMatch.length() == 5)
                    monthDayMatch = "0".concat(monthDayMatch);

                int flagIcon = Utils.getFlagIcon(context,result.get(i).getCompetition());

                MatchDetails m = new MatchDetails(match,monthDayMatch,competition,tip,odd,score,status,flagIcon,33);
                mDetails.add(0,m);
                mDetailsGlobal.add(0,m);
            }

            if(result.size() > 0)
            {
                // The text must be longer than 5 characters. The initial "", the value kept when
                // vip_bought is 148, and null after an empty message query all skip the row.
                if((freeMsgTableEntry != null) && (freeMsgTableEntry.length() > 5))
                {
                    // Places the message after the first two tips, or at the end when there are
                    // fewer. For example, 5 tips gives index 2, 2 tips gives index 2 (the end),
                    // and 1 tip gives index 1.
                    int insertIndex = result.size() >= 3 ? 2 : result.size();

                    String msg = freeMsgTableEntry;

                    // The four known keys are replaced by localized string resources. Any other
                    // text is shown as received.
                    if(freeMsgTableEntry.equals("Message1"))
                        msg = getString(R.string.freeMessage1);
                    else if(freeMsgTableEntry.equals("Message2"))
                        msg = getString(R.string.freeMessage2);
                    else if(freeMsgTableEntry.equals("Message3"))
                        msg = getString(R.string.freeMessage3);
                    else if(freeMsgTableEntry.equals("Message4"))
                        msg = getString(R.string.freeMessage4);

                    MatchDetails header = new MatchDetails(msg,false);

                    mDetailsGlobal.add(insertIndex,header);

                    mDetails.add(insertIndex,header);
                }
                else
                {
                    // Here header is the field, not the local message row declared in the other
                    // branch.
                    header.setHeight(Utils.dpToPx(1));
                }
            }
            else // No tips from server for now
            {
                // The query succeeded but found no rows, so the dialog shows the no-tips title.
                // The empty adapter below is still set.
                showInternetConnErrorOrNoMatchesDialog(false);
            }

            lv.setAdapter(new MainActCustomBaseAdapter(context,mDetails, (MainActivityInterface)getActivity()));
        }
        else
        {
            // No internet connectivity
            showInternetConnErrorOrNoMatchesDialog(true);
        }
    }

    /**
     * Uses only the first message row. Its text is parsed into freeMsgTableEntry, and the link
     * buffer is passed along to Utils.parseMsgTable. A null result (no network or a failed query)
     * leaves both fields untouched, while zero rows sets both to null. Exceptions are swallowed,
     * so anything already assigned stays as it is.
     */
    private void UpdateHeaderDetails(PaginatedQueryList<MsgTable> result)
    {
        try
        {
            if(result != null)
            {
                if(result.size() > 0)
                {
                    String msg = result.get(0).getMsg();
                    freeMsgTableEntry = Utils.parseMsgTable(msg,freeMsgTableEntryLink);
                }
                else
                {
                    freeMsgTableEntry = null;
                    freeMsgTableEntryLink = null;
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Queries MsgTable by hash key alone, for example "free_subs", so every row in that partition
     * is returned. Any exception is logged and null is returned.
     */
    private PaginatedQueryList<MsgTable> GetFreeMessageFromServer(String type)
    {
        MsgTable mMsgTable = new MsgTable();

        mMsgTable.setType(type);

        DynamoDBQueryExpression<MsgTable> queryExpression = new DynamoDBQueryExpression<MsgTable>();

        queryExpression.withHashKeyValues(mMsgTable);

        PaginatedQueryList<MsgTable> result = null;
        try
        {
            result = mapper.query(MsgTable.class, queryExpression);
            result.loadAllResults(); // size() and get() on the main thread would load further pages there
        }
        catch (Exception e)
        {
            Utils.logMessage("GetFreeMessageFromServer exception: " + e.getMessage(),null);
        }

        return result;
    }

    private class BackgroundTask extends AsyncTask<ParamsForAsyncTask, Void, PaginatedQueryList<TipsTable>> {

        /**
         * Assigns the outer dialog field, so each new task replaces the dialog that onPause,
         * onDestroy and the continue button refer to.
         */
        public BackgroundTask(Activity activity) {
            backGroundTaskDialog = new SpotsDialog.Builder()
                    .setContext(activity)
                    .setTheme(R.style.CustomProgressBar)
                    .build();
        }

        @Override
        protected void onPreExecute()
        {
            // Empties the list while fetching so stale rows are not shown during a retry.
            if(lv != null)
                lv.setAdapter(null);

            // Touches outside the dialog are ignored, but the back key can still cancel it.
            // Cancelling does not stop the fetch; it only opens the quit-or-continue dialog.
            backGroundTaskDialog.setCanceledOnTouchOutside(false);
            backGroundTaskDialog.setMessage(getString(R.string.fetching_data));
            backGroundTaskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    showExitLayout();
                }
            });
            backGroundTaskDialog.show();
        }

        @Override
        protected PaginatedQueryList<TipsTable> doInBackground(ParamsForAsyncTask... params)
        {
            PaginatedQueryList<TipsTable> result = null;
            // When the network check fails, no query is made and null is returned, which leads to
            // the no-internet dialog.
            if(Utils.isNetworkOK(params[0].ctx) == true)
            {
                // Up to three attempts
                for(int i = 0 ; i <= 2; i++)
                {
                    // Attempts follow each other with no pause, and the loop stops at the first
                    // non-null result.
                    result = GetMatchDataFromServer(params[0].str);
                    if(result != null)
                    {
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(PaginatedQueryList<TipsTable> result)
        {
            // Closes the quit-or-continue dialog if the user left it open while the data arrived.
            if(alertDialogWhileFetching != null)
                alertDialogWhileFetching.dismiss();

            // Exceptions are logged here so that the progress dialog below is still dismissed.
            try
            {
                UpdateMatchesList(result);
            } catch (Exception e)  {
                Utils.logMessage("Exception: " + e.getMessage(),null);
            }

            if(backGroundTaskDialog.isShowing())
                backGroundTaskDialog.dismiss();
        }
    }

    /**
     * Shows no progress UI. Every failure yields null, which UpdateHeaderDetails ignores.
     */
    private class GetMessageTask extends AsyncTask<ParamsForAsyncTask, Void, PaginatedQueryList<MsgTable>> {

        @Override
        protected void onPostExecute(PaginatedQueryList<MsgTable> result)
        {
            UpdateHeaderDetails(result);
        }

        @Override
        protected PaginatedQueryList<MsgTable> doInBackground(ParamsForAsyncTask... params)
        {
            PaginatedQueryList<MsgTable> result = null;
            try
            {
                ConnectivityManager connMgr = (ConnectivityManager)
                        params[0].ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // Queries only when there is an active network that is connected or connecting;
                // otherwise null is returned.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    result = GetFreeMessageFromServer(params[0].str);
                }
            } catch (Exception e) {

            }
            return result;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is not shown again on resume; onResume does nothing besides the super call.
        backGroundTaskDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backGroundTaskDialog.dismiss();
        // A cancelled AsyncTask does not call onPostExecute, so a task cancelled here never
        // updates the list or the dialogs.
        bgTask.cancel(true);
        if (msgTask != null)
            msgTask.cancel(true);
    }

    /**
     * Returns true only on SUCCESS. Resolvable errors show the Play Services resolution dialog
     * with PLAY_SERVICES_RESOLUTION_REQUEST, and other errors show a toast. Both failure paths
     * return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode, Constants.PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Utils.makeAToast(context, "This device does not support Google Play Services!");
            }
            return false;
        }
        return true;
    }

    /**
     * When noInternet is true, the layout's own title stays; false replaces it with the no-tips
     * text. Try again builds new task instances, because an AsyncTask instance can run only once.
     * They reuse the same lastMonthDayMatchNb and also notify the host activity. Close finishes
     * the activity.
     */
    private void showInternetConnErrorOrNoMatchesDialog(boolean noInternet)
    {
        // getView() must be non-null, so this only works after onCreateView.
        final ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.no_internet_conn, viewGroup, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // Not cancelable, so the user has to choose one of the two buttons.
        alertDialog.setCancelable(false);

        if(noInternet == false) // This means that there are no matches in the cloud and not a noInternet situation
        {
            TextView txtView = dialogView.findViewById(R.id.error_dialog_title);
            txtView.setText(getString(R.string.no_tip_on_server));
        }

        Button tryAgain = dialogView.findViewById(R.id.buttonTryAgain);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();

                if(vip_bought !=  148) // Only users who have not bought VIP will fetch the free message
                {
                    msgTask = new GetMessageTask();
                    ParamsForAsyncTask msgTaskParams = new ParamsForAsyncTask(context,"free_subs");
                    msgTask.execute(msgTaskParams);
                }

                bgTask = new BackgroundTask(getActivity());
                ParamsForAsyncTask taskParams = new ParamsForAsyncTask(context,lastMonthDayMatchNb);
                bgTask.execute(taskParams);

                mainActInterface.onRetryGettingTipsFromServer(); // Calling the current activity onRetryGettingTipsFromServer()
            }
        });
        Button buttonClose = dialogView.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                getActivity().finish(); // Closing the current activity
            }
        });
        alertDialog.show();
    }

    /**
     * Opened when the progress dialog is cancelled. Quit cancels the fetch, opens the home screen
     * and finishes the activity. Continue re-shows the progress dialog only while the task is
     * still running.
     */
    private void showExitLayout()
    {
        ViewGroup viewGroup = getView().findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog_cancel_or_continue_layout, viewGroup, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true; // Consume the event if back pressed so the progress dialog doesn't get cancelled
                }
                return false; // Do not consume the event
            }
        });

        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        Button buttonQuit = dialogView.findViewById(R.id.buttonQuit);
        buttonQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                // Cancelling first means onPostExecute will not run against a finishing activity.
                bgTask.cancel(true);

                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);

                getActivity().finish(); // quits the current activity
            }
        });

        Button buttonContinueLoading = dialogView.findViewById(R.id.buttonCancel);
        buttonContinueLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(alertDialogWhileFetching != null && alertDialogWhileFetching.isShowing())
                    alertDialogWhileFetching.dismiss();

                // If the task has already finished, the list is already populated and nothing
                // further is shown.
                if(bgTask.getStatus() != AsyncTask.Status.FINISHED) //  Only if the background task hasn't finished yet
                    backGroundTaskDialog.show();
            }
        });
        // Stored before showing so onPostExecute can dismiss this dialog when data arrives.
        alertDialogWhileFetching = alertDialog;
        alertDialog.show();
        // Applied after show, so touches outside the dialog do not close it.
        alertDialogWhileFetching.setCanceledOnTouchOutside(false);
    }
}
