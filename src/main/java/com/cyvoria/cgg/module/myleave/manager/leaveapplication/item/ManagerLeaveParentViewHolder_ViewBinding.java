/*
 * Binds a parent row's name text and arrow image from a source view into the target holder's
 * fields. Unbind nulls them and the target so the holder holds no views.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ManagerLeaveParentViewHolder_ViewBinding<T extends ManagerLeaveParentViewHolder> implements Unbinder {
  protected T target;

  public ManagerLeaveParentViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.ivArrow = null;

    this.target = null;
  }
}
