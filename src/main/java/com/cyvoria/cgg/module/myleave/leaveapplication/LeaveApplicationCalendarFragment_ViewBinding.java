/*
 * Binds a LeaveApplicationCalendarFragment's title, back and next buttons, calendar and two
 * weekend switches to views in a given layout, using ButterKnife's Utils lookups. Back and next
 * clicks are routed to onBackClick and onNextClick. The constructor must run before the fragment
 * touches those fields, and unbind nulls them, detaches both listeners and can run only once.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.custom.view.ItemSwitchButton;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.mcalendarview.MaterialCalendarView;

public class LeaveApplicationCalendarFragment_ViewBinding<T extends LeaveApplicationCalendarFragment> implements Unbinder {

    /**
     * Back view, kept so unbind can detach its listener; view2131690018 plays the same role for
     * the next button.
     */
    private View view2131689996;

    private View view2131690018;

    protected T target;

    public LeaveApplicationCalendarFragment_ViewBinding(final T target, View view) {
        this.target = target;
        target.tv_title = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tv_title'", TextView.class);
        // The view is found untyped first because the same view gets both the typed field and the
        // listener. findRequiredView throws if the id is missing from the layout.
        View view1 = Utils.findRequiredView(view, R.id.iv_back, "field 'iv_back' and method 'onBackClick'");
        target.iv_back = Utils.castView(view1, R.id.iv_back, "field 'iv_back'", ImageView.class);
        this.view2131689996 = view1;
        // DebouncingOnClickListener is ButterKnife's click listener that debounces rapid repeat
        // taps before calling doClick.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.onBackClick();
            }
        });
        View view2 = Utils.findRequiredView(view, R.id.bt_next, "field 'bt_next' and method 'onNextClick'");
        target.bt_next = Utils.castView(view2, R.id.bt_next, "field 'bt_next'", Button.class);
        this.view2131690018 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.onNextClick();
            }
        });
        target.calendarView = Utils.findRequiredViewAsType(view, R.id.calendarView, "field 'calendarView'", MaterialCalendarView.class);
        target.exceptSat = Utils.findRequiredViewAsType(view, R.id.exceptSat, "field 'exceptSat'", ItemSwitchButton.class);
        target.exceptSun = Utils.findRequiredViewAsType(view, R.id.exceptSun, "field 'exceptSun'", ItemSwitchButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target != null) {
            target.tv_title = null;
            target.iv_back = null;
            target.bt_next = null;
            target.calendarView = null;
            target.exceptSat = null;
            target.exceptSun = null;
            // Removing the listeners drops their captured reference to target, so these views no
            // longer keep the fragment reachable.
            this.view2131689996.setOnClickListener(null);
            this.view2131689996 = null;
            this.view2131690018.setOnClickListener(null);
            this.view2131690018 = null;
            this.target = null;
            return;
        }
        // Reached when target is already null, meaning unbind ran before.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
