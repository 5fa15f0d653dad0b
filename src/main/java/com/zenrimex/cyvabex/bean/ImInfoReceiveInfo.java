/*
 * Plain data holder for a received info message, covering sender ids and name, a user URI, a type
 * string, content, user data, time, category and a list of attachments. Every field keeps its
 * Mtc...Key name, which under Gson mapping, as InfoHelpers uses it, must equal the JSON key
 * exactly. Accessors copy values in and out without checks.
 */
package com.zenrimex.cyvabex.bean;

import java.util.List;

public class ImInfoReceiveInfo {

    private String MtcImLabelKey;
    private String MtcImSenderUidKey;
    private String MtcImDisplayNameKey;
    private String MtcImInfoTypeKey;
    /**
     * The message id is a long here, while ImSystemInfo and ImTextReceiveInfo hold it as an int.
     * Under Gson, an id outside int range parses here but fails in those two types, where
     * InfoHelpers.fromJson then returns null.
     */
    private long MtcImMsgIdKey;
    private String MtcImUserUriKey;
    private long MtcImTimeKey;
    /**
     * Category is an int, so a missing key reads as 0.
     */
    private int MtcImCategoryKey;
    private String MtcImUserDataKey;
    private String MtcImInfoContentKey;
    /**
     * Null when the JSON has no attachment key; an empty JSON array gives an empty list.
     */
    private List<MtcImAttachmentKeyBean> MtcImAttachmentKey;

    public String getMtcImInfoContentKey() {
        return MtcImInfoContentKey;
    }

    public void setMtcImInfoContentKey(String mtcImInfoContentKey) {
        MtcImInfoContentKey = mtcImInfoContentKey;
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

    public long getMtcImMsgIdKey() {
        return MtcImMsgIdKey;
    }

    public void setMtcImMsgIdKey(long mtcImMsgIdKey) {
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

    public String getMtcImInfoTypeKey() {
        return MtcImInfoTypeKey;
    }

    public void setMtcImInfoTypeKey(String mtcImInfoTypeKey) {
        MtcImInfoTypeKey = mtcImInfoTypeKey;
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

    public List<MtcImAttachmentKeyBean> getMtcImAttachmentKey() {
        return MtcImAttachmentKey;
    }

    public void setMtcImAttachmentKey(List<MtcImAttachmentKeyBean> mtcImAttachmentKey) {
        MtcImAttachmentKey = mtcImAttachmentKey;
    }

    /**
     * Separate from ImSystemInfo.MtcImAttachmentKeyBean despite having the same two fields, so
     * values cannot be passed between the two types.
     */
    public static class MtcImAttachmentKeyBean {
        private String MtcImAttachmentTagKey;
        private String MtcImAttachmentFileKey;

        public String getMtcImAttachmentTagKey() {
            return MtcImAttachmentTagKey;
        }

        public void setMtcImAttachmentTagKey(String mtcImAttachmentTagKey) {
            MtcImAttachmentTagKey = mtcImAttachmentTagKey;
        }

        public String getMtcImAttachmentFileKey() {
            return MtcImAttachmentFileKey;
        }

        public void setMtcImAttachmentFileKey(String mtcImAttachmentFileKey) {
            MtcImAttachmentFileKey = mtcImAttachmentFileKey;
        }
    }
}
