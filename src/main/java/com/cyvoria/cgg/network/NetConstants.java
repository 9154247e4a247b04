/*
 * Holds the string constants shared by the networking code: parameter and field names, condition
 * codes, HTTP header names and a few fixed values. It has no state and no methods, and the private
 * constructor blocks instances, so members are read as NetConstants.NAME and so on. Each is a
 * compile-time constant String, so javac copies its value into every class that reads it. Editing
 * a value therefore takes effect only in classes recompiled afterwards.
 */
package com.cyvoria.cgg.network;

public class NetConstants {
    /**
     * Request Param Name
     */
    public static final String NAME = "name";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String COMPANY_CODE = "companyCode";
    public static final String AUTH_TOKEN = "authToken";
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE = "device";
    public static final String ROTATION = "rotation";
    public static final String TIME_ZONE = "timeZone";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String SEARCH_TEXT = "searchText";
    public static final String APP_ID = "appId";
    public static final String DATE_DETAIL = "dateDetail";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String COMMENT = "comment";
    public static final String REASON = "reason";
    public static final String EXTENSION = "extension";
    public static final String NONCE = "nonce";
    public static final String SMS_CODE = "smsCode";
    public static final String FACE_ID = "faceId";
    public static final String BRAND = "brand";
    public static final String FINGER = "finger";
    public static final String MOBILE_COUNTRY_NO = "mobileCountryNo";
    public static final String MOBILE_NO = "mobileNo";
    public static final String SIGNATURE = "signature";
    public static final String EMPLOYEE_ID = "employeeId";
    /**
     * Latitude and longitude are separate keys; the longitude value is spelled gpsLong, not gpsLng
     * as the constant name suggests.
     */
    public static final String GPS_LAT = "gpsLat";
    public static final String GPS_LNG = "gpsLong";
    public static final String IS_BACKGROUND = "isBackground";
    public static final String WORK_DETAIL = "workDetail";
    public static final String POSITION = "position";
    public static final String VERIFICATION_CODE = "verificationCode";
    public static final String LEAVE_APP_ID = "leaveAppId";
    public static final String JOB_ORDER_ID = "jobOrderId";
    public static final String JOB_DETAIL = "jobDetail";
    public static final String RECORD_DATE = "recordDate";
    public static final String RECORD_TIME = "recordTime";
    /**
     * The value writes workspot as one lower-case word, unlike the WORK_SPOT split in the constant
     * name.
     */
    public static final String WORK_SPOT_ID = "workspotId";
    public static final String EMPLOYMENT_ID = "employmentId";
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String DEVICE_INFO = "deviceInfo";
    public static final String DEVICE_TIME = "deviceTime";
    public static final String IS_SUCCESS = "isSuccess";
    public static final String JSON_OBJECT = "jsonObject";
    public static final String DATA = "data";
    public static final String ENCODED_PHOTO = "encodedPhoto";
    /**
     * These camel-case values name conditions rather than fields, yet they share one flat list
     * with the parameter keys, so nothing in the type separates the two uses.
     */
    public static final String NO_SUCH_EMPLOYMENT = "noSuchEmployment";
    public static final String NO_OPERATION = "noOperation";
    public static final String NO_ASSOCIATED_USER = "noAssociatedUser";
    public static final String IS_PHOTO_AVAILABLE = "isPhotoAvailable";

    public static final String MESSAGE = "message";


    public static final String COMPANY_NOT_FOUND = "companyNotFound";
    /**
     * Header names; HTTP compares header names case-insensitively, so both the lower-case
     * user-agent and the capitalised Authorization name standard headers.
     */
    public static final String USER_AGENT = "user-agent";
    /**
     * A literal paired by name with USER_AGENT; being hard-coded, it does not follow whatever HTTP
     * library is actually on the classpath.
     */
    public static final String USER_AGENT_VALUE = "okHttp/3.5.0(java8)";
    public static final String IS_EU_CITIZEN = "isEUCitizen";
    public static final String ENTERPRISE_COMPANY_ONLY = "enterpriseCompanyOnly";
    public static final String METHOD = "method";
    public static final String IS_ENTERPRISE = "isEnterprise";
    public static final String TOKEN = "token";
    public static final String COMPANY_ID = "companyId";
    public static final String ADDRESS = "address";
    public static final String COUNTRY = "country";
    public static final String DEPARTMENT = "department";
    public static final String EMPLOYEE_INFOS = "employeeInfos";
    public static final String AUTHORIZATION = "Authorization";
    public static final String FR_PHOTO_ID = "frPhotoId";
    /**
     * Unlike its neighbours, this value is a readable sentence with spaces, not a camel-case key.
     */
    public static final String DELETE_FILE_FAILED = "Delete file failed";
    public static final String NO_ACCESS_RIGHT = "noAccessRight";
    public static final String INVALID_RECORD = "invalidRecord";
    public static final String INVALID_STATUS = "invalidStatus";
    /**
     * The only all-upper-case value here; any equals comparison against it must match that case
     * exactly.
     */
    public static final String MISSED = "MISSED";
    /**
     * The value writes cannot as one word, while the constant name splits it into CAN_NOT.
     */
    public static final String CAN_NOT_CANCEL_OWN_LEAVE = "cannotCancelOwnLeave";
    public static final String INVALID_DATE = "invalidDate";
    public static final String INVALID_DATE_DETAIL = "invalidDateDetail";
    public static final String ALREADY_REJECTED = "alreadyRejected";
    public static final String TS_DATE_NOT_ALLOWED = "tsDateNotAllowed";
    public static final String INVALID_DATE_RANGE = "invalidDateRange";
    public static final String OUT_OF_ALLOWED_DATE_RANGE = "outOfAllowedDateRange";
    public static final String ALREADY_CANCELLED = "alreadyCancelled";
    public static final String LEAVE_NOT_FOUND = "leaveNotFound";
    public static final String OUTDOOR_FR_REQUIRED = "outdoorFrRequired";
    public static final String ENCODED_LOGO = "encodedLogo";
    public static final String PUBLIC_KEY = "publicKey";
    public static final String SUCCESS = "success";
    public static final String CLOSE = "close";
    public static final String ENCODED_IMAGE = "encodedImage";
    /**
     * Two distinct keys, androidCompareThreshold and androidThreshold; the shorter one is not an
     * alias of the longer.
     */
    public static final String ANDROID_COMPARE_THRESHOLD = "androidCompareThreshold";
    public static final String ANDROID_THRESHOLD = "androidThreshold";
    public static final String LEAVE_ID = "leaveId";

    /**
     * The private constructor allows no instances, and no subclass outside this class could call
     * it.
     */
    private NetConstants() {}
}
