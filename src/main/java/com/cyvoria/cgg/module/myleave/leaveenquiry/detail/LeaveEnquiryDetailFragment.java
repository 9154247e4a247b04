/*
 * Fetches one application's detail by leaveAppId, keeping the content hidden behind LoadingLayout
 * until it arrives, then fills the fields, the day list and two approver cards from the stored
 * LeaveDetail. A failed fetch shows the retry state, and retry repeats the same fetch. The
 * floating button shows only for an in_progress application. The dialog in onMenuClick collects a
 * reason, and cancelLeave sends it and, on success, finishes the activity. Back also finishes the
 * activity.
 */
package com.cyvoria.cgg.module.myleave.leaveenquiry.detail;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.custom.util.LeaveUtil;
import com.cyvoria.cgg.custom.view.ItemTextViewExpandable;
import com.cyvoria.cgg.custom.view.ItemTextViewUnEdit;
import com.cyvoria.cgg.custom.view.LeaveCardView;
import com.cyvoria.cgg.custom.view.LoadingLayout;
import com.cyvoria.cgg.module.myleave.LeaveFailMessageUtil;
import com.cyvoria.cgg.module.myleave.manager.leaveapplication.LeaveEnquiryDetailAdapter;
import com.cyvoria.cgg.module.myleave.model.LeaveDetail;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;

/**
 * One of the employee's own leave applications ("leaveAppId" argument): its fields, a tab with its days and
 * a tab with the leave and roster managers' decisions. While the application is in progress the floating
 * button cancels it, with a reason.
 */
public class LeaveEnquiryDetailFragment extends BaseFragment {
    /**
     * Pattern of the backend's date strings; every date shown here is reparsed from it into
     * yyyy/MM/dd.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    TextView tv_title;
    ImageView iv_back;
    FloatingActionButton fab;
    CoordinatorLayout coordinatorLayout;
    ItemTextViewUnEdit item_leave_name;
    ItemTextViewUnEdit start_date;
    ItemTextViewUnEdit end_date;
    ItemTextViewUnEdit item_num_day;
    ItemTextViewUnEdit item_apply_day;
    ItemTextViewExpandable item_reason;
    ItemTextViewUnEdit item_status;
    LoadingLayout loadingLayout;
    TabLayout tabLayout;
    LinearLayout layout_manager;
    EasyRecyclerView recyclerView;
    LeaveCardView lcvLeaveManager;
    LeaveCardView lcvRosterManager;

    /**
     * Read once from the arguments in initBehavior; both the fetch and the cancel request use it.
     */
    private long leaveAppId;
    /**
     * Null until the first successful fetch; updateView and updateManagerCard read it, so they run
     * only after one.
     */
    private LeaveDetail leaveDetail;

    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_leave_enquiry_detail;
    }

    @Override
    public void initBehavior(View view) {
        // The arguments must be set; a missing "leaveAppId" key gives 0, since Bundle.getLong
        // defaults to 0.
        leaveAppId = getArguments().getLong("leaveAppId");
        tv_title.setText(getString(R.string.leave_detail));
        // Stays hidden until updateView sees an in_progress status, so cancel is not offered
        // before the detail is known.
        fab.hide();
        initTabLayout();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The content starts hidden; getLeaveDetailFromNet then puts the layout into its loading
        // state.
        coordinatorLayout.setVisibility(View.GONE);
        loadingLayout.setRetryText(getText(R.string.error_retry).toString());
        // Retry reruns the whole fetch with the same id.
        loadingLayout.setRetryClickListener(v -> getLeaveDetailFromNet());
        getLeaveDetailFromNet();
    }

    /**
     * Tab 0 shows the days of the leave, tab 1 the managers' cards.
     */
    private void initTabLayout() {
        // Tabs are added in this order, so positions 0 and 1 match the two cases in showTab.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.date)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.view_approval_status)));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab was selected by addTab before the listener was attached, so its visibility
        // is set by hand here.
        showTab(0);
    }

    private void showTab(int position) {
        // Any position other than 0 shows the managers' cards.
        recyclerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        layout_manager.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * -1 shows the content; 0 (loading) and 1 (failed) hide it behind the loading layout.
     */
    public void setLoadingLayoutState(int state) {
        // For example, state 1 after a failed fetch hides the content and lets LoadingLayout offer
        // its retry text.
        coordinatorLayout.setVisibility(state == -1 ? View.VISIBLE : View.GONE);
        loadingLayout.setState(state);
    }

    private void getLeaveDetailFromNet() {
        // Each call, retries included, hides the content first.
        setLoadingLayoutState(0);
        RetrofitHelper.getLeaveDetail(leaveAppId)
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    if (result.isSuccessful()) {
                        // The detail is stored before the state switches to content, because
                        // updateView reads this field.
                        leaveDetail = result.getData();
                        setLoadingLayoutState(-1);
                        updateView();
                    } else {
                        // A failed result keeps any earlier leaveDetail but hides it behind the
                        // failed state.
                        setLoadingLayoutState(1);
                        ToastUtil.show(getActivity(), LeaveFailMessageUtil.getLocalizeMessage(getActivity(), result));
                    }
                }, new RxOnError(getActivity()) {
                    @Override
                    public void error(Throwable e) {
                        // An error with no message shows only the failed state, with no toast.
                        setLoadingLayoutState(1);
                        if (e != null && e.getMessage() != null) {
                            ToastUtil.show(getActivity(), e.getMessage());
                        }
                    }
                });
    }

    private void updateView() {
        item_leave_name.getTvLabel().setText(getString(R.string.leave_type));
        item_leave_name.getTvContent().setText(leaveDetail.getLeaveName());
        start_date.getTvLabel().setText(getString(R.string.start_date));
        // Dates arrive in DATE_PATTERN and are shown without their time part.
        start_date.getTvContent().setText(TimeUtil.convertTimeString(leaveDetail.getStartDate(), DATE_PATTERN, "yyyy/MM/dd"));
        end_date.getTvLabel().setText(getString(R.string.end_date));
        end_date.getTvContent().setText(TimeUtil.convertTimeString(leaveDetail.getEndDate(), DATE_PATTERN, "yyyy/MM/dd"));
        item_num_day.getTvLabel().setText(getString(R.string.applied_days));
        item_num_day.getTvContent().setText(ToolUtil.formatNumber(leaveDetail.getNumberOfDay()));
        item_apply_day.getTvLabel().setText(getString(R.string.applied_on));
        item_apply_day.getTvContent().setText(TimeUtil.convertTimeString(leaveDetail.getApplyDate(), DATE_PATTERN, "yyyy/MM/dd"));
        item_reason.getTvLabel().setText(getString(R.string.leave_reason));
        item_reason.setTvContent(EmojiUtil.unicodeToUtf8(leaveDetail.getReason()));
        item_status.getTvLabel().setText(getString(R.string.status));
        item_status.getTvContent().setText(LeaveUtil.getStatusDesc(getActivity(), leaveDetail.getStatus()));

        // A new adapter on each update, so a retry after a success replaces the days instead of
        // adding to them.
        LeaveEnquiryDetailAdapter adapter = new LeaveEnquiryDetailAdapter(getContext());
        // All the days are converted into the same display pattern as the fields above, one row
        // each.
        adapter.addAll(TimeUtil.convertDateStringList(leaveDetail.getDateStrings(), DATE_PATTERN, "yyyy/MM/dd"));
        recyclerView.setAdapter(adapter);

        // Both cards go through the same routine; only the label and the getters differ.
        updateManagerCard(lcvLeaveManager, getString(R.string.leave_manager), leaveDetail.getLeaveManagerEncodedIcon(),
                leaveDetail.getLeaveManagerName(), leaveDetail.getLeaveManagerDepartment(),
                leaveDetail.getLeaveManagerPosition(), leaveDetail.getLeaveManagerAction(),
                leaveDetail.getLeaveManagerComment());
        updateManagerCard(lcvRosterManager, getString(R.string.roster_manager), leaveDetail.getRosterManagerEncodedIcon(),
                leaveDetail.getRosterManagerName(), leaveDetail.getRosterManagerDepartment(),
                leaveDetail.getRosterManagerPosition(), leaveDetail.getRosterManagerAction(),
                leaveDetail.getRosterManagerComment());

        // Only an application still waiting for a decision can be withdrawn by its applicant.
        if ("in_progress".equals(leaveDetail.getStatus())) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    /**
     * An approver with no action yet keeps the mask over the card, with a text for the application's status.
     */
    private void updateManagerCard(LeaveCardView card, String managerType, Bitmap avatar, String name,
                                   String department, String position, String action, String comment) {
        card.setManagerType(managerType);
        // The mask text follows the application's status, not this manager's action.
        card.setMaskTextByStatus(leaveDetail.getStatus());
        // Without an encoded icon the card falls back to the default avatar drawable.
        if (avatar != null) {
            card.setManagerAvatar(avatar);
        } else {
            card.setManagerAvatar(R.drawable.avatar);
        }
        card.setManagerInfo(EmojiUtil.unicodeToUtf8(name), department, position);
        card.setManagerAction(action);
        card.setLabelAndComment(getString(R.string.manager_comment), EmojiUtil.unicodeToUtf8(comment));
    }

    void onBackClick() {
        // Same as the system back: finishes the activity.
        onBackPressed();
    }

    /**
     * Asks for the cancel reason; an empty reason is refused with a message before anything is sent.
     */
    void onMenuClick() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.cancel_leave)
                .customView(R.layout.view_input_leave_cancel_reason, true)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    // et_reason lives in the custom layout passed to customView.
                    EditText etReason = (EditText) dialog.findViewById(R.id.et_reason);
                    String reason = etReason.getText().toString().trim();
                    // Input that is only whitespace counts as empty after trim.
                    if (reason.isEmpty()) {
                        ToastUtil.show(getActivity(), getString(R.string.leave_reason_cannot_empty));
                        return;
                    }
                    // Only a non-empty, trimmed reason is sent.
                    cancelLeave(reason);
                })
                .show();
    }

    private void cancelLeave(String reason) {
        DialogUtil.showLoadingDialog(getActivity(), getString(R.string.loading));
        RetrofitHelper.cancelLeave(leaveAppId, reason)
                .compose(bindToLifecycle())
                .subscribe(result -> {
                    DialogUtil.hideLoadingDialog();
                    // Success closes the activity rather than refreshing this screen.
                    if (result.isSuccessful()) {
                        ToastUtil.show(getActivity(), getString(R.string.cancel_leave_success), Toast.LENGTH_SHORT);
                        // getActivity can be null once the fragment is detached, so the finish is
                        // guarded.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        // A refused cancel leaves the screen open, so the user can try again.
                        ToastUtil.show(getActivity(), LeaveFailMessageUtil.getLocalizeMessage(getActivity(), result));
                    }
                }, new RxOnError(getActivity()) {
                    @Override
                    public void error(Throwable e) {
                        DialogUtil.hideLoadingDialog();
                        if (e != null && e.getMessage() != null) {
                            ToastUtil.show(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
        // Returns true: back is handled here by finishing the activity.
        return true;
    }
}
