/*
 * Exercises the My job screens against the fake backend: filtering the job list, the job detail
 * with its mail, call and map links, start and end punches at the client's place, the remark, and
 * the client's rating and signature. The helpers build on each other. openJobs signs in, search
 * fills the filters and waits for the adapter to report new data, and openJob searches for one job
 * number and opens the first row. The punch helpers drive the punch screen and then return its
 * result to the detail screen. Whatever the screens send goes through DealPunchCard, so the tests
 * wait until it holds no pending data before they read the job back.
 */
package com.cyvoria.cgg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.JobClientActivity;
import com.cyvoria.cgg.activity.JobPunchActivity;
import com.cyvoria.cgg.activity.MapActivity;
import com.cyvoria.cgg.activity.SignatureActivity;
import com.cyvoria.cgg.custom.view.ItemEditTextView;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobTest extends StaffTestBase {

    /** Signs in (with the two face photos the menu asks for) and opens menu item 3, My job. */
    private Activity openJobs() throws Exception {
        // Faces are uploaded with the same account's token before the app itself signs in.
        uploadFaces(token(MOBILE, PASSWORD));
        Activity nav = signIn();
        openMenu(nav, 3);
        waitFor(() -> nav.findViewById(R.id.bt_search) != null);
        return nav;
    }

    /**
     * The list view wraps a plain RecyclerView, and both the rows and the adapter come from that
     * inner view.
     */
    private static RecyclerView jobList(Activity nav) {
        return ((EasyRecyclerView) nav.findViewById(R.id.recycler_view)).getRecyclerView();
    }

    /** Picks a range and status (spinner positions), types the search text, taps Search and returns the rows' numbers. */
    private static List<String> search(Activity nav, int range, int status, String text) {
        ((ItemSpinnerView) nav.findViewById(R.id.isv_range)).getSpinner().setSelection(range);
        ((ItemSpinnerView) nav.findViewById(R.id.isv_status)).getSpinner().setSelection(status);
        ((ItemEditTextView) nav.findViewById(R.id.ietv_keyword)).getEtContent().setText(text);
        RecyclerView list = jobList(nav);
        // A one-element array lets the anonymous observer count changes, since a lambda or inner
        // class can only capture effectively final locals.
        int[] changes = {0};
        // The observer is registered before the click so the search's refresh cannot be missed.
        // Each search call adds another observer to the adapter, and only this call's counter is
        // read.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        nav.findViewById(R.id.bt_search).performClick();
        // Only a full data-set change calls onChanged; item-range notifications go to the
        // observer's other methods and would leave this wait unmet.
        waitFor(() -> changes[0] > 0);
        List<String> numbers = new ArrayList<>();
        // Only rows that have been laid out are read, and children without a tv_no view are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView no = list.getChildAt(i).findViewById(R.id.tv_no);
            if (no != null) {
                numbers.add(no.getText().toString());
            }
        }
        return numbers;
    }

    /** Finds the job in the list (range and status "all") and opens its detail once loaded. */
    private static Activity openJob(Activity nav, String jobNo) {
        // Range position 1 and status position 2 mean "all", with the job number as search text,
        // so the job is expected to be the first row.
        search(nav, 1, 2, jobNo);
        jobList(nav).getChildAt(0).performClick();
        Activity detail = follow(nav);
        // The detail fills in after it loads, so the test waits until tv_no shows the requested
        // number.
        waitFor(() -> jobNo.equals(text(detail, R.id.tv_no)));
        return detail;
    }

    /** Hands the finished screen's result back to the screen that started it, as the system does. */
    private static void returnResult(Activity from, Activity to) {
        // A result is handed back only from a screen that has already finished.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Puts the device at the given place, with location on and allowed, and its clock set automatically. */
    private static void locateAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // Automatic time and zone are switched on, as punches need them.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime stamp of the fix are set to now.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
    }

    /** Taps Start or End on the detail and returns the punch screen once its punch button shows. */
    private static JobPunchActivity openPunch(Activity detail, int button) {
        detail.findViewById(button).performClick();
        JobPunchActivity punch = (JobPunchActivity) follow(detail);
        // Giving the window focus starts locating, and the punch button becomes visible only after
        // that.
        punch.onWindowFocusChanged(true);
        waitFor(() -> punch.findViewById(R.id.btn_punch_card_face).getVisibility() == View.VISIBLE);
        return punch;
    }

    private static void punchAndReturn(Activity detail, int button) {
        JobPunchActivity punch = openPunch(detail, button);
        punch.findViewById(R.id.btn_punch_card_face).performClick();
        // Waits for the punch screen to close before its result goes back to the detail.
        waitFor(punch::isFinishing);
        returnResult(punch, detail);
        // Waits until the pending punch has been sent, so a later reopen of the job reads the
        // uploaded times.
        waitFor(() -> !DealPunchCard.hasPunchData());
    }

    @Test
    public void jobListFiltersByRangeStatusAndText() throws Exception {
        Activity nav = openJobs();
        // Range 0 with status 0 lists JO-2402 then JO-2401, status 1 narrows the list to JO-2404,
        // and "all" with the text "door" matches only JO-2403.
        assertEquals(List.of("JO-2402", "JO-2401"), search(nav, 0, 0, ""));
        assertEquals(List.of("JO-2404"), search(nav, 0, 1, ""));
        assertEquals(List.of("JO-2403"), search(nav, 1, 2, "door"));
    }

    @Test
    public void jobDetailShowsClientAndOpensMailCallAndMap() throws Exception {
        Activity nav = openJobs();
        Activity detail = openJob(nav, "JO-2401");
        assertEquals("Harbour View Restaurant", text(detail, R.id.tv_name));
        assertEquals("Sales / Sales Executive", text(detail, R.id.tv_department));
        assertTrue(detail.findViewById(R.id.bt_start).isEnabled());
        assertFalse(detail.findViewById(R.id.bt_signature).isEnabled());

        // A handler is registered for the mail and call intents so that they resolve. filterEquals
        // then compares action, data, type, component and categories, but not extras.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:manager@harbourview.example"));
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+852 28001234"));
        for (Intent intent : new Intent[]{mail, call}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "other.app";
            info.activityInfo.name = "other.app.Handler";
            shadowOf(detail.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
        // ACTION_CALL requires CALL_PHONE, so it is granted before the number is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.tv_email).performClick();
        assertTrue(mail.filterEquals(shadowOf(detail).getNextStartedActivity()));
        detail.findViewById(R.id.tv_number).performClick();
        assertTrue(call.filterEquals(shadowOf(detail).getNextStartedActivity()));

        detail.findViewById(R.id.tv_address).performClick();
        Activity map = follow(detail);
        assertEquals(MapActivity.class, map.getClass());
        assertEquals("88 Queen's Road...", text(map, R.id.title));

        Activity others = openJob(nav, "JO-2403");
        assertEquals("Engineering / Technician", text(others, R.id.tv_department));
        // On JO-2403 every punch, save, remark and signature control is disabled, and the phone
        // number has no click listener.
        for (int id : new int[]{R.id.bt_start, R.id.bt_end, R.id.bt_save, R.id.et_remarks, R.id.bt_signature}) {
            assertFalse(others.findViewById(id).isEnabled());
        }
        assertFalse(others.findViewById(R.id.tv_number).hasOnClickListeners());
    }

    @Test
    public void startAndEndPunchAtClientAreUploaded() throws Exception {
        // A place near JO-2401's client, close enough for both punches to be accepted.
        locateAt(22.2831, 114.1561);
        Activity nav = openJobs();
        Activity detail = openJob(nav, "JO-2401");
        punchAndReturn(detail, R.id.bt_start);
        punchAndReturn(detail, R.id.bt_end);
        assertTrue(detail.findViewById(R.id.bt_signature).isEnabled());

        Activity again = openJob(nav, "JO-2401");
        // A reopened detail shows the same start and end times as the screen that punched, so both
        // punches reached the backend.
        assertEquals(text(detail, R.id.tv_startTime), text(again, R.id.tv_startTime));
        assertEquals(text(detail, R.id.tv_endTime), text(again, R.id.tv_endTime));
        assertTrue(again.findViewById(R.id.bt_signature).isEnabled());
    }

    @Test
    public void punchTooFarFromClientIsRefused() throws Exception {
        // A place far from JO-2401's client; the refusal dialog reports the distance as 4270.
        locateAt(22.3193, 114.1694);
        Activity nav = openJobs();
        Activity detail = openJob(nav, "JO-2401");
        JobPunchActivity punch = openPunch(detail, R.id.bt_start);
        punch.findViewById(R.id.btn_punch_card_face).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(punch.getString(R.string.expected_location, "4270"), shadowOf(warning).getMessage().toString());
        // The negative button closes the punch screen without saving, so nothing is queued and no
        // start time is shown.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(punch::isFinishing);
        assertFalse(DealPunchCard.hasPunchData());
        assertEquals(View.GONE, openJob(nav, "JO-2401").findViewById(R.id.tv_startTime).getVisibility());
    }

    @Test
    public void remarkIsSavedAndUnchangedOneRefused() throws Exception {
        Activity nav = openJobs();
        Activity detail = openJob(nav, "JO-2402");
        // Saving an unchanged remark only shows the not_modified toast.
        detail.findViewById(R.id.bt_save).performClick();
        assertEquals(detail.getString(R.string.not_modified), ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.et_remarks)).setText("Panel 2 needs a new battery");
        detail.findViewById(R.id.bt_save).performClick();
        // The saved toast comes after the backend replies, so the test has to wait for it.
        waitFor(() -> detail.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !DealPunchCard.hasPunchData());
        assertEquals("Panel 2 needs a new battery", text(openJob(nav, "JO-2402"), R.id.et_remarks));
    }

    /** Opens the client screen of the done job JO-2404, gives a rating and comment; signs when asked. */
    private Activity signOff(boolean sign) throws Exception {
        Activity nav = openJobs();
        Activity detail = openJob(nav, "JO-2404");
        assertTrue(detail.findViewById(R.id.bt_signature).isEnabled());
        detail.findViewById(R.id.bt_signature).performClick();
        Activity client = follow(detail);
        assertEquals(JobClientActivity.class, client.getClass());
        ((RatingBar) client.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) client.findViewById(R.id.et_comment)).setText("Quick and tidy");
        if (sign) {
            client.findViewById(R.id.iv_signature).performClick();
            Activity pad = follow(client);
            assertEquals(SignatureActivity.class, pad.getClass());
            View paint = pad.findViewById(R.id.pv_paintView);
            // Draws one stroke: down at (20,20), a move to (80,60), and up at (120,40), at 0, 50
            // and 100 ms after t.
            long t = SystemClock.uptimeMillis();
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 40, 0));
            pad.findViewById(R.id.bt_sure).performClick();
            waitFor(pad::isFinishing);
            returnResult(pad, client);
        }
        client.findViewById(R.id.bt_sure).performClick();
        waitFor(client::isFinishing);
        returnResult(client, detail);
        // Waits for the sign-off to upload before reopening the job.
        waitFor(() -> !DealPunchCard.hasPunchData());
        return openJob(nav, "JO-2404");
    }

    @Test
    public void clientSignsOff() throws Exception {
        Activity again = signOff(true);
        assertTrue(again.findViewById(R.id.bt_signature).isEnabled());
        again.findViewById(R.id.bt_signature).performClick();
        // Tapping the signature button on a job that is already signed asks for confirmation
        // first.
        AlertDialog resign = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.sure_to_resign), shadowOf(resign).getMessage().toString());
        // signing again starts from the rating and comment given, not from none
        resign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity client = follow(again);
        assertEquals(4f, ((RatingBar) client.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Quick and tidy", text(client, R.id.et_comment));
    }

    @Test
    public void signOffWithoutSignatureIsRefused() throws Exception {
        Activity again = signOff(false);
        again.findViewById(R.id.bt_signature).performClick();
        // Without a signature, the tap opens the client screen directly, with no confirmation
        // dialog.
        assertEquals(JobClientActivity.class, follow(again).getClass());
    }
}
