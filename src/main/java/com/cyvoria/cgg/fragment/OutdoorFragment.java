/*
 * Runs outdoor-work attendance: it finds the user's position through the map view, scans Bluetooth
 * LE beacons to match one of the company's work spots, and records a punch card that holds
 * position, work details and an optional face or fingerprint result. initData loads the user and
 * company, checks Bluetooth and location permissions, and starts background threads that fetch
 * work spots, FR settings and the outdoor FR flag. Results come back as numbered messages to one
 * handler, which updates the views on the main thread. Pressing done runs company selection, then
 * punchCardWarning and start2PunchCard, leading either straight to OutdoorWorkThread or through
 * the recognizer activity and onActivityResult. Fields such as workSpotInfo, isScanOver and
 * activityStartTime are written by the scan callback, the timer thread and the handler alike.
 */
package com.cyvoria.cgg.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.activity.RecognizerActivity2;
import com.cyvoria.cgg.adapter.CompanyPopAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.custom.macmapview.MacMapView;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.data.PunchCardInfo;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.ibeacon.IBeaconClass;
import com.cyvoria.cgg.ibeacon.IBeaconInfo;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.FormatTipsUtil;
import com.cyvoria.cgg.util.RSAUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.view.ImageTextMenuView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OutdoorFragment extends Fragment {
    private static final String TAG = "com.cyvoria.cgg.fragment.OutdoorFragment";
    private static final int REQUEST_CODE_BLUETOOTH_ON = 10; // 请求打开蓝牙
    /**
     * Sent as the card type in each PunchCardInfo that OutdoorWorkThread builds.
     */
    private static final String CARD_TYPE = "OUTDOOR";
    /**
     * Request code for RecognizerActivity2. onActivityResult handles both its OK and its CANCELED
     * result.
     */
    private static final int RECOGNIZE_FACE = 0;
    /**
     * Only used when scanLeDevice(true) schedules scanTimeRunnable. scanLeDevice(false) removes
     * that pending runnable again.
     */
    private static final long SCAN_PERIOD = 10000;  //10秒搜索不到CWS，停止扫描
    /**
     * Minute precision, so the one-second tick of message 30 rewrites the same text until the
     * minute changes.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private ImageView more;
    private TextView title, done, tvTime, tvGps, tvFind;
    private LinearLayout loadLayout;
    private EditText etWorkDetails;
    /**
     * Replaced in each onResume. It loops until isStop is set or it is interrupted.
     */
    private TextViewTimeThread tvTimeThread;
    /**
     * Set to an empty list by initCompany, then replaced by GetCompanyListThread with the server
     * result, which may be null.
     */
    private ArrayList<Company> mCompanyList;
    /**
     * Copied from the chosen company and the user just before punching, and read by
     * OutdoorWorkThread when it builds the card.
     */
    private long employeeId, companyId, employmentId;
    private Button btnCancel, btnReScan;
    /**
     * Stays empty for a direct punch. onActivityResult fills it and sets extension to "JPG" after
     * a recognizer result.
     */
    private String encodedImage = "";
    private String extension = "";
    private ArrayList<WorkSpotInfo> workSpotInfos;  //后台的CWS列表
    private long workspotId;    //最近的workspotID
    /**
     * frPhotoId starts from the user record and is overwritten by the recognizer's faceId. frIndex
     * arrives as a double extra and is cast to long, dropping any fraction.
     */
    private long frPhotoId, frIndex;
    /**
     * Checked by GetCompanyListThread and scanLeDevice(false) so they post no handler message once
     * onDestroy has run.
     */
    private boolean isDestroy = false;
    private UserInfo user;
    private Company company;
    /**
     * Supplies latitude, longitude, geo address and mock-location detection for punching. The
     * fragment's resume, pause, stop and destroy calls are forwarded to it.
     */
    private MacMapView mMacMapView;
    // 显示当前系统是否打开定位
    private boolean systemLocationStatus = false;
    // 是否获取到6.0的位置权限
    private boolean has6LocationPermission = false;
    /**
     * Loop condition of TextViewTimeThread. onStop sets it and onResume clears it.
     */
    private boolean isStop = false;//是否隐藏了
    /**
     * Passed to FormatTipsUtil for the tip message. noBlueToothOpen sets it false, and the
     * Bluetooth paths set it back to true.
     */
    private boolean hasBLEPermission = true;  // 是否有蓝牙权限
    /**
     * Together with hasLocation it gates showTipDialog. It is set once the Bluetooth outcome is
     * known: unsupported, no work spots, enable dialog answered, or the adapter already on.
     */
    private boolean hasSelectBLEPermission = false;
    /**
     * Set by message 63 or by the first message 17. Each punch path refuses to continue and shows
     * the locating dialog while it is false.
     */
    private boolean hasLocation = false;
    /**
     * Shared by showRefreshDialog and showTipDialog. Each of them dismisses the previous mDialog
     * before showing a new one, so at most one such dialog is open.
     */
    private AlertDialog.Builder mBuilder;
    private Dialog mDialog;
    private BluetoothAdapter mBluetoothAdapter;
    private WorkSpotInfo workSpotInfo;
    /**
     * Taken from the first beacon in the scan list that produced the match, and sent with the
     * punch card.
     */
    private int batteryLevel;
    /**
     * supportBle is set by checkIBeacon. isScanOver is true whenever no LE scan should be
     * reported. hasCWS is computed only in initData from the cached work spots.
     */
    private boolean supportBle, isScanOver, hasCWS;
    /**
     * Zero means the refresh timer is off. TextViewTimeThread compares the current time against it
     * each second.
     */
    private long activityStartTime = 0;     //上次CWS扫描结束的时间
    /**
     * 60000 ms, so message 65 is posted on the first tick more than 60 seconds after
     * countRefreshCWSTime.
     */
    private static final long CWS_REFRESH_PERIOD = 60000;
    /**
     * The same instance must be passed to startLeScan and stopLeScan, so both scan paths create it
     * only when it is still null.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private boolean isOpenBlueBySelf = false;   //是否由本页面请求开启了蓝牙
    /**
     * Both come from the recognizer result extras and go into PunchCardInfo unchanged.
     */
    private boolean isAdHocFacePrint, isBiometric;
    /**
     * Read from the FR settings response in saveThreshold. When it is true, punchCardWarning shows
     * a confirmation before punching.
     */
    private boolean isUnknownEmployee;

    /**
     * Every UI update is funneled through here on the main thread. The background threads, the
     * scan callback and the button listeners only post message codes to it.
     */
    private final Handler handler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {


        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is detached. The cases call getString and
            // getActivity, so they are dropped here.
            if (!isAdded())
                return;
            switch (msg.what) {
                // Posted by GetCompanyListThread when the server returned a non-null company list.
                case 8:
                    chooseCompany();
                    break;
                case 32:
                    DialogUtil.hideCustomProgressDialog();
                    DialogUtil.dialog(getActivity(), null, getString(R.string.fail_to_punch_card), getString(R.string.sure), null);
                    break;
                // Clock tick from TextViewTimeThread, once per second.
                case 30:
                    tvTime.setText(new SimpleDateFormat(TIME_FORMAT).format(new Date(System.currentTimeMillis())));
                    break;
                // Posted by OutdoorWorkThread after both database inserts and before any upload,
                // so the saved dialog appears even when no network upload follows.
                case 31:
                    etWorkDetails.setText("");   //清空table

                    DialogUtil.hideCustomProgressDialog();
                    DialogUtil.dialog(getActivity(), null, getString(R.string.save_data), getString(R.string.sure), null);
                    break;
                // Posted when the company list is fetched offline. mCompanyList is still the empty
                // list from initCompany, so chooseCompany falls through to the add-company prompt.
                case 28:
                    //弹出选择公司列表

                    chooseCompany();
                    break;
                // hasLocation is set first because showTipDialog shows nothing until it is true.
                case 63:
                    hasLocation = true;
                    showTipDialog(getActivity());
                    loadLayout.setVisibility(View.GONE);
                    tvGps.setVisibility(View.VISIBLE);
                    tvGps.setText(mMacMapView.getGeoAddress());
                    break;
                case 64:    //hide progress dialog
                    DialogUtil.hideCustomProgressDialog();
                    break;
                // With no work spots there is nothing to rescan, so the timer expiry is ignored.
                case 65:    //超过1分钟提示重新扫描
                    if (hasCWS)
                        showRefreshDialog();

                    break;
                // Posted by the map view's init callback, possibly more than once. Only the first
                // arrival hides the loading layout and checks the location. Later ones just
                // refresh the address text.
                case 17:
                    if (!hasLocation) {
                        hasLocation = true;
                        if (Build.VERSION.SDK_INT < 23) {
                            // Counts as a real fix when either coordinate is at least 0.0001 in
                            // absolute value. For example, lat 0.00005 and long 0.00003 are both
                            // below it, so the location is treated as missing.
                            boolean isLocationNormal = !(Math.abs(mMacMapView.getLatitude()) < 0.0001) || !(Math.abs(mMacMapView.getLongitude()) < 0.0001);
                            if (isLocationNormal) {
                                has6LocationPermission = true;
                                systemLocationStatus = true;
                            } else {
                                if (ToolUtil.checkNetworkState(getActivity())) {
                                    has6LocationPermission = false;
                                    showTipDialog(getActivity());
                                } else {
                                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_LONG);
                                }
                            }
                        }
                        loadLayout.setVisibility(View.GONE);
                        tvGps.setVisibility(View.VISIBLE);
                    }
                    tvGps.setText(mMacMapView.getGeoAddress());

                    break;
                // Cancel button. scanLeDevice(false) queues message 13, which runs after this case
                // and sets the text and the rescan button again based on whether workSpotInfo
                // matched.
                case 48:
                    scanLeDevice(false);
                    tvFind.setText(getString(R.string.cws_not_detected));
                    btnReScan.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    break;

                // Posted by the scan callback after it has set workSpotInfo and isScanOver. The
                // stop here also queues message 13, which repeats the detected state and restarts
                // the refresh timer.
                case 29:    //找到匹配的CWS
                    workspotId = workSpotInfo.getWorkspotId();
                    scanLeDevice(false);
                    tvFind.setText(getString(R.string.cws_detected));
                    btnReScan.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);
                    countRefreshCWSTime();

                    break;

                // Posted when the company list request returned null.
                case 25:
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    break;
                // End of a scan attempt, from a stop, a timeout or a cancel. The refresh timer
                // starts whether or not a work spot matched.
                case 13:
                    if (null != workSpotInfo) {
                        workspotId = workSpotInfo.getWorkspotId();
                        tvFind.setText(getString(R.string.cws_detected));
                        btnReScan.setVisibility(View.GONE);
                    } else {
                        tvFind.setText(getString(R.string.cws_not_detected));
                        btnReScan.setVisibility(View.VISIBLE);   //显示refresh

                    }
                    btnCancel.setVisibility(View.GONE);
                    countRefreshCWSTime();
                    break;
                default:
                    break;
            }
        }

        // With exactly one company it picks that company, saves it in the application and in
        // preferences, and goes on to punch. With more than one it shows the picker. With none or
        // with a null list it offers to add a company. The company id is stored under the key
        // "employeeId".
        private void chooseCompany() {

            if (null != mCompanyList && !mCompanyList.isEmpty()) {
                if (mCompanyList.size() == 1) {
                    company = mCompanyList.get(0);
                    EmployeeApplication.getInstance().setCompany(company);
                    Config confing = new Config(getActivity());
                    confing.setSharedPreference("employeeId", company.getCompanyId());
                    confing.setSharedPreference("employmentId", company.getId());

                    companyId = company.getCompanyId();
                    employmentId = company.getId();
                    employeeId = user.getId();
                    frPhotoId = user.getFrPhotoId();

                    // Punching needs the location, so without it only the locating dialog is
                    // shown.
                    if (hasLocation) {
                        punchCardWarning();
                    } else {
                        DialogUtil.dialog(getActivity(), getString(R.string.locating_dialog), null,
                                getString(R.string.yes), null);
                    }
                } else {
                    showSelectCompanyPopupWindow();
                }
            } else {
                DialogUtil.hideCustomProgressDialog();

                dialogAddCompany(getActivity(), getString(R.string.note), getString(R.string.add_company_ask),
                        getString(R.string.yes), getString(R.string.no));
            }
        }

        /**
         * 开始计时刷新确认框
         */
        private void countRefreshCWSTime() {
            // TextViewTimeThread posts message 65 once this is more than CWS_REFRESH_PERIOD in the
            // past.
            activityStartTime = System.currentTimeMillis();
        }

        /**
         * 超过1分钟重新scan CWS
         */
        private void showRefreshDialog() {
            // The builder is created once and reused. Any dialog still open from it is dismissed
            // first so a tip and a refresh prompt never stack.
            if (null == mBuilder) {
                mBuilder = new AlertDialog.Builder(OutdoorFragment.this.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            } else {
                if (null != mDialog) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
            mBuilder.setMessage(R.string.refresh_cws);
            mBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
                refreshCWS();
                dialog.dismiss();
            });
            // Not cancelable, so the dialog closes only through yes, which also starts the rescan.
            mBuilder.setCancelable(false);
            mDialog = mBuilder.show();
        }

    });

    /**
     * Fires SCAN_PERIOD after scanLeDevice(true) unless it was removed. The isScanOver check keeps
     * it from posting 13 after a match has already ended the scan.
     */
    Runnable scanTimeRunnable = () -> {
        if (!isScanOver) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanOver = true;
            handler.sendEmptyMessage(13);
        }
    };


    /**
     * Wraps the fragment in a weak-referencing callback so the Bluetooth adapter holding it does
     * not keep the fragment reachable.
     */
    private void createLeScanCallBack() {
        mLeScanCallback = new LeScanCallbackCus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initView must run before initData, because initData and its callees write to tvFind, the
        // buttons and the map view.
        View view = inflater.inflate(R.layout.fra_outdoor, null);
        initView(view);
        initData();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 comes from initData and leads to operationBluetooth, which still checks for work
        // spots. 1002 comes from the rescan button and scans directly. Every result must be
        // granted, otherwise noBlueToothOpen stops the attempt.
        if (requestCode == 1000 || requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == 0) {

                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        noBlueToothOpen();
                        return;
                    }
                }
                if (requestCode==1000) {
                    operationBluetooth();
                }else {
                    openBluetooth();
                    tvFind.setText(getString(R.string.scanning));
                    btnReScan.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                }

            }
        }else if (requestCode == 1001) {    //获取摄像头权限结果回调
            if (grantResults.length > 0 && grantResults[0] == 0) {  //获取到调用摄像头权限
                for (int grantResult : grantResults) {//grantResult 值为-1 没有权限，给了勾定了不再弹出  值为0 有权限
                    if (grantResult != 0) {
                        DialogUtil.dialog(getActivity(), null, getString(R.string.no_camera_permission),
                                getString(R.string.yes), null);
                        return;
                    }
                }
                needFrPunchCard();
            }
        } else if (requestCode == 1003) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                boolean allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        allGranted = false;
                        has6LocationPermission = false;
                        handler.sendEmptyMessage(63);
                        break;
                    }
                }
                if (allGranted) {
                    has6LocationPermission = true;
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!systemLocationStatus) {
                            handler.sendEmptyMessage(63);
                        }
                    }
                }
                mMacMapView.init(() -> {
                    handler.sendEmptyMessage(17);
                });
            }

        }
    }

    /**
     * Order matters: user and company first, then the system location state, Bluetooth support,
     * cached work spots and hasCWS. Only then does it start Bluetooth, the network threads, the
     * face helper and location permissions, each of which read those fields.
     */
    private void initData() {
        user = EmployeeApplication.getInstance().getUserInfo();
        this.company = EmployeeApplication.getInstance().getCompany();
        this.systemLocationStatus = ToolUtil.isOpenLocation(getActivity());
        checkIBeacon();
        if (null != company) {
            this.companyId = company.getCompanyId();
            this.employmentId = company.getId();
            // Cached work spots from the database. They decide hasCWS now, before
            // GetWorkSpotsAndFRSettingThread can replace the list.
            workSpotInfos = DataBaseService.getInstance().getWorkSpot(companyId);
            hasCWS = null != workSpotInfos && !workSpotInfos.isEmpty();
        } else {
            dialogAddCompany(getActivity(), getString(R.string.note), getString(R.string.add_company_ask),
                    getString(R.string.yes), getString(R.string.no));
        }
        // From Android 12, scanning needs the runtime Bluetooth permissions. Without them it
        // requests code 1000 and continues in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                operationBluetooth();
            } else {
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, 1000);
            }
        } else {
            operationBluetooth();
        }

        // The two threads run concurrently and in no fixed order. Both use companyId and
        // employmentId, which keep their default 0 when no company is set.
        new GetWorkSpotsAndFRSettingThread().start();
        new GetOutdoorSettingThread().start();

        // The face helper is built off the main thread and only when the user already has a stored
        // photo.
        new Thread(() -> {
            if (FileUtil.hasPhoto(user))
                try {
                    MFaceHelper faceHelper = new MFaceHelper(getActivity());
                    PersonFace.getInstance().setFaceHelper(faceHelper);
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
        }).start();
        // Runs after the Bluetooth request, so a location request can follow it in the same
        // startup.
        checkPermissions();
    }

    /**
     * 有CWS时开始扫描蓝牙
     */
    private void operationBluetooth() {
        if (hasCWS) {
            checkIBeacon();
            if (supportBle) {
                createLeScanCallBack();
                openBluetooth();
            }else {
                tvFind.setText(getString(R.string.error_bluetooth_not_supported));
                hasSelectBLEPermission = true;
            }
        } else { //已经注册的员工没有CWS
            tvFind.setText(getString(R.string.cws_not_detected));
            btnReScan.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            hasSelectBLEPermission = true;
        }
    }


    /**
     * 当选择公司多于一个的时候, 选择公司的框
     */
    private void showSelectCompanyPopupWindow() {
        DialogUtil.hideCustomProgressDialog();
        if (mCompanyList.isEmpty()) {
            new MaterialDialog.Builder(requireActivity())
                    .title(R.string.choose_company)
                    .titleGravity(GravityEnum.CENTER)
                    .content(R.string.no_content)
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText(R.string.confirm)
                    .build()
                    .show();
        } else {
            CompanyPopAdapter companyPopAdapter = new CompanyPopAdapter(requireActivity(), mCompanyList);
            final MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                    .adapter(companyPopAdapter, new LinearLayoutManager(requireActivity()))
                    .titleColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    .title(R.string.choose_company)
                    .titleGravity(GravityEnum.CENTER)
                    .build();
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
            dialog.getRecyclerView().addItemDecoration(dividerItemDecoration);
            dialog.getRecyclerView().setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white));
            dialog.show();
            // The listener is attached after show. The position indexes mCompanyList directly,
            // because the adapter was built from the same list.
            companyPopAdapter.setOnItemClickListener((adapter, view, position) -> {
                dialog.dismiss();
                company = mCompanyList.get(position);
                EmployeeApplication.getInstance().setCompany(company);

                Config config = new Config(getActivity());
                config.setSharedPreference("employeeId", company.getCompanyId());
                config.setSharedPreference("employmentId", company.getId());
                companyId = company.getCompanyId();
                employmentId = company.getId();
                employeeId = user.getId();
                frPhotoId = user.getFrPhotoId();

                if (hasLocation) {
                    punchCardWarning();
                } else {
                    DialogUtil.dialog(getActivity(), getString(R.string.locating_dialog), null,
                            getString(R.string.yes), null);
                }

            });

        }
    }

    /**
     * Starts from an empty list so that the offline path, through message 28, reaches the
     * add-company prompt instead of the picker.
     */
    private void initCompany() {
        mCompanyList = new ArrayList<>();
        new GetCompanyListThread().start();
    }

    private void initView(View view) {
        more = (ImageView) view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a toggle request on the default event bus instead of calling the activity
                // directly.
                EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
            }
        });
        title = (TextView) view.findViewById(R.id.title);
        done = (TextView) view.findViewById(R.id.done);
        // set listener
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no company yet, it fetches the company list and continues in messages 8, 25
                // or 28. Otherwise companyId is already set from initData or from an earlier
                // selection.
                if (company == null) {
                    DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.waiting));
                    initCompany();
                } else {
                    employmentId = company.getId();
                    employeeId = user.getId();
                    frPhotoId = user.getFrPhotoId();

                    if (hasLocation) {
                        punchCardWarning();
                    } else {
                        DialogUtil.dialog(getActivity(), getString(R.string.locating_dialog), null,
                                getString(R.string.yes), null);
                    }
                }
            }
        });
        tvFind = (TextView) view.findViewById(R.id.tv_find);
        btnCancel = (Button) view.findViewById(R.id.bt_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is routed through the handler so the stop and its view changes run on the
                // main thread.
                handler.sendEmptyMessage(48);
            }
        });
        btnReScan = (Button) view.findViewById(R.id.bt_reScan);
        btnReScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same permission split as initData, but a missing permission uses code 1002,
                // whose grant scans directly without rechecking hasCWS.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        openBluetooth();
                        tvFind.setText(getString(R.string.scanning));
                        btnReScan.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.VISIBLE);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT}, 1002);
                    }
                } else {
                    openBluetooth();
                    tvFind.setText(getString(R.string.scanning));
                    btnReScan.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.VISIBLE);
                }


            }
        });
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        // Sets the time once immediately, so the text is filled before the first tick of
        // TextViewTimeThread.
        tvTime.setText(new SimpleDateFormat(TIME_FORMAT).format(new Date(System.currentTimeMillis())));
        title.setText(R.string.outdoor_work);

        // The outdoor entry only resets the title. The history entry asks NavigationActivity to
        // switch to MyOutHisFragment.
        ImageTextMenuView mImageTextMenuView = (ImageTextMenuView) view.findViewById(R.id.outdoor);
        mImageTextMenuView.setText(R.string.outdoor_l);
        mImageTextMenuView.setImage(R.drawable.outdoor_work);
        mImageTextMenuView.setLinecolor(R.color.line_red);
        mImageTextMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setText(R.string.outdoor_work);
            }
        });
        // set listener
        mImageTextMenuView = (ImageTextMenuView) view.findViewById(R.id.myOutHis);
        mImageTextMenuView.setText(R.string.my_outdoor_history_l);
        mImageTextMenuView.setImage(R.drawable.my_outdoor_history);
        mImageTextMenuView.setLinecolor(R.color.line_blue);
        // set listener
        mImageTextMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).switchFragmentTo(new MyOutHisFragment());
            }
        });

        loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        tvGps = (TextView) view.findViewById(R.id.gps);
        etWorkDetails = (EditText) view.findViewById(R.id.workDetails);
        mMacMapView = (MacMapView) view.findViewById(R.id.mac_map_view);
    }


    /**
     * Ticks every second to post the clock message and to check the CWS refresh timer. Resetting
     * activityStartTime to 0 means message 65 is sent once per start: a timer started 61 seconds
     * ago triggers one prompt and then stays off.
     */
    private class TextViewTimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                while (!isStop) {
                    Thread.sleep(1000);
                    handler.sendEmptyMessage(30);
                    if (activityStartTime > 0 && System.currentTimeMillis() - activityStartTime > CWS_REFRESH_PERIOD) {
                        handler.sendEmptyMessage(65);
                        activityStartTime = 0;
                    }
                }
            } catch (InterruptedException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                // Interruption ends the loop through this catch, and the interrupt flag is
                // restored on the way out.
                Thread.currentThread().interrupt();
            }

        }

    }

    /**
     * Both coarse and fine location must already be granted to skip the request. When the system
     * location switch is off, message 63 shows the tip at once, while the map view still
     * initializes and reports through message 17.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            has6LocationPermission = true;
            if (Build.VERSION.SDK_INT >= 23) {
                if (!systemLocationStatus) {
                    handler.sendEmptyMessage(63);

                }
            }
            mMacMapView.init(() -> {
                handler.sendEmptyMessage(17);
            });
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1003);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isDestroy = false;
        isStop = false;
        if (tvTimeThread != null) {
            tvTimeThread.interrupt();
            tvTimeThread = null;
        }
        tvTimeThread = new TextViewTimeThread();
        tvTimeThread.start(); //线程启动
        if (mMacMapView != null) {
            mMacMapView.onResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mMacMapView != null) {
            mMacMapView.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends TextViewTimeThread after its current one-second sleep.
        isStop = true;
        if (mMacMapView != null) {
            mMacMapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first, so that the scan stop below and any late company-list result post no
        // messages.
        isDestroy = true;
        // Stops a scan that is still running. isDestroy is already true, so the stop does not post
        // 13. Without Bluetooth LE no scan ever ran and there is no adapter to stop.
        if (!isScanOver && supportBle) {
            scanLeDevice(false);
        }
        // Only true when the user accepted the enable dialog started by this fragment, so
        // Bluetooth turned on elsewhere is left on.
        if (isOpenBlueBySelf) {
            // From Android 12, Bluetooth is only turned back off when BLUETOOTH_CONNECT is
            // granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                mBluetoothAdapter.disable();
            }
        }
        if (mMacMapView != null) {
            mMacMapView.onDestroy();
        }

    }

    /**
     * punch card
     */
    private void start2PunchCard() {
        if (!TimeUtil.isTimeAvailable(getContext())) {
            DialogUtil.dialogAutoTime(getActivity());
        } else if (mMacMapView.isMockLocation()) {
            DialogUtil.dialogMockLocation(getActivity(), getString(R.string.mock_location_tip), getString(R.string.mock_location_content),
                    getString(R.string.yes), getString(R.string.no));
        }// fr not enabled
        else if (!(Boolean) SPUtils.get(getActivity(), getUserFRKey(), false)) {
            punchCardDirect();
        } else// fr enabled
        {
            if (!FileUtil.hasPhoto(user)) {
                ToastUtil.makeTextImmediately(getString(R.string.face_recognition_first), Toast.LENGTH_SHORT);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    needFrPunchCard();
                } else {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);//自定义的code
                    } else {//有调用相机权限
                        needFrPunchCard();
                    }
                }

            }
        }
    }

    /**
     * For an unknown employee a warning is shown whose yes button still continues to
     * start2PunchCard, and no goes no further.
     */
    private void punchCardWarning() {
        if (isUnknownEmployee)
            OutdoorFragment.this.dialog(this.getActivity(), this.getString(R.string.add_company_case4_tip), this.getResources().getString(R.string.yes), null);
        else
            start2PunchCard();
    }

    /**
     * Not cancelable. Only the positive button proceeds to punching, and the negative one just
     * closes.
     */
    private void dialog(Context context, String message, String positiveButtonText, String negativeButtonText) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(message);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
                dialog.dismiss();
                start2PunchCard();
            });
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> dialog.dismiss());
        }
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * 需要人脸识别考勤
     */
    private void needFrPunchCard() {

        // Index 0 opens face recognition and index 1 fingerprint. Fingerprint requires both the
        // employer setting saved by RSAUtil.setBiometric and the user having fingerprint enabled,
        // otherwise a reminder dialog is shown. Any other index falls back to face.
        new MaterialDialog.Builder(getContext()).items(getString(R.string.punch_card), getString(R.string.confirm_with_finger_print)).itemsCallback((materialDialog, view, which, text) -> {
            switch (which) {
                case 0:
                    intent2PunchCard("face");
                    break;
                case 1:
                    if (!RSAUtil.biometric(getContext()))
                        DialogUtil.dialog(getContext(), getString(R.string.title_remind), getString(R.string.employer_to_change), null, getString(R.string.confirm));
                    else if (!RSAUtil.hasUserEnableFingerPrint(getContext(), EmployeeApplication.getInstance().getUserInfo()))
                        DialogUtil.dialog(getContext(), getString(R.string.function_no_enabled), getString(R.string.goto_setting), null, getString(R.string.confirm));
                    else
                        intent2PunchCard("finger");
                    break;
                default:
                    intent2PunchCard("face");
            }
        }).show();
    }

    /**
     * The result returns to onActivityResult under RECOGNIZE_FACE, where the extras are read and
     * the punch is saved.
     */
    private void intent2PunchCard(String mode) {
        Intent intent = new Intent(getActivity(), RecognizerActivity2.class);
        intent.putExtra("from", "OutdoorFragment");
        intent.putExtra("mode", mode);
        startActivityForResult(intent, RECOGNIZE_FACE);
    }

    /**
     * 直接考勤
     */
    private void punchCardDirect() {

        // When online, it shows the waiting dialog and saves. When offline, it asks first, and yes
        // still saves the punch locally, because OutdoorWorkThread uploads only when a network is
        // available.
        if (ToolUtil.checkNetworkState(getActivity())) {
            DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.waiting));
            new OutdoorWorkThread().start();
        } else {
            punchCardDialog(getActivity(), getString(R.string.note), getString(R.string.data_auto_sent),
                    getString(R.string.yes), getString(R.string.no));
        }

    }

    /**
     * Not cancelable. Yes starts OutdoorWorkThread with the waiting dialog showing, which message
     * 31 later hides.
     */
    private void punchCardDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
                DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.waiting));
                new OutdoorWorkThread().start();
                dialog.dismiss();
            });
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> dialog.dismiss());
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Yes asks NavigationActivity to switch to the employer list. No just closes.
     */
    private void dialogAddCompany(Context context, String title, String message, String positiveButtonText, String negativeButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
                ((NavigationActivity) requireActivity()).switch2EmployerListFragment();
                dialog.dismiss();
            });
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> dialog.dismiss());
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * supportBle is reset to true and then cleared when the LE feature is missing or no adapter is
     * found. The manager's adapter is tried first, then the default adapter.
     */
    private void checkIBeacon() {
        supportBle = true;

        if (!getActivity().getPackageManager().hasSystemFeature(
                android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.makeTextImmediately(
                    OutdoorFragment.this.getResources().getString(R.string.error_bluetooth_not_supported), Toast.LENGTH_SHORT);
            supportBle = false;
            return;
        } else {
            // 初始化蓝牙适配器 BluetoothManager
            BluetoothManager mBluetoothManager = (BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (null == mBluetoothAdapter) {
                try {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
            if (mBluetoothAdapter == null) {
                ToastUtil.makeTextImmediately(
                        OutdoorFragment.this.getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT);
                supportBle = false;
                return;
            }
        }
    }

    /**
     * If the adapter is off, the system enable dialog is started and the scan continues in
     * onActivityResult. If it is on, it scans only when the API level is below 23 or system
     * location is on. Otherwise scanLeDevice(false) ends the attempt and posts 13, which shows not
     * detected.
     */
    public void openBluetooth() {
        if (!supportBle) {
            Toast.makeText(getContext(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        tvFind.setText(getString(R.string.scanning));
        if (!mBluetoothAdapter.isEnabled()) {
            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mIntent, REQUEST_CODE_BLUETOOTH_ON);
        } else {
            hasSelectBLEPermission = true;
            hasBLEPermission = true;
            boolean has5LocationPermission = true;
            if (Build.VERSION.SDK_INT >= 23 && !systemLocationStatus)
                has5LocationPermission = false;
            scanLeDevice(has5LocationPermission);


        }


    }


    /**
     * The timeout is scheduled before the Android 12 permission check, so without BLUETOOTH_SCAN
     * no scan starts but scanTimeRunnable still ends the attempt after SCAN_PERIOD. Stopping
     * removes that pending timeout so it cannot post a second 13.
     */
    private void scanLeDevice(boolean enable) {
        if (enable) {
            isScanOver = false;
            handler.postDelayed(scanTimeRunnable, SCAN_PERIOD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (mLeScanCallback == null)
                mLeScanCallback = new LeScanCallbackCus(OutdoorFragment.this);
            mBluetoothAdapter.startLeScan(mLeScanCallback);

        } else {
            handler.removeCallbacks(scanTimeRunnable);
            isScanOver = true;
            if (mLeScanCallback == null)
                mLeScanCallback = new LeScanCallbackCus(OutdoorFragment.this);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (!isDestroy)
                handler.sendEmptyMessage(13);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {//弹出的确认蓝牙开启的框
            hasSelectBLEPermission = true;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    isOpenBlueBySelf = true;
                    hasBLEPermission = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (systemLocationStatus) {
                            scanBluetooth();
                        } else {
                            scanLeDevice(false);
                            showTipDialog(getActivity());
                        }
                    } else {
                        scanBluetooth();
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    noBlueToothOpen();
                    showTipDialog(getActivity());
                    break;
            }

        }
        // Clearing activityStartTime keeps the refresh prompt from appearing while the punch is
        // being saved.
        if (requestCode == RECOGNIZE_FACE && resultCode == Activity.RESULT_OK) {
            activityStartTime = 0;
            frIndex = (long) data.getExtras().getDouble("frIndex");
            frPhotoId = data.getExtras().getLong("faceId");
            encodedImage = data.getExtras().getString("encodedImage");
            isAdHocFacePrint = data.getExtras().getBoolean("isAdHocFacePrint");
            isBiometric = data.getExtras().getBoolean("isBiometric", false);
            extension = "JPG";
            punchCardDirect();
        }
        // After a cancelled recognition, the scan restarts when work spots exist.
        if (requestCode == RECOGNIZE_FACE && resultCode == Activity.RESULT_CANCELED) {
            activityStartTime = 0;
            if (null != workSpotInfos && !workSpotInfos.isEmpty()) {
                refreshCWS();
            }

        }
    }


    /**
     * Starts a scan and clears the application's flag that Bluetooth was opened elsewhere.
     */
    private void scanBluetooth() {
        scanLeDevice(true);
        hasBLEPermission = true;
        EmployeeApplication.getInstance().setOpenBlueByElse(false);
    }

    /**
     * Marks Bluetooth as refused for the tip text and ends any scan, which posts 13.
     */
    private void noBlueToothOpen() {
        hasBLEPermission = false;
        scanLeDevice(false);
    }

    /**
     * Appears only after both the Bluetooth outcome and the location are known. A null message
     * from FormatTipsUtil shows nothing, though any previous dialog has already been dismissed.
     */
    private void showTipDialog(Activity act) {
        if (hasSelectBLEPermission && hasLocation) {
            if (mBuilder == null) {
                mBuilder = new AlertDialog.Builder(act, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }

            String msgString = FormatTipsUtil.formatTipsMessage(requireContext(), hasCWS, hasBLEPermission, has6LocationPermission, systemLocationStatus, mMacMapView);


            mBuilder.setMessage(msgString);
            mBuilder.setPositiveButton(R.string.yes, (dialog, which) -> dialog.dismiss());
            mBuilder.setCancelable(false);

            if (msgString != null) {
                mDialog = mBuilder.show();
            }
        }

    }


    /**
     * Clearing workSpotInfo means the next message 13 shows not detected unless a new match
     * arrives. Nothing happens without Bluetooth LE support.
     */
    private void refreshCWS() {
        workSpotInfo = null;
        if (supportBle) {
            btnCancel.setVisibility(View.VISIBLE);
            openBluetooth();
        }
    }

    /**
     * Holds the fragment weakly and drops scan results once the fragment is gone.
     */
    private static class LeScanCallbackCus implements BluetoothAdapter.LeScanCallback {
        private final WeakReference<OutdoorFragment> mFragment;

        public LeScanCallbackCus(OutdoorFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            OutdoorFragment outdoorFragment = mFragment.get();
            if (outdoorFragment != null) {
                outdoorFragment.updateLeScanCallBack(device, rssi, scanRecord);
            }

        }

    }

    /**
     * Scan data is parsed on the callback's thread and then matched on the UI thread. isScanOver
     * is set before posting 29, so results still arriving from the stopping scan are ignored.
     */
    private void updateLeScanCallBack(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        List<IBeaconInfo> mList = IBeaconClass.fromScanData(device, rssi, scanRecord);
        if (!OutdoorFragment.this.isAdded())
            return;
        OutdoorFragment.this.getActivity().runOnUiThread(() -> {
            if (isScanOver)
                return;
            if (null == mList) {
                return;
            }
            // When a debugger is attached, the first beacon's name is toasted.
            if (Debug.isDebuggerConnected()) {
                ToastUtil.makeTextImmediately(mList.get(0).getName(), Toast.LENGTH_SHORT);
            }
            workSpotInfo = ToolUtil.getMatchWorkSpot(mList, workSpotInfos);
            if (null != workSpotInfo) {
                isScanOver = true;
                batteryLevel = mList.get(0).getBatteryLevel();
                handler.sendEmptyMessage(29);
            }
        });
    }

    /**
     * Builds and saves one punch card and a matching history row, then uploads when online. The
     * ZZZZZ offset ends like "+08:00", and cutting the last three characters leaves "...+08" for
     * the history time.
     */
    private class OutdoorWorkThread extends Thread {
        @Override
        public void run() {
            super.run();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            String zoneTime = sdf.format(new Date());
            // Emoji in the work details are converted by EmojiUtil before storing.
            String workDetail = EmojiUtil.tranEmojiToUnicode(etWorkDetails.getText().toString());

            String wifiSsid = ToolUtil.getWifiSsid(getActivity());
            try {
                // The SSID is URL-encoded as UTF-8. If encoding fails, the raw SSID is kept.
                wifiSsid = URLEncoder.encode(wifiSsid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            PunchCardInfo info = new PunchCardInfo(employmentId, mMacMapView.getLatitude(),
                    mMacMapView.getLongitude(), zoneTime, true, workDetail, ToolUtil.getAddress(), wifiSsid,
                    companyId, employeeId, CARD_TYPE, zoneTime, frPhotoId,
                    frIndex, workspotId, encodedImage, extension, mMacMapView.getGeoAddress(), batteryLevel, isAdHocFacePrint,
                    isBiometric, RSAUtil.getDeviceId(getContext()));

            // The punch card is inserted before the history row, and message 31 is posted only
            // after both are stored.
            DataBaseService.getInstance().insertPunchCard(info);

            OutdoorHistoryInfo historyInfo = new OutdoorHistoryInfo();
            historyInfo.setGpsLat(mMacMapView.getLatitude());
            historyInfo.setGpsLong(mMacMapView.getLongitude());

            historyInfo.setRecordDate(ToolUtil.stripTimePortion(zoneTime.substring(0, zoneTime.length() - 3)));
            historyInfo.setRecordTime(zoneTime.substring(0, zoneTime.length() - 3));
            historyInfo.setAddress(mMacMapView.getGeoAddress());
            historyInfo.setWorkDetails(workDetail);

            DataBaseService.getInstance().insertOutdoorHistory(company.getId(), companyId, historyInfo);

            handler.sendEmptyMessage(31);
            if (ToolUtil.checkNetworkState(getActivity())) {
                try {
                    DealPunchCard.uploadData();
                } catch (InterruptedException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * A token timeout returns without posting anything. A destroyed fragment gets no message
     * either, although mCompanyList has already been assigned.
     */
    private class GetCompanyListThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (ToolUtil.checkNetworkState(getActivity())) {
                Map<String, Object> resultMap = HttpUtil.getCompanys();
                String broadcastType = String.valueOf(resultMap.get("broadcastType"));
                if ("tokenTimeOut".equals(broadcastType)) {
                    return;
                }
                mCompanyList = (ArrayList<Company>) resultMap.get("companys");
                if (isDestroy) {
                    return;
                }
                if (mCompanyList != null) {
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(25);
                }
            } else {
                handler.sendEmptyMessage(28);
            }


        }
    }

    /**
     * Preference key built from the user id and company id, for example user 7 with company 3
     * gives "outdoorFrRequired_7_3".
     */
    private String getUserFRKey() {
        return "outdoorFrRequired_" + user.getId() + "_" + company.getId();
    }

    /**
     * Stores true only when the status is "success" and outdoorFrRequired is true. Any other
     * successful response stores false, and a parse failure leaves the stored value as it was.
     */
    private class GetOutdoorSettingThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (ToolUtil.checkNetworkState(getActivity())) {
                Map<String, Object> resultMap = HttpUtil.getOutdoorSetting(companyId, employmentId);
                if ("tokenTimeOut".equals(resultMap.get("broadcastType"))) {
                    return;
                } else if ("noSuchEmployment".equals(resultMap.get("broadcastType"))) {
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject) resultMap.get("jsonObject");
                    boolean value = "success".equals(jsonObject.getString("status")) && jsonObject.getBoolean("outdoorFrRequired");
                    SPUtils.set(getActivity(), getUserFRKey(), value);
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }
    }

    /**
     * Refreshes the work spots for the current company, then fetches the FR settings. It stores
     * the biometric permission and, through saveThreshold, the recognition thresholds and the
     * unknown-employee flag.
     */
    private class GetWorkSpotsAndFRSettingThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (company == null)
                return;
            if (!ToolUtil.checkNetworkState(getContext()))
                return;
            Map<String, Object> resultMap = HttpUtil.getWorkSpots(companyId);
            String broadcastType = String.valueOf(resultMap.get("broadcastType"));
            if ("tokenTimeOut".equals(broadcastType)) {
                return;
            }
            // Only a non-null server list replaces the in-memory list and is written to the
            // database, and hasCWS is not recomputed here.
            ArrayList<WorkSpotInfo> serverWorkSpots = (ArrayList<WorkSpotInfo>) resultMap.get("workSpotInfos");
            if (serverWorkSpots != null) {
                workSpotInfos = serverWorkSpots;
                DataBaseService.getInstance().saveWorkSpot(companyId, workSpotInfos);
            }
            // The same response also feeds saveThreshold below, so a token timeout or an unknown
            // employment skips both.
            resultMap = HttpUtil.getFRSetting(company.getCompanyId(), company.getId());
            broadcastType = String.valueOf(resultMap.get("broadcastType"));
            if ("tokenTimeOut".equals(broadcastType)) {
                return;
            } else if ("noSuchEmployment".equals(broadcastType)) {
                return;
            }

            try {
                JSONObject jsonObject = (JSONObject) resultMap.get("jsonObject");
                if (jsonObject != null) {
                    RSAUtil.setBiometric(getContext(), jsonObject.getBoolean("allowCardByBiometric"));
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }

            saveThreshold(resultMap);
        }

        /**
         * Values are applied only when the status is "success". A missing key throws inside the
         * try, and any values already assigned stay set.
         */
        private void saveThreshold(Map<String, Object> map) {
            if (map != null) {
                try {
                    JSONObject jsonObject = (JSONObject) map.get("jsonObject");
                    if ("success".equals(jsonObject.getString("status"))) {
                        isUnknownEmployee = jsonObject.getBoolean("unknownEmployee");
                        // 保存阈值和安卓端精度
                        int accuracy = jsonObject.getInt("androidAccuracy");
                        int threshold = jsonObject.getInt("androidThreshold");
                        Config.setAndroidAccuracy(accuracy);
                        Config.setAndroidThreshold(threshold);
                        SPUtils.set(getActivity(), "FR", threshold);
                        ToolUtil.saveFrAppSetting(getActivity(), jsonObject);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        }
    }

}
