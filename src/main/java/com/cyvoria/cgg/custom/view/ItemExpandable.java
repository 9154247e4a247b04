/*
 * A custom RelativeLayout row holding a label, an icon and an inner layout, which
 * ItemExpandable_ViewBinding fills through the @BindView fields. Setters store an animation
 * duration, an ExpandableRelativeLayout and an item click listener, and getTvLabel exposes the
 * bound label to callers.
 */
package com.cyvoria.cgg.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cyvoria.cgg.custom.view.listener.OnItemClickListener;
import com.cyvoria.cgg.staff.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

public class ItemExpandable extends RelativeLayout  {

    /**
     * ItemExpandable_ViewBinding assigns these fields, so they stay null until that binder has run
     * on this view.
     */
    @BindView(R.id.tvLabel) TextView tvLabel;
    @BindView(R.id.iv_icon) ImageView iv_icon;
    @BindView(R.id.layout) RelativeLayout layout;

    // 动画时长
    private long duration;
    private ExpandableRelativeLayout expandableLayout;

    private OnItemClickListener itemClickListener;

    /**
     * Returns null if called before binding.
     */
    public TextView getTvLabel() {
        return tvLabel;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExpandableRelativeLayout(ExpandableRelativeLayout layout) {
        this.expandableLayout = layout;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    protected ItemExpandable() {
        super(null);
    }

    public ItemExpandable(Context context) {
        super(context);
    }

    public ItemExpandable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
