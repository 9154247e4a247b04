/*
 * Runs the outdoor-work punch screen. It gets the device position through either the Google fused
 * location provider or the Baidu location SDK, picked once from the application's useGoogleMap
 * flag, and shows the address. When the done button is pressed it submits a punch with the typed
 * work details. SDK callbacks and worker threads write the position into the shared lat, log and
 * locationAddress fields, then post numbered messages to one Handler, which updates the UI and
 * sets isLocation so punching is allowed. A punch needs a company: if none is stored, a worker
 * thread loads the list from the network or a cached file, and the handler either picks the only
 * company or shows a popup. OutdoorWorkThread uploads the punch when a network is available and
 * otherwise appends it, with a matching history entry, to local files.
 */
package com.cyvoria.cgg.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.adapter.CompanyPopAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.data.OutdoorPunchCardInfo;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.MyAnimation;
import com.cyvoria.cgg.util.MyComparator;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;
import com.cyvoria.cgg.util.TimeUtil;
import com.cyvoria.cgg.view.ImageTextMenuView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * @对应布局：R.layout.fra_outdoor
 */
public class OutdoorFra extends Fragment implements View.OnClickListener,
		OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	/**
	 * Company the punch is filed under. It is read from the application singleton on each done
	 * click, or set when a company is picked from the loaded list.
	 */
	private Company company;
	/**
	 * Read once in onCreateView. Every later branch between the Google and Baidu paths depends on
	 * it, so it must not change while the fragment lives.
	 */
	private boolean supportGoogle;

	// GmapFragment
	private FrameLayout gmapFrame;
	private MapFragment mapFragment;
	private GoogleMap mMap;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Latest fused-location fix. connectGoogleMap sets it from the last known location and
	 * onLocationChanged overwrites it; addressAnalysisRunnable reads it on a worker thread.
	 */
	private Location location;
	private Geocoder geocoder;
	private LocationRequest mLocationRequest;

	private ImageView more;
	private TextView title, done;
	private TextView tv_date, tv_time;
	private TextView tv_gps, tv_title, tv_tip;
	private ImageTextMenuView outdoor, myOutHis;
	private LinearLayout loadLayout;
	private UserInfo user;
	private EditText et_workDetails;
	private View outdoorLine;
	private ListView listView;
	private ArrayList<Company> companys;
	private View view;

	private long companyId;
	private long employmentId;
	private long employeeId;
	private long frPhotoId;
	/**
	 * One timestamp used for both time fields sent to the server and for the cached records;
	 * rebuilt on each OutdoorWorkThread run.
	 */
	private String timeString;
	private String workDetails = "";

	private RelativeLayout layout_map;

	/**
	 * 定位相关
	 */
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;

	/**
	 * 获取坐标相关
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener;
	private boolean isFristLocation = true;
	/**
	 * Coordinates of the current fix, written by the Baidu listener, the Google path and message
	 * 63, and read when the punch is built; 0.0 in both means no usable fix.
	 */
	private double lat = 0.0;
	private double log = 0.0;
	/**
	 * Address text shown in tv_gps and sent with the punch; when it is empty, the handler replaces
	 * it with a coordinate string.
	 */
	private String locationAddress = "";

	private final static String CARD_TYPE = "OUTDOOR";

	// 选择公司弹窗
	private PopupWindow popupWindow = null;

	/**
	 * Becomes true only when the handler shows a position (messages 17 or 63); the done button and
	 * company selection refuse to submit until then.
	 */
	private boolean isLocation = false;
	/**
	 * Set in onDestroy and cleared in onResume; worker threads check it and stop posting result
	 * messages once the fragment is destroyed.
	 */
	private boolean isDestroy = false;
	private LinearLayout gmapLayout;
	private boolean systemLocationStatus = false;// 系统定位服务的开启状态，true:开启
	private boolean has6LocationPermission = false;//定位权限


	/**
	 * Bound to the looper of the thread that constructs the fragment, so every view and dialog
	 * change posted here runs on that thread. Codes: 8 and 28 continue to company choice after the
	 * list loads (28 also warns that cached data was used), 17 and 63 finish locating, 25 reports
	 * a failed list load, 31 and 32 report upload success or failure, and 64 reports a punch saved
	 * locally.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 8:
					// 显示选择公司
					chooseCompany();
					break;
				case 17:
					/**
					 * 获取到定位信息
					 */
					if (Math.abs(lat) < 0.0001) {
						lat = 0.0;

					}
					if (Math.abs(log) < 0.0001) {
						log = 0.0;
					}
					// Without an address the coordinates are shown instead, for example "Lat.:
					// 0.0;Lng.: 0.0". If both are zero below API 23, where there is no runtime
					// permission prompt, the user is told permission is missing, or that the
					// network is bad when offline.
					if (locationAddress == null || locationAddress.isEmpty()) {
						locationAddress = "Lat.: " + lat + ";Lng.: " + log;
						if (lat == 0.0 && log == 0.0 && Build.VERSION.SDK_INT < 23) {
							if (MyTool.checkNetworkState(getActivity())) {
								MyDialog.dialog(getActivity(), null,
										getString(R.string.no_location_permission), getString(R.string.yes), null);
							} else {
								MyToast.makeTextImmediately(getActivity(), getString(R.string.bad_network), Toast.LENGTH_LONG);
							}
						}
					}
					//隐藏正在定位弹框
					loadLayout.setVisibility(View.GONE);
					// Replaces the locating indicator with the address and unlocks punching.
					tv_gps.setVisibility(View.VISIBLE);
					tv_gps.setText(locationAddress);
					isLocation = true;
					break;
				case 25:
					MyDialog.hideCustomProgressDialog();
					MyToast.makeTextImmediately(getActivity(),
							getString(R.string.load_fail), Toast.LENGTH_SHORT);
					break;
				case 28:
					MyToast.makeTextImmediately(getActivity(),
							getString(R.string.read_form_local_toast), Toast.LENGTH_LONG);
					// 显示选择公司
					chooseCompany();
					break;
				case 31:
					MyDialog.hideCustomProgressDialog();
					MyDialog.dialog(getActivity(), null,
							getString(R.string.outdoot_work_record), getString(R.string.sure),
							null);
					break;
				case 32:
					MyDialog.hideCustomProgressDialog();
					MyDialog.dialog(getActivity(), null,
							getString(R.string.fail_to_punch_card), getString(R.string.sure),
							null);
					break;
				case 63: // 获取不到定位权限
					// The position is forced to 0,0 but still marked as located, so a punch can go
					// through with a coordinate-only address.
					lat = 0.0;
					log = 0.0;
					locationAddress = "Lat.: " + lat + "; Lng.: " + log;
					MyDialog.dialog(getActivity(), null,
							getString(R.string.no_location_permission),
							getString(R.string.yes), null);
					//隐藏正在定位弹框
					loadLayout.setVisibility(View.GONE);
					tv_gps.setVisibility(View.VISIBLE);
					tv_gps.setText(locationAddress);
					isLocation = true;
					break;
				case 64:
					/**
					 * 本地处理打卡数据成功
					 */
					MyDialog.hideCustomProgressDialog();
					MyDialog.dialog(getActivity(), getString(R.string.note),
							getString(R.string.data_auto_sent), getString(R.string.yes), null);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Runs off the UI thread because Geocoder.getFromLocation blocks on network or disk work. It
	 * copies the fused fix into lat and log and reverse-geocodes it to at most one address.
	 */
	Runnable addressAnalysisRunnable = new Runnable() {
		@Override
		public void run() {
			List<Address> addresses = null;
			lat = location.getLatitude();
			log = location.getLongitude();
			// I/O and bad-coordinate failures leave addresses null, which falls through to the
			// no-address branch so the handler still shows the coordinates.
			try {
				addresses = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
			} catch (IOException ioException) {
				// Catch network or other I/O problems.
			} catch (IllegalArgumentException illegalArgumentException) {
				// Catch invalid latitude or longitude values.
			}

			// Handle case where no address was found.
			if (addresses == null || addresses.size() == 0) {
				handler.sendEmptyMessage(17);
			} else {
				Address address = addresses.get(0);
				ArrayList<String> addressFragments = new ArrayList<String>();

				// Fetch the address lines using getAddressLine and join them.
				locationAddress = "";
				// Joins every address line with commas and then trims the last comma, so lines "A"
				// and "B" give "A,B".
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					addressFragments.add(address.getAddressLine(i));
					locationAddress += address.getAddressLine(i) + ",";
				}
				if (!locationAddress.isEmpty()) {
					locationAddress = locationAddress.substring(0, locationAddress.length() - 1);
				}
				// When an address was found, message 17 is posted only if both coordinates are
				// nonzero.
				if (lat != 0.0 && log != 0.0) {
					// 获取定位成功
					handler.sendEmptyMessage(17);
				}
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The map choice is fixed before initView, which builds different views for each provider.
		supportGoogle = EmployeeApplication.getInstance().useGoogleMap();
		view = inflater.inflate(R.layout.fra_outdoor, null);
		user = new DataBaseService(getActivity()).getUserInfo();
		//获取系统定位服务是否打开
		systemLocationStatus = MyTool.isOPenLocation(getActivity());
		initView(view);
		if (supportGoogle) {
			initGoogleMap();
		} else {
			// Passing false makes initBaiduMap run its runtime permission check first.
			initBaiduMap(false);
		}
		return view;
	}

	/**
	 * 显示全部公司列表的popupWindow
	 */
	private void showSelectCompanyPopupWindow() {
		// Builds a full-screen focusable popup over the fragment root and binds tv_title, listView
		// and tv_tip from it; showListView fills these views right after this returns.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_list_company, null);

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Returning false passes every touch through to the popup content, where the listener
		// below handles dismissal.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// A touch handled by the content view itself closes the popup and clears the field.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		listView = (ListView) contentView.findViewById(R.id.listView);
		tv_tip = (TextView) contentView.findViewById(R.id.tv_tip);

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * Loads the company list in the background; the thread posts 8, 25 or 28 when done, and the
	 * handler continues from there.
	 */
	private void initCompany() {
		companys = new ArrayList<Company>();
		new getCompanyListThread().start();
	}

	private void initView(View view) {
		// 顶部标题栏
		more = (ImageView) view.findViewById(R.id.more);
		title = (TextView) view.findViewById(R.id.title);
		done = (TextView) view.findViewById(R.id.done);
		done.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.date);

		// Date and time are rendered once when the view is built and are not refreshed afterwards.
		tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(
				System.currentTimeMillis())));

		tv_time = (TextView) view.findViewById(R.id.time);
		tv_time.setText(new SimpleDateFormat("HH:mm").format(new Date(System
				.currentTimeMillis())));

		more.setOnClickListener(this);
		MyAnimation.updateTitle(title, getString(R.string.outdoor_work),
				getActivity());
		// 户外工作和我的历史导航栏
		outdoor = (ImageTextMenuView) view.findViewById(R.id.outdoor);
		outdoor.setText(R.string.outdoor_l);
		outdoor.setImage(R.drawable.outdoor_work);
		outdoor.setLinecolor(R.color.line_red);
		outdoor.setOnClickListener(this);
		myOutHis = (ImageTextMenuView) view.findViewById(R.id.myOutHis);
		myOutHis.setText(R.string.my_outdoor_history_l);
		myOutHis.setImage(R.drawable.my_outdoor_history);
		myOutHis.setLinecolor(R.color.line_blue);
		myOutHis.setOnClickListener(this);
		outdoorLine = view.findViewById(R.id.outdoorLine);
		outdoorLine.setBackgroundColor(getResources().getColor(
				R.color.line_red));

		loadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);

		tv_gps = (TextView) view.findViewById(R.id.gps);
		et_workDetails = (EditText) view.findViewById(R.id.workDetails);
		layout_map = (RelativeLayout) view.findViewById(R.id.layout_map);

		// Google mode hosts a framework MapFragment in gmap_container through the activity's
		// platform FragmentManager, not the support one this fragment belongs to; onMapReady later
		// draws on it.
		if (supportGoogle) {
			gmapFrame = (FrameLayout) view.findViewById(R.id.gmap_container);
			gmapFrame.setVisibility(View.VISIBLE);
			mapFragment = MapFragment.newInstance();
			FragmentTransaction fragmentTransaction =
					getActivity().getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.gmap_container, mapFragment);
			fragmentTransaction.commit();

		} else {
			// Baidu mode starts with the map hidden and ties its visibility to the activity's
			// sliding menu: hidden while the menu opens, shown after it closes.
			layout_map.setVisibility(View.INVISIBLE);
			/**
			 * 初始化地图组件
			 */
			mMapView = (MapView) view.findViewById(R.id.bmapView);
			NavigationAct.instance.sm
					.setOnOpenListener(new SlidingMenu.OnOpenListener() {
						@Override
						public void onOpen() {
							layout_map.setVisibility(View.INVISIBLE);
						}
					});
			NavigationAct.instance.sm
					.setOnClosedListener(new SlidingMenu.OnClosedListener() {
						@Override
						public void onClosed() {
							layout_map.setVisibility(View.VISIBLE);
							mMapView.setVisibility(View.VISIBLE);
						}
					});
			// Baidu mode requires fragment arguments; a true showMap makes the map visible at once
			// instead of after the first menu close.
			boolean showMap = getArguments().getBoolean("showMap");
			if (showMap) {
				layout_map.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only builds the client; onStart connects it and onConnected drives the rest.
	 */
	public void initGoogleMap() {
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	//建立百度地图
	public void initBaiduMap(boolean isPermission_granted) {
		//Android6.0之后动态申请权限
		if (!isPermission_granted && Build.VERSION.SDK_INT >= 23) {//申请权限
			// On API 23 and above, unless a grant was already reported, all three permissions are
			// checked. If any is missing they are requested with request code 3 and setup stops
			// here, to be resumed when baiduMapPermission calls initBaiduMap(true).
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//未获取到权限，请求权限
				//请求权限（会弹出对应的权限申请对话框）
				//参数：Activity，上下文；new String[]{权限 }，要申请的权限（传入数组，可以一次性申请多个权限）requestCode,申请权限的回调码，该回调码在回调方法中会用到
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 3);
				return;
			}
			// If permissions are held but system location was off, message 63 reports no position,
			// yet map setup below still runs.
			has6LocationPermission = true;
			if (!systemLocationStatus) {
				handler.sendEmptyMessage(63);
			}
		}
		// mMapView comes from initView, which must run first. The listener registered here
		// receives every fix, and locationThread then configures and starts the client.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置普通地图
		mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
		mMapView.showZoomControls(false);
		mLocationClient = new LocationClient(getActivity()); // 声明LocationClient类
		myListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		// 开始定位
		new locationThread().start();

	}

	/**
	 * Runs before start on locationThread. The 5000 ms scan span makes the client report
	 * repeatedly until showLocation stops it after the first centered fix.
	 */
	public void initLocation() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);// 可选，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 可选，设置定位SDK是否在stop的时候杀死这个进程，不杀死进程可以缩短一部分定位时间
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
	}

	/**
	 * 显示地位地点
	 */
	public void showLocation() {
		// Adds a marker at the current lat/log on each call and resets the zoom to 15 each time.
		LatLng point = new LatLng(lat, log);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_marke);

		// 在地图上添加Marker，并显示
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap).title("hahah");

		// 设置定位地图的缩放级别为15
		if (mBaiduMap != null) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(15f).build()));
		}

		mBaiduMap.addOverlay(option);

		// 只有第一次是定位成功的采取移动，之后的则不用再移动地图
		if (isFristLocation && point != null) {
			// 移动到中心地位
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			// Only the first fix pans the map, and stopping the client here ends periodic Baidu
			// updates.
			mBaiduMap.animateMapStatus(u);
			isFristLocation = false;
			mLocationClient.stop();
		}

	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the title bar, the two tab items and the done button.
		switch (v.getId()) {
			case R.id.outdoor:
				MyAnimation.updateTitle(title, getString(R.string.outdoor_work), getActivity());
				break;
			case R.id.myOutHis:
				// In Baidu mode the map layer is hidden before switching to the history fragment.
				if (!supportGoogle) {
					layout_map.setVisibility(View.INVISIBLE);
				}
				((NavigationAct) getActivity()).switchFragmentTo(new MyOutHisFra());
				break;
			case R.id.more:
				NavigationAct navigationAct = ((NavigationAct) getActivity());
				navigationAct.showMySlide();
				break;
			case R.id.done:
				// 打卡
				if (TimeUtil.getTimeStatus(getActivity())) {
					// The company comes from the application singleton. When it is absent, a
					// progress dialog is shown, the list load takes over, and the punch continues
					// from chooseCompany instead of here.
					company = EmployeeApplication.getInstance().getCompany();
					if (company == null) {
						MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.waiting));
						initCompany();
						return;
					}
					// Request ids are copied into fields because OutdoorWorkThread reads them from
					// another thread.
					companyId = company.getCompanyId();
					employmentId = company.getId();
					employeeId = user.getId();
					frPhotoId = user.getFrPhotoId();
					// Punching waits for a located position; otherwise the user is told locating
					// is still running.
					if (isLocation) {
						MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.waiting));
						new OutdoorWorkThread().start();
					} else {
						MyDialog.dialog(getActivity(), getString(R.string.locating_dialog), null, getString(R.string.yes),
								null);
					}
				} else {
					// TimeUtil.getTimeStatus returned false, so the user gets the auto-time prompt
					// instead of a punch.
					MyDialog.dialogAutoTime(getActivity(), getString(R.string.note),
							getString(R.string.auto_time), getString(R.string.yes),
							getString(R.string.no));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connecting leads to onConnected, which checks permissions and starts location work.
		if (supportGoogle) {
			mGoogleApiClient.connect();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets worker threads post result messages again whenever the fragment resumes.
		this.isDestroy = false;
		if (!supportGoogle && mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the map is destroyed, so worker threads that finish later skip their UI
		// messages.
		this.isDestroy = true;
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (!supportGoogle && mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (supportGoogle) {
			// Updates are only removed while connected, because the fused API needs a connected
			// client.
			if (mGoogleApiClient.isConnected()) {
				stopLocationUpdates();
			}
		} else {
			// 暂停定位
			if (mLocationClient != null) {
				// mLocationClient stays null until initBaiduMap gets past its permission check,
				// hence the null test.
				mLocationClient.stop();
			}
			// 在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
			if (mMapView != null) {
				mMapView.onPause();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the connect in onStart; onConnected runs again on the next start.
		if (supportGoogle && mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (supportGoogle && mapFragment != null) {
		}
	}

	private void showListView() {
		/**
		 * 显示listview popupwindow
		 */
		// 隐藏waiting dialog
		MyDialog.hideCustomProgressDialog();
		// The popup must exist before the views below are used, because
		// showSelectCompanyPopupWindow assigns tv_title, listView and tv_tip.
		showSelectCompanyPopupWindow();
		// An empty list shows a no-content tip; otherwise tapping a row selects that company.
		if (companys.isEmpty()) {
			tv_title.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(getString(R.string.no_content));
		} else {
			CompanyPopAdapter adapter = new CompanyPopAdapter(getActivity(), companys);
			tv_title.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The chosen company is saved to company.txt, the application singleton and
					// shared preferences, so later done clicks skip the list; its ids are copied
					// for the punch.
					company = companys.get(position);
					FileUtil.writeObject2File("company.txt", company, getActivity());
					EmployeeApplication.getInstance().setCompany(company);
					Config config = new Config(getActivity());
					config.setSharedPreference("employeeId",
							company.getCompanyId());
					config.setSharedPreference("employmentId", company.getId());
					companyId = company.getCompanyId();
					employmentId = company.getId();
					employeeId = user.getId();
					frPhotoId = user.getFrPhotoId();
					// Picking a company goes straight to submitting when a position is available.
					if (isLocation) {
						new OutdoorWorkThread().start();
					} else {
						MyDialog.dialog(getActivity(),
								getString(R.string.locating_dialog), null,
								getString(R.string.yes), null);
					}
					popupWindow.dismiss();

				}
			});
		}
	}

	/**
	 * Called by the handler after the list loads. No companies offers to open the employer list,
	 * exactly one is selected and punched without asking, and two or more open the selection
	 * popup.
	 */
	private void chooseCompany() {
		if (companys.isEmpty()) {
			MyDialog.hideCustomProgressDialog();
			// 显示没有添加公司 dialog
			dialogAddCompany(getActivity(), getString(R.string.note),
					getString(R.string.add_company_ask), getString(R.string.yes), getString(R.string.no));
		} else if (companys.size() == 1) {
			// Same save and submit steps as a popup selection, applied to the only company.
			company = companys.get(0);
			FileUtil.writeObject2File("company.txt", company, getActivity());
			EmployeeApplication.getInstance().setCompany(company);
			Config config = new Config(getActivity());
			config.setSharedPreference("employeeId", company.getCompanyId());
			config.setSharedPreference("employmentId", company.getId());
			companyId = company.getCompanyId();
			employmentId = company.getId();
			employeeId = user.getId();
			frPhotoId = user.getFrPhotoId();
			if (isLocation) {
				new OutdoorWorkThread().start();
			} else {
				MyDialog.dialog(getActivity(),
						getString(R.string.locating_dialog), null,
						getString(R.string.yes), null);
			}
		} else {
			showListView();
		}
	}

	private void dialogAddCompany(Context context, String title,
								  String message, String yes, String no) {
		// Builds a non-cancelable dialog whose positive button switches to EmployerListFra; a null
		// label leaves that button out.
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(title);
		builder.setMessage(message);
		if (yes != null) {
			builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((NavigationAct) getActivity())
							.switchFragmentTo(new EmployerListFra());
					dialog.dismiss();
				}
			});
		}
		if (no != null) {
			builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 定位SDK监听函数
	 */
	class MyLocationListener implements BDLocationListener {

		/**
		 * Runs for each Baidu fix; a null fix, or a map view that is null, is ignored.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}

			lat = location.getLatitude();
			log = location.getLongitude();
			// getAddrStr has a value because initLocation asks for address information.
			locationAddress = location.getAddrStr();
			location.getLocationDescribe();

     		// Only a fix with both coordinates nonzero posts 17 and unlocks punching, but the
     		// marker is drawn for every fix.
     		if (lat != 0.0 && log != 0.0) {
				// 获取定位成功
     			handler.sendEmptyMessage(17);
			}
     		showLocation();
		}

	}

	/**
	 * Uploads or caches one punch. It runs off the UI thread because the HttpUtil and file calls
	 * block.
	 */
	private class OutdoorWorkThread extends Thread {
		@Override
		public void run() {
			super.run();
			// ZZZZZ formats the zone offset with a colon, such as +08:00; the cached history below
			// drops the last three characters, leaving +08.
			timeString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
					.format(new Date());
			workDetails = et_workDetails.getText().toString();
			// With a network the punch is posted once and the result is reported by 31 or 32,
			// unless the fragment was destroyed meanwhile.
			if (MyTool.checkNetworkState(getActivity())) {
				boolean isSuccess = HttpUtil.outdoorWork2(employmentId, lat, log, timeString,
						true, workDetails, MyTool.getWifiMacAddress(getActivity()), MyTool.getWifiSsid(getActivity()), companyId, employeeId,
						CARD_TYPE, timeString, frPhotoId, 0, 0, locationAddress);
				if (!isDestroy) {
					if (isSuccess) {
						handler.sendEmptyMessage(31);
					} else {
						handler.sendEmptyMessage(32);
					}
				}
			} else {
				//本地缓存打卡数据
				OutdoorPunchCardInfo outdoorPunchCardInfo = new OutdoorPunchCardInfo(employmentId, lat, log, timeString,
						true, workDetails, MyTool.getWifiMacAddress(getActivity()), MyTool.getWifiSsid(getActivity()), companyId, employeeId,
						CARD_TYPE, timeString, frPhotoId, 0, 0, locationAddress);
				// Offline, the same fields are appended to the list read from outdoorPunchCard.txt
				// and the whole list is written back, so earlier stored punches are kept.
				Type type = new TypeToken<ArrayList<OutdoorPunchCardInfo>>() {
				}.getType();
				ArrayList<OutdoorPunchCardInfo> punchCards = (ArrayList<OutdoorPunchCardInfo>) FileUtil.readObjectListFromFile("outdoorPunchCard.txt", getActivity(), type);
				if (punchCards.isEmpty()) {
					punchCards.add(outdoorPunchCardInfo);
				} else {
					punchCards.add(outdoorPunchCardInfo);
				}
				FileUtil.writeObject2File("outdoorPunchCard.txt", punchCards, getActivity());
				//本地户外工作历史记录缓存
				Type type1 = new TypeToken<ArrayList<OutdoorHistoryInfo>>() {
				}.getType();
				// A history entry is added to outdoorHistory.txt and the list is re-sorted with
				// outdoorHistoryComparator, so history is available without a network.
				ArrayList<OutdoorHistoryInfo> lists = (ArrayList<OutdoorHistoryInfo>) FileUtil.readObjectListFromFile("outdoorHistory.txt", getActivity(), type1);
				OutdoorHistoryInfo temp = new OutdoorHistoryInfo();
				temp.setGpsLat(lat);
				temp.setGpsLong(log);
				temp.setRecordDate(MyTool.stripTimePortion(timeString.substring(0, timeString.length() - 3)));
				temp.setRecordTime(timeString.substring(0, timeString.length() - 3));
				temp.setAddress(locationAddress);
				temp.setWorkDetails(workDetails);
				lists.add(temp);
				Collections.sort(lists, MyComparator.outdoorHistoryComparator);
				FileUtil.writeObject2File("outdoorHistory.txt", lists, getActivity());
				// Only the in-memory list is cleared; the file written above keeps its entries.
				punchCards.clear();
				// Message 64 tells the user the punch was stored locally.
				handler.sendEmptyMessage(64);
			}
		}
	}

	/**
	 * Loads companies from the server when online and caches them in companyList.txt, or reads
	 * that file when offline; companys is replaced either way.
	 */
	private class getCompanyListThread extends Thread {
		@Override
		public void run() {
			super.run();
			if (MyTool.checkNetworkState(getActivity())) {
				companys = HttpUtil.getCompanys();
				if (!isDestroy) {
					// A null server result is reported through message 25 and the company-choice
					// step is not reached.
					if (companys != null) {
						handler.sendEmptyMessage(8);
						FileUtil.writeObject2File("companyList.txt", companys, getActivity());
					} else {
						handler.sendEmptyMessage(25);
					}
				}
			} else {
				Type type = new TypeToken<ArrayList<Company>>() {
				}.getType();
				companys = (ArrayList<Company>) FileUtil.readObjectListFromFile("companyList.txt", getActivity(), type);
				handler.sendEmptyMessage(28);
			}
		}
	}

	/**
	 * Moves option setup and client start off the UI thread; fixes still arrive through
	 * MyLocationListener.
	 */
	private class locationThread extends Thread {
		@Override
		public void run() {
			// 定位初始化
			super.run();
			initLocation();
			mLocationClient.start();
		}
	}

	// GmapFragment methods
	@Override
	public void onMapReady(final GoogleMap map) {
		// The camera and marker use lat/log as they are when the map becomes ready, which is 0,0
		// if no fix has arrived yet; later fixes do not move them.
		if (mMap != null) {
			mMap = null;
		}
		mMap = map;
		// Add a marker at the current position and move the camera
		final com.google.android.gms.maps.model.LatLng position =
				new com.google.android.gms.maps.model.LatLng(lat, log);
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
		mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(position));

	}

	@Override
	public void onConnectionFailed(ConnectionResult consult) {
		// Any Play services connection failure is reported as a bad network.
		MyToast.makeTextImmediately(getActivity(), getString(R.string.bad_network), Toast.LENGTH_LONG);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// API 23 and above need runtime grants for coarse and fine location. When either is
		// missing, both are requested with request code 1 and googleMapPermission continues the
		// flow.
		if (Build.VERSION.SDK_INT >= 23) { //安卓版本6.0及以上
			//先校验权限
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				has6LocationPermission = true;
				// 获取不到经纬度，需要做处理
				if (systemLocationStatus) {
					// With permission, locating starts only if system location was on at view
					// creation; otherwise 63 shows the zero position.
					connectGoogleMap();
				} else {
					handler.sendEmptyMessage(63);
				}
			} else {
				ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			}
		} else {
			// Below API 23 permissions are granted at install time; 0 equals PERMISSION_GRANTED,
			// and any one of the three grants is enough to proceed.
			PackageManager packageManager = getActivity().getPackageManager();
			if (packageManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getActivity().getPackageName()) == 0
					|| packageManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity().getPackageName()) == 0
					|| packageManager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, getActivity().getPackageName()) == 0) {
				connectGoogleMap();
			}

		}

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// Only stores the fix; the shown address is not updated from it.
		this.location = location;
	}

	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Asks for high-accuracy updates every 10 s and accepts them as often as every 5 s.
		mLocationRequest.setInterval(10000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private void addressAnalysis() {
		// The Geocoder is given the US locale, so address lines are requested in US English.
		geocoder = new Geocoder(getActivity(), Locale.US);
		Thread thread = new Thread(addressAnalysisRunnable);
		thread.start();
	}

	/**
	 * Receiver for address results.
	 */
	class AddressResultReceiver extends ResultReceiver {
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		/**
		 * Receives the address result and shows it in the GPS text view.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// Reads the address under that key and shows it only for result code 0.
			String address = resultData.getString("com.example.employee.RESULT_DATA_KEY");


			// Display the address if one was found.
			if (resultCode == 0) {
				tv_gps.setText(address);
			}


		}
	}

	//6.0动态申请权限回调方法
	public void baiduMapPermission(int[] grantResults) {
		// Expects results for the three permissions requested with code 3, in request order. All
		// three must be granted to build the map through initBaiduMap(true); otherwise 63 shows a
		// zero position.
		if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
			has6LocationPermission = true;
			initBaiduMap(true);
			// 获取不到经纬度，需要做处理
			if (!systemLocationStatus) {
				// initBaiduMap(true) skips its own system-location check, so that check is done
				// here.
				handler.sendEmptyMessage(63);
			}
		} else {
			has6LocationPermission = false;
			handler.sendEmptyMessage(63);
		}
	}

	public void googleMapPermission(int[] grantResults) {
		// Handles request code 1 with its two location permissions; both must be granted.
		if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			has6LocationPermission = true;
			// 获取不到经纬度，需要做处理
			if (systemLocationStatus) {
				connectGoogleMap();
			} else {
				handler.sendEmptyMessage(63);
			}
		} else {
			has6LocationPermission = false;
			handler.sendEmptyMessage(63);
		}
	}

	//以下是google地图代码
	private void connectGoogleMap() {
		// getLastLocation may throw without permission or return null. In either case no address
		// lookup runs and lat/log keep their values.
		try {
			location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		} catch (SecurityException se) {
		}
		if (location != null) {
			lat = location.getLatitude();
			log = location.getLongitude();
			addressAnalysis();
		}
		// The map, the request and the update stream are set up whether or not a last fix was
		// found.
		mapFragment.getMapAsync(this);
		createLocationRequest();
		startGoogleLocationUpdates();
	}

	private void startGoogleLocationUpdates() {
		try {
			// Without permission requestLocationUpdates throws SecurityException; the exception is
			// caught and no updates are registered.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		} catch (SecurityException se) {
		}
	}
}
