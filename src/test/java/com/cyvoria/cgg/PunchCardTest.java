/*
 * Runs the time-sheet punch flow end to end against the backend, with state read back through
 * StoreAccess. setUpPhone gives each test a phone in the Hong Kong zone with permissions,
 * automatic time, Bluetooth LE, location and Wi-Fi. restore tears down every punch screen built
 * and resets the zone and Config.openByOther. A punch passes through several screens. A tap on a
 * time-sheet row makes the navigation activity start PunchConfirmActivity for a result. The test
 * builds that screen itself and feeds it a position and a beacon. It then answers the face check
 * and hands the screen's result back. Robolectric launches no started activity, so
 * startedForResult and receiveResult carry each step across.
 */
package com.cyvoria.cgg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.activity.PunchConfirmActivity;
import com.cyvoria.cgg.activity.RecognizerActivity2;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import backend.StoreAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PunchCardTest extends BackendTestBase {

    /** Head Office's beacon: uuid FDA50693-A4E2-4FB1-AFCF-C6EB07647825, major 10001, minor 1. */
    private static final byte[] HEAD_OFFICE_BEACON = {
            0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
            (byte) 0xFD, (byte) 0xA5, 0x06, (byte) 0x93, (byte) 0xA4, (byte) 0xE2, 0x4F, (byte) 0xB1,
            (byte) 0xAF, (byte) 0xCF, (byte) 0xC6, (byte) 0xEB, 0x07, 0x64, 0x78, 0x25,
            0x27, 0x11, 0x00, 0x01, (byte) 0xC5};
    /**
     * The company id used when changing backend settings for frozen days and work-spot checks.
     */
    private static final long COMPANY = 1;
    /** Where the punch screen says the phone is: the position as text (Robolectric's geocoder knows no address). */
    private static final String ADDRESS = "22.281900, 114.158200";

    /**
     * Every punch screen built by openConfirm is kept here so restore can pause, stop and destroy
     * it after the test.
     */
    private final List<ActivityController<PunchConfirmActivity>> confirmScreens = new ArrayList<>();
    private Application app;
    /**
     * setDefault changes the zone for the whole JVM, so the earlier zone is kept here and restored
     * after each test.
     */
    private TimeZone zone;

    /** A phone in the company's time zone, with location, Bluetooth LE, Wi-Fi "Office-WiFi", automatic time and the permissions granted. */
    @Before
    public void setUpPhone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"));
        app = RuntimeEnvironment.getApplication();
        // Location, camera and the three Bluetooth permissions are granted together.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT);
        setAutoTime(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(bluetooth()).setEnabled(true);
        // Location is turned on both as a whole and for the GPS provider.
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        setWifi(true);
    }

    @After
    public void restore() {
        for (ActivityController<PunchConfirmActivity> screen : confirmScreens) {
            screen.pause().stop().destroy();
        }
        TimeZone.setDefault(zone);
        // Resetting Config.openByOther keeps the next test from starting with a value set by an
        // earlier one.
        Config.openByOther = false;
    }

    private void setAutoTime(boolean on) {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, on ? 1 : 0);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, on ? 1 : 0);
    }

    private BluetoothAdapter bluetooth() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void setWifi(boolean connected) {
        // A connected Wi-Fi network info with subtype 0, marked available and connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected ? wifi : null);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set whether or not the network is connected, and an uploaded punch carries
        // it.
        shadowOf(info).setSSID("Office-WiFi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Gives the signed-in user the two face photos the menu asks for. */
    private static void registerFaces() throws Exception {
        UserInfo user = EmployeeApplication.getInstance().getUserInfo();
        for (int slot = 1; slot <= 2; slot++) {
            // Slots 1 and 2 each get a photo id equal to the slot number.
            user.setFrPhotoId(slot, slot);
            // The face photo's folder is created first so the FileOutputStream can open the file.
            FaceUtil.getFacePhoto(user, slot).getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(FaceUtil.getFacePhoto(user, slot))) {
                // A blank 8x8 PNG serves as the photo's content.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Signs in and opens menu item 0, the time sheet, once it shows the company's labels. */
    private static Activity openTimeSheet() throws Exception {
        Activity nav = signIn();
        registerFaces();
        RecyclerView menu = nav.findViewById(R.id.rv_menu);
        // The menu is filled after sign-in, so its first holder is awaited before the tap.
        waitFor(() -> menu.findViewHolderForAdapterPosition(0) != null);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForTimeSheet(nav);
        return nav;
    }

    private static void waitForTimeSheet(Activity nav) {
        // A row 0 titled "Work In" shows that the time sheet has loaded the company's labels.
        waitFor(() -> row(nav, 0) != null && "Work In".contentEquals(text(row(nav, 0), R.id.tv_title)));
    }

    private static View row(Activity nav, int position) {
        RecyclerView rows = nav.findViewById(R.id.rv_card);
        // Returns null when the list is not on screen or the row is not laid out yet, so waitFor
        // keeps polling instead of failing.
        RecyclerView.ViewHolder holder = rows == null ? null : rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Taps the time sheet's row once the list has laid it out, at a user's pace (the list ignores a tap within 500 ms of the last). */
    private static void tap(Activity nav, int position) throws InterruptedException {
        // 600 ms is longer than the list's 500 ms guard, so back-to-back taps from the tests are
        // not dropped.
        Thread.sleep(600);
        waitFor(() -> row(nav, position) != null);
        row(nav, position).performClick();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog was shown or the latest one is closed, so a dialog dismissed
        // earlier is never read as the current one.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The next screen from started for a result whose class is type, skipping others; null when none. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult next;
        // Each call removes one intent from the queue, so the intents skipped on the way to a
        // match are gone for later calls.
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            // Intents without a component are skipped, as are those for other classes.
            if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Builds the punch screen nav started, as the system would, with its window focused. */
    private PunchConfirmActivity openConfirm(Intent intent) {
        ActivityController<PunchConfirmActivity> controller =
                Robolectric.buildActivity(PunchConfirmActivity.class, intent).setup();
        // The focus change is delivered by hand because no real window ever gains focus.
        controller.windowFocusChanged(true);
        confirmScreens.add(controller);
        return controller.get();
    }

    /** The phone's position reaches the screen, then the scan hears the given advertisement. */
    private void locateAndHear(Location here, byte[] advertisement) {
        // The position is sent first, and then the scan result.
        shadowOf(locationManager()).simulateLocation(here);
        ScanResult heard = new ScanResult(bluetooth().getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(advertisement), -60, 0);
        for (ScanCallback callback : shadowOf(bluetooth().getBluetoothLeScanner()).getScanCallbacks()) {
            // Every scan callback the screen registered receives the result, as a match of the
            // all-matches type.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
        }
    }

    private static Location headOffice() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates format to ADDRESS, for example 22.2819 as "22.281900".
        here.setLatitude(22.2819);
        here.setLongitude(114.1582);
        here.setTime(System.currentTimeMillis());
        return here;
    }

    /** Taps Punch and answers the face check the screen opens as passed. */
    private static void punchWithFace(PunchConfirmActivity confirm) {
        View punch = confirm.findViewById(R.id.btn_punch_card_face);
        waitFor(() -> punch.getVisibility() == View.VISIBLE);
        punch.performClick();
        ShadowActivity.IntentForResult toFace = startedForResult(confirm, RecognizerActivity2.class);
        // The face check answers with face id 1, a score of 80.0, and an empty image and work
        // detail.
        Intent face = new Intent().putExtra("faceId", 1L).putExtra("frIndex", 80.0)
                .putExtra("encodedImage", "").putExtra("workDetail", "");
        // The result goes to the punch screen with RESULT_OK, as if the face check had passed.
        shadowOf(confirm).receiveResult(toFace.intent, Activity.RESULT_OK, face);
    }

    /** From a tap on the row to the punch saved and the punch screen's result back in the time sheet. */
    private void punch(Activity nav, int position) throws InterruptedException {
        tap(nav, position);
        ShadowActivity.IntentForResult toConfirm = startedForResult(nav, PunchConfirmActivity.class);
        PunchConfirmActivity confirm = openConfirm(toConfirm.intent);
        locateAndHear(headOffice(), HEAD_OFFICE_BEACON);
        TextView location = confirm.findViewById(R.id.tv_location);
        // The punch button is used only once the screen shows the position.
        waitFor(() -> ADDRESS.contentEquals(location.getText()));
        punchWithFace(confirm);
        waitFor(confirm::isFinishing);
        // The punch screen's own result code and intent are handed to the time sheet, as the
        // system would deliver them.
        shadowOf(nav).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    @Test
    public void punchAtWorkSpotIsUploadedAndShownInTimeSheet() throws Exception {
        Activity nav = openTimeSheet();
        punch(nav, 0);

        // The wait ends when the backend holds a punch and the phone's store is empty, which means
        // the upload is complete.
        waitFor(() -> !StoreAccess.punches(backend).isEmpty() && !DealPunchCard.hasPunchData());
        // The stored punch is a "|"-separated record: type, time, the value at index 2, Wi-Fi name
        // and position text.
        String[] held = StoreAccess.punches(backend).get(0).split("\\|");
        assertEquals("WORK_IN", held[0]);
        assertEquals("11", held[2]);
        assertEquals("Office-WiFi", held[3]);
        assertEquals(ADDRESS, held[4]);
        RecyclerView menu = nav.findViewById(R.id.rv_menu);
        // Tapping menu item 0 again reloads the time sheet, so the row shows the punch it now
        // holds.
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForTimeSheet(nav);
        waitFor(() -> row(nav, 0).findViewById(R.id.tv_time).getVisibility() == View.VISIBLE);
        // Characters 11 to 15 of the stored time must equal the row's time text.
        assertEquals(held[1].substring(11, 16), text(row(nav, 0), R.id.tv_time));

        tap(nav, 0);
        // A row that is already punched opens a popup, and its overwrite action starts the punch
        // screen again for the same type.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.overwrite).performClick();
        Intent again = startedForResult(nav, PunchConfirmActivity.class).intent;
        assertEquals("WORK_IN", again.getStringExtra("cardType"));
    }

    @Test
    public void timeSheetStopsFrozenDayAndAsksBeforePunchOutOfOrder() throws Exception {
        // A setting of 0 frozen days for the company makes the earlier day frozen in this test.
        StoreAccess.setFrozenDays(backend, COMPANY, 0);
        Activity nav = openTimeSheet();

        nav.findViewById(R.id.previousDate).performClick();
        tap(nav, 0);
        assertEquals(nav.getString(R.string.timesheet_frozen), latestDialogMessage());
        // A frozen day shows the dialog and starts no punch screen.
        assertNull(startedForResult(nav, PunchConfirmActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        nav.findViewById(R.id.showDate).performClick();
        // Row 3 is tapped while the earlier rows are unpunched, which raises the out-of-sequence
        // question.
        tap(nav, 3);
        assertEquals(nav.getString(R.string.out_of_sequence_confirm), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Answering no starts no punch screen.
        assertNull(startedForResult(nav, PunchConfirmActivity.class));
    }

    @Test
    public void punchScreenStopsWithoutWorkSpotAutoTimeOrWithMockLocation() throws Exception {
        // With the work-spot check required, a punch without a detected work spot is refused.
        StoreAccess.setCwsRequired(backend, COMPANY, true);
        Activity nav = openTimeSheet();
        tap(nav, 0);
        PunchConfirmActivity confirm = openConfirm(startedForResult(nav, PunchConfirmActivity.class).intent);
        Location fake = headOffice();
        fake.setMock(true);
        shadowOf(locationManager()).simulateLocation(fake);
        // Skipping the scan makes the punch button appear without any beacon.
        confirm.findViewById(R.id.btn_skip_scanning).performClick();
        View punch = confirm.findViewById(R.id.btn_punch_card_face);
        waitFor(() -> punch.getVisibility() == View.VISIBLE);

        punch.performClick();
        assertEquals(confirm.getString(R.string.cws_required), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        confirm.findViewById(R.id.workSpotDetected).performClick();
        // The beacon is heard after the work-spot control is tapped, but the position is still a
        // mock fix.
        locateAndHear(fake, HEAD_OFFICE_BEACON);
        waitFor(() -> punch.getVisibility() == View.VISIBLE);
        setAutoTime(false);
        punch.performClick();
        // With automatic time off, that warning is shown before the mock-location one.
        assertEquals(confirm.getString(R.string.auto_time), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        setAutoTime(true);
        punch.performClick();
        assertEquals(confirm.getString(R.string.mock_location_content), latestDialogMessage());
        // The mock refusal starts no face check and stores no punch.
        assertNull(startedForResult(confirm, RecognizerActivity2.class));
        assertTrue(StoreAccess.punches(backend).isEmpty());
    }

    @Test
    public void punchMadeOfflineIsUploadedWhenNetworkReturns() throws Exception {
        Activity nav = openTimeSheet();
        tap(nav, 0);
        ShadowActivity.IntentForResult toConfirm = startedForResult(nav, PunchConfirmActivity.class);
        PunchConfirmActivity confirm = openConfirm(toConfirm.intent);
        locateAndHear(headOffice(), HEAD_OFFICE_BEACON);
        // Wi-Fi goes off after the position and beacon have arrived but before the punch, so the
        // punch is saved on the phone only.
        setWifi(false);
        punchWithFace(confirm);
        assertEquals(confirm.getString(R.string.data_auto_sent), latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(confirm::isFinishing);
        shadowOf(nav).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        View upload = nav.findViewById(R.id.iv_upload);
        // The upload icon shows a punch waiting on the phone while the server still holds none.
        waitFor(() -> upload.getVisibility() == View.VISIBLE);
        assertTrue(StoreAccess.punches(backend).isEmpty());

        setWifi(true);
        // The connectivity broadcast is sent by hand to tell the app that the network has
        // returned.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The icon is hidden only when the single pending punch has reached the server.
        waitFor(() -> StoreAccess.punches(backend).size() == 1 && upload.getVisibility() == View.GONE);
    }

    @Test
    public void anotherAppOpensPunchListAndHearsTheResult() throws Exception {
        // The launch from another app names the punchCard module and the user's mobile number and
        // country.
        Intent fromOther = new Intent().setClass(app, MainActivity.class).putExtra("module", "punchCard")
                .putExtra("user", MOBILE).putExtra("mobileCountry", COUNTRY);
        follow(Robolectric.buildActivity(MainActivity.class, fromOther).setup().get());
        // Before any sign-in, the launch reports "false" through the result broadcast.
        assertEquals("false", lastResultBroadcast().getStringExtra("result"));

        typeSignIn(MOBILE, PASSWORD);
        // The company must be loaded before the second launch can open the time sheet.
        waitFor(() -> EmployeeApplication.getInstance().getCompany() != null);
        registerFaces();
        Activity nav = follow(Robolectric.buildActivity(MainActivity.class, fromOther).setup().get());
        // Once signed in, the same intent leads straight to the navigation screen.
        assertEquals(NavigationActivity.class, nav.getClass());
        waitForTimeSheet(nav);
        punch(nav, 0);
        Intent result = lastResultBroadcast();
        assertEquals("true", result.getStringExtra("result"));
        // After the punch, the broadcast reports "true" and data that contains the punch type.
        assertTrue(result.getStringExtra("data").contains("WORK_IN"));
        waitFor(() -> StoreAccess.punches(backend).size() == 1 && !DealPunchCard.hasPunchData());
    }

    private Intent lastResultBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts are searched newest first, so the latest result for the action wins. If none
        // is found, an AssertionError is thrown.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.zaldator.gps_clockgogo".equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no result broadcast");
    }
}
