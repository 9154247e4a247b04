/*
 * Holds a reusable RxJava transformer that subscribes on a fresh thread and delivers results and
 * errors on the Android main thread.
 */
package com.cyvoria.cgg.network.customrx;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxSchedulersHelper {

    private RxSchedulersHelper() {
    }

    /**
     * Work on a new thread, results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> schedulerNewThreadToMain() {
        // Schedulers.newThread starts a separate thread for each subscription.
        return upstream -> upstream.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
