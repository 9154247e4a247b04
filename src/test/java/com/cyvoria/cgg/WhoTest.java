/*
 * Tests drawer item 5. A colleague's punch for today is stored over the HTTP API, and the
 * who-is-in list must then show that colleague. The search box filters the list by typed text.
 * Tapping a row opens `WhoActivity` with the colleague's punches, and tapping a punch opens
 * `PunchRecordDetailActivity` with the stored address, IP, SSID and GPS.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.PunchRecordDetailActivity;
import com.cyvoria.cgg.activity.WhoActivity;
import com.cyvoria.cgg.fragment.WhoFragment;
import com.cyvoria.cgg.staff.R;

import org.junit.Test;

import java.time.ZonedDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Menu item 5: who of the colleagues is in today, and the punch of one of them. */
public class WhoTest extends StaffTestBase {

    @Test
    public void whoIsInListsColleagueWhoPunchedAndOpensHisPunch() throws Exception {
        // The signed-in account needs face photos for the drawer. The colleague, with employment
        // 1003, punches in today at 08:55.
        uploadFaces(token(MOBILE, PASSWORD));
        punch(token(MATE, MATE_PASSWORD), 1003, "WORK_IN", ZonedDateTime.now().withHour(8).withMinute(55));

        Activity navigation = signIn();
        Fragment fragment = openMenu(navigation, 5);
        assertTrue(fragment instanceof WhoFragment);
        ListView list = fragment.requireView().findViewById(R.id.whoListView);
        // The list loads asynchronously. Once it has rows, exactly one colleague must be listed.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // Builds row 0 through the adapter rather than reading a laid-out child.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lee Ka Ho|Engineering|Technician", text(row, R.id.tv_name) + "|"
                + text(row, R.id.tv_department) + "|" + text(row, R.id.tv_position));

        // The search box keeps the colleagues whose name or department starts with the text.
        EditText search = fragment.requireView().findViewById(R.id.search);
        // "Sales" matches no colleague and empties the list. Lowercase "lee" brings the row back,
        // so matching ignores case.
        search.setText("Sales");
        waitFor(() -> list.getAdapter().getCount() == 0);
        search.setText("lee");
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Clicking the item opens the colleague's punch screen, titled with the colleague's name.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity who = follow(navigation);
        assertTrue(who instanceof WhoActivity);
        assertEquals("Lee Ka Ho", text(who, R.id.title));
        RecyclerView card = who.findViewById(R.id.recycleView);
        waitFor(() -> card.getAdapter().getItemCount() > 0);
        // The punch time is shown as HH:mm, so 08:55 reads "08:55".
        assertEquals("08:55", text(row(card, 0), R.id.tv_time));

        row(card, 0).performClick();
        Activity detail = follow(who);
        assertTrue(detail instanceof PunchRecordDetailActivity);
        waitFor(() -> text(detail, R.id.tv_address_value).length() > 0);
        assertEquals("Unit 5, 33 Hoi Yuen Road", text(detail, R.id.tv_address_value));
        assertEquals("203.198.1.7", text(detail, R.id.tv_ip_address_value));
        assertEquals("CYV-Office", text(detail, R.id.tv_ssid_value));
        // GPS is shown as latitude, comma and space, then longitude, matching the values the punch
        // helper sends.
        assertEquals("22.3126, 114.2252", text(detail, R.id.tv_gps_value));
    }
}
