/*
 * Connects MyJobFragment's fields and click handlers to views in its inflated layout. The
 * constructor looks up each required view, casts it to the field's type and assigns it on the
 * target. It also wires the title, search button and more button to onClickTitle, onClickBtnSearch
 * and onClickMore. unbind reverses this: it nulls every bound field, detaches the three listeners
 * and drops the target, so it can run only once.
 */
package com.cyvoria.cgg.fragment;

import androidx.core.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.custom.view.ItemEditTextView;
import com.cyvoria.cgg.custom.view.ItemSpinnerView;
import com.google.android.material.appbar.AppBarLayout;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class MyJobFragment_ViewBinding<T extends MyJobFragment> implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind checks it to reject a second call.
   */
  protected T target;

  /**
   * The three click-source views are kept only so that unbind can remove their listeners.
   */
  private View view2131690060;

  private View view2131690194;

  private View view2131689501;

  public MyJobFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The title id comes from the imported androidx.core R class, while the other ids use the
    // app's staff R; the lookup throws with the quoted description if the view is missing.
    view = Utils.findRequiredView(source, R.id.title, "field 'tvTitle' and method 'onClickTitle'");
    target.tvTitle = Utils.castView(view, R.id.title, "field 'tvTitle'", TextView.class);
    view2131689501 = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs on the main
    // thread, so clicks landing in the same pass trigger only one handler call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTitle();
      }
    });
    target.iEtvKeyword = Utils.findRequiredViewAsType(source, com.cyvoria.cgg.staff.R.id.ietv_keyword, "field 'iEtvKeyword'", ItemEditTextView.class);
    target.isvRange = Utils.findRequiredViewAsType(source, com.cyvoria.cgg.staff.R.id.isv_range, "field 'isvRange'", ItemSpinnerView.class);
    target.isvStatus = Utils.findRequiredViewAsType(source, com.cyvoria.cgg.staff.R.id.isv_status, "field 'isvStatus'", ItemSpinnerView.class);
    target.mEasyRecyclerView = Utils.findRequiredViewAsType(source, com.cyvoria.cgg.staff.R.id.recycler_view, "field 'mEasyRecyclerView'", EasyRecyclerView.class);
    target.ivUpload = Utils.findRequiredViewAsType(source, com.cyvoria.cgg.staff.R.id.iv_upload, "field 'iv_upload'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.cyvoria.cgg.staff.R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.appBar = Utils.findRequiredViewAsType(source, com.cyvoria.cgg.staff.R.id.appbar, "field 'appBar'", AppBarLayout.class);
    view = Utils.findRequiredView(source, com.cyvoria.cgg.staff.R.id.bt_search, "method 'onClickBtnSearch'");
    view2131690060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnSearch();
      }
    });
    view = Utils.findRequiredView(source, com.cyvoria.cgg.staff.R.id.more, "method 'onClickMore'");
    view2131690194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.iEtvKeyword = null;
    target.isvRange = null;
    target.isvStatus = null;
    target.mEasyRecyclerView = null;
    target.ivUpload = null;
    target.progressBar = null;
    target.appBar = null;

    view2131689501.setOnClickListener(null);
    view2131689501 = null;
    view2131690060.setOnClickListener(null);
    view2131690060 = null;
    view2131690194.setOnClickListener(null);
    view2131690194 = null;

    this.target = null;
  }
}
