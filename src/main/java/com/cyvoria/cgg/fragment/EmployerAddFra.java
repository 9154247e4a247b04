/*
 * Two-step screen for adding an employer by company code. The first tap of bt_add, while it reads
 * add_company, validates the code and runs getCompanyByCodeThread. That thread stores the lookup
 * map in a field and posts 39, 40 or 28 to mHandler. On a "found" or "notFound" status the handler
 * shows the company and relabels the button to confirm. The second tap runs AddCompanyThread with
 * the companyId saved by checkInput; a fail status posts 10, and anything else posts 9, which
 * returns to EmployerListShowFra. The button's text is the only state that selects the step.
 */
package com.cyvoria.cgg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.FoundEmployment;
import com.cyvoria.cgg.data.Response;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;

import java.util.Map;

/**
 * 添加雇主 Employer
 * 
 */
public class EmployerAddFra extends Fragment implements View.OnClickListener {

	private ImageView back;
	private Button bt_add;
	private TextView title;
	private EditText et_companyId;
	private TextView tv_companyName;

	private View view;
	/**
	 * Set by checkInput on the lookup step and reused unchanged by AddCompanyThread.
	 */
	private String companyId;
	private Response response;
	/**
	 * Written by getCompanyByCodeThread and read by the handler for code 39.
	 */
	private Map<String,Object> map;
	private ImageView iv_logo;
	private TextView tv_tip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fra_employer_add, null);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		initView(view);
	}

	private void initView(View view) {
		// The back id comes from org.opencv.R, and onClick matches the same constant, so the two
		// must stay in step.
		back = (ImageView) view.findViewById(org.opencv.R.id.back);
		bt_add = (Button) view.findViewById(R.id.bt_add);
		et_companyId = (EditText) view.findViewById(R.id.et_companyId);
		tv_companyName = (TextView) view.findViewById(R.id.tv_companyName);
		iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);

		back.setOnClickListener(this);

		title = (TextView) view.findViewById(R.id.title);
		title.setText(getString(R.string.add_employer_u));

		bt_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case org.opencv.R.id.back:
			// 返回EmployerListShowFra
			getFragmentManager().beginTransaction()
					.replace(R.id.child_fragment_content, new EmployerListShowFra(),"EmployerListShowFra")
					.commit();
			break;
		case R.id.bt_add:
			// The current button label decides whether this tap looks a company up or confirms the
			// add.
			if(bt_add.getText().equals(getString(R.string.add_company))){
				if(checkInput()){
					MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.finding));
					new getCompanyByCodeThread().start();					
				}
			}else if(bt_add.getText().equals(getString(R.string.confirm))){
				// The confirm step skips checkInput, so edits to the field after the lookup do not
				// change the code that gets added.
				MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.adding));
				new AddCompanyThread().start();
			}
			break;
		}
	}

	/**
	 * Only an empty string fails; the field shakes and no request starts. Text made only of
	 * whitespace passes.
	 */
	private boolean checkInput() {
		boolean result = true;
		companyId = et_companyId.getText().toString();
		if (companyId.isEmpty()) {
			Animation shake = AnimationUtils.loadAnimation(getContext(),
					R.anim.widget_shake);
			et_companyId.startAnimation(shake);
			result = false;
		}
		return result;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyDialog.hideCustomProgressDialog();
			switch (msg.what) {
			// The map carries status, message and object. object is a FoundEmployment for "found"
			// and a Company for "notFound"; any other status shows the tip view with its previous
			// text.
			case 39:
				// get Company Success, This a Company or Employment Object.
				String status = (String) map.get("status");
				tv_tip.setVisibility(View.VISIBLE);
				if(status.equals("fail")){
					String message = (String)map.get("message");
					tv_tip.setText(message);
				}else
				if(status.equals("found")){
					FoundEmployment temp = (FoundEmployment)map.get("object");
					//用对象构建String，case 3 paralist is 3个
					String format = getResources().getString(R.string.add_company_case3_tip);
					// The format string takes three arguments in order: name, department,
					// position.
					String message = String.format(format, temp.getEmployeeName(),temp.getEmployeeDepartment(),temp.getEmployeePosition());
					tv_tip.setText(message);
					bt_add.setText(getString(R.string.confirm));
					tv_companyName.setVisibility(View.VISIBLE);
					tv_companyName.setText(temp.getName());
					iv_logo.setVisibility(View.VISIBLE);
					iv_logo.setImageBitmap(MyTool.StringToBitmap(temp.getEncodedLogo(), getActivity(), R.drawable.no_company_picture));
				}else
				if(status.equals("notFound")){
					Company company = (Company)map.get("object");
					String message= getString(R.string.add_company_case4_tip);
					tv_tip.setText(message);
					bt_add.setText(getString(R.string.confirm));
					tv_companyName.setVisibility(View.VISIBLE);
					tv_companyName.setText(company.getCompanyName());
					iv_logo.setVisibility(View.VISIBLE);
					iv_logo.setImageBitmap(MyTool.StringToBitmap(company.getEncodedLogo(), getActivity(), R.drawable.no_company_picture));
				}
				break;
			case 10:
				// Sent when the add request returns status "fail".
				MyToast.makeTextImmediately(getContext(),getString(R.string.employment_exist), Toast.LENGTH_SHORT);
				break;
			case 9:
				// Like the back button, this replace adds the tag the parent looks up.
				getFragmentManager().beginTransaction()
						.replace(R.id.child_fragment_content, new EmployerListShowFra(),"EmployerListShowFra")
						.commit();
				break;
			case 40:
				// An empty lookup result shows the no_such_company text in place of a company
				// name.
				MyToast.makeTextImmediately(getContext(),getString(R.string.fail_to_find_company), Toast.LENGTH_SHORT);
				tv_companyName.setVisibility(View.VISIBLE);
				tv_companyName.setText(getString(R.string.no_such_company));
				break;
			case 28:
				// Only the lookup thread checks the network and sends this code.
				MyToast.makeTextImmediately(getContext(),getString(R.string.bad_network), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	private class getCompanyByCodeThread extends Thread{
		@Override
		public void run() {
			super.run();
			if(MyTool.checkNetworkState(getActivity())){
				// This reads the EditText again instead of the companyId saved by checkInput. An
				// empty map sends the company-not-found message.
				map = HttpUtil.getCompanyByCode(et_companyId.getText().toString(), getActivity());
				if(!map.isEmpty()){
					mHandler.sendEmptyMessage(39);
				}else{
					mHandler.sendEmptyMessage(40);
				}
			}else{
				mHandler.sendEmptyMessage(28);
			}
		}
	};

	private class AddCompanyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// No network check is made here, unlike the lookup thread.
			response = HttpUtil.addCompany(companyId, "");
			if (response.getStatus().equals("fail")) {
				mHandler.sendEmptyMessage(10);
			} else {
				mHandler.sendEmptyMessage(9);
			}
		}
	};
}
