/*
 * Holds the gameplay screen's widget references and binds them to the inflated layout in one pass.
 * initViews looks up every view by resource ID and loads the five shared animations. It zeroes the
 * four player progress bars and hides the seat frames, score texts and notification texts. It also
 * registers this activity as the click listener for the avatars, dice, skip-info icons, exit,
 * invite and prize-pot controls. The sixteen token buttons are gathered into cellButtons, and the
 * board's destination images into five arrays, so later code can reach them by index. Every view
 * field stays null until initViews has run against a content view that contains all these IDs.
 */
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
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import unnamed.GameEventListener;
import unnamed.GameManager;

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    /**
     * Field names here do not always match the layout ID they are bound to, so check initViews
     * before relying on one. For example, bluePawnFour holds ivDiceGlowTopRight, and boardImage
     * holds skipInfoTopLeft.
     */
    public ImageView topLeftDiceGlow;
    public ImageView boardFrameImage;
    public ImageView dealerCard;
    public ImageView centerIcon;
    public ImageView boardImage;
    public ImageView boardImage2;
    public ImageView boardImage3;
    public ImageView blueOutline;
    public ImageView diceShadowView;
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
    public ImageView inviteIcon3;
    public TextView nameText2;
    public TextView nameText3;
    public TextView bottomLeftName;
    public TextView bottomRightName;
    public TextView balanceText;
    public TextView roundText;
    public ProgressBar bottomLeftPlayerProgress;
    public ProgressBar bottomRightPlayerProgress;
    public ProgressBar progressBarB;
    public ProgressBar progressBarC;
    public LinearLayout bottomPanel;
    public RelativeLayout bottomLayout;
    public TextView bottomLeftPoints;
    public TextView blueScoreText;
    public TextView label2;
    public TextView blackScoreText;
    public ImageView bottomLeftFox;
    public ImageView redHalo;
    public ImageView blueHalo;
    public ImageView bottomLeftCorner;
    public ImageView bluePawnFour;
    /**
     * bluePawnOne, bluePawnTwo and bluePawnThree hold the bottom-left, top-right and top-left user
     * dice background images.
     */
    public ImageView bluePawnOne;
    public ImageView bluePawnTwo;
    public ImageView bluePawnThree;
    public ImageView topLeftTurnRing;
    public ImageView bottomLeftTurnRing;
    public ImageView bottomRightTurnRing;
    public LottieAnimationView animationView;
    public RelativeLayout bottomRightBoxLayout;
    public RelativeLayout layoutTwo;
    public RelativeLayout bottomLeftBoxLayout;
    public RelativeLayout blueCircle;
    public TextView bottomLeftMoverText;
    public TextView bottomRightMoverText;
    public LinearLayout actionBar;
    public ImageView connectionIcon;
    public TextView statusText;
    public ImageView bottomLeftDice;
    public ImageView bottomLeftDice2;
    public ImageView bottomLeftDiceGlow;
    public FrameLayout bottomLeftDiceBackground;
    public RelativeLayout bottomLeftScoreLayout;
    public ImageView bottomRightDice;
    public ImageView bottomRightDiceGlow;
    public ImageView pieceView;
    public ImageView chipViewThree;
    public ImageView diamondDice;
    public RelativeLayout bottomLeftPanel;
    public RelativeLayout layoutSix;
    public ImageView dice3View;
    public RelativeLayout bottomRightPanel;
    public ImageView bottomRightLeftTag;
    public ImageView bottomLeftLeftTag;
    public RelativeLayout inviteLayout3;
    public RelativeLayout inviteLayout2;
    /**
     * The four CircularProgress seat indicators all get a green foreground and a fully transparent
     * background in initViews.
     */
    public CircularProgress blueTimer;
    public CircularProgress bottomRightProgress2;
    public CircularProgress bottomRightTimer;
    public RelativeLayout bottomLeftUserFrame;
    public RelativeLayout bottomRightUserFrame;
    public CircularProgress bottomLeftProgress2;

    /**
     * Each animation is loaded once in initViews and kept here, so other code can start it without
     * reloading the resource.
     */
    public Animation alphaBoxAnimation;
    public Animation diceScaleAnimation;
    public Animation glowAnimation;
    public Animation fromTopToBottomAnimation;
    public Animation messageOutAnimation;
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
    public ImageView playerOneAvatar;
    public ImageView playerTwoAvatar;
    public ImageView playerFourAvatar;
    public ImageView playerThreeAvatar;
    public FrameLayout boardContainer;
    public FrameLayout tableFrame;
    public Button leaveButton;
    public Button doneButton;
    public Button firstTokenButton;
    public Button team200Button4;
    public Button actionButton;
    public Button team200Button3;
    public Button team200Button2;
    public Button team200Button1;
    public Button team400Button2;
    public Button team400Button1;
    public Button team400Button4;
    public Button team400Button3;
    public Button team100Button4;
    public Button team100Button3;
    public Button team100Button2;
    public Button team100Button1;
    /**
     * Indexed 1 to 16 by token slot, with slot 0 left null, so callers must never dereference
     * index 0.
     */
    public final Button[] cellButtons = new Button[17];

    /**
     * handPanel and rootLayout hold the outer and inner skip-tooltip layouts.
     */
    public RelativeLayout handPanel;
    public RelativeLayout rootLayout;
    public TextView messageLabel;
    public TextView loadingLabel;
    public TextView lastMoveNotificationView;

    /**
     * The three radio buttons are bound to the first, second and out skip-tooltip views.
     */
    public RadioButton firstSkipTooltip;
    public RadioButton optionOneRadio;
    public RadioButton musicRadio;


    /**
     * Fetched when the activity object is constructed, before onCreate. Only its gameFont is read
     * in this code, to style the four player names.
     */
    public final GameManager gameManager = GameManager.getInstance();

    /**
     * These two skip-info icons, plus boardImage and inviteIcon3, form the four seats' skip-info
     * icons, and all of them report clicks to this activity.
     */
    public ImageView bottomRightSkipInfo;
    public ImageView bottomLeftSkipInfo;


    /**
     * Each array maps index 0 to 3 onto the Dest1 to Dest4 views of one row. blueHomeTokens holds
     * the ivThreeDest views.
     */
    public final ImageView[] destRow1Images = new ImageView[4];
    public final ImageView[] destRow2Images = new ImageView[4];
    public final ImageView[] blueHomeTokens = new ImageView[4];
    public final ImageView[] destRow4Images = new ImageView[4];
    /**
     * Has five slots, bound to the ivDummyDest1 to ivDummyDest5 views, so any loop over it must
     * use its own length rather than 4.
     */
    public final ImageView[] destRow5Images = new ImageView[5];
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

        blueHomeTokens[0] = (ImageView) findViewById(com.bros.block.R.id.ivThreeDest1);
        blueHomeTokens[1] = (ImageView) findViewById(com.bros.block.R.id.ivThreeDest2);
        blueHomeTokens[2] = (ImageView) findViewById(com.bros.block.R.id.ivThreeDest3);
        blueHomeTokens[3] = (ImageView) findViewById(com.bros.block.R.id.ivThreeDest4);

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
}
