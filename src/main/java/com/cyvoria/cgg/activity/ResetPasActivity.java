/*
 * Collects a country calling code and a mobile number and asks the server to start a password
 * reset, by email or by SMS depending on the button pressed. Both buttons run checkInput on the UI
 * thread, which copies the two fields into countryCode and mobileNo; then they set type and start
 * ResetPasswordThread, which reads those fields and makes a blocking HttpUtil call. The thread
 * hands the Response to LoadDataHandler on the main thread. On "success" it opens
 * ResetPasWithCodeActivity with the returned Long id; on any other status it shows a localized
 * error toast.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.data.Response;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.PhoneInfo;
import com.cyvoria.cgg.util.ToastUtil;

import java.lang.ref.SoftReference;

public class ResetPasActivity extends BaseActivity {
    private EditText etCountry;
    private EditText etMobileNo;
    /**
     * Built while the activity is constructed on the main thread, so its messages arrive there; it
     * holds the activity only through a soft reference.
     */
    private LoadDataHandler mHandler = new LoadDataHandler(this);

    /**
     * Holds "email" or "sms" and is sent as the reset type; it is set just before the thread
     * starts.
     */
    private String type;
    /**
     * countryCode and mobileNo are filled by checkInput and read later by ResetPasswordThread, so
     * they carry the values as they were at the click.
     */
    private String countryCode;
    private String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_resetpas);
        initView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(R.string.reset_paw);

        ImageView ivTitle = (ImageView) findViewById(R.id.back);
        ivTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 通过手机号发邮件重新设置
        Button btnEmail = (Button) findViewById(R.id.btn_email);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkInput has to run first because it validates the input and also stores the
                // text that the thread sends.
                if (checkInput()) {
                    DialogUtil.showCustomProgressDialog(ResetPasActivity.this, getString(R.string.waiting));
                    // Set before start() so the thread reads "email"; the SMS button does the same
                    // with "sms".
                    type = "email";

                    new ResetPasswordThread().start();
                }
            }
        });

        // 通过手机号发短信重新设置
        Button btnSms = (Button) findViewById(R.id.btn_sms);
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInput()) {
                    DialogUtil.showCustomProgressDialog(ResetPasActivity.this, getString(R.string.waiting));
                    type = "sms";

                    new ResetPasswordThread().start();
                }
            }
        });

        // Captured by the focus listener below, which shows this icon only while the number field
        // has focus.
        final ImageView ivclear = (ImageView) findViewById(R.id.clear);
        ivclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the number and leaves the country code.
                etMobileNo.setText("");
            }
        });

        etCountry = (EditText) findViewById(R.id.et_country);
        PhoneInfo phoneInfo = new PhoneInfo(ResetPasActivity.this);
        // Prefills the code from PhoneInfo; the user can still edit it, and checkInput only
        // rejects it when it is empty.
        etCountry.setText(phoneInfo.getCountryZipCode());

        etMobileNo = (EditText) findViewById(R.id.et_mobileNo);
        etMobileNo.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivclear.setVisibility(View.VISIBLE);
            } else {
                ivclear.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks the country code first and then the number, and stops at the first empty one, which
     * shakes and shows a toast. Only emptiness is checked, so spaces or letters go on to the
     * server. For example, country "44" with an empty number shakes only the number field.
     */
    private boolean checkInput() {
        countryCode = etCountry.getText().toString();
        mobileNo = etMobileNo.getText().toString();
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.widget_shake);

        if (TextUtils.isEmpty(countryCode)) {
            etCountry.startAnimation(shake);
            ToastUtil.makeTextImmediately(getString(R.string.mobile_country_empty), Toast.LENGTH_SHORT);

            return false;
        }

        if (TextUtils.isEmpty(mobileNo)) {
            etMobileNo.startAnimation(shake);
            ToastUtil.makeTextImmediately(getString(R.string.mobile_empty), Toast.LENGTH_SHORT);

            return false;
        }

        return true;
    }

    /**
     * Puts the server-issued id in the "id" extra, which the next screen reads with getLongExtra;
     * this screen stays on the back stack.
     */
    private void intent2Next(long id) {
        Intent intent = new Intent(this, ResetPasWithCodeActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Maps server error keys to localized strings, ignoring case. A null or empty message is
     * treated as a network failure, and an unknown key is shown as received. For example,
     * "MOBILENOTFOUND" gives mobile_not_fount.
     */
    private String getTranslationMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return getString(R.string.bad_network);
        }

        if ("wrongAppId".equalsIgnoreCase(message)) {
            return getString(R.string.wrong_app_id);
        }

        if ("mobileNotFound".equalsIgnoreCase(message)) {
            return getString(R.string.mobile_not_fount);
        }

        if ("invalidResetType".equalsIgnoreCase(message)) {
            return getString(R.string.invalid_reset_type);
        }

        if ("cannotSendEmail".equalsIgnoreCase(message)) {
            return getString(R.string.cannot_send_email);
        }

        if ("cannotSendSms".equalsIgnoreCase(message)) {
            return getString(R.string.cannot_send_sms);
        }

        return message;
    }

    private class ResetPasswordThread extends Thread {

        @Override
        public void run() {
            super.run();

            // This blocking network call is why the work runs off the main thread; the reply,
            // possibly null, travels as msg.obj.
            Response<Long> response = HttpUtil.requestResetPassword(countryCode, mobileNo, type);

            Message msg = Message.obtain();
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

    private static class LoadDataHandler extends Handler {
        private SoftReference<ResetPasActivity> activitySRF;

        private LoadDataHandler(ResetPasActivity activity) {
            this.activitySRF = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped and the progress dialog
            // is not touched.
            if (this.activitySRF == null || this.activitySRF.get() == null) {
                return;
            }

            DialogUtil.hideCustomProgressDialog();

            Response response = (Response) msg.obj;

            // A null response hides the dialog but shows no message.
            if (response == null) {
                return;
            }

            // On "success" in any case, the data is treated as the Long reset id and passed on;
            // every other status goes through getTranslationMessage.
            if ("success".equalsIgnoreCase(response.getStatus())) {
                ToastUtil.makeTextImmediately(this.activitySRF.get().getString(R.string.sms_tip), Toast.LENGTH_SHORT);
                this.activitySRF.get().intent2Next((Long) response.getData());
            } else {
                ToastUtil.makeTextImmediately(this.activitySRF.get().getTranslationMessage(response.getMessage()), Toast.LENGTH_SHORT);
            }
        }
    }
}
