/*
 * Collects a leave type, a status and a date range, sends them in doEnquiry, and fills both a
 * RecyclerArrayAdapter list and a lazily inflated calendar from the same result. The spinners
 * write leaveTypeId and statusCode as soon as the user picks, so a query always uses the last
 * choice, while the date pickers are read as yyyy/MM/dd text only when the query is built. After
 * the first search, onResume repeats the search. An EventBus subscription, held from onStart to
 * onStop, refills the type spinner when the types reload. The list/calendar switch is enabled only
 * while the last result has calendar days, and disabling it forces the list back.
 */
package com.cyvoria.cgg.module.myleave.leaveenquiry;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyvoria.cgg.base.BaseEvent;
import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.custom.util.LeaveUtil;
import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.module.myleave.LeaveActivity;
import com.cyvoria.cgg.module.myleave.LeaveFailMessageUtil;
import com.cyvoria.cgg.module.myleave.LeaveTypeManager;
import com.cyvoria.cgg.module.myleave.manager.leaveapplication.EmployeeLeaveEnquiryFragment;
import com.cyvoria.cgg.module.myleave.manager.leaveapplication.item.ManagerLeaveChildViewHolder;
import com.cyvoria.cgg.module.myleave.model.Leave;
import com.cyvoria.cgg.module.myleave.tip.LeaveTipActivity;
import com.cyvoria.cgg.module.myleave.tip.ViewLocation;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.mcalendarview.CalendarDay;
import com.cyvoria.mcalendarview.MaterialCalendarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The employee's own leave applications in a date range, filtered by leave type and status, shown as a
 * list or as a read-only calendar (iv_menu switches). A row opens the application's detail; the floating
 * button opens a new application.
 */
public class LeaveEnquiryFragment extends BaseFragment {
    /**
     * Preference key read and written through SPUtils; once it holds true, showTipOnce returns at
     * once.
     */
    private static final String TIP_SHOWN = "leaveEnquiryTipShown";

    /**
     * Views used from initBehavior onward; each must already be bound to the layout when
     * initBehavior runs.
     */
    ImageView ivBack;
    TextView tvTitle;
    ImageView ivMenu;
    ItemSpinnerView isvLeaveType;
    ItemSpinnerView isvLeaveStatus;
    ItemPicker idvDateFrom;
    ItemPicker idvDateTo;
    Button btnConfirm;
    EasyRecyclerView recyclerView;
    ViewStub viewStub;
    AppBarLayout appBar;
    NestedScrollView scrollView;
    FloatingActionButton fab;

    /**
     * Null until the calendar stub is first inflated; inflateCalendar relies on this null check to
     * inflate only once.
     */
    private MaterialCalendarView calendarView;
    private LeaveAdapter adapter;
    /**
     * True while the calendar, not the list, is showing; onMenuClick flips it and
     * setIvMenuClickable reads it to switch back.
     */
    private boolean isCalendar = false;
    /**
     * Set by the first search; the results are then searched again each time the screen comes back, so a
     * new or cancelled application shows.
     */
    private boolean hasSearched = false;

    /**
     * "0" (all types) until the leave type spinner reports a pick.
     */
    private String leaveTypeId = "0";
    /**
     * Starts as the code for spinner position 0, matching the initial selection made in
     * initItemSpinner.
     */
    private String statusCode = LeaveUtil.getStatusCode(0);

    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_leave_enquiry;
    }

    @Override
    public void initBehavior(View view) {
        initTitle();
        initItemPicker();
        initItemSpinner();
        // Fills the type spinner from whatever LeaveTypeManager holds now; the code 1 event
        // refills it once the types load.
        initLeaveType();
        initRecyclerView();
        btnConfirm.setText(getString(R.string.search));
        // Deferred through the view's message queue, so the tip starts only after this setup has
        // returned.
        view.post(this::showTipOnce);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only while started, so register here and unregister in onStop must
        // stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is fetched on first show; once a search has run, coming back repeats it with the
        // current filters.
        if (hasSearched) {
            doEnquiry();
        }
    }

    /**
     * Code 1: the leave types were (re)loaded, so the type spinner is filled again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        if (event.getCode() == 1) {
            initLeaveType();
        }
    }

    private void initTitle() {
        // This screen is a page of the main screen, so the left icon opens the menu.
        ivBack.setImageResource(R.drawable.more);
        tvTitle.setText(getString(R.string.my_self_top));
        // Disabled until a search returns calendar days; isCalendar is still false here, so no
        // switch back happens.
        setIvMenuClickable(false);
    }

    private void initItemPicker() {
        idvDateFrom.getTvLabel().setText(getString(R.string.start_date));
        // Both dates default to the current month's first and last day, as text that doEnquiry
        // later parses as yyyy/MM/dd, so the pickers must keep that form.
        idvDateFrom.getTvValue().setText(TimeUtil.getCurrentMonthStartDate());
        idvDateTo.getTvLabel().setText(getString(R.string.end_date));
        idvDateTo.getTvValue().setText(TimeUtil.getCurrentMonthEndDate());
    }

    private void initItemSpinner() {
        isvLeaveStatus.getTvLabel().setText(getString(R.string.status));
        isvLeaveStatus.setDatas(LeaveUtil.getStatusList(getActivity()));
        // Each pick turns the position into a status code at once; doEnquiry only reads
        // statusCode.
        isvLeaveStatus.setOnSpinnerUpdateListener(position -> statusCode = LeaveUtil.getStatusCode(position));
        // Whether the listener fires here depends on ItemSpinnerView, but statusCode already holds
        // position 0's code either way.
        isvLeaveStatus.setSelection(0, false);
    }

    /**
     * The spinner lists LeaveTypeManager's types in order, the first being "All" (id 0).
     */
    private void initLeaveType() {
        isvLeaveType.getTvLabel().setText(getString(R.string.leave_type));
        // Labels and ids come from the same list, so a spinner position indexes LeaveTypeManager's
        // list directly; if that list is replaced, this must run again before the next pick.
        isvLeaveType.setDatas(ToolUtil.getLeaveTypeString(LeaveTypeManager.getInstance().getLeaveTypeList()));
        isvLeaveType.setOnSpinnerUpdateListener(position ->
                leaveTypeId = String.valueOf(LeaveTypeManager.getInstance().getLeaveTypeList().get(position).getId()));
    }

    private void initRecyclerView() {
        adapter = new LeaveAdapter(getActivity());
        // position is the adapter position, so getItem returns the Leave drawn in the tapped row.
        adapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(getContext(), LeaveActivity.class);
            intent.putExtra(LeaveActivity.MODULE_TYPE, LeaveActivity.MODULE_LEAVE_DETAIL);
            intent.putExtra("leaveAppId", adapter.getItem(position).getLeaveAppId());
            startActivity(intent);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceDecoration(16));
        // Shows the list state before any search; a failed query later switches it to showError.
        recyclerView.showRecycler();
        attachView(appBar, adapter);
    }

    /**
     * The first time this screen shows, an overlay points at the calendar switch and the add button.
     */
    private void showTipOnce() {
        // Returns when the fragment is detached (no activity) or when the tip has already been
        // shown.
        if (getActivity() == null || (boolean) SPUtils.get(getActivity(), TIP_SHOWN, false)) {
            return;
        }
        // The flag is stored before the tip starts, so the overlay shows only once even if it is
        // left early.
        SPUtils.set(getActivity(), TIP_SHOWN, true);
        ArrayList<ViewLocation> locations = new ArrayList<>();
        locations.add(new ViewLocation(ivMenu, getString(R.string.leave_tip_message)));
        locations.add(new ViewLocation(fab, getString(R.string.leave_tip_message_add)));
        Intent intent = new Intent(getActivity(), LeaveTipActivity.class);
        intent.putExtra("viewLocations", locations);
        startActivity(intent);
    }

    /**
     * The calendar stub is inflated on first use; a ViewStub inflates only once.
     */
    private void inflateCalendar() {
        if (calendarView == null) {
            // ViewStub.inflate replaces the stub with its layout and returns the new root, where
            // calendarView is then looked up.
            View inflated = viewStub.inflate();
            calendarView = inflated.findViewById(R.id.calendarView);
            calendarView.setSelectionMode(2);
            calendarView.setLimitDates(true);
            calendarView.setReadOnly(true);
        }
    }

    private void updateCalendar(List<CalendarDay> calendarDays) {
        inflateCalendar();
        // A null day list (failed query) or an empty one clears the marks and disables the switch,
        // which also returns to the list if the calendar was showing.
        if (calendarDays == null || calendarDays.isEmpty()) {
            setIvMenuClickable(false);
            calendarView.setSelectedDateList(new ArrayList<>());
        } else {
            setIvMenuClickable(true);
            calendarView.setSelectedDateList(calendarDays);
            // Moves the calendar to the first day in the list, in the order getCalendarDays
            // returned it.
            calendarView.setCurrentDate(calendarDays.get(0));
        }
    }

    /**
     * Disabling while the calendar shows first switches back to the list.
     */
    private void setIvMenuClickable(boolean clickable) {
        if (!clickable && isCalendar) {
            onMenuClick();
        }
        ivMenu.setClickable(clickable);
        ivMenu.setColorFilter(ContextCompat.getColor(getContext(), clickable ? R.color.white : R.color.gray_300));
    }

    void onClickBack() {
        // The menu itself is opened or closed by whatever handles the "toggleMenu"
        // NavigationEvent.
        EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
    }

    void onTitleClick() {
        // Reopens the app bar that a non-empty result collapsed, bringing the filters back into
        // view.
        if (appBar != null) appBar.setExpanded(true);
    }

    void onMenuClick() {
        if (isCalendar) {
            isCalendar = false;
            ivMenu.setImageResource(R.drawable.ic_view_calendar);
            recyclerView.setVisibility(View.VISIBLE);
            // Unlike the list, the scroll view is made INVISIBLE rather than GONE, so it keeps its
            // place in the layout.
            scrollView.setVisibility(View.INVISIBLE);
        } else {
            // Inflated before switching, so calendarView exists when the scroll view is shown.
            inflateCalendar();
            isCalendar = true;
            ivMenu.setImageResource(R.drawable.ic_view_list);
            recyclerView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    void onClickConfirm() {
        // When checkDateRange returns false, no query is sent.
        if (LeaveUtil.checkDateRange(this, idvDateFrom, idvDateTo)) {
            doEnquiry();
        }
    }

    void onClickFab() {
        Intent intent = new Intent(getContext(), LeaveActivity.class);
        intent.putExtra(LeaveActivity.MODULE_TYPE, LeaveActivity.MODULE_LEAVE_APPLICATION);
        startActivity(intent);
    }

    /**
     * The range runs from the start of the first day to the end of the last, each with the zone offset.
     */
    private void doEnquiry() {
        // Set before the request, even if it then fails, so onResume will still retry the search.
        hasSearched = true;
        DialogUtil.showLoadingDialog(getContext(), getString(R.string.loading_leave));
        RetrofitHelper
                .getLeaves(leaveTypeId,
                        TimeUtil.getISOStartDate(idvDateFrom.getTvValue().getText().toString(), "yyyy/MM/dd"),
                        TimeUtil.getISOEndDate(idvDateTo.getTvValue().getText().toString(), "yyyy/MM/dd"),
                        statusCode)
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    // The loading dialog is hidden first on both the success and the error path.
                    DialogUtil.hideLoadingDialog();
                    if (result.isSuccessful()) {
                        // getData is cast to a list of Leave; a null list still clears the old
                        // rows below.
                        @SuppressWarnings("unchecked")
                        List<Leave> leaves = (List<Leave>) result.getData();
                        // Clearing first makes each repeated search (for example from onResume)
                        // replace the rows rather than add to them.
                        adapter.clear();
                        if (leaves != null) {
                            adapter.addAll(leaves);
                        }
                        // The same leaves feed the calendar; updateCalendar treats a null or empty
                        // day list as no days.
                        updateCalendar(EmployeeLeaveEnquiryFragment.getCalendarDays(leaves));
                        // Collapsing the app bar gives the rows the screen; with no rows the
                        // filters stay open.
                        if (leaves != null && !leaves.isEmpty()) appBar.setExpanded(false);
                    } else {
                        // An unsuccessful result leaves the previous rows and calendar as they
                        // were and only shows the localized message.
                        ToastUtil.show(getActivity(), LeaveFailMessageUtil.getLocalizeMessage(getActivity(), result));
                    }
                }, new RxOnError(getActivity()) {
                    @Override
                    public void error(Throwable e) {
                        DialogUtil.hideLoadingDialog();
                        if (e != null && e.getMessage() != null)
                            ToastUtil.show(getActivity(), e.getMessage());
                        // A request error shows the list's error state and clears the calendar,
                        // which also disables the switch.
                        recyclerView.showError();
                        updateCalendar(null);
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this screen does not consume the back press.
        return false;
    }

    /**
     * One row per application, drawn as the staff leave list draws one (same row layout).
     */
    static class LeaveAdapter extends RecyclerArrayAdapter<Leave> {
        private final Context mContext;

        LeaveAdapter(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use item_leave_enquiry and are bound by ManagerLeaveChildViewHolder, so that
            // layout must hold the views the holder binds.
            return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_leave_enquiry, parent, false));
        }

        static class ItemHolder extends BaseViewHolder<Leave> {
            private final ManagerLeaveChildViewHolder row;

            ItemHolder(View itemView) {
                super(itemView);
                // One row holder per row view, reused on each setData.
                row = new ManagerLeaveChildViewHolder(itemView);
            }

            @Override
            public void setData(Leave leave) {
                super.setData(leave);
                row.bind(leave);
            }
        }
    }
}
