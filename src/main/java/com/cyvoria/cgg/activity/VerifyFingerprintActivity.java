/*
 * Lets the user confirm a biometric enrollment with a verification code and, on success, store the
 * enrollment keys on the device. initBehavior reads the Key object, the public and private key
 * strings and the picture file name from the launching intent, wires the buttons and at once
 * starts a 90-second resend countdown. The confirm button sends the device id from the current Key
 * together with the typed code; a 200 response saves both keys and the device id, sets result 1002
 * and closes the screen. The resend link enrolls again with the same public key and picture,
 * replaces mKey with the returned Key and restarts the countdown, so later confirmations use the
 * new device id.
 */
package com.cyvoria.cgg.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.activity.BaseActivity;
import com.cyvoria.cgg.data.Key;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.network.customrx.RxSchedulersHelper;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.RSAUtil;
import com.cyvoria.cgg.util.ToastUtil;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class VerifyFingerprintActivity extends BaseActivity {

    private static final String TAG = VerifyFingerprintActivity.class.getCanonicalName();
    EditText etCode;
    TextView tvRequestCode;
    Button sure;
    ImageView back;
    /**
     * Length of the resend lockout in seconds; startCountdown counts down from this value to zero.
     */
    private int countTime = 90;
    /**
     * Supplies the device id sent with the code; it comes from the intent and is overwritten by
     * each successful resend.
     */
    private Key mKey;
    /**
     * dobReg wraps publicKey in PEM header and footer lines before sending it; privateKey is never
     * sent, only saved after a successful verification.
     */
    private String publicKey, privateKey;
    /**
     * Name of the image file that dobReg loads and encodes again for each resend.
     */
    private String pictureFileName;


    @Override
    public int onBindLayoutId() {
        return R.layout.activity_verify_fingerprint;
    }

    @Override
    public void initBehavior(Bundle savedInstanceState) {

        etCode = findViewById(R.id.et_code);
        tvRequestCode = findViewById(R.id.tv_request_code);
        sure = findViewById(R.id.btn_sure);
        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickSure();
            }
        });

        tvRequestCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickResend();
            }
        });

        mKey = (Key) getIntent().getSerializableExtra("key");
        publicKey = getIntent().getStringExtra("publicKey");
        privateKey = getIntent().getStringExtra("privateKey");
        pictureFileName = getIntent().getStringExtra("fingerprintPicture");
        // Starting the countdown here keeps the resend link disabled for the first 90 seconds
        // after the screen opens.
        startCountdown();

    }

    void onClickSure() {
        // An empty field shows a toast and sends nothing; input made only of spaces is not empty
        // and is sent as typed.
        if (TextUtils.isEmpty(etCode.getText().toString())) {
            ToastUtil.makeTextImmediately(getString(R.string.empty_verification_code), Toast.LENGTH_SHORT);
        } else {
            dobVerify(mKey, etCode.getText().toString());
        }
    }

    private void dobVerify(Key key, String code) {
        // The loading dialog is hidden in both the success and the error callback, so every path
        // after this line closes it.
        DialogUtil.showLoadingDialog(this, getString(R.string.loading));
        String tempToken = "YOUR_CLIENT_KEY";

        RetrofitHelper.verifyBiometricEnrollment(key.getDeviceId(), code, tempToken)
                .compose(RxSchedulersHelper.schedulerNewThreadToMain())
                .subscribe(
                        result -> {
                            DialogUtil.hideLoadingDialog();

                            // Only code 200 counts as success; any other code leaves the screen
                            // open for another attempt.
                            if (result.getCode() == 200) {
                                UserInfo userInfo = EmployeeApplication.getInstance().getUserInfo();
                                RSAUtil.savePublicKey(this, publicKey);
                                RSAUtil.savePrivateKey(this, privateKey);
                                // The device id is stored against the current user's id, taken
                                // from the application-wide UserInfo.
                                RSAUtil.saveDeviceId(this, String.valueOf(userInfo.getId()), key.getDeviceId());
                                // Result code 1002 tells the caller that enrollment was confirmed;
                                // leaving through the back button finishes without setting any
                                // result.
                                setResult(1002);
                                finish();
                            } else {
                                ToastUtil.makeTextImmediately(getString(R.string.sms_code_not_match), Toast.LENGTH_SHORT);
                            }
                        },

                        new RxOnError(this) {
                            @Override
                            public void error(Throwable e) {
                                DialogUtil.hideLoadingDialog();
                            }
                        }
                );
    }

    void onClickResend() {
        dobReg();
    }

    private void dobReg() {
        DialogUtil.showLoadingDialog(this, getString(R.string.loading));
        String tempToken = "YOUR_CLIENT_KEY";
        String PUBLIC_KEY_BEGIN = "-----BEGIN PUBLIC KEY-----\n";
        String PUBLIC_KEY_END = "-----END PUBLIC KEY-----";
        // The PEM string is built by plain concatenation, so publicKey is inserted exactly as it
        // was received.
        String publicKeyPEM = PUBLIC_KEY_BEGIN + publicKey + PUBLIC_KEY_END;

        try {
            // Loading or encoding the picture can throw; the catch below handles that before any
            // request is built.
            Bitmap bitmap = BitmapUtil.getBitmapFromFile(this, pictureFileName);
            RetrofitHelper.enrollBiometric(publicKeyPEM, tempToken, BitmapUtil.bitmap2String(bitmap))
                    .compose(RxSchedulersHelper.schedulerNewThreadToMain())
                    .subscribe(
                            result -> {
                                DialogUtil.hideLoadingDialog();
                                if (result.getCode() == 200) {
                                    // The new Key replaces the old one, so the next confirmation
                                    // sends the new device id.
                                    mKey = result.getData();
                                    startCountdown();
                                } else {
                                    ToastUtil.makeTextImmediately(getString(R.string.failure), Toast.LENGTH_SHORT);
                                }

                            },

                            new RxOnError(this) {
                                @Override
                                public void error(Throwable e) {
                                    DialogUtil.hideLoadingDialog();
                                }
                            }
                    );
        } catch (Exception e) {
            // Failures loading or encoding the picture are logged and the dialog is closed, and no
            // request is sent.
            DialogUtil.hideLoadingDialog();
            Log.d(TAG,e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private void startCountdown() {
        // interval emits 0, 1, 2, … one per second; take(countTime + 1) keeps 91 values, 0 to 90,
        // and the map turns them into 90, 89, …, 0, so tick 30 becomes 60.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(countTime + 1)
                .map(aLong -> countTime - aLong)
                .compose(RxSchedulersHelper.schedulerNewThreadToMain())
                .compose(bindToLifecycle())
                .doOnSubscribe(disposable -> tvRequestCode.setEnabled(false))
                .subscribe(
                        aLong -> {
                            // Non-zero values append a seconds suffix, e.g. 45 gives the resend
                            // text followed by "(45s)"; at 0 only the plain resend text remains.
                            String resend = getString(R.string.resend_sms) + (aLong == 0 ? "" : "(" + String.valueOf(aLong) + "s)");
                            tvRequestCode.setText(resend);
                        },

                        new RxOnError(this) {
                            @Override
                            public void error(Throwable e) {

                            }
                        },

                        () -> tvRequestCode.setEnabled(true)

                );
    }

    void onClickBack() {
        finish();
    }


}
