/*
 * Hosts the employer section: a three-item menu bar plus a child EmployerListShowFra placed in
 * child_fragment_content under the tag "EmployerListShowFra". The child launches its add and
 * detail activities through this fragment, so their results come back to onActivityResult here.
 * That method looks the child up by tag and calls refresh when the activity returned RESULT_OK.
 * Profile and register swap the whole page through the host activity, which must be a
 * NavigationAct.
 */
package com.cyvoria.cgg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyTool;
import com.cyvoria.cgg.view.ImageTextMenuView;

/**
 * 雇主列表
 */
public class EmployerListFra extends Fragment implements
		View.OnClickListener {

	private ImageTextMenuView profile;//信息页面入口
	private ImageTextMenuView employerList;//雇主列表页面
	private ImageTextMenuView register;//注册页面
	private EmployerListShowFra employerListShowFragment;//展示雇主列表片段
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.fra_employer, null);
		initView(view);
		// Called from onCreateView, so each new view gets a freshly created list fragment that
		// replaces whatever the child manager held in that container.
		addChildFragment();
		return view;
	}

	// 初始化子片段
	private void addChildFragment() {
		employerListShowFragment = new EmployerListShowFra();
		// The tag must match the one passed to findFragmentByTag in onActivityResult, or the
		// refresh lookups find nothing.
		getChildFragmentManager().beginTransaction().replace(R.id.child_fragment_content, employerListShowFragment,"EmployerListShowFra").commit();
	
	}
	
    private void initView(View view){
		profile = (ImageTextMenuView) view.findViewById(R.id.profile);
		profile.setText(R.string.profile_l);
		profile.setImage(R.drawable.profile);
		profile.setLinecolor(R.color.line_red);
		profile.setOnClickListener(this);
		employerList = (ImageTextMenuView) view.findViewById(R.id.employerList);
		employerList.setText(R.string.employer_list_l);
		employerList.setImage(R.drawable.employer_list);
		employerList.setLinecolor(R.color.line_blue);
		employerList.setOnClickListener(this);
		register = (ImageTextMenuView) view.findViewById(R.id.register);
		register.setText(R.string.face_record);
		register.setImage(R.drawable.register);
		register.setLinecolor(R.color.line_yellow);
		register.setOnClickListener(this);
		employerListLine = view.findViewById(R.id.employerLine);
		// Colours the line under the employer-list item blue, the same colour as that item's own
		// line, marking it as the current page.
		employerListLine.setBackgroundColor(getResources().getColor(R.color.line_blue));
    	
    }
    
	private View employerListLine;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile:
			((NavigationAct)getActivity()).switchFragmentTo(new ProfileFra());					
			break;
		case R.id.employerList:
			// The list is already on screen here, so the click only replays the child's title
			// animation.
			if (employerListShowFragment != null)
				employerListShowFragment.updateTitle();				
			break;
		case R.id.register:
			((NavigationAct)getActivity()).switchFragmentTo(new RegisterFra());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 接收用户添加雇主返回结果
		if (requestCode == MyTool.ADD_EMPLOYER_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				EmployerListShowFra employerListShowFragment = (EmployerListShowFra) getChildFragmentManager().findFragmentByTag("EmployerListShowFra");
				employerListShowFragment.refresh();
			}
		}
	
		// 接收雇主详情页面返回结果
		if (requestCode == MyTool.EMPLOYER_DETAIL_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				EmployerListShowFra employerListShowFragment = (EmployerListShowFra) getChildFragmentManager().findFragmentByTag("EmployerListShowFra");
				employerListShowFragment.refresh();
			}
		}

	}

	
}
