package com.cyvoria.cgg.custom.view.listener;

/**
 * A check box or switch row turned on or off.
 */
public interface OnItemSelectedListener {
    void onSelected(boolean isSelected);
}
