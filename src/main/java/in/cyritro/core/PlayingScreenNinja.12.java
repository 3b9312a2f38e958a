/*
 * Runs the in-game screen of a four-seat board game, where each seat's group is identified by a
 * code (100, 200, 300 or 400) and pieces by ids 1 to 16. removePlayerAnimated maps a piece id to
 * its button, path list, seat array and home slot, plays a scale effect at the node the piece
 * leaves, takes the piece off that node and posts a task 600 ms later to finish the move home.
 * setPlayerTurn clears every seat's turn indicators, lights up the seat whose code is passed, and
 * can restart the turn timer from pending or elapsed time. The seat indices bottomSeat,
 * bottomRightSeat, bluePlayerIndex and cardIndex are shared by setPlayerTurn and showInvites to
 * index seatActive and the invite flags, and refreshCountdown derives a count from moveHistory and
 * lastCountedIndex.
 */
package in.cyritro.core;

import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import org.json.JSONArray;
import unnamed.GameEventListener;
import unnamed.PathNode;
import unnamed.ErrorLogger;
import unnamed.TimeUtils;
import unnamed.RemovePlayerTask;
import unnamed.UserSession2;
import unnamed.PlayerSeat;
import unnamed.SoundPlayer;

/**
 * Activity that listens for clicks on its own views and receives game events; its public fields
 * hold the board's views, path lists, slot coordinates and per-turn state, which the methods below
 * read and change.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public ImageView avatarSeat300;
    public ImageView avatarSeat200;
    public ImageView bottomLeftDice;
    public Timer turnTimer;
    public ImageView avatarSeat400;
    public ImageView bombImage;
    public ImageView avatarSeat100;
    public ImageView cardBackImage;
    public ImageView bottomLeftBadge;
    public float positionOffset;
    public GridLayoutManager gridLayoutManager;
    public ImageView avatarImage3;
    public ImageView blueOverlay;
    public ImageView avatarImage;
    public ImageView bottomRightTurnRing;
    public ImageView bottomRightSeatView;
    public ImageView bottomIcon;
    public ConstraintLayout rootLayout;
    public ImageView coinImage;
    public FrameLayout.LayoutParams frameLayoutParams;
    public ImageView blueInviteIcon;
    public ScaleAnimation pulseAnimation;
    public TextView gameplayTimerLabel;
    public TextView moveLabel;
    public TextView messageText;
    public TextView centerLabel;
    public Button seat1Button;
    public TextView blueScoreText;
    public Button seat2Button;
    public Button seat3Button;
    public Button seat4Button;
    public Button bottomRowButton1;
    public Button bottomRowButton2;
    public CircularProgress circularProgressOne;
    public TextView greenScoreText;
    public LottieAnimationView winAnimation;
    public Button bottomRowButton3;
    public CircularProgress bottomLeftRing;
    public ImageView boardImage2;
    public Button bottomRowButton4;
    public CircularProgress comboGauge;
    public Button baseButton0;
    public CircularProgress blueProgress2;
    public Button baseButton1;
    public ImageView avatarImage2;
    public LinearLayout leftButtons;
    public Button baseButton2;
    public ImageView bottomRightDie;
    public LinearLayout blueDicePlaceholder;
    public Button actionButton2;
    public ImageView dropImage;
    public LinearLayout bottomButtons;
    public Button bottomPiece1;
    public ImageView blueTurnIcon;
    public LinearLayout bottomLeftDiceBackground;
    public Button bottomPiece2;
    public RelativeLayout bottomLeftUserFrame;
    public TextView countLabel;
    public Button bottomPiece3;
    public RelativeLayout bottomRightUserFrame;
    public TextView blueCountText;
    public Button bottomPiece4;
    public RelativeLayout blueInviteLayout;
    public TextView bottomRightDiceNumber;
    public RelativeLayout menuPanel;
    public TextView bottomLeftDiceNumber;
    public TextView blueInviteText;
    /**
     * Path nodes walked by pieces 1 to 4 (group 100); removePlayerAnimated indexes it with the
     * position passed in.
     */
    public ArrayList<PathNode> topPlayers;
    public Animation alphaBoxAnimation;
    public TextView hintLabel;
    /**
     * Path nodes walked by pieces 5 to 8 (group 200).
     */
    public ArrayList<PathNode> fourPathNodes;
    public TextView bottomLeftLabel;
    /**
     * Path nodes walked by pieces 13 to 16 (group 400).
     */
    public ArrayList<PathNode> bottomPlayers;
    public TextView bottomRightLabel;
    /**
     * Path nodes walked by pieces 9 to 12 (group 300).
     */
    public ArrayList<PathNode> bottomPath;
    /**
     * One flag per seat index, all cleared at the start of every setPlayerTurn call, after which
     * only the current seat's flag is set.
     */
    public final boolean[] seatActive = new boolean[4];
    /**
     * Seats for pieces 1 to 4; removePlayerAnimated passes it with a 0-3 index, which is the piece
     * id minus 1.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    /**
     * Seats for pieces 13 to 16, indexed by piece id minus 13.
     */
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    /**
     * Seats for pieces 9 to 12, indexed by piece id minus 9.
     */
    public final PlayerSeat[] bottomPieces = new PlayerSeat[4];
    /**
     * Seats for pieces 5 to 8, indexed by piece id minus 5.
     */
    public final PlayerSeat[] basePieces = new PlayerSeat[4];

    // Slot coordinates for the pieces of each group
    public int lowerHomeX = 498;
    /**
     * Names do not follow the pieces: piece 1 returns to (lowerStartX, lowerStartY), piece 2 to
     * (lowerHomeX, lowerHomeY), piece 3 to the exit pair and piece 4 to the end pair.
     */
    public int lowerHomeY = 72;
    public int lowerExitX = 576;
    public int lowerExitY = 72;
    public int lowerStartX = 498;
    public int lowerStartY = 148;
    public int lowerEndX = 576;
    public int lowerEndY = 148;
    public int leftPiece2X = 498;
    public int leftPiece2Y = 470;
    public int leftEndX = 576;
    public int leftEndY = 470;
    public int leftPiece1X = 498;
    public int leftPiece1Y = 546;
    public int leftPiece4X = 576;
    /**
     * Besides its name, this value (546) is used as the home slot's Y for piece 8, matching
     * leftPiece1Y.
     */
    public int layoutWidth = 546;
    public int bottomPiece2X = 104;
    public int bottomPiece2Y = 470;
    public int bottomPiece3X = 180;
    public int bottomPiece3Y = 470;
    /**
     * Used as the home slot's X for piece 9; at 104 it equals bottomPiece2X, so pieces 9 and 10
     * share a column.
     */
    public int boardSize = 104;
    public int bottomPiece1Y = 546;
    public int bottomPiece4X = 180;
    public int bottomPiece4Y = 546;
    public int bluePiece2X = 104;
    public int bluePiece2Y = 72;
    public int bluePiece3X = 180;
    public int bluePiece3Y = 72;
    public int bluePiece1X = 104;
    public int bluePiece1Y = 150;
    public int bluePiece4X = 180;
    public int bluePiece4Y = 150;
    public int tokenHeight = 70;

    /**
     * Seat index (0-3) of the group 300 seat; it must stay in range, because it indexes seatActive
     * and the invite flags directly.
     */
    public int bottomSeat = 0;
    /**
     * Seat index of the group 200 seat.
     */
    public int bottomRightSeat = 0;
    /**
     * Seat index of the group 100 seat.
     */
    public int cardIndex = 0;
    /**
     * Seat index of the group 400 seat.
     */
    public int bluePlayerIndex = 0;
    /**
     * Created when the activity object is built, so its posted tasks run on that thread's looper,
     * the UI thread for an activity.
     */
    public Handler uiHandler = new Handler();
    /**
     * While true, the local seat's turn starts without sound or vibration.
     */
    public boolean isPaused = false;
    public int turnSeconds = 45;
    public int cardFlipCount = 0;
    /**
     * Pending seconds for the next turn timer; -1 means none, and setPlayerTurn resets it to -1
     * after using it.
     */
    public int lastSelectedIndex = -1;
    /**
     * Group code of the seat whose turn was last set, or -1 before the first turn.
     */
    public int selectedIndex = -1;
    public boolean countdownFinished = false;
    public JSONArray moveLog = new JSONArray();
    /**
     * Zero until a move time is recorded.
     */
    public long lastMoveTime = 0L;
    public boolean autoPlay = true;
    /**
     * Clock time, in milliseconds, used to compute how much turn time has already passed; -1 means
     * not recorded.
     */
    public long lastSwipeTime = -1L;
    /**
     * Group code passed to the latest setPlayerTurn call.
     */
    public int currentTurnColor = -1;
    /**
     * Index of the last moveHistory entry already counted; -1 means none has been counted yet.
     */
    public int lastCountedIndex = -1;
    public JSONArray moveHistory = new JSONArray();


    /**
     * Sends piece pieceId, standing on node position of its group's path, back home: it picks the
     * piece's button, path, seat array, index and home slot, shows a scale effect there, removes
     * the id from the node at once and hands the rest to a task posted 600 ms later.
     */
    public final void removePlayerAnimated(Integer pieceId, int position) {
        logDebug("AAAAAAA remove player => " + pieceId + " on position => " + position);
        PlayerSeat[] upperPieces = null;
        Button targetProgress = null;
        int finalSlotX = -1;
        int finalSlotY = -1;
        ArrayList<PathNode> upperPlayers = null;
        int upperPlayerIndex = -1;
        // The -1 and null defaults stay in place for any id outside 1-16, and the null check
        // further down then skips all work.
        int circleColor = -1;

        // Find the button and slot group that belong to the removed piece
        if ((pieceId == 1)) {
            targetProgress = seat1Button;
            upperPlayers = topPlayers;
            upperPieces = armPieces;
            finalSlotX = lowerStartX;
            finalSlotY = lowerStartY;
            upperPlayerIndex = 0;
            circleColor = 100;
        } else if ((pieceId == (2))) {
            targetProgress = seat2Button;
            upperPlayers = topPlayers;
            upperPieces = armPieces;
            finalSlotX = lowerHomeX;
            finalSlotY = lowerHomeY;
            upperPlayerIndex = 1;
            circleColor = 100;
        } else if (pieceId == (3)) {
            targetProgress = seat3Button;
            upperPlayers = topPlayers;
            upperPieces = armPieces;
            finalSlotX = lowerExitX;
            finalSlotY = lowerExitY;
            upperPlayerIndex = 2;
            circleColor = 100;
        } else if (pieceId == 4) {
            targetProgress = seat4Button;
            upperPlayers = topPlayers;
            upperPieces = armPieces;
            finalSlotX = lowerEndX;
            finalSlotY = lowerEndY;
            upperPlayerIndex = 3;
            circleColor = 100;
        } else if ((pieceId == (13))) {
            targetProgress = bottomRowButton1;
            upperPlayers = bottomPlayers;
            upperPieces = bluePieces;
            finalSlotX = bluePiece1X;
            finalSlotY = bluePiece1Y;
            upperPlayerIndex = 0;
            circleColor = 400;
        } else if (pieceId == (14)) {
            targetProgress = bottomRowButton2;
            upperPlayers = bottomPlayers;
            upperPieces = bluePieces;
            finalSlotX = bluePiece2X;
            finalSlotY = bluePiece2Y;
            upperPlayerIndex = 1;
            circleColor = 400;
        } else if ((pieceId == (15))) {
            targetProgress = bottomRowButton3;
            upperPlayers = bottomPlayers;
            upperPieces = bluePieces;
            finalSlotX = bluePiece3X;
            finalSlotY = bluePiece3Y;
            upperPlayerIndex = 2;
            circleColor = 400;
        } else if (pieceId == (16)) {
            targetProgress = bottomRowButton4;
            upperPlayers = bottomPlayers;
            upperPieces = bluePieces;
            finalSlotX = bluePiece4X;
            finalSlotY = bluePiece4Y;
            upperPlayerIndex = 3;
            circleColor = 400;
        } else if ((pieceId == (5))) {
            targetProgress = baseButton0;
            upperPlayers = fourPathNodes;
            upperPieces = basePieces;
            finalSlotX = leftPiece1X;
            finalSlotY = leftPiece1Y;
            upperPlayerIndex = 0;
            circleColor = 200;
        } else if (pieceId == (6)) {
            targetProgress = baseButton1;
            upperPlayers = fourPathNodes;
            upperPieces = basePieces;
            finalSlotX = leftPiece2X;
            finalSlotY = leftPiece2Y;
            upperPlayerIndex = 1;
            circleColor = 200;
        } else if ((pieceId == (7))) {
            targetProgress = baseButton2;
            upperPlayers = fourPathNodes;
            upperPieces = basePieces;
            finalSlotX = leftEndX;
            finalSlotY = leftEndY;
            upperPlayerIndex = 2;
            circleColor = 200;
        } else if (pieceId == (8)) {
            // Piece 8's slot Y comes from layoutWidth, which holds the same 546 as leftPiece1Y, so
            // pieces 5 and 8 share a row.
            targetProgress = actionButton2;
            upperPlayers = fourPathNodes;
            upperPieces = basePieces;
            finalSlotX = leftPiece4X;
            finalSlotY = layoutWidth;
            upperPlayerIndex = 3;
            circleColor = 200;
        } else if ((pieceId == (9))) {
            targetProgress = bottomPiece1;
            upperPlayers = bottomPath;
            upperPieces = bottomPieces;
            // Piece 9's X comes from boardSize (104).
            finalSlotX = boardSize;
            finalSlotY = bottomPiece1Y;
            upperPlayerIndex = 0;
            circleColor = 300;
        } else if (pieceId == (10)) {
            targetProgress = bottomPiece2;
            upperPlayers = bottomPath;
            upperPieces = bottomPieces;
            finalSlotX = bottomPiece2X;
            finalSlotY = bottomPiece2Y;
            upperPlayerIndex = 1;
            circleColor = 300;
        } else if ((pieceId == (11))) {
            targetProgress = bottomPiece3;
            upperPlayers = bottomPath;
            upperPieces = bottomPieces;
            finalSlotX = bottomPiece3X;
            finalSlotY = bottomPiece3Y;
            upperPlayerIndex = 2;
            circleColor = 300;
        } else if (pieceId == (12)) {
            targetProgress = bottomPiece4;
            upperPlayers = bottomPath;
            upperPieces = bottomPieces;
            finalSlotX = bottomPiece4X;
            finalSlotY = bottomPiece4Y;
            upperPlayerIndex = 3;
            circleColor = 300;
        }


        // position must be a valid index into the chosen path list, or the get calls below throw
        // IndexOutOfBoundsException.
        if (targetProgress != null && upperPlayers != null) {
            // The smoke effect is only set up the first time
            if (pulseAnimation == null) {
                // Grows from zero to full size around the view's centre over one second.
                pulseAnimation = new ScaleAnimation(
                        0, 1,
                        0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, .5f
                );

                // Because drawable choice, positioning and startAnimation are all inside the null
                // check, only the first removal in the activity's life shows the effect; later
                // calls go straight to the node removal.
                pulseAnimation.setDuration(1000);
                // The view returns to its normal scale once the animation ends.
                pulseAnimation.setFillAfter(false);

                // Raised above its siblings so the effect draws over the pieces on the board.
                boardImage2.bringToFront();
                // The effect drawable follows the group code: 300 yellow, 400 blue, 100 red, 200
                // green.
                if (circleColor == 300) boardImage2.setBackgroundResource(R.drawable.smoke_yellow);
                else if (circleColor == 400) boardImage2.setBackgroundResource(R.drawable.smoke_blue);
                else if (circleColor == 100) boardImage2.setBackgroundResource(R.drawable.smoke_red);
                else if (circleColor == 200)
                    boardImage2.setBackgroundResource(R.drawable.smoke_green);

                // Sized 132 by 119 in design units scaled to the screen, and shifted left of the
                // node by scaled 40; with scaleWidth(40) = 40 and a node at x = 500, leftMargin
                // becomes 460.
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(scaleWidth(132), scaleHeight(119));
                int x = (int) upperPlayers.get(position).getX() - scaleWidth(40);
                params2.leftMargin = x;
                params2.topMargin = (int) upperPlayers.get(position).getY();

                boardImage2.setLayoutParams(params2);

                boardImage2.startAnimation(pulseAnimation);
                // Attached right after the start, before the first frame is drawn, so the end
                // callback still fires and hides the image returned by getRestartImage.
                pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        getRestartImage(PlayingScreenNinja.this).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

            }

            // The node drops the piece at once, before the delayed task runs, so the board no
            // longer counts it on that node.
            upperPlayers.get(position).removePlayer(pieceId);


            // The task gets everything the id mapping produced and runs 600 ms later, while the
            // one-second effect is still playing.
            if (uiHandler != null) {
                uiHandler.postDelayed(new RemovePlayerTask(this, upperPieces, upperPlayerIndex, upperPlayers, pieceId, targetProgress, finalSlotX, finalSlotY, circleColor), 600);

            }
        }
    }


    /**
     * Starts the turn of the seat with group code pId (100, 200, 300 or 400): every seat is first
     * reset, then only the matching seat is highlighted; isOfflineTurn is only logged,
     * resumeRestart only changes the group 300 branch, and resetTimer_impatient restarts the turn
     * timer.
     */
    public void setPlayerTurn(int pId, boolean isOfflineTurn, boolean resetTimer_impatient, boolean resumeRestart) {
        currentTurnColor = pId;
        setActionEnabled(true);
        // The previous move log is dropped at every turn change.
        moveLog = null;


        // Reset the turn indicators of every seat
        if (blueTurnIcon.getAnimation() != null) blueTurnIcon.clearAnimation();
        if (dropImage.getAnimation() != null) dropImage.clearAnimation();
        if (avatarImage2.getAnimation() != null) avatarImage2.clearAnimation();
        if (bottomRightDie.getAnimation() != null) bottomRightDie.clearAnimation();
        avatarImage2.setVisibility(View.INVISIBLE);
        bottomRightDie.setVisibility(View.INVISIBLE);
        dropImage.setVisibility(View.INVISIBLE);
        blueTurnIcon.setVisibility(View.INVISIBLE);

        logDebug("XXXOffline 2 :" + pId + " " + isOfflineTurn);
        if (avatarImage.getAnimation() != null) avatarImage.clearAnimation();
        avatarImage.setVisibility(View.INVISIBLE);
        if (bottomRightTurnRing.getAnimation() != null) bottomRightTurnRing.clearAnimation();
        bottomRightTurnRing.setVisibility(View.INVISIBLE);

        if (avatarImage3.getAnimation() != null) avatarImage3.clearAnimation();
        avatarImage3.setVisibility(View.INVISIBLE);
        if (blueOverlay.getAnimation() != null) blueOverlay.clearAnimation();
        blueOverlay.setVisibility(View.INVISIBLE);

        // Cleared before the branch below sets only the current seat's flag; a pId outside the
        // four codes leaves every seat inactive.
        Arrays.fill(seatActive, false);


        // Stop any running progress animations and hide the rings
        if (blueProgress2.getAnimation() != null) blueProgress2.clearAnimation();
        if (comboGauge.getAnimation() != null) comboGauge.clearAnimation();
        if (circularProgressOne.getAnimation() != null) circularProgressOne.clearAnimation();
        if (bottomLeftRing.getAnimation() != null) bottomLeftRing.clearAnimation();

        comboGauge.setVisibility(View.INVISIBLE);
        blueProgress2.setVisibility(View.INVISIBLE);
        circularProgressOne.setVisibility(View.INVISIBLE);
        bottomLeftRing.setVisibility(View.INVISIBLE);


        resetBoard();

        // Called with -1 to clear any zone first, then again with pId once the reset is done.
        highlightZone(-1);


        // Clears any scale left on the avatars, since a fill-after animation would otherwise keep
        // them enlarged.
        avatarSeat300.clearAnimation();
        avatarSeat200.clearAnimation();
        avatarSeat400.clearAnimation();
        avatarSeat100.clearAnimation();


        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        // Avatars are reset to scaled 100 square and the progress rings to scaled 120 square by
        // changing their existing layout params.
        int newSize = scaleWidth(100);
        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) (avatarSeat100.getLayoutParams());
        p1.height = newSize;
        p1.width = newSize;


        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) (avatarSeat400.getLayoutParams());
        p2.height = newSize;
        p2.width = newSize;

        FrameLayout.LayoutParams p3 = (FrameLayout.LayoutParams) (avatarSeat200.getLayoutParams());
        p3.height = newSize;
        p3.width = newSize;

        FrameLayout.LayoutParams p4 = (FrameLayout.LayoutParams) (avatarSeat300.getLayoutParams());
        p4.height = newSize;
        p4.width = newSize;

        newSize = scaleWidth(120);
        FrameLayout.LayoutParams p5 = (FrameLayout.LayoutParams) (bottomLeftRing.getLayoutParams());
        p5.height = newSize;
        p5.width = newSize;


        FrameLayout.LayoutParams p6 = (FrameLayout.LayoutParams) (circularProgressOne.getLayoutParams());
        p6.height = newSize;
        p6.width = newSize;

        FrameLayout.LayoutParams p7 = (FrameLayout.LayoutParams) (blueProgress2.getLayoutParams());
        p7.height = newSize;
        p7.width = newSize;

        FrameLayout.LayoutParams p8 = (FrameLayout.LayoutParams) (comboGauge.getLayoutParams());
        p8.height = newSize;
        p8.width = newSize;


        // All four dice lose their click listeners; only the group 300 branch attaches one again,
        // so no other seat's die can be tapped.
        bottomLeftDice.setOnClickListener(null);
        bombImage.setOnClickListener(null);
        bottomLeftBadge.setOnClickListener(null);
        cardBackImage.setOnClickListener(null);

        // The touch listener is set on this die on every turn, whichever seat is playing.
        bottomLeftDice.setOnTouchListener(undoTouchListener);


        // Every placeholder falls back to its plain drawable, and the current seat's branch then
        // swaps in the glow version.
        leftButtons.setBackgroundResource(R.drawable.dice_placeholder_right);
        blueDicePlaceholder.setBackgroundResource(R.drawable.dice_placeholder);
        bottomLeftDiceBackground.setBackgroundResource(R.drawable.dice_placeholder);
        bottomButtons.setBackgroundResource(R.drawable.dice_placeholder_right);

        countLabel.setVisibility(View.GONE);
        blueCountText.setVisibility(View.GONE);
        bottomRightDiceNumber.setVisibility(View.GONE);
        bottomLeftDiceNumber.setVisibility(View.GONE);

        // Every die except the current seat's gets its face drawable reset, so the current seat's
        // die keeps what it shows.
        if (pId != 300) {
            bottomLeftDice.setBackgroundResource(R.drawable.king_dice);
        }
        if (pId != 200) {
            bombImage.setBackgroundResource(R.drawable.circle_dice);
        }
        if (pId != 100) {
            cardBackImage.setBackgroundResource(R.drawable.heart_dice);
        }

        if (pId != 400) {
            bottomLeftBadge.setBackgroundResource(R.drawable.diamond_dice);
        }


        logDebug(" setplayerTurn : " + pId);

        highlightZone(pId);


        // The group 100 seat shows its die value and ring and marks seat cardIndex active.
        if (pId == 100) {
            removeFirstTagView();
            comboGauge.setVisibility(View.VISIBLE);
            dropImage.setVisibility(View.VISIBLE);

            countLabel.setText(String.valueOf(getDiceValue(cardIndex)));
            countLabel.setVisibility(View.VISIBLE);


            dropImage.startAnimation(alphaBoxAnimation);
            leftButtons.setBackgroundResource(R.drawable.dice_placeholder_glow_right);
            seatActive[cardIndex] = true;

        } else if (pId == 200) {
            removeFirstTagView();

            bottomRightDie.setVisibility(View.VISIBLE);
            bottomRightDie.startAnimation(alphaBoxAnimation);

            circularProgressOne.setVisibility(View.VISIBLE);
            bottomRightDiceNumber.setText(String.valueOf(getDiceValue(bottomRightSeat)));
            bottomRightDiceNumber.setVisibility(View.VISIBLE);
            bottomButtons.setBackgroundResource(R.drawable.dice_placeholder_glow_right);

            seatActive[bottomRightSeat] = true;
        } else if (pId == 300) {
            // Only the group 300 seat, the one whose die and pieces become tappable, turns
            // autoPlay back on.
            autoPlay = true;
            // Show the move hint next to the first piece once
            if (UserSession2.session.shouldShowMoveHint()) {
                UserSession2.session.setShowMoveHint(false);
                // The hint is placed 1.3 piece widths right of piece 1 and 1.5 piece heights above
                // it; a piece at x = 200, y = 400 with size 50 gives (265, 325).
                showMoveHint((int) (getViewX(bottomPiece1) + bottomPiece1.getWidth() * 1.3F), (int) (getViewY(bottomPiece1) - bottomPiece1.getHeight() * 1.5F));
            }

            bottomLeftDiceBackground.setBackgroundResource(R.drawable.dice_placeholder_glow);
            bottomLeftDiceNumber.setText(String.valueOf(getDiceValue(bottomSeat)));


            // On a normal turn the die value is shown and marked as the current move; when
            // resuming after a restart the first tag view is removed and the value stays hidden.
            if (!resumeRestart) {
                bottomLeftDiceNumber.setVisibility(View.VISIBLE);

                markCurrentMove(String.valueOf(getDiceValue(bottomSeat)));
            } else {
                removeFirstTagView();

            }


            avatarImage2.setVisibility(View.VISIBLE);
            avatarImage2.startAnimation(alphaBoxAnimation);

            bottomLeftRing.setVisibility(View.VISIBLE);
            // Sound plays only while not paused and in the foreground, vibration only while not
            // paused and enabled in the session; "vibrator" is the vibrator system service name
            // and 300 is milliseconds.
            if (!isPaused) {
                if (isAppInForeground() && !isPaused) SoundPlayer.play();

                if (UserSession2.session.isVibrateEnabled()) {
                    Vibrator v = (Vibrator) getSystemService("vibrator");
                    v.vibrate(300);
                }


            }

            seatActive[bottomSeat] = true;

            // Only this seat gets a clickable die and enabled piece buttons.
            bottomLeftDice.setOnClickListener(this);
            bottomPiece1.setEnabled(true);
            bottomPiece2.setEnabled(true);
            bottomPiece3.setEnabled(true);
            bottomPiece4.setEnabled(true);


        } else if (pId == 400) {
            removeFirstTagView();

            blueDicePlaceholder.setBackgroundResource(R.drawable.dice_placeholder_glow);

            blueCountText.setText(String.valueOf(getDiceValue(bluePlayerIndex)));
            blueCountText.setVisibility(View.VISIBLE);


            blueTurnIcon.setVisibility(View.VISIBLE);
            blueTurnIcon.startAnimation(alphaBoxAnimation);
            blueProgress2.setVisibility(View.VISIBLE);


            seatActive[bluePlayerIndex] = true;

        }

        logDebug("_Check PrevTurn BEFORE :::: " + selectedIndex + " " + pId);

        // Stored after the branch runs, so any code reached from the branch still sees the
        // previous turn's code.
        selectedIndex = pId;

        logDebug("_Check PrevTurn AFTER :::: " + selectedIndex + " " + pId);


        // Timer choice: stored pending seconds win and are consumed, otherwise a recorded
        // lastSwipeTime gives the time left, otherwise a full timeout starts; with a 45 s timeout
        // and lastSwipeTime 12 s ago, the timer starts at 33.
        if (resetTimer_impatient) {
            int pendingSeconds = lastSelectedIndex;
            if (pendingSeconds != -1) {
                startTurnTimer(pendingSeconds);
                lastSelectedIndex = -1;
            } else if (lastSwipeTime != -1L) {
                ErrorLogger.log("Timer Logging: Clock Time -> " + TimeUtils.getCurrentTime());
                // Milliseconds are converted to whole seconds by truncation, so 12 999 ms count as
                // 12 s.
                int timePassed = (int) ((TimeUtils.getCurrentTime() - lastSwipeTime) / 1000L);
                ErrorLogger.log("Timer Logging: Time Passed -> " + timePassed);
                // Continue with what is left of the turn time
                startTurnTimer(Math.max(getTurnTimeout() - timePassed, 0));
                lastSelectedIndex = -1;
            } else {
                startTurnTimer(getTurnTimeout());
            }
        }
    }


    /**
     * Shows how many moveHistory entries come after lastCountedIndex; with 5 entries and
     * lastCountedIndex 2 it shows 2, and with lastCountedIndex -1 it shows all 5.
     */
    public final void refreshCountdown() {
        if (gameplayTimerLabel != null) {
            int remaining = moveHistory.length() - (lastCountedIndex + 1);
            if (remaining > 0) gameplayTimerLabel.setText(String.valueOf(remaining));
            else {
                countdownFinished = true;
                gameplayTimerLabel.setText("0");
            }

        }
    }


    /**
     * invited is indexed by the four seat indices, so it must be longer than the largest of them;
     * each flagged seat gets its invite frame, text and icon shown, while an unflagged seat only
     * has its frame hidden.
     */
    public final void showInvites(boolean[] invited) {
        if (invited[bottomSeat]) {
            bottomLeftUserFrame.setVisibility(View.VISIBLE);
            bottomLeftLabel.setText(getString(R.string.invite));
            bottomLeftLabel.setVisibility(View.VISIBLE);
            bottomIcon.setVisibility(View.VISIBLE);
        } else bottomLeftUserFrame.setVisibility(View.INVISIBLE);
        if (invited[bottomRightSeat]) {
            logDebug("INVITE PROBLEM ::::: 111 ");
            bottomRightUserFrame.setVisibility(View.VISIBLE);
            bottomRightLabel.setText(getString(R.string.invite));
            bottomRightLabel.setVisibility(View.VISIBLE);
            bottomRightSeatView.setVisibility(View.VISIBLE);
        } else bottomRightUserFrame.setVisibility(View.INVISIBLE);
        // The group 400 seat's invite layout follows bluePlayerIndex.
        if (invited[bluePlayerIndex]) {
            blueInviteLayout.setVisibility(View.VISIBLE);
            blueInviteText.setText(getString(R.string.invite));
            blueInviteText.setVisibility(View.VISIBLE);
            blueInviteIcon.setVisibility(View.VISIBLE);
        } else blueInviteLayout.setVisibility(View.INVISIBLE);
        // The group 100 seat's invite uses menuPanel, hintLabel and coinImage, keyed by cardIndex.
        if (invited[cardIndex]) {
            menuPanel.setVisibility(View.VISIBLE);
            hintLabel.setText(getString(R.string.invite));
            hintLabel.setVisibility(View.VISIBLE);
            coinImage.setVisibility(View.VISIBLE);
        } else menuPanel.setVisibility(View.INVISIBLE);
    }


}
