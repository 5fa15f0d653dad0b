// Stand-in for Xiaomi MiPush's message (com.xiaomi.mipush.sdk), a push service that is not
// served here.
package com.xiaomi.mipush.sdk;

public class MiPushMessage implements java.io.Serializable {

    private String content;
    private int passThrough;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** 1 for a pass-through message, 0 for a notification. */
    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
