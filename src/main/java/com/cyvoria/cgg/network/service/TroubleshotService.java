/*
 * Declares one Retrofit call that posts a string map to UPLOAD_TROUBLESHOT_INFO and returns the
 * raw Response.
 */
package com.cyvoria.cgg.network.service;

import com.cyvoria.cgg.network.UrlConfig;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TroubleshotService {

    @POST(UrlConfig.UPLOAD_TROUBLESHOT_INFO)
    Observable<Response<ResponseBody>> troubleshotInfo(@Body Map<String, String> map);
}
