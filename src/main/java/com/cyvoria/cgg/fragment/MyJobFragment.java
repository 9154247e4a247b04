/*
 * Shows a searchable job list and a button for uploading pending punch data. The keyword field and
 * two spinners set the filters, and GetJobListThread sends them to HttpUtil.getJobList on a
 * background thread. Both background threads and the timer report back only by posting numeric
 * codes to mHandler, whose switch updates the views. When punch data is waiting, the upload icon
 * is shown and a Timer polls every five seconds; once nothing is left, code 73 hides the icon and
 * stops the timer. initData must run before initView, because initSpinner reads rangeArray and
 * statusArray.
 */
package com.cyvoria.cgg.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.JobDetailActivity;
import com.cyvoria.cgg.adapter.JobAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.custom.view.ItemEditTextView;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.Job;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class MyJobFragment extends BaseFragment {

    private static final String TAG = MyJobFragment.class.getCanonicalName();

    ImageView ivUpload;
    ImageView more;
    TextView tvTitle;
    Button search;
    ProgressBar progressBar;
    ItemEditTextView iEtvKeyword;
    ItemSpinnerView isvRange;
    ItemSpinnerView isvStatus;
    AppBarLayout appBar;
    EasyRecyclerView mEasyRecyclerView;


    /**
     * Timer and task are created together by startTimer and cleared together by cancelTimer, so
     * both are null whenever no polling is active.
     */
    private Timer timer;
    private TimerTask task;
    private GetJobListThread mGetJobListThread;


    /**
     * These hold the request values sent to getJobList, chosen by spinner position; the spinners
     * themselves show the strings from R.array.range and R.array.status.
     */
    private String[] rangeArray, statusArray;
    private String itemRange, itemStatus;

    private long companyId, employmentId;
    private String searchText;
    private ArrayList<Job> jobs = new ArrayList<>();
    private JobAdapter adapter;
    /**
     * Set to true by each search and passed to getJobList as read when the thread runs; the first
     * result handled afterwards sets it to false, so later load-more requests go out with false.
     */
    private boolean isFirst = true;


    /**
     * The isAdded check drops results that arrive after the fragment is detached. The progress
     * dialog is hidden for every code, including the upload codes.
     */
    private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) return;

            DialogUtil.hideCustomProgressDialog();
            switch (msg.what) {
                // job list loaded
                case 74:
                    // The field is replaced rather than filled, and the item click listener reads
                    // jobs.get(position), so this list must stay in the same order as the
                    // adapter's items.
                    jobs = (ArrayList<Job>) msg.obj;
                    ToastUtil.makeTextImmediately(getString(R.string.load_completed), Toast.LENGTH_SHORT);
                    updateJobList();
                    break;

                // job list failed to load
                case 75:
                    ToastUtil.makeTextImmediately(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    break;

                // no network
                case 66:
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    break;

                // no punch data left to upload
                case 73:
                    // Code 73 comes from the polling task once the store is empty; the progress
                    // bar is then shown for one second as a brief "done" signal.
                    hideUploadAndCancelTimer();

                    progressBar.setVisibility(View.VISIBLE);

                    mHandler.postDelayed(() -> progressBar.setVisibility(View.GONE), 1000);
                    break;

                // punch data uploaded
                case 71:
                    progressBar.setVisibility(View.GONE);
                    break;

                // punch data waiting for upload
                case 70:
                    // Code 70 can arrive more than once (from initBehavior and onResume);
                    // startTimer cancels any earlier task, so only one poller runs.
                    showUploadAndStartTimer();
                    break;

                // punch data upload failed
                case 72:
                    // A failed upload shows the icon again and restarts polling so the user can
                    // retry.
                    progressBar.setVisibility(View.GONE);
                    showUploadAndStartTimer();
                    ToastUtil.makeTextImmediately(getString(R.string.upload_false), Toast.LENGTH_SHORT);
                    break;
            }
        }

        private void updateJobList() {

            // The local flag is the inverse of the field. Example: after a search the field is
            // true, so the local flag is false and load-more stays enabled; on a later load-more
            // result the field is already false, so the local flag is true and stopMore ends
            // paging.
            boolean isFirst = !MyJobFragment.this.isFirst;

            MyJobFragment.this.isFirst = false;

            if (jobs != null && !jobs.isEmpty()) {
                appBar.setExpanded(false);
            }

            // The adapter is refilled from the new list. An empty or null result switches the view
            // to its empty state and leaves isFirst cleared.
            if (jobs != null && !jobs.isEmpty()) {
                adapter.clear();
                adapter.addAll(jobs);
                adapter.notifyDataSetChanged();
                mEasyRecyclerView.showRecycler();

                appBar.setExpanded(false);

                if (isFirst) {
                    adapter.stopMore();
                }

            } else {
                if (mEasyRecyclerView != null)
                    mEasyRecyclerView.showEmpty();
            }
        }

        private void showUploadAndStartTimer() {
            ivUpload.setVisibility(View.VISIBLE);
            startTimer();
        }
    });


    @Override
    public int onBindLayoutID() {
        return R.layout.fra_my_job;
    }


    @Override
    public void initBehavior(View v) {
        tvTitle = (TextView) v.findViewById(R.id.title);
        iEtvKeyword = (ItemEditTextView) v.findViewById(R.id.ietv_keyword);
        isvRange = (ItemSpinnerView) v.findViewById(R.id.isv_range);
        isvStatus = (ItemSpinnerView) v.findViewById(R.id.isv_status);
        mEasyRecyclerView = (EasyRecyclerView) v.findViewById(R.id.recycler_view);
        ivUpload = (ImageView) v.findViewById(R.id.iv_upload);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        appBar = (AppBarLayout) v.findViewById(R.id.appbar);
        search = (Button) v.findViewById(R.id.bt_search);
        more = (ImageView) v.findViewById(R.id.more);

        ivUpload.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a network, only a toast is shown and the icon and timer stay as
                        // they are.
                        if (ToolUtil.checkNetworkState(getActivity())) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The icon and polling are stopped before the upload, and
                            // SendPunchCardDataThread shows them again through code 72 if data
                            // remains.
                            hideUploadAndCancelTimer();
                            if (DealPunchCard.hasPunchData()) {
                                new SendPunchCardDataThread().start();
                            } else {
                                mHandler.postDelayed(() -> progressBar.setVisibility(View.GONE), 1000);
                            }
                        } else
                            ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    }
                }
        );

        tvTitle.setOnClickListener(view -> onClickTitle());
        more.setOnClickListener(v1 -> onClickMore());
        search.setOnClickListener(v1 -> onClickBtnSearch());

        initData();
        initView();

        // Posted so the check runs after the views above are set up; onResume repeats it each time
        // the fragment becomes visible.
        mHandler.post(() -> {
            if (DealPunchCard.hasPunchData()) {
                mHandler.sendEmptyMessage(70);
            }
        });
    }


    private void initView() {

        tvTitle.setText(R.string.my_job);

        initRecyclerView();

        iEtvKeyword.getTvLabel().setText(R.string.keyword);
        iEtvKeyword.getEtContent().setHint(R.string.search_hint);
        isvRange.getTvLabel().setText(R.string.range);
        isvStatus.getTvLabel().setText(R.string.status);


        initSpinner();
    }

    private void initRecyclerView() {
        mEasyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        adapter = new JobAdapter(getActivity(), jobs);
        // The position indexes jobs directly, so the adapter must not hold items beyond those
        // copied from jobs.
        adapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(getActivity(), JobDetailActivity.class);

            Job job = jobs.get(position);

            long jobId = job.getId();
            long employmentId = job.getEmploymentId();

            intent.putExtra("jobOrderId", jobId);
            intent.putExtra("employmentId", employmentId);
            startActivity(intent);
        });
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Paging is only attempted when at least ten jobs are shown. For example, seven
                // results call stopMore at once, while ten start another request with the current
                // filters and searchText.
                if (jobs != null && jobs.size() >= 10)
                    start2Refresh();
                else
                    adapter.stopMore();
            }

            @Override
            public void onMoreClick() {

            }
        });
        adapter.setNoMore(R.layout.view_no_more, new RecyclerArrayAdapter.OnNoMoreListener() {

            @Override
            public void onNoMoreShow() {

            }

            @Override
            public void onNoMoreClick() {

            }
        });


        mEasyRecyclerView.setAdapter(adapter);

        attachView(appBar, adapter);
    }


    private void initSpinner() {
        Resources resources = getResources();

        ArrayList<String> rangeArrayList = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.range)));
        ArrayList<String> statusArrayList = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.status)));

        isvRange.setDatas(rangeArrayList);
        // Each listener maps the chosen index to the request value at the same index, so each
        // spinner's entries must line up with its array.
        isvRange.setOnSpinnerUpdateListener(index -> itemRange = rangeArray[index]);

        isvStatus.setDatas(statusArrayList);
        isvStatus.setOnSpinnerUpdateListener(index -> itemStatus = statusArray[index]);


        // Until the user changes a spinner, requests use the first values, "me" and "open".
        itemRange = rangeArray[0];
        itemStatus = statusArray[0];
    }

    private void initData() {
        rangeArray = new String[]{"me", "all"};

        statusArray = new String[]{"open", "done", "all"};

        // With no company, both ids stay at their default of 0 and are still sent with the
        // request.
        Company company = EmployeeApplication.getInstance().getCompany();
        if (company != null) {
            companyId = company.getCompanyId();
            employmentId = company.getId();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(() -> {
            if (DealPunchCard.hasPunchData()) {
                mHandler.sendEmptyMessage(70);
            }
        });
    }


    /**
     * searchText is captured only here, so text typed afterwards is ignored by load-more requests
     * until the button is pressed again.
     */
    void onClickBtnSearch() {

        searchText = iEtvKeyword.getEtContent().getText().toString();

        DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.loading));

        isFirst = true;
        start2Refresh();

    }


    void onClickMore() {
        EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
    }

    void onClickTitle() {
        appBar.setExpanded(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is stopped with the view so the polling task no longer posts codes for views
        // that are gone.
        cancelTimer();
    }

    private void hideUploadAndCancelTimer() {
        // Any animation on the icon is cleared first so the hidden icon keeps no running
        // animation.
        ivUpload.clearAnimation();
        ivUpload.setVisibility(View.GONE);
        cancelTimer();
    }

    private TimerTask getNewTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so it only posts a code; code 73 then
                // cancels this timer on the handler's side.
                if (!DealPunchCard.hasPunchData()) {
                    mHandler.sendEmptyMessage(73);
                }
            }
        };
    }

    private void startTimer() {
        // A cancelled java.util.Timer cannot schedule again, and cancelTimer sets it to null, so a
        // new Timer is created each time. The task first runs after one second, then every five
        // seconds.
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
        }
        task = getNewTimerTask();

        timer.schedule(task, 1000, 5000);
    }

    private void cancelTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void start2Refresh() {
        mGetJobListThread = new GetJobListThread();
        mGetJobListThread.start();
    }


    private class GetJobListThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Each run checks the network again, so a request started by load-more also reports
            // code 66 when offline.
            if (ToolUtil.checkNetworkState(getActivity())) {

                Map<String, Object> resultMap = HttpUtil.getJobList(
                        employmentId, companyId, itemRange, itemStatus, searchText, isFirst);

                // For these two broadcast types the thread ends without posting any code.
                if ("tokenTimeOut".equals(resultMap.get("broadcastType"))) {
                    return;
                }

                if ("noSuchEmployment".equals(resultMap.get("broadcastType"))) {
                    return;
                }

                // A missing "jobs" entry is treated as a failed load (75); an empty list is still
                // passed on as 74.
                ArrayList<Job> returnJobs = (ArrayList<Job>) resultMap.get("jobs");
                if (returnJobs != null) {
                    // The new list travels with message 74 and is swapped in on the main thread.
                    mHandler.obtainMessage(74, returnJobs).sendToTarget();
                } else
                    mHandler.sendEmptyMessage(75);

            } else
                mHandler.sendEmptyMessage(66);
        }
    }


    private class SendPunchCardDataThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // After uploadData, success is judged by what remains in the store, not by the
                // call itself: leftover data gives 72, an empty store gives 71.
                if (ToolUtil.checkNetworkState(getActivity())) {
                    DealPunchCard.uploadData();

                    if (DealPunchCard.hasPunchData()) {
                        mHandler.sendEmptyMessage(72);
                    } else {
                        mHandler.sendEmptyMessage(71);
                    }
                } else {
                    mHandler.sendEmptyMessage(72);
                }
            } catch (Exception e) {
                // Some exceptions have a null message, so toString is logged instead; any
                // exception is reported as a failed upload.
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                mHandler.sendEmptyMessage(72);
            }
        }
    }
}
