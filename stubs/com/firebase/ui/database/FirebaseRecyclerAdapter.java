// Stand-in for FirebaseUI's old FirebaseRecyclerAdapter (not served here): a RecyclerView adapter over the
// children of a realtime-database Query, refreshed on every change while listening.
package com.firebase.ui.database;

import android.util.Log;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "FirebaseRecyclerAdapter";

    protected final Class<T> mModelClass;
    private final Query query;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            snapshots.clear();
            for (DataSnapshot child : snapshot.getChildren()) snapshots.add(child);
            // Each change redraws the whole list, unlike FirebaseUI, which notifies the adapter
            // child by child.
            notifyDataSetChanged();
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            FirebaseRecyclerAdapter.this.onCancelled(error);
        }
    };

    /**
     * modelLayout and viewHolderClass are ignored and no onCreateViewHolder is given here, so a
     * subclass must build its own rows, unlike FirebaseUI, which inflated modelLayout into a
     * viewHolderClass made by reflection.
     */
    public FirebaseRecyclerAdapter(Class<T> modelClass, @LayoutRes int modelLayout, Class<VH> viewHolderClass, Query query) {
        mModelClass = modelClass;
        this.query = query;
    }

    public void startListening() {
        if (!listening) query.addValueEventListener(listener);
        listening = true;
    }

    public void stopListening() {
        query.removeEventListener(listener);
        listening = false;
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(mModelClass);
    }

    /** The location of the row's child; throws IndexOutOfBoundsException for a position not in the list. */
    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    /** Called after the rows were replaced by a change. */
    protected void onDataChanged() {
    }

    protected void onCancelled(DatabaseError error) {
        Log.w(TAG, error.toException());
    }
}
