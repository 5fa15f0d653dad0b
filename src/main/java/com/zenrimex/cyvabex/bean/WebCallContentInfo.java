package com.zenrimex.cyvabex.bean;

/**
 * The content of a "WebCall" info message: the room, the web call it belongs to, the room's
 * status and its conference number.
 */
public class WebCallContentInfo {

    String rid;
    String wid;
    int status;
    int MtcConfNumberKey;

    public String getRoomId() {
        return rid;
    }

    public String getWid() {
        return wid;
    }

    public int getStatus() {
        return status;
    }

    public int getMtcConfNumberKey() {
        return MtcConfNumberKey;
    }
}
