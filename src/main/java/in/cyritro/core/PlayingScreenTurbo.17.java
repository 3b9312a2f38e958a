package in.cyritro.core;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.ZTextView;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OddsInfoDialog;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameConfigManager;
import unnamed.UserSession;
import unnamed.AnalyticsManager;
import unnamed.TimeUtils;
import unnamed.GameEventListener;
import unnamed.GameSocket;
import unnamed.UserSession2;
import unnamed.ImageLoader2;
import unnamed.GameManager;
import unnamed.ConnectivityDialog;
import unnamed.DialogListener;
import unnamed.GameConfig;
import unnamed.SoundPlayer;
import unnamed.GameInfo;
import unnamed.AnalyticsLogger;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public CountDownTimer countDownTimer;
    public CountDownTimer destroyTimer;
    public ImageView avatarView1;
    public Map<String, Map<String, Float>> oddsTable;
    public ImageView avatarView3;
    public ImageView avatarView4;
    public ImageView avatarView2;
    public ImageView glowBackground;
    public String gameId;
    public ImageView exitButton;
    public ImageView bottomLeftDice;
    public ImageView bottomRightDice;
    public ImageView diceShadowImage;
    public ImageView diamondSeatImage;
    public LottieAnimationView diceLottieView;
    public RelativeLayout infoButton;
    public ConstraintLayout constraintLayoutY4;
    public ConstraintLayout bottomPanel2;
    public ConstraintLayout bottomLeftTimeBankLayout;
    public TextView prizeFourText;
    public ConstraintLayout boardLayout2;
    public ImageView bottomRightSkipInfo;
    public ImageView bottomLeftSkipInfo;
    public TextView balanceText;
    public ImageView bottomSeatImage;
    public ImageView crownIcon4;
    public CircularProgress bottomLeftUserProgress;
    public CircularProgress bottomRightUserProgress;
    public RadioButton radioButton1;
    public Button button400;
    public RadioButton radioButton2;
    public Button button300;
    public ImageView bottomLeftDiceGlow;
    public ImageView diceThreeAnimView;
    public ImageView boardIcon;
    public ZTextView balanceText3;
    public ImageView bottomRightDiceGlow;
    public ConnectivityDialog connectivityDialog;
    public ArrayList<PathNode> playerList;
    public GameConfig gameConfig;
    public ImageView imageView16;
    public boolean isTournamentTable;
    /**
     * One flag per seat index; the dice click handlers roll only when the flag for that seat is
     * set.
     */
    public final boolean[] diceSelected = new boolean[4];
    public final ImageLoader2 sessionManager = ImageLoader2.getInstance();
    public boolean canExit = true;
    public final GameManager gameManager = GameManager.getInstance();
    public long lastClickTime = 0L;
    public int button400AX = 104;
    public int button400CX = 180;
    public int bankBarHeight = 104;
    /**
     * Indexed by face value minus one, so the order must stay dice_1 through dice_6.
     */
    public final int[] diceDrawables = {
            com.bros.block.R.drawable.dice_1,
            com.bros.block.R.drawable.dice_2,
            com.bros.block.R.drawable.dice_3,
            com.bros.block.R.drawable.dice_4,
            com.bros.block.R.drawable.dice_5,
            com.bros.block.R.drawable.dice_6
    };
    public int currentTurnIndex = 0;
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;
    public boolean glowEnabled = false;
    public int animationDelayMs = 400;
    public boolean isWaiting = false;
    public int activePlayerLimit = 0;
    public float turnTimeoutMs2 = 45000.0F;
    public int diceRotateDegrees = 45;
    public String shareCode = "";
    public float currentPoints = 0.0F;
    /**
     * -1 marks that no connection start time has been recorded.
     */
    public long connectStartTime = -1L;
    public boolean boardChecked = false;
    /**
     * Indicates whether the connection has to be cleared when the activity is destroyed, like for disconnection clicks
     */
    public boolean allowAutoReconnect = true;
    public boolean isTableJoined = false;
    public boolean isRollPending = false;
    public boolean canShowDialog = false;
    public Thread workerThread = null;
    public int[] locationBuffer = new int[2];

    /**
     * Seat codes map to dice views: 300 is bottom-left, 200 bottom-right, 400 and 100 the other
     * two. The seat's glow is hidden, the die is made unclickable and its face is set to
     * diceValue.
     */
    public void showDiceValue(int seat, int diceValue) {
        canShowDialog = false;
        ImageView target;
        if (seat == 300) {
            if (bottomLeftDiceGlow.getAnimation() != null) {
                bottomLeftDiceGlow.clearAnimation();
            }
            bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
            target = bottomLeftDice;
            glowBackground.setBackgroundResource(com.bros.block.R.drawable.one_glow);
        } else if (seat == 400) {
            if (boardIcon.getAnimation() != null) {
                boardIcon.clearAnimation();
            }
            boardIcon.setVisibility(View.INVISIBLE);
            target = diamondSeatImage;
            glowBackground.setBackgroundResource(com.bros.block.R.drawable.two_glow);
        } else if (seat == 100) {
            if (diceThreeAnimView.getAnimation() != null) {
                diceThreeAnimView.clearAnimation();
            }
            diceThreeAnimView.setVisibility(View.INVISIBLE);
            target = diceShadowImage;
            glowBackground.setBackgroundResource(com.bros.block.R.drawable.three_glow);
        } else if (seat == 200) {
            if (bottomRightDiceGlow.getAnimation() != null) {
                bottomRightDiceGlow.clearAnimation();
            }
            bottomRightDiceGlow.setVisibility(View.INVISIBLE);
            target = bottomRightDice;
            glowBackground.setBackgroundResource(com.bros.block.R.drawable.four_glow);
        } else {
            target = null;
        }
        if (target.getAnimation() != null) {
            target.clearAnimation();
        }
        // The die stops taking taps once its value is shown. Only seat 300 gets token listeners
        // back below.
        target.setOnClickListener(null);

        // Faces 1..6 map to diceDrawables[0..5], e.g. a 4 uses index 3. Any other value is only
        // logged and the die keeps its previous background.
        switch (diceValue) {
            case 1: {
                target.setBackgroundResource(diceDrawables[diceValue - 1]);
                break;
            }
            case 2: {
                target.setBackgroundResource(diceDrawables[diceValue - 1]);
                break;
            }
            case 3: {
                target.setBackgroundResource(diceDrawables[diceValue - 1]);
                break;
            }
            case 4: {
                target.setBackgroundResource(diceDrawables[diceValue - 1]);
                break;
            }
            case 5: {
                target.setBackgroundResource(diceDrawables[diceValue - 1]);
                break;
            }
            case 6: {
                target.setBackgroundResource(diceDrawables[diceValue - 1]);
                break;
            }
            default:
                ErrorLogger.log("Exception Dice value = " + diceValue);
                break;
        }
        if (seat == 300) {
            setTokenListeners(seat);
        }
    }

    @Override
    public void onBackPressed() {
        // While canExit is false, back presses are ignored entirely.
        if (canExit) {
            showRetryDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps within 400 ms of the last accepted tap are dropped. elapsedRealtime is monotonic,
        // so wall-clock changes can't unblock or stall clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < 400) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (v == bottomLeftSkipInfo) {
            SoundPlayer.playClick();
            showTimeBankPanel(currentTurnIndex, false);
        } else if (v == bottomRightSkipInfo) {
            SoundPlayer.playClick();
            showTimeBankPanel(seatIndexB, false);
        } else if (v == crownIcon4) {
            SoundPlayer.playClick();
            showTimeBankPanel(seatIndexD, false);
        } else if (v == bottomSeatImage) {
            SoundPlayer.playClick();
            showTimeBankPanel(seatIndexC, false);
        }
        else if (v == infoButton)
        {
            SoundPlayer.playClick();
            // The odds dialog needs both the odds table and the current table's entry fee. Without
            // either, the tap only plays a sound.
            if (oddsTable != null && gameManager.tableManager.getCurrentTable() != null)
            {
                (new OddsInfoDialog(PlayingScreenTurbo.this, oddsTable, String.valueOf(gameManager.tableManager.getCurrentTable().getEntryFee()),this.activePlayerLimit,this.gameId)).show();
            }
        }

        else if (v == balanceText3) {
            SoundPlayer.playClick();
            if (connectivityDialog == null) {
                // Built once on first tap and reused afterwards, so a shareCode set later does not
                // reach an existing dialog.
                connectivityDialog = new ConnectivityDialog(PlayingScreenTurbo.this,shareCode, new DialogListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }

                });
            }
            connectivityDialog.show();
        }
        else if (v == bottomLeftDice)
        {
            // The listener is removed before checking the flag, so a second quick tap can't start
            // another roll even if this one does not roll.
            bottomLeftDice.setOnClickListener(null);
            ErrorLogger.log("Dice Clicked");
            if (diceSelected[currentTurnIndex])
            {
                if (imageView16.getAnimation() != null)
                {
                    imageView16.clearAnimation();
                }
                imageView16.setVisibility(View.INVISIBLE);
                rollDice(300);
            }
        }
        else if (v == bottomRightDice)
        {
            if (diceSelected[seatIndexB])
            {
                if (imageView16.getAnimation() != null)
                {
                    imageView16.clearAnimation();
                }
                imageView16.setVisibility(View.INVISIBLE);
                rollDice(200);
            }
        }
        else if (v == diamondSeatImage)
        {
            if (diceSelected[seatIndexD])
            {
                if (imageView16.getAnimation() != null)
                {
                    imageView16.clearAnimation();
                }
                imageView16.setVisibility(View.INVISIBLE);
                rollDice(400);
            }
        } else if (v == diceShadowImage)
        {
            if (diceSelected[seatIndexC])
            {
                if (imageView16.getAnimation() != null)
                {
                    imageView16.clearAnimation();
                }
                imageView16.setVisibility(View.INVISIBLE);
                rollDice(100);
            }
        } else if (v == exitButton)
        {
            SoundPlayer.playClick();
            showRetryDialog();
        } else if (v == avatarView1)
        {
            checkProfileTouch(currentTurnIndex);
        } else if (v == avatarView3)
        {
            checkProfileTouch(seatIndexB);
        } else if (v == avatarView4)
        {
            checkProfileTouch(seatIndexD);
        } else if (v == avatarView2)
        {
            checkProfileTouch(seatIndexC);
        } else if (v == constraintLayoutY4)
        {
            SoundPlayer.playClick();
            showTipPanel(seatIndexD, false);
        } else if (v == bottomPanel2)
        {
            SoundPlayer.playClick();
            showTipPanel(seatIndexC, false);
        } else if (v == bottomLeftTimeBankLayout)
        {
            SoundPlayer.playClick();
            showTipPanel(currentTurnIndex, false);
        } else if (v == boardLayout2)
        {
            SoundPlayer.playClick();
            showTipPanel(seatIndexB, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A missing lobby connection or user session means the process was recreated without its
        // state. Control falls through to the restart at the end.
        GameSocket lobbyConnection = gameManager.lobbyConnection;
        if (lobbyConnection != null) {
            UserSession _session = lobbyConnection.session;
            if(_session != null && _session.getUser() != null) {
                GameInfo _gameInfo = GameConfigManager.INSTANCE.getGameInfo(Constants.GAME_NAME.TURBO);
                if(_gameInfo != null && _gameInfo.getConfig() != null) {
                    gameConfig = _gameInfo.getConfig();
                } else {
                    ErrorLogger.log("Null Config data for game -> " + Constants.GAME_NAME.TURBO.name());
                }
                gameManager.gameplayLaunchCount++;
                new SoundPlayer(this);

                isWaiting = getIntent().getBooleanExtra("_ip", false);

                // Player count defaults to 2 when the launching intent does not pass "np".
                activePlayerLimit = getIntent().getIntExtra("np",2);
                animationDelayMs = 400;
                isTournamentTable = "JOIN_MT_TOURNAMENT_TABLE".equals(getIntent().getStringExtra("en"));
                logMessage("rotateDiceTime : " + animationDelayMs);

                // A scale of 0 means system animations are turned off. The dice animations would
                // then not play, so this is reported with the user id.
                if (Settings.System.getFloat(getContentResolver(), "animator_duration_scale", 1.0F) <= 0.0F) {
                    ErrorLogger.logException(new Exception("Animations are off for this user + " + UserSession2.INSTANCE.getUserId()));
                }

                bindViews();
                initBoardPaths();
                startDiceAnimation();
                loadPlayers();

                // The socket handler is set to the main handler before this screen becomes the
                // listener, so game events arrive on the UI thread.
                GameSocket.setHandler(getMainHandler());
                GameSocket connectionSocket = gameManager.gameplayConnection;
                if (connectionSocket != null)
                {
                    connectionSocket.setListener(this);
                }
                // Intent extras are handled 500 ms after creation, once views, paths and players
                // above are set up.
                getMainHandler().postDelayed(this::processIntentExtras, 500);

                acquireWakeLock();

                // Returning here skips the process-death restart below.
                return;
            }
        }
        ErrorLogger.logException(new Exception("Process Death happened"));
        DeviceUtils.restartApp(this, null);
    }

    @Override
    public void onDestroy() {
        ErrorLogger.logException(new Exception("PlayingScreenTurbo::onDestroy::Closing Gameplay screen"));
        // Timers, wake lock and the socket listener are released before super.onDestroy so no
        // pending callback reaches this finished activity.
        if(destroyTimer != null) {
            destroyTimer.cancel();
        }
        releaseWakeLock();

        GameSocket connectionSocket = gameManager.gameplayConnection;
        if (connectionSocket != null) {
            // Detaching stops the gameplay socket from calling into this destroyed screen.
            connectionSocket.setListener(null);
        }

        // A failure while clearing notifications is only logged, so the worker thread below is
        // still interrupted.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        glowEnabled = false;
        // The turn countdown survives an ordinary pause and is cancelled only when the activity is
        // finishing.
        if (isFinishing() && countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ErrorLogger.log("onRestoreInstanceState");
        // onSaveInstanceState writes these keys only when allowAutoReconnect was false. A
        // recreated instance starts with the flag true, so the saved "GTI" event is sent here.
        String data = savedInstanceState.getString("data", null);
        String en = savedInstanceState.getString("en", null);
        if(!TextUtils.isEmpty(data) && !TextUtils.isEmpty(en) && allowAutoReconnect) {
            try {
                JSONObject obj = new JSONObject(data);
                AnalyticsLogger.sendEvent(obj, en);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        TimeUtils.setScreenOn(this, true);
        glowEnabled = true;
        // With no gameplay connection, the connect runs on a separate thread to keep socket work
        // off the main thread. The thread is interrupted in onDestroy.
        if (gameManager.gameplayConnection == null) {
            workerThread = new Thread(this::connectGameSocket);
            workerThread.start();
            ErrorLogger.logException(new Exception("GameplayConnectionManagerIsNull: After activity creation connection manager is null"));
        }
        try {
            // The board bounds check runs only while boardChecked is false. A piece found out of
            // bounds sends a "GTI" event with the table id.
            if (isAppInBackground() && !boardChecked) {
                boolean isBoardInvalid = hasPieceOutOfBounds();
                ErrorLogger.log("onResume UTS board invalid? = " + isBoardInvalid);
                if (isBoardInvalid) {
                    JSONObject me = new JSONObject();
                    me.put("tbid", gameManager.tableId);
                    AnalyticsLogger.sendEvent(me, "GTI");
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
            // The pending "GTI" event and table id are stored only when allowAutoReconnect is
            // false, for onRestoreInstanceState to replay.
            if(!allowAutoReconnect) {
                outState.putString("en", "GTI");
                JSONObject me = new JSONObject();
                me.put("tbid", gameManager.tableId);
                outState.putString("data", JSONObjectInstrumentation.toString(me));
            }
        }catch (Exception e) {
            ErrorLogger.logException(e);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While allowAutoReconnect is still true on stop, a table-left analytics event is pushed
        // with user, table and time.
        if(allowAutoReconnect) {
            logMessage("posting clevertap event as GTI was not arrived when user was leaving table");
            HashMap<String, Object> eventAttr = new HashMap<>();
            eventAttr.put("uid", UserSession2.INSTANCE.getUserId());
            eventAttr.put("packageName", "in.ludo.supremegold");
            eventAttr.put("date", new Date(TimeUtils.getCurrentTime()));
            eventAttr.put("tbid", gameManager.tableId);
            eventAttr.put("SerialNumber", UserSession2.INSTANCE.getSerialNumber());
            AnalyticsManager.getInstance().getCleverTapInstance(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().tableLeftEventName, eventAttr);
        }
    }

    @Override
    public int getLayoutResId() {
        return com.bros.block.R.layout.turbo_playingscreen;
    }

}
