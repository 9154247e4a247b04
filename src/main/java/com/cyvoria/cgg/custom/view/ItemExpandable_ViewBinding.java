/*
 * Assigns ItemExpandable's three @BindView fields, tvLabel, iv_icon and layout, from the given
 * view; unbind sets them and the stored target to null.
 */
package com.cyvoria.cgg.custom.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemExpandable_ViewBinding<T extends ItemExpandable> implements Unbinder {

    protected T target;

    public ItemExpandable_ViewBinding(T target, View view) {
        this.target = target;

        target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", TextView.class);
        target.iv_icon = Utils.findRequiredViewAsType(view, R.id.iv_icon, "field 'iv_icon'", ImageView.class);
        // The classes checked here match the field types declared in ItemExpandable: TextView,
        // ImageView and RelativeLayout.
        target.layout = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        target.tvLabel = null;
        target.iv_icon = null;
        target.layout = null;

        this.target = null;
    }
}
