/*
 * Fills an employee leave enquiry fragment's fields with views taken from a source view. It wires
 * four clickable views (back icon, title, menu icon and confirm button) to fragment callbacks and
 * keeps each of them in a private field. The filter inputs, list, view stub, app bar and scroll
 * view are only assigned to the fragment and get no listener. unbind nulls the fourteen fragment
 * fields, sets each kept view's listener to null and then clears target, so calling it twice
 * throws IllegalStateException.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.cyvoria.cgg.custom.view.ItemEditTextView;
import com.cyvoria.cgg.custom.view.ItemPicker;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class EmployeeLeaveEnquiryFragment_ViewBinding<T extends EmployeeLeaveEnquiryFragment> implements Unbinder {
    /**
     * Holds the fragment until unbind; its null state is what the unbind guard checks.
     */
    protected T target;

    /**
     * Kept so unbind can set the back icon's listener to null; the next three fields do the same
     * for the title, the menu icon and the confirm button.
     */
    private View view2131689996;

    private View view2131689839;

    private View view2131690206;

    private View view2131689838;

    public EmployeeLeaveEnquiryFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The view obtained for iv_back is used for both the field and the listener, so each
        // clickable view is obtained only once.
        view = b_2.a(source, R.id.iv_back, "field 'ivBack' and method 'onBackClick'");
        target.ivBack = b_2.b(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view2131689996 = view;
        // Each anonymous listener overrides doClick and calls a method on the captured target,
        // which links the view back to the fragment until unbind removes the listener.
        view.setOnClickListener(new a_2() {
          public void doClick(View p0) {
            target.onBackClick();
          }
        });
        view = b_2.a(source, R.id.tv_title, "field 'tvTitle' and method 'onTitleClick'");
        target.tvTitle = b_2.b(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view2131689839 = view;
        view.setOnClickListener(new a_2() {
          public void doClick(View p0) {
            target.onTitleClick();
          }
        });
        view = b_2.a(source, R.id.iv_menu, "field 'iv_menu' and method 'onMenuClick'");
        target.iv_menu = b_2.b(view, R.id.iv_menu, "field 'iv_menu'", ImageView.class);
        view2131690206 = view;
        view.setOnClickListener(new a_2() {
          public void doClick(View p0) {
            target.onMenuClick();
          }
        });
        view = b_2.a(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onConfirmClick'");
        target.btnConfirm = b_2.b(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
        view2131689838 = view;
        view.setOnClickListener(new a_2() {
          public void doClick(View p0) {
            target.onConfirmClick();
          }
        });
        // The filter views are assigned straight to the fragment with no local reference kept,
        // since none of them gets a listener here.
        target.tv_start_date = b_2.a(source, R.id.tv_start_date, "field 'tv_start_date'", ItemPicker.class);
        target.tv_end_date = b_2.a(source, R.id.tv_end_date, "field 'tv_end_date'", ItemPicker.class);
        target.et_department = b_2.a(source, R.id.et_department, "field 'et_department'", ItemEditTextView.class);
        target.et_name = b_2.a(source, R.id.et_name, "field 'et_name'", ItemEditTextView.class);
        target.spinner_type = b_2.a(source, R.id.spinner_type, "field 'spinner_type'", ItemSpinnerView.class);
        target.spinner_approvedStatus = b_2.a(source, R.id.spinner_approvedStatus, "field 'spinner_approvedStatus'", ItemSpinnerView.class);
        target.recyclerView = b_2.a(source, R.id.recyclerView, "field 'recyclerView'", EasyRecyclerView.class);
        target.viewStub = b_2.a(source, R.id.view_stub, "field 'viewStub'", ViewStub.class);
        target.appBarLayout = b_2.a(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
        // The scrollView id is taken from the com.yalantis.ucrop R class rather than from the
        // app's own R class used for every other id.
        target.scrollView = b_2.a(source, com.yalantis.ucrop.R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
      }

      @Override
      public void unbind() {
        T target = this.target;
        // A second unbind fails here, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ivBack = null;
        target.tvTitle = null;
        target.iv_menu = null;
        target.btnConfirm = null;
        target.tv_start_date = null;
        target.tv_end_date = null;
        target.et_department = null;
        target.et_name = null;
        target.spinner_type = null;
        target.spinner_approvedStatus = null;
        target.recyclerView = null;
        target.viewStub = null;
        target.appBarLayout = null;
        target.scrollView = null;

        // All four kept views were assigned in the constructor, so none is null here. Each
        // listener is set to null before its reference is dropped.
        view2131689996.setOnClickListener(null);
        view2131689996 = null;
        view2131689839.setOnClickListener(null);
        view2131689839 = null;
        view2131690206.setOnClickListener(null);
        view2131690206 = null;
        view2131689838.setOnClickListener(null);
        view2131689838 = null;

        // Clearing target last makes any later unbind call hit the guard.
        this.target = null;
      }
}
