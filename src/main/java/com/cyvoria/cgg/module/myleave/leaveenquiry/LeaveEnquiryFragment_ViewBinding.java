/*
 * Looks up the views of a leave enquiry screen inside a source view and stores them in fields of
 * the given fragment. It also wires five clickable views to fragment callbacks, and unbind undoes
 * all of this. The constructor does every lookup at once, so each requested id must exist in the
 * source layout. A missing id, or a view of the wrong type, stops construction with an exception
 * that names the field or method. Each clickable view is also kept in a private field so unbind
 * can detach its listener, and unbind may run only once per instance.
 */
package com.cyvoria.cgg.module.myleave.leaveenquiry;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.widget.NestedScrollView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class LeaveEnquiryFragment_ViewBinding<T extends LeaveEnquiryFragment> implements Unbinder {
    /**
     * The fragment whose fields are filled; unbind sets it to null at the end, and that is how a
     * repeated unbind is detected.
     */
    protected T target;

    /**
     * Kept for each view that received a click listener (this one is iv_back) so unbind can clear
     * that listener. The anonymous listeners capture target, so leaving them attached would keep
     * the fragment reachable from its views.
     */
    private View view2131689996;

    private View view2131689839;

    private View view2131690206;

    private View view2131689838;

    private View view2131689878;

    public LeaveEnquiryFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description string appears only in the exception raised when the id is absent or the
        // cast fails. The view is looked up once, and the same instance is then cast for the field
        // and given the listener.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickBack'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view2131689996 = view;
        // DebouncingOnClickListener ignores clicks that arrive too soon after an accepted one, so
        // a quick double tap calls onClickBack only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onClickBack();
          }
        });
        view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onTitleClick'");
        target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view2131689839 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onTitleClick();
          }
        });
        view = Utils.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onMenuClick'");
        target.ivMenu = Utils.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
        view2131690206 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onMenuClick();
          }
        });
        // Views with no click handler are looked up and cast in one call and are not kept locally,
        // because unbind has no listener to remove from them.
        target.isvLeaveType = Utils.findRequiredViewAsType(source, R.id.isv_leave_type, "field 'isvLeaveType'", ItemSpinnerView.class);
        target.isvLeaveStatus = Utils.findRequiredViewAsType(source, R.id.isv_leave_status, "field 'isvLeaveStatus'", ItemSpinnerView.class);
        target.idvDateFrom = Utils.findRequiredViewAsType(source, R.id.idv_date_from, "field 'idvDateFrom'", ItemPicker.class);
        target.idvDateTo = Utils.findRequiredViewAsType(source, R.id.idv_date_to, "field 'idvDateTo'", ItemPicker.class);
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClickConfirm'");
        target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
        view2131689838 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onClickConfirm();
          }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", EasyRecyclerView.class);
        target.viewStub = Utils.findRequiredViewAsType(source, R.id.view_stub, "field 'viewStub'", ViewStub.class);
        target.appBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBar'", AppBarLayout.class);
        // The id is the app's own scrollView id.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClickFab'");
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        view2131689878 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          public void doClick(View p0) {
            target.onClickFab();
          }
        });
      }

      @Override
      public void unbind() {
        T target = this.target;
        // A second call fails here, before any field is touched, because the first call left
        // target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fragment's view fields lets the old view hierarchy be freed while the
        // fragment itself lives on. Any later use of these fields fails with a
        // NullPointerException rather than reaching detached views.
        target.ivBack = null;
        target.tvTitle = null;
        target.ivMenu = null;
        target.isvLeaveType = null;
        target.isvLeaveStatus = null;
        target.idvDateFrom = null;
        target.idvDateTo = null;
        target.btnConfirm = null;
        target.recyclerView = null;
        target.viewStub = null;
        target.appBar = null;
        target.scrollView = null;
        target.fab = null;

        // Each kept view is non-null here because the constructor either assigned all five or
        // threw before the object existed. Each listener is removed before the reference is
        // dropped.
        view2131689996.setOnClickListener(null);
        view2131689996 = null;
        view2131689839.setOnClickListener(null);
        view2131689839 = null;
        view2131690206.setOnClickListener(null);
        view2131690206 = null;
        view2131689838.setOnClickListener(null);
        view2131689838 = null;
        view2131689878.setOnClickListener(null);
        view2131689878 = null;

        // Clearing target last is what makes the guard above reject any later call.
        this.target = null;
      }
}
