/*
 * Face registration screen for the logged-in user, with a tab row linking to the profile, employer
 * list and fingerprint screens. It shows two lists: five face photo slots built from the user's
 * photo ids in initList, and face prints read from the database. Tapping a slot opens FaceActivity
 * with request code 10, and the result refreshes every slot from freshly read user info. On every
 * resume, an AsyncTask fetches the faces marked bad and flags the matching slots in the shared
 * lists.
 */
package com.cyvoria.cgg.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyvoria.cgg.activity.FaceActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.adapter.FaceAdapter;
import com.cyvoria.cgg.adapter.FacePrintAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Face;
import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.v2.StaffFace;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.FileUtil;
import com.cyvoria.cgg.view.ImageTextMenuView;
import com.cyvoria.cgg.view.MaxRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RegisterFragment extends Fragment {
	private UserInfo user;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView tvTitle;
	/**
	 * After initList it always holds five entries, where index i is photo slot i+1.
	 */
	private List<Face> lists;
	private FaceAdapter mAdapter;
	private MaxRecyclerView rvFaceRegister;
	private MaxRecyclerView rvFacePrint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_register, null);
		// The order matters: initData needs the recycler views from initView, and initFacePrint
		// uses the user, options and imageLoader that initData sets.
		initView(view);
		initData();
        initFacePrint();

		return view;
	}

	private void initView(View view) {

		ImageTextMenuView profile = (ImageTextMenuView) view.findViewById(R.id.profile);
		profile.setText(R.string.profile_l);
		profile.setImage(R.drawable.profile);
		profile.setLinecolor(R.color.line_red);

		profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileFragment fragment = new ProfileFragment();
				((NavigationActivity) getActivity()).switchFragmentTo(fragment);
			}
		});
		ImageTextMenuView employerlist = (ImageTextMenuView) view.findViewById(R.id.employerList);
		employerlist.setText(R.string.employer_list_l);
		employerlist.setImage(R.drawable.employer_list);
		employerlist.setLinecolor(R.color.line_blue);

		employerlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EmployerListFragment fragment = new EmployerListFragment();
				((NavigationActivity) getActivity()).switchFragmentTo(fragment);

			}
		});

		ImageTextMenuView register = (ImageTextMenuView) view.findViewById(R.id.register);
		register.setText(R.string.face_record);
		register.setImage(R.drawable.register);
		register.setLinecolor(R.color.line_yellow);

        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This tab is the current screen, so it only retitles.
                tvTitle.setText(R.string.register);
            }
        });

        ImageTextMenuView facePrint = view.findViewById(R.id.face_print);
        facePrint.setText(R.string.fingerprint);
        facePrint.setImage(R.drawable.tab_fingerprint);
        facePrint.setLinecolor(R.color.line_yellow);
        facePrint.setOnClickListener(v -> {
            FingerprintFragment fingerprintFragment = new FingerprintFragment();
            ((NavigationActivity) getActivity()).switchFragmentTo(fingerprintFragment);
        });

		View line = view.findViewById(R.id.registerLine);
		// Colors this tab's underline to mark it as the active one.
		line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line_yellow));

		ImageView menu = (ImageView) view.findViewById(R.id.more);
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new NavigationEvent("toggleMenu"));

			}
		});

		tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(R.string.face_record);


		rvFaceRegister = view.findViewById(R.id.rv_face_register);
        rvFacePrint = view.findViewById(R.id.rv_face_print);

	}

	private void initData() {
		// The avatar drawable is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.avatar).showImageForEmptyUri(R.drawable.avatar).showImageOnFail(R.drawable.avatar).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new SimpleBitmapDisplayer()).build();
		user = EmployeeApplication.getInstance().getUserInfo();

		// Runs after user is set, because initList reads the user's photo ids.
		initList();

		imageLoader = ImageLoader.getInstance();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvFaceRegister.setLayoutManager(layoutManager);
		mAdapter = new FaceAdapter(lists, getActivity(), user, options, imageLoader);
		mAdapter.bindToRecyclerView(rvFaceRegister);
		rvFaceRegister.setAdapter(mAdapter);
		rvFaceRegister.setHasFixedSize(true);
        rvFaceRegister.setNestedScrollingEnabled(false);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(getActivity(), FaceActivity.class);
            intent.putExtra("Face", lists.get(position));
            // Request code 10 is what onActivityResult matches to refresh the slots.
            startActivityForResult(intent, 10);
        });
        // Also called from onResume, so on first display the bad-face check runs twice.
        initNameList();
	}

    private void initFacePrint() {
        // Uses the user captured in initData, while the adapter below reads the current user from
        // the application again.
        List<FacePrint> facePrint = DataBaseService.getInstance().getFacePrintList(user);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvFacePrint.setLayoutManager(layoutManager);
        rvFacePrint.setHasFixedSize(true);
        rvFacePrint.setNestedScrollingEnabled(false);
        FacePrintAdapter printAdapter = new FacePrintAdapter(facePrint, EmployeeApplication.getInstance().getUserInfo(), options, imageLoader);
        printAdapter.bindToRecyclerView(rvFacePrint);
        rvFacePrint.setAdapter(printAdapter);
    }

	private void initNameList() {
		new AsyncTask<Void, Void, List<StaffFace>>() {

			@Override
			protected List<StaffFace> doInBackground(Void... params) {
				// Runs on the AsyncTask background thread; onPostExecute then applies the result
				// on the main thread.
				return EmployeeApplication.getInstance().getStaffBadFaces();
			}

			@Override
			protected void onPostExecute(List<StaffFace> result) {
				super.onPostExecute(result);
				// A null or empty result leaves existing flags untouched. Flags are only added
				// here, never cleared.
				if (result != null && result.size() != 0) {
					List<Face> list = RegisterFragment.this.lists;
					for (StaffFace face : result) {
						// frPhotoIndex is one-based: index 1 maps to lists[0], the "normal" slot.
						// An index outside 1..5 throws IndexOutOfBoundsException.
						Face newface = list.get(face.getFrPhotoIndex() - 1);
						newface.setBadFace(true);
						list.set(face.getFrPhotoIndex() - 1, newface);
					}

					// The adapter gets the same list instance, now carrying the updated bad flags.
					mAdapter.setNewData(list);
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		initNameList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ImageLoader is a process-wide singleton, so clearing its caches here also drops images
		// cached for other screens.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}

	private void initList() {
		String[] FacePositionArray = {getString(R.string.normal),
				getString(R.string.light),
				getString(R.string.dark),
				getString(R.string.sunlight),
				getString(R.string.night)};
		lists = new ArrayList<Face>();
		// Builds the five fixed slots with keys "1" to "5". A slot counts as registered only if
		// its photo id is non-zero and the photo file exists. For example, getFrPhotoId(3) == 0
		// leaves the "dark" slot unregistered.
		for (int i = 0; i < 5; i++) {
			Face face = new Face();
			face.setName(FacePositionArray[i]);
			face.setFaceId(user.getFrPhotoId(i + 1));
			face.setHasRegister(user.getFrPhotoId(i + 1) != 0 && FileUtil.hasFacePhoto(user, user.getFrPhotoId(i + 1)));
			face.setKey(String.valueOf(i + 1));
			lists.add(face);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			// Re-reads the user because FaceActivity may have changed the photo ids. Bad flags are
			// reset and are set again only when initNameList next runs.
			user = EmployeeApplication.getInstance().getUserInfo();
			for (int i = 0; i < 5; i++) {
				lists.get(i).setFaceId(user.getFrPhotoId(i + 1));
				lists.get(i).setHasRegister(user.getFrPhotoId(i + 1) != 0 && FileUtil.hasFacePhoto(user, user.getFrPhotoId(i + 1)));
				lists.get(i).setBadFace(false);
			}
			mAdapter.notifyDataSetChanged();

		}
	}

}
