package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi MiPush's message (com.xiaomi.mipush.sdk.MiPushMessage), which is not served
 * here. It holds only what the app calls: the message's content (none, as no message arrives).
 */
public class MiPushMessage {
    public String getContent() {
        return null;
    }
}
