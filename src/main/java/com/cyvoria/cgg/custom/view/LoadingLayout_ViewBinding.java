/*
 * Binds LoadingLayout's retry container, retry text and loading ring into its fields. unbind nulls
 * them and the target, and throws IllegalStateException on a second call.
 */
package com.cyvoria.cgg.custom.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;
import com.ldoublem.loadingviewlib.view.LVCircularRing;

public class LoadingLayout_ViewBinding<T extends LoadingLayout> implements Unbinder {

  protected T target;

  public LoadingLayout_ViewBinding(T target, View view) {
    this.target = target;

    // Found with findRequiredView and no class check, so any view class can sit under
    // ll_retry_container.
    target.llRetryContainer = Utils.findRequiredView(view, R.id.ll_retry_container, "field 'llRetryContainer'");
    target.tvRetry = Utils.findRequiredViewAsType(view, R.id.tv_retry, "field 'tvRetry'", TextView.class);
    // pbLoading must be an LVCircularRing from the loading view library.
    target.pbLoading = Utils.findRequiredViewAsType(view, R.id.pb_loading, "field 'pbLoading'", LVCircularRing.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.llRetryContainer = null;
    target.tvRetry = null;
    target.pbLoading = null;

    this.target = null;
  }
}
