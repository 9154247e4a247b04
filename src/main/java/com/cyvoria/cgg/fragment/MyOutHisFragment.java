/*
 * Shows the user's outdoor punch history for the current company and lets them upload punch
 * records that are still waiting to be sent. When the view is created, a background thread checks
 * for pending punches and loads the history. It fetches from the network and merges with the local
 * database copy, or falls back to the database alone when offline. Each outcome is posted as a
 * numeric code to mHandler, whose callback updates the list, tip text, upload icon and progress
 * bar. While pending data exists, the upload icon stays visible and a Timer polls the queue every
 * five seconds; once the queue is empty, code 73 hides the icon and stops polling. The lists field
 * is written by the worker thread and read by the handler and the item click listener.
 */
package com.cyvoria.cgg.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvoria.cgg.activity.MyOutHisDetailActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.adapter.MyOutHisAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ComparatorUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.view.ImageTextMenuView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class MyOutHisFragment extends Fragment {

    private static final String TAG = MyOutHisFragment.class.getName();
    private ImageView ivUpload;
    private TextView tvTitle, tvTip;
    private ListView listView;
    /**
     * Null until the history thread assigns it; it is replaced wholesale, never cleared.
     */
    private ArrayList<OutdoorHistoryInfo> lists;
    private Company company;
    /**
     * Set true in onDestroyView and back to false in onResume; the history thread reads it after
     * the network call to skip posting results for a torn-down view.
     */
    private boolean isDestroy = false;
    /**
     * Timer and task are created together by startTimer and nulled together by cancelTimer, so
     * both are null whenever no polling is running.
     */
    private Timer timer;
    private TimerTask task;
    private ProgressBar progressBar;
    /**
     * Receives codes from the history thread, the upload thread and the polling TimerTask, so one
     * switch drives all view updates.
     */
    private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after the fragment is detached, and getString on a
            // detached fragment throws IllegalStateException.
            if (!isAdded()) {//判空处理
                return;
            }
            // Runs for every code, including the upload ones, where the dialog is usually not
            // showing.
            DialogUtil.hideCustomProgressDialog();
            switch (msg.what) {
                // 28: 从数据库获取成功, 22: 从网络获取成功
                case 28:
                case 22:
                    // Codes 28 (database) and 22 (network) are only sent when lists is non-null,
                    // so showListView need not check for null.
                    showListView();
                    break;
                // 获取失败
                case 38:
                    ToastUtil.makeTextImmediately(getString(R.string.load_fail), Toast.LENGTH_LONG);
                    break;
                // 打卡数据已发送
                case 73:
                    // Code 73 comes from the polling task once the pending queue is empty. The
                    // progress bar is flashed for one second as feedback.
                    hideUploadAndCancelTimer();
                    progressBar.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(() -> progressBar.setVisibility(View.GONE), 1000);
                    break;
                // 有待上传的打卡数据
                case 70:
                    showUploadAndStartTimer();
                    break;
                // 上传失败
                case 72:
                    // Code 72 means the upload threw or records are still queued, so the icon
                    // returns and polling restarts.
                    progressBar.setVisibility(View.GONE);
                    showUploadAndStartTimer();
                    ToastUtil.makeTextImmediately(getString(R.string.upload_false), Toast.LENGTH_SHORT);
                    break;
                // 上传成功
                case 71:
                    progressBar.setVisibility(View.GONE);
                    break;

            }
        }

        private void showListView() {
            // An empty result shows the "no content" tip; otherwise a fresh adapter is built over
            // lists on every call.
            if (lists.isEmpty()) {
                listView.setVisibility(View.GONE);
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(getString(R.string.no_content));
            } else {
                MyOutHisAdapter adapter = new MyOutHisAdapter(getActivity(), lists);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    Intent intent = new Intent(getActivity(), MyOutHisDetailActivity.class);
                    // Passes the record at the tapped position, so lists must not be replaced
                    // between render and click without re-rendering.
                    intent.putExtra("outdoorHistoryInfo", lists.get(position));
                    startActivity(intent);
                });
            }
        }

        private void showUploadAndStartTimer() {
            ivUpload.setVisibility(View.VISIBLE);
            // startTimer cancels any running timer first, so repeated 70/72 codes never stack
            // timers.
            startTimer();
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_myouthis, null);
        initView(view);
        // Must run after initView because handler messages touch the views it looks up.
        initData();
        return view;
    }

    private void initData() {
        company = EmployeeApplication.getInstance().getCompany();
        // Without a company there is nothing to query, so the user is asked to add one instead of
        // loading.
        if (company != null) {
            DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.loading));
            new MyOutdoorHistoryThread().start();
        } else {
            dialogAddCompany(getActivity(), getString(R.string.note), getString(R.string.add_company_ask), getString(R.string.yes), getString(R.string.no));
        }
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        ImageView menu = (ImageView) view.findViewById(R.id.more);
        tvTitle = (TextView) view.findViewById(R.id.title);
        ivUpload = (ImageView) view.findViewById(R.id.iv_upload);
        ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtil.checkNetworkState(getActivity())) {
                    //有网络
                    progressBar.setVisibility(View.VISIBLE);
                    // The icon is hidden and polling stopped before uploading; the upload thread's
                    // 71/72 reply decides whether it comes back.
                    hideUploadAndCancelTimer();
                    // 先判断上传列表有无数据
                    if (DealPunchCard.hasPunchData()) {
                        // 有数据就启动上传线程
                        new SendPunchCardDataThread().start();
                    } else {
                        // With nothing queued there is no upload; the progress bar is shown for
                        // one second and the icon stays hidden.
                        mHandler.postDelayed(() -> progressBar.setVisibility(View.GONE), 1000);
                    }
                } else {
                    //没有网络
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NavigationEvent("toggleMenu"));

            }
        });

        tvTitle.setText(R.string.my_outdoor_history_l);
        ImageTextMenuView outdoor = (ImageTextMenuView) view.findViewById(R.id.outdoor);
        outdoor.setText(R.string.outdoor_l);
        outdoor.setImage(R.drawable.outdoor_work);
        outdoor.setLinecolor(R.color.line_red);
        // The history tab below only retitles the page because this fragment is already showing;
        // the outdoor tab switches fragments.
        outdoor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OutdoorFragment fragment = new OutdoorFragment();
                ((NavigationActivity) getActivity()).switchFragmentTo(fragment);

            }
        });

        ImageTextMenuView myoutdoorhistory = (ImageTextMenuView) view.findViewById(R.id.myOutHis);
        myoutdoorhistory.setText(R.string.my_outdoor_history_l);
        myoutdoorhistory.setImage(R.drawable.my_outdoor_history);
        myoutdoorhistory.setLinecolor(R.color.line_blue);
        myoutdoorhistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvTitle.setText(R.string.my_outdoor_history);


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        isDestroy = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroy = true;

        // Stops polling together with the view so the TimerTask no longer posts code 73.
        cancelTimer();

    }

    private class MyOutdoorHistoryThread extends Thread {
        @Override
        public void run() {
            super.run();
            //先判断上传列表有没有数据
            if (DealPunchCard.hasPunchData()) {
                //有数据则显示上传按钮
                mHandler.sendEmptyMessage(70);

            }
            FragmentActivity activity = getActivity();
            if (activity != null && ToolUtil.checkNetworkState(activity)) {
                //有网络
                Map<String, Object> map = HttpUtil.myOutdoorHistory(company.getCompanyId());
                // On token timeout the thread returns without sending any code to the handler.
                if ("tokenTimeOut".equals(map.get("broadcastType"))) {
                    return;
                }
                lists = (ArrayList<OutdoorHistoryInfo>) map.get("outdoorHistoryInfos");
                // Checked after the slow network call, because the view may have been destroyed
                // while it ran.
                if (isDestroy)
                    return;
                if (lists == null) {
                    mHandler.sendEmptyMessage(38);
                } else {
                    //获取数据库数据
                    ArrayList<OutdoorHistoryInfo> localList = DataBaseService.getInstance().getOutdoorHistory(company.getId(), company.getCompanyId());
                    if (localList != null && !localList.isEmpty()) {
                        // Network records are merged into the local list so that locally stored
                        // entries the server did not return are kept.
                        lists = dealData(lists, localList);
                    }
                    // The UI is told to render before the merged list is saved, so saving does not
                    // delay the display.
                    mHandler.sendEmptyMessage(22);
                    //保存数据到数据库
                    DataBaseService.getInstance().saveOutdoorHistory(company.getId(), company.getCompanyId(), lists);
                }
            } else {
                //获取数据库数据
                lists = DataBaseService.getInstance().getOutdoorHistory(company.getId(), company.getCompanyId());
                //数据库有数据
                if (lists != null) {
                    mHandler.sendEmptyMessage(28);
                } else {
                    mHandler.sendEmptyMessage(38);
                }
            }

        }

        /**
         * Appends each network record whose date and time pair is absent from fromLocal, mutating
         * and returning fromLocal itself. It sorts only if something was added and there are at
         * least two entries. Example: local {A, C} and network {A, B} give {A, C, B}, which is
         * then sorted by OUTDOOR_HISTORY_COMPARATOR. A null or empty local list returns the
         * network list unchanged.
         */
        private ArrayList<OutdoorHistoryInfo> dealData(ArrayList<OutdoorHistoryInfo> froNet, ArrayList<OutdoorHistoryInfo> fromLocal) {
            if (fromLocal == null || fromLocal.isEmpty()) {
                return froNet;
            }
            boolean isAdded = false;
            for (int i = 0; i < froNet.size(); i++) {
                if (!isHasInLocalData(froNet.get(i), fromLocal)) {
                    isAdded = true;
                    fromLocal.add(froNet.get(i));
                }
            }
            if (isAdded && fromLocal.size() > 1) {
                Collections.sort(fromLocal, ComparatorUtil.OUTDOOR_HISTORY_COMPARATOR);
            }
            return fromLocal;
        }

    }

    /**
     * Linear scan that matches on both recordDate and recordTime; info's date must be non-null or
     * equals throws. Called once per network record, the cost is network size times local size.
     */
    private boolean isHasInLocalData(OutdoorHistoryInfo info, ArrayList<OutdoorHistoryInfo> fromLocal) {
        boolean isHasInLocalData = false;
        for (int i = 0; i < fromLocal.size(); i++) {
            if (info.getRecordDate().equals(fromLocal.get(i).getRecordDate()) && info.getRecordTime().equals(fromLocal.get(i).getRecordTime())) {
                isHasInLocalData = true;
                break;
            }
        }
        return isHasInLocalData;
    }

    /**
     * The dialog cannot be dismissed by tapping outside; either button closes it. A null label
     * omits that button.
     */
    private void dialogAddCompany(Context context, String title, String message, String positiveButton, String navigationButton) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setTitle(title);
        alert.setMessage(message);
        if (positiveButton != null) {
            alert.setPositiveButton(positiveButton, (dialog, which) -> {
                // Throws NullPointerException if the fragment has lost its activity before the
                // tap.
                NavigationActivity navigation = (NavigationActivity) Objects.requireNonNull(getActivity());
                navigation.switch2EmployerListFragment();
                dialog.dismiss();
            });
        }
        if (navigationButton != null) {
            alert.setNegativeButton(navigationButton, (dialog, which) -> dialog.dismiss());
        }
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * 发送打卡数据
     */
    private class SendPunchCardDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Network state is checked again on this thread. If offline, no code is sent.
                if (ToolUtil.checkNetworkState(getActivity())) { //检测当前有无网络
                    DealPunchCard.uploadData();
                    // Success is judged by whether the queue is empty after uploadData, not by its
                    // return value: records left over are reported as failure 72.
                    if (DealPunchCard.hasPunchData()) {
                        mHandler.sendEmptyMessage(72);
                    } else {
                        mHandler.sendEmptyMessage(71);
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and reported the same way as leftover records.
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                mHandler.sendEmptyMessage(72);
            }
        }
    }

    private void hideUploadAndCancelTimer() {
        // Clears any animation before hiding so the icon does not keep animating while gone.
        ivUpload.clearAnimation();
        ivUpload.setVisibility(View.GONE);

        cancelTimer();
    }

    /**
     * A cancelled java.util.Timer cannot be rescheduled, so both references are dropped and
     * startTimer builds new ones.
     */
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

    private TimerTask getNewTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; it only posts a code and leaves view work to the
                // handler.
                if (!DealPunchCard.hasPunchData()) {
                    mHandler.sendEmptyMessage(73);
                }
            }
        };
    }

    private void startTimer() {
        cancelTimer();

        if (timer == null) {
            timer = new Timer();
        }

        task = getNewTimerTask();
        // The first check runs one second after start, then every five seconds until cancelled.
        timer.schedule(task, 1000, 5000);
    }
}
