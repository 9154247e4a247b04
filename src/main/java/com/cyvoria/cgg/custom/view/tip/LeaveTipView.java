package com.cyvoria.cgg.custom.view.tip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.cyvoria.cgg.module.myleave.tip.ViewLocation;

import java.util.List;

/**
 * Dims the screen and cuts a clear circle around each given view location, with that location's tip text
 * written below the circle (above it when the circle sits in the lower half of the screen).
 */
public class LeaveTipView extends View {
    private static final int DIM_COLOR = 0xB3000000;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<ViewLocation> circleLocations;

    public LeaveTipView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        // Clearing pixels needs a layer of its own; on the window it would punch through to black.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * A null list draws only the dimmed screen.
     */
    public void setCircleLocations(List<ViewLocation> circleLocations) {
        this.circleLocations = circleLocations;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(DIM_COLOR);
        if (circleLocations == null) {
            return;
        }
        // Locations are screen coordinates; this view may not start at the screen's top left.
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        float margin = 16 * density;
        int textWidth = (int) (getWidth() - 2 * margin);
        for (ViewLocation location : circleLocations) {
            float cx = location.getCenterX() - origin[0];
            float cy = location.getCenterY() - origin[1];
            float radius = location.getRadius();
            canvas.drawCircle(cx, cy, radius, clearPaint);
            canvas.drawCircle(cx, cy, radius, ringPaint);
            if (location.getTip() == null || textWidth <= 0) {
                continue;
            }
            StaticLayout text = new StaticLayout(location.getTip(), textPaint, textWidth,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            float top = cy < getHeight() / 2f
                    ? cy + radius + margin
                    : cy - radius - margin - text.getHeight();
            canvas.save();
            canvas.translate(margin, top);
            text.draw(canvas);
            canvas.restore();
        }
    }
}
