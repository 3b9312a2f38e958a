/*
 * Runs the playing screen of a four-seat board game with four tokens per seat. Each seat has an
 * avatar, a name, a dice view and four token buttons, all held in public fields. applyGameResult
 * fills a seat when a player's JSON arrives, marks it in seatOccupied and hides the waiting views
 * once every expected seat is taken. resetGame returns every view, timer, listener and token to
 * its starting state. checkWinningCondition reads the same seat indexes and token arrays to report
 * whether any occupied seat has a piece off the board. Back presses are sent to a prompt instead
 * of closing the screen.
 */
package in.cyritro.core;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.Arrays;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameSocketListener;
import unnamed.GameEventListener;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.GameConfig;

/**
 * Activity for the game board that also handles view clicks and game events. Each seat is reached
 * through one of four int index fields (seat0Index, seat1Index, seat2Index, diceValue), which pick
 * a slot in the four-entry seat arrays and decide which group of views belongs to that seat.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public ConnectingDialog animationScheduler;
    public ImageView playerOneAvatar;
    public TextView nameText2;
    public ImageView playerTwoAvatar;
    public TextView nameText3;
    public ImageView playerThreeAvatar;
    public TextView bottomLeftName;
    public Timer turnTimer;
    public ImageView playerFourAvatar;
    public TextView bottomRightName;
    public TextView loadingLabel;
    public ProgressBar bottomRightSpinner;
    public ProgressBar bottomLeftProgress;
    public ProgressBar bottomRightProgress;
    public ProgressBar bottomLeftSpinner;
    public ImageView bottomLeftDice;
    public ImageView bottomRightDice;
    public ImageView dice3View;
    public ImageView diamondDice;
    public AnimationDrawable diceAnimation;
    public TextView balanceText;
    public TextView bottomLeftPoints;
    public TextView blueScoreText;
    public TextView label2;
    public ImageView diceView;
    public TextView bottomRightLeftTag;
    public ImageView blueOutline;
    public ImageView seatOnePlaceholder;
    public ImageView bottomLeftTurnRing;
    public ImageView bottomLeftLeftTag;
    public ImageView bottomRightTurnRing;
    public AnimationDrawable diceAnimation2;
    public ImageView chipViewThree;
    public ImageView seatOneInfo;
    public ImageView pieceView;
    public ImageView bottomRightSkipInfo;
    public ImageView diceHighlight;
    public ImageView inviteIcon3;
    public Button team100Button1;
    public ImageView boardImage;
    public ImageView pieceViewThree;
    public Button team100Button2;
    public Button team100Button3;
    public GameSocketListener gameSocketListener;
    public Button team100Button4;
    public Button team400Button1;
    public RelativeLayout rootLayout;
    public Button team400Button2;
    public CircularProgress bottomRightTimer;
    public ImageView bottomLeftDice2;
    public Button team400Button3;
    public CircularProgress bottomLeftProgress2;
    public ImageView bluePawnOne;
    public RadioButton musicRadio;
    public Button team400Button4;
    public CircularProgress bottomRightProgress2;
    public ImageView bluePawnTwo;
    public RadioButton optionOneRadio;
    public Button team200Button1;
    public CircularProgress blueTimer;
    public ImageView bluePawnThree;
    public Button team200Button2;
    public ImageView bottomLeftDiceGlow;
    public ImageView boardImageView;
    public Button team200Button3;
    public ImageView bluePawnFour;
    public FrameLayout diceFrame;
    public Button team200Button4;
    public ImageView backgroundImage2;
    public ImageView boardFrameImage;
    public Button firstTokenButton;
    public ImageView bottomRightDiceGlow;
    public Button leaveButton;
    public Button doneButton;
    public Animation glowAnimation;
    public GameConfig diceRoller;
    public Button actionButton;
    public ImageView bottomLeftFox;
    public ImageView bottomLeftCorner;
    public ImageView redHalo;
    public ImageView blueHalo;
    /**
     * One flag per seat slot; resetGame clears all four to false.
     */
    public final boolean[] diceHeld = new boolean[4];
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public boolean autoPlay = true;
    /**
     * Four-entry token arrays, one entry per token. checkWinningCondition pairs each entry with a
     * token button: tokensSeatZero with the team100 buttons, team100Players with
     * firstTokenButton/leaveButton/doneButton/actionButton, team200Players and team400Players with
     * their own buttons.
     */
    public final PlayerSeat[] tokensSeatZero = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Indexed by seat index 0 to 3; applyGameResult sets an entry when that seat is filled, and
     * both the join count and checkWinningCondition read it.
     */
    public final boolean[] seatOccupied = new boolean[4];
    /**
     * One value per seat slot, written through setDiceValue; an index outside 0 to 3 throws.
     */
    public int[] diceValues = {0, 0, 0, 0};
    /**
     * Home coordinates in pixels for the sixteen token buttons. resetGame passes them unscaled to
     * setX/setY, so the groups sit in four 2x2 blocks near x 104/180 and 498/576 and y 72/148 or
     * 470/546.
     */
    public int mainTokenX1 = 498;
    public int mainTokenY1 = 72;
    public int mainTokenX2 = 576;
    public int mainTokenY2 = 72;
    public int mainTokenX3 = 498;
    public int mainTokenY3 = 148;
    public int mainTokenX4 = 576;
    public int mainTokenY4 = 148;
    public int greenSlot1X = 498;
    public int greenSlot1Y = 470;
    public int greenSlot2X = 576;
    public int greenSlot2Y = 470;
    public int greenSlot0X = 498;
    public int greenSlot0Y = 546;
    public int boardWidth = 576;
    public int greenSlot3Y = 546;
    public int seat14Left = 104;
    public int seat14Top = 470;
    public int seat15Left = 180;
    public int boardSize2 = 470;
    public int firstTokenX = 104;
    public int firstTokenY = 546;
    public int fourthTokenX = 180;
    public int boardHeight = 546;
    public int blueSlot1X = 104;
    public int tokenWidth = 72;
    public int blueSlot2X = 180;
    public int tokenHeight = 72;
    public int blueSlot0X = 104;
    public int blueSlot0Y = 150;
    public int blueSlot3X = 180;
    public int blueSlot3Y = 150;
    /**
     * Width and height given to every token button's layout params in resetGame, so each token is
     * 40 by 70 pixels unless these are changed.
     */
    public int buttonWidth = 40;
    public int buttonHeight = 70;
    /**
     * Seat indexes compared against the "si" value of a joining player; all start at 0.
     */
    public int seat0Index = 0;
    public int seat1Index = 0;
    public int seat2Index = 0;
    public int diceValue = 0;
    /**
     * Created when the activity is constructed, so it is bound to the thread that builds the
     * activity; resetGame removes everything still queued on it.
     */
    public Handler uiHandler = new Handler();
    public boolean boardReady = false;
    public boolean isDragging = false;
    /**
     * Seat count at which applyGameResult hides the waiting views; it starts at 0.
     */
    public int maxSeats = 0;
    /**
     * Starts as an empty array but resetGame sets it to null, so any reader must check for null
     * after a reset.
     */
    public JSONArray pendingPlayers = new JSONArray();
    /**
     * Formatted with the device locale and shown in balanceText on every reset.
     */
    public float countdownProgress = 0.0F;
    public long lastEventTime = -1L;
    public boolean gameEnded = false;
    /**
     * When run, logs a SocketException with the socket and network connection states if the
     * reconnecting flag is still set and a game socket exists. Its own exceptions are logged, so
     * running it never throws.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            if (reconnecting && gameManager.gameSocket != null) {
                String error = "Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + gameManager.gameSocket.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected();
                ErrorLogger.log(new SocketException(error));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    };


    // Fills in the seat of a player who joined and marks it as occupied.
    public final void applyGameResult(JSONObject playerData) {

        Animation scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
        scaleAnimation.setDuration(300L);

        // A null payload leaves the screen and seat state unchanged.
        if (playerData != null) {
            try {
                // get the seat index that occupy the new seat
                int playerSeat = playerData.getInt("si");

                // get the player avatar and name
                String url = DeviceUtils.pickAvatarUrl(playerData.optString("ppv1"), playerData.optString("pp"));
                // Both "si" and "un" are read with throwing getters before any view or
                // seatOccupied change, so a missing key throws JSONException before anything is
                // touched; it is logged below and the seat stays empty. The avatar keys use
                // optString and become empty strings when absent.
                String name = playerData.getString("un");
                String loadedName = gameManager.getPlayerName(name);
                // Branches are tested in the order seat0Index, seat2Index, seat1Index, diceValue,
                // and only the first match runs. If two index fields share a value, for example
                // seat0Index and seat2Index both 0, an "si" of 0 fills only the bottom-left seat.
                // An "si" matching none of them changes no views, but the count and initPath below
                // still run.
                if (playerSeat == seat0Index) {
                    seatOccupied[seat0Index] = true;
                    // Each seat passes its own code to setUpPlayers: 300 for seat0Index, 100 for
                    // seat2Index, 200 for seat1Index and 400 for diceValue; resetGame calls it
                    // with all four.
                    setUpPlayers(300);
                    bottomLeftName.setText(loadedName);
                    bottomLeftName.setVisibility(View.VISIBLE);
                    bottomRightSkipInfo.setVisibility(View.VISIBLE);
                    bottomLeftLeftTag.setVisibility(View.INVISIBLE);
                    bottomLeftPoints.setVisibility(View.VISIBLE);
                    // The progress bar passed with the avatar view belongs to the same seat.
                    imageLoader.load(this, url, playerOneAvatar, bottomLeftProgress);
                } else if (playerSeat == seat2Index) {
                    chipViewThree.setVisibility(View.INVISIBLE);
                    seatOccupied[seat2Index] = true;
                    setUpPlayers(100);
                    nameText3.setText(loadedName);
                    nameText3.setVisibility(View.VISIBLE);
                    inviteIcon3.setVisibility(View.VISIBLE);
                    bottomRightLeftTag.setVisibility(View.VISIBLE);
                    imageLoader.load(this, url, playerFourAvatar, bottomRightProgress);
                } else if (playerSeat == seat1Index) {
                    seatOnePlaceholder.setVisibility(View.INVISIBLE);
                    seatOccupied[seat1Index] = true;
                    setUpPlayers(200);
                    bottomRightName.setText(loadedName);
                    bottomRightName.setVisibility(View.VISIBLE);
                    seatOneInfo.setVisibility(View.VISIBLE);
                    blueScoreText.setVisibility(View.VISIBLE);
                    imageLoader.load(this, url, playerTwoAvatar, bottomRightSpinner);
                } else if (playerSeat == diceValue) {
                    pieceView.setVisibility(View.INVISIBLE);
                    seatOccupied[diceValue] = true;
                    setUpPlayers(400);
                    nameText2.setText(loadedName);
                    nameText2.setVisibility(View.VISIBLE);
                    pieceViewThree.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    imageLoader.load(this, url, playerThreeAvatar, bottomLeftSpinner);
                }

                // calculate number of occupied seats
                int occupiedSeatCount = 0;
                // Counts every occupied slot, not just the one filled here, so repeated joins for
                // the same seat don't raise the count.
                for (boolean occupied : seatOccupied) {
                    if (occupied) {
                        occupiedSeatCount++;
                    }
                }

                // With maxSeats 2 and slots 0 and 2 occupied, the count is 2 and the waiting label
                // and dice frame are hidden. The check is for equality only, so a count that
                // passes maxSeats without landing on it leaves them shown. With maxSeats still 0
                // and no slot occupied, 0 equals 0 and they are hidden as well.
                if (occupiedSeatCount == maxSeats) { //all seats are occupied
                    loadingLabel.setVisibility(View.GONE);
                    diceFrame.setVisibility(View.GONE);
                }
                // Builds four zeros, one per token of the new seat, and hands them to initPath
                // with the seat index.
                JSONArray tokens = new JSONArray();
                tokens.put(0);
                tokens.put(0);
                tokens.put(0);
                tokens.put(0);
                initPath(playerSeat, tokens);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    }


    /**
     * Puts the board back to its starting state. In order, it clears animations and hides turn
     * markers, restores dice and token drawables, drops pending work and timers, removes dice
     * listeners, resizes avatars and moves every token button to its home coordinates. It works
     * only on views, fields and timers of this activity and sends nothing to the socket.
     */
    public final void resetGame() {
        int buttonWidth;
        int buttonHeight;
        FrameLayout.LayoutParams localLayoutParams;
        // Each view's animation is cleared before it is hidden or moved, so no running animation
        // keeps acting on it after the reset.
        if (playerTwoAvatar.getAnimation() != null) {
            playerTwoAvatar.clearAnimation();
        }

        if (playerOneAvatar.getAnimation() != null) {
            playerOneAvatar.clearAnimation();
        }

        if (playerFourAvatar.getAnimation() != null) {
            playerFourAvatar.clearAnimation();
        }

        if (playerThreeAvatar.getAnimation() != null) {
            playerThreeAvatar.clearAnimation();
        }
        if (bottomLeftTurnRing.getAnimation() != null) {
            bottomLeftTurnRing.clearAnimation();
        }

        bottomLeftTurnRing.setVisibility(View.INVISIBLE);
        if (bottomRightTurnRing.getAnimation() != null) {
            bottomRightTurnRing.clearAnimation();
        }

        bottomRightTurnRing.setVisibility(View.INVISIBLE);
        if (diceView.getAnimation() != null) {
            diceView.clearAnimation();
        }

        diceView.setVisibility(View.INVISIBLE);
        if (blueOutline.getAnimation() != null) {
            blueOutline.clearAnimation();
        }

        blueOutline.setVisibility(View.INVISIBLE);
        // Each dice view gets its own face drawable back; which drawable goes to which view must
        // stay matched to the seat layout.
        bottomLeftDice.setBackgroundResource(com.bros.block.R.drawable.king_dice);
        bottomRightDice.setBackgroundResource(com.bros.block.R.drawable.circle_dice);
        dice3View.setBackgroundResource(com.bros.block.R.drawable.heart_dice);
        diamondDice.setBackgroundResource(com.bros.block.R.drawable.diamond_dice);
        isDragging = true;
        // From here on pendingPlayers is null until it is assigned again.
        pendingPlayers = null;
        stopHandler();
        this.bottomLeftDice2.setBackgroundResource(com.bros.block.R.drawable.dice_active_placeholder1);
        this.bluePawnTwo.setBackgroundResource(com.bros.block.R.drawable.dice_active_placeholder1);
        this.bluePawnThree.setBackgroundResource(com.bros.block.R.drawable.dice_active_placeholder);
        this.bluePawnOne.setBackgroundResource(com.bros.block.R.drawable.dice_active_placeholder);
        logMessage(">>>>>>>>>>>>>>>>>>>>>>>>>> GAME IS RESETTING <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        if (this.bottomLeftDiceGlow.getAnimation() != null) {
            this.bottomLeftDiceGlow.clearAnimation();
        }

        this.bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
        if (this.bluePawnFour.getAnimation() != null) {
            this.bluePawnFour.clearAnimation();
        }

        this.bluePawnFour.setVisibility(View.INVISIBLE);
        if (this.backgroundImage2.getAnimation() != null) {
            this.backgroundImage2.clearAnimation();
        }

        this.backgroundImage2.setVisibility(View.INVISIBLE);
        if (this.bottomRightDiceGlow.getAnimation() != null) {
            this.bottomRightDiceGlow.clearAnimation();
        }

        this.bottomRightDiceGlow.setVisibility(View.INVISIBLE);
        // Removing callbacks and messages with a null token empties this handler's whole queue, so
        // no delayed UI step posted before the reset runs afterwards.
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }

        if (this.diceHighlight.getAnimation() != null) {
            this.diceHighlight.clearAnimation();
        }

        this.diceHighlight.setVisibility(View.INVISIBLE);
        if (this.boardFrameImage.getAnimation() != null) {
            this.boardFrameImage.clearAnimation();
        }

        this.boardFrameImage.setVisibility(View.INVISIBLE);
        if (this.boardImage.getAnimation() != null) {
            this.boardImage.clearAnimation();
        }

        this.boardImage.setVisibility(View.INVISIBLE);
        if (this.blueHalo.getAnimation() != null) {
            this.blueHalo.clearAnimation();
        }

        if (this.redHalo.getAnimation() != null) {
            this.redHalo.clearAnimation();
        }

        if (this.bottomLeftFox.getAnimation() != null) {
            this.bottomLeftFox.clearAnimation();
        }

        if (this.bottomLeftCorner.getAnimation() != null) {
            this.bottomLeftCorner.clearAnimation();
        }

        this.bottomLeftFox.setVisibility(View.INVISIBLE);
        this.bottomLeftCorner.setVisibility(View.INVISIBLE);
        this.redHalo.setVisibility(View.INVISIBLE);
        this.blueHalo.setVisibility(View.INVISIBLE);
        // Removing touch listeners, and the click listeners below, keeps the dice from reacting
        // until they are armed again.
        this.bottomLeftDice.setOnTouchListener(null);
        this.bottomRightDice.setOnTouchListener(null);
        this.diamondDice.setOnTouchListener(null);
        this.dice3View.setOnTouchListener(null);
        if (this.diceAnimation != null && this.diceAnimation.isRunning()) {
            this.diceAnimation.stop();
        }

        if (this.firstTokenButton.getAnimation() != null) {
            this.firstTokenButton.clearAnimation();
        }

        this.firstTokenButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (this.leaveButton.getAnimation() != null) {
            this.leaveButton.clearAnimation();
        }

        this.leaveButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (this.doneButton.getAnimation() != null) {
            this.doneButton.clearAnimation();
        }

        this.doneButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (this.actionButton.getAnimation() != null) {
            this.actionButton.clearAnimation();
        }

        this.actionButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (this.team400Button1.getAnimation() != null) {
            this.team400Button1.clearAnimation();
        }

        this.team400Button1.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (this.team400Button2.getAnimation() != null) {
            this.team400Button2.clearAnimation();
        }

        this.team400Button2.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (this.team400Button3.getAnimation() != null) {
            this.team400Button3.clearAnimation();
        }

        this.team400Button3.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (this.team400Button4.getAnimation() != null) {
            this.team400Button4.clearAnimation();
        }

        this.team400Button4.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (this.team100Button1.getAnimation() != null) {
            this.team100Button1.clearAnimation();
        }

        this.team100Button1.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (this.team100Button2.getAnimation() != null) {
            this.team100Button2.clearAnimation();
        }

        this.team100Button2.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (this.team100Button3.getAnimation() != null) {
            this.team100Button3.clearAnimation();
        }

        this.team100Button3.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (this.team100Button4.getAnimation() != null) {
            this.team100Button4.clearAnimation();
        }

        this.team100Button4.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (this.team200Button1.getAnimation() != null) {
            this.team200Button1.clearAnimation();
        }

        this.team200Button1.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (this.team200Button2.getAnimation() != null) {
            this.team200Button2.clearAnimation();
        }

        this.team200Button2.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (this.team200Button3.getAnimation() != null) {
            this.team200Button3.clearAnimation();
        }

        this.team200Button3.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (this.team200Button4.getAnimation() != null) {
            this.team200Button4.clearAnimation();
        }

        this.team200Button4.setBackgroundResource(com.bros.block.R.drawable.four_token);
        // The balance is shown again from countdownProgress, formatted for the device's locale.
        balanceText.setText(DeviceUtils.formatAmount(countdownProgress, DeviceUtils.getLocaleTag(this)));
        this.firstTokenButton.setVisibility(View.INVISIBLE);
        this.leaveButton.setVisibility(View.INVISIBLE);
        this.doneButton.setVisibility(View.INVISIBLE);
        this.actionButton.setVisibility(View.INVISIBLE);
        this.team400Button1.setVisibility(View.INVISIBLE);
        this.team400Button2.setVisibility(View.INVISIBLE);
        this.team400Button3.setVisibility(View.INVISIBLE);
        this.team400Button4.setVisibility(View.INVISIBLE);
        this.team100Button1.setVisibility(View.INVISIBLE);
        this.team100Button2.setVisibility(View.INVISIBLE);
        this.team100Button3.setVisibility(View.INVISIBLE);
        this.team100Button4.setVisibility(View.INVISIBLE);
        this.team200Button1.setVisibility(View.INVISIBLE);
        this.team200Button2.setVisibility(View.INVISIBLE);
        this.team200Button3.setVisibility(View.INVISIBLE);
        this.team200Button4.setVisibility(View.INVISIBLE);
        // All four seat codes are passed, so every seat is set up again whether or not it is
        // occupied.
        this.setUpPlayers(300);
        this.setUpPlayers(100);
        this.setUpPlayers(200);
        this.setUpPlayers(400);

        // A cancelled java.util.Timer can't schedule new tasks, so the field is set to null and a
        // new Timer has to be created for the next turn.
        if (this.turnTimer != null) {
            this.turnTimer.cancel();
            this.turnTimer = null;
        }

        Arrays.fill(diceHeld, false);
        if (this.diceAnimation2 != null && this.diceAnimation2.isRunning()) {
            this.diceAnimation2.stop();
        }


        if (this.blueTimer.getAnimation() != null) {
            this.blueTimer.clearAnimation();
        }

        if (this.bottomRightProgress2.getAnimation() != null) {
            this.bottomRightProgress2.clearAnimation();
        }

        if (this.bottomRightTimer.getAnimation() != null) {
            this.bottomRightTimer.clearAnimation();
        }

        if (this.bottomLeftProgress2.getAnimation() != null) {
            this.bottomLeftProgress2.clearAnimation();
        }

        this.bottomRightTimer.setVisibility(View.INVISIBLE);
        this.bottomLeftProgress2.setVisibility(View.INVISIBLE);
        this.bottomRightProgress2.setVisibility(View.INVISIBLE);
        this.blueTimer.setVisibility(View.INVISIBLE);
        // Passes -1, which is not a valid index into the four-slot seat arrays.
        this.updateTeamCircles(-1);

        this.firstTokenButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        this.leaveButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        this.doneButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        this.actionButton.setBackgroundResource(com.bros.block.R.drawable.one_token);

        if (this.bottomLeftDice.getAnimation() != null) {
            this.bottomLeftDice.clearAnimation();
        }
        this.bottomLeftDice.setOnClickListener(null);
        if (this.bottomRightDice.getAnimation() != null) {
            this.bottomRightDice.clearAnimation();
        }
        this.bottomRightDice.setOnClickListener(null);
        if (this.dice3View.getAnimation() != null) {
            this.dice3View.clearAnimation();
        }
        this.dice3View.setOnClickListener(null);
        if (this.diamondDice.getAnimation() != null) {
            this.diamondDice.clearAnimation();
        }
        this.diamondDice.setOnClickListener(null);

        // Runs after the handler queue is cleared and the timers are stopped.
        this.destroyHandler();

        // One size, scaled from 100 by scaleWidth, goes to all four avatars. The existing
        // layout-param objects are edited in place and no setLayoutParams call follows for them.
        int avatarSize = this.scaleWidth(100);
        FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) this.playerFourAvatar.getLayoutParams();
        avatarParams.height = avatarSize;
        avatarParams.width = avatarSize;
        avatarParams = (FrameLayout.LayoutParams) this.playerThreeAvatar.getLayoutParams();
        avatarParams.height = avatarSize;
        avatarParams.width = avatarSize;
        avatarParams = (FrameLayout.LayoutParams) this.playerTwoAvatar.getLayoutParams();
        avatarParams.height = avatarSize;
        avatarParams.width = avatarSize;
        avatarParams = (FrameLayout.LayoutParams) this.playerOneAvatar.getLayoutParams();
        avatarParams.height = avatarSize;
        avatarParams.width = avatarSize;

        // Puts every token back on its home position
        buttonWidth = this.buttonWidth;
        buttonHeight = this.buttonHeight;
        // Each token button gets buttonWidth by buttonHeight (40 by 70 by default) and then its
        // home X/Y. Example: team100Button1 goes to (mainTokenX3, mainTokenY3) = (498, 148).
        localLayoutParams = (FrameLayout.LayoutParams) this.team100Button1.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team100Button1.setLayoutParams(localLayoutParams);
        this.team100Button1.setX(this.mainTokenX3);
        this.team100Button1.setY(this.mainTokenY3);
        localLayoutParams = (FrameLayout.LayoutParams) this.team100Button2.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team100Button2.setLayoutParams(localLayoutParams);
        this.team100Button2.setX(this.mainTokenX1);
        this.team100Button2.setY(this.mainTokenY1);
        localLayoutParams = (FrameLayout.LayoutParams) this.team100Button3.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team100Button3.setLayoutParams(localLayoutParams);
        this.team100Button3.setX(this.mainTokenX2);
        this.team100Button3.setY(this.mainTokenY2);
        localLayoutParams = (FrameLayout.LayoutParams) this.team100Button4.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team100Button4.setLayoutParams(localLayoutParams);
        this.team100Button4.setX(this.mainTokenX4);
        this.team100Button4.setY(this.mainTokenY4);

        localLayoutParams = (FrameLayout.LayoutParams) this.firstTokenButton.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.firstTokenButton.setLayoutParams(localLayoutParams);
        this.firstTokenButton.setX(this.firstTokenX);
        this.firstTokenButton.setY(this.firstTokenY);
        localLayoutParams = (FrameLayout.LayoutParams) this.leaveButton.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.leaveButton.setLayoutParams(localLayoutParams);
        this.leaveButton.setX(this.seat14Left);
        this.leaveButton.setY(this.seat14Top);
        localLayoutParams = (FrameLayout.LayoutParams) this.doneButton.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.doneButton.setLayoutParams(localLayoutParams);
        this.doneButton.setX(this.seat15Left);
        this.doneButton.setY(this.boardSize2);
        localLayoutParams = (FrameLayout.LayoutParams) this.actionButton.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.actionButton.setLayoutParams(localLayoutParams);
        this.actionButton.setX(this.fourthTokenX);
        this.actionButton.setY(this.boardHeight);

        // team200 homes with default values: (498,546), (498,470), (576,470), and team200Button4
        // takes boardWidth as X, giving (576,546).
        localLayoutParams = (FrameLayout.LayoutParams) this.team200Button1.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team200Button1.setLayoutParams(localLayoutParams);
        this.team200Button1.setX(this.greenSlot0X);
        this.team200Button1.setY(this.greenSlot0Y);
        localLayoutParams = (FrameLayout.LayoutParams) this.team200Button2.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team200Button2.setLayoutParams(localLayoutParams);
        this.team200Button2.setX(this.greenSlot1X);
        this.team200Button2.setY(this.greenSlot1Y);
        localLayoutParams = (FrameLayout.LayoutParams) this.team200Button3.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team200Button3.setLayoutParams(localLayoutParams);
        this.team200Button3.setX(this.greenSlot2X);
        this.team200Button3.setY(this.greenSlot2Y);
        localLayoutParams = (FrameLayout.LayoutParams) this.team200Button4.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team200Button4.setLayoutParams(localLayoutParams);
        this.team200Button4.setX(this.boardWidth);
        this.team200Button4.setY(this.greenSlot3Y);

        // team400 homes with default values: (104,150), then (104,72) and (180,72), because
        // tokenWidth and tokenHeight are used as Y, then (180,150).
        localLayoutParams = (FrameLayout.LayoutParams) this.team400Button1.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team400Button1.setLayoutParams(localLayoutParams);
        this.team400Button1.setX(this.blueSlot0X);
        this.team400Button1.setY(this.blueSlot0Y);
        localLayoutParams = (FrameLayout.LayoutParams) this.team400Button2.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team400Button2.setLayoutParams(localLayoutParams);
        this.team400Button2.setX(this.blueSlot1X);
        this.team400Button2.setY(this.tokenWidth);
        localLayoutParams = (FrameLayout.LayoutParams) this.team400Button3.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team400Button3.setLayoutParams(localLayoutParams);
        this.team400Button3.setX(this.blueSlot2X);
        this.team400Button3.setY(this.tokenHeight);
        localLayoutParams = (FrameLayout.LayoutParams) this.team400Button4.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team400Button4.setLayoutParams(localLayoutParams);
        this.team400Button4.setX(this.blueSlot3X);
        this.team400Button4.setY(this.blueSlot3Y);
    }


    /**
     * Returns true as soon as any occupied seat has one of its four pieces off the board according
     * to isPieceOffBoard. Seats are tested in the order seat0Index, diceValue, seat2Index,
     * seat1Index. Because of the && short circuit, an unoccupied seat's pieces are never checked.
     * Returns false only when no occupied seat has such a piece.
     */
    public final boolean checkWinningCondition() {
        try {
            // Each seat's token array is checked against a fixed set of four buttons, entry 0 with
            // the first button of the set and so on, so changing any pairing changes which
            // on-screen piece is judged.
            if (this.seatOccupied[seat0Index] && (this.isPieceOffBoard(team100Players[0], this.firstTokenButton) || this.isPieceOffBoard(team100Players[1], this.leaveButton) || this.isPieceOffBoard(team100Players[2], this.doneButton) || this.isPieceOffBoard(team100Players[3], this.actionButton))) {
                return true;
            }

            if (this.seatOccupied[diceValue] && (this.isPieceOffBoard(team400Players[0], this.team400Button1) || this.isPieceOffBoard(team400Players[1], this.team400Button2) || this.isPieceOffBoard(team400Players[2], this.team400Button3) || this.isPieceOffBoard(team400Players[3], this.team400Button4))) {
                return true;
            }

            if (this.seatOccupied[seat2Index] && (this.isPieceOffBoard(tokensSeatZero[0], this.team100Button1) || this.isPieceOffBoard(tokensSeatZero[1], this.team100Button2) || this.isPieceOffBoard(tokensSeatZero[2], this.team100Button3) || this.isPieceOffBoard(tokensSeatZero[3], this.team100Button4))) {
                return true;
            }

            if (this.seatOccupied[seat1Index] && (this.isPieceOffBoard(team200Players[0], this.team200Button1) || this.isPieceOffBoard(team200Players[1], this.team200Button2) || this.isPieceOffBoard(team200Players[2], this.team200Button3) || this.isPieceOffBoard(team200Players[3], this.team200Button4))) {
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as a seat index outside 0 to 3 or a null array entry that
            // isPieceOffBoard rejects, is logged and reported as true rather than false.
            ErrorLogger.log(e);
            return true;
        }

        return false;
    }

    /**
     * No bounds check: an index outside 0 to 3 throws ArrayIndexOutOfBoundsException to the
     * caller.
     */
    public final void setDiceValue(int value, int index) {
        this.diceValues[index] = value;
    }

    /**
     * super.onBackPressed is never called, so the back key never closes the screen on its own. It
     * shows the prompt while autoPlay is true (its starting value) and does nothing otherwise.
     */
    @Override
    public void onBackPressed() {
        if (autoPlay) {
            showPromptDialog();
        }
    }

}
