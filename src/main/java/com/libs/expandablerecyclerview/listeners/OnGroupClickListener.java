package com.libs.expandablerecyclerview.listeners;

/**
 * Told by a GroupViewHolder that its group row was tapped.
 */
public interface OnGroupClickListener {

    /**
     * @param flatPosition the row's position in the adapter
     * @return true when the group is now expanded
     */
    boolean onGroupClick(int flatPosition);
}
