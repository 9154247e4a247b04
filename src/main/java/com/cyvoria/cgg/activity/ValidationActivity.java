/*
 * Last step of sign-up. It receives the account details from the caller (email, password, name,
 * mobile number, country code and an EU-citizen flag) and takes an SMS verification code. A worker
 * thread creates the account, stores the server reply in the shared response field and signals the
 * handler with 2 for success, 3 for failure or no reply, or 28 for no network. On 2, the number,
 * country code and password go back as the result, and CreateAccountActivity is finished along
 * with this screen. On 3, the stored message chooses the toast.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.data.Response;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

public class ValidationActivity extends BaseActivity {
	private String email;
	private String password;
	private String name;
	private String verificationCode;
	private String mobileNo;
	private String mobileCountryNo;
	private Button btnSure;
	/**
	 * Written by SignUpThread before it sends 3, and read by the handler when it handles 3.
	 */
	private Response response;
	private boolean isEUCitizen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validation);
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		email = intent.getStringExtra("email");
		password = intent.getStringExtra("password");
		name = intent.getStringExtra("name");
		mobileNo = intent.getStringExtra("mobileNo");
		mobileCountryNo = intent.getStringExtra("mobileCountryNo");
		// Defaults to false when the extra is absent.
		isEUCitizen = intent.getBooleanExtra("isEUCitizen", false);
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getString(R.string.verification_code_title));

		btnSure = (Button) findViewById(R.id.bt_sure);

		EditText etCode = (EditText) findViewById(R.id.et_code);
		etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The button is enabled only while the field has text; trimming happens later, so a
            // code made only of spaces still enables it.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    btnSure.setEnabled(true);
                    btnSure.setBackgroundResource(R.drawable.bt_default_sel);
                } else {
                    btnSure.setEnabled(false);
                    btnSure.setBackgroundResource(R.drawable.bt_press_shape);
                }
            }
        });

		btnSure.setOnClickListener(view -> {
            // Trimmed here, so stray spaces around the code are not sent.
            verificationCode = etCode.getText().toString().trim();
            DialogUtil.showCustomProgressDialog(this, getString(R.string.waiting));
            new SignUpThread().start();
        });

		ImageView ivTitle = (ImageView) findViewById(R.id.back);
		ivTitle.setOnClickListener(view -> finish());
	}

	/**
	 * Handles codes 2 (success), 3 (server failure) and 28 (no network); the progress dialog is
	 * hidden for every code, unknown ones included.
	 */
	private final Handler mHandler = new SoftHandler<ValidationActivity>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtil.hideCustomProgressDialog();

            switch (msg.what) {
                case 2:
                    ToastUtil.makeTextImmediately(getString(R.string.create_account_successfully), Toast.LENGTH_SHORT);

                    Intent intent = new Intent();
                    intent.putExtra("mobileNo", mobileNo);
                    intent.putExtra("mobileCountryNo", mobileCountryNo);
                    intent.putExtra("password", password);
                    setResult(RESULT_OK, intent);

                    // CreateAccountActivity exposes a static instance; finishing it as well takes
                    // the user past both sign-up screens.
                    if (null != CreateAccountActivity.getInstance()) {
                        CreateAccountActivity.getInstance().finish();
                    }

                    finish();

                    return;
                        
                case 3:
                    // Null when the call returned nothing, which leads to the generic retry toast.
                    // These matches are exact and case-sensitive.
                    String message = response != null ? response.getMessage() : null;
                    if ("Wrong sms verification".equals(message)) {
                        ToastUtil.makeTextImmediately(getString(R.string.wrong_sms), Toast.LENGTH_SHORT);

                        return;
                    }

                    if ("duplicateEmail".equals(message)) {
                        ToastUtil.makeTextImmediately(getString(R.string.duplicate_email), Toast.LENGTH_SHORT);

                        return;
                    }

                    ToastUtil.makeTextImmediately(getString(R.string.error_retry), Toast.LENGTH_SHORT);
                    
                    return;

                case 28:
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    
                    return;

                default:
                    return;
            }
        }
    });

	private class SignUpThread extends Thread {

		@Override
		public void run() {
			super.run();

			// Without a connection, no request is made and 28 is sent.
			if (ToolUtil.checkNetworkState(ValidationActivity.this)) {
				// The password is sent as the lower-cased result of MD5Util.md5, while the plain
				// value is kept for the result intent.
				response = HttpUtil.createAccount2(email, MD5Util.md5(password).toLowerCase(),
						"YOUR_CLIENT_ID", name, mobileNo, mobileCountryNo, verificationCode, isEUCitizen);

				// Any status other than exactly "success", or a missing reply, counts as failure.
				if ((response == null) || !"success".equals(response.getStatus())) {
                    mHandler.sendEmptyMessage(3);

                    return;
                }

                mHandler.sendEmptyMessage(2);

                return;
			}

            mHandler.sendEmptyMessage(28);
		}
	}

}
