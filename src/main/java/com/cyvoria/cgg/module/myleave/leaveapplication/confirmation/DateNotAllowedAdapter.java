/*
 * Shows the dates on which leave cannot be taken, one row per date with its date text and a
 * localized reason. An optional header view, set through setHeader, takes position 0 and pushes
 * every data row down by one. getItemViewType, getItemCount and onBindViewHolder all check whether
 * headerView is null to decide where that offset applies.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication.confirmation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.cyvoria.cgg.module.myleave.model.DateNotAllowed;
import com.cyvoria.cgg.staff.R;

import java.util.List;

public class DateNotAllowedAdapter extends RecyclerView.Adapter {
    /**
     * Rows to display; a null list makes the adapter report no rows at all, even when a header is
     * set.
     */
    private List<DateNotAllowed> list;
    private Context mContext;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    /**
     * Null until setHeader is called, and every position calculation depends on whether it is set.
     */
    private View headerView;

    public DateNotAllowedAdapter(List<DateNotAllowed> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnViewHolder;

        // The header holder wraps the supplied view itself, so it is only created once a header
        // exists.
        if (headerView != null && viewType == TYPE_HEADER)
            returnViewHolder = new HeaderViewHolder(headerView);
        else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_date_not_allowed, parent, false);
            returnViewHolder = new DateNotAllowedViewHolder(view);
        }
        return returnViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding because the header view arrives already filled in from
        // outside.
        if (getItemViewType(position) == TYPE_HEADER) {

        } else if (getItemViewType(position) == TYPE_NORMAL) {
            DateNotAllowedViewHolder dateNotAllowedHolder = (DateNotAllowedViewHolder) holder;
            // The header, when present, occupies position 0
            int index = headerView == null ? position : position - 1;
            DateNotAllowed dateNotAllowed = list.get(index);
            dateNotAllowedHolder.tvDate.setText(dateNotAllowed.getDate());
            dateNotAllowedHolder.tvReason.setText(getTranslateString(dateNotAllowed.getReason()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    /**
     * Counts one extra row for the header, so three dates with a header give 4 and without one
     * give 3.
     */
    @Override
    public int getItemCount() {
        if (headerView == null) {
            if (list != null)
                return list.size();
        } else {
            if (list != null)
                return list.size() + 1;
        }
        return 0;
    }

    /**
     * Reports an insert at position 0, so the RecyclerView shifts the existing rows down rather
     * than rebinding the whole list.
     */
    public void setHeader(View header) {
        headerView = header;
        notifyItemInserted(0);
    }

    /**
     * Maps a reason key to a string resource; an unknown or null key gives an empty string, and
     * calling equals on the literal avoids a null pointer error.
     */
    private String getTranslateString(String key) {
        if ("frozen".equals(key)) {
           return mContext.getString(R.string.frozen);
        } else if ("leaveApplied".equals(key)) {
            return mContext.getString(R.string.leave_applied);
        } else if ("leaveExists".equals(key)) {
            return mContext.getString(R.string.leave_exists);
        } else if ("publicHoliday".equals(key)) {
            return mContext.getString(R.string.public_holiday);
        } else if ("restDay".equals(key)) {
            return mContext.getString(R.string.rest_day);
        }
        return "";
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Looks up the two text views once per inflated row so that binding does not search the layout
     * again.
     */
    static class DateNotAllowedViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvReason;

        public DateNotAllowedViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            tvReason = (TextView) itemView.findViewById(R.id.tv_reason);
        }
    }
}
