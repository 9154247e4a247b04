/*
 * Shows a bundled GDPR page in a zoomable WebView and lets the user either go back or agree.
 * Agreeing opens account creation and closes this screen. The package name decides which asset
 * page loads: it is the VIP page when the name contains "pro", and the free page otherwise.
 */
package com.cyvoria.cgg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.staff.R;

public class GDPRActivity extends com.cyvoria.cgg.base.activity.BaseActivity {

    WebView webView;
    ImageView back;
    TextView agree;
    TextView tvTitle;

    @Override
    public int onBindLayoutId() {
        return R.layout.activity_gdpr;
    }

    @Override
    public void initBehavior(Bundle savedInstanceState) {
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        back = findViewById(R.id.iv_back);
        agree = findViewById(R.id.tv_agree);
        back.setOnClickListener(v -> onBackClick());
        agree.setOnClickListener(v -> onAgreeClick());
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        if (getPackageName().contains("pro")) {
            webView.loadUrl("file:///android_asset/CGG_VIP_GDPR.html");
        } else {
            webView.loadUrl("file:///android_asset/CGG_Free_GDPR.html");
        }
    }

    void onBackClick() {
        onBackPressed();
    }


    void onAgreeClick() {
        // Calling finish() after starting account creation removes this page from the back stack,
        // so pressing back there does not return here.
        CreateAccountActivity.startCreateAccountActivity(this, true);
        finish();
    }

    /**
     * Starts the screen for a result with request code 8, which the calling activity can match in
     * its onActivityResult.
     */
    public static void startGDPRActivity(Activity activity) {
        Intent intent = new Intent(activity, GDPRActivity.class);
        activity.startActivityForResult(intent, 8);
    }
}
