/*
 * Wraps an EditText and a clear control, both found by tag among the inflated children of this
 * RelativeLayout. After inflation, a click on the control empties the field and then calls an
 * optional OnClearListener. Focus changes on the field show or hide the control, unless
 * always-show is set. Text, input-type and key-listener calls go straight to the inner EditText.
 */
package com.zaldator.share.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class ClearableEditText extends RelativeLayout {

    private OnClearListener onClearListener;
    private EditText        editText;
    private View            clearView;
    private boolean         alwaysShowClearBtn;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearableEditText(Context context) {
        super(context);
    }

    /**
     * 在實例化后再獲取其組建
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up by tag, so the inflated layout must hold views tagged editText
        // and clearView, and the first must be an EditText for the cast.
        editText = (EditText) findViewWithTag("editText");
        clearView = findViewWithTag("clearView");
        // Listeners are attached only here, and this runs only after inflation from XML, so a view
        // built in code keeps null fields and its text methods throw.
        initView();
    }


    public String getText() {
        return editText.getText().toString();
    }

    /**
     * 初始化,為clearView設置其默認的事件
     */
    private void initView() {
        clearView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is cleared before the listener runs, so the listener sees an empty
                // field.
                clear();
                if (onClearListener != null) {
                    onClearListener.onClearListener();
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (alwaysShowClearBtn) {
                    return;
                }
                if (hasFocus) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the control's space in the layout, so the field does not
                    // shift when focus moves.
                    clearView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        editText.setOnKeyListener(l);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public interface OnClearListener {

        public void onClearListener();
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    public void clear() {
        editText.setText("");
    }

    public boolean isAlwaysShowClearBtn() {
        return alwaysShowClearBtn;
    }

    public void setAlwaysShowClearBtn(boolean alwaysShowClearBtn) {
        this.alwaysShowClearBtn = alwaysShowClearBtn;
        // The control is shown whatever value is passed; the flag only stops the focus listener
        // from changing it.
        clearView.setVisibility(View.VISIBLE);
    }

}
