/*
 * Login screen that signs an employee in by phone number and password, then prepares the
 * face-recognition data and picks a company before opening the navigation screen. Network and disk
 * work run on background threads, and each step posts a numbered message to mHandler, which starts
 * the next thread or updates the UI on the main thread. A successful login moves through the user
 * profile, then the face photos, then the company list, in that order, and the threads share the
 * userInfo and companys fields as they go. Failures at any step hide the progress dialog and show
 * a toast.
 */
package com.cyvoria.cgg.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.adapter.CompanyPopAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.FileUtils;
import com.cyvoria.cgg.facerecognizer.JNIFaceUtil;
import com.cyvoria.cgg.facerecognizer.PhotoInfoUtil;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;
import com.cyvoria.cgg.util.PhoneInfo;
import com.cyvoria.cgg.view.LoginInputBoxView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 登录界面
 */
public class LoginAct extends Activity implements View.OnClickListener {
    /**
     * Custom input box used for the password; its text is hashed with MD5 before login and
     * encrypted before it is stored in preferences.
     */
    private LoginInputBoxView password;
    private Config config;
    private TextView tv_companyTitle;
    private ListView companyListView;
    /**
     * Becomes true after the first photo in this activity has been saved and
     * JNIFaceUtil.initFacerec has been called, so the recognizer is set up only once however many
     * photos are loaded.
     */
    private boolean hasInitFacerec = false;
    /**
     * Created lazily in loadPhoto the first time a photo needs face detection, then reused for
     * later photos.
     */
    private com.cyvoria.cgg.facerecognizer.DetectionBasedTracker mNativeDetector;
    /**
     * Set by getUserProfileThread and read later by LoadActivePhotoThread and loadPhoto, so the
     * profile step must finish before photos are loaded.
     */
    private UserInfo userInfo;
    private Button signIn;
    private EditText et_number;
    private EditText et_country;
    private PopupWindow popupWindow;
    private ImageView clear;
    private ArrayList<Company> companys;
    /**
     * Time at which the login request was sent, used by message 1 to tell a wrong password from a
     * slow network.
     */
    private long requestTime;
    /**
     * Message codes and their order: 0 = login succeeded → fetch profile; 23 = profile saved →
     * load photos; 41 = photos done → fetch companies; 8 = company list ready; 1 = login rejected;
     * 24 = profile fetch failed; 28 = no network or no cached list.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    new getUserProfileThread().start();
                    break;
                case 41:
                    new getCompanyListThread().start();
                    break;
                case 8:
                    MyDialog.hideCustomProgressDialog();
                    // With no companies, the stored company table is cleared so no earlier
                    // selection remains; with exactly one, it is saved and chosen without asking;
                    // with more, the user picks from a popup.
                    if (companys.isEmpty()) {
                        new DataBaseService(LoginAct.this).deleteTable("company");
                        startActivity(new Intent(LoginAct.this, NavigationAct.class));
                        LoginAct.this.finish();
                    } else if (companys.size() == 1) {
                        new DataBaseService(LoginAct.this)
                                .saveCompany(companys.get(0));
                        EmployeeApplication.getInstance().setCompany(
                                companys.get(0));
                        startActivity(new Intent(LoginAct.this, NavigationAct.class));
                        LoginAct.this.finish();
                    } else
                        showCompanyListView();
                    break;
                case 23:
                    new LoadActivePhotoThread().start();
                    break;
                case 24:
                    MyDialog.hideCustomProgressDialog();
                    MyToast.makeTextImmediately(getApplicationContext(),
                            getString(R.string.can_not_connect_to_server), Toast.LENGTH_LONG);
                    break;
                case 28:
                    MyDialog.hideCustomProgressDialog();
                    MyToast.makeTextImmediately(getApplicationContext(),
                            getString(R.string.can_not_connect_to_server), Toast.LENGTH_LONG);
                    break;
                case 1:
                    // A quick rejection is treated as bad credentials and shakes both fields; a
                    // reply that takes 5000 ms or more is reported as a network problem. For
                    // example, a request sent at t and answered at t + 6000 ms shows bad_network.
                    if (System.currentTimeMillis() - requestTime < 5000) {
                        MyToast.makeTextImmediately(getApplicationContext(),
                                LoginAct.this.getString(R.string.login_false), Toast.LENGTH_LONG);
                        Animation shake = AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.widget_shake);
                        findViewById(R.id.password).startAnimation(shake);
                        findViewById(R.id.account).startAnimation(shake);
                    } else
                        MyToast.makeTextImmediately(getApplicationContext(),
                                LoginAct.this.getString(R.string.bad_network), Toast.LENGTH_LONG);
                    MyDialog.hideCustomProgressDialog();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        config = new Config(getApplicationContext());
        initView();
    }

    // 初始化
    private void initView() {
        clear = (ImageView) findViewById(R.id.clear);
        et_country = (EditText) findViewById(R.id.et_country);
        PhoneInfo phoneInfo = new PhoneInfo(this);
        // The country code from the device is only a default; saved preferences below overwrite
        // it.
        et_country.setText(phoneInfo.getCountryZipCode());
        et_number = (EditText) findViewById(R.id.et_mobileNo);
        et_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is shown only while the number field has focus.
                if (hasFocus)
                    clear.setVisibility(View.VISIBLE);
                else
                    clear.setVisibility(View.GONE);
            }
        });
        password = (LoginInputBoxView) findViewById(R.id.password);
        signIn = (Button) findViewById(R.id.signIn);
        TextView createAcount = (TextView) findViewById(R.id.createAcount);
        TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        password.setImageView(R.drawable.lock);
        password.setHint(R.string.password_hint);
        password.setPassword();
        // With a debugger attached, the fields are pre-filled with fixed values so sign-in can be
        // tried without typing.
        if (Debug.isDebuggerConnected()) {
            et_country.setText("86");
            et_number.setText("13800000000");
            password.setText("13800000000");
        }
        signIn.setOnClickListener(this);
        createAcount.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        clear.setOnClickListener(this);
        // Saved credentials are restored only when the stored number differs from "default";
        // number and password are decrypted with MyTool, and the country code is also passed to
        // the application.
        if (!config.getSharedPreference("number").equals("default")) {
            et_number.setText(MyTool.decrypt(config
                    .getSharedPreference("number")));
            et_country.setText(config.getSharedPreference("code"));
            EmployeeApplication.getInstance().setCode(
                    config.getSharedPreference("code"));
            password.setText(MyTool.decrypt(config
                    .getSharedPreference("password")));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                et_number.setText("");
                break;
            case R.id.signIn:
                // Sign-in needs all three fields non-empty. The progress dialog shown here is
                // hidden by the handler when the flow ends or fails.
                if (et_number.getText().toString().length() > 0 && password.getText().length() > 0 && et_country.getText().toString().length() > 0) {
                    MyDialog.showCustomProgressDialogNotDis(LoginAct.this,
                            getString(R.string.logining));
                    new LoginThread().start();
                } else {
                    Animation shake = AnimationUtils.loadAnimation(this,
                            R.anim.widget_shake);
                    // Only the first empty field is shaken, checked in the order country, number,
                    // password.
                    if (et_country.getText().toString().isEmpty())
                        findViewById(R.id.et_country).startAnimation(shake);
                    else if (et_number.getText().toString().isEmpty())
                        findViewById(R.id.account).startAnimation(shake);
                    else if (password.getText().isEmpty())
                        findViewById(R.id.password).startAnimation(shake);
                }
                break;
            case R.id.createAcount:
                Intent intent = new Intent(this, CreateAccountAct.class);
                startActivityForResult(intent, MyTool.CREATE_NEW_ACCOUNT);
                break;
            case R.id.forgotPassword:
                intent = new Intent(this, ResetPasAct.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a new account is created, its country code, number and password are copied into
        // the form so the user can sign in directly.
        if (requestCode == MyTool.CREATE_NEW_ACCOUNT && resultCode == RESULT_OK) {
            et_country.setText(data.getStringExtra("mobileCountryNo"));
            et_number.setText(data.getStringExtra("mobileNo"));
            password.setText(data.getStringExtra("password"));
        }
    }


    private void showCompanyListView() {
        // The popup must be built first because it assigns tv_companyTitle and companyListView,
        // which are used just below.
        showSelectCompanyPopupWindow();
        CompanyPopAdapter adapter = new CompanyPopAdapter(this, companys);
        tv_companyTitle.setVisibility(View.VISIBLE);
        companyListView.setVisibility(View.VISIBLE);
        companyListView.setAdapter(adapter);
        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The chosen company is saved to the database and to the application before the
                // navigation screen starts and this activity finishes.
                new DataBaseService(LoginAct.this).saveCompany(companys
                        .get(position));
                EmployeeApplication.getInstance().setCompany(
                        companys.get(position));
                startActivity(new Intent(LoginAct.this,
                        NavigationAct.class));
                LoginAct.this.finish();
                popupWindow.dismiss();
            }
        });
    }

    // 选择公司填入清单
    private void showSelectCompanyPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_list_company, null);
        // Focusable, full-screen popup. The background drawable is set together with
        // setOutsideTouchable so that touches outside the popup can dismiss it.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets every touch go through to the popup as usual.
                return false;
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the content view dismisses the popup and clears the field;
                // returning false still lets the list receive the touch.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        tv_companyTitle = (TextView) contentView.findViewById(R.id.tv_title);
        companyListView = (ListView) contentView.findViewById(R.id.listView);
        // Shown centred on the screen, with the sign-in button as the anchor view.
        popupWindow.showAtLocation(signIn, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs after the profile is saved. When the user stores photos, it downloads only missing
     * slots 1–5, checking for SERVERFOLDER/<user id>/<photo id>.png. It always posts 41 at the
     * end, even when no photo was needed, so the company step still runs.
     */
    private class LoadActivePhotoThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (userInfo.isStorePhoto())
                for (int i = 1; i <= 5; i++)
                    if (!FileUtils.isFileExists(FaceUtil.SERVERFOLDER.getAbsolutePath()
                            + File.separator + userInfo.getId() + File.separator
                            + userInfo.getFrPhotoId(i) + ".png")) {
                        Map<String, String> photoInfo = HttpUtil.getFacePhoto(i);
                        // An empty or null reply skips that slot, and the loop moves on to the
                        // next one.
                        if (photoInfo != null && !photoInfo.isEmpty())
                            loadPhoto(photoInfo.get("encodedPhoto"),
                                    photoInfo.get("faceId"));
                    }
            Message msg = new Message();
            msg.what = 41;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Always returns a new Mat that the caller must release. Images wider than 320 px are scaled
     * to 320 px wide and keep their aspect ratio: 640×480 gives a scale factor of 2 and a height
     * of 240. Narrower images come back as an unscaled copy.
     */
    private Mat preProcessMat(Mat mat) {
        Mat mProcessedMat = mat.clone();
        int DETECTION_WIDTH = 320;
        float mInWidth = DETECTION_WIDTH;
        // The scale is worked out from the current width, so the gray and color images of one
        // photo, which share a size, get the same scale and their face rectangles line up.
        float mScaleFactor = (float) mProcessedMat.cols() / DETECTION_WIDTH;
        float mInHeight = Math.round(mProcessedMat.rows() / mScaleFactor);
        if (mProcessedMat.cols() > mInWidth)
            Imgproc.resize(mProcessedMat, mProcessedMat, new Size(mInWidth, mInHeight));
        return mProcessedMat;
    }

    /**
     * Decodes one downloaded face photo and saves it as a JPG. If the face PNG is not already
     * there, it detects a face, crops it and feeds it to the native recognizer under faceId.
     */
    private void loadPhoto(String encodedPhoto, String faceidString) {
        if (encodedPhoto == null || encodedPhoto.isEmpty())
            return;
        long faceId = Long.valueOf(faceidString);
        PhotoInfoUtil photoInfoUtil = new PhotoInfoUtil(faceId, userInfo);
        Bitmap bmp = BitmapUtil.string2Bitmap(encodedPhoto);
        photoInfoUtil.saveBitmap2JPG(bmp);
        // An existing PNG means this face was already processed, so only the JPG save above is
        // repeated.
        if (FileUtils.isFileExists(photoInfoUtil.getUserFolder()
                + File.separator + faceId + ".png"))
            return;
        Mat mBitmapMat = new Mat();
        Mat mGray = new Mat();
        Mat image = null;
        Mat mPic = new Mat();
        Mat mFacePic = new Mat();
        try {
            Utils.bitmapToMat(bmp, mBitmapMat);
            // The gray conversion code is chosen by channel count; an image that is already
            // single-channel is used as it is.
            if (mBitmapMat.channels() == 3)
                Imgproc.cvtColor(mBitmapMat, mGray, Imgproc.COLOR_BGR2GRAY);
            else if (mBitmapMat.channels() == 4)
                Imgproc.cvtColor(mBitmapMat, mGray, Imgproc.COLOR_BGRA2GRAY);
            else
                mGray = mBitmapMat;
            if (mGray.empty())
                return;

            if (mNativeDetector == null)
                try {
                    mNativeDetector = com.cyvoria.cgg.facerecognizer.DetectionBasedTracker
                            .initDetectionBasedTracker(this);
                    mNativeDetector.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Detection runs on the scaled gray image, and the color image is scaled the same way
            // so that the face crop can be taken from both.
            image = preProcessMat(mGray);
            Mat mScaledMat = preProcessMat(mBitmapMat);
            mBitmapMat.release();
            mBitmapMat = mScaledMat;
            mNativeDetector.setMinFaceSize(mNativeDetector, image);
            MatOfRect faces = new MatOfRect();
            // detect once and cut out a face region
            if (mPic == null || mPic.empty()) {
                if (mNativeDetector != null)
                    mNativeDetector.detect(image, faces);
                Rect[] facesArray = faces.toArray();
                for (Rect aFacesArray : facesArray) {
                    try {
                        // Keeps the middle of the detected face: it moves in by 1/6 of the width
                        // and height and keeps 2/3 of the width and 3/4 of the height. A 90×120
                        // face at (30,40) becomes the rect (45,60,60,90). When several faces are
                        // found, the last one wins.
                        Rect rect = new Rect(aFacesArray.x + aFacesArray.width / 6,
                                aFacesArray.y + aFacesArray.height / 6,
                                aFacesArray.width / 3 * 2, aFacesArray.height / 4 * 3);
                        mPic = image.submat(rect);
                        mFacePic = mBitmapMat.submat(rect);
                    } catch (Exception e) {
                        // A crop that falls outside the image throws; mPic is then set to null,
                        // and the check below ends the method.
                        mPic = null;
                    }
                }
            }
            if (mPic == null || mPic.empty())
                return;
            mPic = preProcessMat(mPic);
            boolean needUpdate = JNIFaceUtil.needTrain();
            Bitmap bitmap = Bitmap.createBitmap(mFacePic.cols(), mFacePic.rows(),
                    Bitmap.Config.RGB_565);
            Utils.matToBitmap(mFacePic, bitmap);
            // The photo is also saved when this face is the user's last photo id.
            if (faceId == userInfo.getLastFrPhotoId())
                photoInfoUtil.savePhoto(bmp, mPic, bitmap);
            // When no training is needed, the model file is created empty if it does not exist
            // yet.
            if (!needUpdate) {
                File file = new File(FaceUtil.FACERECMODEL_FILEPATH);
                if (!file.exists())
                    file.createNewFile();
            }
            if (!hasInitFacerec) {
                photoInfoUtil.savePhoto(bmp, mPic, bitmap);
                hasInitFacerec = true;
                JNIFaceUtil.initFacerec();
            }
            // faceId is converted to int through its string form; an id beyond int range throws
            // NumberFormatException, which the outer catch logs.
            JNIFaceUtil.updateFace(mPic, Integer.valueOf(String.valueOf(faceId)));
            image.release();
            faces.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Every Mat created here is released on all paths, including the early returns above.
            mBitmapMat.release();
            mGray.release();
            if (image != null)
                image.release();
            if (mPic != null)
                mPic.release();
            mFacePic.release();
        }
    }

    /**
     * Sends the login off the UI thread. requestTime is stored before the call so the handler can
     * measure how long the reply took.
     */
    private class LoginThread extends Thread {

        public void run() {
            super.run();
            if (MyTool.checkNetworkState(LoginAct.this)) {
                LoginAct.this.requestTime = System.currentTimeMillis();
                String mobileCountryNo = et_country.getText().toString();
                boolean isSuccess = HttpUtil
                        .Login2(et_number.getText().toString(),
                                mobileCountryNo,
                                MD5Util.MD5(password.getText()).toLowerCase(),
                                "CLIENT_ID_PLACEHOLDER");
                // On success, number and password are stored encrypted, together with the country
                // code and the access token held in Config, so the next launch can pre-fill the
                // form.
                if (isSuccess) {
                    config.setSharedPreference(
                            "number",
                            MyTool.encrypt(et_number.getText()
                                    .toString()));
                    config.setSharedPreference("code", mobileCountryNo);
                    config.setSharedPreference("password",
                            MyTool.encrypt(password.getText()));
                    config.setSharedPreference("accessToken",
                            Config.accessToken);
                    // 此处填注册时输入的国际电话码
                    EmployeeApplication.getInstance().setCode(mobileCountryNo);
                    mHandler.sendEmptyMessage(0);
                } else
                    mHandler.sendEmptyMessage(1);
            } else
                mHandler.sendEmptyMessage(28);
        }
    }

    /**
     * Fetches the profile and merges face photo ids with the locally stored user, but only when
     * both id and userId match.
     */
    private class getUserProfileThread extends Thread {

        public void run() {
            super.run();
            userInfo = HttpUtil.getUserInfos();
            if (userInfo != null) {
                FaceUtil.setFacePath(userInfo);
                DataBaseService mDataBaseService = new DataBaseService(
                        LoginAct.this);
                UserInfo tempUser = mDataBaseService.getUserInfo();
                if (tempUser != null && tempUser.getId() == userInfo.getId()
                        && tempUser.getUserId() == userInfo.getUserId()) {
                    // When photos are stored, only slots that are empty (0) on the server side are
                    // filled from the local record. Otherwise all five local ids are kept, so the
                    // downloaded profile does not wipe them.
                    if (userInfo.isStorePhoto()) {
                        for (int i = 1; i <= 5; i++) {
                            if (userInfo.getFrPhotoId(i) == 0
                                    && tempUser.getFrPhotoId(i) != 0)
                                userInfo.setFrPhotoId(i, tempUser.getFrPhotoId(i));
                        }
                    } else {
                        for (int i = 1; i <= 5; i++)
                            userInfo.setFrPhotoId(i, tempUser.getFrPhotoId(i));
                    }
                }
                mDataBaseService.saveUserInfo(userInfo);
                // 23 starts the photo download; a null profile posts 24 instead.
                mHandler.sendEmptyMessage(23);
            } else
                mHandler.sendEmptyMessage(24);
        }
    }


    private class getCompanyListThread extends Thread {

        @SuppressWarnings("unchecked")
        public void run() {
            super.run();
            // Online, the list comes from the server. Offline, it falls back to the cached
            // companyList.txt, and 28 is posted when that cache cannot be read.
            if (MyTool.checkNetworkState(LoginAct.this)) {
                companys = HttpUtil.getCompanys();
                mHandler.sendEmptyMessage(8);
            } else {
                Type type = new TypeToken<ArrayList<Company>>() {
                }.getType();
                companys = (ArrayList<Company>) FileUtil
                        .readObjectListFromFile("companyList.txt", LoginAct.this,
                                type);
                mHandler.sendEmptyMessage(companys != null ? 8 : 28);
            }
        }
    }

}
