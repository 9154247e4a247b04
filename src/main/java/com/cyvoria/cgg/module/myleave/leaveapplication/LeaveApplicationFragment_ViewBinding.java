/*
 * Binds a LeaveApplicationFragment's title, back icon, leave-type spinner, reason text, start and
 * end date pickers and next button to views in a given layout. The constructor passes each id to
 * b_2, assigns the results to the fragment's fields and attaches listeners that send back and next
 * clicks to onBackClick and onNextClick. unbind clears the fields before the listeners, then nulls
 * target so a second call throws IllegalStateException.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.staff.R;

public class LeaveApplicationFragment_ViewBinding<T extends LeaveApplicationFragment> implements Unbinder {

    private View view2131689996;

    private View view2131690018;

    /**
     * The bound fragment; it is non-null from construction until unbind, which is how unbind
     * detects a repeat call.
     */
    protected T target;

    public LeaveApplicationFragment_ViewBinding(final T target, View view) {
        this.target = target;
        target.tvTitle = b_2.a(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        View view1 = b_2.a(view, R.id.iv_back, "field 'ivBack' and method 'onBackClick'");
        target.ivBack = b_2.b(view1, R.id.iv_back, "field 'ivBack'", ImageView.class);
        this.view2131689996 = view1;
        view1.setOnClickListener(new a_2() {
            @Override
            public void doClick(View view3) {
                target.onBackClick();
            }
        });
        target.isvLeaveType = b_2.a(view, R.id.type, "field 'isvLeaveType'", ItemSpinnerView.class);
        target.etLeaveReason = b_2.a(view, R.id.et_leave_reason, "field 'etLeaveReason'", EditText.class);
        target.startDate = b_2.a(view, R.id.date, "field 'startDate'", ItemPicker.class);
        target.endDate = b_2.a(view, R.id.endDate, "field 'endDate'", ItemPicker.class);
        // Like the back icon, the next button is fetched once and reused for both the field and
        // the listener, so the listener sits on the same view as btnNext.
        View view2 = b_2.a(view, R.id.bt_next, "field 'btnNext' and method 'onNextClick'");
        target.btnNext = b_2.b(view2, R.id.bt_next, "field 'btnNext'", Button.class);
        this.view2131690018 = view2;
        view2.setOnClickListener(new a_2() {
            @Override
            public void doClick(View view3) {
                target.onNextClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target != null) {
            target.tvTitle = null;
            target.ivBack = null;
            target.isvLeaveType = null;
            target.etLeaveReason = null;
            target.startDate = null;
            target.endDate = null;
            target.btnNext = null;
            // Each saved view has its listener removed, so it no longer references target through
            // the captured parameter.
            this.view2131689996.setOnClickListener(null);
            this.view2131689996 = null;
            this.view2131690018.setOnClickListener(null);
            this.view2131690018 = null;
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
