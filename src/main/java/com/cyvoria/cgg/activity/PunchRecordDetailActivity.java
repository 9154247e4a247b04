/*
 * Shows the detail of one punch record: the face image, GPS text, address, IP address, SSID and a
 * map of where it was taken. initBehavior binds the views, picks the Google map or a static map
 * image, then fetches the record by the employmentId and recordId intent extras. refreshUI copies
 * the record's coordinates into the shared lat and log fields. On the Google path, the GEO_ADDRESS
 * handler may convert them to GCJ-02 before asking for the map, and onMapReady draws them once
 * location permission is present. On the other path, initBaiduMap loads a static image centred on
 * them.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.base.activity.BaseActivity;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.data.TimeRecordDetail;
import com.cyvoria.cgg.fragment.scroll.ScrollGoogleMapFragment;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.GPSUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToolUtil;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Acts as its own map-ready and GoogleApiClient callback, so the fragment and client report back
 * to this instance.
 */
public class PunchRecordDetailActivity extends BaseActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    ImageView ivFace;
    TextView tvGpsValue;
    TextView tvAddressValue;
    TextView tvIpAddressValue;
    TextView tvSSIDValue;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    CollapsingToolbarLayout toolbarLayout;
    NestedScrollView scrollView;
    /**
     * Holds the static map image, and is set only when the Google map is not used.
     */
    private ImageView mMapView;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;
    /**
     * Holds the record's coordinates, starting at 0. refreshUI writes them, the GEO_ADDRESS
     * handler may convert them in place, and showGoogleMap and initBaiduMap read them.
     */
    private double lat = 0;
    private double log = 0;
    /**
     * Set once in initMapView. It picks the map path, and decides whether the API client is
     * connected and disconnected.
     */
    private boolean supportGoogle;
    private boolean isMainland;


    /**
     * Is non-null only on the Google path, and only if the layout holds the gmapView fragment.
     */
    private ScrollGoogleMapFragment googleMapFragment;
    /**
     * handler，解析地址用
     */
    private static final int GEO_ADDRESS = 100;
    /**
     * GEO_ADDRESS is the one message handled. It reads the fields lat and log, not values carried
     * in the message.
     */
    private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GEO_ADDRESS:
                    // Outside the mainland the coordinates stay as WGS-84 and the map is requested
                    // at once. Inside it, a remote lookup first decides whether to convert them.
                    if (GPSUtil.isInCnMainLabd(lat, log, PunchRecordDetailActivity.this)) {
                        // The map is requested once the lookup has ended, so showGoogleMap draws
                        // the converted lat and log.
                        RetrofitHelper.getLocation(lat, log)
                                .doFinally(() -> {
                                    if (googleMapFragment != null) {
                                        googleMapFragment.getMapAsync(PunchRecordDetailActivity.this);
                                    }
                                })
                                .subscribe(locationInfo -> {
                                    // A province name containing the Hong Kong string marks the
                                    // point as Hong Kong, which keeps the raw GPS coordinates.
                                    boolean isHk = locationInfo.getString("province").contains("香港");
                                    GPSUtil.setIsHk(isHk);

                                    // 保存的是"不属于香港"的标记: 1 不属于香港, 0 属于香港
                                    SPUtils.set(PunchRecordDetailActivity.this, "isHK", isHk ? 0 : 1);

                                    if (!isHk) {
                                        double[] latitudeLongitude = GPSUtil.gps84ToGcj02(lat, log);

                                        // 国内且不属于香港, 使用gps你转高德地图坐标
                                        lat = latitudeLongitude[0];
                                        log = latitudeLongitude[1];
                                    }

                                }, new RxOnError(PunchRecordDetailActivity.this) {
                                    @Override
                                    public void error(Throwable e) {
                                        // With nothing saved yet, the default 0 counts as Hong
                                        // Kong, so the coordinates are not converted. A saved 1
                                        // from an earlier non-Hong-Kong lookup makes a failed
                                        // lookup convert anyway.
                                        boolean lastNotHk = (int) SPUtils.get(PunchRecordDetailActivity.this, "isHK", 0) != 0;

                                        if (lastNotHk) {
                                            // 请求位置信息出错, 且国内上一次返回不属于香港, 使用gps你转高德地图坐标
                                            double[] latitudeLongitude = GPSUtil.gps84ToGcj02(lat, log);
                                            lat = latitudeLongitude[0];
                                            log = latitudeLongitude[1];
                                        }
                                        //请求位置信息出错, 照旧处理
                                    }
                                });
                    } else if (googleMapFragment != null) {
                        googleMapFragment.getMapAsync(PunchRecordDetailActivity.this);
                    }
                    break;
            }
        }
    });

    @Override
    public int onBindLayoutId() {
        return R.layout.activity_punch_record_detail;
    }

    @Override
    public void initBehavior(Bundle savedInstanceState) {
        // The views must be bound before initActionBar and refreshUI touch them.
        ivFace = (ImageView) findViewById(R.id.iv_face);
        tvGpsValue = (TextView) findViewById(R.id.tv_gps_value);
        tvAddressValue = (TextView) findViewById(R.id.tv_address_value);
        tvIpAddressValue = (TextView) findViewById(R.id.tv_ip_address_value);
        tvSSIDValue = (TextView) findViewById(R.id.tv_ssid_value);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);

        // initMapView must run before the fetch, because refreshUI reads supportGoogle to choose
        // the map path.
        initActionBar();
        initMapView();
        getTimeRecordDetailFromNet();
    }

    private void initActionBar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(view -> finish());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The title comes from the userName extra passed by the caller. The support action bar
        // must already be set, or setName leaves the title alone.
        setName(getIntent().getStringExtra("userName"));
    }

    private void setName(String name) {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(name);
        }
    }

    private void initMapView() {
        // Only one of the two map containers is made visible, depending on this flag.
        supportGoogle = ToolUtil.useGoogleMap(this);
        if (supportGoogle) {
            LinearLayout gmapLayout = (LinearLayout) findViewById(R.id.gmapLayout);
            gmapLayout.setVisibility(View.VISIBLE);
            // The map fragment is looked up through the framework fragment manager, not the
            // support one.
            googleMapFragment = (ScrollGoogleMapFragment) getFragmentManager().findFragmentById(R.id.gmapView);
            initGoogleMap();
        } else {
            mMapView = (ImageView) findViewById(R.id.bmapView);
            mMapView.setVisibility(View.VISIBLE);
        }
        fixScroll();
    }

    private void fixScroll() {
        if (supportGoogle) {
            // While the map is being touched, the enclosing scroll view is told not to intercept
            // events, so drags pan the map instead of scrolling the page. This relies on
            // googleMapFragment having been set just before in initMapView.
            googleMapFragment.setGoogleMapTouchListener(() -> scrollView.requestDisallowInterceptTouchEvent(true));
        }
    }

    public void initBaiduMap(boolean hasLocatePermission) {
        // Coordinates within 0.0001 of zero on both axes count as no location, and keep the
        // bundled placeholder. For example, lat 0.00005 and log 0 show the placeholder.
        if (Math.abs(lat) < 0.0001 && Math.abs(log) < 0.0001) {
            mMapView.setImageResource(R.drawable.map);
            return;
        }
        // The public service takes longitude first. With lat 22.3 and log 114.1 the URL reads
        // center=114.1,22.3 and puts a marker at the same point, as a 240 by 150 image at zoom 16.
        String url = "https://api.tianditu.gov.cn/staticimage" + "?center="
                + log + "," + lat + "&markers=" + log + ","
                + lat + "&width=240&height=150&zoom=16&tk=" + Config.TIANDITUKEY;

        // The placeholder stays up until the image loads. A one-tenth-size thumbnail is requested
        // alongside the full image.
        Glide.with(this)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.map)
                .dontTransform()
                .thumbnail(0.1f)
                .into(mMapView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (supportGoogle) {
            // Connects the client that initGoogleMap built during initMapView. It is called only
            // when supportGoogle is set, so the client is never null here.
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (supportGoogle && mGoogleApiClient != null) {
            // Pairs with the connect in onStart, so the client is released when the activity goes
            // away.
            mGoogleApiClient.disconnect();
        }
    }

    public void showLocation() {
        initBaiduMap(false);
    }

    public void initGoogleMap() {
        // Registers this activity for connection callbacks and adds the LocationServices API.
        // onStart connects it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mMap != null) {
            mMap = null;
        }
        // Each callback replaces the stored map, so later drawing uses the newest instance.
        mMap = googleMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, both coarse and fine location must be granted at run time.
            // Otherwise both are requested under code 2, and onRequestPermissionsResult finishes
            // the drawing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                showGoogleMap();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }
        } else {
            PackageManager pm = getPackageManager();
            // Before M, any one of coarse location, fine location or Wi-Fi state granted at
            // install is enough to draw.
            boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName()) || PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()) || PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_WIFI_STATE", getPackageName()));
            if (permission) {
                showGoogleMap();
            }
        }
    }

    private void showGoogleMap() {
        // Moves to the current lat and log at zoom 16 and adds a marker there. mMap must already
        // be set by onMapReady.
        LatLng location = new LatLng(lat, log);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
        mMap.addMarker(new MarkerOptions().position(location));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Both results are checked because both permissions were requested together, and
                // the length check keeps the index 1 read in range.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showGoogleMap();
                }
                break;
            case 3:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Code 3 needs both permissions granted before the static map image is
                    // reloaded.
                    initBaiduMap(true);
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void geo2Address(double lat, double log) {
        // Starts the GEO_ADDRESS flow through the handler. The handler uses the fields lat and
        // log, so refreshUI must set them before this call.
        mHandler.sendEmptyMessage(GEO_ADDRESS);
    }

    private void getTimeRecordDetailFromNet() {
        // A missing employmentId or recordId extra reads as 0 from the Bundle and is sent as "0".
        // bindToLifecycle ties the request to this activity's lifecycle.
        RetrofitHelper.getEmployeeTimeRecordsDetail(
                String.valueOf(getIntent().getExtras().getLong("employmentId")),
                String.valueOf(getIntent().getExtras().getLong("recordId")))
                .compose(bindToLifecycle())
                .doOnSubscribe(disposable -> DialogUtil.showCustomProgressDialogNotDis(PunchRecordDetailActivity.this, getString(R.string.loading)))
                .subscribe(result -> {
                    // The progress dialog shown on subscribe is hidden on both the success and the
                    // error path, so it cannot stay on screen.
                    DialogUtil.hideCustomProgressDialog();

                    if (result.isSuccessful()) {
                        TimeRecordDetail data = result.getData();
                        refreshUI(data);
                    } else {
                        // Known server messages map to localized toasts. enterpriseCompanyOnly
                        // instead shows a dialog whose button closes both the dialog and this
                        // screen, and any other message is shown as a toast unchanged.
                        if ("noSuchEmployment".equals(result.getMessage())) {
                            ToastUtil.show(PunchRecordDetailActivity.this, getString(R.string.no_such_employment));
                        } else if ("invalidRecord".equals(result.getMessage())) {
                            ToastUtil.show(PunchRecordDetailActivity.this, getString(R.string.invalid_record));
                        } else if ("enterpriseCompanyOnly".equals(result.getMessage())) {
                            DialogUtil.showCommonDialog(PunchRecordDetailActivity.this, getString(R.string.note),
                                    getString(R.string.enterprise_of_time_record_detail), getString(R.string.yes), (dialog, type) -> {
                                        dialog.dismiss();
                                        finish();
                                    });

                        } else {
                            ToastUtil.show(PunchRecordDetailActivity.this, result.getMessage());
                        }
                    }
                }, new RxOnError(this) {
                    @Override
                    public void error(Throwable e) {
                        // A network error leaves the map empty, because refreshUI never runs.
                        DialogUtil.hideCustomProgressDialog();
                        if ((isActivityTransitionRunning()) &&
                                e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
                            ToastUtil.show(PunchRecordDetailActivity.this, e.getMessage());
                        }
                    }
                });
    }

    private void refreshUI(@Nullable TimeRecordDetail data) {
        // A successful reply with no data leaves the views and the map untouched.
        if (data == null) {
            return;
        }
        ivFace.setImageBitmap(data.getImage());
        tvGpsValue.setText(data.getGpsAddress());
        tvAddressValue.setText(data.getAddress());
        tvIpAddressValue.setText(data.getIpAddress());
        tvSSIDValue.setText(data.getSsid());

        // Stores the record's coordinates before either map path reads them.
        lat = data.getGpsLat();
        log = data.getGpsLong();
        // The Google path may convert the coordinates first, while the static image path uses the
        // stored ones directly.
        if (supportGoogle) {
            geo2Address(lat, log);
        } else {
            showLocation();
        }
    }
}
