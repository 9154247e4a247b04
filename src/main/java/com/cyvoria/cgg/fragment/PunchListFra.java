/*
 * Shows an employee's punch slots (work in, lunch out, lunch in, work out, OT in, OT out) for
 * yesterday, today or tomorrow, and sends the user to PunchConfirmAct to punch a slot or overwrite
 * one. Worker threads load companies, time records and work spots from HttpUtil, or from cache
 * files when there is no network. They store the results in shared fields and report through
 * numbered messages to mHandler, which redraws on the main thread. With a saved company, the
 * cached three-day list is drawn first and the server list is fetched after it; without one, the
 * company list is loaded and chooseCompany decides by count. Records are kept in the order
 * tomorrow, today, yesterday, and dateStatic picks the slot that is drawn. Bluetooth is switched
 * on at resume when MyTool.checkIBeacon holds, and off at pause when this fragment switched it on
 * and the pause does not come from opening the punch screen.
 */
package com.cyvoria.cgg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.activity.PunchConfirmAct;
import com.cyvoria.cgg.adapter.CompanyPopAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.PunchCardRecord;
import com.cyvoria.cgg.data.TimeRecord;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;
import com.cyvoria.cgg.view.ImageTextMenuView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every slot button, detail row and date menu registered in
 * initView and initMenu is dispatched by view id in onClick.
 */
public class PunchListFra extends Fragment implements OnClickListener {
	/**
	 * Assigned in onResume only on API 18 and above; onPause touches it only when it is non-null.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private TextView tv_lunchOutDate;
	private TextView tv_lunchInDate;
	private TextView tv_workOutDate;
	private TextView tv_workInDate;
	private TextView tv_otInDate;
	private TextView tv_otOutDate;
	private TextView dayMonth;
	private LinearLayout workIn;
	private LinearLayout lunchOut;
	private LinearLayout lunchIn;
	private LinearLayout workOut;
	private LinearLayout otIn;
	private LinearLayout otOut;
	private LinearLayout workInDetail;
	private LinearLayout lunchOutDetail;
	private LinearLayout lunchInDetail;
	private LinearLayout workOutDetail;
	private LinearLayout otInDetail;
	private LinearLayout otOutDetail;

	private ImageView workInForward;
	private ImageView lunchOutForward;
	private ImageView lunchInForward;
	private ImageView workOutForward;
	private ImageView otInForward;
	private ImageView otOutForward;

	private long employmentId;
	/**
	 * Holds one of the keys "previousDate", "todayDate" or "nextDate". It decides the menu
	 * highlight, the date label, and which of the three record slots is drawn or checked.
	 */
	private String dateStatic;
	private String dayNow;
	/**
	 * Set by onClick just before toPunchConfirm or showPopupWindow, and passed unchanged to
	 * PunchConfirmAct; orderPunchCard maps it to a slot index.
	 */
	private String cardType;
	/**
	 * Taken from the static NavigationAct.instance rather than getActivity(). It is used for
	 * toasts, dialogs and network checks, including from worker threads.
	 */
	private Activity activity;
	private Company company;
	/**
	 * Filled by getCompanyListThread from the server or from companyList.txt, then read on the
	 * main thread by chooseCompany and showListView.
	 */
	private ArrayList<Company> companys;

	private TextView tv_title;
	private TextView tv_tip;
	private ListView listView;

	/**
	 * These named what codes share one Handler with the bare numeric codes in handleMessage, so a
	 * new code must not reuse any value already used there.
	 */
	private final int NETWORK_INAVAILABLE_COMPANYS = 1;
	private final int NETWORK_INAVAILABLE_TIMERECORDS = 2;
	private final int READ_TIMERECORDS_LOCAL = 3;
	private final int TIME_UP = 4;

	/**
	 * Holds three entries, ordered tomorrow, today, yesterday, once initTimeRecords or the cache
	 * realignment has run. Worker threads write it and the main thread reads it after a message.
	 */
	private ArrayList<TimeRecord> timeRecords;
	/**
	 * The cached list from timeRecords.txt after checkAndUpdateLocalFile has shifted it onto the
	 * current day.
	 */
	private ArrayList<TimeRecord> localRecords;
	/**
	 * Null or empty means not loaded yet; handler code 35 and checkAndUpdateLocalFileThread use
	 * this to decide whether to load work spots.
	 */
	private ArrayList<WorkSpotInfo> workSpotInfos;
	private ImageTextMenuView previousDate;
	private ImageTextMenuView showDate;
	private ImageTextMenuView nextDate;
	private Handler mHandler;
	private View view;
	private TextView tv_workTip;
	/**
	 * Display label of the requested slot. orderPunchCard sets it as a side effect, and the
	 * confirmation dialog uses it in its title.
	 */
	private String cardTypeString;
	private int colorGreen;
	private int colorRed;
	private int colorOrange;
	/**
	 * Shared by the overwrite popup and the company popup; the company popup sets it back to null
	 * when a touch dismisses it.
	 */
	private PopupWindow popupWindow = null;

	/**
	 * Must run before any worker thread starts, because every thread posts to mHandler; initData
	 * calls it before starting them. The no-argument Handler binds to the looper of the calling
	 * thread, which is the main thread here.
	 */
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Offline company path: the list came from companyList.txt, so a toast says so
				// before the company is chosen.
				case NETWORK_INAVAILABLE_COMPANYS:
					MyToast.makeTextImmediately(activity, getString(R.string.read_form_local_toast), Toast.LENGTH_LONG);
					chooseCompany();
					break;
				// The server returned no records, or there was no network. Whatever the cache file
				// gave is drawn, and work spots are fetched next; that thread's messages close the
				// progress dialog.
				case NETWORK_INAVAILABLE_TIMERECORDS:
					initTimeRecordView(timeRecords, dateStatic);
					new getWorkSpotsThread().start();
					break;
				// Posted by getCompanyListThread when the server returns a null company list.
				case 25:
					MyDialog.hideCustomProgressDialog();
					MyToast.makeTextImmediately(activity, getString(R.string.load_fail), Toast.LENGTH_SHORT);
					break;
				// Posted by getCompanyListThread after a server company list arrives.
				case 8:
					chooseCompany();
					break;
				// Posted by getWorkSpotsThread when offline, after it has read workSpot.txt.
				case 28:
					MyDialog.hideCustomProgressDialog();
					MyToast.makeTextImmediately(activity, getString(R.string.bad_network), Toast.LENGTH_LONG);
					break;
				// Posted by TimeRecordsThread after the server list has been aligned and saved.
				// Work spots are loaded only once: when they are already held, the progress dialog
				// is closed here instead of by getWorkSpotsThread.
				case 35:
					if (Debug.isDebuggerConnected()){
						MyToast.makeTextImmediately(activity, "获取workSpot数据",Toast.LENGTH_LONG);
					}
					initTimeRecordView(timeRecords, dateStatic);

					if (workSpotInfos == null || workSpotInfos.isEmpty()) {
						new getWorkSpotsThread().start();
					} else {
						MyDialog.hideCustomProgressDialog();
					}
					break;
				case 36:
					MyDialog.hideCustomProgressDialog();
					break;
				// Posted by TimeRecordsLocalThread after updateRecord has reloaded
				// timeRecords.txt.
				case READ_TIMERECORDS_LOCAL:
					initTimeRecordView(timeRecords, dateStatic);
					MyDialog.hideCustomProgressDialog();
					break;
				// Posted by checkAndUpdateLocalFileThread 3 seconds after the cache is shown, so
				// the dialog closes even while the server fetch is still running.
				case TIME_UP:
					MyDialog.hideCustomProgressDialog();
					break;
				// Posted by getWorkSpotsThread when work spots arrive; code 60 below is posted
				// when they come back null.
				case 14:
					MyDialog.hideCustomProgressDialog();
					break;

				case 60:
					MyDialog.hideCustomProgressDialog();
					break;
				// Posted by checkAndUpdateLocalFileThread both after the cache read and from its
				// exception handler. The size check skips drawing when the cache did not yield
				// three entries; the server fetch starts in either case.
				case 49:
					if (Debug.isDebuggerConnected()){
						MyToast.makeTextImmediately(activity, "获取服务器打卡数据",Toast.LENGTH_SHORT);
					}
					if (localRecords !=null && localRecords.size() ==3) {
						initTimeRecordView(localRecords,dateStatic);
					}
					new TimeRecordsThread().start();
					
					
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// view must be assigned before initData, because initView and every later redraw look up
		// children through this field.
		view = inflater.inflate(R.layout.fra_punch_show, null);
		initData();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, after initData has set dateStatic, which it reads to pick the
		// highlighted menu.
		initMenu(view);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clearing isDestroy lets worker threads post their results again.
		isDestroy = false;
		if (MyTool.checkIBeacon(getActivity())) {
			BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mBluetoothAdapter = mBluetoothManager.getAdapter();
			} 
			// When Bluetooth is off it is switched on here, and the application flag is set to
			// false, which tells onPause that this fragment did the switching.
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
				EmployeeApplication.getInstance().setOpenBlueByElse(false);
			}
		}
	}

	/**
	 * Set by intent2PunchConfirmAct so that the pause caused by opening PunchConfirmAct leaves
	 * Bluetooth on; onPause clears it again.
	 */
	private boolean isToPunchCard;
	/**
	 * Checked by worker threads before they post, so results arriving after onDestroy are not
	 * delivered.
	 */
	private boolean isDestroy=false;
	/**
	 * Set after the 3-second wait in checkAndUpdateLocalFileThread; after that, TimeRecordsThread
	 * keeps localRecords in memory instead of the fresh server list.
	 */
	private boolean isTimeUp=false;
	@Override
	public void onPause() {
		super.onPause();
		if(isToPunchCard){
			isToPunchCard = false;
		}else {
			// Bluetooth is switched off only when the flag is false, meaning onResume turned it
			// on. Setting the flag to true afterwards stops a second pause from doing this again.
			if (mBluetoothAdapter != null && !EmployeeApplication.getInstance().isOpenBlueByElse()) {
				mBluetoothAdapter.disable();
				EmployeeApplication.getInstance().setOpenBlueByElse(true);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy=true;
		
	}

	/**
	 * Runs once from initData, before any record is drawn. initTimeRecordView, resetView and the
	 * show methods rely on these fields, and the three colors feed getTimeColor.
	 */
	private void initView(View v) {
		dayMonth = (TextView) v.findViewById(R.id.dayMonth);
		// dayMonth has to be found before updateTime writes to it.
		updateTime(dateStatic);
		workIn = (LinearLayout) v.findViewById(R.id.workInClick);
		workIn.setOnClickListener(this);
		lunchOut = (LinearLayout) v.findViewById(R.id.lunchOutClick);
		lunchOut.setOnClickListener(this);
		lunchIn = (LinearLayout) v.findViewById(R.id.lunchInClick);
		lunchIn.setOnClickListener(this);
		workOut = (LinearLayout) v.findViewById(R.id.workOutClick);
		workOut.setOnClickListener(this);
		otIn = (LinearLayout) v.findViewById(R.id.otInClick);
		otIn.setOnClickListener(this);
		otOut = (LinearLayout) v.findViewById(R.id.otOutClick);
		otOut.setOnClickListener(this);

		workInDetail = (LinearLayout) v.findViewById(R.id.workInDetail);
		workInDetail.setOnClickListener(this);
		lunchOutDetail = (LinearLayout) v.findViewById(R.id.lunchOutDetail);
		lunchOutDetail.setOnClickListener(this);
		lunchInDetail = (LinearLayout) v.findViewById(R.id.lunchInDetail);
		lunchInDetail.setOnClickListener(this);
		workOutDetail = (LinearLayout) v.findViewById(R.id.workOutDetail);
		workOutDetail.setOnClickListener(this);
		otInDetail = (LinearLayout) v.findViewById(R.id.otInDetail);
		otInDetail.setOnClickListener(this);
		otOutDetail = (LinearLayout) v.findViewById(R.id.otOutDetail);
		otOutDetail.setOnClickListener(this);

		tv_workInDate = (TextView) v.findViewById(R.id.tv_workInDate);
		tv_lunchOutDate = (TextView) v.findViewById(R.id.tv_lunchOutDate);
		tv_lunchInDate = (TextView) v.findViewById(R.id.tv_lunchInDate);
		tv_workOutDate = (TextView) v.findViewById(R.id.tv_workOutDate);
		tv_otInDate = (TextView) v.findViewById(R.id.tv_otInDate);
		tv_otOutDate = (TextView) v.findViewById(R.id.tv_otOutDate);
		tv_workTip = (TextView) v.findViewById(R.id.tv_workTip);

		colorGreen = getActivity().getResources().getColor(R.color.text_green);
		colorRed = getActivity().getResources().getColor(R.color.red);
		colorOrange = getActivity().getResources().getColor(R.color.orange);
	}

	public void initMenu(View v) {
		previousDate = (ImageTextMenuView) v.findViewById(R.id.previousDate);
		showDate = (ImageTextMenuView) v.findViewById(R.id.showDate);
		nextDate = (ImageTextMenuView) v.findViewById(R.id.nextDate);
		// Only sets the highlight: the other two menus keep whatever color they had until
		// resetMenuColor clears them on a later click.
		if (dateStatic.equals("todayDate")) {
			showDate.setMenuColor(getResources().getColor(R.color.orange));

		} else if (dateStatic.equals("previousDate")) {
			previousDate.setMenuColor(getResources().getColor(R.color.orange));

		} else if (dateStatic.equals("nextDate")) {
			nextDate.setMenuColor(getResources().getColor(R.color.orange));
		}

		previousDate.setOnClickListener(this);
		showDate.setOnClickListener(this);
		nextDate.setOnClickListener(this);

		// The centre menu shows the current month and day on two lines; the side menus show the
		// dates 86400000 ms (24 hours) before and after now, so all labels follow the device clock
		// rather than the dates held in timeRecords.
		dayNow = MyTool.getCurrentMonth(activity) + "\n" + MyTool.getCurrentDayOfMon();
		showDate.getImageView().setVisibility(View.GONE);
		showDate.getLineView().setBackgroundColor(getResources().getColor(R.color.line_red));
		showDate.getTextView().setText(dayNow);

		previousDate.getImageView().setVisibility(View.GONE);
		previousDate.getLineView().setBackgroundColor(getResources().getColor(R.color.line_blue));
		previousDate.getTextView().setText(MyTool.timeToMonthDay(System.currentTimeMillis() - 86400000L, activity));

		nextDate.getImageView().setVisibility(View.GONE);
		nextDate.getLineView().setBackgroundColor(getResources().getColor(R.color.line_blue));
		nextDate.getTextView().setText(MyTool.timeToMonthDay(System.currentTimeMillis() + 86400000L, activity));
	}

	public void resetMenuColor(String dateStatic) {
		// All three menus are cleared to translucent first, so only the selected one stays orange;
		// an unknown key leaves none highlighted.
		showDate.setMenuColor(getResources().getColor(R.color.translucent));
		previousDate.setMenuColor(getResources().getColor(R.color.translucent));
		nextDate.setMenuColor(getResources().getColor(R.color.translucent));
		if (dateStatic.equals("todayDate")) {
			showDate.setMenuColor(getResources().getColor(R.color.orange));

		} else if (dateStatic.equals("previousDate")) {
			previousDate.setMenuColor(getResources().getColor(R.color.orange));

		} else if (dateStatic.equals("nextDate")) {
			nextDate.setMenuColor(getResources().getColor(R.color.orange));
		}

	}

	/**
	 * Order matters here: dateStatic is set before initView calls updateTime, and initHandler runs
	 * before either thread can post. With a saved company the cache is drawn first and the server
	 * list follows via code 49; otherwise the company list is loaded.
	 */
	public void initData() {
		activity = NavigationAct.instance;
		company = EmployeeApplication.getInstance().getCompany();
		dateStatic = "todayDate";
		initView(view);
		initHandler();
		if (company != null) {
			employmentId = company.getId();
			new checkAndUpdateLocalFileThread().start();
			
			// This dialog is closed later by TIME_UP or by the server path, whichever message
			// arrives first.
			MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
			if (Debug.isDebuggerConnected()){
				MyToast.makeTextImmediately(getActivity(), "加载本地数据", Toast.LENGTH_SHORT);
			}
		} else {
			MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
			new getCompanyListThread().start();
		}
	}

	/**
	 * dateStatic selects slot 2 for yesterday, 1 for today and 0 for tomorrow. Records that do not
	 * hold the three slots, as when no cache file was read, are not drawn. An unknown dateStatic
	 * leaves a new empty TimeRecord.
	 */
	public void initTimeRecordView(ArrayList<TimeRecord> timeRecords, String dateStatic) {
		if (timeRecords == null || timeRecords.size() != 3) {
			return;
		}
		TimeRecord timeRecord = new TimeRecord();
		if (dateStatic.equals("previousDate")) {
			timeRecord = timeRecords.get(2);
		} else if (dateStatic.equals("todayDate")) {
			timeRecord = timeRecords.get(1);
		} else if (dateStatic.equals("nextDate")) {
			timeRecord = timeRecords.get(0);
		}

		// The shift instruction line is shown only when the record carries non-empty text.
		if (timeRecord.getShiftInstruction() != null && !timeRecord.getShiftInstruction().isEmpty()) {
			tv_workTip.setVisibility(View.VISIBLE);
			tv_workTip.setText(timeRecord.getShiftInstruction());
		} else {
			tv_workTip.setVisibility(View.GONE);
		}
		// Every slot is reset to its punch button, and its date label hidden, before drawing, so
		// nothing from the previously shown day remains.
		resetView();
		// Each of the six blocks follows one rule. An empty status keeps the punch button;
		// "MISSED" shows red text; any other status shows the time from the matching record
		// string, colored by getTimeColor. subSequence(11, 19) takes characters 11 to 18, so a
		// record string must be at least 19 characters long.
		if (!timeRecord.getWorkIn().equals("")) {
			workInDetail.setVisibility(View.VISIBLE);
			workIn.setVisibility(View.GONE);
			TextView tv_workInTime = (TextView) view.findViewById(R.id.workInTime);
			if (timeRecord.getWorkIn().equals("MISSED")) {
				tv_workInTime.setTextColor(getResources().getColor(R.color.red));
				tv_workInTime.setText("MISSED");
			} else {
				tv_workInTime.setTextColor(getTimeColor(timeRecord.getAbnormalWorkIn()));
				tv_workInTime.setText(timeRecord.getWorkInRecord().subSequence(11, 19));
			}
			// The small date label appears only when the punch happened on a different day from
			// the record's own date, for example a punch stored under yesterday's record but made
			// today.
			if (!timeRecord.getWorkInRecord().isEmpty() && !MyTool.isSameDate(timeRecord.getDate(), timeRecord.getWorkInRecord())) {
				tv_workInDate.setVisibility(View.VISIBLE);
				tv_workInDate.setText(MyTool.getMonthDay(timeRecord.getWorkInRecord(), getActivity()));
			}
		}
		if (!timeRecord.getLunchOut().equals("")) {
			lunchOutDetail.setVisibility(View.VISIBLE);
			lunchOut.setVisibility(View.GONE);
			TextView tv_lunchOutTime = (TextView) view.findViewById(R.id.lunchOutTime);
			if (timeRecord.getLunchOut().equals("MISSED")) {
				tv_lunchOutTime.setTextColor(getResources().getColor(R.color.red));
				tv_lunchOutTime.setText("MISSED");
			} else {
				tv_lunchOutTime.setTextColor(getTimeColor(timeRecord.getAbnormalLunchOut()));
				tv_lunchOutTime.setText(timeRecord.getLunchOutRecord().subSequence(11, 19));
			}

			if (!timeRecord.getLunchOutRecord().isEmpty() && !MyTool.isSameDate(timeRecord.getDate(), timeRecord.getLunchOutRecord())) {
				tv_lunchOutDate.setVisibility(View.VISIBLE);
				tv_lunchOutDate.setText(MyTool.getMonthDay(timeRecord.getLunchOutRecord(), getActivity()));
			}
		}
		if (!timeRecord.getLunchIn().equals("")) {
			lunchInDetail.setVisibility(View.VISIBLE);
			lunchIn.setVisibility(View.GONE);
			TextView tv_lunchInTime = (TextView) view.findViewById(R.id.lunchInTime);
			if (timeRecord.getLunchIn().equals("MISSED")) {
				tv_lunchInTime.setTextColor(getResources().getColor(R.color.red));
				tv_lunchInTime.setText("MISSED");
			} else {
				tv_lunchInTime.setTextColor(getTimeColor(timeRecord.getAbnormalLunchIn()));
				tv_lunchInTime.setText(timeRecord.getLunchInRecord().subSequence(11, 19));
			}
			if (!timeRecord.getLunchInRecord().isEmpty() && !MyTool.isSameDate(timeRecord.getDate(), timeRecord.getLunchInRecord())) {
				tv_lunchInDate.setVisibility(View.VISIBLE);
				tv_lunchInDate.setText(MyTool.getMonthDay(timeRecord.getLunchInRecord(), getActivity()));
			}
		}
		if (!timeRecord.getWorkOut().equals("")) {
			workOutDetail.setVisibility(View.VISIBLE);
			workOut.setVisibility(View.GONE);
			TextView tv_workOutTime = (TextView) view.findViewById(R.id.workOutTime);
			if (timeRecord.getWorkOut().equals("MISSED")) {
				tv_workOutTime.setTextColor(getResources().getColor(R.color.red));
				tv_workOutTime.setText("MISSED");
			} else {
				tv_workOutTime.setTextColor(getTimeColor(timeRecord.getAbnormalWorkOut()));
				tv_workOutTime.setText(timeRecord.getWorkOutRecord().subSequence(11, 19));
			}
			if (!timeRecord.getWorkOutRecord().isEmpty() && !MyTool.isSameDate(timeRecord.getDate(), timeRecord.getWorkOutRecord())) {
				tv_workOutDate.setVisibility(View.VISIBLE);
				tv_workOutDate.setText(MyTool.getMonthDay(timeRecord.getWorkOutRecord(), getActivity()));
			}
		}
		if (!timeRecord.getOtIn().equals("")) {
			otInDetail.setVisibility(View.VISIBLE);
			otIn.setVisibility(View.GONE);
			TextView tv_otInTime = (TextView) view.findViewById(R.id.otInTime);
			if (timeRecord.getOtIn().equals("MISSED")) {
				tv_otInTime.setTextColor(getResources().getColor(R.color.red));
				tv_otInTime.setText("MISSED");
			} else {
				tv_otInTime.setTextColor(getTimeColor(timeRecord.getAbnormalOtIn()));
				tv_otInTime.setText(timeRecord.getOtInRecord().subSequence(11, 19));
			}
			if (!timeRecord.getOtInRecord().isEmpty() && !MyTool.isSameDate(timeRecord.getDate(), timeRecord.getOtInRecord())) {
				tv_otInDate.setVisibility(View.VISIBLE);
				tv_otInDate.setText(MyTool.getMonthDay(timeRecord.getOtInRecord(), getActivity()));
			}
		}
		if (!timeRecord.getOtOut().equals("")) {
			otOutDetail.setVisibility(View.VISIBLE);
			otOut.setVisibility(View.GONE);
			TextView tv_otOutTime = (TextView) view.findViewById(R.id.otOutTime);
			if (timeRecord.getOtOut().equals("MISSED")) {
				tv_otOutTime.setTextColor(getResources().getColor(R.color.red));
				tv_otOutTime.setText("MISSED");
			} else {
				tv_otOutTime.setTextColor(getTimeColor(timeRecord.getAbnormalOtOut()));
				tv_otOutTime.setText(timeRecord.getOtOutRecord().subSequence(11, 19));
			}
			if (!timeRecord.getOtOutRecord().isEmpty() && !MyTool.isSameDate(timeRecord.getDate(), timeRecord.getOtOutRecord())) {
				tv_otOutDate.setVisibility(View.VISIBLE);
				tv_otOutDate.setText(MyTool.getMonthDay(timeRecord.getOtOutRecord(), getActivity()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Slot buttons go to toPunchConfirm to punch. Detail rows mean the slot is already filled,
		// so they open the overwrite popup. Date menus switch dateStatic and redraw from
		// timeRecords; when no records are loaded, they fetch them online or draw localRecords
		// offline.
		switch (v.getId()) {
		case R.id.workInClick:
			cardType = "WORK_IN";
			toPunchConfirm();
			break;
		case R.id.workInDetail:
			cardType = "WORK_IN";
			showPopupWindow(view);
			break;
		case R.id.lunchOutClick:
			cardType = "LUNCH_OUT";
			toPunchConfirm();
			break;
		case R.id.lunchOutDetail:
			cardType = "LUNCH_OUT";
			showPopupWindow(view);
			break;
		case R.id.lunchInClick:
			cardType = "LUNCH_IN";
			toPunchConfirm();
			break;
		case R.id.lunchInDetail:
			cardType = "LUNCH_IN";
			showPopupWindow(view);
			break;
		case R.id.workOutClick:
			cardType = "WORK_OUT";
			toPunchConfirm();
			break;
		case R.id.workOutDetail:
			cardType = "WORK_OUT";
			showPopupWindow(view);
			break;
		case R.id.otInClick:
			cardType = "OT_IN";
			toPunchConfirm();
			break;
		case R.id.otInDetail:
			cardType = "OT_IN";
			showPopupWindow(view);
			break;
		case R.id.otOutClick:
			cardType = "OT_OUT";
			toPunchConfirm();
			break;
		case R.id.otOutDetail:
			cardType = "OT_OUT";
			showPopupWindow(view);
			break;
		case R.id.previousDate:
			dateStatic = "previousDate";
			resetMenuColor(dateStatic);
			updateTime(dateStatic);

			// Without a company, the company flow runs first; the chosen day is then drawn when
			// the records for that company arrive.
			if (company == null) {
				MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
				initCompany();
			} else if (timeRecords == null) {
				if (MyTool.checkNetworkState(getActivity())) {
					new TimeRecordsThread().start();
					MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
				} else {
					resetView();
					initTimeRecordView(localRecords,dateStatic);
				}
			} else {
				initTimeRecordView(timeRecords, dateStatic);
			}
			break;
		case R.id.showDate:
			dateStatic = "todayDate";
			resetMenuColor(dateStatic);
			updateTime(dateStatic);

			if (company == null) {
				MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
				initCompany();
			} else if (timeRecords == null) {
				if (MyTool.checkNetworkState(getActivity())) {
					new TimeRecordsThread().start();
					MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
				} else {
					resetView();
					initTimeRecordView(localRecords,dateStatic);
				}
			} else {
				initTimeRecordView(timeRecords, dateStatic);
			}
			break;
		case R.id.nextDate:
			dateStatic = "nextDate";
			resetMenuColor(dateStatic);
			updateTime(dateStatic);

			if (company == null) {
				MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
				initCompany();
			} else if (timeRecords == null) {
				if (MyTool.checkNetworkState(getActivity())) {
					new TimeRecordsThread().start();
					MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
				} else {
					resetView();
					initTimeRecordView(localRecords,dateStatic);
				}
			} else {
				initTimeRecordView(timeRecords, dateStatic);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An unknown key leaves the label empty. For example, previousDate formats the current time
	 * minus 86400000 ms, which is exactly 24 hours earlier.
	 */
	public void updateTime(String s) {
		String text = "";
		if (s.equals("previousDate")) {
			text = MyTool.timeToDayMonth(System.currentTimeMillis() - 86400000L, getActivity());
		}
		if (s.equals("todayDate")) {
			text = MyTool.timeToDayMonth(System.currentTimeMillis(), getActivity());
		}
		if (s.equals("nextDate")) {
			text = MyTool.timeToDayMonth(System.currentTimeMillis() + 86400000L, getActivity());
		}
		dayMonth.setText(text);
	}

	/**
	 * Draws one slot from a PunchCardRecord rather than a TimeRecord. The text turns red when the
	 * punch was not made with a work spot, and getTime() is formatted as HH:mm epoch milliseconds
	 * in the device's default time zone.
	 */
	public void showWorkIn(PunchCardRecord record) {
		workInDetail.setVisibility(View.VISIBLE);
		workIn.setVisibility(View.GONE);
		workInForward = (ImageView) view.findViewById(R.id.workInForward);
		workInForward.setOnClickListener(this);
		TextView tv_workInTime = (TextView) view.findViewById(R.id.workInTime);
		if (!record.isWithWorkSpot()) {
			tv_workInTime.setTextColor(getResources().getColor(R.color.red));
		}
		tv_workInTime.setText(new SimpleDateFormat("HH:mm").format(Long.valueOf(record.getTime())));
	}

	/**
	 * Same as showWorkIn, for the lunch-out slot; the four methods after this one repeat the
	 * pattern for the remaining slots.
	 */
	public void showLunchOut(PunchCardRecord record) {
		lunchOutDetail.setVisibility(View.VISIBLE);
		lunchOut.setVisibility(View.GONE);
		lunchOutForward = (ImageView) view.findViewById(R.id.lunchOutForward);
		lunchOutForward.setOnClickListener(this);
		TextView tv_lunchOutTime = (TextView) view.findViewById(R.id.lunchOutTime);
		if (!record.isWithWorkSpot()) {
			tv_lunchOutTime.setTextColor(getResources().getColor(R.color.red));
		}
		tv_lunchOutTime.setText(new SimpleDateFormat("HH:mm").format(Long.valueOf(record.getTime())));
	}

	public void showLunchIn(PunchCardRecord record) {
		lunchInDetail.setVisibility(View.VISIBLE);
		lunchIn.setVisibility(View.GONE);
		lunchInForward = (ImageView) view.findViewById(R.id.lunchInForward);
		lunchInForward.setOnClickListener(this);
		TextView tv_lunchInTime = (TextView) view.findViewById(R.id.lunchInTime);
		if (!record.isWithWorkSpot()) {
			tv_lunchInTime.setTextColor(getResources().getColor(R.color.red));
		}
		tv_lunchInTime.setText(new SimpleDateFormat("HH:mm").format(Long.valueOf(record.getTime())));
	}

	public void showWorkOut(PunchCardRecord record) {
		workOutDetail.setVisibility(View.VISIBLE);
		workOut.setVisibility(View.GONE);
		workOutForward = (ImageView) view.findViewById(R.id.workOutForward);
		workOutForward.setOnClickListener(this);
		TextView tv_workOutTime = (TextView) view.findViewById(R.id.workOutTime);
		if (!record.isWithWorkSpot()) {
			tv_workOutTime.setTextColor(getResources().getColor(R.color.red));
		}
		tv_workOutTime.setText(new SimpleDateFormat("HH:mm").format(Long.valueOf(record.getTime())));
	}

	public void showOtIn(PunchCardRecord record) {
		otInDetail.setVisibility(View.VISIBLE);
		otIn.setVisibility(View.GONE);
		otInForward = (ImageView) view.findViewById(R.id.otInForward);
		otInForward.setOnClickListener(this);
		TextView tv_otInTime = (TextView) view.findViewById(R.id.otInTime);
		if (!record.isWithWorkSpot()) {
			tv_otInTime.setTextColor(getResources().getColor(R.color.red));
		}
		tv_otInTime.setText(new SimpleDateFormat("HH:mm").format(Long.valueOf(record.getTime())));
	}

	public void showOtOut(PunchCardRecord record) {
		otOutDetail.setVisibility(View.VISIBLE);
		otOut.setVisibility(View.GONE);
		otOutForward = (ImageView) view.findViewById(R.id.otOutForward);
		otOutForward.setOnClickListener(this);
		TextView tv_otOutTime = (TextView) view.findViewById(R.id.otOutTime);
		if (!record.isWithWorkSpot()) {
			tv_otOutTime.setTextColor(getResources().getColor(R.color.red));
		}
		tv_otOutTime.setText(new SimpleDateFormat("HH:mm").format(Long.valueOf(record.getTime())));
	}

	/**
	 * Returns all six slots to the unpunched state and hides the cross-day date labels. tv_workTip
	 * is left alone here; initTimeRecordView handles it.
	 */
	private void resetView() {
		workInDetail.setVisibility(View.GONE);
		workIn.setVisibility(View.VISIBLE);
		lunchOutDetail.setVisibility(View.GONE);
		lunchOut.setVisibility(View.VISIBLE);
		lunchInDetail.setVisibility(View.GONE);
		lunchIn.setVisibility(View.VISIBLE);
		workOutDetail.setVisibility(View.GONE);
		workOut.setVisibility(View.VISIBLE);
		otInDetail.setVisibility(View.GONE);
		otIn.setVisibility(View.VISIBLE);
		otOutDetail.setVisibility(View.GONE);
		otOut.setVisibility(View.VISIBLE);

		tv_workInDate.setVisibility(View.GONE);
		tv_lunchOutDate.setVisibility(View.GONE);
		tv_lunchInDate.setVisibility(View.GONE);
		tv_workOutDate.setVisibility(View.GONE);
		tv_otInDate.setVisibility(View.GONE);
		tv_otOutDate.setVisibility(View.GONE);
	}

	/**
	 * Full-screen popup offering cancel or overwrite. Overwrite opens PunchConfirmAct directly
	 * with the cardType set by onClick, skipping the order check in toPunchConfirm.
	 */
	private void showPopupWindow(View parent) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.punch_pop, null);

		// 创建一个全屏的PopupWindow
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// 设置popupWindow显示效果
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		// 设置popupWindow可触摸
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截。拦截后父popupWindow或弹出的Dialog的touch事件不能响应
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		Button overWrite = (Button) view.findViewById(R.id.overwrite);
		overWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				intent2PunchConfirmAct();
			}
		});
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Needs both a company and loaded records. A missing company starts the company flow; missing
	 * records start a fetch, after which the user has to tap again.
	 */
	public void toPunchConfirm() {
		if (company == null) {
			MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
			initCompany();
		} else {
			if (timeRecords != null) {
				// orderPunchCard must run before the dialog, because it sets cardTypeString, which
				// the dialog uses in its title.
				if (orderPunchCard(cardType, dateStatic)) {
					intent2PunchConfirmAct();
				} else {
					dialog(activity, getResources().getString(R.string.are_you_sure) + " \"" + cardTypeString + "\" ?", getResources().getString(R.string.yes), getResources().getString(R.string.no));
				}
			} else {
				new TimeRecordsThread().start();
				MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
			}
		}
	}

	/**
	 * Stores the popup's child views in fields, so showListView must call this before it uses
	 * tv_title, listView or tv_tip. A touch that reaches the root view dismisses the popup and
	 * clears popupWindow.
	 */
	private void showSelectCompanyPopupWindow() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_list_company, null);

		// 创建一个全屏的PopupWindow
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// 设置popupWindow显示效果
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

		// 设置popupWindow获取焦点
		popupWindow.setFocusable(true);
		// 给其一个非null的背景，让它监听返回键
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置以外的地方可取消
		popupWindow.setOutsideTouchable(true);

		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截。拦截后父popupWindow或弹出的Dialog的touch事件不能响应
			}
		});

		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		listView = (ListView) view.findViewById(R.id.listView);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);

		popupWindow.showAtLocation(this.view, Gravity.CENTER, 0, 0);
	}

	private void showListView() {
		MyDialog.hideCustomProgressDialog();
		showSelectCompanyPopupWindow();
		// An empty list shows only the no-content tip, with no selectable entries.
		if (companys.isEmpty()) {
			tv_title.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(getString(R.string.no_content));
		} else {

			CompanyPopAdapter adapter = new CompanyPopAdapter(getActivity(), companys);
			tv_title.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The chosen company is stored in company.txt, in EmployeeApplication and in
					// shared preferences as employeeId and employmentId, in the same way as the
					// one-company branch of chooseCompany.
					company = companys.get(position);
					employmentId = company.getId();
					FileUtil.writeObject2File("company.txt", company, getActivity());
					EmployeeApplication.getInstance().setCompany(company);
					Config config = new Config(getActivity());
					config.setSharedPreference("employeeId", company.getCompanyId());
					config.setSharedPreference("employmentId", company.getId());

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// The records fetch started here eventually closes the progress dialog shown
					// on the next line.
					new TimeRecordsThread().start();
					MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
				}
			});
		}
	}

	/**
	 * company must be non-null here. The activity is started through the parent fragment with
	 * MyTool.PUNCHCARD_REFRESH, so the result is delivered to the parent. workSpotInfos is passed
	 * as it is, even if it has not loaded yet.
	 */
	private void intent2PunchConfirmAct() {
		Intent intent = new Intent(getActivity(), PunchConfirmAct.class);
		Bundle bundle = new Bundle();
		bundle.putLong("companyId", company.getCompanyId());
		bundle.putLong("employmentId", company.getId());
		bundle.putString("cardType", cardType);
		bundle.putString("dateStatic", dateStatic);
		bundle.putSerializable("workSpotInfos", workSpotInfos);
		intent.putExtras(bundle);
		// Set before the start call, so the onPause that follows keeps Bluetooth on.
		isToPunchCard=true;
		getParentFragment().startActivityForResult(intent, MyTool.PUNCHCARD_REFRESH);

	}

	/**
	 * Returns true when every slot before the requested one is filled; empty text or the text
	 * "null" counts as unfilled. Example: LUNCH_IN maps to index 2, so WORK_IN and LUNCH_OUT must
	 * both be set; with LUNCH_OUT empty, the loop returns false at i = 1. WORK_IN maps to 0 and
	 * always passes. Slots after the requested one are not checked.
	 */
	private boolean orderPunchCard(String cardType, String dateStatic) {
		boolean flag = false;
		TimeRecord temp = null;
		// These reference comparisons match because dateStatic only ever holds the string literals
		// assigned in this class.
		if (dateStatic == "todayDate") {
			temp = timeRecords.get(1);
		} else if (dateStatic == "previousDate") {
			temp = timeRecords.get(2);
		} else if (dateStatic == "nextDate") {
			temp = timeRecords.get(0);
		}
		int[] tempArray = { 0, 0, 0, 0, 0, 0 };
		if (!temp.getWorkIn().equals("null") && !temp.getWorkIn().isEmpty()) {
			tempArray[0] = 1;
		}
		if (!temp.getLunchOut().equals("null") && !temp.getLunchOut().isEmpty()) {
			tempArray[1] = 1;
		}
		if (!temp.getLunchIn().equals("null") && !temp.getLunchIn().isEmpty()) {
			tempArray[2] = 1;
		}
		if (!temp.getWorkOut().equals("null") && !temp.getWorkOut().isEmpty()) {
			tempArray[3] = 1;
		}
		if (!temp.getOtIn().equals("null") && !temp.getOtIn().isEmpty()) {
			tempArray[4] = 1;
		}
		if (!temp.getOtOut().equals("null") && !temp.getOtOut().isEmpty()) {
			tempArray[5] = 1;
		}

		int tempPosition = 0;
		if (cardType.equals("WORK_IN")) {
			tempPosition = 0;
			cardTypeString = getString(R.string.work_in);
		} else if (cardType.equals("LUNCH_OUT")) {
			tempPosition = 1;
			cardTypeString = getString(R.string.lunch_out);
		} else if (cardType.equals("LUNCH_IN")) {
			tempPosition = 2;
			cardTypeString = getString(R.string.lunch_in);
		} else if (cardType.equals("WORK_OUT")) {
			tempPosition = 3;
			cardTypeString = getString(R.string.work_out);
		} else if (cardType.equals("OT_IN")) {
			tempPosition = 4;
			cardTypeString = getString(R.string.ot_in);
		} else if (cardType.equals("OT_OUT")) {
			tempPosition = 5;
			cardTypeString = getString(R.string.ot_out);
		}

		for (int i = 0; i < tempPosition; i++) {
			if (tempArray[i] == 0) {
				return flag;
			}
		}
		flag = true;
		return flag;
	}

	/**
	 * Starts the company fetch. Its result continues in chooseCompany, through code 8 when online
	 * or through the offline code.
	 */
	private void initCompany() {
		companys = new ArrayList<Company>();
		new getCompanyListThread().start();
	}

	/**
	 * Reloads timeRecords.txt, draws it through READ_TIMERECORDS_LOCAL and, when there is network,
	 * calls DealPunchCard.punchCard on the same worker thread.
	 */
	public void updateRecord() {
		MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
		new TimeRecordsLocalThread().start();
	}

	public String getDateStatic() {
		return dateStatic;
	}

	/**
	 * A confirmation that cannot be cancelled: yes opens PunchConfirmAct with the current
	 * cardType, and no only closes the dialog. A null label leaves out that button.
	 */
	private void dialog(Context context, String title, String yes, String no) {
		Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(title);
		if (yes != null) {
			builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					intent2PunchConfirmAct();
				}
			});
		}
		if (no != null) {
			builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Rebuilds the server list as exactly three records, tomorrow, today and yesterday, matched by
	 * date through MyTool. Days without a record get a blank one, records for other days are
	 * dropped, and when two records fall on the same day the later one in the list wins.
	 * timeRecords must be non-null, as TimeRecordsThread ensures.
	 */
	public void initTimeRecords() {
		if (timeRecords.isEmpty()) {
			timeRecords = new ArrayList<TimeRecord>();
			timeRecords.add(new TimeRecord(MyTool.getNextDateStartTime(), "", "", "", "", "", ""));
			timeRecords.add(new TimeRecord(MyTool.getTodayStartTime(), "", "", "", "", "", ""));
			timeRecords.add(new TimeRecord(MyTool.getPreviousDateStartTime(), "", "", "", "", "", ""));
		} else if (timeRecords.size() > 0) {
			ArrayList<TimeRecord> temps = new ArrayList<TimeRecord>();
			temps.add(new TimeRecord(MyTool.getNextDateStartTime(), "", "", "", "", "", ""));
			temps.add(new TimeRecord(MyTool.getTodayStartTime(), "", "", "", "", "", ""));
			temps.add(new TimeRecord(MyTool.getPreviousDateStartTime(), "", "", "", "", "", ""));

			for (int i = 0; i < timeRecords.size(); i++) {
				if (MyTool.isNextDate(timeRecords.get(i).getDate())) {
					temps.set(0, timeRecords.get(i));
				}
				if (MyTool.isTodayDate(timeRecords.get(i).getDate())) {
					temps.set(1, timeRecords.get(i));
				}
				if (MyTool.isPreviousDate(timeRecords.get(i).getDate())) {
					temps.set(2, timeRecords.get(i));
				}
			}
			timeRecords.clear();
			// timeRecords now refers to a new list holding the three aligned entries.
			timeRecords = (ArrayList<TimeRecord>) temps.clone();
		}
	}

	/**
	 * Reads the abnormal flags as bits: bit 1 gives red, bits 2, 4 and 16 give orange, and red
	 * outranks orange. Examples: 0 gives green, 6 gives orange, and 3 gives red.
	 */
	public int getTimeColor(int action) {
		int color = colorGreen;
		int[] array = { colorGreen, colorGreen, colorGreen, colorGreen, colorGreen };
		if ((action & 1) == 1) {
			array[0] = colorRed;
		}
		if ((action & 2) == 2) {
			array[1] = colorOrange;
		}
		if ((action & 4) == 4) {
			array[2] = colorOrange;
		}

		if ((action & 16) == 16) {
			array[4] = colorOrange;
		}

		for (int i = 0; i < array.length; i++) {
			if (array[i] == colorRed) {
				color = colorRed;
				break;
			} else if (array[i] == colorOrange) {
				color = colorOrange;
			}
		}

		for (int i = 0; i < array.length; i++) {
			if (array[i] == colorRed) {
				color = colorRed;
				break;
			} else if (array[i] == colorOrange) {
				color = colorOrange;
			}
		}

		return color;
	}

	/**
	 * Branches on how many companies are available. None leads to a question about adding one;
	 * exactly one is selected, saved and has its records fetched; more than one opens the
	 * selection popup. companys must be non-null here.
	 */
	private void chooseCompany() {
		if (companys.isEmpty()) {
			// The dialog is hidden here because no fetch follows; the one-company branch leaves it
			// up for the records fetch to close.
			MyDialog.hideCustomProgressDialog();
			dialogAddCompany(getActivity(), getString(R.string.note), getString(R.string.add_company_ask), getString(R.string.yes), getString(R.string.no));
		} else if (companys.size() == 1) {
			company = companys.get(0);
			employmentId = company.getId();
			FileUtil.writeObject2File("company.txt", company, getActivity());
			EmployeeApplication.getInstance().setCompany(company);
			Config config = new Config(getActivity());
			config.setSharedPreference("employeeId", company.getCompanyId());
			config.setSharedPreference("employmentId", company.getId());
			new TimeRecordsThread().start();
		} else {
			showListView();
		}
	}

	/**
	 * Shows the cached records first, then waits 3 seconds. Unless the fragment was destroyed, it
	 * then loads work spots from file if none are held, sets isTimeUp, and hides the progress
	 * dialog with TIME_UP whether or not the server has answered. An exception, such as one from
	 * reading a missing cache file, sends 49 instead, which starts the server fetch.
	 */
	private class checkAndUpdateLocalFileThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				checkAndUpdateLocalFile();
				// From here, timeRecords and localRecords name the same list until
				// TimeRecordsThread assigns the server result.
				timeRecords = localRecords;
				mHandler.sendEmptyMessage(49);
				// The wait gives the server fetch started by code 49 a head start before the
				// dialog is closed anyway.
				Thread.sleep(3000);
				if (!isDestroy){
				if (workSpotInfos == null || workSpotInfos.isEmpty()) {
					Type type = new TypeToken<ArrayList<WorkSpotInfo>>() {
					}.getType();
					workSpotInfos = (ArrayList<WorkSpotInfo>) FileUtil.readObjectListFromFile("workSpot.txt", getActivity(), type);
				}
				isTimeUp=true;
				mHandler.sendEmptyMessage(TIME_UP);
				}
			} catch (Exception e) {
				// On failure TIME_UP is never sent, so closing the dialog is left to the server
				// path that code 49 starts.
				mHandler.sendEmptyMessage(49);
			}
		}
	}

	/**
	 * Runs for updateRecord. It posts READ_TIMERECORDS_LOCAL before calling
	 * DealPunchCard.punchCard, so the screen redraws from the file without waiting for that call;
	 * any exception is caught and ignored.
	 */
	private class TimeRecordsLocalThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Type type = new TypeToken<ArrayList<TimeRecord>>() {
				}.getType();
				timeRecords = (ArrayList<TimeRecord>) FileUtil.readObjectListFromFile("timeRecords.txt", getActivity(), type);
				mHandler.sendEmptyMessage(READ_TIMERECORDS_LOCAL);
				if (MyTool.checkNetworkState(getActivity())) {
					DealPunchCard.punchCard(getActivity());
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Fetches records from yesterday's start to tomorrow's end for employmentId. A non-null answer
	 * is aligned by initTimeRecords, saved to timeRecords.txt and announced with 35. A null
	 * answer, or no network, falls back to the file and NETWORK_INAVAILABLE_TIMERECORDS.
	 */
	private class TimeRecordsThread extends Thread {
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			super.run();
			if (MyTool.checkNetworkState(activity)) {
				timeRecords = HttpUtil.getEmployeeTimeRecords(employmentId, MyTool.getPreviousDateStartTime(), MyTool.getNextDateEndTime());
				// After onDestroy, the server result stays in timeRecords but is neither saved nor
				// posted.
				if (!isDestroy){
				if (timeRecords != null) {
					try {
						initTimeRecords();
						FileUtil.writeObject2File("timeRecords.txt", timeRecords, getActivity());
						// Once the 3-second wait has passed, the in-memory list goes back to the
						// cached localRecords, while the file keeps the server copy; the draw for
						// code 35 then uses localRecords.
						if (isTimeUp) {
							timeRecords = localRecords;
						}
					} catch (Exception e) {

					}
					mHandler.sendEmptyMessage(35);
				} else {
					try {
						Type type = new TypeToken<ArrayList<TimeRecord>>() {
						}.getType();
						timeRecords = (ArrayList<TimeRecord>) FileUtil.readObjectListFromFile("timeRecords.txt", getActivity(), type);
					} catch (Exception e) {
					}
					mHandler.sendEmptyMessage(NETWORK_INAVAILABLE_TIMERECORDS);
				}
				}
			} else {
				try {
					Type type = new TypeToken<ArrayList<TimeRecord>>() {
					}.getType();
					timeRecords = (ArrayList<TimeRecord>) FileUtil.readObjectListFromFile("timeRecords.txt", getActivity(), type);
				} catch (Exception e) {
				}
				mHandler.sendEmptyMessage(NETWORK_INAVAILABLE_TIMERECORDS);
			}
		}
	}

	/**
	 * Online, a non-null list is posted as 8 before it is written to companyList.txt, and a null
	 * list is posted as 25. Offline, the cached file is read and the offline code is posted.
	 */
	private class getCompanyListThread extends Thread {
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			super.run();
			if (MyTool.checkNetworkState(getActivity())) {
				companys = HttpUtil.getCompanys();
				if (!isDestroy){
				if (companys != null) {
					mHandler.sendEmptyMessage(8);
					FileUtil.writeObject2File("companyList.txt", companys, getActivity());
				} else {
					mHandler.sendEmptyMessage(25);
				}
				}
			} else {
				Type type = new TypeToken<ArrayList<Company>>() {
				}.getType();
				companys = (ArrayList<Company>) FileUtil.readObjectListFromFile("companyList.txt", getActivity(), type);
				mHandler.sendEmptyMessage(NETWORK_INAVAILABLE_COMPANYS);
			}
		}
	}

	/**
	 * Needs company to be non-null, because it reads its companyId. Online, it fetches work spots
	 * and the FR setting, saves the spots to workSpot.txt, posts 14 or 60, and then stores
	 * thresholds through saveThreshold on this thread. Offline, it reads workSpot.txt and posts
	 * 28.
	 */
	private class getWorkSpotsThread extends Thread {
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			super.run();
			Config config = new Config(getActivity());
			if (MyTool.checkNetworkState(activity)) {
				workSpotInfos = HttpUtil.getWorkSpots(company.getCompanyId());
				Map<String, JSONObject> map = HttpUtil.getFRSetting(company.getCompanyId());
				if (!isDestroy){
				if (workSpotInfos != null) {
					try {
						FileUtil.writeObject2File("workSpot.txt", workSpotInfos, getActivity());
					} catch (Exception e) {
					}
					mHandler.sendEmptyMessage(14);
				} else {
					mHandler.sendEmptyMessage(60);
				}
				saveThreshold(config, map);
				}
			} else {
				try {
					Type type = new TypeToken<ArrayList<WorkSpotInfo>>() {
					}.getType();
					workSpotInfos = (ArrayList<WorkSpotInfo>) FileUtil.readObjectListFromFile("workSpot.txt", getActivity(), type);
				} catch (Exception e) {
				}
				mHandler.sendEmptyMessage(28);
			}
		}
	}

	/**
	 * Reads the cached three-day list and realigns it to the current day, keyed on the date of
	 * entry 0, which was tomorrow when the file was written. It expects at least three entries,
	 * because set() on a shorter list throws. The calling thread then starts the server fetch.
	 */
	private void checkAndUpdateLocalFile() {
		localRecords = (ArrayList<TimeRecord>) FileUtil.readObjectFromPunchCardRecordFile("timeRecords.txt", getActivity());
		// 以第一条记录（明天的位置）的日期为参考，把本地记录平移为明天、今天、昨天三条
		boolean needUpdate = true;
		// The date is compared with exact start-of-day values, so a record date that differs by
		// even one millisecond falls to the last branch and all three slots are reset.
		long date = ((localRecords.get(0).getDate()));
		if (date == MyTool.getNextDateStartTime()) {
			needUpdate = false;
		} else if (date == MyTool.getTodayStartTime()) {
			// Cache written one day ago. The order of these sets matters: slot 1 must be copied
			// into slot 2 before slot 1 is overwritten with the old tomorrow.
			localRecords.set(2, localRecords.get(1));
			localRecords.set(1, localRecords.get(0));
			localRecords.set(0, new TimeRecord(MyTool.getNextDateStartTime(), "", "", "", "", "", ""));
		} else if (date == MyTool.getPreviousDateStartTime()) {
			// Cache written two days ago: only its old tomorrow becomes yesterday, and today and
			// tomorrow start blank.
			localRecords.set(2, localRecords.get(0));
			localRecords.set(0, new TimeRecord(MyTool.getNextDateStartTime(), "", "", "", "", "", ""));
			localRecords.set(1, new TimeRecord(MyTool.getTodayStartTime(), "", "", "", "", "", ""));
		} else {
			// Any other date: all three slots start blank.
			localRecords.set(0, new TimeRecord(MyTool.getNextDateStartTime(), "", "", "", "", "", ""));
			localRecords.set(1, new TimeRecord(MyTool.getTodayStartTime(), "", "", "", "", "", ""));
			localRecords.set(2, new TimeRecord(MyTool.getPreviousDateStartTime(), "", "", "", "", "", ""));
			
		}
		// The realigned list is written back only when it has changed.
		if (needUpdate) {
			FileUtil.writeObject2File("timeRecords.txt", localRecords, getActivity());
		}
	}

	/**
	 * Yes looks up MenuLeftFra by tag in the parent fragment's FragmentManager and switches it to
	 * the employer list, so both the parent fragment and that tagged fragment must exist.
	 */
	private void dialogAddCompany(Context context, String title, String message, String yes, String no) {
		Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(title);
		builder.setMessage(message);
		if (yes != null) {
			builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MenuLeftFra fragment = (MenuLeftFra) getParentFragment().getFragmentManager().findFragmentByTag("MenuLeftFra");
					fragment.switch2EmployerListFragment();
					dialog.dismiss();
				}
			});
		}
		if (no != null) {
			builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Expects the map's "jsonObject" entry to carry a status. On "success", androidAccuracy and
	 * androidThreshold go into static Config fields, and androidThreshold also into the "FR"
	 * preference. Any other status changes nothing, and a missing key or field is caught and its
	 * stack trace printed.
	 */
	private void saveThreshold(Config config, Map<String, JSONObject> map) {
		if (map != null) {
			try {
				JSONObject json = map.get("jsonObject");
				String temp=json.getString("status");
				if (temp.equals("success")){
				int androidAccuracy = json.getInt("androidAccuracy");
				int androidThreshold = json.getInt("androidThreshold");
				Config.androidAccuracy = androidAccuracy;
				Config.androidThreshold = androidThreshold;
				config.setSharedPreference("FR", androidThreshold);
				}else if(temp.equals("failed")){
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
