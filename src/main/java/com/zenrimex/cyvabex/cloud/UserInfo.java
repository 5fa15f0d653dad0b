/*
 * Holds a user's uid, nickname, small avatar and version code; toString prints all four.
 */
package com.zenrimex.cyvabex.cloud;

public final class UserInfo {


    public String uid;

    public String nickName;

    public String avatarSmall;

    long versionCode;

    UserInfo() {
    }

    /**
     * avatarSmall stays null here; only uid, versionCode and nickName are set.
     */
    UserInfo(String uid, long versionCode, String nickName) {
        this.uid = uid;
        this.versionCode = versionCode;
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        return "MtcUserInfo{" +
                "uid='" + uid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatarSmall='" + avatarSmall + '\'' +
                ", versionCode=" + versionCode +
                '}';
    }
}
