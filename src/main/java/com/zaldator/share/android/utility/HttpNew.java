/*
 * Static HTTP helper that sends GET, POST, PUT, DELETE and upload requests to a configurable host
 * and turns reply bodies into a JSONObject, a JSONArray or raw text. Shared static state (host,
 * access token, client credentials, refresh token) is set through the setters before requests are
 * made. While an access token is held, setHeader adds Authorization and client_id to each request;
 * otherwise POSTs carry the client credentials in the form. Except for the List-based httpPost,
 * each request goes through OKHttpClientManager and then refreshToken, which on a 401 or 403
 * fetches and stores a new token, after which the caller rebuilds its headers with resetHeader and
 * repeats the request once.
 */
package com.zaldator.share.android.utility;

import android.util.Log;

import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtilsHC4;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpNew {
    /**
     * Every request URL is host plus the caller's path joined with no separator, so a path like
     * items/1 relies on host ending in a slash.
     */
    private static String host = "http://192.168.10.61:8080/";
    /**
     * While null, requests carry no Authorization header and POSTs send client_id and
     * client_secret as form fields instead; once set, it is sent unchanged as the Authorization
     * value.
     */
    private static String accessToken;
    /**
     * When non-empty, this is prepended to each token obtained by refresh before it is stored, so
     * the stored value is the whole Authorization value.
     */
    private static String prefixHeader;
    private static String clientId;
    private static String clientSecret;
    /**
     * Only while this is non-null does a 401 or 403 reply trigger a refresh; it is sent as a query
     * parameter to refreshUrl.
     */
    private static String refreshToken;
    private static String refreshUrl = "xnj01_jsf/caw_access_token";

    /**
     * Kind of reply body as judged by getJSONType from its first character alone.
     */
    private enum JSON_TYPE {
        JSON_TYPE_OBJECT,
        JSON_TYPE_ARRAY,
        JSON_TYPE_ERROR,
    }

    ;


    /**
     * Checks run in this order: if any header names were passed, a map of those response headers
     * is returned whatever the status; otherwise the Response itself comes back for any status but
     * 200, else the parsed body. The result is null if anything throws, including a failed
     * refresh. Example: httpGet("items", null, "Location") yields {Location=value}.
     */
    public static Object httpGet(String url, Map<String, String> header, String... returnHeaders) {
        Map<String, String> headers = null;
        Object returnValue = null;
        try {
            url = formatURL(url);
            headers = setHeader(header);
            Response response = OKHttpClientManager.getSync(host + url, headers, 1);
            // refreshToken must see the response before its body is read; on true the first body
            // is closed to release it, headers get the new token, and the request is sent once
            // more with no further refresh check.
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.getSync(host + url, headers, 1);
            }
            if (returnHeaders.length != 0) {
                Map<String, String> list = new HashMap<String, String>();
                for (String returnheader : returnHeaders) {
                    // The default of null means a header absent from the reply still gets a key,
                    // mapped to null.
                    list.put(returnheader, response.header(returnheader, null));
                }
                return list;
            }
            if (response.code() != 200) {
                return response;
            }
            returnValue = getReturnObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Strips the auth entries and lets setHeader add them back from current static state, so after
     * a refresh Authorization holds the new token and client_id disappears if clientId is now
     * empty. The same map instance is modified and returned.
     */
    public static Map<String, String> resetHeader(Map<String, String> headers) {
        if (headers.containsKey("Authorization")) {
            headers.remove("Authorization");
        }
        if (headers.containsKey("client_id")) {
            headers.remove("client_id");
        }
        return setHeader(headers);
    }

    /**
     * Same request and single-retry flow as httpGet, but returns the raw body bytes, or null for
     * any status but 200 or on an exception.
     */
    public static byte[] httpGetImg(String url, Map<String, String> header) {
        Map<String, String> headers = null;
        byte[] returnValue = null;
        try {
            url = formatURL(url);
            headers = setHeader(header);
            Response response = OKHttpClientManager.getSync(host + url, headers, 1);
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.getSync(host + url, headers, 1);
            }
            if (response.code() != 200) {
                return null;
            }
            returnValue = response.body().bytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Form POST through Apache HttpClient with 20 000 ms connect and read timeouts; it does not go
     * through refreshToken, so a 401 or 403 comes back as the HttpResponse.
     */
    public static Object httpPost(String url, List<NameValuePair> parameters, Map<String, String> header) {
        Object returnValue = null;
        try {
            url = formatURL(url);
            HttpPostHC4 httpPost = new HttpPostHC4(new URI(host + url));

            // Client credentials are sent only while no access token is set
            if (accessToken == null) {
                // The pairs are appended to the caller's list, so that list must be mutable.
                NameValuePair nameValuePair = new BasicNameValuePair("client_id", clientId);
                parameters.add(nameValuePair);
                nameValuePair = new BasicNameValuePair("client_secret", clientSecret);
                parameters.add(nameValuePair);
            }

            // Pairs are sent as UTF-8 URL-encoded form data, so a value a b goes out as a+b.
            httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpResponse response = null;
            response = httpClient.execute(httpPost);

            // Any status but 200 returns the unread Apache HttpResponse, so callers must check the
            // type of the result.
            if (response.getStatusLine().getStatusCode() != 200) {
                return response;
            }
            String result = EntityUtilsHC4.toString(response.getEntity(), "UTF-8");
            returnValue = getReturnObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * When no access token is held, a map is created if none was given and only non-empty
     * credentials are added. Example: clientId "c" and clientSecret "" add client_id=c alone. The
     * caller's map is modified, and parameters follow its key iteration order.
     */
    public static Object httpPost(String url, Map<String, String> parameters, Map<String, String> header) {
        Map<String, String> headers = null;
        Object returnValue = null;
        try {
            url = formatURL(url);
            headers = setHeader(header);
            List<OKHttpClientManager.Param> listParameters = new ArrayList<OKHttpClientManager.Param>();
            if (accessToken == null) {
                if (parameters == null) {
                    parameters = new HashMap<String, String>();
                }
                if (clientId != null && !clientId.isEmpty()) {
                    parameters.put("client_id", clientId);
                }
                if (clientSecret != null && !clientSecret.isEmpty()) {
                    parameters.put("client_secret", clientSecret);
                }
            }
            // A null or empty map still produces a request, posted with an empty parameter list.
            if (parameters != null && parameters.size() != 0) {
                for (String key : parameters.keySet()) {
                    OKHttpClientManager.Param param = new OKHttpClientManager.Param(key, parameters.get(key));
                    listParameters.add(param);
                }
            }
            Response response = OKHttpClientManager.postSync(host + url, listParameters, headers, 1);
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.postSync(host + url, listParameters, headers, 1);
            }
            if (response.code() != 200) {
                return response;
            }
            returnValue = getReturnObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * The string is handed to OKHttpClientManager unchanged as the body; refresh and status
     * handling match the map variant.
     */
    public static Object httpPost(String url, String parameter, Map<String, String> header) {
        Map<String, String> headers = null;
        Object returnValue = null;
        try {
            url = formatURL(url);
            headers = setHeader(header);

            Response response = OKHttpClientManager.postSync(host + url, parameter, headers, 1);
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.postSync(host + url, parameter, headers, 1);
            }
            if (response.code() != 200) {
                return response;
            }
            returnValue = getReturnObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Posts the file through OKHttpClientManager with the same refresh, retry and status handling
     * as the other OkHttp POSTs.
     */
    public static Object httpPost(String url, File parameter, Map<String, String> header) {
        Map<String, String> headers = null;
        Object returnValue = null;
        try {
            url = formatURL(url);
            headers = setHeader(header);

            Response response = OKHttpClientManager.postSync(host + url, parameter, headers, 1);
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.postSync(host + url, parameter, headers, 1);
            }
            if (response.code() != 200) {
                return response;
            }
            returnValue = getReturnObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Like httpGet, but both 200 and 201 count as success; exceptions, including a refresh
     * failure, are dropped without logging and null is returned.
     */
    public static Object httpPut(String url, String body, Map<String, String> header, String... returnHeaders) {
        Object returnValue = null;
        try {
            Map<String, String> headers = null;
            url = formatURL(url);
            headers = setHeader(header);
            Response response = OKHttpClientManager.putSync(host + url, body, headers, 1);
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.putSync(host + url, body, headers, 1);
            }
            if (returnHeaders.length != 0) {
                Map<String, String> list = new HashMap<String, String>();
                for (String returnheader : returnHeaders) {
                    list.put(returnheader, response.header(returnheader, null));
                }
                return list;
            }
            if (response.code() != 200 && response.code() != 201) {
                return response;
            }
            returnValue = getReturnObject(response.body().string());
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Only 200 counts as success, so a 204 reply comes back as the Response; exceptions yield null
     * without a stack trace.
     */
    public static Object httpDelete(String url, Map<String, String> header) {
        Object returnValue = null;
        try {
            Map<String, String> headers = null;
            url = formatURL(url);
            headers = setHeader(header);
            Response response = OKHttpClientManager.deleteSync(host + url, headers, 1);
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.deleteSync(host + url, headers, 1);
            }
            if (response.code() != 200) {
                return response;
            }
            returnValue = getReturnObject(response.body().string());
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Sends one file with the given type through uploadSync, then handles refresh and status as
     * the other methods do.
     */
    public static Object httpUpload(String url, File file, String fileType, Map<String, String> header) {
        Object returnValue = null;
        try {
            url = formatURL(url);
            Map<String, String> headers = setHeader(header);
            Response response = OKHttpClientManager.uploadSync(host + url, file, fileType, headers, 1);
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.uploadSync(host + url, file, fileType, headers, 1);
            }
            if (response.code() != 200) {
                return response;
            }
            returnValue = getReturnObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Same as the single-file upload but with extra form parameters passed alongside the file.
     */
    public static Object httpUpload(String url, File file, String fileType, OKHttpClientManager.Param[] param, Map<String, String> header) {
        Object returnValue = null;
        try {
            url = formatURL(url);
            Map<String, String> headers = setHeader(header);
            Response response = OKHttpClientManager.uploadSync(host + url, file, fileType, param, headers, 1);
            if (refreshToken(response, headers)) {
                response.body().close();
                headers = resetHeader(headers);
                response = OKHttpClientManager.uploadSync(host + url, file, fileType, param, headers, 1);
            }
            if (response.code() != 200) {
                return response;
            }
            returnValue = getReturnObject(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * A map the caller passes in is filled and returned, so the added entries remain in it
     * afterwards; client_id is added only together with a token and only when non-empty.
     */
    private static Map<String, String> setHeader(Map<String, String> header) {
        Map<String, String> headers;
        if (header == null) {
            headers = new HashMap<String, String>();
        } else {
            headers = header;
        }
        if (accessToken != null) {
            headers.put("Authorization", accessToken);
            if (clientId != null && !clientId.isEmpty()) {
                headers.put("client_id", clientId);
            }
        }
        return headers;
    }

    /**
     * A body starting with { becomes a JSONObject, one starting with [ a JSONArray, and anything
     * else, including the empty string, is returned as the raw string. Malformed JSON such as {abc
     * throws JSONException, which the calling method catches and turns into null.
     */
    private static Object getReturnObject(String result) throws JSONException {
        Object returnValue = result;

        HttpNew.JSON_TYPE json_type = getJSONType(result);
        if (json_type == JSON_TYPE.JSON_TYPE_OBJECT) {
            returnValue = new JSONObject(result);
        } else if (json_type == JSON_TYPE.JSON_TYPE_ARRAY) {
            returnValue = new JSONArray(result);
        } else if (json_type != JSON_TYPE.JSON_TYPE_ERROR) {
            returnValue = null;
        }
        return returnValue;
    }

    private static String formatURL(String url) {
        // Escapes only space, double quote and semicolon: items?q=a b;c becomes items?q=a%20b%3bc.
        // Other characters, % and & among them, pass through, so already-encoded paths are not
        // encoded twice.
        String newURL = url.replace(" ", "%20")
                .replaceAll("\"", "%22")
                .replaceAll(";", "%3b");

        return newURL;
    }

    /**
     * Sends a GET with no headers to host plus refreshUrl, with a query of
     * grant_type=refresh_token, the non-empty client credentials and refresh_token, each UTF-8
     * URL-encoded. Returns the access_token field of the JSON reply, "" on a non-2xx reply or any
     * error such as a missing field, and null only when no refresh token is set. It does not store
     * the token itself.
     */
    public static String getAccessTokenByRefreshToken() {
        if (refreshToken == null) {
            return null;
        }
        String accessToken = "";
        try {
            String requestParams = "?grant_type=" + URLEncoder.encode("refresh_token", "UTF-8") +
                    (clientId != null && !clientId.isEmpty() ? "&client_id=" + URLEncoder.encode(clientId, "UTF-8") : "") +
                    (clientSecret != null && !clientSecret.isEmpty() ? "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8") : "") +
                    "&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8");
            Response response = OKHttpClientManager.getSync(host + refreshUrl + requestParams, null, 0);
            if (response.isSuccessful()) {
                String result = response.body().string();
                JSONObject jsonResult = new JSONObject(result);
                accessToken = jsonResult.getString("access_token");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Acts only on 401 or 403 with a refresh token set; otherwise, say on a 500, it returns false
     * with no request made. Example: a refresh yielding t2 stores t2 through setAccessToken and
     * returns true. An empty result throws a RuntimeException, which the request methods catch, so
     * the call returns null.
     */
    public static boolean refreshToken(Response response, Map<String, String> header) throws IOException {
        if ((response.code() == 403 || response.code() == 401) && refreshToken != null) {
            String newAccessToken = getAccessTokenByRefreshToken();
            if (prefixHeader != null && !prefixHeader.isEmpty()) {
                newAccessToken = prefixHeader + newAccessToken;
            }
            if (newAccessToken == null || newAccessToken.isEmpty()) {
                throw new RuntimeException("Could not refresh access token");
            } else {
                setAccessToken(newAccessToken);
                Log.i("New AccessToken", "Access token refreshed");
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the first character is examined: a body with a leading space, such as " {}", is ERROR
     * and is returned as raw text; null or empty input is also ERROR.
     */
    private static JSON_TYPE getJSONType(String str) {
        if (str == null || str.isEmpty()) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }

        final String JSON_OBJECT = "{";
        final String JSON_ARRAY = "[";

        char firstChar = str.substring(0, 1).toCharArray()[0];

        if (firstChar == JSON_OBJECT.toCharArray()[0]) {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (firstChar == JSON_ARRAY.toCharArray()[0]) {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        }

        return HttpNew.JSON_TYPE.JSON_TYPE_ERROR;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Switches later requests to token mode; setting null returns them to sending client
     * credentials. A successful refresh also overwrites this value.
     */
    public static void setAccessToken(String accessToken) {
        HttpNew.accessToken = accessToken;
    }

    public static String getHost() {
        return host;
    }

    /**
     * Later requests use the new host immediately, including the refresh request.
     */
    public static void setHost(String host) {
        HttpNew.host = host;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        HttpNew.clientId = clientId;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    public static void setClientSecret(String clientSecret) {
        HttpNew.clientSecret = clientSecret;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static void setRefreshToken(String refreshToken) {
        HttpNew.refreshToken = refreshToken;
    }

    public static String getRefreshUrl() {
        return refreshUrl;
    }

    public static void setRefreshUrl(String refreshUrl) {
        HttpNew.refreshUrl = refreshUrl;
    }
}
