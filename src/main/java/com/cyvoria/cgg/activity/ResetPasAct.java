/*
 * Lets a user request a password reset by country code and mobile number. The reset button checks
 * that both fields are filled, shows a progress dialog and starts a background thread that calls
 * HttpUtil.resetPassword2. The thread reports back to mHandler with message 4 or 5. On success, a
 * dialog that cannot be cancelled sends the user to the login screen.
 */
package com.cyvoria.cgg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.PhoneInfo;
import com.cyvoria.cgg.view.AlignTextView;

public class ResetPasAct extends Activity implements View.OnClickListener {
	private TextView title, cancel;
	private Button resetPaw;
	private AlignTextView textView;
	private ImageView clear;
	private EditText et_country, et_mobileNo;
	private String mobileCountryNo;

	/**
	 * Message 4 means success and 5 means failure. Both hide the progress dialog first. The
	 * success dialog is not shown once the screen is destroyed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyDialog.hideCustomProgressDialog();
			if (msg.what == 4 && !isDestroyed()) {
				dialog(ResetPasAct.this, getString(R.string.reset_password_success), getString(R.string.sure), null);
			}
			if (msg.what == 5) {
				MyToast.makeTextImmediately(getApplicationContext(), getString(R.string.reset_password_fail), Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_resetpas);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.reset_paw);
                   
		textView = (AlignTextView) findViewById(R.id.textView);
		textView.setText(R.string.reset_password_des);
                   
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
                   
		resetPaw = (Button) findViewById(R.id.resetPaw);
		resetPaw.setOnClickListener(this);
                   
		clear = (ImageView) findViewById(R.id.clear);
		clear.setOnClickListener(this);
                   
		et_country = (EditText) findViewById(R.id.et_country);
		PhoneInfo phoneInfo = new PhoneInfo(this);
		// The country code field starts out filled with the code that PhoneInfo derives from the
		// device.
		et_country.setText(phoneInfo.getCountryZipCode());
		et_mobileNo = (EditText) findViewById(R.id.et_mobileNo);
		// The clear icon shows only while the mobile field has focus.
		et_mobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			et_mobileNo.setText("");
			break;
		case R.id.resetPaw:
			// Both fields must be non-empty, and whitespace counts as text. The country field is
			// checked first, so each tap shakes only one field and shows only one toast.
			if (!et_mobileNo.getText().toString().isEmpty() && !et_country.getText().toString().isEmpty()) {
				MyDialog.showCustomProgressDialog(this, getString(R.string.waiting));
				new ResetPasswordThread().start();
			} else {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.widget_shake);
				if (et_country.getText().toString().isEmpty()) {
					et_country.startAnimation(shake);
					MyToast.makeTextImmediately(this, getString(R.string.mobile_country_empty), Toast.LENGTH_SHORT);
				} else if (et_mobileNo.getText().toString().isEmpty()) {
					et_mobileNo.startAnimation(shake);
					MyToast.makeTextImmediately(this, getString(R.string.mobile_empty), Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private class ResetPasswordThread extends Thread {
		@Override
		public void run() {
			super.run();
			mobileCountryNo = et_country.getText().toString();
			boolean isSuccess = HttpUtil.resetPassword2("YOUR_CLIENT_SIGN", mobileCountryNo, et_mobileNo.getText().toString());
			if (isSuccess) {
				mHandler.sendEmptyMessage(4);
			} else {
				mHandler.sendEmptyMessage(5);
			}
		}
	}
     

	/**
	 * Each button is left out when its label is null. Confirming dismisses the dialog, opens
	 * LoginAct and finishes this screen. setCancelable(false) keeps the back key from closing it.
	 * The success path passes only a confirm label.
	 */
	public void dialog(Context context,String title,String yes,String no){
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(title);
		if (yes != null){
			builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(ResetPasAct.this, LoginAct.class);
					startActivity(intent);
					ResetPasAct.this.finish();
				}
			});
		}

		if (no != null){
			builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		builder.setCancelable(false);
		builder.show();
	}
}
