/*
 * Holds the result of a payment action as a string action key plus a nested information object
 * with four string fields. Callers normally read the reason through getReasonExt, which avoids a
 * null check on the nested object. The other nested fields are reached only through
 * getMtcPaymentInformationKey.
 */
package com.zenrimex.cyvabex.bean;

public class MtcPaymentCommonResultInfo {

    private String MtcPaymentActionKey;
    private MtcPaymentInformationKeyBean MtcPaymentInformationKey;

    public String getMtcPaymentActionKey() {
        return MtcPaymentActionKey;
    }

    public void setMtcPaymentActionKey(String MtcPaymentActionKey) {
        this.MtcPaymentActionKey = MtcPaymentActionKey;
    }

    public MtcPaymentInformationKeyBean getMtcPaymentInformationKey() {
        return MtcPaymentInformationKey;
    }

    public void setMtcPaymentInformationKey(MtcPaymentInformationKeyBean MtcPaymentInformationKey) {
        this.MtcPaymentInformationKey = MtcPaymentInformationKey;
    }

    /**
     * Plain holder of four independent strings; of these, the outer class reads only reason, and
     * only through getReasonExt.
     */
    public static class MtcPaymentInformationKeyBean {

        private String reason;
        private String recommend;
        private String invite;
        private String mutual;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public String getInvite() {
            return invite;
        }

        public void setInvite(String invite) {
            this.invite = invite;
        }

        public String getMutual() {
            return mutual;
        }

        public void setMutual(String mutual) {
            this.mutual = mutual;
        }
    }

    /**
     * Returns an empty string when the nested object is absent. Otherwise it returns the nested
     * reason unchanged, so the result can still be null when the object exists but its reason was
     * never set.
     */
    public String getReasonExt() {
        return MtcPaymentInformationKey != null ? MtcPaymentInformationKey.getReason() : "";
    }
}
