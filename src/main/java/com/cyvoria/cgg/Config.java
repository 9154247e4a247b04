/*
 * Central constants for the app, such as local data file and table names, preference keys, punch
 * types, timing values and permission request codes, plus a few mutable statics that hold state
 * for the running process (the external-launch flag and time, the access token, and the Android
 * threshold and accuracy). Instances wrap the app's private SharedPreferences file, which is named
 * after the package, with typed setters that commit synchronously and getters that fall back to
 * defaults. MainActivity reads and writes launch state through both the statics and an instance.
 */
package com.cyvoria.cgg;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
    /**
     * MainActivity.onStart sets this to true, and stamps openByOtherTime with the current millis,
     * when the launch intent carries a "module" extra; otherwise it resets this to false.
     */
    public static boolean openByOther = false;
    public static long openByOtherTime = 0;

    public static final String APPID = "YOUR_APP_ID";
    public static final String EMAIL_FORMAT = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
    public static final String DB_NAME = "employee.db";
    public static final String JOB_PUNCH_CARD = "jobPunchCard.txt";
    public static final String JOB_REMARKS = "jobRemarks.txt";
    public static final String JOB_CLIENT_SIGN = "jobClientSign.txt";
    public static final String PUNCH_CARD = "punchCard.txt";
    public static final String OUTDOOR_PUNCH_CARD = "outdoorPunchCard.txt";
    public static final String PUNCH_CARD_FAIL = "punchCardFail.txt";
    public static final String JOB_PUNCH_CARD_FAIL = "jobPunchCardFail.txt";
    public static final String JOB_REMARKS_FAIL = "jobRemarksFail.txt";
    public static final String JOB_CLIENT_SIGN_FAIL = "jobClientSignFail.txt";
    public static final String OUTDOOR_PUNCH_CARD_FAIL = "outdoorPunchCardFail.txt";
    public static final int COMPRESSION_RATIO = 30;

    public static final String CODE = "code";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String EMPLOYEEID = "employeeId";
    public static final String EMPLOYMENTID = "employmentId";
    public static final String HAS_EDIT_FACE = "hasEditFace";
    public static final String HAS_GOOGLE_PLAY_SEARVICE = "hasGooglePlayServices";
    public static final String HAS_START = "hasStart";
    public static final String SET_EMPLOYMENT_ID = "setEmploymentId";
    public static final String NUMBER = "number";
    public static final long EXIT_TIME = 2000L;
    /**
     * getSharedPreference(String) returns this when no string is stored, so callers compare
     * against "default" instead of null, as MainActivity does for the "login" key.
     */
    public static final String DEFAULT = "default";


    /**
     * Kept only in this static field and never written to preferences by the code here, so it is
     * gone when the process ends.
     */
    private static String sAccessToken;

    public static String getAccessToken() {
        return sAccessToken;
    }

    public static void setAccessToken(String sAccessToken) {
        Config.sAccessToken = sAccessToken;
    }


    public static final String IS_SENDING_LOCAL_DATA = "isSendingLocalData";

    public static final String TABLE_WORK_SPOT = "workSpot";
    public static final String TABLE_FACE_PRINT = "facePrint";
    public static final String TABLE_USER_INFO = "userInfo";
    public static final String TABLE_TIME_RECORD = "timeRecords";
    public static final String TABLE_PUNCH_CARD = "punchCard";
    public static final String TABLE_COMPANY = "company";
    public static final String TABLE_COMPANY_LIST = "companyList";
    public static final String TABLE_PUNCH_CARD_FAIL = "punchCardFail";
    public static final String TABLE_OUTDOOR_HISTORY = "outdoorHistory";
    public static final String TABLE_JOB_PUNCH_CARD = "jobPunchCard";
    public static final String TABLE_JOB_REMARK = "jobRemarks";
    public static final String TABLE_JOB_CLIENT_SIGN = "jobClientSign";
    public static final String TABLE_JOB_PUNCH_CARD_FAIL = "jobPunchCardFail";
    public static final String TABLE_JOB_REMARK_FAIL = "jobRemarksFail";
    public static final String TABLE_JOB_CLIENT_SIGN_FAIL = "jobClientSignFail";
    public static final String PREFIX_HEADER = "Bearer";

    /**
     * MainActivity compares this with "open" to pick the splash drawable; the empty initial value
     * selects the "startup" image.
     */
    public static String isInt = "";
    public static final long CHECK_FACE_TIME = 30 * 1000;
    public static final long PUNCHCARD_STAY_TIME = 60 * 1000;
    public static final String MAC_AUTH_TOKEN = "macAuthToken";
    public static final String FACEPRINT_TIME = "androidAdHocFaceprintTime";
    public static final String CWS_REQUIRED = "cwsRequired";
    public static final String LUNCH_IN = "LUNCH_IN";
    public static final String LUNCH_OUT = "LUNCH_OUT";
    public static final String OT_IN = "OT_IN";
    public static final String OT_OUT = "OT_OUT";
    public static final String WORK_IN = "WORK_IN";
    public static final String WORK_OUT = "WORK_OUT";
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";


    public static String TIANDITUKEY = "";
    private static int androidThreshold;
    private static int androidAccuracy;



    private SharedPreferences preferences;
    private Context context;

    /**
     * The file name comes from the package name and is opened in MODE_PRIVATE, so every Config
     * built from any context of this app shares one store, and the separate instances MainActivity
     * creates are interchangeable.
     */
    public Config(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * commit() writes to disk synchronously and blocks the caller until it finishes; its boolean
     * result is ignored. The overloads below work the same way for long, int and boolean.
     */
    public void setSharedPreference(String name, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public void setSharedPreference(String name, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(name, value);
        editor.commit();
    }
    /**
     * Read a key back with the getter of the same type, because SharedPreferences throws
     * ClassCastException when the stored type differs.
     */
    public void setSharedPreference(String name, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public void setSharedPreference(String name, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public String getSharedPreference(String name) {
        return (preferences.getString(name, Config.DEFAULT));
    }

    /**
     * The second argument is the default, returned when the key is absent.
     */
    public int getSharedPreference(String name,int a) {
        return (preferences.getInt(name,a));
    }

    public String getStringSharedPreference(String name, String defaultValue) {
        return (preferences.getString(name, defaultValue));
    }

    public long getLongSharedPreference(String name, long defaultValue) {
        return (preferences.getLong(name, defaultValue));
    }
    /**
     * Returns false for a missing key, which MainActivity relies on to detect a first start
     * (HAS_START) and a pending forced re-login (VERSION_UPDATAE).
     */
    public boolean getBooleanSharedPreference(String name) {
        return (preferences.getBoolean(name, false));
    }

    public static final String CHARASET = "utf-8";
    public static final String TODAY = "todayDate";
    public static final String PREVIOUS = "previousDate";
    public static final String NEXT = "nextDate";
    public static final String IS_OPEN_BLUE_BY_ELSE = "isOpenBlueByElse";

    public static final float PIXEL_W_SMALL = 100;
    public static final float PIXEL_W = 480;
    public static final float PIXEL_H = 800;


    /**
     * MainActivity logs the user out and sends them to login once while this flag is false, then
     * sets it to true.
     */
    public static final String VERSION_UPDATAE = "versionUpdate1";
    public static final String LOGIN = "login";

    public static final int SIZE_AFTER_COMPRESSION = 200;

    public static final String METHOD_MATCH = "method_match";
    public static final String MATCH_CASES = "matchCases";
    /**
     * MainActivity stores the integer "type" from the IP lookup under this key.
     */
    public static final String NETWORK_TYPE = "network_type";//check is HK Service(Android)
    public static final String ISHK = "isHK";
    public static final String ALLOW_AD_HOC_FACEPRINT = "allowAdHocFaceprint";

    public static final String CONFIDENCE_NAME = "FR";
    public static final String ANDROID_HOG_THRESHOLD = "androidHogThreshold";
    public static final String AVERAGE_THRESHOLD = "averageThreshold";
    public static final String AVERAGE_THRESHOLD_USED = "averageThresholdUsed";
    public static final String ALL_THRESHOLD = "allThreshold";
    public static final String ALL_THRESHOLD_USED = "allThresholdUsed";
    public static final String ONE_THRESHOLD = "oneThreshold";
    public static final String ONE_THRESHOLD_USED = "oneThresholdUsed";

    public static final int SMS_TIME = 60;
    public final static long REQUEST_TIME = 3000;
    public static final int CONFIDENCE = 71;
    public static final String NEED_UPDATE = "need_update";


    /**
     * These request codes are distinct (1 to 4) so that permission callbacks can tell the requests
     * apart.
     */
    public static final int MY_PERMISSIONS_GOOGLE_MAP = 1;
    public static final int MY_PERMISSIONS_GOOGLE_ADDRESS = 2;
    public static final int MY_PERMISSIONS_BAIDU_MAP = 3;
    public static final int MY_PERMISSIONS_CAMERA = 4;
    public static final int SIZE_PUNCHCARD_IMAGE = 15;

    /**
     * Load So Libry status
     */
    public static final String LOAD_FACE_SO = "isLoadFaceSO";


    /**
     * This value and androidThreshold are plain statics that start at 0 until a setter runs, and
     * they are not persisted.
     */
    public static int getAndroidAccuracy() {
        return androidAccuracy;
    }

    public static void setAndroidAccuracy(int androidAccuracy) {
        Config.androidAccuracy = androidAccuracy;
    }

    public static int getAndroidThreshold() {
        return androidThreshold;
    }

    public static void setAndroidThreshold(int androidThreshold) {
        Config.androidThreshold = androidThreshold;
    }
}
