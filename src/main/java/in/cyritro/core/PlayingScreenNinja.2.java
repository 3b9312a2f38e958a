/*
 * Holds the view references and mutable round state of a game-play screen, and exposes that state
 * through static helpers that each take the screen instance as their first argument. Code outside
 * the class reads and writes the screen's fields through these helpers. Setters hand back the
 * value they store, and the increment and decrement helpers hand back the value held before the
 * change, as Java's postfix operators do. The only shared object fixed at construction is the
 * GameManager instance. The other fields are mutable or left unset until assigned.
 */
package in.cyritro.core;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import unnamed.ConnectingDialog;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.GameConfig;

/**
 * The annotation comes from the New Relic Android agent package and is applied to the whole
 * activity class.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements
        View.OnClickListener,
        GameEventListener {

    /**
     * None of the view and animation fields from here on has an initializer. Each stays null, and
     * each matching static getter returns null, until the field is assigned.
     */
    public ImageView overlayImage;
    public ImageView leftIndicatorImage;
    public Timer refreshTimer;
    public ImageView rightIndicatorImage;
    public ConstraintLayout contentLayout;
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
    public RelativeLayout overlayPanel;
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
    public FrameLayout boardFrame;
    public TextView titleText;
    public LottieAnimationView primaryLottieView;
    public ConnectingDialog connectingDialog;
    public CircularProgress turnProgressTwo;
    public ImageView extraImageThree;
    public LottieAnimationView secondaryLottieView;
    public CircularProgress turnProgressThree;
    public FrameLayout overlayFrame;
    public CircularProgress turnProgressFour;
    public GameConfig gameConfig;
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
    public TextView subtitleText;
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
     */
    public final GameManager gameSession = GameManager.getInstance();
    public int bottomSeat = 0;
    public int bottomRightSeat = 0;
    /**
     * The integer state below starts at explicit values, so reads made before any setter runs see
     * 0 here.
     */
    public int cardIndex = 0;
    public int bluePlayerIndex = 0;
    public boolean isPaused = false;
    public boolean isChipsReady = false;
    /**
     * Starts at 400. No helper shown exposes or changes it.
     */
    public int diceRollDelay = 400;
    /**
     * Starts at 0L and is replaced only through setLastTapTime in the code shown.
     */
    public long lastTapTime = 0L;
    /**
     * Both turn counters start at 45 and are lowered one step at a time by their own decrement
     * helpers. They share no code, so each must be decremented separately.
     */
    public int currentTurnSeconds = 45;
    public int turnSeconds = 45;
    public int currentTurn = 0;
    public float dragOffsetY = 0.0F;
    /**
     * The map is final, so the same HashMap instance is used for the life of the screen.
     * getBonusMap returns that live instance, and any entries callers add or remove change this
     * screen's state directly.
     */
    public final Map<Integer, Integer> bonusMap = new HashMap<>();
    public float balance = 0.0F;
    /**
     * Starts at -1 rather than 0. A read made before the first assignment can tell "no colour set
     * yet" apart from index 0.
     */
    public int currentTurnColor = -1;
    /**
     * Starts false and is changed only through setFrozen among the helpers shown.
     */
    public boolean frozen = false;
    public boolean isBossMode = false;
    /**
     * The only boolean here that starts true.
     */
    public boolean autoAdvance = true;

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
        ninja.showStatusMessage(message);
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
        ninja.updateTurnState();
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
        // Forwards to finishRound on the given instance and adds no state changes of its own.
        ninja.finishRound();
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

    public static Timer getRefreshTimer(PlayingScreenNinja ninja) {
        return ninja.refreshTimer;
    }

    public static LottieAnimationView getResultLottieView(PlayingScreenNinja ninja) {
        return ninja.resultLottieView;
    }

    public static Timer setRefreshTimer(PlayingScreenNinja ninja, Timer timer) {
        ninja.refreshTimer = timer;
        // Only the reference is replaced. Neither the old timer nor the new one has any method
        // called on it here.
        return timer;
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
}
