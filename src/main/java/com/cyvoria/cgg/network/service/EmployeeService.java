/*
 * Declares Retrofit calls to fetch a location from an absolute URL, to unregister and to read the
 * company status. Each returns the whole Response with an unparsed body.
 */
package com.cyvoria.cgg.network.service;

import com.cyvoria.cgg.network.UrlConfig;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface EmployeeService {

    /**
     * A full URL outside the base URL (the geocoder).
     */
    @GET
    Observable<Response<ResponseBody>> getLocation(@Url String url);

    /**
     * Posts its string map as the request body, as companyStatus does.
     */
    @POST(UrlConfig.UNREGISTER)
    Observable<Response<ResponseBody>> unregister(@Body Map<String, String> map);

    @POST(UrlConfig.COMPANY_STATUS)
    Observable<Response<ResponseBody>> companyStatus(@Body Map<String, String> map);
}
