// Stand-in for Realm (io.realm.OrderedCollectionChangeSet): the rows a commit deleted (indices
// before it), inserted and changed (indices after it).
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Realm's is an interface that also returns raw index arrays and a state; this stub is a class
 * with only range getters.
 */
public class OrderedCollectionChangeSet {

    private final int[] deletions;
    private final int[] insertions;
    private final int[] changes;

    OrderedCollectionChangeSet(int[] deletions, int[] insertions, int[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }




    public Range[] getDeletionRanges() {
        return ranges(deletions);
    }

    public Range[] getInsertionRanges() {
        return ranges(insertions);
    }

    public Range[] getChangeRanges() {
        return ranges(changes);
    }

    private static Range[] ranges(int[] indices) {
        List<Range> ranges = new ArrayList<>();
        int i = 0;
        while (i < indices.length) {
            int j = i;
            while (j + 1 < indices.length && indices[j + 1] == indices[j] + 1) {
                j++;
            }
            ranges.add(new Range(indices[i], j - i + 1));
            i = j + 1;
        }
        return ranges.toArray(new Range[0]);
    }

    public static class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
