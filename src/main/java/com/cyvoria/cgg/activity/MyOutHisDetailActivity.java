/*
 * Shows one outdoor work record passed in through the intent: its date, time, address and work
 * details, plus its position on a map. onCreate reads the record into fields, fills the views,
 * then picks one of two map paths from ToolUtil.useGoogleMap: a Google Maps fragment, or a static
 * map image loaded with Glide into an ImageView. On the Google path, initView posts a message to
 * mHandler, which may look up the province for lat and log over the network and convert the
 * coordinates before asking the fragment for its map. onMapReady then checks location permissions,
 * and showGoogleMap centres a marker on the shared lat and log fields. The GoogleApiClient built
 * in onCreate is connected in onStart and disconnected in onDestroy.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.GPSUtil;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyOutHisDetailActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    /**
     * Message code that mHandler switches on; geo2Address is the only sender.
     */
    private static final int GEO_ADDRESS = 100;



    private OutdoorHistoryInfo outdoorHistoryInfo;
    /**
     * lat and log start as the record's coordinates; on the Google path the handler may overwrite
     * them with converted values, and showGoogleMap draws whatever they hold when it runs.
     */
    private double lat;
    private double log;
    private String address;
    private String workDetail;
    private ImageView mMapView;


    private GoogleApiClient mGoogleApiClient;
    private MapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * Set once at the start of onCreate, before anything reads it; it picks which map views
     * initView shows and whether mGoogleApiClient is built.
     */
    private boolean supportGoogle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_out_his_detail);
        supportGoogle = ToolUtil.useGoogleMap(this);
        // initData must run before initView, because initView displays address and workDetail and
        // starts the lookup that reads lat and log.
        initData();

        initView();
        if (supportGoogle) {
            // The client is built after initView; onStart later connects it.
            initGoogleMap();
        } else {
            initBaiduMap(false);
        }

    }


    private void initData() {


        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The record arrives as a Serializable extra under the key outdoorHistoryInfo; if that key
        // is absent, the fields keep their defaults (0.0 coordinates, null strings) and the text
        // views stay unfilled.
        outdoorHistoryInfo = (OutdoorHistoryInfo) bundle.getSerializable("outdoorHistoryInfo");
        if (outdoorHistoryInfo != null) {
            lat = outdoorHistoryInfo.getGpsLat();
            log = outdoorHistoryInfo.getGpsLong();
            address = outdoorHistoryInfo.getAddress();
            // Work details are passed through EmojiUtil.unicodeToUtf8 before display.
            workDetail = EmojiUtil.unicodeToUtf8(outdoorHistoryInfo.getWorkDetails());
        }
    }

    private void initView() {


        ImageView iv_back = findViewById(R.id.back);
        TextView tv_edit = findViewById(R.id.edit);
        // The edit button is hidden here, and onClick reacts only to the back button.
        tv_edit.setVisibility(View.GONE);
        TextView tv_title = findViewById(R.id.title);
        tv_title.setText(getString(R.string.outdoor_detail_u));
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);


        TextView date = findViewById(R.id.date);
        TextView time = findViewById(R.id.time);
        TextView gps = findViewById(R.id.gps);
        TextView workDetails = findViewById(R.id.workDetails);



        if (supportGoogle) {
            LinearLayout gmapLayout = findViewById(R.id.gmapLayout);
            gmapLayout.setVisibility(View.VISIBLE);
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.gmapView);

            // The Google map is requested only from the handler, so it appears after the queued
            // message runs, not during onCreate.
            geo2Address(lat, log);
        } else {
            mMapView = findViewById(R.id.bmapView);
            mMapView.setVisibility(View.VISIBLE);
        }


        if (outdoorHistoryInfo != null) {
            // A record date of at least 19 characters, in the form yyyy-MM-dd HH:mm:ss, shows its
            // first ten characters (the date part); shorter values leave the view unset.
            if (outdoorHistoryInfo.getRecordDate().length() >= 19) {
                date.setText(outdoorHistoryInfo.getRecordDate().substring(0, 10));
            }

            // Characters 11 to 18 of the same timestamp form give the HH:mm:ss part.
            if (outdoorHistoryInfo.getRecordTime().length() >= 19) {
                time.setText(outdoorHistoryInfo.getRecordTime().substring(11, 19));
            }


            gps.setText(address);
            workDetails.setText(workDetail);
        }



    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;


        }


    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling.
        finish();

    }



    @Override
    protected void onStart() {
        super.onStart();
        if (supportGoogle) {
            // mGoogleApiClient is built in onCreate whenever supportGoogle is true, so it is
            // non-null here.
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
        if (supportGoogle) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        }
    }



    public void initGoogleMap() {

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }



    /**
     * Handles GEO_ADDRESS on the main thread: it decides whether the coordinates need converting,
     * then requests the Google map.
     */
    private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GEO_ADDRESS:


                    // Outside Hong Kong, convert the WGS-84 position to GCJ-02 before showing it
                    if (GPSUtil.isInCnMainLabd(lat, log, MyOutHisDetailActivity.this)) {
                        // This lookup is asynchronous, so the map is requested once it has ended
                        // and showGoogleMap draws the converted lat and log.
                        RetrofitHelper.getLocation(lat, log)
                                .doFinally(() -> {
                                    if (mapFragment != null) {
                                        mapFragment.getMapAsync(MyOutHisDetailActivity.this);
                                    }
                                })
                                .subscribe(object -> {
                                    // The lookup result is treated as Hong Kong when its province
                                    // contains 香港 (Hong Kong).
                                    String province = object.getString("province");
                                    boolean isHK = province.contains("香港") ? true : false;

                                    GPSUtil.setIsHk(isHK);

                                    // The saved flag is 0 for Hong Kong and 1 otherwise; the error
                                    // handler below reads it back.
                                    SPUtils.set(MyOutHisDetailActivity.this,"isHK" , isHK ? 0 : 1);
                                    if (!isHK) {
                                        // The conversion runs only for non-Hong Kong results;
                                        // values[0] replaces the latitude and values[1] the
                                        // longitude.
                                        double[] values = GPSUtil.gps84ToGcj02(lat, log);
                                        lat = values[0];
                                        log = values[1];
                                    }
                                }, new RxOnError(MyOutHisDetailActivity.this) {
                                    @Override
                                    public void error(Throwable e) {

                                        // If the lookup fails, the last saved flag decides
                                        // instead. When nothing was saved, the default 0 reads as
                                        // Hong Kong, so the coordinates are left unconverted.
                                        int value = (Integer)SPUtils.get(MyOutHisDetailActivity.this,"isHK" , 0);
                                        boolean isHK = value == 0;
                                        if (!isHK) {
                                            double[] values = GPSUtil.gps84ToGcj02(lat, log);
                                            lat = values[0];
                                            log = values[1];
                                        }
                                    }
                                });
                    } else if (mapFragment != null) {
                        // When isInCnMainLabd is false, no lookup or conversion happens and the
                        // map is requested at once with the record's coordinates.
                        mapFragment.getMapAsync(MyOutHisDetailActivity.this);
                    }

                    break;
            }
        }
    });


    private void geo2Address(final double latitude, final double longitude) {
        // The parameters are not read; the handler works from the lat and log fields.
        mHandler.sendEmptyMessage(GEO_ADDRESS);
    }




    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Any earlier map reference is replaced by the newly delivered one.
        if (mMap != null) {
            mMap = null;
        }
        mMap = googleMap;


        // On Android M and above, both coarse and fine location must be granted. Otherwise they
        // are requested with code 2, which onRequestPermissionsResult answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                showGoogleMap();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }
        } else {
            PackageManager pkgManager = getPackageManager();


            boolean coarseLocationPermission = pkgManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            boolean fineLocationPermission = pkgManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            boolean wifiStatePermission = pkgManager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

            // Below M, any one of the three permissions is enough to draw the map.
            if (coarseLocationPermission || fineLocationPermission || wifiStatePermission) {
                showGoogleMap();
            }
        }




    }

    private void showGoogleMap() {

        LatLng latLng = new LatLng(lat, log);
        // Zoom 16 frames the marker at street level.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        mMap.addMarker(new MarkerOptions().position(latLng));

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a toast is shown here; the map itself is requested through the handler,
        // independently of this client.
        ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_LONG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    showGoogleMap();

                }
                return;
            }
            // Code 3 reloads the static image once both permissions are granted.
            case 3: {
                // 如果未百度地图请求权限回调
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    initBaiduMap(true);

                }
                return;
            }
        }
    }


    public void initBaiduMap(boolean isRequest) {
        // Coordinates within 0.0001 of zero on both axes, such as lat 0.00005 and log 0, count as
        // no position, so the bundled map drawable is shown instead of a fetched image.
        if (Math.abs(lat) < 0.0001 && Math.abs(log) < 0.0001) {
            mMapView.setImageResource(R.drawable.map);
        } else {
            // The service takes longitude before latitude, so lat 22.3 and log 114.1 give
            // center=114.1,22.3 with the marker at the same point, in a 240 by 150 image at zoom
            // 16.
            String url = "https://api.tianditu.gov.cn/staticimage?center=" + log + "," + lat + "&markers=" + log + ","
                    + lat + "&width=240&height=150&zoom=16&tk=" + Config.TIANDITUKEY;
            // R.drawable.map is shown until the image loads, and a thumbnail at one tenth of the
            // size may appear first.
            Glide.with(this)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.map)
                    .dontTransform()
                    .thumbnail(0.1f)
                    .into(mMapView);
        }


    }




}
