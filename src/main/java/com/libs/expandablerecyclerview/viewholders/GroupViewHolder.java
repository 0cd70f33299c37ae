package com.libs.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.libs.expandablerecyclerview.listeners.OnGroupClickListener;

/**
 * The row of a group. A tap toggles the group, then calls expand() or collapse() on this holder.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (listener.onGroupClick(getAdapterPosition())) {
                expand();
            } else {
                collapse();
            }
        }
    }

    /** The group has just been expanded. */
    public void expand() {
    }

    /** The group has just been collapsed. */
    public void collapse() {
    }
}
