/*
 * Sorts UploadInfo entries by width, widest first. The activity's myRecord path breaks ties, so
 * the caller's own entry leads among equal widths. The comparator reads myRecord on every
 * comparison, so that record must be set before sorting.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.upload.UploadInfo;

import java.util.Comparator;

final class GameRankingComparator implements Comparator {
    private final GameRankingActivity outer;

    // Descending by width; on a tie, the entry matching the activity's own path comes first
    @Override
    public final int compare(Object o1, Object o2) {
        GameRankingActivity callback = this.outer;
        UploadInfo first = (UploadInfo) o1;
        UploadInfo second = (UploadInfo) o2;
        // Example: widths 30 and 50 give 50 - 30 = 20, which is positive, so the wider second
        // entry sorts first.
        int ratio1 = second.width - first.width;
        // The tie is broken only when exactly one of the two paths matches. Otherwise the result
        // stays 0.
        if ((ratio1 == 0) && (callback.myRecord.path.equals(first.path) != callback.myRecord.path.equals(second.path)))
            ratio1 = callback.myRecord.path.equals(first.path) ? -1 : 1;
        return ratio1;
    }

    private GameRankingComparator(GameRankingActivity callback) {
        outer = callback;
    }

    public static Comparator create(GameRankingActivity callback) {
        return new GameRankingComparator(callback);
    }
}
