/*
 * Binds eight views of a LeaveCardView into its fields: the manager type label, a StateView for
 * the leave action, the avatar, the name, department and position texts, a mask text, and a nested
 * ItemTextViewExpandable that holds the manager's comment. No listeners are attached, so unbind
 * only nulls those fields and the stored target.
 */
package com.cyvoria.cgg.custom.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class LeaveCardView_ViewBinding<T extends LeaveCardView> implements Unbinder {

  protected T target;

  public LeaveCardView_ViewBinding(T target, View view) {
    this.target = target;

    target.tvManagerType = Utils.findRequiredViewAsType(view, R.id.tv_manager_type, "field 'tvManagerType'", TextView.class);
      // StateView is a class from this package, and the view under sv_leave_action must be one.
      target.svLeaveAction = Utils.findRequiredViewAsType(view, R.id.sv_leave_action, "field 'svLeaveAction'", StateView.class);

    // civAvatar only has to be an ImageView, so any ImageView subclass in the layout passes the
    // check.
    target.civAvatar = Utils.findRequiredViewAsType(view, R.id.civ_avatar, "field 'civAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDepartment = Utils.findRequiredViewAsType(view, R.id.tv_department, "field 'tvDepartment'", TextView.class);
    target.tvPosition = Utils.findRequiredViewAsType(view, R.id.tv_position, "field 'tvPosition'", TextView.class);
    target.tvMask = Utils.findRequiredViewAsType(view, R.id.tv_mask, "field 'tvMask'", TextView.class);

    // This only fetches the comment row itself; the row's own label and text fields are not set by
    // this binder.
    target.leaveManagerComment = Utils.findRequiredViewAsType(view, R.id.item_leaveManagerComment,
        "field 'leaveManagerComment'", ItemTextViewExpandable.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    target.tvManagerType = null;
    target.svLeaveAction = null;
    target.civAvatar = null;
    target.tvName = null;
    target.tvDepartment = null;
    target.tvPosition = null;
    target.tvMask = null;
    target.leaveManagerComment = null;

    this.target = null;
  }
}
