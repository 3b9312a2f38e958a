/*
 * Runs the gameplay screen for a four-seat table. Server and connectivity messages arrive through
 * handleMessage, and each message code either shows or hides loaders and connection dialogs,
 * updates seat labels, turn counts and move history, or passes the payload to the turn, seat and
 * winner handlers. During a turn a java.util.Timer ticks every 100 ms on its own thread. Each tick
 * drains a shared progress value and a seconds counter, then posts ring colours and values to the
 * UI thread, and the local turn ends when the counter reaches zero. Delayed runnables on the UI
 * handler hide messages, dismiss dialogs and report a connecting dialog that stays open;
 * isBossMode is set by message 70 and cleared by 71, and it gates those runnables.
 */
package in.cyritro.core;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.GameTimerUtils;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.AppStateHelper;
import unnamed.GameEventListener;
import unnamed.UserSession2;
import unnamed.GameManager;
import unnamed.DebugLog;
import unnamed.ConnectivityDialog;
import unnamed.GameConfig;
import unnamed.SoundPlayer;
import unnamed.DebugLog2;
import unnamed.JsonKeys;
import unnamed.AnalyticsLogger;

@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    /**
     * Table code for the current game; this class never writes it.
     */
    public String gameTableCode;
    /**
     * The running turn countdown. startTurnTimer replaces it, and message 1020 or the timer itself
     * cancels it and sets it to null, so null means no countdown is running.
     */
    public Timer turnTimer;
    /**
     * Second timer that message 1020 cancels and clears together with turnTimer; this class never
     * starts it.
     */
    public Timer refreshTimer;
    public TextView statusText;
    public TextView htmlMessageText;
    public ConstraintLayout rootLayout;
    public ConstraintLayout boardLayout;
    public RelativeLayout overlayPanel;
    public TextView balanceText;
    public RelativeLayout bottomLeftPanel;
    public RelativeLayout bottomPanel;
    public float dragOffsetY;
    public RelativeLayout bottomRightBoxLayout;
    public RelativeLayout leftPanel;
    public TextView bottomLeftMoverLabel;
    public TextView bottomRightMoverLabel;
    public TextView seatLabelThree;
    public TextView comboText;
    public ConstraintLayout constraintLayoutV;
    public TextView bottomLabel;
    public FrameLayout.LayoutParams handLayoutParams;
    public TextView redLabel;
    public TextView scoreText;
    public AnimationDrawable diceAnimation2;
    public ImageView boardImage;
    public ConstraintLayout gameplayTimerLayout;
    public ImageView backgroundImage;
    public PowerManager.WakeLock wakeLock;
    public ImageView blueCover;
    public TextView greenScoreText;
    public ImageView bottomRightBadge;
    public ImageView cardImageThree;
    public ImageView cardImageSeven;
    public ImageView borderImage;
    public CircularProgress turnTimer2;
    public FrameLayout boardFrame;
    public ConnectingDialog boardHelper;
    public CircularProgress heatGauge;
    public CircularProgress comboGauge;
    public FrameLayout bannerFrame;
    public CircularProgress blueProgress2;
    public GameConfig configProvider;
    public ImageView cornerImage;
    public Button baseButton1;
    public CircularProgress scoreGauge;
    public Button bottomPiece3;
    public CircularProgress speedGauge;
    public Button chatButton;
    public TextView gamePlayTitle;
    public FrameLayout boardFrame2;
    public Button actionButton2;
    public ConnectivityDialog chatDialog;
    /**
     * Per-seat flags for seats 0 to 3; the turn timer reads them to decide whether the active
     * seat's turn should end at zero.
     */
    public final boolean[] seatActive = new boolean[4];
    /**
     * Shared game manager; the code uses its socket for reconnect reporting and its game store to
     * filter messages by table id.
     */
    public final GameManager gameSession = GameManager.getInstance();
    /**
     * Per-seat occupancy for seats 0 to 3; message 1013 shows a mover label only for occupied
     * seats.
     */
    public final boolean[] seatOccupied = new boolean[4];
    // Board Size in dip
    public int layoutWidth = 546;
    public int boardSize = 104;
    public int angleLimit = 180;
    public int boardHeight = 104;
    public int bottomSeat2TopMargin = 150;
    public int tokenWidth = 40;
    public int tokenHeight = 70;
    /**
     * Index of the local player's seat. Messages 5023 and 1014 compare the incoming seat index
     * against it to decide whether the local user acts.
     */
    public int bottomSeat = 0;
    public int bottomRightSeat = 0;
    public int cardIndex = 0;
    public int bluePlayerIndex = 0;
    /**
     * Created with no arguments, so it is bound to the looper of the thread that builds the
     * activity.
     */
    public Handler uiHandler = new Handler();
    public boolean isPaused = false;
    public boolean isAnimating = false;
    public boolean hasTimeBankStarted = false;
    /**
     * Full turn length in milliseconds; startTurnTimer overwrites it from getTurnTimeout, and the
     * 45000 default matches currentTurnSeconds.
     */
    public float totalTimeMs = 45000.0F;
    public float remainingMillis = 45000.0F;
    /**
     * Whole seconds left in the current turn; startTurnTimer seeds it and the tick task lowers it
     * by one every ten ticks.
     */
    public int currentTurnSeconds = 45;
    /**
     * Counts 100 ms ticks within the current second; it resets to 0 at the start of each turn.
     */
    public int cardFlipCount = 0;
    /**
     * Fraction of the turn still left, from 1 down to 0, seeded by startTurnTimer.
     */
    public float dragOffsetX = 0.0F;
    /**
     * Fraction of the turn used up by one 100 ms tick, computed as 1 divided by the number of
     * ticks in a turn.
     */
    public float progressStep = 0.0F;
    /**
     * Turn count per seat index, filled from the TCount field of message 1014.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    /**
     * Value of the optional tbl field per seat index from message 1014, stored as 0 when the field
     * is absent.
     */
    public final Map<Integer, Integer> bonusMap = new HashMap<>();
    /**
     * -1 means no table id is known; message 1020 clears the table timer only when this holds a
     * real id.
     */
    public long lastTableId = -1L;
    public float balance = 0.0F;
    /**
     * While true, showMessageTimer skips the balance and banner update, and message 1015 updates
     * the balance text directly instead of animating chips.
     */
    public boolean isConfirmed = false;
    /**
     * Stays true until message 1006 delivers table info.
     */
    public boolean awaitingGti = true;
    /**
     * True between a startLoader message (70) and a finishLoader message (71); the delayed
     * reconnect check and the dialog auto-dismiss act only while it holds.
     */
    public boolean isBossMode = false;
    public int lastSeatIndex = 0;
    /**
     * Move index taken from the response of message 2777; -1 until the first such response
     * arrives.
     */
    public int lastCountedIndex = -1;
    /**
     * Replaced as a whole, together with pendingArray, by each successful message 2777 that
     * includes a move list.
     */
    public JSONArray moveHistory = new JSONArray();
    public JSONArray pendingArray = new JSONArray();
    public Thread workerThread = null;
    // Reports a connecting dialog that is still visible after the delay
    public final Runnable reconnectCheck = () -> {
        try {
            // Logs only while still in the loader state and a socket exists; the log records both
            // socket and network connectivity.
            if (isBossMode && gameSession.socket != null) {
                ErrorLogger.logException(new SocketException(
                        "Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + gameSession.socket.isConnected() +
                                " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    };

    /**
     * Moves the corner hand image to the given pixel margins inside its FrameLayout and makes it
     * bounce there without end. Example: setHandPosition(120, 300) sets leftMargin 120 and
     * topMargin 300 before the animation starts.
     */
    public final void setHandPosition(int leftMargin, int topMargin) {
        logDebug("Hand set at :: " + leftMargin + " " + topMargin);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) cornerImage.getLayoutParams();
        frameLayoutParams.leftMargin = leftMargin;
        frameLayoutParams.topMargin = topMargin;
        cornerImage.setLayoutParams(frameLayoutParams);

        // Clears any running animation first, so repeated calls do not layer a new bounce over an
        // old one.
        if (cornerImage.getAnimation() != null) {
            cornerImage.clearAnimation();
        }

        cornerImage.setVisibility(View.VISIBLE);

        // Endless back-and-forth bounce towards the set position
        TranslateAnimation translateAnimation = new TranslateAnimation(
                20, 0,
                -20, 0
        );
        // Moves from an offset of 20 px right and 20 px up back to the set position in 350 ms.
        // REVERSE repeat then swings it back again, so the image oscillates between the two
        // points.
        translateAnimation.setDuration(350);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setInterpolator(new LinearInterpolator());
        cornerImage.startAnimation(translateAnimation);
    }

    /**
     * Refreshes the balance and shows the round-start banner and status only when the user has not
     * confirmed and the timeout is positive. The analytics event is logged on every call, even
     * when nothing is shown.
     */
    public final void showMessageTimer(int timeout) {
        if (!isConfirmed) {
            balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.isLiteMode(this)));
            logDebug("MSG Show Message Timer " + timeout);
            if (timeout > 0) {
                if (!hasTimeBankStarted) {
                    // The banner stays hidden once the time bank has started, while the status
                    // text is still shown.
                    bannerFrame.setVisibility(View.VISIBLE);
                }
                statusText.setVisibility(View.VISIBLE);
                showMessageTimer2(timeout);
            }
        }
        AnalyticsLogger.logEvent(new JSONObject(), "MVL");
    }

    /**
     * Dismisses the connecting dialog 10 s after the call, but only if the loader state is still
     * on and the dialog is still showing at that moment.
     */
    public final void scheduleDialogDismiss() {
        getUiHandler().postDelayed(() -> {
            if (isBossMode && boardHelper != null && boardHelper.isShowing()) {
                boardHelper.dismissSafely();
            }
        }, 10000);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages the parent class handles stop here. Every other path ends by returning false,
        // including messages this method handles itself.
        boolean isHandled = super.handleMessage(message);
        if (isHandled) {
            return true;
        }

        // Any message other than startLoader (70), finishLoader (71) or ConnectivityUpdate (2770) hides the loaders
        if (message.what != 70 && message.what != 71 && message.what != 2770) {
            // Prefers closing the connecting dialog when it is showing; otherwise it hides the
            // global loader.
            if (boardHelper != null && boardHelper.isShowing()) {
                showConnectingDialog(false);
                ErrorLogger.log("Connectivity Dialog Dismiss because what != startLoader, finishLoader or ConnectivityUpdate. what = " + message.what);
            } else {
                hideLoader();
                ErrorLogger.log("Global loader dismissed because what != startLoader, finishLoader or ConnectivityUpdate. what = " + message.what);
            }
        }

        if (message.what == 70) {
            try {
                isBossMode = true;
                // Loader message: a text equal to either reconnecting string resource opens the
                // connecting dialog, and any other text goes to the generic loader.
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                String messageText = jsonObject.optString("message");
                if (messageText.equals(getResources().getString(com.bros.block.R.string.reconnecting)) || messageText.equals(getResources().getString(com.bros.block.R.string.reconnecting_))) {
                    showConnectingDialog(true);
                } else showLoader(messageText);
                // Removes and re-posts the reconnect check, so the 10 s delay always counts from
                // the latest loader message.
                getUiHandler().removeCallbacks(reconnectCheck);
                getUiHandler().postDelayed(reconnectCheck, 10000);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 71) {
            // Ends the loader state, so a pending reconnect check or scheduled dismiss will do
            // nothing.
            isBossMode = false;
            hideLoader();
            if (boardHelper != null && boardHelper.isShowing()) {
                showConnectingDialog(false);
            }
        } else if (message.what == 2737) {
            if (message.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    // A response without success shows its error text as a toast and then calls
                    // onRequestFailed. A missing response or success key throws and is only
                    // logged.
                    boolean leaveSuccess = jsonObject.getJSONObject("response").getBoolean("success");
                    if (!leaveSuccess) {
                        Toast.makeText(this, jsonObject.getJSONObject("response").getString("error"), Toast.LENGTH_SHORT).show();
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 2777) {
            if (message.obj != null) {
                try {
                    JSONObject response = new JSONObject(message.obj.toString());

                    boolean success = response.getJSONObject("response").getBoolean("success");
                    // Acts only on a successful response that includes the move list. It replaces
                    // the history, index and pending moves, redraws them and then shows the timer
                    // and root layouts.
                    if (success && response.getJSONObject("response").has(JsonKeys.MOVE_LIST)) {
                        moveHistory = response.getJSONObject("response").getJSONArray(JsonKeys.MOVE_LIST);
                        lastCountedIndex = response.getJSONObject("response").getInt(JsonKeys.MOVE_INDEX);
                        pendingArray = response.getJSONObject("response").getJSONArray(JsonKeys.PENDING_MOVES);
                        refreshMoveList();
                        refreshCountdown();
                        gameplayTimerLayout.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 2615) {
            if (message.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    boolean leaveSuccess = jsonObject.getJSONObject("response").getBoolean("success");
                    // Same success check as message 2737, but without a toast.
                    if (!leaveSuccess) onRequestFailed();
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 1006) {
            // Clears awaitingGti before the table info is parsed.
            awaitingGti = false;
            handleTableInfo(message.obj.toString());
        } else if (message.what == 1007) {
            handleSeatUpdate(message.obj.toString());
        } else if (message.what == 1013) {
            try {
                // Round-start message: disables the action button, closes chat, hides the banner
                // and status, and plays the alert only when the user enabled it and the app is in
                // the foreground.
                setActionEnabled(false);
                if (chatDialog != null && chatDialog.isShowing()) {
                    chatDialog.dismiss();
                }
                bannerFrame.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                if (UserSession2.INSTANCE.isRoundStartAlertEnabled() && isAppInForeground())
                    AppStateHelper.playRoundStartAlert(getApplicationContext());
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                // The round-start timer is skipped when the data carries a pi key.
                boolean hasRejoinSeat = jsonObject.getJSONObject("data").has("pi");
                if (!hasRejoinSeat) {
                    showMessageTimer(configProvider.getRoundStartTimer());
                }
                // Each of the four seat positions shows its mover name only when that seat is
                // occupied. INVISIBLE, not GONE, keeps the label's space in the layout.
                if (seatOccupied[bottomSeat]) {
                    bottomLeftMoverLabel.setText(Html.fromHtml(getMoverName(bottomSeat)));
                    bottomLeftMoverLabel.setVisibility(View.VISIBLE);
                } else {
                    bottomLeftMoverLabel.setVisibility(View.INVISIBLE);
                }
                if (seatOccupied[bottomRightSeat]) {
                    bottomRightMoverLabel.setText(Html.fromHtml(getMoverName(bottomRightSeat)));
                    bottomRightMoverLabel.setVisibility(View.VISIBLE);
                } else {
                    bottomRightMoverLabel.setVisibility(View.INVISIBLE);
                }
                if (seatOccupied[bluePlayerIndex]) {
                    seatLabelThree.setText(Html.fromHtml(getMoverName(bluePlayerIndex)));
                    seatLabelThree.setVisibility(View.VISIBLE);
                } else {
                    seatLabelThree.setVisibility(View.INVISIBLE);
                }
                if (seatOccupied[cardIndex]) {
                    comboText.setText(Html.fromHtml(getMoverName(cardIndex)));
                    comboText.setVisibility(View.VISIBLE);
                } else {
                    comboText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 1012) {
            if (chatDialog != null && chatDialog.isShowing())
                chatDialog.dismiss();
            hideLoader();
            handleTurnStarted(message.obj.toString());
        } else if (message.what == 5023) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                int seatIndex = jsonObject.getJSONObject("data").getInt("si");
                // Ignore messages that belong to another table
                if (!(gameSession.gameStore.getGame() != null && !jsonObject.getJSONObject("data").getString("tbid").contentEquals(gameSession.gameStore.getGame().getTableId()))) {
                    if (seatIndex == bottomSeat) {
                        // Only the local player's seat gets token clicks bound.
                        bindTokenClicks(300);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 1015) {
            // Resets isAnimating before the delay. If another animation sets it within the 1 s
            // wait, the chip animation is skipped.
            isAnimating = false;
            // Show chip animation if App is in focus
            if (isAppInForeground() && !isConfirmed) {
                setActionEnabled(false);
                getUiHandler().postDelayed(() -> {
                    try {
                        if (!isAnimating && !DeviceUtils.isLiteMode(this)) {
                            startChipAnimation();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }, 1000);
            } else {
                // In the background or after confirmation, the balance text is set directly
                // without the chip animation.
                balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.isLiteMode(this)));
            }
        } else if (message.what == 1014) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                int seatIndex = jsonObject.getJSONObject("data").getInt("si");
                int turnCount = jsonObject.getJSONObject("data").getInt("TCount");
                int bonus = jsonObject.getJSONObject("data").optInt("tbl", 0);

                // Records the seat's turn count and bonus value before updating the seat, so later
                // code reads the new values.
                seatTurnCounts.put(seatIndex, turnCount);
                bonusMap.put(seatIndex, bonus);
                updateSeatTurn(seatIndex, true);
                resetBoard();

                // Stops the dice animation if it is still running when a turn result arrives.
                if (diceAnimation2 != null && diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                // For the local seat, the turn is finished with a 300 delay argument and the
                // history is refreshed.
                if (seatIndex == bottomSeat) {
                    finishPlayerTurn(300);
                    updateHistory();
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }

        } else if (message.what == 2778) {
            if (message.obj != null) {
                handleTimeBankEvent(message.obj.toString());
            }
        } else if (message.what == 5024) {
            moveKukriFromJson(message.obj.toString());
        } else if (message.what == 1009) {
            handleUserLeft(message.obj.toString());
        } else if (message.what == 1020) {
            // Game end: both timers are cancelled and set to null so nothing keeps ticking after
            // the winner screen opens.
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            resetGame();
            // Skips the table timer cleanup while lastTableId still holds the -1 sentinel.
            if (lastTableId != -1)
                GameTimerUtils.clearTableTimer(lastTableId);
            openWinnerScreen(message.obj.toString(), getString(com.bros.block.R.string.finishing_the_game));
        } else if (message.what == 2733) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                // Shows a non-empty HTML message for 5 s, then hides it and clears its text.
                if (jsonObject.getJSONObject("data") != null) {
                    String htmlMessage = jsonObject.getJSONObject("data").getString("messageStr");
                    if (!TextUtils.isEmpty(htmlMessage)) {
                        htmlMessageText.setVisibility(View.VISIBLE);
                        htmlMessageText.setText(Html.fromHtml(htmlMessage));
                        getUiHandler().postDelayed(() -> {
                            htmlMessageText.setVisibility(View.GONE);
                            htmlMessageText.setText("");
                        }, 5000);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 1074) {
            releaseResources();
        } else if (message.what == 147852) {
            logDebug("PLAY FINISHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
            hideLoader();
            // Returns to the home screen with CLEAR_TOP, so activities above home are cleared,
            // then releases resources.
            Intent intent = DeviceUtils.getHomeIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openActivity(intent, true);
            releaseResources();
        } else if (message.what == 2770) {
            try {
                JSONObject json = new JSONObject(message.obj.toString());
                String status = json.getString("status");
                DebugLog2.log("PlayingScreenNinja", "ConnectivityUpdate: " + status);
                // The status string must exactly match a ConnectivityState constant name; any
                // other value makes valueOf throw IllegalArgumentException, which is logged
                // together with JSON errors.
                GameConnectivityManager.ConnectivityState state = 
                    Enum.valueOf(GameConnectivityManager.ConnectivityState.class, status);
                updateConnectivityState(state);
            } catch (JSONException | IllegalArgumentException e) {
                ErrorLogger.logException(e);
            }
        }
        return false;
    }

    /**
     * Starts a countdown that ticks every 100 ms. Example: with a 45 s timeout, totalTimeMs is
     * 45000 and progressStep is 1/450, about 0.00222, so 450 ticks drain a full turn.
     */
    public final void startTurnTimer(int timeRemainingSeconds) {
        ErrorLogger.log("Timer Logging: Time to play -> " + timeRemainingSeconds);
        // Cancels any earlier timer, so only one countdown is ever running.
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        totalTimeMs = getTurnTimeout() * 1000;
        // Seconds left below which the timers turn red
        float slowThreshold = getTurnTimeout() * (configProvider.getSlowTabelTimerPercent() / 100f);
        // All four rings start green for the new turn.
        heatGauge.setForegroundColor(Color.parseColor("#00FF00"));
        turnTimer2.setForegroundColor(Color.parseColor("#00FF00"));
        blueProgress2.setForegroundColor(Color.parseColor("#00FF00"));
        comboGauge.setForegroundColor(Color.parseColor("#00FF00"));
        progressStep = 1f / (totalTimeMs / 100);
        currentTurnSeconds = timeRemainingSeconds;
        cardFlipCount = 0;
        dragOffsetX = 1;
        // A turn joined partway starts from a partial fraction. Example: 30 s left of 45 gives
        // 0.00222 × 300 ≈ 0.667.
        if (timeRemainingSeconds != getTurnTimeout()) {
            dragOffsetX = progressStep * (timeRemainingSeconds * 10);
        }

        // The task runs on the timer's own thread, so every view change inside it goes through
        // runOnUiThread.
        turnTimer = new Timer();
        turnTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                PlayingScreenNinja.setTimerProgress(ninja,
                        PlayingScreenNinja.getTimerProgress(ninja) - PlayingScreenNinja.getTimerStep(ninja));
                // Stops the timer once the progress reaches zero or below, so the value does not
                // keep dropping.
                if (PlayingScreenNinja.getTimerProgress(ninja) <= 0.0F
                        && PlayingScreenNinja.getTurnTimer(ninja) != null) {
                    PlayingScreenNinja.getTurnTimer(ninja).cancel();
                    PlayingScreenNinja.setTurnTimer(ninja, null);
                }
                PlayingScreenNinja.incrementTickCount(ninja);
                // Ten ticks of 100 ms make one second
                if (PlayingScreenNinja.getTickCount(ninja) >= 10) {
                    PlayingScreenNinja.setTickCount(ninja, 0);
                    PlayingScreenNinja.decrementTurnSeconds(ninja);
                    // The colour and sound branch runs only on whole-second boundaries; the value
                    // updates below run on every tick.
                    if (PlayingScreenNinja.getTurnSecondsLeft(ninja) < slowThreshold) {
                        if (PlayingScreenNinja.isSoundEnabled(ninja)) {
                            // At zero the time-up sound plays; above zero the tick sound plays
                            // unless ticks are suppressed.
                            if (PlayingScreenNinja.getTurnSecondsLeft(ninja) == 0) {
                                SoundPlayer.playTimeUp();
                            } else if (PlayingScreenNinja.getTurnSecondsLeft(ninja) > 0
                                    && !PlayingScreenNinja.isTickSuppressed(ninja)) {
                                SoundPlayer.playTick();
                            }
                        }
                        PlayingScreenNinja.this.runOnUiThread(() -> {
                            BaseActivityCompat compat = PlayingScreenNinja.this;
                            compat.logDebug("User Turn Seconds ::: " + PlayingScreenNinja.getTurnSecondsLeft(ninja) + " "
                                    + ninja.seatActive[PlayingScreenNinja.getActiveSeat(ninja)]);
                            // At zero, the turn is ended only for an active seat. A seat with a
                            // bonus-map entry ends its turn only when that entry is 0, and a seat
                            // without an entry always ends its turn.
                            if (PlayingScreenNinja.getTurnSecondsLeft(ninja) == 0
                                    && ninja.seatActive[PlayingScreenNinja.getActiveSeat(ninja)]) {
                                if (PlayingScreenNinja.getBonusTurnMap(ninja).containsKey(PlayingScreenNinja.getActiveSeat(ninja))) {
                                    int hasBonusTurn = (Integer) PlayingScreenNinja.getBonusTurnMap(ninja)
                                            .get(PlayingScreenNinja.getActiveSeat(ninja));
                                    if (hasBonusTurn == 0) {
                                        finishPlayerTurn(300);
                                    }
                                } else {
                                    finishPlayerTurn(300);
                                }
                            }
                            PlayingScreenNinja.getSeatOneRing(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            PlayingScreenNinja.getSeatTwoRing(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            PlayingScreenNinja.getSeatThreeRing(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            PlayingScreenNinja.getSeatFourRing(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                        });
                    } else {
                        // Above the threshold, the rings are set back to green on each second.
                        PlayingScreenNinja.this.runOnUiThread(() -> {
                            PlayingScreenNinja.getSeatOneRing(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            PlayingScreenNinja.getSeatTwoRing(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            PlayingScreenNinja.getSeatThreeRing(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            PlayingScreenNinja.getSeatFourRing(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                        });
                    }
                }
                // Pushes the current progress to all four rings on every 100 ms tick.
                PlayingScreenNinja.this.runOnUiThread(() -> {
                    PlayingScreenNinja.getSeatOneRing(ninja).setValue(PlayingScreenNinja.getTimerProgress(ninja));
                    PlayingScreenNinja.getSeatTwoRing(ninja).setValue(PlayingScreenNinja.getTimerProgress(ninja));
                    PlayingScreenNinja.getSeatThreeRing(ninja).setValue(PlayingScreenNinja.getTimerProgress(ninja));
                    PlayingScreenNinja.getSeatFourRing(ninja).setValue(PlayingScreenNinja.getTimerProgress(ninja));
                    PlayingScreenNinja.getSeatOneBar(ninja)
                            .setProgress(100 - (int) PlayingScreenNinja.getTimerProgress(ninja) * 100);
                    PlayingScreenNinja.getSeatTwoBar(ninja)
                            .setProgress(100 - (int) PlayingScreenNinja.getTimerProgress(ninja) * 100);
                    PlayingScreenNinja.getSeatThreeBar(ninja)
                            .setProgress(100 - (int) PlayingScreenNinja.getTimerProgress(ninja) * 100);
                    PlayingScreenNinja.getSeatFourBar(ninja)
                            .setProgress(100 - (int) PlayingScreenNinja.getTimerProgress(ninja) * 100);
                });
            }
        }, 0, 100);
    }

    /**
     * Keeps the CPU awake with a partial wake lock. The lock is created once and reused, and each
     * acquire carries a 10-minute timeout, so it is released even without an explicit release.
     */
    public final void acquireWakeLock() {
        try {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ludo_PS::WakelockTag");
                DebugLog.log("PlayingScreenNinja", "_WAKELOCK TAKING WAKELOCK");
            }
            // Returns early when the lock is already held, so repeated calls do not stack
            // acquisitions.
            if (wakeLock.isHeld()) return;
            wakeLock.acquire(10 * 60 * 1000L);
            DebugLog.log("PlayingScreenNinja", "_WAKELOCK TAKING WAKELOCK FOR 10 MINUTES");
        } catch (Exception e) {
            // Any failure while getting or acquiring the lock is only logged, and the screen
            // carries on without it.
            ErrorLogger.logException(e);
        }
    }
}
