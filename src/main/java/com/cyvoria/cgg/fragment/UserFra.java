/*
 * Shows the user's home screen: a time-of-day greeting, the stored user's name, the current
 * company when one is set, and the avatar decoded from the user's encoded icon string.
 * onCreateView loads the user record before building the views, because initView reads it. The
 * punch-card button hands off to the left menu fragment found by tag, the avatar plays an
 * animation when tapped, and the "more" icon opens the slide menu.
 */
package com.cyvoria.cgg.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyAnimation;
import com.cyvoria.cgg.util.MyTool;

public class UserFra extends Fragment implements OnClickListener {
	private TextView title, tv_hello, tv_name, tv_company;
	private ImageView iv_head, more;
	private Button bt_punchCard;
	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_user, null);
		// Must come before initView, which dereferences userInfo for the name and icon.
		initData();
		initView(view);

		return view;
	}

	private void initData() {
		userInfo = new DataBaseService(getActivity()).getUserInfo();
	}

	private void initView(View view) {
		more = (ImageView) view.findViewById(R.id.more);
		more.setOnClickListener(this);

		title = (TextView) view.findViewById(R.id.title);

		bt_punchCard = (Button) view.findViewById(R.id.bt_punchCard);
		bt_punchCard.setOnClickListener(this);

		MyAnimation.updateTitle(title,
				getString(R.string.title_activity_login), getActivity());

		tv_hello = (TextView) view.findViewById(R.id.tv_hello);

		// The state string is compared against the localized morning, afternoon and evening
		// resources in three separate checks. If it matches none of them, tv_hello keeps its
		// layout text.
		String state = MyTool.getStateOfNow(getActivity());
		if (state.equals(getString(R.string.morning))) {
			tv_hello.setText(getString(R.string.good_morning));
		}
		if (state.equals(getString(R.string.afternoon))) {
			tv_hello.setText(getString(R.string.good_afternoon));
		}
		if (state.equals(getString(R.string.evening))) {
			tv_hello.setText(getString(R.string.good_evening));
		}

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText("< " + userInfo.getName() + " >");

		tv_company = (TextView) view.findViewById(R.id.tv_company);
		// The company comes from the application singleton. When it is null, tv_company keeps
		// whatever visibility and text the layout gives it.
		Company company = EmployeeApplication.getInstance().getCompany();
		if (company != null) {
			tv_company.setVisibility(View.VISIBLE);
			tv_company.setText(getString(R.string.work_) + " < "
					+ company.getCompanyName() + " >");
		}
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		// Decodes the stored encoded icon into a bitmap, passing the head_empty drawable id along
		// with it.
		iv_head.setImageBitmap(MyTool.StringToBitmap(userInfo.getEncodedIcon(),
				getActivity(), R.drawable.head_empty));
		iv_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The cast runs on every click, including avatar taps, so the host must always be a
		// NavigationAct.
		NavigationAct navigationAct = (NavigationAct) getActivity();
		switch (v.getId()) {
		case R.id.iv_head:
			Animation mAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.round_image_anim);
			iv_head.startAnimation(mAnimation);
			break;
		case R.id.bt_punchCard:
			// Needs a MenuLeftFra registered under the tag "MenuLeftFra" in this fragment manager.
			// If none is found, the lookup returns null and the next call throws a
			// NullPointerException.
			MenuLeftFra fragment = (MenuLeftFra) getFragmentManager()
					.findFragmentByTag("MenuLeftFra");
			fragment.switch2PunchCardFragment();
			break;
		case R.id.more:
			navigationAct.showMySlide();
			break;
		default:
			break;
		}

	}
}
