/*
 * Builds a label-and-text row from layout_item_text and exposes the label and content views for
 * callers to fill. Taps on the row are forwarded to an optional OnItemClickListener.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyvoria.cgg.custom.view.listener.OnItemClickListener;
import com.cyvoria.cgg.staff.R;

public class ItemTextView extends RelativeLayout {
    AppCompatTextView tvLabel;
    AppCompatTextView tvContent;
    RelativeLayout layout_2;

    private OnItemClickListener onItemClickListener;

    public ItemTextView(Context context) {
        this(context, null);
    }

    public ItemTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_text, this, true);
        tvLabel = findViewById(R.id.tvLabel);
        tvContent = findViewById(R.id.tvContent);
        layout_2 = findViewById(R.id.layout);
        // The view passed on is the row container, not this ItemTextView. A listener that checks
        // the clicked view's id sees the id of the row from the layout.
        layout_2.setOnClickListener(v -> {
            if(null != onItemClickListener) {
                onItemClickListener.onItemClickListener(v);
            }
        });
    }

    public AppCompatTextView getTvLabel() {
        return tvLabel;
    }

    public AppCompatTextView getTvContent() {
        return tvContent;
    }


    /**
     * A new listener takes effect on the next tap, because the handler reads the field at click
     * time. Passing null turns forwarding off.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
