/*
 * Builds a labelled text row from layout_item_text_unedit and exposes the label and content views
 * to callers. Taps on the row container are forwarded to an optional OnItemClickListener. Apart
 * from the layout it inflates, it behaves as ItemTextView does.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyvoria.cgg.custom.view.listener.OnItemClickListener;
import com.cyvoria.cgg.staff.R;

public class ItemTextViewUnEdit extends RelativeLayout {
    AppCompatTextView tvLabel;
    AppCompatTextView tvContent;
    RelativeLayout layout_2;

    private OnItemClickListener onItemClickListener;

    public ItemTextViewUnEdit(Context context) {
        this(context, null);
    }

    public ItemTextViewUnEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemTextViewUnEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_text_unedit, this, true);
        tvLabel = findViewById(R.id.tvLabel);
        tvContent = findViewById(R.id.tvContent);
        layout_2 = findViewById(R.id.layout);
        // The listener receives the row container as the clicked view. It is looked up at tap
        // time, so a listener set after inflation still applies. With no listener set, the row
        // still takes taps but passes them nowhere.
        layout_2.setOnClickListener(v -> {
            if (null != onItemClickListener) {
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


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
