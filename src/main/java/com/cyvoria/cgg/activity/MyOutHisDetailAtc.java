/*
 * Shows one outdoor-work history record: its date, time, address and work details as text, and its
 * GPS point as a marker on either a Google map or a Baidu map. The map is chosen once in onCreate
 * from EmployeeApplication.useGoogleMap(). On the Google path, a GoogleApiClient is built, the map
 * fragment delivers the map asynchronously to onMapReady, and onMapReady checks location
 * permission before drawing. On the Baidu path, three runtime permissions are checked before the
 * MapView is bound and the marker placed. Missing permissions are requested under codes 2 (Google)
 * and 3 (Baidu), and onRequestPermissionsResult resumes the interrupted step.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyToast;
import com.baidu.mapapi.SDKInitializer;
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
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MyOutHisDetailAtc extends Activity implements
        View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private ImageView back;
    private TextView edit;
    /**
     * Record passed in by the launching activity; stays null when the extra is absent, and then no
     * text fields are filled.
     */
    private OutdoorHistoryInfo outdoorHistoryInfo;
    private TextView tv_title;
    private TextView date;
    private TextView time;
    private TextView gps;
    private TextView tv_workDetails;
    private String address;
    private String workDetail;
    /**
     * Coordinates parsed from the record's strings; they stay 0.0 when no record was passed.
     */
    private double lat;
    private double log;
    //百度地图.
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    //谷歌地图
    private MapFragment mapFragment;
    private GoogleMap mMap;
    private LinearLayout gmapLayout;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set once in onCreate; every later lifecycle and map branch reads it, so only one map type is
     * ever driven per instance.
     */
    private boolean supportGoogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, because initView decides which map container to make visible.
        supportGoogle = EmployeeApplication.getInstance().useGoogleMap();
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.act_my_out_his_detail);
        // initData must come first, since initView fills the text fields from the record and the
        // address field.
        initData();
        initView();
        if (supportGoogle) {
            initGoogleMap();
        } else {
            initBaiduMap(false);
            showLocation();
        }
    }

    private void initData() {
        // Expects a Serializable under the key "outdoorHistoryInfo". Double.valueOf throws
        // NumberFormatException if either coordinate string is not numeric.
        outdoorHistoryInfo = (OutdoorHistoryInfo) getIntent().getExtras().getSerializable(
                "outdoorHistoryInfo");
        if (outdoorHistoryInfo != null) {
            lat = Double.valueOf(outdoorHistoryInfo.getGpsLat());
            log = Double.valueOf(outdoorHistoryInfo.getGpsLong());
            address = outdoorHistoryInfo.getAddress();
            workDetail = outdoorHistoryInfo.getWorkDetails();
        }
    }

    // 初始化View
    private void initView() {
        back = (ImageView) findViewById(org.opencv.R.id.back);
        edit = (TextView) findViewById(R.id.edit);
        edit.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(getString(R.string.outdoor_detail_u));
        back.setOnClickListener(this);
        edit.setOnClickListener(this);
        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);
        gps = (TextView) findViewById(R.id.gps);
        tv_workDetails = (TextView) findViewById(R.id.workDetails);

        if (supportGoogle) {
            gmapLayout = (LinearLayout) findViewById(R.id.gmapLayout);
            gmapLayout.setVisibility(View.VISIBLE);
            // getMapAsync returns at once and calls onMapReady later on the main thread, after
            // onCreate has built the API client.
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(
                    R.id.gmapView);
            mapFragment.getMapAsync(this);
        } else {
            mMapView = (MapView) findViewById(R.id.bmapView);
            mMapView.setVisibility(View.VISIBLE);
        }

        if (outdoorHistoryInfo != null) {
            // Only values longer than 19 characters are cut. For a value laid out as yyyy-MM-dd
            // HH:mm:ss followed by more characters, the date shows the first 10 characters and the
            // time shows characters 11 to 18. A value of exactly 19 characters or fewer leaves the
            // field with its layout text.
            if (outdoorHistoryInfo.getRecordDate().length() > 19) {
                date.setText(outdoorHistoryInfo.getRecordDate().substring(0, 10));
            }
            if (outdoorHistoryInfo.getRecordTime().length() > 19) {
                time.setText(outdoorHistoryInfo.getRecordTime().substring(11, 19));
            }
            // The location line shows the stored address text, not the raw coordinates.
            gps.setText(address);
            tv_workDetails.setText(outdoorHistoryInfo.getWorkDetails());
        }
    }

    /**
     * Pass true only after permissions are known to be granted, as onRequestPermissionsResult
     * does. If the check fails, it returns before mBaiduMap is set, so the following showLocation
     * call does nothing until request code 3 comes back.
     */
    public void initBaiduMap(boolean changePermission) {
        if (!changePermission) {// skip the check once permissions were granted
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE}, 3);
                    return;
                }
            }
        }
        // Looked up again so this method also works when called from the permission callback.
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case org.opencv.R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 返回物理键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (supportGoogle) {
            // mGoogleApiClient is built in onCreate, which runs before onStart, so it is non-null
            // here whenever supportGoogle is true.
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView needs these lifecycle calls forwarded by hand. The Google MapFragment
        // follows the activity lifecycle on its own.
        if (!supportGoogle) {
            if (mMapView != null) {
                mMapView.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!supportGoogle) {
            if (mMapView != null) {
                mMapView.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (supportGoogle) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        } else {
            if (mMapView != null) {
                mMapView.onDestroy();
            }
        }
    }

    /**显示位置在地图上
     */
    public void showLocation() {
        // the map is not ready while permissions are still being requested
        if (mBaiduMap == null) {
            return;
        }
        // 定义Maker坐标点
        LatLng point = new LatLng(lat, log);
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.location_marke);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point)
                .icon(bitmap).title("hahah");
        // 设置地图中心点以及缩放级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(15).build()));
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

        // The zoom is set first, then the centre is animated to the point, so the view ends at
        // zoom 15 centred on the record.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(point);
        mBaiduMap.animateMapStatus(msu);

    }

    /******************************GoogleMap*************************/
    public void initGoogleMap() {
        // Only connection failure has visible effect (a network toast); onConnected and
        // onConnectionSuspended are empty.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Replaces any earlier map reference with the one just delivered.
        if (mMap != null) {
            mMap = null;
        }
        mMap = googleMap;
        //permission checker
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, both coarse and fine location must be granted. Otherwise
            // they are requested under code 2, and showGoogleMap runs later from
            // onRequestPermissionsResult. Below M, any one of the three install-time permissions
            // is enough, and with none of them the map stays empty.
            if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                showGoogleMap();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);//自定义的code
            }
        } else {
            PackageManager pm = getPackageManager();
            if ((pm.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED)
                    || (pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED)
                    || (pm.checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED)) {
                showGoogleMap();
            }
        }
    }

    private void showGoogleMap() {
        com.google.android.gms.maps.model.LatLng add = new com.google.android.gms.maps.model.LatLng(lat, log);
        try {
            // The SecurityException is swallowed so that the camera move and the marker still
            // happen when the my-location layer cannot be enabled.
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
        }
        // The camera is placed directly at zoom 16 on the record's point, without animation.
        mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(add, 16));
        mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(add));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        MyToast.makeTextImmediately(this, getString(R.string.bad_network), Toast.LENGTH_LONG);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Both entries must be granted; the length check keeps the indexes in range when
                // the request is cancelled and the arrays are empty.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showGoogleMap();
                }
                break;
            }
            case 3: {
                // All three Baidu permissions must be granted before the map is bound (with the
                // check skipped) and the marker drawn.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    initBaiduMap(true);
                    showLocation();
                }
                break;
            }
        }
    }
}
