/*
 * Lets the user review and edit a leave request built from the calendar days chosen in the
 * previous screen, then submits it. Fragment arguments supply the origin tag, leave type, reason
 * and days; each day becomes a DateDetail held in the adapter's live list, which every add, delete
 * and date-edit handler changes in place. Each of these handlers then calls updateDays, so the
 * days label always shows the current entry count, and checkInfo reads that label before
 * submission. uploadLeaveRecord sends the type, overall range, reason and entries, then either
 * finishes the activity or shows the rejection. initData must run before initView, because the
 * views read the fields it fills.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication.confirmation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.custom.decoration.SpaceItemDecoration;
import com.cyvoria.cgg.custom.util.AnimationUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.custom.util.MDiffUtil;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.custom.view.BottomSheetDialogEx;
import com.cyvoria.cgg.custom.view.ItemEditTextView;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.custom.view.ItemTextViewUnEdit;
import com.cyvoria.cgg.custom.view.listener.OnRecyclerViewItemClickListener;
import com.cyvoria.cgg.custom.view.listener.OnRecyclerViewItemDeleteListener;
import com.cyvoria.cgg.custom.view.timepicker.PickerDialogConfig;
import com.cyvoria.cgg.module.myleave.LeaveFailMessageUtil;
import com.cyvoria.cgg.module.myleave.LeaveTypeManager;
import com.cyvoria.cgg.module.myleave.model.DateDetail;
import com.cyvoria.cgg.module.myleave.model.DateNotAllowed;
import com.cyvoria.cgg.module.myleave.model.LeaveType;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ComparatorUtil;
import com.cyvoria.mcalendarview.CalendarDay;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaveApplicationConfirmationFragment extends BaseFragment implements OnRecyclerViewItemClickListener, OnRecyclerViewItemDeleteListener {

    TextView tvTitle;
    ImageView ivBack;
    ItemSpinnerView isvLeaveType;
    EasyRecyclerView mRecyclerView;
    ItemTextViewUnEdit isvLeaveDays;
    ItemEditTextView isvLeaveReason;
    Button btnSubmit;
    FloatingActionButton fab;
    AppBarLayout appBarLayout;

    /**
     * Tag of the fragment that opened this one; it decides whether entries are built and
     * submitted, and which fragment is shown again on back.
     */
    private String fromFragmentTag;
    /**
     * Index into the trimmed leaveTypes list, which lines up with the spinner positions because
     * typeItems is built from that same list.
     */
    private int typeIndex = 0;
    private String leaveReason;

    private List<LeaveType> leaveTypes = new ArrayList<>();
    private LeaveApplicationConfirmationAdapter recyclerViewAdapter;

    /**
     * Spinner labels made from leaveTypes; filled only when arguments are present.
     */
    private ArrayList<String> typeItems;
    /**
     * Calendar days passed in as a serializable argument, turned into DateDetail entries by
     * getLeaveDetailList.
     */
    private List<CalendarDay> calendarDays;


    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_leave_application_confirmation;
    }


    @Override
    public void initBehavior(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        isvLeaveType = (ItemSpinnerView) view.findViewById(R.id.type);
        mRecyclerView = (EasyRecyclerView) view.findViewById(R.id.recyclerView);
        isvLeaveDays = (ItemTextViewUnEdit) view.findViewById(R.id.day);
        btnSubmit = (Button) view.findViewById(R.id.bt_submit);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        isvLeaveReason = (ItemEditTextView) view.findViewById(R.id.reason);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFabClick();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick();
            }
        });

        // initData runs first because initView reads typeItems, typeIndex, leaveReason and
        // calendarDays.
        initData();
        initView();
    }

    private void initData() {
        // The manager's entries are copied into this fragment's own list, so the removal below
        // changes only the local copy.
        leaveTypes.addAll(LeaveTypeManager.getInstance().getLeaveTypeList());
        // The first entry is dropped, so position 0 in the spinner and in typeIndex refers to the
        // manager's second entry.
        leaveTypes.remove(0);
        if (getArguments() != null) {
            fromFragmentTag = getArguments().getString("fromFragmentTag");
            typeIndex = getArguments().getInt("leaveTypeIndex");
            leaveReason = getArguments().getString("leaveReason");
            // Unchecked cast: the argument must hold a List of CalendarDay, or reading it later
            // will fail with a ClassCastException.
            calendarDays = (List<CalendarDay>) getArguments().getSerializable("listCalendarDay");
            typeItems = ToolUtil.getLeaveTypeString(leaveTypes);
        }
    }

    private void initView() {
        initTitle();
        initItemSpinner();
        initItemTextView();
        initItemEditText();
        initRecyclerView();
    }

    private void initTitle() {
        tvTitle.setText(getString(R.string.confirm_leave));
        btnSubmit.setText(getString(R.string.submit));
    }

    private void initItemSpinner() {
        isvLeaveType.setDatas(typeItems);
        isvLeaveType.getTvLabel().setText(getString(R.string.leave_type));
        isvLeaveType.setOnSpinnerUpdateListener(new ItemSpinnerView.OnSpinnerUpdateListener() {
            @Override
            public void onSpinnerUpdate(int position) {
                typeIndex = position;
            }
        });
        // Selection is posted to the view's message queue so it runs after the spinner has taken
        // its data, instead of during setup.
        isvLeaveType.post(new Runnable() {
            @Override
            public void run() {
                isvLeaveType.getSpinner().setSelection(typeIndex, true);
            }
        });
    }

    private void initItemTextView() {
        isvLeaveDays.getTvLabel().setText(getString(R.string.applied_days));
    }

    private void initItemEditText() {
        isvLeaveReason.getTvLabel().setText(getString(R.string.leave_reason));
        // Restores the reason text from the arguments; the submitted reason is read back from this
        // field, not from leaveReason.
        isvLeaveReason.getEtContent().setText(leaveReason);
        isvLeaveReason.getEtContent().setHint(getString(R.string.enter_optional));
        isvLeaveReason.getEtContent().setGravity(Gravity.START);
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new SpaceDecoration(16));
        recyclerViewAdapter = new LeaveApplicationConfirmationAdapter(getContext());
        // Entries are loaded before updateDays so the days label starts with the correct count.
        recyclerViewAdapter.addAll(getLeaveDetailList());
        updateDays(recyclerViewAdapter.getDatas());
        mRecyclerView.setAdapter(recyclerViewAdapter);
        attachView(appBarLayout, recyclerViewAdapter);
        recyclerViewAdapter.setOnRecyclerViewItemClickListener(this);
        recyclerViewAdapter.setOnRecyclerViewItemDeleteListener(this);
    }


    private List<DateDetail> getLeaveDetailList() {
        List<DateDetail> dateDetailList = new ArrayList<>();
        // Entries are built only when the caller is the calendar screen; for any other tag the
        // list stays empty. fromFragmentTag must be non-null here.
        if (fromFragmentTag.equals("LeaveApplicationCalendarFragment")) {
            for (CalendarDay calendarDay : calendarDays) {
                DateDetail dateDetail = new DateDetail();
                // Start is the day's calendar time in ISO form with a zone offset; the end comes
                // from reformatting the same day as yyyy/MM/dd and asking TimeUtil for that day's
                // ISO end.
                dateDetail.setStartDate(TimeUtil.getDateString(calendarDay.getCalendar(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
                dateDetail.setEndDate(TimeUtil.getISOEndDate(TimeUtil.getDateString(calendarDay.getCalendar(), "yyyy/MM/dd"), "yyyy/MM/dd"));
                dateDetailList.add(dateDetail);
            }
            if (!dateDetailList.isEmpty()) {
                // Sorted with the shared date comparator so entries appear in date order whatever
                // order the days were selected in.
                Collections.sort(dateDetailList, ComparatorUtil.DATE_DETAIL_COMPARATOR);
            }
        }
        return dateDetailList;
    }

    /**
     * Builds an entry spanning today from TimeUtil's ISO start to its ISO end; the add button uses
     * it.
     */
    private DateDetail getOneDefaultLeave() {
        DateDetail dateDetail = new DateDetail();
        dateDetail.setStartDate(TimeUtil.getISOStartDate(TimeUtil.getDateNowString(), "yyyy/MM/dd"));
        dateDetail.setEndDate(TimeUtil.getISOEndDate(TimeUtil.getDateNowString(), "yyyy/MM/dd"));
        return dateDetail;
    }

    private void uploadLeaveRecord() {
        List<DateDetail> dateList = recyclerViewAdapter.getDatas();
        // The overall range sent with the request is read back from this map under the "startDate"
        // and "endDate" keys.
        Map<String, String> startAndEndDate = ToolUtil.getMinStartAndEndDate(dateList);
        // The duplicate check runs before the loading dialog, so a rejected list never shows or
        // has to hide the dialog.
        if (checkIsExistDuplicateDates(dateList)) {
            ToastUtil.show(getActivity(), getString(R.string.duplicate_dates_before_upload), Toast.LENGTH_SHORT);
            return;
        }
        DialogUtil.showLoadingDialog(getContext(), getString(R.string.submitting));
        RetrofitHelper.applyLeave(
                leaveTypes.get(typeIndex).getId(),
                startAndEndDate.get("startDate"),
                startAndEndDate.get("endDate"),
                isvLeaveReason.getEtContent().getText().toString(),
                dateList)
                .compose(bindToLifecycle())
                .subscribe(result -> {
                            DialogUtil.hideLoadingDialog();

                            if (result.isSuccessful()) {
                                ToastUtil.show(getActivity(), getString(R.string.submit_success), Toast.LENGTH_SHORT);
                                if (getActivity() != null) {
                                    // Success closes the whole hosting activity, not just this
                                    // fragment.
                                    getActivity().finish();
                                }
                            } else {
                                // This server message means some days cannot be taken; the
                                // rejected days in the result data are listed in a bottom sheet
                                // instead of a toast.
                                if ("tsDateNotAllowed".equals(result.getMessage())) {
                                    showDateNotAllowedListDialog(result.getData());
                                } else {
                                    ToastUtil.show(getActivity(), LeaveFailMessageUtil.getLocalizeMessage(getActivity(), result));
                                }
                            }
                        },

                        new RxOnError(getContext()) {
                            @Override
                            public void error(Throwable e) {
                                // The loading dialog is hidden on both success and error, so
                                // neither path leaves it open.
                                DialogUtil.hideLoadingDialog();

                                if (e != null && e.getMessage() != null) {
                                    ToastUtil.show(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        });
    }

    /**
     * Two entries count as duplicates when their start date strings are equal. With fewer than two
     * entries the answer is false at once. Example: with starts A, B, A, the map holds A and B
     * after two passes, and the third finds A and returns true.
     */
    private boolean checkIsExistDuplicateDates(List<DateDetail> dateList) {
        if (null == dateList || dateList.size() < 2) return false;
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0, len = dateList.size(); i < len; i++) {
            if (map.containsKey(dateList.get(i).getStartDate())) {
                return true;
            } else {
                map.put(dateList.get(i).getStartDate(), i);
            }
        }
        return false;
    }

    void onFabClick() {
        if (recyclerViewAdapter != null) {
            // The old list is a separate copy made before the change, so the diff can compare the
            // before and after contents of the adapter's list.
            List<DateDetail> oldList = new ArrayList<>();
            for (DateDetail item : recyclerViewAdapter.getDatas()) {
                oldList.add(item);
            }
            // Adds directly to the adapter's backing list; the diff below is what tells the
            // RecyclerView about the new row.
            recyclerViewAdapter.getDatas().add(getOneDefaultLeave());
            MDiffUtil.calculateDiff(oldList, recyclerViewAdapter.getDatas(), recyclerViewAdapter);
            // Scrolls toward the end so the new entry, which is appended last, comes into view.
            mRecyclerView.getRecyclerView().smoothScrollToPosition(recyclerViewAdapter.getCount());
            updateDays(recyclerViewAdapter.getDatas());
        }
    }

    @Override
    public void onRecyclerViewItemClickListener(View view, int position) {
        // The stored ISO start is turned into milliseconds so the picker opens on that entry's
        // current date.
        showTimePickerDialog(TimeUtil.getMillisFromTime(recyclerViewAdapter.getItem(position).getStartDate(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ"), position);
    }

    private void showTimePickerDialog(long currentTime, int position) {
        TimePickerDialog.Builder builder = PickerDialogConfig.getTimePickerDialogBuilder(getActivity(), currentTime);
        builder.setType(Type.YEAR_MONTH_DAY);
        builder.setCallBack(new OnDateSetListener() {
            @Override
            public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                // The picked time is reduced to a yyyy/MM/dd day, and the entry is then given that
                // day's ISO start and end, so any time of day the picker returns is dropped.
                String filingDate = TimeUtil.getDateString(millseconds, "yyyy/MM/dd");
                DateDetail dateDetail = recyclerViewAdapter.getItem(position);
                dateDetail.setStartDate(TimeUtil.getISOStartDate(filingDate, "yyyy/MM/dd"));
                dateDetail.setEndDate(TimeUtil.getISOEndDate(filingDate, "yyyy/MM/dd"));
                // A full refresh is used because only the contents of an existing entry changed,
                // not the number of rows.
                recyclerViewAdapter.notifyDataSetChanged();
                updateDays(recyclerViewAdapter.getDatas());
            }
        });
        // The picker is shown through the activity's fragment manager, so getActivity must not be
        // null when a row is clicked.
        builder.build().show(getActivity().getSupportFragmentManager(), "PickerDialogTag");
    }

    /**
     * A long click asks for confirmation before removing the entry, and returning true consumes
     * the event.
     */
    @Override
    public boolean onRecyclerViewItemLongClickListener(View view, int position) {
        DialogUtil.showCommonDialog(getContext(),
                null,
                getString(R.string.confirm_delete),
                getString(R.string.confirm_leave),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Same copy, remove, diff and recount order as onItemDelete, run only
                        // after the user confirms.
                        List<DateDetail> oldList = new ArrayList<>();
                        for (DateDetail item : recyclerViewAdapter.getDatas()) {
                            oldList.add(item);
                        }
                        recyclerViewAdapter.getDatas().remove(position);
                        MDiffUtil.calculateDiff(oldList, recyclerViewAdapter.getDatas(), recyclerViewAdapter);
                        updateDays(recyclerViewAdapter.getDatas());
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        return true;
    }

    /**
     * The adapter's delete action removes the entry at once, with no confirmation, using the same
     * copy, remove, diff and recount steps.
     */
    @Override
    public void onItemDelete(int position) {
        List<DateDetail> oldList = new ArrayList<>();
        for (DateDetail item : recyclerViewAdapter.getDatas()) {
            oldList.add(item);
        }
        recyclerViewAdapter.getDatas().remove(position);
        MDiffUtil.calculateDiff(oldList, recyclerViewAdapter.getDatas(), recyclerViewAdapter);
        updateDays(recyclerViewAdapter.getDatas());
    }

    void onBackClick() {
        onBackPressed();
    }

    void onSubmitClick() {
        // Validation runs first; when it fails, it has already shown its own message.
        if (!checkInfo()) {
            return;
        }
        // Only a request that started on the calendar screen is uploaded; with any other origin,
        // submit passes checkInfo and then does nothing.
        if (fromFragmentTag.equals("LeaveApplicationCalendarFragment")) {
            uploadLeaveRecord();
        }
    }

    /**
     * Validates the days label text rather than the list size. It must parse as a number, then
     * must not be zero, and the adapter must hold at least one entry; each failure shows its own
     * message.
     */
    private boolean checkInfo() {
        String leaveDays = isvLeaveDays.getTvContent().getText().toString();
        if (!ToolUtil.isDoubleNumber(leaveDays)) {
            AnimationUtil.shake(getContext(), isvLeaveDays);
            ToastUtil.show(getActivity(), getString(R.string.applied_days_format));
            return false;
        }
        // Reached only once the text has passed the number check, so Double.valueOf here is
        // parsing text that check accepted.
        if (leaveDays.isEmpty() || Double.valueOf(leaveDays) == 0) {
            AnimationUtil.shake(getContext(), isvLeaveDays);
            ToastUtil.show(getActivity(), getString(R.string.applied_days_cannot_zero));
            return false;
        }
        if (recyclerViewAdapter == null || recyclerViewAdapter.getCount() == 0) {
            ToastUtil.show(getActivity(), getString(R.string.leave_cannot_be_empty));
            return false;
        }

        return true;
    }

    /**
     * Runs when another fragment hands control back with a bundle holding an ISO filingDate and
     * the row position to update.
     */
    @Override
    public void onHide2Show(Bundle bundle) {
        super.onHide2Show(bundle);
        if (bundle != null) {
            String filingDate = bundle.getString("filingDate");
            // getInt returns 0 when "position" is missing, so a bundle without it edits the first
            // entry.
            int position = bundle.getInt("position");
            DateDetail dateDetail = recyclerViewAdapter.getItem(position);
            // filingDate is stored as given, and the end is derived by parsing it with the ISO
            // pattern, unlike the picker path, which starts from yyyy/MM/dd.
            dateDetail.setStartDate(filingDate);
            dateDetail.setEndDate(TimeUtil.getISOEndDate(filingDate, "yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
            recyclerViewAdapter.notifyDataSetChanged();
            updateDays(recyclerViewAdapter.getDatas());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Without an origin tag nothing is removed, yet the event is still reported as handled.
        if (fromFragmentTag != null) {
            remove2ShowFragment("LeaveApplicationConfirmationFragment", fromFragmentTag);
        }
        // Always true, so the host treats back as consumed even when no fragment switch happened.
        return true;
    }

    /**
     * The days value is the number of entries, one per day, formatted by ToolUtil; a null list
     * gives "0".
     */
    private String getDaysString(List<DateDetail> dateDetailList) {
        if (dateDetailList == null) {
            return String.valueOf(0);
        } else {
            return ToolUtil.formatNumber(dateDetailList.size());
        }
    }

    /**
     * Called after every change to the entry list, so checkInfo, which reads this label, sees the
     * current count.
     */
    private void updateDays(List<DateDetail> dateDetailList) {
        isvLeaveDays.getTvContent().setText(getDaysString(dateDetailList));
    }

    private void showDateNotAllowedListDialog(List<DateNotAllowed> datas) {
        // Inflated with no parent because the view becomes the bottom sheet's content rather than
        // part of this fragment's layout.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date_not_allowed, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(16));
        DateNotAllowedAdapter dateNotAllowedAdapter = new DateNotAllowedAdapter(datas, getActivity());
        // The header is inflated against the list so its layout params resolve, but false keeps it
        // unattached; the adapter places it.
        dateNotAllowedAdapter.setHeader(LayoutInflater.from(getActivity()).inflate(R.layout.view_date_not_allowed_header, recyclerView, false));
        recyclerView.setAdapter(dateNotAllowedAdapter);
        BottomSheetDialogEx dialog = new BottomSheetDialogEx(getActivity());
        dialog.setContentView(contentView);
        dialog.show();
    }
}
