package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for Xiaomi MiPush's message (com.xiaomi.mipush.sdk.MiPushMessage), which is not served
 * here. It holds only what the app calls: the message's content (for a CleverTap push, its payload
 * as JSON), set by whoever hands the message on.
 */
public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
