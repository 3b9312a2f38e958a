/*
 * Runs the in-game board screen for four teams coded 100, 200, 300 and 400, each tied to one seat
 * index, four PlayerSeat entries, a path of PathNode objects and its own dice, halo, avatar and
 * progress views. addPlayers reads a JSON player list, marks the matching seats occupied and fills
 * in each team's name and avatar. setPlayerTurn first resets every team's turn highlight, then
 * lights only the active team and, when asked, starts the turn timer from a pending limit or from
 * the time already passed. removePlayerAnimated maps a token slot from 1 to 16 to its team, home
 * coordinates and button. It plays a one-shot scale effect at the path node, removes the token
 * from the node and hands the rest of the work to RemovePlayerTask2 after 600 ms.
 */
package in.cyritro.core;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.TimeUtils;
import unnamed.GameEventListener;
import unnamed.UserSession2;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.ConnectivityDialog;
import unnamed.GameConfig;
import unnamed.SoundPlayer;
import unnamed.RemovePlayerTask2;

/**
 * This screen is attached as a click listener only to bottomLeftDice, and only while team 300 has
 * the turn in setPlayerTurn.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener
{
    /**
     * Shared ImageLoader2 instance that addPlayers uses to load each player's picture into an
     * avatar ImageView, passing that seat's progress view along.
     */
    public final ImageLoader2 sessionStore = ImageLoader2.getInstance();

    /**
     * One flag per seat index, set true by addPlayers when a player with that si arrives and never
     * cleared here; indexed by seat1Index to seat4Index, so those must stay within 0 to 3.
     */
    public final boolean[] seatOccupied = new boolean[4];

    public FrameLayout boardFrame;


    /**
     * Token holders per team, indexed 0 to 3 by the slot's position within its team;
     * removePlayerAnimated passes the array and that index to RemovePlayerTask2.
     */
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team300Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];
    /**
     * Cleared by setPlayerTurn on every turn, then set true only at the active team's seat index.
     */
    public final boolean[] seatHasPlayed = new boolean[4];

    // ── state flags ───────────────────────────────────────────────────────
    public boolean isMoving = false;
    public boolean isAnimating = false;
    /**
     * Set true when team 300 gets the turn; nothing in this class sets it false.
     */
    public boolean canMoveToken = true;
    public boolean firstTurn = true;
    public boolean isGameStarted = false;
    public boolean isGameFinished = false;

    /**
     * Singleton used here only to format player names before they are shown.
     */
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Home coordinates handed to RemovePlayerTask2 for team 100: slot 2 uses X1/Y1, slot 3 uses
     * X2/Y2, slot 1 uses X3/Y3 and slot 4 uses X4/Y4.
     */
    public int mainTokenX1 = 498;
    public int mainTokenY1 = 72;

    public int mainTokenX2 = 576;
    public int mainTokenY2 = 72;

    public int mainTokenX3 = 498;
    public int mainTokenY3 = 148;

    public int mainTokenX4 = 576;
    public int mainTokenY4 = 148;



    /**
     * Coordinate fields that removePlayerAnimated reads as home positions for team 400 slots 13 to
     * 16.
     */
    public int blueSlot1X =104;
    public int tokenWidth =72;
    public int blueSlot2X = 180;
    public int tokenHeight = 72;
    public int blueSlot3X =180;
    public int blueSlot3Y = 150;
    public int blueSlot0X =104;
    public int blueSlot0Y = 150;



    /**
     * Coordinate fields that removePlayerAnimated reads as home positions for team 200 slots 5 to
     * 8.
     */
    public int greenSlot1X=498;
    public int greenSlot1Y=470;
    public int greenSlot2X=576;
    public int greenSlot2Y=470;
    public int greenSlot0X=498;
    public int greenSlot0Y=546;
    public int boardWidth=576;
    public int greenSlot3Y=546;



    /**
     * Coordinate fields that removePlayerAnimated reads as home positions for team 300 slots 9 to
     * 12.
     */
    public int seat14Left=104;
    public int seat14Top=470;
    public int seat15Left=180;
    public int boardSize2 =470;
    public int firstTokenX =104;
    public int firstTokenY =546;
    public int fourthTokenX =180;
    public int boardHeight =546;

    public ConnectivityDialog gameSession;


    /**
     * Seat index of each team: seat3Index goes with 300, seat2Index with 100, seat4Index with 400
     * and seat1Index with 200. All four start at 0, and addPlayers tests them in an if/else chain,
     * so seats that share a value all go to the first match, seat3Index.
     */
    public int seat3Index = 0;
    public int seat1Index = 0;
    public int seat2Index = 0;
    public int seat4Index = 0;

    /**
     * Created when the Activity is constructed, which happens on the main thread, so the delayed
     * RemovePlayerTask2 runs on the UI thread.
     */
    public Handler uiHandler =new Handler();
    public ConnectingDialog animationScheduler;
    public GameConfig gameConfig;

    // ── turn state ────────────────────────────────────────────────────────
    public int pendingTimeLimit = -1;
    /**
     * Team code of the last turn applied by setPlayerTurn; it stays -1 until the first call.
     */
    public int previousTurn = -1;
    /**
     * setPlayerTurn sets this to null on every turn, so any reader after the first turn must
     * handle null.
     */
    public JSONArray pendingPlayers = new JSONArray();
    /**
     * Maps a seat index si to the TCount value from that player's ui object. It is written for
     * every entry that has a ui object, including si values that match no seat, such as the -1
     * default.
     */
    public final Map<Integer, Integer> playerTimeCounts = new HashMap<>();
    /**
     * Time of the last turn event in TimeUtils.currentTime units, with -1 meaning unknown;
     * setPlayerTurn subtracts the whole seconds passed since then from the turn timeout.
     */
    public long lastEventTime = -1L;
    /**
     * Team code of the current turn, assigned first thing in setPlayerTurn before any view is
     * touched.
     */
    public int currnetTurn = -1;
    public int[] boardLocation = new int[2];

    // ── animations ────────────────────────────────────────────────────────
    public ScaleAnimation centerScaleAnimation;
    public Animation pulseAnimation;
    /**
     * diceScaleAnimation and alphaBoxAnimation are passed straight to startAnimation in
     * setPlayerTurn, so they must be assigned before the first turn is set.
     */
    public Animation diceScaleAnimation;
    public Animation alphaBoxAnimation;
    public Rect hitRect;

    // ── views ─────────────────────────────────────────────────────────────
    public RelativeLayout inviteLayout3;
    public RelativeLayout bottomLeftUserFrame;
    public RelativeLayout bottomRightUserFrame;
    public RelativeLayout inviteLayout2;
    public LinearLayout infoLayout;
    public ImageView indicatorImage;

    public ImageView playerOneAvatar;
    public ImageView playerTwoAvatar;
    public ImageView playerThreeAvatar;
    public ImageView playerFourAvatar;

    public TextView nameText2;
    public TextView nameText3;
    public TextView bottomLeftName;
    public TextView bottomRightName;
    public TextView bottomLeftPoints;
    public TextView blueScoreText;
    public TextView label2;
    public TextView blackScoreText;

    public ProgressBar bottomRightProgress;
    public ProgressBar bottomLeftProgress;
    public ProgressBar bottomRightSpinner;
    public ProgressBar bottomLeftSpinner;

    public ImageView bottomLeftDice;
    public ImageView bottomRightDice;
    public ImageView dice3View;
    public ImageView diamondDice;

    public ImageView diceView;
    public ImageView blueOutline;
    public ImageView bottomLeftTurnRing;
    public ImageView bottomRightTurnRing;
    public ImageView bottomRightSkipInfo;
    public ImageView boardImageView;
    public ImageView inviteIcon3;
    public ImageView boardImage;
    public ImageView overlayImage;

    public Button team100Button1;
    public Button team100Button2;
    public Button team100Button3;
    public Button team100Button4;
    public Button team400Button1;
    public Button team400Button2;
    public Button team400Button3;
    public Button team400Button4;
    public Button team200Button1;
    public Button team200Button2;
    public Button team200Button3;
    public Button team200Button4;
    /**
     * Team 300's four slot buttons are firstTokenButton, leaveButton, doneButton and actionButton,
     * matching slots 9 to 12 in removePlayerAnimated; setPlayerTurn enables them on team 300's
     * turn.
     */
    public Button firstTokenButton;
    public Button leaveButton;
    public Button doneButton;
    public Button actionButton;

    public CircularProgress circularProgressTwo;
    public CircularProgress circularProgressThree;
    public CircularProgress circularProgressFour;
    public CircularProgress circularProgressOne;

    public ImageView bottomLeftDice2;
    public ImageView bluePawnOne;
    public ImageView bluePawnTwo;
    public ImageView bluePawnThree;
    public ImageView bottomLeftDiceGlow;
    public ImageView bluePawnFour;
    public ImageView backgroundImage2;
    public ImageView bottomRightDiceGlow;
    public ImageView bottomLeftFox;
    public ImageView bottomLeftCorner;
    public ImageView redHalo;
    public ImageView blueHalo;
    public ImageView dealerCard;

    public RadioButton primaryOption;
    public RadioButton secondaryOption;

    /**
     * Per-team paths of PathNode: leftTrack for 100, bottomRightSeats for 200, bottomLeftSeats for
     * 300 and bluePlayers for 400, indexed by pathIndex in removePlayerAnimated.
     */
    public ArrayList<PathNode> leftTrack;
    public ArrayList<PathNode> bottomRightSeats;
    public ArrayList<PathNode> bluePlayers;
    public ArrayList<PathNode> bottomLeftSeats;

    @Override
    public void restoreState() {
        super.restoreState();
        // Runs after the superclass has restored state, so the static activeGameData points at
        // this screen's restored gameData for any other code that reads it.
        GamePlaySuperActivity.activeGameData = gameData;
    }


    /**
     * Makes playerIndex, a team code from 100 to 400, the active turn. It first hides and stops
     * every glow, halo, ring and progress view, shrinks the avatars and spinners, detaches all
     * dice click listeners and resets the other teams' dice faces, then lights only the active
     * team. firstTime is only logged. A code other than the four leaves everything reset and still
     * records previousTurn.
     */
    public void setPlayerTurn(int playerIndex, boolean firstTime, boolean syncTimer) {

        currnetTurn = playerIndex;
        setRollEnabled(true);
        pendingPlayers=null;
        // These four placeholders are reset for every team here; the active team's branch below
        // sets its own placeholder again.
        bottomLeftDice2.setBackgroundResource(R.drawable.dice_active_placeholder1);
        bluePawnTwo.setBackgroundResource(R.drawable.dice_active_placeholder1);
        bluePawnThree.setBackgroundResource(R.drawable.dice_active_placeholder);
        bluePawnOne.setBackgroundResource(R.drawable.dice_active_placeholder);

        // Clear animations and hide all active glow/turn indicators
        if (bottomLeftDiceGlow.getAnimation() != null)
            bottomLeftDiceGlow.clearAnimation();
        bottomLeftDiceGlow.setVisibility(View.INVISIBLE);

        if (bluePawnFour.getAnimation() != null)
            bluePawnFour.clearAnimation();
        bluePawnFour.setVisibility(View.INVISIBLE);

        if (backgroundImage2.getAnimation() != null)
            backgroundImage2.clearAnimation();
        backgroundImage2.setVisibility(View.INVISIBLE);

        if (bottomRightDiceGlow.getAnimation() != null)
            bottomRightDiceGlow.clearAnimation();
        bottomRightDiceGlow.setVisibility(View.INVISIBLE);

        if (blueHalo.getAnimation() != null)
            blueHalo.clearAnimation();

        if (redHalo.getAnimation() != null)
            redHalo.clearAnimation();

        if (bottomLeftFox.getAnimation() != null)
            bottomLeftFox.clearAnimation();

        if (bottomLeftCorner.getAnimation() != null)
            bottomLeftCorner.clearAnimation();

        bottomLeftFox.setVisibility(View.INVISIBLE);
        bottomLeftCorner.setVisibility(View.INVISIBLE);
        redHalo.setVisibility(View.INVISIBLE);
        blueHalo.setVisibility(View.INVISIBLE);

        debugLog("XXXOffline 2 :" + playerIndex + " " + firstTime);
        if (bottomLeftTurnRing.getAnimation() != null) {
            bottomLeftTurnRing.clearAnimation();
        }
        bottomLeftTurnRing.setVisibility(View.INVISIBLE);

        if (bottomRightTurnRing.getAnimation() != null) {
            bottomRightTurnRing.clearAnimation();
        }
        bottomRightTurnRing.setVisibility(View.INVISIBLE);
        if (diceView.getAnimation() != null)
            diceView.clearAnimation();
        diceView.setVisibility(View.INVISIBLE);

        if (blueOutline.getAnimation() != null)
            blueOutline.clearAnimation();
        blueOutline.setVisibility(View.INVISIBLE);

        // Every seat is cleared so that only the active team's seat ends up marked below.
        Arrays.fill(seatHasPlayed, false);
        if (circularProgressOne.getAnimation() != null)
            circularProgressOne.clearAnimation();
        if (circularProgressFour.getAnimation() != null)
            circularProgressFour.clearAnimation();
        if (circularProgressTwo.getAnimation() != null)
            circularProgressTwo.clearAnimation();
        if (circularProgressThree.getAnimation() != null)
            circularProgressThree.clearAnimation();
        circularProgressFour.setVisibility(View.INVISIBLE);
        circularProgressOne.setVisibility(View.INVISIBLE);
        circularProgressTwo.setVisibility(View.INVISIBLE);
        circularProgressThree.setVisibility(View.INVISIBLE);

        // updateTeamCircles is called once here with -1 during the reset and again below with
        // playerIndex after the dice faces are set.
        updateTeamCircles(-1);

        // Clear avatar animations
        playerOneAvatar.clearAnimation();
        playerTwoAvatar.clearAnimation();
        playerThreeAvatar.clearAnimation();
        playerFourAvatar.clearAnimation();

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.2f,
                1.0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);

        // Reset all avatar sizes to small
        int smallSize = scaleWidth(100);
        FrameLayout.LayoutParams playerFourParams = (FrameLayout.LayoutParams) playerFourAvatar.getLayoutParams();
        playerFourParams.height = smallSize;
        playerFourParams.width = smallSize;

        FrameLayout.LayoutParams playerThreeParams = (FrameLayout.LayoutParams) playerThreeAvatar.getLayoutParams();
        playerThreeParams.height = smallSize;
        playerThreeParams.width = smallSize;

        FrameLayout.LayoutParams playerTwoParams = (FrameLayout.LayoutParams) playerTwoAvatar.getLayoutParams();
        playerTwoParams.height = smallSize;
        playerTwoParams.width = smallSize;

        FrameLayout.LayoutParams playerOneParams = (FrameLayout.LayoutParams) playerOneAvatar.getLayoutParams();
        playerOneParams.height = smallSize;
        playerOneParams.width = smallSize;

        // Reset all spinner sizes to small
        int smallSpinnerSize = scaleWidth(120);
        FrameLayout.LayoutParams spinnerParams3 = (FrameLayout.LayoutParams) circularProgressThree.getLayoutParams();
        spinnerParams3.height = smallSpinnerSize;
        spinnerParams3.width = smallSpinnerSize;

        FrameLayout.LayoutParams spinnerParams2 = (FrameLayout.LayoutParams) circularProgressTwo.getLayoutParams();
        spinnerParams2.height = smallSpinnerSize;
        spinnerParams2.width = smallSpinnerSize;

        FrameLayout.LayoutParams spinnerParams1 = (FrameLayout.LayoutParams) circularProgressOne.getLayoutParams();
        spinnerParams1.height = smallSpinnerSize;
        spinnerParams1.width = smallSpinnerSize;

        FrameLayout.LayoutParams spinnerParams4 = (FrameLayout.LayoutParams) circularProgressFour.getLayoutParams();
        spinnerParams4.height = smallSpinnerSize;
        spinnerParams4.width = smallSpinnerSize;

        // ======== Disable all team dice click listeners ========
        bottomLeftDice.setOnClickListener(null);
        bottomRightDice.setOnClickListener(null);
        diamondDice.setOnClickListener(null);
        dice3View.setOnClickListener(null);
        bottomLeftDice.setOnTouchListener(undoTouchListener);

        // Each non-active team's dice gets its default face and the active team's dice keeps its
        // current background. For example, playerIndex 200 resets the king, heart and diamond dice
        // and leaves bottomRightDice as it was.
        if(playerIndex!= 300){bottomLeftDice.setBackgroundResource(R.drawable.king_dice);}
        if(playerIndex!= 200){bottomRightDice.setBackgroundResource(R.drawable.circle_dice);}
        if(playerIndex!= 100){dice3View.setBackgroundResource(R.drawable.heart_dice);}
        if(playerIndex!= 400){diamondDice.setBackgroundResource(R.drawable.diamond_dice);}
        debugLog(" setplayerTurn : "+playerIndex);
        updateTeamCircles(playerIndex);

        // ======== Highlight the current team ========
        if (playerIndex == 100) {
            bluePawnTwo.setBackgroundResource(R.drawable.dice_active_placeholder1);
            circularProgressFour.setVisibility(View.VISIBLE);
            redHalo.setVisibility(View.VISIBLE);
            redHalo.startAnimation(alphaBoxAnimation);
            // seatHasPlayed is indexed by the team's seat index, here seat2Index for team 100.
            seatHasPlayed[seat2Index] = true;
        } else if (playerIndex == 200) {
            bottomLeftDice2.setBackgroundResource(R.drawable.dice_active_placeholder1);
            bottomLeftCorner.setVisibility(View.VISIBLE);
            bottomLeftCorner.startAnimation(alphaBoxAnimation);
            circularProgressTwo.setVisibility(View.VISIBLE);
            seatHasPlayed[seat1Index] = true;
        } else if (playerIndex == 300) {
            // Team 300 also gets its dice and token buttons enabled
            canMoveToken = true;
            // Only team 300 gets the scaling dice glow, the one-time tap hint, the alerts and its
            // own enabled controls.
            bottomLeftDiceGlow.setVisibility(View.VISIBLE);
            bottomLeftDiceGlow.startAnimation(diceScaleAnimation);
            bluePawnOne.setBackgroundResource(R.drawable.dice_active_placeholder);
            // The flag is cleared before the hint is shown, so it appears only once while that
            // session setting holds. The hint sits two thirds of the way across the dice and half
            // a dice height above its top: with left 100, width 90, top 500 and height 90 it lands
            // at (160, 455).
            if(UserSession2.instance.shouldShowTapHint()){
                UserSession2.instance.setShowTapHint(false);
                showTapHint(
                        (int) (getAbsoluteLeft(bottomLeftDice) + bottomLeftDice.getWidth()/1.5f),
                        (int) (getAbsoluteTop(bottomLeftDice)- bottomLeftDice.getHeight()/2)
                );
            }
            bottomLeftFox.setVisibility(View.VISIBLE);
            bottomLeftFox.startAnimation(alphaBoxAnimation);
            circularProgressThree.setVisibility(View.VISIBLE);
            // Alerts happen only when no move is in progress: the sound plays only while the app
            // is in the background, and the 300 ms vibration only when vibration is enabled in the
            // session.
            if (!isMoving) {
                if (isAppInBackground() && !isMoving)
                {
                    SoundPlayer.playTurnAlert();
                }
                if (UserSession2.instance.isVibrationEnabled()) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(300);
                }
            }

            seatHasPlayed[seat3Index] = true;
            // This is the only place that makes this screen the dice's click listener and enables
            // the four team 300 slot buttons; nothing in this method disables those buttons again.
            bottomLeftDice.setOnClickListener(this);
            firstTokenButton.setEnabled(true);
            leaveButton.setEnabled(true);
            doneButton.setEnabled(true);
            actionButton.setEnabled(true);

        } else if (playerIndex == 400) {
            bluePawnThree.setBackgroundResource(R.drawable.dice_active_placeholder);
            blueHalo.setVisibility(View.VISIBLE);
            blueHalo.startAnimation(alphaBoxAnimation);
            circularProgressOne.setVisibility(View.VISIBLE);
            seatHasPlayed[seat4Index] = true;
        }

        debugLog("_Check PrevTurn BEFORE :::: "+previousTurn +" "+playerIndex);

        // After every call, previousTurn equals currnetTurn, including for codes that matched no
        // branch.
        previousTurn= playerIndex;

        debugLog("_Check PrevTurn AFTER :::: "+previousTurn +" "+playerIndex);

        // Timer start order: a pending limit wins and is consumed; otherwise, when lastEventTime
        // is known, the whole seconds since then are taken off getTurnTimeout(); otherwise the
        // full timeout is used. With syncTimer false no timer is started.
        if(syncTimer){
            if(pendingTimeLimit != -1)
            {
                startTurnTimer(pendingTimeLimit);
                pendingTimeLimit = -1;
            }
            else if(lastEventTime != -1)
            {
                ErrorLogger.log("Timer Logging: Clock Time -> " + TimeUtils.currentTime());
                // The difference is divided by 1000 and truncated to int. For example, a
                // difference of 12,700 gives 12, so a timeout of 30 starts the timer at 18. Once
                // more than the timeout has passed, the value is zero or negative and
                // startTurnTimer gets it as is.
                int timePassed = (int)((TimeUtils.currentTime() - lastEventTime)/1000);
                ErrorLogger.log("Timer Logging: Time Passed -> " + timePassed);
                startTurnTimer(getTurnTimeout() - timePassed);
                pendingTimeLimit = -1;
            }
            else
            {
                startTurnTimer(getTurnTimeout());
            }
        }
    }

    /**
     * For each team seat whose flag in the given array is true, shows that team's frame with the
     * invite string and its name view; a false flag hides the frame. The parameter shadows the
     * seatOccupied field, so only the passed array is read. For example, {true,false,false,false}
     * with every seat index still 0 reads index 0 four times and shows all four frames.
     */
    public final void showInviteButtons(boolean[] seatOccupied)
    {
        if(seatOccupied[seat3Index]) {
            bottomLeftUserFrame.setVisibility(View.VISIBLE);
            bottomLeftName.setText(getString(R.string.invite));
            bottomLeftName.setVisibility(View.VISIBLE);
            boardImageView.setVisibility(View.VISIBLE);
        } else {
            bottomLeftUserFrame.setVisibility(View.INVISIBLE);
        }
        if(seatOccupied[seat1Index]) {
            debugLog("INVITE PROBLEM ::::: 111 ");
            bottomRightUserFrame.setVisibility(View.VISIBLE);
            bottomRightName.setText(getString(R.string.invite));
            bottomRightName.setVisibility(View.VISIBLE);
            bottomRightSkipInfo.setVisibility(View.VISIBLE);
        } else {
            bottomRightUserFrame.setVisibility(View.INVISIBLE);
        }
        if(seatOccupied[seat4Index]) {
            inviteLayout2.setVisibility(View.VISIBLE);
            nameText2.setText(getString(R.string.invite));
            nameText2.setVisibility(View.VISIBLE);
            boardImage.setVisibility(View.VISIBLE);
        } else {
            inviteLayout2.setVisibility(View.INVISIBLE);
        }
        if(seatOccupied[seat2Index]) {
            inviteLayout3.setVisibility(View.VISIBLE);
            nameText3.setText(getString(R.string.invite));
            nameText3.setVisibility(View.VISIBLE);
            inviteIcon3.setVisibility(View.VISIBLE);
        } else {
            inviteLayout3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For each entry, reads the seat index si and the ui object, with un, ppv1, pp and TCount,
     * then fills in the team whose seat index equals si and marks that seat occupied. Entries
     * without ui are skipped. An si that matches no seat still records TCount but changes no view,
     * and a repeated si overwrites the same views and map entry.
     */
    public final void addPlayers(JSONArray playerData) {

        debugLog("PLAYERS : " + playerData.toString() + "");
        for (int i = 0; i < playerData.length(); i++) {
            try {
                JSONObject player = playerData.getJSONObject(i);

                debugLog("SIIIIIIIIIIIIIIIIZZZZZZZZZZEEEEEEEEEEE => " + playerData.length() + " " + player.toString());

                JSONObject playerUi = player.optJSONObject("ui");
                if (playerUi == null) continue;

                // A missing si becomes -1, which matches a seat only if a seat index was set to
                // -1.
                int seatIndex = player.optInt("si", -1); // seat index
                String profilePic = playerUi.optString("ppv1");

                // The picture to load is resolved by DeviceUtils from both ppv1 and pp of the ui
                // object.
                String profilePicture = DeviceUtils.resolveProfilePicture(profilePic, playerUi.optString("pp"));

                debugLog("PROFILE PICTUREE GTI :: "+profilePicture);
                String playerName = playerUi.optString("un");
                int tokenCount = playerUi.optInt("TCount");

                String formattedName = gameManager.formatPlayerName(playerName);

                playerTimeCounts.put(seatIndex, tokenCount);

                // Order matters: when seat indexes share a value, the first matching branch wins
                // and the later teams are never filled from this entry.
                if (seatIndex == seat3Index) {

                    seatOccupied[seat3Index] = true;
                    // setUpPlayers receives the team code that belongs to this seat.
                    setUpPlayers(300);
                    bottomLeftName.setText(formattedName);
                    bottomLeftName.setVisibility(View.VISIBLE);
                    boardImageView.setVisibility(View.VISIBLE);
                    bottomLeftPoints.setVisibility(View.VISIBLE);
                    bottomLeftProgress.setVisibility(View.VISIBLE);
                    sessionStore.loadImage(this, profilePicture, playerOneAvatar, bottomLeftProgress);
                } else if (seatIndex == seat2Index) {

                    seatOccupied[seat2Index] = true;
                    setUpPlayers(100);
                    nameText3.setText(formattedName);
                    nameText3.setVisibility(View.VISIBLE);
                    inviteIcon3.setVisibility(View.VISIBLE);
                    blackScoreText.setVisibility(View.VISIBLE);
                    bottomRightSpinner.setVisibility(View.VISIBLE);
                    sessionStore.loadImage(this, profilePicture, playerFourAvatar, bottomRightSpinner);
                } else if (seatIndex == seat4Index) {

                    seatOccupied[seat4Index] = true;
                    setUpPlayers(400);
                    nameText2.setText(formattedName);
                    nameText2.setVisibility(View.VISIBLE);
                    boardImage.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    bottomLeftSpinner.setVisibility(View.VISIBLE);
                    sessionStore.loadImage(this, profilePicture, playerThreeAvatar, bottomLeftSpinner);
                } else if (seatIndex == seat1Index) {

                    seatOccupied[seat1Index] = true;
                    setUpPlayers(200);
                    bottomRightName.setText(formattedName);
                    bottomRightName.setVisibility(View.VISIBLE);
                    bottomRightSkipInfo.setVisibility(View.VISIBLE);
                    blueScoreText.setVisibility(View.VISIBLE);
                    bottomRightProgress.setVisibility(View.VISIBLE);
                    sessionStore.loadImage(this, profilePicture, playerTwoAvatar, bottomRightProgress);
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }

    }
    /**
     * Maps destSlot to its team and slot: 1 to 4 are team 100, 5 to 8 team 200, 9 to 12 team 300
     * and 13 to 16 team 400, with removeFromSeatIndex equal to (destSlot - 1) mod 4. For example,
     * destSlot 10 gives team 300, index 1, leaveButton and home position seat14Left/seat14Top.
     * destSlot must not be null, since each comparison unboxes it, and pathIndex must be a valid
     * index into the chosen path list.
     */
    public final void removePlayerAnimated(final Integer destSlot, final int pathIndex) {

        debugLog("AAAAAAA remove player => "+destSlot + " on position => "+pathIndex);

        int destLeft, destTop;
        PlayerSeat[] removeFromPlayers;
        ArrayList<PathNode> removeFromPath;
        Button slotToReset;
        int removeFromSeatIndex;
        int currentTeam = -1;
        if(destSlot == 1)
        {
            removeFromSeatIndex = 0;
            destLeft = mainTokenX3;
            destTop = mainTokenY3;
            removeFromPlayers = team100Players;
            removeFromPath = leftTrack;
            slotToReset = team100Button1;
            currentTeam = 100;
        }
        else if(destSlot == 2) {
            removeFromSeatIndex = 1;
            destLeft = mainTokenX1;
            destTop = mainTokenY1;
            removeFromPlayers = team100Players;
            removeFromPath = leftTrack;
            slotToReset = team100Button2;
            currentTeam = 100;
        }
        else if(destSlot == 3)
        {
            removeFromSeatIndex = 2;
            destLeft = mainTokenX2;
            destTop = mainTokenY2;
            removeFromPlayers = team100Players;
            removeFromPath = leftTrack;
            slotToReset = team100Button3;
            currentTeam = 100;
        }
        else if(destSlot == 4)
        {
            removeFromSeatIndex = 3;
            destLeft = mainTokenX4;
            destTop = mainTokenY4;
            removeFromPlayers = team100Players;
            removeFromPath = leftTrack;
            slotToReset = team100Button4;
            currentTeam = 100;
        }
        else if(destSlot == 13)
        {
            removeFromSeatIndex = 0;
            destLeft = blueSlot0X;
            destTop = blueSlot0Y;
            removeFromPlayers = team400Players;
            removeFromPath = bluePlayers;
            slotToReset = team400Button1;
            currentTeam = 400;

        }
        else if(destSlot == 14)
        {
            removeFromSeatIndex = 1;
            destLeft = blueSlot1X;
            destTop = tokenWidth;
            removeFromPlayers = team400Players;
            removeFromPath = bluePlayers;
            slotToReset = team400Button2;
            currentTeam = 400;
        }
        else if(destSlot == 15)
        {
            removeFromSeatIndex = 2;
            destLeft = blueSlot2X;
            destTop = tokenHeight;
            removeFromPlayers = team400Players;
            removeFromPath = bluePlayers;
            slotToReset = team400Button3;
            currentTeam = 400;
        }
        else if(destSlot == 16)
        {
            removeFromSeatIndex = 3;
            destLeft = blueSlot3X;
            destTop = blueSlot3Y;
            removeFromPlayers = team400Players;
            removeFromPath = bluePlayers;
            slotToReset = team400Button4;
            currentTeam = 400;
        }
        else if(destSlot == 5)
        {
            removeFromSeatIndex = 0;
            destLeft = greenSlot0X;
            destTop = greenSlot0Y;
            removeFromPlayers = team200Players;
            removeFromPath = bottomRightSeats;
            slotToReset = team200Button1;
            currentTeam = 200;

        }
        else if(destSlot == 6)
        {
            removeFromSeatIndex = 1;
            destLeft = greenSlot1X;
            destTop = greenSlot1Y;
            removeFromPlayers = team200Players;
            removeFromPath = bottomRightSeats;
            slotToReset = team200Button2;
            currentTeam = 200;
        }
        else if(destSlot == 7)
        {
            removeFromSeatIndex = 2;
            destLeft = greenSlot2X;
            destTop = greenSlot2Y;
            removeFromPlayers = team200Players;
            removeFromPath = bottomRightSeats;
            slotToReset = team200Button3;
            currentTeam = 200;
        }
        else if(destSlot == 8)
        {
            removeFromSeatIndex = 3;
            destLeft = boardWidth;
            destTop = greenSlot3Y;
            removeFromPlayers = team200Players;
            removeFromPath = bottomRightSeats;
            slotToReset = team200Button4;
            currentTeam = 200;
        }
        else if(destSlot == 9)
        {
            removeFromSeatIndex = 0;
            destLeft = firstTokenX;
            destTop = firstTokenY;
            removeFromPlayers = team300Players;
            removeFromPath = bottomLeftSeats;
            slotToReset = firstTokenButton;
            currentTeam = 300;
        }
        else if(destSlot == 10)
        {
            removeFromSeatIndex = 1;
            destLeft = seat14Left;
            destTop = seat14Top;
            removeFromPlayers = team300Players;
            removeFromPath = bottomLeftSeats;
            slotToReset = leaveButton;
            currentTeam = 300;
        }
        else if(destSlot == 11)
        {
            removeFromSeatIndex = 2;
            destLeft = seat15Left;
            destTop = boardSize2;
            removeFromPlayers = team300Players;
            removeFromPath = bottomLeftSeats;
            slotToReset = doneButton;
            currentTeam = 300;
        }
        else if(destSlot == 12)
        {
            removeFromSeatIndex = 3;
            destLeft = fourthTokenX;
            destTop = boardHeight;
            removeFromPlayers = team300Players;
            removeFromPath = bottomLeftSeats;
            slotToReset = actionButton;
            currentTeam = 300;
        }
        else {
            // unknown destSlot: nothing to remove
            return;
        }
        // Returns without any effect if the slot button or the path list has not been created yet.
        if (slotToReset == null || removeFromPath == null) return;

        // The smoke effect is built only while centerScaleAnimation is null; once it is assigned,
        // later calls skip this whole block and go straight to the removal.
        if(centerScaleAnimation == null){
            centerScaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            centerScaleAnimation.setDuration(1000);
            centerScaleAnimation.setFillAfter(false);
            dealerCard.bringToFront();
            // The smoke color follows the team derived from destSlot: yellow for 300, blue for
            // 400, red for 100 and green for 200.
            if(currentTeam == 300){
                dealerCard.setBackgroundResource(R.drawable.smoke_yellow);
            }else if(currentTeam == 400){
                dealerCard.setBackgroundResource(R.drawable.smoke_blue);
            }else if(currentTeam == 100){
                dealerCard.setBackgroundResource(R.drawable.smoke_red);
            }else if(currentTeam == 200){
                dealerCard.setBackgroundResource(R.drawable.smoke_green);
            }
            // The card is scaleWidth(132) by scaleHeight(119), with its left edge scaleWidth(40)
            // to the left of the node's X and its top at the node's Y.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(scaleWidth(132),scaleHeight(119));
            param.leftMargin = (int)removeFromPath.get(pathIndex).getX()-scaleWidth(40);
            param.topMargin = (int)removeFromPath.get(pathIndex).getY();
            dealerCard.setLayoutParams(param);
            dealerCard.startAnimation(centerScaleAnimation);
            // The listener is attached right after startAnimation; when the 1000 ms scale ends,
            // the view from getDiceRollView is hidden.
            centerScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getDiceRollView(PlayingScreen.this).setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }

        // The node drops the token at once; everything else happens in RemovePlayerTask2.
        removeFromPath.get(pathIndex).removePlayer(destSlot);

        if (uiHandler == null) return;

    // Posted with a 600 ms delay, so it runs while the 1000 ms smoke animation is still playing.
    // The task gets the team array and index, the path, the slot button, the home coordinates and
    // the team code.
    uiHandler.postDelayed(new RemovePlayerTask2(PlayingScreen.this,removeFromPlayers, removeFromSeatIndex, removeFromPath, destSlot, slotToReset, destLeft, destTop, currentTeam), 600);
    }
}
