/*
 * Shows a daily challenge screen, reacts to user actions on it and processes JSON replies that
 * arrive as Handler messages. The join, claim and loading callbacks log an event tagged with the
 * challenge id and show a please-wait progress view, and the reply branches in handleMessage
 * dismiss it. The current challenge is read from the shared
 * ChallengeManager.dailyChallengeResource rather than from the replies, so the fragment choice and
 * the lobby bonus extras depend on that value being a Success when a reply arrives. A saved
 * session JSON pairing uid and challenge id keeps the reward fragment from showing twice for the
 * same pair. Navigation to the tournament lobby either finishes this screen or goes through
 * startScreen, depending on the fromLobby extra.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.cyritro.core.model.ChallengeState;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityDailyChallengeBinding;
import unnamed.AnalyticsLogger;
import unnamed.AnalyticsManager;
import unnamed.ChallengeActionListener;
import unnamed.ChallengeManager;
import unnamed.ChallengeRewardFragment;
import unnamed.DailyChallenge;
import unnamed.DailyChallengeFragment;
import unnamed.ErrorLogger;
import androidx.fragment.app.FragmentTransaction;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import unnamed.Resource;
import unnamed.RewardInfo;
import unnamed.TimeUtils;
import kotlin.TuplesKt;
import unnamed.UserSession2;

@Instrumented
public final class DailyChallengeActivity extends BaseActivityKotlin<ActivityDailyChallengeBinding> implements ChallengeActionListener {

    @Override
    public void onJoinChallenge(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        JSONObject obj = new JSONObject();
        try {
            // JSONException is checked, so it is rethrown unchecked through sneakyThrow and this
            // callback need not declare it.
            obj.put("dcid", id);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        // Nothing in this callback dismisses the progress view; only the reply branches of
        // handleMessage do.
        AnalyticsLogger.logEvent(obj, "JOIN_CHALLENGE");
        String string = getString(R.string.please_wait);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.please_wait)");
        showProgress(string);
    }

    @Override
    public void onClaimReward(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        JSONObject obj = new JSONObject();
        try {
            obj.put("dcid", id);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        AnalyticsLogger.logEvent(obj, "CLAIM_CHALLENGE_REWARD");
        String string = getString(R.string.please_wait);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.please_wait)");
        showProgress(string);
    }

    @Override
    public void onPlayNow(String categoryCode) {
        Intent intent = new Intent(this, ActivityTournamentLobby.class);
        // CLEAR_TOP brings an existing lobby in the back stack to the front and finishes the
        // activities above it, instead of stacking a second lobby.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null category opens the lobby without a filter and skips the play-now analytics event.
        if (categoryCode != null) {
            intent.putExtra("Filter", categoryCode);
            Map map = MapsKt.mapOf(TuplesKt.to("uid", UserSession2.Companion.getUid()),
                    TuplesKt.to("date", new Date(TimeUtils.now())),
                    TuplesKt.to("packageName", "in.ludo.supremegold"));
            AnalyticsManager.getInstance().getTracker(this)
                    .pushEvent("EVENT_CLICK_CHALLENGE_PLAY_NOW", map);
        }
        // When this screen was opened with fromLobby set to true, it is finished after the lobby
        // starts; otherwise startScreen handles the transition.
        if (getIntent().getBooleanExtra("fromLobby", false)) {
            startActivity(intent);
            finishScreen();
        } else {
            startScreen(intent, true);
        }
    }

    @Override
    public ActivityDailyChallengeBinding inflateBinding(LayoutInflater inflater) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Object binding = ActivityDailyChallengeBinding.inflate(inflater);
        // The binding is handed to BaseActivityKotlin; the check throws if inflate returned null.
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater)");
        return (ActivityDailyChallengeBinding) binding;
    }

    public final void openLobbyWithReward() {
        Resource value = ChallengeManager.dailyChallengeResource.getValue();
        if (value == null) {
            return;
        }
        // Null, loading or error states of the shared resource leave the user on this screen with
        // no navigation.
        if (!(value instanceof Resource.Success)) {
            return;
        }
        Intent intent = new Intent(this, ActivityTournamentLobby.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Resource.Success success = (Resource.Success) value;
        RewardInfo rewardInfo = ((DailyChallenge) success.getData()).getRewardInfo();
        Integer bonusAmount = rewardInfo == null ? null : rewardInfo.getBonusAmount();
        // bonus_amount_available is added only when both the reward info and its amount are
        // non-null, whereas bonusText is always added, as null when there is no reward info.
        if (bonusAmount != null) {
            intent.putExtra("bonus_amount_available", bonusAmount.intValue());
        }
        intent.putExtra("bonusText", ((DailyChallenge) success.getData()).getRewardInfo() == null ? null : ((DailyChallenge) success.getData()).getRewardInfo().getBonusAnimationText());
        if (getIntent().getBooleanExtra("fromLobby", false)) {
            startActivity(intent);
            finishScreen();
        } else {
            startScreen(intent, true);
        }
    }

    @Override
    public void onChallengeLoading() {
        String string = getString(R.string.please_wait);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.please_wait)");
        showProgress(string);
    }

    public final void showChallengeFragment() throws JSONException {
        Resource value = ChallengeManager.dailyChallengeResource.getValue();
        if (value == null) {
            return;
        }
        // If the saved session string is not valid JSON, this throws JSONException to the caller,
        // and handleMessage then shows the generic error toast.
        JSONObject savedSession = new JSONObject(UserSession2.Companion.getSessionJson());
        String uid = UserSession2.Companion.getUid();
        // The reward screen is shown only once per user and completed challenge
        if (!(value instanceof Resource.Success)
                || ((DailyChallenge) ((Resource.Success) value).getData()).getStatus() != ChallengeState.COMPLETED
                || (Intrinsics.areEqual(savedSession.optString("uid"), uid) && Intrinsics.areEqual(savedSession.optString("dcid"), ((DailyChallenge) ((Resource.Success) value).getData()).get_id()))
                || getSupportFragmentManager().findFragmentByTag("ChallengeRewardFragment") != null) {
            // The challenge fragment is the fallback; the tag check keeps repeated replies from
            // replacing an already attached challenge fragment.
            if (getSupportFragmentManager().findFragmentByTag("DailyChallengeFragment") == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, DailyChallengeFragment.Companion.newInstance(), "DailyChallengeFragment");
                transaction.commit();
            }
            return;
        }

        // Reaching here requires a completed Success challenge, no saved session for this uid and
        // challenge id, and no attached reward fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, ChallengeRewardFragment.Companion.newInstance(), "ChallengeRewardFragment");
        transaction.commit();

        // A new object holding only uid and dcid is saved, so the next call matches the equality
        // check and routes to the challenge fragment instead.
        JSONObject makeSession = new JSONObject();
        makeSession.put("uid", uid);
        makeSession.put("dcid", ((DailyChallenge) ((Resource.Success) value).getData()).get_id());
        UserSession2.Companion.saveSessionJson(JSONObjectInstrumentation.toString(makeSession));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String string = getString(R.string.please_wait);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.please_wait)");
        // This progress view stays up until a reply branch in handleMessage dismisses it.
        showProgress(string);
        AnalyticsLogger.logEvent(new JSONObject(), "GET_DAILY_CHALLENGE");
    }

    @Override
    public boolean handleMessage(Message message) {
        Intrinsics.checkNotNullParameter(message, "msg");
        // The base class gets the message first; if it consumes it, this returns true without
        // running the switch, and unmatched what values return false.
        if (!(super.handleMessage(message))) {
            switch (message.what) {
                case 2787:
                    try {
                        // A null obj or a reply that is not JSON ends in the catch, which shows
                        // the generic error toast and logs the exception.
                        JSONObject json = new JSONObject(message.obj.toString());
                        // The fragment is refreshed from the shared resource before success is
                        // checked, so it updates even when the reply reports failure.
                        showChallengeFragment();
                        if (!json.optBoolean("success")) {
                            CharSequence error = json.optString("error");
                            // optString returns an empty string for a missing key, so a failure
                            // with no error text shows no toast.
                            if (error.length() > 0) {
                                Toast.makeText(this, error, 0).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.some_error_occured, 0).show();
                        ErrorLogger.logException(e);
                    }
                    // This runs after both the normal and the catch paths, so the progress view is
                    // cleared for every reply in this case.
                    dismissProgress();
                    break;
                case 2788:
                    try {
                        JSONObject json2 = new JSONObject(message.obj.toString());
                        // On success the event records the reply's _id, but the lobby bonus extras
                        // come from the shared resource through openLobbyWithReward, not from this
                        // reply.
                        if (json2.optBoolean("success")) {
                            Map map = MapsKt.mapOf(TuplesKt.to("uid", UserSession2.Companion.getUid()),
                                    TuplesKt.to("date", new Date(TimeUtils.now())),
                                    TuplesKt.to("packageName", "in.ludo.supremegold"),
                                    TuplesKt.to("challengeId", json2.optString("_id")));
                            ErrorLogger.log(Intrinsics.stringPlus("challenge id = ", json2.optString("_id")));
                            AnalyticsManager.getInstance().getTracker(this)
                                    .pushEvent("EVENT_CHALLENGE_REWARD_CLAIMED", map);
                            openLobbyWithReward();
                        } else {
                            // A failure reply shows its own error text, or the generic message
                            // when the error key is absent.
                            Toast.makeText(this, json2.optString("error", getString(R.string.some_error_occured)), 0).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.some_error_occured, 0).show();
                        ErrorLogger.logException(e);
                    }
                    dismissProgress();
                    break;
                case 2789:
                    try {
                        JSONObject json3 = new JSONObject(message.obj.toString());
                        // Same handling as the previous case, but success only tracks an event and
                        // stays on this screen.
                        if (json3.optBoolean("success")) {
                            Map map = MapsKt.mapOf(TuplesKt.to("uid", UserSession2.Companion.getUid()),
                                    TuplesKt.to("date", new Date(TimeUtils.now())),
                                    TuplesKt.to("packageName", "in.ludo.supremegold"),
                                    TuplesKt.to("challengeId", json3.optString("_id")));
                            ErrorLogger.log(Intrinsics.stringPlus("challenge id = ", json3.optString("_id")));
                            AnalyticsManager.getInstance().getTracker(this)
                                    .pushEvent("EVENT_CHALLENGE_JOINED", map);
                        } else {
                            Toast.makeText(this, json3.optString("error", getString(R.string.some_error_occured)), 0).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.some_error_occured, 0).show();
                        ErrorLogger.logException(e);
                    }
                    dismissProgress();
                    break;
            }
            return false;
        } else {
            return true;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the checked throwable escapes
        // undeclared; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
