/*
 * Builds a labelled switch row by inflating layout_item_switch_button into itself. Switch state
 * changes are passed as a boolean to an optional OnItemSelectedListener, and callers can reach the
 * label and switch to fill and set them.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.cyvoria.cgg.custom.view.listener.OnItemSelectedListener;
import com.cyvoria.cgg.staff.R;

public class ItemSwitchButton extends RelativeLayout {
    AppCompatTextView tvLabel;
    SwitchCompat sbSelect;
    RelativeLayout layout_2;

    private OnItemSelectedListener onItemSelectedListener;


    public ItemSwitchButton(Context context) {
        this(context, null);
    }

    public ItemSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_switch_button, this, true);
        tvLabel = findViewById(R.id.tvLabel);
        sbSelect = findViewById(R.id.sb_select);
        layout_2 = findViewById(R.id.layout);
        // The switch is turned off before the listener exists, so no callback fires for it. A
        // later setChecked through getSbSelect() that changes the state does reach the listener.
        sbSelect.setChecked(false);
        sbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (null != onItemSelectedListener) {
                onItemSelectedListener.onSelected(isChecked);
            }
        });
        // The empty handler makes the row clickable. Taps beside the switch are consumed by the
        // row and do not flip it.
        layout_2.setOnClickListener(v -> {
        });
    }

    public AppCompatTextView getTvLabel() {
        return tvLabel;
    }

    public SwitchCompat getSbSelect() {
        return sbSelect;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }
}
