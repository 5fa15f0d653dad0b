/*
 * Base RecyclerView adapter that shows the rows of a managed Realm list or query result and keeps
 * the view in step with it. While the adapter is attached to a RecyclerView, an
 * AdapterChangeHandler listens on the collection and turns Realm change ranges into row
 * notifications. updateData moves that listener to a new collection. When hasHeader is set,
 * adapter position 0 is the header, so data indexes and adapter positions differ by one.
 * getItemCount counts the header, while getDataCount and getItem work in data indexes.
 */
package com.zenrimex.cyvabex.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * Adapter backed by a managed OrderedRealmCollection; position 0 may be reserved for a header.
 */

public abstract class RealmRecyclerAdapter
        <T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    public interface ChangeListener {
        void onChanged();
    }

    @Nullable
    private final OrderedRealmCollectionChangeListener realmChangeListener;
    @Nullable
    public OrderedRealmCollection<T> collection;
    private final boolean autoUpdate;
    final boolean notifyChanges;
    public boolean hasHeader;
    /**
     * Read by AdapterChangeHandler. When null, the handler skips its neighbour redraws and
     * scrolling.
     */
    RecyclerView recyclerView;
    /**
     * Called after inserts or deletes, and once at the moment it is set.
     */
    ChangeListener changeListener;

    public RealmRecyclerAdapter(@Nullable OrderedRealmCollection<T> data,
                                RecyclerView recyclerView) {
        this(data, false, recyclerView);
    }

    public RealmRecyclerAdapter(@Nullable OrderedRealmCollection<T> data,
                                boolean hasHeader, RecyclerView recyclerView) {
        // Unmanaged collections cannot carry Realm change listeners, so they are rejected up
        // front. A null collection is allowed and shows as empty.
        if (data != null && !data.isManaged()) {
            throw new IllegalStateException("Only use this adapter with managed RealmCollection, " +
                    "for un-managed lists you can just use the BaseRecyclerViewAdapter");
        }
        this.collection = data;
        //always true
        this.autoUpdate = true;
        // autoUpdate is fixed just above, so the handler is always created and the register and
        // unregister paths always run.
        realmChangeListener = autoUpdate ? new AdapterChangeHandler(this) : null;
        this.notifyChanges = true;
        this.hasHeader = hasHeader;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener lives only while the adapter is attached. A collection that is null or no
        // longer valid is skipped both here and on detach.
        if (autoUpdate && isDataValid()) {
            registerListener(collection);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate && isDataValid()) {
            unregisterListener(collection);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header at position 0 when hasHeader is set; every other row is type 2.
        return hasHeader && position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // Invalid data counts as empty, but the header row still counts. Example: with a header
        // and 5 items the count is 6; with a header and invalid data it is 1.
        int count = isDataValid() ? collection.size() : 0;
        return hasHeader ? count + 1 : count;
    }

    public final int getDataCount() {
        // Takes the header row back out of getItemCount, leaving the number of data items.
        return hasHeader ? getItemCount() - 1 : getItemCount();
    }

    /**
     * Takes a data index, not an adapter position, so callers that have a header must subtract one
     * first. Returns null when the collection is null or invalid.
     */
    public final T getItem(int position) {
        return isDataValid() ? collection.get(position) : null;
    }

    public final void updateData(@Nullable OrderedRealmCollection<T> data) {
        // The old listener is removed before the collection field is replaced, because
        // unregisterListener needs the old collection. The new collection gets the listener even
        // if the adapter is not attached yet.
        if (autoUpdate) {
            if (isDataValid()) {
                unregisterListener(collection);
            }
            if (data != null) {
                registerListener(data);
            }
        }
        collection = data;
        // A full refresh follows, since the old and new collections share no change ranges.
        notifyDataSetChanged();
    }

    public final void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
        // Called at once so the new listener sees the current state without waiting for a change.
        if (this.changeListener != null) {
            this.changeListener.onChanged();
        }
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private void registerListener(@NonNull OrderedRealmCollection<T> data) {
        // Only RealmResults and RealmList accept change listeners here; any other
        // OrderedRealmCollection throws IllegalArgumentException.
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(realmChangeListener);
        } else if (data instanceof RealmList) {
            ((RealmList) data).addChangeListener(realmChangeListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private void unregisterListener(@NonNull OrderedRealmCollection<T> data) {
        // Mirrors registerListener, with the same supported types and the same exception for
        // others.
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).removeChangeListener(realmChangeListener);
        } else if (data instanceof RealmList) {
            ((RealmList) data).removeChangeListener(realmChangeListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    private boolean isDataValid() {
        // A Realm collection becomes invalid once its Realm is closed or its owning object is
        // deleted. Reads of the collection field go through this check first.
        return collection != null && collection.isValid();
    }
}
