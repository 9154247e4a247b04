/*
 * Changes the signed-in employee's mobile number in three server round trips, each run on its own
 * worker thread that reports back through mHandler by message code. The request-code button first
 * validates the input (checkData) and checks the new number with the server (CheckMobileNoThread,
 * 58/59). On success a confirmation dialog starts SendSmsThread (50/51), and a 60-second
 * CountTimeThread then locks the button. The sure button sends the typed code with
 * ChangeMobileNoThread (54/55), which updates the cached UserInfo and finishes with RESULT_OK. The
 * threads write map and the handler reads it, while checkData refreshes noCode and newMobile,
 * which the threads and the dialog read afterwards.
 */
package com.cyvoria.cgg.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.PhoneInfo;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

import java.util.Map;

public class ChangeMobileActivity extends BaseActivity {
	private static final String TAG = ChangeMobileActivity.class.getCanonicalName();

	private Button btnRequestCode;
	private EditText etCode;
	private EditText etNoCode;
	private EditText etMobileNo;

	/**
	 * Taken from EmployeeApplication in initData. It is also the object whose mobile fields are
	 * overwritten after a successful change.
	 */
	private UserInfo userInfo;
	private long employeeId;
    private String oldMobile;
    private String oldMobileCountryNo;

	/**
	 * Seconds left on the resend countdown. CountTimeThread writes it, and the handler reads it on
	 * each tick message.
	 */
	private int countTime;

	private String code;
	private String email;
	private String name;
	/**
	 * noCode and newMobile are refreshed by each checkData call. The worker threads and codeDialog
	 * read them afterwards, so checkData must run before any request.
	 */
	private String noCode;
	private String newMobile;

	/**
	 * Result of the latest request, replaced by whichever worker thread ran last. The handler
	 * reads its message entry to choose the toast text.
	 */
	private Map<String, Object> map;

	private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case matches a code posted by one worker thread. Server message strings are
            // mapped to localized toasts, and any unrecognized message falls back to a generic
            // text.
            switch (msg.what) {
                case 28://bad network
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    break;
                case 56://countdown tick
                    btnRequestCode.setText(String.valueOf(countTime));
                    break;
                case 57://countdown finished
                    btnRequestCode.setEnabled(true);
                    btnRequestCode.setText(getString(R.string.get));
                    btnRequestCode.setBackgroundResource(R.drawable.bt_green_sel);
                    break;
                case 50://send sms succeeded
                    DialogUtil.hideCustomProgressDialog();
                    btnRequestCode.setEnabled(false);
                    btnRequestCode.setBackgroundResource(R.color.light_gray);
                    // The button stays disabled and grey during the countdown, so no second SMS
                    // can be requested until case 57 re-enables it.
                    new CountTimeThread().start();
                    break;
                case 51: {//send sms failed
                    DialogUtil.hideCustomProgressDialog();
                    String result = (String) map.get("message");
                    if ("wrong appId".equals(result)) {
                        ToastUtil.makeTextImmediately(getString(R.string.wrong_appid), Toast.LENGTH_SHORT);
                    } else if ("Duplicate mobileNo".equals(result)) {
                        ToastUtil.makeTextImmediately(getString(R.string.duplication_mobileno), Toast.LENGTH_SHORT);
                    } else if ("duplicateEmail".equals(result)) {
                        ToastUtil.makeTextImmediately(getString(R.string.duplicate_email), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.makeTextImmediately(getString(R.string.error_retry), Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 58: {//check mobile succeeded
                    DialogUtil.hideCustomProgressDialog();
                    String message = (String) map.get("message");
                    // A message of mobileVerificationOnly selects the dialog text that names only
                    // the mobile. Any other message selects the text that names both the mobile
                    // and the email.
                    codeDialog("mobileVerificationOnly".equals(message));
                    break;
                }
                case 59: {//check mobile failed
                    DialogUtil.hideCustomProgressDialog();
                    String message = (String) map.get("message");
                    if ("Wrong appId".equals(message)) {
                        ToastUtil.makeTextImmediately(getString(R.string.wrong_appid), Toast.LENGTH_SHORT);
                    } else if ("Duplicate mobileNo".equals(message)) {
                        ToastUtil.makeTextImmediately(getString(R.string.duplication_mobileno), Toast.LENGTH_SHORT);
                    } else if ("duplicateEmail".equals(message)) {
                        ToastUtil.makeTextImmediately(getString(R.string.duplicate_email), Toast.LENGTH_SHORT);
                    } else if ("cannotReuseMobileNo".equals(message)) {
                        ToastUtil.makeTextImmediately(getString(R.string.can_not_reuse_mobile_no), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.makeTextImmediately(getString(R.string.error_retry), Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 55: {//change mobile failed
                    DialogUtil.hideCustomProgressDialog();
                    String result = (String) map.get("message");
                    if ("Employee id not match".equals(result)) {
                        ToastUtil.makeTextImmediately(getString(R.string.employee_id_not_match), Toast.LENGTH_SHORT);
                    } else if ("Wrong sms verification".equals(result)) {
                        ToastUtil.makeTextImmediately(getString(R.string.wrong_sms_ver), Toast.LENGTH_SHORT);
                    } else if ("Verification problem".equals(result)) {
                        ToastUtil.makeTextImmediately(getString(R.string.ver_problem), Toast.LENGTH_SHORT);
                    } else if ("No such employee".equals(result)) {
                        ToastUtil.makeTextImmediately(getString(R.string.no_such_employee), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.makeTextImmediately(getString(R.string.change_mobile_false), Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 54://change mobile succeeded
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.change_mobile_success), Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }

        /**
         * Asks the user to confirm sending the verification code.
         *
         * @param only whether the verification goes to the mobile number only
         */
        private void codeDialog(boolean only) {
            // Shadows the field to hold the display form. For example, noCode 44 and number 12345
            // give "+44 12345".
            String newMobile = "+" + noCode + " " + ChangeMobileActivity.this.newMobile;
            AlertDialog.Builder builder = new AlertDialog.Builder(ChangeMobileActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setMessage(only ?
                    String.format(getResources().getString(R.string.send_message_number_mobile_only), newMobile) :
                    String.format(getResources().getString(R.string.send_message_number), newMobile, email));
            // Only the positive button sends the SMS. Cancelling leaves the number checked, but no
            // code is sent and the button stays enabled.
            builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                DialogUtil.showCustomProgressDialog(ChangeMobileActivity.this, getString(R.string.waiting));
                new SendSmsThread().start();
                dialog.dismiss();
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            // The dialog cannot be cancelled, so the user must pick one of the two buttons.
            builder.setCancelable(false);
            builder.show();
        }
    });

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mobile);
		// initData runs first because initView displays oldMobileCountryNo and oldMobile.
		initData();
		initView();
	}

    private void initData() {
        userInfo = EmployeeApplication.getInstance().getUserInfo();
        this.oldMobile = userInfo.getMobileNo();
        this.employeeId = userInfo.getId();
        this.email = userInfo.getEmail();
        this.name = userInfo.getName();
        this.oldMobileCountryNo = userInfo.getMobileCountryNo();
    }

	private void initView() {
		TextView tvOldMobile = (TextView) findViewById(R.id.tv_oldMobile);
		tvOldMobile.setText("+" + oldMobileCountryNo + " " + oldMobile);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.change_mobile));
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRequestCode = (Button) findViewById(R.id.bt_requestCode);
		btnRequestCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkData()) {
                    checkMobileNo();
				}
			}
		});
		Button btnSure = (Button) findViewById(R.id.bt_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkData runs again here and re-reads the country code and number, so the
				// change request uses what is on screen at submit time rather than what was there
				// when the code was requested.
				code = etCode.getText().toString();
				if (checkData()) {
					if (code.isEmpty()) {
						ToastUtil.makeTextImmediately(getString(R.string.empty_verification_code), Toast.LENGTH_SHORT);
					} else {
						// Starting the thread before showing the dialog is harmless: the result
						// reaches the UI through mHandler, which is processed only after this
						// click handler returns.
						new ChangeMobileNoThread().start();
						DialogUtil.showCustomProgressDialog(ChangeMobileActivity.this, getString(R.string.waiting));
					}
				}
			}
		});

		etCode = (EditText) findViewById(R.id.et_code);

		etNoCode = (EditText) findViewById(R.id.et_noCode);
		PhoneInfo phoneInfo = new PhoneInfo(this);
		// Pre-fills the country code field from PhoneInfo. The user can still edit it.
		String zipCode = phoneInfo.getCountryZipCode();
		etNoCode.setText(zipCode);

		etMobileNo = (EditText) findViewById(R.id.et_mobileNo);
	}

	/**
	 * Copies both fields into noCode and newMobile, then rejects an empty country code, an empty
	 * number, or an unchanged pair. Each failure shakes the offending field and shows a toast.
	 */
	public boolean checkData() {
		noCode = etNoCode.getText().toString();
		newMobile = etMobileNo.getText().toString();
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.widget_shake);
		if (TextUtils.isEmpty(noCode)) {
			etNoCode.startAnimation(shake);
			ToastUtil.makeTextImmediately(getString(R.string.mobile_country_empty), Toast.LENGTH_SHORT);
			return false;
		}

		if (TextUtils.isEmpty(newMobile)) {
			etMobileNo.startAnimation(shake);
			ToastUtil.makeTextImmediately(getString(R.string.mobile_empty), Toast.LENGTH_SHORT);
			return false;
		}

		// Both parts must match to be rejected. With an old number of +44 555, entering 44 and 555
		// fails, while 1 and 555 passes.
		if (noCode.equals(oldMobileCountryNo) && newMobile.equals(oldMobile)) {
			etMobileNo.startAnimation(shake);
			ToastUtil.makeTextImmediately(getString(R.string.can_not_reuse_mobile_no), Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	private void checkMobileNo() {
		// Length limits apply only before the server check: more than 10 characters of country
		// code or 20 of number stops here with a long toast and no progress dialog.
		if (noCode.length() > 10) {
			ToastUtil.makeTextDefault(this, getString(R.string.mobile_country_nimiety), Toast.LENGTH_LONG);
			return;
		}

		if (newMobile.length() > 20) {
			ToastUtil.makeTextDefault(this, getString(R.string.mobile_nimiety), Toast.LENGTH_LONG);
			return;
		}

		DialogUtil.showCustomProgressDialog(this, getString(R.string.waiting));
		new CheckMobileNoThread().start();
	}

	private class SendSmsThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (ToolUtil.checkNetworkState(ChangeMobileActivity.this)) {
                if (map != null) {
                    map.clear();
                }
				// On success, message 50 starts the countdown. Any other status posts 51, and the
				// handler reads the server message left in map to pick the toast.
				map = HttpUtil.verifyMobileNo(email, MD5Util.md5("password").toLowerCase(), name, newMobile, noCode, "YOUR_APP_ID");
                if ("tokenTimeOut".equals(map.get("broadcastType"))) {
                    return;
                }
				if ("success".equals(map.get("status"))) {
					mHandler.sendEmptyMessage(50);
				} else {
					mHandler.sendEmptyMessage(51);
				}
			} else {
				mHandler.sendEmptyMessage(28);
			}
		}
	}

	public class CountTimeThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The count decrements before each tick message, so the button shows 59 down to 0,
			// roughly one second apart, before message 57 restores it.
			countTime = 60;
			while (countTime > 0) {
				try {
					countTime--;
					mHandler.sendEmptyMessage(56);
					sleep(1000);
				} catch (InterruptedException e) {
					Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
					Thread.currentThread().interrupt();
				}
			}
			mHandler.sendEmptyMessage(57);
		}
	}

	private class CheckMobileNoThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (ToolUtil.checkNetworkState(ChangeMobileActivity.this)) {
                if (map != null) {
                    map.clear();
                }
				// The server check uses the employee id and email together with the new number. A
				// success message of mobileVerificationOnly changes the wording of the next
				// dialog.
				map = HttpUtil.checkMobileNo(noCode, newMobile, "YOUR_APP_ID", userInfo.getId(), email);
                if ("tokenTimeOut".equals(map.get("broadcastType"))) {
                    return;
                }
				if ("success".equals(map.get("status"))) {
					mHandler.sendEmptyMessage(58);
				} else {
					mHandler.sendEmptyMessage(59);
				}
			} else {
				mHandler.sendEmptyMessage(28);
			}
		}
	}

	private class ChangeMobileNoThread extends Thread {

		@Override
		public void run() {
			super.run();
			if (ToolUtil.checkNetworkState(ChangeMobileActivity.this)) {
                if (map != null) {
                    map.clear();
                }
				// Sends the employee id, the new number, the country code and the SMS code read at
				// submit time.
				map = HttpUtil.changeMobileNo(employeeId, newMobile, noCode, code);
                if ("tokenTimeOut".equals(map.get("broadcastType"))) {
                    return;
                }
				if ("success".equals(map.get("status"))) {
                    // The cached profile is updated before message 54, so when the activity
                    // finishes with RESULT_OK the application already holds the new number.
                    updateUserInfo();
					mHandler.sendEmptyMessage(54);
				} else {
					mHandler.sendEmptyMessage(55);
				}
			} else {
				mHandler.sendEmptyMessage(28);
			}
		}

        /**
         * Writes the new number and country code into the shared UserInfo and stores it back in
         * EmployeeApplication, so later reads through getUserInfo return them.
         */
        private void updateUserInfo() {
            userInfo.setMobileNo(newMobile);
            userInfo.setMobileCountryNo(noCode);
            EmployeeApplication.getInstance().setUserInfo(userInfo);
        }
	}
}
