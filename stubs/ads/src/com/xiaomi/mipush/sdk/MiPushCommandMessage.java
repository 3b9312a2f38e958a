package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi MiPush's command result (com.xiaomi.mipush.sdk.MiPushCommandMessage), which
 * is not served here. The app only passes it on, so it has no members.
 */
public class MiPushCommandMessage {
}
