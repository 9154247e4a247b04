package com.cyvoria.cgg.custom.view;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemCheckBox_ViewBinding<T extends ItemCheckBox> implements Unbinder {

    protected T target;

    /**
     * Binds the label, check box and container. Each must exist with a compatible type or the
     * constructor throws, and the fields must stay package-visible.
     */
    public ItemCheckBox_ViewBinding(T target, View view) {
        this.target = target;

        target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", AppCompatTextView.class);
        target.cbCheck = Utils.findRequiredViewAsType(view, R.id.cbCheck, "field 'cbCheck'", AppCompatCheckBox.class);
        target.layout = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        target.tvLabel = null;
        target.cbCheck = null;
        target.layout = null;
        this.target = null;
    }
}
