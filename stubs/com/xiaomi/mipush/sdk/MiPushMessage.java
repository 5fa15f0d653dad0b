// Stand-in for Xiaomi MiPush's message (com.xiaomi.mipush.sdk), a push service that is not
// served here.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;
    private int passThrough;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
