package com.cyvoria.cgg.custom.view.listener;

import android.view.View;

/**
 * A tap on an item row; gets the tapped view.
 */
public interface OnItemClickListener {
    void onItemClickListener(View view);
}
