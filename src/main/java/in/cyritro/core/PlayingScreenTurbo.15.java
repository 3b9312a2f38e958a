package in.cyritro.core;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.ZTextView;
import in.cyritro.core.view.CircularProgress;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.GameTimerUtils;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameConfigManager;
import unnamed.AnalyticsManager;
import unnamed.GameSocketListener;
import unnamed.GameEventListener;
import unnamed.GameSocket;
import unnamed.UserSession2;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.GameConfig;
import unnamed.SoundPlayer;
import unnamed.GameInfo;
import unnamed.AnalyticsLogger;

/**
 * Playing screen for the Turbo game: keeps seat time banks, score labels, the new-game countdown
 * and player-leave handling in step with server events. Seat indices index the 4-entry per-seat
 * arrays, so a seat index outside 0..3 throws.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener
{
    public CountDownTimer countDownTimer;
    public ImageView diceView;
    public Timer turnTimer;
    public Timer finishTimer;
    public ConstraintLayout playerPanel;
    public float timeBankStep;
    public int countdownMillis;
    public int countdownSeconds2;
    public TextView bottomLeftPointsText;
    public ConstraintLayout seatDTimeBankLayout;
    public TextView bottomRightPointsText;
    public ConstraintLayout bottomPanel2;
    public TextView playerLabel4;
    public ConstraintLayout bottomLeftTimeBankLayout;
    public TextView balanceText2;
    public ConstraintLayout boardLayout2;
    public ImageView boardIcon;
    public ImageView diceImage;
    public ImageView chipFrame;
    public ImageView chipImage;
    public Button actionButton;
    public ImageView badgeLeft;
    public ImageView badge100;
    public CircularProgress turnTimerRing;
    public ImageView badge400;
    public ImageView diceThreeAnimView;
    public ProgressBar loadingBar;
    public CircularProgress leftTurnTimerRing;
    public FrameLayout chipsLayer;
    public CircularProgress rightTurnTimerRing;
    public RelativeLayout boardLayout3;
    public Button backButton;
    public CircularProgress bottomRightTimeBankProgress;
    public ImageView avatarView2;
    public RadioButton optionRadio1;
    public CircularProgress bottomLeftTimeBankProgress;
    public RadioButton firstSkipTooltip;
    public Button menuButton;
    public CircularProgress bottomRing;
    public ImageView badge200;
    public CircularProgress cancelProgress;
    public ImageView avatarImage;
    public ConstraintLayout bankContainer;
    public ImageView timeBankHintImage;
    public ImageView backgroundImage;
    public ImageView diceImage1;
    public ImageView bottomLeftDiceGlow;
    public ImageView bottomRightDiceGlow;
    public TextView messageText;
    public ZTextView infoText;
    public ImageView overlayImage;
    public GameConfig gameConfig;
    public Animation alphaBoxAnimation;
    public Animation fromTopToBottomAnimation;
    public GameSocketListener boardModel;
    public Animation homeAnimation;
    /**
     * Set per seat index. The time bank auto-finishes a turn at zero only when this is true for
     * currentTurnIndex.
     */
    public final boolean[] diceSelected = new boolean[4];
    public final ImageLoader2 sessionManager = ImageLoader2.getInstance();
    public final PlayerSeat[] pieceSetC = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];
    public final GameManager gameManager = GameManager.getInstance();
    public final boolean[] collectFlags = new boolean[4];
    public int boardWidth = 546;
    public int bankBarHeight = 104;
    public int panelWidth = 180;
    public int panelHeight = 104;
    /**
     * The four seat indices all start at 0. Until they are assigned, seat lookups match the first
     * branch (currentTurnIndex).
     */
    public int currentTurnIndex = 0;
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;
    public boolean boardLocked = false;
    public boolean glowEnabled = false;
    public int animationDelayMs = 400;
    public float turnTimeoutMs2 = 45000.0F;
    public int countdownSeconds = 45;
    public int maxRetries = 0;
    public float currentRotation = 0.0F;
    public boolean autoPlay = true;
    public boolean[] pieceHighlighted = new boolean[4];
    /**
     * Seat index to the time-bank seconds left, rewritten once per second while a bank runs.
     * startTimeBank shows the hint for the own seat when this is below 2.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    /**
     * Seat index to the time bank left ("tbl") reported by the last END event for that seat.
     */
    public final Map<Integer, Integer> pieceHomeMap = new HashMap<>();
    /**
     * -1 means no session timer to cancel when the local player leaves.
     */
    public long gameSessionId = -1L;
    /**
     * Once true, startNewGameCountdown does nothing. Set when at most one seat stays active after
     * another player leaves.
     */
    public boolean boardChecked = false;
    public int currentTurn = -1;
    public boolean finishedFlag = false;
    public boolean isLocalTimeBank = false;
    public boolean inviteEnabled = false;
    public boolean canShowDialog = false;

    /**
     * Refreshes the score views for a given team/color.
     *
     * @param color player code: 100, 200, 300 or 400
     */
    public void refreshScoreViews(int color)
    {
        int totalScore;

        if (color == 300)
        {
            try
            {
                totalScore = 0;
                for (PlayerSeat seat : this.redPieces)
                {
                    int pos = (seat.getCurrentPosition() >= 57) ? 113 : seat.getCurrentPosition();
                    totalScore += pos - 1;
                }
                bottomLeftPointsText.setText(Html.fromHtml("<big><b>" + totalScore + "</big></b>"));
            }
            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
        else if (color == 400)
        {
            try
            {
                totalScore = 0;
                for (PlayerSeat seat : this.bluePieces)
                {
                    int pos = (seat.getCurrentPosition() >= 57) ? 113 : seat.getCurrentPosition();
                    totalScore += pos - 1;
                }
                playerLabel4.setText(Html.fromHtml("<big><b>" + totalScore + "</big></b>"));
            }
            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
        else if (color == 100)
        {
            try
            {
                totalScore = 0;
                for (PlayerSeat seat : this.pieceSetC)
                {
                    int pos = (seat.getCurrentPosition() >= 57) ? 113 : seat.getCurrentPosition();
                    totalScore += pos - 1;
                }
                balanceText2.setText(Html.fromHtml("<big><b>" + totalScore + "</big></b>"));
            }
            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
        else if (color == 200)
        {
            try
            {
                totalScore = 0;
                for (PlayerSeat seat : this.greenPieces)
                {
                    int pos = (seat.getCurrentPosition() >= 57) ? 113 : seat.getCurrentPosition();
                    totalScore += pos - 1;
                }
                bottomRightPointsText.setText(Html.fromHtml("<big><b>" + totalScore + "</big></b>"));
            }
            catch (Exception e)
            {
                ErrorLogger.logException(e);
            }
        }
    }


    /**
     * While a message is visible, new ones are dropped, not queued. If handler is null the message
     * never hides, so every later message is dropped too.
     */
    public final void showMessage(String string)
    {
        if (this.messageText.getVisibility() != View.VISIBLE)
        {
            this.messageText.setText(string);
            this.messageText.setVisibility(View.VISIBLE);
            this.messageText.startAnimation(this.fromTopToBottomAnimation);

            // The sound plays only when isAppInBackground() is true.
            if (isAppInBackground())
            {
                SoundPlayer.playMessageSound();
            }

            if (GamePlaySuperActivity.handler != null)
            {
                GamePlaySuperActivity.handler.postDelayed(() ->
                {
                    this.messageText.setVisibility(View.INVISIBLE);
                    this.messageText.startAnimation(this.homeAnimation);
                }, 2500L);
            }
        }
    }

    /**
     * Analytics is pushed before the table check, so it fires on every path. With a table, only
     * the "LT" event is sent and a progress dialog is shown; this method does not navigate on that
     * path.
     */
    public final void leaveTable()
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("un", UserSession2.instance.getUserName());
        params.put("uid", UserSession2.instance.getUserId());
        params.put("app_version", 201);
        params.put("packageName", "in.ludo.supremegold");
        params.put("SerialNumber", UserSession2.instance.getSerialNumber());
        AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().leaveTableEvent, params);

        logMessage("Leave Table Called ===== ");
        final JSONObject leaveData = new JSONObject();

        try
        {
            if (gameManager.tableHolder.getTable() != null)
            {
                leaveData.put("OnSeat", gameManager.tableHolder.getTable().isOnSeat() ? 1 : 0);
                leaveData.put("client_left", 1);
                leaveData.put("uid", UserSession2.instance.getUserId());
                // "si" is sent only for a seated player.
                if (gameManager.tableHolder.getTable().isOnSeat())
                {
                    leaveData.put("si", gameManager.tableHolder.getTable().getSeatIndex(UserSession2.instance.getUserId()));
                }

                showProgress(this.getResources().getString(com.bros.block.R.string.please_wait));

                AnalyticsLogger.sendEvent(leaveData, "LT");
            }
            else
            {
                releaseResources();
                openHome();
            }
        }
        catch (JSONException e)
        {
            ErrorLogger.logException(e);
            releaseResources();
            openHome();
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
    }

    /**
     * False when the Turbo game info or its remote config is missing.
     */
    public final boolean isProfileInfoEnabled()
    {
        GameInfo gameInfo = GameConfigManager.instance.getGameInfo(Constants.GAME_NAME.TURBO);
        return gameInfo != null && gameInfo.getRemoteConfig() != null && gameInfo.getRemoteConfig().isGamePlayProfileInfoEnabled;
    }

    /**
     * Shows the time-bank widget for the seat and starts a 100 ms tick that drains a ring from 1.0
     * to 0. Only one bank runs at a time: any running finishTimer is cancelled first.
     */
    public final void startTimeBank(int remainingSeconds, int seatIdx)
    {
        if (seatIdx == this.currentTurnIndex)
        {
            this.bottomLeftTimeBankLayout.setVisibility(View.VISIBLE);
            if (this.seatTurnCounts.get(this.currentTurnIndex) != null && this.seatTurnCounts.get(this.currentTurnIndex) < 2)
            {
                this.timeBankHintImage.setVisibility(View.VISIBLE);
            }
        }
        else if (seatIdx == this.seatIndexB)
        {
            this.boardLayout2.setVisibility(View.VISIBLE);
        }
        else if (seatIdx == this.seatIndexD)
        {
            this.seatDTimeBankLayout.setVisibility(View.VISIBLE);
        }
        else if (seatIdx == this.seatIndexC)
        {
            this.bottomPanel2.setVisibility(View.VISIBLE);
        }

        markSeatActive(seatIdx);

        ErrorLogger.log("Time Bank Logging: Time Bank to play -> " + remainingSeconds);

        if (this.finishTimer != null)
        {
            this.finishTimer.cancel();
            this.finishTimer = null;
        }

        // With a bank of 30 s this is 30000 ms, so timeBankStep = 1 / 300 per tick. A full bank
        // then takes 300 ticks = 30 s.
        this.turnTimeoutMs2 = gameConfig.getTimeBankTimer() * 1000;

        bottomRightTimeBankProgress.setForegroundColor(Color.parseColor("#00FF00"));
        bottomLeftTimeBankProgress.setForegroundColor(Color.parseColor("#00FF00"));
        bottomRing.setForegroundColor(Color.parseColor("#00FF00"));
        cancelProgress.setForegroundColor(Color.parseColor("#00FF00"));

        this.timeBankStep = 1.0F / (this.turnTimeoutMs2 / 100.0F);
        this.countdownSeconds = remainingSeconds;
        // Counts ticks within the current second. Resetting it gives the first second its full ten
        // ticks.
        this.maxRetries = 0;
        this.currentRotation = 1.0F;
        // A partly used bank starts the ring part-way. With 12 s left of 30: 1/300 * 120 = 0.4,
        // which reaches 0 after 120 ticks, when the seconds also reach 0.
        if (remainingSeconds != gameConfig.getTimeBankTimer())
        {
            this.currentRotation = this.timeBankStep * (this.countdownSeconds * 10);
        }

        // ticks every 100 ms; every tenth tick takes one second off the time bank
        this.finishTimer = new Timer();
        this.finishTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                PlayingScreenTurbo turbo = PlayingScreenTurbo.this;
                setCurrentRotation(turbo, getCurrentRotation(turbo) - getTimeBankStep(turbo));
                // The timer is cancelled when the ring hits 0, but the rest of this run still
                // executes. This lets the last second's decrement and UI update happen.
                if (getCurrentRotation(turbo) <= 0.0F && getFinishTimer(turbo) != null)
                {
                    getFinishTimer(turbo).cancel();
                    setFinishTimer(turbo, null);
                }

                incrementMaxRetries(turbo);
                if (getMaxRetries(turbo) >= 10)
                {
                    setMaxRetries(turbo, 0);
                    decrementCountdownSeconds(turbo);
                    // Records the seconds left for this seat; startTimeBank reads this back for
                    // the hint.
                    getSeatTurnCounts(turbo).put(seatIdx, getCountdownSeconds(turbo));
                    if (getCountdownSeconds(turbo) < 10)
                    {
                        // Sounds play only while the overlay is visible. Ticks stop while the
                        // board is locked, but the time-up sound does not.
                        if (isOverlayVisible(turbo))
                        {
                            if (getCountdownSeconds(turbo) == 0)
                            {
                                SoundPlayer.playTimeUpSound();
                            }
                            else if (getCountdownSeconds(turbo) > 0 && !isBoardLocked(turbo))
                            {
                                SoundPlayer.playTickSound();
                            }
                        }
                        // Views are touched only through runOnUiThread because this runs on the
                        // Timer thread.
                        runOnUiThread(() ->
                        {
                            logMessage("User Turn Time Bank Seconds ::: " + getCountdownSeconds(turbo) + " "
                                    + diceSelected[getCurrentTurnIndex(turbo)]);
                            // At zero, the turn is finished only if the current seat still holds
                            // the dice.
                            if (getCountdownSeconds(turbo) == 0 && diceSelected[getCurrentTurnIndex(turbo)])
                            {
                                PlayingScreenTurbo.this.finishPlayerTurn(300);
                            }

                            getTimerCircleOne(turbo).setForegroundColor(Color.parseColor("#FF0000"));
                            getTimerCircleTwo(turbo).setForegroundColor(Color.parseColor("#FF0000"));
                            getTimerCircleThree(turbo).setForegroundColor(Color.parseColor("#FF0000"));
                            getTimerCircleFour(turbo).setForegroundColor(Color.parseColor("#FF0000"));
                        });
                    }
                    else
                    {
                        runOnUiThread(() ->
                        {
                            getTimerCircleOne(turbo).setForegroundColor(Color.parseColor("#00FF00"));
                            getTimerCircleTwo(turbo).setForegroundColor(Color.parseColor("#00FF00"));
                            getTimerCircleThree(turbo).setForegroundColor(Color.parseColor("#00FF00"));
                            getTimerCircleFour(turbo).setForegroundColor(Color.parseColor("#00FF00"));
                        });
                    }
                }

                runOnUiThread(() ->
                {
                    getTimerCircleOne(turbo).setValue(getCurrentRotation(turbo));
                    getTimerCircleTwo(turbo).setValue(getCurrentRotation(turbo));
                    getTimerCircleThree(turbo).setValue(getCurrentRotation(turbo));
                    getTimerCircleFour(turbo).setValue(getCurrentRotation(turbo));

                    getPrizeOneText(turbo).setText(String.valueOf(getCountdownSeconds(turbo)));
                    getPrizeTwoText(turbo).setText(String.valueOf(getCountdownSeconds(turbo)));
                    getPrizeThreeText(turbo).setText(String.valueOf(getCountdownSeconds(turbo)));
                    getPrizeFourText(turbo).setText(String.valueOf(getCountdownSeconds(turbo)));

                    // The mm:ss label is shown only for a local time bank on the selected seat.
                    // For example, 75 s shows "01:15".
                    if (turbo.isLocalTimeBank && getSelectedIndex(turbo) == seatIdx)
                    {
                        getTotalText(turbo).setText(
                                String.format("%02d:%02d", (getCountdownSeconds(turbo) % 3600) / 60, getCountdownSeconds(turbo) % 60));
                    }
                });
            }
        }, 0L, 100L);
    }

    /**
     * The table's player count drops before the payload is parsed, so it drops even for a payload
     * that fails to parse.
     */
    public final void handlePlayerLeft(String jsonString)
    {
        try
        {
            boolean removeSelf = false;
            if (this.gameManager.tableHolder.getTable() != null)
            {
                this.gameManager.tableHolder.getTable().setPlayerCount(this.gameManager.tableHolder.getTable().getPlayerCount() - 1);
            }

            JSONObject rootJson = new JSONObject(jsonString);
            JSONObject playerData = rootJson.getJSONObject("data");
            if (playerData.has("si"))
            {
                pieceHighlighted[playerData.getInt("si")] = false;
            }
            // Leaving by the local user stops every timer and pending handler callback before
            // dropping the table. This keeps a late tick or delayed callback from touching a
            // torn-down screen.
            if (playerData.optString("uid").equals(UserSession2.instance.getUserId()))
            {
                autoPlay = false;
                resetTurnState();
                if ((playerData.has("auto")) && (playerData.getInt("auto") == 1))
                {
                    this.gameManager.autoLeft = true;
                }
                if (playerData.optBoolean("ownerLeft", false))
                {
                    this.gameManager.ownerLeft = true;
                }
                if (turnTimer != null)
                {
                    turnTimer.cancel();
                    turnTimer = null;
                }
                if (this.finishTimer != null)
                {
                    this.finishTimer.cancel();
                    this.finishTimer = null;
                }
                if (GamePlaySuperActivity.handler != null)
                {
                    GamePlaySuperActivity.handler.removeCallbacksAndMessages(null);
                }

                if (gameManager.tableHolder.getTable() != null)
                {
                    gameManager.tableHolder.setTable(null);
                }

                releaseResources();
                if (this.gameSessionId != -1L)
                {
                    GameTimerUtils.cancelTimer(this.gameSessionId);
                }

                Intent homeIntent = DeviceUtils.getHomeIntent(this);
                // CLEAR_TOP so returning home does not leave this screen underneath.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.openActivity(homeIntent, true);
                gameManager.reset();
            }
            else if (playerData.has("si") && playerData.has("uid"))
            {
                JSONObject emptySeatData = new JSONObject();

                int seatIdx = playerData.getInt("si");
                // The turn timer is stopped only if the leaving seat held the dice. The time bank
                // is stopped whatever seat left.
                if (diceSelected[seatIdx] && turnTimer != null)
                {
                    turnTimer.cancel();
                    turnTimer = null;
                }
                if (this.finishTimer != null)
                {
                    this.finishTimer.cancel();
                    this.finishTimer = null;
                }
                diceSelected[seatIdx] = false;
                collectFlags[seatIdx] = false;
                // An empty seat object has length 0, so the check short-circuits before reading
                // "ui". The seat is cleared only if it still holds the leaving uid; a seat already
                // taken by someone else is kept.
                if (this.gameManager.tableHolder.getTable().getSeats().getJSONObject(seatIdx).length() > 0 && this.gameManager.tableHolder.getTable()
                        .getSeats().getJSONObject(seatIdx).getJSONObject("ui").getString("_id")
                        .equals(playerData.getString("uid")))
                {
                    this.gameManager.tableHolder.getTable().getSeats().put(seatIdx, emptySeatData);
                }
                // Counted after the leaving seat's flag was cleared, so it covers the players
                // still in.
                int activeSeats = 0;
                for (boolean active : collectFlags)
                {
                    if (active) activeSeats++;
                }
                // True unless "tbStatus" is present and empty; a missing "tbStatus" counts as
                // true.
                removeSelf = playerData.has("tbStatus") && playerData.getString("tbStatus").equals("") ? false : true;

                if (activeSeats <= 1 && removeSelf)
                {
                    if (countDownTimer != null)
                    {
                        countDownTimer.cancel();
                    }
                    setRollEnabled(true);
                    showProgress(this.getString(com.bros.block.R.string.other_player_left_the_game));
                    boardChecked = true;
                }

                // removeSelf is reused: resetSeat gets "isLeft", defaulting to false, not the
                // tbStatus result above.
                removeSelf = playerData.has("isLeft") ? playerData.getBoolean("isLeft") : false;
                logMessage("Remove Self USer Data");
                resetSeat(seatIdx, removeSelf);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
    }

    /**
     * With no network this returns without connecting or finishing the screen.
     */
    public void connectGameSocket()
    {
        if (!DeviceUtils.isNetworkAvailable(this))
        {
            return;
        }
        final String gameServerUrl = this.getIntent().getStringExtra("gameServerUrl");
        if (!TextUtils.isEmpty(gameServerUrl))
        {
            this.gameManager.setServerUrl(gameServerUrl);
            this.boardModel = new GameSocketListener()
            {
                @Override
                public void onConnected()
                {
                    ErrorLogger.log("Connection established in Playing Screen");
                }

                @Override
                public void onConnectionFailed()
                {
                    ErrorLogger.log("Connection Failed in Playing Screen");
                    // The listener may be called off the UI thread, so finish is posted to it.
                    runOnUiThread(() -> finish());
                }

                @Override
                public void onAuthenticated()
                {
                    ErrorLogger.log("Connection Authenticated in Playing Screen");
                    try
                    {
                        GameSocket.sendPayload(getAuthPayload());
                    }
                    catch (Exception e)
                    {
                        ErrorLogger.logException(e);
                    }
                }
            };
            // The listener is set before connect so the first callbacks reach it.
            this.gameManager.socket.setListener(this.boardModel);
            this.gameManager.socket.connect("Connecting GamePlay Socket...");
        }
        else
        {
            ErrorLogger.logException(new Exception("PlayingScreenTurbo::CreateGamePlaySocketAgain::Gameplay url empty"));
            runOnUiThread(this::finish);
        }
    }

    public final void startNewGameCountdown(int seconds)
    {
        if (this.boardChecked)
        {
            return;
        }
        // 5 seconds gives 5000 ms with a 1 s interval. Any previous countdown is cancelled so only
        // one drives the label.
        this.countdownSeconds2 = seconds;
        this.countdownMillis = seconds * 1000;
        logMessage("MSG Show Message Timer => 2 " + this.countdownSeconds2);
        if (this.countDownTimer != null)
        {
            this.countDownTimer.cancel();
        }

        this.countDownTimer = new CountDownTimer(this.countdownMillis, 1000L)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Truncating division: 4999 ms shows as 4. Ticks at 0 leave the label on its last
                // shown value.
                countdownSeconds2 = (int) (millisUntilFinished / 1000L);
                if (countdownSeconds2 > 0)
                {
                    getInfoText(PlayingScreenTurbo.this).setText(
                            String.format(PlayingScreenTurbo.this.getString(com.bros.block.R.string.new_game_begins_in),
                                    countdownSeconds2));
                }
            }

            @Override
            public void onFinish()
            {
                getInfoText(PlayingScreenTurbo.this).setVisibility(View.GONE);
                getDialogLayout(PlayingScreenTurbo.this).setVisibility(View.GONE);
                getInfoText(PlayingScreenTurbo.this).setText("");
                if (getCountDownTimer(PlayingScreenTurbo.this) != null)
                {
                    getCountDownTimer(PlayingScreenTurbo.this).cancel();
                }
                // The start sound and highlight happen only while the session is active and the
                // board is not locked.
                if (checkSessionActive(PlayingScreenTurbo.this) && !isBoardLocked(PlayingScreenTurbo.this))
                {
                    SoundPlayer.playGameStartSound();
                    highlightImageViewFor(PlayingScreenTurbo.this, getTurnIndicatorView(PlayingScreenTurbo.this));
                }
            }
        }.start();
    }

    /**
     * Handles a time bank START or END event for a seat.
     */
    public final void handleTimeBankEvent(String payload)
    {
        try
        {
            JSONObject root = new JSONObject(payload);
            if (!root.has("data")) return;
            JSONObject tbData = root.getJSONObject("data");

            String state = tbData.optString("state");
            // -10 and -1 stand in for missing fields; an event with an empty state or a sentinel
            // value is ignored. Only JSONException is caught here.
            int tbLeft = tbData.optInt("tbl", -10);
            int seatIndex = tbData.optInt("si", -1);

            logMessage("Time Bank Event si: " + seatIndex + " state: " + state + " timeBankLeft: " + tbLeft);
            if ((state.isEmpty()) || (seatIndex == -1) || (tbLeft == -10))
            {
                return;
            }

            if (state.equals("START"))
            {
                startTimeBank(tbLeft, seatIndex);
            }
            else if (state.equals("END"))
            {
                // END hides the same widget that START showed for that seat, using the same
                // first-match order.
                if (seatIndex == currentTurnIndex)
                {
                    this.bottomLeftTimeBankLayout.setVisibility(View.INVISIBLE);
                    this.timeBankHintImage.setVisibility(View.GONE);
                }
                else if (seatIndex == seatIndexB)
                {
                    this.boardLayout2.setVisibility(View.INVISIBLE);
                }
                else if (seatIndex == seatIndexD)
                {
                    this.seatDTimeBankLayout.setVisibility(View.INVISIBLE);
                }
                else if (seatIndex == seatIndexC)
                {
                    this.bottomPanel2.setVisibility(View.INVISIBLE);
                }

                pieceHomeMap.put(seatIndex, tbLeft);

                if (inviteEnabled)
                {
                    togglePopup(false, -1);
                }
            }

        }
        catch (JSONException e)
        {
            ErrorLogger.logException(e);
        }
    }

}
