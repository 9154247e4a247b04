/*
 * Checks the consent dialog a user sees on first use, step by step. Refusing it finishes the login
 * screen and stores no agreement. Its two links open the privacy and terms pages from the app's
 * assets. Accepting stores the agreement, so a login screen built afterwards shows no dialog. The
 * steps must run in this order because the agreement read through PrivacyUtil carries over from
 * one step to the next.
 */
package com.cyvoria.cgg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.privacy.PrivacyActivity;
import com.cyvoria.cgg.activity.privacy.TermsActivity;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.PrivacyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsentTest extends BackendTestBase {

    /**
     * Reads back the URL the screen's web view loaded last, which is how the test tells which
     * asset page a screen shows.
     */
    private static String pageOf(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void firstUseAsksConsentWithLinksToPolicyAndTerms() {
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The negative button of the newest dialog refuses consent; idling the main looper runs
        // the work the click posted before the asserts look at the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());
        assertFalse(PrivacyUtil.hasAgreeProtocol(refused));

        // A launcher intent starts MainActivity the way an app start would, and the assert expects
        // it to lead to the login screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity login = follow(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
        assertEquals(LoginActivity.class, login.getClass());
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // The dialog's text is the first child of its content view; its ClickableSpans are the
        // links, and the asserts below require the first to open privacy and the second to open
        // terms.
        TextView text = (TextView) ((ViewGroup) shadowOf(consent).getView()).getChildAt(0);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        Activity privacy = follow(login);
        assertEquals(PrivacyActivity.class, privacy.getClass());
        assertEquals("file:///android_asset/CGG_Free_Privacy.html", pageOf(privacy));
        links[1].onClick(text);
        Activity terms = follow(login);
        assertEquals(TermsActivity.class, terms.getClass());
        assertEquals("file:///android_asset/CGG_Free_EULA.html", pageOf(terms));

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertTrue(PrivacyUtil.hasAgreeProtocol(login));
        // Clearing the latest-dialog record first means the null check proves that the new login
        // screen built no consent dialog once agreement was stored.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
