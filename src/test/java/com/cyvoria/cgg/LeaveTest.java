/*
 * Drives the leave screens of the staff app under Robolectric against a local backend server.
 * Every test signs in through openLeave, which uploads faces, opens drawer item 4 and waits for
 * the leave types. From there the tests tap through the own-leave and staff-leave tabs, the
 * application form, calendar and confirmation screens, and the detail screens with their dialogs.
 * The helpers chain in order: page finds a tab's fragment, next builds the activity the app
 * started, screen finds a fragment of that activity by class-name tag, and pick drives a date
 * picker. Results are checked both in the UI and on the server through held, and applied creates
 * an application on the server before sign-in.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.custom.view.ItemSwitchButton;
import com.cyvoria.cgg.custom.view.ItemTextViewUnEdit;
import com.cyvoria.cgg.custom.view.tip.LeaveTipView;
import com.cyvoria.cgg.module.myleave.LeaveActivity;
import com.cyvoria.cgg.module.myleave.tip.LeaveTipActivity;
import com.cyvoria.cgg.staff.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leave (menu item 4): the leave types and tabs, applying, the own enquiry with detail and cancel, the
 * manager's approval and the tip overlay, against the backend stand-in.
 */
public class LeaveTest extends StaffTestBase {

    /**
     * The second account; held maps any mobile other than MOBILE to employment 1002, so this
     * account reads its data there.
     */
    private static final String BOSS = "92345678";
    private static final String BOSS_PASSWORD = "boss1234";
    /**
     * Month-day strings, so they can be matched against the tail of an ISO date in any year.
     */
    private static final List<String> HOLIDAYS = Arrays.asList("01-01", "05-01", "07-01", "10-01", "12-25", "12-26");

    /** The leave the stand-in holds, as the account asks for it (employeeGetLeaves or employeeGetWhosLeave). */
    private JsonArray held(String mobile, String password, String path) throws Exception {
        JsonObject q = new JsonObject();
        q.addProperty("companyId", 1);
        // Only MOBILE gets employment 1001; every other mobile, here BOSS, gets 1002.
        q.addProperty("employmentId", MOBILE.equals(mobile) ? 1001 : 1002);
        // The query runs from 30 days back to 90 days on, wide enough to take in the applications
        // the tests make for days picked by monday().
        q.addProperty("startDate", LocalDate.now().minusDays(30) + "T00:00:00+08:00");
        q.addProperty("endDate", LocalDate.now().plusDays(90) + "T00:00:00+08:00");
        // Status "all" also returns cancelled and approved applications, which the cancel and
        // approve tests read back.
        q.addProperty("status", "all");
        // Each query signs in afresh for a token and expects the answer to be a JSON array.
        return call(token(mobile, password), path, q).getAsJsonArray();
    }

    /** The employee's one-day application, made earlier from another device. */
    private void applied(LocalDate day) throws Exception {
        JsonObject a = new JsonObject();
        a.addProperty("companyId", 1);
        a.addProperty("employmentId", 1001);
        a.addProperty("employeeId", 101);
        a.addProperty("leaveId", 22);
        a.addProperty("reason", "Check-up");
        JsonObject d = new JsonObject();
        // The day runs from midnight to 23:59:59 in the same +08:00 offset, so the application
        // covers exactly one day.
        d.addProperty("startDate", day + "T00:00:00+08:00");
        d.addProperty("endDate", day + "T23:59:59+08:00");
        JsonArray days = new JsonArray();
        days.add(d);
        a.add("dateDetail", days);
        // Sent with the employee's own token, so it lands under employment 1001 and appears in
        // that account's own enquiry next to the application already on the server.
        call(token(MOBILE, PASSWORD), "employeeApplyLeave", a);
    }

    /** A Monday some weeks on; it, the next six days and the Monday after hold none of the seeded public holidays. */
    private static LocalDate monday() {
        // next() moves strictly forward, so the result is 22 to 28 days away. For example, if
        // today is a Monday, today plus 21 is also a Monday, and next() moves it 7 more days, to
        // 28 days on.
        LocalDate monday = LocalDate.now().plusDays(21).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        // The check moves a week at a time until the eight days are free of holidays. The eighth
        // day matters because employeeAppliesForLeave moves one day to the following Monday.
        while (holidayIn(monday)) {
            monday = monday.plusDays(7);
        }
        return monday;
    }

    private static boolean holidayIn(LocalDate monday) {
        // i runs 0 to 7 inclusive, so eight days are checked: the Monday through the Monday after.
        for (int i = 0; i <= 7; i++) {
            // substring(5) of a yyyy-MM-dd string drops the year and its dash, leaving MM-dd to
            // compare with HOLIDAYS.
            if (HOLIDAYS.contains(monday.plusDays(i).toString().substring(5))) {
                return true;
            }
        }
        return false;
    }

    /** Taps drawer item 4 (leave) and waits for the leave types to fill the own-leave page. */
    private static void tapLeave(Activity nav) {
        // The screen is kept from before the tap so the wait can tell the new leave screen from
        // the one already showing.
        Fragment before = currentScreen(nav);
        openMenu(nav, 4);
        waitFor(() -> {
            // Page 0 is only looked up once the current screen has changed; until then the poll
            // counts as not ready.
            View own = currentScreen(nav) == before ? null : page(nav, 0);
            // A count above 1 means the types have arrived, because position 0 holds the "All"
            // entry on its own.
            return own != null && ((ItemSpinnerView) own.findViewById(R.id.isv_leave_type)).getSpinner().getCount() > 1;
        });
    }

    private Activity openLeave(String mobile, String password) throws Exception {
        // Faces are uploaded before sign-in; without them, sign-in lands on the registration
        // screen, as fewerThanTwoFacesLeadToRegistration in NavigationTest shows.
        uploadFaces(token(mobile, password));
        Activity nav = follow(typeSignIn(mobile, password));
        tapLeave(nav);
        return nav;
    }

    /** The view of tab page 0 (own leave) or 1 (staff leave) of the leave screen, null until built. */
    private static View page(Activity nav, int position) {
        // Pages are looked up by the tag "f" plus their position. The result is null while that
        // page fragment hasn't been created or has no view yet.
        Fragment page = currentScreen(nav).getChildFragmentManager().findFragmentByTag("f" + position);
        return page == null ? null : page.getView();
    }

    /** Drains the screens the app started from this one until one of the given type, and builds it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array lets the lambda hand back the intent it matched.
        Intent[] next = new Intent[1];
        // Each poll takes one started intent off the queue, so intents for other activities are
        // dropped on the way. That includes the tip overlay that the first visit starts. The wait
        // ends on the first intent naming the wanted class.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        // setup() runs the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The view of the leave activity's screen tagged tag (the screens' class names). */
    private static View screen(Activity leave, String tag) {
        // Idling first lets pending fragment transactions commit. Otherwise findFragmentByTag may
        // return null and getView would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) leave).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Opens the date picker of an ItemPicker (or of an edit button) and picks the day. */
    private static void pick(View opener, LocalDate day) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must have opened a DatePickerDialog as the latest dialog; otherwise the cast
        // fails.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one. For example, March, month 3, is
        // passed as 2.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button hands the date to the picker's listener. The idle that follows lets
        // the form show it before the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(View parent, int id) {
        RecyclerView list = ((EasyRecyclerView) parent.findViewById(id)).getRecyclerView();
        // Idling after the lookup lets the adapter lay out its rows so callers can read them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Fills the application form (Sick Leave) with the two days and goes on to the calendar. */
    private static View applyFor(Activity nav, LocalDate from, LocalDate to) {
        // The floating button on the own-leave page starts the LeaveActivity that holds the
        // application screens.
        page(nav, 0).findViewById(R.id.fab).performClick();
        Activity leave = next(nav, LeaveActivity.class);
        View form = screen(leave, "LeaveApplicationFragment");
        ((ItemSpinnerView) form.findViewById(R.id.type)).setSelection(1, false);
        ((EditText) form.findViewById(R.id.et_leave_reason)).setText("Dentist");
        // The start date is set before the end date. A start later than the end is refused on
        // Next, as applicationRefusesReversedDatesAndListsDaysNotAllowed shows.
        pick(form.findViewById(R.id.date).findViewById(R.id.rl_date_view), from);
        pick(form.findViewById(R.id.endDate).findViewById(R.id.rl_date_view), to);
        // Next adds the calendar fragment within the same LeaveActivity; screen idles before
        // looking it up.
        form.findViewById(R.id.bt_next).performClick();
        return screen(leave, "LeaveApplicationCalendarFragment");
    }

    /** Searches the own leave up to the day and opens the application in the given row. */
    private static View openOwn(Activity nav, LocalDate to, int rows, int row) {
        View own = page(nav, 0);
        // Only the end date of the search is set; the start keeps the page's own value.
        pick(own.findViewById(R.id.idv_date_to).findViewById(R.id.rl_date_view), to);
        own.findViewById(R.id.btn_confirm).performClick();
        RecyclerView list = list(own, R.id.recycler_view);
        // Waiting for the expected row count makes sure the search answer has arrived before a row
        // is tapped.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idle();
        // In these tests, row 0 is the approved application already held by the server, and row 1
        // is the one made by applied.
        row(list, row).performClick();
        View detail = screen(next(nav, LeaveActivity.class), "LeaveEnquiryDetailFragment");
        // The detail's coordinator layout turns visible only once the application has loaded, so
        // the checks below wait for it.
        waitFor(() -> detail.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        assertTrue(seen(detail.findViewById(R.id.item_leave_name)));
        assertTrue(seen(detail.findViewById(R.id.item_status)));
        return detail;
    }

    /** Taps the cancel button of the own detail, types the reason and confirms. */
    private static void cancelWith(View detail, String reason) {
        // The floating button on an own detail opens the cancel dialog with its reason field.
        tap(detail.findViewById(R.id.fab));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reason)).setText(reason);
        // No idle follows the confirm; callers wait for the outcome themselves, either the
        // activity finishing or a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void leaveTypesFillTheFiltersOfBothTabs() throws Exception {
        Activity nav = openLeave(MOBILE, PASSWORD);
        ItemSpinnerView types = page(nav, 0).findViewById(R.id.isv_leave_type);
        // Position 0 is the "All" entry; the leave types follow it.
        assertEquals("All", types.getSpinner().getItemAtPosition(0));
        assertEquals("No-pay Leave", types.getSpinner().getItemAtPosition(3));
        TabLayout tabs = nav.findViewById(R.id.tl_menu);
        assertEquals("Other Employees", tabs.getTabAt(1).getText().toString());

        tabs.getTabAt(1).select();
        // The staff tab's page is built only after its tab is selected, so the test waits for it.
        waitFor(() -> page(nav, 1) != null);
        ItemSpinnerView staffTypes = page(nav, 1).findViewById(R.id.spinner_type);
        assertEquals(4, staffTypes.getSpinner().getCount());
        assertEquals("Sick Leave", staffTypes.getSpinner().getItemAtPosition(2));
    }

    @Test
    public void employeeAppliesForLeave() throws Exception {
        Activity nav = openLeave(MOBILE, PASSWORD);
        LocalDate monday = monday();
        // The range runs Monday to Sunday, seven days in all.
        View calendar = applyFor(nav, monday, monday.plusDays(6));
        ((ItemSwitchButton) calendar.findViewById(R.id.exceptSat)).findViewById(R.id.sb_select).performClick();
        ((ItemSwitchButton) calendar.findViewById(R.id.exceptSun)).findViewById(R.id.sb_select).performClick();
        // With both weekend switches turned on, five weekdays remain, which the confirmation shows
        // as its day count.
        calendar.findViewById(R.id.bt_next).performClick();
        // The calendar fragment sits in the LeaveActivity, so its context is that activity.
        Activity leave = (Activity) calendar.getContext();
        View confirm = screen(leave, "LeaveApplicationConfirmationFragment");
        assertEquals("5", ((ItemTextViewUnEdit) confirm.findViewById(R.id.day)).getTvContent().getText().toString());
        // The Monday moves to the next Monday.
        View first = row(list(confirm, R.id.recyclerView), 0);
        pick(first.findViewById(R.id.bt_edit), monday.plusDays(7));
        confirm.findViewById(R.id.bt_submit).performClick();

        // A successful submit finishes the LeaveActivity, so the test waits on that before reading
        // the server.
        waitFor(leave::isFinishing);
        assertEquals("Submitted successfully.", ShadowToast.getTextOfLatestToast());
        JsonArray held = held(MOBILE, PASSWORD, "employeeGetLeaves");
        // The new application is the last one the server returns for this account.
        JsonObject applied = held.get(held.size() - 1).getAsJsonObject();
        assertEquals("Sick Leave", applied.get("leaveName").getAsString());
        assertEquals("Dentist", applied.get("reason").getAsString());
        assertEquals("in_progress", applied.get("status").getAsString());
        List<String> days = new ArrayList<>();
        // substring(0, 10) keeps the yyyy-MM-dd part of each date string.
        applied.getAsJsonArray("dateStrings").forEach(d -> days.add(d.getAsString().substring(0, 10)));
        // The Monday has been moved a week on, so the days are Tuesday through Friday followed by
        // the next Monday.
        assertEquals(Arrays.asList(monday.plusDays(1).toString(), monday.plusDays(2).toString(),
                monday.plusDays(3).toString(), monday.plusDays(4).toString(), monday.plusDays(7).toString()), days);
    }

    @Test
    public void applicationRefusesReversedDatesAndListsDaysNotAllowed() throws Exception {
        Activity nav = openLeave(MOBILE, PASSWORD);
        // monday() plus 4 is the Friday of that clean week.
        LocalDate friday = monday().plusDays(4);
        page(nav, 0).findViewById(R.id.fab).performClick();
        View form = screen(next(nav, LeaveActivity.class), "LeaveApplicationFragment");
        // Only the start date is picked. The untouched end date counts as earlier than a Friday
        // weeks ahead, so Next is refused with the toast below.
        pick(form.findViewById(R.id.date).findViewById(R.id.rl_date_view), friday);
        form.findViewById(R.id.bt_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The start date cannot be later than the end date.", ShadowToast.getTextOfLatestToast());
        Activity leave = (Activity) form.getContext();
        // No calendar fragment was added, so the form is still the screen showing.
        assertNull(((FragmentActivity) leave).getSupportFragmentManager().findFragmentByTag("LeaveApplicationCalendarFragment"));

        // Friday to Monday, weekend included: the stand-in refuses the Saturday and the Sunday.
        pick(form.findViewById(R.id.endDate).findViewById(R.id.rl_date_view), friday.plusDays(3));
        form.findViewById(R.id.bt_next).performClick();
        // Nothing is changed on the calendar, so the Saturday and the Sunday stay in the
        // application.
        screen(leave, "LeaveApplicationCalendarFragment").findViewById(R.id.bt_next).performClick();
        screen(leave, "LeaveApplicationConfirmationFragment").findViewById(R.id.bt_submit).performClick();
        // The server's refusal comes back as a bottom sheet listing the refused days; the test
        // waits until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView refused = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, refused.getAdapter().getItemCount());
        View saturday = row(refused, 1);
        // Row 1 of the refused list is the Saturday, one day after the Friday.
        assertEquals(friday.plusDays(1).toString(), text(saturday, R.id.tv_date));
        assertEquals("Rest day", text(saturday, R.id.tv_reason));
        // The LeaveActivity stays open after a refusal, so the employee can change the days.
        assertFalse(leave.isFinishing());
        // Only the application already on the server is held, so nothing of the refused one was
        // stored.
        assertEquals(1, held(MOBILE, PASSWORD, "employeeGetLeaves").size());
    }

    @Test
    public void employeeFindsOwnLeaveAndCancelsIt() throws Exception {
        LocalDate day = monday().plusDays(2);
        applied(day);
        Activity nav = openLeave(MOBILE, PASSWORD);
        // The search runs up to the Wednesday, so two rows come back; row 1, the one made by
        // applied, is opened.
        View detail = openOwn(nav, day, 2, 1);
        assertEquals("Sick Leave", ((ItemTextViewUnEdit) detail.findViewById(R.id.item_leave_name)).getTvContent().getText().toString());
        assertEquals("In progress", ((ItemTextViewUnEdit) detail.findViewById(R.id.item_status)).getTvContent().getText().toString());

        cancelWith(detail, "Plans changed");
        // A successful cancel finishes the detail activity.
        waitFor(((Activity) detail.getContext())::isFinishing);
        assertEquals("Leave cancelled.", ShadowToast.getTextOfLatestToast());
        // Index 1 is the application made by applied; its status and comment now hold the cancel.
        JsonObject cancelled = held(MOBILE, PASSWORD, "employeeGetLeaves").get(1).getAsJsonObject();
        assertEquals("cancelled", cancelled.get("status").getAsString());
        assertEquals("Plans changed", cancelled.get("comment").getAsString());
    }

    @Test
    public void approvedLeaveOffersNoCancelAndAnEmptyReasonIsRefused() throws Exception {
        LocalDate day = monday().plusDays(2);
        applied(day);
        Activity nav = openLeave(MOBILE, PASSWORD);
        // The seeded application approved by the manager: its approver shows, and no cancel is offered.
        View approved = openOwn(nav, day, 2, 0);
        assertEquals("Approved", ((ItemTextViewUnEdit) approved.findViewById(R.id.item_status)).getTvContent().getText().toString());
        View card = approved.findViewById(R.id.lcv_leave_manager);
        // The approver card sits on the detail's second tab, so that tab is tapped before the card
        // is checked.
        tap(((TabLayout) approved.findViewById(R.id.tabLayout)).getTabAt(1).view);
        assertTrue(seen(card));
        assertEquals("Wong Mei Ling", text(card, R.id.tv_name));
        assertEquals("Approve", text(card, R.id.sv_leave_action));
        // An approved application hides the cancel button.
        assertNotEquals(View.VISIBLE, approved.findViewById(R.id.fab).getVisibility());

        ((Activity) approved.getContext()).finish();
        RecyclerView list = list(page(nav, 0), R.id.recycler_view);
        row(list, 1).performClick();
        View open = screen(next(nav, LeaveActivity.class), "LeaveEnquiryDetailFragment");
        waitFor(() -> open.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        // A reason of spaces only is refused like an empty one.
        cancelWith(open, "  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter the reason.", ShadowToast.getTextOfLatestToast());
        // After the refusal, the application stays in_progress on the server.
        assertEquals("in_progress", held(MOBILE, PASSWORD, "employeeGetLeaves").get(1).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void managerApprovesStaffLeave() throws Exception {
        // The manager account sees other employees' leave on tab 1.
        Activity nav = openLeave(BOSS, BOSS_PASSWORD);
        ((TabLayout) nav.findViewById(R.id.tl_menu)).getTabAt(1).select();
        waitFor(() -> page(nav, 1) != null);
        View staff = page(nav, 1);
        // The staff search runs from 30 days back to 60 days on.
        pick(staff.findViewById(R.id.tv_start_date).findViewById(R.id.rl_date_view), LocalDate.now().minusDays(30));
        pick(staff.findViewById(R.id.tv_end_date).findViewById(R.id.rl_date_view), LocalDate.now().plusDays(60));
        staff.findViewById(R.id.btn_confirm).performClick();
        RecyclerView groups = list(staff, R.id.recyclerView);
        // Three rows are expected from the grouped list before any taps.
        waitFor(() -> groups.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lee Ka Ho", text(row(groups, 0), R.id.tv_name));
        // Row 0 is an employee heading; tapping it lays out that employee's application as row 1.
        row(groups, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View application = row(groups, 1);
        assertEquals("In progress", text(application, R.id.sv_state));
        application.performClick();

        Activity leave = next(nav, LeaveActivity.class);
        // The staff detail uses its own fragment, tagged EmployeeLeaveEnquiryDetailFragment, not
        // the own-leave detail.
        View detail = screen(leave, "EmployeeLeaveEnquiryDetailFragment");
        waitFor(() -> detail.findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        assertTrue(seen(detail.findViewById(R.id.item_reason)));
        assertEquals("Family trip", text(detail.findViewById(R.id.item_reason), R.id.contentView));
        // The floating button opens a sheet of three operations; the first is Approve.
        tap(detail.findViewById(R.id.fab));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView operations = sheet.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, operations.getAdapter().getItemCount());
        assertEquals("Approve", text(row(operations, 0), R.id.tv_operation));
        row(operations, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing Approve opens a dialog that takes a comment before confirming.
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.et_comment)).setText("Enjoy");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(leave::isFinishing);
        assertEquals("Approved successfully.", ShadowToast.getTextOfLatestToast());
        // The manager's query shows the application first, now approved.
        JsonObject trip = held(BOSS, BOSS_PASSWORD, "employeeGetWhosLeave").get(0).getAsJsonObject();
        assertEquals(801, trip.get("leaveAppId").getAsInt());
        assertEquals("approved", trip.get("status").getAsString());
    }

    @Test
    public void tipOverlayShowsOnceAndClosesOnATap() throws Exception {
        Activity nav = openLeave(MOBILE, PASSWORD);
        // On the first visit the app starts the tip overlay as well as the leave screen; next
        // skips the other intents until it finds the overlay.
        LeaveTipActivity tip = next(nav, LeaveTipActivity.class);
        ViewGroup root = tip.findViewById(R.id.rootview);
        View overlay = root.getChildAt(0);
        assertTrue(overlay instanceof LeaveTipView);
        // A tap anywhere on the overlay finishes its activity.
        overlay.performClick();
        assertTrue(tip.isFinishing());

        // On the second visit the loop drains every intent started since, and none of them may be
        // the tip overlay.
        tapLeave(nav);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(nav).getNextStartedActivity()) != null) {
            assertNotEquals(LeaveTipActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
