package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time texts for lists: "just now", "5 minutes ago" and the like within a week, the date
 * otherwise. Takes milliseconds since the epoch or a server time string (ISO 8601, or digits).
 */
public class TimeFormatter {
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss"};

    private final Context context;

    public TimeFormatter(Context context) {
        this.context = context;
    }

    public String format(long millis) {
        long now = TimeUtils.now();
        long age = now - millis;
        if (age >= 0 && age < DateUtils.MINUTE_IN_MILLIS) {
            return "just now";
        }
        if (age >= 0 && age < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /** The text for a server time string; the string itself when it is no time. */
    public String format(String time) {
        Long millis = parse(time);
        return millis == null ? (time == null ? "" : time) : format(millis.longValue());
    }

    /** Milliseconds of a server time string, null when it is no time. */
    public static Long parse(String time) {
        if (time == null || time.isEmpty()) return null;
        if (time.matches("\\d+")) {
            try {
                return Long.parseLong(time);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (String pattern : ISO_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = format.parse(time);
                if (date != null) return date.getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }
}
