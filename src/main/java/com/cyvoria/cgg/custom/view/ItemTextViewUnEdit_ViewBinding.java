/*
 * Binds ItemTextViewUnEdit's label text, content text and container into its fields, and unbind
 * sets all three and the target to null.
 */
package com.cyvoria.cgg.custom.view;

import androidx.appcompat.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class ItemTextViewUnEdit_ViewBinding<T extends ItemTextViewUnEdit> implements Unbinder {
  protected T target;

  public ItemTextViewUnEdit_ViewBinding(T target, View view) {
    this.target = target;

    target.tvLabel = Utils.findRequiredViewAsType(view, R.id.tvLabel, "field 'tvLabel'", AppCompatTextView.class);
    // Content is looked up as an AppCompatTextView, so the layout must put that class or a
    // subclass of it under tvContent.
    target.tvContent = Utils.findRequiredViewAsType(view, R.id.tvContent, "field 'tvContent'", AppCompatTextView.class);
    target.layout_2 = Utils.findRequiredViewAsType(view, R.id.layout, "field 'layout_2'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    target.tvLabel = null;
    target.tvContent = null;
    target.layout_2 = null;
    this.target = null;
  }
}
