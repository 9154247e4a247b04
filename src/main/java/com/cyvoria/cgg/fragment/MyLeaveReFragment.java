/*
 * Fetches the leave types from the network before building a two-tab pager of leave enquiry
 * screens. A LoadingLayout overlay shows loading or error states and offers a retry that repeats
 * the fetch. On success the overlay is hidden, the pager and tab listener are set up, the list is
 * stored in LeaveTypeManager, and a BaseEvent with code 1 is posted on the EventBus.
 */
package com.cyvoria.cgg.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.cyvoria.cgg.base.BaseEvent;
import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.custom.view.LoadingLayout;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.module.myleave.LeaveTypeManager;
import com.cyvoria.cgg.module.myleave.leaveenquiry.LeaveEnquiryFragment;
import com.cyvoria.cgg.module.myleave.manager.leaveapplication.EmployeeLeaveEnquiryFragment;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.network.customrx.RxThrowable;
import com.cyvoria.cgg.staff.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class MyLeaveReFragment extends BaseFragment {
    ImageView ivMore;
    TabLayout tlMenu;
    ViewPager2 vpContainer;
    LoadingLayout loadingLayout;
    RelativeLayout rlLoadingContainer;
    TextView tvTitle;

    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_my_leave_re;
    }

    @Override
    public void initBehavior(View v) {
        ivMore = v.findViewById(R.id.more);
        tlMenu = v.findViewById(R.id.tl_menu);
        loadingLayout = v.findViewById(R.id.loading_layout);
        rlLoadingContainer = v.findViewById(R.id.rl_loading_container);
        tvTitle = v.findViewById(R.id.title);
        vpContainer = v.findViewById(R.id.vp_container);

        // The menu icon does not open a menu here; it posts a "toggleMenu" NavigationEvent to the
        // EventBus.
        ivMore.setOnClickListener(view -> EventBus.getDefault().post(new NavigationEvent("toggleMenu")));
        tvTitle.setText("");

        loadingLayout.setRetryText(getText(R.string.error_retry).toString());
        loadingLayout.setRetryClickListener(v1 -> getLeaveTypeFromNet());
        // The first fetch is delayed by 300 ms through the loading layout's own post queue.
        loadingLayout.postDelayed(this::getLeaveTypeFromNet, 300);
    }

    /**
     * This runs only after a successful fetch, so the pager has no adapter while loading or after
     * a failure.
     */
    private void initFragment() {
        vpContainer.setAdapter(new FragmentStateAdapter(
                Objects.requireNonNull(getChildFragmentManager()),
                getViewLifecycleOwner().getLifecycle()
        ) {
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is the leave enquiry screen; position 1, the only other item, is the
                // employee leave enquiry screen.
                if (position == 0) {
                    return new LeaveEnquiryFragment();
                } else {
                    return new EmployeeLeaveEnquiryFragment();
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // Swiping is disabled, so the tab listener below is the only way to change pages.
        vpContainer.setUserInputEnabled(false);

        tlMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vpContainer.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The values used in this class are 0 (loading), 1 (error) and -1 (done, which hides the
     * overlay). The state is passed to the loading layout in every case.
     */
    public void setLoadingLayoutState(int status) {
        if (status == -1) {
            rlLoadingContainer.setVisibility(View.GONE);
        } else {
            rlLoadingContainer.setVisibility(View.VISIBLE);
        }
        loadingLayout.setState(status);
    }

    private void getLeaveTypeFromNet() {
        // The overlay is shown in its loading state before each request, including retries.
        setLoadingLayoutState(0);
        RetrofitHelper.getLeaveType()
                .compose(bindToLifecycle())
                .subscribe(leaveTypeInfoList -> {
                    if (leaveTypeInfoList.isSuccessful()) {
                        setLoadingLayoutState(-1);
                        initFragment();
                        // The list is stored in LeaveTypeManager before the event is posted, so
                        // subscribers can already read it from there.
                        LeaveTypeManager.getInstance().setLeaveTypeList(leaveTypeInfoList.getData());
                        EventBus.getDefault().post(new BaseEvent(1, null));
                    } else {
                        setLoadingLayoutState(1);
                        // Any failed response shows the error state; only the "noSuchEmployment"
                        // message also produces a toast.
                        if ("noSuchEmployment".equals(leaveTypeInfoList.getMessage())) {
                            ToastUtil.show(getActivity(), getString(R.string.no_such_employment));
                        }
                    }
                }, new RxOnError(getContext()) {
                    @Override
                    public void error(Throwable e) {
                        setLoadingLayoutState(1);
                        // Only RxThrowable errors have their message shown; other errors just show
                        // the error state and its retry.
                        if (e != null && e.getMessage() != null && e instanceof RxThrowable) {
                            ToastUtil.show(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
