// Stand-in for Xiaomi MiPush's message (com.xiaomi.mipush.sdk), a push service that is not
// served here.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
