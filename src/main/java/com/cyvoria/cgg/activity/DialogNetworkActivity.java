/*
 * Shows a blocking tip chosen by the "broadcastType" extra and, when the button is pressed, acts
 * for that type. "tokenTimeOut" logs out, closes every tracked activity and opens LoginActivity
 * with refreshToken set. "failToAccessGoogleService" does the same without logging out.
 * "noSuchEmployment" clears the current company and returns to NavigationActivity's employer list.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.staff.R;

public class DialogNetworkActivity extends BaseActivity implements View.OnClickListener {

	private String broadcastType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_network);
		initData();
		initView();
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// broadcastType stays null without extras, leaving the layout's tip text and a button
			// that does nothing.
			broadcastType = bundle.getString("broadcastType");
		}
	}
	
	private void initView() {
		TextView tvTip = (TextView) findViewById(R.id.tv_tip);
		if("tokenTimeOut".equals(broadcastType))
			tvTip.setText(R.string.re_login);
		else if ("failToAccessGoogleService".equals(broadcastType))
			tvTip.setText(R.string.fail_to_access_google_service);
		else if ("noSuchEmployment".equals(broadcastType)) {
			tvTip.setText(R.string.select_company);
			// The company is cleared as soon as the view is built, before the user presses the
			// button.
			EmployeeApplication.getInstance().setCompany(null);
		}
		((Button) findViewById(R.id.bt_sure)).setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back is swallowed, so the button is the only way out of this screen.
		return;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			if ("tokenTimeOut".equals(broadcastType)) {
				EmployeeApplication instance = EmployeeApplication.getInstance();
				instance.logout();
				ActivityTaskManager.getInstance().closeAllActivity();
				Intent intent = new Intent(DialogNetworkActivity.this, LoginActivity.class);
				intent.putExtra("refreshToken", true);
				startActivity(intent);
				finish();
			} else if("failToAccessGoogleService".equals(broadcastType)) {
				ActivityTaskManager.getInstance().closeAllActivity();
				Intent intent = new Intent(DialogNetworkActivity.this, LoginActivity.class);
				intent.putExtra("refreshToken", true);
				startActivity(intent);
				finish();
			} else if("noSuchEmployment".equals(broadcastType)) {
				// Every other activity is closed first, so NavigationActivity is the one left to
				// show the employer list.
				ActivityTaskManager.getInstance().closeAllActivityExceptOne("NavigationActivity");
				((NavigationActivity) ActivityTaskManager.getInstance().getActivity("NavigationActivity")).switch2EmployerListFragment();
			}
			break;
		}
	}
}
