package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Xiaomi MiPush's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver), which is
 * not served here. It holds only what the app calls. No push service runs, so no message ever
 * arrives: the callbacks are never called by the stand-in, and their defaults do nothing.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** A broadcast that reaches the receiver carries no MiPush message: it is ignored. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
