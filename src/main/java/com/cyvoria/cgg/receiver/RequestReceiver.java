package com.cyvoria.cgg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvoria.cgg.activity.DialogNetworkActivity;
import com.cyvoria.cgg.http.HttpUtil;

/**
 * Gets HttpUtil's local broadcasts (session timed out, Google services unreachable, employment
 * gone) and opens DialogNetworkActivity with the same bundle, which reads "broadcastType".
 */
public class RequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String broadcastType = bundle.getString(HttpUtil.BROADCAST_TYPE);
        if (HttpUtil.TOKEN_TIME_OUT.equals(broadcastType)
                || HttpUtil.FAIL_GOOGLE_SERVICE.equals(broadcastType)
                || HttpUtil.NO_SUCH_EMPLOYMENT.equals(broadcastType)) {
            Intent dialogIntent = new Intent(context, DialogNetworkActivity.class);
            dialogIntent.putExtras(bundle);
            // The sender's context is the application's; SINGLE_TOP keeps parallel failures from
            // stacking the same dialog.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(dialogIntent);
        }
    }
}
