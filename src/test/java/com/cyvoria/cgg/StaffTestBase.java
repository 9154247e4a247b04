package com.cyvoria.cgg;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for tests of the drawer's screens: another device's calls to the stand-in (to set up what a colleague
 * or an earlier session did), the two face photos the drawer asks for before opening its screens, and the drawer.
 */
abstract class StaffTestBase extends BackendTestBase {

    static final String MATE = "93456789";
    static final String MATE_PASSWORD = "mate1234";

    /** Signs the account in over the stand-in's HTTP API and returns its token. */
    protected String token(String mobile, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("mobileCountryNo", COUNTRY);
        body.addProperty("mobileNo", mobile);
        body.addProperty("password", MD5Util.md5(password).toLowerCase());
        body.addProperty("appId", "YOUR_CLIENT_KEY");
        return call(null, "employeeLogin2", body).getAsJsonObject().get("macAuthToken").getAsString();
    }

    /** POSTs a JSON body (or GETs when body is null) and returns the parsed reply. */
    protected JsonElement call(String token, String path, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.getPort() + "/" + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Punches over the stand-in's HTTP API, as the employee's own phone would have, at time on its day. */
    protected void punch(String token, long employmentId, String cardType, ZonedDateTime time) throws IOException {
        String recordTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(Date.from(time.toInstant()));
        JsonObject body = new JsonObject();
        body.addProperty("employmentId", employmentId);
        body.addProperty("cardType", cardType);
        body.addProperty("recordTime", recordTime);
        body.addProperty("recordDate", recordTime.substring(0, 11) + "00:00:00" + recordTime.substring(19));
        body.addProperty("gpsLat", 22.3126);
        body.addProperty("gpsLong", 114.2252);
        body.addProperty("address", "Unit 5, 33 Hoi Yuen Road");
        body.addProperty("ipAddress", "203.198.1.7");
        body.addProperty("ssid", "CYV-Office");
        body.addProperty("workspotId", 12);
        call(token, "employeePunchCard2", body);
    }

    /** Stores two face photos for the account, as an earlier registration would have. */
    protected void uploadFaces(String token) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        for (int type = 1; type <= 2; type++) {
            JsonObject body = new JsonObject();
            body.addProperty("photoType", type);
            body.addProperty("encodedPhoto", Base64.getEncoder().encodeToString(png.toByteArray()));
            body.addProperty("extension", "PNG");
            body.addProperty("storePhoto", true);
            call(token, "employeeUploadFace3", body);
        }
    }

    /** Taps the drawer's item at position and returns the screen it shows. */
    protected static Fragment openMenu(Activity navigation, int position) {
        RecyclerView menu = navigation.findViewById(R.id.rv_menu);
        menu.scrollToPosition(position);
        row(menu, position).performClick();
        return currentScreen(navigation);
    }

    /** The screen the main activity shows now. */
    protected static Fragment currentScreen(Activity navigation) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) navigation).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The row of a laid-out list at position, once it is there. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static boolean shown(View view) {
        return view.isShown();
    }

    /** The view's centre in its window, once the window is laid out. */
    private static int[] centre(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** True when the view shows and nothing drawn after it (a later sibling of it or of a parent) lies over its centre. */
    protected static boolean seen(View view) {
        int[] centre = centre(view);
        int[] at = new int[2];
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View over = parent.getChildAt(i);
                over.getLocationInWindow(at);
                if (over.getVisibility() == View.VISIBLE && centre[0] >= at[0] && centre[0] < at[0] + over.getWidth()
                        && centre[1] >= at[1] && centre[1] < at[1] + over.getHeight()) {
                    return false;
                }
            }
        }
        return view.isShown();
    }

    /** Touches the window at the view's centre, as a finger would: the tap goes to whatever lies on top there. */
    protected static void tap(View view) {
        int[] centre = centre(view);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
