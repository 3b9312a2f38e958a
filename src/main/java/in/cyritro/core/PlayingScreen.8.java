/*
 * Runs the online Ludo table screen: it animates entry chips into the pot, maps a piece id to its
 * node on the right track, lights home markers and plays a points animation when a team's pieces
 * reach home, opens player profiles, and moves to a result screen when the game ends. Socket and
 * game events arrive through the GameEventListener and socket callbacks, and UI work is posted
 * onto handlers owned by this activity or its superclass. Shared state is the seat occupancy
 * array, the four team arrays, the track lists and flags such as isGameOver and boardReady, which
 * delayed callbacks read before touching views. releaseResources must run before leaving for a
 * result screen so that timers, handlers, the loading dialog and queued actions stop.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.ChipCollectAnimationListener;
import unnamed.ErrorLogger;
import unnamed.MttUtils;
import unnamed.GameSocketListener;
import unnamed.GameEventListener;
import unnamed.GameTimers;
import unnamed.LoadingDialog;
import unnamed.UserSession2;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.DebugLog;
import unnamed.GameConfig;
import unnamed.SoundPlayer;

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    public ImageView playerOneAvatar;
    public ImageView playerTwoAvatar;
    public ImageView playerThreeAvatar;
    public Timer turnTimer;
    public ImageView playerFourAvatar;
    public TextView balanceText;
    public RelativeLayout rootLayout;
    public ImageView bottomRightTurnRing;
    public LottieAnimationView lottieView;
    public ImageView bottomRightSkipInfo;
    public PowerManager.WakeLock wakeLock;
    public ImageView boardImage3;
    public GameSocketListener gameSocketListener;
    public FrameLayout boardContainer;
    public RelativeLayout bottomLayout;
    public boolean isMtt;
    public RelativeLayout handPanel;
    public CircularProgress circularProgressOne;
    public RadioButton boardIconFour;
    public LoadingDialog loadingDialog;
    public CircularProgress circularProgressFour;
    public Button team200Button3;
    public GameConfig gameConfig;
    public FrameLayout boardFrame;
    /**
     * Track lists of board nodes indexed by a piece's current position; findPieceById picks the
     * list from the team the piece belongs to.
     */
    public ArrayList<PathNode> leftTrack;
    public ArrayList<PathNode> bottomRightTrack;
    public ArrayList<PathNode> blueLaneTrack;
    public ArrayList<PathNode> bottomLeftTrack;
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Four pieces per team; entries may be null, and findPieceById skips null entries while
     * playHomePointsAnimation does not.
     */
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team300Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Indexed through seat0Index to seat3Index rather than directly; a true entry means that seat
     * takes part in the chip animation and the piece lookup.
     */
    public final boolean[] seatOccupied = new boolean[4];
    /**
     * Set to null by stopDelayHandler, so any later use has to check for null first.
     */
    public Handler delayHandler = new Handler();
    public int boardWidth = 576;
    public int boardHeight = 470;
    public int tokenWidth = 72;
    public int tokenHeight = 72;
    public int blueSlot3X = 180;
    public int blueSlot3Y = 150;
    public int seat0Index = 0;
    public int seat1Index = 0;
    public int seat2Index = 0;
    public int seat3Index = 0;
    /**
     * Cleared and set to null by releaseResources, after which it cannot be used to post.
     */
    public Handler uiHandler = new Handler();
    /**
     * Set first thing in releaseResources; the delayed chip collect callback checks it so that it
     * does not animate after the game has ended.
     */
    public boolean isGameOver = false;
    public boolean boardReady = false;
    public final ImageView[] yellowHomeMarkers = new ImageView[4];
    public final ImageView[] blueHomeMarkers = new ImageView[4];
    public final ImageView[] redHomeMarkers = new ImageView[4];
    public final ImageView[] greenHomeMarkers = new ImageView[4];
    /**
     * Only index 2 is used in this file, as the landing point of the thrown chips.
     */
    public final ImageView[] potImages = new ImageView[5];
    /**
     * When true, animateChipsCollect does nothing at all, and an already scheduled collect step
     * only hides the chips and refreshes the balance text.
     */
    public boolean skipBootAnimation = false;
    /**
     * Player data applied through resetSeatPlayers before home markers are counted, so the counts
     * reflect the newest seat state.
     */
    public JSONArray pendingPlayerInfo = new JSONArray();
    /**
     * Zero or less means no custom value, and getTurnTimeout falls back to the config timer.
     */
    public int customTurnTimer = 0;
    public final CompositeDisposable actionQueue = new CompositeDisposable();
    public long finishedGameId = -1L;
    public String shareCode = "";
    public float balanceAmount = 0.0F;
    /**
     * Starts true, and while it stays true every socket connect sends the table join event again.
     */
    public boolean awaitingTableInfo = true;
    public int pendingIndex = -1;

    public final void handleGameResult(String messageData, String message) {
        // Timers, handlers and queued actions are stopped before anything is parsed, so the game
        // is treated as over even when the payload is malformed or has no data.
        releaseResources();
        processEndMessage(message);
        try {
            // Missing or non-object data returns early after the cleanup, and no result screen is
            // started.
            JSONObject result = new JSONObject(messageData).optJSONObject("data");
            if (result == null) {
                return;
            }
            String mttId = result.optString("mttid");
            // Once set, isMtt is not cleared here, so a later call keeps the tournament flag.
            if (MttUtils.isNotEmpty(mttId) && MttUtils.isValidId(mttId)) {
                this.isMtt = true;
            }
            JSONArray playersArray = result.optJSONArray("pi");
            JSONObject gameResult = result.optJSONObject("rpi");
            boolean mtt = this.isMtt;
            int lostRound = 0;
            // In a tournament, the local player ranked below first without a round result goes to the round screen
            if (mtt && playersArray != null) {
                for (int i = 0; i < playersArray.length(); i++) {
                    JSONObject currentPlayer = playersArray.optJSONObject(i);
                    if (currentPlayer != null && UserSession2.instance.getUserId().equals(currentPlayer.optString("_id"))
                            && currentPlayer.optInt("rank") != 1
                            && (gameResult == null || !gameResult.has("isRoundWon"))) {
                        lostRound = 1;
                        break;
                    }
                }
            }
            Intent activity;
            // Java groups this as (rpi has isRoundWon) OR lostRound. For example, a tournament
            // player ranked 2 with no round result sets lostRound to 1 and opens the round screen,
            // while a rank 1 player with no rpi falls through to the winner screen.
            if (result.has("rpi") && result.getJSONObject("rpi").has("isRoundWon") || lostRound != 0) {
                activity = new Intent(this, RoundWinnerActivity.class);
            } else {
                activity = new Intent(this, Activity_Winner.class);
                // Only the winner screen receives the tournament flag; the round screen relies on
                // the raw payload in data.
                activity.putExtra("isMtt", this.isMtt);
            }
            activity.putExtra("gameName", Constants.GAME_NAME.LUDO.name());
            activity.putExtra("data", messageData);
            activity.putExtra("isOnline", true);
            activity.putExtra("shareCode", shareCode);
            activity.putExtra("isLudoMode", true);
            Intent finalActivity = activity;
            // A new Handler is used because releaseResources has already cleared and nulled
            // uiHandler and delayHandler. The 2 second delay gives the end message time to show
            // before the game manager is released and the next screen starts.
            new Handler().postDelayed(() -> {
                gameManager.release();
                startNextActivity(finalActivity, true);
            }, 2000L);
        } catch (JSONException e) {
            // A JSON failure is only logged, so the player stays on this screen with its timers
            // already stopped.
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The manager is released on every finish, including the delayed path in handleGameResult
        // that has already released it once.
        GameManager manager = gameManager;
        if (manager != null) {
            manager.release();
        }
    }

    public int getTurnTimeout() {
        int timeout = this.customTurnTimer;
        // For example, customTurnTimer 15 returns 15, while 0 or -1 returns the config's slow
        // table timer.
        return timeout <= 0 ? gameConfig.getSlowTableTimer() : timeout;
    }

    public final void stopDelayHandler() {
        Handler handler = this.delayHandler;
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
            this.delayHandler = null;
        }
    }

    @Override
    public void onSocketConnected() {
        // Runs on the UI thread because the socket callback can arrive on another thread and the
        // join event reads activity state.
        runOnUiThread(() -> {
            // The table info reply has not arrived yet, so the join request sent before the
            // connection may have been lost.
            if (awaitingTableInfo) {
                logMessage("posting table join event again as GTI was not arrived when socket was connected");
                sendTableJoinEvent();
            }
        });
    }

    public final void animateChipsCollect() {
        boolean[] occupied = seatOccupied;
        int length = occupied.length;
        // The chip total is counted before the skip check, but it is only used when the animation
        // runs.
        int seatPlayingPlayer = 0;
        for (int i = 0; i < length; i++) {
            if (occupied[i]) {
                seatPlayingPlayer++;
            }
        }
        if (skipBootAnimation) {
            return;
        }
        SoundPlayer.playChipsSound();
        logMessage("Collect Boot Value Animation " + Arrays.toString(seatOccupied));
        Random random = new Random();
        // Eight chips per occupied seat; three seats give 24 chip views and coordinate slots.
        int totalChips = seatPlayingPlayer * 8;
        ImageView[] chipsArray = new ImageView[totalChips];
        int[] xArray = new int[totalChips];
        int[] yArray = new int[totalChips];
        int chipIndex;
        // Each occupied seat throws eight chips from its avatar towards a random spot around the pot
        if (seatOccupied[seat0Index]) {
            // The start point is the avatar's centre in absolute coordinates, and it becomes the
            // chip's margins inside boardContainer.
            int x = getAbsoluteLeft(playerOneAvatar) + playerOneAvatar.getWidth() / 2;
            int y = getAbsoluteTop(playerOneAvatar) + playerOneAvatar.getHeight() / 2;
            TranslateAnimation[] animationFirst = new TranslateAnimation[8];
            int endLeft = getAbsoluteLeft(potImages[2]);
            int endTop = getAbsoluteTop(potImages[2]);
            chipIndex = 0;
            for (int i = 0; i < 8; i++) {
                chipsArray[chipIndex] = new ImageView(this);
                chipsArray[chipIndex].setBackgroundResource(com.bros.block.R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleWidth(30), scaleHeight(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardContainer.addView(chipsArray[chipIndex], params);
                // The chip is added hidden and shown only when its animation starts, so it does
                // not flash at the avatar.
                chipsArray[chipIndex].setVisibility(View.GONE);
                // nextInt(161) - 80 gives an offset from -80 to 80 in the 720 wide design units.
                // For example, 0 gives -80, which scaleWidth turns into -120 px on a 1080 px wide
                // screen, added to the pot's left edge.
                xArray[chipIndex] = scaleWidth(random.nextInt(161) - 80) + endLeft;
                yArray[chipIndex] = scaleHeight(random.nextInt(161) - 80) + endTop;
                // TranslateAnimation takes deltas from the view's layout position, so the target
                // is given relative to the avatar centre.
                animationFirst[i] = new TranslateAnimation(0.0F, xArray[chipIndex] - x, 0.0F, yArray[chipIndex] - y);
                animationFirst[i].setDuration(500L);
                // fillAfter keeps each chip drawn at its landing spot after 500 ms, while its
                // layout position stays at the avatar.
                animationFirst[i].setFillAfter(true);
                chipIndex++;
            }
            int animationIndex = 0;
            // Starts only the eight chips just created for this seat, using chipIndex - 8 up to
            // chipIndex.
            for (int i = chipIndex - 8; i < chipIndex; i++) {
                chipsArray[i].setVisibility(View.VISIBLE);
                chipsArray[i].startAnimation(animationFirst[animationIndex]);
                animationIndex++;
            }
        } else {
            // chipIndex is set on both branches because the later seats add their chips after
            // whatever this seat placed.
            chipIndex = 0;
        }
        if (seatOccupied[seat3Index]) {
            int x = getAbsoluteLeft(playerThreeAvatar) + playerThreeAvatar.getWidth() / 2;
            int y = getAbsoluteTop(playerThreeAvatar) + playerThreeAvatar.getHeight() / 2;
            TranslateAnimation[] animationSecond = new TranslateAnimation[8];
            int endLeft = getAbsoluteLeft(potImages[2]);
            int endTop = getAbsoluteTop(potImages[2]);
            for (int i = 0; i < 8; i++) {
                // Chips continue from the current chipIndex, so each occupied seat fills the next
                // block of eight slots.
                chipsArray[chipIndex] = new ImageView(this);
                chipsArray[chipIndex].setBackgroundResource(com.bros.block.R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleWidth(30), scaleHeight(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardContainer.addView(chipsArray[chipIndex], params);
                chipsArray[chipIndex].setVisibility(View.GONE);
                xArray[chipIndex] = scaleWidth(random.nextInt(161) - 80) + endLeft;
                yArray[chipIndex] = scaleHeight(random.nextInt(161) - 80) + endTop;
                animationSecond[i] = new TranslateAnimation(0.0F, xArray[chipIndex] - x, 0.0F, yArray[chipIndex] - y);
                animationSecond[i].setDuration(500L);
                animationSecond[i].setFillAfter(true);
                chipIndex++;
            }
            int animationIndex = 0;
            for (int i = chipIndex - 8; i < chipIndex; i++) {
                chipsArray[i].setVisibility(View.VISIBLE);
                chipsArray[i].startAnimation(animationSecond[animationIndex]);
                animationIndex++;
            }
        }
        if (seatOccupied[seat2Index]) {
            int x = getAbsoluteLeft(playerFourAvatar) + playerFourAvatar.getWidth() / 2;
            int y = getAbsoluteTop(playerFourAvatar) + playerFourAvatar.getHeight() / 2;
            TranslateAnimation[] animationThird = new TranslateAnimation[8];
            int endLeft = getAbsoluteLeft(potImages[2]);
            int endTop = getAbsoluteTop(potImages[2]);
            for (int i = 0; i < 8; i++) {
                chipsArray[chipIndex] = new ImageView(this);
                chipsArray[chipIndex].setBackgroundResource(com.bros.block.R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleWidth(30), scaleHeight(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardContainer.addView(chipsArray[chipIndex], params);
                chipsArray[chipIndex].setVisibility(View.GONE);
                xArray[chipIndex] = scaleWidth(random.nextInt(161) - 80) + endLeft;
                yArray[chipIndex] = scaleHeight(random.nextInt(161) - 80) + endTop;
                animationThird[i] = new TranslateAnimation(0.0F, xArray[chipIndex] - x, 0.0F, yArray[chipIndex] - y);
                animationThird[i].setDuration(500L);
                animationThird[i].setFillAfter(true);
                chipIndex++;
            }
            int animationIndex = 0;
            for (int i = chipIndex - 8; i < chipIndex; i++) {
                chipsArray[i].setVisibility(View.VISIBLE);
                chipsArray[i].startAnimation(animationThird[animationIndex]);
                animationIndex++;
            }
        }
        if (seatOccupied[seat1Index]) {
            int x = getAbsoluteLeft(playerTwoAvatar) + playerTwoAvatar.getWidth() / 2;
            int y = getAbsoluteTop(playerTwoAvatar) + playerTwoAvatar.getHeight() / 2;
            TranslateAnimation[] animationFourth = new TranslateAnimation[8];
            int endLeft = getAbsoluteLeft(potImages[2]);
            int endTop = getAbsoluteTop(potImages[2]);
            for (int i = 0; i < 8; i++) {
                chipsArray[chipIndex] = new ImageView(this);
                chipsArray[chipIndex].setBackgroundResource(com.bros.block.R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleWidth(30), scaleHeight(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardContainer.addView(chipsArray[chipIndex], params);
                chipsArray[chipIndex].setVisibility(View.GONE);
                xArray[chipIndex] = scaleWidth(random.nextInt(161) - 80) + endLeft;
                yArray[chipIndex] = scaleHeight(random.nextInt(161) - 80) + endTop;
                animationFourth[i] = new TranslateAnimation(0.0F, xArray[chipIndex] - x, 0.0F, yArray[chipIndex] - y);
                animationFourth[i].setDuration(500L);
                animationFourth[i].setFillAfter(true);
                chipIndex++;
            }
            int animationIndex = 0;
            for (int i = chipIndex - 8; i < chipIndex; i++) {
                chipsArray[i].setVisibility(View.VISIBLE);
                chipsArray[i].startAnimation(animationFourth[animationIndex]);
                animationIndex++;
            }
        }
        // Copied into locals because the lambda can capture only effectively final values.
        int finalSeat = seatPlayingPlayer;
        int finalChipCount = chipIndex;
        // After the chips land on the pot, move them all into the chips icon
        getMainHandler().postDelayed(() -> {
            boolean skipped = this.skipBootAnimation;
            int i = 0;
            // A skip that was set after scheduling hides every chip and shows the balance straight
            // away, with no collect animation.
            if (skipped) {
                int chipsLength = chipsArray.length;
                for (; i < chipsLength; i++) {
                    ImageView chip = chipsArray[i];
                    if (chip.getAnimation() != null) {
                        chip.clearAnimation();
                    }
                    chip.setVisibility(View.INVISIBLE);
                }
                balanceText.setText(DeviceUtils.formatAmount(balanceAmount, DeviceUtils.getCurrencySymbol(this)));
                return;
            }
            // The board must still be ready and the game not over, because the views it measures
            // may be gone once the game ends.
            if (!isGameOver && this.boardReady) {
                getAbsoluteLeft(potImages[2]);
                int halfWidth = potImages[2].getWidth() / 2;
                getAbsoluteTop(potImages[2]);
                int halfHeight = potImages[2].getHeight() / 2;
                // Sized from the occupied seat count, so it matches the chip slots filled above
                // when each seat index points to a different occupied seat.
                TranslateAnimation[] collectAnimations = new TranslateAnimation[finalSeat * 8];
                TextView chipsIcon = (TextView) findViewById(com.bros.block.R.id.ivChipsIcon);
                int targetLeft = getAbsoluteLeft(chipsIcon);
                int targetTop = getAbsoluteTop(chipsIcon);
                for (int j = 0; j < finalChipCount; j++) {
                    int chipLeft = getAbsoluteLeft(chipsArray[j]);
                    int chipTop = getAbsoluteTop(chipsArray[j]);
                    logMessage("##################  x : " + chipLeft + " y : " + chipTop + " xArray[i] : " + xArray[j] + " yArray[i] : "
                            + yArray[j]);
                    // The chip's layout position is still the avatar centre, so xArray minus
                    // chipLeft is the landed offset where the first animation left it. The move
                    // starts there and ends at the chips icon's offset.
                    collectAnimations[j] = new TranslateAnimation(xArray[j] - chipLeft, targetLeft - chipLeft, yArray[j] - chipTop, targetTop - chipTop);
                    collectAnimations[j].setDuration(500L);
                    // Staggers the chips 40 ms apart; for example, chip 5 starts after 200 ms and
                    // chip 23 after 920 ms.
                    collectAnimations[j].setStartOffset(j * 40);
                    // Without fillAfter a chip snaps back to its layout position when it ends, so
                    // cleanup is left to the listener set below.
                    collectAnimations[j].setFillAfter(false);
                }
                for (int j = 0; j < finalChipCount; j++) {
                    chipsArray[j].setVisibility(View.VISIBLE);
                    chipsArray[j].startAnimation(collectAnimations[j]);
                    // The listener gets the whole array, this chip's index and the total count.
                    collectAnimations[j].setAnimationListener(new ChipCollectAnimationListener(this, chipsArray, j, finalChipCount));
                }
            } else {
                int chipsLength = chipsArray.length;
                for (; i < chipsLength; i++) {
                    ImageView chip = chipsArray[i];
                    if (chip.getAnimation() != null) {
                        chip.clearAnimation();
                    }
                    chip.setVisibility(View.GONE);
                }
            }
        }, 700L);
    }

    /**
     * Checks the teams in a fixed order (100, 400, 300, 200), and each team is searched only when
     * its mapped seat is occupied. The first piece whose id matches returns the node at its
     * current position in that team's track.
     */
    public final PathNode findPieceById(int pieceId) {
        try {
            if (seatOccupied[seat2Index]) {
                for (PlayerSeat piece : team100Players) {
                    if (piece != null && piece.getId() == pieceId) {
                        return leftTrack.get(piece.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[seat3Index]) {
                for (PlayerSeat piece : team400Players) {
                    if (piece != null && piece.getId() == pieceId) {
                        return blueLaneTrack.get(piece.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[seat0Index]) {
                for (PlayerSeat piece : team300Players) {
                    if (piece != null && piece.getId() == pieceId) {
                        return bottomLeftTrack.get(piece.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[seat1Index]) {
                for (PlayerSeat piece : team200Players) {
                    if (piece != null && piece.getId() == pieceId) {
                        return bottomRightTrack.get(piece.getCurrentPosition());
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    public final void releaseResources() {
        // Set before the cleanup so that any callback still running sees the game as over, even if
        // a step below throws.
        isGameOver = true;
        try {
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            GameTimers.cancelAll();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // The superclass's static handler is cleared and nulled for every user of that field, not
        // just this screen.
        Handler sharedHandler = GamePlaySuperActivity.timerHandler;
        if (sharedHandler != null) {
            sharedHandler.removeCallbacksAndMessages(null);
            GamePlaySuperActivity.timerHandler = null;
        }
        Handler handler = uiHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Nulling the handler makes a second call skip this step; code that posts to uiHandler
            // later must check for null.
            uiHandler = null;
        }
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Also stops delayHandler and drops queued actions, so nothing scheduled during play runs
        // after the result.
        stopDelayHandler();
        actionQueue.clear();
    }

    /**
     * num is a team code: 100, 200, 300 or 400. Any other value changes no markers and plays no
     * animation, though resetSeatPlayers still runs.
     */
    public final void playHomePointsAnimation(int num) {
        JSONArray temPlayers = pendingPlayerInfo;
        if (temPlayers != null) {
            resetSeatPlayers(temPlayers);
        }
        // 17 is Gravity.CENTER; width and height are both scaled with scaleWidth, so the box stays
        // square.
        FrameLayout.LayoutParams animationLayoutParams = new FrameLayout.LayoutParams(scaleWidth(360), scaleWidth(360), 17);
        int i = 0;
        if (num == 300) {
            int finishedCount = 0;
            for (; i < 4; i++) {
                if (team300Players[i].isReachHome()) {
                    // Markers fill from index 0 whichever pieces are home. For example, if pieces
                    // 1 and 3 are home, markers 0 and 1 are lit.
                    yellowHomeMarkers[finishedCount].setBackgroundResource(com.bros.block.R.drawable.destiny_yellow);
                    finishedCount++;
                }
            }
            // The animation is named by an asset file loaded by the Lottie view.
            lottieView.setAnimation("yellow_points.json");
            lottieView.playAnimation();
        } else if (num == 400) {
            int finishedCount = 0;
            for (; i < 4; i++) {
                if (team400Players[i].isReachHome()) {
                    blueHomeMarkers[finishedCount].setBackgroundResource(com.bros.block.R.drawable.destiny_blue);
                    finishedCount++;
                }
            }
            animationLayoutParams.rightMargin = scaleWidth(50);
            lottieView.setAnimation("blue_points.json");
            lottieView.playAnimation();
        } else if (num == 100) {
            int finishedCount = 0;
            for (; i < 4; i++) {
                if (team100Players[i].isReachHome()) {
                    redHomeMarkers[finishedCount].setBackgroundResource(com.bros.block.R.drawable.destiny_red);
                    finishedCount++;
                }
            }
            animationLayoutParams.bottomMargin = scaleWidth(50);
            lottieView.setAnimation("red_points.json");
            lottieView.playAnimation();
        } else if (num == 200) {
            int finishedCount = 0;
            for (; i < 4; i++) {
                if (team200Players[i].isReachHome()) {
                    greenHomeMarkers[finishedCount].setBackgroundResource(com.bros.block.R.drawable.destiny_green);
                    finishedCount++;
                }
            }
            animationLayoutParams.leftMargin = scaleHeight(50);
            lottieView.setAnimation("green_points.json");
            lottieView.playAnimation();
        }
    }

    // Scales a value laid out for a 1280 px high screen to the real screen height
    public final int scaleHeight(int inputValue) {
        // Multiplication comes before the integer division, so precision is kept. For example, a
        // screen 1920 px high turns 50 into 1920 * 50 / 1280 = 75, and the result is truncated
        // toward zero.
        return gameManager.screenHeight * inputValue / 1280;
    }

    public final void releaseWakeLock() {
        try {
            // Releasing only a lock that is still held avoids the runtime exception Android throws
            // when an unheld reference counted wake lock is released.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                DebugLog.log("PlayingScreen", "_WAKELOCK RELEASE WAKELOCK");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * num is a seat index that selects both the seat in the table and the entry in its player
     * array.
     */
    public final void onPlayerProfileTouched(int num) {
        if (isProfileInfoEnabled()) {
            try {
                SoundPlayer.playClickSound();
                // An empty seat with invites enabled only logs and opens no profile.
                if (gameManager.tableRepository.getTable().isSeatEmpty(num) && gameManager.tableRepository.getTable().isInviteEnabled()) {
                    logMessage("Invite friends for play in table");
                } else {
                    // A missing ui object, _id or numeric user id throws JSONException, which the
                    // outer catch logs, so no profile opens.
                    String userId = gameManager.tableRepository.getTable().getPlayers().getJSONObject(num).getJSONObject("ui").getString("_id");
                    Long zupeeUserId = gameManager.tableRepository.getTable().getPlayers().getJSONObject(num).getLong("zupeeUserId");
                    JSONObject profile = new JSONObject();
                    try {
                        profile.put("uidForProfile", userId);
                        profile.put("zuidForProfile", zupeeUserId);
                        // The enum constant itself is stored, not its name() string as in the
                        // result intents.
                        profile.put("gameName", Constants.GAME_NAME.LUDO);
                    } catch (JSONException e) {
                        ErrorLogger.logException(e);
                    }
                    showPlayerProfile(profile);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else {
            // Runs when profile info is disabled by config, so a tap is only logged.
            ErrorLogger.logError("CheckTouchedOnProfile: Null Config/remote_config data for game or isGamePlayProfileInfoEnabled disabled -> "
                    + Constants.GAME_NAME.LUDO.name());
        }
    }

    // Scales a value laid out for a 720 px wide screen to the real screen width
    public final int scaleWidth(int inputValue) {
        // For example, a 1080 px wide screen turns 30 into 1080 * 30 / 720 = 45. Negative inputs
        // such as the chip offsets are scaled the same way and truncated toward zero.
        return gameManager.screenWidth * inputValue / 720;
    }
}
