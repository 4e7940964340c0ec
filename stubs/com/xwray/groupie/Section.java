// Stand-in for Groupie (not served here): a list of Items; update() diffs the new list in (isSameAs / hasSameContentAs).
package com.xwray.groupie;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This stub holds only Items, whereas Groupie's Section holds nested Groups and can also carry a
 * header, a footer and a placeholder.
 */
public class Section implements Group {
    private final List<Item<?>> items = new ArrayList<>();
    GroupAdapter<?> adapter;

    public Section(Collection<? extends Item<?>> items) {
        this.items.addAll(items);
    }

    public void update(Collection<? extends Item<?>> newItems) {
        final List<Item<?>> old = new ArrayList<>(items);
        final List<Item<?>> fresh = new ArrayList<>(newItems);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return fresh.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                return fresh.get(newPos).isSameAs(old.get(oldPos));
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                return fresh.get(newPos).hasSameContentAs(old.get(oldPos));
            }
        });
        items.clear();
        items.addAll(fresh);
        if (adapter == null) return;
        final int offset = adapter.getAdapterPosition(this);
        diff.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(offset + position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(offset + position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(offset + fromPosition, offset + toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapter.notifyItemRangeChanged(offset + position, count, payload);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Item<?> getItem(int position) {
        return items.get(position);
    }
}
