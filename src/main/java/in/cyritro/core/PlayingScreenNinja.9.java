/*
 * Builds and queries the board geometry for a four-seat race game screen. initTrackPaths must run
 * first: it converts four 58-entry coordinate tables into PathNode lists in screen space, marks
 * the same eight no-kill cells on each list, and copies each list's second node into several int
 * position fields. highlightOccupiedTracks and canAnyPieceMove then use the seat index fields to
 * look up seatOccupied and choose which lists or piece groups to visit. Both rely on the lists and
 * piece arrays being filled before they are called.
 */
package in.cyritro.core;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import unnamed.PathNode;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PlayerSeat;

/**
 * Screen class that owns the four path lists, the four groups of four piece buttons, and the
 * occupancy flags that both query methods read.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * Each array holds four pieces; in canAnyPieceMove, piece k of a group is always checked
     * together with the k-th button of the same group.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];
    public final PlayerSeat[] basePieces = new PlayerSeat[4];
    /**
     * Indexed by bottomSeat, bluePlayerIndex, cardIndex and bottomRightSeat, not by a fixed colour
     * order, so which slot is read depends on those fields.
     */
    public final boolean[] seatOccupied = new boolean[4];
    public ConstraintLayout rootLayout2;
    public ImageView backgroundImage;
    public CircularProgress turnTimer2;
    public Button actionButton2;
    public Button bottomRowButton4;
    public Button bottomPiece4;
    public Button bottomRowButton3;
    public Button bottomPiece3;
    public Button bottomRowButton2;
    public Button bottomPiece2;
    public Button bottomRowButton1;
    public Button bottomPiece1;
    public TextView statusText2;
    public Button seat4Button;
    public Button baseButton2;
    public Button seat3Button;
    public Button baseButton1;
    public Button seat2Button;
    public Button baseButton0;
    public Button seat1Button;
    public TextView messageText;
    public ConstraintLayout boardLayout4;
    public FrameLayout boardFrame;
    /**
     * Default positions only; initTrackPaths overwrites these lower* fields with topPlayers index
     * 1, so the literals matter only before that call.
     */
    public int lowerHomeX = 498;
    public int lowerHomeY = 72;
    public int lowerExitX = 576;
    public int lowerExitY = 72;
    public int lowerStartX = 498;
    public int lowerStartY = 148;
    public int lowerEndX = 576;
    public int lowerEndY = 148;
    /**
     * Overwritten in initTrackPaths with fourPathNodes index 1, where layoutWidth takes the Y
     * value together with the other Y fields.
     */
    public int leftPiece2X = 498;
    public int leftPiece2Y = 470;
    public int leftEndX = 576;
    public int leftEndY = 470;
    public int leftPiece1X = 498;
    public int leftPiece1Y = 546;
    public int leftPiece4X = 576;
    public int layoutWidth = 546;
    /**
     * Overwritten in initTrackPaths with bottomPath index 1; boardSize takes that node's X value.
     */
    public int bottomPiece2X = 104;
    public int bottomPiece2Y = 470;
    public int bottomPiece3X = 180;
    public int bottomPiece3Y = 470;
    public int boardSize = 104;
    public int bottomPiece1Y = 546;
    public int bottomPiece4X = 180;
    public int bottomPiece4Y = 546;
    /**
     * After initTrackPaths, topPlayers comes from cellBounds, fourPathNodes from team200Coords,
     * bottomPlayers from team400Coords and bottomPath from onePlayerCoords, with 58 nodes each.
     */
    public ArrayList<PathNode> topPlayers;
    public ArrayList<PathNode> fourPathNodes;
    public ArrayList<PathNode> bottomPlayers;
    public ArrayList<PathNode> bottomPath;
    /**
     * These margins and angleLimit, boardHeight are overwritten with bottomPlayers index 1 in
     * initTrackPaths.
     */
    public int bottomSeat4LeftMargin = 104;
    public int bottomSeat4TopMargin = 72;
    public float[][] cellBounds;
    public int angleLimit = 180;
    public int bottomSeat3TopMargin = 72;
    public int boardHeight = 104;
    public int bottomSeat1TopMargin = 150;
    public int bottomSeat2LeftMargin = 180;
    public int bottomSeat2TopMargin = 150;
    /**
     * All four seat indices start at 0, so until they are assigned every seatOccupied check reads
     * slot 0.
     */
    public int bottomSeat = 0;
    public int bottomRightSeat = 0;
    public int cardIndex = 0;
    public int bluePlayerIndex = 0;
    public int currentTurn = 0;
    public float[][] team200Coords;
    public float[][] team400Coords;
    public ScaleAnimation pulseAnimation;
    public TextView statusText;
    public boolean autoPlay = true;
    public boolean isGameStarted = false;
    /**
     * Reset to a fresh all-false array at the end of initTrackPaths.
     */
    public boolean[] pieceFinished = new boolean[4];

    public final void initTrackPaths() {
        // LUDO_MODE is static, so this assignment applies to every PlayerSeat, not only to this
        // screen's pieces.
        PlayerSeat.LUDO_MODE = true;
        // Raw board points before scaling. Entries 0 to 51 walk the same 52-cell ring as
        // cellBounds, starting at its index 26 (272, 608). Entries 52 to 57 leave the ring up the
        // x = 320 column toward (320, 334).
        float[][] onePlayerCoords = new float[][]{// Start Player 1

                {272, 608},
                {272, 562},
                {272, 516},
                {272, 470},
                {272, 424},
                {272, 380},

                {228, 336},
                {182, 336},
                {136, 336},
                {90, 336},
                {45, 336},
                {-1, 336},
                {-1, 290},
                {-1, 242},

                {44, 242},
                {90, 242},
                {136, 242},
                {182, 242},
                {226, 242},

                {272, 192},
                {272, 146},
                {272, 100},
                {272, 56},
                {272, 10},
                {272, -36},
                {320, -36},
                {368, -36},
                {368, 10},
                {368, 56},
                {368, 102},
                {368, 148},
                {368, 194},

                {414, 240},
                {460, 240},
                {506, 240},
                {550, 240},
                {596, 240},
                {642, 240},
                {642, 288},
                {642, 334},

                {596, 334},
                {550, 334},
                {504, 334},
                {460, 334},
                {414, 334},

                {368, 380},
                {368, 426},
                {368, 472},
                {368, 518},
                {368, 564},
                {368, 610},
                {320, 610},
                {320, 564},
                {320, 518},
                {320, 472},
                {320, 426},
                {320, 380},
                {320, 334},
        };

        // Same ring entered at cellBounds index 13 (642, 334). The last six entries run along y =
        // 288 from x = 596 down to 368.
        team200Coords = new float[][]{// Player 200 Starts
                {642, 334},
                {596, 334},
                {550, 334},
                {504, 334},
                {460, 334},
                {414, 334},
                {368, 380},
                {368, 426},
                {368, 472},
                {368, 518},
                {368, 564},
                {368, 610},
                {320, 610},
                {272, 608},
                {272, 562},
                {272, 516},
                {272, 470},
                {272, 424},
                {272, 380},
                {228, 336},
                {182, 336},
                {136, 336},
                {90, 336},
                {45, 336},
                {-1, 336},
                {-1, 290},
                {-1, 242},
                {44, 242},
                {90, 242},
                {136, 242},
                {182, 242},
                {226, 242},
                {272, 192},
                {272, 146},
                {272, 100},
                {272, 56},
                {272, 10},
                {272, -36},
                {320, -36},
                {368, -36},
                {368, 10},
                {368, 56},
                {368, 102},
                {368, 148},
                {368, 194},
                {414, 240},
                {460, 240},
                {506, 240},
                {550, 240},
                {596, 240},
                {642, 240},
                {642, 288},
                {596, 288},
                {550, 288},
                {504, 288},
                {458, 288},
                {414, 288},
                {368, 288}
        };

        // Same ring entered at cellBounds index 39 (-1, 242). The last six entries run along y =
        // 290 from x = 44 up to 274.
        team400Coords = new float[][]{// Player 400 Starts
                {-1, 242},
                {44, 242},
                {90, 242},
                {136, 242},
                {182, 242},
                {226, 242},
                {272, 192},
                {272, 146},
                {272, 100},
                {272, 56},
                {272, 10},
                {272, -36},
                {320, -36},
                {368, -36},
                {368, 10},
                {368, 56},
                {368, 102},
                {368, 148},
                {368, 194},
                {414, 240},
                {460, 240},
                {506, 240},
                {550, 240},
                {596, 240},
                {642, 240},
                {642, 288},
                {642, 334},
                {596, 334},
                {550, 334},
                {504, 334},
                {460, 334},
                {414, 334},
                {368, 380},
                {368, 426},
                {368, 472},
                {368, 518},
                {368, 564},
                {368, 610},
                {320, 610},
                {272, 608},
                {272, 562},
                {272, 516},
                {272, 470},
                {272, 424},
                {272, 380},
                {228, 336},
                {182, 336},
                {136, 336},
                {90, 336},
                {45, 336},
                {-1, 336},
                {-1, 290},
                {44, 290},
                {90, 290},
                {136, 290},
                {182, 290},
                {228, 290},
                {274, 290},
        };

        // Reference ordering of the ring. Indices 0 to 51 are the shared cells that the other
        // tables rotate, and 52 to 57 run down the x = 320 column from y = 10 to 240.
        cellBounds = new float[][]{

                {368, -36},
                {368, 10},
                {368, 56},
                {368, 102},
                {368, 148},
                {368, 194},

                {414, 240},
                {460, 240},
                {506, 240},
                {550, 240},
                {596, 240},
                {642, 240},
                {642, 288},
                {642, 334},

                {596, 334},
                {550, 334},
                {504, 334},
                {460, 334},
                {414, 334},

                {368, 380},
                {368, 426},
                {368, 472},
                {368, 518},
                {368, 564},
                {368, 610},
                {320, 610},
                {272, 608},
                {272, 562},
                {272, 516},
                {272, 470},
                {272, 424},
                {272, 380},

                {228, 336},
                {182, 336},
                {136, 336},
                {90, 336},
                {45, 336},
                {-1, 336},
                {-1, 290},
                {-1, 242},

                {44, 242},
                {90, 242},
                {136, 242},
                {182, 242},
                {226, 242},

                {272, 192},
                {272, 146},
                {272, 100},
                {272, 56},
                {272, 10},
                {272, -36},
                {320, -36},
                {320, 10},
                {320, 56},
                {320, 102},
                {320, 148},
                {320, 194},
                {320, 240},

        };

        // New lists are made on every call, so nodes built by an earlier call are no longer
        // reachable through these fields.
        topPlayers = new ArrayList<>();
        bottomPath = new ArrayList<>();
        bottomPlayers = new ArrayList<>();
        fourPathNodes = new ArrayList<>();


        for (int i = 0; i < this.cellBounds.length; i++) {
            PathNode node = new PathNode();

            // X is offset by 43 and passed through scaleToScreen. Y is then scaled by the same
            // ratio, scaledX / rawX, instead of being passed through scaleToScreen itself. For
            // (272, 562), if scaleToScreen(315) returned 630, Y would be 630 * 605 / 315 = 1210.
            // The smallest raw X is -1, so the divisor is at least 42 and never zero.
            float finalCoordX = this.scaleToScreen(cellBounds[i][0] + 43);
            float finalCoordY = finalCoordX * (cellBounds[i][1] + 43) / (cellBounds[i][0] + 43);
            node.setX(finalCoordX);
            node.setY(finalCoordY);

            topPlayers.add(node);

            // Only the second node (index 1) feeds the lower* position fields; every other node
            // only goes into the list.
            if (i == 1) {
                lowerStartX = lowerHomeX = lowerExitX = lowerEndX = (int) finalCoordX;
                lowerStartY = lowerHomeY = lowerExitY = lowerEndY = (int) finalCoordY;
            }
        }
        // Set Cannot Kill locations
        topPlayers.get(1).setCanKill(false);
        // The no-kill indices 1, 9, 14, 22, 27, 35, 40 and 48 repeat with period 13, and each
        // table starts at a ring offset of 0, 13, 26 or 39. So all four lists block the same eight
        // physical cells. For example, bottomPath index 9 (90, 336) is cellBounds index 35, which
        // is also in the set.
        topPlayers.get(9).setCanKill(false);
        topPlayers.get(14).setCanKill(false);
        topPlayers.get(22).setCanKill(false);
        topPlayers.get(27).setCanKill(false);
        topPlayers.get(35).setCanKill(false);
        topPlayers.get(40).setCanKill(false);
        topPlayers.get(48).setCanKill(false);

        // Start 1 Player Mapping

        for (int i = 0; i < 58; i++) {
            // The loop bound is the literal 58 rather than the table length. It matches the 58
            // entries here, but a shorter table would throw ArrayIndexOutOfBoundsException.
            PathNode node = new PathNode();
            float fx = this.scaleToScreen(onePlayerCoords[i][0] + 43);
            float fy = fx * (onePlayerCoords[i][1] + 43) / (onePlayerCoords[i][0] + 43);
            node.setX(fx);
            node.setY(fy);

            bottomPath.add(node);
            if (i == 1) {
                // Index 1 sets boardSize and the bottomPiece X fields to the same X value, and the
                // four bottomPiece Y fields to the same Y value.
                boardSize = (int) fx;
                bottomPiece1Y = bottomPiece2Y = bottomPiece3Y = bottomPiece4Y = (int) fy;
                bottomPiece2X = (int) fx;
                bottomPiece3X = (int) fx;
                bottomPiece4X = (int) fx;
            }

        }

        // Same no-kill index set as topPlayers; with this list's ring offset of 26, it lands on
        // the same eight cells.
        bottomPath.get(1).setCanKill(false);
        bottomPath.get(9).setCanKill(false);
        bottomPath.get(14).setCanKill(false);
        bottomPath.get(22).setCanKill(false);
        bottomPath.get(27).setCanKill(false);
        bottomPath.get(35).setCanKill(false);
        bottomPath.get(40).setCanKill(false);
        bottomPath.get(48).setCanKill(false);



        // Depends on PathNode's toString, which prints the whole 58-node path in a single message.
        logMessage("One Player path ---> " + bottomPath.toString());
        // End Player 1 Path

        // Start Player 4 Mapping

        for (int i = 0; i < team400Coords.length; i++) {
            PathNode node = new PathNode();

            float finalCoordX = this.scaleToScreen(team400Coords[i][0] + 43);
            float finalCoordY = finalCoordX * (team400Coords[i][1] + 43) / (team400Coords[i][0] + 43);
            node.setX(finalCoordX);
            node.setY(finalCoordY);

            bottomPlayers.add(node);

            // From index 1, six different fields take the same X value or the same Y value:
            // boardHeight, angleLimit, both left margins and all four top margins.
            if (i == 1) {
                boardHeight = (int) finalCoordX;
                bottomSeat4TopMargin = bottomSeat1TopMargin = (int) finalCoordY;
                bottomSeat4LeftMargin = (int) finalCoordX;
                angleLimit = (int) finalCoordX;
                bottomSeat2TopMargin = bottomSeat3TopMargin = (int) finalCoordY;
                bottomSeat2LeftMargin = (int) finalCoordX;
            }
        }

        // Same no-kill index set as the other lists; with this list's ring offset of 39, it blocks
        // the same physical cells.
        bottomPlayers.get(1).setCanKill(false);
        bottomPlayers.get(9).setCanKill(false);
        bottomPlayers.get(14).setCanKill(false);
        bottomPlayers.get(22).setCanKill(false);
        bottomPlayers.get(27).setCanKill(false);
        bottomPlayers.get(35).setCanKill(false);
        bottomPlayers.get(40).setCanKill(false);
        bottomPlayers.get(48).setCanKill(false);

        for (int i = 0; i < team200Coords.length; i++) {
            PathNode node = new PathNode();

            float finalCoordX = this.scaleToScreen(team200Coords[i][0] + 43);
            float finalCoordY = finalCoordX * (team200Coords[i][1] + 43) / (team200Coords[i][0] + 43);
            node.setX(finalCoordX);
            node.setY(finalCoordY);

            fourPathNodes.add(node);

            if (i == 1) {
                // All four X fields take index 1's X value, and the three Y fields plus
                // layoutWidth take its Y value.
                leftPiece2X = leftPiece1X = leftEndX = leftPiece4X = (int) finalCoordX;
                leftPiece2Y = leftPiece1Y = leftEndY = layoutWidth = (int) finalCoordY;

            }
        }

        // Same no-kill index set; with this list's ring offset of 13, it again gives the same
        // eight cells.
        fourPathNodes.get(1).setCanKill(false);
        fourPathNodes.get(9).setCanKill(false);
        fourPathNodes.get(14).setCanKill(false);
        fourPathNodes.get(22).setCanKill(false);
        fourPathNodes.get(27).setCanKill(false);
        fourPathNodes.get(35).setCanKill(false);
        fourPathNodes.get(40).setCanKill(false);
        fourPathNodes.get(48).setCanKill(false);

        pieceFinished = new boolean[4];
    }

    /**
     * For each occupied seat, visits only the nodes of that seat's list that hold at least one
     * player. It passes a list code and the node index to arrangeKukriAtSamePlace: 300 for
     * bottomPath, 200 for fourPathNodes, 400 for bottomPlayers and 100 for topPlayers. The flag b
     * is forwarded unchanged.
     */
    public final void highlightOccupiedTracks(boolean b) {
        // If all seat indices are still 0, each of the four blocks tests seatOccupied[0], so
        // either every list is visited or none is.
        if (seatOccupied[bottomSeat]) {
            for (int i = 0; i < this.bottomPath.size(); i++) {
                if (this.bottomPath.get(i).getPlayers().size() > 0) {
                    // The code 300 must stay paired with bottomPath, because
                    // arrangeKukriAtSamePlace is given only the code and the index, not the list.
                    arrangeKukriAtSamePlace(300, i, b);
                }
            }
        }

        if (seatOccupied[bottomRightSeat]) {

            for (int i = 0; i < fourPathNodes.size(); i++) {
                if (fourPathNodes.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(200, i, b);
                }
            }
        }
        if (seatOccupied[bluePlayerIndex]) {
            for (int i = 0; i < bottomPlayers.size(); i++) {
                if (bottomPlayers.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(400, i, b);
                }
            }
        }

        if (seatOccupied[cardIndex]) {
            for (int i = 0; i < topPlayers.size(); i++) {
                if (topPlayers.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(100, i, b);
                }
            }
        }
    }

    /**
     * Returns true as soon as isKukriOffBoard returns true for any piece and button pair of an
     * occupied seat. Groups are checked in this order: green, blue, arm, base.
     */
    public final boolean canAnyPieceMove() {

        try {
            // The || chains short-circuit, so after the first true result the remaining pieces and
            // groups are not examined, and isKukriOffBoard is not called for them.
            if (seatOccupied[bottomSeat]) {
                if (isKukriOffBoard(greenPieces[0], this.bottomPiece1) || isKukriOffBoard(greenPieces[1], this.bottomPiece2) || isKukriOffBoard(greenPieces[2], this.bottomPiece3) || isKukriOffBoard(greenPieces[3], this.bottomPiece4))
                    return true;
            }

            if (seatOccupied[bluePlayerIndex]) {
                if (isKukriOffBoard(bluePieces[0], this.bottomRowButton1) || isKukriOffBoard(bluePieces[1], this.bottomRowButton2) || isKukriOffBoard(bluePieces[2], this.bottomRowButton3) || isKukriOffBoard(bluePieces[3], this.bottomRowButton4))
                    return true;
            }

            // armPieces go with the seat1 to seat4 buttons, and their slot in seatOccupied is
            // chosen by cardIndex.
            if (seatOccupied[cardIndex]) {
                if (isKukriOffBoard(armPieces[0], this.seat1Button) || isKukriOffBoard(armPieces[1], this.seat2Button) || isKukriOffBoard(armPieces[2], this.seat3Button) || isKukriOffBoard(armPieces[3], this.seat4Button))
                    return true;
            }

            if (seatOccupied[bottomRightSeat]) {
                // The base group's fourth piece is paired with actionButton2, not with a
                // baseButton. The other three use baseButton0 to baseButton2 in index order.
                if (isKukriOffBoard(basePieces[0], this.baseButton0) || isKukriOffBoard(basePieces[1], this.baseButton1) || isKukriOffBoard(basePieces[2], this.baseButton2) || isKukriOffBoard(basePieces[3], this.actionButton2))
                    return true;
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
            return true; // On any exception, report that a piece can move
        }
        // Reached only when no occupied seat produced a true result and nothing threw. This
        // includes the case where no checked seat is occupied.
        return false;
    }

}
