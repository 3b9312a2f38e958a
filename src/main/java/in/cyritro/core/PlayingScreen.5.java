/*
 * Drives token moves on the playing screen for one seat. setupTokenClicks clears the four token
 * buttons' listeners and, when the seat code is 300, gives each button a handler that moves its
 * token along bottomLeftSeats by the current dice value. Each handler checks the token's
 * PlayerSeat, throttles taps through the shared lastMoveTime, updates occupancy in the PathNode
 * lists, starts animateTokenStep, sends a "MUK" analytics record about a possible kill, and in
 * most paths ends the turn with resetTurnButtons. After wiring, the same method marks every token
 * that can move with an animated background and an endless bounce, or ends the turn at once when
 * none can move. The seats array, the four buttons, the PathNode lists and the home coordinates
 * must all be set before the method runs, since it uses them without null checks.
 */
package in.cyritro.core;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AnalyticsLogger;
import unnamed.BoardController;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PathNode;
import unnamed.PlayerSeat;

/**
 * Activity for the board game screen. It receives clicks through View.OnClickListener and game
 * callbacks through GameEventListener, and keeps the board state in public fields that
 * setupTokenClicks and its click handlers read and change on the UI thread.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public BoardController boardController;
    /**
     * One PlayerSeat per token of the local seat. Index 0 to 3 pairs with firstTokenButton,
     * leaveButton, doneButton and actionButton, whose handlers add the ids 9, 10, 11 and 12 to
     * path nodes.
     */
    public final PlayerSeat[] seats = new PlayerSeat[4];
    /**
     * Home X and Y of the token on actionButton. When that token enters the board, they are passed
     * to animateTokenStep both as the start point and as the home point.
     */
    public int fourthTokenStartX = 180;
    public int fourthTokenStartY = 546;
    /**
     * Width forced onto a token button's FrameLayout params before every regular move; it is
     * paired with tokenHeight.
     */
    public int tokenWidth = 40;
    public final ImageView[] destRow1Images = new ImageView[4];
    /**
     * Holds the last background animation started while highlighting movable tokens. Each movable
     * token overwrites it, so after setup it refers only to the last of the four that qualified.
     */
    public AnimationDrawable diceAnimation;
    public TextView balanceText;
    /**
     * Elapsed-realtime stamp of the last accepted tap. All four handlers share this one value, so
     * a tap on any token within 400 ms of an accepted tap on another token is ignored too.
     */
    public long lastMoveTime = 0L;
    public boolean animating = false;
    public LinearLayout containerLayout;
    public ImageView iconImage;
    public ImageView backgroundImage;
    public ImageView overlayImage;
    public RelativeLayout rootLayout;
    public Button firstTokenButton;
    public Button leaveButton;
    public Button doneButton;
    public Button actionButton;
    /**
     * Three other tracks. The handlers search them with indexOf for the landing node of this
     * seat's token, to gather the ids already standing there.
     */
    public ArrayList<PathNode> leftTrack;
    public ArrayList<PathNode> bottomRightSeats;
    public ArrayList<PathNode> bluePlayers;
    /**
     * Path walked by this seat's tokens. A token leaves home onto index 1 and then advances by the
     * dice value, and each PathNode records which token ids stand on it.
     */
    public ArrayList<PathNode> bottomLeftSeats;
    /**
     * Home coordinates of the token on leaveButton (seat14Left, seat14Top) and of the token on
     * doneButton (seat15Left, boardSize2). They are used as start and home points for
     * animateTokenStep.
     */
    public int seat14Left = 104;
    public int seat14Top = 470;
    public int seat15Left = 180;
    public int boardSize2 = 470;
    /**
     * Home coordinates of the token on firstTokenButton, used the same way as the other home
     * pairs.
     */
    public int firstTokenStartX = 104;
    public int firstTokenStartY = 546;
    public int tokenSpacing = 72;
    /**
     * Height forced onto a token button's params before every regular move.
     */
    public int tokenHeight = 70;

    /**
     * Rebinds the four token buttons for a new turn of the given seat code. The handlers capture
     * playerPositionIndex but call getDiceValue at tap time, so a tap uses the dice value current
     * then, not the one when the listeners were set.
     */
    public void setupTokenClicks(int playerSeat) {

        // Listeners are dropped first so that handlers from an earlier turn never fire. For any
        // seat code other than 300, the buttons stay without listeners after this method.
        firstTokenButton.setOnClickListener(null);

        leaveButton.setOnClickListener(null);

        doneButton.setOnClickListener(null);

        actionButton.setOnClickListener(null);

        // Final so the click lambdas can capture it; every dice lookup in this method goes through
        // this index.
        final int playerPositionIndex = getSeatFromCode(playerSeat);

        // All wiring and highlighting happens only for seat code 300; any other value leaves the
        // method once the listeners are cleared.
        if (playerSeat == 300) {
            {
                // Token 0, id 9, reported as kukari 0. A tap does nothing when the token is
                // already home or when canKukriMove rejects the current dice value.
                this.firstTokenButton.setOnClickListener(v -> {
                    if (!seats[0].isReachHome()) {
                        // canKukriMove is asked again with the dice value at tap time, repeating
                        // the check used below to highlight the token.
                        if (seats[0].canKukriMove(getDiceValue(playerPositionIndex))) {

                            logMessage("UNDO DELAY TIME -1 ");
                            // Ignore taps that come within 400 ms of the last move.
                            if (SystemClock.elapsedRealtime() - lastMoveTime < 400L)
                                return;
                            // Stamped before the check for a 6, so even a rejected entry attempt
                            // restarts the 400 ms window.
                            lastMoveTime = SystemClock.elapsedRealtime();

                            // getIsMoved false means the token has not entered the path yet, and
                            // entering needs a 6.
                            if (!seats[0].getIsMoved()) {

                                if (getDiceValue(playerPositionIndex) == 6) {
                                    // Entry always lands on index 1 whatever the roll. A 6 from
                                    // home puts the token on bottomLeftSeats[1], not six cells
                                    // ahead.
                                    seats[0].setCurrentPosition(1);

                                    // Occupancy is recorded before the kill check, so the landing
                                    // node's player list already contains 9 when its size is
                                    // tested below.
                                    bottomLeftSeats.get(1).addPlayer(9);

                                    // The true flag, together with the home coordinates, starts
                                    // the animation from the token's home spot rather than from a
                                    // path index.
                                    animateTokenStep(firstTokenButton, firstTokenStartX, firstTokenStartY, bottomLeftSeats, true, firstTokenStartX, firstTokenStartY, playerSeat);
                                    // The record is sent under the event name MUK whether or not a
                                    // kill is found; with no kill it carries wk false.
                                    JSONObject kills = new JSONObject();
                                    try {

                                        // Collect the other tokens on the landing cell when a kill is possible there.
                                        ArrayList<Integer> playerIds = new ArrayList<>();

                                        // Ids are gathered only when the node allows a kill and
                                        // its own list holds exactly one id. Each other track that
                                        // contains the node, as judged by indexOf, adds that
                                        // node's ids, so a node found in two tracks contributes
                                        // its ids twice.
                                        if (bottomLeftSeats.get(1).isCanKill() && (bottomLeftSeats.get(1).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 1 => " + playerIds.toString());
                                        // Exactly one collected id reports wk true, with okukari
                                        // from getSeatIndex and osi from getSeatFromPosition for
                                        // that id. Zero ids, or more than one (for example [3, 3]
                                        // gathered from two tracks), report wk false.
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        // kukari carries the index 0 to 3 of the token that moved,
                                        // here 0.
                                        kills.put("kukari",0);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }

                                } else {
                                    // Without a 6 the token stays home and the turn buttons are
                                    // not reset, so the player can still pick another token.
                                    Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                // Worked example: a token on index 4 with a roll of 3 gets
                                // targetIndex 7.
                                int currentIndex = seats[0].getCurrentPosition();
                                int steps = getDiceValue(playerPositionIndex);
                                int targetIndex = currentIndex + steps;

                                // The cast requires the button to sit in a FrameLayout; any other
                                // parent would throw ClassCastException here.
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) firstTokenButton.getLayoutParams();
                                layoutParams.width = tokenWidth;
                                layoutParams.height = tokenHeight;
                                // The button is snapped to its current node before animating, so
                                // the animation starts from the cell recorded in PlayerSeat.
                                firstTokenButton.setX(bottomLeftSeats.get(currentIndex).getX());
                                firstTokenButton.setY(bottomLeftSeats.get(currentIndex).getY());

                                // Moves past the end of the path are not applied. With a path of
                                // size 10, index 6 plus a roll of 5 gives 11, and nothing in the
                                // seat or the nodes changes.
                                if (targetIndex < bottomLeftSeats.size()) {
                                    // Removing the id from the old node before adding it to the
                                    // new one keeps id 9 on exactly one node of this path.
                                    bottomLeftSeats.get(currentIndex).removePlayer(9);
                                    bottomLeftSeats.get(targetIndex).addPlayer(9);

                                    seats[0].setCurrentPosition(targetIndex);
                                    // arrangeKukriAtSamePlace receives the vacated index after the
                                    // player lists and the seat position have been updated, so it
                                    // reads them as they stand after the move.
                                    arrangeKukriAtSamePlace(playerSeat,currentIndex,true);

                                    // The false flag animates along the path from currentIndex to
                                    // targetIndex; the home coordinates are still passed.
                                    animateTokenStep(firstTokenButton, currentIndex, targetIndex, bottomLeftSeats, false, firstTokenStartX, firstTokenStartY, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();
                                        // Same gathering as at entry, but on the target node,
                                        // which already holds id 9 at this point.
                                        if (bottomLeftSeats.get(targetIndex).isCanKill() && (bottomLeftSeats.get(targetIndex).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 1 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",0);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }
                                }

                            }


                            // For this token, the turn is reset after any accepted tap that got
                            // past the check for a 6, including a roll whose target lay past the
                            // end of the path.
                            resetTurnButtons(playerSeat);
                        }
                    }
                });
            }
            {

                // Token 1, id 10, reported as kukari 1, with home at seat14Left and seat14Top.
                // Unlike token 0, it calls resetTurnButtons only inside the branches that actually
                // move the token.
                this.leaveButton.setOnClickListener(v -> {
                    if (!seats[1].isReachHome()) {
                        if (seats[1].canKukriMove(getDiceValue(playerPositionIndex))) {

                            if (SystemClock.elapsedRealtime() - lastMoveTime < 400L)
                                return;
                            lastMoveTime = SystemClock.elapsedRealtime();

                            // Debug line logging whether the token is home, the negated move check
                            // and the seat's text form.
                            logMessage("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 2 ::::: " + seats[1].isReachHome() + " " + !seats[1].canKukriMove(getDiceValue(playerPositionIndex)) + " " + seats[1].toString());

                            if (!seats[1].getIsMoved()) {

                                if (getDiceValue(playerPositionIndex) == 6) {
                                    // Entry again lands on index 1, and id 10 is added there
                                    // before the kill check.
                                    seats[1].setCurrentPosition(1);
                                    bottomLeftSeats.get(1).addPlayer(10);

                                    // leaveButton enters with its own home coordinates as both the
                                    // start point and the home point.
                                    animateTokenStep(leaveButton, seat14Left, seat14Top, bottomLeftSeats, true, seat14Left, seat14Top, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();

                                        if (bottomLeftSeats.get(1).isCanKill() && (bottomLeftSeats.get(1).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 2 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",1);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }

                                    // The turn ends only after a successful entry; a roll other
                                    // than 6 leaves the buttons active.
                                    resetTurnButtons(playerSeat);
                                } else {
                                    Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Same arithmetic as token 0: position plus dice value, checked
                                // against the path size below.
                                int currentIndex = seats[1].getCurrentPosition();
                                int steps = getDiceValue(playerPositionIndex);
                                int targetIndex = currentIndex + steps;

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leaveButton.getLayoutParams();
                                layoutParams.width = tokenWidth;
                                layoutParams.height = tokenHeight;
                                leaveButton.setX(bottomLeftSeats.get(currentIndex).getX());
                                leaveButton.setY(bottomLeftSeats.get(currentIndex).getY());

                                // An out-of-range target changes nothing and leaves the turn
                                // buttons untouched, since resetTurnButtons sits inside this
                                // block.
                                if (targetIndex < bottomLeftSeats.size()) {
                                    bottomLeftSeats.get(currentIndex).removePlayer(10);
                                    bottomLeftSeats.get(targetIndex).addPlayer(10);
                                    seats[1].setCurrentPosition(targetIndex);
                                    arrangeKukriAtSamePlace(playerSeat,currentIndex,true);

                                    animateTokenStep(leaveButton, currentIndex, targetIndex, bottomLeftSeats, false, seat14Left, seat14Top, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();
                                        // Kill check on the target node, made after id 10 has been
                                        // moved there.
                                        if (bottomLeftSeats.get(targetIndex).isCanKill() && (bottomLeftSeats.get(targetIndex).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 2 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",1);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }

                                    resetTurnButtons(playerSeat);
                                }
                            }

                        }
                    }
                });
            }
            {
                // Token 2, id 11, reported as kukari 2, with home at seat15Left and boardSize2.
                this.doneButton.setOnClickListener(v -> {
                    if (!seats[2].isReachHome()) {
                        if (seats[2].canKukriMove(getDiceValue(playerPositionIndex))) {

                            if (SystemClock.elapsedRealtime() - lastMoveTime < 400L)
                                return;
                            lastMoveTime = SystemClock.elapsedRealtime();

                            logMessage("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 3 ::::: " + seats[2].isReachHome() + " " + !seats[2].canKukriMove(getDiceValue(playerPositionIndex)) + " " + seats[2].toString());

                            if (!seats[2].getIsMoved()) {

                                if (getDiceValue(playerPositionIndex) == 6) {
                                    // Token 2 enters at index 1 like the others, adding id 11
                                    // before the kill check.
                                    seats[2].setCurrentPosition(1);
                                    bottomLeftSeats.get(1).addPlayer(11);

                                    // boardSize2 serves here as this token's home Y coordinate.
                                    animateTokenStep(doneButton, seat15Left, boardSize2, bottomLeftSeats, true, seat15Left, boardSize2, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();

                                        if (bottomLeftSeats.get(1).isCanKill() && (bottomLeftSeats.get(1).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 3 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",2);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }

                                    resetTurnButtons(playerSeat);
                                } else {
                                    Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Regular move for token 2, using the same index arithmetic and
                                // path-size bound as the other tokens.
                                int currentIndex = seats[2].getCurrentPosition();
                                int steps = getDiceValue(playerPositionIndex);
                                int targetIndex = currentIndex + steps;

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) doneButton.getLayoutParams();
                                layoutParams.width = tokenWidth;
                                layoutParams.height = tokenHeight;
                                doneButton.setX(bottomLeftSeats.get(currentIndex).getX());
                                doneButton.setY(bottomLeftSeats.get(currentIndex).getY());

                                if (targetIndex < bottomLeftSeats.size()) {
                                    bottomLeftSeats.get(currentIndex).removePlayer(11);
                                    bottomLeftSeats.get(targetIndex).addPlayer(11);

                                    seats[2].setCurrentPosition(targetIndex);
                                    arrangeKukriAtSamePlace(playerSeat,currentIndex,true);

                                    animateTokenStep(doneButton, currentIndex, targetIndex, bottomLeftSeats, false, seat15Left, boardSize2, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();
                                        if (bottomLeftSeats.get(targetIndex).isCanKill() && (bottomLeftSeats.get(targetIndex).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 3 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",2);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }
                                }

                                // This call sits after the range check, so for token 2 the turn is
                                // reset even when the target lay past the end of the path and
                                // nothing moved.
                                resetTurnButtons(playerSeat);
                            }

                        }
                    }
                });
            }
            {
                // Token 3, id 12, reported as kukari 3, with home at fourthTokenStartX and
                // fourthTokenStartY.
                this.actionButton.setOnClickListener(v -> {
                    if (!seats[3].isReachHome()) {
                        if (seats[3].canKukriMove(getDiceValue(playerPositionIndex))) {

                            if (SystemClock.elapsedRealtime() - lastMoveTime < 400L)
                                return;
                            lastMoveTime = SystemClock.elapsedRealtime();

                            logMessage("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 4 ::::: " + seats[3].isReachHome() + " " + !seats[3].canKukriMove(getDiceValue(playerPositionIndex)) + " " + seats[3].toString());

                            if (!seats[3].getIsMoved()) {

                                if (getDiceValue(playerPositionIndex) == 6) {
                                    {
                                        // Here the entry animation starts before the seat position
                                        // and node occupancy are set, the reverse of the other
                                        // three tokens. animateTokenStep therefore runs while
                                        // seats[3] still holds its old position.
                                        animateTokenStep(actionButton, fourthTokenStartX, fourthTokenStartY, bottomLeftSeats, true, fourthTokenStartX, fourthTokenStartY, playerSeat);
                                        seats[3].setCurrentPosition(1);
                                        bottomLeftSeats.get(1).addPlayer(12);

                                        JSONObject kills = new JSONObject();
                                        try {

                                            ArrayList<Integer> playerIds = new ArrayList<>();

                                            // Kill check on index 1, made after id 12 has been
                                            // added there.
                                            if (bottomLeftSeats.get(1).isCanKill() && (bottomLeftSeats.get(1).getPlayers().size() == 1)) {
                                                int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(1));
                                                if (canKillIndex != -1) {
                                                    playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                                }
                                                int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(1));
                                                if (canKillIndex1 != -1) {
                                                    playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                                }
                                                int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(1));
                                                if (canKillIndex2 != -1) {
                                                    playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                                }
                                            }
                                            logMessage("CHECK KILLED KUKRI : ONE 4 => " + playerIds.toString());
                                            if (playerIds.size() == 1) {
                                                kills.put("wk", true);
                                                kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                                kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                            } else {
                                                kills.put("wk", false);
                                            }
                                            kills.put("kukari",3);
                                            AnalyticsLogger.send(kills, "MUK");
                                        } catch(JSONException je) {
                                            ErrorLogger.report(je);
                                        }
                                    }

                                    // The turn ends after a successful entry; without a 6, the
                                    // toast shows and the buttons stay live.
                                    resetTurnButtons(playerSeat);
                                } else {
                                    Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                int currentIndex = seats[3].getCurrentPosition();
                                int steps = getDiceValue(playerPositionIndex);
                                int targetIndex = currentIndex + steps;

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) actionButton.getLayoutParams();
                                layoutParams.width = tokenWidth;
                                layoutParams.height = tokenHeight;
                                actionButton.setX(bottomLeftSeats.get(currentIndex).getX());
                                actionButton.setY(bottomLeftSeats.get(currentIndex).getY());

                                // Same bound as the other tokens: a target at or beyond the path
                                // size moves nothing.
                                if (targetIndex < bottomLeftSeats.size()) {
                                    bottomLeftSeats.get(currentIndex).removePlayer(12);
                                    bottomLeftSeats.get(targetIndex).addPlayer(12);

                                    seats[3].setCurrentPosition(targetIndex);
                                    arrangeKukriAtSamePlace(playerSeat,currentIndex,true);

                                    animateTokenStep(actionButton, currentIndex, targetIndex, bottomLeftSeats, false, fourthTokenStartX, fourthTokenStartY, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();
                                        if (bottomLeftSeats.get(targetIndex).isCanKill() && (bottomLeftSeats.get(targetIndex).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 4 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",3);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }
                                }


                                // As with token 2, the reset runs whether or not the target was in
                                // range.
                                resetTurnButtons(playerSeat);
                            }
                        }
                    }
                });
            }

            // Collects the seats whose token can move with the current roll; its size decides
            // below whether the turn waits for a tap.
            ArrayList<PlayerSeat> movablePositions = new ArrayList<>();

            // Each token's check sits in its own try, so a failure on one token, such as a
            // background that is not an AnimationDrawable, is reported and the other tokens are
            // still checked.
            try {
                // The dice value is looked up again for each token, always through the same
                // playerPositionIndex.
                if (seats[0].canKukriMove(getDiceValue(playerPositionIndex))) {
                    movablePositions.add(seats[0]);
                    // The selected-state drawable is set, then read back and cast. The cast only
                    // holds if that resource inflates to an AnimationDrawable.
                    firstTokenButton.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
                    diceAnimation = (AnimationDrawable) firstTokenButton.getBackground();
                    diceAnimation.start();
                    // Raised above overlapping sibling views so the highlighted token is drawn on
                    // top.
                    firstTokenButton.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            try {
                if (seats[1].canKukriMove(getDiceValue(playerPositionIndex))) {
                    movablePositions.add(seats[1]);
                    leaveButton.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
                    diceAnimation = (AnimationDrawable) leaveButton.getBackground();
                    diceAnimation.start();
                    leaveButton.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            try {
                if (seats[2].canKukriMove(getDiceValue(playerPositionIndex))) {
                    movablePositions.add(seats[2]);
                    doneButton.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
                    diceAnimation = (AnimationDrawable) doneButton.getBackground();
                    diceAnimation.start();
                    doneButton.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            try {
                if (seats[3].canKukriMove(getDiceValue(playerPositionIndex))) {
                    movablePositions.add(seats[3]);
                    actionButton.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
                    diceAnimation = (AnimationDrawable) actionButton.getBackground();
                    diceAnimation.start();
                    actionButton.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            logMessage("MOVABLE KUKRIs FOR PLAYER arrayOf([POSITION, ID]) => " + movablePositions.toString());
            if (movablePositions.size() > 0) {
                // A new animation is built for each movable token, so each button gets its own
                // instance.
                for (PlayerSeat data: movablePositions) {
                    // Endless up-and-down bounce marking the tokens that can move.
                    TranslateAnimation showAnimation = new TranslateAnimation(0, 0, 0, scaleHeight(-7));
                    showAnimation.setDuration(300);
                    // Tension 5.0 makes each stroke overshoot its end and settle back, which gives
                    // the bounce.
                    OvershootInterpolator bounce = new OvershootInterpolator(5.0f);
                    showAnimation.setInterpolator(bounce);
                    showAnimation.setRepeatCount(Animation.INFINITE);
                    showAnimation.setRepeatMode(Animation.REVERSE);
                    // With fillAfter false, the button is drawn at its layout position again once
                    // the animation is cleared.
                    showAnimation.setFillAfter(false);

                    // Ids 9 to 12 map to the four buttons in the same order as seats 0 to 3; an id
                    // outside this range gets no bounce.
                    if (data.getId() == 9) {
                        // Any running animation is cleared first, so a bounce from an earlier turn
                        // does not stay attached.
                        if (firstTokenButton.getAnimation() != null) {
                            firstTokenButton.clearAnimation();
                        }

                        // Posting defers the start to the button's message queue, so it runs after
                        // the current work on the UI thread, including the background change
                        // above.
                        firstTokenButton.post(() -> {
                            firstTokenButton.startAnimation(showAnimation);
                            firstTokenButton.bringToFront();
                        });
                    }

                    if (data.getId() == 10) {
                        if (leaveButton.getAnimation() != null) {
                            leaveButton.clearAnimation();
                        }

                        leaveButton.post(() -> {
                            leaveButton.startAnimation(showAnimation);
                            leaveButton.bringToFront();
                        });
                    }

                    if (data.getId() == 11) {
                        if (doneButton.getAnimation() != null) {
                            doneButton.clearAnimation();
                        }

                        doneButton.post(() -> {
                            doneButton.startAnimation(showAnimation);
                            doneButton.bringToFront();
                        });
                    }

                    if (data.getId() == 12) {
                        if (actionButton.getAnimation() != null) {
                            actionButton.clearAnimation();
                        }

                        actionButton.post(() -> {
                            actionButton.startAnimation(showAnimation);
                            actionButton.bringToFront();
                        });
                    }
                }
            }

            // With no movable token, resetTurnButtons is called at once, since no handler could
            // pass canKukriMove and reach its own reset.
            if (movablePositions.size() == 0) {
                resetTurnButtons(playerSeat);
            }
        }
    }
}
