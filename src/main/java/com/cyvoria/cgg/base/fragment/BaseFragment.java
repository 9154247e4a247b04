package com.cyvoria.cgg.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.staff.R;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: the layout comes from onBindLayoutID, its views are bound with
 * ButterKnife, then initBehavior sets the screen up. Fragments of one flow (e.g. the leave
 * application steps) share their container and move between each other by tag with
 * switchFragment and remove2ShowFragment; the hosting activity asks the shown fragment first
 * on back (onBackPressed).
 */
public abstract class BaseFragment extends Fragment {

    private final PublishSubject<Object> destroyViewEvent = PublishSubject.create();
    private Unbinder unbinder;

    public abstract int onBindLayoutID();

    public abstract void initBehavior(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(onBindLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initBehavior(view);
    }

    /**
     * Shows the title in this fragment's title bar (the view R.id.tv_title), or as the
     * activity's title when its layout has none.
     */
    public void setTitle(CharSequence title) {
        View view = getView();
        TextView titleView = view == null ? null : view.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * True when this fragment handled the back press; false leaves it to the activity.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Called when remove2ShowFragment shows this fragment again, with the bundle the closing
     * fragment hands back (may be null). A hook: subclasses that take results read them here.
     */
    public void onHide2Show(Bundle bundle) {
        // the base fragment takes no result
    }

    /**
     * Hides the fragment tagged fromTag and adds {@code to} under toTag, with bundle as its
     * arguments, in this fragment's container.
     */
    public void switchFragment(String fromTag, Fragment to, String toTag, Bundle bundle) {
        FragmentManager fragmentManager = getParentFragmentManager();
        to.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment from = fragmentManager.findFragmentByTag(fromTag);
        if (from != null) {
            transaction.hide(from);
        }
        transaction.add(getId(), to, toTag).commitAllowingStateLoss();
    }

    public void remove2ShowFragment(String removeTag, String showTag) {
        remove2ShowFragment(removeTag, showTag, null);
    }

    /**
     * Removes the fragment tagged removeTag, shows the one tagged showTag again and passes it
     * bundle through onHide2Show.
     */
    public void remove2ShowFragment(String removeTag, String showTag, Bundle bundle) {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment remove = fragmentManager.findFragmentByTag(removeTag);
        if (remove != null) {
            transaction.remove(remove);
        }
        Fragment show = fragmentManager.findFragmentByTag(showTag);
        if (show != null) {
            transaction.show(show);
        }
        transaction.commitAllowingStateLoss();
        if (show instanceof BaseFragment) {
            ((BaseFragment) show).onHide2Show(bundle);
        }
    }

    /**
     * Ties a collapsing app bar (the search form above a list) to the list's adapter: whenever
     * the list becomes empty the app bar expands again, so the form is in view.
     */
    public void attachView(AppBarLayout appBarLayout, RecyclerView.Adapter<?> adapter) {
        if (appBarLayout == null || adapter == null) {
            return;
        }
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                expandWhenEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                expandWhenEmpty();
            }

            private void expandWhenEmpty() {
                if (adapter.getItemCount() == 0) {
                    appBarLayout.setExpanded(true);
                }
            }
        });
    }

    /**
     * attachView for a list of groups with their rows (an expandable adapter).
     */
    public void attachGroupView(AppBarLayout appBarLayout, RecyclerView.Adapter<?> adapter) {
        attachView(appBarLayout, adapter);
    }

    /**
     * Ends the stream when this fragment's view is destroyed, so late results do not reach
     * views that are gone.
     */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return upstream -> upstream.takeUntil(destroyViewEvent);
    }

    @Override
    public void onDestroyView() {
        destroyViewEvent.onNext(Boolean.TRUE);
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
