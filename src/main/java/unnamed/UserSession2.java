package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

import in.cyritro.core.utils.ZupeeApplication;

/**
 * The logged-in user's persisted store: ids, name, login type, settings, onboarding steps and the
 * small JSON blobs the screens keep between runs, all in the app's SharedPreferences
 * ("user_session"). Login fills it from the server's LOGIN reply (saveLogin).
 *
 * Every member is static. Java callers also reach it through the fields instance, INSTANCE,
 * session, current and Companion (all the same object). UserPreferences and UserPrefs are the
 * same store under other names.
 */
public class UserSession2 {
    public static final UserSession2 instance = new UserSession2();
    public static final UserSession2 INSTANCE = instance;
    public static final UserSession2 session = instance;
    public static final UserSession2 current = instance;
    public static final UserSession2 Companion = instance;

    private static final String PREFS = "user_session";
    private static final String USER_ID = "userId";
    private static final String TOKEN = "token";
    private static final String USER_NAME = "userName";
    private static final String LOGIN_TYPE = "loginType";
    private static final String SIGN_UP = "signUpFlow";
    private static final String SERIAL = "serialNumber";
    private static final String LANGUAGE = "languagePreference";
    private static final String ONBOARDING = "onboardingSteps";
    private static final String GAME_ONBOARDING = "gameOnboarding_";
    private static final String CHALLENGE_SESSION = "dailyChallengeSession";
    private static final String REFERRAL_BONUS = "referralBonusJson";
    private static final String REFERRAL_CANCELLED = "referralCancelled";
    private static final String REFERRAL_DISMISSED = "referralDismissed";
    private static final String REFERRAL_DATA = "referralData";
    private static final String REFERRAL_REDEEMED = "referralRedeemed";
    private static final String REFERRAL_APPLIED = "referralApplied";
    private static final String PENDING_REFERRAL = "pendingReferralCode";
    private static final String QUICK_OPTIONS = "quickPayOptions";
    private static final String BONUS_CLAIMED = "bonusClaimed";
    private static final String RESTART_NEEDED = "restartNeeded";
    private static final String SOUND = "soundOn";
    private static final String MUSIC = "musicOn";
    private static final String GAME_ALERTS = "gameAlertsOn";
    private static final String VIBRATION = "vibrationOn";
    private static final String NEW_RELIC = "newRelicEnabled";
    private static final String TAP_HINT = "showTapHint";
    private static final String DICE_HINT = "showDiceHint";
    private static final String TIME_BANK = "timeBank";
    private static final String VIDEO_ATTEMPTS = "videoAttempts";
    private static final String MULTI_LEVEL_ALARM = "multiLevelAlarmMttid";

    protected UserSession2() {
    }

    private static SharedPreferences prefs() {
        return ZupeeApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // ---- login ----

    /**
     * Keeps the data of a successful LOGIN reply: {"_id", "token", "un", "ult", "isNew"}
     * (ult is the login type, e.g. "guest"; isNew marks a sign-up).
     */
    public static void saveLogin(JSONObject data) {
        prefs().edit()
                .putString(USER_ID, data.optString("_id", ""))
                .putString(TOKEN, data.optString("token", ""))
                .putString(USER_NAME, data.optString("un", ""))
                .putString(LOGIN_TYPE, data.optString("ult", ""))
                .putBoolean(SIGN_UP, data.optBoolean("isNew", false))
                .apply();
    }

    /** The login token (sent with the app's HTTP requests), "" before any login. */
    public static String getToken() {
        return getString(TOKEN, "");
    }

    /** The user's id (the server's "_id"). */
    public static String getUserId() {
        return getString(USER_ID, "");
    }

    /** The user's id as the events and requests send it ("uid"): the same id. */
    public static String getUid() {
        return getUserId();
    }

    /** The id the server lists players under ("_id"): the same id. */
    public static String getPlayerId() {
        return getUserId();
    }

    public static String getUserName() {
        return getString(USER_NAME, "");
    }

    public static void setUserName(String name) {
        putString(USER_NAME, name);
    }

    /** The login type of the last login ("guest", ...), "" before any login. */
    public static String getLoginType() {
        return getString(LOGIN_TYPE, "");
    }

    public static boolean isLoggedIn() {
        return !getString(TOKEN, "").isEmpty() && !getUserId().isEmpty();
    }

    /** Logged in with an account that is not a guest one. */
    public static boolean isRegistered() {
        return isLoggedIn() && !"guest".equals(getLoginType());
    }

    /** Whether the last login made a new user. */
    public static boolean isSignUpFlow() {
        return getBoolean(SIGN_UP, false);
    }

    /** An id of this installation, made once and kept, sent with game events as "SerialNumber". */
    public static String getSerialNumber() {
        String serial = getString(SERIAL, "");
        if (serial.isEmpty()) {
            serial = UUID.randomUUID().toString();
            putString(SERIAL, serial);
        }
        return serial;
    }

    /**
     * Applies profile changes made on the device: "un" (name), "languagePreference", and onboarding
     * step names mapped to true (steps done).
     */
    public static void updateUserData(Map<String, ?> data) {
        JSONObject steps = readSteps();
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if ("un".equals(key)) {
                editor.putString(USER_NAME, String.valueOf(value));
            } else if (LANGUAGE.equals(key)) {
                editor.putString(LANGUAGE, String.valueOf(value));
            } else if (value instanceof Boolean) {
                putStep(steps, key, (Boolean) value);
            }
        }
        editor.putString(ONBOARDING, steps.toString()).apply();
    }

    // ---- onboarding ----

    private static JSONObject readSteps() {
        try {
            return new JSONObject(getString(ONBOARDING, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void putStep(JSONObject steps, String step, Boolean done) {
        try {
            steps.put(step, done != null && done);
        } catch (JSONException e) {
            // a non-null key cannot fail
        }
    }

    /** Records onboarding steps as done or not, e.g. {"WALKTHROUGH": true}. */
    public static void saveOnboardingStatus(Map<String, Boolean> status) {
        JSONObject steps = readSteps();
        for (Map.Entry<String, Boolean> entry : status.entrySet()) {
            putStep(steps, entry.getKey(), entry.getValue());
        }
        putString(ONBOARDING, steps.toString());
    }

    public static void saveOnboardingState(Map<String, Boolean> status) {
        saveOnboardingStatus(status);
    }

    public static void saveOnboardingSteps(Map<String, Boolean> status) {
        saveOnboardingStatus(status);
    }

    /** The onboarding steps recorded so far, sent with GET_ONBOARDING_CONFIG. */
    public static JSONObject getOnboardingParam() {
        return readSteps();
    }

    public static void setGameOnboardingComplete(String gameName, Boolean complete) {
        putBoolean(GAME_ONBOARDING + gameName, complete != null && complete);
    }

    // ---- daily challenge ----

    /** JSON {"uid", "dcid"} of the last daily-challenge reward shown, "{}" when none. */
    public static String getDailyChallengeData() {
        return getString(CHALLENGE_SESSION, "{}");
    }

    public static String getSessionJson() {
        return getDailyChallengeData();
    }

    public static String getDailyChallengeInfo() {
        return getDailyChallengeData();
    }

    public static void saveSessionJson(String json) {
        putString(CHALLENGE_SESSION, json);
    }

    public static void saveChallengeClaim(String json) {
        saveSessionJson(json);
    }

    // ---- referral ----

    /** The ReferralBonusMap JSON of referral cards one step from completion, null when none. */
    public static String getReferralBonusJson() {
        return getString(REFERRAL_BONUS, null);
    }

    public static void saveReferralBonusJson(String json) {
        putString(REFERRAL_BONUS, json);
    }

    public static boolean isReferralCancelled() {
        return getBoolean(REFERRAL_CANCELLED, false);
    }

    public static void setReferralCancelled(boolean cancelled) {
        putBoolean(REFERRAL_CANCELLED, cancelled);
    }

    public static boolean isReferralDismissed() {
        return getBoolean(REFERRAL_DISMISSED, false);
    }

    public static void setReferralDismissed(boolean dismissed) {
        putBoolean(REFERRAL_DISMISSED, dismissed);
    }

    /** Keeps the referral data of the user; null clears it. */
    public static void setReferralData(String data) {
        if (data == null) {
            prefs().edit().remove(REFERRAL_DATA).apply();
        } else {
            putString(REFERRAL_DATA, data);
        }
    }

    public static void setReferralRedeemed(boolean redeemed) {
        putBoolean(REFERRAL_REDEEMED, redeemed);
    }

    /** Marks the pending referral code as applied (it is then no longer pending). */
    public static void setReferralApplied(Boolean applied) {
        boolean done = applied != null && applied;
        SharedPreferences.Editor editor = prefs().edit().putBoolean(REFERRAL_APPLIED, done);
        if (done) {
            editor.remove(PENDING_REFERRAL);
        }
        editor.apply();
    }

    /** A referral code that came with a link and is still to be applied, null when none. */
    public static String getPendingReferralCode() {
        return getString(PENDING_REFERRAL, null);
    }

    public static void setPendingReferralCode(String code) {
        putString(PENDING_REFERRAL, code);
    }

    // ---- payments ----

    /** JSON list of the last used payment options (quick pay), "" when none. */
    public static String getSavedQuickOptions() {
        return getString(QUICK_OPTIONS, "");
    }

    public static void saveQuickOptions(String json) {
        putString(QUICK_OPTIONS, json);
    }

    public static boolean isBonusClaimed() {
        return getBoolean(BONUS_CLAIMED, false);
    }

    public static boolean isRestartNeeded() {
        return getBoolean(RESTART_NEEDED, false);
    }

    // ---- settings ----

    public static boolean isSoundOn() {
        return getBoolean(SOUND, true);
    }

    public static boolean isMusicOn() {
        return getBoolean(MUSIC, true);
    }

    public static void setMusicOn(boolean on) {
        putBoolean(MUSIC, on);
    }

    public static void setSoundAndMusic(boolean sound, boolean music) {
        prefs().edit().putBoolean(SOUND, sound).putBoolean(MUSIC, music).apply();
    }

    public static boolean isGameAlertsOn() {
        return getBoolean(GAME_ALERTS, true);
    }

    public static void setGameAlertsOn(boolean on) {
        putBoolean(GAME_ALERTS, on);
    }

    /** Game notifications (turn and round alerts) follow the game-alerts setting. */
    public static boolean isNotificationEnabled() {
        return isGameAlertsOn();
    }

    public static boolean isRoundStartAlertEnabled() {
        return isGameAlertsOn();
    }

    public static boolean isVibrationEnabled() {
        return getBoolean(VIBRATION, true);
    }

    public static boolean isVibrateEnabled() {
        return isVibrationEnabled();
    }

    /** Whether the New Relic agent is started; off unless turned on. */
    public static boolean isNewRelicEnabled() {
        return getBoolean(NEW_RELIC, false);
    }

    // ---- game ----

    /** Whether the tap-to-move hint is still to be shown (once). */
    public static boolean shouldShowTapHint() {
        return getBoolean(TAP_HINT, true);
    }

    public static void setShowTapHint(boolean show) {
        putBoolean(TAP_HINT, show);
    }

    public static boolean shouldShowMoveHint() {
        return shouldShowTapHint();
    }

    public static void setShowMoveHint(boolean show) {
        setShowTapHint(show);
    }

    public static boolean shouldShowDiceHint() {
        return getBoolean(DICE_HINT, true);
    }

    public static void setShowDiceHint(boolean show) {
        putBoolean(DICE_HINT, show);
    }

    public static int getTimeBank() {
        return prefs().getInt(TIME_BANK, 0);
    }

    public static void setTimeBank(int timeBank) {
        prefs().edit().putInt(TIME_BANK, timeBank).apply();
    }

    /** How many times the how-to-play video was played. */
    public static int getVideoAttempts() {
        return prefs().getInt(VIDEO_ATTEMPTS, 0);
    }

    public static void addVideoAttempt() {
        prefs().edit().putInt(VIDEO_ATTEMPTS, getVideoAttempts() + 1).apply();
    }

    /** Remembers the multi-table tournament whose level alarms are set. */
    public static void setMultiLevelAlarm(Long mttid) {
        prefs().edit().putLong(MULTI_LEVEL_ALARM, mttid == null ? -1L : mttid).apply();
    }
}
