/*
 * Fills an employee leave detail fragment's view fields from a source view. It routes clicks on
 * the floating action button to onClickFAB and clicks on the back icon to onBackClick. Lookups run
 * in a fixed order, and the first missing or mistyped id aborts the constructor with an exception.
 * unbind nulls the fourteen fields, detaches both listeners and clears target, and it can be
 * called only once.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication;

import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.custom.view.ItemTextViewExpandable;
import com.cyvoria.cgg.custom.view.ItemTextViewUnEdit;
import com.cyvoria.cgg.custom.view.LoadingLayout;
import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class EmployeeLeaveEnquiryDetailFragment_ViewBinding<T extends EmployeeLeaveEnquiryDetailFragment> implements Unbinder {
    protected T target;

    /**
     * Holds the fab. This field and the back icon field are the only views unbind touches besides
     * the fragment's fields, because they carry listeners.
     */
    private View view2131689878;

    private View view2131689996;

    public EmployeeLeaveEnquiryDetailFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
        // civAvatar is bound as a plain ImageView, so the cast succeeds for an ImageView or any
        // subclass of it in the layout.
        target.civAvatar = Utils.findRequiredViewAsType(source, R.id.civ_avatar, "field 'civAvatar'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvDepartment = Utils.findRequiredViewAsType(source, R.id.tv_department, "field 'tvDepartment'", TextView.class);
        target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'tvPosition'", TextView.class);
        target.item_leave_type = Utils.findRequiredViewAsType(source, R.id.item_leave_type, "field 'item_leave_type'", ItemTextViewUnEdit.class);
        target.item_start_date = Utils.findRequiredViewAsType(source, R.id.item_start_date, "field 'item_start_date'", ItemTextViewUnEdit.class);
        target.item_end_date = Utils.findRequiredViewAsType(source, R.id.item_end_date, "field 'item_end_date'", ItemTextViewUnEdit.class);
        target.item_day = Utils.findRequiredViewAsType(source, R.id.item_day, "field 'item_day'", ItemTextViewUnEdit.class);
        target.item_reason = Utils.findRequiredViewAsType(source, R.id.item_reason, "field 'item_reason'", ItemTextViewExpandable.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", EasyRecyclerView.class);
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClickFAB'");
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        view2131689878 = view;
        // Clicks pass through a debouncing listener, so a rapid second tap on the fab is ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onClickFAB();
          }
        });
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        // Only a method is bound for iv_back, so there is no Utils.castView call and no fragment field is
        // assigned.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
        // The view is kept here even without a fragment field, because unbind still has to remove
        // the listener that holds target.
        view2131689996 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onBackClick();
          }
        });
      }

      @Override
      public void unbind() {
        T target = this.target;
        // A repeated call stops here, since the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.appbar = null;
        target.civAvatar = null;
        target.tvName = null;
        target.tvDepartment = null;
        target.tvPosition = null;
        target.item_leave_type = null;
        target.item_start_date = null;
        target.item_end_date = null;
        target.item_day = null;
        target.item_reason = null;
        target.recyclerView = null;
        target.fab = null;
        target.loadingLayout = null;
        target.coordinatorLayout = null;

        // The back icon's listener is removed too, even though the fragment never held that view
        // in a field.
        view2131689878.setOnClickListener(null);
        view2131689878 = null;
        view2131689996.setOnClickListener(null);
        view2131689996 = null;

        // Nulling target last marks the binding as cleared for the guard above.
        this.target = null;
      }
}
