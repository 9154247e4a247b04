/*
 * Builds the app's left slide menu, tracks which entry is selected, and hands each chosen screen
 * to the hosting NavigationAct. A click or one of the switch2 methods creates a new content
 * fragment, greys every entry, then paints the chosen one blue before switching. Logout goes
 * through a confirm dialog, then a background LogoutThread that calls the server and clears stored
 * credentials and cached files. The thread then posts to mHandler on the main thread, which closes
 * the progress dialog and opens LoginAct. config and hostActivity are set in onCreateView, and the
 * logout path depends on them.
 */
package com.cyvoria.cgg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.LoginAct;
import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyTool;
import com.cyvoria.cgg.view.ImageTextSlideView;

public class MenuLeftFra extends Fragment implements View.OnClickListener {
	private View viewParent;
	private LinearLayout ll_user;

	private ImageTextSlideView punchCard;
	private ImageTextSlideView whoIn;
	private ImageTextSlideView outdoorWork;
	private ImageTextSlideView announcement;
	private ImageTextSlideView settings;
	private ImageTextSlideView termsPolicies;
	private ImageTextSlideView logout;

	/**
	 * Holds the content fragment built by the latest menu action. It stays null for logout and
	 * unknown ids, so nothing is switched in those cases.
	 */
	private Fragment fragment;

	private ImageView iv_head;
	private TextView tv_userName;
	private TextView tv_version;

	private UserInfo user;

	private Config config;

	/**
	 * logout() and mHandler use this instead of getActivity(), which returns null once the
	 * fragment is detached.
	 */
	private Activity hostActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewParent = inflater.inflate(R.layout.left_menu_layout, null);
		config = new Config(getActivity());
		hostActivity = getActivity();
		initView(viewParent, savedInstanceState);

		return viewParent;
	}

	private void initView(View view, Bundle savedInstanceState) {
		// The user row is filled from the locally stored UserInfo, so getName().toString() below
		// needs a non-null name.
		user = new DataBaseService(getActivity()).getUserInfo();
		// 初始化left Menu UI init

		ll_user = (LinearLayout) view.findViewById(R.id.ll_user);
		// highlight the user entry only on a fresh start, not after state restore
		if (savedInstanceState == null || !savedInstanceState.getBoolean("save")) {
			ll_user.setBackgroundColor(getResources().getColor(
					R.color.blue_backgroup));
		}
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_head.setImageBitmap(MyTool.StringToBitmap(user.getEncodedIcon(),
				getActivity(), R.drawable.head_empty));
		tv_userName = (TextView) view.findViewById(R.id.tv_userName);
		tv_userName.setText(user.getName().toString());
		ll_user.setOnClickListener(this);

		punchCard = (ImageTextSlideView) view.findViewById(R.id.punchCard);
		punchCard.setImage(R.drawable.punch_card);
		punchCard.setText(R.string.punch_card);
		punchCard.setOnClickListener(this);

		whoIn = (ImageTextSlideView) view.findViewById(R.id.whoIn);
		whoIn.setImage(R.drawable.who);
		whoIn.setText(R.string.who_in);
		whoIn.setOnClickListener(this);

		outdoorWork = (ImageTextSlideView) view.findViewById(R.id.outdoorWork);
		outdoorWork.setImage(R.drawable.outdoor_work);
		outdoorWork.setText(R.string.outdoor_work);
		outdoorWork.setOnClickListener(this);

		settings = (ImageTextSlideView) view.findViewById(R.id.settings);
		settings.setImage(R.drawable.settings);
		settings.setText(R.string.settings);
		settings.setOnClickListener(this);

		termsPolicies = (ImageTextSlideView) view
				.findViewById(R.id.termsPolicies);
		termsPolicies.setImage(R.drawable.terms_policies);
		termsPolicies.setText(R.string.terms_policies);
		termsPolicies.setOnClickListener(this);

		announcement = (ImageTextSlideView) view
				.findViewById(R.id.announcement);
		announcement.setImage(R.drawable.announcement);
		announcement.setText(R.string.announcement);
		announcement.setOnClickListener(this);
		// The announcement entry is fully wired but hidden, so its onClick case is unreachable
		// until it is made visible again. resetBackGroundColor still greys it.
		announcement.setVisibility(View.GONE);

		logout = (ImageTextSlideView) view.findViewById(R.id.logout);
		logout.setImage(R.drawable.logout);
		logout.setText(R.string.logout);
		logout.setOnClickListener(this);

		tv_version = (TextView) view.findViewById(R.id.tv_version);
		String version = MyTool.getVersion(getActivity());
		tv_version.setText(version);

	}

	@Override
	public void onClick(View v) {

		// Each click starts from a null fragment, so a stale screen from an earlier click is never
		// re-shown.
		if (fragment != null) {
			fragment = null;
		}
		switch (v.getId()) {
		// Logout leaves fragment null, so the switch at the end is skipped. Leaving the app
		// happens only after the user confirms and LogoutThread finishes.
		case R.id.logout:
			fragment = null;
			logoutDialog();
			break;
		case R.id.whoIn:
			fragment = new WhoFra();
			// Greying all entries first and then colouring the clicked one keeps exactly one entry
			// highlighted.
			resetBackGroundColor(R.color.gray);
			whoIn.setBackgroundColor(getResources().getColor(
					R.color.blue_backgroup));
			break;
		case R.id.ll_user:
			fragment = new UserFra();
			resetBackGroundColor(R.color.gray);
			ll_user.setBackgroundColor(getResources().getColor(
					R.color.blue_backgroup));
			break;
		case R.id.punchCard:
			fragment = new PunchFra();
			resetBackGroundColor(R.color.gray);
			punchCard.setBackgroundColor(getResources().getColor(
					R.color.blue_backgroup));
			break;
		case R.id.outdoorWork:
			fragment = new OutdoorFra();
			// When Outdoor is opened from the menu, it always gets showMap=false as an argument.
			Bundle bundle = new Bundle();
			bundle.putBoolean("showMap", false);
			fragment.setArguments(bundle);
			resetBackGroundColor(R.color.gray);
			outdoorWork.setBackgroundColor(getResources().getColor(
					R.color.blue_backgroup));
			break;
		case R.id.announcement:
			fragment = new AnnoFra();
			resetBackGroundColor(R.color.gray);
			announcement.setBackgroundColor(getResources().getColor(
					R.color.blue_backgroup));
			break;
		case R.id.settings:
			fragment = new ProfileFra();
			resetBackGroundColor(R.color.gray);
			settings.setBackgroundColor(getResources().getColor(
					R.color.blue_backgroup));
			break;
		case R.id.termsPolicies:
			fragment = new TermsFra();
			resetBackGroundColor(R.color.gray);
			termsPolicies.setBackgroundColor(getResources().getColor(
					R.color.blue_backgroup));
			break;
		default:
			break;
		}

		if (fragment != null)
			switchFragment(fragment);

	}

	/**
	 * Lets other code select a screen without a click, using the same highlight-then-switch steps
	 * as onClick.
	 */
	public void switch2PunchCardFragment() {
		fragment = new PunchFra();
		resetBackGroundColor(R.color.gray);
		punchCard.setBackgroundColor(getResources()
				.getColor(R.color.blue_backgroup));
		if (fragment != null)
			switchFragment(fragment);
	}

	public void switch2EmployerListFragment() {
		// Neither this screen nor the Register screen has its own menu row, so the settings entry
		// is highlighted instead.
		fragment = new EmployerListFra();
		resetBackGroundColor(R.color.gray);
		settings.setBackgroundColor(getResources()
				.getColor(R.color.blue_backgroup));
		if (fragment != null)
			switchFragment(fragment);
	}

	public void switch2RegisterFragment() {
		fragment = new RegisterFra();
		resetBackGroundColor(R.color.gray);
		settings.setBackgroundColor(getResources()
				.getColor(R.color.blue_backgroup));
		if (fragment != null)
			switchFragment(fragment);
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 */
	public void switchFragment(Fragment fragment) {
		// Only a NavigationAct host can swap content. With any other host, or when detached, the
		// request is silently dropped.
		if (getActivity() != null && getActivity() instanceof NavigationAct) {
			NavigationAct navigationAct = (NavigationAct) getActivity();
			navigationAct.switchFragment(fragment);
		}
	}

	/**
	 * 恢复菜单按钮背景颜色 reset menu button bg color
	 */
	private void resetBackGroundColor(int myColor) {
		// The logout entry is not reset here, so its background never changes.
		int color = getResources().getColor(myColor);
		ll_user.setBackgroundColor(color);
		punchCard.setBackgroundColor(color);
		whoIn.setBackgroundColor(color);
		outdoorWork.setBackgroundColor(color);
		settings.setBackgroundColor(color);
		termsPolicies.setBackgroundColor(color);
		announcement.setBackgroundColor(color);

	}

	public void logoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				4);
		builder.setTitle(getString(R.string.logout_now));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog stays up until mHandler receives the thread's
						// message.
						MyDialog.showCustomProgressDialog(getActivity(),
								getString(R.string.logouting));

						new LogoutThread().start();

					}
				});
		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Not cancelable, so the dialog closes only through Yes or No.
		builder.setCancelable(false);
		builder.show();

	}

	private class LogoutThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The token is re-read from shared preferences into the static Config.accessToken
			// before the server call. This must run before logout(), which overwrites the stored
			// token with "default".
			Config.accessToken = config.getSharedPreference("accessToken");
			HttpUtil.logout(Config.accessToken);
			logout();
			// Message 6 is the only value mHandler treats as "logged out, go to login".
			mHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * Runs on LogoutThread, not the main thread. It only touches application state, preferences
	 * and files, never views.
	 */
	public void logout() {
		EmployeeApplication.getInstance().logout();
		// Both credentials are overwritten with the literal "default" rather than removed.
		config.setSharedPreference("accessToken", "default");
		config.setSharedPreference("password", "default");
		// Every cached data file is cleared through hostActivity, so no previous user's data is
		// left for the next login.
		FileUtil.clearFile("announcement.txt", hostActivity);
		FileUtil.clearFile("company.txt", hostActivity);
		FileUtil.clearFile("companyList.txt", hostActivity);
		FileUtil.clearFile("timeRecords.txt", hostActivity);
		FileUtil.clearFile("whosIn.txt", hostActivity);
		FileUtil.clearFile("whosLate.txt", hostActivity);
		FileUtil.clearFile("whosOff.txt", hostActivity);
		FileUtil.clearFile("workSpot.txt", hostActivity);

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment. This
	 * is what lets the worker thread's message reach the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Any message closes the progress dialog, including ones with an unknown what.
			MyDialog.hideCustomProgressDialog();
			switch (msg.what) {
			case 6:
				// LoginAct is started and the host is finished, so Back cannot return to the
				// logged-out menu.
				hostActivity.startActivity(new Intent(hostActivity, LoginAct.class));
				hostActivity.finish();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Refreshes only the avatar and name from the given user. iv_head and tv_userName are set in
	 * initView, so this must not be called before onCreateView.
	 */
	public void updateUI(UserInfo user) {

		iv_head.setImageBitmap(MyTool.StringToBitmap(user.getEncodedIcon(),
				getActivity(), R.drawable.head_empty));
		tv_userName.setText(user.getName().toString());

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// initView checks this flag. On restore it skips the default blue highlight of the user
		// row, which would otherwise overwrite the restored selection.
		outState.putBoolean("save", true);

	}

}
