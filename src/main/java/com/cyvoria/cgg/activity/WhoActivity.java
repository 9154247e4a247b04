/*
 * Shows one employee's time-card entries for today in a list and opens a detail screen for a
 * tapped entry. onCreate reads the EmployeeInfo extra and starts GetTimeRecordsThread behind a
 * progress dialog, then sets the title and builds the RecyclerView. The thread fetches records
 * over HTTP and reports back with a message code through a handler created on the main thread; the
 * handler closes the dialog and either shows a toast or fills the header and list from the first
 * record. The shared field timeRecord is written by the thread before it sends message 35 and read
 * by the handler and the click listener after that.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.adapter.TimeCardListAdapter;
import com.cyvoria.cgg.data.CardItem;
import com.cyvoria.cgg.data.EmployeeInfo;
import com.cyvoria.cgg.data.TimeRecord;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Map;

/*
describe：各打卡记录页面汇总
*/
public class WhoActivity extends BaseActivity {

    /**
     * Stays 0 when the EmployeeInfo extra is missing; it is used both in the request and as an
     * extra for the detail screen.
     */
    private long employmentId;
    private EmployeeInfo employee;
    private TimeCardListAdapter adapter;
    /**
     * First record of the response, written on the worker thread and read on the main thread once
     * message 35 has been handled.
     */
    private TimeRecord timeRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who);
        // The thread starts before initView, but its result arrives through the main-thread
        // handler, which cannot run until onCreate returns, so adapter already exists when message
        // 35 is handled.
        initData();
        initView();
    }


    private void initData() {
        employee = (EmployeeInfo)getIntent().getSerializableExtra("EmployeeInfo");
        if(employee!=null)
            employmentId = employee.getId();
        DialogUtil.showCustomProgressDialog(this,getString(R.string.waiting));
        new GetTimeRecordsThread().start();
    }

    /*
    describe：初始化界面
    */
    private void initView(){
        TextView tv_title = (TextView) findViewById(R.id.title);
        tv_title.setText(employee.getName());
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(v->finish());
        initRecyclerView();
    }

    private void initRecyclerView(){
        RecyclerView recycleView = (RecyclerView) findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new TimeCardListAdapter(this);
        recycleView.setAdapter(adapter);
        // The tapped position is turned into a record id by getRecordId and passed on with the
        // employee's name and employment id.
        adapter.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(this,PunchRecordDetailActivity.class);
            intent.putExtra("recordId",getRecordId(timeRecord,position));
            intent.putExtra("userName",employee.getName());
            intent.putExtra("employmentId",employmentId);
            startActivity(intent);
        });
    }

    /*
    describe：获取记录id
    */
    private long getRecordId(TimeRecord timeRecord,int position){
        // Positions 0 to 5 select the six getOri…RecordId getters in the order listed, e.g.
        // position 3 returns getOriWorkOutRecordId(); any other position falls back to
        // getOriWorkInRecordId().
        long recordId;
        switch (position){
            case 0:
                recordId = timeRecord.getOriWorkInRecordId();
                break;
            case 1:
                recordId = timeRecord.getOriLunchOutRecordId();
                break;
            case 2:
                recordId = timeRecord.getOriLunchInRecordId();
                break;
            case 3:
                recordId = timeRecord.getOriWorkOutRecordId();
                break;
            case 4:
                recordId = timeRecord.getOriOtInRecordId();
                break;
            case 5:
                recordId = timeRecord.getOriOtOutRecordId();
                break;
            default:
                recordId = timeRecord.getOriWorkInRecordId();
                break;
        }
        return recordId;
    }

    private class GetTimeRecordsThread extends Thread{
        @Override
        public void run() {
            super.run();
            if(ToolUtil.checkNetworkState(WhoActivity.this)){
                // Today's start time string is passed for both range arguments.
                Map<String,Object> map = HttpUtil.getEmployeeTimeRecords(employmentId, ToolUtil.getTodayStartTimeStr(),ToolUtil.getTodayStartTimeStr());
                // For these two broadcast types the thread ends without sending any message to the
                // handler.
                if("tokenTimeOut".equals(map.get("broadcastType"))){
                    return;
                }
                if("noSuchEmployment".equals(map.get("broadcastType"))){
                    return;
                }
                ArrayList<TimeRecord> timeRecords = (ArrayList<TimeRecord>) map.get("timeRecords");
                // Both a null or empty list and a filled list send a message; only the first
                // record of a filled list is kept.
                if(timeRecords!=null && !timeRecords.isEmpty()){
                    timeRecord = timeRecords.get(0);
                    handler.sendEmptyMessage(35);
                }else {
                    handler.sendEmptyMessage(36);
                }
            }else {
                // Without network no request is made, and the handler shows the bad-network toast.
                handler.sendEmptyMessage(28);
            }
        }
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed for every message before its code is examined,
            // including codes the switch does not handle.
            DialogUtil.hideCustomProgressDialog();
            switch (msg.what){
                case 28:
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network),Toast.LENGTH_SHORT);
                    break;
                case 35:
                    showHeader(timeRecord);
                    // CardItem builds the list items from the record, and the adapter displays
                    // them.
                    adapter.setDatas(CardItem.getFromTimeRecord(timeRecord, WhoActivity.this));
                    break;
                case 36:
                    ToastUtil.makeTextImmediately(getString(R.string.fail_to_get_data),Toast.LENGTH_SHORT);
                    break;
            }
        }

        /*
        describe：显示提示语
        */
        private void showHeader(TimeRecord timeRecord){
            TextView tv_header = (TextView)findViewById(R.id.tv_header);
            // A null or empty shift instruction hides the header; otherwise the header is shown
            // with that text.
            if(timeRecord.getShiftInstruction()==null || timeRecord.getShiftInstruction().isEmpty()){
                tv_header.setVisibility(View.GONE);
            }else {
                tv_header.setVisibility(View.VISIBLE);
                tv_header.setText(timeRecord.getShiftInstruction());
            }
        }
    };


}
