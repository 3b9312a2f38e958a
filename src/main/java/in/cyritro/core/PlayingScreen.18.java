/*
 * Places the game's sixteen piece buttons on screen from server position arrays and then re-stacks
 * them so that their draw order matches their vertical position. moveSeatPieces picks one of four
 * tracks by comparing the seat index against four int fields, then updates each piece's button,
 * its PlayerSeat position and the node it lands on. It finally marks how many of that seat's
 * pieces are home. applyZOrder reads the piece ids recorded on the track nodes, so it gives a
 * current layering only after moveSeatPieces has recorded the latest moves.
 */
package in.cyritro.core;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import unnamed.DebugLog;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.ZOrderEntry;

/**
 * Screen activity holding four groups of four piece buttons, four path-node lists and fixed
 * home-slot coordinates. Its methods turn position data into button placement and z-order.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    //---instance attributes---
    public RelativeLayout rootLayout;
    public LottieAnimationView animationView;
    /**
     * Indexed directly by piece id in applyZOrder: ids 1-4, 5-8, 9-12 and 13-16 appear in the
     * shown code, so every id stored on a node must lie in 0..16 or indexing throws.
     */
    public final Button[] cellButtons = new Button[17];
    /**
     * Named piece buttons that moveSeatPieces moves and hides. The team100 buttons carry ids 1-4,
     * team200 ids 5-8 and team400 ids 13-16.
     */
    public Button team100Button1, team100Button2, team100Button3, team100Button4;
    public Button team200Button1, team200Button2, team200Button3, team200Button4;
    public Button team400Button1, team400Button2, team400Button3, team400Button4;
    /**
     * The four buttons for the track whose pieces carry ids 9-12. moveSeatPieces moves them in the
     * order firstTokenButton, leaveButton, doneButton, actionButton, matching entries 0-3 of the
     * position array.
     */
    public Button firstTokenButton, leaveButton, doneButton, actionButton;
    /**
     * Per-team piece state, indexed by the position of the entry in the incoming JSON array.
     * setCurrentPosition receives the node index, or 0 for a piece at home, and isReachHome is
     * then asked whether that piece has finished.
     */
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team300Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];
    /**
     * Path nodes per track. leftTrack takes ids 1-4, bluePlayers takes 13-16, bottomRightSeats
     * takes 5-8 and bottomLeftSeats takes 9-12. moveSeatPieces addresses them at index pos+1, and
     * applyZOrder scans all four lists.
     */
    public ArrayList<PathNode> leftTrack, bluePlayers, bottomRightSeats, bottomLeftSeats;
    /**
     * Home-slot coordinates for the leftTrack pieces when their position is -1. Pieces 0, 1, 2 and
     * 3 use the X3/Y3, X1/Y1, X2/Y2 and X4/Y4 pairs in that order, not in numeric order.
     */
    public int mainTokenX1 = 498, mainTokenY1 = 72, mainTokenX2 = 576, mainTokenY2 = 72;
    public int mainTokenX3 = 498, mainTokenY3 = 148, mainTokenX4 = 576, mainTokenY4 = 148;
    /**
     * Home-slot coordinates for the bottomRightSeats pieces. Piece 3 uses boardWidth and
     * greenSlot3Y as its pair.
     */
    public int greenSlot1X = 498, greenSlot1Y = 470, greenSlot2X = 576, greenSlot2Y = 470;
    public int greenSlot0X = 498, greenSlot0Y = 546, boardWidth = 576, greenSlot3Y = 546;
    /**
     * Home-slot coordinates for the bottomLeftSeats pieces. In order they are (firstTokenX,
     * firstTokenY), (seat14Left, seat14Top), (seat15Left, boardSize2) and (fourthTokenX,
     * boardHeight).
     */
    public int seat14Left = 104, seat14Top = 470, seat15Left = 180, boardSize2 = 470, firstTokenX = 104, firstTokenY = 546, fourthTokenX = 180, boardHeight = 546;
    /**
     * Home-slot coordinates for the bluePlayers pieces. Pieces 1 and 2 take their Y from
     * tokenWidth and tokenHeight, both 72.
     */
    public int blueSlot1X = 104, tokenWidth = 72, blueSlot2X = 180, tokenHeight = 72, blueSlot0X = 104, blueSlot0Y = 150, blueSlot3X = 180, blueSlot3Y = 150;
    public FrameLayout tableFrame;
    public TextView statusText;
    /**
     * Seat numbers that moveSeatPieces matches against, diceValue included. The comparisons run in
     * the order seat0Index, seat1Index, diceValue, seat2Index, and the first equal field wins.
     * With every field at its default of 0, seat 0 always lands in the bottomLeftSeats branch.
     */
    public int seat0Index = 0, seat1Index = 0, seat2Index = 0, diceValue = 0;
    /**
     * Four markers per track, given a coloured background for each piece that has reached home.
     * Rows 1, 2, 3 and 4 serve the bottomLeftSeats, bluePlayers, leftTrack and bottomRightSeats
     * branches.
     */
    public final ImageView[] destRow1Images = new ImageView[4];
    public final ImageView[] destRow2Images = new ImageView[4];
    public final ImageView[] destRow3Images = new ImageView[4];
    public final ImageView[] destRow4Images = new ImageView[4];

    /**
     * Each entry i of movementData is the position of piece i on the chosen track. For an entry p
     * of 0 or more, the piece goes to node p+1. An entry of -1 means the piece is at home:
     * position 0 and fixed coordinates. Entries past index 3 are read but change nothing. For
     * example, [-1, 3] on seat0Index puts firstTokenButton at (104, 546) with position 0, and
     * leaveButton on node 4 of bottomLeftSeats with position 4.
     */
    public final void moveSeatPieces(JSONArray movementData, int seatIndex) {
        logMessage("Kukri path SeatIndex " + seat0Index + " " + diceValue + " " + seat2Index + " " + seat1Index);
        // The first branch handles the bottomLeftSeats track, ids 9-12. It keeps the fixed button
        // order firstTokenButton, leaveButton, doneButton, actionButton for array entries 0-3.
        if (seatIndex == seat0Index) {
            logMessage("Kukri path of one : " + bottomLeftSeats.toString());
            // Counts pieces of this seat reported as home in this call. Only entries 0-3 can
            // increase it, so it never exceeds 4, the length of the destination image arrays.
            int reachedCount = 0;
            for (int i = 0; i < movementData.length(); i++) {
                // The try is inside the loop, so a bad entry is logged and the remaining entries
                // are still processed.
                try {
                    // getInt throws for an entry that is not numeric, and the catch below skips
                    // that entry.
                    int pos = movementData.getInt(i);
                    logMessage("Kukri of : SI : " + seatIndex + " is AT : " + pos + " " + i);
                    // Entries at or beyond the list size are ignored. An entry equal to size-1
                    // still passes, and get(size) then throws; the catch logs it, but this piece's
                    // button has already been made visible.
                    if (pos < bottomLeftSeats.size()) {
                        // Any value other than -1 is treated as a node position. A value below -1
                        // makes get(pos+1) throw, and the catch handles it.
                        if (pos != -1) {
                            if (i == 0) {
                                firstTokenButton.setVisibility(View.VISIBLE);
                                // Records piece id 9 on the target node. applyZOrder later reads
                                // these id lists to decide which buttons overlap on the same node.
                                bottomLeftSeats.get(pos + 1).addPlayer(9);
                                team300Players[0].setCurrentPosition(pos + 1);
                                firstTokenButton.setX(bottomLeftSeats.get(pos + 1).getX());
                                firstTokenButton.setY(bottomLeftSeats.get(pos + 1).getY());
                                // The position is stored before this check, so isReachHome sees
                                // the value just set. A finished piece is counted and its button
                                // hidden, leaving only its destination marker.
                                if (team300Players[0].isReachHome()) {
                                    reachedCount++;
                                    firstTokenButton.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 1) {
                                leaveButton.setVisibility(View.VISIBLE);
                                bottomLeftSeats.get(pos + 1).addPlayer(10);
                                team300Players[1].setCurrentPosition(pos + 1);
                                leaveButton.setX(bottomLeftSeats.get(pos + 1).getX());
                                leaveButton.setY(bottomLeftSeats.get(pos + 1).getY());
                                if (team300Players[1].isReachHome()) {
                                    reachedCount++;
                                    leaveButton.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 2) {
                                doneButton.setVisibility(View.VISIBLE);
                                bottomLeftSeats.get(pos + 1).addPlayer(11);
                                team300Players[2].setCurrentPosition(pos + 1);
                                doneButton.setX(bottomLeftSeats.get(pos + 1).getX());
                                doneButton.setY(bottomLeftSeats.get(pos + 1).getY());
                                if (team300Players[2].isReachHome()) {
                                    reachedCount++;
                                    doneButton.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 3) {
                                actionButton.setVisibility(View.VISIBLE);
                                bottomLeftSeats.get(pos + 1).addPlayer(12);
                                team300Players[3].setCurrentPosition(pos + 1);
                                actionButton.setX(bottomLeftSeats.get(pos + 1).getX());
                                actionButton.setY(bottomLeftSeats.get(pos + 1).getY());
                                if (team300Players[3].isReachHome()) {
                                    reachedCount++;
                                    actionButton.setVisibility(View.INVISIBLE);
                                }
                            }
                            logMessage("Kukri in Array : " + bottomLeftSeats.toString());
                        } else {
                            // Home case, pos == -1. The stored position becomes 0 and the button
                            // goes to its fixed slot; no node is given the piece id.
                            if (i == 0) {
                                firstTokenButton.setVisibility(View.VISIBLE);
                                team300Players[0].setCurrentPosition(pos + 1);
                                firstTokenButton.setX(firstTokenX);
                                firstTokenButton.setY(firstTokenY);
                            } else if (i == 1) {
                                leaveButton.setVisibility(View.VISIBLE);
                                team300Players[1].setCurrentPosition(pos + 1);
                                leaveButton.setX(seat14Left);
                                leaveButton.setY(seat14Top);
                            } else if (i == 2) {
                                doneButton.setVisibility(View.VISIBLE);
                                team300Players[2].setCurrentPosition(pos + 1);
                                doneButton.setX(seat15Left);
                                doneButton.setY(boardSize2);
                            } else if (i == 3) {
                                actionButton.setVisibility(View.VISIBLE);
                                team300Players[3].setCurrentPosition(pos + 1);
                                actionButton.setX(fourthTokenX);
                                actionButton.setY(boardHeight);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Swallows JSON and index errors for one entry only, so a malformed element
                    // cannot stop the other pieces from moving.
                    ErrorLogger.logException(e);
                }
            }
            // Colours the first reachedCount markers. With two pieces home, indices 0 and 1 get
            // the drawable and indices 2 and 3 keep their current background.
            for (int j = 0; j < reachedCount; j++) {
                destRow1Images[j].setBackgroundResource(com.bros.block.R.drawable.destiny_yellow);
            }
        } else if (seatIndex == seat1Index) {
            // The bottomRightSeats track with ids 5-8 and the team200 buttons. Here visibility is
            // set after the button is moved, so an index failure at get leaves the button
            // unchanged.
            int reachedCount = 0;
            for (int i = 0; i < movementData.length(); i++) {
                try {
                    int pos = movementData.getInt(i);
                    if (pos < bottomRightSeats.size()) {
                        if (pos != -1) {
                            if (i == 0) {
                                bottomRightSeats.get(pos + 1).addPlayer(5);
                                team200Players[0].setCurrentPosition(pos + 1);
                                team200Button1.setX(bottomRightSeats.get(pos + 1).getX());
                                team200Button1.setY(bottomRightSeats.get(pos + 1).getY());
                                team200Button1.setVisibility(View.VISIBLE);
                                if (team200Players[0].isReachHome()) {
                                    reachedCount++;
                                    team200Button1.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 1) {
                                bottomRightSeats.get(pos + 1).addPlayer(6);
                                team200Players[1].setCurrentPosition(pos + 1);
                                team200Button2.setX(bottomRightSeats.get(pos + 1).getX());
                                team200Button2.setY(bottomRightSeats.get(pos + 1).getY());
                                team200Button2.setVisibility(View.VISIBLE);
                                if (team200Players[1].isReachHome()) {
                                    reachedCount++;
                                    team200Button2.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 2) {
                                bottomRightSeats.get(pos + 1).addPlayer(7);
                                team200Players[2].setCurrentPosition(pos + 1);
                                team200Button3.setX(bottomRightSeats.get(pos + 1).getX());
                                team200Button3.setY(bottomRightSeats.get(pos + 1).getY());
                                team200Button3.setVisibility(View.VISIBLE);
                                if (team200Players[2].isReachHome()) {
                                    reachedCount++;
                                    team200Button3.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 3) {
                                bottomRightSeats.get(pos + 1).addPlayer(8);
                                team200Players[3].setCurrentPosition(pos + 1);
                                team200Button4.setX(bottomRightSeats.get(pos + 1).getX());
                                team200Button4.setY(bottomRightSeats.get(pos + 1).getY());
                                team200Button4.setVisibility(View.VISIBLE);
                                if (team200Players[3].isReachHome()) {
                                    reachedCount++;
                                    team200Button4.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // Home slots for team200. Entries 0-3 map to greenSlot0, greenSlot1,
                            // greenSlot2 and (boardWidth, greenSlot3Y).
                            if (i == 0) {
                                team200Players[0].setCurrentPosition(pos + 1);
                                team200Button1.setX(greenSlot0X);
                                team200Button1.setY(greenSlot0Y);
                                team200Button1.setVisibility(View.VISIBLE);
                            } else if (i == 1) {
                                team200Players[1].setCurrentPosition(pos + 1);
                                team200Button2.setX(greenSlot1X);
                                team200Button2.setY(greenSlot1Y);
                                team200Button2.setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                team200Players[2].setCurrentPosition(pos + 1);
                                team200Button3.setX(greenSlot2X);
                                team200Button3.setY(greenSlot2Y);
                                team200Button3.setVisibility(View.VISIBLE);
                            } else if (i == 3) {
                                team200Players[3].setCurrentPosition(pos + 1);
                                team200Button4.setX(boardWidth);
                                team200Button4.setY(greenSlot3Y);
                                team200Button4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            // The finished count for this track is shown on destRow4Images.
            for (int j = 0; j < reachedCount; j++) {
                destRow4Images[j].setBackgroundResource(com.bros.block.R.drawable.destiny_green);
            }
        } else if (seatIndex == diceValue) {
            // The bluePlayers track with ids 13-16, selected when seatIndex equals diceValue. The
            // results go to destRow2Images.
            int reachedCount = 0;
            for (int i = 0; i < movementData.length(); i++) {
                try {
                    int pos = movementData.getInt(i);
                    if (pos < bluePlayers.size()) {
                        if (pos != -1) {
                            if (i == 0) {
                                bluePlayers.get(pos + 1).addPlayer(13);
                                team400Players[0].setCurrentPosition(pos + 1);
                                team400Button1.setX(bluePlayers.get(pos + 1).getX());
                                team400Button1.setY(bluePlayers.get(pos + 1).getY());
                                team400Button1.setVisibility(View.VISIBLE);
                                if (team400Players[0].isReachHome()) {
                                    reachedCount++;
                                    team400Button1.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 1) {
                                bluePlayers.get(pos + 1).addPlayer(14);
                                team400Players[1].setCurrentPosition(pos + 1);
                                team400Button2.setX(bluePlayers.get(pos + 1).getX());
                                team400Button2.setY(bluePlayers.get(pos + 1).getY());
                                team400Button2.setVisibility(View.VISIBLE);
                                if (team400Players[1].isReachHome()) {
                                    reachedCount++;
                                    team400Button2.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 2) {
                                bluePlayers.get(pos + 1).addPlayer(15);
                                team400Players[2].setCurrentPosition(pos + 1);
                                team400Button3.setX(bluePlayers.get(pos + 1).getX());
                                team400Button3.setY(bluePlayers.get(pos + 1).getY());
                                team400Button3.setVisibility(View.VISIBLE);
                                if (team400Players[2].isReachHome()) {
                                    reachedCount++;
                                    team400Button3.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 3) {
                                bluePlayers.get(pos + 1).addPlayer(16);
                                team400Players[3].setCurrentPosition(pos + 1);
                                team400Button4.setX(bluePlayers.get(pos + 1).getX());
                                team400Button4.setY(bluePlayers.get(pos + 1).getY());
                                team400Button4.setVisibility(View.VISIBLE);
                                if (team400Players[3].isReachHome()) {
                                    reachedCount++;
                                    team400Button4.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // Home slots for team400. Entries 1 and 2 use tokenWidth and
                            // tokenHeight as their Y values, both 72.
                            if (i == 0) {
                                team400Players[0].setCurrentPosition(pos + 1);
                                team400Button1.setX(blueSlot0X);
                                team400Button1.setY(blueSlot0Y);
                                team400Button1.setVisibility(View.VISIBLE);
                            } else if (i == 1) {
                                team400Players[1].setCurrentPosition(pos + 1);
                                team400Button2.setX(blueSlot1X);
                                team400Button2.setY(tokenWidth);
                                team400Button2.setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                team400Players[2].setCurrentPosition(pos + 1);
                                team400Button3.setX(blueSlot2X);
                                team400Button3.setY(tokenHeight);
                                team400Button3.setVisibility(View.VISIBLE);
                            } else if (i == 3) {
                                team400Players[3].setCurrentPosition(pos + 1);
                                team400Button4.setX(blueSlot3X);
                                team400Button4.setY(blueSlot3Y);
                                team400Button4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            for (int j = 0; j < reachedCount; j++) {
                destRow2Images[j].setBackgroundResource(com.bros.block.R.drawable.destiny_blue);
            }
        } else if (seatIndex == seat2Index) {
            // The leftTrack track with ids 1-4. Unlike the other branches, entries 2 and 3 also
            // guard against pos+1 falling outside the list.
            int reachedCount = 0;
            for (int i = 0; i < movementData.length(); i++) {
                try {
                    int pos = movementData.getInt(i);
                    if (pos < leftTrack.size()) {
                        if (pos != -1) {
                            if (i == 0) {
                                leftTrack.get(pos + 1).addPlayer(1);
                                team100Players[0].setCurrentPosition(pos + 1);
                                team100Button1.setX(leftTrack.get(pos + 1).getX());
                                team100Button1.setY(leftTrack.get(pos + 1).getY());
                                team100Button1.setVisibility(View.VISIBLE);
                                if (team100Players[0].isReachHome()) {
                                    reachedCount++;
                                    team100Button1.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 1) {
                                leftTrack.get(pos + 1).addPlayer(2);
                                team100Players[1].setCurrentPosition(pos + 1);
                                team100Button2.setX(leftTrack.get(pos + 1).getX());
                                team100Button2.setY(leftTrack.get(pos + 1).getY());
                                team100Button2.setVisibility(View.VISIBLE);
                                if (team100Players[1].isReachHome()) {
                                    reachedCount++;
                                    team100Button2.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 2) {
                                // When pos+1 equals the size, this guard skips the move and
                                // setCurrentPosition. The button is still shown, and isReachHome
                                // below then judges the position stored by an earlier call.
                                if (leftTrack.size() > pos + 1) {
                                    // The inner try means a failure here is logged without
                                    // skipping the visibility and home checks that follow.
                                    try {
                                        leftTrack.get(pos + 1).addPlayer(3);
                                        team100Players[2].setCurrentPosition(pos + 1);
                                        team100Button3.setX(leftTrack.get(pos + 1).getX());
                                        team100Button3.setY(leftTrack.get(pos + 1).getY());
                                    } catch (Exception e) {
                                        ErrorLogger.logException(e);
                                    }
                                }
                                team100Button3.setVisibility(View.VISIBLE);
                                if (team100Players[2].isReachHome()) {
                                    reachedCount++;
                                    team100Button3.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 3) {
                                // The same guard as for entry 2, without an inner try. A failure
                                // inside would go to the outer catch and skip the visibility
                                // update.
                                if (leftTrack.size() > pos + 1) {
                                    leftTrack.get(pos + 1).addPlayer(4);
                                    team100Players[3].setCurrentPosition(pos + 1);
                                    team100Button4.setX(leftTrack.get(pos + 1).getX());
                                    team100Button4.setY(leftTrack.get(pos + 1).getY());
                                }
                                team100Button4.setVisibility(View.VISIBLE);
                                if (team100Players[3].isReachHome()) {
                                    reachedCount++;
                                    team100Button4.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // Home slots for team100. Entry 0 uses mainToken pair 3, entry 1 pair
                            // 1, entry 2 pair 2 and entry 3 pair 4.
                            if (i == 0) {
                                team100Players[0].setCurrentPosition(pos + 1);
                                team100Button1.setX(mainTokenX3);
                                team100Button1.setY(mainTokenY3);
                                team100Button1.setVisibility(View.VISIBLE);
                            } else if (i == 1) {
                                team100Players[1].setCurrentPosition(pos + 1);
                                team100Button2.setX(mainTokenX1);
                                team100Button2.setY(mainTokenY1);
                                team100Button2.setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                team100Players[2].setCurrentPosition(pos + 1);
                                team100Button3.setX(mainTokenX2);
                                team100Button3.setY(mainTokenY2);
                                team100Button3.setVisibility(View.VISIBLE);
                            } else if (i == 3) {
                                team100Players[3].setCurrentPosition(pos + 1);
                                team100Button4.setX(mainTokenX4);
                                team100Button4.setY(mainTokenY4);
                                team100Button4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            // The finished count for this track is shown on destRowThreeImages, here
            // destRow3Images.
            for (int j = 0; j < reachedCount; j++) {
                destRow3Images[j].setBackgroundResource(com.bros.block.R.drawable.destiny_red);
            }
        }
    }
    /**
     * Restacks every piece button from top of screen to bottom, so pieces on lower nodes draw over
     * those above. Both parameters are only logged and do not affect the result. Only nodes with a
     * non-negative Y and at least one recorded id take part.
     */
    public final void applyZOrder(int playerSeatIndex, int playerPieceIndex) {
        logMessage("Z order called ::::: " + playerSeatIndex + " " + playerPieceIndex);

        // Each entry pairs a node's Y with that node's id list. A node holding three ids adds
        // three entries with the same Y and list, so its buttons are restacked three times with
        // the same final order.
        ArrayList<ZOrderEntry> sortList = new ArrayList<>();

        // The lists are scanned in the order leftTrack, bluePlayers, bottomRightSeats,
        // bottomLeftSeats. Collections.sort is stable, so this order breaks ties between nodes
        // with equal Y.
        for (int listIndex = 0; listIndex < leftTrack.size(); listIndex++) {
            // Nodes with a negative Y or no ids are left out entirely, so their buttons keep
            // whatever stacking they had.
            if (leftTrack.get(listIndex).getY() >= 0 && leftTrack.get(listIndex).getPlayers().size() > 0) {
                for (int playerIdx = 0; playerIdx < leftTrack.get(listIndex).getPlayers().size(); playerIdx++) {
                    ZOrderEntry entry = new ZOrderEntry();
                    entry.setY(leftTrack.get(listIndex).getY());
                    entry.setArrayList(leftTrack.get(listIndex).getPlayers());
                    sortList.add(entry);
                }
            }
        }
        for (int listIndex = 0; listIndex < bluePlayers.size(); listIndex++) {
            if (bluePlayers.get(listIndex).getY() >= 0 && bluePlayers.get(listIndex).getPlayers().size() > 0) {
                for (int playerIdx = 0; playerIdx < bluePlayers.get(listIndex).getPlayers().size(); playerIdx++) {
                    ZOrderEntry entry = new ZOrderEntry();
                    entry.setY(bluePlayers.get(listIndex).getY());
                    entry.setArrayList(bluePlayers.get(listIndex).getPlayers());
                    sortList.add(entry);
                }
            }
        }
        for (int listIndex = 0; listIndex < bottomRightSeats.size(); listIndex++) {
            if (bottomRightSeats.get(listIndex).getY() >= 0 && bottomRightSeats.get(listIndex).getPlayers().size() > 0) {
                for (int playerIdx = 0; playerIdx < bottomRightSeats.get(listIndex).getPlayers().size(); playerIdx++) {
                    ZOrderEntry entry = new ZOrderEntry();
                    entry.setY(bottomRightSeats.get(listIndex).getY());
                    entry.setArrayList(bottomRightSeats.get(listIndex).getPlayers());
                    sortList.add(entry);
                }
            }
        }
        for (int listIndex = 0; listIndex < bottomLeftSeats.size(); listIndex++) {
            if (bottomLeftSeats.get(listIndex).getY() >= 0 && bottomLeftSeats.get(listIndex).getPlayers().size() > 0) {
                for (int playerIdx = 0; playerIdx < bottomLeftSeats.get(listIndex).getPlayers().size(); playerIdx++) {
                    ZOrderEntry entry = new ZOrderEntry();
                    entry.setY(bottomLeftSeats.get(listIndex).getY());
                    entry.setArrayList(bottomLeftSeats.get(listIndex).getPlayers());
                    sortList.add(entry);
                }
            }
        }

        // Sort by Y position (ascending)
        Collections.sort(sortList, (a, b) -> Float.compare(a.getY(), b.getY()));

        // After sorting, entries are in ascending Y. Each later bringToFront call places its
        // button above all earlier ones, so the last node processed ends on top.
        logMessage("ZORDER :: Kukri with Y pos :: " + sortList.toString());

        // For example, if node A at Y 150 holds [13] and node B at Y 300 holds [1, 9, 5], button
        // 13 is raised first. Then, for each of B's three entries, 1 and 5 are raised, then 9,
        // leaving 9 topmost overall.
        for (int listIndex = 0; listIndex < sortList.size(); listIndex++) {
            ZOrderEntry entry = sortList.get(listIndex);
            logMessage("ZORDER :: Z order set 11  => " + entry.toString());
            // A node with more than four ids is crowded. Its buttons are raised group by group, so
            // the group raised last shows on top.
            if (entry.getArrayList().size() > 4) {
                for (int playerIdx = 0; playerIdx < entry.getArrayList().size(); playerIdx++) {
                    int pieceIndex = entry.getArrayList().get(playerIdx);
                    // Group order is 9-12, then 5-8, then 13-16, then 1-4, so ids 1-4 win on a
                    // crowded node. Ids outside 1..16 are never raised in this branch.
                    if (pieceIndex <= 12 && pieceIndex >= 9) {
                        cellButtons[pieceIndex].bringToFront();
                    }
                }
                for (int playerIdx = 0; playerIdx < entry.getArrayList().size(); playerIdx++) {
                    int pieceIndex = entry.getArrayList().get(playerIdx);
                    if (pieceIndex <= 8 && pieceIndex >= 5) {
                        cellButtons[pieceIndex].bringToFront();
                    }
                }
                for (int playerIdx = 0; playerIdx < entry.getArrayList().size(); playerIdx++) {
                    int pieceIndex = entry.getArrayList().get(playerIdx);
                    if (pieceIndex <= 16 && pieceIndex >= 13) {
                        cellButtons[pieceIndex].bringToFront();
                    }
                }
                for (int playerIdx = 0; playerIdx < entry.getArrayList().size(); playerIdx++) {
                    int pieceIndex = entry.getArrayList().get(playerIdx);
                    if (pieceIndex <= 4 && pieceIndex >= 1) {
                        cellButtons[pieceIndex].bringToFront();
                    }
                }
                // Requests a redraw of the frame once this node's restacking is done.
                tableFrame.invalidate();
            } else {
                // For four or fewer ids there are two passes. All ids other than 9-12 are raised
                // first, then ids 9-12, so pieces 9-12 end on top of any others sharing the node.
                for (int pieceIndex = 0; pieceIndex < entry.getArrayList().size(); pieceIndex++) {
                    if (entry.getArrayList().get(pieceIndex) < 9 || entry.getArrayList().get(pieceIndex) > 12) {
                        // Any running view animation is cleared before raising. Only this branch
                        // does that; crowded nodes keep their animations.
                        if (cellButtons[entry.getArrayList().get(pieceIndex)].getAnimation() != null) {
                            cellButtons[entry.getArrayList().get(pieceIndex)].clearAnimation();
                        }
                        cellButtons[entry.getArrayList().get(pieceIndex)].bringToFront();
                    }
                    logMessage("ZORDER :: Z order setted : 11 : " + entry.getArrayList().get(pieceIndex));
                }
                // The second pass raises ids 9-12 last, which places them above the ids raised in
                // the first pass for the same node.
                for (int pieceIndex = 0; pieceIndex < entry.getArrayList().size(); pieceIndex++) {
                    if (entry.getArrayList().get(pieceIndex) >= 9 && entry.getArrayList().get(pieceIndex) <= 12) {
                        if (cellButtons[entry.getArrayList().get(pieceIndex)].getAnimation() != null) {
                            cellButtons[entry.getArrayList().get(pieceIndex)].clearAnimation();
                        }
                        cellButtons[entry.getArrayList().get(pieceIndex)].bringToFront();
                    }
                    logMessage("Z order setted : 22 : " + entry.getArrayList().get(pieceIndex));
                }
                tableFrame.invalidate();
            }
        }
        // Records the final sorted entries once every node has been restacked.
        DebugLog.log("PlayingScreen", "_SORTED LIST::::::" + sortList.toString());
    }
}
