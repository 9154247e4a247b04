/*
 * Drives the app's push handling by sending the broadcasts the push library's receivers listen
 * for, then checks what the app does with each one. Three helpers build intents for a channel
 * bind, a notification tap and a notification to be shown. `deliver` sends each intent to the
 * app's own package and runs the main looper, so the receivers have finished before any assertion.
 * The tests cover four paths: a bind that reports the channel to the backend; a job push arriving
 * in the background whose notification opens the job; a leave tap with no screen open, which
 * restarts the app down to the leave detail; and the dialog cases.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.android.pushservice.PushServiceReceiver;
import com.cyvoria.cgg.activity.DialogPushActivity;
import com.cyvoria.cgg.activity.JobDetailActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.module.myleave.LeaveActivity;
import com.cyvoria.cgg.module.myleave.leaveenquiry.detail.LeaveEnquiryDetailFragment;
import com.cyvoria.cgg.service.PushOnBindService;
import com.cyvoria.cgg.staff.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends StaffTestBase {

    /**
     * Job payload for company 1, job 501 and employment 1001. The last test makes its
     * other-company and unknown-type variants with `String.replace`, so the substrings
     * `"companyId":1` and `jobNewNotification` must stay exactly as written.
     */
    private static final String JOB = "{\"notificationType\":\"jobNewNotification\",\"companyId\":1,"
            + "\"jobId\":501,\"employmentId\":1001}";
    /**
     * Leave payload whose nested `additionalData` object carries the leave application's fields. A
     * tap on it ends in the leave detail screen.
     */
    private static final String LEAVE = "{\"notificationType\":\"leaveApplicationStatusChange\",\"companyId\":1,"
            + "\"additionalData\":{\"leaveAppId\":803,\"employmentCode\":\"E001\",\"leaveName\":\"Annual Leave\","
            + "\"startDate\":\"2025-01-10\",\"endDate\":\"2025-01-10\",\"noOfDays\":1,\"status\":\"approved\"}}";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A broadcast of Baidu's push service reaches the app's receivers. */
    private static void deliver(Intent intent) {
        // `setPackage` makes the broadcast go only to this app. Running the main looper lets
        // `onReceive` and anything it posts complete before the caller looks at started services,
        // activities or dialogs.
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    /**
     * An error code of 0 with a channel id is a successful bind. A nonzero code with a null
     * channel is a failed one, after which the first test expects no service to be started.
     */
    private static Intent bind(int errorCode, String channelId) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE)
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, errorCode)
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
    }

    /**
     * Builds the click broadcast carrying the title, description and custom-content extras that
     * the click receiver reads.
     */
    private static Intent tap(String title, String description, String customContent) {
        return new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                .putExtra(PushMessageReceiver.EXTRA_TITLE, title)
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
    }

    /**
     * Packs the three fields into a JSON body and sends it as UTF-8 bytes under the show action.
     * This path makes the app post a system notification itself, rather than report a click.
     */
    private static void push(String title, String description, String customContent) throws Exception {
        String body = new JSONObject().put("title", title).put("description", description)
                .put("custom_content", customContent).toString();
        deliver(new Intent(PushServiceReceiver.ACTION_NOTIFICATION_SHOW)
                .putExtra(PushServiceReceiver.EXTRA_MESSAGE_BODY, body.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reports the app's own process, by pid, as `IMPORTANCE_CACHED` through the `ActivityManager`
     * shadow. Code that checks the running processes therefore sees the app as not in the
     * foreground.
     */
    private static void inBackground() {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Checks that the given activity is a `DialogPushActivity` and that the latest `AlertDialog`
     * is showing, then returns its message. The latest dialog is global, so this must run straight
     * after the delivery that raised it.
     */
    private static String dialogMessage(Activity dialogActivity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(DialogPushActivity.class, dialogActivity.getClass());
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void bindRegistersTheChannel() {
        signIn();
        // A failed bind (code 30607, no channel) must not start the service that reports the
        // channel.
        deliver(bind(30607, null));
        assertNull(shadowOf(app()).getNextStartedService());

        deliver(bind(0, "3781236540987123456"));
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(PushOnBindService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records a started service and does not run it. The test therefore
        // builds the service from the recorded intent and calls `startCommand` itself, with flags
        // 0 and startId 1.
        Robolectric.buildService(PushOnBindService.class, start).create().startCommand(0, 1);
        // The service reports the channel asynchronously. Index 1 of the stored notification info
        // is the channel id and index 0 is the notification type.
        waitFor(() -> "3781236540987123456".equals(backend.notificationInfo(COUNTRY, MOBILE)[1]));
        // the app id names none of the debug/free/pro builds, so no notificationType is sent
        assertEquals("", backend.notificationInfo(COUNTRY, MOBILE)[0]);
    }

    @Test
    public void jobNotificationTappedOpensTheJob() throws Exception {
        Activity nav = signIn();
        // The app is marked as in the background before the push, so the push must become a posted
        // notification and not open anything.
        inBackground();
        push("New job", "JO-2401 Installation", JOB);
        // Drains every recorded activity start. Each one must have no component, so no screen of
        // the app was opened explicitly by the push.
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals("JO-2401 Installation", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the notification's content intent stands for the user's tap. The looper is idled
        // so the resulting launch is recorded before it is followed.
        shown.get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Activity job = follow(nav);
        assertEquals(JobDetailActivity.class, job.getClass());
        // The job number field fills after a load, so the test polls until `tv_no` reads the
        // number.
        waitFor(() -> "JO-2401".contentEquals(((TextView) job.findViewById(R.id.tv_no)).getText()));
    }

    @Test
    public void leaveNotificationTappedWhileClosedOpensTheLeave() {
        // Launches `MainActivity` and moves past its first screen before signing in.
        follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        Activity nav = signIn();
        // no screen of the app is open any more: the tap starts the app with the notification
        ActivityTaskManager.getInstance().closeAllActivity();
        // The tap arrives with every activity closed, so the expected chain is `MainActivity`,
        // then `NavigationActivity`, then `LeaveActivity`, each followed from the one before.
        deliver(tap("Leave", "Your leave was approved", LEAVE));
        Activity start = follow(nav);
        assertEquals(MainActivity.class, start.getClass());
        Activity main = follow(start);
        assertEquals(NavigationActivity.class, main.getClass());
        FragmentActivity leave = (FragmentActivity) follow(main);
        assertEquals(LeaveActivity.class, leave.getClass());
        Fragment detail = leave.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertEquals(LeaveEnquiryDetailFragment.class, detail.getClass());
        // The detail's `coordinatorLayout` becomes visible once the leave has loaded. `seen` then
        // checks that the leave name is shown and that no later-drawn sibling covers its centre.
        waitFor(() -> detail.requireView().findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        assertTrue(seen(detail.requireView().findViewById(R.id.item_leave_name)));
    }

    @Test
    public void otherNotificationsShowTheirDialog() {
        // No sign-in yet, so following the launch lands on the sign-in screen that the dialog is
        // checked against.
        Activity login = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
        // signed out: only a note that the notification is for the signed-in staff
        deliver(tap("New job", "JO-2401 Installation", JOB));
        // Signed out, the dialog shows only the `has_switch_company_job` note, not the push's
        // description.
        assertEquals(login.getString(R.string.has_switch_company_job), dialogMessage(follow(login)));

        Activity nav = signIn();
        // arriving in the foreground: the message at once
        deliver(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_TITLE, "New job")
                .putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, "JO-2401 Installation")
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, JOB));
        // In the foreground, the arrival broadcast alone opens the dialog activity with the
        // description as its message.
        Activity arrived = follow(nav);
        assertEquals("JO-2401 Installation", dialogMessage(arrived));
        // Pressing the positive button must finish the dialog activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(arrived.isFinishing());

        // a notification of another company: the message and a note to switch company
        deliver(tap("New job", "JO-9 Cleaning", JOB.replace("\"companyId\":1", "\"companyId\":2")));
        // For company 2, which is not the signed-in company, the message is the description, a
        // newline, then the switch-company note.
        assertEquals("JO-9 Cleaning\n" + nav.getString(R.string.has_switch_company_job), dialogMessage(follow(nav)));

        // a type with no screen of its own: the tap opens nothing
        deliver(tap("Notice", "Office closed", JOB.replace("jobNewNotification", "officeNotice")));
        // An unrecognised type leaves no explicit activity start. The same draining loop as in the
        // background test checks this.
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
