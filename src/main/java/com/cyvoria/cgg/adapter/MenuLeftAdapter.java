/*
 * Draws drawer rows of icon and title from MenuItem records. Each row's background is chosen on
 * every bind by comparing its position with selectedPosition. Taps only report the adapter
 * position and do not move the selection, so the caller must call setSelectedPosition and then
 * notify.
 */
package com.cyvoria.cgg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.data.MenuItem;
import com.cyvoria.cgg.staff.R;

import java.util.List;

/**
 * Rows of the drawer menu (left_menu_item: icon and title). The selected row is drawn on
 * blue_background, the others on gray; -1 selects none.
 */
public class MenuLeftAdapter extends RecyclerView.Adapter<MenuLeftAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(MenuLeftAdapter adapter, View view, int position);
    }

    private final Context context;
    private final List<MenuItem> items;
    /**
     * Positions start at 0, so -1 never matches a row.
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public MenuLeftAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only stores the value. For example, moving the selection from 2 to 4 needs rows 2 and 4
     * rebound, through notifyItemChanged on both or notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.left_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuItem item = items.get(position);
        holder.ivMenu.setImageResource(item.getIcon());
        holder.tvMenu.setText(item.getTitle());
        // The background is set on every bind so a recycled row does not keep the previous row's
        // highlight.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.blue_background : R.color.gray));
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // items must be non-null, because size() is called on it directly.
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivMenu;
        final TextView tvMenu;

        ViewHolder(View itemView) {
            super(itemView);
            ivMenu = itemView.findViewById(R.id.iv_menu);
            tvMenu = itemView.findViewById(R.id.tv_menu);
        }
    }
}
