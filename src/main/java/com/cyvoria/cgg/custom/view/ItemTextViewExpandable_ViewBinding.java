/*
 * Binds ItemTextViewExpandable's label, its ExpandableTextView and its container into the item's
 * fields, and unbind nulls those three fields and the target.
 */
package com.cyvoria.cgg.custom.view;

import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.custom.view.expandabletextview.ExpandableTextView;
import com.cyvoria.cgg.staff.R;

public class ItemTextViewExpandable_ViewBinding<T extends ItemTextViewExpandable> implements Unbinder {
  protected T target;

  public ItemTextViewExpandable_ViewBinding(T target, View view) {
    this.target = target;

    target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", AppCompatTextView.class);
    // The id is expandTextView while the field is expandableTextView, and the view found there
    // must be this project's ExpandableTextView.
    target.expandableTextView = Utils.findRequiredViewAsType(view, R.id.expandTextView, "field 'expandableTextView'", ExpandableTextView.class);
    target.layout_2 = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout_2'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    target.tvLabel = null;
    target.expandableTextView = null;
    target.layout_2 = null;
    this.target = null;
  }
}
