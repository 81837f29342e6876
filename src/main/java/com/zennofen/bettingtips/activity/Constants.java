/*
 * Holds shared constant values: push and cloud registration settings, notification message
 * prefixes, preference keys, tip status strings, language codes, billing product ids, and nested
 * groups of int codes for VIP state, blur state, row type and text sizes. Other classes compare
 * stored preferences, pushed messages and server data against these values, so changing one
 * changes how data that already exists is read.
 */
package com.zennofen.bettingtips.activity;

public class Constants {

    public static final String HTTP_STRING_FOR_REGEX = "http";

    public static final String PREFS_FILE_NAME = "MyPrefsFile";

    /**
     * The region prefix in these identifiers matches Regions.EU_WEST_1, which
     * GCMRegistrationIntentService sets on its SNS and Cognito clients.
     */
    public static final String PLATFORM_APP_ARN = "arn:aws:sns:eu-west-1:YOUR_AWS_ACCOUNT_ID:app/GCM/BettingTips-SNS";
    /**
     * Passed to CognitoCachingCredentialsProvider to get the credentials the SNS client signs its
     * calls with.
     */
    public static final String IDENTITY_POOL_ID = "eu-west-1:YOUR_IDENTITY_POOL_ID";
    /**
     * Passed to InstanceID.getToken as the sender the push token is issued for.
     */
    public static final String GGL_DEV_CONSOLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    public static final int MAX_NB_OF_RETRIES = 3;
    // Message Types
    public static final String MESSAGE = "Message";
    public static final String MESSAGE_1 = "Message1";
    public static final String MESSAGE_2 = "Message2";
    public static final String MESSAGE_3 = "Message3";
    public static final String MESSAGE_4 = "Message4";
    /**
     * Equals the length of MESSAGE, so substring(MESSAGE_NB_OF_LETTERS) leaves only the suffix:
     * "Message3" gives "3".
     */
    public static final int MESSAGE_NB_OF_LETTERS = 7;
    public static final boolean MESSAGE_SHOULD_BE_LOGGED = false;
    public static final String TOPIC_ARN = "arn:aws:sns:eu-west-1:YOUR_AWS_ACCOUNT_ID:BettingTipsMixed-SNS_Topic_";

    public static final int MAX_NB_OF_TOPICS = 2;
    public static final String DEVELOPER_EMAIL = "feedback@mail.example";
    public static final String EMAIL_SUBJECT = "TeamBet Pro feedback";
    public static final String LOG_TAG = "Betting_Tips";
    public static final int PERMISSION_REQUEST_CODE = 935;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9999;
    /**
     * Action strings of the local broadcast GCMRegistrationIntentService sends when registration
     * succeeds or fails.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";
    /**
     * Preference keys passed to SNS_Helpers.storeEndpointArnOrToken; the registration service
     * saves the push token under the GCMToken key.
     */
    public static final String TYPE_ENDPOINT_TO_SAVE_PREF = "EndpointArn";
    public static final String TYPE_GCMTOKEN_TO_SAVE_PREF = "GCMToken";
    public static final int TOTAL_NB_OF_HISTORY_DAYS = 4;
    /**
     * The adapter lowercases a tip's status before comparing it, so "OK" and "ok" both match.
     */
    public static final String STATUS_OK_AKA_TIP_WON = "ok";
    public static final String STATUS_NOK_AKA_TIP_LOST = "nok";
    public static final String STATUS_DRAW_AKA_STAKE_RETURNED = "draw";
    /**
     * The adapter compares this with a match's result rather than its status, and shows "vs" in
     * place of it.
     */
    public static final String STATUS_QUESTION_MARK_AKA_NOT_PLAYED = "?";
    // Languages
    private static final String ENGLISH_LANG_STRING = "en";
    private static final String GERMAN_LANG_STRING = "de";
    private static final String SPANISH_LANG_STRING = "es";
    private static final String FRENCH_LANG_STRING = "fr";
    private static final String ITALIAN_LANG_STRING = "it";
    private static final String PORTUGUESE_LANG_STRING = "pt";
    private static final String RUSSIAN_LANG_STRING = "ru";
    private static final String TURKISH_LANG_STRING = "tr";
    /**
     * Eight two-letter language codes; the single codes are private and are reachable only through
     * this array.
     */
    public static final String[] LANGUAGE_STRINGS = {ENGLISH_LANG_STRING, GERMAN_LANG_STRING, SPANISH_LANG_STRING, FRENCH_LANG_STRING,
            ITALIAN_LANG_STRING, PORTUGUESE_LANG_STRING, RUSSIAN_LANG_STRING, TURKISH_LANG_STRING};
    // CLASS Buy Vip States
    public class Buy_Vip_States {

        /**
         * GCMPushReceiverService reads the VIP preference with a default of 0, so a missing value
         * equals FIRST_TIME_READ and counts as not VIP. Only an exact -5 + 153 = 148 marks a VIP
         * user.
         */
        public static final int FIRST_TIME_READ = 0;
        public static final int VIP_NOT_BOUGHT = -5;
        public static final int VIP_BOUGHT = -5 + 153;
    }

    // Class DPI Matches Size
    public class DPI_Heights {

        /**
         * The MATCH_DETAILS_ values are applied by the adapter as text sizes in dip units, through
         * TypedValue.COMPLEX_UNIT_DIP.
         */
        public static final int MATCHES_LIST_HEADER = 1;
        public static final int MATCH_DETAILS_COMPETITION_AND_DATE = 15;
        public static final int MATCH_DETAILS_GENERAL_INFO_TXT_SZ = 15;
        public static final int MATCH_DETAILS_MATCH_TXT_SZ = 17;
        public static final int MATCH_DETAILS_TIP_TXT_SZ = 14;
        public static final int MATCH_DETAILS_ODD_TXT_SZ = 22;

    }

    public class MatchDetailsType {

        /**
         * These are used directly as adapter view types. ListView needs them to fall between 0 and
         * getViewTypeCount() - 1, which is 2 - 1 here.
         */
        public final static int TYPE_TIP = 0;
        public final static int TYPE_MSG = 1;
    }

    public class Blurred_Status {

        /**
         * 5 + 28 = 33. The adapter shows full tip details only for exactly 33. Any other value
         * hides them, and only exactly 5 makes the tip button pass true to onButtonClickListener.
         */
        public final static int NOT_BLURRED_AKA_VIP_BOUGHT = 5 + 28;

        public final static int BLURRED_AKA_VIP_NOT_BOUGHT = 5;
    }

    public class BillingSKUs {

        /**
         * Product ids for billing: one unlimited product and four subscription periods.
         */
        public final static String UNLIMITED_VIP_SKU = "vip_version";
        public final static String SUBS_VIP_1_WEEK = "vip_1week";
        public final static String SUBS_VIP_1_MONTH = "vip_1month";
        public final static String SUBS_VIP_3_MONTHS = "vip_3months";
        public final static String SUBS_VIP_6_MONTHS = "vip_6months";

    }

    public class TipsType {

        public static final String FREE = "free";
        public static final String VIP = "vip";

    }

    public class MsgType {

        public static final String FREE = "free_subs";
        public static final String VIP = "vip_subs";

    }

    public class PrefNames {

        /**
         * This preference holds an int that is compared against the Buy_Vip_States codes.
         */
        public static final String VIP_BOUGHT_PREF_NAME = "vip_bought";
        public static final String LANGUAGE_PREF_NAME = "language";

    }

    public class ConsentClass {

        /**
         * DataCollectionConsent stores true under this key when the user agrees. It writes nothing
         * when the user declines.
         */
        public static final String DATA_COLLECTION_CONSENT_GIVEN = "data_collection";
        public static final String CONSENT_GIVEN = "consent_given";

    }

}
