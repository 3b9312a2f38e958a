package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import in.cyritro.core.utils.AlarmReceiver;

/**
 * Schedules the reminder that a registered tournament is starting: an alarm delivered to
 * AlarmReceiver (which notifies the user while the app is in the background).
 */
public final class TournamentNavigator {
    private TournamentNavigator() {
    }

    /**
     * @param isMtt         a multi-table tournament (id is its mttid) or a classic one (its ltid)
     * @param startTime     when it starts, in milliseconds since the epoch
     * @param cancel        true to cancel the tournament's reminder instead of setting it
     * @param minutesBefore how long before the start to remind
     */
    public static void scheduleAlarm(Context context, boolean isMtt, Long id, Long startTime, boolean cancel,
                                     int minutesBefore, String gameName) {
        if (context == null || id == null) return;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("_id", UserSession2.getUid());
        intent.putExtra("title", "Your tournament is starting");
        intent.putExtra("message", "Join now to play the tournament you registered for.");
        intent.putExtra("ltid", String.valueOf(id)); // an MTT's id too: AlarmReceiver reads this one
        intent.putExtra("gameName", gameName);
        int requestCode = (int) (id ^ (id >>> 32)) * 2 + (isMtt ? 1 : 0);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) return;
        if (cancel || startTime == null) {
            alarms.cancel(pending);
            return;
        }
        long at = startTime - minutesBefore * 60_000L;
        if (at <= TimeUtils.now()) return;
        alarms.set(AlarmManager.RTC_WAKEUP, at, pending);
    }
}
