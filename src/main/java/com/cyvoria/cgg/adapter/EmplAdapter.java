/*
 * Lists companies, marking the one equal to the current `company` field with a chosen icon and
 * every other row with an unchosen icon. Tapping an unchosen icon makes that row's company
 * current, redraws the list, shows a confirmation dialog and starts ChangeCompanyThread. That
 * thread stores the company in the application object and saves it through DataBaseService. The
 * thread reads the `company` field when it runs, so it saves whatever row was assigned just before
 * it started.
 */
package com.cyvoria.cgg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.MyTool;

import java.util.ArrayList;

public class EmplAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Company> companys;

	/**
	 * The current company; while it is null, no row shows the chosen icon.
	 */
	private Company company;

	public EmplAdapter(Context context, ArrayList<Company> companys,
			Company company) {
		this.context = context;
		this.companys = companys;
		this.company = company;
	}

	@Override
	public int getCount() {
		return companys.size();
	}

	@Override
	public Object getItem(int position) {
		return companys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_employer, null);
			viewHolder.iv_choose = (ImageView) convertView
					.findViewById(R.id.iv_Choose);
			viewHolder.iv_unChoose = (ImageView) convertView
					.findViewById(R.id.iv_unChoose);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(companys.get(position).getCompanyName());
		viewHolder.head.setImageBitmap(MyTool.StringToBitmap(companys.get(
				position).getEncodedLogo(), context,
				R.drawable.no_company_picture));

		// 根据当前雇佣人 与 实体化作对比
		if (company != null
				&& company.getId() == companys.get(position).getId()
				&& company.getCompanyId() == companys.get(position)
						.getCompanyId()) {
			// A row counts as chosen only when both getId and getCompanyId match the current
			// company.
			viewHolder.iv_unChoose.setVisibility(View.GONE);
			viewHolder.iv_choose.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_choose.setVisibility(View.GONE);
			viewHolder.iv_unChoose.setVisibility(View.VISIBLE);
			// The listener is attached only on unchosen rows; position is final so the anonymous
			// listener captures the row it was bound for.
			viewHolder.iv_unChoose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is assigned before notifyDataSetChanged, so the redraw moves the
					// chosen icon onto this row.
					company = companys.get(position);
					notifyDataSetChanged();
					DialogUtil.dialog(context, context
							.getString(R.string.change_company_success), null,
							context.getString(R.string.yes), null);
					// The application and database updates run on a separate thread after the
					// dialog has been requested.
					new ChangeCompanyThread().start();
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_choose;
		private ImageView iv_unChoose;
		private ImageView head;
		private TextView name;
	}

	private class ChangeCompanyThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Both the in-memory application state and the database copy are updated from the same
			// field value.
			EmployeeApplication.getInstance().setCompany(company);
			DataBaseService dService = DataBaseService.getInstance();
			dService.saveCompany(company);
		}

	};

}
