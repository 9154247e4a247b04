/*
 * Binds a LeaveApplicationDetailFragment's title, back icon, menu text and filing-date picker to
 * views in a given layout, and sends back and menu clicks to onBackClick and onMenuClick. Lookups
 * go through ButterKnife's Utils, which throws if a required id is absent or the view has the
 * wrong type. unbind later nulls every bound field and listener, after which the binding is spent.
 */
package com.cyvoria.cgg.module.myleave.leaveapplication;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.staff.R;

public class LeaveApplicationDetailFragment_ViewBinding<T extends LeaveApplicationDetailFragment> implements Unbinder {

    /**
     * Holds the back view; with view2131690207 for the menu, these are the only views whose
     * listeners unbind must clear.
     */
    private View view2131689996;

    private View view2131690207;

    protected T target;

    public LeaveApplicationDetailFragment_ViewBinding(final T target, View view) {
        this.target = target;
        target.tv_title = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tv_title'", TextView.class);
        View view1 = Utils.findRequiredView(view, R.id.iv_back, "field 'iv_back' and method 'onBackClick'");
        target.iv_back = Utils.castView(view1, R.id.iv_back, "field 'iv_back'", ImageView.class);
        this.view2131689996 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.onBackClick();
            }
        });
        // tv_menu is both a field and a click source, so the raw view is kept for the listener
        // before being cast.
        View view2 = Utils.findRequiredView(view, R.id.tv_menu, "field 'tv_menu' and method 'onMenuClick'");
        target.tv_menu = Utils.castView(view2, R.id.tv_menu, "field 'tv_menu'", TextView.class);
        this.view2131690207 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view3) {
                target.onMenuClick();
            }
        });
        target.tvFilingDate = Utils.findRequiredViewAsType(view, R.id.tv_filing_date, "field 'tvFilingDate'", ItemPicker.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target != null) {
            target.tv_title = null;
            target.iv_back = null;
            target.tv_menu = null;
            target.tvFilingDate = null;
            this.view2131689996.setOnClickListener(null);
            this.view2131689996 = null;
            this.view2131690207.setOnClickListener(null);
            this.view2131690207 = null;
            // Nulling target last marks the binding cleared, so a repeat unbind reaches the throw
            // below.
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
