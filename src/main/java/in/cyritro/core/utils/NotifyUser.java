/*
 * Posts a fixed daily-bonus notification whenever this receiver gets a broadcast, but only while
 * the app is not in the foreground and AppSettings reports notifications enabled. The notification
 * uses the channel id from NotificationHelper and opens Activity_splash when tapped. It always
 * posts with id 0, so a new one replaces any earlier one still shown. Any exception while building
 * or posting is logged rather than thrown out of onReceive.
 */
package in.cyritro.core.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.Activity_splash;

import java.util.List;

import unnamed.AppSettings;
import unnamed.ErrorLogger;
import unnamed.NotificationHelper;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;

@Instrumented
public class NotifyUser extends BroadcastReceiver {
    /**
     * Fetched from the context on each post, just before notify.
     */
    public NotificationManagerCompat notificationManager;

    /**
     * The app counts as foreground only when its process runs at foreground importance. A null
     * manager or process list gives false.
     */
    public final boolean isAppInForeground(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;

        if (runningAppProcesses != null) {
            // A match needs both foreground importance and a process name equal to the package
            // name, so processes named with a suffix never count.
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                final ActivityManager.RunningAppProcessInfo processInfo = runningAppProcesses.get(i);
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(processInfo.processName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Request code 0 and no flags: repeated calls with the same intent give back the same
     * PendingIntent rather than distinct ones.
     */
    public PendingIntent createPendingIntent(Context context){
        Intent intent = new Intent(context, Activity_splash.class);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }





    @Override
    public void onReceive(Context context, Intent intent) {
        try{

            // Checked first, so AppSettings is only read while the app is in the background.
            if(!isAppInForeground(context)) {
                if(AppSettings.instance.isNotificationEnabled()){
                    String notificationHead = context.getResources().getString(R.string.app_name);
                    PendingIntent notifyPendingIntent = createPendingIntent(context);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationHelper.channelId);
                    // From Lollipop on, the notification adds a large launcher icon and an
                    // expandable big-text style; older versions get a plain notification with the
                    // launcher as small icon.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        Bitmap largeIcon = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_launcher);
                        notificationBuilder
                                .setSmallIcon(R.drawable.silhoutte_icn)
                                .setLargeIcon(largeIcon)
                                .setContentTitle(notificationHead)
                                .setContentText("Your Daily bonus is Ready. Collect now!");
                        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                        bigStyle.bigText("Your Daily bonus is Ready. Collect now!");
                        notificationBuilder
                                .setStyle(bigStyle)
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(notifyPendingIntent);
                    }else{
                       notificationBuilder
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(notificationHead)
                                .setContentText("Your Daily bonus is Ready. Collect now!")
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(notifyPendingIntent);
                    }
                    notificationManager = NotificationManagerCompat.from(context);

                    Notification notification = notificationBuilder.build();
                    // Fixed id: notify with an id already shown replaces that notification instead
                    // of stacking a new one.
                    int mNotificationId = 0;
                    notificationManager.notify(mNotificationId, notification);
                }
            }

        }catch (Exception e){
            // Logged so a failing post cannot crash broadcast delivery.
            ErrorLogger.logException(e);
        }
    }
}
