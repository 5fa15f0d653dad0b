/*
 * Holds one picker entry: a file found in MediaStore, a camera capture, or the special camera
 * tile. It moves between activities as a Parcelable. A non-zero type marks the camera tile, and
 * isVideo is decided by the mime type.
 */
package com.zenrimex.cyvabex.avatar;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class MediaItem implements Parcelable {
    /**
     * Zero for normal media; only createCameraItem sets Type.CAMERA.
     */
    private int type;

    String name;

    private Uri uri;

    public String path;

    long size;

    String mimeType;

    long dateAdded;

    public final boolean isVideo() {
        // The check ignores case, so "Video/mp4" also counts; a null or empty mime type, as in
        // camera captures, counts as not video.
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase().startsWith("video");
    }

    public final boolean isCamera() {
        return type == Type.CAMERA;
    }

    long duration;

    public static MediaItem createCameraItem() {
        MediaItem item = new MediaItem();
        item.type = Type.CAMERA;
        // Under MediaDateComparator's newest-first order this large date puts the camera tile
        // ahead of real media, as long as their dateAdded values are smaller.
        item.dateAdded = Integer.MAX_VALUE;//排在最前
        return item;
    }

    public MediaItem() {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here must match, field for field, the read order in the Parcel
        // constructor.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.path);
        dest.writeLong(this.size);
        dest.writeString(this.mimeType);
        dest.writeLong(this.dateAdded);
        dest.writeLong(this.duration);
    }

    protected MediaItem(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.path = in.readString();
        this.size = in.readLong();
        this.mimeType = in.readString();
        this.dateAdded = in.readLong();
        this.duration = in.readLong();
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public final MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public final MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    private static final class Type {
        private static final int CAMERA = -1;
    }

}
