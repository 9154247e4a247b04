package com.cyvoria.cgg.module.myleave.tip;

import android.view.View;

import java.io.Serializable;

/**
 * Where a tip circle goes on screen: the centre and radius around one view, in screen pixels, and the tip
 * text shown beside it. Serializable so a list travels to LeaveTipActivity in the intent.
 */
public class ViewLocation implements Serializable {
    private final int centerX;
    private final int centerY;
    private final int radius;
    private final String tip;

    public ViewLocation(View view, String tip) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        this.centerX = location[0] + view.getWidth() / 2;
        this.centerY = location[1] + view.getHeight() / 2;
        // The circle reaches past the view's corners.
        this.radius = (int) (Math.hypot(view.getWidth(), view.getHeight()) / 2);
        this.tip = tip;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getRadius() {
        return radius;
    }

    public String getTip() {
        return tip;
    }
}
