package com.zenrimex.cyvabex.bean;

/**
 * The payload of a failed group refresh. Field names are the Gson JSON keys; ReasonCode 2004 means
 * the group is gone.
 */
public class GroupRefreshFailedInfo {

    private String Rid;
    private int ReasonCode;

    public String getRid() {
        return Rid;
    }

    public int getReasonCode() {
        return ReasonCode;
    }
}
