/*
 * Runs the play screen of a four-seat token board game. onCreate first checks that the shared
 * GameManager still holds a socket session, then loads the game config, binds and lays out the
 * views, attaches this screen as the backup socket's event listener, and handles the launch intent
 * after a short delay. The lifecycle methods track whether the screen is visible, start a socket
 * connection on a background thread when the backup socket is missing, and send or save a "GTI"
 * analytics event depending on awaitingGti and isConfirmed. resetGame returns every token, dice
 * face, avatar ring and progress ring to its starting look and coordinates, and cancels timers and
 * pending callbacks. Almost all state lives in public fields that other methods read and write
 * directly.
 */
package in.cyritro.core;

import android.app.NotificationManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameConfigManager;
import unnamed.AnalyticsManager;
import unnamed.GameSocketListener;
import unnamed.TimeUtils;
import unnamed.GameEventListener;
import unnamed.UserSession2;
import unnamed.GameManager;
import unnamed.GameConfig;
import unnamed.SoundPlayer;
import unnamed.GameInfo;
import unnamed.AnalyticsLogger;

/**
 * Screen activity that receives clicks and game events itself; the annotation marks the class for
 * the imported instrumentation agent.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    public boolean autoPlay = true;
    /**
     * One flag per seat; resetGame sets all four back to false.
     */
    public final boolean[] seatActive = new boolean[4];
    public boolean countdownFinished = false;
    public boolean isGameEnded = false;
    /**
     * Cancelled and set to null by resetGame. A cancelled java.util.Timer cannot schedule again,
     * so a new one has to be created after each reset.
     */
    public Timer refreshTimer;
    /**
     * resetGame sets this to null rather than to an empty array, so code that reads it after a
     * reset has to handle null.
     */
    public JSONArray moveLog=new JSONArray();
    public Timer turnTimer;
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Starting pixel positions of the four token slots in the first home area: slot 1 (498,72)
     * upper-left, slot 2 (576,72) upper-right, slot 3 (498,148) lower-left, slot 4 (576,148)
     * lower-right. This is a 2x2 grid with a 78 px column step and a 76 px row step. resetGame
     * places seat1Button to seat4Button on these slots.
     */
    public int topLimit1X = 498,topLimit1Y =72, topLimit2X = 576,topLimit2Y = 72, topLimit3X = 498,topLimit3Y = 148, topLimit4X = 576, topLimit4Y = 148;
    /**
     * Same 2x2 grid moved down to rows 470 and 546; resetGame places baseButton0, baseButton1,
     * baseButton2 and actionButton2 here.
     */
    public int leftLimit1X = 498,leftLimit1Y = 470, leftLimit2X = 576,leftLimit2Y = 470, leftLimit3X = 498, leftLimit3Y = 546, leftLimit4X = 576, leftLimit4Y = 546;
    /**
     * Same grid at columns 104 and 180 and rows 470 and 546; resetGame places bottomPiece1 to
     * bottomPiece4 here.
     */
    public int bottomLimit1X = 104,bottomLimit1Y = 470 , bottomLimit2X = 180, bottomLimit2Y = 470, bottomLimit3X = 104,bottomLimit3Y = 546, bottomLimit4X = 180, bottomLimit4Y = 546;
    /**
     * Together with angleLimit, bottomSeat3TopMargin and the values on the next lines, these give
     * the fourth grid at columns 104 and 180 and rows 72 and 150, used for bottomRowButton1 to
     * bottomRowButton4. angleLimit acts as an x coordinate in resetGame, not as an angle.
     */
    public int bottomSeat4LeftMargin = 104, bottomSeat4TopMargin = 72;
    public int angleLimit = 180, bottomSeat3TopMargin = 72;
    public int bottomSeat1LeftMargin = 104;
    /**
     * Every token is sized to tokenWidth by tokenHeight, which is 40 by 70 px by default, when
     * resetGame runs.
     */
    public int bottomSeat1TopMargin = 150, bottomSeat2LeftMargin = 180, bottomSeat2TopMargin = 150, tokenWidth = 40,tokenHeight = 70;
    public int bottomRightSeat=0;

    public TextView scoreText, blueCountText, timerText, statusText;
    public ImageView turnMarkerImage, blueTurnIcon, backgroundImage, bombImage, cardBackImage, dropImage, cornerImage, bottomLeftDice,bottomRightTurnRing,bottomLeftBadge,bottomRightDie, avatarSeat200, avatarSeat300, avatarSeat100, avatarSeat400,blueOverlay, boardImage, borderImage;
    public ConstraintLayout rootLayout;
    public RecyclerView recyclerView;
    public ScaleAnimation pulseAnimation;
    public FrameLayout.LayoutParams tokenLayoutParams;
    public Button seat1Button, seat2Button, seat3Button, seat4Button, baseButton0, baseButton1, baseButton2, actionButton2;
    public CircularProgress blueProgress2, comboGauge, turnTimer2, bottomLeftRing, chargeGauge;
    public Button bottomPiece1, bottomPiece2, bottomPiece3, bottomPiece4, bottomRowButton1, bottomRowButton2, bottomRowButton3, bottomRowButton4;
    public GameConfig configProvider;
    public AnimationDrawable diceAnimation, diceAnimation2;
    /**
     * Created when the activity is constructed, so its callbacks run on that thread. resetGame
     * removes everything posted to it.
     */
    public Handler uiHandler = new Handler();
    /**
     * True between onResume and onPause.
     */
    public boolean isScreenActive = false;
    public boolean isInPlay = false;
    public int currentRound = 0;
    public ImageView avatarImage, avatarImage2;
    /**
     * Set to 400 again in onCreate and logged there.
     */
    public int diceRollDelay = 400;
    public long lastMoveTime = 0L;
    public ArrayList<PathNode> pathNodes;
    public CountDownTimer turnCountdown;
    public CountDownTimer gameTimer;

    /**
     * onResume checks the board and may send the GTI event only while this is false.
     */
    public boolean isConfirmed = false;
    /**
     * Starts true. While it stays true, onStop pushes an analytics event and
     * onRestoreInstanceState replays a saved GTI event. onSaveInstanceState stores the event only
     * once it is false.
     */
    public boolean awaitingGti = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any missing link in socket, session or token is treated as the activity being recreated
        // without its game state. The screen logs, sends the user home and returns before any view
        // is bound. This check has to stay ahead of the steps that follow, because they assume the
        // socket session exists.
        if (gameManager.gameSocket == null || gameManager.gameSocket.userSession == null || gameManager.gameSocket.userSession.getToken() == null) {
            ErrorLogger.logException(new Exception("Process Death happened"));
            DeviceUtils.navigateToHome(this, null);
            return;
        }
        // When the game info or its config is missing, configProvider stays null and the problem
        // is only logged, so later readers of configProvider must expect null.
        GameInfo ninjaInfo = GameConfigManager.INSTANCE.getGameInfo(Constants.GAME_NAME.NINJA);
        if (ninjaInfo != null && ninjaInfo.getConfig() != null) {
            configProvider = ninjaInfo.getConfig();
        } else {
            ErrorLogger.log("Null Config data for game -> " + Constants.GAME_NAME.NINJA.name());
        }

        // Counts one more session each time this screen is created, including after a recreation.
        gameManager.sessionCount=gameManager.sessionCount+1;
        new SoundPlayer(this);
        // Both extras have defaults: "_ip" is false and "players" is 2. The player count is stored
        // in currentRound.
        isInPlay = getIntent().getBooleanExtra("_ip", false);
        currentRound = getIntent().getIntExtra("players", 2);
        diceRollDelay = 400;
        // isMttGame is true only when the "en" extra equals exactly this table-join event name; a
        // missing extra gives false.
        isMttGame = "JOIN_MT_TOURNAMENT_TABLE".equals(getIntent().getStringExtra("en"));
        logMessage("rotateDiceTime : " + diceRollDelay);
        // Reads the system animator duration scale, defaulting to 1.0. A value of 0 or less means
        // the user switched animations off; that is only reported, and play goes on.
        float animationScale = Settings.System.getFloat(getContentResolver(), Settings.System.ANIMATOR_DURATION_SCALE, 1.0f);
        if (animationScale <= 0) {
            ErrorLogger.logException(new Exception("Animations are off for this user + " + UserSession2.INSTANCE.getUserId()));
        }

        // The views are bound, placed, given their track paths and resized here, before the socket
        // listener is attached and before any intent data is handled.
        bindViews();
        layoutBoard();
        initTrackPaths();
        resizeViews();
        initSharedHandler();
          // The backup socket can be null at this point. In that case no listener is attached
          // here, and onResume starts a connection thread.
          if(gameManager.backupSocket!=null) {
          gameManager.backupSocket.setEventListener(this);
          }
        setupRecyclerView();
        // handleIntentData runs at least 500 ms later on the main handler, after onCreate has
        // returned.
        getMainHandler().postDelayed(this::handleIntentData, 500L);
        // Paired with releaseWakeLock in onDestroy.
        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        // Every close of this screen is reported as an exception so that it shows up in the error
        // logs.
        ErrorLogger.logException(new Exception("PlayinScreen::onDestroy::Closing Gameplay screen"));
        if (gameTimer != null) {
            gameTimer.cancel();
        }
        releaseWakeLock();
        try {
            // Clears all of the app's notifications. The try keeps a failure here from skipping
            // the thread cleanup and super.onDestroy below.
            NotificationManager notificationManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // Interrupts the connection thread that onResume started and drops the reference.
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        super.onDestroy();
        System.gc();

    }


    /**
     * Set by onResume each time it finds the backup socket null. A second resume with the socket
     * still null starts another thread and replaces this reference.
     */
    public Thread reconnectThread=null;


    @Override
    public void onPause() {
        super.onPause();
        isScreenActive = false;
        // The turn countdown is cancelled only when the activity is finishing; an ordinary pause
        // leaves it running.
        if (isFinishing() && turnCountdown != null) {
            turnCountdown.cancel();
            turnCountdown = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ErrorLogger.log("onRestoreInstanceState");
        // Reads the "data" and "en" keys written by onSaveInstanceState. The event is replayed
        // only when both keys are non-empty and awaitingGti is still true.
        String msg = savedInstanceState.getString("data", null);
        String en = savedInstanceState.getString("en", null);
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(en) && awaitingGti) {
            try {
                JSONObject eventData = new JSONObject(msg);
                AnalyticsLogger.logEvent(eventData, en);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        TimeUtils.setKeepScreenOn(this, true);
        isScreenActive = true;
        // Runs on every resume while the backup socket is null. The connection is built off the
        // main thread, and the logged exception is only a diagnostic.
        if (gameManager.backupSocket == null) {
            reconnectThread = new Thread(this::createGamePlaySocket);
            reconnectThread.start();
            ErrorLogger.logException(new Exception("GameplayConnectionManagerIsNull: After activity creation connection manager is null"));
        }
        try {
            // Only while the app is in the foreground and nothing is confirmed. The result of
            // canAnyPieceMove is logged, and a true result sends a GTI event carrying the table id
            // under "tbid".
            if (isAppInForeground() && !isConfirmed) {
                boolean isValidTurn = canAnyPieceMove();
                ErrorLogger.log("onResume UTS board invalid? = " + isValidTurn);
                if (isValidTurn) {
                    JSONObject eventData = new JSONObject();
                    eventData.put("tbid", gameManager.tableId);
                    AnalyticsLogger.logEvent(eventData, "GTI");
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ErrorLogger.log("onSaveInstanceState");
        try {
            // Saves the GTI event name and a payload holding only the table id. This happens only
            // when awaitingGti is false. If building the JSON fails, the error is logged and super
            // still saves the rest of the state.
            if (!awaitingGti) {
                outState.putString("en", "GTI");
                JSONObject eventData = new JSONObject();
                eventData.put("tbid", gameManager.tableId);
                outState.putString("data", JSONObjectInstrumentation.toString(eventData));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        super.onSaveInstanceState(outState);
    }

    public boolean isAnimating = false;

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when the app goes to the background. While awaitingGti is
        // true, it pushes an event with the user id, package name, current time, table id and
        // serial number.
        if (awaitingGti) {
            logMessage("posting clevertap event as GTI was not arrived when user was leaving table");
            HashMap<String, Object> prop = new HashMap<>();
            prop.put("uid", UserSession2.INSTANCE.getUserId());
            prop.put("packageName", "in.ludo.supremegold");
            prop.put("date", new Date(TimeUtils.currentTimeMillis()));
            prop.put("tbid", gameManager.tableId);
            prop.put("SerialNumber", UserSession2.INSTANCE.getSerialNumber());
            AnalyticsManager.getInstance().getClient(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().eventName, prop);
        }
    }

    @Override
    public int getLayoutResource() {
        // Layout that bindViews is expected to find its views in.
        return com.bros.block.R.layout.activity_ninja_playingscreen;
    }

 
    public JSONArray moveHistory = new JSONArray();





    /**
     * Set once in onCreate from the "en" intent extra.
     */
    public boolean isMttGame;


    public ConnectingDialog boardHelper;


    /**
     * resetGame formats this into scoreText using the device's currency code; it starts at 0.
     */
    public float balance = 0;
    public GameSocketListener boardUpdater;

    // Returns every seat, dice and token view to its starting state and position.
    public final void resetGame() {
        // Each view's running animation is cleared before the view is hidden or restyled, so an
        // animation that is still attached does not keep transforming it.
        if (avatarSeat200.getAnimation() != null) {
            avatarSeat200.clearAnimation();
        }
        if (avatarSeat300.getAnimation() != null) {
            avatarSeat300.clearAnimation();
        }
        if (avatarSeat100.getAnimation() != null) {
            avatarSeat100.clearAnimation();
        }
        if (avatarSeat400.getAnimation() != null) {
            avatarSeat400.clearAnimation();
        }
        if (bottomRightTurnRing.getAnimation() != null) {
            bottomRightTurnRing.clearAnimation();
        }
        bottomRightTurnRing.setVisibility(View.INVISIBLE);
        if (bottomRightDie.getAnimation() != null) {
            bottomRightDie.clearAnimation();
        }
        bottomRightDie.setVisibility(View.INVISIBLE);
        if (turnMarkerImage.getAnimation() != null) {
            turnMarkerImage.clearAnimation();
        }
        turnMarkerImage.setVisibility(View.INVISIBLE);
        if (blueOverlay.getAnimation() != null) {
            blueOverlay.clearAnimation();
        }
        blueOverlay.setVisibility(View.INVISIBLE);

        // Puts the four dice views back to their starting faces.
        bottomLeftDice.setBackgroundResource(com.bros.block.R.drawable.king_dice);
        bombImage.setBackgroundResource(com.bros.block.R.drawable.circle_dice);
        cardBackImage.setBackgroundResource(com.bros.block.R.drawable.heart_dice);
        bottomLeftBadge.setBackgroundResource(com.bros.block.R.drawable.diamond_dice);
        // resetGame sets isAnimating to true; nothing in this method sets it back to false.
        isAnimating = true;
        moveLog = null;
        // Passing null to removeCallbacksAndMessages removes every runnable and message on
        // uiHandler. Delayed moves from the previous game therefore cannot fire after the reset.
        clearHandlerCallbacks();
        logMessage(">>>>>>>>>>>>>>>>>>>>>>>>>> GAME IS RESETTING <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);  // Remove ALL pending callbacks and messages
        }

        if (boardImage.getAnimation() != null) {
            boardImage.clearAnimation();
        }
        boardImage.setVisibility(View.INVISIBLE);
        if (borderImage.getAnimation() != null) {
            borderImage.clearAnimation();
        }
        borderImage.setVisibility(View.INVISIBLE);
        if (backgroundImage.getAnimation() != null) {
            backgroundImage.clearAnimation();
        }
        backgroundImage.setVisibility(View.INVISIBLE);
        if (avatarImage.getAnimation() != null) {
            avatarImage.clearAnimation();
        }
        if (avatarImage2.getAnimation() != null) {
            avatarImage2.clearAnimation();
        }
        if (cornerImage.getAnimation() != null) {
            cornerImage.clearAnimation();
        }
        if (dropImage.getAnimation() != null) {
            dropImage.clearAnimation();
        }
        cornerImage.setVisibility(View.INVISIBLE);
        dropImage.setVisibility(View.INVISIBLE);
        avatarImage2.setVisibility(View.INVISIBLE);
        avatarImage.setVisibility(View.INVISIBLE);
        // Touch listeners on the four dice are removed here; their click listeners are removed
        // further down.
        bottomLeftDice.setOnTouchListener(null);
        bombImage.setOnTouchListener(null);
        bottomLeftBadge.setOnTouchListener(null);
        cardBackImage.setOnTouchListener(null);

        if (diceAnimation != null && diceAnimation.isRunning()) {
            diceAnimation.stop();
        }
        // The sixteen tokens form four colour sets of four: bottomPiece uses one_token,
        // bottomRowButton uses two_token, the seat buttons use three_token, and baseButton0 to
        // baseButton2 plus actionButton2 use four_token.
        if (bottomPiece1.getAnimation() != null) {
            bottomPiece1.clearAnimation();
        }
        bottomPiece1.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (bottomPiece2.getAnimation() != null) {
            bottomPiece2.clearAnimation();
        }
        bottomPiece2.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (bottomPiece3.getAnimation() != null) {
            bottomPiece3.clearAnimation();
        }
        bottomPiece3.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (bottomPiece4.getAnimation() != null) {
            bottomPiece4.clearAnimation();
        }
        bottomPiece4.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (bottomRowButton1.getAnimation() != null) {
            bottomRowButton1.clearAnimation();
        }
        bottomRowButton1.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (bottomRowButton2.getAnimation() != null) {
            bottomRowButton2.clearAnimation();
        }
        bottomRowButton2.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (bottomRowButton3.getAnimation() != null) {
            bottomRowButton3.clearAnimation();
        }
        bottomRowButton3.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (bottomRowButton4.getAnimation() != null) {
            bottomRowButton4.clearAnimation();
        }
        bottomRowButton4.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (seat1Button.getAnimation() != null) {
            seat1Button.clearAnimation();
        }
        seat1Button.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (seat2Button.getAnimation() != null) {
            seat2Button.clearAnimation();
        }
        seat2Button.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (seat3Button.getAnimation() != null) {
            seat3Button.clearAnimation();
        }
        seat3Button.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (seat4Button.getAnimation() != null) {
            seat4Button.clearAnimation();
        }
        seat4Button.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (baseButton0.getAnimation() != null) {
            baseButton0.clearAnimation();
        }
        baseButton0.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (baseButton1.getAnimation() != null) {
            baseButton1.clearAnimation();
        }
        baseButton1.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (baseButton2.getAnimation() != null) {
            baseButton2.clearAnimation();
        }
        baseButton2.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (actionButton2.getAnimation() != null) {
            actionButton2.clearAnimation();
        }
        actionButton2.setBackgroundResource(com.bros.block.R.drawable.four_token);
        // Shows the current balance in the device's currency format.
        String currency= DeviceUtils.getCurrencyCode(PlayingScreenNinja.this);
        scoreText.setText(DeviceUtils.formatBalance(balance,currency));

        // All sixteen tokens stay hidden until later code shows them again.
        bottomPiece1.setVisibility(View.INVISIBLE);
        bottomPiece2.setVisibility(View.INVISIBLE);
        bottomPiece3.setVisibility(View.INVISIBLE);
        bottomPiece4.setVisibility(View.INVISIBLE);
        bottomRowButton1.setVisibility(View.INVISIBLE);
        bottomRowButton2.setVisibility(View.INVISIBLE);
        bottomRowButton3.setVisibility(View.INVISIBLE);
        bottomRowButton4.setVisibility(View.INVISIBLE);
        seat1Button.setVisibility(View.INVISIBLE);
        seat2Button.setVisibility(View.INVISIBLE);
        seat3Button.setVisibility(View.INVISIBLE);
        seat4Button.setVisibility(View.INVISIBLE);
        baseButton0.setVisibility(View.INVISIBLE);
        baseButton1.setVisibility(View.INVISIBLE);
        baseButton2.setVisibility(View.INVISIBLE);
        actionButton2.setVisibility(View.INVISIBLE);
        // Called once each for the seat codes 300, 100, 200 and 400, the same numbers used in the
        // avatar ring names.
        setUpPlayers(300);
        setUpPlayers(100);
        setUpPlayers(200);
        setUpPlayers(400);
        // Both timers are cancelled and nulled so that code after the reset can tell they are gone
        // and create new ones.
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        Arrays.fill(seatActive, false);
        if (diceAnimation2 != null && diceAnimation2.isRunning()) {
            diceAnimation2.stop();
        }
        // Each of the four progress rings loses its animation and is hidden.
        if (blueProgress2.getAnimation() != null) {
            blueProgress2.clearAnimation();
        }
        if (comboGauge.getAnimation() != null) {
            comboGauge.clearAnimation();
        }
        if (turnTimer2.getAnimation() != null) {
            turnTimer2.clearAnimation();
        }
        if (bottomLeftRing.getAnimation() != null) {
            bottomLeftRing.clearAnimation();
        }
        turnTimer2.setVisibility(View.INVISIBLE);
        bottomLeftRing.setVisibility(View.INVISIBLE);
        comboGauge.setVisibility(View.INVISIBLE);
        blueProgress2.setVisibility(View.INVISIBLE);
        // Resets the board, then calls highlightZone with -1.
        resetBoard();
        highlightZone(-1);
        // The bottomPiece backgrounds are set again after setUpPlayers and resetBoard, so they end
        // up as one_token whatever those calls did.
        bottomPiece1.setBackgroundResource(com.bros.block.R.drawable.one_token);
        bottomPiece2.setBackgroundResource(com.bros.block.R.drawable.one_token);
        bottomPiece3.setBackgroundResource(com.bros.block.R.drawable.one_token);
        bottomPiece4.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (bottomLeftDice.getAnimation() != null) {
            bottomLeftDice.clearAnimation();
        }
        // Removes the dice click listeners, so no roll can start until new listeners are attached.
        bottomLeftDice.setOnClickListener(null);
        if (bombImage.getAnimation() != null) {
            bombImage.clearAnimation();
        }
        bombImage.setOnClickListener(null);
        if (cardBackImage.getAnimation() != null) {
            cardBackImage.clearAnimation();
        }
        cardBackImage.setOnClickListener(null);
        if (bottomLeftBadge.getAnimation() != null) {
            bottomLeftBadge.clearAnimation();
        }
        bottomLeftBadge.setOnClickListener(null);
        // The track paths are rebuilt just as in onCreate.
        initTrackPaths();
        // All four avatar rings get the same square size, which is the scaled value of 100.
        int ringSize = scaleHeight(100);
        FrameLayout.LayoutParams seat100Params = (FrameLayout.LayoutParams) avatarSeat100.getLayoutParams();
        seat100Params.height = ringSize;
        seat100Params.width = ringSize;

        FrameLayout.LayoutParams seat400Params = (FrameLayout.LayoutParams) avatarSeat400.getLayoutParams();
        seat400Params.height = ringSize;
        seat400Params.width = ringSize;

        FrameLayout.LayoutParams leftAvatarParams = (FrameLayout.LayoutParams) avatarSeat200.getLayoutParams();
        leftAvatarParams.height = ringSize;
        leftAvatarParams.width = ringSize;

        FrameLayout.LayoutParams topAvatarParams = (FrameLayout.LayoutParams) avatarSeat300.getLayoutParams();
        topAvatarParams.height = ringSize;
        topAvatarParams.width = ringSize;
        // Each token is sized and then placed with setX/setY on its home slot. In every group,
        // token 1 goes to slot 3 (lower-left), token 2 to slot 1 (upper-left), token 3 to slot 2
        // (upper-right) and token 4 to slot 4 (lower-right). With the default values, seat1Button
        // ends at (498,148) and seat2Button at (498,72).
        int seatWidth = tokenWidth;
        int seatHeight = tokenHeight;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seat1Button.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        seat1Button.setLayoutParams(lp);
        seat1Button.setX(topLimit3X);
        seat1Button.setY(topLimit3Y);

        lp = (FrameLayout.LayoutParams) seat2Button.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        seat2Button.setLayoutParams(lp);
        seat2Button.setX(topLimit1X);
        seat2Button.setY(topLimit1Y);

        lp = (FrameLayout.LayoutParams) seat3Button.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        seat3Button.setLayoutParams(lp);
        seat3Button.setX(topLimit2X);
        seat3Button.setY(topLimit2Y);

        lp = (FrameLayout.LayoutParams) seat4Button.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        seat4Button.setLayoutParams(lp);
        seat4Button.setX(topLimit4X);
        seat4Button.setY(topLimit4Y);

        // The bottomPiece tokens use the same slot order in the grid at columns 104 and 180 and
        // rows 470 and 546. bottomPiece1, for example, lands at (104,546).
        lp = (FrameLayout.LayoutParams) bottomPiece1.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomPiece1.setLayoutParams(lp);
        bottomPiece1.setX(bottomLimit3X);
        bottomPiece1.setY(bottomLimit3Y);

        lp = (FrameLayout.LayoutParams) bottomPiece2.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomPiece2.setLayoutParams(lp);
        bottomPiece2.setX(bottomLimit1X);
        bottomPiece2.setY(bottomLimit1Y);

        lp = (FrameLayout.LayoutParams) bottomPiece3.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomPiece3.setLayoutParams(lp);
        bottomPiece3.setX(bottomLimit2X);
        bottomPiece3.setY(bottomLimit2Y);

        lp = (FrameLayout.LayoutParams) bottomPiece4.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomPiece4.setLayoutParams(lp);
        bottomPiece4.setX(bottomLimit4X);
        bottomPiece4.setY(bottomLimit4Y);

        // baseButton0, baseButton1, baseButton2 and then actionButton2 fill slots 3, 1, 2 and 4 of
        // the grid at columns 498 and 576 and rows 470 and 546.
        lp = (FrameLayout.LayoutParams) baseButton0.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        baseButton0.setLayoutParams(lp);
        baseButton0.setX(leftLimit3X);
        baseButton0.setY(leftLimit3Y);

        lp = (FrameLayout.LayoutParams) baseButton1.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        baseButton1.setLayoutParams(lp);
        baseButton1.setX(leftLimit1X);
        baseButton1.setY(leftLimit1Y);

        lp = (FrameLayout.LayoutParams) baseButton2.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        baseButton2.setLayoutParams(lp);
        baseButton2.setX(leftLimit2X);
        baseButton2.setY(leftLimit2Y);

        lp = (FrameLayout.LayoutParams) actionButton2.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        actionButton2.setLayoutParams(lp);
        actionButton2.setX(leftLimit4X);
        actionButton2.setY(leftLimit4Y);

        // The bottomRowButton tokens follow the same pattern with the separate margin fields.
        // Button 1 goes to (104,150), button 2 to (104,72), button 3 to (angleLimit 180,72) and
        // button 4 to (180,150).
        lp = (FrameLayout.LayoutParams) bottomRowButton1.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomRowButton1.setLayoutParams(lp);
        bottomRowButton1.setX(bottomSeat1LeftMargin);
        bottomRowButton1.setY(bottomSeat1TopMargin);

        lp = (FrameLayout.LayoutParams) bottomRowButton2.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomRowButton2.setLayoutParams(lp);
        bottomRowButton2.setX(bottomSeat4LeftMargin);
        bottomRowButton2.setY(bottomSeat4TopMargin);

        lp = (FrameLayout.LayoutParams) bottomRowButton3.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomRowButton3.setLayoutParams(lp);
        bottomRowButton3.setX(angleLimit);
        bottomRowButton3.setY(bottomSeat3TopMargin);

        lp = (FrameLayout.LayoutParams) bottomRowButton4.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomRowButton4.setLayoutParams(lp);
        bottomRowButton4.setX(bottomSeat2LeftMargin);
        bottomRowButton4.setY(bottomSeat2TopMargin);
    }

}
