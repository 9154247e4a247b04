/*
 * Tests drawer item 1. Punches are first stored over the HTTP API for yesterday. Picking that date
 * in the screen's date picker must then fill the time card rows with the punch times. The time
 * card starts on today, whose first row has no time. An account switched at sign-in to a second,
 * non-enterprise company gets the `feature_avail_for_ent_user` notice instead.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.fragment.TimeCardHistoryFragment;
import com.cyvoria.cgg.staff.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZonedDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu item 1: the employee's own time card for a chosen day, for enterprise companies only. */
public class TimeCardHistoryTest extends StaffTestBase {

    @Test
    public void dayWithPunchesShowsThem() throws Exception {
        // Face photos are uploaded because the drawer asks for them before opening its screens.
        // Punches at 09:02 and 18:05 yesterday, for employment 1001, give the rows to check.
        String token = token(MOBILE, PASSWORD);
        uploadFaces(token);
        ZonedDateTime yesterday = ZonedDateTime.now().minusDays(1);
        punch(token, 1001, "WORK_IN", yesterday.withHour(9).withMinute(2));
        punch(token, 1001, "WORK_OUT", yesterday.withHour(18).withMinute(5));

        View screen = openMenu(signIn(), 1).requireView();
        RecyclerView card = screen.findViewById(R.id.rv_card);
        waitFor(() -> shown(screen.findViewById(R.id.rl_time_card)));
        // Today has no punches, so the first row shows an empty time.
        assertEquals("", text(row(card, 0), R.id.tv_time));

        screen.findViewById(R.id.ll_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePickerDialog` months start at zero, so the 1-based month value is reduced by one.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date is shown without zero padding, so month 3 and day 7 appear as 3 and 7, not 03
        // and 07.
        assertEquals(yesterday.getYear() + "-" + yesterday.getMonthValue() + "-" + yesterday.getDayOfMonth(),
                text(screen, R.id.tv_date));
        // Choosing a date reloads the card, so the test waits until row 0 has a time.
        waitFor(() -> shown(screen.findViewById(R.id.rl_time_card)) && text(row(card, 0), R.id.tv_time).length() > 0);
        assertEquals("Work In|09:02", text(row(card, 0), R.id.tv_title) + "|" + text(row(card, 0), R.id.tv_time));
        // A slot with no punch keeps its title with an empty time. Row 2 is not checked.
        assertEquals("Lunch Out|", text(row(card, 1), R.id.tv_title) + "|" + text(row(card, 1), R.id.tv_time));
        assertEquals("Work Out|18:05", text(row(card, 3), R.id.tv_title) + "|" + text(row(card, 3), R.id.tv_time));
    }

    @Test
    public void nonEnterpriseCompanyGetsTheNotice() throws Exception {
        String token = token(MOBILE, PASSWORD);
        uploadFaces(token);
        // Joins a second company over the HTTP API, so that sign-in shows the company picker.
        JsonObject join = new JsonObject();
        join.addProperty("companyCode", "GRN002");
        join.addProperty("employmentCode", "");
        call(token, "employeeAddCompany", join);

        // With two employers, sign-in asks which one to work for.
        Activity login = typeSignIn(MOBILE, PASSWORD);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        RecyclerView companies = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The picker's order is not fixed, so the row is picked by the company name's prefix
        // rather than by index.
        int greenleaf = text(row(companies, 0), R.id.tv_companyName).startsWith("Greenleaf") ? 0 : 1;
        row(companies, greenleaf).performClick();

        Fragment fragment = openMenu(follow(login), 1);
        assertTrue(fragment instanceof TimeCardHistoryFragment);
        View screen = fragment.requireView();
        TextView tips = screen.findViewById(R.id.tv_status_tips);
        waitFor(() -> shown(tips) && tips.getText().length() > 0);
        // The notice resource must be the text of `tv_status_tips`.
        assertEquals(login.getString(R.string.feature_avail_for_ent_user), tips.getText().toString());
    }
}
