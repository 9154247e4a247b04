/*
 * Shows one leave application to a manager and lets them approve, reject or cancel it.
 * initBehavior binds the views, hides the content and the FAB, and fetches the record for
 * leaveAppId. A successful load stores it in managerLeave and then builds the header, the list of
 * dates, the bottom sheet and its list of allowed operations. The FAB opens that sheet. Picking an
 * operation closes the sheet and opens a comment dialog, and confirming it posts the decision. A
 * successful decision finishes the activity.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.custom.view.BottomSheetDialogEx;
import com.cyvoria.cgg.custom.view.ItemTextViewExpandable;
import com.cyvoria.cgg.custom.view.ItemTextViewUnEdit;
import com.cyvoria.cgg.custom.view.LoadingLayout;
import com.cyvoria.cgg.module.myleave.LeaveFailMessageUtil;
import com.cyvoria.cgg.module.myleave.model.ApprovalType;
import com.cyvoria.cgg.module.myleave.model.ManagerLeave;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.EmojiUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.List;

public class EmployeeLeaveEnquiryDetailFragment extends BaseFragment {

    AppBarLayout appbar;
    ImageView civAvatar;
    TextView tvName;
    TextView tvDepartment;
    TextView tvPosition;
    ItemTextViewUnEdit item_leave_type;
    ItemTextViewUnEdit item_start_date;
    ItemTextViewUnEdit item_end_date;
    ItemTextViewUnEdit item_day;
    ItemTextViewExpandable item_reason;
    EasyRecyclerView recyclerView;
    FloatingActionButton fab;
    LoadingLayout loadingLayout;
    CoordinatorLayout coordinatorLayout;
    ImageView imageView;
    private long leaveAppId;
    private String startDate;
    private String endDate;
    private ManagerLeave managerLeave;

    private BottomSheetDialogEx bottomDialog;
    private RecyclerView operationRecyclerView;
    private AllowedOperationAdapter operationAdapter;

    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_employee_leave_enquiry_detail;
    }

    @Override
    public void initBehavior(View rootView) {
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        civAvatar = (ImageView) rootView.findViewById(R.id.civ_avatar);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvDepartment = (TextView) rootView.findViewById(R.id.tv_department);
        tvPosition = (TextView) rootView.findViewById(R.id.tv_position);
        item_leave_type = (ItemTextViewUnEdit) rootView.findViewById(R.id.item_leave_type);
        item_start_date = (ItemTextViewUnEdit) rootView.findViewById(R.id.item_start_date);
        item_end_date = (ItemTextViewUnEdit) rootView.findViewById(R.id.item_end_date);
        item_day = (ItemTextViewUnEdit) rootView.findViewById(R.id.item_day);
        item_reason = (ItemTextViewExpandable) rootView.findViewById(R.id.item_reason);
        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.recyclerView);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_layout);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        imageView = (ImageView) rootView.findViewById(R.id.iv_back);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFAB();
            }
        });
        // leaveAppId is what selects the single record in getManagerLeaveFromNet.
        leaveAppId = getArguments().getLong("leaveAppId");
        startDate = getArguments().getString("startDate");
        endDate = getArguments().getString("endDate");

        // The query covers the widest possible date range
        startDate = "1900-01-01T00:00:00+08:00";

        endDate = "9999-12-31T23:59:59+08:00";


        setTitle(getString(R.string.leave_application_record_detail));

        initLoadingLayout();
        // The FAB stays hidden until a successful load. That load is also when bottomDialog, which
        // onClickFAB shows, gets created.
        fab.hide();


    }


    private void initLoadingLayout() {

        // The content stays hidden until a load succeeds, and loadingLayout shows the progress or
        // error state meanwhile.
        coordinatorLayout.setVisibility(View.GONE);

        loadingLayout.setRetryText(getText(R.string.error_retry).toString());

        // Retry moves the layout to state 0, which keeps the content hidden, and repeats the same
        // fetch.
        loadingLayout.setRetryClickListener(v -> {
            setLoadingLayoutState(0);
            getManagerLeaveFromNet();
        });

        getManagerLeaveFromNet();
    }

    private void initHeaderView() {

        // Views are filled only after managerLeave has been set by a successful fetch.
        if (managerLeave == null) {
            return;
        }

        // Falls back to the bundled avatar drawable when the record has no decoded icon.
        if (managerLeave.getEmployeeEncodedIcon() != null) {
            civAvatar.setImageBitmap(managerLeave.getEmployeeEncodedIcon());
        } else {
            civAvatar.setImageResource(R.drawable.avatar);
        }
        tvName.setText(EmojiUtil.unicodeToUtf8(managerLeave.getEmployeeName()));
        tvDepartment.setText(managerLeave.getEmployeeDepartment());
        tvPosition.setText(managerLeave.getEmployeePosition());

        item_leave_type.getTvLabel().setText(getString(R.string.leave_type));
        item_leave_type.getTvContent().setText(managerLeave.getLeaveName());

        item_start_date.getTvLabel().setText(getString(R.string.start_date));
        // A value in the form yyyy-MM-ddTHH:mm:ss is shown as yyyy/MM/dd, and the time part is
        // dropped.
        item_start_date.getTvContent().setText(
                TimeUtil.convertTimeString(managerLeave.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd"));

        item_end_date.getTvLabel().setText(getString(R.string.end_date));
        item_end_date.getTvContent().setText(
                TimeUtil.convertTimeString(managerLeave.getEndDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd"));

        item_day.getTvLabel().setText(getString(R.string.applied_days));
        item_day.getTvContent().setText(String.valueOf(managerLeave.getNumberOfDay()));

        item_reason.getTvLabel().setText(getString(R.string.leave_reason));
        item_reason.setTvContent(managerLeave.getReason());

        // The allowed operations depend on the status and the three permission flags. The FAB
        // appears only if at least one operation exists, and initAllowedOperationRecyclerView
        // builds the same list again for the sheet.
        List<String> actions = ApprovalType.getAllowedOperationList(managerLeave.getStatus(),
                managerLeave.isCanApproveLeave(), managerLeave.isCanRejectLeave(), managerLeave.isCanCancelLeave());

        if (actions != null && !actions.isEmpty()) {
            fab.show();
        } else {
            fab.hide();
        }


    }

    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Holds one row per date string of the application, each converted to yyyy/MM/dd. With no
        // record the list stays empty.
        LeaveEnquiryDetailAdapter adapter = new LeaveEnquiryDetailAdapter(getContext());
        if (managerLeave != null) {
            adapter.addAll(TimeUtil.convertDateStringList(managerLeave.getDateStrings(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd"));
        }
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(position -> {
        });
    }

    /**
     * Builds a new sheet on each successful load. Its content view supplies operationRecyclerView,
     * which must exist before initAllowedOperationRecyclerView attaches an adapter to it.
     */
    private void initBottomSheetDialog() {
        bottomDialog = new BottomSheetDialogEx(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_operation, null);
        operationRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        bottomDialog.setContentView(view);
        setBehaviorCallback();
    }

    private void setBehaviorCallback() {
        final BottomSheetBehavior bottomSheetBehavior = bottomDialog.getBehavior();
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the sheet is swiped away, the dialog is dismissed and the sheet is put back
                // to collapsed, so the next show does not start hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomDialog.dismiss();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Reads managerLeave without a null check and uses operationRecyclerView, so it must run after
     * a successful fetch and after initBottomSheetDialog.
     */
    private void initAllowedOperationRecyclerView() {
        operationAdapter = new AllowedOperationAdapter(getActivity());
        operationAdapter.setOperationList(ApprovalType
                .getAllowedOperationList(managerLeave.getStatus(),
                        managerLeave.isCanApproveLeave(), managerLeave.isCanRejectLeave(), managerLeave.isCanCancelLeave()));

        // The tapped row's code is passed on, for example the code at position 1 of a two-item
        // list. The sheet closes before the comment dialog opens.
        operationAdapter.setOnItemClickListener(position -> {
            bottomDialog.dismiss();
            showCommentDialog((String) operationAdapter.getAllData().get(position));
        });

        operationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        operationRecyclerView.setAdapter(operationAdapter);
    }


    private void getManagerLeaveFromNet() {
        // Fetches the record filtered by leaveAppId between the fixed bounds above.
        // bindToLifecycle ends the subscription with the fragment, so late results are not
        // delivered to dead views.
        RetrofitHelper
                .getWhosLeaveList(startDate, endDate, "all", "",
                        "", "0", String.valueOf(leaveAppId))
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    DialogUtil.hideLoadingDialog();
                    if (result.isSuccessful()) {
                        // Only the first entry of the returned data is used as the record.
                        managerLeave = result.getData().get(0);
                        updateSuccessView();
                    } else {
                        updateErrorView();
                        ToastUtil.show(getActivity(), LeaveFailMessageUtil.getLocalizeMessage(getActivity(), result));
                    }
                }, new RxOnError(getActivity()) {
                    @Override
                    public void error(Throwable e) {
                        updateErrorView();
                        if (e != null && e.getMessage() != null) {
                            ToastUtil.show(getActivity(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * The order matters: the content is revealed first, and the operation list must come after the
     * sheet that holds its recycler view.
     */
    private void updateSuccessView() {
        setLoadingLayoutState(-1);
        initHeaderView();
        initRecyclerView();
        initBottomSheetDialog();
        initAllowedOperationRecyclerView();
    }

    public void updateErrorView() {
        setLoadingLayoutState(1);
    }


    // -1 shows the content, any other state hides it behind the loading layout
    public void setLoadingLayoutState(int state) {
        switch (state) {
            case -1:
                coordinatorLayout.setVisibility(View.VISIBLE);
                break;

            default:
                coordinatorLayout.setVisibility(View.GONE);
                break;
        }
        // The same code is forwarded to loadingLayout, so -1, 0 and 1 also drive its own display.
        loadingLayout.setState(state);
    }

    /**
     * Shows a blocking loading dialog, then posts the decision for this application. If the
     * request fails, the screen stays open so the user can try again.
     */
    private void approveLeave(String statusCode, String comment) {
        DialogUtil.showLoadingDialog(getActivity(), getString(R.string.loading));
        RetrofitHelper
                .approveLeave(String.valueOf(managerLeave.getLeaveAppId()), statusCode, comment)
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    DialogUtil.hideLoadingDialog();
                    if (result.isSuccessful()) {
                        // The toast is chosen by the code, and any code other than approve, reject
                        // or cancel reuses the approve message.
                        if (ApprovalType.APPROVE.getValue().equals(statusCode)) {
                            ToastUtil.show(getActivity(), getString(R.string.approve_successfully), Toast.LENGTH_SHORT);
                        } else if (ApprovalType.REJECT.getValue().equals(statusCode)) {
                            ToastUtil.show(getActivity(), getString(R.string.reject_successfully), Toast.LENGTH_SHORT);
                        } else if (ApprovalType.CANCEL.getValue().equals(statusCode)) {
                            ToastUtil.show(getActivity(), getString(R.string.cancel_successfully), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.show(getActivity(), getString(R.string.approve_successfully), Toast.LENGTH_SHORT);
                        }
                        // The response may arrive after the fragment is detached, when getActivity
                        // returns null.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        ToastUtil.show(getActivity(), LeaveFailMessageUtil.getLocalizeMessage(getActivity(), result));
                    }
                }, new RxOnError(getActivity()) {
                    @Override
                    public void error(Throwable e) {
                        // The loading dialog must be closed on the error path too, or it would
                        // stay on screen.
                        DialogUtil.hideLoadingDialog();
                        if (e != null && e.getMessage() != null) {
                            ToastUtil.show(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so only Confirm or Cancel closes it.
     * Confirm reads the comment from et_comment in the custom view and may send an empty string.
     */
    private void showCommentDialog(String statusCode) {
        new MaterialDialog.Builder(getActivity())
                .onPositive(((dialog, which) -> {
                    EditText edittext = (EditText) dialog.findViewById(R.id.et_comment);
                    approveLeave(statusCode, edittext.getText().toString());
                }))
                .title(ApprovalType.getApprovalDesc(getActivity(), statusCode))
                .customView(R.layout.view_input_approve_comment, true)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .cancelable(false)
                .show();
    }


    void onBackClick() {
        onBackPressed();
    }

    void onClickFAB() {
        // bottomDialog exists only after a successful load, which is also the only time the FAB is
        // shown.
        bottomDialog.show();
    }


    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }
}
