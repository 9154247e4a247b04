/*
 * Second step of the password reset. It takes the id from the previous screen, a verification code
 * and a new password typed twice. On confirm, a worker thread first verifies the code for that id
 * and, only if that succeeds, sets the new password. The Response that ends this chain goes to
 * LoadDataHandler on the main thread. On success the handler closes the tracked activities and
 * opens LoginActivity; on failure it shows a localized toast.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.data.Response;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

import java.lang.ref.SoftReference;

public class ResetPasWithCodeActivity extends BaseActivity {

    private EditText etCode;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    private LoadDataHandler mHandler = new LoadDataHandler(this);

    private String code;
    private String newPassword;
    /**
     * The reset id from the "id" extra; it stays 0 when the intent or the extra is missing.
     */
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pas_with_code);

        initData();
        initView();
    }

    private void initData() {
        if (null == getIntent()) {
            return;
        }

        // Reads the long written by ResetPasActivity.intent2Next, with 0 as the default.
        id = getIntent().getLongExtra("id", 0);
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(R.string.reset_paw);

        ImageView ivTitle = (ImageView) findViewById(R.id.back);
        ivTitle.setOnClickListener(view -> finish());

        etCode = (EditText) findViewById(R.id.et_code);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);

        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // checkInput also stores code and newPassword for the thread, so it must run before
        // start().
        btnConfirm.setOnClickListener(view -> {
            if (checkInput()) {
                DialogUtil.showCustomProgressDialog(ResetPasWithCodeActivity.this, getString(R.string.waiting));

                new ResetPasswordThread().start();
            }
        });
    }

    /**
     * Runs the checks in order: code present, new password present, confirmation present, the two
     * passwords equal, then ToolUtil.checkPassword. The first failure shakes the related fields,
     * shows a toast and returns false. For example, "abc1" and "abc2" fail at the match step and
     * shake both password fields.
     */
    private boolean checkInput() {
        code = etCode.getText().toString();
        newPassword = etNewPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.widget_shake);

        if (TextUtils.isEmpty(code)) {
            etCode.startAnimation(shake);
            ToastUtil.makeTextImmediately(getString(R.string.empty_verification_code), Toast.LENGTH_SHORT);

            return false;
        }

        if (TextUtils.isEmpty(newPassword)) {
            etNewPassword.startAnimation(shake);
            ToastUtil.makeTextImmediately(getString(R.string.create_wrong_password), Toast.LENGTH_SHORT);

            return false;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            etConfirmPassword.startAnimation(shake);
            ToastUtil.makeTextImmediately(getString(R.string.create_wrong_password), Toast.LENGTH_SHORT);

            return false;
        }

        // String.equals is exact and case-sensitive, so a trailing space makes the passwords
        // differ.
        if (!newPassword.equals(confirmPassword)) {
            etNewPassword.startAnimation(shake);
            etConfirmPassword.startAnimation(shake);
            ToastUtil.makeTextImmediately(getString(R.string.password_inconformity), Toast.LENGTH_SHORT);

            return false;
        }

        // By this point both passwords are non-empty and equal, so only ToolUtil.checkPassword
        // decides this step.
        if ((newPassword.length() > 0 && confirmPassword.length() > 0 && newPassword.equals(confirmPassword))) {
            if (!ToolUtil.checkPassword(newPassword)) {
                etNewPassword.startAnimation(shake);
                etConfirmPassword.startAnimation(shake);
                ToastUtil.makeTextImmediately(getString(R.string.create_wrong_password), Toast.LENGTH_SHORT);
                return false;
            }
        }

        return true;
    }

    /**
     * Maps the keys for code verification. An empty message becomes the generic failure string
     * here, and an unknown key is shown as received.
     */
    private String getTranslationMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return getString(R.string.failed);
        }

        if ("wrongAppId".equalsIgnoreCase(message)) {
            return getString(R.string.wrong_app_id);
        }

        if ("idNotFound".equalsIgnoreCase(message)) {
            return getString(R.string.id_not_found);
        }

        if ("smsCodeNotMatch".equalsIgnoreCase(message)) {
            return getString(R.string.sms_code_not_match);
        }

        if ("smsCodeExpired".equalsIgnoreCase(message)) {
            return getString(R.string.sms_code_expired);
        }

        return message;
    }

    private class ResetPasswordThread extends Thread {

        @Override
        public void run() {
            super.run();

            // Checks the code against the id first; if this fails, its Response is the one sent
            // on, so the handler reports the verification error.
            Response response = HttpUtil.verifyResetPassword(id, code);

            if ("success".equalsIgnoreCase(response.getStatus())) {
                // Reached only after verification succeeds; this Response replaces the first, so
                // the handler reports the outcome of the reset itself.
                response = HttpUtil.resetPassword3(id, newPassword);
            }

            Message msg = Message.obtain();
            msg.obj = response;
            mHandler.sendMessage(msg);
        }
    }

    private static class LoadDataHandler extends Handler {
        private SoftReference<ResetPasWithCodeActivity> activitySRF;

        private LoadDataHandler(ResetPasWithCodeActivity activity) {
            this.activitySRF = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped and the dialog stays as
            // it is.
            if (this.activitySRF == null || this.activitySRF.get() == null) {
                return;
            }

            DialogUtil.hideCustomProgressDialog();

            Response response = (Response) msg.obj;

            if (response == null) {
                return;
            }

            // On success, ActivityTaskManager.closeAllActivity runs before LoginActivity is
            // started from the still-referenced activity.
            if ("success".equalsIgnoreCase(response.getStatus())) {
                ToastUtil.makeTextImmediately(this.activitySRF.get().getString(R.string.reset_password_success), Toast.LENGTH_SHORT);
                ActivityTaskManager.getInstance().closeAllActivity();
                this.activitySRF.get().startActivity(new Intent(this.activitySRF.get(), LoginActivity.class));
            } else {
                ToastUtil.makeTextImmediately(this.activitySRF.get().getTranslationMessage(response.getMessage()), Toast.LENGTH_SHORT);
            }
        }
    }
}
