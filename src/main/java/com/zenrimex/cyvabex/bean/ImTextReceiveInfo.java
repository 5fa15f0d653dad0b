/*
 * Plain data holder for a received text message, covering ids, sender details, the text, user
 * data, time and category. Under Gson mapping, as InfoHelpers uses it, each field's name is its
 * JSON key, and accessors only read and write fields.
 */
package com.zenrimex.cyvabex.bean;

public class ImTextReceiveInfo {

    /**
     * This type carries a string id alongside the int message id, and both are stored as given.
     */
    private String MtcImImdnIdKey;
    private String MtcImLabelKey;
    private String MtcImSenderUidKey;
    private String MtcImDisplayNameKey;
    /**
     * Held as an int, matching ImSystemInfo but not the long in ImInfoReceiveInfo.
     */
    private int MtcImMsgIdKey;
    private String MtcImUserUriKey;
    /**
     * Null when the key is absent; no default is set.
     */
    private String MtcImTextKey;
    private String MtcImUserDataKey;
    /**
     * Time is a long and category an int, so absent keys read as 0.
     */
    private long MtcImTimeKey;
    private int MtcImCategoryKey;

    public String getMtcImTextKey() {
        return MtcImTextKey;
    }

    public void setMtcImTextKey(String mtcImTextKey) {
        MtcImTextKey = mtcImTextKey;
    }

    public String getMtcImImdnIdKey() {
        return MtcImImdnIdKey;
    }

    public void setMtcImImdnIdKey(String mtcImImdnIdKey) {
        MtcImImdnIdKey = mtcImImdnIdKey;
    }

    public String getMtcImUserDataKey() {
        return MtcImUserDataKey;
    }

    public void setMtcImUserDataKey(String mtcImUserDataKey) {
        MtcImUserDataKey = mtcImUserDataKey;
    }

    public String getMtcImDisplayNameKey() {
        return MtcImDisplayNameKey;
    }

    public void setMtcImDisplayNameKey(String mtcImDisplayNameKey) {
        MtcImDisplayNameKey = mtcImDisplayNameKey;
    }

    public int getMtcImMsgIdKey() {
        return MtcImMsgIdKey;
    }

    public void setMtcImMsgIdKey(int mtcImMsgIdKey) {
        MtcImMsgIdKey = mtcImMsgIdKey;
    }

    public long getMtcImTimeKey() {
        return MtcImTimeKey;
    }

    public void setMtcImTimeKey(long mtcImTimeKey) {
        MtcImTimeKey = mtcImTimeKey;
    }

    public String getMtcImSenderUidKey() {
        return MtcImSenderUidKey;
    }

    public void setMtcImSenderUidKey(String mtcImSenderUidKey) {
        MtcImSenderUidKey = mtcImSenderUidKey;
    }

    public String getMtcImUserUriKey() {
        return MtcImUserUriKey;
    }

    public void setMtcImUserUriKey(String mtcImUserUriKey) {
        MtcImUserUriKey = mtcImUserUriKey;
    }

    public String getMtcImLabelKey() {
        return MtcImLabelKey;
    }

    public void setMtcImLabelKey(String mtcImLabelKey) {
        MtcImLabelKey = mtcImLabelKey;
    }

    public int getMtcImCategoryKey() {
        return MtcImCategoryKey;
    }

    public void setMtcImCategoryKey(int mtcImCategoryKey) {
        MtcImCategoryKey = mtcImCategoryKey;
    }
}
