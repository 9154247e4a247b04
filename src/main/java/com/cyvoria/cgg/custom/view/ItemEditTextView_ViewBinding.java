/*
 * Binds ItemEditTextView's label and editable content field from its layout. unbind nulls both
 * fields and the target, and a second call throws IllegalStateException.
 */
package com.cyvoria.cgg.custom.view;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemEditTextView_ViewBinding<T extends ItemEditTextView> implements Unbinder {

    protected T target;

    public ItemEditTextView_ViewBinding(T target, View view) {
        this.target = target;

        target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", AppCompatTextView.class);
        // The view under etContent must be an AppCompatEditText, and any other class there makes
        // binding throw.
        target.etContent = Utils.findRequiredViewAsType(view, R.id.etContent, "field 'etContent'", AppCompatEditText.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvLabel = null;
        target.etContent = null;

        this.target = null;
    }
}
