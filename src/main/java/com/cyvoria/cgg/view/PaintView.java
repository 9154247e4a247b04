/*
 * Builds a single Path from touch events and, on each invalidate, redraws it over a white fill;
 * clearScreen() empties the path. A down starts a subpath, each move adds a quadratic curve
 * through the midpoint of successive points, and an up ends at the last point, all drawn with one
 * round-capped stroke.
 */
package com.cyvoria.cgg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad the client signs on with a finger: black strokes on white, so the view's bitmap is the
 * signature image.
 */
public class PaintView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Last handled touch point; ACTION_MOVE uses it as the curve's control point.
     */
    private float mLastX;
    private float mLastY;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 6dp in pixels, e.g. 18px at density 3.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void clearScreen() {
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // White fill comes first, so the strokes sit on an opaque ground.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the signing gesture as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                mPath.moveTo(x, y);
                // A tap leaves a dot.
                mPath.lineTo(x + 0.1f, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the stroke: the previous point is the control point and the midpoint is
                // the end. E.g. last (10,10), now (20,30) curves to (15,20).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the path and last
                // point unchanged.
                return false;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }
}
