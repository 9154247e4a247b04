/*
 * Shows one employee's punch records for yesterday, today and tomorrow, and starts the punch flow
 * for a chosen slot. On creation it either loads the stored company and its cached records on a
 * worker thread, or fetches the company list so the user can pick one. Further threads then fetch
 * server records and work-spot and face-recognition settings, and every result reaches the UI as a
 * numbered message to the handler built in initHandler. Records live in a three-element list
 * ordered tomorrow, today, yesterday, and the display, frozen check and cross-day check all index
 * it the same way. A timer polls pending punch data to toggle the upload icon, and a return from
 * PunchConfirmActivity with request code 4 reloads the records.
 */
package com.cyvoria.cgg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.PunchConfirmActivity;
import com.cyvoria.cgg.adapter.CompanyPopAdapter;
import com.cyvoria.cgg.adapter.PunchListAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.data.CardItem;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.TimeRecord;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.RSAUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.view.ImageTextMenuView;
import com.clj.fastble.BleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written by worker threads and read by the handler on the main thread; each thread
 * reports back only through mHandler messages.
 */
public class PunchListFragment extends Fragment {

    private static final String TAG = PunchListFragment.class.getCanonicalName();

    /**
     * Message code sent by the cache thread when its wait ends; the handler then sets isTimeUp,
     * after which late server results are dropped.
     */
    private final int TIME_UP = 4;
    /**
     * Message code sent when the company list cannot be fetched because the network is down.
     */
    private static final int NETWORK_UNAVAILABLE_COMPANIES = 1;
    /**
     * Message code sent by TimeRecordsLocalThread after it replaces timeRecords with the reloaded
     * cache.
     */
    private static final int READ_TIME_RECORDS_LOCAL = 3;
    /**
     * One Timer is reused across starts; cancelTimer cancels only the task, and onDestroy cancels
     * the Timer itself.
     */
    private Timer timer;
    /**
     * Replaced with a new task on every startTimer call, because a cancelled TimerTask cannot be
     * scheduled again.
     */
    private TimerTask task;
    private ProgressBar progressBar;
    private PunchListAdapter mPunchListAdapter;
    private ImageTextMenuView previousDate, showDate, nextDate;
    private View mRootView;
    /**
     * One of "todayDate", "previousDate" or "nextDate"; picks index 1, 2 or 0 of the three-record
     * list.
     */
    private String dateStatic;
    /**
     * Employment id from company.getId(); TimeRecordsThread sends it with the server records
     * request.
     */
    private long employmentId;
    private int colorOrange;
    private TextView dayMonth;
    private TextView tvWorkTip;
    private Handler mHandler;
    private PopupWindow popupWindow = null;
    /**
     * Set on the TIME_UP message; once true, TimeRecordsThread and GetWorkSpotsAndFRSettingThread
     * return without applying results, and message 35 no longer redraws.
     */
    private boolean isTimeUp = false;
    /**
     * Day string captured on the first resume, so a later resume on another day can be detected.
     */
    private String currentDate = "";
    /**
     * Checked by worker threads after long calls so they stop sending messages once the fragment
     * is destroyed.
     */
    private boolean isDestroy = false;
    /**
     * The three-record list (tomorrow, today, yesterday) that the UI shows; worker threads replace
     * it and the handler draws it.
     */
    private ArrayList<TimeRecord> timeRecords;
    /**
     * Cached records read by the cache thread and reordered to the current day; TimeRecordsThread
     * uses them as the merge baseline.
     */
    private ArrayList<TimeRecord> localRecords;
    private Company company;
    private ArrayList<Company> mCompanyList;
    private ArrayList<WorkSpotInfo> mWorkSpotInfoList;
    private String cardType;
    /**
     * Set just before launching PunchConfirmActivity so the next onPause keeps Bluetooth on.
     */
    private boolean isToPunchCard;
    private ImageView ivUpload;
    /**
     * Filled from the face-recognition setting; when true, punchCardWarning shows a tip dialog
     * before confirming.
     */
    private boolean isUnknownEmployee = false;
    /**
     * True when the stored work-spot list is non-empty; only then does onStart turn Bluetooth on.
     */
    private boolean hasCWS = false;
    //限制点击punchCard时的间隔
    private long clickTime = 0;
    /**
     * Date strings from ToolUtil.getDateTime for each tab, filled by initMenu; recordDate holds
     * the selected one and is passed to the confirm screen.
     */
    private String previousDateRecord = "";
    private String showDateTimeRecord = "";
    private String nextDateRecord = "";
    private String recordDate = "";

    public PunchListFragment() {
    }

    /**
     * SoftHandler bound to this fragment; the callback drops every message once the fragment is no
     * longer added, so late thread results cannot touch detached views.
     */
    private void initHandler() {
        mHandler = new SoftHandler<>(this, msg -> {
            if (!isAdded()) return;
            switch (msg.what) {

                case READ_TIME_RECORDS_LOCAL://  显示本地数据
                    initTimeRecordView(timeRecords, dateStatic);
                    break;
                case NETWORK_UNAVAILABLE_COMPANIES:
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    break;
                // Sent by GetCompanyListThread when a company list came back.
                case 8://  获取公司列表--多个公司用户会多选一个公司(singleEmployment)
                    chooseCompany();
                    break;
                // Sent by TimeRecordsThread after merging server and local records, even when the
                // merge threw; skipped redraw once the cache thread's wait has run out.
                case 35:
                    DialogUtil.hideCustomProgressDialog();
                    if (!isTimeUp) {
                        initTimeRecordView(timeRecords, dateStatic);
                    }
                    break;
                // Sent when the server returned no record list or no company list.
                case 25:
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                    break;
                case TIME_UP:
                    isTimeUp = true;
                    DialogUtil.hideCustomProgressDialog();
                    break;
                // Sent once the cached records are reordered; shows them at once, and only then
                // starts the network threads, so localRecords is ready as the merge baseline.
                case 49://  缓存数据成功
                    timeRecords = localRecords;
                    initTimeRecordView(timeRecords, dateStatic);
                    new TimeRecordsThread().start();//  获取线上数据
                    new GetWorkSpotsAndFRSettingThread().start();//  获取cwsOnsite数据
                    break;
                case 28://  网络不可用
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    break;
                // Upload finished with data still pending or threw; the icon and poll timer come
                // back. If Config.openByOther is set and under 60 000 ms have passed since
                // Config.openByOtherTime, every activity is closed.
                case 72:
                    progressBar.setVisibility(ProgressBar.GONE);
                    showUploadAndStartTimer();
                    ToastUtil.makeTextImmediately(getString(R.string.upload_false), Toast.LENGTH_SHORT);
                    if (Config.openByOther && (System.currentTimeMillis() - Config.openByOtherTime < 60 * 1000)) {
                        ActivityTaskManager.getInstance().closeAllActivity();
                    }
                    break;
                // Upload left no pending data; the same 60 000 ms rule applies before the spinner
                // is hidden.
                case 71:
                    if (Config.openByOther && (System.currentTimeMillis() - Config.openByOtherTime < 60 * 1000)) {
                        ActivityTaskManager.getInstance().closeAllActivity();
                    }
                    progressBar.setVisibility(ProgressBar.GONE);
                    break;
                // Sent by the poll task when pending data is gone: icon and timer stop, and the
                // spinner shows for 1000 ms.
                case 73:
                    hideUploadAndCancelTimer();
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    mHandler.postDelayed(() -> progressBar.setVisibility(ProgressBar.GONE), 1000);
                    break;
                // Sent by the cache thread when pending punch data exists at start.
                case 70:
                    showUploadAndStartTimer();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * initData runs before initMenu because initMenu switches on dateStatic, which initData sets;
     * a null string in a switch throws. Handler messages are handled only after this returns, so
     * the adapter from initMenu exists before any redraw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fra_punch_show, container, false);
        initData();
        initMenu(mRootView);
        return mRootView;
    }

    /**
     * When work spots exist and Bluetooth is off, turns it on and clears openBlueByElse, which
     * marks it as turned on here so onPause turns it off again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (hasCWS && !BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().enableBluetooth();
            EmployeeApplication.getInstance().setOpenBlueByElse(false);
        }
    }

    /**
     * On the first resume stores today's day string; if a later resume falls on another day it
     * posts switchPunchList and returns before restarting the upload timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentDate.isEmpty()) {
            currentDate = ToolUtil.getYearHourDay(System.currentTimeMillis());
        } else if (!currentDate.equals(ToolUtil.getYearHourDay(System.currentTimeMillis()))) {
            EventBus.getDefault().post(new NavigationEvent("switchPunchList"));
            return;
        }
        isDestroy = false;

        // The 500 ms delay gives the views time to settle before the pending-data check shows the
        // upload icon.
        mHandler.postDelayed(this::showUploadAndStartTimer, 500);
    }

    /**
     * Leaving for PunchConfirmActivity keeps Bluetooth on and resets the flag; any other pause
     * turns Bluetooth off only if this screen turned it on, then marks it as off.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isToPunchCard) {
            isToPunchCard = false;
        } else {
            if (!EmployeeApplication.getInstance().isOpenBlueByElse()) {
                BleManager.getInstance().disableBluetooth();
                EmployeeApplication.getInstance().setOpenBlueByElse(true);
            }
        }
        hideUploadAndCancelTimer();
    }

    /**
     * Stops only the poll task; the Timer thread survives until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Wires the header views. The upload icon needs a network; it hides itself and stops the poll
     * before starting SendPunchCardDataThread so the poll cannot report during the upload, and
     * with nothing pending the spinner shows for 1000 ms only.
     */
    private void initView(View view) {
        ImageView ivSetting = view.findViewById(R.id.more);
        TextView titleView = view.findViewById(R.id.title);
        ivUpload = view.findViewById(R.id.iv_upload);
        progressBar = view.findViewById(R.id.progressBar);
        ivUpload.setOnClickListener(v -> {
            if (ToolUtil.checkNetworkState(requireActivity())) {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                hideUploadAndCancelTimer();
                if (DealPunchCard.hasPunchData()) {
                    new SendPunchCardDataThread().start();
                } else {
                    mHandler.postDelayed(() -> progressBar.setVisibility(ProgressBar.GONE), 1000);
                }
            } else {
                ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
            }
        });
        ivSetting.setOnClickListener(v -> EventBus.getDefault().post(new NavigationEvent("toggleMenu")));
        if (isAdded()) {
            titleView.setText(R.string.punch_card);
        }
        // dayMonth must be found before updateTime writes to it; the date-record fields are still
        // empty here, so initMenu sets recordDate itself later.
        dayMonth = view.findViewById(R.id.dayMonth);
        updateTime(dateStatic);
        tvWorkTip = view.findViewById(R.id.tv_workTip);
    }

    /**
     * 初始化侧边菜单
     *
     * @param view 父级视图
     */
    public void initMenu(View view) {
        // Highlights the tab matching dateStatic, which initData has set to todayDate.
        previousDate = view.findViewById(R.id.previousDate);
        showDate = view.findViewById(R.id.showDate);
        nextDate = view.findViewById(R.id.nextDate);
        colorOrange = ContextCompat.getColor(requireActivity(), R.color.orange);
        switch (dateStatic) {
            case "todayDate":
                showDate.setMenuColor(colorOrange);
                break;
            case "previousDate":
                previousDate.setMenuColor(colorOrange);
                break;
            case "nextDate":
                nextDate.setMenuColor(colorOrange);
                break;
            default:
                break;
        }
        previousDate.setOnClickListener(view1 -> onClickDateTab("previousDate"));
        showDate.setOnClickListener(view1 -> onClickDateTab("todayDate"));
        nextDate.setOnClickListener(view1 -> onClickDateTab("nextDate"));

        showDate.getImageView().setVisibility(View.GONE);
        // Tab labels and date strings come from the current time plus or minus 86 400 000 ms
        // (24*60*60*1000), so the three tabs always show yesterday, today and tomorrow.
        showDateTimeRecord = ToolUtil.getDateTime(System.currentTimeMillis());
        showDate.getLineView().setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.line_red));
        showDate.getTextView().setText(ToolUtil.timeToMonthDay(System.currentTimeMillis(), getActivity()));

        previousDate.getImageView().setVisibility(View.GONE);
        previousDateRecord = ToolUtil.getDateTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        previousDate.getLineView().setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.line_blue));
        previousDate.getTextView().setText(ToolUtil.timeToMonthDay(System.currentTimeMillis() - 24 * 60 * 60 * 1000, getActivity()));

        nextDate.getImageView().setVisibility(View.GONE);
        nextDateRecord = ToolUtil.getDateTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        nextDate.getLineView().setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.line_blue));
        nextDate.getTextView().setText(ToolUtil.timeToMonthDay(System.currentTimeMillis() + 24 * 60 * 60 * 1000, getActivity()));
        // Today's date string is the default until a tab click calls updateTime.
        recordDate = showDateTimeRecord;
        RecyclerView rvCard = view.findViewById(R.id.rv_card);
        // The list starts with items built from a null record and is replaced by
        // initTimeRecordView once records arrive.
        mPunchListAdapter = new PunchListAdapter(getActivity(), CardItem.getFromTimeRecord(null, getActivity()));

        mPunchListAdapter.setPunchDetailClick(new PunchListAdapter.punchDetailClick() {
            @Override
            public void click(int position) {
                setCardTypeByPosition(position);
                long curTime = System.currentTimeMillis();
                // Accepts a tap only more than 500 ms from the last accepted one, in either
                // direction of the clock; e.g. taps at 1000 and 1300 ms differ by 300, so the
                // second is ignored. clickTime starts at 0, so the first tap passes.
                if (curTime - clickTime > 500 || (clickTime - curTime) > 500) {
                    clickTime = curTime;
                    whetherShowPopupWindow();
                }

            }

            @Override
            public void punchCard(int position) {
                setCardTypeByPosition(position);
                long curTime = System.currentTimeMillis();
                if (curTime - clickTime > 500 || (clickTime - curTime) > 500) {
                    clickTime = curTime;
                    toPunchConfirm();
                }
            }
        });
        rvCard.setAdapter(mPunchListAdapter);
        rvCard.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCard.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Redraws from the records already held; switching tabs never fetches data.
     */
    private void onClickDateTab(String seletedDate) {
        dateStatic = seletedDate;
        resetMenuColor(dateStatic);
        updateTime(dateStatic);
        initTimeRecordView(timeRecords, dateStatic);
    }

    /**
     * Positions 0 to 5 map to the six slots in list order; any other position leaves the previous
     * cardType unchanged.
     */
    private void setCardTypeByPosition(int position) {
        switch (position) {
            case 0:
                cardType = "WORK_IN";
                break;
            case 1:
                cardType = "LUNCH_OUT";
                break;
            case 2:
                cardType = "LUNCH_IN";
                break;
            case 3:
                cardType = "WORK_OUT";
                break;
            case 4:
                cardType = "OT_IN";
                break;
            case 5:
                cardType = "OT_OUT";
                break;
            default:
                break;
        }
    }

    /**
     * 重置侧边菜单选中项的颜色
     *
     * @param seletedDate todayDate/previousDate/nextDate
     */
    public void resetMenuColor(String seletedDate) {
        // Clears all three tabs first so exactly one stays highlighted; an unknown key leaves none
        // highlighted.
        int colorUnSeleted = ContextCompat.getColor(requireActivity(), R.color.translucent);
        showDate.setMenuColor(colorUnSeleted);
        previousDate.setMenuColor(colorUnSeleted);
        nextDate.setMenuColor(colorUnSeleted);
        switch (seletedDate) {
            case "todayDate":
                showDate.setMenuColor(colorOrange);
                break;
            case "previousDate":
                previousDate.setMenuColor(colorOrange);
                break;
            case "nextDate":
                nextDate.setMenuColor(colorOrange);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the company held by the application. With a company it loads stored work spots, sets
     * hasCWS and starts the cache thread; without one it fetches the company list. initHandler
     * must run before either thread starts, since both send messages through mHandler.
     */
    public void initData() {
        company = EmployeeApplication.getInstance().getCompany();
        dateStatic = "todayDate";
        initView(mRootView);
        initHandler();
        if (company != null) {
            employmentId = company.getId();
            mWorkSpotInfoList = DataBaseService.getInstance().getWorkSpot(company.getCompanyId());
            hasCWS = mWorkSpotInfoList != null && !mWorkSpotInfoList.isEmpty();
            new checkAndUpdateLocalFileThread().start();
            DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.loading));
        } else {
            DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.loading));
            new GetCompanyListThread().start();
        }
    }

    /**
     * Draws only a list of exactly three records; a different size leaves the current display as
     * is.
     */
    public void initTimeRecordView(ArrayList<TimeRecord> timeRecords, String date) {
        // timeRecords.size()!=3 说明没有数据
        if (timeRecords == null || timeRecords.size() != 3) {
            return;
        }
        List<CardItem> cardItems;
        TimeRecord timeRecord = new TimeRecord();
        String shiftInstruction;
        // Maps the tab to its index; an unknown key keeps the blank new TimeRecord.
        switch (date) {
            case "todayDate":
                timeRecord = timeRecords.get(1);
                break;
            case "previousDate":
                timeRecord = timeRecords.get(2);
                break;
            case "nextDate":
                timeRecord = timeRecords.get(0);
                break;
            default:
                break;
        }

        // The shift note is shown only when non-empty and hidden otherwise.
        shiftInstruction = timeRecord.getShiftInstruction();
        if (shiftInstruction != null && !shiftInstruction.isEmpty()) {
            tvWorkTip.setVisibility(View.VISIBLE);
            tvWorkTip.setText(shiftInstruction);
        } else {
            tvWorkTip.setVisibility(View.GONE);
        }

        cardItems = CardItem.getFromTimeRecord(timeRecord, requireActivity());
        mPunchListAdapter.setNewData(cardItems);
    }

    /**
     * Request code 4 matches the one used in intent2PunchConfirmAct; a successful punch reloads
     * records.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {// 进行判断获取信息
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            updateRecord();
        }
    }

    /**
     * Each check is independent; an unmatched value sets empty text and leaves recordDate
     * unchanged.
     */
    private void updateTime(String stitus) {
        String time = "";
        if (stitus.equals("previousDate")) {
            time = ToolUtil.timeToDayMonth(System.currentTimeMillis() - 24 * 60 * 60 * 1000, getActivity());
            recordDate = previousDateRecord;
        }
        if (stitus.equals("todayDate")) {
            time = ToolUtil.timeToDayMonth(System.currentTimeMillis(), getActivity());
            recordDate = showDateTimeRecord;
        }
        if (stitus.equals("nextDate")) {
            time = ToolUtil.timeToDayMonth(System.currentTimeMillis() + 24 * 60 * 60 * 1000, getActivity());
            recordDate = nextDateRecord;
        }
        dayMonth.setText(time);
    }

    /**
     * Full-screen focusable popup; cancel only dismisses, while overwrite goes to punchCardWarning
     * without the slot-order check of toPunchConfirm.
     */
    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.punch_pop, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setTouchable(true);
        Button cancel = contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> popupWindow.dismiss());

        Button overwrite = contentView.findViewById(R.id.overwrite);
        overwrite.setOnClickListener(v -> {
            popupWindow.dismiss();
            punchCardWarning();
        });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The frozen check runs before the cross-day check, so a frozen day always shows the frozen
     * message.
     */
    private void whetherShowPopupWindow() {
        // 判断是否兼容今天和非今天的打卡时间
        if (isFrozen(timeRecords, dateStatic)) {
            DialogUtil.dialog(getActivity(), null, getString(R.string.timesheet_frozen), getResources().getString(R.string.sure), null);
            return;
        }

        if (isNotAllowPunch(timeRecords, dateStatic)) {
            DialogUtil.dialog(getActivity(), null, getString(R.string.not_allow_cross_day_punch), getResources().getString(R.string.sure), null);
            return;
        }

        showPopupWindow(mRootView);
    }

    /**
     * Checks in order: no company starts a company fetch and stops; no records does nothing;
     * frozen or cross-day blocked shows a message. Otherwise an in-order slot goes through
     * punchCardWarning, and an out-of-order slot asks first through dialog, whose yes opens the
     * confirm screen directly.
     */
    public void toPunchConfirm() {

        if (company == null) {
            DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.loading));
            initCompany();
            return;
        }

        if (timeRecords == null || timeRecords.isEmpty()) {
            return;
        }

        // 判断是否兼容今天和非今天的打卡时间
        if (isFrozen(timeRecords, dateStatic)) {
            DialogUtil.dialog(getActivity(), null, getString(R.string.timesheet_frozen), getResources().getString(R.string.sure), null);
            return;
        }

        if (isNotAllowPunch(timeRecords, dateStatic)) {
            DialogUtil.dialog(getActivity(), null, getString(R.string.not_allow_cross_day_punch), getResources().getString(R.string.sure), null);
            return;
        }

        if (ToolUtil.isOrderPunchCard(getTimeRecord(dateStatic), cardType)) {
            punchCardWarning();
        } else {
            dialog(getActivity(), getString(R.string.out_of_sequence_confirm), getResources().getString(R.string.yes), getResources().getString(R.string.no));
        }

    }

    /**
     * 每次获取company都需要选择，表示当前打卡的用户
     */
    private void showSelectCompanyPopupWindow() {
        DialogUtil.hideCustomProgressDialog();
        if (mCompanyList.isEmpty()) {
            MaterialDialog dialog = new MaterialDialog.Builder(requireActivity())
                    .title(R.string.choose_company)
                    .titleGravity(GravityEnum.CENTER)
                    .content(R.string.no_content)
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText(R.string.confirm)
                    .build();
            dialog.show();
        } else {
            CompanyPopAdapter companyPopAdapter = new CompanyPopAdapter(requireActivity(), mCompanyList);
            MaterialDialog materialDialog = new MaterialDialog.Builder(requireActivity())
                    .adapter(companyPopAdapter, new LinearLayoutManager(requireActivity()))
                    .titleColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    .title(R.string.choose_company)
                    .titleGravity(GravityEnum.CENTER)
                    .build();
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
            materialDialog.getRecyclerView().addItemDecoration(dividerItemDecoration);
            materialDialog.getRecyclerView().setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white));
            materialDialog.show();
            companyPopAdapter.setOnItemClickListener((adapter, view, position) -> {
                company = mCompanyList.get(position);
                employmentId = company.getId();
                EmployeeApplication.getInstance().setCompany(company);
                Config config = new Config(requireActivity());
                config.setSharedPreference("employeeId", company.getCompanyId());
                config.setSharedPreference("employmentId", company.getId());
                materialDialog.dismiss();
                new TimeRecordsThread().start();
                DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.loading));
            });
        }
    }

    /**
     * For an unknown employee the tip dialog's only button still leads to the confirm screen;
     * otherwise it opens directly.
     */
    private void punchCardWarning() {
        if (isUnknownEmployee) {
            dialog(getActivity(), getString(R.string.add_company_case4_tip), getResources().getString(R.string.yes), null);
        } else {
            intent2PunchConfirmAct();
        }
    }

    private void intent2PunchConfirmAct() {
        // Needs location turned on; otherwise only a toast is shown. The extras carry company,
        // slot, tab, date string and work spots for the confirm screen.
        Context context = Objects.requireNonNull(getContext());
        if (ToolUtil.isOpenLocation(context)) {
            Intent intentPunch = new Intent(getContext(), PunchConfirmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("companyId", company.getCompanyId());
            bundle.putLong("employmentId", company.getId());
            bundle.putString("cardType", cardType);
            bundle.putString("dateStatic", dateStatic);
            bundle.putString("recordDate", recordDate);
            bundle.putSerializable("workSpotInfos", mWorkSpotInfoList);
            intentPunch.putExtras(bundle);
            // Set before launching so onPause keeps Bluetooth on while the confirm screen is up.
            isToPunchCard = true;
            startActivityForResult(intentPunch, 4);
        } else {
            Toast.makeText(getContext(), getString(R.string.no_service_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null unless exactly three records are held; an unknown key falls back to today's
     * record at index 1, unlike initTimeRecordView.
     */
    private TimeRecord getTimeRecord(String todayDate) {
        if (timeRecords == null || timeRecords.size() != 3) {
            return null;
        }
        if ("todayDate".equals(todayDate)) {
            return timeRecords.get(1);
        } else if ("previousDate".equals(todayDate)) {
            return timeRecords.get(2);
        } else if ("nextDate".equals(todayDate)) {
            return timeRecords.get(0);
        } else {
            return timeRecords.get(1);
        }
    }

    /**
     * reload the company list when no company is selected yet
     */
    private void initCompany() {
        // Resets the list, then fetches; the result arrives as message 8 and is handled by
        // chooseCompany.
        mCompanyList = new ArrayList<>();
        new GetCompanyListThread().start();
    }

    /**
     * 读取本地缓存的打卡记录，并按当前日期调整前一天/今天/后一天的顺序
     */
    private class checkAndUpdateLocalFileThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                checkAndUpdateLocalFile();
                // 初始化业务，并不会网络请求，只会对数据和数据库进行增删
                mHandler.sendEmptyMessage(49);
                if (DealPunchCard.hasPunchData()) {
                    mHandler.sendEmptyMessage(70);
                }
                if (!ToolUtil.checkNetworkState(requireActivity())) {
                    mHandler.sendEmptyMessage(28);
                } else {
                    Thread.sleep(3000);
                    if (isDestroy) {
                        mHandler.sendEmptyMessage(TIME_UP);
                        return;
                    }
                }
                mHandler.sendEmptyMessage(TIME_UP);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(TIME_UP);
            }
        }

        /**
         * Records without labels get empty labels and every need flag set to true; every cached
         * record is allowed to cross days.
         */
        private void checkAndUpdateLocalFile() {
            localRecords = DataBaseService.getInstance().getTimeRecord(company.getId(), company.getCompanyId());
            for (int i = 0; i < localRecords.size(); i++) {
                if (localRecords.get(i).getWorkInLabel() == null) {
                    localRecords.get(i).setWorkInLabel("");
                    localRecords.get(i).setWorkOutLabel("");
                    localRecords.get(i).setLunchInLabel("");
                    localRecords.get(i).setLunchOutLabel("");
                    localRecords.get(i).setOtInLabel("");
                    localRecords.get(i).setOtOutLabel("");

                    localRecords.get(i).setWorkInNeed(true);
                    localRecords.get(i).setWorkOutNeed(true);
                    localRecords.get(i).setLunchInNeed(true);
                    localRecords.get(i).setLunchOutNeed(true);
                    localRecords.get(i).setOtInNeed(true);
                    localRecords.get(i).setOtOutNeed(true);
                }
                localRecords.get(i).setAllowCrossDay(true);
            }
            //  如果本地缓存的数据都是过期的，则全部清空，
            String date = localRecords.get(0).getTimeSheetDate();
            // Shifts by the age of index 0. If it is today, the list moves one place toward
            // yesterday and a blank tomorrow is added. If it is yesterday, it becomes index 2 and
            // today and tomorrow are blank. Any older date blanks all three. Only a shifted list
            // is saved.
            if (!ToolUtil.isNextDate(date)) {
                if (ToolUtil.isTodayDate(date)) {
                    localRecords.set(2, localRecords.get(1));
                    localRecords.set(1, localRecords.get(0));
                    localRecords.set(0, new TimeRecord(ToolUtil.getNextDateStartTime()));
                } else if (ToolUtil.isPreviousDate(date)) {
                    localRecords.set(2, localRecords.get(0));
                    localRecords.set(0, new TimeRecord(ToolUtil.getNextDateStartTime()));
                    localRecords.set(1, new TimeRecord(ToolUtil.getTodayStartTime()));
                } else {
                    localRecords.set(0, new TimeRecord(ToolUtil.getNextDateStartTime()));
                    localRecords.set(1, new TimeRecord(ToolUtil.getTodayStartTime()));
                    localRecords.set(2, new TimeRecord(ToolUtil.getPreviousDateStartTime()));
                }
                DataBaseService.getInstance().saveTimeRecord(company.getId(), company.getCompanyId(), localRecords);
            }
        }
    }

    /**
     * 上网获取线上打卡记录
     */
    private class TimeRecordsThread extends Thread {
        // Working list, handed to the fragment once the merge is complete.
        private ArrayList<TimeRecord> timeRecords;

        @Override
        public void run() {
            super.run();
            if (!ToolUtil.checkNetworkState(requireActivity())) {
                mHandler.sendEmptyMessage(28);
                return;
            }
            Map<String, Object> broadcastMap = HttpUtil.getEmployeeTimeRecords(employmentId, ToolUtil.getPreviousDateStartTimeStr(), ToolUtil.getNextDateStartTimeStr());
            if ("tokenTimeOut".equals(broadcastMap.get("broadcastType"))
                    || "noSuchEmployment".equals(broadcastMap.get("broadcastType"))) return;
            if (isTimeUp || isDestroy) return;
            ArrayList<TimeRecord> records = (ArrayList<TimeRecord>) broadcastMap.get("timeRecords");
            if (records == null) {
                mHandler.sendEmptyMessage(25);
                return;
            }
            // 更新timeRecordsList
            try {
                timeRecords = records;
                initTimeRecords();
                PunchListFragment.this.timeRecords = timeRecords;
                // save online data, it will replace local data
                DataBaseService.getInstance().saveTimeRecord(company.getId(), company.getCompanyId(), timeRecords);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
            mHandler.sendEmptyMessage(35);
        }

        // 处理后台上传和下载的日期数据
        private void initTimeRecords() {
            if (timeRecords.isEmpty()) {
                timeRecords = new ArrayList<>();
                timeRecords.add(new TimeRecord(ToolUtil.getNextDateStartTime()));
                timeRecords.add(new TimeRecord(ToolUtil.getTodayStartTime()));
                timeRecords.add(new TimeRecord(ToolUtil.getPreviousDateStartTime()));
            } else {
                ArrayList<TimeRecord> timeRecordsAll = new ArrayList<>();
                timeRecordsAll.add(new TimeRecord(ToolUtil.getNextDateStartTime()));
                timeRecordsAll.add(new TimeRecord(ToolUtil.getTodayStartTime()));
                timeRecordsAll.add(new TimeRecord(ToolUtil.getPreviousDateStartTime()));
                for (int i = 0; i < timeRecords.size(); i++) {
                    if (ToolUtil.isNextDate(timeRecords.get(i).getTimeSheetDate())) {
                        timeRecordsAll.set(0, timeRecords.get(i));
                    }
                    if (ToolUtil.isTodayDate(timeRecords.get(i).getTimeSheetDate())) {
                        timeRecordsAll.set(1, timeRecords.get(i));
                    }
                    if (ToolUtil.isPreviousDate(timeRecords.get(i).getTimeSheetDate())) {
                        timeRecordsAll.set(2, timeRecords.get(i));
                    }
                }
                // Clearing empties only the server's list; the placed records stay referenced by
                // timeRecordsAll.
                timeRecords.clear();
                timeRecords = (ArrayList<TimeRecord>) timeRecordsAll.clone();
            }

            // serve data compare to local data( it may has not  save succeed yet)
            if (timeRecords.size() == 3 && localRecords != null && localRecords.size() == 3) {
                // Both lists are ordered tomorrow, today, yesterday, so index i names the same
                // day. A slot empty on the server but set locally takes the local record, time and
                // abnormal flag.
                for (int i = 0; i < timeRecords.size(); i++) {
                    TimeRecord serverTR = timeRecords.get(i);
                    TimeRecord localTR = localRecords.get(i);
                    if (serverTR.getWorkInRecord().isEmpty() && !localTR.getWorkInRecord().isEmpty()) {
                        timeRecords.get(i).setWorkInRecord(localTR.getWorkInRecord());
                        timeRecords.get(i).setWorkIn(localTR.getWorkIn());
                        timeRecords.get(i).setAbnormalWorkIn(localTR.getAbnormalWorkIn());
                    }
                    if (serverTR.getLunchOutRecord().isEmpty() && !localTR.getLunchOutRecord().isEmpty()) {
                        timeRecords.get(i).setLunchOutRecord(localTR.getLunchOutRecord());
                        timeRecords.get(i).setLunchOut(localTR.getLunchOut());
                        timeRecords.get(i).setAbnormalLunchOut(localTR.getAbnormalLunchOut());
                    }
                    if (serverTR.getLunchInRecord().isEmpty() && !localTR.getLunchInRecord().isEmpty()) {
                        timeRecords.get(i).setLunchInRecord(localTR.getLunchInRecord());
                        timeRecords.get(i).setLunchIn(localTR.getLunchIn());
                        timeRecords.get(i).setAbnormalLunchIn(localTR.getAbnormalLunchIn());
                    }
                    if (serverTR.getWorkOutRecord().isEmpty() && !localTR.getWorkOutRecord().isEmpty()) {
                        timeRecords.get(i).setWorkOutRecord(localTR.getWorkOutRecord());
                        timeRecords.get(i).setWorkOut(localTR.getWorkOut());
                        timeRecords.get(i).setAbnormalWorkOut(localTR.getAbnormalWorkOut());
                    }
                    if (serverTR.getOtInRecord().isEmpty() && !localTR.getOtInRecord().isEmpty()) {
                        timeRecords.get(i).setOtInRecord(localTR.getOtInRecord());
                        timeRecords.get(i).setOtIn(localTR.getOtIn());
                        timeRecords.get(i).setAbnormalOtIn(localTR.getAbnormalOtIn());
                    }
                    if (serverTR.getOtOutRecord().isEmpty() && !localTR.getOtOutRecord().isEmpty()) {
                        timeRecords.get(i).setOtOutRecord(localTR.getOtOutRecord());
                        timeRecords.get(i).setOtOut(localTR.getOtOut());
                        timeRecords.get(i).setAbnormalOtOut(localTR.getAbnormalOtOut());
                    }
                    // When both sides hold a slot, the local values replace the server's whenever
                    // ToolUtil.compareTime(local, server, pattern) returns true; the pattern reads
                    // ISO-8601 times with a zone offset.
                    if (!serverTR.getWorkInRecord().isEmpty() && !localTR.getWorkInRecord().isEmpty()) {
                        if (ToolUtil.compareTime(localTR.getWorkInRecord(), serverTR.getWorkInRecord(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                            timeRecords.get(i).setWorkInRecord(localTR.getWorkInRecord());
                            timeRecords.get(i).setWorkIn(localTR.getWorkIn());
                            timeRecords.get(i).setAbnormalWorkIn(localTR.getAbnormalWorkIn());
                        }
                    }
                    if (!serverTR.getLunchOutRecord().isEmpty() && !localTR.getLunchOutRecord().isEmpty()) {
                        if (ToolUtil.compareTime(localTR.getLunchOutRecord(), serverTR.getLunchOutRecord(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                            timeRecords.get(i).setLunchOutRecord(localTR.getLunchOutRecord());
                            timeRecords.get(i).setLunchOut(localTR.getLunchOut());
                            timeRecords.get(i).setAbnormalLunchOut(localTR.getAbnormalLunchOut());
                        }
                    }
                    if (!serverTR.getLunchInRecord().isEmpty() && !localTR.getLunchInRecord().isEmpty()) {
                        if (ToolUtil.compareTime(localTR.getLunchInRecord(), serverTR.getLunchInRecord(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                            timeRecords.get(i).setLunchInRecord(localTR.getLunchInRecord());
                            timeRecords.get(i).setLunchIn(localTR.getLunchIn());
                            timeRecords.get(i).setAbnormalLunchIn(localTR.getAbnormalLunchIn());
                        }
                    }
                    if (!serverTR.getWorkOutRecord().isEmpty() && !localTR.getWorkOutRecord().isEmpty()) {
                        if (ToolUtil.compareTime(localTR.getWorkOutRecord(), serverTR.getWorkOutRecord(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                            timeRecords.get(i).setWorkOutRecord(localTR.getWorkOutRecord());
                            timeRecords.get(i).setWorkOut(localTR.getWorkOut());
                            timeRecords.get(i).setAbnormalWorkOut(localTR.getAbnormalWorkOut());
                        }
                    }
                    if (!serverTR.getOtInRecord().isEmpty() && !localTR.getOtInRecord().isEmpty()) {
                        if (ToolUtil.compareTime(localTR.getOtInRecord(), serverTR.getOtInRecord(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                            timeRecords.get(i).setOtInRecord(localTR.getOtInRecord());
                            timeRecords.get(i).setOtIn(localTR.getOtIn());
                            timeRecords.get(i).setAbnormalOtIn(localTR.getAbnormalOtIn());
                        }
                    }
                    if (!serverTR.getOtOutRecord().isEmpty() && !localTR.getOtOutRecord().isEmpty()) {
                        if (ToolUtil.compareTime(localTR.getOtOutRecord(), serverTR.getOtOutRecord(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ")) {
                            timeRecords.get(i).setOtOutRecord(localTR.getOtOutRecord());
                            timeRecords.get(i).setOtOut(localTR.getOtOut());
                            timeRecords.get(i).setAbnormalOtOut(localTR.getAbnormalOtOut());
                        }
                    }
                }
            }
            // 保存合并后的打卡记录
            DataBaseService.getInstance().saveTimeRecord(company.getId(), company.getCompanyId(), timeRecords);

        }
    }

    /**
     * 读取本地数据，内嵌函数包含了更新多日期打卡记录显示到列表的中
     */
    private class TimeRecordsLocalThread extends Thread {
        /**
         * Rereads the cache after a punch and copies allowCrossDay from the held record with the
         * same date, since that flag is kept in memory. Posts the redraw, then, if online, uploads
         * pending punches and reports 72 when data remains and 71 when none does.
         */
        @Override
        public void run() {
            super.run();
            try {
                ArrayList<TimeRecord> tempTrs = DataBaseService.getInstance().getTimeRecord(company.getId(), company.getCompanyId());
                if (timeRecords != null && tempTrs != null) {
                    int length = tempTrs.size();
                    for (int i = 0; i < length; i++) {
                        TimeRecord tr = tempTrs.get(i);
                        int length2 = timeRecords.size();
                        for (int j = 0; j < length2; j++) {
                            if (tr.getDate() == timeRecords.get(j).getDate()) {
                                tempTrs.get(i).setAllowCrossDay(timeRecords.get(j).isAllowCrossDay());
                                break;
                            }
                        }
                    }
                    timeRecords = tempTrs;
                }
                mHandler.sendEmptyMessage(READ_TIME_RECORDS_LOCAL);
                if (!ToolUtil.checkNetworkState(requireActivity())) {
                    return;
                }
                DealPunchCard.uploadData();
                if (isDestroy) return;
                if (DealPunchCard.hasPunchData()) {
                    mHandler.sendEmptyMessage(72);
                } else {
                    mHandler.sendEmptyMessage(71);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                mHandler.sendEmptyMessage(72);
            }
        }
    }

    /**
     * Uploads pending punches; reports 72 when data remains or the upload throws, 71 when nothing
     * is left, and nothing after destroy.
     */
    private class SendPunchCardDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                if (ToolUtil.checkNetworkState(requireActivity())) {
                    DealPunchCard.uploadData();
                    if (isDestroy) return;
                    if (DealPunchCard.hasPunchData()) {
                        mHandler.sendEmptyMessage(72);
                    } else {
                        mHandler.sendEmptyMessage(71);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                mHandler.sendEmptyMessage(72);
            }


        }
    }

    /**
     * 获取cws坐标及人脸识别设置
     */
    private class GetWorkSpotsAndFRSettingThread extends Thread {
        @Override
        public void run() {
            super.run();
            Config config = new Config(requireActivity());
            if (!ToolUtil.checkNetworkState(requireActivity())) return;

            Map<String, Object> broadcastMap = HttpUtil.getWorkSpots(company.getCompanyId());
            if ("tokenTimeOut".equals(broadcastMap.get("broadcastType"))) return;
            if (isTimeUp) {
                return;
            }
            ArrayList<WorkSpotInfo> workSpotInfos = (ArrayList<WorkSpotInfo>) broadcastMap.get("workSpotInfos");

            Map<String, Object> frSettingMap = HttpUtil.getFRSetting(company.getCompanyId(), company.getId());
            if ("tokenTimeOut".equals(frSettingMap.get("broadcastType"))
                    || "noSuchEmployment".equals(frSettingMap.get("broadcastType"))) return;
            if (isDestroy) return;
            try {
                JSONObject jsonObject = (JSONObject) frSettingMap.get("jsonObject");
                if (jsonObject != null) {
                    RSAUtil.setBiometric(getContext(), jsonObject.getBoolean("allowCardByBiometric"));
                }
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }

            if (workSpotInfos != null) {
                mWorkSpotInfoList = workSpotInfos;
                DataBaseService.getInstance().saveWorkSpot(company.getCompanyId(), mWorkSpotInfoList);
            }

            saveThreshold(config, frSettingMap);

        }

        /**
         * Applies only a "success" status: stores the unknown-employee flag, sets accuracy and
         * threshold in Config and the threshold in shared preferences under "FR", then saves the
         * app setting. A missing key throws and is logged, skipping the steps after it.
         */
        private void saveThreshold(Config config, Map<String, Object> frSettingMap) {
            if (frSettingMap == null) return;
            try {
                JSONObject jsonObject = (JSONObject) frSettingMap.get("jsonObject");
                if ("success".equals(jsonObject.getString("status"))) {
                    isUnknownEmployee = jsonObject.getBoolean("unknownEmployee");
                    int androidAccuracy = jsonObject.getInt("androidAccuracy");
                    int androidThreashold = jsonObject.getInt("androidThreshold");
                    Config.setAndroidAccuracy(androidAccuracy);
                    Config.setAndroidThreshold(androidThreashold);
                    config.setSharedPreference("FR", androidThreashold);
                    ToolUtil.saveFrAppSetting(getActivity(), jsonObject);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    private class GetCompanyListThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (ToolUtil.checkNetworkState(requireActivity())) {
                Map<String, Object> broadcastMap = HttpUtil.getCompanys();
                if ("tokenTimeOut".equals(broadcastMap.get("broadcastType"))) return;

                mCompanyList = (ArrayList<Company>) broadcastMap.get("companys");
                if (isDestroy) return;
                if (mCompanyList != null) {
                    mHandler.sendEmptyMessage(8);
                } else {
                    mHandler.sendEmptyMessage(25);
                }
            } else {
                mHandler.sendEmptyMessage(NETWORK_UNAVAILABLE_COMPANIES);
            }
        }
    }

    /**
     * need to refresh the showtime
     */
    public void updateRecord() {
        new TimeRecordsLocalThread().start();

        if (ToolUtil.checkNetworkState(requireActivity())) {
            hideUploadAndCancelTimer();
            progressBar.setVisibility(ProgressBar.VISIBLE);
        } else {
            mHandler.postDelayed(this::showUploadAndStartTimer, 500);
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Shows the icon only when punches are pending and no upload spinner is visible; the timer
     * then polls every 5000 ms after a 1000 ms delay.
     */
    private void showUploadAndStartTimer() {

        boolean hasPunchData = DealPunchCard.hasPunchData();
        boolean isRunning = progressBar != null && progressBar.getVisibility() == ProgressBar.VISIBLE;

        if (hasPunchData && !isRunning) {
            ivUpload.setVisibility(ImageView.VISIBLE);
            startTimer();
        }
    }

    private void hideUploadAndCancelTimer() {
        ivUpload.clearAnimation();
        ivUpload.setVisibility(ImageView.GONE);
        cancelTimer();
    }

    /**
     * The positive button always opens the confirm screen; passing null for a button text leaves
     * that button out. The dialog cannot be dismissed by tapping outside.
     */
    private void dialog(Context context, String content, String positiveButtonText, String negativeButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(content);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, (dialog, which) -> {
                dialog.dismiss();
                Log.d("ass test", "01");
                intent2PunchConfirmAct();
            });
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> dialog.dismiss());
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * No company offers to add one; exactly one is picked automatically, stored and its records
     * fetched, with message 35 later hiding the progress dialog; more than one opens the picker.
     */
    private void chooseCompany() {
        if (mCompanyList == null || mCompanyList.isEmpty()) {
            DialogUtil.hideCustomProgressDialog();
            dialogAddCompany(getActivity(), getString(R.string.note), getString(R.string.add_company_ask), getString(R.string.yes), getString(R.string.no));
        } else if (mCompanyList.size() == 1) {
            company = mCompanyList.get(0);
            employmentId = company.getId();
            EmployeeApplication.getInstance().setCompany(company);
            Config config = new Config(requireActivity());
            config.setSharedPreference("employeeId", company.getCompanyId());
            config.setSharedPreference("employmentId", company.getId());
            new TimeRecordsThread().start();
        } else {
            showSelectCompanyPopupWindow();
        }
    }

    /**
     * Yes posts switchEmployerList to move to the employer screen; no only dismisses.
     */
    private void dialogAddCompany(Context context, String title, String content, String positiveButtonText, String negativeButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(content);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, (dialog, id) -> {
                EventBus.getDefault().post(new NavigationEvent("switchEmployerList"));
                dialog.dismiss();
            });
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, (dialog, id) -> dialog.dismiss());
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Runs on the Timer thread and only sends a message; the handler does the view work once no
     * punches remain.
     */
    private TimerTask getNewTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (!DealPunchCard.hasPunchData()) {
                    mHandler.sendEmptyMessage(73);
                }
            }
        };
    }

    /**
     * Cancelling first keeps a single poll task running no matter how often this is called.
     */
    private void startTimer() {
        cancelTimer();
        if (timer == null) {
            timer = new Timer();
        }
        task = getNewTimerTask();
        timer.schedule(task, 1000, 5000);
    }

    /**
     * Leaves the Timer alive for reuse; only onDestroy cancels it.
     */
    private void cancelTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * A list not of size three counts as not frozen; an unknown key is also not frozen.
     */
    private boolean isFrozen(ArrayList<TimeRecord> tempTimeRecord, String stitus) {
        if (tempTimeRecord.size() != 3) {
            return false;
        }

        switch (stitus) {
            case "todayDate":
                return tempTimeRecord.get(1).isFrozen();
            case "previousDate":
                return tempTimeRecord.get(2).isFrozen();
            case "nextDate":
                return tempTimeRecord.get(0).isFrozen();
            default:
                break;
        }
        return false;
    }

    /**
     * A list not of size three blocks the punch; today is always allowed. Cached records are all
     * set to allow cross-day, so until server data arrives yesterday and tomorrow pass this check.
     */
    private boolean isNotAllowPunch(ArrayList<TimeRecord> tempTimeRecord, String stitus) {
        if (tempTimeRecord.size() != 3) {
            return true;
        }

        switch (stitus) {
            case "todayDate":
                //今天的可兼容
                return false;
            case "previousDate":
                return !tempTimeRecord.get(2).isAllowCrossDay();
            case "nextDate":
                return !tempTimeRecord.get(0).isAllowCrossDay();
            default:
                break;
        }

        return false;
    }
}
