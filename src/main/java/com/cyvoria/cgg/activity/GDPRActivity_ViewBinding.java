/*
 * ButterKnife binder for GDPRActivity. The constructor finds the title text and web view, stores
 * them in the activity's fields, and connects the back and agree views to onBackClick and
 * onAgreeClick through debounced listeners. unbind undoes every step: it nulls the activity
 * fields, removes both listeners and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.cyvoria.cgg.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvoria.cgg.staff.R;

public class GDPRActivity_ViewBinding<T extends GDPRActivity> implements Unbinder {

    protected T target;
    /**
     * These two views are kept only so unbind can remove their listeners.
     */
    private View backView;
    private View agreeView;

    public GDPRActivity_ViewBinding(final T target, View view) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another class, and
        // the quoted text names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(view, R.id.webView, "field 'webView'", WebView.class);

        backView = Utils.findRequiredView(view, R.id.iv_back, "method 'onBackClick'");
        // DebouncingOnClickListener ignores further taps until its re-enable has run on the main
        // thread, so a quick double tap calls onBackClick once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
        agreeView = Utils.findRequiredView(view, R.id.tv_agree, "method 'onAgreeClick'");
        agreeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAgreeClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied into a local so the null check and all the clears below use a single read of
        // target.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.webView = null;

        backView.setOnClickListener(null);
        backView = null;
        agreeView.setOnClickListener(null);
        agreeView = null;

        this.target = null;
    }
}
