/*
 * Collects the leave type, reason, and start and end dates that begin a leave application.
 * initBehavior binds the views, fills the spinner from LeaveTypeManager and sets both date pickers
 * to today. onNextClick runs checkInfo and, only when the start is not after the end, packs the
 * inputs through getLeaveInfo into arguments for the calendar screen. That screen parses the dates
 * as yyyyMMdd. Back finishes the hosting activity rather than popping a fragment.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.custom.util.AnimationUtil;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.module.myleave.LeaveTypeManager;
import com.cyvoria.cgg.module.myleave.model.LeaveType;
import com.cyvoria.cgg.staff.R;
import com.jzxiang.pickerview.data.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment: leave application
 *
 */

public class LeaveApplicationFragment extends BaseFragment {

    TextView tvTitle;
    ImageView imageView;
    Button btnNext;
    ItemSpinnerView isvLeaveType;
    EditText etLeaveReason;
    ItemPicker mStartDate;
    ItemPicker mEndDate;

    /**
     * Position chosen in the spinner, counted in the shown list, which lacks the manager's first
     * entry. It stays 0 until the user changes the selection, so the first shown type is the
     * default.
     */
    private int typeIndex = 0;

    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_leave_application;
    }

    @Override
    public void initBehavior(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        isvLeaveType = (ItemSpinnerView) view.findViewById(R.id.type);
        etLeaveReason = (EditText) view.findViewById(R.id.et_leave_reason);
        mStartDate = (ItemPicker) view.findViewById(R.id.date);
        mEndDate = (ItemPicker) view.findViewById(R.id.endDate);
        btnNext = (Button) view.findViewById(R.id.bt_next);
        imageView = (ImageView) view.findViewById(R.id.iv_back);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        initTitle();
        initItemSpinner();
        initItemTextView();
    }

    private void initTitle() {
        tvTitle.setText(getString(R.string.leave));
        btnNext.setText(getString(R.string.next));
    }

    private void initItemSpinner() {
        ArrayList<String> listLeaveType;
        List<LeaveType> list = new ArrayList<>();
        list.addAll(LeaveTypeManager.getInstance().getLeaveTypeList());
        // The manager's first type is dropped before display, and copying first leaves the
        // manager's own list untouched. With types [A, B, C] the spinner shows [B, C], and
        // choosing C stores typeIndex 1, which is index 2 in the manager's list. The size check
        // keeps an empty list from throwing.
        if (list.size() > 0) {
            list.remove(0);
        }
        listLeaveType = ToolUtil.getLeaveTypeString(list);
        isvLeaveType.setDatas(listLeaveType);
        isvLeaveType.setOnSpinnerUpdateListener(new ItemSpinnerView.OnSpinnerUpdateListener() {
            @Override
            public void onSpinnerUpdate(int position) {
                typeIndex = position;
            }
        });
        isvLeaveType.getTvLabel().setText(getString(R.string.leave_type));
    }

    private void initItemTextView() {
        mStartDate.getTvLabel().setText(getString(R.string.start_date));
        // Both pickers start at today's date, so an untouched form passes checkInfo with a one-day
        // range.
        mStartDate.getTvValue().setText(TimeUtil.getDateNowString());
        mStartDate.setType(Type.YEAR_MONTH_DAY);

        mEndDate.getTvLabel().setText(getString(R.string.end_date));
        mEndDate.getTvValue().setText(TimeUtil.getDateNowString());
        mEndDate.setType(Type.YEAR_MONTH_DAY);
    }

    void onNextClick() {
        if (checkInfo()) {
            switchFragment("LeaveApplicationFragment", new LeaveApplicationCalendarFragment(), "LeaveApplicationCalendarFragment", getLeaveInfo());
        }
    }

    void onBackClick() {
        onBackPressed();
    }

    private boolean checkInfo() {
        // Both values are parsed with yyyy/MM/dd, the format the pickers display. Equal dates
        // pass, while a start one day after the end shakes both pickers, shows a toast and blocks
        // navigation.
        long startDateLong = TimeUtil.string2Long(mStartDate.getTvValue().getText().toString(), "yyyy/MM/dd");
        long endDateLong = TimeUtil.string2Long(mEndDate.getTvValue().getText().toString(), "yyyy/MM/dd");
        if (startDateLong > endDateLong) {
            AnimationUtil.shake(getContext(), mStartDate);
            AnimationUtil.shake(getContext(), mEndDate);
            ToastUtil.show(getActivity(), getString(R.string.start_date_cannot_later_than_end_date));
            return false;
        }
        return true;
    }

    private Bundle getLeaveInfo() {
        Bundle bundle = new Bundle();
        // The displayed yyyy/MM/dd strings are converted with TimeUtil.mobile2Web into the form
        // the calendar screen parses. The reason is sent as typed, even when it is empty.
        String startDate = TimeUtil.mobile2Web(mStartDate.getTvValue().getText().toString());
        String endDate = TimeUtil.mobile2Web(mEndDate.getTvValue().getText().toString());
        String leaveReason = etLeaveReason.getText().toString();

        bundle.putString("startDate", startDate);
        bundle.putString("endDate", endDate);
        bundle.putInt("leaveTypeIndex", typeIndex);
        bundle.putString("leaveReason", leaveReason);
        return bundle;
    }

    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            // The null check skips finishing when the fragment has no activity, and true is
            // returned either way.
            getActivity().finish();
        }
        return true;
    }

}
