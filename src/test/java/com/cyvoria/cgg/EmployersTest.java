/*
 * Tests the employer list under Settings: adding a company by its code, the search's refusals,
 * switching the current company, and uploading proofs and deleting an employer from its detail
 * screen. Each test signs in and opens the list through the drawer and the settings page, then
 * drives the add or detail screen. Results are handed back to the main screen by passing the
 * child's own intent with RESULT_OK, after which the list reloads. Checks compare what the screens
 * show against HttpUtil's company list, the application's current company and the local database.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.AddEmployerActivity;
import com.cyvoria.cgg.activity.EmployerDetailActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.fragment.EmployerListFragment;
import com.cyvoria.cgg.fragment.RegisterFragment;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmployersTest extends StaffTestBase {

    /** Waits until the main screen shows a page of the given type, with its view. */
    static <T extends Fragment> T shown(Activity main, Class<T> type) {
        // The fragment in R.id.fragment_content is polled until it has the wanted type and its
        // view exists, so callers can call requireView straight away.
        FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
        waitFor(() -> type.isInstance(fm.findFragmentById(R.id.fragment_content))
                && fm.findFragmentById(R.id.fragment_content).getView() != null);
        return type.cast(fm.findFragmentById(R.id.fragment_content));
    }

    /** Opens drawer item 6 (Settings): with no faces registered it shows the face page, with the settings tabs. */
    static View openSettings(Activity main) {
        openMenu(main, 6);
        return shown(main, RegisterFragment.class).requireView();
    }

    /** Answers the picture chooser the screen started with a PNG picture the user picks, as a content Uri. */
    static void pickPicture(Activity screen, String name) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×30 bitmap compressed to PNG gives real image bytes for the screen to decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content Uri is built from the name's hashCode; the resolver gets both the PNG stream
        // and a cursor for that Uri.
        Uri picture = Uri.parse("content://media/external/images/media/" + name.hashCode());
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        resolver.registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The cursor answers just a display-name lookup: moveToFirst succeeds, DISPLAY_NAME maps
        // to column 0 and any other column to -1, and getString returns the name for any column.
        resolver.setCursor(picture, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return OpenableColumns.DISPLAY_NAME.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return name;
            }

            @Override
            public void close() {
            }
        });
        Intent pick;
        // Started activities are drained until the chooser intent comes up, skipping any the
        // screen started before it.
        do {
            pick = shadowOf(screen).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(pick.getAction()));
        // Delivering RESULT_OK with the Uri as data to the chooser's intent acts as if the user
        // had picked that picture.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static RecyclerView openEmployerList(Activity main) {
        // The list fragment gets its adapter some time after its view exists, hence the wait
        // before returning the list.
        openSettings(main).findViewById(R.id.employerList).performClick();
        RecyclerView list = shown(main, EmployerListFragment.class).requireView().findViewById(R.id.rv_employer);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return text(row(list, position), R.id.name);
    }

    private static Activity addScreen(Activity main) {
        main.findViewById(R.id.fab).performClick();
        Activity add = follow(main);
        assertEquals(AddEmployerActivity.class, add.getClass());
        return add;
    }

    private static void search(Activity add, String code) {
        ((EditText) add.findViewById(R.id.et_companyId)).setText(code);
        add.findViewById(R.id.bt_add).performClick();
    }

    private static List<Company> companies() {
        // getCompanys returns a map whose "companys" entry is cast, unchecked, to the list of
        // companies.
        return (List<Company>) HttpUtil.getCompanys().get("companys");
    }

    @Test
    public void addsCompanyByItsCode() {
        Activity main = signIn();
        RecyclerView list = openEmployerList(main);
        // The account signIn uses starts with exactly one employer.
        assertEquals(1, list.getAdapter().getItemCount());

        Activity add = addScreen(main);
        search(add, "GRN002");
        // A found company turns the button's text from Search to Add. The tip fills the case-3
        // text with the name, the department and the position.
        waitFor(() -> text(add, R.id.bt_add).equals(add.getString(R.string.add)));
        assertEquals("Greenleaf Cleaning Services", text(add, R.id.tv_companyName));
        assertEquals(add.getString(R.string.add_company_case3_tip, "Chan Tai Man", "Cleaning", "Team Leader"),
                text(add, R.id.tv_tip));
        add.findViewById(R.id.bt_add).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Handing the add screen's intent back to the main screen with RESULT_OK is what makes the
        // list reload; the wait then expects two rows.
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Greenleaf Cleaning Services", name(list, 1));
        // with no faces registered, the list asks for them after an employer is added
        assertEquals(main.getString(R.string.register_2_photos),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, companies().size());
    }

    @Test
    public void searchShowsUnjoinedCompanyAndRefusesEmptyUnknownOrJoinedCode() {
        // This account has one joined company, CYV001, and no staff record at GRN002.
        Activity main = follow(typeSignIn("92345678", "boss1234"));
        openEmployerList(main);
        Activity add = addScreen(main);

        search(add, "");
        // An empty code is not searched; the field only starts an animation, shaking it.
        assertNotNull(add.findViewById(R.id.et_companyId).getAnimation());
        search(add, "NOPE99");
        waitFor(() -> text(add, R.id.tv_tip).equals(add.getString(R.string.no_such_company)));
        search(add, "CYV001");
        waitFor(() -> text(add, R.id.tv_tip).equals(add.getString(R.string.employment_exist)));
        // For a company already joined the button stays on Search, so it cannot be added again.
        assertEquals(add.getString(R.string.search), text(add, R.id.bt_add));

        // Greenleaf has no staff record for the manager: it can still be asked for
        search(add, "GRN002");
        waitFor(() -> text(add, R.id.tv_tip).equals(add.getString(R.string.add_company_case4_tip)));
        assertEquals("Greenleaf Cleaning Services", text(add, R.id.tv_companyName));
        assertEquals(add.getString(R.string.add), text(add, R.id.bt_add));
        // Finding a company adds nothing: the server still lists one company until Add is tapped.
        assertEquals(1, companies().size());

        // the server is out of reach when Add is tapped: the wait ends with a note
        backend.stop();
        add.findViewById(R.id.bt_add).performClick();
        waitFor(() -> add.getString(R.string.bad_network).equals(ShadowToast.getTextOfLatestToast()));
        // After the network failure the latest dialog, the wait shown while adding, is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void switchesCurrentCompany() {
        Activity main = signIn();
        // GRN002 is joined through HttpUtil before the list opens, so the list starts with two
        // rows and row 0 is current.
        HttpUtil.addCompany("GRN002", "");
        RecyclerView list = openEmployerList(main);
        assertEquals("Greenleaf Cleaning Services", name(list, 1));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_Choose).getVisibility());

        // Tapping the unchosen mark of row 1 makes it current. A success dialog opens and the
        // marks swap at once. The application's company may change later, so the test waits for
        // it, while the database is read straight after.
        row(list, 1).findViewById(R.id.iv_unChoose).performClick();
        assertEquals(main.getString(R.string.change_company_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_Choose).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_Choose).getVisibility());
        waitFor(() -> "GRN002".equals(EmployeeApplication.getInstance().getCompany().getCompanyCode()));
        assertEquals("GRN002", DataBaseService.getInstance().getCompany().getCompanyCode());
    }

    @Test
    public void detailUploadsProofsAndDeletesTheEmployer() {
        Activity main = signIn();
        HttpUtil.addCompany("GRN002", "");
        RecyclerView list = openEmployerList(main);
        // Row 0 is the current employer, Cyvoria Engineering, which the detail screen must show.
        row(list, 0).performClick();
        Activity detail = follow(main);
        assertEquals(EmployerDetailActivity.class, detail.getClass());
        assertEquals("Cyvoria Engineering Ltd", text(detail, R.id.tv_companyName));

        String uploaded = detail.getString(R.string.upload_complete);
        detail.findViewById(R.id.idenProof).performClick();
        pickPicture(detail, "id-card.png");
        waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
        // Toasts are cleared between uploads so the first upload's toast cannot satisfy the second
        // wait.
        ShadowToast.reset();
        detail.findViewById(R.id.addressProof).performClick();
        pickPicture(detail, "bill.png");
        waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));

        // deleting the current employer: the list reloads and the other one becomes current
        detail.findViewById(R.id.delete).performClick();
        waitFor(detail::isFinishing);
        // Returning the detail screen's intent with RESULT_OK reloads the list; one row is left,
        // GRN002 becomes current, and the server keeps only Greenleaf.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Greenleaf Cleaning Services", name(list, 0));
        assertEquals("GRN002", EmployeeApplication.getInstance().getCompany().getCompanyCode());
        List<Company> left = companies();
        assertEquals(1, left.size());
        assertTrue(left.get(0).getCompanyName().startsWith("Greenleaf"));
    }
}
