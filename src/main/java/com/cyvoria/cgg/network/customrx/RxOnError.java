package com.cyvoria.cgg.network.customrx;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * Error consumer of the Retrofit calls. A refused reply or a network failure reaches
 * {@link #error(Throwable)} as an {@link RxThrowable} with a message to show; a 401 also sends the
 * same tokenTimeOut broadcast as the HttpNew calls. Other errors are passed on unchanged.
 */
public abstract class RxOnError implements Consumer<Throwable> {
    private static final String TAG = RxOnError.class.getName();

    private final Context context;

    public RxOnError(Context context) {
        this.context = context;
    }

    public abstract void error(Throwable throwable);

    @Override
    public void accept(Throwable throwable) {
        Log.d(TAG, throwable == null ? "null" : throwable.toString());
        error(convert(throwable));
    }

    private Throwable convert(Throwable throwable) {
        if (throwable instanceof RxApiException) {
            RxApiException e = (RxApiException) throwable;
            if (e.getCode() == 401) {
                Bundle bundle = new Bundle();
                bundle.putString(HttpUtil.BROADCAST_TYPE, HttpUtil.TOKEN_TIME_OUT);
                HttpUtil.sendBroadcast(bundle);
            }
            String message = e.getMessage();
            if ((message == null || message.isEmpty()) && context != null) {
                message = context.getString(R.string.fail_to_get_data);
            }
            return new RxThrowable(e, message);
        }
        if (throwable instanceof IOException) {
            String message = throwable.getMessage();
            if (context != null) {
                boolean noServer = throwable instanceof UnknownHostException || throwable instanceof ConnectException;
                message = context.getString(noServer ? R.string.can_not_connect_to_server : R.string.bad_network);
            }
            return new RxThrowable(throwable, message);
        }
        return throwable;
    }
}
