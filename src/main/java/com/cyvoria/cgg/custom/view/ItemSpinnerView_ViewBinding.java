/*
 * Binds ItemSpinnerView's label, spinner and container layout into its fields. unbind nulls all
 * three fields and the target, and rejects a second call with IllegalStateException.
 */
package com.cyvoria.cgg.custom.view;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemSpinnerView_ViewBinding<T extends ItemSpinnerView> implements Unbinder {

    protected T target;

    public ItemSpinnerView_ViewBinding(T target, View view) {
        this.target = target;

        // Unlike the other item binders, this label uses the id tv_label and the field tv_label
        // rather than tvLabel.
        target.tv_label = Utils.findRequiredViewAsType(view, R.id.tv_label, "field 'tv_label'", AppCompatTextView.class);
        // The spinner must be an AppCompatSpinner in the layout, otherwise binding throws.
        target.spinner = Utils.findRequiredViewAsType(view, R.id.spinner, "field 'spinner'", AppCompatSpinner.class);
        target.layout = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout'", RelativeLayout.class);

    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_label = null;
        target.spinner = null;
        target.layout = null;

        this.target = null;
    }
}
