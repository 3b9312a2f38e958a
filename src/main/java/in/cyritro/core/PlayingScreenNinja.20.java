/*
 * Runs a four-seat board game screen in an Android activity. It keeps four PlayerSeat arrays of
 * pieces, derives each seat's score from piece positions, and drives two countdowns: a
 * CountDownTimer before a new game and a 100 ms java.util.Timer for the per-turn time bank. The
 * time-bank ticks run on the Timer's background thread and post every view change back through
 * runOnUiThread; when a bank hits zero for an active seat, control goes to finishPlayerTurn. The
 * game-play socket is opened from an intent-supplied URL and joins the table only after the server
 * reports authentication.
 */
package in.cyritro.core;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.nex3z.flowlayout.FlowLayout;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameConfig;
import unnamed.GameConfigManager;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.GameInfo;
import unnamed.GameManager;
import unnamed.GameSocket;
import unnamed.GameSocketListener;
import unnamed.ImageLoader2;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.ResourceCompat;
import unnamed.SoundPlayer;

/**
 * The activity is both the click handler and the game event listener, so button taps and game
 * callbacks arrive at this one object and share all the fields below.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public ProgressBar blueProgress;
    public ProgressBar bottomRightProgress;
    public ProgressBar bottomLeftIconProgress;
    public String gameTableCode;
    public ImageView avatarSeat100;
    public ImageView dropImage;
    public Timer refreshTimer;
    public ImageView avatarSeat400;
    public TextView statusText;
    public TextView messageText;
    public Button actionButton;
    public FlowLayout flowLayout;
    public RelativeLayout blueZone;
    public RelativeLayout bottomLeftUserFrame;
    public ConstraintLayout boardLayout;
    public float angleStep;
    public GameController cardAdapter;
    public ConstraintLayout boardLayout2;
    public ConstraintLayout boardLayout5;
    public int roundNumber;
    public TextView bottomLabel;
    public ConstraintLayout boardLayout3;
    public int maxRounds;
    public TextView bottomRightPointsLabel;
    public ConstraintLayout boardLayout4;
    public TextView bestScoreText;
    public TextView redLabel;
    public LinearLayout actionRow;
    public ImageView diceImage;
    public Button actionButton2;
    public LottieAnimationView confettiAnimation;
    public TextView infoText;
    public FrameLayout boardFrame;
    public TextView bottomLeftLabel;
    public GameSocketListener boardUpdater;
    public ImageView dieHighlight;
    public CircularProgress blueProgress2;
    public GameConfig configProvider;
    public ImageView bottomLeftDice;
    public CircularProgress bottomRightTimeBankProgress;
    public ImageView bottomRightDie;
    public LinearLayout leftButtons;
    public CircularProgress bottomLeftTimeBankProgress;
    public ImageView bottomCenterIcon;
    public Button seat4Button;
    public CircularProgress topRightTimeBankProgress;
    public ImageView avatarImage2;
    public CircularProgress topLeftTimeBankProgress;
    public ImageView cornerImage;
    public RelativeLayout bottomRightUserFrame;
    public RelativeLayout bottomLeftBoxLayout;
    public RelativeLayout blueInviteLayout;
    public Rect boardBounds;
    public RelativeLayout leadingTopUserFrame;
    public TextView bottomRightLabel;
    public TextView blueInviteText;
    public TextView blueLabel;
    public CountDownTimer turnCountdown;
    public TextView htmlMessageText;
    public CountDownTimer messageCountdown;
    public ImageView bluePiece3;
    /**
     * Indexed by seat number; the time-bank tick reads the entry for the current seat to decide
     * whether reaching zero should end that player's turn.
     */
    public final boolean[] seatActive = new boolean[4];
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * The four piece arrays start with null entries; updateScoreText reads every slot, so scoring
     * before the arrays are filled throws and is reported.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] basePieces = new PlayerSeat[4];
    public final GameManager gameSession = GameManager.getInstance();
    public final boolean[] seatOccupied = new boolean[4];
    public int boardSize = 104;
    public int boardHeight = 104;
    public int bottomSeat = 0;
    public int bottomRightSeat = 0;
    public int cardIndex = 0;
    public int bluePlayerIndex = 0;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, which is the main thread.
     */
    public Handler uiHandler = new Handler();
    public boolean isPaused = false;
    public boolean isChipsReady = false;
    public long lastTapTime = 0L;
    public boolean hasTimeBankStarted = false;
    public int currentRound = 0;
    public boolean canUseTimeBank = true;
    /**
     * Overwritten in startTimeBank with the configured time-bank length in milliseconds before it
     * is used to size each gauge step.
     */
    public float remainingMillis = 45000.0F;
    public int turnSeconds = 45;
    public int currentTurn = 0;
    public float angleOffset = 0.0F;
    /**
     * Maps a seat to a turn count; a seat with no entry never gets the die highlight in
     * startTimeBank.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    public boolean isConfirmed = false;
    public int currentPlayer = -1;
    public boolean isMuted = false;

    public final void startTimeBank(int seconds, int player) {
        // Show the appropriate time bank UI
        if (player == bottomSeat) {
            // Only the first matching seat in this chain is shown, so if two seat fields hold the
            // same number, the earlier branch wins.
            boardLayout3.setVisibility(View.VISIBLE);
            // The null check guards the unboxing on the next line; a missing key would otherwise
            // throw a NullPointerException.
            if (seatTurnCounts.get(bottomSeat) != null) {
                int turnCount = seatTurnCounts.get(bottomSeat);
                // The highlight appears only while the bottom seat has fewer than two recorded
                // turns, for example on counts 0 and 1 but not 2.
                if (turnCount < 2) {
                    dieHighlight.setVisibility(View.VISIBLE);
                }
            }
        } else if (player == bottomRightSeat) {
            boardLayout4.setVisibility(View.VISIBLE);
        } else if (player == bluePlayerIndex) {
            boardLayout2.setVisibility(View.VISIBLE);
        } else if (player == cardIndex) {
            boardLayout5.setVisibility(View.VISIBLE);
        }

        useTimeBank(player);

        ErrorLogger.debug("Time Bank Logging: Time Bank to play -> " + seconds);

        // Reset timer if already running
        if (refreshTimer != null) {
            // Cancelling the previous timer first keeps two timers from decrementing the same bank
            // at once, which would empty it twice as fast.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // For example, a configured bank of 30 seconds gives 30000 ms here.
        remainingMillis = configProvider.getTimeBankTimer() * 1000;

        // Reset colors for all time banks
        bottomRightTimeBankProgress.setForegroundColor(Color.parseColor("#00FF00"));
        // All four gauges are reset to green here because the previous bank may have left them
        // red.
        bottomLeftTimeBankProgress.setForegroundColor(Color.parseColor("#00FF00"));
        topRightTimeBankProgress.setForegroundColor(Color.parseColor("#00FF00"));
        topLeftTimeBankProgress.setForegroundColor(Color.parseColor("#00FF00"));
        // Calculate increment per 100ms for smooth countdown
        angleStep = (1f / (remainingMillis / 100f));
        // With 30000 ms the step is 1 / (30000 / 100) = 1/300, so 300 ticks of 100 ms take a full
        // gauge to zero.
        turnSeconds = seconds;
        currentTurn = 0;
        // Starting at 1.0 means a full gauge when the player gets the whole configured bank.
        angleOffset = 1.0f;
        // Adjust angleOffset if using custom time
        if (seconds != configProvider.getTimeBankTimer()) {
            // A shorter custom bank starts the gauge part-way. With a step of 1/300 and 15
            // seconds, 1/300 * 150 = 0.5, so the gauge starts half full.
            angleOffset = angleStep * (seconds * 10);
        }

        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                // Decrement the gauge value per tick
                accessSetTimeBankProgress(ninja, accessTimeBankProgress(ninja) - accessTimeBankStep(ninja));

                // The timer stops itself once progress reaches zero, so no further ticks change
                // the gauges after that point.
                if (accessTimeBankProgress(ninja) <= 0 && accessTimeBankTimer(ninja) != null) {
                    accessTimeBankTimer(ninja).cancel();
                    accessSetTimeBankTimer(ninja, null);
                }

                // Ten ticks of 100 ms make one second
                accessIncrementTickCount(ninja);
                // The tick counter wraps at 10, so the seconds value drops by one every 1000 ms,
                // not on every tick.
                if (accessTickCount(ninja) >= 10) {
                    accessSetTickCount(ninja, 0);
                    accessDecrementSecondsLeft(ninja);
                    // Records the new remaining seconds under the player's seat, so each seat
                    // keeps its own last value.
                    accessSecondsLeftBySeat(ninja).put(player, accessSecondsLeft(ninja));
                    // Below ten seconds the gauges turn red and sounds play. At exactly zero the
                    // time-up sound plays; from 1 to 9 a tick plays unless the game is over.
                    if (accessSecondsLeft(ninja) < 10) {
                        if (accessSoundEnabled(ninja)) {
                            if (accessSecondsLeft(ninja) == 0) {
                                SoundPlayer.playTimeUp();
                            } else if (accessSecondsLeft(ninja) > 0 && !accessGameOver(ninja)) {
                                SoundPlayer.playTick();
                            }
                        }
                        runOnUiThread(() -> {
                            logMessage("User Turn Time Bank Seconds ::: " + accessSecondsLeft(ninja) + " " + (seatActive[accessCurrentSeat(ninja)]));
                            // The turn is finished only if the current seat is marked active in
                            // seatActive; otherwise zero just leaves the gauge empty.
                            if (accessSecondsLeft(ninja) == 0 && seatActive[accessCurrentSeat(ninja)]) {
                                finishPlayerTurn(300);
                            }
                            // Change time bank color to red when running low
                            accessFirstTimeBankGauge(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            accessSecondTimeBankGauge(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            accessThirdTimeBankGauge(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            accessFourthTimeBankGauge(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                        });
                    } else {
                        runOnUiThread(() -> {
                            // Set time bank color to green while time remains enough
                            accessFirstTimeBankGauge(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            accessSecondTimeBankGauge(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            accessThirdTimeBankGauge(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            accessFourthTimeBankGauge(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                        });
                    }
                }
                // Runs on every tick, whatever branch was taken above, so all four gauges and
                // labels always show the same value.
                runOnUiThread(() -> {
                    accessFirstTimeBankGauge(ninja).setValue(accessTimeBankProgress(ninja));
                    accessSecondTimeBankGauge(ninja).setValue(accessTimeBankProgress(ninja));
                    accessThirdTimeBankGauge(ninja).setValue(accessTimeBankProgress(ninja));
                    accessFourthTimeBankGauge(ninja).setValue(accessTimeBankProgress(ninja));
                    accessFirstTimeBankText(ninja).setText(String.valueOf(accessSecondsLeft(ninja)));
                    accessSecondTimeBankText(ninja).setText(String.valueOf(accessSecondsLeft(ninja)));
                    accessThirdTimeBankText(ninja).setText(String.valueOf(accessSecondsLeft(ninja)));
                    accessFourthTimeBankText(ninja).setText(String.valueOf(accessSecondsLeft(ninja)));
                    // The clock text changes only when isMuted is set and the active seat is the
                    // one this bank belongs to. For example, 75 seconds formats as 75 % 3600 / 60
                    // = 1 and 75 % 60 = 15, giving "01:15".
                    if (isMuted && accessActiveSeat(ninja) == player) {
                        accessClockText(ninja).setText(String.format("%02d:%02d", accessSecondsLeft(ninja) % 3600 / 60, accessSecondsLeft(ninja) % 60));
                    }
                });
            }
        }, 0, 100); // Update every 100 ms
    }

    /**
     * The argument is a seat code: 300, 400, 100 and 200 each pick a piece array and a label, and
     * any other value changes nothing.
     */
    public void updateScoreText(int i) {
        if (i == 300) {
            try {
                int score = 0;
                for (PlayerSeat piece : redPieces) {
                    // A piece at position 57 or beyond counts as 113, and every piece subtracts
                    // one. For example, positions 1, 1, 10 and 57 give 0 + 0 + 9 + 112 = 121.
                    score += (piece.getCurrentPosition() >= 57 ? 113 : piece.getCurrentPosition()) - 1;
                }
                // The number is wrapped in a line break plus big and bold tags, inserted into the
                // score string resource, and parsed as HTML so the markup renders.
                this.bottomLabel.setText(Html.fromHtml(String.format(this.getString(R.string.score), "<br/><big><b>" + score + "</big></b>")));
            } catch (Exception exception) {
                // A null piece or a missing view lands here and is reported, so a bad score update
                // never crashes the screen.
                ErrorLogger.report(exception);
            }

        } else if (i == 400) {
            try {
                int score = 0;
                for (PlayerSeat piece : bluePieces) {
                    score += (piece.getCurrentPosition() >= 57 ? 113 : piece.getCurrentPosition()) - 1;
                }
                this.bestScoreText.setText(Html.fromHtml(String.format(this.getString(R.string.score), "<br/><big><b>" + score + "</big></b>")));
            } catch (Exception exception) {
                ErrorLogger.report(exception);
            }

        } else if (i == 100) {
            try {
                int score = 0;
                for (PlayerSeat piece : armPieces) {
                    score += (piece.getCurrentPosition() >= 57 ? 113 : piece.getCurrentPosition()) - 1;
                }
                this.redLabel.setText(Html.fromHtml(String.format(this.getString(R.string.score), "<br/><big><b>" + score + "</big></b>")));
            } catch (Exception exception) {
                ErrorLogger.report(exception);
            }

        } else if (i == 200) {
            try {
                int score = 0;
                for (PlayerSeat piece : basePieces) {
                    score += (piece.getCurrentPosition() >= 57 ? 113 : piece.getCurrentPosition()) - 1;
                }
                this.bottomRightPointsLabel.setText(Html.fromHtml(String.format(this.getString(R.string.score), "<br/><big><b>" + score + "</big></b>")));
            } catch (Exception exception) {
                ErrorLogger.report(exception);
            }

        }
    }

    public final void showMessageTimer2(int seconds) {
        // Once isConfirmed is set, no new countdown starts and any running one keeps going.
        if (isConfirmed) return;
        maxRounds = seconds;
        // For example, 5 seconds becomes 5000 ms for the CountDownTimer total.
        roundNumber = seconds * 1000;
        logMessage("MSG Show Message Timer => 2 " + maxRounds);

        // Cancelling the old countdown first stops two timers from writing the same text.
        if (turnCountdown != null) {
            turnCountdown.cancel();
        }

        turnCountdown = new CountDownTimer(roundNumber, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so with 4300 ms left the label shows
                // 4.
                maxRounds = (int) (millisUntilFinished / 1000); // Save current time
                // Zero is never shown; onFinish clears and hides the text instead.
                if (maxRounds > 0) {
                    accessCountdownText(PlayingScreenNinja.this).setText(String.format(getString(R.string.new_game_begins_in), maxRounds));
                }
            }

            public void onFinish() {
                accessCountdownText(PlayingScreenNinja.this).setVisibility(View.GONE);
                accessCountdownContainer(PlayingScreenNinja.this).setVisibility(View.GONE);
                accessCountdownText(PlayingScreenNinja.this).setText("");
                // Any other pending countdown is cancelled here so it cannot act after this one
                // has ended.
                if (accessPendingCountdown(PlayingScreenNinja.this) != null) {
                    accessPendingCountdown(PlayingScreenNinja.this).cancel();
                }
                // The card reveal happens only if a round is still active and the game is not
                // over, so a countdown that ends after the game has finished does nothing visible.
                if (accessRoundActive(PlayingScreenNinja.this) && !accessGameOver(PlayingScreenNinja.this)) {
                    SoundPlayer.playCardReveal();
                    PlayingScreenNinja ninja = PlayingScreenNinja.this;
                    accessShowCardView(ninja, accessCardBackImage(ninja));
                }
            }
        }.start();
    }

    public final boolean isProfileInfoEnabled() {
        GameInfo gameInfo = GameConfigManager.instance.getGameInfo(Constants.GAME_NAME.NINJA);
        // Returns false when the game info or its remote config is missing, rather than throwing.
        return gameInfo != null
                && gameInfo.getRemoteConfig() != null
                && gameInfo.getRemoteConfig().isGamePlayProfileInfoEnabled;
    }

    public final void updateConnectivityState(GameConnectivityManager.ConnectivityState newState) {
        try {
            switch (newState) {
                case STABLE: {
                    // A stable signal is shown only when the status row is already visible, which
                    // happens after a weak or lost signal. A stable state with no earlier warning
                    // leaves the screen alone.
                    if (actionRow.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    diceImage.setVisibility(View.GONE);
                    infoText.setText(getResources().getString(R.string.good_signal));
                    infoText.setTextColor(getResources().getColor(R.color.main_green_stroke_color));
                    confettiAnimation.setVisibility(View.VISIBLE);
                    confettiAnimation.setAnimation("good_signal.json");
                    // The panel is hidden only when the good-signal animation ends, so the green
                    // message stays on screen for one play of the animation.
                    confettiAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            accessBottomPanel(PlayingScreenNinja.this).setVisibility(View.INVISIBLE);
                            accessComboAnimation(PlayingScreenNinja.this).clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    confettiAnimation.playAnimation();
                    break;
                }

                case WEAK: {
                    // Weak signal shows the row and icon, hides the animation view, and uses red
                    // text.
                    actionRow.setVisibility(View.VISIBLE);
                    diceImage.setVisibility(View.VISIBLE);
                    confettiAnimation.setVisibility(View.GONE);
                    diceImage.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_singal_weak));
                    infoText.setText(getResources().getString(R.string.weak_signal));
                    infoText.setTextColor(getResources().getColor(R.color.red_500));
                    break;
                }

                // Both lost and unstable connections fall through to the same no-signal display.
                case DISCONNECTED:
                case UNSTABLE: {
                    actionRow.setVisibility(View.VISIBLE);
                    diceImage.setVisibility(View.VISIBLE);
                    confettiAnimation.setVisibility(View.GONE);
                    diceImage.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.nosignal_icon_countdown));
                    infoText.setText(getResources().getString(R.string.no_signal));
                    infoText.setTextColor(getResources().getColor(R.color.blue_300_dark));
                    break;
                }

            }
        } catch (Exception exception) {
            ErrorLogger.report(exception);
        }
    }

    public final void hideBottomPanel() {
        // Slides the board layout down by its own height. If the layout has not been measured yet,
        // the height is 0, the view does not move, and the end callback still runs.
        Animation animation = new TranslateAnimation(0, 0, 0, boardLayout.getHeight());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The view swap waits until the 200 ms slide has finished, so the slide stays
                // visible before the sheet disappears.
                accessBottomSheet(PlayingScreenNinja.this).setVisibility(View.GONE);
                accessRootLayout(PlayingScreenNinja.this).setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        boardLayout.startAnimation(animation);
    }

    public final void markCurrentMove(String moveNumber) {
        // Only the first child in the flow layout is changed; an empty layout is left as it is.
        if (flowLayout.getChildCount() > 0) {
            View firstChild = flowLayout.getChildAt(0);
            TextView tvMove = (TextView) firstChild.findViewById(R.id.tvMove);
            tvMove.setBackgroundResource(R.drawable.circular_current_move_bg);
            tvMove.setText(moveNumber);
            // The tag marks this entry as the current move so other code can find it by tag.
            firstChild.setTag("yellow_marked");
        }
    }

    public void createGamePlaySocket() {
        // Without a network connection the method returns silently and opens no socket.
        if (!DeviceUtils.isConnected(this)) return;
        String gameServerUrl = getIntent().getStringExtra("gameServerUrl");
        // A missing or empty URL extra is reported and the activity is closed, because no socket
        // can be opened without it.
        if (!TextUtils.isEmpty(gameServerUrl)) {
            gameSession.setServerUrl(gameServerUrl);
            boardUpdater = new GameSocketListener() {
                @Override
                public void onConnected() {
                    ErrorLogger.debug("Connection established in Playing Screen");
                }

                @Override
                public void onConnectionFailed() {
                    ErrorLogger.debug("Connection Failed in Playing Screen");
                    // finish runs on the UI thread because socket callbacks are not guaranteed to
                    // arrive on it.
                    PlayingScreenNinja.this.runOnUiThread(() -> finish());
                }

                @Override
                public void onAuthenticated() {
                    ErrorLogger.debug("Connection Authenticated in Playing Screen");
                    try {
                        // The join request is sent only after authentication succeeds; if building
                        // or sending it fails, the error is reported and the activity stays open.
                        GameSocket.joinGame(getGameJoinRequest());
                    } catch (Exception exception) {
                        ErrorLogger.report(exception);
                    }
                }
            };
            // The listener is set before connect so that an early connection or failure callback
            // is not missed.
            gameSession.client.setListener(boardUpdater);
            gameSession.client.connect("Connecting GamePlay Socket...");
        } else {
            ErrorLogger.report(new Exception("PlayingScreenNinja::CreateGamePlaySocketAgain::Gameplay url empty"));
            runOnUiThread(this::finish);
        }
    }

    public void movePlayerPiece(PlayerSeat[] seats, int pieceIndex, ArrayList path, Integer steps, Button targetButton, int playerBase, int pieceOffsetX, int pieceOffsetY) {

        try {
            // The old position is read before it is reset, because the reverse animation needs it
            // as its starting point.
            int currentPosition = seats[pieceIndex].getCurrentPosition();
            ((PathNode) path.get(1)).addPlayer(steps);
            // The piece's stored position is set to 0 before the animation starts, so any reader
            // during the animation sees the new position.
            seats[pieceIndex].setCurrentPosition(0);
            animateReverseMove(targetButton, path, currentPosition, false, playerBase, pieceOffsetX, pieceOffsetY, steps);
        } catch (Exception exception) {
            ErrorLogger.report(exception);
        }
    }

    public final void releaseGameSession() {
        // The controller may never have been assigned, so release is skipped when it is null.
        if (cardAdapter != null) {
            cardAdapter.release();
        }
    }
}
