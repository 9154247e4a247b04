/*
 * Binds TextViewPicker's text view and sends debounced taps on it to the picker's onClickE, with
 * clickableView keeping the same view so unbind can remove the listener. unbind nulls textView,
 * clickableView and the target, and throws IllegalStateException once they are gone.
 */
package com.cyvoria.cgg.custom.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class TextViewPicker_ViewBinding<T extends TextViewPicker> implements Unbinder {

    protected T target;
    private View clickableView;

    public TextViewPicker_ViewBinding(final T target, View view) {
        this.target = target;

        // As in TextViewCalendar, the text view found here is also the click target. Taps are
        // debounced before reaching target.onClickE().
        View clickableView = Utils.findRequiredView(view, R.id.textView, "field 'textView' and method 'onClickE'");
        // castView only checks the class of the view found above, and a view that is not a
        // TextView makes it throw.
        target.textView = Utils.castView(clickableView, R.id.textView, "field 'textView'", TextView.class);


        // The constructor's local variable shadows this field, so the assignment has to go through
        // this.
        this.clickableView = clickableView;
        this.clickableView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClickE();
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
