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
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.nex3z.flowlayout.FlowLayout;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.BoardController;
import unnamed.ConnectingDialog;
import unnamed.ConnectivityDialog;
import unnamed.ErrorLogger;
import unnamed.GameConfig;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.GameSocketListener;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.PathNode;
import unnamed.PlayerSeat;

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
    public float[][] team400Coords;
    public ProgressBar thirdTimerBar;
    public ImageView boardImage;
    public ProgressBar fourthTimerBar;
    public String gameTableCode;
    public ImageView boardOverlay;
    public ImageView firstPlayerImage;
    public Timer refreshTimer;
    public ImageView topBanner;
    public ImageView secondPlayerImage;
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
     */
    public final boolean[] seatActive = new boolean[4];
    /**
     * Shared loader instance, taken once when the activity object is built.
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
    // Home cell coordinates of the four tokens in each board corner
    public int topRightHome1X = 498;
    public int topRightHome1Y = 72;
    /**
     * The two home columns on the right are 78 units apart (576 - 498), and the rows are 76 apart
     * (148 - 72).
     */
    public int topRightHome2X = 576;
    public int topRightHome2Y = 72;
    public int topRightHome3X = 498;
    public int topRightHome3Y = 148;
    public int topRightHome4X = 576;
    public int topRightHome4Y = 148;
    public int bottomRightHome1X = 498;
    public int bottomRightHome1Y = 470;
    public int bottomRightHome2X = 576;
    public int bottomRightHome2Y = 470;
    public int bottomRightHome3X = 498;
    public int bottomRightHome3Y = 546;
    public int bottomRightHome4X = 576;
    public int bottomRightHome4Y = 546;
    /**
     * The left-side columns sit at 104 and 180, 76 units apart, and the bottom rows use the same Y
     * values as the bottom-right corner.
     */
    public int bottomLeftHome1X = 104;
    public int bottomLeftHome1Y = 470;
    public int bottomLeftHome2X = 180;
    public int bottomLeftHome2Y = 470;
    public int bottomLeftHome3X = 104;
    public int bottomLeftHome3Y = 546;
    public int bottomLeftHome4X = 180;
    public int bottomLeftHome4Y = 546;
    public int topLeftHome1X = 104;
    public int topLeftHome1Y = 72;
    public int topLeftHome2X = 180;
    public int topLeftHome2Y = 72;
    public int topLeftHome3X = 104;
    public int topLeftHome3Y = 150;
    public int topLeftHome4X = 180;
    public int topLeftHome4Y = 150;
    /**
     * Token size, read by other classes through getTokenWidth and getTokenHeight.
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
    public boolean hasTimeBankStarted = false;
    public boolean layoutFrozen = false;
    public int turnCounter = 0;
    public boolean pendingJourney = false;
    public boolean canUseTimeBank = true;
    /**
     * 45000 ms is the same 45 seconds held as whole seconds in currentTurnSeconds and turnSeconds.
     * If the turn length changes, all four values must be changed together.
     */
    public float totalTimeMs = 45000.0F;
    public float remainingMillis = 45000.0F;
    public int currentTurnSeconds = 45;
    public int turnSeconds = 45;
    public int placementCount = 0;
    public int gemCount = 0;
    public float swipeStartX = 0.0F;
    public float swipeStartY = 0.0F;
    public float swipeProgress = 0.0F;
    /**
     * A value of -1 in these two indexes means no selection has been recorded yet.
     */
    public int lastSelectedIndex = -1;
    public int selectedIndex = -1;
    public boolean isShuffling = false;
    /**
     * Starts as an empty array rather than null, so appending to it needs no null check.
     */
    public JSONArray moveLog = new JSONArray();
    public long lastMoveTime = 0L;
    public boolean firstSlide = true;
    public boolean isWatchingVideo = false;
    public boolean[] seatFinished = new boolean[4];
    /**
     * Per-seat counters keyed by seat index. Both maps start empty, so a lookup for a seat that
     * was never stored returns null, not zero.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    public final Map<Integer, Integer> bonusMap = new HashMap<>();
    /**
     * A value of -1 means no game version has been set yet.
     */
    public long gameVersion = -1L;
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
            PlayingScreenNinja.this.logMessage( "Touched on undobutton :::: 11111 ");
            // Uses elapsedRealtime, which only moves forward, so changing the device clock cannot
            // defeat the debounce. For example, with the last accepted touch at 1000 ms, a touch
            // at 1300 ms is dropped (300 < 400). A touch at 1450 ms is accepted because the stored
            // time is still 1000.
            long time = SystemClock.elapsedRealtime();
            if (time - getLastTickTime(PlayingScreenNinja.this) < 400L) {
                return false;
            }
            // The time is only stored for accepted touches, so a fast run of taps cannot keep
            // pushing the window forward.
            setLastTickTime(PlayingScreenNinja.this,SystemClock.elapsedRealtime());
            // Each branch matches the touched view to one control and checks seatActive at the
            // index returned by the paired getter. If that seat is not active, a not-your-turn
            // message is shown. A view that matches none of the four branches gets no check.
            if (v == getShurikenImage(PlayingScreenNinja.this)) {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                if (!ninja.seatActive[getFirstSeat(ninja)]) {
                    showMessage(PlayingScreenNinja.this, getString(com.bros.block.R.string.oops_not_your_turn));
                }
            } else if (v == getBombImage(PlayingScreenNinja.this)) {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                if (!ninja.seatActive[getChainCount(ninja)]) {
                    showMessage(PlayingScreenNinja.this, getString(com.bros.block.R.string.oops_not_your_turn));
                }
            } else if (v == getDropTargetImage(PlayingScreenNinja.this)) {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                if (!ninja.seatActive[getBonusCount(ninja)]) {
                    showMessage(PlayingScreenNinja.this, getString(com.bros.block.R.string.oops_not_your_turn));
                }
            } else if (v == getPauseImage(PlayingScreenNinja.this)) {
                PlayingScreenNinja ninja = PlayingScreenNinja.this;
                if (!ninja.seatActive[getMissCount(ninja)]) {
                    showMessage(PlayingScreenNinja.this, getString(com.bros.block.R.string.oops_not_your_turn));
                }
            }
            // Every path returns false, so the event is never consumed and the view's normal click
            // and touch handling still runs after the warning.
            return false;
        }
    };

    /**
     * Starts as an empty string, not null.
     */
    public String shareCode = "";
    public float sixCounterRemaining = 0.0F;
    public long lastSwipeTime = -1L;
    public boolean isConfirmed = false;
    /**
     * Starts true, unlike the other state flags here, which start false.
     */
    public boolean isAwaiting = true;
    public int turnColor = -1;
    public boolean isInventoryEnabled = false;
    public boolean isBossMode = false;
    public boolean isGameStarted = false;
    public boolean isMuted = false;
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
    public Thread reconnectThread = null;

    // Reports when the reconnect / please-wait dialog is still showing
    public final Runnable reconnectCheck = () -> {
        try {
            // Nothing is logged unless isBossMode is set and a socket exists. When a report is
            // made, it records both the socket's connection state and the device's network state.
            if (isBossMode && gameManager.socket != null) {
                ErrorLogger.log(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + gameManager.socket.isConnected() + " -- Net Connected = "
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
     * Touch listener for the play area. It only does work when getLastSliceIndex reports 300. For
     * any other index, or for touches at zero or negative coordinates, it returns false and lets
     * the event pass on.
     */
    public View.OnTouchListener gameTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PlayingScreenNinja ninja = PlayingScreenNinja.this;
			// While muted, every touch first calls updateHighlight with false and seat -1, even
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

			float curX = event.getX();
            float curY = event.getY();
            // A coordinate of exactly 0 fails the check, so touches on the top or left edge are
            // ignored.
            if (event.getX() > 0 && event.getY() > 0 && getLastSliceIndex(PlayingScreenNinja.this) != -1) {
                if (getLastSliceIndex(PlayingScreenNinja.this) == 300) {
                    // The frozen flag stops a second touch from being handled while this one is
                    // being tested. It is set before the hit tests, and every exit below clears
                    // it: each matched button and the no-match path.
                    if (isFrozen(PlayingScreenNinja.this)) {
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

	/**
	 * Forwards to isTurnAllowed so classes outside the activity can ask whether a turn may be
	 * taken.
	 */
	public static boolean checkTurnAllowed(PlayingScreenNinja ninja) {
		return ninja.isTurnAllowed();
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
	 * Forwards the given view to animateImage unchanged.
	 */
	public static void playImageAnimation(PlayingScreenNinja ninja, ImageView view) {
		ninja.animateImage(view);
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
	 * Forwards the move value to handleMove without checking it.
	 */
	public static void processMove(PlayingScreenNinja ninja, int move) {
		ninja.handleMove(move);
	}

	public static Timer getRefreshTimer(PlayingScreenNinja ninja) {
		return ninja.refreshTimer;
	}

	/**
	 * Passes every argument unchanged to moveTokenTo. The path is a raw ArrayList, so the element
	 * type is not checked at compile time.
	 */
	public static void animateToken(PlayingScreenNinja ninja, Button button, int fromIndex, int toIndex, ArrayList path, boolean forward, float x,
			float y, int seat) {
		ninja.moveTokenTo(button, fromIndex, toIndex, path, forward, x, y, seat);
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
		return timer;
	}

	/**
	 * Passes the path, step count, direction and four seat values unchanged to moveTokenAlong.
	 */
	public static void animatePath(PlayingScreenNinja ninja, Button button, ArrayList path, int steps, boolean forward, int first, int second,
			int third, int fourth) {
		ninja.moveTokenAlong(button, path, steps, forward, first, second, third, fourth);
	}

	public static int getPlacementCount(PlayingScreenNinja ninja) {
		return ninja.placementCount;
	}

	/**
	 * Forwards to updateHighlight. gameTouchListener calls it with false and -1 while muted.
	 */
	public static void setHighlight(PlayingScreenNinja ninja, boolean highlight, int seat) {
		ninja.updateHighlight(highlight, seat);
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
}
