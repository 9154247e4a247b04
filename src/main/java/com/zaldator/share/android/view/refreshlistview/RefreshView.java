/*
 * Header for the refreshing list that inflates its own layout and swaps the state icon and text to
 * match one of four states. RefreshListView sets the state and top padding as a pull goes on, and
 * reads the state back to decide what a drag or load may do. It can also show how long ago the
 * last refresh was, in a group that init hides until setShowLastRefreshGroupView(true) is called.
 */
package com.zaldator.share.android.view.refreshlistview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldator.androidshare.R;

import java.util.Calendar;

/**
 * 
 自定义列表显示下来刷新时候的布局
 */
public class RefreshView extends LinearLayout {

    public static final int  PULL_REFRESH    = 0;   // 下拉可以刷新的时候
    public static final int  RELEASE_REFRESH = 1;   // 释放刷新的时候
    public static final int  REFRESHING      = 2;  // 刷新中
    public static final int  DONE            = 3;     // 刷新完成

    private View             lastRefreshGroupView;  // 上次刷新的小组
    private TextView         lastRefreshHintTextView;
    private TextView         refreshStateTextView;  // 刷新状态的TextView
    private TextView         lastRefreshDateTextView;   // 上次刷新时间的TextView
    private ImageView        refreshStateImgView;   // 刷新状态的图片
    private long             lastRefreshDate;
    private AnimationDrawable anim;
    private int              paddingTop   = 0;
    /**
     * Starts at 3, DONE, so the list can begin a pull straight away.
     */
    private int              refreshState = 3;
    private boolean          showLastRefreshGroupView = true;
    private LayoutInflater   infalter;


    public RefreshView(Context context) {
        super(context);
        init(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.infalter = LayoutInflater.from(context);
        this.infalter.inflate(R.layout.refreshview, this,true);

        LayoutInflater inflater= (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.refreshStateImgView = (ImageView)this.findViewById(R.id.refreshStateImgView);
        this.lastRefreshHintTextView = (TextView)this.findViewById(R.id.lastRefreshHintTextView);
        this.refreshStateTextView = (TextView)this.findViewById(R.id.refreshStateTextView);
        this.lastRefreshDateTextView = (TextView)this.findViewById(R.id.lastRefreshDateTextView);
        this.lastRefreshGroupView = this.findViewById(R.id.lastRefreshGroupView);
        // Hides the date group at start even though the field starts true, so callers must turn it
        // on to show dates.
        setShowLastRefreshGroupView(false);
    }

    public void setRefreshState(int state) {
        switch (state) {
            case PULL_REFRESH:
                refreshStateImgView.setImageResource(R.drawable.refreshview_pull);
                refreshStateTextView.setText(this.getContext().getString(R.string.pullRefresh));
                break;
            case RELEASE_REFRESH:
                refreshStateImgView.setImageResource(R.drawable.refreshview_release);
                refreshStateTextView.setText(this.getContext().getString(R.string.releaseRefresh));
                break;
            case REFRESHING:
                refreshStateImgView.setImageResource(R.drawable.refreshview_progressbar);
                refreshStateTextView.setText(this.getContext().getString(R.string.refreshing));
                // The progress drawable is cast to AnimationDrawable and kept, so the DONE case
                // can stop it later.
                anim = (AnimationDrawable) refreshStateImgView.getDrawable();
                anim.start();
                break;
            case DONE:
                refreshStateTextView.setText(this.getContext().getString(R.string.refreshing));
                if (anim != null) {
                    anim.stop();

                }
                break;

            default:
                break;
        }
        // Stored after the switch, so unknown values are kept without changing the views.
        refreshState = state;
    }

    public int getRefreshState() {
        return refreshState;

    }

    public TextView getLastRefreshHintTextView() {
        return lastRefreshHintTextView;
    }

    public void setLastRefreshHintTextView(TextView lastRefreshHintTextView) {
        this.lastRefreshHintTextView = lastRefreshHintTextView;
    }

    public long getLastRefreshDate() {
        return lastRefreshDate;
    }

    public void setLastRefreshDate(long d) {
        this.lastRefreshDate = d;
        Calendar thenCalendar=Calendar.getInstance();
        thenCalendar.setTimeInMillis(d);
        // Elapsed milliseconds since d; a timestamp later than now gives a negative interval,
        // which falls in the seconds branch.
        long interval=Calendar.getInstance().getTimeInMillis()-thenCalendar.getTimeInMillis();
        // Up to one minute shows whole seconds, e.g. 45000 ms shows 45; under an hour shows whole
        // minutes, e.g. 90000 ms shows 1.
        if(interval<=1000L*60){
            lastRefreshDateTextView.setText(""+interval/1000L+" "+this.getContext().getString(R.string.secondsAgo));
        }
        else if (interval<1000L*60*60){
            lastRefreshDateTextView.setText(""+interval/1000L/60+" "+this.getContext().getString(R.string.minutesAgo));
        }
        else{
            // Older dates print as year-month-day hour:minute. MONTH is zero-based, so 1 is added,
            // and fields are not zero-padded, so 9:05 prints as 9:5.
            lastRefreshDateTextView.setText(""+thenCalendar.get(Calendar.YEAR)+"-"+(thenCalendar.get(Calendar.MONTH)+1)+"-"+thenCalendar.get(Calendar.DAY_OF_MONTH)+" "+thenCalendar.get(Calendar.HOUR_OF_DAY)+":"+thenCalendar.get(Calendar.MINUTE)+"");
        }
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        this.setPadding(this.getPaddingLeft(), this.paddingTop, this.getPaddingRight(), this.getPaddingBottom());

    }

    /**
     * Returns the value last given to setPaddingTop, not padding set through setPadding, which
     * RefreshListView uses.
     */
    public int getPaddingTop() {
        return this.paddingTop;
    }

    public boolean isShowLastRefreshDateTextView() {
        return showLastRefreshGroupView;
    }

    public void setShowLastRefreshGroupView(boolean showLastRefreshDateTextView) {
        this.showLastRefreshGroupView = showLastRefreshDateTextView;

        if (!showLastRefreshDateTextView) {
            // With the group gone, the state text is centred vertically; the cast needs its parent
            // in the layout to be a RelativeLayout.
            this.lastRefreshGroupView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) refreshStateTextView.getLayoutParams()).addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            this.lastRefreshGroupView.setVisibility(View.VISIBLE);
        }

    }

}
