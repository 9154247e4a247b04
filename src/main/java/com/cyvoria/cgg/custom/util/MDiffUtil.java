package com.cyvoria.cgg.custom.util;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Tells an adapter which rows were added or removed between two versions of its list, so the list animates
 * the change instead of redrawing everything.
 */
public class MDiffUtil {

    private MDiffUtil() {
    }

    /**
     * Rows are the same row when they hold the same object; a row's content changed when it no longer equals
     * its old value.
     */
    public static <T> void calculateDiff(List<T> oldList, List<T> newList, RecyclerView.Adapter adapter) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return oldList.get(oldItemPosition) == newList.get(newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
            }
        });
        result.dispatchUpdatesTo(adapter);
    }
}
