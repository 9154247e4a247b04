package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ApkUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

public class UpdateActivity extends BaseActivity {
	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initData();
		initView();
	}

	/**
	 * 初始数据
	 */
	private void initData() {
		// May be null when the caller passes no "version" extra.
		version = getIntent().getStringExtra("version");
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.tv_content);
		textView.setText(String.format(getResources().getString(R.string.new_version_detected), version, ApkUtil.getApplicationName(this)));
		Button laterbutton = (Button) findViewById(R.id.bt_later);
		laterbutton.setOnClickListener(view -> finish());

		Button nowbutton = (Button) findViewById(R.id.bt_now);
		nowbutton.setOnClickListener(view -> {
            intent2AppMarket();
            finish();
        });

		laterbutton.setOnClickListener(view -> finish());
	}

	private void intent2AppMarket() {
		Intent intent = getAppMarketIntent();
		// Checked first so that a device with no store app shows a toast instead of startActivity
		// throwing ActivityNotFoundException.
		if (ToolUtil.checkIntentExit(intent, this)) {
			startActivity(intent);
		} else {
			ToastUtil.makeTextImmediately(getString(R.string.no_app_market), Toast.LENGTH_LONG);
		}
	}

	private Intent getAppMarketIntent() {
		// getPackageName() points the link at this app's own listing.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        return intent;
	}
}
