// Stand-in for Groupie (not served here): the RecyclerView holder of one Item's row.
package com.xwray.groupie;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {
    private Item<?> item;

    public GroupieViewHolder(View rootView) {
        super(rootView);
    }

    public Item<?> getItem() {
        return item;
    }

    void bindItem(final Item<?> item, final OnItemClickListener listener) {
        this.item = item;
        if (listener != null) {
            itemView.setOnClickListener(v -> listener.onItemClick(item, v));
        }
    }
}
