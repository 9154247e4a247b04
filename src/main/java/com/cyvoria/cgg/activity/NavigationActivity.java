/*
 * Main screen shown after login. It keeps one content fragment in R.id.fragment_content and swaps
 * it from the left drawer menu, from dialogs and from EventBus navigation events. onCreate sets
 * things up in a fixed order: choose or restore the first fragment, build the drawer, register
 * receivers, start background work (outdoor setting, face helper, work spots) and request runtime
 * permissions. The `fragment` field always tracks what is on screen so it can be saved and
 * restored, and `company` is captured once at creation for the background threads. Logout runs on
 * a worker thread, which then messages mHandler to leave for LoginActivity.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.adapter.MenuLeftAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.MenuItem;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.PersonFace;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.v2.StaffFace;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.fragment.EmployerListFragment;
import com.cyvoria.cgg.fragment.MyJobFragment;
import com.cyvoria.cgg.fragment.MyLeaveReFragment;
import com.cyvoria.cgg.fragment.OutdoorFragment;
import com.cyvoria.cgg.fragment.ProfileFragment;
import com.cyvoria.cgg.fragment.PunchListFragment;
import com.cyvoria.cgg.fragment.RegisterFragment;
import com.cyvoria.cgg.fragment.TermsFragment;
import com.cyvoria.cgg.fragment.TimeCardHistoryFragment;
import com.cyvoria.cgg.fragment.UserFragment;
import com.cyvoria.cgg.fragment.WhoFragment;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.push.PushUtil;
import com.cyvoria.cgg.receiver.NetWorkReceiver;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ApkUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.DrawerLayoutHelper;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.GPSUtil;
import com.cyvoria.cgg.util.PressReturnHelper;
import com.cyvoria.cgg.util.PrivacyUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.bumptech.glide.Glide;
import com.clj.fastble.BleManager;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements ProfileFragment.UpdateLeftMenuListener so the profile screen can push a new name or
 * avatar into the drawer header through updateLeftMenu.
 */
public class NavigationActivity extends BaseActivity implements ProfileFragment.UpdateLeftMenuListener {
    private static final String TAG = NavigationActivity.class.getName();
    /**
     * Currently shown content fragment. switchFragment and switchFragmentTo keep it up to date,
     * onSaveInstanceState stores it under "mFragment", and initView reads it back from that key.
     */
    private Fragment fragment;
    private DrawerLayout leftMenuDrawer;
    private FrameLayout frLeftMenu;
    private ImageView ivHead;
    private TextView tvUserName;

    private MenuLeftAdapter menuLeftAdapter;
    private Config config;
    /**
     * Any message hides the progress dialog that logoutDialog showed. Only what == 6, sent by
     * LogoutThread, opens LoginActivity and finishes this screen. Posting through the handler
     * moves that UI work off the worker thread.
     */
    private final Handler mHandler = new SoftHandler<>(this, (msg) -> {
        DialogUtil.hideCustomProgressDialog();
        if (msg.what == 6) {
            startActivity(new Intent(this, LoginActivity.class));
            NavigationActivity.this.finish();
        }
    });

    private PressReturnHelper pressReturnHelper;
    private final BroadcastReceiver dynamicReceiver = new NetWorkReceiver();
    /**
     * On a locale change, closes every activity registered with ActivityTaskManager, including
     * this one, which registers itself in onCreate.
     */
    private final BroadcastReceiver languageSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                ActivityTaskManager.getInstance().closeAllActivity();
            }
        }
    };
    /**
     * Set once in onCreate and null while the user has no employer. The threads and getUserFRKey
     * read this field, but the menu click handler asks the application again on each tap.
     */
    private Company company;
    private Disposable disposable;
    private LinearLayout llUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_navigation);
        // Must be registered before any NavigationEvent is posted and is unregistered in
        // onDestroy. Otherwise onReceiveNavigationEvent would miss events or outlive the activity.
        EventBus.getDefault().register(this);
        getWindow().setBackgroundDrawable(null);
        // company must be set before initView and initBehavior, because both start threads that
        // read it and return early when it is null.
        this.company = EmployeeApplication.getInstance().getCompany();
        config = new Config(this);
        pressReturnHelper = new PressReturnHelper(this);
        // initView only picks the fragment. initLeftMenu must run before initBehavior, because the
        // dialogs initBehavior can show call switchFragment, which uses leftMenuDrawer,
        // menuLeftAdapter and llUser.
        initView(savedInstanceState);
        initLeftMenu();
        // Registered under the simple class name; onDestroy removes it under the same key.
        ActivityTaskManager.getInstance().putActivity(getClass().getSimpleName(), this);
        PushUtil.initPush(getApplicationContext());
        initBehavior();
        registerSwitchLanguageReceiver();
        registerNetworkReceiver();
        PrivacyUtil.updateAgreeProtocol(this, true);
        TimeUtil.verifyTrueTimeCache(this);
        // The returned subscription is kept so onDestroy can dispose it.
        disposable = TimeUtil.verifyTrueTime(this);
        // A stored "isHK" of 0, which is also the default when nothing is stored, gives isHk =
        // true, and any other number gives false.
        boolean isHk = (int) SPUtils.get(this, "isHK", 0) == 0;
        GPSUtil.setIsHk(isHk);
        // Android 12 or new request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // Asks for all three Bluetooth permissions at once with request code 1000 if any one
            // of them is missing. This only happens on Android 12 and above, where they are
            // runtime permissions.
            if (ContextCompat.checkSelfPermission(NavigationActivity.this, Manifest.permission.BLUETOOTH_SCAN) !=  PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(NavigationActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE) !=  PackageManager.PERMISSION_GRANTED||
                    ContextCompat.checkSelfPermission(NavigationActivity.this, Manifest.permission.BLUETOOTH_CONNECT) !=  PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT}, 1000);
            }
            // Only on Android 13 and above. If notifications are off, it requests
            // POST_NOTIFICATIONS together with NEARBY_WIFI_DEVICES under request code 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NotificationManager.class);
                boolean enabled = mNotificationManager.areNotificationsEnabled();
                if (!enabled) {
                    requestPermissions(new String[]{
                            Manifest.permission.POST_NOTIFICATIONS,
                            Manifest.permission.NEARBY_WIFI_DEVICES}, 0);
                }
            }
        }
        // Initialised with the application object, not the activity, so the BLE manager is not
        // tied to this screen's lifetime.
        BleManager.getInstance().init(EmployeeApplication.getInstance());
    }

    private void registerNetworkReceiver() {
        IntentFilter dynamicFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(dynamicReceiver, dynamicFilter);
    }

    /**
     * With no company, the user is asked to join one. Otherwise the Wi-Fi and face photo prompts
     * run and the face task and work-spot refresh start. Push extras are handled in both cases.
     */
    private void initBehavior() {
        if (this.company == null) {
            String string = getString(R.string.add_company_ask);
            String yes = getString(R.string.sure);
            String no = getString(R.string.later);
            dialogAddCompany(this, getString(R.string.note), string, yes, no);
        } else {
            showFirstDialog();
            //set up the face helper and collect bad staff faces
            new UserFaceTask(this).execute();
            //refresh the work spots of the company
            new GetWorkSpotsThread().start();
        }
        dealNotification();
    }

    private void dealNotification() {
        // Push data is handled only when the launching intent came from a notification.
        if (PushUtil.isStartByPush(getIntent())) {
            PushUtil.dealPush(this, getIntent().getExtras());
        }
    }

    /**
     * Any null button label leaves that button off the dialog. Because the dialog cannot be
     * cancelled, the user has to press a button to close it.
     */
    private void dialogAddCompany(Context context, String title,String message,String bt1,String bt2){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);

        if (bt1 != null) {
            builder.setPositiveButton(bt1, (dialog, which) -> {
                switch2EmployerListFragment();
                dialog.dismiss();
            });
        }

        if (bt2 != null) {
            builder.setNegativeButton(bt2, (dialog, which) -> {
                dialog.dismiss();
            });
        }

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * If Wi-Fi is off, the user is asked to turn it on first. Both answers in dialogOfWifi go on
     * to showDialog, so the photo check is never skipped.
     */
    private void showFirstDialog() {
        if (ToolUtil.isWifiOpened(this)) {
            showDialog();
        } else {
            String string = getString(R.string.wifi_tip);
            String yes = getString(R.string.sure);
            String no = getString(R.string.cancel);
            dialogOfWifi(this, string, yes, no);
        }
    }

    private void showDialog() {
        // Fewer than 2 photos always prompts. 2 to 4 photos prompt only when the stored
        // "CountDialog" is a multiple of 3, so counts 0, 3 and 6 prompt while 1, 2 and 4 do not. 5
        // or more photos never prompt.
        int photoCount = ToolUtil.getPhotoCount();
        if (photoCount < 2) {
            String message = this.getString(R.string.register_2_photos);
            String yes = this.getString(R.string.register_now);
            String no = this.getString(R.string.later);
            dialogOfRegister(this, this.getString(R.string.note), message, yes, no);
        } else if (photoCount < 5) {
            int countDialog = (int) SPUtils.get(this, "CountDialog", 0);
            if (countDialog % 3 == 0) {
                String str = this.getString(R.string.not_registered_all_face);
                String yes = this.getString(R.string.register_now);
                String no = this.getString(R.string.remind_me_later);
                dialogOfRegister(this, this.getString(R.string.note), str, yes, no);
            }
        }
    }

    private void checkUpdate() {
        new Handler().postDelayed(() -> ApkUtil.checkUpdate(NavigationActivity.this), 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ActivityTaskManager.getInstance().removeActivity(getClass().getSimpleName());
        unRegisterSwitchLanguageReceiver();
        if (dynamicReceiver != null) {
            unregisterReceiver(dynamicReceiver);
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Puts the drawer layout into fr_left_menu before any lookups. tv_version is then looked up on
     * leftMenuView itself, while the other views are looked up through the activity.
     */
    private void initLeftMenu() {
        frLeftMenu = findViewById(R.id.fr_left_menu);
        View leftMenuView = View.inflate(this, R.layout.left_menu_layout, null);
        frLeftMenu.addView(leftMenuView);
        ivHead = findViewById(R.id.iv_head);
        tvUserName = findViewById(R.id.tv_userName);
        UserInfo userInfo = EmployeeApplication.getInstance().getUserInfo();
        // The avatar comes from Base64 data on UserInfo and is decoded to bytes for Glide. The
        // white placeholder shows until the image loads.
        Glide.with(this).load(ToolUtil.getByteFromBase64(userInfo.getEncodedIcon())).placeholder(R.drawable.avatar_white).into(ivHead);
        tvUserName.setText(EmojiUtil.unicodeToUtf8(userInfo.getName()));
        llUser = findViewById(R.id.ll_user);
        llUser.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_background));
        RecyclerView rvMenu = findViewById(R.id.rv_menu);
        leftMenuDrawer = findViewById(R.id.drawer_layout);
        // The order of this list sets the positions 0 to 8 that the click switch and the switch2
        // methods rely on.
        List<MenuItem> list = initMenuItems();
        menuLeftAdapter = new MenuLeftAdapter(this, list);
        initMenuItemsClickListener();
        rvMenu.setAdapter(menuLeftAdapter);
        rvMenu.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvMenu.addItemDecoration(itemDecoration);
        // Setting the drawable after the decoration is added still takes effect, because
        // DividerItemDecoration reads it when it draws. requireNonNull fails fast if the drawable
        // resource cannot be loaded.
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.menu_item_divider)));

        DrawerLayoutHelper.INSTANCE.setDrawerLeftEdgeFullScreen(this, leftMenuDrawer);
        // Tapping the header opens UserFragment. Position -1 clears the menu highlight and turns
        // the header blue.
        llUser.setOnClickListener(v -> {
            UserFragment fragment = new UserFragment();
            switchFragment(fragment);
            setBackgroundColorByPosition(-1);
        });
        TextView tvVersion = leftMenuView.findViewById(R.id.tv_version);
        tvVersion.setText(ToolUtil.getVersion(this));
    }

    @NonNull
    private List<MenuItem> initMenuItems() {
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(R.drawable.punch_card, getString(R.string.punch_card)));
        list.add(new MenuItem(R.drawable.ic_time_card_history, getString(R.string.time_card_history)));
        list.add(new MenuItem(R.drawable.outdoor_work, getString(R.string.outdoor_work)));
        list.add(new MenuItem(R.drawable.job,  getString(R.string.my_job)));
        list.add(new MenuItem(R.drawable.ic_my_leave, getString(R.string.my_leave)));
        list.add(new MenuItem(R.drawable.who, getString(R.string.who_in)));
        list.add(new MenuItem(R.drawable.settings, getString(R.string.settings)));
        list.add(new MenuItem(R.drawable.terms_policies,  getString(R.string.terms_policies)));
        list.add(new MenuItem(R.drawable.logout,  getString(R.string.logout)));
        return list;
    }

    private void initMenuItemsClickListener() {
        menuLeftAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The tapped row is highlighted before gating. If the tap is then redirected, the
            // switch2 method moves the highlight to 6. Example: tapping 0 with no company shows
            // row 0, then switches to row 6 and the employer list.
            setBackgroundColorByPosition(position);
            Fragment fragment;
            if (EmployeeApplication.getInstance().getCompany() == null) {
                // Terms (7) and logout (8) are always reachable. With no company, every other row
                // goes to the employer list. With a company but fewer than 2 photos, every other
                // row goes to face registration instead.
                if (position!=8&&position!=7) {
                    switch2EmployerListFragment();
                    return;
                }
            } else if (ToolUtil.getPhotoCount()<2&&position!=8&&position!=7) {
                switch2RegisterFragment();
                return;
            }

            switch (position) {
                case 0:
                    fragment = new PunchListFragment();
                    switchFragment(fragment);
                    break;
                case 1:
                    fragment = new TimeCardHistoryFragment();
                    switchFragment(fragment);
                    break;
                case 2:
                    fragment = new OutdoorFragment();
                    switchFragment(fragment);
                    break;
                case 3:
                    fragment = new MyJobFragment();
                    switchFragment(fragment);
                    break;
                case 4:
                    fragment = new MyLeaveReFragment();
                    switchFragment(fragment);
                    break;
                case 5:
                    fragment = new WhoFragment();
                    switchFragment(fragment);
                    break;
                case 6:
                    fragment = new ProfileFragment();
                    switchFragment(fragment);
                    break;
                case 7:
                    fragment = new TermsFragment();
                    switchFragment(fragment);
                    break;
                case 8:
                    logoutDialog();
                    break;
            }
        });
    }

    /**
     * -1 means no menu row is selected and the header is shown as active (blue). Any other value
     * greys the header. The whole list is redrawn so the old highlight clears.
     */
    private void setBackgroundColorByPosition(int position) {
        menuLeftAdapter.setSelectedPosition(position);
        menuLeftAdapter.notifyDataSetChanged();
        if (position==-1){
            llUser.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_background));
        }else {
            llUser.setBackgroundColor(ContextCompat.getColor(this, R.color.gray));
        }
    }

    private void initView(Bundle savedInstanceState) {
        //restore instance
        if (savedInstanceState != null) {
            // A fragment restored from saved state wins. Only when there is none does
            // Config.openByOther choose between PunchListFragment and UserFragment.
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
        }
        if (!Config.openByOther) {
            if (fragment==null){
                fragment = new UserFragment();
            }
        } else {
            if (fragment==null) {
                fragment = new PunchListFragment();
            }
        }
        // Uses plain commit because this runs in onCreate, before any state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
        // Starts on every creation. The thread itself returns without doing anything when there is
        // no company or no network.
        new GetOutdoorSettingThread().start();
    }

    /**
     * Builds a preference key per user and per company. For example, user id 12 and company id 3
     * give "outdoorFrRequired_12_3". With no company the result is "".
     */
    private String getUserFRKey() {
        if (company == null) {
            return "";
        }
        return "outdoorFrRequired_" + EmployeeApplication.getInstance().getUserInfo().getId() + "_" + company.getId();
    }

    public void logoutDialog() {
        String title = getString(R.string.logout_now);
        String left_text = getString(R.string.yes);
        String right_text = getString(R.string.no);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        // The progress dialog is shown before the thread starts and hidden again by mHandler once
        // logout finishes.
        builder.setPositiveButton(left_text, (dialog, which) -> {
            dialog.dismiss();
            DialogUtil.showCustomProgressDialog(NavigationActivity.this, getString(R.string.logouting));
            new LogoutThread().start();
        });

        builder.setNegativeButton(right_text, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reloads the access token from preferences into Config, calls the server logout with it,
     * clears local session state, and then sends message 6 so the main thread can move to the
     * login screen.
     */
    private class LogoutThread extends Thread {
        @Override
        public void run() {
            super.run();
            Config.setAccessToken(config.getSharedPreference("accessToken"));
            HttpUtil.logout(Config.getAccessToken());
            EmployeeApplication.getInstance().logout();
            mHandler.sendEmptyMessage(6);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current fragment under the same "mFragment" key that initView reads back.
        getSupportFragmentManager().putFragment(outState, "mFragment", fragment);
    }

    public void switch2PunchCardFragment() {
        PunchListFragment fragment = new PunchListFragment();
        setBackgroundColorByPosition(0);
        switchFragment(fragment);
    }

    /**
     * Sends isShow = true to the employer list and highlights row 6 (settings), whichever row was
     * tapped.
     */
    public void switch2EmployerListFragment() {
        Fragment fragment = new EmployerListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShow", true);
        fragment.setArguments(bundle);
        setBackgroundColorByPosition(6);
        switchFragment(fragment);
    }

    public void switch2RegisterFragment() {
        RegisterFragment fragment = new RegisterFragment();
        setBackgroundColorByPosition(6);
        switchFragment(fragment);
    }

    // to change fragment
    public void switchFragment(Fragment f) {
        // commitAllowingStateLoss lets this run even after state was saved, for example from an
        // event or a dialog callback, although such a switch may not survive a restore. The drawer
        // closes 100 ms later, after the transaction has been queued.
        fragment = f;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, f)
                .commitAllowingStateLoss();
        leftMenuDrawer.postDelayed(() -> leftMenuDrawer.closeDrawer(frLeftMenu), 100);
    }

    /**
     * Same replacement as switchFragment, but it leaves the drawer and the menu highlight as they
     * are.
     */
    public void switchFragmentTo(Fragment f) {
        fragment = f;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, f)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press, including back, is handed to PressReturnHelper, and its result is
        // returned unchanged.
        return pressReturnHelper.onKeyDown(keyCode, event);
    }

    @Override
    public void updateLeftMenu(UserInfo userInfo) {
        ivHead.setImageBitmap(ToolUtil.stringToBitmap(userInfo.getEncodedIcon(), this, R.drawable.avatar_white));
        tvUserName.setText(EmojiUtil.unicodeToUtf8(userInfo.getName()));
    }

    /**
     * Runs only when online and a company exists. It stops quietly on a token timeout, and stored
     * work spots are replaced only when the response has a list.
     */
    private class GetWorkSpotsThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (company == null) {
                return;
            }
            if (ToolUtil.checkNetworkState(NavigationActivity.this)) {
                Map<String, Object> resultMap = HttpUtil.getWorkSpots(company.getCompanyId());
                Object broadcastType = resultMap.get("broadcastType");
                if ("tokenTimeOut".equals(broadcastType)) {
                    return;
                }
                ArrayList workSpotInfos = (ArrayList) resultMap.get("workSpotInfos");
                if (workSpotInfos != null) {
                    DataBaseService.getInstance().saveWorkSpot(company.getCompanyId(), workSpotInfos);
                }
            }
        }
    }

    //fetch whether outdoor punches require face recognition
    private class GetOutdoorSettingThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Needs both network and a company. The two broadcastType checks exit before any JSON
            // is read, so a timeout or missing employment leaves the stored flag unchanged.
            if (ToolUtil.checkNetworkState(NavigationActivity.this) && company != null) {
                Map<String, Object> resultMap = HttpUtil.getOutdoorSetting(company.getCompanyId(), company.getId());
                Object tokenTimeOut = resultMap.get("broadcastType");
                if ("tokenTimeOut".equals(tokenTimeOut)) {
                    return;
                }
                Object noSuchEmployment = resultMap.get("broadcastType");
                if ("noSuchEmployment".equals(noSuchEmployment)) {
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject) resultMap.get("jsonObject");
                    String status = jsonObject.getString("status");
                    // Short-circuit: a status other than "success" stores false without reading
                    // outdoorFrRequired. "success" with outdoorFrRequired true stores true.
                    boolean isRequired = "success".equals(status) && jsonObject.getBoolean("outdoorFrRequired");
                    SPUtils.set(NavigationActivity.this, getUserFRKey(), isRequired);
                } catch (Exception e) {
                    String message = e.getMessage();
                    Log.d(TAG, message == null ? e.toString() : message);
                }
            }
        }
    }

    /**
     * Static with a WeakReference, so the background task does not keep a strong reference to the
     * activity.
     */
    private static class UserFaceTask extends AsyncTask<Void, Void, List<StaffFace>> {
        private final WeakReference<NavigationActivity> activityWeakReference;

        public UserFaceTask(NavigationActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected List<StaffFace> doInBackground(Void... voids) {
            try {
                NavigationActivity activity = activityWeakReference.get();
                MFaceHelper faceHelper = new MFaceHelper(activity);
                if (faceHelper.isEnable()) {
                    EmployeeApplication.getInstance().setFaceHelper(faceHelper);
                    PersonFace.getInstance().setFaceHelper(faceHelper);
                    return faceHelper.getBadStaffFaces();
                }
            } catch (IOException e) {
                String message = e.getMessage();
                Log.d(TAG, message == null ? e.toString() : message);
            }
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<StaffFace> staffFaces) {
            super.onPostExecute(staffFaces);
            // Runs on the main thread and hands the result to the application, where an empty list
            // stands for no bad faces or no face helper.
            EmployeeApplication.getInstance().setStaffBadFaces(staffFaces);
        }
    }

    private void dialogOfRegister(Activity activity, String title, String message, String bt1, String bt2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        if (bt1 != null) {
            // Dismisses first, then opens face registration with row 6 highlighted.
            builder.setPositiveButton(bt1, (dialog, which) -> {
                dialog.dismiss();
                switch2RegisterFragment();
            });
        }
        if (bt2 != null) {
            builder.setNegativeButton(bt2, (dialog, which) -> dialog.dismiss());
        }
        builder.setCancelable(false);
        builder.show();
    }

    private void dialogOfWifi(Activity activity, String message, String bt1, String bt2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(message);
        if (bt1 != null) {
            // Turns Wi-Fi on before the photo check. Cancel skips that step but still runs
            // showDialog.
            builder.setPositiveButton(bt1, (dialog, which) -> {
                dialog.dismiss();
                ToolUtil.toggleWiFi(activity, true);
                showDialog();
            });
        }
        if (bt2 != null) {
            builder.setNegativeButton(bt2, (dialog, which) -> {
                dialog.dismiss();
                showDialog();
            });
        }
        builder.setCancelable(false);
        builder.show();
    }

    private void registerSwitchLanguageReceiver() {
        // Listens only for ACTION_LOCALE_CHANGED. onDestroy unregisters the receiver.
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(languageSwitchReceiver, intent);
    }

    private void unRegisterSwitchLanguageReceiver() {
        if (languageSwitchReceiver != null) {
            unregisterReceiver(languageSwitchReceiver);
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the fragment transactions and
     * drawer calls are safe whoever posts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNavigationEvent(NavigationEvent event) {
        String type = event.getType();
        // Types not listed here are ignored. "switchPunchList" leaves the menu highlight as it is,
        // unlike switch2PunchCardFragment, and "toggleMenu" only ever opens the drawer.
        switch (type) {
            case "switchPunchList":
                switchFragment(new PunchListFragment());
                break;
            case "toggleMenu":
                leftMenuDrawer.openDrawer(frLeftMenu);
                break;
            case "switchEmployerList":
                switch2EmployerListFragment();
                break;
        }
    }

}
