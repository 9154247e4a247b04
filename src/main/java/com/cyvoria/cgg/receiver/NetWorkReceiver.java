/*
 * Reacts to connectivity broadcasts. Only when the action is CONNECTIVITY_ACTION and ToolUtil
 * reports a network does it start a new thread that calls DealPunchCard.uploadData, which keeps
 * the upload off the receiver's main thread.
 */
package com.cyvoria.cgg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.util.ToolUtil;

/**
 * Connectivity changes: when the network is back, the locally queued punches are uploaded on a
 * worker thread.
 */
public class NetWorkReceiver extends BroadcastReceiver {
    private static final String TAG = NetWorkReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                || !ToolUtil.checkNetworkState(context)) {
            return;
        }
        new Thread(() -> {
            try {
                DealPunchCard.uploadData();
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                // Sets the interrupt flag again, since catching InterruptedException cleared it.
                Thread.currentThread().interrupt();
            }
        }).start();
    }
}
