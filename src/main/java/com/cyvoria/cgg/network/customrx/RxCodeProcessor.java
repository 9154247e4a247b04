package com.cyvoria.cgg.network.customrx;

import android.util.Log;

import io.reactivex.rxjava3.core.ObservableTransformer;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Response;

/**
 * Turns a non-2xx reply into an {@link RxApiException} carrying the server's message. A 2xx reply
 * (including {"status":"fail",...}) passes on for the caller to read.
 */
public class RxCodeProcessor {
    private static final String TAG = RxCodeProcessor.class.getName();

    private RxCodeProcessor() {
    }

    public static <T> ObservableTransformer<Response<T>, Response<T>> processCode() {
        return upstream -> upstream.map(response -> {
            if (!response.isSuccessful()) {
                throw new RxApiException(response.code(), getErrorMessage(response));
            }
            return response;
        });
    }

    /**
     * The "message" of a JSON error body, else the body text, else the HTTP reason phrase.
     */
    private static String getErrorMessage(Response<?> response) {
        String message = response.message();
        ResponseBody errorBody = response.errorBody();
        if (errorBody == null) {
            return message;
        }
        try {
            String body = errorBody.string().trim();
            if (body.startsWith("{")) {
                JSONObject object = new JSONObject(body);
                if (object.has("message")) {
                    return object.getString("message");
                }
            } else if (!body.isEmpty()) {
                return body;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return message;
    }
}
