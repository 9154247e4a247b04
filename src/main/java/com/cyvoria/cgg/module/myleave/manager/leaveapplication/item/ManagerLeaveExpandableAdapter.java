/*
 * Flattens a list of employee groups into adapter rows: each group takes one row, followed by one
 * row per leave in its managerLeaveList while that group is in expandedGroups. getItemCount,
 * locate and toggleGroup all walk the same flattening. They agree only while groups and their
 * leave lists do not change between notifications. Subclasses supply onChildItemClick. Toggling a
 * group notifies just the inserted or removed range plus the group row.
 */
package com.cyvoria.cgg.module.myleave.manager.leaveapplication.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvoria.cgg.module.myleave.model.ExpandableManagerLeave;
import com.cyvoria.cgg.staff.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Staff leave grouped by employee: a row per employee that opens and closes on a tap, and under an open
 * group a row per leave application. Groups start closed.
 */
public abstract class ManagerLeaveExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    private List<ExpandableManagerLeave> groups;
    /**
     * Open groups are looked up through the equals and hashCode of ExpandableManagerLeave, so two
     * equal groups open and close together.
     */
    private final Set<ExpandableManagerLeave> expandedGroups = new HashSet<>();

    public ManagerLeaveExpandableAdapter(List<ExpandableManagerLeave> groups) {
        this.groups = groups;
    }

    /**
     * A tap on a leave row; position indexes the group's own managerLeaveList.
     */
    public abstract void onChildItemClick(ExpandableManagerLeave itemParent, View view, int position);

    /**
     * Replaces the groups, all closed; callers then notify the change.
     */
    public void setGroups(List<ExpandableManagerLeave> groups) {
        this.groups = groups;
        expandedGroups.clear();
    }

    /**
     * The row's group index and, for a leave row, its index in the group (-1 for the group row itself).
     */
    private int[] locate(int position) {
        // Example: group A is open with 2 leaves and B is closed, giving rows 0 = A, 1 and 2 = A's
        // leaves, 3 = B. locate(2) passes A at row 0, moves row to 1, finds 2 < 1 + 2 and returns
        // {0, 1}. locate(3) reaches row 3 at g = 1 and returns {1, -1}.
        int row = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (row == position) {
                return new int[]{g, -1};
            }
            row++;
            ExpandableManagerLeave group = groups.get(g);
            if (expandedGroups.contains(group)) {
                int children = group.getManagerLeaveList().size();
                if (position < row + children) {
                    return new int[]{g, position - row};
                }
                row += children;
            }
        }
        // A position at or past getItemCount has no row.
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public int getItemCount() {
        // Same walk as locate: one row per group, plus its leaves when it is open.
        int count = 0;
        for (ExpandableManagerLeave group : groups) {
            count++;
            if (expandedGroups.contains(group)) {
                count += group.getManagerLeaveList().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PARENT) {
            return new ManagerLeaveParentViewHolder(inflater.inflate(R.layout.item_manager_leave, parent, false));
        }
        // Any type other than the group type gets a leave row.
        return new ManagerLeaveChildViewHolder(inflater.inflate(R.layout.item_manager_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        ExpandableManagerLeave group = groups.get(place[0]);
        if (place[1] < 0) {
            ((ManagerLeaveParentViewHolder) holder).bind(group, expandedGroups.contains(group));
            // The position is read when the tap happens, because rows shift when groups above them
            // open or close.
            holder.itemView.setOnClickListener(v -> toggleGroup(holder.getAdapterPosition()));
        } else {
            ((ManagerLeaveChildViewHolder) holder).bind(group.getManagerLeaveList().get(place[1]));
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The row is located again when tapped, so the group and index match its
                    // current place.
                    int[] current = locate(adapterPosition);
                    onChildItemClick(groups.get(current[0]), v, current[1]);
                }
            });
        }
    }

    private void toggleGroup(int position) {
        // A holder that is being removed has no position, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ExpandableManagerLeave group = groups.get(locate(position)[0]);
        int children = group.getManagerLeaveList().size();
        // remove returns true only if the group was open, so one call both tests and closes it.
        if (expandedGroups.remove(group)) {
            // Example: closing the group at row 3 with 2 leaves removes rows 4 and 5.
            notifyItemRangeRemoved(position + 1, children);
        } else {
            expandedGroups.add(group);
            notifyItemRangeInserted(position + 1, children);
        }
        // The group row is redrawn so that its bind sees the new open state.
        notifyItemChanged(position);
    }
}
