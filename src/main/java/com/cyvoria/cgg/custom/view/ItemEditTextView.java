/*
 * Builds a labelled text-entry row from layout_item_edittext and exposes the label and edit field
 * to callers. A touch rule lets long text scroll inside the field.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.cyvoria.cgg.staff.R;

public class ItemEditTextView extends RelativeLayout {
    AppCompatTextView tvLabel;
    AppCompatEditText etContent;

    public ItemEditTextView(Context context) {
        this(context, null);
    }

    public ItemEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_edittext, this, true);
        tvLabel = findViewById(R.id.tvLabel);
        etContent = findViewById(R.id.etContent);
        /*将多行EditText滚动事件进行拦截**/
        etContent.setOnTouchListener((v, event) -> {
            // Text overflows when the line count times the line height exceeds the field height.
            // For example, 4 lines of 40 px in a 120 px field gives 160 > 120, so ancestors are
            // told not to intercept and a drag scrolls the text. Returning false leaves normal
            // editing touches to the field.
            v.getParent().requestDisallowInterceptTouchEvent(etContent.getHeight() < (etContent.getLineCount() * etContent.getLineHeight()));
            return false;
        });
    }

    public AppCompatTextView getTvLabel() {
        return tvLabel;
    }

    public AppCompatEditText getEtContent() {
        return etContent;
    }
}
