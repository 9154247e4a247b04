package com.cyvoria.cgg.module.myleave;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.base.activity.BaseActivity;
import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.module.myleave.leaveapplication.LeaveApplicationFragment;
import com.cyvoria.cgg.module.myleave.leaveenquiry.detail.LeaveEnquiryDetailFragment;
import com.cyvoria.cgg.module.myleave.manager.leaveapplication.EmployeeLeaveEnquiryDetailFragment;
import com.cyvoria.cgg.push.PushUtil;
import com.cyvoria.cgg.staff.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Hosts the leave screens opened from the leave enquiries and from leave notifications. The extra
 * "moduleType" picks the first screen (MODULE_*); the screen's arguments are the intent's extras, with
 * "leaveAppId" naming the application for the detail screens. A notification carries neither: they are read
 * from its payload.
 */
public class LeaveActivity extends BaseActivity {
    private static final String TAG = LeaveActivity.class.getName();

    public static final String MODULE_TYPE = "moduleType";
    public static final int MODULE_LEAVE_APPLICATION = 0;
    public static final int MODULE_LEAVE_DETAIL = 1;
    public static final int MODULE_MANAGER_LEAVE_DETAIL = 2;

    private static final String NEW_LEAVE_APPLICATION = "newLeaveApplication";
    private static final String LEAVE_APPLICATION_STATUS_CHANGE = "leaveApplicationStatusChange";

    @Override
    public int onBindLayoutId() {
        return R.layout.activity_leave_navigation;
    }

    @Override
    public void initBehavior(Bundle savedInstanceState) {
        // After a re-creation the fragment manager has put the screens back itself.
        if (savedInstanceState != null) {
            return;
        }
        Bundle arguments = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        if (PushUtil.isStartByPush(getIntent())) {
            readPush(arguments);
        }
        Fragment fragment;
        switch (arguments.getInt(MODULE_TYPE, MODULE_LEAVE_APPLICATION)) {
            case MODULE_LEAVE_DETAIL:
                fragment = new LeaveEnquiryDetailFragment();
                break;
            case MODULE_MANAGER_LEAVE_DETAIL:
                fragment = new EmployeeLeaveEnquiryDetailFragment();
                break;
            default:
                fragment = new LeaveApplicationFragment();
                break;
        }
        fragment.setArguments(arguments);
        // Tagged with the class's simple name, the name the screens use to switch between each other.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * A status change of the user's own application opens its detail; a new application from staff opens
     * the manager's detail. The application's id is "leaveAppId" in the payload's additionalData.
     */
    private void readPush(Bundle arguments) {
        try {
            JSONObject json = new JSONObject(arguments.getString("jsonString"));
            String notificationType = json.getString("notificationType");
            if (LEAVE_APPLICATION_STATUS_CHANGE.equals(notificationType)) {
                arguments.putInt(MODULE_TYPE, MODULE_LEAVE_DETAIL);
            } else if (NEW_LEAVE_APPLICATION.equals(notificationType)) {
                arguments.putInt(MODULE_TYPE, MODULE_MANAGER_LEAVE_DETAIL);
            }
            arguments.putLong("leaveAppId", json.getJSONObject("additionalData").getLong("leaveAppId"));
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * The screen on show handles back first (going back a step or closing this activity).
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                if (((BaseFragment) fragment).onBackPressed()) {
                    return;
                }
                break;
            }
        }
        super.onBackPressed();
    }
}
