/*
 * Checks the staff app's main navigation activity under Robolectric against a local backend
 * server: the drawer menu, the home screen, and the routing when the account lacks a company or
 * registered faces. It also covers the terms pages and what a fresh launch does when the
 * employment is gone or the session has expired. Tests sign in through signIn, then answer the
 * startup dialogs in the order they appear. Drawer rows are reached by tapMenu, which opens the
 * drawer without animation first, and settle drives the drawer's slide when a test needs its final
 * state. Server-side changes are made directly with call, before the app is started or restarted.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.activity.DialogNetworkActivity;
import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.fragment.EmployerListFragment;
import com.cyvoria.cgg.fragment.MyJobFragment;
import com.cyvoria.cgg.fragment.MyLeaveReFragment;
import com.cyvoria.cgg.fragment.OutdoorFragment;
import com.cyvoria.cgg.fragment.ProfileFragment;
import com.cyvoria.cgg.fragment.PunchListFragment;
import com.cyvoria.cgg.fragment.RegisterFragment;
import com.cyvoria.cgg.fragment.TermsFragment;
import com.cyvoria.cgg.fragment.TimeCardHistoryFragment;
import com.cyvoria.cgg.fragment.UserFragment;
import com.cyvoria.cgg.fragment.WhoFragment;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.ToolUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends StaffTestBase {

    /** The employee leaves the company on another phone. */
    private void leaveCompanyElsewhere() throws Exception {
        // Removes company 1 from the employee's account on the server, so the next sign-in or
        // launch finds no company.
        JsonObject body = new JsonObject();
        body.addProperty("companyId", 1);
        call(token(MOBILE, PASSWORD), "employeeDeleteCompany", body);
    }

    /** Taps a button of the dialog on top. */
    private static AlertDialog answer(int button) {
        // The latest alert dialog must be showing, so a dialog that never appeared fails the test
        // here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Idling runs the click's work, so any next dialog or screen is in place before the
        // following step.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Opens the drawer (swiped open) and taps the menu row. */
    private static Fragment tapMenu(Activity nav, int position) {
        ((DrawerLayout) nav.findViewById(R.id.drawer_layout)).openDrawer(nav.findViewById(R.id.fr_left_menu), false);
        // Because the drawer was opened without animation, the row can be tapped straight away.
        return openMenu(nav, position);
    }

    /** Runs the drawer's slide to its end, frame by frame, as the screen's drawing would. */
    private static void settle(DrawerLayout drawer) {
        // Fifty frames of 20 ms advance one second of simulated time. computeScroll moves the
        // drawer's scroller each frame, which would otherwise happen only when the screen is
        // drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        uploadFaces(token(MOBILE, PASSWORD));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity nav = signIn();
        answer(DialogInterface.BUTTON_NEGATIVE); // Wi-Fi prompt: cancel
        // two of five photos: the reminder to register the rest
        assertEquals(nav.getString(R.string.not_registered_all_face), message(answer(DialogInterface.BUTTON_NEGATIVE)));
        assertEquals(UserFragment.class, currentScreen(nav).getClass());

        DrawerLayout drawer = nav.findViewById(R.id.drawer_layout);
        // These are the screens for drawer rows 0 to 7, in order; row 8 signs out and is tried
        // last.
        Class<?>[] screens = {PunchListFragment.class, TimeCardHistoryFragment.class, OutdoorFragment.class,
                MyJobFragment.class, MyLeaveReFragment.class, WhoFragment.class, ProfileFragment.class,
                TermsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // tapMenu returns the fragment now showing, which must be the one for that row.
            assertEquals(screens[i], tapMenu(nav, i).getClass());
        }
        // The drawer is still open here. After the user header is tapped, settle is needed before
        // the drawer reports closed.
        assertTrue(drawer.isDrawerOpen(nav.findViewById(R.id.fr_left_menu)));
        nav.findViewById(R.id.ll_user).performClick();
        assertEquals(UserFragment.class, currentScreen(nav).getClass());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(nav.findViewById(R.id.fr_left_menu)));

        // Row 8 asks to confirm signing out; the positive answer leads to LoginActivity and clears
        // the login status.
        tapMenu(nav, 8);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class, follow(nav).getClass());
        assertFalse(ToolUtil.getLoginStatus(nav));
    }

    @Test
    public void homeGreetsAndLeadsToPunching() throws Exception {
        uploadFaces(token(MOBILE, PASSWORD));
        Activity nav = signIn();
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        View home = currentScreen(nav).getView();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 6 to 11 give the morning greeting and 12 to 17 the afternoon one. Every other hour
        // gives the evening one, for example hour 18 or hour 5.
        int greeting = hour >= 6 && hour < 12 ? R.string.good_morning
                : hour >= 12 && hour < 18 ? R.string.good_afternoon : R.string.good_evening;
        assertEquals(nav.getString(greeting), text(home, R.id.tv_hello));
        assertEquals("Chan Tai Man", text(home, R.id.tv_name));
        assertEquals("Cyvoria Engineering Ltd", text(home, R.id.tv_company));
        // on entry the company's work spots and its outdoor setting are fetched and kept
        waitFor(() -> DataBaseService.getInstance().getWorkSpot(1).size() == 2);
        // The preference defaults to true, so the wait ends only once a false value has been
        // stored.
        waitFor(() -> !(boolean) SPUtils.get(nav, "outdoorFrRequired_101_1001", true));

        DrawerLayout drawer = nav.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.more).performClick();
        // The more button opens the drawer with a slide, which settle runs to its end.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(nav.findViewById(R.id.fr_left_menu)));
        home.findViewById(R.id.bt_punchCard).performClick();
        assertEquals(PunchListFragment.class, currentScreen(nav).getClass());

        nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the exit toast and keeps the activity.
        assertEquals(nav.getString(R.string.again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(nav.isFinishing());
        nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press finishes the activity.
        assertTrue(nav.isFinishing());
    }

    @Test
    public void withoutCompanyScreensLeadToEmployerList() throws Exception {
        leaveCompanyElsewhere();
        Activity nav = signIn();
        // Without a company, sign-in asks to add one; the positive answer opens the employer list.
        assertEquals(nav.getString(R.string.add_company_ask), message(answer(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(EmployerListFragment.class, currentScreen(nav).getClass());
        // Row 3 also lands on the employer list, while row 7 still opens the terms.
        assertEquals(EmployerListFragment.class, tapMenu(nav, 3).getClass());
        assertEquals(TermsFragment.class, tapMenu(nav, 7).getClass());
        nav.findViewById(R.id.ll_user).performClick();
        // The home screen's punch button leads to the employer list as well.
        currentScreen(nav).getView().findViewById(R.id.bt_punchCard).performClick();
        assertEquals(EmployerListFragment.class, currentScreen(nav).getClass());
    }

    @Test
    public void fewerThanTwoFacesLeadToRegistration() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, sign-in first shows the Wi-Fi prompt, and its positive answer turns
        // Wi-Fi back on.
        wifi.setWifiEnabled(false);
        Activity nav = signIn();
        assertEquals(nav.getString(R.string.wifi_tip), message(answer(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(wifi.isWifiEnabled());
        // No faces were uploaded in this test, so the next prompt asks for two photos and the
        // registration screen opens.
        assertEquals(nav.getString(R.string.register_2_photos), message(answer(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(RegisterFragment.class, currentScreen(nav).getClass());
        assertEquals(RegisterFragment.class, tapMenu(nav, 0).getClass());
        assertEquals(TermsFragment.class, tapMenu(nav, 7).getClass());
        nav.findViewById(R.id.ll_user).performClick();
        currentScreen(nav).getView().findViewById(R.id.bt_punchCard).performClick();
        assertEquals(RegisterFragment.class, currentScreen(nav).getClass());
    }

    @Test
    public void termsShowPolicyAndEula() {
        Activity nav = signIn();
        Fragment terms = tapMenu(nav, 7);
        WebView page = terms.getView().findViewById(R.id.webView);
        // The privacy page loads first; the EULA button swaps in the EULA page.
        assertEquals("file:///android_asset/CGG_Free_Privacy.html", shadowOf(page).getLastLoadedUrl());
        terms.getView().findViewById(R.id.bt_eula).performClick();
        assertEquals("file:///android_asset/CGG_Free_EULA.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void droppedEmploymentLeadsToEmployerList() throws Exception {
        // The first launch and sign-in store the login, so the second launch starts signed in.
        follow(launch());
        signIn();
        // the employment ends: the next start is told noSuchEmployment
        leaveCompanyElsewhere();
        Activity nav = follow(launch());
        // The second launch starts a dialog activity telling the employee to select a company, and
        // the held company is cleared.
        Activity dialog = follow(nav);
        assertEquals(DialogNetworkActivity.class, dialog.getClass());
        assertEquals(nav.getString(R.string.select_company), text(dialog, R.id.tv_tip));
        assertNull(EmployeeApplication.getInstance().getCompany());
        dialog.findViewById(R.id.bt_sure).performClick();
        assertTrue(dialog.isFinishing());
        // Confirming the dialog closes it and leaves the employer list showing.
        assertEquals(EmployerListFragment.class, currentScreen(nav).getClass());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        follow(launch());
        signIn();
        // the server forgets its sessions: the next start's requests are answered 401
        int port = backend.getPort();
        backend.stop();
        backend = BackendServer.start(port);
        Activity nav = follow(launch());
        Activity dialog = follow(nav);
        assertEquals(DialogNetworkActivity.class, dialog.getClass());
        assertEquals(nav.getString(R.string.re_login), text(dialog, R.id.tv_tip));
        dialog.findViewById(R.id.bt_sure).performClick();
        assertEquals(LoginActivity.class, follow(dialog).getClass());
        // Confirming the re-login dialog opens LoginActivity, finishes the navigation activity and
        // clears the login status.
        assertTrue(nav.isFinishing());
        assertFalse(ToolUtil.getLoginStatus(nav));
    }

    @Test
    public void localeChangeClosesTheScreens() {
        Activity nav = signIn();
        // A locale-change broadcast finishes the navigation activity.
        nav.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(nav.isFinishing());
    }

    private static Activity launch() {
        // Starts MainActivity with the MAIN and LAUNCHER intent, as the launcher would.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
