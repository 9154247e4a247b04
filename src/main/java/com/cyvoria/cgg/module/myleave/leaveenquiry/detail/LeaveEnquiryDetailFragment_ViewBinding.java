/*
 * Binds the views of a leave enquiry detail screen from a source view into the fragment's fields,
 * and attaches click handlers to the back icon and the floating action button. The constructor
 * resolves every listed id and throws if one is missing or has the wrong type. unbind reverses
 * this: it nulls the seventeen fragment fields, detaches the two listeners and clears target, so a
 * second unbind throws. The floating action button calls onMenuClick here, not a method named
 * after the button.
 */
package com.cyvoria.cgg.module.myleave.leaveenquiry.detail;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.custom.view.ItemTextViewExpandable;
import com.cyvoria.cgg.custom.view.ItemTextViewUnEdit;
import com.cyvoria.cgg.custom.view.LeaveCardView;
import com.cyvoria.cgg.custom.view.LoadingLayout;
import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class LeaveEnquiryDetailFragment_ViewBinding<T extends LeaveEnquiryDetailFragment> implements Unbinder {
    /**
     * Set in the constructor. The listeners call the fragment through the captured constructor
     * parameter, so unbind uses this field only to check and clear the binding.
     */
    protected T target;

    /**
     * Holds the back icon so unbind can take its click listener off; the fab is held the same way
     * in the next field.
     */
    private View view2131689996;

    private View view2131689878;

    public LeaveEnquiryDetailFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // tv_title is only looked up here and gets no click handler, unlike the title in the list
        // screen's binding, which calls onTitleClick.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onBackClick'");
        target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
        view2131689996 = view;
        // Each anonymous listener captures the final target parameter, so the fragment stays
        // reachable from the view until unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onBackClick();
          }
        });
        // One lookup serves both the field and the listener. The description names both so that an
        // error shows which binding needed the fab.
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onMenuClick'");
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        view2131689878 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onMenuClick();
          }
        });
        // The remaining views get no listener, so after the constructor only the fragment's fields
        // refer to them.
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.item_leave_name = Utils.findRequiredViewAsType(source, R.id.item_leave_name, "field 'item_leave_name'", ItemTextViewUnEdit.class);
        target.start_date = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'start_date'", ItemTextViewUnEdit.class);
        target.end_date = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'end_date'", ItemTextViewUnEdit.class);
        target.item_num_day = Utils.findRequiredViewAsType(source, R.id.item_num_day, "field 'item_num_day'", ItemTextViewUnEdit.class);
        target.item_apply_day = Utils.findRequiredViewAsType(source, R.id.item_apply_day, "field 'item_apply_day'", ItemTextViewUnEdit.class);
        target.item_reason = Utils.findRequiredViewAsType(source, R.id.item_reason, "field 'item_reason'", ItemTextViewExpandable.class);
        target.item_status = Utils.findRequiredViewAsType(source, R.id.item_status, "field 'item_status'", ItemTextViewUnEdit.class);
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.layout_manager = Utils.findRequiredViewAsType(source, R.id.layout_manager, "field 'layout_manager'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", EasyRecyclerView.class);
        target.lcvLeaveManager = Utils.findRequiredViewAsType(source, R.id.lcv_leave_manager, "field 'lcvLeaveManager'", LeaveCardView.class);
        target.lcvRosterManager = Utils.findRequiredViewAsType(source, R.id.lcv_roster_manager, "field 'lcvRosterManager'", LeaveCardView.class);
      }

      @Override
      public void unbind() {
        T target = this.target;
        // Throws on a second call because the first call nulled target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tv_title = null;
        target.iv_back = null;
        target.fab = null;
        target.coordinatorLayout = null;
        target.item_leave_name = null;
        target.start_date = null;
        target.end_date = null;
        target.item_num_day = null;
        target.item_apply_day = null;
        target.item_reason = null;
        target.item_status = null;
        target.loadingLayout = null;
        target.tabLayout = null;
        target.layout_manager = null;
        target.recyclerView = null;
        target.lcvLeaveManager = null;
        target.lcvRosterManager = null;

        // Both kept views are non-null here, because the constructor either set both or threw
        // before the object existed.
        view2131689996.setOnClickListener(null);
        view2131689996 = null;
        view2131689878.setOnClickListener(null);
        view2131689878 = null;

        // Clearing target after the listeners are gone makes any later unbind fail at the guard.
        this.target = null;
      }
}
