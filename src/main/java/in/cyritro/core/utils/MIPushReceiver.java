package in.cyritro.core.utils;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.Utils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;

import unnamed.ErrorLogger;
import unnamed.NotificationHelper;

public class MIPushReceiver extends PushMessageReceiver {

    /**
     * Receives a pass-through message from the Xiaomi push service and shows it
     * as a notification when it comes from CleverTap.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        try {
            // The instance is not kept, so only what its constructor does matters here.
            new NotificationHelper(context);
            // The content is parsed as JSON into a Bundle. Malformed content throws JSONException,
            // which is caught below, so no notification is shown.
            Bundle extras = Utils.stringToBundle(message.getContent());
            com.clevertap.android.sdk.pushnotification.NotificationInfo info = CleverTapAPI.getNotificationInfo(extras);
            // Messages that CleverTap does not claim are ignored, and nothing is shown for them.
            if (info.fromCleverTap) {
                // The marker is added before the extras reach CleverTap, so the created
                // notification carries it.
                extras.putString("notification", "UsingCleverTap");
                CleverTapAPI.createNotification(context, extras);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.logException(e);
        }
    }

    /**
     * Called when a notification message arrives.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    /**
     * Called when the user clicks a notification message.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    /**
     * The result of a command.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
    }

    /**
     * The result of registration.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
    }

    /**
     * Called with the permissions the push SDK requires.
     */
    @Override
    public void onRequirePermissions(Context context, String[] strings) {
        super.onRequirePermissions(context, strings);
    }
}
