/*
 * Binds a LeaveApplicationConfirmationFragment's title, back icon, leave-type spinner, recycler
 * list, days display, submit button, floating action button, reason editor and app bar to views in
 * a given layout. Three views receive listeners that call onBackClick, onSubmitClick and
 * onFabClick on the fragment, and each of these views is kept in its own field so unbind can
 * detach it. unbind nulls all nine bound fields, removes the three listeners and nulls target, so
 * a second call throws.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication.confirmation;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.cyvoria.cgg.custom.view.ItemEditTextView;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.custom.view.ItemTextViewUnEdit;
import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class LeaveApplicationConfirmationFragment_ViewBinding<T extends LeaveApplicationConfirmationFragment> implements Unbinder {

    private View view2131689996;

    private View view2131690024;

    private View view2131689878;

    /**
     * Set once by the constructor; unbind treats null here as its already-cleared signal.
     */
    protected T target;

    /**
     * Every listener calls through the final target parameter, not this.target, so it keeps acting
     * on the fragment it was built with until it is removed.
     */
    public LeaveApplicationConfirmationFragment_ViewBinding(final T target, View view) {
        this.target = target;
        target.tvTitle = b_2.a(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        View view1 = b_2.a(view, R.id.iv_back, "field 'ivBack' and method 'onBackClick'");
        target.ivBack = b_2.b(view1, R.id.iv_back, "field 'ivBack'", ImageView.class);
        this.view2131689996 = view1;
        view1.setOnClickListener(new a_2() {
            @Override
            public void doClick(View view4) {
                target.onBackClick();
            }
        });
        target.isvLeaveType = b_2.a(view, R.id.type, "field 'isvLeaveType'", ItemSpinnerView.class);
        target.recyclerView = b_2.a(view, R.id.recyclerView, "field 'recyclerView'", EasyRecyclerView.class);
        target.isvLeaveDays = b_2.a(view, R.id.day, "field 'isvLeaveDays'", ItemTextViewUnEdit.class);
        View view2 = b_2.a(view, R.id.bt_submit, "field 'btnSubmit' and method 'onSubmitClick'");
        target.btnSubmit = b_2.b(view2, R.id.bt_submit, "field 'btnSubmit'", Button.class);
        this.view2131690024 = view2;
        view2.setOnClickListener(new a_2() {
            @Override
            public void doClick(View view4) {
                target.onSubmitClick();
            }
        });
        // The floating action button follows the same pattern: one lookup serves the fab field,
        // the saved view and the onFabClick listener.
        View view3 = b_2.a(view, R.id.fab, "field 'fab' and method 'onFabClick'");
        target.fab = b_2.b(view3, R.id.fab, "field 'fab'", FloatingActionButton.class);
        this.view2131689878 = view3;
        view3.setOnClickListener(new a_2() {
            @Override
            public void doClick(View view4) {
                target.onFabClick();
            }
        });
        target.isvLeaveReason = b_2.a(view, R.id.reason, "field 'isvLeaveReason'", ItemEditTextView.class);
        target.appBarLayout = b_2.a(view, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target != null) {
            target.tvTitle = null;
            target.ivBack = null;
            target.isvLeaveType = null;
            target.recyclerView = null;
            target.isvLeaveDays = null;
            target.btnSubmit = null;
            target.fab = null;
            target.isvLeaveReason = null;
            target.appBarLayout = null;
            // All three listeners are removed, matching the three saved views, so any view given a
            // listener here needs a matching removal.
            this.view2131689996.setOnClickListener(null);
            this.view2131689996 = null;
            this.view2131690024.setOnClickListener(null);
            this.view2131690024 = null;
            this.view2131689878.setOnClickListener(null);
            this.view2131689878 = null;
            this.target = null;
            return;
        }
        // Thrown when target is already null, meaning this binding was unbound before.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
