/*
 * Lets the user turn the start and end dates from the previous screen into a set of leave days on
 * a month calendar, then hands that set onward. initBehavior binds the views and runs initView,
 * which reads the two date strings from the arguments, preselects the span, and wires the Saturday
 * and Sunday switches to add or remove day rules on the calendar. The switch states are kept in
 * extSat and extSun. onNextClick writes those flags and the selected days into the same arguments
 * bundle before switching to the confirmation screen.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.custom.view.ItemSwitchButton;
import com.cyvoria.cgg.custom.view.listener.OnItemSelectedListener;
import com.cyvoria.cgg.module.myleave.leaveapplication.confirmation.LeaveApplicationConfirmationFragment;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.mcalendarview.CalendarDay;
import com.cyvoria.mcalendarview.HolidayRulesListener;
import com.cyvoria.mcalendarview.MaterialCalendarView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class LeaveApplicationCalendarFragment extends BaseFragment {
    TextView tv_title;
    ImageView iv_back;
    Button bt_next;
    MaterialCalendarView calendarView;
    ItemSwitchButton exceptSat;
    ItemSwitchButton exceptSun;

    /**
     * These hold the last state reported by each switch. They start false and are read only in
     * onNextClick, which forwards them to the confirmation screen.
     */
    private boolean extSat = false;
    private boolean extSun = false;

    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_leave_application_calendar;
    }

    @Override
    public void initBehavior(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        bt_next = (Button) view.findViewById(R.id.bt_next);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        exceptSat = (ItemSwitchButton) view.findViewById(R.id.exceptSat);
        exceptSun = (ItemSwitchButton) view.findViewById(R.id.exceptSun);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
            }
        });
        initView();
    }

    private void initView() {
        initTitle();
        initCalendarView();
        initItemCheckBox();
    }

    private void initTitle() {
        bt_next.setText(getString(R.string.next));
    }

    private void initCalendarView() {
        // Both keys must be present in the arguments and must parse with the pattern yyyyMMdd; the
        // previous screen fills them through TimeUtil.mobile2Web.
        String startDateString = getArguments().getString("startDate");
        String endDateString = getArguments().getString("endDate");

        CalendarDay startDay = CalendarDay.from(TimeUtil.string2Date(startDateString, "yyyyMMdd"));
        CalendarDay endDay = CalendarDay.from(TimeUtil.string2Date(endDateString, "yyyyMMdd"));

        // range mode to preselect the span, then multiple mode for single-day edits
        calendarView.setSelectionMode(3);
        // The start day's month is shown first, so the preselected span is in view when the screen
        // opens.
        calendarView.setCurrentDate(startDay);
        calendarView.selectRange(startDay, endDay);

        calendarView.setSelectionMode(2);

        // The calendar's own header is hidden and its month title is mirrored into the fragment's
        // title instead; the listener below keeps the two in step when the user pages to another
        // month.
        calendarView.hideTitle();
        setTitle(calendarView.getTitle());

        calendarView.setOnTitleChangedListener(title -> {
            setTitle(title);
        });
    }

    private void initItemCheckBox() {
        exceptSat.getTvLabel().setText(getString(R.string.exclude_saturday));
        exceptSun.getTvLabel().setText(getString(R.string.exclude_sunday));

        exceptSat.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onSelected(boolean isSelected) {
                extSat = isSelected;
                if (isSelected) {
                    // Each switch toggles only its own rule, so both rules can be active at once.
                    // The same final instance is passed to add and remove, so removal targets the
                    // rule that was added.
                    calendarView.addHolidayRulesListener(satHolidayRulesListener);
                } else {
                    calendarView.removeHolidayRulesListener(satHolidayRulesListener);
                }
            }
        });
        exceptSun.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onSelected(boolean isSelected) {
                extSun = isSelected;
                if (isSelected) {
                    calendarView.addHolidayRulesListener(sunHolidayRulesListener);
                } else {
                    calendarView.removeHolidayRulesListener(sunHolidayRulesListener);
                }
            }
        });
    }

    /**
     * Matches days whose DAY_OF_WEEK, read from the day's Calendar, is SATURDAY; a Saturday
     * returns true and the following Sunday returns false.
     */
    private final HolidayRulesListener satHolidayRulesListener = new HolidayRulesListener() {
        @Override
        public boolean isSelected(CalendarDay day) {
            int dayOfWeek = day.getCalendar().get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SATURDAY) {
                return true;
            }
            return false;
        }
    };
    /**
     * Same test as the Saturday rule but for SUNDAY, so the two rules never match the same day.
     */
    private final HolidayRulesListener sunHolidayRulesListener = new HolidayRulesListener() {
        @Override
        public boolean isSelected(CalendarDay day) {
            int dayOfWeek = day.getCalendar().get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY) {
                return true;
            }
            return false;
        }
    };


    void onBackClick() {
        onBackPressed();
    }

    void onNextClick() {
        // Nothing happens without arguments. The bundle from the previous screen is reused, so
        // startDate, endDate, leaveTypeIndex and leaveReason travel on unchanged. The selected
        // days, the two weekend flags and this fragment's tag as fromFragmentTag are added
        // alongside them.
        if (getArguments() != null) {
            List<CalendarDay> listCalendarDay = calendarView.getSelectedDates();
            Bundle bundle = getArguments();
            bundle.putSerializable("listCalendarDay", (Serializable) listCalendarDay);
            bundle.putString("fromFragmentTag", "LeaveApplicationCalendarFragment");
            bundle.putBoolean("extSat", extSat);
            bundle.putBoolean("extSun", extSun);
            switchFragment("LeaveApplicationCalendarFragment", new LeaveApplicationConfirmationFragment(), "LeaveApplicationConfirmationFragment", bundle);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Removes this fragment and shows the one tagged LeaveApplicationFragment; returning true
        // marks the back press as handled.
        remove2ShowFragment("LeaveApplicationCalendarFragment", "LeaveApplicationFragment");
        return true;
    }
}
