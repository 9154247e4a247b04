/*
 * Turns push-service callbacks into app actions. A successful bind, with push enabled and a user
 * logged in, starts a service with the channel id and a notification type taken from the app key.
 * A notification that arrives in the foreground goes straight to the transparent dialog screen. A
 * notification tapped in the background opens that dialog screen if the push's company differs
 * from the current one, and the job detail screen otherwise. The tag and message callbacks do
 * nothing, and unbind only shows a debug toast.
 */
package com.cyvoria.cgg.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import com.cyvoria.cgg.activity.JobDetailActivity;
import com.cyvoria.cgg.activity.TransparentActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.util.AppUtils;
import com.cyvoria.cgg.util.PushUtils;
import com.cyvoria.cgg.util.ToastUtils;
import com.cyvoria.cgg.service.PushOnBindService;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PushReceiver extends PushMessageReceiver {

	/**
	 * This counter is static, so it counts failures for the life of the process. It is never
	 * reset, not even after a successful bind.
	 */
	private static int bindRetryCount = 0;

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Debug logs and toasts appear only while a debugger is attached.
		if (Debug.isDebuggerConnected())  {
			Log.e("Baidu Push: ", String.valueOf(new Date()));
			
			ToastUtils.show(context, "onBind: " + channelId, Toast.LENGTH_LONG);
		}
		
		// 绑定失败时最多重试5次
		boolean isBinded = (errorCode == 0) ? true : false;
		if (!isBinded) {
			if (bindRetryCount < 5) {
				bindRetryCount++;
				
				PushManager.resumeWork(context);
			}
		}
		
		if (isBinded && PushUtils.isPushEnabled(context) && PushUtils.isLoggedIn(context)) {
			final Intent intent = new Intent(context, PushOnBindService.class);
			
			// 根据appKey确定notificationType
			final String appKey = PushUtils.getAppKey(context);
			// The checks run in order, so a key containing both "debug" and "pro" maps to
			// "android.debug". A key matching none leaves the type unset, but the service is still
			// started.
			if (appKey.contains("debug")) {
				intent.putExtra("notificationType", "android.debug");
			} else if (appKey.contains("free")) {
				intent.putExtra("notificationType", "android.free");
			} else if (appKey.contains("pro")) {
				intent.putExtra("notificationType", "android.pro");
			}
			
			intent.putExtra("notificationCode", channelId);
			
			context.startService(intent);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		if (Debug.isDebuggerConnected()) {
			ToastUtils.show(context, "onUnbind: " + errorCode, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		// Only background taps are handled here. Foreground arrivals were already routed by
		// onNotificationArrived.
		boolean isBackground = AppUtils.isAppInBackground(context);

		if (isBackground) {
			boolean hasSwitchedCompany = false;

			// A parse failure, a missing companyId or no current company leaves hasSwitchedCompany
			// false, so the tap opens job details instead.
			try {
				final JSONObject jsonObject = new JSONObject(customContentString);
				final long companyId = jsonObject.getLong("companyId");

				if (companyId != EmployeeApplication.getInstance().getCompany()
						.getCompanyId()) {
					hasSwitchedCompany = true;
				}
			} catch (Exception ignored) {
			}

			if (hasSwitchedCompany) {
				final Intent intent = new Intent();
				intent.putExtra("type", "push");
				intent.putExtra("title", title);
				intent.putExtra("message", description);
				intent.putExtra("jsonString", customContentString);
				// With true, the dialog screen shows only the switched-company note, not the
				// pushed message.
				intent.putExtra("isBackground", true);
				intent.setClass(context.getApplicationContext(), TransparentActivity.class);
				// Starting an activity from the application context requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.getApplicationContext().startActivity(intent);
			} else {
				final Intent intent = new Intent();
				// The job detail screen gets the raw custom content plus a flag marking the launch
				// as coming from a push.
				intent.putExtra("fromPush", true);
        intent.putExtra("jsonString", customContentString);
        intent.setClass(context.getApplicationContext(), JobDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.getApplicationContext().startActivity(intent);
			}
		}
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		if (Debug.isDebuggerConnected()) {
			ToastUtils.show(context, customContentString, Toast.LENGTH_LONG);
		}
		
		boolean isBackground = AppUtils.isAppInBackground(context);
		
		// Background arrivals open nothing here and wait for a tap.
		if (!isBackground) {
		  final Intent intent = new Intent();
		  intent.putExtra("type", "push");
		  intent.putExtra("title", title);
      intent.putExtra("message", description);
      intent.putExtra("jsonString", customContentString);
      // With false, a company mismatch shows the pushed message above the switched-company note.
      intent.putExtra("isBackground", false);
      intent.setClass(context.getApplicationContext(), TransparentActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      context.getApplicationContext().startActivity(intent);
		}
	}

}
