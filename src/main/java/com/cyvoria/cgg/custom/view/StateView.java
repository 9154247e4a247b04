/*
 * A text badge that draws a rounded border in the same colour as its text, coloured by an approval
 * state string. The first colour comes from the borderColor attribute, falling back to
 * colorPrimary; setState maps each state to a colour, and setTextAndStatus sets the text before
 * the colour. The width is fixed once at construction from the longer of two status strings plus
 * padding. onDraw paints the border first and then lets the TextView paint the text over it, and
 * paints nothing at all while the text is empty.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.staff.R;


public class StateView extends AppCompatTextView {
    private Context mContext;
    /**
     * The padding values are raw pixels, not dp, and go straight to setPadding.
     */
    private static final int TOP_PADDING = 4;
    private static final int LEFT_PADDING = 8;
    private static final int RIGHT_PADDING = 8;
    private static final int BOTTOM_PADDING = 4;
    private int borderColor;
    /**
     * The border rect inset in onDraw is a fixed 2 no matter what this stroke width becomes.
     */
    private int strokeWidth = 2;
    private Paint borderPaint;

    private RectF borderRectF = new RectF();

    /**
     * Only this constructor exists, so the view is built with an AttributeSet, as when inflated
     * from XML.
     */
    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // The finally block recycles the TypedArray even if reading the colour throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewBorder, 0, 0);
        try {
            borderColor = a.getColor(R.styleable.TextViewBorder_borderColor, ContextCompat.getColor(context, R.color.colorPrimary));
        } finally {
            a.recycle();
        }


        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setAntiAlias(true);

        setTextColor(borderColor);
        setPadding(LEFT_PADDING, TOP_PADDING, RIGHT_PADDING, BOTTOM_PADDING);
        setGravity(Gravity.CENTER);
        // Width is the measured text width of the longer string plus 2 × 8 = 16 px, e.g. 60 px of
        // text gives 76. It uses the paint's text size at this moment and is not recomputed later.
        setWidth((int)getPaint().measureText(getMaxLengthString(context)) + LEFT_PADDING * 2);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        String text = getText().toString();
        // Returning before super.onDraw draws neither border nor text when the text is empty.
        if(text.length() == 0) return;


        // The colour is applied on each draw because setState and setBorderColor change only the
        // field, not the paint.
        borderPaint.setColor(borderColor);


        // Compute border rect with a fixed 2px inset
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // For a 76 × 30 view the rect is (2, 2, 74, 28), drawn with a corner radius of 5.
        borderRectF.set(2, 2, width - 2, height - 2);
        canvas.drawRoundRect(borderRectF, 5, 5, borderPaint);


        // Called after the border so the text is painted on top of it.
        super.onDraw(canvas);
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Unlike setState, this changes only the border colour and leaves the text colour as it was.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
        requestLayout();
    }


    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        // No invalidate here, so the new width shows at the next redraw.
        borderPaint.setStrokeWidth(strokeWidth);
    }

    public void setState(String state) {        // in_progress / approve(d) / reject(ed) / cancel(led)

        // A null state leaves both the text and border colours as they were.
        if (state == null) return;


        switch (state) {
            case "in_progress":
                borderColor = ContextCompat.getColor(mContext, R.color.blue_500);
                break;
            case "approve":
            case "approved":
                borderColor = ContextCompat.getColor(mContext, R.color.green);
                break;
            case "cancel":
            case "cancelled":
                borderColor = ContextCompat.getColor(mContext, R.color.gray_500);
                break;
            case "reject":
            case "rejected":
                borderColor = ContextCompat.getColor(mContext, R.color.red);
                break;
            default:
                // Unknown states get the same blue as "in_progress".
                borderColor = ContextCompat.getColor(mContext, R.color.blue_500);
                break;
        }



        setTextColor(borderColor);

        invalidate();
        requestLayout();
    }


    public void setTextAndStatus(String displayText, String state) {
        // The text is set first so the redraw requested by setState already shows it.
        setText(displayText);
        setState(state);
    }

    private String getMaxLengthString(Context context) {
        String processingText = context.getString(R.string.processing);
        String rejectedText = context.getString(R.string.rejected);

        // Compares character counts, not drawn widths; on equal length the rejected string is
        // returned.
        if (processingText.length() > rejectedText.length())
            return processingText;
        else return rejectedText;
    }
}
