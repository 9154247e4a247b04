/*
 * Filters employees by a typed prefix: a record matches when its name or department starts with
 * the query, ignoring case, and an empty query yields every employee.
 */
package com.cyvoria.cgg.util;

import android.widget.Filter;

import com.cyvoria.cgg.data.EmployeeInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter extends Filter {
    private List<EmployeeInfo> lists;
    private List<EmployeeInfo> mLists;

    public SearchFilter(List<EmployeeInfo> list) {
        lists = list;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        Filter.FilterResults results = new Filter.FilterResults();
        // A null or empty constraint returns the constructor's list itself, with its full size.
        if (constraint != null && constraint.length() != 0) {
            // A fresh list each call leaves results already handed out unchanged.
            mLists = new ArrayList<>();
            for (EmployeeInfo p : lists) {
                // Both sides are upper-cased, so "al" matches the name "Alice" but not the
                // department "Sales".
                if (p.getName().toUpperCase().startsWith(constraint.toString().toUpperCase()) || p.getDepartment().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                    mLists.add(p);
                }
            }
            results.values = mLists;
            results.count = mLists.size();
        } else {
            results.values = lists;
            results.count = lists.size();
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

    }
}
