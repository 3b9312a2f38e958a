package in.cyritro.core;

import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZTextView;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import unnamed.ConnectingDialog;
import unnamed.ErrorLogger;
import unnamed.GameConfig;
import unnamed.GameEventListener;
import unnamed.GameManager;

/**
 * Game screen that receives clicks and game events. Its view and state fields are also reached
 * through the static accessors below.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public CountDownTimer countDownTimer;
    public Map<String, Map<String, Float>> oddsTable;
    public ZTextView infoText;
    public Timer timer;
    public ImageView bgImageA;
    public ImageView bgImageB;
    public ImageView bgImageC;
    public LinearLayout bottomPanel;
    public LottieAnimationView extraMoveAnimation;
    public float cellSize;
    public GameConfig gameConfig;
    public TextView prizeFourText;
    public TextView playerLabel4;
    public TextView balanceText;
    public TextView team300NameText;
    public TextView playerThreeNameText;
    public RelativeLayout infoButton;
    public TextView prizeThreeText;
    public ConstraintLayout chipsContainer;
    public TextView balanceText2;
    public ImageView bottomLeftDice;
    public TextView playerOneNameText;
    public ImageView bottomRightDice;
    public ImageView bgImageD;
    public ImageView bottomLeftSkipInfo;
    public FrameLayout.LayoutParams diceLayoutParams;
    public TextView bottomLeftPointsText;
    public ImageView diceShadowImage;
    public ImageView bottomRightSkipInfo;
    public TextView bottomRightPointsText;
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
    public FrameLayout chipsLayer;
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
     */
    public final GameManager gameManager = GameManager.getInstance();
    public int tokenWidth = 40;
    /**
     * Dice face n is drawn with index n - 1, so a roll of 1 uses dice_1 at index 0. Any face
     * outside 1 to 6 would index out of bounds.
     */
    public final int[] diceDrawables = {com.bros.block.R.drawable.dice_1, com.bros.block.R.drawable.dice_2,
            com.bros.block.R.drawable.dice_3, com.bros.block.R.drawable.dice_4, com.bros.block.R.drawable.dice_5,
            com.bros.block.R.drawable.dice_6};
    /**
     * All four seat indexes start at 0. Until they are assigned, both seat lookups return 0 for
     * any valid input.
     */
    public int seatIndexA = 0;
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;
    public boolean boardLocked = false;
    public boolean glowEnabled = false;
    public int animationDelayMs = 400;
    /**
     * Fixed at five slots, and the array reference cannot be replaced.
     */
    public final ImageView[] dummyDestImages = new ImageView[5];
    public long lastRollTime = 0L;
    public boolean isGameOver = false;
    public int countdownSeconds = 45;
    public int maxRetries = 0;
    public float currentRotation = 0.0F;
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

    public static void callUpdateTurnState(PlayingScreenTurbo turbo) {
        turbo.updateTurnState();
    }

    public static void callProcessUpdate(PlayingScreenTurbo turbo, String message) {
        turbo.processUpdate(message);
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
        return turbo.bgImageC;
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
        return turbo.bgImageB;
    }

    public static CircularProgress getBottomRing(PlayingScreenTurbo turbo) {
        return turbo.bottomRing;
    }

    public static CircularProgress getCancelProgress(PlayingScreenTurbo turbo) {
        return turbo.cancelProgress;
    }

    public static TextView getBottomLeftPointsText(PlayingScreenTurbo turbo) {
        return turbo.bottomLeftPointsText;
    }

    public static TextView getBottomRightPointsText(PlayingScreenTurbo turbo) {
        return turbo.bottomRightPointsText;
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
        return turbo.bgImageA;
    }

    public static TextView getRoundText(PlayingScreenTurbo turbo) {
        return turbo.roundText;
    }

    public static void callProcessEvent(PlayingScreenTurbo turbo, String message) {
        turbo.processEvent(message);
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

    // Maps a team code (100, 300, 400, otherwise) to its seat index
    public final int getSeatIndexForCode(int code) {
        // Team code 100 maps to seatIndexB, 300 to seatIndexA and 400 to seatIndexD. Every other
        // code, including 200, 0 and negatives, falls through to seatIndexC, so an unknown code
        // never signals an error here.
        if (code != 100) {
            if (code != 300) {
                if (code != 400) {
                    return seatIndexC;
                }
                return seatIndexD;
            }
            return seatIndexA;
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
            return seatIndexA;
        }
        if (pieceId >= 13 && pieceId <= 16) {
            return seatIndexD;
        }
        // Piece ids of 0, 17 and above, and negatives all yield -1, so callers must check for -1
        // before using the result as an index.
        return -1;
    }
}
