/*
 * Holds one ringtone choice: either a bundled raw file with a key and id, or an entry addressed by
 * a Uri. RingtoneFragment plays the raw file when present and otherwise the Uri.
 */
package com.zenrimex.cyvabex.settings;

import android.net.Uri;

/**
 * 铃声
 */

public final class Ringtone2 {
    String rawFile;

    String title;

    Uri uri;

    int type;

    String key;

    /**
     * Stays -1 for Uri entries, whose constructor leaves it unset.
     */
    int id = -1;

    public Ringtone2(String rawFile, String title, String key, int type, int id) {
        this.rawFile = rawFile;
        this.title = title;
        this.type = type;
        this.key = key;
        this.id = id;
    }

    public Ringtone2(Uri uri, String title, int type) {
        this.uri = uri;
        this.title = title;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Ringtone{" +
                "mRawFile='" + rawFile + '\'' +
                ", mTitle='" + title + '\'' +
                ", mUri=" + uri +
                ", mType=" + type +
                ", mKey='" + key + '\'' +
                ", mId=" + id +
                '}';
    }
}
