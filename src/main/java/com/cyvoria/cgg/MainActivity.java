/*
 * Launch and splash screen. It drops a duplicate launcher instance, shows the splash, counts opens
 * and starts background threads for the version check and the IP-based region lookup, then, if the
 * face library is loaded, waits one second and sends the user to login or navigation before
 * finishing. onStart handles launches from another app that carry a "module" extra, checking login
 * and the stored user and country code, and on any mismatch broadcasting result "false" and
 * closing every activity. The launch extras are forwarded to the next screen, and onResume records
 * whether Google Play services can be used.
 */
package com.cyvoria.cgg;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvoria.cgg.activity.BaseActivity;
import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ApkUtil;
import com.cyvoria.cgg.util.GPSUtil;
import com.cyvoria.cgg.util.GoogleUtil;
import com.cyvoria.cgg.util.NetworkUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Map;
import java.util.Objects;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second MainActivity started by the launcher MAIN intent while a task already exists
        // finishes at once, so the user returns to the running task instead of getting a new
        // splash on top.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_main);
        initData();
        final ImageView startImage = findViewById(R.id.startImage);
        if (Config.isInt.equals("open")) {
            startImage.setBackgroundResource(R.drawable.start);
        } else {
            startImage.setBackgroundResource(R.drawable.startup);
        }

        final Config config = new Config(getApplicationContext());
        // When the face library is not loaded, no runnable is posted, so this code never navigates
        // away from the splash.
        if (EmployeeApplication.getInstance().isLoadFaceSO()) {
            final Runnable runnable = () -> {
                // "login" is set to "1" only when it is missing; a stored value is left unchanged.
                if (config.getSharedPreference("login").equals("default")) {
                    config.setSharedPreference("login", "1");
                }
                // First start: setting VERSION_UPDATAE together with HAS_START stops handleStart's
                // forced logout from firing on the next launch.
                if (!config.getBooleanSharedPreference("hasStart")) {
                    Config config1 = new Config(this);
                    config1.setSharedPreference(Config.HAS_START, true);
                    config1.setSharedPreference(Config.VERSION_UPDATAE, true);
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtras(getBundle());
                    startActivity(intent);
                } else {
                    handleStart(config);
                }
                // Runs after every branch, including handleStart's early return, so Back never
                // comes back to the splash.
                finish();
            };

            //first start
            startImage.postDelayed(runnable, 1000);
        }
    }

    /**
     * The checks run in a fixed order: version reset first, then login status, then whether user
     * info exists, and only when all pass does it prepare the session and open navigation.
     */
    private void handleStart(Config config) {
        if (!config.getBooleanSharedPreference(Config.VERSION_UPDATAE)) {
            EmployeeApplication.getInstance().logout();
            config.setSharedPreference(Config.VERSION_UPDATAE, true);
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtras(getBundle());
            startActivity(intent);
        } else if (!ToolUtil.getLoginStatus(this)) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtras(getBundle());
            startActivity(intent);
        } else {
            UserInfo user = EmployeeApplication.getInstance().getUserInfo();
            if (user == null) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtras(getBundle());
                startActivity(intent);
                return;
            }
            // Copies the CODE value from Config's store into the SPUtils store, or "default" if it
            // was never set.
            SPUtils.set(this, Config.CODE, config.getSharedPreference(Config.CODE));
            FaceUtil.setFacePath(user);

            // The upload starts on its own thread before navigation and is not awaited.
            sentLocalData();

            if (NetworkUtil.isNetworkConnected(this)) {
                // The server-time check is asynchronous, so the navigation below does not wait for
                // it or depend on its result.
                RetrofitHelper.getServiceTime()
                        .subscribe(result -> {
                            long localTime = System.currentTimeMillis();
                            String serverTimeStr = result.getString("now");
                            // Keeps the 10-character date and the 8-character time, swapping the
                            // separator at index 10 for a space and dropping anything after index
                            // 18; the server string must have at least 19 characters.
                            serverTimeStr = serverTimeStr.substring(0, 10) + " " + serverTimeStr.substring(11, 19);
                            long serverTime = TimeUtil.getTimeZoneTimeStr(serverTimeStr, "GMT+0800");
                            long overTime = serverTime - localTime;
                            try {
                                // If the clocks differ by under 60000 ms, the current
                                // elapsedRealtime and wall time are saved as a reference pair. For
                                // example, a server 30 s ahead gives overTime 30000 and is stored,
                                // while one 90 s ahead only shows the long toast and leaves the
                                // old pair in place.
                                if (Math.abs(overTime) < 60 * 1000) {
                                    //has not recordTime and the time difference between is less than one minute
                                    SPUtils.set(this, "elapsedRealtime", SystemClock.elapsedRealtime());
                                    SPUtils.set(this, "Realtime", System.currentTimeMillis());
                                } else {
                                    Toast.makeText(this, getString(R.string.send_time_data_messages), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                            }
                        }, new RxOnError(this) {
                            // The override is empty, so this callback adds nothing beyond what
                            // RxOnError does.
                            @Override
                            public void error(Throwable throwable) {
                            }
                        });
            }

            Intent intent = new Intent(MainActivity.this, NavigationActivity.class);
            intent.putExtras(getBundle());
            startActivity(intent);
        }
    }


    private void initData() {
        //Count App open times
        int count = (int) SPUtils.get(this, "CountDialog", 0);
        count++;
        SPUtils.set(this, "CountDialog", count);

        //check update
        CheckAppVersionThread checkAppVersionThread = new CheckAppVersionThread();
        checkAppVersionThread.start();
        //get country by IP
        getCountryFromIPThread thread = new getCountryFromIPThread();
        thread.start();
    }

    private class getCountryFromIPThread extends Thread {
        @Override
        public void run() {
            super.run();
            Map<String, Object> stringStringMap = HttpUtil.getCountryFromIP();
            // The map must hold "type" as an Integer; types 0 and 2 set the HK flag and every
            // other value clears it.
            int type = (int) stringStringMap.get("type");
            SPUtils.set(getApplicationContext(), Config.NETWORK_TYPE, type);
            GPSUtil.setIsHk(type == 2 || type == 0);
        }
    }


    private class CheckAppVersionThread extends Thread {
        @Override
        public void run() {
            super.run();

            Map<String, Object> jsonObject = HttpUtil.checkAppVersion("staff",
                    "android"
                    , ApkUtil.isZh(MainActivity.this) ? ApkUtil.isZhCN(MainActivity.this) ? "SC" : "TC" : "E");
            String jsonString = (String) jsonObject.get("jsonString");

            // A null or empty answer stores "", so a value left from an earlier launch is
            // overwritten every time.
            if (jsonString != null && !jsonString.isEmpty()) {
                SPUtils.set(getApplicationContext(), Config.NEED_UPDATE, jsonString);
            } else {
                SPUtils.set(getApplicationContext(), Config.NEED_UPDATE, "");
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only launches whose extras contain "module" take this path; the flag and time are set
        // before any check.
        if (Objects.requireNonNull(getIntent()).getExtras() != null && Objects.requireNonNull(getIntent().getExtras()).containsKey("module")) {
            Config.openByOther = true;
            Config.openByOtherTime = System.currentTimeMillis();
            String user = ToolUtil.decrypt(new Config(getApplicationContext()).getSharedPreference(Config.NUMBER));
            String mobileCountry = new Config(getApplicationContext()).getSharedPreference(Config.CODE);
            // Three cases get the same "false" broadcast followed by closing all activities: not
            // logged in, a missing stored user or country code, or a mismatch with the caller's
            // "user" or "mobileCountry" extras. When everything matches, nothing is sent and
            // startup continues.
            if (!ToolUtil.getLoginStatus(this)) { //未登录
                // 登录状态不符，通知调用方
                Intent intent = new Intent();
                intent.setAction("com.zaldator.gps_clockgogo");
                Bundle b = new Bundle();// 存放数据
                b.putString("result", "false");
                intent.putExtras(b);
                sendBroadcast(intent);  // result数据（false）返回原应用

                ActivityTaskManager.getInstance().closeAllActivity();
            } else {
                if (user == null || mobileCountry == null) {
                    // 登录状态不符，通知调用方
                    Intent intent = new Intent();
                    intent.setAction("com.zaldator.gps_clockgogo");
                    Bundle b = new Bundle();// 存放数据
                    b.putString("result", "false");
                    intent.putExtras(b);
                    sendBroadcast(intent);  // result数据（false）返回原应用

                    ActivityTaskManager.getInstance().closeAllActivity();
                } else if (!user.equals(Objects.requireNonNull(getIntent().getExtras()).getString("user")) || !mobileCountry.equals(Objects.requireNonNull(getIntent().getExtras()).getString("mobileCountry"))) {
                    // 登录状态不符，通知调用方
                    Intent intent = new Intent();
                    intent.setAction("com.zaldator.gps_clockgogo");
                    Bundle b = new Bundle();// 存放数据
                    b.putString("result", "false");
                    intent.putExtras(b);
                    sendBroadcast(intent);  // result数据（false）返回原应用

                    ActivityTaskManager.getInstance().closeAllActivity();
                }
            }
        } else {
            // Normal launches clear the flag left by an earlier external launch.
            Config.openByOther = false;
        }
    }

    public void returnData(String result) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the helper check and GoogleApiAvailability must report success, and the combined
        // result is saved on every resume.
        boolean isContainGService = GoogleUtil.isGoogleServiceAvailable(this);
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        boolean hasGooglePlayServices = isContainGService && (resultCode == ConnectionResult.SUCCESS);
        SPUtils.set(this, Config.HAS_GOOGLE_PLAY_SEARVICE, hasGooglePlayServices);
    }

    /**
     * Never returns null: it hands on the launching intent's extras so data such as "module"
     * reaches the next screen, or an empty Bundle when there are none.
     */
    private Bundle getBundle() {
        Bundle bundle = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    private void sentLocalData() {
        // Uploads only when the network check passes; on interruption the thread logs and then
        // restores its interrupt flag.
        if (ToolUtil.checkNetworkState(this)) {
            new Thread(() -> {
                try {
                    DealPunchCard.uploadData();
                } catch (InterruptedException e) {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }).start();
        }
    }

}
