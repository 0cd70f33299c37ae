/*
 * Maps a list of groups plus one expanded flag per group onto a single flat row list for
 * RecyclerView. position() walks the groups to turn a row into a group index and a child index (-1
 * for the group's own row). flatPosition() does the reverse for a group's row. getItemCount,
 * getItemViewType and binding all derive from that walk, so each call costs time linear in the
 * number of groups. Group holders get this adapter as their click listener. A tap therefore
 * reaches toggleGroup, which flips the flag, reports the inserted or removed child rows, and tells
 * the optional expand/collapse listener. The flags can be saved to and restored from a Bundle.
 */
package com.libs.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.libs.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.libs.expandablerecyclerview.listeners.OnGroupClickListener;
import com.libs.expandablerecyclerview.models.ExpandableGroup;
import com.libs.expandablerecyclerview.viewholders.ChildViewHolder;
import com.libs.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter over groups: a row per group, followed by a row per item while the group
 * is expanded. All groups start collapsed; a tap on a group row toggles it.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {

    private static final String KEY_EXPANDED_STATE = "expandable_recyclerview_adapter_expand_state";
    private static final int VIEW_TYPE_CHILD = 1;
    private static final int VIEW_TYPE_GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    /**
     * This array is index-aligned with groups and sized once in the constructor, so it stays valid
     * only while the group list keeps its length. Every flag starts false.
     */
    private boolean[] expanded;
    private GroupExpandCollapseListener expandCollapseListener;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        expandCollapseListener = listener;
    }

    /**
     * Expands the group when collapsed and collapses it when expanded. A group this adapter does not
     * hold is ignored.
     *
     * @return true when the group is now expanded
     */
    public boolean toggleGroup(ExpandableGroup group) {
        // indexOf matches by equals, so with duplicate groups only the first one is toggled.
        int groupIndex = groups.indexOf(group);
        if (groupIndex < 0) {
            return false;
        }
        // The children occupy the rows right after the group row. For example, with A expanded
        // holding 2 items and B collapsed holding 3, B sits at row 3, and expanding it inserts
        // rows 4 to 6.
        int flatPosition = flatPosition(groupIndex);
        int childCount = groups.get(groupIndex).getItemCount();
        // The flag flips before the notify calls, so the counts RecyclerView reads afterwards
        // already include or exclude the children. A group with no items still toggles, with an
        // empty range.
        expanded[groupIndex] = !expanded[groupIndex];
        if (expanded[groupIndex]) {
            notifyItemRangeInserted(flatPosition + 1, childCount);
            if (expandCollapseListener != null) {
                expandCollapseListener.onGroupExpanded(group);
            }
        } else {
            notifyItemRangeRemoved(flatPosition + 1, childCount);
            if (expandCollapseListener != null) {
                expandCollapseListener.onGroupCollapsed(group);
            }
        }
        return expanded[groupIndex];
    }

    @Override
    public boolean onGroupClick(int flatPosition) {
        // NO_POSITION comes from a holder whose row is being removed or not yet laid out. In that
        // case nothing toggles.
        if (flatPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        return toggleGroup(groups.get(position(flatPosition)[0]));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            // Each group contributes its own row plus its items while expanded. The example above
            // gives 1+2+1=4.
            count += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        // A child index of -1 marks the group's own row.
        return position(flatPosition)[1] < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            // Wiring the holder to this adapter here is what routes taps on group rows to
            // onGroupClick.
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        int[] position = position(flatPosition);
        ExpandableGroup group = groups.get(position[0]);
        // The unchecked casts hold because onCreateViewHolder built a GVH for the group view type
        // and a CVH otherwise.
        if (position[1] < 0) {
            onBindGroupViewHolder((GVH) holder, flatPosition, group);
        } else {
            onBindChildViewHolder((CVH) holder, flatPosition, group, position[1]);
        }
    }

    /** Keeps which groups are expanded in the bundle. */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBooleanArray(KEY_EXPANDED_STATE, expanded);
    }

    /** Expands the groups that were expanded when the state was saved. */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        boolean[] saved = savedInstanceState.getBooleanArray(KEY_EXPANDED_STATE);
        // A saved array whose length differs from the current group count is ignored, and the
        // current flags are kept.
        if (saved != null && saved.length == groups.size()) {
            expanded = saved.clone();
            // Rows may appear or vanish anywhere, so the whole list is refreshed.
            notifyDataSetChanged();
        }
    }

    private int flatPosition(int groupIndex) {
        int flatPosition = 0;
        for (int i = 0; i < groupIndex; i++) {
            // This sums the rows of every group above groupIndex. The toggled group's own flag
            // never enters the sum.
            flatPosition += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
        }
        return flatPosition;
    }

    /** The group index and the child index (-1 for the group's own row) of a row. */
    private int[] position(int flatPosition) {
        // For example, with A expanded holding 2 items and B collapsed: row 0 gives {0,-1}, row 2
        // gives {0,1} and row 3 gives {1,-1}. Row 4 runs past every group and throws.
        int remaining = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            if (remaining == 0) {
                return new int[]{i, -1};
            }
            remaining--;
            int children = expanded[i] ? groups.get(i).getItemCount() : 0;
            if (remaining < children) {
                return new int[]{i, remaining};
            }
            remaining -= children;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }
}
