/*
 * Collects sign-up details, validates them on the UI thread, and then runs two background requests
 * in turn: a mobile-number check, and, once the user confirms a dialog, a verification request.
 * Both worker threads store the server response in the shared map and post a message code to the
 * handler. The handler hides the progress dialog and either shows a toast, opens the confirmation
 * dialog, or starts ValidationActivity with the entered values. The fields email, password, name,
 * mobileNo and mobileCountryNo are set by checkedData and later read by the threads and the
 * handler, so validation must run before any request.
 */
package com.cyvoria.cgg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.PhoneInfo;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

import java.util.Map;

public class CreateAccountActivity extends BaseActivity {

	private EditText etEmail;
	private EditText etPassword;
	private EditText etConfirmPassword;
	private EditText etName;
	private EditText etMobileNo;
	
	private EditText etCode;

	private String email;
	private String password;
	private String name;
	private String mobileNo;
	private String mobileCountryNo;
	
	/**
	 * Last server response; each worker thread replaces it before posting, and the handler reads
	 * its "message" entry for codes 51, 58 and 59.
	 */
	private Map<String, Object> map;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no instance is
	 * alive.
	 */
	private static CreateAccountActivity instance;

	/**
	 * Runs on the UI thread and reacts to codes posted by the two worker threads. 58 and 59 come
	 * from the mobile check, 50 and 51 from the verification request, and 28 from either thread
	 * when the network check fails.
	 */
	private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 28:
					DialogUtil.hideCustomProgressDialog();
					ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
					break;
				case 50:
					DialogUtil.hideCustomProgressDialog();
					// Hands every collected value to the next screen; isEUCitizen is copied from
					// the intent that started this activity and defaults to false.
					Intent intent = new Intent(CreateAccountActivity.this, ValidationActivity.class);
					intent.putExtra("email", email);
					intent.putExtra("password", password);
					intent.putExtra("name", name);
					intent.putExtra("mobileNo", mobileNo);
					intent.putExtra("mobileCountryNo", mobileCountryNo);
					intent.putExtra("isEUCitizen", getIntent().getBooleanExtra("isEUCitizen", false));
					startActivity(intent);
					break;
				case 51:
					DialogUtil.hideCustomProgressDialog();
					String message = (String) map.get("message");
					// Server messages are matched as exact strings; any other text, including
					// null, falls through to the generic retry toast.
					if ("Wrong appId".equals(message))
						ToastUtil.makeTextImmediately(getString(R.string.wrong_appid),Toast.LENGTH_SHORT);
					else if ("Duplicate mobileNo".equals(message))
						ToastUtil.makeTextImmediately(getString(R.string.duplication_mobileno),Toast.LENGTH_SHORT);
					else if ("duplicateEmail".equals(message))
						ToastUtil.makeTextImmediately(getString(R.string.duplicate_email),Toast.LENGTH_SHORT);
					else
						ToastUtil.makeTextImmediately(getString(R.string.error_retry),Toast.LENGTH_SHORT);
					break;
				case 58:
					DialogUtil.hideCustomProgressDialog();
					// The dialog uses the mobile-only wording only when the server message is
					// exactly "mobileVerificationOnly".
					codeDialog("mobileVerificationOnly".equals((String) map.get("message")));
					break;
				case 59:
					DialogUtil.hideCustomProgressDialog();
					// Same mapping as code 51, with one extra case for "cannotReuseMobileNo".
					String message1 = (String) map.get("message");
					if ("Wrong appId".equals(message1))
						ToastUtil.makeTextImmediately(getString(R.string.wrong_appid),Toast.LENGTH_SHORT);
					else if ("Duplicate mobileNo".equals(message1))
						ToastUtil.makeTextImmediately(getString(R.string.duplication_mobileno),Toast.LENGTH_SHORT);
					else if ("duplicateEmail".equals(message1))
						ToastUtil.makeTextImmediately(getString(R.string.duplicate_email),Toast.LENGTH_SHORT);
					else if ("cannotReuseMobileNo".equals(message1))
						ToastUtil.makeTextImmediately(getString(R.string.can_not_reuse_mobile_no),Toast.LENGTH_SHORT);
					else
						ToastUtil.makeTextImmediately(getString(R.string.error_retry),Toast.LENGTH_SHORT);
					break;
			}
		}

		private void codeDialog(boolean mobileOnly) {
			// For example, country code "44" and number "7700" give "+44 7700".
			String phoneNum = "+" + mobileCountryNo + " " + mobileNo;
			AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setMessage(mobileOnly ? String.format(getResources().getString(R.string.send_message_number_mobile_only), phoneNum) :
					String.format(getResources().getString(R.string.send_message_number), phoneNum, email));
			// Confirming shows the progress dialog again and starts the verification thread, whose
			// result arrives as code 50 or 51.
			builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
				DialogUtil.showCustomProgressDialog(CreateAccountActivity.this, getString(R.string.waiting));
				new SendSmsThread().start();
				dialog.dismiss();
			});
			builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
			// Not cancelable, so only the two buttons can close it.
			builder.setCancelable(false);
			builder.show();
		}
	});

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_create_account);
		getWindow().setBackgroundDrawable(null);
		initView();
		instance = this;
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.create_an_account);
		((Button) findViewById(R.id.signUp)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check starts only after every local validation rule passes.
				if (checkedData()) {
					checkMobileNo();
				}
			}
		});
		((TextView) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateAccountActivity.this.finish();
			}
		});
		etEmail = (EditText) findViewById(R.id.email);
		etPassword = (EditText) findViewById(R.id.password);
		etConfirmPassword = (EditText) findViewById(R.id.confirmPassword);
		etName = (EditText) findViewById(R.id.name);
		etMobileNo = (EditText) findViewById(R.id.mobileNo);
		etCode = (EditText) findViewById(R.id.et_code);
		PhoneInfo phoneInfo = new PhoneInfo(CreateAccountActivity.this);
		// The country code detected by PhoneInfo only pre-fills the field; checkedData reads the
		// field again, so any edit by the user wins.
		mobileCountryNo = phoneInfo.getCountryZipCode();
		etCode.setText(mobileCountryNo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Reads every input into the fields and applies the rules in a fixed order: country code,
	 * mobile number, email, name, then password. It stops at the first failure, shows a toast
	 * (shaking the field for most rules) and returns false; it returns true only when all rules
	 * pass.
	 */
	private boolean checkedData() {
		email = ((EditText) findViewById(R.id.email)).getText().toString();
		password = ((EditText) findViewById(R.id.password)).getText().toString();
		String confirmPassword = ((EditText) findViewById(R.id.confirmPassword)).getText().toString();
		name = ((EditText) findViewById(R.id.name)).getText().toString();
		// The name is converted by EmojiUtil before any check, so the emptiness test and the
		// request both use the converted text.
		name = EmojiUtil.tranEmojiToUnicode(name);
		mobileNo = ((EditText) findViewById(R.id.mobileNo)).getText().toString();
		mobileCountryNo = etCode.getText().toString();
		Animation shake = AnimationUtils.loadAnimation(this,R.anim.widget_shake);
		if("".equals(mobileCountryNo)){
			ToastUtil.makeTextImmediately( getString(R.string.mobile_country_empty) , Toast.LENGTH_SHORT);
			return false;
		}
		// An 11-character country code is rejected here, while 10 characters pass.
		if(mobileCountryNo.length() > 10){
			ToastUtil.makeTextDefault( this, getString(R.string.mobile_country_nimiety) , Toast.LENGTH_LONG);
			return false;
		}
		if ("".equals(mobileNo)) {
			etMobileNo.startAnimation(shake);
			ToastUtil.makeTextImmediately(getString(R.string.mobile_empty), Toast.LENGTH_SHORT);
			return false;
		}else if(mobileNo.length() > 20){
			ToastUtil.makeTextDefault( this, getString(R.string.mobile_nimiety) , Toast.LENGTH_LONG);
			return false;
		}
		if (!ToolUtil.isValidEmailAddress(email) || email == null) {
			etEmail.startAnimation(shake);
			ToastUtil.makeTextImmediately(getString(R.string.not_valid_eamil_address), Toast.LENGTH_SHORT);
			return false;
		}
		if ("".equals(name)) {
			etName.startAnimation(shake);
			ToastUtil.makeTextImmediately(getString(R.string.name_empty), Toast.LENGTH_SHORT);
			return false;
		}
		// When both passwords are non-empty and equal, the password must still pass
		// ToolUtil.checkPassword. Otherwise the else branch reports an empty password, an empty
		// confirmation, or a mismatch, in that order.
		if (password.length() > 0 && confirmPassword.length() > 0 && password.equals(confirmPassword)) {
			if (!ToolUtil.checkPassword(password)){
				etPassword.startAnimation(shake);
				etConfirmPassword.startAnimation(shake);
				ToastUtil.makeTextImmediately(getString(R.string.create_wrong_password),Toast.LENGTH_SHORT);
				return false;
			}
			return true;
		} else {
	         if ("".equals(password)) {
				etPassword.startAnimation(shake);
				ToastUtil.makeTextImmediately(getString(R.string.create_wrong_password),Toast.LENGTH_SHORT);
				return false;
			}else if("".equals(confirmPassword)){
				etConfirmPassword.startAnimation(shake);
				ToastUtil.makeTextImmediately(getString(R.string.create_wrong_password),Toast.LENGTH_SHORT);
				return false;
			}else {
				etPassword.startAnimation(shake);
				etConfirmPassword.startAnimation(shake);
				ToastUtil.makeTextImmediately(getString(R.string.password_inconformity), Toast.LENGTH_SHORT);
				return false;
			}
		}
	}
	
	/**
	 * The progress dialog shown here is hidden by the handler when code 28, 58 or 59 arrives.
	 */
	private void checkMobileNo() {
		DialogUtil.showCustomProgressDialog(CreateAccountActivity.this, getString(R.string.waiting));
		new CheckMobileNoThread().start();
	}
	
	private class CheckMobileNoThread extends Thread {
		@Override
		public void run() {
			super.run();
			// When the network check fails, no request is made and code 28 is posted instead.
			if(ToolUtil.checkNetworkState(CreateAccountActivity.this)){
				if(map != null)
					map.clear();
				map = HttpUtil.checkMobileNo(mobileCountryNo, mobileNo, "YOUR_APP_ID", 0L, email);
				// On a "tokenTimeOut" broadcast type the thread returns without posting, so the
				// handler gets no message for this attempt.
				if ("tokenTimeOut".equals(map.get("broadcastType")))
					return;
				if("success".equals(map.get("status")))
					mHandler.sendEmptyMessage(58);
				else
					mHandler.sendEmptyMessage(59);
			}else{
				mHandler.sendEmptyMessage(28);
			}
		}
	}

	private class SendSmsThread extends Thread {
		@Override
		public void run() {
			super.run();
			if(ToolUtil.checkNetworkState(CreateAccountActivity.this)){
				if(map != null)
					map.clear();
				// The password is sent as its MD5 digest string, lowercased, never as the typed
				// text.
				map = HttpUtil.verifyMobileNo(email, MD5Util.md5(password).toLowerCase(), name, mobileNo, mobileCountryNo, "YOUR_APP_ID");
				if ("tokenTimeOut".equals(map.get("broadcastType")))
					return;
				if("success".equals(map.get("status")))
					mHandler.sendEmptyMessage(50);
				else
					mHandler.sendEmptyMessage(51);
			}else{
				mHandler.sendEmptyMessage(28);
			}
		}
	}
	
	/**
	 * Starts the screen for a result with request code 8; the isEUCitizen flag passed here is
	 * forwarded to ValidationActivity on code 50.
	 */
	public static void startCreateAccountActivity(Activity activity, boolean isEUCitizen) {
		Intent intent = new Intent(activity, CreateAccountActivity.class);
		intent.putExtra("isEUCitizen", isEUCitizen);
		activity.startActivityForResult(intent, 8);
	}
	
	public static CreateAccountActivity getInstance() {
		return instance;
	}
}
