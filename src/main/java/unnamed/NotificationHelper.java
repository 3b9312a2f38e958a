package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bros.block.R;

/**
 * The app's notifications: makes its notification channel (when the system has channels) and
 * builders for a title and a body on it, and hands out the system's NotificationManager.
 */
public class NotificationHelper {
    public static final String channelId = "game_notifications";

    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null
                && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    this.context.getString(R.string.notifications_title), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    /** A notification with this title and body (the body in full when expanded), closed when tapped. */
    public NotificationCompat.Builder createBuilder(String title, String body) {
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.silhoutte_icn)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
    }

    public NotificationManager getNotificationManager() {
        return manager;
    }

    public NotificationManager getManager() {
        return manager;
    }
}
