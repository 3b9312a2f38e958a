package in.cyritro.core;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.ZTextView;
import in.cyritro.core.view.CircularProgress;
import org.json.JSONObject;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.AnalyticsLogger;

/**
 * Game screen activity. View clicks come in through its onClick, registered on many views in
 * bindViews, and game callbacks through GameEventListener.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements
        View.OnClickListener,
        GameEventListener {

    /**
     * These view fields are public and stay null until bindViews assigns them.
     */
    public RelativeLayout inviteLayoutSeat0;
    public RelativeLayout bottomBankPanel;
    public RelativeLayout inviteLayoutSeat3;
    public RelativeLayout boardLayout;
    public ImageView avatarView1;
    public TextView inviteTextSeat3;
    public ImageView avatarView3;
    public TextView inviteTextSeat2;
    public ImageView avatarView4;
    public TextView bottomLeftNameText;
    public ImageView avatarView2;
    public TextView bottomRightNameText;
    public ZTextView infoText;
    public ImageView glowBackground;
    public ZTextView lastMoveNotificationText;
    public ProgressBar bottomRightProgressBar;
    public ImageView exitButton;
    public ProgressBar bottomLeftProgress;
    public ProgressBar progressBar2;
    public ConstraintLayout blueSeatLayout;
    public ProgressBar progressBar;
    public ConstraintLayout bottomLeftBoxLayout;
    public ImageView bottomLeftDice;
    public ConstraintLayout bottomRightBoxLayout;
    public ImageView bottomRightDice;
    public ConstraintLayout playerPanel;
    public ImageView diceShadowImage;
    public RelativeLayout bottomLeftScoreLayout;
    public ImageView diamondSeatImage;
    public RelativeLayout bottomRightScoreLayout;
    public LinearLayout bottomPanel;
    public RelativeLayout topLeftScoreLayout;
    public ImageView overlay400;
    public RelativeLayout topRightScoreLayout;
    public LottieAnimationView diceAnimation;
    public TextView bottomLeftMoverText;
    public TextView infoText2;
    public TextView bottomRightMoverText;
    public TextView playerOneNameText;
    public TextView balanceText;
    public TextView playerThreeNameText;
    public TextView roundText;
    public TextView bottomScoreText;
    public RelativeLayout infoButton;
    public ConstraintLayout topLeftTimeBankLayout;
    public TextView bottomLeftScoreText;
    public ConstraintLayout chipsContainer;
    public ConstraintLayout bottomPanel2;
    public TextView playerLabel4;
    public ImageView seatOneAvatar;
    public ConstraintLayout bottomLeftTimeBankLayout;
    public TextView balanceText2;
    public ImageView topRightTurnRing;
    public ConstraintLayout boardLayout2;
    public ImageView badge200;
    public ImageView bottomLeftTurnRing;
    public TextView bottomLeftTimeBankText;
    public Button button100A;
    public ImageView badgeLeft;
    public ImageView bottomRightTurnRing;
    public TextView bottomRightTimeBankText;
    public Button button100B;
    public ImageView badge100;
    public ImageView bottomLeftSkipInfo;
    public TextView prizeThreeText;
    public Button button100C;
    public ImageView badge400;
    public ImageView bottomRightSkipInfo;
    public TextView countdownText;
    public TextView prizeFourText;
    public Button button100D;
    public ImageView chipImageA;
    public ImageView bottomSeatImage;
    public ConstraintLayout gameplayTimerLayout;
    public TextView playerTimer;
    public Button button400A;
    public ImageView chipFrameA;
    public ImageView crownIcon4;
    public ProgressBar bottomLeftPlayerProgress;
    public TextView amountText;
    public Button button400B;
    public CircularProgress timerRingA;
    public ImageView avatarImage;
    public ImageView diceImage;
    public ProgressBar loadingBar;
    public Button button400C;
    public CircularProgress bottomLeftUserProgress;
    public ImageView closeImage;
    public ProgressBar blueProgressBar;
    public Button button400D;
    public CircularProgress topRightUserProgress;
    public FrameLayout mainLayout;
    public RelativeLayout boardOverlay;
    public ProgressBar bottomRightPlayerProgress;
    public Button button200A;
    public CircularProgress bottomProgress;
    public RelativeLayout boardLayout3;
    public Button button200B;
    public CircularProgress bottomRightTimeBankProgress;
    public ImageView diceTwoBG;
    public RadioButton firstSkipTooltip;
    public Button button200C;
    public CircularProgress bottomLeftTimeBankProgress;
    public ImageView diceOneBG;
    public RadioButton optionRadio1;
    public LottieAnimationView pointsDoubleAnimation;
    public Button actionButton;
    public CircularProgress bottomRing;
    public ImageView diceThreeBG;
    public RadioButton optionRadio2;
    public LottieAnimationView extraMoveAnimation;
    public Button diceButtonSeat2Value1;
    public CircularProgress cancelProgress;
    public ImageView diceFourBG;
    public ConstraintLayout timeBankTipLayout;
    public ImageView timeBankSkipButton;
    public Button diceButtonSeat2Value2;
    public ImageView bottomLeftDiceGlow;
    public ImageView diceView;
    public Button diceButtonSeat2Value3;
    public ImageView diceThreeAnimView;
    public ImageView cardImage;
    public Button diceButtonSeat2Value4;
    public FrameLayout boardLayout4;
    public ImageView boardIcon;
    public TextView messageText;
    public ZTextView balanceText3;
    public ImageView bottomRightDiceGlow;
    public ImageView handIconLeft;
    public FrameLayout blackLayer;
    public Animation fadeInAnimation;
    public ImageView handImage;
    public Animation diceScaleAnimation;
    public ImageView bottomLeftFox;
    public FrameLayout contentFrame;
    public Animation alphaBoxAnimation;
    public ImageView bottomRightFox;
    public FrameLayout bottomFrame;
    public Animation fromTopToBottomAnimation;
    public ImageView diceIcon;
    public FrameLayout bottomRightDiceBackdrop;
    public Animation homeAnimation;
    public ImageView topLeftFox;
    public FrameLayout bottomLeftDiceBackdrop;
    /**
     * Sized 17 so slots 1 to 16 can be indexed directly. Slot 0 stays null, so any loop from 0
     * must skip it. Slots follow the layout ids rather than the field names: slot 8 holds
     * actionButton, bound to fourPlayer4Button, and slots 13 to 16 hold the button400 fields,
     * bound to the twoPlayer ids.
     */
    public final Button[] playerButtons = new Button[17];
    /**
     * Fetched once when the activity object is built. Its typeface is applied to the four seat
     * name labels in bindViews.
     */
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Each group holds four destination images, filled from the matching ivOneDest to ivFourDest
     * ids. dummyDestImages holds five.
     */
    public final ImageView[] oneDestImages = new ImageView[4];
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] threeDestImages = new ImageView[4];
    public final ImageView[] fourDestImages = new ImageView[4];
    public final ImageView[] dummyDestImages = new ImageView[5];
    public boolean diceLocked = false;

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
}
