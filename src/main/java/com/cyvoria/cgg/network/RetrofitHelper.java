/*
 * Wraps the app's HTTP calls behind static methods that each build a parameter map, call a lazily
 * created Retrofit service and map the raw response into an org.json object, a fastjson object or
 * an HttpResult wrapper. Every service instance comes from createRetrofitService, which reads the
 * base URL and attaches an OkHttp client whose network interceptor adds the shared static token as
 * the Authorization header. The leave, time, location and account calls pass through
 * RxCodeProcessor.processCode and the new-thread-to-main scheduler transformer before their map.
 * The biometric, troubleshooting and company-status calls skip both and copy the HTTP status code
 * into HttpResult's code. Many builders read the current Company and UserInfo from
 * EmployeeApplication, so those must be set before such calls are made.
 */
package com.cyvoria.cgg.network;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.custom.util.JSONUtil;
import com.cyvoria.cgg.data.Challenge;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.Key;
import com.cyvoria.cgg.data.TimeRecordDetail;
import com.cyvoria.cgg.data.Token;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.module.myleave.model.DateDetail;
import com.cyvoria.cgg.module.myleave.model.DateNotAllowed;
import com.cyvoria.cgg.module.myleave.model.InvalidDate;
import com.cyvoria.cgg.module.myleave.model.Leave;
import com.cyvoria.cgg.module.myleave.model.LeaveDetail;
import com.cyvoria.cgg.module.myleave.model.LeaveType;
import com.cyvoria.cgg.module.myleave.model.ManagerLeave;
import com.cyvoria.cgg.network.custom.ResponseConverterFactory;
import com.cyvoria.cgg.network.customrx.RxApiException;
import com.cyvoria.cgg.network.customrx.RxCodeProcessor;
import com.cyvoria.cgg.network.customrx.RxSchedulersHelper;
import com.cyvoria.cgg.network.service.BiometricService;
import com.cyvoria.cgg.network.service.ELeaveService;
import com.cyvoria.cgg.network.service.EmployeeService;
import com.cyvoria.cgg.network.service.TroubleshotService;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ComparatorUtil;
import com.cyvoria.cgg.util.EmojiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * Static-only holder: the private constructor blocks instances, and all state (the token and the
 * four cached services) is shared across the process.
 */
public class RetrofitHelper {

    /**
     * While non-null, sent verbatim as the Authorization header on each request. The interceptor
     * reads it at request time, so setToken takes effect on the next call without rebuilding any
     * service.
     */
    private static String token;

    private RetrofitHelper() { }

    /**
     * Builds a separate Retrofit and OkHttpClient for the given interface. The base URL is
     * captured now, so a later UrlConfig.setBaseUrl does not reach a service its getter has
     * already cached.
     */
    private static <T> T createRetrofitService(final Class<T> clazz) {
        // Retrofit throws if the base URL is null or its path does not end in a slash, so
        // UrlConfig must be configured before the first service getter runs.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(UrlConfig.getBaseUrl()).client(getOkHttpClient())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(ResponseConverterFactory.create()).build();
        // Retrofit returns a dynamic proxy that implements the interface's annotated methods.
        return retrofit.create(clazz);
    }

    /**
     * Creates a new client on each call, so each service gets its own, with 15-second connect and
     * read timeouts and retry on connection failure.
     */
    private static OkHttpClient getOkHttpClient() {
        // Registered as a network interceptor, so it runs after the application-level logging
        // interceptor and once per network attempt, including retries and redirects.
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            Request.Builder builder1 = request.newBuilder();
            if (token != null) {
                builder1.header("Authorization", token);
            }
            // header() replaces any User-Agent the request already carried, so requests go out
            // with this fixed value.
            return chain.proceed(builder1.header("user-agent", "okHttp/3.5.0(java8)").build());
        };
        HttpLoggingInterceptor interceptor2 = new HttpLoggingInterceptor();
        // only request/response lines, so tokens and passwords stay out of the log
        interceptor2.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(interceptor).addInterceptor(interceptor2).build();
    }


    /**
     * Reverse-geocodes a coordinate with the external geocoder at UrlConfig.LOCATION and emits
     * only the result.addressComponent object.
     */
    public static Observable<JSONObject> getLocation(double lat, double lon) {
        // Plain concatenation: lat 31.2 and lon 121.5 give
        // postStr={'lon':121.5,'lat':31.2,'ver':1}&type=geocode&tk= followed by the configured
        // key. Longitude comes first.
        String url = UrlConfig.LOCATION + "?postStr={'lon':" + lon + ",'lat':" + lat + ",'ver':1}&type=geocode&tk="
                + Config.TIANDITUKEY;
        return getEmployeeService().getLocation(url).compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(response -> {
                    JSONObject addObj;
                    JSONObject object;
                    try {
                        object = new JSONObject(response.body().string());
                        // getJSONObject throws JSONException when result or addressComponent is
                        // missing, and the rethrow turns that into onError for the subscriber.
                        addObj = object.getJSONObject("result").getJSONObject("addressComponent");
                    } catch (Exception e) {
                        throw e;
                    }
                    return addObj;
                });
    }

    /**
     * Sends the phone number and password to the unregister endpoint and emits the whole response
     * body parsed by fastjson.
     */
    public static Observable<com.alibaba.fastjson.JSONObject> unregister(String countrycode, String phone,
            String password) {
        Map<String, String> map = new HashMap<>();
        map.put("mobileCountryNo", countrycode);
        map.put("mobileNo", phone);
        // The password goes out only as MD5Util's digest, lowercased.
        map.put("password", MD5Util.md5(password).toLowerCase());
        return getEmployeeService().unregister(map).compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(response -> {
                    String body = response.body().string();
                    return com.alibaba.fastjson.JSONObject.parseObject(body);
                });
    }

    /**
     * Fetches one time record and decodes it in two passes, because the envelope's data field
     * holds JSON text rather than an object.
     */
    public static Observable<HttpResult<TimeRecordDetail>> getEmployeeTimeRecordsDetail(String employmentId, String recordId) {
        final Map<String, String> map = new HashMap<>();
        map.put("employmentId", employmentId);
        map.put("recordId", recordId);
        return getELeaveService().getEmployeeTimeRecordsDetail(map)
                .compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain())
                .map( res ->{
                    HttpResult<TimeRecordDetail> result = new HttpResult<>();
                    String body = res.body().string();//获取body
                    // For an unsuccessful response the result stays empty, with null data, message
                    // and status.
                    if (res.isSuccessful()){
                        HttpResult<String> data = new Gson().fromJson(body, new TypeToken<HttpResult<String>>() {
                        }.getType());
                        //data 字段本身是 JSON 字符串, 再转对象
                        Gson webHours = new Gson();
                        // Example: a body like {"status":"success","data":"{...}"} first yields
                        // the string {...}, and this second parse turns it into a
                        // TimeRecordDetail.
                        TimeRecordDetail objs = webHours.fromJson(data.getData(),new TypeToken<TimeRecordDetail>() {
                        }.getType());
                        result.setData(objs);
                        result.setMessage(data.getMessage());
                        result.setStatus(data.getStatus());
                    }
                    return result;
                });

    }


    /**
     * 服务器时间
     */
    public static Observable<JSONObject> getServiceTime() {
        // A body that is not a JSON object fails the stream with JSONException.
        return getELeaveService().getServiceTime().compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(response -> {
                    String body = response.body().string();
                    return new JSONObject(body);
                });
    }

    /**
     * Cached ELeaveService. Like the other three service fields, it is created on first use and
     * reused for the life of the process.
     */
    private static ELeaveService eLeaveService;

    /**
     * synchronized on the class, so two threads calling at once cannot build two services. The
     * biometric, troubleshooting and employee getters below repeat this pattern.
     */
    private synchronized static ELeaveService getELeaveService() {
        if (eLeaveService == null) {
            eLeaveService = createRetrofitService(ELeaveService.class);
        }
        return eLeaveService;
    }
    /**
     * Used here by the biometric enrol, verify, unenrol, challenge and login calls.
     */
    private static BiometricService biometricService;

    private synchronized static BiometricService getBiometricService() {
        if (biometricService == null) {
            biometricService = createRetrofitService(BiometricService.class);
        }
        return biometricService;
    }

    /**
     * Used here by uploadTroubleshotInfo.
     */
    private static TroubleshotService troubleshotService;

    private synchronized static TroubleshotService getTroubleshotService() {
        if (troubleshotService == null) {
            troubleshotService = createRetrofitService(TroubleshotService.class);
        }
        return troubleshotService;
    }

    /**
     * Used here by getLocation, unregister and getCompanyStatus.
     */
    private static EmployeeService employeeService;

    private synchronized static EmployeeService getEmployeeService() {
        if (employeeService == null) {
            employeeService = createRetrofitService(EmployeeService.class);
        }
        return employeeService;
    }

    /**
     * Loads the leave types for the current employment. The body may be either a bare JSON array
     * or an HttpResult envelope.
     */
    public static Observable<HttpResult<List<LeaveType>>> getLeaveType() {
        final Map<String, String> map = new HashMap<>();
        // Company must already be set on the application, because getCompanyId is called on it
        // without a null check.
        Company company = EmployeeApplication.getInstance().getCompany();
        map.put("companyId", String.valueOf(company.getCompanyId()));
        map.put("employmentId", String.valueOf(company.getId()));
        return getELeaveService().leaveType(map)
                .compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain())
                .map(response -> {
                    HttpResult<List<LeaveType>> result = new HttpResult<>();
                    String body = response.body().string();
                    // JSONUtil classifies the body text so the branches below can pick the parse
                    // shape.
                    JSONUtil.JSON_TYPE json_type = JSONUtil.getJSONType(body);
                    if (response.isSuccessful()) {
                        if (json_type == JSONUtil.JSON_TYPE.JSON_TYPE_ARRAY) {
                            List<LeaveType> list = new Gson().fromJson(body, new TypeToken<List<LeaveType>>() {
                            }.getType());
                            // A bare array gets a synthetic first entry with id 0 and the
                            // localized "all" label, so index 0 stands for all types.
                            list.add(0, new LeaveType(0L, null, EmployeeApplication.getInstance().getString(R.string.all)));
                            result.setData(list);
                        } else if (json_type == JSONUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                            // An object body is taken as a full envelope that replaces the empty
                            // result, and it gets no "all" entry. Other body types, or a failed
                            // response, return the empty result.
                            result = new Gson().fromJson(body, new TypeToken<HttpResult<List<LeaveType>>>() {
                            }.getType());
                        }
                    }
                    return result;
                });
    }

    /**
     * Submits a leave application and returns the dates the server refused, sorted.
     */
    public static Observable<HttpResult<List<DateNotAllowed>>> applyLeave(long leaveTypeId, String fromDate,
            String toDate, String remark, List<DateDetail> dateDetailList) {
        // Object values keep the ids numeric and pass dateDetailList as a list rather than as
        // text.
        final Map<String, Object> map = new HashMap<>();

            Company company = EmployeeApplication.getInstance().getCompany();
            UserInfo user = EmployeeApplication.getInstance().getUserInfo();
            map.put("companyId", company.getCompanyId());
            map.put("employmentId", company.getId());
            map.put("employeeId", user.getId());
            map.put("leaveId", leaveTypeId);
            map.put("startDate", fromDate);
            map.put("endDate", toDate);
            // EmojiUtil rewrites emoji in the free-text reason before sending. The cancel, approve
            // and who's-leave text fields get the same treatment.
            map.put("reason", EmojiUtil.tranEmojiToUnicode(remark));
            map.put("dateDetail", dateDetailList);

        return getELeaveService().applyLeave(map).compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(reponse -> {
                    HttpResult<List<DateNotAllowed>> result = new HttpResult<>();
                    String body = reponse.body().string();
                    JSONUtil.JSON_TYPE json_type = JSONUtil.getJSONType(body);
                    // Only a successful response with an object body is parsed. Anything else
                    // yields an empty HttpResult.
                    if (reponse.isSuccessful() && json_type == JSONUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                        result = new Gson().fromJson(body, new TypeToken<HttpResult<List<DateNotAllowed>>>() {
                        }.getType());

                        // Sorts the parsed list in place with
                        // ComparatorUtil.DATE_NOT_ALLOWED_COMPARATOR. A null or empty list is left
                        // as it is.
                        if ((result.getData() != null) && !result.getData().isEmpty()) {
                            Collections.sort(result.getData(), ComparatorUtil.DATE_NOT_ALLOWED_COMPARATOR);
                        }
                    }
                    return result;
                });
    }


    /**
     * 员工对应所有休假
     */
    public static Observable<HttpResult> getLeaves(String leaveTypeId, String fromDate, String toDate,
            String status) {
        // The raw HttpResult return type lets data be either a List of Leave or an InvalidDate, so
        // callers must check before casting.
        final Map<String, String> map = new HashMap<>();
        Company company = EmployeeApplication.getInstance().getCompany();
        map.put("companyId", String.valueOf(company.getCompanyId()));
        map.put("employmentId", String.valueOf(company.getId()));
        map.put("startDate", fromDate);
        map.put("endDate", toDate);
        map.put("status", status);
        map.put("leaveId", leaveTypeId);
        return getELeaveService().getLeaves(map).compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(reponse -> {
                    HttpResult result = new HttpResult<>();
                    String body = reponse.body().string();
                    JSONUtil.JSON_TYPE json_type = JSONUtil.getJSONType(body);
                    if (reponse.isSuccessful()) {
                        // A bare array becomes the data of an otherwise empty result, with null
                        // status and message.
                        if (json_type == JSONUtil.JSON_TYPE.JSON_TYPE_ARRAY) {
                            result.setData(new Gson().fromJson(body, new TypeToken<List<Leave>>() {
                            }.getType()));
                        } else if (json_type == JSONUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                            JSONObject obj = new JSONObject(body);
                            // The message decides the data type.
                            // {"message":"invalidDateRange",...} parses data as InvalidDate, and
                            // any other object parses it as List<Leave>. The has() check comes
                            // first because getString throws when the key is absent.
                            if (obj.has("message") && ("invalidDateRange".equals(obj.getString("message")))) {
                                result = new Gson().fromJson(body, new TypeToken<HttpResult<InvalidDate>>() {
                                }.getType());
                            } else {
                                result = new Gson().fromJson(body, new TypeToken<HttpResult<List<Leave>>>() {
                                }.getType());

                            }
                        }
                    }
                    return result;
                });
    }

    /**
     * Fetches one leave application. The body may be a bare LeaveDetail object or an envelope.
     */
    public static Observable<HttpResult<LeaveDetail>> getLeaveDetail(long applicationId) {
        final Map<String, String> map = new HashMap<>();
        Company company = EmployeeApplication.getInstance().getCompany();
        map.put("companyId", String.valueOf(company.getCompanyId()));
        map.put("employmentId", String.valueOf(company.getId()));
        map.put("leaveAppId", String.valueOf(applicationId));
        return getELeaveService().getLeaveDetail(map).compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(reponse -> {
                    HttpResult<LeaveDetail> result = new HttpResult<>();
                    String body = reponse.body().string();
                    if (reponse.isSuccessful()) {
                        // The shape is chosen by text search. A body containing leaveCode or
                        // leaveName is parsed directly as LeaveDetail; otherwise it is read as an
                        // HttpResult envelope.
                        if (body.contains("leaveCode") || body.contains("leaveName")) {
                            result.setData(new Gson().fromJson(body, LeaveDetail.class));
                        } else {
                            result = new Gson().fromJson(body, new TypeToken<HttpResult<LeaveDetail>>() {
                            }.getType());
                        }
                    }
                    return result;
                });
    }

    public static Observable<HttpResult> cancelLeave(long applicationId, String comment) {
        final Map<String, String> map = new HashMap<>();
        Company company = EmployeeApplication.getInstance().getCompany();
        map.put("companyId", String.valueOf(company.getCompanyId()));
        map.put("employmentId", String.valueOf(company.getId()));
        map.put("leaveAppId", String.valueOf(applicationId));
        map.put("comment", EmojiUtil.tranEmojiToUnicode(comment));
        return getELeaveService().cancelLeave(map).compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(reponse -> {
                    HttpResult result = new HttpResult<>();
                    if (reponse.isSuccessful()) {
                        // The body is used as ResponseConverterFactory already produced it,
                        // without a second parse. An unsuccessful response leaves the empty
                        // result.
                        result = reponse.body();
                    }
                    return result;
                });
    }

    /**
     * Get Who's leave records
     */
    public static Observable<HttpResult<List<ManagerLeave>>> getWhosLeaveList(String fromDate, String toDate, String appStatus,
            String employeeName, String department, String leaveId, String leaveAppId) {
        // Lists leave applications for the current employment, filtered by dates, status, name,
        // department and type.
        final Map<String, String> map = new HashMap<>();
        Company company = EmployeeApplication.getInstance().getCompany();
        map.put("companyId", String.valueOf(company.getCompanyId()));
        map.put("employmentId", String.valueOf(company.getId()));
        map.put("startDate", fromDate);
        map.put("endDate", toDate);
        map.put("status", appStatus);
        map.put("name", EmojiUtil.tranEmojiToUnicode(employeeName));
        map.put("department", EmojiUtil.tranEmojiToUnicode(department));
        map.put("leaveId", leaveId);
        // A leaveAppId of "0" is kept out of the map, so no application id is sent.
        if (!"0".equals(leaveAppId)) {
            map.put("leaveAppId", leaveAppId);
        }
        return getELeaveService().whosLeave(map).compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(reponse -> {
                    HttpResult result = new HttpResult<>();
                    String body = reponse.body().string();
                    JSONUtil.JSON_TYPE json_type = JSONUtil.getJSONType(body);
                    // A bare array is the list itself and carries no envelope fields.
                    if (json_type == JSONUtil.JSON_TYPE.JSON_TYPE_ARRAY) {
                        result.setData(new Gson().fromJson(body, new TypeToken<List<ManagerLeave>>() {
                        }.getType()));
                        result.setStatus("success");// 手动设置状态
                    } else if (json_type == JSONUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                        JSONObject obj = new JSONObject(body);
                        String status = obj.has("status") ? obj.getString("status") : null;
                        String message = obj.has("message") ? obj.getString("message") : null;
                        // getString returns the data value as JSON text even when it is an array
                        // or object, which lets Gson parse it in the next step.
                        String data = obj.has("data") ? obj.getString("data") : null;
                        // An object without status leaves the result empty. With status, data is a
                        // ManagerLeave list on "success", an InvalidDate when the message equals
                        // invalidDateRange in any letter case, and null otherwise. In each of
                        // these cases message and status are copied.
                        if (status != null) {
                            if ("success".equals(status)) {
                                result.setData(new Gson().fromJson(data, new TypeToken<List<ManagerLeave>>() {
                                }.getType()));
                            } else if ("invalidDateRange".equalsIgnoreCase(message)) {
                                result.setData(new Gson().fromJson(data, InvalidDate.class));
                            }
                            result.setMessage(message);
                            result.setStatus(status);
                        }
                    }
                    return result;
                });
    }

    //Approve leave
    public static Observable<HttpResult> approveLeave(String applicationId, String status, String comment) {
        // Sends the caller's decision value for one application as status, together with an
        // optional comment.
        final Map<String, String> map = new HashMap<>();
        Company company = EmployeeApplication.getInstance().getCompany();
        map.put("companyId", String.valueOf(company.getCompanyId()));
        map.put("employmentId", String.valueOf(company.getId()));
        map.put("status", status);
        map.put("leaveAppId", applicationId);
        map.put("comment", EmojiUtil.tranEmojiToUnicode(comment));
        // The body is parsed as a raw HttpResult, so any data field comes back as Gson's generic
        // maps, lists and numbers.
        return getELeaveService().approveLeave(map).compose(RxCodeProcessor.processCode())
                .compose(RxSchedulersHelper.schedulerNewThreadToMain()).map(reponse -> new Gson()
                        .fromJson(reponse.body().string(), HttpResult.class));
    }

    /**
     * @param publicKey Public Key
     * @param deviceId  device unique Id, sent as appId
     * @param image     encoded photo
     */
    public static Observable<com.cyvoria.cgg.network.HttpResult<Key>> enrollBiometric(String publicKey,
            String deviceId, String image) {
        // Registers this device's public key and photo for biometric login. The result carries the
        // HTTP code, plus the parsed Key only when the code is 200.
        Map<String, String> map = new HashMap<>();
        map.put("appId", deviceId);
        map.put("publicKey", publicKey);
        // Brand and device come from android.os.Build; method and extension are fixed values.
        map.put("brand", Build.BRAND);
        map.put("device", Build.DEVICE);
        map.put("method", "fingerprint");
        map.put("encodedPhoto", image);
        map.put("extension", "JPG");
        // No code-processing or scheduler transformer is applied, so the request runs on whichever
        // thread subscribes, and the map reads the status code itself.
        return getBiometricService().enrollBiometric(map).map(response -> {
            //code 200, body successful
            //code 4xx, body empty or error msg; we use code not body
            HttpResult<Key> result = new HttpResult<>();
            result.setCode(response.code());
            if (response.code() == 200) {
                result.setData(JSON.parseObject(response.body().string(), Key.class));
            }
            return result;
        });
    }

    /**
     * 用于 应用 初次启用 生物识别 登录注册的验证
     */
    public static Observable<com.cyvoria.cgg.network.HttpResult<String>> verifyBiometricEnrollment(String publicKey,
            String deviceId, String image) {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", publicKey);
        map.put("token", deviceId);
        map.put("appId", image);
        // The outcome comes from the body's status field, not the HTTP code. "success" in any
        // letter case gives code 200, and any other value or a missing field gives 400. A body
        // that is not a JSON object ends the stream with JSONException.
        return getBiometricService().verifyBiometricEnrollment(map).map(response -> {
            com.cyvoria.cgg.network.HttpResult<String> result = new com.cyvoria.cgg.network.HttpResult<>();
            JSONObject obj = new JSONObject(response.body().string());
            String state = obj.has("status") ? obj.getString("status") : "";
            if ("success".equalsIgnoreCase(state)) {
                result.setCode(200);
            } else {
                result.setCode(400);
            }
            return result;
        });
    }

    /**
     * un enroll biometric
     */
    public static Observable<com.cyvoria.cgg.network.HttpResult<Boolean>> unEnrollBiometric(String deviceId, String message) {
        // Removes the biometric enrolment for the device.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("appId", message);
        return getBiometricService().unEnrollBiometric(map).map(response -> {
            //code 200 -> true, otherwise false
            com.cyvoria.cgg.network.HttpResult<Boolean> result = new com.cyvoria.cgg.network.HttpResult<>();
            result.setCode(response.code());
            // True only when the code is exactly 200, so 201 or 204 also report false.
            result.setData(response.code() == 200);
            return result;
        });
    }

    // request challenge API: 发起请求 请求随机数, 用于登录,  加签名
    public static Observable<com.cyvoria.cgg.network.HttpResult<Challenge>> requestChallenge(String deviceId, String message) {
        // Asks the server for a challenge to sign for biometric login. Challenge is parsed with
        // fastjson only on code 200.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("appId", message);
        return getBiometricService().requestChallenge(map).map(response -> {
            //code 200, body successful
            //code 4xx, body empty or error msg; we use code not body
            com.cyvoria.cgg.network.HttpResult<Challenge> result
                    = new com.cyvoria.cgg.network.HttpResult<>();
            result.setCode(response.code());
            if (response.code() == 200) {
                result.setData(JSON.parseObject(response.body().string(), Challenge.class));
            }
            return result;
        });
    }

    // Login biometric API: 携带 签名， 进行 登录
    public static Observable<com.cyvoria.cgg.network.HttpResult<Token>> loginBiometric(String token, int time, String map, String message) {
        // Sends the signed challenge. The Object map keeps nonce numeric, and on code 200 the body
        // is parsed into Token with fastjson.
        Map<String, Object> map1 = new HashMap<>();
        map1.put("deviceId", token);
        map1.put("appId", message);
        map1.put("signature", map);
        map1.put("nonce", time);
        return getBiometricService().loginBiometric(map1).map(response -> {
            //code 200, body successful
            //code 4xx, body empty or error msg; we use code not body
            HttpResult<Token> result = new HttpResult<>();
            result.setCode(response.code());

            if (response.code() == 200) {
                result.setData(JSON.parseObject(response.body().string(), Token.class));
            }
            return result;
        });
    }

    // trouble shot API
    public static Observable<com.cyvoria.cgg.network.HttpResult<Boolean>> uploadTroubleshotInfo(String recordDate, String brand,
            String model, String message) {
        // Reports device diagnostics for the current employee. Both Company and UserInfo must be
        // set on the application.
        Company company = EmployeeApplication.getInstance().getCompany();
        UserInfo user = EmployeeApplication.getInstance().getUserInfo();
        Map<String, String> map1 = new HashMap<>();
        map1.put("employeeId", String.valueOf(user.getId()));
        map1.put("companyId", String.valueOf(company.getCompanyId()));
        map1.put("employmentId", String.valueOf(company.getId()));
        map1.put("recordDate", recordDate);
        map1.put("timeZone", brand);
        map1.put("deviceTime", model);
        map1.put("deviceInfo", message);
        return getTroubleshotService().troubleshotInfo(map1).map(response -> {
            //code 200 -> true, otherwise false
            com.cyvoria.cgg.network.HttpResult<Boolean> result = new com.cyvoria.cgg.network.HttpResult<>();
            result.setCode(response.code());
            // True only for HTTP 200. The body is never read.
            result.setData(response.code() == 200);
            return result;
        });
    }


    //非成功响应时抛出 RxApiException
    public static Observable<com.cyvoria.cgg.network.HttpResult<Boolean>> getCompanyStatus() {

        // Reads the enterprise flag for the current employment.
        Company c = EmployeeApplication.getInstance().getCompany();
        Map<String, String> map = new HashMap<>();
        map.put("appId", "YOUR_APP_ID");
        map.put("companyId", String.valueOf(c.getCompanyId()));
        map.put("employmentId", String.valueOf(c.getId()));

        return getEmployeeService().companyStatus(map).map(response -> {
            //code 200, body successful
            //code 4xx, body empty or error msg; we use code not body
            com.cyvoria.cgg.network.HttpResult<Boolean> result = new com.cyvoria.cgg.network.HttpResult<>();
            result.setCode(response.code());
            // data starts as false, so a successful body without isEnterprise still reports false.
            result.setData(false);
            if(response.isSuccessful()){
                JSONObject object = new JSONObject(response.body().string());
                // The has() checks make a missing isEnterprise count as false and a missing
                // message count as an empty string.
                boolean isEnterprise = object.has("isEnterprise") && object.getBoolean("isEnterprise");
                result.setData(isEnterprise);

                String msg = object.has("message") ? object.getString("message") : "";

                result.setMessage(msg);
                return result;
            }
            // Any unsuccessful response fails the stream with RxApiException carrying the HTTP
            // code.
            throw new RxApiException(result.getCode(), result.getMessage());
        });
    }

    /**
     * Returns the value the interceptor currently attaches, or null when none is set.
     */
    public static String getToken() {
        return token;
    }

    /**
     * Pass null to stop sending Authorization. The change applies to each cached service on its
     * next request.
     */
    public static void setToken(String token) {
        RetrofitHelper.token = token;
    }

}
