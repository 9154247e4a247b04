/*
 * Keeps one current Location, fed from three sources: a recent stored fix read in init, live
 * updates from the GPS and network providers, and a timeout that reports failure. The provider
 * callbacks, the timeout and the geocoding result all reach this view on the main looper, so
 * tvShow and the state fields are touched there; only the blocking address look-up runs on a
 * thread of its own. hasReported keeps the first-fix report and the timeout report from both
 * reaching the listener. After that, the listener is called again only on a changed address or a
 * repeated init. The host screen must forward onResume, onPause, onStop and onDestroy, so updates
 * stop while the screen is hidden and callbacks end with it.
 */
package com.cyvoria.cgg.custom.macmapview;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvoria.cgg.staff.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The position view of the punch screens: locates the device through Android's LocationManager,
 * looks up the address with Geocoder and shows both as text over a map marker (no map tiles are
 * drawn). init starts locating; the listener is told when the first position is known (or locating
 * timed out) and again whenever the address changes.
 */
public class MacMapView extends FrameLayout {

    private static final String TAG = MacMapView.class.getName();
    /** Without a position after this long, the listener is told so that the screen can go on. */
    private static final long LOCATE_TIMEOUT = 10000;
    /** A stored position younger than this is used as the first fix. */
    private static final long LAST_KNOWN_MAX_AGE = 2 * 60 * 1000;
    /** The address is looked up again only after moving this far (metres). */
    private static final float GEOCODE_DISTANCE = 50;
    /**
     * Both providers are registered when the device has them; lastKnownLocation keeps the newest
     * fix of the two, whatever this order.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public interface OnLocatedListener {
        void onLocated();
    }

    /**
     * Runs the timeout and the geocoding result on the main thread, where tvShow may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView tvShow;
    private final LocationManager mLocationManager;
    private OnLocatedListener mListener;
    /**
     * Latest fix from any source; null until the first one, which the getters report as 0 and "".
     */
    private Location mLocation;
    /**
     * Where the last look-up started, set before its result arrives; GEOCODE_DISTANCE is measured
     * from here.
     */
    private Location mGeocodedLocation;
    /**
     * An empty string means no address is known yet, so coordinates are shown instead.
     */
    private String mAddress = "";
    /**
     * Set by init, so that onResume starts locating only on a view that was initialised.
     */
    private boolean isInit = false;
    private boolean isUpdating = false;
    /**
     * Whether the first fix or the failure has already been passed to the listener.
     */
    private boolean hasReported = false;
    private boolean isGeocoding = false;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            onNewLocation(location);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            Log.d(TAG, provider + " enabled");
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            Log.d(TAG, provider + " disabled");
        }
    };

    /**
     * One Runnable instance, so removeCallbacks can cancel the timeout that postDelayed queued.
     */
    private final Runnable mTimeout = this::onLocateFailed;

    public MacMapView(Context context) {
        this(context, null);
    }

    public MacMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_mac_map, this, true);
        tvShow = findViewById(R.id.tv_show);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts locating; needs the location permission, else the listener hears of the failure at once.
     */
    public void init(OnLocatedListener listener) {
        mListener = listener;
        isInit = true;
        // A position is already known (init called again), so the listener is told at once.
        if (mLocation != null) {
            notifyLocated();
        } else {
            Location last = lastKnownLocation();
            if (last != null) {
                // A stored fix under two minutes old counts as the first fix: onNewLocation
                // reports it and starts the address look-up.
                onNewLocation(last);
            } else {
                hasReported = false;
                tvShow.setText(R.string.locating);
                // Removing first keeps a repeated init from queuing a second timeout.
                mHandler.removeCallbacks(mTimeout);
                mHandler.postDelayed(mTimeout, LOCATE_TIMEOUT);
            }
        }
        // Live updates start in every branch, so even a stored fix is refined later.
        startUpdates();
    }

    public double getLatitude() {
        return mLocation == null ? 0 : mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation == null ? 0 : mLocation.getLongitude();
    }

    /**
     * The looked-up address, else the coordinates as text, else "" before any position.
     */
    public String getGeoAddress() {
        if (!mAddress.isEmpty()) {
            return mAddress;
        }
        return mLocation == null ? "" : formatPosition(mLocation);
    }

    /**
     * Whether the current position came from a mock location provider.
     */
    @SuppressWarnings("deprecation")
    public boolean isMockLocation() {
        if (mLocation == null) {
            return false;
        }
        // Location.isMock exists from API 31; older systems only have the deprecated
        // isFromMockProvider.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? mLocation.isMock() : mLocation.isFromMockProvider();
    }

    public void onResume() {
        if (isInit) {
            startUpdates();
        }
    }

    public void onPause() {
        stopUpdates();
    }

    public void onStop() {
        stopUpdates();
    }

    public void onDestroy() {
        stopUpdates();
        // Passing null drops the pending timeout and any geocoding result not yet delivered. A
        // look-up thread that finishes later still posts, but with mListener null nobody is told.
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    private void startUpdates() {
        // isUpdating becomes true once any provider is registered, so repeated calls from init and
        // onResume do not register twice.
        if (isUpdating || mLocationManager == null) {
            return;
        }
        try {
            List<String> providers = mLocationManager.getAllProviders();
            for (String provider : PROVIDERS) {
                if (providers.contains(provider)) {
                    // Asks for a fix about every second, whatever the distance moved, delivered on
                    // the main looper.
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
                    isUpdating = true;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            // Without the location permission, any provider already registered is removed and the
            // timeout is run at once instead of after ten seconds. It reports the failure only if
            // nothing was reported yet.
            stopUpdates();
            mHandler.removeCallbacks(mTimeout);
            mHandler.post(mTimeout);
        }
    }

    private void stopUpdates() {
        if (isUpdating && mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        isUpdating = false;
    }

    private Location lastKnownLocation() {
        if (mLocationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : PROVIDERS) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                // A fix 90 s old passes (90,000 < 120,000 ms); one 3 min old is ignored. Of the
                // fixes that pass, the later getTime wins.
                if (location != null && System.currentTimeMillis() - location.getTime() < LAST_KNOWN_MAX_AGE
                        && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return best;
    }

    private void onNewLocation(Location location) {
        // Worked out before mLocation is overwritten. A fix that arrives after the timeout failure
        // still reaches the listener, because mLocation was still null.
        boolean isFirst = mLocation == null;
        mLocation = location;
        mHandler.removeCallbacks(mTimeout);
        // Once an address is known, it stays on screen while the position moves.
        if (mAddress.isEmpty()) {
            tvShow.setText(formatPosition(location));
        }
        if (isFirst || !hasReported) {
            hasReported = true;
            notifyLocated();
        }
        lookUpAddress(location);
    }

    /**
     * Geocoder blocks, so it runs on its own thread; one look-up at a time.
     */
    @SuppressWarnings("deprecation")
    private void lookUpAddress(Location location) {
        // For example, after a look-up at point A, a fix 30 m from A is skipped and one 60 m away
        // starts a new look-up. A look-up that finds nothing is not retried until the device has
        // moved 50 m.
        if (isGeocoding || !Geocoder.isPresent()
                || (mGeocodedLocation != null && mGeocodedLocation.distanceTo(location) < GEOCODE_DISTANCE)) {
            return;
        }
        isGeocoding = true;
        mGeocodedLocation = location;
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        new Thread(() -> {
            String address = "";
            try {
                // Asks for a single result; getFromLocation is the blocking call that keeps this
                // off the main thread.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = joinAddress(addresses.get(0));
                }
            } catch (IOException | IllegalArgumentException e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
            String found = address;
            // Back on the main thread, isGeocoding is cleared there, so the next fix may start
            // another look-up.
            mHandler.post(() -> {
                isGeocoding = false;
                // The listener hears only of a changed text. An empty result after an address
                // switches the view back to the coordinates of the latest fix, which may differ
                // from the one looked up.
                if (!found.equals(mAddress)) {
                    mAddress = found;
                    tvShow.setText(found.isEmpty() ? formatPosition(mLocation) : found);
                    notifyLocated();
                }
            });
        }).start();
    }

    private void onLocateFailed() {
        // Once a fix has been reported, a late timeout changes nothing.
        if (!hasReported) {
            hasReported = true;
            tvShow.setText(R.string.location_fail);
            notifyLocated();
        }
    }

    private void notifyLocated() {
        if (mListener != null) {
            mListener.onLocated();
        }
    }

    private static String joinAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        // With no address lines, getMaxAddressLineIndex is -1, so the loop does not run and the
        // result is "".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(address.getAddressLine(i));
        }
        return builder.toString();
    }

    private static String formatPosition(Location location) {
        // Locale.US keeps the decimal point whatever the device language; for example, 1.5 and 2
        // give "1.500000, 2.000000".
        return String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude());
    }
}
