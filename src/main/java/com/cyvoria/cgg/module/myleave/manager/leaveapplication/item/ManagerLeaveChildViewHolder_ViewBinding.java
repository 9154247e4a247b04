/*
 * Finds a leave row's category, start date, end date, day-count and state views inside a source
 * view and stores them in the target holder's fields. Unbind later nulls those fields and drops
 * the target, so the holder keeps no view references.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.custom.view.StateView;
import com.cyvoria.cgg.staff.R;

public class ManagerLeaveChildViewHolder_ViewBinding<T extends ManagerLeaveChildViewHolder> implements Unbinder {
  protected T target;

  public ManagerLeaveChildViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, and the
    // quoted text names the field in that error.
    target.tvLeaveCategory = Utils.findRequiredViewAsType(source, R.id.tv_leave_category, "field 'tvLeaveCategory'", TextView.class);
    target.tvStartDate = Utils.findRequiredViewAsType(source, R.id.tv_start_date, "field 'tvStartDate'", TextView.class);
    target.tvEndDate = Utils.findRequiredViewAsType(source, R.id.tv_end_date, "field 'tvEndDate'", TextView.class);
    target.tvLeaveDaysValue = Utils.findRequiredViewAsType(source, R.id.tv_leave_days_value, "field 'tvLeaveDaysValue'", TextView.class);
    target.svState = Utils.findRequiredViewAsType(source, R.id.sv_state, "field 'svState'", StateView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvLeaveCategory = null;
    target.tvStartDate = null;
    target.tvEndDate = null;
    target.tvLeaveDaysValue = null;
    target.svState = null;

    this.target = null;
  }
}
