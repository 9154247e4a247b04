/* Stand-in for EasyRecyclerView (com.jude:easyrecyclerview): a RecyclerView adapter over a list of items, with
   an item click listener and an optional "load more" / "no more" footer. */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Only a data list and one load-more / no-more footer are kept. The library's header and footer
 * lists, its error footer and its pausing and resuming of loading are absent, so getItemCount
 * counts the items plus at most one footer.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_MORE = -1001;
    private static final int TYPE_NO_MORE = -1002;

    protected List<T> mObjects;

    private OnItemClickListener mItemClickListener;

    private int mMoreLayout;
    private OnMoreListener mMoreListener;
    private int mNoMoreLayout;
    private OnNoMoreListener mNoMoreListener;
    /**
     * True after stopMore: the footer shows the "no more" view until new items arrive.
     */
    private boolean mNoMore;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnNoMoreListener {
        void onNoMoreShow();

        void onNoMoreClick();
    }

    public RecyclerArrayAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    /**
     * The context argument is dropped. The library keeps it and returns it from getContext, which
     * this stub lacks.
     */
    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mObjects = objects;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void addAll(Collection<? extends T> collection) {
        if (collection != null && !collection.isEmpty()) {
            mObjects.addAll(collection);
            mNoMore = false;
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * A copy of the items; changing it leaves the adapter as it is.
     */
    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    /**
     * The number of items, without the footer.
     */
    public int getCount() {
        return mObjects.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        mMoreLayout = layoutRes;
        mMoreListener = listener;
        notifyDataSetChanged();
    }

    public void setNoMore(int layoutRes, OnNoMoreListener listener) {
        mNoMoreLayout = layoutRes;
        mNoMoreListener = listener;
        notifyDataSetChanged();
    }

    public void stopMore() {
        mNoMore = true;
        notifyDataSetChanged();
    }

    private int getFooterType() {
        if (mObjects.isEmpty()) {
            return 0;
        }
        if (mNoMore) {
            return mNoMoreLayout != 0 ? TYPE_NO_MORE : 0;
        }
        return mMoreLayout != 0 ? TYPE_MORE : 0;
    }

    @Override
    public final int getItemCount() {
        return mObjects.size() + (getFooterType() != 0 ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (position >= mObjects.size()) {
            return getFooterType();
        }
        // Every data row gets type 0. The library asks an overridable getViewType instead, so
        // subclasses here cannot mix item layouts.
        return 0;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE || viewType == TYPE_NO_MORE) {
            int layout = viewType == TYPE_MORE ? mMoreLayout : mNoMoreLayout;
            View footer = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new BaseViewHolder<Object>(footer) {
            };
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Footer callbacks are posted: they may change the adapter, which is not allowed during layout.
        if (type == TYPE_MORE) {
            if (mMoreListener != null) {
                holder.itemView.setOnClickListener(v -> mMoreListener.onMoreClick());
                // The footer coming into view asks for the next page.
                holder.itemView.post(mMoreListener::onMoreShow);
            }
            return;
        }
        if (type == TYPE_NO_MORE) {
            if (mNoMoreListener != null) {
                holder.itemView.setOnClickListener(v -> mNoMoreListener.onNoMoreClick());
                holder.itemView.post(mNoMoreListener::onNoMoreShow);
            }
            return;
        }
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(adapterPosition);
                }
            });
        }
        holder.setData(getItem(position));
    }
}
