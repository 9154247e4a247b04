/*
 * Shows a terms screen whose WebView displays HTML pages bundled in the app's assets, with two
 * buttons that switch between a privacy policy and an end-user license. The page variant is chosen
 * by checking whether the running package name contains "pro": those packages get the VIP pages,
 * and every other package gets the free pages. The selected button is painted deep green and the
 * other one background green. The screen starts on the privacy page with its button highlighted. A
 * menu icon posts a "toggleMenu" NavigationEvent on the default EventBus.
 */
package com.cyvoria.cgg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.staff.R;

import org.greenrobot.eventbus.EventBus;

public class TermsFragment extends Fragment{
    private Button btnPrivacy;
    private Button btnEula;
    private WebView webView;
    private static final String PRIVACY_VIP="file:///android_asset/CGG_VIP_Privacy.html";
    private static final String PRIVACY_FREE="file:///android_asset/CGG_Free_Privacy.html";
    private static final String EULA_VIP="file:///android_asset/CGG_VIP_EULA.html";
    private static final String EULA_FREE="file:///android_asset/CGG_Free_EULA.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fra_terms,null);
        initView(view);
        return view;
    }

    private void initView(View view){
        ((ImageView) view.findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
            }
        });
        TextView titleView= (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.terms_policies);
        webView= (WebView) view.findViewById(R.id.webView);
        WebSettings settings=webView.getSettings();
        settings.setBuiltInZoomControls(true);//设置可以缩放
        settings.setSupportZoom(true);
        // The starting page has to agree with the button highlighted at the end of this method,
        // which is Privacy, so only the privacy variant is loaded here.
        if(getActivity().getPackageName().contains("pro")){//control if show vip privacy policies
            webView.loadUrl(PRIVACY_VIP);
        }else{
            webView.loadUrl(PRIVACY_FREE);
        }
        btnPrivacy= (Button) view.findViewById(R.id.bt_privacy);
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons act as a toggle: each click paints the pressed button deep green
                // and the other back to the background colour, then loads that button's page.
                btnPrivacy.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.green_deep));
                btnEula.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.green_background));
                if(getActivity().getPackageName().contains("pro")){//control if show vip privacy policies
                    webView.loadUrl(PRIVACY_VIP);
                }else if(getActivity().getPackageName().contains("free")){
                    webView.loadUrl(PRIVACY_FREE);
                }else{
                    webView.loadUrl(PRIVACY_FREE);
                }
            }
        });
        btnEula= (Button) view.findViewById(R.id.bt_eula);
        btnEula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPrivacy.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.green_background));
                btnEula.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.green_deep));
                if(getActivity().getPackageName().contains("pro")){
                    webView.loadUrl(EULA_VIP);
                }else if(getActivity().getPackageName().contains("free")){
                    webView.loadUrl(EULA_FREE);
                }else{
                    webView.loadUrl(EULA_FREE);
                }
            }
        });
        // btnEula is assigned only after the privacy listener is attached, so the starting colours
        // are set here, once both buttons exist.
        btnPrivacy.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.green_deep));
        btnEula.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.green_background));
    }
}
