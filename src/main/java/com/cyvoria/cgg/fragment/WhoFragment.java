/*
 * Shows one tab of today's attendance lists at a time and reloads it from the server whenever a
 * tab is chosen or a search is submitted. onCreateView wires up the five tabs, the list and the
 * search box, then selects the first tab, which starts the first load. Each load shows a progress
 * dialog and runs one server call on a GetEmployeesThread. The thread reports back through the
 * main-looper handler, which hides the dialog and passes the list to WhoAdapter only if the
 * reply's tab still equals currentTab. The adapter's filter narrows that list locally as the user
 * types.
 */
package com.cyvoria.cgg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.activity.WhoActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.EmployeeInfo;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.SearchFilter;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.view.ImageTextMenuView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Who's in today: the colleagues in, resting, late, off or leaving early, one tab each. Typing
 * filters the loaded list by name or department; the search key asks the server again with the
 * text. A row opens that colleague's time card for today (WhoActivity).
 */
public class WhoFragment extends Fragment {
    /**
     * Tab numbers serve both as indexes into tabs and as the tab sent with each load;
     * GetEmployeesThread treats any value other than 1 to 4 as the "in" list.
     */
    private static final int TAB_IN = 0;
    private static final int TAB_REST = 1;
    private static final int TAB_LATE = 2;
    private static final int TAB_ABSENT = 3;
    private static final int TAB_EARLY = 4;

    /**
     * Filled by initTab in onCreateView; selectTab loops over all five slots, so every slot must
     * be set before the first selectTab call.
     */
    private final ImageTextMenuView[] tabs = new ImageTextMenuView[5];
    private EditText etSearch;
    private WhoAdapter adapter;
    /**
     * Read on the main thread by loadEmployees and by the handler, which drops replies for a tab
     * no longer shown.
     */
    private int currentTab = TAB_IN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_who, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.who_in);
        view.findViewById(R.id.more).setOnClickListener(v -> EventBus.getDefault().post(new NavigationEvent("toggleMenu")));

        // These five calls must come before selectTab(TAB_IN) below, because selectTab recolours
        // every entry of tabs.
        initTab(view, TAB_IN, R.id.whoIn, R.string.who_in_l, R.drawable.who_in);
        initTab(view, TAB_REST, R.id.whoRest, R.string.who_rest_l, R.drawable.who_off);
        initTab(view, TAB_LATE, R.id.whoLate, R.string.who_late_l, R.drawable.who_late);
        initTab(view, TAB_ABSENT, R.id.whoAbsent, R.string.who_absent_l, R.drawable.who_absent);
        initTab(view, TAB_EARLY, R.id.whoEarly, R.string.who_early_l, R.drawable.who_early);

        ListView listView = view.findViewById(R.id.whoListView);
        // tv_tip replaces the list whenever the adapter's count is zero, so an empty reply and a
        // search that matches nobody look the same.
        listView.setEmptyView(view.findViewById(R.id.tv_tip));
        adapter = new WhoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            Intent intent = new Intent(getActivity(), WhoActivity.class);
            // getItem reads the filtered list, so position is the row as displayed, not an index
            // into the unfiltered server list.
            intent.putExtra("EmployeeInfo", adapter.getItem(position));
            startActivity(intent);
        });

        etSearch = view.findViewById(R.id.search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filter.filter runs in the background and sends no request; it only narrows the
                // list last loaded, and the rows change when publishResults runs.
                adapter.getFilter().filter(s);
            }
        });
        // Only the keyboard's search action reloads; returning false for other actions leaves them
        // to the default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadEmployees();
                return true;
            }
            return false;
        });
        ImageView searchImage = view.findViewById(R.id.searchImage);
        searchImage.setOnClickListener(v -> loadEmployees());

        // Starts the first load; tabs, adapter and etSearch must already be set because selectTab
        // and loadEmployees use them.
        selectTab(TAB_IN);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a dialog left open by a load still running when the fragment is destroyed.
        DialogUtil.hideCustomProgressDialog();
    }

    private void initTab(View view, int tab, int id, int text, int image) {
        ImageTextMenuView menuView = view.findViewById(id);
        menuView.setText(text);
        menuView.setImage(image);
        menuView.setLinecolor(R.color.line_blue);
        menuView.setOnClickListener(v -> selectTab(tab));
        tabs[tab] = menuView;
    }

    private void selectTab(int tab) {
        // Set before loading so both the request and the later tab check in the handler use the
        // new tab.
        currentTab = tab;
        int selected = ContextCompat.getColor(requireContext(), R.color.orange);
        int unselected = ContextCompat.getColor(requireContext(), R.color.transparent);
        for (int i = 0; i < tabs.length; i++) {
            // Exactly one tab gets the orange marker and the other four are set transparent.
            tabs[i].setMenuColor(i == tab ? selected : unselected);
        }
        loadEmployees();
    }

    private void loadEmployees() {
        // Each call opens the dialog and starts its own thread, and earlier threads keep running;
        // the tab check in the handler keeps only the reply that matches currentTab.
        DialogUtil.showCustomProgressDialog(requireContext(), getString(R.string.loading));
        // The tab and search text are read now on the main thread, so later edits or tab switches
        // do not change this request.
        new GetEmployeesThread(currentTab, etSearch.getText().toString()).start();
    }

    /**
     * Posts 28 when there is no network, 35 with the list (arg1 = its tab), 36 when none came
     * back, 0 (hide the dialog only) on a token timeout or a lost employment, which HttpUtil has
     * already broadcast.
     */
    private class GetEmployeesThread extends Thread {
        private final int tab;
        private final String searchText;

        GetEmployeesThread(int tab, String searchText) {
            this.tab = tab;
            this.searchText = searchText;
        }

        @Override
        public void run() {
            super.run();
            if (!ToolUtil.checkNetworkState(getActivity())) {
                handler.sendEmptyMessage(28);
                return;
            }
            // HttpUtil sends the company id under the key employmentId.
            long companyId = EmployeeApplication.getInstance().getCompany().getCompanyId();
            // Every list is asked for today, from the start of today.
            String date = ToolUtil.getTodayStartTimeStr();
            Map<String, Object> result;
            // The tab number picks the server call; the default branch serves TAB_IN and any
            // unexpected value.
            switch (tab) {
                case TAB_REST:
                    result = HttpUtil.getEmployeeWhosRest(companyId, date, searchText);
                    break;
                case TAB_LATE:
                    result = HttpUtil.getEmployeeWhosLate(companyId, date, searchText);
                    break;
                case TAB_ABSENT:
                    result = HttpUtil.getEmployeeWhosAbsent(companyId, date, searchText);
                    break;
                case TAB_EARLY:
                    result = HttpUtil.getEmployeeWhosEarlyLeave(companyId, date, searchText);
                    break;
                default:
                    result = HttpUtil.getEmployeeWhosIn(companyId, date, searchText);
                    break;
            }
            // Checked before employeeInfos, so a session failure ends with the dialog hidden and
            // no failure toast.
            Object broadcastType = result.get("broadcastType");
            if ("tokenTimeOut".equals(broadcastType) || "noSuchEmployment".equals(broadcastType)) {
                handler.sendEmptyMessage(0);
                return;
            }
            // Only a null list counts as a failure; an empty list is still delivered and the empty
            // view appears.
            List<EmployeeInfo> employeeInfos = (List<EmployeeInfo>) result.get("employeeInfos");
            if (employeeInfos == null) {
                handler.sendEmptyMessage(36);
            } else {
                // arg1 carries the tab this request was made for, so the handler can compare it
                // with currentTab.
                handler.obtainMessage(35, tab, 0, employeeInfos).sendToTarget();
            }
        }
    }

    /**
     * Bound to the main looper, so handleMessage touches views on the main thread although the
     * messages come from GetEmployeesThread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including 0 and replies for an old tab, and before the
            // isAdded check, so the dialog never stays up.
            DialogUtil.hideCustomProgressDialog();
            // Once the fragment is detached, getString and the views are not used.
            if (!isAdded()) return;
            switch (msg.what) {
                case 28:
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    break;
                case 35:
                    // A reply for a tab the user has already left is dropped.
                    if (msg.arg1 == currentTab) {
                        // setData only builds a new filter over the list. Filtering with the
                        // current search text is what replaces the rows, so a query typed during
                        // the load still applies to the fresh list.
                        adapter.setData((List<EmployeeInfo>) msg.obj);
                        adapter.getFilter().filter(etSearch.getText());
                    }
                    break;
                case 36:
                    ToastUtil.makeTextImmediately(getString(R.string.fail_to_get_data), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rows of who_item: name, department and position. Shows what the SearchFilter keeps.
     */
    private class WhoAdapter extends BaseAdapter implements Filterable {
        /**
         * The list the ListView reads; it starts empty and is replaced only by publishResults.
         */
        private List<EmployeeInfo> shown = new ArrayList<>();
        private SearchFilter filter = createFilter(shown);

        void setData(List<EmployeeInfo> employeeInfos) {
            // The old rows stay on screen until the new filter publishes its first result.
            filter = createFilter(employeeInfos);
        }

        private SearchFilter createFilter(List<EmployeeInfo> employeeInfos) {
            return new SearchFilter(employeeInfos) {
                @Override
                protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    // Filter calls publishResults on the main thread, so replacing shown and
                    // notifying here stays in step with the ListView.
                    shown = (List<EmployeeInfo>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public EmployeeInfo getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return shown.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and all three text views are set again, so nothing from
            // the previous row remains.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.who_item, parent, false);
            }
            EmployeeInfo employeeInfo = shown.get(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(employeeInfo.getName());
            ((TextView) view.findViewById(R.id.tv_department)).setText(employeeInfo.getDepartment());
            ((TextView) view.findViewById(R.id.tv_position)).setText(employeeInfo.getPosition());
            return view;
        }
    }
}
