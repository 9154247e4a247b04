/*
 * Shows a face-record screen with five face slots (normal, light, dark, sunlight, night) filled
 * from the stored user record, plus menu entries that switch to the profile or employer-list
 * fragments. onCreateView builds the views first, then initData loads the user, builds the five
 * Face items and binds them through FaceAdapter with a shared image loader and display options.
 * Tapping a slot opens FaceActivity with that Face. When a FACE_REQUEST result returns, the user
 * record is re-read and the same list objects are updated in place before the adapter redraws.
 * List position i maps to photo slot i + 1.
 */
package com.cyvoria.cgg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.FaceActivity;
import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.adapter.FaceAdapter;
import com.cyvoria.cgg.data.Face;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyAnimation;
import com.cyvoria.cgg.util.MyTool;
import com.cyvoria.cgg.view.ImageTextMenuView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class RegisterFra extends Fragment implements OnClickListener {
	private ImageTextMenuView employerList, register, profile;
	private View registerLine;
	private ImageView more;
	private TextView title;
	private ListView listView;
	private FaceAdapter adapter;
	private List<Face> lists;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private UserInfo user;
	private Config config;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.fra_register, null);
		// initView must run first because initData sets the adapter and item listener on the
		// listView that initView looks up.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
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

		registerLine = view.findViewById(R.id.registerLine);
		registerLine.setBackgroundColor(getResources().getColor(R.color.line_yellow));

		more = (ImageView) view.findViewById(R.id.more);
		more.setOnClickListener(this);

		title = (TextView) view.findViewById(R.id.title);
		MyAnimation.updateTitle(title, getString(R.string.face_record), getActivity());

		listView = (ListView) view.findViewById(R.id.listView);
	}

	private void initData() {
		config = new Config(getActivity());

		// Every image state (loading, empty URI, failure) falls back to the same head drawable.
		// Images are cached both in memory and on disk, and onDestroy clears both caches.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head).showImageForEmptyUri(R.drawable.head)
				.showImageOnFail(R.drawable.head).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new SimpleBitmapDisplayer()).build();

		// The user must be loaded before initList, which reads each slot's photo id from it.
		user = new DataBaseService(getActivity()).getUserInfo();

		initList();

		imageLoader = ImageLoader.getInstance();

		// The adapter keeps the same lists instance, so onActivityResult can change its items and
		// only needs notifyDataSetChanged.
		adapter = new FaceAdapter(getActivity(), lists, user, options, imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), FaceActivity.class);
				index = position;
				// The Face is passed under the key "Face". The cast needs Face to implement
				// Parcelable; if it does not, a ClassCastException is thrown on tap.
				intent.putExtra("Face", (Parcelable) lists.get(position));
				startActivityForResult(intent, MyTool.FACE_REQUEST);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void onDestroy() {
		super.onDestroy();
		// ImageLoader is a process-wide singleton, so clearing here empties the caches for every
		// screen that uses it.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile:
			((NavigationAct) getActivity()).switchFragmentTo(new ProfileFra());
			break;
		case R.id.employerList:
			((NavigationAct) getActivity()).switchFragmentTo(new EmployerListFra());
			break;
		// Only the title text changes; the list and the current fragment stay as they are.
		case R.id.register:
			MyAnimation.updateTitle(title, getString(R.string.register), getActivity());
			break;
		case R.id.more:
			// The host activity must be a NavigationAct, or this cast throws.
			NavigationAct navigationAct = (NavigationAct) getActivity();
			navigationAct.showMySlide();
			break;
		default:
			break;
		}
	}

	private void initList() {
		String[] names = { getString(R.string.normal), getString(R.string.light),
				getString(R.string.dark), getString(R.string.sunlight),
				getString(R.string.night) };
		lists = new ArrayList<Face>();
		Face tempFace;
		// The bound of 5 matches the five names. For example, i = 2 gives name "dark", key "3" and
		// the faceId from getFrPhotoId(3). A photo id of 0 marks the slot as not registered.
		for (int i = 0; i < 5; i++) {
			tempFace = new Face();
			tempFace.setName(names[i]);
			tempFace.setFaceId(user.getFrPhotoId(i + 1));
			if (user.getFrPhotoId(i + 1) == 0) {
				tempFace.setHasRegister(false);
			} else {
				tempFace.setHasRegister(true);
			}
			tempFace.setKey(String.valueOf(i + 1));
			lists.add(tempFace);
		}
	}

	private int index;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so the list reloads from the database even when FaceActivity
		// returns without a result.
		if (requestCode == MyTool.FACE_REQUEST) {
			DataBaseService service = new DataBaseService(getActivity());
			user = service.getUserInfo();
			// Existing Face objects are updated rather than rebuilt, so the names and keys from
			// initList stay and the adapter's reference stays valid.
			for (int i = 0; i < 5; i++) {
				lists.get(i).setFaceId(user.getFrPhotoId(i + 1));
				if (user.getFrPhotoId(i + 1) == 0) {
					lists.get(i).setHasRegister(false);
				} else {
					lists.get(i).setHasRegister(true);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

}
