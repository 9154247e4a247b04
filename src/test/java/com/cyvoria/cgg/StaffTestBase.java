package com.cyvoria.cgg;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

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
import java.util.Base64;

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
        RecyclerView.ViewHolder[] item = new RecyclerView.ViewHolder[1];
        waitFor(() -> (item[0] = menu.findViewHolderForAdapterPosition(position)) != null);
        item[0].itemView.performClick();
        return currentScreen(navigation);
    }

    /** The screen the main activity shows now. */
    protected static Fragment currentScreen(Activity navigation) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) navigation).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
