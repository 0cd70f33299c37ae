package com.libs.expandablerecyclerview.listeners;

import com.libs.expandablerecyclerview.models.ExpandableGroup;

/**
 * Told when a group of an ExpandableRecyclerViewAdapter is expanded or collapsed.
 */
public interface GroupExpandCollapseListener {

    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
