/*
 * Binds TextViewCalendar's single text view and makes that view the click target for onClickEvent.
 * The constructor stores the view both in the target's textView field and in clickableView. unbind
 * clears the listener, both references and the target, and throws IllegalStateException if they
 * were already cleared.
 */
package com.cyvoria.cgg.custom.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class TextViewCalendar_ViewBinding<T extends TextViewCalendar> implements Unbinder {

    protected T target;
    private View clickableView;

    public TextViewCalendar_ViewBinding(final T target, View view) {
        this.target = target;

        // One lookup serves both the field and the click handler, so the quoted description names
        // both uses in any error about a missing view.
        View clickableView = Utils.findRequiredView(view, R.id.textView, "field 'textView' and method 'onClickEvent'");
        // castView checks that the view already found is a TextView, without looking it up again.
        target.textView = Utils.castView(clickableView, R.id.textView, "field 'textView'", TextView.class);

        this.clickableView = clickableView;
        this.clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickEvent();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.textView = null;

        clickableView.setOnClickListener(null);
        clickableView = null;

        this.target = null;
    }
}
