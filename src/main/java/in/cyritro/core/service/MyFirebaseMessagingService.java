/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification.
 * onMessageReceived logs the sender and body, then showNotification takes one of three paths.
 * Pushes carrying the wzrk_pn key are handed to CleverTap unless a useCustomNotification key is
 * present. Other data messages build a notification whose tap opens Activity_splash with a JSON
 * payload, and notification-only messages reuse their own title and body. Any exception in this
 * work is caught and sent to ErrorLogger, so a malformed message produces no notification instead
 * of crashing the service.
 */
package in.cyritro.core.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.Activity_splash;

import java.util.Map;

import unnamed.ChallengeManager;
import unnamed.DebugLog;
import unnamed.ErrorLogger;
import unnamed.NotificationHelper;
import unnamed.NotificationPayload;

@Instrumented
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        DebugLog.log("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        DebugLog.log("MyFirebaseMsgService", "Notification Message Body: " + remoteMessage.getData().get("body"));

        showNotification(remoteMessage);
    }

    public final void showNotification(RemoteMessage remoteMessage) {
        try{
            NotificationHelper notificationHelper = new NotificationHelper(this);

            // Every data entry is copied into a Bundle because CleverTapAPI reads a Bundle. Only
            // the presence of the useCustomNotification key matters, not its value.
            if (remoteMessage.getData().containsKey("wzrk_pn")) {
                Boolean isCustomNotification = false;
                final Bundle extras = new Bundle();
                for (final Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                    if(entry.getKey().equals("useCustomNotification")) isCustomNotification = true;
                }

                // CleverTap renders its own pushes unless a custom notification is requested
                if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap && !isCustomNotification) {
                    extras.putString("notification", "UsingCleverTap");
                    CleverTapAPI.createNotification(getApplicationContext(), extras);
                    return;
                }
            }

            // A message that CleverTap did not claim, or that sets useCustomNotification, falls
            // through to here and is rendered like any other data message.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                String title = data.get("title");
                String body = data.get("body");
                // Integer.valueOf throws NumberFormatException when type is missing or not a
                // number. The catch below logs it and nothing is shown.
                Integer type = Integer.valueOf(data.get("type"));

                NotificationCompat.Builder builder = notificationHelper.createBuilder(title,body);
                Intent notificationIntent = new Intent(this, Activity_splash.class);
                notificationIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);

                notificationIntent.putExtra("type",type);

                NotificationPayload notificationPayload = new NotificationPayload(0);

                // Each listed type copies its number into the payload, and types 1, 5, 6 and 8
                // also copy the extra key the target screen needs. Any other value becomes type 0.
                // Type 8 parses whatsAppShareCount, so a missing or non-numeric count aborts the
                // notification through the catch.
                switch (type) {
                    case 1: {

                        notificationPayload.type = 1;
                        String ltid = data.get("ltid");
                        notificationPayload.ltid = ltid;
                    }
                    break;
                    case 2: {
                        notificationPayload.type = 2;
                    }
                    break;
                    case 3:
                        notificationPayload.type = 3;
                        break;
                    case 4:
                        notificationPayload.type = 4;
                        break;
                    case 5:
                        notificationPayload.type = 5;
                        String url = data.get("url");
                        notificationPayload.url = url;
                        break;
                    case 6:
                        notificationPayload.type = 6;
                        String ticketId = data.get("ticketId");
                        notificationPayload.ticketId = ticketId;
                        break;
                    case 7:
                        notificationPayload.type = 7;
                        break;
                    case 8:
                        notificationPayload.type = 8;
                        notificationPayload.whatsAppShareCount = Integer.parseInt(data.get("whatsAppShareCount"));
                        break;
                    case 9:
                        notificationPayload.type = 9;
                        break;
                    case 10:
                        notificationPayload.type = 10;
                        break;
                    case 11:
                        notificationPayload.type = 11;
                        break;
                    default:
                        notificationPayload.type = 0;
                        break;
                }
                // When the shared Gson is a Gson instance, serialization goes through
                // GsonInstrumentation from New Relic so it is tracked. Either way, the payload
                // JSON is placed in the intent extra named notification.
                notificationIntent.putExtra("notification",!(ChallengeManager.gson instanceof Gson) ? ChallengeManager.gson.toJson(notificationPayload) : GsonInstrumentation.toJson(ChallengeManager.gson,notificationPayload));

                // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent already held for
                // Activity_splash has its extras replaced by this payload. FLAG_ONE_SHOT lets it
                // fire only once.
                PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(intent);

                Notification notification = builder.build();
                notification.defaults |= Notification.DEFAULT_VIBRATE |Notification.DEFAULT_LIGHTS |Notification.DEFAULT_SOUND;
                // Both branches post with the fixed id 617, so a new push replaces the
                // notification already shown instead of stacking beside it.
                notificationHelper.getNotificationManager().notify(617, notification);
            } else if (remoteMessage.getNotification() != null) {

                NotificationCompat.Builder builder = notificationHelper.createBuilder(remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody());
                Notification notification = builder.build();
                notification.defaults |= Notification.DEFAULT_VIBRATE |Notification.DEFAULT_LIGHTS |Notification.DEFAULT_SOUND;
                notificationHelper.getNotificationManager().notify(617, notification);
            }
        }catch (Exception e){
            ErrorLogger.logException(e);
        }

    }

}
