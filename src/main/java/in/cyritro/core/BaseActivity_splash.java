/*
 * Runs the app's splash screen and decides when and how to hand off to the login screen. onCreate
 * first tears down any live game socket and game-manager state, then reads a share code and target
 * screen from a VIEW deep link, binds the views and checks Google Play Services. Either result of
 * that check, or the user choosing Cancel in its error dialog, leads to openLoginScreen. That
 * method starts the login activity after four seconds with share and notification extras copied
 * from the current intent. A Branch session is set up on each start and re-initialised on new
 * intents, and an interstitial ad is shown whenever the screen pauses.
 */
package in.cyritro.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bros.block.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.newrelic.agent.android.FeatureFlag;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import io.branch.referral.Branch;

import org.json.JSONObject;

import unnamed.AlertDialogBuilder;
import unnamed.AppExecutors;
import unnamed.ChallengeManager;
import unnamed.CleverTapNotificationModel;
import unnamed.DebugLog2;
import unnamed.ErrorLogger;
import unnamed.GameTimerUtils;
import unnamed.PlayServicesHelper;
import unnamed.UserSession2;
import com.google.gson.Gson;

@Instrumented
public abstract class BaseActivity_splash extends BaseActivityCompat {
    public VideoView videoView;
    public ImageView logoView;
    public ImageView bottomIconsView;
    public String shareCode = "";
    public String screenName = "";

    MyInterAd myInterAd;

    /**
     * Static entry point used by the Play Services callbacks and dialog buttons, so every path out
     * of the check funnels into openLoginScreen.
     */
    public static void proceedToLogin(BaseActivity_splash activity) {
        activity.openLoginScreen();
    }

    public final void openLoginScreen() {

        // The runnable reads getIntent() only when it fires four seconds later, so an intent
        // delivered through onNewIntent before then supplies the extras that are forwarded.
        new Handler().postDelayed(() -> {
            Intent i = new Intent(BaseActivity_splash.this, Activity_Login.class);

            // Guest logins never receive the share code or target screen, even when a deep link
            // carried them.
            if (!TextUtils.isEmpty(shareCode) && !UserSession2.instance.getLoginType().equals("guest"))
                i.putExtra("shareCode", shareCode);

            if (!TextUtils.isEmpty(screenName) && !UserSession2.instance.getLoginType().equals("guest"))
                i.putExtra("screenName", screenName);

            // A CleverTap push is recognised only when "notification" equals "UsingCleverTap" and
            // "type" is present; "type" goes through Integer.parseInt, so a non-numeric value
            // throws inside this runnable and login never opens.
            if (getIntent().hasExtra("notification") && getIntent().getStringExtra("notification").equals("UsingCleverTap") && getIntent().getStringExtra("type") != null) {
                CleverTapNotificationModel cleverTapNotificationModel = new CleverTapNotificationModel(Integer.parseInt(getIntent().getStringExtra("type")));

                if (getIntent().hasExtra("ltid"))
                    cleverTapNotificationModel.setLtid(getIntent().getStringExtra("ltid"));

                if (getIntent().hasExtra("gameName"))
                    cleverTapNotificationModel.setGameName(getIntent().getStringExtra("gameName"));

                if (getIntent().hasExtra("url"))
                    cleverTapNotificationModel.setUrl(getIntent().getStringExtra("url"));

                if (getIntent().hasExtra("ticketId"))
                    cleverTapNotificationModel.setTicketId(getIntent().getStringExtra("ticketId"));

                if (getIntent().hasExtra("whatsAppShareCount"))
                    cleverTapNotificationModel.setWhatsAppShareCount(getIntent().getStringExtra("whatsAppShareCount"));

                if (getIntent().hasExtra("amount"))
                    cleverTapNotificationModel.setAmount(getIntent().getStringExtra("amount"));

                if (getIntent().hasExtra("coupon"))
                    cleverTapNotificationModel.setCoupon(getIntent().getStringExtra("coupon"));

                if (getIntent().hasExtra("MTT"))
                    cleverTapNotificationModel.setMtt(getIntent().getStringExtra("MTT"));

                if (getIntent().hasExtra("MTTMultilevel"))
                    cleverTapNotificationModel.setMultiLevel(getIntent().getStringExtra("MTTMultilevel"));

                if (getIntent().hasExtra("completedRoundsCount"))
                    cleverTapNotificationModel.setCompletedRoundsCount(getIntent().getStringExtra("completedRoundsCount"));

                // Serialized through New Relic's Gson instrumentation when possible
                Gson gson = ChallengeManager.gson;
                // The login intent's "notification" extra then holds the rebuilt model as JSON
                // instead of the "UsingCleverTap" marker, carrying only the optional fields that
                // were present.
                i.putExtra("notification", !(gson instanceof Gson) ? gson.toJson(cleverTapNotificationModel) : GsonInstrumentation.toJson(gson, cleverTapNotificationModel));
            } else {
                // Any other notification value is passed to the login screen unchanged.
                if (getIntent().hasExtra("notification"))
                    i.putExtra("notification", getIntent().getStringExtra("notification"));
            }

            openActivity(i, true);

        }, 4 * 1000);

        // Runs at once on a background thread rather than after the delay, and starts New Relic
        // network monitoring only when the user session enables it.
        AppExecutors.background().execute(() -> {
            if (UserSession2.instance.isNewRelicEnabled()) {
                NewRelic.enableFeature(FeatureFlag.NetworkRequests);
                NewRelic.withApplicationToken(getString(R.string.new_relic_token))
                        .start(getApplication());
            }
        });
    }

    /**
     * With isFirst false the session is built from the intent's data URI and init() is called;
     * with true, reInit() is used instead, which is what onNewIntent requests. Exceptions are
     * logged, not rethrown.
     */
    public void initBranchSession(Intent intent, Activity activity, boolean isFirst) {
        AppExecutors.background().execute(() -> {
            try {
                if (!isFirst) {
                    Branch.InitSessionBuilder builder = Branch.sessionBuilder(activity);
                    builder.withCallback(branchInitCallback);
                    builder.withData(intent != null ? intent.getData() : null);
                    builder.init();
                } else {
                    Branch.InitSessionBuilder builder = Branch.sessionBuilder(activity);
                    builder.withCallback(branchInitCallback);
                    builder.reInit();
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        });
    }

    /**
     * The three view fields are assigned before initViews runs so subclass setup can rely on them;
     * any failure here is logged and the splash carries on to the Play Services check.
     */
    public final void bindViews() {
        try {
            videoView = findViewById(R.id.videoView);
            logoView = findViewById(R.id.logo);
            bottomIconsView = findViewById(R.id.bottomIcons);
            initViews();

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: old socket and game state are cleared before the deep link is read and
        // before checkPlayServices, which eventually schedules the move to login.
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this);
        myInterAd = new MyInterAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        /**
         * Disconecting Socket
         */
        disconnectSocket();

        gameManager.ready = false;

        /*
         * to get the link id from share
         */
        if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            // The data URI is dereferenced without a check, so a VIEW intent must carry data.
            Uri uri = getIntent().getData();
            shareCode = uri.getQueryParameter("shareCode");
            // screenName is overwritten only when the "screen" parameter exists, so it otherwise
            // keeps its empty default.
            if (uri.getQueryParameter("screen") != null) {
                screenName = uri.getQueryParameter("screen");
            }
        }

        bindViews();

        checkPlayServices();

        ChallengeManager.appStarted = true;

        GameTimerUtils.initialize();
    }

    /**
     * Only logs the Branch attribution fields, each defaulting to an empty string; when Branch
     * reports an error with null params nothing happens.
     */
    public final Branch.BranchReferralInitListener branchInitCallback = (referringParams, error) -> {
        if (referringParams != null) {
            String feature = referringParams.optString("~feature", "");
            String channel = referringParams.optString("~channel", "");
            String campaign = referringParams.optString("~campaign", "");
            String deeplinkPath = referringParams.optString("$deeplink_path", "");
            DebugLog2.log("Activity_splash", "onInitFinished: " + (!(referringParams instanceof JSONObject) ? referringParams.toString() : JSONObjectInstrumentation.toString(referringParams)));
            DebugLog2.log("Activity_splash", "onInitFinished: " + feature + " : " + channel + " : " + campaign + " : " + deeplinkPath);
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the pending login runnable and later getIntent() calls
        // see this intent's extras.
        setIntent(intent);
        initBranchSession(intent, this, true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Fires on every pause, including the one caused by opening the login activity.
        myInterAd.showInterstitialAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        initBranchSession(getIntent(), this, false);
    }

    @Override
    public int getLayoutId() {
        return (R.layout.activity_splash);
    }

    /**
     * autoReconnect is switched off before disconnect so the socket does not reopen itself; the
     * static handlers of the dashboard, login and gameplay screens are then cleared. reset() runs
     * whenever a game manager exists, even without a socket.
     */
    public void disconnectSocket() {
        if (gameManager != null) {
            if (gameManager.socket != null) {
                ErrorLogger.log("Disconnecting Socket cause Splash restarted");
                gameManager.socket.autoReconnect = false;
                gameManager.socket.disconnect();
                gameManager.socket.manuallyClosed = true;
                BaseDashboard.mainHandler = null;
                BaseActivity_Login.loginHandler = null;
            }
        }
        if (gameManager != null) {
            gameManager.reset();
            GamePlaySuperActivity.gameHandler = null;
        }
    }


    /**
     * Called from bindViews after videoView, logoView and bottomIconsView have been looked up.
     */
    public abstract void initViews();

    public final void checkPlayServices() {
        PlayServicesHelper.check(this, new PlayServicesHelper.Callback() {
            @Override
            public void onAvailable() {
                proceedToLogin(BaseActivity_splash.this);
            }

            @Override
            public void onError(int errorCode, Intent data) {

                final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

                // Resolvable errors first show Google's own dialog with request code 102; only
                // cancelling it brings up the app's Retry/Cancel dialog.
                if (googleAPI.isUserResolvableError(errorCode)) {

                    googleAPI.showErrorDialogFragment(BaseActivity_splash.this, errorCode, 102, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(BaseActivity_splash.this, 0);
                            alertDialogBuilder.setMessage(getResources().getString(R.string.app_logo_dialog_message_1));
                            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.retry), new AlertDialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    alertDialogBuilder.dismiss();
                                    // Retry re-runs the whole check, so the dialogs can repeat
                                    // until services become available or the user cancels.
                                    retryPlayServicesCheck(BaseActivity_splash.this);
                                }
                            });
                            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new AlertDialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    alertDialogBuilder.dismiss();
                                    // Cancel continues to login anyway, so missing Play Services
                                    // never blocks the app.
                                    proceedToLogin(BaseActivity_splash.this);
                                }
                            });
                            // Not cancellable, so the user must pick Retry or Cancel and the flow
                            // cannot stall on a dismissed dialog.
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                    });
                } else {
                    // Unresolvable errors skip Google's dialog and show the same Retry/Cancel
                    // choice directly.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(BaseActivity_splash.this, 0);
                    alertDialogBuilder.setMessage(getResources().getString(R.string.app_logo_dialog_message_1));
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.retry), new AlertDialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            alertDialogBuilder.dismiss();
                            retryPlayServicesCheck(BaseActivity_splash.this);
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new AlertDialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            alertDialogBuilder.dismiss();
                            proceedToLogin(BaseActivity_splash.this);
                        }
                    });
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * Static wrapper used by the Retry buttons to start the check again on the given activity.
     */
    public static void retryPlayServicesCheck(BaseActivity_splash activity) {
        activity.checkPlayServices();
    }

}
