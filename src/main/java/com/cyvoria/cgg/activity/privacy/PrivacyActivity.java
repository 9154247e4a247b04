/*
 * Shows the app's privacy policy from a bundled HTML asset in a zoomable WebView, with a back
 * button that closes the screen. The asset is chosen by package name: a name containing "pro"
 * loads the VIP page, and any other name loads the free page.
 */
package com.cyvoria.cgg.activity.privacy;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.base.activity.BaseActivity;
import com.cyvoria.cgg.staff.R;

public class PrivacyActivity extends BaseActivity {

    @Override
    public int onBindLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void initBehavior(Bundle savedInstanceState) {
        TextView title = findViewById(R.id.title);
        WebView webView = findViewById(R.id.webView);

        //设置WebView缩放属性
        WebSettings settings = webView.getSettings();

        // Built-in zoom controls and zoom support are both switched on so the page can be zoomed.
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);

        title.setText(R.string.privacy);

        //加载需要显示的网页
        if(getPackageName().contains("pro")){
            webView.loadUrl("file:///android_asset/CGG_VIP_Privacy.html");
        }else {
            webView.loadUrl("file:///android_asset/CGG_Free_Privacy.html");
        }

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(v-> finish());

    }

}
