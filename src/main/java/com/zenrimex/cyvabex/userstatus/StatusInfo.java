/*
 * Plain holder for one user's presence values as parsed by UserStatusManager; isOnline needs both
 * status codes to match, and equals compares all three fields.
 */
package com.zenrimex.cyvabex.userstatus;

public class StatusInfo {
    public int driveStatus;
    public int rcsStatus;
    /**
     * Set from Date times 1000 in the login-properties path, and from T/LastOnline as received in
     * the batch path.
     */
    public long lastOnlineTimestamp;

    public final boolean isOnline () {
        return rcsStatus == 3 && driveStatus == 2;
    }

    @Override
    public boolean equals (Object o) {
        if (o instanceof StatusInfo) {
            StatusInfo info = (StatusInfo) o;
            return driveStatus == info.driveStatus &&
                    rcsStatus == info.rcsStatus && lastOnlineTimestamp == info.lastOnlineTimestamp;
        } else {
            return false;
        }
    }

    @Override
    public String toString () {
        return "StatusInfo{" +
                "driveStatus=" + driveStatus +
                ", rcsStatus=" + rcsStatus +
                ", lastOnlineTimestamp=" + lastOnlineTimestamp +
                '}';
    }
}
