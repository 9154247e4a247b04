package com.cyvoria.cgg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.activity.MyOutHisDetailActivity;
import com.cyvoria.cgg.fragment.MyOutHisFragment;
import com.cyvoria.cgg.fragment.OutdoorFragment;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu item 2: an outdoor punch with its position and work note, and the outdoor history. */
public class OutdoorTest extends StaffTestBase {

    private static final String NOTE = "Fixed the lift at Harbour View";

    private String token;
    private Activity navigation;
    private View outdoor;

    @Before
    public void openOutdoorWork() throws Exception {
        token = token(MOBILE, PASSWORD);
        uploadFaces(token);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        autoTime(true);
        navigation = signIn();
        Fragment fragment = openMenu(navigation, 2);
        assertTrue(fragment instanceof OutdoorFragment);
        outdoor = fragment.requireView();
    }

    private static void autoTime(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, on ? 1 : 0);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, on ? 1 : 0);
    }

    /** The device finds its position (a mock one when asked) and the screen shows it. */
    private void locate(boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.2819);
        location.setLongitude(114.1582);
        location.setTime(System.currentTimeMillis());
        location.setMock(mock);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        TextView gps = outdoor.findViewById(R.id.gps);
        waitFor(() -> shown(gps) && gps.getText().toString().equals("22.281900, 114.158200"));
    }

    private String punchAndReadDialog() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        outdoor.findViewById(R.id.done).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
        dialog.dismiss();
        return text;
    }

    private JsonArray outdoorHistoryOnServer() throws Exception {
        return call(token, "employeeOutdoorHistory?companyId=1", null).getAsJsonArray();
    }

    @Test
    public void outdoorPunchShowsInHistoryWithNoteAndPosition() throws Exception {
        locate(false);
        ((EditText) outdoor.findViewById(R.id.workDetails)).setText(NOTE);
        assertEquals("|" + navigation.getString(R.string.save_data), punchAndReadDialog());
        waitFor(() -> !DealPunchCard.hasPunchData());
        JsonObject sent = outdoorHistoryOnServer().get(0).getAsJsonObject();
        assertEquals(NOTE, sent.get("workDetail").getAsString());
        assertEquals(22.2819, sent.get("gpsLat").getAsDouble(), 1e-6);
        assertEquals(114.1582, sent.get("gpsLong").getAsDouble(), 1e-6);

        // The history merges the server's records with the ones kept on the phone: one punch, one row.
        outdoor.findViewById(R.id.myOutHis).performClick();
        Fragment history = currentScreen(navigation);
        assertTrue(history instanceof MyOutHisFragment);
        ListView list = history.requireView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(NOTE, ((TextView) row.findViewById(R.id.workDetails)).getText().toString());
        assertEquals("22.281900, 114.158200", ((TextView) row.findViewById(R.id.gps)).getText().toString());

        list.performItemClick(row, 0, 0);
        Activity detail = follow(navigation);
        assertTrue(detail instanceof MyOutHisDetailActivity);
        assertEquals(NOTE, ((TextView) detail.findViewById(R.id.workDetails)).getText().toString());
        assertEquals("22.281900, 114.158200", ((TextView) detail.findViewById(R.id.gps)).getText().toString());
    }

    @Test
    public void punchWaitsForPositionAutomaticTimeAndRealLocation() throws Exception {
        ((EditText) outdoor.findViewById(R.id.workDetails)).setText(NOTE);
        assertEquals(navigation.getString(R.string.locating_dialog) + "|", punchAndReadDialog());

        autoTime(false);
        locate(true);
        assertEquals(navigation.getString(R.string.note) + "|" + navigation.getString(R.string.auto_time),
                punchAndReadDialog());

        autoTime(true);
        assertEquals(navigation.getString(R.string.mock_location_tip) + "|"
                + navigation.getString(R.string.mock_location_content), punchAndReadDialog());

        assertFalse(DealPunchCard.hasPunchData());
        assertEquals(0, outdoorHistoryOnServer().size());
    }
}
