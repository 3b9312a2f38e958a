package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import in.cyritro.core.ActivityTournamentLobby;
import in.cyritro.core.Activity_Login;
import in.cyritro.core.Activity_splash;
import in.cyritro.core.Dashboard;
import in.cyritro.core.utils.ZupeeApplication;

/**
 * The app's device, session and display helpers. Many are one operation under several names (the
 * screens use different names for it); each group below is written once and the other names hand
 * on to it:
 * - sizes: dpToPx = toDp;
 * - profile pictures: pickPictureUrl (the v1 picture when there is one) and its six other names;
 * - restricted mode: isRestrictedMode (the user plays without cash: amounts show as plain coins,
 *   prizes and balances are hidden) and its other names, which the screens also pass as the
 *   "hide currency" flag of the amount formatters;
 * - amounts: format (₹ and Indian digit grouping, or plain coins in restricted mode) and its names;
 * - network, home / lobby intents, app restart, activity state and storage permission checks.
 */
public final class DeviceUtils {
    private static final Locale INDIA = new Locale("en", "IN");
    private static final String RUPEE = "₹";

    private DeviceUtils() {
    }

    // ---- sizes ----

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int toDp(Context context, int dp) {
        return dpToPx(context, dp);
    }

    // ---- profile pictures ----

    /** The v1 picture URL when there is one, else the older URL. */
    public static String pickPictureUrl(String v1Url, String url) {
        return !TextUtils.isEmpty(v1Url) ? v1Url : url;
    }

    public static String getProfilePicUrl(String v1Url, String url) {
        return pickPictureUrl(v1Url, url);
    }

    public static String getProfileImageUrl(String v1Url, String url) {
        return pickPictureUrl(v1Url, url);
    }

    public static String getProfilePictureUrl(String v1Url, String url) {
        return pickPictureUrl(v1Url, url);
    }

    public static String pickAvatarUrl(String v1Url, String url) {
        return pickPictureUrl(v1Url, url);
    }

    public static String resolveImageUrl(String v1Url, String url) {
        return pickPictureUrl(v1Url, url);
    }

    public static String resolveProfilePicture(String v1Url, String url) {
        return pickPictureUrl(v1Url, url);
    }

    // ---- restricted mode ----

    private static ZupeeApplication app(Context context) {
        Context appContext = context != null ? context.getApplicationContext() : null;
        return appContext instanceof ZupeeApplication ? (ZupeeApplication) appContext : null;
    }

    private static AnalyticsConfig.UserDetail user(Context context) {
        ZupeeApplication app = app(context);
        AnalyticsConfig session = app != null ? app.sessionManager : null;
        return session != null ? session.getUserDetail() : null;
    }

    /** The user plays in restricted (no-cash) mode, per the user details. */
    public static boolean isRestrictedMode(Context context) {
        AnalyticsConfig.UserDetail user = user(context);
        return user != null && user.isRestrictedMode();
    }

    public static boolean isTablet(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean isRestrictedDevice(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean isLowMemoryDevice(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean isPrizeHidden(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean isCoinMode(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean isLiteMode(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean isFreeMode(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean useAlternateLobby(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean isOnline(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean getLocale(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean getCurrencySymbol(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean getCurrencyLocale(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean getLocaleTag(Context context) {
        return isRestrictedMode(context);
    }

    public static boolean getAmountFormat(Context context) {
        return isRestrictedMode(context);
    }

    /** The currency sign amounts are shown with: "" in restricted mode, else "₹". */
    public static String getCurrencyCode(Context context) {
        return isRestrictedMode(context) ? "" : RUPEE;
    }

    // ---- amounts ----

    /** The amount with Indian digit grouping and at most two decimals; ₹ first unless hidden. */
    public static String format(double amount, boolean hideCurrency) {
        return format(amount, hideCurrency ? "" : RUPEE);
    }

    private static String format(double amount, String currency) {
        NumberFormat nf = NumberFormat.getNumberInstance(INDIA);
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(2);
        return (currency != null ? currency : "") + nf.format(amount);
    }

    public static String formatAmount(double amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatAmount(float amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatAmount(Number amount, boolean hideCurrency) {
        return format(amount != null ? amount.doubleValue() : 0, hideCurrency);
    }

    /** An amount sent as text (e.g. a boot value); text that is not a number is shown as it is. */
    public static String formatAmount(String amount, boolean hideCurrency) {
        try {
            return format(Double.parseDouble(amount), hideCurrency);
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }

    public static String formatCoins(double amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatCoins(float amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatBalance(double amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatBalance(float amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    /** The amount with the given currency sign (see getCurrencyCode). */
    public static String formatBalance(double amount, String currency) {
        return format(amount, currency);
    }

    public static String formatBalance(float amount, String currency) {
        return format(amount, currency);
    }

    public static String formatScore(double amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatScore(float amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatCountdown(double amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatCountdown(float amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatPrize(double amount, boolean hideCurrency) {
        return format(amount, hideCurrency);
    }

    public static String formatPrize(Number amount, boolean hideCurrency) {
        return formatAmount(amount, hideCurrency);
    }

    // ---- ranks and results ----

    /** The rank as HTML with its ordinal suffix raised, e.g. 1<sup>st</sup>. */
    public static String getRankString(int rank) {
        String suffix;
        if (rank % 100 >= 11 && rank % 100 <= 13) {
            suffix = "th";
        } else if (rank % 10 == 1) {
            suffix = "st";
        } else if (rank % 10 == 2) {
            suffix = "nd";
        } else if (rank % 10 == 3) {
            suffix = "rd";
        } else {
            suffix = "th";
        }
        return rank + "<sup>" + suffix + "</sup>";
    }

    /**
     * The line under the result title for a player of a finished game: "w" is the winning place
     * (0 = none), "status" is "left" or "loser". Null when there is nothing to say.
     */
    public static String getWinLossDescription(JSONObject player) {
        if (player == null) {
            return null;
        }
        return winLossDescription(player.optInt("w", 0), player.optString("status", ""));
    }

    static String winLossDescription(int place, String status) {
        if ("left".equals(status)) {
            return "You left the game";
        }
        if (place == 1) {
            return "You won this game!";
        }
        if (place > 1) {
            return "You finished " + place + ordinal(place);
        }
        if ("loser".equals(status)) {
            return "Better luck next time";
        }
        return null;
    }

    private static String ordinal(int n) {
        String html = getRankString(n);
        return html.substring(html.indexOf("<sup>") + 5, html.indexOf("</sup>"));
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isInternetAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether the network is up (the application's form of the check). */
    public static boolean isOnline(ZupeeApplication application) {
        return isNetworkAvailable(application);
    }

    // ---- intents ----

    /** The home screen: the tournament lobby or the dashboard (AppFlags.isTournamentLobbyHome). */
    public static Intent getHomeIntent(Context context) {
        Intent intent = new Intent(context, AppFlags.isTournamentLobbyHome ? ActivityTournamentLobby.class : Dashboard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** The tournament lobby, brought back over the screens above it. */
    public static Intent getLobbyIntent(Context context) {
        Intent intent = new Intent(context, ActivityTournamentLobby.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** The app's start screen (the splash). */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, Activity_splash.class);
    }

    /** The app's page in the app store, to update it. */
    public static Intent getUpdateIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /** Starts the app again from the splash in a new task, with the extras given. */
    public static void restartApp(Activity activity, Bundle extras) {
        Intent intent = getLaunchIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    public static void restartApp(Activity activity) {
        restartApp(activity, null);
    }

    public static void relaunchApp(Activity activity, Bundle extras) {
        restartApp(activity, extras);
    }

    public static void navigateToHome(Activity activity, Bundle extras) {
        restartApp(activity, extras);
    }

    /** Opens the login screen in a new task with the extras given (where to go after login). */
    public static void openLoginScreen(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, Activity_Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    // ---- activity state ----

    /** The activity is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityActive(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean canShowDialog(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean canStartGame(Activity activity) {
        return isActivityAlive(activity);
    }

    /** A screen that only makes sense in front (a video) closes once the app is in the background. */
    public static boolean shouldFinish(Activity activity) {
        return ZupeeApplication.inBackground;
    }

    // ---- permissions ----

    /**
     * The app may read the user's pictures: from Android 13 on, the system picker the screens use
     * needs no permission (and the READ_EXTERNAL_STORAGE they ask for is no longer granted).
     */
    public static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT >= 33 || ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        return hasStoragePermission(context);
    }

    public static boolean hasMediaPermission(Context context) {
        return hasStoragePermission(context);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // ---- user and config ----

    public static boolean isGuestUser(Context context) {
        return "guest".equals(UserSession2.instance.getLoginType());
    }

    /** KYC is switched on in the app's configuration. */
    public static boolean isKycEnabled(ZupeeApplication application) {
        return application != null && application.analyticsHelper != null && application.analyticsHelper.enableKyc;
    }

    /** The configuration has a fairness (RNG) certificate to show. */
    public static boolean isRngCertificateEnabled(Context context) {
        ZupeeApplication app = app(context);
        return app != null && app.analyticsHelper != null && !TextUtils.isEmpty(app.analyticsHelper.rngCertificateUrl);
    }

    /** USB debugging is on. */
    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /** The lifetime play limit does not apply: the user's KYC is approved. */
    public static boolean isLimitBypassed(Context context) {
        AnalyticsConfig.UserDetail user = user(context);
        return user != null && user.getKycStatus() != null
                && "APPROVED".equalsIgnoreCase(user.getKycStatus().getStatus());
    }

    /** A reply refused because of the user's state: it names the state (or flags stateRestricted). */
    public static boolean hasStateRestriction(JSONObject reply) {
        return reply != null && (reply.optBoolean("stateRestricted") || reply.has("state"));
    }

    /** The game's name as the user knows it (the app's name). */
    public static String getGameName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // ---- dates and files ----

    /** A server date (ISO 8601, UTC) as "d MMM yyyy, h:mm a" in local time; other text as it is. */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
                in.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = in.parse(date);
                return new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.US).format(d);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return date;
    }

    /** Today's date (server clock) as "d MMM yyyy". */
    public static String getResolvedTicketInfo(Context context) {
        return new SimpleDateFormat("d MMM yyyy", Locale.US).format(new Date(TimeUtils.now()));
    }

    /** The size in bytes of the file at uri, or 0 when it cannot be read. */
    public static long getFileSize(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
        }
        try (android.content.res.AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return fd != null ? Math.max(fd.getLength(), 0) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- locale ----

    /** Applies the user's chosen language (LanguageUtils) to the activity's resources. */
    public static void applyLocale(Activity activity) {
        String language = LanguageUtils.getLanguage(activity.getApplicationContext());
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        activity.getApplicationContext().getResources().updateConfiguration(config,
                activity.getApplicationContext().getResources().getDisplayMetrics());
    }

    public static void updateLocale(Activity activity) {
        applyLocale(activity);
    }
}
