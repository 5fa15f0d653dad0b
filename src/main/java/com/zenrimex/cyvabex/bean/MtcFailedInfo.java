/*
 * Holds a failure as an integer reason key plus an optional free-text detail, read and written
 * only through plain getters and setters.
 */
package com.zenrimex.cyvabex.bean;

public class MtcFailedInfo {

    private int MtcBuddyReasonKey;
    private String ReasonDetail;

    public int getMtcBuddyReasonKey() {
        return MtcBuddyReasonKey;
    }

    public void setMtcBuddyReasonKey(int MtcBuddyReasonKey) {
        this.MtcBuddyReasonKey = MtcBuddyReasonKey;
    }

    public String getReasonDetail() {
        return ReasonDetail;
    }

    public void setReasonDetail(String ReasonDetail) {
        this.ReasonDetail = ReasonDetail;
    }
}
