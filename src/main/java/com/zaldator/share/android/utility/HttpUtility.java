/*
 * Sends GET, POST, PUT and DELETE requests through one pooled Apache client to paths appended to a
 * shared static host, and turns 200 bodies into org.json values. Each request method escapes the
 * path and builds the URI. It adds the caller's headers, plus Authorization and client_id headers
 * when an access token is held. It then executes the request and hands the response to
 * refreshToken. On 401 or 403, refreshToken uses the stored refresh token to get a new access
 * token and re-sends the same request once. All fields are static, so every setter changes the
 * behaviour of every later call in the process.
 */
package com.zaldator.share.android.utility;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDeleteHC4;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.methods.HttpPutHC4;
import org.apache.http.client.methods.HttpRequestBaseHC4;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntityHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtilsHC4;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
@SuppressWarnings({"unused", "WeakerAccess", "ThrowablePrintedToSystemOut"})
public class HttpUtility {

    // Paths are concatenated straight onto this value with no separator, so it has to end with a
    // slash and paths must not start with one.
    private static String host = "http://192.168.10.118:8080/";

    // Built lazily by getHttpClient and used for every first attempt and for the retry after a
    // token refresh.
    private static volatile CloseableHttpClient httpClient;

    // Null means no token is held: setHeader then adds no Authorization header, and the form POST
    // puts client_id and client_secret into the body instead. refreshToken overwrites it after a
    // successful refresh.
    private static String accessToken; //需要不斷更新

    // Used in three places: as the client_id header next to the token, as a form field when no
    // token is held, and in the refresh query.
    private static String clientId = "CLIENT_ID_PLACEHOLDER";
    private static String clientSecret = "CLIENT_SECRET_PLACEHOLDER";

    //reresh token 作用僅是取得access token，故在remove access token 應在其他地方處理
    private static String refreshToken;
    // Appended to host for the refresh GET in getAccessTokenByRefreshToken.
    private static String refreshUrl = "xnj01_jsf/caw_access_token";

    // Chosen from the first character of the body only, so JSON_TYPE_ERROR also covers ordinary
    // non-JSON text.
    private enum JSON_TYPE {
        JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
    }

    // Double-checked lazy initialisation; the volatile field lets other threads see only a fully
    // built client. The pool allows at most 200 connections in total and 20 per route, and nothing
    // in this class closes the client.
    private static CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (HttpUtility.class) {
                if (httpClient == null) {
                    HttpClientBuilder clientBuilder = HttpClientBuilder.create();

                    PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
                    connectionManager.setMaxTotal(200);
                    connectionManager.setDefaultMaxPerRoute(20);
                    clientBuilder.setConnectionManager(connectionManager);

                    httpClient = clientBuilder.build();
                }
            }
        }
        return httpClient;
    }

    // Returns one of four things: a map of the named response headers when paramNames is non-empty
    // (the status is not checked), the raw HttpResponse on any non-200 status, a JSONObject,
    // JSONArray or String for a 200 body, or null on any exception.
    public static Object httpGet(String methodPath, Map<String, String> paramsMap, String... paramNames) {
        Object obj = null;

        HttpResponse httpResponse = null;
        try {

            String url = formatURL(methodPath);

            HttpGetHC4 httpGet = new HttpGetHC4(new URI(host + url));
            setHeader(httpGet, paramsMap);

            HttpClient httpclient = getHttpClient();
            httpResponse = httpclient.execute(httpGet);
            httpResponse = refreshToken(httpResponse, httpGet);
            if (paramNames.length != 0) {
                // Only headers are read on this path, so the body is consumed to hand the
                // connection back to the pool.
                EntityUtilsHC4.consume(httpResponse.getEntity());
                Map<String, String> returnParamsMap = new HashMap<>();
                for (String paramName : paramNames) {
                    // An absent header makes getLastHeader return null. The call on it then
                    // throws, and the catch turns that into a null result for the whole method.
                    returnParamsMap.put(paramName, httpResponse.getLastHeader(paramName).getValue());
                }
                return returnParamsMap;
            }
            // The non-200 response is handed back with its entity still unread.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                return httpResponse;
            String strResult = EntityUtilsHC4.toString(httpResponse.getEntity(), "UTF-8");
            obj = getReturnObject(httpResponse, strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    // Yields the body bytes only for status 200. Any other status, or any exception, gives null.
    public static byte[] httpGetImg(String methodPath, Map<String, String> paramsMap) {

        HttpResponse httpResponse = null;
        try {

            String url = formatURL(methodPath);

            HttpGetHC4 httpGet = new HttpGetHC4(new URI(host + url));
            setHeader(httpGet, paramsMap);

            HttpClient httpclient = getHttpClient();
            httpResponse = httpclient.execute(httpGet);
            httpResponse = refreshToken(httpResponse, httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                return EntityUtilsHC4.toByteArray(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Object httpPost(String methodPath, List<NameValuePair> nvps, Map<String, String> paramsMap) {
        Object obj = null;

        HttpResponse httpResponse = null;
        try {

            String url = formatURL(methodPath);

            HttpPostHC4 httpPost = new HttpPostHC4(new URI(host + url));
            setHeader(httpPost, paramsMap);
            // Without an access token the client credentials go into the form body. They are added
            // to the caller's own list, so it must be modifiable, and reusing one list across
            // calls collects duplicate pairs.
            if(accessToken == null) {
                nvps.add(new BasicNameValuePair("client_id", clientId));
                nvps.add(new BasicNameValuePair("client_secret", clientSecret));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

            HttpClient httpclient = getHttpClient();
            httpResponse = httpclient.execute(httpPost);
            httpResponse = refreshToken(httpResponse, httpPost);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                return httpResponse;
            String strResult = EntityUtilsHC4.toString(httpResponse.getEntity(), "UTF-8");
            obj = getReturnObject(httpResponse, strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    // The JSON body is attached only when jsonMsg is non-null and non-empty; otherwise the POST is
    // sent with no entity.
    public static Object httpPost(String methodPath, String jsonMsg, Map<String, String> paramsMap) {
        Object obj = null;

        HttpResponse httpResponse = null;
        try {

            String url = formatURL(methodPath);

            HttpPostHC4 httpPost = new HttpPostHC4(new URI(host + url));
            setHeader(httpPost, paramsMap);
            if (jsonMsg != null && !jsonMsg.isEmpty()){
                StringEntityHC4 se = new StringEntityHC4(jsonMsg, HTTP.UTF_8);
                se.setContentType("application/json");
                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(se);
            }

            HttpClient httpclient = getHttpClient();
            httpResponse = httpclient.execute(httpPost);
            httpResponse = refreshToken(httpResponse, httpPost);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                return httpResponse;
            String strResult = EntityUtilsHC4.toString(httpResponse.getEntity(), "UTF-8");
            obj = getReturnObject(httpResponse, strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    // Works like the JSON POST, but the header-map path does not consume the body. Exceptions are
    // swallowed without printing, so failures show up only as null.
    public static Object httpPut(String methodPath, String jsonMsg, Map<String, String> paramsMap, String... paramNames) {
        Object obj = null;

        HttpResponse httpResponse = null;
        try {

            String url = formatURL(methodPath);

            HttpPutHC4 httpPut = new HttpPutHC4(new URI(host + url));
            setHeader(httpPut, paramsMap);
            if (jsonMsg != null && !jsonMsg.isEmpty()){
                StringEntityHC4 se = new StringEntityHC4(jsonMsg, HTTP.UTF_8);
                se.setContentType("application/json");
                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPut.setEntity(se);
            }

            HttpClient httpclient = getHttpClient();
            httpResponse = httpclient.execute(httpPut);
            httpResponse = refreshToken(httpResponse, httpPut);
            if (paramNames.length != 0) {
                Map<String, String> returnParamsMap = new HashMap<>();
                for (String paramName : paramNames) {
                    returnParamsMap.put(paramName, httpResponse.getLastHeader(paramName).getValue());
                }
                return returnParamsMap;
            }
            // 201 Created counts as success here as well as 200.
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK && httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED)
                return httpResponse;
            String strResult = EntityUtilsHC4.toString(httpResponse.getEntity(), "UTF-8");
            obj = getReturnObject(httpResponse, strResult);
        } catch (Exception e) {
        }
        return obj;
    }

    // The pairs are sent as query parameters, not as a body.
    public static Object httpDelete(String methodPath, List<NameValuePair> nvps, Map<String, String> paramsMap) {
        Object obj = null;

        HttpResponse httpResponse = null;
        try {

            String url = formatURL(methodPath);

            if (nvps != null && !nvps.isEmpty()) {
                // Appends with & when a query string is already there, otherwise with ?. For
                // example, "items?id=3" with [(a,1)] becomes "items?id=3&a=1", and "items" becomes
                // "items?a=1".
                url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(nvps, "UTF-8");
            }
            HttpDeleteHC4 httpDelete = new HttpDeleteHC4(new URI(host + url));
            setHeader(httpDelete, paramsMap);

            HttpClient httpclient = getHttpClient();
            httpResponse = httpclient.execute(httpDelete);
            httpResponse = refreshToken(httpResponse, httpDelete);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                return httpResponse;
            String strResult = EntityUtilsHC4.toString(httpResponse.getEntity(), "UTF-8");
            obj = getReturnObject(httpResponse, strResult);
        } catch (Exception e) {
        }

        return obj;
    }

    // Uses addHeader, so repeated names are added rather than replaced. refreshToken passes a null
    // map to add only the token headers again.
    private static void setHeader(HttpRequestBaseHC4 httpMethod, Map<String, String> paramsMap) {
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                httpMethod.addHeader(key, paramsMap.get(key));
            }
        }
        if (accessToken != null) {
            httpMethod.addHeader("Authorization", accessToken);
            httpMethod.addHeader("client_id", clientId);
        }
    }

    // Bodies that start with { or [ are parsed; anything else, including an empty body, comes back
    // as the raw string. A JSONException from a malformed body reaches the caller's catch, which
    // then returns null.
    private static Object getReturnObject(HttpResponse httpResponse, String strResult) throws JSONException {

        Object obj = null;
        JSON_TYPE jsontype = getJSONType(strResult);
        if (jsontype == JSON_TYPE.JSON_TYPE_OBJECT) {
            obj = new JSONObject(strResult);
        } else if (jsontype == JSON_TYPE.JSON_TYPE_ARRAY) {
            obj = new JSONArray(strResult);
        } else if (jsontype == JSON_TYPE.JSON_TYPE_ERROR) {
            obj = strResult;
        }

        return obj;
    }

    // Escapes only space, double quote and semicolon; for example "a b;c" becomes "a%20b%3bc".
    // Other characters the URI constructor rejects throw URISyntaxException, which the callers
    // catch and turn into null.
    private static String formatURL(String url){
        String result = url.replace(" ", "%20");
        result = result.replaceAll("\"", "%22");
        return result.replaceAll(";", "%3b");
    }

    @SuppressWarnings("deprecation")
    public static String getAccessTokenByRefreshToken(){
        if (refreshToken == null)
            return null;

        HttpResponse httpResponse = null;
        try {

            String url = host + refreshUrl;

            HttpGetHC4 httpGet = new HttpGetHC4(new URI(url + "?grant_type=" + URLEncoder.encode("refresh_token","UTF-8") + "&client_id=" + URLEncoder.encode(clientId,"UTF-8") +
                    "&client_secret=" + URLEncoder.encode(clientSecret,"UTF-8") + "&refresh_token=" + URLEncoder.encode(refreshToken,"UTF-8")
            )); //使用refresh token 取新 access token
            HttpClient httpclient = getHttpClient();
            httpResponse = httpclient.execute(httpGet);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtilsHC4.toString(httpResponse.getEntity(), "UTF-8");
                JSONObject obj = new JSONObject(strResult);
                return obj.getString("access_token");
            }
            // Consumes the non-200 body so that its connection is released.
            EntityUtilsHC4.consume(httpResponse.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Acts only on 401 or 403 when a refresh token is set, and retries once with the same request
    // object. The second response is returned whatever its status. A failed refresh throws
    // RuntimeException, which the request methods catch, so they return null.
    public static HttpResponse refreshToken(HttpResponse httpResponse, HttpRequestBaseHC4 httpMethod) throws ClientProtocolException, IOException {
        if ((httpResponse.getStatusLine().getStatusCode() == 403 || httpResponse.getStatusLine().getStatusCode() == 401) && refreshToken != null) {
            // The old body is released before the refresh call and the retry take connections from
            // the pool.
            EntityUtilsHC4.consume(httpResponse.getEntity());
            String token = getAccessTokenByRefreshToken();
            if (token == null || token.isEmpty()){
                throw new RuntimeException("Could not refresh access token");
            }

            accessToken = token; //保存新 access token
            // The old headers are removed first, because setHeader only adds, and leaving them
            // would send both the old and the new token.
            httpMethod.removeHeaders("Authorization"); //移除舊 access token
            httpMethod.removeHeaders("client_id");
            setHeader(httpMethod, null); //加入新 access token

            Log.i("New AccessToken", "access token refreshed");
            HttpClient httpClient = getHttpClient();
            httpResponse = httpClient.execute(httpMethod);

            Log.i("Header", "Authorization header replaced");
        }
        return httpResponse;
    }

    // Only the first character is inspected, so a body with leading whitespace, such as " {}", is
    // classed as ERROR and returned as a raw string.
    private static JSON_TYPE getJSONType(String str) {
        if (str == null || str.isEmpty()) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }

        final char[] strChar = str.substring(0, 1).toCharArray();
        final char firstChar = strChar[0];

        if (firstChar == '{') {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (firstChar == '[') {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        } else {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
    }

    public static String getAccessToken() {
        return accessToken;
    }

    // Setting null switches form POSTs back to sending the client credentials in the body.
    public static void setAccessToken(String accessToken) {
        HttpUtility.accessToken = accessToken;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        HttpUtility.host = host;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        HttpUtility.clientId = clientId;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    public static void setClientSecret(String clientSecret) {
        HttpUtility.clientSecret = clientSecret;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static void setRefreshToken(String refreshToken) {
        HttpUtility.refreshToken = refreshToken;
    }

    public static String getRefreshUrl() {
        return refreshUrl;
    }

    public static void setRefreshUrl(String refreshUrl) {
        HttpUtility.refreshUrl = refreshUrl;
    }
}
