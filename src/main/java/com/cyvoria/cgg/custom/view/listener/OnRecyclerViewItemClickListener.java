package com.cyvoria.cgg.custom.view.listener;

import android.view.View;

/**
 * Tap and long press on a list row at an adapter position.
 */
public interface OnRecyclerViewItemClickListener {
    void onRecyclerViewItemClickListener(View view, int position);

    /**
     * Returns true when the long press is consumed.
     */
    boolean onRecyclerViewItemLongClickListener(View view, int position);
}
