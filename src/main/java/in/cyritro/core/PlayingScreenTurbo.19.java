package in.cyritro.core;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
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
import in.cyritro.core.utils.ZTextView;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ConnectingDialog;
import unnamed.GameTimerUtils;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.AppStateHelper;
import unnamed.GameEventListener;
import unnamed.UserSession2;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.ConnectivityDialog;
import unnamed.GameConfig;
import unnamed.SoundPlayer;
import unnamed.DebugLog2;

/**
 * Turbo-mode game screen. Socket events arrive through processMessage keyed by Message.what. Each
 * seat is drawn by one view group, coded 300 for the seat in currentTurnIndex, 100 for seatIndexC,
 * 200 for seatIndexB and 400 for seatIndexD.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public CountDownTimer countDownTimer;
    public ZTextView infoText;
    public String pendingMessage;
    public ZTextView lastMoveNotificationText;
    public Timer turnTimer;
    public Timer finishTimer;
    public ImageView bottomLeftDice;
    public ImageView diceImage;
    public ImageView diceShadowImage;
    public ImageView bottomRightDice;
    public TextView bottomLeftMoverText;
    public TextView glowAnimation;
    public ConnectingDialog connectingDialog;
    public TextView playerOneNameText;
    public TextView balanceText;
    public TextView playerThreeNameText;
    public ConstraintLayout timeBankLayout;
    public ConstraintLayout bottomPanel2;
    public AnimationDrawable diceAnimation2;
    public AnimationDrawable rollAnimation;
    public ConstraintLayout bottomLeftTimeBankLayout;
    public ConstraintLayout boardLayout2;
    public Button button100A;
    public TextView messageText;
    public Button button100B;
    public ImageView glowImage;
    public Button button100C;
    public Button button100D;
    public Button button400A;
    public Button button400B;
    public CircularProgress timerRingA;
    public ImageView avatarImage;
    public ImageView cardImage;
    public Button button400C;
    public CircularProgress bottomProgress;
    public Button button400D;
    public CircularProgress bottomRing;
    public Button button200A;
    public CircularProgress bottomLeftUserProgress;
    public RelativeLayout boardLayout3;
    public Button button200B;
    public Button button200C;
    public CircularProgress cancelProgress;
    public Button actionButton;
    public CircularProgress bottomLeftTimeBankProgress;
    public Button diceButtonSeat2Value1;
    public CircularProgress rightTimeBankProgress;
    public ImageView turnArrowImage;
    public Button diceButtonSeat2Value2;
    public ImageView bottomLeftDiceGlow;
    public ImageView playerOnePopup;
    public Button diceButtonSeat2Value3;
    public ImageView playerThreePopup;
    public Button diceButtonSeat2Value4;
    public FrameLayout blackLayer;
    public TextView currentMoverText;
    public ZTextView playerTurnName;
    public ConnectivityDialog connectivityDialog;
    public FrameLayout boardLayout4;
    public GameConfig gameConfig;
    public ImageView handImage;
    public Animation diceScaleAnimation;
    /**
     * Indexed by seat index, so every seat index used with these arrays must be 0 to 3.
     */
    public final boolean[] diceSelected = new boolean[4];
    public final PlayerSeat[] playerSeats = new PlayerSeat[4];
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Uses the same 0 to 3 seat indexing as diceSelected. The 1013 handler reads it to decide
     * which corner names to show.
     */
    public final boolean[] collectFlags = new boolean[4];
    public int boardWidth = 546;
    public int bankBarHeight = 104;
    public int button400CX = 180;
    public int button400AX = 104;
    public int button400DY = 150;
    public int tokenWidth = 40;
    public int currentTurnIndex = 0;
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;
    public boolean boardLocked = false;
    public int animationDelayMs = 400;
    public boolean isGameOver = false;
    /**
     * 45 * 1000 gives 45000 ms.
     */
    public float turnTimeoutMs = 45 * 1000;
    public boolean countdownFinished = false;
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    public final Map<Integer, Integer> pieceHomeMap = new HashMap<>();
    /**
     * -1 means no session timer is registered. The 1020 handler skips GameTimerUtils.cancelTimer
     * in that case.
     */
    public long gameSessionId = -1;
    public float balance = 0;
    public boolean boardChecked = false;
    public boolean allowAutoReconnect = true;
    public int currentTurn = -1;
    public boolean isReconnecting = false;
    public boolean popupVisible = false;
    public boolean isBoardLocked = false;
    /**
     * Set when a 5023 roll event is handled and cleared if its parsing fails. The 5024 handler
     * uses it to decide whether to wait for the roll animation.
     */
    public boolean canShowDialog = false;

    // Reports when the reconnecting / please wait dialog stays visible for too long
    public final Runnable reconnectCheck = () -> {
        // Runs on the main handler 10000 ms after a 70 message. It only logs; it neither dismisses
        // the dialog nor reconnects. A 71 message clears isReconnecting, so a check that is
        // already queued then does nothing. The try keeps a failure while building the report from
        // escaping the handler.
        try {
            if (this.isReconnecting && gameManager.socketClient != null) {
                ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + gameManager.socketClient.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    };

    public int[] tokenPosition = new int[2];


    /**
     * Ends a seat's turn on screen. seatId is a view-group code (100, 200, 300 or 400), not a seat
     * index. The first chain only acts on known codes, but the second chain's final else treats
     * any other value as 400. An unknown code therefore resets the 400 tokens without refreshing
     * score views.
     */
    public void finishPlayerTurn(int seatId) {
        if (handImage.getAnimation() != null) {
            handImage.clearAnimation();
        }
        handImage.setVisibility(View.INVISIBLE);
        logDebug("FINISH PLAYER TURN :: 300");

        if (seatId == 300) {

            if (bottomLeftDiceGlow.getAnimation() != null) {
                bottomLeftDiceGlow.clearAnimation();
            }
            bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
            if (diceButtonSeat2Value1.getAnimation() != null) {
                diceButtonSeat2Value1.clearAnimation();
            }
            if (diceButtonSeat2Value2.getAnimation() != null) {
                diceButtonSeat2Value2.clearAnimation();
            }
            if (diceButtonSeat2Value3.getAnimation() != null) {
                diceButtonSeat2Value3.clearAnimation();
            }
            if (diceButtonSeat2Value4.getAnimation() != null) {
                diceButtonSeat2Value4.clearAnimation();
            }

            refreshScoreViews(300);
        } else if (seatId == 400) {

            if (button400A.getAnimation() != null) {
                button400A.clearAnimation();
            }
            if (button400B.getAnimation() != null) {
                button400B.clearAnimation();
            }
            if (button400C.getAnimation() != null) {
                button400C.clearAnimation();
            }
            if (button400D.getAnimation() != null) {
                button400D.clearAnimation();
            }
            refreshScoreViews(400);
        } else if (seatId == 100) {

            if (button100A.getAnimation() != null) {
                button100A.clearAnimation();
            }
            if (button100B.getAnimation() != null) {
                button100B.clearAnimation();
            }
            if (button100C.getAnimation() != null) {
                button100C.clearAnimation();
            }
            if (button100D.getAnimation() != null) {
                button100D.clearAnimation();
            }
            refreshScoreViews(100);
        } else if (seatId == 200) {

            if (button200A.getAnimation() != null) {
                button200A.clearAnimation();
            }
            if (button200B.getAnimation() != null) {
                button200B.clearAnimation();
            }
            if (button200C.getAnimation() != null) {
                button200C.clearAnimation();
            }
            if (actionButton.getAnimation() != null) {
                actionButton.clearAnimation();
            }
            refreshScoreViews(200);
        }

        // Hides every seat's timer rings and time bank panels, not only those of seatId.
        bottomProgress.setVisibility(View.INVISIBLE);
        timerRingA.setVisibility(View.INVISIBLE);

        bottomLeftUserProgress.setVisibility(View.INVISIBLE);
        bottomRing.setVisibility(View.INVISIBLE);

        timeBankLayout.setVisibility(View.INVISIBLE);

        bottomPanel2.setVisibility(View.INVISIBLE);
        bottomLeftTimeBankLayout.setVisibility(View.INVISIBLE);
        boardLayout2.setVisibility(View.INVISIBLE);

        // togglePopup is called only while popupVisible says a popup is open.
        if (popupVisible) {
            togglePopup(false, -1);
        }
        turnArrowImage.setVisibility(View.GONE);

        updateTurnHighlight(-1);
        if (rollAnimation != null && rollAnimation.isRunning()) {
            rollAnimation.stop();
        }

        // Each branch disables, blanks and resets its seat's four token buttons to that seat's
        // drawable. Only the 300 branch also removes the token click listeners; the other seats'
        // tokens keep theirs but are disabled.
        if (seatId == 100) {

            //Disable correct seat buttons
            button100A.setEnabled(false);
            button100B.setEnabled(false);
            button100C.setEnabled(false);
            button100D.setEnabled(false);

            //Clear Button Text
            button100A.setText("");
            button100B.setText("");
            button100C.setText("");
            button100D.setText("");

            //Clear Pending animations
            if (button100A.getAnimation() != null) {
                button100A.clearAnimation();
            }
            if (button100B.getAnimation() != null) {
                button100B.clearAnimation();
            }
            if (button100C.getAnimation() != null) {
                button100C.clearAnimation();
            }
            if (button100D.getAnimation() != null) {
                button100D.clearAnimation();
            }

            //Reset token
            button100A.setBackgroundResource(com.bros.block.R.drawable.turbo_three_token);
            button100B.setBackgroundResource(com.bros.block.R.drawable.turbo_three_token);
            button100C.setBackgroundResource(com.bros.block.R.drawable.turbo_three_token);
            button100D.setBackgroundResource(com.bros.block.R.drawable.turbo_three_token);

            //Disable dice click
            diceShadowImage.setOnClickListener(null);

        } else if (seatId == 200) {

            //Disable correct seat buttons
            button200A.setEnabled(false);
            button200B.setEnabled(false);
            button200C.setEnabled(false);
            actionButton.setEnabled(false);

            //Clear Button Text
            button200A.setText("");
            button200B.setText("");
            button200C.setText("");
            actionButton.setText("");


            //Clear Pending animations
            if (button200A.getAnimation() != null) {
                button200A.clearAnimation();
            }
            if (button200B.getAnimation() != null) {
                button200B.clearAnimation();
            }
            if (button200C.getAnimation() != null) {
                button200C.clearAnimation();
            }
            if (actionButton.getAnimation() != null) {
                actionButton.clearAnimation();
            }

            //Reset token
            button200A.setBackgroundResource(com.bros.block.R.drawable.turbo_four_token);
            button200B.setBackgroundResource(com.bros.block.R.drawable.turbo_four_token);
            button200C.setBackgroundResource(com.bros.block.R.drawable.turbo_four_token);
            actionButton.setBackgroundResource(com.bros.block.R.drawable.turbo_four_token);

            diceImage.setOnClickListener(null);

        } else if (seatId == 300) {
            logDebug("DISABLE ALL BUTTONS");

            //Clear Pending animations
            if (diceButtonSeat2Value1.getAnimation() != null) {
                diceButtonSeat2Value1.clearAnimation();
            }
            if (diceButtonSeat2Value2.getAnimation() != null) {
                diceButtonSeat2Value2.clearAnimation();
            }
            if (diceButtonSeat2Value3.getAnimation() != null) {
                diceButtonSeat2Value3.clearAnimation();
            }
            if (diceButtonSeat2Value4.getAnimation() != null) {
                diceButtonSeat2Value4.clearAnimation();
            }

            //Disable correct seat buttons
            diceButtonSeat2Value1.setEnabled(false);
            diceButtonSeat2Value2.setEnabled(false);
            diceButtonSeat2Value3.setEnabled(false);
            diceButtonSeat2Value4.setEnabled(false);

            //Clear Button Text
            diceButtonSeat2Value1.setText("");
            diceButtonSeat2Value2.setText("");
            diceButtonSeat2Value3.setText("");
            diceButtonSeat2Value4.setText("");


            diceButtonSeat2Value1.setOnClickListener(null);
            diceButtonSeat2Value2.setOnClickListener(null);
            diceButtonSeat2Value3.setOnClickListener(null);
            diceButtonSeat2Value4.setOnClickListener(null);

            //Reset token
            diceButtonSeat2Value1.setBackgroundResource(com.bros.block.R.drawable.turbo_one_token);
            diceButtonSeat2Value2.setBackgroundResource(com.bros.block.R.drawable.turbo_one_token);
            diceButtonSeat2Value3.setBackgroundResource(com.bros.block.R.drawable.turbo_one_token);
            diceButtonSeat2Value4.setBackgroundResource(com.bros.block.R.drawable.turbo_one_token);

            //Disable dice click
            bottomLeftDice.setOnClickListener(null);

        } else {

            //Disable correct seat buttons
            button400A.setEnabled(false);
            button400B.setEnabled(false);
            button400C.setEnabled(false);
            button400D.setEnabled(false);

            //Clear Button Text
            button400A.setText("");
            button400B.setText("");
            button400C.setText("");
            button400D.setText("");

            //Clear Pending animations
            if (button400A.getAnimation() != null) {
                button400A.clearAnimation();
            }
            if (button400B.getAnimation() != null) {
                button400B.clearAnimation();
            }
            if (button400C.getAnimation() != null) {
                button400C.clearAnimation();
            }
            if (button400D.getAnimation() != null) {
                button400D.clearAnimation();
            }

            //Reset token
            button400A.setBackgroundResource(com.bros.block.R.drawable.turbo_two_token);
            button400B.setBackgroundResource(com.bros.block.R.drawable.turbo_two_token);
            button400C.setBackgroundResource(com.bros.block.R.drawable.turbo_two_token);
            button400D.setBackgroundResource(com.bros.block.R.drawable.turbo_two_token);

            //Disable dice click
            bottomRightDice.setOnClickListener(null);
        }
    }

    @Override
    public boolean processMessage(Message message) {
        // A message the superclass handles is not processed here.
        if (super.processMessage(message)) return true;

        // Any event other than start loader (70), finish loader (71) or connectivity update (2770)
        // is taken as a sign the connection is live. So the connecting dialog, or else the global
        // loader, is closed first, and a 70 message reopens its own indicator below.
        if (message.what != 70 && message.what != 71 && message.what != 2770) {

            if (connectingDialog != null && connectingDialog.isShowing()) {
                toggleConnectingDialog(false);
                ErrorLogger.log("Connectivity Dialog Dismiss because what != startLoader, finishLoader or ConnectivityUpdate. what = " + message.what);
            } else {
                hideGlobalLoader();
                ErrorLogger.log("Global loader dismissed because what != startLoader, finishLoader or ConnectivityUpdate. what = " + message.what);
            }
        }

        if (message.what == 70) { // Start Loader
            try {
                isReconnecting = true;
                JSONObject startLoaderData = new JSONObject(message.obj.toString());
                String startLoaderMessage = startLoaderData.optString("message");
                // The two plain reconnecting texts use the connecting dialog. Any other text goes
                // through showReconnectMessage.
                if (!startLoaderMessage.equals(getResources().getString(com.bros.block.R.string.reconnecting)) && !startLoaderMessage.equals(getResources().getString(com.bros.block.R.string.reconnecting_))) {
                    showReconnectMessage(startLoaderMessage);
                } else {
                    toggleConnectingDialog(true);
                }

                // Removing first keeps a single pending check, so each new 70 message restarts the
                // 10 s window instead of queueing another report.
                getMainHandler().removeCallbacks(reconnectCheck);
                getMainHandler().postDelayed(reconnectCheck, 10000L);

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 71) { // Finish Loader
            // Clearing the flag turns any reconnectCheck already queued into a no-op.
            isReconnecting = false;
            hideGlobalLoader();
            if (connectingDialog != null && connectingDialog.isShowing()) {
                toggleConnectingDialog(false);
            }

        } else if (message.what == 2737) {
            if (message.obj != null) {
                try {
                    JSONObject drawerData = new JSONObject(message.obj.toString());
                    // getJSONObject and getBoolean throw when "response" or "success" is absent.
                    // That case is logged like bad JSON, and onRequestFailed is not called.
                    if (!drawerData.getJSONObject("response").getBoolean("success")) {
                        Toast.makeText(PlayingScreenTurbo.this, drawerData.getJSONObject("response").getString("error"), Toast.LENGTH_SHORT).show();
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 2615) {
            if (message.obj != null) {
                try {
                    JSONObject sendGiftData = new JSONObject(message.obj.toString());
                    if (!sendGiftData.getJSONObject("response").getBoolean("success")) {
                        // Unlike 2737, this failure shows no toast.
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 1006) {
            // Automatic reconnect is turned off once table info arrives.
            allowAutoReconnect = false;
            loadTableInfo(message.obj.toString());
        } else if (message.what == 1007) {
            handleSeatUpdate(message.obj.toString());
        } else if (message.what == 1013) {
            try {
                setRollEnabled(false);
                if (connectivityDialog != null && connectivityDialog.isShowing()) {
                    connectivityDialog.dismiss();
                }
                boardLayout4.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);

                if (UserSession2.instance.isNotificationEnabled() && isAppInBackground()) {
                    AppStateHelper.notifyUser(getApplicationContext());
                }

                JSONObject roundTimerData = new JSONObject(message.obj.toString()).getJSONObject("data");
                // The round countdown starts only when the data carries no "pi" key.
                if (!roundTimerData.has("pi")) {
                    startRoundCountdown(gameConfig.getRoundStartTimer());
                }


                // Name Based Corner Highlighting
                if (collectFlags[currentTurnIndex]) {
                    bottomLeftMoverText.setText(Html.fromHtml(getSeatLabel(currentTurnIndex)));
                    bottomLeftMoverText.setVisibility(View.VISIBLE);
                } else {
                    bottomLeftMoverText.setVisibility(View.INVISIBLE);
                }

                if (collectFlags[seatIndexB]) {
                    glowAnimation.setText(Html.fromHtml(getSeatLabel(seatIndexB)));
                    glowAnimation.setVisibility(View.VISIBLE);
                } else {
                    glowAnimation.setVisibility(View.INVISIBLE);
                }

                if (collectFlags[seatIndexD]) {
                    playerOneNameText.setText(Html.fromHtml(getSeatLabel(seatIndexD)));
                    playerOneNameText.setVisibility(View.VISIBLE);
                } else {
                    playerOneNameText.setVisibility(View.INVISIBLE);
                }

                if (collectFlags[seatIndexC]) {
                    playerThreeNameText.setText(Html.fromHtml(getSeatLabel(seatIndexC)));
                    playerThreeNameText.setVisibility(View.VISIBLE);
                } else {
                    playerThreeNameText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 1012) {
            // Connection error dialog dismissal
            if (connectivityDialog != null && connectivityDialog.isShowing()) {
                connectivityDialog.dismiss();
            }

            hideGlobalLoader();
            showConnectionError(message.obj.toString());

        } else if (message.what == 5023) {

            try {
                // Set before parsing, so the 5024 win delay still applies when the event later
                // turns out to be for another table.
                canShowDialog = true;
                JSONObject diceRollValue = new JSONObject(message.obj.toString());
                int seat = diceRollValue.getJSONObject("data").getInt("si");

                // Ignore events for another table
                if (gameManager.tableStore.getCurrentTable() != null && !diceRollValue.getJSONObject("data").getString("tbid").contentEquals(gameManager.tableStore.getCurrentTable().getTableId())) {
                    return false;
                }

                // The sound plays while in background. In the foreground it plays only after the
                // countdown has finished and the board is not locked.
                if (isAppInBackground() || (countdownFinished && !boardLocked)) {
                    SoundPlayer.playDiceRollSound();
                }

                // The seat in currentTurnIndex has no branch here; its roll is drawn from the 5022
                // response.
                if (seat == seatIndexC) {
                    diceShadowImage.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
                    diceAnimation2 = (AnimationDrawable) diceShadowImage.getBackground();
                    diceAnimation2.start();

                    // After animationDelayMs (400 ms by default), the rolling animation stops and
                    // the face from seatForRange(seat) is shown.
                    getHandler().postDelayed(() -> {
                        if (diceAnimation2.isRunning()) {
                            diceAnimation2.stop();
                        }

                        if (diceShadowImage.getAnimation() != null) {
                            diceShadowImage.clearAnimation();
                        }
                        showDiceValue(100, seatForRange(seat));
                    }, animationDelayMs);

                } else if (seat == seatIndexD) {
                    bottomRightDice.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
                    diceAnimation2 = (AnimationDrawable) bottomRightDice.getBackground();
                    diceAnimation2.start();

                    getHandler().postDelayed(() -> {
                        if (diceAnimation2.isRunning()) {
                            diceAnimation2.stop();
                        }

                        if (bottomRightDice.getAnimation() != null) {
                            bottomRightDice.clearAnimation();
                        }
                        showDiceValue(400, seatForRange(seat));
                    }, animationDelayMs);

                } else if (seat == seatIndexB) {
                    diceImage.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
                    diceAnimation2 = (AnimationDrawable) diceImage.getBackground();
                    diceAnimation2.start();

                    getHandler().postDelayed(() -> {
                        if (diceAnimation2.isRunning()) {
                            diceAnimation2.stop();
                        }

                        if (diceImage.getAnimation() != null) {
                            diceImage.clearAnimation();
                        }
                        showDiceValue(200, seatForRange(seat));
                    }, animationDelayMs);
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
                canShowDialog = false;
            }

            // Roll Dice Response
        } else if (message.what == 5022) {
            try {
                logDebug("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& RollDiceIntResp:::::::::::::::: " + diceSelected[currentTurnIndex] + " " + diceSelected[seatIndexD] + " " + diceSelected[seatIndexC] + " " + diceSelected[seatIndexB]);

                JSONObject diceRollValue = new JSONObject(message.obj.toString());
                int seat = diceRollValue.getJSONObject("data").getInt("si");
                int diceValue = diceRollValue.getJSONObject("data").getInt("dv");

                // Ignore events for another table
                if (gameManager.tableStore.getCurrentTable() != null && !diceRollValue.getJSONObject("data").getString("tbid").contentEquals(gameManager.tableStore.getCurrentTable().getTableId())) {
                    return false;
                }
                // dv is shown one higher than sent, so dv 0 displays 1 and dv 5 displays 6.
                diceValue++;

                setDiceValue(diceValue, seat);


                if (diceAnimation2 != null && diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                // A missing IsTtsix key counts as false.
                if (diceRollValue.getJSONObject("data").has("IsTtsix") && diceRollValue.getJSONObject("data").getBoolean("IsTtsix")) {
                    animateCenterPop(avatarImage);
                }
                if (seat == currentTurnIndex) {
                    showDiceValue(300, diceValue);

                    // For the seat in currentTurnIndex, IsTtsix true ends the turn at once instead
                    // of making its tokens selectable.
                    if (diceRollValue.getJSONObject("data").has("IsTtsix") && diceRollValue.getJSONObject("data").getBoolean("IsTtsix")) {
                        finishPlayerTurn(300);
                    } else {
                        setTokenListeners(300);
                    }
                } else if (seat == seatIndexC) {
                    showDiceValue(100, diceValue);
                } else if (seat == seatIndexB) {
                    showDiceValue(200, diceValue);
                } else if (seat == seatIndexD) {
                    showDiceValue(400, diceValue);
                }

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }

        } else if (message.what == 5024) {

            // Held in a final local so the delayed runnable uses this message's payload.
            String finalWinData = message.obj.toString();
            // Waits animationDelayMs once a roll event has been seen, so the dice finishes before
            // the score update. Otherwise it runs at once.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayingScreenTurbo.triggerScoreUpdate(PlayingScreenTurbo.this, finalWinData);
                }
            }, canShowDialog ? animationDelayMs : 0L);

        } else if (message.what == 1020) {

            // Timers are cancelled and nulled so later null checks treat them as stopped before
            // the winner screen shows.
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            if (finishTimer != null) {
                finishTimer.cancel();
                finishTimer = null;
            }
            resetTurnState();
            // -1 means no session timer was started.
            if (gameSessionId != -1) {
                GameTimerUtils.cancelTimer(gameSessionId);
            }

            showWinnerScreen(message.obj.toString(), getString(com.bros.block.R.string.finishing_the_game));

        } else if (message.what == 1009) {
            handlePlayerLeft(message.obj.toString());
        } else if (message.what == 1014) {
            try {
                JSONObject coinCollect = new JSONObject(message.obj.toString());
                int seat = coinCollect.getJSONObject("data").getInt("si");
                int tcount = coinCollect.getJSONObject("data").getInt("TCount");
                // tbl defaults to 0 when absent, while si and TCount are required and throw if
                // missing.
                int tbl = coinCollect.getJSONObject("data").optInt("tbl", 0);
                seatTurnCounts.put(seat, tcount);
                SoundPlayer.playAlertSound();
                showTimeBankPanel(seat, true);
                pieceHomeMap.put(seat, tbl);
                // All timers stop before the turn of the seat in currentTurnIndex is ended.
                stopAllTimers();
                if (diceAnimation2 != null && diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (seat == currentTurnIndex) {
                    finishPlayerTurn(300);
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 147852) {
            logDebug("PLAY FINISHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
            hideGlobalLoader();
            Intent clubGamesIntent = DeviceUtils.getHomeIntent(PlayingScreenTurbo.this);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing home instance and closes activities
            // above it instead of stacking a new one. Resources are released after navigation
            // starts.
            clubGamesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openActivity(clubGamesIntent, true);
            releaseResources();

        } else if (message.what == 1015) {
            // Reset here so that, if isGameOver becomes true within the 1000 ms delay below, the
            // chip animation is skipped.
            isGameOver = false;
            // In background with the board unchecked, rolling is disabled and the chip animation
            // runs 1000 ms later unless the game has ended or free mode is on. Otherwise only the
            // balance text is refreshed.
            if (isAppInBackground() && !boardChecked) {
                setRollEnabled(false);
                getMainHandler().postDelayed(() -> {
                    try {
                        if (!isGameOver && !DeviceUtils.isFreeMode(PlayingScreenTurbo.this)) {
                            playChipCollectAnimation();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }, 1000);
            } else {
                balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.isFreeMode(PlayingScreenTurbo.this)));
            }
        } else if (message.what == 1074) {
            releaseResources();
        } else if (message.what == 2733) {
            try {
                JSONObject gameMessage = new JSONObject(message.obj.toString());
                // A missing "data" or "messageStr" key throws JSONException and is logged.
                if (gameMessage.getJSONObject("data") != null) {
                    String msgStr = gameMessage.getJSONObject("data").getString("messageStr");
                    if (!TextUtils.isEmpty(msgStr)) {
                        lastMoveNotificationText.setVisibility(View.VISIBLE);
                        lastMoveNotificationText.setText(Html.fromHtml(msgStr));
                        // Each message schedules its own hide 5000 ms later.
                        getMainHandler().postDelayed(() -> {
                            lastMoveNotificationText.setVisibility(View.GONE);
                            lastMoveNotificationText.setText("");
                        }, 5000);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 2778) {
            if (message.obj != null) {
                handleTimeBankEvent(message.obj.toString());
            }
        } else if (message.what == 2770) {
            try {
                String statusStr = new JSONObject(message.obj.toString()).getString("status");
                DebugLog2.log("PlayingScreenTurbo", "ConnectivityUpdate: " + statusStr);

                // valueOf throws IllegalArgumentException for a status that is not a
                // ConnectivityState name. It is logged like bad JSON.
                GameConnectivityManager.ConnectivityState state = GameConnectivityManager.ConnectivityState.valueOf(statusStr);
                handleConnectivityChange(state);

            } catch (JSONException | IllegalArgumentException e) {
                ErrorLogger.logException(e);
            }
        }
        // Every path here returns false, including dropped events; only the superclass can report
        // a message as handled.
        return false;
    }

}
