/*
 * Broadcast receiver for a scheduled alarm that shows a reminder notification. It shows nothing
 * unless the alarm's "_id" extra matches the logged-in user and the app is in the background.
 * Otherwise it builds a notification from the "title" and "message" extras. Tapping it opens the
 * splash activity with the alarm's "ltid" and optional "gameName" forwarded as extras.
 */
package in.cyritro.core.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import in.cyritro.core.Activity_splash;

import unnamed.FirebaseUtils;
import androidx.core.app.NotificationCompat;
import unnamed.NotificationHelper;
import unnamed.UserSession2;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FirebaseUtils.log("Alarm Received");

        // check if notification is meant for a different user or not
        String uid = intent.getStringExtra("_id");
        // The uid stored on the alarm intent is compared with the current session, so a reminder
        // scheduled for one account is dropped after a switch to another.
        String currentUserUid = UserSession2.instance.getUid();
        if (!uid.equals(currentUserUid)) {
            FirebaseUtils.log("UID doesn't match no need to show notification");
            return;
        }

        // check if app is in background or not
        // if app is in background then we show notification
        if (!ZupeeApplication.inBackground) {
            FirebaseUtils.log("App in foreground, no need for notification");
            return;
        }
        FirebaseUtils.log("App in background, create notification");

        NotificationHelper notificationHelper = new NotificationHelper(context);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        // The splash screen gets type "1" and the "notification" marker, plus ltid and, only when
        // present, gameName. This lets it route the tap.
        Intent pendingIntent = new Intent(context, Activity_splash.class);
        pendingIntent.putExtra("type", "1");
        String ltid = intent.getStringExtra("ltid");
        String gameName = intent.getStringExtra("gameName");
        pendingIntent.putExtra("ltid", ltid);
        if (!TextUtils.isEmpty(gameName)) {
            pendingIntent.putExtra("gameName", gameName);
        }
        pendingIntent.putExtra("notification", "UsingCleverTap");
        PendingIntent contentIntent;
        // The request code is fixed at 0 and FLAG_UPDATE_CURRENT is set. Every alarm therefore
        // shares one PendingIntent, and its extras are overwritten by the latest alarm.
        contentIntent = PendingIntent.getActivity(context, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = notificationHelper.createBuilder(title, message);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        // The sound, vibrate and lights defaults are ORed onto whatever defaults the builder
        // already set, so none are cleared.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        // The notification id is fixed, so a later alarm replaces the earlier notification instead
        // of adding another.
        notificationHelper.getManager().notify(617, notification);
    }
}
