/*
 * Runs the screen for a four-seat board game. It reveals occupied seats and creates their
 * PlayerSeat records from team codes 100, 200, 300 and 400. It places a hint panel next to the
 * active seat and rotates the board for the two upper seats, shows dice faces after a roll, drives
 * the turn and game-start countdowns, and reflects socket and network health in a status bar and a
 * reconnect dialog. Team codes map to seats through seat0Index, seat1Index, seat2Index and the
 * diceValue field, and seatOccupied is indexed by those seats. Delayed callbacks post to a
 * main-thread handler and recheck flags such as reconnecting and gameStarted when they run,
 * because state can change during the delay.
 */
package in.cyritro.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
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
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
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
import unnamed.ChipCollectAnimationListener;
import unnamed.ConnectingDialog;
import unnamed.ConnectivityDialog;
import unnamed.DebugLog;
import unnamed.DebugLog2;
import unnamed.DeviceUtils;
import unnamed.DialogListener;
import unnamed.ErrorLogger;
import unnamed.GameApi;
import unnamed.GameConfig;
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

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    // ── Image loading ─────────────────────────────────────────────────────────
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Each team array holds four PlayerSeat records, filled by setUpPlayers. Ids run 1-4 for team
     * 100, 5-8 for team 200, 9-12 for team 300 and 13-16 for team 400, so an id identifies both
     * the token and its team.
     *
     * Per-team token state, indexed by the kukari value 0 to 3 from the server; a null entry makes
     * moveKukriFromJson skip the duplicate check and the move for that token.
     *
     * Four pieces per team; entries may be null, and findPieceById skips null entries while
     * playHomePointsAnimation does not.
     *
     * Four tokens per team, indexed 0 to 3; processUserTurnStarted compares token j with entry j
     * of the server's "dvp" list for that seat.
     *
     * Token holders per team, indexed 0 to 3 by the slot's position within its team;
     * removePlayerAnimated passes the array and that index to RemovePieceRunnable.
     *
     * Per-team piece state, indexed by the position of the entry in the incoming JSON array.
     * setCurrentPosition receives the node index, or 0 for a piece at home, and isReachHome is
     * then asked whether that piece has finished.
     */
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team300Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];
    // -------------------- Services --------------------
    // ── Game engine ───────────────────────────────────────────────────────────
    /**
     * Fetched when the activity object is constructed, before onCreate. Only its gameFont is read
     * in this code, to style the four player names.
     *
     * Shared singleton. onGetTableInfo writes gameId, errorCode and errorMessage into it and keeps
     * the parsed table in its tableStore, and later status and player-count checks read from
     * there.
     *
     * Shared game state; supplies tableManager, tableId and socketManager to the handlers below.
     *
     * Singleton used here only to format player names before they are shown.
     */
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Indexed by seat index (seat0Index, seat1Index, seat2Index, diceValue), not by team code.
     * setUpPlayers skips a team whose seat entry is false.
     *
     * Indexed by server seat number 0 to 3. A seat number outside that range from the server
     * throws, and the outer catch then ends the update.
     *
     * Indexed through the seat index fields rather than directly; a true entry means that seat
     * takes part in the chip animation and the piece lookup.
     *
     * Indexed by the server seat index "si", 0 to 3, as is diceHeld; handlePlayerLeft clears both
     * for the seat that leaves and counts the true entries here to decide whether the game is
     * over.
     *
     * Indexed by seat index 0 to 3; applyGameResult sets an entry when that seat is filled, and
     * both the join count and checkWinningCondition read it.
     *
     * Indexed by server seat index; decides whether a corner's mover name is shown and whether
     * refreshSeatPlayers touches that team.
     *
     * One flag per seat index, set true by addPlayers when a player with that si arrives and never
     * cleared here; indexed by the seat index fields, so those must stay within 0 to 3.
     */
    public final boolean[] seatOccupied = new boolean[4];
    /**
     * Indexed by face value minus one, so a roll of 4 selects diceFaceIds[3], which is dice_4.
     *
     * Index 0 holds face 1, so face n is at index n - 1.
     */
    public final int[] diceFaceIds = {R.drawable.dice_1, R.drawable.dice_2, R.drawable.dice_3,
            R.drawable.dice_4, R.drawable.dice_5, R.drawable.dice_6};
    /**
     * Each array maps index 0 to 3 onto the Dest1 to Dest4 views of one row. destRow3Images holds
     * the ivThreeDest views.
     *
     * Fixed-length rows of board piece views; every slot must hold a view before applyViewLayouts
     * runs, since it reads each one's LayoutParams.
     *
     * Four markers per track, given a coloured background for each piece that has reached home.
     * Rows 1, 2, 3 and 4 serve the bottomLeftSeats, bluePlayers, leftTrack and bottomRightSeats
     * branches.
     */
    public final ImageView[] destRow1Images = new ImageView[4];
    // ── Destination finish images ─────────────────────────────────────────────
    /**
     * A fixed array of four slots, each null until a view is assigned to it.
     */
    public final ImageView[] destRow2Images = new ImageView[4];
    public final ImageView[] destRow4Images = new ImageView[4];
    // Turn counts per seat
    /**
     * Keyed by seat index. showTurnPanel reads the count and checks one radio button per unit, up
     * to three.
     *
     * Seat index to the latest "TCount" from a timeout message; a later timeout for the same seat
     * overwrites it.
     *
     * Maps a seat index si to the TCount value from that player's ui object. It is written for
     * every entry that has a ui object, including si values that match no seat, such as the -1
     * default.
     */
    public final Map<Integer, Integer> playerTimeCounts = new HashMap<>();
    /**
     * Built lazily by toggleConnectingDialog and set back to null on hide, so each new show builds
     * a fresh dialog with fresh listeners.
     *
     * Whether this dialog is showing decides if a message dismisses it or the global loader.
     */
    public ConnectingDialog animationScheduler;
    public BoardController boardController;
    public ImageView centerIcon;
    public ImageView inviteIcon3;
    public ImageView dice3View;
    public ImageView diamondDice;
    public ImageView bottomLeftDice;
    public ImageView bottomRightDice;
    public ImageView bottomLeftDiceGlow;
    public ImageView bottomRightDiceGlow;
    /**
     * The four CircularProgress seat indicators all get a green foreground and a fully transparent
     * background in initViews.
     */
    public CircularProgress blueTimer;
    // -------------------- UI refs (Other views) --------------------
    public CircularProgress bottomLeftProgress2;
    public CircularProgress bottomRightProgress2;
    public LinearLayout actionBar;
    public TextView messageLabel;
    public ImageView playerOneAvatar;
    public ImageView playerTwoAvatar;
    public ImageView playerThreeAvatar;
    public ImageView playerFourAvatar;
    public RelativeLayout bottomLeftUserFrame;
    public RelativeLayout bottomRightUserFrame;
    //---instance attributes---
    public RelativeLayout rootLayout;
    public RelativeLayout inviteLayout2;
    // ── views ─────────────────────────────────────────────────────────────
    public RelativeLayout inviteLayout3;
    /**
     * handPanel and rootLayout hold the outer and inner skip-tooltip layouts.
     */
    public RelativeLayout handPanel;
    public ImageView boardImage3;
    // -------------------- UI refs (ImageViews) --------------------
    public ImageView boardImage;
    public ImageView boardImage2;
    /**
     * When true, showDiceResult shows the skip label and resets turn buttons instead of enabling
     * token taps.
     *
     * Cleared at the start of every turn-start message, then set from the message's "IsTtsix"
     * flag.
     */
    public boolean isLocked = false;
    public LottieAnimationView animationView;
    public ImageView connectionIcon;
    public TextView statusText;
    // Reused buffer for a view's on-screen location
    public int[] dropPosition = new int[2];
    // ── Animation / state ─────────────────────────────────────────────────────
    /**
     * Game-start countdown owned by startMessageTimer, and the turn countdown below is owned by
     * startTurnTimer. Each method cancels its previous timer before creating a new one, so at most
     * one of each runs.
     */
    public CountDownTimer countDownTimer;
    public CountDownTimer countdownTimerTwo;
    public Animation messageOutAnimation;
    /**
     * Started on centerIcon on every forward step, after the icon has been moved onto the token's
     * current node.
     */
    public Animation glowAnimation;
    public TextView balanceText;
    /**
     * Holds the table's "shareCode". The help button and the share dialog depend on it being
     * non-empty.
     */
    public String infoText = "";
    public TextView detailText;
    public TextView labelText;
    /**
     * Holds the start-countdown length in milliseconds (seconds × 1000), set by startMessageTimer.
     */
    public int boardSize;
    /**
     * Holds whole seconds left on the start countdown, rewritten on every tick.
     */
    public int currentPlayer;
    public int boardSize2 = 470;
    public int tokenWidth = 72;
    public int tokenHeight = 72;
    public int blueSlot0X = 104;
    public int blueSlot3Y = 150;
    /**
     * These four ints are seat indexes into seatOccupied. All default to 0, so until they are
     * assigned every seat comparison in showTurnPanel matches the first branch.
     *
     * Server seat numbers for the four on-screen positions. seat0Index is the signed-in user's
     * seat, and diceValue also holds a seat number here, not a die face. All start at 0, so every
     * position points at seat 0 until a player entry matches the user.
     *
     * initPath tests a seat number against these in order to pick the path to re-stack. All start
     * at 0, so until they are assigned only seat 0 matches, and it takes the bottomLeftSeats
     * branch while other seats re-stack nothing.
     *
     * Seat indexes compared against the "si" value of a joining player; all start at 0.
     *
     * Each field maps one screen position to a server seat number. All start at 0, so until they are
     * assigned they compare equal, and the first matching branch wins in onClick and
     * resetSeatPlayers.
     *
     * Server seat indexes for the screen corners; the turn-start debug log labels seat0Index
     * bottom-left (team 300), seat2Index top-right (team 100) and seat1Index bottom-right (team
     * 200).
     *
     * Seat numbers that moveSeatPieces matches against, diceValue included. The comparisons run in
     * the order seat0Index, seat1Index, diceValue, seat2Index, and the first equal field wins.
     * With every field at its default of 0, seat 0 always lands in the bottomLeftSeats branch.
     */
    public int seat0Index = 0;
    /**
     * clearTeamSeats compares its argument against diceValue, seat2Index and seat1Index, choosing
     * teams 400, 100 and 200 in that order. All three start at 0, so while they are unset,
     * clearing 0 matches diceValue first and resets team 400.
     */
    public int seat1Index = 0;
    public int seat2Index = 0;
    /**
     * Used as the seat index for team 400 in setUpPlayers and as the fourth seat in showTurnPanel,
     * despite its name.
     *
     * Used throughout as the seat index of the top-left corner, team 400, next to seat0Index,
     * seat1Index and seat2Index.
     */
    public int diceValue = 0;
    public Animation fromTopToBottomAnimation;
    public RadioButton optionOneRadio;
    /**
     * The three radio buttons are bound to the first, second and out skip-tooltip views.
     */
    public RadioButton firstSkipTooltip;
    // -------------------- UI refs (RadioButtons) --------------------
    public RadioButton musicRadio;
    public ImageView diceShadowView;
    // ── Token buttons ─────────────────────────────────────────────────────────
    /**
     * Named piece buttons that moveSeatPieces moves and hides. The team100 buttons carry ids 1-4,
     * team200 ids 5-8 and team400 ids 13-16.
     */
    public Button team100Button1;
    public Button team100Button2;
    public Button team100Button3;
    public Button team100Button4;
    public Button team400Button1;
    public Button team400Button2;
    public Button team400Button3;
    public Button team400Button4;
    public ImageView bluePawnTwo;
    public ImageView bluePawnFour;
    public Button team200Button1;
    public Button team200Button2;
    public Button team200Button3;
    public Button team200Button4;
    /**
     * Gates the safe sound only in the 100 and 300 branches of playTurn.
     */
    public boolean boardReady = false;
    /**
     * Set when handlePlayerLeft finds at most one occupied seat left.
     *
     * Once true, turn starts only update the clock and analytics, and the background auto-collect
     * is skipped.
     */
    public boolean gameEnded = false;
    /**
     * True between the reconnect-start message (70) and the reconnect-end message (71);
     * reconnectCheck reads it.
     */
    public boolean reconnecting = false;
    /**
     * Set true by showTurnPanel when the active seat is on the board's rotated (180°) side, and
     * false otherwise.
     *
     * animating selects the top-edge rather than the bottom-edge animations in animatePopup.
     * gameStarted records whether the panel was last asked to show (true) or hide (false).
     */
    public boolean animating = false;
    /**
     * Read by the board container's touch listener; only while true does a touch there call
     * animatePopup(false).
     */
    public boolean gameStarted = false;
    /**
     * These two skip-info icons, plus boardImage and inviteIcon3, form the four seats' skip-info
     * icons, and all of them report clicks to this activity.
     */
    public ImageView bottomRightSkipInfo;
    public ImageView playerInfoIcon;
    public ImageView boardFrameImage;
    /**
     * Set when a roll animation starts; while true the result dialog is delayed by rotateDiceTime.
     */
    public boolean animating2 = false;
    public Thread pollThread = null;
    /**
     * Logs a SocketException recording socket and network state when the reconnect flow is still
     * active and a socket exists. Any exception is caught and logged, so running this never throws
     * to whoever schedules it.
     *
     * When run, logs a SocketException with the socket and network connection states if the
     * reconnecting flag is still set and a game socket exists. Its own exceptions are logged, so
     * running it never throws.
     *
     * Logs a SocketException only while the reconnecting flag is still set and a gameplay connection
     * exists. The message records whether the socket and the network are connected. Any failure
     * while building the log is itself logged instead of thrown.
     *
     * Runs 10 s after the latest reconnect-start message. If reconnecting is still true, a
     * SocketException holding socket and network state is logged, not thrown.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            if (reconnecting && gameManager.socket != null) {
                ErrorLogger.logException(new SocketException(
                        "Reconnection or Please Wait Dialog is Still Visible -- "
                                + "Socket Connected = " + gameManager.socket.isConnected()
                                + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    };
    public ImageView backgroundImage;
    public int pendingTeamIndex;
    public TextView bottomLeftMoverText;
    // ── animations ────────────────────────────────────────────────────────
    public ScaleAnimation centerScaleAnimation;
    public TextView bottomLeftPoints;
    public TextView blueScoreText;
    public TextView label2;
    public TextView blackScoreText;
    /**
     * Created at most once by acquireWakeLock and then reused, so repeated calls never stack
     * several locks.
     */
    public PowerManager.WakeLock wakeLock;
    public ImageView chipViewThree;
    public ImageView pieceView;
    public GameSocketListener gameSocketListener;
    public FrameLayout animationLayer;
    public LoadingDialog gameDataHolder;
    /**
     * bluePawnOne, bluePawnTwo and bluePawnThree hold the bottom-left, top-right and top-left user
     * dice background images.
     */
    public ImageView bluePawnOne;
    public ImageView bluePawnThree;
    /**
     * Per-team lists of four seats, indexed 0 to 3. updateTeamScore reads every slot of the team
     * it is asked about.
     *
     * Indexed by the seat index fields, so those must stay within 0 to 3; the shown code only
     * reads it for logging.
     *
     * One flag per seat slot; resetGame clears all four to false.
     *
     * Indexed by server seat number, not by screen position. A die tap rolls only while its seat's
     * entry is true, and when a turn times out the buttons are reset only if the current turn seat's
     * entry is true.
     *
     * Per-seat flags indexed by server seat index; here they are read only by the debug log of the
     * roll-value message.
     */
    public final boolean[] diceHeld = new boolean[4];
    /**
     * Hides the center icon after its scale animation. If it is null, showCenterAnimation leaves
     * the icon visible.
     *
     * Cleared and set to null by releaseResources, after which it cannot be used to post.
     *
     * Created when the activity is constructed, so it is bound to the thread that builds the
     * activity; resetGame removes everything still queued on it.
     *
     * Created when the Activity is constructed, which happens on the main thread, so the delayed
     * RemovePieceRunnable runs on the UI thread.
     */
    public Handler uiHandler = new Handler();
    // ── state flags ───────────────────────────────────────────────────────
    /**
     * Together with boardReady, this decides whether a forward step plays the move sound: only
     * when the board is ready and this flag is false.
     *
     * While true, the safe and kill sounds are silenced; stacking and removal still happen.
     *
     * While true, the roll-start handler plays no dice sound.
     */
    public boolean isMoving = false;
    /**
     * Field names here do not always match the layout ID they are bound to, so check initViews
     * before relying on one. For example, bluePawnFour holds ivDiceGlowTopRight, and boardImage
     * holds skipInfoTopLeft.
     */
    public ImageView topLeftDiceGlow;
    public ImageView dealerCard;
    public ImageView blueOutline;
    public ImageView startRoundImage;
    public ImageView skipTagImage;
    public FrameLayout boardFrame;
    public FrameLayout diceFrame;
    public ConstraintLayout boardLayout;
    public FrameLayout frameFour;
    public FrameLayout frameFive;
    public TextView gameTimerText;
    public TextView labelThree;
    public TextView labelFour;
    // ── Player views ──────────────────────────────────────────────────────────
    public TextView nameText2;
    public TextView nameText3;
    public TextView bottomLeftName;
    public TextView bottomRightName;
    public TextView roundText;
    public ProgressBar bottomLeftPlayerProgress;
    public ProgressBar bottomRightPlayerProgress;
    public ProgressBar progressBarB;
    public ProgressBar progressBarC;
    public LinearLayout bottomPanel;
    public RelativeLayout bottomLayout;
    public ImageView bottomLeftFox;
    public ImageView redHalo;
    public ImageView blueHalo;
    public ImageView bottomLeftCorner;
    public ImageView topLeftTurnRing;
    public ImageView bottomLeftTurnRing;
    public ImageView bottomRightTurnRing;
    public RelativeLayout bottomRightBoxLayout;
    public RelativeLayout layoutTwo;
    public RelativeLayout bottomLeftBoxLayout;
    public RelativeLayout blueCircle;
    public TextView bottomRightMoverText;
    public ImageView bottomLeftDice2;
    public FrameLayout bottomLeftDiceBackground;
    public RelativeLayout bottomLeftScoreLayout;
    public RelativeLayout bottomLeftPanel;
    public RelativeLayout layoutSix;
    public RelativeLayout bottomRightPanel;
    public ImageView bottomRightLeftTag;
    public ImageView bottomLeftLeftTag;
    public CircularProgress bottomRightTimer;

    /**
     * Each animation is loaded once in initViews and kept here, so other code can start it without
     * reloading the resource.
     */
    public Animation alphaBoxAnimation;
    /**
     * diceScaleAnimation and alphaBoxAnimation are passed straight to startAnimation in
     * setPlayerTurn, so they must be assigned before the first turn is set.
     */
    public Animation diceScaleAnimation;
    /**
     * bottomRightSpinner is bound to ivTopRightProgress and bottomLeftSpinner to
     * ivTopLeftProgress, despite their names.
     */
    public ProgressBar bottomLeftProgress;
    public ProgressBar bottomRightSpinner;
    public ProgressBar bottomLeftSpinner;
    public ProgressBar bottomRightProgress;
    public LottieAnimationView lottieView;
    /**
     * Bound to the btnExitGame view, and clicks on it go to this activity's onClick.
     */
    public Button rollButton;
    /**
     * Bound to the invitePeople view.
     */
    public Button helpButton;
    public FrameLayout boardContainer;
    /**
     * Frame that holds the kukri buttons; it is invalidated after the crowded (more than five)
     * layout so the new sizes and positions are redrawn.
     */
    public FrameLayout tableFrame;
    public Button leaveButton;
    public Button doneButton;
    // -------------------- UI refs (Buttons) --------------------
    /**
     * Team 300's four slot buttons are firstTokenButton, leaveButton, doneButton and actionButton,
     * matching slots 9 to 12 in removePlayerAnimated; setPlayerTurn enables them on team 300's
     * turn.
     *
     * The four buttons for the track whose pieces carry ids 9-12. moveSeatPieces moves them in the
     * order firstTokenButton, leaveButton, doneButton, actionButton, matching entries 0-3 of the
     * position array.
     */
    public Button firstTokenButton;
    public Button actionButton;
    /**
     * Indexed 1 to 16 by token slot, with slot 0 left null, so callers must never dereference
     * index 0.
     *
     * Kukri buttons, indexed by kukri id.
     *
     * Indexed directly by piece id in applyZOrder: ids 1-4, 5-8, 9-12 and 13-16 appear in the
     * shown code, so every id stored on a node must lie in 0..16 or indexing throws.
     */
    public final Button[] cellButtons = new Button[17];
    public TextView loadingLabel;
    public TextView lastMoveNotificationView;
    public ImageView bottomLeftSkipInfo;
    /**
     * Has five slots, bound to the ivDummyDest1 to ivDummyDest5 views, so any loop over it must
     * use its own length rather than 4.
     *
     * Row five is one longer than the others; applyViewLayouts sizes its fifth slot inside the
     * loop's last pass.
     */
    public final ImageView[] destRow5Images = new ImageView[5];
    /**
     * Both submitPlayRequest and loadTableStatus add the Subscription of their request here, so
     * every request started by this screen is collected in one place.
     */
    public final CompositeDisposable actionQueue = new CompositeDisposable();

    /**
     * Holds one value per dice, read back by getDiceValue with the dice index; only indexes 0 to 3
     * exist.
     *
     * One value per seat slot, written through setDiceValue; an index outside 0 to 3 throws.
     */
    public int diceValues[] = new int[]{0, 0, 0, 0};
    public ImageView entryPoint;

    // -------------------- Game state --------------------
    /**
     * Holds the last background animation started while highlighting movable tokens. Each movable
     * token overwrites it, so after setup it refers only to the last of the four that qualified.
     */
    public AnimationDrawable diceAnimation;
    public boolean canRoll = false;
    /**
     * Parsed from "ltid". It stays -1 when the key is empty or is not a valid long.
     *
     * A value of -1 means there is no game id to remove from GameTimerUtils when the user leaves.
     *
     * -1 means there is no game timer to cancel when the game finishes.
     */
    public long finishedGameId = -1L;

    // -------------------- UI cache/helpers --------------------
    public Handler handler2 = new Handler();
    /**
     * One PlayerSeat per token of the local seat. Index 0 to 3 pairs with firstTokenButton,
     * leaveButton, doneButton and actionButton, whose handlers add the ids 9, 10, 11 and 12 to
     * path nodes.
     */
    /**
     * Elapsed-realtime stamp of the last accepted tap. All four handlers share this one value, so
     * a tap on any token within 400 ms of an accepted tap on another token is ignored too.
     */
    public long lastMoveTime = 0L;
    public LinearLayout containerLayout;
    public ImageView iconImage;
    public ImageView overlayImage;
    /**
     * Three other tracks. The handlers search them with indexOf for the landing node of this
     * seat's token, to gather the ids already standing there.
     *
     * Track lists of board nodes indexed by a piece's current position; findPieceById picks the
     * list from the team the piece belongs to.
     *
     * Each path list is indexed by the indexValue that playTurn receives, and nodes in different
     * lists are matched with equals to find tokens that share a node.
     *
     * Path node lists per team; refreshSeatPlayers pairs leftTrack with 100, bottomRightSeats with
     * 200, bluePlayers with 400 and bottomLeftSeats with 300.
     *
     * Per-team paths of PathNode: leftTrack for 100, bottomRightSeats for 200, bottomLeftSeats for
     * 300 and bluePlayers for 400, indexed by pathIndex in removePlayerAnimated.
     *
     * Path nodes per track. leftTrack takes ids 1-4, bluePlayers takes 13-16, bottomRightSeats
     * takes 5-8 and bottomLeftSeats takes 9-12. moveSeatPieces addresses them at index pos+1, and
     * applyZOrder scans all four lists.
     */
    public ArrayList<PathNode> leftTrack;
    /**
     * Tracks of PathNode positions, indexed by a token's current position; index 1 is where a
     * token first enters, and the last usable index is size minus one.
     */
    public ArrayList<PathNode> bottomRightSeats;
    public ArrayList<PathNode> bluePlayers;
    /**
     * Path walked by this seat's tokens. A token leaves home onto index 1 and then advances by the
     * dice value, and each PathNode records which token ids stand on it.
     */
    public ArrayList<PathNode> bottomLeftSeats;
    /**
     * Home coordinates of the token on leaveButton (seat14Left, seat14Top) and of the token on
     * doneButton (seat15Left, boardSize2). They are used as start and home points for
     * animateTokenStep.
     *
     * leaveButton is placed at seat14Left/seat14Top (104,470), and doneButton at seat15Left with
     * boardSize2 as its top margin (180,470).
     *
     * Coordinate fields that removePlayerAnimated reads as home positions for team 300 slots 9 to
     * 12.
     *
     * Home-slot coordinates for the bottomLeftSeats pieces. In order they are (firstTokenX,
     * firstTokenY), (seat14Left, seat14Top), (seat15Left, boardSize2) and (fourthTokenX,
     * boardHeight).
     *
     * Each group of eight fields is overwritten in initBoardPaths by the second node of its seat's
     * list, whatever the field name says; for example, tokenWidth and boardHeight receive y
     * coordinates.
     */
    public int seat14Left = 104;
    public int seat14Top = 470;
    public int seat15Left = 180;
    public int tokenSpacing = 72;
    // ── Token coordinate fields ───────────────────────────────────────────────
    /**
     * Home-slot pixel coordinates for the tokens; moveKukriFromJson passes the chosen token's pair
     * to animateTokenStep as its start point when the token has not moved yet.
     *
     * These start as fixed pixel defaults and hold the home slots where a team's buttons are
     * placed. clearTeamSeats first places the buttons at the current values, then overwrites all
     * of that team's slots with the screen position of track node 1, so the new values only apply
     * on the next clear.
     *
     * These starting values only last until initBoardPaths runs; it overwrites all eight with the
     * second node of leftTrack.
     *
     * Home coordinates in pixels for the sixteen token buttons. resetGame passes them unscaled to
     * setX/setY, so the groups sit in four 2x2 blocks near x 104/180 and 498/576 and y 72/148 or
     * 470/546.
     *
     * Pixel positions used unscaled as left and top margins for the team100 buttons: button 1
     * takes X3/Y3 (498,148), button 2 X1/Y1 (498,72), button 3 X2/Y2 (576,72) and button 4 X4/Y4
     * (576,148).
     *
     * Home coordinates handed to RemovePieceRunnable for team 100: slot 2 uses X1/Y1, slot 3 uses
     * X2/Y2, slot 1 uses X3/Y3 and slot 4 uses X4/Y4.
     *
     * Home-slot coordinates for the leftTrack pieces when their position is -1. Pieces 0, 1, 2 and
     * 3 use the X3/Y3, X1/Y1, X2/Y2 and X4/Y4 pairs in that order, not in numeric order.
     */
    public int mainTokenX1 = 498, mainTokenY1 = 72, mainTokenX2 = 576, mainTokenY2 = 72, mainTokenX3 = 498, mainTokenY3 = 148, mainTokenX4 = 576, mainTokenY4 = 148;
    /**
     * Pixel positions for the team200 buttons: button 1 (498,546) from greenSlot0, button 2
     * (498,470) from greenSlot1, button 3 (576,470) from greenSlot2, and button 4 takes boardWidth
     * (576) as its left margin with greenSlot3Y (546) on top.
     *
     * Coordinate fields that removePlayerAnimated reads as home positions for team 200 slots 5 to
     * 8.
     *
     * Home-slot coordinates for the bottomRightSeats pieces. Piece 3 uses boardWidth and
     * greenSlot3Y as its pair.
     */
    public int greenSlot1X = 498, greenSlot1Y = 470, greenSlot2X = 576, greenSlot2Y = 470, greenSlot0X = 498, greenSlot0Y = 546, boardWidth = 576, greenSlot3Y = 546;
    /**
     * firstTokenButton sits at (104,546); actionButton takes fourthTokenX as its left margin and
     * boardHeight as its top (180,546).
     *
     * Home coordinates of the token on firstTokenButton, used the same way as the other home
     * pairs.
     *
     * Home X and Y of the token on actionButton. When that token enters the board, they are passed
     * to animateTokenStep both as the start point and as the home point.
     */
    public int firstTokenX = 104, firstTokenY = 546, fourthTokenX = 180, boardHeight = 546;
    /**
     * tokenWidth and tokenHeight are read as the Y positions of the second and third team-400
     * buttons and are overwritten with node 1's Y. boardWidth is likewise the X of the fourth
     * team-200 button.
     *
     * Margins for the team400 buttons: button 1 (104,150) from blueSlot0, button 2 uses blueSlot1X
     * with tokenWidth as top (104,72), button 3 blueSlot2X with tokenHeight (180,72), button 4
     * blueSlot3X with blueSlot3Y (180,150).
     *
     * Coordinate fields that removePlayerAnimated reads as home positions for team 400 slots 13 to
     * 16.
     *
     * Home-slot coordinates for the bluePlayers pieces. Pieces 1 and 2 take their Y from
     * tokenWidth and tokenHeight, both 72.
     */
    public int blueSlot1X = 104, blueSlot2X = 180;
    // ── Misc layout fields ────────────────────────────────────────────────────
    /**
     * Width and height in pixels given to every token button's layout params when a seat is
     * cleared.
     *
     * Width and height given to every token button's layout params in resetGame, so each token is
     * 40 by 70 pixels unless these are changed.
     *
     * Token button size. applyViewLayouts overwrites both fields: width becomes scaleWidth(40) and
     * height width*70/40, so a width of 80 gives a height of 140.
     *
     * Full-size button dimensions; every crowded layout divides these, e.g. 40 / 1.4f gives 28 and
     * 70 / 1.4f gives 50.
     *
     * Width forced onto a token button's FrameLayout params before every regular move; it is
     * paired with buttonHeight.
     *
     * Height forced onto a token button's params before every regular move.
     */
    public int blueSlot0Y = 150, blueSlot3X = 180, buttonWidth = 40, buttonHeight = 70;
    /**
     * Seat indices per team. moveKukriFromJson ties seat2Index to team 100, seat1Index to 200,
     * seat0Index to 300 and diceValue to 400, and drops every message whose si equals seat0Index.
     */
    public int dealCount = 0;

    public ImageView dice1, dice2;

    public boolean isAlreadyAppLaunching;

    /**
     * Set once a last-move notice has appeared; from then on, roll starts play the dice sound.
     */
    public boolean isLastMoveShown = false;
    /**
     * Replaced by the tbdata array whenever a move message carries one, even when that message is
     * then dropped.
     *
     * Starts as an empty array but resetGame sets it to null, so any reader must check for null
     * after a reset.
     *
     * setPlayerTurn sets this to null on every turn, so any reader after the first turn must
     * handle null.
     */
    public JSONArray pendingPlayers = new JSONArray();
    /**
     * While false, every move message is dropped right after the tbdata refresh, before the dice
     * value is set.
     *
     * Set to false once the current user leaves, before the screen is torn down.
     *
     * Set back to true on a turn start that has no "pt" (previous turn) field.
     *
     * Set true when team 300 gets the turn; nothing in this class sets it false.
     */
    public boolean canMoveToken = true;
    public String gameType;
    /**
     * rotateDiceTime is recomputed on every table load, maxSeats comes from "ms" and dealCount
     * from "stt".
     *
     * Delay in milliseconds between starting the roll animation and reporting the face through
     * onDiceRolled.
     *
     * Seat count at which applyGameResult hides the waiting views; it starts at 0.
     *
     * Milliseconds a die spins before its face is drawn; the result dialog also waits this long
     * while animating2 is set.
     */
    public int rotateDiceTime = 400, maxSeats = 0;
    // ── turn state ────────────────────────────────────────────────────────
    /**
     * Stays -1 until a running round reports a "Timer" above 2, which is then kept here before the
     * turn is restored.
     */
    public int pendingTimeLimit = -1;
    public boolean invitePlayers = false, isUserRejoin = false;
    /**
     * firstLoad gates the one-time token path restore. It is set back to true whenever "tst" is
     * present and is not "RoundStarted".
     */
    public boolean firstLoad = true, actionLocked = false;
    public GameConfig diceRoller;
    /**
     * Created on the first help tap and then reused, so the dialog keeps the infoText it was built
     * with.
     *
     * Dismissed whenever a game start or turn start message arrives.
     */
    public ConnectivityDialog gameSession;
    /**
     * Filled from the required "pv" value and formatted into balanceText.
     *
     * Formatted with the device locale and shown in balanceText on every reset.
     */
    public float countdownProgress = 0.0F;
    /**
     * Per-seat flags handed to showInviteButtons. The seat-mapping blocks set them from the table
     * size, and nothing here clears them between loads.
     */
    public final boolean[] flagsTwo = new boolean[4];
    /**
     * Keyed by the seat count as a string, e.g. "4" for a four-seat table. It is rebuilt only when
     * the reply carries "payoutDistribution".
     */
    public Map<String, Map<String, Float>> scoreMap;
    public Timer turnTimer;
    public boolean isMtt;
    public RadioButton boardIconFour;
    public LoadingDialog loadingDialog;
    public GameConfig gameConfig;
    /**
     * Set to null by stopDelayHandler, so any later use has to check for null first.
     */
    public Handler delayHandler = new Handler();
    /**
     * Set first thing in releaseResources; the delayed chip collect callback checks it so that it
     * does not animate after the game has ended.
     */
    public boolean isGameOver = false;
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
    public String shareCode = "";
    public float balanceAmount = 0.0F;
    // True until the table info (GTI) has arrived
    /**
     * Starts true, and while it stays true every socket connect sends the table join event again.
     */
    public boolean awaitingTableInfo = true;
    public int pendingIndex = -1;
    public Animation animation;

    /*trying check for Socket disconnection handling*/
    public boolean isStopped = false;

    /**
     * One flag per seat, so seat must be 0 to 3. A flag is set only after initPath finishes
     * without an exception.
     *
     * One flag per seat index; handlePlayerLeft clears a seat's flag, and initBoardPaths clears
     * all four by replacing the array.
     */
    public boolean[] pathInitialized = new boolean[4];

    public boolean isFirst = false;
    public boolean hasStarted = false;

    // ── Player arrays (one per team slot) ────────────────────────────────────
    /**
     * Each team array holds four PlayerSeat slots. clearTeamSeats fills team400Players with ids 13
     * to 16 on team 400, team100Players with ids 1 to 4 on team 100, and team200Players
     * with ids 5 to 8 on team 200.
     */
    public final PlayerSeat[] playerFours        = new PlayerSeat[4];

    public ConnectingDialog connectingDialog;

    // ── Path points per team ──────────────────────────────────────────────────
    public float[][] pathPointsA;
    /**
     * Each row is an (x, y) pair. clearTeamSeats turns pathPointsC into bluePlayers, pathPointsA
     * into leftTrack and homeTrackPoints into bottomRightSeats, and it needs at least 49 rows per
     * array because it reads node 48.
     */
    public float[][] homeTrackPoints;
    public float[][] pathPointsC;
    public TextView messageText;
    public ImageView sideImage;
    public ImageView headerImage;
    public ImageView footerImage;
    public RelativeLayout overlayLayout;
    /**
     * Server "turnStartTime" from the latest turn start, -1 until one arrives.
     *
     * Time of the last turn event in TimeUtils.currentTime units, with -1 meaning unknown;
     * setPlayerTurn subtracts the whole seconds passed since then from the turn timeout.
     */
    public long           lastEventTime     = -1L;
    public boolean        refreshPending    = false;


    /**
     * Shared ImageLoader2 instance that addPlayers uses to load each player's picture into an
     * avatar ImageView, passing that seat's progress view along.
     */
    public final ImageLoader2 sessionStore = ImageLoader2.getInstance();
    /**
     * One animation shared by all opponent dice; each roll replaces it, so later stop calls act on
     * whichever die rolled last.
     */
    public AnimationDrawable diceAnimation2;
    public boolean isSoundEnabled = true;
    /**
     * View references edited by applyViewLayouts; each must be non-null when it runs, or the first
     * getLayoutParams call on it throws a NullPointerException.
     */
    /**
     * Follows the roll button's enabled state: setRollEnabled sets it true when enabled and false
     * when disabled.
     */
    public boolean autoPlay = true;
    public boolean isDragging = false;
  public Button topLeftButton, topRightButton;
  public ImageView centerImage, arrowImage, highlightImage;
  public int turnTimeSeconds = 45;
  public int timerTick = 0;
  /**
   * The fraction of the turn left, counting down from 1.0 to 0. progressStep is the amount taken
   * off on each 100 ms tick.
   */
  public float remainingPercent = 0;
  public float progressStep = 0;
  public TextView infoLabel;
  /**
   * Holds the elapsed-realtime stamp of the last accepted click, used by the 400 ms debounce in
   * onClick.
   */
  public long lastClickMillis = 0;
  public int moveStepDelay = 150;
  public int lastTurnIndex = -1;
  public boolean seatsRefreshed = false;


  /**
   * Uses the same screen coordinates that getLocationOnScreen writes into dropPosition.
   *
   * Screen rectangle of tableFrame, computed on the first turn start and then reused.
   */
  public Rect boardBounds;
    /**
     * Message id whose payload carries the rolled value "dv"; its handler shows the face.
     */
    static final int ROLL_DICE_INT_RES = 5022;

    /**
     * Message id that starts a die's rolling animation for an opponent seat.
     */
    private static final int ROLL_DICE_RES = 5023;
    /**
     * Message id whose payload text is shown in the result dialog.
     */
    private static final int GAME_RESULT = 5024;
    public LinearLayout infoLayout;
    public CircularProgress progressView;
    public CircularProgress secondProgressView;
    public Animation pulseAnimation;
    public Animation blinkAnimation;
    public boolean turnHandled = false;
    public Thread workerThread = null;
    /**
     * Path lists, each indexed by position along that list; arrangeKukriAtSamePlace reads them by
     * gameType and looks up the same node in all four, so a node object can appear on more than
     * one path.
     */
    public int safePadding = 72;
    /**
     * Cleared by setPlayerTurn on every turn, then set true only at the active team's seat index.
     */
    public boolean isAnimating = false;
    public boolean firstTurn = true;
    public boolean isGameStarted = false;
    public boolean isGameFinished = false;
    /**
     * Team code of the last turn applied by setPlayerTurn; it stays -1 until the first call.
     */
    public int previousTurn = -1;
    /**
     * Team code of the current turn, assigned first thing in setPlayerTurn before any view is
     * touched.
     */
    public int currnetTurn = -1;
    public int[] boardLocation = new int[2];
    public Rect hitRect;
    public ImageView indicatorImage;


    public RadioButton primaryOption;
    public RadioButton secondaryOption;
    public final ImageView[] destRow3Images = new ImageView[4];
    public FrameLayout.LayoutParams diceLayoutParams;

    public static TextView getTimerLabel(PlayingScreen screen) {
        return screen.gameTimerText;
    }

    public static TextView getMessageLabel(PlayingScreen screen) {
        return screen.loadingLabel;
    }

    public static FrameLayout getFrameOne(PlayingScreen screen) {
        return screen.diceFrame;
    }

    public static CountDownTimer getCountdownTimer(PlayingScreen screen) {
        return screen.countDownTimer;
    }

    public static boolean isAnimating(PlayingScreen screen) {
        return screen.isMoving;
    }

    public static LinearLayout getActionBar(PlayingScreen screen) {
        return screen.actionBar;
    }

    public static LottieAnimationView getLottieViewTwo(PlayingScreen screen) {
        return screen.animationView;
    }

    public static boolean isReconnectDialogShown(PlayingScreen screen) {
        return screen.reconnecting;
    }

    public static ConnectingDialog getTurnController(PlayingScreen screen) {
        return screen.animationScheduler;
    }

    public static int getSpacingX(PlayingScreen screen) {
        return screen.buttonWidth;
    }

    public static int getSpacingY(PlayingScreen screen) {
        return screen.buttonHeight;
    }

    public static boolean isRolling(PlayingScreen screen) {
        return screen.boardReady;
    }

    public static FrameLayout.LayoutParams getDiceLayoutParams(PlayingScreen screen) {
        return screen.diceLayoutParams;
    }

    public static FrameLayout.LayoutParams setDiceLayoutParams(PlayingScreen screen, FrameLayout.LayoutParams diceLayoutParams) {
        screen.diceLayoutParams = diceLayoutParams;
        return diceLayoutParams;
    }

    public static ImageView getFlashView(PlayingScreen screen) {
        return screen.centerIcon;
    }

    public static int incrementSwitchCount(PlayingScreen screen) {
        return screen.pendingTeamIndex++;
    }

    public static boolean isLoaded(PlayingScreen screen) {
        return screen.autoPlay;
    }

    public static int getSwitchCount(PlayingScreen screen) {
        return screen.pendingTeamIndex;
    }

    public static RelativeLayout getOverlayRoot(PlayingScreen screen) {
        return screen.handPanel;
    }

    public static float getTimerProgress(PlayingScreen screen) {
        return screen.remainingPercent;
    }

    public static float setTimerProgress(PlayingScreen screen, float remainingPercent) {
        screen.remainingPercent = remainingPercent;
        return remainingPercent;
    }

    public static float getTimerStep(PlayingScreen screen) {
        return screen.progressStep;
    }

    public static Timer getTurnTimer(PlayingScreen screen) {
        return screen.turnTimer;
    }

    public static Timer setTurnTimer(PlayingScreen screen, Timer turnTimer) {
        screen.turnTimer = turnTimer;
        return turnTimer;
    }

    public static int incrementTickCount(PlayingScreen screen) {
        return screen.timerTick++;
    }

    public static int getTickCount(PlayingScreen screen) {
        return screen.timerTick;
    }

    public static int setTickCount(PlayingScreen screen, int timerTick) {
        screen.timerTick = timerTick;
        return timerTick;
    }

    public static int decrementSecondsLeft(PlayingScreen screen) {
        return screen.turnTimeSeconds--;
    }

    public static int getSecondsLeft(PlayingScreen screen) {
        return screen.turnTimeSeconds;
    }

    public static int getCurrentTurnSeat(PlayingScreen screen) {
        return screen.seat0Index;
    }

    public static CircularProgress getTimerViewOne(PlayingScreen screen) {
        return screen.blueTimer;
    }

    public static CircularProgress getTimerViewTwo(PlayingScreen screen) {
        return screen.bottomRightTimer;
    }

    public static CircularProgress getTimerViewThree(PlayingScreen screen) {
        return screen.bottomLeftProgress2;
    }

    public static CircularProgress getTimerViewFour(PlayingScreen screen) {
        return screen.bottomRightProgress2;
    }

    public static ProgressBar getTimerBarOne(PlayingScreen screen) {
        return screen.progressBarC;
    }

    public static ProgressBar getTimerBarTwo(PlayingScreen screen) {
        return screen.bottomRightPlayerProgress;
    }

    public static ProgressBar getTimerBarThree(PlayingScreen screen) {
        return screen.bottomLeftPlayerProgress;
    }

    public static ProgressBar getTimerBarFour(PlayingScreen screen) {
        return screen.progressBarB;
    }

    public static ImageView getDiceRollView(PlayingScreen screen) {
        return screen.dealerCard;
    }

    public static boolean isBoardLocked(PlayingScreen screen) {
        return screen.isSoundEnabled;
    }

    public static ImageView getDiceBackView(PlayingScreen screen) {
        return screen.startRoundImage;
    }

    public static void showHomeView(PlayingScreen screen, ImageView view) {
        screen.showCenterAnimation(view);
    }

    public static boolean setPendingMove(PlayingScreen screen, boolean gameEnded) {
        screen.gameEnded = gameEnded;
        return gameEnded;
    }

    public static void updateDice(PlayingScreen screen, int team) {
        screen.playHomePointsAnimation(team);
    }

    /**
     * The reconnecting dialog's exit: the screen's timers and handlers stop and it closes, as
     * leaveTable does when there is no table to leave.
     */
    public static void finishTurn(PlayingScreen screen) {
        screen.releaseResources();
        screen.closeScreen();
    }

    /**
     * Touch listener of the board frame and the other teams' token buttons. While team 300 (this
     * user) holds the turn, a touch within the token tap sensitivity (the app config's, 25 px when
     * it cannot be read) of one of its four visible tokens clicks that token, so a token under
     * another team's can still be picked; the touch is then consumed. Otherwise it passes on.
     */
    public final View.OnTouchListener boardTouchListener = (v, event) -> {
        if (currnetTurn != 300 || event.getX() <= 0 || event.getY() <= 0) {
            return false;
        }
        int sensitivity = 25;
        try {
            sensitivity = ((ZupeeApplication) getApplicationContext()).analyticsHelper.tokenTapSensitivity;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // A token button lies inside the board frame, so its touch is moved into board coordinates.
        float x = v == tableFrame ? event.getX() : v.getX() + event.getX();
        float y = v == tableFrame ? event.getY() : v.getY() + event.getY();
        for (Button token : new Button[]{firstTokenButton, leaveButton, doneButton, actionButton}) {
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
        if (event.getAction() == MotionEvent.ACTION_DOWN && !diceHeld[seat0Index]) {
            showMessage(getString(R.string.oops_not_your_turn));
        }
        return false;
    };

    /**
     * Takes a team code (100, 200, 300 or 400). For an occupied seat it shows the four token
     * buttons and the team frame, builds four fresh PlayerSeat records, removes the click listener
     * from that team's dice, and resets its four destination images to empty. An unknown code or
     * an empty seat changes nothing. Calling it again replaces the records with new objects.
     */
    public void setUpPlayers(int i) {
        logMessage(
                "OFFLINE setUpPlayers called for player ::: "
                        + i
                        + " "
                        + Arrays.toString(seatOccupied));
        logMessage(
                "OFFLINE setUpPlayers SeatIndex ::: "
                        + seat0Index
                        + " "
                        + diceValue
                        + " "
                        + seat2Index
                        + " "
                        + seat1Index);
        // Team 300 maps to seat0Index and the bottom-left widgets.
        if (i == 300) {
            if (seatOccupied[seat0Index]) {
                firstTokenButton.setVisibility(View.VISIBLE);
                leaveButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                // Only team 300 has its button listeners cleared here. showDiceResult later calls
                // setupTokenClicks for team 300 after a roll.
                firstTokenButton.setOnClickListener(null);
                leaveButton.setOnClickListener(null);
                doneButton.setOnClickListener(null);
                actionButton.setOnClickListener(null);
                bottomLeftUserFrame.setVisibility(View.VISIBLE);
                bottomLeftDiceBackground.setVisibility(View.VISIBLE);
                team300Players[0] = new PlayerSeat();
                team300Players[0].setId(9);
                team300Players[0].setTeam(300);
                team300Players[1] = new PlayerSeat();
                team300Players[1].setId(10);
                team300Players[1].setTeam(300);
                team300Players[2] = new PlayerSeat();
                team300Players[2].setId(11);
                team300Players[2].setTeam(300);
                team300Players[3] = new PlayerSeat();
                team300Players[3].setId(12);
                team300Players[3].setTeam(300);
                // With the listener removed, tapping this dice does nothing until another path
                // attaches a new one.
                bottomLeftDice.setOnClickListener(null);
                for (ImageView imageView : destRow1Images) {
                    imageView.setBackgroundResource(R.drawable.destiny_empty);
                }
            }
        } else if (i == 400) {
            // Team 400 uses the diceValue field as its seat index and shares inviteLayout2.
            if (seatOccupied[diceValue]) {
                team400Button1.setVisibility(View.VISIBLE);
                team400Button2.setVisibility(View.VISIBLE);
                team400Button3.setVisibility(View.VISIBLE);
                team400Button4.setVisibility(View.VISIBLE);
                inviteLayout2.setVisibility(View.VISIBLE);
                frameFive.setVisibility(View.VISIBLE);
                team400Players[0] = new PlayerSeat();
                team400Players[0].setId(13);
                team400Players[0].setTeam(400);
                team400Players[1] = new PlayerSeat();
                team400Players[1].setId(14);
                team400Players[1].setTeam(400);
                team400Players[2] = new PlayerSeat();
                team400Players[2].setId(15);
                team400Players[2].setTeam(400);
                team400Players[3] = new PlayerSeat();
                team400Players[3].setId(16);
                team400Players[3].setTeam(400);
                diamondDice.setOnClickListener(null);
                for (ImageView imageView2 : destRow2Images) {
                    imageView2.setBackgroundResource(R.drawable.destiny_empty);
                }
            }
        } else if (i == 100) {
            // Team 100 maps to seat2Index, and its destination row is destRow3Images.
            if (seatOccupied[seat2Index]) {
                team100Button1.setVisibility(View.VISIBLE);
                team100Button2.setVisibility(View.VISIBLE);
                team100Button3.setVisibility(View.VISIBLE);
                team100Button4.setVisibility(View.VISIBLE);
                inviteLayout3.setVisibility(View.VISIBLE);
                frameFour.setVisibility(View.VISIBLE);
                team100Players[0] = new PlayerSeat();
                team100Players[0].setId(1);
                team100Players[0].setTeam(100);
                team100Players[1] = new PlayerSeat();
                team100Players[1].setId(2);
                team100Players[1].setTeam(100);
                team100Players[2] = new PlayerSeat();
                team100Players[2].setId(3);
                team100Players[2].setTeam(100);
                team100Players[3] = new PlayerSeat();
                team100Players[3].setId(4);
                team100Players[3].setTeam(100);
                dice3View.setOnClickListener(null);
                for (ImageView imageView3 : destRow3Images) {
                    imageView3.setBackgroundResource(R.drawable.destiny_empty);
                }
            }
        } else if (i == 200
                && seatOccupied[seat1Index]) {
            team200Button1.setVisibility(View.VISIBLE);
            team200Button2.setVisibility(View.VISIBLE);
            team200Button3.setVisibility(View.VISIBLE);
            team200Button4.setVisibility(View.VISIBLE);
            bottomRightUserFrame.setVisibility(View.VISIBLE);
            boardFrame.setVisibility(View.VISIBLE);
            team200Players[0] = new PlayerSeat();
            team200Players[0].setId(5);
            team200Players[0].setTeam(200);
            team200Players[1] = new PlayerSeat();
            team200Players[1].setId(6);
            team200Players[1].setTeam(200);
            team200Players[2] = new PlayerSeat();
            team200Players[2].setId(7);
            team200Players[2].setTeam(200);
            team200Players[3] = new PlayerSeat();
            team200Players[3].setId(8);
            team200Players[3].setTeam(200);
            bottomRightDice.setOnClickListener(null);
            for (ImageView imageView4 : destRow4Images) {
                imageView4.setBackgroundResource(R.drawable.destiny_empty);
            }
        }
    }

    /**
     * Passing true shows the reconnect dialog only when it is not already showing, so repeated
     * calls never stack dialogs. Passing false always dismisses it and discards it.
     * IllegalStateException from dialog operations is caught and logged instead of crashing the
     * screen.
     */
    public void toggleConnectingDialog(
            boolean visible) {
        try {
            if (animationScheduler == null) {
                animationScheduler = new ConnectingDialog(this);
                animationScheduler.setListener(
                        new ConnectingDialog.ConnectingDialogListener() {
                            @Override
                            public void onDelayedCheck() {
                                // Waits 2 s and then rechecks all conditions, because the
                                // reconnect dialog, the network or the turn controller may have
                                // changed in the meantime. restartCheck runs only if everything
                                // still holds.
                                Handler handler = getUiHandler();
                                handler.postDelayed(
                                        () -> {
                                            if (isReconnectDialogShown(PlayingScreen.this)
                                                    && DeviceUtils.isNetworkAvailable(PlayingScreen.this)
                                                    && getTurnController(PlayingScreen.this) != null
                                                    && getTurnController(PlayingScreen.this).isShowing()) {
                                                getTurnController(PlayingScreen.this).restartCheck();
                                            }
                                        },
                                        2000L);
                            }

                            @Override
                            public void onDismissRequested() {
                                finishTurn(PlayingScreen.this);
                            }
                        });
                animationScheduler.setReconnectCheck(
                        dialog -> {
                            GameSocket gameSocket = gameManager.socket;
                            if (gameSocket != null
                                    && gameSocket.isConnected()
                                    && GameConnectivityManager.getInstance().isNetworkConnected()
                                    && dialog != null) {
                                ((ConnectingDialog) dialog).dismissDialog();
                            }
                        });
                // Set non-cancelable so it closes only through the dismiss paths in this class.
                animationScheduler.setCancelable(false);
            }
            if (visible && !animationScheduler.isShowing()) {
                animationScheduler.showDialog();
                // Schedules the 10-second forced dismissal as a fallback in case the reconnect
                // check never succeeds.
                dismissConnectingDelayed();
                updateConnectivity(GameConnectivityManager.ConnectivityState.DISCONNECTED);
                ErrorLogger.log("Show Connecting Dialog");
            } else if (!visible) {
                // On hide the status bar switches to the weak-signal look rather than good. Only
                // an explicit STABLE update shows the good-signal animation.
                updateConnectivity(GameConnectivityManager.ConnectivityState.WEAK);
                animationScheduler.dismissDialog();
                animationScheduler = null;
                ErrorLogger.log("Dismiss Connecting Dialog");
            }
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Any response from the prompt, whatever its request code, closes the prompt and then leaves
     * the table.
     */
    public void showPromptDialog() {
        PromptDialogFragment promptDialogFragment = new PromptDialogFragment();
        promptDialogFragment.setPromptListener(requestCode -> {
            promptDialogFragment.dismiss();
            leaveTable();
        });
        promptDialogFragment.show(getSupportFragmentManager(), promptDialogFragment.getTag());
    }

    /**
     * Pins boardFrameImage at pixel margins x and y in its FrameLayout parent and starts an
     * endless bob animation.
     */
    public final void placeHand(final int x, final int y) {
        logMessage(
                "Hand set at :: "
                        + x
                        + " "
                        + y);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) boardFrameImage.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        boardFrameImage.setLayoutParams(params);
        // Clears any running animation first, so repeated calls restart the bob instead of
        // layering a second one.
        if (boardFrameImage.getAnimation() != null) {
            boardFrameImage.clearAnimation();
        }
        boardFrameImage.setVisibility(View.VISIBLE);
        // Moves from 20 px right and 20 px up back to rest over 350 ms. A repeat count of -1 with
        // REVERSE makes it swing back and forth diagonally forever.
        final TranslateAnimation translateAnimation = new TranslateAnimation(20.0f, 0.0f, -20.0f, 0.0f);
        translateAnimation.setDuration(350L);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setInterpolator(new LinearInterpolator());
        boardFrameImage.startAnimation(translateAnimation);
    }

    /**
     * Forces the reconnect dialog closed after 10 s, but only if reconnecting is still set, the
     * device has network, and the dialog exists and is showing.
     */
    public final void dismissConnectingDelayed() {
        getUiHandler()
                .postDelayed(
                        () -> {
                            if (reconnecting && DeviceUtils.isNetworkAvailable(PlayingScreen.this)
                                    && animationScheduler != null
                                    && animationScheduler.isShowing()) {
                                animationScheduler.forceDismiss();
                            }
                        },
                        10000L);
    }

    /**
     * n is a seat index and b requests auto-hide. The three radio buttons show the count from
     * playerTimeCounts, the board is rotated 180° for the two upper seats, and the hand panel is
     * positioned centred on that seat's anchor view. Bottom seats get the panel above the anchor
     * and upper seats get it below. When several seat indexes share a value, the first matching
     * branch wins. When none matches, only the radio buttons and the close listener change.
     */
    public final void showTurnPanel(final int n, final boolean b) {
        final int[] array = new int[2];
        // Side padding is 5% of the board width. For example, a 400 px board gives 20 px sides,
        // plus a 40 px (10%) bottom for lower seats or a 48 px (12%) top for upper seats.
        final int n2 = (int) (0.05 * boardImage2.getWidth());
        firstSkipTooltip.setChecked(false);
        optionOneRadio.setChecked(false);
        musicRadio.setChecked(false);
        animating = false;
        // The radios are cleared first and then checked cumulatively. For example, a count of 2
        // checks the first two, and any count of 3 or more checks all three.
        if (playerTimeCounts.get(n) != null) {
            final int intValue = playerTimeCounts.get(n);
            if (intValue >= 1) firstSkipTooltip.setChecked(true);
            if (intValue >= 2) optionOneRadio.setChecked(true);
            if (intValue >= 3) musicRadio.setChecked(true);
        }
        // The panel is hidden before it is repositioned, so it never shows at the previous seat's
        // location while the layout changes.
        if (handPanel.getVisibility() == View.VISIBLE) {
            handPanel.setVisibility(View.GONE);
        }
        if (n == seat0Index) {
            animating = false;
            boardImage2.setRotation(0.0f);
            rootLayout.setPadding(n2, n2, n2, (int) (0.1 * boardImage2.getWidth()));
            bottomLeftSkipInfo.getLocationInWindow(array);
            final int n3 = array[0];
            final int n4 = array[1];
            final float n5 = (float) bottomLeftSkipInfo.getWidth();
            final float n6 = (float) handPanel.getHeight();
            // Centres the panel horizontally on the anchor. With the anchor at x=100 and 60 px
            // wide and the panel 200 px wide, this gives 100 − 100 + 30 = 30, and the leftMargin
            // becomes 25 after the 5 px nudge.
            final float n7 = n3 - handPanel.getWidth() / 2.0f + n5 / 2.0f;
            final FrameLayout.LayoutParams marginLayoutParams = (FrameLayout.LayoutParams) handPanel.getLayoutParams();
            // Places the panel's bottom 5 px above the anchor's top edge, using window coordinates
            // from getLocationInWindow.
            marginLayoutParams.topMargin = (int) (n4 - n6) - 5;
            marginLayoutParams.leftMargin = (int) n7 - 5;
            animatePopup(true);
        } else if (n == seat2Index) {
            animating = true;
            boardImage2.setRotation(180.0f);
            rootLayout.setPadding(n2, (int) (0.12 * boardImage2.getWidth()), n2, n2);
            inviteIcon3.getLocationInWindow(array);
            final int n8 = array[0];
            final int n9 = array[1];
            final float n10 = inviteIcon3.getWidth();
            final float n11 = inviteIcon3.getHeight();
            final float n12 = n8 - handPanel.getWidth() / 2.0f + n10 / 2.0f;
            final FrameLayout.LayoutParams marginLayoutParams2 = (FrameLayout.LayoutParams) handPanel.getLayoutParams();
            // Places the panel 5 px below the anchor's bottom edge for this upper, rotated seat.
            // The horizontal nudge here is +5 instead of −5.
            marginLayoutParams2.topMargin = (int) (n9 + n11) + 5;
            marginLayoutParams2.leftMargin = (int) n12 + 5;
            animatePopup(true);
        } else if (n == seat1Index) {
            animating = false;
            boardImage2.setRotation(0.0f);
            rootLayout.setPadding(n2, n2, n2, (int) (0.1 * boardImage2.getWidth()));
            bottomRightSkipInfo.getLocationInWindow(array);
            final int n13 = array[0];
            final int n14 = array[1];
            final float n15 = bottomRightSkipInfo.getWidth();
            final float n16 = handPanel.getHeight();
            final float n17 = n13 - handPanel.getWidth() / 2.0f + n15 / 2.0f;
            final FrameLayout.LayoutParams marginLayoutParams3 = (FrameLayout.LayoutParams) handPanel.getLayoutParams();
            marginLayoutParams3.topMargin = (int) (n14 - n16) - 5;
            marginLayoutParams3.leftMargin = (int) n17 - 5;
            animatePopup(true);
        } else if (n == diceValue) {
            animating = true;
            boardImage2.setRotation(180.0f);
            rootLayout.setPadding(n2, (int) (0.12 * boardImage2.getWidth()), n2, n2);
            boardImage.getLocationInWindow(array);
            final int n18 = array[0];
            final int n19 = array[1];
            final float n20 = boardImage.getWidth();
            final float n21 = boardImage.getHeight();
            final float n22 = n18 - handPanel.getWidth() / 2.0f + n20 / 2.0f;
            final FrameLayout.LayoutParams marginLayoutParams4 = (FrameLayout.LayoutParams) handPanel.getLayoutParams();
            marginLayoutParams4.topMargin = (int) (n19 + n21) + 5;
            marginLayoutParams4.leftMargin = (int) n22 + 5;
            animatePopup(true);
        }
        // The listener is replaced on every call, so one tap on boardImage3 closes the popup with
        // a button sound.
        boardImage3.setOnClickListener(view -> {
            SoundPlayer.playButtonSound();
            animatePopup(false);
        });
        // Auto-hide fires after 3 s and closes the panel only if gameStarted is still true at that
        // moment.
        if (b) {
            final Handler handler = getUiHandler();
            handler.postDelayed(() -> {
                if (gameStarted) {
                    animatePopup(false);
                }
            }, 3000L);
        }
    }

    /**
     * Shows a transient message. A call made while a message is already visible is dropped, not
     * queued. The alert sound plays only when the app is in the background.
     */
    public final void showMessage(String str) {
        if (messageLabel.getVisibility() != View.VISIBLE) {
            messageLabel.setText(str);
            messageLabel.setVisibility(View.VISIBLE);
            messageLabel.startAnimation(fromTopToBottomAnimation);
            if (isAppInBackground()) {
                SoundPlayer.playAlert();
            }
            // Hiding depends on the shared static handler. If that handler is null, nothing here
            // hides the label, and later calls return early while the label stays visible.
            Handler handler = GamePlaySuperActivity.gameHandler;
            if (handler != null) {
                handler.postDelayed(() -> {
                    messageLabel.setVisibility(View.INVISIBLE);
                    messageLabel.startAnimation(messageOutAnimation);
                }, 2500L);
            }
        }
    }

    /**
     * n is the turn length in seconds. The previous turn timer is cancelled before a new one
     * starts, and the label is updated each second. When time runs out, setPendingMove is called
     * with true.
     */
    public final void startTurnTimer(final long n) {
        if (countdownTimerTwo != null) {
            countdownTimerTwo.cancel();
            countdownTimerTwo = null;
        }
        countdownTimerTwo = new CountDownTimer(n * 1000L, 1000L) {
            public void onFinish() {
                setPendingMove(PlayingScreen.this, true);
            }

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into whole minutes n3 and the seconds within the
                // minute. For example, 95,000 ms gives n2=95, n3=1 and n4=60, which displays
                // "01:35".
                final long n2 = (int) millisUntilFinished / 1000;
                final int n3 = (int) n2 / 60;
                final int n4 = n3 * 60;
                getTimerLabel(PlayingScreen.this).setText(Html.fromHtml(String.format("%02d", new Object[]{n3}) + ":" + String.format("%02d", new Object[]{(int) (n2 - n4)})));
                // Compares n4, the whole-minute part in seconds, against a tenth of the total.
                // With n=600 the threshold is 60, so 119 s left (n4=60) turns red while 120 s left
                // (n4=120) stays green.
                if (n4 <= (int) (n / 10L)) {
                    getTimerLabel(PlayingScreen.this).setTextColor(getResources().getColor(R.color.red_500));
                } else {
                    getTimerLabel(PlayingScreen.this).setTextColor(getResources().getColor(R.color.green));
                }
            }
        }.start();
    }

    /**
     * n is the countdown length in seconds. The method does nothing once gameEnded is set. It
     * stores the length in boardSize as milliseconds, cancels any earlier start timer, and starts
     * a new one that rewrites the message label every second.
     */
    public final void startMessageTimer(int n) {
        if (gameEnded) {
            return;
        }
        this.currentPlayer = n;
        this.boardSize = n * 1000;
        logMessage("MSG Show Message Timer => 2 " + this.currentPlayer);
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        (this.countDownTimer = new CountDownTimer((long) this.boardSize, 1000) {
            public void onFinish() {
                getMessageLabel(PlayingScreen.this).setVisibility(View.GONE);
                getFrameOne(PlayingScreen.this).setVisibility(View.GONE);
                getMessageLabel(PlayingScreen.this).setText("");
                // Cancelling here is harmless even though the timer has already finished, because
                // the getter may return the newly assigned timer.
                if (getCountdownTimer(PlayingScreen.this) != null) {
                    getCountdownTimer(PlayingScreen.this).cancel();
                }
                // The turn sound plays and the home view is shown only when the board is locked
                // and not animating, so finishing the countdown does not interrupt a running move.
                if (isBoardLocked(PlayingScreen.this) && !isAnimating(PlayingScreen.this)) {
                    SoundPlayer.playTurnSound();
                    showHomeView(PlayingScreen.this, getDiceBackView(PlayingScreen.this));
                }
            }

            public void onTick(long n) {
                // Rounds down to whole seconds. For example, 3,500 ms left shows 3, and at 0 the
                // text is left unchanged.
                currentPlayer = (int) (n / 1000);
                if (currentPlayer > 0) {
                    getMessageLabel(PlayingScreen.this).setText(String.format(getString(R.string.new_game_begins_in), currentPlayer));
                }
            }
        }).start();
    }

    /**
     * playerId is a team code and diceValue is the rolled face, which shadows the field of the
     * same name. The method stops and hides that team's glow, lights the matching centre glow, and
     * shows the face on the team's dice. The dice's click listener is removed so it cannot be
     * rolled again.
     */
    public void showDiceResult(int playerId, int diceValue) {
        this.animating2 = false;
        ImageView imageView = null;
        if (playerId == 300) {
            if (this.bottomLeftDiceGlow.getAnimation() != null) {
                this.bottomLeftDiceGlow.clearAnimation();
            }
            this.bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
            imageView = this.bottomLeftDice;
            this.centerIcon.setBackgroundResource(R.drawable.one_glow);
        } else if (playerId == 400) {
            if (this.bluePawnTwo.getAnimation() != null) {
                this.bluePawnTwo.clearAnimation();
            }
            this.bluePawnTwo.setVisibility(View.INVISIBLE);
            imageView = this.diamondDice;
            this.centerIcon.setBackgroundResource(R.drawable.two_glow);
        } else if (playerId == 100) {
            if (this.bluePawnFour.getAnimation() != null) {
                this.bluePawnFour.clearAnimation();
            }
            this.bluePawnFour.setVisibility(View.INVISIBLE);
            imageView = this.dice3View;
            this.centerIcon.setBackgroundResource(R.drawable.three_glow);
        } else if (playerId == 200) {
            if (this.bottomRightDiceGlow.getAnimation() != null) {
                this.bottomRightDiceGlow.clearAnimation();
            }
            this.bottomRightDiceGlow.setVisibility(View.INVISIBLE);
            imageView = this.bottomRightDice;
            this.centerIcon.setBackgroundResource(R.drawable.four_glow);
        }
        if (imageView.getAnimation() != null) {
            imageView.clearAnimation();
        }
        imageView.setOnClickListener(null);
        // Only faces 1 to 6 change the background, so any other value leaves the previous dice
        // image in place.
        switch (diceValue) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                imageView.setBackgroundResource(this.diceFaceIds[diceValue - 1]);
                break;
        }
        // A locked board turns the roll into a skip: it plays the skip sound, animates the skip
        // label, resets the turn buttons for code 100, and returns before any token taps are
        // enabled.
        if (isLocked) {
            SoundPlayer.playSkipSound();
            diceShadowView.setImageResource(R.drawable.lbl_skip);
            showCenterAnimation(diceShadowView);
            resetTurnButtons(100);
            return;
        }
        // Only team 300, the bottom-left seat, gets token taps enabled after its roll.
        if (playerId == 300) {
            setupTokenClicks(playerId);
        }
    }

    /**
     * DISCONNECTED and UNSTABLE share the same no-signal look, and WEAK shows the weak icon in
     * red. Any exception during the update is caught and logged.
     */
    public final void updateConnectivity(GameConnectivityManager.ConnectivityState connectivityState) {
        try {
            switch (connectivityState) {
                case DISCONNECTED:
                case UNSTABLE:
                    actionBar.setVisibility(View.VISIBLE);
                    connectionIcon.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.GONE);
                    connectionIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.nosignal_icon_countdown));
                    statusText.setText(getResources().getString(R.string.no_signal));
                    statusText.setTextColor(getResources().getColor(R.color.blue_300_dark));
                    break;
                case WEAK:
                    actionBar.setVisibility(View.VISIBLE);
                    connectionIcon.setVisibility(View.VISIBLE);
                    animationView.setVisibility(View.GONE);
                    connectionIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_singal_weak));
                    statusText.setText(getResources().getString(R.string.weak_signal));
                    statusText.setTextColor(getResources().getColor(R.color.red_500));
                    break;
                case STABLE:
                    // STABLE only acts when the bar is already visible, so a good connection never
                    // makes the bar appear by itself.
                    if (actionBar.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    connectionIcon.setVisibility(View.GONE);
                    statusText.setText(getResources().getString(R.string.good_signal));
                    statusText.setTextColor(getResources().getColor(R.color.main_green_stroke_color));
                    animationView.setVisibility(View.VISIBLE);
                    animationView.setAnimation("good_signal.json");
                    // When the good-signal animation finishes, the bar is hidden again. Each
                    // STABLE update registers this listener on the animation view.
                    animationView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            getActionBar(PlayingScreen.this).setVisibility(View.INVISIBLE);
                            getLottieViewTwo(PlayingScreen.this).clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animationView.playAnimation();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /*
     * Runs the playing screen of a four-team board game. Tokens are animated one PathNode at a time:
     * forward steps last 150 ms and backward steps 20 ms. Each step's end listener either schedules
     * the next step or, at the target index, snaps the token onto the node and posts playTurn with the
     * team type and final index. Teams are identified by the codes 100, 200, 300 and 400, each with
     * four PlayerSeat slots whose positions become the score labels. The screen also holds a timed
     * partial wake lock, flashes a center icon, reads a remote-config flag and registers a socket
     * listener that authenticates or closes the activity.
     */

    /*
     * The activity is the click and game-event listener for its own views. Step sequencing depends on
     * shared state such as the switch count, handler and layout params, which is reached through
     * accessors that take this activity as their argument.
     */

    /**
     * Hands out the lock for at most 600000 ms (10 × 60 × 1000). A timed acquire releases itself
     * after that, so a lost release cannot keep the CPU awake forever. The isHeld check means a
     * repeat call while the lock is held does not restart the timer.
     */
    public final void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(getApplicationContext().POWER_SERVICE);
            if (pm != null && wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ludo_PS::WakelockTag");
                DebugLog.log("PlayingScreen", "_WAKELOCK TAKING WAKELOCK");
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(10 * 60 * 1000L);
                DebugLog.log("PlayingScreen", "_WAKELOCK TAKING WAKELOCK FOR 10 MINUTES");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Grows the icon from 10% to full size about its own center over 400 ms. It then hides the
     * icon 700 ms after the start, leaving it still at full size for about 300 ms.
     */
    public final void showCenterAnimation(ImageView centerIcon) {
        logMessage("Center Animation called");
        // Clears any running animation first, so a quick second call restarts the effect and does
        // not stack on the old one.
        if (centerIcon.getAnimation() != null)
            centerIcon.clearAnimation();
        centerIcon.setVisibility(View.VISIBLE);
        ScaleAnimation scale = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(400);
        // With fill-after off, the icon falls back to its unscaled size when the animation ends,
        // which is the size it shows during the visible pause.
        scale.setFillAfter(false);
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (centerIcon.getAnimation() != null)
                    centerIcon.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        centerIcon.startAnimation(scale);
        if (uiHandler != null)
            uiHandler.postDelayed(() -> centerIcon.setVisibility(View.INVISIBLE), 700);
    }

    /**
     * Moves the token one node back, from index pos to pos - 1. The end listener hands the new
     * index to animatePieceMove, so a chain of calls walks the path back toward index 0.
     * Translations are measured from initialX/initialY, so those must be the coordinates the token
     * was laid out at.
     */
    public final void moveTokenBackward(Button token, ArrayList<PathNode> path, int pos, boolean hasHorseDied, int initialX, int initialY, int type, int currentPosition) {
        int pos2 = pos - 1;
        // The guard keeps path.get(-1) from throwing when the token is already at index 0.
        if (pos2 >= 0)
            logMessage("_CHECKING Reverse Position : " + pos2 + " " + pos + " " + hasHorseDied + " " + path.get(pos2).getX() + " " + path.get(pos2).getY() + " " + path.get(pos).getX() + " " + path.get(pos).getY());

        // This branch runs a single 300 ms slide of the translation back to 0. It then parks the
        // token on node 1 and posts playTurn(type, 1) without walking the nodes in between.
        if (hasHorseDied) {
            // Dropped here, so no scale animation object is kept past this point.
            centerScaleAnimation = null;
            if (pos2 >= 0) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(token, "translationX", path.get(pos).getX() - initialX, 0),
                        ObjectAnimator.ofFloat(token, "translationY", path.get(pos2).getY() - initialY, 0)
                );

                // Only the first child gets a listener, because both children share one duration
                // and one callback per step is enough to continue the chain.
                animatorSet.getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (token.getAnimation() != null)
                            token.clearAnimation();

                        // The token is resized to the board spacing before it is placed, so it
                        // fits the node cell whatever size the animation left it at.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) token.getLayoutParams();
                        params.width = getSpacingX(PlayingScreen.this);
                        params.height = getSpacingY(PlayingScreen.this);
                        token.setLayoutParams(params);

                        token.setX(path.get(1).getX());
                        token.setY(path.get(1).getY());
                        // playTurn is posted, not called, so it runs after this animation callback
                        // has returned.
                        if (getHandler() != null)
                            getHandler().post(() -> playTurn(type, 1));
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                animatorSet.setDuration(300).start();
            } else {
                // With no earlier node, the token snaps straight back to its layout origin and the
                // z-order is reset, with no animation.
                token.setX(initialX);
                token.setY(initialY);
                applyZOrder(0, -1);
            }
        } else if (pos2 >= 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Picks the axes to animate. Equal Y means a horizontal move, equal X a vertical move,
            // and anything else moves on both axes. Example: node pos at (300,200), node pos2 at
            // (260,200), initialX 100 gives translationX from 200 to 160.
            if (path.get(pos2).getY() - path.get(pos).getY() == 0) {
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(token, "translationX", path.get(pos).getX() - initialX, path.get(pos2).getX() - initialX)
                );
            } else if (path.get(pos2).getX() - path.get(pos).getX() == 0) {
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(token, "translationY", path.get(pos).getY() - initialY, path.get(pos2).getY() - initialY)
                );
            } else {
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(token, "translationY", path.get(pos).getY() - initialY, path.get(pos2).getY() - initialY),
                        ObjectAnimator.ofFloat(token, "translationX", path.get(pos).getX() - initialX, path.get(pos2).getX() - initialX)
                );
            }
            // A linear interpolator gives each step an even speed, so a chain of 20 ms steps reads
            // as one smooth slide.
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    logMessage(("Animation from end => " + (pos2) + " " + getSwitchCount(PlayingScreen.this) + " " + pos));
                    if (token.getAnimation() != null)
                        token.clearAnimation();
                    // The chain stops once pos2 reaches 0. The boolean flips to true from pos2 2
                    // down for types 300 and 100, and from pos2 1 down for types 400 and 200. For
                    // example, type 100 passes false at pos2 3 and true at pos2 2.
                    if (pos2 > 0) {
                        if ((pos2 > 2) && (type == 300 || type == 100)) {
                            moveTokenBackward(token, path, pos2, false, initialX, initialY, type, currentPosition);
                        } else if ((pos2 > 1) && (type == 400 || type == 200)) {
                            moveTokenBackward(token, path, pos2, false, initialX, initialY, type, currentPosition);
                        } else {
                            moveTokenBackward(token, path, pos2, true, initialX, initialY, type, currentPosition);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            float duration = Settings.System.getFloat(getContentResolver(), Settings.System.ANIMATOR_DURATION_SCALE, 1.0f);
            // With system animations turned off, pace the steps by sleeping instead
            if (duration <= 0) {
                try {
                    // The sleep runs on whichever thread called this method, and it adds 20 ms
                    // before each step starts.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            animatorSet.setDuration(20).start();
        } else {
            token.setX(initialX);
            token.setY(initialY);
            applyZOrder(0, -1);
        }
    }


    /**
     * Runs one forward step from index pos to pos + 1, in the branch where hasHorseDied is false.
     * The end listener bumps the shared switch count and keeps posting steps until that count
     * reaches pos2, which works as the target index. In the other branch, the token jumps to node
     * 1 in a single 150 ms move.
     */
    public final void animateTokenStep(Button token, int pos, int pos2, ArrayList<PathNode> path, boolean hasHorseDied, float x, float y, int type) {
        // Records pos before any branch runs, so it is set even when the quick single-move branch
        // is taken.
        pendingTeamIndex = pos;
        logMessage("Animation ;;;;;;;;;;;;;;;;; ::: " + pos + " " + pos2);
        if (hasHorseDied) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(token, "translationX", 0, path.get(1).getX() - pos),
                    ObjectAnimator.ofFloat(token, "translationY", 0, path.get(1).getY() - pos2)
            );
            animatorSet.getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The move sound plays here only while rolling and not already animating, so
                    // the single move makes no sound during a replay-style animation.
                    if (isRolling(PlayingScreen.this) && !isAnimating(PlayingScreen.this))
                        SoundPlayer.playMoveSound();
                    if (token.getAnimation() != null)
                        token.clearAnimation();
                    setDiceLayoutParams(PlayingScreen.this, (FrameLayout.LayoutParams) token.getLayoutParams());
                    getDiceLayoutParams(PlayingScreen.this).width = getSpacingX(PlayingScreen.this);
                    getDiceLayoutParams(PlayingScreen.this).height = getSpacingY(PlayingScreen.this);
                    token.setLayoutParams(getDiceLayoutParams(PlayingScreen.this));
                    token.setX(path.get(1).getX());
                    token.setY(path.get(1).getY());
                    if (getHandler() != null)
                        getHandler().post(() -> playTurn(type, 1));
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            animatorSet.setDuration(150).start();
        } else {
            ErrorLogger.log("Animation Starting Step 1");
            AnimatorSet animatorSet = new AnimatorSet();
            AnimatorSet animatorSetJump = new AnimatorSet();
            // Builds a pulse to 1.4× scale. Each axis runs 70 ms and then reverses once, for a 140
            // ms pulse that fits inside the 150 ms step.
            ObjectAnimator jumpScaleX = ObjectAnimator.ofFloat(token, "scaleX", 1.4f);
            jumpScaleX.setRepeatMode(ValueAnimator.REVERSE);
            jumpScaleX.setRepeatCount(1);
            jumpScaleX.setDuration(70);
            ObjectAnimator jumpScaleY = ObjectAnimator.ofFloat(token, "scaleY", 1.4f);
            jumpScaleY.setRepeatMode(ValueAnimator.REVERSE);
            jumpScaleY.setRepeatCount(1);
            jumpScaleY.setDuration(70);
            // Moves the center icon relative to the current node: left by width / 9.5 and down by
            // height / 1.4. For example, a 95 × 70 icon sits 10 px left and 50 px below the node.
            // The margins change only when pos is a valid index.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerIcon.getLayoutParams();
            if (path.size() > pos) {
                params.leftMargin = ((int) path.get(pos).getX()) - (int) (centerIcon.getWidth() / 9.5f);
                params.topMargin = ((int) path.get(pos).getY()) + (int) (centerIcon.getHeight() / 1.4f);
            }
            centerIcon.setLayoutParams(params);
            ErrorLogger.log("Animation Starting Step 2");
            // No translation is added when pos is the last node of the path.
            if (path.size() > pos + 1) {
                if (path.get(pos + 1).getY() - path.get(pos).getY() == 0) {
                    animatorSet.playTogether(ObjectAnimator.ofFloat(token, "translationX", path.get(pos).getX() - x, path.get(pos + 1).getX() - x));
                } else if (path.get(pos + 1).getX() - path.get(pos).getX() == 0) {
                    animatorSet.playTogether(ObjectAnimator.ofFloat(token, "translationY", path.get(pos).getY() - y, path.get(pos + 1).getY() - y));
                } else {
                    animatorSet.playTogether(ObjectAnimator.ofFloat(token, "translationY", path.get(pos).getY() - y, path.get(pos + 1).getY() - y),
                            ObjectAnimator.ofFloat(token, "translationX", path.get(pos).getX() - x, path.get(pos + 1).getX() - x));
                }
            }
            ErrorLogger.log("Animation Starting Step 3");
            animatorSet.getChildAnimations().get(0).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    ErrorLogger.log("Part 1 ---> 1 step Animation End of Team: " + type);
                    if (token.getAnimation() != null)
                        token.clearAnimation();
                    // The flash view is stopped and hidden at the end of each step, so it never
                    // carries over into the next one.
                    if (getFlashView(PlayingScreen.this).getAnimation() != null)
                        getFlashView(PlayingScreen.this).clearAnimation();
                    getFlashView(PlayingScreen.this).setVisibility(View.INVISIBLE);
                    // The count increases before the comparison below, so it already includes the
                    // step that just ended. For example, with pos2 6 a count of 5 posts the next
                    // step, and a count of 6 ends the walk.
                    incrementSwitchCount(PlayingScreen.this);
                    // While not loaded, the chain ends silently: no next step and no playTurn.
                    if (isLoaded(PlayingScreen.this)) {
                        if (getSwitchCount(PlayingScreen.this) < pos2) {
                            if (getHandler() != null)
                                getHandler().post(() -> animateTokenStep(token, getSwitchCount(PlayingScreen.this), pos2, path, false, x, y, type));
                        } else {
                            // Index 57 is the final node. Reaching it, outside an animation, plays
                            // the home sound if rolling, updates the dice for the team and hides
                            // the token.
                            if (pos2 == 57 && !isAnimating(PlayingScreen.this)) {
                                if (isRolling(PlayingScreen.this))
                                    SoundPlayer.playHomeSound();
                                updateDice(PlayingScreen.this, type);
                                token.setVisibility(View.INVISIBLE);
                            }
                            if (token.getAnimation() != null)
                                token.clearAnimation();
                            // Whatever happened at the target, the token is resized to the spacing
                            // and snapped exactly onto node pos2. This removes any drift left by
                            // the translations before the turn continues.
                            setDiceLayoutParams(PlayingScreen.this, (FrameLayout.LayoutParams) token.getLayoutParams());
                            getDiceLayoutParams(PlayingScreen.this).width = getSpacingX(PlayingScreen.this);
                            getDiceLayoutParams(PlayingScreen.this).height = getSpacingY(PlayingScreen.this);
                            token.setLayoutParams(getDiceLayoutParams(PlayingScreen.this));
                            token.setX(path.get(pos2).getX());
                            token.setY(path.get(pos2).getY());
                            if (getHandler() != null)
                                getHandler().post(() -> playTurn(type, pos2));
                        }
                    }
                    ErrorLogger.log("Part 2 ---> 1 step Animation End of Team: " + type);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            float duration = Settings.System.getFloat(getContentResolver(), Settings.System.ANIMATOR_DURATION_SCALE, 1.0f);
            // With system animations turned off, pace the steps by sleeping instead
            if (duration <= 0) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            ErrorLogger.log("Animation Starting Step 4");
            animatorSet.setDuration(150).start();
            ErrorLogger.log("Animation Starting Step 5 Translation  started");
            // With system animations off, the jump pulse is skipped, because a zero-length scale
            // pulse would show nothing.
            if (duration > 0) {
                animatorSetJump.playTogether(jumpScaleX, jumpScaleY);
                animatorSetJump.start();
            }
            ErrorLogger.log("Animation Starting Step 6 jump  started");
            centerIcon.startAnimation(glowAnimation);
            ErrorLogger.log("Animation Starting Step 7 glow  started");
            if (boardReady && !isMoving)
                SoundPlayer.playMoveSound();
            ErrorLogger.log("Animation Starting Step 8 sound started");
        }
    }

    /**
     * Adds up (position - 1) over the team's four seats and writes the total, on a new line in big
     * bold text, into the score string of that team's label. Example: positions 1, 10, 57 and 60
     * give 0 + 9 + 112 + 112 = 233. Type 300 goes to bottomLeftPoints, 400 to label2, 100 to
     * blackScoreText and 200 to blueScoreText. Any other type changes nothing.
     */
    public void updateTeamScore(int teamType) {
        // A token that reached home (57 or more) counts as 113
        if (teamType == 300) {
            try {
                int teamScore = 0;

                for (PlayerSeat value : team300Players) {
                    int pos = value.getCurrentPosition();
                    if (pos >= 57) {
                        pos = 113;
                    }
                    teamScore += pos - 1;
                }
                bottomLeftPoints.setText(Html.fromHtml(String.format(getString(R.string.score), "<br/><big><b>" + teamScore + "</big></b>")));
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (teamType == 400) {
            try {
                int teamScore = 0;
                for (PlayerSeat value : team400Players) {
                    int pos = value.getCurrentPosition();
                    if (pos >= 57) {
                        pos = 113;
                    }
                    teamScore += pos - 1;
                }
                label2.setText(Html.fromHtml(String.format(getString(R.string.score), "<br/><big><b>" + teamScore + "</big></b>")));
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (teamType == 100) {
            try {
                int teamScore = 0;
                for (PlayerSeat value : team100Players) {
                    int pos = value.getCurrentPosition();
                    if (pos >= 57) {
                        pos = 113;
                    }
                    teamScore += pos - 1;
                }
                blackScoreText.setText(Html.fromHtml(String.format(getString(R.string.score), "<br/><big><b>" + teamScore + "</big></b>")));
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else if (teamType == 200) {
            try {
                int teamScore = 0;
                for (PlayerSeat value : team200Players) {
                    int pos = value.getCurrentPosition();
                    if (pos >= 57) {
                        pos = 113;
                    }
                    teamScore += pos - 1;
                }
                blueScoreText.setText(Html.fromHtml(String.format(getString(R.string.score), "<br/><big><b>" + teamScore + "</big></b>")));
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Returns false whenever the game info, its remote config or the flag is missing. It returns
     * true only when all three are present and the flag is set.
     */
    public final boolean isProfileInfoEnabled() {
        GameInfo gameInfo = GameConfigManager.INSTANCE.getGameInfo(Constants.GAME_NAME.LUDO);
        return gameInfo != null
                && gameInfo.getRemoteConfig() != null
                && gameInfo.getRemoteConfig().isGamePlayProfileInfoEnabled;
    }

    /**
     * With no network, this returns without doing anything and the screen stays open. An empty or
     * missing gameServerUrl extra closes the screen. Otherwise the URL is given to the manager,
     * and a listener is attached to its socket before the status text is set to connecting.
     */
    public void connectToGameServer() {
        if (!DeviceUtils.isNetworkAvailable(this)) {
            return;
        }
        final String gamePlayUrl = getIntent().getStringExtra("gameServerUrl");
        if (!TextUtils.isEmpty(gamePlayUrl)) {
            gameManager.setServerUrl(gamePlayUrl);
            gameSocketListener = new GameSocketListener() {
                @Override
                public void onConnected() {
                    ErrorLogger.log("Connection established in Playing Screen");
                }

                @Override
                public void onConnectionFailed() {
                    ErrorLogger.log("Connection Failed in Playing Screen");
                    // finish goes through runOnUiThread, so it runs on the main thread whichever
                    // thread delivers the socket callback.
                    runOnUiThread(() -> finish());
                }

                @Override
                public void onAuthenticated() {
                    ErrorLogger.log("Connection Authenticated in Playing Screen");
                    try {
                        // The token is sent only after the socket reports it is ready to
                        // authenticate. A failure while sending is logged, and the screen is not
                        // closed.
                        GameSocket.sendAuthentication(getAuthToken());
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            };
            // The listener is added before the status text is set, so it is in place for callbacks
            // that follow.
            gameManager.gameSocket.addListener(gameSocketListener);
            gameManager.gameSocket.setStatusText(getResources().getString(R.string.gp_connecting));
        } else {
            // A missing URL is logged as an exception, so it shows up in error reports even though
            // the screen simply closes.
            ErrorLogger.logException(new Exception("PlayingScreen::CreateGamePlaySocketAgain::Gameplay url empty"));
            runOnUiThread(() -> finish());
        }
    }

    /*
     * Holds the gameplay screen's widget references and binds them to the inflated layout in one pass.
     * initViews looks up every view by resource ID and loads the five shared animations. It zeroes the
     * four player progress bars and hides the seat frames, score texts and notification texts. It also
     * registers this activity as the click listener for the avatars, dice, skip-info icons, exit,
     * invite and prize-pot controls. The sixteen token buttons are gathered into cellButtons, and the
     * board's destination images into five arrays, so later code can reach them by index. Every view
     * field stays null until initViews has run against a content view that contains all these IDs.
     */

    /**
     * Must run after the content view containing all these IDs is set. findViewById returns null
     * for an absent ID, and the first setProgress, setOnClickListener or setText on such a field
     * then throws a NullPointerException.
     */
    public final void initViews() {

        // The animations come from anim resources with the activity as context, and none of them
        // depends on the layout.
        glowAnimation = AnimationUtils.loadAnimation(this, com.bros.block.R.anim.glow_animation);
        alphaBoxAnimation = AnimationUtils.loadAnimation(this, com.bros.block.R.anim.alpha_box);
        diceScaleAnimation = AnimationUtils.loadAnimation(this, com.bros.block.R.anim.dice_scale_anim);
        fromTopToBottomAnimation = AnimationUtils.loadAnimation(this, com.bros.block.R.anim.from_toptobottom);
        messageOutAnimation = AnimationUtils.loadAnimation(this, com.bros.block.R.anim.to_top);

        // These are the four dice glow images, with bluePawnFour holding the top-right glow.
        bottomLeftDiceGlow = (ImageView) findViewById(com.bros.block.R.id.ivDiceGlowBottomLeft);
        bluePawnFour = (ImageView) findViewById(com.bros.block.R.id.ivDiceGlowTopRight);
        bottomRightDiceGlow = (ImageView) findViewById(com.bros.block.R.id.ivDiceGlowBottomRight);
        topLeftDiceGlow = (ImageView) findViewById(com.bros.block.R.id.ivDiceGlowTopLeft);
        // These are the dice background images. bottomLeftDice2 is bound to the bottom-right
        // background, not the bottom-left.
        bottomLeftDice2 = (ImageView) findViewById(com.bros.block.R.id.ivBottomRightUserDiceBG);
        bluePawnOne = (ImageView) findViewById(com.bros.block.R.id.ivBottomLeftUserDiceBG);
        bluePawnTwo = (ImageView) findViewById(com.bros.block.R.id.ivTopRightUserDiceBG);
        bluePawnThree = (ImageView) findViewById(com.bros.block.R.id.ivTopLeftUserDiceBG);

        gameTimerText = (TextView) findViewById(com.bros.block.R.id.gameplayTimer);
        boardLayout = (ConstraintLayout) findViewById(com.bros.block.R.id.gameplayTimerLyt);

        // The progress bars are looked up before they are reset below. A missing ID would surface
        // as a crash at the first setProgress call.
        bottomLeftPlayerProgress = (ProgressBar) findViewById(com.bros.block.R.id.playerBottomLeftProgress);
        bottomRightPlayerProgress = (ProgressBar) findViewById(com.bros.block.R.id.playerBottomRightProgress);
        progressBarB = (ProgressBar) findViewById(com.bros.block.R.id.playerTopRightProgress);
        progressBarC = (ProgressBar) findViewById(com.bros.block.R.id.playerTopLeftProgress);

        // Every seat starts with an empty progress bar, whatever the XML declares.
        bottomRightPlayerProgress.setProgress(0);
        progressBarB.setProgress(0);
        progressBarC.setProgress(0);
        bottomLeftPlayerProgress.setProgress(0);

        // Clicks on the invite button are routed to onClick in this activity.
        helpButton = (Button) findViewById(com.bros.block.R.id.invitePeople);
        helpButton.setOnClickListener(this);

        boardFrameImage = (ImageView) findViewById(com.bros.block.R.id.ivHandIndicator);
        diceFrame = (FrameLayout) findViewById(com.bros.block.R.id.frmBlackLayer);

        // These are the fox images: blueHalo is top-left, redHalo top-right, bottomLeftCorner
        // bottom-right and bottomLeftFox bottom-left.
        blueHalo = (ImageView) findViewById(com.bros.block.R.id.ivFoxTopLeft);
        redHalo = (ImageView) findViewById(com.bros.block.R.id.ivFoxTopRight);
        bottomLeftCorner = (ImageView) findViewById(com.bros.block.R.id.ivFoxBottomRight);
        bottomLeftFox = (ImageView) findViewById(com.bros.block.R.id.ivFoxBottomLeft);
        // Bound to the smoke-on-kill image.
        dealerCard = (ImageView) findViewById(com.bros.block.R.id.ivSmokeOnKill);

        // These are the dice background frames: boardFrame is bottom-right, frameFive top-left and
        // frameFour top-right.
        bottomLeftDiceBackground = (FrameLayout) findViewById(com.bros.block.R.id.ivBGDiceBottomLeft);
        boardFrame = (FrameLayout) findViewById(com.bros.block.R.id.ivBGDiceBottomRight);
        frameFive = (FrameLayout) findViewById(com.bros.block.R.id.ivBGDiceTopLeft);
        frameFour = (FrameLayout) findViewById(com.bros.block.R.id.ivBGDiceTopRight);

        messageLabel = (TextView) findViewById(com.bros.block.R.id.tvBottomNotifier);
        bottomLayout = (RelativeLayout) findViewById(com.bros.block.R.id.llChipsContainer);

        // blueOutline holds the top-right turn ring, alongside the three other corner rings.
        topLeftTurnRing = (ImageView) findViewById(com.bros.block.R.id.ivTopLeftTurnRing);
        blueOutline = (ImageView) findViewById(com.bros.block.R.id.ivTopRightTurnRing);
        bottomLeftTurnRing = (ImageView) findViewById(com.bros.block.R.id.ivBottomLeftTurnRing);
        bottomRightTurnRing = (ImageView) findViewById(com.bros.block.R.id.ivBottomRightTurnRing);

        balanceText = (TextView) findViewById(com.bros.block.R.id.tvUserChips);
        roundText = (TextView) findViewById(com.bros.block.R.id.tvRound);

        // The prize pot layout is clickable and reports to onClick.
        bottomPanel = (LinearLayout) findViewById(com.bros.block.R.id.prize_pot_layout);
        bottomPanel.setOnClickListener(this);

        lottieView = (LottieAnimationView) findViewById(com.bros.block.R.id.point2XAnimation);
        boardContainer = (FrameLayout) findViewById(com.bros.block.R.id.frmMainLayout);


        // Each destination row is filled slot by slot, so index i in an array always means the
        // view with suffix i+1.
        destRow1Images[0] = (ImageView) findViewById(com.bros.block.R.id.ivOneDest1);
        destRow1Images[1] = (ImageView) findViewById(com.bros.block.R.id.ivOneDest2);
        destRow1Images[2] = (ImageView) findViewById(com.bros.block.R.id.ivOneDest3);
        destRow1Images[3] = (ImageView) findViewById(com.bros.block.R.id.ivOneDest4);

        destRow2Images[0] = (ImageView) findViewById(com.bros.block.R.id.ivTwoDest1);
        destRow2Images[1] = (ImageView) findViewById(com.bros.block.R.id.ivTwoDest2);
        destRow2Images[2] = (ImageView) findViewById(com.bros.block.R.id.ivTwoDest3);
        destRow2Images[3] = (ImageView) findViewById(com.bros.block.R.id.ivTwoDest4);

        destRow3Images[0] = (ImageView) findViewById(com.bros.block.R.id.ivThreeDest1);
        destRow3Images[1] = (ImageView) findViewById(com.bros.block.R.id.ivThreeDest2);
        destRow3Images[2] = (ImageView) findViewById(com.bros.block.R.id.ivThreeDest3);
        destRow3Images[3] = (ImageView) findViewById(com.bros.block.R.id.ivThreeDest4);

        destRow4Images[0] = (ImageView) findViewById(com.bros.block.R.id.ivFourDest1);
        destRow4Images[1] = (ImageView) findViewById(com.bros.block.R.id.ivFourDest2);
        destRow4Images[2] = (ImageView) findViewById(com.bros.block.R.id.ivFourDest3);
        destRow4Images[3] = (ImageView) findViewById(com.bros.block.R.id.ivFourDest4);

        // This is the only row with a fifth slot.
        destRow5Images[0] = (ImageView) findViewById(com.bros.block.R.id.ivDummyDest1);
        destRow5Images[1] = (ImageView) findViewById(com.bros.block.R.id.ivDummyDest2);
        destRow5Images[2] = (ImageView) findViewById(com.bros.block.R.id.ivDummyDest3);
        destRow5Images[3] = (ImageView) findViewById(com.bros.block.R.id.ivDummyDest4);
        destRow5Images[4] = (ImageView) findViewById(com.bros.block.R.id.ivDummyDest5);

        // bottomLeftProgress and bottomRightProgress match their corners, while the two spinner
        // fields hold the top-right and top-left bars.
        bottomLeftProgress = (ProgressBar) findViewById(com.bros.block.R.id.ivBottomLeftProgress);
        bottomRightSpinner = (ProgressBar) findViewById(com.bros.block.R.id.ivTopRightProgress);
        bottomRightProgress = (ProgressBar) findViewById(com.bros.block.R.id.ivBottomRightProgress);
        bottomLeftSpinner = (ProgressBar) findViewById(com.bros.block.R.id.ivTopLeftProgress);



        // diceShadowView is bound to the timeout image.
        diceShadowView = (ImageView) findViewById(com.bros.block.R.id.ivTimeout);
        startRoundImage = (ImageView) findViewById(com.bros.block.R.id.ivStartRound);
        skipTagImage = (ImageView) findViewById(com.bros.block.R.id.ivSkipTag);


        // The button field names do not follow the layout IDs. The team100 buttons are the
        // threePlayer buttons, team400 the twoPlayer buttons, team200 the fourPlayer buttons, and
        // first, leave, done and action are onePlayer 1 to 4.
        team100Button1 = (Button) findViewById(com.bros.block.R.id.threePlayer1Button);
        team100Button2 = (Button) findViewById(com.bros.block.R.id.threePlayer2Button);
        team100Button3 = (Button) findViewById(com.bros.block.R.id.threePlayer3Button);
        team100Button4 = (Button) findViewById(com.bros.block.R.id.threePlayer4Button);
        team400Button1 = (Button) findViewById(com.bros.block.R.id.twoPlayer1Button);
        team400Button2 = (Button) findViewById(com.bros.block.R.id.twoPlayer2Button);
        team400Button3 = (Button) findViewById(com.bros.block.R.id.twoPlayer3Button);
        team400Button4 = (Button) findViewById(com.bros.block.R.id.twoPlayer4Button);
        team200Button1 = (Button) findViewById(com.bros.block.R.id.fourPlayer1Button);
        team200Button2 = (Button) findViewById(com.bros.block.R.id.fourPlayer2Button);
        team200Button3 = (Button) findViewById(com.bros.block.R.id.fourPlayer3Button);
        team200Button4 = (Button) findViewById(com.bros.block.R.id.fourPlayer4Button);
        firstTokenButton = (Button) findViewById(com.bros.block.R.id.onePlayer1Button);
        leaveButton = (Button) findViewById(com.bros.block.R.id.onePlayer2Button);
        doneButton = (Button) findViewById(com.bros.block.R.id.onePlayer3Button);
        actionButton = (Button) findViewById(com.bros.block.R.id.onePlayer4Button);
        tableFrame = (FrameLayout) findViewById(com.bros.block.R.id.frmTable);
        playerOneAvatar = (ImageView) findViewById(com.bros.block.R.id.ivPrfilePicUserBottomLeft);
        playerOneAvatar.setOnClickListener(this);
        playerThreeAvatar = (ImageView) findViewById(com.bros.block.R.id.ivPrfilePicUserTopLeft);
        playerThreeAvatar.setOnClickListener(this);
        playerFourAvatar = (ImageView) findViewById(com.bros.block.R.id.ivPrfilePicUserTopRight);
        playerFourAvatar.setOnClickListener(this);
        playerTwoAvatar = (ImageView) findViewById(com.bros.block.R.id.ivPrfilePicUserBottomRight);
        playerTwoAvatar.setOnClickListener(this);

        // slot 0 stays empty; slots 1-16 hold the token buttons
        cellButtons[0] = null;
        // The buttons are indexed only after all sixteen lookups above, since filling the array
        // earlier would store nulls. For slot n, group (n-1)/4 picks threePlayer, fourPlayer,
        // onePlayer or twoPlayer in that order, and button ((n-1)%4)+1 picks within it. For
        // example, n=10 gives group 2, onePlayer, and button 2, which is leaveButton.
        cellButtons[1] = team100Button1;
        cellButtons[2] = team100Button2;
        cellButtons[3] = team100Button3;
        cellButtons[4] = team100Button4;
        cellButtons[5] = team200Button1;
        cellButtons[6] = team200Button2;
        cellButtons[7] = team200Button3;
        cellButtons[8] = team200Button4;
        cellButtons[9] = firstTokenButton;
        cellButtons[10] = leaveButton;
        cellButtons[11] = doneButton;
        cellButtons[12] = actionButton;
        cellButtons[13] = team400Button1;
        cellButtons[14] = team400Button2;
        cellButtons[15] = team400Button3;
        cellButtons[16] = team400Button4;

        // Both notification texts start as GONE, so they take no layout space until another method
        // shows them.
        loadingLabel = (TextView) findViewById(com.bros.block.R.id.notificationText);
        lastMoveNotificationView = (TextView) findViewById(com.bros.block.R.id.notificationTextLastMove);
        loadingLabel.setVisibility(View.GONE);
        lastMoveNotificationView.setVisibility(View.GONE);

        // These are the left tags: pieceView is top-left and chipViewThree top-right.
        bottomLeftLeftTag = (ImageView) findViewById(com.bros.block.R.id.ivLeftTagBottomLeft);
        bottomRightLeftTag = (ImageView) findViewById(com.bros.block.R.id.ivLeftTagBottomRight);
        pieceView = (ImageView) findViewById(com.bros.block.R.id.ivLeftTagTopLeft);
        chipViewThree = (ImageView) findViewById(com.bros.block.R.id.ivLeftTagTopRight);
        // These are the seat frames: inviteLayout2 is top-left and inviteLayout3 top-right.
        inviteLayout2 = (RelativeLayout) findViewById(com.bros.block.R.id.frmUserTopLeft);
        inviteLayout3 = (RelativeLayout) findViewById(com.bros.block.R.id.frmUserTopRight);
        bottomRightUserFrame = (RelativeLayout) findViewById(com.bros.block.R.id.frmUserBottomRight);
        bottomLeftUserFrame = (RelativeLayout) findViewById(com.bros.block.R.id.frmUserBottomLeft);

        nameText2 = (TextView) findViewById(com.bros.block.R.id.tvUserNameTopLeft);
        // COMPLEX_UNIT_PX makes setTextSize take the scaleWidth(24) result as raw pixels, with no
        // sp scaling on top. The same size and game font are applied to all four names.
        nameText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));
        nameText2.setTypeface(gameManager.gameFont);

        nameText3 = (TextView) findViewById(com.bros.block.R.id.tvUserNameTopRight);
        nameText3.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));
        nameText3.setTypeface(gameManager.gameFont);

        bottomRightName = (TextView) findViewById(com.bros.block.R.id.tvUserNameBottomRight);
        bottomRightName.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));
        bottomRightName.setTypeface(gameManager.gameFont);

        bottomLeftName = (TextView) findViewById(com.bros.block.R.id.tvUserNameBottomLeft);
        bottomLeftName.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));
        bottomLeftName.setTypeface(gameManager.gameFont);

        // The seat frames start INVISIBLE rather than GONE, so they keep their layout space and
        // the board does not shift when a seat is shown.
        inviteLayout2.setVisibility(View.INVISIBLE);
        bottomLeftUserFrame.setVisibility(View.INVISIBLE);
        inviteLayout3.setVisibility(View.INVISIBLE);
        bottomRightUserFrame.setVisibility(View.INVISIBLE);

        // Color.parseColor reads the eight-digit form as alpha first, so the background value
        // draws nothing behind the green ring.
        bottomLeftProgress2 = (CircularProgress) findViewById(com.bros.block.R.id.prgBottomLeftUser);
        bottomLeftProgress2.setForegroundColor(Color.parseColor("#00FF00"));
        bottomLeftProgress2.setBackgroundColor(Color.parseColor("#00000000"));
        blueTimer = (CircularProgress) findViewById(com.bros.block.R.id.prgTopLeftUser);
        blueTimer.setForegroundColor(Color.parseColor("#00FF00"));
        blueTimer.setBackgroundColor(Color.parseColor("#00000000"));
        // The top-right and bottom-right indicators are both looked up before either is coloured,
        // so the two colour calls must stay after both lookups.
        bottomRightProgress2 = (CircularProgress) findViewById(com.bros.block.R.id.prgTopRightUser);
        bottomRightTimer = (CircularProgress) findViewById(com.bros.block.R.id.prgBottomRightUser);
        bottomRightProgress2.setForegroundColor(Color.parseColor("#00FF00"));
        bottomRightProgress2.setBackgroundColor(Color.parseColor("#00000000"));
        bottomRightTimer.setForegroundColor(Color.parseColor("#00FF00"));
        bottomRightTimer.setBackgroundColor(Color.parseColor("#00000000"));

        // centerIcon is bound to the glow-on-move image.
        centerIcon = (ImageView) findViewById(com.bros.block.R.id.ivGlowOnMove);

        // These are the player box layouts: blueCircle is top-left and layoutTwo top-right.
        blueCircle = (RelativeLayout) findViewById(com.bros.block.R.id.playTopLeftBoxLayout);
        layoutTwo = (RelativeLayout) findViewById(com.bros.block.R.id.playerTopRightBoxLayout);
        bottomLeftBoxLayout = (RelativeLayout) findViewById(com.bros.block.R.id.playerBottomLeftBoxLayout);
        bottomRightBoxLayout = (RelativeLayout) findViewById(com.bros.block.R.id.playerBottomRightBoxLayout);

        // These are the score layouts: bottomRightPanel is bottom-right, bottomLeftPanel is
        // top-left and layoutSix top-right.
        bottomLeftScoreLayout = (RelativeLayout) findViewById(com.bros.block.R.id.scoreLayoutBottomLeft);
        bottomRightPanel = (RelativeLayout) findViewById(com.bros.block.R.id.scoreLayoutBottomRight);
        bottomLeftPanel = (RelativeLayout) findViewById(com.bros.block.R.id.scoreLayoutTopLeft);
        layoutSix = (RelativeLayout) findViewById(com.bros.block.R.id.scoreLayoutTopRight);

        // These are the mover texts: labelThree is top-left and labelFour top-right.
        labelThree = (TextView) findViewById(com.bros.block.R.id.topLeftMoverText);
        labelFour = (TextView) findViewById(com.bros.block.R.id.topRightMoverText);
        bottomLeftMoverText = (TextView) findViewById(com.bros.block.R.id.bottomLeftMoverText);
        bottomRightMoverText = (TextView) findViewById(com.bros.block.R.id.bottomRightMoverText);

        // These are the points texts: blueScoreText is bottom-right, label2 top-left and
        // blackScoreText top-right.
        bottomLeftPoints = (TextView) findViewById(com.bros.block.R.id.playerBottomLeftPoints);
        blueScoreText = (TextView) findViewById(com.bros.block.R.id.playerBottomRightPoints);
        label2 = (TextView) findViewById(com.bros.block.R.id.playerTopLeftPoints);
        blackScoreText = (TextView) findViewById(com.bros.block.R.id.playerTopRightPoints);

        // The score string resource is used as a format whose single placeholder receives a line
        // break followed by a large bold zero. Html.fromHtml then turns that markup into styled
        // text, and the resource must contain a string placeholder for the zero to appear.
        blackScoreText.setText(Html.fromHtml(String.format(getString(com.bros.block.R.string.score),
                "<br/><big><b>" + "0" + "</big></b>")));

        label2.setText(Html.fromHtml(String.format(getString(com.bros.block.R.string.score),
                "<br/><big><b>" + "0" + "</big></b>")));

        bottomLeftPoints.setText(Html.fromHtml(String.format(getString(com.bros.block.R.string.score),
                "<br/><big><b>" + "0" + "</big></b>")));

        // Concatenating the int 0 yields the same "0" text as the other three seats.
        blueScoreText.setText(Html.fromHtml(String.format(getString(com.bros.block.R.string.score),
                "<br/><big><b>" + 0 + "</big></b>")));

        // The score texts are filled with zero before being hidden, so they already read zero
        // whenever other code makes them visible.
        blackScoreText.setVisibility(View.INVISIBLE);
        label2.setVisibility(View.INVISIBLE);
        bottomLeftPoints.setVisibility(View.INVISIBLE);
        blueScoreText.setVisibility(View.INVISIBLE);

        // The skip-info icons are looked up first and then all four are registered with onClick.
        // boardImage is top-left and inviteIcon3 top-right.
        bottomRightSkipInfo = (ImageView) findViewById(com.bros.block.R.id.skipInfoBottomRight);
        bottomLeftSkipInfo = (ImageView) findViewById(com.bros.block.R.id.skipInfoBottomLeft);
        boardImage = (ImageView) findViewById(com.bros.block.R.id.skipInfoTopLeft);
        inviteIcon3 = (ImageView) findViewById(com.bros.block.R.id.skipInfoTopRight);

        bottomLeftSkipInfo.setOnClickListener(this);
        bottomRightSkipInfo.setOnClickListener(this);
        boardImage.setOnClickListener(this);
        inviteIcon3.setOnClickListener(this);


        // boardImage3 is the tooltip close cross and boardImage2 the tooltip background.
        boardImage3 = (ImageView) findViewById(com.bros.block.R.id.crossTooltip);
        boardImage2 = (ImageView) findViewById(com.bros.block.R.id.toolTipBG);


        firstSkipTooltip = (RadioButton) findViewById(com.bros.block.R.id.firstSkipTooltip);
        optionOneRadio = (RadioButton) findViewById(com.bros.block.R.id.secondSkipTooltip);
        musicRadio = (RadioButton) findViewById(com.bros.block.R.id.outSkipTooltip);

        handPanel = (RelativeLayout) findViewById(com.bros.block.R.id.skipTooltipLayout);
        rootLayout = (RelativeLayout) findViewById(com.bros.block.R.id.innerTooltipLyt);


        // Clicks on rollButton, which holds the exit-game button, are handled in onClick.
        rollButton = (Button) findViewById(com.bros.block.R.id.btnExitGame);
        rollButton.setOnClickListener(this);

        // All four dice images report to onClick: dice3View is top-right and diamondDice top-left.
        bottomLeftDice = (ImageView) findViewById(com.bros.block.R.id.ivDiceBottomLeft);
        bottomLeftDice.setOnClickListener(this);

        bottomRightDice = (ImageView) findViewById(com.bros.block.R.id.ivDiceBottomRight);
        bottomRightDice.setOnClickListener(this);

        dice3View = (ImageView) findViewById(com.bros.block.R.id.ivDiceTopRight);
        dice3View.setOnClickListener(this);


        diamondDice = (ImageView) findViewById(com.bros.block.R.id.ivDiceTopLeft);
        diamondDice.setOnClickListener(this);

        // These are the connection signal views: the container, the icon, the good-signal Lottie
        // animation and the signal text.
        actionBar = (LinearLayout) findViewById(com.bros.block.R.id.ll_signals);
        connectionIcon = (ImageView) findViewById(com.bros.block.R.id.iv_signals);
        animationView = (LottieAnimationView) findViewById(com.bros.block.R.id.lav_good_signal);
        statusText = (TextView) findViewById(com.bros.block.R.id.tv_signal_text);

    }

    /*
     * Drives the playing screen of a board game: it holds the dice, token buttons, timers and progress
     * views, and resets one team's controls when its turn ends. It also sends a token back to the
     * start of its path and issues network requests. Each request runs on the IO scheduler, its result
     * is handled on the main thread, and its Subscription is added to actionQueue. The GameManager
     * singleton supplies the screen width and the connection, and it receives the game-ended flag.
     */

    /**
     * Ends a turn in two passes keyed on the same id. The first pass clears the animations on that
     * id's button group and calls updateTeamScore(id). Then every timer and progress ring is
     * hidden and the dice animation is stopped. The second pass disables the group, blanks its
     * text, restores its token background and detaches the matching dice's click listener. The
     * first pass does nothing for an id other than 100, 200, 300 or 400, but the second pass
     * treats any id other than 100, 200 or 300 like 400. For example, 500 skips updateTeamScore
     * but still disables the team400 buttons.
     */
    public void resetTurnButtons(int id) {

        // The board frame is cleared and hidden whatever the id, before any team-specific work.
        if (boardFrameImage.getAnimation() != null) {
            boardFrameImage.clearAnimation();
        }
        boardFrameImage.setVisibility(View.INVISIBLE);
        logMessage("FINISH PLAYER TURN :: 300");

        if (id == 300) {

            if (bottomLeftDiceGlow.getAnimation() != null) {
                bottomLeftDiceGlow.clearAnimation();
            }

            bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
            if (firstTokenButton.getAnimation() != null) {
                firstTokenButton.clearAnimation();
            }

            if (leaveButton.getAnimation() != null) {
                leaveButton.clearAnimation();
            }

            if (doneButton.getAnimation() != null) {
                doneButton.clearAnimation();
            }

            if (actionButton.getAnimation() != null) {
                actionButton.clearAnimation();
            }
            updateTeamScore(300);
        } else if (id == 400) {
            if (team400Button1.getAnimation() != null)
                team400Button1.clearAnimation();
            if (team400Button2.getAnimation() != null)
                team400Button2.clearAnimation();
            if (team400Button3.getAnimation() != null)
                team400Button3.clearAnimation();
            if (team400Button4.getAnimation() != null)
                team400Button4.clearAnimation();
            updateTeamScore(400);
        } else if (id == 100) {
            if (team100Button1.getAnimation() != null)
                team100Button1.clearAnimation();
            if (team100Button2.getAnimation() != null)
                team100Button2.clearAnimation();
            if (team100Button3.getAnimation() != null)
                team100Button3.clearAnimation();
            if (team100Button4.getAnimation() != null)
                team100Button4.clearAnimation();
            updateTeamScore(100);
        } else if (id == 200) {
            if (team200Button1.getAnimation() != null)
                team200Button1.clearAnimation();
            if (team200Button2.getAnimation() != null)
                team200Button2.clearAnimation();
            if (team200Button3.getAnimation() != null)
                team200Button3.clearAnimation();
            if (team200Button4.getAnimation() != null)
                team200Button4.clearAnimation();
            updateTeamScore(200);
        }

        // All four countdown views are hidden regardless of which id ended, so no timer stays on
        // screen after any turn.
        bottomRightProgress2.setVisibility(View.INVISIBLE);
        bottomRightTimer.setVisibility(View.INVISIBLE);
        blueTimer.setVisibility(View.INVISIBLE);
        bottomLeftProgress2.setVisibility(View.INVISIBLE);
        updateTeamCircles(-1);

        // diceAnimation may never have been assigned, so the null check comes first, and stop is
        // called only while it runs.
        if (diceAnimation != null && diceAnimation.isRunning()) {
            diceAnimation.stop();
        }

        // Second pass: once disabled and blanked, the group cannot be tapped until another part of
        // the screen enables it again.
        if (id == 100) {
            team100Button1.setEnabled(false);
            team100Button2.setEnabled(false);
            team100Button3.setEnabled(false);
            team100Button4.setEnabled(false);
            team100Button1.setText("");
            team100Button2.setText("");
            team100Button3.setText("");
            team100Button4.setText("");
            if (team100Button1.getAnimation() != null)
                team100Button1.clearAnimation();
            if (team100Button2.getAnimation() != null)
                team100Button2.clearAnimation();
            if (team100Button3.getAnimation() != null)
                team100Button3.clearAnimation();
            if (team100Button4.getAnimation() != null)
                team100Button4.clearAnimation();
            team100Button1.setBackgroundResource(R.drawable.three_token);
            team100Button2.setBackgroundResource(R.drawable.three_token);
            team100Button3.setBackgroundResource(R.drawable.three_token);
            team100Button4.setBackgroundResource(R.drawable.three_token);

            // With the listener removed, taps on this dice do nothing until a new listener is set.
            dice3View.setOnClickListener(null);
        } else if (id == 200) {
            team200Button1.setEnabled(false);
            team200Button2.setEnabled(false);
            team200Button3.setEnabled(false);
            team200Button4.setEnabled(false);
            team200Button1.setText("");
            team200Button2.setText("");
            team200Button3.setText("");
            team200Button4.setText("");
            if (team200Button1.getAnimation() != null) {
                team200Button1.clearAnimation();
            }
            if (team200Button2.getAnimation() != null) {
                team200Button2.clearAnimation();
            }
            if (team200Button3.getAnimation() != null) {
                team200Button3.clearAnimation();
            }
            if (team200Button4.getAnimation() != null) {
                team200Button4.clearAnimation();
            }
            team200Button1.setBackgroundResource(R.drawable.four_token);
            team200Button2.setBackgroundResource(R.drawable.four_token);
            team200Button3.setBackgroundResource(R.drawable.four_token);
            team200Button4.setBackgroundResource(R.drawable.four_token);
            bottomRightDice.setOnClickListener(null);
        } else if (id == 300) {
            logMessage("DISABLE ALL BUTTONS");
            if (firstTokenButton.getAnimation() != null) {
                firstTokenButton.clearAnimation();
            }
            if (leaveButton.getAnimation() != null) {
                leaveButton.clearAnimation();
            }

            if (doneButton.getAnimation() != null) {
                doneButton.clearAnimation();
            }

            if (actionButton.getAnimation() != null) {
                actionButton.clearAnimation();
            }

            firstTokenButton.setEnabled(false);
            leaveButton.setEnabled(false);
            doneButton.setEnabled(false);
            actionButton.setEnabled(false);
            firstTokenButton.setText("");
            leaveButton.setText("");
            doneButton.setText("");
            actionButton.setText("");
            // Only this group has its click listeners removed as well as being disabled; the other
            // three groups are only disabled.
            firstTokenButton.setOnClickListener(null);
            leaveButton.setOnClickListener(null);
            doneButton.setOnClickListener(null);
            actionButton.setOnClickListener(null);
            firstTokenButton.setBackgroundResource(R.drawable.one_token);
            leaveButton.setBackgroundResource(R.drawable.one_token);
            doneButton.setBackgroundResource(R.drawable.one_token);
            actionButton.setBackgroundResource(R.drawable.one_token);
            bottomLeftDice.setOnClickListener(null);
        } else {
            team400Button1.setEnabled(false);
            team400Button2.setEnabled(false);
            team400Button3.setEnabled(false);
            team400Button4.setEnabled(false);
            team400Button1.setText("");
            team400Button2.setText("");
            team400Button3.setText("");
            team400Button4.setText("");
            if (team400Button1.getAnimation() != null) {
                team400Button1.clearAnimation();
            }
            if (team400Button2.getAnimation() != null) {
                team400Button2.clearAnimation();
            }
            if (team400Button3.getAnimation() != null) {
                team400Button3.clearAnimation();
            }
            if (team400Button4.getAnimation() != null) {
                team400Button4.clearAnimation();
            }
            team400Button1.setBackgroundResource(R.drawable.two_token);
            team400Button2.setBackgroundResource(R.drawable.two_token);
            team400Button3.setBackgroundResource(R.drawable.two_token);
            team400Button4.setBackgroundResource(R.drawable.two_token);
            diamondDice.setOnClickListener(null);
        }
    }

    /**
     * The field is set when the screen is created, so this normally returns that same Handler; a
     * new one is made only if the field has been set to null.
     */
    public final Handler getHandler() {
        if (handler2 == null) {
            handler2 = new Handler();
        }
        return handler2;
    }

    /**
     * Sends a token back to the start of its path. It reads the seat's current position first,
     * because the animation needs it as its starting point, before the position is reset to 0. tid
     * is registered on path element 1, so the path must hold at least two nodes. Any exception (a
     * null seat, a short path, or an element that is not a PathNode) is caught and logged. The
     * steps that already ran stay applied: if moveTokenBackward throws, the seat position is still
     * 0.
     */
    @Override
    public void moveToken(PlayerSeat[] results, int seatIndex, ArrayList path, Integer tid, Button button, int dice2, int start, int oppStart) {
        int previousPos = 0;
        try {
            previousPos = results[seatIndex].getCurrentPosition();
            PathNode tNode = (PathNode) path.get(1);
            tNode.addPlayer(tid);
            results[seatIndex].setCurrentPosition(0);
            moveTokenBackward(button, path, previousPos, false, dice2, start, oppStart, tid);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    /**
     * dice2 is used directly as an index into diceValues, so a value outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getDiceValue(int dice2) {
        logMessage("AAAAA ::: Dice number : " + diceValues[dice2]);
        return diceValues[dice2];
    }

    /**
     * Shows a wait dialog and submits the payload off the main thread. On success it hides the
     * dialog and opens a BoardController with the response. On failure it hides the dialog and
     * only logs the error message, so the user sees no result.
     */
    public final void submitPlayRequest(JSONObject jSONObject) {
        showProgressDialog(getResources().getString(R.string.please_wait));
        Disposable submitPayloadReq = new ApiRequestBuilder()
                .submit(jSONObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    try {
                        hideProgressDialog();
                        // A new BoardController is built only when none exists or the current one
                        // is not showing, so a second response arriving while one is displayed is
                        // dropped rather than stacked.
                        if (boardController == null || !boardController.isShowing()) {
                            boardController = new BoardController(PlayingScreen.this);
                            boardController.setData(jsonObject.toString());
                            boardController.display();
                        }
                    } catch (Exception e10) {
                        ErrorLogger.logException(e10);
                    }
                }, error -> {
                    hideProgressDialog();
                    ErrorLogger.log(error.getMessage());
                });

        actionQueue.add(submitPayloadReq);
    }

    /**
     * Maps seats 1 to 16 onto positions 0 to 3 within blocks of four, the same as (seatNumber - 1)
     * % 4. For example, 7 gives 2, 12 gives 3 and 13 gives 0. Any number outside 1 to 16 (0,
     * negative, 17 and up) falls through every block and returns 0, the same as the first seat of
     * a block.
     */
    public final int getSeatIndex(int seatNumber) {
        int index = 0;

        // If players are 1,2,3,4
        if (seatNumber >= 1 && seatNumber <= 4) {
            switch (seatNumber) {
                case 1:
                    index = 0;
                    break;
                case 2:
                    index = 1;
                    break;
                case 3:
                    index = 2;
                    break;
                default:
                    index = 3;
                    break;
            }
        }

        // If players are 5,6,7,8
        else if (seatNumber >= 5 && seatNumber <= 8) {
            switch (seatNumber) {
                case 5:
                    index = 0;
                    break;
                case 6:
                    index = 1;
                    break;
                case 7:
                    index = 2;
                    break;
                default:
                    index = 3;
                    break;
            }
        }
        // If players are 9,10,11,12
        else if (seatNumber >= 9 && seatNumber <= 12) {
            switch (seatNumber) {
                case 9:
                    index = 0;
                    break;
                case 10:
                    index = 1;
                    break;
                case 11:
                    index = 2;
                    break;
                default:
                    index = 3;
                    break;
            }
        }

        // If players are 13,14,15,16
        else if (seatNumber >= 13 && seatNumber <= 16) {
            switch (seatNumber) {
                case 13:
                    index = 0;
                    break;
                case 14:
                    index = 1;
                    break;
                case 15:
                    index = 2;
                    break;
                default:
                    index = 3;
                    break;
            }
        }

        return index;
    }

    /**
     * Mover indexes 0 to 3 map to their own strings; any other value falls back to the first
     * mover's text.
     */
    public String getMoverName(int mover) {
        switch (mover) {
            case 0:
                return getString(R.string.first_mover);
            case 1:
                return getString(R.string.second_mover);
            case 2:
                return getString(R.string.third_mover);
            case 3:
                return getString(R.string.fourth_mover);
        }
        return getString(R.string.first_mover);
    }

    /**
     * Asks the server for the table status of the LUDO game. If the response carries
     * data.rpi.isRoundWon, the raw response goes to handleGameResult and the wait dialog is left
     * for that path to dismiss. Otherwise the game is marked ended, the manager is reset,
     * resources are released and the screen returns to the lobby. A failed request drops the
     * connection and reconnects it 200 ms later.
     */
    public final void loadTableStatus() {
        showProgressDialog(getString(R.string.please_wait));
        Disposable gameReq = Single.create(payload ->
                        GameApi.fetchTableStatus(Constants.GAME_NAME.LUDO.name(), payload))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    // The response is parsed again from its string form. optJSONObject yields null
                    // both when "data" is absent and when it is not an object, so one null check
                    // covers both cases.
                    JSONObject data = new JSONObject(jsonObject.toString()).optJSONObject("data");
                    if (data != null && data.has("rpi") && data.getJSONObject("rpi").has("isRoundWon")) {
                        handleGameResult(jsonObject.toString(), getString(R.string.please_wait));
                    } else {
                        ErrorLogger.log("Show table not live right now");
                        hideProgressDialog();
                        // gameEnded is set before reset and before leaving, so the manager is
                        // already marked ended when releaseResources and returnToLobby run.
                        gameManager.gameEnded = true;
                        gameManager.reset();
                        releaseResources();
                        returnToLobby();
                    }
                }, throwable -> {
                    ErrorLogger.logException(new Exception(throwable));
                    hideProgressDialog();
                    gameManager.connection.disconnect();
                    // The reconnect is posted to a fresh Handler on the current thread and runs
                    // 200 ms after the disconnect, rather than straight after it.
                    new Handler().postDelayed(() -> gameManager.connection.reconnect(getString(R.string.please_wait)), 200L);
                });
        actionQueue.add(gameReq);
    }

    /**
     * Adds up left offsets up the parent chain and stops at the view whose parent is the root
     * view; the root's own offset is not added. For example, a view at left 10 inside a parent at
     * left 30, whose parent is the root, gives 40. Every ancestor below the root is cast to View.
     */
    public final int getAbsoluteLeft(View view) {
        return view.getParent() == view.getRootView() ? view.getLeft() : view.getLeft() + getAbsoluteLeft((View) view.getParent());
    }

    /**
     * Works like getAbsoluteLeft but sums top offsets, so together they give a view's position
     * relative to the root view.
     */
    public final int getAbsoluteTop(View view) {
        return view.getParent() == view.getRootView() ? view.getTop() : view.getTop() + getAbsoluteTop((View) view.getParent());
    }

    // Scales a value given for a 720-unit reference width to the current screen.
    public final float scaleToScreen(float value) {
        // For example, with screenWidth 1080 a value of 72 becomes 1080 × 72 / 720 = 108; the
        // multiplication is done in float, so fractions are kept.
        return (gameManager.screenWidth * value) / 720.0f;
    }

    /*
     * Drives token moves on the playing screen for one seat. setupTokenClicks clears the four token
     * buttons' listeners and, when the seat code is 300, gives each button a handler that moves its
     * token along bottomLeftSeats by the current dice value. Each handler checks the token's
     * PlayerSeat, throttles taps through the shared lastMoveTime, updates occupancy in the PathNode
     * lists, starts animateTokenStep, sends a "MUK" analytics record about a possible kill, and in
     * most paths ends the turn with resetTurnButtons. After wiring, the same method marks every token
     * that can move with an animated background and an endless bounce, or ends the turn at once when
     * none can move. The seats array, the four buttons, the PathNode lists and the home coordinates
     * must all be set before the method runs, since it uses them without null checks.
     */

    /*
     * Activity for the board game screen. It receives clicks through View.OnClickListener and game
     * callbacks through GameEventListener, and keeps the board state in public fields that
     * setupTokenClicks and its click handlers read and change on the UI thread.
     */

    /**
     * Rebinds the four token buttons for a new turn of the given seat code. The handlers capture
     * playerPositionIndex but call getDiceValue at tap time, so a tap uses the dice value current
     * then, not the one when the listeners were set.
     */
    public void setupTokenClicks(int playerSeat) {

        // Listeners are dropped first so that handlers from an earlier turn never fire. For any
        // seat code other than 300, the buttons stay without listeners after this method.
        firstTokenButton.setOnClickListener(null);

        leaveButton.setOnClickListener(null);

        doneButton.setOnClickListener(null);

        actionButton.setOnClickListener(null);

        // Final so the click lambdas can capture it; every dice lookup in this method goes through
        // this index.
        final int playerPositionIndex = getSeatFromCode(playerSeat);

        // All wiring and highlighting happens only for seat code 300; any other value leaves the
        // method once the listeners are cleared.
        if (playerSeat == 300) {
            {
                // Token 0, id 9, reported as kukari 0. A tap does nothing when the token is
                // already home or when canKukriMove rejects the current dice value.
                this.firstTokenButton.setOnClickListener(v -> {
                    if (!team300Players[0].isReachHome()) {
                        // canKukriMove is asked again with the dice value at tap time, repeating
                        // the check used below to highlight the token.
                        if (team300Players[0].canKukriMove(getDiceValue(playerPositionIndex))) {

                            logMessage("UNDO DELAY TIME -1 ");
                            // Ignore taps that come within 400 ms of the last move.
                            if (SystemClock.elapsedRealtime() - lastMoveTime < 400L)
                                return;
                            // Stamped before the check for a 6, so even a rejected entry attempt
                            // restarts the 400 ms window.
                            lastMoveTime = SystemClock.elapsedRealtime();

                            // getIsMoved false means the token has not entered the path yet, and
                            // entering needs a 6.
                            if (!team300Players[0].getIsMoved()) {

                                if (getDiceValue(playerPositionIndex) == 6) {
                                    // Entry always lands on index 1 whatever the roll. A 6 from
                                    // home puts the token on bottomLeftSeats[1], not six cells
                                    // ahead.
                                    team300Players[0].setCurrentPosition(1);

                                    // Occupancy is recorded before the kill check, so the landing
                                    // node's player list already contains 9 when its size is
                                    // tested below.
                                    bottomLeftSeats.get(1).addPlayer(9);

                                    // The true flag, together with the home coordinates, starts
                                    // the animation from the token's home spot rather than from a
                                    // path index.
                                    animateTokenStep(firstTokenButton, firstTokenX, firstTokenY, bottomLeftSeats, true, firstTokenX, firstTokenY, playerSeat);
                                    // The record is sent under the event name MUK whether or not a
                                    // kill is found; with no kill it carries wk false.
                                    JSONObject kills = new JSONObject();
                                    try {

                                        // Collect the other tokens on the landing cell when a kill is possible there.
                                        ArrayList<Integer> playerIds = new ArrayList<>();

                                        // Ids are gathered only when the node allows a kill and
                                        // its own list holds exactly one id. Each other track that
                                        // contains the node, as judged by indexOf, adds that
                                        // node's ids, so a node found in two tracks contributes
                                        // its ids twice.
                                        if (bottomLeftSeats.get(1).isCanKill() && (bottomLeftSeats.get(1).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 1 => " + playerIds.toString());
                                        // Exactly one collected id reports wk true, with okukari
                                        // from getSeatIndex and osi from getSeatFromPosition for
                                        // that id. Zero ids, or more than one (for example [3, 3]
                                        // gathered from two tracks), report wk false.
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        // kukari carries the index 0 to 3 of the token that moved,
                                        // here 0.
                                        kills.put("kukari",0);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }

                                } else {
                                    // Without a 6 the token stays home and the turn buttons are
                                    // not reset, so the player can still pick another token.
                                    Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                // Worked example: a token on index 4 with a roll of 3 gets
                                // targetIndex 7.
                                int currentIndex = team300Players[0].getCurrentPosition();
                                int steps = getDiceValue(playerPositionIndex);
                                int targetIndex = currentIndex + steps;

                                // The cast requires the button to sit in a FrameLayout; any other
                                // parent would throw ClassCastException here.
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) firstTokenButton.getLayoutParams();
                                layoutParams.width = buttonWidth;
                                layoutParams.height = buttonHeight;
                                // The button is snapped to its current node before animating, so
                                // the animation starts from the cell recorded in PlayerSeat.
                                firstTokenButton.setX(bottomLeftSeats.get(currentIndex).getX());
                                firstTokenButton.setY(bottomLeftSeats.get(currentIndex).getY());

                                // Moves past the end of the path are not applied. With a path of
                                // size 10, index 6 plus a roll of 5 gives 11, and nothing in the
                                // seat or the nodes changes.
                                if (targetIndex < bottomLeftSeats.size()) {
                                    // Removing the id from the old node before adding it to the
                                    // new one keeps id 9 on exactly one node of this path.
                                    bottomLeftSeats.get(currentIndex).removePlayer(9);
                                    bottomLeftSeats.get(targetIndex).addPlayer(9);

                                    team300Players[0].setCurrentPosition(targetIndex);
                                    // arrangeKukriAtSamePlace receives the vacated index after the
                                    // player lists and the seat position have been updated, so it
                                    // reads them as they stand after the move.
                                    arrangeKukriAtSamePlace(playerSeat,currentIndex,true);

                                    // The false flag animates along the path from currentIndex to
                                    // targetIndex; the home coordinates are still passed.
                                    animateTokenStep(firstTokenButton, currentIndex, targetIndex, bottomLeftSeats, false, firstTokenX, firstTokenY, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();
                                        // Same gathering as at entry, but on the target node,
                                        // which already holds id 9 at this point.
                                        if (bottomLeftSeats.get(targetIndex).isCanKill() && (bottomLeftSeats.get(targetIndex).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 1 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",0);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }
                                }

                            }


                            // For this token, the turn is reset after any accepted tap that got
                            // past the check for a 6, including a roll whose target lay past the
                            // end of the path.
                            resetTurnButtons(playerSeat);
                        }
                    }
                });
            }
            {

                // Token 1, id 10, reported as kukari 1, with home at seat14Left and seat14Top.
                // Unlike token 0, it calls resetTurnButtons only inside the branches that actually
                // move the token.
                this.leaveButton.setOnClickListener(v -> {
                    if (!team300Players[1].isReachHome()) {
                        if (team300Players[1].canKukriMove(getDiceValue(playerPositionIndex))) {

                            if (SystemClock.elapsedRealtime() - lastMoveTime < 400L)
                                return;
                            lastMoveTime = SystemClock.elapsedRealtime();

                            // Debug line logging whether the token is home, the negated move check
                            // and the seat's text form.
                            logMessage("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 2 ::::: " + team300Players[1].isReachHome() + " " + !team300Players[1].canKukriMove(getDiceValue(playerPositionIndex)) + " " + team300Players[1].toString());

                            if (!team300Players[1].getIsMoved()) {

                                if (getDiceValue(playerPositionIndex) == 6) {
                                    // Entry again lands on index 1, and id 10 is added there
                                    // before the kill check.
                                    team300Players[1].setCurrentPosition(1);
                                    bottomLeftSeats.get(1).addPlayer(10);

                                    // leaveButton enters with its own home coordinates as both the
                                    // start point and the home point.
                                    animateTokenStep(leaveButton, seat14Left, seat14Top, bottomLeftSeats, true, seat14Left, seat14Top, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();

                                        if (bottomLeftSeats.get(1).isCanKill() && (bottomLeftSeats.get(1).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 2 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",1);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }

                                    // The turn ends only after a successful entry; a roll other
                                    // than 6 leaves the buttons active.
                                    resetTurnButtons(playerSeat);
                                } else {
                                    Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Same arithmetic as token 0: position plus dice value, checked
                                // against the path size below.
                                int currentIndex = team300Players[1].getCurrentPosition();
                                int steps = getDiceValue(playerPositionIndex);
                                int targetIndex = currentIndex + steps;

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leaveButton.getLayoutParams();
                                layoutParams.width = buttonWidth;
                                layoutParams.height = buttonHeight;
                                leaveButton.setX(bottomLeftSeats.get(currentIndex).getX());
                                leaveButton.setY(bottomLeftSeats.get(currentIndex).getY());

                                // An out-of-range target changes nothing and leaves the turn
                                // buttons untouched, since resetTurnButtons sits inside this
                                // block.
                                if (targetIndex < bottomLeftSeats.size()) {
                                    bottomLeftSeats.get(currentIndex).removePlayer(10);
                                    bottomLeftSeats.get(targetIndex).addPlayer(10);
                                    team300Players[1].setCurrentPosition(targetIndex);
                                    arrangeKukriAtSamePlace(playerSeat,currentIndex,true);

                                    animateTokenStep(leaveButton, currentIndex, targetIndex, bottomLeftSeats, false, seat14Left, seat14Top, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();
                                        // Kill check on the target node, made after id 10 has been
                                        // moved there.
                                        if (bottomLeftSeats.get(targetIndex).isCanKill() && (bottomLeftSeats.get(targetIndex).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 2 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",1);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }

                                    resetTurnButtons(playerSeat);
                                }
                            }

                        }
                    }
                });
            }
            {
                // Token 2, id 11, reported as kukari 2, with home at seat15Left and boardSize2.
                this.doneButton.setOnClickListener(v -> {
                    if (!team300Players[2].isReachHome()) {
                        if (team300Players[2].canKukriMove(getDiceValue(playerPositionIndex))) {

                            if (SystemClock.elapsedRealtime() - lastMoveTime < 400L)
                                return;
                            lastMoveTime = SystemClock.elapsedRealtime();

                            logMessage("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 3 ::::: " + team300Players[2].isReachHome() + " " + !team300Players[2].canKukriMove(getDiceValue(playerPositionIndex)) + " " + team300Players[2].toString());

                            if (!team300Players[2].getIsMoved()) {

                                if (getDiceValue(playerPositionIndex) == 6) {
                                    // Token 2 enters at index 1 like the others, adding id 11
                                    // before the kill check.
                                    team300Players[2].setCurrentPosition(1);
                                    bottomLeftSeats.get(1).addPlayer(11);

                                    // boardSize2 serves here as this token's home Y coordinate.
                                    animateTokenStep(doneButton, seat15Left, boardSize2, bottomLeftSeats, true, seat15Left, boardSize2, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();

                                        if (bottomLeftSeats.get(1).isCanKill() && (bottomLeftSeats.get(1).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(1));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 3 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",2);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }

                                    resetTurnButtons(playerSeat);
                                } else {
                                    Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Regular move for token 2, using the same index arithmetic and
                                // path-size bound as the other tokens.
                                int currentIndex = team300Players[2].getCurrentPosition();
                                int steps = getDiceValue(playerPositionIndex);
                                int targetIndex = currentIndex + steps;

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) doneButton.getLayoutParams();
                                layoutParams.width = buttonWidth;
                                layoutParams.height = buttonHeight;
                                doneButton.setX(bottomLeftSeats.get(currentIndex).getX());
                                doneButton.setY(bottomLeftSeats.get(currentIndex).getY());

                                if (targetIndex < bottomLeftSeats.size()) {
                                    bottomLeftSeats.get(currentIndex).removePlayer(11);
                                    bottomLeftSeats.get(targetIndex).addPlayer(11);

                                    team300Players[2].setCurrentPosition(targetIndex);
                                    arrangeKukriAtSamePlace(playerSeat,currentIndex,true);

                                    animateTokenStep(doneButton, currentIndex, targetIndex, bottomLeftSeats, false, seat15Left, boardSize2, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();
                                        if (bottomLeftSeats.get(targetIndex).isCanKill() && (bottomLeftSeats.get(targetIndex).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 3 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",2);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }
                                }

                                // This call sits after the range check, so for token 2 the turn is
                                // reset even when the target lay past the end of the path and
                                // nothing moved.
                                resetTurnButtons(playerSeat);
                            }

                        }
                    }
                });
            }
            {
                // Token 3, id 12, reported as kukari 3, with home at fourthTokenX and
                // boardHeight.
                this.actionButton.setOnClickListener(v -> {
                    if (!team300Players[3].isReachHome()) {
                        if (team300Players[3].canKukriMove(getDiceValue(playerPositionIndex))) {

                            if (SystemClock.elapsedRealtime() - lastMoveTime < 400L)
                                return;
                            lastMoveTime = SystemClock.elapsedRealtime();

                            logMessage("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 4 ::::: " + team300Players[3].isReachHome() + " " + !team300Players[3].canKukriMove(getDiceValue(playerPositionIndex)) + " " + team300Players[3].toString());

                            if (!team300Players[3].getIsMoved()) {

                                if (getDiceValue(playerPositionIndex) == 6) {
                                    {
                                        // Here the entry animation starts before the seat position
                                        // and node occupancy are set, the reverse of the other
                                        // three tokens. animateTokenStep therefore runs while
                                        // team300Players[3] still holds its old position.
                                        animateTokenStep(actionButton, fourthTokenX, boardHeight, bottomLeftSeats, true, fourthTokenX, boardHeight, playerSeat);
                                        team300Players[3].setCurrentPosition(1);
                                        bottomLeftSeats.get(1).addPlayer(12);

                                        JSONObject kills = new JSONObject();
                                        try {

                                            ArrayList<Integer> playerIds = new ArrayList<>();

                                            // Kill check on index 1, made after id 12 has been
                                            // added there.
                                            if (bottomLeftSeats.get(1).isCanKill() && (bottomLeftSeats.get(1).getPlayers().size() == 1)) {
                                                int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(1));
                                                if (canKillIndex != -1) {
                                                    playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                                }
                                                int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(1));
                                                if (canKillIndex1 != -1) {
                                                    playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                                }
                                                int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(1));
                                                if (canKillIndex2 != -1) {
                                                    playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                                }
                                            }
                                            logMessage("CHECK KILLED KUKRI : ONE 4 => " + playerIds.toString());
                                            if (playerIds.size() == 1) {
                                                kills.put("wk", true);
                                                kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                                kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                            } else {
                                                kills.put("wk", false);
                                            }
                                            kills.put("kukari",3);
                                            AnalyticsLogger.send(kills, "MUK");
                                        } catch(JSONException je) {
                                            ErrorLogger.report(je);
                                        }
                                    }

                                    // The turn ends after a successful entry; without a 6, the
                                    // toast shows and the buttons stay live.
                                    resetTurnButtons(playerSeat);
                                } else {
                                    Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                int currentIndex = team300Players[3].getCurrentPosition();
                                int steps = getDiceValue(playerPositionIndex);
                                int targetIndex = currentIndex + steps;

                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) actionButton.getLayoutParams();
                                layoutParams.width = buttonWidth;
                                layoutParams.height = buttonHeight;
                                actionButton.setX(bottomLeftSeats.get(currentIndex).getX());
                                actionButton.setY(bottomLeftSeats.get(currentIndex).getY());

                                // Same bound as the other tokens: a target at or beyond the path
                                // size moves nothing.
                                if (targetIndex < bottomLeftSeats.size()) {
                                    bottomLeftSeats.get(currentIndex).removePlayer(12);
                                    bottomLeftSeats.get(targetIndex).addPlayer(12);

                                    team300Players[3].setCurrentPosition(targetIndex);
                                    arrangeKukriAtSamePlace(playerSeat,currentIndex,true);

                                    animateTokenStep(actionButton, currentIndex, targetIndex, bottomLeftSeats, false, fourthTokenX, boardHeight, playerSeat);
                                    JSONObject kills = new JSONObject();
                                    try {

                                        ArrayList<Integer> playerIds = new ArrayList<>();
                                        if (bottomLeftSeats.get(targetIndex).isCanKill() && (bottomLeftSeats.get(targetIndex).getPlayers().size() == 1)) {
                                            int canKillIndex = leftTrack.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex != -1) {
                                                playerIds.addAll(leftTrack.get(canKillIndex).getPlayers());
                                            }
                                            int canKillIndex1 = bluePlayers.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex1 != -1) {
                                                playerIds.addAll(bluePlayers.get(canKillIndex1).getPlayers());
                                            }
                                            int canKillIndex2 = bottomRightSeats.indexOf(bottomLeftSeats.get(targetIndex));
                                            if (canKillIndex2 != -1) {
                                                playerIds.addAll(bottomRightSeats.get(canKillIndex2).getPlayers());
                                            }
                                        }
                                        logMessage("CHECK KILLED KUKRI : ONE 4 => " + playerIds.toString());
                                        if (playerIds.size() == 1) {
                                            kills.put("wk", true);
                                            kills.put("okukari", getSeatIndex(playerIds.get(0)));
                                            kills.put("osi", getSeatFromPosition(playerIds.get(0)));
                                        } else {
                                            kills.put("wk", false);
                                        }
                                        kills.put("kukari",3);
                                        AnalyticsLogger.send(kills, "MUK");
                                    } catch(JSONException je) {
                                        ErrorLogger.report(je);
                                    }
                                }


                                // As with token 2, the reset runs whether or not the target was in
                                // range.
                                resetTurnButtons(playerSeat);
                            }
                        }
                    }
                });
            }

            // Collects the seats whose token can move with the current roll; its size decides
            // below whether the turn waits for a tap.
            ArrayList<PlayerSeat> movablePositions = new ArrayList<>();

            // Each token's check sits in its own try, so a failure on one token, such as a
            // background that is not an AnimationDrawable, is reported and the other tokens are
            // still checked.
            try {
                // The dice value is looked up again for each token, always through the same
                // playerPositionIndex.
                if (team300Players[0].canKukriMove(getDiceValue(playerPositionIndex))) {
                    movablePositions.add(team300Players[0]);
                    // The selected-state drawable is set, then read back and cast. The cast only
                    // holds if that resource inflates to an AnimationDrawable.
                    firstTokenButton.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
                    diceAnimation = (AnimationDrawable) firstTokenButton.getBackground();
                    diceAnimation.start();
                    // Raised above overlapping sibling views so the highlighted token is drawn on
                    // top.
                    firstTokenButton.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            try {
                if (team300Players[1].canKukriMove(getDiceValue(playerPositionIndex))) {
                    movablePositions.add(team300Players[1]);
                    leaveButton.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
                    diceAnimation = (AnimationDrawable) leaveButton.getBackground();
                    diceAnimation.start();
                    leaveButton.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            try {
                if (team300Players[2].canKukriMove(getDiceValue(playerPositionIndex))) {
                    movablePositions.add(team300Players[2]);
                    doneButton.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
                    diceAnimation = (AnimationDrawable) doneButton.getBackground();
                    diceAnimation.start();
                    doneButton.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            try {
                if (team300Players[3].canKukriMove(getDiceValue(playerPositionIndex))) {
                    movablePositions.add(team300Players[3]);
                    actionButton.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
                    diceAnimation = (AnimationDrawable) actionButton.getBackground();
                    diceAnimation.start();
                    actionButton.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }

            logMessage("MOVABLE KUKRIs FOR PLAYER arrayOf([POSITION, ID]) => " + movablePositions.toString());
            if (movablePositions.size() > 0) {
                // A new animation is built for each movable token, so each button gets its own
                // instance.
                for (PlayerSeat data: movablePositions) {
                    // Endless up-and-down bounce marking the tokens that can move.
                    TranslateAnimation showAnimation = new TranslateAnimation(0, 0, 0, scaleHeight(-7));
                    showAnimation.setDuration(300);
                    // Tension 5.0 makes each stroke overshoot its end and settle back, which gives
                    // the bounce.
                    OvershootInterpolator bounce = new OvershootInterpolator(5.0f);
                    showAnimation.setInterpolator(bounce);
                    showAnimation.setRepeatCount(Animation.INFINITE);
                    showAnimation.setRepeatMode(Animation.REVERSE);
                    // With fillAfter false, the button is drawn at its layout position again once
                    // the animation is cleared.
                    showAnimation.setFillAfter(false);

                    // Ids 9 to 12 map to the four buttons in the same order as seats 0 to 3; an id
                    // outside this range gets no bounce.
                    if (data.getId() == 9) {
                        // Any running animation is cleared first, so a bounce from an earlier turn
                        // does not stay attached.
                        if (firstTokenButton.getAnimation() != null) {
                            firstTokenButton.clearAnimation();
                        }

                        // Posting defers the start to the button's message queue, so it runs after
                        // the current work on the UI thread, including the background change
                        // above.
                        firstTokenButton.post(() -> {
                            firstTokenButton.startAnimation(showAnimation);
                            firstTokenButton.bringToFront();
                        });
                    }

                    if (data.getId() == 10) {
                        if (leaveButton.getAnimation() != null) {
                            leaveButton.clearAnimation();
                        }

                        leaveButton.post(() -> {
                            leaveButton.startAnimation(showAnimation);
                            leaveButton.bringToFront();
                        });
                    }

                    if (data.getId() == 11) {
                        if (doneButton.getAnimation() != null) {
                            doneButton.clearAnimation();
                        }

                        doneButton.post(() -> {
                            doneButton.startAnimation(showAnimation);
                            doneButton.bringToFront();
                        });
                    }

                    if (data.getId() == 12) {
                        if (actionButton.getAnimation() != null) {
                            actionButton.clearAnimation();
                        }

                        actionButton.post(() -> {
                            actionButton.startAnimation(showAnimation);
                            actionButton.bringToFront();
                        });
                    }
                }
            }

            // With no movable token, resetTurnButtons is called at once, since no handler could
            // pass canKukriMove and reach its own reset.
            if (movablePositions.size() == 0) {
                resetTurnButtons(playerSeat);
            }
        }
    }

    /*
     * Holds the board screen's state for four teams coded 100, 200, 300 and 400, each with four token
     * buttons, a PlayerSeat per token and a PathNode track, and maps server seat indices onto those
     * teams. moveKukriFromJson takes a move message, finds the team and token it names, passes on the
     * dice value, and either brings a token onto its track at index 1 or moves it from its stored
     * position to the reported position plus one. Node occupancy is updated before the move animation
     * starts. The seat index fields must be set before any message arrives, since every team lookup
     * compares against them. processLaunchIntent forwards the launching intent's extras to
     * AnalyticsLogger, or releases resources and resets the table when they are absent or unreadable.
     */

    /**
     * Any code other than 100, 300 or 400, including 200, falls to the default and returns
     * seat2Index.
     */
    public final int getSeatFromCode(int si) {
        switch (si) {
            case 100:
                return this.seat1Index;
            case 300:
                return this.seat0Index;
            case 400:
                return this.diceValue;
            default:
                return this.seat2Index;
        }
    }

    /**
     * Player numbers 1 to 4 map to seat2Index, 5 to 8 to seat1Index, 9 to 12 to seat0Index and 13
     * to 16 to diceValue, matching the player numbers moveKukriFromJson assigns; for example 10
     * gives seat0Index, while 0, negatives and anything above 16 give -1.
     */
    public final int getSeatFromPosition(int i) {
        if (i >= 1 && i <= 4) {
            return this.seat2Index;
        }
        if (i >= 5) {
            if (i <= 8) {
                return this.seat1Index;
            }
            if (i >= 9 && i <= 12) {
                return this.seat0Index;
            }
            if (i >= 13 && i <= 16) {
                return this.diceValue;
            }
        }
        return -1;
    }

    /**
     * Expects a "data" object with si (seat), dv (dice), fp (finish position), kukari (token 0 to
     * 3) and an optional tbdata array; any missing key or bad JSON is logged and the rest of the
     * method is skipped.
     */
    public final void moveKukriFromJson(String json) {
        logMessage(" moveUserKukri CURRENT TURN : " + diceHeld[this.seat0Index] + " " + diceHeld[this.diceValue] + " " + diceHeld[this.seat2Index] + " " + diceHeld[this.seat1Index]);
        try {
            JSONObject outerObject = new JSONObject(json);

            if (outerObject.getJSONObject("data").has("tbdata")) {
                pendingPlayers = outerObject.getJSONObject("data").getJSONArray("tbdata");
            }
            int SeatIndex = outerObject.getJSONObject("data").getInt("si");

            // The seat and animation checks run before setDiceValue, so a dropped message changes
            // nothing but pendingPlayers.
            if (SeatIndex == this.seat0Index || !this.canMoveToken) {
                logMessage("return from moveUserKukri SEAT INDEX : " + SeatIndex + " isCanMoveTokenAnimation " + this.canMoveToken);
                return;
            }

            int diceValueFromJson = outerObject.getJSONObject("data").getInt("dv");
            int finishPosition = outerObject.getJSONObject("data").getInt("fp");

            // The dice value is passed one higher than received, e.g. dv 4 is passed as 5.
            setDiceValue(diceValueFromJson + 1, SeatIndex);

            int kukriIndex = outerObject.getJSONObject("data").getInt("kukari");
            // If si matches no seat, kukri stays null and playerSeats stays an array of nulls, so
            // the move checks below do nothing.
            int teamCode = 0;
            PlayerSeat[] playerSeats = new PlayerSeat[4];
            ArrayList<PathNode> arr = null;
            Button kukri = null;
            int x = 0;
            int y = 0;
            int playerNumber = 0;

            // the local seat returned above, so this branch is never taken
            if (SeatIndex == this.seat0Index) {
                kukri = null;
                playerSeats = team300Players;
                arr = bottomLeftSeats;
                teamCode = 300;
                if (kukriIndex == 0) {
                    kukri = firstTokenButton;
                    x = firstTokenX;
                    y = firstTokenY;
                    playerNumber = 9;
                } else if (kukriIndex == 1) {
                    kukri = leaveButton;
                    x = seat14Left;
                    y = seat14Top;
                    playerNumber = 10;
                } else if (kukriIndex == 2) {
                    kukri = doneButton;
                    x = seat15Left;
                    y = boardSize2;
                    playerNumber = 11;
                } else if (kukriIndex == 3) {
                    kukri = actionButton;
                    x = fourthTokenX;
                    y = boardHeight;
                    playerNumber = 12;
                }

            } else if (SeatIndex == this.seat2Index) {
                kukri = null;
                playerSeats = team100Players;
                arr = leftTrack;
                teamCode = 100;
                if (kukriIndex == 0) {
                    kukri = team100Button1;
                    x = mainTokenX3;
                    y = mainTokenY3;
                    playerNumber = 1;
                } else if (kukriIndex == 1) {
                    kukri = team100Button2;
                    x = mainTokenX1;
                    y = mainTokenY1;
                    playerNumber = 2;
                } else if (kukriIndex == 2) {
                    kukri = team100Button3;
                    x = mainTokenX2;
                    y = mainTokenY2;
                    playerNumber = 3;
                } else if (kukriIndex == 3) {
                    kukri = team100Button4;
                    x = mainTokenX4;
                    y = mainTokenY4;
                    playerNumber = 4;
                }
            } else if (SeatIndex == this.seat1Index) {
                kukri = null;
                playerSeats = team200Players;
                arr = bottomRightSeats;
                teamCode = 200;
                if (kukriIndex == 0) {
                    kukri = team200Button1;
                    x = greenSlot0X;
                    y = greenSlot0Y;
                    playerNumber = 5;

                } else if (kukriIndex == 1) {
                    kukri = team200Button2;
                    x = greenSlot1X;
                    y = greenSlot1Y;
                    playerNumber = 6;

                } else if (kukriIndex == 2) {
                    kukri = team200Button3;
                    x = greenSlot2X;
                    y = greenSlot2Y;
                    playerNumber = 7;
                } else if (kukriIndex == 3) {
                    kukri = team200Button4;
                    x = boardWidth;
                    y = greenSlot3Y;
                    playerNumber = 8;

                }
            } else if (SeatIndex == this.diceValue) {
                kukri = null;
                playerSeats = team400Players;
                arr = bluePlayers;
                teamCode = 400;
                if (kukriIndex == 0) {
                    kukri = team400Button1;
                    x = blueSlot0X;
                    y = blueSlot0Y;
                    playerNumber = 13;

                } else if (kukriIndex == 1) {
                    kukri = team400Button2;
                    x = blueSlot1X;
                    y = tokenWidth;
                    playerNumber = 14;

                } else if (kukriIndex == 2) {
                    kukri = team400Button3;
                    x = blueSlot2X;
                    y = tokenHeight;
                    playerNumber = 15;

                } else if (kukriIndex == 3) {
                    kukri = team400Button4;
                    x = blueSlot3X;
                    y = blueSlot3Y;
                    playerNumber = 16;
                }
            }

            logMessage("DDDDDDDD Move Kukri of player 2 ::: " + playerNumber + " " + x + " " + y + " ");

            // A repeated message is recognised by the stored position already equalling fp plus
            // one; for example fp 7 with a stored position of 8 returns here with nothing moved.
            if (playerSeats[kukriIndex] != null && playerSeats[kukriIndex].getCurrentPosition() == finishPosition + 1) {
                logMessage("Duplicate MUK returning");
                return;
            }

            if (kukri != null && playerSeats[kukriIndex] != null) {
                // Clears any running animation so the new one starts from the position set below.
                if (kukri.getAnimation() != null) {
                    kukri.clearAnimation();
                }
                // A token that has not moved yet always enters at track index 1, whatever fp says,
                // animating from its home coordinates.
                if (!playerSeats[kukriIndex].getIsMoved()) {
                    animateTokenStep(kukri, x, y, arr, true, x, y, teamCode);
                    playerSeats[kukriIndex].setCurrentPosition(1);
                    arr.get(1).addPlayer(playerNumber);
                } else {
                    /*previous position*/
                    int cp1 = playerSeats[kukriIndex].getCurrentPosition();
                    // Target index is fp plus one; for example a token at index 3 with fp 5 moves
                    // to index 6.
                    int cp11 = finishPosition + 1;
                    logMessage("DDDDDDDD Move Kukri of player 2 ::: " + playerNumber + " " + x + " " + y + " op : " + cp1 + " cp : " + cp11);
                    // Resets the token to the standard button size before placing it on its track
                    // node.
                    FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) kukri.getLayoutParams();
                    layoutparams.width = this.buttonWidth;
                    layoutparams.height = this.buttonHeight;
                    kukri.setX(arr.get(cp1).getX());//to move to starting point before animate.
                    kukri.setY(arr.get(cp1).getY());
                    // A target past the end of the track is skipped, leaving the token at cp1 with
                    // occupancy and stored position unchanged.
                    if (cp11 < arr.size()) {
                        // Occupancy is updated before arrangeKukriAtSamePlace so that rearranging
                        // cp1 lays out only the tokens still there.
                        arr.get(cp1).removePlayer(playerNumber);
                        arr.get(cp11).addPlayer(playerNumber);
                        playerSeats[kukriIndex].setCurrentPosition(cp11);
                        ErrorLogger.log("Playing Resizing happening now in MUK");
                        arrangeKukriAtSamePlace(teamCode, cp1, true);
                        ErrorLogger.log("Playing Resizing Done. Starting Animation now");
                        animateTokenStep(kukri, cp1, cp11, arr, false, x, y, teamCode);
                        ErrorLogger.log("Playing Resizing Done. Animation also done");
                    }
                }
            }
            // When set, the stored position is also written straight to fp plus one for whichever
            // team si names, and that team's score is refreshed, after any animated move above.
            if (isLastMoveShown) {
                try {
                    int SI = outerObject.getJSONObject("data").getInt("si");
                    int KUK = outerObject.getJSONObject("data").getInt("kukari");
                    int FP = outerObject.getJSONObject("data").getInt("fp");
                    if (SI == this.seat0Index) {
                        team300Players[KUK].setCurrentPosition(FP + 1);
                        updateTeamScore(300);
                    } else if (SI == this.seat2Index) {
                        team100Players[KUK].setCurrentPosition(FP + 1);
                        updateTeamScore(100);
                    } else if (SI == this.seat1Index) {
                        team200Players[KUK].setCurrentPosition(FP + 1);
                        updateTeamScore(200);
                    } else if (SI == this.diceValue) {
                        team400Players[KUK].setCurrentPosition(FP + 1);
                        updateTeamScore(400);
                    }
                } catch (JSONException catchException) {
                    ErrorLogger.logException(catchException);
                }
            }
        } catch (JSONException catchException2) {
            ErrorLogger.logException(catchException2);
        }
    }

    /**
     * Checks the GTI extra first: its data._id is sent as tbid under the event name "GTI".
     * Otherwise the data and en extras are forwarded, with CREATE_PWF_TABLE showing a wait message
     * first; en alone sends an empty JSON object; with neither, or on a JSON parse failure,
     * resources are released and the table is reset.
     */
    public final void processLaunchIntent() {
        try {
            String GTI = getIntent().getStringExtra("GTI");
            if (GTI != null) {
                JSONObject responseObj = new JSONObject(GTI);
                String tokenId = responseObj.getJSONObject("data").getString("_id");
                JSONObject jobj = new JSONObject();
                jobj.put("tbid", tokenId);
                AnalyticsLogger.send(jobj, "GTI");
            } else {
                String d2 = this.getIntent().getStringExtra("data");
                String en = this.getIntent().getStringExtra("en");
                if (d2 != null) {
                    if (en.contentEquals("CREATE_PWF_TABLE")) {
                        showWaitMessage(getResources().getString(com.bros.block.R.string.please_wait));
                    }
                    AnalyticsLogger.send(new JSONObject(d2), en);
                } else if (en != null) {
                    AnalyticsLogger.send(new JSONObject(), en);
                } else {
                    releaseResources();
                    closeScreen();
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            releaseResources();
            closeScreen();
        }
    }

    /*
     * Rebuilds a board-game playing screen from the server's table-info JSON reply. onGetTableInfo
     * resets shared game state, reads the timer, share code, seats and payout data, and stores a
     * TableData in the GameManager singleton's tableStore. It then maps server seat numbers to four
     * on-screen positions, depending on which player entry matches the signed-in user. The position
     * fields (seat0Index, seat1Index, seat2Index and diceValue) and the seatOccupied and flagsTwo
     * arrays are shared with the inherited helpers called afterwards, so they are set before those
     * calls run. Failures in most sections are logged and swallowed so the following steps still
     * execute.
     */

    /**
     * Expects {flag, data{...}} on success or {flag:false, errorCode, msg} on failure. A missing
     * required key such as "_id", "pi", "ms", "_ip" or "pv" is caught by the outer catch, and the
     * remaining steps are skipped.
     */
    public final void onGetTableInfo(String tableJson) {
        logMessage("GETTABLE INFO CALLED :::::::::::::::::::::: 1");

        try {
            // Shared state is reset before anything is parsed. A failure here is logged but does
            // not stop the load.
            GameStateReset.reset();
        } catch (final Exception e) {
            ErrorLogger.logException(e);
        }

        try {
            // Uses 100 ms less than the configured rotation time, e.g. a configured 500 gives 400.
            // diceRoller must already be set, or the outer catch ends the update.
            this.rotateDiceTime = diceRoller.getRotateDiceTimeNew() - 100;
            this.hideProgressDialog();
            final JSONObject response = new JSONObject(tableJson);

            if (response.getBoolean("flag")) {
                try {
                    final long gameTimer =
                            response.getJSONObject("data").optLong("gameTimer");
                    final String responseGameId =
                            response.getJSONObject("data").optString("_id");
                    final String ltid =
                            response.getJSONObject("data").optString("ltid");
                    try {
                        if (!TextUtils.isEmpty(ltid)) {
                            try {
                                // A non-numeric ltid leaves finishedGameId unchanged and only
                                // logs, so the rejoin timestamp is set only for parsable values.
                                this.finishedGameId = Long.parseLong(ltid);
                                GameTimerUtils.setRejoinTimestamp(this.finishedGameId);
                            } catch (final Exception e) {
                                DebugLog2.log("LUDO_LOGS", "Failure in setRjtTrue from GTI");
                            }
                        }
                        // gameManager.tableId is updated further down, so this compares the reply
                        // against the previous table's id. When they differ, the running countdown
                        // is dropped so a new one can start.
                        if (!responseGameId.equals(gameManager.tableId)
                                && this.countdownTimerTwo != null) {
                            this.countdownTimerTwo.cancel();
                            this.countdownTimerTwo = null;
                        }

                        // A new countdown starts only when none is running, so reloading the same
                        // game keeps its timer. Example: gameTimer 125 gives minutes 2 and seconds
                        // 125 - 120 = 5, shown as "02:05".
                        if (gameTimer > 0 && this.countdownTimerTwo == null) {
                            boardLayout.setVisibility(View.VISIBLE);
                            final int minutes = (int) gameTimer / 60;
                            gameTimerText.setText(Html.fromHtml(
                                    String.format("%02d", minutes) + ":" + String.format("%02d",
                                            (int) (gameTimer - (minutes * 60)))));
                            this.startTurnTimer(gameTimer);
                        }

                    } catch (final Exception e) {
                        ErrorLogger.logException(e);
                    }

                } catch (final Exception e) {
                    ErrorLogger.logException(e);
                }

                try {
                    // optInt yields 0 when "stt" is absent.
                    dealCount =
                            response.getJSONObject("data").optInt("stt");
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
                try {
                    infoText =
                            response.getJSONObject("data").optString("shareCode");
                    boolean isTbEmpty = false;
                    // isTbEmpty becomes true only when the user is the table owner and "tst" is
                    // present and equals "".
                    if (response.getJSONObject("data").has("ownerId") &&
                            response.getJSONObject("data").getString("ownerId").equals(
                                    UserSession2.INSTANCE.getUserId()) && response.getJSONObject("data").has("tst")) {
                        isTbEmpty = response.getJSONObject("data").getString("tst").equals("");
                    }
                    // The help button shows when there is a share code and either the launching
                    // intent asked for isJoinRoom or the owner check above passed. The dialog is
                    // created once and kept in gameSession, so later reloads do not open a second
                    // one.
                    if (!TextUtils.isEmpty(infoText) && (getIntent() != null && getIntent().getBooleanExtra("isJoinRoom", false) || isTbEmpty)) {
                        helpButton.setVisibility(View.VISIBLE);
                        if (gameSession == null) {
                            gameSession = new ConnectivityDialog(this, infoText, new DialogListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            gameSession.show();
                        }
                    } else {
                        helpButton.setVisibility(View.GONE);

                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }

                // Stored only after the timer comparison above, which needs the old id.
                gameManager.tableId =
                        response.getJSONObject("data").getString("_id");
                // Occupancy, the countdown and the board are cleared before the new table data is
                // applied, so nothing from the previous reply survives.
                Arrays.fill(seatOccupied, false);
                hideCountdown();
                this.resetGame();

                final TableData tableData =
                        new TableData(response.getJSONObject("data"));
                // From here on, getStatus and getPlayerCount read this parsed table.
                gameManager.tableStore.setTable(tableData);


                // The rejoin flag is true only when "rjt" exists and is true.
                this.isUserRejoin = response.getJSONObject("data").has("rjt")
                        && response.getJSONObject("data").getBoolean("rjt");
                logMessage("_CHECKING isUserRejoin flag ::: " + this.isUserRejoin);
                logMessage("GetTable Info : " + gameManager.tableStore.getTable().getPlayerCount());

                final JSONObject tableObj = response.getJSONObject("data");
                final JSONArray players = tableObj.getJSONArray("pi");
                // Invite mode is on only when "_ip" equals 1. It selects the waiting text and is
                // logged on rejoin.
                this.invitePlayers = tableObj.getInt("_ip") == 1;
                this.maxSeats = tableObj.getInt("ms");
                this.gameType =
                        tableObj.optString("gameType");

                try {
                    // The payout distribution arrives as a JSON string and is parsed with Gson
                    // into a string-to-float map. It is stored under the current seat count, e.g.
                    // "ms" 4 gives key "4".
                    if (response.getJSONObject("data").has("payoutDistribution")) {
                        scoreMap = new HashMap<>();
                        Type type = new TypeToken<Map<String, Float>>() {
                        }.getType();
                        Map<String, Float> map = ChallengeManager.gson.fromJson(response.getJSONObject("data").getString("payoutDistribution"), type);
                        scoreMap.put(String.valueOf(this.maxSeats), map);

                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }

                logMessage("Max Seats = " + this.maxSeats);

                // The bottom layout is visible on phones and invisible, but still taking space, on
                // tablets.
                if (!DeviceUtils.isTablet(this)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
                // Two-seat tables hide both side panels only on the first load. Later loads leave
                // them as they are.
                if (this.firstLoad && this.maxSeats == 2) {
                    bottomRightPanel.setVisibility(View.GONE);
                    bottomLeftPanel.setVisibility(View.GONE);
                }

                // Each of the four blocks checks whether "pi" entry N belongs to the user and, if
                // so, assigns seats to positions for the table size. For four seats with the user
                // at entry k, seat0Index = k, diceValue = k+1, seat2Index = k+2 and seat1Index =
                // k+3, all modulo 4. For example, k = 1 gives 1, 2, 3, 0. If no entry matches, the
                // positions keep their earlier values. If several match, the last one wins.
                if (players.length() > 0 &&
                        players.getJSONObject(0).has("ui")) {
                    logMessage("IF SUB 1");
                    if (players.getJSONObject(0).getJSONObject(
                            "ui").getString("_id").equals(
                            UserSession2.INSTANCE.getUserId())) {
                        // In two-seat tables only seats 0 and 1 are flagged, and the other two
                        // positions point at the unused seats 2 and 3.
                        if (this.maxSeats == 2) {
                            this.seat0Index = 0; //my player index
                            this.seat2Index = 1; //player index
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;

                            this.diceValue = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[2] = false;
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 3) {
                            this.seat0Index = 0; //my player index
                            this.diceValue = 1; //player index
                            this.seat2Index = 2; //player index
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;

                            this.seat1Index = 3; //player index
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 4) {
                            this.seat0Index = 0; //my player index
                            this.diceValue = 1; //player index
                            this.seat2Index = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;
                            this.flagsTwo[3] = true;
                        }

                    }
                }

                if (players.length() > 1 &&
                        players.getJSONObject(1).has("ui")) {
                    logMessage("IF SUB 1");
                    if (players.getJSONObject(1).getJSONObject(
                            "ui").getString("_id").equals(
                            UserSession2.INSTANCE.getUserId())) {

                        // The user at entry 1 puts seat0Index at 1 and the opponent position at
                        // seat 0.
                        if (this.maxSeats == 2) {
                            this.seat0Index = 1; //my player index
                            this.seat2Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[0] = true;

                            this.diceValue = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[2] = false;
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 3) {
                            // For three seats with the user at entry 1, the unused seat 3 falls on
                            // seat2Index rather than on seat1Index.
                            this.seat0Index = 1; //my player index
                            this.diceValue = 2; //player index
                            this.seat1Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;
                            this.flagsTwo[0] = true;

                            this.seat2Index = 3; //player index
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 4) {
                            this.seat0Index = 1; //my player index
                            this.diceValue = 2; //player index
                            this.seat2Index = 3; //player index
                            this.seat1Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;
                            this.flagsTwo[3] = true;
                            this.flagsTwo[0] = true;
                        }

                    }
                }
                if (players.length() > 2 &&
                        players.getJSONObject(2).has("ui")) {
                    logMessage("IF SUB 1");
                    if (players.getJSONObject(2).getJSONObject(
                            "ui").getString("_id").equals(
                            UserSession2.INSTANCE.getUserId())) {
                        if (this.maxSeats == 2) {
                            this.seat0Index = 1; //my player index
                            this.seat2Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[0] = true;

                            this.diceValue = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[2] = false;
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 3) {
                            this.seat0Index = 2; //my player index
                            this.seat2Index = 0; //player index
                            this.seat1Index = 1; //player index
                            this.flagsTwo[2] = true;
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;

                            this.diceValue = 3; //player index
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 4) {
                            // For four seats with the user at entry 2, the rule gives 2, 3, 0, 1
                            // for seat0Index, diceValue, seat2Index and seat1Index.
                            this.seat0Index = 2; //my player index
                            this.diceValue = 3; //player index
                            this.seat2Index = 0; //player index
                            this.seat1Index = 1; //player index
                            this.flagsTwo[2] = true;
                            this.flagsTwo[3] = true;
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                        }
                    }
                }


                if (players.length() > 3 &&
                        players.getJSONObject(3).has("ui")) {
                    logMessage("IF SUB 1");
                    if (players.getJSONObject(3).getJSONObject(
                            "ui").getString("_id").equals(
                            UserSession2.INSTANCE.getUserId())) {

                        if (this.maxSeats == 2) {
                            this.seat0Index = 1; //my player index
                            this.seat2Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[0] = true;

                            this.diceValue = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[2] = false;
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 3) {
                            diceValue = 0; //player index
                            this.seat2Index = 1; //player index
                            this.seat1Index = 2; //player index
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;

                            this.seat0Index = 3; //my player index
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 4) {
                            // For four seats with the user at entry 3, the rule gives 3, 0, 1, 2.
                            this.seat0Index = 3; //my player index
                            diceValue = 0; //player index
                            this.seat2Index = 1; //player index
                            this.seat1Index = 2; //player index
                            this.flagsTwo[3] = true;
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;
                        }

                    }
                }

                // Called after the seat mapping so the invite buttons see the final flagsTwo
                // values.
                this.showInviteButtons(this.flagsTwo);
                this.addPlayers(players);

                // Restore token paths on first load, then show mover names once the table has a status
                try {
                    // This isTbEmpty is true when "tst" equals "RoundStarted" or when "tst" is
                    // missing. Any other "tst" value sets firstLoad back to true so the paths are
                    // restored again.
                    boolean isTbEmpty = false;
                    if (response.getJSONObject("data").has("tst")) {
                        isTbEmpty = response.getJSONObject("data").getString("tst").equals("RoundStarted");
                        if (!isTbEmpty) {
                            this.firstLoad = true;
                        }
                    } else {
                        isTbEmpty = true;
                    }
                    // Token paths are rebuilt from each player's "si" and "dvp" once per first
                    // load, unless the user is rejoining a round already started. Players without
                    // "dvp" are skipped.
                    if (!this.isUserRejoin || !isTbEmpty) {
                        if (this.firstLoad) {
                            for (int playerIndex = 0; playerIndex < players.length(); playerIndex++) {
                                if (players.getJSONObject(playerIndex) != null &&
                                        players.getJSONObject(playerIndex).has("si")) {
                                    if (players.getJSONObject(playerIndex).has("dvp")) {
                                        this.initPath(players.getJSONObject(playerIndex).getInt("si"),
                                                players.getJSONObject(playerIndex).getJSONArray("dvp"));
                                    }
                                }
                            }
                            this.firstLoad = false;
                        }
                    }

                    // Mover names are shown only when "tst" is present and non-empty. Each label
                    // is visible only if seatOccupied marks the seat its position points at.
                    if (response.getJSONObject("data").has("tst") &&
                            !response.getJSONObject("data").getString("tst").equals("")) {
                        // 1. Handle bottomLeftMoverText (seat0Index)
                        if (this.seatOccupied[this.seat0Index]) {
                            bottomLeftMoverText.setText(Html.fromHtml(getMoverName(this.seat0Index)));
                            bottomLeftMoverText.setVisibility(View.VISIBLE);
                        } else {
                            bottomLeftMoverText.setVisibility(View.INVISIBLE);
                        }

                        // 2. Handle bottomRightMoverText (seat1Index)
                        if (this.seatOccupied[this.seat1Index]) {
                            bottomRightMoverText.setText(Html.fromHtml(getMoverName(this.seat1Index)));
                            bottomRightMoverText.setVisibility(View.VISIBLE);
                        } else {
                            bottomRightMoverText.setVisibility(View.INVISIBLE);
                        }

                        // 3. Handle labelThree (diceValue)
                        if (this.seatOccupied[this.diceValue]) {
                            labelThree.setText(Html.fromHtml(getMoverName(this.diceValue)));
                            labelThree.setVisibility(View.VISIBLE);
                        } else {
                            labelThree.setVisibility(View.INVISIBLE);
                        }

                        // 4. Handle labelFour (seat2Index)
                        if (this.seatOccupied[this.seat2Index]) {
                            labelFour.setText(Html.fromHtml(getMoverName(this.seat2Index)));
                            labelFour.setVisibility(View.VISIBLE);
                        } else {
                            labelFour.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }

                // "pv" is read with getDouble, so a missing value throws and skips everything
                // after this point.
                this.countdownProgress = (float) tableObj.getDouble("pv");

                // When a round number is present, the round label is shown and the bottom panel is
                // hidden and made unclickable. Without one, the panel is shown and clickable
                // again.
                if (tableObj.has("roundNo")) {
                    this.roundText.setText(getString(com.bros.block.R.string.round_placeholder, tableObj.optInt("roundNo")));
                    roundText.setVisibility(View.VISIBLE);
                    this.bottomPanel.setClickable(false);
                    this.bottomPanel.setVisibility(View.INVISIBLE);
                } else {
                    this.roundText.setVisibility(View.INVISIBLE);
                    this.bottomPanel.setClickable(true);
                    this.bottomPanel.setVisibility(View.VISIBLE);

                }

                this.balanceText.setText(DeviceUtils.formatBalance(this.countdownProgress, DeviceUtils.isTablet(this)));
                // Running round: occupancy is rebuilt only from players that have "dvp", their
                // pieces are moved, then the seat players are refreshed and the z-order is
                // applied. "tos" and "Timer" are required here.
                if (gameManager.tableStore.getTable().getStatus().contentEquals("RoundStarted")) {
                    Arrays.fill(seatOccupied, false);
                    final int turnSeat = tableObj.getInt("tos");
                    final int timerValue = tableObj.getInt("Timer");
                    for (int ui = 0; ui < players.length(); ui++) {
                        if (players.getJSONObject(ui).has("dvp")) {
                            final JSONArray arr = players.getJSONObject(ui).getJSONArray("dvp");
                            final int si = players.getJSONObject(ui).getInt("si");
                            seatOccupied[si] = true;
                            moveSeatPieces(arr, si);

                        }
                    }
                    refreshSeatPlayers(false);
                    applyZOrder(0, -1);

                    // The turn is restored only when more than 2 remains on the timer. The codes
                    // 300, 100, 200 and 400 select the seat0Index, seat2Index, seat1Index and
                    // diceValue positions. The dice and token calls below use the same code
                    // mapping.
                    if (timerValue > 2) {
                        pendingTimeLimit = timerValue;
                        logMessage("Kukri :: " + pendingTimeLimit);
                        if (turnSeat == this.seat0Index) {
                            setPlayerTurn(300, false, true);
                        } else if (turnSeat == this.seat2Index) {
                            setPlayerTurn(100, false, true);
                        } else if (turnSeat == this.seat1Index) {
                            setPlayerTurn(200, false, true);
                        } else if (turnSeat == this.diceValue) {
                            setPlayerTurn(400, false, true);
                        }
                    }


                    // Only players with a status "s" are handled. "TCount" defaults to 0 when
                    // absent.
                    for (int i = 0; i < players.length(); i++) {
                        if (players.getJSONObject(i).has("s")) {
                            final String status = players.getJSONObject(i).getString("s");
                            final int seatIndexx = players.getJSONObject(i).getInt("si");

                            int TCount = 0;
                            if (players.getJSONObject(i).has("TCount")) {
                                TCount = players.getJSONObject(i).getInt("TCount");
                            }

                            // "RD" players get their die value set and shown, and their tokens
                            // made clickable, at the matching position code. "dv" must be present.
                            if (status != null &&
                                    status.contentEquals("RD")) {
                                this.seatOccupied[seatIndexx] = true;
                                if (seatIndexx == this.seat0Index) {
                                    // This local diceValue is the die face from "dv". It hides the
                                    // field, so this.diceValue still names the fourth position's
                                    // seat.
                                    final int diceValue = players.getJSONObject(i).getInt("dv");
                                    setDiceValue(diceValue, seatIndexx);
                                    showDiceResult(300, diceValue);
                                    setupTokenClicks(300);
                                    playerTimeCounts.put(this.seat0Index, TCount);
                                } else if (seatIndexx == this.seat1Index) {
                                    final int diceValue = players.getJSONObject(i).getInt("dv");
                                    setDiceValue(diceValue, seatIndexx);
                                    showDiceResult(200, diceValue);
                                    setupTokenClicks(200);
                                    playerTimeCounts.put(this.seat1Index, TCount);
                                } else if (seatIndexx == this.seat2Index) {
                                    final int diceValue = players.getJSONObject(i).getInt("dv");
                                    setDiceValue(diceValue, seatIndexx);
                                    showDiceResult(100, diceValue);
                                    setupTokenClicks(100);
                                    playerTimeCounts.put(this.seat2Index, TCount);
                                } else if (seatIndexx == this.diceValue) {
                                    final int diceValue = players.getJSONObject(i).getInt("dv");
                                    setDiceValue(diceValue, seatIndexx);
                                    showDiceResult(400, diceValue);
                                    setupTokenClicks(400);
                                    playerTimeCounts.put(this.diceValue, TCount);
                                }
                            } else if (status != null &&
                                    status.contentEquals("p")) {
                                this.seatOccupied[seatIndexx] = true;
                                if (turnSeat == seatIndexx) {
                                    setDiceValue(players.getJSONObject(i).getInt("dv"), seatIndexx);
                                }
                            }

                            // Store the turn count for every seat that reports a status
                            if (seatIndexx == this.seat0Index) {
                                playerTimeCounts.put(this.seat0Index, TCount);
                            } else if (seatIndexx == this.seat1Index) {
                                playerTimeCounts.put(this.seat1Index, TCount);
                            } else if (seatIndexx == this.seat2Index) {
                                playerTimeCounts.put(this.seat2Index, TCount);
                            } else if (seatIndexx == this.diceValue) {
                                playerTimeCounts.put(this.diceValue, TCount);
                            }

                        }
                    }

                } else {
                    // Outside a running round, the occupied seats are counted. Example: maxSeats 4
                    // with two seats marked shows the waiting label, with invite text when
                    // invitePlayers is set.
                    int charctr = 0;
                    for (boolean joinee : seatOccupied) {
                        if (joinee) {
                            charctr++;
                        }
                    }
                    if (charctr < this.maxSeats) {
                        loadingLabel.setVisibility(View.VISIBLE);
                        if (this.invitePlayers) {
                            loadingLabel.setText(com.bros.block.R.string.invite_other_players_to_play_game);
                        } else {
                            loadingLabel.setText(com.bros.block.R.string.waiting_for_players);
                        }
                    } else {
                        loadingLabel.setVisibility(View.GONE);
                    }
                }
                logMessage("_CHECKING ON REJOIN 1 :: " + invitePlayers + " isUserRejoin " + isUserRejoin + " " + gameManager.tableStore.getTable().getPlayerCount());
                // When rejoining with a non-empty table status, each of the three positions other
                // than the user's whose seat is empty is cleared. isGameRunning is true only when
                // more than one player is present and the status is "RoundStarted".
                if (this.isUserRejoin) {
                    boolean isGameRunning = false;
                    if (gameManager.tableStore.getTable().getPlayerCount() > 1 && gameManager.tableStore.getTable().getStatus().contentEquals("RoundStarted")) {
                        isGameRunning = true;
                    }
                    logMessage("_CHECKING ON REJOIN - TABLE STATUS 2 :: " + gameManager.tableStore.getTable().getStatus() + " " + isGameRunning);
                    if (!gameManager.tableStore.getTable().getStatus().contentEquals("")) {
                        logMessage("_CHECKING ON REJOIN - ACTIVE PLAYER 3 :: " + this.seatOccupied[this.diceValue] + " " + this.seatOccupied[this.seat2Index] + " " + this.seatOccupied[this.seat1Index]);
                        if (!this.seatOccupied[this.diceValue]) {
                            this.clearTeamSeats(this.diceValue, isGameRunning);
                        }
                        if (!this.seatOccupied[this.seat2Index]) {
                            this.clearTeamSeats(this.seat2Index, isGameRunning);
                        }
                        if (!this.seatOccupied[this.seat1Index]) {
                            this.clearTeamSeats(this.seat1Index, isGameRunning);
                        }
                    }
                } else {
                    // Outside a rejoin, all four avatars become clickable.
                    logMessage("Enable Profile View");
                    this.playerThreeAvatar.setClickable(true);
                    this.playerOneAvatar.setClickable(true);
                    this.playerFourAvatar.setClickable(true);
                    this.playerTwoAvatar.setClickable(true);
                }

            } else {
                // A failed reply stores the server's "errorCode" and "msg" (both required) before
                // loadTableStatus runs.
                ErrorLogger.logMessage("GTI Failed");
                gameManager.errorCode = response.getInt("errorCode");
                gameManager.errorMessage = response.getString("msg");
                this.loadTableStatus();
            }
            // This runs after both branches, so after a failed reply it uses the isUserRejoin
            // value left from the previous load. The scores are refreshed for all four position
            // codes.
            if (this.isUserRejoin) {
                this.updateTeamScore(300);
                this.updateTeamScore(400);
                this.updateTeamScore(100);
                this.updateTeamScore(200);
            }

        } catch (final Exception e) {
            // Any uncaught exception ends the update at that point. UI changes already made before
            // it stay in place.
            ErrorLogger.logException(e);
        }
    }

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

    public final void handleGameResult(String messageData, String message) {
        // Timers, handlers and queued actions are stopped before anything is parsed, so the game
        // is treated as over even when the payload is malformed or has no data.
        releaseResources();
        showWaitMessage(message);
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
        return timeout <= 0 ? diceRoller.getSlowTableTimer() : timeout;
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
                processLaunchIntent();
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
            int endLeft = getAbsoluteLeft(destRow5Images[2]);
            int endTop = getAbsoluteTop(destRow5Images[2]);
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
        if (seatOccupied[diceValue]) {
            int x = getAbsoluteLeft(playerThreeAvatar) + playerThreeAvatar.getWidth() / 2;
            int y = getAbsoluteTop(playerThreeAvatar) + playerThreeAvatar.getHeight() / 2;
            TranslateAnimation[] animationSecond = new TranslateAnimation[8];
            int endLeft = getAbsoluteLeft(destRow5Images[2]);
            int endTop = getAbsoluteTop(destRow5Images[2]);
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
            int endLeft = getAbsoluteLeft(destRow5Images[2]);
            int endTop = getAbsoluteTop(destRow5Images[2]);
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
            int endLeft = getAbsoluteLeft(destRow5Images[2]);
            int endTop = getAbsoluteTop(destRow5Images[2]);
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
        getUiHandler().postDelayed(() -> {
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
                getAbsoluteLeft(destRow5Images[2]);
                int halfWidth = destRow5Images[2].getWidth() / 2;
                getAbsoluteTop(destRow5Images[2]);
                int halfHeight = destRow5Images[2].getHeight() / 2;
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
            if (seatOccupied[diceValue]) {
                for (PlayerSeat piece : team400Players) {
                    if (piece != null && piece.getId() == pieceId) {
                        return bluePlayers.get(piece.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[seat0Index]) {
                for (PlayerSeat piece : team300Players) {
                    if (piece != null && piece.getId() == pieceId) {
                        return bottomLeftSeats.get(piece.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[seat1Index]) {
                for (PlayerSeat piece : team200Players) {
                    if (piece != null && piece.getId() == pieceId) {
                        return bottomRightSeats.get(piece.getCurrentPosition());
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
        Handler sharedHandler = GamePlaySuperActivity.gameHandler;
        if (sharedHandler != null) {
            sharedHandler.removeCallbacksAndMessages(null);
            GamePlaySuperActivity.gameHandler = null;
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
                    destRow1Images[finishedCount].setBackgroundResource(com.bros.block.R.drawable.destiny_yellow);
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
                    destRow2Images[finishedCount].setBackgroundResource(com.bros.block.R.drawable.destiny_blue);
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
                    destRow3Images[finishedCount].setBackgroundResource(com.bros.block.R.drawable.destiny_red);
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
                    destRow4Images[finishedCount].setBackgroundResource(com.bros.block.R.drawable.destiny_green);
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
                    submitPlayRequest(profile);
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

    /*
     * Places tokens on a board of four paths. When a token lands on a node, playTurn decides whether
     * it stacks there or removes a single token of another path from the same node, then re-stacks,
     * re-orders drawing and plays a sound. Each path is a list of PathNode chosen by a turn code: 100
     * is leftTrack, 200 is bottomRightSeats, 300 is bottomLeftSeats and 400 is bluePlayers. initPath
     * places a seat's pieces once, then re-stacks every occupied node of that seat's path. Sounds
     * depend on the flags isMoving, boardReady and isStopped and on the foreground check, as they
     * stand when each call runs.
     */

    /*
     * Screen that also listens for clicks and game events; the four PathNode lists and the seat-index
     * fields are the board state that playTurn and initPath read and change.
     */

    /**
     * turnValue picks the mover's path and indexValue the node it reached. Any other turnValue
     * skips every branch and goes straight to the final re-stack and z-order calls. Example:
     * turnValue 300 and indexValue 5, where bottomLeftSeats[5] can kill and holds one token, and
     * leftTrack[12] equals it and holds token 7. kukriArray becomes [7] and idx becomes 12, so
     * removePlayerAnimated(7, 12) runs and the kill sound plays if the app is in the foreground
     * and not moving.
     */
    public void playTurn(int turnValue, int indexValue) {
        
        // Dumps the mover's turn and all four paths before anything changes.
        logMessage("AAAAA Player Turn => " + turnValue + " at " + indexValue);
        logMessage("AAAAA threePath => " + leftTrack.toString());
        logMessage("AAAAA onePath => " + bottomLeftSeats.toString());
        logMessage("AAAAA twoPath => " + bluePlayers.toString());
        logMessage("AAAAA fourPath => " + bottomRightSeats.toString());

        // isKukri records that one token of another path was removed. kukriArray gathers every
        // token on matching nodes of the other paths. idx keeps the index of the last matching
        // node, which is the index passed to removePlayerAnimated.
        boolean isKukri = false;
        ArrayList<Integer> kukriArray = new ArrayList<>();
        int idx = -1;

        if (turnValue == 100) {

            logMessage("QQQ THREE TEAM ::::::::::::: " + leftTrack.get(indexValue).isCanKill());

            // A node that cannot kill, or that already holds two or more tokens, is a place to
            // stack: the token is arranged and z-ordered there, and the method returns without
            // looking at the other paths.
            if (!leftTrack.get(indexValue).isCanKill() || leftTrack.get(indexValue).getPlayers().size() >= 2) {
                arrangeKukriAtSamePlace(turnValue, indexValue, false);
                applyZOrder(indexValue, turnValue);
                // The safe sound here also needs boardReady, no move in progress, and indexValue
                // other than 1.
                if ((!leftTrack.get(indexValue).isCanKill() || leftTrack.get(indexValue).getPlayers().size() >= 2) && boardReady && !isMoving && indexValue != 1) {
                    SoundPlayer.playSafeSound();
                }
                return;
            } else {

                // Searches each of the other three paths in full, because a shared node can sit at
                // a different index in another list.
                for (int i = 0; i < bottomLeftSeats.size(); i++) {
                    if (leftTrack.get(indexValue).equals(bottomLeftSeats.get(i))) {
                        for (int j = 0; j < bottomLeftSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomLeftSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bluePlayers.size(); i++) {
                    if (leftTrack.get(indexValue).equals(bluePlayers.get(i))) {
                        for (int j = 0; j < bluePlayers.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bluePlayers.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bottomRightSeats.size(); i++) {
                    if (leftTrack.get(indexValue).equals(bottomRightSeats.get(i))) {
                        for (int j = 0; j < bottomRightSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomRightSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                // Exactly one token from other paths is removed. Two or more are left in place and
                // only the safe sound may play. None means nothing is removed and the mover is
                // stacked below.
                if (kukriArray.size() == 1) {
                    removePlayerAnimated(kukriArray.get(0), idx);
                    isKukri = true;
                } else if (kukriArray.size() > 1) {
                    if (boardReady && !isMoving) {
                        if (indexValue != 1) {
                            SoundPlayer.playSafeSound();
                        }
                    }
                }
            }


        } else if (turnValue == 300) {

            // Same rule as the 100 branch, applied to bottomLeftSeats.
            if (!bottomLeftSeats.get(indexValue).isCanKill() || bottomLeftSeats.get(indexValue).getPlayers().size() >= 2) {
                arrangeKukriAtSamePlace(turnValue, indexValue, false);
                applyZOrder(indexValue, turnValue);
                if ((!bottomLeftSeats.get(indexValue).isCanKill() || bottomLeftSeats.get(indexValue).getPlayers().size() >= 2) && boardReady && !isMoving && indexValue != 1) {
                    SoundPlayer.playSafeSound();
                }
                return;
            } else {

                // Searches leftTrack, bluePlayers and bottomRightSeats, every path except the
                // mover's own.
                for (int i = 0; i < leftTrack.size(); i++) {
                    if (bottomLeftSeats.get(indexValue).equals(leftTrack.get(i))) {
                        for (int j = 0; j < leftTrack.get(i).getPlayers().size(); j++) {
                            kukriArray.add(leftTrack.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bluePlayers.size(); i++) {
                    if (bottomLeftSeats.get(indexValue).equals(bluePlayers.get(i))) {
                        for (int j = 0; j < bluePlayers.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bluePlayers.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bottomRightSeats.size(); i++) {
                    if (bottomLeftSeats.get(indexValue).equals(bottomRightSeats.get(i))) {
                        for (int j = 0; j < bottomRightSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomRightSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }
                logMessage("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU KUKRI ARRAY  ONE " + kukriArray.toString());

                if (kukriArray.size() == 1) {
                    removePlayerAnimated(kukriArray.get(0), idx);
                    isKukri = true;
                } else if (kukriArray.size() > 1) {
                    if (boardReady && !isMoving) {
                        if (indexValue != 1) {
                            SoundPlayer.playSafeSound();
                        }
                    }
                }
            }

        } else if (turnValue == 400) {

            // In this branch the early-return sound checks isMoving and indexValue but not
            // boardReady.
            if (!bluePlayers.get(indexValue).isCanKill() || bluePlayers.get(indexValue).getPlayers().size() >= 2) {
                arrangeKukriAtSamePlace(turnValue, indexValue, false);
                applyZOrder(indexValue, turnValue);
                if ((!bluePlayers.get(indexValue).isCanKill() || bluePlayers.get(indexValue).getPlayers().size() >= 2) && !isMoving && indexValue != 1) {
                    SoundPlayer.playSafeSound();
                }
                return;
            } else {

                for (int i = 0; i < leftTrack.size(); i++) {
                    if (bluePlayers.get(indexValue).equals(leftTrack.get(i))) {
                        for (int j = 0; j < leftTrack.get(i).getPlayers().size(); j++) {
                            kukriArray.add(leftTrack.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bottomLeftSeats.size(); i++) {
                    if (bluePlayers.get(indexValue).equals(bottomLeftSeats.get(i))) {
                        for (int j = 0; j < bottomLeftSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomLeftSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }


                for (int i = 0; i < bottomRightSeats.size(); i++) {
                    if (bluePlayers.get(indexValue).equals(bottomRightSeats.get(i))) {
                        for (int j = 0; j < bottomRightSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomRightSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                if (kukriArray.size() == 1) {
                    removePlayerAnimated(kukriArray.get(0), idx);
                    isKukri = true;
                } else if (kukriArray.size() > 1) {
                    // Here the foreground check takes the place of boardReady for the sound when
                    // two or more tokens are found.
                    if (isAppInForeground() && !isMoving) {
                        if (indexValue != 1) {
                            SoundPlayer.playSafeSound();
                        }
                    }
                }
            }

        } else if (turnValue == 200) {

            // For bottomRightSeats the early-return sound uses the foreground check in place of
            // boardReady.
            if (!bottomRightSeats.get(indexValue).isCanKill() || bottomRightSeats.get(indexValue).getPlayers().size() >= 2) {
                arrangeKukriAtSamePlace(turnValue, indexValue, false);
                applyZOrder(indexValue, turnValue);
                if ((!bottomRightSeats.get(indexValue).isCanKill() || bottomRightSeats.get(indexValue).getPlayers().size() >= 2) && isAppInForeground() && !isMoving && indexValue != 1) {
                    SoundPlayer.playSafeSound();
                }
                return;
            } else {

                for (int i = 0; i < leftTrack.size(); i++) {
                    if (bottomRightSeats.get(indexValue).equals(leftTrack.get(i))) {
                        for (int j = 0; j < leftTrack.get(i).getPlayers().size(); j++) {
                            kukriArray.add(leftTrack.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bottomLeftSeats.size(); i++) {
                    if (bottomRightSeats.get(indexValue).equals(bottomLeftSeats.get(i))) {
                        for (int j = 0; j < bottomLeftSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomLeftSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bluePlayers.size(); i++) {
                    if (bottomRightSeats.get(indexValue).equals(bluePlayers.get(i))) {
                        for (int j = 0; j < bluePlayers.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bluePlayers.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                if (kukriArray.size() == 1) {
                    removePlayerAnimated(kukriArray.get(0), idx);
                    isKukri = true;
                } else if (kukriArray.size() > 1) {
                    if (isAppInForeground() && !isMoving) {
                        if (indexValue != 1) {
                            SoundPlayer.playSafeSound();
                        }
                    }
                }
            }

        }

        // With no removal, the mover is stacked and re-ordered on its node. After a removal these
        // calls are skipped and only the kill sound may play.
        if (!isKukri) {

            arrangeKukriAtSamePlace(turnValue, indexValue, false);
            applyZOrder(indexValue, turnValue);

        } else {
            if (isAppInForeground() && !isMoving) {
                SoundPlayer.playKillSound();
            }
        }

    }

    /* True when this app's process is in the foreground and the screen is not stopped. */
    public final boolean isAppInForeground() {

        boolean isInForeground = false;

        try {

            // Lists the running processes. A null manager or a null list leaves the result false.
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses;
            if (am != null) {
                runningProcesses = am.getRunningAppProcesses();
            } else {
                runningProcesses = null;
            }
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

                    // A process counts only at foreground importance, and only if its package list
                    // holds this app's package.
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
            // A SecurityException during the query is logged, and the app is treated as not in the
            // foreground.
            ErrorLogger.logException(e);
        }
        // isStopped overrides the system answer, so sounds stay off while it is set even when the
        // process is in the foreground.
        return isInForeground && !isStopped;
    }

    /**
     * Places a seat's pieces from pieces once per seat, then stacks every occupied node of that
     * seat's path.
     */
    public final void initPath(int seat, JSONArray pieces) {
        // A null array becomes empty, and an empty array is filled with four zeros, so
        // moveSeatPieces always gets entries. The zeros are put into the caller's own array.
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
            // A seat that was already placed returns here with nothing changed. A seat outside 0
            // to 3 throws inside the try and is only logged.
            if (!pathInitialized[seat]) {
                moveSeatPieces(pieces, seat);

            } else {
                return;
            }

            // The branches are tested in order, so if two seat fields hold the same number, the
            // earlier branch wins.
            if (seat == seat0Index) {
                for (int i = 0; i < bottomLeftSeats.size(); i++) {
                    if (bottomLeftSeats.get(i).getPlayers().size() > 0) {
                        int turnValue = 300;
                        int indexValue = i;
                        arrangeKukriAtSamePlace(turnValue, indexValue, false);

                    }
                }
            } else if (seat == seat2Index) {
                for (int i = 0; i < leftTrack.size(); i++) {
                    if (leftTrack.get(i).getPlayers().size() > 0) {
                        int turnValue = 100;
                        int indexValue = i;
                        arrangeKukriAtSamePlace(turnValue, indexValue, false);

                    }
                }
            } else if (seat == seat1Index) {
                for (int i = 0; i < bottomRightSeats.size(); i++) {
                    if (bottomRightSeats.get(i).getPlayers().size() > 0) {
                        int turnValue = 200;
                        int indexValue = i;
                        arrangeKukriAtSamePlace(turnValue, indexValue, false);

                    }
                }
            } else if (seat == diceValue) {
                for (int i = 0; i < bluePlayers.size(); i++) {
                    if (bluePlayers.get(i).getPlayers().size() > 0) {
                        int turnValue = 400;
                        int indexValue = i;
                        arrangeKukriAtSamePlace(turnValue, indexValue, false);

                    }
                }
            }
            // applyZOrder runs once with arguments 0 and -1 after all the stacking, not once per
            // node.
            applyZOrder(0, -1);
            // Set last, so an exception anywhere above leaves the seat flag false, and a later
            // call can run the placement again.
            pathInitialized[seat] = true;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /*
     * Runs a four-team board table screen. It holds each team's four token seats, the screen
     * coordinates of each team's track, and the views that show players, progress, timers and token
     * buttons. When a seat empties, clearTeamSeats rebuilds that team's pieces and track, resets its
     * buttons and finish row, and turns the seat into a "left" marker or an open invite slot.
     * handleSeatUpdate records a newly seated player from a server JSON message into the current table
     * and applies it. The other methods set corner glows, stop the countdown display, report and
     * request leaving, and slide a panel, all through shared mutable fields and views that must
     * already be set before they run.
     */

    /*
     * Every field is public, so other code can read and change seats, coordinates and flags directly.
     * The seat and image arrays are final, but their elements are replaced whenever a seat is cleared.
     */

    // Resets the seat matching the given index: new pieces, pieces back at home,
    // a rebuilt path, and either a "left" tag or an open invite slot.
    public final void clearTeamSeats(int clearTeam, boolean didLeave) {
        // The branches below are tested in the order diceValue, seat2Index, seat1Index. If two of
        // those fields hold the same value, only the first matching team is cleared. A value that
        // matches none still hides the progress bars and runs the refresh and reorder at the end.
        logMessage("INVITE PROBLEM ::: removeUSerData ::::: " + clearTeam + " " + didLeave);

        // -1 only hides the four progress bars and leaves every corner background as it was.
        updateTeamCircles(-1);

        if (clearTeam == diceValue) {
            setUpPlayers(400);
            frameFive.setVisibility(View.INVISIBLE);
            // Fresh seat objects drop all state from the previous occupant's pieces. Ids 13 to 16
            // and team 400 are set on each one.
            team400Players[0] = new PlayerSeat(); team400Players[0].setId(13); team400Players[0].setTeam(400);
            team400Players[1] = new PlayerSeat(); team400Players[1].setId(14); team400Players[1].setTeam(400);
            team400Players[2] = new PlayerSeat(); team400Players[2].setId(15); team400Players[2].setTeam(400);
            team400Players[3] = new PlayerSeat(); team400Players[3].setId(16); team400Players[3].setTeam(400);
            blueTimer.setVisibility(View.INVISIBLE);
            int w = buttonWidth, h = buttonHeight;
            FrameLayout.LayoutParams lp;
            // Each button gets the shared size and is moved to its home slot. The slot values are
            // still the ones from before this call, because the loop below updates them
            // afterwards.
            lp = (FrameLayout.LayoutParams) team400Button1.getLayoutParams(); lp.width = w; lp.height = h;
            team400Button1.setX(blueSlot0X); team400Button1.setY(blueSlot0Y);
            lp = (FrameLayout.LayoutParams) team400Button2.getLayoutParams(); lp.width = w; lp.height = h;
            team400Button2.setX(blueSlot1X); team400Button2.setY(tokenWidth);
            lp = (FrameLayout.LayoutParams) team400Button3.getLayoutParams(); lp.width = w; lp.height = h;
            team400Button3.setX(blueSlot2X); team400Button3.setY(tokenHeight);
            lp = (FrameLayout.LayoutParams) team400Button4.getLayoutParams(); lp.width = w; lp.height = h;
            team400Button4.setX(blueSlot3X); team400Button4.setY(blueSlot3Y);
            // The buttons stay hidden after a clear, and nothing in this method shows them again.
            team400Button1.setVisibility(View.INVISIBLE);
            team400Button2.setVisibility(View.INVISIBLE);
            team400Button3.setVisibility(View.INVISIBLE);
            team400Button4.setVisibility(View.INVISIBLE);
            imageLoader.load(this, "", playerThreeAvatar);
            bluePlayers = new ArrayList<>();
            // every path point is offset by 43 before scaling to the screen
            float scale = 43.0f;
            for (int i = 0; i < pathPointsC.length; i++) {
                PathNode node = new PathNode();
                float sx = scaleToScreen(pathPointsC[i][0] + scale);
                // Y is scaled by the same ratio as X, sx / (x + 43). For a point (10, 20), x + 43
                // = 53 and y + 43 = 63, so if scaleToScreen(53) returned 106 the node lands at
                // (106, 126).
                float sy = sx * (pathPointsC[i][1] + scale) / (pathPointsC[i][0] + scale);
                node.setX(sx); node.setY(sy);
                bluePlayers.add(node);
                if (i == 1) {
                    // Node 1 becomes the shared home position of all four team-400 slots.
                    blueSlot0X = blueSlot1X = blueSlot2X = blueSlot3X = (int) sx;
                    blueSlot0Y = tokenWidth = tokenHeight = blueSlot3Y = (int) sy;
                }
            }
            // Indices 1, 14, 27, 40 and 9, 22, 35, 48 form two series 13 apart, and their nodes
            // get setCanKill(false). The list must hold at least 49 nodes, or get throws
            // IndexOutOfBoundsException.
            bluePlayers.get(1).setCanKill(false);  bluePlayers.get(9).setCanKill(false);
            bluePlayers.get(14).setCanKill(false); bluePlayers.get(22).setCanKill(false);
            bluePlayers.get(27).setCanKill(false); bluePlayers.get(35).setCanKill(false);
            bluePlayers.get(40).setCanKill(false); bluePlayers.get(48).setCanKill(false);
            // A departed player's seat is handed to InviteHelper.a with the "left" string.
            // Otherwise the seat shows the invite text and its avatar becomes clickable.
            if (didLeave) {
                InviteHelper.markSeatLeft(pieceView, playerThreeAvatar, boardImage, nameText2, getString(R.string.left));
            } else {
                // The same four marker views are hidden in every team's branch, not only the ones
                // belonging to this seat.
                bottomRightLeftTag.setVisibility(View.INVISIBLE); pieceView.setVisibility(View.INVISIBLE);
                chipViewThree.setVisibility(View.INVISIBLE); bottomLeftLeftTag.setVisibility(View.INVISIBLE);
                nameText2.setText(getString(R.string.invite)); playerThreeAvatar.setClickable(true);
            }
            for (int i = 0; i < 4; i++) destRow2Images[i].setBackgroundResource(R.drawable.destiny_empty);

        } else if (clearTeam == seat2Index) {
            // Team 100 follows the same steps as team 400: ids 1 to 4, home slots taken from
            // leftTrack node 1, and destRow3Images reset.
            setUpPlayers(100);
            frameFour.setVisibility(View.INVISIBLE);
            bottomRightProgress2.setVisibility(View.INVISIBLE);
            team100Players[0] = new PlayerSeat(); team100Players[0].setId(1); team100Players[0].setTeam(100);
            team100Players[1] = new PlayerSeat(); team100Players[1].setId(2); team100Players[1].setTeam(100);
            team100Players[2] = new PlayerSeat(); team100Players[2].setId(3); team100Players[2].setTeam(100);
            team100Players[3] = new PlayerSeat(); team100Players[3].setId(4); team100Players[3].setTeam(100);
            int w = buttonWidth, h = buttonHeight;
            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) team100Button1.getLayoutParams(); lp.width = w; lp.height = h;
            // team100Button1 goes to the third slot, and buttons 2 and 3 go to the first and
            // second. After one clear, all four slots hold the same point anyway.
            team100Button1.setX(mainTokenX3); team100Button1.setY(mainTokenY3);
            lp = (FrameLayout.LayoutParams) team100Button2.getLayoutParams(); lp.width = w; lp.height = h;
            team100Button2.setX(mainTokenX1); team100Button2.setY(mainTokenY1);
            lp = (FrameLayout.LayoutParams) team100Button3.getLayoutParams(); lp.width = w; lp.height = h;
            team100Button3.setX(mainTokenX2); team100Button3.setY(mainTokenY2);
            lp = (FrameLayout.LayoutParams) team100Button4.getLayoutParams(); lp.width = w; lp.height = h;
            team100Button4.setX(mainTokenX4); team100Button4.setY(mainTokenY4);
            team100Button1.setVisibility(View.INVISIBLE); team100Button2.setVisibility(View.INVISIBLE);
            team100Button3.setVisibility(View.INVISIBLE); team100Button4.setVisibility(View.INVISIBLE);
            imageLoader.load(this, "", playerFourAvatar);
            leftTrack = new ArrayList<>();
            float scale = 43.0f;
            for (int i = 0; i < pathPointsA.length; i++) {
                PathNode node = new PathNode();
                float sx = scaleToScreen(pathPointsA[i][0] + scale);
                float sy = sx * (pathPointsA[i][1] + scale) / (pathPointsA[i][0] + scale);
                node.setX(sx); node.setY(sy);
                leftTrack.add(node);
                if (i == 1) {
                    mainTokenX3 = mainTokenX1 = mainTokenX2 = mainTokenX4 = (int) sx;
                    mainTokenY3 = mainTokenY1 = mainTokenY2 = mainTokenY4 = (int) sy;
                }
            }
            leftTrack.get(1).setCanKill(false);  leftTrack.get(9).setCanKill(false);
            leftTrack.get(14).setCanKill(false); leftTrack.get(22).setCanKill(false);
            leftTrack.get(27).setCanKill(false); leftTrack.get(35).setCanKill(false);
            leftTrack.get(40).setCanKill(false); leftTrack.get(48).setCanKill(false);
            if (didLeave) {
                InviteHelper.markSeatLeft(chipViewThree, playerFourAvatar, inviteIcon3, nameText3, getString(R.string.left));
            } else {
                bottomRightLeftTag.setVisibility(View.INVISIBLE); pieceView.setVisibility(View.INVISIBLE);
                chipViewThree.setVisibility(View.INVISIBLE); bottomLeftLeftTag.setVisibility(View.INVISIBLE);
                nameText3.setText(getString(R.string.invite));
                nameText3.setVisibility(View.VISIBLE); inviteIcon3.setVisibility(View.VISIBLE);
                playerFourAvatar.setClickable(true);
            }
            for (int i = 0; i < 4; i++) destRow3Images[i].setBackgroundResource(R.drawable.destiny_empty);

        } else if (clearTeam == seat1Index) {
            // Team 200 follows the same steps: ids 5 to 8, home slots taken from bottomRightSeats
            // node 1, and destRow4Images reset.
            setUpPlayers(200);
            boardFrame.setVisibility(View.INVISIBLE);
            bottomRightTimer.setVisibility(View.INVISIBLE);
            team200Players[0] = new PlayerSeat(); team200Players[0].setId(5); team200Players[0].setTeam(200);
            team200Players[1] = new PlayerSeat(); team200Players[1].setId(6); team200Players[1].setTeam(200);
            team200Players[2] = new PlayerSeat(); team200Players[2].setId(7); team200Players[2].setTeam(200);
            team200Players[3] = new PlayerSeat(); team200Players[3].setId(8); team200Players[3].setTeam(200);
            int w = buttonWidth, h = buttonHeight;
            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) team200Button1.getLayoutParams(); lp.width = w; lp.height = h;
            team200Button1.setX(greenSlot0X); team200Button1.setY(greenSlot0Y);
            lp = (FrameLayout.LayoutParams) team200Button2.getLayoutParams(); lp.width = w; lp.height = h;
            team200Button2.setX(greenSlot1X); team200Button2.setY(greenSlot1Y);
            lp = (FrameLayout.LayoutParams) team200Button3.getLayoutParams(); lp.width = w; lp.height = h;
            team200Button3.setX(greenSlot2X); team200Button3.setY(greenSlot2Y);
            lp = (FrameLayout.LayoutParams) team200Button4.getLayoutParams(); lp.width = w; lp.height = h;
            // The fourth team-200 button takes its X from boardWidth, which the loop below sets
            // along with the three green X slots.
            team200Button4.setX(boardWidth); team200Button4.setY(greenSlot3Y);
            team200Button1.setVisibility(View.INVISIBLE); team200Button2.setVisibility(View.INVISIBLE);
            team200Button3.setVisibility(View.INVISIBLE); team200Button4.setVisibility(View.INVISIBLE);
            imageLoader.load(this, "", playerTwoAvatar);
            bottomRightSeats = new ArrayList<>();
            float scale = 43.0f;
            for (int i = 0; i < homeTrackPoints.length; i++) {
                PathNode node = new PathNode();
                float sx = scaleToScreen(homeTrackPoints[i][0] + scale);
                float sy = sx * (homeTrackPoints[i][1] + scale) / (homeTrackPoints[i][0] + scale);
                node.setX(sx); node.setY(sy);
                bottomRightSeats.add(node);
                if (i == 1) {
                    greenSlot0X = greenSlot1X = greenSlot2X = boardWidth = (int) sx;
                    greenSlot0Y = greenSlot1Y = greenSlot2Y = greenSlot3Y = (int) sy;
                }
            }
            bottomRightSeats.get(1).setCanKill(false);  bottomRightSeats.get(9).setCanKill(false);
            bottomRightSeats.get(14).setCanKill(false); bottomRightSeats.get(22).setCanKill(false);
            bottomRightSeats.get(27).setCanKill(false); bottomRightSeats.get(35).setCanKill(false);
            bottomRightSeats.get(40).setCanKill(false); bottomRightSeats.get(48).setCanKill(false);
            if (didLeave) {
                logMessage("INVITE PROBLEM ::::: 666 ");
                InviteHelper.markSeatLeft(bottomRightLeftTag, playerTwoAvatar, bottomRightSkipInfo, bottomRightName, getString(R.string.left));
            } else {
                logMessage("INVITE PROBLEM ::::: 555 ");
                bottomRightLeftTag.setVisibility(View.INVISIBLE); pieceView.setVisibility(View.INVISIBLE);
                chipViewThree.setVisibility(View.INVISIBLE); bottomLeftLeftTag.setVisibility(View.INVISIBLE);
                bottomRightName.setText(getString(R.string.invite));
                bottomRightName.setVisibility(View.VISIBLE);
                bottomRightSkipInfo.setVisibility(View.VISIBLE);
                playerTwoAvatar.setClickable(true);
            }
            for (int i = 0; i < 4; i++) destRow4Images[i].setBackgroundResource(R.drawable.destiny_empty);
        }

        // This runs after every branch, and also when no branch matched, so the seat views and
        // their ordering are always rebuilt from the updated arrays.
        refreshSeatPlayers(true);
        applyZOrder(0, -1);
    }

    // Stores the seat info of a server message in the current table and applies it.
    public final void handleSeatUpdate(String eventData) {
        // A parse error or a missing key, from "flag" to "si", lands in the catch and is only
        // logged, so nothing is stored or applied.
        try {
            JSONObject event = new JSONObject(eventData);
            // A false flag skips the message without any effect.
            if (event.getBoolean("flag")) {

                int seatNumber = event.getJSONObject("data").getInt("si");
                // The seat record holds si as the seat number, jt as gameManager.toServerTime applied to the
                // current time, s as an empty string, and ui as the raw player data.
                JSONObject player = new JSONObject();
                JSONObject playerData = event.getJSONObject("data");
                player.put("si",seatNumber);
                player.put("jt", gameManager.toServerTime(System.currentTimeMillis()));
                player.put("s","");
                player.put("ui",playerData);
                // With no current table the record is not stored, but applyGameResult still runs
                // with the player data.
                if (gameManager.tableStore.getTable() != null) {
                    gameManager.tableStore.getTable().getSeats().put(seatNumber
                            , player);
                }
                applyGameResult(playerData);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    // Hides the four progress bars and, for a team key, makes that team's corner glow.
    public final void updateTeamCircles(int key) {
        // key -1 = only hide the progress bars
        // key 100 = red glow
        // key 200 = green glow
        // key 300 = yellow glow
        // key 400 = blue glow
        if(key != -1){
            // Every known key hides all four bars, then gives exactly one corner its glow drawable
            // and resets the other three to plain, so any earlier glow is cleared. A key other
            // than -1, 100, 200, 300 or 400 falls through the switch and changes nothing, not even
            // the bars.
            switch (key) {
                case 100:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    progressBarC.setVisibility(View.GONE);
                    progressBarB.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueCircle.setBackgroundResource(R.drawable.bg_circle_blue);
                    layoutTwo.setBackgroundResource(R.drawable.bg_circle_red_glow);
                    break;
                case 200:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    progressBarC.setVisibility(View.GONE);
                    progressBarB.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_glow);
                    blueCircle.setBackgroundResource(R.drawable.bg_circle_blue);
                    layoutTwo.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
                case 300:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    progressBarC.setVisibility(View.GONE);
                    progressBarB.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_glow);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueCircle.setBackgroundResource(R.drawable.bg_circle_blue);
                    layoutTwo.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
                case 400:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    progressBarC.setVisibility(View.GONE);
                    progressBarB.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueCircle.setBackgroundResource(R.drawable.bg_circle_blue_glow);
                    layoutTwo.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
            }
        }else{
            // This matches the first four steps of every case, without touching any background.
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            progressBarC.setVisibility(View.GONE);
            progressBarB.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the countdown only if one was created, since the field may still be null. It then
     * hides the dice frame and clears the label's text as well as hiding it, so the label is empty
     * the next time it is shown.
     */
    public final void hideCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        diceFrame.setVisibility(View.GONE);
        loadingLabel.setVisibility(View.INVISIBLE);
        loadingLabel.setText("");
    }

    // Logs the leave event and asks the server to leave the table.
    public final void leaveTable() {
        // The analytics event is pushed first, before the table check, so it goes out even when
        // the leave request is never built.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("un", UserSession2.getUserName());
        hashMap.put("uid", UserSession2.getUserId());
        hashMap.put("app_version", 201);
        hashMap.put("packageName", "com.example.boardgame");
        hashMap.put("SerialNumber", UserSession2.getSerialNumber());

        // The event is pushed through the analytics object returned for this screen, under the
        // event key held in AnalyticsManager.getInstance().leaveTableEvent.
        AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().leaveTableEvent, hashMap);

        logMessage("Leave Table Called ===== ");
        JSONObject jSONObject = new JSONObject();
        try {
            // When the user is seated, OnSeat is 1 and the seat index from getSeatIndex(uid) is added as si.
            // An unseated user sends OnSeat 0 with no si.
            if (gameManager.tableStore.getTable() != null) {
                jSONObject.put("OnSeat", gameManager.tableStore.getTable().isOnSeat() ? 1 : 0);
                jSONObject.put("client_left", 1);
                jSONObject.put("uid", UserSession2.getUserId());
                if (gameManager.tableStore.getTable().isOnSeat()) {
                    jSONObject.put("si", gameManager.tableStore.getTable().getSeatIndex(UserSession2.getUserId()));
                }
                // showProgress receives the please_wait string, and the request is then handed to
                // AnalyticsLogger.send with the code "LT". This path calls neither releaseResources
                // nor navigateBack.
                showProgress(getResources().getString(R.string.please_wait));
                AnalyticsLogger.send(jSONObject, "LT");
            } else {
                // With no table to leave, local cleanup runs at once through releaseResources and
                // then navigateBack.
                releaseResources();
                navigateBack();
            }
        } catch (JSONException e2) {
            // A JSONException falls back to the same local cleanup. Any other exception is only
            // logged and leaves the screen as it was.
            ErrorLogger.logException(e2);
            releaseResources();
            navigateBack();
        } catch (Exception e3) {
            ErrorLogger.logException(e3);
        }
    }

    // Slides the panel in or out, from the top or the bottom.
    public final void animatePopup(boolean show) {
        // gameStarted changes before the animation begins, so it reflects the requested state, not
        // the finished one.
        if (show) {
            gameStarted = true;
            // animating chooses between the top and bottom variants of the slide-in and, below,
            // the slide-out animations.
            int resId = animating ? R.anim.pop_up_in_top : R.anim.pop_up_in_bottom;
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), resId);
            handPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    // The overlay root becomes visible as the slide-in starts, so it is on screen
                    // for the whole animation.
                    getOverlayRoot(PlayingScreen.this).setVisibility(View.VISIBLE);
                }
                @Override public void onAnimationEnd(Animation animation) {
                    getOverlayRoot(PlayingScreen.this).clearAnimation();
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            // The flag drops to false at once, even though the panel remains visible until the
            // slide-out finishes.
            gameStarted = false;
            int resId = animating ? R.anim.pop_up_out_top : R.anim.pop_up_out_bottom;
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), resId);
            handPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    // When hiding, the overlay root stays visible through the slide-out and is set
                    // to GONE only when it ends. It is then cleared of its animation.
                    getOverlayRoot(PlayingScreen.this).setVisibility(View.GONE);
                    getOverlayRoot(PlayingScreen.this).clearAnimation();
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /*
     * Runs a four-seat board game screen: it builds each seat's on-screen track, animates dice rolls,
     * and reacts to a server message that a player left. initBoardPaths turns four fixed coordinate
     * tables into screen-scaled PathNode lists, marks capture-free cells, and sets each seat's token
     * start fields from the second node of its list. rollDiceForPlayer picks a dice view from a seat
     * code, plays the roll animation, and after rotateDiceTime ms on the UI handler passes the chosen
     * face to onDiceRolled. handlePlayerLeft updates the shared per-seat arrays and the GameManager
     * table, then either leaves for the lobby or frees one seat and may end the game.
     */

    /*
     * Acts as its own click listener and as the GameEventListener, so game callbacks and view clicks
     * both land on the per-seat arrays and timers declared below.
     */

    /**
     * Seat codes 100, 200, 300 and 400 each select one dice view; any other code does nothing. The
     * face comes from getDiceIndex, which is called now, and getDiceFace, which is called when the
     * delayed callback runs.
     */
    public final void rollDiceForPlayer(int seatCode) {
        logMessage("rotateDiceTime : " + rotateDiceTime);
        int diceIndex = getSeatFromCode(seatCode);
        // Seat 300 is the only branch that keeps its click listener, logs the "RC" analytics event
        // and null-checks the animation and view before stopping them.
        if (seatCode == 300) {
            bottomLeftDice.setBackgroundResource(com.bros.block.R.drawable.roll_common_dice);
            diceAnimation2 = (AnimationDrawable) bottomLeftDice.getBackground();
            diceAnimation2.start();
            AnalyticsLogger.logEvent(new JSONObject(), "RC");
            // The callback runs on the UI handler after rotateDiceTime ms (400 by default), so the
            // roll is visible before onDiceRolled receives the face.
            getUiHandler().postDelayed(() -> {
                AnimationDrawable animation = this.diceAnimation2;
                if (animation != null && animation.isRunning()) {
                    this.diceAnimation2.stop();
                }
                ImageView view = bottomLeftDice;
                if (view != null && view.getAnimation() != null) {
                    bottomLeftDice.clearAnimation();
                }
                showDiceResult(300, getDiceValue(diceIndex));
            }, rotateDiceTime);
        } else if (seatCode == 100) {
            // The click listener is removed before the animation starts, so the same dice cannot
            // be tapped again during the roll.
            dice3View.setOnClickListener(null);
            dice3View.setBackgroundResource(com.bros.block.R.drawable.roll_common_dice);
            diceAnimation2 = (AnimationDrawable) dice3View.getBackground();
            diceAnimation2.start();
            getUiHandler().postDelayed(() -> {
                // This reads the diceAnimation2 field when the callback fires, so it stops
                // whichever animation the field holds at that moment.
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (dice3View.getAnimation() != null) {
                    dice3View.clearAnimation();
                }
                showDiceResult(100, getDiceValue(diceIndex));
            }, rotateDiceTime);
        } else if (seatCode == 200) {
            bottomRightDice.setOnClickListener(null);
            bottomRightDice.setBackgroundResource(com.bros.block.R.drawable.roll_common_dice);
            diceAnimation2 = (AnimationDrawable) bottomRightDice.getBackground();
            diceAnimation2.start();
            getUiHandler().postDelayed(() -> {
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (bottomRightDice.getAnimation() != null) {
                    bottomRightDice.clearAnimation();
                }
                showDiceResult(200, getDiceValue(diceIndex));
            }, rotateDiceTime);
        } else if (seatCode == 400) {
            diamondDice.setOnClickListener(null);
            diamondDice.setBackgroundResource(com.bros.block.R.drawable.roll_common_dice);
            diceAnimation2 = (AnimationDrawable) diamondDice.getBackground();
            diceAnimation2.start();
            getUiHandler().postDelayed(() -> {
                if (diceAnimation2.isRunning()) {
                    diceAnimation2.stop();
                }
                if (diamondDice.getAnimation() != null) {
                    diamondDice.clearAnimation();
                }
                showDiceResult(400, getDiceValue(diceIndex));
            }, rotateDiceTime);
        }
    }

    /**
     * Handles a player-left message whose payload is under "data". The table's player count is
     * reduced first for any leaver; after that, the flow splits on whether "uid" matches the
     * current user. Any exception, including a bad "si" index, is logged, and steps already done
     * are not undone.
     */
    public final void handlePlayerLeft(String jsonData) {
        try {
            if (gameManager.tableHolder.getTable() != null) {
                gameManager.tableHolder.getTable().setPlayerCount(gameManager.tableHolder.getTable().getPlayerCount() - 1);
            }
            JSONObject payload = new JSONObject(jsonData).getJSONObject("data");

            // "si" is optional here; when present, that seat's path must be set up again before it
            // is used.
            if (payload.has("si")) {
                pathInitialized[payload.getInt("si")] = false;
            }

            // optString returns an empty string when "uid" is absent, so a message without a uid
            // always takes the other-player branch.
            if (payload.optString("uid").equals(UserSession2.current.getUserId())) {
                canMoveToken = false;
                resetGame();

                // Both flags are set on GameManager before it is cleared below; GameManager is a
                // shared instance, so code that reads these flags later can still see why the user
                // left.
                if (payload.has("auto") && payload.getInt("auto") == 1) {
                    gameManager.autoLeft = true;
                }

                if (payload.optBoolean("ownerLeft", false)) {
                    gameManager.ownerLeft = true;
                }

                // Timers and every pending UI handler message are cancelled before resources are
                // released, so delayed dice callbacks cannot run against a screen that is being
                // torn down.
                if (turnTimer != null) {
                    turnTimer.cancel();
                    turnTimer = null;
                }

                if (GamePlaySuperActivity.gameHandler != null) {
                    GamePlaySuperActivity.gameHandler.removeCallbacksAndMessages(null);
                }

                if (gameManager.tableHolder.getTable() != null) {
                    gameManager.tableHolder.setTable(null);
                }

                releaseResources();

                if (finishedGameId != -1) {
                    GameTimerUtils.removeGame(finishedGameId);
                }

                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing lobby and removes the activities
                // above it instead of stacking another lobby.
                Intent lobbyIntent = DeviceUtils.getLobbyIntent(this);
                lobbyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                openActivity(lobbyIntent, true);

                // GameManager is cleared only after the lobby has been opened, because the steps
                // above still read its table holder.
                gameManager.clear();
            } else {
                // The seat can only be cleared when both the seat index and the leaver's id are
                // known.
                if (payload.has("si") && payload.has("uid")) {
                    JSONObject emptyObj = new JSONObject();
                    int seatIndex = payload.getInt("si");

                    // The turn timer is cancelled only if the leaving seat held the dice; a timer
                    // running for another seat's turn keeps going.
                    if (diceHeld[seatIndex] && turnTimer != null) {
                        turnTimer.cancel();
                        turnTimer = null;
                    }

                    diceHeld[seatIndex] = false;
                    seatOccupied[seatIndex] = false;

                    // The seat JSON is emptied only if it still names the leaving user, so a seat
                    // already given to someone else is not wiped.
                    if (gameManager.tableHolder.getTable().getSeats().getJSONObject(seatIndex).length() > 0) {
                        JSONObject activePlayer = gameManager.tableHolder.getTable().getSeats().getJSONObject(seatIndex);
                        String activeUserId = activePlayer.getJSONObject("ui").getString("_id");
                        String leavingUserId = payload.getString("uid");

                        if (activeUserId.equals(leavingUserId)) {
                            gameManager.tableHolder.getTable().getSeats().put(seatIndex, emptyObj);
                        }
                    }

                    // Example: with seatOccupied [true, true, false, false], seat 1 leaves, the
                    // array becomes [true, false, false, false], the count is 1 and the
                    // end-of-game branch below runs.
                    int occupiedCount = 0;
                    for (boolean s : seatOccupied) {
                        if (s) occupiedCount++;
                    }

                    // A missing "tbStatus" counts as active; only an empty status string stops the
                    // game from ending here.
                    boolean hasActive = true;
                    if (payload.has("tbStatus")) {
                        String status = payload.getString("tbStatus");
                        hasActive = !status.equals("");
                    }

                    // With at most one occupied seat left, the countdown is stopped, rolling is
                    // enabled and the game is marked as ended before the message is shown.
                    if (occupiedCount <= 1 && hasActive) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        setRollEnabled(true);
                        showMessage(getString(com.bros.block.R.string.other_player_left_the_game));
                        gameEnded = true;
                    }

                    // isLeft is false unless the payload has the key and its value is true.
                    boolean isLeft = payload.has("isLeft") && payload.getBoolean("isLeft");

                    logMessage("Remove Self USer Data");

                    // This runs for every leaving opponent, whether or not the game ended above.
                    clearTeamSeats(seatIndex, isLeft);
                }
            }
        } catch (Exception ex) {
            // Parsing errors and missing keys end up here; they are only logged, and no UI is
            // changed.
            ErrorLogger.log(ex);
        }
    }

    /**
     * Builds four 58-node track lists. Each list starts at a different cell of the shared outer
     * loop and ends in its own home column, for example pathA runs up x = 320 and pathPointsC runs
     * right along y = 290. Every raw point is shifted by 43 and scaled the same way, and the same
     * capture-free indices are applied to each list.
     */
    public final void initBoardPaths() {

        // This is a static flag on PlayerSeat, so it is set for every seat object, not only for
        // this screen.
        PlayerSeat.LUDO_MODE = true;
        // pathA is local, unlike the other three tables, and is used only to build
        // bottomLeftSeats.
        float[][] pathA = {
                {272, 608}, {272, 562}, {272, 516}, {272, 470}, {272, 424}, {272, 380},
                {228, 336}, {182, 336}, {136, 336}, {90, 336}, {45, 336}, {-1, 336},
                {-1, 290}, {-1, 242},
                {44, 242}, {90, 242}, {136, 242}, {182, 242}, {226, 242},
                {272, 192}, {272, 146}, {272, 100}, {272, 56}, {272, 10}, {272, -36},
                {320, -36}, {368, -36},
                {368, 10}, {368, 56}, {368, 102}, {368, 148}, {368, 194},
                {414, 240}, {460, 240}, {506, 240}, {550, 240}, {596, 240}, {642, 240},
                {642, 288}, {642, 334},
                {596, 334}, {550, 334}, {504, 334}, {460, 334}, {414, 334},
                {368, 380}, {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {320, 564}, {320, 518}, {320, 472}, {320, 426}, {320, 380}, {320, 334}
        };
        homeTrackPoints = new float[][]{
                {642, 334}, {596, 334}, {550, 334}, {504, 334}, {460, 334}, {414, 334},
                {368, 380}, {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {272, 608}, {272, 562}, {272, 516}, {272, 470}, {272, 424},
                {272, 380}, {228, 336}, {182, 336}, {136, 336}, {90, 336}, {45, 336},
                {-1, 336}, {-1, 290}, {-1, 242}, {44, 242}, {90, 242}, {136, 242},
                {182, 242}, {226, 242}, {272, 192}, {272, 146}, {272, 100}, {272, 56},
                {272, 10}, {272, -36},
                {320, -36}, {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148},
                {368, 194}, {414, 240}, {460, 240}, {506, 240}, {550, 240}, {596, 240},
                {642, 240},
                {642, 288}, {596, 288}, {550, 288}, {504, 288}, {458, 288}, {414, 288}, {368, 288}
        };
        pathPointsC = new float[][]{
                {-1, 242}, {44, 242}, {90, 242}, {136, 242}, {182, 242}, {226, 242},
                {272, 192}, {272, 146}, {272, 100}, {272, 56}, {272, 10}, {272, -36},
                {320, -36}, {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148},
                {368, 194}, {414, 240}, {460, 240}, {506, 240}, {550, 240}, {596, 240},
                {642, 240}, {642, 288}, {642, 334}, {596, 334}, {550, 334}, {504, 334},
                {460, 334}, {414, 334}, {368, 380}, {368, 426}, {368, 472}, {368, 518},
                {368, 564}, {368, 610}, {320, 610}, {272, 608}, {272, 562}, {272, 516},
                {272, 470}, {272, 424}, {272, 380}, {228, 336}, {182, 336}, {136, 336},
                {90, 336},
                {45, 336}, {-1, 336}, {-1, 290},
                {44, 290}, {90, 290}, {136, 290}, {182, 290}, {228, 290}, {274, 290}
        };
        pathPointsA = new float[][]{
                {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148}, {368, 194},
                {414, 240}, {460, 240}, {506, 240}, {550, 240}, {596, 240}, {642, 240},
                {642, 288}, {642, 334},
                {596, 334}, {550, 334}, {504, 334}, {460, 334}, {414, 334},
                {368, 380}, {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {272, 608}, {272, 562},
                {272, 516}, {272, 470}, {272, 424}, {272, 380}, {228, 336}, {182, 336},
                {136, 336}, {90, 336}, {45, 336}, {-1, 336}, {-1, 290}, {-1, 242}, {44, 242}, {90, 242}, {136, 242}, {182, 242},
                {226, 242},
                {272, 192}, {272, 146}, {272, 100}, {272, 56}, {272, 10}, {272, -36}, {320, -36}, {320, 10}, {320, 56}, {320, 102},
                {320, 148},
                {320, 194}, {320, 240}
        };
        // The lists are rebuilt from scratch, so calling this again discards nodes and setCanKill
        // flags from any earlier call.
        leftTrack = new ArrayList<>();
        bottomLeftSeats = new ArrayList<>();
        bluePlayers = new ArrayList<>();
        bottomRightSeats = new ArrayList<>();

        for (int i = 0; i < pathPointsA.length; i++) {
            PathNode node = new PathNode();
            int offset = 43;
            // The 43 offset keeps every denominator at least 42, because the smallest raw x is -1,
            // so the y formula never divides by zero; raw y values such as -36 only appear in the
            // numerator.
            float x = scaleToScreen(pathPointsA[i][0] + offset);
            // y is multiplied by the same factor x / (rawX + 43) that scaleToScreen applied to x.
            // For {272, 608}: rawX + 43 = 315 and rawY + 43 = 651, so if scaleToScreen returns
            // 630, y = 630 * 651 / 315 = 1302.
            float y = x * (pathPointsA[i][1] + offset) / (pathPointsA[i][0] + offset);
            node.setX(x);
            node.setY(y);
            leftTrack.add(node);

            // Index 1 is the list's second cell; all four token positions for this seat are set to
            // it, and the int casts drop the fractional part.
            if (i == 1) {
                mainTokenX3 = (int) x;
                mainTokenY3 = (int) y;
                mainTokenX1 = (int) x;
                mainTokenY1 = (int) y;
                mainTokenX2 = (int) x;
                mainTokenY2 = (int) y;
                mainTokenX4 = (int) x;
                mainTokenY4 = (int) y;
            }
        }

        // Safe cells where tokens cannot be captured
        leftTrack.get(1).setCanKill(false);
        // The indices repeat every 13 cells, 1, 14, 27, 40 and 9, 22, 35, 48, and they count from
        // the start of each list, so every seat gets the same pattern relative to its own start.
        leftTrack.get(9).setCanKill(false);
        leftTrack.get(14).setCanKill(false);
        leftTrack.get(22).setCanKill(false);
        leftTrack.get(27).setCanKill(false);
        leftTrack.get(35).setCanKill(false);
        leftTrack.get(40).setCanKill(false);
        leftTrack.get(48).setCanKill(false);



        // This loop uses a literal 58 instead of pathA.length; pathA holds exactly 58 points, so
        // the two agree only while the table keeps that size.
        for (int i = 0; i < 58; i++) {
            PathNode node = new PathNode();
            int offset = 43;
            float x = scaleToScreen(pathA[i][0] + offset);
            float y = x * (pathA[i][1] + offset) / (pathA[i][0] + offset);
            node.setX(x);
            node.setY(y);
            bottomLeftSeats.add(node);

            if (i == 1) {
                firstTokenX = (int) x;
                firstTokenY = (int) y;
                seat14Left = (int) x;
                seat14Top = (int) y;
                seat15Left = (int) x;
                boardSize2 = (int) y;
                fourthTokenX = (int) x;
                boardHeight = (int) y;
            }
        }
        // These are the same eight relative indices as for leftTrack, because pathA follows the
        // same cell order from its own start.
        bottomLeftSeats.get(1).setCanKill(false);
        bottomLeftSeats.get(9).setCanKill(false);
        bottomLeftSeats.get(14).setCanKill(false);
        bottomLeftSeats.get(22).setCanKill(false);
        bottomLeftSeats.get(27).setCanKill(false);
        bottomLeftSeats.get(35).setCanKill(false);
        bottomLeftSeats.get(40).setCanKill(false);
        bottomLeftSeats.get(48).setCanKill(false);

        logMessage("One Player path ---> " + bottomLeftSeats.toString());

        // pathPointsC starts on the left arm at {-1, 242} and its last six points run along y =
        // 290 toward the centre.
        for (int i = 0; i < pathPointsC.length; i++) {
            PathNode node = new PathNode();
            int offset = 43;
            float x = scaleToScreen(pathPointsC[i][0] + offset);
            float y = x * (pathPointsC[i][1] + offset) / (pathPointsC[i][0] + offset);
            node.setX(x);
            node.setY(y);
            bluePlayers.add(node);

            if (i == 1) {
                blueSlot0X = (int) x;
                blueSlot0Y = (int) y;
                blueSlot1X = (int) x;
                tokenWidth = (int) y;
                blueSlot2X = (int) x;
                tokenHeight = (int) y;
                blueSlot3X = (int) x;
                blueSlot3Y = (int) y;
            }
        }

        // The same capture-free indices are applied; they stay in range because pathPointsC also
        // has 58 points.
        bluePlayers.get(1).setCanKill(false);
        bluePlayers.get(9).setCanKill(false);
        bluePlayers.get(14).setCanKill(false);
        bluePlayers.get(22).setCanKill(false);
        bluePlayers.get(27).setCanKill(false);
        bluePlayers.get(35).setCanKill(false);
        bluePlayers.get(40).setCanKill(false);
        bluePlayers.get(48).setCanKill(false);

        // homeTrackPoints starts at {642, 334} on the right arm, and its last seven points run
        // left along y = 288.
        for (int i = 0; i < homeTrackPoints.length; i++) {
            PathNode node = new PathNode();
            int offset = 43;
            float x = scaleToScreen(homeTrackPoints[i][0] + offset);
            float y = x * (homeTrackPoints[i][1] + offset) / (homeTrackPoints[i][0] + offset);
            node.setX(x);
            node.setY(y);
            bottomRightSeats.add(node);

            // boardWidth receives an x coordinate here, next to the green slot fields, and its
            // initial 576 is replaced.
            if (i == 1) {
                greenSlot0X = (int) x;
                greenSlot0Y = (int) y;
                greenSlot1X = (int) x;
                greenSlot1Y = (int) y;
                greenSlot2X = (int) x;
                greenSlot2Y = (int) y;
                boardWidth = (int) x;
                greenSlot3Y = (int) y;
            }
        }
        // These are the last capture-free markings; after them every list has its flags set for
        // all eight relative indices.
        bottomRightSeats.get(1).setCanKill(false);
        bottomRightSeats.get(9).setCanKill(false);
        bottomRightSeats.get(14).setCanKill(false);
        bottomRightSeats.get(22).setCanKill(false);
        bottomRightSeats.get(27).setCanKill(false);
        bottomRightSeats.get(35).setCanKill(false);
        bottomRightSeats.get(40).setCanKill(false);
        bottomRightSeats.get(48).setCanKill(false);
        // Replacing the array marks all four seats as not yet initialised, so callers that check
        // these flags will set each seat up again.
        pathInitialized = new boolean[4];
    }

    /*
     * Runs the playing screen of a four-seat board game with four tokens per seat. Each seat has an
     * avatar, a name, a dice view and four token buttons, all held in public fields. applyGameResult
     * fills a seat when a player's JSON arrives, marks it in seatOccupied and hides the waiting views
     * once every expected seat is taken. resetGame returns every view, timer, listener and token to
     * its starting state. checkWinningCondition reads the same seat indexes and token arrays to report
     * whether any occupied seat has a piece off the board. Back presses are sent to a prompt instead
     * of closing the screen.
     */

    /*
     * Activity for the game board that also handles view clicks and game events. Each seat is reached
     * through one of four int index fields (seat0Index, seat1Index, seat2Index, diceValue), which pick
     * a slot in the four-entry seat arrays and decide which group of views belongs to that seat.
     */

    // Fills in the seat of a player who joined and marks it as occupied.
    public final void applyGameResult(JSONObject playerData) {

        Animation scaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
        scaleAnimation.setDuration(300L);

        // A null payload leaves the screen and seat state unchanged.
        if (playerData != null) {
            try {
                // get the seat index that occupy the new seat
                int playerSeat = playerData.getInt("si");

                // get the player avatar and name
                String url = DeviceUtils.pickAvatarUrl(playerData.optString("ppv1"), playerData.optString("pp"));
                // Both "si" and "un" are read with throwing getters before any view or
                // seatOccupied change, so a missing key throws JSONException before anything is
                // touched; it is logged below and the seat stays empty. The avatar keys use
                // optString and become empty strings when absent.
                String name = playerData.getString("un");
                String loadedName = gameManager.getPlayerName(name);
                // Branches are tested in the order seat0Index, seat2Index, seat1Index, diceValue,
                // and only the first match runs. If two index fields share a value, for example
                // seat0Index and seat2Index both 0, an "si" of 0 fills only the bottom-left seat.
                // An "si" matching none of them changes no views, but the count and initPath below
                // still run.
                if (playerSeat == seat0Index) {
                    seatOccupied[seat0Index] = true;
                    // Each seat passes its own code to setUpPlayers: 300 for seat0Index, 100 for
                    // seat2Index, 200 for seat1Index and 400 for diceValue; resetGame calls it
                    // with all four.
                    setUpPlayers(300);
                    bottomLeftName.setText(loadedName);
                    bottomLeftName.setVisibility(View.VISIBLE);
                    bottomRightSkipInfo.setVisibility(View.VISIBLE);
                    bottomLeftLeftTag.setVisibility(View.INVISIBLE);
                    bottomLeftPoints.setVisibility(View.VISIBLE);
                    // The progress bar passed with the avatar view belongs to the same seat.
                    imageLoader.load(this, url, playerOneAvatar, bottomLeftProgress);
                } else if (playerSeat == seat2Index) {
                    chipViewThree.setVisibility(View.INVISIBLE);
                    seatOccupied[seat2Index] = true;
                    setUpPlayers(100);
                    nameText3.setText(loadedName);
                    nameText3.setVisibility(View.VISIBLE);
                    inviteIcon3.setVisibility(View.VISIBLE);
                    bottomRightLeftTag.setVisibility(View.VISIBLE);
                    imageLoader.load(this, url, playerFourAvatar, bottomRightProgress);
                } else if (playerSeat == seat1Index) {
                    bottomRightLeftTag.setVisibility(View.INVISIBLE);
                    seatOccupied[seat1Index] = true;
                    setUpPlayers(200);
                    bottomRightName.setText(loadedName);
                    bottomRightName.setVisibility(View.VISIBLE);
                    bottomRightSkipInfo.setVisibility(View.VISIBLE);
                    blueScoreText.setVisibility(View.VISIBLE);
                    imageLoader.load(this, url, playerTwoAvatar, bottomRightSpinner);
                } else if (playerSeat == diceValue) {
                    pieceView.setVisibility(View.INVISIBLE);
                    seatOccupied[diceValue] = true;
                    setUpPlayers(400);
                    nameText2.setText(loadedName);
                    nameText2.setVisibility(View.VISIBLE);
                    boardImage.setVisibility(View.VISIBLE);
                    label2.setVisibility(View.VISIBLE);
                    imageLoader.load(this, url, playerThreeAvatar, bottomLeftSpinner);
                }

                // calculate number of occupied seats
                int occupiedSeatCount = 0;
                // Counts every occupied slot, not just the one filled here, so repeated joins for
                // the same seat don't raise the count.
                for (boolean occupied : seatOccupied) {
                    if (occupied) {
                        occupiedSeatCount++;
                    }
                }

                // With maxSeats 2 and slots 0 and 2 occupied, the count is 2 and the waiting label
                // and dice frame are hidden. The check is for equality only, so a count that
                // passes maxSeats without landing on it leaves them shown. With maxSeats still 0
                // and no slot occupied, 0 equals 0 and they are hidden as well.
                if (occupiedSeatCount == maxSeats) { //all seats are occupied
                    loadingLabel.setVisibility(View.GONE);
                    diceFrame.setVisibility(View.GONE);
                }
                // Builds four zeros, one per token of the new seat, and hands them to initPath
                // with the seat index.
                JSONArray tokens = new JSONArray();
                tokens.put(0);
                tokens.put(0);
                tokens.put(0);
                tokens.put(0);
                initPath(playerSeat, tokens);
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        }
    }


    /**
     * Puts the board back to its starting state. In order, it clears animations and hides turn
     * markers, restores dice and token drawables, drops pending work and timers, removes dice
     * listeners, resizes avatars and moves every token button to its home coordinates. It works
     * only on views, fields and timers of this activity and sends nothing to the socket.
     */
    public final void resetGame() {
        int buttonWidth;
        int buttonHeight;
        FrameLayout.LayoutParams localLayoutParams;
        // Each view's animation is cleared before it is hidden or moved, so no running animation
        // keeps acting on it after the reset.
        if (playerTwoAvatar.getAnimation() != null) {
            playerTwoAvatar.clearAnimation();
        }

        if (playerOneAvatar.getAnimation() != null) {
            playerOneAvatar.clearAnimation();
        }

        if (playerFourAvatar.getAnimation() != null) {
            playerFourAvatar.clearAnimation();
        }

        if (playerThreeAvatar.getAnimation() != null) {
            playerThreeAvatar.clearAnimation();
        }
        if (bottomLeftTurnRing.getAnimation() != null) {
            bottomLeftTurnRing.clearAnimation();
        }

        bottomLeftTurnRing.setVisibility(View.INVISIBLE);
        if (bottomRightTurnRing.getAnimation() != null) {
            bottomRightTurnRing.clearAnimation();
        }

        bottomRightTurnRing.setVisibility(View.INVISIBLE);
        if (topLeftTurnRing.getAnimation() != null) {
            topLeftTurnRing.clearAnimation();
        }

        topLeftTurnRing.setVisibility(View.INVISIBLE);
        if (blueOutline.getAnimation() != null) {
            blueOutline.clearAnimation();
        }

        blueOutline.setVisibility(View.INVISIBLE);
        // Each dice view gets its own face drawable back; which drawable goes to which view must
        // stay matched to the seat layout.
        bottomLeftDice.setBackgroundResource(com.bros.block.R.drawable.king_dice);
        bottomRightDice.setBackgroundResource(com.bros.block.R.drawable.circle_dice);
        dice3View.setBackgroundResource(com.bros.block.R.drawable.heart_dice);
        diamondDice.setBackgroundResource(com.bros.block.R.drawable.diamond_dice);
        isDragging = true;
        // From here on pendingPlayers is null until it is assigned again.
        pendingPlayers = null;
        stopDelayHandler();
        this.bottomLeftDice2.setBackgroundResource(com.bros.block.R.drawable.dice_active_placeholder1);
        this.bluePawnTwo.setBackgroundResource(com.bros.block.R.drawable.dice_active_placeholder1);
        this.bluePawnThree.setBackgroundResource(com.bros.block.R.drawable.dice_active_placeholder);
        this.bluePawnOne.setBackgroundResource(com.bros.block.R.drawable.dice_active_placeholder);
        logMessage(">>>>>>>>>>>>>>>>>>>>>>>>>> GAME IS RESETTING <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        if (this.bottomLeftDiceGlow.getAnimation() != null) {
            this.bottomLeftDiceGlow.clearAnimation();
        }

        this.bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
        if (this.bluePawnFour.getAnimation() != null) {
            this.bluePawnFour.clearAnimation();
        }

        this.bluePawnFour.setVisibility(View.INVISIBLE);
        if (this.topLeftDiceGlow.getAnimation() != null) {
            this.topLeftDiceGlow.clearAnimation();
        }

        this.topLeftDiceGlow.setVisibility(View.INVISIBLE);
        if (this.bottomRightDiceGlow.getAnimation() != null) {
            this.bottomRightDiceGlow.clearAnimation();
        }

        this.bottomRightDiceGlow.setVisibility(View.INVISIBLE);
        // Removing callbacks and messages with a null token empties this handler's whole queue, so
        // no delayed UI step posted before the reset runs afterwards.
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacksAndMessages(null);
        }

        if (this.centerIcon.getAnimation() != null) {
            this.centerIcon.clearAnimation();
        }

        this.centerIcon.setVisibility(View.INVISIBLE);
        if (this.boardFrameImage.getAnimation() != null) {
            this.boardFrameImage.clearAnimation();
        }

        this.boardFrameImage.setVisibility(View.INVISIBLE);
        if (this.boardImage.getAnimation() != null) {
            this.boardImage.clearAnimation();
        }

        this.boardImage.setVisibility(View.INVISIBLE);
        if (this.blueHalo.getAnimation() != null) {
            this.blueHalo.clearAnimation();
        }

        if (this.redHalo.getAnimation() != null) {
            this.redHalo.clearAnimation();
        }

        if (this.bottomLeftFox.getAnimation() != null) {
            this.bottomLeftFox.clearAnimation();
        }

        if (this.bottomLeftCorner.getAnimation() != null) {
            this.bottomLeftCorner.clearAnimation();
        }

        this.bottomLeftFox.setVisibility(View.INVISIBLE);
        this.bottomLeftCorner.setVisibility(View.INVISIBLE);
        this.redHalo.setVisibility(View.INVISIBLE);
        this.blueHalo.setVisibility(View.INVISIBLE);
        // Removing touch listeners, and the click listeners below, keeps the dice from reacting
        // until they are armed again.
        this.bottomLeftDice.setOnTouchListener(null);
        this.bottomRightDice.setOnTouchListener(null);
        this.diamondDice.setOnTouchListener(null);
        this.dice3View.setOnTouchListener(null);
        if (this.diceAnimation != null && this.diceAnimation.isRunning()) {
            this.diceAnimation.stop();
        }

        if (this.firstTokenButton.getAnimation() != null) {
            this.firstTokenButton.clearAnimation();
        }

        this.firstTokenButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (this.leaveButton.getAnimation() != null) {
            this.leaveButton.clearAnimation();
        }

        this.leaveButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (this.doneButton.getAnimation() != null) {
            this.doneButton.clearAnimation();
        }

        this.doneButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (this.actionButton.getAnimation() != null) {
            this.actionButton.clearAnimation();
        }

        this.actionButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        if (this.team400Button1.getAnimation() != null) {
            this.team400Button1.clearAnimation();
        }

        this.team400Button1.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (this.team400Button2.getAnimation() != null) {
            this.team400Button2.clearAnimation();
        }

        this.team400Button2.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (this.team400Button3.getAnimation() != null) {
            this.team400Button3.clearAnimation();
        }

        this.team400Button3.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (this.team400Button4.getAnimation() != null) {
            this.team400Button4.clearAnimation();
        }

        this.team400Button4.setBackgroundResource(com.bros.block.R.drawable.two_token);
        if (this.team100Button1.getAnimation() != null) {
            this.team100Button1.clearAnimation();
        }

        this.team100Button1.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (this.team100Button2.getAnimation() != null) {
            this.team100Button2.clearAnimation();
        }

        this.team100Button2.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (this.team100Button3.getAnimation() != null) {
            this.team100Button3.clearAnimation();
        }

        this.team100Button3.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (this.team100Button4.getAnimation() != null) {
            this.team100Button4.clearAnimation();
        }

        this.team100Button4.setBackgroundResource(com.bros.block.R.drawable.three_token);
        if (this.team200Button1.getAnimation() != null) {
            this.team200Button1.clearAnimation();
        }

        this.team200Button1.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (this.team200Button2.getAnimation() != null) {
            this.team200Button2.clearAnimation();
        }

        this.team200Button2.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (this.team200Button3.getAnimation() != null) {
            this.team200Button3.clearAnimation();
        }

        this.team200Button3.setBackgroundResource(com.bros.block.R.drawable.four_token);
        if (this.team200Button4.getAnimation() != null) {
            this.team200Button4.clearAnimation();
        }

        this.team200Button4.setBackgroundResource(com.bros.block.R.drawable.four_token);
        // The balance is shown again from countdownProgress, formatted for the device's locale.
        balanceText.setText(DeviceUtils.formatAmount(countdownProgress, DeviceUtils.getLocaleTag(this)));
        this.firstTokenButton.setVisibility(View.INVISIBLE);
        this.leaveButton.setVisibility(View.INVISIBLE);
        this.doneButton.setVisibility(View.INVISIBLE);
        this.actionButton.setVisibility(View.INVISIBLE);
        this.team400Button1.setVisibility(View.INVISIBLE);
        this.team400Button2.setVisibility(View.INVISIBLE);
        this.team400Button3.setVisibility(View.INVISIBLE);
        this.team400Button4.setVisibility(View.INVISIBLE);
        this.team100Button1.setVisibility(View.INVISIBLE);
        this.team100Button2.setVisibility(View.INVISIBLE);
        this.team100Button3.setVisibility(View.INVISIBLE);
        this.team100Button4.setVisibility(View.INVISIBLE);
        this.team200Button1.setVisibility(View.INVISIBLE);
        this.team200Button2.setVisibility(View.INVISIBLE);
        this.team200Button3.setVisibility(View.INVISIBLE);
        this.team200Button4.setVisibility(View.INVISIBLE);
        // All four seat codes are passed, so every seat is set up again whether or not it is
        // occupied.
        this.setUpPlayers(300);
        this.setUpPlayers(100);
        this.setUpPlayers(200);
        this.setUpPlayers(400);

        // A cancelled java.util.Timer can't schedule new tasks, so the field is set to null and a
        // new Timer has to be created for the next turn.
        if (this.turnTimer != null) {
            this.turnTimer.cancel();
            this.turnTimer = null;
        }

        Arrays.fill(diceHeld, false);
        if (this.diceAnimation2 != null && this.diceAnimation2.isRunning()) {
            this.diceAnimation2.stop();
        }


        if (this.blueTimer.getAnimation() != null) {
            this.blueTimer.clearAnimation();
        }

        if (this.bottomRightProgress2.getAnimation() != null) {
            this.bottomRightProgress2.clearAnimation();
        }

        if (this.bottomRightTimer.getAnimation() != null) {
            this.bottomRightTimer.clearAnimation();
        }

        if (this.bottomLeftProgress2.getAnimation() != null) {
            this.bottomLeftProgress2.clearAnimation();
        }

        this.bottomRightTimer.setVisibility(View.INVISIBLE);
        this.bottomLeftProgress2.setVisibility(View.INVISIBLE);
        this.bottomRightProgress2.setVisibility(View.INVISIBLE);
        this.blueTimer.setVisibility(View.INVISIBLE);
        // Passes -1, which is not a valid index into the four-slot seat arrays.
        this.updateTeamCircles(-1);

        this.firstTokenButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        this.leaveButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        this.doneButton.setBackgroundResource(com.bros.block.R.drawable.one_token);
        this.actionButton.setBackgroundResource(com.bros.block.R.drawable.one_token);

        if (this.bottomLeftDice.getAnimation() != null) {
            this.bottomLeftDice.clearAnimation();
        }
        this.bottomLeftDice.setOnClickListener(null);
        if (this.bottomRightDice.getAnimation() != null) {
            this.bottomRightDice.clearAnimation();
        }
        this.bottomRightDice.setOnClickListener(null);
        if (this.dice3View.getAnimation() != null) {
            this.dice3View.clearAnimation();
        }
        this.dice3View.setOnClickListener(null);
        if (this.diamondDice.getAnimation() != null) {
            this.diamondDice.clearAnimation();
        }
        this.diamondDice.setOnClickListener(null);

        // Runs after the handler queue is cleared and the timers are stopped.
        this.initBoardPaths();

        // One size, scaled from 100 by scaleWidth, goes to all four avatars. The existing
        // layout-param objects are edited in place and no setLayoutParams call follows for them.
        int avatarSize = this.scaleWidth(100);
        FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) this.playerFourAvatar.getLayoutParams();
        avatarParams.height = avatarSize;
        avatarParams.width = avatarSize;
        avatarParams = (FrameLayout.LayoutParams) this.playerThreeAvatar.getLayoutParams();
        avatarParams.height = avatarSize;
        avatarParams.width = avatarSize;
        avatarParams = (FrameLayout.LayoutParams) this.playerTwoAvatar.getLayoutParams();
        avatarParams.height = avatarSize;
        avatarParams.width = avatarSize;
        avatarParams = (FrameLayout.LayoutParams) this.playerOneAvatar.getLayoutParams();
        avatarParams.height = avatarSize;
        avatarParams.width = avatarSize;

        // Puts every token back on its home position
        buttonWidth = this.buttonWidth;
        buttonHeight = this.buttonHeight;
        // Each token button gets buttonWidth by buttonHeight (40 by 70 by default) and then its
        // home X/Y. Example: team100Button1 goes to (mainTokenX3, mainTokenY3) = (498, 148).
        localLayoutParams = (FrameLayout.LayoutParams) this.team100Button1.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team100Button1.setLayoutParams(localLayoutParams);
        this.team100Button1.setX(this.mainTokenX3);
        this.team100Button1.setY(this.mainTokenY3);
        localLayoutParams = (FrameLayout.LayoutParams) this.team100Button2.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team100Button2.setLayoutParams(localLayoutParams);
        this.team100Button2.setX(this.mainTokenX1);
        this.team100Button2.setY(this.mainTokenY1);
        localLayoutParams = (FrameLayout.LayoutParams) this.team100Button3.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team100Button3.setLayoutParams(localLayoutParams);
        this.team100Button3.setX(this.mainTokenX2);
        this.team100Button3.setY(this.mainTokenY2);
        localLayoutParams = (FrameLayout.LayoutParams) this.team100Button4.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team100Button4.setLayoutParams(localLayoutParams);
        this.team100Button4.setX(this.mainTokenX4);
        this.team100Button4.setY(this.mainTokenY4);

        localLayoutParams = (FrameLayout.LayoutParams) this.firstTokenButton.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.firstTokenButton.setLayoutParams(localLayoutParams);
        this.firstTokenButton.setX(this.firstTokenX);
        this.firstTokenButton.setY(this.firstTokenY);
        localLayoutParams = (FrameLayout.LayoutParams) this.leaveButton.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.leaveButton.setLayoutParams(localLayoutParams);
        this.leaveButton.setX(this.seat14Left);
        this.leaveButton.setY(this.seat14Top);
        localLayoutParams = (FrameLayout.LayoutParams) this.doneButton.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.doneButton.setLayoutParams(localLayoutParams);
        this.doneButton.setX(this.seat15Left);
        this.doneButton.setY(this.boardSize2);
        localLayoutParams = (FrameLayout.LayoutParams) this.actionButton.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.actionButton.setLayoutParams(localLayoutParams);
        this.actionButton.setX(this.fourthTokenX);
        this.actionButton.setY(this.boardHeight);

        // team200 homes with default values: (498,546), (498,470), (576,470), and team200Button4
        // takes boardWidth as X, giving (576,546).
        localLayoutParams = (FrameLayout.LayoutParams) this.team200Button1.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team200Button1.setLayoutParams(localLayoutParams);
        this.team200Button1.setX(this.greenSlot0X);
        this.team200Button1.setY(this.greenSlot0Y);
        localLayoutParams = (FrameLayout.LayoutParams) this.team200Button2.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team200Button2.setLayoutParams(localLayoutParams);
        this.team200Button2.setX(this.greenSlot1X);
        this.team200Button2.setY(this.greenSlot1Y);
        localLayoutParams = (FrameLayout.LayoutParams) this.team200Button3.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team200Button3.setLayoutParams(localLayoutParams);
        this.team200Button3.setX(this.greenSlot2X);
        this.team200Button3.setY(this.greenSlot2Y);
        localLayoutParams = (FrameLayout.LayoutParams) this.team200Button4.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team200Button4.setLayoutParams(localLayoutParams);
        this.team200Button4.setX(this.boardWidth);
        this.team200Button4.setY(this.greenSlot3Y);

        // team400 homes with default values: (104,150), then (104,72) and (180,72), because
        // tokenWidth and tokenHeight are used as Y, then (180,150).
        localLayoutParams = (FrameLayout.LayoutParams) this.team400Button1.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team400Button1.setLayoutParams(localLayoutParams);
        this.team400Button1.setX(this.blueSlot0X);
        this.team400Button1.setY(this.blueSlot0Y);
        localLayoutParams = (FrameLayout.LayoutParams) this.team400Button2.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team400Button2.setLayoutParams(localLayoutParams);
        this.team400Button2.setX(this.blueSlot1X);
        this.team400Button2.setY(this.tokenWidth);
        localLayoutParams = (FrameLayout.LayoutParams) this.team400Button3.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team400Button3.setLayoutParams(localLayoutParams);
        this.team400Button3.setX(this.blueSlot2X);
        this.team400Button3.setY(this.tokenHeight);
        localLayoutParams = (FrameLayout.LayoutParams) this.team400Button4.getLayoutParams();
        localLayoutParams.width = buttonWidth;
        localLayoutParams.height = buttonHeight;
        this.team400Button4.setLayoutParams(localLayoutParams);
        this.team400Button4.setX(this.blueSlot3X);
        this.team400Button4.setY(this.blueSlot3Y);
    }


    /**
     * Returns true as soon as any occupied seat has one of its four pieces off the board according
     * to isPieceOffBoard. Seats are tested in the order seat0Index, diceValue, seat2Index,
     * seat1Index. Because of the && short circuit, an unoccupied seat's pieces are never checked.
     * Returns false only when no occupied seat has such a piece.
     */
    public final boolean checkWinningCondition() {
        try {
            // Each seat's token array is checked against a fixed set of four buttons, entry 0 with
            // the first button of the set and so on, so changing any pairing changes which
            // on-screen piece is judged.
            if (this.seatOccupied[seat0Index] && (this.isPieceOffBoard(team300Players[0], this.firstTokenButton) || this.isPieceOffBoard(team300Players[1], this.leaveButton) || this.isPieceOffBoard(team300Players[2], this.doneButton) || this.isPieceOffBoard(team300Players[3], this.actionButton))) {
                return true;
            }

            if (this.seatOccupied[diceValue] && (this.isPieceOffBoard(team400Players[0], this.team400Button1) || this.isPieceOffBoard(team400Players[1], this.team400Button2) || this.isPieceOffBoard(team400Players[2], this.team400Button3) || this.isPieceOffBoard(team400Players[3], this.team400Button4))) {
                return true;
            }

            if (this.seatOccupied[seat2Index] && (this.isPieceOffBoard(team100Players[0], this.team100Button1) || this.isPieceOffBoard(team100Players[1], this.team100Button2) || this.isPieceOffBoard(team100Players[2], this.team100Button3) || this.isPieceOffBoard(team100Players[3], this.team100Button4))) {
                return true;
            }

            if (this.seatOccupied[seat1Index] && (this.isPieceOffBoard(team200Players[0], this.team200Button1) || this.isPieceOffBoard(team200Players[1], this.team200Button2) || this.isPieceOffBoard(team200Players[2], this.team200Button3) || this.isPieceOffBoard(team200Players[3], this.team200Button4))) {
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as a seat index outside 0 to 3 or a null array entry that
            // isPieceOffBoard rejects, is logged and reported as true rather than false.
            ErrorLogger.log(e);
            return true;
        }

        return false;
    }

    /**
     * No bounds check: an index outside 0 to 3 throws ArrayIndexOutOfBoundsException to the
     * caller.
     */
    public final void setDiceValue(int value, int index) {
        this.diceValues[index] = value;
    }

    /**
     * super.onBackPressed is never called, so the back key never closes the screen on its own. It
     * shows the prompt while autoPlay is true (its starting value) and does nothing otherwise.
     */
    @Override
    public void onBackPressed() {
        if (autoPlay) {
            showPromptDialog();
        }
    }

    /*
     * Runs the board-game play screen. It builds the board and seat views, handles taps on the dice,
     * avatars and panels, and takes game events from the gameplay socket once onCreate registers the
     * activity as its listener. A per-turn countdown runs on a java.util.Timer every 100 ms. It drains
     * a shared progress value and pushes it to four circular timers and four progress bars on the UI
     * thread. Four seat-index fields map each screen position to a server seat number; they index
     * diceHeld and choose which path-node list to clear. The lifecycle methods keep a pending
     * table-info (GTI) request alive across state saves, resumes and stops.
     */

    /*
     * Serves as the click listener for every tappable view and as the gameplay socket's event
     * listener. onCreate sets the socket callback handler to the main handler, so clicks and socket
     * callbacks both run on the main thread, while the turn timer runs on its own thread.
     */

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
      showTurnPanel(diceValue, false);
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
      if (diceHeld[diceValue]) {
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
      onPlayerProfileTouched(diceValue);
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
      socket.userSession.getUser() == null) {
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
    GameSocket.setCallbackHandler(getUiHandler());
    GameSocket gameplaySocket = gameManager.gameplayConnection;
    if (gameplaySocket != null) {
      gameplaySocket.setEventListener(this);
    }
    // The launch intent is processed 500 ms later on the main handler, after onCreate has
    // returned.
    getUiHandler().postDelayed(this::processLaunchIntent, 500);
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
            if (isRolling(screen)) {
              if (getSecondsLeft(screen) == 0) {
                SoundPlayer.playTimeUp();
              } else if (getSecondsLeft(screen) > 0&&
                      !isAnimating(screen)) {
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

        } else if (seatIndex == diceValue) {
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

    /*
     * Runs one game table screen on the UI thread. handleMessage takes numbered messages, most
     * carrying a JSON string in msg.obj, and sends each to a UI update or a helper. The four seats map
     * to board teams 300, 200, 100 and 400 through seat0Index, seat1Index, seat2Index and diceValue,
     * and that mapping repeats in every handler. processUserTurnStarted checks local token positions
     * against the server's table data, starts the game clock, resets the previous mover and gives the
     * turn to the next one. Roll messages animate a die first and show its face later, and flags such
     * as reconnecting, animating2, gameEnded and isLocked carry state from one message to the next.
     */

    /**
     * Returns true only when the superclass consumed the message; every branch here ends in false.
     * The branches for 2737 and 2615 check msg.obj for null, and the others call toString on it
     * directly.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }

        int requestId = msg.what;

        // Any message other than 70, 71 and 2770 clears the visible loader: the connecting dialog
        // if it is showing, otherwise the global loader. So the first ordinary game message after
        // a reconnect also removes the reconnect UI.
        if (requestId != 70 && requestId != 71 && requestId != 2770) {
            Dialog progressDialog = this.animationScheduler;
            if (progressDialog == null || !progressDialog.isShowing()) {
                hideGlobalLoader();
                ErrorLogger.log("Global loader dismissed because what != startLoader, finishLoader or ConnectivityUpdate. what = " + msg.what);
            } else {
                toggleConnectingDialog(false);
                ErrorLogger.log("Connectivity Dialog Dismiss because what != startLoader, finishLoader or ConnectivityUpdate. what = " + msg.what);
            }

        }

        // Reconnect start: the two stock reconnecting strings open the connecting dialog, and any
        // other text is shown as a custom message.
        if (requestId == 70) {
            try {
                reconnecting = true;

                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                String reconnectingMessage = jsonObject.optString("message");

                boolean isGeneric = reconnectingMessage.equals(getResources().getString(R.string.reconnecting))
                        || reconnectingMessage.equals(getResources().getString(R.string.reconnecting_));

                if (isGeneric) {
                    toggleConnectingDialog(true);
                } else {
                    showReconnectMessage(reconnectingMessage);
                }

                // Removing first keeps a single pending check, so each new reconnect message
                // restarts the 10 s (10 * 1000 ms) wait.
                getUiHandler().removeCallbacks(reconnectCheck);
                getUiHandler().postDelayed(reconnectCheck, 10 * 1000);

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (requestId == 71) {
            reconnecting = false;
            hideGlobalLoader();
            if (this.animationScheduler != null && this.animationScheduler.isShowing()) {
                toggleConnectingDialog(false);
            }
        } else if (requestId == 2770) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(msg.obj.toString());
                String state = jsonObj.getString("status");
                DebugLog2.log("PlayingScreen", "ConnectivityUpdate: " + state);
                updateConnectivity(GameConnectivityManager.ConnectivityState.valueOf(state));
            } catch (JSONException | IllegalArgumentException e) {
                ErrorLogger.logException(e);
            }
        } else if (requestId == 2737) {
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    if (!obj.getJSONObject("response").getBoolean("success")) {
                        Toast.makeText(this, obj.getJSONObject("response").getString("error"), Toast.LENGTH_SHORT).show();
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (requestId == 2615) {
            if (msg.obj != null) {
                try {
                    JSONObject readyResponse = new JSONObject(msg.obj.toString());
                    if (!readyResponse.getJSONObject("response").getBoolean("success")) {
                        onRequestFailed();
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } else if (requestId == 1006) {
            // Turning this off before loading table info means the next turn start sends the "GTI"
            // analytics event only if the board check reports invalid.
            isSoundEnabled = false;
            onGetTableInfo(msg.obj.toString());
        } else if (requestId == 1007) {
            handleSeatUpdate(msg.obj.toString());
        } else if (requestId == 1013) {

            // Game start: rolling is disabled and the dice frame and loading label are hidden
            // before the corners are labelled; any exception ends the branch and is logged.
            try {
                setRollEnabled(false);
                if (this.gameSession != null && this.gameSession.isShowing()) {
                    this.gameSession.dismiss();
                }


                diceFrame.setVisibility(View.GONE);
                loadingLabel.setVisibility(View.GONE);

                if (UserSession2.instance.isLoggedIn() && isAppInBackground()) {
                    AppStateHelper.updateAppState(getApplicationContext());
                }

                JSONObject startObj = new JSONObject(msg.obj.toString());
                // With no "pi" in the data, the round-start countdown from diceRoller is shown.
                if (!startObj.getJSONObject("data").has("pi")) {
                    showMessageTimer(this.diceRoller.getRoundStartTimer());
                }


                // Each corner shows its mover name only when its seat is occupied. INVISIBLE
                // rather than GONE keeps the label's layout space. Pairs: bottom-left with
                // seat0Index, bottom-right with seat1Index, labelThree with diceValue, labelFour
                // with seat2Index.
                if (this.seatOccupied[this.seat0Index]) {
                    bottomLeftMoverText.setText(Html.fromHtml(getMoverName(this.seat0Index)));
                    bottomLeftMoverText.setVisibility(View.VISIBLE);
                } else {
                    bottomLeftMoverText.setVisibility(View.INVISIBLE);
                }
                if (this.seatOccupied[seat1Index]) {
                    bottomRightMoverText.setText(Html.fromHtml(getMoverName(seat1Index)));
                    bottomRightMoverText.setVisibility(View.VISIBLE);
                } else {
                    bottomRightMoverText.setVisibility(View.INVISIBLE);
                }
                if (this.seatOccupied[diceValue]) {
                    labelThree.setText(Html.fromHtml(getMoverName(diceValue)));
                    labelThree.setVisibility(View.VISIBLE);
                } else {
                    labelThree.setVisibility(View.INVISIBLE);
                }
                if (this.seatOccupied[seat2Index]) {
                    labelFour.setText(Html.fromHtml(getMoverName(seat2Index)));
                    labelFour.setVisibility(View.VISIBLE);
                } else {
                    labelFour.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

        } else if (requestId == 1012) {
            if (this.gameSession != null && this.gameSession.isShowing()) {
                this.gameSession.dismiss();
            }
            hideGlobalLoader();
            processUserTurnStarted(msg.obj.toString());
        } else if (requestId == ROLL_DICE_RES) {

            // animating2 is set before parsing, so even a message for another table leaves it
            // true.
            try {
                animating2 = true;

                final JSONObject diceObjct = new JSONObject(msg.obj.toString());
                final int diceSeatIndex = diceObjct.getJSONObject("data").getInt("si");



                // A roll for a different table id is dropped, but only when a current table
                // exists.
                if (this.gameManager.tableManager.getCurrentTable() != null && !diceObjct.getJSONObject("data").getString("tbid")
                        .contentEquals(this.gameManager.tableManager.getCurrentTable().getTableId())) {
                    return false;
                }


                // The sound plays when the app is in the background or a last-move notice has been
                // shown, and never while a token is moving.
                if(((isAppInBackground()||isLastMoveShown)&&!this.isMoving)){
                    SoundPlayer.playDiceSound();
                }
                // Only opponent seats animate here; seat0Index (team 300) has no branch and gets
                // its face from the roll-value message.
                if (diceSeatIndex == seat2Index) {
                    dice3View.setBackgroundResource(R.drawable.roll_common_dice);
                    diceAnimation2 = (AnimationDrawable) dice3View.getBackground();
                    diceAnimation2.start();
                    // After rotateDiceTime (400 ms by default) the shared animation is stopped and
                    // the face stored for that seat by setDiceValue is drawn.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (diceAnimation2.isRunning()) {
                                diceAnimation2.stop();
                            }
                            if(dice3View.getAnimation()!=null) {
                                dice3View.clearAnimation();
                            }
                            showDiceResult(100, getDiceValue(diceSeatIndex));

                        }
                    }, rotateDiceTime);
                } else if (diceSeatIndex == diceValue) {
                    diamondDice.setBackgroundResource(R.drawable.roll_common_dice);
                    diceAnimation2 = (AnimationDrawable) diamondDice.getBackground();
                    diceAnimation2.start();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (diceAnimation2.isRunning()) {
                                diceAnimation2.stop();
                            }
                            if(diamondDice.getAnimation()!=null) {
                                diamondDice.clearAnimation();
                            }
                            showDiceResult(400, getDiceValue(diceSeatIndex));

                        }
                    }, rotateDiceTime);
                } else if (diceSeatIndex == seat1Index) {
                    bottomRightDice.setBackgroundResource(R.drawable.roll_common_dice);
                    diceAnimation2 = (AnimationDrawable) bottomRightDice.getBackground();
                    diceAnimation2.start();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (diceAnimation2.isRunning()) {
                                diceAnimation2.stop();
                            }
                            if(bottomRightDice.getAnimation()!=null) {
                                bottomRightDice.clearAnimation();
                            }
                            showDiceResult(200, getDiceValue(diceSeatIndex));

                        }
                    }, rotateDiceTime);

                }

            } catch (JSONException e) {
                ErrorLogger.logException(e);
                animating2 = false;
            }
        }else if (requestId == ROLL_DICE_INT_RES) {
            try {
               logMessage("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& RollDiceIntResp:::::::::::::::: " + diceHeld[seat0Index] + " " + diceHeld[diceValue] + " " + diceHeld[seat2Index] + " " + diceHeld[seat1Index]);

                // The local diceValue below hides the field of the same name, so the team-400 seat
                // test must use this.diceValue.
                final JSONObject diceObjct = new JSONObject(msg.obj.toString());
                final int diceSeatIndex = diceObjct.getJSONObject("data").getInt("si");

                final int diceValue = diceObjct.getJSONObject("data").getInt("dv");

                if (this.gameManager.tableManager.getCurrentTable() != null && !diceObjct.getJSONObject("data").getString("tbid")
                        .contentEquals(this.gameManager.tableManager.getCurrentTable().getTableId())) {
                    return false;
                }
                // "dv" is zero-based: dv 4 gives face 5. setDiceValue stores it before display so
                // later reads by getDiceValue see it.
                final int finalDiceValue = diceValue + 1;
                setDiceValue(finalDiceValue, diceSeatIndex);
                // Stopping the shared animation lets the face show on a still die even if the
                // rotateDiceTime runnable has not run yet.
                if (this.diceAnimation2 != null && this.diceAnimation2.isRunning()) {
                    this.diceAnimation2.stop();
                }

                if (diceObjct.getJSONObject("data").has("IsTtsix")
                        && diceObjct.getJSONObject("data").getBoolean("IsTtsix")) {

                    showCenterAnimation(diceShadowView);

                }
                // For seat0Index the face is shown, and then either its turn buttons are reset
                // when "IsTtsix" is true or token taps are enabled so a token can be picked.
                if (diceSeatIndex == seat0Index) {

                    showDiceResult(300, finalDiceValue);
                    if (diceObjct.getJSONObject("data").has("IsTtsix")
                            && diceObjct.getJSONObject("data").getBoolean("IsTtsix")) {
                        resetTurnButtons(300);
                    } else {
                        this.setupTokenClicks(300);
                    }
                } else if (diceSeatIndex == seat2Index) {
                    this.showDiceResult(100, finalDiceValue);
                } else if (diceSeatIndex == seat1Index) {
                    this.showDiceResult(200, finalDiceValue);
                } else if (diceSeatIndex == this.diceValue) {
                    this.showDiceResult(400, finalDiceValue);
                }

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (requestId == GAME_RESULT) {
            final String resultText = msg.obj.toString();

            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveKukriFromJson(resultText);
                }
            }, (animating2) ? rotateDiceTime : 0);
        } else if (requestId == 1020) {
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            resetGame();
            if (this.finishedGameId != -1) {
                GameTimerUtils.cancelTimer(finishedGameId);
            }
            handleGameResult(msg.obj.toString(), getString(R.string.finishing_the_game));

        } else if (requestId == 1009) {
            handlePlayerLeft(msg.obj.toString());
        } else if (requestId == 1014) {
            try {
                JSONObject playerTimeInfo = new JSONObject(msg.obj.toString());
                int timedOutSeatIndex = playerTimeInfo.getJSONObject("data").getInt("si");
                int playerTimeCount = playerTimeInfo.getJSONObject("data").getInt("TCount");
                playerTimeCounts.put(timedOutSeatIndex, playerTimeCount);
                 SoundPlayer.stopDiceSound();
                showTurnPanel(timedOutSeatIndex, true);
                if (this.diceAnimation2 != null && this.diceAnimation2.isRunning()) {
                    this.diceAnimation2.stop();
                }

                if (timedOutSeatIndex == seat0Index) {
                    resetTurnButtons(300);
                }

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        } else if (requestId == 147852) {
            logMessage("PLAY FINISHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
            hideGlobalLoader();
            releaseResources();
            Intent intent = DeviceUtils.getHomeIntent(PlayingScreen.this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startScreen(intent, true);
        } else if (requestId == 1015) {
            isDragging = false;
            if (isAppInBackground() && !gameEnded) {
                setRollEnabled(false);
                getUiHandler().postDelayed(() -> {
                    try {
                        if (!isDragging && !DeviceUtils.isOnline(PlayingScreen.this)) {
                            animateChipsCollect();
                        }

                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }, 1000);
            } else {
                balanceText.setText(DeviceUtils.formatCountdown(countdownProgress, DeviceUtils.isOnline(this)));
            }

        }else if (requestId == 1074) {
            releaseResources();
        }else if (requestId == 2733) {
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    JSONArray playerNames = data.optJSONArray("playerNames");
                    if (playerNames != null) {
                        String title = "";
                        int playerCount = playerNames.length();
                        if (playerCount == 1) {
                            title = getResources().getQuantityString(R.plurals.last_move, 1, playerNames.getString(0));
                        } else {
                            title = getResources().getQuantityString(R.plurals.last_move, 2, playerNames.getString(0), playerNames.getString(1));
                        }
                        isLastMoveShown = true;
                        lastMoveNotificationView.setVisibility(View.VISIBLE);
                        lastMoveNotificationView.setText(Html.fromHtml(title));
                        getUiHandler().postDelayed(() -> {
                            lastMoveNotificationView.setVisibility(View.GONE);
                            lastMoveNotificationView.setText("");
                        }, 5000);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        return false;
    }



    /**
     * Handles a turn start. The steps run in order: unlock, cache board bounds, read the server
     * time, send analytics, start the clock, stop here if the game has ended, check positions,
     * store the die, reset the previous mover, then give the turn to "nt". Example: nt equal to
     * seat2Index with pt equal to seat0Index resets team 300's buttons and then calls
     * setPlayerTurn(100, false, true). A JSONException anywhere outside the inner try blocks skips
     * the remaining steps.
     */
    public final void processUserTurnStarted(final String message) {

        this.isLocked = false;
        try {
            // Computed once, on the first turn start, when tableFrame has been laid out and has
            // real size and location.
            if (boardBounds == null) {
                int[] location = new int[2];
                tableFrame.getLocationOnScreen(location);
                ErrorLogger.log("Frm Table width= " + tableFrame.getWidth() + " height= " + tableFrame.getHeight());
                boardBounds = new Rect(location[0], location[1],
                        location[0] + tableFrame.getWidth(), location[1] + tableFrame.getHeight());
            }
            loadingLabel.setVisibility(View.GONE);

            final JSONObject msgObj = new JSONObject(message);

            if (msgObj.getJSONObject("data").has("turnStartTime")) {
                lastEventTime = msgObj.getJSONObject("data").getLong("turnStartTime");
                ErrorLogger.log("Timer Logging: Time Came from Server -> " + lastEventTime);
            }
            // && binds before ||, so an invalid board sends the event even with sound disabled. If
            // "tbid" is then missing, getString throws and the outer catch ends the method.
            boolean isBoardInValid = checkWinningCondition();
            ErrorLogger.log("UTS board invalid? =" + isBoardInValid);
            if (isSoundEnabled && msgObj.getJSONObject("data").has("tbid") || isBoardInValid) {
                JSONObject analyticsData = new JSONObject();
                analyticsData.put("tbid", msgObj.getJSONObject("data").getString("tbid"));
                AnalyticsLogger.logEvent(analyticsData, "GTI");
            }
            try {
                helpButton.setVisibility(View.GONE);
                long gameTimer = msgObj.getJSONObject("data").optLong("gameTimer");

                // A turn start for a table other than gameManager.tableId cancels the running
                // clock so the new table can start its own.
                if (!msgObj.getJSONObject("data").optString("tbid")
                        .equals(this.gameManager.tableId) && this.countdownTimerTwo != null) {
                    this.countdownTimerTwo.cancel();
                    this.countdownTimerTwo = null;
                }

                // The clock starts only when no timer exists, so repeated turn starts do not
                // restart it. gameTimer is in seconds and the cast applies before the division:
                // 125 gives 2 minutes and 5 seconds, shown as "02:05".
                if (gameTimer > 0L && this.countdownTimerTwo == null) {
                    boardLayout.setVisibility(View.VISIBLE);
                    int mintue = (int) gameTimer / 60;
                    int sec = (int) (gameTimer - mintue * 60);
                    String timer = String.format("%02d", mintue) + ":" + String.format("%02d", sec);
                    gameTimerText.setText(Html.fromHtml(timer));

                    startTurnTimer(gameTimer);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            if (gameEnded) {
                return;
            }

            int nextTurn = msgObj.getJSONObject("data").getInt("nt");
            // Zero-based server value shifted to a face: dv 0 gives 1.
            final int serverDiceValue = msgObj.getJSONObject("data").getInt("dv") + 1;
            logMessage("UserTurnStartedProcess nextTurn --> " + nextTurn + "  diceNumber " + serverDiceValue);


            try {
                // Each "dvp" entry is a zero-based position, compared as position + 1 with the
                // token's current position. The break inside the token loop only leaves that loop.
                // The check after it stops the seat loop, so at most one "GTI" event is sent.
                JSONArray tbData = msgObj.getJSONObject("data").getJSONArray("tbdata");
                if (tbData.length() > 0) {
                    boolean isAnyPlayerPositionWrong = false;
                    for (int i = 0; i < tbData.length(); i++) {
                        int playerSeatIndex = tbData.getJSONObject(i).getInt("si");
                        JSONArray dvpArray = tbData.getJSONObject(i).getJSONArray("dvp");
                        if (playerSeatIndex == seat0Index) {
                            for (int j = 0; j < 4; j++) {
                                if (team300Players[j].getCurrentPosition() != (dvpArray.getInt(j) + 1)) {
                                    isAnyPlayerPositionWrong = true;
                                    break;
                                }
                            }
                        } else if (playerSeatIndex == seat1Index) {
                            for (int j = 0; j < 4; j++) {
                                if (team200Players[j].getCurrentPosition() != (dvpArray.getInt(j) + 1)) {
                                    isAnyPlayerPositionWrong = true;
                                    break;
                                }
                            }
                        } else if (playerSeatIndex == seat2Index) {
                            for (int j = 0; j < 4; j++) {
                                if (team100Players[j].getCurrentPosition() != (dvpArray.getInt(j) + 1)) {
                                    isAnyPlayerPositionWrong = true;
                                    break;
                                }
                            }
                        } else if (playerSeatIndex == diceValue) {
                            for (int j = 0; j < 4; j++) {
                                if (team400Players[j].getCurrentPosition() != (dvpArray.getInt(j) + 1)) {
                                    isAnyPlayerPositionWrong = true;
                                    break;
                                }
                            }
                        }
                        // Local token positions disagree with the server: ask for fresh table info
                        if (isAnyPlayerPositionWrong) {
                            JSONObject analyticsData = new JSONObject();
                            analyticsData.put("tbid", this.gameManager.tableId);
                            AnalyticsLogger.logEvent(analyticsData, "GTI");
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            // Stored against "si", the seat that rolled, which can differ from "nt", the seat that
            // moves next.
            setDiceValue(serverDiceValue,
                    msgObj.getJSONObject("data").getInt("si"));

            // With "pt" present, the previous mover's buttons are reset. Without it, token moves
            // are enabled again.
            if (msgObj.getJSONObject("data").has("pt")) {
                int previousTurn = msgObj.getJSONObject("data").getInt("pt");
                logMessage("UserTurnStartedProcess prevTurn --> " + previousTurn);

                if (previousTurn == seat0Index) {
                    resetTurnButtons(300);
                } else if (previousTurn == seat2Index) {
                    resetTurnButtons(100);
                } else if (previousTurn == seat1Index) {
                    resetTurnButtons(200);
                } else if (previousTurn == diceValue) {
                    resetTurnButtons(400);
                }
            } else {
                logMessage("isCanMoveTokenAnimation --> " + canMoveToken);
                if (!canMoveToken) {
                    canMoveToken = true;
                    logMessage("isCanMoveTokenAnimation --> " + canMoveToken);
                }
            }

            logMessage("UserTurnStartedProcess, bottomLeftUserSeatIndex --> " + seat0Index
                    + " topRightUserSeatIndex --> " + seat2Index
                    + " bottomRightUserSeatIndex --> " + seat1Index
                    + " topLeftUserSeatIndex --> " + diceValue);

            isLocked = msgObj.getJSONObject("data").optBoolean("IsTtsix", false);

            // An "nt" that matches no corner seat gives no turn to any team.
            if (nextTurn == seat0Index) {

                logMessage("DICE SIX COUNTEER ::::::::::::::::::::::: " + msgObj.getJSONObject("data").has("IsTtsix") + " "
                        + msgObj.getJSONObject("data").optBoolean("IsTtsix", false));
                setPlayerTurn(300, false, true);
            } else if (nextTurn == seat2Index) {
                setPlayerTurn(100, false, true);
            } else if (nextTurn == seat1Index) {
                setPlayerTurn(200, false, true);
            } else if (nextTurn == diceValue) {
                setPlayerTurn(400, false, true);
            }

        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * For each occupied seat, walks that team's path nodes and re-arranges the tokens at every
     * node holding at least one, passing isDiceRolled through. Empty nodes and unoccupied seats
     * are skipped.
     */
    public final void refreshSeatPlayers(boolean isDiceRolled) {
        if (this.seatOccupied[this.seat0Index]) {
            for (int i = 0; i < bottomLeftSeats.size(); i++) {
                if (bottomLeftSeats.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(300, i, isDiceRolled);
                }
            }


        }
        if (this.seatOccupied[seat1Index]) {
            for (int i = 0; i < bottomRightSeats.size(); i++) {
                if (bottomRightSeats.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(200, i, isDiceRolled);
                }
            }
        }
        if (this.seatOccupied[diceValue]) {
            for (int i = 0; i < bluePlayers.size(); i++) {
                if (bluePlayers.get(i).getPlayers().size() > 0) {

                    arrangeKukriAtSamePlace(400, i, isDiceRolled);
                }
            }
        }
        if (this.seatOccupied[seat2Index]) {

            for (int i = 0; i < leftTrack.size(); i++) {
                if (leftTrack.get(i).getPlayers().size() > 0) {
                    arrangeKukriAtSamePlace(100, i, isDiceRolled);
                }
            }
        }
    }

    /*
     * Sizes and places every view of the game table screen, and wires its board touch handling. The
     * activity holds references to board, player, dice, timer and token views, plus fixed pixel
     * coordinates in int fields. applyViewLayouts gives most views a size from scaleWidth or
     * scaleHeight of a fixed number, derives the other side by a fixed ratio so each image keeps its
     * shape, and uses the raw int fields as margins for the token buttons. The table frame and twelve
     * team buttons share boardTouchListener, while the board container closes the popup once
     * gameStarted is true. Every view field and array slot must be bound before applyViewLayouts runs,
     * because it reads each one's LayoutParams.
     */

    /*
     * Playing-screen activity that is its own click handler and game event listener; it owns the view
     * references and the gameStarted flag read by the board container's touch handler.
     */

	// Scales and positions all board, player and token views for the current screen size.
	@SuppressLint("WrongViewCast")
	public final void applyViewLayouts() {
		// Each LayoutParams object is changed in place and never handed back through
		// setLayoutParams, so the new values show on the next layout pass. Every cast must match
		// the parent type the view really sits in, or a ClassCastException is thrown.
		FrameLayout.LayoutParams boardLP = (FrameLayout.LayoutParams) ((View) findViewById(R.id.linMainBoardFrame)).getLayoutParams();
		// Vertical offsets like this one go through scaleHeight, while the sizes below are based
		// on scaleWidth.
		boardLP.topMargin = scaleHeight(120);

		int phoneSize = scaleWidth(99);
		// The height keeps the 99:73 shape with integer division; if scaleWidth(99) returned 198,
		// the height would be 198*73/99 = 146.
		int phoneHeight = phoneSize * 73 / 99;
		FrameLayout.LayoutParams phoneLP = (FrameLayout.LayoutParams) boardFrameImage.getLayoutParams();
		phoneLP.width = phoneSize;
		phoneLP.height = phoneHeight;

		// The four corner views share one square size. The first two are pinned by a bottom margin
		// of 54/150 of the size and the two halos by a top margin of 58/150; a size of 300 gives
		// 108 and 116, and side margins of 4.
		int cornerSize = scaleWidth(150);
		FrameLayout.LayoutParams cornerLP = (FrameLayout.LayoutParams) bottomLeftFox.getLayoutParams();
		cornerLP.height = cornerSize;
		cornerLP.width = cornerSize;
		cornerLP.bottomMargin = cornerSize * 54 / 150;
		cornerLP.leftMargin = cornerSize * 2 / 150;

		cornerLP = (FrameLayout.LayoutParams) bottomLeftCorner.getLayoutParams();
		cornerLP.height = cornerSize;
		cornerLP.width = cornerSize;
		cornerLP.bottomMargin = cornerSize * 54 / 150;
		cornerLP.rightMargin = cornerSize * 2 / 150;

		cornerLP = (FrameLayout.LayoutParams) redHalo.getLayoutParams();
		cornerLP.height = cornerSize;
		cornerLP.width = cornerSize;
		cornerLP.topMargin = cornerSize * 58 / 150;
		cornerLP.rightMargin = cornerSize * 2 / 150;

		cornerLP = (FrameLayout.LayoutParams) blueHalo.getLayoutParams();
		cornerLP.height = cornerSize;
		cornerLP.width = cornerSize;
		cornerLP.topMargin = cornerSize * 58 / 150;
		cornerLP.leftMargin = cornerSize * 2 / 150;

		int cardWidth = scaleWidth(132);
		// Keeps the 132:119 card shape; a width of 264 gives a height of 238.
		int cardHeight = cardWidth * 119 / 132;
		FrameLayout.LayoutParams cardLP = (FrameLayout.LayoutParams) dealerCard.getLayoutParams();
		cardLP.width = cardWidth;
		cardLP.height = cardHeight;

		// Must run before the token buttons are sized further down, because they read these two
		// fields rather than recomputing them.
		buttonWidth = scaleWidth(40);
		buttonHeight = buttonWidth * 70 / 40;

		// All four progress bars get the same square side.
		int progressSize = scaleWidth(80);
		FrameLayout.LayoutParams progressLP = (FrameLayout.LayoutParams) bottomLeftProgress.getLayoutParams();
		progressLP.height = progressSize;
		progressLP.width = progressSize;

		progressLP = (FrameLayout.LayoutParams) bottomRightProgress.getLayoutParams();
		progressLP.height = progressSize;
		progressLP.width = progressSize;

		progressLP = (FrameLayout.LayoutParams) bottomLeftSpinner.getLayoutParams();
		progressLP.height = progressSize;
		progressLP.width = progressSize;

		progressLP = (FrameLayout.LayoutParams) bottomRightSpinner.getLayoutParams();
		progressLP.height = progressSize;
		progressLP.width = progressSize;

		// Board pieces are squares with a gap of 2/25 of their side, so a side of 50 gives a gap
		// of 4; integer division drops any remainder.
		int boardPieceSize = scaleWidth(25);
		for (int i = 0; i < 4; i++) {
			LinearLayout.LayoutParams rowLP = (LinearLayout.LayoutParams) destRow1Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			rowLP.leftMargin = boardPieceSize * 2 / 25;

			rowLP = (LinearLayout.LayoutParams) destRow2Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			// In row two only the first piece gets the gap; the rest get 0 and sit flush against
			// each other.
			if (i == 0) {
				rowLP.leftMargin = boardPieceSize * 2 / 25;
			} else {
				rowLP.leftMargin = 0;
			}

			rowLP = (LinearLayout.LayoutParams) destRow3Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			rowLP.leftMargin = boardPieceSize * 2 / 25;

			rowLP = (LinearLayout.LayoutParams) destRow4Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			rowLP.leftMargin = boardPieceSize * 2 / 25;

			rowLP = (LinearLayout.LayoutParams) destRow5Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			rowLP.leftMargin = boardPieceSize * 2 / 25;

			// destRow5Images has five slots and the loop runs i from 0 to 3, so slot 4 is sized
			// here on the last pass.
			if (i == 3) {
				rowLP = (LinearLayout.LayoutParams) destRow5Images[4].getLayoutParams();
				rowLP.height = boardPieceSize;
				rowLP.width = boardPieceSize;
				rowLP.leftMargin = boardPieceSize * 2 / 25;
			}
		}

		// Rows two to five get the same 2/25 spacing above them as a top margin; row one gets none
		// here.
		LinearLayout.LayoutParams rowGap = (LinearLayout.LayoutParams) ((View) findViewById(R.id.llDestRow2)).getLayoutParams();
		rowGap.topMargin = boardPieceSize * 2 / 25;

		rowGap = (LinearLayout.LayoutParams) ((View) findViewById(R.id.llDestRow3)).getLayoutParams();
		rowGap.topMargin = boardPieceSize * 2 / 25;

		rowGap = (LinearLayout.LayoutParams) ((View) findViewById(R.id.llDestRow4)).getLayoutParams();
		rowGap.topMargin = boardPieceSize * 2 / 25;

		rowGap = (LinearLayout.LayoutParams) ((View) findViewById(R.id.llDestRow5)).getLayoutParams();
		rowGap.topMargin = boardPieceSize * 2 / 25;

		// Top-left player block: the ring is scaleWidth(110), the turn ring 108, the avatar and
		// pieceView 100, and the blue timer 120.
		int playerBadgeSize = scaleWidth(110);
		FrameLayout.LayoutParams playerBadgeLP = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTopLeftRing)).getLayoutParams();
		playerBadgeLP.height = playerBadgeSize;
		playerBadgeLP.width = playerBadgeSize;

		int playerRingSize = scaleWidth(108);
		FrameLayout.LayoutParams playerRingLP = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTopLeftTurnRing)).getLayoutParams();
		playerRingLP.height = playerRingSize;
		playerRingLP.width = playerRingSize;

		int avatarSize = scaleWidth(100);
		FrameLayout.LayoutParams avatarLP = (FrameLayout.LayoutParams) playerThreeAvatar.getLayoutParams();
		avatarLP.height = avatarSize;
		avatarLP.width = avatarSize;

		avatarLP = (FrameLayout.LayoutParams) pieceView.getLayoutParams();
		avatarLP.height = avatarSize;
		avatarLP.width = avatarSize;

		int timerSize = scaleWidth(120);
		FrameLayout.LayoutParams timerLP = (FrameLayout.LayoutParams) blueTimer.getLayoutParams();
		timerLP.height = timerSize;
		timerLP.width = timerSize;

		int nameWidth = scaleWidth(180);
		// The name box keeps a 180:40 shape; a width of 360 gives a height of 80.
		int nameHeight = nameWidth * 40 / 180;
		RelativeLayout.LayoutParams nameLP = (RelativeLayout.LayoutParams) nameText2.getLayoutParams();
		nameLP.width = nameWidth;
		nameLP.height = nameHeight;

		// The dice background keeps 156:131 and gets a negative left margin, so it reaches past
		// its parent's left edge. A width of 312 gives a height of 262, a left margin of -70 and a
		// top margin of 108; a width of 300 gives a left margin of -67, because Java integer
		// division truncates toward zero.
		int diceWidth = scaleWidth(156);
		int diceHeight = diceWidth * 131 / 156;
		RelativeLayout.LayoutParams diceLP = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.ivBGDiceTopLeft)).getLayoutParams();
		diceLP.width = diceWidth;
		diceLP.height = diceHeight;
		diceLP.leftMargin = diceWidth * -35 / 156;
		diceLP.topMargin = diceHeight * 54 / 131;

		int tokenSize = scaleWidth(129);
		// A 129:105 token with a left margin of 14/129; a width of 258 gives a height of 210 and a
		// margin of 28.
		int topLeftTokenHeight = tokenSize * 105 / 129;
		FrameLayout.LayoutParams tokenLP = (FrameLayout.LayoutParams) bluePawnThree.getLayoutParams();
		tokenLP.width = tokenSize;
		tokenLP.height = topLeftTokenHeight;
		tokenLP.leftMargin = tokenSize * 14 / 129;

		// Same-sized pair whose left margins differ: 38/100 for diamondDice and 36/100 for
		// topLeftDiceGlow, so a side of 200 gives 76 and 72.
		int diceSize2 = scaleWidth(100);
		FrameLayout.LayoutParams diceLP2 = (FrameLayout.LayoutParams) diamondDice.getLayoutParams();
		diceLP2.width = diceSize2;
		diceLP2.height = diceSize2;
		diceLP2.leftMargin = diceSize2 * 38 / 100;

		diceSize2 = scaleWidth(100);
		FrameLayout.LayoutParams diceFrame = (FrameLayout.LayoutParams) topLeftDiceGlow.getLayoutParams();
		diceFrame.width = diceSize2;
		diceFrame.height = diceSize2;
		diceFrame.leftMargin = diceSize2 * 36 / 100;

		// The top-right block uses the same sizes as the top-left one, but its dice background
		// below is offset with a negative rightMargin instead of leftMargin.
		playerBadgeSize = scaleWidth(110);
		FrameLayout.LayoutParams badgeChild = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTopRightRing)).getLayoutParams();
		badgeChild.height = playerBadgeSize;
		badgeChild.width = playerBadgeSize;

		playerRingSize = scaleWidth(108);
		FrameLayout.LayoutParams childRing = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTopRightTurnRing)).getLayoutParams();
		childRing.height = playerRingSize;
		childRing.width = playerRingSize;

		avatarSize = scaleWidth(100);
		FrameLayout.LayoutParams avatarSizeLP = (FrameLayout.LayoutParams) playerFourAvatar.getLayoutParams();
		avatarSizeLP.height = avatarSize;
		avatarSizeLP.width = avatarSize;

		avatarSizeLP = (FrameLayout.LayoutParams) chipViewThree.getLayoutParams();
		avatarSizeLP.height = avatarSize;
		avatarSizeLP.width = avatarSize;

		int trackingArcSize = scaleWidth(120);
		FrameLayout.LayoutParams trackingArcLP = (FrameLayout.LayoutParams) bottomRightProgress2.getLayoutParams();
		trackingArcLP.height = trackingArcSize;
		trackingArcLP.width = trackingArcSize;

		int playerCardWidth = scaleWidth(180);
		int playerCardHeight = playerCardWidth * 40 / 180;
		RelativeLayout.LayoutParams prCardLP = (RelativeLayout.LayoutParams) nameText3.getLayoutParams();
		prCardLP.width = playerCardWidth;
		prCardLP.height = playerCardHeight;

		int bigCardWidth = scaleWidth(156);
		int bigCardHeight = bigCardWidth * 131 / 156;
		RelativeLayout.LayoutParams topRightCard = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.ivBGDiceTopRight)).getLayoutParams();
		topRightCard.width = bigCardWidth;
		topRightCard.height = bigCardHeight;
		topRightCard.rightMargin = bigCardWidth * -35 / 156;
		topRightCard.topMargin = bigCardHeight * 54 / 131;

		int topRightTokenWidth = scaleWidth(129);
		int tokenHeight2 = topRightTokenWidth * 105 / 129;
		FrameLayout.LayoutParams topRightToken = (FrameLayout.LayoutParams) bluePawnTwo.getLayoutParams();
		topRightToken.width = topRightTokenWidth;
		topRightToken.height = tokenHeight2;
		topRightToken.leftMargin = topRightTokenWidth * 14 / 129;

		// The top-right pair uses left margins of 14/100 for dice3View and 12/100 for
		// bluePawnFour.
		int diceSide = scaleWidth(100);
		FrameLayout.LayoutParams topRightDiceLP = (FrameLayout.LayoutParams) dice3View.getLayoutParams();
		topRightDiceLP.width = diceSide;
		topRightDiceLP.height = diceSide;
		topRightDiceLP.leftMargin = diceSide * 14 / 100;

		diceSide = scaleWidth(100);
		FrameLayout.LayoutParams topRightHolder = (FrameLayout.LayoutParams) bluePawnFour.getLayoutParams();
		topRightHolder.width = diceSide;
		topRightHolder.height = diceSide;
		topRightHolder.leftMargin = diceSide * 12 / 100;

		int boardSurface = scaleWidth(720);
		// The table surface keeps a 720:840 shape, and its negative top margin of 40/840 of the
		// height pulls it up. A width of 720 gives a height of 840 and a top margin of -40.
		int boardSurfaceHeight = boardSurface * 840 / 720;
		LinearLayout.LayoutParams surfaceLP = (LinearLayout.LayoutParams) ((View) findViewById(R.id.frmTableFrame)).getLayoutParams();
		surfaceLP.width = boardSurface;
		surfaceLP.height = boardSurfaceHeight;
		surfaceLP.topMargin = boardSurfaceHeight * -40 / 840;

		int dockSize = scaleWidth(294);
		FrameLayout.LayoutParams dockLP = (FrameLayout.LayoutParams) bottomLeftScoreLayout.getLayoutParams();
		// The four corner panels share a side 40 pixels short of scaleWidth(294), and an offset of
		// 60/294 of it plus 20. A dock of 588 gives a side of 548 and an offset of 140. The 40, 20
		// and side margins are unscaled pixels.
		int dockInner = dockSize - 40;
		dockLP.height = dockInner;
		dockLP.width = dockInner;
		int dockMargin = dockSize * 60 / 294 + 20;
		dockLP.bottomMargin = dockMargin;
		dockLP.leftMargin = 20;

		// bottomLeftScoreLayout and bottomRightPanel are offset from the bottom, while
		// bottomLeftPanel and layoutSix are offset from the top. Left-side panels take the fixed
		// 20 as leftMargin, right-side ones as rightMargin.
		FrameLayout.LayoutParams zoneLP = (FrameLayout.LayoutParams) bottomLeftPanel.getLayoutParams();
		zoneLP.height = dockInner;
		zoneLP.width = dockInner;
		zoneLP.topMargin = dockMargin;
		zoneLP.leftMargin = 20;

		zoneLP = (FrameLayout.LayoutParams) layoutSix.getLayoutParams();
		zoneLP.height = dockInner;
		zoneLP.width = dockInner;
		zoneLP.topMargin = dockMargin;
		zoneLP.rightMargin = 20;

		zoneLP = (FrameLayout.LayoutParams) bottomRightPanel.getLayoutParams();
		zoneLP.height = dockInner;
		zoneLP.width = dockInner;
		zoneLP.bottomMargin = dockMargin;
		zoneLP.rightMargin = 20;

		int boardContainerSize = scaleWidth(770);

		// The table frame is a square of scaleWidth(770).
		FrameLayout.LayoutParams boardContainerLP = (FrameLayout.LayoutParams) tableFrame.getLayoutParams();
		boardContainerLP.height = boardContainerSize;
		boardContainerLP.width = boardContainerSize;

		// The table frame shares boardTouchListener with the twelve team buttons wired further
		// down.
		tableFrame.setOnTouchListener(boardTouchListener);

		// The listener returns false, so the touch is never consumed and still reaches the
		// container's normal handling after the popup is closed.
		boardContainer.setOnTouchListener((v, event) -> {

			if (gameStarted) {
				animatePopup(false);
			}
			return false;
		});

		FrameLayout.LayoutParams baseLP = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTable)).getLayoutParams();

		// The table image is a square of scaleWidth(684).
		int baseSizeValue = scaleWidth(684);
		baseLP.width = baseSizeValue;
		baseLP.height = baseSizeValue;

		// All token buttons share the scaled buttonWidth/buttonHeight from above, but their
		// positions are the unscaled int fields, used directly as pixel margins.
		int greenWidth = buttonWidth;
		int greenHeight  = buttonHeight;
		// Team100 buttons are not placed in field order: button 1 uses slot 3, button 2 slot 1,
		// button 3 slot 2 and button 4 slot 4.
		FrameLayout.LayoutParams FL1= (FrameLayout.LayoutParams)team100Button1.getLayoutParams();
		FL1.width = greenWidth;
		FL1.height = greenHeight;
		FL1.leftMargin = mainTokenX3;
		FL1.topMargin = mainTokenY3;


		FrameLayout.LayoutParams FL2= (FrameLayout.LayoutParams)team100Button2.getLayoutParams();
		FL2.width = greenWidth;
		FL2.height = greenHeight;
		FL2.leftMargin = mainTokenX1;
		FL2.topMargin = mainTokenY1;

		FrameLayout.LayoutParams FL3= (FrameLayout.LayoutParams)team100Button3.getLayoutParams();
		FL3.width = greenWidth;
		FL3.height = greenHeight;
		FL3.leftMargin = mainTokenX2;
		FL3.topMargin = mainTokenY2;

		FrameLayout.LayoutParams FL4= (FrameLayout.LayoutParams)team100Button4.getLayoutParams();
		FL4.width = greenWidth;
		FL4.height = greenHeight;
		FL4.leftMargin = mainTokenX4;
		FL4.topMargin = mainTokenY4;


		// The four buttons get positions from their pixel pairs: firstTokenButton (104,546),
		// leaveButton (104,470), doneButton (180,470) and actionButton (180,546).
		FrameLayout.LayoutParams FL=  (FrameLayout.LayoutParams)firstTokenButton.getLayoutParams();
		FL.width = greenWidth;
		FL.height = greenHeight;
		FL.leftMargin = firstTokenX;
		FL.topMargin = firstTokenY;

		FL= (FrameLayout.LayoutParams)leaveButton.getLayoutParams();
		FL.width = greenWidth;
		FL.height = greenHeight;
		FL.leftMargin = seat14Left;
		FL.topMargin = seat14Top;


		FL = (FrameLayout.LayoutParams)doneButton.getLayoutParams();
		FL.width = greenWidth;
		FL.height = greenHeight;
		FL.leftMargin = seat15Left;
		FL.topMargin = boardSize2;


		FL = (FrameLayout.LayoutParams)actionButton.getLayoutParams();
		FL.width = greenWidth;
		FL.height = greenHeight;
		FL.leftMargin = fourthTokenX;
		FL.topMargin = boardHeight;

		// Team200 buttons go to (498,546), (498,470), (576,470) and (576,546), in that order.
		FrameLayout.LayoutParams FL5 = (FrameLayout.LayoutParams)team200Button1.getLayoutParams();
		FL5.width = greenWidth;
		FL5.height = greenHeight;
		FL5.leftMargin = greenSlot0X;

		FL5.topMargin = greenSlot0Y;

		FrameLayout.LayoutParams FL6 = (FrameLayout.LayoutParams)team200Button2.getLayoutParams();
		FL6.width = greenWidth;
		FL6.height = greenHeight;
		FL6.leftMargin = greenSlot1X;

		FL6.topMargin = greenSlot1Y;

		FrameLayout.LayoutParams FL7  = (FrameLayout.LayoutParams)team200Button3.getLayoutParams();
		FL7.width = greenWidth;
		FL7.height = greenHeight;
		FL7.leftMargin = greenSlot2X;
		FL7.topMargin = greenSlot2Y;

		FrameLayout.LayoutParams FL8 = (FrameLayout.LayoutParams)team200Button4.getLayoutParams();
		FL8.width = greenWidth;
		FL8.height = greenHeight;
		FL8.leftMargin = boardWidth;
		FL8.topMargin = greenSlot3Y;

		// Team400 top margins for buttons 2, 3 and 4 come from tokenWidth, tokenHeight and
		// blueSlot3Y, which hold 72, 72 and 150.
		FrameLayout.LayoutParams FL9 = (FrameLayout.LayoutParams)team400Button1.getLayoutParams();
		FL9.width = greenWidth;
		FL9.height = greenHeight;
		FL9.leftMargin = blueSlot0X;
		FL9.topMargin = blueSlot0Y;

		FrameLayout.LayoutParams FL10 = (FrameLayout.LayoutParams)team400Button2.getLayoutParams();
		FL10.width = greenWidth;
		FL10.height = greenHeight;
		FL10.leftMargin = blueSlot1X;
		FL10.topMargin = tokenWidth;

		FrameLayout.LayoutParams FL11 = (FrameLayout.LayoutParams)team400Button3.getLayoutParams();
		FL11.width = greenWidth;
		FL11.height = greenHeight;
		FL11.leftMargin = blueSlot2X;
		FL11.topMargin = tokenHeight;

		FrameLayout.LayoutParams FL12 = (FrameLayout.LayoutParams)team400Button4.getLayoutParams();
		FL12.width = greenWidth;
		FL12.height = greenHeight;
		FL12.leftMargin = blueSlot3X;
		FL12.topMargin = blueSlot3Y;

		// Only the twelve team buttons are hooked to boardTouchListener here; firstTokenButton,
		// leaveButton, doneButton and actionButton get no touch listener in this method.
		team100Button1.setOnTouchListener(boardTouchListener);
		team100Button2.setOnTouchListener(boardTouchListener);
		team100Button3.setOnTouchListener(boardTouchListener);
		team100Button4.setOnTouchListener(boardTouchListener);
		team400Button1.setOnTouchListener(boardTouchListener);
		team400Button2.setOnTouchListener(boardTouchListener);
		team400Button3.setOnTouchListener(boardTouchListener);
		team400Button4.setOnTouchListener(boardTouchListener);
		team200Button1.setOnTouchListener(boardTouchListener);
		team200Button2.setOnTouchListener(boardTouchListener);
		team200Button3.setOnTouchListener(boardTouchListener);
		team200Button4.setOnTouchListener(boardTouchListener);

		LinearLayout.LayoutParams paramBottomUsersContainer =
				(LinearLayout.LayoutParams) ((View) findViewById(R.id.bottomUsersContainer)).getLayoutParams();
		// A negative scaled top margin pulls the bottom player row up over the content above it.
		paramBottomUsersContainer.topMargin = scaleHeight(-40);

		// Bottom-left player block, with the same numbers as the top ones: ring 110, turn ring
		// 108, avatar and tag 100, and timer 120.
		int bottomPlayerRingSize = scaleWidth(110);
		FrameLayout.LayoutParams paramBottomLeftRing = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivBottomLeftRing)).getLayoutParams();
		paramBottomLeftRing.height = bottomPlayerRingSize;
		paramBottomLeftRing.width = bottomPlayerRingSize;

		int bottomRingSize = scaleWidth(108);
		FrameLayout.LayoutParams paramBottomLeftTurnRing = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivBottomLeftTurnRing)).getLayoutParams();
		paramBottomLeftTurnRing.height = bottomRingSize;
		paramBottomLeftTurnRing.width = bottomRingSize;

		int bottomAvatarSize = scaleWidth(100);
		FrameLayout.LayoutParams paramPlayerOnAvatar = (FrameLayout.LayoutParams) playerOneAvatar.getLayoutParams();
		paramPlayerOnAvatar.height = bottomAvatarSize;
		paramPlayerOnAvatar.width = bottomAvatarSize;

		FrameLayout.LayoutParams paramChipView = (FrameLayout.LayoutParams) bottomLeftLeftTag.getLayoutParams();
		paramChipView.height = bottomAvatarSize;
		paramChipView.width = bottomAvatarSize;

		int bottomTimerSize = scaleWidth(120);
		FrameLayout.LayoutParams paramBottomLeftprgs2 = (FrameLayout.LayoutParams) bottomLeftProgress2.getLayoutParams();
		paramBottomLeftprgs2.height = bottomTimerSize;
		paramBottomLeftprgs2.width = bottomTimerSize;

		RelativeLayout.LayoutParams progressContainer =
				(RelativeLayout.LayoutParams) ((View) findViewById(R.id.linBottomLeftProfileContainer)).getLayoutParams();
		// The profile container's small top gap is scaled by height, not width.
		progressContainer.topMargin = scaleHeight(6);

		int bottomNameWidth = scaleWidth(180);
		int bottomNameHeight = bottomNameWidth * 40 / 180;
		RelativeLayout.LayoutParams paramBottomLeftTxt = (RelativeLayout.LayoutParams) bottomLeftName.getLayoutParams();
		paramBottomLeftTxt.width = bottomNameWidth;
		paramBottomLeftTxt.height = bottomNameHeight;

		// The bottom-right player block repeats the same sizes for its ring, turn ring, avatar,
		// tag, timer and name box.
		int bottomRightRing = scaleWidth(110);
		FrameLayout.LayoutParams paramB = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivBottomRightRing)).getLayoutParams();
		paramB.height = bottomRightRing;
		paramB.width = bottomRightRing;

		int bottomRightTurnRingSize = scaleWidth(108);
		FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivBottomRightTurnRing)).getLayoutParams();
		param1.height = bottomRightTurnRingSize;
		param1.width = bottomRightTurnRingSize;

		int bottomRightAvatarSize = scaleWidth(100);
		FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams) playerTwoAvatar.getLayoutParams();
		param2.height = bottomRightAvatarSize;
		param2.width = bottomRightAvatarSize;

		FrameLayout.LayoutParams param3 = (FrameLayout.LayoutParams) bottomRightLeftTag.getLayoutParams();
		param3.height = bottomRightAvatarSize;
		param3.width = bottomRightAvatarSize;
		int bottomRightTimerSize = scaleWidth(120);
		FrameLayout.LayoutParams param4 = (FrameLayout.LayoutParams) bottomRightTimer.getLayoutParams();
		param4.height = bottomRightTimerSize;
		param4.width = bottomRightTimerSize;

		RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.linBottomRightProfileContainer)).getLayoutParams();
		param5.topMargin = scaleHeight(6);

		int bottomRightNameWidth = scaleWidth(180);
		int bottomRightNameHeight = bottomRightNameWidth * 40 / 180;
		RelativeLayout.LayoutParams param6 = (RelativeLayout.LayoutParams) bottomRightName.getLayoutParams();
		param6.width = bottomRightNameWidth;
		param6.height = bottomRightNameHeight;

		int bottomLeftTimerDiceSize = scaleWidth(156);
		int bottomLeftTimerDiceHeight = bottomLeftTimerDiceSize * 131 / 156;

		// This dice background gets width, height and a negative rightMargin only; unlike the top
		// pair, no top margin is set, so it keeps the one from its layout.
		RelativeLayout.LayoutParams param17 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.ivBGDiceBottomRight)).getLayoutParams();
		param17.width = bottomLeftTimerDiceSize;
		param17.height = bottomLeftTimerDiceHeight;
		param17.rightMargin = bottomLeftTimerDiceSize * -35 / 156;

		int bottomLeftTokenWidth = scaleWidth(129);
		int bottomLeftTokenHeight = bottomLeftTokenWidth * 105 / 129;
		// bottomLeftDice2 uses a left margin of 12/129 of its width, where the other tokens use
		// 14/129.
		FrameLayout.LayoutParams param9 = (FrameLayout.LayoutParams) bottomLeftDice2.getLayoutParams();
		param9.width = bottomLeftTokenWidth;
		param9.height = bottomLeftTokenHeight;
		param9.leftMargin = bottomLeftTokenWidth * 12 / 129;

		int bottomDiceSize = scaleWidth(100);
		// bottomRightDice gets a left margin of 14/100 and bottomRightDiceGlow 12/100; both use
		// the same square side.
		FrameLayout.LayoutParams param10 = (FrameLayout.LayoutParams) bottomRightDice.getLayoutParams();
		param10.width = bottomDiceSize;
		param10.height = bottomDiceSize;
		param10.leftMargin = bottomDiceSize * 14 / 100;

		bottomDiceSize = scaleWidth(100);
		FrameLayout.LayoutParams param11 = (FrameLayout.LayoutParams) bottomRightDiceGlow.getLayoutParams();
		param11.width = bottomDiceSize;
		param11.height = bottomDiceSize;
		param11.leftMargin = bottomDiceSize * 12 / 100;

		FrameLayout.LayoutParams param12 = (FrameLayout.LayoutParams) rollButton.getLayoutParams();
		param12.width = bottomDiceSize;
		param12.height = bottomDiceSize;
		// The roll button reuses the glow's side and sets the top and left margins together from
		// 10/90 of it, so a side of 200 gives 22 on both.
		param12.topMargin = param12.leftMargin = bottomDiceSize * 10 / 90;

		int actionIconSize = scaleWidth(45);
		// The center icon is a square of scaleWidth(45).
		FrameLayout.LayoutParams param13 = (FrameLayout.LayoutParams) centerIcon.getLayoutParams();
		param13.height = actionIconSize;
		param13.width = actionIconSize;

		int bottomLeftTimerDiceSize2 = scaleWidth(156);
		int bottomLeftTimerDiceHeight2 = bottomLeftTimerDiceSize2 * 131 / 156;
		RelativeLayout.LayoutParams param18 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.ivBGDiceBottomLeft)).getLayoutParams();
		param18.width = bottomLeftTimerDiceSize2;
		param18.height = bottomLeftTimerDiceHeight2;
		// The bottom-left dice background mirrors the bottom-right one, using a negative
		// leftMargin and again no top margin.
		param18.leftMargin = bottomLeftTimerDiceSize2 * -35 / 156;

		int bottomLeftTokenWidth2 = scaleWidth(129);
		int bottomLeftTokenHeight2 = bottomLeftTokenWidth2 * 105 / 129;
		// bluePawnOne gets the 129:105 token shape with a left margin of 14/129.
		FrameLayout.LayoutParams param19 = (FrameLayout.LayoutParams) bluePawnOne.getLayoutParams();
		param19.width = bottomLeftTokenWidth2;
		param19.height = bottomLeftTokenHeight2;
		param19.leftMargin = bottomLeftTokenWidth2 * 14 / 129;

		int bottomLeftDiceSize2 = scaleWidth(100);
		FrameLayout.LayoutParams param20 = (FrameLayout.LayoutParams) bottomLeftDice.getLayoutParams();
		param20.width = bottomLeftDiceSize2;
		param20.height = bottomLeftDiceSize2;
		// bottomLeftDice uses a left margin of 38/100 and its glow 36/100, the same pair of ratios
		// as diamondDice and topLeftDiceGlow at the top left.
		param20.leftMargin = bottomLeftDiceSize2 * 38 / 100;

		bottomLeftDiceSize2 = scaleWidth(100);
		FrameLayout.LayoutParams param21 = (FrameLayout.LayoutParams) bottomLeftDiceGlow.getLayoutParams();
		param21.width = bottomLeftDiceSize2;
		param21.height = bottomLeftDiceSize2;
		param21.leftMargin = bottomLeftDiceSize2 * 36 / 100;
	}

    /*
     * Arranges the kukri buttons that share one board square so each stays visible.
     * arrangeKukriAtSamePlace picks a path node from one of four path lists using gameType and a
     * position, then gathers the kukri ids held on that node from every list that contains it. The
     * matching buttons in cellButtons are shrunk and nudged by fixed fractions of the base size,
     * chosen by how many kukris share the square. Each kukri's own node, found through findPieceById,
     * gives the base X/Y for its button. The path lists, cellButtons, buttonWidth/buttonHeight and
     * tableFrame are shared fields and must be set up before the method runs.
     */

    /**
     * gameType picks the path list (100, 200, 400, 300 map to one, two, three, four), and
     * currentPos must be a valid index in it or get throws IndexOutOfBoundsException. With two to
     * five kukris each gets its own slot; with more, kukris are grouped by the list they came
     * from. isResizeOnlyOneKukri only matters when exactly one kukri is on the square.
     */
    public final void arrangeKukriAtSamePlace(int gameType, int currentPos, boolean isResizeOnlyOneKukri) {
        logMessage("AAA setMoreKukriAtSamePlace " + gameType + " " + currentPos + " isResizeOnlyOneKukri " + isResizeOnlyOneKukri);
        // When more than one kukri shares this place, shrink and offset them so each stays visible.
        ArrayList<Integer> listOfKukri = new ArrayList<>();
        PathNode onPath = null;
        ArrayList<Integer> redOne = new ArrayList<>();
        ArrayList<Integer> greenTwo = new ArrayList<>();
        ArrayList<Integer> blueThree = new ArrayList<>();
        ArrayList<Integer> yellowFour = new ArrayList<>();

        // Any other gameType leaves onPath null; then, unless a list holds a null entry, nothing
        // matches below, the kukri list stays empty and the method only logs.
        if (gameType == 100) {
            onPath = leftTrack.get(currentPos);
        } else if (gameType == 200) {
            onPath = bottomRightSeats.get(currentPos);
        } else if (gameType == 400) {
            onPath = bluePlayers.get(currentPos);
        } else if (gameType == 300) {
            onPath = bottomLeftSeats.get(currentPos);
        }

        // Lists are scanned in the order one, three, two, four, and that order decides which kukri
        // takes the first, second, third slot in the two-to-five layouts below. contains and
        // indexOf use equals, and the players are read from the first equal element in each list.
        if (leftTrack.contains(onPath)) {
            int index = leftTrack.indexOf(onPath);

            listOfKukri.addAll(leftTrack.get(index).getPlayers());
            redOne.addAll(leftTrack.get(index).getPlayers());
        }
        if (bluePlayers.contains(onPath)) {
            int index = bluePlayers.indexOf(onPath);

            listOfKukri.addAll(bluePlayers.get(index).getPlayers());
            blueThree.addAll(bluePlayers.get(index).getPlayers());

        }
        if (bottomRightSeats.contains(onPath)) {
            int index = bottomRightSeats.indexOf(onPath);

            listOfKukri.addAll(bottomRightSeats.get(index).getPlayers());
            greenTwo.addAll(bottomRightSeats.get(index).getPlayers());

        }
        if (bottomLeftSeats.contains(onPath)) {
            int index = bottomLeftSeats.indexOf(onPath);

            listOfKukri.addAll(bottomLeftSeats.get(index).getPlayers());
            yellowFour.addAll(bottomLeftSeats.get(index).getPlayers());
        }

        logMessage("List Of Kukri :::::::::::::::   team : " + gameType + " currentPos : " + currentPos + " lisOfKukri : " + listOfKukri.toString());
        logMessage("List Of Kukri :::::::::::::::  One Player Path" + bottomLeftSeats.toString());

        // Crowded cases are handled by exact count; each branch sets its own size divisor and
        // per-slot offsets relative to each kukri's own node.
        if (listOfKukri.size() > 1) {
            if (listOfKukri.size() == 2) {

                // Two kukris: both become 28 by 50 with the base 40 by 70 size, and the first sits
                // about 16.7 right and 20 down from its node, the second about 5.7 left and 20
                // down.
                Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
                Button secondIndexButton = cellButtons[listOfKukri.get(1)];
                // clearAnimation is called before moving, because a leftover view animation keeps
                // drawing the button with its own transform over the new X/Y.
                if (firtstIndexButton.getAnimation() != null) {
                    firtstIndexButton.clearAnimation();
                }
                if (secondIndexButton.getAnimation() != null) {
                    secondIndexButton.clearAnimation();
                }
                // findPieceById gives each kukri's own node; a null result still resizes the
                // button but leaves its position as it was.
                PathNode p1 = findPieceById(listOfKukri.get(0));
                PathNode p2 = findPieceById(listOfKukri.get(1));

                int w = (int) (buttonWidth / 1.4f);
                int h = (int) ((buttonHeight / 1.4f));

                // The cast requires the button's parent to be a FrameLayout, otherwise
                // ClassCastException; the params are edited in place and set back so the new size
                // is laid out.
                FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
                pp_top_leftMargin.width = w;
                pp_top_leftMargin.height = h;
                firtstIndexButton.setLayoutParams(pp_top_leftMargin);
                if (p1 != null) {
                    firtstIndexButton.setX((p1.getX() + buttonWidth / 2.4f));
                    firtstIndexButton.setY(p1.getY() + (buttonHeight / 3.5f));
                }
                // Only the log text is built in here; if building it throws, the exception goes to
                // ErrorLogger instead of stopping the layout.
                try {
                    logMessage("SET XY :::::::: 11 :: " + (p1.getX() + (buttonWidth / 3)) + " " + (p1.getY() + (buttonHeight / 3.5f)));
                    logMessage("SET XY (AFTER):::::::: 11 :: " + firtstIndexButton.getX() + " " + firtstIndexButton.getY());
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }

                FrameLayout.LayoutParams pp_2_top_leftMargin = (FrameLayout.LayoutParams) secondIndexButton.getLayoutParams();
                pp_2_top_leftMargin.width = w;
                pp_2_top_leftMargin.height = h;
                secondIndexButton.setLayoutParams(pp_2_top_leftMargin);
                if (p2 != null) {
                    secondIndexButton.setX(p2.getX() - (buttonWidth / 7f));
                    secondIndexButton.setY(p2.getY() + (buttonHeight / 3.5f));
                    logMessage("SET XY :::::::: 22 :: " + (p2.getX() - ((buttonWidth / 7))) + " " + (p2.getY() + (buttonHeight / 3.5f)));
                }
                logMessage("SET XY (AFTER):::::::: 22 :: " + secondIndexButton.getX() + " " + secondIndexButton.getY());

                // bringToFront is called in list order, so the last kukri in the list ends up
                // drawn on top.
                firtstIndexButton.bringToFront();
                secondIndexButton.bringToFront();

            } else if (listOfKukri.size() == 3) {
                // Three kukris: same 28 by 50 size as the two case, but three slots on the square.
                Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
                Button secondIndexButton = cellButtons[listOfKukri.get(1)];
                Button thirdIndextButton = cellButtons[listOfKukri.get(2)];

                PathNode p1 = findPieceById(listOfKukri.get(0));
                PathNode p2 = findPieceById(listOfKukri.get(1));
                PathNode p3 = findPieceById(listOfKukri.get(2));

                if (firtstIndexButton.getAnimation() != null) {
                    firtstIndexButton.clearAnimation();
                }
                if (secondIndexButton.getAnimation() != null) {
                    secondIndexButton.clearAnimation();
                }
                if (thirdIndextButton.getAnimation() != null) {
                    thirdIndextButton.clearAnimation();
                }

                logMessage("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + buttonWidth / 1.5f + " " + buttonHeight / 1.5f);

                int w = (int) (buttonWidth / 1.4f);
                int h = (int) (buttonHeight / 1.4f);

                FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
                pp_top_leftMargin.width = w;
                pp_top_leftMargin.height = h;
                firtstIndexButton.setLayoutParams(pp_top_leftMargin);
                if (p1 != null) {
                    // With base 40 by 70: first slot is 13 right (integer 40 / 3) and about 12.7
                    // down, second is 5 left (40 / 7) and about 12.7 down, third is 4 right and 28
                    // down, a lower centre spot.
                    firtstIndexButton.setX(p1.getX() + buttonWidth / 3);
                    firtstIndexButton.setY(p1.getY() + (buttonHeight / 5.5f));
                }

                FrameLayout.LayoutParams pp_2_top_leftMargin = (FrameLayout.LayoutParams) secondIndexButton.getLayoutParams();
                pp_2_top_leftMargin.width = w;
                pp_2_top_leftMargin.height = h;
                secondIndexButton.setLayoutParams(pp_2_top_leftMargin);
                if (p2 != null) {
                    secondIndexButton.setX(p2.getX() - buttonWidth / 7);
                    secondIndexButton.setY(p2.getY() + (buttonHeight / 5.5f));
                }

                FrameLayout.LayoutParams pp4_top_leftMargin = (FrameLayout.LayoutParams) thirdIndextButton.getLayoutParams();
                pp4_top_leftMargin.width = w;
                pp4_top_leftMargin.height = h;
                thirdIndextButton.setLayoutParams(pp4_top_leftMargin);
                if (p3 != null) {
                    thirdIndextButton.setX(p3.getX() + buttonWidth / 10);
                    thirdIndextButton.setY(p3.getY() + (buttonHeight / 2.5f));
                }

                firtstIndexButton.bringToFront();
                secondIndexButton.bringToFront();
                thirdIndextButton.bringToFront();
            } else if (listOfKukri.size() == 4) {
                // Four kukris: smaller 1.6 divisor, so each becomes 25 by 43 (40 / 1.6, 70 / 1.6
                // truncated).
                Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
                Button secondIndexButton = cellButtons[listOfKukri.get(1)];
                Button thirdIndextButton = cellButtons[listOfKukri.get(2)];
                Button fourthIndexButton = cellButtons[listOfKukri.get(3)];

                PathNode p1 = findPieceById(listOfKukri.get(0));
                PathNode p2 = findPieceById(listOfKukri.get(1));
                PathNode p3 = findPieceById(listOfKukri.get(2));
                PathNode p4 = findPieceById(listOfKukri.get(3));

                if (firtstIndexButton.getAnimation() != null) {
                    firtstIndexButton.clearAnimation();
                }
                if (secondIndexButton.getAnimation() != null) {
                    secondIndexButton.clearAnimation();
                }
                if (thirdIndextButton.getAnimation() != null) {
                    thirdIndextButton.clearAnimation();
                }

                logMessage("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + buttonWidth / 1.5f + " " + buttonHeight / 1.5f);

                int w = (int) (buttonWidth / 1.6f);
                int h = (int) (buttonHeight / 1.6f);

                FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
                pp_top_leftMargin.width = w;
                pp_top_leftMargin.height = h;
                firtstIndexButton.setLayoutParams(pp_top_leftMargin);
                if (p1 != null) {
                    // Offsets with base 40 by 70: first about 4.7 right and 17 down, second 16
                    // right and about 23.3 down, third 5 left and about 23.3 down, fourth 4 right
                    // and 35 down.
                    firtstIndexButton.setX(p1.getX() + buttonWidth / 8.5f);
                    firtstIndexButton.setY(p1.getY() + (buttonHeight / 4));
                }

                FrameLayout.LayoutParams pp_2_top_leftMargin = (FrameLayout.LayoutParams) secondIndexButton.getLayoutParams();
                pp_2_top_leftMargin.width = w;
                pp_2_top_leftMargin.height = h;
                secondIndexButton.setLayoutParams(pp_2_top_leftMargin);
                if (p2 != null) {
                    secondIndexButton.setX(p2.getX() + buttonWidth / 2.5f);
                    secondIndexButton.setY(p2.getY() + (buttonHeight / 3.0f));
                }


                FrameLayout.LayoutParams pp_1_top_leftMargin = (FrameLayout.LayoutParams) thirdIndextButton.getLayoutParams();
                pp_1_top_leftMargin.width = w;
                pp_1_top_leftMargin.height = h;
                thirdIndextButton.setLayoutParams(pp_1_top_leftMargin);
                if (p3 != null) {
                    thirdIndextButton.setX(p3.getX() - buttonWidth / 7);
                    thirdIndextButton.setY(p3.getY() + (buttonHeight / 3.0f));
                }


                FrameLayout.LayoutParams pp4_top_leftMargin = (FrameLayout.LayoutParams) fourthIndexButton.getLayoutParams();
                pp4_top_leftMargin.width = w;
                pp4_top_leftMargin.height = h;
                fourthIndexButton.setLayoutParams(pp4_top_leftMargin);
                if (p4 != null) {
                    fourthIndexButton.setX(p4.getX() + buttonWidth / 9);
                    fourthIndexButton.setY(p4.getY() + (buttonHeight / 2));
                }

                firtstIndexButton.bringToFront();
                secondIndexButton.bringToFront();
                thirdIndextButton.bringToFront();
                fourthIndexButton.bringToFront();
            } else if (listOfKukri.size() == 5) {
                // Five kukris: same size and first three slots as the four case; the last two
                // slots differ.
                Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
                Button secondIndexButton = cellButtons[listOfKukri.get(1)];
                Button thirdIndextButton = cellButtons[listOfKukri.get(2)];
                Button fourthIndexButton = cellButtons[listOfKukri.get(3)];
                Button fifthIndextButton = cellButtons[listOfKukri.get(4)];

                PathNode p1 = findPieceById(listOfKukri.get(0));
                PathNode p2 = findPieceById(listOfKukri.get(1));
                PathNode p3 = findPieceById(listOfKukri.get(2));
                PathNode p4 = findPieceById(listOfKukri.get(3));
                PathNode p5 = findPieceById(listOfKukri.get(4));

                if (firtstIndexButton.getAnimation() != null) {
                    firtstIndexButton.clearAnimation();
                }
                if (secondIndexButton.getAnimation() != null) {
                    secondIndexButton.clearAnimation();
                }
                if (thirdIndextButton.getAnimation() != null) {
                    thirdIndextButton.clearAnimation();
                }
                if (fourthIndexButton.getAnimation() != null) {
                    fourthIndexButton.clearAnimation();
                }
                if (fifthIndextButton.getAnimation() != null) {
                    fifthIndextButton.clearAnimation();
                }


                logMessage("AAA ALL KUKRI FOR 5  ::::: " + listOfKukri.toString());

                logMessage("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + buttonWidth / 1.5f + " " + buttonHeight / 1.5f);

                int w = (int) (buttonWidth / 1.6f);
                int h = (int) (buttonHeight / 1.6f);

                FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
                pp_top_leftMargin.width = w;
                pp_top_leftMargin.height = h;
                firtstIndexButton.setLayoutParams(pp_top_leftMargin);
                if (p1 != null) {
                    firtstIndexButton.setX(p1.getX() + buttonWidth / 8.5f);
                    firtstIndexButton.setY(p1.getY() + (buttonHeight / 4));
                }

                FrameLayout.LayoutParams pp_2_top_leftMargin = (FrameLayout.LayoutParams) secondIndexButton.getLayoutParams();
                pp_2_top_leftMargin.width = w;
                pp_2_top_leftMargin.height = h;
                secondIndexButton.setLayoutParams(pp_2_top_leftMargin);
                if (p2 != null) {
                    secondIndexButton.setX(p2.getX() + buttonWidth / 2.5f);
                    secondIndexButton.setY(p2.getY() + (buttonHeight / 3.0f));
                }


                FrameLayout.LayoutParams pp_1_top_leftMargin = (FrameLayout.LayoutParams) thirdIndextButton.getLayoutParams();
                pp_1_top_leftMargin.width = w;
                pp_1_top_leftMargin.height = h;
                thirdIndextButton.setLayoutParams(pp_1_top_leftMargin);
                if (p3 != null) {
                    thirdIndextButton.setX(p3.getX() - buttonWidth / 7);
                    thirdIndextButton.setY(p3.getY() + (buttonHeight / 3.0f));
                }


                // The fifth kukri takes the spot the four case gives its fourth (4 right, 35 down
                // with base size), and the fourth moves to 5 right and 25 down.
                FrameLayout.LayoutParams pp5_top_leftMargin = (FrameLayout.LayoutParams) fifthIndextButton.getLayoutParams();
                pp5_top_leftMargin.width = w;
                pp5_top_leftMargin.height = h;
                fifthIndextButton.setLayoutParams(pp5_top_leftMargin);
                if (p5 != null) {
                    fifthIndextButton.setX(p5.getX() + buttonWidth / 9);
                    fifthIndextButton.setY(p5.getY() + (buttonHeight / 2));
                }


                FrameLayout.LayoutParams pp4_top_leftMargin = (FrameLayout.LayoutParams) fourthIndexButton.getLayoutParams();
                pp4_top_leftMargin.width = w;
                pp4_top_leftMargin.height = h;
                fourthIndexButton.setLayoutParams(pp4_top_leftMargin);
                if (p4 != null) {
                    fourthIndexButton.setX(p4.getX() + buttonWidth / 7);
                    fourthIndexButton.setY(p4.getY() + (buttonHeight / 2.8f));
                }

                // Z-order follows list order, so the fifth kukri ends up drawn above the rest.
                firtstIndexButton.bringToFront();
                secondIndexButton.bringToFront();
                thirdIndextButton.bringToFront();
                fourthIndexButton.bringToFront();
                fifthIndextButton.bringToFront();
            } else if (listOfKukri.size() > 5) {
                // Kukris of the same team share one slot; slot layout depends on how many teams are here.
                int totalPlayer = 0;

                // Size divisors indexed by totalPlayer - 2: two or three groups use 1.4 (28 by 50
                // with base size), four groups use 1.6 (25 by 43).
                float[] w = {1.4f, 1.4f, 1.6f};
                float[] h = {1.4f, 1.4f, 1.6f};

                // Slot offsets: the outer index is totalPlayer - 2, the middle index is the slot,
                // and each pair holds the divisors for the X and Y offsets. A negative divisor
                // moves the button left, e.g. buttonWidth / -7 with width 40 gives about -5.7.
                float[][][] margins = {{{3.0f, 3.5f}, {-7.0f, 3.5f}}, {{3f, 5.5f}, {10f, 2.5f}, {-7f, 5.5f}}, {{2.0f, 3.0f}, {8.5f, 2.0f}, {-7f, 3.0f}, {9.0f, 5.0f}}};

                // Flags and lists pair up as isThree with redOne, isTwo with blueThree, isFour
                // with yellowFour and isOne with greenTwo; each nonempty list adds one to
                // totalPlayer.
                boolean isThree = false;
                if (redOne.size() > 0) {
                    totalPlayer++;
                    isThree = true;

                }
                boolean isTwo = false;
                if (blueThree.size() > 0) {
                    totalPlayer++;
                    isTwo = true;
                }
                // Next free slot in the current row of margins; it goes up by one after each group
                // is placed, so groups fill slots in a fixed order: greenTwo, yellowFour,
                // blueThree, redOne.
                int bottomIndexCOunt = 0;
                boolean isFour = false;
                if (yellowFour.size() > 0) {
                    totalPlayer++;
                    isFour = true;
                }
                boolean isOne = false;
                if (greenTwo.size() > 0) {
                    totalPlayer++;
                    isOne = true;
                }
                logMessage("AAAA SAME COLOR KUKRI SETTING ::::: " + totalPlayer + " one : " + yellowFour.toString() + " three : " + redOne.toString() + " two : " + blueThree.toString() + " green " + greenTwo.toString());


                // When only one list holds all the kukris here, totalPlayer is 1 and no button is
                // moved or resized.
                if (totalPlayer >= 2) {
                    // greenTwo is placed first, so it reads slot 0 directly, which is where
                    // bottomIndexCOunt stands at that point.
                    if (isOne) {
                        for (int i = 0; i < greenTwo.size(); i++) {

                            Button tempButton = cellButtons[greenTwo.get(i)];

                            if (tempButton.getAnimation() != null) {
                                tempButton.clearAnimation();
                            }

                            PathNode pathNode = findPieceById(greenTwo.get(i));

                            // Every kukri of a group gets the same size and offset, so they stack
                            // exactly; e.g. three groups give 28 by 50 and greenTwo sits about
                            // 13.3 right and 12.7 down from its node.
                            int newWidth = (int) (buttonWidth / w[totalPlayer - 2]);
                            int newHeight = (int) (buttonHeight / h[totalPlayer - 2]);

                            FrameLayout.LayoutParams pp_tempButton_leftMargin = (FrameLayout.LayoutParams) tempButton.getLayoutParams();
                            pp_tempButton_leftMargin.width = newWidth;
                            pp_tempButton_leftMargin.height = newHeight;
                            tempButton.setLayoutParams(pp_tempButton_leftMargin);
                            if (pathNode != null) {
                                tempButton.setX(pathNode.getX() + buttonWidth / margins[totalPlayer - 2][0][0]);
                                tempButton.setY(pathNode.getY() + (buttonHeight / margins[totalPlayer - 2][0][1]));
                            }
                            tempButton.bringToFront();
                        }
                        bottomIndexCOunt += 1;
                    }
                    // yellowFour takes the slot after greenTwo if greenTwo had kukris, otherwise
                    // slot 0.
                    if (isFour) {
                        for (int i = 0; i < yellowFour.size(); i++) {
                            Button tempButton = cellButtons[yellowFour.get(i)];

                            if (tempButton.getAnimation() != null) {
                                tempButton.clearAnimation();
                            }

                            PathNode pathNode = findPieceById(yellowFour.get(i));
                            int newWidth = (int) (buttonWidth / w[totalPlayer - 2]);
                            int newHeight = (int) (buttonHeight / h[totalPlayer - 2]);

                            FrameLayout.LayoutParams pp_tempButton_leftMargin = (FrameLayout.LayoutParams) tempButton.getLayoutParams();
                            pp_tempButton_leftMargin.width = newWidth;
                            pp_tempButton_leftMargin.height = newHeight;
                            tempButton.setLayoutParams(pp_tempButton_leftMargin);
                            if (pathNode != null) {
                                tempButton.setX(pathNode.getX() + buttonWidth / margins[totalPlayer - 2][bottomIndexCOunt][0]);
                                tempButton.setY(pathNode.getY() + (buttonHeight / margins[totalPlayer - 2][bottomIndexCOunt][1]));
                            }
                            tempButton.bringToFront();
                        }
                        bottomIndexCOunt += 1;
                    }
                    // With three groups green, blue and red, blueThree lands in slot 1, 4 right
                    // and 28 down with base size.
                    if (isTwo) {
                        for (int i = 0; i < blueThree.size(); i++) {
                            Button tempButton = cellButtons[blueThree.get(i)];

                            if (tempButton.getAnimation() != null) {
                                tempButton.clearAnimation();
                            }

                            PathNode pathNode = findPieceById(blueThree.get(i));
                            int newWidth = (int) (buttonWidth / w[totalPlayer - 2]);
                            int newHeight = (int) (buttonHeight / h[totalPlayer - 2]);

                            FrameLayout.LayoutParams pp_tempButton_leftMargin = (FrameLayout.LayoutParams) tempButton.getLayoutParams();
                            pp_tempButton_leftMargin.width = newWidth;
                            pp_tempButton_leftMargin.height = newHeight;
                            tempButton.setLayoutParams(pp_tempButton_leftMargin);
                            if (pathNode != null) {
                                tempButton.setX(pathNode.getX() + buttonWidth / margins[totalPlayer - 2][bottomIndexCOunt][0]);
                                tempButton.setY(pathNode.getY() + (buttonHeight / margins[totalPlayer - 2][bottomIndexCOunt][1]));
                            }
                            tempButton.bringToFront();
                        }
                        bottomIndexCOunt += 1;
                    }
                    // redOne is always last, so no slot increment follows it; with three groups it
                    // takes slot 2, about 5.7 left and 12.7 down.
                    if (isThree) {
                        for (int i = 0; i < redOne.size(); i++) {
                            Button tempButton = cellButtons[redOne.get(i)];

                            if (tempButton.getAnimation() != null) {
                                tempButton.clearAnimation();
                            }

                            PathNode pathNode = findPieceById(redOne.get(i));
                            int newWidth = (int) (buttonWidth / w[totalPlayer - 2]);
                            int newHeight = (int) (buttonHeight / h[totalPlayer - 2]);

                            FrameLayout.LayoutParams pp_tempButton_leftMargin = (FrameLayout.LayoutParams) tempButton.getLayoutParams();
                            pp_tempButton_leftMargin.width = newWidth;
                            pp_tempButton_leftMargin.height = newHeight;
                            tempButton.setLayoutParams(pp_tempButton_leftMargin);
                            if (pathNode != null) {
                                tempButton.setX(pathNode.getX() + buttonWidth / margins[totalPlayer - 2][bottomIndexCOunt][0]);
                                tempButton.setY(pathNode.getY() + (buttonHeight / margins[totalPlayer - 2][bottomIndexCOunt][1]));
                            }
                            tempButton.bringToFront();
                        }
                    }

                    // Redraws the frame once after all group buttons have moved.
                    tableFrame.invalidate();
                }
            }
        } else if (listOfKukri.size() == 1 && isResizeOnlyOneKukri) {
            Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
            PathNode p1 = findPieceById(listOfKukri.get(0));

            if (firtstIndexButton.getAnimation() != null) {
                firtstIndexButton.clearAnimation();
            }

            FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
            pp_top_leftMargin.width = buttonWidth;
            pp_top_leftMargin.height = buttonHeight;
            firtstIndexButton.setLayoutParams(pp_top_leftMargin);
            // A null node keeps the restored full size but leaves the button where it was.
            if (p1 != null) {
                firtstIndexButton.setX(p1.getX());
                firtstIndexButton.setY(p1.getY());
            }
        }
        logMessage("AAA List Of kukri at current place => " + listOfKukri.toString());
    }

    /*
     * Runs the in-game board screen for four teams coded 100, 200, 300 and 400, each tied to one seat
     * index, four PlayerSeat entries, a path of PathNode objects and its own dice, halo, avatar and
     * progress views. addPlayers reads a JSON player list, marks the matching seats occupied and fills
     * in each team's name and avatar. setPlayerTurn first resets every team's turn highlight, then
     * lights only the active team and, when asked, starts the turn timer from a pending limit or from
     * the time already passed. removePlayerAnimated maps a token slot from 1 to 16 to its team, home
     * coordinates and button. It plays a one-shot scale effect at the path node, removes the token
     * from the node and hands the rest of the work to RemovePieceRunnable after 600 ms.
     */

    /*
     * This screen is attached as a click listener only to bottomLeftDice, and only while team 300 has
     * the turn in setPlayerTurn.
     */

    @Override
    public void initSharedHandler() {
        super.initSharedHandler();
        // Runs after the superclass has made the handler, so the static gameHandler points at
        // this screen's handler for any other code that reads it.
        GamePlaySuperActivity.gameHandler = handler;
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

        if (topLeftDiceGlow.getAnimation() != null)
            topLeftDiceGlow.clearAnimation();
        topLeftDiceGlow.setVisibility(View.INVISIBLE);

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

        logMessage("XXXOffline 2 :" + playerIndex + " " + firstTime);
        if (bottomLeftTurnRing.getAnimation() != null) {
            bottomLeftTurnRing.clearAnimation();
        }
        bottomLeftTurnRing.setVisibility(View.INVISIBLE);

        if (bottomRightTurnRing.getAnimation() != null) {
            bottomRightTurnRing.clearAnimation();
        }
        bottomRightTurnRing.setVisibility(View.INVISIBLE);
        if (topLeftTurnRing.getAnimation() != null)
            topLeftTurnRing.clearAnimation();
        topLeftTurnRing.setVisibility(View.INVISIBLE);

        if (blueOutline.getAnimation() != null)
            blueOutline.clearAnimation();
        blueOutline.setVisibility(View.INVISIBLE);

        // Every seat is cleared so that only the active team's seat ends up marked below.
        Arrays.fill(diceHeld, false);
        if (blueTimer.getAnimation() != null)
            blueTimer.clearAnimation();
        if (bottomRightProgress2.getAnimation() != null)
            bottomRightProgress2.clearAnimation();
        if (bottomRightTimer.getAnimation() != null)
            bottomRightTimer.clearAnimation();
        if (bottomLeftProgress2.getAnimation() != null)
            bottomLeftProgress2.clearAnimation();
        bottomRightProgress2.setVisibility(View.INVISIBLE);
        blueTimer.setVisibility(View.INVISIBLE);
        bottomRightTimer.setVisibility(View.INVISIBLE);
        bottomLeftProgress2.setVisibility(View.INVISIBLE);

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
        FrameLayout.LayoutParams spinnerParams3 = (FrameLayout.LayoutParams) bottomLeftProgress2.getLayoutParams();
        spinnerParams3.height = smallSpinnerSize;
        spinnerParams3.width = smallSpinnerSize;

        FrameLayout.LayoutParams spinnerParams2 = (FrameLayout.LayoutParams) bottomRightTimer.getLayoutParams();
        spinnerParams2.height = smallSpinnerSize;
        spinnerParams2.width = smallSpinnerSize;

        FrameLayout.LayoutParams spinnerParams1 = (FrameLayout.LayoutParams) blueTimer.getLayoutParams();
        spinnerParams1.height = smallSpinnerSize;
        spinnerParams1.width = smallSpinnerSize;

        FrameLayout.LayoutParams spinnerParams4 = (FrameLayout.LayoutParams) bottomRightProgress2.getLayoutParams();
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
        logMessage(" setplayerTurn : "+playerIndex);
        updateTeamCircles(playerIndex);

        // ======== Highlight the current team ========
        if (playerIndex == 100) {
            bluePawnTwo.setBackgroundResource(R.drawable.dice_active_placeholder1);
            bottomRightProgress2.setVisibility(View.VISIBLE);
            redHalo.setVisibility(View.VISIBLE);
            redHalo.startAnimation(alphaBoxAnimation);
            // diceHeld is indexed by the team's seat index, here seat2Index for team 100.
            diceHeld[seat2Index] = true;
        } else if (playerIndex == 200) {
            bottomLeftDice2.setBackgroundResource(R.drawable.dice_active_placeholder1);
            bottomLeftCorner.setVisibility(View.VISIBLE);
            bottomLeftCorner.startAnimation(alphaBoxAnimation);
            bottomRightTimer.setVisibility(View.VISIBLE);
            diceHeld[seat1Index] = true;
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
                placeHand(
                        (int) (getAbsoluteLeft(bottomLeftDice) + bottomLeftDice.getWidth()/1.5f),
                        (int) (getAbsoluteTop(bottomLeftDice)- bottomLeftDice.getHeight()/2)
                );
            }
            bottomLeftFox.setVisibility(View.VISIBLE);
            bottomLeftFox.startAnimation(alphaBoxAnimation);
            bottomLeftProgress2.setVisibility(View.VISIBLE);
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

            diceHeld[seat0Index] = true;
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
            blueTimer.setVisibility(View.VISIBLE);
            diceHeld[diceValue] = true;
        }

        logMessage("_Check PrevTurn BEFORE :::: "+previousTurn +" "+playerIndex);

        // After every call, previousTurn equals currnetTurn, including for codes that matched no
        // branch.
        previousTurn= playerIndex;

        logMessage("_Check PrevTurn AFTER :::: "+previousTurn +" "+playerIndex);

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
        if(seatOccupied[seat0Index]) {
            bottomLeftUserFrame.setVisibility(View.VISIBLE);
            bottomLeftName.setText(getString(R.string.invite));
            bottomLeftName.setVisibility(View.VISIBLE);
            bottomLeftSkipInfo.setVisibility(View.VISIBLE);
        } else {
            bottomLeftUserFrame.setVisibility(View.INVISIBLE);
        }
        if(seatOccupied[seat1Index]) {
            logMessage("INVITE PROBLEM ::::: 111 ");
            bottomRightUserFrame.setVisibility(View.VISIBLE);
            bottomRightName.setText(getString(R.string.invite));
            bottomRightName.setVisibility(View.VISIBLE);
            bottomRightSkipInfo.setVisibility(View.VISIBLE);
        } else {
            bottomRightUserFrame.setVisibility(View.INVISIBLE);
        }
        if(seatOccupied[diceValue]) {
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

        logMessage("PLAYERS : " + playerData.toString() + "");
        for (int i = 0; i < playerData.length(); i++) {
            try {
                JSONObject player = playerData.getJSONObject(i);

                logMessage("SIIIIIIIIIIIIIIIIZZZZZZZZZZEEEEEEEEEEE => " + playerData.length() + " " + player.toString());

                JSONObject playerUi = player.optJSONObject("ui");
                if (playerUi == null) continue;

                // A missing si becomes -1, which matches a seat only if a seat index was set to
                // -1.
                int seatIndex = player.optInt("si", -1); // seat index
                String profilePic = playerUi.optString("ppv1");

                // The picture to load is resolved by DeviceUtils from both ppv1 and pp of the ui
                // object.
                String profilePicture = DeviceUtils.resolveProfilePicture(profilePic, playerUi.optString("pp"));

                logMessage("PROFILE PICTUREE GTI :: "+profilePicture);
                String playerName = playerUi.optString("un");
                int tokenCount = playerUi.optInt("TCount");

                String formattedName = gameManager.formatPlayerName(playerName);

                playerTimeCounts.put(seatIndex, tokenCount);

                // Order matters: when seat indexes share a value, the first matching branch wins
                // and the later teams are never filled from this entry.
                if (seatIndex == seat0Index) {

                    seatOccupied[seat0Index] = true;
                    // setUpPlayers receives the team code that belongs to this seat.
                    setUpPlayers(300);
                    bottomLeftName.setText(formattedName);
                    bottomLeftName.setVisibility(View.VISIBLE);
                    bottomLeftSkipInfo.setVisibility(View.VISIBLE);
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
                } else if (seatIndex == diceValue) {

                    seatOccupied[diceValue] = true;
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

        logMessage("AAAAAAA remove player => "+destSlot + " on position => "+pathIndex);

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

        // The node drops the token at once; everything else happens in RemovePieceRunnable.
        removeFromPath.get(pathIndex).removePlayer(destSlot);

        if (uiHandler == null) return;

    // Posted with a 600 ms delay, so it runs while the 1000 ms smoke animation is still playing.
    // The task gets the team array and index, the path, the slot button, the home coordinates and
    // the team code.
    uiHandler.postDelayed(new RemovePieceRunnable(PlayingScreen.this,removeFromPlayers, removeFromSeatIndex, removeFromPath, destSlot, slotToReset, destLeft, destTop, currentTeam), 600);
    }

    /*
     * Places the game's sixteen piece buttons on screen from server position arrays and then re-stacks
     * them so that their draw order matches their vertical position. moveSeatPieces picks one of four
     * tracks by comparing the seat index against four int fields, then updates each piece's button,
     * its PlayerSeat position and the node it lands on. It finally marks how many of that seat's
     * pieces are home. applyZOrder reads the piece ids recorded on the track nodes, so it gives a
     * current layering only after moveSeatPieces has recorded the latest moves.
     */

    /*
     * Screen activity holding four groups of four piece buttons, four path-node lists and fixed
     * home-slot coordinates. Its methods turn position data into button placement and z-order.
     */

    /**
     * Each entry i of movementData is the position of piece i on the chosen track. For an entry p
     * of 0 or more, the piece goes to node p+1. An entry of -1 means the piece is at home:
     * position 0 and fixed coordinates. Entries past index 3 are read but change nothing. For
     * example, [-1, 3] on seat0Index puts firstTokenButton at (104, 546) with position 0, and
     * leaveButton on node 4 of bottomLeftSeats with position 4.
     */
    public final void moveSeatPieces(JSONArray movementData, int seatIndex) {
        logMessage("Kukri path SeatIndex " + seat0Index + " " + diceValue + " " + seat2Index + " " + seat1Index);
        // The first branch handles the bottomLeftSeats track, ids 9-12. It keeps the fixed button
        // order firstTokenButton, leaveButton, doneButton, actionButton for array entries 0-3.
        if (seatIndex == seat0Index) {
            logMessage("Kukri path of one : " + bottomLeftSeats.toString());
            // Counts pieces of this seat reported as home in this call. Only entries 0-3 can
            // increase it, so it never exceeds 4, the length of the destination image arrays.
            int reachedCount = 0;
            for (int i = 0; i < movementData.length(); i++) {
                // The try is inside the loop, so a bad entry is logged and the remaining entries
                // are still processed.
                try {
                    // getInt throws for an entry that is not numeric, and the catch below skips
                    // that entry.
                    int pos = movementData.getInt(i);
                    logMessage("Kukri of : SI : " + seatIndex + " is AT : " + pos + " " + i);
                    // Entries at or beyond the list size are ignored. An entry equal to size-1
                    // still passes, and get(size) then throws; the catch logs it, but this piece's
                    // button has already been made visible.
                    if (pos < bottomLeftSeats.size()) {
                        // Any value other than -1 is treated as a node position. A value below -1
                        // makes get(pos+1) throw, and the catch handles it.
                        if (pos != -1) {
                            if (i == 0) {
                                firstTokenButton.setVisibility(View.VISIBLE);
                                // Records piece id 9 on the target node. applyZOrder later reads
                                // these id lists to decide which buttons overlap on the same node.
                                bottomLeftSeats.get(pos + 1).addPlayer(9);
                                team300Players[0].setCurrentPosition(pos + 1);
                                firstTokenButton.setX(bottomLeftSeats.get(pos + 1).getX());
                                firstTokenButton.setY(bottomLeftSeats.get(pos + 1).getY());
                                // The position is stored before this check, so isReachHome sees
                                // the value just set. A finished piece is counted and its button
                                // hidden, leaving only its destination marker.
                                if (team300Players[0].isReachHome()) {
                                    reachedCount++;
                                    firstTokenButton.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 1) {
                                leaveButton.setVisibility(View.VISIBLE);
                                bottomLeftSeats.get(pos + 1).addPlayer(10);
                                team300Players[1].setCurrentPosition(pos + 1);
                                leaveButton.setX(bottomLeftSeats.get(pos + 1).getX());
                                leaveButton.setY(bottomLeftSeats.get(pos + 1).getY());
                                if (team300Players[1].isReachHome()) {
                                    reachedCount++;
                                    leaveButton.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 2) {
                                doneButton.setVisibility(View.VISIBLE);
                                bottomLeftSeats.get(pos + 1).addPlayer(11);
                                team300Players[2].setCurrentPosition(pos + 1);
                                doneButton.setX(bottomLeftSeats.get(pos + 1).getX());
                                doneButton.setY(bottomLeftSeats.get(pos + 1).getY());
                                if (team300Players[2].isReachHome()) {
                                    reachedCount++;
                                    doneButton.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 3) {
                                actionButton.setVisibility(View.VISIBLE);
                                bottomLeftSeats.get(pos + 1).addPlayer(12);
                                team300Players[3].setCurrentPosition(pos + 1);
                                actionButton.setX(bottomLeftSeats.get(pos + 1).getX());
                                actionButton.setY(bottomLeftSeats.get(pos + 1).getY());
                                if (team300Players[3].isReachHome()) {
                                    reachedCount++;
                                    actionButton.setVisibility(View.INVISIBLE);
                                }
                            }
                            logMessage("Kukri in Array : " + bottomLeftSeats.toString());
                        } else {
                            // Home case, pos == -1. The stored position becomes 0 and the button
                            // goes to its fixed slot; no node is given the piece id.
                            if (i == 0) {
                                firstTokenButton.setVisibility(View.VISIBLE);
                                team300Players[0].setCurrentPosition(pos + 1);
                                firstTokenButton.setX(firstTokenX);
                                firstTokenButton.setY(firstTokenY);
                            } else if (i == 1) {
                                leaveButton.setVisibility(View.VISIBLE);
                                team300Players[1].setCurrentPosition(pos + 1);
                                leaveButton.setX(seat14Left);
                                leaveButton.setY(seat14Top);
                            } else if (i == 2) {
                                doneButton.setVisibility(View.VISIBLE);
                                team300Players[2].setCurrentPosition(pos + 1);
                                doneButton.setX(seat15Left);
                                doneButton.setY(boardSize2);
                            } else if (i == 3) {
                                actionButton.setVisibility(View.VISIBLE);
                                team300Players[3].setCurrentPosition(pos + 1);
                                actionButton.setX(fourthTokenX);
                                actionButton.setY(boardHeight);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Swallows JSON and index errors for one entry only, so a malformed element
                    // cannot stop the other pieces from moving.
                    ErrorLogger.logException(e);
                }
            }
            // Colours the first reachedCount markers. With two pieces home, indices 0 and 1 get
            // the drawable and indices 2 and 3 keep their current background.
            for (int j = 0; j < reachedCount; j++) {
                destRow1Images[j].setBackgroundResource(com.bros.block.R.drawable.destiny_yellow);
            }
        } else if (seatIndex == seat1Index) {
            // The bottomRightSeats track with ids 5-8 and the team200 buttons. Here visibility is
            // set after the button is moved, so an index failure at get leaves the button
            // unchanged.
            int reachedCount = 0;
            for (int i = 0; i < movementData.length(); i++) {
                try {
                    int pos = movementData.getInt(i);
                    if (pos < bottomRightSeats.size()) {
                        if (pos != -1) {
                            if (i == 0) {
                                bottomRightSeats.get(pos + 1).addPlayer(5);
                                team200Players[0].setCurrentPosition(pos + 1);
                                team200Button1.setX(bottomRightSeats.get(pos + 1).getX());
                                team200Button1.setY(bottomRightSeats.get(pos + 1).getY());
                                team200Button1.setVisibility(View.VISIBLE);
                                if (team200Players[0].isReachHome()) {
                                    reachedCount++;
                                    team200Button1.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 1) {
                                bottomRightSeats.get(pos + 1).addPlayer(6);
                                team200Players[1].setCurrentPosition(pos + 1);
                                team200Button2.setX(bottomRightSeats.get(pos + 1).getX());
                                team200Button2.setY(bottomRightSeats.get(pos + 1).getY());
                                team200Button2.setVisibility(View.VISIBLE);
                                if (team200Players[1].isReachHome()) {
                                    reachedCount++;
                                    team200Button2.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 2) {
                                bottomRightSeats.get(pos + 1).addPlayer(7);
                                team200Players[2].setCurrentPosition(pos + 1);
                                team200Button3.setX(bottomRightSeats.get(pos + 1).getX());
                                team200Button3.setY(bottomRightSeats.get(pos + 1).getY());
                                team200Button3.setVisibility(View.VISIBLE);
                                if (team200Players[2].isReachHome()) {
                                    reachedCount++;
                                    team200Button3.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 3) {
                                bottomRightSeats.get(pos + 1).addPlayer(8);
                                team200Players[3].setCurrentPosition(pos + 1);
                                team200Button4.setX(bottomRightSeats.get(pos + 1).getX());
                                team200Button4.setY(bottomRightSeats.get(pos + 1).getY());
                                team200Button4.setVisibility(View.VISIBLE);
                                if (team200Players[3].isReachHome()) {
                                    reachedCount++;
                                    team200Button4.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // Home slots for team200. Entries 0-3 map to greenSlot0, greenSlot1,
                            // greenSlot2 and (boardWidth, greenSlot3Y).
                            if (i == 0) {
                                team200Players[0].setCurrentPosition(pos + 1);
                                team200Button1.setX(greenSlot0X);
                                team200Button1.setY(greenSlot0Y);
                                team200Button1.setVisibility(View.VISIBLE);
                            } else if (i == 1) {
                                team200Players[1].setCurrentPosition(pos + 1);
                                team200Button2.setX(greenSlot1X);
                                team200Button2.setY(greenSlot1Y);
                                team200Button2.setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                team200Players[2].setCurrentPosition(pos + 1);
                                team200Button3.setX(greenSlot2X);
                                team200Button3.setY(greenSlot2Y);
                                team200Button3.setVisibility(View.VISIBLE);
                            } else if (i == 3) {
                                team200Players[3].setCurrentPosition(pos + 1);
                                team200Button4.setX(boardWidth);
                                team200Button4.setY(greenSlot3Y);
                                team200Button4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            // The finished count for this track is shown on destRow4Images.
            for (int j = 0; j < reachedCount; j++) {
                destRow4Images[j].setBackgroundResource(com.bros.block.R.drawable.destiny_green);
            }
        } else if (seatIndex == diceValue) {
            // The bluePlayers track with ids 13-16, selected when seatIndex equals diceValue. The
            // results go to destRow2Images.
            int reachedCount = 0;
            for (int i = 0; i < movementData.length(); i++) {
                try {
                    int pos = movementData.getInt(i);
                    if (pos < bluePlayers.size()) {
                        if (pos != -1) {
                            if (i == 0) {
                                bluePlayers.get(pos + 1).addPlayer(13);
                                team400Players[0].setCurrentPosition(pos + 1);
                                team400Button1.setX(bluePlayers.get(pos + 1).getX());
                                team400Button1.setY(bluePlayers.get(pos + 1).getY());
                                team400Button1.setVisibility(View.VISIBLE);
                                if (team400Players[0].isReachHome()) {
                                    reachedCount++;
                                    team400Button1.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 1) {
                                bluePlayers.get(pos + 1).addPlayer(14);
                                team400Players[1].setCurrentPosition(pos + 1);
                                team400Button2.setX(bluePlayers.get(pos + 1).getX());
                                team400Button2.setY(bluePlayers.get(pos + 1).getY());
                                team400Button2.setVisibility(View.VISIBLE);
                                if (team400Players[1].isReachHome()) {
                                    reachedCount++;
                                    team400Button2.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 2) {
                                bluePlayers.get(pos + 1).addPlayer(15);
                                team400Players[2].setCurrentPosition(pos + 1);
                                team400Button3.setX(bluePlayers.get(pos + 1).getX());
                                team400Button3.setY(bluePlayers.get(pos + 1).getY());
                                team400Button3.setVisibility(View.VISIBLE);
                                if (team400Players[2].isReachHome()) {
                                    reachedCount++;
                                    team400Button3.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 3) {
                                bluePlayers.get(pos + 1).addPlayer(16);
                                team400Players[3].setCurrentPosition(pos + 1);
                                team400Button4.setX(bluePlayers.get(pos + 1).getX());
                                team400Button4.setY(bluePlayers.get(pos + 1).getY());
                                team400Button4.setVisibility(View.VISIBLE);
                                if (team400Players[3].isReachHome()) {
                                    reachedCount++;
                                    team400Button4.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // Home slots for team400. Entries 1 and 2 use tokenWidth and
                            // tokenHeight as their Y values, both 72.
                            if (i == 0) {
                                team400Players[0].setCurrentPosition(pos + 1);
                                team400Button1.setX(blueSlot0X);
                                team400Button1.setY(blueSlot0Y);
                                team400Button1.setVisibility(View.VISIBLE);
                            } else if (i == 1) {
                                team400Players[1].setCurrentPosition(pos + 1);
                                team400Button2.setX(blueSlot1X);
                                team400Button2.setY(tokenWidth);
                                team400Button2.setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                team400Players[2].setCurrentPosition(pos + 1);
                                team400Button3.setX(blueSlot2X);
                                team400Button3.setY(tokenHeight);
                                team400Button3.setVisibility(View.VISIBLE);
                            } else if (i == 3) {
                                team400Players[3].setCurrentPosition(pos + 1);
                                team400Button4.setX(blueSlot3X);
                                team400Button4.setY(blueSlot3Y);
                                team400Button4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            for (int j = 0; j < reachedCount; j++) {
                destRow2Images[j].setBackgroundResource(com.bros.block.R.drawable.destiny_blue);
            }
        } else if (seatIndex == seat2Index) {
            // The leftTrack track with ids 1-4. Unlike the other branches, entries 2 and 3 also
            // guard against pos+1 falling outside the list.
            int reachedCount = 0;
            for (int i = 0; i < movementData.length(); i++) {
                try {
                    int pos = movementData.getInt(i);
                    if (pos < leftTrack.size()) {
                        if (pos != -1) {
                            if (i == 0) {
                                leftTrack.get(pos + 1).addPlayer(1);
                                team100Players[0].setCurrentPosition(pos + 1);
                                team100Button1.setX(leftTrack.get(pos + 1).getX());
                                team100Button1.setY(leftTrack.get(pos + 1).getY());
                                team100Button1.setVisibility(View.VISIBLE);
                                if (team100Players[0].isReachHome()) {
                                    reachedCount++;
                                    team100Button1.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 1) {
                                leftTrack.get(pos + 1).addPlayer(2);
                                team100Players[1].setCurrentPosition(pos + 1);
                                team100Button2.setX(leftTrack.get(pos + 1).getX());
                                team100Button2.setY(leftTrack.get(pos + 1).getY());
                                team100Button2.setVisibility(View.VISIBLE);
                                if (team100Players[1].isReachHome()) {
                                    reachedCount++;
                                    team100Button2.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 2) {
                                // When pos+1 equals the size, this guard skips the move and
                                // setCurrentPosition. The button is still shown, and isReachHome
                                // below then judges the position stored by an earlier call.
                                if (leftTrack.size() > pos + 1) {
                                    // The inner try means a failure here is logged without
                                    // skipping the visibility and home checks that follow.
                                    try {
                                        leftTrack.get(pos + 1).addPlayer(3);
                                        team100Players[2].setCurrentPosition(pos + 1);
                                        team100Button3.setX(leftTrack.get(pos + 1).getX());
                                        team100Button3.setY(leftTrack.get(pos + 1).getY());
                                    } catch (Exception e) {
                                        ErrorLogger.logException(e);
                                    }
                                }
                                team100Button3.setVisibility(View.VISIBLE);
                                if (team100Players[2].isReachHome()) {
                                    reachedCount++;
                                    team100Button3.setVisibility(View.INVISIBLE);
                                }
                            } else if (i == 3) {
                                // The same guard as for entry 2, without an inner try. A failure
                                // inside would go to the outer catch and skip the visibility
                                // update.
                                if (leftTrack.size() > pos + 1) {
                                    leftTrack.get(pos + 1).addPlayer(4);
                                    team100Players[3].setCurrentPosition(pos + 1);
                                    team100Button4.setX(leftTrack.get(pos + 1).getX());
                                    team100Button4.setY(leftTrack.get(pos + 1).getY());
                                }
                                team100Button4.setVisibility(View.VISIBLE);
                                if (team100Players[3].isReachHome()) {
                                    reachedCount++;
                                    team100Button4.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // Home slots for team100. Entry 0 uses mainToken pair 3, entry 1 pair
                            // 1, entry 2 pair 2 and entry 3 pair 4.
                            if (i == 0) {
                                team100Players[0].setCurrentPosition(pos + 1);
                                team100Button1.setX(mainTokenX3);
                                team100Button1.setY(mainTokenY3);
                                team100Button1.setVisibility(View.VISIBLE);
                            } else if (i == 1) {
                                team100Players[1].setCurrentPosition(pos + 1);
                                team100Button2.setX(mainTokenX1);
                                team100Button2.setY(mainTokenY1);
                                team100Button2.setVisibility(View.VISIBLE);
                            } else if (i == 2) {
                                team100Players[2].setCurrentPosition(pos + 1);
                                team100Button3.setX(mainTokenX2);
                                team100Button3.setY(mainTokenY2);
                                team100Button3.setVisibility(View.VISIBLE);
                            } else if (i == 3) {
                                team100Players[3].setCurrentPosition(pos + 1);
                                team100Button4.setX(mainTokenX4);
                                team100Button4.setY(mainTokenY4);
                                team100Button4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            // The finished count for this track is shown on destRow3Images.
            for (int j = 0; j < reachedCount; j++) {
                destRow3Images[j].setBackgroundResource(com.bros.block.R.drawable.destiny_red);
            }
        }
    }
    /**
     * Restacks every piece button from top of screen to bottom, so pieces on lower nodes draw over
     * those above. Both parameters are only logged and do not affect the result. Only nodes with a
     * non-negative Y and at least one recorded id take part.
     */
    public final void applyZOrder(int playerSeatIndex, int playerPieceIndex) {
        logMessage("Z order called ::::: " + playerSeatIndex + " " + playerPieceIndex);

        // Each entry pairs a node's Y with that node's id list. A node holding three ids adds
        // three entries with the same Y and list, so its buttons are restacked three times with
        // the same final order.
        ArrayList<ZOrderEntry> sortList = new ArrayList<>();

        // The lists are scanned in the order leftTrack, bluePlayers, bottomRightSeats,
        // bottomLeftSeats. Collections.sort is stable, so this order breaks ties between nodes
        // with equal Y.
        for (int listIndex = 0; listIndex < leftTrack.size(); listIndex++) {
            // Nodes with a negative Y or no ids are left out entirely, so their buttons keep
            // whatever stacking they had.
            if (leftTrack.get(listIndex).getY() >= 0 && leftTrack.get(listIndex).getPlayers().size() > 0) {
                for (int playerIdx = 0; playerIdx < leftTrack.get(listIndex).getPlayers().size(); playerIdx++) {
                    ZOrderEntry entry = new ZOrderEntry();
                    entry.setY(leftTrack.get(listIndex).getY());
                    entry.setArrayList(leftTrack.get(listIndex).getPlayers());
                    sortList.add(entry);
                }
            }
        }
        for (int listIndex = 0; listIndex < bluePlayers.size(); listIndex++) {
            if (bluePlayers.get(listIndex).getY() >= 0 && bluePlayers.get(listIndex).getPlayers().size() > 0) {
                for (int playerIdx = 0; playerIdx < bluePlayers.get(listIndex).getPlayers().size(); playerIdx++) {
                    ZOrderEntry entry = new ZOrderEntry();
                    entry.setY(bluePlayers.get(listIndex).getY());
                    entry.setArrayList(bluePlayers.get(listIndex).getPlayers());
                    sortList.add(entry);
                }
            }
        }
        for (int listIndex = 0; listIndex < bottomRightSeats.size(); listIndex++) {
            if (bottomRightSeats.get(listIndex).getY() >= 0 && bottomRightSeats.get(listIndex).getPlayers().size() > 0) {
                for (int playerIdx = 0; playerIdx < bottomRightSeats.get(listIndex).getPlayers().size(); playerIdx++) {
                    ZOrderEntry entry = new ZOrderEntry();
                    entry.setY(bottomRightSeats.get(listIndex).getY());
                    entry.setArrayList(bottomRightSeats.get(listIndex).getPlayers());
                    sortList.add(entry);
                }
            }
        }
        for (int listIndex = 0; listIndex < bottomLeftSeats.size(); listIndex++) {
            if (bottomLeftSeats.get(listIndex).getY() >= 0 && bottomLeftSeats.get(listIndex).getPlayers().size() > 0) {
                for (int playerIdx = 0; playerIdx < bottomLeftSeats.get(listIndex).getPlayers().size(); playerIdx++) {
                    ZOrderEntry entry = new ZOrderEntry();
                    entry.setY(bottomLeftSeats.get(listIndex).getY());
                    entry.setArrayList(bottomLeftSeats.get(listIndex).getPlayers());
                    sortList.add(entry);
                }
            }
        }

        // Sort by Y position (ascending)
        Collections.sort(sortList, (a, b) -> Float.compare(a.getY(), b.getY()));

        // After sorting, entries are in ascending Y. Each later bringToFront call places its
        // button above all earlier ones, so the last node processed ends on top.
        logMessage("ZORDER :: Kukri with Y pos :: " + sortList.toString());

        // For example, if node A at Y 150 holds [13] and node B at Y 300 holds [1, 9, 5], button
        // 13 is raised first. Then, for each of B's three entries, 1 and 5 are raised, then 9,
        // leaving 9 topmost overall.
        for (int listIndex = 0; listIndex < sortList.size(); listIndex++) {
            ZOrderEntry entry = sortList.get(listIndex);
            logMessage("ZORDER :: Z order set 11  => " + entry.toString());
            // A node with more than four ids is crowded. Its buttons are raised group by group, so
            // the group raised last shows on top.
            if (entry.getArrayList().size() > 4) {
                for (int playerIdx = 0; playerIdx < entry.getArrayList().size(); playerIdx++) {
                    int pieceIndex = entry.getArrayList().get(playerIdx);
                    // Group order is 9-12, then 5-8, then 13-16, then 1-4, so ids 1-4 win on a
                    // crowded node. Ids outside 1..16 are never raised in this branch.
                    if (pieceIndex <= 12 && pieceIndex >= 9) {
                        cellButtons[pieceIndex].bringToFront();
                    }
                }
                for (int playerIdx = 0; playerIdx < entry.getArrayList().size(); playerIdx++) {
                    int pieceIndex = entry.getArrayList().get(playerIdx);
                    if (pieceIndex <= 8 && pieceIndex >= 5) {
                        cellButtons[pieceIndex].bringToFront();
                    }
                }
                for (int playerIdx = 0; playerIdx < entry.getArrayList().size(); playerIdx++) {
                    int pieceIndex = entry.getArrayList().get(playerIdx);
                    if (pieceIndex <= 16 && pieceIndex >= 13) {
                        cellButtons[pieceIndex].bringToFront();
                    }
                }
                for (int playerIdx = 0; playerIdx < entry.getArrayList().size(); playerIdx++) {
                    int pieceIndex = entry.getArrayList().get(playerIdx);
                    if (pieceIndex <= 4 && pieceIndex >= 1) {
                        cellButtons[pieceIndex].bringToFront();
                    }
                }
                // Requests a redraw of the frame once this node's restacking is done.
                tableFrame.invalidate();
            } else {
                // For four or fewer ids there are two passes. All ids other than 9-12 are raised
                // first, then ids 9-12, so pieces 9-12 end on top of any others sharing the node.
                for (int pieceIndex = 0; pieceIndex < entry.getArrayList().size(); pieceIndex++) {
                    if (entry.getArrayList().get(pieceIndex) < 9 || entry.getArrayList().get(pieceIndex) > 12) {
                        // Any running view animation is cleared before raising. Only this branch
                        // does that; crowded nodes keep their animations.
                        if (cellButtons[entry.getArrayList().get(pieceIndex)].getAnimation() != null) {
                            cellButtons[entry.getArrayList().get(pieceIndex)].clearAnimation();
                        }
                        cellButtons[entry.getArrayList().get(pieceIndex)].bringToFront();
                    }
                    logMessage("ZORDER :: Z order setted : 11 : " + entry.getArrayList().get(pieceIndex));
                }
                // The second pass raises ids 9-12 last, which places them above the ids raised in
                // the first pass for the same node.
                for (int pieceIndex = 0; pieceIndex < entry.getArrayList().size(); pieceIndex++) {
                    if (entry.getArrayList().get(pieceIndex) >= 9 && entry.getArrayList().get(pieceIndex) <= 12) {
                        if (cellButtons[entry.getArrayList().get(pieceIndex)].getAnimation() != null) {
                            cellButtons[entry.getArrayList().get(pieceIndex)].clearAnimation();
                        }
                        cellButtons[entry.getArrayList().get(pieceIndex)].bringToFront();
                    }
                    logMessage("Z order setted : 22 : " + entry.getArrayList().get(pieceIndex));
                }
                tableFrame.invalidate();
            }
        }
        // Records the final sorted entries once every node has been restacked.
        DebugLog.log("PlayingScreen", "_SORTED LIST::::::" + sortList.toString());
    }
}
