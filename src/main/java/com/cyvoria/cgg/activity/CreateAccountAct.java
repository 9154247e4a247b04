/*
 * Collects sign-up details, checks them locally, asks the user to confirm the phone number, then
 * talks to the server in two steps before opening ValidationActivity. A sign-up click runs
 * checkedData, may request the SMS-reading permission, and shows the confirmation dialog.
 * Confirming starts CheckMobileNoThread, whose outcome reaches mHandler as a message code; success
 * there starts SendSmsThread, whose success opens ValidationActivity with the entered details and
 * the hashed password. The worker threads and the handler share map and the string fields filled
 * by checkedData, so those fields must be set before any thread starts.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.data.Response;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;
import com.cyvoria.cgg.util.PhoneInfo;

import java.util.Map;

public class CreateAccountAct extends Activity implements View.OnClickListener {

    /**
     * Holds the current screen from onCreate until onDestroy resets it to null.
     */
    public static CreateAccountAct instance = null;

    private TextView title;
    private TextView cancel;
    private Button signUp;
    private EditText et_email, et_password, et_confirmPassword, et_name, et_mobileNo, et_code;

    /**
     * Last server reply; each worker thread clears the old map and replaces it, and the handler
     * reads its message entry on the failure codes.
     */
    private Map<String, String> map;
    private Response response;

    private String email, password, confirmPassword, mobileNo, name, mobileCountryNo;

    /**
     * Runs on the main thread and turns the worker threads' result codes into UI: 28 when no
     * network is detected, 58 and 59 for the mobile-number check's success and failure, 50 and 51
     * for the second request's success and failure.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Sent by either thread when checkNetworkState is false; only the progress dialog
                // closes and a toast appears, so the user can press sign up again.
                case 28:
                    MyDialog.hideCustomProgressDialog();
                    MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    break;
                case 50:
                    MyDialog.hideCustomProgressDialog();
                    Intent intent = new Intent(CreateAccountAct.this, ValidationActivity.class);
                    intent.putExtra("email", email);
                    // Passed on as the lowercased MD5Util result, the same form SendSmsThread sent
                    // to the server.
                    intent.putExtra("password", MD5Util.MD5(password).toLowerCase());
                    intent.putExtra("name", name);
                    intent.putExtra("mobileNo", mobileNo);
                    intent.putExtra("mobileCountryNo", mobileCountryNo);
                    startActivity(intent);
                    break;
                case 51:
                    MyDialog.hideCustomProgressDialog();
                    // Two known server messages get specific texts; any other message falls back
                    // to a generic retry text.
                    String error_message = map.get("message");
                    if (error_message.equals("Wrong appId")) {
                        MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.wrong_appid), Toast.LENGTH_SHORT);
                    } else if (error_message.equals("Duplicate mobileNo")) {
                        MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.duplication_mobileno), Toast.LENGTH_SHORT);
                    } else {
                        MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.error_retry), Toast.LENGTH_SHORT);
                    }
                    break;
                // The progress dialog opened in codeDialog stays up here, because the second
                // request follows at once and its result code closes it.
                case 58:
                    new SendSmsThread().start();
                    break;
                // Same message-to-text mapping as code 51, for a failed number check.
                case 59:
                    MyDialog.hideCustomProgressDialog();
                    String check_error = map.get("message");
                    if (check_error.equals("Wrong appId")) {
                        MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.wrong_appid), Toast.LENGTH_SHORT);
                    } else if (check_error.equals("Duplicate mobileNo")) {
                        MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.duplication_mobileno), Toast.LENGTH_SHORT);
                    } else {
                        MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.error_retry), Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_account);
        getWindow().setBackgroundDrawable(null);
        initView();
        instance = this;
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.create_an_account);
        signUp = (Button) findViewById(R.id.signUp);
        signUp.setOnClickListener(this);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        et_email = (EditText) findViewById(R.id.email);
        et_password = (EditText) findViewById(R.id.password);
        et_confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        et_name = (EditText) findViewById(R.id.name);
        et_mobileNo = (EditText) findViewById(R.id.mobileNo);
        et_code = (EditText) findViewById(R.id.et_code);
        // The country calling code is prefilled from PhoneInfo; the user may edit it, and
        // checkedData reads the field again.
        PhoneInfo phoneInfo = new PhoneInfo(this);
        mobileCountryNo = phoneInfo.getCountryZipCode();
        et_code.setText(mobileCountryNo);

        // Pre-fill test data while a debugger is attached
        if (Debug.isDebuggerConnected()) {
            et_email.setText("tester@mail.example");
            et_password.setText("a1234567");
            et_confirmPassword.setText("a1234567");
            et_mobileNo.setText("15500000000");
            et_name.setText("Tester");
            et_code.setText("86");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUp:
                // Validation comes first so no permission prompt or dialog appears for bad input.
                // On API 23 and above, a missing READ_SMS grant defers the dialog to
                // onRequestPermissionsResult with request code 8; below 23 it opens at once.
                if (checkedData()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(CreateAccountAct.this, Manifest.permission.READ_SMS)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CreateAccountAct.this, new String[]{Manifest.permission.READ_SMS},
                                    8);
                        } else {
                            codeDialog();
                        }
                    } else {
                        codeDialog();
                    }
                }
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Fills the email, password, name and mobile fields used later by the threads and the handler,
     * and returns true only when every check passes. Checks run in a fixed order and stop at the
     * first failure, which shakes the offending field where there is one and shows one toast; for
     * example an empty country code shows its toast with no shake, while password "abc" with
     * confirmation "abd" shakes both password fields and shows the mismatch text.
     */
    private boolean checkedData() {
        boolean flag = false;
        email = ((EditText) findViewById(R.id.email)).getText().toString();
        password = ((EditText) findViewById(R.id.password)).getText().toString();
        confirmPassword = ((EditText) findViewById(R.id.confirmPassword)).getText().toString();
        name = ((EditText) findViewById(R.id.name)).getText().toString();
        mobileNo = ((EditText) findViewById(R.id.mobileNo)).getText().toString();
        mobileCountryNo = et_code.getText().toString();
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.widget_shake);
        if (mobileCountryNo.equals("")) {
            MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.mobile_country_empty), Toast.LENGTH_SHORT);
        } else if (mobileNo.equals("")) {
            et_mobileNo.startAnimation(shake);
            MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.mobile_empty), Toast.LENGTH_SHORT);
        } else if (MyTool.isValidEmailAddress(email) && email != null) {
            if (name.equals("")) {
                et_name.startAnimation(shake);
                MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.name_empty), Toast.LENGTH_SHORT);
            } else if (password.length() <= 0 || confirmPassword.length() <= 0 || !password.equals(confirmPassword)) {
                if (password.equals("")) {
                    et_password.startAnimation(shake);
                    MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.password_empty), Toast.LENGTH_SHORT);
                } else if (confirmPassword.equals("")) {
                    et_confirmPassword.startAnimation(shake);
                    MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.confirm_password_empty), Toast.LENGTH_SHORT);
                } else {
                    et_password.startAnimation(shake);
                    et_confirmPassword.startAnimation(shake);
                    MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.password_inconformity), Toast.LENGTH_SHORT);
                }
            } else {
                // Both entries match here, so only the strength rule in MyTool.checkPassword
                // remains.
                if (MyTool.checkPassword(password)) {
                    flag = true;
                } else {
                    et_password.startAnimation(shake);
                    et_confirmPassword.startAnimation(shake);
                    MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.create_wrong_password), Toast.LENGTH_SHORT);
                }
            }
        } else {
            et_email.startAnimation(shake);
            MyToast.makeTextImmediately(CreateAccountAct.this, getString(R.string.not_valid_eamil_address), Toast.LENGTH_SHORT);
        }
        return flag;
    }

    private void codeDialog() {
        // Shown as plus, code, space, number: country code "44" and mobile "7700900123" give "+44
        // 7700900123".
        String numberStr = "+" + mobileCountryNo + " " + mobileNo;
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountAct.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(getString(R.string.confirm_mobile));
        builder.setMessage(getString(R.string.send_message_number) + numberStr);
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyDialog.showCustomProgressDialog(CreateAccountAct.this, getString(R.string.waiting));
                new CheckMobileNoThread().start();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so only the two buttons close it; confirming shows the progress dialog
        // before starting the check thread, and the handler later hides it.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code used in onClick; a denial or an empty result leaves the
            // screen as it is, with no dialog.
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    codeDialog();
                }
                break;
        }
    }

    /**
     * First server step: checks the mobile number with its country code and reports 58 on a
     * success status, 59 otherwise, or 28 when no network is detected. It writes map from this
     * background thread, and the handler reads it after receiving the message.
     */
    private class CheckMobileNoThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (MyTool.checkNetworkState(CreateAccountAct.this)) {
                if (map != null) {
                    map.clear();
                }
                map = HttpUtil.CheckMobileNo(mobileCountryNo, mobileNo, "YOUR_APP_ID");
                if (map.get("status").equals("success")) {
                    mHandler.sendEmptyMessage(58);
                } else {
                    mHandler.sendEmptyMessage(59);
                }
            } else {
                mHandler.sendEmptyMessage(28);
            }
        }
    }

    /**
     * Second server step, started by the handler on code 58: sends the entered details with the
     * hashed password and reports 50, 51 or 28 the same way.
     */
    private class SendSmsThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (MyTool.checkNetworkState(CreateAccountAct.this)) {
                if (map != null) {
                    map.clear();
                }
                map = HttpUtil.VerifyMobileNo(email, MD5Util.MD5(password).toLowerCase(), name, mobileNo, mobileCountryNo, "YOUR_APP_ID");
                if (map.get("status").equals("success")) {
                    mHandler.sendEmptyMessage(50);
                } else {
                    mHandler.sendEmptyMessage(51);
                }
            } else {
                mHandler.sendEmptyMessage(28);
            }
        }
    }
}
