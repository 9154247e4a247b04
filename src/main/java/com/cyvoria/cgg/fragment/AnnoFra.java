/*
 * Shows the company announcement list. onStart starts a worker thread and a progress dialog, then
 * binds the views. The thread fetches announcements over HTTP when the device is online and caches
 * them to announcement.txt; otherwise it reads that cache. It stores the result in the shared
 * announcements field and posts a code to mHandler, which hides the dialog and builds the list on
 * the main thread. Code 26 means data came from the network, 28 means it came from the cache (with
 * a toast), and 27 means loading failed.
 */
package com.cyvoria.cgg.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.activity.AnnoDetailActivity;
import com.cyvoria.cgg.adapter.AnnoAdapter;
import com.cyvoria.cgg.data.Announcement;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.util.MyAnimation;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.MyTool;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 公司通知 Announcement
 */
public class AnnoFra extends Fragment implements View.OnClickListener{

	/**
	 * View fields are bound in initView on each onStart.
	 */
	private ImageView more;
	private TextView title;
	private ListView listView;

	private View view;
	/**
	 * Written by the worker thread and read by the handler and the item click listener.
	 */
	private ArrayList<Announcement> announcements;

	private TextView tv_tip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fra_announcement, null);
		return view;
	}

	/**
	 * Data and views are reloaded every time the fragment starts, not only on first creation.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initData();
		initView(view);
	}

	/**
	 * isAdded guards getActivity and getString, which need the fragment to be attached.
	 */
	private void initData(){
		new getAnnouncementListThread().start();
		if(isAdded()){
			DialogUtil.showCustomProgressDialog(getActivity(), getString(R.string.loading));
		}
	}

	/**
	 * The handler processes messages on the main thread only after onStart returns, so listView is
	 * always bound by the time initListView runs.
	 */
	private void initView(View view) {

		more = (ImageView) view.findViewById(R.id.more);
		more.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.title);
		MyAnimation.updateTitle(title,
				getString(R.string.announcement), getActivity());

		listView = (ListView) view.findViewById(R.id.listView);
	}

	/**
	 * An empty list hides the ListView and shows the no_content tip instead of an adapter.
	 */
	private void initListView() {
		if(announcements.isEmpty()){
			listView.setVisibility(View.GONE);
			tv_tip = (TextView)view.findViewById(R.id.tv_tip);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText(getString(R.string.no_content));
		}else{
			AnnoAdapter adapter = new AnnoAdapter(getActivity(), announcements);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The detail screen receives the notice together with the announcement id and
					// its read state.
					Intent intent = new Intent(getActivity(),AnnoDetailActivity.class);
					intent.putExtra("notice", announcements.get(position).getNotice());
					intent.putExtra("id", announcements.get(position).getId());
					intent.putExtra("noticeRead", announcements.get(position).isNoticeRead());
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			// The menu toggle is requested through an EventBus event rather than a direct call.
			EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
			break;

		default:
			break;
		}
	}

	/**
	 * The Handler is created on the main thread with the fragment, so handleMessage runs there and
	 * may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is hidden first, whatever the result code.
			DialogUtil.hideCustomProgressDialog();

			if(msg.what == 26){ //Got announcement from http
				initListView();
			}

			if(msg.what == 28){ //Got announcements from local disk
				ToastUtil.show(getActivity(), getString(R.string.read_form_local_toast), Toast.LENGTH_LONG);
				initListView();
			}

			// On failure, only a toast is shown and the list stays unchanged.
			if(msg.what == 27){
				ToastUtil.show(getActivity(), getString(R.string.fail_to_load), Toast.LENGTH_LONG);
			}
		}
	};

	private class getAnnouncementListThread extends Thread{
		@Override
		public void run() {
			super.run();
			if(MyTool.checkNetworkState(getActivity())){
				// A null result counts as failure; on success the message is sent before the cache
				// file is written, so the file write overlaps with building the list.
				announcements = HttpUtil.getAnnouncements();
				if(announcements != null){
					mHandler.sendEmptyMessage(26);
					FileUtil.writeObject2File("announcement.txt", announcements, getActivity());
				}else{
					mHandler.sendEmptyMessage(27);
				}
			}else{
				// A TypeToken keeps the generic element type that the cache reader needs for
				// ArrayList<Announcement>.
				Type type = new TypeToken<ArrayList<Announcement>>(){}.getType();
				announcements = FileUtil.readObjectListFromFile("announcement.txt", getActivity(), type);
				// Code 28 is sent whatever the file read returned.
				mHandler.sendEmptyMessage(28);
			}
		}
	}
}
