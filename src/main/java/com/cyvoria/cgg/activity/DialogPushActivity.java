/*
 * Shows a dialog for a push notification, but only when PushUtil confirms the activity was started
 * by a push. When logged out, it shows a generic note built from the push type. When logged in, it
 * compares the payload's companyId with the current company: a match shows the push title and
 * content; otherwise a background push shows only the tip, and a foreground push shows the content
 * followed by the tip. Pressing the confirm button clears all of the app's notifications and
 * finishes the activity.
 */
package com.cyvoria.cgg.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.push.PushUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ToolUtil;

import org.json.JSONObject;

public class DialogPushActivity extends BaseActivity {
	private static final String TAG = DialogPushActivity.class.getName();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_dialog_push);
		initData();
	}
	
	private void initData() {
		// When not started by a push, no dialog is shown and only the layout appears.
		if(!PushUtil.isStartByPush(getIntent()))
			return;
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		String content = bundle.getString("message");
		String jsonString = bundle.getString("jsonString");
		boolean isBackground = bundle.getBoolean("isBackground", false);
		if(ToolUtil.getLoginStatus(DialogPushActivity.this)) {
			handleLogin(jsonString, title, content, isBackground);
		} else {
			dialogOfPush(this, getString(R.string.note), PushUtil.getTipMessageFromType(jsonString, this),getString(R.string.yes), null);
		}
	}
	
	private void handleLogin(String jsonString, String title, String content, boolean isBackground) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// getLong throws when companyId is absent or the JSON is malformed; the catch below
			// then shows the raw title and content instead.
			long companyId = jsonObject.getLong("companyId");
			if(companyId == EmployeeApplication.getInstance().getCompany().getCompanyId())
				dialogOfPush(this, title, PushUtil.getContentMessage(content, jsonString, this), getString(R.string.yes), null);
			else if(isBackground)
				dialogOfPush(this, getString(R.string.note), PushUtil.getTipMessageFromType(jsonString, this),getString(R.string.yes), null);
			else
				dialogOfPush(this, getString(R.string.note), 
						PushUtil.getContentMessage(content, jsonString, this) + "\n" + PushUtil.getTipMessageFromType(jsonString, this), getString(R.string.yes), null);
		} catch (Exception e) {
			// Some exceptions carry no message, so toString is logged in that case.
			Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
			dialogOfPush(this, title, content, getString(R.string.yes), null);
		}
	}
	
	private void dialogOfPush(final Context context, String title, String message, String positiveButton, String negativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, (dialog, id) -> {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only the one that
                // opened this screen.
                manager.cancelAll();
                finish();
                dialog.dismiss();
            });
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton, (dialog, which) -> dialog.dismiss());
        }
        // Not cancelable, so the dialog can only close through its buttons, which keeps the finish
        // and notification cleanup on that path.
        builder.setCancelable(false);
        builder.show();
	}
}
