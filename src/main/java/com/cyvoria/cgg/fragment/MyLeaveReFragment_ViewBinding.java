/*
 * Binds a MyLeaveReFragment's view fields and its onBackClick handler to views in a given layout,
 * and undoes that binding. The constructor passes each resource id to b_2, stores the results in
 * the fragment's fields and sets a click listener on the more view. unbind nulls those fields,
 * removes the listener and then rejects any further call.
 */
package com.cyvoria.cgg.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.cyvoria.cgg.custom.view.LoadingLayout;
import com.cyvoria.cgg.staff.R;
import com.google.android.material.tabs.TabLayout;

public class MyLeaveReFragment_ViewBinding<T extends MyLeaveReFragment> implements Unbinder {

    /**
     * The one view given a listener, kept so unbind can remove it.
     */
    private View view2131690194;

    protected T target;

    public MyLeaveReFragment_ViewBinding(final T target, View view) {
        this.target = target;
        View view1 = b_2.a(view, R.id.more, "field 'ivMore' and method 'onBackClick'");
        target.ivMore = b_2.b(view1, R.id.more, "field 'ivMore'", ImageView.class);
        this.view2131690194 = view1;
        // The listener captures target, so the view keeps the fragment reachable until unbind
        // removes the listener.
        view1.setOnClickListener(new a_2() {
            @Override
            public void doClick(View view2) {
                target.onBackClick();
            }
        });
        target.tlMenu = b_2.a(view, R.id.tl_menu, "field 'tlMenu'", TabLayout.class);
        target.loadingLayout = b_2.a(view, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
        target.rlLoadingContainer = b_2.a(view, R.id.rl_loading_container, "field 'rlLoadingContainer'", RelativeLayout.class);
        target.tvTitle = b_2.a(view, android.support.v4.R.id.title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so control falls through to the throw.
        if (target != null) {
            target.ivMore = null;
            target.tlMenu = null;
            target.loadingLayout = null;
            target.rlLoadingContainer = null;
            target.tvTitle = null;
            this.view2131690194.setOnClickListener(null);
            this.view2131690194 = null;
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
