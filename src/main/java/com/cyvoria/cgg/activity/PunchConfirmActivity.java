/*
 * Runs the screen shown before an employee clocks in or out: it gets a location fix from the map
 * view and, when the company has work spots, scans for Bluetooth beacons that match one of them,
 * then reveals the face and fingerprint punch buttons. The map callback, the scan callback, the
 * one-second clock thread and the save thread all post integer messages to one Handler, which
 * updates the views and the shared flags hasFinishLocationFlow, isScanOver and hasMatchWorkSpot.
 * After RecognizerActivity2 returns a result, a background thread completes the pending punch
 * record and stores it locally. It also recomputes the matching day's time record and stores that
 * too, and then the handler closes the screen.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.custom.macmapview.MacMapView;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.data.PunchCardInfo;
import com.cyvoria.cgg.data.TimeRecord;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.ibeacon.IBeaconClass;
import com.cyvoria.cgg.ibeacon.IBeaconInfo;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.FormatTipsUtil;
import com.cyvoria.cgg.util.GPSUtil;
import com.cyvoria.cgg.util.RSAUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lifecycle order matters: onCreate only reads the extras and finds the views, while permission
 * requests, the Bluetooth scan and location start on the first window focus, once the layout is on
 * screen.
 */
public class PunchConfirmActivity extends BaseActivity {
    private static final String TAG = PunchConfirmActivity.class.getName();
    /**
     * Request code for the system "enable Bluetooth" prompt started in openBluetooth;
     * onActivityResult sends it to handleBluetoothResult.
     */
    private static final int REQUEST_CODE_BLUETOOTH_ON = 10;
    /**
     * Single punch record built up over the screen's life: initData sets ids and card type, a
     * beacon match sets work spot and battery level, the recognizer result sets the face fields,
     * and PunchCardThread adds time and location just before saving. The UI thread and the save
     * thread both write to it.
     */
    private final PunchCardInfo mPendingPunchCardInfo = new PunchCardInfo();
    /**
     * Request code for RecognizerActivity2; onActivityResult reacts to RESULT_OK, RESULT_CANCELED
     * and result code 2018 for it.
     */
    public static final int RECOGNIZE_FACE = 0;
    /**
     * Every message here is handled on the thread that owns this Handler; worker threads and scan
     * callbacks only post message codes and never touch views directly.
     */
    private final Handler handler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新当前时间
                case 30:
                    // Posted once a second by TextViewTimeThread so the clock stays current while
                    // the screen is open.
                    tvCurrentTime.setText(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));
                    break;
                // 蓝牙扫描结束
                case 13:
                    // Case 13 is posted whenever a scan ends: by onScanFinished, or by
                    // scanLeDevice(false) on skip, denial or stop. Buttons appear only if location
                    // is done; otherwise the loading text switches to "locating" and the skip
                    // button is hidden because nothing is scanning any more.
                    if (hasFinishLocationFlow) {
                        showPunchButton();
                    } else {
                        tvLoad.setText(getString(R.string.locating));
                        btnSkipScanning.setVisibility(View.GONE);
                    }
                    // A match set earlier by case 29 survives here, so this branch re-applies the
                    // matched state; with no match the background turns red and the "not detected"
                    // text appears, becoming a rescan prompt only once location has finished.
                    if (mMatchedWorkSpotInfo != null) {
                        mPendingPunchCardInfo.setWorkspotId(mMatchedWorkSpotInfo.getWorkspotId());
                        hasMatchWorkSpot = true;
                    } else {
                        hasMatchWorkSpot = false;
                        llShowBase.setBackgroundColor(ContextCompat.getColor(PunchConfirmActivity.this, R.color.red_background));
                        if (hasFinishLocationFlow) {
                            showReScanButton();
                        }
                        tvWorkSpotDetected.setVisibility(View.VISIBLE);
                    }
                    break;
                // 匹配到工作地点
                case 29:
                    // Case 29 comes from updateLeScanCallBack on the first beacon that matches a
                    // work spot. Stopping the scan here also posts case 13, which then takes its
                    // matched branch and repeats the work spot id.
                    mPendingPunchCardInfo.setWorkspotId(mMatchedWorkSpotInfo.getWorkspotId());
                    scanLeDevice(false);
                    hasMatchWorkSpot = true;
                    llShowBase.setBackgroundColor(ContextCompat.getColor(PunchConfirmActivity.this, R.color.green_background));
                    btnReScan.setVisibility(View.GONE);
                    tvWorkSpotDetected.setVisibility(View.GONE);
                    if (hasFinishLocationFlow) {
                        showPunchButton();
                    } else {
                        tvLoad.setText(getString(R.string.locating));
                        btnSkipScanning.setVisibility(View.GONE);
                    }
                    break;
                // 定位完成
                case 17:
                    // The map view can report more than once; the address is refreshed each time,
                    // but the rest runs only on the first report because hasFinishLocationFlow
                    // guards it.
                    tvLocation.setText(mMacMapView.getGeoAddress());
                    if (!hasFinishLocationFlow) {
                        hasFinishLocationFlow = true;
                        // Below API 23 there is no runtime permission, so a fix within 0.0001
                        // degrees of (0, 0) counts as no fix. For example latitude 0.00005 and
                        // longitude -0.00003 is treated as unlocated: online it is recorded as
                        // missing location permission, offline a bad-network toast is shown.
                        if (Build.VERSION.SDK_INT < 23) {
                            if (Math.abs(mMacMapView.getLatitude()) < 0.0001 &&
                                    Math.abs(mMacMapView.getLongitude()) < 0.0001) {
                                //有网络
                                if (ToolUtil.checkNetworkState(PunchConfirmActivity.this)) {
                                    has6LocationPermission = false;
                                } else {
                                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_LONG);
                                }
                            } else {
                                has6LocationPermission = true;
                                systemLocationStatus = true;
                            }
                        }
                        // showTipDialog returns at once unless the Bluetooth flow has also
                        // finished, so the tip may instead be shown later from
                        // handleBluetoothResult.
                        if (ToolUtil.checkNetworkState(PunchConfirmActivity.this)) {
                            showTipDialog(PunchConfirmActivity.this);
                        }
                        // With work spots and BLE support the buttons wait for the scan to end;
                        // otherwise no scan gates them and they are shown straight away.
                        if (hasCws && BleManager.getInstance().isSupportBle()) {
                            //扫描已经结束 则更新ui
                            if (isScanOver) {
                                showPunchButton();
                                if (!hasMatchWorkSpot) {
                                    showReScanButton();
                                }
                            }
                        } else {
                            showPunchButton();
                        }
                    }
                    break;
                // 定位失败
                case 63:
                    // Case 63 covers denied location permission and system location being off. It
                    // still marks the location flow as finished so punching is not blocked, and it
                    // shows whatever address the map view currently holds.
                    hasFinishLocationFlow = true;
                    showTipDialog(PunchConfirmActivity.this);
                    tvLocation.setText(mMacMapView.getGeoAddress());
                    if (hasCws && BleManager.getInstance().isSupportBle()) {
                        if (isScanOver) {
                            showPunchButton();
                            if (!hasMatchWorkSpot) {
                                showReScanButton();
                            }
                        }
                    } else {
                        showPunchButton();
                    }
                    break;
                // 打卡数据已保存
                case 15:
                    // Case 15 is posted by PunchCardThread once both the punch and the time record
                    // are stored.
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.save_data), Toast.LENGTH_SHORT);
                    intentToNavigationAct();
                    break;
                // 打卡按钮显示超时 提示刷新
                case 65:
                    // Case 65 is posted by the clock thread 60 seconds after the buttons appeared;
                    // the refresh prompt matters only when there are work spots to rescan.
                    if (hasCws) {
                        showRefreshDialog();
                    }
                    break;
            }
        }

        // Visibility is flipped only when both buttons are hidden, but every call restarts the
        // 60-second refresh countdown, even if the buttons were already showing.
        private void showPunchButton() {
            if (btnPunchCardFace.getVisibility() == View.GONE &&
                    btnPunchCardFinger.getVisibility() == View.GONE) {
                loadLayout.setVisibility(View.GONE);
                btnPunchCardFace.setVisibility(View.VISIBLE);
                btnPunchCardFinger.setVisibility(View.VISIBLE);
            }
            //出现按钮 表示可以打卡了 需要开始计时打卡
            countRefreshCwsTime();
        }

        private void countRefreshCwsTime() {
            // TextViewTimeThread reads this value from its own thread; 0 means no countdown is
            // running.
            activityStartTime = System.currentTimeMillis();
        }

        // Only the text and clickability change here; the "not detected" view is made visible by
        // the callers.
        private void showReScanButton() {
            if (hasCws) {
                tvWorkSpotDetected.setClickable(true);
                tvWorkSpotDetected.setText(R.string.work_spot_not_detected_rescan);
            }
        }

        private void intentToNavigationAct() {
            // If another app opened this screen less than 60 seconds ago, the result and the
            // serialized punch data are broadcast back. Opened 45 s ago gives a broadcast; opened
            // 61 s ago gives none.
            if (System.currentTimeMillis() - Config.openByOtherTime < 60 * 1000) {//打开第三方时把信息发送回去
                Intent intent = new Intent();
                intent.setAction("com.zaldator.gps_clockgogo");
                Bundle bundle = new Bundle();
                bundle.putString("result", "true");
                bundle.putString("data", mPendingPunchCardInfo.getString());
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }

            // Set before finish() so onStop treats this as a normal exit and does not switch
            // Bluetooth off.
            isStartActivity = true;
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

        private void showRefreshDialog() {
            // The builder and dialog fields are shared with showTipDialog; any dialog already
            // showing is dismissed so only one is on screen at a time.
            if (mBuilder == null) {
                mBuilder = new AlertDialog.Builder(PunchConfirmActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
            mBuilder.setMessage(R.string.refresh_cws);
            mBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
                refreshCws();
                dialog.dismiss();
            });
            mBuilder.setCancelable(false);
            // While the screen is in the background the prompt is skipped. The clock thread has
            // already reset activityStartTime to 0, so the prompt only comes back after
            // showPunchButton starts a new countdown.
            if (isFront) {
                mDialog = mBuilder.show();
            }
        }
    });
    private UserInfo userInfo;
    ImageView ivFaceRec;
    TextView tvWorkSpotDetected;
    Button btnPunchCardFace;
    Button btnPunchCardFinger;
    Button btnReScan;
    Button btnSkipScanning;
    ImageView back;
    LinearLayout llShowBase;
    TextView tvLoad;
    LinearLayout loadLayout;

    TextView tvLocation;

    TextView tvWifi;

    TextView tvCurrentTime;
    MacMapView mMacMapView;
    /**
     * Becomes true once a scan ends or a work spot matches; updateLeScanCallBack ignores any
     * beacons that arrive after that.
     */
    private boolean isScanOver = false;
    private boolean hasMatchWorkSpot = false;
    /**
     * Expected to be "nextDate", "todayDate" or "previousDate". It selects which time record
     * PunchCardThread updates and gives the fallback record date.
     */
    private String dateStatic;
    /**
     * Both flags tell onStop the stop was caused by leaving on purpose, so Bluetooth is left on;
     * onStop clears them again.
     */
    private boolean isPressBack = false;
    private boolean isStartActivity = false;

    private boolean isFront = false;
    @SuppressLint("StaticFieldLeak")
    private TextViewTimeThread tvTimeThread;

    /**
     * Start time in milliseconds of the 60-second countdown after the buttons appear; 0 means none
     * is running.
     */
    private long activityStartTime = 0;
    /**
     * Read by TextViewTimeThread on its own thread; set in onStop and cleared in onResume before a
     * new thread starts.
     */
    private boolean isStop = false;

    /**
     * Kept so onSaveInstanceState can hand the same extras back when the activity is recreated.
     */
    private Bundle bundle = null;
    /**
     * Both "finished" flags must be true before showTipDialog shows anything; each is set when its
     * own flow ends, whether it succeeded or not.
     */
    private boolean hasFinishLocationFlow;
    private boolean hasFinishBleFlow;
    /**
     * This flag and the location flags below feed FormatTipsUtil.formatTipsMessage to build the
     * tip text.
     */
    private boolean hasBlePermission = true;
    private boolean systemLocationStatus = false;
    private boolean has6LocationPermission = false;
    /**
     * True only when the extras carry at least one work spot; without work spots no beacon scan
     * runs and no refresh prompt appears.
     */
    private boolean hasCws = false;
    private ArrayList<WorkSpotInfo> mWorkSpotInfoList;
    private WorkSpotInfo mMatchedWorkSpotInfo;
    /**
     * Makes the startup work in onWindowFocusChanged run only on the first focus gain, not every
     * time focus returns.
     */
    private boolean isFirst = true;
    /**
     * Expected in yyyy-MM-dd form; PunchCardThread parses it and falls back to dateStatic if
     * parsing fails.
     */
    private String recordDate;

    /**
     * The AlertDialog builder is shared by showTipDialog and the refresh prompt, and mDialog holds
     * whichever one is showing.
     */
    private Dialog mDialog;
    private AlertDialog.Builder mBuilder;
    /**
     * Created lazily and reused across rescans; cleared in onDestroy.
     */
    private BleScanCallback mLeScanCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_punch_confirm);//设置contentView
        ButterKnife.bind(this);
        // initData has to run first because it fills mPendingPunchCardInfo and hasCws from the
        // extras, which later steps read.
        initData(savedInstanceState);
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100000 is the Android 12+ Bluetooth permission request. Any denial ends the scan through
        // noBlueToothOpen, which posts case 13; an empty result array, as when the request is
        // interrupted, changes nothing.
        if (requestCode == 100000) {//蓝牙权限
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        noBlueToothOpen();
                        return;
                    }
                }
                initBluetoothIfNeed();
            }
        } else if (requestCode == 100001) {//6.0定位权限
            //没有权限返回拒绝提示
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        has6LocationPermission = false;//是否拥有地理位置的权限一般情况下为true  用户禁止定位后弹框
                        handler.sendEmptyMessage(63);

                        initMacMapView();
                        return;
                    }
                }
                has6LocationPermission = true;
                initMacMapView();
                if (Build.VERSION.SDK_INT >= 23 && !systemLocationStatus) {
                    handler.sendEmptyMessage(63);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs the startup work once, on the first focus gain. Location checks run in parallel
        // with the Bluetooth setup instead of waiting for it.
        if (hasFocus && isFirst) {
            isFirst = false;
            afterLoadView();
            setPhoto();
            // API 31+ needs runtime Bluetooth permissions. If any is missing, initBluetoothIfNeed
            // runs later from onRequestPermissionsResult once all are granted.
            if (Build.VERSION.SDK_INT >= 31) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    initBluetoothIfNeed();
                } else {
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, 100000);
                }
            } else {
                initBluetoothIfNeed();
            }
            checkPermissions();
            Log.d("ass end", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Starts the scan only when there are work spots and BLE is supported. Every other path marks
     * the Bluetooth flow finished right away so the tip dialog is not held back.
     */
    private void initBluetoothIfNeed() {
        if (hasCws) {
            if (BleManager.getInstance().isSupportBle()) {
                mLeScanCallback = new LeScanCallbackCus(this);
                openBluetooth();
            } else {
                ToastUtil.makeTextImmediately(getResources().getString(R.string.error_bluetooth_not_supported), Toast.LENGTH_SHORT);
                tvLoad.setText(getString(R.string.error_bluetooth_not_supported));
                hasFinishBleFlow = true;
            }
        } else {
            tvLoad.setText(getString(R.string.locating));
            btnSkipScanning.setVisibility(View.GONE);
            llShowBase.setBackgroundColor(ContextCompat.getColor(this, R.color.red_background));
            tvWorkSpotDetected.setVisibility(View.VISIBLE);
            hasFinishBleFlow = true;
        }
    }

    private void initData(Bundle savedInstanceState) {
        //从上级页面获取数据
        if (savedInstanceState != null) {
            // After recreation the extras come from the saved bundle rather than the intent, so
            // values are the same either way.
            bundle = savedInstanceState.getBundle("saveBundle");
        } else {
            bundle = getIntent().getExtras();
        }
        // Placeholder work detail; it is replaced by the recognizer result and then by the app
        // version label in PunchCardThread.
        mPendingPunchCardInfo.setWorkDetail("workDetail");
        //采集的脸部数据的ID，若值为-1 则没有采集
        mPendingPunchCardInfo.setFrIndex(-1L);
        recordDate = bundle.getString("recordDate");
        mPendingPunchCardInfo.setCompanyId(bundle.getLong("companyId"));
        mPendingPunchCardInfo.setEmploymentId(bundle.getLong("employmentId"));
        mPendingPunchCardInfo.setCardType(bundle.getString("cardType"));
        dateStatic = bundle.getString("dateStatic");
        mWorkSpotInfoList = (ArrayList<WorkSpotInfo>) bundle.getSerializable("workSpotInfos");
        // A null or empty work spot list both mean there is nothing to match beacons against.
        hasCws = mWorkSpotInfoList != null && !mWorkSpotInfoList.isEmpty();
    }

    /**
     * Reads the system location switch here because openBluetooth and handleBluetoothResult decide
     * whether to scan from it.
     */
    private void afterLoadView() {
        systemLocationStatus = ToolUtil.isOpenLocation(this);
        userInfo = EmployeeApplication.getInstance().getUserInfo();
        mPendingPunchCardInfo.setEmployeeId(userInfo.getId());
        mPendingPunchCardInfo.setFrPhotoId(userInfo.getLastFrPhotoId());
        getCountryFromIPThread getCountryFromIPThread = new getCountryFromIPThread();
        getCountryFromIPThread.start();
        // Builds the face helper off the UI thread, and only when the user has a stored photo; a
        // failed load is only logged.
        new Thread(() -> {
            if (FileUtil.hasPhoto(userInfo)) {
                try {
                    MFaceHelper helper = new MFaceHelper(PunchConfirmActivity.this);
                    PersonFace.getInstance().setFaceHelper(helper);
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }).start();
    }

    private class getCountryFromIPThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The response type is stored in preferences, and types 2 and 0 set GPSUtil's isHk
            // flag.
            Integer type = (Integer) HttpUtil.getCountryFromIP().get("type");
            int typeValue = type;
            try {
                SPUtils.set(PunchConfirmActivity.this, "network_type", type);
                GPSUtil.setIsHk(typeValue == 2 || typeValue == 0);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
        // An empty SSID hides the Wi-Fi row; otherwise the current network name is shown.
        String wifiSSid = ToolUtil.getWifiSsid(this);
        if (TextUtils.isEmpty(wifiSSid)) {
            tvWifi.setVisibility(View.GONE);
        } else {
            tvWifi.setText(wifiSSid);
        }
        // isStop is cleared before the new thread starts so its loop runs. Any earlier thread is
        // interrupted so only one clock thread posts ticks.
        isStop = false;
        if (tvTimeThread != null) {
            tvTimeThread.interrupt();
            tvTimeThread = null;
        }
        tvTimeThread = new TextViewTimeThread();
        tvTimeThread.start();
        if (mMacMapView != null) {
            mMacMapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the extras bundle so initData can read it from the saved state after recreation.
        outState.putBundle("saveBundle", bundle);
    }

    private void initView() {
        // Views are looked up by id here and click listeners are attached in code.
        btnPunchCardFace = findViewById(R.id.btn_punch_card_face);
        btnPunchCardFinger = findViewById(R.id.btn_punch_card_finger);
        btnReScan = findViewById(R.id.reScan);
        btnSkipScanning = findViewById(R.id.btn_skip_scanning);
        ivFaceRec = findViewById(R.id.ivFaceRec);
        tvCurrentTime = findViewById(R.id.currentTime);
        tvWorkSpotDetected = findViewById(R.id.workSpotDetected);
        tvLocation = findViewById(R.id.tv_location);
        tvWifi = findViewById(R.id.tv_wifi);
        llShowBase = findViewById(R.id.showBase);
        tvLoad = findViewById(R.id.tv_load);
        loadLayout = findViewById(R.id.load_layout);
        mMacMapView = findViewById(R.id.mac_map_view);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack();
            }
        });
        btnSkipScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSkipScanning();
            }
        });
        btnPunchCardFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPunchCard(view);
            }
        });
        btnPunchCardFinger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPunchCard(view);
            }
        });
        tvWorkSpotDetected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickWorkSpotDetected();
            }
        });
        TextView tvCurrentDate = findViewById(R.id.dayMonth);
        String tvCurrentDateStr = ToolUtil.getCurrentDayOfMon() + " " + ToolUtil.getCurrentMonth(PunchConfirmActivity.this);
        tvCurrentDate.setText(tvCurrentDateStr);
        // The clock is filled in immediately so it is not blank for the first second before the
        // thread ticks.
        tvCurrentTime.setText(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));
        // The fingerprint button looks active only when the user has enabled fingerprint and the
        // device supports biometrics. A gray button is still clickable, and checkBiometric then
        // explains why it cannot be used.
        if (RSAUtil.hasUserEnableFingerPrint(this, EmployeeApplication.getInstance().getUserInfo()) && RSAUtil.biometric(this)) {
            btnPunchCardFinger.setBackgroundResource(R.drawable.bt_green_sel);
        } else {
            btnPunchCardFinger.setBackgroundResource(R.drawable.bt_gray_sel);
        }
    }

    /**
     * 检查定位权限
     */
    private void checkPermissions() {

        // Both coarse and fine location must be granted. If so the map starts and case 63 is
        // posted when system location is off; otherwise on API 23+ a request is made and its
        // answer is handled under 100001.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            has6LocationPermission = true;
            initMacMapView();
            if (!systemLocationStatus) {
                handler.sendEmptyMessage(63);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100001);
        }
    }

    private void initMacMapView() {
        // The map view's ready callback posts case 17, which may arrive more than once.
        mMacMapView.init(() -> handler.sendEmptyMessage(17));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMacMapView != null) {
            mMacMapView.onDestroy();
        }
        // Marking the scan over before cancelling makes any late scan callback ignore its beacons.
        if (hasCws && BleManager.getInstance().isSupportBle()) {
            isScanOver = true;
            BleManager.getInstance().cancelScan();
        }
        mLeScanCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMacMapView != null) {
            mMacMapView.onPause();
        }
        isFront = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        if (mMacMapView != null) {
            mMacMapView.onStop();
        }
        // Switches Bluetooth off on stop only if it was not turned on by something else and the
        // stop was not caused by back or by opening the recognizer. The flags are cleared only
        // when Bluetooth is enabled and supported.
        if (BleManager.getInstance().isSupportBle() && BleManager.getInstance().isBlueEnable()) {//关闭上一个页面打开的蓝牙 在onStop出关闭
            if (!EmployeeApplication.getInstance().isOpenBlueByElse() && !isPressBack && !isStartActivity) {
                BleManager.getInstance().disableBluetooth();
                EmployeeApplication.getInstance().setOpenBlueByElse(true);
            }
            isPressBack = false;
            isStartActivity = false;
        }
    }

    void onClickPunchCard(View view) {
        // Checks run in order: required work spot match (the "cwsRequired" preference), automatic
        // time, mock location, enrolled face photo, then camera permission. The first check that
        // fails shows its dialog or toast and stops the punch.
        if (hasCws && (boolean) SPUtils.get(PunchConfirmActivity.this, "cwsRequired", false) && !hasMatchWorkSpot) {
            DialogUtil.dialog(PunchConfirmActivity.this, getString(R.string.note), getString(R.string.cws_required), getString(R.string.sure), null);
        } else if (!TimeUtil.isTimeAvailable(this)) {
            DialogUtil.dialogAutoTime(this);
        } else {
            if (mMacMapView.isMockLocation()) {
                DialogUtil.dialogMockLocation(PunchConfirmActivity.this, getString(R.string.mock_location_tip),
                        getString(R.string.mock_location_content), getString(R.string.yes),
                        getString(R.string.no));
            } else if (!FileUtil.hasPhoto(userInfo)) {
                ToastUtil.makeTextImmediately(getString(R.string.face_recognition_first), Toast.LENGTH_SHORT);
            } else {
                // Refreshes the location state before punching; checkPermissions may post case 63
                // again if system location was turned off meanwhile.
                systemLocationStatus = ToolUtil.isOpenLocation(PunchConfirmActivity.this);
                checkPermissions();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (view.getId() == R.id.btn_punch_card_face) {
                        intent2PunchCard("face");
                    } else {
                        checkBiometric();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 100002);
                }
            }
        }
    }

    /**
     * Checks device biometric support before the user's fingerprint setting, so each failure gets
     * its own message.
     */
    private void checkBiometric() {
        if (!RSAUtil.biometric(PunchConfirmActivity.this)) {
            DialogUtil.dialog(PunchConfirmActivity.this, getString(R.string.title_remind), getString(R.string.employer_to_change), null, getString(R.string.confirm));
        } else {
            if (RSAUtil.hasUserEnableFingerPrint(PunchConfirmActivity.this, EmployeeApplication.getInstance().getUserInfo())) {
                intent2PunchCard("finger");
            } else {
                DialogUtil.dialog(PunchConfirmActivity.this, getString(R.string.function_no_enabled), getString(R.string.goto_setting), null, getString(R.string.confirm));
            }
        }
    }

    /**
     * Posts a clock tick every second while isStop is false. Because isStop is checked before each
     * sleep, stopping can lag by up to one second.
     */
    private class TextViewTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                while (true) {
                    if (isStop) {
                        break;
                    }
                    // 每隔1秒更新
                    Thread.sleep(1000);
                    handler.sendEmptyMessage(30);
                    //打卡按钮出现超过60秒后提示刷新工作地点
                    if (activityStartTime > 0 && (System.currentTimeMillis() - activityStartTime > 60 * 1000)) {
                        handler.sendEmptyMessage(65);
                        activityStartTime = 0;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from onResume ends the loop, and the interrupt flag is restored.
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Rescanning only makes sense with work spots. The screen goes back to the scanning state, and
     * the punch buttons are hidden until case 13 or 29 shows them again.
     */
    void onClickWorkSpotDetected() {
        if (!hasCws)
            return;
        if (Build.VERSION.SDK_INT >= 31) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                openBluetooth();
                loadLayout.setVisibility(View.VISIBLE);
                tvLoad.setText(getString(R.string.scanning));
                btnSkipScanning.setVisibility(View.VISIBLE);
                btnPunchCardFace.setVisibility(View.GONE);
                btnPunchCardFinger.setVisibility(View.GONE);
                btnReScan.setVisibility(View.GONE);
            } else {
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, 100000);
            }
        } else {
            openBluetooth();
            loadLayout.setVisibility(View.VISIBLE);
            tvLoad.setText(getString(R.string.scanning));
            btnSkipScanning.setVisibility(View.VISIBLE);
            btnPunchCardFace.setVisibility(View.GONE);
            btnPunchCardFinger.setVisibility(View.GONE);
            btnReScan.setVisibility(View.GONE);
        }

    }

    /**
     * Ends the scan early; case 13 then shows the buttons if location is done, with or without a
     * match.
     */
    void onClickSkipScanning() {
        scanLeDevice(false);
    }


    void onClickBack() {
        super.onBackPressed();
        // Marks the exit as a back press so onStop leaves Bluetooth on.
        isPressBack = true;
        finish();
    }

    private void intent2PunchCard(String mode) {
        // Keeps Bluetooth on during the recognizer's onStop; mode is "face" or "finger" depending
        // on the button pressed.
        isStartActivity = true;
        Intent intent = new Intent(this, RecognizerActivity2.class);
        intent.putExtra("from", "PunchConfirmActivity");
        intent.putExtra("mode", mode);
        startActivityForResult(intent, RECOGNIZE_FACE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the refresh countdown stops and the recognition fields are copied across;
        // frIndex arrives as a double and is truncated to a long.
        if (requestCode == PunchConfirmActivity.RECOGNIZE_FACE && resultCode == RESULT_OK) {
            activityStartTime = 0;
            mPendingPunchCardInfo.setFrIndex((long) data.getExtras().getDouble("frIndex"));
            mPendingPunchCardInfo.setFrPhotoId(data.getExtras().getLong("faceId"));
            mPendingPunchCardInfo.setEncodedImage(data.getExtras().getString("encodedImage"));
            mPendingPunchCardInfo.setWorkDetail(data.getExtras().getString("workDetail"));
            mPendingPunchCardInfo.setAdHocFacePrint(data.getExtras().getBoolean("isAdHocFacePrint"));
            mPendingPunchCardInfo.setBiometric(data.getExtras().getBoolean("isBiometric", false));

            // Online, the record is saved at once behind a progress dialog. Offline, the user is
            // asked first, and the save still runs locally if they agree.
            if (ToolUtil.checkNetworkState(PunchConfirmActivity.this)) {
                DialogUtil.showCustomProgressDialog(PunchConfirmActivity.this, getString(R.string.waiting));
                PunchCardThread punchCardThread = new PunchCardThread();
                punchCardThread.start();
            } else {
                punchCardDialog(PunchConfirmActivity.this, getString(R.string.note), getString(R.string.data_auto_sent),
                        getString(R.string.yes), getString(R.string.no));
            }
        } else if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            handleBluetoothResult(resultCode);

        } else if (requestCode == RECOGNIZE_FACE && resultCode == RESULT_CANCELED) {//打卡图页取消之后 开始重新计时
            activityStartTime = 0;
            if (hasCws) {
                refreshCws();
            }
        } else if (requestCode == RECOGNIZE_FACE && resultCode == 2018) {
            finish();
        }
    }


    /**
     * Holds the activity only through a WeakReference so a scan still running does not keep it
     * alive. Each event is forwarded to the UI thread, where the scan state fields are read.
     */
    private static class LeScanCallbackCus extends BleScanCallback {

        private final WeakReference<PunchConfirmActivity> mActivity;

        public LeScanCallbackCus(PunchConfirmActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onScanStarted(boolean success) {
        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            PunchConfirmActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> activity.updateLeScanCallBack(bleDevice));
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            PunchConfirmActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(activity::onScanFinished);
        }
    }

    /**
     * Parses the advertisement into beacon entries and matches them against the work spot list.
     * The first match ends the scan, and the battery level comes from the first parsed beacon.
     */
    private void updateLeScanCallBack(BleDevice bleDevice) {
        List<IBeaconInfo> iBeaconInfoList = IBeaconClass.fromScanData(bleDevice.getDevice(), bleDevice.getRssi(), bleDevice.getScanRecord());
        if (!isScanOver && iBeaconInfoList != null) {
            mMatchedWorkSpotInfo = ToolUtil.getMatchWorkSpot(iBeaconInfoList, mWorkSpotInfoList);
            if (mMatchedWorkSpotInfo != null) {
                isScanOver = true;
                mPendingPunchCardInfo.setBatteryLevel(iBeaconInfoList.get(0).getBatteryLevel());
                handler.sendEmptyMessage(29);
            }
        }
    }

    /**
     * Called when the library reports the scan finished; it cancels, marks the scan over and posts
     * case 13 so the UI settles.
     */
    private void onScanFinished() {
        BleManager.getInstance().cancelScan();
        isScanOver = true;
        handler.sendEmptyMessage(13);
    }

    /**
     * The Bluetooth flow counts as finished whether the user allowed or refused. On API 23+ with
     * system location off, the scan is ended and the tip dialog explains why instead of scanning.
     */
    private void handleBluetoothResult(int resultCode) {
        hasFinishBleFlow = true;
        switch (resultCode) {
            case Activity.RESULT_OK://打开蓝牙
                hasBlePermission = true;
                if (Build.VERSION.SDK_INT >= 23) {
                    if (systemLocationStatus) {
                        scanBluetooth();
                    } else {
                        scanLeDevice(false);
                        showTipDialog(this);
                    }
                } else {
                    scanBluetooth();
                }
                break;
            case RESULT_CANCELED://取消打开 蓝牙
                noBlueToothOpen();
                showTipDialog(this);
                break;
        }
    }

    /**
     * If Bluetooth is already on, scanning starts at once. Otherwise the system enable prompt is
     * shown and handleBluetoothResult carries on from its answer.
     */
    public void openBluetooth() {
        if (!BleManager.getInstance().isSupportBle()) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        tvLoad.setText(getString(R.string.scanning));
        if (BleManager.getInstance().isBlueEnable()) {
            hasFinishBleFlow = true;
            hasBlePermission = true;
            // On API 23+ the scan runs only while system location is on; otherwise
            // scanLeDevice(false) ends the flow through case 13.
            if (Build.VERSION.SDK_INT >= 23) {
                if (systemLocationStatus) {
                    scanLeDevice(true);
                } else {
                    scanLeDevice(false);
                }
            } else {
                scanLeDevice(true);
            }
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_CODE_BLUETOOTH_ON);
        }
    }

    /**
     * Records that Bluetooth is unavailable for the tip message and ends the scan flow so the
     * buttons can still appear.
     */
    private void noBlueToothOpen() {
        hasBlePermission = false;
        //权限没通过 直接进行提示
        scanLeDevice(false);
    }

    private void scanBluetooth() {
        scanLeDevice(true);
        hasBlePermission = true;

        // Records that this app turned Bluetooth on, so onStop will switch it off again.
        EmployeeApplication.getInstance().setOpenBlueByElse(false);//不是由其他应用开启的蓝牙
    }

    /**
     * true starts a scan and reuses one callback; false marks the scan over, cancels it and posts
     * case 13, so every way of ending a scan goes through the same UI update.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            isScanOver = false;
            if (mLeScanCallback == null) {
                mLeScanCallback = new LeScanCallbackCus(this);
            }
            BleManager.getInstance().scan(mLeScanCallback);
        } else {
            isScanOver = true;
            BleManager.getInstance().cancelScan();
            handler.sendEmptyMessage(13);
        }
    }

    private void punchCardDialog(Context context, String title, String message, String yes, String no) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null)
            dialog.setTitle(title);
        if (message != null)
            dialog.setMessage(message);
        if (yes != null)
            dialog.setPositiveButton(yes, (dialogInterface, i) -> {
                DialogUtil.showCustomProgressDialog(PunchConfirmActivity.this, getString(R.string.waiting));
                PunchCardThread punchCardThread = new PunchCardThread();
                punchCardThread.start();
                dialogInterface.dismiss();
            });
        if (no != null)
            dialog.setNegativeButton(no, (dialogInterface, i) -> dialogInterface.dismiss());
        dialog.setCancelable(false);
        dialog.show();
    }

    private class PunchCardThread extends Thread {
        @Override
        public void run() {
            super.run();
            long currentTimeStamp = System.currentTimeMillis();
            // Timestamp with a numeric zone offset. Characters 11 to 15 of this pattern are the
            // HH:mm part used below for the time record.
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            String cardTime = dateFormat.format(currentTimeStamp);

            DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A valid recordDate is sent as local midnight of that day. If parsing fails, the
                // date is derived from dateStatic as now plus or minus 24 hours, or now itself.
                long recordDateLong = dateFormat2.parse(recordDate).getTime();
                mPendingPunchCardInfo.setRecordDate(dateFormat.format(recordDateLong));

            } catch (ParseException e) {
                e.printStackTrace();
                switch (dateStatic) {
                    case "nextDate":
                        mPendingPunchCardInfo.setRecordDate(dateFormat.format(currentTimeStamp + (long) 24 * 60 * 60 * 1000));
                        break;
                    case "todayDate":
                        mPendingPunchCardInfo.setRecordDate(dateFormat.format(currentTimeStamp));
                        break;
                    case "previousDate":
                        mPendingPunchCardInfo.setRecordDate(dateFormat.format(currentTimeStamp - (long) 24 * 60 * 60 * 1000));
                        break;
                    default:

                }
            }

            // An employee id of 0 means afterLoadView did not set it, so it is read again from the
            // current user.
            if (mPendingPunchCardInfo.getEmployeeId() == 0) {
                mPendingPunchCardInfo.setEmployeeId(EmployeeApplication.getInstance().getUserInfo().getId());
            }
            String ssid = ToolUtil.getWifiSsid(PunchConfirmActivity.this);
            // The SSID is URL-encoded before it is stored; if encoding fails, the raw value is
            // kept.
            try {
                ssid = URLEncoder.encode(ssid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                String versionName = packageInfo.versionName;
                // The work detail from the recognizer is overwritten with a label carrying the
                // app's versionName.
                mPendingPunchCardInfo.setWorkDetail("Clockgogo Staff: android/v" + versionName);
                Log.d("VersionInfo", "Version Name: " + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Location is read from the map view at save time, not when the button was pressed.
            mPendingPunchCardInfo.setGpsLat(mMacMapView.getLatitude());
            mPendingPunchCardInfo.setGpsLong(mMacMapView.getLongitude());
            mPendingPunchCardInfo.setAddress(mMacMapView.getGeoAddress());
            mPendingPunchCardInfo.setRecordTime(cardTime);
            mPendingPunchCardInfo.setOutfield(false);
            mPendingPunchCardInfo.setIpAddress(ToolUtil.getAddress());
            mPendingPunchCardInfo.setSsid(ssid);
            mPendingPunchCardInfo.setExtension("JPG");
            mPendingPunchCardInfo.setDeviceId(RSAUtil.getDeviceId(PunchConfirmActivity.this));
            //打卡后存入本地数据库
            DataBaseService.getInstance().insertPunchCard(mPendingPunchCardInfo);


            ArrayList<TimeRecord> timeRecordList = DataBaseService.getInstance().getTimeRecord(mPendingPunchCardInfo.getEmploymentId(), mPendingPunchCardInfo.getCompanyId());
            int currentIndex = -1;
            // The time record list is indexed as 0 for the next day, 1 for today and 2 for the
            // previous day, following dateStatic.
            switch (dateStatic) {
                case "nextDate":
                    currentIndex = 0;
                    break;
                case "todayDate":
                    currentIndex = 1;
                    break;
                case "previousDate":
                    currentIndex = 2;
                    break;
                default:
            }
            //本地计算乱序、超出范围、定位信息、重复打卡
            int exceptionCode = 0;
            //先判断打卡顺序是否正确 正确异常code+0 否则+2
            if (!ToolUtil.isOrderPunchCard(timeRecordList.get(currentIndex), mPendingPunchCardInfo.getCardType())) {
                exceptionCode += 2;
            }
            //定位异常
            if (mMacMapView.getLatitude() == 0 && mMacMapView.getLongitude() == 0) {
                exceptionCode += 4;
            }
            //未匹配到工作地点 +1
            if (mPendingPunchCardInfo.getWorkspotId() < 1) {
                exceptionCode += 1;
            }

            // Each card type writes its full timestamp, its HH:mm and its code into its own
            // fields. An earlier non-empty value for the same type adds 16 and is overwritten, and
            // a type not listed saves the list unchanged.
            switch (mPendingPunchCardInfo.getCardType()) {
                case "WORK_IN":
                    if (timeRecordList.get(currentIndex).getWorkInRecord() != null && !timeRecordList.get(currentIndex).getWorkInRecord().isEmpty()) {
                        exceptionCode += 16;
                    }
                    timeRecordList.get(currentIndex).setWorkInRecord(cardTime);
                    timeRecordList.get(currentIndex).setWorkIn(cardTime.substring(11, 16));
                    timeRecordList.get(currentIndex).setAbnormalWorkIn(exceptionCode);
                    break;
                case "WORK_OUT":
                    if (timeRecordList.get(currentIndex).getWorkOutRecord() != null && !timeRecordList.get(currentIndex).getWorkOutRecord().isEmpty()) {
                        exceptionCode += 16;
                    }
                    timeRecordList.get(currentIndex).setWorkOutRecord(cardTime);
                    timeRecordList.get(currentIndex).setWorkOut(cardTime.substring(11, 16));
                    timeRecordList.get(currentIndex).setAbnormalWorkOut(exceptionCode);
                    break;
                case "LUNCH_OUT":
                    if (timeRecordList.get(currentIndex).getLunchOutRecord() != null && !timeRecordList.get(currentIndex).getLunchOutRecord().isEmpty()) {
                        exceptionCode += 16;
                    }
                    timeRecordList.get(currentIndex).setLunchOutRecord(cardTime);
                    timeRecordList.get(currentIndex).setLunchOut(cardTime.substring(11, 16));
                    timeRecordList.get(currentIndex).setAbnormalLunchOut(exceptionCode);
                    break;
                case "LUNCH_IN":
                    if (timeRecordList.get(currentIndex).getLunchInRecord() != null && !timeRecordList.get(currentIndex).getLunchInRecord().isEmpty()) {
                        exceptionCode += 16;
                    }
                    timeRecordList.get(currentIndex).setLunchInRecord(cardTime);
                    timeRecordList.get(currentIndex).setLunchIn(cardTime.substring(11, 16));
                    timeRecordList.get(currentIndex).setAbnormalLunchIn(exceptionCode);
                    break;
                case "OT_IN":
                    if (timeRecordList.get(currentIndex).getOtInRecord() != null && !timeRecordList.get(currentIndex).getOtInRecord().isEmpty()) {
                        exceptionCode += 16;
                    }
                    timeRecordList.get(currentIndex).setOtInRecord(cardTime);
                    timeRecordList.get(currentIndex).setOtIn(cardTime.substring(11, 16));
                    timeRecordList.get(currentIndex).setAbnormalOtIn(exceptionCode);
                    break;
                case "OT_OUT":
                    if (timeRecordList.get(currentIndex).getOtOutRecord() != null && !timeRecordList.get(currentIndex).getOtOutRecord().isEmpty()) {
                        exceptionCode += 16;
                    }
                    timeRecordList.get(currentIndex).setOtOutRecord(cardTime);
                    timeRecordList.get(currentIndex).setOtOut(cardTime.substring(11, 16));
                    timeRecordList.get(currentIndex).setAbnormalOtOut(exceptionCode);
                    break;
            }
            // The whole three-day list is written back, then case 15 closes the screen on the UI
            // thread.
            DataBaseService.getInstance().saveTimeRecord(mPendingPunchCardInfo.getEmploymentId(), mPendingPunchCardInfo.getCompanyId(), timeRecordList);
            handler.sendEmptyMessage(15);
        }
    }

    private void setPhoto() {
        //根据userInfo 填充头像
        try {
            // The avatar path is the server folder, then the user id, then the last face photo id
            // with ".png". A missing file decodes to null and hides the image.
            Bitmap bitmap = BitmapFactory.decodeFile(FaceUtil.getServerFolder().getAbsolutePath() + File.separator + userInfo.getId() + File.separator + userInfo.getLastFrPhotoId() + ".png");
            if (bitmap == null) {
                ivFaceRec.setVisibility(View.GONE);
            } else {
                ivFaceRec.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private void refreshCws() {
        loadLayout.setVisibility(View.VISIBLE);
        btnSkipScanning.setVisibility(View.VISIBLE);
        btnPunchCardFace.setVisibility(View.GONE);
        btnPunchCardFinger.setVisibility(View.GONE);
        btnReScan.setVisibility(View.GONE);
        // Clearing the old match means case 13 shows the red "not detected" state unless a new
        // beacon matches during this scan.
        mMatchedWorkSpotInfo = null;
        if (BleManager.getInstance().isSupportBle()) {
            openBluetooth();
        }
    }

    /**
     * 提示定位 蓝牙 所有的操作系统异常、未处理异常
     */
    private void showTipDialog(Activity context) {
        // Both flows must have finished, so the tip is shown by whichever flow ends second. A null
        // message means there is nothing to report and no dialog appears.
        if (!hasFinishBleFlow || !hasFinishLocationFlow) {
            return;
        }
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        String message = FormatTipsUtil.formatTipsMessage(this, hasCws, hasBlePermission, has6LocationPermission, systemLocationStatus, mMacMapView);

        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(R.string.yes, (dialog, listener) -> {
            //主动退出就销毁弹窗 下次再弹
            dialog.dismiss();
        });
        mBuilder.setCancelable(false);
        if (message != null) {
            mDialog = mBuilder.show();
        }
    }

}
