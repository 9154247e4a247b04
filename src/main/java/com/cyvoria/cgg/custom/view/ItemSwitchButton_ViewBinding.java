package com.cyvoria.cgg.custom.view;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;
import com.kyleduo.switchbutton.SwitchButton;

public class ItemSwitchButton_ViewBinding<T extends ItemSwitchButton> implements Unbinder {
    protected T target;

    /**
     * The view at sb_select must be a SwitchButton. Any other view there fails the type check and
     * throws during binding.
     */
    public ItemSwitchButton_ViewBinding(T target, View view) {
        this.target = target;
        target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", AppCompatTextView.class);
        target.sbSelect = Utils.findRequiredViewAsType(view, R.id.sb_select, "field 'sbSelect'", SwitchButton.class);
        target.layout = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout'", RelativeLayout.class);
    }
}
