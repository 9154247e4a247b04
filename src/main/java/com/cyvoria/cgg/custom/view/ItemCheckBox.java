/*
 * Builds a labelled check-box row by inflating layout_item_check_box into itself. Check changes
 * are passed as a boolean to an optional OnItemSelectedListener, and callers can reach the label
 * and check box to fill and set them.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.cyvoria.cgg.custom.view.listener.OnItemSelectedListener;
import com.cyvoria.cgg.staff.R;

public class ItemCheckBox extends RelativeLayout {
    AppCompatTextView tvLabel;
    AppCompatCheckBox cbCheck;
    RelativeLayout layout_2;

    private OnItemSelectedListener onItemCheckBoxSelectedListener;

    public ItemCheckBox(Context context) {
        this(context, null);
    }

    public ItemCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_check_box, this, true);
        tvLabel = findViewById(R.id.tvLabel);
        cbCheck = findViewById(R.id.cbCheck);
        layout_2 = findViewById(R.id.layout);
        // The check box is cleared before the listener is attached, so this first state never
        // reaches a callback. Later changes do fire it, including a caller's setChecked through
        // getCheckBox() that flips the state.
        cbCheck.setChecked(false);
        cbCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (null != onItemCheckBoxSelectedListener) {
                onItemCheckBoxSelectedListener.onSelected(isChecked);
            }
        });
        // An empty handler still makes the row clickable. Taps on the row outside the check box
        // are consumed there and leave the check state unchanged.
        layout_2.setOnClickListener(v -> {
        });
    }

    public AppCompatTextView getTvLabel() {
        return tvLabel;
    }

    public AppCompatCheckBox getCheckBox() {
        return cbCheck;
    }

    public void setOnItemCheckBoxSelectedListener(OnItemSelectedListener onItemCheckBoxSelectedListener) {
        this.onItemCheckBoxSelectedListener = onItemCheckBoxSelectedListener;
    }
}
