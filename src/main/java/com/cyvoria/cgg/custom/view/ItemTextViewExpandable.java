/*
 * Builds a labelled row whose content is an ExpandableTextView inflated from
 * layout_item_expandable_text. A tap anywhere on the row first calls doExpandClick on the
 * expandable view. It then forwards the row view to an optional OnItemClickListener, so the
 * listener runs after the expand call.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyvoria.cgg.custom.view.expandabletextview.ExpandableTextView;
import com.cyvoria.cgg.custom.view.listener.OnItemClickListener;
import com.cyvoria.cgg.staff.R;

public class ItemTextViewExpandable extends RelativeLayout
{
    AppCompatTextView tvLabel;
    ExpandableTextView expandableTextView;
    RelativeLayout layout_2;

    private OnItemClickListener onItemClickListener;

    public ItemTextViewExpandable(Context context)
    {
        this(context, null);
    }

    public ItemTextViewExpandable(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ItemTextViewExpandable(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.layout_item_expandable_text, this, true);
        tvLabel = (AppCompatTextView) findViewById(R.id.tvLabel);
        expandableTextView = (ExpandableTextView) findViewById(R.id.expandTextView);
        layout_2 = (RelativeLayout) findViewById(R.id.layout);
        // This aligns the content text toward the end edge, which is the right side in
        // left-to-right layouts.
        expandableTextView.getContentView().setGravity(Gravity.END);
        layout_2.setOnClickListener(v -> {
            expandableTextView.doExpandClick();
            if(null != onItemClickListener) {
                onItemClickListener.onItemClickListener(v);
            }
        });
    }

    public AppCompatTextView getTvLabel()
    {
        return tvLabel;
    }

    /**
     * The text is handed to the expandable view's setContent, and this class keeps no copy of it.
     */
    public void setTvContent(String content){
        expandableTextView.setContent(content);
    }

    public ExpandableTextView getExpandableTextView()
    {
        return expandableTextView;
    }

    /**
     * Null is allowed and only skips the forwarding; a row tap still makes the expand call.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }
}
