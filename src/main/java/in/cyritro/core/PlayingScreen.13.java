/*
 * Runs the board-game play screen. It builds the board and seat views, handles taps on the dice,
 * avatars and panels, and takes game events from the gameplay socket once onCreate registers the
 * activity as its listener. A per-turn countdown runs on a java.util.Timer every 100 ms. It drains
 * a shared progress value and pushes it to four circular timers and four progress bars on the UI
 * thread. Four seat-index fields map each screen position to a server seat number; they index
 * diceHeld and choose which path-node list to clear. The lifecycle methods keep a pending
 * table-info (GTI) request alive across state saves, resumes and stops.
 */
package in.cyritro.core;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.ErrorLogger;
import unnamed.GameConfigManager;
import unnamed.AnalyticsManager;
import unnamed.TimeUtils;
import unnamed.GameEventListener;
import unnamed.GameSocket;
import unnamed.UserSession2;
import unnamed.TableInfoDialog;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.ConnectivityDialog;
import unnamed.DialogListener;
import unnamed.GameConfig;
import unnamed.SoundPlayer;
import unnamed.GameInfo;
import unnamed.AnalyticsLogger;

/**
 * Serves as the click listener for every tappable view and as the gameplay socket's event
 * listener. onCreate sets the socket callback handler to the main handler, so clicks and socket
 * callbacks both run on the main thread, while the turn timer runs on its own thread.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements  View.OnClickListener, GameEventListener {
  /**
   * Indexed by server seat number, not by screen position. A die tap rolls only while its seat's
   * entry is true, and when a turn times out the buttons are reset only if the current turn seat's
   * entry is true.
   */
  public final boolean diceHeld[] = new boolean[4];


  /**
   * Follows the roll button's enabled state: setRollEnabled sets it true when enabled and false
   * when disabled.
   */
  public boolean autoPlay = true;
  public TextView bottomLeftPoints, bottomLeftMoverText, bottomRightMoverText, balanceText, blackScoreText;
  public Button rollButton, helpButton, topLeftButton, topRightButton;
  public final GameManager gameManager = GameManager.getInstance();
  public RelativeLayout bottomRightPanel, bottomLeftPanel, rootLayout, layoutTwo, blueCircle, bottomLeftScoreLayout, bottomRightBoxLayout, bottomLeftBoxLayout;
  public TextView lastMoveNotificationView, statusText, loadingLabel, label2, labelThree;
  public ImageView boardImageView, playerOneAvatar, playerTwoAvatar, playerThreeAvatar, playerFourAvatar, chipViewThree;
  public ImageView centerImage, arrowImage, highlightImage;
  public ImageView bottomRightSkipInfo, boardImage3, boardImage, inviteIcon3;
  public ImageView bottomLeftDice, bottomRightDice, diamondDice, dice3View;
  public ImageView boardFrameImage;
  public FrameLayout diceFrame, boardFrame;
  public LottieAnimationView lottieView;
  public String gameType;
  public boolean canRoll;
  public ArrayList<PathNode> leftTrack, bottomRightSeats, bluePlayers, bottomLeftSeats;
  /**
   * Each field maps one screen position to a server seat number. All start at 0, so until they are
   * assigned they compare equal, and the first matching branch wins in onClick and
   * resetSeatPlayers.
   */
  public int seat0Index = 0;
  public int seat1Index = 0;
  public int seat2Index = 0;
  public int leftPlayerIndex = 0;
  public LinearLayout bottomPanel;
  public Timer turnTimer;
  public Handler uiHandler = new Handler();
  public boolean isSoundEnabled = false;
  public int rotateDiceTime = 400;
  public final ImageView[] destRow4Images = new ImageView[4];
  public final ImageView[] destRow5Images = new ImageView[5];
  public boolean invitePlayers = false;
  public int maxSeats = 0;
  public int turnTimeSeconds = 45;
  public int timerTick = 0;
  /**
   * The fraction of the turn left, counting down from 1.0 to 0. progressStep is the amount taken
   * off on each 100 ms tick.
   */
  public float remainingPercent = 0;
  public float progressStep = 0;
  public final CompositeDisposable actionQueue = new CompositeDisposable();
  public String infoText = "";
  public float countdownProgress = 0;
  public TextView infoLabel;
  public CountDownTimer countDownTimer;
  public CountDownTimer countdownTimerTwo;

  public CircularProgress bottomRightTimer, blueTimer, bottomRightProgress2, bottomLeftProgress2;
  public Map<String, Map<String, Float>> scoreMap;
  /**
   * Holds the elapsed-realtime stamp of the last accepted click, used by the 400 ms debounce in
   * onClick.
   */
  public long lastClickMillis = 0;
  public GameConfig diceRoller;
  /**
   * Created on the first help tap and then reused, so the dialog keeps the infoText it was built
   * with.
   */
  public ConnectivityDialog gameSession;
  public int boardSize2 = 470;

  public int tokenWidth = 72;
  public int tokenHeight = 72;
  public int moveStepDelay = 150;

  public boolean gameEnded = false;
  // True until the table info (GTI) has arrived
  public boolean awaitingTableInfo = true;
  public int lastTurnIndex = -1;
  public boolean seatsRefreshed = false;
  public boolean reconnecting = false;
  public Thread pollThread = null;
  /**
   * Logs a SocketException only while the reconnecting flag is still set and a gameplay connection
   * exists. The message records whether the socket and the network are connected. Any failure
   * while building the log is itself logged instead of thrown.
   */
  public final Runnable reconnectCheck = () -> {
    try {
      if (reconnecting && gameManager.gameplayConnection != null) {
        ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + (gameManager.gameplayConnection.isConnected()) + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
      }
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }

  };
  public int[] dropPosition = new int[2]; // Reused buffer for a view's on-screen location


  @Override
  public void onClick(View v) {
    if (SystemClock.elapsedRealtime() - lastClickMillis < 400) //Click debounce for 400ms
      return;
    // Only accepted clicks reset the stamp. Ignored taps don't extend the window, so a tap at 0
    // ms, then 300 ms, then 450 ms accepts the first and the third.
    lastClickMillis = SystemClock.elapsedRealtime();
    if (v == bottomRightSkipInfo) {
      SoundPlayer.playClick();
      showTurnPanel(seat0Index, false);
    } else if (v == boardImage3) {
      SoundPlayer.playClick();
      showTurnPanel(seat1Index, false);
    } else if (v == boardImage) {
      SoundPlayer.playClick();
      showTurnPanel(leftPlayerIndex, false);
    } else if (v == inviteIcon3) {
      SoundPlayer.playClick();
      showTurnPanel(seat2Index, false);
    } else if (v == bottomPanel) {
      SoundPlayer.playClick();
      // Both the score map and a current table must exist, because the dialog needs the scores and
      // the table amount.
      if ((scoreMap != null) && (gameManager.tableManager.getCurrentTable() != null)) {
        new TableInfoDialog(this, scoreMap, String.valueOf(gameManager.tableManager.getCurrentTable().getTableAmount()), maxSeats, gameType).open();
      }
    } else if (v == helpButton) {
      SoundPlayer.playClick();
      // The listener's callbacks are empty, so closing the dialog does nothing further.
      if (gameSession == null) {
        gameSession = new ConnectivityDialog(this, infoText, new DialogListener() {
          @Override
          public void onPositiveClick() {

          }

          @Override
          public void onNegativeClick() {

          }
        });
      }
      gameSession.show();
    } else if (v == bottomLeftDice) {
        // Prevent repeated dice taps
        bottomLeftDice.setOnClickListener(null);

        ErrorLogger.log("Dice Clicked");
        // The listener is already detached above, so later taps on this die no longer reach
        // onClick, whether or not this seat could roll.
        if (diceHeld[seat0Index]) {
          // Any running view animation is cleared before hiding, so the invisible state takes
          // effect at once instead of after the animation.
          if (boardFrameImage.getAnimation() != null) {
            boardFrameImage.clearAnimation();
          }
          boardFrameImage.setVisibility(View.INVISIBLE);
          rollDiceForPlayer(300);
        }
    } else if (v == bottomRightDice) {
      if (diceHeld[seat1Index]) {
        if (boardFrameImage.getAnimation() != null) {
          boardFrameImage.clearAnimation();
        }
        boardFrameImage.setVisibility(View.INVISIBLE);
        rollDiceForPlayer(200);
      }
    } else if (v == diamondDice) {
      if (diceHeld[leftPlayerIndex]) {
        if (boardFrameImage.getAnimation() != null) {
          boardFrameImage.clearAnimation();
        }
        boardFrameImage.setVisibility(View.INVISIBLE);
        rollDiceForPlayer(400);
      }
    } else if (v == dice3View) {
      if (diceHeld[seat2Index]) {
        if (boardFrameImage.getAnimation() != null) {
          boardFrameImage.clearAnimation();
        }
        boardFrameImage.setVisibility(View.INVISIBLE);
        rollDiceForPlayer(100);
      }

    } else if (v == rollButton) {
      SoundPlayer.playClick();

        // The roll button opens a prompt dialog. It does not call rollDiceForPlayer itself.
        showPromptDialog();

    } else if (v == playerOneAvatar) {
      // All four avatars go to the same handler and differ only in which seat index they pass.
      onPlayerProfileTouched(seat0Index);
    } else if (v == playerTwoAvatar) {
      onPlayerProfileTouched(seat1Index);
    } else if (v == playerThreeAvatar) {
      onPlayerProfileTouched(leftPlayerIndex);
    } else if (v == playerFourAvatar) {
      onPlayerProfileTouched(seat2Index);
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the main connection or its user data is gone, the in-memory state did not survive, so the
    // app is relaunched and setup stops before any view is built.
    GameSocket socket = gameManager.mainConnection;
    if (socket == null || socket.userSession == null ||
      socket.userSession.getUserData() == null) {
      ErrorLogger.logException(new Exception("Process Death happened"));
      DeviceUtils.relaunchApp(this, null);
      return;
    }

    // diceRoller stays null when no config is found; the missing config is only logged.
    GameInfo gameInfo = GameConfigManager.instance.getGameInfo(Constants.GAME_NAME.LUDO);
    if (gameInfo != null && gameInfo.getConfig() != null) {
      diceRoller = gameInfo.getConfig();

    } else {
      ErrorLogger.log("Null Config data for game -> " + Constants.GAME_NAME.LUDO.name());
    }

    gameManager.screenOpenCount++;
    new SoundPlayer(this);

    // Intent extras: "_ip" switches to invite mode, "np" gives the seat count (2 if absent), and
    // "en" enables rolling only when it equals the tournament-join event. Calling equals on the
    // literal also handles a missing extra.
    invitePlayers = getIntent().getBooleanExtra("_ip", false);
    maxSeats = getIntent().getIntExtra("np", 2);
    rotateDiceTime = 400;
    canRoll = "JOIN_MT_TOURNAMENT_TABLE".equals(getIntent().getStringExtra("en"));
    logMessage("rotateDiceTime : " + rotateDiceTime);
    // A scale of 0 means system animations are turned off. This is logged, and setup goes on
    // unchanged.
    float duration = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);

    if (duration <= 0) {
      ErrorLogger.logException(new Exception("Animations are off for this user + " + UserSession2.instance.getUserId()));
    }
    initViews();

    initBoardPaths();
    applyViewLayouts();
    // The socket listener is registered only after the views, board paths and layouts are set up,
    // so events reach a fully built screen.
    GameSocket.setCallbackHandler(getMainHandler());
    GameSocket gameplaySocket = gameManager.gameplayConnection;
    if (gameplaySocket != null) {
      gameplaySocket.setEventListener(this);
    }
    // The launch intent is processed 500 ms later on the main handler, after onCreate has
    // returned.
    getMainHandler().postDelayed(this::processLaunchIntent, 500);
    acquireWakeLock();
  }

  @Override
  public int getLayoutId() {
    return com.bros.block.R.layout.activity_playingscreen;
  }

  /**
   * Does nothing once the game has ended. For zero or negative seconds it only refreshes the
   * balance text; a positive value shows the loading label and the dice frame (not in invite mode)
   * and starts the message timer.
   */
  public final void showMessageTimer(int seconds) {
    if (gameEnded)
      return;
    balanceText.setText(DeviceUtils.formatAmount(countdownProgress, DeviceUtils.getCurrencyLocale(this)));
    logMessage("MSG Show Message Timer " + seconds);
    if (seconds > 0) {
      if (!invitePlayers) {
        diceFrame.setVisibility(View.VISIBLE);
      }
      loadingLabel.setVisibility(View.VISIBLE);

      startMessageTimer(seconds);
    }

  }


  /**
   * A seat that has reached home is never off the board. A piece that is not visible always counts
   * as off. Otherwise the piece's top-left corner on screen is tested against boardBounds. Any
   * exception is logged and the piece counts as on the board.
   */
  public final boolean isPieceOffBoard(PlayerSeat seat, Button piece) {
    try {
      if (seat.isReachHome()) {
        return false;
      }

      if (piece.getVisibility() != View.VISIBLE) {
        return true;
      }
      piece.getLocationOnScreen(dropPosition);
      if (!boardBounds.contains(
        dropPosition[0],
        dropPosition[1])) {
        ErrorLogger.log("Kukri id(" + seat.getId() + ") out of board bounds");
        return true;
      }
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }
    return false;
  }


  /**
   * Uses the same screen coordinates that getLocationOnScreen writes into dropPosition.
   */
  public Rect boardBounds;

  /**
   * Any earlier timer is cancelled first, so only one countdown drives the shared progress value
   * at a time.
   */
  public final void startTurnTimer(int seconds) {

    ErrorLogger.log("Timer Logging: Time to play -> " + seconds);
    if (turnTimer != null) {
      turnTimer.cancel();
      turnTimer = null;
    }

    final float totalMillis = getTurnTimeout() * 1000;
    // This threshold is in seconds. With a 30-second timeout and a 20 percent setting it is 30 ×
    // 0.2 = 6, so the timers turn red and tick sounds play once 6 or fewer seconds are left.
    final float beepAlertMillis = getTurnTimeout() * ((float) diceRoller.getSlowTabelTimerPercent() / 100);
    blueTimer.setForegroundColor(Color.parseColor("#00FF00"));
    bottomRightTimer.setForegroundColor(Color.parseColor("#00FF00"));
    bottomLeftProgress2.setForegroundColor(Color.parseColor("#00FF00"));
    bottomRightProgress2.setForegroundColor(Color.parseColor("#00FF00"));
    // The step is 1/(timeout × 10). For a 30-second timeout that is 1/300, and 300 ticks of 100 ms
    // drain the bar in 30 seconds.
    progressStep = (1f / ((totalMillis / 100)));
    turnTimeSeconds = seconds;
    timerTick = 0;
    remainingPercent = 1.0f;
    // Example: timeout 30 and 12 seconds left give (1/300) × 120 = 0.4, so the bar resumes 40
    // percent full.
    if (seconds != getTurnTimeout()) {
      // Resuming in the middle of a turn: start from the remaining share
      remainingPercent = ((progressStep) * (seconds * 10));
    }

    turnTimer = new Timer();
    // The task first runs with no delay and then every 100 ms on the Timer's own thread. That is
    // why every view change below goes through runOnUiThread.
    turnTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        PlayingScreen screen = PlayingScreen.this;
        setTimerProgress(screen, getTimerProgress(screen) - getTimerStep(screen));

        // Once progress reaches zero the Timer is cancelled, but the rest of this run still
        // finishes its tick counting and UI updates.
        if (getTimerProgress(screen) <= 0 && getTurnTimer(screen) != null) {
          getTurnTimer(screen).cancel();
          setTurnTimer(screen, null);
        }
        incrementTickCount(screen);
        // Ten ticks of 100 ms make one second
        if (getTickCount(screen) >= 10) {
          setTickCount(screen, 0);
          decrementSecondsLeft(screen);
          // Sounds play on the timer thread. Time-up plays at exactly zero seconds, and ticks play
          // above zero unless disabled; both need the timer-sound setting on.
          if (getSecondsLeft(screen) <= beepAlertMillis) {
            if (isTimerSoundOn(screen)) {
              if (getSecondsLeft(screen) == 0) {
                SoundPlayer.playTimeUp();
              } else if (getSecondsLeft(screen) > 0&&
                      !isTickSoundDisabled(screen)) {
                SoundPlayer.playTick();
              }
            }
            // At zero seconds the turn buttons are reset, but only if the current turn seat holds
            // the dice.
            runOnUiThread(() -> {
              logMessage("User Turn Seconds ::: " + getSecondsLeft(screen) + " " + diceHeld[getCurrentTurnSeat(screen)]);
              if (getSecondsLeft(screen) == 0) {
                if (diceHeld[getCurrentTurnSeat(screen)]) {
                  resetTurnButtons(300);
                }
              }
              getTimerViewOne(screen).setForegroundColor(Color.parseColor("#FF0000"));
              getTimerViewTwo(screen).setForegroundColor(Color.parseColor("#FF0000"));
              getTimerViewThree(screen).setForegroundColor(Color.parseColor("#FF0000"));
              getTimerViewFour(screen).setForegroundColor(Color.parseColor("#FF0000"));
            });

          } else {
            runOnUiThread(() -> {
              getTimerViewOne(screen).setForegroundColor(Color.parseColor("#00FF00"));
              getTimerViewTwo(screen).setForegroundColor(Color.parseColor("#00FF00"));
              getTimerViewThree(screen).setForegroundColor(Color.parseColor("#00FF00"));
              getTimerViewFour(screen).setForegroundColor(Color.parseColor("#00FF00"));
            });
          }

        }
        runOnUiThread(() -> {
            getTimerViewOne(screen).setValue(getTimerProgress(screen));
            getTimerViewTwo(screen).setValue(getTimerProgress(screen));
            getTimerViewThree(screen).setValue(getTimerProgress(screen));
            getTimerViewFour(screen).setValue(getTimerProgress(screen));

            // The bars fill as the circles drain. A progress of 0.4 gives 100 - 40 = 60.
            getTimerBarOne(screen).
                    setProgress(100 -
                            (int) (getTimerProgress(screen) * 100));
            getTimerBarTwo(screen).
                    setProgress(100 -
                            (int) (getTimerProgress(screen) * 100));
            getTimerBarThree(screen).
                    setProgress(100 -
                            (int) (getTimerProgress(screen) * 100));
            getTimerBarFour(screen).
                    setProgress(100 -
                            (int) (getTimerProgress(screen) * 100));

        });
      }
    }, 0, 100);

  }

  @Override
  public void onDestroy() {
    ErrorLogger.logException(new Exception("PlayingScreen::onDestroy::Closing Gameplay screen"));
    // Only the second countdown is cancelled here; the first is cancelled in onPause when the
    // activity is finishing.
    if (countdownTimerTwo != null) {
      countdownTimerTwo.cancel();
    }
    releaseWakeLock();

    GameSocket socket = gameManager.gameplayConnection;
    if (socket != null) {
      // The listener is detached so the socket stops calling back into this destroyed activity.
      socket.setEventListener(null);
    }

    try {
      // Cancel game Invites
      NotificationManager notificationManager
          = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null)
        notificationManager.cancelAll();
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }

    // Interrupts the connection thread that onResume may have started.
    if (pollThread != null) {
      pollThread.interrupt();
      pollThread = null;
    }

    super.onDestroy();
    System.gc();
  }

  @Override
  public void onPause() {
    super.onPause();
    isSoundEnabled = false;
    // The countdown is kept across an ordinary pause and cancelled only when the activity is
    // finishing.
    if (isFinishing()) {
      if (countDownTimer != null) {
        countDownTimer.cancel();
        countDownTimer = null;
      }
    }

  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Restore UI state from the savedInstanceState.

    ErrorLogger.log("onRestoreInstanceState");
    String data = savedInstanceState.getString("data", null);
    String eventName = savedInstanceState.getString("en", null);

    // The request is replayed only while table info is still awaited. A new instance starts with
    // awaitingTableInfo set to true, so a restored screen asks again for the table saved in
    // onSaveInstanceState.
    if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(eventName)) {
      if (awaitingTableInfo) {
        try {
          AnalyticsLogger.send(new JSONObject(data), eventName);
        } catch (JSONException e) {
          ErrorLogger.logException(e);
        }
      }
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    TimeUtils.applyScreenFlags(this, true);
    isSoundEnabled = true;
    if (gameManager.gameplayConnection == null) {
      pollThread = new Thread(this::connectToGameServer);
      pollThread.start();
      ErrorLogger.logException(new Exception("GameplayConnectionManagerIsNull: After activity creation connection manager is null"));
    }
    try {
      // When returning from the background during a live game, a true result from
      // checkWinningCondition sends a GTI request for the current table to refresh the board.
      if (isAppInBackground() && !gameEnded) {
        boolean isBoardInvalid = checkWinningCondition();
        ErrorLogger.log("onResume UTS board invalid? = " + isBoardInvalid);
        if (isBoardInvalid) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("tbid", gameManager.tableId);
          AnalyticsLogger.send(jsonObject, "GTI");
        }
      }

    } catch (Exception e) {
      ErrorLogger.logException(e);
    }

  }


  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    ErrorLogger.log("onSaveInstanceState");
    try {
      // The request is saved only after table info has arrived. onRestoreInstanceState then
      // resends it on the recreated screen.
      if (!awaitingTableInfo) {
        savedInstanceState.putString("en", "GTI");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tbid", gameManager.tableId);
        savedInstanceState.putString("data", JSONObjectInstrumentation.toString(jsonObject));
      }
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }
    super.onSaveInstanceState(savedInstanceState);
  }


  @Override
  public void onStop() {
    super.onStop();
    // This analytics event is sent only if the user leaves before table info arrived. It carries
    // the user id, the server time, the table id and the device serial number.
    if (awaitingTableInfo) {
      logMessage("posting clevertap event as GTI was not arrived when user was leaving table");
      HashMap<String, Object> hashMap = new HashMap<>();
      hashMap.put("uid", UserSession2.instance.getUserId());
      hashMap.put("packageName", "in.ludo.supremegold");
      hashMap.put("date", new Date(TimeUtils.getServerTime()));
      hashMap.put("tbid", gameManager.tableId);
      hashMap.put("SerialNumber", UserSession2.instance.getSerialNumber());
      AnalyticsManager.getInstance().getCleverTapApi(getApplicationContext()).pushEvent(AnalyticsManager.getInstance().tableLeftEvent, hashMap);
    }
  }

  /**
   * For each entry, "si" picks the seat and "dvp" gives its piece positions. Every path node in
   * the list mapped to that seat is cleared before the pieces are placed again. A seat number that
   * matches no index clears nothing but still calls moveSeatPieces. A JSON error skips only that
   * entry.
   */
  public final void resetSeatPlayers(JSONArray array) {

    for (int i = 0; i < array.length(); i++) {
      try {
        int seatIndex = array.getJSONObject(i).getInt("si");


        JSONArray dicevp = array.getJSONObject(i).getJSONArray("dvp");
        if (seatIndex == seat0Index) {
          for (int j = 0; j < bottomLeftSeats.size(); j++) {
            bottomLeftSeats.get(j).removeAllPlayer();

          }
        } else if (seatIndex == seat1Index) {
          for (int j = 0; j < bottomRightSeats.size(); j++) {
            bottomRightSeats.get(j).removeAllPlayer();

          }

        } else if (seatIndex == leftPlayerIndex) {
          for (int j = 0; j < bluePlayers.size(); j++) {
            bluePlayers.get(j).removeAllPlayer();

          }

        } else if (seatIndex == seat2Index) {
          for (int j = 0; j < leftTrack.size(); j++) {
            leftTrack.get(j).removeAllPlayer();
          }
        }

        moveSeatPieces(dicevp, seatIndex);
      } catch (JSONException e) {
        ErrorLogger.logException(e);
      }
    }

    // Seat views and z-order are refreshed once after all entries, not once per seat.
    refreshSeatPlayers(false);
    applyZOrder(0, -1);
  }

  /**
   * A disabled button is dimmed to half alpha as well as disabled, and autoPlay is changed along
   * with it.
   */
  public final void setRollEnabled(boolean enabled) {
    if (enabled) {
      rollButton.setEnabled(enabled);
      rollButton.setAlpha(1.0f);
      autoPlay = true;
    } else {
      rollButton.setEnabled(false);
      rollButton.setAlpha(0.5f);
      autoPlay = false;
    }
  }
}
