/*
 * Plain data holder for a system message, holding an id, time, sender, type, label, category, a
 * nested parameters object and attachments. Under Gson mapping, as InfoHelpers does, each field
 * name is its JSON key. The nested parameter fields use lower-case names, so their keys must be
 * lower-case too.
 */
package com.zenrimex.cyvabex.bean;

import java.util.List;

public class ImSystemInfo {

    /**
     * Held as an int, unlike the long in ImInfoReceiveInfo, so ids above 2147483647 cannot be
     * stored.
     */
    private int MtcImMsgIdKey;
    private long MtcImTimeKey;
    private String MtcImSenderUidKey;
    private String MtcImInfoTypeKey;
    private String MtcImLabelKey;
    private int MtcImCategoryKey;
    /**
     * Null when the JSON has no parameters object, so callers must check it before reading the
     * fields inside.
     */
    private MtcImParametersKeyBean MtcImParametersKey;
    private List<MtcImAttachmentKeyBean> MtcImAttachmentKey;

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

    public String getMtcImInfoTypeKey() {
        return MtcImInfoTypeKey;
    }

    public void setMtcImInfoTypeKey(String mtcImInfoTypeKey) {
        MtcImInfoTypeKey = mtcImInfoTypeKey;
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

    public MtcImParametersKeyBean getMtcImParametersKey() {
        return MtcImParametersKey;
    }

    public void setMtcImParametersKey(MtcImParametersKeyBean mtcImParametersKey) {
        MtcImParametersKey = mtcImParametersKey;
    }

    public List<MtcImAttachmentKeyBean> getMtcImAttachmentKey() {
        return MtcImAttachmentKey;
    }

    public void setMtcImAttachmentKey(List<MtcImAttachmentKeyBean> mtcImAttachmentKey) {
        MtcImAttachmentKey = mtcImAttachmentKey;
    }

    /**
     * Four string fields whose names are lower-case, unlike the capitalised names of the outer
     * class. An absent key leaves its field null.
     */
    public static class MtcImParametersKeyBean {

        private String link;
        private String cover;
        private String title;
        private String summary;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }

    /**
     * Same fields as ImInfoReceiveInfo.MtcImAttachmentKeyBean, but a distinct type.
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
