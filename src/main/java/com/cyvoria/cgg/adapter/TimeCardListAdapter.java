/*
 * Copies the given CardItems into its own list and redraws every row. Each row shows a title and
 * time, and its time colour comes from ToolUtil.getTimeColor using the item's abnormal flags with
 * gray_dark and red. The T and G tags are hidden first and then handed to ToolUtil.showViewTG with
 * the same flags. Taps report the view and its current adapter position.
 */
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
import com.cyvoria.cgg.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only rows of one day's time card (item_punch_card): the punch's title and time, the time
 * in red when punched without a work spot, and the T / G tags for an out-of-order punch and a
 * punch without location.
 */
public class TimeCardListAdapter extends RecyclerView.Adapter<TimeCardListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    /**
     * This is the adapter's own list. setDatas copies into it, so later changes to the caller's
     * list do not show until setDatas is called again.
     */
    private final List<CardItem> datas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public TimeCardListAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<CardItem> cardItems) {
        // cardItems must be non-null, since addAll(null) throws a NullPointerException.
        datas.clear();
        datas.addAll(cardItems);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_punch_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CardItem item = datas.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvTime.setText(item.getTime());
        // The two colours are resolved here and passed in gray_dark, red order, with the abnormal
        // value deciding between them.
        holder.tvTime.setTextColor(ToolUtil.getTimeColor(item.getAbnormal(),
                ContextCompat.getColor(context, R.color.gray_dark), ContextCompat.getColor(context, R.color.red)));
        // Both tags are reset to GONE before showViewTG runs, so a recycled row never keeps the
        // previous row's tags. Note that showViewTG takes tvG before tvT.
        holder.tvT.setVisibility(View.GONE);
        holder.tvG.setVisibility(View.GONE);
        ToolUtil.showViewTG(item.getAbnormal(), holder.tvG, holder.tvT);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // datas is never null, because it is created with the adapter.
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvTime;
        final TextView tvT;
        final TextView tvG;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvT = itemView.findViewById(R.id.tv_t);
            tvG = itemView.findViewById(R.id.tv_g);
        }
    }
}
