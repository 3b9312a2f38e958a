/*
 * Runs one game table screen on the UI thread. handleMessage takes numbered messages, most
 * carrying a JSON string in msg.obj, and sends each to a UI update or a helper. The four seats map
 * to board teams 300, 200, 100 and 400 through seat0Index, seat1Index, seat2Index and diceValue,
 * and that mapping repeats in every handler. processUserTurnStarted checks local token positions
 * against the server's table data, starts the game clock, resets the previous mover and gives the
 * turn to the next one. Roll messages animate a die first and show its face later, and flags such
 * as reconnecting, animating2, gameEnded and isLocked carry state from one message to the next.
 */
package in.cyritro.core;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.GameTimerUtils;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.AppStateHelper;
import unnamed.GameEventListener;
import unnamed.UserSession2;
import unnamed.BoardController;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.ConnectivityDialog;
import unnamed.GameConfig;
import unnamed.SoundPlayer;
import unnamed.DebugLog2;
import unnamed.AnalyticsLogger;

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    /**
     * Per-seat flags indexed by server seat index; here they are read only by the debug log of the
     * roll-value message.
     */
    public final boolean[] diceHeld = new boolean[4];

    /**
     * Four tokens per team, indexed 0 to 3; processUserTurnStarted compares token j with entry j
     * of the server's "dvp" list for that seat.
     */
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team300Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];
    /**
     * Shared game state; supplies tableManager, tableId and socketManager to the handlers below.
     */
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Indexed by server seat index; decides whether a corner's mover name is shown and whether
     * refreshSeatPlayers touches that team.
     */
    public final boolean[] seatOccupied = new boolean[4];

    /**
     * Cleared at the start of every turn-start message, then set from the message's "IsTtsix"
     * flag.
     */
    public boolean isLocked = false;
    public TextView gameTimerText;

    public TextView lastMoveNotificationView;
    public TextView labelFour;

    public TextView labelThree;

    public TextView bottomLeftMoverText;
    public TextView bottomRightMoverText;
    public ImageView backgroundImage;

    public ImageView bluePawnTwo;

    /**
     * Screen rectangle of tableFrame, computed on the first turn start and then reused.
     */
    public Rect boardBounds;
    public Timer turnTimer;
    public int boardWidth = 576;
    public int boardSize2 = 470;
    public int tokenWidth = 72;
    public int tokenHeight = 72;
    public int blueSlot3X = 180;
    public int blueSlot3Y = 150;
    public int buttonWidth = 40;
    public int buttonHeight = 70;
    public  ImageView bottomRightDice;
    public  ImageView diamondDice;
    /**
     * Index 0 holds face 1, so face n is at index n - 1.
     */
    public final int[] diceFaceIds = new int[]{
            R.drawable.dice_1, R.drawable.dice_2, R.drawable.dice_3,
            R.drawable.dice_4, R.drawable.dice_5, R.drawable.dice_6};
    /**
     * Message id whose payload carries the rolled value "dv"; its handler shows the face.
     */
    static final int ROLL_DICE_INT_RES = 5022;

    /**
     * Message id that starts a die's rolling animation for an opponent seat.
     */
    private static final int ROLL_DICE_RES = 5023;
    /**
     * Message id whose payload text is shown in the result dialog.
     */
    private static final int GAME_RESULT = 5024;

    public CountDownTimer countdownTimerTwo;
    public ImageView boardImage;
    public ImageView boardImage2;
    public GameConfig diceRoller;
    /**
     * Server seat indexes for the screen corners; the turn-start debug log labels seat0Index
     * bottom-left (team 300), seat2Index top-right (team 100) and seat1Index bottom-right (team
     * 200).
     */
    public  int seat0Index = 0;
    public  int seat1Index = 0;
    public  int seat2Index = 0;

    /**
     * One animation shared by all opponent dice; each roll replaces it, so later stop calls act on
     * whichever die rolled last.
     */
    public AnimationDrawable diceAnimation2;

    /**
     * Used throughout as the seat index of the top-left corner, team 400, next to seat0Index,
     * seat1Index and seat2Index.
     */
    public  int diceValue = 0;
    public  Button actionButton;
    public ConstraintLayout boardLayout;
    public  Button team200Button1;
    public  Button team200Button3;
    public Button helpButton;
    public TextView balanceText;
    /**
     * While true, the roll-start handler plays no dice sound.
     */
    public boolean isMoving = false;
    public boolean boardReady = false;
    public boolean canRoll;
    /**
     * Milliseconds a die spins before its face is drawn; the result dialog also waits this long
     * while animating2 is set.
     */
    public int rotateDiceTime = 400;
    public ImageView dice3View;
    public ImageView diceShadowView;
    public Button leaveButton;
    public boolean isDragging = false;
    /**
     * Set once a last-move notice has appeared; from then on, roll starts play the dice sound.
     */
    public boolean isLastMoveShown = false;
    /**
     * Set back to true on a turn start that has no "pt" (previous turn) field.
     */
    public boolean canMoveToken = true;

    /**
     * Seat index to the latest "TCount" from a timeout message; a later timeout for the same seat
     * overwrites it.
     */
    public final Map<Integer, Integer> playerTimeCounts = new HashMap<>();
    /**
     * -1 means there is no game timer to cancel when the game finishes.
     */
    public long finishedGameId = -1L;
    public float countdownProgress = 0.0F;
    /**
     * Server "turnStartTime" from the latest turn start, -1 until one arrives.
     */
    public long lastEventTime = -1L;
    /**
     * Once true, turn starts only update the clock and analytics, and the background auto-collect
     * is skipped.
     */
    public boolean gameEnded = false;
    public TextView loadingLabel;
    public boolean isSoundEnabled = true;
    public boolean actionLocked = false;
    /**
     * True between the reconnect-start message (70) and the reconnect-end message (71);
     * reconnectCheck reads it.
     */
    public boolean reconnecting = false;

    /**
     * Whether this dialog is showing decides if a message dismisses it or the global loader.
     */
    public ConnectingDialog animationScheduler;
    public TextView statusText;
    public LinearLayout infoLayout;
    public BoardController boardController;
    public ImageView overlayImage;
    public RelativeLayout rootLayout;
    public CircularProgress progressView;
    public CircularProgress secondProgressView;
    public FrameLayout diceFrame;
    public FrameLayout tableFrame;
    public Animation pulseAnimation;
    public Animation blinkAnimation;
    /**
     * Dismissed whenever a game start or turn start message arrives.
     */
    public ConnectivityDialog gameSession;
    /**
     * Path node lists per team; refreshSeatPlayers pairs leftTrack with 100, bottomRightSeats with
     * 200, bluePlayers with 400 and bottomLeftSeats with 300.
     */
    public ArrayList<PathNode> leftTrack;
    public ArrayList<PathNode> bottomRightSeats;
    public ArrayList<PathNode> bluePlayers;
    public ArrayList<PathNode> bottomLeftSeats;
    public boolean turnHandled = false;
    /**
     * Set when a roll animation starts; while true the result dialog is delayed by rotateDiceTime.
     */
    public boolean animating2 = false;
    public Thread workerThread = null;

    /**
     * Returns true only when the superclass consumed the message; every branch here ends in false.
     * The branches for 2737 and 2615 check msg.obj for null, and the others call toString on it
     * directly.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }

        int requestId = msg.what;

        // Any message other than 70, 71 and 2770 clears the visible loader: the connecting dialog
        // if it is showing, otherwise the global loader. So the first ordinary game message after
        // a reconnect also removes the reconnect UI.
        if (requestId != 70 && requestId != 71 && requestId != 2770) {
            Dialog progressDialog = this.animationScheduler;
            if (progressDialog == null || !progressDialog.isShowing()) {
                hideGlobalLoader();
                ErrorLogger.log("Global loader dismissed because what != startLoader, finishLoader or ConnectivityUpdate. what = " + msg.what);
            } else {
                toggleConnectingDialog(false);
                ErrorLogger.log("Connectivity Dialog Dismiss because what != startLoader, finishLoader or ConnectivityUpdate. what = " + msg.what);
            }

        }

        // Reconnect start: the two stock reconnecting strings open the connecting dialog, and any
        // other text is shown as a custom message.
        if (requestId == 70) {
            try {
                reconnecting = true;

                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                String reconnectingMessage = jsonObject.optString("message");

                boolean isGeneric = reconnectingMessage.equals(getResources().getString(R.string.reconnecting))
                        || reconnectingMessage.equals(getResources().getString(R.string.reconnecting_));

                if (isGeneric) {
                    toggleConnectingDialog(true);
                } else {
                    showReconnectMessage(reconnectingMessage);
                }

                // Removing first keeps a single pending check, so each new reconnect message
                // restarts the 10 s (10 * 1000 ms) wait.
                getUiHandler().removeCallbacks(reconnectCheck);
                getUiHandler().postDelayed(reconnectCheck, 10 * 1000);

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (requestId == 71) {
            reconnecting = false;
            hideGlobalLoader();
            if (this.animationScheduler != null && this.animationScheduler.isShowing()) {
                toggleConnectingDialog(false);
            }
        } else if (requestId == 2770) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(msg.obj.toString());
                String state = jsonObj.getString("status");
                DebugLog2.log("PlayingScreen", "ConnectivityUpdate: " + state);
                updateConnectivity(GameConnectivityManager.ConnectivityState.valueOf(state));
            } catch (JSONException | IllegalArgumentException e) {
                ErrorLogger.logException(e);
            }
        } else if (requestId == 2737) {
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (!obj.getJSONObject("response").getBoolean("success")) {
                        Toast.makeText(this, obj.getJSONObject("response").getString("error"), Toast.LENGTH_SHORT).show();
                        handleRequestFailure();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (requestId == 2615) {
            if (msg.obj != null) {
                try {
                    JSONObject readyResponse = new JSONObject(msg.obj.toString());
                    if (!readyResponse.getJSONObject("response").getBoolean("success")) {
                        handleRequestFailure();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (requestId == 1006) {
            // Turning this off before loading table info means the next turn start sends the "GTI"
            // analytics event only if the board check reports invalid.
            isSoundEnabled = false;
            onGetTableInfo(msg.obj.toString());
        } else if (requestId == 1007) {
            handleSeatUpdate(msg.obj.toString());
        } else if (requestId == 1013) {

            // Game start: rolling is disabled and the dice frame and loading label are hidden
            // before the corners are labelled; any exception ends the branch and is logged.
            try {
                setRollEnabled(false);
                if (this.gameSession != null && this.gameSession.isShowing()) {
                    this.gameSession.dismiss();
                }


                diceFrame.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);

                if (UserSession2.instance.isLoggedIn() && isAppInBackground()) {
                    AppStateHelper.updateAppState(getApplicationContext());
                }

                JSONObject startObj = new JSONObject(msg.obj.toString());
                // With no "pi" in the data, the round-start countdown from diceRoller is shown.
                if (!startObj.getJSONObject("data").has("pi")) {
                    showMessageTimer(this.diceRoller.getRoundStartTimer());
                }


                // Each corner shows its mover name only when its seat is occupied. INVISIBLE
                // rather than GONE keeps the label's layout space. Pairs: bottom-left with
                // seat0Index, bottom-right with seat1Index, labelThree with diceValue, labelFour
                // with seat2Index.
                if (this.seatOccupied[this.seat0Index]) {
                    bottomLeftMoverText.setText(Html.fromHtml(getMoverName(this.seat0Index)));
                    bottomLeftMoverText.setVisibility(View.VISIBLE);
                } else {
                    bottomLeftMoverText.setVisibility(View.INVISIBLE);
                }
                if (this.seatOccupied[seat1Index]) {
                    bottomRightMoverText.setText(Html.fromHtml(getMoverName(seat1Index)));
                    bottomRightMoverText.setVisibility(View.VISIBLE);
                } else {
                    bottomRightMoverText.setVisibility(View.INVISIBLE);
                }
                if (this.seatOccupied[diceValue]) {
                    labelThree.setText(Html.fromHtml(getMoverName(diceValue)));
                    labelThree.setVisibility(View.VISIBLE);
                } else {
                    labelThree.setVisibility(View.INVISIBLE);
                }
                if (this.seatOccupied[seat2Index]) {
                    labelFour.setText(Html.fromHtml(getMoverName(seat2Index)));
                    labelFour.setVisibility(View.VISIBLE);
                } else {
                    labelFour.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

        } else if (requestId == 1012) {
            if (this.gameSession != null && this.gameSession.isShowing()) {
                this.gameSession.dismiss();
            }
            hideGlobalLoader();
            processUserTurnStarted(msg.obj.toString());
        } else if (requestId == ROLL_DICE_RES) {

            // animating2 is set before parsing, so even a message for another table leaves it
            // true.
            try {
                animating2 = true;

                final JSONObject diceObjct = new JSONObject(msg.obj.toString());
                final int diceSeatIndex = diceObjct.getJSONObject("data").getInt("si");



                // A roll for a different table id is dropped, but only when a current table
                // exists.
                if (this.gameManager.tableManager.getCurrentTable() != null && !diceObjct.getJSONObject("data").getString("tbid")
                        .contentEquals(this.gameManager.tableManager.getCurrentTable().getTableId())) {
                    return false;
                }


                // The sound plays when the app is in the background or a last-move notice has been
                // shown, and never while a token is moving.
                if(((isAppInBackground()||isLastMoveShown)&&!this.isMoving)){
                    SoundPlayer.playDiceSound();
                }
                // Only opponent seats animate here; seat0Index (team 300) has no branch and gets
                // its face from the roll-value message.
                if (diceSeatIndex == seat2Index) {
                    dice3View.setBackgroundResource(R.drawable.roll_common_dice);
                    diceAnimation2 = (AnimationDrawable) dice3View.getBackground();
                    diceAnimation2.start();
                    // After rotateDiceTime (400 ms by default) the shared animation is stopped and
                    // the face stored for that seat by setDiceValue is drawn.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (diceAnimation2.isRunning()) {
                                diceAnimation2.stop();
                            }
                            if(dice3View.getAnimation()!=null) {
                                dice3View.clearAnimation();
                            }
                            showDiceResult(100, getDiceValue(diceSeatIndex));

                        }
                    }, rotateDiceTime);
                } else if (diceSeatIndex == diceValue) {
                    diamondDice.setBackgroundResource(R.drawable.roll_common_dice);
                    diceAnimation2 = (AnimationDrawable) diamondDice.getBackground();
                    diceAnimation2.start();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (diceAnimation2.isRunning()) {
                                diceAnimation2.stop();
                            }
                            if(diamondDice.getAnimation()!=null) {
                                diamondDice.clearAnimation();
                            }
                            showDiceResult(400, getDiceValue(diceSeatIndex));

                        }
                    }, rotateDiceTime);
                } else if (diceSeatIndex == seat1Index) {
                    bottomRightDice.setBackgroundResource(R.drawable.roll_common_dice);
                    diceAnimation2 = (AnimationDrawable) bottomRightDice.getBackground();
                    diceAnimation2.start();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (diceAnimation2.isRunning()) {
                                diceAnimation2.stop();
                            }
                            if(bottomRightDice.getAnimation()!=null) {
                                bottomRightDice.clearAnimation();
                            }
                            showDiceResult(200, getDiceValue(diceSeatIndex));

                        }
                    }, rotateDiceTime);

                }

            } catch (JSONException e) {
                ErrorLogger.logException(e);
                animating2 = false;
            }
        }else if (requestId == ROLL_DICE_INT_RES) {
            try {
               debugLog("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& RollDiceIntResp:::::::::::::::: " + diceHeld[seat0Index] + " " + diceHeld[diceValue] + " " + diceHeld[seat2Index] + " " + diceHeld[seat1Index]);

                // The local diceValue below hides the field of the same name, so the team-400 seat
                // test must use this.diceValue.
                final JSONObject diceObjct = new JSONObject(msg.obj.toString());
                final int diceSeatIndex = diceObjct.getJSONObject("data").getInt("si");

                final int diceValue = diceObjct.getJSONObject("data").getInt("dv");

                if (this.gameManager.tableManager.getCurrentTable() != null && !diceObjct.getJSONObject("data").getString("tbid")
                        .contentEquals(this.gameManager.tableManager.getCurrentTable().getTableId())) {
                    return false;
                }
                // "dv" is zero-based: dv 4 gives face 5. setDiceValue stores it before display so
                // later reads by getDiceValue see it.
                final int finalDiceValue = diceValue + 1;
                setDiceValue(finalDiceValue, diceSeatIndex);
                // Stopping the shared animation lets the face show on a still die even if the
                // rotateDiceTime runnable has not run yet.
                if (this.diceAnimation2 != null && this.diceAnimation2.isRunning()) {
                    this.diceAnimation2.stop();
                }

                if (diceObjct.getJSONObject("data").has("IsTtsix")
                        && diceObjct.getJSONObject("data").getBoolean("IsTtsix")) {

                    showCenterAnimation(diceShadowView);

                }
                // For seat0Index the face is shown, and then either its turn buttons are reset
                // when "IsTtsix" is true or token taps are enabled so a token can be picked.
                if (diceSeatIndex == seat0Index) {

                    showDiceResult(300, finalDiceValue);
                    if (diceObjct.getJSONObject("data").has("IsTtsix")
                            && diceObjct.getJSONObject("data").getBoolean("IsTtsix")) {
                        resetTurnButtons(300);
                    } else {
                        this.setupTokenClicks(300);
                    }
                } else if (diceSeatIndex == seat2Index) {
                    this.showDiceResult(100, finalDiceValue);
                } else if (diceSeatIndex == seat1Index) {
                    this.showDiceResult(200, finalDiceValue);
                } else if (diceSeatIndex == this.diceValue) {
                    this.showDiceResult(400, finalDiceValue);
                }

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (requestId == GAME_RESULT) {
            final String resultText = msg.obj.toString();

            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayingScreen.showDialog(PlayingScreen.this, resultText);
                }
            }, (animating2) ? rotateDiceTime : 0);
        } else if (requestId == 1020) {
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            resetGame();
            if (this.finishedGameId != -1) {
                GameTimerUtils.cancelTimer(finishedGameId);
            }
            handleGameResult(msg.obj.toString(), getString(R.string.finishing_the_game));

        } else if (requestId == 1009) {
            handlePlayerLeft(msg.obj.toString());
        } else if (requestId == 1014) {
            try {
                JSONObject playerTimeInfo = new JSONObject(msg.obj.toString());
                int timedOutSeatIndex = playerTimeInfo.getJSONObject("data").getInt("si");
                int playerTimeCount = playerTimeInfo.getJSONObject("data").getInt("TCount");
                playerTimeCounts.put(timedOutSeatIndex, playerTimeCount);
                 SoundPlayer.stopDiceSound();
                showTurnPanel(timedOutSeatIndex, true);
                if (this.diceAnimation2 != null && this.diceAnimation2.isRunning()) {
                    this.diceAnimation2.stop();
                }

                if (timedOutSeatIndex == seat0Index) {
                    resetTurnButtons(300);
                }

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (requestId == 147852) {
            debugLog("PLAY FINISHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
            hideGlobalLoader();
            releaseResources();
            Intent intent = DeviceUtils.getHomeIntent(PlayingScreen.this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startScreen(intent, true);
        } else if (requestId == 1015) {
            isDragging = false;
            if (isAppInBackground() && !gameEnded) {
                setRollEnabled(false);
                getUiHandler().postDelayed(() -> {
                    try {
                        if (!isDragging && !DeviceUtils.isOnline(PlayingScreen.this)) {
                            animateChipsCollect();
                        }

                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }, 1000);
            } else {
                balanceText.setText(DeviceUtils.formatCountdown(countdownProgress, DeviceUtils.isOnline(this)));
            }

        }else if (requestId == 1074) {
            releaseResources();
        }else if (requestId == 2733) {
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    JSONArray playerNames = data.optJSONArray("playerNames");
                    if (playerNames != null) {
                        String title = "";
                        int playerCount = playerNames.length();
                        if (playerCount == 1) {
                            title = getResources().getQuantityString(R.plurals.last_move, 1, playerNames.getString(0));
                        } else {
                            title = getResources().getQuantityString(R.plurals.last_move, 2, playerNames.getString(0), playerNames.getString(1));
                        }
                        isLastMoveShown = true;
                        lastMoveNotificationView.setVisibility(View.VISIBLE);
                        lastMoveNotificationView.setText(Html.fromHtml(title));
                        getUiHandler().postDelayed(() -> {
                            lastMoveNotificationView.setVisibility(View.GONE);
                            lastMoveNotificationView.setText("");
                        }, 5000);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return false;
    }



    /**
     * Handles a turn start. The steps run in order: unlock, cache board bounds, read the server
     * time, send analytics, start the clock, stop here if the game has ended, check positions,
     * store the die, reset the previous mover, then give the turn to "nt". Example: nt equal to
     * seat2Index with pt equal to seat0Index resets team 300's buttons and then calls
     * setPlayerTurn(100, false, true). A JSONException anywhere outside the inner try blocks skips
     * the remaining steps.
     */
    public final void processUserTurnStarted(final String message) {

        this.isLocked = false;
        try {
            // Computed once, on the first turn start, when tableFrame has been laid out and has
            // real size and location.
            if (boardBounds == null) {
                int[] location = new int[2];
                tableFrame.getLocationOnScreen(location);
                ErrorLogger.log("Frm Table width= " + tableFrame.getWidth() + " height= " + tableFrame.getHeight());
                boardBounds = new Rect(location[0], location[1],
                        location[0] + tableFrame.getWidth(), location[1] + tableFrame.getHeight());
            }
            loadingLabel.setVisibility(View.GONE);

            final JSONObject msgObj = new JSONObject(message);

            if (msgObj.getJSONObject("data").has("turnStartTime")) {
                lastEventTime = msgObj.getJSONObject("data").getLong("turnStartTime");
                ErrorLogger.log("Timer Logging: Time Came from Server -> " + lastEventTime);
            }
            // && binds before ||, so an invalid board sends the event even with sound disabled. If
            // "tbid" is then missing, getString throws and the outer catch ends the method.
            boolean isBoardInValid = checkWinningCondition();
            ErrorLogger.log("UTS board invalid? =" + isBoardInValid);
            if (isSoundEnabled && msgObj.getJSONObject("data").has("tbid") || isBoardInValid) {
                JSONObject analyticsData = new JSONObject();
                analyticsData.put("tbid", msgObj.getJSONObject("data").getString("tbid"));
                AnalyticsLogger.logEvent(analyticsData, "GTI");
            }
            try {
                helpButton.setVisibility(View.GONE);
                long gameTimer = msgObj.getJSONObject("data").optLong("gameTimer");

                // A turn start for a table other than gameManager.tableId cancels the running
                // clock so the new table can start its own.
                if (!msgObj.getJSONObject("data").optString("tbid")
                        .equals(this.gameManager.tableId) && this.countdownTimerTwo != null) {
                    this.countdownTimerTwo.cancel();
                    this.countdownTimerTwo = null;
                }

                // The clock starts only when no timer exists, so repeated turn starts do not
                // restart it. gameTimer is in seconds and the cast applies before the division:
                // 125 gives 2 minutes and 5 seconds, shown as "02:05".
                if (gameTimer > 0L && this.countdownTimerTwo == null) {
                    boardLayout.setVisibility(View.VISIBLE);
                    int mintue = (int) gameTimer / 60;
                    int sec = (int) (gameTimer - mintue * 60);
                    String timer = String.format("%02d", mintue) + ":" + String.format("%02d", sec);
                    gameTimerText.setText(Html.fromHtml(timer));

                    startTurnTimer(gameTimer);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            if (gameEnded) {
                return;
            }

            int nextTurn = msgObj.getJSONObject("data").getInt("nt");
            // Zero-based server value shifted to a face: dv 0 gives 1.
            final int serverDiceValue = msgObj.getJSONObject("data").getInt("dv") + 1;
            debugLog("UserTurnStartedProcess nextTurn --> " + nextTurn + "  diceNumber " + serverDiceValue);


            try {
                // Each "dvp" entry is a zero-based position, compared as position + 1 with the
                // token's current position. The break inside the token loop only leaves that loop.
                // The check after it stops the seat loop, so at most one "GTI" event is sent.
                JSONArray tbData = msgObj.getJSONObject("data").getJSONArray("tbdata");
                if (tbData.length() > 0) {
                    boolean isAnyPlayerPositionWrong = false;
                    for (int i = 0; i < tbData.length(); i++) {
                        int playerSeatIndex = tbData.getJSONObject(i).getInt("si");
                        JSONArray dvpArray = tbData.getJSONObject(i).getJSONArray("dvp");
                        if (playerSeatIndex == seat0Index) {
                            for (int j = 0; j < 4; j++) {
                                if (team300Players[j].getCurrentPosition() != (dvpArray.getInt(j) + 1)) {
                                    isAnyPlayerPositionWrong = true;
                                    break;
                                }
                            }
                        } else if (playerSeatIndex == seat1Index) {
                            for (int j = 0; j < 4; j++) {
                                if (team200Players[j].getCurrentPosition() != (dvpArray.getInt(j) + 1)) {
                                    isAnyPlayerPositionWrong = true;
                                    break;
                                }
                            }
                        } else if (playerSeatIndex == seat2Index) {
                            for (int j = 0; j < 4; j++) {
                                if (team100Players[j].getCurrentPosition() != (dvpArray.getInt(j) + 1)) {
                                    isAnyPlayerPositionWrong = true;
                                    break;
                                }
                            }
                        } else if (playerSeatIndex == diceValue) {
                            for (int j = 0; j < 4; j++) {
                                if (team400Players[j].getCurrentPosition() != (dvpArray.getInt(j) + 1)) {
                                    isAnyPlayerPositionWrong = true;
                                    break;
                                }
                            }
                        }
                        // Local token positions disagree with the server: ask for fresh table info
                        if (isAnyPlayerPositionWrong) {
                            JSONObject analyticsData = new JSONObject();
                            analyticsData.put("tbid", this.gameManager.tableId);
                            AnalyticsLogger.logEvent(analyticsData, "GTI");
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            // Stored against "si", the seat that rolled, which can differ from "nt", the seat that
            // moves next.
            setDiceValue(serverDiceValue,
                    msgObj.getJSONObject("data").getInt("si"));

            // With "pt" present, the previous mover's buttons are reset. Without it, token moves
            // are enabled again.
            if (msgObj.getJSONObject("data").has("pt")) {
                int previousTurn = msgObj.getJSONObject("data").getInt("pt");
                debugLog("UserTurnStartedProcess prevTurn --> " + previousTurn);

                if (previousTurn == seat0Index) {
                    resetTurnButtons(300);
                } else if (previousTurn == seat2Index) {
                    resetTurnButtons(100);
                } else if (previousTurn == seat1Index) {
                    resetTurnButtons(200);
                } else if (previousTurn == diceValue) {
                    resetTurnButtons(400);
                }
            } else {
                debugLog("isCanMoveTokenAnimation --> " + canMoveToken);
                if (!canMoveToken) {
                    canMoveToken = true;
                    debugLog("isCanMoveTokenAnimation --> " + canMoveToken);
                }
            }

            debugLog("UserTurnStartedProcess, bottomLeftUserSeatIndex --> " + seat0Index
                    + " topRightUserSeatIndex --> " + seat2Index
                    + " bottomRightUserSeatIndex --> " + seat1Index
                    + " topLeftUserSeatIndex --> " + diceValue);

            isLocked = msgObj.getJSONObject("data").optBoolean("IsTtsix", false);

            // An "nt" that matches no corner seat gives no turn to any team.
            if (nextTurn == seat0Index) {

                debugLog("DICE SIX COUNTEER ::::::::::::::::::::::: " + msgObj.getJSONObject("data").has("IsTtsix") + " "
                        + msgObj.getJSONObject("data").optBoolean("IsTtsix", false));
                setPlayerTurn(300, false, true);
            } else if (nextTurn == seat2Index) {
                setPlayerTurn(100, false, true);
            } else if (nextTurn == seat1Index) {
                setPlayerTurn(200, false, true);
            } else if (nextTurn == diceValue) {
                setPlayerTurn(400, false, true);
            }

        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Runs 10 s after the latest reconnect-start message. If reconnecting is still true, a
     * SocketException holding socket and network state is logged, not thrown.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            if (reconnecting && this.gameManager.socketManager != null) {
                SocketException exception = new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = "
                        + this.gameManager.socketManager.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected());
                ErrorLogger.logException(exception);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    };

    /**
     * For each occupied seat, walks that team's path nodes and re-arranges the tokens at every
     * node holding at least one, passing isDiceRolled through. Empty nodes and unoccupied seats
     * are skipped.
     */
    public final void refreshSeatPlayers(boolean isDiceRolled) {
        if (this.seatOccupied[this.seat0Index]) {
            for (int i = 0; i < bottomLeftSeats.size(); i++) {
                if (bottomLeftSeats.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(300, i, isDiceRolled);
                }
            }


        }
        if (this.seatOccupied[seat1Index]) {
            for (int i = 0; i < bottomRightSeats.size(); i++) {
                if (bottomRightSeats.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(200, i, isDiceRolled);
                }
            }
        }
        if (this.seatOccupied[diceValue]) {
            for (int i = 0; i < bluePlayers.size(); i++) {
                if (bluePlayers.get(i).getPlayers().size() > 0) {

                    arrangeKukriAtSamePlace(400, i, isDiceRolled);
                }
            }
        }
        if (this.seatOccupied[seat2Index]) {

            for (int i = 0; i < leftTrack.size(); i++) {
                if (leftTrack.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(100, i, isDiceRolled);
                }
            }
        }
    }
}
