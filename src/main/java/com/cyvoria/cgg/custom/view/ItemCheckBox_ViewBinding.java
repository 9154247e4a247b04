/*
 * Binds ItemCheckBox's label, check box and container from its layout into its fields, and unbind
 * sets those three fields and the stored target back to null.
 */
package com.cyvoria.cgg.custom.view;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemCheckBox_ViewBinding<T extends ItemCheckBox> implements Unbinder {

    protected T target;

    public ItemCheckBox_ViewBinding(T target, View view) {
        this.target = target;

        target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", AppCompatTextView.class);
        target.cbCheck = Utils.findRequiredViewAsType(view, R.id.cbCheck, "field 'cbCheck'", AppCompatCheckBox.class);
        // The container found under the id layout is stored in the field named layout_2.
        target.layout_2 = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout_2'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // Fields are cleared in the same order they were bound.
        T target = this.target;
        target.tvLabel = null;
        target.cbCheck = null;
        target.layout_2 = null;
        this.target = null;
    }
}
