/*
 * Shows one location either on a Google map or as a static image from the tianditu static-image
 * service, depending on ToolUtil.useGoogleMap. Coordinates and an address arrive as intent extras.
 * When both coordinates truncate to zero, the address is geocoded on a background thread first. On
 * the Google path, a handler message requests the map asynchronously. onMapReady checks location
 * permissions and then calls showGoogleMap, which may ask a server for the province and convert
 * WGS-84 to GCJ-02 outside Hong Kong, caching that answer under "isHK" for use when the request
 * fails.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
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
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapActivity extends BaseActivity implements View.OnClickListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleMap mMap;
    /**
     * Fixed in onCreate; it decides between the Google map and the static image for the life of
     * the screen.
     */
    private boolean supportGoogle;
    private MapFragment mapFragment;

    private ImageView mMapView;

    /**
     * Starts from the intent extras (0 when absent) and may be overwritten by the geocoding
     * thread.
     */
    private double lat;
    private double log;
    private double latBD;
    private double logBD;
    private String address;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Handler message code that triggers the asynchronous Google map request.
     */
    private static final int GEO_ADDRESS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Must be set before initView, which reads it to choose the layout and the map path.
        supportGoogle = ToolUtil.useGoogleMap(this);
        initData();
        initView();
    }


    /**
     * Builds a client with location services and connects it at once. Its connection callbacks are
     * empty, and onDestroy disconnects it.
     */
    public void initGoogleMap() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    private void initData() {
        lat = getIntent().getDoubleExtra("lat", 0);
        log = getIntent().getDoubleExtra("lng", 0);
        address = getIntent().getStringExtra("address");
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        // Titles longer than 16 characters keep their first 15 plus "...". For example, a
        // 20-character address shows 15 characters and the ellipsis, while a 16-character one
        // stays whole.
        if (address.length() > 16) {
            address = address.substring(0, 15) + "...";
        }
        title.setText(address);
        back.setOnClickListener(this);

        mMapView = findViewById(R.id.bmapView);
        LinearLayout gmapLayout = findViewById(R.id.gmapLayout);
        mapFragment =
                (MapFragment) getFragmentManager().findFragmentById(R.id.gmapView);
        if (supportGoogle) {
            gmapLayout.setVisibility(View.VISIBLE);
            initGoogleMap();
        } else {
            mMapView.setVisibility(View.VISIBLE);
        }
        // The int casts truncate toward zero, so lat 0.5 and lng 0.9 also count as missing and
        // send the address to the geocoder.
        if ((int) lat == 0 && (int) log == 0) {
            address2Gps(supportGoogle, address);
        } else {
            start2ShowLocation();
        }
    }

    /**
     * Coordinates within 0.0001 of zero show the placeholder drawable. Otherwise the URL puts
     * longitude before latitude for both the centre and the marker, and requests a 150 by 250
     * image at zoom 16.
     */
    public void initMap(boolean hasPermission) {
        if ((Math.abs(lat) < 0.0001) && (Math.abs(log) < 0.0001)) {
            mMapView.setImageResource(R.drawable.map);
        } else {
            String url = "https://api.tianditu.gov.cn/staticimage?" +
                    "center=" + log + "," + lat
                    + "&markers=" + log + "," + lat +
                    "&width=150&height=250&zoom=16" + "&tk=" + Config.TIANDITUKEY;
            // The placeholder shows while the image loads, and a thumbnail at 0.1 scale appears
            // before the full image.
            Glide.with(this).load(url).centerCrop()
                    .placeholder(R.drawable.map)
                    .dontTransform()
                    .thumbnail(0.1f) // 添加一个稍微小点的缩略图。
                    .into(mMapView);
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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
        // Disconnects only a connected client and then drops the reference.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Keeps the map reference. On API 23 and above, both location permissions must be granted
     * before drawing; otherwise they are requested with code 2, and onRequestPermissionsResult
     * draws the map once both are granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mMap != null) {
            mMap = null;
        }
        mMap = googleMap;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                showGoogleMap();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }
        } else {
            showGoogleMap();
        }
    }

    private void showGoogleMap() {
        // Only points for which GPSUtil.isInCnMainLabd returns true trigger the server lookup; all
        // others go straight to the raw coordinates.
        if (GPSUtil.isInCnMainLabd(lat, log, this)) {
            RetrofitHelper.getLocation(lat, log)
                    .subscribe(jsonObject -> {
                        boolean isHk;
                        // The point counts as Hong Kong when the returned province name contains
                        // 香港 (Hong Kong).
                        String province = jsonObject.getString("province");
                        isHk = province.contains("香港");
                        GPSUtil.setIsHk(isHk);
                        // stored flag is 1 when outside Hong Kong
                        SPUtils.set(this, "isHK", isHk ? 0 : 1);
                        // Outside Hong Kong the point is converted with gps84ToGcj02 before the
                        // camera and marker are placed at zoom 16; in Hong Kong the raw
                        // coordinates are used.
                        if (!isHk) {
                            double[] points = GPSUtil.gps84ToGcj02(lat, log);
                            LatLng latLng = new LatLng(points[0], points[1]);
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                            MarkerOptions option = new MarkerOptions();
                            option.position(latLng);
                            mMap.addMarker(option);
                        } else {
                            LatLng latLng = new LatLng(lat, log);
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                            MarkerOptions option = new MarkerOptions();
                            option.position(latLng);
                            mMap.addMarker(option);
                        }
                    }, new RxOnError(this) {
                        @Override
                        public void error(Throwable throwable) {
                            // When the lookup fails, the cached flag decides instead. It defaults
                            // to 0 when never stored, which means raw coordinates; a stored 1
                            // (outside Hong Kong) applies the conversion.
                            int isHK = (int) SPUtils.get(MapActivity.this, "isHK", 0);
                            if (isHK != 0) {
                                double[] points = GPSUtil.gps84ToGcj02(lat, log);
                                LatLng latLng = new LatLng(points[0], points[1]);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                                MarkerOptions option = new MarkerOptions();
                                option.position(latLng);
                                mMap.addMarker(option);
                            } else {
                                LatLng latLng = new LatLng(lat, log);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                                MarkerOptions option = new MarkerOptions();
                                option.position(latLng);
                                mMap.addMarker(option);
                            }
                        }
                    });
        } else {
            // Points outside the area checked above are drawn at their raw coordinates.
            LatLng latLng = new LatLng(lat, log);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

            MarkerOptions option = new MarkerOptions();
            option.position(latLng);
            mMap.addMarker(option);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Both results must be granted. A denial leaves the screen without a marker, and
                // nothing asks for the permissions again.
                if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    showGoogleMap();
                }
                break;
            case 3:
                if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    initMap(true);  // 已获得权限
                }
                break;
            default:
        }
    }

    /**
     * On GEO_ADDRESS the map is requested only when the fragment exists and the latitude is not
     * within 0.0001 of zero; onMapReady then receives the map.
     */
    private final Handler mHandler = new SoftHandler<MapActivity>(this, new SoftHandler.MessageHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GEO_ADDRESS:
                    if (mapFragment != null) {
                        if (!(Math.abs(lat) < 0.0001)) {
                            mapFragment.getMapAsync(MapActivity.this);
                        }
                    }
                default:
            }
        }
    });

    /**
     * Only posts GEO_ADDRESS; the handler works from the lat and log fields rather than these
     * arguments.
     */
    private void geo2Address(double latitude, double longitude) {
        mHandler.sendEmptyMessage(GEO_ADDRESS);
    }

    /**
     * Runs when the intent already carried usable coordinates, so no geocoding is needed.
     */
    private void start2ShowLocation() {
        if (supportGoogle) {
            geo2Address(lat, log);
        } else {
            initMap(false);
        }
    }

    /**
     * Geocoder lookups block, so this one runs on a new thread. It asks for up to 5 matches and
     * uses the first; with no match or an IOException, lat and log keep their previous values.
     */
    private void googleAddress2Gps(String name) {
        Geocoder coder = new Geocoder(this, Locale.getDefault());
        Runnable addressThread = () -> {
            List<Address> address;
            try {
                address = coder.getFromLocationName(name, 5);
                if (!(address == null || address.isEmpty())) {
                    lat = address.get(0).getLatitude();
                    log = address.get(0).getLongitude();
                }
            } catch (IOException error) {
                Log.d("context", error.getMessage() == null ? error.toString() : error.getMessage());
            }
            // A location is drawn when either coordinate is nonzero, so a result such as lat 0.3
            // is still shown.
            if ((lat != 0) || (log != 0)) {
                // Map and view calls must happen on the main thread. The Google client is built
                // here only if initView has not built it already.
                runOnUiThread(() -> {
                    if (supportGoogle) {
                        if (mGoogleApiClient == null) {
                            initGoogleMap();
                        }
                        if (mapFragment != null) {
                            mapFragment.getMapAsync(MapActivity.this);
                        }
                    } else {
                        initMap(true);
                    }
                });
            }
        };
        new Thread(addressThread).start();
    }

    private void bdAddress2Gps(String name) {

    }

    /**
     * Geocoding always goes through googleAddress2Gps, whatever isGoogle is.
     */
    private void address2Gps(boolean isGoogle, String name) {
        googleAddress2Gps(name);
    }
}
