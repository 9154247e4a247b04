/*
 * Shows one employer's details, taken from the "company" argument, and offers back, two image
 * pickers and delete. Each onStart reads the argument, stores its id as the application's
 * employment id, then binds the views and click listeners. Image picks are launched through the
 * parent fragment, so their results arrive in the parent's onActivityResult under the two MyTool
 * request codes. Deleting runs on a worker thread that reports to mHandler with 11 or 12. On a
 * successful delete, and also on back, child_fragment_content is replaced by a fresh
 * EmployerListShowFra.
 */
package com.cyvoria.cgg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;

/**
 * 雇主详情页面
 */
public class EmployerDetailFra extends Fragment implements View.OnClickListener{

	private ImageView back;//返回键
	private ImageView iv_logo;//公司logo
	private View view;
	private TextView tv_companyName;//公司名
	private Company company;	
	private TextView tv_idenProof;//身份证照片
	private TextView tv_addressProof;//住址照片
	private TextView title;//标题
	private TextView delete;//删除
	private long employmentId; //雇佣id

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates this fragment; DeleteCompany runs off that thread and reaches the views only
	 * through these messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog opened on delete is closed for either result before the outcome
			// is handled.
			MyDialog.hideCustomProgressDialog();
			// 11: 删除成功, 12: 删除失败
			if (msg.what == 11) {
				// Uses the tag "EmployerListShowFra", the same tag the list is added under in
				// EmployerListFra.
				getFragmentManager().beginTransaction().replace(R.id.child_fragment_content, new EmployerListShowFra(),"EmployerListShowFra").commit();
			} else if (msg.what == 12) {
				MyToast.makeTextImmediately(getContext(), getString(R.string.fail_to_delete), Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fra_employer_detail, null);
		return view;
	}
	
	public void onStart() {
		super.onStart();
		// Runs on every start, not only once, so coming back to this fragment re-reads the
		// argument and binds the views and listeners again.
		initData();
		initView(view);
	}

	private void initData() {
		// The arguments must hold a "company" entry before the fragment starts, because initView
		// reads the company's fields without a null check.
		company = (Company)getArguments().getSerializable("company");
		if(company != null){
			employmentId = company.getId();
			// The id is stored in the application singleton only when a company is present.
			EmployeeApplication.getInstance().setEmploymentId(employmentId);			
		}
	}
	
    private void initView(View view){
		back = (ImageView) view.findViewById(org.opencv.R.id.back);
		iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
		// StringToBitmap receives the encoded logo string together with no_company_picture as the
		// drawable to use in its place.
		iv_logo.setImageBitmap(MyTool.StringToBitmap(company.getEncodedLogo(),getActivity(),R.drawable.no_company_picture));
		tv_companyName = (TextView) view.findViewById(R.id.tv_companyName);
		tv_companyName.setText(company.getCompanyName());
		title = (TextView) view.findViewById(R.id.title);
		title.setText(company.getCompanyName());
		delete = (TextView) view.findViewById(R.id.delete);
		tv_idenProof = (TextView) view.findViewById(R.id.idenProof);
		tv_addressProof = (TextView) view.findViewById(R.id.addressProof);
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		tv_idenProof.setOnClickListener(this);
		tv_addressProof.setOnClickListener(this);
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一层
		case org.opencv.R.id.back:
			// Same replacement as a successful delete, with no back stack entry, so a new list
			// fragment is created and loads its data again.
			getFragmentManager().beginTransaction().replace(R.id.child_fragment_content, new EmployerListShowFra(),"EmployerListShowFra").commit();
			break;
		// 上传身份证照片
		case R.id.idenProof:
			Intent idenPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Started from the parent fragment, so the picked image comes back to the parent's
			// onActivityResult with RESULT_LOAD_IDEN_PROOF rather than to this fragment.
			getParentFragment().startActivityForResult(idenPic, MyTool.RESULT_LOAD_IDEN_PROOF);
			break;
		// 上传住址照片
		case R.id.addressProof:
			Intent addressPic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getParentFragment().startActivityForResult(addressPic, MyTool.RESULT_LOAD_ADDR_PROOF);
			break;
		case R.id.delete:
			// The dialog is shown before the thread starts, and mHandler hides it when the thread
			// posts its result.
			MyDialog.showCustomProgressDialog(getActivity(), getString(R.string.deleting));
			new DeleteCompany().start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Calls the blocking HttpUtil.deleteCompany off the main thread with the company's companyId,
	 * not the id from getId, and reports only success or failure, as message 11 or 12.
	 */
	private class DeleteCompany extends Thread {
		@Override
		public void run() {
			super.run();
			boolean isSuccess = HttpUtil.deleteCompany(company.getCompanyId());
			if (isSuccess) {
				mHandler.sendEmptyMessage(11);
			} else {
				mHandler.sendEmptyMessage(12);
			}
		}
	}

}
