package com.zenrimex.cyvabex.bean;

/**
 * The payload of MtcImMessageMarkReceivedNotification: the id of the delivered message and the
 * conversation it belongs to. Field names are the Gson JSON keys.
 */
public class ImDeliveredInfo {

    private long MtcImMsgIdKey;
    private String MtcImLabelKey;

    public long getMtcImMsgIdKey() {
        return MtcImMsgIdKey;
    }

    public String getMtcImLabelKey() {
        return MtcImLabelKey;
    }
}
