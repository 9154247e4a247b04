/*
 * Shows a face-print screen: menu rows that swap the host NavigationActivity's fragment, and a
 * vertical list of the current user's face prints loaded from FacePrintRepository. onCreateView
 * first wires the views, then builds the image options and reads the user, then fills the list.
 * That order matters because the adapter needs rvFacePrint and the user, options and ImageLoader
 * that initData sets up. The ImageLoader singleton is shared with the adapter and has its b and f
 * methods called when the fragment is destroyed.
 */
package com.cyvoria.cgg.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvoria.cgg.AppConfig;
import com.cyvoria.cgg.dao.FacePrintRepository;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.adapter.FacePrintAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.util.TitleHelper;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.view.ImageTextMenuView;
import com.c.a.b.c.b_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FacePrintFragment extends Fragment implements View.OnClickListener {

    private ImageTextMenuView profile;
    private ImageTextMenuView employerList;
    private ImageTextMenuView register;
    private ImageTextMenuView itmvFacePrint;
    private View facePrintLine;
    private RecyclerView rvFacePrint;
    private ImageView more;
    private TextView title;

    private UserInfo user;
    private AppConfig config;

    /**
     * Assigned in initData; onDestroy calls into it, so it relies on onCreateView having run
     * before destruction.
     */
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options;

    private int index;

    private void initData() {
        config = new AppConfig(getActivity());
        // The builder's a, b and c calls each receive the avatar drawable, so every placeholder
        // case shows the same avatar; EXACTLY_STRETCHED scales images to fill their target size.
        options = new DisplayImageOptions.Builder()
                .a(R.drawable.avatar)
                .b(R.drawable.avatar)
                .c(R.drawable.avatar)
                .a(true).b(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new b_2()).build();
        user = EmployeeApplication.getInstance().getUser();
        imageLoader = ImageLoader.getInstance();
    }

    private void initFacePrint() {
        // Face prints are read for the user captured in initData, while the adapter below gets a
        // fresh getUser() result; both come from the same application singleton.
        List<FacePrint> faceprints = FacePrintRepository.getInstance().getByUser(user);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvFacePrint.setLayoutManager(layoutManager);
        FacePrintAdapter facePrintAdapter = new FacePrintAdapter(getContext(), faceprints, EmployeeApplication.getInstance().getUser(), options, imageLoader);
        // The adapter receives the RecyclerView through bindToRecyclerView before setAdapter
        // attaches it for display.
        facePrintAdapter.bindToRecyclerView(rvFacePrint);
        rvFacePrint.setAdapter(facePrintAdapter);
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


        itmvFacePrint = (ImageTextMenuView) view.findViewById(R.id.face_print);
        itmvFacePrint.setText(R.string.ad_hoc_faceprint);
        itmvFacePrint.setImage(R.drawable.register);
        itmvFacePrint.setLinecolor(R.color.line_yellow);
        itmvFacePrint.setOnClickListener(this);

        facePrintLine = view.findViewById(R.id.face_print_line);
        // The divider line uses the same yellow as the register and face-print rows.
        facePrintLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line_yellow));
        rvFacePrint = (RecyclerView) view.findViewById(R.id.rv_face_print);
        more = (ImageView) view.findViewById(R.id.more);
        more.setOnClickListener(this);
        // The title view is looked up through the support library's R.id.title, and TitleHelper
        // fills it with the face-print string.
        title = (TextView) view.findViewById(android.support.v4.R.id.title);
        TitleHelper.setTitle(title, getString(R.string.ad_hoc_faceprint), getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each branch casts the host to NavigationActivity, so this fragment must be shown inside
        // that activity; any id not listed here does nothing.
        switch (v.getId()) {
            case R.id.profile:
                ((NavigationActivity) getActivity()).replaceFragment(new ProfileFragment());
                break;
            case R.id.employerList:
                ((NavigationActivity) getActivity()).replaceFragment(new EmployerListFragment());
                break;
            case R.id.register:
                ((NavigationActivity) getActivity()).replaceFragment(new RegisterFragment());
                break;
            case R.id.more:
                ((NavigationActivity) getActivity()).toggleMenu();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face_print, null);
        // initView must come before initFacePrint, which writes into the rvFacePrint view that
        // initView finds.
        initView(view);
        initData();
        initFacePrint();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.b();
        imageLoader.f();

    }
}
