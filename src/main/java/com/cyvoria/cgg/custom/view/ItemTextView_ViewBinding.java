/*
 * Binds ItemTextView's label text, content text and container using the same ids
 * ItemTextViewUnEdit uses, and unbind nulls the three fields and the target.
 */
package com.cyvoria.cgg.custom.view;

import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemTextView_ViewBinding<T extends ItemTextView> implements Unbinder {

    protected T target;

    public ItemTextView_ViewBinding(T target, View view) {
        this.target = target;

        target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", AppCompatTextView.class);
        target.tvContent = Utils.findRequiredViewAsType(view, R.id.tvContent, "field 'tvContent'", AppCompatTextView.class);
        // The container is stored in layout_2, and each of these lookups throws if its id is
        // missing from the layout.
        target.layout_2 = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout_2'", RelativeLayout.class);

    }

    @Override
    public void unbind() {
        T target = this.target;
        target.tvLabel = null;
        target.tvContent = null;
        target.layout_2 = null;
        this.target = null;
    }
}
