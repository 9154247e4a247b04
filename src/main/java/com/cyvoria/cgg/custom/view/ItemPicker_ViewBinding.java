/*
 * Binds ItemPicker in the same way as ItemDateView: the label and value text views go into its
 * fields, and the row at rl_date_view calls its onClickE. unbind removes that row's listener,
 * nulls the fields, the stored row and the target, and throws IllegalStateException if the target
 * is already gone.
 */
package com.cyvoria.cgg.custom.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemPicker_ViewBinding<T extends ItemPicker> implements Unbinder {

    protected T target;
    /**
     * Named dateView as in the ItemDateView binder; here it holds the picker's clickable row.
     */
    private View dateView;

    /**
     * Shares the date ids with ItemDateView, so a picker layout must use tv_date_label,
     * tv_date_value and rl_date_view. Taps are debounced before reaching target.onClickE().
     */
    public ItemPicker_ViewBinding(final T target, View view) {
        this.target = target;

        target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tv_date_label, "field 'tvLabel'", TextView.class);
        target.tvValue = Utils.findRequiredViewAsType(view, R.id.tv_date_value, "field 'tvValue'", TextView.class);

        dateView = Utils.findRequiredView(view, R.id.rl_date_view, "method 'onClickE'");
        dateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickE();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvLabel = null;
        target.tvValue = null;

        // The listener is cleared first and the reference second, which leaves the row with no
        // link back to the picker.
        dateView.setOnClickListener(null);
        dateView = null;

        this.target = null;
    }
}
