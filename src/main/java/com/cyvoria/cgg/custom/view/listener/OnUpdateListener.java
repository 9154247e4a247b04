package com.cyvoria.cgg.custom.view.listener;

/**
 * A picker row got a new value, as the text it now shows.
 */
public interface OnUpdateListener {
    void onUpdate(String value);
}
