package com.cyvoria.cgg;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.view.LoginInputBoxView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends BackendTestBase {

    @Test
    public void employeeOfTwoCompaniesPicksOneAtSignIn() {
        // the employee first joins Greenleaf by its code (the call the employer page makes)
        assertTrue(HttpUtil.login2(MOBILE, COUNTRY, MD5Util.md5(PASSWORD).toLowerCase(), "YOUR_CLIENT_KEY"));
        HttpUtil.addCompany("GRN002", "");

        LoginActivity login = typeSignIn(MOBILE, PASSWORD);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof MaterialDialog);
        MaterialDialog picker = (MaterialDialog) ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = picker.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Greenleaf Cleaning Services",
                ((TextView) second.itemView.findViewById(R.id.tv_companyName)).getText().toString());
        second.itemView.performClick();

        assertEquals(NavigationActivity.class, follow(login).getClass());
        assertFalse(picker.isShowing());
        assertEquals("GRN002", EmployeeApplication.getInstance().getCompany().getCompanyCode());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnSignIn() {
        LoginActivity login = typeSignIn(MOBILE, "pass9999");
        String refused = login.getString(R.string.login_false);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        ShadowToast.reset();
        login.findViewById(R.id.password).clearAnimation();
        login.findViewById(R.id.account).clearAnimation();
        ((LoginInputBoxView) login.findViewById(R.id.password)).setText("");
        login.findViewById(R.id.signIn).performClick();
        ((TextView) login.findViewById(R.id.et_mobileNo)).setText("");
        login.findViewById(R.id.signIn).performClick();
        assertNotNull(login.findViewById(R.id.password).getAnimation());
        assertNotNull(login.findViewById(R.id.account).getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
