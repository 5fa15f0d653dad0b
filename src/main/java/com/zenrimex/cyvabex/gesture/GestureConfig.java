/*
 * Holds gesture settings that are built through Builder and passed between components as a
 * Parcelable. A Builder wraps one GestureConfig and each setter changes it in place, while DEFAULT
 * reads the finished object straight from the builder's config field. writeToParcel and the Parcel
 * constructor move all nine fields in one fixed order.
 */
package com.zenrimex.cyvabex.gesture;

import android.os.Parcel;
import android.os.Parcelable;

public final class GestureConfig implements Parcelable {

    /**
     * Disabled, with unlock and verify off, mode 0 and pattern "main_gesture"; visible, level,
     * errorCount and timeout keep their field defaults.
     */
    public static final GestureConfig DEFAULT = new Builder().setEnabled(false)
            .disableUnlock()
            .setMode(0)
            .disableVerify()
            .setPattern("main_gesture").config;

    private boolean enabled = false;
    private boolean needsUnlock = false;
    private boolean needsVerify = false;
    /**
     * visible, errorCount and timeout have no Builder setter, so they change only through their
     * initial values or a Parcel.
     */
    private boolean visible = false;

    private int mode = 0;
    private String pattern = "none";

    private int level = 1;
    private int errorCount = 0;
    private int timeout = 1000;

    /**
     * Private, so instances come only from Builder or from a Parcel.
     */
    private GestureConfig() {

    }

    public static final class Builder {

        /**
         * The same object is handed out, so further calls on a Builder after reading config still
         * change it.
         */
        final GestureConfig config;

        public Builder() {
            config = new GestureConfig();
        }

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public Builder disableUnlock() {
            config.needsUnlock = false;
            return this;
        }

        public Builder setLevel(int level) {
            config.level = level;
            return this;
        }

        public Builder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        public Builder setPattern(String pattern) {
            config.pattern = pattern;
            return this;
        }

        public Builder disableVerify() {
            config.needsVerify = false;
            return this;
        }

        public Builder needVerify() {
            config.needsVerify = true;
            return this;
        }

        public Builder needUnlock() {
            config.needsUnlock = true;
            return this;
        }
    }

    protected GestureConfig(Parcel in) {
        // Must read in the exact order writeToParcel writes: four flag bytes, then mode, pattern,
        // level, errorCount and timeout; any non-zero byte reads as true.
        enabled = in.readByte() != 0;
        needsUnlock = in.readByte() != 0;
        needsVerify = in.readByte() != 0;
        visible = in.readByte() != 0;

        mode = in.readInt();
        pattern = in.readString();
        level = in.readInt();
        errorCount = in.readInt();
        timeout = in.readInt();
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<GestureConfig> CREATOR = new Creator<GestureConfig>() {
        @Override
        public GestureConfig createFromParcel(Parcel in) {
            return new GestureConfig(in);
        }

        @Override
        public GestureConfig[] newArray(int size) {
            return new GestureConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // The contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (needsUnlock ? 1 : 0));
        dest.writeByte((byte) (needsVerify ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));

        dest.writeInt(mode);
        dest.writeString(pattern);
        dest.writeInt(level);
        dest.writeInt(errorCount);
        dest.writeInt(timeout);
    }
}
