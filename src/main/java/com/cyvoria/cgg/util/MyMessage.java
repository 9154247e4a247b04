/*
 * Defines int codes, one per outcome or event, with distinct values running from 0 to 64 so they
 * can serve as switch case labels. As static final primitives they are compile-time constants and
 * are copied into any class that uses them. Changing a value therefore needs those classes
 * recompiled.
 */
package com.cyvoria.cgg.util;

public class MyMessage {
    /**
     * Success and failure codes sit side by side here (0 and 1), but not everywhere: GET_COMPANYS
     * is 8 while GET_COMPANYS_FALSE is 25. Never derive one code from another by adding 1.
     */
    public final static int LOGIN_SUCCESS = 0;
    public final static int LOGIN_FALSE = 1;
    public final static int CREATE_ACCOUNT_SUCCESS = 2;
    public final static int CREATE_ACCOUNT_FALSE = 3;
    public final static int RESET_PASSWORD_SUCCESS = 4;
    public final static int RESET_PASSWORD_FALSE = 5;
    public final static int LOGOUT_SUCCESS = 6;
    public final static int LOGOUT_FALSE = 7;
    public final static int GET_COMPANYS = 8;
    public final static int ADD_COMPANY_SUCCESS = 9;
    public final static int ADD_COMPANY_FALSE = 10;
    public final static int DELETE_COMPANY_SUCCESS = 11;
    public final static int DELETE_COMPANY_FALSE = 12;
    public final static int GET_BULETOOTH_DEVICE = 13;
    public final static int GET_WORK_SPOT = 14;
    /**
     * 打卡成功
     */
    public final static int PUTCH_CARD_SUCCESS = 15;
    /**
     * 打卡失敗
     */
    public final static int PUTCH_CARD_FALSE = 16;
    /**
     * 定位完成
     */
    public final static int LOCATION_COMPLETE = 17;
    public final static int UPLOAD_ID_SUCCESS = 18;
    public final static int UPLOAD_ID_FALSE = 19;
    public final static int UPLOAD_ADDRESS_SUCCESS = 20;
    public final static int UPLOAD_ADDRESS_FALSE = 21;
    public final static int GET_MY_OUTDOOR_HISTORY_SUCCESS = 22;
    public final static int GET_USER_PROFILE_SUCCESS = 23;
    public final static int GET_USER_PROFILE_FALSE = 24;
    public final static int GET_COMPANYS_FALSE = 25;
    public final static int GET_ANNOUNCEMENT_SUCCESS = 26;
    public final static int GET_ANNOUNCEMENT_FALSE = 27;
    public final static int NETWORK_INAVAILABLE = 28;
    /**
     * 匹配到打卡地點
     */
    public final static int HAS_MATCH_WORKSPOT = 29;
    public final static int UPDATE_TIME = 30;
    public final static int OUTDOOR_WORK_SUCCESS = 31;
    public final static int OUTDOOR_WORK_FALSE = 32;
    public final static int UPDATEP_ROFILE_SUCCESS = 33;
    public final static int UPDATEP_ROFILE_FALSE = 34;
    public final static int GET_TIMERECORDS_SUCCESS = 35;
    public final static int GET_TIMERECORDS_FALSE = 36;
    public final static int COMPRESS_PITURE = 37;
    /**
     * Pairs by name with GET_MY_OUTDOOR_HISTORY_SUCCESS at 22, not at the next value. Code
     * checking either one must use these exact constants.
     */
    public final static int GET_MY_OUTDOOR_HISTORY_FALSE = 38;
    public final static int GET_COMPANY_SUCCESS = 39;
    public final static int GET_COMPANY_FALSE = 40;

    /**
     * Values continue unbroken across this gap, from 40 to 41.
     */
    public final static int LOAD_PHOTO = 41;
    public final static int GET_EMPLOYEE_SUCCESS = 42;
    public final static int GET_EMPLOYEE_FALSE = 43;
    public final static int ADD_COMPANY_FIRST = 44;
    public final static int GET_EMPLOYEE_WHOSIN_SUCCESS = 45;
    public final static int GET_EMPLOYEE_WHOSOFF_SUCCESS = 46;
    public final static int GET_EMPLOYEE_WHOSLATE_SUCCESS = 47;
    public final static int CANCEL_SCAN = 48;
    public final static int SHOW_LOCAL_PUNCH_RECORD = 49;
    public final static int SEND_SMS_SUCCESS = 50;
    public final static int SEND_SMS_FALSE = 51;
    public final static int CHANGE_WORK_DETAIL_SUCCESS = 52;
    public final static int CHANGE_WORK_DETAIL_FALSE = 53;
    public final static int CHANGE_MOBILE_NO_SUCCESS = 54;
    public final static int CHANGE_MOBILE_NO_FALSE = 55;
    public final static int REFRESH_MESSAGE = 56;
    public final static int REFRESH_MESSAGE_OVER = 57;
    public final static int CHECK_MOBILE_NO_SUCCESS = 58;
    public final static int CHECK_MOBILE_NO_FLASE = 59;
    public final static int GET_WORK_SPOT_FLASE = 60;
    /**
     * This name has a double underscore, while its failure code is GET_FR_SETTING_FAIL. References
     * must match each spelling exactly.
     */
    public final static int GET_FR__SETTING_SUCCESS = 61;
    public final static int GET_FR_SETTING_FAIL = 62;
    public final static int NO_LOCATION_PERMISSION = 63;
    /**
     * This is the highest code, 64. A new constant needs an unused value such as 65, or a switch
     * over these codes would fail to compile with duplicate case labels.
     */
    public final static int NO_NETWORK_PUNCH_CARD = 64;

}
