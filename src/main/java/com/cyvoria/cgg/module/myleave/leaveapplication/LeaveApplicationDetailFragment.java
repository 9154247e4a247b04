/*
 * Edits the filing date of a single DateDetail passed in the arguments and sends it back. initData
 * reads the list position and the DateDetail. initItemPicker then shows the start date as
 * yyyy/MM/dd and converts each picked date back into the longer timestamp form held in
 * filingDateString. Saving returns the date with its position to the confirmation screen; going
 * back returns nothing, so a picked date is discarded.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.custom.view.listener.OnUpdateListener;
import com.cyvoria.cgg.module.myleave.model.DateDetail;
import com.cyvoria.cgg.staff.R;
import com.jzxiang.pickerview.data.Type;

public class LeaveApplicationDetailFragment extends BaseFragment {

    TextView tv_title;
    ImageView iv_back;
    TextView tv_menu;
    ItemPicker tvFilingDate;

    /**
     * Held in the yyyy-MM-dd'T'HH:mm:ssZZZZZ form. It stays null when no DateDetail was passed and
     * no date has been picked, and in that case a null filingDate is returned on save.
     */
    private String filingDateString;

    /**
     * Echoed back unchanged so the receiver knows which entry the new date belongs to.
     */
    private int position;
    private DateDetail dateDetail;

    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_leave_application_detail;
    }

    @Override
    public void initBehavior(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_menu = (TextView) view.findViewById(R.id.tv_menu);
        tvFilingDate = (ItemPicker) view.findViewById(R.id.tv_filing_date);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        tv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClick();
            }
        });
        // initData must run first because initItemPicker reads dateDetail.
        initData();
        initTitle();
        initItemPicker();
    }

    private void initData() {
        position = getArguments().getInt("position");
        dateDetail = (DateDetail) getArguments().getSerializable("itemLeaveApplication");
        if (dateDetail != null) {
            filingDateString = dateDetail.getStartDate();
        }
    }

    private void initTitle() {
        tv_title.setText(getString(R.string.edit));
        tv_menu.setText(getString(R.string.save_leave));
    }

    private void initItemPicker() {
        tvFilingDate.getTvLabel().setText(getString(R.string.filing_date));
        if (dateDetail != null) {
            tvFilingDate.getTvValue().setText(TimeUtil.convertTimeString(dateDetail.getStartDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy/MM/dd"));
        }
        tvFilingDate.setType(Type.YEAR_MONTH_DAY);
        tvFilingDate.setOnUpdateListener(new OnUpdateListener() {
            @Override
            public void onUpdate(String dateString) {
                // Converts from the picker's display pattern back to the stored pattern, replacing
                // the value that initData set.
                filingDateString = TimeUtil.convertTimeString(dateString, "yyyy/MM/dd", "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            }
        });

    }

    void onBackClick() {
        onBackPressed();
    }

    void onMenuClick() {
        remove2ShowFragment("LeaveApplicationDetailFragment", "LeaveApplicationConfirmationFragment", getReturnInfo());
    }

    private Bundle getReturnInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("filingDate", filingDateString);
        bundle.putInt("position", position);
        return bundle;
    }

    @Override
    public boolean onBackPressed() {
        // Unlike onMenuClick, this passes no bundle, so the edited date is dropped.
        remove2ShowFragment("LeaveApplicationDetailFragment", "LeaveApplicationConfirmationFragment");
        return true;
    }
}
