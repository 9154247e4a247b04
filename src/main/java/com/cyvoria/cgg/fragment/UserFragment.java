/*
 * Builds the signed-in user's home screen from the application-wide user and company data. It
 * shows a time-of-day greeting, the user's name, the company name when one is set, a profile
 * picture decoded from base64 and a background image, both images loaded with Glide. The main
 * button routes through the hosting NavigationActivity to the employer list, the register screen
 * or the punch-card screen. The choice depends on whether a company is set and on the photo count.
 * A menu icon posts a "toggleMenu" NavigationEvent on the default EventBus.
 */
package com.cyvoria.cgg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

public class UserFragment extends Fragment {

    private boolean hasCWS=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fra_user,null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view){
        UserInfo employee= EmployeeApplication.getInstance().getUserInfo();
        ((ImageView) view.findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
            }
        });
        TextView titleView= (TextView) view.findViewById(R.id.title);
        Button btnCamera= (Button) view.findViewById(R.id.bt_punchCard);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a NavigationActivity, otherwise this cast throws
                // ClassCastException on the click.
                NavigationActivity act= (NavigationActivity) getActivity();
                if(EmployeeApplication.getInstance().getCompany()!=null){
                    // With a company set, a photo count below 2 (0 or 1) leads to registration,
                    // and a count of 2 or more leads to the punch-card screen.
                    if(ToolUtil.getPhotoCount()<2){
                        act.switch2RegisterFragment();
                    }else{
                        act.switch2PunchCardFragment();
                    }
                }else{
                    // Without a company the photo count is not checked at all, and the user is
                    // sent to the employer list first.
                    act.switch2EmployerListFragment();
                }
            }
        });
        titleView.setText(R.string.title_activity_login);
        TextView tvHello= (TextView) view.findViewById(R.id.tv_hello);
        // The three checks are separate ifs; a state matching none of the three strings leaves
        // tvHello with the text from its layout.
        String state= ToolUtil.getStateOfNow(getActivity());
        if(state.equals(getString(R.string.morning))){
            tvHello.setText(getString(R.string.good_morning));
        }
        if(state.equals(getString(R.string.afternoon))){
            tvHello.setText(getString(R.string.good_afternoon));
        }
        if(state.equals(getString(R.string.evening))){
            tvHello.setText(getString(R.string.good_evening));
        }
        TextView tvName= (TextView) view.findViewById(R.id.tv_name);

        tvName.setText(EmojiUtil.unicodeToUtf8(employee.getName()));
        TextView tvCompany= (TextView) view.findViewById(R.id.tv_company);
        Company company=EmployeeApplication.getInstance().getCompany();
        // Without a company, the view keeps the visibility and text set in the layout.
        if(company!=null){
            tvCompany.setVisibility(View.VISIBLE);
            tvCompany.setText(company.getCompanyName());
        }
        ImageView ivHead= (ImageView) view.findViewById(R.id.iv_head);
        // The icon is sent to Glide as raw bytes decoded from the base64 string, so Glide decodes
        // the image format itself.
        byte[] decodedString = ToolUtil.getByteFromBase64(employee.getEncodedIcon());
        Glide.with(getActivity()).load(decodedString).into(ivHead);

        ImageView ivBackground= (ImageView) view.findViewById(R.id.iv_background);
        Glide.with(getActivity()).load(R.drawable.head_background).centerCrop().into(ivBackground);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void initData(){
    }
}
