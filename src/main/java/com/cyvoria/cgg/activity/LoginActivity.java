/*
 * Signs an employee in, either with mobile number and password or with a fingerprint-unlocked
 * signature over a server challenge, then loads the data the app needs before it opens the main
 * navigation screen. Both sign-in paths end by posting code 0 to mHandler. From there the work
 * runs as a relay: each background thread posts a code when it finishes, and the handler starts
 * the next step, going from profile to face photos and prints to the company list and its
 * settings. The threads share state through fields of this activity (userInfo, mCompanyList,
 * requestTime) and through the application object, so each step relies on the one before it having
 * filled them. The progress dialog opened at sign-in is hidden only by handler codes 1, 8, 24 and
 * 28.
 */
package com.cyvoria.cgg.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.privacy.PrivacyActivity;
import com.cyvoria.cgg.activity.privacy.TermsActivity;
import com.cyvoria.cgg.adapter.CompanyPopAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.FileUtils;
import com.cyvoria.cgg.facerecognizer.PhotoInfoUtil;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.network.customrx.RxSchedulersHelper;
import com.cyvoria.cgg.push.PushUtil;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ApkUtil;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.PhoneInfo;
import com.cyvoria.cgg.util.PrivacyUtil;
import com.cyvoria.cgg.util.RSAUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.util.fingerprintidentify.FingerprintIdentify;
import com.cyvoria.cgg.util.fingerprintidentify.base.BaseFingerprint;
import com.cyvoria.cgg.view.LoginInputBoxView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaldator.share.android.utility.HttpNew;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getName();
    /**
     * Passed to each of the three login requests: password login, challenge request and biometric
     * login.
     */
    private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
    private LoginInputBoxView ibvPassword;
    private EditText etNumber, etCountry;
    private Config config;
    private UserInfo userInfo;
    private ImageView ivFingerprint;
    private FingerprintIdentify mFingerprintIdentify;
    private MaterialDialog fingerprintDialog;
    private TextView tvFingerTips;

    /**
     * Filled by GetCompanyListThread and read by handler code 8 and the company chooser; it is
     * null until that thread has run.
     */
    private ArrayList<Company> mCompanyList;
    /**
     * Start time of a password login, set only by LoginThread; handler code 1 compares it with the
     * current time to decide whether to shake the input fields.
     */
    private long requestTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login);
        // config must exist before initView runs, because initView reads the saved number and
        // country code from it.
        config = new Config(getApplicationContext());
        initView();
        dealNotification();

        // Shown on every launch until the user agrees; rejecting it finishes the activity.
        if (!PrivacyUtil.hasAgreeProtocol(this)) {
            showProtocolDialog();
        }
    }

    /**
     * Builds a consent dialog whose body reads: message, privacy link, agreement text, terms link
     * and a full stop. Both links are coloured and open their own screens.
     */
    private void showProtocolDialog() {
        final ForegroundColorSpan style = new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.colorPrimary)
        );

        ClickableSpan clickPrivacy = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }

        };
        ClickableSpan clickTerms = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(LoginActivity.this, TermsActivity.class);
                startActivity(intent);
            }

        };
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.message_read_term)).append(" ");
        // start and end bracket only the link text just appended, so the click and colour spans
        // cover exactly that text and not the surrounding message.
        int start = builder.length();
        builder.append(getString(R.string.privacy));
        int end = builder.length();
        builder.setSpan(clickPrivacy, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // CharacterStyle.wrap returns a new span object on each call. Attaching the same span
        // instance a second time would move it from the privacy link to the terms link instead of
        // colouring both.
        builder.setSpan(CharacterStyle.wrap(style), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(", ").append(getString(R.string.message_agree_term)).append(" ");
        start = builder.length();
        builder.append(getString(R.string.service_term));
        end = builder.length();
        builder.setSpan(clickTerms, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(CharacterStyle.wrap(style), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(".");
        new MaterialDialog.Builder(this)
                .title(String.format(getString(R.string.welcome_to_cgg), getString(R.string.app_name)))
                .content(builder)
                .positiveText(R.string.btn_agree_term)
                .onPositive((dialog, which) -> PrivacyUtil.updateAgreeProtocol(this, true))
                .negativeText(R.string.reject_and_quit)
                .onNegative((dialog, which) -> finish())
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build()
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fingerprint identification while the screen is not visible; onResume starts it
        // again.
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the icon and stops any running identification before deciding again. Returning to
        // this screen after fingerprint login was switched on or off therefore shows the right
        // state and never leaves two identifications running.
        if (ivFingerprint != null) {
            ivFingerprint.setVisibility(View.GONE);
        }
        if (mFingerprintIdentify != null) {
            mFingerprintIdentify.cancelIdentify();
        }
        if (RSAUtil.hasEnableFingerPrint(this)) {
            if (ivFingerprint != null) {
                ivFingerprint.setVisibility(View.VISIBLE);
                // Identification starts before the dialog appears; the not-match callback writes
                // to tvFingerTips, which showFingerprintDialog sets right after this call.
                initFingerPrint();
                showFingerprintDialog();
            }
        } else {
            if (mFingerprintIdentify != null) {
                if (ivFingerprint != null) {
                    ivFingerprint.setVisibility(View.GONE);
                }
                mFingerprintIdentify.cancelIdentify();
            }
        }
    }

    private void checkUpdate() {
        // Runs the update check on the main handler after a 500 ms delay.
        mHandler.postDelayed(() -> ApkUtil.checkUpdate(this), 500L);
    }

    private void dealNotification() {
        // When the activity was launched from a push notification, the push extras are handled
        // straight away.
        if (PushUtil.isStartByPush(getIntent())) {
            PushUtil.dealPush(this, getIntent().getExtras());
        }
    }

    private void initView() {
        ImageView clear = findViewById(R.id.clear);
        etCountry = findViewById(R.id.et_country);
        PhoneInfo phoneInfo = new PhoneInfo(this);
        // Prefilled from the phone's country code; replaced below when an earlier login saved a
        // code.
        etCountry.setText(phoneInfo.getCountryZipCode());
        etNumber = findViewById(R.id.et_mobileNo);
        // The clear button is shown only while the number field has focus.
        etNumber.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                clear.setVisibility(View.VISIBLE);
            } else {
                clear.setVisibility(View.GONE);
            }
        });
        ibvPassword = findViewById(R.id.password);
        Button signIn = findViewById(R.id.signIn);
        TextView createAcount = findViewById(R.id.createAcount);
        TextView forgotPassword = findViewById(R.id.forgotPassword);
        ibvPassword.setImageView(R.drawable.lock);
        ibvPassword.setHint(R.string.password_hint);
        ibvPassword.setPassword();
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty before the progress dialog opens and the
                // login thread starts.
                if (etNumber.getText().toString().length() > 0
                        && ibvPassword.getText().length() > 0
                        && etCountry.getText().toString().length() > 0) {
                    DialogUtil.showCustomProgressDialogNotDis(LoginActivity.this, getString(R.string.logining));
                    new LoginThread().start();
                } else {
                    // Otherwise only the first empty field is shaken, checked in the order
                    // country, number, password. For example, with the country filled and the
                    // number empty, only the account view shakes.
                    final Animation animation = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.widget_shake);
                    if (etCountry.getText().toString().isEmpty()) {
                        findViewById(R.id.et_country).startAnimation(animation);
                    } else if (etNumber.getText().toString().isEmpty()) {
                        findViewById(R.id.account).startAnimation(animation);
                    } else if (ibvPassword.getText().isEmpty()) {
                        findViewById(R.id.password).startAnimation(animation);
                    }

                }
            }
        });
        createAcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegistrationEUDialog();
            }
        });
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasActivity.class);
                startActivity(intent);
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNumber.setText("");
            }
        });

        // LoginThread stores the number in encrypted form, so it is decrypted here. The stored
        // value "default" is treated as no saved login, and the saved country code replaces the
        // phone's.
        if (!config.getSharedPreference("number").equals("default")) {
            etNumber.setText(ToolUtil.decrypt(config.getSharedPreference("number")));
            etCountry.setText(config.getSharedPreference("code"));
        }

        ivFingerprint = findViewById(R.id.iv_fingerprint);
        ivFingerprint.setVisibility(View.GONE);
        // Lets the user restart fingerprint login after cancelling the prompt, but only while
        // fingerprint login is enabled.
        ivFingerprint.setOnClickListener(v -> {
            if (RSAUtil.hasEnableFingerPrint(LoginActivity.this)) {
                ivFingerprint.setVisibility(View.VISIBLE);
                initFingerPrint();
                showFingerprintDialog();
            }
        });
    }

    /**
     * Shows the fingerprint prompt. It returns early if one is already showing, because both
     * onResume and the fingerprint icon call it. Cancel stops identification but leaves the icon
     * visible so it can be tapped again. The tip view is kept in a field so the identify callbacks
     * can update it.
     */
    private void showFingerprintDialog() {
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            return;
        }
        fingerprintDialog = new MaterialDialog.Builder(LoginActivity.this)
                .customView(R.layout.dialog_reg_fingerprint, false)
                .negativeText(getString(R.string.cancel))
                .onNegative((dialog, which) -> {
                    if (mFingerprintIdentify != null) {
                        mFingerprintIdentify.cancelIdentify();
                    }
                })
                .build();
        fingerprintDialog.setCanceledOnTouchOutside(false);
        tvFingerTips = fingerprintDialog.getCustomView().findViewById(R.id.tv_finger_tips);
        tvFingerTips.setText(R.string.pls_verify_fingerprint);
        fingerprintDialog.show();
    }

    /**
     * Creates the identifier once against the application context and reuses it. On each call it
     * reinitialises and starts identification, passing 5. A match closes the prompt and, unless
     * the activity is finishing, begins the challenge-response login with this device's id.
     */
    private void initFingerPrint() {
        if (mFingerprintIdentify == null) {
            mFingerprintIdentify = new FingerprintIdentify(EmployeeApplication.getInstance());
        }
        mFingerprintIdentify.setSupportAndroidL(true);
        mFingerprintIdentify.setExceptionListener(e -> {});
        mFingerprintIdentify.init();
        mFingerprintIdentify.startIdentify(5, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceed() {
                if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                    fingerprintDialog.dismiss();
                }
                // The prompt is dismissed even when the activity is finishing, but no network
                // login starts for an activity that is closing.
                if (isFinishing()) {
                    return;
                }
                String deviceId = RSAUtil.getDeviceId(LoginActivity.this);
                requestChallenge(deviceId);
            }

            @Override
            public void onNotMatch(int availableTimes) {
                // Only the prompt text changes; the dialog stays open for another try.
                tvFingerTips.setText(R.string.fingetprint_verify_failed);
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {

            }

            @Override
            public void onStartFailedByDeviceLocked() {

            }
        });
    }

    /**
     * Asks the server for a challenge tied to this device id and passes it to loginBiometric on
     * the main thread. Without a network it posts code 28 for the bad-network toast instead.
     */
    private void requestChallenge(String deviceId) {
        if (ToolUtil.checkNetworkState(this)) {
            DialogUtil.showCustomProgressDialogNotDis(LoginActivity.this, getString(R.string.logining));
            addToComposite(RetrofitHelper.requestChallenge(deviceId, CLIENT_KEY)
                    .compose(RxSchedulersHelper.schedulerNewThreadToMain())
                    .subscribe(challengeHttpResult -> loginBiometric(deviceId, challengeHttpResult.getData().getChallenge()),
                            new RxOnError(this) {
                                @Override
                                public void error(Throwable e) {
                                }
                            }));
        } else {
            mHandler.sendEmptyMessage(28);
        }
    }

    /**
     * Signs the challenge with the private key read from the privateKey preferences, which is
     * empty when absent. SecureRandom.nextInt(100) gives a number from 0 to 99, which is sent with
     * the signature so the server can rebuild the signed text. For example, challenge "a1b2" and
     * number 7 sign the bytes of "a1b27". A 200 response stores the token with a "Bearer " prefix
     * in Config, HttpNew and RetrofitHelper, then posts code 0. Any other response, or a signing
     * exception, posts code 1.
     */
    private void loginBiometric(String deviceId, String challenge) {
        //生成随机数
        int number = (new SecureRandom()).nextInt(100);
        //加载私钥
        SharedPreferences sp = getSharedPreferences("privateKey", Context.MODE_PRIVATE);
        String privateKey = sp.getString("privateKey", "");

        // 对 challenge 加随机数签名
        byte[] text = (challenge + number).getBytes();
        try {
            String signature = RSAUtil.sign(text, privateKey);
            addToComposite(RetrofitHelper.loginBiometric(deviceId, number, signature, CLIENT_KEY)
                    .compose(RxSchedulersHelper.schedulerNewThreadToMain())
                    .subscribe(tokenHttpResult -> {
                        if (tokenHttpResult.getCode() == 200) {
                            Config.setAccessToken("Bearer " + tokenHttpResult.getData().getToken());
                            HttpNew.setAccessToken(Config.getAccessToken());
                            RetrofitHelper.setToken(Config.getAccessToken());
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mHandler.sendEmptyMessage(1);
                        }
                    }, new RxOnError(this) {
                        @Override
                        public void error(Throwable e) {

                        }
                    }));
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Shows a bottom sheet with two choices. The no choice opens CreateAccountActivity with false,
     * and the yes choice opens GDPRActivity; each closes the sheet.
     */
    private void showRegistrationEUDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);

        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_registration_eu, null);
        contentView.findViewById(R.id.tv_eu_no).setOnClickListener(v -> {
            CreateAccountActivity.startCreateAccountActivity(this, false);
            dialog.dismiss();
        });
        contentView.findViewById(R.id.tv_eu_yes).setOnClickListener(v -> {
            GDPRActivity.startGDPRActivity(this);
            dialog.dismiss();
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 8 fills all three inputs from its extras, so the
        // user only has to tap sign in.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            etCountry.setText(data.getStringExtra("mobileCountryNo"));
            etNumber.setText(data.getStringExtra("mobileNo"));
            ibvPassword.setText(data.getStringExtra("password"));
        }
    }

    /**
     * Runs on the main thread and turns each step's result code into UI work or the next thread.
     * The codes are: 0 login succeeded, 1 login failed, 23 profile saved, 41 face data saved, 8
     * company list ready, 24 profile missing, 28 no network.
     */
    private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The profile thread continues the chain toward navigation. The punch-card
                    // upload runs beside it on its own thread, and only when a network is present.
                    new GetUserProfileThread().start();
                    if (ToolUtil.checkNetworkState(LoginActivity.this)) {
                        new Thread(() -> {
                            try {
                                DealPunchCard.uploadData();
                            } catch (InterruptedException e) {
                                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                                // Restores the interrupt flag that catching InterruptedException
                                // cleared.
                                Thread.currentThread().interrupt();
                            }
                        }).start();
                    }
                    break;
                }
                case 1: {
                    // Shakes the fields only when a password login began less than 5 seconds ago.
                    // A later failure, or one from the biometric path, which never sets
                    // requestTime, shows only the toast.
                    if (System.currentTimeMillis() - requestTime < 5000L) {
                        ToastUtil.makeTextImmediately(getString(R.string.login_false), Toast.LENGTH_LONG);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.widget_shake);
                        findViewById(R.id.password).startAnimation(animation);
                        findViewById(R.id.account).startAnimation(animation);
                    } else {
                        ToastUtil.makeTextImmediately(getString(R.string.login_false), Toast.LENGTH_LONG);
                    }
                    DialogUtil.hideCustomProgressDialog();
                    break;
                }
                case 8: {
                    DialogUtil.hideCustomProgressDialog();
                    // With zero companies the stored company table is cleared; one company is
                    // selected automatically; two or more open a chooser. Each branch that
                    // navigates finishes this activity.
                    if (mCompanyList.isEmpty()) {
                        DataBaseService.getInstance().clearTable("company");
                        intent2Navigation();
                    } else if (mCompanyList.size() == 1) {
                        EmployeeApplication.getInstance().setCompany(mCompanyList.get(0));
                        intent2Navigation();
                    } else {
                        showSelectCompanyPopupWindow();
                    }
                    break;
                }
                case 23:
                    new LoadActivePhotoThread().start();
                    break;
                case 24:
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.can_not_connect_to_server), Toast.LENGTH_LONG);
                    break;
                case 28:
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_LONG);
                    break;
                case 41:
                    new GetCompanyListThread().start();
                    break;
                default:
                    break;
            }
        }

        // Lists mCompanyList in a dialog. Tapping a row closes it, stores that company on the
        // application and navigates.
        private void showSelectCompanyPopupWindow() {
            ArrayList<Company> companies = mCompanyList;
            CompanyPopAdapter companyPopAdapter = new CompanyPopAdapter(LoginActivity.this, companies);
            MaterialDialog dialog = new MaterialDialog.Builder(LoginActivity.this)
                    .titleColor(ContextCompat.getColor(LoginActivity.this, R.color.white))
                    .adapter(companyPopAdapter, new LinearLayoutManager(LoginActivity.this))
                    .title(R.string.choose_company)
                    .titleGravity(GravityEnum.CENTER)
                    .build();
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(LoginActivity.this, DividerItemDecoration.VERTICAL);
            dialog.getRecyclerView().addItemDecoration(dividerItemDecoration);
            dialog.getRecyclerView().setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
            dialog.show();
            companyPopAdapter.setOnItemClickListener((adapter, view, position) -> {
                dialog.dismiss();
                EmployeeApplication.getInstance().setCompany(mCompanyList.get(position));
                intent2Navigation();
            });
        }

        // Saves the token to preferences before leaving, then finishes this activity so back does
        // not return to the login screen.
        private void intent2Navigation() {
            saveLoginStatus();
            Intent intent = new Intent(LoginActivity.this, NavigationActivity.class);
            startActivity(intent);
            LoginActivity.this.finish();
        }

        /**
         * save token
         */
        private void saveLoginStatus(){
            SPUtils.set(LoginActivity.this,"accessToken", Config.getAccessToken());
        }

    });

    /**
     * Runs the password login off the main thread. The password is sent as its MD5 digest in
     * lowercase. On success the number is stored encrypted, the country code is saved to both
     * Config and SPUtils, and code 0 continues the chain. A rejected login posts 1, and a missing
     * network posts 28.
     */
    private class LoginThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (ToolUtil.checkNetworkState(LoginActivity.this)) {
                // Stamped before the request so handler code 1 can tell how long ago the login
                // started.
                requestTime = System.currentTimeMillis();
                String mobileCountryCode = etCountry.getText().toString();
                if (HttpUtil.login2(etNumber.getText().toString(), mobileCountryCode,
                        MD5Util.md5(ibvPassword.getText()).toLowerCase(), CLIENT_KEY)) {
                    config.setSharedPreference("number", ToolUtil.encrypt(etNumber.getText().toString()));
                    config.setSharedPreference("code", mobileCountryCode);
                    SPUtils.set(LoginActivity.this,"code", mobileCountryCode);
                    LoginActivity.this.mHandler.sendEmptyMessage(0);
                } else {
                    LoginActivity.this.mHandler.sendEmptyMessage(1);
                }
            } else {
                LoginActivity.this.mHandler.sendEmptyMessage(28);
            }
        }
    }

    /**
     * Downloads the user's face photos and face prints, then posts 41 so the company list is
     * fetched next. It reads the userInfo field set by GetUserProfileThread, so it must run only
     * after code 23.
     */
    private class LoadActivePhotoThread extends Thread {
        private void loadPhoto(String faceBase64, String faceId) {
            // Entries with no photo data are skipped; faceId is parsed as a long for
            // PhotoInfoUtil.
            if (faceBase64 != null && !faceBase64.isEmpty()) {
                long faceIdLong = Long.parseLong(faceId);
                PhotoInfoUtil photoInfoUtil = new PhotoInfoUtil(faceIdLong, userInfo);
                photoInfoUtil.saveBitmap2ServerFolderInPNG(BitmapUtil.string2Bitmap(faceBase64));
            }
        }

        @Override
        public void run() {
            super.run();
            // 动态获取照片
            if (userInfo.isStorePhoto()) {
                // Photos are used only when the profile stores them. Slots run from 1 to 5, and a
                // slot whose PNG already exists at <server folder>/<user id>/<photo id>.png is not
                // fetched again.
                for (int i = 1; i <= 5; i++) {
                    // 判断照片是否存在
                    if (FileUtils.isFileExists(FaceUtil.getServerFolder().getAbsolutePath() + File.separator +
                            userInfo.getId() + File.separator + userInfo.getFrPhotoId(i) + ".png")) {
                        continue;
                    }
                    final Map<String, Object> resultMap = HttpUtil.getFacePhoto(i);
                    // A token timeout ends the thread without posting 41, which stops the chain
                    // here; an empty result only skips that slot.
                    if ("tokenTimeOut".equals(resultMap.get("broadcastType"))) {
                        return;
                    }
                    if (resultMap.isEmpty()) {
                        continue;
                    }

                    loadPhoto((String) resultMap.get("encodedPhoto"), (String) resultMap.get("faceId"));
                }
            }
            // 获取并保存人脸特征
            List<FacePrint> facePrintList = HttpUtil.getFacePrintList();
            if (facePrintList != null && !facePrintList.isEmpty()) {
                for (int i = 0, size = facePrintList.size(); i < size; i++) {
                    FacePrint facePrint = facePrintList.get(i);
                    loadPhoto(facePrint.getEncodedPhoto(), String.valueOf(facePrint.getFaceId()));
                    DataBaseService.getInstance().insertFacePrint(facePrint);
                }
            }
            // Posted even when no photos or prints were found, so login moves on to the company
            // step.
            Message message = new Message();
            message.what = 41;
            LoginActivity.this.mHandler.sendMessage(message);
        }
    }

    /**
     * Fetches the profile after either kind of login, sets the face path and posts 23. A missing
     * profile posts 24, which hides the progress dialog and shows the server error. A token
     * timeout returns with no message.
     */
    private class GetUserProfileThread extends Thread {
        @Override
        public void run() {
            super.run();
            final Map<String, Object> resultMap = HttpUtil.getUserInfos();
            if ("tokenTimeOut".equals(resultMap.get("broadcastType"))) {
                return;
            }

            userInfo = (UserInfo) resultMap.get("userInfo");
            if (userInfo == null) {
                LoginActivity.this.mHandler.sendEmptyMessage(24);
                return;
            }
            FaceUtil.setFacePath(userInfo);

            // 保存有效照片Id信息
            UserInfo lastUserInfo = EmployeeApplication.getInstance().getUserInfo();
            // When the same account signs in again, the five face photo ids from the previous
            // session are carried over. With photo storage on, only slots the server left at 0
            // take the old id: new 0 and old 17 gives 17, while new 9 stays 9. With it off, every
            // slot is copied from the old profile.
            if (lastUserInfo != null && lastUserInfo.getId() == userInfo.getId() &&
                    lastUserInfo.getUserId() == userInfo.getUserId()) {
                if (userInfo.isStorePhoto()) {
                    for (int i = 1; i <= 5; i++) {
                        if (userInfo.getFrPhotoId(i) == 0 && lastUserInfo.getFrPhotoId(i) != 0) {
                            userInfo.setFrPhotoId(i, lastUserInfo.getFrPhotoId(i));
                        }
                    }
                } else {
                    for (int i = 1; i <= 5; i++) {
                        userInfo.setFrPhotoId(i, lastUserInfo.getFrPhotoId(i));
                    }
                }
            }

            // Set only after the merge, because GetCompanyListThread reads the user id from the
            // application later in the chain.
            EmployeeApplication.getInstance().setUserInfo(userInfo);
            LoginActivity.this.mHandler.sendEmptyMessage(23);
        }
    }

    /**
     * Fetches the company list, saves it to the database, then reads each company's outdoor
     * setting before posting 8. Without a network it posts 28. A token timeout or a
     * noSuchEmployment answer returns with no message.
     */
    private class GetCompanyListThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (ToolUtil.checkNetworkState(LoginActivity.this)) {
                final Map<String, Object> resultMap = HttpUtil.getCompanys();
                if ("tokenTimeOut".equals(resultMap.get("broadcastType"))) {
                    return;
                }
                mCompanyList = (ArrayList<Company>) resultMap.get("companys");
                // Saved before the per-company loop, so the stored list is complete even if the
                // loop returns early.
                DataBaseService.getInstance().saveCompanyList(mCompanyList);
                for (int i = 0; i < mCompanyList.size(); i++) {
                    Company company = mCompanyList.get(i);
                    // The network is checked again for each company, and null entries are skipped.
                    if (ToolUtil.checkNetworkState(LoginActivity.this) && company != null) {
                        final Map<String, Object> resultEmployees = HttpUtil.getOutdoorSetting(company.getCompanyId(), company.getId());
                        if ("tokenTimeOut".equals(resultEmployees.get("broadcastType"))) {
                            return;
                        }
                        if ("noSuchEmployment".equals(resultEmployees.get("broadcastType"))) {
                            return;
                        }
                        try {
                            JSONObject resultJsonObject = (JSONObject) resultEmployees.get("jsonObject");
                            // Starts as false and stays false unless the status is success, so a
                            // failed lookup still writes a value.
                            boolean outdoorFrRequired = false;
                            if ("success".equals(resultJsonObject.getString("status"))) {
                                outdoorFrRequired = resultJsonObject.getBoolean("outdoorFrRequired");
                            }
                            // Keyed by user id and company id, so each employment keeps its own
                            // flag. For example, user 12 and company 3 give
                            // outdoorFrRequired_12_3.
                            SPUtils.set(LoginActivity.this, "outdoorFrRequired_" + EmployeeApplication.getInstance().getUserInfo().getId() + "_" + company.getId(), outdoorFrRequired);
                        } catch (Exception e) {
                            // A malformed answer is logged and leaves only that company's flag
                            // unwritten; the loop goes on to the next company.
                            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                        }
                    }
                }
                // Posted once every company has been processed. The handler then hides the
                // progress dialog and picks a company or asks the user for one.
                LoginActivity.this.mHandler.sendEmptyMessage(8);
            } else {
                LoginActivity.this.mHandler.sendEmptyMessage(28);
            }
        }
    }

}
