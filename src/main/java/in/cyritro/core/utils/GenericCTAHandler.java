/*
 * Carries out a server-defined call to action described by a CtaData. handleCta first checks
 * connectivity and shows a dialog if offline. It then maps the type string to CTATypes and runs
 * the matching handler; any exception from parsing or a handler is reported through
 * FirebaseUtils.nonFatal. For in-app screens the value names a ScreenNames constant whose activity
 * is started with the CTA params as extras. External, webview and trigger types read the value as
 * a URL or a request name.
 */
package in.cyritro.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.bros.block.R;

import in.cyritro.core.ActivityNudgeEvent;
import in.cyritro.core.ActivityReferral;
import in.cyritro.core.ActivityTournamentLobby;
import in.cyritro.core.Activity_Dashboard_Setting;
import in.cyritro.core.Activity_HowToPlayVideo;
import in.cyritro.core.Activity_Notifications;
import in.cyritro.core.Activity_splash;
import in.cyritro.core.AddBankAccountActivity;
import in.cyritro.core.AddUpiIdActivity;
import in.cyritro.core.ContestActivity;
import in.cyritro.core.DailyChallengeActivity;
import in.cyritro.core.Dashboard;
import in.cyritro.core.DepositActivity;
import in.cyritro.core.KYCActivity;
import in.cyritro.core.PlayWithFriends;
import in.cyritro.core.ProfileActivity;
import in.cyritro.core.TelegramReferralActivity;
import in.cyritro.core.WalletActivity;
import in.cyritro.core.WebviewActivity;
import in.cyritro.core.WhatsAppContestActivity;
import in.cyritro.core.helpdesk.TicketsListActivity;

import java.util.Map;

import unnamed.AnalyticsLogger;
import unnamed.CtaData;
import unnamed.DialogListener;
import unnamed.FirebaseUtils;
import unnamed.GameSocket;
import unnamed.LoadingDialog;
import unnamed.SoundPlayer;
import unnamed.UserSession2;

public class GenericCTAHandler {
    /**
     * The type picks the handler. The value is then a URL, a screen name or a request name,
     * depending on that type.
     */
    public CtaData ctaData;
    /**
     * Holds the last no-internet dialog so a new one can dismiss it first.
     */
    public LoadingDialog dialog;
    public Context context;

    /**
     * Constant names must match the type string exactly, because Enum.valueOf throws
     * IllegalArgumentException on any other string.
     */
    public enum CTATypes {
        IN_APP,
        DEEP_LINK,
        EXTERNAL_LINK,
        WEBVIEW_LINK,
        TRIGGER_REQUEST
    }

    /**
     * Looked up by exact name from the value of an IN_APP CTA.
     */
    public enum ScreenNames {
        REFER,
        SETTINGS,
        PLAY_ONLINE,
        NOTIFICATION,
        PROFILE,
        PWF,
        HELPDESK,
        WALLET,
        MTT_TOURNAMENT,
        CONTEST,
        NUDGE,
        HOW_TO_PLAY,
        TELEGRAM_REFERRAL,
        WHATSAPP_SHARE,
        KYC,
        DAILY_CHALLENGE,
        APP_RESTART,
        ADD_BANK,
        ADD_UPI,
        ADD_MONEY,
        DASHBOARD,
        PO_NINJA,
        PO_TURBO
    }

    public GenericCTAHandler(Context context, CtaData ctaData) {
        this.context = context;
        this.ctaData = ctaData;
    }

    public final void handleDeepLink() throws Exception {
    }

    public final void openExternalLink() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ctaData.getValue()));
        // NEW_TASK lets this start from a non-Activity context. If nothing handles the URI, the
        // resulting exception is logged by handleCta.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void handleInAppScreen() throws Exception {
        ScreenNames screenName = Enum.valueOf(ScreenNames.class, ctaData.getValue());
        Intent intent = null;
        // Restart is handled before the login check, so it also works when logged out. It starts
        // splash with CLEAR_TOP, finishes the current activity if there is one, and ends the
        // process.
        if (screenName == ScreenNames.APP_RESTART) {
            Intent restartIntent = new Intent(context, Activity_splash.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(restartIntent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            System.exit(0);
            return;
        }
        // Every other screen requires a logged-in session and is silently ignored otherwise.
        if (!UserSession2.instance.isLoggedIn()) {
            return;
        }
        switch (screenName) {
            case REFER:
                intent = new Intent(context, ActivityReferral.class);
                intent.putExtra("initiated_from", "banner");
                break;
            case SETTINGS:
                intent = new Intent(context, Activity_Dashboard_Setting.class);
                break;
            case PLAY_ONLINE:
                intent = new Intent(context, ActivityTournamentLobby.class);
                break;
            case TELEGRAM_REFERRAL:
                intent = new Intent(context, TelegramReferralActivity.class);
                break;
            case NOTIFICATION:
                intent = new Intent(context, Activity_Notifications.class);
                break;
            case PROFILE:
                intent = new Intent(context, ProfileActivity.class);
                break;
            case PWF:
                intent = new Intent(context, PlayWithFriends.class);
                break;
            case HELPDESK:
                intent = new Intent(context, TicketsListActivity.class);
                break;
            case WALLET:
                intent = new Intent(context, WalletActivity.class);
                break;
            case MTT_TOURNAMENT:
                // Opens no activity. The mttid param is posted as message 2795 on the game socket
                // handler, and intent stays null so nothing else starts.
                if (ctaData.getParams().containsKey("mttid")) {
                    Message message = new Message();
                    message.what = 2795;
                    message.obj = ctaData.getParams().get("mttid");
                    GameSocket.handler.sendMessage(message);
                }
                break;
            case CONTEST:
                intent = new Intent(context, ContestActivity.class);
                break;
            case HOW_TO_PLAY:
                intent = new Intent(context, Activity_HowToPlayVideo.class);
                break;
            case KYC:
                intent = new Intent(context, KYCActivity.class);
                break;
            case DAILY_CHALLENGE:
                intent = new Intent(context, DailyChallengeActivity.class);
                break;
            case NUDGE:
                intent = new Intent(context, ActivityNudgeEvent.class);
                break;
            case WHATSAPP_SHARE:
                intent = new Intent(context, WhatsAppContestActivity.class);
                break;
            case ADD_BANK:
                intent = new Intent(context, AddBankAccountActivity.class);
                break;
            case ADD_UPI:
                intent = new Intent(context, AddUpiIdActivity.class);
                break;
            case ADD_MONEY:
                intent = new Intent(context, DepositActivity.class);
                break;
            case PO_NINJA:
                intent = new Intent(context, ActivityTournamentLobby.class);
                intent.putExtra("gameName", Constants.GAME_NAME.NINJA.toString());
                break;
            case PO_TURBO:
                intent = new Intent(context, ActivityTournamentLobby.class);
                intent.putExtra("gameName", Constants.GAME_NAME.TURBO.toString());
                break;
            case DASHBOARD:
                intent = new Intent(context, Dashboard.class);
                break;
            default:
                return;
        }
        if (intent != null) {
            // The "cta" value overwrites REFER's "banner". Params are copied afterwards, so a
            // param with the same key wins; for example, gameName=LUDO on PO_NINJA ends as LUDO.
            intent.putExtra("initiated_from", "cta");

            // REORDER_TO_FRONT brings an existing instance of the screen forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (ctaData.getParams() != null && ctaData.getParams().size() > 0) {
                for (Map.Entry<String, String> entry : ctaData.getParams().entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            context.startActivity(intent);
        }
    }

    public final void handleTriggerRequest() {
        if (ctaData == null) return;
        if (ctaData.getValue() == null) return;
        // Renames two request names before logging and leaves VERIFY_TOURNAMENT unchanged. Because
        // ctaData is modified, a second call sees the renamed value and no longer remaps it.
        if (ctaData.getValue().equals("CREATE_JUSPAY_ORDER")) {
            ctaData.setValue("CreateJuspayOrder");
        } else if (ctaData.getValue().equals("GET_CASHFREE_ORDER_TOKEN")) {
            ctaData.setValue("GET_CASHFREE_TOKEN");
        } else if (ctaData.getValue().equals("VERIFY_TOURNAMENT")) {
            ctaData.setValue("VERIFY_TOURNAMENT");
        }
        // Passes the CTA's data and the possibly renamed value to AnalyticsLogger.
        AnalyticsLogger.logEvent(ctaData.getData(), ctaData.getValue());
    }

    public final void openWebview() throws Exception {
        Intent intent = new Intent(context, WebviewActivity.class);
        // The value is the URL handed to WebviewActivity under the webviewUrl key.
        intent.putExtra("webviewUrl", ctaData.getValue());
        context.startActivity(intent);
    }

    public void handleCta() {
        try {
            // Offline CTAs are dropped after showing the dialog, not queued.
            if (!ZupeeApplication.isNetworkConnected()) {
                showDialog(context.getResources().getString(R.string.internet_required), context.getResources().getString(R.string.internet_required_title));
                return;
            }

            // A null or unknown type throws here and ends up in the catch below, so the CTA does
            // nothing.
            CTATypes type = Enum.valueOf(CTATypes.class, ctaData.getType());
            switch (type) {
                case DEEP_LINK:
                    handleDeepLink();
                    break;
                case IN_APP:
                    handleInAppScreen();
                    break;
                case EXTERNAL_LINK:
                    openExternalLink();
                    break;
                case WEBVIEW_LINK:
                    openWebview();
                    break;
                case TRIGGER_REQUEST:
                    handleTriggerRequest();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            FirebaseUtils.nonFatal(ex);
        }
    }

    public void showDialog(String msg, String title) {
        // Dismisses any dialog still showing so only one is on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissDialog();
        }
        dialog = new LoadingDialog(context, new DialogListener() {
            @Override
            public void onPositiveClick() {
                SoundPlayer.play();
                dialog.dismissDialog();
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.display();
        // Content is set after display() using the given title and message, with "ok" for the
        // positive button.
        dialog.setContent(title, msg, "ok", null);
    }
}
