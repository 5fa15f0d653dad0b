/*
 * Orders MediaItems newest first by dateAdded and puts null entries last; a single shared instance
 * is used.
 */
package com.zenrimex.cyvabex.avatar;

import java.util.Comparator;

final class MediaDateComparator implements Comparator {

    private static final MediaDateComparator INSTANCE = new MediaDateComparator();

    private MediaDateComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        MediaItem media1 = (MediaItem) o1;
        MediaItem media2 = (MediaItem) o2;
        if (media1 == null && media2 == null) {
            return 0;
        }
        if (media1 == null) {
            return 1;
        }
        if (media2 == null) {
            return -1;
        }
        //后添加的项目排在前
        if (media1.dateAdded > media2.dateAdded) {
            return -1;
        }
        if (media2.dateAdded > media1.dateAdded) {
            return 1;
        }
        return 0;
    }
}
