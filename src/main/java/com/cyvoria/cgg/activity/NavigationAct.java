/*
 * The main screen: a sliding left menu (MenuLeftFra) plus a content area whose fragment is swapped
 * by switchFragment and switchFragmentTo. It starts with UserFra, or with the fragment restored
 * from saved state. On creation it loads the stored user and, when FileUtil.hasPhoto reports none,
 * shows a non-cancelable dialog whose positive button posts REGISTER_MESSAGE to mHandler, which
 * asks the menu fragment to open registration. Permission results are routed by request code to
 * the fragment in the content area. The back key needs two presses within two seconds to exit.
 */
package com.cyvoria.cgg.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.cyvoria.cgg.data.Announcement;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.fragment.AnnoFra;
import com.cyvoria.cgg.fragment.MenuLeftFra;
import com.cyvoria.cgg.fragment.OutdoorFra;
import com.cyvoria.cgg.fragment.ProfileFra;
import com.cyvoria.cgg.fragment.UserFra;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.MyToast;
import com.baidu.mapapi.SDKInitializer;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

public class NavigationAct extends SlidingFragmentActivity implements ProfileFra.UpdateLeftMenuListener {
    /**
     * Holds the live activity between the end of onCreate and onDestroy, and null otherwise.
     */
    public static NavigationAct instance;
    public SlidingMenu sm;
    /**
     * The fragment currently in the content area; saved and restored under the key "mFragment".
     */
    private Fragment fragment;
    private ArrayList<Announcement> announcements;
    private long pressReturnTime;
    private boolean isPressReturn = false;

    private UserInfo userInfo;
    private final int REGISTER_MESSAGE = 1;
    private AlertDialog registerDialog;
    /**
     * Created with the main thread's looper during field initialisation, so
     * switch2RegisterFragment runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGISTER_MESSAGE:
                    switch2RegisterFragment();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //这个语句一定要写在setContentView的前面
        SDKInitializer.initialize(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_navigation);
        getWindow().setBackgroundDrawable(null);
        initView(savedInstanceState);
        initSlidingMenu();
        // Published only after the views and the menu exist.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window does not stay attached to a finished
        // activity.
        if (registerDialog != null && registerDialog.isShowing()) {
            registerDialog.dismiss();
        }
        registerDialog = null;
        super.onDestroy();
        instance = null;
        if (android.os.Debug.isDebuggerConnected()) {
            Log.d("CPU_CHECK", "Navigation destroy");
        }
    }

    private void initSlidingMenu() {
        setBehindContentView(R.layout.left_menu);
        // The tag "MenuLeftFra" is what updateLeftMenu and switch2RegisterFragment use to find
        // this fragment again.
        getSupportFragmentManager().beginTransaction().replace(R.id.left_menu, new MenuLeftFra(), "MenuLeftFra").commit();
        sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT); // 设置从左边划出
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(null);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置滑出时右边剩余屏幕大小
        // Sets the fade strength to 0.35, lets the menu open by swiping anywhere on the content,
        // and keeps the menu still while the content slides.
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindScrollScale(0.0f);
    }

    private void initView(Bundle savedInstanceState) {
        // After recreation, the fragment saved in onSaveInstanceState is reused, so the user
        // returns to the same page instead of UserFra.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "mFragment");
        }
        if (fragment == null) {
            fragment = new UserFra();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();

        userInfo = new DataBaseService(this).getUserInfo();
        if (!FileUtil.hasPhoto(userInfo)) {
            dialogOfRegister(this, mHandler, getString(R.string.note), getString(R.string.register_ask), getString(R.string.record_now), getString(R.string.later));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "mFragment", fragment);
    }

    public void switchFragment(Fragment f) {
        fragment = f;
        if (fragment instanceof AnnoFra) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("announcements", announcements);
            fragment.setArguments(bundle);
        }
        // commitAllowingStateLoss does not throw if state was already saved; the switch can then
        // be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
        getSlidingMenu().showContent();// 切换Fragment后关闭SlidingMenu菜单
    }

    /**
     * Same swap as switchFragment, but it attaches no arguments and leaves the sliding menu as it
     * is.
     */
    public void switchFragmentTo(Fragment f) {
        fragment = f;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void showMySlide() {
        toggle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*** 连续按两次返回键就退出*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First press: store the time, show a toast and set the flag. A later press within 2000 ms
        // finishes the activity; a slower one restarts the window. Example: presses at 0 and 1500
        // ms exit, while presses at 0 and 2500 ms only show the toast again, with a new window
        // starting at 2500.
        boolean haveHandle = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isPressReturn) {
                if (System.currentTimeMillis() - pressReturnTime > 2000) {
                    pressReturnTime = System.currentTimeMillis();
                    MyToast.makeTextImmediately(this, getString(R.string.again_to_exit), Toast.LENGTH_SHORT);
                    isPressReturn = true;
                } else {
                    finish();
                }
            } else {
                pressReturnTime = System.currentTimeMillis();
                MyToast.makeTextImmediately(this, getString(R.string.again_to_exit), Toast.LENGTH_SHORT);
                isPressReturn = true;
            }
        } else {
            haveHandle = super.onKeyDown(keyCode, event);
        }
        return haveHandle;
    }

    @Override
    public void updateLeftMenu(UserInfo userInfo) {
        // Relies on the menu fragment added in initSlidingMenu under this tag.
        MenuLeftFra f = (MenuLeftFra) getSupportFragmentManager().findFragmentByTag("MenuLeftFra");

        f.updateUI(userInfo);
    }

    private void dialogOfRegister(Activity activity, final Handler mhandler, String title, String message, String posi_str, String neg_str) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        // 提示框标题
        dialogBuilder.setTitle(title);
        // 提示文框内容
        dialogBuilder.setMessage(message);
        // 确定按钮事件
        if (posi_str != null) {
            dialogBuilder.setPositiveButton(posi_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Goes through the handler rather than calling switch2RegisterFragment
                    // directly, so the switch runs as a separate message after this click.
                    mhandler.sendEmptyMessage(REGISTER_MESSAGE);
                    dialog.dismiss();
                }
            });
        }
        if (neg_str != null) {
            dialogBuilder.setNegativeButton(neg_str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        // The dialog can only be closed by one of its two buttons.
        dialogBuilder.setCancelable(false);
        registerDialog = dialogBuilder.show();
    }

    public void switch2RegisterFragment() {
        MenuLeftFra f = (MenuLeftFra) getSupportFragmentManager().findFragmentByTag("MenuLeftFra");
        f.switch2RegisterFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Codes 1 and 3 go to the OutdoorFra shown in the content area, as its Google and
                // Baidu map permission results.
                OutdoorFra outdoorFra = (OutdoorFra) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                outdoorFra.googleMapPermission(grantResults);
                break;
            }
            case 6:
                // Code 6 opens the photo picker on ProfileFra only when the first permission was
                // granted; a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ProfileFra fra = (ProfileFra) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                    fra.openPhoto();
                }
                break;
            case 3: {
                OutdoorFra outdoorFra = (OutdoorFra) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                outdoorFra.baiduMapPermission(grantResults);
                break;
            }
        }
    }
}
