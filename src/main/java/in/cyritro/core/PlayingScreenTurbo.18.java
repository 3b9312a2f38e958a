package in.cyritro.core;

import android.animation.Animator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.ZTextView;
import in.cyritro.core.view.CircularProgress;
import java.util.Arrays;
import java.util.Timer;

import org.json.JSONArray;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameConfig;
import unnamed.GameEventListener;
import unnamed.ResourceCompat;
import unnamed.PlayerSeat;
import unnamed.UserSession2;

/**
 * Board screen for four seats of four tokens each. It handles clicks and game events, resets the
 * board between games, and shows connectivity, time-bank and countdown messages.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public ImageView avatarView1;
    public ImageView avatarView3;
    public ImageView avatarView4;
    public ImageView avatarView2;
    public ZTextView infoText;
    public String gameId;
    public Timer turnTimer;
    public Timer finishTimer;
    public ImageView bottomLeftDice;
    public ImageView bottomRightDice;
    public ImageView diceShadowImage;
    public ImageView diamondSeatImage;
    public LinearLayout bottomPanel;
    public ImageView overlay400;
    public LottieAnimationView signalAnimation;
    public TextView infoText2;
    public TextView balanceText;
    public AnimationDrawable diceAnimation2;
    public ImageView seatOneAvatar;
    public AnimationDrawable rollAnimation;
    public ImageView seatTwoAvatar;
    public ImageView bottomLeftTurnRing;
    public TextView messageText;
    public Button button100A;
    public ImageView bottomRightTurnRing;
    public Button button100B;
    public Button button100C;
    public Button button100D;
    public ImageView chipImageA;
    public Button button400A;
    public ImageView chipFrameA;
    public Button button400B;
    public CircularProgress timerRingA;
    public Button button400C;
    public CircularProgress bottomLeftUserProgress;
    public Button button400D;
    public CircularProgress secondTimerRing;
    public Button button200A;
    public CircularProgress bottomProgress;
    public Button button200B;
    public ImageView bgImageA;
    public Button button200C;
    public ImageView bgImageB;
    public Button actionButton;
    public ImageView bgImageC;
    public Button diceButtonSeat2Value1;
    public CircularProgress cancelProgress;
    public ImageView bgImageD;
    public ConstraintLayout rootLayout;
    public Button diceButtonSeat2Value2;
    public ImageView bottomLeftDiceGlow;
    public Button diceButtonSeat2Value3;
    public ImageView diceThreeAnimView;
    public Button diceButtonSeat2Value4;
    public ImageView boardIcon;
    public ImageView bottomRightDiceGlow;
    public FrameLayout blackLayer;
    public GameConfig gameConfig;
    public ImageView handImage;
    public ImageView bottomLeftFox;
    public ImageView bottomRightFox;
    public ImageView diceIcon;
    public ImageView extraCornerImage;

    /**
     * One flag per die; resetGame clears all four to false.
     */
    public final boolean[] diceSelected = new boolean[4];
    public final PlayerSeat[] playerSeats = new PlayerSeat[4];

    // Default token positions on the board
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
    public int button200BX = 498;
    public int button200BY = 470;
    public int button200CX = 576;
    public int button200CY = 470;
    public int button200AX = 498;
    public int button200AY = 546;
    public int button200DX = 576;
    public int boardWidth = 546;
    public int eastStartX = 104, eastStartY = 470;
    public int eastBaseX = 180, eastBaseY = 470;
    public int bankBarHeight = 104;
    public int eastExitY = 546, eastHomeX = 180, eastHomeY = 546;
    public int button400BX = 104;
    public int button400BY = 72, button400CX = 180, button400CY = 72;
    public int button400AX = 104, button400AY = 150, button400DX = 180, button400DY = 150;
    /**
     * resetGame gives every token this size: 40 wide and 70 high.
     */
    public int tokenWidth = 40, tokenHeight = 70;

    public Handler timerHandler = new Handler();
    public boolean isGameOver = false, isWaiting = false, diceLocked = false;
    /**
     * 45000 ms is 45 seconds.
     */
    public float turnTimeoutMs = 45000.0f, turnTimeoutMs2 = 45000.0f;
    /**
     * Starts as an empty array; resetGame replaces it with null.
     */
    public JSONArray pendingMoves = new JSONArray();
    public float balance = 0;
    public boolean boardChecked = false;
    public boolean allowAutoReconnect = true;
    public boolean isBoardLocked = false;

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
        if (seatTwoAvatar.getAnimation() != null) {
            seatTwoAvatar.clearAnimation();
        }
        seatTwoAvatar.setVisibility(View.INVISIBLE);
        bottomLeftDice.setBackgroundResource(R.drawable.turbo_king_dice);
        bottomRightDice.setBackgroundResource(R.drawable.turbo_circle_dice);
        diceShadowImage.setBackgroundResource(R.drawable.turbo_heart_dice);
        diamondSeatImage.setBackgroundResource(R.drawable.turbo_diamond_dice);
        this.isGameOver = true;
        // After a reset this is null rather than an empty array, so any code reading it must check
        // for null.
        this.pendingMoves = null;
        stopHandler();
        bgImageA.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
        bgImageC.setBackgroundResource(R.drawable.turbo_dice_active_placeholder1);
        bgImageD.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);
        bgImageB.setBackgroundResource(R.drawable.turbo_dice_active_placeholder);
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
        if (extraCornerImage.getAnimation() != null) {
            extraCornerImage.clearAnimation();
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
        extraCornerImage.setVisibility(View.INVISIBLE);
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
        if (this.secondTimerRing.getAnimation() != null) {
            this.secondTimerRing.clearAnimation();
        }
        if (this.timerRingA.getAnimation() != null) {
            this.timerRingA.clearAnimation();
        }
        if (this.bottomLeftUserProgress.getAnimation() != null) {
            this.bottomLeftUserProgress.clearAnimation();
        }
        this.timerRingA.setVisibility(View.INVISIBLE);
        this.bottomLeftUserProgress.setVisibility(View.INVISIBLE);
        this.secondTimerRing.setVisibility(View.INVISIBLE);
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
        this.diceButtonSeat2Value1.setX((float) this.bankBarHeight);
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
        this.actionButton.setY((float) this.boardWidth);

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
                    this.signalAnimation.setVisibility(View.GONE);
                    this.overlay400.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.nosignal_icon_countdown));
                    this.infoText2.setText(getResources().getString(R.string.no_signal));
                    this.infoText2.setTextColor(getResources().getColor(R.color.blue_300_dark));
                    break;
                case WEAK:
                    this.bottomPanel.setVisibility(View.VISIBLE);
                    this.overlay400.setVisibility(View.VISIBLE);
                    this.signalAnimation.setVisibility(View.GONE);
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
                    this.signalAnimation.setVisibility(View.VISIBLE);
                    this.signalAnimation.setAnimation("good_signal.json");
                    this.signalAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The panel becomes INVISIBLE rather than GONE. From then on, later
                            // STABLE updates return early at the visibility check until a
                            // bad-signal state shows the panel again.
                            PlayingScreenTurbo.getBottomPanel(PlayingScreenTurbo.this).setVisibility(View.INVISIBLE);
                            PlayingScreenTurbo.getWinAnimation(PlayingScreenTurbo.this).clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                        }
                    });
                    this.signalAnimation.playAnimation();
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

}
