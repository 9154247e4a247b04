/*
 * Binds ItemSwitchButton's label, switch and container layout from its layout into its fields, and
 * unbind sets those fields and the target to null.
 */
package com.cyvoria.cgg.custom.view;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemSwitchButton_ViewBinding<T extends ItemSwitchButton> implements Unbinder {
    protected T target;

    /**
     * The view at sb_select must be a SwitchCompat. Any other view there fails the type check and
     * throws during binding.
     */
    public ItemSwitchButton_ViewBinding(T target, View view) {
        this.target = target;
        target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", AppCompatTextView.class);
        target.sbSelect = Utils.findRequiredViewAsType(view, R.id.sb_select, "field 'sbSelect'", SwitchCompat.class);
        // As in the other item binders, the view under the id layout is stored in layout_2.
        target.layout_2 = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout_2'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // After unbind the item's view fields are null, so any code on the item that uses them may
        // run only while it is bound.
        T target = this.target;
        target.tvLabel = null;
        target.sbSelect = null;
        target.layout_2 = null;
        this.target = null;
    }
}
