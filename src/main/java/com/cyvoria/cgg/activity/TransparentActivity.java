/*
 * Turns a push message into a dialog over a transparent screen, which closes when the dialog is
 * answered. The "jsonString" extra carries a companyId. If it matches the current company, the
 * pushed title and message are shown as they are. Otherwise a note says the company was switched,
 * and the pushed message is prepended unless the push came from the background.
 */
package com.cyvoria.cgg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.manager.ActivityStack;
import com.cyvoria.cgg.util.ThemeStyles;
import com.cyvoria.cgg.staff.R;

import org.json.JSONObject;

public class TransparentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transparent);

		handlePushIntent();
	}
	
	private void handlePushIntent() {
		final Intent intent = this.getIntent();
		
		// Intents whose type is not "push" leave the screen open with no dialog.
		if (intent.getStringExtra("type").equals("push")) {
			final String title = intent.getStringExtra("title");
			final String message = intent.getStringExtra("message");
			final String jsonString = intent.getStringExtra("jsonString");
			final boolean isBackground = intent.getBooleanExtra("isBackground", false);
			
			// Bad or missing JSON, a missing companyId or no current company all close this
			// screen here, with no dialog.
			try {
				final JSONObject jsonObject = new JSONObject(jsonString);
				final long companyId = jsonObject.getLong("companyId");
				
				if (companyId == EmployeeApplication.getInstance().getCompany().getCompanyId()) {
					showDialog(this, title, message, getString(R.string.yes), null);
				} else {
					if (isBackground) {
						showDialog(this, getString(R.string.note), getString(R.string.has_switch_company), getString(R.string.yes), null);
					} else {
						// For example, a push for company 7 while company 3 is current shows the
						// pushed message, a newline, then the switched-company note.
						showDialog(this, getString(R.string.note), message + "\n" + getString(R.string.has_switch_company), getString(R.string.yes), null);
					}
				}
			} catch (Exception ignored) {
				finish();
			}
		}
	}

	/**
	 * Every call passes a positive label and a null negative one, so only the positive listener is
	 * set.
	 */
	private void showDialog(final Context context, final String title, final String message, final String positiveButton, final String negativeButton) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, ThemeStyles.DIALOG_THEME);

		builder.setTitle(title);
		builder.setMessage(message);

		if (positiveButton != null) {
			builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// Finishes whatever the activity stack holds as current, rather than calling
					// finish() on this screen.
					ActivityStack.getInstance().finishCurrentActivity();
				}
			});
		}
		if (negativeButton != null) {
			builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					TransparentActivity.this.finish();
				}
			});
		}

		// Back and outside taps cannot dismiss the dialog.
		builder.setCancelable(false);
		builder.show();
	}

}
