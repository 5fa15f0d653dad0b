/*
 * Holds the answer to a user property query: the user's URI, an id and a nested bean of
 * properties. The nested bean uses Gson's SerializedName so that dotted JSON keys fill ordinary
 * Java fields. Fields without the annotation keep their own names as keys.
 */
package com.zenrimex.cyvabex.bean;

import com.google.gson.annotations.SerializedName;

public class UserPropQueryInfo {

    private String UserUri;
    private String Rid;
    private MtcBuddyPropertyKeyBean MtcBuddyPropertyKey;

    public String getUserUri() {
        return UserUri;
    }

    public void setUserUri(String UserUri) {
        this.UserUri = UserUri;
    }

    public String getRid() {
        return Rid;
    }

    public void setRid(String Rid) {
        this.Rid = Rid;
    }

    public MtcBuddyPropertyKeyBean getMtcBuddyPropertyKey() {
        return MtcBuddyPropertyKey;
    }

    public void setMtcBuddyPropertyKey(MtcBuddyPropertyKeyBean MtcBuddyPropertyKey) {
        this.MtcBuddyPropertyKey = MtcBuddyPropertyKey;
    }

    /**
     * Gson fills nickName from the key "Basic.NickName" and version from "Public.Version", since
     * dotted names cannot be Java identifiers; thumbnailUrl has no annotation, so its JSON key is
     * the field name itself.
     */
    public static class MtcBuddyPropertyKeyBean {

        @SerializedName("Basic.NickName")
        private String nickName;
        @SerializedName("Public.Version")
        private String version;

        private String thumbnailUrl;

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
