// Stand-in for Groupie (not served here): one adapter row; its layout, its id (unique) and its binding.
package com.xwray.groupie;

import android.view.View;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Item<VH extends GroupieViewHolder> implements Group {
    private static final AtomicLong ID_COUNTER = new AtomicLong(0);
    private final long id;

    public Item() {
        id = ID_COUNTER.decrementAndGet();
    }

    public abstract void bind(VH viewHolder, int position);

    public abstract int getLayout();

    public long getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public VH createViewHolder(View itemView) {
        return (VH) new GroupieViewHolder(itemView);
    }

    /** Same row (for diffing): same layout and same id. */
    public boolean isSameAs(Item<?> other) {
        return other != null && getLayout() == other.getLayout() && getId() == other.getId();
    }

    /** Same row content (for diffing): equals. */
    public boolean hasSameContentAs(Item<?> other) {
        return equals(other);
    }

    @SuppressWarnings("unchecked")
    void bindHolder(GroupieViewHolder holder, int position, OnItemClickListener listener) {
        holder.bindItem(this, listener);
        bind((VH) holder, position);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item<?> getItem(int position) {
        return this;
    }
}
