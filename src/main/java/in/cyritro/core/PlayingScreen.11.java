/*
 * Runs a four-seat board game screen: it builds each seat's on-screen track, animates dice rolls,
 * and reacts to a server message that a player left. initBoardPaths turns four fixed coordinate
 * tables into screen-scaled PathNode lists, marks capture-free cells, and sets each seat's token
 * start fields from the second node of its list. rollDiceForPlayer picks a dice view from a seat
 * code, plays the roll animation, and after rotateDiceTime ms on the UI handler passes the chosen
 * face to onDiceRolled. handlePlayerLeft updates the shared per-seat arrays and the GameManager
 * table, then either leaves for the lobby or frees one seat and may end the game.
 */
package in.cyritro.core;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import org.json.JSONObject;
import unnamed.AnalyticsLogger;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.GameTimerUtils;
import unnamed.ImageLoader2;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.UserSession2;

/**
 * Acts as its own click listener and as the GameEventListener, so game callbacks and view clicks
 * both land on the per-seat arrays and timers declared below.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {


    public final ImageLoader2 sessionStore = ImageLoader2.getInstance();
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Indexed by the server seat index "si", 0 to 3, as is diceHeld; handlePlayerLeft clears both
     * for the seat that leaves and counts the true entries here to decide whether the game is
     * over.
     */
    public final boolean[] seatOccupied = new boolean[4];
    /**
     * These starting values only last until initBoardPaths runs; it overwrites all eight with the
     * second node of leftTrack.
     */
    public int mainTokenX1 = 498, mainTokenY1 = 72, mainTokenX2 = 576, mainTokenY2 = 72, mainTokenX3 = 498, mainTokenY3 = 148, mainTokenX4 = 576, mainTokenY4 = 148;
    /**
     * Each group of eight fields is overwritten in initBoardPaths by the second node of its seat's
     * list, whatever the field name says; for example, tokenWidth and boardHeight receive y
     * coordinates.
     */
    public int greenSlot1X = 498, greenSlot1Y = 470, greenSlot2X = 576, greenSlot2Y = 470, greenSlot0X = 498, greenSlot0Y = 546,
            boardWidth = 576, greenSlot3Y = 546, seat14TokenX = 104, seat14Top = 470, seat15TokenX = 180, boardSize2 = 470,
            firstTokenX = 104, firstTokenY = 546, fourthTokenX = 180, boardHeight = 546,
            blueSlot1X = 104, tokenWidth = 72, blueSlot2X = 180, tokenHeight = 72,
            blueSlot0X = 104, blueSlot0Y = 150, blueSlot3X = 180, blueSlot3Y = 150,
            buttonWidth = 40;
    public ImageView boardImage2;
    public ImageView boardImageView;
    public ImageView diceShadowView;
    public int seat2Index = 0;
    public boolean boardReady = false;
    public LinearLayout bottomPanel;
    public TextView roundText;
    /**
     * Delay in milliseconds between starting the roll animation and reporting the face through
     * onDiceRolled.
     */
    public int rotateDiceTime = 400;
    public AnimationDrawable diceAnimation2;
    /**
     * Set to false once the current user leaves, before the screen is torn down.
     */
    public boolean canMoveToken = true;
    public RelativeLayout rootLayout;
    public Timer turnTimer;
    public float[][] pathPointsA;
    public float[][] homeTrackPoints;
    public float[][] pathPointsC;
    public ArrayList<PathNode> leftTrack, bottomLeftSeats, bluePlayers, bottomRightSeats;
    /**
     * One flag per seat index; handlePlayerLeft clears a seat's flag, and initBoardPaths clears
     * all four by replacing the array.
     */
    public boolean[] pathInitialized = new boolean[4];
    public boolean canRoll;
    /**
     * A value of -1 means there is no game id to remove from GameTimerUtils when the user leaves.
     */
    public long finishedGameId = -1;
    public String infoText = "";
    /**
     * Set when handlePlayerLeft finds at most one occupied seat left.
     */
    public boolean gameEnded = false;
    public boolean isSoundEnabled = true;
    public Map<String, Map<String, Float>> scoreMap;

    public ImageView dice3View, bottomLeftDice, bottomRightDice, diamondDice;
    public Button actionButton;
    public final boolean[] diceHeld = new boolean[4];
    public ImageView dealerCard;

    public CountDownTimer countDownTimer;

    /**
     * Seat codes 100, 200, 300 and 400 each select one dice view; any other code does nothing. The
     * face comes from getDiceIndex, which is called now, and getDiceFace, which is called when the
     * delayed callback runs.
     */
    public final void rollDiceForPlayer(int seatCode) {
        logMessage("rotateDiceTime : " + rotateDiceTime);
        int diceIndex = getDiceIndex(seatCode);
        // Seat 300 is the only branch that keeps its click listener, logs the "RC" analytics event
        // and null-checks the animation and view before stopping them.
        if (seatCode == 300) {
            dice3View.setBackgroundResource(com.bros.block.R.drawable.roll_common_dice);
            diceAnimation2 = (AnimationDrawable) dice3View.getBackground();
            diceAnimation2.start();
            AnalyticsLogger.logEvent(new JSONObject(), "RC");
            // The callback runs on the UI handler after rotateDiceTime ms (400 by default), so the
            // roll is visible before onDiceRolled receives the face.
            getUiHandler().postDelayed(() -> {
                AnimationDrawable animation = this.diceAnimation2;
                if (animation != null && animation.isRunning()) {
                    this.diceAnimation2.stop();
                }
                ImageView view = dice3View;
                if (view != null && view.getAnimation() != null) {
                    dice3View.clearAnimation();
                }
                onDiceRolled(300, getDiceFace(diceIndex));
            }, rotateDiceTime);
        } else if (seatCode == 100) {
            // The click listener is removed before the animation starts, so the same dice cannot
            // be tapped again during the roll.
            bottomRightDice.setOnClickListener(null);
            bottomRightDice.setBackgroundResource(com.bros.block.R.drawable.roll_common_dice);
            diceAnimation2 = (AnimationDrawable) bottomRightDice.getBackground();
            diceAnimation2.start();
            getUiHandler().postDelayed(() -> {
                // This reads the diceAnimation2 field when the callback fires, so it stops
                // whichever animation the field holds at that moment.
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (bottomRightDice.getAnimation() != null) {
                    bottomRightDice.clearAnimation();
                }
                onDiceRolled(100, getDiceFace(diceIndex));
            }, rotateDiceTime);
        } else if (seatCode == 200) {
            bottomLeftDice.setOnClickListener(null);
            bottomLeftDice.setBackgroundResource(com.bros.block.R.drawable.roll_common_dice);
            diceAnimation2 = (AnimationDrawable) bottomLeftDice.getBackground();
            diceAnimation2.start();
            getUiHandler().postDelayed(() -> {
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (bottomLeftDice.getAnimation() != null) {
                    bottomLeftDice.clearAnimation();
                }
                onDiceRolled(200, getDiceFace(diceIndex));
            }, rotateDiceTime);
        } else if (seatCode == 400) {
            diamondDice.setOnClickListener(null);
            diamondDice.setBackgroundResource(com.bros.block.R.drawable.roll_common_dice);
            diceAnimation2 = (AnimationDrawable) diamondDice.getBackground();
            diceAnimation2.start();
            getUiHandler().postDelayed(() -> {
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (diamondDice.getAnimation() != null) {
                    diamondDice.clearAnimation();
                }
                onDiceRolled(400, getDiceFace(diceIndex));
            }, rotateDiceTime);
        }
    }

    /**
     * Handles a player-left message whose payload is under "data". The table's player count is
     * reduced first for any leaver; after that, the flow splits on whether "uid" matches the
     * current user. Any exception, including a bad "si" index, is logged, and steps already done
     * are not undone.
     */
    public final void handlePlayerLeft(String jsonData) {
        try {
            if (gameManager.tableHolder.getTable() != null) {
                gameManager.tableHolder.getTable().setPlayerCount(gameManager.tableHolder.getTable().getPlayerCount() - 1);
            }
            JSONObject payload = new JSONObject(jsonData).getJSONObject("data");

            // "si" is optional here; when present, that seat's path must be set up again before it
            // is used.
            if (payload.has("si")) {
                pathInitialized[payload.getInt("si")] = false;
            }

            // optString returns an empty string when "uid" is absent, so a message without a uid
            // always takes the other-player branch.
            if (payload.optString("uid").equals(UserSession2.current.getUserId())) {
                canMoveToken = false;
                onSelfLeft();

                // Both flags are set on GameManager before it is cleared below; GameManager is a
                // shared instance, so code that reads these flags later can still see why the user
                // left.
                if (payload.has("auto") && payload.getInt("auto") == 1) {
                    gameManager.autoLeft = true;
                }

                if (payload.optBoolean("ownerLeft", false)) {
                    gameManager.ownerLeft = true;
                }

                // Timers and every pending UI handler message are cancelled before resources are
                // released, so delayed dice callbacks cannot run against a screen that is being
                // torn down.
                if (turnTimer != null) {
                    turnTimer.cancel();
                    turnTimer = null;
                }

                if (GamePlaySuperActivity.handler != null) {
                    GamePlaySuperActivity.handler.removeCallbacksAndMessages(null);
                }

                if (gameManager.tableHolder.getTable() != null) {
                    gameManager.tableHolder.setTable(null);
                }

                releaseResources();

                if (finishedGameId != -1) {
                    GameTimerUtils.removeGame(finishedGameId);
                }

                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing lobby and removes the activities
                // above it instead of stacking another lobby.
                Intent lobbyIntent = DeviceUtils.getLobbyIntent(this);
                lobbyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openActivity(lobbyIntent, true);

                // GameManager is cleared only after the lobby has been opened, because the steps
                // above still read its table holder.
                gameManager.clear();
            } else {
                // The seat can only be cleared when both the seat index and the leaver's id are
                // known.
                if (payload.has("si") && payload.has("uid")) {
                    JSONObject emptyObj = new JSONObject();
                    int seatIndex = payload.getInt("si");

                    // The turn timer is cancelled only if the leaving seat held the dice; a timer
                    // running for another seat's turn keeps going.
                    if (diceHeld[seatIndex] && turnTimer != null) {
                        turnTimer.cancel();
                        turnTimer = null;
                    }

                    diceHeld[seatIndex] = false;
                    seatOccupied[seatIndex] = false;

                    // The seat JSON is emptied only if it still names the leaving user, so a seat
                    // already given to someone else is not wiped.
                    if (gameManager.tableHolder.getTable().getSeats().getJSONObject(seatIndex).length() > 0) {
                        JSONObject activePlayer = gameManager.tableHolder.getTable().getSeats().getJSONObject(seatIndex);
                        String activeUserId = activePlayer.getJSONObject("ui").getString("_id");
                        String leavingUserId = payload.getString("uid");

                        if (activeUserId.equals(leavingUserId)) {
                            gameManager.tableHolder.getTable().getSeats().put(seatIndex, emptyObj);
                        }
                    }

                    // Example: with seatOccupied [true, true, false, false], seat 1 leaves, the
                    // array becomes [true, false, false, false], the count is 1 and the
                    // end-of-game branch below runs.
                    int occupiedCount = 0;
                    for (boolean s : seatOccupied) {
                        if (s) occupiedCount++;
                    }

                    // A missing "tbStatus" counts as active; only an empty status string stops the
                    // game from ending here.
                    boolean hasActive = true;
                    if (payload.has("tbStatus")) {
                        String status = payload.getString("tbStatus");
                        hasActive = !status.equals("");
                    }

                    // With at most one occupied seat left, the countdown is stopped, rolling is
                    // enabled and the game is marked as ended before the message is shown.
                    if (occupiedCount <= 1 && hasActive) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        setRollEnabled(true);
                        showMessage(getString(com.bros.block.R.string.other_player_left_the_game));
                        gameEnded = true;
                    }

                    // isLeft is false unless the payload has the key and its value is true.
                    boolean isLeft = payload.has("isLeft") && payload.getBoolean("isLeft");

                    logMessage("Remove Self USer Data");

                    // This runs for every leaving opponent, whether or not the game ended above.
                    clearTeamSeats(seatIndex, isLeft);
                }
            }
        } catch (Exception ex) {
            // Parsing errors and missing keys end up here; they are only logged, and no UI is
            // changed.
            ErrorLogger.log(ex);
        }
    }

    /**
     * Builds four 58-node track lists. Each list starts at a different cell of the shared outer
     * loop and ends in its own home column, for example pathA runs up x = 320 and pathPointsC runs
     * right along y = 290. Every raw point is shifted by 43 and scaled the same way, and the same
     * capture-free indices are applied to each list.
     */
    public final void initBoardPaths() {

        // This is a static flag on PlayerSeat, so it is set for every seat object, not only for
        // this screen.
        PlayerSeat.LUDO_MODE = true;
        // pathA is local, unlike the other three tables, and is used only to build
        // bottomLeftSeats.
        float[][] pathA = {
                {272, 608}, {272, 562}, {272, 516}, {272, 470}, {272, 424}, {272, 380},
                {228, 336}, {182, 336}, {136, 336}, {90, 336}, {45, 336}, {-1, 336},
                {-1, 290}, {-1, 242},
                {44, 242}, {90, 242}, {136, 242}, {182, 242}, {226, 242},
                {272, 192}, {272, 146}, {272, 100}, {272, 56}, {272, 10}, {272, -36},
                {320, -36}, {368, -36},
                {368, 10}, {368, 56}, {368, 102}, {368, 148}, {368, 194},
                {414, 240}, {460, 240}, {506, 240}, {550, 240}, {596, 240}, {642, 240},
                {642, 288}, {642, 334},
                {596, 334}, {550, 334}, {504, 334}, {460, 334}, {414, 334},
                {368, 380}, {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {320, 564}, {320, 518}, {320, 472}, {320, 426}, {320, 380}, {320, 334}
        };
        homeTrackPoints = new float[][]{
                {642, 334}, {596, 334}, {550, 334}, {504, 334}, {460, 334}, {414, 334},
                {368, 380}, {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {272, 608}, {272, 562}, {272, 516}, {272, 470}, {272, 424},
                {272, 380}, {228, 336}, {182, 336}, {136, 336}, {90, 336}, {45, 336},
                {-1, 336}, {-1, 290}, {-1, 242}, {44, 242}, {90, 242}, {136, 242},
                {182, 242}, {226, 242}, {272, 192}, {272, 146}, {272, 100}, {272, 56},
                {272, 10}, {272, -36},
                {320, -36}, {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148},
                {368, 194}, {414, 240}, {460, 240}, {506, 240}, {550, 240}, {596, 240},
                {642, 240},
                {642, 288}, {596, 288}, {550, 288}, {504, 288}, {458, 288}, {414, 288}, {368, 288}
        };
        pathPointsC = new float[][]{
                {-1, 242}, {44, 242}, {90, 242}, {136, 242}, {182, 242}, {226, 242},
                {272, 192}, {272, 146}, {272, 100}, {272, 56}, {272, 10}, {272, -36},
                {320, -36}, {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148},
                {368, 194}, {414, 240}, {460, 240}, {506, 240}, {550, 240}, {596, 240},
                {642, 240}, {642, 288}, {642, 334}, {596, 334}, {550, 334}, {504, 334},
                {460, 334}, {414, 334}, {368, 380}, {368, 426}, {368, 472}, {368, 518},
                {368, 564}, {368, 610}, {320, 610}, {272, 608}, {272, 562}, {272, 516},
                {272, 470}, {272, 424}, {272, 380}, {228, 336}, {182, 336}, {136, 336},
                {90, 336},
                {45, 336}, {-1, 336}, {-1, 290},
                {44, 290}, {90, 290}, {136, 290}, {182, 290}, {228, 290}, {274, 290}
        };
        pathPointsA = new float[][]{
                {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148}, {368, 194},
                {414, 240}, {460, 240}, {506, 240}, {550, 240}, {596, 240}, {642, 240},
                {642, 288}, {642, 334},
                {596, 334}, {550, 334}, {504, 334}, {460, 334}, {414, 334},
                {368, 380}, {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {272, 608}, {272, 562},
                {272, 516}, {272, 470}, {272, 424}, {272, 380}, {228, 336}, {182, 336},
                {136, 336}, {90, 336}, {45, 336}, {-1, 336}, {-1, 290}, {-1, 242}, {44, 242}, {90, 242}, {136, 242}, {182, 242},
                {226, 242},
                {272, 192}, {272, 146}, {272, 100}, {272, 56}, {272, 10}, {272, -36}, {320, -36}, {320, 10}, {320, 56}, {320, 102},
                {320, 148},
                {320, 194}, {320, 240}
        };
        // The lists are rebuilt from scratch, so calling this again discards nodes and setCanKill
        // flags from any earlier call.
        leftTrack = new ArrayList<>();
        bottomLeftSeats = new ArrayList<>();
        bluePlayers = new ArrayList<>();
        bottomRightSeats = new ArrayList<>();

        for (int i = 0; i < pathPointsA.length; i++) {
            PathNode node = new PathNode();
            int offset = 43;
            // The 43 offset keeps every denominator at least 42, because the smallest raw x is -1,
            // so the y formula never divides by zero; raw y values such as -36 only appear in the
            // numerator.
            float x = scaleToScreen(pathPointsA[i][0] + offset);
            // y is multiplied by the same factor x / (rawX + 43) that scaleToScreen applied to x.
            // For {272, 608}: rawX + 43 = 315 and rawY + 43 = 651, so if scaleToScreen returns
            // 630, y = 630 * 651 / 315 = 1302.
            float y = x * (pathPointsA[i][1] + offset) / (pathPointsA[i][0] + offset);
            node.setX(x);
            node.setY(y);
            leftTrack.add(node);

            // Index 1 is the list's second cell; all four token positions for this seat are set to
            // it, and the int casts drop the fractional part.
            if (i == 1) {
                mainTokenX3 = (int) x;
                mainTokenY3 = (int) y;
                mainTokenX1 = (int) x;
                mainTokenY1 = (int) y;
                mainTokenX2 = (int) x;
                mainTokenY2 = (int) y;
                mainTokenX4 = (int) x;
                mainTokenY4 = (int) y;
            }
        }

        // Safe cells where tokens cannot be captured
        leftTrack.get(1).setCanKill(false);
        // The indices repeat every 13 cells, 1, 14, 27, 40 and 9, 22, 35, 48, and they count from
        // the start of each list, so every seat gets the same pattern relative to its own start.
        leftTrack.get(9).setCanKill(false);
        leftTrack.get(14).setCanKill(false);
        leftTrack.get(22).setCanKill(false);
        leftTrack.get(27).setCanKill(false);
        leftTrack.get(35).setCanKill(false);
        leftTrack.get(40).setCanKill(false);
        leftTrack.get(48).setCanKill(false);



        // This loop uses a literal 58 instead of pathA.length; pathA holds exactly 58 points, so
        // the two agree only while the table keeps that size.
        for (int i = 0; i < 58; i++) {
            PathNode node = new PathNode();
            int offset = 43;
            float x = scaleToScreen(pathA[i][0] + offset);
            float y = x * (pathA[i][1] + offset) / (pathA[i][0] + offset);
            node.setX(x);
            node.setY(y);
            bottomLeftSeats.add(node);

            if (i == 1) {
                firstTokenX = (int) x;
                firstTokenY = (int) y;
                seat14TokenX = (int) x;
                seat14Top = (int) y;
                seat15TokenX = (int) x;
                boardSize2 = (int) y;
                fourthTokenX = (int) x;
                boardHeight = (int) y;
            }
        }
        // These are the same eight relative indices as for leftTrack, because pathA follows the
        // same cell order from its own start.
        bottomLeftSeats.get(1).setCanKill(false);
        bottomLeftSeats.get(9).setCanKill(false);
        bottomLeftSeats.get(14).setCanKill(false);
        bottomLeftSeats.get(22).setCanKill(false);
        bottomLeftSeats.get(27).setCanKill(false);
        bottomLeftSeats.get(35).setCanKill(false);
        bottomLeftSeats.get(40).setCanKill(false);
        bottomLeftSeats.get(48).setCanKill(false);

        logMessage("One Player path ---> " + bottomLeftSeats.toString());

        // pathPointsC starts on the left arm at {-1, 242} and its last six points run along y =
        // 290 toward the centre.
        for (int i = 0; i < pathPointsC.length; i++) {
            PathNode node = new PathNode();
            int offset = 43;
            float x = scaleToScreen(pathPointsC[i][0] + offset);
            float y = x * (pathPointsC[i][1] + offset) / (pathPointsC[i][0] + offset);
            node.setX(x);
            node.setY(y);
            bluePlayers.add(node);

            if (i == 1) {
                blueSlot0X = (int) x;
                blueSlot0Y = (int) y;
                blueSlot1X = (int) x;
                tokenWidth = (int) y;
                blueSlot2X = (int) x;
                tokenHeight = (int) y;
                blueSlot3X = (int) x;
                blueSlot3Y = (int) y;
            }
        }

        // The same capture-free indices are applied; they stay in range because pathPointsC also
        // has 58 points.
        bluePlayers.get(1).setCanKill(false);
        bluePlayers.get(9).setCanKill(false);
        bluePlayers.get(14).setCanKill(false);
        bluePlayers.get(22).setCanKill(false);
        bluePlayers.get(27).setCanKill(false);
        bluePlayers.get(35).setCanKill(false);
        bluePlayers.get(40).setCanKill(false);
        bluePlayers.get(48).setCanKill(false);

        // homeTrackPoints starts at {642, 334} on the right arm, and its last seven points run
        // left along y = 288.
        for (int i = 0; i < homeTrackPoints.length; i++) {
            PathNode node = new PathNode();
            int offset = 43;
            float x = scaleToScreen(homeTrackPoints[i][0] + offset);
            float y = x * (homeTrackPoints[i][1] + offset) / (homeTrackPoints[i][0] + offset);
            node.setX(x);
            node.setY(y);
            bottomRightSeats.add(node);

            // boardWidth receives an x coordinate here, next to the green slot fields, and its
            // initial 576 is replaced.
            if (i == 1) {
                greenSlot0X = (int) x;
                greenSlot0Y = (int) y;
                greenSlot1X = (int) x;
                greenSlot1Y = (int) y;
                greenSlot2X = (int) x;
                greenSlot2Y = (int) y;
                boardWidth = (int) x;
                greenSlot3Y = (int) y;
            }
        }
        // These are the last capture-free markings; after them every list has its flags set for
        // all eight relative indices.
        bottomRightSeats.get(1).setCanKill(false);
        bottomRightSeats.get(9).setCanKill(false);
        bottomRightSeats.get(14).setCanKill(false);
        bottomRightSeats.get(22).setCanKill(false);
        bottomRightSeats.get(27).setCanKill(false);
        bottomRightSeats.get(35).setCanKill(false);
        bottomRightSeats.get(40).setCanKill(false);
        bottomRightSeats.get(48).setCanKill(false);
        // Replacing the array marks all four seats as not yet initialised, so callers that check
        // these flags will set each seat up again.
        pathInitialized = new boolean[4];
    }

}
