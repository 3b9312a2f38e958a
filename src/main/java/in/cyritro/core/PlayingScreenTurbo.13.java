package in.cyritro.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ChipAnimationListener;
import unnamed.ConnectingDialog;
import unnamed.DebugLog;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.ImageLoader2;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.SoundPlayer;

/**
 * Turbo game screen: chip collection, piece path animation, turn markers, the wake lock and
 * reconnect checks, all driven from the main looper.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public RelativeLayout bottomBankPanel, boardLayout;
    public ConstraintLayout boardLayout2;
    public Button turnBtnT;

    public ImageView avatarView1, avatarView2, avatarView3, avatarView4;
    public Animation alphaBoxAnimation;
    public FrameLayout bottomFrame;
    public LinearLayout bottomPanel;
    public ImageView diceIcon, bottomLeftUserImage;
    public FrameLayout bottomRightDiceBackdrop;
    public ProgressBar bottomRightProgressBar;
    public RelativeLayout inviteLayoutSeat0;
    public final boolean[] diceSelected = new boolean[4];

    public final ImageLoader2 sessionManager = ImageLoader2.getInstance();

    public final PlayerSeat[] pieceSetC = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] yellowPieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];

    public final GameManager gameManager = GameManager.getInstance();

    public CircularProgress timerRingA, timerRingB;
    public ProgressBar loadingProgressBar;

    /**
     * Indexed by seat index; each true entry adds eight chips to the collect animation.
     */
    public final boolean[] collectFlags = new boolean[4];
    public ImageView diceImage, handImage, closeImage, avatarImage, iconImage, badgeImage;
    public CircularProgress bottomProgress;
    public int bankBarHeight = 104;
    public int button400AX = 104, button400AY = 150, button400DY = 150;
    public int seatIndexA = 0, seatIndexB = 0, seatIndexC = 0, seatIndexD = 0;
    public Handler timerHandler = new Handler();
    public boolean boardLocked = false;
    public boolean glowEnabled = false;
    public final ImageView[] oneDestImages = new ImageView[4];
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] playerPieceViewsT = new ImageView[4];
    public final ImageView[] fourDestImages = new ImageView[4];
    /**
     * Slot 2 is the scatter point the chips fly to first and the reference for the chips counter
     * flight.
     */
    public final ImageView[] dummyDestImages = new ImageView[5];
    public boolean isGameOver = false;
    public boolean preMoveState = false;
    public int currentTurnIndex = 0;
    public JSONArray pendingMoves = new JSONArray();
    public float balance = 0.0f;
    public boolean isReconnecting = false;
    public TextView amountText, balanceText;
    public PowerManager.WakeLock wakeLock;
    public ScaleAnimation pieceScaleAnimation;
    public FrameLayout chipsLayer;
    public RadioButton optionRadio;
    public LottieAnimationView lottieTurnN;
    public ConnectingDialog connectingDialog;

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
        logMessage("Collect Boot Value Animation " + Arrays.toString(collectFlags));
        final Random random = new Random();
        int index = 0;
        // Eight chips per collecting seat, e.g. three flagged seats give 24 slots. The four blocks
        // below fill them in order, so seatIndexA to seatIndexD must be distinct indexes into
        // collectFlags or the slots and the flags stop matching.
        ImageView[] chipImages = new ImageView[count * 8];
        int[] xArray = new int[chipImages.length];
        int[] yArray = new int[xArray.length];
        TranslateAnimation[] a = null;
        int x = 0, y = 0, x1 = 0, y1 = 0, aIndex = 0;
        if (collectFlags[seatIndexA]) {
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
                chipsLayer.addView(chipImages[index], params);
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
                chipsLayer.addView(chipImages[index], params);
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
                chipsLayer.addView(chipImages[index], params);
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
                chipsLayer.addView(chipImages[index], params);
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
                        logMessage("##################  x : " + chipX + " y : " + chipY + " xArray[i] : " + xArray[i] + " yArray[i] : " + yArray[i]);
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
        logMessage("Hand set at :: " + x + " " + y);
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
            flushPendingMoves(pendingMoves);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(360), scaleHeight(360), Gravity.CENTER);
        // Counts pieces already home, so markers fill the first slots in order, e.g. two pieces
        // home colour slots 0 and 1.
        int index = 0;
        // 100, 200, 300 and 400 choose the red, green, yellow and blue piece sets; any other value
        // changes nothing.
        if (playerTurnV0 == 300) {
            for (int i = 0; i < 4; i++) {
                if (yellowPieces[i].isReachHome()) {
                    oneDestImages[index++].setBackgroundResource(R.drawable.turbo_destiny_yellow);
                }
            }

            lottieTurnN.setAnimation("yellow_points.json");
            lottieTurnN.playAnimation();

        } else if (playerTurnV0 == 400) {
            for (int i = 0; i < 4; i++) {
                if (bluePieces[i].isReachHome()) {
                    blueHomeIcons[index++].setBackgroundResource(R.drawable.turbo_destiny_blue);
                }
            }
            params.rightMargin = scaleHeight(50);


            lottieTurnN.setAnimation("blue_points.json");
            lottieTurnN.playAnimation();

        } else if (playerTurnV0 == 100) {
            for (int i = 0; i < 4; i++) {
                if (pieceSetC[i].isReachHome()) {
                    playerPieceViewsT[index++].setBackgroundResource(R.drawable.turbo_destiny_red);

                }

            }
            params.bottomMargin = scaleHeight(50);


            lottieTurnN.setAnimation("red_points.json");
            lottieTurnN.playAnimation();


        } else if (playerTurnV0 == 200) {
            for (int i = 0; i < 4; i++) {
                if (greenPieces[i].isReachHome()) {
                    fourDestImages[index++].setBackgroundResource(R.drawable.turbo_destiny_green);

                }

            }
            params.leftMargin = scaleWidth(50);


            lottieTurnN.setAnimation("green_points.json");
            lottieTurnN.playAnimation();


        }

    }

    public final void animateCenterPop(final ImageView view) {
        logMessage("Center Animation called");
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

    /**
     * Reports a non-fatal error with the socket and network state when the reconnect dialog is
     * still up; does nothing when not reconnecting or with no socket.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            if (isReconnecting && gameManager.socket != null) {
                ErrorLogger.logException(
                        new SocketException(
                                "Reconnection or Please Wait Dialog is Still Visible"
                                        + " -- Socket Connected = " + gameManager.socket.isConnected()
                                        + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()
                        )
                );
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    };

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
                if (gameManager.session.getRoom().isSeatEmpty(index) && gameManager.session.getRoom().isInviteEnabled()) {
                    logMessage("Invite friends for play in table");
                } else {
                    // A missing player entry, "ui" object, "_id" or "zupeeUserId" throws and is
                    // logged by the outer catch, so no profile opens.
                    String uid = gameManager.session.getRoom().getPlayers().getJSONObject(index).getJSONObject("ui").getString("_id");
                    Long zupeeUserId = gameManager.session.getRoom().getPlayers().getJSONObject(index).getLong("zupeeUserId");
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

    public final void animatePieceButton(final Button button, final ArrayList<PathNode> path, final int position, final boolean up, final int startX, final int startY, final int diceValue, final int bootValue) {
        // path is indexed by position, and each step moves the piece one node back, from position
        // to position - 1.
        final int reversePosition = position - 1;
        logMessage("_CHECKING Reverse Position : " + (position - 1) + " " + position + " " + up + " " + path.get(reversePosition).getX() + " " + path.get(reversePosition).getY() + " " + path.get(position).getX() + " " + path.get(position).getY());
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
                        paramsOverlayC.width = getMaxTurnSeconds(PlayingScreenTurbo.this);
                        paramsOverlayC.height = getUndoHintOffset(PlayingScreenTurbo.this);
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
                        logMessage("Animation from end => " + reversePosition + " " + getBetCount(PlayingScreenTurbo.this) + " " + position);
                        if (button.getAnimation() != null) {
                            button.clearAnimation();
                        }
                        // Each step starts the next one until reversePosition reaches 0. Codes 300
                        // and 100 keep stepping while it is above 2, and 400 and 200 while it is
                        // above 1; after that the last step uses up mode. For example, position 5
                        // with 300 steps 5→4, 4→3, 3→2, then calls up mode at position 2.
                        if (reversePosition > 0) {
                            if (reversePosition > 2 && (diceValue == 300 || diceValue == 100)) {
                                animatePieceButtonFor(PlayingScreenTurbo.this, button, path, reversePosition, false, startX, startY, diceValue, bootValue);
                            } else if ((reversePosition > 1 && (diceValue == 400 || diceValue == 200))) {
                                animatePieceButtonFor(PlayingScreenTurbo.this, button, path, reversePosition, false, startX, startY, diceValue, bootValue);
                            } else {
                                animatePieceButtonFor(PlayingScreenTurbo.this, button, path, reversePosition, true, startX, startY, diceValue, bootValue);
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
}
