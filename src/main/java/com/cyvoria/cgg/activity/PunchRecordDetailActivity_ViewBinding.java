/*
 * Binds nine views of PunchRecordDetailActivity into the activity's fields: the face image, four
 * value texts for GPS, address, IP address and SSID, plus the toolbar, the collapsing toolbar
 * layout, the app bar and the nested scroll view. No click handlers are attached, so unbind only
 * nulls those fields and the target. Calling unbind again after that throws IllegalStateException.
 */
package com.cyvoria.cgg.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class PunchRecordDetailActivity_ViewBinding<T extends PunchRecordDetailActivity> implements Unbinder {

  protected T target;

  /**
   * Every lookup is required, so a layout that lacks one of these ids, or holds a different class
   * under it, makes construction throw, and the fields assigned before that point keep their
   * values.
   */
  public PunchRecordDetailActivity_ViewBinding(T target, View view) {
    this.target = target;

    target.ivFace = Utils.findRequiredViewAsType(view, R.id.iv_face, "field 'ivFace'", ImageView.class);
    target.tvGpsValue = Utils.findRequiredViewAsType(view, R.id.tv_gps_value, "field 'tvGpsValue'", TextView.class);
    target.tvAddressValue = Utils.findRequiredViewAsType(view, R.id.tv_address_value, "field 'tvAddressValue'", TextView.class);
    target.tvIpAddressValue = Utils.findRequiredViewAsType(view, R.id.tv_ip_address_value, "field 'tvIpAddressValue'", TextView.class);
    target.tvSSIDValue = Utils.findRequiredViewAsType(view, R.id.tv_ssid_value, "field 'tvSSIDValue'", TextView.class);
    // This is the androidx Toolbar, so the layout must declare that class under this id and not
    // the platform Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(view, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(view, R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(view, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the check and the nulling below share one read of target.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivFace = null;
    target.tvGpsValue = null;
    target.tvAddressValue = null;
    target.tvIpAddressValue = null;
    target.tvSSIDValue = null;
    target.toolbar = null;
    target.toolbarLayout = null;
    target.appBarLayout = null;
    // Once these are null the activity keeps no references to the bound views.
    target.scrollView = null;

    this.target = null;
  }
}
