/*
 * Feeds a ListView with announcements and shows a date only on the first row of each day. The
 * constructor runs flagAnnouncement once, setting each Announcement's flag when its day-month text
 * differs from the item before it. getView reads that flag to show or hide the date view. The
 * arrow on each row opens AnnoDetailActivity with that row's notice. The flags are stored on the
 * Announcement objects themselves, so the list passed in by the caller is changed.
 */
package com.cyvoria.cgg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.activity.AnnoDetailActivity;
import com.cyvoria.cgg.data.Announcement;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.MyTool;

import java.util.ArrayList;

public class AnnoAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Announcement> announcements;

	@Override
	public Object getItem(int position) {
		return announcements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public AnnoAdapter(Context context, ArrayList<Announcement> announcements) {
		this.context = context;
		this.announcements = announcements;
		// Flags are computed once here, so they follow the list order at construction and are not
		// recomputed if the list changes later.
		flagAnnouncement(this.announcements);
	}

	@Override
	public int getCount() {
		return announcements.size();
	}

	private class ViewHolder{
		private ImageView forward;
		private TextView date;
		private TextView title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row exists, so the layout is inflated and its views
		// are cached in a ViewHolder tag; recycled rows reuse that tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.anno_lv_item, null);
			viewHolder.date = (TextView)convertView.findViewById(R.id.date);
			viewHolder.title = (TextView)convertView.findViewById(R.id.title);
			viewHolder.forward = (ImageView)convertView.findViewById(R.id.forward);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set visibility, because a recycled row may still carry the previous row's
		// visibility.
		if(announcements.get(position).isFlag()){
			viewHolder.date.setVisibility(View.VISIBLE);
			long time = announcements.get(position).getNotice().getPostDate();
			viewHolder.date.setText(MyTool.timeToDayMonth(time, context));
		}else{
			viewHolder.date.setVisibility(View.GONE);
		}

		viewHolder.title.setText(announcements.get(position).getNotice().getName());
		viewHolder.forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.show(context,"点击了箭头",Toast.LENGTH_SHORT);

				Intent intent = new Intent(context,AnnoDetailActivity.class);
				// Only the notice is passed here, while the fragment's row click also passes id
				// and noticeRead.
				intent.putExtra("notice", announcements.get(position).getNotice());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Item 0 always gets the flag, and each later item is compared with the one just before it.
	 * For example, if items 0 and 1 format to the same day-month text and item 2 formats to a
	 * different one, the flags become true, false, true.
	 */
	private void flagAnnouncement(ArrayList<Announcement> announcements){
		announcements.get(0).setFlag(true);
		if(announcements.size() >= 1){
			for(int i = 1 ; i < announcements.size() ; i++){
				if(MyTool.timeToDayMonth(announcements.get(i).getNotice().getPostDate(), context).equals(
						MyTool.timeToDayMonth(announcements.get(i-1).getNotice().getPostDate(), context))){
					announcements.get(i).setFlag(false);
				}else{
					announcements.get(i).setFlag(true);
				}
			}
		}
	}
}
