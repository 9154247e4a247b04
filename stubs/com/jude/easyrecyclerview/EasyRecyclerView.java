/* Stand-in for EasyRecyclerView (com.jude:easyrecyclerview): a RecyclerView with an empty and an error state,
   here a FrameLayout holding an androidx RecyclerView and the app's view_empty / view_error layouts. */
package com.jude.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.staff.R;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Only an empty view and an error view sit beside the list here. The library's progress view and
 * pull-to-refresh layout are missing, and layout attributes that would name custom empty or error
 * views are not read, because both layouts are fixed.
 */
public class EasyRecyclerView extends FrameLayout {

    private final RecyclerView mRecycler;
    private final View mEmptyView;
    private final View mErrorView;

    /**
     * Shows the empty view whenever the adapter's data ends up empty, and the list otherwise.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRecycler = new RecyclerView(context);
        mRecycler.setClipToPadding(false);
        addView(mRecycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEmptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, this, false);
        mErrorView = LayoutInflater.from(context).inflate(R.layout.view_error, this, false);
        addView(mEmptyView);
        addView(mErrorView);
        showRecycler();
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = mRecycler.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mObserver);
        }
        mRecycler.setAdapter(adapter);
        adapter.registerAdapterDataObserver(mObserver);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecycler.addItemDecoration(decoration);
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public void showRecycler() {
        show(mRecycler);
    }

    public void showEmpty() {
        show(mEmptyView);
    }

    public void showError() {
        show(mErrorView);
    }

    private void show(View view) {
        mRecycler.setVisibility(view == mRecycler ? VISIBLE : INVISIBLE);
        mEmptyView.setVisibility(view == mEmptyView ? VISIBLE : GONE);
        mErrorView.setVisibility(view == mErrorView ? VISIBLE : GONE);
    }

    private void update() {
        RecyclerView.Adapter adapter = mRecycler.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter instanceof RecyclerArrayAdapter
                ? ((RecyclerArrayAdapter) adapter).getCount() : adapter.getItemCount();
        if (count == 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }
}
