/*
 * Footer for the refreshing list that inflates its own layout around one button and shows one of
 * three states. RefreshListView reads the state to decide whether a load may start, and sets it
 * when loading begins, finishes or runs out of data.
 */
package com.zaldator.share.android.view.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaldator.androidshare.R;

/**
 * 
 自定義list列表加載更多的布局
 */
public class LoadMoreView extends LinearLayout {

    public static final int STATE_NORMAL   = 0;
    public static final int STATE_LOADING  = 1;
    public static final int STATE_REACHEND = 2;

    private Button loadingBtn;

    private int state = STATE_NORMAL;

    private LayoutInflater inflater;

    public LoadMoreView(Context context) {
        super(context);
        init();
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {

        inflater = LayoutInflater.from(getContext());
        // Inflating with this as the attached root returns this LinearLayout, so the cast holds
        // and the button is found among the inflated children.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.loadmoreview, this);
        this.loadingBtn = (Button) layout.findViewById(R.id.loadingBtn);

        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_NORMAL:
                // A top padding of -500 pixels pushes the content up out of view, so the footer
                // looks collapsed in the normal state.
                this.setPadding(0, -500, 0, 0);
                loadingBtn.setVisibility(View.VISIBLE);
                loadingBtn.setText(R.string.refreshing);
                break;
            case STATE_LOADING:
                loadingBtn.setVisibility(View.VISIBLE);
                setPadding(0, 0, 0, 0);
                loadingBtn.setText(R.string.refreshing);
                break;
            case STATE_REACHEND:
                setPadding(0, 0, 0, 0);
                loadingBtn.setVisibility(View.VISIBLE);
                loadingBtn.setText(R.string.theEnd);
                break;
            default:
                break;
        }
        // The value is stored even when it matches no case, and then the views stay unchanged.
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

}
