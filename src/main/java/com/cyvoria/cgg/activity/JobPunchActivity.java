/*
 * Records a punch for a job order, optionally tied to a work spot found by a Bluetooth LE scan and
 * to a face or fingerprint check. On first window focus the activity checks Bluetooth permissions
 * and, when the intent carried a non-empty work-spot list, scans up to ten seconds for iBeacon
 * data that matches one of those spots, while the map view supplies position, address and
 * mock-location detection. Each confirm button runs distance, device-time, mock-location, photo
 * and camera checks, then either records at once or launches RecognizerActivity2 and records on
 * its OK result. Recording stores a JobPunchCardInfo locally on a worker thread, returns the punch
 * time to the caller and uploads when online. Scan state is shared by the scan callback, the
 * timeout runnable and the message handler.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.custom.macmapview.MacMapView;
import com.cyvoria.cgg.data.JobPunchCardInfo;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.ibeacon.IBeaconClass;
import com.cyvoria.cgg.ibeacon.IBeaconInfo;
import com.cyvoria.cgg.service.DealPunchCard;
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

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that collects location, work-spot and identity evidence, then saves one punch record
 * before finishing with the punch time as its result.
 */
public class JobPunchActivity extends BaseActivity {
    private static final String TAG = JobPunchActivity.class.getName();

    /**
     * Job and company identifiers are read once in initData from the intent extras or the saved
     * bundle and are copied into the punch record unchanged.
     */
    private long jobOrderId;
    private long companyId;
    private long employmentId;
    /**
     * Passed through to the punch record as it was received.
     */
    private String cardType;
    /**
     * Candidate work spots for beacon matching; a non-null, non-empty list sets hasCWS and turns
     * on the scan flow.
     */
    private ArrayList<WorkSpotInfo> workSpotInfos;
    /**
     * Spot matched by the current scan; stays null until the scan callback finds a match, and
     * refreshCWS resets it before a new scan.
     */
    private WorkSpotInfo workSpotInfo;
    /**
     * Copied from workSpotInfo on a match and sent with the record; when a scan ends without a
     * match it keeps its previous value, 0 at start.
     */
    private long workspotId;
    private Button btnConfirmWith, btnConfirmWithFingerPrint, btnReScan, btnCancel;
    private TextView tvWorkSpotDetected, tvLoad, tvLocation, tvCurrentTime, tvWifi;
    private LinearLayout llShowBase, llLoad;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Makes onWindowFocusChanged do its setup on the first focus gain only.
     */
    private boolean isFirst = true;

    private static final int REQUEST_CHECK_SETTINGS = 100;

    /**
     * Scan timeout in milliseconds, ten seconds, after which scanTimeRunnable stops the scan.
     */
    private static final long SCAN_PERIOD = 10000;
    private static final int REQUEST_CODE_BLUETOOTH_ON = 10;
    /**
     * Request code for RecognizerActivity2; onActivityResult reads the recognition result under
     * it.
     */
    public static final int RECOGNIZE_FACE = 0;

    private static final int REQUEST_LOCATION_PERMISSIONS = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 4;
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 1000;
    /**
     * Result code from the recognizer that makes this activity finish.
     */
    private static final int RESULT_EXIT_APP = 2018;
    /**
     * Sixty seconds in milliseconds; after the punch buttons have been shown this long, the clock
     * thread asks the handler to offer a work-spot rescan.
     */
    private static final long REFRESH_CWS_INTERVAL = 60000;

    /**
     * Message codes handled by the switch in handler.
     */
    private static final int SCAN_OVER = 13;
    private static final int SAVED_DATA = 15;
    private static final int LOCATION_INIT_COMPLETE = 17;
    private static final int WORKSPOT_MATCH_SUCCESS = 29;
    private static final int SET_TV_MSG = 30;
    private static final int STOP_SCAN_BLE = 48;
    private static final int NO_LOCATION_PERMISSION = 63;
    private static final int SET_TV_MSG_CWS = 65;

    /**
     * The same callback instance has to be given to startLeScan and stopLeScan for a stop to end
     * the scan it started.
     */
    private LeScanCallbackRef mLeScanCallback;
    /**
     * Stays -1 until a successful recognition result supplies a value.
     */
    private long frIndex = -1;
    /**
     * Plain handler used only to post and cancel the scan timeout; it is created in afterLoadView,
     * which runs before the first scan is started.
     */
    private Handler mHandler;
    /**
     * True once the scan has been stopped, timed out or matched; the scan callback drops results
     * while it is true, and the timeout runnable then does nothing.
     */
    private boolean isScanOver;
    /**
     * When hasLocation is false the scan results show the locating text instead of the punch
     * buttons; hasMatchWorkSpot records whether the last scan found a listed spot.
     */
    private boolean hasLocation = true, hasMatchWorkSpot = false;
    private TextViewTimeThread tvTimeThread;
    /**
     * Time the punch buttons were last shown; 0 turns off the rescan prompt check in the clock
     * thread.
     */
    private long activityStartTime = 0;
    /**
     * Ends the clock thread loop; onStop sets it and onResume clears it before starting a new
     * thread.
     */
    private boolean isStop = false;
    /**
     * Builder and dialog shared by the tip and refresh prompts; a new prompt dismisses the one in
     * mDialog, so only one is on screen.
     */
    private AlertDialog.Builder mBuilder;
    private Dialog mDialog;

    /**
     * The extras initData read from; saved again in onSaveInstanceState so a recreated activity
     * reads the same values.
     */
    private Bundle bundle = null;

    private ImageView ivFaceRec;
    /**
     * Bluetooth and location flags passed to FormatTipsUtil for the tip text; openBlueToothBySelf
     * is set when the user accepted the enable request, and onDestroy then turns the adapter off
     * again.
     */
    private boolean hasBLEPermission = true, systemLocationStatus = false, has6LocationPermission = false, hasSelectBLEPermission = false, openBlueToothBySelf = false, supportBle, frRequired;
    private UserInfo userInfo;
    /**
     * Starts as the user's last photo id and is replaced by the faceId returned from the
     * recognizer.
     */
    private long frPhotoId;
    /**
     * Taken from the first beacon of the batch that produced a work-spot match.
     */
    private int batteryLevel;
    private boolean hasCWS, isEnableGPSInJob;
    private boolean isAllowGPSVariance, isBiometric;
    private double clientAddressGpsLat, clientAddressGpsLng, jobGPSVariance;
    /**
     * encodedImage comes from the recognizer; recordTimeString is written by PunchCardThread and
     * read by the handler when it gets SAVED_DATA.
     */
    private String encodedImage, recordTimeString;
    private boolean isAdHocFacePrint;
    private MacMapView mMacMapView;
    private long employeeId;

    /**
     * initData has to run before initView, because initView reads frRequired and hasCWS-related
     * state, and initView in turn calls checkIBeacon to set supportBle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_punch);
        initData(savedInstanceState);
        initView();
    }

    /**
     * Runs its setup only on the first focus gain: it creates the timeout handler, loads the user
     * and the photo, then on API 31 and above needs scan, advertise and connect permission before
     * operationBluetooth. If any of the three is missing it asks for all three, and
     * onRequestPermissionsResult continues the flow.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && isFirst) {
            isFirst = false;
            afterLoadView();
            setPhoto();
            if (Build.VERSION.SDK_INT >= 31) {
                if (ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    operationBluetooth();
                } else {
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSIONS);
                }
            } else {
                operationBluetooth();
            }
        }
    }

    /**
     * With work spots and BLE support it starts a scan; without BLE it shows an error; without
     * work spots it skips scanning, shows the red not-detected state and hides the cancel button.
     * hasSelectBLEPermission is marked true in the cases that do not start a scan.
     */
    private void operationBluetooth() {
        if (hasCWS) {
            if (supportBle) {
                createLeScanCallBack();
                openBluetooth();
            } else {
                tvLoad.setText(getString(R.string.error_bluetooth_not_supported));
                hasSelectBLEPermission = true;
            }
        } else {
            tvLoad.setText(getString(R.string.locating));
            btnCancel.setVisibility(View.GONE);
            llShowBase.setBackgroundColor(ContextCompat.getColor(JobPunchActivity.this, R.color.red_background));
            tvWorkSpotDetected.setVisibility(View.VISIBLE);
            hasSelectBLEPermission = true;
        }
    }

    private void createLeScanCallBack() {
        mLeScanCallback = new LeScanCallbackRef(this);
    }

    /**
     * The face helper is built on a background thread and only when the user has a stored photo;
     * an IOException is logged and leaves PersonFace without a new helper.
     */
    private void afterLoadView() {
        mHandler = new Handler();
        systemLocationStatus = ToolUtil.isOpenLocation(this);
        userInfo = EmployeeApplication.getInstance()
                .getUserInfo();
        frPhotoId = userInfo.getLastFrPhotoId();
        Thread thread = new Thread(() -> {
            if (FileUtil.hasPhoto(userInfo)) {
                try {
                    MFaceHelper faceHelper = new MFaceHelper(JobPunchActivity.this);
                    PersonFace.getInstance().setFaceHelper(faceHelper);
                } catch (IOException e) {
                    Log.d(TAG, (e.getMessage() == null ? e.toString() : e.getMessage()));
                }
            }
        });
        thread.start();
    }

    /**
     * A saved bundle wins over the intent extras when the activity is recreated; missing keys give
     * Bundle defaults (0, false or null). For example, an empty workSpotInfos list gives hasCWS
     * false, the same as a missing list.
     */
    private void initData(Bundle savedInstanceStance) {
        if (savedInstanceStance != null) {
            bundle = savedInstanceStance.getBundle("saveBundle");
        } else {
            bundle = getIntent().getExtras();
        }
        jobOrderId = bundle.getLong("jobOrderId");
        companyId = bundle.getLong("companyId");
        employeeId = bundle.getLong("employeeId");
        employmentId = bundle.getLong("myEmploymentId");
        cardType = bundle.getString("cardType");
        frRequired = bundle.getBoolean("frRequired");
        workSpotInfos = (ArrayList<WorkSpotInfo>) bundle.getSerializable("workSpotInfos");
        isEnableGPSInJob = bundle.getBoolean("isEnableGPSInJob");
        isAllowGPSVariance = bundle.getBoolean("isAllowGPSVariance");
        clientAddressGpsLat = bundle.getDouble("clientAddressGpsLat");
        clientAddressGpsLng = bundle.getDouble("clientAddressGpsLng");
        jobGPSVariance = bundle.getDouble("jobGPSVariance");
        hasCWS = workSpotInfos != null && !workSpotInfos.isEmpty();
    }

    /**
     * supportBle ends true only if the device reports the BLE feature and an adapter is obtained,
     * first from BluetoothManager and then from the default adapter; either failure shows a toast
     * and clears it.
     */
    private void checkIBeacon() {

        // Use this check to determine whether BLE is supported on the device.  Then
        // you can selectively disable BLE-related features.
        supportBle = true;
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.makeTextImmediately(getResources().getString(R.string.error_bluetooth_not_supported), Toast.LENGTH_SHORT);
            supportBle = false;
        } else {
            // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
            // BluetoothAdapter through BluetoothManager.
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                try {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                } catch (Exception exception) {
                    Log.d(TAG, (exception.getMessage() == null ? exception.toString() : exception.getMessage()));
                }
            }
            if (mBluetoothAdapter == null) {
                ToastUtil.makeTextImmediately(getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT);
                supportBle = false;
            }
        }

    }

    /**
     * The clock thread is rebuilt on each resume: the old one is interrupted and isStop is cleared
     * first, so the new loop runs and only one thread posts clock ticks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Shows the Wi-Fi network name, or hides the field when the name is empty.
        String name = ToolUtil.getWifiSsid(JobPunchActivity.this);
        if (!name.isEmpty()) {
            tvWifi.setText(name);
        } else {
            tvWifi.setVisibility(View.GONE);
        }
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

    /**
     * Keeps the original extras so initData finds them under "saveBundle" after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("saveBundle", bundle);
    }

    /**
     * Binds the views and listeners, runs checkIBeacon, colours the fingerprint button and starts
     * location; the map view calls back with LOCATION_INIT_COMPLETE once location is initialised.
     */
    private void initView() {
        btnConfirmWith = findViewById(R.id.btn_punch_card_face);
        btnConfirmWithFingerPrint = findViewById(R.id.btn_punch_card_finger);
        btnReScan = findViewById(R.id.reScan);
        btnCancel = findViewById(R.id.btn_skip_scanning);
        ImageView basket = findViewById(R.id.back);
        TextView dayMonth = findViewById(R.id.dayMonth);
        ivFaceRec = findViewById(R.id.ivFaceRec);
        // Shows the day of month and month name, for example the 5th of a month as "5" followed by
        // the month text from ToolUtil.
        dayMonth.setText(ToolUtil.getCurrentDayOfMon() + " " + ToolUtil.getCurrentMonth(this));
        tvCurrentTime = findViewById(R.id.currentTime);
        tvCurrentTime.setText(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));
        tvLocation = findViewById(R.id.tv_location);
        tvWifi = findViewById(R.id.tv_wifi);
        btnConfirmWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickConfirmWith();
            }
        });
        btnConfirmWithFingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickConfirmWithFingerPrint();
            }
        });
        btnReScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 31 and above a rescan needs all three Bluetooth permissions, otherwise it
                // requests them and operationBluetooth continues after a grant. A started rescan
                // switches the screen to scanning: loader and cancel shown, confirm and rescan
                // hidden.
                if (Build.VERSION.SDK_INT >= 31) {
                    if (ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        openBluetooth();
                        llLoad.setVisibility(View.VISIBLE);
                        tvLoad.setText(getString(R.string.scanning));
                        btnCancel.setVisibility(View.VISIBLE);
                        btnConfirmWith.setVisibility(View.GONE);
                        btnConfirmWithFingerPrint.setVisibility(View.INVISIBLE);
                        btnReScan.setVisibility(View.GONE);
                    } else {
                        JobPunchActivity.this.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSIONS);
                    }
                } else {
                    openBluetooth();
                    llLoad.setVisibility(View.VISIBLE);
                    tvLoad.setText(getString(R.string.scanning));
                    btnCancel.setVisibility(View.VISIBLE);
                    btnConfirmWith.setVisibility(View.GONE);
                    btnConfirmWithFingerPrint.setVisibility(View.INVISIBLE);
                    btnReScan.setVisibility(View.GONE);
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping goes through scanLeDevice(false), which also posts SCAN_OVER so the
                // screen leaves the scanning state.
                handler.sendEmptyMessage(STOP_SCAN_BLE);
            }
        });
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets supportBle, which operationBluetooth, openBluetooth and onDestroy read later.
        checkIBeacon();

        tvWorkSpotDetected = findViewById(R.id.workSpotDetected);
        llShowBase = findViewById(R.id.showBase);
        tvLoad = findViewById(R.id.tv_load);
        llLoad = findViewById(R.id.load_layout);
        // Green only when the user has fingerprint enabled and the device supports biometrics;
        // gray otherwise, though the button still responds.
        if (RSAUtil.hasUserEnableFingerPrint(this, EmployeeApplication.getInstance().getUserInfo()) && RSAUtil.biometric(this)) {
            btnConfirmWithFingerPrint.setBackgroundResource(R.drawable.bt_green_sel);
        } else {
            btnConfirmWithFingerPrint.setBackgroundResource(R.drawable.bt_gray_sel);
        }
        // Without the requirement flag the fingerprint button stays hidden, and showPunchButton
        // does not reveal it.
        if (!frRequired) {
            btnConfirmWithFingerPrint.setVisibility(View.INVISIBLE);
        }
        // checkPermissions reads this adapter to decide whether to show the location tip.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        checkPermissions();
        mMacMapView = findViewById(R.id.mac_map_view);
        mMacMapView.init(() -> handler.sendEmptyMessage(LOCATION_INIT_COMPLETE));
    }

    /**
     * From API 23 both coarse and fine location must be granted, otherwise both are requested
     * under REQUEST_LOCATION_PERMISSIONS. Below API 23, has6LocationPermission is decided later in
     * LOCATION_INIT_COMPLETE.
     */
    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                has6LocationPermission = true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSIONS);
            }
        }
        // With Bluetooth already on and system location off, the user is shown the tip dialog
        // through NO_LOCATION_PERMISSION.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (!systemLocationStatus) {
                handler.sendEmptyMessage(NO_LOCATION_PERMISSION);
            }
        }
    }

    /**
     * Cancels the pending timeout and stops a running scan so no callback runs against a destroyed
     * activity, and turns Bluetooth off only when this activity switched it on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMacMapView != null) {
            mMacMapView.onDestroy();
        }
        if (supportBle) {
            if (mHandler != null) {
                mHandler.removeCallbacks(scanTimeRunnable);
            }
            if (!isScanOver && mLeScanCallback != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                isScanOver = true;
            }
            if (mBluetoothAdapter.isEnabled() && openBlueToothBySelf) {
                mBluetoothAdapter.disable();
            }
        }
        mLeScanCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMacMapView != null) {
            mMacMapView.onPause();
        }
    }

    /**
     * The clock thread sees isStop after its current one-second sleep and exits.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        if (mMacMapView != null) {
            mMacMapView.onStop();
        }
    }

    /**
     * Compares the GPSUtil distance from the client address with jobGPSVariance when GPS is
     * enabled for the job. For example, a distance of 250.7 against a variance of 200 shows the
     * expected-location text with "250". If both coordinates are within 0.0001 of zero the text
     * says locating failed. Allowed variance offers continue or cancel; otherwise only OK, which
     * finishes the activity.
     */
    private void onClickConfirmWith() {
        double distance = GPSUtil.distance(mMacMapView.getLatitude(), mMacMapView.getLongitude(), clientAddressGpsLat, clientAddressGpsLng);
        if (isEnableGPSInJob && distance > jobGPSVariance) {
            String content = String.format(this
                    .getResources()
                    .getString(R.string.expected_location), (int) distance + "");
            // A position of about (0, 0) is taken as no fix rather than a real distance.
            if (Math.abs(mMacMapView.getLatitude()) < 0.0001 && Math.abs(mMacMapView.getLongitude()) < 0.0001) {
                content = this.getString(R.string.location_fail);
            }

            if (isAllowGPSVariance) {
                outOfRangeDialog(this, getString(R.string.warn), content, getString(R.string._continue), getString(R.string.cancel));
            } else {
                outOfRangeDialog(JobPunchActivity.this, getString(R.string.warn), content, null, getString(R.string.ok));
            }
        } else {
            dealPunchCardWithOutGPS();
        }
    }

    /**
     * Checks the same distance rule as onClickConfirmWith, but first blocks the punch when work
     * spots exist, the stored cwsRequired setting is true and no spot has matched.
     */
    private void onClickConfirmWithFingerPrint() {
        if (hasCWS && (boolean) SPUtils.get(this, "cwsRequired", false) && !hasMatchWorkSpot) {
            DialogUtil.dialog(JobPunchActivity.this, getString(R.string.note), getString(R.string.cws_required), getString(R.string.sure), null);
            return;
        }
        double distance = GPSUtil.distance(mMacMapView.getLatitude(), mMacMapView.getLongitude(), clientAddressGpsLat, clientAddressGpsLng);
        if (isEnableGPSInJob && distance > jobGPSVariance) {
            String content = String.format(this
                    .getResources()
                    .getString(R.string.expected_location), (int) distance + "");
            if (Math.abs(mMacMapView.getLatitude()) < 0.0001 && Math.abs(mMacMapView.getLongitude()) < 0.0001) {
                content = this.getString(R.string.location_fail);
            }

            if (isAllowGPSVariance) {
                outOfRangeDialogFingerprint(this, getString(R.string.warn), content, getString(R.string._continue), getString(R.string.cancel));
            } else {
                outOfRangeDialogFingerprint(JobPunchActivity.this, getString(R.string.warn), content, null, getString(R.string.ok));
            }
        } else {
            dealPunchCardWithOutGPSFingerprint();
        }
    }

    /**
     * Leaves without a result, so the caller gets no punch time.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * Checks run in this order and the first failure stops the punch: device time, mock location,
     * recognition requirement (none means an immediate record), stored face photo, then camera
     * permission from API 23. A camera request continues in handleCameraPermission.
     */
    private void dealPunchCardWithOutGPS() {
        if (!TimeUtil.isTimeAvailable(JobPunchActivity.this)) {
            DialogUtil.dialogAutoTime(JobPunchActivity.this);
            return;
        }
        if (mMacMapView.isMockLocation()) {
            DialogUtil.dialogMockLocation(JobPunchActivity.this, getString(R.string.mock_location_tip), getString(R.string.mock_location_content), getString(R.string.yes), getString(R.string.no));
            return;
        }

        if (!frRequired) {
            punchCardDirect();
            return;
        }

        if (!FileUtil.hasPhoto(userInfo)) {
            ToastUtil.makeTextImmediately(getString(R.string.face_recognition_first), Toast.LENGTH_SHORT);
            return;
        }

        if (Build.VERSION.SDK_INT < 23) {
            needFrPunchCard();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                needFrPunchCard();
            }
        }
    }

    /**
     * Same checks as dealPunchCardWithOutGPS, but a record that needs recognition goes to the
     * fingerprint path.
     */
    private void dealPunchCardWithOutGPSFingerprint() {
        if (!TimeUtil.isTimeAvailable(JobPunchActivity.this)) {
            DialogUtil.dialogAutoTime(JobPunchActivity.this);
            return;
        }
        if (mMacMapView.isMockLocation()) {
            DialogUtil.dialogMockLocation(JobPunchActivity.this, getString(R.string.mock_location_tip), getString(R.string.mock_location_content), getString(R.string.yes), getString(R.string.no));
            return;
        }

        if (!frRequired) {
            punchCardDirect();
            return;
        }

        if (!FileUtil.hasPhoto(userInfo)) {
            ToastUtil.makeTextImmediately(getString(R.string.face_recognition_first), Toast.LENGTH_SHORT);
            return;
        }

        if (Build.VERSION.SDK_INT < 23) {
            needFrPunchCardFingerprint();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                needFrPunchCardFingerprint();
            }
        }
    }

    /**
     * Starts recognition in "face" mode; the result is handled in onActivityResult.
     */
    private void needFrPunchCard() {
        intent2PunchCard("face");
    }

    /**
     * Repeats the time, mock-location, photo and camera checks because it is also reached on its
     * own, then hands over to checkBiometric.
     */
    private void needFrPunchCardFingerprint() {
        if (!TimeUtil.isTimeAvailable(JobPunchActivity.this)) {
            DialogUtil.dialogAutoTime(JobPunchActivity.this);
            return;
        }
        if (mMacMapView.isMockLocation()) {
            DialogUtil.dialogMockLocation(JobPunchActivity.this, getString(R.string.mock_location_tip), getString(R.string.mock_location_content), getString(R.string.yes), getString(R.string.no));
            return;
        }

        if (!FileUtil.hasPhoto(userInfo)) {
            ToastUtil.makeTextImmediately(getString(R.string.face_recognition_first), Toast.LENGTH_SHORT);
            return;
        }
        if (Build.VERSION.SDK_INT < 23) {
            checkBiometric();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                checkBiometric();
            }
        }
    }

    /**
     * Needs both device biometric support and the user's fingerprint setting before starting
     * recognition in "finger" mode; each missing condition shows its own dialog.
     */
    private void checkBiometric() {
        if (RSAUtil.biometric(this)) {
            if (RSAUtil.hasUserEnableFingerPrint(this, EmployeeApplication.getInstance().getUserInfo())) {
                intent2PunchCard("finger");
            } else {
                DialogUtil.dialog(JobPunchActivity.this, getString(R.string.function_no_enabled), getString(R.string.goto_setting), null, getString(R.string.confirm));
            }
        } else {
            DialogUtil.dialog(JobPunchActivity.this, getString(R.string.title_remind), getString(R.string.employer_to_change), null, getString(R.string.confirm));
        }
    }

    /**
     * The "from" and "mode" extras tell RecognizerActivity2 the caller and the method; its result
     * returns under RECOGNIZE_FACE.
     */
    private void intent2PunchCard(String mode) {
        Intent intent = new Intent(JobPunchActivity.this, RecognizerActivity2.class);
        intent.putExtra("from", "JobPunchActivity");
        intent.putExtra("mode", mode);
        startActivityForResult(intent, RECOGNIZE_FACE);
    }

    /**
     * Online, it shows a progress dialog and saves on a worker thread. Offline, it asks first, and
     * a yes saves the record locally in the same way; upload then waits for a later upload run.
     */
    private void punchCardDirect() {
        if (ToolUtil.checkNetworkState(JobPunchActivity.this)) {
            DialogUtil.showCustomProgressDialog(JobPunchActivity.this, getString(R.string.waiting));
            new PunchCardThread().start();
        } else {
            punchCardDialog(JobPunchActivity.this, getString(R.string.note), getString(R.string.data_auto_sent), getString(R.string.yes), getString(R.string.no));
        }
    }

    /**
     * A settings request that did not return OK shows the tip dialog and skips the other branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode != RESULT_OK) {
            handler.sendEmptyMessage(NO_LOCATION_PERMISSION);
            return;
        }

        // A successful recognition stops the rescan timer, stores the returned face data and
        // records the punch. frIndex arrives as a double and is cut to a long, so 3.9 becomes 3.
        if (requestCode == RECOGNIZE_FACE && resultCode == RESULT_OK) {
            activityStartTime = 0;
            frIndex = (long) data.getExtras().getDouble("frIndex");
            frPhotoId = data.getExtras().getLong("faceId");
            encodedImage = data.getExtras().getString("encodedImage");
            isAdHocFacePrint = data.getExtras().getBoolean("isAdHocFacePrint");
            isBiometric = data.getExtras().getBoolean("isBiometric", false);
            punchCardDirect();
        }
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            handleBlueToothResult(resultCode);
        }
        // A cancelled recognition also stops the timer and, when work spots exist, rescans before
        // the next attempt.
        if (requestCode == RECOGNIZE_FACE && resultCode == Activity.RESULT_CANCELED) {
            activityStartTime = 0;
            if (hasCWS) {
                refreshCWS();
            }
        } else if (requestCode == RECOGNIZE_FACE && resultCode == RESULT_EXIT_APP) {
            finish();
        }
    }

    /**
     * OK from the system enable request scans when system location is on or the device is below
     * API 23; otherwise it stops and shows the tip. A cancel marks Bluetooth as refused, ends the
     * scan state and shows the tip.
     */
    private void handleBlueToothResult(int resultCode) {
        hasSelectBLEPermission = true;
        switch (resultCode) {
            case Activity.RESULT_OK:
                openBlueToothBySelf = true;
                hasBLEPermission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
            case Activity.RESULT_CANCELED:
                noBlueToothOpen();
                showTipDialog(this);
                break;
            default:
        }
    }

    /**
     * Compares the package of the top activity of the newest running task with this app's package.
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        ComponentName cn = taskList.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    // Open bluetooth.
    public void openBluetooth() {
        if (!supportBle) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        tvLoad.setText(getString(R.string.scanning));
        if (!mBluetoothAdapter.isEnabled()) {
            // BlueTooth is not On
            Intent blueToothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(blueToothIntent, REQUEST_CODE_BLUETOOTH_ON);
        } else {
            hasSelectBLEPermission = true;
            hasBLEPermission = true;
            // From Android 6.0 on, scan only while system location is on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (systemLocationStatus) {
                    scanLeDevice(true);
                } else {
                    scanLeDevice(false);
                }
            } else {
                scanLeDevice(true);
            }

        }
    }

    /**
     * Records that Bluetooth was refused and ends the scan state through scanLeDevice(false),
     * which posts SCAN_OVER.
     */
    private void noBlueToothOpen() {
        hasBLEPermission = false;
        scanLeDevice(false);
    }

    /**
     * Starts a scan and tells the application that Bluetooth was not left on by another component.
     */
    private void scanBluetooth() {
        scanLeDevice(true);
        hasBLEPermission = true;
        EmployeeApplication.getInstance().setOpenBlueByElse(false);
    }

    /**
     * Fires SCAN_PERIOD after a scan starts; if a match or a manual stop already set isScanOver,
     * it does nothing, so SCAN_OVER is not posted twice from here.
     */
    Runnable scanTimeRunnable = () -> {
        if (!isScanOver) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanOver = true;
            this.handler.sendEmptyMessage(SCAN_OVER);
        }
    };


    /**
     * Starting resets isScanOver, schedules the timeout and starts the scan. Stopping cancels the
     * timeout, marks the scan over, stops it and posts SCAN_OVER even when no scan was running.
     * The callback is created if missing so both calls get a non-null instance.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            isScanOver = false;
            mHandler.postDelayed(scanTimeRunnable, SCAN_PERIOD);
            if (mLeScanCallback == null) {
                mLeScanCallback = new LeScanCallbackRef(JobPunchActivity.this);
            }
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mHandler.removeCallbacks(scanTimeRunnable);
            isScanOver = true;
            if (mLeScanCallback == null) {
                mLeScanCallback = new LeScanCallbackRef(JobPunchActivity.this);
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            handler.sendEmptyMessage(SCAN_OVER);
        }
    }

    /**
     * Offline confirmation: yes saves the record the same way as the online path, no just closes;
     * the dialog cannot be cancelled by touching outside.
     */
    private void punchCardDialog(Context mContext, String title, String content, String yesMsg, String noMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setMessage(content);
        }
        if (yesMsg != null) {
            builder.setPositiveButton(yesMsg, (dialog, which) -> {
                DialogUtil.showCustomProgressDialog(JobPunchActivity.this, getString(R.string.waiting));
                new PunchCardThread().start();
                dialog.dismiss();
            });
        }
        if (noMsg != null) {
            builder.setNegativeButton(noMsg, (dialog1, which1) -> dialog1.dismiss());
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Loads <server folder>/<user id>/<last photo id>.png, for example .../42/7.png for user 42
     * and photo 7; when the file is missing or cannot be decoded the image view is hidden.
     */
    private void setPhoto() {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(FaceUtil.getServerFolder().getAbsolutePath() + File.separator + userInfo.getId() + File.separator + userInfo.getLastFrPhotoId() + ".png");
            if (bitmap == null) {
                ivFaceRec.setVisibility(View.GONE);
            } else {
                ivFaceRec.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            Log.d(TAG, (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: // 相机权限
                handleCameraPermission(grantResults);
                break;
            case REQUEST_LOCATION_PERMISSIONS:
                handleBaiduPermission(grantResults);
                break;
            case REQUEST_BLUETOOTH_PERMISSIONS:
                // An empty result array, as from an interrupted request, does nothing; any denied
                // Bluetooth permission ends the scan state, and only a full grant reruns
                // operationBluetooth.
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            noBlueToothOpen();
                            return;
                        }
                    }
                    operationBluetooth();
                }
                break;
            case 1:
                handleGooglePermission(grantResults);
                break;
            default:
                break;
        }
    }

    /**
     * Needs two entries and both granted; even with permission granted, system location being off
     * still shows the tip.
     */
    private void handleGooglePermission(int[] grantResults) {
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            has6LocationPermission = true;
            if (!systemLocationStatus) {
                handler.sendEmptyMessage(NO_LOCATION_PERMISSION);
            }
        } else {
            handler.sendEmptyMessage(NO_LOCATION_PERMISSION);
        }
    }

    /**
     * Used for REQUEST_LOCATION_PERMISSIONS; entries 0 and 1 match the coarse and fine order of
     * the request, and any denial shows the tip dialog.
     */
    private void handleBaiduPermission(int[] grantResults) {
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            has6LocationPermission = true;
        } else {
            handler.sendEmptyMessage(NO_LOCATION_PERMISSION);
        }
    }

    /**
     * On grant, continues to the face-mode launch in needFrPunchCard; on denial, it only explains
     * that camera permission is missing.
     */
    private void handleCameraPermission(int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            needFrPunchCard();
        } else {
            DialogUtil.dialog(JobPunchActivity.this, null, getString(R.string.no_camera_permission), getString(R.string.yes), null);
        }
    }

    /**
     * Attached to the not-detected label by showReScanButton; it does the same steps as the rescan
     * button.
     */
    private TextView.OnClickListener onReScanClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Build.VERSION.SDK_INT >= 31) {
                if (ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(JobPunchActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    openBluetooth();
                    llLoad.setVisibility(View.VISIBLE);
                    tvLoad.setText(getString(R.string.scanning));
                    btnCancel.setVisibility(View.VISIBLE);
                    btnConfirmWith.setVisibility(View.GONE);
                    btnConfirmWithFingerPrint.setVisibility(View.INVISIBLE);
                    btnReScan.setVisibility(View.GONE);
                } else {
                    JobPunchActivity.this.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_PERMISSIONS);
                }
            } else {
                openBluetooth();
                llLoad.setVisibility(View.VISIBLE);
                tvLoad.setText(getString(R.string.scanning));
                btnCancel.setVisibility(View.VISIBLE);
                btnConfirmWith.setVisibility(View.GONE);
                btnConfirmWithFingerPrint.setVisibility(View.INVISIBLE);
                btnReScan.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Clears the previous match so SCAN_OVER sees no work spot until a new one is found, puts the
     * screen into the scanning state and scans again when BLE is supported.
     */
    private void refreshCWS() {
        llLoad.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        btnConfirmWith.setVisibility(View.GONE);
        btnConfirmWithFingerPrint.setVisibility(View.INVISIBLE);
        btnReScan.setVisibility(View.GONE);
        workSpotInfo = null;
        if (supportBle) {
            openBluetooth();
        }
    }

    /**
     * Posts a clock tick each second until isStop is set or the thread is interrupted. When the
     * punch buttons have been visible for more than 60 s, for example shown at t and checked at t
     * + 61 s, it posts SET_TV_MSG_CWS once and clears activityStartTime.
     */
    private class TextViewTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                while (!isStop) {
                    sleep(1000);
                    handler.sendEmptyMessage(SET_TV_MSG);
                    if (activityStartTime > 0 && System.currentTimeMillis() - activityStartTime > REFRESH_CWS_INTERVAL) {
                        handler.sendEmptyMessage(SET_TV_MSG_CWS);
                        activityStartTime = 0;
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, (e.getMessage() == null ? e.toString() : e.getMessage()));
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reads the real location setting again before building the text; a null message from
     * FormatTipsUtil means no dialog is shown, after any previous dialog has been dismissed.
     */
    private void showTipDialog(Activity activity) {
        systemLocationStatus = ToolUtil.isOpenLocation(JobPunchActivity.this); // 真实获取定位状态
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = null;
        }

        String message = FormatTipsUtil.formatTipsMessage(JobPunchActivity.this, hasCWS, hasBLEPermission, has6LocationPermission, systemLocationStatus, mMacMapView);
        mBuilder.setMessage(message);
        mBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.dismiss();
        });
        mBuilder.setCancelable(false);
        if (message != null) {
            mDialog = mBuilder.show();
        }
    }

    /**
     * Continue repeats the checks after the distance test, so an allowed variance bypasses the
     * range check; the negative button finishes the activity.
     */
    private void outOfRangeDialog(Context mContext, String title, String content, String yesMsg, String noMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setMessage(content);
        }
        if (yesMsg != null) {
            builder.setPositiveButton(yesMsg, (dialog, which) -> {
                dealPunchCardWithOutGPS();
                dialog.dismiss();
            });
        }
        if (noMsg != null) {
            builder.setNegativeButton(noMsg, (dialog, which) -> {
                finish();
                dialog.dismiss();
            });
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Fingerprint counterpart of outOfRangeDialog: continue runs the fingerprint checks, the
     * negative button finishes the activity.
     */
    private void outOfRangeDialogFingerprint(Context mContext, String title, String content, String yesMsg, String noMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setMessage(content);
        }
        if (yesMsg != null) {
            builder.setPositiveButton(yesMsg, (dialog, which) -> {
                dealPunchCardWithOutGPSFingerprint();
                dialog.dismiss();
            });
        }
        if (noMsg != null) {
            builder.setNegativeButton(noMsg, (dialog, which) -> {
                finish();
                dialog.dismiss();
            });
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * UI updates from the worker thread, the scan callback, the timers and the map view are routed
     * through this message switch.
     */
    private final Handler handler = new SoftHandler(JobPunchActivity.this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent right after the local insert and before any upload, so the activity
                // finishes with the punch time while the upload goes on in PunchCardThread.
                case SAVED_DATA:
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.save_data), Toast.LENGTH_SHORT);
                    intentToLastAct(recordTimeString);
                    break;
                // Arrives after a timeout, a manual stop or any scanLeDevice(false), including the
                // one in WORKSPOT_MATCH_SUCCESS; in that case workSpotInfo is still set, so the
                // match is kept rather than shown as not detected.
                case SCAN_OVER:
                    if (hasLocation) {
                        showPunchButton();
                    } else {
                        tvLoad.setText(getString(R.string.locating));
                        btnCancel.setVisibility(View.GONE);
                    }
                    if (workSpotInfo != null) {
                        workspotId = workSpotInfo.getWorkspotId();
                        hasMatchWorkSpot = true;
                    } else {
                        hasMatchWorkSpot = false;
                        llShowBase.setBackgroundColor(ContextCompat.getColor(JobPunchActivity.this, R.color.red_background));
                        if (hasLocation) {
                            showReScanButton();
                        }
                        tvWorkSpotDetected.setVisibility(View.VISIBLE);
                    }
                    break;
                // Stops the scan, which also queues SCAN_OVER, turns the base green and hides the
                // rescan controls; the punch buttons appear unless location is still pending.
                case WORKSPOT_MATCH_SUCCESS:
                    workspotId = workSpotInfo.getWorkspotId();
                    scanLeDevice(false);
                    hasMatchWorkSpot = true;
                    llShowBase.setBackgroundColor(ContextCompat.getColor(JobPunchActivity.this, R.color.green_background));
                    btnReScan.setVisibility(View.GONE);
                    tvWorkSpotDetected.setVisibility(View.GONE);
                    if (hasLocation) {
                        showPunchButton();
                    } else {
                        tvLoad.setText(getString(R.string.locating));
                        btnCancel.setVisibility(View.GONE);
                    }
                    break;
                case STOP_SCAN_BLE:
                    scanLeDevice(false);
                    break;
                case SET_TV_MSG:
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                    tvCurrentTime.setText(simpleDateFormat.format(new Date(System.currentTimeMillis())));
                    break;
                // Shows the tip and the current address, then shows the punch buttons unless a
                // work-spot scan is still running; the finished scan shows them itself.
                case NO_LOCATION_PERMISSION:
                    hasLocation = true;
                    showTipDialog(JobPunchActivity.this);
                    tvLocation.setText(mMacMapView.getGeoAddress());
                    if (hasCWS && supportBle) {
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
                // Below API 23, where there is no runtime permission, a position near (0, 0) while
                // online marks location permission as missing, and a real position marks both
                // permission and system location as on.
                case LOCATION_INIT_COMPLETE:
                    tvLocation.setText(mMacMapView.getGeoAddress());
                    hasLocation = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // Without runtime permissions, a position of (0, 0) means locating failed
                        if (Math.abs(mMacMapView.getLatitude()) < 0.0001 && Math.abs(mMacMapView.getLongitude()) < 0.0001) {
                            if (ToolUtil.checkNetworkState(JobPunchActivity.this)) {
                                has6LocationPermission = false;
                            } else {
                                ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_LONG);
                            }
                        } else {
                            has6LocationPermission = true;
                            systemLocationStatus = true;
                        }
                    }

                    // The tip appears only when online with Bluetooth enabled; FormatTipsUtil may
                    // return null, and then showTipDialog shows nothing.
                    if (ToolUtil.checkNetworkState(JobPunchActivity.this) && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        showTipDialog(JobPunchActivity.this);
                    }
                    // With a work-spot scan, the buttons wait until the scan is over; without one
                    // they are shown at once.
                    if (hasCWS && supportBle) {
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
                case SET_TV_MSG_CWS:
                    if (hasCWS) {
                        showRefreshDialog();
                    }
                    break;
                default:
                    break;
            }
        }

        // Only reveals the buttons when the main confirm button is hidden, but restarts the rescan
        // timer on every call.
        private void showPunchButton() {
            if (btnConfirmWith.getVisibility() == View.GONE) {
                llLoad.setVisibility(View.GONE);
                btnConfirmWith.setVisibility(View.VISIBLE);
                if (frRequired) {
                    btnConfirmWithFingerPrint.setVisibility(View.VISIBLE);
                }
            }
            countRefreshCWSTime();

        }

        private void countRefreshCWSTime() {
            activityStartTime = System.currentTimeMillis();
        }

        // Turns the not-detected label into a rescan trigger, and only when work spots exist.
        private void showReScanButton() {
            if (hasCWS) {
                tvWorkSpotDetected.setClickable(true);
                tvWorkSpotDetected.setOnClickListener(onReScanClick);
                tvWorkSpotDetected.setText(R.string.work_spot_not_detected_rescan);
            }
        }

        // Returns the formatted record time as "punchTime" so the caller can show it.
        private void intentToLastAct(String time) {
            Intent actionIntent = new Intent();
            actionIntent.putExtra("punchTime", time);
            setResult(RESULT_OK, actionIntent);
            finish();
        }

        // Offers a rescan only while this app's task is on top; the prompt has no negative button
        // and cannot be cancelled, so yes is the only way out.
        private void showRefreshDialog() {
            if (mBuilder == null) {
                mBuilder = new AlertDialog.Builder(JobPunchActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }

            mBuilder.setMessage(R.string.refresh_cws);
            mBuilder.setPositiveButton(R.string.yes, (dialog, id) -> {
                refreshCWS();
                dialog.dismiss();
            });
            mBuilder.setCancelable(false);
            if (isRunningForeground(JobPunchActivity.this)) {
                mDialog = mBuilder.show();
            }
        }
    });

    /**
     * Takes the record time when the thread starts, adds the URL-encoded Wi-Fi name, device id and
     * the latest location, and saves the record before signalling the UI. If UTF-8 encoding
     * throws, the raw name is used.
     */
    private class PunchCardThread extends Thread {
        @Override
        public void run() {
            super.run();
            long recordTime = System.currentTimeMillis();
            recordTimeString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(recordTime);
            String name = ToolUtil.getWifiSsid(JobPunchActivity.this);
            try {
                name = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JobPunchCardInfo jobPunchCardInfo = new JobPunchCardInfo(jobOrderId, employmentId,
                    employeeId, mMacMapView.getLatitude(), mMacMapView.getLongitude(),
                    ToolUtil.getAddress(), name, companyId, workspotId, cardType,
                    frPhotoId, frIndex, recordTimeString, mMacMapView.getGeoAddress(),
                    encodedImage, "JPG", batteryLevel, isAdHocFacePrint,
                    isBiometric, RSAUtil.getDeviceId(JobPunchActivity.this));
            // The record is stored locally first, so it is kept even when the upload below fails
            // or is skipped.
            DataBaseService.getInstance().insertJobPunchCard(jobPunchCardInfo);
            handler.sendEmptyMessage(SAVED_DATA);
            // Upload is tried only when the network check passes; an interrupt is logged and the
            // interrupt flag is set again.
            if (ToolUtil.checkNetworkState(JobPunchActivity.this)) {
                try {
                    DealPunchCard.uploadData();
                } catch (InterruptedException e) {
                    Log.d(TAG, (e.getMessage() == null ? e.toString() : e.getMessage()));
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so an active scan callback does not keep a closed
     * activity alive; a collected activity makes it return early.
     */
    private static class LeScanCallbackRef implements BluetoothAdapter.LeScanCallback {

        WeakReference<JobPunchActivity> activityRef;

        private LeScanCallbackRef(JobPunchActivity mActivity) {
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            // Parsing happens before the activity check; a null list means the advertisement was
            // not read as iBeacon data.
            final List<IBeaconInfo> iBeaconList = IBeaconClass.fromScanData(device, rssi,
                    scanRecord);

            if (activityRef.get() == null) {
                return;
            }
            // Matching runs on the UI thread, so it reads and writes isScanOver and workSpotInfo
            // on the same thread as the UI code.
            activityRef.get().runOnUiThread(() -> {
                if (!activityRef.get().isScanOver && null != iBeaconList) {
                    if (Debug.isDebuggerConnected()) {
                        ToastUtil.makeTextImmediately(iBeaconList.get(0).getName(), Toast.LENGTH_SHORT);
                    }
                    // A batch without a match sets workSpotInfo to null; once a match sets
                    // isScanOver, later batches are ignored and the match stays.
                    activityRef.get().workSpotInfo = ToolUtil.getMatchWorkSpot(iBeaconList, activityRef.get().workSpotInfos);
                    if (activityRef.get().workSpotInfo != null) {
                        activityRef.get().isScanOver = true;
                        // The battery level comes from the first entry of the batch list.
                        activityRef.get().batteryLevel = iBeaconList.get(0).getBatteryLevel();
                        activityRef.get().handler.sendEmptyMessage(WORKSPOT_MATCH_SUCCESS);
                    }
                }
            });
        }
    }
}
