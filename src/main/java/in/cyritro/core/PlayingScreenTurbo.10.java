package in.cyritro.core;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.ErrorLogger;
import unnamed.TimeUtils;
import unnamed.GameEventListener;
import unnamed.UserSession2;
import unnamed.RemovePieceRunnable;
import unnamed.PlayerSeat;
import unnamed.SoundPlayer;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener
{

    public String gameId;
    /**
     * One flag per seat index marking whose dice is active.
     */
    public final boolean[] diceSelected = new boolean[4];
    /**
     * Home coordinates passed as finalX/finalY for each removed piece. removePlayerAnimated also
     * pairs boardWidth, bankBarHeight and the east fields with specific pieces.
     */
    public int button100BX = 498, button100BY = 72, button100CX = 576, button100CY = 72, button100AX = 498, button100AY = 148, button100DX = 576, button100DY = 148,
            button200BX = 498, button200BY = 470, button200CX = 576, button200CY = 470, button200AX = 498, button200AY = 546, button200DX = 576, boardWidth = 546,
            eastStartX = 104, eastStartY = 470, eastBaseX = 180, eastBaseY = 470, bankBarHeight = 104, eastExitY = 546,
            eastHomeX = 180, eastHomeY = 546,

            button400BX = 104, button400BY = 72, button400CX = 180, button400CY = 72, button400AX = 104, button400AY = 150, button400DX = 180, button400DY = 150;

    public boolean boardLocked = false;
    public int activePlayerLimit = 0;
    public boolean diceLocked = false;
    public float turnTimeoutMs = (float) 45000;
    /**
     * -1 means no pending timer override.
     */
    public int kukriValue = -1;
    public int lastDiceValue = -1;

    public int currentTurnIndex = 0;
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;

    public ImageView avatarA;
    public ImageView avatarC;
    public ImageView avatarB;
    public ImageView avatarD;

    public ImageView glowBackground;

    public Button button100A;
    public Button button100B;
    public Button button100C;
    public Button button100D;

    public Button button400A;
    public Button button400B;
    public Button button400C;
    public Button button400D;

    public Button button200A;
    public Button button200B;
    public Button button200C;
    public Button actionButton;

    public ConnectingDialog connectingDialog;
    public Animation diceScaleAnimation;
    public Animation alphaBoxAnimation;

    public ConstraintLayout rootConstraintLayout;
    public RelativeLayout bottomBankPanel;

    public ImageView bottomRightDice;
    public FrameLayout bottomRightDiceBackdrop;
    public ImageView diceShadowImage;
    public ImageView diamondSeatImage;
    public ImageView bottomSeatImage;
    public ImageView diceIcon;
    public ImageView boardIcon;
    public ImageView bottomLeftDice;
    public ImageView bottomLeftDiceGlow;
    public ImageView bottomRightDiceGlow;
    public ImageView diceThreeAnimView;
    public ImageView seatTwoAvatar;
    public ImageView bottomLeftFox;
    public ImageView bottomRightFox;
    public ImageView seatOneAvatar;
    public ImageView bottomLeftTurnRing;
    public ImageView bottomRightTurnRing;
    public ImageView handIconLeft;

    public RelativeLayout inviteLayoutSeat0;
    public ImageView bottomRightSkipInfo;
    public TextView bottomRightNameText;
    public RelativeLayout inviteLayoutSeat3;

    public TextView amountText;
    public TextView countdownText;
    public ImageView blueSeatFox;

    public ImageView bottomLeftSkipInfo;

    public TextView bottomLeftNameText;

    public TextView inviteTextSeat3;

    public ImageView crownIcon4;

    public Button diceButtonSeat2Value1;
    public Button diceButtonSeat2Value2;
    public Button diceButtonSeat2Value3;
    public Button diceButtonSeat2Value4;

    public FrameLayout bottomFrame;
    public ImageView bgImageA;
    public ImageView bgImageB;
    public ImageView bgImageC;
    public ImageView bgImageD;

    public ProgressBar turnProgressBar;
    public CircularProgress bottomLeftUserProgress;
    public CircularProgress bottomProgress;
    public CircularProgress circularProgressOne;
    public CircularProgress circularProgressTwo;

    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] yellowPieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];

    public ArrayList<PathNode> playerList;
    public ArrayList<PathNode> bottomGroups;
    public ArrayList<PathNode> playerMovesX;
    public ArrayList<PathNode> leftGroups;

    public int currentTurn = -1;

    public int tokenHeight = 70;


    public int lastPlayerIndex = -1;
    public int skipCount = 0;
    public boolean countdownFinished = false;
    public JSONArray pendingMoves = new JSONArray();
    public boolean autoPlay = false;

    public ScaleAnimation pieceScaleAnimation;
    public Handler timerHandler = new Handler();
    public RelativeLayout inviteLayoutSeat2;
    public TextView inviteTextSeat2;
    public boolean canShowDialog = true;

    public CountDownTimer destroyTimer;
    /**
     * -1 means no connect time recorded, so the plain table timer is used.
     */
    public long connectStartTime=-1;
    public Thread workerThread=null;


    public int lastResultCode=-1;


    /**
     * Logs only while a reconnect is in progress and a socket client exists. Any exception is
     * caught and logged, so the posting handler never sees it.
     */
    public final Runnable reconnectCheck = () -> {
        try {
                // Report when the reconnect or wait dialog is still showing
                if (isReconnecting && gameManager.socketClient != null) {

                    ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + gameManager.socketClient.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

    };


    /**
     * Maps userID 1..16 to a colour code (100, 200, 300, 400) and a piece index 0..3, four IDs per
     * colour in that order. A null userID throws on unboxing at the first comparison.
     */
    public final void removePlayerAnimated(Integer userID, int position) {
        debugLog("AAAAAAA remove player => " + userID + " on position => " + position);

        Button removeView = null;
        PlayerSeat[] pieces = null;
        ArrayList<PathNode> pathNodes = null;
        int startIndex = -1;
        int finalX = -1;
        int finalY = -1;
        int colorCode = -1;

        // -------- RED --------
        if (userID == 1) {
            removeView = button100A;
            pathNodes = playerList;
            pieces = redPieces;
            finalX = button100AX;
            finalY = button100AY;
            startIndex = 0;
            colorCode = 100;
        } else if (userID == 2) {
            removeView = button100B;
            pathNodes = playerList;
            pieces = redPieces;
            finalX = button100BX;
            finalY = button100BY;
            startIndex = 1;
            colorCode = 100;
        } else if (userID == 3) {
            removeView = button100C;
            pathNodes = playerList;
            pieces = redPieces;
            finalX = button100CX;
            finalY = button100CY;
            startIndex = 2;
            colorCode = 100;
        } else if (userID == 4) {
            removeView = button100D;
            pathNodes = playerList;
            pieces = redPieces;
            finalX = button100DX;
            finalY = button100DY;
            startIndex = 3;
            colorCode = 100;
        }

        // -------- GREEN --------
        else if (userID == 5) {
            removeView = button200A;
            pathNodes = bottomGroups;
            pieces = greenPieces;
            finalX = button200AX;
            finalY = button200AY;
            startIndex = 0;
            colorCode = 200;
        } else if (userID == 6) {
            removeView = button200B;
            pathNodes = bottomGroups;
            pieces = greenPieces;
            finalX = button200BX;
            finalY = button200BY;
            startIndex = 1;
            colorCode = 200;
        } else if (userID == 7) {
            removeView = button200C;
            pathNodes = bottomGroups;
            pieces = greenPieces;
            finalX = button200CX;
            finalY = button200CY;
            startIndex = 2;
            colorCode = 200;
        } else if (userID == 8) {
            removeView = actionButton;
            pathNodes = bottomGroups;
            pieces = greenPieces;
            finalX = button200DX;
            finalY = boardWidth;
            startIndex = 3;
            colorCode = 200;
        }

        // -------- YELLOW --------
        else if (userID == 9) {
            removeView = diceButtonSeat2Value1;
            pathNodes = leftGroups;
            pieces = yellowPieces;
            finalX = bankBarHeight;
            finalY = eastExitY;
            startIndex = 0;
            colorCode = 300;
        } else if (userID == 10) {
            removeView = diceButtonSeat2Value2;
            pathNodes = leftGroups;
            pieces = yellowPieces;
            finalX = eastStartX;
            finalY = eastStartY;
            startIndex = 1;
            colorCode = 300;
        } else if (userID == 11) {
            removeView = diceButtonSeat2Value3;
            pathNodes = leftGroups;
            pieces = yellowPieces;
            finalX = eastBaseX;
            finalY = eastBaseY;
            startIndex = 2;
            colorCode = 300;
        } else if (userID == 12) {
            removeView = diceButtonSeat2Value4;
            pathNodes = leftGroups;
            pieces = yellowPieces;
            finalX = eastHomeX;
            finalY = eastHomeY;
            startIndex = 3;
            colorCode = 300;
        }

        // -------- BLUE --------
        else if (userID == 13) {
            removeView = button400A;
            pathNodes = playerMovesX;
            pieces = bluePieces;
            finalX = button400AX;
            finalY = button400AY;
            startIndex = 0;
            colorCode = 400;
        } else if (userID == 14) {
            removeView = button400B;
            pathNodes = playerMovesX;
            pieces = bluePieces;
            finalX = button400BX;
            finalY = button400BY;
            startIndex = 1;
            colorCode = 400;
        } else if (userID == 15) {
            removeView = button400C;
            pathNodes = playerMovesX;
            pieces = bluePieces;
            finalX = button400CX;
            finalY = button400CY;
            startIndex = 2;
            colorCode = 400;
        } else if (userID == 16) {
            removeView = button400D;
            pathNodes = playerMovesX;
            pieces = bluePieces;
            finalX = button400DX;
            finalY = button400DY;
            startIndex = 3;
            colorCode = 400;
        }

        // An ID outside 1..16 returns here before any animation or group change.
        if (removeView == null || pathNodes == null)
            return;

        // ---- smoke animation init ----
        if (pieceScaleAnimation == null) {
            // This block runs only while pieceScaleAnimation is null. Once built, the field stays
            // set, so later removals skip building, colouring and positioning the smoke overlay
            // and go straight to the group removal and delayed move.
            pieceScaleAnimation = new ScaleAnimation(
                    0f, 1f,
                    0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            pieceScaleAnimation.setDuration(1000);
            // With fill-after off, the overlay drops the scale transform once the animation ends.
            pieceScaleAnimation.setFillAfter(false);

            handIconLeft.bringToFront();

            if (colorCode == 300)
                handIconLeft.setBackgroundResource(R.drawable.smoke_yellow);
            else if (colorCode == 400)
                handIconLeft.setBackgroundResource(R.drawable.smoke_blue);
            else if (colorCode == 100)
                handIconLeft.setBackgroundResource(R.drawable.smoke_red);
            else if (colorCode == 200)
                handIconLeft.setBackgroundResource(R.drawable.smoke_green);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            (scaleWidth(112 + 20)),
                            scaleHeight(112 + 7)
                    );

            // position must be a valid index into the chosen node list, or get throws. The overlay
            // is scaleWidth(132) by scaleHeight(119) and is shifted left by scaleWidth(40) from
            // the node's X.
            params.leftMargin =(((int)pathNodes.get(position).getX()) - scaleWidth(40));
            params.topMargin = (((int) pathNodes.get(position).getY()));
            handIconLeft.setLayoutParams(params);
            handIconLeft.startAnimation(pieceScaleAnimation);

            // The listener is attached after startAnimation. The end callback arrives on a later
            // frame, so it is still delivered.
            pieceScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    getSlotImageView(PlayingScreenTurbo.this).setVisibility(View.INVISIBLE);
                }
            });
        }

        // ---- remove from group ----
        pathNodes.get(position).removePlayer(userID);

        // ---- delayed movement of piece ----
        if (timerHandler != null) {
            // The piece move runs 600 ms later, while the 1000 ms smoke is still playing. If
            // timerHandler is null, the player has already left the group but the piece never
            // moves.
            timerHandler.postDelayed(
                    new RemovePieceRunnable(this, pieces, startIndex, pathNodes, userID, removeView, finalX, finalY, colorCode),
                    600
            );
        }
    }

    /* =========================
       SHOW WHOSE TURN IT IS
       ========================= */
    public void setPlayerTurn(final int RingChange, boolean changeTurns, boolean timerReset) {

        // RingChange is a colour code: 100, 200, 300 or 400. Only 300 enables the bottom-left dice
        // click, sound and vibration. Any other value leaves every seat reset and none
        // highlighted.
        currentTurn = RingChange;

        setRollEnabled(true);
        // pendingMoves starts as an empty array but is nulled on every turn change, so readers
        // must check for null.
        pendingMoves=null;

        bgImageA.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
        bgImageC.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
        bgImageD.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);
        bgImageB.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);

        if (bottomLeftDiceGlow.getAnimation() != null)
            bottomLeftDiceGlow.clearAnimation();
        bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
        if (diceThreeAnimView.getAnimation() != null)
            diceThreeAnimView.clearAnimation();
        diceThreeAnimView.setVisibility(View.INVISIBLE);
        if (boardIcon.getAnimation() != null)
            boardIcon.clearAnimation();
        boardIcon.setVisibility(View.INVISIBLE);
        if (bottomRightDiceGlow.getAnimation() != null)
            bottomRightDiceGlow.clearAnimation();

        bottomRightDiceGlow.setVisibility(View.INVISIBLE);

        if (blueSeatFox.getAnimation() != null) {
            blueSeatFox.clearAnimation();
        }
        if (diceIcon.getAnimation() != null) {
            diceIcon.clearAnimation();
        }
        if (bottomLeftFox.getAnimation() != null) {
            bottomLeftFox.clearAnimation();
        }
        if (bottomRightFox.getAnimation() != null) {
            bottomRightFox.clearAnimation();
        }

        bottomLeftFox.setVisibility(View.INVISIBLE);
        bottomRightFox.setVisibility(View.INVISIBLE);
        diceIcon.setVisibility(View.INVISIBLE);
        blueSeatFox.setVisibility(View.INVISIBLE);

        debugLog("XXXOffline 2 :" + RingChange + " " + changeTurns);

        if (bottomLeftTurnRing.getAnimation() != null)
            bottomLeftTurnRing.clearAnimation();
        bottomLeftTurnRing.setVisibility(View.INVISIBLE);
        if (bottomRightTurnRing.getAnimation() != null)
            bottomRightTurnRing.clearAnimation();
        bottomRightTurnRing.setVisibility(View.INVISIBLE);
        if (seatOneAvatar.getAnimation() != null)
            seatOneAvatar.clearAnimation();
        seatOneAvatar.setVisibility(View.INVISIBLE);

        if (seatTwoAvatar.getAnimation() != null)
            seatTwoAvatar.clearAnimation();
        seatTwoAvatar.setVisibility(View.INVISIBLE);

        // Cleared on each turn change; at most one seat is set again below, so the flags never
        // carry over from a previous turn.
        Arrays.fill(diceSelected, false);
        if (bottomProgress.getAnimation() != null)
            bottomProgress.clearAnimation();

        if (circularProgressTwo.getAnimation() != null)
            circularProgressTwo.clearAnimation();

        if (circularProgressOne.getAnimation() != null)
            circularProgressOne.clearAnimation();

        if (bottomLeftUserProgress.getAnimation() != null)
            bottomLeftUserProgress.clearAnimation();

        circularProgressTwo.setVisibility(View.INVISIBLE);
        bottomProgress.setVisibility(View.INVISIBLE);
        circularProgressOne.setVisibility(View.INVISIBLE);
        bottomLeftUserProgress.setVisibility(View.INVISIBLE);

        // Old timers are stopped before the timerReset branch below may start a new one.
        stopAllTimers();

        // Clears every highlight first so that only the RingChange seat is lit by the second call.
        updateTurnHighlight(-1);

        avatarA.clearAnimation();
        avatarB.clearAnimation();
        avatarC.clearAnimation();
        avatarD.clearAnimation();

        ScaleAnimation scaleAnimation =
                new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);

        // reset avatar sizes
        int avatarSize = scaleWidth(100);

        // These casts assume each view sits in a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarD.getLayoutParams();
        params.height = avatarSize;
        params.width = avatarSize;

        params = (FrameLayout.LayoutParams) avatarB.getLayoutParams();
        params.height = avatarSize;
        params.width = avatarSize;

        params = (FrameLayout.LayoutParams) avatarC.getLayoutParams();
        params.height = avatarSize;
        params.width = avatarSize;

        params = (FrameLayout.LayoutParams) avatarA.getLayoutParams();
        params.height = avatarSize;
        params.width = avatarSize;

        // reset timer sizes
        int timerSize = scaleWidth(120);

        params = (FrameLayout.LayoutParams) bottomLeftUserProgress.getLayoutParams();
        params.height = timerSize;
        params.width = timerSize;

        params = (FrameLayout.LayoutParams) circularProgressOne.getLayoutParams();
        params.height = timerSize;
        params.width = timerSize;

        params = (FrameLayout.LayoutParams) bottomProgress.getLayoutParams();
        params.height = timerSize;
        params.width = timerSize;

        params = (FrameLayout.LayoutParams) circularProgressTwo.getLayoutParams();
        params.height = timerSize;
        params.width = timerSize;

        // disable all dice clicks
        bottomLeftDice.setOnClickListener(null);
        bottomRightDice.setOnClickListener(null);
        diamondSeatImage.setOnClickListener(null);
        diceShadowImage.setOnClickListener(null);

        // The touch listener stays on bottomLeftDice even on other players' turns, while click
        // listeners are removed from all four dice.
        bottomLeftDice.setOnTouchListener(undoTouchListener);

        // set dice background images based on turn
        if (RingChange != 300) {
            bottomLeftDice.setBackgroundResource(R.drawable.turbo_king_dice);
        }

        if (RingChange != 200) {
            bottomRightDice.setBackgroundResource(R.drawable.turbo_circle_dice);
        }

        if (RingChange != 100) {
            diceShadowImage.setBackgroundResource(R.drawable.turbo_heart_dice);
        }

        if (RingChange != 400) {
            diamondSeatImage.setBackgroundResource(R.drawable.turbo_diamond_dice);
        }

        debugLog(" setplayerTurn : " + RingChange);

        updateTurnHighlight(RingChange);

        if (RingChange == 100) {

            bgImageC.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
            circularProgressTwo.setVisibility(View.VISIBLE);
            diceIcon.setVisibility(View.VISIBLE);
            diceIcon.startAnimation(alphaBoxAnimation);
            // Seat index fields must be within 0..3 or the write throws
            // ArrayIndexOutOfBoundsException.
            diceSelected[seatIndexC] = true;
        } else if (RingChange == 200) {

            bgImageA.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
            bottomRightFox.setVisibility(View.VISIBLE);
            bottomRightFox.startAnimation(alphaBoxAnimation);
            circularProgressOne.setVisibility(View.VISIBLE);
            diceSelected[seatIndexB] = true;
        } else if (RingChange == 300) {

            canShowDialog = true;
            bottomLeftDiceGlow.setVisibility(View.VISIBLE);
            bottomLeftDiceGlow.startAnimation(diceScaleAnimation);

            bgImageB.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);

            // The flag is cleared before positioning, so the hand hint is shown once per session
            // flag, not once per turn.
            if (UserSession2.instance.shouldShowDiceHint()) {
                UserSession2.instance.setShowDiceHint(false);
                setHandPosition(
                        (int) (getViewScreenX(bottomLeftDice) + bottomLeftDice.getWidth() / 1.5F),
                        getViewScreenY(bottomLeftDice) - bottomLeftDice.getHeight() / 2
                );
            }

            bottomLeftFox.setVisibility(View.VISIBLE);
            bottomLeftFox.startAnimation(alphaBoxAnimation);
            bottomLeftUserProgress.setVisibility(View.VISIBLE);

            // sound and vibration if needed
            if (!boardLocked) {
                // The turn sound plays only while the app is in the background. Vibration does not
                // depend on that, only on the user setting.
                if (isAppInBackground() && !boardLocked) {
                    SoundPlayer.playTurnSound();
                }

                if (UserSession2.instance.isVibrationEnabled()) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
                }
            }

            diceSelected[currentTurnIndex] = true;

            bottomLeftDice.setOnClickListener(this);

            diceButtonSeat2Value1.setEnabled(true);
            diceButtonSeat2Value2.setEnabled(true);
            diceButtonSeat2Value3.setEnabled(true);
            diceButtonSeat2Value4.setEnabled(true);

        } else if (RingChange == 400) {

            bgImageD.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);
            blueSeatFox.setVisibility(View.VISIBLE);

            blueSeatFox.startAnimation(alphaBoxAnimation);

            bottomProgress.setVisibility(View.VISIBLE);

            diceSelected[seatIndexD] = true;
        }

        debugLog("_Check PrevTurn BEFORE :::: " + lastDiceValue + " " + RingChange);

        // After this, lastDiceValue holds the current turn code, so the next call sees it as the
        // previous turn.
        lastDiceValue = RingChange;

        debugLog("_Check PrevTurn AFTER :::: " + lastDiceValue + " " + RingChange);

        // Only when timerReset is true is a new turn timer started. The earlier stopAllTimers call
        // has already cancelled the old one, so with timerReset false no turn clock runs.
        if (timerReset) {
            // A pending kukriValue is a one-shot override for the timer and is reset to -1 once
            // used.
            if (kukriValue != -1) {
                startTurnTimer(kukriValue);
                kukriValue = -1;
            } else if (connectStartTime != -1) {
                ErrorLogger.log("Timer Logging: Clock Time -> " + TimeUtils.currentTimeMillis());
                int time = (int) ((TimeUtils.currentTimeMillis() - connectStartTime) / 1000);
                ErrorLogger.log("Timer Logging: Time Passed -> " + time);
                startTurnTimer(Math.max(getTableTimer() - time, 0));
                kukriValue = -1;
            } else {
                startTurnTimer(getTableTimer());
            }
        }
    }


    public final void updateCountdownText() {
        if (countdownText == null)
            return;

        // Seats left in the countdown. For example, skipCount 5 and lastPlayerIndex 2 gives 2. The
        // defaults of 0 and -1 give 0, which marks the countdown finished at once.
        int remaining = skipCount - lastPlayerIndex - 1;

        if (remaining > 0) {
            countdownText.setText(String.valueOf(remaining));
        } else {
            // countdownFinished is only set here, never cleared.
            countdownFinished = true;
            countdownText.setText("0");
        }
    }


    /**
     * statusA is indexed by the four seat index fields, so it needs a length covering all of them.
     * A false entry hides only the invite layout, leaving the name text and icons as they were.
     */
    public final void showInviteButtons(boolean[] statusA) {
        if (statusA[currentTurnIndex]) {
            inviteLayoutSeat0.setVisibility(View.VISIBLE);
            bottomLeftNameText.setText(getString(R.string.invite));
            bottomLeftNameText.setVisibility(View.VISIBLE);
            bottomLeftSkipInfo.setVisibility(View.VISIBLE);
        } else {
            inviteLayoutSeat0.setVisibility(View.INVISIBLE);
        }

        if (statusA[seatIndexB]) {
            debugLog("INVITE PROBLEM ::::: 111 ");
            bottomBankPanel.setVisibility(View.VISIBLE);
            bottomRightNameText.setText(getString(R.string.invite));
            bottomRightNameText.setVisibility(View.VISIBLE);
            bottomRightSkipInfo.setVisibility(View.VISIBLE);
        } else {
            bottomBankPanel.setVisibility(View.INVISIBLE);
        }

        if (statusA[seatIndexD]) {
            inviteLayoutSeat3.setVisibility(View.VISIBLE);
            inviteTextSeat3.setText(getString(R.string.invite));
            inviteTextSeat3.setVisibility(View.VISIBLE);
            crownIcon4.setVisibility(View.VISIBLE);
        } else {
            inviteLayoutSeat3.setVisibility(View.INVISIBLE);
        }

        if (statusA[seatIndexC]) {
            inviteLayoutSeat2.setVisibility(View.VISIBLE);
            inviteTextSeat2.setText(getString(R.string.invite));
            inviteTextSeat2.setVisibility(View.VISIBLE);
            bottomSeatImage.setVisibility(View.VISIBLE);
        } else {
            inviteLayoutSeat2.setVisibility(View.INVISIBLE);
        }
    }



}
