/*
 * Shows a full-screen tip overlay: the view positions passed in the launching Intent under
 * "viewLocations" go to a LeaveTipView that fills the root RelativeLayout, and a tap anywhere on
 * it closes the activity.
 */
package com.cyvoria.cgg.module.myleave.tip;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.cyvoria.cgg.base.activity.BaseActivity;
import com.cyvoria.cgg.custom.view.tip.LeaveTipView;
import com.cyvoria.cgg.staff.R;

import java.util.ArrayList;

public class LeaveTipActivity extends BaseActivity {
    RelativeLayout mRlRootView;
    private ArrayList<ViewLocation> mLocations;

    @Override
    public int onBindLayoutId() {
        return R.layout.activity_leave_tip;
    }

    @Override
    public void initBehavior(Bundle savedInstanceState) {
        // initData must run first, because initView hands mLocations to the tip view.
        initData();
        initView();
    }

    private void initData() {
        if (getIntent() != null) {
            // Unchecked cast; if the extra is absent, getSerializableExtra returns null and that
            // null is what setCircleLocations receives.
            mLocations = (ArrayList<ViewLocation>) getIntent().getSerializableExtra("viewLocations");
        }
    }

    private void initView() {
        mRlRootView = (RelativeLayout) findViewById(R.id.rootview);
        LeaveTipView mTipView = new LeaveTipView(LeaveTipActivity.this);
        mTipView.setCircleLocations(mLocations);
        RelativeLayout.LayoutParams mLpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRlRootView.addView(mTipView, mLpParams);
        mTipView.setOnClickListener(v -> finish());
    }
}
