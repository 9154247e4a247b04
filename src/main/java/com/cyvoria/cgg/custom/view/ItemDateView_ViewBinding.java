/*
 * Connects ItemDateView to its label and value text views and to the row whose taps call the
 * view's onClickE. The row is kept in dateView because unbind has to remove its listener. unbind
 * then nulls the view fields and the target, and throws IllegalStateException if the bindings were
 * already cleared.
 */
package com.cyvoria.cgg.custom.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemDateView_ViewBinding<T extends ItemDateView> implements Unbinder {

    protected T target;
    /**
     * Kept only so unbind can reach the row and clear its listener.
     */
    private View dateView;

    /**
     * tvLabel and tvValue use the date-specific ids. Taps on rl_date_view are debounced, so rapid
     * repeats collapse into one target.onClickE().
     */
    public ItemDateView_ViewBinding(final T target, View view) {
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

        // The listener holds the final target captured in the constructor, so removing it drops
        // the row's last link to the item view.
        dateView.setOnClickListener(null);
        dateView = null;

        this.target = null;
    }
}
