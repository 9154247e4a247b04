package com.cyvoria.cgg;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvoria.cgg.activity.ChangeMobileActivity;
import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.fragment.ProfileFragment;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends BackendTestBase {

    /** Signs in, opens Settings (drawer item 6) and its Profile tab; returns the profile page. */
    private static View openProfile(Activity main) {
        EmployersTest.openSettings(main).findViewById(R.id.profile).performClick();
        return EmployersTest.shown(main, ProfileFragment.class).requireView();
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void waitForToast(int text) {
        String wanted = RuntimeEnvironment.getApplication().getString(text);
        waitFor(() -> wanted.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static UserInfo account() {
        return (UserInfo) HttpUtil.getUserInfos().get("userInfo");
    }

    private static boolean canSignIn(String mobile, String password) {
        return HttpUtil.login2(mobile, COUNTRY, MD5Util.md5(password).toLowerCase(), "YOUR_CLIENT_KEY");
    }

    @Test
    public void editsNameEmailPasswordAndPhoto() {
        Activity main = signIn();
        View page = openProfile(main);
        page.findViewById(R.id.iv_head).performClick();
        EmployersTest.pickPicture(main, "me.png");
        waitFor(() -> page.findViewById(R.id.iv_head).getVisibility() == View.VISIBLE);

        type(page, R.id.name, "Chan Tai Man Jr");
        type(page, R.id.et_email, "tm.chan@example.com");
        type(page, R.id.oldPassword, PASSWORD);
        type(page, R.id.password, "newpass99");
        type(page, R.id.et_confrimPassword, "newpass99");
        page.findViewById(R.id.save).performClick();
        waitForToast(R.string.update_success);
        assertEquals("", ((TextView) page.findViewById(R.id.oldPassword)).getText().toString());
        assertEquals("Chan Tai Man Jr", ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());

        UserInfo saved = account();
        assertEquals("Chan Tai Man Jr", saved.getName());
        assertEquals("tm.chan@example.com", saved.getEmail());
        assertFalse(saved.getEncodedIcon().isEmpty());
        assertTrue(canSignIn(MOBILE, "newpass99"));
        assertFalse(canSignIn(MOBILE, PASSWORD));
    }

    @Test
    public void refusesBadEmailUnmatchedPasswordsDuplicateEmailAndWrongOldPassword() {
        Activity main = signIn();
        View page = openProfile(main);
        type(page, R.id.et_email, "tm.chan@example");
        page.findViewById(R.id.save).performClick();
        waitForToast(R.string.wrong_email_format);

        type(page, R.id.et_email, "tm.chan@example.com");
        type(page, R.id.oldPassword, PASSWORD);
        type(page, R.id.password, "newpass99");
        type(page, R.id.et_confrimPassword, "newpass98");
        page.findViewById(R.id.save).performClick();
        waitForToast(R.string.password_not_match);

        type(page, R.id.et_email, "meiling.wong@example.com");
        type(page, R.id.et_confrimPassword, "newpass99");
        page.findViewById(R.id.save).performClick();
        waitForToast(R.string.duplicate_email);

        type(page, R.id.et_email, "tm.chan@example.com");
        type(page, R.id.oldPassword, "pass9999");
        page.findViewById(R.id.save).performClick();
        waitForToast(R.string.warning_error_old_psd);

        assertEquals("taiman.chan@example.com", account().getEmail());
        assertTrue(canSignIn(MOBILE, PASSWORD));
    }

    @Test
    public void changesMobileNumberWithTheSmsCodeOnly() {
        Activity main = signIn();
        View page = openProfile(main);
        page.findViewById(R.id.iv_change_mobile).performClick();
        Activity change = follow(main);
        assertEquals(ChangeMobileActivity.class, change.getClass());
        View screen = change.findViewById(android.R.id.content);
        type(screen, R.id.et_noCode, COUNTRY);
        type(screen, R.id.et_mobileNo, "95556666");
        ShadowAlertDialog.reset();
        change.findViewById(R.id.bt_requestCode).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !change.findViewById(R.id.bt_requestCode).isEnabled());

        String code = backend.lastCode();
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(screen, R.id.et_code, wrong);
        change.findViewById(R.id.bt_sure).performClick();
        waitForToast(R.string.wrong_sms_ver);
        assertFalse(change.isFinishing());

        type(screen, R.id.et_code, code);
        change.findViewById(R.id.bt_sure).performClick();
        waitFor(change::isFinishing);
        shadowOf(main).receiveResult(change.getIntent(), Activity.RESULT_OK, null);
        assertEquals("+852 95556666", ((TextView) page.findViewById(R.id.tv_mobileNo)).getText().toString());
        assertEquals("95556666", account().getMobileNo());
        assertTrue(canSignIn("95556666", PASSWORD));
    }

    @Test
    public void deletedAccountCanNoLongerSignIn() {
        Activity main = signIn();
        View page = openProfile(main);
        page.findViewById(R.id.bt_unregister).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fg_unregister).getVisibility());
        assertEquals(MOBILE, ((TextView) page.findViewById(R.id.et_phone)).getText().toString());

        type(page, R.id.et_password, "pass9999");
        page.findViewById(R.id.unregister_bt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.unregister_wrong_password);

        type(page, R.id.et_password, PASSWORD);
        page.findViewById(R.id.unregister_bt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, follow(main).getClass());
        assertTrue(main.isFinishing());

        LoginActivity login = typeSignIn(MOBILE, PASSWORD);
        waitForToast(R.string.login_false);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
