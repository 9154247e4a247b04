package com.cyvoria.cgg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.data.CardItem;
import com.cyvoria.cgg.staff.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The six punch rows of one day. A row not yet punched offers the punch (punchCard); a punched row
 * shows its time, coloured by its abnormal bits, and a tap on it asks to overwrite (click). Punches
 * the shift does not need are dimmed.
 */
public class PunchListAdapter extends RecyclerView.Adapter<PunchListAdapter.ViewHolder> {

    private static final String MISSED = "MISSED";

    public interface punchDetailClick {
        /** A punched row was tapped. */
        void click(int position);

        /** An unpunched row was tapped. */
        void punchCard(int position);
    }

    private final Context mContext;
    private final List<CardItem> mItems = new ArrayList<>();
    private punchDetailClick mPunchDetailClick;

    public PunchListAdapter(Context context, List<CardItem> items) {
        mContext = context;
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void setPunchDetailClick(punchDetailClick punchDetailClick) {
        mPunchDetailClick = punchDetailClick;
    }

    public void setNewData(List<CardItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_punch_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CardItem item = mItems.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.itemView.setAlpha(item.isNeed() ? 1f : 0.5f);
        if (item.isPunched()) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvShow.setVisibility(View.GONE);
            holder.tvTime.setText(item.getTime());
            holder.tvTime.setTextColor(ContextCompat.getColor(mContext, timeColor(item)));
            String otherDay = otherDay(item);
            holder.tvDate.setVisibility(otherDay.isEmpty() ? View.GONE : View.VISIBLE);
            holder.tvDate.setText(otherDay);
        } else {
            holder.tvTime.setVisibility(View.GONE);
            holder.tvDate.setVisibility(View.GONE);
            holder.tvShow.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (mPunchDetailClick == null || adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (mItems.get(adapterPosition).isPunched()) {
                mPunchDetailClick.click(adapterPosition);
            } else {
                mPunchDetailClick.punchCard(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Red for a missed punch or one away from any work spot (bit 1); orange for out of order (2),
     * no position (4) or punched again (16); green otherwise.
     */
    private static int timeColor(CardItem item) {
        int abnormal = item.getAbnormal();
        if (MISSED.equals(item.getTime()) || (abnormal & 1) != 0) {
            return R.color.red;
        }
        if ((abnormal & (2 | 4 | 16)) != 0) {
            return R.color.orange;
        }
        return R.color.green;
    }

    /**
     * "MM-dd" of the punch when it was made on another day than its timesheet day, else "".
     */
    private static String otherDay(CardItem item) {
        String record = item.getRecord();
        if (record.length() < 10 || item.getDate() == 0) {
            return "";
        }
        String sheetDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(item.getDate()));
        return sheetDay.equals(record.substring(0, 10)) ? "" : record.substring(5, 10);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvTime;
        final TextView tvDate;
        final TextView tvShow;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvShow = itemView.findViewById(R.id.tv_show);
        }
    }
}
