/*
 * Shows the employer (company) list and lets the user pick which company the application works
 * with. Loading runs on a GetCompanyListThread, which fills the shared companys field from the
 * local database when offline or from the server when online, then posts a message code to
 * mHandler. The handler, on the UI thread, hides the progress dialog and builds the list or a
 * toast from that field. The screen reloads the same way after the add-employer or employer-detail
 * activity returns RESULT_OK. Choosing a company updates the adapter at once and stores it in the
 * application on a separate thread.
 */
package com.cyvoria.cgg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.activity.AddEmployerActivity;
import com.cyvoria.cgg.activity.EmployerDetailActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.adapter.CompanyAdapter;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.NetworkUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.view.DividerItemDecoration;
import com.cyvoria.cgg.view.ImageTextMenuView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 雇主列表界面
 */
public class EmployerListFragment extends Fragment {

    private RecyclerView rvEmployer;

    private TextView tvTip;
    private TextView tvTitle;

    private ArrayList<Company> companys;


    /**
     * Set in onDestroyView and cleared in onResume; the worker thread checks it only after a
     * server load, to skip posting results for a view that is gone.
     */
    private boolean isDestroy = false;

    private final Handler mHandler = new SoftHandler<EmployerListFragment>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the fragment has left its activity, since the code
            // below needs getString and the views.
            if (isDetached()) {
                return;
            }
            // Every message hides the progress dialog shown by initData or refresh, including the
            // failure case.
            DialogUtil.hideCustomProgressDialog();
            switch (msg.what) {
                // 25 is sent when the server gave no list, 8 after a server list was saved
                // locally, and 28 when the list was read from the local database while offline.
                case 25:
                    ToastUtil.makeTextImmediately(getString(R.string.fail_to_get_company), Toast.LENGTH_LONG);
                    break;
                case 8:
                    initRecyclerView();
                    break;
                case 28:
                    ToastUtil.makeTextImmediately(getString(R.string.read_form_local_toast), Toast.LENGTH_LONG);
                    initRecyclerView();
                    break;
                default:
                    break;
            }
        }

        // Reads the companys field that the worker thread just wrote; an empty list shows the tip
        // text instead of the list.
        private void initRecyclerView() {
            if (companys.isEmpty()) {
                rvEmployer.setVisibility(View.GONE);
                tvTip.setVisibility(View.VISIBLE);
            } else {
                tvTip.setVisibility(View.GONE);
                rvEmployer.setVisibility(View.VISIBLE);
                rvEmployer.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Adds the divider only once, since this method runs again on every refresh and
                // would otherwise stack dividers.
                if (rvEmployer.getItemDecorationCount() == 0) {
                    rvEmployer.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                }
                // The application's current company is passed in so the adapter can mark which
                // entry is selected.
                final CompanyAdapter adapter = new CompanyAdapter(getActivity(), companys, EmployeeApplication.getInstance().getCompany());
                rvEmployer.setAdapter(adapter);
                adapter.setOnItemClickListener((baseQuickAdapter, view1, i) -> {
                    Intent intent = new Intent(getActivity(), EmployerDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("company", companys.get(i));
                    intent.putExtras(bundle);
                    // Request code 7 makes onActivityResult reload the list when the detail screen
                    // returns RESULT_OK.
                    startActivityForResult(intent, 7);
                });
                adapter.setOnItemChildClickListener(((baseQuickAdapter, view12, i) -> {
                    // Child clicks are refused with a dialog when offline; otherwise only the
                    // iv_unChoose view switches the company.
                    if (!NetworkUtil.isNetworkConnected(getContext())) {
                        noNetworkDialog();
                    } else if (view12.getId() == R.id.iv_unChoose) {
                        // The adapter's selection and the confirmation dialog update right away;
                        // the application-wide company is set afterwards on ChangeCompanyThread.
                        adapter.setSelectedCompany(adapter.getData().get(i));
                        adapter.notifyDataSetChanged();
                        DialogUtil.dialog(getActivity(),
                                getString(R.string.change_company_success), null, getString(R.string.ok), null);
                        new ChangeCompanyThread(adapter.getData().get(i)).start();
                    }
                }));
            }
        }
    });

    private void noNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.bad_network));
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without a parent, so the layout root's own layout parameters are not applied
        // from a container.
        View view = inflater.inflate(R.layout.fra_employer, null);
        initView(view);
        initData();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        isDestroy = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroy = true;
    }

    private void initData() {

        // The load starts before the progress dialog is shown; the handler hides that dialog when
        // the thread reports back.
        new GetCompanyListThread().start();
        DialogUtil.showCustomProgressDialog(getActivity(),
                getString(R.string.loading));

        // An "isShow" argument set to true opens the add-employer screen as soon as the view is
        // built.
        if (getArguments() != null && getArguments().getBoolean("isShow")) {
            intent2AddEmployer();
        }

    }

    private void initView(View view) {

        ImageTextMenuView profileView = view.findViewById(R.id.profile);
        profileView.setText(R.string.profile_l);
        profileView.setImage(R.drawable.profile);
        profileView.setLinecolor(R.color.line_red);
        profileView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).switchFragmentTo(new ProfileFragment());
            }
        });

        ImageTextMenuView employerListView = view.findViewById(R.id.employerList);
        employerListView.setText(R.string.employer_list_l);
        employerListView.setImage(R.drawable.employer_list);
        employerListView.setLinecolor(R.color.line_blue);
        // This screen is already the employer list, so its own menu entry only resets the title.
        employerListView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateTitle();
            }
        });

        ImageTextMenuView registerView = view.findViewById(R.id.register);
        registerView.setText(R.string.face_record);
        registerView.setImage(R.drawable.register);
        registerView.setLinecolor(R.color.line_yellow);
        registerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).switchFragmentTo(new RegisterFragment());
            }
        });

        ImageTextMenuView facePrintView = view.findViewById(R.id.face_print);
        facePrintView.setText(R.string.fingerprint);
        facePrintView.setImage(R.drawable.tab_fingerprint);
        facePrintView.setLinecolor(R.color.line_yellow);
        facePrintView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).switchFragmentTo(new FingerprintFragment());
            }
        });

        View layHorizontal = view.findViewById(R.id.employerLine);
        layHorizontal.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line_blue));

        rvEmployer = view.findViewById(R.id.rv_employer);
        tvTip = view.findViewById(R.id.tv_tip);

        ImageView more = view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the hosting activity, through the event bus, to open or close its menu.
                EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
            }
        });

        tvTitle = view.findViewById(R.id.title);

        FloatingActionButton btnAdd = view.findViewById(R.id.fab);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent2AddEmployer();
            }
        });

        tvTitle.setText(R.string.employer_list);
    }

    private void intent2AddEmployer() {
        Intent intent = new Intent(getActivity(), AddEmployerActivity.class);
        // Request code 6 makes onActivityResult reload the list and check the photo count.
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            refresh();
            // After an employer is added, prompts for face registration when fewer than 2 photos
            // are stored.
            checkPhotoNumber();
        }
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    private void checkPhotoNumber() {
        if (ToolUtil.getPhotoCount() < 2) {
            dialogOfRegister(getActivity(), getString(R.string.note),
                    getString(R.string.register_2_photos),
                    getString(R.string.register_now), getString(R.string.later));
        }
    }

    private void dialogOfRegister(Activity activity, String title,
                                  String message, final String msgYes, String msgNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(title);
        builder.setMessage(message);
        if (msgYes != null) {
            // The positive button dismisses the dialog and then moves the host activity to the
            // register screen; it is only added when msgYes is non-null.
            builder.setPositiveButton(msgYes, (dialog, which) -> {
                dialog.dismiss();
                ((NavigationActivity) Objects.requireNonNull(getActivity())).switch2RegisterFragment();
            });
        }
        if (msgNo != null) {
            builder.setNegativeButton(msgNo, (dialog, which) -> dialog.dismiss());
        }
        builder.setCancelable(false);
        builder.show();
    }

    private void refresh() {
        // Same load as initData, used after the add or detail activity returns RESULT_OK.
        new GetCompanyListThread().start();
        DialogUtil.showCustomProgressDialog(getActivity(),
                getString(R.string.loading));
    }


    private void updateTitle() {
        tvTitle.setText(R.string.employer_list);
    }


    private class GetCompanyListThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Offline: reads the cached list and always posts 28, whether or not the view was
            // destroyed.
            if (!ToolUtil.checkNetworkState(EmployerListFragment.this.getActivity())) {
                companys = DataBaseService.getInstance().getCompanyList();
                mHandler.sendEmptyMessage(28);

            } else {
                Map<String, Object> returnMap = HttpUtil.getCompanys();
                // On a token timeout the thread returns without posting any message, so the
                // handler does not run for this load.
                if ("tokenTimeOut".equals(returnMap.get("broadcastType"))) {
                    return;
                }
                companys = (ArrayList<Company>) returnMap.get("companys");

                // Checked only after the server call, so a view destroyed meanwhile gets no
                // message.
                if (isDestroy) {
                    return;
                }
                if (companys == null) {
                    mHandler.sendEmptyMessage(25);

                } else {
                    // An empty list clears the selected company; a non-empty list only defaults to
                    // its first entry when none is selected yet.
                    if (companys.isEmpty()) {
                        EmployeeApplication.getInstance().setCompany(null);
                    } else if (EmployeeApplication.getInstance().getCompany() == null) {
                        EmployeeApplication.getInstance().setCompany(companys.get(0));
                    }
                    // Saves the server list locally so the offline path can read it later.
                    DataBaseService.getInstance().saveCompanyList(companys);
                    mHandler.sendEmptyMessage(8);
                }
            }

        }
    }

    /**
     * Stores the chosen company in the application object off the UI thread; the adapter selection
     * has already been updated by the click handler.
     */
    private class ChangeCompanyThread extends Thread {
        private final Company mCompany;

        public ChangeCompanyThread(Company company) {
            mCompany = company;
        }

        @Override
        public void run() {
            super.run();
            EmployeeApplication.getInstance().setCompany(mCompany);
        }
    }
}
