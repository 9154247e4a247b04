package com.cyvoria.cgg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.Config;
import com.zaldator.share.android.utility.HttpNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignOutTest extends BackendTestBase {

    @Test
    public void signOutReturnsToSignInAndSoDoesTheNextStart() {
        Activity main = signIn();
        String token = Config.getAccessToken();
        assertNotNull(HttpUtil.getUserInfos().get("userInfo"));

        RecyclerView menu = main.findViewById(R.id.rv_menu);
        menu.scrollToPosition(8);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 4000);
        menu.findViewHolderForAdapterPosition(8).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, follow(main).getClass());
        assertTrue(main.isFinishing());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(LoginActivity.class,
                follow(Robolectric.buildActivity(MainActivity.class, launcher).setup().get()).getClass());
        // the backend no longer takes the old token
        HttpNew.setAccessToken(token);
        assertNull(HttpUtil.getUserInfos().get("userInfo"));
    }
}
