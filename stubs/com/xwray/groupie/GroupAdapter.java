// Stand-in for Groupie (not served here): a RecyclerView adapter over Groups; a row's view type is its Item's layout.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH> {
    private final List<Group> groups = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void add(Group group) {
        int start = getItemCount();
        groups.add(group);
        // Only a Section learns its adapter here, so only a Section can later report its own
        // changes; Groupie registers the adapter as data observer of every group it is given.
        if (group instanceof Section) ((Section) group).adapter = this;
        notifyItemRangeInserted(start, group.getItemCount());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    int getAdapterPosition(Group group) {
        int position = 0;
        for (Group g : groups) {
            if (g == group) return position;
            position += g.getItemCount();
        }
        return -1;
    }

    public Item<?> getItem(int position) {
        for (Group g : groups) {
            if (position < g.getItemCount()) return g.getItem(position);
            position -= g.getItemCount();
        }
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group g : groups) count += g.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayout();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (int i = 0; i < getItemCount(); i++) {
            Item<?> item = getItem(i);
            if (item.getLayout() == viewType) return (VH) item.createViewHolder(itemView);
        }
        return (VH) new GroupieViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        getItem(position).bindHolder(holder, position, onItemClickListener);
    }
}
