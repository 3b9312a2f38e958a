/*
 * Holds the state of a four-seat board-game screen: view references, fixed board geometry,
 * per-seat flags, turn timers and two touch listeners. Other classes reach this state through the
 * static accessors at the end, which read or assign one field or forward to an instance method.
 * The undo listener ignores touches that come too close together and warns when the touched
 * control's seat is not active. The game listener widens the hit areas of four overlay buttons and
 * turns a nearby tap into a click. A shared frozen flag stops a second touch from being handled
 * while a hit test is running.
 */
package in.cyritro.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nex3z.flowlayout.FlowLayout;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsLogger;
import unnamed.AnalyticsManager;
import unnamed.ApiRequestBuilder;
import unnamed.AppStateHelper;
import unnamed.BoardController;
import unnamed.ChallengeManager;
import unnamed.ChipAnimationListener;
import unnamed.ConnectingDialog;
import unnamed.ConnectivityDialog;
import unnamed.DebugLog2;
import unnamed.DebugLog;
import unnamed.DeviceUtils;
import unnamed.DialogListener;
import unnamed.ErrorLogger;
import unnamed.GameApi;
import unnamed.GameConfig;
import unnamed.GameConfigManager;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.GameInfo;
import unnamed.GameManager;
import unnamed.GameSocket;
import unnamed.GameSocketListener;
import unnamed.GameStateReset;
import unnamed.GameTimerUtils;
import unnamed.GameTimers;
import unnamed.ImageLoader2;
import unnamed.InviteHelper;
import unnamed.JsonKeys;
import unnamed.LanguageUtils;
import unnamed.LoadingDialog;
import unnamed.MttUtils;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.PromptDialogFragment;
import unnamed.RemovePieceRunnable;
import unnamed.ResourceCompat;
import unnamed.SoundPlayer;
import unnamed.TableData;
import unnamed.TableInfoDialog;
import unnamed.TimeUtils;
import unnamed.UserSession2;
import unnamed.ZOrderEntry;

/**
 * Activity for the screen; it receives view clicks and game events through the two interfaces it
 * implements. Its fields are public and also exposed through static getters and setters, so other
 * classes change them directly without any locking. Any code that changes a field should therefore
 * run on the same thread that reads it.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity   implements  View.OnClickListener, GameEventListener{
    public float[][] team200Coords;
    public ProgressBar secondTimerBar;
    /**
     * Per-cell [x, y] rows in reference units: team400Coords builds bottomPlayers, team200Coords
     * builds fourPathNodes and cellBounds builds topPlayers. Each row gets 43 added before
     * scaling, and each table needs at least 49 rows because cells up to index 48 are marked.
     */
    public float[][] team400Coords;
    public ProgressBar thirdTimerBar;
    public ImageView boardImage;
    public ProgressBar fourthTimerBar;
    /**
     * Table code for the current game; this class never writes it.
     */
    public String gameTableCode;
    public ImageView boardOverlay;
    public ImageView firstPlayerImage;
    /**
     * Cancelled and set to null by resetGame. A cancelled java.util.Timer cannot schedule again,
     * so a new one has to be created after each reset.
     *
     * Second timer that message 1020 cancels and clears together with turnTimer; this class never
     * starts it.
     */
    public Timer refreshTimer;
    public ImageView topBanner;
    public ImageView secondPlayerImage;
    /**
     * turnTimer and refreshTimer are both cancelled and set to null in releaseResources, so code
     * that uses them must check for null.
     *
     * The running turn countdown. startTurnTimer replaces it, and message 1020 or the timer itself
     * cancels it and sets it to null, so null means no countdown is running.
     */
    public Timer turnTimer;
    public ImageView bottomBanner;
    public ImageView thirdPlayerImage;
    public TextView titleText;
    public ImageView thirdUndoImage;
    public TextView subtitleText;
    public Button backButton;
    public FlowLayout chipsFlowLayout;
    public RelativeLayout rootPanel;
    public ConstraintLayout resultLayout;
    public RelativeLayout boardPanel;
    public ConstraintLayout summaryLayout;
    public RelativeLayout firstSeatPanel;
    public TextView firstInfoText;
    public RelativeLayout secondSeatPanel;
    public TextView secondInfoText;
    public RelativeLayout thirdSeatPanel;
    public LinearLayout infoRow;
    /**
     * Swipe distance kept apart from swipeStartX, swipeStartY and swipeProgress below. It starts
     * at zero until something assigns it.
     */
    public float swipeOffset;
    public RecyclerView cardRecycler;
    public RelativeLayout fourthSeatPanel;
    public RelativeLayout infoPanel;
    public GridLayoutManager cardLayoutManager;
    public RelativeLayout firstHomePanel;
    public ImageView firstDiceImage;
    public GameController cardAdapter;
    public RelativeLayout secondHomePanel;
    public ImageView secondDiceImage;
    public TextView firstNameText;
    public ImageView thirdDiceImage;
    public TextView secondNameText;
    public ImageView fourthDiceImage;
    public TextView thirdNameText;
    public ImageView firstArrowImage;
    /**
     * Holds only the most recently started highlight drawable, because each movable token overwrites
     * it in turn.
     */
    public AnimationDrawable diceAnimation;
    public ConstraintLayout firstPopupLayout;
    public TextView fourthNameText;
    public ImageView secondArrowImage;
    /**
     * Counter that incrementAnimationStep raises by one each call, so its value reflects how many
     * steps have already been taken.
     */
    public int animationStep;
    public ConstraintLayout secondPopupLayout;
    public int screenWidth;
    public TextView firstScoreText;
    public ImageView thirdArrowImage;
    public FrameLayout.LayoutParams slideLayoutParams;
    public ConstraintLayout thirdPopupLayout;
    public int screenHeight;
    public TextView secondScoreText;
    public ImageView fourthArrowImage;
    public ConstraintLayout fourthPopupLayout;
    public TextView thirdScoreText;
    public ImageView firstStarImage;
    public ScaleAnimation pulseAnimation;
    public TextView popupTitleText;
    public TextView fourthScoreText;
    public ImageView secondStarImage;
    public TextView countdownText;
    public TextView popupMessageText;
    public AnimationDrawable loaderAnimation;
    public ImageView firstBadgeImage;
    public RelativeLayout slidePanel;
    public ConstraintLayout timerLayout;
    public TextView popupFirstText;
    public ImageView secondBadgeImage;
    public RelativeLayout overlayPanel;
    public ProgressBar firstSeatProgress;
    public TextView popupSecondText;
    /**
     * The wake lock is released only through releaseWakeLock, which checks isHeld first.
     */
    public PowerManager.WakeLock wakeLock;
    public ImageView thirdBadgeImage;
    public RadioButton easyRadio;
    public ProgressBar secondSeatProgress;
    public TextView popupThirdText;
    public Button boardButton1;
    public ImageView fourthBadgeImage;
    public RadioButton mediumRadio;
    public ProgressBar thirdSeatProgress;
    public TextView popupFourthText;
    public Button boardButton2;
    public ImageView firstRingImage;
    public RadioButton hardRadio;
    public ProgressBar fourthSeatProgress;
    public LinearLayout popupButtonRow;
    public Button boardButton3;
    public ImageView secondRingImage;
    public ConstraintLayout difficultyLayout;
    public ImageView popupImage;
    public Button boardButton4;
    public ImageView thirdRingImage;
    public ImageView chatImage;
    public LottieAnimationView popupAnimation;
    public Button boardButton5;
    public ImageView emojiImage;
    public LottieAnimationView winAnimation;
    public TextView popupFooterText;
    public Button boardButton6;
    public CircularProgress timerCircle1;
    public FrameLayout boardFrame;
    public TextView chatText;
    public LottieAnimationView loseAnimation;
    public ConnectingDialog connectingDialog;
    public Button boardButton7;
    public CircularProgress timerCircle2;
    public ImageView slideArrowImage;
    public LottieAnimationView confettiAnimation;
    public ConnectivityDialog connectivityDialog;
    public Button boardButton8;
    public CircularProgress timerCircle3;
    public FrameLayout slideContainer;
    public ImageView resultImage;
    public Button boardButton9;
    public CircularProgress timerCircle4;
    public LoadingDialog loadingDialog;
    public ImageView soundImage;
    public Button boardButton10;
    public CircularProgress timerCircle5;
    public ImageView firstHomeImage;
    public LinearLayout firstDiceRow;
    public Button boardButton11;
    public CircularProgress timerCircle6;
    public ImageView secondHomeImage;
    public LinearLayout secondDiceRow;
    public BoardController networkListener;
    public Button boardButton12;
    public CircularProgress timerCircle7;
    public ImageView thirdHomeImage;
    public LinearLayout thirdDiceRow;
    public Button boardButton13;
    public CircularProgress timerCircle8;
    public ImageView fourthHomeImage;
    public LinearLayout fourthDiceRow;
    public Button boardButton14;
    public RelativeLayout firstCornerPanel;
    public TextView firstTimerText;
    /**
     * Starts false and is only changed outside the code shown here.
     */
    public boolean resumed;
    public Button boardButton15;
    public RelativeLayout secondCornerPanel;
    public TextView secondTimerText;
    public Button boardButton16;
    public FrameLayout mainFrame;
    public RelativeLayout thirdCornerPanel;
    public TextView thirdTimerText;
    public GameSocketListener boardUpdater;
    public Button boardButton17;
    /**
     * Compared with coordinates from getLocationOnScreen, so it must be in screen coordinates. If
     * it is null, the check throws, and the exception is logged and reported as on board.
     */
    public Rect boardBounds;
    public RelativeLayout fourthCornerPanel;
    public TextView fourthTimerText;
    public GameConfig gameConfig;
    public Animation slideInAnimation;
    public TextView firstLabelText;
    public ArrayList<PathNode> firstPath;
    public Animation slideOutAnimation;
    public TextView secondLabelText;
    public Map<String, Map<String, Float>> positionMap;
    public ArrayList<PathNode> secondPath;
    public Animation fadeInAnimation;
    public TextView thirdLabelText;
    public CountDownTimer turnCountdown;
    public ArrayList<PathNode> thirdPath;
    public Animation fadeOutAnimation;
    public TextView fourthLabelText;
    public CountDownTimer gameTimer;
    public ArrayList<PathNode> fourthPath;
    public ImageView tapHintImage;
    public float[][] cellBounds;
    public ProgressBar firstTimerBar;
    /**
     * One flag per seat, read by index in the undo listener, so every seat index passed to it must
     * be 0 to 3 or the read throws ArrayIndexOutOfBoundsException.
     *
     * One flag per seat index, all cleared at the start of every setPlayerTurn call, after which
     * only the current seat's flag is set.
     *
     * When a leaving seat is marked here, handleUserLeft cancels both turnTimer and refreshTimer
     * before clearing the mark.
     *
     * One flag per seat; resetGame sets all four back to false.
     *
     * Per-seat flags for seats 0 to 3; the turn timer reads them to decide whether the active
     * seat's turn should end at zero.
     *
     * Indexed by seat number; the time-bank tick reads the entry for the current seat to decide
     * whether reaching zero should end that player's turn.
     */
    public final boolean[] seatActive = new boolean[4];
    /**
     * Shared loader instance, taken once when the activity object is built.
     *
     * Single shared loader from ImageLoader2.getInstance(); resetTeamSlot uses it to reload the
     * avatar of the seat it clears.
     *
     * Shared image loader, used by showPlayers to fetch each player's avatar into the seat's
     * ImageView while that seat's progress bar is passed along with it.
     */
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public boolean firstLoad = true;
    /**
     * Seventeen slots, matching boardButton1 to boardButton17 above. The slots stay null until
     * something fills them.
     */
    public final Button[] boardButtons = new Button[17];
    /**
     * Four seat groups of four entries each, all null when created.
     */
    public final PlayerSeat[] firstSeatGroup = new PlayerSeat[4];
    public final PlayerSeat[] secondSeatGroup = new PlayerSeat[4];
    public final PlayerSeat[] thirdSeatGroup = new PlayerSeat[4];
    public final PlayerSeat[] fourthSeatGroup = new PlayerSeat[4];
    /**
     * Shared manager instance. reconnectCheck reads its socket field.
     */
    public final GameManager gameManager = GameManager.getInstance();
    public final boolean[] seatConnected = new boolean[4];
    public final boolean[] seatExited = new boolean[4];
    /**
     * One move number per seat, all starting at zero.
     */
    public int[] moveNumbers = {0, 0, 0, 0};
    public long lastClickTime = 0L;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity. On Android that is the main thread, so runnables posted here run on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Token size, read by other classes through getTokenWidth and getTokenHeight.
     *
     * Written into each token's existing layout params just before a normal step.
     *
     * These are only the starting values. resizeViews overwrites tokenWidth with scaleHeight(40)
     * and derives tokenHeight at the 40:70 ratio before any token is sized.
     *
     * Full-size token dimensions used for layout params. Grouped tokens are shrunk by dividing
     * these, for example 40 / 1.4f gives 28 and 70 / 1.4f gives 50.
     */
    public int tokenWidth = 40;
    public int tokenHeight = 70;
    /**
     * All four seat indexes start at 0. The undo listener uses firstSeat to index seatActive, so
     * until it is assigned, the check looks at seat 0.
     */
    public int firstSeat = 0;
    public int secondSeat = 0;
    public int thirdSeat = 0;
    public int fourthSeat = 0;
    public Handler animationHandler = new Handler();
    /**
     * Read from outside through isAnimating.
     */
    public boolean animating = false;
    public boolean boardLocked = false;
    /**
     * Duration of 400, separate from the 400 ms touch debounce used in the undo listener.
     */
    public int animationDuration = 400;
    public final ImageView[] firstHomeIcons = new ImageView[4];
    public final ImageView[] secondHomeIcons = new ImageView[4];
    public final ImageView[] thirdHomeIcons = new ImageView[4];
    public final ImageView[] fourthHomeIcons = new ImageView[4];
    public final ImageView[] bonusImages = new ImageView[5];
    public long lastUndoTouchTime = 0L;
    /**
     * Set when "_ip" equals 1. While seats remain empty, it chooses the invite-players text over
     * the waiting text.
     */
    public boolean hasTimeBankStarted = false;
    public boolean layoutFrozen = false;
    public int turnCounter = 0;
    public boolean pendingJourney = false;
    /**
     * Gates the token placement in handleTableInfo so it runs once. It is set to false after
     * placing tokens and back to true when "tst" is present but not "RoundStarted".
     */
    public boolean canUseTimeBank = true;
    /**
     * 45000 ms is the same 45 seconds held as whole seconds in currentTurnSeconds and turnSeconds.
     * If the turn length changes, all four values must be changed together.
     *
     * 45000 ms equals 45 s, which matches the starting currentTurnSeconds, and remainingMillis
     * starts at the same full amount.
     *
     * Full turn length in milliseconds; startTurnTimer overwrites it from getTurnTimeout, and the
     * 45000 default matches currentTurnSeconds.
     */
    public float totalTimeMs = 45000.0F;
    /**
     * Overwritten in startTimeBank with the configured time-bank length in milliseconds before it
     * is used to size each gauge step.
     */
    public float remainingMillis = 45000.0F;
    /**
     * Both turn counters start at 45 and are lowered one step at a time by their own decrement
     * helpers. They share no code, so each must be decremented separately.
     *
     * Whole seconds left in the current turn; startTurnTimer seeds it and the tick task lowers it
     * by one every ten ticks.
     */
    public int currentTurnSeconds = 45;
    public int turnSeconds = 45;
    public int placementCount = 0;
    public int gemCount = 0;
    public float swipeStartX = 0.0F;
    public float swipeStartY = 0.0F;
    public float swipeProgress = 0.0F;
    /**
     * A value of -1 in these two indexes means no selection has been recorded yet.
     *
     * Receives the table's "Timer" value when a turn is restored. It is clamped to 0 when the time
     * bank is running and Timer is not positive.
     *
     * Pending seconds for the next turn timer; -1 means none, and setPlayerTurn resets it to -1
     * after using it.
     */
    public int lastSelectedIndex = -1;
    /**
     * Group code of the seat whose turn was last set, or -1 before the first turn.
     */
    public int selectedIndex = -1;
    /**
     * Set from the payload's "rjt" flag. When true, handleTableInfo takes the rejoin path: it
     * resets empty team slots and refreshes all four score texts.
     */
    public boolean isShuffling = false;
    /**
     * Starts as an empty array rather than null, so appending to it needs no null check.
     *
     * Passed to reloadPlayers at the start of playHomeAnimation whenever it is not null.
     *
     * resetGame sets this to null rather than to an empty array, so code that reads it after a
     * reset has to handle null.
     */
    public JSONArray moveLog = new JSONArray();
    /**
     * Time stamp shared by all four handlers. A tap on any token within 400 ms of the last accepted
     * tap on any token is ignored.
     *
     * Zero until a move time is recorded.
     */
    public long lastMoveTime = 0L;
    public boolean firstSlide = true;
    public boolean isWatchingVideo = false;
    public boolean[] seatFinished = new boolean[4];
    /**
     * Per-seat counters keyed by seat index. Both maps start empty, so a lookup for a seat that
     * was never stored returns null, not zero.
     *
     * seatTurnCounts and bonusMap are keyed by server seat index and filled from each entry's
     * "TCount" and "tbl" values, which default to 0.
     *
     * Turn count per server seat number, taken from ui.TCount; a later entry for the same seat
     * replaces the earlier value.
     *
     * Turn count per seat index, filled from the TCount field of message 1014.
     *
     * Maps a seat index to a count. In updateSeatTurn, 1 ticks easyRadio, 2 also ticks
     * mediumRadio, and 3 or more ticks all three.
     *
     * Maps a seat to a turn count; a seat with no entry never gets the die highlight in
     * startTimeBank.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    /**
     * The map is final, so the same HashMap instance is used for the life of the screen.
     * getBonusMap returns that live instance, and any entries callers add or remove change this
     * screen's state directly.
     *
     * Seat index to the tbl value received in an END time bank event.
     *
     * Value of the optional tbl field per seat index from message 1014, stored as 0 when the field
     * is absent.
     *
     * Maps a seat index to the "tbl" seconds from the latest tbdata entry for that seat,
     * defaulting to 0. updateSeatTurn shows this as mm:ss in place of the time bank timer.
     */
    public final Map<Integer, Integer> bonusMap = new HashMap<>();
    /**
     * A value of -1 means no game version has been set yet.
     */
    public long gameVersion = -1L;
    /**
     * Collects the subscriptions created by requestRoundResult and fetchGameState.
     */
    public final CompositeDisposable eventBus = new CompositeDisposable();

    /**
     * Listener attached to the seat controls. It only watches touches and shows warnings; it never
     * takes over the gesture.
     */
    public final View.OnTouchListener undoTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Logs every touch, including those the debounce below drops.
            PlayingScreenNinja.this.logDebug( "Touched on undobutton :::: 11111 ");
            // Uses elapsedRealtime, which only moves forward, so changing the device clock cannot
            // defeat the debounce. For example, with the last accepted touch at 1000 ms, a touch
            // at 1300 ms is dropped (300 < 400). A touch at 1450 ms is accepted because the stored
            // time is still 1000.
            long time = SystemClock.elapsedRealtime();
            if (time - getLastTapTime(PlayingScreenNinja.this) < 400L) {
                return false;
            }
            // The time is only stored for accepted touches, so a fast run of taps cannot keep
            // pushing the window forward.
            setLastTapTime(PlayingScreenNinja.this,SystemClock.elapsedRealtime());
            // Each branch matches the touched view to one control and checks seatActive at the
            // index returned by the paired getter. If that seat is not active, a not-your-turn
            // message is shown. A view that matches none of the four branches gets no check.
            if (v == getShurikenImage(PlayingScreenNinja.this)) {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                if (!ninja.seatActive[getFirstSeat(ninja)]) {
                    invokeShowStatusMessage(PlayingScreenNinja.this, getString(com.bros.block.R.string.oops_not_your_turn));
                }
            } else if (v == getBombImage(PlayingScreenNinja.this)) {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                if (!ninja.seatActive[getBottomRightSeat(ninja)]) {
                    invokeShowStatusMessage(PlayingScreenNinja.this, getString(com.bros.block.R.string.oops_not_your_turn));
                }
            } else if (v == getDropTargetImage(PlayingScreenNinja.this)) {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                if (!ninja.seatActive[getBluePlayerIndex(ninja)]) {
                    invokeShowStatusMessage(PlayingScreenNinja.this, getString(com.bros.block.R.string.oops_not_your_turn));
                }
            } else if (v == getCardBackImage(PlayingScreenNinja.this)) {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                if (!ninja.seatActive[getCardIndex(ninja)]) {
                    invokeShowStatusMessage(PlayingScreenNinja.this, getString(com.bros.block.R.string.oops_not_your_turn));
                }
            }
            // Every path returns false, so the event is never consumed and the view's normal click
            // and touch handling still runs after the warning.
            return false;
        }
    };

    /**
     * Starts as an empty string, not null.
     *
     * Forwarded to the winner screen as the shareCode extra.
     */
    public String shareCode = "";
    public float sixCounterRemaining = 0.0F;
    /**
     * Clock time, in milliseconds, used to compute how much turn time has already passed; -1 means
     * not recorded.
     *
     * Stays -1 until a turn-start message carries "turnStartTime".
     */
    public long lastSwipeTime = -1L;
    /**
     * onResume checks the board and may send the GTI event only while this is false.
     *
     * While true, showMessageTimer skips the balance and banner update, and message 1015 updates
     * the balance text directly instead of animating chips.
     */
    public boolean isConfirmed = false;
    /**
     * Starts true, unlike the other state flags here, which start false.
     */
    public boolean isAwaiting = true;
    public int turnColor = -1;
    public boolean isInventoryEnabled = false;
    /**
     * True between a startLoader message (70) and a finishLoader message (71); the delayed
     * reconnect check and the dialog auto-dismiss act only while it holds.
     */
    public boolean isBossMode = false;
    public boolean isGameStarted = true;
    public boolean isMuted = false;
    /**
     * isPaused silences every sound in onPlayerTurn; isChipsReady is part of the move-sound gate
     * for teams 100 and 300 only.
     *
     * While true, the local seat's turn starts without sound or vibration.
     */
    public boolean isPaused = false;
    public boolean isGameOver = false;
    public boolean fragmentOnTop = false;
    public int savedDelay = 0;
    public int activeTokenIndex = -1;
    public JSONArray pendingMoves = new JSONArray();
    public JSONArray pendingEvents = new JSONArray();
    public int spanCount = 8;
    /**
     * Starts enabled. setAutoPlayEnabled changes it.
     */
    public boolean autoPlayEnabled = true;
    public int selectedSeat = -1;
    /**
     * Set by onResume each time it finds the backup socket null. A second resume with the socket
     * still null starts another thread and replaces this reference.
     */
    public Thread reconnectThread = null;

    // Reports when the reconnect / please-wait dialog is still showing
    /**
     * Only logs, as a SocketException, that the waiting dialog is still visible, together with the
     * socket and network connection states. It does this only in boss mode with a socket present,
     * and it catches everything so the runnable itself never throws.
     */
    // Reports a connecting dialog that is still visible after the delay
    public final Runnable reconnectCheck = () -> {
        try {
            // Nothing is logged unless isBossMode is set and a socket exists. When a report is
            // made, it records both the socket's connection state and the device's network state.
            if (isBossMode && gameManager.gameSocket != null) {
                ErrorLogger.log(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + gameManager.gameSocket.isConnected() + " -- Net Connected = "
				+ ZupeeApplication.isNetworkConnected()));
            }
		} catch (Exception e) {
            // Exceptions are logged here instead of escaping run(), whatever thread or handler
            // runs the check.
            ErrorLogger.log(e);
		}
	};

    /**
     * Two-element int buffer, allocated once and reused instead of creating a new array.
     */
    public int[] coords = new int[2];

    /**
     * Touch listener for the play area. It only does work when getCurrentTurnColor reports 300. For
     * any other index, or for touches at zero or negative coordinates, it returns false and lets
     * the event pass on.
     */
    public View.OnTouchListener gameTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PlayingScreenNinja ninja = PlayingScreenNinja.this;
			// While muted, every touch first calls setPanelVisible with false and seat -1, even
			// when the rest of the listener does nothing.
			if (ninja.isMuted) {
				setHighlight(ninja, false, -1);
			}
			// Falls back to 25 when the application's configured sensitivity cannot be read. The
			// exception is logged and the touch is still handled with the default.
			int minimumTapSensitivity = 25;
			try {
				minimumTapSensitivity = ((ZupeeApplication) PlayingScreenNinja.this.getApplicationContext()).analyticsHelper.tokenTapSensitivity;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			// A token's touch is relative to the token; its position makes it relative to the board,
			// where the buttons below are measured.
			float curX = v == llBoardFrameLayout ? event.getX() : v.getX() + event.getX();
            float curY = v == llBoardFrameLayout ? event.getY() : v.getY() + event.getY();
            // A coordinate of exactly 0 fails the check, so touches on the top or left edge are
            // ignored.
            if (event.getX() > 0 && event.getY() > 0 && getCurrentTurnColor(PlayingScreenNinja.this) != -1) {
                if (getCurrentTurnColor(PlayingScreenNinja.this) == 300) {
                    // The frozen flag stops a second touch from being handled while this one is
                    // being tested. It is set before the hit tests, and every exit below clears
                    // it: each matched button and the no-match path.
                    if (getFrozen(PlayingScreenNinja.this)) {
                        return false;
                    }
                    setFrozen(PlayingScreenNinja.this, true);

                    // A tap near a visible button counts as a click on it
                    float pauseX = getPauseButton(PlayingScreenNinja.this).getX();
                    // Each button's box is widened by the sensitivity on every side, and the
                    // checks exclude the edges. For example, with getX 100, width 50 and
                    // sensitivity 25, a touch is accepted only when x is between 75 and 175.
                    float pauseXw = getPauseButton(PlayingScreenNinja.this).getX() + getPauseButton(PlayingScreenNinja.this).getWidth();
                    float pauseY = getPauseButton(PlayingScreenNinja.this).getY();
                    float pauseYw = getPauseButton(PlayingScreenNinja.this).getY() + getPauseButton(PlayingScreenNinja.this).getHeight();

                    if (curX > (pauseX - (float)minimumTapSensitivity) && curX < (pauseXw + (float)minimumTapSensitivity) && curY > (pauseY - (float)minimumTapSensitivity) && curY < (pauseYw + (float)minimumTapSensitivity)) {
                        // Visibility is checked after position, so a hidden button does not take
                        // the tap and the next button is tested. The order is pause, resume, quit,
                        // retry, so where widened boxes overlap, the first visible match wins.
                        if (getPauseButton(PlayingScreenNinja.this).getVisibility() == View.VISIBLE) {
                            setFrozen(PlayingScreenNinja.this, false);
                            // The flag is cleared before performClick, so the click handler runs
                            // with the screen unfrozen. Returning true consumes the event so the
                            // touched view does not handle it as well.
                            getPauseButton(PlayingScreenNinja.this).performClick();
                            return true;
                        }
                    }

                    // Same widened hit test as for pause, applied to the resume button.
                    float resumeX = getResumeButton(PlayingScreenNinja.this).getX();
                    float resumeXw = getResumeButton(PlayingScreenNinja.this).getX() + getResumeButton(PlayingScreenNinja.this).getWidth();
                    float resumeY = getResumeButton(PlayingScreenNinja.this).getY();
                    float resumeYw = getResumeButton(PlayingScreenNinja.this).getY() + getResumeButton(PlayingScreenNinja.this).getHeight();

                    if (curX > (resumeX - (float)minimumTapSensitivity) && curX < (resumeXw + (float)minimumTapSensitivity) && curY > (resumeY - (float)minimumTapSensitivity) && curY < (resumeYw + (float)minimumTapSensitivity)) {
                        if (getResumeButton(PlayingScreenNinja.this).getVisibility() == View.VISIBLE) {
                            setFrozen(PlayingScreenNinja.this, false);
                            getResumeButton(PlayingScreenNinja.this).performClick();
                            return true;
                        }
                    }

                    // Same widened hit test, applied to the quit button.
                    float quitX = getQuitButton(PlayingScreenNinja.this).getX();
                    float quitXw = getQuitButton(PlayingScreenNinja.this).getX() + getQuitButton(PlayingScreenNinja.this).getWidth();
                    float quitY = getQuitButton(PlayingScreenNinja.this).getY();
                    float quitYw = getQuitButton(PlayingScreenNinja.this).getY() + getQuitButton(PlayingScreenNinja.this).getHeight();

                    if (curX > (quitX - (float)minimumTapSensitivity) && curX < (quitXw + (float)minimumTapSensitivity) && curY > (quitY - (float)minimumTapSensitivity) && curY < (quitYw + (float)minimumTapSensitivity)) {
                        if (getQuitButton(PlayingScreenNinja.this).getVisibility() == View.VISIBLE) {
                            setFrozen(PlayingScreenNinja.this, false);
                            getQuitButton(PlayingScreenNinja.this).performClick();
                            return true;
                        }
                    }

                    // Last button tried. A tap that falls inside several widened boxes reaches it
                    // only if every earlier match was hidden.
                    float retryX = getRetryButton(PlayingScreenNinja.this).getX();
                    float retryXw = getRetryButton(PlayingScreenNinja.this).getX() + getRetryButton(PlayingScreenNinja.this).getWidth();
                    float retryY = getRetryButton(PlayingScreenNinja.this).getY();
                    float retryYw = getRetryButton(PlayingScreenNinja.this).getY() + getRetryButton(PlayingScreenNinja.this).getHeight();

                    if (curX > (retryX - (float)minimumTapSensitivity) && curX < (retryXw + (float)minimumTapSensitivity) && curY > (retryY - (float)minimumTapSensitivity) && curY < (retryYw + (float)minimumTapSensitivity)) {
                        if (getRetryButton(PlayingScreenNinja.this).getVisibility() == View.VISIBLE) {
                            setFrozen(PlayingScreenNinja.this, false);
                            getRetryButton(PlayingScreenNinja.this).performClick();
                            return true;
                        }
                    }

                    // No visible button was near the touch: the flag is cleared so the next touch
                    // is tested, and the event is not consumed.
                    setFrozen(PlayingScreenNinja.this, false);
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * None of the view and animation fields from here on has an initializer. Each stays null, and
     * each matching static getter returns null, until the field is assigned.
     */
    public ImageView overlayImage;
    public ImageView leftIndicatorImage;
    public ImageView rightIndicatorImage;
    public ConstraintLayout contentLayout;
    /**
     * Text views read or filled by the tip and message code; hintLabel, bottomRightLabel and
     * blueInviteText supply the name prefix of the tip shown for other seats.
     */
    public TextView messageText;
    /**
     * Starts at 0.0F as a float default and is only read back through getAngleOffset in the code
     * shown.
     */
    public float angleOffset;
    public ImageView itemImageOne;
    public TextView labelOne;
    public ImageView itemImageTwo;
    public TextView labelTwo;
    public ImageView itemImageThree;
    public TextView labelThree;
    public ImageView itemImageFour;
    public TextView labelFour;
    public ImageView itemImageFive;
    public TextView resultTextOne;
    public TextView labelFive;
    public ImageView itemImageSix;
    public TextView resultTextTwo;
    public ImageView slotImageOne;
    public ImageView slotImageTwo;
    public RelativeLayout bottomPanel;
    public ProgressBar playerProgressBarOne;
    public ImageView slotImageThree;
    public RadioButton optionButtonOne;
    public ProgressBar playerProgressBarTwo;
    public ImageView slotImageFour;
    public RadioButton optionButtonTwo;
    public ProgressBar playerProgressBarThree;
    public ImageView slotImageFive;
    public RadioButton optionButtonThree;
    public ProgressBar playerProgressBarFour;
    public LinearLayout resultContainer;
    public ImageView slotImageSix;
    public ConstraintLayout overlayLayout;
    public ImageView slotImageSeven;
    public ImageView extraImageOne;
    public LottieAnimationView resultLottieView;
    public ImageView extraImageTwo;
    public CircularProgress turnProgressOne;
    public LottieAnimationView primaryLottieView;
    public CircularProgress turnProgressTwo;
    public ImageView extraImageThree;
    public LottieAnimationView secondaryLottieView;
    public CircularProgress turnProgressThree;
    public FrameLayout overlayFrame;
    public CircularProgress turnProgressFour;
    public ImageView extraImageFour;
    public CircularProgress bankProgressOne;
    public ImageView avatarImageOne;
    public LinearLayout rowLayoutOne;
    public CircularProgress bankProgressTwo;
    public ImageView avatarImageTwo;
    public LinearLayout rowLayoutTwo;
    public CircularProgress bankProgressThree;
    public ImageView avatarImageThree;
    public LinearLayout rowLayoutThree;
    public Button actionButtonOne;
    public CircularProgress bankProgressFour;
    public ImageView avatarImageFour;
    public LinearLayout rowLayoutFour;
    public Button actionButtonTwo;
    public RelativeLayout playerPanelOne;
    public Button actionButtonThree;
    public RelativeLayout playerPanelTwo;
    public Button actionButtonFour;
    public RelativeLayout playerPanelThree;
    /**
     * This Rect is declared without an initializer, so it must be assigned before anything calls
     * methods on it.
     */
    public Rect hitRect;
    public RelativeLayout playerPanelFour;
    public TextView statusText;
    public Animation animationOne;
    public TextView infoTextOne;
    public Animation animationTwo;
    public TextView infoTextTwo;
    public Animation animationThree;
    public TextView infoTextThree;
    public Animation animationFour;
    public TextView infoTextFour;
    public ImageView backgroundImage;
    public ProgressBar loadingProgressBar;
    /**
     * Fetched once per screen instance when the object is constructed. It is final, so
     * getGameSession always returns that same reference for the life of the instance.
     *
     * Process-wide singleton from GameManager.getInstance(), so changes made here, such as
     * roundWon and reset() in fetchGameState, reach every holder of the instance.
     *
     * Shared session singleton. handleTableInfo stores the table id, the parsed TableData, and the
     * error code and message in it.
     *
     * Supplies screenWidth and screenHeight for scaleWidth and scaleHeight.
     *
     * Singleton shared with the rest of the game; tableState.getTable() may be null, so most
     * methods here check it before use.
     *
     * Shared game manager; the code uses its socket for reconnect reporting and its game store to
     * filter messages by table id.
     */
    public final GameManager gameSession = GameManager.getInstance();
    /**
     * All four seat indices start at 0, so until they are assigned every seatOccupied check reads
     * slot 0.
     *
     * Seat index (0-3) of the group 300 seat; it must stay in range, because it indexes seatActive
     * and the invite flags directly.
     *
     * bottomSeat, bluePlayerIndex, cardIndex and bottomRightSeat index seatOccupied and select
     * avatarSeat300, avatarSeat400, avatarSeat100 and avatarSeat200 in that order.
     *
     * Index of the local player's seat. Messages 5023 and 1014 compare the incoming seat index
     * against it to decide whether the local user acts.
     *
     * The four seat indices below all start at 0. Until they are assigned distinct values, every
     * seat check in this class matches the first branch.
     *
     * Seat numbers compared in showTimeBankTip to decide which panel the tip is anchored to;
     * activeZone2 records the start index of the latest animateMove call.
     */
    public int bottomSeat = 0;
    /**
     * Seat index of the group 200 seat.
     */
    public int bottomRightSeat = 0;
    /**
     * The integer state below starts at explicit values, so reads made before any setter runs see
     * 0 here.
     *
     * Seat index of the group 100 seat.
     */
    public int cardIndex = 0;
    /**
     * Seat indices that resetTeamSlot compares with the user id. Together with bottomRightSeat
     * they all start at 0, and when two hold the same value only the first matching branch runs
     * (bluePlayerIndex, then cardIndex, then bottomRightSeat).
     *
     * Seat index of the group 400 seat.
     */
    public int bluePlayerIndex = 0;
    public boolean isChipsReady = false;
    /**
     * Starts at 400. No helper shown exposes or changes it.
     *
     * The default of 400 is overwritten on every table-info call with the configured rotate-dice
     * time minus 100.
     *
     * Set to 400 again in onCreate and logged there.
     */
    public int diceRollDelay = 400;
    /**
     * Starts at 0L and is replaced only through setLastTapTime in the code shown.
     */
    public long lastTapTime = 0L;
    public int currentTurn = 0;
    public float dragOffsetY = 0.0F;
    /**
     * resetGame formats this into scoreText using the device's currency code; it starts at 0.
     */
    public float balance = 0.0F;
    /**
     * Starts at -1 rather than 0. A read made before the first assignment can tell "no colour set
     * yet" apart from index 0.
     *
     * Group code passed to the latest setPlayerTurn call.
     *
     * -1 means no current turn, which refreshMoveList treats like another seat's turn.
     */
    public int currentTurnColor = -1;
    /**
     * Starts false and is changed only through setFrozen among the helpers shown.
     */
    public boolean frozen = false;
    /**
     * The only boolean here that starts true.
     */
    public boolean autoAdvance = true;

    /**
     * Four entries read by getDiceValue with an index from 0 to 3, the range toDieIndex produces.
     *
     * One value per seat, written in this code only through setZoneValue; the array length of four
     * bounds the seat index.
     */
    public int[] diceValues = {0, 0, 0, 0};

    /**
     * boardSize is passed as piece 1's start X, paired with bottomPiece1Y, so changing it also moves
     * where that token starts.
     *
     * Used as the home slot's X for piece 9; at 104 it equals bottomPiece2X, so pieces 9 and 10
     * share a column.
     */
    public int boardSize = 104;
    public int angleLimit = 180;
    /**
     * bottomSeat, cardIndex, bottomRightSeat and bluePlayerIndex hold the server seat numbers
     * assigned to the 300, 100, 200 and 400 quadrants. All four start at 0, so until they are set
     * every seat matches bottomSeat first. currentRound is compared with the count of occupied
     * seats in revealZone.
     *
     * All four positions start at seat index 0, so until they are assigned every position-based
     * lookup refers to seat 0.
     */
    public int boardHeight = 104;
    public boolean serverTurnStartTime = false;

    /**
     * Views for the red seat's four pieces.
     */
    public Button seat1Button, seat2Button, seat3Button, seat4Button;
    /**
     * Views for the green seat's pieces; the fourth green piece is drawn by actionButton2, not by
     * a fourth baseButton.
     */
    public Button baseButton0, baseButton1, baseButton2, actionButton2;
    /**
     * Button n is driven by redPieces[n-1] and registers player id 8+n on path nodes (9, 10, 11, 12);
     * the highlight pass maps seat ids back to buttons with the same numbering.
     *
     * Views for the yellow seat's four pieces.
     */
    public Button bottomPiece1, bottomPiece2, bottomPiece3, bottomPiece4;
    /**
     * Views drawn for the blue seat's four pieces, moved with setX and setY onto bottomPlayers
     * nodes or onto the bottomSeat margin coordinates.
     */
    public Button bottomRowButton1, bottomRowButton2, bottomRowButton3, bottomRowButton4;

    public ConstraintLayout boardLayout, boardLayout2, constraintLayoutV;
    public ConstraintLayout boardLayout3, boardLayout4;

    public CircularProgress turnTimer2, bottomLeftRing, blueProgress2, comboGauge;

    public ImageView turnIndicator, bombImage, bottomLeftDice, bottomLeftBadge, cardBackImage, dieHighlight;

    public GameConfig configProvider;

    public Button chatButton;

    /**
     * Set by useTimeBank the first time it raises the stored time bank, so the increment happens
     * once while this flag stays true.
     */
    public boolean isRotated = false;
    /**
     * Starts at -1; updateHistory appends whatever value it holds at call time.
     *
     * Index of the last moveHistory entry already counted; -1 means none has been counted yet.
     *
     * Start of the visible move range; -1 means none counted yet, and refreshMoveList advances it.
     *
     * Move index taken from the response of message 2777; -1 until the first such response
     * arrives.
     *
     * Stays -1 until the server sends a selected index for the bottom seat's turn.
     */
    public int lastCountedIndex = -1;
    public int activeZone2;

    /**
     * Grows by one entry per updateHistory call and is handed to cardAdapter as a whole each time.
     */
    public JSONArray pendingArray = new JSONArray();

  /* ------------------------------------------------------------------
   * FIELDS
   * ------------------------------------------------------------------ */

  /**
   * Start coordinates for pieces 2 and 3. They are passed to animateMove as both the source point
   * and the return spot when a 6 brings a token onto the path.
   *
   * Overwritten in initTrackPaths with bottomPath index 1; boardSize takes that node's X value.
   *
   * These pair with bottomPiece1Btn to bottomPiece4Btn by matching number.
   *
   * Start-area coordinates for yellow pieces, used in matching order, bottomPiece1X/Y for piece
   * 0 through bottomPiece4X/Y for piece 3.
   */
  public int bottomPiece2X = 104;
  public int bottomPiece2Y = 470;
  public int bottomPiece3X = 180;
  public int bottomPiece3Y = 470;
  public int bottomPiece1Y = 546;

  /**
   * Start coordinates for piece 4, used the same way as the piece 2 and 3 values above.
   */
  public int bottomPiece4X = 180;
  public int bottomPiece4Y = 546;

  /**
   * bottomPath is indexed by a token's current position. The other three lists are searched with
   * indexOf for the landing node, so a match depends on PathNode equality, and the players of each
   * matching node are gathered for capture reporting.
   *
   * Path nodes walked by pieces 9 to 12 (group 300).
   */
  public ArrayList<PathNode> bottomPath;
  /**
   * Each path list pairs with one token array in findPlayerById and is indexed by that token's
   * current position: topPlayers with armPieces, bottomPlayers with bluePieces, bottomPath with
   * redPieces and fourPathNodes with basePieces.
   *
   * Path cell lists by team code: topPlayers is team 100, fourPathNodes team 200, bottomPath
   * team 300 and bottomPlayers team 400. onPlayerTurn compares a cell of the mover's list
   * against every cell of the other three.
   *
   * After initTrackPaths, topPlayers comes from cellBounds, fourPathNodes from team200Coords,
   * bottomPlayers from team400Coords and bottomPath from onePlayerCoords, with 58 nodes each.
   *
   * setMoreKukriAtSamePlace picks one of these lists by team code (100, 200, 400, 300 in field
   * order). It then searches all four for the same node, so one node may sit in more than one
   * list.
   *
   * Path nodes walked by pieces 1 to 4 (group 100); removePlayerAnimated indexes it with the
   * position passed in.
   */
  public ArrayList<PathNode> topPlayers;
  /**
   * Path nodes walked by pieces 5 to 8 (group 200).
   */
  public ArrayList<PathNode> fourPathNodes;
  /**
   * Path nodes walked by pieces 13 to 16 (group 400).
   */
  public ArrayList<PathNode> bottomPlayers;

  /**
   * When true, startChipAnimation creates nothing, and a delayed stage already pending hides its
   * chips and only refreshes scoreText.
   */
  public boolean isAnimating = false;

  // HELPERS
  public ConnectingDialog boardHelper;

  // TEXT VIEWS
  public TextView statusText2;

  /**
   * Fraction of the turn still left, from 1 down to 0, seeded by startTurnTimer.
   */
  public float dragOffsetX = 0;
  /**
   * Holds "stt", and optInt gives 0 when the key is absent. getTurnTimeout falls back to the
   * configured timer when this is 0 or negative.
   */
  public int lastSeatIndex = 0;

    public FlowLayout mainFlowView;
    public ConstraintLayout l_board_frame_game_content_2;
    public ConstraintLayout l_board_frame_game_content_3;
    public ConstraintLayout rightLayout;
    public TextView current_value;
    public Button lowerHomePiece;
    public Button lowerExitPiece;
    public Button lowerStartPiece;
    public Button lowerEndPiece;
    public Button blueFirstPiece;
    public Button blueSecondPiece;
    public CircularProgress circularProgressOne;
    public FrameLayout flTableEndList;
    public TextView txt_timer;
    public LottieAnimationView lottieView;
    public ConnectingDialog connectingOverlay;
    public Button blueThirdPiece;
    public Button blueFourthPiece;
    public Button leftTopPiece;
    public Button leftBottomPiece;
    public Button leftHomePiece;
    public Button leftExitPiece;
    public Button bottomLeftPiece;
    public Button bottomRightPiece;
    public boolean mIsMttGame;
    public Button topRightPiece;
    public Button topLeftPiece;
    public TextView txt_cards;
    public CountDownTimer countDownTimer;
    /**
     * The four piece arrays each hold one seat's pieces, indexed by the message's kukari value
     * 0..3.
     *
     * Four token slots per on-screen position. Slots may be null, and findPlayerById skips those.
     *
     * Pieces of team 100; resetTeamSlot replaces all four slots with new seats whose ids are 1 to
     * 4.
     *
     * Each array holds four pieces; in canAnyPieceMove, piece k of a group is always checked
     * together with the k-th button of the same group.
     *
     * Seats for pieces 1 to 4; removePlayerAnimated passes it with a 0-3 index, which is the piece
     * id minus 1.
     *
     * Piece state for the seat matched by bottomSeat; element i tracks the same piece that
     * bottomPiece(i+1) draws, and movePieces reads isReachHome on it right after setting the
     * position.
     *
     * Four piece slots per team, filled by setUpPlayers: armPieces for team 100 with ids 1 to 4,
     * basePieces for 200 with 5 to 8, redPieces for 300 with 9 to 12 and bluePieces for 400 with
     * 13 to 16. Entries stay null until that team's position is found occupied.
     *
     * Four pieces for the seat at cardIndex. handleTurnStarted compares piece j here with entry j
     * of that seat's "dvp" array.
     *
     * The four piece arrays start with null entries; updateScoreText reads every slot, so scoring
     * before the arrays are filled throws and is reported.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    /**
     * Pieces of team 400, replaced on reset with ids 13 to 16.
     *
     * Seats for pieces 13 to 16, indexed by piece id minus 13.
     *
     * Piece state for the seat matched by bluePlayerIndex, paired index for index with
     * bottomRowButton1 to bottomRowButton4.
     *
     * Four pieces for the seat at bluePlayerIndex. These are checked against "dvp" the same way as
     * the other seats' pieces.
     */
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    /**
     * Pieces of team 200, replaced on reset with ids 5 to 8.
     *
     * Seats for pieces 5 to 8, indexed by piece id minus 5.
     *
     * Piece state for the seat matched by bottomRightSeat, paired with baseButton0, baseButton1,
     * baseButton2 and then actionButton2 for the fourth piece.
     *
     * Four pieces for the seat at bottomRightSeat.
     */
    public final PlayerSeat[] basePieces = new PlayerSeat[4];
    /**
     * The shared GameManager; its h field is the screen height used by scaleToScreen.
     */
    public final GameManager manager = GameManager.getInstance();
    /**
     * Set to null by clearHandlerCallbacks, so later users must check for null.
     */
    public Handler mHandler = new Handler();

    /**
     * Fixed board coordinates; the move code passes each piece's pair to animateMove as its home
     * spot.
     *
     * Default positions only; initTrackPaths overwrites these lower* fields with topPlayers index
     * 1, so the literals matter only before that call.
     *
     * Fixed pixel coordinates, passed straight to setX and setY, for red pieces sitting in their
     * start area; lowerStart goes to piece 0, lowerHome to piece 1, lowerExit to piece 2 and
     * lowerEnd to piece 3.
     */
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
    /**
     * Size applied to a piece's layout params before it moves along a path.
     */
    public int pieceWidth = 40;
    public int pieceHeight = 70;
    public boolean isMoveTokenAnimation = false;
    public int turnTimeInSec = 45;
    public int escapRun = 0;
    public int listCurrentIndex = 0;
    public float startX = 0.0F;
    public float deltaX = 0.0F;
    /**
     * Gates the second pass in PlayTokenAnimationIntheLat that re-applies the reported position
     * and refreshes the score text.
     */
    public boolean canStartCountdown = false;
    /**
     * Replaced whenever a move message carries a tbdata array.
     */
    public JSONArray tableDataArray = new JSONArray();
    /**
     * When false, move messages are logged and dropped without moving anything.
     */
    public boolean isCanMoveTokenAnimation = true;
    public int indexNew = -1;
    public JSONArray scoreHistory = new JSONArray();
    public JSONArray pl_arr = new JSONArray();

    /**
     * The four avatars follow the position codes 100 to 400 that bindTokenClicks, setPlayerTurn
     * and updateScoreText receive. handleTableInfo makes them clickable only when the user is not
     * rejoining.
     *
     * Avatar views keyed by the same seat codes that showPlayers passes to setUpPlayers: 300
     * yellow, 200 green, 400 blue, 100 red.
     */
    public ImageView avatarSeat300;
    public ImageView avatarSeat200;
    public ImageView avatarSeat400;
    public ImageView avatarSeat100;
    public FlowLayout flowLayout;
    public TextView scoreText;
    public TextView roundLabel;
    public LinearLayout buttonRow;
    public float progressIncrement;
    public RelativeLayout blueInviteLayout;
    public GridLayoutManager gridLayoutManager;
    public TextView bottomLeftMoverLabel;
    public TextView bottomRightMoverLabel;
    public TextView seatLabelThree;
    public TextView comboText;
    public TextView blueScoreText;
    public ImageView diceImage;
    public TextView timerLabel;
    public TextView turnLabel;
    public CircularProgress chargeGauge;
    public RelativeLayout chipsContainer;
    public ConnectivityDialog chatDialog;
    /**
     * Keyed by the seat count as a string, for example "4", with the payout map parsed from
     * "payoutDistribution". The map is replaced each time a payload carries that key.
     */
    public Map<String, Map<String, Float>> configMap;
    /**
     * Indexed by server seat index 0 to 3. handleTableInfo clears it and rebuilds it from the
     * payload entries, and the mover labels, rejoin handling and findPlayerById all read it.
     *
     * Indexed by server seat number. revealZone sets an entry when that seat's player appears and
     * counts the true entries to decide whether everyone has joined. No method here ever resets an
     * entry to false.
     *
     * Indexed by bottomSeat, bluePlayerIndex, cardIndex and bottomRightSeat, not by a fixed colour
     * order, so which slot is read depends on those fields.
     *
     * Marks which seat numbers showPlayers has filled; it is indexed by the seat index fields, so
     * those must stay in 0 to 3.
     *
     * Each true entry adds eight chips to startChipAnimation, so the chip arrays hold 8 times the
     * number of true entries.
     *
     * Indexed by server seat index 0 to 3. setUpPlayers reads it, and handleUserLeft clears an
     * entry and then counts the remaining true entries to detect a lone player.
     *
     * Per-seat occupancy for seats 0 to 3; message 1013 shows a mover label only for occupied
     * seats.
     */
    public final boolean[] seatOccupied = new boolean[4];
    /**
     * Marks which of the four positions are in use for the current seat count. It is passed to
     * updateSeatViews.
     */
    public final boolean[] playerEntered = new boolean[4];
    /**
     * These margins and angleLimit, boardHeight are overwritten with bottomPlayers index 1 in
     * initTrackPaths.
     *
     * The seat margins are mapped crosswise. Seat 1 places botPiece11, seat 4 places botPiece21,
     * seat 3 places botPiece31, and seat 2 places botPiece41.
     *
     * Start-area coordinates for blue pieces, used out of numeric order: piece 0 takes
     * bottomSeat1, piece 1 bottomSeat4, piece 2 bottomSeat3 and piece 3 bottomSeat2.
     *
     * Together with angleLimit, bottomSeat3TopMargin and the values on the next lines, these give
     * the fourth grid at columns 104 and 180 and rows 72 and 150, used for bottomRowButton1 to
     * bottomRowButton4. angleLimit acts as an x coordinate in resetGame, not as an angle.
     */
    public int bottomSeat4LeftMargin = 104;
    /**
     * Created when the activity object is built, so its posted tasks run on that thread's looper,
     * the UI thread for an activity.
     *
     * Created when the activity is constructed, so its callbacks run on that thread. resetGame
     * removes everything posted to it.
     *
     * Created with no arguments, so it is bound to the looper of the thread that builds the
     * activity.
     *
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; playCenterAnimation uses it to hide its image later.
     *
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the activity, which is the main thread.
     */
    public Handler uiHandler = new Handler();
    /**
     * Holds the payload's "ms" value, which the seat mapping treats as the seat count. Only 2, 3
     * and 4 change the seat indices.
     */
    public int currentRound = 0;
    /**
     * Fraction of the turn used up by one 100 ms tick, computed as 1 divided by the number of
     * ticks in a turn.
     */
    public float progressStep = 0.0F;
    /**
     * Stays -1 until a non-empty "ltid" parses as a long.
     *
     * -1 means no table id is held; handleUserLeft cancels the GameTimerUtils timer only for other
     * values.
     *
     * -1 means no table id is known; message 1020 clears the table timer only when this holds a
     * real id.
     */
    public long lastTableId = -1L;
    /**
     * Moves shown in flowLayout from lastCountedIndex on; the whole array and pendingArray are
     * also handed to cardAdapter.
     *
     * Replaced as a whole, together with pendingArray, by each successful message 2777 that
     * includes a move list.
     *
     * When this is null or empty, each turn start sends an MVL request.
     */
    public JSONArray moveHistory = new JSONArray();
    /**
     * Used as the column count of the move-history grid.
     *
     * Starts at 8 and becomes 12 when layoutBoard switches the card grid to 12 columns.
     */
    public int diceSides = 8;
    public LinearLayout blueDicePlaceholder, leftButtons, bottomButtons;
    public ConstraintLayout rootLayout2;

    public ImageView bottomRightBadge, blueCover, cardImageThree, borderImage, bottomRightSeatView,
            coinImage, blueInviteIcon;
    public TextView blueInviteText, infoText, centerLabel, hintLabel, bottomRightLabel;

    /**
     * Starting X and Y spots for each seat's four token buttons, which resetTeamSlot reads when it
     * places them. Each reset of a seat overwrites that seat's eight values with the scaled point
     * of its path cell 1, so after the first reset all four tokens share one point. By use,
     * layoutWidth is the Y of actionButton2, and boardHeight, angleLimit, bottomSeat4LeftMargin
     * and bottomSeat2LeftMargin are X values for the team 400 buttons. tokenWidth and tokenHeight
     * size every token button.
     *
     * Overwritten in initTrackPaths with fourPathNodes index 1, where layoutWidth takes the Y
     * value together with the other Y fields.
     *
     * Besides its name, this value (546) is used as the home slot's Y for piece 8, matching
     * leftPiece1Y.
     *
     * Start-area coordinates for green pieces: leftPiece1 for piece 0, leftPiece2 for piece 1,
     * leftEnd for piece 2 and leftPiece4 for piece 3.
     *
     * Every token is sized to tokenWidth by tokenHeight, which is 40 by 70 px by default, when
     * resetGame runs.
     */
    // Board Size in dip
    public int leftPiece2X = 498, leftPiece2Y = 470, leftEndX = 576, leftEndY = 470, leftPiece1X = 498,
            leftPiece1Y = 546, leftPiece4X = 576, layoutWidth = 546, bottomSeat4TopMargin = 72,
            bottomSeat3TopMargin = 72, bottomSeat1TopMargin = 150, bottomSeat2LeftMargin = 180,
            bottomSeat2TopMargin = 150;
    public int turnCount;

    /**
     * Home slot images per seat: blueHomeIcons for team 400, redHomeIcons for 100 and
     * blueHomeImages for 200. A reset sets every entry back to the destiny_empty drawable, so all
     * four entries must already hold views.
     */
    public final ImageView[] blueHomeIcons = new ImageView[4], redHomeIcons = new ImageView[4],
            blueHomeImages = new ImageView[4];
    public boolean countdownFinished = false;
    /**
     * When true, an END time bank event also hides the overlay through setOverlayVisible(false,
     * -1).
     */
    public boolean hasPendingDice = false;

    public ImageView bottomIcon, bottomRightTurnRing;

    /**
     * resizeViews reads these view references with no null checks. Each must already point at an
     * inflated view whose parent layout matches the LayoutParams cast used for it, or the method
     * throws NullPointerException or ClassCastException.
     */
    public ProgressBar bottomLeftIconProgress, bottomRightProgress, blueProgress, loadingBar, loadingSpinnerTwo, bottomLeftPlayerProgress, bottomRightPlayerProgress, centerProgress;
    public TextView bottomLabel, bottomLeftLabel, bestScoreText, bottomRightPointsLabel, redLabel;
    public final PlayerSeat[] playerSeats = new PlayerSeat[4];
    public RelativeLayout leftPanel;
    public RelativeLayout  blueZone;
    public ConstraintLayout boardLayout5;
    public CircularProgress heatGauge, bottomLeftTimeBankProgress, bottomRightTimeBankProgress;
    public RelativeLayout bottomLeftBoxLayout, bottomRightBoxLayout;
    public FrameLayout boardFrame2, bannerFrame;
    public FrameLayout.LayoutParams frameLayoutParams;
    public GameSocketListener socketListener;
    public Button   actionButton;

    public RelativeLayout discardPanel;

    /**
     * Per-seat guard for loadZone. Once an entry is true, later loadZone calls for that seat do
     * nothing, so initial placement happens at most once per seat. reloadPlayers neither reads nor
     * clears these entries.
     *
     * Reset to a fresh all-false array at the end of initTrackPaths.
     *
     * Per-seat flag; handleUserLeft resets the leaving seat's entry to false whenever the message
     * carries si.
     */
    public boolean[] pieceFinished = new boolean[4];
    /**
     * isTokenHeld and isLoaded choose between the top and bottom pop animations. isMuted tracks
     * whether the discard panel is shown, and hasPendingDice tracks whether the overlay is shown.
     */
    public boolean isTokenHeld = false, isLoaded = false;
    /**
     * Last zone passed to setPanelVisible, or -1 before the first call.
     */
    public int activeZone = -1;
    /**
     * Gates the back button; onBackPressed opens the leave prompt only while this is true.
     */
    public boolean actionEnabled = true;
    public boolean autoPlay = true;
    public ImageView avatarImgLeft;
    public ImageView avatarImgTop;
    public ImageView ivZoomBlock2;
    public ImageView avatarImage1;
    public ImageView ivBombBlock;
    public ImageView avatarImage2;
    public ImageView diceLayout2;
    public ImageView diceLayout;
    public Button bombBoxBtn;
    public RelativeLayout leftRing;
    public RelativeLayout bottomSideView;
    public RelativeLayout rightRing;
    public RelativeLayout upperRing;
    public TextView statusLabel;
    public ImageView MoverBackgroundRing;
    public ImageView ivBottomLeftBorderImg;
    public ImageView rlBlurImage2;
    public Button positionButton;
    public ImageView rlBlurImage;
    public Button botPiece1;
    public Button destinationButton;
    public Button startButton;
    public Button botPiece11;
    public Button botPiece21;
    public CircularProgress bottomRightCircularProgress;
    public FrameLayout frmGameTableFrame;
    public Button botPiece31;
    public CircularProgress bottomLeftCircularProgress;
    public ImageView boardImage2;
    public Button botPiece41;
    public CircularProgress loadingBar2;
    public CircularProgress loadingBar1;
    public ImageView cornerImage;
    public Button baseButton3;
    public ImageView bottomLeftDie;
    public ImageView bottomRightDie;
    public Button action_button;
    public ImageView dropImage;
    public Button bottomPiece1Btn;
    public ImageView blueTurnIcon;
    public Button bottomPiece2Btn;
    public Button bottomPiece3Btn;
    public Button bottomPiece4Btn;
    public FrameLayout llBoardFrameLayout;
    public TextView noPlayers;
    public TextView noPlayers2;
    public ImageView bottomCenterIcon;
    /**
     * These arrays start with null slots. resizeViews reads indices 0 to 3 of the four-entry
     * arrays and 0 to 4 of bonusPieces, so every slot must be filled before the call.
     *
     * Home markers per colour; movePieces gives the first homeCount entries the colour's drawable,
     * so with two pieces home elements 0 and 1 are painted whichever pieces got there.
     *
     * Home markers of team 300; setUpPlayers resets each of them to the empty drawable.
     *
     * Fixed-size view slots; the array lengths are final, so code indexing them must stay within
     * 0..3, or 0..4 for bonusPieces.
     */
    public final ImageView[] bottomMarkers = new ImageView[4];
    public final ImageView[] bonusPieces = new ImageView[5];
    /**
     * selectedPieceIndex starts at -1 and pieceSelected at false. isMuted is read on every touch
     * of the table frame by the listener that resizeViews installs.
     */
    public int selectedPieceIndex = -1;
    public boolean pieceSelected = false;
    /**
     * Indexed directly by the ids that PathNode.getPlayers returns, so those ids must lie in 0 to
     * 16, or the lookup throws ArrayIndexOutOfBoundsException.
     *
     * Indexed directly by the integer ids held in the path nodes' player lists, so 17 slots let
     * ids up to 16 be used; reorderPlayerViews groups them as 1 to 4, 5 to 8, 9 to 12 and 13 to
     * 16.
     */
    public final Button[] buttons = new Button[17];
    /**
     * Reused buffer that getLocationOnScreen fills, so no array is allocated per check. Because it
     * is shared, concurrent calls would overwrite each other's values.
     */
    public int[] touchCoordinates = new int[2];
    public float positionOffset;
    public ImageView avatarImage3;
    public ImageView blueOverlay;
    public ImageView avatarImage;
    public ConstraintLayout rootLayout;
    public TextView gameplayTimerLabel;
    public TextView moveLabel;
    public TextView greenScoreText;
    public LinearLayout bottomLeftDiceBackground;
    public RelativeLayout bottomLeftUserFrame;
    public TextView countLabel;
    public RelativeLayout bottomRightUserFrame;
    public TextView blueCountText;
    public TextView bottomRightDiceNumber;
    public RelativeLayout menuPanel;
    public TextView bottomLeftDiceNumber;
    public Animation alphaBoxAnimation;
    /**
     * Counts 100 ms ticks within the current second; it resets to 0 at the start of each turn.
     */
    public int cardFlipCount = 0;
    /**
     * Piece state for the seat matched by cardIndex, paired index for index with seat1Button to
     * seat4Button.
     */
    public final PlayerSeat[] redPieces = new PlayerSeat[4];

    public final ImageView[] greenHomeImages = new ImageView[4];
    /**
     * Starts true; while it is still true, onSocketConnected replays handleIntentData.
     *
     * Starts true. While it stays true, onStop pushes an analytics event and
     * onRestoreInstanceState replays a saved GTI event. onSaveInstanceState stores the event only
     * once it is false.
     *
     * Stays true until message 1006 delivers table info.
     *
     * While true, any turn-start message that carries "tbid" triggers a GTI request.
     */
    public boolean awaitingGti = true;
    public Timer scheduleTimer;
    public LottieAnimationView confettiAnimation2;
    public ConstraintLayout blueTimeBankLayout;
    public ConstraintLayout cardTimeBankLayout;
    public ConstraintLayout bottomLeftTimeBankLayout;
    public ConstraintLayout bottomRightTimeBankLayout;
    public int turnState;
    public RadioButton primaryRadio;
    public RadioButton secondaryRadio;
    public ImageView statusImage;
    public ImageView badgeImage;
    public ImageView timeBankIcon;
    public ProgressBar loadingProgress;
    public LottieAnimationView endAnimation;
    public int touchCells[] = new int[2];
    public boolean ignoreForeground = false;
    public float scaleFactor = 0.0F;
    public CircularProgress bottomRightRing, topRightRing;

    /**
     * Time of the last accepted click on the elapsedRealtime clock, used for the 400 ms debounce
     * in onClick.
     */
    public long elapsedTime = 0L;
    public boolean isGameEnded = false;

    public TextView timerText;
    public ImageView turnMarkerImage;
    public RecyclerView recyclerView;
    public FrameLayout.LayoutParams tokenLayoutParams;
    public AnimationDrawable diceAnimation2;
    /**
     * True between onResume and onPause.
     */
    public boolean isScreenActive = false;
    public boolean isInPlay = false;
    public ArrayList<PathNode> pathNodes;

    /**
     * Set once in onCreate from the "en" intent extra.
     */
    public boolean isMttGame;
    public TextView htmlMessageText;
    public TextView balanceText;
    public RelativeLayout bottomLeftPanel;
    public FrameLayout.LayoutParams handLayoutParams;
    public ConstraintLayout gameplayTimerLayout;
    public ImageView cardImageSeven;
    public CircularProgress scoreGauge;
    public CircularProgress speedGauge;
    public TextView gamePlayTitle;
    public Thread workerThread = null;

    public ImageView closeBtn;
    public ConstraintLayout boardLayoutNew;
    public ImageView heartImage;
    public ImageView arrowView;
    public ImageView closeButton;
    public RelativeLayout actionPanel;
    public CircularProgress progressView;
    public ImageView profileImage;
    public Animation bounceAnimation;
    public Animation exitAnimation;
    public ImageView markerImage;
    /**
     * hasPendingDice is read when the automatic tip timer fires, and only then does the tip close
     * on its own; isChipsReady and isPaused together gate the move whoosh sound.
     */
    public boolean showTimer = false;
    public float angleStep;
    public int roundNumber;
    public int maxRounds;
    public LinearLayout actionRow;
    public CircularProgress topRightTimeBankProgress;
    public CircularProgress topLeftTimeBankProgress;
    public RelativeLayout leadingTopUserFrame;
    public TextView blueLabel;
    public CountDownTimer messageCountdown;
    public ImageView bluePiece3;
    public int currentPlayer = -1;

	/**
	 * Like the other setters below, it returns the assigned value so a caller can use the
	 * assignment inside an expression.
	 */
	public static boolean setAutoPlayEnabled(PlayingScreenNinja ninja, boolean autoPlay) {
		ninja.autoPlayEnabled = autoPlay;
		return autoPlay;
	}

	public static TextView getPopupFirstText(PlayingScreenNinja ninja) {
		return ninja.popupFirstText;
	}

	public static ConstraintLayout getSummaryLayout(PlayingScreenNinja ninja) {
		return ninja.summaryLayout;
	}

	public static TextView getPopupSecondText(PlayingScreenNinja ninja) {
		return ninja.popupSecondText;
	}

	public static RecyclerView getCardRecycler(PlayingScreenNinja ninja) {
		return ninja.cardRecycler;
	}

	public static int getSelectedSeat(PlayingScreenNinja ninja) {
		return ninja.selectedSeat;
	}

	public static GameController getCardAdapter(PlayingScreenNinja ninja) {
		return ninja.cardAdapter;
	}

	public static TextView getPopupThirdText(PlayingScreenNinja ninja) {
		return ninja.popupThirdText;
	}

	public static TextView getTitleText(PlayingScreenNinja ninja) {
		return ninja.titleText;
	}

	public static FrameLayout.LayoutParams getSlideLayoutParams(PlayingScreenNinja ninja) {
		return ninja.slideLayoutParams;
	}

	public static FrameLayout getSlideContainer(PlayingScreenNinja ninja) {
		return ninja.slideContainer;
	}

	public static FrameLayout.LayoutParams setSlideLayoutParams(PlayingScreenNinja ninja, FrameLayout.LayoutParams params) {
		ninja.slideLayoutParams = params;
		return params;
	}

	public static CountDownTimer getTurnCountdown(PlayingScreenNinja ninja) {
		return ninja.turnCountdown;
	}

	public static int getTokenWidth(PlayingScreenNinja ninja) {
		return ninja.tokenWidth;
	}

	public static int getFirstSeat(PlayingScreenNinja ninja) {
		return ninja.firstSeat;
	}

	public static int getTokenHeight(PlayingScreenNinja ninja) {
		return ninja.tokenHeight;
	}

	public static Handler getAnimationHandler(PlayingScreenNinja ninja) {
		return ninja.animationHandler;
	}

	public static boolean isAnimating(PlayingScreenNinja ninja) {
		return ninja.animating;
	}

	public static ImageView getTapHintImage(PlayingScreenNinja ninja) {
		return ninja.tapHintImage;
	}

	public static ImageView getSecondRingImage(PlayingScreenNinja ninja) {
		return ninja.secondRingImage;
	}

	public static int getAnimationStep(PlayingScreenNinja ninja) {
		return ninja.animationStep;
	}

	/**
	 * Forwards the given view to playCenterAnimation unchanged.
	 */
	public static void playImageAnimation(PlayingScreenNinja ninja, ImageView view) {
		ninja.playCenterAnimation(view);
	}

	/**
	 * Post-increment: it returns the value before the increase. For example, when animationStep is
	 * 3, the call returns 3 and leaves the field at 4.
	 */
	public static int incrementAnimationStep(PlayingScreenNinja ninja) {
		return ninja.animationStep++;
	}

	public static float getSwipeStartX(PlayingScreenNinja ninja) {
		return ninja.swipeStartX;
	}

	/**
	 * Returns the thirdUndoImage field. The undo listener compares this view in its third branch,
	 * so changing which view this returns also changes which seat check that branch makes.
	 */
	public static ImageView getDropTargetImage(PlayingScreenNinja ninja) {
		return ninja.thirdUndoImage;
	}

	public static float setSwipeStartX(PlayingScreenNinja ninja, float value) {
		ninja.swipeStartX = value;
		return value;
	}

	public static boolean isFirstSlide(PlayingScreenNinja ninja) {
		return ninja.firstSlide;
	}

	public static float getSwipeProgress(PlayingScreenNinja ninja) {
		return ninja.swipeProgress;
	}

	/**
	 * Forwards the move value to playHomeAnimation without checking it.
	 */
	public static void processMove(PlayingScreenNinja ninja, int move) {
		ninja.playHomeAnimation(move);
	}

	public static Timer getRefreshTimer(PlayingScreenNinja ninja) {
		return ninja.refreshTimer;
	}

	/**
	 * Passes every argument unchanged to animateMove. The path is a raw ArrayList, so the element
	 * type is not checked at compile time.
	 */
	public static void animateToken(PlayingScreenNinja ninja, Button button, int fromIndex, int toIndex, ArrayList path, boolean forward, float x,
			float y, int seat) {
		ninja.animateMove(button, fromIndex, toIndex, path, forward, x, y, seat);
	}

	public static ImageView getSlideArrowImage(PlayingScreenNinja ninja) {
		return ninja.slideArrowImage;
	}

	/**
	 * Only replaces the stored reference and does not cancel the Timer it replaces. A caller that
	 * swaps timers has to cancel the old one, or it keeps running.
	 */
	public static Timer setRefreshTimer(PlayingScreenNinja ninja, Timer timer) {
		ninja.refreshTimer = timer;
		// Only the reference is replaced. Neither the old timer nor the new one has any method
		// called on it here.
		return timer;
	}

	/**
	 * Passes the path, step count, direction and four seat values unchanged to animateReverseMove.
	 */
	public static void animatePath(PlayingScreenNinja ninja, Button button, ArrayList path, int steps, boolean forward, int first, int second,
			int third, int fourth) {
		ninja.animateReverseMove(button, path, steps, forward, first, second, third, fourth);
	}

	public static int getPlacementCount(PlayingScreenNinja ninja) {
		return ninja.placementCount;
	}

	/**
	 * Forwards to setPanelVisible. gameTouchListener calls it with false and -1 while muted.
	 */
	public static void setHighlight(PlayingScreenNinja ninja, boolean highlight, int seat) {
		ninja.setPanelVisible(highlight, seat);
	}

	/**
	 * Overwrites the count outright, unlike incrementPlacementCount, which adds one.
	 */
	public static int setPlacementCount(PlayingScreenNinja ninja, int count) {
		ninja.placementCount = count;
		return count;
	}

	public static RelativeLayout getSlidePanel(PlayingScreenNinja ninja) {
		return ninja.slidePanel;
	}

	/**
	 * Post-increment like incrementAnimationStep: it returns the count before it is raised. For
	 * example, when placementCount is 0, the call returns 0 and the field becomes 1.
	 */
	public static int incrementPlacementCount(PlayingScreenNinja ninja) {
		return ninja.placementCount++;
	}

    /*
     * Holds the view references and mutable round state of a game-play screen, and exposes that state
     * through static helpers that each take the screen instance as their first argument. Code outside
     * the class reads and writes the screen's fields through these helpers. Setters hand back the
     * value they store, and the increment and decrement helpers hand back the value held before the
     * change, as Java's postfix operators do. The only shared object fixed at construction is the
     * GameManager instance. The other fields are mutable or left unset until assigned.
     *
     * The annotation comes from the New Relic Android agent package and is applied to the whole
     * activity class.
     */

    public static ConstraintLayout getOverlayLayout(PlayingScreenNinja ninja) {
        // Each getter below returns the field's value at the moment of the call. The getters keep
        // no copy or cache, so later writes are seen by the next call.
        return ninja.overlayLayout;
    }

    public static int getCurrentTurnSeconds(PlayingScreenNinja ninja) {
        return ninja.currentTurnSeconds;
    }

    public static int getCurrentTurnColor(PlayingScreenNinja ninja) {
        return ninja.currentTurnColor;
    }

    // Returns the value before it is decremented.
    public static int decrementCurrentTurnSeconds(PlayingScreenNinja ninja) {
        // Starting from 45, the first call returns 45 and leaves 44. After 45 calls the field
        // holds 0, and further calls keep making it negative because nothing here clamps it.
        return ninja.currentTurnSeconds--;
    }

    public static boolean getFrozen(PlayingScreenNinja ninja) {
        return ninja.frozen;
    }

    public static boolean getChipsReady(PlayingScreenNinja ninja) {
        return ninja.isChipsReady;
    }

    public static boolean setFrozen(PlayingScreenNinja ninja, boolean value) {
        ninja.frozen = value;
        // Returning the stored value lets a caller assign and test in one expression, as with a
        // plain assignment.
        return value;
    }

    public static void invokeShowStatusMessage(PlayingScreenNinja ninja, String message) {
        // Forwards the message unchanged to the instance method, so code holding only the screen
        // reference can show a status message.
        ninja.showMessage(message);
    }

    public static int getBluePlayerIndex(PlayingScreenNinja ninja) {
        return ninja.bluePlayerIndex;
    }

    public static CircularProgress getTurnProgressTwo(PlayingScreenNinja ninja) {
        return ninja.turnProgressTwo;
    }

    public static Button getActionButtonOne(PlayingScreenNinja ninja) {
        return ninja.actionButtonOne;
    }

    public static CircularProgress getTurnProgressOne(PlayingScreenNinja ninja) {
        return ninja.turnProgressOne;
    }

    public static Button getActionButtonTwo(PlayingScreenNinja ninja) {
        return ninja.actionButtonTwo;
    }

    public static CircularProgress getTurnProgressFour(PlayingScreenNinja ninja) {
        return ninja.turnProgressFour;
    }

    public static Button getActionButtonThree(PlayingScreenNinja ninja) {
        return ninja.actionButtonThree;
    }

    public static CircularProgress getTurnProgressThree(PlayingScreenNinja ninja) {
        return ninja.turnProgressThree;
    }

    public static Button getActionButtonFour(PlayingScreenNinja ninja) {
        return ninja.actionButtonFour;
    }

    public static ProgressBar getPlayerProgressBarOne(PlayingScreenNinja ninja) {
        return ninja.playerProgressBarOne;
    }

    public static LottieAnimationView getPrimaryLottieView(PlayingScreenNinja ninja) {
        return ninja.primaryLottieView;
    }

    public static ProgressBar getPlayerProgressBarFour(PlayingScreenNinja ninja) {
        return ninja.playerProgressBarFour;
    }

    public static void invokeUpdateTurnState(PlayingScreenNinja ninja) {
        // Forwards directly to the instance method with no extra checks.
        ninja.refreshMoveList();
    }

    public static ProgressBar getPlayerProgressBarThree(PlayingScreenNinja ninja) {
        return ninja.playerProgressBarThree;
    }

    public static LottieAnimationView getSecondaryLottieView(PlayingScreenNinja ninja) {
        return ninja.secondaryLottieView;
    }

    public static ProgressBar getPlayerProgressBarTwo(PlayingScreenNinja ninja) {
        return ninja.playerProgressBarTwo;
    }

    public static TextView getStatusText(PlayingScreenNinja ninja) {
        return ninja.statusText;
    }

    public static Map getBonusMap(PlayingScreenNinja ninja) {
        // The return type is the raw Map, so callers get the map without the Integer key and value
        // types checked at compile time.
        return ninja.bonusMap;
    }

    public static void invokeFinishRound(PlayingScreenNinja ninja) {
        // Forwards to finish on the given instance and adds no state changes of its own.
        ninja.finish();
    }

    public static float getDragOffsetY(PlayingScreenNinja ninja) {
        return ninja.dragOffsetY;
    }

    public static boolean getBossMode(PlayingScreenNinja ninja) {
        return ninja.isBossMode;
    }

    public static float setDragOffsetY(PlayingScreenNinja ninja, float value) {
        ninja.dragOffsetY = value;
        // Stores the new offset and returns it, so a caller can chain the result into a
        // calculation.
        return value;
    }

    public static ImageView getRightIndicatorImage(PlayingScreenNinja ninja) {
        return ninja.rightIndicatorImage;
    }

    public static ImageView getLeftIndicatorImage(PlayingScreenNinja ninja) {
        return ninja.leftIndicatorImage;
    }

    public static ConnectingDialog getConnectingDialog(PlayingScreenNinja ninja) {
        return ninja.connectingDialog;
    }

    public static float getAngleOffset(PlayingScreenNinja ninja) {
        return ninja.angleOffset;
    }

    public static LinearLayout getResultContainer(PlayingScreenNinja ninja) {
        return ninja.resultContainer;
    }

    public static LottieAnimationView getResultLottieView(PlayingScreenNinja ninja) {
        return ninja.resultLottieView;
    }

    public static GameManager getGameSession(PlayingScreenNinja ninja) {
        return ninja.gameSession;
    }

    public static int getCurrentTurn(PlayingScreenNinja ninja) {
        return ninja.currentTurn;
    }

    public static float getBalance(PlayingScreenNinja ninja) {
        return ninja.balance;
    }

    public static int setCurrentTurn(PlayingScreenNinja ninja, int value) {
        ninja.currentTurn = value;
        // Returns the value just written, matching the other setters.
        return value;
    }

    public static TextView getMessageText(PlayingScreenNinja ninja) {
        return ninja.messageText;
    }

    // Returns the value before it is incremented.
    public static int incrementCurrentTurn(PlayingScreenNinja ninja) {
        // From the initial 0, the first call returns 0 and leaves currentTurn at 1. Callers that
        // need the new turn number must add one to the result or read the field again.
        return ninja.currentTurn++;
    }

    public static int getCardIndex(PlayingScreenNinja ninja) {
        return ninja.cardIndex;
    }

    public static int getTurnSeconds(PlayingScreenNinja ninja) {
        return ninja.turnSeconds;
    }

    // Returns the value before it is decremented.
    public static int decrementTurnSeconds(PlayingScreenNinja ninja) {
        // Works like decrementCurrentTurnSeconds but on turnSeconds. From 45 it returns 45 and
        // leaves 44, with no lower bound.
        return ninja.turnSeconds--;
    }

    public static long getLastTapTime(PlayingScreenNinja ninja) {
        return ninja.lastTapTime;
    }

    public static CircularProgress getBankProgressOne(PlayingScreenNinja ninja) {
        return ninja.bankProgressOne;
    }

    public static long setLastTapTime(PlayingScreenNinja ninja, long lastTapTime) {
        ninja.lastTapTime = lastTapTime;
        // Stores the long unchanged and returns it, so callers can record and use a timestamp in
        // one step.
        return lastTapTime;
    }

    public static CircularProgress getBankProgressTwo(PlayingScreenNinja ninja) {
        return ninja.bankProgressTwo;
    }

    public static ImageView getOverlayImage(PlayingScreenNinja ninja) {
        return ninja.overlayImage;
    }

    public static CircularProgress getBankProgressThree(PlayingScreenNinja ninja) {
        return ninja.bankProgressThree;
    }

    public static FrameLayout getBoardFrame(PlayingScreenNinja ninja) {
        return ninja.boardFrame;
    }

    public static CircularProgress getBankProgressFour(PlayingScreenNinja ninja) {
        return ninja.bankProgressFour;
    }

    public static ImageView getItemImageTwo(PlayingScreenNinja ninja) {
        return ninja.itemImageTwo;
    }

    public static TextView getResultTextOne(PlayingScreenNinja ninja) {
        return ninja.resultTextOne;
    }

    public static ConstraintLayout getContentLayout(PlayingScreenNinja ninja) {
        return ninja.contentLayout;
    }

    public static TextView getResultTextTwo(PlayingScreenNinja ninja) {
        return ninja.resultTextTwo;
    }

    public static boolean getAutoAdvance(PlayingScreenNinja ninja) {
        return ninja.autoAdvance;
    }

    public static int getBottomRightSeat(PlayingScreenNinja ninja) {
        // Returns the seat value as stored, which stays 0 until something assigns the field.
        return ninja.bottomRightSeat;
    }

    public static int getBottomSeat(PlayingScreenNinja ninja) {
        return ninja.bottomSeat;
    }

    public static ImageView getShurikenImage(PlayingScreenNinja ninja) {
        return ninja.bottomLeftDice;
    }

    public static ImageView getBombImage(PlayingScreenNinja ninja) {
        return ninja.bombImage;
    }

    public static ImageView getCardBackImage(PlayingScreenNinja ninja) {
        return ninja.cardBackImage;
    }

    public static Button getPauseButton(PlayingScreenNinja ninja) {
        return ninja.bottomPiece1;
    }

    public static Button getResumeButton(PlayingScreenNinja ninja) {
        return ninja.bottomPiece2;
    }

    public static Button getQuitButton(PlayingScreenNinja ninja) {
        return ninja.bottomPiece3;
    }

    public static Button getRetryButton(PlayingScreenNinja ninja) {
        return ninja.bottomPiece4;
    }

    public static RelativeLayout getDiscardPanel(PlayingScreenNinja ninja) {
        return ninja.discardPanel;
    }

    public static ConstraintLayout getBoardLayout2(PlayingScreenNinja ninja) {
        return ninja.boardLayout2;
    }

    public static ImageView getRestartImage(PlayingScreenNinja ninja) {
        return ninja.boardImage2;
    }

    public static ConnectingDialog getBoardHelper(PlayingScreenNinja ninja) {
        return ninja.boardHelper;
    }

    public static LottieAnimationView getWinAnimation(PlayingScreenNinja ninja) {
        return ninja.winAnimation;
    }

    public static LottieAnimationView getEndAnimation(PlayingScreenNinja ninja) {
        return ninja.endAnimation;
    }

    public static float getTimerProgress(PlayingScreenNinja ninja) {
        return ninja.dragOffsetX;
    }

    public static float setTimerProgress(PlayingScreenNinja ninja, float value) {
        ninja.dragOffsetX = value;
        return value;
    }

    public static float getTimerStep(PlayingScreenNinja ninja) {
        return ninja.progressStep;
    }

    public static Timer getTurnTimer(PlayingScreenNinja ninja) {
        return ninja.turnTimer;
    }

    public static Timer setTurnTimer(PlayingScreenNinja ninja, Timer value) {
        ninja.turnTimer = value;
        return value;
    }

    public static int getTickCount(PlayingScreenNinja ninja) {
        return ninja.cardFlipCount;
    }

    public static int setTickCount(PlayingScreenNinja ninja, int value) {
        ninja.cardFlipCount = value;
        return value;
    }

    public static int incrementTickCount(PlayingScreenNinja ninja) {
        return ninja.cardFlipCount++;
    }

    public static boolean getPaused(PlayingScreenNinja ninja) {
        return ninja.isPaused;
    }

    public static CircularProgress getSeatOneRing(PlayingScreenNinja ninja) {
        return ninja.heatGauge;
    }

    public static CircularProgress getSeatTwoRing(PlayingScreenNinja ninja) {
        return ninja.turnTimer2;
    }

    public static CircularProgress getSeatThreeRing(PlayingScreenNinja ninja) {
        return ninja.blueProgress2;
    }

    public static CircularProgress getSeatFourRing(PlayingScreenNinja ninja) {
        return ninja.comboGauge;
    }

    public static ConstraintLayout getRootLayout(PlayingScreenNinja ninja) {
        return ninja.rootLayout;
    }

    public static ConstraintLayout getBoardLayout(PlayingScreenNinja ninja) {
        return ninja.boardLayoutNew;
    }

    public static ImageView getHeartImage(PlayingScreenNinja ninja) {
        return ninja.heartImage;
    }

    public static boolean isAutoPlayEnabled(PlayingScreenNinja ninja) {
        return ninja.autoPlayEnabled;
    }

    public static int getMoveCount(PlayingScreenNinja ninja) {
        return ninja.activeZone2;
    }

    public static int incrementMoveCount(PlayingScreenNinja ninja) {
        return ninja.activeZone2++;
    }

    public static ImageView getHintImage(PlayingScreenNinja ninja) {
        return ninja.bottomCenterIcon;
    }

    public static boolean isInputEnabled(PlayingScreenNinja ninja) {
        return ninja.autoPlay;
    }

    public static Handler getUiHandler(PlayingScreenNinja ninja) {
        return ninja.uiHandler;
    }

    public static float setAngleOffset(PlayingScreenNinja ninja, float value) {
        ninja.angleOffset = value;
        return value;
    }

    public static float accessTimeBankStep(PlayingScreenNinja ninja) {
        return ninja.angleStep;
    }

    public static CircularProgress accessFirstTimeBankGauge(PlayingScreenNinja ninja) {
        return ninja.bottomRightTimeBankProgress;
    }

    public static CircularProgress accessSecondTimeBankGauge(PlayingScreenNinja ninja) {
        return ninja.bottomLeftTimeBankProgress;
    }

    public static CircularProgress accessThirdTimeBankGauge(PlayingScreenNinja ninja) {
        return ninja.topRightTimeBankProgress;
    }

    public static CircularProgress accessFourthTimeBankGauge(PlayingScreenNinja ninja) {
        return ninja.topLeftTimeBankProgress;
    }

    public static TextView accessFirstTimeBankText(PlayingScreenNinja ninja) {
        return ninja.firstTimerText;
    }

    public static TextView accessSecondTimeBankText(PlayingScreenNinja ninja) {
        return ninja.secondTimerText;
    }

    public static TextView accessThirdTimeBankText(PlayingScreenNinja ninja) {
        return ninja.thirdTimerText;
    }

    public static TextView accessFourthTimeBankText(PlayingScreenNinja ninja) {
        return ninja.fourthTimerText;
    }

    public static int accessActiveSeat(PlayingScreenNinja ninja) {
        return ninja.activeZone;
    }

    public static TextView accessClockText(PlayingScreenNinja ninja) {
        return ninja.greenScoreText;
    }

    public static FrameLayout accessCountdownContainer(PlayingScreenNinja ninja) {
        return ninja.bannerFrame;
    }

    public static CountDownTimer accessPendingCountdown(PlayingScreenNinja ninja) {
        return ninja.messageCountdown;
    }

    public static boolean accessRoundActive(PlayingScreenNinja ninja) {
        return ninja.hasTimeBankStarted;
    }

    public static LinearLayout accessBottomPanel(PlayingScreenNinja ninja) {
        return ninja.actionRow;
    }

    public static LottieAnimationView accessComboAnimation(PlayingScreenNinja ninja) {
        return ninja.confettiAnimation;
    }

    public static ConstraintLayout accessBottomSheet(PlayingScreenNinja ninja) {
        return ninja.boardLayout;
    }

    /*
     * Runs the play screen of a four-seat token game. It holds the dice values, the turn timing values
     * and a time-bank counter, and it resets one of four button sets when a turn ends. The two network
     * methods run their requests on an IO scheduler and handle the results on the main thread. Each
     * one shows a loading indicator first and adds its subscription to the shared eventBus queue. The
     * shared GameManager singleton in gameSession carries round state across calls, and fetchGameState
     * changes it directly.
     */

    /**
     * Appends the current lastCountedIndex and, when an adapter exists, rebinds the full array and
     * notifies it so the list redraws; with a null adapter the entry is still kept in
     * pendingArray.
     */
    public final void updateHistory() {
        pendingArray.put(lastCountedIndex);

        if (cardAdapter != null) {
            cardAdapter.setItems(pendingArray);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the stored time bank with the configured threshold. Example with threshold 3:
     * stored 2 and isRotated false stores 3, sets isRotated and shows the tip; the next call sees
     * 3 == 3 and, because isRotated is now true, shows the tip again without incrementing. Stored
     * 3 with isRotated false, or any value above 3, shows nothing.
     */
    public final void useTimeBank(int mode) {
        int remaining = UserSession2.instance.getTimeBank();
        int maxTimeBank = configProvider.getTimeBankTipThreshold();

        if (remaining < maxTimeBank) {
            if (!isRotated) {
                isRotated = true;
                UserSession2.instance.setTimeBank(remaining + 1);
            }
            showTimeBankTip(mode, false);
        } else if (remaining == maxTimeBank) {
            if (isRotated) {
                showTimeBankTip(mode, false);
            }
        }
    }

    /**
     * eventGroup picks one of four button sets (100 seat, 200 base, 300 bottomPiece, 400
     * bottomRow). The first pass clears their animations and calls updateScoreText; the second
     * pass disables and restyles them.
     */
    public void finishPlayerTurn(int eventGroup) {
        if (turnIndicator.getAnimation() != null) turnIndicator.clearAnimation();
        turnIndicator.setVisibility(View.INVISIBLE);

        logDebug("FINISH PLAYER TURN :: 300");
        // Only the four exact codes match here; any other value skips the animation clearing and
        // the updateScoreText call.
        if (eventGroup == 300) {
            if (bottomPiece1.getAnimation() != null) bottomPiece1.clearAnimation();
            if (bottomPiece2.getAnimation() != null) bottomPiece2.clearAnimation();
            if (bottomPiece3.getAnimation() != null) bottomPiece3.clearAnimation();
            if (bottomPiece4.getAnimation() != null) bottomPiece4.clearAnimation();
            updateScoreText(300);
        } else if (eventGroup == 400) {
            if (bottomRowButton1.getAnimation() != null) bottomRowButton1.clearAnimation();
            if (bottomRowButton2.getAnimation() != null) bottomRowButton2.clearAnimation();
            if (bottomRowButton3.getAnimation() != null) bottomRowButton3.clearAnimation();
            if (bottomRowButton4.getAnimation() != null) bottomRowButton4.clearAnimation();
            updateScoreText(400);
        } else if (eventGroup == 100) {
            if (seat1Button.getAnimation() != null) seat1Button.clearAnimation();
            if (seat2Button.getAnimation() != null) seat2Button.clearAnimation();
            if (seat3Button.getAnimation() != null) seat3Button.clearAnimation();
            if (seat4Button.getAnimation() != null) seat4Button.clearAnimation();
            updateScoreText(100);
        } else if (eventGroup == 200) {
            if (baseButton0.getAnimation() != null) baseButton0.clearAnimation();
            if (baseButton1.getAnimation() != null) baseButton1.clearAnimation();
            if (baseButton2.getAnimation() != null) baseButton2.clearAnimation();
            if (actionButton2.getAnimation() != null) actionButton2.clearAnimation();
            updateScoreText(200);
        }

        // These progress rings and layouts are hidden whatever the group, so every player's timer
        // display disappears at the end of any turn.
        bottomLeftRing.setVisibility(View.INVISIBLE);
        turnTimer2.setVisibility(View.INVISIBLE);
        blueProgress2.setVisibility(View.INVISIBLE);
        comboGauge.setVisibility(View.INVISIBLE);
        boardLayout2.setVisibility(View.INVISIBLE);

        constraintLayoutV.setVisibility(View.INVISIBLE);
        boardLayout3.setVisibility(View.INVISIBLE);
        boardLayout4.setVisibility(View.INVISIBLE);

        // The overlay is dismissed only when serverTurnStartTime is true; otherwise it is left as
        // it is.
        if (serverTurnStartTime) {
            setOverlayVisible(false, -1);
        }

        dieHighlight.setVisibility(View.GONE);
        highlightZone(-1);

        // The null check covers a screen where the dice animation was never assigned, and stopping
        // only when running avoids a needless stop call.
        if (diceAnimation != null && diceAnimation.isRunning()) diceAnimation.stop();

        // This chain ends in a plain else, so any value other than 100, 200 or 300 (400, but also
        // 0 or 500) resets the bottomRow set to two_token, unlike the first chain, where only 400
        // matched.
        if (eventGroup == 100) {
            seat1Button.setEnabled(false);
            seat2Button.setEnabled(false);
            seat3Button.setEnabled(false);
            seat4Button.setEnabled(false);

            seat1Button.setText("");
            seat2Button.setText("");
            seat3Button.setText("");
            seat4Button.setText("");

            // For group 100 the first pass already cleared these; the null check makes the repeat
            // do nothing when no animation is attached.
            if (seat1Button.getAnimation() != null) seat1Button.clearAnimation();
            if (seat2Button.getAnimation() != null) seat2Button.clearAnimation();
            if (seat3Button.getAnimation() != null) seat3Button.clearAnimation();
            if (seat4Button.getAnimation() != null) seat4Button.clearAnimation();

            seat1Button.setBackgroundResource(R.drawable.three_token);
            seat2Button.setBackgroundResource(R.drawable.three_token);
            seat3Button.setBackgroundResource(R.drawable.three_token);
            seat4Button.setBackgroundResource(R.drawable.three_token);

            bottomLeftDice.setOnClickListener(null);

        } else if (eventGroup == 200) {
            baseButton0.setEnabled(false);
            baseButton1.setEnabled(false);
            baseButton2.setEnabled(false);
            actionButton2.setEnabled(false);

            baseButton0.setText("");
            baseButton1.setText("");
            baseButton2.setText("");
            actionButton2.setText("");

            if (baseButton0.getAnimation() != null) baseButton0.clearAnimation();
            if (baseButton1.getAnimation() != null) baseButton1.clearAnimation();
            if (baseButton2.getAnimation() != null) baseButton2.clearAnimation();
            if (actionButton2.getAnimation() != null) actionButton2.clearAnimation();

            baseButton0.setBackgroundResource(R.drawable.four_token);
            baseButton1.setBackgroundResource(R.drawable.four_token);
            baseButton2.setBackgroundResource(R.drawable.four_token);
            actionButton2.setBackgroundResource(R.drawable.four_token);

            // Each group detaches the listener from its own image (bottomLeftDice, bombImage,
            // cardBackImage, bottomLeftBadge), so a tap on it no longer reaches this screen after
            // the turn ends.
            bombImage.setOnClickListener(null);

        } else if (eventGroup == 300) {
            logDebug("DISABLE ALL BUTTONS");

            if (bottomPiece1.getAnimation() != null) bottomPiece1.clearAnimation();
            if (bottomPiece2.getAnimation() != null) bottomPiece2.clearAnimation();
            if (bottomPiece3.getAnimation() != null) bottomPiece3.clearAnimation();
            if (bottomPiece4.getAnimation() != null) bottomPiece4.clearAnimation();

            bottomPiece1.setEnabled(false);
            bottomPiece2.setEnabled(false);
            bottomPiece3.setEnabled(false);
            bottomPiece4.setEnabled(false);

            bottomPiece1.setText("");
            bottomPiece2.setText("");
            bottomPiece3.setText("");
            bottomPiece4.setText("");

            // Only the 300 group also drops the listeners on its four buttons; the other groups
            // leave them attached and rely on setEnabled(false).
            bottomPiece1.setOnClickListener(null);
            bottomPiece2.setOnClickListener(null);
            bottomPiece3.setOnClickListener(null);
            bottomPiece4.setOnClickListener(null);

            bottomPiece1.setBackgroundResource(R.drawable.one_token);
            bottomPiece2.setBackgroundResource(R.drawable.one_token);
            bottomPiece3.setBackgroundResource(R.drawable.one_token);
            bottomPiece4.setBackgroundResource(R.drawable.one_token);

            cardBackImage.setOnClickListener(null);

        } else {
            bottomRowButton1.setEnabled(false);
            bottomRowButton2.setEnabled(false);
            bottomRowButton3.setEnabled(false);
            bottomRowButton4.setEnabled(false);

            bottomRowButton1.setText("");
            bottomRowButton2.setText("");
            bottomRowButton3.setText("");
            bottomRowButton4.setText("");

            if (bottomRowButton1.getAnimation() != null) bottomRowButton1.clearAnimation();
            if (bottomRowButton2.getAnimation() != null) bottomRowButton2.clearAnimation();
            if (bottomRowButton3.getAnimation() != null) bottomRowButton3.clearAnimation();
            if (bottomRowButton4.getAnimation() != null) bottomRowButton4.clearAnimation();

            bottomRowButton1.setBackgroundResource(R.drawable.two_token);
            bottomRowButton2.setBackgroundResource(R.drawable.two_token);
            bottomRowButton3.setBackgroundResource(R.drawable.two_token);
            bottomRowButton4.setBackgroundResource(R.drawable.two_token);

            bottomLeftBadge.setOnClickListener(null);
        }
    }

    /**
     * dieIndex must be 0–3; any other value makes the array access throw
     * ArrayIndexOutOfBoundsException before a value is returned.
     */
    public final int getDiceValue(int dieIndex) {
        logDebug("AAAAA ::: Dice number : " + diceValues[dieIndex]);
        return diceValues[dieIndex];
    }

    /**
     * Sends requestBody and, on success, shows the response in a new BoardController dialog. When
     * a dialog is already showing, the new response is not displayed.
     */
    public final void requestRoundResult(JSONObject requestBody) {
        showLoader(getResources().getString(R.string.please_wait));
        Disposable subscription = new ApiRequestBuilder()
                .withBody(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            try {
                                hideLoader();
                                // Parsing the response's string form can throw JSONException,
                                // which the catch below logs instead of letting it escape the
                                // callback.
                                JSONObject incoming = new JSONObject(response.toString());
                                // A new controller replaces networkListener only when none exists
                                // or the previous one has been dismissed, so at most one result
                                // dialog is open at a time.
                                if (networkListener == null || !networkListener.isShowing()) {
                                    (networkListener = new BoardController(this)).setContent(JSONObjectInstrumentation.toString(incoming));
                                    networkListener.show();
                                }
                            } catch (Exception e) {
                                ErrorLogger.logError(e);
                            }
                        },
                        error -> {
                            // Loading is hidden on the error path too; otherwise a failed request
                            // would leave the indicator up.
                            hideLoader();
                            ErrorLogger.logMessage(error.getMessage());
                        });
        eventBus.add(subscription);
    }

    // Maps a piece number (1-16) to its index among its owner's four pieces.
    public final int toDieIndex(int pieceNumber) {
        // Each band of four maps in order to 0–3, so pieceNumber 10 lies in 9–12 and returns 1,
        // the same as (pieceNumber - 1) % 4 for 1–16. Values outside 1–16, such as 0 or 17, return
        // 0, the same index as the first piece.
        if (pieceNumber >= 1 && pieceNumber <= 4) {
            if (pieceNumber == 1) return 0;
            if (pieceNumber == 2) return 1;
            if (pieceNumber == 3) return 2;
            return 3;
        } else if (pieceNumber >= 5 && pieceNumber <= 8) {
            if (pieceNumber == 5) return 0;
            if (pieceNumber == 6) return 1;
            if (pieceNumber == 7) return 2;
            return 3;
        } else if (pieceNumber >= 9 && pieceNumber <= 12) {
            if (pieceNumber == 9) return 0;
            if (pieceNumber == 10) return 1;
            if (pieceNumber == 11) return 2;
            return 3;
        } else if (pieceNumber >= 13 && pieceNumber <= 16) {
            if (pieceNumber == 13) return 0;
            if (pieceNumber == 14) return 1;
            if (pieceNumber == 15) return 2;
            return 3;
        }
        return 0;
    }

    /**
     * Positions 0–3 select the matching ordinal string; any other position falls back to the
     * first-mover text.
     */
    public String getMoverName(int position) {
        if (position == 0) return getString(R.string.first_mover);
        if (position == 1) return getString(R.string.second_mover);
        if (position == 2) return getString(R.string.third_mover);
        if (position == 3) return getString(R.string.fourth_mover);
        return getString(R.string.first_mover);
    }

    /**
     * Asks GameApi for the NINJA game state. The response either opens the winner screen or resets
     * the shared session and refreshes the board.
     */
    public final void fetchGameState() {
        showLoader(getString(R.string.please_wait));

        Disposable subscription = Single.create(
                        oldSubscription -> GameApi.fetchState(
                                Constants.GAME_NAME.NINJA.name(),
                                oldSubscription))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            // optJSONObject yields null when "data" is absent or not an object,
                            // and the null check stops the chained lookups from failing on it.
                            JSONObject data = new JSONObject(response.toString()).optJSONObject("data");
                            // Only the presence of isRoundWon is tested, not its value, so false
                            // still leads to the winner screen; "rpi" is read with getJSONObject
                            // only after has("rpi") confirms the key.
                            if (data != null && data.has("rpi") && data.getJSONObject("rpi").has("isRoundWon")) {
                                // The winner screen receives the raw response text, and this
                                // branch does not call hideLoader itself.
                                openWinnerScreen(response.toString(), getString(R.string.please_wait));
                            } else {
                                hideLoader();
                                GameManager manager = gameSession;
                                // roundWon is set before reset() on the shared singleton; then
                                // local resources are released and the board is redrawn.
                                manager.roundWon = true;
                                manager.reset();
                                releaseResources();
                                returnToLobby();
                            }
                        },
                        error -> {
                            hideLoader();
                            gameSession.gameSocket.disconnect();
                            // The callback runs on the main thread because of observeOn, so this
                            // no-argument Handler posts the message to the main looper after 200
                            // ms, once the board view has been hidden.
                            new Handler().postDelayed(() ->
                                            gameSession.gameSocket.reconnect(getString(R.string.please_wait)),
                                    200L);
                        });
        // Registered in eventBus like the subscription in requestRoundResult.
        eventBus.add(subscription);
    }

    /*
     * Handles taps and highlighting for the four bottom tokens of a board game screen. bindTokenClicks
     * clears every token listener, and when side is 300 it sets one handler per token. Each handler
     * checks the current dice value, moves that token's PlayerSeat along bottomPath, updates the path
     * nodes' player lists, starts animateMove, reports the move and any single occupant found on the
     * landing node through AnalyticsLogger, and calls finishPlayerTurn. After binding, it highlights
     * and bobs every token whose canKukriMove accepts the dice value, and ends the turn at once when
     * none can. All handlers share redPieces, the path lists and lastMoveTime, so a move made through one
     * token changes what the other tokens see.
     *
     * Game state is kept in public fields, so the four click handlers and the highlight pass below all
     * read and write the same token, path and timing data.
     */

  // KUKRIS
  public void bindTokenClicks(int side) {

    // REMOVE EXISTING TOUCH
    bottomPiece1.setOnClickListener(null);
    bottomPiece2.setOnClickListener(null);
    bottomPiece3.setOnClickListener(null);
    bottomPiece4.setOnClickListener(null);

    // position is computed once and captured by every lambda below. getDiceValue(position) is read
    // again at each click, so the handlers always see the dice value current at tap time.
    int position = getSeatForTimerValue(side);

    // Only side 300 binds new listeners. For any other side the four listeners just cleared stay
    // null, and no token is highlighted and no turn is finished here.
    if (side == 300) {

      // BOTTOM
      bottomPiece1.setOnClickListener(v -> {

        // A token that has reached home, or cannot move by the current roll, ignores the tap
        // silently: no toast, no lastMoveTime update and no turn change.
        if (!this.redPieces[0].isReachHome() && this.redPieces[0].canKukriMove(getDiceValue(position))) {

          logDebug("UNDO DELAY TIME -1 ");

          // --------------------SECURE FROM MULTIPLE CLICK ----------------------
          if (SystemClock.elapsedRealtime() - lastMoveTime < 400) {
            // Taps closer than 400 ms are dropped. For example, with a last tap at 10,000 ms, a
            // tap at 10,300 gives 300 < 400 and returns, while a tap at 10,450 gives 450 and
            // passes.
            return;
          }

          // The stamp is set before the move is tried, so even a tap that ends in the "need a 6"
          // toast below starts a new 400 ms window.
          lastMoveTime = SystemClock.elapsedRealtime();
          // ------------------------------------------------------------------------

          // START FROM ZERO
          if (!this.redPieces[0].getIsMoved()) {
            // A token that has not yet moved can only enter the path on a 6. A roll of 5, for
            // example, shows the toast and returns without finishing the turn, so the player can
            // still choose another token.
            if (getDiceValue(position) == 6) {
              // Entry always lands on bottomPath index 1. The node receives id 9 before the
              // animation starts.
              this.redPieces[0].setCurrentPosition(1);
              bottomPath.get(1).addPlayer(9);
              // For an entry move, animateMove receives the home coordinates in both coordinate
              // slots and true; normal steps pass old and new indices and false instead.
              animateMove(bottomPiece1, boardSize, bottomPiece1Y, bottomPath, true, boardSize, bottomPiece1Y, 300);

              JSONObject params = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                // The check runs after this token's addPlayer, so the landing node's list already
                // counts it. The node is examined only when it is flagged by isCanKill and its
                // list holds exactly one id. It is then looked up in all three other lists and the
                // players of every match are gathered.
                if (bottomPath.get(1).isCanKill() && bottomPath.get(1).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(1));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(1));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(1));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 1 => " + arrayList.toString());
                // Exactly one gathered id sets wk true, with okukari from toDieIndex and osi from
                // getSeatForPosition. Zero, or two or more, gathered ids send only wk false.
                if (arrayList.size() == 1) {
                  params.put("wk", true);
                  params.put("okukari", toDieIndex(arrayList.get(0)));
                  params.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params.put("wk", false);

                // kukari is the token's slot in redPieces (0 to 3), sent with the event name "MUK".
                params.put("kukari", 0);
                AnalyticsLogger.send(params, "MUK");
              } catch (JSONException e) {
                // A JSON failure is only logged. The path state and animation have already been
                // changed, and the turn still ends below.
                ErrorLogger.logException(e);
              }

            } else {
              Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
              return;
            }
          } else {

            // ---------- BUILD FROM PREV STATE
            int oPos = this.redPieces[0].getCurrentPosition();
            // For example, a token at 5 with a roll of 4 targets index 9 of bottomPath.
            int newPos = oPos + getDiceValue(position);

            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) bottomPiece1.getLayoutParams();
            // The token size is written into the existing params object; no new LayoutParams is
            // created here.
            params.width = tokenWidth;
            params.height = tokenHeight;


            // The view is snapped to the recorded old node before any move is animated, and this
            // happens even if the move below is rejected.
            bottomPiece1.setX(bottomPath.get(oPos).getX());
            bottomPiece1.setY(bottomPath.get(oPos).getY());

            // The target must be a valid bottomPath index. With 10 nodes, a token at 7 rolling 3
            // gives 10, which is not < 10, so no player list, position or animation changes.
            if (newPos < bottomPath.size()) {
              // removePlayer runs before setMoreKukriAtSamePlace, so at that call the old node's
              // list no longer holds id 9.
              bottomPath.get(oPos).removePlayer(9);
              bottomPath.get(newPos).addPlayer(9);

              this.redPieces[0].setCurrentPosition(newPos);
              setMoreKukriAtSamePlace(300, oPos, true);
              // For a normal step, animateMove receives old and new path indices and false, with
              // piece 1's home coordinates.
              animateMove(bottomPiece1, oPos, newPos, bottomPath, false, boardSize, bottomPiece1Y, 300);

              JSONObject params1 = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                // The same single-occupant capture check as on entry, applied to the landing node
                // after id 9 was added.
                if (bottomPath.get(newPos).isCanKill() && bottomPath.get(newPos).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(newPos));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(newPos));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(newPos));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 1 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params1.put("wk", true);
                  params1.put("okukari", toDieIndex(arrayList.get(0)));
                  params1.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params1.put("wk", false);

                params1.put("kukari", 0);
                AnalyticsLogger.send(params1, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }
            }
          }

          // For piece 1 the turn ends after both branches, including a roll that overshoots
          // bottomPath and moves nothing. Only the "need a 6" toast return skips it.
          finishPlayerTurn(300);

        }
      });

      bottomPiece2.setOnClickListener(v -> {

        // The same gate for redPieces[1], whose path id is 10.
        if (!this.redPieces[1].isReachHome() && this.redPieces[1].canKukriMove(getDiceValue(position))) {

          // --------------------SECURE FROM MULTIPLE CLICK ----------------------
          if (SystemClock.elapsedRealtime() - lastMoveTime < 400) {
            return;
          }

          // This stamp is shared with the other tokens, so a quick tap here also blocks them for
          // 400 ms.
          lastMoveTime = SystemClock.elapsedRealtime();
          // ------------------------------------------------------------------------

          logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 2 ::::: " + this.redPieces[1].isReachHome() + " " + !this.redPieces[1].canKukriMove(getDiceValue(position)) + " " + this.redPieces[1].toString());

          if (!this.redPieces[1].getIsMoved()) {

            // Entry on a 6 puts id 10 on node 1 before the animation runs.
            if (getDiceValue(position) == 6) {
              this.redPieces[1].setCurrentPosition(1);
              bottomPath.get(1).addPlayer(10);
              // Piece 2 starts and returns at bottomPiece2X and bottomPiece2Y.
              animateMove(bottomPiece2, bottomPiece2X, bottomPiece2Y, bottomPath, true, bottomPiece2X, bottomPiece2Y, 300);

              JSONObject params = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(1).isCanKill() && bottomPath.get(1).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(1));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(1));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(1));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 2 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params.put("wk", true);
                  params.put("okukari", toDieIndex(arrayList.get(0)));
                  params.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params.put("wk", false);

                // Slot index 1 identifies this token in the "MUK" event.
                params.put("kukari", 1);
                AnalyticsLogger.send(params, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

              // In this handler each branch calls finishPlayerTurn itself, rather than one shared
              // call after the branches.
              finishPlayerTurn(300);

            } else {

              Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
              return;
            }
          } else {

            // --------- BUILD FROM OLD STATE
            int oPos = this.redPieces[1].getCurrentPosition();
            int newP = oPos + getDiceValue(position);

            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) bottomPiece2.getLayoutParams();
            params.width = tokenWidth;
            params.height = tokenHeight;

            bottomPiece2.setX(bottomPath.get(oPos).getX());
            bottomPiece2.setY(bottomPath.get(oPos).getY());

            // When the roll overshoots bottomPath, this handler returns without calling
            // finishPlayerTurn. The turn is left open, unlike in the handlers for pieces 1, 3 and
            // 4.
            if (newP < bottomPath.size()) {
              bottomPath.get(oPos).removePlayer(10);
              bottomPath.get(newP).addPlayer(10);

              this.redPieces[1].setCurrentPosition(newP);
              // Called after id 10 leaves the old node, with the same arguments the other tokens
              // use.
              setMoreKukriAtSamePlace(300, oPos, true);
              animateMove(bottomPiece2, oPos, newP, bottomPath, false, bottomPiece2X, bottomPiece2Y, 300);

              JSONObject params1 = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(newP).isCanKill() && bottomPath.get(newP).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(newP));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(newP));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(newP));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 2 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params1.put("wk", true);
                  params1.put("okukari", toDieIndex(arrayList.get(0)));
                  params1.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params1.put("wk", false);

                params1.put("kukari", 1);
                AnalyticsLogger.send(params1, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

              // Reached only after a step that fits on the path.
              finishPlayerTurn(300);

            }
          }

        }
      });

      bottomPiece3.setOnClickListener(v -> {

        // The same gate for redPieces[2], whose path id is 11.
        if (!this.redPieces[2].isReachHome() && this.redPieces[2].canKukriMove(getDiceValue(position))) {

          // --------------------SECURE FROM MULTIPLE CLICK ----------------------
          if (SystemClock.elapsedRealtime() - lastMoveTime < 400) {
            return;
          }

          lastMoveTime = SystemClock.elapsedRealtime();
          // ------------------------------------------------------------------------

          logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 3 ::::: " + this.redPieces[2].isReachHome() + " " + !this.redPieces[2].canKukriMove(getDiceValue(position)) + " " + this.redPieces[2].toString());

          if (!this.redPieces[2].getIsMoved()) {
            if (getDiceValue(position) == 6) {
              this.redPieces[2].setCurrentPosition(1);
              // Entry places id 11 on node 1 before the start animation.
              bottomPath.get(1).addPlayer(11);
              animateMove(bottomPiece3, bottomPiece3X, bottomPiece3Y, bottomPath, true, bottomPiece3X, bottomPiece3Y, 300);

              JSONObject params = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(1).isCanKill() && bottomPath.get(1).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(1));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(1));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(1));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 3 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params.put("wk", true);
                  params.put("okukari", toDieIndex(arrayList.get(0)));
                  params.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params.put("wk", false);

                // Slot index 2 identifies this token in the "MUK" event.
                params.put("kukari", 2);
                AnalyticsLogger.send(params, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

              finishPlayerTurn(300);

            } else {
              Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
              return;
            }
          } else {
            int oPos = this.redPieces[2].getCurrentPosition();
            int newP = oPos + getDiceValue(position);

            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) bottomPiece3.getLayoutParams();
            params.width = tokenWidth;
            params.height = tokenHeight;

            bottomPiece3.setX(bottomPath.get(oPos).getX());
            bottomPiece3.setY(bottomPath.get(oPos).getY());

            // An overshooting roll skips the state change, but the turn still ends at the
            // finishPlayerTurn call after this block.
            if (newP < bottomPath.size()) {
              bottomPath.get(oPos).removePlayer(11);
              bottomPath.get(newP).addPlayer(11);

              this.redPieces[2].setCurrentPosition(newP);
              // Called with the old index after id 11 has been removed from that node.
              setMoreKukriAtSamePlace(300, oPos, true);
              animateMove(bottomPiece3, oPos, newP, bottomPath, false, bottomPiece3X, bottomPiece3Y, 300);

              JSONObject params1 = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(newP).isCanKill() && bottomPath.get(newP).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(newP));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(newP));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(newP));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 3 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params1.put("wk", true);
                  params1.put("okukari", toDieIndex(arrayList.get(0)));
                  params1.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params1.put("wk", false);

                params1.put("kukari", 2);
                AnalyticsLogger.send(params1, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

            }

            // Runs for both a completed step and an overshoot, as in piece 1's handler.
            finishPlayerTurn(300);
          }

        }
      });

      bottomPiece4.setOnClickListener(v -> {

        // The same gate for redPieces[3], whose path id is 12.
        if (!this.redPieces[3].isReachHome() && this.redPieces[3].canKukriMove(getDiceValue(position))) {

          // --------------------SECURE FROM MULTIPLE CLICK ----------------------
          if (SystemClock.elapsedRealtime() - lastMoveTime < 400) {
            return;
          }

          lastMoveTime = SystemClock.elapsedRealtime();
          // ------------------------------------------------------------------------

          logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 4 ::::: " + this.redPieces[3].isReachHome() + " " + !this.redPieces[3].canKukriMove(getDiceValue(position)) + " " + this.redPieces[3].toString());

          if (!this.redPieces[3].getIsMoved()) {

            if (getDiceValue(position) == 6) {
              // Here animateMove is called before setCurrentPosition and addPlayer. The other
              // three handlers update state first, so this order matters if animateMove reads the
              // seat or node.
              animateMove(bottomPiece4, bottomPiece4X, bottomPiece4Y, bottomPath, true, bottomPiece4X, bottomPiece4Y, 300);
              this.redPieces[3].setCurrentPosition(1);
              bottomPath.get(1).addPlayer(12);

              JSONObject params = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(1).isCanKill() && bottomPath.get(1).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(1));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(1));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(1));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 4 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params.put("wk", true);
                  params.put("okukari", toDieIndex(arrayList.get(0)));
                  params.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params.put("wk", false);

                // Slot index 3 identifies this token in the "MUK" event.
                params.put("kukari", 3);
                AnalyticsLogger.send(params, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

              finishPlayerTurn(300);

            } else {
              Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
              return;
            }
          } else {

            int oPos = this.redPieces[3].getCurrentPosition();
            int newP = oPos + getDiceValue(position);

            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) bottomPiece4.getLayoutParams();
            params.width = tokenWidth;
            params.height = tokenHeight;

            bottomPiece4.setX(bottomPath.get(oPos).getX());
            bottomPiece4.setY(bottomPath.get(oPos).getY());

            // The same bounds rule: the target index must be below bottomPath.size().
            if (newP < bottomPath.size()) {
              bottomPath.get(oPos).removePlayer(12);
              bottomPath.get(newP).addPlayer(12);

              this.redPieces[3].setCurrentPosition(newP);
              // Called with the old index after id 12 has been removed from that node.
              setMoreKukriAtSamePlace(300, oPos, true);
              animateMove(bottomPiece4, oPos, newP, bottomPath, false, bottomPiece4X, bottomPiece4Y, 300);

              JSONObject params1 = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(newP).isCanKill() && bottomPath.get(newP).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(newP));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(newP));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(newP));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 4 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params1.put("wk", true);
                  params1.put("okukari", toDieIndex(arrayList.get(0)));
                  params1.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params1.put("wk", false);

                params1.put("kukari", 3);
                AnalyticsLogger.send(params1, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

            }

            // Ends the turn whether or not the step fit on the path.
            finishPlayerTurn(300);
          }

        }
      });

      // -------------- COLLECT MOVABLE KUKRIS
      ArrayList<PlayerSeat> arrayOfKukkri = new ArrayList<>();

      // Each token is checked in its own try block. A failure on one token, such as its background
      // not casting to AnimationDrawable, is logged and the remaining tokens are still checked.
      try {

        // This uses only canKukriMove with the current roll; the isReachHome test used in the
        // click handlers is not applied here.
        if (this.redPieces[0].canKukriMove(getDiceValue(position))) {
          arrayOfKukkri.add(this.redPieces[0]);

          // The selected-state drawable replaces the token's background, and its frame animation
          // is started from that background.
          bottomPiece1.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
          // diceAnimation is overwritten for each movable token, so afterwards it refers to the
          // last one highlighted.
          diceAnimation = (AnimationDrawable) bottomPiece1.getBackground();
          diceAnimation.start();
          // Raised above other views so a highlighted token is not hidden under a token sharing
          // its spot.
          bottomPiece1.bringToFront();
        }

      } catch (Exception e) {
        ErrorLogger.logException(e);
      }

      try {

        // The same test for the second token, using the same dice value.
        if (this.redPieces[1].canKukriMove(getDiceValue(position))) {
          arrayOfKukkri.add(this.redPieces[1]);

          bottomPiece2.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
          diceAnimation = (AnimationDrawable) bottomPiece2.getBackground();
          diceAnimation.start();
          bottomPiece2.bringToFront();
        }

      } catch (Exception e) {
        ErrorLogger.logException(e);
      }

      try {

        // The same test for the third token.
        if (this.redPieces[2].canKukriMove(getDiceValue(position))) {
          arrayOfKukkri.add(this.redPieces[2]);

          bottomPiece3.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
          diceAnimation = (AnimationDrawable) bottomPiece3.getBackground();
          diceAnimation.start();
          bottomPiece3.bringToFront();
        }

      } catch (Exception e) {
        ErrorLogger.logException(e);
      }

      try {

        // The same test for the fourth token.
        if (this.redPieces[3].canKukriMove(getDiceValue(position))) {
          arrayOfKukkri.add(this.redPieces[3]);
          bottomPiece4.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
          diceAnimation = (AnimationDrawable) bottomPiece4.getBackground();
          diceAnimation.start();
          bottomPiece4.bringToFront();
        }

      } catch (Exception e) {
        ErrorLogger.logException(e);
      }

      // The list is used both to pick which views bob and to decide below whether the turn ends
      // immediately.
      logDebug("MOVABLE KUKRIs FOR PLAYER arrayOf([POSITION, ID]) => " + arrayOfKukkri.toString());
      if (arrayOfKukkri.size() > 0) {
        for (PlayerSeat seat : arrayOfKukkri) {
          // A new animation is built for each seat. It moves the token up by scaleWidth(-7) and
          // back over 300 ms, with overshoot tension 5, repeating in reverse forever until
          // cleared.
          TranslateAnimation up = new TranslateAnimation(0, 0, 0, scaleWidth(-7));
          up.setDuration(300);
          up.setInterpolator(new OvershootInterpolator(5));
          up.setRepeatCount(Animation.INFINITE);
          up.setRepeatMode(Animation.REVERSE);
          up.setFillAfter(false);

          // Seat ids 9 to 12 are mapped back to bottomPiece1 to bottomPiece4. Any running
          // animation is cleared before the bob starts.
          if (seat.getId() == 9) {
            logDebug("_TEST MOVABLE KUKRI 1 " + arrayOfKukkri.toString());
            if (bottomPiece1.getAnimation() != null) {
              bottomPiece1.clearAnimation();
            }

            // post defers the start to the view's message queue, after the background change above
            // has been applied.
            bottomPiece1.post(() -> {
              bottomPiece1.startAnimation(up);
              bottomPiece1.bringToFront();
            });
          }

          // The same handling for the second token.
          if (seat.getId() == 10) {
            logDebug("_TEST MOVABLE KUKRI 2 " + arrayOfKukkri.toString());
            if (bottomPiece2.getAnimation() != null) {
              bottomPiece2.clearAnimation();
            }

            bottomPiece2.post(() -> {
              bottomPiece2.startAnimation(up);
              bottomPiece2.bringToFront();
            });
          }
          // The same handling for the third token.
          if (seat.getId() == 11) {
            logDebug("_TEST MOVABLE KUKRI 3 " + arrayOfKukkri.toString());
            if (bottomPiece3.getAnimation() != null) {
              bottomPiece3.clearAnimation();
            }

            bottomPiece3.post(() -> {
              bottomPiece3.startAnimation(up);
              bottomPiece3.bringToFront();
            });
          }
          // The same handling for the fourth token.
          if (seat.getId() == 12) {
            logDebug("_TEST MOVABLE KUKRI 4 " + arrayOfKukkri.toString());
            if (bottomPiece4.getAnimation() != null) {
              bottomPiece4.clearAnimation();
            }

            bottomPiece4.post(() -> {
              bottomPiece4.startAnimation(up);
              bottomPiece4.bringToFront();
            });
          }
        }
      }

      // When no token can use the roll, the turn ends at once without waiting for a tap, while the
      // listeners bound above stay in place.
      if (arrayOfKukkri.size() == 0) {
        finishPlayerTurn(300);
      }

    }
  }

    /*
     * Replays other players' piece moves reported by the server as JSON, positions buttons along
     * per-seat paths of PathNode cells, and moves to a winner screen when the game ends. Four seat
     * index fields choose which PlayerSeat array, path list, button set, home coordinates and zone
     * code (100 to 400) a move message concerns. Each piece also has a global number from 1 to 16, and
     * getSeatForPosition and getSeatForTimerValue map numbers and zone codes back to seats. The paths,
     * piece arrays and seat indexes are public shared state and must hold values before a move message
     * arrives, since the move code indexes them directly.
     */

    /**
     * Sums getLeft of the view and each ancestor until the parent is the root view; for example,
     * left 10 inside a parent at left 40 that sits in the root gives 50.
     */
    public final int getAbsoluteLeft(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
        }
        return myView.getLeft() + getAbsoluteLeft((View) myView.getParent());
    }

    /**
     * Handles one move message: data.si is the seat, dv the dice value (shown plus one), fp the
     * zero-based target cell (stored as fp+1), kukari the piece index 0..3, and tbdata an optional
     * table array.
     */
    public final void PlayTokenAnimationIntheLat(String responseJson) {

        logDebug(" moveUserKukri CURRENT TURN : " + seatActive[bottomSeat] + " " + seatActive[bluePlayerIndex] + " " + seatActive[cardIndex] + " " + seatActive[bottomRightSeat]);

        try {
            JSONObject responseObject = new JSONObject(responseJson);
            logDebug("moveUserKukri JSON DATA --> " + JSONObjectInstrumentation.toString(responseObject));
            if (responseObject.getJSONObject("data").has("tbdata")) {
                tableDataArray = responseObject.getJSONObject("data").getJSONArray("tbdata");
            }
            int seat = responseObject.getJSONObject("data").getInt("si");

            // Own moves and moves while animation is disabled are not replayed
            if (seat == bottomSeat || !isCanMoveTokenAnimation) {
                logDebug("return from moveUserKukri SEAT INDEX : " + seat + " isCanMoveTokenAnimation " + isCanMoveTokenAnimation);
                return;
            }
            // The dice display gets dv+1, so a dv of 0 shows as 1.
            int D = responseObject.getJSONObject("data").getInt("dv");
            int fp = responseObject.getJSONObject("data").getInt("fp");
            setZoneValue(D + 1, seat);
            int kukari = responseObject.getJSONObject("data").getInt("kukari");

            // Starts as an array of nulls, so a seat that matches no branch leaves every piece
            // null and nothing moves.
            PlayerSeat[] pieces = new PlayerSeat[4];
            ArrayList<PathNode> activePath;
            Button activeButton;
            int animX, animY, pathZone, seatIdx;

            // Each seat branch maps kukari 0..3 to a button, a home coordinate pair, the seat's
            // zone code and a global piece number, which is 9 to 12 here.
            if (seat == bottomSeat) {
                pieces = redPieces;
                activePath = bottomPath;
                if (kukari == 0) {
                    animX = boardSize;
                    animY = bottomPiece1Y;
                    activeButton = bottomLeftPiece;
                    pathZone = 300;
                    seatIdx = 9;
                } else if (kukari == 1) {
                    animX = bottomPiece2X;
                    animY = bottomPiece2Y;
                    activeButton = bottomRightPiece;
                    pathZone = 300;
                    seatIdx = 10;
                } else if (kukari == 2) {
                    animX = bottomPiece3X;
                    animY = bottomPiece3Y;
                    activeButton = topRightPiece;
                    pathZone = 300;
                    seatIdx = 11;
                } else if (kukari == 3) {
                    animX = bottomPiece4X;
                    animY = bottomPiece4Y;
                    activeButton = topLeftPiece;
                    pathZone = 300;
                    seatIdx = 12;
                } else {
                    activeButton = null;
                    pathZone = 300;
                    animX = 0;
                    seatIdx = 0;
                    animY = 0;
                }
            } else if (seat == cardIndex) {
                pieces = armPieces;
                activePath = topPlayers;
                if (kukari == 0) {
                    animX = lowerStartX;
                    animY = lowerStartY;
                    activeButton = lowerHomePiece;
                    pathZone = 100;
                    seatIdx = 1;
                } else if (kukari == 1) {
                    animX = lowerHomeX;
                    animY = lowerHomeY;
                    activeButton = lowerExitPiece;
                    pathZone = 100;
                    seatIdx = 2;
                } else if (kukari == 2) {
                    animX = lowerExitX;
                    animY = lowerExitY;
                    activeButton = lowerStartPiece;
                    pathZone = 100;
                    seatIdx = 3;
                } else if (kukari == 3) {
                    animX = lowerEndX;
                    animY = lowerEndY;
                    activeButton = lowerEndPiece;
                    pathZone = 100;
                    seatIdx = 4;
                } else {
                    activeButton = null;
                    pathZone = 100;
                    animX = 0;
                    seatIdx = 0;
                    animY = 0;
                }
            } else if (seat == bottomRightSeat) {
                pieces = basePieces;
                activePath = fourPathNodes;
                if (kukari == 0) {
                    animX = leftPiece1X;
                    animY = leftPiece1Y;
                    activeButton = leftTopPiece;
                    pathZone = 200;
                    seatIdx = 5;
                } else if (kukari == 1) {
                    animX = leftPiece2X;
                    animY = leftPiece2Y;
                    activeButton = leftBottomPiece;
                    pathZone = 200;
                    seatIdx = 6;
                } else if (kukari == 2) {
                    animX = leftEndX;
                    animY = leftEndY;
                    activeButton = leftHomePiece;
                    pathZone = 200;
                    seatIdx = 7;
                } else if (kukari == 3) {
                    animX = leftPiece4X;
                    animY = layoutWidth;
                    activeButton = leftExitPiece;
                    pathZone = 200;
                    seatIdx = 8;
                } else {
                    activeButton = null;
                    pathZone = 200;
                    animX = 0;
                    seatIdx = 0;
                    animY = 0;
                }
            } else if (seat == bluePlayerIndex) {
                pieces = bluePieces;
                activePath = bottomPlayers;
                if (kukari == 0) {
                    animX = boardHeight;
                    animY = bottomSeat1TopMargin;
                    activeButton = blueFirstPiece;
                    pathZone = 400;
                    seatIdx = 13;
                } else if (kukari == 1) {
                    animX = bottomSeat4LeftMargin;
                    animY = bottomSeat4TopMargin;
                    activeButton = blueSecondPiece;
                    pathZone = 400;
                    seatIdx = 14;
                } else if (kukari == 2) {
                    animX = angleLimit;
                    animY = bottomSeat3TopMargin;
                    activeButton = blueThirdPiece;
                    pathZone = 400;
                    seatIdx = 15;
                } else if (kukari == 3) {
                    animX = bottomSeat2LeftMargin;
                    animY = bottomSeat2TopMargin;
                    activeButton = blueFourthPiece;
                    pathZone = 400;
                    seatIdx = 16;
                } else {
                    activeButton = null;
                    pathZone = 400;
                    animX = 0;
                    seatIdx = 0;
                    animY = 0;
                }
            } else {
                activePath = null;
                activeButton = null;
                pathZone = 0;
                animX = 0;
                seatIdx = 0;
                animY = 0;
            }

            logDebug("DDDDDDDD Move Kukri of player 2 ::: " + seatIdx + " " + animX + " " + animY + " ");

            // A repeated message is ignored: with fp 5 and the piece already at cell 6, nothing
            // moves.
            if (pieces[kukari] != null && pieces[kukari].getCurrentPosition() == fp + 1) {
                logDebug("Duplicate MUK returning");
                return;
            }

            if (activeButton != null && pieces[kukari] != null) {
                // Stops any running animation so the new move starts from a settled view.
                if (activeButton.getAnimation() != null) {
                    activeButton.clearAnimation();
                }
                // A piece that has not moved yet is first brought onto the path
                if (!pieces[kukari].getIsMoved()) {
                    // With the flag true the home coordinate is passed as both endpoints; the
                    // piece is then placed at cell 1 and registered there, whatever fp the message
                    // carries.
                    animateMove(activeButton, animX, animY, activePath, true, animX, animY, pathZone);
                    pieces[kukari].setCurrentPosition(1);
                    activePath.get(1).addPlayer(seatIdx);
                } else {
                    int oldpos = pieces[kukari].getCurrentPosition();
                    // Path cells are one-based against the server's fp: with fp 7 and the piece at
                    // cell 3, it leaves cell 3 and lands on cell 8.
                    int cp = fp + 1;

                    logDebug("DDDDDDDD Move Kukri of player 2 ::: " + seatIdx + " " + animX + " " + animY + " op : " + oldpos + " cp : " + cp);
                    // These params are the same object the button holds, so the size change
                    // applies to the button.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activeButton.getLayoutParams();
                    params.width = pieceWidth;
                    params.height = pieceHeight;

                    // Snaps the button onto its recorded cell so the animation starts from where
                    // the model says the piece is.
                    activeButton.setX(activePath.get(oldpos).getX());
                    activeButton.setY(activePath.get(oldpos).getY());

                    // A target past the end of the path is ignored here: no cell or position
                    // changes and no animation runs.
                    if (cp < activePath.size()) {
                        activePath.get(oldpos).removePlayer(seatIdx);
                        activePath.get(cp).addPlayer(seatIdx);
                        pieces[kukari].setCurrentPosition(cp);
                        ErrorLogger.log("Playing Resizing happening now in MUK");
                        // Re-lays the pieces still on the old cell after this one has been removed
                        // from it.
                        setMoreKukriAtSamePlace(pathZone, oldpos, true);
                        ErrorLogger.log("Playing Resizing Done. Starting Animation now");
                        // With the flag false the old and new cell indexes are passed instead of
                        // coordinates, and the path supplies the positions.
                        animateMove(activeButton, oldpos, cp, activePath, false, animX, animY, pathZone);
                        ErrorLogger.log("Playing Resizing Done. Animation also done");
                    }
                }
            }

            // Apply the reported position again and refresh for that seat
            if (canStartCountdown) {
                // Reads si, kukari and fp again and sets the position to fp+1 for the matching
                // seat, even when the move above was skipped for running past the path.
                try {
                    int movedSeat = responseObject.getJSONObject("data").getInt("si");
                    int movedKukari = responseObject.getJSONObject("data").getInt("kukari");
                    int movedFp = responseObject.getJSONObject("data").getInt("fp");
                    if (movedSeat == bottomSeat) {
                        redPieces[movedKukari].setCurrentPosition(movedFp + 1);
                        // The zone code passed here matches the one the seat branches above assign
                        // to the same seat.
                        updateScoreText(300);
                    } else if (movedSeat == cardIndex) {
                        armPieces[movedKukari].setCurrentPosition(movedFp + 1);
                        updateScoreText(100);
                    } else if (movedSeat == bottomRightSeat) {
                        basePieces[movedKukari].setCurrentPosition(movedFp + 1);
                        updateScoreText(200);
                    } else if (movedSeat == bluePlayerIndex) {
                        bluePieces[movedKukari].setCurrentPosition(movedFp + 1);
                        updateScoreText(400);
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Same walk as getAbsoluteLeft, summing getTop up to the root view.
     */
    public final int getAbsoluteTop(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        }
        return myView.getTop() + getAbsoluteTop((View) myView.getParent());
    }

    /**
     * Hides the play content and slides the result content up by its own height over 200 ms; if it
     * has not been laid out yet its height is 0 and there is no visible slide.
     */
    public final void showResultLayout() {
        l_board_frame_game_content_2.setVisibility(View.GONE);
        l_board_frame_game_content_3.setVisibility(View.VISIBLE);
        TranslateAnimation mAnimation = new TranslateAnimation(0, 0, l_board_frame_game_content_3.getHeight(), 0);
        mAnimation.setDuration(200);
        l_board_frame_game_content_3.startAnimation(mAnimation);
    }

    /**
     * Scales a size given against a 720-unit height: with manager.screenHeight 1440, a dimension
     * of 40 becomes 80.
     */
    public final float scaleToScreen(float dimension) {
        return manager.screenHeight * dimension / 720.0f;
    }

    /**
     * The launch intent's extras pick one event: GTI wins and sends only its table id, then data
     * with en, then en alone with an empty payload; with none of them, or on a JSON error, the
     * screen closes.
     */
    public final void handleIntentData() {
        try {
            String gti = getIntent().getStringExtra("GTI");
            if (gti != null) {
                String tableId = new JSONObject(gti).getJSONObject("data").getString("_id");
                JSONObject map = new JSONObject();
                map.put("tbid", tableId);
                AnalyticsLogger.sendEvent(map, "GTI");
                return;
            }
            String data = getIntent().getStringExtra("data");
            String e = getIntent().getStringExtra("en");
            if (data != null) {
                // Only CREATE_PWF_TABLE shows the waiting message before the event is sent.
                if (e.contentEquals("CREATE_PWF_TABLE")) {
                    showLoader(getResources().getString(com.bros.block.R.string.please_wait));
                }
                AnalyticsLogger.sendEvent(new JSONObject(data), e);
            } else if (e != null) {
                AnalyticsLogger.sendEvent(new JSONObject(), e);
            } else {
                releaseResources();
                closeScreen();
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            releaseResources();
            closeScreen();
        }
    }

    /**
     * Maps a zone code back to a seat: 100 gives bottomRightSeat, 300 bottomSeat, 400 bluePlayerIndex,
     * and any other value, 200 included, gives cardIndex.
     */
    public final int getSeatForTimerValue(int timerValue) {
        switch (timerValue) {
            case 100:
                return bottomRightSeat;
            case 300:
                return bottomSeat;
            case 400:
                return bluePlayerIndex;
            default:
                return cardIndex;
        }
    }

    /**
     * Shows the loading message, then builds the winner intent from the message's data object;
     * without a data object it returns and the loading message stays up.
     */
    public final void openWinnerScreen(String message, String messageString) {
        releaseResources();
        showLoader(messageString);
        try {
            JSONObject jsonObj = new JSONObject(message).optJSONObject("data");
            if (jsonObj == null) return;
            String mttid = jsonObj.optString("mttid");
            // A non-empty mttid marks the game as a tournament; nothing in this method sets the
            // flag back to false.
            if (MttUtils.isNotNull(mttid) && MttUtils.isNotEmpty(mttid)) {
                mIsMttGame = true;
            }
            Intent win;
            // A data object with rpi.isRoundWon opens the round winner screen; otherwise the
            // winner screen opens, and only that one gets the isMtt extra.
            if (jsonObj.has("rpi") && jsonObj.getJSONObject("rpi").has("isRoundWon")) {
                win = new Intent(this, RoundWinnerActivity.class);
            } else {
                win = new Intent(this, ActivityNinjaWinner.class);
                win.putExtra("isMtt", mIsMttGame);
            }
            win.putExtra("gameName", Constants.GAME_NAME.NINJA.name());
            win.putExtra("data", message);
            win.putExtra("isOnline", true);
            win.putExtra("shareCode", shareCode);
            win.putExtra("isLudoMode", true);

            final Intent finalWin = win;
            // Waits 2000 ms, then releases the manager before opening the winner screen; this uses
            // a new Handler, so clearHandlerCallbacks does not cancel it.
            new Handler().postDelayed(() -> {
                manager.release();
                openActivity(finalWin, true);
            }, 2000);

        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Inverts the global piece numbering used by the move code: 7 gives bottomRightSeat, 14
     * bluePlayerIndex, and 0 or 17 gives -1.
     */
    public final int getSeatForPosition(int position) {
        if (position >= 1 && position <= 4) return cardIndex;
        if (position >= 5 && position <= 8) return bottomRightSeat;
        if (position >= 9 && position <= 12) return bottomSeat;
        if (position >= 13 && position <= 16) return bluePlayerIndex;
        return -1;
    }

    /**
     * Drops every pending post and message on mHandler; nulling it makes repeat calls do nothing.
     */
    public final void clearHandlerCallbacks() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /*
     * Builds and restores a board-game table screen from server table data. handleTableInfo parses one
     * table payload and maps the server's seat numbers onto four on-screen positions relative to the
     * local user. It then places tokens, restores the turn, timer and time-bank state, and updates the
     * labels, score and status views. The seat fields it sets (bottomSeat, bottomRightSeat,
     * cardIndex, bluePlayerIndex and seatOccupied) are later read by findPlayerById to turn a token id
     * into a path node. releaseResources and releaseWakeLock tear down timers, handlers, the loading
     * dialog and the wake lock. The views, token arrays and path lists are not assigned in these
     * methods, so they must already be set before these methods run.
     *
     * Screen class that acts as both click listener and game event listener. Its public fields keep
     * their values between table-info calls, so each call to handleTableInfo builds on the state left
     * by the previous one.
     */

    /**
     * Parses a full table snapshot and rebuilds screen state from it. Each optional section has
     * its own try, so a bad field there is logged and the rest still runs. A failure in a required
     * field ("data", "_id", "pi", "_ip", "ms", "pv") is caught by the outer try and stops the rest
     * of the method.
     */
    public final void handleTableInfo(String gameData) {
        logDebug("GETTABLE INFO CALLED :::::::::::::::::::::: 1");
        try {
            // Kept in its own try so that a reset failure does not stop the payload from being
            // parsed.
            GameStateReset.reset();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        try {

            // For example, a configured rotate time of 500 gives a delay of 400.
            diceRollDelay = configProvider.getRotateDiceTimeNew() - 100;
            resetBoard();
            JSONObject gtObj = new JSONObject(gameData);

            // If "flag" is false, the method skips all table handling and records the error code
            // and message instead.
            if (gtObj.getBoolean("flag")) {
                String ltid = gtObj.getJSONObject("data").optString("ltid");
                try {
                    if (!TextUtils.isEmpty(ltid)) {
                        // A value that fails to parse lands in the catch below, which only logs,
                        // and lastTableId keeps its earlier value.
                        lastTableId = Long.parseLong(ltid);
                        GameTimerUtils.saveLastTableId(lastTableId);
                    }
                } catch (Exception e) {
                    DebugLog2.log("LUDO_LOGS", "Failure in setRjtTrue from GTI");
                }

                try {
                    lastSeatIndex = gtObj.getJSONObject("data").optInt("stt");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                try {
                    shareCode = gtObj.getJSONObject("data").optString("shareCode");
                    // True only when "ownerId" equals the local user id and "tst" is present and
                    // empty.
                    boolean isOwnerId = gtObj.getJSONObject("data").has("ownerId") && gtObj.getJSONObject("data").getString("ownerId").equals(UserSession2.instance.getUserId()) && gtObj.getJSONObject("data").has("tst") && gtObj.getJSONObject("data").getString("tst").equals("");
                    // The share dialog opens once: only when a share code exists, no dialog has
                    // been created yet, and either the intent's isJoinRoom extra is true or the
                    // user is the owner. In every other case, including when a dialog already
                    // exists, the chat button is hidden.
                    if (!TextUtils.isEmpty(shareCode) && chatDialog == null && ((getIntent() != null && getIntent().getBooleanExtra("isJoinRoom", false)) || isOwnerId)) {
                        chatDialog = new ConnectivityDialog(this, shareCode, new DialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        chatDialog.show();
                    } else {
                        chatButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                gameSession.tableId = gtObj.getJSONObject("data").getString("_id");
                // Cleared before the snapshot is applied, so seats from an earlier payload do not
                // carry over.
                Arrays.fill(seatOccupied, false);
                resetCountdown();
                resetGame();
                JSONObject gtData = gtObj.getJSONObject("data");
                TableData tableData = new TableData(gtObj.getJSONObject("data"));
                gameSession.tableStore.setTable(tableData);
                // "rjt" is optional. Its absence counts as not rejoining.
                isShuffling = gtData.has("rjt") && gtData.getBoolean("rjt");
                logDebug("_CHECKING isUserRejoin flag ::: " + isShuffling);
                logDebug("GetTable Info : " + gameSession.tableStore.getTable().getPlayerCount());
                JSONArray arr = gtData.getJSONArray("pi");
                hasTimeBankStarted = gtData.getInt("_ip") == 1;
                currentRound = gtData.getInt("ms");
                gameTableCode = gtData.optString("gameType");
                try {
                    if (gtObj.getJSONObject("data").has("payoutDistribution")) {
                        configMap = new HashMap<>();
                        Type type = new TypeToken<Map<String, Float>>() {
                        }.getType();
                        // "payoutDistribution" holds a JSON string that Gson parses into a
                        // Map<String, Float>. It is stored under the seat count, for example "4".
                        Map<String, Float> configMapNew = GsonInstrumentation.fromJson(ChallengeManager.gson, gtObj.getJSONObject("data").getString("payoutDistribution"), type);
                        configMap.put(String.valueOf(currentRound), configMapNew);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                logDebug("Max Seats =" + currentRound);
                // The invite layout shows on phones. On tablets it is INVISIBLE rather than GONE,
                // so it still takes up layout space.
                if (!DeviceUtils.isTablet(this)) {
                    blueInviteLayout.setVisibility(View.VISIBLE);
                } else {
                    blueInviteLayout.setVisibility(View.INVISIBLE);
                }
                // Assign seat indices relative to the seat held by the local user
                if (arr.length() > 0) {
                    // Each of these four blocks checks whether entry i of "pi" belongs to the
                    // local user and, if so, rotates the seat indices so that the user's seat sits
                    // at bottomSeat. Blocks run in order, so if several entries match, the
                    // last one wins. If none match, the indices are left unchanged here. For
                    // example, a user at entry 1 with 4 seats gets bottomSeat 1,
                    // bluePlayerIndex 2, cardIndex 3 and bottomRightSeat 0.
                    if (arr.getJSONObject(0).has("ui")) {
                        logDebug("IF SUB 1");
                        if (arr.getJSONObject(0).getJSONObject("ui").getString("_id").equals(UserSession2.instance.getUserId())) {
                            // With two seats, positions 2 and 3 are always marked unused. Only
                            // bottomSeat and cardIndex take the two players.
                            if (currentRound == 2) {

                                bottomSeat = 0;
                                cardIndex = 1;

                                playerEntered[0] = true;
                                playerEntered[1] = true;

                                bluePlayerIndex = 2;
                                bottomRightSeat = 3;
                                playerEntered[2] = false;
                                playerEntered[3] = false;
                            } else if (currentRound == 3) {

                                bottomSeat = 0;
                                bluePlayerIndex = 1;
                                cardIndex = 2;

                                playerEntered[0] = true;
                                playerEntered[1] = true;
                                playerEntered[2] = true;

                                bottomRightSeat = 3;
                                playerEntered[3] = false;
                            } else if (currentRound == 4) {

                                bottomSeat = 0;
                                bluePlayerIndex = 1;
                                cardIndex = 2;
                                bottomRightSeat = 3;

                                playerEntered[0] = true;
                                playerEntered[1] = true;
                                playerEntered[2] = true;
                                playerEntered[3] = true;
                            }
                        }
                    }
                }
                if (arr.length() > 1) {
                    if (arr.getJSONObject(1).has("ui")) {
                        logDebug("IF SUB 1");
                        if (arr.getJSONObject(1).getJSONObject("ui").getString("_id").equals(UserSession2.instance.getUserId())) {
                            if (currentRound == 2) {
                                bottomSeat = 1;
                                cardIndex = 0;

                                playerEntered[1] = true;
                                playerEntered[0] = true;

                                bluePlayerIndex = 2;
                                bottomRightSeat = 3;
                                playerEntered[2] = false;
                                playerEntered[3] = false;
                            } else if (currentRound == 3) {
                                bottomSeat = 1;
                                bluePlayerIndex = 2;
                                bottomRightSeat = 0;
                                playerEntered[1] = true;
                                playerEntered[2] = true;
                                playerEntered[0] = true;
                                cardIndex = 3;
                                playerEntered[3] = false;
                            } else if (currentRound == 4) {
                                bottomSeat = 1;
                                bluePlayerIndex = 2;
                                cardIndex = 3;
                                bottomRightSeat = 0;
                                playerEntered[1] = true;
                                playerEntered[2] = true;
                                playerEntered[3] = true;
                                playerEntered[0] = true;
                            }
                        }
                    }
                }

                if (arr.length() > 2) {
                    if (arr.getJSONObject(2).has("ui")) {
                        logDebug("IF SUB 1");
                        if (arr.getJSONObject(2).getJSONObject("ui").getString("_id").equals(UserSession2.instance.getUserId())) {
                            // At entries 2 and 3 the two-seat case still assigns bottomSeat 1
                            // and cardIndex 0, the same as for entry 1.
                            if (currentRound == 2) {
                                bottomSeat = 1;
                                cardIndex = 0;
                                playerEntered[1] = true;
                                playerEntered[0] = true;

                                bluePlayerIndex = 2;
                                bottomRightSeat = 3;
                                playerEntered[2] = false;
                                playerEntered[3] = false;
                            } else if (currentRound == 3) {
                                bottomSeat = 2;
                                cardIndex = 0;
                                bottomRightSeat = 1;
                                playerEntered[2] = true;
                                playerEntered[0] = true;
                                playerEntered[1] = true;

                                bluePlayerIndex = 3;
                                playerEntered[3] = false;
                            } else if (currentRound == 4) {
                                bottomSeat = 2;
                                bluePlayerIndex = 3;
                                cardIndex = 0;
                                bottomRightSeat = 1;
                                playerEntered[2] = true;
                                playerEntered[3] = true;
                                playerEntered[0] = true;
                                playerEntered[1] = true;
                            }
                        }
                    }
                }
                if (arr.length() > 3) {
                    if (arr.getJSONObject(3).has("ui")) {
                        logDebug("IF SUB 1");
                        if (arr.getJSONObject(3).getJSONObject("ui").getString("_id").equals(UserSession2.instance.getUserId())) {
                            if (currentRound == 2) {
                                bottomSeat = 1;
                                cardIndex = 0;
                                playerEntered[1] = true;
                                playerEntered[0] = true;

                                bluePlayerIndex = 2;
                                bottomRightSeat = 3;
                                playerEntered[2] = false;
                                playerEntered[3] = false;
                            } else if (currentRound == 3) {
                                bluePlayerIndex = 0;
                                cardIndex = 1;
                                bottomRightSeat = 2;
                                playerEntered[0] = true;
                                playerEntered[1] = true;
                                playerEntered[2] = true;

                                bottomSeat = 3;
                                playerEntered[3] = false;
                            } else if (currentRound == 4) {
                                bottomSeat = 3;
                                bluePlayerIndex = 0;
                                cardIndex = 1;
                                bottomRightSeat = 2;
                                playerEntered[3] = true;
                                playerEntered[0] = true;
                                playerEntered[1] = true;
                                playerEntered[2] = true;
                            }
                        }
                    }
                }
                showInvites(playerEntered);
                showPlayers(arr);

                try {
                    boolean isRoundStarted;
                    // A missing "tst" counts as round started. A present value other than
                    // "RoundStarted" counts as not started and re-arms canUseTimeBank.
                    if (gtObj.getJSONObject("data").has("tst") && !gtObj.getJSONObject("data").getString("tst").equals("RoundStarted")) {
                        canUseTimeBank = true;
                        isRoundStarted = false;
                    } else {
                        isRoundStarted = true;
                    }
                    // Tokens are placed from each entry's "si" and "dvp" only on a fresh join or a
                    // round that has not started, and only while canUseTimeBank is true. It is
                    // then set to false so later calls do not place them again.
                    if ((!isShuffling || !isRoundStarted) && canUseTimeBank) {
                        for (int i = 0; i < arr.length(); i++) {
                            if (arr.getJSONObject(i) != null) {
                                if (arr.getJSONObject(i).has("si") && arr.getJSONObject(i).has("dvp")) {
                                    loadZone(arr.getJSONObject(i).getInt("si"), arr.getJSONObject(i).getJSONArray("dvp"));
                                }
                            }
                        }
                        canUseTimeBank = false;
                    }
                    // Mover names are shown only when "tst" is present and non-empty. Each label
                    // follows one screen position: bottom-left for bottomSeat, bottom-right
                    // for bottomRightSeat, seatLabelThree for bluePlayerIndex and comboText for
                    // cardIndex.
                    if (gtObj.getJSONObject("data").has("tst") && !gtObj.getJSONObject("data").getString("tst").equals("")) {

                        if (seatOccupied[bottomSeat])
                        {
                            bottomLeftMoverLabel.setText(Html.fromHtml((getMoverName(bottomSeat))));
                            bottomLeftMoverLabel.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            bottomLeftMoverLabel.setVisibility(View.INVISIBLE);
                        }
                        if (seatOccupied[bottomRightSeat])
                        {
                            bottomRightMoverLabel.setText(Html.fromHtml((getMoverName(bottomRightSeat))));
                            bottomRightMoverLabel.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            bottomRightMoverLabel.setVisibility(View.INVISIBLE);
                        }
                        if (seatOccupied[bluePlayerIndex])
                        {
                            seatLabelThree.setText(Html.fromHtml((getMoverName(bluePlayerIndex))));
                            seatLabelThree.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            seatLabelThree.setVisibility(View.INVISIBLE);
                        }
                        if (seatOccupied[cardIndex])
                        {
                            comboText.setText(Html.fromHtml((getMoverName(cardIndex))));
                            comboText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            comboText.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                balance = (float) gtData.getDouble("pv");
                // When the payload has a round number, the round label replaces the button row,
                // which is hidden and made unclickable.
                if (gtData.has("roundNo")) {
                    roundLabel.setText(getString(R.string.round_placeholder, gtData.optInt("roundNo")));
                    roundLabel.setVisibility(View.VISIBLE);
                    buttonRow.setClickable(false);
                    buttonRow.setVisibility(View.INVISIBLE);
                } else {
                    roundLabel.setVisibility(View.INVISIBLE);
                    buttonRow.setClickable(true);
                    buttonRow.setVisibility(View.VISIBLE);
                }
                scoreText.setText(DeviceUtils.formatScore(balance, DeviceUtils.isTablet(this)));

                // Restores a round in progress. "tos" is the server seat whose turn it is, and
                // "Timer" is that turn's remaining time.
                if (gameSession.tableStore.getTable().getStatus().contentEquals("RoundStarted")) {
                    // seatOccupied is rebuilt from scratch. First, every entry with "dvp" is
                    // marked occupied and its pieces are moved.
                    Arrays.fill(seatOccupied, false);

                    int a = gtData.getInt("tos");
                    int Timer = gtData.getInt("Timer");

                    for (int i = 0; i < arr.length(); i++) {

                        if (arr.getJSONObject(i).has("dvp")) {

                            JSONArray dvp = arr.getJSONObject(i).getJSONArray("dvp");
                            int selectedIndex = arr.getJSONObject(i).getInt("si");
                            seatOccupied[selectedIndex] = true;

                            movePieces(dvp, selectedIndex);
                        }
                    }

                    highlightOccupiedTracks(false);

                    int si = -1;
                    // Zone value is reset before the status loop sets it only for the RD seats and
                    // the current-turn seat.
                    reorderPlayerViews(0, -1);

                    int tbl = -1;
                    boolean tbtr = false;
                    // tbtr is overwritten by every entry that carries the key, so after the loop
                    // it reflects the last such entry. tbl and si keep the values from the last
                    // entry where tbtr was true, and both stay -1 if none was.
                    for (int i = 0; i < arr.length(); i++) {

                        if (arr.getJSONObject(i).has("s")) {

                            String s = arr.getJSONObject(i).getString("s");
                            int si1 = arr.getJSONObject(i).getInt("si");
                            int TCount = 0;
                            int bonusValue = 0;

                            if (arr.getJSONObject(i).has("TCount")) {
                                TCount = arr.getJSONObject(i).getInt("TCount");
                            }
                            if (arr.getJSONObject(i).has("tbl")) {
                                bonusValue = arr.getJSONObject(i).getInt("tbl");
                            }

                            if (arr.getJSONObject(i).has("tbtr")) {
                                tbtr = arr.getJSONObject(i).getBoolean("tbtr");

                                if (tbtr) {
                                    tbl = bonusValue;
                                    si = si1;
                                }
                            }

                            // An "RD" entry is marked occupied, sets its zone value and gets token
                            // clicks bound for its position code. The "p" and "TS" statuses only
                            // set the zone value when that seat holds the turn.
                            if (s != null && s.contentEquals("RD")) {

                                seatOccupied[si1] = true;
                                bonusMap.put(si1, bonusValue);

                                if (si1 == bottomSeat) {
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                    bindTokenClicks(300);
                                    seatTurnCounts.put(bottomSeat, TCount);
                                } else if (si1 == bottomRightSeat) {
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                    bindTokenClicks(200);
                                    seatTurnCounts.put(bottomRightSeat, TCount);
                                } else if (si1 == cardIndex) {
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                    bindTokenClicks(100);
                                    seatTurnCounts.put(cardIndex, TCount);
                                } else if (si1 == bluePlayerIndex) {
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                    bindTokenClicks(400);
                                    seatTurnCounts.put(bluePlayerIndex, TCount);
                                }

                            } else if (s != null && s.contentEquals("p")) {

                                seatOccupied[si1] = true;
                                if (a == si1)
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);

                            } else if (s != null && s.contentEquals("TS")) {

                                seatOccupied[si1] = true;
                                if (a == si1)
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                JSONObject props = new JSONObject();
                                AnalyticsLogger.track(props, "RC");
                            }
                            // Bonus and turn count are recorded for every entry with a status,
                            // whatever the status value. Seats that match none of the four indices
                            // get a bonus entry but no turn count.
                            bonusMap.put(si1, bonusValue);
                            if (si1 == bottomSeat) {
                                seatTurnCounts.put(bottomSeat, TCount);
                            } else if (si1 == bottomRightSeat) {
                                seatTurnCounts.put(bottomRightSeat, TCount);
                            } else if (si1 == cardIndex) {
                                seatTurnCounts.put(cardIndex, TCount);
                            } else if (si1 == bluePlayerIndex) {
                                seatTurnCounts.put(bluePlayerIndex, TCount);
                            }
                        }
                    }

                    // The turn is restored when time remains or the time bank is running. For
                    // example, Timer -1 with tbtr true gives lastSelectedIndex 0, and the turn
                    // highlight goes to the position holding seat "tos".
                    if (Timer > 0 || tbtr) {

                        lastSelectedIndex = Timer;

                        if (tbtr && Timer <= 0) {
                            lastSelectedIndex = 0;
                        }
                        logDebug("Kukri :: " + lastSelectedIndex);

                        if (a == bottomSeat) {
                            setPlayerTurn(300, false, true, false);
                        } else if (a == cardIndex) {
                            setPlayerTurn(100, false, true, false);
                        } else if (a == bottomRightSeat) {
                            setPlayerTurn(200, false, true, false);
                        } else if (a == bluePlayerIndex) {
                            setPlayerTurn(400, false, true, false);
                        }
                    }

                    if (tbtr) {
                        // Starts the time bank with the bonus and seat taken from the last entry
                        // whose tbtr was true.
                        startTimeBank(tbl, si);
                    }

                    JSONObject props = new JSONObject();
                    AnalyticsLogger.track(props, "MVL");

                } else {
                    // Before the round starts, occupied seats are counted against the seat count.
                    // For example, 2 of 4 shows the status text, with the invite message if "_ip"
                    // was 1 and otherwise the waiting message.
                    int count = 0;
                    for (boolean b : seatOccupied)
                        if (b) count++;

                    if (count < currentRound) {
                        statusText.setVisibility(View.VISIBLE);
                        if (hasTimeBankStarted) {
                            statusText.setText(R.string.invite_other_players_to_play_game);
                        } else {
                            statusText.setText(R.string.waiting_for_players);
                        }
                    } else {
                        statusText.setVisibility(View.GONE);

                    }
                }

                logDebug("_CHECKING ON REJOIN 1 :: " + hasTimeBankStarted + " isUserRejoin " + isShuffling + " " + gameSession.tableStore.getTable().getPlayerCount());
                if (isShuffling) {
                    // Round figures apply only when more than one player is present and the table
                    // status is "RoundStarted".
                    boolean canDoRoundCalculation = gameSession.tableStore.getTable().getPlayerCount() > 1 && gameSession.tableStore.getTable().getStatus().contentEquals("RoundStarted");
                    logDebug("_CHECKING ON REJOIN - TABLE STATUS 2 :: " + gameSession.tableStore.getTable().getStatus() + " " + canDoRoundCalculation);
                    boolean tableStatus = !gameSession.tableStore.getTable().getStatus().contentEquals("");

                    // On rejoin with any non-empty status, each of the three non-local positions
                    // whose seat is not occupied has its team slot reset.
                    if (tableStatus) {

                        logDebug("_CHECKING ON REJOIN - ACTIVE PLAYER 3 :: " + seatOccupied[bluePlayerIndex] + " " + seatOccupied[cardIndex] + " " + seatOccupied[bottomRightSeat]);
                        if (!seatOccupied[bluePlayerIndex]) {
                            resetTeamSlot(bluePlayerIndex, canDoRoundCalculation);
                        }

                        if (!seatOccupied[cardIndex]) {
                            resetTeamSlot(cardIndex, canDoRoundCalculation);
                        }

                        if (!seatOccupied[bottomRightSeat]) {
                            resetTeamSlot(bottomRightSeat, canDoRoundCalculation);
                        }

                    }
                } else {
                    logDebug("Enable Profile View");
                    avatarSeat400.setClickable(true);
                    avatarSeat300.setClickable(true);
                    avatarSeat100.setClickable(true);
                    avatarSeat200.setClickable(true);
                }
            } else {
                // Stores the server's error code and message on the shared session before
                // fetchGameState runs.
                ErrorLogger.log("GTI Failed");
                gameSession.errorCode = gtObj.getInt("errorCode");
                gameSession.errorMessage = gtObj.getString("msg");
                fetchGameState();
            }
            // Runs for both success and failure payloads. It refreshes the score text of all four
            // positions whenever isShuffling is true, including a value left from an earlier call.
            if (isShuffling) {
                updateScoreText(300);
                updateScoreText(400);
                updateScoreText(100);
                updateScoreText(200);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Stops all timed work for this screen. isPaused is set first, so anything that checks it
     * stops scheduling. Both handlers are nulled after their callbacks are cleared, so later code
     * must check them for null before posting.
     */
    public final void releaseResources() {
        isPaused = true;
        try {
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            // Kept in the same try as the timer cancels, so if a cancel throws, GameTimers.stop is
            // skipped and the error is logged.
            GameTimers.stop();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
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

        clearHandlerCallbacks();
        eventBus.clear();
    }

    /**
     * Returns the payload's "stt" value when it is positive, otherwise the configured slow-table
     * timer. For example, stt 30 gives 30, and a missing stt gives the config value.
     */
    public int getTurnTimeout() {
        if (lastSeatIndex <= 0) {
           return configProvider.getSlowTableTimer();
        }
        return lastSeatIndex;
    }

    /**
     * release() on a lock that is not held throws, so isHeld guards the call. Any other failure is
     * logged rather than thrown.
     */
    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                DebugLog.log("PlayingScreenNinja", "_WAKELOCK RELEASE WAKELOCK");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Searches the four token arrays in a fixed order, each only while its seat is occupied, and
     * returns the path node at the first matching token's current position. It returns null when
     * no token matches. A position outside its path list throws, is logged, and also gives null.
     */
    public final PathNode findPlayerById(int targetId) {
        try {
            if (seatOccupied[cardIndex]){
                for (PlayerSeat topToken : armPieces) {
                    if (topToken == null) continue;
                    if (topToken.getId() == targetId) {
                        return topPlayers.get(topToken.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[bluePlayerIndex]){
                for (PlayerSeat bottomToken : bluePieces) {
                    if (bottomToken == null) continue;
                    if (bottomToken.getId() == targetId) {
                        return bottomPlayers.get(bottomToken.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[bottomSeat]){
                for (PlayerSeat playerToken : redPieces) {
                    if (playerToken == null) continue;
                    if (playerToken.getId() == targetId) {
                        return bottomPath.get(playerToken.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[bottomRightSeat]){
                for (PlayerSeat basePiece : basePieces) {
                    if (basePiece == null) continue;
                    if (basePiece.getId() == targetId) {
                        return fourPathNodes.get(basePiece.getCurrentPosition());
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * Removes the first child of the flow layout only if that child has a tag. An untagged first
     * child, or an empty layout, is left as it is.
     */
    public final void removeFirstTagView()
    {
        if (flowLayout.getChildCount()>0)
        {
            if (flowLayout.getChildAt(0).getTag()!=null)
                flowLayout.removeViewAt(0);
        }
    }

    /*
     * Runs one screen of a four-seat board game. Each team code (100, 200, 300, 400) has its own list
     * of path cells with screen coordinates, and its pieces move along that list. resetTeamSlot clears
     * one seat when its player leaves or the seat opens for an invite. It rebuilds that seat's pieces,
     * token buttons and path cells from a coordinate table, and it marks eight cells per path where no
     * capture happens. onPlayerTurn reads those same paths when a piece lands: it looks for opposing
     * pieces on an equal cell in the other three paths, captures a lone one, and otherwise stacks the
     * pieces together. Both methods end by re-ordering the piece views, and both need the coordinate
     * tables and path lists to be filled first.
     */

    // Scales a value given for a 1280-wide reference screen.
    public final int scaleWidth(int original) {
        // Multiplies before dividing, so integer truncation happens only once: a 1920-wide screen
        // and 640 give 1920*640/1280 = 960.
        return gameSession.screenWidth * original / 1280;
    }

    // Scales a value given for a 720-high reference screen.
    public final int scaleHeight(int original) {
        // Same integer rule for height: a 1080-high screen and 72 give 1080*72/720 = 108.
        return gameSession.screenHeight * original / 720;
    }

    /**
     * Resets the pieces, path, tokens and seat views of the player with the given id.
     *
     * @param userId user whose seat is being reset
     * @param isLeft whether the player left; otherwise the seat is opened for an invite
     */
    public final void resetTeamSlot(int userId, boolean isLeft) {
        logDebug("INVITE PROBLEM ::: removeUSerData ::::: "+userId+" "+isLeft);
        highlightZone(-1);
        // Runs before any seat branch, so the dice overlay is closed even when userId matches none
        // of the seat indices.
        if (hasPendingDice) {
            setOverlayVisible(false, -1);
        }
        // Branch order matters: while all three seat indices keep their default 0, a user id of 0
        // always resets the team 400 seat.
        if (userId == bluePlayerIndex) {
            setUpPlayers(400);
            blueDicePlaceholder.setVisibility(View.INVISIBLE);
            // New PlayerSeat objects replace the old ones, so the team's pieces lose whatever
            // state they held.
            bluePieces[0] = new PlayerSeat();
            bluePieces[0].setId(13);
            bluePieces[0].setTeam(400);

            bluePieces[1] = new PlayerSeat();
            bluePieces[1].setId(14);
            bluePieces[1].setTeam(400);

            bluePieces[2] = new PlayerSeat();
            bluePieces[2].setId(15);
            bluePieces[2].setTeam(400);

            bluePieces[3] = new PlayerSeat();
            bluePieces[3].setId(16);
            bluePieces[3].setTeam(400);
            blueProgress2.setVisibility(View.INVISIBLE);
            boardLayout2.setVisibility(View.INVISIBLE);
            // Each token button is resized to tokenWidth by tokenHeight and moved to the position
            // fields. These hold the defaults on the first reset and, after that, the cell 1 point
            // stored by the previous reset, because the loop below writes them only after the
            // buttons are placed.
            int size = tokenWidth;
            int hh = tokenHeight;
            // The cast needs each button's parent to be a FrameLayout; layout params of another
            // type throw ClassCastException.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomRowButton1.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            bottomRowButton1.setX(boardHeight);
            bottomRowButton1.setY(bottomSeat1TopMargin);

            lp = (FrameLayout.LayoutParams) bottomRowButton2.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            bottomRowButton2.setX(bottomSeat4LeftMargin);
            bottomRowButton2.setY(bottomSeat4TopMargin);

            lp = (FrameLayout.LayoutParams) bottomRowButton3.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            bottomRowButton3.setX(angleLimit);
            bottomRowButton3.setY(bottomSeat3TopMargin);

            lp = (FrameLayout.LayoutParams) bottomRowButton4.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            bottomRowButton4.setX(bottomSeat2LeftMargin);
            bottomRowButton4.setY(bottomSeat2TopMargin);

            // The buttons are placed but left hidden here, so this method never shows them.
            bottomRowButton1.setVisibility(View.INVISIBLE);
            bottomRowButton2.setVisibility(View.INVISIBLE);
            bottomRowButton3.setVisibility(View.INVISIBLE);
            bottomRowButton4.setVisibility(View.INVISIBLE);

            imageLoader.loadImage(this, "", avatarSeat400);

            // The path list is replaced rather than cleared, so any reference taken earlier still
            // points at the old cells.
            bottomPlayers = new ArrayList<>();
            for (int i = 0; i < team400Coords.length; i++) {
                PathNode piece = new PathNode();
                // X goes through scaleToScreen and Y is scaled by the same ratio adjX/(x+43). For
                // a row (100, 200) and a scaleToScreen that doubles, adjX = 286 and adjY =
                // 286*243/143 = 486. A row with x = -43 divides by zero in float arithmetic and
                // gives an infinite or NaN Y instead of an exception.
                float adjX = scaleToScreen(team400Coords[i][0] + 43);
                float adjY = adjX * (team400Coords[i][1] + 43) / (team400Coords[i][0] + 43);
                piece.setX(adjX);
                piece.setY(adjY);
                bottomPlayers.add(piece);

                // Cell 1's scaled point becomes the resting spot for all four of this team's
                // buttons on the next reset; the int casts truncate toward zero.
                if (i == 1) {
                    boardHeight = (int) adjX;
                    bottomSeat1TopMargin = (int) adjY;
                    bottomSeat4LeftMargin = (int) adjX;
                    bottomSeat4TopMargin = (int) adjY;
                    angleLimit = (int) adjX;
                    bottomSeat3TopMargin = (int) adjY;
                    bottomSeat2LeftMargin = (int) adjX;
                    bottomSeat2TopMargin = (int) adjY;
                }
            }
            // Cells 1, 9, 14, 22, 27, 35, 40 and 48 are marked non-killable, and onPlayerTurn
            // reads this flag to skip captures there. A list shorter than 49 cells makes get(48)
            // throw IndexOutOfBoundsException.
            bottomPlayers.get(1).setCanKill(false);
            bottomPlayers.get(9).setCanKill(false);
            bottomPlayers.get(14).setCanKill(false);
            bottomPlayers.get(22).setCanKill(false);
            bottomPlayers.get(27).setCanKill(false);
            bottomPlayers.get(35).setCanKill(false);
            bottomPlayers.get(40).setCanKill(false);
            bottomPlayers.get(48).setCanKill(false);

            // A player who left gets the left overlay through InviteHelper. Otherwise the seat
            // becomes an invite slot with the invite text and a clickable avatar.
            if (isLeft) {
                InviteHelper.showLeftState(blueCover, avatarSeat400, blueInviteIcon, blueInviteText, this.getString(R.string.left));
            } else {
                // Every seat's invite branch hides these same four views (bottomRightBadge,
                // blueCover, cardImageThree, borderImage), whichever seat is reset.
                bottomRightBadge.setVisibility(View.INVISIBLE);
                blueCover.setVisibility(View.INVISIBLE);
                cardImageThree.setVisibility(View.INVISIBLE);
                borderImage.setVisibility(View.INVISIBLE);
                blueInviteText.setText(this.getString(R.string.invite));
                avatarSeat400.setClickable(true);
            }

            for (int i = 0; i < blueHomeIcons.length; i++) {
                blueHomeIcons[i].setBackgroundResource(R.drawable.destiny_empty);
            }
        } else if (userId == cardIndex) {
            setUpPlayers(100);
            leftButtons.setVisibility(View.INVISIBLE);
            comboGauge.setVisibility(View.INVISIBLE);
            constraintLayoutV.setVisibility(View.INVISIBLE);
            armPieces[0] = new PlayerSeat();
            armPieces[0].setId(1);
            armPieces[0].setTeam(100);
            armPieces[1] = new PlayerSeat();
            armPieces[1].setId(2);
            armPieces[1].setTeam(100);
            armPieces[2] = new PlayerSeat();
            armPieces[2].setId(3);
            armPieces[2].setTeam(100);
            armPieces[3] = new PlayerSeat();
            armPieces[3].setId(4);
            armPieces[3].setTeam(100);
            int size = tokenWidth;
            int hh = tokenHeight;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seat1Button.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            seat1Button.setX(lowerStartX);
            seat1Button.setY(lowerStartY);
            lp = (FrameLayout.LayoutParams) seat2Button.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            seat2Button.setX(lowerHomeX);
            seat2Button.setY(lowerHomeY);

            lp = (FrameLayout.LayoutParams) seat3Button.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            seat3Button.setX(lowerExitX);
            seat3Button.setY(lowerExitY);
            lp = (FrameLayout.LayoutParams) seat4Button.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            seat4Button.setX(lowerEndX);
            seat4Button.setY(lowerEndY);
            seat1Button.setVisibility(View.INVISIBLE);
            seat2Button.setVisibility(View.INVISIBLE);
            seat3Button.setVisibility(View.INVISIBLE);
            seat4Button.setVisibility(View.INVISIBLE);

            imageLoader.loadImage(this, "", avatarSeat100);

            topPlayers = new ArrayList<>();
            // Same scaling as the team 400 loop, and cell 1 again seeds the four button positions
            // for the next reset.
            for (int i = 0; i < cellBounds.length; i++) {
                PathNode piece = new PathNode();
                float adjX = scaleToScreen(cellBounds[i][0] + 43);
                float adjY = adjX * (cellBounds[i][1] + 43) / (cellBounds[i][0] + 43);
                piece.setX(adjX);
                piece.setY(adjY);
                topPlayers.add(piece);

                if (i == 1) {
                    lowerStartX = (int) adjX;
                    lowerStartY = (int) adjY;
                    lowerHomeX = (int) adjX;
                    lowerHomeY = (int) adjY;
                    lowerExitX = (int) adjX;
                    lowerExitY = (int) adjY;
                    lowerEndX = (int) adjX;
                    lowerEndY = (int) adjY;
                }
            }
            topPlayers.get(1).setCanKill(false);
            topPlayers.get(9).setCanKill(false);
            topPlayers.get(14).setCanKill(false);
            topPlayers.get(22).setCanKill(false);
            topPlayers.get(27).setCanKill(false);
            topPlayers.get(35).setCanKill(false);
            topPlayers.get(40).setCanKill(false);
            topPlayers.get(48).setCanKill(false);

            if (isLeft) {
                InviteHelper.showLeftState(cardImageThree, avatarSeat100, coinImage, hintLabel, this.getString(R.string.left));
            } else {
                bottomRightBadge.setVisibility(View.INVISIBLE);
                blueCover.setVisibility(View.INVISIBLE);
                cardImageThree.setVisibility(View.INVISIBLE);
                borderImage.setVisibility(View.INVISIBLE);
                hintLabel.setText(this.getString(R.string.invite));
                // This invite branch also forces hintLabel and coinImage visible, which the team
                // 400 branch does not do for its own label and icon.
                hintLabel.setVisibility(View.VISIBLE);
                coinImage.setVisibility(View.VISIBLE);
                avatarSeat100.setClickable(true);

            }
            for (int i = 0; i < redHomeIcons.length; i++) {
                redHomeIcons[i].setBackgroundResource(R.drawable.destiny_empty);
            }
        } else if (userId == bottomRightSeat) {

            setUpPlayers(200);

            bottomButtons.setVisibility(View.INVISIBLE);
            turnTimer2.setVisibility(View.INVISIBLE);
            boardLayout4.setVisibility(View.INVISIBLE);
            basePieces[0] = new PlayerSeat();
            basePieces[0].setId(5);
            basePieces[0].setTeam(200);
            basePieces[1] = new PlayerSeat();
            basePieces[1].setId(6);
            basePieces[1].setTeam(200);
            basePieces[2] = new PlayerSeat();
            basePieces[2].setId(7);
            basePieces[2].setTeam(200);
            basePieces[3] = new PlayerSeat();
            basePieces[3].setId(8);
            basePieces[3].setTeam(200);
            int size = tokenWidth;
            int hh = tokenHeight;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) baseButton0.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            baseButton0.setX(leftPiece1X);
            baseButton0.setY(leftPiece1Y);
            lp = (FrameLayout.LayoutParams) baseButton1.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            baseButton1.setX(leftPiece2X);
            baseButton1.setY(leftPiece2Y);
            lp = (FrameLayout.LayoutParams) baseButton2.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            baseButton2.setX(leftEndX);
            baseButton2.setY(leftEndY);
            lp = (FrameLayout.LayoutParams) actionButton2.getLayoutParams();
            lp.width = size;
            lp.height = hh;
            // actionButton2 takes its Y from layoutWidth, which the loop below sets to the Y of
            // cell 1.
            actionButton2.setX(leftPiece4X);
            actionButton2.setY(layoutWidth);
            baseButton0.setVisibility(View.INVISIBLE);
            baseButton1.setVisibility(View.INVISIBLE);
            baseButton2.setVisibility(View.INVISIBLE);
            actionButton2.setVisibility(View.INVISIBLE);
            imageLoader.loadImage(this, "", avatarSeat200);

            fourPathNodes = new ArrayList<>();
            // Same scaling and cell 1 rule as the other two seats.
            for (int i = 0; i < team200Coords.length; i++) {
                PathNode piece = new PathNode();
                float adjX = scaleToScreen(team200Coords[i][0] + 43);
                float adjY = adjX * (team200Coords[i][1] + 43) / (team200Coords[i][0] + 43);
                piece.setX(adjX);
                piece.setY(adjY);
                fourPathNodes.add(piece);

                if (i == 1) {
                    leftPiece1X = (int) adjX;
                    leftPiece1Y = (int) adjY;
                    leftPiece2X = (int) adjX;
                    leftPiece2Y = (int) adjY;
                    leftEndX = (int) adjX;
                    leftEndY = (int) adjY;
                    leftPiece4X = (int) adjX;
                    layoutWidth = (int) adjY;

                }
            }
            fourPathNodes.get(1).setCanKill(false);
            fourPathNodes.get(9).setCanKill(false);
            fourPathNodes.get(14).setCanKill(false);
            fourPathNodes.get(22).setCanKill(false);
            fourPathNodes.get(27).setCanKill(false);
            fourPathNodes.get(35).setCanKill(false);
            fourPathNodes.get(40).setCanKill(false);
            fourPathNodes.get(48).setCanKill(false);

            logDebug("INVITE PROBLEM ::::: 444 " + isLeft);
            if (isLeft) {
                logDebug("INVITE PROBLEM ::::: 666 ");
                InviteHelper.showLeftState(bottomRightBadge, avatarSeat200, bottomRightSeatView, bottomRightLabel, this.getString(R.string.left));
            } else {
                logDebug("INVITE PROBLEM ::::: 555 ");
                bottomRightBadge.setVisibility(View.INVISIBLE);
                blueCover.setVisibility(View.INVISIBLE);
                cardImageThree.setVisibility(View.INVISIBLE);
                borderImage.setVisibility(View.INVISIBLE);
                bottomRightLabel.setText(this.getString(R.string.invite));
                bottomRightLabel.setVisibility(View.VISIBLE);
                bottomRightSeatView.setVisibility(View.VISIBLE);
                avatarSeat200.setClickable(true);
            }
            for (int i = 0; i < blueHomeImages.length; i++) {
                blueHomeImages[i].setBackgroundResource(R.drawable.destiny_empty);
            }
        }
        // Runs on every call, even when userId matched no seat, so the track highlight and view
        // order are refreshed after any reset.
        highlightOccupiedTracks(true);
        reorderPlayerViews(0, -1);
    }

    /**
     * Settles a piece that reached a path cell: a lone opposing piece on a killable cell is
     * captured, otherwise the pieces on the cell are arranged together, and a sound is played.
     *
     * @param seatId team code of the moving piece (100, 200, 300 or 400)
     * @param team   index of the path cell the piece reached
     */
    public void onPlayerTurn(int seatId, int team) {
        logDebug("AAAAA Player Turn => " + seatId + " at " + team);
        // These log lines call toString on all four path lists, so every list must be non-null
        // before a turn is handled. That includes bottomPath, which resetTeamSlot never builds.
        logDebug("AAAAA threePath => " + topPlayers.toString());
        logDebug("AAAAA onePath => " + bottomPath.toString());
        logDebug("AAAAA twoPath => " + bottomPlayers.toString());
        logDebug("AAAAA fourPath => " + fourPathNodes.toString());
        // toIndex is written only inside the inner loops, so it ends as the index, within its own
        // path, of the cell of the last opposing piece found. With a single opponent, that is
        // exactly the captured piece's cell.
        int toIndex = -1;
        // stays true only when a single opposing piece was captured
        boolean isMoveSafe = true;
        // Collects the ids of every opposing piece that stands on a cell equal to the destination,
        // across the other three paths.
        ArrayList<Integer> kukriList = new ArrayList<>();
        // Team codes map to paths: 100 uses topPlayers, 300 bottomPath, 400 bottomPlayers and 200
        // fourPathNodes; each branch scans the other three.
        if (seatId == 100) {
            logDebug("QQQ THREE TEAM ::::::::::::: "+topPlayers.get(team).isCanKill());
            // A capture is tried only on a killable cell that holds fewer than two pieces in the
            // mover's own list. Otherwise the else branch stacks the pieces without looking at
            // opponents.
            if (topPlayers.get(team).isCanKill() && topPlayers.get(team).getPlayers().size() < 2) {
                for (int i = 0; i < bottomPath.size(); i++) {
                    // Cells of different paths are matched with PathNode.equals, so that method
                    // decides which squares count as shared.
                    if (topPlayers.get(team).equals(bottomPath.get(i))) {
                        for (int k = 0; k < bottomPath.get(i).getPlayers().size(); k++) {
                            // The cast needs every entry of the players list to be an Integer; any
                            // other type throws ClassCastException.
                            kukriList.add((Integer) bottomPath.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < bottomPlayers.size(); i++) {
                    if (topPlayers.get(team).equals(bottomPlayers.get(i))) {
                        for (int k = 0; k < bottomPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < fourPathNodes.size(); i++) {
                    if (topPlayers.get(team).equals(fourPathNodes.get(i))) {
                        for (int k = 0; k < fourPathNodes.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) fourPathNodes.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                // Exactly one opponent is captured and isMoveSafe stays true, which leads to the
                // kill sound at the end. For example, kukriList = [7] removes piece 7 at toIndex.
                // Zero opponents, or two or more, set isMoveSafe false so the mover is stacked
                // there, and only two or more play the move sound.
                if (kukriList.size() == 1) {
                    removePlayerAnimated(kukriList.get(0), toIndex);
                } else {
                    isMoveSafe = false;
                    if(kukriList.size() > 1 && isChipsReady && !isPaused) {
                        // No move sound plays for cell index 1, the same cell whose point seeds
                        // the token positions in resetTeamSlot.
                        if (team != 1)
                            SoundPlayer.playMoveSound();
                    }
                }
            }else{
                // Stacks the mover with whatever shares its cell and re-orders the views. The
                // sound check repeats the negation of the branch test, so it passes unless
                // setMoreKukriAtSamePlace or reorderPlayerViews changed the cell.
                setMoreKukriAtSamePlace(seatId , team, false);
                reorderPlayerViews(team, seatId);
                if ((!topPlayers.get(team).isCanKill() || topPlayers.get(team).getPlayers().size() >= 2) && isChipsReady && !isPaused) {
                    if (team != 1)
                        SoundPlayer.playMoveSound();
                }
                // Returning here skips the shared tail, so a move onto a non-killable or crowded
                // cell never reaches the kill sound or a second arrange call.
                return;
            }
        } else if (seatId == 300) {

            // Team 300: same capture rule on bottomPath, with the same isChipsReady gate for the
            // move sound.
            if (bottomPath.get(team).isCanKill() && bottomPath.get(team).getPlayers().size() < 2) {
                for (int i = 0; i < topPlayers.size(); i++) {
                    if (bottomPath.get(team).equals(topPlayers.get(i))) {
                        for (int k = 0; k < topPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) topPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < bottomPlayers.size(); i++) {
                    if (bottomPath.get(team).equals(bottomPlayers.get(i))) {
                        for (int k = 0; k < bottomPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < fourPathNodes.size(); i++) {
                    if (bottomPath.get(team).equals(fourPathNodes.get(i))) {
                        for (int k = 0; k < fourPathNodes.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) fourPathNodes.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                logDebug("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU KUKRI ARRAY  ONE " + kukriList.toString());
                if (kukriList.size() == 1) {
                    removePlayerAnimated(kukriList.get(0), toIndex);
                } else {
                    isMoveSafe = false;
                    if (kukriList.size() > 1 && isChipsReady && !isPaused) {
                        if (team != 1)
                            SoundPlayer.playMoveSound();
                    }
                }
            } else {
                setMoreKukriAtSamePlace(seatId, team, false);
                reorderPlayerViews(team, seatId);
                if ((!bottomPath.get(team).isCanKill() || bottomPath.get(team).getPlayers().size() >= 2) && isChipsReady && !isPaused) {

                    if (team != 1)
                        SoundPlayer.playMoveSound();

                }
                return;
            }
        } else if (seatId == 400) {
            // Team 400: same rule on bottomPlayers, but the move-sound gate after a failed capture
            // checks isAppInForeground instead of isChipsReady.
            if (bottomPlayers.get(team).isCanKill() && bottomPlayers.get(team).getPlayers().size() < 2) {
                for (int i = 0; i < topPlayers.size(); i++) {
                    if (bottomPlayers.get(team).equals(topPlayers.get(i))) {
                        for (int k = 0; k < topPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) topPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < bottomPath.size(); i++) {
                    if (bottomPlayers.get(team).equals(bottomPath.get(i))) {
                        for (int k = 0; k < bottomPath.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPath.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                for (int i = 0; i < fourPathNodes.size(); i++) {
                    if (bottomPlayers.get(team).equals(fourPathNodes.get(i))) {
                        for (int k = 0; k < fourPathNodes.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) fourPathNodes.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }

                if (kukriList.size() == 1) {
                    removePlayerAnimated(kukriList.get(0), toIndex);
                } else {
                    isMoveSafe = false;
                    if (kukriList.size() > 1 && isAppInForeground() && !isPaused) {
                        if (team != 1)
                            SoundPlayer.playMoveSound();
                    }
                }
            }else{
                setMoreKukriAtSamePlace(seatId , team, false);
                reorderPlayerViews(team, seatId);
                // In this branch the sound gate checks only isPaused, with neither isChipsReady
                // nor isAppInForeground.
                if ((!bottomPlayers.get(team).isCanKill() || bottomPlayers.get(team).getPlayers().size() >= 2) && !isPaused) {
                    if (team != 1)
                        SoundPlayer.playMoveSound();

                }
                return;
            }

        } else if (seatId == 200) {
            // Team 200: same rule on fourPathNodes, with isAppInForeground in both move-sound
            // gates.
            if (fourPathNodes.get(team).isCanKill() && fourPathNodes.get(team).getPlayers().size() < 2) {
                for (int i = 0; i < topPlayers.size(); i++) {
                    if (fourPathNodes.get(team).equals(topPlayers.get(i))) {
                        for (int k = 0; k < topPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) topPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }

                for (int i = 0; i < bottomPath.size(); i++) {
                    if (fourPathNodes.get(team).equals(bottomPath.get(i))) {
                        for (int k = 0; k < bottomPath.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPath.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }

                for (int i = 0; i < bottomPlayers.size(); i++) {
                    if (fourPathNodes.get(team).equals(bottomPlayers.get(i))) {
                        for (int k = 0; k < bottomPlayers.get(i).getPlayers().size(); k++) {
                            kukriList.add((Integer) bottomPlayers.get(i).getPlayers().get(k));
                            toIndex = i;
                        }
                    }
                }
                if (kukriList.size() == 1) {
                    removePlayerAnimated(kukriList.get(0), toIndex);
                } else {
                    isMoveSafe = false;
                    if (kukriList.size() > 1 && isAppInForeground() && !isPaused) {
                        if (team != 1)
                            SoundPlayer.playMoveSound();
                    }
                }
            }else{
                setMoreKukriAtSamePlace(seatId , team, false);
                reorderPlayerViews(team, seatId);
                if ((!fourPathNodes.get(team).isCanKill() || fourPathNodes.get(team).getPlayers().size() >= 2) && isAppInForeground() && !isPaused) {

                    if (team != 1)
                        SoundPlayer.playMoveSound();

                }
                return;
            }
        } else {
            // An unknown team code captures nothing; it falls to the tail and is stacked in place
            // with no sound.
            isMoveSafe = false;
        }
        // Reached only after a capture attempt or an unknown code. A failed attempt stacks the
        // mover like the non-capture branches. A capture plays the kill sound when the app is in
        // the foreground and not paused, and the captured piece has already gone to
        // removePlayerAnimated.
        if (!isMoveSafe) {
            setMoreKukriAtSamePlace(seatId , team, false);
            reorderPlayerViews(team, seatId);
        } else {
            if (isAppInForeground() && !isPaused) {
                SoundPlayer.playKillSound();
            }
        }
    }

    /*
     * Drives a four-seat board-game screen. Server JSON describing each seat's player and piece
     * positions is mapped onto four on-screen board quadrants, each identified by a layout code of
     * 100, 200, 300 or 400. The seat-index fields decide which quadrant a server seat number lands in,
     * and every seat-dispatching method tests them in an if-else chain, so the first matching index
     * wins when two are equal. revealZone shows a joining player and then calls loadZone once to place
     * that player's pieces, while reloadPlayers later wipes and rebuilds pieces from fresh move data.
     * The overlay, discard-panel and action-button helpers toggle shared flags that resetBoard checks
     * when clearing the board.
     */

    /**
     * Places a seat's pieces once, then regroups pieces that share a node. A null or empty array
     * becomes four zeros; for example, loadZone(2, null) calls movePieces with [0,0,0,0] for seat
     * 2. Any exception, including an out-of-range seat index on pieceFinished or a failure inside
     * movePieces, is logged. The flag then stays false, so a later call can try again.
     */
    public final void loadZone(int zone, JSONArray pieces) {
        if (pieces == null) {
            pieces = new JSONArray();
        }
        if (pieces.length() < 1) {
            pieces.put(0);
            pieces.put(0);
            pieces.put(0);
            pieces.put(0);
        }
        try {
            if (!pieceFinished[zone]) {
                movePieces(pieces, zone);
                // The seat's quadrant decides which node list is scanned and which layout code is
                // passed. Only nodes that already hold at least one piece are rearranged. Because
                // of the chain order, a seat equal to both bottomSeat and cardIndex is handled as
                // the 300 quadrant.
                if (zone == bottomSeat) {
                    for (int pIdx = 0; pIdx < bottomPath.size(); pIdx++) {
                        if (bottomPath.get(pIdx).getPlayers().size() > 0) {
                            setMoreKukriAtSamePlace(300, pIdx, false);
                        }
                    }
                } else if (zone == cardIndex) {
                    for (int pIdx = 0; pIdx < topPlayers.size(); pIdx++) {
                        if (topPlayers.get(pIdx).getPlayers().size() > 0) {
                            setMoreKukriAtSamePlace(100, pIdx, false);
                        }
                    }
                } else if (zone == bottomRightSeat) {
                    for (int pIdx = 0; pIdx < fourPathNodes.size(); pIdx++) {
                        if (fourPathNodes.get(pIdx).getPlayers().size() > 0) {
                            setMoreKukriAtSamePlace(200, pIdx, false);
                        }
                    }
                } else if (zone == bluePlayerIndex) {
                    for (int pIdx = 0; pIdx < bottomPlayers.size(); pIdx++) {
                        if (bottomPlayers.get(pIdx).getPlayers().size() > 0) {
                            setMoreKukriAtSamePlace(400, pIdx, false);
                        }
                    }
                }
                // Runs after any quadrant's regrouping before the seat is marked done. It also
                // runs when the seat matches none of the four indices, in which case no regrouping
                // happened.
                reorderPlayerViews(0, -1);
                pieceFinished[zone] = true;
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }
    /**
     * A null timer is skipped. The banner and status text are hidden and cleared whether or not a
     * countdown existed.
     */
    public final void resetCountdown() {
        CountDownTimer cd = turnCountdown;
        if (cd != null) {
            cd.cancel();
        }
        bannerFrame.setVisibility(View.GONE);
        statusText.setVisibility(View.INVISIBLE);
        statusText.setText("");
    }
    /**
     * Puts the glow background on exactly one quadrant and the plain background on the other
     * three: 100 lights leftPanel red, 200 lights bottomRightBoxLayout green, 300 lights
     * bottomLeftBoxLayout yellow and 400 lights blueZone blue. Codes 100 to 400 and -1 all hide
     * the four progress indicators, but any other value changes nothing.
     */
    public final void highlightZone(int zoneId) {
        if (zoneId != -1) {
            switch (zoneId) {
                case 100:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    loadingSpinnerTwo.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueZone.setBackgroundResource(R.drawable.bg_circle_blue);
                    leftPanel.setBackgroundResource(R.drawable.bg_circle_red_glow);
                    break;
                case 200:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    loadingSpinnerTwo.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_glow);
                    blueZone.setBackgroundResource(R.drawable.bg_circle_blue);
                    leftPanel.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
                case 300:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    loadingSpinnerTwo.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_glow);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueZone.setBackgroundResource(R.drawable.bg_circle_blue);
                    leftPanel.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;

                case 400:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    loadingSpinnerTwo.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueZone.setBackgroundResource(R.drawable.bg_circle_blue_glow);
                    leftPanel.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
                default:
                    break;
            }
        } else {
            // For -1 only the progress indicators are hidden, so the previous glow background
            // stays in place.
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            centerProgress.setVisibility(View.GONE);
            loadingSpinnerTwo.setVisibility(View.GONE);
        }
    }
    /**
     * Shows a joining player in the quadrant matching the "si" seat number. The label uses "un"
     * resolved through gameSession, and the avatar URL is built from "ppv1" and "pp". A null
     * argument does nothing. A missing "si" or "un" throws JSONException, which is logged before
     * any view has changed.
     */
    public final void revealZone(JSONObject playerInfo) {
        ScaleAnimation scaleUp = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(300);
        if (playerInfo != null) {
            try {
                int zone = playerInfo.getInt("si");
                String picUrl2 = DeviceUtils.getProfilePicUrl(playerInfo.optString("ppv1"), playerInfo.optString("pp")),  nickUrl = playerInfo.getString("un"), resolved = gameSession.getDisplayName(nickUrl);
                // Each branch marks the seat occupied, sets up that quadrant's pieces with its
                // layout code, and starts an avatar load paired with a progress bar. A seat
                // matching none of the indices only reaches the count and loadZone below.
                if (zone == bottomSeat) {
                    seatOccupied[bottomSeat] = true;
                    setUpPlayers(300);
                    bottomLeftLabel.setText(resolved);
                    bottomLeftLabel.setVisibility(View.VISIBLE);
                    bottomIcon.setVisibility(View.VISIBLE);
                    borderImage.setVisibility(View.INVISIBLE);
                    bottomLabel.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(PlayingScreenNinja.this, picUrl2, avatarSeat300, bottomLeftIconProgress);
                } else if (zone == cardIndex) {
                     cardImageThree.setVisibility(View.INVISIBLE);
                    seatOccupied[cardIndex] = true;
                    setUpPlayers(100);
                    hintLabel.setText(resolved);
                    hintLabel.setVisibility(View.VISIBLE);
                    coinImage.setVisibility(View.VISIBLE);
                    redLabel.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(PlayingScreenNinja.this, picUrl2, avatarSeat100, bottomRightProgress);
                } else if (zone == bottomRightSeat) {
                    bottomRightBadge.setVisibility(View.INVISIBLE);
                    seatOccupied[bottomRightSeat] = true;
                    setUpPlayers(200);
                    bottomRightLabel.setText(resolved);
                    bottomRightLabel.setVisibility(View.VISIBLE);
                    bottomRightSeatView.setVisibility(View.VISIBLE);
                    bottomRightPointsLabel.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(PlayingScreenNinja.this, picUrl2, avatarSeat200, loadingBar);
                } else if (zone == bluePlayerIndex) {
                     blueCover.setVisibility(View.INVISIBLE);
                    seatOccupied[bluePlayerIndex] = true;
                    setUpPlayers(400);
                    blueInviteText.setText(resolved);
                    blueInviteText.setVisibility(View.VISIBLE);
                    blueInviteIcon.setVisibility(View.VISIBLE);
                    bestScoreText.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(PlayingScreenNinja.this, picUrl2, avatarSeat400, blueProgress);
                }
                // Counts occupied seats across all four. When the count equals currentRound, the
                // waiting banner and status text are hidden; for example, with seats 0, 1 and 3
                // marked and currentRound 3, the third join hides them. A repeated join for the
                // same seat does not raise the count, because the entry was already true.
                int joinedSeat = 0;
                for (boolean taken : seatOccupied) {
                    if (taken) {
                        ++joinedSeat;
                    }
                }
                if (joinedSeat == currentRound) {
                    statusText.setVisibility(View.GONE);
                    bannerFrame.setVisibility(View.GONE);
                }
                // Places the new player's pieces at four zeros. Because loadZone is guarded by
                // pieceFinished, only the first reveal of a seat places pieces.
                JSONArray pieces = new JSONArray();
                pieces.put(0);
                pieces.put(0);
                pieces.put(0);
                pieces.put(0);
                loadZone(zone, pieces);
            } catch (JSONException ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    /**
     * Shows or hides the discard panel with a pop animation whose direction depends on
     * isTokenHeld, and records zone in activeZone either way. When showing, the panel becomes
     * visible as the animation starts. When hiding, it stays visible until the animation ends, so
     * the exit animation can be seen.
     */
    public final void setPanelVisible(final boolean show, final int zone) {
        activeZone = zone;
        if (show) {
            isMuted = true;
            final int a2 = isTokenHeld ? R.anim.pop_up_in_top : R.anim.pop_up_in_bottom;
            Animation animZon = AnimationUtils.loadAnimation(getApplicationContext(), a2);
            discardPanel.startAnimation(animZon);
            // The listener is attached right after startAnimation. The animation only begins on
            // the next draw, so its start callback still reaches this listener.
            animZon.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getDiscardPanel(PlayingScreenNinja.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getDiscardPanel(PlayingScreenNinja.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            isMuted = false;
            final int a2 = isTokenHeld ? R.anim.pop_up_out_top : R.anim.pop_up_out_bottom;
            Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), a2);
            discardPanel.startAnimation(animOut);
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getDiscardPanel(PlayingScreenNinja.this).setVisibility(View.GONE);
                    getDiscardPanel(PlayingScreenNinja.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Stores v for seat i; an i outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public final void setZoneValue(int v, int i) {
        diceValues[i] = v;
    }

    /**
     * Follows the setPanelVisible pattern for rootLayout2, but sets rootLayout2's own visibility
     * immediately in both directions. The listener adjusts boardLayout2's visibility at animation
     * start or end. hasPendingDice records the shown state so resetBoard knows whether a hide is
     * needed, and isLoaded picks the top or bottom animation.
     */
    public final void setOverlayVisible(final boolean show, final int zone) {
        if (show) {
            hasPendingDice = true;
            final int a2 = isLoaded ? R.anim.pop_up_in_top : R.anim.pop_up_in_bottom;
            rootLayout2.setVisibility(View.VISIBLE);
            Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(), a2);
            rootLayout2.startAnimation(animIn);
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getBoardLayout2(PlayingScreenNinja.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getBoardLayout2(PlayingScreenNinja.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            hasPendingDice = false;
            final int a2 = isLoaded ? R.anim.pop_up_out_top : R.anim.pop_up_out_bottom;
            rootLayout2.setVisibility(View.INVISIBLE);
            Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), a2);
            rootLayout2.startAnimation(animOut);
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getBoardLayout2(PlayingScreenNinja.this).setVisibility(View.INVISIBLE);
                    getBoardLayout2(PlayingScreenNinja.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Keeps the button's enabled state, its alpha (1.0, or 0.5 for dimmed) and the actionEnabled
     * flag in step, so other code can read the flag instead of the view.
     */
    public final void setActionEnabled(boolean enable) {
        if (enable) {
            actionButton.setEnabled(true);
            actionButton.setAlpha(1.0f);
            actionEnabled = true;
        } else {
            actionButton.setEnabled(false);
            actionButton.setAlpha(0.5f);
            actionEnabled = false;
        }
    }

    /**
     * Stops the refresh timer and nulls the field. A cancelled java.util.Timer rejects new tasks,
     * and the null check lets this method run again without cancelling twice.
     */
    public final void resetBoard() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Each gauge's animation is cleared only when one is attached.
        if (chargeGauge.getAnimation() != null) {
            chargeGauge.clearAnimation();
        }
        if (heatGauge.getAnimation() != null) {
            heatGauge.clearAnimation();
        }
        if (bottomLeftTimeBankProgress.getAnimation() != null) {
            bottomLeftTimeBankProgress.clearAnimation();
        }
        if (bottomRightTimeBankProgress.getAnimation() != null) {
            bottomRightTimeBankProgress.clearAnimation();
        }
        boardLayout2.setVisibility(View.INVISIBLE);
        constraintLayoutV.setVisibility(View.INVISIBLE);
        boardLayout3.setVisibility(View.INVISIBLE);
        boardLayout5.setVisibility(View.INVISIBLE);
        dieHighlight.setVisibility(View.GONE);
        // The overlay is hidden through setOverlayVisible only when it is marked as shown, so an
        // overlay that is already hidden does not replay its exit animation.
        if (hasPendingDice) {
            setOverlayVisible(false, -1);
        }
    }

    /**
     * Rebuilds pieces for every seat listed in moveData. For each entry, every player is removed
     * from the node list of the "si" seat's quadrant, then movePieces places the "dvp" positions.
     * A bad entry is logged and skipped while the other entries still apply. Because "dvp" is read
     * before any clearing, a missing array leaves that seat's nodes untouched. The highlight and
     * view-ordering steps run once, after the loop.
     */
    public final void reloadPlayers(JSONArray moveData) {
        for (int i = 0; i < moveData.length(); i++) {
            try {
                int seatId = moveData.getJSONObject(i).getInt("si");
                JSONArray dvp = moveData.getJSONObject(i).getJSONArray("dvp");
                // clear node players for this zone
                if (seatId == bottomSeat) {
                    for (int idx = 0; idx < bottomPath.size(); idx++) {
                        bottomPath.get(idx).removeAllPlayer();
                    }
                } else if (seatId == bottomRightSeat) {
                    for (int idx = 0; idx < fourPathNodes.size(); idx++) {
                        fourPathNodes.get(idx).removeAllPlayer();
                    }
                } else if (seatId == bluePlayerIndex) {
                    for (int idx = 0; idx < bottomPlayers.size(); idx++) {
                        bottomPlayers.get(idx).removeAllPlayer();
                    }
                } else if (seatId == cardIndex) {
                    for (int idx = 0; idx < topPlayers.size(); idx++) {
                        topPlayers.get(idx).removeAllPlayer();
                    }
                }
                // rebuild this seat's pieces
                movePieces(dvp, seatId);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        // Runs with false after all seats are rebuilt, followed by reorderPlayerViews(0, -1), the
        // same final ordering step loadZone uses.
        highlightOccupiedTracks(false);
        reorderPlayerViews(0, -1);
    }

    /*
     * Builds and queries the board geometry for a four-seat race game screen. initTrackPaths must run
     * first: it converts four 58-entry coordinate tables into PathNode lists in screen space, marks
     * the same eight no-kill cells on each list, and copies each list's second node into several int
     * position fields. highlightOccupiedTracks and canAnyPieceMove then use the seat index fields to
     * look up seatOccupied and choose which lists or piece groups to visit. Both rely on the lists and
     * piece arrays being filled before they are called.
     *
     * Screen class that owns the four path lists, the four groups of four piece buttons, and the
     * occupancy flags that both query methods read.
     */

    public final void initTrackPaths() {
        // LUDO_MODE is static, so this assignment applies to every PlayerSeat, not only to this
        // screen's pieces.
        PlayerSeat.LUDO_MODE = true;
        // Raw board points before scaling. Entries 0 to 51 walk the same 52-cell ring as
        // cellBounds, starting at its index 26 (272, 608). Entries 52 to 57 leave the ring up the
        // x = 320 column toward (320, 334).
        float[][] onePlayerCoords = new float[][]{// Start Player 1

                {272, 608},
                {272, 562},
                {272, 516},
                {272, 470},
                {272, 424},
                {272, 380},

                {228, 336},
                {182, 336},
                {136, 336},
                {90, 336},
                {45, 336},
                {-1, 336},
                {-1, 290},
                {-1, 242},

                {44, 242},
                {90, 242},
                {136, 242},
                {182, 242},
                {226, 242},

                {272, 192},
                {272, 146},
                {272, 100},
                {272, 56},
                {272, 10},
                {272, -36},
                {320, -36},
                {368, -36},
                {368, 10},
                {368, 56},
                {368, 102},
                {368, 148},
                {368, 194},

                {414, 240},
                {460, 240},
                {506, 240},
                {550, 240},
                {596, 240},
                {642, 240},
                {642, 288},
                {642, 334},

                {596, 334},
                {550, 334},
                {504, 334},
                {460, 334},
                {414, 334},

                {368, 380},
                {368, 426},
                {368, 472},
                {368, 518},
                {368, 564},
                {368, 610},
                {320, 610},
                {320, 564},
                {320, 518},
                {320, 472},
                {320, 426},
                {320, 380},
                {320, 334},
        };

        // Same ring entered at cellBounds index 13 (642, 334). The last six entries run along y =
        // 288 from x = 596 down to 368.
        team200Coords = new float[][]{// Player 200 Starts
                {642, 334},
                {596, 334},
                {550, 334},
                {504, 334},
                {460, 334},
                {414, 334},
                {368, 380},
                {368, 426},
                {368, 472},
                {368, 518},
                {368, 564},
                {368, 610},
                {320, 610},
                {272, 608},
                {272, 562},
                {272, 516},
                {272, 470},
                {272, 424},
                {272, 380},
                {228, 336},
                {182, 336},
                {136, 336},
                {90, 336},
                {45, 336},
                {-1, 336},
                {-1, 290},
                {-1, 242},
                {44, 242},
                {90, 242},
                {136, 242},
                {182, 242},
                {226, 242},
                {272, 192},
                {272, 146},
                {272, 100},
                {272, 56},
                {272, 10},
                {272, -36},
                {320, -36},
                {368, -36},
                {368, 10},
                {368, 56},
                {368, 102},
                {368, 148},
                {368, 194},
                {414, 240},
                {460, 240},
                {506, 240},
                {550, 240},
                {596, 240},
                {642, 240},
                {642, 288},
                {596, 288},
                {550, 288},
                {504, 288},
                {458, 288},
                {414, 288},
                {368, 288}
        };

        // Same ring entered at cellBounds index 39 (-1, 242). The last six entries run along y =
        // 290 from x = 44 up to 274.
        team400Coords = new float[][]{// Player 400 Starts
                {-1, 242},
                {44, 242},
                {90, 242},
                {136, 242},
                {182, 242},
                {226, 242},
                {272, 192},
                {272, 146},
                {272, 100},
                {272, 56},
                {272, 10},
                {272, -36},
                {320, -36},
                {368, -36},
                {368, 10},
                {368, 56},
                {368, 102},
                {368, 148},
                {368, 194},
                {414, 240},
                {460, 240},
                {506, 240},
                {550, 240},
                {596, 240},
                {642, 240},
                {642, 288},
                {642, 334},
                {596, 334},
                {550, 334},
                {504, 334},
                {460, 334},
                {414, 334},
                {368, 380},
                {368, 426},
                {368, 472},
                {368, 518},
                {368, 564},
                {368, 610},
                {320, 610},
                {272, 608},
                {272, 562},
                {272, 516},
                {272, 470},
                {272, 424},
                {272, 380},
                {228, 336},
                {182, 336},
                {136, 336},
                {90, 336},
                {45, 336},
                {-1, 336},
                {-1, 290},
                {44, 290},
                {90, 290},
                {136, 290},
                {182, 290},
                {228, 290},
                {274, 290},
        };

        // Reference ordering of the ring. Indices 0 to 51 are the shared cells that the other
        // tables rotate, and 52 to 57 run down the x = 320 column from y = 10 to 240.
        cellBounds = new float[][]{

                {368, -36},
                {368, 10},
                {368, 56},
                {368, 102},
                {368, 148},
                {368, 194},

                {414, 240},
                {460, 240},
                {506, 240},
                {550, 240},
                {596, 240},
                {642, 240},
                {642, 288},
                {642, 334},

                {596, 334},
                {550, 334},
                {504, 334},
                {460, 334},
                {414, 334},

                {368, 380},
                {368, 426},
                {368, 472},
                {368, 518},
                {368, 564},
                {368, 610},
                {320, 610},
                {272, 608},
                {272, 562},
                {272, 516},
                {272, 470},
                {272, 424},
                {272, 380},

                {228, 336},
                {182, 336},
                {136, 336},
                {90, 336},
                {45, 336},
                {-1, 336},
                {-1, 290},
                {-1, 242},

                {44, 242},
                {90, 242},
                {136, 242},
                {182, 242},
                {226, 242},

                {272, 192},
                {272, 146},
                {272, 100},
                {272, 56},
                {272, 10},
                {272, -36},
                {320, -36},
                {320, 10},
                {320, 56},
                {320, 102},
                {320, 148},
                {320, 194},
                {320, 240},

        };

        // New lists are made on every call, so nodes built by an earlier call are no longer
        // reachable through these fields.
        topPlayers = new ArrayList<>();
        bottomPath = new ArrayList<>();
        bottomPlayers = new ArrayList<>();
        fourPathNodes = new ArrayList<>();


        for (int i = 0; i < this.cellBounds.length; i++) {
            PathNode node = new PathNode();

            // X is offset by 43 and passed through scaleToScreen. Y is then scaled by the same
            // ratio, scaledX / rawX, instead of being passed through scaleToScreen itself. For
            // (272, 562), if scaleToScreen(315) returned 630, Y would be 630 * 605 / 315 = 1210.
            // The smallest raw X is -1, so the divisor is at least 42 and never zero.
            float finalCoordX = this.scaleToScreen(cellBounds[i][0] + 43);
            float finalCoordY = finalCoordX * (cellBounds[i][1] + 43) / (cellBounds[i][0] + 43);
            node.setX(finalCoordX);
            node.setY(finalCoordY);

            topPlayers.add(node);

            // Only the second node (index 1) feeds the lower* position fields; every other node
            // only goes into the list.
            if (i == 1) {
                lowerStartX = lowerHomeX = lowerExitX = lowerEndX = (int) finalCoordX;
                lowerStartY = lowerHomeY = lowerExitY = lowerEndY = (int) finalCoordY;
            }
        }
        // Set Cannot Kill locations
        topPlayers.get(1).setCanKill(false);
        // The no-kill indices 1, 9, 14, 22, 27, 35, 40 and 48 repeat with period 13, and each
        // table starts at a ring offset of 0, 13, 26 or 39. So all four lists block the same eight
        // physical cells. For example, bottomPath index 9 (90, 336) is cellBounds index 35, which
        // is also in the set.
        topPlayers.get(9).setCanKill(false);
        topPlayers.get(14).setCanKill(false);
        topPlayers.get(22).setCanKill(false);
        topPlayers.get(27).setCanKill(false);
        topPlayers.get(35).setCanKill(false);
        topPlayers.get(40).setCanKill(false);
        topPlayers.get(48).setCanKill(false);

        // Start 1 Player Mapping

        for (int i = 0; i < 58; i++) {
            // The loop bound is the literal 58 rather than the table length. It matches the 58
            // entries here, but a shorter table would throw ArrayIndexOutOfBoundsException.
            PathNode node = new PathNode();
            float fx = this.scaleToScreen(onePlayerCoords[i][0] + 43);
            float fy = fx * (onePlayerCoords[i][1] + 43) / (onePlayerCoords[i][0] + 43);
            node.setX(fx);
            node.setY(fy);

            bottomPath.add(node);
            if (i == 1) {
                // Index 1 sets boardSize and the bottomPiece X fields to the same X value, and the
                // four bottomPiece Y fields to the same Y value.
                boardSize = (int) fx;
                bottomPiece1Y = bottomPiece2Y = bottomPiece3Y = bottomPiece4Y = (int) fy;
                bottomPiece2X = (int) fx;
                bottomPiece3X = (int) fx;
                bottomPiece4X = (int) fx;
            }

        }

        // Same no-kill index set as topPlayers; with this list's ring offset of 26, it lands on
        // the same eight cells.
        bottomPath.get(1).setCanKill(false);
        bottomPath.get(9).setCanKill(false);
        bottomPath.get(14).setCanKill(false);
        bottomPath.get(22).setCanKill(false);
        bottomPath.get(27).setCanKill(false);
        bottomPath.get(35).setCanKill(false);
        bottomPath.get(40).setCanKill(false);
        bottomPath.get(48).setCanKill(false);



        // Depends on PathNode's toString, which prints the whole 58-node path in a single message.
        logDebug("One Player path ---> " + bottomPath.toString());
        // End Player 1 Path

        // Start Player 4 Mapping

        for (int i = 0; i < team400Coords.length; i++) {
            PathNode node = new PathNode();

            float finalCoordX = this.scaleToScreen(team400Coords[i][0] + 43);
            float finalCoordY = finalCoordX * (team400Coords[i][1] + 43) / (team400Coords[i][0] + 43);
            node.setX(finalCoordX);
            node.setY(finalCoordY);

            bottomPlayers.add(node);

            // From index 1, six different fields take the same X value or the same Y value:
            // boardHeight, angleLimit, both left margins and all four top margins.
            if (i == 1) {
                boardHeight = (int) finalCoordX;
                bottomSeat4TopMargin = bottomSeat1TopMargin = (int) finalCoordY;
                bottomSeat4LeftMargin = (int) finalCoordX;
                angleLimit = (int) finalCoordX;
                bottomSeat2TopMargin = bottomSeat3TopMargin = (int) finalCoordY;
                bottomSeat2LeftMargin = (int) finalCoordX;
            }
        }

        // Same no-kill index set as the other lists; with this list's ring offset of 39, it blocks
        // the same physical cells.
        bottomPlayers.get(1).setCanKill(false);
        bottomPlayers.get(9).setCanKill(false);
        bottomPlayers.get(14).setCanKill(false);
        bottomPlayers.get(22).setCanKill(false);
        bottomPlayers.get(27).setCanKill(false);
        bottomPlayers.get(35).setCanKill(false);
        bottomPlayers.get(40).setCanKill(false);
        bottomPlayers.get(48).setCanKill(false);

        for (int i = 0; i < team200Coords.length; i++) {
            PathNode node = new PathNode();

            float finalCoordX = this.scaleToScreen(team200Coords[i][0] + 43);
            float finalCoordY = finalCoordX * (team200Coords[i][1] + 43) / (team200Coords[i][0] + 43);
            node.setX(finalCoordX);
            node.setY(finalCoordY);

            fourPathNodes.add(node);

            if (i == 1) {
                // All four X fields take index 1's X value, and the three Y fields plus
                // layoutWidth take its Y value.
                leftPiece2X = leftPiece1X = leftEndX = leftPiece4X = (int) finalCoordX;
                leftPiece2Y = leftPiece1Y = leftEndY = layoutWidth = (int) finalCoordY;

            }
        }

        // Same no-kill index set; with this list's ring offset of 13, it again gives the same
        // eight cells.
        fourPathNodes.get(1).setCanKill(false);
        fourPathNodes.get(9).setCanKill(false);
        fourPathNodes.get(14).setCanKill(false);
        fourPathNodes.get(22).setCanKill(false);
        fourPathNodes.get(27).setCanKill(false);
        fourPathNodes.get(35).setCanKill(false);
        fourPathNodes.get(40).setCanKill(false);
        fourPathNodes.get(48).setCanKill(false);

        pieceFinished = new boolean[4];
    }

    /**
     * For each occupied seat, visits only the nodes of that seat's list that hold at least one
     * player. It passes a list code and the node index to setMoreKukriAtSamePlace: 300 for
     * bottomPath, 200 for fourPathNodes, 400 for bottomPlayers and 100 for topPlayers. The flag b
     * is forwarded unchanged.
     */
    public final void highlightOccupiedTracks(boolean b) {
        // If all seat indices are still 0, each of the four blocks tests seatOccupied[0], so
        // either every list is visited or none is.
        if (seatOccupied[bottomSeat]) {
            for (int i = 0; i < this.bottomPath.size(); i++) {
                if (this.bottomPath.get(i).getPlayers().size() > 0) {
                    // The code 300 must stay paired with bottomPath, because
                    // setMoreKukriAtSamePlace is given only the code and the index, not the list.
                    setMoreKukriAtSamePlace(300, i, b);
                }
            }
        }

        if (seatOccupied[bottomRightSeat]) {

            for (int i = 0; i < fourPathNodes.size(); i++) {
                if (fourPathNodes.get(i).getPlayers().size() > 0) {
                    setMoreKukriAtSamePlace(200, i, b);
                }
            }
        }
        if (seatOccupied[bluePlayerIndex]) {
            for (int i = 0; i < bottomPlayers.size(); i++) {
                if (bottomPlayers.get(i).getPlayers().size() > 0) {
                    setMoreKukriAtSamePlace(400, i, b);
                }
            }
        }

        if (seatOccupied[cardIndex]) {
            for (int i = 0; i < topPlayers.size(); i++) {
                if (topPlayers.get(i).getPlayers().size() > 0) {
                    setMoreKukriAtSamePlace(100, i, b);
                }
            }
        }
    }

    /**
     * Returns true as soon as isKukriOffBoardAfterMove returns true for any piece and button pair of an
     * occupied seat. Groups are checked in this order: green, blue, arm, base.
     */
    public final boolean canAnyPieceMove() {

        try {
            // The || chains short-circuit, so after the first true result the remaining pieces and
            // groups are not examined, and isKukriOffBoardAfterMove is not called for them.
            if (seatOccupied[bottomSeat]) {
                if (isKukriOffBoardAfterMove(redPieces[0], this.bottomPiece1) || isKukriOffBoardAfterMove(redPieces[1], this.bottomPiece2) || isKukriOffBoardAfterMove(redPieces[2], this.bottomPiece3) || isKukriOffBoardAfterMove(redPieces[3], this.bottomPiece4))
                    return true;
            }

            if (seatOccupied[bluePlayerIndex]) {
                if (isKukriOffBoardAfterMove(bluePieces[0], this.bottomRowButton1) || isKukriOffBoardAfterMove(bluePieces[1], this.bottomRowButton2) || isKukriOffBoardAfterMove(bluePieces[2], this.bottomRowButton3) || isKukriOffBoardAfterMove(bluePieces[3], this.bottomRowButton4))
                    return true;
            }

            // armPieces go with the seat1 to seat4 buttons, and their slot in seatOccupied is
            // chosen by cardIndex.
            if (seatOccupied[cardIndex]) {
                if (isKukriOffBoardAfterMove(armPieces[0], this.seat1Button) || isKukriOffBoardAfterMove(armPieces[1], this.seat2Button) || isKukriOffBoardAfterMove(armPieces[2], this.seat3Button) || isKukriOffBoardAfterMove(armPieces[3], this.seat4Button))
                    return true;
            }

            if (seatOccupied[bottomRightSeat]) {
                // The base group's fourth piece is paired with actionButton2, not with a
                // baseButton. The other three use baseButton0 to baseButton2 in index order.
                if (isKukriOffBoardAfterMove(basePieces[0], this.baseButton0) || isKukriOffBoardAfterMove(basePieces[1], this.baseButton1) || isKukriOffBoardAfterMove(basePieces[2], this.baseButton2) || isKukriOffBoardAfterMove(basePieces[3], this.actionButton2))
                    return true;
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
            return true; // On any exception, report that a piece can move
        }
        // Reached only when no occupied seat produced a true result and nothing threw. This
        // includes the case where no checked seat is occupied.
        return false;
    }

    /*
     * Resizes and positions the views of a game screen with four player corners, a central board, and
     * token buttons, by rewriting each view's existing LayoutParams in place. Every size comes from a
     * design constant passed through scaleHeight or scaleWidth, inherited from GamePlaySuperActivity,
     * and many heights and margins are fixed integer ratios of that scaled base. resizeViews first
     * stores a scaled token size in tokenWidth and tokenHeight, then gives every token button that
     * size, with left and top margins copied unscaled from the coordinate fields. It also attaches
     * gameTouchListener to the board frame and twelve token buttons, plus a table-frame listener
     * that hides a panel while isMuted is set. All view fields and array slots must be assigned before
     * resizeViews runs.
     *
     * Every field is public and mutable, and resizeViews reads the coordinate and size fields only
     * when it runs, so changing a coordinate afterwards does not move a token until the method is
     * called again.
     */

    /**
     * The annotation suppresses the lint check that compares findViewById casts with the layout
     * XML. Every block mutates the view's current LayoutParams and never calls setLayoutParams, so
     * the new values show at the views' next layout pass. Order matters in one place: tokenWidth
     * and tokenHeight are computed before the token block that reads them.
     */
    @SuppressLint("WrongViewCast")
    public final void resizeViews() {
        FrameLayout.LayoutParams frameLayoutParams;
        LinearLayout.LayoutParams linearLayoutParams;
        RelativeLayout.LayoutParams relativeLayoutParams;
        // sz is reused for every group of views. Each block reassigns it first, except the
        // destination-row margins, which deliberately reuse the value left by the marker loop.
        int sz;

        ((FrameLayout.LayoutParams) findViewById(R.id.linMainBoardFrame).getLayoutParams()).topMargin = scaleWidth(120);

        sz = scaleHeight(99);
        // Keeps the corner image at 99:73 width to height. For example, if scaleHeight(99)
        // returned 198, the height would be 198*73/99 = 146.
        int sz1 = sz * 73 / 99; // Height and Width proportionate
        frameLayoutParams = (FrameLayout.LayoutParams) cornerImage.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;

        // One scaled 150 base serves both dice and the two matching top images. Their margins are
        // fractions of it: with sz=150 the bottom margin is 54 and the side margin 2, and with
        // sz=300 they are 108 and 4.
        sz = scaleHeight(150);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomLeftDie.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams.bottomMargin = sz*54/150;
        frameLayoutParams.leftMargin = sz*2/150;

        frameLayoutParams = (FrameLayout.LayoutParams) bottomRightDie.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams.bottomMargin = sz*54/150;
        frameLayoutParams.rightMargin = sz*2/150;

        // dropImage and blueTurnIcon mirror the dice but are offset from the top by 58/150 of the
        // base instead of from the bottom.
        frameLayoutParams = (FrameLayout.LayoutParams) dropImage.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams.topMargin = sz*58/150;
        frameLayoutParams.rightMargin = sz*2/150;

        frameLayoutParams = (FrameLayout.LayoutParams) blueTurnIcon.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams.topMargin = sz*58/150;
        frameLayoutParams.leftMargin = sz*2/150;

        // Here the scaled value is the width and the height is derived, the reverse of the corner
        // block. For example, sz1=264 gives a height of 264*119/132 = 238.
        sz1 = scaleHeight(132);
        sz = sz1*119/132;
        frameLayoutParams = (FrameLayout.LayoutParams) boardImage2.getLayoutParams();
        frameLayoutParams.width = sz1;
        frameLayoutParams.height = sz;

        // Integer division truncates, so tokenWidth 30 gives tokenHeight 52, not 52.5. The token
        // block further down reads both fields, so this must stay above it.
        tokenWidth = scaleHeight(40);
        tokenHeight = tokenWidth * 70 / 40;


        // All four ProgressBar views share one square size of scaleHeight(80).
        sz = scaleHeight(80);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomLeftIconProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) blueProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomRightProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        // All marker rows share one scaled 25 size and a 2/25 left margin. With sz=25 the margin
        // is 2; with sz=12 it drops to 0, because 24/25 truncates.
        sz = scaleHeight(25);
        for(int i = 0; i<4; i++){
            linearLayoutParams = (LinearLayout.LayoutParams) bottomMarkers[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            linearLayoutParams.leftMargin = sz*2/25;

            linearLayoutParams = (LinearLayout.LayoutParams) blueHomeIcons[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            // Only the first blue home icon gets the leading margin, so the other three sit flush
            // against each other, unlike the other icon rows.
            if(i==0)
                linearLayoutParams.leftMargin = sz*2/25;
            else
                linearLayoutParams.leftMargin = 0;

            linearLayoutParams = (LinearLayout.LayoutParams) redHomeIcons[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            linearLayoutParams.leftMargin = sz*2/25;

            linearLayoutParams = (LinearLayout.LayoutParams) blueHomeImages[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            linearLayoutParams.leftMargin = sz*2/25;

            linearLayoutParams = (LinearLayout.LayoutParams) bonusPieces[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            linearLayoutParams.leftMargin = sz*2/25;

            // bonusPieces has five slots but the loop runs four times, so the fifth is sized on
            // the last pass. Raising the loop bound instead would overrun the four-entry arrays.
            if(i==3){
                linearLayoutParams = (LinearLayout.LayoutParams) bonusPieces[4].getLayoutParams();
                linearLayoutParams.height = sz;
                linearLayoutParams.width = sz;
                linearLayoutParams.leftMargin = sz*2/25;
            }
        }

        // This uses the sz left by the marker loop, scaleHeight(25), so the row gaps equal the
        // icon left margins. Reassigning sz above these lines would change the spacing.
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow2).getLayoutParams();
        linearLayoutParams.topMargin = sz*2/25;
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow3).getLayoutParams();
        linearLayoutParams.topMargin = sz*2/25;
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow4).getLayoutParams();
        linearLayoutParams.topMargin = sz*2/25;
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow5).getLayoutParams();
        linearLayoutParams.topMargin = sz*2/25;

        // Top-left player block: ring 110, turn ring 108, avatar and blur image 100, circular
        // progress 120, and name label 180 wide.
        sz = scaleHeight(110);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(108);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftTurnRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(100);
        frameLayoutParams = (FrameLayout.LayoutParams) avatarImage1.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) rlBlurImage.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(120);
        frameLayoutParams = (FrameLayout.LayoutParams) loadingBar1.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(180);
        relativeLayoutParams = (RelativeLayout.LayoutParams) noPlayers.getLayoutParams();
        relativeLayoutParams.width = sz;
        // The label keeps a 180:40 shape. For example, sz=180 gives a height of 40, and sz=360
        // gives 80.
        relativeLayoutParams.height = sz*40/180;

        sz = scaleHeight(156);
        // The negative left margin pulls the dice background partly past the left edge. The top
        // margin evaluates left to right as (sz*131/156)*54/131 and truncates twice. For sz=200,
        // the height is 167 and the top margin 68.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceTopLeft).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.leftMargin = sz*-35/156;
        relativeLayoutParams.topMargin = sz*131/156*54/131;

        sz = scaleHeight(100);
        // The die's left margin is 38/100 of its size, so sz=100 gives 38.
        linearLayoutParams = (LinearLayout.LayoutParams) diceLayout.getLayoutParams();
        linearLayoutParams.width = sz;
        linearLayoutParams.height = sz;
        linearLayoutParams.leftMargin = sz*38/100;

        // Top-right block mirrors the top-left one. Its dice background is pulled out with a
        // negative right margin, and its die uses a 14/100 left margin.
        sz = scaleHeight(110);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(108);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightTurnRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(100);
        frameLayoutParams = (FrameLayout.LayoutParams) avatarImage2.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) rlBlurImage2.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(120);
        frameLayoutParams = (FrameLayout.LayoutParams) loadingBar2.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(180);
        relativeLayoutParams = (RelativeLayout.LayoutParams) noPlayers2.getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*40/180;

        sz = scaleHeight(156);
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceTopRight).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.rightMargin = sz*-35/156;
        relativeLayoutParams.topMargin = sz*131/156*54/131;

        sz = scaleHeight(100);
        linearLayoutParams = (LinearLayout.LayoutParams) diceLayout2.getLayoutParams();
        linearLayoutParams.width = sz;
        linearLayoutParams.height = sz;
        linearLayoutParams.leftMargin = sz*14/100;

        // The table frame keeps a 720:840 width-to-height ratio and is lifted by a negative top
        // margin of 40/840 of its height. For example, sz=720 gives a height of 840 and a top
        // margin of -40.
        sz = scaleHeight(720);
        int sz2 = sz*840/720;
        LinearLayout.LayoutParams linearLayoutParams2 = (LinearLayout.LayoutParams)findViewById(R.id.frmTableFrame).getLayoutParams();
        linearLayoutParams2.width = sz;
        linearLayoutParams2.height = sz2;
        linearLayoutParams2.topMargin = sz2*-40/840;

        // Each ring is the scaled 294 minus a fixed 40, with a fixed 20 side margin and a vertical
        // margin of 20 plus 60/294 of the base. For sz=294 that is a size of 254 and a margin of
        // 80. leftRing and bottomSideView anchor by bottomMargin, rightRing and upperRing by
        // topMargin. leftRing and rightRing take leftMargin; upperRing and bottomSideView take
        // rightMargin.
        sz = scaleHeight(294);
        frameLayoutParams = (FrameLayout.LayoutParams) leftRing.getLayoutParams();
        frameLayoutParams.height = sz-40;
        frameLayoutParams.width = sz-40;
        frameLayoutParams.bottomMargin = 20+sz*60/294;
        frameLayoutParams.leftMargin = 20;
        frameLayoutParams = (FrameLayout.LayoutParams) rightRing.getLayoutParams();
        frameLayoutParams.height = sz-40;
        frameLayoutParams.width = sz-40;
        frameLayoutParams.topMargin = 20+sz*60/294;
        frameLayoutParams.leftMargin = 20;
        frameLayoutParams = (FrameLayout.LayoutParams) upperRing.getLayoutParams();
        frameLayoutParams.height = sz-40;
        frameLayoutParams.width = sz-40;
        frameLayoutParams.topMargin = 20+sz*60/294;
        frameLayoutParams.rightMargin = 20;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomSideView.getLayoutParams();
        frameLayoutParams.height = sz-40;
        frameLayoutParams.width = sz-40;
        frameLayoutParams.bottomMargin = 20+sz*60/294;
        frameLayoutParams.rightMargin = 20;

        sz = scaleHeight(770);
        frameLayoutParams = (FrameLayout.LayoutParams) llBoardFrameLayout.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        // The board frame shares gameTouchListener with the twelve token buttons wired further
        // down.
        llBoardFrameLayout.setOnTouchListener(gameTouchListener);
        // The lambda returns false in every case, so it never consumes the touch and the frame's
        // own touch handling still runs. While isMuted is true, each touch calls
        // setPanelVisible(false, -1).
        frmGameTableFrame.setOnTouchListener((v, event) -> {
            if(isMuted) {
                setPanelVisible(false , -1);
            }
            return false;
        });

        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTable).getLayoutParams();
        // The chained assignment gives the table image equal width and height.
        frameLayoutParams.width = frameLayoutParams.height = scaleHeight(684);

        // Every token button gets the scaled tokenWidth by tokenHeight, while its margins come
        // unscaled from the coordinate fields.
        sz = tokenWidth;
        sz1 = tokenHeight;
        frameLayoutParams = (FrameLayout.LayoutParams) positionButton.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = lowerStartX;
        frameLayoutParams.topMargin = lowerStartY;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece1.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = lowerHomeX;
        frameLayoutParams.topMargin = lowerHomeY;
        frameLayoutParams = (FrameLayout.LayoutParams) destinationButton.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = lowerExitX;
        frameLayoutParams.topMargin = lowerExitY;
        frameLayoutParams = (FrameLayout.LayoutParams) startButton.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = lowerEndX;
        frameLayoutParams.topMargin = lowerEndY;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomPiece1Btn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = boardSize;
        frameLayoutParams.topMargin = bottomPiece1Y;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomPiece2Btn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomPiece2X;
        frameLayoutParams.topMargin = bottomPiece2Y;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomPiece3Btn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomPiece3X;
        frameLayoutParams.topMargin = bottomPiece3Y;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomPiece4Btn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomPiece4X;
        frameLayoutParams.topMargin = bottomPiece4Y;
        // Left-side slots map as follows: baseButton0 to leftPiece1, baseButton3 to leftPiece2,
        // baseButton2 to leftEnd, and action_button to leftPiece4.
        frameLayoutParams = (FrameLayout.LayoutParams) baseButton0.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = leftPiece1X;
        frameLayoutParams.topMargin = leftPiece1Y;
        frameLayoutParams = (FrameLayout.LayoutParams) baseButton3.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = leftPiece2X;
        frameLayoutParams.topMargin = leftPiece2Y;
        frameLayoutParams = (FrameLayout.LayoutParams) baseButton2.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = leftEndX;
        frameLayoutParams.topMargin = leftEndY;
        frameLayoutParams = (FrameLayout.LayoutParams) action_button.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = leftPiece4X;
        frameLayoutParams.topMargin = layoutWidth;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece11.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = boardHeight;
        frameLayoutParams.topMargin = bottomSeat1TopMargin;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece21.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomSeat4LeftMargin;
        frameLayoutParams.topMargin = bottomSeat4TopMargin;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece31.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = angleLimit;
        frameLayoutParams.topMargin = bottomSeat3TopMargin;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece41.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomSeat2LeftMargin;
        frameLayoutParams.topMargin = bottomSeat2TopMargin;

        // Twelve token buttons get gameTouchListener. The four bottomPiece buttons are sized and
        // placed above but get no touch listener in this method.
        startButton.setOnTouchListener(gameTouchListener);
        destinationButton.setOnTouchListener(gameTouchListener);
        positionButton.setOnTouchListener(gameTouchListener);
        botPiece1.setOnTouchListener(gameTouchListener);
        botPiece11.setOnTouchListener(gameTouchListener);
        botPiece21.setOnTouchListener(gameTouchListener);
        botPiece31.setOnTouchListener(gameTouchListener);
        botPiece41.setOnTouchListener(gameTouchListener);
        baseButton2.setOnTouchListener(gameTouchListener);
        baseButton3.setOnTouchListener(gameTouchListener);
        baseButton0.setOnTouchListener(gameTouchListener);
        action_button.setOnTouchListener(gameTouchListener);

        // A width-scaled negative top margin pulls the bottom users container up, so it overlaps
        // the view above it.
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.bottomUsersContainer).getLayoutParams();
        linearLayoutParams.topMargin = scaleWidth(-40);
        sz = scaleHeight(110);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(108);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftTurnRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(100);
        frameLayoutParams = (FrameLayout.LayoutParams) avatarImgLeft.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) ivBottomLeftBorderImg.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(120);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomLeftCircularProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        // Bottom-left block: the profile container is nudged down by a width-scaled 6, and the
        // ring, avatar, progress and label sizes match the top corners.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.linBottomLeftProfileContainer).getLayoutParams();
        relativeLayoutParams.topMargin = scaleWidth(6);
        sz = scaleHeight(180);
        relativeLayoutParams = (RelativeLayout.LayoutParams) bottomLeftLabel.getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*40/180;

        // Bottom-right block repeats the bottom-left sizes, with avatarImgTop and
        // MoverBackgroundRing in the avatar slots.
        sz = scaleHeight(110);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(108);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightTurnRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(100);
        frameLayoutParams = (FrameLayout.LayoutParams) avatarImgTop.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) MoverBackgroundRing.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(120);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomRightCircularProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        relativeLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.linBottomRightProfileContainer).getLayoutParams();
        relativeLayoutParams.topMargin = scaleWidth(6);
        sz = scaleHeight(180);
        relativeLayoutParams = (RelativeLayout.LayoutParams) bottomRightLabel.getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*40/180;

        sz = scaleHeight(156);
        // Unlike the top dice backgrounds, this one sets no top margin, so it keeps whatever top
        // margin it already had.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceBottomRight).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.rightMargin = sz*-35/156;

        sz = scaleHeight(100);
        // ivBombBlock uses the same 14/100 left margin as the top-right die.
        linearLayoutParams = (LinearLayout.LayoutParams) ivBombBlock.getLayoutParams();
        linearLayoutParams.width = sz;
        linearLayoutParams.height = sz;
        linearLayoutParams.leftMargin = sz*14/100;

        // The button is sz square, but both margins use 10/90 of sz. With sz=90 each margin is 10;
        // with sz=100 it is 11. The chained assignment keeps the top and left margins equal.
        frameLayoutParams = (FrameLayout.LayoutParams)bombBoxBtn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz;
        frameLayoutParams.topMargin = frameLayoutParams.leftMargin = sz*10/90;

        // bottomCenterIcon is a square of scaleHeight(45).
        sz = scaleHeight(45);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomCenterIcon.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(156);
        // The bottom-left dice background also sets no top margin and extends past the left edge
        // through a negative left margin.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceBottomLeft).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.leftMargin = sz*-35/156;

        sz = scaleHeight(100);
        // ivZoomBlock2 uses the same 38/100 left margin as the top-left die.
        linearLayoutParams = (LinearLayout.LayoutParams) ivZoomBlock2.getLayoutParams();
        linearLayoutParams.width = sz;
        linearLayoutParams.height = sz;
        linearLayoutParams.leftMargin = sz*38/100;

        // animation layout on main screen
        sz = scaleHeight(156);
        // Uses the same 156-based size and negative left margin as the bottom-left dice
        // background, so the two views line up.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.extraMoveAnimationView).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.leftMargin= sz*-35/156;

        sz = scaleHeight(120);
        // The skip button is a square of scaleHeight(120).
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.timeBankSkipButton).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz;

        // The four time-bank layouts share 65 by 80. The two sides come from separate scaleHeight
        // calls rather than a ratio, so each is scaled on its own.
        sz= scaleHeight(65);
        int sz3 = scaleHeight(80);
        frameLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.ivBottomLeftUserTimeBankLayout).getLayoutParams();
        frameLayoutParams.width= sz;
        frameLayoutParams.height = sz3;
        frameLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.ivBottomRightUserTimeBankLayout).getLayoutParams();
        frameLayoutParams.width= sz;
        frameLayoutParams.height = sz3;
        frameLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.ivTopLeftUserTimeBankLayout).getLayoutParams();
        frameLayoutParams.width= sz;
        frameLayoutParams.height = sz3;
        frameLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.ivTopRightUserTimeBankLayout).getLayoutParams();
        frameLayoutParams.width= sz;
        frameLayoutParams.height = sz3;

    }

    /*
     * Checks where token buttons sit on the game board and spreads out tokens that share one path cell
     * so that none hides another. isKukriOffBoardAfterMove finds a token's on-screen position and
     * tests it against boardBounds. setMoreKukriAtSamePlace uses a team code to look up a PathNode in
     * one of four path lists, gathers the token ids on that node from every list that holds it, and
     * then resizes and offsets the matching buttons. Both methods share the buttons array, which is
     * indexed by token id, and the base tokenWidth and tokenHeight. Because they change views, they
     * belong on the Android main thread.
     *
     * Screen class whose fields hold the board views, the four path lists and the token geometry that
     * the two methods below read and change.
     */

    // true when the kukri is hidden or its on-screen location lies outside the board
    public final boolean isKukriOffBoardAfterMove(PlayerSeat targetPlayer, Button btn) {
        // The whole check is wrapped so that any exception is logged and treated as "on board"
        // (false) rather than crashing the screen.
        try {
            // A token that has reached home never counts as off board, whatever its view state or
            // position.
            if (targetPlayer.isReachHome())
                return false;

            // Both INVISIBLE and GONE count as off board before any position is measured.
            if (btn.getVisibility() != View.VISIBLE) {
                return true;
            }

            // Writes the button's top-left corner into touchCoordinates. Only that corner is
            // tested, so a token that overhangs the edge while its corner stays inside still
            // counts as on board.
            btn.getLocationOnScreen(touchCoordinates);
            // Rect.contains includes the left and top edges and excludes the right and bottom
            // ones, so a corner exactly on boardBounds.right is outside.
            if (!boardBounds.contains(touchCoordinates[0], touchCoordinates[1])) {

                ErrorLogger.log("Kukri id(" + targetPlayer.getId() + ") out of board bounds");

                return true;
            }
            return false;
        } catch (Exception e){
            ErrorLogger.logException(e);
            return false;
        }
    }

    /**
     * Collects every token id on the node at currentPos and lays the buttons out by count. Two to
     * five tokens get fixed per-token slots, more than five are laid out by source list, and one
     * token is restored to full size only when isResizeOnlyOneKukri is true. With no tokens, only
     * logging happens.
     */
    public final void setMoreKukriAtSamePlace(int team, int currentPos, boolean isResizeOnlyOneKukri){
        logDebug("AAA setMoreKukriAtSamePlace " + team + " " + currentPos + " isResizeOnlyOneKukri " + isResizeOnlyOneKukri);
        // lisOfKukri holds all ids on the node. The four other lists keep the same ids split by
        // the path list they came from, and only the branch for more than five tokens reads them.
        ArrayList<Integer> lisOfKukri = new ArrayList<Integer>();
        ArrayList<Integer> threeColoredKukri = new ArrayList<Integer>();
        ArrayList<Integer> YellowColoredKukri = new ArrayList<Integer>();
        ArrayList<Integer> greenColoredKukri = new ArrayList<Integer>();
        ArrayList<Integer> fourColoredKukri = new ArrayList<Integer>();

        PathNode tempNode = null;

        // Any code other than 100, 200, 300 or 400 leaves tempNode null, so the contains checks
        // below match only a null element. currentPos must be a valid index of the chosen list, or
        // get throws IndexOutOfBoundsException, which is not caught here.
        if(team == 100){
            tempNode = topPlayers.get(currentPos);
        } else if(team == 200){
            tempNode = fourPathNodes.get(currentPos);
        } else if(team == 400){
            tempNode = bottomPlayers.get(currentPos);
        } else if(team == 300){
            tempNode = bottomPath.get(currentPos);
        }

        // contains and indexOf use equals and return the first equal node. Ids are appended from
        // every list that holds the node, with no de-duplication, so an id present in two lists is
        // counted twice.
        if(topPlayers.contains(tempNode)){
            int index = topPlayers.indexOf(tempNode);
            lisOfKukri.addAll(topPlayers.get(index).getPlayers());
            threeColoredKukri.addAll(topPlayers.get(index).getPlayers());
        }

        if(bottomPlayers.contains(tempNode)){
            int index = bottomPlayers.indexOf(tempNode);
            lisOfKukri.addAll(bottomPlayers.get(index).getPlayers());
            fourColoredKukri.addAll(bottomPlayers.get(index).getPlayers());
        }

        if(fourPathNodes.contains(tempNode)){
            int index = fourPathNodes.indexOf(tempNode);
            lisOfKukri.addAll(fourPathNodes.get(index).getPlayers());
            greenColoredKukri.addAll(fourPathNodes.get(index).getPlayers());
        }

        if(bottomPath.contains(tempNode)){
            int index = bottomPath.indexOf(tempNode);
            lisOfKukri.addAll(bottomPath.get(index).getPlayers());
            YellowColoredKukri.addAll(bottomPath.get(index).getPlayers());
        }


        logDebug("List Of Kukri :::::::::::::::   team : " + team + " currentPos : " + currentPos + " lisOfKukri : " + lisOfKukri.toString());
        logDebug("List Of Kukri :::::::::::::::  One Player Path" + bottomPath.toString());

        // Branches on the total count. Sizes 2 to 5 place each button in its own slot, larger
        // counts group by list, 1 restores full size, and 0 does nothing.
        if(lisOfKukri.size() > 1){
            if(lisOfKukri.size() == 2){
                Button btn1 = buttons[lisOfKukri.get(0)];
                Button btn2 = buttons[lisOfKukri.get(1)];

                // Clears a running view animation so that its transformation does not keep drawing
                // the button somewhere other than the new X and Y.
                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                if(btn2.getAnimation() != null){
                    btn2.clearAnimation();
                }

                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));
                PathNode targetPlayer2 = findPlayerById(lisOfKukri.get(1));

                // With the defaults, (int)(40 / 1.4f) is 28 and (int)(70 / 1.4f) is 50.
                int width = (int) (tokenWidth / 1.4f),
                        height = (int) (tokenHeight / 1.4f);

                // The cast requires FrameLayout params. Setting them back makes the view request a
                // layout with the new size.
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) btn1.getLayoutParams();
                params1.width = width;
                params1.height = height;
                btn1.setLayoutParams(params1);

                if (targetPlayer1 != null) {
                    // With the defaults, btn1 moves 16.67 right and 20 down, and btn2 moves 5.71
                    // left and 20 down, so the two sit side by side on the node.
                    btn1.setX(targetPlayer1.getX() + tokenWidth / 2.4f);
                    btn1.setY(targetPlayer1.getY() + tokenHeight / 3.5f);
                }

                // Diagnostic logging only. The try keeps a null targetPlayer1 from throwing here.
                try{
                    logDebug("SET XY :::::::: 11 :: " + (targetPlayer1.getX() + tokenWidth / 3) + " " + (targetPlayer1.getY() + tokenHeight / 3.5f));
                    logDebug("SET XY (AFTER):::::::: 11 :: " + btn1.getX() + " " + btn1.getY());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) btn2.getLayoutParams();
                params2.width = width;
                params2.height = height;
                btn2.setLayoutParams(params2);

                if (targetPlayer2 != null) {

                    btn2.setX(targetPlayer2.getX() - tokenWidth / 7f);
                    btn2.setY(targetPlayer2.getY() + tokenHeight / 3.5f);

                    logDebug("SET XY :::::::: 22 :: " + (targetPlayer2.getX() - tokenWidth / 7) + " " + (targetPlayer2.getY() + tokenHeight / 3.5f));
                }

                logDebug("SET XY (AFTER):::::::: 22 :: " + btn2.getX() + " " + btn2.getY());
                // Each bringToFront puts its button above its siblings, so the last call (btn2)
                // draws on top.
                btn1.bringToFront();
                btn2.bringToFront();
            }
            else if(lisOfKukri.size() == 3){
                Button btn1 = buttons[lisOfKukri.get(0)];
                Button btn2 = buttons[lisOfKukri.get(1)];
                Button btn3 = buttons[lisOfKukri.get(2)];

                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));
                PathNode targetPlayer2 = findPlayerById(lisOfKukri.get(1));
                PathNode targetPlayer3 = findPlayerById(lisOfKukri.get(2));


                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                if(btn2.getAnimation() != null){
                    btn2.clearAnimation();
                }

                if(btn3.getAnimation() != null){
                    btn3.clearAnimation();
                }

                int width, height;

                logDebug("AAA setMoreKukriAtSamePlace size of kukri " + lisOfKukri.size() + " " + (tokenWidth / 1.5f) + " " + (tokenHeight / 1.5f));
                width = (int) (tokenWidth / 1.4f);
                height = (int) (tokenHeight / 1.4f);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                params1.width = width;
                params1.height = height;
                btn1.setLayoutParams(params1);
                if(targetPlayer1 != null){
                    btn1.setX(targetPlayer1.getX() + tokenWidth / 3);
                    btn1.setY(targetPlayer1.getY() + tokenHeight / 5.5f);
                }

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)btn2.getLayoutParams();
                params2.width = width;
                params2.height = height;
                btn2.setLayoutParams(params2);
                if(targetPlayer2 != null) {
                    btn2.setX(targetPlayer2.getX() - tokenWidth / 7);
                    btn2.setY(targetPlayer2.getY() + tokenHeight / 5.5f);
                }

                FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)btn3.getLayoutParams();
                params3.width = width;
                params3.height = height;
                btn3.setLayoutParams(params3);
                if(targetPlayer3 != null) {
                    btn3.setX(targetPlayer3.getX() + tokenWidth / 10);
                    btn3.setY(targetPlayer3.getY() + tokenHeight / 2.5f);
                }
                btn1.bringToFront();
                btn2.bringToFront();
                btn3.bringToFront();
            }
            else if(lisOfKukri.size() == 4){

                Button btn1 = buttons[lisOfKukri.get(0)];
                Button btn2 = buttons[lisOfKukri.get(1)];
                Button btn3 = buttons[lisOfKukri.get(2)];
                Button btn4 = buttons[lisOfKukri.get(3)];

                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));
                PathNode targetPlayer2 = findPlayerById(lisOfKukri.get(1));
                PathNode targetPlayer3 = findPlayerById(lisOfKukri.get(2));
                PathNode targetPlayer4 = findPlayerById(lisOfKukri.get(3));


                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                if(btn2.getAnimation() != null){
                    btn2.clearAnimation();
                }

                if(btn3.getAnimation() != null){
                    btn3.clearAnimation();
                }

                int width, height;

                logDebug("AAA setMoreKukriAtSamePlace size of kukri " + lisOfKukri.size() + " " + (tokenWidth / 1.5f) + " " + (tokenHeight / 1.5f));
                width = (int) (tokenWidth / 1.6f);
                height = (int) (tokenHeight / 1.6f);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                params1.width = width;
                params1.height = height;
                btn1.setLayoutParams(params1);
                if(targetPlayer1 != null){
                    // tokenHeight / 4 is integer division (17). The slots are btn1 (+4.71, +17),
                    // btn2 (+16, +23.33), btn3 (-5, +23.33) and btn4 (+4, +35), which forms a
                    // diamond.
                    btn1.setX(targetPlayer1.getX() + tokenWidth / 8.5f);
                    btn1.setY(targetPlayer1.getY() + tokenHeight / 4);
                }

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)btn2.getLayoutParams();
                params2.width = width;
                params2.height = height;
                btn2.setLayoutParams(params2);
                if(targetPlayer2 != null) {
                    btn2.setX(targetPlayer2.getX() + tokenWidth / 2.5f);
                    btn2.setY(targetPlayer2.getY()  + tokenHeight / 3.0f);
                }

                FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)btn3.getLayoutParams();
                params3.width = width;
                params3.height = height;
                btn3.setLayoutParams(params3);
                if(targetPlayer3 != null) {
                    btn3.setX(targetPlayer3.getX() - tokenWidth / 7);
                    btn3.setY(targetPlayer3.getY() + tokenHeight / 3.0f);
                }

                FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams)btn4.getLayoutParams();
                params4.width = width;
                params4.height = height;
                btn4.setLayoutParams(params4);
                if(targetPlayer4 != null){
                    btn4.setX(targetPlayer4.getX() + tokenWidth / 9);
                    btn4.setY(targetPlayer4.getY() + tokenHeight / 2);
                }


                btn1.bringToFront();
                btn2.bringToFront();
                btn3.bringToFront();
                btn4.bringToFront();
            }
            else if(lisOfKukri.size() == 5){

                Button btn1 = buttons[lisOfKukri.get(0)];
                Button btn2 = buttons[lisOfKukri.get(1)];
                Button btn3 = buttons[lisOfKukri.get(2)];
                Button btn4 = buttons[lisOfKukri.get(3)];
                Button btn5 = buttons[lisOfKukri.get(4)];

                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));
                PathNode targetPlayer2 = findPlayerById(lisOfKukri.get(1));
                PathNode targetPlayer3 = findPlayerById(lisOfKukri.get(2));
                PathNode targetPlayer4 = findPlayerById(lisOfKukri.get(3));
                PathNode targetPlayer5 = findPlayerById(lisOfKukri.get(4));

                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                if(btn2.getAnimation() != null){
                    btn2.clearAnimation();
                }

                if(btn3.getAnimation() != null){
                    btn3.clearAnimation();
                }

                if(btn4.getAnimation() != null){
                    btn4.clearAnimation();
                }

                if(btn5.getAnimation() != null){
                    btn5.clearAnimation();
                }

                logDebug("AAA ALL KUKRI FOR 5  ::::: " + lisOfKukri.toString());


                int width, height;
                logDebug("AAA setMoreKukriAtSamePlace size of kukri " + lisOfKukri.size() + " " + (tokenWidth / 1.5f) + " " + (tokenHeight / 1.5f));

                width = (int) (tokenWidth / 1.6f);
                height = (int) (tokenHeight / 1.6f);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                params1.width = width;
                params1.height = height;
                btn1.setLayoutParams(params1);
                if(targetPlayer1 != null){
                    btn1.setX( targetPlayer1.getX() + tokenWidth / 8.5f);
                    btn1.setY(targetPlayer1.getY() + tokenHeight / 4);
                }

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)btn2.getLayoutParams();
                params2.width = width;
                params2.height = height;
                btn2.setLayoutParams(params2);
                if(targetPlayer2 != null) {
                    btn2.setX(targetPlayer2.getX() + tokenWidth / 2.5f);
                    btn2.setY(targetPlayer2.getY()  + tokenHeight / 3.0f);
                }

                FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)btn3.getLayoutParams();
                params3.width = width;
                params3.height = height;
                btn3.setLayoutParams(params3);
                if(targetPlayer3 != null) {
                    btn3.setX(targetPlayer3.getX() - tokenWidth / 7);
                    btn3.setY(targetPlayer3.getY()  + tokenHeight / 3.0f);
                }


                // btn5's params are set before btn4's. Each button's size and position come only
                // from its own params and node, so this order does not change the result.
                FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams)btn5.getLayoutParams();
                params5.width = width;
                params5.height = height;
                btn5.setLayoutParams(params5);
                if(targetPlayer5 != null) {
                    btn5.setX(targetPlayer5.getX() + tokenWidth / 9);
                    btn5.setY(targetPlayer5.getY() + tokenHeight / 2);
                }

                FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams)btn4.getLayoutParams();
                params4.width = width;
                params4.height = height;
                btn4.setLayoutParams(params4);
                if(targetPlayer4 != null) {
                    btn4.setX(targetPlayer4.getX() + tokenWidth / 7);
                    btn4.setY(targetPlayer4.getY() + tokenHeight / 2.8f);
                }


                btn1.bringToFront();
                btn2.bringToFront();
                btn3.bringToFront();
                btn4.bringToFront();
                btn5.bringToFront();
            }
            else if(lisOfKukri.size() > 5){


                //On same place having Ninja of different color //


                int colorCount = 0;
                boolean isYellowColoredKookryPresentOnSameTile = false;
                boolean isGreenColoredKookryPresentOnSameTile = false;
                boolean isFourColoredKookryPresentOnSameTile = false;
                boolean isThreeColoredKookryPresentOnSameTile = false;

                // colorCount is the number of non-empty source groups, from 1 to 4.
                if (YellowColoredKukri.size() > 0) {
                    colorCount++;
                    isYellowColoredKookryPresentOnSameTile = true;
                }
                if (fourColoredKukri.size() > 0) {
                    colorCount++;
                    isFourColoredKookryPresentOnSameTile = true;
                }

                if (greenColoredKukri.size() > 0) {
                    colorCount++;
                    isGreenColoredKookryPresentOnSameTile = true;
                }
                if (threeColoredKukri.size() > 0) {
                    colorCount++;
                    isThreeColoredKookryPresentOnSameTile = true;
                }

                logDebug("AAAA SAME COLOR KOOKRY SETTING ::::: " + colorCount + " one : " + YellowColoredKukri.toString() + " three : " + threeColoredKukri.toString() + " two : " + fourColoredKukri.toString() + " green " + greenColoredKukri.toString());

                // When all ids come from a single list, colorCount is 1, and no button is moved,
                // resized or redrawn by this branch.
                if (colorCount >= 2) {
                    int width, height;
                    // Indexed by colorCount - 2, so two or three groups use 1.4f (28x50) and four
                    // groups use 1.6f (25x43).
                    float[] widthDivider = new float[]{1.4f,1.4f,1.6f}; // divider based on total color count
                    // Each row holds one {xDivisor, yDivisor} pair per group slot. A negative
                    // divisor shifts the token left, so {-7, 3.5f} gives x - 5.71 and y + 20.
                    float[][][] x_yMargins = new float[][][]{

                            {{3,3.5f},{-7,3.5f}},

                            {{3,5.5f},{10,2.5f},{-7,5.5f}},

                            {{2,3},{8.5f,2},{-7,3},{9,5}}};

                    int divdierIndex = colorCount - 2;
                    // marginIndex advances once after each present group, in the fixed order
                    // green, yellow, four, three. For example, if only the yellow and three groups
                    // are present, yellow takes slot 0 (+13.33, +20) and three takes slot 1
                    // (-5.71, +20).
                    int marginIndex = 0;

                    if (isGreenColoredKookryPresentOnSameTile) {
                        // All tokens in one group share the same size and offset, so they stack
                        // exactly on one another, and the one brought to front last shows on top.
                        for( int i = 0 ; i< greenColoredKukri.size() ; i++ ) {
                            Button btn5 = buttons[greenColoredKukri.get(i)];
                            if (btn5.getAnimation() != null) {
                                btn5.clearAnimation();
                            }

                            PathNode targetPlayer5 = findPlayerById(greenColoredKukri.get(i));

                            width = (int) (tokenWidth / widthDivider[divdierIndex]);
                            height = (int) (tokenHeight / widthDivider[divdierIndex]);
                            FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) btn5.getLayoutParams();
                            params5.width = width;
                            params5.height = height;
                            btn5.setLayoutParams(params5);

                            if (targetPlayer5 != null) {
                                btn5.setX(targetPlayer5.getX() + tokenWidth / x_yMargins[divdierIndex][marginIndex][0]);
                                btn5.setY(targetPlayer5.getY() + tokenHeight / x_yMargins[divdierIndex][marginIndex][1]);
                            }
                            btn5.bringToFront();
                        }
                        marginIndex++;
                    }

                    // Takes the slot after green, or slot 0 when no green group is present.
                    if (isYellowColoredKookryPresentOnSameTile) {
                        for( int i = 0 ; i< YellowColoredKukri.size() ; i++ ) {

                            Button btn5 = buttons[YellowColoredKukri.get(i)];

                            if (btn5.getAnimation() != null) {
                                btn5.clearAnimation();
                            }

                            PathNode targetPlayer5 = findPlayerById(YellowColoredKukri.get(i));

                            width = (int) (tokenWidth / widthDivider[divdierIndex]);
                            height = (int) (tokenHeight / widthDivider[divdierIndex]);
                            FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) btn5.getLayoutParams();
                            params5.width = width;
                            params5.height = height;
                            btn5.setLayoutParams(params5);

                            if (targetPlayer5 != null) {
                                btn5.setX(targetPlayer5.getX() + tokenWidth / x_yMargins[divdierIndex][marginIndex][0]);
                                btn5.setY(targetPlayer5.getY() + tokenHeight / x_yMargins[divdierIndex][marginIndex][1]);
                            }
                            btn5.bringToFront();
                        }
                        marginIndex++;

                    }
                    // Takes the next free slot after any green and yellow groups.
                    if (isFourColoredKookryPresentOnSameTile) {
                        for( int i = 0 ; i< fourColoredKukri.size() ; i++ ) {
                            Button btn5 = buttons[fourColoredKukri.get(i)];
                            if (btn5.getAnimation() != null) {
                                btn5.clearAnimation();
                            }

                            PathNode targetPlayer5 = findPlayerById(fourColoredKukri.get(i));

                            width = (int) (tokenWidth / widthDivider[divdierIndex]);
                            height = (int) (tokenHeight / widthDivider[divdierIndex]);
                            FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) btn5.getLayoutParams();
                            params5.width = width;
                            params5.height = height;
                            btn5.setLayoutParams(params5);

                            if (targetPlayer5 != null) {
                                btn5.setX(targetPlayer5.getX() + tokenWidth / x_yMargins[divdierIndex][marginIndex][0]);
                                btn5.setY(targetPlayer5.getY() + tokenHeight / x_yMargins[divdierIndex][marginIndex][1]);
                            }
                            btn5.bringToFront();
                        }
                        marginIndex++;
                    }


                    // This group is handled last, so marginIndex is not advanced. It never exceeds
                    // colorCount - 1, which keeps it inside the selected row.
                    if (isThreeColoredKookryPresentOnSameTile) {
                        for( int i = 0 ; i< threeColoredKukri.size() ; i++ ) {
                            Button btn5 = buttons[threeColoredKukri.get(i)];
                            if (btn5.getAnimation() != null) {
                                btn5.clearAnimation();
                            }

                            PathNode targetPlayer5 = findPlayerById(threeColoredKukri.get(i));

                            width = (int) (tokenWidth / widthDivider[divdierIndex]);
                            height = (int) (tokenHeight / widthDivider[divdierIndex]);
                            FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) btn5.getLayoutParams();
                            params5.width = width;
                            params5.height = height;
                            btn5.setLayoutParams(params5);

                            if (targetPlayer5 != null) {
                                btn5.setX(targetPlayer5.getX() + tokenWidth / x_yMargins[divdierIndex][marginIndex][0]);
                                btn5.setY(targetPlayer5.getY() + tokenHeight / x_yMargins[divdierIndex][marginIndex][1]);
                            }
                            btn5.bringToFront();
                        }
                    }
                    // Asks the board frame to redraw after the grouped moves. This call happens
                    // only in the grouped branch.
                    boardFrame2.invalidate();
                }
            }
        }
        else if(lisOfKukri.size() == 1){
            if(isResizeOnlyOneKukri){

                Button btn1 = buttons[lisOfKukri.get(0)];
                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));

                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                params1.width = tokenWidth;
                params1.height = tokenHeight;
                btn1.setLayoutParams(params1);

                if(targetPlayer1 != null) {
                    btn1.setX(targetPlayer1.getX());
                    btn1.setY(targetPlayer1.getY());
                }
            }
        }

        // Logs the collected ids for every path through the method, including the cases where
        // nothing was changed.
        logDebug("AAA List Of kukri at current place => " + lisOfKukri.toString());
    }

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
     *
     * Activity that listens for clicks on its own views and receives game events; its public fields
     * hold the board's views, path lists, slot coordinates and per-turn state, which the methods below
     * read and change.
     */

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
            finalSlotX = boardHeight;
            finalSlotY = bottomSeat1TopMargin;
            upperPlayerIndex = 0;
            circleColor = 400;
        } else if (pieceId == (14)) {
            targetProgress = bottomRowButton2;
            upperPlayers = bottomPlayers;
            upperPieces = bluePieces;
            finalSlotX = bottomSeat4LeftMargin;
            finalSlotY = bottomSeat4TopMargin;
            upperPlayerIndex = 1;
            circleColor = 400;
        } else if ((pieceId == (15))) {
            targetProgress = bottomRowButton3;
            upperPlayers = bottomPlayers;
            upperPieces = bluePieces;
            finalSlotX = angleLimit;
            finalSlotY = bottomSeat3TopMargin;
            upperPlayerIndex = 2;
            circleColor = 400;
        } else if (pieceId == (16)) {
            targetProgress = bottomRowButton4;
            upperPlayers = bottomPlayers;
            upperPieces = bluePieces;
            finalSlotX = bottomSeat2LeftMargin;
            finalSlotY = bottomSeat2TopMargin;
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
            upperPieces = redPieces;
            // Piece 9's X comes from boardSize (104).
            finalSlotX = boardSize;
            finalSlotY = bottomPiece1Y;
            upperPlayerIndex = 0;
            circleColor = 300;
        } else if (pieceId == (10)) {
            targetProgress = bottomPiece2;
            upperPlayers = bottomPath;
            upperPieces = redPieces;
            finalSlotX = bottomPiece2X;
            finalSlotY = bottomPiece2Y;
            upperPlayerIndex = 1;
            circleColor = 300;
        } else if ((pieceId == (11))) {
            targetProgress = bottomPiece3;
            upperPlayers = bottomPath;
            upperPieces = redPieces;
            finalSlotX = bottomPiece3X;
            finalSlotY = bottomPiece3Y;
            upperPlayerIndex = 2;
            circleColor = 300;
        } else if (pieceId == (12)) {
            targetProgress = bottomPiece4;
            upperPlayers = bottomPath;
            upperPieces = redPieces;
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
                uiHandler.postDelayed(new RemovePieceRunnable(this, upperPieces, upperPlayerIndex, upperPlayers, pieceId, targetProgress, finalSlotX, finalSlotY, circleColor), 600);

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
                setHandPosition((int) (getAbsoluteLeft(bottomPiece1) + bottomPiece1.getWidth() * 1.3F), (int) (getAbsoluteTop(bottomPiece1) - bottomPiece1.getHeight() * 1.5F));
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

    /*
     * Renders a four-seat board game screen from server JSON: it fills each seat's name, avatar and
     * turn count, and places every piece view either on its colour's path or at that colour's fixed
     * start-area coordinates. The four seat index fields decide which colour a server seat number maps
     * to, and both showPlayers and movePieces route on them, so they must be set before either runs.
     * Each colour keeps four PlayerSeat objects, four piece views, a PathNode list and four home
     * markers that movePieces updates together. Socket reconnects can replay the join step while
     * awaitingGti is still set, and finish releases the shared GameManager.
     *
     * Acts as click listener and game event listener for its own views; board state lives in the
     * parallel per-colour arrays and lists declared below, all of them indexed by piece number 0 to 3.
     */

    /**
     * Walks the players array once per entry, skipping any entry with no "ui" object, and fills
     * the matching colour's name label, visibility flags, avatar and seatOccupied slot. Seat match
     * order is yellow, red, blue, green, and the first equal index wins, so two colours sharing an
     * index only show the first. A malformed entry only loses itself, since the JSONException is
     * caught inside the loop and the next entry still runs.
     */
    public final void showPlayers(JSONArray array){
        logDebug("PLAYERS : " + array +"");
        for(int vi  =0;vi<array.length();vi++) {
            try {
                JSONObject jsonObject = array.getJSONObject(vi);
                logDebug("SIIIIIIIIIIIIIIIIZZZZZZZZZZEEEEEEEEEEE => " + array.length() + " " + jsonObject);
                // optJSONObject returns null rather than throwing when "ui" is missing or not an
                // object, which is what lets the null check skip such an entry quietly.
                JSONObject ui = jsonObject.optJSONObject("ui");
                if(ui != null) {
                    // getInt throws when "si" is missing or not numeric, jumping to the catch so
                    // that entry sets no turn count and shows nothing.
                    int si = jsonObject.getInt("si");
                    // optString yields an empty string for a missing key, so both picture fields
                    // reach pickPictureUrl even when absent and that helper chooses between them.
                    String pic = ui.optString("ppv1");
                    String pp = ui.optString("pp");
                    pic = DeviceUtils.pickPictureUrl(pic, pp);
                    logDebug("PROFILE PICTUREE GTI :: " + pic);
                    String name = ui.optString("un");
                    // optInt falls back to 0, so a player without TCount is still recorded with
                    // zero turns.
                    int count = ui.optInt("TCount");
                    name = gameSession.getDisplayName(name);
                    // Stored before the seat match, so a seat number that fits no colour still
                    // gets its turn count.
                    seatTurnCounts.put(si, count);
                    // Each colour branch follows the same steps: mark the seat occupied, call
                    // setUpPlayers with the colour's code, set the name, show the label, icons and
                    // progress bar, then start the avatar load.
                    if(si == bottomSeat){
                        seatOccupied[bottomSeat] = true;
                    setUpPlayers(300);
                    bottomLeftLabel.setText(name);
                    bottomLeftLabel.setVisibility(View.VISIBLE);
                    bottomIcon.setVisibility(View.VISIBLE);
                    bottomLabel.setVisibility(View.VISIBLE);
                    bottomLeftIconProgress.setVisibility(View.VISIBLE);
                    imageLoader.load(this,pic,avatarSeat300,bottomLeftIconProgress);

                    }
                    else if(si == cardIndex){
                        seatOccupied[cardIndex] = true;
                        setUpPlayers(100);
                        hintLabel.setText(name);
                        hintLabel.setVisibility(View.VISIBLE);
                        coinImage.setVisibility(View.VISIBLE);
                        redLabel.setVisibility(View.VISIBLE);
                        bottomRightProgress.setVisibility(View.VISIBLE);
                        imageLoader.load(this,pic,avatarSeat100,bottomRightProgress);

                    }else if(si == bluePlayerIndex) {
                        seatOccupied[bluePlayerIndex] = true;
                        setUpPlayers(400);
                    blueInviteText.setText(name);
                    blueInviteText.setVisibility(View.VISIBLE);
                    blueInviteIcon.setVisibility(View.VISIBLE);
                    bestScoreText.setVisibility(View.VISIBLE);
                    blueProgress.setVisibility(View.VISIBLE);
                    imageLoader.load(this,pic,avatarSeat400,blueProgress);
                }
                else if(si == bottomRightSeat){
                    seatOccupied[bottomRightSeat] = true;
                    setUpPlayers(200);
                    bottomRightLabel.setText(name);
                    bottomRightLabel.setVisibility(View.VISIBLE);
                    bottomRightSeatView.setVisibility(View.VISIBLE);
                    bottomRightPointsLabel.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    imageLoader.load(this,pic,avatarSeat200,loadingBar);

                }

                }
            } catch (JSONException e) {
                // Only logged, so the loop carries on with the remaining entries.
                ErrorLogger.log(e);
            }
        }

    }
    /**
     * The callback may arrive off the main thread, so the body is posted with runOnUiThread before
     * handleIntentData is called.
     */
    @Override
    public void onSocketConnected() {
        runOnUiThread(() -> {
            // Per the log text, the join is sent again when the connection comes up before the
            // expected table info; once awaitingGti is cleared a reconnect does nothing here.
            if (awaitingGti) {
                logDebug("posting table join event again as GTI was not arrived when socket was connected");
                handleIntentData();
            }
        });
    }
    /**
     * The activity finishes first and then the GameManager singleton is released; the null check
     * is defensive, since the field is final and set from getInstance at construction.
     */
    @Override
    public void finish() {
        super.finish();
        if(gameSession != null){

            gameSession.release();
        }
    }

    // A position of -1 means the piece is still in its starting area.
    public final void movePieces(JSONArray pieces,int seatIndex){
        // Branch order here is yellow, green, blue, red, unlike showPlayers, so if two seat
        // indexes coincide the colour picked can differ between the two methods.
        logDebug("Kukri path SeatIndex "+ bottomSeat +" "+ bluePlayerIndex+" "+ cardIndex + " "+ bottomRightSeat );
        // Each colour branch runs the same pattern over up to four positions: a position value
        // maps to path node value + 1, the node records the piece id, the PlayerSeat gets value +
        // 1, and the view moves to the node's x and y.
        if(seatIndex == bottomSeat) {

            logDebug("Kukri path of one : " + bottomPath.toString());
            // Reset on every call and counted only over this update, so the marker painting below
            // reflects how many pieces this message reports home.
            int homeCount = 0;
            for (int x = 0; x < pieces.length(); x++) {
                try {
                    // Each position is read inside its own try, so a bad entry or an out-of-range
                    // node is logged and the next piece is still placed.
                    int value = pieces.getInt(x);
                    logDebug("Kukri of : SI : " + seatIndex + " is AT : " + value + " " + x);
                    // Guards against positions at or past the path length; a value that fails it
                    // leaves that piece's view and state as they were.
                    if (value < bottomPath.size()) {

                        // Worked example: value 5 adds the piece to bottomPath index 6, sets
                        // position 6 and moves bottomPiece1 to that node's coordinates.
                        if (value != -1) {
                            if (x == 0) {
                                bottomPiece1.setVisibility(View.VISIBLE);

                                // Every piece has its own fixed id for addPlayer: yellow uses 9 to
                                // 12, green 5 to 8, blue 13 to 16 and red 1 to 4.
                                bottomPath.get(value+1).addPlayer(9);

                                // The position has to be set before isReachHome is read just
                                // below, since that check uses the PlayerSeat's state.
                                redPieces[0].setCurrentPosition(value+1);

                                bottomPiece1.setX(bottomPath.get(value+1).getX());
                                bottomPiece1.setY(bottomPath.get(value+1).getY());
                                // A piece counted as home is hidden instead of being left on its
                                // last node, and homeCount grows by one.
                                if (redPieces[0].isReachHome()) {
                                    homeCount++;
                                    bottomPiece1.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 1) {
                                bottomPiece2.setVisibility(View.VISIBLE);
                                bottomPath.get(value+1).addPlayer(10);
                                redPieces[1].setCurrentPosition(value+1);
                                bottomPiece2.setX(bottomPath.get(value+1).getX());
                                bottomPiece2.setY(bottomPath.get(value+1).getY());
                                if (redPieces[1].isReachHome()) {
                                    homeCount++;
                                    bottomPiece2.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 2) {
                                bottomPiece3.setVisibility(View.VISIBLE);

                                bottomPath.get(value+1).addPlayer(11);

                                redPieces[2].setCurrentPosition(value+1);
                                bottomPiece3.setX(bottomPath.get(value+1).getX());
                                bottomPiece3.setY(bottomPath.get(value+1).getY());

                                if (redPieces[2].isReachHome()) {
                                    homeCount++;
                                    bottomPiece3.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 3) {

                                bottomPiece4.setVisibility(View.VISIBLE);
                                bottomPath.get(value+1).addPlayer(12);

                                redPieces[3].setCurrentPosition(value+1);
                                bottomPiece4.setX(bottomPath.get(value+1).getX());
                                bottomPiece4.setY(bottomPath.get(value+1).getY());

                                if (redPieces[3].isReachHome()) {
                                    homeCount++;
                                    bottomPiece4.setVisibility(View.INVISIBLE);

                                }

                            }
                            logDebug("Kukri in Array : " + bottomPath.toString());
                        } else {
                            // Start-area branch: value is -1, so setCurrentPosition receives 0,
                            // nothing is added to any path node and the view goes to the colour's
                            // fixed start coordinates.
                            if (x == 0) {
                                bottomPiece1.setVisibility(View.VISIBLE);
                                redPieces[0].setCurrentPosition(value+1);
                                bottomPiece1.setX(boardSize);
                                bottomPiece1.setY(bottomPiece1Y);
                            } else if (x == 1) {
                                bottomPiece2.setVisibility(View.VISIBLE);
                                redPieces[1].setCurrentPosition(value+1);
                                bottomPiece2.setX(bottomPiece2X);
                                bottomPiece2.setY(bottomPiece2Y);
                            } else if (x == 2) {
                                bottomPiece3.setVisibility(View.VISIBLE);
                                redPieces[2].setCurrentPosition(value+1);
                                bottomPiece3.setX(bottomPiece3X);
                                bottomPiece3.setY(bottomPiece3Y);
                            } else if (x == 3) {
                                bottomPiece4.setVisibility(View.VISIBLE);

                                redPieces[3].setCurrentPosition(value+1);
                                bottomPiece4.setX(bottomPiece4X);
                                bottomPiece4.setY(bottomPiece4Y);
                            }

                        }
                    }
                }
                catch(Exception e){
                    // Logs and moves on, so one failed piece never blocks the rest of the array.
                    ErrorLogger.log(e);
                }
            }

            // Only markers 0 to homeCount - 1 get a drawable; homeCount is at most four because
            // there are four piece slots, which keeps indexes in range.
            for (int x = 0; x < homeCount; x++) {
                bottomMarkers[x].setBackgroundResource(R.drawable.destiny_yellow);
            }
        }else if(seatIndex== bottomRightSeat){
            int homeCount = 0;
            for (int x = 0; x < pieces.length(); x++) {
                try {
                    int value = pieces.getInt(x);
                    // Same bound as yellow; the check is against fourPathNodes.size() while the
                    // read uses value + 1, and any exception from that read lands in the
                    // per-piece catch.
                    if (value < fourPathNodes.size()) {
                        if (value != -1) {
                            if (x == 0) {

                                fourPathNodes.get(value+1).addPlayer(5);

                                basePieces[0].setCurrentPosition(value+1);

                                baseButton0.setX(fourPathNodes.get(value+1).getX());
                                baseButton0.setY(fourPathNodes.get(value+1).getY());
                                baseButton0.setVisibility(View.VISIBLE);
                                if (basePieces[0].isReachHome()) {
                                    homeCount++;
                                    baseButton0.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 1) {

                                fourPathNodes.get(value+1).addPlayer(6);
                                basePieces[1].setCurrentPosition(value+1);
                                baseButton1.setX(fourPathNodes.get(value+1).getX());
                                baseButton1.setY(fourPathNodes.get(value+1).getY());
                                baseButton1.setVisibility(View.VISIBLE);
                                if (basePieces[1].isReachHome()) {
                                    homeCount++;
                                    baseButton1.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 2) {
                                fourPathNodes.get(value+1).addPlayer(7);
                                basePieces[2].setCurrentPosition(value+1);
                                baseButton2.setX(fourPathNodes.get(value+1).getX());
                                baseButton2.setY(fourPathNodes.get(value+1).getY());
                                baseButton2.setVisibility(View.VISIBLE);
                                if (basePieces[2].isReachHome()) {
                                    homeCount++;
                                    baseButton2.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 3) {
                                fourPathNodes.get(value+1).addPlayer(8);
                                basePieces[3].setCurrentPosition(value+1);
                                actionButton2.setX(fourPathNodes.get(value+1).getX());
                                actionButton2.setY(fourPathNodes.get(value+1).getY());
                                actionButton2.setVisibility(View.VISIBLE);
                                if (basePieces[3].isReachHome()) {
                                    homeCount++;
                                    actionButton2.setVisibility(View.INVISIBLE);

                                }

                            }
                        } else {
                            // Green pieces in the start area go to the leftPiece and leftEnd
                            // coordinates, with setCurrentPosition given 0 from value + 1.
                            if (x == 0) {
                                basePieces[0].setCurrentPosition(value+1);

                                baseButton0.setX(leftPiece1X);
                                baseButton0.setY(leftPiece1Y);
                                baseButton0.setVisibility(View.VISIBLE);
                            } else if (x == 1) {
                                basePieces[1].setCurrentPosition(value+1);

                                baseButton1.setX(leftPiece2X);
                                baseButton1.setY(leftPiece2Y);
                                baseButton1.setVisibility(View.VISIBLE);
                            } else if (x == 2) {

                                basePieces[2].setCurrentPosition(value+1);
                                baseButton2.setX(leftEndX);
                                baseButton2.setY(leftEndY);
                                baseButton2.setVisibility(View.VISIBLE);

                            } else if (x == 3) {
                                basePieces[3].setCurrentPosition(value+1);

                                actionButton2.setX(leftPiece4X);
                                actionButton2.setY(layoutWidth);
                                actionButton2.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
                catch(Exception e){
                    ErrorLogger.log(e);
                }
            }

            for (int x = 0; x < homeCount; x++) {
                // Green home markers use greenHomeImages, filled from index 0 just like the other
                // colours.
                greenHomeImages[x].setBackgroundResource(R.drawable.destiny_green);
            }
        }
        else if(seatIndex== bluePlayerIndex){
            int homeCount = 0;
            for (int x = 0; x < pieces.length(); x++) {
                try {
                    int value = pieces.getInt(x);
                    if (value < bottomPlayers.size()) {
                        if (value != -1) {
                            if (x == 0) {
                                // For example value 0 puts blue piece 0 on bottomPlayers index 1
                                // with position 1.
                                bottomPlayers.get(value+1).addPlayer(13);
                                bluePieces[0].setCurrentPosition(value+1);

                                bottomRowButton1.setX(bottomPlayers.get(value+1).getX());
                                bottomRowButton1.setY(bottomPlayers.get(value+1).getY());
                                bottomRowButton1.setVisibility(View.VISIBLE);
                                if (bluePieces[0].isReachHome()) {
                                    homeCount++;
                                    bottomRowButton1.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 1) {
                                bottomPlayers.get(value+1).addPlayer(14);
                                bluePieces[1].setCurrentPosition(value+1);
                                bottomRowButton2.setX(bottomPlayers.get(value+1).getX());
                                bottomRowButton2.setY(bottomPlayers.get(value+1).getY());
                                bottomRowButton2.setVisibility(View.VISIBLE);
                                if (bluePieces[1].isReachHome()) {
                                    homeCount++;
                                    bottomRowButton2.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 2) {
                                bottomPlayers.get(value+1).addPlayer(15);
                                bluePieces[2].setCurrentPosition(value+1);
                                bottomRowButton3.setX(bottomPlayers.get(value+1).getX());
                                bottomRowButton3.setY(bottomPlayers.get(value+1).getY());
                                bottomRowButton3.setVisibility(View.VISIBLE);
                                if (bluePieces[2].isReachHome()) {
                                    homeCount++;
                                    bottomRowButton3.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 3) {
                                bottomPlayers.get(value+1).addPlayer(16);
                                bluePieces[3].setCurrentPosition(value+1);
                                bottomRowButton4.setX(bottomPlayers.get(value+1).getX());
                                bottomRowButton4.setY(bottomPlayers.get(value+1).getY());
                                bottomRowButton4.setVisibility(View.VISIBLE);
                                if (bluePieces[3].isReachHome()) {
                                    homeCount++;
                                    bottomRowButton4.setVisibility(View.INVISIBLE);

                                }

                            }
                        } else {
                            // Start-area blue pieces use the bottomSeat margins in the cross order
                            // listed at those fields, not in piece order.
                            if (x == 0) {
                                bluePieces[0].setCurrentPosition(value+1);

                                bottomRowButton1.setX(boardHeight);
                                bottomRowButton1.setY(bottomSeat1TopMargin);
                                bottomRowButton1.setVisibility(View.VISIBLE);
                            } else if (x == 1) {
                                bluePieces[1].setCurrentPosition(value+1);

                                bottomRowButton2.setX(bottomSeat4LeftMargin);
                                bottomRowButton2.setY(bottomSeat4TopMargin);
                                bottomRowButton2.setVisibility(View.VISIBLE);
                            } else if (x == 2) {
                                bluePieces[2].setCurrentPosition(value+1);

                                bottomRowButton3.setX(angleLimit);
                                bottomRowButton3.setY(bottomSeat3TopMargin);
                                bottomRowButton3.setVisibility(View.VISIBLE);
                            } else if (x == 3) {

                                bluePieces[3].setCurrentPosition(value+1);
                                bottomRowButton4.setX(bottomSeat2LeftMargin);
                                bottomRowButton4.setY(bottomSeat2TopMargin);
                                bottomRowButton4.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
                catch(Exception e){
                    ErrorLogger.log(e);
                }
            }

            for (int x = 0; x < homeCount; x++) {
                // Painted with the blue destination drawable; a marker already painted by an
                // earlier update is not cleared here.
                blueHomeIcons[x].setBackgroundResource(R.drawable.destiny_blue);
            }
        }
        else if(seatIndex == cardIndex){
            int homeCount = 0;
            for (int x = 0; x < pieces.length(); x++) {
                try{

                    int value = pieces.getInt(x);
                    // Values below the list size pass here; for pieces 2 and 3 the inner size
                    // check then decides whether node, position and coordinates are updated at
                    // all.
                    if (value < topPlayers.size()) {
                        if (value != -1) {
                            if (x == 0) {

                                topPlayers.get(value+1).addPlayer(1);

                                armPieces[0].setCurrentPosition(value+1);

                                seat1Button.setX(topPlayers.get(value+1).getX());
                                seat1Button.setY(topPlayers.get(value+1).getY());
                                seat1Button.setVisibility(View.VISIBLE);
                                if (armPieces[0].isReachHome()) {
                                    homeCount++;
                                    seat1Button.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 1) {

                                topPlayers.get(value+1).addPlayer(2);
                                armPieces[1].setCurrentPosition(value+1);
                                seat2Button.setX(topPlayers.get(value+1).getX());
                                seat2Button.setY(topPlayers.get(value+1).getY());
                                seat2Button.setVisibility(View.VISIBLE);
                                if (armPieces[1].isReachHome()) {
                                    homeCount++;
                                    seat2Button.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 2) {
                                // When value + 1 equals topPlayers.size(), the node, position and
                                // coordinates stay unchanged, yet the view is still made visible
                                // and isReachHome is read from the earlier position.
                                if(topPlayers.size()>value+1) {
                                    try {
                                        // A nested try here means a failure inside this block is
                                        // logged without skipping the visibility and home check
                                        // that follow.
                                        topPlayers.get(value + 1).addPlayer(3);
                                        armPieces[2].setCurrentPosition(value + 1);
                                        seat3Button.setX(topPlayers.get(value + 1).getX());
                                        seat3Button.setY(topPlayers.get(value + 1).getY());
                                    } catch (Exception e) {
                                        ErrorLogger.log(e);
                                    }

                                }
                                // Runs whether or not the guarded block moved the piece, so the
                                // view is always shown before the home test.
                                seat3Button.setVisibility(View.VISIBLE);
                                if (armPieces[2].isReachHome()) {
                                    homeCount++;
                                    seat3Button.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 3) {
                                // Same index guard as piece 2 but without an inner try; an
                                // exception here goes to the outer per-piece catch and skips the
                                // visibility and home steps for this piece.
                                if(topPlayers.size()>value+1) {

                                    topPlayers.get(value + 1).addPlayer(4);

                                    armPieces[3].setCurrentPosition(value + 1);
                                    seat4Button.setX(topPlayers.get(value + 1).getX());
                                    seat4Button.setY(topPlayers.get(value + 1).getY());
                                }

                                // Shown before the home check, which may hide it again at once if
                                // this red piece counts as home.
                                seat4Button.setVisibility(View.VISIBLE);
                                if (armPieces[3].isReachHome()) {
                                    homeCount++;
                                    seat4Button.setVisibility(View.INVISIBLE);

                                }

                            }
                        } else {
                            // Red start-area pieces go to the lower coordinate pairs: piece 0
                            // lowerStart, piece 1 lowerHome, piece 2 lowerExit, piece 3 lowerEnd.
                            if (x == 0) {
                                armPieces[0].setCurrentPosition(value+1);

                                seat1Button.setX(lowerStartX);
                                seat1Button.setY(lowerStartY);
                                seat1Button.setVisibility(View.VISIBLE);
                            } else if (x == 1) {
                                armPieces[1].setCurrentPosition(value + 1);

                                seat2Button.setX(lowerHomeX);
                                seat2Button.setY(lowerHomeY);
                                seat2Button.setVisibility(View.VISIBLE);
                            } else if (x == 2) {
                                armPieces[2].setCurrentPosition(value+1);
                                seat3Button.setX(lowerExitX);
                                seat3Button.setY(lowerExitY);
                                seat3Button.setVisibility(View.VISIBLE);
                            } else if (x == 3) {
                                armPieces[3].setCurrentPosition(value + 1);

                                seat4Button.setX(lowerEndX);
                                seat4Button.setY(lowerEndY);
                                seat4Button.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
                catch(Exception e){
                    ErrorLogger.log(e);
                }
            }

            // Paints the first homeCount red markers; with all four red pieces home, every
            // redHomeIcons entry gets the red destination drawable.
            for (int x = 0; x < homeCount; x++) {
                redHomeIcons[x].setBackgroundResource(R.drawable.destiny_red);
            }
        }
    }

    /*
     * Animates and arranges the board of the play screen. It flies chips from each occupied seat's
     * avatar to a pot and then to the chips icon, stacks piece buttons by their board height, marks
     * pieces that reached home with coloured markers and confetti, builds the move-history grid and
     * opens a player's profile. The seat index fields pick which seatOccupied entries drive which
     * avatar. isAnimating, isPaused and isChipsReady decide what the delayed second chip stage does.
     * The four path-node lists feed the stacking pass. Views must already be laid out, since chip
     * positions come from their absolute left and top.
     */

    public final void startChipAnimation() {
        int occupied = 0;
        for (boolean b : seatOccupied) if (b) occupied++;
        // The check comes after counting, so a call made while animating returns before any chip
        // view is added to boardFrame.
        if (isAnimating) return;
        // Eight chips per occupied seat fly from the seat's avatar to the pot
        int length = 8 * occupied;
        ImageView[] chips = new ImageView[length];
        int[] xArray = new int[length];
        int[] yArray = new int[length];
        SoundPlayer.playCoinSound();
        logDebug("Collect Boot Vlue Animation " + Arrays.toString(seatOccupied));

        Random random = new Random();
        // Counts the chips created so far; each seat block fills slots flag to flag+8. Example:
        // bottom and card seats occupied gives length 16, bottom fills 0 to 7, the blue block is
        // skipped and card fills 8 to 15.
        int flag = 0;
        if (seatOccupied[bottomSeat]) {
            int x = getAbsoluteLeft(avatarSeat300) + avatarSeat300.getWidth() / 2;
            int y = getAbsoluteTop(avatarSeat300) + avatarSeat300.getHeight() / 2;
            TranslateAnimation[] translateAnimations = new TranslateAnimation[8];
            int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
            int coin_y_new = getAbsoluteTop(bonusPieces[2]);
            int i = 0;
            for (int i1 = 0; i1 < 8; i1++) {
                chips[i] = new ImageView(this);
                chips[i].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                // Every chip is placed on the centre of the seat's avatar by its layout margins.
                params.leftMargin = x;
                params.topMargin = y;
                boardFrame.addView(chips[i], params);
                // Chips stay GONE until all eight of the seat are built, then the next loop shows
                // and starts them together.
                chips[i].setVisibility(View.GONE);
                // nextInt(161)-80 gives -80 to 80 before scaling, scattering chips in a square
                // around the pot's top-left corner; nextInt returning 20 gives an offset of -60.
                xArray[i] = scaleHeight(random.nextInt(161) - 80) + coin_x_new;
                yArray[i] = scaleWidth(random.nextInt(161) - 80) + coin_y_new;
                // TranslateAnimation deltas are relative to the chip's layout spot at the avatar
                // centre, so each delta is the target minus that start.
                translateAnimations[i1] = new TranslateAnimation(0, xArray[i] - x, 0, yArray[i] - y);
                translateAnimations[i1].setDuration(500);
                // Keeps each chip drawn at its scattered pot spot after 500 ms, which is where the
                // second stage picks it up.
                translateAnimations[i1].setFillAfter(true);
                i = (i + 1);
            }
            flag = i;
            int b = 0;
            // Starts only the eight chips this block just created, pairing chip i1 with animation
            // b.
            for (int i1 = flag - 8; i1 < flag; i1++) {
                chips[i1].setVisibility(View.VISIBLE);
                chips[i1].startAnimation(translateAnimations[b]);
                b++;
            }
        }
        if (seatOccupied[bluePlayerIndex]) {
            int x = getAbsoluteLeft(avatarSeat400) + avatarSeat400.getWidth() / 2;
            int y = getAbsoluteTop(avatarSeat400) + avatarSeat400.getHeight() / 2;
            TranslateAnimation[] translateAnimations = new TranslateAnimation[8];
            int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
            int coin_y_new = getAbsoluteTop(bonusPieces[2]);
            int b = 0;
            // Continues after chips from earlier seats; the same build-then-show steps run as for
            // the bottom seat.
            for (int i1 = flag; i1 < flag + 8; i1++) {
                chips[i1] = new ImageView(this);
                chips[i1].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardFrame.addView(chips[i1], params);
                chips[i1].setVisibility(View.GONE);
                xArray[i1] = scaleHeight(random.nextInt(161) - 80) + coin_x_new;
                yArray[i1] = scaleWidth(random.nextInt(161) - 80) + coin_y_new;
                translateAnimations[b] = new TranslateAnimation(0, xArray[i1] - x, 0, yArray[i1] - y);
                translateAnimations[b].setDuration(500);
                translateAnimations[b].setFillAfter(true);
                b++;
            }
            flag = flag + 8;
            b = 0;
            for (int i1 = flag - 8; i1 < flag; i1++) {
                chips[i1].setVisibility(View.VISIBLE);
                chips[i1].startAnimation(translateAnimations[b]);
                b++;
            }
        }
        if (seatOccupied[cardIndex]) {
            int x = getAbsoluteLeft(avatarSeat100) + avatarSeat100.getWidth() / 2;
            int y = getAbsoluteTop(avatarSeat100) + avatarSeat100.getHeight() / 2;
            TranslateAnimation[] translateAnimations = new TranslateAnimation[8];
            int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
            int coin_y_new = getAbsoluteTop(bonusPieces[2]);
            int b = 0;
            for (int i1 = flag; i1 < flag + 8; i1++) {
                chips[i1] = new ImageView(this);
                chips[i1].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardFrame.addView(chips[i1], params);
                chips[i1].setVisibility(View.GONE);
                xArray[i1] = scaleHeight(random.nextInt(161) - 80) + coin_x_new;
                yArray[i1] = scaleWidth(random.nextInt(161) - 80) + coin_y_new;
                translateAnimations[b] = new TranslateAnimation(0, xArray[i1] - x, 0, yArray[i1] - y);
                translateAnimations[b].setDuration(500);
                translateAnimations[b].setFillAfter(true);
                b++;
            }
            flag = flag + 8;
            b = 0;
            for (int i1 = flag - 8; i1 < flag; i1++) {
                chips[i1].setVisibility(View.VISIBLE);
                chips[i1].startAnimation(translateAnimations[b]);
                b++;
            }
        }
        if (seatOccupied[bottomRightSeat]) {
            int x = getAbsoluteLeft(avatarSeat200) + avatarSeat200.getWidth() / 2;
            int y = getAbsoluteTop(avatarSeat200) + avatarSeat200.getHeight() / 2;
            TranslateAnimation[] translateAnimations = new TranslateAnimation[8];
            int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
            int coin_y_new = getAbsoluteTop(bonusPieces[2]);
            int b = 0;
            for (int i1 = flag; i1 < flag + 8; i1++) {
                chips[i1] = new ImageView(this);
                chips[i1].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardFrame.addView(chips[i1], params);
                chips[i1].setVisibility(View.GONE);
                xArray[i1] = scaleHeight(random.nextInt(161) - 80) + coin_x_new;
                yArray[i1] = scaleWidth(random.nextInt(161) - 80) + coin_y_new;
                translateAnimations[b] = new TranslateAnimation(0, xArray[i1] - x, 0, yArray[i1] - y);
                translateAnimations[b].setDuration(500);
                translateAnimations[b].setFillAfter(true);
                b++;
            }
            flag = flag + 8;
            b = 0;
            for (int i1 = flag - 8; i1 < flag; i1++) {
                chips[i1].setVisibility(View.VISIBLE);
                chips[i1].startAnimation(translateAnimations[b]);
                b++;
            }
        }
        // Snapshot of the chip count for the lambda, because flag is reassigned and cannot be
        // captured.
        int created = flag;
        // The 700 ms delay outlasts the 500 ms first flight, so the second stage starts after
        // every chip has settled at the pot.
        getHandler().postDelayed(() -> {
            // Once the boot collection animation is finished,
            // the chips fly from the pot to the chips icon
            TranslateAnimation[] translateAnimations = null;
            // If an animation began in the meantime, the chips are cleared and made INVISIBLE, and
            // the score shows balance in the device's amount format instead.
            if (isAnimating) {
                for (ImageView chip : chips) {
                    if (chip.getAnimation() != null) {
                        chip.clearAnimation();
                    }
                    chip.setVisibility(View.INVISIBLE);
                }
                scoreText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.getAmountFormat(this)));
                return;
            }
            // The pot-to-icon flight runs only when not paused and chips are ready; otherwise the
            // chips are cleared and set GONE.
            if (!isPaused && isChipsReady) {
                int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
                int coin_width_new = bonusPieces[2].getWidth() / 2;
                int coin_y_new = getAbsoluteTop(bonusPieces[2]);
                int coin_height_new = bonusPieces[2].getHeight() / 2;
                translateAnimations = new TranslateAnimation[length];
                int x_new = getAbsoluteLeft(findViewById(R.id.ivChipsIcon));
                int y_new = getAbsoluteTop(findViewById(R.id.ivChipsIcon));
                for (int i1 = 0; i1 < created; i1++) {
                    int x = getAbsoluteLeft(chips[i1]);
                    int y = getAbsoluteTop(chips[i1]);
                    logDebug("##################  x : " + x + " y : " + y + " xArray[i] : " + xArray[i1] + " yArray[i] : " + yArray[i1]);
                    // The from-deltas xArray-x and yArray-y restart each chip at its scattered pot
                    // spot, and the to-deltas end it on the chips icon.
                    translateAnimations[i1] = new TranslateAnimation(xArray[i1] - x, x_new - x, yArray[i1] - y, y_new - y);
                    translateAnimations[i1].setDuration(500);
                    // Staggers the chips 40 ms apart, so the fifth chip starts at 160 ms and the
                    // sixteenth at 600 ms.
                    translateAnimations[i1].setStartOffset(i1 * 40);
                    // Without fill the chip is no longer held at the icon when its flight ends;
                    // what happens next is left to ChipAnimationListener.
                    translateAnimations[i1].setFillAfter(false);
                }
                for (int i1 = 0; i1 < created; i1++) {
                    chips[i1].setVisibility(View.VISIBLE);
                    chips[i1].startAnimation(translateAnimations[i1]);
                    // The listener is attached after start and receives the whole chip array, this
                    // chip's index and the total created count.
                    translateAnimations[i1].setAnimationListener(new ChipAnimationListener(this, chips, i1, created));
                }
            } else {
                for (ImageView chip : chips) {
                    if (chip.getAnimation() != null) {
                        chip.clearAnimation();
                    }
                    chip.setVisibility(View.GONE);
                }
            }
        }, 700);

    }

    // Brings the pieces to front in order of their Y position so lower pieces overlap higher ones
    public final void reorderPlayerViews(int imageToSquare, int numberToSquare) {
        // The two arguments are only logged; the order is worked out from the path-node lists
        // alone.
        logDebug("Z order called ::::: " + imageToSquare + " " + numberToSquare);
        // Collects one entry per piece on a node, so a node holding three pieces adds three
        // entries, each carrying that node's full player list.
        ArrayList<ZOrderEntry> mSortedList = new ArrayList<>();
        for (int i = 0; i < topPlayers.size(); i++) {
            // Nodes with a negative Y or no pieces are skipped in each of the four lists.
            if (topPlayers.get(i).getY() >= 0 && topPlayers.get(i).getPlayers().size() > 0) {
                for (int j = 0; j < topPlayers.get(i).getPlayers().size(); j++) {
                    ZOrderEntry zo = new ZOrderEntry();
                    zo.setY(topPlayers.get(i).getY());
                    zo.setArrayList(topPlayers.get(i).getPlayers());
                    mSortedList.add(zo);
                }
            }
        }
        for (int i = 0; i < bottomPlayers.size(); i++) {
            if (bottomPlayers.get(i).getY() >= 0 && bottomPlayers.get(i).getPlayers().size() > 0) {
                for (int j = 0; j < bottomPlayers.get(i).getPlayers().size(); j++) {
                    ZOrderEntry zo = new ZOrderEntry();
                    zo.setY(bottomPlayers.get(i).getY());
                    zo.setArrayList(bottomPlayers.get(i).getPlayers());
                    mSortedList.add(zo);
                }
            }
        }
        for (int i = 0; i < fourPathNodes.size(); i++) {
            if (fourPathNodes.get(i).getY() >= 0 && fourPathNodes.get(i).getPlayers().size() > 0) {
                for (int j = 0; j < fourPathNodes.get(i).getPlayers().size(); j++) {
                    ZOrderEntry zo = new ZOrderEntry();
                    zo.setY(fourPathNodes.get(i).getY());
                    zo.setArrayList(fourPathNodes.get(i).getPlayers());
                    mSortedList.add(zo);
                }
            }
        }
        for (int i = 0; i < bottomPath.size(); i++) {
            if (bottomPath.get(i).getY() >= 0 && bottomPath.get(i).getPlayers().size() > 0) {
                for (int j = 0; j < bottomPath.get(i).getPlayers().size(); j++) {
                    ZOrderEntry zo = new ZOrderEntry();
                    zo.setY(bottomPath.get(i).getY());
                    zo.setArrayList(bottomPath.get(i).getPlayers());
                    mSortedList.add(zo);
                }
            }
        }


        // Ascending Y means nodes higher on screen are raised first, and because bringToFront
        // makes a view draw last, pieces lower on the board end up overlapping them.
        Collections.sort(mSortedList, (zOrderEntry, t1) -> Float.compare(zOrderEntry.getY(), t1.getY()));

        logDebug("ZORDER :: Kukri with Y pos :: " + mSortedList.toString());
        for (int i = 0; i < mSortedList.size(); i++) {
            ZOrderEntry zOrderEntry = mSortedList.get(i);
            logDebug("ZORDER :: Z order set 11  => " + zOrderEntry.toString());
            // With up to four pieces on a node, all other ids are raised first and ids 9 to 12
            // second, so 9 to 12 finish on top; running animations are cleared before each raise.
            if (zOrderEntry.getArrayList().size() <= 4) {
                for (Integer integer : zOrderEntry.getArrayList()) {
                    if (integer < 9 || integer > 12) {
                        if (buttons[integer].getAnimation() != null) {
                            buttons[integer].clearAnimation();
                        }
                        buttons[integer].bringToFront();
                    }
                    logDebug("ZORDER :: Z order setted : 11 : " + integer);
                }
                for (Integer integer : zOrderEntry.getArrayList()) {
                    if (integer >= 9 && integer <= 12) {
                        if (buttons[integer].getAnimation() != null) {
                            buttons[integer].clearAnimation();
                        }
                        buttons[integer].bringToFront();
                    }
                    logDebug("Z order setted : 22 : " + integer);
                }
                // Forces the frame to redraw with the new child order.
                boardFrame2.invalidate();
            } else {
                // With more than four pieces the raise order is 9 to 12, 5 to 8, 13 to 16, then 1
                // to 4, leaving ids 1 to 4 drawn topmost; animations are not cleared on this path.
                for (int l = 0; l < zOrderEntry.getArrayList().size(); l++) {
                    int integer = zOrderEntry.getArrayList().get(l);
                    if (integer <= 12 && integer >= 9) {
                        buttons[integer].bringToFront();
                    }
                }
                for (int l = 0; l < zOrderEntry.getArrayList().size(); l++) {
                    int integer = zOrderEntry.getArrayList().get(l);
                    if (integer <= 8 && integer >= 5) {
                        buttons[integer].bringToFront();
                    }
                }
                for (int l = 0; l < zOrderEntry.getArrayList().size(); l++) {
                    int integer = zOrderEntry.getArrayList().get(l);
                    if (integer <= 16 && integer >= 13) {
                        buttons[integer].bringToFront();
                    }
                }
                for (int l = 0; l < zOrderEntry.getArrayList().size(); l++) {
                    int integer = zOrderEntry.getArrayList().get(l);
                    if (integer <= 4 && integer >= 1) {
                        buttons[integer].bringToFront();
                    }
                }
                boardFrame2.invalidate();
            }
        }
        DebugLog.log("PlayingScreenNinja","_SORTED LIST::::::" + mSortedList.toString());
    }

    public final void playHomeAnimation(int seatCode) {
        if (moveLog != null) {
            // reloadPlayers runs on moveLog before any isReachHome flag is read below.
            reloadPlayers(moveLog);
        }
        FrameLayout.LayoutParams animParams = new FrameLayout.LayoutParams(scaleHeight(360), scaleHeight(360), Gravity.CENTER);
        // Home markers are filled from slot 0 upward: if only pieces 1 and 3 are home, markers 0
        // and 1 are coloured.
        int counter = 0;
        // Seat codes 300, 400, 100 and 200 each pick a piece array, a marker array, a colour and a
        // confetti animation; any other code colours nothing and plays nothing.
        if (seatCode == 300) {
            for (int i = 0; i < 4; i++) {
                if (redPieces[i].isReachHome()) {
                    bottomMarkers[counter].setBackgroundResource(R.drawable.destiny_yellow);
                    counter++;
                }
            }
            confettiAnimation2.setAnimation("yellow_points.json");
            confettiAnimation2.playAnimation();
        } else if (seatCode == 400) {
            for (int i = 0; i < 4; i++) {
                if (bluePieces[i].isReachHome()) {
                    blueHomeIcons[counter].setBackgroundResource(R.drawable.destiny_blue);
                    counter++;
                }
            }
            animParams.rightMargin = scaleHeight(50);
            confettiAnimation2.setAnimation("blue_points.json");
            confettiAnimation2.playAnimation();
        } else if (seatCode == 100) {
            for (int i = 0; i < 4; i++) {
                if (armPieces[i].isReachHome()) {
                    redHomeIcons[counter].setBackgroundResource(R.drawable.destiny_red);
                    counter++;
                }
            }
            animParams.bottomMargin = scaleHeight(50);
            confettiAnimation2.setAnimation("red_points.json");
            confettiAnimation2.playAnimation();
        } else if (seatCode == 200) {
            for (int i = 0; i < 4; i++) {
                if (basePieces[i].isReachHome()) {
                    blueHomeImages[counter].setBackgroundResource(R.drawable.destiny_green);
                    counter++;
                }
            }
            animParams.leftMargin = scaleWidth(50);
            confettiAnimation2.setAnimation("green_points.json");
            confettiAnimation2.playAnimation();
        }


    }

    public final void setupRecyclerView() {
        // A grid with diceSides columns, 8 unless the field is changed before this call.
        gridLayoutManager = new GridLayoutManager(this, diceSides);
        cardRecycler.setLayoutManager(gridLayoutManager);
        // The adapter gets the current moveHistory, pendingArray and lastCountedIndex, the last as
        // an int copy, so call this after they are set; reassigning the fields later does not
        // reach it.
        cardAdapter = new GameController(this, moveHistory, lastCountedIndex, pendingArray);
        cardRecycler.setAdapter(cardAdapter);
    }

    public final void handleProfileClick(int playerIndex) {
        // Profile taps are ignored with a logged message unless the profile-info check passes.
        boolean isProfileInfoEnabled = isProfileInfoEnabled();
        if (isProfileInfoEnabled) {
            try {

                SoundPlayer.playClickSound();

                int slot = playerIndex;
                // An empty seat on a private table only logs an invite note; an empty seat on any
                // other table goes on to the player lookup.
                if (gameSession.tableManager.getTable().isSeatEmpty(slot) &&
                        gameSession.tableManager.getTable().isPrivateTable()) {
                    logDebug("Invite friends for play in table");
                } else {
                    // Reads the seat's player record by slot, taking ui._id and a long user id; a
                    // missing key throws JSONException, which the outer catch logs.
                    String playerUid = gameSession.tableManager.getTable().getPlayers().getJSONObject(slot).getJSONObject("ui").getString("_id");
                    Long playerZid = gameSession.tableManager.getTable().getPlayers().getJSONObject(slot).getLong("zupeeUserId");
                    JSONObject reqParams = new JSONObject();
                    try {
                        reqParams.put("uidForProfile", playerUid);
                        reqParams.put("zuidForProfile", playerZid);
                        reqParams.put("gameName", Constants.GAME_NAME.NINJA.name());
                    } catch (JSONException e) {
                        ErrorLogger.logException(e);
                    }
                    // The built parameters, including the game name, are handed to
                    // requestRoundResult even if putting a value failed.
                    requestRoundResult(reqParams);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else {
            // Logged under the game's name so a disabled setting can be told apart from a failed
            // lookup.
            ErrorLogger.logMessage("CheckTouchedOnProfile: Null Config/remote_config data for game or isGamePlayProfileInfoEnabled disabled -> " + Constants.GAME_NAME.NINJA.name());
        }
    }

    /*
     * Runs a four-seat board game table screen. It maps server seat indexes onto four on-screen
     * positions (bottomSeat, bottomRightSeat, bluePlayerIndex, cardIndex) and builds piece objects for
     * each occupied team code 100 to 400. Socket messages arrive as JSON strings. handleSeatUpdate,
     * handleUserLeft and handleTimeBankEvent parse them, update the table held by the shared
     * GameManager singleton, and then change views, timers and dialogs. All clicks pass through one
     * debounced onClick that dispatches by view identity. Leaving goes from confirmLeave to
     * leaveTable, which emits a request and waits, or closes the screen at once when no table is held.
     */

    // Shows the buttons and resets the pieces of the team seated at the given team code
    public void setUpPlayers(int index) {
        logDebug("OFFLINE setUpPlayers called for player ::: " + index + " " + Arrays.toString(seatOccupied));
        logDebug("OFFLINE setUpPlayers SeatIndex ::: " + bottomSeat + " " + bluePlayerIndex + " " + cardIndex + " " + bottomRightSeat);
        // Team codes 100, 200, 300 and 400 each pick one on-screen position; any other value
        // changes nothing beyond the two log lines.
        switch (index) {
            case 100:
                // Team 100 is drawn at the cardIndex position, so the occupancy check uses that
                // seat index rather than the team code.
                if (seatOccupied[cardIndex]) {
                    seat1Button.setVisibility(View.VISIBLE);
                    seat2Button.setVisibility(View.VISIBLE);
                    seat3Button.setVisibility(View.VISIBLE);
                    seat4Button.setVisibility(View.VISIBLE);
                    menuPanel.setVisibility(View.VISIBLE);
                    leftButtons.setVisibility(View.VISIBLE);

                    // Ids are fixed per team, so the sixteen pieces across all teams carry
                    // distinct ids 1 to 16.
                    armPieces[0] = new PlayerSeat();
                    armPieces[0].setId(1);
                    armPieces[0].setTeam(100);
                    armPieces[1] = new PlayerSeat();
                    armPieces[1].setId(2);
                    armPieces[1].setTeam(100);
                    armPieces[2] = new PlayerSeat();
                    armPieces[2].setId(3);
                    armPieces[2].setTeam(100);
                    armPieces[3] = new PlayerSeat();
                    armPieces[3].setId(4);
                    armPieces[3].setTeam(100);
                    // Drops any earlier click listener from this team's image before its home
                    // icons are reset.
                    cardBackImage.setOnClickListener(null);
                    for (ImageView imageView : redHomeIcons) {
                        imageView.setBackgroundResource(R.drawable.destiny_empty);
                    }
                }
                break;
            case 200:
                // Team 200 is drawn at the bottomRightSeat position and gets ids 5 to 8.
                if (seatOccupied[bottomRightSeat]) {
                    baseButton0.setVisibility(View.VISIBLE);
                    baseButton1.setVisibility(View.VISIBLE);
                    baseButton2.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.VISIBLE);
                    bottomRightUserFrame.setVisibility(View.VISIBLE);
                    bottomButtons.setVisibility(View.VISIBLE);

                    basePieces[0] = new PlayerSeat();
                    basePieces[0].setId(5);
                    basePieces[0].setTeam(200);
                    basePieces[1] = new PlayerSeat();
                    basePieces[1].setId(6);
                    basePieces[1].setTeam(200);
                    basePieces[2] = new PlayerSeat();
                    basePieces[2].setId(7);
                    basePieces[2].setTeam(200);
                    basePieces[3] = new PlayerSeat();
                    basePieces[3].setId(8);
                    basePieces[3].setTeam(200);
                    bombImage.setOnClickListener(null);
                    for (ImageView imageView : blueHomeImages) {
                        imageView.setBackgroundResource(R.drawable.destiny_empty);
                    }
                }
                break;
            case 300:
                // Team 300 is drawn at the bottomSeat position; its four piece buttons are shown
                // and also lose their click listeners.
                if (seatOccupied[bottomSeat]) {
                    bottomPiece1.setVisibility(View.VISIBLE);
                    bottomPiece2.setVisibility(View.VISIBLE);
                    bottomPiece3.setVisibility(View.VISIBLE);
                    bottomPiece4.setVisibility(View.VISIBLE);

                    bottomPiece1.setOnClickListener(null);
                    bottomPiece2.setOnClickListener(null);
                    bottomPiece3.setOnClickListener(null);
                    bottomPiece4.setOnClickListener(null);

                    bottomLeftUserFrame.setVisibility(View.VISIBLE);
                    bottomLeftDiceBackground.setVisibility(View.VISIBLE);

                    redPieces[0] = new PlayerSeat();
                    redPieces[0].setId(9);
                    redPieces[0].setTeam(300);
                    redPieces[1] = new PlayerSeat();
                    redPieces[1].setId(10);
                    redPieces[1].setTeam(300);
                    redPieces[2] = new PlayerSeat();
                    redPieces[2].setId(11);
                    redPieces[2].setTeam(300);
                    redPieces[3] = new PlayerSeat();
                    redPieces[3].setId(12);
                    redPieces[3].setTeam(300);
                    bottomLeftDice.setOnClickListener(null);
                    for (ImageView imageView : bottomMarkers) {
                        imageView.setBackgroundResource(R.drawable.destiny_empty);
                    }
                }
                break;
            case 400:
                // Team 400 is drawn at the bluePlayerIndex position and gets ids 13 to 16.
                if (seatOccupied[bluePlayerIndex]) {
                    bottomRowButton1.setVisibility(View.VISIBLE);
                    bottomRowButton2.setVisibility(View.VISIBLE);
                    bottomRowButton3.setVisibility(View.VISIBLE);
                    bottomRowButton4.setVisibility(View.VISIBLE);
                    blueInviteLayout.setVisibility(View.VISIBLE);
                    blueDicePlaceholder.setVisibility(View.VISIBLE);
                    bluePieces[0] = new PlayerSeat();
                    bluePieces[0].setId(13);
                    bluePieces[0].setTeam(400);
                    bluePieces[1] = new PlayerSeat();
                    bluePieces[1].setId(14);
                    bluePieces[1].setTeam(400);
                    bluePieces[2] = new PlayerSeat();
                    bluePieces[2].setId(15);
                    bluePieces[2].setTeam(400);
                    bluePieces[3] = new PlayerSeat();
                    bluePieces[3].setId(16);
                    bluePieces[3].setTeam(400);

                    bottomLeftBadge.setOnClickListener(null);
                    for (ImageView imageView : blueHomeIcons) {
                        imageView.setBackgroundResource(R.drawable.destiny_empty);
                    }

                }
                break;
        }
    }

    // True when this app's process runs in the foreground and the check is not suppressed
    public final boolean isAppInForeground() {

        // Starts as background; only a foreground process whose package list contains this app's
        // package name flips it, and a SecurityException leaves it true.
        boolean background = true;
        try {

            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
            if (am != null) {
                runningProcesses = am.getRunningAppProcesses();
            }
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(getPackageName())) {
                                background = false;
                            }
                        }
                    }
                }
            }

        } catch (SecurityException e) {
            ErrorLogger.logException(e);
        }
        // ignoreForeground forces a false result even when the process is in the foreground.
        return !background && !ignoreForeground;
    }

    @Override
    public void onClick(View view) {
        // Ignore clicks that come within 400 ms of the previous one
        if (SystemClock.elapsedRealtime() - this.elapsedTime < 400L) {
            return;
        }

        // Only accepted clicks move the timestamp, so the window runs from the last accepted
        // click. With taps at 0, 300 and 500 ms, the 300 ms tap is dropped and the 500 ms tap
        // passes because 500 minus 0 is at least 400.
        this.elapsedTime = SystemClock.elapsedRealtime();
        // Each of the four seat icons calls updateSeatTurn with the seat index mapped to its
        // position.
        if (view == this.bottomIcon) {
            SoundPlayer.playClick();
            this.updateSeatTurn(this.bottomSeat, false);
        } else if (view == this.bottomRightSeatView) {
            SoundPlayer.playClick();
            this.updateSeatTurn(this.bottomRightSeat, false);
        } else if (view == this.blueInviteIcon) {
            SoundPlayer.playClick();
            this.updateSeatTurn(this.bluePlayerIndex, false);
        } else if (view == this.coinImage) {
            SoundPlayer.playClick();
            this.updateSeatTurn(this.cardIndex, false);
        } else if (view == this.buttonRow) {
            SoundPlayer.playClick();
            // Opens the table info dialog only when configMap and the table both exist; otherwise
            // the click does nothing after the sound.
            if (this.configMap != null && this.gameSession.tableState.getTable() != null) {
                new TableInfoDialog(this, this.configMap, String.valueOf(this.gameSession.tableState.getTable().getTableId()), this.currentRound, this.gameTableCode).display();
            }
        } else if (view == this.chatButton) {
            SoundPlayer.playClick();
            // Created once with no-op callbacks and reused afterwards, so it keeps the shareCode
            // value it received on the first click.
            if (this.chatDialog == null) {
                this.chatDialog = new ConnectivityDialog(this, this.shareCode, new DialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            this.chatDialog.show();
        } else if (view == this.actionButton) {
            SoundPlayer.playClick();
            this.confirmLeave();
        } else if (view == this.avatarSeat300) {
            this.handleProfileClick(this.bottomSeat);
        } else if (view == this.avatarSeat200) {
            this.handleProfileClick(this.bottomRightSeat);
        } else if (view == this.avatarSeat400) {
            this.handleProfileClick(this.bluePlayerIndex);
        } else if (view == this.avatarSeat100) {
            this.handleProfileClick(this.cardIndex);
        } else if (view == this.blueTimeBankLayout) {
            SoundPlayer.playClick();
            this.showTimeBankTip(this.bluePlayerIndex, false);
        } else if (view == this.cardTimeBankLayout) {
            SoundPlayer.playClick();
            this.showTimeBankTip(this.cardIndex, false);
        } else if (view == this.bottomLeftTimeBankLayout) {
            SoundPlayer.playClick();
            this.showTimeBankTip(this.bottomSeat, false);
        } else if (view == this.bottomRightTimeBankLayout) {
            SoundPlayer.playClick();
            this.showTimeBankTip(this.bottomRightSeat, false);
        }

    }

    /**
     * Rebuilds the move chips from moveHistory, then syncs cardAdapter and, on the bottom seat's
     * turn, marks the current move.
     */
    public final void refreshMoveList() {
        if (this.flowLayout.getChildCount() > 0) {
            this.flowLayout.removeAllViews();
        }

        // Unless it is the bottom seat's turn, each call advances the start by one. With five
        // moves and a start of 1, a call during another seat's turn moves it to 2 and shows moves
        // 2, 3 and 4.
        if (this.currentTurnColor == -1 || this.bottomSeat != this.getSeatForTimerValue(this.currentTurnColor)) {
            ++this.lastCountedIndex;
        }

        for (int moveIndex = this.lastCountedIndex; moveIndex < this.moveHistory.length(); ++moveIndex) {
            // Inflated without a parent, so the item's layout parameters come from the later
            // addView into flowLayout.
            View v = LayoutInflater.from(this).inflate(R.layout.move_item, null, false);
            TextView moveText = (TextView) v.findViewById(R.id.tvMove);
            try {
                // A JSONException only prints a stack trace; the inflated item is still added.
                moveText.setText(this.moveHistory.get(moveIndex).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.flowLayout.addView(v);
        }
        // The adapter receives the same start index, pending moves and full history that the chip
        // list uses.
        if (this.cardAdapter != null) {
            cardAdapter.setStartIndex(this.lastCountedIndex);
            cardAdapter.setPendingMoves(this.pendingArray);
            cardAdapter.setMoves(this.moveHistory);
        }

        // On the bottom seat's turn, the dice value of that seat is marked as the current move
        // after the list is rebuilt.
        if (this.currentTurnColor != -1 && this.bottomSeat == this.getSeatForTimerValue(this.currentTurnColor)) {
            this.markCurrentMove(String.valueOf(this.getDiceValue(this.bottomSeat)));
        }

    }

    /**
     * Ignores messages whose flag is false. Otherwise it builds a seat record holding si, jt, an
     * empty s, and the incoming data object under ui, stores it at index si in the table's seats,
     * and passes the data to revealZone. Any exception, such as a missing key, is only logged.
     */
    public final void handleSeatUpdate(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (!json.getBoolean("flag")) {
                return;
            }

            int seatIndex = json.getJSONObject("data").getInt("si");
            JSONObject seatInfo = new JSONObject();
            JSONObject userInfo = json.getJSONObject("data");
            seatInfo.put("si", seatIndex);
            // jt is the current device time converted through the session's toServerTime.
            seatInfo.put("jt", this.gameSession.toServerTime(System.currentTimeMillis()));
            seatInfo.put("s", "");
            seatInfo.put("ui", userInfo);
            if (this.gameSession.tableState.getTable() != null) {
                // The record is stored only when a table exists, but revealZone below still runs
                // without one.
                this.gameSession.tableState.getTable().getSeats().put(seatIndex, seatInfo);
            }

            this.revealZone(userInfo);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Creates the dialog and its listeners lazily. A true argument shows it only when it is not
     * already showing, schedules its dismissal and marks the state DISCONNECTED. A false argument
     * marks the state WEAK, dismisses it and drops the instance, so the next show builds a fresh
     * one; a false call when none exists still builds one first.
     */
    public void showConnectingDialog(boolean show) {
        try {
            if (this.boardHelper == null) {
                this.boardHelper = new ConnectingDialog(this);
                this.boardHelper.setListener(new ConnectingDialog.ConnectingDialogListener() {
                    @Override
                    public void onRetry() {
                        // After 2000 ms, offers the retry option again, but only if boss mode is
                        // on and this same dialog is still showing.
                        PlayingScreenNinja.this.getHandler().postDelayed(() -> {
                            if (PlayingScreenNinja.getBossMode(PlayingScreenNinja.this)
                                    && PlayingScreenNinja.getBoardHelper(PlayingScreenNinja.this) != null
                                    && PlayingScreenNinja.getBoardHelper(PlayingScreenNinja.this).isShowing()) {
                                PlayingScreenNinja.getBoardHelper(PlayingScreenNinja.this).showRetryOption();
                            }

                        }, 2000L);
                    }

                    @Override
                    public void onExit() {
                        PlayingScreenNinja.invokeFinishRound(PlayingScreenNinja.this);
                    }
                });
                // When the dialog is shown while the socket and GameConnectivityManager both
                // report a connection, it dismisses itself at once.
                this.boardHelper.setOnShowCheck(dialog -> {
                    GameSocket socket = PlayingScreenNinja.this.gameSession.gameSocket;
                    if (socket != null && socket.isConnected() && GameConnectivityManager.getInstance().isNetworkConnected() && dialog != null) {
                        ((ConnectingDialog) dialog).dismissDialog();
                    }

                });
                // Not cancelable, so the dialog can only close through dismissDialog or the
                // listener paths.
                this.boardHelper.setCancelable(false);
            }

            if (show && !this.boardHelper.isShowing()) {
                this.boardHelper.showDialog();
                this.scheduleDialogDismiss();
                this.updateConnectivityState(GameConnectivityManager.ConnectivityState.DISCONNECTED);
                ErrorLogger.log("Show Connecting Dialog");
            } else if (!show) {
                this.updateConnectivityState(GameConnectivityManager.ConnectivityState.WEAK);
                this.boardHelper.dismissDialog();
                this.boardHelper = null;
                ErrorLogger.log("Dismiss Connecting Dialog");
            }
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Always pushes a leave analytics event first. With a table present, it emits an LT request
     * carrying OnSeat as 1 or 0, client_left 1 and uid, plus si only when seated, and it shows a
     * please-wait message without closing the screen. handleUserLeft closes it when a message with
     * this user's uid arrives.
     */
    public final void leaveTable() {
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("un", UserSession2.instance.getUserName());
        eventData.put("uid", UserSession2.instance.getUserId());
        // The version and package values sent with the event are fixed literals, not read from the
        // running app.
        eventData.put("app_version", 201);
        eventData.put("packageName", "in.ludo.supremegold");
        eventData.put("SerialNumber", UserSession2.instance.getSerialNumber());
        AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().leaveTableEvent, eventData);
        this.logDebug("Leave Table Called ===== ");
        JSONObject request = new JSONObject();

        try {
            if (this.gameSession.tableState.getTable() != null) {
                request.put("OnSeat", this.gameSession.tableState.getTable().isOnSeat() ? 1 : 0);
                request.put("client_left", 1);
                request.put("uid", UserSession2.instance.getUserId());
                if (this.gameSession.tableState.getTable().isOnSeat()) {
                    request.put("si", this.gameSession.tableState.getTable().getSeatIndex(UserSession2.instance.getUserId()));
                }

                this.showMessage(this.getResources().getString(R.string.please_wait));
                AnalyticsLogger.emit(request, "LT");
            } else {
                // Without a table there is nothing to tell the server, so resources are released
                // and the screen closes immediately.
                this.releaseResources();
                this.closeScreen();
            }
        } catch (JSONException e) {
            // A JSONException while building the request also closes the screen; any other
            // exception is only logged and the screen stays.
            ErrorLogger.logException(e);
            this.releaseResources();
            this.closeScreen();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Leaving needs a confirmation; only the confirm path dismisses the prompt and calls
     * leaveTable.
     */
    public void confirmLeave() {
        PromptDialogFragment prompt = new PromptDialogFragment();
        prompt.setOnConfirmListener(result -> {
            prompt.dismiss();
            PlayingScreenNinja.this.leaveTable();
        });
        prompt.show(this.getSupportFragmentManager(), prompt.getTag());
    }

    public final void handleUserLeft(String message) {
        try {
            if (this.gameSession.tableState.getTable() != null) {
                // The player count is decremented before the message is parsed, so it applies for
                // every call, even when parsing later fails.
                this.gameSession.tableState.getTable().setPlayerCount(this.gameSession.tableState.getTable().getPlayerCount() - 1);
            }

            JSONObject data = (new JSONObject(message)).getJSONObject("data");
            if (data.has("si")) {
                this.pieceFinished[data.getInt("si")] = false;
            }

            // This user's own leave starts a full teardown: clear the state, record the auto and
            // owner flags, stop both timers, drop all pending handler work, clear the table,
            // release resources, cancel the table timer, open the home screen, and reset the
            // session last.
            if (data.optString("uid").equals(UserSession2.instance.getUserId())) {
                this.isGameStarted = false;
                this.resetGame();
                if (data.has("auto") && data.getInt("auto") == 1) {
                    this.gameSession.autoLeft = true;
                }

                if (data.optBoolean("ownerLeft", false)) {
                    this.gameSession.ownerLeft = true;
                }

                if (this.turnTimer != null) {
                    this.turnTimer.cancel();
                    this.turnTimer = null;
                }

                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                    this.refreshTimer = null;
                }

                if (GamePlaySuperActivity.gameHandler != null) {
                    // Passing null removes every pending callback and message on the shared static
                    // handler, not just this screen's.
                    GamePlaySuperActivity.gameHandler.removeCallbacksAndMessages(null);
                }

                if (this.gameSession.tableState.getTable() != null) {
                    this.gameSession.tableState.setTable(null);
                }

                this.releaseResources();
                if (this.lastTableId != -1L) {
                    GameTimerUtils.cancelTimer(this.lastTableId);
                }

                Intent intent = DeviceUtils.getHomeIntent(this);
                intent.setFlags(67108864);
                this.openActivity(intent, true);
                this.gameSession.reset();
            } else if (data.has("si") && data.has("uid")) {
                JSONObject emptySeat = new JSONObject();
                int seatIndex = data.getInt("si");
                if (this.seatActive[seatIndex]) {
                    if (this.turnTimer != null) {
                        this.turnTimer.cancel();
                        this.turnTimer = null;
                    }

                    if (this.refreshTimer != null) {
                        this.refreshTimer.cancel();
                        this.refreshTimer = null;
                    }
                }

                this.seatActive[seatIndex] = false;
                this.seatOccupied[seatIndex] = false;
                // The stored record is replaced by an empty object only when it is non-empty and
                // its ui _id matches the leaver's uid, so a seat already holding someone else is
                // kept.
                if (this.gameSession.tableState.getTable().getSeats().getJSONObject(seatIndex).length() > 0 && this.gameSession.tableState.getTable().getSeats().getJSONObject(seatIndex).getJSONObject("ui").getString("_id").equals(data.getString("uid"))) {
                    this.gameSession.tableState.getTable().getSeats().put(seatIndex, emptySeat);
                }

                // Counts the seats still marked occupied after clearing the leaver's flag.
                boolean[] occupied = this.seatOccupied;
                int seatCount = occupied.length;
                int occupiedCount = 0;

                for (int seat = 0; seat < seatCount; ++seat) {
                    if (occupied[seat]) {
                        ++occupiedCount;
                    }
                }

                boolean tableRunning;
                // Only a tbStatus key that is present and empty counts as not running; an absent
                // or non-empty value counts as running.
                if (data.has("tbStatus") && data.getString("tbStatus").equals("")) {
                    tableRunning = false;
                } else {
                    tableRunning = true;
                }

                // For example, with two seated players, one leaving leaves a count of 1. On a
                // running table the countdown is cancelled, actions are enabled, the left-game
                // message appears and isConfirmed becomes true.
                if (occupiedCount <= 1 && tableRunning) {
                    if (this.turnCountdown != null) {
                        this.turnCountdown.cancel();
                    }

                    this.setActionEnabled(true);
                    this.showMessage(this.getString(R.string.other_player_left_the_game));
                    this.isConfirmed = true;
                }

                boolean isLeft;
                // isLeft defaults to false when the key is absent and is passed with the seat
                // index to resetTeamSlot.
                if (data.has("isLeft")) {
                    isLeft = data.getBoolean("isLeft");
                } else {
                    isLeft = false;
                }

                this.logDebug("Remove Self USer Data");
                this.resetTeamSlot(seatIndex, isLeft);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Fast mode plays the extra-move asset at speed 2, and normal mode plays the extra-moves text
     * asset at speed 1. A language of en selects the English file and anything else the Hindi one.
     */
    public final void playExtraMovesAnimation(final boolean fast) {
        this.winAnimation.clearAnimation();
        this.winAnimation.setVisibility(View.VISIBLE);
        // Removing earlier listeners keeps the end handlers of previous plays from firing again on
        // this run.
        this.winAnimation.removeAllAnimatorListeners();
        if (fast) {
            this.winAnimation.setSpeed(2.0F);
            if (LanguageUtils.getLanguage(this).equals("en")) {
                this.winAnimation.setAnimation("extra_move_animation.json");
            } else {
                this.winAnimation.setAnimation("extra_move_animation_hindi.json");
            }
        } else {
            this.winAnimation.setSpeed(1.0F);
            if (LanguageUtils.getLanguage(this).equals("en")) {
                this.winAnimation.setAnimation("extra_moves_text.json");
            } else {
                this.winAnimation.setAnimation("extra_moves_text_hindi.json");
            }
        }

        // Rewinding to the start replays the whole animation even if the view last stopped
        // mid-way.
        this.winAnimation.setProgress(0.0F);
        this.winAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                PlayingScreenNinja.getWinAnimation(PlayingScreenNinja.this).setVisibility(View.GONE);
                // Only the fast variant refreshes the HUD when it ends; both variants hide the
                // view.
                if (fast) {
                    PlayingScreenNinja.invokeUpdateTurnState(PlayingScreenNinja.this);
                }

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        this.winAnimation.playAnimation();
    }

    /**
     * Reads state, tbl and si from data. An empty state, a missing si (-1) or a missing tbl (-10)
     * drops the event. START starts the time bank, and END hides that position's view and stores
     * the remaining value. State values other than these two are ignored.
     */
    public final void handleTimeBankEvent(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (!json.has("data")) {
                return;
            }

            JSONObject data = json.getJSONObject("data");
            String state = data.optString("state");
            int timeBankLeft = data.optInt("tbl", -10);
            int seatIndex = data.optInt("si", -1);
            this.logDebug("Time Bank Event si: " + seatIndex + " state: " + state + " timeBankLeft: " + timeBankLeft);
            if (state.isEmpty() || seatIndex == -1 || timeBankLeft == -10) {
                return;
            }

            if (state.equals("START")) {
                this.startTimeBank(timeBankLeft, seatIndex);
            } else if (state.equals("END")) {
                // Positions are checked in a fixed order and only the first match is hidden; with
                // every position still at its default index 0, an END for seat 0 hides only the
                // bottom view.
                if (seatIndex == this.bottomSeat) {
                    // INVISIBLE keeps the layout space; the bottom seat additionally hides
                    // timeBankIcon with GONE.
                    this.bottomLeftTimeBankLayout.setVisibility(View.INVISIBLE);
                    this.timeBankIcon.setVisibility(View.GONE);
                } else if (seatIndex == this.bottomRightSeat) {
                    this.bottomRightTimeBankLayout.setVisibility(View.INVISIBLE);
                } else if (seatIndex == this.bluePlayerIndex) {
                    this.blueTimeBankLayout.setVisibility(View.INVISIBLE);
                } else if (seatIndex == this.cardIndex) {
                    this.cardTimeBankLayout.setVisibility(View.INVISIBLE);
                }

                // For example, an END with si 2 and tbl 5 hides the matching view and stores 2
                // mapped to 5.
                this.bonusMap.put(seatIndex, timeBankLeft);
                if (this.hasPendingDice) {
                    this.setOverlayVisible(false, -1);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Shows the stars animation from its start; when it ends, the animation view is hidden and
     * messageText is made visible.
     */
    public final void playStarsAnimation() {
        this.endAnimation.setVisibility(View.VISIBLE);
        this.endAnimation.clearAnimation();
        this.endAnimation.setAnimation("stars_animation.json");
        this.endAnimation.setProgress(0.0F);
        this.endAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                PlayingScreenNinja.getEndAnimation(PlayingScreenNinja.this).setVisibility(View.GONE);
                PlayingScreenNinja.getMessageText(PlayingScreenNinja.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        this.endAnimation.playAnimation();
    }

    @Override
    public void onBackPressed() {
        // While actions are disabled, the back press is ignored entirely, because the default back
        // handling is never called.
        if (this.actionEnabled) {
            this.confirmLeave();
        }

    }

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
     *
     * Screen activity that receives clicks and game events itself; the annotation marks the class for
     * the imported instrumentation agent.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any missing link in socket, session or token is treated as the activity being recreated
        // without its game state. The screen logs, sends the user home and returns before any view
        // is bound. This check has to stay ahead of the steps that follow, because they assume the
        // socket session exists.
        if (gameManager.socket == null || gameManager.socket.userSession == null || gameManager.socket.userSession.getToken() == null) {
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
        gameManager.screenOpenCount=gameManager.screenOpenCount+1;
        new SoundPlayer(this);
        // Both extras have defaults: "_ip" is false and "players" is 2. The player count is stored
        // in currentRound.
        isInPlay = getIntent().getBooleanExtra("_ip", false);
        currentRound = getIntent().getIntExtra("players", 2);
        diceRollDelay = 400;
        // isMttGame is true only when the "en" extra equals exactly this table-join event name; a
        // missing extra gives false.
        isMttGame = "JOIN_MT_TOURNAMENT_TABLE".equals(getIntent().getStringExtra("en"));
        logDebug("rotateDiceTime : " + diceRollDelay);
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
        getHandler().postDelayed(this::handleIntentData, 500L);
        // Paired with releaseWakeLock in onDestroy.
        acquireWakeLock();
    }

    /**
     * Binds the views of activity_ninja_playingscreen to the fields the screen reads, loads the
     * animations that the turn and message code starts on them, and gives the views their starting
     * state. onCreate calls it once, after the content view is set and before layoutBoard,
     * initTrackPaths and resizeViews, which all use these fields.
     *
     * This class was put together from pieces that name many views twice: a token button is
     * seat1Button in one place and positionButton in another, a seat's time bank is boardLayout3
     * and bottomLeftTimeBankLayout. Each second name is bound to the same view as the first, so
     * the layout holds one view per thing on screen.
     */
    public final void bindViews() {
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.glow_animation);
        alphaBoxAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_box);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.from_toptobottom);
        exitAnimation = AnimationUtils.loadAnimation(this, R.anim.to_top);

        // The root frame: chips fly across it, its first layout pass runs layoutBoard, and a
        // touch on it closes the seat panel. The dark layer covers the screen during the round
        // countdown.
        boardFrame = findViewById(R.id.frmMainLayout);
        frmGameTableFrame = boardFrame;
        bannerFrame = findViewById(R.id.frmBlackLayer);

        // Top bar: leave button, round label or prize pot, the timer of the move list and the
        // connection signal.
        actionButton = findViewById(R.id.btnExitGame);
        actionButton.setOnClickListener(this);
        roundLabel = findViewById(R.id.tvRound);
        buttonRow = findViewById(R.id.prize_pot_layout);
        buttonRow.setOnClickListener(this);
        scoreText = findViewById(R.id.tvUserChips);
        balanceText = scoreText;
        gameplayTimerLayout = findViewById(R.id.gameplayTimerLyt);
        gameplayTimerLabel = findViewById(R.id.gameplayTimer);
        actionRow = findViewById(R.id.ll_signals);
        diceImage = findViewById(R.id.iv_signals);
        confettiAnimation = findViewById(R.id.lav_good_signal);
        infoText = findViewById(R.id.tv_signal_text);

        // Top-left seat: team 400 (blue), bluePlayerIndex.
        blueInviteLayout = findViewById(R.id.frmUserTopLeft);
        blueZone = findViewById(R.id.playTopLeftBoxLayout);
        avatarImage3 = findViewById(R.id.ivTopLeftTurnRing);
        turnMarkerImage = avatarImage3;
        avatarSeat400 = findViewById(R.id.ivPrfilePicUserTopLeft);
        avatarImage1 = avatarSeat400;
        blueProgress2 = findViewById(R.id.prgTopLeftUser);
        loadingBar1 = blueProgress2;
        blueProgress = findViewById(R.id.ivTopLeftProgress);
        blueCover = findViewById(R.id.ivLeftTagTopLeft);
        rlBlurImage = blueCover;
        blueTurnIcon = findViewById(R.id.ivFoxTopLeft);
        blueInviteIcon = findViewById(R.id.skipInfoTopLeft);
        rightRing = findViewById(R.id.scoreLayoutTopLeft);
        bestScoreText = findViewById(R.id.playerTopLeftPoints);
        seatLabelThree = findViewById(R.id.topLeftMoverText);
        centerProgress = findViewById(R.id.playerTopLeftProgress);
        playerProgressBarOne = centerProgress;
        boardLayout2 = findViewById(R.id.ivTopLeftUserTimeBankLayout);
        blueTimeBankLayout = boardLayout2;
        topLeftTimeBankProgress = findViewById(R.id.topLeftTimeBankProgress);
        chargeGauge = topLeftTimeBankProgress;
        fourthTimerText = findViewById(R.id.fourthTimerText);
        blueInviteText = findViewById(R.id.tvUserNameTopLeft);
        noPlayers = blueInviteText;
        blueDicePlaceholder = findViewById(R.id.ivBGDiceTopLeft);
        bottomLeftBadge = findViewById(R.id.ivDiceTopLeft);
        diceLayout = bottomLeftBadge;
        thirdUndoImage = bottomLeftBadge;
        blueCountText = findViewById(R.id.blueCountText);

        // Top-right seat: team 100 (red), cardIndex.
        menuPanel = findViewById(R.id.frmUserTopRight);
        leftPanel = findViewById(R.id.playerTopRightBoxLayout);
        blueOverlay = findViewById(R.id.ivTopRightTurnRing);
        avatarSeat100 = findViewById(R.id.ivPrfilePicUserTopRight);
        comboGauge = findViewById(R.id.prgTopRightUser);
        loadingBar2 = comboGauge;
        bottomRightProgress = findViewById(R.id.ivTopRightProgress);
        cardImageThree = findViewById(R.id.ivLeftTagTopRight);
        rlBlurImage2 = cardImageThree;
        dropImage = findViewById(R.id.ivFoxTopRight);
        coinImage = findViewById(R.id.skipInfoTopRight);
        upperRing = findViewById(R.id.scoreLayoutTopRight);
        redLabel = findViewById(R.id.playerTopRightPoints);
        comboText = findViewById(R.id.topRightMoverText);
        loadingSpinnerTwo = findViewById(R.id.playerTopRightProgress);
        playerProgressBarFour = loadingSpinnerTwo;
        constraintLayoutV = findViewById(R.id.ivTopRightUserTimeBankLayout);
        boardLayout5 = constraintLayoutV;
        cardTimeBankLayout = constraintLayoutV;
        topRightTimeBankProgress = findViewById(R.id.topRightTimeBankProgress);
        thirdTimerText = findViewById(R.id.thirdTimerText);
        hintLabel = findViewById(R.id.tvUserNameTopRight);
        noPlayers2 = hintLabel;
        leftButtons = findViewById(R.id.ivBGDiceTopRight);
        cardBackImage = findViewById(R.id.ivDiceTopRight);
        diceLayout2 = cardBackImage;
        countLabel = findViewById(R.id.countLabel);

        // Bottom-left seat: team 300 (yellow), bottomSeat, the player's own seat.
        bottomLeftUserFrame = findViewById(R.id.frmUserBottomLeft);
        bottomLeftBoxLayout = findViewById(R.id.playerBottomLeftBoxLayout);
        avatarImage = findViewById(R.id.ivBottomLeftTurnRing);
        avatarSeat300 = findViewById(R.id.ivPrfilePicUserBottomLeft);
        avatarImgLeft = avatarSeat300;
        bottomLeftRing = findViewById(R.id.prgBottomLeftUser);
        bottomLeftCircularProgress = bottomLeftRing;
        heatGauge = bottomLeftRing;
        bottomLeftIconProgress = findViewById(R.id.ivBottomLeftProgress);
        borderImage = findViewById(R.id.ivLeftTagBottomLeft);
        ivBottomLeftBorderImg = borderImage;
        avatarImage2 = findViewById(R.id.ivFoxBottomLeft);
        bottomLeftDie = avatarImage2;
        bottomIcon = findViewById(R.id.skipInfoBottomLeft);
        leftRing = findViewById(R.id.scoreLayoutBottomLeft);
        bottomLabel = findViewById(R.id.playerBottomLeftPoints);
        bottomLeftMoverLabel = findViewById(R.id.bottomLeftMoverText);
        bottomLeftPlayerProgress = findViewById(R.id.playerBottomLeftProgress);
        playerProgressBarThree = bottomLeftPlayerProgress;
        boardLayout3 = findViewById(R.id.ivBottomLeftUserTimeBankLayout);
        bottomLeftTimeBankLayout = boardLayout3;
        bottomLeftTimeBankProgress = findViewById(R.id.bottomLeftTimeBankProgress);
        secondTimerText = findViewById(R.id.secondTimerText);
        bottomLeftLabel = findViewById(R.id.tvUserNameBottomLeft);
        bottomLeftDiceBackground = findViewById(R.id.ivBGDiceBottomLeft);
        bottomLeftDice = findViewById(R.id.ivDiceBottomLeft);
        ivZoomBlock2 = bottomLeftDice;
        bottomLeftDiceNumber = findViewById(R.id.bottomLeftDiceNumber);

        // Bottom-right seat: team 200 (green), bottomRightSeat.
        bottomRightUserFrame = findViewById(R.id.frmUserBottomRight);
        bottomRightBoxLayout = findViewById(R.id.playerBottomRightBoxLayout);
        bottomRightTurnRing = findViewById(R.id.ivBottomRightTurnRing);
        avatarSeat200 = findViewById(R.id.ivPrfilePicUserBottomRight);
        avatarImgTop = avatarSeat200;
        turnTimer2 = findViewById(R.id.prgBottomRightUser);
        circularProgressOne = turnTimer2;
        bottomRightCircularProgress = turnTimer2;
        loadingBar = findViewById(R.id.ivBottomRightProgress);
        bottomRightBadge = findViewById(R.id.ivLeftTagBottomRight);
        MoverBackgroundRing = bottomRightBadge;
        bottomRightDie = findViewById(R.id.ivFoxBottomRight);
        bottomRightSeatView = findViewById(R.id.skipInfoBottomRight);
        bottomSideView = findViewById(R.id.scoreLayoutBottomRight);
        bottomRightPointsLabel = findViewById(R.id.playerBottomRightPoints);
        bottomRightMoverLabel = findViewById(R.id.bottomRightMoverText);
        bottomRightPlayerProgress = findViewById(R.id.playerBottomRightProgress);
        playerProgressBarTwo = bottomRightPlayerProgress;
        boardLayout4 = findViewById(R.id.ivBottomRightUserTimeBankLayout);
        bottomRightTimeBankLayout = boardLayout4;
        bottomRightTimeBankProgress = findViewById(R.id.bottomRightTimeBankProgress);
        firstTimerText = findViewById(R.id.firstTimerText);
        bottomRightLabel = findViewById(R.id.tvUserNameBottomRight);
        bottomButtons = findViewById(R.id.ivBGDiceBottomRight);
        bombImage = findViewById(R.id.ivDiceBottomRight);
        ivBombBlock = bombImage;
        bottomRightDiceNumber = findViewById(R.id.bottomRightDiceNumber);
        bombBoxBtn = findViewById(R.id.bombBoxBtn);

        // Taps on a seat's avatar, skip info, time bank, the leave button, the prize pot and the
        // invite button all land in onClick.
        avatarSeat400.setOnClickListener(this);
        avatarSeat100.setOnClickListener(this);
        avatarSeat300.setOnClickListener(this);
        avatarSeat200.setOnClickListener(this);
        blueInviteIcon.setOnClickListener(this);
        coinImage.setOnClickListener(this);
        bottomIcon.setOnClickListener(this);
        bottomRightSeatView.setOnClickListener(this);
        blueTimeBankLayout.setOnClickListener(this);
        cardTimeBankLayout.setOnClickListener(this);
        bottomLeftTimeBankLayout.setOnClickListener(this);
        bottomRightTimeBankLayout.setOnClickListener(this);

        // A seat shows once the table info or an invite fills it. Its score starts at 0 and shows
        // with the player.
        blueInviteLayout.setVisibility(View.INVISIBLE);
        menuPanel.setVisibility(View.INVISIBLE);
        bottomLeftUserFrame.setVisibility(View.INVISIBLE);
        bottomRightUserFrame.setVisibility(View.INVISIBLE);
        for (TextView seatScore : new TextView[]{bestScoreText, redLabel, bottomLabel, bottomRightPointsLabel}) {
            seatScore.setText(Html.fromHtml("<big><b>0</b></big>"));
            seatScore.setVisibility(View.INVISIBLE);
        }
        // The turn bars start empty; the turn and time bank rings draw green on a clear ground
        // until their timers turn them red.
        for (ProgressBar turnBar : new ProgressBar[]{centerProgress, loadingSpinnerTwo, bottomLeftPlayerProgress, bottomRightPlayerProgress}) {
            turnBar.setProgress(0);
        }
        for (CircularProgress ring : new CircularProgress[]{blueProgress2, comboGauge, bottomLeftRing, turnTimer2,
                topLeftTimeBankProgress, topRightTimeBankProgress, bottomLeftTimeBankProgress, bottomRightTimeBankProgress}) {
            ring.setForegroundColor(Color.parseColor("#00FF00"));
            ring.setBackgroundColor(Color.parseColor("#00000000"));
        }

        // The board: its frame, the home markers of each team, the tokens and the markers that
        // move over it.
        llBoardFrameLayout = findViewById(R.id.frmTable);
        boardFrame2 = llBoardFrameLayout;
        bottomMarkers[0] = findViewById(R.id.ivOneDest1);
        bottomMarkers[1] = findViewById(R.id.ivOneDest2);
        bottomMarkers[2] = findViewById(R.id.ivOneDest3);
        bottomMarkers[3] = findViewById(R.id.ivOneDest4);
        blueHomeIcons[0] = findViewById(R.id.ivTwoDest1);
        blueHomeIcons[1] = findViewById(R.id.ivTwoDest2);
        blueHomeIcons[2] = findViewById(R.id.ivTwoDest3);
        blueHomeIcons[3] = findViewById(R.id.ivTwoDest4);
        redHomeIcons[0] = findViewById(R.id.ivThreeDest1);
        redHomeIcons[1] = findViewById(R.id.ivThreeDest2);
        redHomeIcons[2] = findViewById(R.id.ivThreeDest3);
        redHomeIcons[3] = findViewById(R.id.ivThreeDest4);
        blueHomeImages[0] = findViewById(R.id.ivFourDest1);
        blueHomeImages[1] = findViewById(R.id.ivFourDest2);
        blueHomeImages[2] = findViewById(R.id.ivFourDest3);
        blueHomeImages[3] = findViewById(R.id.ivFourDest4);
        // Team 200's markers: movePieces lights them as greenHomeImages.
        System.arraycopy(blueHomeImages, 0, greenHomeImages, 0, 4);
        // The middle one of these is where the entry chips land.
        bonusPieces[0] = findViewById(R.id.ivDummyDest1);
        bonusPieces[1] = findViewById(R.id.ivDummyDest2);
        bonusPieces[2] = findViewById(R.id.ivDummyDest3);
        bonusPieces[3] = findViewById(R.id.ivDummyDest4);
        bonusPieces[4] = findViewById(R.id.ivDummyDest5);

        // Team 100's tokens, pieces 1 to 4.
        seat1Button = findViewById(R.id.threePlayer1Button);
        seat2Button = findViewById(R.id.threePlayer2Button);
        seat3Button = findViewById(R.id.threePlayer3Button);
        seat4Button = findViewById(R.id.threePlayer4Button);
        positionButton = seat1Button;
        botPiece1 = seat2Button;
        destinationButton = seat3Button;
        startButton = seat4Button;
        lowerHomePiece = seat1Button;
        lowerExitPiece = seat2Button;
        lowerStartPiece = seat3Button;
        lowerEndPiece = seat4Button;
        // Team 200's tokens, pieces 5 to 8.
        baseButton0 = findViewById(R.id.fourPlayer1Button);
        baseButton1 = findViewById(R.id.fourPlayer2Button);
        baseButton2 = findViewById(R.id.fourPlayer3Button);
        actionButton2 = findViewById(R.id.fourPlayer4Button);
        baseButton3 = baseButton1;
        action_button = actionButton2;
        leftTopPiece = baseButton0;
        leftBottomPiece = baseButton1;
        leftHomePiece = baseButton2;
        leftExitPiece = actionButton2;
        // Team 300's tokens, pieces 9 to 12: the player's own.
        bottomPiece1 = findViewById(R.id.onePlayer1Button);
        bottomPiece2 = findViewById(R.id.onePlayer2Button);
        bottomPiece3 = findViewById(R.id.onePlayer3Button);
        bottomPiece4 = findViewById(R.id.onePlayer4Button);
        bottomPiece1Btn = bottomPiece1;
        bottomPiece2Btn = bottomPiece2;
        bottomPiece3Btn = bottomPiece3;
        bottomPiece4Btn = bottomPiece4;
        bottomLeftPiece = bottomPiece1;
        bottomRightPiece = bottomPiece2;
        topRightPiece = bottomPiece3;
        topLeftPiece = bottomPiece4;
        // Team 400's tokens, pieces 13 to 16.
        bottomRowButton1 = findViewById(R.id.twoPlayer1Button);
        bottomRowButton2 = findViewById(R.id.twoPlayer2Button);
        bottomRowButton3 = findViewById(R.id.twoPlayer3Button);
        bottomRowButton4 = findViewById(R.id.twoPlayer4Button);
        botPiece11 = bottomRowButton1;
        botPiece21 = bottomRowButton2;
        botPiece31 = bottomRowButton3;
        botPiece41 = bottomRowButton4;
        blueFirstPiece = bottomRowButton1;
        blueSecondPiece = bottomRowButton2;
        blueThirdPiece = bottomRowButton3;
        blueFourthPiece = bottomRowButton4;
        // The same sixteen tokens by piece id, as the server numbers them; slot 0 stays empty.
        buttons[1] = seat1Button;
        buttons[2] = seat2Button;
        buttons[3] = seat3Button;
        buttons[4] = seat4Button;
        buttons[5] = baseButton0;
        buttons[6] = baseButton1;
        buttons[7] = baseButton2;
        buttons[8] = actionButton2;
        buttons[9] = bottomPiece1;
        buttons[10] = bottomPiece2;
        buttons[11] = bottomPiece3;
        buttons[12] = bottomPiece4;
        buttons[13] = bottomRowButton1;
        buttons[14] = bottomRowButton2;
        buttons[15] = bottomRowButton3;
        buttons[16] = bottomRowButton4;
        cornerImage = findViewById(R.id.ivHandIndicator);
        turnIndicator = cornerImage;
        bottomCenterIcon = findViewById(R.id.ivGlowOnMove);
        boardImage2 = findViewById(R.id.ivSmokeOnKill);

        // The skipped-turns panel that opens from a seat's skip info.
        discardPanel = findViewById(R.id.skipTooltipLayout);
        actionPanel = findViewById(R.id.innerTooltipLyt);
        arrowView = findViewById(R.id.toolTipBG);
        closeButton = findViewById(R.id.crossTooltip);
        easyRadio = findViewById(R.id.firstSkipTooltip);
        mediumRadio = findViewById(R.id.secondSkipTooltip);
        hardRadio = findViewById(R.id.outSkipTooltip);

        // The time bank tip that opens from a seat's time bank.
        rootLayout2 = findViewById(R.id.rootLayout2);
        markerImage = findViewById(R.id.markerImage);
        moveLabel = findViewById(R.id.moveLabel);
        greenScoreText = findViewById(R.id.greenScoreText);
        badgeImage = findViewById(R.id.badgeImage);
        dieHighlight = findViewById(R.id.dieHighlight);
        timeBankIcon = dieHighlight;

        // Below the board: messages, the invite button and the extra-move animation.
        messageText = findViewById(R.id.tvBottomNotifier);
        chatButton = findViewById(R.id.invitePeople);
        chatButton.setOnClickListener(this);
        winAnimation = findViewById(R.id.extraMoveAnimationView);
        endAnimation = winAnimation;
        heartImage = findViewById(R.id.heartImage);

        // Over the board: notices, round images and the points animation.
        statusText = findViewById(R.id.notificationText);
        htmlMessageText = findViewById(R.id.notificationTextLastMove);
        boardImage = findViewById(R.id.ivTimeout);
        backgroundImage = findViewById(R.id.ivStartRound);
        confettiAnimation2 = findViewById(R.id.point2XAnimation);

        // The move list: the strip of coming moves and the sheet with all of them.
        rootLayout = findViewById(R.id.rootLayout);
        flowLayout = findViewById(R.id.flowLayout);
        boardLayout = findViewById(R.id.boardLayout);
        boardLayoutNew = boardLayout;
        cardRecycler = findViewById(R.id.cardRecycler);

        // Read only by showResultLayout and by getters that nothing calls yet.
        l_board_frame_game_content_2 = findViewById(R.id.l_board_frame_game_content_2);
        l_board_frame_game_content_3 = findViewById(R.id.l_board_frame_game_content_3);
        titleText = findViewById(R.id.titleText);
        summaryLayout = findViewById(R.id.summaryLayout);
        slidePanel = findViewById(R.id.slidePanel);
        popupFirstText = findViewById(R.id.popupFirstText);
        popupSecondText = findViewById(R.id.popupSecondText);
        popupThirdText = findViewById(R.id.popupThirdText);
        secondRingImage = findViewById(R.id.secondRingImage);
        slideArrowImage = findViewById(R.id.slideArrowImage);
        slideContainer = findViewById(R.id.slideContainer);
        tapHintImage = findViewById(R.id.tapHintImage);
        overlayImage = findViewById(R.id.overlayImage);
        leftIndicatorImage = findViewById(R.id.leftIndicatorImage);
        rightIndicatorImage = findViewById(R.id.rightIndicatorImage);
        contentLayout = findViewById(R.id.contentLayout);
        itemImageTwo = findViewById(R.id.itemImageTwo);
        resultTextOne = findViewById(R.id.resultTextOne);
        resultTextTwo = findViewById(R.id.resultTextTwo);
        resultContainer = findViewById(R.id.resultContainer);
        overlayLayout = findViewById(R.id.overlayLayout);
        resultLottieView = findViewById(R.id.resultLottieView);
        primaryLottieView = findViewById(R.id.primaryLottieView);
        secondaryLottieView = findViewById(R.id.secondaryLottieView);
        turnProgressOne = findViewById(R.id.turnProgressOne);
        turnProgressTwo = findViewById(R.id.turnProgressTwo);
        turnProgressThree = findViewById(R.id.turnProgressThree);
        turnProgressFour = findViewById(R.id.turnProgressFour);
        bankProgressOne = findViewById(R.id.bankProgressOne);
        bankProgressTwo = findViewById(R.id.bankProgressTwo);
        bankProgressThree = findViewById(R.id.bankProgressThree);
        bankProgressFour = findViewById(R.id.bankProgressFour);
        actionButtonOne = findViewById(R.id.actionButtonOne);
        actionButtonTwo = findViewById(R.id.actionButtonTwo);
        actionButtonThree = findViewById(R.id.actionButtonThree);
        actionButtonFour = findViewById(R.id.actionButtonFour);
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

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when the app goes to the background. While awaitingGti is
        // true, it pushes an event with the user id, package name, current time, table id and
        // serial number.
        if (awaitingGti) {
            logDebug("posting clevertap event as GTI was not arrived when user was leaving table");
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
    public int getLayoutId() {
        // Layout that bindViews is expected to find its views in.
        return com.bros.block.R.layout.activity_ninja_playingscreen;
    }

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
        logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>> GAME IS RESETTING <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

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
        seat1Button.setX(lowerStartX);
        seat1Button.setY(lowerStartY);

        lp = (FrameLayout.LayoutParams) seat2Button.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        seat2Button.setLayoutParams(lp);
        seat2Button.setX(lowerHomeX);
        seat2Button.setY(lowerHomeY);

        lp = (FrameLayout.LayoutParams) seat3Button.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        seat3Button.setLayoutParams(lp);
        seat3Button.setX(lowerExitX);
        seat3Button.setY(lowerExitY);

        lp = (FrameLayout.LayoutParams) seat4Button.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        seat4Button.setLayoutParams(lp);
        seat4Button.setX(lowerEndX);
        seat4Button.setY(lowerEndY);

        // The bottomPiece tokens use the same slot order in the grid at columns 104 and 180 and
        // rows 470 and 546. bottomPiece1, for example, lands at (104,546).
        lp = (FrameLayout.LayoutParams) bottomPiece1.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomPiece1.setLayoutParams(lp);
        bottomPiece1.setX(boardSize);
        bottomPiece1.setY(bottomPiece1Y);

        lp = (FrameLayout.LayoutParams) bottomPiece2.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomPiece2.setLayoutParams(lp);
        bottomPiece2.setX(bottomPiece2X);
        bottomPiece2.setY(bottomPiece2Y);

        lp = (FrameLayout.LayoutParams) bottomPiece3.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomPiece3.setLayoutParams(lp);
        bottomPiece3.setX(bottomPiece3X);
        bottomPiece3.setY(bottomPiece3Y);

        lp = (FrameLayout.LayoutParams) bottomPiece4.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomPiece4.setLayoutParams(lp);
        bottomPiece4.setX(bottomPiece4X);
        bottomPiece4.setY(bottomPiece4Y);

        // baseButton0, baseButton1, baseButton2 and then actionButton2 fill slots 3, 1, 2 and 4 of
        // the grid at columns 498 and 576 and rows 470 and 546.
        lp = (FrameLayout.LayoutParams) baseButton0.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        baseButton0.setLayoutParams(lp);
        baseButton0.setX(leftPiece1X);
        baseButton0.setY(leftPiece1Y);

        lp = (FrameLayout.LayoutParams) baseButton1.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        baseButton1.setLayoutParams(lp);
        baseButton1.setX(leftPiece2X);
        baseButton1.setY(leftPiece2Y);

        lp = (FrameLayout.LayoutParams) baseButton2.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        baseButton2.setLayoutParams(lp);
        baseButton2.setX(leftEndX);
        baseButton2.setY(leftEndY);

        lp = (FrameLayout.LayoutParams) actionButton2.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        actionButton2.setLayoutParams(lp);
        actionButton2.setX(leftPiece4X);
        actionButton2.setY(layoutWidth);

        // The bottomRowButton tokens follow the same pattern with the separate margin fields.
        // Button 1 goes to (104,150), button 2 to (104,72), button 3 to (angleLimit 180,72) and
        // button 4 to (180,150).
        lp = (FrameLayout.LayoutParams) bottomRowButton1.getLayoutParams();
        lp.width = seatWidth;
        lp.height = seatHeight;
        bottomRowButton1.setLayoutParams(lp);
        bottomRowButton1.setX(boardHeight);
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

    /*
     * Runs the gameplay screen for a four-seat table. Server and connectivity messages arrive through
     * handleMessage, and each message code either shows or hides loaders and connection dialogs,
     * updates seat labels, turn counts and move history, or passes the payload to the turn, seat and
     * winner handlers. During a turn a java.util.Timer ticks every 100 ms on its own thread. Each tick
     * drains a shared progress value and a seconds counter, then posts ring colours and values to the
     * UI thread, and the local turn ends when the counter reaches zero. Delayed runnables on the UI
     * handler hide messages, dismiss dialogs and report a connecting dialog that stays open;
     * isBossMode is set by message 70 and cleared by 71, and it gates those runnables.
     */

    /**
     * Moves the corner hand image to the given pixel margins inside its FrameLayout and makes it
     * bounce there without end. Example: setHandPosition(120, 300) sets leftMargin 120 and
     * topMargin 300 before the animation starts.
     */
    public final void setHandPosition(int leftMargin, int topMargin) {
        logDebug("Hand set at :: " + leftMargin + " " + topMargin);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) cornerImage.getLayoutParams();
        frameLayoutParams.leftMargin = leftMargin;
        frameLayoutParams.topMargin = topMargin;
        cornerImage.setLayoutParams(frameLayoutParams);

        // Clears any running animation first, so repeated calls do not layer a new bounce over an
        // old one.
        if (cornerImage.getAnimation() != null) {
            cornerImage.clearAnimation();
        }

        cornerImage.setVisibility(View.VISIBLE);

        // Endless back-and-forth bounce towards the set position
        TranslateAnimation translateAnimation = new TranslateAnimation(
                20, 0,
                -20, 0
        );
        // Moves from an offset of 20 px right and 20 px up back to the set position in 350 ms.
        // REVERSE repeat then swings it back again, so the image oscillates between the two
        // points.
        translateAnimation.setDuration(350);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setInterpolator(new LinearInterpolator());
        cornerImage.startAnimation(translateAnimation);
    }

    /**
     * Refreshes the balance and shows the round-start banner and status only when the user has not
     * confirmed and the timeout is positive. The analytics event is logged on every call, even
     * when nothing is shown.
     */
    public final void showMessageTimer(int timeout) {
        if (!isConfirmed) {
            balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.isLiteMode(this)));
            logDebug("MSG Show Message Timer " + timeout);
            if (timeout > 0) {
                if (!hasTimeBankStarted) {
                    // The banner stays hidden once the time bank has started, while the status
                    // text is still shown.
                    bannerFrame.setVisibility(View.VISIBLE);
                }
                statusText.setVisibility(View.VISIBLE);
                showMessageTimer2(timeout);
            }
        }
        AnalyticsLogger.logEvent(new JSONObject(), "MVL");
    }

    /**
     * Dismisses the connecting dialog 10 s after the call, but only if the loader state is still
     * on and the dialog is still showing at that moment.
     */
    public final void scheduleDialogDismiss() {
        getHandler().postDelayed(() -> {
            if (isBossMode && boardHelper != null && boardHelper.isShowing()) {
                boardHelper.dismissSafely();
            }
        }, 10000);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages the parent class handles stop here. Every other path ends by returning false,
        // including messages this method handles itself.
        boolean isHandled = super.handleMessage(message);
        if (isHandled) {
            return true;
        }

        // Any message other than startLoader (70), finishLoader (71) or ConnectivityUpdate (2770) hides the loaders
        if (message.what != 70 && message.what != 71 && message.what != 2770) {
            // Prefers closing the connecting dialog when it is showing; otherwise it hides the
            // global loader.
            if (boardHelper != null && boardHelper.isShowing()) {
                showConnectingDialog(false);
                ErrorLogger.log("Connectivity Dialog Dismiss because what != startLoader, finishLoader or ConnectivityUpdate. what = " + message.what);
            } else {
                hideLoader();
                ErrorLogger.log("Global loader dismissed because what != startLoader, finishLoader or ConnectivityUpdate. what = " + message.what);
            }
        }

        if (message.what == 70) {
            try {
                isBossMode = true;
                // Loader message: a text equal to either reconnecting string resource opens the
                // connecting dialog, and any other text goes to the generic loader.
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                String messageText = jsonObject.optString("message");
                if (messageText.equals(getResources().getString(com.bros.block.R.string.reconnecting)) || messageText.equals(getResources().getString(com.bros.block.R.string.reconnecting_))) {
                    showConnectingDialog(true);
                } else showLoader(messageText);
                // Removes and re-posts the reconnect check, so the 10 s delay always counts from
                // the latest loader message.
                getHandler().removeCallbacks(reconnectCheck);
                getHandler().postDelayed(reconnectCheck, 10000);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 71) {
            // Ends the loader state, so a pending reconnect check or scheduled dismiss will do
            // nothing.
            isBossMode = false;
            hideLoader();
            if (boardHelper != null && boardHelper.isShowing()) {
                showConnectingDialog(false);
            }
        } else if (message.what == 2737) {
            if (message.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    // A response without success shows its error text as a toast and then calls
                    // onRequestFailed. A missing response or success key throws and is only
                    // logged.
                    boolean leaveSuccess = jsonObject.getJSONObject("response").getBoolean("success");
                    if (!leaveSuccess) {
                        Toast.makeText(this, jsonObject.getJSONObject("response").getString("error"), Toast.LENGTH_SHORT).show();
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 2777) {
            if (message.obj != null) {
                try {
                    JSONObject response = new JSONObject(message.obj.toString());

                    boolean success = response.getJSONObject("response").getBoolean("success");
                    // Acts only on a successful response that includes the move list. It replaces
                    // the history, index and pending moves, redraws them and then shows the timer
                    // and root layouts.
                    if (success && response.getJSONObject("response").has(JsonKeys.MOVE_LIST)) {
                        moveHistory = response.getJSONObject("response").getJSONArray(JsonKeys.MOVE_LIST);
                        lastCountedIndex = response.getJSONObject("response").getInt(JsonKeys.MOVE_INDEX);
                        pendingArray = response.getJSONObject("response").getJSONArray(JsonKeys.PENDING_MOVES);
                        refreshMoveList();
                        refreshCountdown();
                        gameplayTimerLayout.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 2615) {
            if (message.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    boolean leaveSuccess = jsonObject.getJSONObject("response").getBoolean("success");
                    // Same success check as message 2737, but without a toast.
                    if (!leaveSuccess) onRequestFailed();
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 1006) {
            // Clears awaitingGti before the table info is parsed.
            awaitingGti = false;
            handleTableInfo(message.obj.toString());
        } else if (message.what == 1007) {
            handleSeatUpdate(message.obj.toString());
        } else if (message.what == 1013) {
            try {
                // Round-start message: disables the action button, closes chat, hides the banner
                // and status, and plays the alert only when the user enabled it and the app is in
                // the foreground.
                setActionEnabled(false);
                if (chatDialog != null && chatDialog.isShowing()) {
                    chatDialog.dismiss();
                }
                bannerFrame.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                if (UserSession2.INSTANCE.isRoundStartAlertEnabled() && isAppInForeground())
                    AppStateHelper.playRoundStartAlert(getApplicationContext());
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                // The round-start timer is skipped when the data carries a pi key.
                boolean hasRejoinSeat = jsonObject.getJSONObject("data").has("pi");
                if (!hasRejoinSeat) {
                    showMessageTimer(configProvider.getRoundStartTimer());
                }
                // Each of the four seat positions shows its mover name only when that seat is
                // occupied. INVISIBLE, not GONE, keeps the label's space in the layout.
                if (seatOccupied[bottomSeat]) {
                    bottomLeftMoverLabel.setText(Html.fromHtml(getMoverName(bottomSeat)));
                    bottomLeftMoverLabel.setVisibility(View.VISIBLE);
                } else {
                    bottomLeftMoverLabel.setVisibility(View.INVISIBLE);
                }
                if (seatOccupied[bottomRightSeat]) {
                    bottomRightMoverLabel.setText(Html.fromHtml(getMoverName(bottomRightSeat)));
                    bottomRightMoverLabel.setVisibility(View.VISIBLE);
                } else {
                    bottomRightMoverLabel.setVisibility(View.INVISIBLE);
                }
                if (seatOccupied[bluePlayerIndex]) {
                    seatLabelThree.setText(Html.fromHtml(getMoverName(bluePlayerIndex)));
                    seatLabelThree.setVisibility(View.VISIBLE);
                } else {
                    seatLabelThree.setVisibility(View.INVISIBLE);
                }
                if (seatOccupied[cardIndex]) {
                    comboText.setText(Html.fromHtml(getMoverName(cardIndex)));
                    comboText.setVisibility(View.VISIBLE);
                } else {
                    comboText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 1012) {
            if (chatDialog != null && chatDialog.isShowing())
                chatDialog.dismiss();
            hideLoader();
            handleTurnStarted(message.obj.toString());
        } else if (message.what == 5023) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                int seatIndex = jsonObject.getJSONObject("data").getInt("si");
                // Ignore messages that belong to another table
                if (!(gameSession.gameStore.getGame() != null && !jsonObject.getJSONObject("data").getString("tbid").contentEquals(gameSession.gameStore.getGame().getTableId()))) {
                    if (seatIndex == bottomSeat) {
                        // Only the local player's seat gets token clicks bound.
                        bindTokenClicks(300);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 1015) {
            // Resets isAnimating before the delay. If another animation sets it within the 1 s
            // wait, the chip animation is skipped.
            isAnimating = false;
            // Show chip animation if App is in focus
            if (isAppInForeground() && !isConfirmed) {
                setActionEnabled(false);
                getHandler().postDelayed(() -> {
                    try {
                        if (!isAnimating && !DeviceUtils.isLiteMode(this)) {
                            startChipAnimation();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }, 1000);
            } else {
                // In the background or after confirmation, the balance text is set directly
                // without the chip animation.
                balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.isLiteMode(this)));
            }
        } else if (message.what == 1014) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                int seatIndex = jsonObject.getJSONObject("data").getInt("si");
                int turnCount = jsonObject.getJSONObject("data").getInt("TCount");
                int bonus = jsonObject.getJSONObject("data").optInt("tbl", 0);

                // Records the seat's turn count and bonus value before updating the seat, so later
                // code reads the new values.
                seatTurnCounts.put(seatIndex, turnCount);
                bonusMap.put(seatIndex, bonus);
                updateSeatTurn(seatIndex, true);
                resetBoard();

                // Stops the dice animation if it is still running when a turn result arrives.
                if (diceAnimation2 != null && diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                // For the local seat, the turn is finished with a 300 delay argument and the
                // history is refreshed.
                if (seatIndex == bottomSeat) {
                    finishPlayerTurn(300);
                    updateHistory();
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }

        } else if (message.what == 2778) {
            if (message.obj != null) {
                handleTimeBankEvent(message.obj.toString());
            }
        } else if (message.what == 5024) {
            PlayTokenAnimationIntheLat(message.obj.toString());
        } else if (message.what == 1009) {
            handleUserLeft(message.obj.toString());
        } else if (message.what == 1020) {
            // Game end: both timers are cancelled and set to null so nothing keeps ticking after
            // the winner screen opens.
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            resetGame();
            // Skips the table timer cleanup while lastTableId still holds the -1 sentinel.
            if (lastTableId != -1)
                GameTimerUtils.clearTableTimer(lastTableId);
            openWinnerScreen(message.obj.toString(), getString(com.bros.block.R.string.finishing_the_game));
        } else if (message.what == 2733) {
            try {
                JSONObject jsonObject = new JSONObject(message.obj.toString());
                // Shows a non-empty HTML message for 5 s, then hides it and clears its text.
                if (jsonObject.getJSONObject("data") != null) {
                    String htmlMessage = jsonObject.getJSONObject("data").getString("messageStr");
                    if (!TextUtils.isEmpty(htmlMessage)) {
                        htmlMessageText.setVisibility(View.VISIBLE);
                        htmlMessageText.setText(Html.fromHtml(htmlMessage));
                        getHandler().postDelayed(() -> {
                            htmlMessageText.setVisibility(View.GONE);
                            htmlMessageText.setText("");
                        }, 5000);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 1074) {
            releaseResources();
        } else if (message.what == 147852) {
            logDebug("PLAY FINISHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
            hideLoader();
            // Returns to the home screen with CLEAR_TOP, so activities above home are cleared,
            // then releases resources.
            Intent intent = DeviceUtils.getHomeIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openActivity(intent, true);
            releaseResources();
        } else if (message.what == 2770) {
            try {
                JSONObject json = new JSONObject(message.obj.toString());
                String status = json.getString("status");
                DebugLog2.log("PlayingScreenNinja", "ConnectivityUpdate: " + status);
                // The status string must exactly match a ConnectivityState constant name; any
                // other value makes valueOf throw IllegalArgumentException, which is logged
                // together with JSON errors.
                GameConnectivityManager.ConnectivityState state = 
                    Enum.valueOf(GameConnectivityManager.ConnectivityState.class, status);
                updateConnectivityState(state);
            } catch (JSONException | IllegalArgumentException e) {
                ErrorLogger.logException(e);
            }
        }
        return false;
    }

    /**
     * Starts a countdown that ticks every 100 ms. Example: with a 45 s timeout, totalTimeMs is
     * 45000 and progressStep is 1/450, about 0.00222, so 450 ticks drain a full turn.
     */
    public final void startTurnTimer(int timeRemainingSeconds) {
        ErrorLogger.log("Timer Logging: Time to play -> " + timeRemainingSeconds);
        // Cancels any earlier timer, so only one countdown is ever running.
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        totalTimeMs = getTurnTimeout() * 1000;
        // Seconds left below which the timers turn red
        float slowThreshold = getTurnTimeout() * (configProvider.getSlowTabelTimerPercent() / 100f);
        // All four rings start green for the new turn.
        heatGauge.setForegroundColor(Color.parseColor("#00FF00"));
        turnTimer2.setForegroundColor(Color.parseColor("#00FF00"));
        blueProgress2.setForegroundColor(Color.parseColor("#00FF00"));
        comboGauge.setForegroundColor(Color.parseColor("#00FF00"));
        progressStep = 1f / (totalTimeMs / 100);
        currentTurnSeconds = timeRemainingSeconds;
        cardFlipCount = 0;
        dragOffsetX = 1;
        // A turn joined partway starts from a partial fraction. Example: 30 s left of 45 gives
        // 0.00222 × 300 ≈ 0.667.
        if (timeRemainingSeconds != getTurnTimeout()) {
            dragOffsetX = progressStep * (timeRemainingSeconds * 10);
        }

        // The task runs on the timer's own thread, so every view change inside it goes through
        // runOnUiThread.
        turnTimer = new Timer();
        turnTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                PlayingScreenNinja.setTimerProgress(ninja,
                        PlayingScreenNinja.getTimerProgress(ninja) - PlayingScreenNinja.getTimerStep(ninja));
                // Stops the timer once the progress reaches zero or below, so the value does not
                // keep dropping.
                if (PlayingScreenNinja.getTimerProgress(ninja) <= 0.0F
                        && PlayingScreenNinja.getTurnTimer(ninja) != null) {
                    PlayingScreenNinja.getTurnTimer(ninja).cancel();
                    PlayingScreenNinja.setTurnTimer(ninja, null);
                }
                PlayingScreenNinja.incrementTickCount(ninja);
                // Ten ticks of 100 ms make one second
                if (PlayingScreenNinja.getTickCount(ninja) >= 10) {
                    PlayingScreenNinja.setTickCount(ninja, 0);
                    PlayingScreenNinja.decrementCurrentTurnSeconds(ninja);
                    // The colour and sound branch runs only on whole-second boundaries; the value
                    // updates below run on every tick.
                    if (PlayingScreenNinja.getCurrentTurnSeconds(ninja) < slowThreshold) {
                        if (PlayingScreenNinja.getChipsReady(ninja)) {
                            // At zero the time-up sound plays; above zero the tick sound plays
                            // unless ticks are suppressed.
                            if (PlayingScreenNinja.getCurrentTurnSeconds(ninja) == 0) {
                                SoundPlayer.playTimeUp();
                            } else if (PlayingScreenNinja.getCurrentTurnSeconds(ninja) > 0
                                    && !PlayingScreenNinja.getPaused(ninja)) {
                                SoundPlayer.playTick();
                            }
                        }
                        PlayingScreenNinja.this.runOnUiThread(() -> {
                            BaseActivityCompat compat = PlayingScreenNinja.this;
                            compat.logDebug("User Turn Seconds ::: " + PlayingScreenNinja.getCurrentTurnSeconds(ninja) + " "
                                    + ninja.seatActive[PlayingScreenNinja.getBottomSeat(ninja)]);
                            // At zero, the turn is ended only for an active seat. A seat with a
                            // bonus-map entry ends its turn only when that entry is 0, and a seat
                            // without an entry always ends its turn.
                            if (PlayingScreenNinja.getCurrentTurnSeconds(ninja) == 0
                                    && ninja.seatActive[PlayingScreenNinja.getBottomSeat(ninja)]) {
                                if (PlayingScreenNinja.getBonusMap(ninja).containsKey(PlayingScreenNinja.getBottomSeat(ninja))) {
                                    int hasBonusTurn = (Integer) PlayingScreenNinja.getBonusMap(ninja)
                                            .get(PlayingScreenNinja.getBottomSeat(ninja));
                                    if (hasBonusTurn == 0) {
                                        finishPlayerTurn(300);
                                    }
                                } else {
                                    finishPlayerTurn(300);
                                }
                            }
                            PlayingScreenNinja.getSeatOneRing(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            PlayingScreenNinja.getSeatTwoRing(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            PlayingScreenNinja.getSeatThreeRing(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                            PlayingScreenNinja.getSeatFourRing(ninja).setForegroundColor(Color.parseColor("#FF0000"));
                        });
                    } else {
                        // Above the threshold, the rings are set back to green on each second.
                        PlayingScreenNinja.this.runOnUiThread(() -> {
                            PlayingScreenNinja.getSeatOneRing(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            PlayingScreenNinja.getSeatTwoRing(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            PlayingScreenNinja.getSeatThreeRing(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                            PlayingScreenNinja.getSeatFourRing(ninja).setForegroundColor(Color.parseColor("#00FF00"));
                        });
                    }
                }
                // Pushes the current progress to all four rings on every 100 ms tick.
                PlayingScreenNinja.this.runOnUiThread(() -> {
                    PlayingScreenNinja.getSeatOneRing(ninja).setValue(PlayingScreenNinja.getTimerProgress(ninja));
                    PlayingScreenNinja.getSeatTwoRing(ninja).setValue(PlayingScreenNinja.getTimerProgress(ninja));
                    PlayingScreenNinja.getSeatThreeRing(ninja).setValue(PlayingScreenNinja.getTimerProgress(ninja));
                    PlayingScreenNinja.getSeatFourRing(ninja).setValue(PlayingScreenNinja.getTimerProgress(ninja));
                    PlayingScreenNinja.getPlayerProgressBarOne(ninja)
                            .setProgress(100 - (int) (PlayingScreenNinja.getTimerProgress(ninja) * 100));
                    PlayingScreenNinja.getPlayerProgressBarTwo(ninja)
                            .setProgress(100 - (int) (PlayingScreenNinja.getTimerProgress(ninja) * 100));
                    PlayingScreenNinja.getPlayerProgressBarThree(ninja)
                            .setProgress(100 - (int) (PlayingScreenNinja.getTimerProgress(ninja) * 100));
                    PlayingScreenNinja.getPlayerProgressBarFour(ninja)
                            .setProgress(100 - (int) (PlayingScreenNinja.getTimerProgress(ninja) * 100));
                });
            }
        }, 0, 100);
    }

    /**
     * Keeps the CPU awake with a partial wake lock. The lock is created once and reused, and each
     * acquire carries a 10-minute timeout, so it is released even without an explicit release.
     */
    public final void acquireWakeLock() {
        try {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ludo_PS::WakelockTag");
                DebugLog.log("PlayingScreenNinja", "_WAKELOCK TAKING WAKELOCK");
            }
            // Returns early when the lock is already held, so repeated calls do not stack
            // acquisitions.
            if (wakeLock.isHeld()) return;
            wakeLock.acquire(10 * 60 * 1000L);
            DebugLog.log("PlayingScreenNinja", "_WAKELOCK TAKING WAKELOCK FOR 10 MINUTES");
        } catch (Exception e) {
            // Any failure while getting or acquiring the lock is only logged, and the screen
            // carries on without it.
            ErrorLogger.logException(e);
        }
    }

    /*
     * Runs the play screen for a four-seat board game. It adjusts control sizes once the view tree has
     * been measured, places a floating seat panel next to whichever seat is selected, and handles
     * turn-start messages from the server. handleTurnStarted parses the server JSON, stores each
     * seat's "tbl" value in bonusMap, and checks the local piece positions against the server's. It
     * then hands the turn on through the seat codes 100, 200, 300 and 400. updateSeatTurn later reads
     * bonusMap and seatTurnCounts to fill the panel. Seats are matched in a fixed order (bottomSeat,
     * cardIndex, bottomRightSeat, bluePlayerIndex), so when two of these indices are equal the earlier
     * one wins.
     */

    /**
     * Makes the layout adjustments inside a global layout callback, so the window positions and
     * measured sizes it reads are already set. The code runs once per registration.
     */
    public final void layoutBoard() {
        // Ensure layout is complete
        boardFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Remove listener to prevent multiple calls
                        getBoardFrame(PlayingScreenNinja.this).getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        // bottomLimit is the window y of the heart image's top edge. Because
                        // window y grows downward, a view whose top is at or above this value is
                        // considered crowded by it.
                        int[] pauseButtonPos = new int[2];
                        getHeartImage(PlayingScreenNinja.this).getLocationInWindow(pauseButtonPos);
                        int bottomLimit = pauseButtonPos[1];
                        int[] rootLayoutPos = new int[2];
                        getRootLayout(PlayingScreenNinja.this).getLocationInWindow(rootLayoutPos);
                        if (rootLayoutPos[1] <= bottomLimit) {
                            setAutoPlayEnabled(PlayingScreenNinja.this, false);
                            // Takes the space left below the heart image as the button height. For
                            // example, an overlay of 1000px with bottomLimit 800 and a 120px heart
                            // gives 80px. That value is raised to at least 40dp, then 4dp is
                            // subtracted.
                            int viewAllBtnHeight = getBoardFrame(PlayingScreenNinja.this).getHeight()
                                    - bottomLimit - getHeartImage(PlayingScreenNinja.this).getHeight();
                            // at least 40dp from the bottom
                            if (viewAllBtnHeight < DeviceUtils.dpToPx(
                                    getApplicationContext(), 40))
                                viewAllBtnHeight = DeviceUtils.dpToPx(
                                        getApplicationContext(), 40);
                            ConstraintLayout.LayoutParams viewAllLayoutParams = (ConstraintLayout.LayoutParams) ((ImageView) findViewById(
                                    R.id.viewAllExpandedButton))
                                    .getLayoutParams();
                            viewAllBtnHeight -= DeviceUtils.dpToPx(
                                    getApplicationContext(), 4);
                            viewAllLayoutParams.height = viewAllBtnHeight;
                            // The button width is its height plus 6dp, which makes it slightly
                            // wider than tall.
                            viewAllLayoutParams.width = viewAllBtnHeight
                                    + DeviceUtils.dpToPx(getApplicationContext(), 6);
                            viewAllLayoutParams.topMargin = 0;
                            viewAllLayoutParams.bottomMargin = 0;
                            ImageView fadeView = (ImageView) findViewById(R.id.fade_bar);
                            fadeView.setImageResource(R.drawable.fade_bar_small);
                            ConstraintLayout.LayoutParams fadeLayoutParams = (ConstraintLayout.LayoutParams) fadeView
                                    .getLayoutParams();
                            fadeLayoutParams.height = viewAllBtnHeight;

                            FrameLayout.LayoutParams fadeParams2 = (FrameLayout.LayoutParams) getRootLayout(PlayingScreenNinja.this)
                                    .getLayoutParams();
                            fadeParams2.bottomMargin = DeviceUtils.dpToPx(
                                    getApplicationContext(), 2);

                            GradientDrawable gd = new GradientDrawable();
                            gd.setShape(GradientDrawable.RECTANGLE);
                            gd.setColor(getResources().getColor(
                                    R.color.numbers_color));
                            // The radii come in pairs for the top-left, top-right, bottom-right
                            // and bottom-left corners. Only the left corners get half the height,
                            // so the background is a rounded cap on the left and square on the
                            // right.
                            gd.setCornerRadii(new float[] {
                                    viewAllBtnHeight / 2f, viewAllBtnHeight / 2f,
                                    0f, 0f, 0f, 0f,
                                    viewAllBtnHeight / 2f, viewAllBtnHeight / 2f });
                            getRootLayout(PlayingScreenNinja.this).setBackground(gd);
                        }
                        int[] boardLayoutNewPos = new int[2];
                        getBoardLayout(PlayingScreenNinja.this).getLocationInWindow(boardLayoutNewPos);
                        // Compacts the controls when the board layout reaches the bottom limit, or
                        // when isAutoPlayEnabled reports false.
                        if (boardLayoutNewPos[1] <= bottomLimit || !isAutoPlayEnabled(PlayingScreenNinja.this)) {
                            ImageView cross_btn = (ImageView) findViewById(R.id.cross_btn);
                            ConstraintLayout.LayoutParams cross_btnParam = (ConstraintLayout.LayoutParams) cross_btn
                                    .getLayoutParams();
                            // Shrinks the cross button by 14dp from its measured size. This relies
                            // on measurement having finished before the callback runs.
                            cross_btnParam.width = cross_btn.getMeasuredWidth()
                                    - DeviceUtils.dpToPx(getApplicationContext(), 14);
                            cross_btnParam.height = cross_btn
                                    .getMeasuredHeight()
                                    - DeviceUtils.dpToPx(getApplicationContext(), 14);

                            ConstraintLayout.LayoutParams cards_recyclerParam = (ConstraintLayout.LayoutParams) getCardRecycler(PlayingScreenNinja.this)
                                    .getLayoutParams();
                            cards_recyclerParam.topMargin = DeviceUtils.dpToPx(
                                    getApplicationContext(), 15);
                            cards_recyclerParam.bottomMargin = DeviceUtils.dpToPx(
                                    getApplicationContext(), 4);
                            cards_recyclerParam.setMarginEnd(DeviceUtils.dpToPx(
                                    getApplicationContext(), 8));
                            // The grid switches to 12 columns and diceSides follows it. The
                            // adapter is refreshed only when it has items.
                            if (gridLayoutManager != null) {
                                if (getCardAdapter(PlayingScreenNinja.this) != null) {
                                    diceSides = 12;
                                    gridLayoutManager
                                            .setSpanCount(12);
                                    getCardAdapter(PlayingScreenNinja.this).setExpanded(false);
                                    if(getCardAdapter(PlayingScreenNinja.this).getItemCount()>0)
                                        getCardAdapter(PlayingScreenNinja.this).notifyDataSetChanged();
                                }
                            }

                        }
                        // Both layouts are hidden at the end whatever branches ran above, so they
                        // never stay visible after this callback.
                        getBoardLayout(PlayingScreenNinja.this).setVisibility(View.GONE);
                        getRootLayout(PlayingScreenNinja.this).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills the seat panel for moveToSeatIndex. It sets the three radios and the timer text,
     * points the arrow, and places discardPanel next to that seat's icon. isFromTokenClick
     * schedules a delayed hide.
     */
    public final void updateSeatTurn(int moveToSeatIndex, boolean isFromTokenClick) {
        int location[] = new int[2];
        // The side margins are 5% of the arrow width. For a 200px arrow this gives 10px, and the
        // arrow-side margin becomes 20px (bottom seats) or 24px (top seats).
        int convertedValue = (int) (arrowView.getWidth() * 0.05);
        int adjustedMargin;
        // All radios are cleared first, so a seat with no entry in seatTurnCounts shows none
        // checked.
        easyRadio.setChecked(false);
        mediumRadio.setChecked(false);
        hardRadio.setChecked(false);

        isTokenHeld = false;

        // The null check guards the unboxing of the count. A seat without an entry also leaves
        // greenScoreText unchanged.
        if (seatTurnCounts.get(moveToSeatIndex) != null) {
            int selected = seatTurnCounts.get(moveToSeatIndex);
            if (selected >= 1) {
                easyRadio.setChecked(true);
            }
            if (selected >= 2) {
                mediumRadio.setChecked(true);
            }
            if (selected >= 3) {
                hardRadio.setChecked(true);
            }
            if (bonusMap.containsKey(moveToSeatIndex)) {
                int e = bonusMap.get(moveToSeatIndex);
                // Negative bonus values are shown as 00:00.
                if (e < 0) {
                    e = 0;
                }
                // Minutes are taken after removing whole hours. So 125 shows as 02:05, and 3725
                // also shows as 02:05.
                greenScoreText.setText(String.format("%02d:%02d", (e % 3600) / 60, (e % 60)));
            } else {
                // With no bonus stored for the seat, the text falls back to the time bank timer's
                // current value.
                int f = configProvider.getTimeBankTimer();
                greenScoreText.setText(String.format("%02d:%02d", (f % 3600) / 60, (f % 60)));
            }
        }

        // For the two bottom seats the arrow points normally and the panel sits above the icon:
        // its top margin is the icon's window y minus the panel height minus 5.
        if (moveToSeatIndex == bottomSeat) {
            isTokenHeld = false;
            arrowView.setRotation(0);
            adjustedMargin = (int) (arrowView.getWidth() * 0.1);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) actionPanel.getLayoutParams();
            arrowParams.setMargins(convertedValue, convertedValue, convertedValue, adjustedMargin);
            actionPanel.setLayoutParams(arrowParams);
            bottomIcon.getLocationInWindow(location);
            int topx = location[0];
            int topy = location[1];
            float width = bottomIcon.getWidth();
            float height = discardPanel.getHeight();

            // Centres the panel on the icon. With the icon at x 100 and 60px wide and a 200px
            // panel, 100 - 100 + 30 gives 30, so the left margin is 25.
            float xFinalValue = topx - discardPanel.getWidth() / 2f + width / 2;
            FrameLayout.LayoutParams discardLayout = (FrameLayout.LayoutParams) discardPanel.getLayoutParams();
            discardLayout.topMargin = (int) (topy - height) - 5;
            discardLayout.leftMargin = (int) xFinalValue - 5;

            setPanelVisible(true, moveToSeatIndex);
        }

        else if (moveToSeatIndex == cardIndex) {
            isTokenHeld = true;
            arrowView.setRotation(180);
            adjustedMargin = (int) (arrowView.getWidth() * 0.12);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) actionPanel.getLayoutParams();
            arrowParams.setMargins(convertedValue, adjustedMargin, convertedValue, convertedValue);
            actionPanel.setLayoutParams(arrowParams);
            coinImage.getLocationInWindow(location);
            int topx = location[0];
            int topy = location[1];
            float width = coinImage.getWidth();
            float height = coinImage.getHeight();
            float xFinalValue = topx - discardPanel.getWidth() / 2f + width / 2;
            FrameLayout.LayoutParams discardLayout = (FrameLayout.LayoutParams) discardPanel.getLayoutParams();
            discardLayout.topMargin = (int) (topy + height) + 5;
            discardLayout.leftMargin = (int) xFinalValue + 5;
            setPanelVisible(true, moveToSeatIndex);
        }

        else if (moveToSeatIndex == bottomRightSeat) {
            isTokenHeld = false;
            arrowView.setRotation(0);
            adjustedMargin = (int) (arrowView.getWidth() * 0.1);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) actionPanel.getLayoutParams();
            arrowParams.setMargins(convertedValue, convertedValue, convertedValue, adjustedMargin);
            actionPanel.setLayoutParams(arrowParams);
            bottomRightSeatView.getLocationInWindow(location);
            int topx = location[0];
            int topy = location[1];
            float width = bottomRightSeatView.getWidth();
            float height = discardPanel.getHeight();
            float xFinalValue = (topx - discardPanel.getWidth() / 2f + width / 2);
            FrameLayout.LayoutParams discardLayout = (FrameLayout.LayoutParams) discardPanel.getLayoutParams();
            discardLayout.topMargin = (int) (topy - height) - 5;
            discardLayout.leftMargin = (int) xFinalValue - 5;
            setPanelVisible(true, moveToSeatIndex);

        }

        else if (moveToSeatIndex == bluePlayerIndex) {
            isTokenHeld = true;
            arrowView.setRotation(180);
            adjustedMargin = (int) (arrowView.getWidth() * 0.12);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) actionPanel.getLayoutParams();
            arrowParams.setMargins(convertedValue, adjustedMargin, convertedValue, convertedValue);
            actionPanel.setLayoutParams(arrowParams);
            blueInviteIcon.getLocationInWindow(location);

            int topx = location[0];
            int topy = location[1];
            float width = blueInviteIcon.getWidth();
            float height = blueInviteIcon.getHeight();

            float xFinalValue = topx - discardPanel.getWidth() / 2f + width / 2;
            FrameLayout.LayoutParams discardLayout = (FrameLayout.LayoutParams) discardPanel.getLayoutParams();
            discardLayout.topMargin = (int) (topy + height) + 5;
            discardLayout.leftMargin = (int) xFinalValue + 5;
            setPanelVisible(true, moveToSeatIndex);
        }

        // A new close listener replaces the previous one on every call.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playClick();
                setHighlight(PlayingScreenNinja.this, false, -1);
            }
        });

        // After three seconds the highlight is cleared, but only if isMuted is true at that
        // moment.
        if (isFromTokenClick) {

            // hide the panel again after three seconds
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isMuted) {
                        setHighlight(PlayingScreenNinja.this, false, -1);
                    }
                }
            }, 3000);
        }
    }

    /**
     * Processes a turn-start JSON message whose "data" object holds at least "nt", "dv" and "si".
     * A JSONException anywhere outside the tbdata block aborts the rest of the method.
     */
    public final void handleTurnStarted(String message) {
        try {
            // Board bounds are captured in screen coordinates on the first message only and reused
            // after that.
            if (boardBounds == null) {
                int[] location = new int[2];
                boardFrame2.getLocationOnScreen(location);
                boardBounds = new Rect(location[0], location[1], location[0] + boardFrame2.getWidth(), location[1] + boardFrame2.getHeight());
            }
            statusText.setVisibility(View.GONE);

            int nextTurn, diceNumber;
            JSONObject previousUtsResponse = new JSONObject(message);
            if (previousUtsResponse.getJSONObject("data").has("turnStartTime")) {
                lastSwipeTime = previousUtsResponse.getJSONObject("data").getLong("turnStartTime");
                ErrorLogger.debug("Timer Logging: Time Came from Server -> " + lastSwipeTime);
            }
            boolean invalid = canAnyPieceMove();
            ErrorLogger.debug("UTS board invalid? =" + invalid);
            // The GTI request reuses the incoming "tbid", or the session's tableId when the request
            // is triggered by canAnyPieceMove alone and the message has none.
            if ((awaitingGti && previousUtsResponse.getJSONObject("data").has("tbid"))
                    || invalid) {
                JSONObject gtiData = new JSONObject();
                gtiData.put("tbid", previousUtsResponse.getJSONObject("data").optString("tbid", gameSession.tableId));
                AnalyticsLogger.send(gtiData, "GTI");
            }

            if (moveHistory == null || moveHistory.length() == 0)
                AnalyticsLogger.send(new JSONObject(), "MVL");
            chatButton.setVisibility(View.GONE);
            nextTurn = previousUtsResponse.getJSONObject("data").getInt("nt");
            diceNumber = previousUtsResponse.getJSONObject("data").getInt("dv");
            // dv is raised by one before use, so a server value of 0 becomes 1 for logging and for
            // setZoneValue.
            diceNumber++;

            logDebug("UserTurnStartedProcess nextTurn --> " + nextTurn
                    + "  diceNumber " + diceNumber);

            // request the time bank again when a seat's token positions differ from the server's
            try{
                // This block has its own catch. A missing "tbdata", or a "dvp" array with fewer
                // than four entries, ends only the position check, and the turn handling below
                // still runs.
                JSONArray result = previousUtsResponse.getJSONObject("data").getJSONArray("tbdata");

                if (result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        int seat = result.getJSONObject(i).getInt("si");
                        JSONArray diceValue =    result.getJSONObject(i).getJSONArray("dvp");
                        int tbl = result.getJSONObject(i).optInt("tbl",0);
                        // The seat's "tbl" is stored before the check. Seats visited before an
                        // early break keep their updated values, and later ones do not.
                        bonusMap.put(seat,tbl);
                        boolean takeTb = false;
                        if (seat == bottomSeat) {
                            // Piece j must sit at dvp[j] + 1. For example, dvp [0, 5, 5, 5]
                            // expects positions 1, 6, 6, 6, and any mismatch flags the seat.
                            for (int j = 0; j < 4; j++) {
                                if(redPieces[j].getCurrentPosition() != diceValue.getInt(j)+1)
                                {
                                    takeTb = true;
                                    break;
                                }
                            }
                        } else if (seat == bottomRightSeat) {
                            for (int j = 0; j < 4; j++) {
                                if(basePieces[j].getCurrentPosition() != diceValue.getInt(j)+1)
                                {
                                    takeTb = true;
                                    break;
                                }
                            }
                        } else if (seat == cardIndex) {
                            for (int j = 0; j < 4; j++) {
                                if(armPieces[j].getCurrentPosition() != diceValue.getInt(j)+1)
                                {
                                    takeTb = true;
                                    break;
                                }
                            }
                        } else if (seat == bluePlayerIndex) {
                            for (int j = 0; j < 4; j++) {
                                if(bluePieces[j].getCurrentPosition() != diceValue.getInt(j)+1)
                                {
                                    takeTb = true;
                                    break;
                                }
                            }
                        }

                        // At most one GTI request is sent per message, using the session's
                        // tableId rather than the incoming "tbid".
                        if(takeTb) {
                            JSONObject gtiNeeded = new JSONObject();
                            gtiNeeded.put("tbid", gameSession.tableId);
                            AnalyticsLogger.send(gtiNeeded, "GTI");
                            break;
                        }
                    }
                }
            } catch (Exception exe){
                ErrorLogger.error(exe);
            }

            setZoneValue(diceNumber,
                    previousUtsResponse.getJSONObject("data").getInt("si"));
            // The previous seat is mapped to its code: bottomSeat 300, cardIndex 100,
            // bottomRightSeat 200, bluePlayerIndex 400. setPlayerTurn uses the same codes below.
            if (previousUtsResponse.getJSONObject("data").has("pt")) {
                int prevTurn = previousUtsResponse.getJSONObject("data").getInt("pt");
                logDebug("UserTurnStartedProcess prevTurn --> " + prevTurn);
                if (prevTurn == bottomSeat) {
                    finishPlayerTurn(300);
                } else if (prevTurn == cardIndex) {
                    finishPlayerTurn(100);
                } else if (prevTurn == bottomRightSeat) {
                    finishPlayerTurn(200);
                } else if (prevTurn == bluePlayerIndex) {
                    finishPlayerTurn(400);
                }
            } else {
                logDebug("isCanMoveTokenAnimation --> " + autoPlay);
                // When the message has no previous turn, autoPlay is forced back to true.
                if (!autoPlay) {
                    autoPlay = true;
                    logDebug("isCanMoveTokenAnimation --> " + autoPlay);
                }
            }

            logDebug("UserTurnStartedProcess, bottomLeftUserSeatIndex --> "
                    + bottomSeat + " topRightUserSeatIndex --> "
                    + cardIndex + " bottomRightUserSeatIndex --> "
                    + bottomRightSeat + " topLeftUserSeatIndex --> "
                    + bluePlayerIndex);

            // The extra-moves flag defaults to false. The animation is told whether the extra
            // moves belong to the bottom seat.
            boolean isExtraMoves = previousUtsResponse.getJSONObject("data").optBoolean(JsonKeys.EXTRA_MOVES,false);
            if(isExtraMoves) playExtraMovesAnimation(nextTurn == bottomSeat);

            if (nextTurn == bottomSeat) {
                if (previousUtsResponse.getJSONObject("data").has(
                        JsonKeys.SELECTED_INDEX)) {
                    // The selected index is stored before refreshCountdown runs. The adapter
                    // receives it only without extra moves; otherwise the session is released
                    // instead.
                    lastCountedIndex = previousUtsResponse.getJSONObject("data")
                            .getInt(JsonKeys.SELECTED_INDEX);
                    refreshCountdown();
                    if (cardAdapter != null) {
                        if(!isExtraMoves) {
                            cardAdapter.setSelectedIndex(lastCountedIndex);
                        }
                        else {
                            releaseGameSession();
                        }
                    }
                }
                AnalyticsLogger.send(new JSONObject(), "RC");
                // A missing "IsTtsix" is logged as false.
                logDebug("DICE SIX COUNTEER ::::::::::::::::::::::: "
                        + previousUtsResponse.getJSONObject("data").has(
                        "IsTtsix")
                        + " "
                        + previousUtsResponse.getJSONObject("data").optBoolean(
                        "IsTtsix", false));
                // Only the bottom seat passes the extra-moves flag through. Other seats always
                // pass false.
                setPlayerTurn(300, false, true,isExtraMoves);

            } else if (nextTurn == cardIndex) {
                // Every other seat releases the game session before its turn is set.
                releaseGameSession();
                setPlayerTurn(100, false, true,false);
            } else if (nextTurn == bottomRightSeat) {
                releaseGameSession();
                setPlayerTurn(200, false, true,false);
            } else if (nextTurn == bluePlayerIndex) {
                releaseGameSession();
                setPlayerTurn(400, false, true,false);
            }


        } catch (JSONException e) {
            // Parse failures are logged and not rethrown, so a malformed message leaves the turn
            // state partly updated.
            ErrorLogger.error(e);
        }
    }

    /*
     * Runs a game screen that places a time-bank tip bubble beside a seat's panel, shows short pop-in
     * and message animations, and moves a piece button along a list of PathNode coordinates. Forward
     * moves go one segment per call: animateMove slides the button from coords[startX] to
     * coords[startX + 1], and when that animation ends it bumps the shared move count and posts
     * animateCard for the next segment until the count reaches startY. At that point the button snaps
     * to coords[startY] and onPlayerTurn is posted. animateReverseMove walks backwards one index per
     * call and re-enters through playMove until the index reaches a limit set by heady. The move
     * count, slide layout params and UI handler are reached through accessors that take this activity.
     */

    @Override
    public void initSharedHandler() {
        super.initSharedHandler();
        // After the superclass setup, handler points at gameHandler; showMessage posts its
        // delayed hide through handler and skips the hide when it is null.
        handler = gameHandler;
    }

    // Places the time-bank tip bubble next to the panel of the given seat.
    public final void showTimeBankTip(int seatIndex, boolean isAutomatic) {
        // Filled by getLocationInWindow with the anchor panel's window x at index 0 and y at index
        // 1.
        int[] location = new int[2];
        arrowView.getWidth();
        showTimer = false;
        // The branches are tested in order, so if two seat fields hold the same number the earlier
        // branch wins. If no field matches, the tip is neither moved nor shown, but the click
        // listener and the auto-hide timer are still set.
        if (seatIndex == bottomSeat) {
            showTimer = false;
            moveLabel.setText(com.bros.block.R.string.time_bank_tip_text);
            // All three marker rotations are set on every branch, so a rotation left over from an
            // earlier seat never carries over.
            markerImage.setRotationX(0);
            markerImage.setRotationY(0);
            markerImage.setRotation(0);
            badgeImage.setPadding(DeviceUtils.toDp(this,9), DeviceUtils.toDp(this,12), DeviceUtils.toDp(this,12), DeviceUtils.toDp(this,5));
            moveLabel.setPadding(DeviceUtils.toDp(this,10), DeviceUtils.toDp(this,18), DeviceUtils.toDp(this,10), DeviceUtils.toDp(this,20));
            boardLayout3.getLocationInWindow(location);
            int startX = location[0];
            int startY = location[1];
            boardLayout3.getWidth();
            float viewHeight = rootLayout2.getHeight();
            rootLayout2.getWidth();
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams)rootLayout2.getLayoutParams();
            rightParams.gravity = Gravity.TOP;
            // The bubble sits above boardLayout3, with its top at panel top minus bubble height,
            // then 5 more px up; e.g. panel y 900 and bubble height 200 give topMargin 695.
            int calculatedTop = (int)(startY - viewHeight);
            rightParams.topMargin = calculatedTop - 5;
            // Margins are written into the existing LayoutParams object; they take effect when
            // rootLayout2 is next laid out.
            rightParams.leftMargin = startX - 5;
            setOverlayVisible(true, seatIndex);
        }
        else if(seatIndex==cardIndex){
            // For the other seats, the tip text is that seat's label text followed by the shared
            // other-user string.
            showTimer=true;
            String part1 = (String) hintLabel.getText();
            String part2 = getString(com.bros.block.R.string.time_bank_tip_other_user_text);
            moveLabel.setText(part1 + part2);

            markerImage.setRotationX(0);
            markerImage.setRotationY(0);
            markerImage.setRotation(180);
            badgeImage.setPadding(DeviceUtils.toDp(this,11), DeviceUtils.toDp(this,15), DeviceUtils.toDp(this,8), DeviceUtils.toDp(this,0));
            moveLabel.setPadding(DeviceUtils.toDp(this,9), DeviceUtils.toDp(this,19), DeviceUtils.toDp(this,12), DeviceUtils.toDp(this,9));
            constraintLayoutV.getLocationInWindow(location);
            int startX = location[0];
            int startY = location[1];
            float kuchVar = constraintLayoutV.getWidth();
            float kuchVar2 = constraintLayoutV.getHeight();
            // Right-aligns the bubble with the panel: panel left plus panel width minus bubble
            // width. For example, x 600, width 300 and bubble width 400 give 500, stored as 505.
            float calculatedLeft = startX-rootLayout2.getWidth()+kuchVar;
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams)rootLayout2.getLayoutParams();
            rightParams.gravity = Gravity.TOP;
            // This seat's bubble hangs below the panel, at panel top plus panel height plus 5.
            int calculatedTop = (int)(startY+kuchVar2);
            rightParams.topMargin = calculatedTop + 5;
            rightParams.leftMargin = (int)calculatedLeft + 5;
            setOverlayVisible(true, seatIndex);
        }
        else if(seatIndex==bottomRightSeat){
            showTimer=false;
            String part1 = (String) bottomRightLabel.getText();
            String part2 = getString(com.bros.block.R.string.time_bank_tip_other_user_text);
            moveLabel.setText(part1 + part2);

            markerImage.setRotation(0);
            markerImage.setRotationX(0);
            // A 180° Y rotation mirrors the marker horizontally for this seat, while the cardIndex
            // seat uses a 180° in-plane rotation instead.
            markerImage.setRotationY(180);
            badgeImage.setPadding(DeviceUtils.toDp(this,9), DeviceUtils.toDp(this,15), DeviceUtils.toDp(this,11), DeviceUtils.toDp(this,0));
            moveLabel.setPadding(DeviceUtils.toDp(this,10), DeviceUtils.toDp(this,17), DeviceUtils.toDp(this,10), DeviceUtils.toDp(this,19));
            boardLayout4.getLocationInWindow(location);
            int startX = location[0];
            int startY = location[1];
            float kuchVar0 = boardLayout4.getWidth();
            float kuchVar1 = rootLayout2.getHeight();
            float kuchVar2 = rootLayout2.getWidth();
            // Right-aligned as in the cardIndex branch, but placed above the panel and shifted 5
            // px left and up instead of right and down.
            float calculatedLeft = startX-kuchVar2+kuchVar0;
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams)rootLayout2.getLayoutParams();
            rightParams.gravity = Gravity.TOP;
            int calculatedTop = (int)(startY-kuchVar1);
            rightParams.topMargin = calculatedTop - 5;
            rightParams.leftMargin = (int)calculatedLeft - 5;
            setOverlayVisible(true, seatIndex);
        }
        else if(seatIndex==bluePlayerIndex){
            showTimer=true;
            String part1 = (String) blueInviteText.getText();
            String part2 = getString(com.bros.block.R.string.time_bank_tip_other_user_text);
            moveLabel.setText(part1 + part2);

            markerImage.setRotation(0);
            markerImage.setRotationX(180);
            markerImage.setRotationY(0);
            badgeImage.setPadding(DeviceUtils.toDp(this,10), DeviceUtils.toDp(this,12), DeviceUtils.toDp(this,10), DeviceUtils.toDp(this,0));
            moveLabel.setPadding(DeviceUtils.toDp(this,12), DeviceUtils.toDp(this,19), DeviceUtils.toDp(this,12), DeviceUtils.toDp(this,12));
            boardLayout2.getLocationInWindow(location);
            int startX = location[0];
            int startY = location[1];

            boardLayout2.getWidth();
            float kuchVar1 = boardLayout2.getHeight();
            rootLayout2.getWidth();
            // Left-aligned with boardLayout2 and placed below it; the 180° X rotation flips the
            // marker vertically.
            float calculatedLeft = startX;
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams)rootLayout2.getLayoutParams();
            rightParams.gravity = Gravity.TOP;
            int calculatedTop = (int)(startY + kuchVar1);
            rightParams.topMargin = calculatedTop + 5;
            rightParams.leftMargin = (int)calculatedLeft + 5;
            setOverlayVisible(true, seatIndex);
        }
        // Tapping the badge closes the tip whichever seat it was shown for, passing -1 as the
        // seat.
        badgeImage.setOnClickListener(v -> {
            SoundPlayer.playClick();
            setOverlayVisible(false,-1);
        });

        if (isAutomatic) {
            // The auto-close check runs 3000 ms later and reads hasPendingDice at that moment, not
            // at the time of the call.
            getHandler().postDelayed(()->{
                if (hasPendingDice){
                    setOverlayVisible(false,-1);
                }

            },3000);
        }
    }

    public final void playCenterAnimation(ImageView libImage) {
        logDebug("Center Animation callec");
        // Clears any running animation first, so a repeated call restarts the pop from 10% scale.
        if (libImage.getAnimation() != null) {
            libImage.clearAnimation();
        }
        libImage.setVisibility(0);
        // Relative-to-self pivots at 0.5 scale the image from 10% to full size around its own
        // centre over 400 ms; fillAfter false lets the view return to its normal scale afterwards.
        ScaleAnimation libAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 1, 0.5f, 1, 0.5f);
        libAnim.setDuration(400L);
        libAnim.setFillAfter(false);
        libAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (libImage.getAnimation() != null) {
                    libImage.clearAnimation();
                }
            }
        });
        libImage.startAnimation(libAnim);
        if (uiHandler != null) {
            // The image is made invisible at 700 ms, 300 ms after the scale ends, so it stays on
            // screen briefly at full size.
            uiHandler.postDelayed(() -> libImage.setVisibility(4), 700);
        }
    }

    public final void showMessage(String message) {
        // A message that arrives while another is visible is dropped, not queued.
        if (messageText.getVisibility() != 0) {

            messageText.setText(message);
            messageText.setVisibility(0);
            messageText.startAnimation(bounceAnimation);

            // The notice sound plays only while the app is in the foreground, but the text and
            // animation are shown either way.
            if (isAppInForeground()){
                SoundPlayer.playNotice();
            }

            if (handler != null) {
                // Hides the text 2500 ms after it appears, then plays the exit animation on it.
                handler.postDelayed(() -> {
                    messageText.setVisibility(4);
                    messageText.startAnimation(exitAnimation);
                }, 2500);
            }
        }
    }

    public final void animateReverseMove(Button cardBtn, ArrayList<PathNode> coords, int index, boolean isRemainingDiceZero, int startX, int startY, int heady, int animationSpeed) {
        // Steps back one path index per call; index is the current node and reverseIndex is the
        // node to move to.
        int reverseIndex = index - 1;
        logDebug("_CHECKING Reverse Position : " + reverseIndex + " " + index + " " + isRemainingDiceZero+" "+coords.get(reverseIndex).getX()+" "+coords.get(reverseIndex).getY()+" "+coords.get(index).getX()+" "+coords.get(index).getY());
        // This branch is the final step back: the button animates to zero translation, then is
        // re-anchored at coords[1].
        if (isRemainingDiceZero) {
            pulseAnimation = (ScaleAnimation) null;
            if (reverseIndex >= 0) {
                AnimatorSet animator = new AnimatorSet();
                // Translations are measured from startX/startY, so a final value of 0 returns the
                // button to its start position.
                animator.playTogether(ObjectAnimator.ofFloat(cardBtn, "translationX", new float[]{coords.get(index).getX() - ((float) startX), 0.0f}), ObjectAnimator.ofFloat(cardBtn, "translationY", new float[]{coords.get(reverseIndex).getY() - ((float) startY), 0.0f}));
                ((Animator) animator.getChildAnimations().get(0)).addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (cardBtn.getAnimation() != null) {
                            cardBtn.clearAnimation();
                        }
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)cardBtn.getLayoutParams();
                        // Restores the button's width and height from the swipe-distance getters
                        // before placing it absolutely at coords[1] and posting onPlayerTurn with
                        // step 1.
                        params.width = getTokenWidth(PlayingScreenNinja.this);
                        params.height = getTokenHeight(PlayingScreenNinja.this);
                        cardBtn .setLayoutParams(params);
                        cardBtn.setX(((PathNode) coords.get(1)).getX());
                        cardBtn.setY(((PathNode) coords.get(1)).getY());
                        if (getUiHandler(PlayingScreenNinja.this) != null) {
                            getUiHandler(PlayingScreenNinja.this).post(() -> onPlayerTurn(heady, 1));

                        }
                    }
                });
                animator.setDuration(300).start();
                return;
            }
            // With no earlier node, the button is put straight at the start position and views are
            // reordered without animation.
            cardBtn.setX((float) startX);
            cardBtn.setY((float) startY);
            this.reorderPlayerViews(0, (int) (-1));
            return;
        }


        if (reverseIndex >= 0) {
            AnimatorSet animatorSet2 = new AnimatorSet();
            // Chooses the axes: equal Y values animate X only, equal X values animate Y only, and
            // otherwise both move together in a straight diagonal.
            if ((((float) coords.get(reverseIndex).getY()) - coords.get(index).getY())==0){
                animatorSet2.playTogether(ObjectAnimator.ofFloat(cardBtn, "translationX", new float[]{coords.get(index).getX() - ((float) startX), coords.get(reverseIndex).getX()-startX}));
             }
             else if (coords.get(reverseIndex).getX()-coords.get(index).getX()==0){
                animatorSet2.playTogether(ObjectAnimator.ofFloat(cardBtn, "translationY", new float[]{coords.get(index).getY() - ((float) startY), coords.get(reverseIndex).getY()-startY}));

             }
             else {
                animatorSet2.playTogether(ObjectAnimator.ofFloat(cardBtn, "translationY", new float[]{coords.get(index).getY() - ((float) startY), coords.get(reverseIndex).getY()-startY}), ObjectAnimator.ofFloat(cardBtn, "translationX", new float[]{coords.get(index).getX() - ((float) startX), coords.get(reverseIndex).getX()-startX}));

             }

             // A linear interpolator keeps the speed constant, so chained 20 ms segments join
             // without easing at each node.
             animatorSet2.setInterpolator(new LinearInterpolator());
            ((Animator) animatorSet2.getChildAnimations().get(0)).addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override

                public void onAnimationEnd(Animator animation) {
                    logDebug("Animation from end => " + reverseIndex+" "+getMoveCount(PlayingScreenNinja.this)+" "+index);
                    if (cardBtn.getAnimation() != null) {
                        cardBtn.clearAnimation();
                    }
                    // Keeps stepping back while reverseIndex exceeds a limit set by heady: 2 for
                    // 300 or 100, and 1 for 400 or 200. Otherwise the next call gets true, which
                    // ends the walk. For example, heady 300 and index 5 give calls with false at 4
                    // and 3, and true at 2.
                    if (reverseIndex > 0) {
                        if (reverseIndex > 2 && (heady == 300 || heady == 100)) {
                            animatePath(PlayingScreenNinja.this,cardBtn, coords, reverseIndex, false, startX,startY,heady,animationSpeed);
                            return;
                        }
                        if (reverseIndex > 1 && (heady == 400 || heady == 200)) {
                            animatePath(PlayingScreenNinja.this,cardBtn, coords, reverseIndex, false, startX,startY,heady,animationSpeed);
                            return;
                        }
                        // Other heady values always pass true on the next step; at reverseIndex 0
                        // no further call is made.
                        animatePath(PlayingScreenNinja.this,cardBtn, coords, reverseIndex, true,  startX,startY,heady,animationSpeed);
                    }
                }
            });
            // Reads the system animator duration scale with a default of 1. A value of 0 or less
            // means animations are off, and then animators finish at once.
            float durationScale = Settings.System.getFloat(getContentResolver(),Settings.Global.ANIMATOR_DURATION_SCALE,1);

            if (durationScale <= 0) {
                try {
                    // With animations off, this sleeps on the calling thread for the segment's 20
                    // ms length, so chained steps are still spaced out.
                    Thread.sleep((long) 20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            animatorSet2.setDuration(20).start();
            return;
        }
        cardBtn.setX((float) startX);
        cardBtn.setY((float) startY);
        this.reorderPlayerViews(0, (int) (-1));

    }

    public final void animateMove(Button cardBtn, int startX, int startY, ArrayList<PathNode> coords, boolean isJump, float topX, float topY, int team) {

        // In the stepping branch startX and startY are indexes into coords (current node and
        // target node), while topX/topY are the pixel origin for the translations.
        activeZone2 =startX;
        logDebug("Animation ;;;;;;;;;;;;;;;;; ::: "+startX+" "+startY);
        // A jump is one 150 ms slide by coords[1] minus startX/startY, ending with the button
        // placed at coords[1] and onPlayerTurn(team, 1) posted.
        if (isJump) {
            AnimatorSet animatorSet1 = new AnimatorSet();
            ObjectAnimator translateX = ObjectAnimator.ofFloat(cardBtn, "translationX", new float[]{0,coords.get(1).getX() - startX }) ;
            ObjectAnimator translateY = ObjectAnimator.ofFloat(cardBtn, "translationY", new float[]{0,coords.get(1).getY() - startY });
            animatorSet1.playTogether(translateX, translateY);
            ((Animator) animatorSet1.getChildAnimations().get(0)).addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The whoosh plays only when getChipsReady is true and getPaused is false.
                    if (getChipsReady(PlayingScreenNinja.this) && !getPaused(PlayingScreenNinja.this)){

                        SoundPlayer.playWhoosh();
                    }


                    if (cardBtn.getAnimation() != null) {
                        cardBtn.clearAnimation();
                    }
                    // The layout params object is stored through setSlideLayoutParams and then
                    // resized, so later code that reads getSlideLayoutParams gets this same
                    // object.
                    PlayingScreenNinja.setSlideLayoutParams(PlayingScreenNinja.this, (FrameLayout.LayoutParams)cardBtn.getLayoutParams());
                    getSlideLayoutParams(PlayingScreenNinja.this).width = getTokenWidth(PlayingScreenNinja.this);
                    getSlideLayoutParams(PlayingScreenNinja.this).height = getTokenHeight(PlayingScreenNinja.this);
                    cardBtn.setLayoutParams(getSlideLayoutParams(PlayingScreenNinja.this));
                    cardBtn.setX(((PathNode) coords.get(1)).getX());
                    cardBtn.setY(((PathNode) coords.get(1)).getY());
                    if (getUiHandler(PlayingScreenNinja.this) != null) {
                        getUiHandler(PlayingScreenNinja.this).post(() -> onPlayerTurn(team, 1));

                    }

                }
            });

            animatorSet1.setDuration(150).start();



        } else {
            ErrorLogger.log("Animation Starting Step 1");
                AnimatorSet animatorRoot = new AnimatorSet();
                AnimatorSet scaleSet = new AnimatorSet();
                // Repeat mode 2 with one repeat runs the scale out to 1.4 and back again, 70 ms
                // each way, so the hop ends just before the 150 ms slide.
                ObjectAnimator scaleiX = ObjectAnimator.ofFloat(cardBtn, "scaleX", new float[]{1.4f});
                scaleiX.setRepeatMode(2);
                scaleiX.setRepeatCount(1);
                scaleiX.setDuration(70);
                ObjectAnimator scaleiY = ObjectAnimator.ofFloat(cardBtn, "scaleY", new float[]{1.4f});
                scaleiY.setRepeatMode(2);
                scaleiY.setRepeatCount(1);
                scaleiY.setDuration(70);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bottomCenterIcon.getLayoutParams();
                // Puts bottomCenterIcon at the current node, offset by width/9.5 to the left and
                // height/1.4 down. For example, x 200 and width 95 give leftMargin 190, and y 300
                // and height 70 give topMargin 350.
                if (coords.size() > startX) {
                    params.leftMargin = (int) coords.get(startX).getX()
                            -(int)(bottomCenterIcon.getWidth()/9.5f);
                    params.topMargin = (int)coords.get(startX).getY()
                            +(int)(bottomCenterIcon.getHeight()/1.4f);
                }
                bottomCenterIcon.setLayoutParams(params);

            ErrorLogger.log("Animation Starting Step 2");
                // Moves one segment from coords[startX] to coords[startX + 1], using the same axis
                // choice as the reverse walk, with values relative to topX/topY.
                if (coords.size() > startX + 1) {
                    if (((float) coords.get(startX + 1).getY()) - coords.get(startX).getY() == 0) {
                         animatorRoot.playTogether(ObjectAnimator.ofFloat(cardBtn, "translationX", new float[]{(coords.get(startX).getX()-topX), coords.get(startX + 1).getX()-topX}));
                    } else if (coords.get(startX + 1).getX() - coords.get(startX).getX() == 0) {
                         animatorRoot.playTogether(ObjectAnimator.ofFloat(cardBtn, "translationY", new float[]{(coords.get(startX).getY()-topY), coords.get(startX + 1).getY()-topY}));
                    } else {
                        animatorRoot.playTogether(ObjectAnimator.ofFloat(cardBtn, "translationY", new float[]{(coords.get(startX).getY()-topY), coords.get(startX + 1).getY()-topY}), ObjectAnimator.ofFloat(cardBtn, "translationX", new float[]{(coords.get(startX).getX()-topX), coords.get(startX + 1).getX()-topX}));

                    }
                }

            ErrorLogger.log("Animation Starting Step 3");
                ((Animator) animatorRoot.getChildAnimations().get(0)).addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ErrorLogger.log("Part 1 ---> 1 step Animation End of Team: "+team);

                        if (cardBtn.getAnimation() != null) {
                            cardBtn.clearAnimation();
                        }

                        if (PlayingScreenNinja.getHintImage(PlayingScreenNinja.this).getAnimation() != null) {
                            PlayingScreenNinja.getHintImage(PlayingScreenNinja.this).clearAnimation();
                        }

                        PlayingScreenNinja.getHintImage(PlayingScreenNinja.this).setVisibility(View.INVISIBLE);
                         // The move count goes up once per finished segment, and the next segment
                         // starts from that count, not from startX + 1.
                         incrementMoveCount(PlayingScreenNinja.this);
                        // If input is disabled when a segment ends, the chain stops here and the
                        // button is neither snapped nor handed back to onPlayerTurn.
                        if (isInputEnabled(PlayingScreenNinja.this)) {
                            // For example, a target of 6 and a count that reaches 4 posts another
                            // segment from 4; once the count reaches 6, the final branch runs.
                            if (getMoveCount(PlayingScreenNinja.this) < startY){
                                if (getUiHandler(PlayingScreenNinja.this) != null) {
                                    getUiHandler(PlayingScreenNinja.this).post(() ->
                                            animateToken(PlayingScreenNinja.this,cardBtn, getMoveCount(PlayingScreenNinja.this), startY, coords, false, topX,topY, team));

                                }
                            }
                            else {
                                 // A target index of exactly 57, when the game is not over,
                                 // advances the turn for this team and hides the button; the
                                 // capture sound plays only if getChipsReady is also true.
                                 if (startY == 57 && !getPaused(PlayingScreenNinja.this)) {
                                    if (getChipsReady(PlayingScreenNinja.this)){
                                        SoundPlayer.playCapture();
                                    }
                                    processMove(PlayingScreenNinja.this,team);
                                    cardBtn.setVisibility(View.INVISIBLE);
                                }


                                if (cardBtn.getAnimation() != null) {
                                    cardBtn.clearAnimation();
                                }


                                // The final step always snaps the button to coords[startY] with
                                // its normal size, even when it was just hidden, so any drift from
                                // chained translations is removed.
                                setSlideLayoutParams(PlayingScreenNinja.this, (FrameLayout.LayoutParams)cardBtn.getLayoutParams());
                                getSlideLayoutParams(PlayingScreenNinja.this).width = getTokenWidth(PlayingScreenNinja.this);
                                getSlideLayoutParams(PlayingScreenNinja.this).height = getTokenHeight(PlayingScreenNinja.this);
                                cardBtn.setLayoutParams(getSlideLayoutParams(PlayingScreenNinja.this));
                                cardBtn.setX(((PathNode) coords.get(startY)).getX());
                                cardBtn.setY(((PathNode) coords.get(startY)).getY());

                                if (getUiHandler(PlayingScreenNinja.this) != null) {
                                    // Posted rather than called directly, so the turn logic runs
                                    // after this animation callback returns.
                                    getUiHandler(PlayingScreenNinja.this).post(() -> onPlayerTurn(team, startY));

                                }
                            }
                        }
                        ErrorLogger.log("Part 2 ---> 1 step Animation End of Team: "+team);

                    }
                });

            float durationScale = Settings.System.getFloat(getContentResolver(),Settings.Global.ANIMATOR_DURATION_SCALE,1);

                if (durationScale <= 0) {
                    try {
                        // When animations are off, this 150 ms sleep matches the segment length,
                        // pacing the chain the way the animation would.
                        Thread.sleep((long) 150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

             ErrorLogger.log("Animation Starting Step 4");
            animatorRoot.setDuration(150).start();
            ErrorLogger.log("Animation Starting Step 5 Translation  started");

            // The hop pulse runs only when animations are on, since scaled-out animators would
            // jump straight to their end values.
            if (durationScale > 0) {
                scaleSet.playTogether(scaleiX, scaleiY);
                scaleSet.start();
            }
            ErrorLogger.log("Animation Starting Step 6 jump  started");

            // The fade-in on bottomCenterIcon runs on every step, right after the icon was moved
            // to the current node.
            bottomCenterIcon.startAnimation(fadeInAnimation);

            ErrorLogger.log("Animation Starting Step 7 glow  started");

            // The step sound needs both isChipsReady and not isPaused, and it starts at the same
            // time as the slide.
            if (isChipsReady ){
                if (!isPaused){
                    SoundPlayer.playWhoosh();

                }
            }
            ErrorLogger.log("Animation Starting Step 8 sound started");

        }


    }

    /*
     * Runs a four-seat board game screen in an Android activity. It keeps four PlayerSeat arrays of
     * pieces, derives each seat's score from piece positions, and drives two countdowns: a
     * CountDownTimer before a new game and a 100 ms java.util.Timer for the per-turn time bank. The
     * time-bank ticks run on the Timer's background thread and post every view change back through
     * runOnUiThread; when a bank hits zero for an active seat, control goes to finishPlayerTurn. The
     * game-play socket is opened from an intent-supplied URL and joins the table only after the server
     * reports authentication.
     *
     * The activity is both the click handler and the game event listener, so button taps and game
     * callbacks arrive at this one object and share all the fields below.
     */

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
                setAngleOffset(ninja, getAngleOffset(ninja) - accessTimeBankStep(ninja));

                // The timer stops itself once progress reaches zero, so no further ticks change
                // the gauges after that point.
                if (getAngleOffset(ninja) <= 0 && getRefreshTimer(ninja) != null) {
                    getRefreshTimer(ninja).cancel();
                    setRefreshTimer(ninja, null);
                }

                // Ten ticks of 100 ms make one second
                incrementCurrentTurn(ninja);
                // The tick counter wraps at 10, so the seconds value drops by one every 1000 ms,
                // not on every tick.
                if (getCurrentTurn(ninja) >= 10) {
                    setCurrentTurn(ninja, 0);
                    decrementTurnSeconds(ninja);
                    // Records the new remaining seconds under the player's seat, so each seat
                    // keeps its own last value.
                    getBonusMap(ninja).put(player, getTurnSeconds(ninja));
                    // Below ten seconds the gauges turn red and sounds play. At exactly zero the
                    // time-up sound plays; from 1 to 9 a tick plays unless the game is over.
                    if (getTurnSeconds(ninja) < 10) {
                        if (getChipsReady(ninja)) {
                            if (getTurnSeconds(ninja) == 0) {
                                SoundPlayer.playTimeUp();
                            } else if (getTurnSeconds(ninja) > 0 && !getPaused(ninja)) {
                                SoundPlayer.playTick();
                            }
                        }
                        runOnUiThread(() -> {
                            logDebug("User Turn Time Bank Seconds ::: " + getTurnSeconds(ninja) + " " + (seatActive[getBottomSeat(ninja)]));
                            // The turn is finished only if the current seat is marked active in
                            // seatActive; otherwise zero just leaves the gauge empty.
                            if (getTurnSeconds(ninja) == 0 && seatActive[getBottomSeat(ninja)]) {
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
                    accessFirstTimeBankGauge(ninja).setValue(getAngleOffset(ninja));
                    accessSecondTimeBankGauge(ninja).setValue(getAngleOffset(ninja));
                    accessThirdTimeBankGauge(ninja).setValue(getAngleOffset(ninja));
                    accessFourthTimeBankGauge(ninja).setValue(getAngleOffset(ninja));
                    accessFirstTimeBankText(ninja).setText(String.valueOf(getTurnSeconds(ninja)));
                    accessSecondTimeBankText(ninja).setText(String.valueOf(getTurnSeconds(ninja)));
                    accessThirdTimeBankText(ninja).setText(String.valueOf(getTurnSeconds(ninja)));
                    accessFourthTimeBankText(ninja).setText(String.valueOf(getTurnSeconds(ninja)));
                    // The clock text changes only when isMuted is set and the active seat is the
                    // one this bank belongs to. For example, 75 seconds formats as 75 % 3600 / 60
                    // = 1 and 75 % 60 = 15, giving "01:15".
                    if (isMuted && accessActiveSeat(ninja) == player) {
                        accessClockText(ninja).setText(String.format("%02d:%02d", getTurnSeconds(ninja) % 3600 / 60, getTurnSeconds(ninja) % 60));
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
        logDebug("MSG Show Message Timer => 2 " + maxRounds);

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
                    getStatusText(PlayingScreenNinja.this).setText(String.format(getString(R.string.new_game_begins_in), maxRounds));
                }
            }

            public void onFinish() {
                getStatusText(PlayingScreenNinja.this).setVisibility(View.GONE);
                accessCountdownContainer(PlayingScreenNinja.this).setVisibility(View.GONE);
                getStatusText(PlayingScreenNinja.this).setText("");
                // Any other pending countdown is cancelled here so it cannot act after this one
                // has ended.
                if (accessPendingCountdown(PlayingScreenNinja.this) != null) {
                    accessPendingCountdown(PlayingScreenNinja.this).cancel();
                }
                // The card reveal happens only if a round is still active and the game is not
                // over, so a countdown that ends after the game has finished does nothing visible.
                if (accessRoundActive(PlayingScreenNinja.this) && !getPaused(PlayingScreenNinja.this)) {
                    SoundPlayer.playCardReveal();
                    PlayingScreenNinja ninja = PlayingScreenNinja.this;
                    playImageAnimation(ninja, getCardBackImage(ninja));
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
                getRootLayout(PlayingScreenNinja.this).setVisibility(View.VISIBLE);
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

    @Override
    public void moveToken(PlayerSeat[] seats, int pieceIndex, ArrayList path, Integer steps, Button targetButton, int playerBase, int pieceOffsetX, int pieceOffsetY) {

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
