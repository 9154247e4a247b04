package com.cyvoria.cgg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.staff.R;

/**
 * Tab of a top tab bar: an icon above a label, with a coloured line at the bottom.
 */
public class ImageTextMenuView extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;
    private final View lineView;

    public ImageTextMenuView(Context context) {
        this(context, null);
    }

    public ImageTextMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.menu_item, this, true);
        imageView = findViewById(R.id.iv_icon);
        textView = findViewById(R.id.tv_t);
        lineView = findViewById(R.id.lineView);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * @param colorResId a colour resource, e.g. R.color.line_red
     */
    public void setLinecolor(int colorResId) {
        lineView.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * @param color a colour value (not a resource id) for the whole tab's background
     */
    public void setMenuColor(int color) {
        setBackgroundColor(color);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public View getLineView() {
        return lineView;
    }
}
