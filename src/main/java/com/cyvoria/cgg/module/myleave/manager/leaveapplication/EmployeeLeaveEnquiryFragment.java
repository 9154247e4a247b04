/*
 * Lets a manager search other employees' leave by date range, approval status, leave type, name
 * and department, then shows the results either as an expandable list grouped per employee or as a
 * read-only calendar of leave days. initBehavior binds the views, wires the listeners and fills
 * the form. doEnquiry sends the query, groups the reply with groupLeaveListByName and passes the
 * days from getCalendarDays to updateCalendar. The calendar sits in a ViewStub that updateCalendar
 * or onMenuClick inflates on first need, while isCalendar records which of the two views is
 * showing. EventBus delivery runs only between onStart and onStop, and a code-1 event reloads the
 * leave-type spinner.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyvoria.cgg.base.BaseEvent;
import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.custom.util.LeaveUtil;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.custom.view.ItemEditTextView;
import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.module.myleave.LeaveActivity;
import com.cyvoria.cgg.module.myleave.LeaveFailMessageUtil;
import com.cyvoria.cgg.module.myleave.LeaveTypeManager;
import com.cyvoria.cgg.module.myleave.manager.leaveapplication.item.ManagerLeaveExpandableAdapter;
import com.cyvoria.cgg.module.myleave.model.ExpandableManagerLeave;
import com.cyvoria.cgg.module.myleave.model.Leave;
import com.cyvoria.cgg.module.myleave.model.LeaveType;
import com.cyvoria.cgg.module.myleave.model.ManagerLeave;
import com.cyvoria.cgg.network.HttpResult;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.SnackBarUtil;
import com.cyvoria.mcalendarview.CalendarDay;
import com.cyvoria.mcalendarview.MaterialCalendarView;
import com.google.android.material.appbar.AppBarLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmployeeLeaveEnquiryFragment extends BaseFragment {

    ImageView ivBack;
    ImageView iv_menu;

    TextView title;

    Button btnConfirm;

    ItemPicker tv_start_date;
    ItemPicker tv_end_date;
    ItemEditTextView et_department;
    ItemEditTextView et_name;
    ItemSpinnerView spinner_type;
    ItemSpinnerView spinner_approvedStatus;
    EasyRecyclerView recyclerView;

    private MaterialCalendarView calendarView;

    ViewStub viewStub;

    AppBarLayout appBarLayout;

    NestedScrollView scrollView;

    /**
     * Stays null until the approval-status spinner reports a position, and is sent to the query
     * exactly as held.
     */
    private String statusCode;

    private ManagerLeaveExpandableAdapter adapter;

    /**
     * Seeds the adapter only; each search result replaces the adapter's groups through setGroups
     * instead of changing this list.
     */
    private List<ExpandableManagerLeave> mExpandableManagerLeaveList = new ArrayList<>();

    /**
     * True while the calendar is shown instead of the list; only onMenuClick flips it.
     */
    private boolean isCalendar = false;

    /**
     * Sent as "0" until a leave type is picked; after that it holds the id of the chosen type as a
     * string.
     */
    private String leaveTypeId = "0";

    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_employee_leave_enquiry;
    }

    @Override
    public void initBehavior(View view) {
        ivBack = view.findViewById(R.id.iv_back);
        iv_menu = view.findViewById(R.id.iv_menu);
        title = view.findViewById(R.id.tv_title);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        tv_start_date = view.findViewById(R.id.tv_start_date);
        tv_end_date = view.findViewById(R.id.tv_end_date);
        et_department = view.findViewById(R.id.et_department);
        et_name = view.findViewById(R.id.et_name);
        spinner_type = view.findViewById(R.id.spinner_type);
        spinner_approvedStatus = view.findViewById(R.id.spinner_approvedStatus);
        recyclerView = view.findViewById(R.id.recyclerView);
        viewStub = view.findViewById(R.id.view_stub);
        appBarLayout = view.findViewById(R.id.appbar);
        scrollView = view.findViewById(R.id.scrollView);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon is swapped to the "more" drawable in initTitle, so a tap posts a
                // menu-toggle event rather than leaving the screen.
                EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query runs only when LeaveUtil.checkDateRange accepts the two picked dates.
                if (checkInput()) {
                    doEnquiry();
                }
            }
        });

        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick();
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });

        // These steps must follow the findViewById calls because they read the bound views.
        // initTitle turns the calendar toggle off while isCalendar is still false, so onMenuClick
        // is not triggered at that point.
        initTitle();
        initItemPicker();
        initItemEditTextView();
        initItemSpinner();
        initLeaveType();
        initRecyclerView();

        // Set after the spinners are initialised, so these texts replace anything those steps put
        // on the button or label.
        btnConfirm.setText(getString(R.string.search));
        spinner_type.getTvLabel().setText(getString(R.string.leave_type));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        switch (event.getCode()) {
            // Code 1 rebuilds the leave-type choices. Falling through into default does nothing
            // more, because default only breaks.
            case 1:
                initLeaveType();
            default:
                break;
        }
    }

    private void initLeaveType() {
        LeaveTypeManager service = LeaveTypeManager.getInstance();
        List<LeaveType> leaveTypeList = service.getLeaveTypeList();
        List<String> leaveTypeString = ToolUtil.getLeaveTypeString(leaveTypeList);
        spinner_type.setDatas(leaveTypeString);
        spinner_type.setOnSpinnerUpdateListener(position -> {
            // The position is mapped back by index into the manager's current list, so the spinner
            // strings and that list must line up position for position.
            leaveTypeId = String.valueOf(LeaveTypeManager.getInstance().getLeaveTypeList().get(position).getId());
        });
    }

    private void initTitle() {
        ivBack.setImageResource(R.drawable.more);
        setTitle(getString(R.string.other_employees_top));
        setIvMenuClickable(false);
    }

    private void initItemPicker() {
        tv_start_date.getTvLabel().setText(getString(R.string.start_date));
        tv_start_date.getTvValue().setText(TimeUtil.getCurrentMonthStartDate());
        tv_end_date.getTvLabel().setText(getString(R.string.end_date));
        tv_end_date.getTvValue().setText(TimeUtil.getCurrentMonthEndDate());
    }

    private void initItemEditTextView() {
        et_department.getTvLabel().setText(getString(R.string.department));
        et_name.getTvLabel().setText(getString(R.string.name_leave));
        et_department.getEtContent().setHint(getString(R.string.enter_optional));
        et_name.getEtContent().setHint(getString(R.string.enter_optional));
    }

    private void initItemSpinner() {
        // initApprovedStatusSpinner
        List<String> approveStatusList = LeaveUtil.getStatusList(getActivity());
        spinner_approvedStatus.setDatas(approveStatusList);
        spinner_approvedStatus.setOnSpinnerUpdateListener(position -> {
            // LeaveUtil turns the spinner position into the status code that doEnquiry sends.
            statusCode = LeaveUtil.getStatusCode(position);
        });
        // Preselects the first status; the false argument asks for no animation.
        spinner_approvedStatus.setSelection(0, false);
        spinner_approvedStatus.getTvLabel().setText(getString(R.string.approval_status));
    }

    private void initRecyclerView() {
        // An overridden child click opens LeaveActivity for one leave. The position is an index
        // inside that employee's group, and the tapped leave's start date, end date and leaveAppId
        // travel in the bundle with moduleType 2.
        adapter = new ManagerLeaveExpandableAdapter(mExpandableManagerLeaveList) {
            @Override
            public void onChildItemClick(ExpandableManagerLeave itemParent, View view, int position) {
                Intent intent = new Intent(getContext(), LeaveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("startDate", itemParent.getManagerLeaveList().get(position).getStartDate());
                bundle.putString("endDate", itemParent.getManagerLeaveList().get(position).getEndDate());
                bundle.putInt("moduleType", 2);
                bundle.putLong("leaveAppId", itemParent.getManagerLeaveList().get(position).getLeaveAppId());
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceDecoration(16));
        recyclerView.showRecycler();
        attachGroupView(appBarLayout, adapter);
    }

    private void initCalendar() {
        // The calendar is made read-only, so it only displays leave days and cannot change them.
        calendarView.setSelectionMode(2);
        calendarView.setLimitDates(true);
        calendarView.setReadOnly(true);
    }

    private void updateCalendar(List<CalendarDay> calendarDays) {
        // A ViewStub can be inflated only once, so both this method and onMenuClick inflate only
        // while calendarView is still null.
        if (calendarView == null) {
            View infalte = viewStub.inflate();
            calendarView = infalte.findViewById(R.id.calendarView);
            initCalendar();
        }
        // With no days, the calendar toggle is disabled, which also switches back to the list if
        // the calendar is showing, and any earlier selection is cleared. Otherwise the calendar
        // jumps to the first returned day.
        if (calendarDays == null || calendarDays.isEmpty()) {
            setIvMenuClickable(false);
            calendarView.setSelectedDateList(new ArrayList<>());
        } else {
            setIvMenuClickable(true);
            calendarView.setSelectedDateList(calendarDays);
            calendarView.setCurrentDate(calendarDays.get(0));
        }
    }

    private void setIvMenuClickable(boolean bool) {
        if (bool) {
            iv_menu.setClickable(true);
            iv_menu.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            // Disabling the toggle while the calendar is shown first calls onMenuClick, which sets
            // isCalendar back to false and shows the list, so the user is never left on a calendar
            // they cannot toggle away from.
            if (isCalendar) {
                onMenuClick();
            }
            iv_menu.setClickable(false);
            iv_menu.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_300));
        }
    }

    void onTitleClick() {
        // Re-expands the app bar holding the search form, which a non-empty result collapses.
        if (appBarLayout != null) appBarLayout.setExpanded(true);
    }

    void onMenuClick() {
        if (isCalendar) {
            isCalendar = false;
            iv_menu.setImageResource(R.drawable.ic_view_calendar);
            recyclerView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);
        } else {
            // The calendar may not exist yet, so the same one-time inflate guard as in
            // updateCalendar applies here.
            if (calendarView == null) {
                View infalte = viewStub.inflate();
                calendarView = infalte.findViewById(R.id.calendarView);
                initCalendar();
            }
            isCalendar = true;
            iv_menu.setImageResource(R.drawable.ic_view_list);
            recyclerView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkInput() {
        return LeaveUtil.checkDateRange(this, tv_start_date, tv_end_date);
    }

    private void doEnquiry() {
        // Both displayed dates are converted from yyyy/MM/dd into a timestamp with time and zone
        // offset before being sent with the other filters. bindToLifecycle ties the request to
        // this fragment's lifecycle, and the loading dialog opened on subscribe is closed in both
        // callbacks.
        RetrofitHelper
                .getWhosLeaveList(
                        TimeUtil
                                .convertTimeString(tv_start_date.getTvValue().getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd'T'HH:mm:ssZZZZZ"),
                        TimeUtil
                                .convertTimeString(tv_end_date.getTvValue().getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd'T'HH:mm:ssZZZZZ"),
                        statusCode,
                        et_name.getEtContent().getText().toString(),
                        et_department.getEtContent().getText().toString(),
                        leaveTypeId,
                        "0"
                )
                .compose(bindToLifecycle())
                .doOnSubscribe(disposable -> DialogUtil.showLoadingDialog(getContext(), getString(R.string.loading_leave)))
                .subscribe(new Consumer<HttpResult<List<ManagerLeave>>>() {
                    @Override
                    public void accept(HttpResult<List<ManagerLeave>> result) {
                        DialogUtil.hideLoadingDialog();
                        // On success the list is regrouped and redrawn, and the calendar is
                        // rebuilt from the same data. The app bar collapses only when at least one
                        // leave came back, which gives the results more room.
                        if (result.isSuccessful()) {
                            List<ManagerLeave> data = result.getData();
                            adapter.setGroups(groupLeaveListByName(data));
                            adapter.notifyDataSetChanged();
                            updateCalendar(getCalendarDays(data));
                            if (data != null && !data.isEmpty()) appBarLayout.setExpanded(false);
                        } else {
                            // A failed result only shows a localised message, so the list and
                            // calendar keep their previous contents.
                            SnackBarUtil.show(requireActivity(),
                                    LeaveFailMessageUtil.getLocalizeMessage(getActivity(), result));
                        }
                    }
                }, new RxOnError(getActivity()) {
                    @Override
                    public void error(Throwable e) {
                        DialogUtil.hideLoadingDialog();
                        if (e != null && e.getMessage() != null)
                            ToastUtil.show(getActivity(), e.getMessage());
                        // A thrown error puts the list into its error state. Passing null to
                        // updateCalendar clears the calendar and disables its toggle.
                        recyclerView.showError();
                        updateCalendar(null);
                    }
                });
    }

    /**
     * Groups leaves by employee code, keeping groups in the order each code first appears. For
     * example, codes A, B, A give two groups: A with two leaves and B with one. A null input gives
     * an empty list.
     */
    private List<ExpandableManagerLeave> groupLeaveListByName(List<ManagerLeave> managerLeaveList) {
        List<ExpandableManagerLeave> expandableManagerLeaveList = new ArrayList<>();
        if (managerLeaveList == null) {
            return expandableManagerLeaveList;
        }
        for (ManagerLeave managerLeave : managerLeaveList) {
            boolean isContain = false;
            int size = expandableManagerLeaveList.size();
            // Every existing group is scanned; a match appends the leave to that group and stops a
            // new group from being made.
            for (int i = 0; i < size; i++) {
                ExpandableManagerLeave expandableManagerLeave = expandableManagerLeaveList.get(i);
                if (expandableManagerLeave.getEmployeeCode().equals(managerLeave.getEmployeeCode())) {
                    expandableManagerLeave.addManagerLeave(managerLeave);
                    isContain = true;
                }
            }
            if (!isContain) {
                // The first leave seeds a mutable ArrayList, so addManagerLeave can append later
                // leaves to it. Name, department and position are taken from that first leave.
                ExpandableManagerLeave expandableManagerLeave = new ExpandableManagerLeave(managerLeave.getEmployeeCode(), new ArrayList<>(Collections.singletonList(managerLeave)));
                expandableManagerLeave.setEmployeeCode(managerLeave.getEmployeeCode());
                expandableManagerLeave.setEmployeeName(managerLeave.getEmployeeName());
                expandableManagerLeave.setEmployeeDepartment(managerLeave.getEmployeeDepartment());
                expandableManagerLeave.setEmployeePosition(managerLeave.getEmployeePosition());
                expandableManagerLeaveList.add(expandableManagerLeave);
            }
        }
        return expandableManagerLeaveList;
    }

    /**
     * Static and typed for any Leave subtype, so other screens can reuse it. Leaves whose status
     * is "rejected" or "cancelled" are skipped, and every date string of the remaining leaves
     * becomes one day. A leave with three date strings adds three days, and days shared by several
     * employees appear once per leave.
     */
    public static List<CalendarDay> getCalendarDays(List<? extends Leave> managerLeaveList) {
        if (managerLeaveList == null || managerLeaveList.isEmpty()) {
            return new ArrayList<>();
        } else {
            List<CalendarDay> calendarDays = new ArrayList<>();
            for (int i = 0, size = managerLeaveList.size(); i < size; i++) {
                Leave managerLeave = managerLeaveList.get(i);
                if (!"rejected".equals(managerLeave.getStatus()) && !"cancelled".equals(managerLeave.getStatus())) {
                    List<String> dateStrings = managerLeave.getDateStrings();
                    if (dateStrings != null) {
                        for (String date : dateStrings) {
                            // Each string is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss before
                            // conversion to a calendar day.
                            calendarDays.add(CalendarDay.from(TimeUtil.string2Date(date, "yyyy-MM-dd'T'HH:mm:ss")));
                        }
                    }
                }
            }
            return calendarDays;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host activity.
        return false;
    }
}
