/*
 * Shows a list of already formatted strings, one TextView row per string, with no parsing or
 * reformatting of its own; LeaveEnquiryDetailFragment feeds it the application's days converted to
 * yyyy/MM/dd.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * The days of a leave application, one row per day, each item already formatted for display.
 */
public class LeaveEnquiryDetailAdapter extends RecyclerArrayAdapter<String> {

    private final Context mContext;

    public LeaveEnquiryDetailAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates item_date_detail, and its tv_date view receives the string unchanged.
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_date_detail, parent, false));
    }

    static class ItemHolder extends BaseViewHolder<String> {
        TextView tvDate;

        ItemHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            tvDate.setText(data);
        }
    }
}
