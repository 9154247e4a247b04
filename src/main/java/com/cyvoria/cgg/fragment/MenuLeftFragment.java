/*
 * Builds the slide-out navigation menu: a user header with avatar and name, eight rows, and the
 * app version label. Most rows swap the fragment shown by the host NavigationActivity. Clicks pass
 * a gate first: with no employer, or with fewer than two registered faces, every row except logout
 * and terms redirects to the employer list or the register screen. The chosen row is marked by
 * painting the eight selectable entries gray and then one of them blue. Logout goes through a
 * confirmation dialog, then a background thread that drops the token and clears app state, then a
 * Handler that returns to LoginActivity.
 */
package com.cyvoria.cgg.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.cgg.AppConfig;
import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.api.TokenApi;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.util.ProgressDialogUtil;
import com.cyvoria.cgg.util.TextFormatUtil;
import com.cyvoria.cgg.util.AppInfoUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.view.ImageTextSlideView;

public class MenuLeftFragment extends Fragment implements View.OnClickListener {
    private ImageTextSlideView punchCard;
    private ImageTextSlideView myJob;
    private ImageTextSlideView settings;
    private ImageTextSlideView logout;
    private ImageTextSlideView outdoorWork;
    private ImageTextSlideView termsPolicies;
    private ImageTextSlideView whoIn;
    private ImageTextSlideView myLeave;
    private LinearLayout ll_user;
    private ImageView iv_head;
    private TextView tv_userName;
    private TextView tv_version;
    /**
     * Holds the fragment chosen by the latest click or switch2 call; onClick clears it first, so a
     * logout click, which leaves it null, shows nothing.
     */
    private Fragment fragment;
    private View viewParent;

    private UserInfo user;
    /**
     * Created in onCreateView and read by LogoutThread for the stored access token.
     */
    private AppConfig config;




    /**
     * Highlights the row matching the host's current tag when the menu is built; only UserFragment
     * and MyJobFragment are matched, and any other tag leaves the rows unchanged.
     */
    private void initChooseItemBackground() {
        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
        if (navigationActivity.getCurrentTag().equals("UserFragment")) {
            ll_user.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
        } else if (navigationActivity.getCurrentTag().equals("MyJobFragment")) {
            myJob.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
        }
    }

    private void initView(View view) {
        // The user is read once here; updateUI must be called to refresh the header after the user
        // changes.
        user = EmployeeApplication.getInstance().getUser();

        //head
        ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_head.setImageBitmap(AppInfoUtil.decodeIcon(user.getEncodedIcon(),getActivity(),R.drawable.avatar_white));

        tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        tv_userName.setText(TextFormatUtil.format(user.getName().toString()));

        ll_user.setOnClickListener(this);

        //punchCard
        punchCard = (ImageTextSlideView) view.findViewById(R.id.punchCard);
        punchCard.setImage(R.drawable.punch_card);
        punchCard.setText(R.string.punch_card);
        punchCard.setOnClickListener(this);

        //whoIn
        whoIn = (ImageTextSlideView) view.findViewById(R.id.whoIn);
        whoIn.setImage(R.drawable.who);
        whoIn.setText(R.string.who_in);
        whoIn.setOnClickListener(this);

        //outdoorWork
        outdoorWork = (ImageTextSlideView) view.findViewById(R.id.outdoorWork);
        outdoorWork.setImage(R.drawable.outdoor_work);
        outdoorWork.setText(R.string.outdoor_work);
        outdoorWork.setOnClickListener(this);

        //settings
        settings = (ImageTextSlideView) view.findViewById(R.id.settings);
        settings.setImage(R.drawable.settings);
        settings.setText(R.string.settings);
        settings.setOnClickListener(this);

        //termsPolicies
        termsPolicies = (ImageTextSlideView) view.findViewById(R.id.termsPolicies);
        termsPolicies.setImage(R.drawable.terms_policies);
        termsPolicies.setText(R.string.terms_policies);
        termsPolicies.setOnClickListener(this);

        //myJob
        myJob = (ImageTextSlideView) view.findViewById(R.id.myJob);
        myJob.setImage(R.drawable.job);
        myJob.setText(R.string.my_job);
        myJob.setOnClickListener(this);

        //myLeave
        myLeave = (ImageTextSlideView) view.findViewById(R.id.my_leave);
        myLeave.setImage(R.drawable.ic_my_leave);
        myLeave.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        myLeave.setText(getString(R.string.my_leave));
        myLeave.setOnClickListener(this);

        //logout
        logout = (ImageTextSlideView) view.findViewById(R.id.logout);
        logout.setImage(R.drawable.logout);
        logout.setText(R.string.logout);
        logout.setOnClickListener(this);

        //version
        tv_version = (TextView) view.findViewById(R.id.tv_version);
        String version = AppInfoUtil.getVersionName(getActivity());
        tv_version.setText(version);
        // Runs last because it paints ll_user and myJob, which must already be found above.
        initChooseItemBackground();
    }

    /**
     * Paints the header and the seven non-logout rows with the given color resource; logout is
     * never painted here or highlighted anywhere.
     */
    private void resetBackGroundColor(int id) {
        int color = ContextCompat.getColor(getActivity(), id);
        ll_user.setBackgroundColor(color);
        punchCard.setBackgroundColor(color);
        whoIn.setBackgroundColor(color);
        outdoorWork.setBackgroundColor(color);
        settings.setBackgroundColor(color);
        termsPolicies.setBackgroundColor(color);
        myJob.setBackgroundColor(color);
        myLeave.setBackgroundColor(color);
    }

    public void logoutDialog() {
        // setCancelable(false) blocks dismissing with back or an outside touch, so the user must
        // choose yes or no.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ProgressDialogUtil.DIALOG_THEME);
        builder.setTitle(getString(R.string.logout_now));
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes shows a progress dialog before starting LogoutThread, and mHandler
                        // dismisses that dialog when the thread reports back.
                        dialog.dismiss();
                        ProgressDialogUtil.show(getActivity(),
                                getString(R.string.logouting));

                        new LogoutThread().start();
                    }
                }
        );
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the earlier choice keeps a stale fragment from being shown again when this
        // click picks none, such as logout or an unknown id.
        if (fragment != null) {
            fragment = null;
        }

        // Without an employer or enough registered faces, only logout and terms are reachable
        if (EmployeeApplication.getInstance().getEmployer() == null) {
            // With no employer, tapping settings lands on the employer list, while logout and
            // terms fall through to the switch below.
            if (id != R.id.logout && id != R.id.termsPolicies) {
                switch2EmployerListFragment();
                return;
            }
        } else if (AppInfoUtil.getFaceCount() < 2) {
            if (id != R.id.logout && id != R.id.termsPolicies) {
                switch2RegisterFragment();
                return;
            }
        }

        switch (id) {
            case R.id.punchCard:
                fragment = new PunchListFragment();
                resetBackGroundColor(R.color.gray);
                punchCard.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
                break;
            case R.id.whoIn:
                fragment = new WhoFragment();
                resetBackGroundColor(R.color.gray);
                whoIn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
                break;
            case R.id.outdoorWork:
                fragment = new OutdoorFragment();
                // The outdoor screen is opened with showMap false in its arguments.
                Bundle bundle = new Bundle();
                bundle.putBoolean("showMap", false);
                fragment.setArguments(bundle);
                resetBackGroundColor(R.color.gray);
                outdoorWork.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
                break;
            case R.id.settings:
                fragment = new ProfileFragment();
                resetBackGroundColor(R.color.gray);
                settings.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
                break;
            case R.id.termsPolicies:
                fragment = new TermsFragment();
                resetBackGroundColor(R.color.gray);
                termsPolicies.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
                break;
            case R.id.myJob:
                fragment = new MyJobFragment();
                resetBackGroundColor(R.color.gray);
                myJob.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
                break;
            case R.id.my_leave:
                fragment = new MyLeaveReFragment();
                resetBackGroundColor(R.color.gray);
                myLeave.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
                break;
            case R.id.logout:
                fragment = null;
                logoutDialog();
                break;
            case R.id.ll_user:
                fragment = new UserFragment();
                resetBackGroundColor(R.color.gray);
                ll_user.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
                break;

            default:
                break;
        }
        // Only a non-null choice is shown; logout and unlisted ids end here without a switch.
        if (fragment != null) {
            switchFragment(fragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewParent = inflater.inflate(R.layout.left_menu_layout, null);
        config = new AppConfig(getActivity());
        initView(viewParent);
        return viewParent;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the saved state with save set to true; nothing in this class reads it back.
        outState.putBoolean("save", true);
    }

    /**
     * Opens the employer list with isShow true and highlights the settings row, because the list
     * has no row of its own in this menu.
     */
    public void switch2EmployerListFragment() {
        fragment = new EmployerListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShow", true);
        fragment.setArguments(bundle);
        resetBackGroundColor(R.color.gray);
        settings.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
        if (fragment != null) {
            switchFragment(fragment);
        }
    }

    public void switch2JobFragment() {
        fragment = new MyJobFragment();
        resetBackGroundColor(R.color.gray);
        myJob.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
        if (fragment != null) {
            switchFragment(fragment);
        }
    }

    public void switch2PunchCardFragment() {
        fragment = new PunchListFragment();
        resetBackGroundColor(R.color.gray);
        punchCard.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));
        if (fragment != null) {
            switchFragment(fragment);
        }
    }

    /**
     * Used by the face-count gate in onClick; like the employer list, it highlights settings.
     */
    public void switch2RegisterFragment() {
        fragment = new RegisterFragment();
        resetBackGroundColor(R.color.gray);
        settings.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_background));

        if (fragment != null) {
            switchFragment(fragment);
        }
    }

    /**
     * Does nothing when detached, that is when getActivity() is null, or when the host is not a
     * NavigationActivity; otherwise the host's showFragment displays the fragment.
     */
    public void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof NavigationActivity) {
            NavigationActivity navigationActivity = (NavigationActivity) getActivity();
            navigationActivity.showFragment(fragment);
        }
    }

    /**
     * Refreshes only the header avatar and name from the given user and leaves the rest of the
     * menu untouched.
     */
    public void updateUI(UserInfo UserInfo) {
        iv_head.setImageBitmap(AppInfoUtil.decodeIcon(UserInfo.getEncodedIcon(), getActivity(), R.drawable.avatar_white));
        tv_userName.setText(TextFormatUtil.format(UserInfo.getName()));
    }

    /**
     * Runs off the main thread. It copies the stored token into the static AppConfig.accessToken,
     * asks TokenApi to remove it, clears the application's state, then sends message 6 so the UI
     * work happens on the Handler's thread.
     */
    private class LogoutThread extends Thread {
        @Override
        public void run() {
            super.run();
            AppConfig.accessToken = config.getValue("accessToken");
            TokenApi.removeToken(AppConfig.accessToken);
            EmployeeApplication.getInstance().clear();
            mHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. The progress dialog is dismissed for any message, but only message 6 leads on
     * to the login screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialogUtil.dismiss();
            if (msg.what == 6) {

                // The logout thread can finish after the fragment is detached; isAdded guards the
                // getActivity() calls, which would then have no activity to work with.
                if (isAdded()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                }

            }
        }
    };
}
