/*
 * Runs the app's home dashboard screen as an abstract activity that subclasses finish through
 * setupContent, initDependencies and setupListeners. onCreate first checks that the shared
 * GameManager socket still has a live connection; only then does it bind the service, wire the
 * header, referral, banner and games views, and take a wake lock. Server replies arrive as handler
 * messages whose what codes handleMessage dispatches to view updates or screen launches, while
 * button taps in onClick send requests or open screens. State is shared through the GameManager
 * singleton and the static mainHandler, which initHandler sets and onDestroy clears.
 */
package in.cyritro.core;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bros.block.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.model.OnboardingSteps;
import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.NetworkStateService;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.WalletTextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import unnamed.OnboardingFlow;
import unnamed.AppConfigChecker;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.AnalyticsConfig;
import io.reactivex.rxjava3.disposables.Disposable;
import unnamed.AnalyticsManager;
import com.google.gson.JsonElement;
import unnamed.BannerAdapter;
import com.google.gson.JsonObject;
import unnamed.AppStateHelper;
import unnamed.ChallengeManager;
import com.google.gson.JsonParser;
import unnamed.AppExecutors;
import unnamed.TimeUtils;
import unnamed.GameSocket;
import unnamed.ReferralBonusDialog;
import unnamed.LoadingDialog;
import unnamed.UserSession2;
import androidx.core.view.ViewCompat;
import com.google.android.material.tabs.TabLayoutMediator;
import unnamed.GameManager;
import unnamed.ConfirmationBottomSheet;
import unnamed.DebugLog;
import unnamed.GamesAdapter;
import unnamed.DialogListener;
import unnamed.SoundPlayer;
import unnamed.BannerResponse;
import com.facebook.CallbackManager;
import unnamed.SpacingItemDecoration;
import unnamed.UserSession;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import unnamed.DebugLog2;
import unnamed.JsonKeys;
import unnamed.AnalyticsLogger;

/**
 * Subclasses supply the content area, dependency setup and listeners. This class owns the shared
 * header, banners, referral card, games list, wake lock and network service binding.
 */
@Instrumented
public abstract class BaseDashboard extends AppUpdateActivity implements View.OnClickListener,
        ServiceConnection {

    /**
     * Process-wide state shared with the other screens. It holds the socket, user data store,
     * notification count and the flags that onResume reads to show table-exit or error dialogs.
     */
    public final GameManager dashboardState = GameManager.getInstance();
    public SoundPlayer helper;
    public Disposable gamesDisposable;
    public Disposable userDisposable;
    public LoadingDialog errorDialog;
    public Timer bannerTimer;
    public BannerResponse bannerConfig;
    public Handler bannerHandler;
    public CallbackManager activityResultHandler;
    public ImageView notificationIcon;
    public ImageView profileImage;
    public WalletTextView walletBalanceView;
    public ImageView howToPlayButton;
    public Button howToPlayTimedButton;
    public Button howToPlayTwoTokenButton;
    public TextView notificationCountView;
    public NetworkStateService networkService;
    /**
     * Records that bindService was called in onCreate, so onDestroy unbinds exactly once even if
     * onServiceConnected never fired.
     */
    private boolean serviceBound = false;
    /**
     * Static so that code outside this instance can reach the live dashboard handler. It is null
     * before initHandler and after onDestroy, and navigateToOnboardingStep relies on that null
     * check.
     */
    public static Handler mainHandler;
    /**
     * Elapsed-realtime timestamp of the last accepted click, used by onClick to drop taps that
     * come less than 1000 ms apart.
     */
    public long lastClickTime = 0L;
    public RecyclerView liveGamesView;
    public GamesAdapter gamesAdapter;
    public ConstraintLayout notificationButtonLayout;
    public TextView tickerView;

    public TabLayout bannersIndicators;
    public ViewPager2 bannersPager;
    public RelativeLayout bannerLayout;
    public ConstraintLayout referralLayout;
    public TextView referralTitleView;
    public TextView referralSubtitleView;
    public TextView referralClaimButton;
    public RecyclerView homeRecyclerView;
    public ConstraintLayout errorStateLayout;
    public PowerManager.WakeLock wakeLock;

    public ImageView referralCloseButton;

    /**
     * Set in onCreate when the socket chain is missing. onResume checks it to skip all work,
     * because the views were never bound in that case.
     */
    public boolean processDeathDetected = false;

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_new;
    }

    /**
     * Looks up every header, banner, referral and games view and attaches its click handler. It
     * must run before loadGames, refreshUserInfo or any handler branch touches these fields, which
     * is why onCreate calls it after the process-death check.
     */
    public void bindViews() {
        notificationIcon = findViewById(R.id.ivNotification);
        notificationCountView = findViewById(R.id.tvNotificationCount);
        howToPlayButton = findViewById(R.id.ivHowToPlay);
        notificationButtonLayout = findViewById(R.id.notifBtnLyt);

        notificationIcon.setOnClickListener(this);
        howToPlayButton.setOnClickListener(this);
        tickerView = findViewById(R.id.tickerDashboard);
        profileImage = findViewById(R.id.userProfileIv);
        profileImage.setOnClickListener(this);
        walletBalanceView = findViewById(R.id.walletBalanceTv);
        // The wallet's right-hand icon goes straight to deposit with request code 102.
        // onActivityResult reads the referral and transaction flags from that result.
        walletBalanceView.setRightDrawableClickListener(view -> {
            SoundPlayer.playClick();
            Intent client = new Intent(BaseDashboard.this, DepositActivity.class);
            client.putExtra("initiated_from", "dashboard");
            launchActivityForResult(client, 102);
            return Unit.INSTANCE;
        });

        howToPlayTimedButton = findViewById(R.id.btnHowToPlayTimed);
        howToPlayTwoTokenButton = findViewById(R.id.btnHowToPlayTwoToken);

        howToPlayTwoTokenButton.setOnClickListener(this);
        howToPlayTimedButton.setOnClickListener(this);
        walletBalanceView.setOnClickListener(this);
        liveGamesView = findViewById(R.id.live_games_view);

        homeRecyclerView = findViewById(R.id.home_recycler_view);
        errorStateLayout = findViewById(R.id.image_error_state);
        View tryAgainLayout = errorStateLayout.findViewById(R.id.home_error_try_again_view);
        // The error-state retry only re-runs loadGames with the game list already in memory; it
        // does not request the list from the server again.
        tryAgainLayout.setOnClickListener(v -> {
            loadGames();
        });

        bannerLayout = findViewById(R.id.bannerLayout);
        bannersIndicators = findViewById(R.id.bannersIndicators);
        bannersPager = findViewById(R.id.bannersViewPager);

        // Referral Layout
        referralLayout = findViewById(R.id.referral_layout);
        referralTitleView = findViewById(R.id.referralTitle);
        referralSubtitleView = findViewById(R.id.referralSubtitle);
        referralClaimButton = findViewById(R.id.referral_claim_btn);

        referralCloseButton = findViewById(R.id.referral_close_btn);
        // Asks for confirmation before hiding the referral card. The prompt text comes from the
        // server's cancel-referral info when present, otherwise from a string resource.
        referralCloseButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            AnalyticsConfig sPref = ((ZupeeApplication) getApplication()).sessionManager;
            AnalyticsConfig.UserDetail model = sPref != null ? sPref.getUserDetail() : null;

            // Without a user detail there is no referral to cancel, so the tap does nothing beyond
            // the click sound.
            if (model == null) {
                return;
            }

            String message = null;
            // Any null link in the getReferralResponse chain throws here and leaves message null,
            // which the next check turns into the fallback string.
            try {
                message = model.getReferralResponse().getCancelReferralInfo().getTitle();
            } catch (NullPointerException exception) {
            }

            if (message == null || message.isEmpty()) {
                message = getString(R.string.cancel_code_message);
            }

            ConfirmationBottomSheet bottomSheetDialog = ConfirmationBottomSheet.newInstance(message);
            // Dismissal is persisted in the session, so later showReferralBanner calls hide the
            // card immediately instead of showing it again on resume.
            bottomSheetDialog.setOnConfirm(() -> {
                UserSession2.INSTANCE.setReferralDismissed(true);
                referralLayout.setVisibility(View.GONE);
                Map<String, Object> params = new HashMap<>();
                params.put("uid", UserSession2.INSTANCE.getUserId());
                params.put("packageName", "in.ludo.supremegold");
                params.put("date", new Date(TimeUtils.getServerTime()));
                params.put("screenName", "dashboard");

                AnalyticsManager.getInstance().getClient(this).pushEvent("EVENT_CONFIRM_REMOVE_REFERRAL", params);
                return null;
            });
            bottomSheetDialog.setOnCancel(() -> {
                Map<String, Object> params = new HashMap<>();
                params.put("uid", UserSession2.INSTANCE.getUserId());
                params.put("packageName", "in.ludo.supremegold");
                params.put("date", new Date(TimeUtils.getServerTime()));
                params.put("screenName", "dashboard");

                AnalyticsManager.getInstance().getClient(this).pushEvent("EVENT_CANCEL_REMOVE_REFERRAL", params);
                return null;
            });
            // Showing the sheet can throw if the fragment manager has already saved its state; the
            // exception is only logged, and the click event below is still pushed.
            try {
                bottomSheetDialog.show(getSupportFragmentManager(), "ConfirmationBottomSheet");
            } catch (Exception exception) {
                ErrorLogger.logException(exception);
            }
            // This click event is pushed on every tap that reaches this point, whether or not the
            // sheet could be shown or is later confirmed.
            Map<String, Object> params = new HashMap<>();
            params.put("uid", UserSession2.INSTANCE.getUserId());
            params.put("packageName", "in.ludo.supremegold");
            params.put("date", new Date(TimeUtils.getServerTime()));
            params.put("screenName", "dashboard");

            AnalyticsManager.getInstance().getClient(this).pushEvent("EVENT_CLICK_REMOVE_REFERRAL", params);
        });

        // Claiming the referral bonus uses the same deposit flow and request code 102 as the
        // wallet icon, and it also records a claim event.
        referralClaimButton.setOnClickListener(v -> {
            SoundPlayer.playClick();
            Intent client = new Intent(BaseDashboard.this, DepositActivity.class);
            client.putExtra("initiated_from", "dashboard");
            launchActivityForResult(client, 102);

            Map<String, Object> params = new HashMap<>();
            params.put("uid", UserSession2.INSTANCE.getUserId());
            params.put("packageName", "in.ludo.supremegold");
            params.put("date", new Date(TimeUtils.getServerTime()));
            params.put("screenName", "dashboard");

            AnalyticsManager.getInstance().getClient(this).pushEvent("EVENT_CLICK_CLAIM_REFERRAL", params);
        });
    }

    public abstract void setupContent();

    /**
     * Hides the games list when the config has no games. Otherwise it creates the adapter and
     * spacing decoration once and then replaces the adapter's games on every call.
     */
    public void loadGames() {
        if (CollectionUtils.isEmpty(ChallengeManager.gameConfig.getGames())) {
            liveGamesView.setVisibility(View.GONE);
            return;
        }

        liveGamesView.setVisibility(View.VISIBLE);
        // The adapter and item decoration are created only when none is attached yet. A second
        // decoration on a repeated call would add the spacing twice.
        if (liveGamesView.getAdapter() == null) {
            gamesAdapter = new GamesAdapter(gameItem -> {
                SoundPlayer.playClick();
                // Guests cannot play online, so a tap by a guest logs out through the socket
                // instead of opening the game.
                if (!UserSession2.INSTANCE.getLoginType().equals("guest")) {
                    try {
                        // Game taps from this list always report position 0,0 and an empty widget
                        // type to the play-online analytics event.
                        openGame(gameItem.getGameName(), 0, 0, "");
                    } catch (Exception exception) {
                        ErrorLogger.logException(exception);
                    }
                } else {
                    ErrorLogger.log("Clicked on Play Online and user was not logged in so logout triggered from Dashboard");
                    dashboardState.socket.logout();
                }
                return Unit.INSTANCE;
            });
            liveGamesView.setAdapter(gamesAdapter);
            liveGamesView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.dimen_24dp)));
        }

        gamesAdapter.setGames(ChallengeManager.gameConfig.getGames());
    }

    /**
     * Shows the badge with the exact count when it is above zero and hides it at zero or below.
     * For example, a count of 3 shows "3", and a count of 0 hides the badge.
     */
    public final void updateNotificationCount() {
        DebugLog2.log("Dashboard", "updateNotificationCount: Updating notifications count " + dashboardState.notificationCount);
        if (dashboardState.notificationCount > 0) {
            notificationCountView.setVisibility(View.VISIBLE);
            notificationCountView.setText(String.valueOf(dashboardState.notificationCount));
        } else {
            notificationCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Builds the banner pager from bannerConfig and starts the auto-scroll loop. It does nothing
     * when no config has been parsed yet, and any failure is logged rather than thrown.
     */
    public final void setupBannerCarousel() {
        try {
            if (bannerConfig == null) {
                return;
            }
            // Each page is shifted by -112 px per unit of page offset, so neighbours peek in from
            // the sides. At offset 0.5 the page moves -56 px, and the sign flips for right-to-left
            // layouts.
            bannersPager.setPageTransformer((view, offset) -> {
                final float absOffset = -112 * offset;
                // A ViewPager2 page's parent is the pager's inner RecyclerView, whose parent is
                // the ViewPager2 itself. That is the view whose layout direction decides the sign.
                ViewPager2 parentViewPager = (ViewPager2) view.getParent().getParent();
                if (ViewCompat.getLayoutDirection(parentViewPager) == View.LAYOUT_DIRECTION_RTL) {
                    view.setTranslationX(-absOffset);
                } else {
                    view.setTranslationX(absOffset);
                }
            });

            // The offscreen limit equals the banner count, so every banner page stays attached. It
            // must be at least 1, and setupBannerCarousel is only reached from message 2739 when
            // the list is non-empty.
            bannersPager.setOffscreenPageLimit(bannerConfig.getBanners().size());
            bannerLayout.setVisibility(View.VISIBLE);
            BannerAdapter adapter =
                    new BannerAdapter(BaseDashboard.this, bannerConfig.getBanners());
            bannersPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            bannersPager.setAdapter(adapter);
            // Advances one page and wraps from the last page to the first. With 3 banners, page 2
            // goes to 0 and page 1 goes to 2. It then re-posts itself after the configured
            // interval or 5000 ms, for as long as bannerHandler is non-null.
            final Runnable Update = new Runnable() {
                @Override
                public synchronized void run() {
                    if (bannerConfig == null) {
                        return;
                    }
                    int NUM_PAGES = bannerConfig.getBanners().size();
                    int currentPage = bannersPager.getCurrentItem();
                    if (currentPage == NUM_PAGES - 1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    bannersPager.setCurrentItem(currentPage);
                    if (bannerHandler != null) {
                        bannerHandler.postDelayed(this,
                        ((ZupeeApplication) getApplicationContext()).analyticsHelper != null
                                ? ((ZupeeApplication) getApplicationContext()).analyticsHelper.bannerScrollInterval
                                : 5000L);//default time
                    }
                }
            };
            // The tab configuration is empty on purpose, so the tabs only act as position dots
            // that follow the pager.
            new TabLayoutMediator(bannersIndicators, bannersPager,
                    (tab, position) ->
                    {
                    }).attach();

            // The loop starts only when no handler exists yet, so a second banner response
            // rebuilds the adapter without starting a parallel scroll loop. onDestroy clears the
            // handler to end the loop.
            if (bannerHandler == null) {
                bannerHandler = new Handler();
                bannerHandler.postDelayed(Update,
                        ((ZupeeApplication) getApplicationContext()).analyticsHelper != null
                                ? ((ZupeeApplication) getApplicationContext()).analyticsHelper.bannerScrollInterval
                                : 5000L);//default time
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


    /**
     * Releases the lock only when it is currently held. A timed lock may already have expired, and
     * releasing an unheld lock would throw.
     */
    public final void releaseWakeLock() {
        try {
            if ((wakeLock != null) && (wakeLock.isHeld())) {
                wakeLock.release();
                DebugLog.log("Dashboard", "_WAKELOCK RELEASE WAKELOCK");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Creates a single partial wake lock on first use and reuses it afterwards. It acquires the
     * lock only when it is not already held, with a timeout of 10*60*1000 = 600000 ms, so the lock
     * also lapses by itself.
     */
    public final void acquireWakeLock() {
        try {
            final PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                if (wakeLock == null) {
                    wakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), "Ludo_DB::WakelockTag");
                    DebugLog.log("Dashboard", "_WAKELOCK TAKING WAKELOCK");
                }
            }
            //noinspection ConstantConditions
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                DebugLog.log("Dashboard", "_WAKELOCK TAKING WAKELOCK FOR 10 MINUTES");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * With user data present, it refreshes the avatar, wallet total, analytics profile and
     * notification badge. With no data, it asks the socket to reconnect instead. The how-to-play
     * icon is hidden in both cases.
     */
    public final void refreshUserInfo() {
        logDebug("set Userata ::: " + (dashboardState.userStore.getData() != null));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if ((dashboardState.userStore.getData() != null) && (dashboardState.userStore.getData().length() > 0)) {
            logDebug("set Userata ::: 1 " + (dashboardState.userStore.getData() != null));
            logDebug("Profile picture =>>>> " + dashboardState.profilePicture);
            refreshUserProfilePicture(profileImage);

            ZupeeApplication app = (ZupeeApplication) getApplicationContext();
            if (app.sessionManager != null && app.sessionManager.getUserDetail() != null) {
                // The wallet shows the sum of actual, added and bonus coins. For example, 100 + 50
                // + 20 gives 170, which formatCoins then formats for the device type.
                walletBalanceView.setText(DeviceUtils.formatCoins(app.sessionManager.getUserDetail().getActualCoins() + app.sessionManager.getUserDetail().getAddedCoins() + app.sessionManager.getUserDetail().getBonusCoins(), DeviceUtils.isRestrictedDevice(this)));
                HashMap<String, Object> params = new HashMap<>();
                // Missing phone or referral code values are sent as empty strings so the profile
                // map never holds nulls.
                params.put(AnalyticsManager.PHONE, app.sessionManager.getUserDetail().getPhone() != null ? app.sessionManager.getUserDetail().getPhone() : "");
                params.put("rfc", app.sessionManager.getUserDetail().getReferralCode() != null ? app.sessionManager.getUserDetail().getReferralCode() : "");
                AnalyticsManager.getInstance().getClient(BaseDashboard.this).pushProfile(params);
            }

            // updating notification icon and count
            if (dashboardState.notificationCount > 0) {
                notificationCountView.setVisibility(View.VISIBLE);
                notificationCountView.setText(String.valueOf(dashboardState.notificationCount));
            } else {
                notificationCountView.setVisibility(View.GONE);
            }
        } else {
            logDebug("set Userata ::: 2 " + (dashboardState.userStore.getData() != null));
            ErrorLogger.log("Calling socket connection from Dashboard when NNTF and Signup data is null");
            dashboardState.socket.reconnect(getString(R.string.reconnecting));

        }

        howToPlayButton.setVisibility(View.GONE);
    }

    /**
     * Shows the message as progress UI only while the activity is resumed and not finishing.
     * Replies that arrive while the screen is in the background are dropped instead of attached to
     * a window that is not in front.
     */
    public final void showSnackbar(final String str) {

        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && !isFinishing()) {
            showProgress(String.format("%s", str));
        }
    }

    /**
     * Keeps at most one dialog on screen by closing any showing one first. Note the argument
     * order: the body text comes first here, and setContent receives the heading first.
     */
    public void showMessageDialog(final String msg, final String heading) {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.close();
        }
        errorDialog = new LoadingDialog(BaseDashboard.this, new DialogListener() {
            @Override
            public void onPositiveClick() {
                SoundPlayer.playClick();
                errorDialog.close();
            }

            @Override
            public void onNegativeClick() {

            }
        });
        errorDialog.display();

        errorDialog.setContent(heading, msg, getString(R.string.ok), null);
    }

    /**
     * Shows the referral card only if the user has not dismissed it and has a first deposit, a
     * referrer and an unexpired referral policy. Any other case hides the card.
     */
    public final void showReferralBanner(AnalyticsConfig.UserDetail userDetail) {
        if (UserSession2.INSTANCE.isReferralDismissed()) {
            referralLayout.setVisibility(View.GONE);
            return;
        }
        if (userDetail != null
                && userDetail.isFirstDeposit()
                && userDetail.getReferredBy() != null
                && !userDetail.isReferralPolicyExpired()) {

            String referralTitle = null;
            String referralSubtitle = null;

            // As with the cancel prompt, a null anywhere in the info-label chain leaves the title
            // null, and the default "code applied" string is used instead.
            try {
                referralTitle = userDetail.getReferralResponse().getInfoLabel().getTitle();
            } catch (NullPointerException exception) {
            }

            if (TextUtils.isEmpty(referralTitle)) {
                referralTitle = getString(R.string.your_referral_code_is_applied);
            }

            try {
                referralSubtitle = userDetail.getReferralResponse().getInfoLabel().getSubTitle();
            } catch (NullPointerException exception) {
            }

            referralTitleView.setText(referralTitle);

            // The subtitle has no fallback; when it is empty its view is removed so the title sits
            // alone.
            if (!TextUtils.isEmpty(referralSubtitle)) {
                referralSubtitleView.setVisibility(View.VISIBLE);
                referralSubtitleView.setText(referralSubtitle);
            } else {
                referralSubtitleView.setVisibility(View.GONE);
            }

            referralLayout.setVisibility(View.VISIBLE);
        } else {
            referralLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only builds the bonus dialog when a referrer name is present. The dismiss callback is empty,
     * so closing the dialog has no further effect here.
     */
    public final void showReferralBonusDialog(String referredBy, String bonus) {
        if (TextUtils.isEmpty(referredBy)) {
            return;
        }
        new ReferralBonusDialog(this, referredBy, bonus, () -> {
        });
    }

    /**
     * Lets the parent class handle the message first and stops if it consumes it. Otherwise it
     * branches on the message code, and this method always reports the message as not handled by
     * returning false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        if (msg.what == 2730) {
            // Guests have no account details to fetch, so the details request is only sent for
            // signed-in users.
            if (!UserSession2.INSTANCE.getLoginType().equals("guest")) {
                AnalyticsLogger.send(new JSONObject(), "GET_USER_DETAILS");
            }
        } else if (msg.what == 1052) {
            updateNotificationCount();
        } else if (msg.what == 2601) {
            try {
                // Any parse or shape problem in the user payload, or a missing user detail, is
                // caught by the catch below and shown to the user as a wallet error toast.
                JsonElement object = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                DebugLog2.log("Dashboard", "initHandler: user data " + object.toString());

                AnalyticsConfig model = ChallengeManager.gson.fromJson(object.toString(), AnalyticsConfig.class);
                if (model.isSuccess() && model != null) {
                    walletBalanceView.setText(DeviceUtils.formatCoins(model.getUserDetail().getActualCoins() + model.getUserDetail().getAddedCoins() + model.getUserDetail().getBonusCoins(), DeviceUtils.isRestrictedDevice(BaseDashboard.this)));
                }

                // The banner is refreshed only when the payload names a referrer, so a reply
                // without one leaves the card as it was.
                if (model != null
                        && model.getUserDetail() != null
                        && model.getUserDetail().getReferredBy() != null) {
                    showReferralBanner(model.getUserDetail());
                }
            } catch (Exception exception) {
                Toast.makeText(this, getResources().getString(R.string.my_wallet_error_1),
                                Toast.LENGTH_LONG)
                        .show();
            }
        } else if (msg.what == 70) {
            try {
                showSnackbar(new JSONObject(msg.obj.toString()).optString("message"));
            } catch (
                    JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (msg.what == 1073) {
            try {
                // A missing payload is treated as "{}". That has no success flag, so it is logged
                // as a failed game-config fetch.
                JSONObject obj = new JSONObject(msg.obj != null ? msg.obj.toString() : "{}");
                if (!obj.optBoolean("success")) {
                    ErrorLogger.logException(new Exception("Dashboard - Failed to fetch GameConfigs"));
                    Toast.makeText(BaseDashboard.this, obj.optString("error"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception exception) {
                ErrorLogger.logException(exception);
            }
        } else if (msg.what == 2721) {
            try {
                JsonObject response = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                // A reply without tickerText leaves the ticker unchanged, while an empty
                // tickerText hides it. The text is rendered as HTML and selected so a marquee can
                // scroll it.
                if (response != null && response.has("tickerText")) {

                    final String tickerText = response.get("tickerText").getAsString();
                    if (!TextUtils.isEmpty(tickerText)) {
                        tickerView.setText(Html.fromHtml(tickerText));
                        tickerView.setSelected(true);
                        tickerView.setVisibility(View.VISIBLE);
                    } else {
                        tickerView.setVisibility(View.GONE);
                    }
                }
            } catch (JsonParseException exception) {
                ErrorLogger.logException(exception);
            }
        } else if (msg.what == 2739) {
            String data;
            if (msg.obj != null) {
                data = msg.obj.toString();
            } else {
                data = "{}";
            }
            // The banner JSON is parsed on a background executor. The carousel is then built back
            // on the main thread, because ViewPager2 and the handler loop need it.
            AppExecutors.background().execute(() -> {
                try {
                    bannerConfig = ChallengeManager.gson.fromJson(data, BannerResponse.class);
                    // The carousel is skipped for an unsuccessful reply, for an empty banner list,
                    // and on restricted devices.
                    if (bannerConfig != null && bannerConfig.isSuccess() && !bannerConfig.getBanners().isEmpty()) {
                        if (!DeviceUtils.isRestrictedDevice(BaseDashboard.this)) {
                            AppExecutors.mainThread().execute(() -> setupBannerCarousel());
                        }
                    }
                } catch (JsonIOException exception) {
                    ErrorLogger.logException(exception);
                }
            });

        } else if (msg.what == 71) {
            hideProgress();
        } else if (msg.what == 2741) {
            hideProgress();
            // This code is also sent by onCreate when the launch intent carries "SignUp". It
            // clears any progress UI and refreshes the header from the now-populated user store.
            refreshUserInfo();
        } else if (msg.what == 1054) {
            hideProgress();
            Intent intent1 = new Intent(BaseDashboard.this, Activity_Notifications.class);
            // msg.obj is passed on as the "data" extra without a null check. REORDER_TO_FRONT
            // brings back an existing notifications screen instead of stacking a new one.
            intent1.putExtra("data", msg.obj.toString());
            intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            launchActivity(intent1, false);
        } else if (msg.what == 1004) {
            hideProgress();
            Intent intent1 = new Intent(BaseDashboard.this, ProfileActivity.class);
            intent1.putExtra("data", msg.obj.toString());
            intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            launchActivity(intent1, false);
        } else if (msg.what == 1055) {
            refreshUserInfo();
        } else if (msg.what == 1063) {
            ZupeeApplication app = (ZupeeApplication) getApplicationContext();
            if (app.sessionManager != null) {
                // Unlike refreshUserInfo, this branch checks only the session manager, not its
                // user detail, before summing the three coin balances.
                walletBalanceView.setText(DeviceUtils.formatCoins(app.sessionManager.getUserDetail().getActualCoins() + app.sessionManager.getUserDetail().getAddedCoins() + app.sessionManager.getUserDetail().getBonusCoins(), DeviceUtils.isRestrictedDevice(this)));
            }
        } else if (msg.what == 2723) {
            hideProgress();
            // Referral data is cleared from the session whatever the reply says. The card is
            // hidden only when the server reports failure.
            UserSession2.INSTANCE.setReferralData(null);
            try {
                JsonObject obj = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                if (!obj.get("success").getAsBoolean()) {
                    referralLayout.setVisibility(View.GONE);
                }
            } catch (JsonIOException exception) {
                ErrorLogger.logException(exception);
            }
        } else if (msg.what == 2768 || msg.what == 2767) {
            try {
                JsonObject response = JsonParser.parseString(msg.obj.toString()).getAsJsonObject();
                // An unsuccessful reply or a missing session leaves the cached status unchanged.
                if (response == null || !response.get("success").getAsBoolean()) {
                    return false;
                }
                ZupeeApplication app = (ZupeeApplication) getApplicationContext();
                if (app == null || app.sessionManager == null || app.sessionManager.getUserDetail() == null)
                    return false;
                app.sessionManager.getUserDetail().setAppUsagePermission(response.get("status").getAsString());
                if (msg.what == 2768) {
                    AnalyticsLogger.send(new JSONObject(), "GET_USER_DETAILS");
                }
            } catch (JsonParseException exception) {
                ErrorLogger.logException(exception);
            }
        } else if (msg.what == 10590) {
            refreshUserProfilePicture(profileImage);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logDebug("onActivityResult >> requestCode :: " + requestCode + "" + "  resultCode :: " + resultCode + "  data :: " + (data != null ? data.getDataString() : data));

        if (requestCode == 101) {

            // Google Signin Activity Result

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            logDebug("onActivityResult >> signInResult:task=" + task.toString());

            try {
                // getResult throws ApiException when sign-in failed. The status inside it is
                // logged, and nothing else on the dashboard changes.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                logDebug("onActivityResult >> signInResult:success=" + account);
                logDebug("onActivityResult >> signInResult:success=" + account.getEmail());
                logDebug("onActivityResult >> signInResult:success=" + account.getIdToken());
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                logDebug("onActivityResult >> signInResult:failed code=" + e);
            }

        } else if (requestCode == 102 && data != null) {
            boolean success = data.getBooleanExtra("isSuccess", false);
            boolean isReferralUsed = data.getBooleanExtra("isReferralApplied", false);
            boolean isTransactionSuccess = data.getBooleanExtra("isTransactionSuccessful", false);
            // A successful deposit that applied a referral goes to handleDepositResult. A failed
            // transaction shows the payment-failed dialog, and a successful deposit without a
            // referral shows nothing.
            if (success && isReferralUsed) {
                handleDepositResult(data);
            } else {
                if (!isTransactionSuccess) {
                    showMessageDialog(getResources().getString(R.string.payment_failed),
                            getResources().getString(R.string.error_registering));
                }
            }

        } else {
            // The callback manager is created on a background thread in onCreate, so a result that
            // arrives before that finishes is not forwarded.
            if (activityResultHandler != null) {
                activityResultHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (v == notificationIcon) {
            SoundPlayer.playClick();
            // Offline users get a dialog. When online and user data is loaded, it shows a wait
            // message and sends the "NRD" request. The notification-click event below is pushed in
            // every case.
            if (ZupeeApplication.isNetworkConnected()) {
                if ((dashboardState.userStore.getData() != null) && (dashboardState.userStore.getData().length() > 0)) {
                    showSnackbar(getResources().getString(R.string.please_wait));
                    AnalyticsLogger.send(new JSONObject(), "NRD");
                }
            } else {
                showMessageDialog(getResources().getString(R.string.internet_required), getResources().getString(R.string.internet_required_title));
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("un", UserSession2.INSTANCE.getUserName());
            params.put("uid", UserSession2.INSTANCE.getUserId());
            params.put("packageName", "in.ludo.supremegold");
            AnalyticsManager.getInstance().getClient(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().notificationClickEvent, params);

        } else if (v == howToPlayButton) {
            SoundPlayer.playClick();
            Intent intent = new Intent(BaseDashboard.this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", true);
            launchActivity(intent, false);
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", UserSession2.INSTANCE.getUserId());
            params.put("packageName", "in.ludo.supremegold");
            params.put("date", new Date(TimeUtils.getServerTime()));
            AnalyticsManager.getInstance().getClient(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().howToPlayEvent, params);

        } else if (v == profileImage) {
            SoundPlayer.playClick();
            // For signed-in users who are online with loaded data, this sends the "MP" request
            // carrying the user's id; if the data is missing it reconnects the socket instead.
            // Guests are logged out. The profile-click event is pushed whichever branch ran.
            if (!UserSession2.INSTANCE.getLoginType().equals("guest")) {
                if (ZupeeApplication.isNetworkConnected()) {

                    if ((dashboardState.userStore.getData() != null) && (dashboardState.userStore.getData().length() > 0)) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("uidForProfile", UserSession2.INSTANCE.getUserId());
                        } catch (JSONException exception) {
                            ErrorLogger.logException(exception);
                        }
                        showSnackbar(getResources().getString(R.string.please_wait));
                        AnalyticsLogger.send(obj, "MP");
                    } else {
                        ErrorLogger.log("Calling socket connection from Dashboard on Profile Click");
                        dashboardState.socket.reconnect(getString(R.string.reconnecting));
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.internet_required), getResources().getString(R.string.internet_required_title));
                }
            } else {
                ErrorLogger.log("Clicked on Profile and user was not logged in so logout triggered from Dashboard");
                dashboardState.socket.logout();

            }

            Map<String, Object> params = new HashMap<>();
            params.put("uid", UserSession2.INSTANCE.getUserId());
            params.put("packageName", "in.ludo.supremegold");
            params.put("date", new Date(TimeUtils.getServerTime()));
            params.put("initiated_from", "dashboard");
            AnalyticsManager.getInstance().getClient(BaseDashboard.this).pushEvent(AnalyticsManager.getInstance().profileClickEvent, params);

        } else if (v == walletBalanceView) {
            SoundPlayer.playClick();
            // Follows the same guest, network and user-data checks as the profile tap, but opens
            // the wallet screen directly instead of sending a request.
            if (!UserSession2.INSTANCE.getLoginType().equals("guest")) {
                if (ZupeeApplication.isNetworkConnected()) {

                    if ((dashboardState.userStore.getData() != null) && (dashboardState.userStore.getData().length() > 0)) {
                        Intent client = new Intent(BaseDashboard.this, WalletActivity.class);
                        client.putExtra("initiated_from", "dashboard");
                        launchActivity(client, false);
                    } else {
                        ErrorLogger.log("Calling socket connection from Dashboard on Wallet Check");
                        dashboardState.socket.reconnect(getString(R.string.reconnecting));
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.internet_required), getResources().getString(R.string.internet_required_title));
                }
            } else {
                ErrorLogger.log("Clicked on Wallet and user was not logged in so logout triggered from Dashboard");
                dashboardState.socket.logout();

            }
        } else if (v == howToPlayTimedButton) {
            SoundPlayer.playClick();
            Intent intent = new Intent(BaseDashboard.this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", true);
            launchActivity(intent, false);
        } else if (v == howToPlayTwoTokenButton) {
            SoundPlayer.playClick();
            Intent intent = new Intent(BaseDashboard.this, Activity_HowToPlayVideo.class);
            intent.putExtra("isTimeBasedLudo", false);
            launchActivity(intent, false);
        }
    }

    /**
     * Hook that subclasses can override. It runs after initDependencies and before any views are
     * bound.
     */
    public void onBeforeViews() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initDependencies();
        onBeforeViews();
        UserSession.INSTANCE.setDashboardClosed(false);

        // A null socket, client or connection means in-memory state was lost while the activity
        // was recreated. The app is restarted and onCreate returns before any view is bound.
        processDeathDetected = dashboardState.socket == null ||
                dashboardState.socket.client == null ||
                dashboardState.socket.client.getConnection() == null;

        if (processDeathDetected) {
            ErrorLogger.logException(new Exception("Process Death happened"));
            DeviceUtils.restartApp(this, null);
            return;
        }

        // The service is bound once per activity instance. networkService is filled in later by
        // onServiceConnected, not here.
        if (networkService == null) {
            Intent intent = new Intent(this, NetworkStateService.class);
            bindService(intent, this, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }

        if (getIntent().hasExtra(JsonKeys.LAUNCH_FLAG)) {
            getIntent().getExtras().getBoolean(JsonKeys.LAUNCH_FLAG, false);
        }
        // Socket replies are routed to this activity's handler, which is where handleMessage
        // receives the what codes.
        GameSocket.setHandler(getHandler());
        helper = new SoundPlayer(BaseDashboard.this);

        if (AppConfigChecker.INSTANCE.isEnabled(this) && UserSession2.INSTANCE.isRegistered()) {
            AppStateHelper.init(getApplicationContext());
        }

        AppExecutors.background().execute(() -> activityResultHandler = CallbackManager.Factory.create());
        if (getIntent().hasExtra("SignUp")) {
            if (getHandler() != null) {
                // The message is queued rather than handled inline, so it runs after onCreate
                // finishes, when bindViews has already filled the fields that refreshUserInfo
                // uses.
                Message msg = new Message();
                msg.what = 2741;
                msg.obj = getIntent().getStringExtra("data");
                getHandler().sendMessage(msg);
            }
        }

        bindViews();
        setupContent();
        loadGames();
        acquireWakeLock();

        skipUpdate();
        setupListeners();
        // The screen a deep link or a notification asked for, which the login passed on.
        handleIntentData(getIntent());

        Map<String, Object> params = new HashMap<>();
        params.put("uid", UserSession2.INSTANCE.getUserId());
        params.put("date", new Date(TimeUtils.getServerTime()));
        params.put("packageName", "in.ludo.supremegold");
        AnalyticsManager.getInstance().getClient(this).pushEvent("EVENT_SCREEN_VIEW_HOME", params);
    }

    public abstract void initDependencies();

    public abstract void setupListeners();

    @Override
    public void onDestroy() {
        // Unbinding depends on the bind made in onCreate, whether or not the service is
        // currently connected.
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
        }
        releaseWakeLock();
        try {
            if (bannerTimer != null) {
                bannerTimer.cancel();
            }
            bannerTimer = null;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        if (gamesDisposable != null) {
            if (!gamesDisposable.isDisposed()) {
                gamesDisposable.dispose();
                gamesDisposable = null;
            }
        }

        if (userDisposable != null) {
            if (!userDisposable.isDisposed()) {
                userDisposable.dispose();
            }
        }
        // Removing all callbacks and nulling the handler together end the banner loop, because the
        // runnable re-posts itself only while bannerHandler is non-null.
        if (bannerHandler != null) {
            bannerHandler.removeCallbacksAndMessages(null);
            bannerHandler = null;
        }
        super.onDestroy();
        UserSession.INSTANCE.setDashboardClosed(true);
        mainHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (processDeathDetected) {
            return;
        }
        TimeUtils.applyScreenSettings(BaseDashboard.this, false);
        if (helper == null) {
            helper = new SoundPlayer(BaseDashboard.this);
        }

        // The ticker is requested only when it is enabled and still empty, so it is fetched once
        // and not on every resume.
        if (!AppConfigChecker.INSTANCE.isTickerHidden() && tickerView != null && TextUtils.isEmpty(tickerView.getText().toString())) {
            AnalyticsLogger.send(new JSONObject(), "TICKER");
        }

        // Each flag is reset before its dialog is shown, so the message appears on only one
        // resume. forcedOut selects the forced-out text; otherwise the inactivity timeout text is
        // shown.
        if (dashboardState.showTableExitMessage) {
            dashboardState.showTableExitMessage = false;
            if (dashboardState.forcedOut) {
                dashboardState.forcedOut = false;
                showMessageDialog(getString(R.string.force_out_from_the_table),
                        getString(R.string.cancelled));
            } else {
                showMessageDialog(getString(R.string.you_havenot_taken_any_action_thrice_thats_why_system),
                        getString(R.string.time_out));
            }
        } else if (dashboardState.hasPendingError) {
            // A pending error is shown only when a real error code is set. The flag and code are
            // reset to -1 after sending the "NRC" request.
            if (dashboardState.errorCode != -1) {
                AnalyticsLogger.send(new JSONObject(), "NRC");
                dashboardState.hasPendingError = false;
                showMessageDialog(dashboardState.errorMessage, getString(R.string.error));
                dashboardState.errorCode = -1;
            }
        }

        refreshUserInfo();

        DebugLog2.log("Dashboard", "onResume: ");

        ZupeeApplication app = (ZupeeApplication) getApplication();
        if (app.sessionManager != null && app.sessionManager.getUserDetail() != null) {

            AnalyticsConfig.UserDetail userDetail = app.sessionManager.getUserDetail();

            if (userDetail.getReferredBy() != null) {
                showReferralBanner(userDetail);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String referredBy = intent.getStringExtra(JsonKeys.REFERRED_BY);

        if (referredBy != null && !referredBy.isEmpty()) {
            showReferralBonusDialog(
                    referredBy,
                    getString(R.string.referral_bonus));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to the service's local binder, so the service must run in this
        // process. Network callbacks are registered as soon as the connection is made.
        networkService = ((NetworkStateService.LocalBinder) service).getService();
        networkService.registerNetworkCallback();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        networkService = null;
    }

    /**
     * Schedules navigation to the onboarding step that follows the dashboard, 500 ms later on the
     * static handler. It returns true only when both the onboarding flow and the handler exist.
     */
    public boolean navigateToOnboardingStep() {
        ZupeeApplication application = (ZupeeApplication) getApplication();
        OnboardingFlow onboardingFlow = application.dataStore;
        if (onboardingFlow != null && mainHandler != null) {
            mainHandler.postDelayed(() -> onboardingFlow.navigateToStep(this, onboardingFlow.getNext(OnboardingSteps.DASHBOARD), getIntent().getExtras(), null), 500);
            return true;
        }
        return false;
    }

    /**
     * Opens the tournament lobby for the game only when the device is online, the socket is
     * connected and user data is loaded. A socket or data failure triggers a reconnect, and being
     * offline shows a dialog.
     */
    public void openGame(Constants.GAME_NAME gameName, int vertical_position, int horizontal_position, String widget_type) {
        if (ZupeeApplication.isNetworkConnected()) {
            ErrorLogger.log("Clicked on Play Online - " + gameName.name());
            if (dashboardState.socket.isConnected()) {
                ErrorLogger.log("Clicked on " + gameName.name() + " and socket is Connected");

                if ((dashboardState.userStore.getData() != null) && (dashboardState.userStore.getData().length() > 0)) {
                    ErrorLogger.log("Clicked on " + gameName.name() + " and Opening Activity");
                    Intent openLobby = new Intent(getApplicationContext(), ActivityTournamentLobby.class);
                    openLobby.putExtra("isLudoMode", true);
                    openLobby.putExtra(JsonKeys.LAUNCH_FLAG, false);
                    openLobby.putExtra("gameName", gameName.name());
                    launchActivity(openLobby, false);

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", UserSession2.INSTANCE.getUserId());
                    params.put("packageName", "in.ludo.supremegold");
                    params.put("date", new Date(TimeUtils.getServerTime()));
                    // The widget positions are sent as strings, so a list tap from loadGames
                    // reports "0" for both.
                    params.put("horizontal_position", Integer.toString(horizontal_position));
                    params.put("vertical_position", Integer.toString(vertical_position));
                    params.put("widget_type", widget_type);
                    params.put("gameName", gameName.name());

                    AnalyticsManager.getInstance().getClient(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().playOnlineEvent, params);

                } else {
                    ErrorLogger.log("Calling socket connection from Dashboard on PWF Click and Signup Data null");
                    dashboardState.socket.reconnect(getString(R.string.reconnecting));
                }
            } else {
                ErrorLogger.log("Calling socket connection from Dashboard on Play Online Check");
                dashboardState.socket.reconnect(getString(R.string.reconnecting));
            }
        } else {
            showMessageDialog(getResources().getString(R.string.internet_required),
                    getResources().getString(R.string.internet_required_title));
        }
    }

    @Override
    public void initHandler() {
        super.initHandler();
        mainHandler = handler;
    }
}
