package com.cyvoria.cgg.custom.view.listener;

/**
 * The delete button of a list row at an adapter position.
 */
public interface OnRecyclerViewItemDeleteListener {
    void onItemDelete(int position);
}
