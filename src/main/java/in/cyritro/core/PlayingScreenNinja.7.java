/*
 * Runs one screen of a four-seat board game. Each team code (100, 200, 300, 400) has its own list
 * of path cells with screen coordinates, and its pieces move along that list. resetTeamSlot clears
 * one seat when its player leaves or the seat opens for an invite. It rebuilds that seat's pieces,
 * token buttons and path cells from a coordinate table, and it marks eight cells per path where no
 * capture happens. onPlayerTurn reads those same paths when a piece lands: it looks for opposing
 * pieces on an equal cell in the other three paths, captures a lone one, and otherwise stacks the
 * pieces together. Both methods end by re-ordering the piece views, and both need the coordinate
 * tables and path lists to be filled first.
 */
package in.cyritro.core;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;

import unnamed.ConnectingDialog;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.GameSocketListener;
import unnamed.ImageLoader2;
import unnamed.InviteHelper;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.SoundPlayer;

@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * Single shared loader from ImageLoader2.getInstance(); resetTeamSlot uses it to reload the
     * avatar of the seat it clears.
     */
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public ConnectingDialog boardHelper;
    public GameSocketListener boardUpdater;
    public GameController cardAdapter;
    public LinearLayout blueDicePlaceholder, leftButtons, bottomButtons;
    public FrameLayout boardFrame;
    public ConstraintLayout constraintLayoutV, boardLayout2, boardLayout4, rootLayout2;
    public LottieAnimationView winAnimation;
    public CircularProgress comboGauge, turnTimer2, blueProgress2;
    public ImageView avatarSeat400, avatarSeat100, avatarSeat200;


    public Button seat1Button, seat2Button, seat3Button, seat4Button;
    public Button bottomRowButton1, bottomRowButton2, bottomRowButton3, bottomRowButton4;
    public Button baseButton0, baseButton1, baseButton2, actionButton2;


    /**
     * Pieces of team 100; resetTeamSlot replaces all four slots with new seats whose ids are 1 to
     * 4.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    /**
     * Pieces of team 400, replaced on reset with ids 13 to 16.
     */
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    /**
     * Pieces of team 200, replaced on reset with ids 5 to 8.
     */
    public final PlayerSeat[] basePieces = new PlayerSeat[4];

    public ImageView bottomRightBadge, blueCover, cardImageThree, borderImage, bottomRightSeatView, coinImage, blueInviteIcon, overlayImage;
    public TextView blueInviteText, infoText, statusText2, messageText, centerLabel, hintLabel, bottomRightLabel;

    /**
     * Per-cell [x, y] rows in reference units: team400Coords builds bottomPlayers, team200Coords
     * builds fourPathNodes and cellBounds builds topPlayers. Each row gets 43 added before
     * scaling, and each table needs at least 49 rows because cells up to index 48 are marked.
     */
    public float[][] team400Coords, team200Coords, cellBounds;
    /**
     * Path cell lists by team code: topPlayers is team 100, fourPathNodes team 200, bottomPath
     * team 300 and bottomPlayers team 400. onPlayerTurn compares a cell of the mover's list
     * against every cell of the other three.
     */
    public ArrayList<PathNode> topPlayers, bottomPath, bottomPlayers, fourPathNodes;

    /**
     * Supplies screenWidth and screenHeight for scaleWidth and scaleHeight.
     */
    public final GameManager  gameSession = GameManager.getInstance();


    /**
     * Starting X and Y spots for each seat's four token buttons, which resetTeamSlot reads when it
     * places them. Each reset of a seat overwrites that seat's eight values with the scaled point
     * of its path cell 1, so after the first reset all four tokens share one point. By use,
     * layoutWidth is the Y of actionButton2, and boardHeight, angleLimit, bottomSeat4LeftMargin
     * and bottomSeat2LeftMargin are X values for the team 400 buttons. tokenWidth and tokenHeight
     * size every token button.
     */
    public int lowerHomeX = 498, lowerHomeY = 72, lowerExitX = 576, lowerExitY = 72,
            lowerStartX = 498, lowerStartY = 148, lowerEndX = 576, lowerEndY = 148, leftPiece2X = 498,
            leftPiece2Y = 470, leftEndX = 576, leftEndY = 470, leftPiece1X = 498, leftPiece1Y = 546,
            leftPiece4X = 576, layoutWidth = 546, boardSize = 104, bottomSeat4LeftMargin = 104,
            bottomSeat4TopMargin = 72, angleLimit = 180, bottomSeat3TopMargin = 72, boardHeight = 104,
            bottomSeat1TopMargin = 150, bottomSeat2LeftMargin = 180, bottomSeat2TopMargin = 150,
            tokenWidth = 40, tokenHeight = 70, bottomRightSeat = 0;
    /**
     * Seat indices that resetTeamSlot compares with the user id. Together with bottomRightSeat
     * they all start at 0, and when two hold the same value only the first matching branch runs
     * (bluePlayerIndex, then cardIndex, then bottomRightSeat).
     */
    public int bluePlayerIndex = 0, cardIndex = 0;
    public int turnCount;

    /**
     * isPaused silences every sound in onPlayerTurn; isChipsReady is part of the move-sound gate
     * for teams 100 and 300 only.
     */
    public boolean isPaused = false, isChipsReady = false;

    /**
     * Home slot images per seat: blueHomeIcons for team 400, redHomeIcons for 100 and
     * blueHomeImages for 200. A reset sets every entry back to the destiny_empty drawable, so all
     * four entries must already hold views.
     */
    public final ImageView[] blueHomeIcons = new ImageView[4], redHomeIcons = new ImageView[4],
            blueHomeImages = new ImageView[4];
    public int currentTurn = 0, selectedIndex = -1;
    public boolean countdownFinished = false;
    public long lastMoveTime = 0;
    public boolean isGameStarted = false, hasPendingDice = false;
    public int diceSides = 8;

    // Scales a value given for a 1280-wide reference screen.
    public final int scaleWidth(int original) {
        // Multiplies before dividing, so integer truncation happens only once: a 1920-wide screen
        // and 640 give 1920*640/1280 = 960.
        return gameSession.screenWidth * original / 1280;
    }

    // Scales a value given for a 720-high reference screen.
    public final int scaleHeight(int original) {
        // Same integer rule for height: a 1080-high screen and 72 give 1080*72/720 = 108.
        return gameSession.screenHeight * original / 720;
    }


    /**
     * Resets the pieces, path, tokens and seat views of the player with the given id.
     *
     * @param userId user whose seat is being reset
     * @param isLeft whether the player left; otherwise the seat is opened for an invite
     */
    public final void resetTeamSlot(int userId, boolean isLeft) {
        logDebug("INVITE PROBLEM ::: removeUSerData ::::: "+userId+" "+isLeft);
        setArmHomeIconHighlighted(-1);
        // Runs before any seat branch, so the dice overlay is closed even when userId matches none
        // of the seat indices.
        if (hasPendingDice) {
            hideDiceOverlay(false, -1);
        }
        // Branch order matters: while all three seat indices keep their default 0, a user id of 0
        // always resets the team 400 seat.
        if (userId == bluePlayerIndex) {
            setUpPlayers(400);
            blueDicePlaceholder.setVisibility(View.INVISIBLE);
            // New PlayerSeat objects replace the old ones, so the team's pieces lose whatever
            // state they held.
            bluePieces[0] = new PlayerSeat();
            bluePieces[0].setId(13);
            bluePieces[0].setTeam(400);

            bluePieces[1] = new PlayerSeat();
            bluePieces[1].setId(14);
            bluePieces[1].setTeam(400);

            bluePieces[2] = new PlayerSeat();
            bluePieces[2].setId(15);
            bluePieces[2].setTeam(400);

            bluePieces[3] = new PlayerSeat();
            bluePieces[3].setId(16);
            bluePieces[3].setTeam(400);
            blueProgress2.setVisibility(View.INVISIBLE);
            boardLayout2.setVisibility(View.INVISIBLE);
            // Each token button is resized to tokenWidth by tokenHeight and moved to the position
            // fields. These hold the defaults on the first reset and, after that, the cell 1 point
            // stored by the previous reset, because the loop below writes them only after the
            // buttons are placed.
            int size = tokenWidth;
            int hh = tokenHeight;
            // The cast needs each button's parent to be a FrameLayout; layout params of another
            // type throw ClassCastException.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomRowButton1.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            bottomRowButton1.setX(boardHeight);
            bottomRowButton1.setY(bottomSeat1TopMargin);

            lp = (FrameLayout.LayoutParams) bottomRowButton2.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            bottomRowButton2.setX(bottomSeat4LeftMargin);
            bottomRowButton2.setY(bottomSeat4TopMargin);

            lp = (FrameLayout.LayoutParams) bottomRowButton3.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            bottomRowButton3.setX(angleLimit);
            bottomRowButton3.setY(bottomSeat3TopMargin);

            lp = (FrameLayout.LayoutParams) bottomRowButton4.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            bottomRowButton4.setX(bottomSeat2LeftMargin);
            bottomRowButton4.setY(bottomSeat2TopMargin);

            // The buttons are placed but left hidden here, so this method never shows them.
            bottomRowButton1.setVisibility(View.INVISIBLE);
            bottomRowButton2.setVisibility(View.INVISIBLE);
            bottomRowButton3.setVisibility(View.INVISIBLE);
            bottomRowButton4.setVisibility(View.INVISIBLE);

            imageLoader.loadImage(this, "", avatarSeat400);

            // The path list is replaced rather than cleared, so any reference taken earlier still
            // points at the old cells.
            bottomPlayers = new ArrayList<>();
            for (int i = 0; i < team400Coords.length; i++) {
                PathNode piece = new PathNode();
                // X goes through scaleToScreen and Y is scaled by the same ratio adjX/(x+43). For
                // a row (100, 200) and a scaleToScreen that doubles, adjX = 286 and adjY =
                // 286*243/143 = 486. A row with x = -43 divides by zero in float arithmetic and
                // gives an infinite or NaN Y instead of an exception.
                float adjX = scaleToScreen(team400Coords[i][0] + 43);
                float adjY = adjX * (team400Coords[i][1] + 43) / (team400Coords[i][0] + 43);
                piece.setX(adjX);
                piece.setY(adjY);
                bottomPlayers.add(piece);

                // Cell 1's scaled point becomes the resting spot for all four of this team's
                // buttons on the next reset; the int casts truncate toward zero.
                if (i == 1) {
                    boardHeight = (int) adjX;
                    bottomSeat1TopMargin = (int) adjY;
                    bottomSeat4LeftMargin = (int) adjX;
                    bottomSeat4TopMargin = (int) adjY;
                    angleLimit = (int) adjX;
                    bottomSeat3TopMargin = (int) adjY;
                    bottomSeat2LeftMargin = (int) adjX;
                    bottomSeat2TopMargin = (int) adjY;
                }
            }
            // Cells 1, 9, 14, 22, 27, 35, 40 and 48 are marked non-killable, and onPlayerTurn
            // reads this flag to skip captures there. A list shorter than 49 cells makes get(48)
            // throw IndexOutOfBoundsException.
            bottomPlayers.get(1).setCanKill(false);
            bottomPlayers.get(9).setCanKill(false);
            bottomPlayers.get(14).setCanKill(false);
            bottomPlayers.get(22).setCanKill(false);
            bottomPlayers.get(27).setCanKill(false);
            bottomPlayers.get(35).setCanKill(false);
            bottomPlayers.get(40).setCanKill(false);
            bottomPlayers.get(48).setCanKill(false);

            // A player who left gets the left overlay through InviteHelper. Otherwise the seat
            // becomes an invite slot with the invite text and a clickable avatar.
            if (isLeft) {
                InviteHelper.showLeftState(blueCover, avatarSeat400, blueInviteIcon, blueInviteText, this.getString(R.string.left));
            } else {
                // Every seat's invite branch hides these same four views (bottomRightBadge,
                // blueCover, cardImageThree, borderImage), whichever seat is reset.
                bottomRightBadge.setVisibility(View.INVISIBLE);
                blueCover.setVisibility(View.INVISIBLE);
                cardImageThree.setVisibility(View.INVISIBLE);
                borderImage.setVisibility(View.INVISIBLE);
                blueInviteText.setText(this.getString(R.string.invite));
                avatarSeat400.setClickable(true);
            }

            for (int i = 0; i < blueHomeIcons.length; i++) {
                blueHomeIcons[i].setBackgroundResource(R.drawable.destiny_empty);
            }
        } else if (userId == cardIndex) {
            setUpPlayers(100);
            leftButtons.setVisibility(View.INVISIBLE);
            comboGauge.setVisibility(View.INVISIBLE);
            constraintLayoutV.setVisibility(View.INVISIBLE);
            armPieces[0] = new PlayerSeat();
            armPieces[0].setId(1);
            armPieces[0].setTeam(100);
            armPieces[1] = new PlayerSeat();
            armPieces[1].setId(2);
            armPieces[1].setTeam(100);
            armPieces[2] = new PlayerSeat();
            armPieces[2].setId(3);
            armPieces[2].setTeam(100);
            armPieces[3] = new PlayerSeat();
            armPieces[3].setId(4);
            armPieces[3].setTeam(100);
            int size = tokenWidth;
            int hh = tokenHeight;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seat1Button.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            seat1Button.setX(lowerStartX);
            seat1Button.setY(lowerStartY);
            lp = (FrameLayout.LayoutParams) seat2Button.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            seat2Button.setX(lowerHomeX);
            seat2Button.setY(lowerHomeY);

            lp = (FrameLayout.LayoutParams) seat3Button.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            seat3Button.setX(lowerExitX);
            seat3Button.setY(lowerExitY);
            lp = (FrameLayout.LayoutParams) seat4Button.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            seat4Button.setX(lowerEndX);
            seat4Button.setY(lowerEndY);
            seat1Button.setVisibility(View.INVISIBLE);
            seat2Button.setVisibility(View.INVISIBLE);
            seat3Button.setVisibility(View.INVISIBLE);
            seat4Button.setVisibility(View.INVISIBLE);

            imageLoader.loadImage(this, "", avatarSeat100);

            topPlayers = new ArrayList<>();
            // Same scaling as the team 400 loop, and cell 1 again seeds the four button positions
            // for the next reset.
            for (int i = 0; i < cellBounds.length; i++) {
                PathNode piece = new PathNode();
                float adjX = scaleToScreen(cellBounds[i][0] + 43);
                float adjY = adjX * (cellBounds[i][1] + 43) / (cellBounds[i][0] + 43);
                piece.setX(adjX);
                piece.setY(adjY);
                topPlayers.add(piece);

                if (i == 1) {
                    lowerStartX = (int) adjX;
                    lowerStartY = (int) adjY;
                    lowerHomeX = (int) adjX;
                    lowerHomeY = (int) adjY;
                    lowerExitX = (int) adjX;
                    lowerExitY = (int) adjY;
                    lowerEndX = (int) adjX;
                    lowerEndY = (int) adjY;
                }
            }
            topPlayers.get(1).setCanKill(false);
            topPlayers.get(9).setCanKill(false);
            topPlayers.get(14).setCanKill(false);
            topPlayers.get(22).setCanKill(false);
            topPlayers.get(27).setCanKill(false);
            topPlayers.get(35).setCanKill(false);
            topPlayers.get(40).setCanKill(false);
            topPlayers.get(48).setCanKill(false);

            if (isLeft) {
                InviteHelper.showLeftState(cardImageThree, avatarSeat100, coinImage, hintLabel, this.getString(R.string.left));
            } else {
                bottomRightBadge.setVisibility(View.INVISIBLE);
                blueCover.setVisibility(View.INVISIBLE);
                cardImageThree.setVisibility(View.INVISIBLE);
                borderImage.setVisibility(View.INVISIBLE);
                hintLabel.setText(this.getString(R.string.invite));
                // This invite branch also forces hintLabel and coinImage visible, which the team
                // 400 branch does not do for its own label and icon.
                hintLabel.setVisibility(View.VISIBLE);
                coinImage.setVisibility(View.VISIBLE);
                avatarSeat100.setClickable(true);

            }
            for (int i = 0; i < redHomeIcons.length; i++) {
                redHomeIcons[i].setBackgroundResource(R.drawable.destiny_empty);
            }
        } else if (userId == bottomRightSeat) {

            setUpPlayers(200);

            bottomButtons.setVisibility(View.INVISIBLE);
            turnTimer2.setVisibility(View.INVISIBLE);
            boardLayout4.setVisibility(View.INVISIBLE);
            basePieces[0] = new PlayerSeat();
            basePieces[0].setId(5);
            basePieces[0].setTeam(200);
            basePieces[1] = new PlayerSeat();
            basePieces[1].setId(6);
            basePieces[1].setTeam(200);
            basePieces[2] = new PlayerSeat();
            basePieces[2].setId(7);
            basePieces[2].setTeam(200);
            basePieces[3] = new PlayerSeat();
            basePieces[3].setId(8);
            basePieces[3].setTeam(200);
            int size = tokenWidth;
            int hh = tokenHeight;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) baseButton0.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            baseButton0.setX(leftPiece1X);
            baseButton0.setY(leftPiece1Y);
            lp = (FrameLayout.LayoutParams) baseButton1.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            baseButton1.setX(leftPiece2X);
            baseButton1.setY(leftPiece2Y);
            lp = (FrameLayout.LayoutParams) baseButton2.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            baseButton2.setX(leftEndX);
            baseButton2.setY(leftEndY);
            lp = (FrameLayout.LayoutParams) actionButton2.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            // actionButton2 takes its Y from layoutWidth, which the loop below sets to the Y of
            // cell 1.
            actionButton2.setX(leftPiece4X);
            actionButton2.setY(layoutWidth);
            baseButton0.setVisibility(View.INVISIBLE);
            baseButton1.setVisibility(View.INVISIBLE);
            baseButton2.setVisibility(View.INVISIBLE);
            actionButton2.setVisibility(View.INVISIBLE);
            imageLoader.loadImage(this, "", avatarSeat200);

            fourPathNodes = new ArrayList<>();
            // Same scaling and cell 1 rule as the other two seats.
            for (int i = 0; i < team200Coords.length; i++) {
                PathNode piece = new PathNode();
                float adjX = scaleToScreen(team200Coords[i][0] + 43);
                float adjY = adjX * (team200Coords[i][1] + 43) / (team200Coords[i][0] + 43);
                piece.setX(adjX);
                piece.setY(adjY);
                fourPathNodes.add(piece);

                if (i == 1) {
                    leftPiece1X = (int) adjX;
                    leftPiece1Y = (int) adjY;
                    leftPiece2X = (int) adjX;
                    leftPiece2Y = (int) adjY;
                    leftEndX = (int) adjX;
                    leftEndY = (int) adjY;
                    leftPiece4X = (int) adjX;
                    layoutWidth = (int) adjY;

                }
            }
            fourPathNodes.get(1).setCanKill(false);
            fourPathNodes.get(9).setCanKill(false);
            fourPathNodes.get(14).setCanKill(false);
            fourPathNodes.get(22).setCanKill(false);
            fourPathNodes.get(27).setCanKill(false);
            fourPathNodes.get(35).setCanKill(false);
            fourPathNodes.get(40).setCanKill(false);
            fourPathNodes.get(48).setCanKill(false);

            logDebug("INVITE PROBLEM ::::: 444 " + isLeft);
            if (isLeft) {
                logDebug("INVITE PROBLEM ::::: 666 ");
                InviteHelper.showLeftState(bottomRightBadge, avatarSeat200, bottomRightSeatView, bottomRightLabel, this.getString(R.string.left));
            } else {
                logDebug("INVITE PROBLEM ::::: 555 ");
                bottomRightBadge.setVisibility(View.INVISIBLE);
                blueCover.setVisibility(View.INVISIBLE);
                cardImageThree.setVisibility(View.INVISIBLE);
                borderImage.setVisibility(View.INVISIBLE);
                bottomRightLabel.setText(this.getString(R.string.invite));
                bottomRightLabel.setVisibility(View.VISIBLE);
                bottomRightSeatView.setVisibility(View.VISIBLE);
                avatarSeat200.setClickable(true);
            }
            for (int i = 0; i < blueHomeImages.length; i++) {
                blueHomeImages[i].setBackgroundResource(R.drawable.destiny_empty);
            }
        }
        // Runs on every call, even when userId matched no seat, so the track highlight and view
        // order are refreshed after any reset.
        highlightOccupiedTracks(true);
        reorderPlayerViews(0, -1);
    }

    /**
     * Settles a piece that reached a path cell: a lone opposing piece on a killable cell is
     * captured, otherwise the pieces on the cell are arranged together, and a sound is played.
     *
     * @param seatId team code of the moving piece (100, 200, 300 or 400)
     * @param team   index of the path cell the piece reached
     */
    public void onPlayerTurn(int seatId, int team) {
        logDebug("AAAAA Player Turn => " + seatId + " at " + team);
        // These log lines call toString on all four path lists, so every list must be non-null
        // before a turn is handled. That includes bottomPath, which resetTeamSlot never builds.
        logDebug("AAAAA threePath => " + topPlayers.toString());
        logDebug("AAAAA onePath => " + bottomPath.toString());
        logDebug("AAAAA twoPath => " + bottomPlayers.toString());
        logDebug("AAAAA fourPath => " + fourPathNodes.toString());
        // toIndex is written only inside the inner loops, so it ends as the index, within its own
        // path, of the cell of the last opposing piece found. With a single opponent, that is
        // exactly the captured piece's cell.
        int toIndex = -1;
        // stays true only when a single opposing piece was captured
        boolean isMoveSafe = true;
        // Collects the ids of every opposing piece that stands on a cell equal to the destination,
        // across the other three paths.
        ArrayList<Integer> kukriList = new ArrayList<>();
        // Team codes map to paths: 100 uses topPlayers, 300 bottomPath, 400 bottomPlayers and 200
        // fourPathNodes; each branch scans the other three.
        if (seatId == 100) {
            logDebug("QQQ THREE TEAM ::::::::::::: "+topPlayers.get(team).isCanKill());
            // A capture is tried only on a killable cell that holds fewer than two pieces in the
            // mover's own list. Otherwise the else branch stacks the pieces without looking at
            // opponents.
            if (topPlayers.get(team).isCanKill() && topPlayers.get(team).getPlayers().size() < 2) {
                for (int i = 0; i < bottomPath.size(); i++) {
                    // Cells of different paths are matched with PathNode.equals, so that method
                    // decides which squares count as shared.
                    if (topPlayers.get(team).equals(bottomPath.get(i))) {
                        for (int k = 0; k < bottomPath.get(i).getPlayers().size(); k++) {
                            // The cast needs every entry of the players list to be an Integer; any
                            // other type throws ClassCastException.
                            kukriList.add((Integer) bottomPath.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < bottomPlayers.size(); i++) {
                    if (topPlayers.get(team).equals(bottomPlayers.get(i))) {
                        for (int k = 0; k < bottomPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < fourPathNodes.size(); i++) {
                    if (topPlayers.get(team).equals(fourPathNodes.get(i))) {
                        for (int k = 0; k < fourPathNodes.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) fourPathNodes.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                // Exactly one opponent is captured and isMoveSafe stays true, which leads to the
                // kill sound at the end. For example, kukriList = [7] removes piece 7 at toIndex.
                // Zero opponents, or two or more, set isMoveSafe false so the mover is stacked
                // there, and only two or more play the move sound.
                if (kukriList.size() == 1) {
                    removePlayerAnimated(kukriList.get(0), toIndex);
                } else {
                    isMoveSafe = false;
                    if(kukriList.size() > 1 && isChipsReady && !isPaused) {
                        // No move sound plays for cell index 1, the same cell whose point seeds
                        // the token positions in resetTeamSlot.
                        if (team != 1)
                            SoundPlayer.playMoveSound();
                    }
                }
            }else{
                // Stacks the mover with whatever shares its cell and re-orders the views. The
                // sound check repeats the negation of the branch test, so it passes unless
                // arrangeKukriAtSamePlace or reorderPlayerViews changed the cell.
                arrangeKukriAtSamePlace(seatId , team, false);
                reorderPlayerViews(team, seatId);
                if ((!topPlayers.get(team).isCanKill() || topPlayers.get(team).getPlayers().size() >= 2) && isChipsReady && !isPaused) {
                    if (team != 1)
                        SoundPlayer.playMoveSound();
                }
                // Returning here skips the shared tail, so a move onto a non-killable or crowded
                // cell never reaches the kill sound or a second arrange call.
                return;
            }
        } else if (seatId == 300) {

            // Team 300: same capture rule on bottomPath, with the same isChipsReady gate for the
            // move sound.
            if (bottomPath.get(team).isCanKill() && bottomPath.get(team).getPlayers().size() < 2) {
                for (int i = 0; i < topPlayers.size(); i++) {
                    if (bottomPath.get(team).equals(topPlayers.get(i))) {
                        for (int k = 0; k < topPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) topPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < bottomPlayers.size(); i++) {
                    if (bottomPath.get(team).equals(bottomPlayers.get(i))) {
                        for (int k = 0; k < bottomPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < fourPathNodes.size(); i++) {
                    if (bottomPath.get(team).equals(fourPathNodes.get(i))) {
                        for (int k = 0; k < fourPathNodes.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) fourPathNodes.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                logDebug("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU KUKRI ARRAY  ONE " + kukriList.toString());
                if (kukriList.size() == 1) {
                    removePlayerAnimated(kukriList.get(0), toIndex);
                } else {
                    isMoveSafe = false;
                    if (kukriList.size() > 1 && isChipsReady && !isPaused) {
                        if (team != 1)
                            SoundPlayer.playMoveSound();
                    }
                }
            } else {
                arrangeKukriAtSamePlace(seatId, team, false);
                reorderPlayerViews(team, seatId);
                if ((!bottomPath.get(team).isCanKill() || bottomPath.get(team).getPlayers().size() >= 2) && isChipsReady && !isPaused) {

                    if (team != 1)
                        SoundPlayer.playMoveSound();

                }
                return;
            }
        } else if (seatId == 400) {
            // Team 400: same rule on bottomPlayers, but the move-sound gate after a failed capture
            // checks isAppInForeground instead of isChipsReady.
            if (bottomPlayers.get(team).isCanKill() && bottomPlayers.get(team).getPlayers().size() < 2) {
                for (int i = 0; i < topPlayers.size(); i++) {
                    if (bottomPlayers.get(team).equals(topPlayers.get(i))) {
                        for (int k = 0; k < topPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) topPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < bottomPath.size(); i++) {
                    if (bottomPlayers.get(team).equals(bottomPath.get(i))) {
                        for (int k = 0; k < bottomPath.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPath.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < fourPathNodes.size(); i++) {
                    if (bottomPlayers.get(team).equals(fourPathNodes.get(i))) {
                        for (int k = 0; k < fourPathNodes.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) fourPathNodes.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }

                if (kukriList.size() == 1) {
                    removePlayerAnimated(kukriList.get(0), toIndex);
                } else {
                    isMoveSafe = false;
                    if (kukriList.size() > 1 && isAppInForeground() && !isPaused) {
                        if (team != 1)
                            SoundPlayer.playMoveSound();
                    }
                }
            }else{
                arrangeKukriAtSamePlace(seatId , team, false);
                reorderPlayerViews(team, seatId);
                // In this branch the sound gate checks only isPaused, with neither isChipsReady
                // nor isAppInForeground.
                if ((!bottomPlayers.get(team).isCanKill() || bottomPlayers.get(team).getPlayers().size() >= 2) && !isPaused) {
                    if (team != 1)
                        SoundPlayer.playMoveSound();

                }
                return;
            }

        } else if (seatId == 200) {
            // Team 200: same rule on fourPathNodes, with isAppInForeground in both move-sound
            // gates.
            if (fourPathNodes.get(team).isCanKill() && fourPathNodes.get(team).getPlayers().size() < 2) {
                for (int i = 0; i < topPlayers.size(); i++) {
                    if (fourPathNodes.get(team).equals(topPlayers.get(i))) {
                        for (int k = 0; k < topPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) topPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }

                for (int i = 0; i < bottomPath.size(); i++) {
                    if (fourPathNodes.get(team).equals(bottomPath.get(i))) {
                        for (int k = 0; k < bottomPath.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPath.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }

                for (int i = 0; i < bottomPlayers.size(); i++) {
                    if (fourPathNodes.get(team).equals(bottomPlayers.get(i))) {
                        for (int k = 0; k < bottomPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                if (kukriList.size() == 1) {
                    removePlayerAnimated(kukriList.get(0), toIndex);
                } else {
                    isMoveSafe = false;
                    if (kukriList.size() > 1 && isAppInForeground() && !isPaused) {
                        if (team != 1)
                            SoundPlayer.playMoveSound();
                    }
                }
            }else{
                arrangeKukriAtSamePlace(seatId , team, false);
                reorderPlayerViews(team, seatId);
                if ((!fourPathNodes.get(team).isCanKill() || fourPathNodes.get(team).getPlayers().size() >= 2) && isAppInForeground() && !isPaused) {

                    if (team != 1)
                        SoundPlayer.playMoveSound();

                }
                return;
            }
        } else {
            // An unknown team code captures nothing; it falls to the tail and is stacked in place
            // with no sound.
            isMoveSafe = false;
        }
        // Reached only after a capture attempt or an unknown code. A failed attempt stacks the
        // mover like the non-capture branches. A capture plays the kill sound when the app is in
        // the foreground and not paused, and the captured piece has already gone to
        // removePlayerAnimated.
        if (!isMoveSafe) {
            arrangeKukriAtSamePlace(seatId , team, false);
            reorderPlayerViews(team, seatId);
        } else {
            if (isAppInForeground() && !isPaused) {
                SoundPlayer.playKillSound();
            }
        }
    }

}
