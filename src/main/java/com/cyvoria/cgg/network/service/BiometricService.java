/*
 * Declares the Retrofit calls to enrol, verify and remove a fingerprint, request a challenge and
 * log in with it. Each method returns the whole Response with a raw ResponseBody, so the caller
 * parses the body itself.
 */
package com.cyvoria.cgg.network.service;

import com.cyvoria.cgg.network.UrlConfig;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Fingerprint enrolment and login. Parameters go out as a JSON body; callers read the HTTP code.
 */
public interface BiometricService {

    @POST(UrlConfig.B_ENROLL_BIOMETRIC)
    Observable<Response<ResponseBody>> enrollBiometric(@Body Map<String, String> map);

    @POST(UrlConfig.B_VERIFY_BIOMETRIC)
    Observable<Response<ResponseBody>> verifyBiometricEnrollment(@Body Map<String, String> map);

    @POST(UrlConfig.B_UNENROLL_BIOMETRIC)
    Observable<Response<ResponseBody>> unEnrollBiometric(@Body Map<String, String> map);

    @POST(UrlConfig.B_REQUEST_CHALLENGE)
    Observable<Response<ResponseBody>> requestChallenge(@Body Map<String, String> map);

    /**
     * The only method here that takes Object values, so non-string values can go into its body.
     */
    @POST(UrlConfig.B_LOGIN_BIOMETRIC)
    Observable<Response<ResponseBody>> loginBiometric(@Body Map<String, Object> map);
}
