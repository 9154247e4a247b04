/*
 * Shows one employee's time card for a single chosen day, behind a company-status check. On
 * creation the date defaults to today and the list is set up. RetrofitHelper.getCompanyStatus then
 * runs off the main thread; only when its data is true does a GetTimeRecordsThread fetch records
 * for the selected day, and otherwise a status message is shown. The worker thread stores the
 * first returned record in mTimeRecord and reports its outcome to the main-thread handler with a
 * message code. The handler then updates the loading layout, the header and the adapter. Picking a
 * date in the date picker stores it and starts another fetch, and disposing mDisposable in
 * onDestroy also makes the handler drop later messages.
 */
package com.cyvoria.cgg.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.adapter.TimeCardListAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.custom.view.LoadingLayout;
import com.cyvoria.cgg.data.CardItem;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.TimeRecord;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.network.customrx.RxSchedulersHelper;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.view.DividerItemDecoration;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TimeCardHistoryFragment extends Fragment {

    RelativeLayout rlCheckCompanyStatus;
    RelativeLayout rlTimeCard;
    TextView tvDate;
    TextView tvHeader;
    LinearLayout linearLayout;
    ImageView more;
    RecyclerView rvCard;
    LoadingLayout llLoading;
    TextView tvStatusTips;
    TextView tvTitle;

    private final CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * The selected day, with mMonth zero-based as in Calendar and DatePickerDialog; these fields
     * are written on the main thread and read by the worker thread when a fetch starts.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    private TimeCardListAdapter mAdapter;
    /**
     * The latest fetched record, passed from the worker thread to the handler; a day with no
     * records yields an empty TimeRecord here, not null.
     */
    private TimeRecord mTimeRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_card_history, container, false);
        tvTitle = view.findViewById(R.id.title);
        rlCheckCompanyStatus = view.findViewById(R.id.rl_check_company_status);
        tvStatusTips = view.findViewById(R.id.tv_status_tips);
        llLoading = view.findViewById(R.id.ll_loading);
        rlTimeCard = view.findViewById(R.id.rl_time_card);
        tvHeader = view.findViewById(R.id.tv_header);
        rvCard = view.findViewById(R.id.rv_card);
        tvDate = view.findViewById(R.id.tv_date);
        linearLayout = view.findViewById(R.id.ll_date);
        more = view.findViewById(R.id.more);

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMore();
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDate();
            }
        });

        // The selection is seeded with today before initView runs, because initRecyclerView writes
        // the date label from these fields.
        Calendar c = Calendar.getInstance();
        this.mYear = c.get(Calendar.YEAR);
        this.mMonth = c.get(Calendar.MONTH);
        this.mDay = c.get(Calendar.DAY_OF_MONTH);

        initView();
        checkCompanyStatus();
        return view;
    }

    private void initView() {
        tvTitle.setText(R.string.time_card_history);
        initRecyclerView();
    }

    private void initRecyclerView() {
        rvCard.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCard.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        this.mAdapter = new TimeCardListAdapter(getContext());
        rvCard.setAdapter(mAdapter);
        tvDate.setText(formatDateString(mYear, mMonth, mDay));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels a pending company-status request so its callbacks do not reach the
        // destroyed views; it also makes the handler ignore messages from fetch threads that
        // finish later.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        hideLoadingDialog();
    }

    private void checkCompanyStatus() {
        // This dialog stays up until either showStatusTips hides it or the handler hides it when a
        // fetch thread reports back.
        showLoadingDialog();
        final Disposable subscribe = RetrofitHelper.getCompanyStatus()
                .compose(RxSchedulersHelper.schedulerNewThreadToMain())
                .subscribe(result -> {
                    // True data means the feature is available. llLoading shows loading while
                    // fetching, is gone on success and shows the error on failure.
                    if (result.getData()) {
                        rlCheckCompanyStatus.setVisibility(View.GONE);
                        llLoading.setState(LoadingLayout.STATE_LOADING);
                        rlTimeCard.setVisibility(View.GONE);
                        new GetTimeRecordsThread().start();
                    } else {
                        // With code 200 a fixed localized tip is shown instead of the server text;
                        // any other code shows result.getMessage() as the reason.
                        if (result.getCode() == 200) {
                            showStatusTips(getString(R.string.feature_avail_for_ent_user));
                        } else {
                            showStatusTips(result.getMessage());
                        }
                    }
                }, new RxOnError(getContext()) {

                    @Override
                    public void error(Throwable e) {
                        // Falls back to a generic localized string when the throwable or its
                        // message is null.
                        if (e != null && e.getMessage() != null) showStatusTips(e.getMessage());
                        else showStatusTips(getString(R.string.fail_to_get_data));
                    }
                });
        mDisposable.add(subscribe);
    }

    /**
     * Reveals the status panel and closes the loading dialog opened in checkCompanyStatus; the
     * time card area stays hidden on this path.
     */
    private void showStatusTips(String s) {
        rlCheckCompanyStatus.setVisibility(View.VISIBLE);
        hideLoadingDialog();
        tvStatusTips.setVisibility(View.VISIBLE);
        tvStatusTips.setText(s);
    }

    private void showLoadingDialog() {
        DialogUtil.showCustomProgressDialog(requireContext(), getString(R.string.loading));
    }

    private void hideLoadingDialog() {
        DialogUtil.hideCustomProgressDialog();
    }

    /**
     * Each request starts a new instance that runs one blocking HTTP fetch for the selected day;
     * results reach the UI only through handler messages.
     */
    private class GetTimeRecordsThread extends Thread {

        @Override
        public void run() {
            super.run();
            // One fetch at a time, so the shared formatter and mTimeRecord are never used at once
            // and each fetch reads the date chosen most recently when it starts.
            synchronized (dateFormat) {
                boolean checkNetWork = ToolUtil.checkNetworkState(getActivity());
                if (checkNetWork) {
                    String date = getTime(mYear, mMonth, mDay);
                    Map<String, Object> responseData = HttpUtil.getEmployeeTimeRecords(
                            EmployeeApplication.getInstance().getCompany().getId(), date, date);

                    // These two broadcast types return without a handler message, so the loading
                    // dialog and the loading state set before the thread started are not changed
                    // here.
                    if ("tokenTimeOut".equals(responseData
                            .get("broadcastType"))) return;

                    if ("noSuchEmployment".equals(responseData
                            .get("broadcastType"))) return;

                    List<TimeRecord> timeRecords = (List<TimeRecord>) responseData
                            .get("timeRecords");

                    // Only the first record is used. A null list counts as failure (code 36),
                    // while an empty list becomes a blank TimeRecord and still counts as success
                    // (code 35).
                    if (timeRecords != null) {
                        if (!timeRecords.isEmpty()) {
                            mTimeRecord = timeRecords.get(0);
                        } else {
                            mTimeRecord = new TimeRecord();
                        }
                        handler.sendEmptyMessage(35);
                    } else {
                        handler.sendEmptyMessage(36);
                    }
                } else {
                    handler.sendEmptyMessage(28);
                }
            }
        }

        /**
         * format the start of the given day
         *
         * @param year
         * @param month
         * @param day
         * @return
         */
        private String getTime(int year, int month, int day) {
            // The instance comes from Calendar.getInstance, so the start of day is in the device's
            // default time zone, and dateFormat appends that zone's offset. For example, month 0
            // and day 5 give ...-01-05T00:00:00 followed by the offset.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, day);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date time = cal.getTime();
            return dateFormat.format(time.getTime());
        }
    }

    /**
     * Adds one because the stored month is zero-based. Parts are not zero-padded, so month index 0
     * and day 5 render as year-1-5.
     */
    private String formatDateString(int year, int month, int day) {
        month++;
        return year + "-" + month + "-" + day;
    }

    void onClickDate() {
        // The dialog opens on the current selection. On confirm, the new day becomes the selection
        // and the card area is hidden behind the loading state until the handler receives the
        // result.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            mYear = year;
            mMonth = month;
            mDay = dayOfMonth;
            tvDate.setText(formatDateString(mYear, mMonth, mDay));
            llLoading.setState(LoadingLayout.STATE_LOADING);
            rlTimeCard.setVisibility(View.GONE);
            new GetTimeRecordsThread().start();
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.hideCustomProgressDialog();
            // The dialog was already hidden above, but once onDestroy has disposed the
            // CompositeDisposable, late results are dropped here and do not update released views.
            if (mDisposable == null || mDisposable.isDisposed()) return;
            switch (msg.what) {
                case 28: {// almost no network
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    llLoading.setState(LoadingLayout.STATE_ERROR);
                    rlTimeCard.setVisibility(View.GONE);
                    break;
                }
                case 35: {
                    llLoading.setState(LoadingLayout.STATE_GONE);
                    rlTimeCard.setVisibility(View.VISIBLE);
                    // mTimeRecord may be a blank TimeRecord for a day with no records; showHeader
                    // then hides the header unless a non-empty shift instruction is present.
                    showHeader(mTimeRecord);
                    mAdapter.setDatas(CardItem.getFromTimeRecord(mTimeRecord, getContext()));
                    break;
                }
                case 36: {
                    ToastUtil.makeTextImmediately(getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT);
                    llLoading.setState(LoadingLayout.STATE_ERROR);
                    rlTimeCard.setVisibility(View.GONE);
                    break;
                }
                default: {
                    break;
                }
            }
        }

        private void showHeader(TimeRecord timeRecord) {
            if (timeRecord != null && timeRecord.getShiftInstruction() != null && !timeRecord.getShiftInstruction().isEmpty()) {
                tvHeader.setVisibility(View.VISIBLE);
                tvHeader.setText(timeRecord.getShiftInstruction());
            } else {
                tvHeader.setVisibility(View.GONE);
            }
        }
    };

    void onClickMore() {
        EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
    }
}
