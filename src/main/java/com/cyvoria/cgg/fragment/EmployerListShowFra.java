/*
 * Loads the user's companies on a worker thread and shows them in a list, or a tip when the list
 * is empty. When online, the list comes from HttpUtil and is cached in companyList.txt; when
 * offline, that cache is read back instead. The worker hands results to mHandler as message 8, 25
 * or 28, and the handler closes the progress dialog before showing the list or a toast. Add and
 * item clicks start activities through the parent fragment, whose onActivityResult calls refresh
 * to reload.
 */
package com.cyvoria.cgg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.activity.AddEmployerActivity;
import com.cyvoria.cgg.activity.EmployerDetailActivity;
import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.adapter.EmplAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.MyAnimation;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 展示雇主列表
 */
public class EmployerListShowFra extends Fragment implements View.OnClickListener {
	
    private ListView listView;//列表
    private TextView tv_tip;//雇主列表为空时提示
    private ImageView more;//菜单键
    private ImageView add;//添加键
    private View view;
    /**
     * Written by the worker thread and read by showListView on the main thread after the message
     * arrives; each load replaces the whole list.
     */
    private ArrayList<Company> companys;
    /**
     * Set in onDestroyView and cleared in onResume; the worker checks it after loading so that no
     * message is posted once the view is gone.
     */
    private boolean isDestroy = false; //判断片段视图是否已销毁
    private TextView title;//标题文本

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fra_show_employer, null);
		initView(view);
		// initView runs first so that listView and tv_tip are already found when the load ends in
		// showListView.
		initData();
		return view;
	}
	
	public void onResume() {
		super.onResume();
		isDestroy = false;
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		isDestroy = true;
	}
    
	private void initData() {
		// 获取公司列表
		new getCompanyListThread().start();
		// The dialog still opens before it can be closed: handleMessage runs on the main thread,
		// so the worker's message waits until this method returns.
		MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
	
	}
	
	// 显示公司列表
	private void showListView() {
		// 显示列表为空的提示信息
		if (companys.isEmpty()) {
			listView.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			tv_tip.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A new adapter is built on every load with the whole list and the application's
			// current company.
			EmplAdapter adapter = new EmplAdapter(getActivity(), companys, EmployeeApplication.getInstance().getCompany());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent toEmplDetail = new Intent(getActivity(), EmployerDetailActivity.class);
					Bundle data = new Bundle();
					// The clicked company is passed under the "company" key. The request code
					// EMPLOYER_DETAIL_REQUEST makes EmployerListFra refresh this list when the
					// activity returns RESULT_OK.
					data.putSerializable("company", (Serializable) companys.get(position));
					toEmplDetail.putExtras(data);
					getParentFragment().startActivityForResult(toEmplDetail, MyTool.EMPLOYER_DETAIL_REQUEST);

				}
			});
		}
	}

	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		more = (ImageView) view.findViewById(R.id.more);
		more.setOnClickListener(this);
		title = (TextView)view.findViewById(R.id.title);
		add = (ImageView) view.findViewById(R.id.add);
		add.setOnClickListener(this);
		MyAnimation.updateTitle(title, getString(R.string.employer_list), getActivity());
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.more:
			NavigationAct navigationAct = (NavigationAct)getActivity();
			// Casts the host activity, so this fragment must be shown inside a NavigationAct.
			navigationAct.showMySlide();
			break;
		case R.id.add:
			Intent toAddEmployer = new Intent(getActivity(), AddEmployerActivity.class);
			getParentFragment().startActivityForResult(toAddEmployer, MyTool.ADD_EMPLOYER_REQUEST);
			break;
		}
	}
	
	/**
	 * Same steps as the first load; EmployerListFra calls it after an add or detail activity
	 * returns RESULT_OK.
	 */
	public void refresh() {
		new getCompanyListThread().start();
		MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.loading));
	}

	// 更新title
	public void updateTitle() {
		MyAnimation.updateTitle(title, getString(R.string.employer_list), getActivity());
	}

	// 获取公司列表
	private class getCompanyListThread extends Thread {

		@Override
		public void run() {
			super.run();

			// 判断在线或离线状态
			if (MyTool.checkNetworkState(getActivity())) {
				// 在线状态下读取服务器上保存的企业列表
				companys = HttpUtil.getCompanys();
				
				// 用户退出了当前页面，不予处理
				if (isDestroy) {
					// This check is made on both paths, after the list is read.
					return;
				}

				if (companys != null) {

					// Example: a response with one company makes it the current company and saves
					// it to the database and to company.txt. Two or more companies leave the
					// current company as it was.
					if (companys.size() == 1) {
						// 当用户的公司列表中只有一个公司时，将此公司作为当前所属公司
						Company cur = companys.get(0);
						EmployeeApplication.getInstance().setCompany(cur);
						// 保存此公司到本地数据库
						DataBaseService dbs = new DataBaseService(getActivity());
						dbs.saveCompany(cur);
						// 保存此公司到本地文件
						FileUtil.writeObject2File("company.txt", cur, getActivity());
					}

					// An empty response clears the current company but is still cached and posted
					// as message 8, which shows the empty-list tip.
					if (companys.isEmpty()) {
						// 清除当前所属公司
						EmployeeApplication.getInstance().setCompany(null);
					}

					// 将公司列表保存到本地文件
					FileUtil.writeObject2File("companyList.txt", companys, getActivity());

					// 更新公司列表
					mHandler.sendEmptyMessage(8);

				} else {
					// 获取公司列表失败
					mHandler.sendEmptyMessage(25);
				}

			} else {
				// 离线状态下读取本地保存的公司列表
				Type type = new TypeToken<ArrayList<Company>>() {
				}.getType();
				// Unless the view is gone, the offline path posts 28, which shows the list with a
				// toast saying it came from the local copy.
				companys = (ArrayList<Company>) FileUtil.readObjectListFromFile("companyList.txt", getActivity(), type);
				if (!isDestroy) {
					mHandler.sendEmptyMessage(28);
				}
			}

		}

	}
	
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is hidden for every message, including codes other than 8, 25 and 28.
			MyDialog.hideCustomProgressDialog();

			switch (msg.what) {
				// 显示公司列表
				case 8:
					showListView();
					break;
				// 获取公司列表失败
				case 25:
					// A null server response, unlike an empty list, shows only this toast and
					// leaves the list view as it was.
					MyToast.makeTextImmediately(getActivity(), getString(R.string.add_company_first), Toast.LENGTH_LONG);
					break;
				// 读取本地公司列表
				case 28:
					MyToast.makeTextImmediately(getActivity(), getString(R.string.read_form_local_toast), Toast.LENGTH_LONG);
					showListView();
					break;
			}
		}

	};
}
