package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bros.block.R;

/**
 * Side effects of the app's state: round-start alerts (a notification with sound, so the player
 * who left the game screen comes back in time) and the restart after an external payment.
 */
public final class AppStateHelper {
    /** Id of the round-start notification; a new one replaces the last. */
    public static final int ROUND_START_NOTIFICATION_ID = 618;

    /** Set once the app was restarted for the current payment; cleared when a payment starts. */
    private static volatile boolean paymentRestartDone;

    private AppStateHelper() {
    }

    /** Sets up the notification channel round-start alerts are posted on. */
    public static void init(Context context) {
        new NotificationHelper(context.getApplicationContext());
    }

    /** Tells the user that a round of their game has started: a notification with sound. */
    public static void notifyUser(Context context) {
        try {
            NotificationHelper helper = new NotificationHelper(context);
            NotificationCompat.Builder builder = helper.createBuilder(
                    context.getString(R.string.app_name), "Your round has started. Join now!");
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open != null) {
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                builder.setContentIntent(PendingIntent.getActivity(context, ROUND_START_NOTIFICATION_ID, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            Notification notification = builder.build();
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            helper.getManager().notify(ROUND_START_NOTIFICATION_ID, notification);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public static void updateAppState(Context context) {
        notifyUser(context);
    }

    public static void playRoundStartAlert(Context context) {
        notifyUser(context);
    }

    /** A new payment starts: the restart after it has not happened yet. */
    public static void resetPaymentFlag() {
        paymentRestartDone = false;
    }

    /**
     * The payment SDK finished while the app needs a restart (its state was lost while the payment
     * app was in front): restarts the app once for this payment.
     */
    public static void onPaymentProcessed(Activity activity) {
        if (paymentRestartDone || activity == null || activity.isFinishing()) {
            return;
        }
        paymentRestartDone = true;
        DeviceUtils.restartApp(activity, null);
    }
}
