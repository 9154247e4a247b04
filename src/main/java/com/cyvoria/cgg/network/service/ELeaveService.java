/*
 * Declares the Retrofit calls for the server time, a time record detail, leave types, applying,
 * listing, reading, cancelling and approving leave, and the whos-leave list. Each returns an
 * Observable of the whole Response. Most leave the body as a raw ResponseBody; cancelLeave has it
 * read into HttpResult instead.
 */
package com.cyvoria.cgg.network.service;

import com.cyvoria.cgg.network.HttpResult;
import com.cyvoria.cgg.network.UrlConfig;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Server time, time record detail and the e-leave calls. Parameters go out as a JSON body.
 */
public interface ELeaveService {

    /**
     * The only GET here, and it sends no body.
     */
    @GET(UrlConfig.SERVICE_TIME)
    Observable<Response<ResponseBody>> getServiceTime();

    @POST(UrlConfig.EMPLOYEE_GET_TIME_RECORDS_DETAIL)
    Observable<Response<ResponseBody>> getEmployeeTimeRecordsDetail(@Body Map<String, String> map);

    @POST(UrlConfig.LEAVE_TYPE)
    Observable<Response<ResponseBody>> leaveType(@Body Map<String, String> map);

    /**
     * Takes Object values, so this map can carry non-string values into the JSON body.
     */
    @POST(UrlConfig.APPLY_LEAVE)
    Observable<Response<ResponseBody>> applyLeave(@Body Map<String, Object> map);

    @POST(UrlConfig.GET_LEAVES)
    Observable<Response<ResponseBody>> getLeaves(@Body Map<String, String> map);

    @POST(UrlConfig.LEAVE_DETAIL)
    Observable<Response<ResponseBody>> getLeaveDetail(@Body Map<String, String> map);

    /**
     * Its body is read into a raw HttpResult, so a 2xx reply can still be checked with
     * isSuccessful.
     */
    @POST(UrlConfig.CANCEL_LEAVE)
    Observable<Response<HttpResult>> cancelLeave(@Body Map<String, String> map);

    @POST(UrlConfig.WHOS_LEAVE)
    Observable<Response<ResponseBody>> whosLeave(@Body Map<String, String> map);

    @POST(UrlConfig.APPROVE_LEAVE)
    Observable<Response<ResponseBody>> approveLeave(@Body Map<String, String> map);
}
