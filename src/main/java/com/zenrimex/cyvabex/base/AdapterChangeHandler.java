/*
 * Translates Realm change sets from the adapter's collection into RecyclerView row notifications
 * on a RealmRecyclerAdapter. onChange handles deletions first, then insertions, then
 * modifications. When the adapter has a header it shifts every position by one, so data index i
 * becomes adapter row i + 1. Around each changed range it may also redraw a neighbouring CallLog
 * row whose look depends on the row next to it, and after each insertion it scrolls to the last
 * inserted row. The adapter's optional ChangeListener hears only about rows added or removed.
 */
package com.zenrimex.cyvabex.base;

import com.zenrimex.cyvabex.util.NullChecks;
import com.zenrimex.cyvabex.message.CallLog;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;

/**
 * The adapter builds one instance for itself, and this handler reads the adapter's package-private
 * fields directly.
 */
final class AdapterChangeHandler implements OrderedRealmCollectionChangeListener {
    private final RealmRecyclerAdapter adapter;

    AdapterChangeHandler(RealmRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public final void onChange(Object o, OrderedCollectionChangeSet changes) {
        RealmRecyclerAdapter realmAdapter = adapter;
        // Without a change set there are no ranges to map, so the whole list is redrawn.
        if (changes == null) {
            realmAdapter.notifyDataSetChanged();
            return;
        }

        // For deletions, the adapter has to be notified in reverse order.
        OrderedCollectionChangeSet.Range[] deletions = changes.getDeletionRanges();
        // Ranges are given in old-collection indexes, and removing a later range does not shift
        // the indexes of earlier ones, so walking from the last range back keeps every start index
        // pointing at the right rows.
        for (int i = deletions.length - 1; i >= 0; i--) {
            OrderedCollectionChangeSet.Range range = deletions[i];
            if (realmAdapter.hasHeader) {
                realmAdapter.notifyItemRangeRemoved(range.startIndex + 1, range.length);
            } else {
                realmAdapter.notifyItemRangeRemoved(range.startIndex, range.length);
            }
            // The collection has already changed, so startIndex now names the row after the
            // removed block and startIndex - 1 the row before it. Each is redrawn when it is a
            // CallLog. Example: with a header, removing data rows 2..3 redraws data row 2 at
            // adapter position 3 and data row 1 at adapter position 2.
            if (realmAdapter.recyclerView != null) {
                // The start index is checked against getDataCount before getItem is called on it.
                if (range.startIndex < realmAdapter.getDataCount() &&
                        realmAdapter.getItem(range.startIndex) instanceof CallLog) {
                    realmAdapter.notifyItemChanged(range.startIndex + (realmAdapter.hasHeader ? 1 : 0));
                }
                if (range.startIndex - 1 >= 0 && realmAdapter.getItem(range.startIndex - 1) instanceof CallLog) {
                    realmAdapter.notifyItemChanged(range.startIndex - 1 + (realmAdapter.hasHeader ? 1 : 0));
                }
            }
        }

        OrderedCollectionChangeSet.Range[] insertions = changes.getInsertionRanges();
        for (OrderedCollectionChangeSet.Range range : insertions) {
            if (realmAdapter.hasHeader) {
                realmAdapter.notifyItemRangeInserted(range.startIndex + 1, range.length);
            } else {
                realmAdapter.notifyItemRangeInserted(range.startIndex, range.length);
            }
            if (realmAdapter.recyclerView != null) {
                // Only the row just before the inserted block is considered. The item at
                // startIndex is cast to CallLog, so this path expects that a CallLog row is
                // followed by another CallLog.
                if (range.startIndex - 1 >= 0) {
                    Object item = realmAdapter.getItem(range.startIndex - 1);
                    if (item instanceof CallLog) {
                        CallLog callLog = (CallLog) item;
                        CallLog insertCallLog = NullChecks.requireNonNull((CallLog)
                                (realmAdapter.getItem(range.startIndex)));
                        // The preceding row is redrawn only when both it and the first inserted
                        // call log are read.
                        if (callLog.isRead() && callLog.isRead() == insertCallLog.isRead()) {
                            realmAdapter.notifyItemChanged(range.startIndex - 1 + (realmAdapter.hasHeader ? 1 : 0));
                        }
                    }
                }
                // Scrolls to the adapter position of the last inserted row, which is data index
                // startIndex + length - 1, plus one for the header. Example: inserting 2 items at
                // data index 3 scrolls to 5 with a header and to 4 without one.
                realmAdapter.recyclerView.smoothScrollToPosition(
                        realmAdapter.hasHeader ? range.startIndex + range.length : range.startIndex + range.length - 1);
            }
        }

        // Pure modifications do not reach the ChangeListener.
        if (deletions.length > 0 || insertions.length > 0) {
            if (realmAdapter.changeListener != null) {
                realmAdapter.changeListener.onChanged();
            }
        }

        // The adapter constructor sets notifyChanges to true, so content changes are forwarded as
        // row changes.
        if (realmAdapter.notifyChanges) {
            OrderedCollectionChangeSet.Range[] modifications = changes.getChangeRanges();

            for (OrderedCollectionChangeSet.Range range : modifications) {
                if (realmAdapter.hasHeader) {
                    realmAdapter.notifyItemRangeChanged(range.startIndex + 1, range.length);
                } else {
                    realmAdapter.notifyItemRangeChanged(range.startIndex, range.length);
                }
                // As with inserts, only the row before the changed range is checked, and the
                // changed item is cast to CallLog.
                if (realmAdapter.recyclerView != null && range.startIndex - 1 >= 0) {
                    Object item = realmAdapter.getItem(range.startIndex - 1);
                    if (item instanceof CallLog) {
                        CallLog callLog = (CallLog) item;
                        CallLog changeCallLog = NullChecks.requireNonNull((CallLog)
                                realmAdapter.getItem(range.startIndex));
                        // Here the preceding row is redrawn only when it and the changed row are
                        // both unread and the changed call log's state is 104.
                        if (!callLog.isRead() && callLog.isRead() == changeCallLog.isRead() &&
                                changeCallLog.getState() == 104) {
                            realmAdapter.notifyItemChanged(range.startIndex - 1 + (realmAdapter.hasHeader ? 1 : 0));
                        }
                    }
                }
            }
        }
    }
}
