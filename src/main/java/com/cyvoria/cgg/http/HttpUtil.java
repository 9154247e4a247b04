/*
 * Wraps the employee app's server calls in static methods. Each method builds a JSON body, either
 * an org.json JSONObject or a Gson JsonObject, and sends it to a named endpoint through
 * HttpNew.httpPost or httpGet. It then turns the reply into a boolean, a Response, a list of data
 * objects, or a Map keyed by strings. Replies are inspected by type: a JSONObject or JSONArray is
 * parsed, while an OkHttp Response only has its status code read, in hasSendBroadcast. All
 * Map-returning methods except getCountryFromIP and checkAppVersion pass the reply to
 * hasSendBroadcast first, which may fire a local broadcast and records its kind under
 * BROADCAST_TYPE. login2 stores the bearer token that later calls send, and a JSONException while
 * parsing is logged at debug level instead of being thrown.
 */
package com.cyvoria.cgg.http;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Announcement;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.EmployeeInfo;
import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.FoundEmployment;
import com.cyvoria.cgg.data.Job;
import com.cyvoria.cgg.data.JobDetail;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.data.Response;
import com.cyvoria.cgg.data.TimeRecord;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.receiver.RequestReceiver;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.AnnouncementComparator;
import com.cyvoria.cgg.util.ComparatorUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.JsonUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zaldator.share.android.utility.HttpNew;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and has a private constructor, so every call goes through the class
 * itself. The methods share no mutable fields of their own; the state that outlives a call lives
 * in Config, HttpNew and RetrofitHelper.
 */
public class HttpUtil {

    /**
     * Broadcast kind that hasSendBroadcast reports when the reply is an OkHttp Response with
     * status code 401.
     */
    public static final String TOKEN_TIME_OUT = "tokenTimeOut";
    /**
     * Broadcast kind that hasSendBroadcast reports when the reply is an OkHttp Response with
     * status code 400.
     */
    public static final String FAIL_GOOGLE_SERVICE = "failToAccessGoogleService";
    public static final String ALLOW_CARD_BY_BIOMETRIC = "allowCardByBiometric";
    /**
     * Broadcast kind that hasSendBroadcast reports when a JSONObject reply has status "fail" and
     * message "noSuchEmployment", as checked in isNoSuchEmployment.
     */
    public static final String NO_SUCH_EMPLOYMENT = "noSuchEmployment";
    /**
     * Serves as two keys: the Bundle extra that sendBroadcast puts on its Intent, and the
     * result-map entry that callers read to learn whether a broadcast fired. The value stored
     * under it is one of the three kind constants above, or "" when none applied.
     */
    public static final String BROADCAST_TYPE = "broadcastType";
    private static final String TAG = HttpUtil.class.getName();

    /**
     * Blocks instantiation; the class is used only through its static methods.
     */
    private HttpUtil() {
    }

    /**
     * Logs in with mobile number and password and returns true only when the reply is a JSONObject
     * holding macAuthToken. No broadcast check runs here, so an OkHttp error reply simply yields
     * false. If reading the token or any of the three setters throws, success stays false, even
     * though the earlier setters may already have run.
     */
    public static boolean login2(String mobileNo, String mobileCountryCode, String password, String appId) {
        boolean success = false;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mobileCountryNo", mobileCountryCode);
            requestData.put("mobileNo", mobileNo);
            requestData.put("password", password);
            requestData.put("appId", appId);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        // The third argument is null here, as it is in every httpPost call in this class.
        Object result = HttpNew.httpPost("employeeLogin2", requestData.toString(), null);
        if (result instanceof JSONObject) {
            JSONObject response = (JSONObject) result;
            try {
                if (response.has("macAuthToken")) {
                    // The token is stored with the "Bearer " prefix already attached. For example,
                    // macAuthToken "abc" becomes "Bearer abc" in Config.
                    Config.setAccessToken("Bearer " + response.getString("macAuthToken"));
                    // Reads the token back from Config rather than rebuilding the string, so
                    // HttpNew and RetrofitHelper receive exactly what Config holds. Config must
                    // therefore be set first, as on the line above.
                    HttpNew.setAccessToken(Config.getAccessToken());
                    RetrofitHelper.setToken(Config.getAccessToken());
                    success = true;
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return success;
    }

    /**
     * Registers a new employee account and returns null when the reply is not a JSONObject.
     * Otherwise it returns a Response carrying the server's message and status, with no data set.
     * Callers must handle the null return separately from a failed status.
     */
    public static Response createAccount2(String email, String password, String appId, String name,
                                          String mobileNo, String mobileCountryNo, String verificationCode, boolean isEUCitizen) {
        JSONObject requestData = new JSONObject();
        Response<Long> response = null;
        try {
            requestData.put("email", email);
            requestData.put("password", password);
            requestData.put("name", name);
            requestData.put("mobileNo", mobileNo);
            requestData.put("mobileCountryNo", mobileCountryNo);
            requestData.put("appId", appId);
            requestData.put("verificationCode", verificationCode);
            requestData.put("isEUCitizen", isEUCitizen);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());

        }
        Object result = HttpNew.httpPost("employeeRegister2", requestData.toString(), null);
        if (result instanceof JSONObject) {
            // The Response is created only inside this branch, which is what makes the
            // non-JSONObject case return null.
            response = new Response();
            JSONObject jsonObject = (JSONObject) result;
            try {
                // message is read before status, so a reply without a message leaves both unset. A
                // reply with a message but no status keeps the message.
                response.setMessage(jsonObject.getString("message"));
                response.setStatus(jsonObject.getString("status"));
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return response;
    }

    /**
     * Sends the logout request and returns the reply's success flag. The result is false when the
     * reply is not a JSONObject or has no readable success field.
     */
    public static boolean logout(String authToken) {
        boolean result = false;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appId", "YOUR_APP_ID");
            jsonData.put("authToken", authToken);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        // Unlike the other calls after login, this one passes the auth token in the body instead
        // of relying on the stored header value.
        Object response = HttpNew.httpPost("employeeLogout", jsonData.toString(), null);
        if (response instanceof JSONObject) {
            JSONObject jsonResult = (JSONObject) response;
            try {
                result = jsonResult.getBoolean("success");
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return result;
    }

    /**
     * Starts a password reset for a mobile number and always returns a non-null Response. When
     * status, message and data.id can all be read, the id goes into data. verifyResetPassword and
     * resetPassword3 each send a long id field alongside appId.
     */
    public static Response<Long> requestResetPassword(String mobileCountryNo, String mobileNo, String type) {
        Response<Long> response = new Response<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appId", "YOUR_APP_ID");
            jsonData.put("mobileCountryNo", mobileCountryNo);
            jsonData.put("mobileNo", mobileNo);
            jsonData.put("type", type);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("employee/requestResetPassword", jsonData.toString(), null);
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                response.setStatus(result.getString("status"));
                response.setMessage(result.getString("message"));
                // Reads the nested id, e.g. {"data":{"id":42}} gives 42. If data or id is missing,
                // status and message are already set but data stays unset.
                response.setData(result.getJSONObject("data").getLong("id"));
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return response;
    }

    /**
     * Sends the id and SMS code for a pending reset and returns a non-null Response with status
     * and message when the reply is a JSONObject. The Response is left empty otherwise.
     */
    public static Response verifyResetPassword(long id, String smsCode) {
        Response response = new Response();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appId", "YOUR_APP_ID");
            jsonData.put("id", id);
            jsonData.put("smsCode", smsCode);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("employee/verifyResetPassword", jsonData.toString(), null);
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                response.setStatus(result.getString("status"));
                response.setMessage(result.getString("message"));
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        return response;
    }

    /**
     * Sets a new password for a reset id. Unlike createAccount2 and employeeUpdateProfile, which
     * send the password as given, this method sends the password through MD5Util.md5 first. It
     * returns a non-null Response with status and message when available.
     */
    public static Response resetPassword3(long id, String password) {
        String hashedPassword = MD5Util.md5(password);
        // Lowercases the MD5Util result only when it is non-empty. A null result is left as is,
        // and Android's JSONObject.put then leaves the password key out of the body.
        if (!TextUtils.isEmpty(hashedPassword)) {
            hashedPassword = hashedPassword.toLowerCase();
        }
        Response response = new Response();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("appId", "YOUR_APP_ID");
            jsonData.put("id", id);
            jsonData.put("password", hashedPassword);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("employee/resetPassword", jsonData.toString(), null);
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                response.setStatus(result.getString("status"));
                response.setMessage(result.getString("message"));

            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        return response;
    }

    /**
     * Fetches the signed-in user's profile. The result map holds the broadcast kind plus
     * "userInfo", which is null unless the reply is a JSONObject.
     */
    public static Map<String, Object> getUserInfos() {
        UserInfo userInfo = null;
        Object response = HttpNew.httpGet("employeeGetUserInfo", null, new String[0]);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            // Lets Gson map the whole reply onto UserInfo by field name, using the settings from
            // createGson. This is the only use of createGson in this class; other methods map
            // fields by hand or go through JsonUtil.
            userInfo = createGson().fromJson(jsonObject.toString(), UserInfo.class);
        }
        result.put("userInfo", userInfo);
        return result;
    }

    /**
     * Lists the companies the employee belongs to, sorted with ComparatorUtil.COMPANY_COMPARATOR.
     * The "companys" entry is an empty list, not null, when the reply is not a JSONArray.
     */
    public static Map<String, Object> getCompanys() {
        List<Company> companyList = new ArrayList<>();
        Object response = HttpNew.httpGet("employeeGetCompanyList", null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        if (response instanceof JSONArray) {
            JSONArray array = (JSONArray) response;
            try {
                // The whole loop shares one try block, so the first element missing a field stops
                // the loop. Companies parsed before it are kept and still sorted; for example, a
                // bad third element leaves a list of two.
                for (int i = 0; i < array.length(); i++) {
                    Company company = new Company();
                    JSONObject jsonObject = (JSONObject) array.opt(i);
                    company.setId(jsonObject.getLong("id"));
                    company.setCompanyCode(jsonObject.getString("companyCode"));
                    company.setCompanyId(jsonObject.getLong("companyId"));
                    company.setCompanyName(jsonObject.getString("companyName"));
                    // The reply key is idApprove, while the setter is setApprove.
                    company.setApprove(jsonObject.getBoolean("idApprove"));//identificationApprove
                    company.setEncodedLogo(jsonObject.getString("encodedLogo"));
                    company.setPosition(jsonObject.getString("position"));
                    company.setDepartment(jsonObject.getString("department"));
                    company.setAddressApprove(jsonObject.getBoolean("addressApprove"));
                    companyList.add(company);
                }

            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }

            if (!companyList.isEmpty()) {
                Collections.sort(companyList, ComparatorUtil.COMPANY_COMPARATOR);
            }
        }

        result.put("companys", companyList);
        return result;
    }

    /**
     * Uploads an encoded identity document for one employment. "isSuccess" is true only when the
     * reply is a JSONObject whose status equals "success"; any other status, a missing status or a
     * non-JSONObject reply gives false.
     */
    public static Map<String, Object> uploadIdProof(long employmentId, String encodedIdProof, String fileExtension) {
        Object response;
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("employmentId", employmentId);
            requestBody.put("encodedData", encodedIdProof);
            requestBody.put("extension", fileExtension);
        } catch (JSONException e) {
            // This branch logs under the literal tag "context" rather than TAG.
            Log.d("context", e.getMessage() == null ? e.toString() : e.getMessage());
        }

        response = HttpNew.httpPost("uploadIDProof", requestBody.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                isSuccess = jsonObject.getString("status").equals("success");
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        result.put("isSuccess", isSuccess);
        return result;
    }

    /**
     * Same request and result shape as uploadIdProof, but for an address document and endpoint.
     * The body is built with Gson's JsonObject, whose addProperty throws no checked exception, so
     * no try block is needed around it.
     */
    public static Map<String, Object> uploadAddressProof(long employmentId, String encodedAddressProof,
                                                         String fileExtension) {
        Object response;

        JsonObject requestData = new JsonObject();
        requestData.addProperty("employmentId", employmentId);
        requestData.addProperty("encodedData", encodedAddressProof);
        requestData.addProperty("extension", fileExtension);

        response = HttpNew.httpPost("uploadAddressProof", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                isSuccess = jsonObject.getString("status").equals("success");
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        result.put("isSuccess", isSuccess);
        return result;
    }

    /**
     * Links the employee to a company by company code and employment code. The "response" entry is
     * always a Response object; its status and message stay unset when the reply is not a
     * JSONObject.
     */
    public static Map<String, Object> addCompany(String companyCode, String employmentCode) {
        Object response;

        JsonObject requestData = new JsonObject();
        requestData.addProperty("companyCode", companyCode);
        requestData.addProperty("employmentCode", employmentCode);

        response = HttpNew.httpPost("employeeAddCompany", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        Response<String> responseData = new Response<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                responseData.setMessage(jsonObject.getString("message"));
                responseData.setStatus(jsonObject.getString("status"));
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        result.put("response", responseData);
        return result;
    }


    /**
     * Looks up a company by code before the employee joins it, so the result depends on the status
     * the server reports. The context is used only to localise two known failure messages. A reply
     * without a status is logged as a JSONException, leaving only the broadcast kind in the map.
     */
    public static Map<String, Object> getCompanyByCode(String code, Context context) {
        Map<String, Object> resultMap = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("companyCode", code);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("employeeGetCompanyByCode", jsonData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        // For a non-JSONObject reply, status and message are set to "" so callers can read them
        // without null checks; no "object" entry is added.
        if (!(object instanceof JSONObject)) {
            resultMap.put("status", "");
            resultMap.put("message", "");
            return resultMap;
        }
        try {
            String status = ((JSONObject) object).getString("status");
            resultMap.put("status", status);
            // Statuses other than the three cases below leave just "status" in the map, with no
            // message and no object.
            switch (status) {
                case "fail":
                    String text = ((JSONObject) object).getString("message");
                    // Swaps known server texts for localised strings. For example, message "No
                    // such company" becomes R.string.no_such_company, and any other text passes
                    // through unchanged.
                    if ("No such company".equals(text)) {
                        text = context.getString(R.string.no_such_company);
                    }
                    if ("Employment already exists".equals(text)) {
                        text = context.getString(R.string.employment_exist);
                    }
                    resultMap.put("message", text);
                    break;
                // The code exists but no employment matched, so the caller gets a bare Company
                // holding only the name and logo under "object".
                case "notFound":
                    Company company = new Company();
                    company.setCompanyName(((JSONObject) object).getString("name"));
                    company.setEncodedLogo(((JSONObject) object).getString("encodedLogo"));
                    resultMap.put("object", company);
                    break;
                // An employment matched, so "object" holds a FoundEmployment, a different type
                // than in the notFound case. Callers must check "status" before casting.
                case "found":
                    FoundEmployment foundEmployment = new FoundEmployment();
                    foundEmployment.setEmployeeName(((JSONObject) object).getString("employeeName"));
                    foundEmployment.setEmployeeDepartment(((JSONObject) object).getString("employeeDepartment"));
                    foundEmployment.setEmployeePosition(((JSONObject) object).getString("employeePosition"));
                    foundEmployment.setName(((JSONObject) object).getString("name"));
                    foundEmployment.setEncodedLogo(((JSONObject) object).getString("encodedLogo"));
                    resultMap.put("object", foundEmployment);
                    break;
            }
        } catch (JSONException e) {
            Log.d("context", e.getMessage() == null ? e.toString() : e.getMessage());
        }

        return resultMap;
    }

    /**
     * Removes a company from the employee's list. "isSuccess" follows the same rule as the upload
     * methods: true only for status "success".
     */
    public static Map<String, Object> deleteCompany(long companyId) {
        Object response;

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("companyId", companyId);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        response = HttpNew.httpPost("employeeDeleteCompany", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                isSuccess = jsonObject.getString("status").equals("success");
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        result.put("isSuccess", isSuccess);
        return result;
    }

    /**
     * Fetches face-recognition settings and hands back the raw reply JSONObject under
     * "jsonObject", without mapping any fields. The key is absent when the reply is not a
     * JSONObject.
     */
    public static Map<String, Object> getFRSetting(long comId, long empId) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();
        try {
            requestData.put("companyId", comId);
            requestData.put("employmentId", empId);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        Object object = HttpNew.httpPost("employeeGetAppFRSetting", requestData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);

        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                resultMap.put("jsonObject", result);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return resultMap;
    }

    /**
     * Lists the work spots of a company. "workSpotInfos" is null when the reply is not a
     * JSONArray, and a possibly partial list otherwise, since one shared try block stops at the
     * first element missing a field.
     */
    public static Map<String, Object> getWorkSpots(long companyId) {
        List<WorkSpotInfo> workSpotInfoList = null;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("companyId", companyId);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object response = HttpNew.httpPost("employeeGetWorkspot", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        if (response instanceof JSONArray) {
            workSpotInfoList = new ArrayList<>();
            try {
                JSONArray jsonArray = (JSONArray) response;
                for (int i = 0; i < jsonArray.length(); i++) {
                    WorkSpotInfo info = new WorkSpotInfo();
                    JSONObject currentJson = (JSONObject) jsonArray.opt(i);
                    info.setGpsLat(currentJson.getString("gpsLat"));
                    info.setGpsLong(currentJson.getString("gpsLong"));
                    info.setRegDate(currentJson.getString("regDate"));
                    info.setRegistered(currentJson.getString("registered"));
                    info.setRemarks(currentJson.getString("remarks"));
                    // Each element nests the spot's own fields under "workspot"; they are
                    // flattened into the same WorkSpotInfo as the outer registration fields.
                    JSONObject workSpotInfo = currentJson.getJSONObject("workspot");
                    info.setWorkspotId(workSpotInfo.getLong("id"));
                    info.setMinor(workSpotInfo.getString("minor"));
                    info.setName(workSpotInfo.getString("name"));
                    info.setF1(workSpotInfo.getString("f1"));
                    info.setCode(workSpotInfo.getString("code"));
                    info.setUuid(workSpotInfo.getString("uuid"));
                    info.setF3(workSpotInfo.getString("f3"));
                    info.setF2(workSpotInfo.getString("f2"));
                    info.setMajor(workSpotInfo.getString("major"));
                    workSpotInfoList.add(info);
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        result.put("workSpotInfos", workSpotInfoList);
        return result;
    }


    /**
     * Records a clock-in or clock-out with location, network, face and battery details. It returns
     * "isSuccess" and, for a non-success status, the server's "message". The naming is crossed
     * between call and wire: the employeeId argument is sent as employmentId, and
     * companyEmployeeId is sent as employeeId.
     */
    public static Map<String, Object> punchCard2(long employeeId, double lat,
                                                 double longitude, String recordTime, boolean isOutfield, String workDetail,
                                                 String ipAddress, String wifiSsid, long companyId, long companyEmployeeId,
                                                 String recordType, String recordDate, long frPhotoId,
                                                 long frIndex, long workSpotId, String encodedImage, String extension,
                                                 String address, int batteryLevel, boolean isAdHocFacePrint, boolean isBiometric, String deviceId) {
        Object response;
        // recordDate is passed through ToolUtil.stripTimePortion before it is added to the body.
        recordDate = ToolUtil.stripTimePortion(recordDate);
        JsonObject requestData = new JsonObject();
        try {
            requestData.addProperty("employmentId", employeeId);
            requestData.addProperty("gpsLat", lat);
            requestData.addProperty("gpsLong", longitude);
            requestData.addProperty("recordTime", recordTime);
            requestData.addProperty("outfield", isOutfield);
            requestData.addProperty("workDetail", workDetail);
            requestData.addProperty("ipAddress", ipAddress);
            requestData.addProperty("ssid", wifiSsid);
            requestData.addProperty("companyId", companyId);
            requestData.addProperty("employeeId", companyEmployeeId);
            requestData.addProperty("cardType", recordType);
            requestData.addProperty("recordDate", recordDate);
            requestData.addProperty("frPhotoId", frPhotoId);
            requestData.addProperty("frIndex", frIndex);
            requestData.addProperty("workspotId", workSpotId);
            requestData.addProperty("encodedImage", encodedImage);
            requestData.addProperty("extension", extension);
            requestData.addProperty("address", address);
            requestData.addProperty("batteryLevel", batteryLevel);
            requestData.addProperty("isAdHocFacePrint", isAdHocFacePrint);
            // isBiometric and deviceId are added only when biometric is true; otherwise the body
            // contains neither key.
            if(isBiometric) {
                requestData.addProperty("isBiometric", isBiometric);
                requestData.addProperty("deviceId", deviceId);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        response = HttpNew.httpPost("employeePunchCard2", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                String status = jsonObject.getString("status");
                // "message" is put only on failure. A successful punch yields a map without it,
                // and a reply that is not a JSONObject has neither message nor a true isSuccess.
                if (status.equals("success")) {
                    isSuccess = true;
                } else {
                    result.put("message", jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        result.put("isSuccess", isSuccess);
        return result;
    }

    /**
     * Lists outdoor records for one company, passed in the query string instead of a body.
     * "outdoorHistoryInfos" is null when the reply is not a JSONArray.
     */
    public static Map<String, Object> myOutdoorHistory(long companyId) {
        List<OutdoorHistoryInfo> outdoorHistoryList = null;
        Object response = HttpNew.httpGet("employeeOutdoorHistory?companyId=" + companyId, null, new String[0]);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        if (response instanceof JSONArray) {
            outdoorHistoryList = new ArrayList<>();
            try {
                JSONArray jsonArray = (JSONArray) response;
                for (int i = 0; i < jsonArray.length(); i++) {
                    OutdoorHistoryInfo info = new OutdoorHistoryInfo();
                    JSONObject currentJson = (JSONObject) jsonArray.opt(i);
                    info.setId(currentJson.getLong("id"));
                    info.setGpsLat(currentJson.getDouble("gpsLat"));
                    info.setGpsLong(currentJson.getDouble("gpsLong"));
                    info.setRecordTime(currentJson.getString("recordTime"));
                    info.setRecordDate(currentJson.getString("recordDate"));
                    info.setWorkDetails(currentJson.getString("workDetail"));
                    info.setAddress(currentJson.getString("address"));
                    outdoorHistoryList.add(info);
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        // Sorting is skipped for a null list or one with a single entry, where ordering has no
        // effect.
        if (outdoorHistoryList != null && outdoorHistoryList.size() > 1) {
            Collections.sort(outdoorHistoryList, ComparatorUtil.OUTDOOR_HISTORY_COMPARATOR);
        }
        result.put("outdoorHistoryInfos", outdoorHistoryList);
        return result;
    }

    /**
     * Updates profile fields and, through oldPassword and password, the password. "message"
     * defaults to "" and "isSuccess" to false, and both keys are always present.
     */
    public static Map<String, Object> employeeUpdateProfile(long employeeId, String name, String mobileCountryNo,
                                                            String mobileNo, String oldPassword, String newPassword,
                                                            String encodedIcon, String imageExtension, String email) {
        Object response;
        JsonObject requestData = new JsonObject();
        requestData.addProperty("employeeId", employeeId);
        requestData.addProperty("name", name);
        requestData.addProperty("mobileCountryNo", mobileCountryNo);
        requestData.addProperty("mobileNo", mobileNo);
        requestData.addProperty("oldPassword", oldPassword);
        requestData.addProperty("password", newPassword);
        requestData.addProperty("encodedIcon", encodedIcon);
        requestData.addProperty("extension", imageExtension);
        requestData.addProperty("email", email);

        response = HttpNew.httpPost("employeeUpdateProfile", requestData.toString(), null);

        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        String message = "";
        if (response instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                String status = jsonObject.getString("status");
                message = jsonObject.getString("message");
                isSuccess = status.equals("success");
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        result.put("isSuccess", isSuccess);
        result.put("message", message);
        return result;
    }

    /**
     * Fetches per-day time records between two dates for one employment. "timeRecords" is null
     * when the reply is not a JSONArray, and otherwise a list sorted by TimeRecord's own ordering.
     */
    public static Map<String, Object> getEmployeeTimeRecords(long employeeId, String startDate, String endDate) {
        Object response;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("employmentId", employeeId);
            requestData.put("fromDate", startDate);
            requestData.put("toDate", endDate);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());

        }

        response = HttpNew.httpPost("employeeGetTimeRecords2", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        // The early return still carries the broadcast kind, so a caller can tell a 401 from an
        // empty range.
        if (!(response instanceof JSONArray)) {
            result.put("timeRecords", null);
            return result;
        }

        List<TimeRecord> timeRecordList = new ArrayList<>();
        JSONArray jsonArray = (JSONArray) response;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject currentJson = (JSONObject) jsonArray.opt(i);
            TimeRecord tr = new TimeRecord();
            // Each record has its own try block, so a record missing any one field is skipped and
            // the loop continues. This differs from getCompanys, where one bad element ends
            // parsing.
            try {
                // tsDate is read as a long, while timeSheetDate further down is kept as a string.
                tr.setDate(currentJson.getLong("tsDate"));
                tr.setWorkIn(currentJson.getString("oriWorkIn"));
                tr.setWorkOut(currentJson.getString("oriWorkOut"));
                tr.setLunchIn(currentJson.getString("oriLunchIn"));
                tr.setLunchOut(currentJson.getString("oriLunchOut"));
                tr.setOtIn(currentJson.getString("oriOtIn"));
                tr.setOtOut(currentJson.getString("oriOtOut"));
                tr.setAbnormalWorkIn(currentJson.getInt("abnormalWorkIn"));
                tr.setAbnormalWorkOut(currentJson.getInt("abnormalWorkOut"));
                tr.setAbnormalLunchIn(currentJson.getInt("abnormalLunchIn"));
                tr.setAbnormalLunchOut(currentJson.getInt("abnormalLunchOut"));
                tr.setAbnormalOtIn(currentJson.getInt("abnormalOtIn"));
                tr.setAbnormalOtOut(currentJson.getInt("abnormalOtOut"));
                tr.setWorkInRecord(currentJson.getString("oriWorkInRecord"));
                tr.setWorkOutRecord(currentJson.getString("oriWorkOutRecord"));
                tr.setLunchInRecord(currentJson.getString("oriLunchInRecord"));
                tr.setLunchOutRecord(currentJson.getString("oriLunchOutRecord"));
                tr.setOtInRecord(currentJson.getString("oriOtInRecord"));
                tr.setOtOutRecord(currentJson.getString("oriOtOutRecord"));
                tr.setShiftInstruction(currentJson.getString("shiftInstruction"));
                tr.setWorkInNeed(currentJson.getBoolean("workInNeed"));
                tr.setLunchOutNeed(currentJson.getBoolean("lunchOutNeed"));
                tr.setLunchInNeed(currentJson.getBoolean("lunchInNeed"));
                tr.setWorkOutNeed(currentJson.getBoolean("workOutNeed"));
                tr.setWorkOutNeed(currentJson.getBoolean("workOutNeed"));
                tr.setOtInNeed(currentJson.getBoolean("otInNeed"));
                tr.setOtOutNeed(currentJson.getBoolean("otOutNeed"));
                tr.setWorkInLabel(currentJson.getString("workInLabel"));
                tr.setWorkOutLabel(currentJson.getString("workOutLabel"));
                tr.setLunchInLabel(currentJson.getString("lunchInLabel"));
                tr.setLunchOutLabel(currentJson.getString("lunchOutLabel"));
                tr.setOtInLabel(currentJson.getString("otInLabel"));
                tr.setOtOutLabel(currentJson.getString("otOutLabel"));
                tr.setFrozen(currentJson.getBoolean("isFrozen"));
                tr.setTimeSheetDate(currentJson.getString("timeSheetDate"));
                tr.setOriWorkInRecordId(currentJson.getLong("oriWorkInRecordId"));
                tr.setOriWorkOutRecordId(currentJson.getLong("oriWorkOutRecordId"));
                tr.setOriLunchInRecordId(currentJson.getLong("oriLunchInRecordId"));
                tr.setOriLunchOutRecordId(currentJson.getLong("oriLunchOutRecordId"));
                tr.setOriOtInRecordId(currentJson.getLong("oriOtInRecordId"));
                tr.setOriOtOutRecordId(currentJson.getLong("oriOtOutRecordId"));
                tr.setAllowCrossDay(currentJson.getBoolean("isAllowCrossDay"));
                timeRecordList.add(tr);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        if (timeRecordList.size() > 1) {
            Collections.sort(timeRecordList);
        }
        result.put("timeRecords", timeRecordList);
        return result;
    }

    /**
     * Lists employees the server reports as in for a date and search text. It shares its shape
     * with the four methods below, which differ only in endpoint. "employeeInfos" is null when the
     * reply is not a JSONArray, and otherwise holds the entries that parsed, sorted with
     * EMPLOYEE_INFO_COMPARATOR.
     */
    public static Map<String, Object> getEmployeeWhosIn(long companyId, String date, String searchValue) {
        Object response;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("employmentId", companyId);
            requestData.put("date", date);
            requestData.put("searchText", searchValue);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        response = HttpNew.httpPost("employeeGetWhosIn", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        List<EmployeeInfo> employeeInfos = null;
        if (response instanceof JSONArray) {
            employeeInfos = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) response;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject currentJson = (JSONObject) jsonArray.opt(i);
                EmployeeInfo employeeInfo = new EmployeeInfo();

                try {
                    employeeInfo.setId(currentJson.getLong("id"));
                    // Name, department and position each pass through EmojiUtil.unicodeToUtf8
                    // before storage.
                    employeeInfo.setName(EmojiUtil.unicodeToUtf8(currentJson.getString("name")));
                    employeeInfo.setDepartment(EmojiUtil.unicodeToUtf8(currentJson.getString("department")));
                    employeeInfo.setPosition(EmojiUtil.unicodeToUtf8(currentJson.getString("position")));
                    employeeInfos.add(employeeInfo);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }

        // The null check covers the non-JSONArray case, where the list was never created.
        if (employeeInfos != null && !employeeInfos.isEmpty()) {
            Collections.sort(employeeInfos, ComparatorUtil.EMPLOYEE_INFO_COMPARATOR);
        }
        result.put("employeeInfos", employeeInfos);
        return result;
    }

    /**
     * Same request and parsing as getEmployeeWhosIn, sent to the rest endpoint.
     */
    public static Map<String, Object> getEmployeeWhosRest(long companyId, String date, String searchValue) {
        Object response;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("employmentId", companyId);
            requestData.put("date", date);
            requestData.put("searchText", searchValue);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        response = HttpNew.httpPost("employeeGetWhosRest", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);

        List<EmployeeInfo> employeeInfos = null;
        if (response instanceof JSONArray) {
            employeeInfos = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) response;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject currentJson = (JSONObject) jsonArray.opt(i);
                EmployeeInfo employeeInfo = new EmployeeInfo();

                try {
                    employeeInfo.setId(currentJson.getLong("id"));
                    employeeInfo.setName(EmojiUtil.unicodeToUtf8(currentJson.getString("name")));
                    employeeInfo.setDepartment(EmojiUtil.unicodeToUtf8(currentJson.getString("department")));
                    employeeInfo.setPosition(EmojiUtil.unicodeToUtf8(currentJson.getString("position")));
                    employeeInfos.add(employeeInfo);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }

        if (employeeInfos != null && !employeeInfos.isEmpty()) {
            Collections.sort(employeeInfos, ComparatorUtil.EMPLOYEE_INFO_COMPARATOR);
        }
        result.put("employeeInfos", employeeInfos);
        return result;
    }

    /**
     * Same request and parsing as getEmployeeWhosIn, sent to the late endpoint.
     */
    public static Map<String, Object> getEmployeeWhosLate(long companyId, String date, String searchValue) {
        Object response;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("employmentId", companyId);
            requestData.put("date", date);
            requestData.put("searchText", searchValue);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        response = HttpNew.httpPost("employeeGetWhosLate", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);

        List<EmployeeInfo> employeeInfos = null;
        if (response instanceof JSONArray) {
            employeeInfos = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) response;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject currentJson = (JSONObject) jsonArray.opt(i);
                EmployeeInfo employeeInfo = new EmployeeInfo();

                try {
                    employeeInfo.setId(currentJson.getLong("id"));
                    employeeInfo.setName(EmojiUtil.unicodeToUtf8(currentJson.getString("name")));
                    employeeInfo.setDepartment(EmojiUtil.unicodeToUtf8(currentJson.getString("department")));
                    employeeInfo.setPosition(EmojiUtil.unicodeToUtf8(currentJson.getString("position")));
                    employeeInfos.add(employeeInfo);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }

        if (employeeInfos != null && !employeeInfos.isEmpty()) {
            Collections.sort(employeeInfos, ComparatorUtil.EMPLOYEE_INFO_COMPARATOR);
        }
        result.put("employeeInfos", employeeInfos);
        return result;
    }

    /**
     * Same request and parsing as getEmployeeWhosIn; the endpoint it calls is employeeGetWhosOff.
     */
    public static Map<String, Object> getEmployeeWhosAbsent(long companyId, String date, String searchValue) {
        Object response;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("employmentId", companyId);
            requestData.put("date", date);
            requestData.put("searchText", searchValue);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        response = HttpNew.httpPost("employeeGetWhosOff", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        List<EmployeeInfo> employeeInfos = null;
        if (response instanceof JSONArray) {
            employeeInfos = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) response;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject currentJson = (JSONObject) jsonArray.opt(i);
                EmployeeInfo employeeInfo = new EmployeeInfo();

                try {
                    employeeInfo.setId(currentJson.getLong("id"));
                    employeeInfo.setName(EmojiUtil.unicodeToUtf8(currentJson.getString("name")));
                    employeeInfo.setDepartment(EmojiUtil.unicodeToUtf8(currentJson.getString("department")));
                    employeeInfo.setPosition(EmojiUtil.unicodeToUtf8(currentJson.getString("position")));
                    employeeInfos.add(employeeInfo);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }

        if (employeeInfos != null && !employeeInfos.isEmpty()) {
            Collections.sort(employeeInfos, ComparatorUtil.EMPLOYEE_INFO_COMPARATOR);
        }
        result.put("employeeInfos", employeeInfos);
        return result;
    }

    /**
     * Same request and parsing as getEmployeeWhosIn, sent to the early-leave endpoint.
     */
    public static Map<String, Object> getEmployeeWhosEarlyLeave(long companyId, String date, String searchValue) {
        Object response;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("employmentId", companyId);
            requestData.put("date", date);
            requestData.put("searchText", searchValue);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        response = HttpNew.httpPost("employeeGetWhosEarlyLeave", requestData.toString(), null);
        Map<String, Object> result = new HashMap<>();
        String sendBroadcast = hasSendBroadcast(response);
        result.put(BROADCAST_TYPE, sendBroadcast);
        List<EmployeeInfo> employeeInfos = null;
        if (response instanceof JSONArray) {
            employeeInfos = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) response;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject currentJson = (JSONObject) jsonArray.opt(i);
                EmployeeInfo employeeInfo = new EmployeeInfo();

                try {
                    employeeInfo.setId(currentJson.getLong("id"));
                    employeeInfo.setName(EmojiUtil.unicodeToUtf8(currentJson.getString("name")));
                    employeeInfo.setDepartment(EmojiUtil.unicodeToUtf8(currentJson.getString("department")));
                    employeeInfo.setPosition(EmojiUtil.unicodeToUtf8(currentJson.getString("position")));
                    employeeInfos.add(employeeInfo);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }

        if (employeeInfos != null && !employeeInfos.isEmpty()) {
            Collections.sort(employeeInfos, ComparatorUtil.EMPLOYEE_INFO_COMPARATOR);
        }
        result.put("employeeInfos", employeeInfos);
        return result;
    }

    /**
     * Sends registration details so the server can verify the mobile number before an account is
     * created. The map gets the server's status and message, or "" for both when the reply is not
     * a JSONObject.
     */
    public static Map<String, Object> verifyMobileNo(String email, String password, String name,
                                                     String mobileNo, String mobileCountryNo, String appId) {
        Map<String, Object> resultMap = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("email", email);
            jsonData.put("password", password);
            jsonData.put("name", name);
            jsonData.put("mobileNo", mobileNo);
            jsonData.put("mobileCountryNo", mobileCountryNo);
            jsonData.put("appId", appId);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("employeeVerifyMobileNo", jsonData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                // status is put before message is read, so a reply missing message still leaves
                // "status" in the map but no "message" key.
                resultMap.put("status", result.getString("status"));
                resultMap.put("message", result.getString("message"));
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        } else {
            resultMap.put("status", "");
            resultMap.put("message", "");
        }

        return resultMap;
    }

    /**
     * Checks a mobile number against an existing id and email, using the same status-and-message
     * result shape as verifyMobileNo.
     */
    public static Map<String, Object> checkMobileNo(String mobileCountryNo, String mobileNo, String appId, long id, String email) {
        Map<String, Object> resultMap = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("mobileCountryNo", mobileCountryNo);
            jsonData.put("mobileNo", mobileNo);
            jsonData.put("appId", appId);
            jsonData.put("id", id);
            jsonData.put("email", email);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("employeeCheckMobileNo", jsonData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                resultMap.put("status", result.getString("status"));
                resultMap.put("message", result.getString("message"));
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        } else {
            resultMap.put("status", "");
            resultMap.put("message", "");
        }

        return resultMap;
    }

    /**
     * Changes the employee's mobile number using a verification code, with the same
     * status-and-message result shape and "" fallbacks as verifyMobileNo.
     */
    public static Map<String, Object> changeMobileNo(long id, String mobileNo, String mobileCountryNo, String verificationCodes) {
        Map<String, Object> resultMap = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("employeeId", id);
            jsonData.put("mobileNo", mobileNo);
            jsonData.put("mobileCountryNo", mobileCountryNo);
            jsonData.put("verificationCode", verificationCodes);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("employeeChangeMobileNo", jsonData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                resultMap.put("status", result.getString("status"));
                resultMap.put("message", result.getString("message"));
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        } else {
            resultMap.put("status", "");
            resultMap.put("message", "");
        }

        return resultMap;
    }

    /**
     * Fetches the active face photo of the given type. The type is appended to the query string,
     * e.g. type 2 requests photoType=2.
     */
    public static Map<String, Object> getFacePhoto(int type) {
        Map<String, Object> resultMap = new HashMap<>();
        Object object = HttpNew.httpGet("employeeGetActiveFace?photoType=" + type, null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            // Without encodedPhoto in the reply, neither encodedPhoto nor faceId is added, so
            // callers see only the broadcast kind.
            if (jsonObject.has("encodedPhoto")) {
                try {
                    resultMap.put("encodedPhoto", jsonObject.getString("encodedPhoto"));
                    // faceId is stored as a String, not a number; for example, faceId 123 becomes
                    // "123".
                    resultMap.put("faceId", String.valueOf(jsonObject.getLong("faceId")));
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }
        return resultMap;
    }

    /**
     * Lists the employee's face prints for photoType 6 and returns an empty list rather than null
     * when the reply is not a JSONArray. No broadcast check runs here. Because getJSONObject
     * throws JSONException for a non-object element, one bad element ends parsing with the earlier
     * entries kept.
     */
    public static List<FacePrint> getFacePrintList() {
        Object object = HttpNew.httpGet("employeeGetActiveFace?photoType=6", null);
        List<FacePrint> facePrintList = new ArrayList<>();
        if (object instanceof JSONArray) {
            try {
                JSONArray jsonArray = (JSONArray) object;
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FacePrint facePrint = new FacePrint();
                    facePrint.setActive(jsonObject.getBoolean("active"));
                    facePrint.setEncodedPhoto(jsonObject.getString("encodedPhoto"));
                    facePrint.setFaceId(jsonObject.getLong("faceId"));
                    facePrint.setFhDate(jsonObject.getLong("fhDate"));
                    facePrintList.add(facePrint);
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return facePrintList;
    }

    /**
     * Uploads a face photo and returns the new faceId, which is -1 unless the reply has status
     * "success". storePhoto is passed through to the server as given.
     */
    public static Map<String, Object> uploadFace3(int photoType, String encodedPhoto, String extension, boolean storePhoto) {
        Map<String, Object> resultMap = new HashMap<>();
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("photoType", photoType);
        jsonData.addProperty("encodedPhoto", encodedPhoto);
        jsonData.addProperty("extension", extension);
        jsonData.addProperty("storePhoto", storePhoto);
        Object object = HttpNew.httpPost("employeeUploadFace3", jsonData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        long faceId = -1;
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            try {
                // Checking has("status") first keeps a reply without status from throwing; it then
                // counts as failure.
                if (jsonObject.has("status") && jsonObject.get("status").equals("success")) {
                    // Read with getInt and widened to long, so the map value is a boxed Long. The
                    // -1 sentinel is also a Long.
                    faceId = jsonObject.getInt("faceId");
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        resultMap.put("faceId", faceId);
        return resultMap;
    }

    /**
     * Classifies the caller's country as reported by the server into "type", which is always
     * present. Example values: country "CN" gives 1, "unknown" gives 0, any other value such as
     * "SG" gives 2, and a missing country or non-JSONObject reply gives 0.
     */
    public static Map<String, Object> getCountryFromIP() {
        int type = 0;
        Object object = HttpNew.httpGet("testGetCountryFromIP", null);
        Map<String, Object> resultMap = new HashMap<>();
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            Log.e("data:", jsonObject.toString());
            try {
                if (jsonObject.has("country")) {
                    if ("CN".equals(jsonObject.get("country"))) {
                        type = 1;
                    } else if (!"unknown".equals(jsonObject.get("country"))) {
                        type = 2;
                    }
                }
            } catch (JSONException e) {
                Log.e("data:", "null");
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        resultMap.put("type", type);
        return resultMap;
    }

    /**
     * Same pattern as getFRSetting: returns the raw outdoor-setting reply under "jsonObject",
     * absent when the reply is not a JSONObject.
     */
    public static Map<String, Object> getOutdoorSetting(long comId, long empId) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();
        try {
            requestData.put("companyId", comId);
            requestData.put("employmentId", empId);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        Object object = HttpNew.httpPost("employeeGetOutdoorSetting", requestData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);

        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                resultMap.put("jsonObject", result);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        return resultMap;
    }

    /**
     * Lists jobs for one employment and company. tab is sent as "range" and refresh as "first".
     * "jobs" starts as an empty list and is replaced by JsonUtil's parse only when the reply is a
     * JSONArray.
     */
    public static Map<String, Object> getJobList(long employmentId, long companyId, String tab,
                                                 String status, String searchText, boolean refresh) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();
        List<Job> jobs = new ArrayList<>();
        try {
            requestData.put("companyId", companyId);
            requestData.put("employmentId", employmentId);
            requestData.put("range", tab);
            requestData.put("status", status);
            requestData.put("searchText", searchText);
            requestData.put("first", refresh);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        Object object = HttpNew.httpPost("employeeGetJobList", requestData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            // The TypeToken subclass keeps the generic type ArrayList<Job> at runtime so JsonUtil
            // can build Job elements instead of untyped maps.
            Type jobListType = new TypeToken<ArrayList<Job>>() {
            }.getType();
            jobs = JsonUtil.string2ObjectList(jsonArray.toString(), jobListType);
        }
        // Guards against JsonUtil returning null, and skips sorting lists of zero or one job.
        if (jobs != null && jobs.size() > 1) {
            Collections.sort(jobs, ComparatorUtil.JOB_LIST_COMPARATOR);
        }
        resultMap.put("jobs", jobs);
        return resultMap;
    }

    /**
     * The company notices, newest first; null when the reply is not a JSONArray.
     */
    public static ArrayList<Announcement> getAnnouncements() {
        ArrayList<Announcement> announcements = null;
        Object object = HttpNew.httpGet("employeeGetNoticeList", null);
        // The returned kind is discarded, but a 401, 400 or no-such-employment reply still fires
        // its broadcast; callers only see a null list.
        hasSendBroadcast(object);
        if (object instanceof JSONArray) {
            Type announcementListType = new TypeToken<ArrayList<Announcement>>() {
            }.getType();
            // Parses the reply's text into a typed ArrayList via the TypeToken above.
            announcements = JsonUtil.string2Object(object.toString(), announcementListType);
        }
        if (announcements != null && announcements.size() > 1) {
            Collections.sort(announcements, new AnnouncementComparator());
        }
        return announcements;
    }

    /**
     * Fetches one job's detail and maps the reply onto JobDetail through JsonUtil. "jobDetail" is
     * null when the reply is not a JSONObject.
     */
    public static Map<String, Object> getJobDetail(long employmentId, long companyId, long jobOrderId) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();
        JobDetail detail = null;
        try {
            requestData.put("companyId", companyId);
            requestData.put("employmentId", employmentId);
            requestData.put("jobOrderId", jobOrderId);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        Object object = HttpNew.httpPost("employeeGetJobDetail", requestData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            Type jobDetailType = new TypeToken<JobDetail>() {
            }.getType();
            detail = JsonUtil.string2Object(jsonObject.toString(), jobDetailType);
        }

        resultMap.put("jobDetail", detail);
        return resultMap;
    }

    /**
     * Saves remarks on a job order. The map gets status, message and an "isSuccess" flag that is
     * true only for status "success"; "isSuccess" is always present.
     */
    public static Map<String, Object> saveJobRemarks(long employmentId, long companyId,
                                                     long jobOrderId, String remarks) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();
        try {
            requestData.put("companyId", companyId);
            requestData.put("employmentId", employmentId);
            requestData.put("jobOrderId", jobOrderId);
            requestData.put("remarks", remarks);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        Object object = HttpNew.httpPost("employeeSaveJobRemarks", requestData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                String status = result.getString("status");
                // status is put before message is read, so a reply without message still exposes
                // "status" but leaves isSuccess false.
                resultMap.put("status", result.getString("status"));
                resultMap.put("message", result.getString("message"));
                isSuccess = status.equals("success");
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        resultMap.put("isSuccess", isSuccess);
        return resultMap;
    }

    /**
     * Submits the client's sign-off for a job: rating, comment, encoded signature image and
     * optional email. The result shape is the same as saveJobRemarks.
     */
    public static Map<String, Object> clientSignsJob(long employmentId, long companyId, long jobOrderId,
                                                     float clientRating, String clientComment, String encodedImage,
                                                     String extension, boolean emailNeeded, String clientEmail) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();
        try {
            requestData.put("companyId", companyId);
            requestData.put("employmentId", employmentId);
            requestData.put("jobOrderId", jobOrderId);
            // clientRating is widened from float to double by JSONObject.put. A NaN or infinite
            // rating throws JSONException, which skips the remaining fields but still sends the
            // request.
            requestData.put("clientRating", clientRating);
            requestData.put("clientComment", clientComment);
            requestData.put("encodedImage", encodedImage);
            requestData.put("extension", extension);
            requestData.put("emailNeeded", emailNeeded);
            requestData.put("emailAddress", clientEmail);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        Object object = HttpNew.httpPost("employeeClientSignsJob", requestData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                String status = result.getString("status");
                resultMap.put("status", result.getString("status"));
                resultMap.put("message", result.getString("message"));
                isSuccess = status.equals("success");
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        resultMap.put("isSuccess", isSuccess);
        return resultMap;
    }

    /**
     * Marks a time point on a job with the same location, face and biometric fields as punchCard2.
     * userId is sent as employmentId and employeeId as employeeId. The result is status, message
     * and isSuccess, as in saveJobRemarks.
     */
    public static Map<String, Object> markJobTime(long jobOrderId, long userId, long employeeId,
                                                  double lat, double longitude, String ipAddress, String wifiSsid, long companyId,
                                                  long workSpotId, String recordType, long frPhotoId, long frIndex,
                                                  String recordTime, String address, String encodedImage, String extension,
                                                  int battery, boolean isAdHocFacePrint, boolean isBiometric, String deviceId) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();

        try {
            requestData.put("jobOrderId", jobOrderId);
            requestData.put("employmentId", userId);
            requestData.put("employeeId", employeeId);
            // JSONObject.put rejects NaN or infinite doubles with JSONException. A NaN latitude
            // therefore stops the body after the first three fields, and the shorter body is still
            // posted.
            requestData.put("gpsLat", lat);
            requestData.put("gpsLong", longitude);
            requestData.put("ipAddress", ipAddress);
            requestData.put("ssid", wifiSsid);
            requestData.put("companyId", companyId);
            requestData.put("workspotId", workSpotId);
            requestData.put("cardType", recordType);
            requestData.put("frPhotoId", frPhotoId);
            requestData.put("frIndex", frIndex);
            requestData.put("recordTime", recordTime);
            requestData.put("address", address);
            requestData.put("encodedImage", encodedImage);
            requestData.put("extension", extension);
            requestData.put("batteryLevel", battery);
            requestData.put("isAdHocFacePrint", isAdHocFacePrint);
            // As in punchCard2, isBiometric and deviceId appear in the body only when isBiometric
            // is true.
            if(isBiometric){
                requestData.put("isBiometric", isBiometric);
                requestData.put("deviceId", deviceId);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        Object object = HttpNew.httpPost("employeeMarkJobTime", requestData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                String status = result.getString("status");
                resultMap.put("status", result.getString("status"));
                resultMap.put("message", result.getString("message"));
                isSuccess = status.equals("success");
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        resultMap.put("isSuccess", isSuccess);
        return resultMap;
    }

    /**
     * Asks the server for the latest version of an app and OS in a language. No broadcast check
     * runs, and the map is empty for a non-JSONObject reply.
     */
    public static Map<String, Object> checkAppVersion(String app,String appOS,String language) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();
        try {
              requestData.put("app",app);
              requestData.put("appOS",appOS);
              requestData.put("langCode", language);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("checkAppVersion", requestData.toString(), null);
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                String version = result.getString("version");
                // The whole reply is returned as "jsonString" only when it carries a non-empty
                // version; an empty version leaves the map empty.
                if (version != null && !version.isEmpty()) {
                    resultMap.put("jsonString", result.toString());
                }
            } catch (Exception e) {
                // When version cannot be read, "jsonString" is put with a null value. containsKey
                // then returns true, unlike the empty-version case.
                resultMap.put("jsonString", null);
            }
        }
        return resultMap;
    }

    /**
     * Registers notification details, a type and a code, for the employee. The result is status,
     * message and isSuccess, as in saveJobRemarks, and the map is also written to the error log.
     */
    public static Map<String, Object> setNotificationInfo(String notificationType, String notificationCode) {
        JSONObject requestData = new JSONObject();
        Map<String, Object> resultMap = new HashMap<>();
        try {
            requestData.put("notificationType", notificationType);
            requestData.put("notificationCode", notificationCode);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }

        Object object = HttpNew.httpPost("employeeSetNotificationInfo", requestData.toString(), null);
        String sendBroadcast = hasSendBroadcast(object);
        resultMap.put(BROADCAST_TYPE, sendBroadcast);
        boolean isSuccess = false;
        if (object instanceof JSONObject) {
            JSONObject result = (JSONObject) object;
            try {
                String status = result.getString("status");
                resultMap.put("status", result.getString("status"));
                resultMap.put("message", result.getString("message"));
                isSuccess = status.equals("success");
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }

        resultMap.put("isSuccess", isSuccess);
        Log.e("uploadResult", String.valueOf(resultMap));
        return resultMap;
    }

    /**
     * Builds a fresh Gson per call that writes nulls and reads dates in the pattern yyyy-MM-dd
     * HH:mm:ss. getUserInfos uses it only for reading, so the date pattern is what matters for
     * UserInfo's Date fields.
     */
    private static Gson createGson() {
        return new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
    }

    /**
     * Inspects a raw reply for conditions the whole app must react to, broadcasts the matching
     * kind and returns it, or returns "" when nothing matched. The caller's parsing runs after any
     * receiver has already handled the broadcast, since sendBroadcast delivers synchronously.
     */
    private static String hasSendBroadcast(Object response) {
        String broadcastType = "";
        Bundle bundle = new Bundle();
        // An OkHttp Response stands for a reply that was not JSON. Only codes 401 and 400 are
        // acted on; for example, a 500 returns "" and sends nothing.
        if (response instanceof com.squareup.okhttp.Response) {
            com.squareup.okhttp.Response okHttpResponse = (com.squareup.okhttp.Response) response;
            int code = okHttpResponse.code();
            if (code == 401) {
                broadcastType = TOKEN_TIME_OUT;
                bundle.putString(BROADCAST_TYPE, TOKEN_TIME_OUT);
                sendBroadcast(bundle);
            } else if (code == 400) {
                broadcastType = FAIL_GOOGLE_SERVICE;
                bundle.putString(BROADCAST_TYPE, FAIL_GOOGLE_SERVICE);
                sendBroadcast(bundle);
            }
        }

        // Applies only to JSONObject replies, so it cannot overlap with the status-code branch
        // above, and at most one broadcast is sent per call.
        if (isNoSuchEmployment(response)) {
            broadcastType = NO_SUCH_EMPLOYMENT;
            bundle.putString(BROADCAST_TYPE, NO_SUCH_EMPLOYMENT);
            sendBroadcast(bundle);
        }
        return broadcastType;
    }

    /**
     * Delivers the bundle to a RequestReceiver through LocalBroadcastManager, then hides the
     * custom progress dialog. The receiver is created, registered, used and unregistered within
     * this call, so no receiver stays registered between broadcasts.
     */
    public static void sendBroadcast(Bundle bundle) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(EmployeeApplication.getInstance().getApplicationContext());
        // The action is the package name with "RequestReceiver" appended, so the IntentFilter and
        // the Intent must both use this exact string.
        final String intentAction = EmployeeApplication.getInstance().getPackageName() + "RequestReceiver";
        IntentFilter intentFilter = new IntentFilter();
        RequestReceiver receiver = new RequestReceiver();
        intentFilter.addAction(intentAction);

        // Registration must come before sendBroadcastSync; otherwise the fresh receiver would not
        // match the Intent and the bundle would be dropped.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(intentAction);

        // sendBroadcastSync runs matching receivers on the calling thread before returning, so
        // unregistering on the next line cannot cut delivery short.
        localBroadcastManager.sendBroadcastSync(intent);
        localBroadcastManager.unregisterReceiver(receiver);
        DialogUtil.hideCustomProgressDialog();
    }

    /**
     * Returns true only for a JSONObject whose status is "fail" and whose message is
     * "noSuchEmployment". For example, {"status":"fail","message":"other"} gives false.
     */
    private static boolean isNoSuchEmployment(Object object) {
        if (!(object instanceof JSONObject)) {
            return false;
        }
        JSONObject jsonObject = (JSONObject) object;
        boolean isNoSuchEmployment = false;
        try {
            // Missing status or message fields become "" instead of throwing, so a reply lacking
            // them simply does not match.
            String status = jsonObject.has("status") ? jsonObject.getString("status") : "";
            String message = jsonObject.has("message") ? jsonObject.getString("message") : "";
            if ("fail".equals(status) && "noSuchEmployment".equals(message)) {
                isNoSuchEmployment = true;
            }
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return isNoSuchEmployment;
    }
}
