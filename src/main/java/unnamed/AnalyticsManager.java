package unnamed;

import android.content.Context;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;

import in.cyritro.core.utils.ZupeeApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics: events and user-profile properties go to CleverTap (when the app is set up
 * with a CleverTap account; otherwise they are only written to the debug log). getClient(context)
 * and its other names give the Client that pushes them; trackEvent / logEvent push directly. The
 * instance fields are the app's event names, some under two or three names (the screens use
 * different ones); EventTracker is this class under another name.
 */
public class AnalyticsManager {
    private static final String TAG = "Analytics";
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    /** Profile property keys. */
    public static final String PHONE = "Phone";
    public static final String USER_PHONE = PHONE;

    public final String tournamentRegisteredEvent = "EVENT_TOURNAMENT_REGISTERED";
    public final String mttRegisteredEvent = "EVENT_MTT_REGISTERED";
    public final String withdrawEvent = "EVENT_WITHDRAW_REQUEST";
    public final String profileClickEvent = "EVENT_CLICK_PROFILE";
    public final String eventProfileClick = profileClickEvent;
    public final String profileOpenedEvent = "EVENT_SCREEN_VIEW_PROFILE";
    public final String leaveTableEvent = "EVENT_LEAVE_TABLE";
    public final String tableLeftEvent = leaveTableEvent;
    public final String tableLeftEventName = leaveTableEvent;
    /** The user left the table before its game info arrived. */
    public final String eventName = "EVENT_LEFT_BEFORE_GAME_INFO";
    public final String transactionClickEvent = "EVENT_CLICK_TRANSACTIONS";
    public final String nudgeEventName = "EVENT_NUDGE_SHOWN";
    public final String winnerScreenEvent = "EVENT_SCREEN_VIEW_WINNER";
    public final String winnerScreenShareCodeEvent = "EVENT_SCREEN_VIEW_WINNER_SHARE_CODE";
    public final String lobbyClickEvent = "EVENT_CLICK_PLAY_AGAIN";
    public final String lobbyClickShareCodeEvent = "EVENT_CLICK_PLAY_AGAIN_SHARE_CODE";
    public final String homeClickEvent = "EVENT_CLICK_HOME_WINNER";
    public final String homeClickShareCodeEvent = "EVENT_CLICK_HOME_WINNER_SHARE_CODE";
    public final String shareEvent = "EVENT_SHARE";
    public final String SHARE_EVENT = shareEvent;
    public final String avatarClickEvent = "EVENT_CLICK_AVATAR";
    public final String referralRedeemedEvent = "EVENT_REFERRAL_REDEEMED";
    public final String pwfGameStartEvent = "EVENT_PWF_GAME_START";
    public final String eventRngCertificateClick = "EVENT_CLICK_RNG_CERTIFICATE";
    public final String eventSoundOff = "EVENT_SOUND_TOGGLE";
    public final String eventMusicToggle = "EVENT_MUSIC_TOGGLE";
    public final String eventGameAlertsOff = "EVENT_GAME_ALERTS_TOGGLE";
    public final String eventHelpdeskClick = "EVENT_CLICK_HELPDESK";
    public final String howToPlayEvent = "EVENT_CLICK_HOW_TO_PLAY";
    public final String eventHowToPlay = howToPlayEvent;
    public final String filterAppliedEvent = "EVENT_FILTER_APPLIED";
    public final String roundWinnerViewedEvent = "EVENT_SCREEN_VIEW_ROUND_WINNER";
    public final String replayRoundWinnerViewedEvent = "EVENT_SCREEN_VIEW_ROUND_WINNER_REPLAY";
    public final String playOnlineClickedEvent = "EVENT_CLICK_PLAY_ONLINE_ROUND_WINNER";
    public final String replayPlayOnlineClickedEvent = "EVENT_CLICK_PLAY_ONLINE_ROUND_WINNER_REPLAY";
    public final String notificationClickEvent = "EVENT_CLICK_NOTIFICATION";
    public final String playOnlineEvent = "EVENT_CLICK_PLAY_ONLINE";
    public final String VERIFY_PHONE = "EVENT_VERIFY_PHONE";

    protected AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    /** Pushes events and profile properties for the app of this context. */
    public Client getClient(Context context) {
        return new Client(context);
    }

    public Client getTracker(Context context) {
        return getClient(context);
    }

    public Client forContext(Context context) {
        return getClient(context);
    }

    public Client onActivityStarted(Context context) {
        return getClient(context);
    }

    public Client get(Context context) {
        return getClient(context);
    }

    public Client withContext(Context context) {
        return getClient(context);
    }

    public Client getCleverTap(Context context) {
        return getClient(context);
    }

    public Client getCleverTapApi(Context context) {
        return getClient(context);
    }

    public Client getCleverTapInstance(Context context) {
        return getClient(context);
    }

    /** Pushes an event for the app (the application context). */
    public void trackEvent(String name, Map<String, ?> properties) {
        getClient(ZupeeApplication.getAppContext()).pushEvent(name, properties);
    }

    public void logEvent(String name, Map<String, ?> properties) {
        trackEvent(name, properties);
    }

    /** The CleverTap account of the app, or null when the app has none set up. */
    static CleverTapAPI cleverTap(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return CleverTapAPI.getDefaultInstance(context.getApplicationContext());
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    /** Pushes events and profile properties to the app's CleverTap account. */
    public static final class Client {
        private final Context context;

        Client(Context context) {
            this.context = context;
        }

        public void pushEvent(String name) {
            pushEvent(name, null);
        }

        public void pushEvent(String name, Map<String, ?> properties) {
            Map<String, Object> props = properties != null ? new HashMap<>(properties) : new HashMap<>();
            Log.d(TAG, "event " + name + " " + props);
            CleverTapAPI api = cleverTap(context);
            if (api != null) {
                api.pushEvent(name, props);
            }
        }

        public void pushProfile(Map<String, ?> properties) {
            Map<String, Object> props = properties != null ? new HashMap<>(properties) : new HashMap<>();
            Log.d(TAG, "profile " + props.keySet());
            CleverTapAPI api = cleverTap(context);
            if (api != null) {
                api.pushProfile(props);
            }
        }
    }
}
