package in.cyritro.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZTextView;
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
import unnamed.ChipAnimationListener;
import unnamed.ConnectingDialog;
import unnamed.ConnectivityDialog;
import unnamed.DebugLog;
import unnamed.DebugLog2;
import unnamed.DeviceUtils;
import unnamed.DialogListener;
import unnamed.ErrorLogger;
import unnamed.GameConfig;
import unnamed.GameApi;
import unnamed.GameConfigManager;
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
import unnamed.OddsInfoDialog;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.RemovePieceRunnable;
import unnamed.ResourceCompat;
import unnamed.RetryDialogFragment;
import unnamed.SoundPlayer;
import unnamed.TableData;
import unnamed.TimeUtils;
import unnamed.UserSession;
import unnamed.UserSession2;
import unnamed.ZOrderEntry;

/**
 * Game screen that receives clicks and game events. Its view and state fields are also reached
 * through the static accessors below.
 *
 * Turbo board screen. Each of the four seats is named by an index field and owns a piece array, a
 * path list, four token buttons with start coordinates, and a code. currentTurnIndex uses
 * redPieces, leftGroups, the east coordinates and code 300. seatIndexC uses pieceSetC, playerList,
 * the 100 buttons and code 100. seatIndexB uses greenPieces, bottomGroups, the 200 buttons and
 * code 200. seatIndexD uses bluePieces, playerMovesX, the 400 buttons and code 400.
 *
 * Game screen for the turbo board. Each of the three opponent seats has four token buttons, a path
 * of cells and four home icons, grouped under the team numbers 100, 200 and 400.
 *
 * Board screen for four seats with four pieces each. Each seat index field picks one corner: its
 * name, avatar and progress views in addPlayers, and its path list, PlayerSeat array, piece
 * buttons and destination images in movePieces.
 *
 * Turbo game screen: chip collection, piece path animation, turn markers, the wake lock and
 * reconnect checks, all driven from the main looper.
 *
 * Game screen that places the time bank and tip popups beside each seat and moves pieces one path
 * node at a time.
 *
 * Playing screen for the Turbo game: keeps seat time banks, score labels, the new-game countdown
 * and player-leave handling in step with server events. Seat indices index the 4-entry per-seat
 * arrays, so a seat index outside 0..3 throws.
 *
 * Game screen activity. View clicks come in through its onClick, registered on many views in
 * bindViews, and game callbacks through GameEventListener.
 *
 * Board screen for four seats of four tokens each. It handles clicks and game events, resets the
 * board between games, and shows connectivity, time-bank and countdown messages.
 *
 * Turbo-mode game screen. Socket events arrive through processMessage keyed by Message.what. Each
 * seat is drawn by one view group, coded 300 for the seat in currentTurnIndex, 100 for seatIndexC,
 * 200 for seatIndexB and 400 for seatIndexD.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public CountDownTimer countDownTimer;
    /**
     * Payout map keyed by seat limit as text.
     */
    public Map<String, Map<String, Float>> oddsTable;
    public ZTextView infoText;
    public Timer timer;
    public LinearLayout bottomPanel;
    public LottieAnimationView extraMoveAnimation;
    public float cellSize;
    public GameConfig gameConfig;
    public TextView prizeFourText;
    public TextView playerLabel4;
    public TextView balanceText;
    public TextView playerThreeNameText;
    public RelativeLayout infoButton;
    public TextView prizeThreeText;
    public ConstraintLayout chipsContainer;
    public TextView balanceText2;
    public ImageView bottomLeftDice;
    public TextView playerOneNameText;
    public ImageView bottomRightDice;
    public ImageView bottomLeftSkipInfo;
    public FrameLayout.LayoutParams diceLayoutParams;
    public ImageView diceShadowImage;
    public ImageView bottomRightSkipInfo;
    public ImageView boardIcon;
    public ImageView extraBoardImage;
    public TextView bottomLeftTimeBankText;
    public ImageView bottomSeatImage;
    public ImageView tigerImage;
    public TextView bottomRightTimeBankText;
    public ImageView chipFrame;
    public ImageView prizeImage;
    public TextView roundText;
    public ImageView chipImage;
    public ImageView avatarImage;
    public ProgressBar loadingBar;
    public ProgressBar blueProgressBar;
    public ProgressBar bottomRightPlayerProgress;
    public CircularProgress bottomLeftTimeBankProgress;
    public ImageView bottomLeftDiceGlow;
    public CircularProgress bottomRightTimeBankProgress;
    public ImageView bottomRightDiceGlow;
    public CircularProgress bottomRing;
    public ImageView bottomLeftFox;
    public LottieAnimationView diceAnimation;
    public CircularProgress cancelProgress;
    public ImageView bottomRightFox;
    public ImageView bottomLeftPlay;
    public ImageView bottomRightPlay;
    public ImageView badge100;
    public Rect boardBounds;
    public ImageView badge200;
    public FrameLayout blackLayer;
    public Animation fadeInAnimation;
    public ConnectingDialog connectingDialog;
    public Animation diceScaleAnimation;
    public ImageView badge400;
    public Animation fromTopToBottomAnimation;
    public ImageView badgeLeft;
    public Animation homeAnimation;
    public ImageView bottomLeftTurnRing;
    public Animation scaleOutAnimation;
    public ImageView bottomRightTurnRing;
    /**
     * Taken once, when the object is created, and never reassigned.
     * Fetched once when the activity object is built. Its typeface is applied to the four seat
     * name labels in bindViews.
     */
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Applied to a token's layout params before every move along the path.
     * This token size is applied to a button's layout params whenever it moves along the path.
     * Defaults only. layoutBoardViews overwrites both fields, keeping the 40:70 ratio.
     * Base token size. LayoutParams take these as pixels, and every stacked layout below divides
     * them, so changing them rescales both sizes and offsets.
     * resetGame gives every token this size: 40 wide and 70 high.
     */
    public int tokenWidth = 40;
    /**
     * Dice face n is drawn with index n - 1, so a roll of 1 uses dice_1 at index 0. Any face
     * outside 1 to 6 would index out of bounds.
     * Indexed by face value minus one, so the order must stay dice_1 through dice_6.
     */
    public final int[] diceDrawables = {com.bros.block.R.drawable.dice_1, com.bros.block.R.drawable.dice_2,
            com.bros.block.R.drawable.dice_3, com.bros.block.R.drawable.dice_4, com.bros.block.R.drawable.dice_5,
            com.bros.block.R.drawable.dice_6};
    /**
     * Seat numbers matched by resetSeat. B maps to team 200, C to team 100 and D to team 400.
     * While they share a value, such as the default 0, only the team 400 branch can run.
     */
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;
    public boolean boardLocked = false;
    public boolean glowEnabled = false;
    public int animationDelayMs = 400;
    /**
     * Fixed at five slots, and the array reference cannot be replaced.
     * This array holds five views: the layout loop sizes indices 0..3, and index 4 separately.
     * Slot 2 is the scatter point the chips fly to first and the reference for the chips counter
     * flight.
     */
    public final ImageView[] dummyDestImages = new ImageView[5];
    public long lastRollTime = 0L;
    public boolean isGameOver = false;
    public int countdownSeconds = 45;
    public int maxRetries = 0;
    public float currentRotation = 0.0F;
    /** Remaining time bank seconds per seat index. */
    /**
     * Seat index to the server's "tbl" count for that seat.
     * Seat index to the time bank left ("tbl") reported by the last END event for that seat.
     */
    public final Map<Integer, Integer> pieceHomeMap = new HashMap<>();
    public float balance = 0.0F;
    public boolean isReconnecting = false;
    /**
     * Starts at -1, which is outside any array index.
     */
    public int selectedIndex = -1;

    // Reports when the reconnection or please-wait dialog is still showing
    public final Runnable reconnectCheck = () -> {
        try {
            // The socket is checked for null before isConnected() is called. When the screen is
            // not reconnecting, nothing is logged.
            if (isReconnecting && gameManager.socket != null) {
                ErrorLogger.log(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = "
                        + gameManager.socket.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    };

    // ===== Instance Fields =====
    public int moveCounter = 0;
    public boolean diceLocked = false;
    public boolean isWaiting = false;
    /**
     * Starts true so the first table info places tokens from the server state.
     */
    public boolean isAutoPlay = true;
    public RelativeLayout boardRowLayout, bottomRightScoreLayout, bottomLeftScoreLayout;

    /**
     * Stays -1 until a parsable "ltid" arrives.
     * -1 means no session timer to cancel when the local player leaves.
     * -1 means no session timer is registered. The 1020 handler skips GameTimerUtils.cancelTimer
     * in that case.
     */
    public long gameSessionId = -1L;
    public int activePlayerLimit = 0;
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Per seat 0..3, whether that seat is active in the current table state.
     * Marks which seat numbers (0–3) hold a player.
     * Indexed by seat index, so every seat field used with it must stay within 0..3.
     * Indexed by seat index; each true entry adds eight chips to the collect animation.
     * Uses the same 0 to 3 seat indexing as diceSelected. The 1013 handler reads it to decide
     * which corner names to show.
     */
    public final boolean[] collectFlags = new boolean[4];
    public final boolean[] pieceCaptured = new boolean[4];
    public int boardCellSize = 104, tokenSize = 104, diceSize = 104;
    /**
     * Stays -1 until a "Timer" above 2 is received.
     * The four seat fields all default to 0. Until they differ, every seat lookup lands on the
     * same index.
     * -1 means no pending timer override.
     * All seat indices start at 0. Until they are assigned, every seat matches the current-turn
     * branch in the popup methods, which is tested first.
     * The four seat indices all start at 0. Until they are assigned, seat lookups match the first
     * branch (currentTurnIndex).
     */
    public int currentTurnIndex = 0, kukriValue = -1;
    public boolean isBoardLocked = false;
    public boolean isPaused = false, isResultShown = false, isExitRequested = false;
    public int lastDiceValue = -1;
    public Thread workerThread = null;
    public CountDownTimer primaryTimer, secondaryTimer;
    public ImageView diceImage, handImage, overlay400;
    public ImageView overlayImage, seatIndicatorImage;
    public ImageView avatarView1, avatarView2, avatarView3, avatarView4;
    public ScaleAnimation scaleAnimation;
    public ProgressBar loadingProgressBar;
    public FrameLayout boardFrame;

    public CircularProgress bottomProgress, timerRingA, cancelProgressView;

    public TextView bottomLeftMoverText;

    public ConstraintLayout bottomPanel2, topConstraintLayout, bottomLeftTimeBankLayout, boardLayout2;

    public ConnectivityDialog connectivityDialog;
    /** Skip count per seat index. */
    /**
     * Seat index to the server's "TCount" for that seat.
     * Turn count per seat index, from the "TCount" field. A player without "si" is stored under
     * -1, and a repeated seat index keeps the last value.
     * Seat index to the time-bank seconds left, rewritten once per second while a bank runs.
     * startTimeBank shows the hint for the own seat when this is below 2.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    public String gameId;
    public String shareCode = "";

    /**
     * Stays -1 until the local user's entry with a position is found.
     */
    public int lastPlayerIndex = -1;

    public int lastResultCode = 0;

    /**
     * Each token's entry animation uses a fixed coordinate pair. Token 0 uses eastExitX and
     * eastExitY, token 1 eastStartX and eastStartY, token 2 eastBaseX and eastBaseY, and token 3
     * eastHomeX and eastHomeY.
     */
    public int eastStartX = 104;
    public int eastStartY = 470;
    public int eastBaseX = 180;
    public int eastBaseY = 470;
    public int eastExitY = 546;
    public int eastHomeX = 180;
    public int eastHomeY = 546;
    public int button400AX = 104;
    public int tokenHeight = 70;
    public Button diceButtonSeat2Value1;
    public Button diceButtonSeat2Value2;
    public Button diceButtonSeat2Value3;
    public Button diceButtonSeat2Value4;
    public TextView infoText2;
    /**
     * Path node lists for each seat: playerList for seatIndexC, bottomGroups for seatIndexB,
     * playerMovesX for seatIndexD and leftGroups for currentTurnIndex. A server position p maps to
     * node p + 1.
     */
    public ArrayList<PathNode> playerList;
    public ArrayList<PathNode> bottomGroups;
    public ImageView diceView;
    public RelativeLayout boardOverlay;
    /**
     * Shared by all four token buttons, so a tap on one token blocks taps on every token for 400
     * ms.
     */
    public long lastClickTime2 = 0;
    public TextView messageText;
    public ArrayList<PathNode> playerMovesX;
    /**
     * These lists must be non-null before applyPlayerUpdates or refreshPlayerSlots is called.
     */
    public ArrayList<PathNode> leftGroups;
    public AnimationDrawable rollAnimation;

    public LoadingDialog gameState;
    public Timer turnTimer;
    public ProgressBar bottomLeftProgress;
    public Timer finishTimer;
    public ConstraintLayout blueSeatLayout;
    public ConstraintLayout bottomLeftBoxLayout;
    public ConstraintLayout bottomRightBoxLayout;
    public PowerManager.WakeLock wakeLock;
    public Button button100A;
    public Button button100B;
    public Button button100C;
    public Button button100D;
    public Button button400A;
    public ProgressBar bottomLeftPlayerProgress;
    public Button button400B;
    public Button button400C;
    public Button button400D;
    public Button button200A;
    public RelativeLayout overlayLayout;
    public Button button200B;
    public Button button200C;
    public boolean isMtt;
    /**
     * Each of these four-slot arrays is indexed by seat index.
     */
    public final boolean[] seatHasPlayed = new boolean[4];
    public final ImageLoader2 sessionManager = ImageLoader2.getInstance();
    /**
     * Four pieces per seat; hasPieceOutOfBounds pairs index i with button A–D of that seat's set.
     */
    public final PlayerSeat[] pieceSetC = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];
    public Handler handler3 = new Handler();
    // Default token positions on the board
    /**
     * Starting token positions for each team. resetSeat places the buttons at these values and
     * then overwrites all four pairs of a team with the position of that team's path cell 1.
     * Fixed start spots, in the units of setX and setY, for pieces whose position is -1. Each
     * group of four forms a 2x2 block. For the button100 pieces, B is at (498, 72), C at (576,
     * 72), A at (498, 148) and D at (576, 148).
     * Defaults hold only until initBoardPaths runs. It replaces them with the scaled index-1 node
     * of the matching path: button100 from coords100, east from path_Coord, button400 from coords400
     * and button200 from pieceCoordsA.
     * Fixed left/top margins for the four token slots of each group. In each group, B and C form
     * the upper row and A and D the lower row. The values are applied as margins unchanged,
     * without going through scaleHeight or scaleWidth.
     */
    public int button100BX = 498;
    /**
     * These coordinates are raw pixel values passed directly to setX/setY in resetGame. They are
     * not scaled for screen size.
     */
    public int button100BY = 72;
    public int button100CX = 576;
    public int button100CY = 72;
    public int button100AX = 498;
    public int button100AY = 148;
    public int button100DX = 576;
    public int button100DY = 148;
    /**
     * The button200 pieces use the same x values as button100 and sit 398 further down, at y 470
     * and 546.
     */
    public int button200BX = 498;
    public int button200BY = 470;
    public int button200CX = 576;
    public int button200CY = 470;
    public int button200AX = 498;
    public int button200AY = 546;
    public int button200DX = 576;
    public int button200DY = 546;
    public int eastExitX = 104;
    /**
     * The button400 pieces sit at x 104 and 180. A and D use y 150, two more than the 148 of the
     * button100 block.
     */
    public int button400BX = 104;
    public int button400BY = 72;
    public int button400CX = 180;
    public int button400CY = 72;
    public int button400AY = 150;
    public int button400DX = 180;
    public int button400DY = 150;
    public Handler timerHandler = new Handler();
    public boolean finishedFlag = false;
    public boolean isFirstLoad = true;
    public boolean countdownFinished = false;
    /**
     * Starts as an empty array; resetGame replaces it with null.
     */
    public JSONArray pendingMoves = new JSONArray();
    public boolean canMoveTokenAnimation = true;
    public boolean[] pieceHighlighted = new boolean[4];
    public final CompositeDisposable timerTaskHolder = new CompositeDisposable();
    /**
     * -1 means no connect time recorded, so the plain table timer is used.
     * -1 marks that no connection start time has been recorded.
     */
    public long connectStartTime = -1L;
    public boolean isFirstTurn = true;
    public int currentTurn = -1;
    /**
     * Once true, startNewGameCountdown does nothing. Set when at most one seat stays active after
     * another player leaves.
     */
    public boolean boardChecked = false;
    public boolean isPopupAtTop = false;
    public boolean isPopupShown = false;

    public CircularProgress playerProgress;
    public ConstraintLayout playerPanel;
    public ProgressBar progressBar;
    public boolean inviteEnabled = false;
    public boolean playSounds = false;
    public boolean diceRolling = false;
    public boolean waitDialogVisible = false;
    /**
     * This is 45 seconds per turn, kept as a float.
     */
    public float turnTimeMillis = 45000.0F;

    /**
     * There is one entry per seat, four in all, and the array reference never changes.
     */
    public final PlayerSeat[] playerSeats = new PlayerSeat[4];

    //Variables to store Coordinate of path
    public float[][] pieceCoordsA;
    /**
     * Raw path points for team 400. Index 0 is x and index 1 is y, before the offset and scaling
     * in resetSeat.
     */
    public float[][] coords400;
    public Timer gameTimer;
    public TextView statusText;
    public ImageView crownIcon4;
    public FrameLayout contentFrame;
    public FrameLayout bottomFrame;
    public FrameLayout bottomRightDiceBackdrop;
    public float[][] coords100;
    /**
     * Each of these arrays must be filled with views before resetSeat runs, because every element
     * gets a background set.
     */
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] fourDestImages = new ImageView[4];
    public boolean finishFlag = false;

    public TextView inviteTextSeat3, inviteTextSeat2, bottomLeftNameText, bottomRightNameText;
    public ProgressBar bottomRightProgressBar, progressBar2;
    public ImageView exitButton;
    public ImageView diamondSeatImage;
    public AnimationDrawable diceAnimation2;
    public ImageView cardImage;
    public FrameLayout bottomLeftDiceBackdrop;
    public boolean canExit = true;
    public int[] diceValues = {0, 0, 0, 0,};

    /**
     * 45000 ms is the same 45 s as countdownSeconds, but the values are independent, so change
     * them together.
     * 45000 ms is 45 seconds.
     * 45 * 1000 gives 45000 ms.
     */
    public float turnTimeoutMs = 45000;
    public int remainingSeconds = 45;
    /**
     * Set when a 5023 roll event is handled and cleared if its parsing fails. The 5024 handler
     * uses it to decide whether to wait for the roll animation.
     */
    public boolean viewAnimationStarted = false, isTurn = false, isDiceRolling = false, canShowDialog = false;
    public int[] locationOnScreen = new int[2];

    public ImageView glowBackground;
    public ImageView secondaryImage, tertiaryImage;
    public ImageView diceThreeAnimView;
    public ImageView handIconLeft;
    public ImageView diceIcon, topLeftFox;
    public RelativeLayout topLeftScoreLayout, topRightScoreLayout;
    public LinearLayout statusLayout;
    public ImageView statusIcon;
    public LottieAnimationView statusAnimation;
    public ConstraintLayout mainConstraintLayout;
    public ConstraintLayout popupConstraintLayout;
    public Button actionButton;
    public CircularProgress bottomLeftUserProgress;
    public FrameLayout boardLayout4;
    /**
     * All four arrays need all their entries bound before layoutBoardViews runs, since it
     * dereferences each one.
     * Destination images, one filled in movePieces for each piece that has reached home.
     * oneDestImages serve currentTurnIndex (300), blueHomeIcons seatIndexD (400), threeDestImages
     * seatIndexC (100) and fourDestImages seatIndexB (200).
     * Each group holds four destination images, filled from the matching ivOneDest to ivFourDest
     * ids. dummyDestImages holds five.
     */
    public final ImageView[] oneDestImages = new ImageView[4];

    /**
     * Read by the mainLayout touch listener to decide whether to call animatePopUp(false, -1).
     */
    public boolean isLocalTimeBank = false;

    /**
     * Player ids from PathNode.getPlayers() index this array directly, so every id must be in
     * 0..16.
     * Sized 17 so token ids 1–16 index it directly. Teams 100/200/300/400 own ids 1–4, 5–8, 9–12
     * and 13–16.
     * Sized 17 so slots 1 to 16 can be indexed directly. Slot 0 stays null, so any loop from 0
     * must skip it. Slots follow the layout ids rather than the field names: slot 8 holds
     * actionButton, bound to fourPlayer4Button, and slots 13 to 16 hold the button400 fields,
     * bound to the twoPlayer ids.
     */
    public final Button[] playerButtons = new Button[17];
    public int defaultBarHeight = 104;
    public int defaultPanelSize = 150;
    public boolean boardReady = false;

    /**
     * One flag per seat index marking whose dice is active.
     * Set per seat index. The time bank auto-finishes a turn at zero only when this is true for
     * currentTurnIndex.
     * One flag per seat index; the dice click handlers roll only when the flag for that seat is
     * set.
     * One flag per die; resetGame clears all four to false.
     * Indexed by seat index, so every seat index used with these arrays must be 0 to 3.
     */
    public final boolean[] diceSelected = new boolean[4];

    public Animation alphaBoxAnimation;

    public ConstraintLayout rootConstraintLayout;
    public RelativeLayout bottomBankPanel;
    public ImageView seatOneAvatar;

    /**
     * These view fields are public and stay null until bindViews assigns them.
     */
    public RelativeLayout inviteLayoutSeat0;
    public RelativeLayout inviteLayoutSeat3;

    public TextView amountText;
    public TextView countdownText;

    public ProgressBar turnProgressBar;
    public int skipCount = 0;

    public ScaleAnimation pieceScaleAnimation;

    public CountDownTimer destroyTimer;
    public final GameManager gameSession = GameManager.getInstance();
    public final ImageView[] threeDestImages = new ImageView[4];
    public ImageView nextTurnView;
    public ConstraintLayout diceLayout;
    public FrameLayout tableFrame;
    public TextView winText;

    public RelativeLayout boardLayout;
    public TextView statusTextView;
    public ConstraintLayout secondaryConstraintLayout;
    public TextView subtitleTextView;
    public TextView messageTextView;
    public TextView footerTextView;
    public ImageView iconImageView;
    public CircularProgress circularProgress;
    /**
     * Indicates whether the connection has to be cleared when the activity is destroyed, like for disconnection clicks
     */
    public boolean allowAutoReconnect = true;

    public Button turnBtnT;
    public ImageView bottomLeftUserImage;
    public ImageView closeImage, iconImage, badgeImage;
    public boolean preMoveState = false;
    public RadioButton optionRadio;

    public RelativeLayout firstPlayerLayout;
    public RelativeLayout secondPlayerLayout;
    public RelativeLayout thirdPlayerLayout;
    public RelativeLayout fourthPlayerLayout;
    public TextView playerNameText;
    public Timer waitTimer;
    public ConstraintLayout gameLayout;
    public ConstraintLayout topLeftTimeBankLayout;
    public int currentStep;
    public ImageView boardImage;
    public CircularProgress firstSeatProgress;
    public ImageView backgroundImage;
    public ProgressBar loadingProgress;
    public CircularProgress secondSeatProgress;
    public CircularProgress thirdSeatProgress;
    public RelativeLayout boardLayout3;
    public RadioButton firstSkipTooltip;
    public RadioButton optionRadio1;
    public RadioButton optionRadio2;
    public ImageView firstTeamImage;
    public ImageView secondTeamImage;
    public ImageView thirdTeamImage;
    public boolean isPaused2 = false;
    public int[] lastRolledDice = new int[2];

    public float timeBankStep;
    public int countdownMillis;
    public int countdownSeconds2;
    public CircularProgress turnTimerRing;
    public CircularProgress leftTurnTimerRing;
    public CircularProgress rightTurnTimerRing;
    public Button backButton;
    public Button menuButton;
    public ImageView diceImage1;
    public GameSocketListener boardModel;
    public int panelWidth = 180;
    public int panelHeight = 104;
    public float turnTimeoutMs2 = 45000.0F;
    public boolean autoPlay = true;

    public ZTextView lastMoveNotificationText;
    public TextView bottomRightMoverText;
    public TextView bottomScoreText;
    public TextView bottomLeftScoreText;
    public ImageView topRightTurnRing;
    public ImageView chipImageA;
    public ConstraintLayout gameplayTimerLayout;
    public TextView playerTimer;
    public ImageView chipFrameA;
    public CircularProgress topRightUserProgress;
    public FrameLayout mainLayout;
    public ImageView diceTwoBG;
    public ImageView diceOneBG;
    public LottieAnimationView pointsDoubleAnimation;
    public ImageView diceThreeBG;
    public ImageView diceFourBG;
    public ConstraintLayout timeBankTipLayout;
    public ImageView timeBankSkipButton;
    public ZTextView balanceText3;

    public LottieAnimationView diceLottieView;
    public ConstraintLayout constraintLayoutY4;
    public CircularProgress bottomRightUserProgress;
    public RadioButton radioButton1;
    public Button button400;
    public RadioButton radioButton2;
    public Button button300;
    public boolean isTournamentTable;
    public long lastClickTime = 0L;
    public int diceRotateDegrees = 45;
    public float currentPoints = 0.0F;
    public boolean isTableJoined = false;
    public boolean isRollPending = false;
    public int[] locationBuffer = new int[2];

    public ConstraintLayout rootLayout;

    public String pendingMessage;
    public ImageView glowImage;
    public CircularProgress rightTimeBankProgress;
    public ImageView playerOnePopup;
    public ImageView playerThreePopup;
    public TextView currentMoverText;
    public ZTextView playerTurnName;
    public boolean popupVisible = false;

    public int[] tokenPosition = new int[2];

    /**
     * These static accessors take the instance explicitly. Each one only reads, writes or forwards
     * to one member, with no other side effects.
     */
    public static LottieAnimationView getDiceAnimation(PlayingScreenTurbo turbo) {
        return turbo.diceAnimation;
    }

    public static ProgressBar getBottomRightPlayerProgress(PlayingScreenTurbo turbo) {
        return turbo.bottomRightPlayerProgress;
    }

    public static int getSeatIndexD(PlayingScreenTurbo turbo) {
        return turbo.seatIndexD;
    }

    public static ProgressBar getBlueProgressBar(PlayingScreenTurbo turbo) {
        return turbo.blueProgressBar;
    }

    public static boolean isReconnecting(PlayingScreenTurbo turbo) {
        return turbo.isReconnecting;
    }

    public static ProgressBar getLoadingBar(PlayingScreenTurbo turbo) {
        return turbo.loadingBar;
    }

    public static GameConfig getGameConfig(PlayingScreenTurbo turbo) {
        return turbo.gameConfig;
    }

    public static Map getPieceHomeMap(PlayingScreenTurbo turbo) {
        // This returns the live map rather than a copy, so changes made by a caller are seen by
        // this instance. The raw type drops the Integer key and value checks.
        return turbo.pieceHomeMap;
    }

    public static LinearLayout getBottomPanel(PlayingScreenTurbo turbo) {
        return turbo.bottomPanel;
    }

    public static float getCurrentRotation(PlayingScreenTurbo turbo) {
        return turbo.currentRotation;
    }

    public static LottieAnimationView getExtraMoveAnimation(PlayingScreenTurbo turbo) {
        return turbo.extraMoveAnimation;
    }

    /**
     * The setters return the value just stored, so a call can be used inside an expression.
     */
    public static float setCurrentRotation(PlayingScreenTurbo turbo, float rotation) {
        turbo.currentRotation = rotation;
        return rotation;
    }

    public static GameManager getGameManager(PlayingScreenTurbo turbo) {
        return turbo.gameManager;
    }

    public static float getCellSize(PlayingScreenTurbo turbo) {
        return turbo.cellSize;
    }

    public static float getBalance(PlayingScreenTurbo turbo) {
        return turbo.balance;
    }

    public static Timer getTimer(PlayingScreenTurbo turbo) {
        return turbo.timer;
    }

    public static TextView getPlayerLabel4(PlayingScreenTurbo turbo) {
        return turbo.playerLabel4;
    }

    public static Timer setTimer(PlayingScreenTurbo turbo, Timer timer) {
        turbo.timer = timer;
        return timer;
    }

    public static ImageView getBgImageC(PlayingScreenTurbo turbo) {
        return turbo.diceThreeBG;
    }

    public static int getMaxRetries(PlayingScreenTurbo turbo) {
        return turbo.maxRetries;
    }

    public static int getSeatIndexC(PlayingScreenTurbo turbo) {
        return turbo.seatIndexC;
    }

    public static int setMaxRetries(PlayingScreenTurbo turbo, int retries) {
        turbo.maxRetries = retries;
        return retries;
    }

    public static int incrementMaxRetries(PlayingScreenTurbo turbo) {
        // This is a post-increment, so it returns the count before adding one. A first call on a
        // fresh instance returns 0 and leaves maxRetries at 1.
        return turbo.maxRetries++;
    }

    public static int getCountdownSeconds(PlayingScreenTurbo turbo) {
        return turbo.countdownSeconds;
    }

    public static int decrementCountdownSeconds(PlayingScreenTurbo turbo) {
        // This is a post-decrement, so it returns the value before subtracting. The first call
        // returns 45 and leaves countdownSeconds at 44.
        return turbo.countdownSeconds--;
    }

    public static CircularProgress getBottomLeftTimeBankProgress(PlayingScreenTurbo turbo) {
        return turbo.bottomLeftTimeBankProgress;
    }

    public static CircularProgress getBottomRightTimeBankProgress(PlayingScreenTurbo turbo) {
        return turbo.bottomRightTimeBankProgress;
    }

    public static ImageView getBgImageB(PlayingScreenTurbo turbo) {
        return turbo.diceOneBG;
    }

    public static CircularProgress getBottomRing(PlayingScreenTurbo turbo) {
        return turbo.bottomRing;
    }

    public static CircularProgress getCancelProgress(PlayingScreenTurbo turbo) {
        return turbo.cancelProgress;
    }

    public static TextView getBottomLeftPointsText(PlayingScreenTurbo turbo) {
        return turbo.bottomScoreText;
    }

    public static TextView getBottomRightPointsText(PlayingScreenTurbo turbo) {
        return turbo.bottomLeftScoreText;
    }

    public static TextView getBottomLeftTimeBankText(PlayingScreenTurbo turbo) {
        return turbo.bottomLeftTimeBankText;
    }

    public static long getLastRollTime(PlayingScreenTurbo turbo) {
        return turbo.lastRollTime;
    }

    public static TextView getBottomRightTimeBankText(PlayingScreenTurbo turbo) {
        return turbo.bottomRightTimeBankText;
    }

    public static long setLastRollTime(PlayingScreenTurbo turbo, long time) {
        turbo.lastRollTime = time;
        return time;
    }

    public static int getSelectedIndex(PlayingScreenTurbo turbo) {
        return turbo.selectedIndex;
    }

    public static ImageView getBgImageA(PlayingScreenTurbo turbo) {
        return turbo.diceTwoBG;
    }

    public static TextView getRoundText(PlayingScreenTurbo turbo) {
        return turbo.roundText;
    }

    public static FrameLayout.LayoutParams getDiceLayoutParams(PlayingScreenTurbo turbo) {
        return turbo.diceLayoutParams;
    }

    public static ZTextView getInfoText(PlayingScreenTurbo turbo) {
        return turbo.infoText;
    }

    public static FrameLayout.LayoutParams setDiceLayoutParams(PlayingScreenTurbo turbo, FrameLayout.LayoutParams diceLayoutParams) {
        turbo.diceLayoutParams = diceLayoutParams;
        return diceLayoutParams;
    }

    public static FrameLayout getBlackLayer(PlayingScreenTurbo turbo) {
        return turbo.blackLayer;
    }

    public static int getTokenWidth(PlayingScreenTurbo turbo) {
        return turbo.tokenWidth;
    }

    public static CountDownTimer getCountDownTimer(PlayingScreenTurbo turbo) {
        return turbo.countDownTimer;
    }

    public static int getSeatIndexB(PlayingScreenTurbo turbo) {
        return turbo.seatIndexB;
    }

    public static TextView getPrizeThreeText(PlayingScreenTurbo turbo) {
        return turbo.prizeThreeText;
    }

    public static TextView getPrizeFourText(PlayingScreenTurbo turbo) {
        return turbo.prizeFourText;
    }

    public static int getTokenHeight(PlayingScreenTurbo turbo) {
        return turbo.tokenHeight;
    }

    public static int getCurrentStep(PlayingScreenTurbo turbo) {
        return turbo.currentStep;
    }

    public static int incrementCurrentStep(PlayingScreenTurbo turbo) {
        return turbo.currentStep++;
    }

    public static ConnectingDialog getConnectingDialog(PlayingScreenTurbo turbo) {
        return turbo.connectingDialog;
    }

    public static TextView getPlayerTimer(PlayingScreenTurbo turbo) {
        return turbo.playerTimer;
    }

    public static ImageView getHandIconLeft(PlayingScreenTurbo turbo) {
        return turbo.handIconLeft;
    }

    public static ImageView getGlowBackground(PlayingScreenTurbo turbo) {
        return turbo.glowBackground;
    }

    public static boolean isGlowEnabled(PlayingScreenTurbo turbo) {
        return turbo.glowEnabled;
    }

    public static ImageView getChipFrameA(PlayingScreenTurbo turbo) {
        return turbo.chipFrameA;
    }

    public static Handler getTimerHandler(PlayingScreenTurbo turbo) {
        return turbo.timerHandler;
    }

    public static Timer getFinishTimer(PlayingScreenTurbo turbo) {
        return turbo.finishTimer;
    }

    public static Timer setFinishTimer(PlayingScreenTurbo turbo, Timer timer) {
        turbo.finishTimer = timer;
        return timer;
    }

    public static int getCurrentTurnIndex(PlayingScreenTurbo turbo) {
        return turbo.currentTurnIndex;
    }

    public static Map<Integer, Integer> getSeatTurnCounts(PlayingScreenTurbo turbo) {
        return turbo.seatTurnCounts;
    }

    public static float getTimeBankStep(PlayingScreenTurbo turbo) {
        return turbo.timeBankStep;
    }

    public static ConstraintLayout getPlayerPanel(PlayingScreenTurbo turbo) {
        return turbo.playerPanel;
    }

    public static boolean isBoardLocked(PlayingScreenTurbo turbo) {
        return turbo.boardLocked;
    }

    public static boolean isAutoPlay(PlayingScreenTurbo turbo) {
        return turbo.autoPlay;
    }

    public static RelativeLayout getBoardOverlay(PlayingScreenTurbo turbo) {
        return turbo.boardOverlay;
    }

    // Maps a team code (100, 300, 400, otherwise) to its seat index
    public final int getSeatIndexForCode(int code) {
        // Team code 100 maps to seatIndexB, 300 to currentTurnIndex and 400 to seatIndexD. Every other
        // code, including 200, 0 and negatives, falls through to seatIndexC, so an unknown code
        // never signals an error here.
        if (code != 100) {
            if (code != 300) {
                if (code != 400) {
                    return seatIndexC;
                }
                return seatIndexD;
            }
            return currentTurnIndex;
        }
        return seatIndexB;
    }

    // Maps a piece id (1-16, four per seat) to its seat index, or -1 when out of range
    public final int getSeatIndexForPiece(int pieceId) {
        // Ranges are checked in order and cover 1 to 16 with no gaps or overlap. For example,
        // piece 7 falls in 5 to 8 and yields seatIndexB.
        if (pieceId >= 1 && pieceId <= 4) {
            return seatIndexC;
        }
        if (pieceId >= 5 && pieceId <= 8) {
            return seatIndexB;
        }
        if (pieceId >= 9 && pieceId <= 12) {
            return currentTurnIndex;
        }
        if (pieceId >= 13 && pieceId <= 16) {
            return seatIndexD;
        }
        // Piece ids of 0, 17 and above, and negatives all yield -1, so callers must check for -1
        // before using the result as an index.
        return -1;
    }

    /**
     * Applies a table-info response to the screen. Each optional section has its own try so a bad
     * field does not stop the rest. Any other exception is logged, and whatever was already
     * applied stays in place.
     */
    public final void loadTableInfo(String jsonResponse) {
        logDebug("GETTABLE INFO CALLED :::::::::::::::::::::: 1");
        try {
            // A reset failure is logged and loading continues.
            GameStateReset.reset();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        try {
            // The delay trails the dice rotation time by 100 ms. For example, a rotation time of
            // 500 gives 400, the field's default.
            animationDelayMs = gameConfig.getRotateDiceTimeNew() - 100;
            cancelProgress();
            JSONObject root = new JSONObject(jsonResponse);
            // On failure, the server's error code and message are stored and the method returns
            // before any seat is set up. diceLocked here still holds the value from the previous
            // call, because "rjt" is read further down.
            if (!root.getBoolean("flag")) {
                ErrorLogger.log("GTI Failed");
                gameManager.errorCode = root.getInt("errorCode");
                gameManager.errorMessage = root.getString("msg");
                loadTableStatus();
                if (diceLocked) {
                    refreshScoreViews(300);
                    refreshScoreViews(400);
                    refreshScoreViews(100);
                    refreshScoreViews(200);
                }
                return;
            }
            // The table id is stored only when "ltid" is non-empty. A value that fails to parse
            // leaves gameSessionId unchanged and is only written to the debug log.
            String tableId = root.getJSONObject("data").optString("ltid");
            try {
                if (!TextUtils.isEmpty(tableId)) {
                    long tableIdLong = Long.parseLong(tableId);
                    this.gameSessionId = tableIdLong;
                    GameTimerUtils.saveRejoinTableId(tableIdLong);
                }
            } catch (Exception e) {
                DebugLog2.log("LUDO_LOGS", "Failure in setRjtTrue from GTI");
            }
            try {
                // optInt gives 0 when "stt" is absent, which makes getTableTimer fall back to the
                // config value.
                moveCounter = root.getJSONObject("data").optInt("stt");
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            try {
                shareCode = root.getJSONObject("data").optString("shareCode");
                // isOwner needs three things: ownerId equals the current user, "tst" is present,
                // and "tst" is an empty string.
                boolean isOwner = root.getJSONObject("data").has("ownerId")
                        && root.getJSONObject("data").getString("ownerId").equals(UserSession2.INSTANCE.getUserId())
                        && root.getJSONObject("data").has("tst")
                        && root.getJSONObject("data").getString("tst").equals("");
                // The share dialog is created at most once per activity, because a non-null
                // connectivityDialog blocks it. It needs a share code and either the join-room
                // extra or ownership. Its callbacks do nothing.
                if (!TextUtils.isEmpty(shareCode) && this.connectivityDialog == null
                        && ((getIntent() != null && getIntent().getBooleanExtra("isJoinRoom", false)) || isOwner)) {
                    balanceText3.setVisibility(View.VISIBLE);
                    connectivityDialog = new ConnectivityDialog(this, shareCode, new DialogListener() {
                        @Override
                        public void onPositiveAction() {
                        }

                        @Override
                        public void onNegativeAction() {
                        }
                    });
                    connectivityDialog.show();
                } else {
                    balanceText3.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // "_id" is required; getString throws here and aborts everything that follows.
            gameManager.tableId = root.getJSONObject("data").getString("_id");
            Arrays.fill(collectFlags, false);
            clearTurnOverlay();
            cancelProgress();
            TableData tableData = new TableData(root.getJSONObject("data"));
            gameManager.tableStore.setTableData(tableData);
            // The "rjt" flag marks a rejoin; later steps branch on it through diceLocked.
            diceLocked = (root.getJSONObject("data").has("rjt") && root.getJSONObject("data").getBoolean("rjt"));
            logDebug("_CHECKING isUserRejoin flag ::: " + diceLocked);
            logDebug("GetTable Info : " + gameManager.tableStore.getTableData().getPlayerCount());
            JSONObject data = root.getJSONObject("data");
            JSONArray puttiInfoList = data.getJSONArray("pi");
            isWaiting = (data.getInt("_ip") == 1);
            activePlayerLimit = data.getInt("ms");
            gameId = data.optString("gameType");
            // Finds the local user's entry and takes its position from the first match.
            // lastPlayerIndex is not reset, so it keeps its old value when no entry matches. A bad
            // entry is logged and skipped.
            for (int i = 0; i < puttiInfoList.length(); i++) {
                try {
                    JSONObject playerInfo = puttiInfoList.getJSONObject(i);
                    if (playerInfo != null) {
                        JSONObject userInfo = playerInfo.optJSONObject("ui");
                        if (userInfo != null) {
                            String playerId = userInfo.optString("_id");
                            if (playerId.equals(UserSession2.INSTANCE.getUserId())) {
                                if (playerInfo.has(JsonKeys.PLAYER_POSITION)) {
                                    lastPlayerIndex = playerInfo.optInt(JsonKeys.PLAYER_POSITION, -1);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            try {
                // "tmc" defaults to 0 when absent, before the countdown text is refreshed.
                lastResultCode = root.getJSONObject("data").optInt("tmc");
                updateCountdownText();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            try {
                // "payoutDistribution" holds a JSON string that Gson decodes into a name-to-float
                // map. oddsTable is replaced only when the key is present, and is keyed by the
                // seat limit as text, e.g. "4".
                if (root.getJSONObject("data").has("payoutDistribution")) {
                    oddsTable = new HashMap<>();
                    Type mapType = new TypeToken<Map<String, Float>>() {
                    }.getType(); //Capturing type
                    Gson gson = new Gson();
                    Map<String, Float> payoutMap = GsonInstrumentation.fromJson(gson, root.getJSONObject("data").getString("payoutDistribution"), mapType);
                    oddsTable.put(String.valueOf(activePlayerLimit), payoutMap);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            logDebug("Max Seats = " + activePlayerLimit);
            if (!DeviceUtils.isCoinMode(this)) {
                chipsContainer.setVisibility(View.VISIBLE);
            } else {
                chipsContainer.setVisibility(View.INVISIBLE);
            }
            // This runs before tokens are placed, while isAutoPlay is still set. Two-seat tables
            // then hide both bottom score layouts.
            if (isAutoPlay && activePlayerLimit == 2) {
                bottomLeftScoreLayout.setVisibility(View.GONE);
                bottomRightScoreLayout.setVisibility(View.GONE);
            }
            // Place the local player's seat and the other seats around it
            if (puttiInfoList.length() > 0) {
                if (puttiInfoList.getJSONObject(0).has("ui")) {
                    logDebug("IF SUB 1");
                    if (puttiInfoList.getJSONObject(0).getJSONObject("ui").getString("_id").equals(UserSession2.INSTANCE.getUserId())) {
                        // pieceCaptured marks which of the four board positions are in use. With
                        // two seats positions 2 and 3 stay false; with three seats position 3
                        // does.
                        if (activePlayerLimit == 2) {
                            currentTurnIndex = 0;
                            seatIndexC = 1;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            seatIndexD = 2;
                            seatIndexB = 3;
                            pieceCaptured[2] = false;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 3) {
                            currentTurnIndex = 0;
                            seatIndexD = 1;
                            seatIndexC = 2;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            seatIndexB = 3;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 4) {
                            // With four seats the others follow the local seat clockwise: D =
                            // local+1, C = local+2, B = local+3, modulo 4. For example, local 2
                            // gives D=3, C=0, B=1.
                            currentTurnIndex = 0;
                            seatIndexD = 1;
                            seatIndexC = 2;
                            seatIndexB = 3;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            pieceCaptured[3] = true;
                        }
                    }
                }
            }
            if (puttiInfoList.length() > 1) {
                if (puttiInfoList.getJSONObject(1).has("ui")) {
                    logDebug("IF SUB 1");
                    if (puttiInfoList.getJSONObject(1).getJSONObject("ui").getString("_id").equals(UserSession2.INSTANCE.getUserId())) {
                        if (activePlayerLimit == 2) {
                            currentTurnIndex = 1;
                            seatIndexC = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[0] = true;
                            seatIndexD = 2;
                            seatIndexB = 3;
                            pieceCaptured[2] = false;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 3) {
                            currentTurnIndex = 1;
                            seatIndexD = 2;
                            seatIndexB = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            pieceCaptured[0] = true;
                            seatIndexC = 3;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 4) {
                            currentTurnIndex = 1;
                            seatIndexD = 2;
                            seatIndexC = 3;
                            seatIndexB = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            pieceCaptured[3] = true;
                            pieceCaptured[0] = true;
                        }
                    }
                }
            }
            if (puttiInfoList.length() > 2) {
                if (puttiInfoList.getJSONObject(2).has("ui")) {
                    logDebug("IF SUB 1");
                    if (puttiInfoList.getJSONObject(2).getJSONObject("ui").getString("_id").equals(UserSession2.INSTANCE.getUserId())) {
                        if (activePlayerLimit == 2) {
                            currentTurnIndex = 1;
                            seatIndexC = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[0] = true;
                            seatIndexD = 2;
                            seatIndexB = 3;
                            pieceCaptured[2] = false;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 3) {
                            currentTurnIndex = 2;
                            seatIndexC = 0;
                            seatIndexB = 1;
                            pieceCaptured[2] = true;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            seatIndexD = 3;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 4) {
                            currentTurnIndex = 2;
                            seatIndexD = 3;
                            seatIndexC = 0;
                            seatIndexB = 1;
                            pieceCaptured[2] = true;
                            pieceCaptured[3] = true;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                        }
                    }
                }
            }
            if (puttiInfoList.length() > 3) {
                if (puttiInfoList.getJSONObject(3).has("ui")) {
                    logDebug("IF SUB 1");
                    if (puttiInfoList.getJSONObject(3).getJSONObject("ui").getString("_id").equals(UserSession2.INSTANCE.getUserId())) {
                        if (activePlayerLimit == 2) {
                            currentTurnIndex = 1;
                            seatIndexC = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[0] = true;
                            seatIndexD = 2;
                            seatIndexB = 3;
                            pieceCaptured[2] = false;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 3) {
                            seatIndexD = 0;
                            seatIndexC = 1;
                            seatIndexB = 2;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            currentTurnIndex = 3;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 4) {
                            currentTurnIndex = 3;
                            seatIndexD = 0;
                            seatIndexC = 1;
                            seatIndexB = 2;
                            pieceCaptured[3] = true;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                        }
                    }
                }
            }
            showInviteButtons(pieceCaptured);
            addPlayers(puttiInfoList);
            try {
                boolean isValidTableStatus = true;
                // Any table status other than "RoundStarted" sets isAutoPlay again, so tokens are
                // re-placed from "dvp" on this load.
                if (root.getJSONObject("data").has("tst")
                        && !root.getJSONObject("data").getString("tst").equals("RoundStarted")) {
                    isValidTableStatus = false;
                    isAutoPlay = true;
                }
                // Tokens are placed from "dvp" when this is not a rejoin or the round has not
                // started. Clearing isAutoPlay afterwards stops this from repeating until a status
                // resets it.
                if (!diceLocked || !isValidTableStatus
                ) {
                    if (isAutoPlay) {
                        for (int index = 0; index < puttiInfoList.length(); ++index) {
                            if (puttiInfoList.getJSONObject(index) != null) {
                                if (puttiInfoList.getJSONObject(index).has("si")
                                        && puttiInfoList.getJSONObject(index).has("dvp")) {
                                    loadSeatTokens(puttiInfoList.getJSONObject(index).getInt("si"),
                                            puttiInfoList.getJSONObject(index).getJSONArray("dvp"));
                                }
                            }
                        }
                        isAutoPlay = false;
                    }
                }
                // Names are shown only once "tst" is non-empty. The seat indices index
                // collectFlags, so they must be within 0..3.
                if (root.getJSONObject("data").has("tst")
                        && !root.getJSONObject("data").getString("tst").equals("")) {
                    if (collectFlags[currentTurnIndex]) {
                        bottomLeftMoverText.setText(Html.fromHtml(getSeatName(currentTurnIndex)));
                        bottomLeftMoverText.setVisibility(View.VISIBLE);
                    } else {
                        bottomLeftMoverText.setVisibility(View.INVISIBLE);
                    }
                    if (collectFlags[seatIndexB]) {
                        bottomRightMoverText.setText(Html.fromHtml(getSeatName(seatIndexB)));
                        bottomRightMoverText.setVisibility(View.VISIBLE);
                    } else {
                        bottomRightMoverText.setVisibility(View.INVISIBLE);
                    }
                    if (collectFlags[seatIndexD]) {
                        playerOneNameText.setText(Html.fromHtml(getSeatName(seatIndexD)));
                        playerOneNameText.setVisibility(View.VISIBLE);
                    } else {
                        playerOneNameText.setVisibility(View.INVISIBLE);
                    }
                    if (collectFlags[seatIndexC]) {
                        playerThreeNameText.setText(Html.fromHtml(getSeatName(seatIndexC)));
                        playerThreeNameText.setVisibility(View.VISIBLE);
                    } else {
                        playerThreeNameText.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // "pv" is required; a missing value throws and skips the round, info and rejoin
            // handling below.
            balance = (float) data.getDouble("pv");

            if (data.has("roundNo")) {
                roundText.setText(getString(com.bros.block.R.string.round_placeholder, data.optInt("roundNo")));
                roundText.setVisibility(View.VISIBLE);
                infoButton.setClickable(false);
                infoButton.setVisibility(View.INVISIBLE);
            } else {
                roundText.setVisibility(View.INVISIBLE);
                infoButton.setClickable(true);
                infoButton.setVisibility(View.VISIBLE);
            }

            balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.isCoinMode(this)));
            // collectFlags is rebuilt here from entries that carry "dvp". Each "si" must be 0..3,
            // or the array access throws and the outer catch skips the rest of the setup.
            if (this.gameManager.tableStore.getTableData().getStatus().contentEquals("RoundStarted")) {
                Arrays.fill(collectFlags, false);
                // "tos" and "Timer" are required on this path; if either is missing, getInt throws
                // and the remaining UI is not updated.
                int firstTurn = data.getInt("tos");
                int userInToken = data.getInt("Timer");
                for (int index = 0; index < puttiInfoList.length(); ++index) {
                    if (puttiInfoList.getJSONObject(index).has("dvp")) {
                        JSONArray puttiArray = puttiInfoList.getJSONObject(index).getJSONArray("dvp");
                        int seatIndex = puttiInfoList.getJSONObject(index).getInt("si");
                        this.collectFlags[seatIndex] = true;
                        movePieces(puttiArray, seatIndex);
                    }
                }
                refreshPlayerSlots(false);
                int userIdex = -1;
                sortPlayersZOrder(0, -1);
                boolean seatPositionFlag = false;
                // Only a "Timer" above 2 is kept as kukriValue and highlights the turn. 300, 100,
                // 200 and 400 address the local, C, B and D seats, the same codes used by
                // showDiceValue and refreshScoreViews.
                if (userInToken > 2) {
                    kukriValue = userInToken;
                    logDebug("Kukri :: " + kukriValue);
                    if (firstTurn == currentTurnIndex) {
                        setPlayerTurn(300, false, true);
                    } else if (firstTurn == seatIndexC) {
                        setPlayerTurn(100, false, true);
                    } else if (firstTurn == seatIndexB) {
                        setPlayerTurn(200, false, true);
                    } else if (firstTurn == seatIndexD) {
                        setPlayerTurn(400, false, true);
                    }
                }
                // Status "RD" restores the dice and token listeners for that seat. "p" and "TS"
                // only mark the seat active and restore the dice of the seat whose turn it is.
                int joinflag = -1;
                for (int index = 0; index < puttiInfoList.length(); ++index) {
                    if (puttiInfoList.getJSONObject(index).has("s")) {
                        String status = puttiInfoList.getJSONObject(index).getString("s");
                        int seat = puttiInfoList.getJSONObject(index).getInt("si");
                        int moveCount = 0, homeCount = 0;
                        if (puttiInfoList.getJSONObject(index).has("TCount")) {
                            moveCount = puttiInfoList.getJSONObject(index).getInt("TCount");
                        }
                        if (puttiInfoList.getJSONObject(index).has("tbl")) {
                            homeCount = puttiInfoList.getJSONObject(index).getInt("tbl");
                        }
                        // Each entry carrying "tbtr" overwrites seatPositionFlag, so the last such
                        // entry decides whether the time bank starts. The seat and "tbl" count
                        // come from the last entry where it was true.
                        if (puttiInfoList.getJSONObject(index).has("tbtr")) {
                            seatPositionFlag = puttiInfoList.getJSONObject(index).getBoolean("tbtr");
                            if (seatPositionFlag) {
                                joinflag = seat;
                                userIdex = homeCount;
                            }
                        }
                        if (status != null && status.contentEquals("RD")) {
                            collectFlags[seat] = true;
                            pieceHomeMap.put(seat, homeCount);
                            int dice;
                            if (seat == currentTurnIndex) {
                                dice = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(dice, seat);
                                showDiceValue(300, dice);
                                setTokenListeners(300);
                                seatTurnCounts.put(currentTurnIndex, moveCount);
                            } else if (seat == seatIndexB) {
                                dice = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(dice, seat);
                                showDiceValue(200, dice);
                                setTokenListeners(200);
                                seatTurnCounts.put(seatIndexB, moveCount);
                            } else if (seat == seatIndexC) {
                                dice = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(dice, seat);
                                showDiceValue(100, dice);
                                setTokenListeners(100);
                                seatTurnCounts.put(seatIndexC, moveCount);
                            } else if (seat == seatIndexD) {
                                dice = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(dice, seat);
                                showDiceValue(400, dice);
                                setTokenListeners(400);
                                seatTurnCounts.put(seatIndexD, moveCount);
                            }
                        } else if (status != null && (status.contentEquals("p")
                                || status.contentEquals("TS"))) {
                            collectFlags[seat] = true;
                            if (firstTurn == seat) {
                                int diceVal = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(diceVal, seat);
                                if (firstTurn == currentTurnIndex) {
                                    setPlayerTurn(300, false, false);
                                }
                            }
                        }
                        pieceHomeMap.put(seat, homeCount);
                        if (seat == currentTurnIndex) {
                            seatTurnCounts.put(currentTurnIndex, moveCount);
                        } else if (seat == seatIndexB) {
                            seatTurnCounts.put(seatIndexB, moveCount);
                        } else if (seat == seatIndexC) {
                            seatTurnCounts.put(seatIndexC, moveCount);
                        } else if (seat == seatIndexD) {
                            seatTurnCounts.put(seatIndexD, moveCount);
                        }
                    }
                }
                if (seatPositionFlag) {
                    startTimeBank(userIdex, joinflag);
                }
            } else {
                // Before the round starts, a hint is shown while fewer seats are active than the
                // limit. "_ip" equal to 1 selects the invite text over the waiting text.
                int count = 0;
                for (boolean player : this.collectFlags) {
                    if (player) {
                        ++count;
                    }
                }
                if (count < this.activePlayerLimit) {
                    this.infoText.setVisibility(View.VISIBLE);
                    if (isWaiting) {
                        this.infoText.setText(com.bros.block.R.string.invite_other_players_to_play_game);
                    } else {
                        this.infoText.setText(com.bros.block.R.string.waiting_for_players);
                    }
                } else {
                    this.infoText.setVisibility(View.GONE);
                }
            }
            logDebug("_CHECKING ON REJOIN 1 :: " + isWaiting + " " +
                    "isUserRejoin " + diceLocked + " " + gameManager.tableStore.getTableData().getPlayerCount());
            // On rejoin, every opponent seat not marked active is reset. finishedFlag is true only
            // with more than one player and a started round. An empty status skips the resets.
            if (diceLocked) {
                boolean finishedFlag = false;
                if (gameManager.tableStore.getTableData().getPlayerCount() > 1 && gameManager.tableStore.getTableData().getStatus().contentEquals("RoundStarted")) {
                    finishedFlag = true;
                }
                logDebug("_CHECKING ON REJOIN - TABLE STATUS 2 :: " + gameManager.tableStore.getTableData().getStatus() + " " + finishedFlag);
                if (!gameManager.tableStore.getTableData().getStatus().contentEquals("")) {
                    logDebug("_CHECKING ON REJOIN - ACTIVE PLAYER 3 :: " + collectFlags[seatIndexD] + " " + collectFlags[seatIndexC] + " " + collectFlags[seatIndexB]);
                    if (!collectFlags[seatIndexD]) {
                        resetSeat(seatIndexD, finishedFlag);
                    }
                    if (!collectFlags[seatIndexC]) {
                        resetSeat(seatIndexC, finishedFlag);
                    }
                    if (!collectFlags[seatIndexB]) {
                        resetSeat(seatIndexB, finishedFlag);
                    }
                }
            } else {
                logDebug("Enable Profile View");
                avatarView4.setClickable(true);
                avatarView1.setClickable(true);
                avatarView2.setClickable(true);
                avatarView3.setClickable(true);
            }
            if (diceLocked) {
                refreshScoreViews(300);
                refreshScoreViews(400);
                refreshScoreViews(100);
                refreshScoreViews(200);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * A positive "stt" from the server wins; otherwise the configured slow-table timer applies.
     * For example, stt 0 falls back to the config value.
     */
    public int getTableTimer() {
        return moveCounter > 0 ? moveCounter : gameConfig.getSlowTableTimer();
    }

    /**
     * Wires the four token buttons for the given move code, then highlights and bounces every
     * token that can use the current dice value. If none can, the turn is handed over at once. A
     * tap either brings a token in from base on a 6 or moves it along leftGroups. It then sends a
     * "MUK" event that says whether an opposing token was landed on, and ends the turn with code
     * 300.
     */
    public void setTokenListeners(final int YOUR_MOVE_ID) {
        // All listeners are cleared first, so one left from an earlier call cannot act on this
        // call's dice value.
        diceButtonSeat2Value1.setOnClickListener(null);
        diceButtonSeat2Value2.setOnClickListener(null);
        diceButtonSeat2Value3.setOnClickListener(null);
        diceButtonSeat2Value4.setOnClickListener(null);

        // Used only to read this seat's dice value. Every check calls diceValueForSeat again
        // rather than keeping one copy.
        int YOUR_POSITION = getSeatIndexForCode(YOUR_MOVE_ID);

        // Only move code 300 gets new listeners. For any other code the four buttons stay without
        // listeners, and this method neither highlights tokens nor ends the turn.
        if (YOUR_MOVE_ID == 300) {

            diceButtonSeat2Value1.setOnClickListener(view -> {

                // Both guards come before the 400 ms check. Taps on a token that is home or cannot
                // move therefore do nothing and do not reset lastClickTime2.
                if (!redPieces[0].isReachHome() && redPieces[0].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    logDebug("UNDO DELAY TIME -1 ");
                    // ignore taps that come within 400 ms of the previous one
                    if ((SystemClock.elapsedRealtime() - lastClickTime2) < 400) {
                        return;
                    }
                    lastClickTime2 = SystemClock.elapsedRealtime();
                    // A token not yet moved is still in base. Only a 6 brings it in, onto index 1
                    // of leftGroups, and index 0 is never used as an entry square.
                    if (!redPieces[0].getIsMoved()) {
                        if (diceValueForSeat(YOUR_POSITION) == 6) {
                            Button btn = this.diceButtonSeat2Value1;
                            redPieces[0].setCurrentPosition(1);
                            leftGroups.get(1).addPlayer(9);
                            animateButtonMove(btn, eastExitX, eastExitY, leftGroups, true, eastExitX, eastExitY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                // A capture is checked only when this square is killable and holds
                                // exactly one entry. After the addPlayer above, that entry is the
                                // moving token itself. The same square is then looked up in the
                                // other three paths with indexOf, which matches by equals, and
                                // their occupants are gathered in fPL.
                                if (leftGroups.get(1).isCanKill() && leftGroups.get(1).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());

                                }
                                logDebug("CHECK KILLED KUKRI : ONE 1 => " + fPL.toString());
                                // Exactly one opposing token on the square counts as a capture,
                                // and "okukari" and "osi" carry its code and seat. With none, or
                                // with two or more sharing the square, "wk" is sent as false and
                                // no code is sent.
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", getSeatIndexForPiece(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                // "kukari" is the token index, 0 to 3. It matches redPieces[], the
                                // buttons 1 to 4 and player ids 9 to 12.
                                obj.put("kukari", 0);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }


                        } else {
                            Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                            // Returning skips finishPlayerTurn, so the turn stays open for another
                            // token. The 400 ms timer has already been set by this tap.
                            return;
                        }
                    } else {
                        int cp = redPieces[0].getCurrentPosition();
                        int np = cp + diceValueForSeat(YOUR_POSITION);
                        Button btn = this.diceButtonSeat2Value1;
                        // Size and position are reset to the current square before animating, so
                        // the move always starts from the square at cp, whatever the button showed
                        // before.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
                        params.width = tokenWidth;
                        params.height = tokenHeight;
                        btn.setX(leftGroups.get(cp).getX());
                        btn.setY(leftGroups.get(cp).getY());
                        // The move must land inside the path. With cp 50, a dice value of 4 and 54
                        // nodes, np is 54 and the board state is left unchanged, though the button
                        // has already been resized and placed on its square.
                        if (np < leftGroups.size()) {
                            // Order: leave the old square, join the new one, record np, then
                            // rearrange the tokens still on cp so they fill the gap.
                            leftGroups.get(cp).removePlayer(9);
                            leftGroups.get(np).addPlayer(9);
                            redPieces[0].setCurrentPosition(np);
                            arrangeKukriAtPosition(300, cp, true);
                            // Here the two ints after the button are the path indices cp and np,
                            // passed with false. The entry call passes the token's resting
                            // coordinates with true.
                            animateButtonMove(btn, cp, np, leftGroups, false, eastExitX, eastExitY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(np).isCanKill() && leftGroups.get(np).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 1 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", getSeatIndexForPiece(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 0);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }
                        }
                    }

                    // Reached after an entry, after a move, and also when np overshoots the path,
                    // so each of these ends the turn for this token.
                    finishPlayerTurn(300);
                }

            });

            diceButtonSeat2Value2.setOnClickListener(view -> {

                if (!redPieces[1].isReachHome() && redPieces[1].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    if ((SystemClock.elapsedRealtime() - lastClickTime2) < 400) return;
                    lastClickTime2 = SystemClock.elapsedRealtime();
                    logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 2 ::::: " + redPieces[1].isReachHome() + " " + !redPieces[1].canKukriMove(diceValueForSeat(YOUR_POSITION)) + " " + redPieces[1].toString());
                    if (!redPieces[1].getIsMoved()) {

                        if (diceValueForSeat(YOUR_POSITION) == 6) {
                            Button btn = this.diceButtonSeat2Value2;
                            redPieces[1].setCurrentPosition(1);
                            leftGroups.get(1).addPlayer(10);
                            animateButtonMove(btn, eastStartX, eastStartY, leftGroups, true, eastStartX, eastStartY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(1).isCanKill() && leftGroups.get(1).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 2 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", getSeatIndexForPiece(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 1);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }

                            finishPlayerTurn(300);
                        } else {
                            Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        int cp = redPieces[1].getCurrentPosition();
                        int np = cp + diceValueForSeat(YOUR_POSITION);
                        Button btn = this.diceButtonSeat2Value2;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
                        params.width = tokenWidth;
                        params.height = tokenHeight;
                        btn.setX(leftGroups.get(cp).getX());
                        btn.setY(leftGroups.get(cp).getY());
                        if (np < leftGroups.size()) {
                            leftGroups.get(cp).removePlayer(10);
                            leftGroups.get(np).addPlayer(10);
                            redPieces[1].setCurrentPosition(np);
                            arrangeKukriAtPosition(300, cp, true);
                            animateButtonMove(btn, cp, np, leftGroups, false, eastStartX, eastStartY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(np).isCanKill() && leftGroups.get(np).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 2 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", getSeatIndexForPiece(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 1);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }

                            // Only an entry or a move that fits the path ends the turn for this
                            // token. An overshooting tap leaves the turn open.
                            finishPlayerTurn(300);
                        }
                    }
                }

            });

            diceButtonSeat2Value3.setOnClickListener(view -> {

                if (!redPieces[2].isReachHome() && redPieces[2].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    if ((SystemClock.elapsedRealtime() - lastClickTime2) < 400) return;
                    lastClickTime2 = SystemClock.elapsedRealtime();
                    logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 3 ::::: " + redPieces[2].isReachHome() + " " + !redPieces[2].canKukriMove(diceValueForSeat(YOUR_POSITION)) + " " + redPieces[2].toString());
                    if (!redPieces[2].getIsMoved()) {
                        if (diceValueForSeat(YOUR_POSITION) == 6) {
                            Button btn = this.diceButtonSeat2Value3;
                            redPieces[2].setCurrentPosition(1);
                            leftGroups.get(1).addPlayer(11);
                            animateButtonMove(btn, eastBaseX, eastBaseY, leftGroups, true, eastBaseX, eastBaseY, 300);

                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(1).isCanKill() && leftGroups.get(1).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 3 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", getSeatIndexForPiece(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 2);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }

                            finishPlayerTurn(300);

                        } else {
                            Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        int cp = redPieces[2].getCurrentPosition();
                        int np = cp + diceValueForSeat(YOUR_POSITION);
                        Button btn = this.diceButtonSeat2Value3;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
                        params.width = tokenWidth;
                        params.height = tokenHeight;
                        btn.setX(leftGroups.get(cp).getX());
                        btn.setY(leftGroups.get(cp).getY());

                        if (np < leftGroups.size()) {
                            leftGroups.get(cp).removePlayer(11);
                            leftGroups.get(np).addPlayer(11);
                            redPieces[2].setCurrentPosition(np);
                            arrangeKukriAtPosition(300, cp, true);
                            animateButtonMove(btn, cp, np, leftGroups, false, eastBaseX, eastBaseY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(np).isCanKill() && leftGroups.get(np).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 3 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", getSeatIndexForPiece(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 2);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }
                        }

                        // Runs after a move and also when np overshoots the path.
                        finishPlayerTurn(300);
                    }
                }

            });

            diceButtonSeat2Value4.setOnClickListener(view -> {

                if (!redPieces[3].isReachHome() && redPieces[3].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    if ((SystemClock.elapsedRealtime() - lastClickTime2) < 400) return;
                    lastClickTime2 = SystemClock.elapsedRealtime();
                    logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 4 ::::: " + redPieces[3].isReachHome() + " " + !redPieces[3].canKukriMove(diceValueForSeat(YOUR_POSITION)) + " " + redPieces[3].toString());
                    if (!redPieces[3].getIsMoved()) {
                        if (diceValueForSeat(YOUR_POSITION) == 6) {
                            Button btn = this.diceButtonSeat2Value4;
                            animateButtonMove(btn, eastHomeX, eastHomeY, leftGroups, true, eastHomeX, eastHomeY, 300);
                            redPieces[3].setCurrentPosition(1);
                            leftGroups.get(1).addPlayer(12);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(1).isCanKill() && leftGroups.get(1).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 4 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", getSeatIndexForPiece(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }

                                obj.put("kukari", 3);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }

                            finishPlayerTurn(300);
                        } else {
                            Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        int cp = redPieces[3].getCurrentPosition();
                        int np = cp + diceValueForSeat(YOUR_POSITION);
                        Button btn = this.diceButtonSeat2Value4;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
                        params.width = tokenWidth;
                        params.height = tokenHeight;
                        btn.setX(leftGroups.get(cp).getX());
                        btn.setY(leftGroups.get(cp).getY());

                        if (np < leftGroups.size()) {
                            leftGroups.get(cp).removePlayer(12);
                            leftGroups.get(np).addPlayer(12);
                            redPieces[3].setCurrentPosition(np);
                            arrangeKukriAtPosition(300, cp, true);
                            animateButtonMove(btn, cp, np, leftGroups, false, eastHomeX, eastHomeY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(np).isCanKill() && leftGroups.get(np).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 4 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", getSeatIndexForPiece(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 3);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }
                        }

                        // Runs after a move and also when np overshoots the path.
                        finishPlayerTurn(300);
                    }
                }

            });
            // highlight every token that can move with the current dice value
            ArrayList<PlayerSeat> movableSeats = new ArrayList<>();
            // Each token is checked in its own try, so a failure for one still lets the others be
            // highlighted. One such failure is a background that is not an AnimationDrawable.
            // rollAnimation ends up holding only the last animation started.
            try {
                if (redPieces[0].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    movableSeats.add(redPieces[0]);
                    diceButtonSeat2Value1.setBackgroundResource(com.bros.block.R.drawable.turbo_one_selected_anim);
                    rollAnimation = (AnimationDrawable) diceButtonSeat2Value1.getBackground();
                    rollAnimation.start();
                    diceButtonSeat2Value1.bringToFront();
                }


            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            try {
                if (redPieces[1].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    movableSeats.add(redPieces[1]);
                    diceButtonSeat2Value2.setBackgroundResource(com.bros.block.R.drawable.turbo_one_selected_anim);
                    rollAnimation = (AnimationDrawable) diceButtonSeat2Value2.getBackground();
                    rollAnimation.start();
                    diceButtonSeat2Value2.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            try {
                if (redPieces[2].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    movableSeats.add(redPieces[2]);
                    diceButtonSeat2Value3.setBackgroundResource(com.bros.block.R.drawable.turbo_one_selected_anim);
                    rollAnimation = (AnimationDrawable) diceButtonSeat2Value3.getBackground();
                    rollAnimation.start();
                    diceButtonSeat2Value3.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            try {
                if (redPieces[3].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    movableSeats.add(redPieces[3]);
                    diceButtonSeat2Value4.setBackgroundResource(com.bros.block.R.drawable.turbo_one_selected_anim);
                    rollAnimation = (AnimationDrawable) diceButtonSeat2Value4.getBackground();
                    rollAnimation.start();
                    diceButtonSeat2Value4.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            logDebug("MOVABLE KUKRIs FOR PLAYER arrayOf([POSITION, ID]) => " + movableSeats.toString());
            if (movableSeats.size() > 0) {
                for (PlayerSeat movableSeat : movableSeats) {
                    // The bounce moves the token scaleWidth(-7) on the y axis, which is upward,
                    // for 300 ms each way. It uses overshoot tension 5 and repeats in reverse
                    // until cleared. A fresh animation is built for each movable token.
                    Animation an_upDown = new TranslateAnimation(0, 0, 0, scaleWidth(-7));
                    an_upDown.setDuration(300);
                    OvershootInterpolator interpolator = new OvershootInterpolator(5);
                    an_upDown.setInterpolator(interpolator);
                    an_upDown.setRepeatCount(Animation.INFINITE);
                    an_upDown.setRepeatMode(Animation.REVERSE);
                    an_upDown.setFillAfter(false);
                    // Seat ids 9 to 12 belong to buttons 1 to 4, the same ids added to the path
                    // squares when those tokens move.
                    if (movableSeat.getId() == 9) {
                        logDebug("_TEST MOVABLE KUKRI 1 " + movableSeats.toString());
                        // Any running animation is cleared first so that a bounce from an earlier
                        // call does not stay on the button.
                        if (diceButtonSeat2Value1.getAnimation() != null) diceButtonSeat2Value1.clearAnimation();
                        // Posted to the button's queue, so the bounce starts after this method
                        // returns and the new background is already set.
                        diceButtonSeat2Value1.post(() -> {
                            diceButtonSeat2Value1.startAnimation(an_upDown);
                            diceButtonSeat2Value1.bringToFront();
                        });
                    }
                    if (movableSeat.getId() == 10) {
                        logDebug("_TEST MOVABLE KUKRI 2 " + movableSeats.toString());
                        if (diceButtonSeat2Value2.getAnimation() != null) diceButtonSeat2Value2.clearAnimation();
                        diceButtonSeat2Value2.post(() -> {
                            diceButtonSeat2Value2.startAnimation(an_upDown);
                            diceButtonSeat2Value2.bringToFront();
                        });
                    }
                    if (movableSeat.getId() == 11) {
                        logDebug("_TEST MOVABLE KUKRI 3 " + movableSeats.toString());
                        if (diceButtonSeat2Value3.getAnimation() != null) diceButtonSeat2Value3.clearAnimation();
                        diceButtonSeat2Value3.post(() -> {
                            diceButtonSeat2Value3.startAnimation(an_upDown);
                            diceButtonSeat2Value3.bringToFront();
                        });
                    }
                    if (movableSeat.getId() == 12) {
                        logDebug("_TEST MOVABLE KUKRI 4 " + movableSeats.toString());
                        if (diceButtonSeat2Value4.getAnimation() != null) diceButtonSeat2Value4.clearAnimation();
                        diceButtonSeat2Value4.post(() -> {
                            diceButtonSeat2Value4.startAnimation(an_upDown);
                            diceButtonSeat2Value4.bringToFront();
                        });
                    }
                }
            }

            // no token can move: hand the turn over right away
            if (movableSeats.size() == 0) {
                finishPlayerTurn(300);
            }

        }


    }

    /**
     * Returns the path node under the token whose view id matches. Only seats whose collectFlags
     * entry is set are searched. Returns null when nothing matches or when a lookup throws, for
     * example on a position outside the seat's path.
     */
    public final PathNode getTokenByViewId(int id) {
        try {
            if (collectFlags[seatIndexC]) {
                for (PlayerSeat token : pieceSetC) {
                    if (token != null && token.getId() == id) return playerList.get(token.getCurrentPosition());
                }
            }
            if (collectFlags[seatIndexD]) {
                for (PlayerSeat token : bluePieces) {
                    if (token != null && token.getId() == id)
                        return playerMovesX.get(token.getCurrentPosition());
                }
            }
            if (collectFlags[currentTurnIndex]) {
                for (PlayerSeat token : redPieces) {
                    if (token != null && token.getId() == id)
                        return leftGroups.get(token.getCurrentPosition());
                }
            }
            if (collectFlags[seatIndexB]) {
                for (PlayerSeat token : greenPieces) {
                    if (token != null && token.getId() == id)
                        return bottomGroups.get(token.getCurrentPosition());
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    public final void moveKukri(String msg) {
        logDebug(" moveUserKukri CURRENT TURN : " + seatHasPlayed[currentTurnIndex] + " " + seatHasPlayed[seatIndexD] + " " + seatHasPlayed[seatIndexC] + " " + seatHasPlayed[seatIndexB]);
        try {
            JSONObject jSONObject = new JSONObject(msg);
            // pendingMoves is replaced only when the message carries tbdata. Otherwise the
            // previous array is kept.
            if (jSONObject.getJSONObject("data").has("tbdata"))
                pendingMoves = jSONObject.getJSONObject("data").getJSONArray("tbdata");
            int seatIndex = jSONObject.getJSONObject("data").getInt("si");
            // Moves for the seat held in currentTurnIndex are ignored here. All moves are ignored
            // while canMoveTokenAnimation is false.
            if (seatIndex == currentTurnIndex || !canMoveTokenAnimation) {
                logDebug("return from moveUserKukri SEAT INDEX : " + seatIndex + " isCanMoveTokenAnimation " + canMoveTokenAnimation);
                return;
            }
            int diceValue = jSONObject.getJSONObject("data").getInt("dv");
            int finalPosition = jSONObject.getJSONObject("data").getInt("fp");
            // dv is zero-based as well, so a dv of 3 is shown as a face of 4.
            setDiceValue(diceValue + 1, seatIndex);
            // kukari indexes the four-slot piece arrays directly, so it is expected to be 0 to 3.
            int kukariIndex = jSONObject.getJSONObject("data").getInt("kukari");
            // If the seat matches none of the four index fields, this stays an array of nulls and
            // no token is moved below.
            PlayerSeat[] pieceSets = new PlayerSeat[4];
            ArrayList<PathNode> playerMoves = null;
            Button diceButton = null;
            // Token ids are unique across seats: 1–4 for seatIndexC, 5–8 for seatIndexB, 9–12 for
            // currentTurnIndex and 13–16 for seatIndexD. Path nodes store these ids.
            int pieceIndex = 0;
            // The delay also serves as the seat code 100, 200, 300 or 400 that is passed to
            // arrangeKukriAtPosition.
            int animationDelay = 0;
            int startX = 0, startY = 0;

            if (seatIndex == currentTurnIndex) {
                pieceSets = redPieces;
                playerMoves = leftGroups;
                animationDelay = 300;
                if (kukariIndex == 0) {
                    pieceIndex = 9;
                    startX = eastExitX;
                    startY = eastExitY;
                    diceButton = diceButtonSeat2Value1;
                } else if (kukariIndex == 1) {
                    pieceIndex = 10;
                    startX = eastStartX;
                    startY = eastStartY;
                    diceButton = diceButtonSeat2Value2;
                } else if (kukariIndex == 2) {
                    pieceIndex = 11;
                    startX = eastBaseX;
                    startY = eastBaseY;
                    diceButton = diceButtonSeat2Value3;
                } else if (kukariIndex == 3) {
                    pieceIndex = 12;
                    startX = eastHomeX;
                    startY = eastHomeY;
                    diceButton = diceButtonSeat2Value4;
                }
            } else if (seatIndex == seatIndexC) {
                pieceSets = pieceSetC;
                playerMoves = playerList;
                animationDelay = 100;
                if (kukariIndex == 0) {
                    pieceIndex = 1;
                    startX = button100AX;
                    startY = button100AY;
                    diceButton = button100A;
                } else if (kukariIndex == 1) {
                    pieceIndex = 2;
                    startX = button100BX;
                    startY = button100BY;
                    diceButton = button100B;
                } else if (kukariIndex == 2) {
                    pieceIndex = 3;
                    startX = button100CX;
                    startY = button100CY;
                    diceButton = button100C;
                } else if (kukariIndex == 3) {
                    pieceIndex = 4;
                    startX = button100DX;
                    startY = button100DY;
                    diceButton = button100D;
                }
            } else if (seatIndex == seatIndexB) {
                pieceSets = greenPieces;
                playerMoves = bottomGroups;
                animationDelay = 200;
                if (kukariIndex == 0) {
                    pieceIndex = 5;
                    startX = button200AX;
                    startY = button200AY;
                    diceButton = button200A;
                } else if (kukariIndex == 1) {
                    pieceIndex = 6;
                    startX = button200BX;
                    startY = button200BY;
                    diceButton = button200B;
                } else if (kukariIndex == 2) {
                    pieceIndex = 7;
                    startX = button200CX;
                    startY = button200CY;
                    diceButton = button200C;
                } else if (kukariIndex == 3) {
                    pieceIndex = 8;
                    startX = button200DX;
                    startY = button200DY;
                    diceButton = actionButton;
                }
            } else if (seatIndex == seatIndexD) {
                pieceSets = bluePieces;
                playerMoves = playerMovesX;
                animationDelay = 400;
                if (kukariIndex == 0) {
                    pieceIndex = 13;
                    startX = button400AX;
                    startY = button400AY;
                    diceButton = button400A;
                } else if (kukariIndex == 1) {
                    pieceIndex = 14;
                    startX = button400BX;
                    startY = button400BY;
                    diceButton = button400B;
                } else if (kukariIndex == 2) {
                    pieceIndex = 15;
                    startX = button400CX;
                    startY = button400CY;
                    diceButton = button400C;
                } else if (kukariIndex == 3) {
                    pieceIndex = 16;
                    startX = button400DX;
                    startY = button400DY;
                    diceButton = button400D;
                }
            }
            logDebug("DDDDDDDD Move Kukri of player 2 ::: " + pieceIndex + " " + startX + " " + startY + " ");

            // If the token already stands on fp + 1, this move was applied before, so the repeat
            // is dropped without animating it again.
            if (pieceSets[kukariIndex] != null && pieceSets[kukariIndex].getCurrentPosition() == finalPosition + 1) {
                logDebug("Duplicate MUK returning");
                return;
            }
            if (diceButton != null && pieceSets[kukariIndex] != null) {
                if (null != diceButton.getAnimation()) {
                    diceButton.clearAnimation();
                }
                // A token that has never moved leaves its start slot and always lands on path
                // index 1, whatever fp says.
                if (!pieceSets[kukariIndex].getIsMoved()) {
                    animateButtonMove(diceButton, startX, startY, playerMoves, true, startX, startY, animationDelay);
                    pieceSets[kukariIndex].setCurrentPosition(1);
                    playerMoves.get(1).addPlayer(pieceIndex);
                } else {
                    int currentPosition = pieceSets[kukariIndex].getCurrentPosition();
                    // The message's fp is zero-based while stored positions are one-based, so an
                    // fp of 5 puts the token on path index 6.
                    int destinationPosition = finalPosition + 1;
                    logDebug("DDDDDDDD Move Kukri of player 2 ::: " + pieceIndex + " " + startX + " " + startY + " op : " + currentPosition + " cp : " + destinationPosition);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) diceButton.getLayoutParams();
                    params.width = tokenWidth;
                    params.height = tokenHeight;
                    // Snap the button onto its current node first, so the animation starts from
                    // the board position and not from wherever the view was left.
                    diceButton.setX(playerMoves.get(currentPosition).getX());
                    diceButton.setY(playerMoves.get(currentPosition).getY());
                    // A destination at or past the end of this seat's path leaves the token, its
                    // node membership and its position unchanged.
                    if (destinationPosition < playerMoves.size()) {
                        // Node membership is updated before the old node is rearranged, so the
                        // layout computed there no longer counts the departing token.
                        playerMoves.get(currentPosition).removePlayer(pieceIndex);
                        playerMoves.get(destinationPosition).addPlayer(pieceIndex);
                        pieceSets[kukariIndex].setCurrentPosition(destinationPosition);
                        ErrorLogger.log("Playing Resizing happening now in MUK");
                        arrangeKukriAtPosition(animationDelay, currentPosition, true);
                        ErrorLogger.log("Playing Resizing Done. Starting Animation now");
                        animateButtonMove(diceButton, currentPosition, destinationPosition, playerMoves, false, startX, startY, animationDelay);
                        ErrorLogger.log("Playing Resizing Done. Animation also done");
                    }
                }
            }

            // Once the countdown has finished, positions are written straight from the message
            // again and that seat's score views are refreshed. This happens even when the
            // destination fell off the path above.
            if (countdownFinished) {
                try {
                    int seatIndex2 = jSONObject.getJSONObject("data").getInt("si");
                    int kukariIndex2 = jSONObject.getJSONObject("data").getInt("kukari");
                    int finalPosition2 = jSONObject.getJSONObject("data").getInt("fp");
                    if (seatIndex2 == currentTurnIndex) {
                        redPieces[kukariIndex2].setCurrentPosition(finalPosition2 + 1);
                        refreshScoreViews(300);
                    } else if (seatIndex2 == seatIndexC) {
                        pieceSetC[kukariIndex2].setCurrentPosition(finalPosition2 + 1);
                        refreshScoreViews(100);
                    } else if (seatIndex2 == seatIndexB) {
                        greenPieces[kukariIndex2].setCurrentPosition(finalPosition2 + 1);
                        refreshScoreViews(200);
                    } else if (seatIndex2 == seatIndexD) {
                        bluePieces[kukariIndex2].setCurrentPosition(finalPosition2 + 1);
                        refreshScoreViews(400);
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    // Scales a value designed for the 1280 reference size
    public final int scaleWidth(int value) {
        // Multiplying before dividing keeps integer precision. On a 1920-wide screen, 640 scales
        // to 960.
        return gameManager.screenWidth * value / 1280;
    }

    public final void processIntentExtras() {
        try {
            // A GTI extra takes precedence: only its table id is emitted and the other extras are
            // ignored.
            String gtiData = getIntent().getStringExtra("GTI");
            if (gtiData != null) {
                String tableId = new JSONObject(gtiData).getJSONObject("data").getString("_id");
                JSONObject eventData = new JSONObject();
                eventData.put("tbid", tableId);
                AnalyticsLogger.emit(eventData, "GTI");
                return;
            }
            String data = getIntent().getStringExtra("data");
            String eventName = getIntent().getStringExtra("en");
            // When data is present, en is expected to be non-null too, because it is compared
            // before anything is emitted.
            if (data != null) {
                if (eventName.contentEquals("CREATE_PWF_TABLE")) {
                    showWaitDialog(getResources().getString(com.bros.block.R.string.please_wait));
                }
                AnalyticsLogger.emit(new JSONObject(data), eventName);
            } else if (eventName != null) {
                AnalyticsLogger.emit(new JSONObject(), eventName);
            } else {
                // With none of the extras present, the table is released and reset. The same
                // happens when an extra fails to parse.
                releaseResources();
                closeScreen();
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            releaseResources();
            closeScreen();
        }
    }

    // Scales a value designed for the 720 reference size
    public final int scaleHeight(int value) {
        // On a 1080-high screen, 72 scales to 108.
        return gameManager.screenHeight * value / 720;
    }

    public final void showWinnerScreen(String message, String en) {
        // Timers, handlers and the loading dialog are torn down before the wait dialog is shown.
        releaseResources();
        showWaitDialog(en);
        try {
            JSONObject data = new JSONObject(message).optJSONObject("data");
            // Without a data object the method returns with the wait dialog still up and no result
            // screen launched.
            if (data == null) {
                return;
            }
            String mttId = data.optString("mttid");
            // isMtt is only ever set to true here and is never cleared.
            if (MttUtils.isValid(mttId) && MttUtils.isActive(mttId)) {
                isMtt = true;
            }
            Intent finalIntent;
            // Only the presence of rpi.isRoundWon is checked, not its value. The isMtt extra is
            // added only for the turbo winner screen.
            if (data.has("rpi") && data.getJSONObject("rpi").has("isRoundWon")) {
                finalIntent = new Intent(PlayingScreenTurbo.this, RoundWinnerActivity.class);
            } else {
                finalIntent = new Intent(PlayingScreenTurbo.this, ActivityTurboWinner.class);
                finalIntent.putExtra("isMtt", isMtt);
            }
            finalIntent.putExtra("gameName", Constants.GAME_NAME.TURBO.name());
            finalIntent.putExtra("data", message);
            finalIntent.putExtra("isOnline", true);
            finalIntent.putExtra("shareCode", shareCode);
            finalIntent.putExtra("isLudoMode", true);

            final Intent finalIntentFinal = finalIntent;
            // A fresh Handler is used because releaseResources has just cleared and nulled
            // handler3 and timerHandler. The game manager is released only right before the result
            // screen launches, 2 seconds later.
            new Handler().postDelayed(() -> {
                gameManager.release();
                openActivity(finalIntentFinal, true);
            }, 2000L);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public final void loadSeatTokens(int seatIndex, JSONArray moveData) {
        int i;
        // A null array is treated as empty. An empty array is padded in place with four zeros, one
        // per token, so a caller's empty array is changed too.
        if (moveData == null) {
            moveData = new JSONArray();
        }
        if (moveData.length() < 1) {
            moveData.put(0);
            moveData.put(0);
            moveData.put(0);
            moveData.put(0);
        }
        try {
            // Each seat's tokens are laid out only once. The flag is set after the rearrangement,
            // so if anything throws, the seat can be tried again.
            if (!pieceHighlighted[seatIndex]) {
                movePieces(moveData, seatIndex);
                if (seatIndex == currentTurnIndex) {
                    // Only nodes holding at least one token are rearranged, using the seat's code.
                    for (i = 0; i < leftGroups.size(); i++) {
                        if (leftGroups.get(i).getPlayers().size() > 0) {
                            arrangeKukriAtPosition(300, i, false);
                        }
                    }
                } else if (seatIndex == seatIndexC) {
                    for (i = 0; i < playerList.size(); i++) {
                        if (playerList.get(i).getPlayers().size() > 0) {
                            arrangeKukriAtPosition(100, i, false);
                        }
                    }
                } else if (seatIndex == seatIndexB) {
                    for (i = 0; i < bottomGroups.size(); i++) {
                        if (bottomGroups.get(i).getPlayers().size() > 0) {
                            arrangeKukriAtPosition(200, i, false);
                        }
                    }
                } else if (seatIndex == seatIndexD) {
                    for (i = 0; i < playerMovesX.size(); i++) {
                        if (playerMovesX.get(i).getPlayers().size() > 0) {
                            arrangeKukriAtPosition(400, i, false);
                        }
                    }
                }
                // Stacking order is re-sorted after every occupied node of the seat has been
                // arranged.
                sortPlayersZOrder(0, -1);
                pieceHighlighted[seatIndex] = true;
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void stopHandler() {
        // After this runs, handler3 is null, so any later use must check for null. A second call
        // does nothing.
        Handler handler = this.handler3;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler3 = null;
        }
    }

    public final void updateTurnHighlight(int turn) {
        // -1 hides the progress bars but leaves the seat backgrounds as they were. Any value other
        // than -1, 100, 200, 300 or 400 changes nothing.
        if (turn == -1) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        } else if (turn == 100) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            bottomLeftBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_yellow_);
            bottomRightBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_green_);
            blueSeatLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_blue);
            playerPanel.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_red_glow);
        } else if (turn == 200) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            bottomLeftBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_yellow_);
            bottomRightBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_green_glow);
            blueSeatLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_blue);
            playerPanel.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_red_);
        } else if (turn == 300) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            bottomLeftBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_yellow_glow);
            bottomRightBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_green_);
            blueSeatLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_blue);
            playerPanel.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_red_);
        } else if (turn == 400) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            bottomLeftBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_yellow_);
            bottomRightBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_green_);
            blueSeatLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_blue_glow);
            playerPanel.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_red_);
        }
    }

    public final void releaseResources() {
        // The board is locked first, so it stays locked even if cancelling a timer throws.
        boardLocked = true;
        try {
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }

            if (finishTimer != null) {
                finishTimer.cancel();
                finishTimer = null;
            }
            GameTimers.cancelAll();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // This handler is static on GamePlaySuperActivity, so clearing and nulling it affects
        // every screen that shares it.
        Handler sharedHandler = GamePlaySuperActivity.gameHandler;
        if (sharedHandler != null) {
            sharedHandler.removeCallbacksAndMessages(null);
            GamePlaySuperActivity.gameHandler = null;
        }
        Handler handler = timerHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
        // A failed dismiss is only logged, so the handler and queue cleanup below still runs.
        // Because each field is nulled once cleaned up, a repeat call only cancels GameTimers and
        // clears the queue again.
        try {
            if (gameState != null) {
                gameState.dismiss();
                gameState = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        stopHandler();
        timerTaskHolder.clear();
    }

    public final void animatePopUp(boolean show, int turn) {
        // The turn is recorded even when the popup is being hidden.
        lastResultCode = turn;
        if (show) {
            // isPopupShown changes as soon as the animation is started, not when it ends.
            isPopupShown = true;
            int animId = isPopupAtTop ? com.bros.block.R.anim.pop_up_in_top : com.bros.block.R.anim.pop_up_in_bottom;
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animId);
            boardOverlay.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    PlayingScreenTurbo.getBoardOverlay(PlayingScreenTurbo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // The overlay becomes visible only when the in-animation begins.
                    PlayingScreenTurbo.getBoardOverlay(PlayingScreenTurbo.this).setVisibility(View.VISIBLE);
                }
            });
        } else {
            isPopupShown = false;
            int animId = isPopupAtTop ? com.bros.block.R.anim.pop_up_out_top : com.bros.block.R.anim.pop_up_out_bottom;
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animId);
            boardOverlay.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay is hidden only after the out-animation ends, so it stays visible
                    // while it slides away.
                    PlayingScreenTurbo.getBoardOverlay(PlayingScreenTurbo.this).setVisibility(View.GONE);
                    PlayingScreenTurbo.getBoardOverlay(PlayingScreenTurbo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    public final void releaseWakeLock() {
        try {
            // Releasing a wake lock that is not held throws, hence the isHeld check.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                DebugLog.log("PlayingScreenTurbo", "_WAKELOCK RELEASE WAKELOCK");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Shows or hides playerPanel with a pop animation. The top variants are used while diceRolling
     * is true and the bottom variants otherwise. inviteEnabled records the result so callers can
     * tell whether the panel is up.
     */
    public final void togglePopup(boolean shouldShow, int i) {
        Animation anim;
        if (shouldShow) {
            inviteEnabled = true;
            int resid = diceRolling ? com.bros.block.R.anim.pop_up_in_top : com.bros.block.R.anim.pop_up_in_bottom;
            // The panel is made visible before the animation starts so the in-animation is drawn
            // from its first frame.
            playerPanel.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(getApplicationContext(), resid);
            playerPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getPlayerPanel(PlayingScreenTurbo.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getPlayerPanel(PlayingScreenTurbo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            inviteEnabled = false;
            int resid = diceRolling ? com.bros.block.R.anim.pop_up_out_top : com.bros.block.R.anim.pop_up_out_bottom;
            // The panel is hidden at once and again when the out-animation ends. It ends INVISIBLE
            // and keeps its layout space, and clearAnimation drops the finished animation from the
            // view.
            playerPanel.setVisibility(View.INVISIBLE);
            anim = AnimationUtils.loadAnimation(getApplicationContext(), resid);
            playerPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getPlayerPanel(PlayingScreenTurbo.this).setVisibility(View.INVISIBLE);
                    getPlayerPanel(PlayingScreenTurbo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    // Resolves a piece landing on a cell: kills a lone opponent piece on the same cell, else just places it
    public void handlePlayerTurn(int key, int counter) {
        logDebug("AAAAA Player Turn => " + key + " at " + counter);
        logDebug("AAAAA threePath => " + playerList.toString());
        logDebug("AAAAA onePath => " + leftGroups.toString());
        logDebug("AAAAA twoPath => " + playerMovesX.toString());
        logDebug("AAAAA fourPath => " + bottomGroups.toString());
        int index = -1;
        ArrayList<Integer> kApath = new ArrayList<>();
        boolean killCheck = false;
        // Key 100 takes the landing cell from playerList, 300 from leftGroups, 400 from
        // playerMovesX and 200 from bottomGroups. Any other key runs no branch and goes straight
        // to the placement at the end. counter must be a valid index into the chosen list.
        if (key == 100){
            logDebug("QQQ THREE TEAM ::::::::::::: "+playerList.get(counter).isCanKill());
            // A cell that cannot kill, or that already holds two or more pieces, never removes
            // anything. The piece is just placed and stacked, and the method returns before the
            // opponent scan.
            if (!playerList.get(counter).isCanKill() || playerList.get(counter).getPlayers().size() >= 2){
                arrangeKukriAtPosition(key, counter, false);
                sortPlayersZOrder(counter, key);
                // The move sound is never played for counter 1.
                if ((!playerList.get(counter).isCanKill() || playerList.get(counter).getPlayers().size() >= 2) && playSounds && !boardLocked && counter != 1) {
                    SoundPlayer.playMoveSound();
                }
                return;
            }else {
                // The other three lists are scanned for nodes equal to the landing node, and every
                // piece on each match is collected. index ends up as the position of the last
                // match, in whichever list it was found.
                for (int i = 0; i < leftGroups.size(); i++){
                    if (playerList.get(counter).equals(leftGroups.get(i))){
                        for (int j = 0; j < leftGroups.get(i).getPlayers().size(); j++){
                            // Pieces are stored untyped and cast here, so a non-Integer entry
                            // throws ClassCastException.
                            kApath.add((Integer) leftGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                for (int i = 0; i < playerMovesX.size(); i++){
                    if (playerList.get(counter).equals(playerMovesX.get(i))){
                        for (int j = 0; j < playerMovesX.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerMovesX.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                for (int i = 0; i < bottomGroups.size(); i++){
                    if (playerList.get(counter).equals(bottomGroups.get(i))){
                        for (int j = 0; j < bottomGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) bottomGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                // Exactly one collected piece is removed as a kill. Two or more opposing pieces
                // block the kill and only the move sound plays. With none, the piece is placed
                // normally below.
                if (kApath.size() == 1){
                    removePlayerAnimated(kApath.get(0), index);
                    killCheck = true;
                }else if (kApath.size() > 1) {
                    if (playSounds && !boardLocked && counter != 1) {
                        SoundPlayer.playMoveSound();
                    }
                }
            }

        }
        else if (key == 300) {
            // This is the same rule as key 100, checked against leftGroups with the other three
            // lists as opponents.
            if (!leftGroups.get(counter).isCanKill() || leftGroups.get(counter).getPlayers().size() >= 2){
                arrangeKukriAtPosition(key,counter, false);
                sortPlayersZOrder(counter, key);
                if ((!leftGroups.get(counter).isCanKill() || leftGroups.get(counter).getPlayers().size() >= 2) && playSounds && !boardLocked && counter != 1) {
                    SoundPlayer.playMoveSound();
                }
                return;
            }else{
                // If the landing node matches in more than one list, kApath mixes their pieces and
                // index refers only to the last list scanned.
                for (int i = 0; i < playerList.size(); i++){
                    if (leftGroups.get(counter).equals(playerList.get(i))){
                        for (int j = 0; j < playerList.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerList.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                for (int i = 0; i < playerMovesX.size(); i++){
                    if (leftGroups.get(counter).equals(playerMovesX.get(i))){
                        for (int j = 0; j < playerMovesX.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerMovesX.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                for (int i = 0; i < bottomGroups.size(); i++){
                    if (leftGroups.get(counter).equals(bottomGroups.get(i))){
                        for (int j = 0; j < bottomGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) bottomGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                logDebug("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU KUKRI ARRAY  ONE "+kApath.toString());
                if (kApath.size() == 1){
                    removePlayerAnimated(kApath.get(0), index);
                    killCheck = true;
                }else if (kApath.size() > 1) {
                    if (playSounds && !boardLocked && counter != 1) {
                        SoundPlayer.playMoveSound();
                    }
                }
            }

        }
        else if (key == 400){
            // This is the same rule as key 100, checked against playerMovesX.
            if (!playerMovesX.get(counter).isCanKill() || playerMovesX.get(counter).getPlayers().size() >= 2){
                arrangeKukriAtPosition(key, counter, false);
                sortPlayersZOrder(counter, key);
                if ((!playerMovesX.get(counter).isCanKill() || playerMovesX.get(counter).getPlayers().size() >= 2) && !boardLocked && counter != 1) {
                    SoundPlayer.playMoveSound();
                }
                return;
            } else {
                for (int i = 0; i < playerList.size(); i++){
                    if (playerMovesX.get(counter).equals(playerList.get(i))){
                        for (int j = 0; j < playerList.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerList.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                for (int i = 0; i < leftGroups.size(); i++){
                    if (playerMovesX.get(counter).equals(leftGroups.get(i))){
                        for (int j = 0; j < leftGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) leftGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                for (int i = 0; i < bottomGroups.size(); i++){
                    if (playerMovesX.get(counter).equals(bottomGroups.get(i))){
                        for (int j = 0; j < bottomGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) bottomGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                if (kApath.size() == 1){
                    removePlayerAnimated(kApath.get(0), index);
                    killCheck = true;
                }else if (kApath.size() > 1) {
                    if (isAppInBackground() && !boardLocked && counter != 1) {
                        SoundPlayer.playMoveSound();
                    }
                }
            }

        }
        else if (key == 200){
            // This is the same rule as key 100, checked against bottomGroups.
            if (!bottomGroups.get(counter).isCanKill() || bottomGroups.get(counter).getPlayers().size() >= 2){
                arrangeKukriAtPosition(key,counter, false);
                sortPlayersZOrder(counter, key);
                if ((!bottomGroups.get(counter).isCanKill() || bottomGroups.get(counter).getPlayers().size() >= 2) && isAppInBackground() && !boardLocked && counter != 1) {
                    SoundPlayer.playMoveSound();
                }
                return;
            } else {
                for (int i = 0; i < playerList.size(); i++){
                    if (bottomGroups.get(counter).equals(playerList.get(i))){
                        for (int j = 0; j < playerList.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerList.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                for (int i = 0; i < leftGroups.size(); i++){
                    if (bottomGroups.get(counter).equals(leftGroups.get(i))){
                        for (int j = 0; j < leftGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) leftGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                for (int i = 0; i < playerMovesX.size(); i++){
                    if (bottomGroups.get(counter).equals(playerMovesX.get(i))){
                        for (int j = 0; j < playerMovesX.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerMovesX.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                if (kApath.size() == 1){
                    removePlayerAnimated(kApath.get(0), index);
                    killCheck = true;
                }else if (kApath.size() > 1) {
                    if (isAppInBackground() && !boardLocked && counter != 1) {
                        SoundPlayer.playMoveSound();
                    }
                }
            }

        }

        // After a kill the piece is not arranged or z-sorted here, and only the kill sound plays.
        // In every other case that reaches this point, including zero or several opponents, the
        // piece is placed.
        if (!killCheck) {
            arrangeKukriAtPosition(key, counter, false);
            sortPlayersZOrder(counter, key);
        } else {
            if (isAppInBackground() && !boardLocked) {
                SoundPlayer.playKillSound();
            }
        }
    }

    /**
     * Stops the countdown timer and all ring animations, then hides the time-bank and board
     * overlays. Calling it again is harmless, because each step checks for state that is already
     * gone.
     */
    public final void stopAllTimers() {
        Timer timer = finishTimer;
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, so the field is set to null and a fresh
            // Timer must be created for the next countdown.
            timer.cancel();
            finishTimer = null;
        }
        // An animation is only cleared when one is attached to the view.
        if (cancelProgress.getAnimation() != null) {
            cancelProgress.clearAnimation();
        }
        if (bottomRing.getAnimation() != null) {
            bottomRing.clearAnimation();
        }
        if (bottomLeftTimeBankProgress.getAnimation() != null) {
            bottomLeftTimeBankProgress.clearAnimation();
        }
        if (bottomRightTimeBankProgress.getAnimation() != null) {
            bottomRightTimeBankProgress.clearAnimation();
        }

        topLeftTimeBankLayout.setVisibility(View.INVISIBLE);
        bottomPanel2.setVisibility(View.INVISIBLE);
        bottomLeftTimeBankLayout.setVisibility(View.INVISIBLE);
        boardLayout2.setVisibility(View.INVISIBLE);
        // GONE removes the indicator from layout, while the panels above stay INVISIBLE and keep
        // their space.
        handImage.setVisibility(View.GONE);

        // The popup is only hidden when it is showing, so the out-animation never plays on a panel
        // that is already hidden.
        if (inviteEnabled) {
            togglePopup(false, -1);
        }
    }

    /**
     * Turns a seat back into an empty or departed slot. It rebuilds that seat's tokens, token
     * buttons and path. The seat is matched against D, then C, then B, and the first match wins. A
     * seat matching none of them still gets the highlight reset, the popup close, the board
     * refresh and the z-order sort.
     */
    public final void resetSeat(int seat, boolean flagInvite) {
        logDebug("INVITE PROBLEM ::: removeUSerData ::::: " + seat + " " + flagInvite);
        updateTurnHighlight(-1);
        if (inviteEnabled) {
            // The popup is closed only when inviting is enabled.
            togglePopup(false, -1);
        }
        if (seat == seatIndexD) {
            setUpOfflinePlayers(400);
            bottomFrame.setVisibility(View.INVISIBLE);
            // New PlayerSeat objects replace the old ones. Team 400 uses ids 13 to 16, team 100
            // uses 1 to 4 and team 200 uses 5 to 8, so ids stay distinct across teams.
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
            bottomProgress.setVisibility(View.INVISIBLE);
            topLeftTimeBankLayout.setVisibility(View.INVISIBLE);
            int tokenWidth = this.tokenWidth;
            int tokenHeight = this.tokenHeight;
            // The cast requires each token button to sit in a FrameLayout. Any other parent throws
            // ClassCastException. The params are changed in place.
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) button400A.getLayoutParams();
            params1.width = tokenWidth;
            params1.height = tokenHeight;
            // This uses the coordinates stored before this call, from the field initializers or an
            // earlier reset. The loop below recomputes them afterwards.
            button400A.setX(button400AX);
            button400A.setY(button400AY);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) button400B.getLayoutParams();
            params2.width = tokenWidth;
            params2.height = tokenHeight;
            button400B.setX(button400BX);
            button400B.setY(button400BY);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) button400C.getLayoutParams();
            params3.width = tokenWidth;
            params3.height = tokenHeight;
            button400C.setX(button400CX);
            button400C.setY(button400CY);
            FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) button400D.getLayoutParams();
            params4.width = tokenWidth;
            params4.height = tokenHeight;
            button400D.setX(button400DX);
            button400D.setY(button400DY);
            button400A.setVisibility(View.INVISIBLE);
            button400B.setVisibility(View.INVISIBLE);
            button400C.setVisibility(View.INVISIBLE);
            button400D.setVisibility(View.INVISIBLE);
            sessionManager.loadImage(this, "", avatarView4);
            playerMovesX = new ArrayList<>();
            // Every point is shifted by 43 before scaling.
            float offset = 43;
            // Scale the path; the second cell is where the tokens start
            for (int i = 0; i < coords400.length; i++) {
                PathNode cell = new PathNode();
                float nx = scaleX(coords400[i][0] + offset);
                float ny = coords400[i][1] + offset;
                // y is scaled by the same ratio as x, which is scaleToBoard(x+43) divided by
                // (x+43). For example, raw (100, 200) gives 143 and 243. If scaleToBoard(143) is
                // 286, the ratio is 2 and the cell is (286, 486). A raw x of -43 divides by zero,
                // which in float gives infinity or NaN instead of throwing.
                ny *= nx;
                ny /= coords400[i][0] + offset;
                cell.setX(nx);
                cell.setY(ny);
                playerMovesX.add(cell);
                if (i == 1) {
                    // All four tokens start stacked on cell 1. The float values are truncated to
                    // int.
                    button400AX = (int) nx;
                    button400AY = (int) ny;
                    button400BX = button400AX;
                    button400BY = button400AY;
                    button400CX = button400AX;
                    button400CY = button400AY;
                    button400DX = button400AX;
                    button400DY = button400AY;
                }
            }
            // Cells 1, 9, 14, 22, 27, 35, 40 and 48 get canKill set to false. The pattern repeats
            // every 13 cells. The path must have at least 49 points, or get throws
            // IndexOutOfBoundsException.
            playerMovesX.get(1).setCanKill(false);
            playerMovesX.get(9).setCanKill(false);
            playerMovesX.get(14).setCanKill(false);
            playerMovesX.get(22).setCanKill(false);
            playerMovesX.get(27).setCanKill(false);
            playerMovesX.get(35).setCanKill(false);
            playerMovesX.get(40).setCanKill(false);
            playerMovesX.get(48).setCanKill(false);
            // With flagInvite set, the seat is shown as left and its score as 0. Otherwise it
            // becomes an invite slot.
            if (flagInvite) {
                InviteHelper.markSeatLeft(badge400, avatarView4, overlay400, balanceText2, getString(R.string.left));
                playerLabel4.setText(Html.fromHtml("<big><b>0</big></b>"));
            } else {
                // All four badges are hidden here, not only this seat's.
                badge200.setVisibility(View.INVISIBLE);
                badge400.setVisibility(View.INVISIBLE);
                badge100.setVisibility(View.INVISIBLE);
                badgeLeft.setVisibility(View.INVISIBLE);
                balanceText2.setText(getString(R.string.invite));
                // The avatar becomes clickable so the empty seat can be tapped.
                avatarView4.setClickable(true);
            }
            for (int i = 0; i < 4; i++) {
                blueHomeIcons[i].setBackgroundResource(R.drawable.turbo_destiny_empty); // home icon
            }
        } else if (seat == this.seatIndexC) {
            // Team 100 does the same steps as team 400, using its own views, ids 1 to 4 and
            // coords100.
            setUpOfflinePlayers(100);
            contentFrame.setVisibility(View.INVISIBLE);
            topRightUserProgress.setVisibility(View.INVISIBLE);
            bottomPanel2.setVisibility(View.INVISIBLE);
            pieceSetC[0] = new PlayerSeat();
            pieceSetC[0].setId(1);
            pieceSetC[0].setTeam(100);
            pieceSetC[1] = new PlayerSeat();
            pieceSetC[1].setId(2);
            pieceSetC[1].setTeam(100);
            pieceSetC[2] = new PlayerSeat();
            pieceSetC[2].setId(3);
            pieceSetC[2].setTeam(100);
            pieceSetC[3] = new PlayerSeat();
            pieceSetC[3].setId(4);
            pieceSetC[3].setTeam(100);
            int tokenWidth = this.tokenWidth;
            int tokenHeight = this.tokenHeight;
            // The buttons take the coordinates stored before this call, and the loop below then
            // replaces them with cell 1.
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) button100A.getLayoutParams();
            params1.width = tokenWidth;
            params1.height = tokenHeight;
            button100A.setX(button100AX);
            button100A.setY(button100AY);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) button100B.getLayoutParams();
            params2.width = tokenWidth;
            params2.height = tokenHeight;
            button100B.setX(button100BX);
            button100B.setY(button100BY);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) button100C.getLayoutParams();
            params3.width = tokenWidth;
            params3.height = tokenHeight;
            button100C.setX(button100CX);
            button100C.setY(button100CY);
            FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) button100D.getLayoutParams();
            params4.width = tokenWidth;
            params4.height = tokenHeight;
            button100D.setX(button100DX);
            button100D.setY(button100DY);
            button100A.setVisibility(View.INVISIBLE);
            button100B.setVisibility(View.INVISIBLE);
            button100C.setVisibility(View.INVISIBLE);
            button100D.setVisibility(View.INVISIBLE);
            sessionManager.loadImage(this, "", avatarView2);
            playerList = new ArrayList<>();
            float offset = 43;
            for (int i = 0; i < coords100.length; i++) {
                PathNode cell = new PathNode();
                // The same offset and shared-ratio scaling as for team 400.
                float nx = scaleX(coords100[i][0] + offset);
                float ny = coords100[i][1] + offset;
                ny *= nx;
                ny /= coords100[i][0] + offset;
                cell.setX(nx);
                cell.setY(ny);
                playerList.add(cell);
                if (i == 1) {
                    button100AX = (int) nx;
                    button100AY = (int) ny;
                    button100BX = button100AX;
                    button100BY = button100AY;
                    button100CX = button100AX;
                    button100CY = button100AY;
                    button100DX = button100AX;
                    button100DY = button100AY;
                }
            }
            // These are the same eight canKill cells, so coords100 also needs at least 49 points.
            playerList.get(1).setCanKill(false);
            playerList.get(9).setCanKill(false);
            playerList.get(14).setCanKill(false);
            playerList.get(22).setCanKill(false);
            playerList.get(27).setCanKill(false);
            playerList.get(35).setCanKill(false);
            playerList.get(40).setCanKill(false);
            playerList.get(48).setCanKill(false);
            if (flagInvite) {
                InviteHelper.markSeatLeft(badge100, avatarView2, bottomSeatImage, balanceText, getString(R.string.left));
                balanceText2.setText(Html.fromHtml("<big><b>0</big></b>"));
            } else {
                // All four badges are hidden, not only this seat's.
                badge200.setVisibility(View.INVISIBLE);
                badge400.setVisibility(View.INVISIBLE);
                badge100.setVisibility(View.INVISIBLE);
                badgeLeft.setVisibility(View.INVISIBLE);
                balanceText.setText(getString(R.string.invite));
                balanceText.setVisibility(View.VISIBLE);
                bottomSeatImage.setVisibility(View.VISIBLE);
                avatarView2.setClickable(true);
            }
            for (int i = 0; i < 4; i++) {
                threeDestImages[i].setBackgroundResource(R.drawable.turbo_destiny_empty); // home icon
            }
        } else if (seat == this.seatIndexB) {
            // Team 200 does the same steps, using ids 5 to 8 and pieceCoordsA.
            setUpOfflinePlayers(200);
            bottomRightDiceBackdrop.setVisibility(View.INVISIBLE);
            timerRingA.setVisibility(View.INVISIBLE);
            boardLayout2.setVisibility(View.INVISIBLE);
            greenPieces[0] = new PlayerSeat();
            greenPieces[0].setId(5);
            greenPieces[0].setTeam(200);
            greenPieces[1] = new PlayerSeat();
            greenPieces[1].setId(6);
            greenPieces[1].setTeam(200);
            greenPieces[2] = new PlayerSeat();
            greenPieces[2].setId(7);
            greenPieces[2].setTeam(200);
            greenPieces[3] = new PlayerSeat();
            greenPieces[3].setId(8);
            greenPieces[3].setTeam(200);
            int tokenWidth = this.tokenWidth;
            int tokenHeight = this.tokenHeight;
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) button200A.getLayoutParams();
            params1.width = tokenWidth;
            params1.height = tokenHeight;
            // The buttons take the coordinates stored before this call, and the loop below then
            // replaces them with cell 1.
            button200A.setX(button200AX);
            button200A.setY(button200AY);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) button200B.getLayoutParams();
            params2.width = tokenWidth;
            params2.height = tokenHeight;
            button200B.setX(button200BX);
            button200B.setY(button200BY);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) button200C.getLayoutParams();
            params3.width = tokenWidth;
            params3.height = tokenHeight;
            button200C.setX(button200CX);
            button200C.setY(button200CY);
            FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) actionButton.getLayoutParams();
            params4.width = tokenWidth;
            params4.height = tokenHeight;
            actionButton.setX(button200DX);
            actionButton.setY(button200DY);
            button200A.setVisibility(View.INVISIBLE);
            button200B.setVisibility(View.INVISIBLE);
            button200C.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            sessionManager.loadImage(this, "", avatarView3);
            bottomGroups = new ArrayList<>();
            float offset = 43;
            for (int i = 0; i < pieceCoordsA.length; i++) {
                PathNode cell = new PathNode();
                // The same offset and shared-ratio scaling as for the other teams.
                float nx = scaleX(pieceCoordsA[i][0] + offset);
                float ny = pieceCoordsA[i][1] + offset;
                ny *= nx;
                ny /= pieceCoordsA[i][0] + offset;
                cell.setX(nx);
                cell.setY(ny);
                bottomGroups.add(cell);
                if (i == 1) {
                    button200AX = (int) nx;
                    button200AY = (int) ny;
                    button200BX = (int) nx;
                    button200BY = (int) ny;
                    button200CX = (int) nx;
                    button200CY = (int) ny;
                    button200DX = (int) nx;
                    button200DY = (int) ny;
                }
            }
            // These are the same eight canKill cells, so pieceCoordsA also needs at least 49
            // points.
            bottomGroups.get(1).setCanKill(false);
            bottomGroups.get(9).setCanKill(false);
            bottomGroups.get(14).setCanKill(false);
            bottomGroups.get(22).setCanKill(false);
            bottomGroups.get(27).setCanKill(false);
            bottomGroups.get(35).setCanKill(false);
            bottomGroups.get(40).setCanKill(false);
            bottomGroups.get(48).setCanKill(false);
            if (flagInvite) {
                logDebug("INVITE PROBLEM ::::: 666 ");
                InviteHelper.markSeatLeft(badge200, avatarView3, bottomLeftSkipInfo, bottomLeftScoreText, getString(R.string.left));
                bottomLeftTimeBankText.setText(Html.fromHtml("<big><b>0</big></b>"));
            } else {
                logDebug("INVITE PROBLEM ::::: 555 ");
                // All four badges are hidden, not only this seat's.
                badge200.setVisibility(View.INVISIBLE);
                badge400.setVisibility(View.INVISIBLE);
                badge100.setVisibility(View.INVISIBLE);
                badgeLeft.setVisibility(View.INVISIBLE);
                bottomLeftScoreText.setText(getString(R.string.invite));
                bottomLeftScoreText.setVisibility(View.VISIBLE);
                bottomLeftSkipInfo.setVisibility(View.VISIBLE);
                avatarView3.setClickable(true);
            }
            for (int i = 0; i < 4; i++) {
                fourDestImages[i].setBackgroundResource(R.drawable.turbo_destiny_empty); // home icon
            }
        }
        // This runs after any branch, or after none, so the board and token stacking reflect the
        // reset seat.
        refreshPlayerSlots(true);
        sortPlayersZOrder(0, -1);
    }

    public final void initBoardPaths() {
        int x, y;
        // Static flag, so it applies to every PlayerSeat, not only this screen's.
        PlayerSeat.LUDO_MODE = true;
        float[][] path_Coord = {
                {272, 608}, {272, 562}, {272, 516}, {272, 470}, {272, 424},
                {272, 380}, {228, 336}, {182, 336}, {136, 336}, {90, 336},
                {45, 336}, {-1, 336}, {-1, 290}, {-1, 242}, {44, 242}, {90, 242},
                {136, 242}, {182, 242}, {226, 242}, {272, 192}, {272, 146},
                {272, 100}, {272, 56}, {272, 10}, {272, -36}, {320, -36},
                {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148},
                {368, 194}, {414, 240}, {460, 240}, {506, 240}, {550, 240},
                {596, 240}, {642, 240}, {642, 288}, {642, 334}, {596, 334},
                {550, 334}, {504, 334}, {460, 334}, {414, 334}, {368, 380},
                {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {320, 564}, {320, 518}, {320, 472}, {320, 426},
                {320, 380}, {320, 334}};

        // Each path is coords100 rotated: pieceCoordsA starts at coords100[13], path_Coord at [26]
        // and coords400 at [39]. Entries 0–50 follow the shared track and 51–57 are the seat's own
        // column toward the centre, so every path must keep exactly 58 entries.
        pieceCoordsA = new float[][]{
                {642, 334}, {596, 334}, {550, 334}, {504, 334}, {460, 334},
                {414, 334}, {368, 380}, {368, 426}, {368, 472}, {368, 518},
                {368, 564}, {368, 610}, {320, 610}, {272, 608}, {272, 562},
                {272, 516}, {272, 470}, {272, 424}, {272, 380}, {228, 336},
                {182, 336}, {136, 336}, {90, 336}, {45, 336}, {-1, 336}, {-1, 290},
                {-1, 242}, {44, 242}, {90, 242}, {136, 242}, {182, 242}, {226, 242},
                {272, 192}, {272, 146}, {272, 100}, {272, 56}, {272, 10},
                {272, -36}, {320, -36}, {368, -36}, {368, 10}, {368, 56},
                {368, 102}, {368, 148}, {368, 194}, {414, 240}, {460, 240},
                {506, 240}, {550, 240}, {596, 240}, {642, 240}, {642, 288},
                {596, 288}, {550, 288}, {504, 288}, {458, 288}, {414, 288},
                {368, 288}};

        coords400 = new float[][]{
                {-1, 242}, {44, 242}, {90, 242}, {136, 242}, {182, 242},
                {226, 242}, {272, 192}, {272, 146}, {272, 100}, {272, 56},
                {272, 10}, {272, -36}, {320, -36}, {368, -36}, {368, 10}, {368, 56},
                {368, 102}, {368, 148}, {368, 194}, {414, 240}, {460, 240},
                {506, 240}, {550, 240}, {596, 240}, {642, 240}, {642, 288},
                {642, 334}, {596, 334}, {550, 334}, {504, 334}, {460, 334},
                {414, 334}, {368, 380}, {368, 426}, {368, 472}, {368, 518},
                {368, 564}, {368, 610}, {320, 610}, {272, 608}, {272, 562},
                {272, 516}, {272, 470}, {272, 424}, {272, 380}, {228, 336},
                {182, 336}, {136, 336}, {90, 336}, {45, 336}, {-1, 336}, {-1, 290},
                {44, 290}, {90, 290}, {136, 290}, {182, 290}, {228, 290},
                {274, 290}};

        coords100 = new float[][]{
                {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148},
                {368, 194}, {414, 240}, {460, 240}, {506, 240}, {550, 240},
                {596, 240}, {642, 240}, {642, 288}, {642, 334}, {596, 334},
                {550, 334}, {504, 334}, {460, 334}, {414, 334}, {368, 380},
                {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {272, 608}, {272, 562}, {272, 516}, {272, 470},
                {272, 424}, {272, 380}, {228, 336}, {182, 336}, {136, 336},
                {90, 336}, {45, 336}, {-1, 336}, {-1, 290}, {-1, 242}, {44, 242},
                {90, 242}, {136, 242}, {182, 242}, {226, 242}, {272, 192},
                {272, 146}, {272, 100}, {272, 56}, {272, 10}, {272, -36},
                {320, -36}, {320, 10}, {320, 56}, {320, 102}, {320, 148},
                {320, 194}, {320, 240}};

        playerList = new ArrayList<>();
        leftGroups = new ArrayList<>();
        playerMovesX = new ArrayList<>();
        bottomGroups = new ArrayList<>();

        // Board coordinates are offset and scaled to the screen; the second node marks the seat's start spot.
        for (int i = 0; i < coords100.length; i++) {
            PathNode pathNode = new PathNode();
            float m = coords100[i][0];
            int factor = 43;
            float v = m + factor;
            float v1 = scaleX(v);
            // Y is scaled by the same ratio that scaleX applied to the shifted X. For coords100[0]
            // = {368, -36}, v = 411; if scaleX(411) returns 822 the ratio is 2, so Y becomes (-36
            // + 43) × 2 = 14. A raw X of -43 would divide by zero.
            float v2 = ((coords100[i][1] + factor)) * v1 / (coords100[i][0] + factor);
            pathNode.setX(v1);
            pathNode.setY(v2);
            playerList.add(pathNode);
            // The node at index 1 becomes the start, base, home and exit point alike, replacing
            // the field defaults.
            if (i == 1) {
                x = (int) v1;
                y = (int) v2;
                button100AX = x;
                button100AY = y;
                button100BX = x;
                button100BY = y;
                button100CX = x;
                button100CY = y;
                button100DX = x;
                button100DY = y;
            }
        }
        // Indices 1, 9, 14, 22, 27, 35, 40 and 48 are squares where no capture happens. The set
        // maps onto itself under a shift of 13 modulo 52 (1+13=14, 48+13=61≡9), so the same
        // indices mark the same board squares on all four rotated paths. Add or drop indices only
        // in groups of four, each 13 apart.
        playerList.get(1).setCanKill(false);
        playerList.get(9).setCanKill(false);
        playerList.get(14).setCanKill(false);
        playerList.get(22).setCanKill(false);
        playerList.get(27).setCanKill(false);
        playerList.get(35).setCanKill(false);
        playerList.get(40).setCanKill(false);
        playerList.get(48).setCanKill(false);

        // This loop uses a fixed 58 rather than path_Coord.length; if the array size changes, the
        // loop will skip nodes or run past the end.
        for (int i = 0; i < 58; i++) {
            PathNode pathNode = new PathNode();
            float m = path_Coord[i][0];
            int factor = 43;
            float v = m + factor;
            float v1 = scaleX(v);
            float v2 = ((path_Coord[i][1] + factor)) * v1 / (path_Coord[i][0] + factor);
            pathNode.setX(v1);
            pathNode.setY(v2);
            leftGroups.add(pathNode);
            if (i == 1) {
                x = (int) v1;
                y = (int) v2;
                eastStartX = x;
                eastStartY = y;
                eastBaseX = x;
                eastBaseY = y;
                eastHomeX = x;
                eastHomeY = y;
                eastExitX = x;
                eastExitY = y;
            }
        }
        leftGroups.get(1).setCanKill(false);
        leftGroups.get(9).setCanKill(false);
        leftGroups.get(14).setCanKill(false);
        leftGroups.get(22).setCanKill(false);
        leftGroups.get(27).setCanKill(false);
        leftGroups.get(35).setCanKill(false);
        leftGroups.get(40).setCanKill(false);
        leftGroups.get(48).setCanKill(false);
        logDebug("One Player path ---> " + leftGroups.toString());

        for (int i = 0; i < coords400.length; i++) {
            PathNode pathNode = new PathNode();
            float m = coords400[i][0];
            int factor = 43;
            float v = m + factor;
            float v1 = scaleX(v);
            float v2 = ((coords400[i][1] + factor)) * v1 / (coords400[i][0] + factor);
            pathNode.setX(v1);
            pathNode.setY(v2);
            playerMovesX.add(pathNode);
            if (i == 1) {
                x = (int) v1;
                y = (int) v2;
                button400AX = x;
                button400AY = y;
                button400BX = x;
                button400BY = y;
                button400CX = x;
                button400CY = y;
                button400DX = x;
                button400DY = y;
            }
        }
        playerMovesX.get(1).setCanKill(false);
        playerMovesX.get(9).setCanKill(false);
        playerMovesX.get(14).setCanKill(false);
        playerMovesX.get(22).setCanKill(false);
        playerMovesX.get(27).setCanKill(false);
        playerMovesX.get(35).setCanKill(false);
        playerMovesX.get(40).setCanKill(false);
        playerMovesX.get(48).setCanKill(false);

        for (int i = 0; i < pieceCoordsA.length; i++) {
            PathNode pathNode = new PathNode();

            float m = pieceCoordsA[i][0];
            int factor = 43;
            float v = m + factor;
            float v1 = scaleX(v);
            float v2 = ((pieceCoordsA[i][1] + factor)) * v1 / (pieceCoordsA[i][0] + factor);
            pathNode.setX(v1);
            pathNode.setY(v2);
            bottomGroups.add(pathNode);
            if (i == 1) {
                x = (int) v1;
                y = (int) v2;
                button200AX = x;
                button200AY = y;
                button200BX = x;
                button200BY = y;
                button200CX = x;
                button200CY = y;
                button200DX = x;
                button200DY = y;
            }
        }
        bottomGroups.get(1).setCanKill(false);
        bottomGroups.get(9).setCanKill(false);
        bottomGroups.get(14).setCanKill(false);
        bottomGroups.get(22).setCanKill(false);
        bottomGroups.get(27).setCanKill(false);
        bottomGroups.get(35).setCanKill(false);
        bottomGroups.get(40).setCanKill(false);
        bottomGroups.get(48).setCanKill(false);
        // Highlights are reset for all four pieces whenever the paths are rebuilt.
        pieceHighlighted = new boolean[]{false,
                false,
                false,
                false};
    }

    /**
     * The timer may not have been created yet. INVISIBLE keeps infoText's layout space, unlike the
     * GONE layer.
     */
    public final void clearTurnOverlay() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        blackLayer.setVisibility(View.GONE);
        infoText.setVisibility(View.INVISIBLE);
        infoText.setText("");
    }

    /**
     * A seat is checked only if its collectFlags entry is set. Pairings: currentTurnIndex with redPieces
     * and the 300 buttons, seatIndexD with bluePieces and 400, seatIndexC with pieceSetC and 100,
     * seatIndexB with greenPieces and 200.
     */
    public final boolean hasPieceOutOfBounds() {
        try {
            return (collectFlags[currentTurnIndex] && (isPieceOffBoard(redPieces[0], diceButtonSeat2Value1)
                    || isPieceOffBoard(redPieces[1], diceButtonSeat2Value2)
                    || isPieceOffBoard(redPieces[2], diceButtonSeat2Value3)
                    || isPieceOffBoard(redPieces[3], diceButtonSeat2Value4)))
                    || (collectFlags[seatIndexD] && (isPieceOffBoard(bluePieces[0], button400A)
                    || isPieceOffBoard(bluePieces[1], button400B)
                    || isPieceOffBoard(bluePieces[2], button400C)
                    || isPieceOffBoard(bluePieces[3], button400D)))
                    || (collectFlags[seatIndexC] && (isPieceOffBoard(pieceSetC[0], button100A)
                    || isPieceOffBoard(pieceSetC[1], button100B)
                    || isPieceOffBoard(pieceSetC[2], button100C)
                    || isPieceOffBoard(pieceSetC[3], button100D)))
                    || (collectFlags[seatIndexB] && (isPieceOffBoard(greenPieces[0], button200A)
                    || isPieceOffBoard(greenPieces[1], button200B)
                    || isPieceOffBoard(greenPieces[2], button200C)
                    || isPieceOffBoard(greenPieces[3], actionButton)));
        } catch (Exception e) {
            // Any exception, including a seat index outside 0–3, reports a piece as out of bounds.
            ErrorLogger.logException(e);
            return true;
        }
    }

    /**
     * Seat codes 300, 100, 200 and 400 pick bottomLeftDice, diceShadowImage, bottomRightDice and
     * diamondSeatImage; any other code does nothing.
     */
    public final void rollDice(final int seatCode) {
        logDebug("rotateDiceTime : " + animationDelayMs);
        // The seat is resolved before the delay, so the face shown belongs to the seat of this
        // roll.
        final int seat = getSeatIndexForCode(seatCode);
        if (seatCode == 300) {
            bottomLeftDice.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
            diceAnimation2 = (AnimationDrawable) bottomLeftDice.getBackground();
            diceAnimation2.start();
            AnalyticsLogger.logEvent(new JSONObject(), "RC");
            // The face is shown only after animationDelayMs, 400 ms by default.
            getUiHandler().postDelayed(() -> {
                AnimationDrawable animationDrawable = diceAnimation2;
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    diceAnimation2.stop();
                }
                if (bottomLeftDice != null && bottomLeftDice.getAnimation() != null) {
                    bottomLeftDice.clearAnimation();
                }
                showDiceValue(300, PlayingScreenTurbo.this.diceValueForSeat(seat));
            }, animationDelayMs);
        } else if (seatCode == 100) {
            // With the listener cleared, taps on this die do nothing until a listener is set
            // again.
            diceShadowImage.setOnClickListener(null);
            diceShadowImage.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
            diceAnimation2 = (AnimationDrawable) diceShadowImage.getBackground();
            diceAnimation2.start();
            // The callback reads diceAnimation2 when it runs, so it stops whatever drawable the
            // latest roll stored there, which need not be this die's.
            getUiHandler().postDelayed(() -> {
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (diceShadowImage.getAnimation() != null) {
                    diceShadowImage.clearAnimation();
                }
                showDiceValue(100, PlayingScreenTurbo.this.diceValueForSeat(seat));
            }, animationDelayMs);
        } else if (seatCode == 200) {
            bottomRightDice.setOnClickListener(null);
            bottomRightDice.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
            diceAnimation2 = (AnimationDrawable) bottomRightDice.getBackground();
            diceAnimation2.start();
            getUiHandler().postDelayed(() -> {
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (bottomRightDice.getAnimation() != null) {
                    bottomRightDice.clearAnimation();
                }
                showDiceValue(200, PlayingScreenTurbo.this.diceValueForSeat(seat));
            }, animationDelayMs);
        } else if (seatCode == 400) {
            diamondSeatImage.setOnClickListener(null);
            diamondSeatImage.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
            diceAnimation2 = (AnimationDrawable) diamondSeatImage.getBackground();
            diceAnimation2.start();
            getUiHandler().postDelayed(() -> {
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (diamondSeatImage.getAnimation() != null) {
                    diamondSeatImage.clearAnimation();
                }
                showDiceValue(400, PlayingScreenTurbo.this.diceValueForSeat(seat));
            }, animationDelayMs);
        }
    }

    /**
     * A piece that reached home is never off board, and a button that is INVISIBLE or GONE always
     * is. Otherwise the button's top-left corner in screen coordinates is tested, so boardBounds
     * must also be in screen coordinates.
     */
    public final boolean isPieceOffBoard(PlayerSeat piece, Button button) {
        try {
            if (piece.isReachHome()) {
                return false;
            } else if (button.getVisibility() != View.VISIBLE) {
                return true;
            } else {
                button.getLocationOnScreen(locationOnScreen);
                if (!boardBounds.contains(locationOnScreen[0], locationOnScreen[1])) {
                    ErrorLogger.log("Kukri id(" + piece.getId() + ") out of board bounds");
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            // Here errors count as on board, the opposite of hasPieceOutOfBounds, which returns
            // true on error.
            ErrorLogger.logException(e);
            return false;
        }
    }

    /**
     * Null input does nothing. "si", "pp" and "un" are required; if one is missing, the
     * JSONException is logged and nothing after it runs. "ppv1" is optional.
     */
    public final void showPlayerInfo(JSONObject str) {
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        if (str != null) {
            try {
                int seatNo = str.getInt("si");
                String profilePic = str.getString("pp");
                String name = str.getString("un");
                String nickName = gameManager.displayName(name);
                String imageUrl = DeviceUtils.resolveImageUrl(str.optString("ppv1"), profilePic);
                // Branches are tested in the order A, C, B, D. If two seat indices share a value,
                // only the first matching branch runs; all four start at 0.
                if (seatNo == currentTurnIndex) {
                    collectFlags[currentTurnIndex] = true;
                    setUpOfflinePlayers(300);
                    bottomLeftNameText.setText(nickName);
                    bottomLeftNameText.setVisibility(View.VISIBLE);
                    bottomSeatImage.setVisibility(View.VISIBLE);
                    badgeLeft.setVisibility(View.INVISIBLE);
                    bottomScoreText.setVisibility(View.VISIBLE);
                    imageLoader.load(this, imageUrl, avatarView1, bottomLeftProgress);
                } else if (seatNo == seatIndexC) {
                    badge100.setVisibility(View.INVISIBLE);
                    collectFlags[seatIndexC] = true;
                    setUpOfflinePlayers(100);
                    inviteTextSeat2.setText(nickName);
                    inviteTextSeat2.setVisibility(View.VISIBLE);
                    bottomRightSkipInfo.setVisibility(View.VISIBLE);
                    balanceText2.setVisibility(View.VISIBLE);
                    imageLoader.load(this, imageUrl, avatarView2, progressBar2);
                } else if (seatNo == seatIndexB) {
                    badge200.setVisibility(View.INVISIBLE);
                    collectFlags[seatIndexB] = true;
                    setUpOfflinePlayers(200);
                    bottomRightNameText.setText(nickName);
                    bottomRightNameText.setVisibility(View.VISIBLE);
                    bottomLeftSkipInfo.setVisibility(View.VISIBLE);
                    bottomLeftScoreText.setVisibility(View.VISIBLE);
                    imageLoader.load(this, imageUrl, avatarView3, bottomRightProgressBar);
                } else if (seatNo == seatIndexD) {
                    badge400.setVisibility(View.INVISIBLE);
                    collectFlags[seatIndexD] = true;
                    setUpOfflinePlayers(400);
                    inviteTextSeat3.setText(nickName);
                    inviteTextSeat3.setVisibility(View.VISIBLE);
                    crownIcon4.setVisibility(View.VISIBLE);
                    playerLabel4.setVisibility(View.VISIBLE);
                    imageLoader.load(this, imageUrl, avatarView4, progressBar);
                }
                // The overlay is hidden only when the count equals activePlayerLimit exactly; a
                // count above the limit leaves it shown.
                int occupiedSeats = 0;
                for (final boolean set : collectFlags) {
                    if (set) {
                        occupiedSeats++;
                    }
                }
                if (occupiedSeats == activePlayerLimit) {
                    infoText.setVisibility(View.GONE);
                    blackLayer.setVisibility(View.GONE);
                }

                // Four zeros, matching the four pieces in each seat array. This runs even when
                // seatNo matched no seat.
                JSONArray array = new JSONArray();
                array.put(0);
                array.put(0);
                array.put(0);
                array.put(0);
                loadSeatTokens(seatNo, array);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * pos must be 0–3, the size of diceValues; rolledValue is stored without a range check.
     */
    public final void setDiceValue(final int rolledValue, final int pos) {
        this.diceValues[pos] = rolledValue;
    }

    /**
     * Only the exit button and canExit change here; the dice views are untouched. Half alpha marks
     * the disabled state.
     */
    public final void setRollEnabled(final boolean isEnabled) {
        if (isEnabled) {
            exitButton.setEnabled(true);
            exitButton.setAlpha(1f);
            canExit = true;
        } else {
            exitButton.setEnabled(false);
            exitButton.setAlpha(0.5f);
            canExit = false;

        }
    }

    /**
     * Replaces the pieces on the path nodes of each seat named in the array. Every entry needs an
     * int "si" (the seat index) and an array "dvp", which goes to addPathPlayers. An entry with a
     * missing or mistyped field is logged and skipped, and the remaining entries still apply. An
     * empty array changes no seat, but the slots are still refreshed and re-sorted.
     */
    public final void applyPlayerUpdates(JSONArray jSONArray) {
        for (int index = 0; index < jSONArray.length(); index++) {
            try {
                int seatIndex = jSONArray.getJSONObject(index).getInt("si");
                JSONArray dvpArray = jSONArray.getJSONObject(index).getJSONArray("dvp");
                // The seat fields are compared in a fixed order: currentTurnIndex, seatIndexB,
                // seatIndexD, seatIndexC. The first match wins. All four fields start at 0, so
                // until they are assigned, every update clears leftGroups.
                if (seatIndex == currentTurnIndex) {
                    for (int j = 0; j < leftGroups.size(); j++) {
                        leftGroups.get(j).removeAllPlayer();
                    }
                } else if (seatIndex == seatIndexB) {
                    for (int j = 0; j < bottomGroups.size(); j++) {
                        bottomGroups.get(j).removeAllPlayer();
                    }
                } else if (seatIndex == seatIndexD) {
                    for (int j = 0; j < playerMovesX.size(); j++) {
                        playerMovesX.get(j).removeAllPlayer();
                    }
                } else if (seatIndex == seatIndexC) {
                    for (int j = 0; j < playerList.size(); j++) {
                        playerList.get(j).removeAllPlayer();
                    }
                }
                // This runs even when "si" matches none of the four seat fields. In that case no
                // node is cleared before the new pieces are added.
                movePieces(dvpArray, seatIndex);

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        // Layout and z-order are redone once after all entries are applied, not once per entry.
        // Passing false arranges the slots without animation.
        refreshPlayerSlots(false);
        sortPlayersZOrder(0, -1);
    }

    /**
     * For each seat whose collectFlags entry is set, re-arranges every non-empty node of that
     * seat's list. Seats map to codes as follows: currentTurnIndex/leftGroups uses 300,
     * seatIndexB/bottomGroups uses 200, seatIndexD/playerMovesX uses 400, and
     * seatIndexC/playerList uses 100. A seat index outside 0..3 throws
     * ArrayIndexOutOfBoundsException on collectFlags.
     */
    public final void refreshPlayerSlots(boolean isAnimated) {
        int idx;

        if (collectFlags[currentTurnIndex]) {
            for (idx = 0; idx < leftGroups.size(); idx++) {
                // Nodes with no players are skipped, so empty nodes are never passed to
                // arrangeKukriAtPosition.
                if (leftGroups.get(idx).getPlayers().size() > 0) {
                    arrangeKukriAtPosition(300, idx, isAnimated);
                }
            }
        }
        // These blocks are independent ifs, not else-ifs. If two seat fields hold the same index,
        // both lists are arranged under the same flag.
        if (collectFlags[seatIndexB]) {
            for (idx = 0; idx < bottomGroups.size(); idx++) {
                if (bottomGroups.get(idx).getPlayers().size() > 0) {
                    arrangeKukriAtPosition(200, idx, isAnimated);
                }
            }
        }

        if (collectFlags[seatIndexD]) {
            for (idx = 0; idx < playerMovesX.size(); idx++) {
                if (playerMovesX.get(idx).getPlayers().size() > 0) {
                    arrangeKukriAtPosition(400, idx, isAnimated);
                }
            }
        }

        if (collectFlags[seatIndexC]) {
            for (idx = 0; idx < playerList.size(); idx++) {
                if (playerList.get(idx).getPlayers().size() > 0) {
                    arrangeKukriAtPosition(100, idx, isAnimated);
                }
            }
        }
    }

    // Scales the board, seats, dice and token views to the screen size.
    @SuppressLint("WrongViewCast")
    public final void layoutBoardViews() {
        // Each cast assumes the view's parent is the layout type named here, otherwise a
        // ClassCastException is thrown. The params are edited in place and never passed back
        // through setLayoutParams. This therefore has to run before the first layout pass, or be
        // followed by one.
        FrameLayout.LayoutParams playerParams = (FrameLayout.LayoutParams) findViewById(R.id.linMainBoardFrame).getLayoutParams();
        // The vertical margins here and at the profile containers go through scaleWidth, while the
        // view sizes use scaleHeight.
        playerParams.topMargin = scaleWidth(120);

        int scaledBoard = scaleHeight(99);
        // Keeps the 99:73 aspect ratio. Integer division truncates: a scaled size of 132 gives a
        // height of 9636 / 99 = 97.
        int scaledHandHeight = (scaledBoard * 73) / 99;
        FrameLayout.LayoutParams handParams = (FrameLayout.LayoutParams) handImage.getLayoutParams();
        handParams.width = scaledBoard;
        handParams.height = scaledHandHeight;
        int scaledFox = scaleHeight(150);
        FrameLayout.LayoutParams foxParame = (FrameLayout.LayoutParams) bottomLeftFox.getLayoutParams();
        foxParame.height = scaledFox;
        foxParame.width = scaledFox;

        // Margins are fractions of the scaled fox size. At 200, the bottom margin is 200 * 54 /
        // 150 = 72, and the side margin is 400 / 150 = 2.
        int scaledFoxMargin = (scaledFox * 54) / 150;
        int scaledFoxMargin2 = (scaledFox * 2) / 150;

        foxParame.bottomMargin = scaledFoxMargin;


        foxParame.leftMargin = scaledFoxMargin2;
        FrameLayout.LayoutParams foxParame2 = (FrameLayout.LayoutParams) bottomRightFox.getLayoutParams();
        foxParame2.height = scaledFox;
        foxParame2.width = scaledFox;
        foxParame2.bottomMargin = scaledFoxMargin;

        foxParame2.rightMargin = scaledFoxMargin2;
        FrameLayout.LayoutParams foxParame3 = (FrameLayout.LayoutParams) diceIcon.getLayoutParams();
        foxParame3.height = scaledFox;
        foxParame3.width = scaledFox;
        // The two upper foxes use 58/150 as a top margin, where the lower two use 54/150 as a
        // bottom margin.
        foxParame3.topMargin = (scaledFox * 58) / 150;

        foxParame3.rightMargin = scaledFoxMargin2;
        FrameLayout.LayoutParams foxParame4 = (FrameLayout.LayoutParams) topLeftFox.getLayoutParams();
        foxParame4.height = scaledFox;
        foxParame4.width = scaledFox;
        foxParame4.topMargin = (scaledFox * 58) / 150;

        foxParame4.leftMargin = scaledFoxMargin2;
        int scaledDice = scaleHeight(132);
        int scaledDiceHeight = (scaledDice * 119) / 132;
        FrameLayout.LayoutParams diceParams = (FrameLayout.LayoutParams) handIconLeft.getLayoutParams();
        diceParams.width = scaledDice;
        diceParams.height = scaledDiceHeight;
        // tokenWidth must be set here, before the token buttons are sized further down. Example: a
        // scaled width of 60 gives a height of 60 * 70 / 40 = 105.
        this.tokenWidth = scaleHeight(40);
        this.tokenHeight = (tokenWidth * 70) / 40;
        int scaledProgress = scaleHeight(80);

        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) bottomLeftProgress.getLayoutParams();
        progressParams.height = scaledProgress;
        progressParams.width = scaledProgress;
        FrameLayout.LayoutParams bottomRightParame2 = (FrameLayout.LayoutParams) bottomRightProgressBar.getLayoutParams();
        bottomRightParame2.height = scaledProgress;
        bottomRightParame2.width = scaledProgress;
        FrameLayout.LayoutParams progressParams2 = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        progressParams2.height = scaledProgress;
        progressParams2.width = scaledProgress;
        FrameLayout.LayoutParams bottomRightParame3 = (FrameLayout.LayoutParams) progressBar2.getLayoutParams();
        bottomRightParame3.height = scaledProgress;
        bottomRightParame3.width = scaledProgress;
        int scaledIcon = scaleHeight(25);
        // With an icon size of 30, the margin is 60 / 25 = 2. Small sizes round the margin down to
        // 0 or 1.
        int scaledIconMargin = (scaledIcon * 2) / 25;
        // The bound 4 matches the four-entry arrays. dummyDestImages has a fifth entry, handled
        // when i == 3.
        for (int i = 0; i < 4; i++) {
            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) oneDestImages[i].getLayoutParams();
            p1.height = scaledIcon;
            p1.width = scaledIcon;

            p1.leftMargin = scaledIconMargin;
            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) blueHomeIcons[i].getLayoutParams();
            p2.height = scaledIcon;
            p2.width = scaledIcon;
            // Only the first blue home icon gets a left margin. The rest sit flush against each
            // other.
            if (i == 0)
                p2.leftMargin = scaledIconMargin;
            else
                p2.leftMargin = 0;
            LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) threeDestImages[i].getLayoutParams();
            p4.height = scaledIcon;
            p4.width = scaledIcon;
            p4.leftMargin = scaledIconMargin;
            LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) fourDestImages[i].getLayoutParams();
            p5.height = scaledIcon;
            p5.width = scaledIcon;
            p5.leftMargin = scaledIconMargin;
            LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) dummyDestImages[i].getLayoutParams();
            p6.height = scaledIcon;
            p6.width = scaledIcon;
            p6.leftMargin = scaledIconMargin;
            // Sizes dummyDestImages[4], which the loop bound never reaches.
            if (i == 3) {
                LinearLayout.LayoutParams p7 = (LinearLayout.LayoutParams) dummyDestImages[4].getLayoutParams();
                p7.height = scaledIcon;
                p7.width = scaledIcon;
                p7.leftMargin = scaledIconMargin;
            }
        }
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow2).getLayoutParams();
        lp2.topMargin = scaledIconMargin;
        ((LinearLayout.LayoutParams) findViewById(R.id.llDestRow3).getLayoutParams()).topMargin = scaledIconMargin;
        ((LinearLayout.LayoutParams) findViewById(R.id.llDestRow4).getLayoutParams()).topMargin = scaledIconMargin;
        ((LinearLayout.LayoutParams) findViewById(R.id.llDestRow5).getLayoutParams()).topMargin = scaledIconMargin;
        int scaledRing = scaleHeight(110);
        FrameLayout.LayoutParams l11 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftRing).getLayoutParams();
        l11.height = scaledRing;
        l11.width = scaledRing;
        int scaledTurn = scaleHeight(108);
        FrameLayout.LayoutParams l12 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftTurnRing).getLayoutParams();
        l12.height = scaledTurn;
        l12.width = scaledTurn;
        int scaledAvatar = scaleHeight(100);
        FrameLayout.LayoutParams llImage = (FrameLayout.LayoutParams) avatarView4.getLayoutParams();
        llImage.height = scaledAvatar;
        llImage.width = scaledAvatar;
        FrameLayout.LayoutParams l14 = (FrameLayout.LayoutParams) badge400.getLayoutParams();
        l14.height = scaledAvatar;
        l14.width = scaledAvatar;
        int scaledCirc = scaleHeight(120);
        FrameLayout.LayoutParams l15 = (FrameLayout.LayoutParams) bottomProgress.getLayoutParams();
        l15.height = scaledCirc;
        l15.width = scaledCirc;
        int scaledStatusWidth = scaleHeight(180);
        // Keeps the 180:40 ratio. A width of 270 gives 270 * 40 / 180 = 60.
        int scaledStatusHeight = (scaledStatusWidth * 40) / 180;
        RelativeLayout.LayoutParams l16 = (RelativeLayout.LayoutParams) inviteTextSeat3.getLayoutParams();
        l16.width = scaledStatusWidth;
        l16.height = scaledStatusHeight;
        int scaledBg = scaleHeight(156);
        int scaledBgHeight = (scaledBg * 131) / 156;
        RelativeLayout.LayoutParams l17 = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceTopLeft).getLayoutParams();
        l17.width = scaledBg;
        l17.height = scaledBgHeight;
        // Java integer division truncates toward zero. A scaled size of 200 gives -7000 / 156 =
        // -44, not -45.
        l17.leftMargin = (scaledBg * -35) / 156;
        l17.topMargin = (scaledBgHeight * 54) / 131;
        int scaledDiceBg = scaleHeight(129);
        int scaledDiceBgDetail = (scaledDiceBg * 105) / 129;
        FrameLayout.LayoutParams l18 = (FrameLayout.LayoutParams) diceFourBG.getLayoutParams();
        l18.width = scaledDiceBg;
        l18.height = scaledDiceBgDetail;

        l18.leftMargin = (scaledDiceBg * 14) / 129;
        int scaledDiamond = scaleHeight(100);
        FrameLayout.LayoutParams l19 = (FrameLayout.LayoutParams) diamondSeatImage.getLayoutParams();
        l19.width = scaledDiamond;
        l19.height = scaledDiamond;
        l19.leftMargin = (scaledDiamond * 38) / 100;
        int scaledBoardIcon = scaleHeight(100);
        FrameLayout.LayoutParams l19a = (FrameLayout.LayoutParams) boardIcon.getLayoutParams();
        l19a.width = scaledBoardIcon;
        l19a.height = scaledBoardIcon;
        l19a.leftMargin = (scaledBoardIcon * 36) / 100;
        int scaledRing2 = scaleHeight(110);
        FrameLayout.LayoutParams l110 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightRing).getLayoutParams();
        l110.height = scaledRing2;
        l110.width = scaledRing2;
        int scaledTurn2 = scaleHeight(108);
        FrameLayout.LayoutParams l11a = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightTurnRing).getLayoutParams();
        l11a.height = scaledTurn2;
        l11a.width = scaledTurn2;
        int scaledAvatar2 = scaleHeight(100);
        FrameLayout.LayoutParams l111 = (FrameLayout.LayoutParams) avatarView2.getLayoutParams();
        l111.height = scaledAvatar2;
        l111.width = scaledAvatar2;
        FrameLayout.LayoutParams l112 = (FrameLayout.LayoutParams) badge100.getLayoutParams();
        l112.height = scaledAvatar2;
        l112.width = scaledAvatar2;
        int scaledCirc2 = scaleHeight(120);
        FrameLayout.LayoutParams l113 = (FrameLayout.LayoutParams) topRightUserProgress.getLayoutParams();
        l113.height = scaledCirc2;
        l113.width = scaledCirc2;
        int scaledStatusWidth2 = scaleHeight(180);
        int scaledStatusHeight2 = (scaledStatusWidth2 * 40) / 180;
        RelativeLayout.LayoutParams l114 = (RelativeLayout.LayoutParams) inviteTextSeat2.getLayoutParams();
        l114.width = scaledStatusWidth2;
        l114.height = scaledStatusHeight2;
        int scaledBg2 = scaleHeight(156);
        int scaledBgHeight2 = (scaledBg2 * 131) / 156;
        RelativeLayout.LayoutParams l115 = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceTopRight).getLayoutParams();
        l115.width = scaledBg2;
        l115.height = scaledBgHeight2;
        l115.rightMargin = (scaledBg2 * -35) / 156;
        l115.topMargin = (scaledBgHeight2 * 54) / 131;
        int scaledDiceBg2 = scaleHeight(129);
        int scaledDiceBgDetail2 = (scaledDiceBg2 * 105) / 129;
        FrameLayout.LayoutParams l116 = (FrameLayout.LayoutParams) diceThreeBG.getLayoutParams();
        l116.width = scaledDiceBg2;
        l116.height = scaledDiceBgDetail2;

        l116.leftMargin = (scaledDiceBg2 * 14) / 129;
        int scaledShadow = scaleHeight(100);
        FrameLayout.LayoutParams l117 = (FrameLayout.LayoutParams) diceShadowImage.getLayoutParams();
        l117.width = scaledShadow;
        l117.height = scaledShadow;
        l117.leftMargin = (scaledShadow * 14) / 100;
        int scaledThreeAnim = scaleHeight(100);
        FrameLayout.LayoutParams l21 = (FrameLayout.LayoutParams) diceThreeAnimView.getLayoutParams();
        l21.width = scaledThreeAnim;
        l21.height = scaledThreeAnim;
        l21.leftMargin = (scaledThreeAnim * 12) / 100;
        int scaledTable = scaleHeight(720);
        int scaledTableHeight = (scaledTable * 840) / 720;
        LinearLayout.LayoutParams l22 = (LinearLayout.LayoutParams) findViewById(R.id.frmTableFrame).getLayoutParams();
        l22.width = scaledTable;
        l22.height = scaledTableHeight;
        // A negative top margin pulls the table up. A height of 1050 gives -42000 / 840 = -50.
        l22.topMargin = (scaledTableHeight * -40) / 840;
        int scaledPanel = scaleHeight(294);
        FrameLayout.LayoutParams l23 = (FrameLayout.LayoutParams) bottomLeftScoreLayout.getLayoutParams();
        // The fixed 40 and 20 are raw pixels, not scaled. A scaled panel of 392 gives a size of
        // 352 and a margin of 20 + 23520 / 294 = 100.
        int scaledPanelSize = scaledPanel - 40;
        l23.height = scaledPanelSize;
        l23.width = scaledPanelSize;
        int scaledPanelMargin = 20 + ((scaledPanel * 60) / 294);
        l23.bottomMargin = scaledPanelMargin;
        l23.leftMargin = 20;
        FrameLayout.LayoutParams l24 = (FrameLayout.LayoutParams) topLeftScoreLayout.getLayoutParams();
        l24.height = scaledPanelSize;
        l24.width = scaledPanelSize;
        l24.topMargin = scaledPanelMargin;
        l24.leftMargin = 20;
        FrameLayout.LayoutParams l25 = (FrameLayout.LayoutParams) topRightScoreLayout.getLayoutParams();
        l25.height = scaledPanelSize;
        l25.width = scaledPanelSize;
        l25.topMargin = scaledPanelMargin;
        l25.rightMargin = 20;
        FrameLayout.LayoutParams l26 = (FrameLayout.LayoutParams) bottomRightScoreLayout.getLayoutParams();
        l26.height = scaledPanelSize;
        l26.width = scaledPanelSize;
        l26.bottomMargin = scaledPanelMargin;
        l26.rightMargin = 20;
        int scaledBoardLayout = scaleHeight(770);
        FrameLayout.LayoutParams l27 = (FrameLayout.LayoutParams) boardLayout4.getLayoutParams();
        l27.height = scaledBoardLayout;
        l27.width = scaledBoardLayout;
        // The board and the twelve token buttons share one tokenTouchListener.
        boardLayout4.setOnTouchListener(tokenTouchListener);
        mainLayout.setOnTouchListener((v, event) -> {
            if (isLocalTimeBank) {
                animatePopUp(false, -1);
            }
            // Returning false leaves the touch unconsumed, so normal handling of the event
            // continues.
            return false;
        });
        FrameLayout.LayoutParams l28 = (FrameLayout.LayoutParams) findViewById(R.id.ivTable).getLayoutParams();
        l28.width = scaleHeight(684);
        // The table is kept square: its height copies the already-scaled width.
        l28.height = l28.width;
        // This reads the values set from scaleHeight above, not the field defaults.
        int tw1 = tokenWidth;
        int th1 = tokenHeight;
        FrameLayout.LayoutParams p11 = (FrameLayout.LayoutParams) button100A.getLayoutParams();
        p11.width = tw1;
        p11.height = th1;
        p11.leftMargin = button100AX;
        p11.topMargin = button100AY;
        FrameLayout.LayoutParams p21 = (FrameLayout.LayoutParams) button100B.getLayoutParams();
        p21.width = tw1;
        p21.height = th1;
        p21.leftMargin = button100BX;
        p21.topMargin = button100BY;
        FrameLayout.LayoutParams p31 = (FrameLayout.LayoutParams) button100C.getLayoutParams();
        p31.width = tw1;
        p31.height = th1;
        p31.leftMargin = button100CX;
        p31.topMargin = button100CY;
        FrameLayout.LayoutParams p42 = (FrameLayout.LayoutParams) button100D.getLayoutParams();
        p42.width = tw1;
        p42.height = th1;
        p42.leftMargin = button100DX;
        p42.topMargin = button100DY;
        // The 300 slot coordinates are applied to the diceButtonSeat2Value buttons in A, B, C, D
        // order.
        FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams) diceButtonSeat2Value1.getLayoutParams();
        lp5.width = tw1;
        lp5.height = th1;
        lp5.leftMargin = eastExitX;
        lp5.topMargin = eastExitY;
        FrameLayout.LayoutParams lp6 = (FrameLayout.LayoutParams) diceButtonSeat2Value2.getLayoutParams();
        lp6.width = tw1;
        lp6.height = th1;
        lp6.leftMargin = eastStartX;
        lp6.topMargin = eastStartY;
        FrameLayout.LayoutParams lp7 = (FrameLayout.LayoutParams) diceButtonSeat2Value3.getLayoutParams();
        lp7.width = tw1;
        lp7.height = th1;
        lp7.leftMargin = eastBaseX;
        lp7.topMargin = eastBaseY;
        FrameLayout.LayoutParams lp8 = (FrameLayout.LayoutParams) diceButtonSeat2Value4.getLayoutParams();
        lp8.width = tw1;
        lp8.height = th1;
        lp8.leftMargin = eastHomeX;
        lp8.topMargin = eastHomeY;
        FrameLayout.LayoutParams p12 = (FrameLayout.LayoutParams) button200A.getLayoutParams();
        p12.width = tw1;
        p12.height = th1;
        p12.leftMargin = button200AX;
        p12.topMargin = button200AY;
        FrameLayout.LayoutParams p22 = (FrameLayout.LayoutParams) button200B.getLayoutParams();
        p22.width = tw1;
        p22.height = th1;
        p22.leftMargin = button200BX;
        p22.topMargin = button200BY;
        FrameLayout.LayoutParams p32 = (FrameLayout.LayoutParams) button200C.getLayoutParams();
        p32.width = tw1;
        p32.height = th1;
        p32.leftMargin = button200CX;
        p32.topMargin = button200CY;
        // actionButton takes the 200 group's D slot.
        FrameLayout.LayoutParams p43 = (FrameLayout.LayoutParams) actionButton.getLayoutParams();
        p43.width = tw1;
        p43.height = th1;
        p43.leftMargin = button200DX;
        p43.topMargin = button200DY;
        FrameLayout.LayoutParams p13 = (FrameLayout.LayoutParams) button400A.getLayoutParams();
        p13.width = tw1;
        p13.height = th1;
        p13.leftMargin = button400AX;
        p13.topMargin = button400AY;
        FrameLayout.LayoutParams p23 = (FrameLayout.LayoutParams) button400B.getLayoutParams();
        p23.width = tw1;
        p23.height = th1;
        p23.leftMargin = button400BX;
        p23.topMargin = button400BY;
        FrameLayout.LayoutParams p33 = (FrameLayout.LayoutParams) button400C.getLayoutParams();
        p33.width = tw1;
        p33.height = th1;
        p33.leftMargin = button400CX;
        p33.topMargin = button400CY;
        FrameLayout.LayoutParams p44 = (FrameLayout.LayoutParams) button400D.getLayoutParams();
        p44.width = tw1;
        p44.height = th1;
        p44.leftMargin = button400DX;
        p44.topMargin = button400DY;
        button100A.setOnTouchListener(tokenTouchListener);
        button100B.setOnTouchListener(tokenTouchListener);
        button100C.setOnTouchListener(tokenTouchListener);
        button100D.setOnTouchListener(tokenTouchListener);
        button400A.setOnTouchListener(tokenTouchListener);
        button400B.setOnTouchListener(tokenTouchListener);
        button400C.setOnTouchListener(tokenTouchListener);
        button400D.setOnTouchListener(tokenTouchListener);
        button200A.setOnTouchListener(tokenTouchListener);
        button200B.setOnTouchListener(tokenTouchListener);
        button200C.setOnTouchListener(tokenTouchListener);
        actionButton.setOnTouchListener(tokenTouchListener);
        ((LinearLayout.LayoutParams) findViewById(R.id.bottomUsersContainer).getLayoutParams()).topMargin = scaleWidth(-40);
        int scaledA = scaleHeight(110);
        FrameLayout.LayoutParams lp9 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftRing).getLayoutParams();
        lp9.height = scaledA;
        lp9.width = scaledA;
        int scaledB = scaleHeight(108);
        FrameLayout.LayoutParams lp10 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftTurnRing).getLayoutParams();
        lp10.height = scaledB;
        lp10.width = scaledB;
        int scaledAvatarBottomLeft = scaleHeight(100);
        FrameLayout.LayoutParams bl11 = (FrameLayout.LayoutParams) avatarView1.getLayoutParams();
        bl11.height = scaledAvatarBottomLeft;
        bl11.width = scaledAvatarBottomLeft;
        FrameLayout.LayoutParams bl12 = (FrameLayout.LayoutParams) badgeLeft.getLayoutParams();
        bl12.height = scaledAvatarBottomLeft;
        bl12.width = scaledAvatarBottomLeft;
        int scaledCircBottomLeft = scaleHeight(120);
        FrameLayout.LayoutParams bl13 = (FrameLayout.LayoutParams) bottomLeftUserProgress.getLayoutParams();
        bl13.height = scaledCircBottomLeft;
        bl13.width = scaledCircBottomLeft;
        RelativeLayout.LayoutParams lp11 = (RelativeLayout.LayoutParams) findViewById(R.id.linBottomLeftProfileContainer).getLayoutParams();
        lp11.topMargin = scaleWidth(6);
        int nameWidth = scaleHeight(180);
        int nameHeight = (nameWidth * 40) / 180;
        RelativeLayout.LayoutParams bl14 = (RelativeLayout.LayoutParams) bottomLeftNameText.getLayoutParams();
        bl14.width = nameWidth;
        bl14.height = nameHeight;
        int scaledC = scaleHeight(110);
        FrameLayout.LayoutParams l29 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightRing).getLayoutParams();
        l29.height = scaledC;
        l29.width = scaledC;
        int scaledD = scaleHeight(108);
        FrameLayout.LayoutParams l210 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightTurnRing).getLayoutParams();
        l210.height = scaledD;
        l210.width = scaledD;
        int scaledE = scaleHeight(100);
        FrameLayout.LayoutParams l211 = (FrameLayout.LayoutParams) avatarView3.getLayoutParams();
        l211.height = scaledE;
        l211.width = scaledE;
        FrameLayout.LayoutParams l212 = (FrameLayout.LayoutParams) badge200.getLayoutParams();
        l212.height = scaledE;
        l212.width = scaledE;
        int scaledCircBottomRight = scaleHeight(120);
        FrameLayout.LayoutParams l213 = (FrameLayout.LayoutParams) timerRingA.getLayoutParams();
        l213.height = scaledCircBottomRight;
        l213.width = scaledCircBottomRight;
        RelativeLayout.LayoutParams lp12 = (RelativeLayout.LayoutParams) findViewById(R.id.linBottomRightProfileContainer).getLayoutParams();
        lp12.topMargin = scaleWidth(6);
        int nameWidth2 = scaleHeight(180);
        int nameHeight2 = (nameWidth2 * 40) / 180;
        RelativeLayout.LayoutParams u13 = (RelativeLayout.LayoutParams) bottomRightNameText.getLayoutParams();
        u13.width = nameWidth2;
        u13.height = nameHeight2;
        int u14 = scaleHeight(156);
        int scaledBgBottomHeight = (u14 * 131) / 156;
        RelativeLayout.LayoutParams u15 = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceBottomRight).getLayoutParams();
        u15.width = u14;
        u15.height = scaledBgBottomHeight;
        // Only the right margin is set for this background. Its top margin is left as the layout
        // defines it.
        u15.rightMargin = (u14 * -35) / 156;
        int scaledDiceBgBottom = scaleHeight(129);
        int scaledDiceBgBottom2 = (scaledDiceBgBottom * 105) / 129;
        FrameLayout.LayoutParams u16 = (FrameLayout.LayoutParams) diceTwoBG.getLayoutParams();
        u16.width = scaledDiceBgBottom;
        u16.height = scaledDiceBgBottom2;
        u16.leftMargin = (scaledDiceBgBottom * 12) / 129;
        int scaledBottomRightDice = scaleHeight(100);
        FrameLayout.LayoutParams u17 = (FrameLayout.LayoutParams) bottomRightDice.getLayoutParams();
        u17.width = scaledBottomRightDice;
        u17.height = scaledBottomRightDice;
        u17.leftMargin = (scaledBottomRightDice * 14) / 100;
        int scaledBottomRightGlow = scaleHeight(100);
        FrameLayout.LayoutParams u18 = (FrameLayout.LayoutParams) bottomRightDiceGlow.getLayoutParams();
        u18.width = scaledBottomRightGlow;
        u18.height = scaledBottomRightGlow;
        u18.leftMargin = (scaledBottomRightGlow * 12) / 100;
        FrameLayout.LayoutParams u19 = (FrameLayout.LayoutParams) glowBackground.getLayoutParams();
        u19.height = scaleHeight(45);
        // The glow stays square: its width copies the scaled height.
        u19.width = u19.height;
        int dd1 = scaleHeight(156);
        int dd2 = (dd1 * 131) / 156;
        RelativeLayout.LayoutParams dd3 = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceBottomLeft).getLayoutParams();
        dd3.width = dd1;
        dd3.height = dd2;
        dd3.leftMargin = (dd1 * -35) / 156;
        int scaledDiceBgBottomA = scaleHeight(129);
        int scaledDiceBgBottomA2 = (scaledDiceBgBottomA * 105) / 129;
        FrameLayout.LayoutParams u96 = (FrameLayout.LayoutParams) diceOneBG.getLayoutParams();
        u96.width = scaledDiceBgBottomA;
        u96.height = scaledDiceBgBottomA2;
        u96.leftMargin = (scaledDiceBgBottomA * 14) / 129;
        int scaledBottomLeftDice = scaleHeight(100);
        FrameLayout.LayoutParams u97 = (FrameLayout.LayoutParams) bottomLeftDice.getLayoutParams();
        u97.width = scaledBottomLeftDice;
        u97.height = scaledBottomLeftDice;
        u97.leftMargin = (scaledBottomLeftDice * 38) / 100;
        int scaledBottomLeftGlow = scaleHeight(100);
        FrameLayout.LayoutParams u98 = (FrameLayout.LayoutParams) bottomLeftDiceGlow.getLayoutParams();
        u98.width = scaledBottomLeftGlow;
        u98.height = scaledBottomLeftGlow;
        u98.leftMargin = (scaledBottomLeftGlow * 36) / 100;

        int b38=scaleHeight(120);
        RelativeLayout.LayoutParams t = (RelativeLayout.LayoutParams) findViewById(R.id.timeBankSkipButton).getLayoutParams();
        t.width = b38;
        t.height = b38;


        // Width and height are scaled separately from 65 and 80, so rounding can shift the ratio
        // slightly between screens.
        int b39=scaleHeight(65);
        int b39a=scaleHeight(80);

       FrameLayout.LayoutParams l54 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftUserTimeBankLayout).getLayoutParams();
        l54.width = b39;
        l54.height = b39a;


        FrameLayout.LayoutParams l56 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightUserTimeBankLayout).getLayoutParams();
        l56.width = b39;
        l56.height = b39a;


        FrameLayout.LayoutParams l55 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftUserTimeBankLayout).getLayoutParams();
        l55.width = b39;
        l55.height = b39a;


        FrameLayout.LayoutParams l57 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightUserTimeBankLayout).getLayoutParams();
        l57.width = b39;
        l57.height = b39a;
    }

    /**
     * Used for Arranging and Resizing of Kukris
     *
     * @param team                 team code (100, 200, 300 or 400)
     * @param position             index in the team's path
     * @param isResizeOnlyOneKukri <b>true</b> mean also Resize if one Kukri is there,
     *                             <b>false</b> mean don't resize if one kukri is there
     */
    public final void arrangeKukriAtPosition(int team, int position, boolean isResizeOnlyOneKukri) {

        PathNode currentPlayerList = null;

        logDebug("AAA setMoreKukriAtSamePlace " + team + " " + position + " " + "isResizeOnlyOneKukri " + isResizeOnlyOneKukri);

        ArrayList<Integer> listOfKukri = new ArrayList<Integer>();

        // eg : if two players are at same position or same kukri the add both of them
        // if three players are at same position or same kukri the add three of them
        // and so on ...

        ArrayList<Integer> one = new ArrayList<Integer>();
        ArrayList<Integer> two = new ArrayList<Integer>();
        ArrayList<Integer> three = new ArrayList<Integer>();
        ArrayList<Integer> four = new ArrayList<Integer>();

        // Team codes map to paths: 100 playerList, 200 bottomGroups, 300 leftGroups, 400
        // playerMovesX. Any other code leaves currentPlayerList null.
        if (team == 100) {
            currentPlayerList = playerList.get(position);
        } else if (team == 200) {
            currentPlayerList = bottomGroups.get(position);
        } else if (team == 400) {
            currentPlayerList = playerMovesX.get(position);
        } else if (team == 300) {
            currentPlayerList = leftGroups.get(position);
        }

        // contains and indexOf go by equals, so a node matching entries in several paths pools
        // players from each. Each path fills its own group, and the more-than-five layout relies
        // on those groups: playerList to three, playerMovesX to two, bottomGroups to four,
        // leftGroups to one.
        if (playerList.contains(currentPlayerList)) {
            int poss = playerList.indexOf(currentPlayerList);
            listOfKukri.addAll(playerList.get(poss).getPlayers());
            three.addAll(playerList.get(poss).getPlayers());
        }

        if (playerMovesX.contains(currentPlayerList)) {
            int poss = playerMovesX.indexOf(currentPlayerList);
            listOfKukri.addAll(playerMovesX.get(poss).getPlayers());
            two.addAll(playerMovesX.get(poss).getPlayers());
        }

        if (bottomGroups.contains(currentPlayerList)) {
            int poss = bottomGroups.indexOf(currentPlayerList);
            listOfKukri.addAll(bottomGroups.get(poss).getPlayers());
            four.addAll(bottomGroups.get(poss).getPlayers());
        }

        if (leftGroups.contains(currentPlayerList)) {
            int poss = leftGroups.indexOf(currentPlayerList);
            listOfKukri.addAll(leftGroups.get(poss).getPlayers());
            one.addAll(leftGroups.get(poss).getPlayers());
        }

        logDebug("List Of Kukri :::::::::::::::   team : " + team + " " + "currentPos : " + position + " lisOfKukri : " + listOfKukri.toString());
        logDebug("List Of Kukri :::::::::::::::  One Player Path" + (leftGroups.toString()));

        // Two to five tokens get a hand-tuned layout each. More than five are spread by group
        // instead. A count of zero changes nothing.
        if (listOfKukri.size() > 1) {
            if (listOfKukri.size() == 2) {
                Button aa = playerButtons[listOfKukri.get(0)];
                Button bb = playerButtons[listOfKukri.get(1)];

                // Clearing a running view animation stops it from drawing the token away from the
                // X/Y set below.
                if (aa.getAnimation() != null)
                    aa.clearAnimation();

                if (bb.getAnimation() != null)
                    bb.clearAnimation();

                PathNode one_kukri_position = getTokenByViewId(listOfKukri.get(0));
                PathNode two_kukri_position = getTokenByViewId(listOfKukri.get(1));

                // With the defaults 40x70, 40/1.4 = 28.57 truncates to 28 and 70/1.4 = 50, so each
                // token is 28x50.
                int _w = (int) (tokenWidth / 1.4f);
                int _h = (int) (tokenHeight / 1.4f);

                FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) aa.getLayoutParams();
                aa_p.width = _w;
                aa_p.height = _h;
                aa.setLayoutParams(aa_p);
                // A null node leaves the token resized but not moved.
                if (one_kukri_position != null) {
                    // With defaults the first token moves right by 40/2.4 ≈ 16.7 and down by
                    // 70/3.5 = 20. The second moves left by 40/7 ≈ 5.7 at the same height, so the
                    // two sit side by side.
                    aa.setX(one_kukri_position.getX() + tokenWidth / 2.4f);
                    aa.setY(one_kukri_position.getY() + tokenHeight / 3.5f);
                }

                try {
                    logDebug("SET XY :::::::: 11 :: " + (one_kukri_position.getX() + tokenWidth / 3) + " " + (one_kukri_position.getY() + tokenHeight / 3.5f));
                    logDebug("SET XY (AFTER):::::::: 11 :: " + aa.getX() + " " + aa.getY());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                FrameLayout.LayoutParams bb_p = (FrameLayout.LayoutParams) bb.getLayoutParams();
                bb_p.width = _w;
                bb_p.height = _h;
                bb.setLayoutParams(bb_p);
                if (two_kukri_position != null) {
                    bb.setX(two_kukri_position.getX() - tokenWidth / 7f);
                    bb.setY(two_kukri_position.getY() + tokenHeight / 3.5f);

                    logDebug("SET XY :::::::: 22 :: " + (two_kukri_position.getX() - tokenWidth / 7) + " " + (two_kukri_position.getY() + tokenHeight / 3.5f));
                }
                logDebug("SET XY (AFTER):::::::: 22 :: " + bb.getX() + " " + bb.getY());

                // The later bringToFront call ends on top, so the last token in listOfKukri is
                // drawn over the others.
                aa.bringToFront();
                bb.bringToFront();

            } else if (listOfKukri.size() == 3) {
                Button aa = playerButtons[listOfKukri.get(0)];
                Button bb = playerButtons[listOfKukri.get(1)];
                Button cc = playerButtons[listOfKukri.get(2)];

                PathNode one_kukri_position = getTokenByViewId(listOfKukri.get(0));
                PathNode two_kukri_position = getTokenByViewId(listOfKukri.get(1));
                PathNode three_kukri_position = getTokenByViewId(listOfKukri.get(2));

                if (aa.getAnimation() != null)
                    aa.clearAnimation();

                if (bb.getAnimation() != null)
                    bb.clearAnimation();

                if (cc.getAnimation() != null)
                    cc.clearAnimation();

                logDebug("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + tokenWidth / 1.5f + " " + tokenHeight / 1.5f);

                int _w = (int) (tokenWidth / 1.4f);
                int _h = (int) (tokenHeight / 1.4f);

                FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) aa.getLayoutParams();
                aa_p.width = _w;
                aa_p.height = _h;
                aa.setLayoutParams(aa_p);
                if (one_kukri_position != null) {
                    // tokenWidth / 3 is integer division: 40 / 3 gives 13, not 13.33. The same
                    // truncation applies wherever an int is divided by an int literal below.
                    aa.setX(one_kukri_position.getX() + tokenWidth / 3);
                    aa.setY(one_kukri_position.getY() + tokenHeight / 5.5f);
                }

                FrameLayout.LayoutParams bb_p = (FrameLayout.LayoutParams) bb.getLayoutParams();
                bb_p.width = _w;
                bb_p.height = _h;
                bb.setLayoutParams(bb_p);
                if (two_kukri_position != null) {
                    bb.setX(two_kukri_position.getX() - tokenWidth / 7);
                    bb.setY(two_kukri_position.getY() + tokenHeight / 5.5f);
                }

                FrameLayout.LayoutParams cc_p = (FrameLayout.LayoutParams) cc.getLayoutParams();
                cc_p.width = _w;
                cc_p.height = _h;
                cc.setLayoutParams(cc_p);
                if (three_kukri_position != null) {
                    // The third token is placed lower (70/2.5 = 28) under the first two, forming a
                    // triangle.
                    cc.setX(three_kukri_position.getX() + tokenWidth / 10);
                    cc.setY(three_kukri_position.getY() + tokenHeight / 2.5f);
                }

                aa.bringToFront();
                bb.bringToFront();
                cc.bringToFront();

            } else if (listOfKukri.size() == 4) {

                Button aa = playerButtons[listOfKukri.get(0)];
                Button bb = playerButtons[listOfKukri.get(1)];
                Button cc = playerButtons[listOfKukri.get(2)];
                Button dd = playerButtons[listOfKukri.get(3)];

                PathNode one_kukri_position = getTokenByViewId(listOfKukri.get(0));
                PathNode two_kukri_position = getTokenByViewId(listOfKukri.get(1));
                PathNode three_kukri_position = getTokenByViewId(listOfKukri.get(2));
                PathNode four_kukri_position = getTokenByViewId(listOfKukri.get(3));

                if (aa.getAnimation() != null)
                    aa.clearAnimation();

                if (bb.getAnimation() != null)
                    bb.clearAnimation();

                if (cc.getAnimation() != null)
                    cc.clearAnimation();

                logDebug("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + tokenWidth / 1.5f + " " + tokenHeight / 1.5f);

                // Four or more tokens shrink further: 40/1.6 = 25 and 70/1.6 = 43.75 truncates to
                // 43.
                int _w = (int) (tokenWidth / 1.6f);
                int _h = (int) (tokenHeight / 1.6f);

                FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) aa.getLayoutParams();
                aa_p.width = _w;
                aa_p.height = _h;
                aa.setLayoutParams(aa_p);
                if (one_kukri_position != null) {
                    aa.setX(one_kukri_position.getX() + tokenWidth / 8.5f);
                    // 70 / 4 is integer division and gives 17.
                    aa.setY(one_kukri_position.getY() + tokenHeight / 4);
                }

                FrameLayout.LayoutParams bb_p = (FrameLayout.LayoutParams) bb.getLayoutParams();
                bb_p.width = _w;
                bb_p.height = _h;
                bb.setLayoutParams(bb_p);
                if (two_kukri_position != null) {
                    bb.setX(two_kukri_position.getX() + tokenWidth / 2.5f);
                    bb.setY(two_kukri_position.getY() + tokenHeight / 3f);
                }

                FrameLayout.LayoutParams cc_p = (FrameLayout.LayoutParams) cc.getLayoutParams();
                cc_p.width = _w;
                cc_p.height = _h;
                cc.setLayoutParams(cc_p);
                if (three_kukri_position != null) {
                    cc.setX(three_kukri_position.getX() - tokenWidth / 7);
                    cc.setY(three_kukri_position.getY() + tokenHeight / 3f);
                }

                FrameLayout.LayoutParams dd_p = (FrameLayout.LayoutParams) dd.getLayoutParams();
                dd_p.width = _w;
                dd_p.height = _h;
                dd.setLayoutParams(dd_p);
                if (four_kukri_position != null) {
                    dd.setX(four_kukri_position.getX() + tokenWidth / 9);
                    dd.setY(four_kukri_position.getY() + tokenHeight / 2);
                }

                aa.bringToFront();
                bb.bringToFront();
                cc.bringToFront();
                dd.bringToFront();
            } else if (listOfKukri.size() == 5) {

                Button aa = playerButtons[listOfKukri.get(0)];
                Button bb = playerButtons[listOfKukri.get(1)];
                Button cc = playerButtons[listOfKukri.get(2)];
                Button dd = playerButtons[listOfKukri.get(3)];
                Button ee = playerButtons[listOfKukri.get(4)];

                PathNode one_kukri_position = getTokenByViewId(listOfKukri.get(0));
                PathNode two_kukri_position = getTokenByViewId(listOfKukri.get(1));
                PathNode three_kukri_position = getTokenByViewId(listOfKukri.get(2));
                PathNode four_kukri_position = getTokenByViewId(listOfKukri.get(3));
                PathNode five_kukri_position = getTokenByViewId(listOfKukri.get(4));

                if (aa.getAnimation() != null)
                    aa.clearAnimation();

                if (bb.getAnimation() != null)
                    bb.clearAnimation();

                if (cc.getAnimation() != null)
                    cc.clearAnimation();

                if (dd.getAnimation() != null)
                    dd.clearAnimation();

                if (ee.getAnimation() != null)
                    ee.clearAnimation();

                logDebug("AAA ALL KUKRI FOR 5  ::::: " + listOfKukri.toString());
                logDebug("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + tokenWidth / 1.5f + " " + tokenHeight / 1.5f);

                int _w = (int) (tokenWidth / 1.6f);
                int _h = (int) (tokenHeight / 1.6f);

                FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) aa.getLayoutParams();
                aa_p.width = _w;
                aa_p.height = _h;
                aa.setLayoutParams(aa_p);
                if (one_kukri_position != null) {
                    aa.setX(one_kukri_position.getX() + tokenWidth / 8.5f);
                    aa.setY(one_kukri_position.getY() + tokenHeight / 4);
                }

                FrameLayout.LayoutParams bb_p = (FrameLayout.LayoutParams) bb.getLayoutParams();
                bb_p.width = _w;
                bb_p.height = _h;
                bb.setLayoutParams(bb_p);
                if (two_kukri_position != null) {
                    bb.setX(two_kukri_position.getX() + tokenWidth / 2.5f);
                    bb.setY(two_kukri_position.getY() + tokenHeight / 3f);
                }

                FrameLayout.LayoutParams cc_p = (FrameLayout.LayoutParams) cc.getLayoutParams();
                cc_p.width = _w;
                cc_p.height = _h;
                cc.setLayoutParams(cc_p);
                if (three_kukri_position != null) {
                    cc.setX(three_kukri_position.getX() - tokenWidth / 7);
                    cc.setY(three_kukri_position.getY() + tokenHeight / 3f);
                }

                // ee is laid out before dd here, but drawing order is still set by the
                // bringToFront sequence below, so ee ends on top.
                FrameLayout.LayoutParams ee_p = (FrameLayout.LayoutParams) ee.getLayoutParams();
                ee_p.width = _w;
                ee_p.height = _h;
                ee.setLayoutParams(ee_p);
                if (five_kukri_position != null) {
                    ee.setX(five_kukri_position.getX() + tokenWidth / 9);
                    ee.setY(five_kukri_position.getY() + tokenHeight / 2);
                }

                FrameLayout.LayoutParams dd_p = (FrameLayout.LayoutParams) dd.getLayoutParams();
                dd_p.width = _w;
                dd_p.height = _h;
                dd.setLayoutParams(dd_p);
                if (four_kukri_position != null) {
                    dd.setX(four_kukri_position.getX() + tokenWidth / 7);
                    dd.setY(four_kukri_position.getY() + tokenHeight / 2.8f);
                }

                aa.bringToFront();
                bb.bringToFront();
                cc.bringToFront();
                dd.bringToFront();
                ee.bringToFront();
            } else if (listOfKukri.size() > 5) {

                // SIMILAR COLOR KOOKRY ON THE SAME POSITION

                int available_count = 0;
                // Each group holds the tokens of one path, so all tokens in a group share one
                // offset and stack exactly on each other. Only the groups are spread apart.
                boolean one_available = false, two_available = false, three_available = false, four_available = false;
                if (one.size() > 0) {
                    one_available = true;
                    available_count++;
                }

                if (two.size() > 0) {
                    two_available = true;
                    available_count++;
                }

                if (three.size() > 0) {
                    three_available = true;
                    available_count++;
                }

                if (four.size() > 0) {
                    four_available = true;
                    available_count++;
                }

                logDebug("AAAA SAME COLOR KOOKRY SETTING ::::: " + available_count + " one : " + one.toString() + " three : " + three.toString() + " two : " + two.toString() + " green " + four.toString());

                // IF ALL KOOKRY ARE OF ONE COLOR THEN IGNORE
                if (available_count >= 2) {
                    // Indexed by available_count - 2: two and three groups use 1.4, four groups
                    // use 1.6. The guard above keeps the index in 0..2.
                    float[] fixed_widths = {1.4f, 1.4f, 1.6f};
                    int pos_counter = 0;
                    // Entries are divisors {x, y} applied to tokenWidth and tokenHeight. A
                    // negative x shifts left. For example, 40 / -7 ≈ -5.7 and 70 / 2 = 35.
                    float[][][] fixed_positions =
                            {
                                    // For Two Colors
                                    {
                                            {3f, 3.5f},
                                            {-7f, 3.5f},
                                    },

                                    // For Three Colors
                                    {
                                            {3f, 5.5f},
                                            {10f, 2.5f},
                                            {-7f, 5.5f},
                                    },

                                    // For Four Colors
                                    {
                                            {2f, 3f},
                                            {8.5f, 2f},
                                            {-7f, 3f},
                                            {9f, 5f},
                                    }

                            };

                    // four is checked first, so when present it always takes slot 0. That is why
                    // index 0 is written directly.
                    if (four_available) {
                        for (int nn = 0; nn < four.size(); nn++) {
                            Button ck = playerButtons[four.get(nn)];

                            if (ck.getAnimation() != null)
                                ck.clearAnimation();

                            PathNode current_position = getTokenByViewId(four.get(nn));
                            int _w = (int) (tokenWidth / fixed_widths[available_count - 2]);
                            int _h = (int) (tokenHeight / fixed_widths[available_count - 2]);

                            FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) ck.getLayoutParams();
                            aa_p.width = _w;
                            aa_p.height = _h;
                            ck.setLayoutParams(aa_p);

                            if (current_position != null) {
                                ck.setX(current_position.getX() + tokenWidth / fixed_positions[available_count - 2][0][0]);
                                ck.setY(current_position.getY() + tokenHeight / fixed_positions[available_count - 2][0][1]);
                            }
                            ck.bringToFront();
                        }

                        pos_counter++;
                    }

                    // An empty group does not advance pos_counter, so present groups take
                    // consecutive slots. For example, with only one and three present, one takes
                    // slot 0 and three takes slot 1.
                    if (one_available) {
                        for (int nn = 0; nn < one.size(); nn++) {
                            Button ck = playerButtons[one.get(nn)];

                            if (ck.getAnimation() != null)
                                ck.clearAnimation();

                            PathNode current_position = getTokenByViewId(one.get(nn));
                            int _w = (int) (tokenWidth / fixed_widths[available_count - 2]);
                            int _h = (int) (tokenHeight / fixed_widths[available_count - 2]);

                            FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) ck.getLayoutParams();
                            aa_p.width = _w;
                            aa_p.height = _h;
                            ck.setLayoutParams(aa_p);

                            if (current_position != null) {
                                ck.setX(current_position.getX() + tokenWidth / fixed_positions[available_count - 2][pos_counter][0]);
                                ck.setY(current_position.getY() + tokenHeight / fixed_positions[available_count - 2][pos_counter][1]);
                            }
                            ck.bringToFront();
                        }

                        pos_counter++;
                    }

                    if (two_available) {

                        for (int nn = 0; nn < two.size(); nn++) {
                            Button ck = playerButtons[two.get(nn)];

                            if (ck.getAnimation() != null)
                                ck.clearAnimation();

                            PathNode current_position = getTokenByViewId(two.get(nn));
                            int _w = (int) (tokenWidth / fixed_widths[available_count - 2]);
                            int _h = (int) (tokenHeight / fixed_widths[available_count - 2]);

                            FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) ck.getLayoutParams();
                            aa_p.width = _w;
                            aa_p.height = _h;
                            ck.setLayoutParams(aa_p);

                            if (current_position != null) {

                                ck.setX(current_position.getX() + tokenWidth / fixed_positions[available_count - 2][pos_counter][0]);
                                ck.setY(current_position.getY() + tokenHeight / fixed_positions[available_count - 2][pos_counter][1]);
                            }
                            ck.bringToFront();
                        }

                        pos_counter++;
                    }

                    // three is the last group, so it does not advance pos_counter.
                    if (three_available) {
                        for (int nn = 0; nn < three.size(); nn++) {
                            Button ck = playerButtons[three.get(nn)];

                            if (ck.getAnimation() != null)
                                ck.clearAnimation();

                            PathNode current_position = getTokenByViewId(three.get(nn));
                            int _w = (int) (tokenWidth / fixed_widths[available_count - 2]);
                            int _h = (int) (tokenHeight / fixed_widths[available_count - 2]);

                            FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) ck.getLayoutParams();
                            aa_p.width = _w;
                            aa_p.height = _h;
                            ck.setLayoutParams(aa_p);

                            if (current_position != null) {

                                ck.setX(current_position.getX() + tokenWidth / fixed_positions[available_count - 2][pos_counter][0]);
                                ck.setY(current_position.getY() + tokenHeight / fixed_positions[available_count - 2][pos_counter][1]);
                            }

                            ck.bringToFront();
                        }
                    }
                    // Redraws the board after the group layout. If every token belongs to a single
                    // group, nothing is moved or redrawn.
                    boardLayout4.invalidate();
                }

            }
        } else if (listOfKukri.size() == 1 && isResizeOnlyOneKukri) {

            Button tkn = playerButtons[listOfKukri.get(0)];
            PathNode current_node = getTokenByViewId(listOfKukri.get(0));

            if (tkn.getAnimation() != null)
                tkn.clearAnimation();

            FrameLayout.LayoutParams aa = (FrameLayout.LayoutParams) tkn.getLayoutParams();
            // Restores full size and the node's exact X/Y, with no offset.
            aa.width = tokenWidth;
            aa.height = tokenHeight;
            tkn.setLayoutParams(aa);

            if (current_node != null) {
                tkn.setX(current_node.getX());
                tkn.setY(current_node.getY());
            }
        }

        logDebug("AAA List Of kukri at current place => " + listOfKukri.toString());
    }

    /**
     * Maps userID 1..16 to a colour code (100, 200, 300, 400) and a piece index 0..3, four IDs per
     * colour in that order. A null userID throws on unboxing at the first comparison.
     */
    public final void removePlayerAnimated(Integer userID, int position) {
        logDebug("AAAAAAA remove player => " + userID + " on position => " + position);

        Button removeView = null;
        PlayerSeat[] pieces = null;
        ArrayList<PathNode> pathNodes = null;
        int startIndex = -1;
        int finalX = -1;
        int finalY = -1;
        int colorCode = -1;

        // -------- RED --------
        if (userID == 1) {
            removeView = button100A;
            pathNodes = playerList;
            pieces = pieceSetC;
            finalX = button100AX;
            finalY = button100AY;
            startIndex = 0;
            colorCode = 100;
        } else if (userID == 2) {
            removeView = button100B;
            pathNodes = playerList;
            pieces = pieceSetC;
            finalX = button100BX;
            finalY = button100BY;
            startIndex = 1;
            colorCode = 100;
        } else if (userID == 3) {
            removeView = button100C;
            pathNodes = playerList;
            pieces = pieceSetC;
            finalX = button100CX;
            finalY = button100CY;
            startIndex = 2;
            colorCode = 100;
        } else if (userID == 4) {
            removeView = button100D;
            pathNodes = playerList;
            pieces = pieceSetC;
            finalX = button100DX;
            finalY = button100DY;
            startIndex = 3;
            colorCode = 100;
        }

        // -------- GREEN --------
        else if (userID == 5) {
            removeView = button200A;
            pathNodes = bottomGroups;
            pieces = greenPieces;
            finalX = button200AX;
            finalY = button200AY;
            startIndex = 0;
            colorCode = 200;
        } else if (userID == 6) {
            removeView = button200B;
            pathNodes = bottomGroups;
            pieces = greenPieces;
            finalX = button200BX;
            finalY = button200BY;
            startIndex = 1;
            colorCode = 200;
        } else if (userID == 7) {
            removeView = button200C;
            pathNodes = bottomGroups;
            pieces = greenPieces;
            finalX = button200CX;
            finalY = button200CY;
            startIndex = 2;
            colorCode = 200;
        } else if (userID == 8) {
            removeView = actionButton;
            pathNodes = bottomGroups;
            pieces = greenPieces;
            finalX = button200DX;
            finalY = button200DY;
            startIndex = 3;
            colorCode = 200;
        }

        // -------- YELLOW --------
        else if (userID == 9) {
            removeView = diceButtonSeat2Value1;
            pathNodes = leftGroups;
            pieces = redPieces;
            finalX = eastExitX;
            finalY = eastExitY;
            startIndex = 0;
            colorCode = 300;
        } else if (userID == 10) {
            removeView = diceButtonSeat2Value2;
            pathNodes = leftGroups;
            pieces = redPieces;
            finalX = eastStartX;
            finalY = eastStartY;
            startIndex = 1;
            colorCode = 300;
        } else if (userID == 11) {
            removeView = diceButtonSeat2Value3;
            pathNodes = leftGroups;
            pieces = redPieces;
            finalX = eastBaseX;
            finalY = eastBaseY;
            startIndex = 2;
            colorCode = 300;
        } else if (userID == 12) {
            removeView = diceButtonSeat2Value4;
            pathNodes = leftGroups;
            pieces = redPieces;
            finalX = eastHomeX;
            finalY = eastHomeY;
            startIndex = 3;
            colorCode = 300;
        }

        // -------- BLUE --------
        else if (userID == 13) {
            removeView = button400A;
            pathNodes = playerMovesX;
            pieces = bluePieces;
            finalX = button400AX;
            finalY = button400AY;
            startIndex = 0;
            colorCode = 400;
        } else if (userID == 14) {
            removeView = button400B;
            pathNodes = playerMovesX;
            pieces = bluePieces;
            finalX = button400BX;
            finalY = button400BY;
            startIndex = 1;
            colorCode = 400;
        } else if (userID == 15) {
            removeView = button400C;
            pathNodes = playerMovesX;
            pieces = bluePieces;
            finalX = button400CX;
            finalY = button400CY;
            startIndex = 2;
            colorCode = 400;
        } else if (userID == 16) {
            removeView = button400D;
            pathNodes = playerMovesX;
            pieces = bluePieces;
            finalX = button400DX;
            finalY = button400DY;
            startIndex = 3;
            colorCode = 400;
        }

        // An ID outside 1..16 returns here before any animation or group change.
        if (removeView == null || pathNodes == null)
            return;

        // ---- smoke animation init ----
        if (pieceScaleAnimation == null) {
            // This block runs only while pieceScaleAnimation is null. Once built, the field stays
            // set, so later removals skip building, colouring and positioning the smoke overlay
            // and go straight to the group removal and delayed move.
            pieceScaleAnimation = new ScaleAnimation(
                    0f, 1f,
                    0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            pieceScaleAnimation.setDuration(1000);
            // With fill-after off, the overlay drops the scale transform once the animation ends.
            pieceScaleAnimation.setFillAfter(false);

            handIconLeft.bringToFront();

            if (colorCode == 300)
                handIconLeft.setBackgroundResource(R.drawable.smoke_yellow);
            else if (colorCode == 400)
                handIconLeft.setBackgroundResource(R.drawable.smoke_blue);
            else if (colorCode == 100)
                handIconLeft.setBackgroundResource(R.drawable.smoke_red);
            else if (colorCode == 200)
                handIconLeft.setBackgroundResource(R.drawable.smoke_green);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            (scaleWidth(112 + 20)),
                            scaleHeight(112 + 7)
                    );

            // position must be a valid index into the chosen node list, or get throws. The overlay
            // is scaleWidth(132) by scaleHeight(119) and is shifted left by scaleWidth(40) from
            // the node's X.
            params.leftMargin =(((int)pathNodes.get(position).getX()) - scaleWidth(40));
            params.topMargin = (((int) pathNodes.get(position).getY()));
            handIconLeft.setLayoutParams(params);
            handIconLeft.startAnimation(pieceScaleAnimation);

            // The listener is attached after startAnimation. The end callback arrives on a later
            // frame, so it is still delivered.
            pieceScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    getHandIconLeft(PlayingScreenTurbo.this).setVisibility(View.INVISIBLE);
                }
            });
        }

        // ---- remove from group ----
        pathNodes.get(position).removePlayer(userID);

        // ---- delayed movement of piece ----
        if (timerHandler != null) {
            // The piece move runs 600 ms later, while the 1000 ms smoke is still playing. If
            // timerHandler is null, the player has already left the group but the piece never
            // moves.
            timerHandler.postDelayed(
                    new RemovePieceRunnable(this, pieces, startIndex, pathNodes, userID, removeView, finalX, finalY, colorCode),
                    600
            );
        }
    }

    /* =========================
       SHOW WHOSE TURN IT IS
       ========================= */
    public void setPlayerTurn(final int RingChange, boolean changeTurns, boolean timerReset) {

        // RingChange is a colour code: 100, 200, 300 or 400. Only 300 enables the bottom-left dice
        // click, sound and vibration. Any other value leaves every seat reset and none
        // highlighted.
        currentTurn = RingChange;

        setRollEnabled(true);
        // pendingMoves starts as an empty array but is nulled on every turn change, so readers
        // must check for null.
        pendingMoves=null;

        diceTwoBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
        diceThreeBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
        diceFourBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);
        diceOneBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);

        if (bottomLeftDiceGlow.getAnimation() != null)
            bottomLeftDiceGlow.clearAnimation();
        bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
        if (diceThreeAnimView.getAnimation() != null)
            diceThreeAnimView.clearAnimation();
        diceThreeAnimView.setVisibility(View.INVISIBLE);
        if (boardIcon.getAnimation() != null)
            boardIcon.clearAnimation();
        boardIcon.setVisibility(View.INVISIBLE);
        if (bottomRightDiceGlow.getAnimation() != null)
            bottomRightDiceGlow.clearAnimation();

        bottomRightDiceGlow.setVisibility(View.INVISIBLE);

        if (topLeftFox.getAnimation() != null) {
            topLeftFox.clearAnimation();
        }
        if (diceIcon.getAnimation() != null) {
            diceIcon.clearAnimation();
        }
        if (bottomLeftFox.getAnimation() != null) {
            bottomLeftFox.clearAnimation();
        }
        if (bottomRightFox.getAnimation() != null) {
            bottomRightFox.clearAnimation();
        }

        bottomLeftFox.setVisibility(View.INVISIBLE);
        bottomRightFox.setVisibility(View.INVISIBLE);
        diceIcon.setVisibility(View.INVISIBLE);
        topLeftFox.setVisibility(View.INVISIBLE);

        logDebug("XXXOffline 2 :" + RingChange + " " + changeTurns);

        if (bottomLeftTurnRing.getAnimation() != null)
            bottomLeftTurnRing.clearAnimation();
        bottomLeftTurnRing.setVisibility(View.INVISIBLE);
        if (bottomRightTurnRing.getAnimation() != null)
            bottomRightTurnRing.clearAnimation();
        bottomRightTurnRing.setVisibility(View.INVISIBLE);
        if (seatOneAvatar.getAnimation() != null)
            seatOneAvatar.clearAnimation();
        seatOneAvatar.setVisibility(View.INVISIBLE);

        if (topRightTurnRing.getAnimation() != null)
            topRightTurnRing.clearAnimation();
        topRightTurnRing.setVisibility(View.INVISIBLE);

        // Cleared on each turn change; at most one seat is set again below, so the flags never
        // carry over from a previous turn.
        Arrays.fill(diceSelected, false);
        if (bottomProgress.getAnimation() != null)
            bottomProgress.clearAnimation();

        if (topRightUserProgress.getAnimation() != null)
            topRightUserProgress.clearAnimation();

        if (timerRingA.getAnimation() != null)
            timerRingA.clearAnimation();

        if (bottomLeftUserProgress.getAnimation() != null)
            bottomLeftUserProgress.clearAnimation();

        topRightUserProgress.setVisibility(View.INVISIBLE);
        bottomProgress.setVisibility(View.INVISIBLE);
        timerRingA.setVisibility(View.INVISIBLE);
        bottomLeftUserProgress.setVisibility(View.INVISIBLE);

        // Old timers are stopped before the timerReset branch below may start a new one.
        stopAllTimers();

        // Clears every highlight first so that only the RingChange seat is lit by the second call.
        updateTurnHighlight(-1);

        avatarView1.clearAnimation();
        avatarView2.clearAnimation();
        avatarView3.clearAnimation();
        avatarView4.clearAnimation();

        ScaleAnimation scaleAnimation =
                new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);

        // reset avatar sizes
        int avatarSize = scaleWidth(100);

        // These casts assume each view sits in a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarView4.getLayoutParams();
        params.height = avatarSize;
        params.width = avatarSize;

        params = (FrameLayout.LayoutParams) avatarView2.getLayoutParams();
        params.height = avatarSize;
        params.width = avatarSize;

        params = (FrameLayout.LayoutParams) avatarView3.getLayoutParams();
        params.height = avatarSize;
        params.width = avatarSize;

        params = (FrameLayout.LayoutParams) avatarView1.getLayoutParams();
        params.height = avatarSize;
        params.width = avatarSize;

        // reset timer sizes
        int timerSize = scaleWidth(120);

        params = (FrameLayout.LayoutParams) bottomLeftUserProgress.getLayoutParams();
        params.height = timerSize;
        params.width = timerSize;

        params = (FrameLayout.LayoutParams) timerRingA.getLayoutParams();
        params.height = timerSize;
        params.width = timerSize;

        params = (FrameLayout.LayoutParams) bottomProgress.getLayoutParams();
        params.height = timerSize;
        params.width = timerSize;

        params = (FrameLayout.LayoutParams) topRightUserProgress.getLayoutParams();
        params.height = timerSize;
        params.width = timerSize;

        // disable all dice clicks
        bottomLeftDice.setOnClickListener(null);
        bottomRightDice.setOnClickListener(null);
        diamondSeatImage.setOnClickListener(null);
        diceShadowImage.setOnClickListener(null);

        // The touch listener stays on bottomLeftDice even on other players' turns, while click
        // listeners are removed from all four dice.
        bottomLeftDice.setOnTouchListener(undoTouchListener);

        // set dice background images based on turn
        if (RingChange != 300) {
            bottomLeftDice.setBackgroundResource(R.drawable.turbo_king_dice);
        }

        if (RingChange != 200) {
            bottomRightDice.setBackgroundResource(R.drawable.turbo_circle_dice);
        }

        if (RingChange != 100) {
            diceShadowImage.setBackgroundResource(R.drawable.turbo_heart_dice);
        }

        if (RingChange != 400) {
            diamondSeatImage.setBackgroundResource(R.drawable.turbo_diamond_dice);
        }

        logDebug(" setplayerTurn : " + RingChange);

        updateTurnHighlight(RingChange);

        if (RingChange == 100) {

            diceThreeBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
            topRightUserProgress.setVisibility(View.VISIBLE);
            diceIcon.setVisibility(View.VISIBLE);
            diceIcon.startAnimation(alphaBoxAnimation);
            // Seat index fields must be within 0..3 or the write throws
            // ArrayIndexOutOfBoundsException.
            diceSelected[seatIndexC] = true;
        } else if (RingChange == 200) {

            diceTwoBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
            bottomRightFox.setVisibility(View.VISIBLE);
            bottomRightFox.startAnimation(alphaBoxAnimation);
            timerRingA.setVisibility(View.VISIBLE);
            diceSelected[seatIndexB] = true;
        } else if (RingChange == 300) {

            canShowDialog = true;
            bottomLeftDiceGlow.setVisibility(View.VISIBLE);
            bottomLeftDiceGlow.startAnimation(diceScaleAnimation);

            diceOneBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);

            // The flag is cleared before positioning, so the hand hint is shown once per session
            // flag, not once per turn.
            if (UserSession2.instance.shouldShowDiceHint()) {
                UserSession2.instance.setShowDiceHint(false);
                setHandPosition(
                        (int) (getViewScreenX(bottomLeftDice) + bottomLeftDice.getWidth() / 1.5F),
                        getViewScreenY(bottomLeftDice) - bottomLeftDice.getHeight() / 2
                );
            }

            bottomLeftFox.setVisibility(View.VISIBLE);
            bottomLeftFox.startAnimation(alphaBoxAnimation);
            bottomLeftUserProgress.setVisibility(View.VISIBLE);

            // sound and vibration if needed
            if (!boardLocked) {
                // The turn sound plays only while the app is in the background. Vibration does not
                // depend on that, only on the user setting.
                if (isAppInBackground() && !boardLocked) {
                    SoundPlayer.playTurnSound();
                }

                if (UserSession2.instance.isVibrationEnabled()) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
                }
            }

            diceSelected[currentTurnIndex] = true;

            bottomLeftDice.setOnClickListener(this);

            diceButtonSeat2Value1.setEnabled(true);
            diceButtonSeat2Value2.setEnabled(true);
            diceButtonSeat2Value3.setEnabled(true);
            diceButtonSeat2Value4.setEnabled(true);

        } else if (RingChange == 400) {

            diceFourBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);
            topLeftFox.setVisibility(View.VISIBLE);

            topLeftFox.startAnimation(alphaBoxAnimation);

            bottomProgress.setVisibility(View.VISIBLE);

            diceSelected[seatIndexD] = true;
        }

        logDebug("_Check PrevTurn BEFORE :::: " + lastDiceValue + " " + RingChange);

        // After this, lastDiceValue holds the current turn code, so the next call sees it as the
        // previous turn.
        lastDiceValue = RingChange;

        logDebug("_Check PrevTurn AFTER :::: " + lastDiceValue + " " + RingChange);

        // Only when timerReset is true is a new turn timer started. The earlier stopAllTimers call
        // has already cancelled the old one, so with timerReset false no turn clock runs.
        if (timerReset) {
            // A pending kukriValue is a one-shot override for the timer and is reset to -1 once
            // used.
            if (kukriValue != -1) {
                startTurnTimer(kukriValue);
                kukriValue = -1;
            } else if (connectStartTime != -1) {
                ErrorLogger.log("Timer Logging: Clock Time -> " + TimeUtils.currentTimeMillis());
                int time = (int) ((TimeUtils.currentTimeMillis() - connectStartTime) / 1000);
                ErrorLogger.log("Timer Logging: Time Passed -> " + time);
                startTurnTimer(Math.max(getTableTimer() - time, 0));
                kukriValue = -1;
            } else {
                startTurnTimer(getTableTimer());
            }
        }
    }

    public final void updateCountdownText() {
        if (countdownText == null)
            return;

        // Seats left in the countdown. For example, skipCount 5 and lastPlayerIndex 2 gives 2. The
        // defaults of 0 and -1 give 0, which marks the countdown finished at once.
        int remaining = skipCount - lastPlayerIndex - 1;

        if (remaining > 0) {
            countdownText.setText(String.valueOf(remaining));
        } else {
            // countdownFinished is only set here, never cleared.
            countdownFinished = true;
            countdownText.setText("0");
        }
    }

    /**
     * statusA is indexed by the four seat index fields, so it needs a length covering all of them.
     * A false entry hides only the invite layout, leaving the name text and icons as they were.
     */
    public final void showInviteButtons(boolean[] statusA) {
        if (statusA[currentTurnIndex]) {
            inviteLayoutSeat0.setVisibility(View.VISIBLE);
            bottomLeftNameText.setText(getString(R.string.invite));
            bottomLeftNameText.setVisibility(View.VISIBLE);
            bottomLeftSkipInfo.setVisibility(View.VISIBLE);
        } else {
            inviteLayoutSeat0.setVisibility(View.INVISIBLE);
        }

        if (statusA[seatIndexB]) {
            logDebug("INVITE PROBLEM ::::: 111 ");
            bottomBankPanel.setVisibility(View.VISIBLE);
            bottomRightNameText.setText(getString(R.string.invite));
            bottomRightNameText.setVisibility(View.VISIBLE);
            bottomRightSkipInfo.setVisibility(View.VISIBLE);
        } else {
            bottomBankPanel.setVisibility(View.INVISIBLE);
        }

        if (statusA[seatIndexD]) {
            inviteLayoutSeat3.setVisibility(View.VISIBLE);
            inviteTextSeat3.setText(getString(R.string.invite));
            inviteTextSeat3.setVisibility(View.VISIBLE);
            crownIcon4.setVisibility(View.VISIBLE);
        } else {
            inviteLayoutSeat3.setVisibility(View.INVISIBLE);
        }

        if (statusA[seatIndexC]) {
            boardLayout.setVisibility(View.VISIBLE);
            inviteTextSeat2.setText(getString(R.string.invite));
            inviteTextSeat2.setVisibility(View.VISIBLE);
            bottomSeatImage.setVisibility(View.VISIBLE);
        } else {
            boardLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows each player in the corner that matches its seat index. Entries without a "ui" object
     * are skipped. A missing "si" gives -1, which matches no corner unless a seat index is -1, and
     * a missing "TCount" counts as 0. A malformed entry is logged and the loop goes on to the next
     * one.
     */
    public final void addPlayers(JSONArray pltagar) {
        logDebug("PLAYERS : " + pltagar.toString() + "");

        for (int i = 0; i < pltagar.length(); i++) {
            try {
                JSONObject eachPlayer = pltagar.getJSONObject(i);
                logDebug("SIIIIIIIIIIIIIIIIZZZZZZZZZZEEEEEEEEEEE => " + pltagar.length() + " " + eachPlayer.toString());
                JSONObject uiObjTagar = eachPlayer.optJSONObject("ui");
                if (uiObjTagar != null) {
                    int PLTurnSI = eachPlayer.optInt("si", -1);
                    String imageURL = DeviceUtils.getProfilePictureUrl(uiObjTagar.optString("ppv1"), uiObjTagar.optString("pp"));
                    logDebug("PROFILE PICTUREE GTI :: " + imageURL);

                    String userName = uiObjTagar.optString("un");
                    int PLTurnCount = uiObjTagar.optInt("TCount");

                    String name = gameSession.getDisplayName(userName);

                    // Stored before the corner checks, so a player whose seat matches no corner
                    // still gets a turn count.
                    seatTurnCounts.put(PLTurnSI, PLTurnCount);

                    // Each corner sets its flag and passes its own code to setUpOfflinePlayers:
                    // 300, 100, 400 or 200. It then shows its name, text and progress views and
                    // loads the avatar into its own progress bar.
                    if (PLTurnSI == currentTurnIndex) {

                        collectFlags[currentTurnIndex] = true;
                        setUpOfflinePlayers(300);
                        bottomLeftNameText.setText(name);
                        bottomLeftNameText.setVisibility(View.VISIBLE);
                        bottomLeftSkipInfo.setVisibility(View.VISIBLE);
                        bottomScoreText.setVisibility(View.VISIBLE);
                        bottomLeftProgress.setVisibility(View.VISIBLE);

                        sessionManager.loadImage(this, imageURL, avatarView1, bottomLeftProgress);
                    } else if (PLTurnSI == seatIndexC) {

                        collectFlags[seatIndexC] = true;
                        setUpOfflinePlayers(100);
                        inviteTextSeat2.setText(name);
                        inviteTextSeat2.setVisibility(View.VISIBLE);
                        bottomSeatImage.setVisibility(View.VISIBLE);
                        balanceText2.setVisibility(View.VISIBLE);
                        progressBar2.setVisibility(View.VISIBLE);

                        sessionManager.loadImage(this, imageURL, avatarView2, progressBar2);
                    } else if (PLTurnSI == seatIndexD) {

                        collectFlags[seatIndexD] = true;
                        setUpOfflinePlayers(400);
                        inviteTextSeat3.setText(name);
                        inviteTextSeat3.setVisibility(View.VISIBLE);
                        crownIcon4.setVisibility(View.VISIBLE);
                        playerLabel4.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);

                        sessionManager.loadImage(this, imageURL, avatarView4, progressBar);
                    } else if (PLTurnSI == seatIndexB) {

                        collectFlags[seatIndexB] = true;
                        setUpOfflinePlayers(200);
                        bottomRightNameText.setText(name);
                        bottomRightNameText.setVisibility(View.VISIBLE);
                        bottomRightSkipInfo.setVisibility(View.VISIBLE);
                        bottomLeftScoreText.setVisibility(View.VISIBLE);
                        bottomRightProgressBar.setVisibility(View.VISIBLE);

                        sessionManager.loadImage(this, imageURL, avatarView3, bottomRightProgressBar);
                    }
                }
            } catch (JSONException ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    // A position of -1 means the piece is not on the path yet and goes back to its start spot.
    public final void movePieces(JSONArray pi, int pSI) {
        // pi holds one position per piece, in piece order. Only entries 0 to 3 move a piece; any
        // further entries are read but change nothing. pSI picks the corner, and a pSI that
        // matches no seat index changes nothing.
        logDebug("Kukri path SeatIndex " + currentTurnIndex + " " + seatIndexD + " " + seatIndexC + " " + seatIndexB);
        if(pSI == currentTurnIndex){

            logDebug("Kukri path of one : "+ leftGroups.toString());
            // Counts this seat's pieces that have reached home. It is at most 4, since only
            // entries 0 to 3 add to it.
            int x = 0;

            for (int j = 0; j < pi.length(); j++) {
                try {
                    int playerAt = pi.getInt(j);
                    logDebug("Kukri of : SI : "+pSI+" is AT : "+playerAt+" "+j);


                    // A position at or beyond the path size leaves the piece where it last was,
                    // and it is not counted as home.
                    if (playerAt < leftGroups.size()) {
                        if(playerAt != -1) {
                            if (j == 0) {
                                diceButtonSeat2Value1.setVisibility(View.VISIBLE);
                                // Server position p is path node p + 1, so position 5 is node 6.
                                // Piece ids are unique across the board: 1 to 4 for seatIndexC, 5
                                // to 8 for seatIndexB, 9 to 12 for currentTurnIndex and 13 to 16
                                // for seatIndexD.
                                leftGroups.get(playerAt + 1).addPlayer(9);
                                redPieces[0].setCurrentPosition(playerAt + 1);
                                diceButtonSeat2Value1.setX(leftGroups.get(playerAt + 1).getX());
                                diceButtonSeat2Value1.setY(leftGroups.get(playerAt + 1).getY());
                                // A piece at home is counted for the destination images and its
                                // button is hidden, although it has been placed on the home node.
                                if (redPieces[0].isReachHome()) {
                                    x += 1;
                                    diceButtonSeat2Value1.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 1) {
                                diceButtonSeat2Value2.setVisibility(View.VISIBLE);
                                leftGroups.get(playerAt + 1).addPlayer(10);
                                redPieces[1].setCurrentPosition(playerAt + 1);
                                diceButtonSeat2Value2.setX(leftGroups.get(playerAt + 1).getX());
                                diceButtonSeat2Value2.setY(leftGroups.get(playerAt + 1).getY());
                                if (redPieces[1].isReachHome()) {
                                    x += 1;
                                    diceButtonSeat2Value2.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 2) {
                                diceButtonSeat2Value3.setVisibility(View.VISIBLE);
                                leftGroups.get(playerAt + 1).addPlayer(11);
                                redPieces[2].setCurrentPosition(playerAt + 1);
                                diceButtonSeat2Value3.setX(leftGroups.get(playerAt + 1).getX());
                                diceButtonSeat2Value3.setY(leftGroups.get(playerAt + 1).getY());
                                if (redPieces[2].isReachHome()) {
                                    x += 1;
                                    diceButtonSeat2Value3.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 3) {
                                diceButtonSeat2Value4.setVisibility(View.VISIBLE);
                                leftGroups.get(playerAt + 1).addPlayer(12);
                                redPieces[3].setCurrentPosition(playerAt + 1);
                                diceButtonSeat2Value4.setX(leftGroups.get(playerAt + 1).getX());
                                diceButtonSeat2Value4.setY(leftGroups.get(playerAt + 1).getY());
                                if (redPieces[3].isReachHome()) {
                                    x += 1;
                                    diceButtonSeat2Value4.setVisibility(View.INVISIBLE);
                                }
                            }
                            logDebug("Kukri in Array : "+leftGroups.toString());

                        } else {
                            // Off-path piece: the seat position becomes 0 (-1 + 1) and the button
                            // goes to its fixed start spot. It is never counted as home here.
                            if (j == 0) {
                                diceButtonSeat2Value1.setVisibility(View.VISIBLE);
                                redPieces[0].setCurrentPosition(playerAt + 1);
                                diceButtonSeat2Value1.setX(eastExitX);
                                diceButtonSeat2Value1.setY(eastExitY);

                            } else if (j == 1) {
                                diceButtonSeat2Value2.setVisibility(View.VISIBLE);
                                redPieces[1].setCurrentPosition(playerAt + 1);
                                diceButtonSeat2Value2.setX(eastStartX);
                                diceButtonSeat2Value2.setY(eastStartY);

                            } else if (j == 2) {
                                diceButtonSeat2Value3.setVisibility(View.VISIBLE);
                                redPieces[2].setCurrentPosition(playerAt + 1);
                                diceButtonSeat2Value3.setX(eastBaseX);
                                diceButtonSeat2Value3.setY(eastBaseY);

                            } else if (j == 3) {
                                diceButtonSeat2Value4.setVisibility(View.VISIBLE);
                                redPieces[3].setCurrentPosition(playerAt + 1);
                                diceButtonSeat2Value4.setX(eastHomeX);
                                diceButtonSeat2Value4.setY(eastHomeY);

                            }
                        }
                    }
                } catch (Exception e){
                    // A failure on one piece is logged and the loop goes on, so the other pieces
                    // still move.
                    ErrorLogger.logException(e);
                }
            }

            // Fills the first x destination images, so two pieces home fill images 0 and 1. Images
            // past x keep whatever background they had.
            for(int j=0; j<x ; j++){
                oneDestImages[j].setBackgroundResource(R.drawable.turbo_destiny_yellow);
            }
        }else if(pSI == seatIndexB){

            int x = 0;

            for (int j = 0; j < pi.length(); j++) {
                try {
                    int playerAt = pi.getInt(j);


                    // Same steps as the currentTurnIndex branch, except each button is placed before it is
                    // shown.
                    if (playerAt < bottomGroups.size()) {
                        if(playerAt != -1) {
                            if (j == 0) {
                                bottomGroups.get(playerAt + 1).addPlayer(5);
                                greenPieces[0].setCurrentPosition(playerAt + 1);
                                button200A.setX(bottomGroups.get(playerAt + 1).getX());
                                button200A.setY(bottomGroups.get(playerAt + 1).getY());
                                button200A.setVisibility(View.VISIBLE);
                                if (greenPieces[0].isReachHome()) {
                                    x += 1;
                                    button200A.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 1) {
                                bottomGroups.get(playerAt + 1).addPlayer(6);
                                greenPieces[1].setCurrentPosition(playerAt + 1);
                                button200B.setX(bottomGroups.get(playerAt + 1).getX());
                                button200B.setY(bottomGroups.get(playerAt + 1).getY());
                                button200B.setVisibility(View.VISIBLE);

                                if (greenPieces[1].isReachHome()) {
                                    x += 1;
                                    button200B.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 2) {
                                bottomGroups.get(playerAt + 1).addPlayer(7);
                                greenPieces[2].setCurrentPosition(playerAt + 1);
                                button200C.setX(bottomGroups.get(playerAt + 1).getX());
                                button200C.setY(bottomGroups.get(playerAt + 1).getY());
                                button200C.setVisibility(View.VISIBLE);
                                if (greenPieces[2].isReachHome()) {
                                    x += 1;
                                    button200C.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 3) {
                                bottomGroups.get(playerAt + 1).addPlayer(8);
                                greenPieces[3].setCurrentPosition(playerAt + 1);
                                actionButton.setX(bottomGroups.get(playerAt + 1).getX());
                                actionButton.setY(bottomGroups.get(playerAt + 1).getY());
                                actionButton.setVisibility(View.VISIBLE);
                                if (greenPieces[3].isReachHome()) {
                                    x += 1;
                                    actionButton.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (j == 0) {
                                greenPieces[0].setCurrentPosition(playerAt + 1);
                                button200A.setX(button200AX);
                                button200A.setY(button200AY);
                                button200A.setVisibility(View.VISIBLE);
                            } else if (j == 1) {
                                greenPieces[1].setCurrentPosition(playerAt + 1);
                                button200B.setX(button200BX);
                                button200B.setY(button200BY);
                                button200B.setVisibility(View.VISIBLE);
                            } else if (j == 2) {
                                greenPieces[2].setCurrentPosition(playerAt + 1);
                                button200C.setX(button200CX);
                                button200C.setY(button200CY);
                                button200C.setVisibility(View.VISIBLE);
                            } else if (j == 3) {
                                greenPieces[3].setCurrentPosition(playerAt + 1);
                                actionButton.setX(button200DX);
                                actionButton.setY(button200DY);
                                actionButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e){
                    ErrorLogger.logException(e);
                }
            }
            for(int j=0; j<x ; j++){
                fourDestImages[j].setBackgroundResource(R.drawable.turbo_destiny_green);
            }
        }else if(pSI == seatIndexD){

            int x = 0;

            for (int j = 0; j < pi.length(); j++) {
                try {
                    int playerAt = pi.getInt(j);


                    if (playerAt < playerMovesX.size()) {
                        if(playerAt != -1) {
                            if (j == 0) {
                                playerMovesX.get(playerAt + 1).addPlayer(13);
                                bluePieces[0].setCurrentPosition(playerAt + 1);
                                button400A.setX(playerMovesX.get(playerAt + 1).getX());
                                button400A.setY(playerMovesX.get(playerAt + 1).getY());
                                button400A.setVisibility(View.VISIBLE);
                                if (bluePieces[0].isReachHome()) {
                                    x += 1;
                                    button400A.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 1) {
                                playerMovesX.get(playerAt + 1).addPlayer(14);
                                bluePieces[1].setCurrentPosition(playerAt + 1);
                                button400B.setX(playerMovesX.get(playerAt + 1).getX());
                                button400B.setY(playerMovesX.get(playerAt + 1).getY());
                                button400B.setVisibility(View.VISIBLE);
                                if (bluePieces[1].isReachHome()) {
                                    x += 1;
                                    button400B.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 2) {
                                playerMovesX.get(playerAt + 1).addPlayer(15);
                                bluePieces[2].setCurrentPosition(playerAt + 1);

                                button400C.setX(playerMovesX.get(playerAt + 1).getX());
                                button400C.setY(playerMovesX.get(playerAt + 1).getY());
                                button400C.setVisibility(View.VISIBLE);
                                if (bluePieces[2].isReachHome()) {
                                    x += 1;
                                    button400C.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 3) {
                                playerMovesX.get(playerAt + 1).addPlayer(16);
                                bluePieces[3].setCurrentPosition(playerAt + 1);
                                button400D.setX(playerMovesX.get(playerAt + 1).getX());
                                button400D.setY(playerMovesX.get(playerAt + 1).getY());
                                button400D.setVisibility(View.VISIBLE);
                                if (bluePieces[3].isReachHome()) {
                                    x += 1;
                                    button400D.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (j == 0) {
                                bluePieces[0].setCurrentPosition(playerAt + 1);
                                button400A.setX(button400AX);
                                button400A.setY(button400AY);
                                button400A.setVisibility(View.VISIBLE);
                            } else if (j == 1) {
                                bluePieces[1].setCurrentPosition(playerAt + 1);
                                button400B.setX(button400BX);
                                button400B.setY(button400BY);
                                button400B.setVisibility(View.VISIBLE);
                            } else if (j == 2) {
                                bluePieces[2].setCurrentPosition(playerAt + 1);
                                button400C.setX(button400CX);
                                button400C.setY(button400CY);
                                button400C.setVisibility(View.VISIBLE);
                            } else if (j == 3) {
                                bluePieces[3].setCurrentPosition(playerAt + 1);
                                button400D.setX(button400DX);
                                button400D.setY(button400DY);
                                button400D.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e){
                    ErrorLogger.logException(e);
                }
            }
            for(int j=0; j<x ; j++){
                blueHomeIcons[j].setBackgroundResource(R.drawable.turbo_destiny_blue);
            }


        }else if(pSI == seatIndexC){

            int x = 0;

            for (int j = 0; j < pi.length(); j++) {
                try {
                    int playerAt = pi.getInt(j);


                    if (playerAt < playerList.size()) {
                        if(playerAt != -1) {
                            if (j == 0) {
                                playerList.get(playerAt + 1).addPlayer(1);
                                pieceSetC[0].setCurrentPosition(playerAt + 1);
                                button100A.setX(playerList.get(playerAt + 1).getX());
                                button100A.setY(playerList.get(playerAt + 1).getY());
                                button100A.setVisibility(View.VISIBLE);
                                if (pieceSetC[0].isReachHome()) {
                                    x += 1;
                                    button100A.setVisibility(View.INVISIBLE);
                                }

                            } else if (j == 1) {

                                playerList.get(playerAt + 1).addPlayer(2);
                                pieceSetC[1].setCurrentPosition(playerAt + 1);
                                button100B.setX(playerList.get(playerAt + 1).getX());
                                button100B.setY(playerList.get(playerAt + 1).getY());

                                button100B.setVisibility(View.VISIBLE);
                                if (pieceSetC[1].isReachHome()) {
                                    x += 1;
                                    button100B.setVisibility(View.INVISIBLE);
                                }


                            } else if (j == 2) {

                                // Only the third and fourth seatIndexC pieces check that node p + 1
                                // exists. If it does not, the seat and button keep their earlier
                                // position, but the button is still shown and the home check still
                                // runs on the stored position.
                                if(playerList.size() > playerAt + 1){
                                    try {
                                        playerList.get(playerAt + 1).addPlayer(3);
                                        pieceSetC[2].setCurrentPosition(playerAt + 1);
                                        button100C.setX(playerList.get(playerAt + 1).getX());
                                        button100C.setY(playerList.get(playerAt + 1).getY());

                                    } catch (Exception e){
                                        // A failure here is logged without skipping the visibility
                                        // and home steps below.
                                        ErrorLogger.logException(e);
                                    }
                                }

                                button100C.setVisibility(View.VISIBLE);
                                if (pieceSetC[2].isReachHome()) {
                                    x += 1;
                                    button100C.setVisibility(View.INVISIBLE);
                                }
                            }
                            else if (j == 3) {
                                if(playerList.size() > playerAt + 1){
                                    playerList.get(playerAt + 1).addPlayer(4);
                                    pieceSetC[3].setCurrentPosition(playerAt + 1);
                                    button100D.setX(playerList.get(playerAt + 1).getX());
                                    button100D.setY(playerList.get(playerAt + 1).getY());
                                }

                                button100D.setVisibility(View.VISIBLE);
                                if (pieceSetC[3].isReachHome()) {
                                    x += 1;
                                    button100D.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (j == 0) {
                                pieceSetC[0].setCurrentPosition(playerAt + 1);
                                button100A.setX(button100AX);
                                button100A.setY(button100AY);
                                button100A.setVisibility(View.VISIBLE);
                            } else if (j == 1) {
                                pieceSetC[1].setCurrentPosition(playerAt + 1);
                                button100B.setX(button100BX);
                                button100B.setY(button100BY);

                                button100B.setVisibility(View.VISIBLE);
                            } else if (j == 2) {
                                pieceSetC[2].setCurrentPosition(playerAt + 1);
                                button100C.setX(button100CX);
                                button100C.setY(button100CY);
                                button100C.setVisibility(View.VISIBLE);
                            } else if (j == 3) {
                                pieceSetC[3].setCurrentPosition(playerAt + 1);
                                button100D.setX(button100DX);
                                button100D.setY(button100DY);
                                button100D.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e){
                    ErrorLogger.logException(e);
                }
            }
            for(int j=0; j<x ; j++){
                threeDestImages[j].setBackgroundResource(R.drawable.turbo_destiny_red);
            }
        }
    }

    /**
     * Raises token buttons so that tokens further down the board draw over those above them. z and
     * s are only logged. All four node lists must be non-null before this is called.
     */
    public final void sortPlayersZOrder(int z, int s) {

        logDebug("Z order called ::::: " + z + " " + s);
        ArrayList<ZOrderEntry> zOrderArrayList = new ArrayList<>();
        for (int k = 0; k < playerList.size(); k++) {
            // The negated test also skips a NaN Y, not just negative ones. Nodes with no tokens
            // add nothing.
            if (!(playerList.get(k).getY() >= 0) || playerList.get(k).getPlayers().size() <= 0) {
                continue;
            }
            for (int x = 0; x < playerList.get(k).getPlayers().size(); x++) {
                // One entry is added per token on the node, and each entry holds the node's whole
                // token list.
                ZOrderEntry zo = new ZOrderEntry();
                zo.setY(playerList.get(k).getY());
                zo.setArrayList(playerList.get(k).getPlayers());

                zOrderArrayList.add(zo);
            }
        }
        for (int k = 0; k < playerMovesX.size(); k++) {
            if (!(playerMovesX.get(k).getY() >= 0) || playerMovesX.get(k).getPlayers().size() <= 0) {
                continue;
            }
            for (int x = 0; x < playerMovesX.get(k).getPlayers().size(); x++) {
                ZOrderEntry zo = new ZOrderEntry();
                zo.setY(playerMovesX.get(k).getY());
                zo.setArrayList(playerMovesX.get(k).getPlayers());

                zOrderArrayList.add(zo);
            }
        }
        for (int k = 0; k < bottomGroups.size(); k++) {
            if (!(bottomGroups.get(k).getY() >= 0) || bottomGroups.get(k).getPlayers().size() <= 0) {
                continue;
            }
            for (int x = 0; x < bottomGroups.get(k).getPlayers().size(); x++) {
                ZOrderEntry zo = new ZOrderEntry();
                zo.setY(bottomGroups.get(k).getY());
                zo.setArrayList(bottomGroups.get(k).getPlayers());

                zOrderArrayList.add(zo);
            }
        }
        for (int k = 0; k < leftGroups.size(); k++) {
            if (!(leftGroups.get(k).getY() >= 0) || leftGroups.get(k).getPlayers().size() <= 0) {
                continue;
            }
            for (int x = 0; x < leftGroups.get(k).getPlayers().size(); x++) {
                ZOrderEntry zo = new ZOrderEntry();
                zo.setY(leftGroups.get(k).getY());
                zo.setArrayList(leftGroups.get(k).getPlayers());

                zOrderArrayList.add(zo);
            }
        }
        // tokens lower on the board are brought to front last, so they are drawn on top
        Collections.sort(zOrderArrayList, (o1, o2) -> Float.compare(o1.getY(), o2.getY()));
        logDebug("ZORDER :: Kukri with Y pos :: " + zOrderArrayList.toString());
        for (int i = 0; i < zOrderArrayList.size(); i++) {

            ZOrderEntry ztemp = zOrderArrayList.get(i);
            logDebug("ZORDER :: Z order set 11  => " + ztemp.toString());
            // Up to four tokens on one spot: every other id is raised first, then ids 9–12, so
            // team 300's tokens always end up on top of a shared cell.
            if (ztemp.getArrayList().size() <= 4) {
                for (Integer j : ztemp.getArrayList()) {

                    // Ids go straight into playerButtons, so every id must be 0–16. An id outside
                    // that range throws here, unlike in the larger-group branch below.
                    if (j < 9 || j > 12) {
                        if (playerButtons[j].getAnimation() != null) {
                            playerButtons[j].clearAnimation();
                        }
                        playerButtons[j].bringToFront();

                    }
                    logDebug("ZORDER :: Z order setted : 11 : " + j);
                }
                for (Integer j : ztemp.getArrayList()) {

                    if (j >= 9 && j <= 12) {
                        if (playerButtons[j].getAnimation() != null) {
                            playerButtons[j].clearAnimation();
                        }
                        playerButtons[j].bringToFront();

                    }
                    logDebug("Z order setted : 22 : " + j);
                }
                boardLayout4.invalidate();
            } else {

                // More than four tokens on one spot: teams are raised in the order 9–12, 5–8,
                // 13–16, 1–4, so team 100 (ids 1–4) ends up topmost. Ids outside 1–16 are ignored
                // here.
                for (int j = 0; j < ztemp.getArrayList().size(); j++) {
                    int a = ztemp.getArrayList().get(j);

                    if (a <= 12 && a >= 9)

                    {
                        playerButtons[a].bringToFront();
                    }
                }
                for (int j = 0; j < ztemp.getArrayList().size(); j++) {
                    int a = ztemp.getArrayList().get(j);

                    if (a <= 8 && a >= 5)

                    {
                        playerButtons[a].bringToFront();
                    }
                }

                for (int j = 0; j < ztemp.getArrayList().size(); j++) {
                    int a = ztemp.getArrayList().get(j);
                    if (a <= 16 && a >= 13)

                    {
                        playerButtons[a].bringToFront();
                    }
                }
                for (int j = 0; j < ztemp.getArrayList().size(); j++) {
                    int a = ztemp.getArrayList().get(j);
                    if (a <= 4 && a >= 1)

                    {
                        playerButtons[a].bringToFront();
                    }
                }
                boardLayout4.invalidate();
            }

        }
        DebugLog.log("PlayingScreenTurbo", "_SORTED LIST::::::" + zOrderArrayList.toString());
    }

    /**
     * Fills one team's four seats for an offline opponent and shows that team's pieces. Nothing
     * happens for any setId other than 100/200/300/400, or when the matching collectFlags entry is
     * false. The seat index used for the lookup must be 0–3.
     */
    public void setUpOfflinePlayers(int setId) {
        logDebug("OFFLINE setUpPlayers called for player ::: " + setId + " " + Arrays.toString(collectFlags));
        logDebug("OFFLINE setUpPlayers SeatIndex ::: " + currentTurnIndex + " " + seatIndexD + " " + seatIndexC + " " + seatIndexB);

        // Team 300 is keyed by currentTurnIndex. The other teams use seatIndexD, seatIndexC and
        // seatIndexB.
        if (setId == 300 && collectFlags[currentTurnIndex]) {
            diceButtonSeat2Value1.setVisibility(View.VISIBLE);
            diceButtonSeat2Value2.setVisibility(View.VISIBLE);
            diceButtonSeat2Value3.setVisibility(View.VISIBLE);
            diceButtonSeat2Value4.setVisibility(View.VISIBLE);
            // Click listeners are removed so the offline seat's pieces and dice cannot be tapped.
            diceButtonSeat2Value1.setOnClickListener(null);
            diceButtonSeat2Value2.setOnClickListener(null);
            diceButtonSeat2Value3.setOnClickListener(null);
            diceButtonSeat2Value4.setOnClickListener(null);
            inviteLayoutSeat0.setVisibility(View.VISIBLE);
            bottomLeftDiceBackdrop.setVisibility(View.VISIBLE);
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

            for (ImageView oneDestImage : oneDestImages) {
                oneDestImage.setBackgroundResource(com.bros.block.R.drawable.turbo_destiny_empty);

            }


        } else if (setId == 400 && collectFlags[seatIndexD]) {
            button400A.setVisibility(View.VISIBLE);
            button400B.setVisibility(View.VISIBLE);
            button400C.setVisibility(View.VISIBLE);
            button400D.setVisibility(View.VISIBLE);
            inviteLayoutSeat3.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.VISIBLE);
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

            diamondSeatImage.setOnClickListener(null);
            for (ImageView blueHomeIcon : blueHomeIcons) {
                blueHomeIcon.setBackgroundResource(com.bros.block.R.drawable.turbo_destiny_empty);
            }

        } else if (setId == 100 && collectFlags[seatIndexC]) {

            button100A.setVisibility(View.VISIBLE);
            button100B.setVisibility(View.VISIBLE);
            button100C.setVisibility(View.VISIBLE);
            button100D.setVisibility(View.VISIBLE);
            boardLayout.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.VISIBLE);

            pieceSetC[0] = new PlayerSeat();
            pieceSetC[0].setId(1);
            pieceSetC[0].setTeam(100);

            pieceSetC[1] = new PlayerSeat();
            pieceSetC[1].setId(2);
            pieceSetC[1].setTeam(100);

            pieceSetC[2] = new PlayerSeat();
            pieceSetC[2].setId(3);
            pieceSetC[2].setTeam(100);

            pieceSetC[3] = new PlayerSeat();
            pieceSetC[3].setId(4);
            pieceSetC[3].setTeam(100);


            diceShadowImage.setOnClickListener(null);
            for (ImageView playerPieceView : threeDestImages) {
                playerPieceView.setBackgroundResource(com.bros.block.R.drawable.turbo_destiny_empty);
            }

        } else if (setId == 200 && collectFlags[seatIndexB]) {
            button200A.setVisibility(View.VISIBLE);
            button200B.setVisibility(View.VISIBLE);
            button200C.setVisibility(View.VISIBLE);
            // Team 200 has only three numbered buttons, so actionButton serves as its fourth
            // piece.
            actionButton.setVisibility(View.VISIBLE);
            bottomBankPanel.setVisibility(View.VISIBLE);
            bottomRightDiceBackdrop.setVisibility(View.VISIBLE);
            greenPieces[0] = new PlayerSeat();
            greenPieces[0].setId(5);
            greenPieces[0].setTeam(200);

            greenPieces[1] = new PlayerSeat();
            greenPieces[1].setId(6);
            greenPieces[1].setTeam(200);

            greenPieces[2] = new PlayerSeat();
            greenPieces[2].setId(7);
            greenPieces[2].setTeam(200);

            greenPieces[3] = new PlayerSeat();
            greenPieces[3].setId(8);
            greenPieces[3].setTeam(200);


            bottomRightDice.setOnClickListener(null);
            for (ImageView imageView : fourDestImages) {
                imageView.setBackgroundResource(com.bros.block.R.drawable.turbo_destiny_empty);
            }


        }


    }

    public void toggleConnectingDialog(boolean show) {
        try {
            // The dialog and its listeners are built lazily. Because it is nulled on dismiss, each
            // show after a hide gets a fresh dialog.
            if (connectingDialog == null) {
                connectingDialog = new ConnectingDialog(this);
                connectingDialog.setListener(new ConnectingDialog.Listener() {
                    @Override
                    public void onShown() {
                        // Two seconds after showing, if a reconnect is still in progress and the
                        // activity is alive, the state manager is told about the reconnection.
                        // This happens only while that manager is showing.
                        getUiHandler().postDelayed(() -> {
                            if (isReconnecting(PlayingScreenTurbo.this) && DeviceUtils.isActivityActive(PlayingScreenTurbo.this)) {
                                if (getConnectingDialog(PlayingScreenTurbo.this) != null && getConnectingDialog(PlayingScreenTurbo.this).isShowing()) {
                                    getConnectingDialog(PlayingScreenTurbo.this).onReconnected();
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onReconnectRequested() {
                        connectGameSocket();
                    }
                });
                connectingDialog.setShowListener(dialog -> {
                    // If the socket and network are already up when the dialog appears, it closes
                    // right away.
                    if (gameManager.socket != null && gameManager.socket.isConnected() && GameConnectivityManager.getInstance().isNetworkConnected()) {
                        if (dialog != null) {
                            ((ConnectingDialog) dialog).dismissDialog();
                        }
                    }
                });
                connectingDialog.setCancelable(false);
            }
            // The isShowing guard keeps repeated show calls from scheduling the dismiss or logging
            // more than once.
            if (show && !connectingDialog.isShowing()) {
                connectingDialog.showDialog();
                scheduleDialogDismiss();
                updateConnectivityUi(GameConnectivityManager.ConnectivityState.DISCONNECTED);
                ErrorLogger.log("Show Connecting Dialog");
            } else if (!show) {
                updateConnectivityUi(GameConnectivityManager.ConnectivityState.WEAK);
                connectingDialog.dismissDialog();
                connectingDialog = null;
                ErrorLogger.log("Dismiss Connecting Dialog");
            }
        } catch (IllegalStateException exc) {
            ErrorLogger.logException(exc);
        }
    }

    public void showRetryDialog() {
        RetryDialogFragment retry = new RetryDialogFragment();
        // Any retry callback leaves the table, whether or not it came from a timeout.
        retry.setRetryListener((byTimeOut) -> {
            retry.dismiss();
            leaveTable();
        });
        retry.show(getSupportFragmentManager(), retry.getTag());
    }

    @Override
    public void finish() {
        // The manager is released only after the activity's own finish has run.
        super.finish();
        if (gameManager != null) {
            gameManager.release();
        }
    }

    public final void playExtraMoveAnimation(boolean isExtraMove) {

        // Earlier listeners are removed so a replay does not fire a previous run's end callback as
        // well.
        extraMoveAnimation.clearAnimation();
        extraMoveAnimation.setVisibility(View.VISIBLE);
        extraMoveAnimation.removeAllAnimatorListeners();
        if (isExtraMove) {
            // true plays the extra-move animation at double speed. false plays the text-only
            // animation at normal speed. Any language other than "en" gets the Hindi asset.
            extraMoveAnimation.setSpeed(2);
            if (LanguageUtils.getLanguage(PlayingScreenTurbo.this).equals("en")) {
                extraMoveAnimation.setAnimation("turbo_extra_move_animation.json");
            } else {
                extraMoveAnimation.setAnimation("turbo_extra_move_animation_hindi.json");
            }
        } else {
            extraMoveAnimation.setSpeed(1);
            if (LanguageUtils.getLanguage(PlayingScreenTurbo.this).equals("en")) {
                extraMoveAnimation.setAnimation("turbo_extra_move_text_en.json");
            } else {
                extraMoveAnimation.setAnimation("turbo_extra_move_text_hi.json");
            }
        }
        // Rewinds so each call plays from the first frame.
        extraMoveAnimation.setProgress(0);

        extraMoveAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end, only the loading animation view is hidden.
                getExtraMoveAnimation(PlayingScreenTurbo.this).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        extraMoveAnimation.playAnimation();
    }

    @Override
    public void onSocketConnected() {
        // The callback can arrive off the main thread, so the rejoin runs on the UI thread. It is
        // re-sent only while allowAutoReconnect is set.
        runOnUiThread(() -> {
            if (allowAutoReconnect) {
                logDebug("posting table join event again as GTI was not arrived when socket was connected");
                processIntentExtras();
            }
        });
    }

    // Chips fly from every collecting seat to the centre, then on to the chips counter
    public final void playChipCollectAnimation() {
        // Counted before the game-over check so the chip arrays match the number of collecting
        // seats.
        int count = 0;
        for (int i = 0; i < collectFlags.length; i++) {
            if (collectFlags[i]) count++;
        }
        if (isGameOver) {
            return;
        }
        SoundPlayer.playChipSound();
        logDebug("Collect Boot Value Animation " + Arrays.toString(collectFlags));
        final Random random = new Random();
        int index = 0;
        // Eight chips per collecting seat, e.g. three flagged seats give 24 slots. The four blocks
        // below fill them in order, so currentTurnIndex and seatIndexB to seatIndexD must be distinct indexes into
        // collectFlags or the slots and the flags stop matching.
        ImageView[] chipImages = new ImageView[count * 8];
        int[] xArray = new int[chipImages.length];
        int[] yArray = new int[xArray.length];
        TranslateAnimation[] a = null;
        int x = 0, y = 0, x1 = 0, y1 = 0, aIndex = 0;
        if (collectFlags[currentTurnIndex]) {
            x = getViewX(avatarView1) + avatarView1.getWidth() / 2;
            y = getViewY(avatarView1) + avatarView1.getHeight() / 2;
            a = new TranslateAnimation[8];
            x1 = getViewX(dummyDestImages[2]);
            y1 = getViewY(dummyDestImages[2]);
            for (int i = 0; i < 8; i++, index++) {
                chipImages[index] = new ImageView(this);
                chipImages[index].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                mainLayout.addView(chipImages[index], params);
                chipImages[index].setVisibility(View.GONE);

                // nextInt(161) - 80 spreads each chip up to 80 scaled units either side of the
                // scatter point, e.g. 0 gives -80 and 160 gives +80.
                xArray[index] = x1 + scaleHeight(random.nextInt(161) - 80);
                yArray[index] = y1 + scaleWidth(random.nextInt(161) - 80);

                // Deltas are relative to the layout position at the seat centre. fillAfter holds
                // the chip at the scatter point after 500 ms, although its layout position stays
                // at the seat.
                a[i] = new TranslateAnimation(0f, xArray[index] - x, 0f, yArray[index] - y);
                a[i].setDuration(500);
                a[i].setFillAfter(true);
            }
            aIndex = 0;
            // Starts only the eight chips just added for this seat, since index has already moved
            // past them.
            for (int i = index - 8; i < index; i++, aIndex++) {
                chipImages[i].setVisibility(View.VISIBLE);
                chipImages[i].startAnimation(a[aIndex]);
            }
        }
        if (collectFlags[seatIndexD]) {
            x = getViewX(diceIcon) + diceIcon.getWidth() / 2;
            y = getViewY(diceIcon) + diceIcon.getHeight() / 2;
            a = new TranslateAnimation[8];
            x1 = getViewX(dummyDestImages[2]);
            y1 = getViewY(dummyDestImages[2]);
            for (int i = 0; i < 8; i++, index++) {
                chipImages[index] = new ImageView(this);
                chipImages[index].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                mainLayout.addView(chipImages[index], params);
                chipImages[index].setVisibility(View.GONE);
                xArray[index] = x1 + scaleHeight(random.nextInt(161) - 80);
                yArray[index] = y1 + scaleWidth(random.nextInt(161) - 80);
                a[i] = new TranslateAnimation(0f, xArray[index] - x, 0f, yArray[index] - y);
                a[i].setDuration(500);
                a[i].setFillAfter(true);
            }
            aIndex = 0;
            for (int i = index - 8; i < index; i++, aIndex++) {
                chipImages[i].setVisibility(View.VISIBLE);
                chipImages[i].startAnimation(a[aIndex]);
            }
        }
        if (collectFlags[seatIndexC]) {
            x = getViewX(avatarView2) + avatarView2.getWidth() / 2;
            y = getViewY(avatarView2) + avatarView2.getHeight() / 2;
            a = new TranslateAnimation[8];
            x1 = getViewX(dummyDestImages[2]);
            y1 = getViewY(dummyDestImages[2]);
            for (int i = 0; i < 8; i++, index++) {
                chipImages[index] = new ImageView(this);
                chipImages[index].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                mainLayout.addView(chipImages[index], params);
                chipImages[index].setVisibility(View.GONE);
                xArray[index] = x1 + scaleHeight(random.nextInt(161) - 80);
                yArray[index] = y1 + scaleWidth(random.nextInt(161) - 80);
                a[i] = new TranslateAnimation(0f, xArray[index] - x, 0f, yArray[index] - y);
                a[i].setDuration(500);
                a[i].setFillAfter(true);
            }
            aIndex = 0;
            for (int i = index - 8; i < index; i++, aIndex++) {
                chipImages[i].setVisibility(View.VISIBLE);
                chipImages[i].startAnimation(a[aIndex]);
            }
        }
        if (collectFlags[seatIndexB]) {
            x = getViewX(avatarView3) + avatarView3.getWidth() / 2;
            y = getViewY(avatarView3) + avatarView3.getHeight() / 2;
            a = new TranslateAnimation[8];
            x1 = getViewX(dummyDestImages[2]);
            y1 = getViewY(dummyDestImages[2]);
            for (int i = 0; i < 8; i++, index++) {
                chipImages[index] = new ImageView(this);
                chipImages[index].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                mainLayout.addView(chipImages[index], params);
                chipImages[index].setVisibility(View.GONE);
                xArray[index] = x1 + scaleHeight(random.nextInt(161) - 80);
                yArray[index] = y1 + scaleWidth(random.nextInt(161) - 80);
                a[i] = new TranslateAnimation(0f, xArray[index] - x, 0f, yArray[index] - y);
                a[i].setDuration(500);
                a[i].setFillAfter(true);
            }
            aIndex = 0;
            for (int i = index - 8; i < index; i++, aIndex++) {
                chipImages[i].setVisibility(View.VISIBLE);
                chipImages[i].startAnimation(a[aIndex]);
            }
        }
        final int chipCount = count;
        final int animCount = index;
        // Runs 200 ms after the 500 ms scatter flights end, so every chip is resting at its
        // scatter point.
        getHandler().postDelayed(() -> {

            // The game ended during the scatter: chips are hidden without a second flight and the
            // balance text is set directly.
            if (isGameOver) {
                for (ImageView iv : chipImages) {
                    if (iv.getAnimation() != null) {
                        iv.clearAnimation();
                    }
                    iv.setVisibility(View.INVISIBLE);
                }

                balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.getCurrencySymbol(this)));
            } else {
                if (!boardLocked && glowEnabled) {
                    int fromXDelta, toXDelta = 0, centerDelta = 0, fromYDelta;
                    toXDelta = getViewX(dummyDestImages[2]);
                    toXDelta += dummyDestImages[2].getWidth() / 2;
                    centerDelta = getViewY(dummyDestImages[2]);
                    centerDelta += dummyDestImages[2].getHeight() / 2;
                    TranslateAnimation[] tA = new TranslateAnimation[chipCount * 8];
                    TextView chipsText = (TextView) findViewById(R.id.ivChipsIcon);

                    // fromYDelta holds the counter's X and fromXDelta its Y; the animation below
                    // uses them that way.
                    fromYDelta = getViewX(chipsText);
                    fromXDelta = getViewY(chipsText);

                    for (int i = 0; i < animCount; i++) {
                        int chipX = getViewX(chipImages[i]);
                        int chipY = getViewY(chipImages[i]);
                        logDebug("##################  x : " + chipX + " y : " + chipY + " xArray[i] : " + xArray[i] + " yArray[i] : " + yArray[i]);
                        // Starts at the scatter offset so the chip carries on from where fillAfter
                        // left it, and ends at the chips counter, both relative to the chip's
                        // unchanged layout position.
                        tA[i] = new TranslateAnimation(xArray[i] - chipX, fromYDelta - chipX, yArray[i] - chipY, fromXDelta - chipY);
                        tA[i].setDuration(500);
                        // Staggered by 40 ms, e.g. with 16 chips the last starts 600 ms after the
                        // first and lands at 1100 ms.
                        tA[i].setStartOffset(i * (40));
                        tA[i].setFillAfter(false);
                    }
                    for (int i = 0; i < animCount; i++) {
                        chipImages[i].setVisibility(View.VISIBLE);
                        chipImages[i].startAnimation(tA[i]);
                        // The listener gets the whole chip array and the total count; each chip's
                        // end is handled there.
                        tA[i].setAnimationListener(new ChipAnimationListener(this, chipImages, i, animCount));
                    }
                } else {
                    // Board locked or glow disabled: the chips are removed at the scatter point
                    // without flying to the counter.
                    for (ImageView iv : chipImages) {
                        if (iv.getAnimation() != null) {
                            iv.clearAnimation();
                        }
                        iv.setVisibility(View.GONE);
                    }
                }
            }
        }, 700);

    }

    public final void acquireWakeLock() {
        try {
            PowerManager pMgr = ((PowerManager) getSystemService(Context.POWER_SERVICE));
            // The lock is created once and reused on later calls.
            if (pMgr != null && wakeLock == null) {
                wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ludo_PS::WakelockTag");
                DebugLog.log("PlayingScreenTurbo", "_WAKELOCK TAKING WAKELOCK");
            }
            if (!wakeLock.isHeld()) {
                // The timeout (10 * 60 * 1000 = 600000 ms) releases the lock by itself if it is
                // never released explicitly.
                wakeLock.acquire(10*60*1000L /*10 minute*/);
                DebugLog.log("PlayingScreenTurbo", "_WAKELOCK TAKING WAKELOCK FOR 10 MINUTES");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void setHandPosition(int x, int y) {
        logDebug("Hand set at :: " + x + " " + y);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handImage.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        handImage.setLayoutParams(params);
        // Cleared first so a repeat call does not leave the old bobbing animation running.
        if (handImage.getAnimation() != null) {
            handImage.clearAnimation();
        }
        handImage.setVisibility(View.VISIBLE);
        // Moves from (+20, -20) back to the margin position and reverses forever, so the hand bobs
        // diagonally every 350 ms.
        TranslateAnimation ta = new TranslateAnimation(20f, 0f, -20f, 0f);
        ta.setDuration(350);
        ta.setRepeatCount(Animation.INFINITE);
        ta.setRepeatMode(Animation.REVERSE);
        ta.setInterpolator(new LinearInterpolator());
        handImage.startAnimation(ta);


    }

    public final void setTurnState(int playerTurnV0) {
        // Pending moves are flushed before the home markers are redrawn.
        if (pendingMoves != null) {
            applyPlayerUpdates(pendingMoves);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(360), scaleHeight(360), Gravity.CENTER);
        // Counts pieces already home, so markers fill the first slots in order, e.g. two pieces
        // home colour slots 0 and 1.
        int index = 0;
        // 100, 200, 300 and 400 choose the red, green, yellow and blue piece sets; any other value
        // changes nothing.
        if (playerTurnV0 == 300) {
            for (int i = 0; i < 4; i++) {
                if (redPieces[i].isReachHome()) {
                    oneDestImages[index++].setBackgroundResource(R.drawable.turbo_destiny_yellow);
                }
            }

            pointsDoubleAnimation.setAnimation("yellow_points.json");
            pointsDoubleAnimation.playAnimation();

        } else if (playerTurnV0 == 400) {
            for (int i = 0; i < 4; i++) {
                if (bluePieces[i].isReachHome()) {
                    blueHomeIcons[index++].setBackgroundResource(R.drawable.turbo_destiny_blue);
                }
            }
            params.rightMargin = scaleHeight(50);


            pointsDoubleAnimation.setAnimation("blue_points.json");
            pointsDoubleAnimation.playAnimation();

        } else if (playerTurnV0 == 100) {
            for (int i = 0; i < 4; i++) {
                if (pieceSetC[i].isReachHome()) {
                    threeDestImages[index++].setBackgroundResource(R.drawable.turbo_destiny_red);

                }

            }
            params.bottomMargin = scaleHeight(50);


            pointsDoubleAnimation.setAnimation("red_points.json");
            pointsDoubleAnimation.playAnimation();


        } else if (playerTurnV0 == 200) {
            for (int i = 0; i < 4; i++) {
                if (greenPieces[i].isReachHome()) {
                    fourDestImages[index++].setBackgroundResource(R.drawable.turbo_destiny_green);

                }

            }
            params.leftMargin = scaleWidth(50);


            pointsDoubleAnimation.setAnimation("green_points.json");
            pointsDoubleAnimation.playAnimation();


        }

    }

    public final void animateCenterPop(final ImageView view) {
        logDebug("Center Animation called");
        if (view.getAnimation() != null) {
            view.clearAnimation();
        }
        view.setVisibility(View.VISIBLE);
        // Grows from 10 % to full size around the view's own centre.
        ScaleAnimation sa = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        sa.setDuration(400);
        sa.setFillAfter(false);
        sa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { /* ignored */ }
            @Override
            public void onAnimationRepeat(Animation animation) { /* ignored */ }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(view.getAnimation()!=null)view.clearAnimation();
            }
        });
        view.startAnimation(sa);
        if (timerHandler != null) {
            // Hidden 300 ms after the 400 ms pop ends; with no timerHandler the view stays
            // visible.
            timerHandler.postDelayed(() -> view.setVisibility(View.INVISIBLE), 700);
        }

    }

    public final void scheduleDialogDismiss() {
        // After 10 s the dialog is dismissed only if reconnection is still flagged, the activity
        // is active and the dialog is showing.
        getHandler().postDelayed(() -> {
            if (isReconnecting && DeviceUtils.isActivityActive(PlayingScreenTurbo.this) && connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.dismissDialog();
            }
        }, 10000);
    }

    public final void checkProfileTouch(int index) {
        if (isProfileInfoEnabled()) {
            try {
                SoundPlayer.playClickSound();
                // An empty seat with invites on only logs; no profile opens.
                if (gameManager.tableStore.getTable().isSeatEmpty(index) && gameManager.tableStore.getTable().isInviteEnabled()) {
                    logDebug("Invite friends for play in table");
                } else {
                    // A missing player entry, "ui" object, "_id" or "zupeeUserId" throws and is
                    // logged by the outer catch, so no profile opens.
                    String uid = gameManager.tableStore.getTable().getPlayers().getJSONObject(index).getJSONObject("ui").getString("_id");
                    Long zupeeUserId = gameManager.tableStore.getTable().getPlayers().getJSONObject(index).getLong("zupeeUserId");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("uidForProfile", uid);
                        jsonObject.put("zuidForProfile", zupeeUserId);
                        jsonObject.put("gameName", Constants.GAME_NAME.TURBO.name());
                    } catch (JSONException e) {
                        ErrorLogger.logException(e);
                    }
                    showProfileInfo(jsonObject);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else {
            ErrorLogger.log("CheckTouchedOnProfile: Null Config/remote_config data for game or isGamePlayProfileInfoEnabled disabled -> "+Constants.GAME_NAME.TURBO.name());
        }
    }

    /**
     * Sends a captured piece back to its base, as the other boards' moveToken does: the piece is
     * registered on the entry cell, its position reset to 0, and its button walked back along the
     * path to (homeX, homeY).
     */
    @Override
    public void moveToken(PlayerSeat[] pieces, int pieceIndex, ArrayList path, Integer pieceId, Button button, int homeX, int homeY, int team) {
        try {
            int previous = pieces[pieceIndex].getCurrentPosition();
            ((PathNode) path.get(1)).addPlayer(pieceId);
            pieces[pieceIndex].setCurrentPosition(0);
            animatePieceButton(button, path, previous, false, homeX, homeY, team, pieceId);
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
        }
    }

    public final void animatePieceButton(final Button button, final ArrayList<PathNode> path, final int position, final boolean up, final int startX, final int startY, final int diceValue, final int bootValue) {
        // path is indexed by position, and each step moves the piece one node back, from position
        // to position - 1.
        final int reversePosition = position - 1;
        logDebug("_CHECKING Reverse Position : " + (position - 1) + " " + position + " " + up + " " + path.get(reversePosition).getX() + " " + path.get(reversePosition).getY() + " " + path.get(position).getX() + " " + path.get(position).getY());
        AnimatorSet animatorSet = null;
        if (up) {
            pieceScaleAnimation = null;
            if (reversePosition >= 0) {
                animatorSet = new AnimatorSet();
                // Up mode: X is taken from path[position] and Y from path[reversePosition], both
                // eased to the start point over 300 ms.
                ObjectAnimator scaleAlpha = ObjectAnimator.ofFloat(button, "translationX", path.get(position).getX() - startX, 0);


                animatorSet.playTogether(
                        scaleAlpha
                        , ObjectAnimator.ofFloat(button, "translationY", path.get(reversePosition).getY() - startY, 0)
                );
                // Only the first child has a listener; both children share one duration, so its
                // end marks the end of the step.
                animatorSet.getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (button.getAnimation() != null) {
                            button.clearAnimation();
                        }
                        // The button is resized after the flight and pinned to path node 1 before
                        // the turn is handed on.
                        FrameLayout.LayoutParams paramsOverlayC = (FrameLayout.LayoutParams) button.getLayoutParams();
                        paramsOverlayC.width = getTokenWidth(PlayingScreenTurbo.this);
                        paramsOverlayC.height = getTokenHeight(PlayingScreenTurbo.this);
                        button.setLayoutParams(paramsOverlayC);

                        button.setX(path.get(1).getX());
                        button.setY(path.get(1).getY());
                        // Posted rather than called so the turn runs after this animation callback
                        // returns; with no timer handler the turn is not handed on.
                        if (getTimerHandler(PlayingScreenTurbo.this) != null)
                            getTimerHandler(PlayingScreenTurbo.this).post(() -> handlePlayerTurn(diceValue, 1));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                animatorSet.setDuration(300).start();
            } else {
                button.setX(startX);
                button.setY(startY);
                sortPlayersZOrder(0, -1);
            }
        } else {
            if (reversePosition >= 0) {
                animatorSet = new AnimatorSet();
                // Only the axis that changes is animated when the two nodes share a row or column;
                // otherwise both move together.
                if (path.get(reversePosition).getY() - path.get(position).getY() == 0) {
                    animatorSet.playTogether(ObjectAnimator.ofFloat(button, "translationX", path.get(position).getX() - startX, path.get(reversePosition).getX() - startX));
                } else if (path.get(reversePosition).getX() - path.get(position).getX() == 0) {
                    animatorSet.playTogether(ObjectAnimator.ofFloat(button, "translationY", path.get(position).getY() - startY, path.get(reversePosition).getY() - startY));
                } else {
                    animatorSet.playTogether(ObjectAnimator.ofFloat(button, "translationY", path.get(position).getY() - startY, path.get(reversePosition).getY() - startY)
                            , ObjectAnimator.ofFloat(button, "translationX", path.get(position).getX() - startX, path.get(reversePosition).getX() - startX));
                }
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        logDebug("Animation from end => " + reversePosition + " " + getCurrentStep(PlayingScreenTurbo.this) + " " + position);
                        if (button.getAnimation() != null) {
                            button.clearAnimation();
                        }
                        // Each step starts the next one until reversePosition reaches 0. Codes 300
                        // and 100 keep stepping while it is above 2, and 400 and 200 while it is
                        // above 1; after that the last step uses up mode. For example, position 5
                        // with 300 steps 5→4, 4→3, 3→2, then calls up mode at position 2.
                        if (reversePosition > 0) {
                            if (reversePosition > 2 && (diceValue == 300 || diceValue == 100)) {
                                animatePieceButton(button, path, reversePosition, false, startX, startY, diceValue, bootValue);
                            } else if ((reversePosition > 1 && (diceValue == 400 || diceValue == 200))) {
                                animatePieceButton(button, path, reversePosition, false, startX, startY, diceValue, bootValue);
                            } else {
                                animatePieceButton(button, path, reversePosition, true, startX, startY, diceValue, bootValue);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // With the system animator scale at 0 animators finish almost at once, so the 20
                // ms sleep keeps each step about as long as the 20 ms duration below.
                if(Settings.System.getFloat(getContentResolver(), Settings.System.ANIMATOR_DURATION_SCALE, 1) <= 0){
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                animatorSet.setDuration(20).start();
            } else {
                button.setX(startX);
                button.setY(startY);
                sortPlayersZOrder(0, -1);
            }
        }
    }

    /**
     * Shows the time bank popup for the given seat with its skip count and remaining time,
     * positioned next to that seat.
     */
    public final void showTimeBankPanel(int seatIndex, boolean autoHide) {
        int[] location = new int[2];
        int padding = (int) (diceImage.getWidth() * 0.05);
        // Clear all three marks first so that marks from the seat shown before do not remain.
        firstSkipTooltip.setChecked(false);
        optionRadio1.setChecked(false);
        optionRadio2.setChecked(false);
        finishedFlag = false;
        // If the seat has no skip entry, the marks stay cleared and the timer text keeps whatever
        // it showed last.
        if (seatTurnCounts.get(seatIndex) != null) {
            int skipCount = seatTurnCounts.get(seatIndex);
            // One mark per skip, capped at three. A count of 0 shows none, 2 checks the first two,
            // and 5 checks all three.
            if (skipCount >= 1) {
                firstSkipTooltip.setChecked(true);
            }
            if (skipCount >= 2) {
                optionRadio1.setChecked(true);
            }
            if (skipCount >= 3) {
                optionRadio2.setChecked(true);
            }

            if (pieceHomeMap.containsKey(seatIndex)) {
                int remainingSeconds = pieceHomeMap.get(seatIndex);
                // A negative remaining time shows as 00:00.
                if (remainingSeconds < 0) {
                    remainingSeconds = 0;
                }
                // Only minutes and seconds are shown and whole hours are dropped, so 125 s and
                // 3725 s both show "02:05".
                String formattedTimer = String.format("%02d:%02d", remainingSeconds % 3600 / 60, remainingSeconds % 60);
                playerTimer.setText(formattedTimer);
            } else {
                // A seat with a skip entry but no time bank entry shows the full configured time
                // bank.
                int maxTimeSeconds = gameConfig.getTimeBankTimer();
                playerTimer.setText(String.format("%02d:%02d", maxTimeSeconds % 3600 / 60, maxTimeSeconds % 60));
            }
        }

        // When seat indices coincide, the first matching branch wins.
        if (seatIndex == currentTurnIndex) {

            finishedFlag = false;
            diceImage.setRotation(0);
            // The popup sits above the seat, so the extra padding goes at the bottom. A 200 px
            // wide dice image gives 10 px on three sides and 20 px at the bottom.
            int verticalPadding = (int) (diceImage.getWidth() * 0.10);
            boardLayout3.setPadding(padding, padding, padding, verticalPadding);
            bottomLeftSkipInfo.getLocationInWindow(location);

            int seatX = location[0];
            int seatY = location[1];
            float seatWidth = bottomLeftSkipInfo.getWidth();
            float seatHeight = boardOverlay.getHeight();
            // Centres the popup on the seat. A seat at x 100 that is 40 wide, with a popup 200
            // wide, gives 100 - 100 + 20 = 20.
            float targetX = seatX - boardOverlay.getWidth() / 2.0f + seatWidth / 2.0f;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) boardOverlay.getLayoutParams();
            // Above the seat: the popup's bottom ends 5 px over the seat's top.
            layoutParams.topMargin = (int) (seatY - seatHeight) - 5;
            layoutParams.leftMargin = (int) targetX - 5;

            animatePopUp(true, seatIndex);

        } else if (seatIndex == seatIndexC) {
            // Seats C and D get the popup below them. The pointer image is turned 180 degrees and
            // the extra padding goes at the top (12%, so 24 px for a 200 px image).
            finishedFlag = true;
            diceImage.setRotation(180);
            int verticalPadding = (int) (diceImage.getWidth() * 0.12);
            boardLayout3.setPadding(padding, verticalPadding, padding, padding);

            bottomSeatImage.getLocationInWindow(location);

            int seatX = location[0];
            int seatY = location[1];
            float seatWidth = bottomSeatImage.getWidth();
            float seatHeight = bottomSeatImage.getHeight();
            float targetX = seatX - boardOverlay.getWidth() / 2.0f + seatWidth / 2.0f;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) boardOverlay.getLayoutParams();
            // Below the seat: the popup's top starts 5 px under the seat's bottom.
            layoutParams.topMargin = (int) (seatY + seatHeight) + 5;
            layoutParams.leftMargin = (int) targetX + 5;

            animatePopUp(true, seatIndex);

        } else if (seatIndex == seatIndexB) {

            finishedFlag = false;
            diceImage.setRotation(0);
            int verticalPadding = (int) (diceImage.getWidth() * 0.10);
            boardLayout3.setPadding(padding, padding, padding, verticalPadding);


            bottomRightSkipInfo.getLocationInWindow(location);
            int seatX = location[0];
            int seatY = location[1];
            float seatWidth = bottomRightSkipInfo.getWidth();
            float seatHeight = boardOverlay.getHeight();
            float targetX = seatX - boardOverlay.getWidth() / 2.0f + seatWidth / 2.0f;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) boardOverlay.getLayoutParams();
            layoutParams.topMargin = (int) (seatY - seatHeight) - 5;
            layoutParams.leftMargin = (int) targetX - 5;

            animatePopUp(true, seatIndex);

        } else if (seatIndex == seatIndexD) {

            finishedFlag = true;
            diceImage.setRotation(180);
            int verticalPadding = (int) (diceImage.getWidth() * 0.12);
            boardLayout3.setPadding(padding, verticalPadding, padding, padding);
            crownIcon4.getLocationInWindow(location);
            int seatX = location[0];
            int seatY = location[1];
            float seatWidth = crownIcon4.getWidth();
            float seatHeight = crownIcon4.getHeight();
            float targetX = seatX - boardOverlay.getWidth() / 2.0f + seatWidth / 2.0f;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) boardOverlay.getLayoutParams();
            layoutParams.topMargin = (int) (seatY + seatHeight) + 5;
            layoutParams.leftMargin = (int) targetX + 5;

            animatePopUp(true, seatIndex);

        }
        // Replaces the listener from any earlier call. Closing always hides the popup, whichever
        // seat was shown.
        closeImage.setOnClickListener(v -> {
            SoundPlayer.playClickSound();
            animatePopUp(false, -1);
        });


        // Hide the popup again after three seconds
        if (autoHide) {
            getMainHandler().postDelayed(() -> {
                // isLocalTimeBank is read when the three seconds end, not when the hide is
                // scheduled.
                if (isLocalTimeBank) {
                    animatePopUp(false, -1);
                }
            }, 3000);
        }
    }

    /**
     * Checks if the application is currently in the foreground while {@code isPaused2} is not set.
     *
     * @return true if the app is in the foreground and not paused, false otherwise.
     */
    public final boolean isAppInForeground() {
        // Returns true only when a process with foreground importance lists this package. A
        // missing service, a null process list or a SecurityException all count as background.
        boolean isInForeground = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
            if (am != null) {
                runningProcesses = am.getRunningAppProcesses();
            }
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(getPackageName())) {
                                isInForeground = true;
                            }
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            ErrorLogger.logException(e);
        }

        // A set isPaused2 overrides a foreground result.
        return isInForeground && !isPaused2;
    }

    /**
     * Moves a piece along pathNodes. With clearAnimation it makes a single 150 ms move to node 1
     * and passes the turn on with step 1. Otherwise it animates one step from node startIndex to
     * startIndex + 1, and the end listener chains further steps until endIndex.
     */
    public final void animateButtonMove(Button moveButton, int startIndex, int endIndex, ArrayList<PathNode> pathNodes, boolean clearAnimation, float dX, float dY, int team) {
        currentStep = startIndex;
        logDebug("Animation ;;;;;;;;;;;;;;;;; ::: " + startIndex + " " + endIndex);
        if (clearAnimation) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(moveButton, "translationX", 0, pathNodes.get(1).getX() - startIndex),
                    ObjectAnimator.ofFloat(moveButton, "translationY", 0, pathNodes.get(1).getY() - endIndex)
            );
            // Both translations share one duration, so the first child's end marks the end of the
            // whole move.
            animatorSet.getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isGlowEnabled(PlayingScreenTurbo.this) && !isBoardLocked(PlayingScreenTurbo.this)) {
                        SoundPlayer.playMoveSound();
                    }
                    if (moveButton.getAnimation() != null) {
                        moveButton.clearAnimation();
                    }
                    setDiceLayoutParams(PlayingScreenTurbo.this, (FrameLayout.LayoutParams) moveButton.getLayoutParams());
                    getDiceLayoutParams(PlayingScreenTurbo.this).width = getTokenWidth(PlayingScreenTurbo.this);
                    getDiceLayoutParams(PlayingScreenTurbo.this).height = getTokenHeight(PlayingScreenTurbo.this);
                    moveButton.setLayoutParams(getDiceLayoutParams(PlayingScreenTurbo.this));
                    moveButton.setX(pathNodes.get(1).getX());
                    moveButton.setY(pathNodes.get(1).getY());
                    if (getTimerHandler(PlayingScreenTurbo.this) != null) {
                        // The turn passes on only if a timer handler exists. Otherwise the piece
                        // stays at node 1 and nothing further is scheduled.
                        getTimerHandler(PlayingScreenTurbo.this).post(() -> PlayingScreenTurbo.this.handlePlayerTurn(team, 1));
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.setDuration(150).start();
        } else {
            ErrorLogger.log("Animation Starting Step 1");
            AnimatorSet animatorSet = new AnimatorSet();
            AnimatorSet animatorSet1 = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(moveButton, "scaleX", 1.4f);
            animatorX.setRepeatMode(ValueAnimator.REVERSE);
            animatorX.setRepeatCount(1);
            // The piece grows to 1.4x and back: 70 ms out plus 70 ms back is 140 ms, which fits
            // inside the 150 ms step.
            animatorX.setDuration(70);

            ObjectAnimator animatorY = ObjectAnimator.ofFloat(moveButton, "scaleY", 1.4f);
            animatorY.setRepeatMode(ValueAnimator.REVERSE);
            animatorY.setRepeatCount(1);
            animatorY.setDuration(70);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) glowBackground.getLayoutParams();
            if (pathNodes.size() > startIndex) {
                // The glow sits at the starting node, shifted by fixed fractions of its own size.
                // A 95 x 140 glow moves 10 px left and 100 px down.
                layoutParams.leftMargin = (int) pathNodes.get(startIndex).getX() - (int) (glowBackground.getWidth() / 9.5f);
                layoutParams.topMargin = (int) pathNodes.get(startIndex).getY() + (int) (glowBackground.getHeight() / 1.4f);
            }

            glowBackground.setLayoutParams(layoutParams);

            ErrorLogger.log("Animation Starting Step 2");
            // Precondition: startIndex + 1 must be below pathNodes.size(). Otherwise no animator
            // is added and get(0) below throws.
            if (pathNodes.size() > startIndex + 1) {
                // A horizontal step animates only X, a vertical step only Y, and a diagonal step
                // both. The translations are node positions minus dX and dY.
                if (pathNodes.get(startIndex + 1).getY() - pathNodes.get(startIndex).getY() == 0) {
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(moveButton, "translationX", pathNodes.get(startIndex).getX() - dX, pathNodes.get(
                                    startIndex + 1).getX() - dX)
                    );
                } else if (pathNodes.get(startIndex + 1).getX() - pathNodes.get(startIndex).getX() == 0) {
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(moveButton, "translationY", pathNodes.get(startIndex).getY() - dY, pathNodes.get(
                                    startIndex + 1).getY() - dY)
                    );
                } else {
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(moveButton, "translationY", pathNodes.get(startIndex).getY() - dY, pathNodes.get(
                                    startIndex + 1).getY() - dY),
                            ObjectAnimator.ofFloat(moveButton, "translationX", pathNodes.get(startIndex).getX() - dX, pathNodes.get(
                                    startIndex + 1).getX() - dX)
                    );
                }
            }
            ErrorLogger.log("Animation Starting Step 3");
            animatorSet.getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ErrorLogger.log("Part 1 ---> 1 step Animation End of Team: " + team);
                    if (moveButton.getAnimation() != null) {
                        moveButton.clearAnimation();
                    }
                    if (getGlowBackground(PlayingScreenTurbo.this).getAnimation() != null) {
                        getGlowBackground(PlayingScreenTurbo.this).clearAnimation();
                    }
                    getGlowBackground(PlayingScreenTurbo.this).setVisibility(View.INVISIBLE);
                    // Each finished step adds one to the count, and that count becomes the next
                    // step's start index.
                    incrementCurrentStep(PlayingScreenTurbo.this);
                    // Steps chain only in auto-play. Without it, the piece stops after this one
                    // step.
                    if (isAutoPlay(PlayingScreenTurbo.this)) {
                        if (getCurrentStep(PlayingScreenTurbo.this) < endIndex) {
                            if (getTimerHandler(PlayingScreenTurbo.this) != null) {
                                // The next step is posted rather than called directly, so it
                                // starts only after this listener has returned.
                                getTimerHandler(PlayingScreenTurbo.this).post(() -> animateButtonMove(moveButton,
                                        getCurrentStep(PlayingScreenTurbo.this), endIndex, pathNodes, false, dX, dY, team));
                            }
                        } else {
                            // Step 57 ends the path. The home sound plays if the overlay is
                            // visible, the turn step is set and the piece is hidden.
                            if (endIndex == 57 && !isBoardLocked(PlayingScreenTurbo.this)) {
                                if (isGlowEnabled(PlayingScreenTurbo.this)) {
                                    SoundPlayer.playHomeSound();
                                }
                                setTurnState(team);
                                moveButton.setVisibility(View.INVISIBLE);
                            }
                            if (moveButton.getAnimation() != null) {
                                moveButton.clearAnimation();
                            }
                            // Snaps the piece to the endIndex node and restores its size before
                            // the turn is passed on.
                            setDiceLayoutParams(PlayingScreenTurbo.this, (FrameLayout.LayoutParams) moveButton.getLayoutParams());
                            getDiceLayoutParams(PlayingScreenTurbo.this).width = getTokenWidth(PlayingScreenTurbo.this);
                            getDiceLayoutParams(PlayingScreenTurbo.this).height = getTokenHeight(PlayingScreenTurbo.this);
                            moveButton.setLayoutParams(getDiceLayoutParams(PlayingScreenTurbo.this));
                            moveButton.setX(pathNodes.get(endIndex).getX());
                            moveButton.setY(pathNodes.get(endIndex).getY());
                            if (getTimerHandler(PlayingScreenTurbo.this) != null) {
                                getTimerHandler(PlayingScreenTurbo.this).post(() -> PlayingScreenTurbo.this.handlePlayerTurn(team, endIndex));
                            }
                        }
                    }
                    ErrorLogger.log("Part 2 ---> 1 step Animation End of Team: " + team);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // With the animator duration scale at 0, the animators finish at once. The 150 ms
            // pause keeps each step about as long as the translation would take, and the scale
            // pulse is skipped.
            float value = Settings.System.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
            if (value <= 0.0f) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ErrorLogger.log("Animation Starting Step 4");
            animatorSet.setDuration(150).start();
            ErrorLogger.log("Animation Starting Step 5 Translation  started");
            if (value > 0.0f) {
                animatorSet1.playTogether(
                        animatorX,
                        animatorY
                );
                animatorSet1.start();
            }
            ErrorLogger.log("Animation Starting Step 6 jump  started");
            glowBackground.startAnimation(fadeInAnimation);
            ErrorLogger.log("Animation Starting Step 7 glow  started");
            // The step sound needs glowEnabled set and the board unlocked.
            if (glowEnabled && !boardLocked) {
                SoundPlayer.playMoveSound();
            }
            ErrorLogger.log("Animation Starting Step 8 sound started");
        }


    }

    /**
     * Shows the time bank tip popup for the given seat, positioned next to that seat.
     */
    public final void showTipPanel(int seatIndex, boolean autoHide) {
        int[] location = new int[2];
        diceImage.getWidth();
        // Uses the same seat order as the time bank popup, with the current-turn seat tested
        // first.
        if (seatIndex == currentTurnIndex) {
            diceRolling = false;
            amountText.setText(R.string.time_bank_tip_text);
            diceView.setRotationX(0);
            diceView.setRotationY(0);
            diceView.setRotation(0);

            cardImage.setPadding(
                    DeviceUtils.dpToPx(this, 9),
                    DeviceUtils.dpToPx(this, 12),
                    DeviceUtils.dpToPx(this, 12),
                    DeviceUtils.dpToPx(this, 5));
            amountText.setPadding(
                    DeviceUtils.dpToPx(this, 10),
                    DeviceUtils.dpToPx(this, 18),
                    DeviceUtils.dpToPx(this, 10),
                    DeviceUtils.dpToPx(this, 20));
            bottomLeftTimeBankLayout.getLocationInWindow(location);
            int seatX = location[0];
            int seatY = location[1];
            float seatWidth = bottomLeftTimeBankLayout.getWidth();
            float seatHeight = playerPanel.getHeight();
            float popupWidth = playerPanel.getWidth();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerPanel.getLayoutParams();
            // TOP gravity makes topMargin count from the top of the parent.
            params.gravity = Gravity.TOP;
            // Current seat: the popup goes above the seat, with its left edge 5 px left of the
            // seat's.
            params.topMargin = (int) (seatY - seatHeight) - 5;
            params.leftMargin = seatX - 5;

            togglePopup(true, seatIndex);


        } else if (seatIndex == seatIndexC) {
            diceRolling = true;

            // Other seats show their displayed name followed by the shared suffix text.
            String nameSuffix = (String) inviteTextSeat2.getText() + getString(R.string.time_bank_tip_other_user_text);
            amountText.setText(nameSuffix);

            diceView.setRotationX(0);
            diceView.setRotationY(0);
            // Each branch sets all three rotations because the pointer view is shared. C turns it
            // 180 degrees, B mirrors it left to right, and D flips it top to bottom.
            diceView.setRotation(180);
            cardImage.setPadding(
                    DeviceUtils.dpToPx(this, 11),
                    DeviceUtils.dpToPx(this, 15),
                    DeviceUtils.dpToPx(this, 8),
                    DeviceUtils.dpToPx(this, 0));
            amountText.setPadding(
                    DeviceUtils.dpToPx(this, 9),
                    DeviceUtils.dpToPx(this, 19),
                    DeviceUtils.dpToPx(this, 12),
                    DeviceUtils.dpToPx(this, 9));

            bottomPanel2.getLocationInWindow(location);
            int seatX = location[0];
            int seatY = location[1];
            float seatWidth = bottomPanel2.getWidth();
            float seatHeight = bottomPanel2.getHeight();
            float popupWidth = playerPanel.getWidth();
            // Right-aligns the popup with the seat. A seat at x 300 that is 80 wide, with a popup
            // 200 wide, gives 180, and the popup then sits 5 px right of that.
            float targetX = seatX - popupWidth + seatWidth;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerPanel.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = (int) (seatY + seatHeight) + 5;
            params.leftMargin = (int) targetX + 5;

            togglePopup(true, seatIndex);

        } else if (seatIndex == seatIndexB) {

            diceRolling = false;
            String text = (String) bottomRightNameText.getText() + getString(R.string.time_bank_tip_other_user_text);
            amountText.setText(text);
            diceView.setRotation(0);
            diceView.setRotationX(0);
            diceView.setRotationY(180);

            cardImage.setPadding(
                    DeviceUtils.dpToPx(this, 9),
                    DeviceUtils.dpToPx(this, 15),
                    DeviceUtils.dpToPx(this, 11),
                    DeviceUtils.dpToPx(this, 0));
            amountText.setPadding(
                    DeviceUtils.dpToPx(this, 10),
                    DeviceUtils.dpToPx(this, 17),
                    DeviceUtils.dpToPx(this, 10),
                    DeviceUtils.dpToPx(this, 19));

            boardLayout2.getLocationInWindow(location);
            int seatX = location[0];
            int seatY = location[1];
            float seatWidth = boardLayout2.getWidth();
            float seatHeight = playerPanel.getHeight();
            float popupWidth = playerPanel.getWidth();
            float targetX = seatX - popupWidth + seatWidth;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerPanel.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = (int) (seatY - seatHeight) - 5;
            params.leftMargin = (int) targetX - 5;

            togglePopup(true, seatIndex);
        } else if (seatIndex == seatIndexD) {
            diceRolling = true;

            String nameSuffix = (String) inviteTextSeat3.getText() + getString(R.string.time_bank_tip_other_user_text);
            amountText.setText(nameSuffix);

            diceView.setRotation(0);
            diceView.setRotationX(180);
            diceView.setRotationY(0);

            cardImage.setPadding(
                    DeviceUtils.dpToPx(this, 10),
                    DeviceUtils.dpToPx(this, 12),
                    DeviceUtils.dpToPx(this, 10),
                    DeviceUtils.dpToPx(this, 0));
            amountText.setPadding(
                    DeviceUtils.dpToPx(this, 12),
                    DeviceUtils.dpToPx(this, 19),
                    DeviceUtils.dpToPx(this, 12),
                    DeviceUtils.dpToPx(this, 12));

            topLeftTimeBankLayout.getLocationInWindow(location);
            int seatX = location[0];
            int seatY = location[1];
            float seatWidth = topLeftTimeBankLayout.getWidth();
            float seatHeight = topLeftTimeBankLayout.getHeight();
            float popupWidth = playerPanel.getWidth();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerPanel.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = (int) (seatY + seatHeight) + 5;
            // Seat D: the popup goes below the seat, with its left edge 5 px right of the seat's.
            params.leftMargin = seatX + 5;

            togglePopup(true, seatIndex);
        }
        // Replaces any earlier listener, so tapping always hides the tip whichever seat was shown.
        cardImage.setOnClickListener(v -> {
            SoundPlayer.playClickSound();
            togglePopup(false, -1);
        });

        // Hide the popup again after three seconds
        if (autoHide) {
            getMainHandler().postDelayed(() -> {
                // inviteEnabled is read when the three seconds end.
                if (inviteEnabled) {
                    togglePopup(false, -1);
                }
            }, 3000);
        }
    }

    /**
     * Parses a seat update, stores it in the current game snapshot and shows the player's info.
     */
    public final void handleSeatUpdate(String jsonString) {
        // Any parse error is logged, and the snapshot and player info are left unchanged.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            boolean successFlag = jsonObject.getBoolean("flag");
            // An update with a false flag is dropped without logging.
            if (!successFlag) return;
            JSONObject dataObject = jsonObject.getJSONObject("data");
            int currentTraysIndex = dataObject.getInt("si");

            // Construct a seat update object
            JSONObject seatUpdateObject = new JSONObject();
            JSONObject uiObject = jsonObject.getJSONObject("data");
            // The stored record holds the seat index, the current time converted to server time as
            // "jt", an empty "s", and the raw data object as "ui".
            seatUpdateObject.put("si", currentTraysIndex);
            seatUpdateObject.put("jt", gameManager.toServerTime(System.currentTimeMillis()));
            seatUpdateObject.put("s", "");
            seatUpdateObject.put("ui", uiObject);

            // Update in-memory game snapshot
            if (gameManager.tableStore.getTable() != null) {
                // Replaces any earlier record for this seat index.
                gameManager.tableStore.getTable().getSeats().put(currentTraysIndex, seatUpdateObject);
            }

            // Runs even when there is no current game, so the player info shows without a snapshot
            // entry.
            showPlayerInfo(uiObject);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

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
                bottomScoreText.setText(Html.fromHtml("<big><b>" + totalScore + "</big></b>"));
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
                bottomLeftScoreText.setText(Html.fromHtml("<big><b>" + totalScore + "</big></b>"));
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

            if (GamePlaySuperActivity.gameHandler != null)
            {
                GamePlaySuperActivity.gameHandler.postDelayed(() ->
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

        logDebug("Leave Table Called ===== ");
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
                this.diceView.setVisibility(View.VISIBLE);
            }
        }
        else if (seatIdx == this.seatIndexB)
        {
            this.boardLayout2.setVisibility(View.VISIBLE);
        }
        else if (seatIdx == this.seatIndexD)
        {
            this.topLeftTimeBankLayout.setVisibility(View.VISIBLE);
        }
        else if (seatIdx == this.seatIndexC)
        {
            this.bottomPanel2.setVisibility(View.VISIBLE);
        }

        checkTimeBankTip(seatIdx);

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
                        if (isGlowEnabled(turbo))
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
                            logDebug("User Turn Time Bank Seconds ::: " + getCountdownSeconds(turbo) + " "
                                    + diceSelected[getCurrentTurnIndex(turbo)]);
                            // At zero, the turn is finished only if the current seat still holds
                            // the dice.
                            if (getCountdownSeconds(turbo) == 0 && diceSelected[getCurrentTurnIndex(turbo)])
                            {
                                PlayingScreenTurbo.this.finishPlayerTurn(300);
                            }

                            getBottomLeftTimeBankProgress(turbo).setForegroundColor(Color.parseColor("#FF0000"));
                            getBottomRightTimeBankProgress(turbo).setForegroundColor(Color.parseColor("#FF0000"));
                            getBottomRing(turbo).setForegroundColor(Color.parseColor("#FF0000"));
                            getCancelProgress(turbo).setForegroundColor(Color.parseColor("#FF0000"));
                        });
                    }
                    else
                    {
                        runOnUiThread(() ->
                        {
                            getBottomLeftTimeBankProgress(turbo).setForegroundColor(Color.parseColor("#00FF00"));
                            getBottomRightTimeBankProgress(turbo).setForegroundColor(Color.parseColor("#00FF00"));
                            getBottomRing(turbo).setForegroundColor(Color.parseColor("#00FF00"));
                            getCancelProgress(turbo).setForegroundColor(Color.parseColor("#00FF00"));
                        });
                    }
                }

                runOnUiThread(() ->
                {
                    getBottomLeftTimeBankProgress(turbo).setValue(getCurrentRotation(turbo));
                    getBottomRightTimeBankProgress(turbo).setValue(getCurrentRotation(turbo));
                    getBottomRing(turbo).setValue(getCurrentRotation(turbo));
                    getCancelProgress(turbo).setValue(getCurrentRotation(turbo));

                    getBottomLeftTimeBankText(turbo).setText(String.valueOf(getCountdownSeconds(turbo)));
                    getBottomRightTimeBankText(turbo).setText(String.valueOf(getCountdownSeconds(turbo)));
                    getPrizeThreeText(turbo).setText(String.valueOf(getCountdownSeconds(turbo)));
                    getPrizeFourText(turbo).setText(String.valueOf(getCountdownSeconds(turbo)));

                    // The mm:ss label is shown only for a local time bank on the selected seat.
                    // For example, 75 s shows "01:15".
                    if (turbo.isLocalTimeBank && getSelectedIndex(turbo) == seatIdx)
                    {
                        getPlayerTimer(turbo).setText(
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
                resetGame();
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
                if (GamePlaySuperActivity.gameHandler != null)
                {
                    GamePlaySuperActivity.gameHandler.removeCallbacksAndMessages(null);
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
                logDebug("Remove Self USer Data");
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
            this.gameManager.gameSocket.setListener(this.boardModel);
            this.gameManager.gameSocket.connect("Connecting GamePlay Socket...");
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
        logDebug("MSG Show Message Timer => 2 " + this.countdownSeconds2);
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
                getBlackLayer(PlayingScreenTurbo.this).setVisibility(View.GONE);
                getInfoText(PlayingScreenTurbo.this).setText("");
                if (getCountDownTimer(PlayingScreenTurbo.this) != null)
                {
                    getCountDownTimer(PlayingScreenTurbo.this).cancel();
                }
                // The start sound and highlight happen only while the session is active and the
                // board is not locked.
                if (isGlowEnabled(PlayingScreenTurbo.this) && !isBoardLocked(PlayingScreenTurbo.this))
                {
                    SoundPlayer.playGameStartSound();
                    animateCenterPop(getChipFrameA(PlayingScreenTurbo.this));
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

            logDebug("Time Bank Event si: " + seatIndex + " state: " + state + " timeBankLeft: " + tbLeft);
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
                    this.diceView.setVisibility(View.GONE);
                }
                else if (seatIndex == seatIndexB)
                {
                    this.boardLayout2.setVisibility(View.INVISIBLE);
                }
                else if (seatIndex == seatIndexD)
                {
                    this.topLeftTimeBankLayout.setVisibility(View.INVISIBLE);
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

    /**
     * Binds every view and animation field and sets its starting state. It must run after the
     * content view holding these ids is set. Before that, findViewById returns null and the first
     * setter call throws NullPointerException. Running it again rebinds the same views and
     * re-registers the same listeners.
     */
    public final void bindViews() {

        // Animations are loaded once and kept in fields for reuse. Loading needs only the Context,
        // so it does not depend on the view lookups that follow.
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.glow_animation);
        this.alphaBoxAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_box);
        this.diceScaleAnimation = AnimationUtils.loadAnimation(this, R.anim.dice_scale_anim);
        this.fromTopToBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.from_toptobottom);
        this.homeAnimation = AnimationUtils.loadAnimation(this, R.anim.to_top);
        bottomLeftDiceGlow = findViewById(R.id.ivDiceGlowBottomLeft);
        diceThreeAnimView = findViewById(R.id.ivDiceGlowTopRight);
        bottomRightDiceGlow = findViewById(R.id.ivDiceGlowBottomRight);
        boardIcon = findViewById(R.id.ivDiceGlowTopLeft);
        diceTwoBG = findViewById(R.id.ivBottomRightUserDiceBG);
        diceOneBG = findViewById(R.id.ivBottomLeftUserDiceBG);
        diceThreeBG = findViewById(R.id.ivTopRightUserDiceBG);
        diceFourBG = findViewById(R.id.ivTopLeftUserDiceBG);
        countdownText = findViewById(R.id.gameplayTimer);
        gameplayTimerLayout = findViewById(R.id.gameplayTimerLyt);
        bottomLeftPlayerProgress = findViewById(R.id.playerBottomLeftProgress);
        bottomRightPlayerProgress = findViewById(R.id.playerBottomRightProgress);
        loadingBar = findViewById(R.id.playerTopRightProgress);
        blueProgressBar = findViewById(R.id.playerTopLeftProgress);
        // All four seat progress bars start empty.
        bottomRightPlayerProgress.setProgress(0);
        loadingBar.setProgress(0);
        blueProgressBar.setProgress(0);
        bottomLeftPlayerProgress.setProgress(0);
        balanceText3 = findViewById(R.id.invitePeople);
        // Clicks on this view and on the other views given this listener all land in the same
        // onClick.
        balanceText3.setOnClickListener(this);
        handImage = findViewById(R.id.ivHandIndicator);
        blackLayer = findViewById(R.id.frmBlackLayer);
        topLeftFox = findViewById(R.id.ivFoxTopLeft);
        diceIcon = findViewById(R.id.ivFoxTopRight);
        bottomRightFox = findViewById(R.id.ivFoxBottomRight);
        bottomLeftFox = findViewById(R.id.ivFoxBottomLeft);
        handIconLeft = findViewById(R.id.ivSmokeOnKill);
        bottomLeftDiceBackdrop = findViewById(R.id.ivBGDiceBottomLeft);
        bottomRightDiceBackdrop = findViewById(R.id.ivBGDiceBottomRight);
        bottomFrame = findViewById(R.id.ivBGDiceTopLeft);
        contentFrame = findViewById(R.id.ivBGDiceTopRight);
        messageText = findViewById(R.id.tvBottomNotifier);
        chipsContainer = findViewById(R.id.llChipsContainer);
        seatOneAvatar = findViewById(R.id.ivTopLeftTurnRing);
        topRightTurnRing = findViewById(R.id.ivTopRightTurnRing);
        bottomLeftTurnRing = findViewById(R.id.ivBottomLeftTurnRing);
        bottomRightTurnRing = findViewById(R.id.ivBottomRightTurnRing);
        balanceText = findViewById(R.id.tvUserChips);
        roundText = findViewById(R.id.tvRound);
        infoButton = findViewById(R.id.prize_pot_layout);
        infoButton.setOnClickListener(this);

        pointsDoubleAnimation = findViewById(R.id.point2XAnimation);

        mainLayout = findViewById(R.id.frmMainLayout);

        oneDestImages[0] = findViewById(R.id.ivOneDest1);
        oneDestImages[1] = findViewById(R.id.ivOneDest2);
        oneDestImages[2] = findViewById(R.id.ivOneDest3);
        oneDestImages[3] = findViewById(R.id.ivOneDest4);
        blueHomeIcons[0] = findViewById(R.id.ivTwoDest1);
        blueHomeIcons[1] = findViewById(R.id.ivTwoDest2);
        blueHomeIcons[2] = findViewById(R.id.ivTwoDest3);
        blueHomeIcons[3] = findViewById(R.id.ivTwoDest4);
        threeDestImages[0] = findViewById(R.id.ivThreeDest1);
        threeDestImages[1] = findViewById(R.id.ivThreeDest2);
        threeDestImages[2] = findViewById(R.id.ivThreeDest3);
        threeDestImages[3] = findViewById(R.id.ivThreeDest4);
        fourDestImages[0] = findViewById(R.id.ivFourDest1);
        fourDestImages[1] = findViewById(R.id.ivFourDest2);
        fourDestImages[2] = findViewById(R.id.ivFourDest3);
        fourDestImages[3] = findViewById(R.id.ivFourDest4);
        dummyDestImages[0] = findViewById(R.id.ivDummyDest1);
        dummyDestImages[1] = findViewById(R.id.ivDummyDest2);
        dummyDestImages[2] = findViewById(R.id.ivDummyDest3);
        dummyDestImages[3] = findViewById(R.id.ivDummyDest4);
        dummyDestImages[4] = findViewById(R.id.ivDummyDest5);
        bottomLeftProgress = findViewById(R.id.ivBottomLeftProgress);
        progressBar2 = findViewById(R.id.ivTopRightProgress);
        bottomRightProgressBar = findViewById(R.id.ivBottomRightProgress);
        progressBar = findViewById(R.id.ivTopLeftProgress);
        chipImageA = findViewById(R.id.ivTimeout);
        chipFrameA = findViewById(R.id.ivStartRound);
        avatarImage = findViewById(R.id.ivSkipTag);
        extraMoveAnimation = findViewById(R.id.ivExtraMove);

        button100A = findViewById(R.id.threePlayer1Button);
        button100B = findViewById(R.id.threePlayer2Button);
        button100C = findViewById(R.id.threePlayer3Button);
        button100D = findViewById(R.id.threePlayer4Button);
        button400A = findViewById(R.id.twoPlayer1Button);
        button400B = findViewById(R.id.twoPlayer2Button);
        button400C = findViewById(R.id.twoPlayer3Button);
        button400D = findViewById(R.id.twoPlayer4Button);
        button200A = findViewById(R.id.fourPlayer1Button);
        button200B = findViewById(R.id.fourPlayer2Button);
        button200C = findViewById(R.id.fourPlayer3Button);
        actionButton = findViewById(R.id.fourPlayer4Button);
        diceButtonSeat2Value1 = findViewById(R.id.onePlayer1Button);
        diceButtonSeat2Value2 = findViewById(R.id.onePlayer2Button);
        diceButtonSeat2Value3 = findViewById(R.id.onePlayer3Button);
        diceButtonSeat2Value4 = findViewById(R.id.onePlayer4Button);
        boardLayout4 = findViewById(R.id.frmTable);
        avatarView1 = findViewById(R.id.ivPrfilePicUserBottomLeft);
        avatarView1.setOnClickListener(this);
        avatarView4 = findViewById(R.id.ivPrfilePicUserTopLeft);
        avatarView4.setOnClickListener(this);
        avatarView2 = findViewById(R.id.ivPrfilePicUserTopRight);
        avatarView2.setOnClickListener(this);
        avatarView3 = findViewById(R.id.ivPrfilePicUserBottomRight);
        avatarView3.setOnClickListener(this);

        // Index 0 is unused; 1-4 three-player, 5-8 four-player, 9-12 one-player, 13-16 two-player buttons
        playerButtons[0] = null;
        playerButtons[1] = button100A;
        playerButtons[2] = button100B;
        playerButtons[3] = button100C;
        playerButtons[4] = button100D;
        playerButtons[5] = button200A;
        playerButtons[6] = button200B;
        playerButtons[7] = button200C;
        playerButtons[8] = actionButton;
        playerButtons[9] = diceButtonSeat2Value1;
        playerButtons[10] = diceButtonSeat2Value2;
        playerButtons[11] = diceButtonSeat2Value3;
        playerButtons[12] = diceButtonSeat2Value4;
        playerButtons[13] = button400A;
        playerButtons[14] = button400B;
        playerButtons[15] = button400C;
        playerButtons[16] = button400D;
        infoText = findViewById(R.id.notificationText);
        lastMoveNotificationText = findViewById(R.id.notificationTextLastMove);
        // GONE takes no layout space, unlike the INVISIBLE used for the seat frames below. The
        // notifications reserve no room until they are shown.
        infoText.setVisibility(View.GONE);
        lastMoveNotificationText.setVisibility(View.GONE);

        badgeLeft = findViewById(R.id.ivLeftTagBottomLeft);
        badge200 = findViewById(R.id.ivLeftTagBottomRight);
        badge400 = findViewById(R.id.ivLeftTagTopLeft);
        badge100 = findViewById(R.id.ivLeftTagTopRight);
        inviteLayoutSeat3 = findViewById(R.id.frmUserTopLeft);
        boardLayout = findViewById(R.id.frmUserTopRight);
        bottomBankPanel = findViewById(R.id.frmUserBottomRight);
        inviteLayoutSeat0 = findViewById(R.id.frmUserBottomLeft);
        inviteTextSeat3 = findViewById(R.id.tvUserNameTopLeft);
        // The size is in raw pixels. The value from scaleHeight(24) is used as is, so the system
        // font-size setting does not scale these four name labels.
        inviteTextSeat3.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(24));
        inviteTextSeat3.setTypeface(gameManager.typeface);
        inviteTextSeat2 = findViewById(R.id.tvUserNameTopRight);
        inviteTextSeat2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(24));
        inviteTextSeat2.setTypeface(gameManager.typeface);
        bottomRightNameText = findViewById(R.id.tvUserNameBottomRight);
        bottomRightNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(24));
        bottomRightNameText.setTypeface(gameManager.typeface);
        bottomLeftNameText = findViewById(R.id.tvUserNameBottomLeft);
        bottomLeftNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(24));
        bottomLeftNameText.setTypeface(gameManager.typeface);
        // INVISIBLE keeps each seat frame's space in the layout, so making a seat visible later
        // does not change the measured layout of the board.
        inviteLayoutSeat3.setVisibility(View.INVISIBLE);
        inviteLayoutSeat0.setVisibility(View.INVISIBLE);
        boardLayout.setVisibility(View.INVISIBLE);
        bottomBankPanel.setVisibility(View.INVISIBLE);
        bottomLeftUserProgress = findViewById(R.id.prgBottomLeftUser);
        // "#00FF00" has no alpha byte and parses as opaque green. "#00000000" has alpha 00 and is
        // fully transparent.
        bottomLeftUserProgress.setForegroundColor(Color.parseColor("#00FF00"));
        bottomLeftUserProgress.setBackgroundColor(Color.parseColor("#00000000"));
        bottomProgress = findViewById(R.id.prgTopLeftUser);
        bottomProgress.setForegroundColor(Color.parseColor("#00FF00"));
        bottomProgress.setBackgroundColor(Color.parseColor("#00000000"));
        topRightUserProgress = findViewById(R.id.prgTopRightUser);
        timerRingA = findViewById(R.id.prgBottomRightUser);
        topRightUserProgress.setForegroundColor(Color.parseColor("#00FF00"));
        topRightUserProgress.setBackgroundColor(Color.parseColor("#00000000"));
        timerRingA.setForegroundColor(Color.parseColor("#00FF00"));
        timerRingA.setBackgroundColor(Color.parseColor("#00000000"));
        glowBackground = findViewById(R.id.ivGlowOnMove);
        blueSeatLayout = findViewById(R.id.playTopLeftBoxLayout);
        playerPanel = findViewById(R.id.playerTopRightBoxLayout);
        bottomLeftBoxLayout = findViewById(R.id.playerBottomLeftBoxLayout);
        bottomRightBoxLayout = findViewById(R.id.playerBottomRightBoxLayout);
        bottomLeftScoreLayout = findViewById(R.id.scoreLayoutBottomLeft);
        bottomRightScoreLayout = findViewById(R.id.scoreLayoutBottomRight);
        topLeftScoreLayout = findViewById(R.id.scoreLayoutTopLeft);
        topRightScoreLayout = findViewById(R.id.scoreLayoutTopRight);
        playerOneNameText = findViewById(R.id.topLeftMoverText);
        playerThreeNameText = findViewById(R.id.topRightMoverText);
        bottomLeftMoverText = findViewById(R.id.bottomLeftMoverText);
        bottomRightMoverText = findViewById(R.id.bottomRightMoverText);
        bottomScoreText = findViewById(R.id.playerBottomLeftPoints);
        bottomLeftScoreText = findViewById(R.id.playerBottomRightPoints);
        playerLabel4 = findViewById(R.id.playerTopLeftPoints);
        balanceText2 = findViewById(R.id.playerTopRightPoints);
        // Each score starts at 0 in big bold text but stays hidden until it is made visible.
        balanceText2.setText(Html.fromHtml("<big><b>0</big></b>"));
        playerLabel4.setText(Html.fromHtml("<big><b>0</big></b>"));
        bottomScoreText.setText(Html.fromHtml("<big><b>0</big></b>"));
        bottomLeftScoreText.setText(Html.fromHtml("<big><b>0</big></b>"));
        balanceText2.setVisibility(View.INVISIBLE);
        playerLabel4.setVisibility(View.INVISIBLE);
        bottomScoreText.setVisibility(View.INVISIBLE);
        bottomLeftScoreText.setVisibility(View.INVISIBLE);
        // Field names and ids cross here: bottomLeftSkipInfo holds skipInfoBottomRight and
        // bottomRightSkipInfo holds skipInfoBottomLeft. The ids decide which on-screen view each
        // field holds.
        bottomLeftSkipInfo = findViewById(R.id.skipInfoBottomRight);
        bottomRightSkipInfo = findViewById(R.id.skipInfoBottomLeft);
        crownIcon4 = findViewById(R.id.skipInfoTopLeft);
        bottomSeatImage = findViewById(R.id.skipInfoTopRight);

        bottomRightSkipInfo.setOnClickListener(this);
        bottomLeftSkipInfo.setOnClickListener(this);
        crownIcon4.setOnClickListener(this);
        bottomSeatImage.setOnClickListener(this);
        closeImage = findViewById(R.id.crossTooltip);
        diceImage = findViewById(R.id.toolTipBG);
        firstSkipTooltip = findViewById(R.id.firstSkipTooltip);
        optionRadio1 = findViewById(R.id.secondSkipTooltip);
        optionRadio2 = findViewById(R.id.outSkipTooltip);
        boardOverlay = findViewById(R.id.skipTooltipLayout);
        boardLayout3 = findViewById(R.id.innerTooltipLyt);
        playerTimer = findViewById(R.id.timeBankTimeText);
        timeBankTipLayout = findViewById(R.id.timeBankTipLayout);
        diceView = findViewById(R.id.timeBankToolTipBG);
        amountText = findViewById(R.id.timeBankToolTipTextView);
        cardImage = findViewById(R.id.timeBankTipCloseButton);
        exitButton = findViewById(R.id.btnExitGame);
        exitButton.setOnClickListener(this);
        bottomLeftDice = findViewById(R.id.ivDiceBottomLeft);
        bottomLeftDice.setOnClickListener(this);
        bottomRightDice = findViewById(R.id.ivDiceBottomRight);
        bottomRightDice.setOnClickListener(this);
        diceShadowImage = findViewById(R.id.ivDiceTopRight);
        diceShadowImage.setOnClickListener(this);
        diamondSeatImage = findViewById(R.id.ivDiceTopLeft);
        diamondSeatImage.setOnClickListener(this);
        // These four layouts must be found before the child lookups that search inside them.
        // Moving those lookups above this point makes them throw NullPointerException.
        topLeftTimeBankLayout = findViewById(R.id.ivTopLeftUserTimeBankLayout);
        bottomPanel2 = findViewById(R.id.ivTopRightUserTimeBankLayout);
        bottomLeftTimeBankLayout = findViewById(R.id.ivBottomLeftUserTimeBankLayout);
        boardLayout2 = findViewById(R.id.ivBottomRightUserTimeBankLayout);
        topLeftTimeBankLayout.setOnClickListener(this);
        bottomPanel2.setOnClickListener(this);
        bottomLeftTimeBankLayout.setOnClickListener(this);
        boardLayout2.setOnClickListener(this);
        timeBankSkipButton = findViewById(R.id.timeBankSkipButton);
        // Every time-bank layout holds children with the same ids, so each lookup is scoped to its
        // own layout. An activity-wide findViewById would return the same first match for all
        // four. The progress_circular id comes from a different package's R class, not the app's
        // R. The cast throws ClassCastException here if that child is not a CircularProgress.
        cancelProgress = (CircularProgress) topLeftTimeBankLayout.findViewById(com.visa.R.id.progress_circular);
        bottomRing = (CircularProgress) bottomPanel2.findViewById(com.visa.R.id.progress_circular);
        bottomLeftTimeBankProgress = (CircularProgress) bottomLeftTimeBankLayout.findViewById(com.visa.R.id.progress_circular);
        bottomRightTimeBankProgress = (CircularProgress) boardLayout2.findViewById(com.visa.R.id.progress_circular);
        // Same scoping as above: each time_bank_text is looked up inside its own layout.
        prizeFourText = topLeftTimeBankLayout.findViewById(R.id.time_bank_text);
        prizeThreeText = bottomPanel2.findViewById(R.id.time_bank_text);
        bottomLeftTimeBankText = bottomLeftTimeBankLayout.findViewById(R.id.time_bank_text);
        bottomRightTimeBankText = boardLayout2.findViewById(R.id.time_bank_text);

        // The time-bank rings get the same opaque green on transparent as the seat rings.
        cancelProgress.setForegroundColor(Color.parseColor("#00FF00"));
        cancelProgress.setBackgroundColor(Color.parseColor("#00000000"));
        bottomRing.setForegroundColor(Color.parseColor("#00FF00"));
        bottomRing.setBackgroundColor(Color.parseColor("#00000000"));
        bottomLeftTimeBankProgress.setForegroundColor(Color.parseColor("#00FF00"));
        bottomLeftTimeBankProgress.setBackgroundColor(Color.parseColor("#00000000"));
        bottomRightTimeBankProgress.setForegroundColor(Color.parseColor("#00FF00"));
        bottomRightTimeBankProgress.setBackgroundColor(Color.parseColor("#00000000"));
        // This click only logs "SKIP_MOVE" with an empty JSON payload. It replaces any listener
        // already on this view and does not pass through onClick.
        timeBankSkipButton.setOnClickListener(v ->
                AnalyticsLogger.logEvent(new JSONObject(), "SKIP_MOVE"));
        bottomPanel = findViewById(R.id.ll_signals);
        overlay400 = findViewById(R.id.iv_signals);
        diceAnimation = findViewById(R.id.lav_good_signal);
        infoText2 = findViewById(R.id.tv_signal_text);
    }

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
                if (handImage.getAnimation() != null)
                {
                    handImage.clearAnimation();
                }
                handImage.setVisibility(View.INVISIBLE);
                rollDice(300);
            }
        }
        else if (v == bottomRightDice)
        {
            if (diceSelected[seatIndexB])
            {
                if (handImage.getAnimation() != null)
                {
                    handImage.clearAnimation();
                }
                handImage.setVisibility(View.INVISIBLE);
                rollDice(200);
            }
        }
        else if (v == diamondSeatImage)
        {
            if (diceSelected[seatIndexD])
            {
                if (handImage.getAnimation() != null)
                {
                    handImage.clearAnimation();
                }
                handImage.setVisibility(View.INVISIBLE);
                rollDice(400);
            }
        } else if (v == diceShadowImage)
        {
            if (diceSelected[seatIndexC])
            {
                if (handImage.getAnimation() != null)
                {
                    handImage.clearAnimation();
                }
                handImage.setVisibility(View.INVISIBLE);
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
                gameManager.screenOpenCount++;
                new SoundPlayer(this);

                isWaiting = getIntent().getBooleanExtra("_ip", false);

                // Player count defaults to 2 when the launching intent does not pass "np".
                activePlayerLimit = getIntent().getIntExtra("np",2);
                animationDelayMs = 400;
                isTournamentTable = "JOIN_MT_TOURNAMENT_TABLE".equals(getIntent().getStringExtra("en"));
                logDebug("rotateDiceTime : " + animationDelayMs);

                // A scale of 0 means system animations are turned off. The dice animations would
                // then not play, so this is reported with the user id.
                if (Settings.System.getFloat(getContentResolver(), "animator_duration_scale", 1.0F) <= 0.0F) {
                    ErrorLogger.logException(new Exception("Animations are off for this user + " + UserSession2.INSTANCE.getUserId()));
                }

                bindViews();
                initBoardPaths();
                layoutBoardViews();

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
            connectionSocket.setEventListener(null);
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
            logDebug("posting clevertap event as GTI was not arrived when user was leaving table");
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

    /**
     * Returns the board to its idle state. It stops animations, timers and pending handler posts,
     * removes dice touch and click listeners, hides tokens and timer rings, and puts every token
     * back at its default coordinates. It leaves isGameOver true and pendingMoves null, so
     * starting play again has to set both.
     */
    public final void resetGame() {
        // Animations are cleared before views are hidden because a view with an attached Animation
        // keeps drawing it even after setVisibility(INVISIBLE). The same clear-then-hide pattern
        // repeats for every view below.
        if (avatarView3.getAnimation() != null) {
            avatarView3.clearAnimation();
        }
        if (avatarView1.getAnimation() != null) {
            avatarView1.clearAnimation();
        }
        if (avatarView2.getAnimation() != null) {
            avatarView2.clearAnimation();
        }
        if (avatarView4.getAnimation() != null) {
            avatarView4.clearAnimation();
        }
        if (bottomLeftTurnRing.getAnimation() != null) {
            bottomLeftTurnRing.clearAnimation();
        }
        bottomLeftTurnRing.setVisibility(View.INVISIBLE);
        if (bottomRightTurnRing.getAnimation() != null) {
            bottomRightTurnRing.clearAnimation();
        }
        bottomRightTurnRing.setVisibility(View.INVISIBLE);
        if (seatOneAvatar.getAnimation() != null) {
            seatOneAvatar.clearAnimation();
        }
        seatOneAvatar.setVisibility(View.INVISIBLE);
        if (topRightTurnRing.getAnimation() != null) {
            topRightTurnRing.clearAnimation();
        }
        topRightTurnRing.setVisibility(View.INVISIBLE);
        bottomLeftDice.setBackgroundResource(R.drawable.turbo_king_dice);
        bottomRightDice.setBackgroundResource(R.drawable.turbo_circle_dice);
        diceShadowImage.setBackgroundResource(R.drawable.turbo_heart_dice);
        diamondSeatImage.setBackgroundResource(R.drawable.turbo_diamond_dice);
        this.isGameOver = true;
        // After a reset this is null rather than an empty array, so any code reading it must check
        // for null.
        this.pendingMoves = null;
        stopHandler();
        diceTwoBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
        diceThreeBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
        diceFourBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);
        diceOneBG.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);
        logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>> GAME IS RESETTING <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        if (bottomLeftDiceGlow.getAnimation() != null) {
            bottomLeftDiceGlow.clearAnimation();
        }
        bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
        if (diceThreeAnimView.getAnimation() != null) {
            diceThreeAnimView.clearAnimation();
        }
        diceThreeAnimView.setVisibility(View.INVISIBLE);
        if (boardIcon.getAnimation() != null) {
            boardIcon.clearAnimation();
        }
        boardIcon.setVisibility(View.INVISIBLE);
        if (bottomRightDiceGlow.getAnimation() != null) {
            bottomRightDiceGlow.clearAnimation();
        }
        bottomRightDiceGlow.setVisibility(View.INVISIBLE);
        // Passing null removes every pending Runnable and message on this handler, not just those
        // with one token.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }

        if (chipImageA.getAnimation() != null) {
            chipImageA.clearAnimation();
        }
        chipImageA.setVisibility(View.INVISIBLE);
        if (handImage.getAnimation() != null) {
            handImage.clearAnimation();
        }
        handImage.setVisibility(View.INVISIBLE);
        if (chipFrameA.getAnimation() != null) {
            chipFrameA.clearAnimation();
        }
        chipFrameA.setVisibility(View.INVISIBLE);
        if (topLeftFox.getAnimation() != null) {
            topLeftFox.clearAnimation();
        }
        if (diceIcon.getAnimation() != null) {
            diceIcon.clearAnimation();
        }
        if (bottomLeftFox.getAnimation() != null) {
            bottomLeftFox.clearAnimation();
        }
        if (bottomRightFox.getAnimation() != null) {
            bottomRightFox.clearAnimation();
        }
        bottomLeftFox.setVisibility(View.INVISIBLE);
        bottomRightFox.setVisibility(View.INVISIBLE);

        diceIcon.setVisibility(View.INVISIBLE);
        topLeftFox.setVisibility(View.INVISIBLE);
        // Touch listeners on the four dice are removed here, and click listeners further down, so
        // taps between games do nothing until new listeners are set.
        bottomLeftDice.setOnTouchListener(null);
        bottomRightDice.setOnTouchListener(null);
        diamondSeatImage.setOnTouchListener(null);
        diceShadowImage.setOnTouchListener(null);
        AnimationDrawable animDrawable = rollAnimation;
        if (animDrawable != null && animDrawable.isRunning()) {
            rollAnimation.stop();
        }

        if (diceButtonSeat2Value1.getAnimation() != null) {
            diceButtonSeat2Value1.clearAnimation();
        }
        diceButtonSeat2Value1.setBackgroundResource(R.drawable.turbo_one_token);
        if (diceButtonSeat2Value2.getAnimation() != null) {
            diceButtonSeat2Value2.clearAnimation();
        }
        diceButtonSeat2Value2.setBackgroundResource(R.drawable.turbo_one_token);
        if (diceButtonSeat2Value3.getAnimation() != null) {
            diceButtonSeat2Value3.clearAnimation();
        }
        diceButtonSeat2Value3.setBackgroundResource(R.drawable.turbo_one_token);
        if (diceButtonSeat2Value4.getAnimation() != null) {
            diceButtonSeat2Value4.clearAnimation();
        }
        diceButtonSeat2Value4.setBackgroundResource(R.drawable.turbo_one_token);
        if (button400A.getAnimation() != null) {
            button400A.clearAnimation();
        }
        button400A.setBackgroundResource(R.drawable.turbo_two_token);
        if (button400B.getAnimation() != null) {
            button400B.clearAnimation();
        }
        button400B.setBackgroundResource(R.drawable.turbo_two_token);
        if (button400C.getAnimation() != null) {
            button400C.clearAnimation();
        }
        button400C.setBackgroundResource(R.drawable.turbo_two_token);
        if (button400D.getAnimation() != null) {
            button400D.clearAnimation();
        }
        button400D.setBackgroundResource(R.drawable.turbo_two_token);
        if (button100A.getAnimation() != null) {
            button100A.clearAnimation();
        }
        button100A.setBackgroundResource(R.drawable.turbo_three_token);
        if (button100B.getAnimation() != null) {
            button100B.clearAnimation();
        }
        button100B.setBackgroundResource(R.drawable.turbo_three_token);
        if (button100C.getAnimation() != null) {
            button100C.clearAnimation();
        }
        button100C.setBackgroundResource(R.drawable.turbo_three_token);
        if (button100D.getAnimation() != null) {
            button100D.clearAnimation();
        }
        button100D.setBackgroundResource(R.drawable.turbo_three_token);
        if (button200A.getAnimation() != null) {
            button200A.clearAnimation();
        }
        button200A.setBackgroundResource(R.drawable.turbo_four_token);
        if (button200B.getAnimation() != null) {
            button200B.clearAnimation();
        }
        button200B.setBackgroundResource(R.drawable.turbo_four_token);
        if (button200C.getAnimation() != null) {
            button200C.clearAnimation();
        }
        button200C.setBackgroundResource(R.drawable.turbo_four_token);
        if (actionButton.getAnimation() != null) {
            actionButton.clearAnimation();
        }
        actionButton.setBackgroundResource(R.drawable.turbo_four_token);
        // Shows the current balance formatted for the device's currency locale.
        balanceText.setText(DeviceUtils.formatBalance(this.balance, DeviceUtils.getCurrencyLocale(this)));
        diceButtonSeat2Value1.setVisibility(View.INVISIBLE);
        diceButtonSeat2Value2.setVisibility(View.INVISIBLE);
        diceButtonSeat2Value3.setVisibility(View.INVISIBLE);
        diceButtonSeat2Value4.setVisibility(View.INVISIBLE);
        this.button400A.setVisibility(View.INVISIBLE);
        this.button400B.setVisibility(View.INVISIBLE);
        this.button400C.setVisibility(View.INVISIBLE);
        this.button400D.setVisibility(View.INVISIBLE);
        this.button100A.setVisibility(View.INVISIBLE);
        this.button100B.setVisibility(View.INVISIBLE);
        this.button100C.setVisibility(View.INVISIBLE);
        this.button100D.setVisibility(View.INVISIBLE);
        this.button200A.setVisibility(View.INVISIBLE);
        this.button200B.setVisibility(View.INVISIBLE);
        this.button200C.setVisibility(View.INVISIBLE);
        this.actionButton.setVisibility(View.INVISIBLE);
        setUpOfflinePlayers(300);
        setUpOfflinePlayers(100);
        setUpOfflinePlayers(200);
        setUpOfflinePlayers(400);
        // A cancelled java.util.Timer cannot schedule again and throws IllegalStateException if
        // asked to, so the reference is dropped and a new Timer has to be created for the next
        // game.
        if (this.turnTimer != null) {
            this.turnTimer.cancel();
            this.turnTimer = null;
        }
        if (this.finishTimer != null) {
            this.finishTimer.cancel();
            this.finishTimer = null;
        }
        // Clears all four die selections so none carries into the next game.
        Arrays.fill(this.diceSelected, false);
        AnimationDrawable animationDrawable2 = this.diceAnimation2;
        if (animationDrawable2 != null && animationDrawable2.isRunning()) {
            this.diceAnimation2.stop();
        }
        if (this.bottomProgress.getAnimation() != null) {
            this.bottomProgress.clearAnimation();
        }
        if (this.topRightUserProgress.getAnimation() != null) {
            this.topRightUserProgress.clearAnimation();
        }
        if (this.timerRingA.getAnimation() != null) {
            this.timerRingA.clearAnimation();
        }
        if (this.bottomLeftUserProgress.getAnimation() != null) {
            this.bottomLeftUserProgress.clearAnimation();
        }
        this.timerRingA.setVisibility(View.INVISIBLE);
        this.bottomLeftUserProgress.setVisibility(View.INVISIBLE);
        this.topRightUserProgress.setVisibility(View.INVISIBLE);
        this.bottomProgress.setVisibility(View.INVISIBLE);

        stopAllTimers();
        updateTurnHighlight(-1);
        diceButtonSeat2Value1.setBackgroundResource(R.drawable.turbo_one_token);
        diceButtonSeat2Value2.setBackgroundResource(R.drawable.turbo_one_token);
        diceButtonSeat2Value3.setBackgroundResource(R.drawable.turbo_one_token);
        diceButtonSeat2Value4.setBackgroundResource(R.drawable.turbo_one_token);
        if (this.bottomLeftDice.getAnimation() != null) {
            this.bottomLeftDice.clearAnimation();
        }
        this.bottomLeftDice.setOnClickListener(null);
        if (this.bottomRightDice.getAnimation() != null) {
            this.bottomRightDice.clearAnimation();
        }
        this.bottomRightDice.setOnClickListener(null);
        if (this.diceShadowImage.getAnimation() != null) {
            this.diceShadowImage.clearAnimation();
        }
        this.diceShadowImage.setOnClickListener(null);
        if (this.diamondSeatImage.getAnimation() != null) {
            this.diamondSeatImage.clearAnimation();
        }
        this.diamondSeatImage.setOnClickListener(null);
        initBoardPaths();

        // All four avatars share one square size, scaled from 100 by scaleHeight. The tokens below
        // keep their fixed, unscaled size.
        int profileSize = scaleHeight(100);

        FrameLayout.LayoutParams topProfileParams = (FrameLayout.LayoutParams) avatarView2.getLayoutParams();
        topProfileParams.height = profileSize;
        topProfileParams.width = profileSize;

        FrameLayout.LayoutParams bottomProfileParams = (FrameLayout.LayoutParams) avatarView4.getLayoutParams();
        bottomProfileParams.height = profileSize;
        bottomProfileParams.width = profileSize;

        FrameLayout.LayoutParams rightProfileParams = (FrameLayout.LayoutParams) avatarView3.getLayoutParams();
        rightProfileParams.height = profileSize;
        rightProfileParams.width = profileSize;

        FrameLayout.LayoutParams leftProfileParams = (FrameLayout.LayoutParams) avatarView1.getLayoutParams();
        leftProfileParams.height = profileSize;
        leftProfileParams.width = profileSize;
        int wic = tokenWidth;
        int hic = tokenHeight;
        FrameLayout.LayoutParams throwParams;
        FrameLayout.LayoutParams travelParams;
        FrameLayout.LayoutParams home1Params;
        FrameLayout.LayoutParams home2Params;

        // Each token is sized to tokenWidth by tokenHeight and placed with setX/setY. These
        // position the view within its parent in pixels, taken straight from the coordinate
        // fields.
        throwParams = (FrameLayout.LayoutParams) this.button100A.getLayoutParams();
        throwParams.width = wic;
        throwParams.height = hic;
        this.button100A.setLayoutParams(throwParams);
        this.button100A.setX((float) this.button100AX);
        this.button100A.setY((float) this.button100AY);
        travelParams = (FrameLayout.LayoutParams) this.button100B.getLayoutParams();
        travelParams.width = wic;
        travelParams.height = hic;
        this.button100B.setLayoutParams(travelParams);
        this.button100B.setX((float) this.button100BX);
        this.button100B.setY((float) this.button100BY);
        home1Params = (FrameLayout.LayoutParams) this.button100C.getLayoutParams();
        home1Params.width = wic;
        home1Params.height = hic;
        this.button100C.setLayoutParams(home1Params);
        this.button100C.setX((float) this.button100CX);
        this.button100C.setY((float) this.button100CY);
        home2Params = (FrameLayout.LayoutParams) this.button100D.getLayoutParams();
        home2Params.width = wic;
        home2Params.height = hic;
        this.button100D.setLayoutParams(home2Params);
        this.button100D.setX((float) this.button100DX);
        this.button100D.setY((float) this.button100DY);

        FrameLayout.LayoutParams layoutParams1;
        FrameLayout.LayoutParams layoutParams2;
        FrameLayout.LayoutParams layoutParams3;
        FrameLayout.LayoutParams finalHomeParams;
        throwParams = (FrameLayout.LayoutParams) this.diceButtonSeat2Value1.getLayoutParams();
        throwParams.width = wic;
        throwParams.height = hic;
        this.diceButtonSeat2Value1.setLayoutParams(throwParams);
        this.diceButtonSeat2Value1.setX((float) this.eastExitX);
        this.diceButtonSeat2Value1.setY((float) this.eastExitY);
        travelParams = (FrameLayout.LayoutParams) this.diceButtonSeat2Value2.getLayoutParams();
        travelParams.width = wic;
        travelParams.height = hic;
        this.diceButtonSeat2Value2.setLayoutParams(travelParams);
        this.diceButtonSeat2Value2.setX((float) this.eastStartX);
        this.diceButtonSeat2Value2.setY((float) this.eastStartY);
        layoutParams1 = (FrameLayout.LayoutParams) this.diceButtonSeat2Value3.getLayoutParams();
        layoutParams1.width = wic;
        layoutParams1.height = hic;
        this.diceButtonSeat2Value3.setLayoutParams(layoutParams1);
        this.diceButtonSeat2Value3.setX((float) this.eastBaseX);
        this.diceButtonSeat2Value3.setY((float) this.eastBaseY);
        layoutParams2 = (FrameLayout.LayoutParams) this.diceButtonSeat2Value4.getLayoutParams();
        layoutParams2.width = wic;
        layoutParams2.height = hic;
        this.diceButtonSeat2Value4.setLayoutParams(layoutParams2);
        this.diceButtonSeat2Value4.setX((float) this.eastHomeX);
        this.diceButtonSeat2Value4.setY((float) this.eastHomeY);
        throwParams = (FrameLayout.LayoutParams) this.button200A.getLayoutParams();
        throwParams.width = wic;
        throwParams.height = hic;
        this.button200A.setLayoutParams(throwParams);
        this.button200A.setX((float) this.button200AX);
        this.button200A.setY((float) this.button200AY);
        layoutParams3 = (FrameLayout.LayoutParams) this.button200B.getLayoutParams();
        layoutParams3.width = wic;
        layoutParams3.height = hic;
        this.button200B.setLayoutParams(layoutParams3);
        this.button200B.setX((float) this.button200BX);
        this.button200B.setY((float) this.button200BY);
        travelParams = (FrameLayout.LayoutParams) this.button200C.getLayoutParams();
        travelParams.width = wic;
        travelParams.height = hic;
        this.button200C.setLayoutParams(travelParams);
        this.button200C.setX((float) this.button200CX);
        this.button200C.setY((float) this.button200CY);
        finalHomeParams = (FrameLayout.LayoutParams) this.actionButton.getLayoutParams();
        finalHomeParams.width = wic;
        finalHomeParams.height = hic;
        this.actionButton.setLayoutParams(finalHomeParams);
        this.actionButton.setX((float) this.button200DX);
        this.actionButton.setY((float) this.button200DY);

        FrameLayout.LayoutParams layoutParams6;
        FrameLayout.LayoutParams layoutParams7;
        FrameLayout.LayoutParams layoutParams8;
        FrameLayout.LayoutParams layoutParams9;
        layoutParams6 = (FrameLayout.LayoutParams) button400A.getLayoutParams();
        layoutParams6.width = wic;
        layoutParams6.height = hic;
        button400A.setLayoutParams(layoutParams6);
        button400A.setX((float) button400AX);
        button400A.setY((float) button400AY);
        layoutParams7 = (FrameLayout.LayoutParams) button400B.getLayoutParams();
        layoutParams7.width = wic;
        layoutParams7.height = hic;
        button400B.setLayoutParams(layoutParams7);
        button400B.setX((float) button400BX);
        button400B.setY((float) button400BY);
        layoutParams8 = (FrameLayout.LayoutParams) button400C.getLayoutParams();
        layoutParams8.width = wic;
        layoutParams8.height = hic;
        button400C.setLayoutParams(layoutParams8);
        button400C.setX((float) button400CX);
        button400C.setY((float) button400CY);
        layoutParams9 = (FrameLayout.LayoutParams) button400D.getLayoutParams();
        layoutParams9.width = wic;
        layoutParams9.height = hic;
        button400D.setLayoutParams(layoutParams9);
        button400D.setX((float) button400DX);
        button400D.setY((float) button400DY);
    }

    /**
     * Adds one to the user's time bank at most once per screen instance, with isBoardLocked as the
     * guard, and shows the tip while the bank is below or at the threshold. Example with a
     * threshold of 3: a bank of 2 becomes 3 and the tip shows. A later call sees 3 equal to the
     * threshold with the flag set and shows it again. A fresh screen that starts at 3 never shows
     * it.
     */
    public final void checkTimeBankTip(int i) {
        int timeBank = UserSession2.instance.getTimeBank();
        int tipThreshold = this.gameConfig.getTimeBankTipThreshold();
        if (timeBank < tipThreshold) {
            if (!this.isBoardLocked) {
                this.isBoardLocked = true;
                UserSession2.instance.setTimeBank(timeBank + 1);
            }
            showTipPanel(i, false);
        } else if (timeBank == tipThreshold && this.isBoardLocked) {
            showTipPanel(i, false);
        }
    }

    /**
     * Shows the signal panel for DISCONNECTED, UNSTABLE and WEAK. For STABLE it plays the
     * good-signal animation only if the panel is already showing, and hides the panel when the
     * animation ends. Any exception is logged and not rethrown.
     */
    public final void updateConnectivityUi(GameConnectivityManager.ConnectivityState connectivityState) {
        try {
            switch (connectivityState) {
                // DISCONNECTED and UNSTABLE fall through to the same no-signal display.
                case DISCONNECTED:
                case UNSTABLE:
                    this.bottomPanel.setVisibility(View.VISIBLE);
                    this.overlay400.setVisibility(View.VISIBLE);
                    // The good-signal animation is hidden here so only the warning icon shows.
                    this.diceAnimation.setVisibility(View.GONE);
                    this.overlay400.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.nosignal_icon_countdown));
                    this.infoText2.setText(getResources().getString(R.string.no_signal));
                    this.infoText2.setTextColor(getResources().getColor(R.color.blue_300_dark));
                    break;
                case WEAK:
                    this.bottomPanel.setVisibility(View.VISIBLE);
                    this.overlay400.setVisibility(View.VISIBLE);
                    this.diceAnimation.setVisibility(View.GONE);
                    this.overlay400.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_singal_weak));
                    this.infoText2.setText(getResources().getString(R.string.weak_signal));
                    this.infoText2.setTextColor(getResources().getColor(R.color.red_500));
                    break;
                case STABLE:
                    // Only show the recovery animation while the signal panel is visible
                    if (this.bottomPanel.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    this.overlay400.setVisibility(View.GONE);
                    this.infoText2.setText(getResources().getString(R.string.good_signal));
                    this.infoText2.setTextColor(getResources().getColor(R.color.main_green_stroke_color));
                    this.diceAnimation.setVisibility(View.VISIBLE);
                    this.diceAnimation.setAnimation("good_signal.json");
                    this.diceAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The panel becomes INVISIBLE rather than GONE. From then on, later
                            // STABLE updates return early at the visibility check until a
                            // bad-signal state shows the panel again.
                            PlayingScreenTurbo.getBottomPanel(PlayingScreenTurbo.this).setVisibility(View.INVISIBLE);
                            PlayingScreenTurbo.getDiceAnimation(PlayingScreenTurbo.this).clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                        }
                    });
                    this.diceAnimation.playAnimation();
                    break;
                default:
                    break;
            }
        } catch (Exception error) {
            ErrorLogger.logException(error);
        }
    }

    /**
     * Does nothing once boardChecked is true. Otherwise it always refreshes the balance text. Only
     * a positive count shows the info text and starts the countdown; zero or a negative count
     * stops after the refresh.
     */
    public final void showMessageTimer(int i) {
        if (!this.boardChecked) {
            this.balanceText.setText(DeviceUtils.formatBalance(this.balance, DeviceUtils.getCurrencyLocale(this)));
            logDebug("MSG Show Message Timer " + i);
            if (i > 0) {
                // The dimming layer is skipped while isWaiting is set, but the info text and
                // countdown still start.
                if (!isWaiting) {
                    this.blackLayer.setVisibility(View.VISIBLE);
                }
                this.infoText.setVisibility(View.VISIBLE);
                startNewGameCountdown(i);
            }
        }
    }

    /**
     * Ends a seat's turn on screen. seatId is a view-group code (100, 200, 300 or 400), not a seat
     * index. The first chain only acts on known codes, but the second chain's final else treats
     * any other value as 400. An unknown code therefore resets the 400 tokens without refreshing
     * score views.
     */
    public void finishPlayerTurn(int seatId) {
        if (handImage.getAnimation() != null) {
            handImage.clearAnimation();
        }
        handImage.setVisibility(View.INVISIBLE);
        logDebug("FINISH PLAYER TURN :: 300");

        if (seatId == 300) {

            if (bottomLeftDiceGlow.getAnimation() != null) {
                bottomLeftDiceGlow.clearAnimation();
            }
            bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
            if (diceButtonSeat2Value1.getAnimation() != null) {
                diceButtonSeat2Value1.clearAnimation();
            }
            if (diceButtonSeat2Value2.getAnimation() != null) {
                diceButtonSeat2Value2.clearAnimation();
            }
            if (diceButtonSeat2Value3.getAnimation() != null) {
                diceButtonSeat2Value3.clearAnimation();
            }
            if (diceButtonSeat2Value4.getAnimation() != null) {
                diceButtonSeat2Value4.clearAnimation();
            }

            refreshScoreViews(300);
        } else if (seatId == 400) {

            if (button400A.getAnimation() != null) {
                button400A.clearAnimation();
            }
            if (button400B.getAnimation() != null) {
                button400B.clearAnimation();
            }
            if (button400C.getAnimation() != null) {
                button400C.clearAnimation();
            }
            if (button400D.getAnimation() != null) {
                button400D.clearAnimation();
            }
            refreshScoreViews(400);
        } else if (seatId == 100) {

            if (button100A.getAnimation() != null) {
                button100A.clearAnimation();
            }
            if (button100B.getAnimation() != null) {
                button100B.clearAnimation();
            }
            if (button100C.getAnimation() != null) {
                button100C.clearAnimation();
            }
            if (button100D.getAnimation() != null) {
                button100D.clearAnimation();
            }
            refreshScoreViews(100);
        } else if (seatId == 200) {

            if (button200A.getAnimation() != null) {
                button200A.clearAnimation();
            }
            if (button200B.getAnimation() != null) {
                button200B.clearAnimation();
            }
            if (button200C.getAnimation() != null) {
                button200C.clearAnimation();
            }
            if (actionButton.getAnimation() != null) {
                actionButton.clearAnimation();
            }
            refreshScoreViews(200);
        }

        // Hides every seat's timer rings and time bank panels, not only those of seatId.
        bottomProgress.setVisibility(View.INVISIBLE);
        timerRingA.setVisibility(View.INVISIBLE);

        bottomLeftUserProgress.setVisibility(View.INVISIBLE);
        bottomRing.setVisibility(View.INVISIBLE);

        topLeftTimeBankLayout.setVisibility(View.INVISIBLE);

        bottomPanel2.setVisibility(View.INVISIBLE);
        bottomLeftTimeBankLayout.setVisibility(View.INVISIBLE);
        boardLayout2.setVisibility(View.INVISIBLE);

        // togglePopup is called only while popupVisible says a popup is open.
        if (popupVisible) {
            togglePopup(false, -1);
        }
        handImage.setVisibility(View.GONE);

        updateTurnHighlight(-1);
        if (rollAnimation != null && rollAnimation.isRunning()) {
            rollAnimation.stop();
        }

        // Each branch disables, blanks and resets its seat's four token buttons to that seat's
        // drawable. Only the 300 branch also removes the token click listeners; the other seats'
        // tokens keep theirs but are disabled.
        if (seatId == 100) {

            //Disable correct seat buttons
            button100A.setEnabled(false);
            button100B.setEnabled(false);
            button100C.setEnabled(false);
            button100D.setEnabled(false);

            //Clear Button Text
            button100A.setText("");
            button100B.setText("");
            button100C.setText("");
            button100D.setText("");

            //Clear Pending animations
            if (button100A.getAnimation() != null) {
                button100A.clearAnimation();
            }
            if (button100B.getAnimation() != null) {
                button100B.clearAnimation();
            }
            if (button100C.getAnimation() != null) {
                button100C.clearAnimation();
            }
            if (button100D.getAnimation() != null) {
                button100D.clearAnimation();
            }

            //Reset token
            button100A.setBackgroundResource(com.bros.block.R.drawable.turbo_three_token);
            button100B.setBackgroundResource(com.bros.block.R.drawable.turbo_three_token);
            button100C.setBackgroundResource(com.bros.block.R.drawable.turbo_three_token);
            button100D.setBackgroundResource(com.bros.block.R.drawable.turbo_three_token);

            //Disable dice click
            diceShadowImage.setOnClickListener(null);

        } else if (seatId == 200) {

            //Disable correct seat buttons
            button200A.setEnabled(false);
            button200B.setEnabled(false);
            button200C.setEnabled(false);
            actionButton.setEnabled(false);

            //Clear Button Text
            button200A.setText("");
            button200B.setText("");
            button200C.setText("");
            actionButton.setText("");


            //Clear Pending animations
            if (button200A.getAnimation() != null) {
                button200A.clearAnimation();
            }
            if (button200B.getAnimation() != null) {
                button200B.clearAnimation();
            }
            if (button200C.getAnimation() != null) {
                button200C.clearAnimation();
            }
            if (actionButton.getAnimation() != null) {
                actionButton.clearAnimation();
            }

            //Reset token
            button200A.setBackgroundResource(com.bros.block.R.drawable.turbo_four_token);
            button200B.setBackgroundResource(com.bros.block.R.drawable.turbo_four_token);
            button200C.setBackgroundResource(com.bros.block.R.drawable.turbo_four_token);
            actionButton.setBackgroundResource(com.bros.block.R.drawable.turbo_four_token);

            diceImage.setOnClickListener(null);

        } else if (seatId == 300) {
            logDebug("DISABLE ALL BUTTONS");

            //Clear Pending animations
            if (diceButtonSeat2Value1.getAnimation() != null) {
                diceButtonSeat2Value1.clearAnimation();
            }
            if (diceButtonSeat2Value2.getAnimation() != null) {
                diceButtonSeat2Value2.clearAnimation();
            }
            if (diceButtonSeat2Value3.getAnimation() != null) {
                diceButtonSeat2Value3.clearAnimation();
            }
            if (diceButtonSeat2Value4.getAnimation() != null) {
                diceButtonSeat2Value4.clearAnimation();
            }

            //Disable correct seat buttons
            diceButtonSeat2Value1.setEnabled(false);
            diceButtonSeat2Value2.setEnabled(false);
            diceButtonSeat2Value3.setEnabled(false);
            diceButtonSeat2Value4.setEnabled(false);

            //Clear Button Text
            diceButtonSeat2Value1.setText("");
            diceButtonSeat2Value2.setText("");
            diceButtonSeat2Value3.setText("");
            diceButtonSeat2Value4.setText("");


            diceButtonSeat2Value1.setOnClickListener(null);
            diceButtonSeat2Value2.setOnClickListener(null);
            diceButtonSeat2Value3.setOnClickListener(null);
            diceButtonSeat2Value4.setOnClickListener(null);

            //Reset token
            diceButtonSeat2Value1.setBackgroundResource(com.bros.block.R.drawable.turbo_one_token);
            diceButtonSeat2Value2.setBackgroundResource(com.bros.block.R.drawable.turbo_one_token);
            diceButtonSeat2Value3.setBackgroundResource(com.bros.block.R.drawable.turbo_one_token);
            diceButtonSeat2Value4.setBackgroundResource(com.bros.block.R.drawable.turbo_one_token);

            //Disable dice click
            bottomLeftDice.setOnClickListener(null);

        } else {

            //Disable correct seat buttons
            button400A.setEnabled(false);
            button400B.setEnabled(false);
            button400C.setEnabled(false);
            button400D.setEnabled(false);

            //Clear Button Text
            button400A.setText("");
            button400B.setText("");
            button400C.setText("");
            button400D.setText("");

            //Clear Pending animations
            if (button400A.getAnimation() != null) {
                button400A.clearAnimation();
            }
            if (button400B.getAnimation() != null) {
                button400B.clearAnimation();
            }
            if (button400C.getAnimation() != null) {
                button400C.clearAnimation();
            }
            if (button400D.getAnimation() != null) {
                button400D.clearAnimation();
            }

            //Reset token
            button400A.setBackgroundResource(com.bros.block.R.drawable.turbo_two_token);
            button400B.setBackgroundResource(com.bros.block.R.drawable.turbo_two_token);
            button400C.setBackgroundResource(com.bros.block.R.drawable.turbo_two_token);
            button400D.setBackgroundResource(com.bros.block.R.drawable.turbo_two_token);

            //Disable dice click
            bottomRightDice.setOnClickListener(null);
        }
    }

    @Override
    public boolean processMessage(Message message) {
        // A message the superclass handles is not processed here.
        if (super.processMessage(message)) return true;

        // Any event other than start loader (70), finish loader (71) or connectivity update (2770)
        // is taken as a sign the connection is live. So the connecting dialog, or else the global
        // loader, is closed first, and a 70 message reopens its own indicator below.
        if (message.what != 70 && message.what != 71 && message.what != 2770) {

            if (connectingDialog != null && connectingDialog.isShowing()) {
                toggleConnectingDialog(false);
                ErrorLogger.log("Connectivity Dialog Dismiss because what != startLoader, finishLoader or ConnectivityUpdate. what = " + message.what);
            } else {
                hideGlobalLoader();
                ErrorLogger.log("Global loader dismissed because what != startLoader, finishLoader or ConnectivityUpdate. what = " + message.what);
            }
        }

        if (message.what == 70) { // Start Loader
            try {
                isReconnecting = true;
                JSONObject startLoaderData = new JSONObject(message.obj.toString());
                String startLoaderMessage = startLoaderData.optString("message");
                // The two plain reconnecting texts use the connecting dialog. Any other text goes
                // through showReconnectMessage.
                if (!startLoaderMessage.equals(getResources().getString(com.bros.block.R.string.reconnecting)) && !startLoaderMessage.equals(getResources().getString(com.bros.block.R.string.reconnecting_))) {
                    showReconnectMessage(startLoaderMessage);
                } else {
                    toggleConnectingDialog(true);
                }

                // Removing first keeps a single pending check, so each new 70 message restarts the
                // 10 s window instead of queueing another report.
                getMainHandler().removeCallbacks(reconnectCheck);
                getMainHandler().postDelayed(reconnectCheck, 10000L);

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 71) { // Finish Loader
            // Clearing the flag turns any reconnectCheck already queued into a no-op.
            isReconnecting = false;
            hideGlobalLoader();
            if (connectingDialog != null && connectingDialog.isShowing()) {
                toggleConnectingDialog(false);
            }

        } else if (message.what == 2737) {
            if (message.obj != null) {
                try {
                    JSONObject drawerData = new JSONObject(message.obj.toString());
                    // getJSONObject and getBoolean throw when "response" or "success" is absent.
                    // That case is logged like bad JSON, and onRequestFailed is not called.
                    if (!drawerData.getJSONObject("response").getBoolean("success")) {
                        Toast.makeText(PlayingScreenTurbo.this, drawerData.getJSONObject("response").getString("error"), Toast.LENGTH_SHORT).show();
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 2615) {
            if (message.obj != null) {
                try {
                    JSONObject sendGiftData = new JSONObject(message.obj.toString());
                    if (!sendGiftData.getJSONObject("response").getBoolean("success")) {
                        // Unlike 2737, this failure shows no toast.
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (message.what == 1006) {
            // Automatic reconnect is turned off once table info arrives.
            allowAutoReconnect = false;
            loadTableInfo(message.obj.toString());
        } else if (message.what == 1007) {
            handleSeatUpdate(message.obj.toString());
        } else if (message.what == 1013) {
            try {
                setRollEnabled(false);
                if (connectivityDialog != null && connectivityDialog.isShowing()) {
                    connectivityDialog.dismiss();
                }
                boardLayout4.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);

                if (UserSession2.instance.isNotificationEnabled() && isAppInBackground()) {
                    AppStateHelper.notifyUser(getApplicationContext());
                }

                JSONObject roundTimerData = new JSONObject(message.obj.toString()).getJSONObject("data");
                // The round countdown starts only when the data carries no "pi" key.
                if (!roundTimerData.has("pi")) {
                    showMessageTimer(gameConfig.getRoundStartTimer());
                }


                // Name Based Corner Highlighting
                if (collectFlags[currentTurnIndex]) {
                    bottomLeftMoverText.setText(Html.fromHtml(getSeatName(currentTurnIndex)));
                    bottomLeftMoverText.setVisibility(View.VISIBLE);
                } else {
                    bottomLeftMoverText.setVisibility(View.INVISIBLE);
                }

                if (collectFlags[seatIndexB]) {
                    bottomRightMoverText.setText(Html.fromHtml(getSeatName(seatIndexB)));
                    bottomRightMoverText.setVisibility(View.VISIBLE);
                } else {
                    bottomRightMoverText.setVisibility(View.INVISIBLE);
                }

                if (collectFlags[seatIndexD]) {
                    playerOneNameText.setText(Html.fromHtml(getSeatName(seatIndexD)));
                    playerOneNameText.setVisibility(View.VISIBLE);
                } else {
                    playerOneNameText.setVisibility(View.INVISIBLE);
                }

                if (collectFlags[seatIndexC]) {
                    playerThreeNameText.setText(Html.fromHtml(getSeatName(seatIndexC)));
                    playerThreeNameText.setVisibility(View.VISIBLE);
                } else {
                    playerThreeNameText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 1012) {
            // Connection error dialog dismissal
            if (connectivityDialog != null && connectivityDialog.isShowing()) {
                connectivityDialog.dismiss();
            }

            hideGlobalLoader();
            processUserTurnStarted(message.obj.toString());

        } else if (message.what == 5023) {

            try {
                // Set before parsing, so the 5024 win delay still applies when the event later
                // turns out to be for another table.
                canShowDialog = true;
                JSONObject diceRollValue = new JSONObject(message.obj.toString());
                int seat = diceRollValue.getJSONObject("data").getInt("si");

                // Ignore events for another table
                if (gameManager.tableStore.getCurrentTable() != null && !diceRollValue.getJSONObject("data").getString("tbid").contentEquals(gameManager.tableStore.getCurrentTable().getTableId())) {
                    return false;
                }

                // The sound plays while in background. In the foreground it plays only after the
                // countdown has finished and the board is not locked.
                if (isAppInBackground() || (countdownFinished && !boardLocked)) {
                    SoundPlayer.playDiceRollSound();
                }

                // The seat in currentTurnIndex has no branch here; its roll is drawn from the 5022
                // response.
                if (seat == seatIndexC) {
                    diceShadowImage.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
                    diceAnimation2 = (AnimationDrawable) diceShadowImage.getBackground();
                    diceAnimation2.start();

                    // After animationDelayMs (400 ms by default), the rolling animation stops and
                    // the face from diceValueForSeat(seat) is shown.
                    getHandler().postDelayed(() -> {
                        if (diceAnimation2.isRunning()) {
                            diceAnimation2.stop();
                        }

                        if (diceShadowImage.getAnimation() != null) {
                            diceShadowImage.clearAnimation();
                        }
                        showDiceValue(100, diceValueForSeat(seat));
                    }, animationDelayMs);

                } else if (seat == seatIndexD) {
                    bottomRightDice.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
                    diceAnimation2 = (AnimationDrawable) bottomRightDice.getBackground();
                    diceAnimation2.start();

                    getHandler().postDelayed(() -> {
                        if (diceAnimation2.isRunning()) {
                            diceAnimation2.stop();
                        }

                        if (bottomRightDice.getAnimation() != null) {
                            bottomRightDice.clearAnimation();
                        }
                        showDiceValue(400, diceValueForSeat(seat));
                    }, animationDelayMs);

                } else if (seat == seatIndexB) {
                    diceImage.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
                    diceAnimation2 = (AnimationDrawable) diceImage.getBackground();
                    diceAnimation2.start();

                    getHandler().postDelayed(() -> {
                        if (diceAnimation2.isRunning()) {
                            diceAnimation2.stop();
                        }

                        if (diceImage.getAnimation() != null) {
                            diceImage.clearAnimation();
                        }
                        showDiceValue(200, diceValueForSeat(seat));
                    }, animationDelayMs);
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
                canShowDialog = false;
            }

            // Roll Dice Response
        } else if (message.what == 5022) {
            try {
                logDebug("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& RollDiceIntResp:::::::::::::::: " + diceSelected[currentTurnIndex] + " " + diceSelected[seatIndexD] + " " + diceSelected[seatIndexC] + " " + diceSelected[seatIndexB]);

                JSONObject diceRollValue = new JSONObject(message.obj.toString());
                int seat = diceRollValue.getJSONObject("data").getInt("si");
                int diceValue = diceRollValue.getJSONObject("data").getInt("dv");

                // Ignore events for another table
                if (gameManager.tableStore.getCurrentTable() != null && !diceRollValue.getJSONObject("data").getString("tbid").contentEquals(gameManager.tableStore.getCurrentTable().getTableId())) {
                    return false;
                }
                // dv is shown one higher than sent, so dv 0 displays 1 and dv 5 displays 6.
                diceValue++;

                setDiceValue(diceValue, seat);


                if (diceAnimation2 != null && diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                // A missing IsTtsix key counts as false.
                if (diceRollValue.getJSONObject("data").has("IsTtsix") && diceRollValue.getJSONObject("data").getBoolean("IsTtsix")) {
                    animateCenterPop(avatarImage);
                }
                if (seat == currentTurnIndex) {
                    showDiceValue(300, diceValue);

                    // For the seat in currentTurnIndex, IsTtsix true ends the turn at once instead
                    // of making its tokens selectable.
                    if (diceRollValue.getJSONObject("data").has("IsTtsix") && diceRollValue.getJSONObject("data").getBoolean("IsTtsix")) {
                        finishPlayerTurn(300);
                    } else {
                        setTokenListeners(300);
                    }
                } else if (seat == seatIndexC) {
                    showDiceValue(100, diceValue);
                } else if (seat == seatIndexB) {
                    showDiceValue(200, diceValue);
                } else if (seat == seatIndexD) {
                    showDiceValue(400, diceValue);
                }

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }

        } else if (message.what == 5024) {

            // Held in a final local so the delayed runnable uses this message's payload.
            String finalWinData = message.obj.toString();
            // Waits animationDelayMs once a roll event has been seen, so the dice finishes before
            // the score update. Otherwise it runs at once.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveKukri(finalWinData);
                }
            }, canShowDialog ? animationDelayMs : 0L);

        } else if (message.what == 1020) {

            // Timers are cancelled and nulled so later null checks treat them as stopped before
            // the winner screen shows.
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            if (finishTimer != null) {
                finishTimer.cancel();
                finishTimer = null;
            }
            resetGame();
            // -1 means no session timer was started.
            if (gameSessionId != -1) {
                GameTimerUtils.cancelTimer(gameSessionId);
            }

            showWinnerScreen(message.obj.toString(), getString(com.bros.block.R.string.finishing_the_game));

        } else if (message.what == 1009) {
            handlePlayerLeft(message.obj.toString());
        } else if (message.what == 1014) {
            try {
                JSONObject coinCollect = new JSONObject(message.obj.toString());
                int seat = coinCollect.getJSONObject("data").getInt("si");
                int tcount = coinCollect.getJSONObject("data").getInt("TCount");
                // tbl defaults to 0 when absent, while si and TCount are required and throw if
                // missing.
                int tbl = coinCollect.getJSONObject("data").optInt("tbl", 0);
                seatTurnCounts.put(seat, tcount);
                SoundPlayer.playAlertSound();
                showTimeBankPanel(seat, true);
                pieceHomeMap.put(seat, tbl);
                // All timers stop before the turn of the seat in currentTurnIndex is ended.
                stopAllTimers();
                if (diceAnimation2 != null && diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (seat == currentTurnIndex) {
                    finishPlayerTurn(300);
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 147852) {
            logDebug("PLAY FINISHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
            hideGlobalLoader();
            Intent clubGamesIntent = DeviceUtils.getHomeIntent(PlayingScreenTurbo.this);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing home instance and closes activities
            // above it instead of stacking a new one. Resources are released after navigation
            // starts.
            clubGamesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openActivity(clubGamesIntent, true);
            releaseResources();

        } else if (message.what == 1015) {
            // Reset here so that, if isGameOver becomes true within the 1000 ms delay below, the
            // chip animation is skipped.
            isGameOver = false;
            // In background with the board unchecked, rolling is disabled and the chip animation
            // runs 1000 ms later unless the game has ended or free mode is on. Otherwise only the
            // balance text is refreshed.
            if (isAppInBackground() && !boardChecked) {
                setRollEnabled(false);
                getMainHandler().postDelayed(() -> {
                    try {
                        if (!isGameOver && !DeviceUtils.isFreeMode(PlayingScreenTurbo.this)) {
                            playChipCollectAnimation();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }, 1000);
            } else {
                balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.isFreeMode(PlayingScreenTurbo.this)));
            }
        } else if (message.what == 1074) {
            releaseResources();
        } else if (message.what == 2733) {
            try {
                JSONObject gameMessage = new JSONObject(message.obj.toString());
                // A missing "data" or "messageStr" key throws JSONException and is logged.
                if (gameMessage.getJSONObject("data") != null) {
                    String msgStr = gameMessage.getJSONObject("data").getString("messageStr");
                    if (!TextUtils.isEmpty(msgStr)) {
                        lastMoveNotificationText.setVisibility(View.VISIBLE);
                        lastMoveNotificationText.setText(Html.fromHtml(msgStr));
                        // Each message schedules its own hide 5000 ms later.
                        getMainHandler().postDelayed(() -> {
                            lastMoveNotificationText.setVisibility(View.GONE);
                            lastMoveNotificationText.setText("");
                        }, 5000);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (message.what == 2778) {
            if (message.obj != null) {
                handleTimeBankEvent(message.obj.toString());
            }
        } else if (message.what == 2770) {
            try {
                String statusStr = new JSONObject(message.obj.toString()).getString("status");
                DebugLog2.log("PlayingScreenTurbo", "ConnectivityUpdate: " + statusStr);

                // valueOf throws IllegalArgumentException for a status that is not a
                // ConnectivityState name. It is logged like bad JSON.
                GameConnectivityManager.ConnectivityState state = GameConnectivityManager.ConnectivityState.valueOf(statusStr);
                updateConnectivityUi(state);

            } catch (JSONException | IllegalArgumentException e) {
                ErrorLogger.logException(e);
            }
        }
        // Every path here returns false, including dropped events; only the superclass can report
        // a message as handled.
        return false;
    }

    // ---- members the pieces call and no piece defines ----

    /** The rolled face stored for a seat index (setDiceValue). */
    public final int diceValueForSeat(int seat) {
        return diceValues[seat];
    }

    /**
     * A piece id (1-16, four per seat) as its "kukari" number within its seat, 0-3: 7 gives 2, 13
     * gives 0. Any other id gives 0.
     */
    public final int killedKukriCode(int pieceId) {
        return pieceId >= 1 && pieceId <= 16 ? (pieceId - 1) % 4 : 0;
    }

    /** Scales a board coordinate given for the 720 reference size, like scaleHeight, keeping fractions. */
    public final float scaleX(float value) {
        return gameManager.screenHeight * value / 720.0f;
    }

    /** The label of the mover at a seat index: 0 to 3 are the 1st to 4th mover, any other the 1st. */
    public String getSeatName(int seat) {
        switch (seat) {
            case 1:
                return getString(R.string.second_mover);
            case 2:
                return getString(R.string.third_mover);
            case 3:
                return getString(R.string.fourth_mover);
            default:
                return getString(R.string.first_mover);
        }
    }

    /** The turn clock's drain per 100 ms tick, its ticks within the current second, and the share of the turn left (1 to 0). */
    public float turnTimerStep;
    public int turnTimerTicks;
    public float turnTimerProgress = 1.0F;

    /**
     * Starts the turn clock with seconds left of the table's turn time (getTableTimer). Every
     * 100 ms the four seat rings drain and the four seat bars fill; once the seconds left are
     * within the config's slow-table share of the turn time the rings turn red and, while the
     * screen shows, a tick sounds each second (the time-up sound at zero). At zero the user's own
     * turn ends if the user still holds the dice. A running clock is cancelled first.
     */
    public final void startTurnTimer(int seconds) {
        ErrorLogger.log("Timer Logging: Time to play -> " + seconds);
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        turnTimeoutMs = getTableTimer() * 1000;
        final float alertSeconds = getTableTimer() * ((float) gameConfig.getSlowTabelTimerPercent() / 100);
        final CircularProgress[] rings = {bottomLeftUserProgress, timerRingA, topRightUserProgress, bottomProgress};
        final ProgressBar[] bars = {bottomLeftPlayerProgress, bottomRightPlayerProgress, loadingBar, blueProgressBar};
        for (CircularProgress ring : rings) {
            ring.setForegroundColor(Color.parseColor("#00FF00"));
        }
        // With a 30 s turn the step is 1/300, so 300 ticks drain a full ring.
        turnTimerStep = 1.0F / (turnTimeoutMs / 100.0F);
        remainingSeconds = seconds;
        turnTimerTicks = 0;
        turnTimerProgress = 1.0F;
        if (seconds != getTableTimer()) {
            // Resuming part-way: 12 s left of 30 starts the ring at 0.4.
            turnTimerProgress = turnTimerStep * (seconds * 10);
        }
        turnTimer = new Timer();
        turnTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                turnTimerProgress -= turnTimerStep;
                if (turnTimerProgress <= 0 && turnTimer != null) {
                    turnTimer.cancel();
                    turnTimer = null;
                }
                turnTimerTicks++;
                if (turnTimerTicks >= 10) {
                    turnTimerTicks = 0;
                    remainingSeconds--;
                    final int secondsLeft = remainingSeconds;
                    if (secondsLeft <= alertSeconds) {
                        if (glowEnabled) {
                            if (secondsLeft == 0) {
                                SoundPlayer.playTimeUpSound();
                            } else if (secondsLeft > 0 && !boardLocked) {
                                SoundPlayer.playTickSound();
                            }
                        }
                        runOnUiThread(() -> {
                            if (secondsLeft == 0 && diceSelected[currentTurnIndex]) {
                                finishPlayerTurn(300);
                            }
                            for (CircularProgress ring : rings) {
                                ring.setForegroundColor(Color.parseColor("#FF0000"));
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            for (CircularProgress ring : rings) {
                                ring.setForegroundColor(Color.parseColor("#00FF00"));
                            }
                        });
                    }
                }
                final float progress = turnTimerProgress;
                runOnUiThread(() -> {
                    for (CircularProgress ring : rings) {
                        ring.setValue(progress);
                    }
                    // The bars fill as the rings drain: 0.4 left shows 60.
                    for (ProgressBar bar : bars) {
                        bar.setProgress(100 - (int) (progress * 100));
                    }
                });
            }
        }, 0L, 100L);
    }

    /**
     * Handles a turn start (1012). Its data holds "nt", the seat to move, and "si" / "dv", the
     * seat that rolled and its zero-based face, with optional "turnStartTime", "tbid", "pt" (the
     * seat that moved before), "tbdata" (per seat its "si", piece positions "dvp" and time bank
     * "tbl") and "extraMoves". Board pieces that disagree with "tbdata" ask for the table info
     * again; the face is stored, the previous seat's turn ends and the turn goes to "nt" (seat
     * codes 300, 100, 200 and 400 for the user's seat and seats C, B and D). A JSONException
     * outside the position check skips the rest.
     */
    public final void processUserTurnStarted(String message) {
        try {
            // The board's screen bounds are taken on the first turn, once it is laid out.
            if (boardBounds == null) {
                int[] location = new int[2];
                boardLayout4.getLocationOnScreen(location);
                boardBounds = new Rect(location[0], location[1],
                        location[0] + boardLayout4.getWidth(), location[1] + boardLayout4.getHeight());
            }
            infoText.setVisibility(View.GONE);
            JSONObject data = new JSONObject(message).getJSONObject("data");
            if (data.has("turnStartTime")) {
                connectStartTime = data.getLong("turnStartTime");
                ErrorLogger.log("Timer Logging: Time Came from Server -> " + connectStartTime);
            }
            boolean isBoardInvalid = hasPieceOutOfBounds();
            ErrorLogger.log("UTS board invalid? =" + isBoardInvalid);
            if ((allowAutoReconnect && data.has("tbid")) || isBoardInvalid) {
                JSONObject tableInfoRequest = new JSONObject();
                tableInfoRequest.put("tbid", data.getString("tbid"));
                AnalyticsLogger.send(tableInfoRequest, "GTI");
            }
            balanceText3.setVisibility(View.GONE);
            int nextTurn = data.getInt("nt");
            int diceNumber = data.getInt("dv") + 1;
            logDebug("UserTurnStartedProcess nextTurn --> " + nextTurn + "  diceNumber " + diceNumber);
            try {
                // Each piece must stand at its "dvp" entry + 1; the first seat that differs asks
                // for the table info once.
                JSONArray tbData = data.getJSONArray("tbdata");
                for (int i = 0; i < tbData.length(); i++) {
                    int seat = tbData.getJSONObject(i).getInt("si");
                    JSONArray positions = tbData.getJSONObject(i).getJSONArray("dvp");
                    pieceHomeMap.put(seat, tbData.getJSONObject(i).optInt("tbl", 0));
                    PlayerSeat[] pieces = seat == currentTurnIndex ? redPieces
                            : seat == seatIndexC ? pieceSetC
                            : seat == seatIndexB ? greenPieces
                            : seat == seatIndexD ? bluePieces : null;
                    boolean isAnyPositionWrong = false;
                    for (int j = 0; pieces != null && j < 4; j++) {
                        if (pieces[j].getCurrentPosition() != positions.getInt(j) + 1) {
                            isAnyPositionWrong = true;
                            break;
                        }
                    }
                    if (isAnyPositionWrong) {
                        JSONObject tableInfoRequest = new JSONObject();
                        tableInfoRequest.put("tbid", gameManager.tableId);
                        AnalyticsLogger.send(tableInfoRequest, "GTI");
                        break;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            setDiceValue(diceNumber, data.getInt("si"));
            if (data.has("pt")) {
                int previousTurn = data.getInt("pt");
                logDebug("UserTurnStartedProcess prevTurn --> " + previousTurn);
                if (previousTurn == currentTurnIndex) {
                    finishPlayerTurn(300);
                } else if (previousTurn == seatIndexC) {
                    finishPlayerTurn(100);
                } else if (previousTurn == seatIndexB) {
                    finishPlayerTurn(200);
                } else if (previousTurn == seatIndexD) {
                    finishPlayerTurn(400);
                }
            } else if (!autoPlay) {
                autoPlay = true;
            }
            boolean isExtraMoves = data.optBoolean(JsonKeys.EXTRA_MOVES, false);
            if (isExtraMoves) {
                playExtraMoveAnimation(nextTurn == currentTurnIndex);
            }
            if (nextTurn == currentTurnIndex) {
                setPlayerTurn(300, false, true);
            } else if (nextTurn == seatIndexC) {
                setPlayerTurn(100, false, true);
            } else if (nextTurn == seatIndexB) {
                setPlayerTurn(200, false, true);
            } else if (nextTurn == seatIndexD) {
                setPlayerTurn(400, false, true);
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * After a table-info request failed: asks the server for the TURBO table's status. A reply
     * whose data carries rpi.isRoundWon goes to showWinnerScreen; any other ends the game for this
     * screen (the manager is reset, resources are released and the lobby opens). A failed request
     * drops the gameplay connection and reconnects it 200 ms later.
     */
    public final void loadTableStatus() {
        showProgress(getString(R.string.please_wait));
        Disposable statusRequest = Single.create(emitter ->
                        GameApi.fetchTableStatus(Constants.GAME_NAME.TURBO.name(), emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    JSONObject data = new JSONObject(reply.toString()).optJSONObject("data");
                    if (data != null && data.has("rpi") && data.getJSONObject("rpi").has("isRoundWon")) {
                        showWinnerScreen(reply.toString(), getString(R.string.please_wait));
                    } else {
                        ErrorLogger.log("Show table not live right now");
                        hideProgress();
                        gameManager.gameEnded = true;
                        gameManager.reset();
                        releaseResources();
                        returnToLobby();
                    }
                }, error -> {
                    ErrorLogger.logException(new Exception(error));
                    hideProgress();
                    gameManager.connection.disconnect();
                    new Handler().postDelayed(() -> gameManager.connection.reconnect(getString(R.string.please_wait)), 200L);
                });
        timerTaskHolder.add(statusRequest);
    }

    /** The profile of a player at the table, shown while no other is showing. */
    public BoardController profileDialog;

    /**
     * Asks the server for the profile of the player tapped at the table (request MP with
     * uidForProfile / zuidForProfile / gameName) behind a wait dialog, and shows it unless a
     * profile is showing already. A failure only hides the wait dialog and is logged.
     */
    public final void showProfileInfo(JSONObject profileRequest) {
        showProgress(getString(R.string.please_wait));
        Disposable request = new ApiRequestBuilder()
                .submit(profileRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reply -> {
                    hideProgress();
                    if (profileDialog == null || !profileDialog.isShowing()) {
                        profileDialog = new BoardController(PlayingScreenTurbo.this);
                        profileDialog.setData(reply.toString());
                        profileDialog.display();
                    }
                }, error -> {
                    hideProgress();
                    ErrorLogger.log(error.getMessage());
                });
        timerTaskHolder.add(request);
    }

    /**
     * Touch listener of the board frame and the other seats' token buttons. While the user's seat
     * (code 300) holds the turn, a touch within the token tap sensitivity (the app config's, 25 px
     * when it cannot be read) of one of the user's four visible tokens clicks that token, so a
     * token under another seat's can still be picked; the touch is then consumed. Otherwise it
     * passes on.
     */
    public final View.OnTouchListener tokenTouchListener = (v, event) -> {
        if (currentTurn != 300 || event.getX() <= 0 || event.getY() <= 0) {
            return false;
        }
        int sensitivity = 25;
        try {
            sensitivity = ((ZupeeApplication) getApplicationContext()).analyticsHelper.tokenTapSensitivity;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // A token button lies inside the board frame, so its touch is moved into board coordinates.
        float x = v == boardLayout4 ? event.getX() : v.getX() + event.getX();
        float y = v == boardLayout4 ? event.getY() : v.getY() + event.getY();
        for (Button token : new Button[]{diceButtonSeat2Value1, diceButtonSeat2Value2, diceButtonSeat2Value3, diceButtonSeat2Value4}) {
            if (x > token.getX() - sensitivity && x < token.getX() + token.getWidth() + sensitivity
                    && y > token.getY() - sensitivity && y < token.getY() + token.getHeight() + sensitivity
                    && token.getVisibility() == View.VISIBLE) {
                token.performClick();
                return true;
            }
        }
        return false;
    };

    /**
     * Touch listener of the user's own dice: touching it while the user's seat does not hold the
     * turn shows the not-your-turn message. The touch is never consumed, so the dice's click
     * handling still runs.
     */
    public final View.OnTouchListener undoTouchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !diceSelected[currentTurnIndex]) {
            showMessage(getString(R.string.oops_not_your_turn));
        }
        return false;
    };
}
