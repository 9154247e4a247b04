package com.cyvoria.cgg.util;

import android.content.Context;

import com.cyvoria.cgg.custom.macmapview.MacMapView;
import com.cyvoria.cgg.staff.R;

/**
 * The tip the punch screens show once Bluetooth and location have settled: one line per problem
 * that keeps a punch from being checked.
 */
public class FormatTipsUtil {

    private FormatTipsUtil() {
    }

    /**
     * @param hasCws                whether the company has work spots (Bluetooth beacons) to detect
     * @param hasBlePermission      false when Bluetooth was refused or not turned on
     * @param hasLocationPermission whether the location permission is granted
     * @param systemLocationStatus  whether the system location service is on
     * @return the tip, or null when there is nothing to tell
     */
    public static String formatTipsMessage(Context context, boolean hasCws, boolean hasBlePermission,
                                           boolean hasLocationPermission, boolean systemLocationStatus,
                                           MacMapView macMapView) {
        StringBuilder tips = new StringBuilder();
        boolean noBle = hasCws && !hasBlePermission;
        if (noBle && !systemLocationStatus) {
            append(tips, context.getString(R.string.no_ble_location_service));
        } else if (noBle) {
            append(tips, context.getString(R.string.no_ble_permission));
        } else if (!systemLocationStatus) {
            append(tips, context.getString(hasCws ? R.string.no_cws_location_service : R.string.no_location_service));
        }
        if (!hasLocationPermission) {
            append(tips, context.getString(R.string.no_location_permission));
        } else if (systemLocationStatus && macMapView != null
                && Math.abs(macMapView.getLatitude()) < 0.0001 && Math.abs(macMapView.getLongitude()) < 0.0001) {
            append(tips, context.getString(R.string.location_fail));
        }
        return tips.length() == 0 ? null : tips.toString();
    }

    private static void append(StringBuilder tips, String line) {
        if (tips.length() > 0) {
            tips.append('\n');
        }
        tips.append(line);
    }
}
