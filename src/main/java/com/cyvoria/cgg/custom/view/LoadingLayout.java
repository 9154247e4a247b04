/*
 * Overlays content with either a progress spinner or a retry area, or hides itself completely,
 * driven by three int states. It inflates the error layout into itself, consumes every touch that
 * reaches the layout, and starts in the loading state. Callers switch states with setState and
 * wire the retry area with setRetryText and setRetryClickListener.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvoria.cgg.staff.R;

public class LoadingLayout extends RelativeLayout {

    public static final int STATE_GONE = -1;
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;

    View llRetryContainer;
    TextView tvRetry;
    ProgressBar pbLoading;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context mContext) {
        // Because attachToRoot is true, inflate returns this LoadingLayout itself, so the touch
        // listener below is set on the whole overlay.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_error, this, true);
        llRetryContainer = (View) findViewById(R.id.ll_retry_container);
        tvRetry = (TextView) findViewById(R.id.tv_retry);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        // Returning true consumes each touch, so taps don't fall through to views behind the
        // overlay while it is visible; children such as the retry container still get their own
        // clicks first.
        view.setOnTouchListener((v, event) -> true);
        setState(STATE_LOADING);
    }

    public void setState(int state) {
        refreshView(state);
    }

    private void refreshView(int state) {
        setVisibility(state == STATE_GONE ? GONE : VISIBLE);
        if (state == STATE_GONE) {
            // STATE_GONE hides the layout itself along with its children, so it no longer
            // consumes touches.
            pbLoading.setVisibility(GONE);
            llRetryContainer.setVisibility(GONE);
        } else if (state == STATE_ERROR) {
            pbLoading.setVisibility(GONE);
            llRetryContainer.setVisibility(VISIBLE);
        } else {
            // Reached for STATE_LOADING and for any value other than -1 and 1, so setState(5) also
            // shows the spinner.
            pbLoading.setVisibility(VISIBLE);
            llRetryContainer.setVisibility(GONE);
        }
    }

    public void setRetryText(String text) {
        this.tvRetry.setText(text);
    }

    public void setRetryClickListener(OnClickListener retryListener) {
        // The listener sits on the container, so a tap anywhere in the retry area fires it, not
        // just on the text.
        this.llRetryContainer.setOnClickListener(retryListener);
    }
}
