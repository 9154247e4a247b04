/*
 * Shows the privacy policy or the EULA from bundled HTML assets in a WebView, picking the VIP or
 * Free variant from the app's package name. Two buttons work as tabs: the selected one gets the
 * deep green background, the other the lighter green, and each click reloads the matching asset.
 * The privacy page is loaded and highlighted when the view is first created. The "more" icon opens
 * the slide menu of the hosting NavigationAct.
 */
package com.cyvoria.cgg.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyAnimation;

public class TermsFra extends Fragment implements OnClickListener {
	private ImageView more;
	private TextView title;
	private WebView webView;
	private Button bt_privacy, bt_eula;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_terms, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		more = (ImageView) view.findViewById(R.id.more);
		more.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.title);
		MyAnimation.updateTitle(title, getString(R.string.terms_policies),
				getActivity());

		webView = (WebView) view.findViewById(R.id.webView);

		// Enables pinch and built-in zoom controls so the asset pages can be scaled.
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(ZoomDensity.CLOSE);
		// The checks run in the order pro, free, debug. A package name containing "pro" wins even
		// if it also contains another marker, and a name with none of them leaves the WebView
		// empty.
		if (getActivity().getPackageName().contains("pro")) {
			webView.loadUrl("file:///android_asset/CGG_VIP_Privacy.htm");
		} else if (getActivity().getPackageName().contains("free")) {
			webView.loadUrl("file:///android_asset/CGG_Free_Privacy.htm");
		} else if (getActivity().getPackageName().contains("debug")) {
			webView.loadUrl("file:///android_asset/CGG_Free_Privacy.htm");
		}

		bt_privacy = (Button) view.findViewById(R.id.bt_privacy);
		bt_privacy.setOnClickListener(this);
		bt_eula = (Button) view.findViewById(R.id.bt_eula);
		bt_eula.setOnClickListener(this);
		// The starting highlight matches the privacy page that was just loaded.
		bt_privacy.setBackgroundColor(getResources().getColor(
				R.color.green_deep));
		bt_eula.setBackgroundColor(getResources().getColor(
				R.color.green_backgroup));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_privacy:
			bt_privacy.setBackgroundColor(getResources().getColor(
					R.color.green_deep));
			bt_eula.setBackgroundColor(getResources().getColor(
					R.color.green_backgroup));
			// Same package-name order as in initView, so a tab switch always picks the same
			// variant family as the first load.
			if (getActivity().getPackageName().contains("pro")) {
				webView.loadUrl("file:///android_asset/CGG_VIP_Privacy.htm");
			} else if (getActivity().getPackageName().contains("free")) {
				webView.loadUrl("file:///android_asset/CGG_Free_Privacy.htm");
			} else if (getActivity().getPackageName().contains("debug")) {
				webView.loadUrl("file:///android_asset/CGG_Free_Privacy.htm");
			}
			break;
		// Mirrors the privacy case: the highlight swaps to the EULA button before the EULA asset
		// for the same variant loads.
		case R.id.bt_eula:
			bt_privacy.setBackgroundColor(getResources().getColor(
					R.color.green_backgroup));
			bt_eula.setBackgroundColor(getResources().getColor(
					R.color.green_deep));
			if (getActivity().getPackageName().contains("pro")) {
				webView.loadUrl("file:///android_asset/CGG_VIP_EULA.htm");
			} else if (getActivity().getPackageName().contains("free")) {
				webView.loadUrl("file:///android_asset/CGG_Free_EULA.htm");
			} else if (getActivity().getPackageName().contains("debug")) {
				webView.loadUrl("file:///android_asset/CGG_Free_EULA.htm");
			}
			break;
		case R.id.more:
			NavigationAct navigationAct = (NavigationAct) getActivity();
			navigationAct.showMySlide();
			break;
		default:
			break;
		}
	}

}
