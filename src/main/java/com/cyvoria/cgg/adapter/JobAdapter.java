/*
 * Built on EasyRecyclerView's RecyclerArrayAdapter, which holds the Job list and hands each item
 * to its holder's setData. This class only supplies that holder. The holder maps two known status
 * codes to localized labels and passes the free-text fields through EmojiUtil.unicodeToUtf8. It
 * formats the scheduled times with ToolUtil.formatTime.
 */
package com.cyvoria.cgg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvoria.cgg.data.Job;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the job list: number, status, type, description, client and scheduled times.
 */
public class JobAdapter extends RecyclerArrayAdapter<Job> {

    public JobAdapter(Context context, ArrayList<Job> jobs) {
        super(context, jobs);
    }

    /**
     * The capitalized OnCreateViewHolder is the library's hook, not RecyclerView's own method.
     * Every view type gets a JobViewHolder.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new JobViewHolder(parent);
    }

    private static class JobViewHolder extends BaseViewHolder<Job> {
        private final TextView tvNo;
        private final TextView tvStatus;
        private final TextView tvJobType;
        private final TextView tvDesc;
        private final TextView tvName;
        private final TextView tvTimeStart;
        private final TextView tvTimeEnd;

        JobViewHolder(ViewGroup parent) {
            // The row is inflated against the parent so that its layout params apply, but it is
            // not attached, because the RecyclerView adds it itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job, parent, false));
            tvNo = itemView.findViewById(R.id.tv_no);
            tvStatus = itemView.findViewById(R.id.tv_status_tips);
            tvJobType = itemView.findViewById(R.id.tv_jobType);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTimeStart = itemView.findViewById(R.id.tv_timeStart);
            tvTimeEnd = itemView.findViewById(R.id.tv_timeEnd);
        }

        @Override
        public void setData(Job job) {
            tvNo.setText(job.getJobNo());
            // R.array.status lists open, done, all in this order.
            String[] statusLabels = itemView.getResources().getStringArray(R.array.status);
            // The comparison is exact and case-sensitive, with the literal first so a null status
            // cannot throw. Any other value, such as "pending", is shown raw.
            if ("open".equals(job.getStatus())) {
                tvStatus.setText(statusLabels[0]);
            } else if ("done".equals(job.getStatus())) {
                tvStatus.setText(statusLabels[1]);
            } else {
                tvStatus.setText(job.getStatus());
            }
            // The type, description and client name all go through EmojiUtil.unicodeToUtf8 before
            // display.
            tvJobType.setText(EmojiUtil.unicodeToUtf8(job.getJobType()));
            tvDesc.setText(EmojiUtil.unicodeToUtf8(job.getJobDesc()));
            tvName.setText(EmojiUtil.unicodeToUtf8(job.getClientName()));
            // Both the start and end values go through ToolUtil.formatTime.
            tvTimeStart.setText(ToolUtil.formatTime(job.getScheduledStart()));
            tvTimeEnd.setText(ToolUtil.formatTime(job.getScheduledEnd()));
        }
    }
}
