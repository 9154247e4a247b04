/*
 * Shows a notice chosen by the "broadcastType" extra and runs the matching recovery step when its
 * button is pressed. The type is read before the views are set up because both the tip text and
 * the button action depend on it.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.manager.ActivityStack;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.staff.R;

public class DialogActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays null when there are no extras. Then the tip keeps its layout text and the button does
	 * nothing.
	 */
	private String broadcastType;

	private TextView tipView;
	private Button sureButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dialog);

		readBroadcastType();

		initViews();
	}

	private void readBroadcastType() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			broadcastType = extras.getString("broadcastType");
		}
	}

	private void initViews() {
		tipView = (TextView) findViewById(R.id.tv_tip);
		if ("tokenTimeOut".equals(broadcastType)) {
			tipView.setText(R.string.re_login);
		} else if ("failToAccessGoogleService"
				.equals(broadcastType)) {
			tipView.setText(R.string.fail_to_access_google_service);
		} else if ("noSuchEmployment"
				.equals(broadcastType)) {
			tipView.setText(R.string.select_company);

			// The current company is cleared as soon as this notice is shown, not when it is
			// confirmed.
			EmployeeApplication.getInstance().setCompany((Company)null);
		}

		sureButton = (Button) findViewById(R.id.bt_sure);
		sureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_sure:
			if ("tokenTimeOut".equals(broadcastType)) {
				EmployeeApplication.getInstance().clearUserInfo();
				// Every tracked activity is finished first, so the login screen starts as the only
				// one left. Unlike the Google-service case, user info is cleared as well.
				ActivityStack.getInstance().finishAllActivities();

				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("refreshToken", true);
				startActivity(intent);

				this.finish();
			} else if ("failToAccessGoogleService"
					.equals(broadcastType)) {
				ActivityStack.getInstance().finishAllActivities();

				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("refreshToken", true);
				startActivity(intent);

				this.finish();
			} else if ("noSuchEmployment".equals(broadcastType)) {
				// Only the navigation screen is kept. It is then fetched by the same simple-name
				// key and cast, so it must still be tracked under that name.
				ActivityStack.getInstance().finishAllExcept(NavigationActivity.class.getSimpleName());

				((NavigationActivity) ActivityStack.getInstance().getActivity(NavigationActivity.class.getSimpleName())).selectCompany();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Back is ignored, so the notice can only be left through its button.
	 */
	@Override
	public void onBackPressed() {
	}

}
