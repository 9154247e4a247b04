/* Stand-in for EasyRecyclerView (com.jude:easyrecyclerview): the view holder of RecyclerArrayAdapter. */
package com.jude.easyrecyclerview.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binds one item; subclasses fill their views here.
     */
    public void setData(M data) {
        // the base holder has no views of its own to fill
    }
}
