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
package in.cyritro.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;

import unnamed.ConnectingDialog;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.PathNode;
import unnamed.SoundPlayer;

@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    /**
     * Text views read or filled by the tip and message code; hintLabel, bottomRightLabel and
     * blueInviteText supply the name prefix of the tip shown for other seats.
     */
    public TextView messageText, bottomLeftDiceNumber, bottomRightLabel, bottomRightPointsLabel, hintLabel, moveLabel, roundLabel;
    public ImageView bombImage, backgroundImage, bottomLeftBadge, bottomCenterIcon;
    public ImageView badgeImage, arrowView;
    public LinearLayout buttonRow;
    /**
     * Fixed-size view slots; the array lengths are final, so code indexing them must stay within
     * 0..3, or 0..4 for bonusPieces.
     */
    public final ImageView[] bottomMarkers = new ImageView[4];
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] redHomeIcons = new ImageView[4];
    public final ImageView[] blueHomeImages = new ImageView[4];

    public final ImageView[] bonusPieces = new ImageView[5];

    public int pieceWidth = 104, pieceHeight = 104, animationDuration = 150;
    public ImageView cardBackImage, markerImage;
    public FrameLayout boardFrame;
    public RelativeLayout chipsContainer;

    /**
     * Seat numbers compared in showTimeBankTip to decide which panel the tip is anchored to;
     * activeZone2 records the start index of the latest animateMove call.
     */
    public int bottomSeat = 0, bottomRightSeat = 0, cardIndex = 0, bluePlayerIndex = 0, activeZone2;
    public LottieAnimationView winAnimation;
    public Button actionButton;

    public CircularProgress comboGauge;

    public GameController cardAdapter;
    public TextView blueInviteText, infoText;
    public ConnectingDialog boardHelper;
    public Animation fadeInAnimation, bounceAnimation, exitAnimation;
    public ScaleAnimation pulseAnimation;
    public ImageView blueOverlay;
    public ConstraintLayout boardLayout2, rootLayout2, constraintLayoutV, boardLayout3, boardLayout4;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; playCenterAnimation uses it to hide its image later.
     */
    public Handler uiHandler = new Handler();
    public ArrayList<PathNode> topPlayers;
    public long lastTapTime = 0L;
    /**
     * hasPendingDice is read when the automatic tip timer fires, and only then does the tip close
     * on its own; isChipsReady and isPaused together gate the move whoosh sound.
     */
    public boolean isAnimating = false, hasPendingDice = false, showTimer = false;
    public boolean isPaused = false, isChipsReady = false;


    @Override
    public void initSharedHandler() {
        super.initSharedHandler();
        // After the superclass setup, handler points at activityHandler; showMessage posts its
        // delayed hide through handler and skips the hide when it is null.
        handler = activityHandler;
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
            getMainHandler().postDelayed(()->{
                if (hasPendingDice){
                    setOverlayVisible(false,-1);
                }

            },3000);
        }
    }






    public final void playCenterAnimation(ImageView libImage) {
        logMessage("Center Animation callec");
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
        logMessage("_CHECKING Reverse Position : " + reverseIndex + " " + index + " " + isRemainingDiceZero+" "+coords.get(reverseIndex).getX()+" "+coords.get(reverseIndex).getY()+" "+coords.get(index).getX()+" "+coords.get(index).getY());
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
                        params.width = getMinSwipeDistance(PlayingScreenNinja.this);
                        params.height = getMaxSwipeDistance(PlayingScreenNinja.this);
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
                    logMessage("Animation from end => " + reverseIndex+" "+getMoveCount(PlayingScreenNinja.this)+" "+index);
                    if (cardBtn.getAnimation() != null) {
                        cardBtn.clearAnimation();
                    }
                    // Keeps stepping back while reverseIndex exceeds a limit set by heady: 2 for
                    // 300 or 100, and 1 for 400 or 200. Otherwise the next call gets true, which
                    // ends the walk. For example, heady 300 and index 5 give calls with false at 4
                    // and 3, and true at 2.
                    if (reverseIndex > 0) {
                        if (reverseIndex > 2 && (heady == 300 || heady == 100)) {
                            playMove(PlayingScreenNinja.this,cardBtn, coords, reverseIndex, false, startX,startY,heady,animationSpeed);
                            return;
                        }
                        if (reverseIndex > 1 && (heady == 400 || heady == 200)) {
                            playMove(PlayingScreenNinja.this,cardBtn, coords, reverseIndex, false, startX,startY,heady,animationSpeed);
                            return;
                        }
                        // Other heady values always pass true on the next step; at reverseIndex 0
                        // no further call is made.
                        playMove(PlayingScreenNinja.this,cardBtn, coords, reverseIndex, true,  startX,startY,heady,animationSpeed);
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
        logMessage("Animation ;;;;;;;;;;;;;;;;; ::: "+startX+" "+startY);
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

                    // The whoosh plays only when isGameOver2 is true and isGameOver is false.
                    if (isGameOver2(PlayingScreenNinja.this) && !isGameOver(PlayingScreenNinja.this)){

                        SoundPlayer.playWhoosh();
                    }


                    if (cardBtn.getAnimation() != null) {
                        cardBtn.clearAnimation();
                    }
                    // The layout params object is stored through setSlideLayoutParams and then
                    // resized, so later code that reads getSlideLayoutParams gets this same
                    // object.
                    PlayingScreenNinja.setSlideLayoutParams(PlayingScreenNinja.this, (FrameLayout.LayoutParams)cardBtn.getLayoutParams());
                    getSlideLayoutParams(PlayingScreenNinja.this).width = getMinSwipeDistance(PlayingScreenNinja.this);
                    getSlideLayoutParams(PlayingScreenNinja.this).height = getMaxSwipeDistance(PlayingScreenNinja.this);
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
                                            animateCard(PlayingScreenNinja.this,cardBtn, getMoveCount(PlayingScreenNinja.this), startY, coords, false, topX,topY, team));

                                }
                            }
                            else {
                                 // A target index of exactly 57, when the game is not over,
                                 // advances the turn for this team and hides the button; the
                                 // capture sound plays only if isGameOver2 is also true.
                                 if (startY == 57 && !isGameOver(PlayingScreenNinja.this)) {
                                    if (isGameOver2(PlayingScreenNinja.this)){
                                        SoundPlayer.playCapture();
                                    }
                                    advanceTurn(PlayingScreenNinja.this,team);
                                    cardBtn.setVisibility(View.INVISIBLE);
                                }


                                if (cardBtn.getAnimation() != null) {
                                    cardBtn.clearAnimation();
                                }


                                // The final step always snaps the button to coords[startY] with
                                // its normal size, even when it was just hidden, so any drift from
                                // chained translations is removed.
                                setSlideLayoutParams(PlayingScreenNinja.this, (FrameLayout.LayoutParams)cardBtn.getLayoutParams());
                                getSlideLayoutParams(PlayingScreenNinja.this).width = getMinSwipeDistance(PlayingScreenNinja.this);
                                getSlideLayoutParams(PlayingScreenNinja.this).height = getMaxSwipeDistance(PlayingScreenNinja.this);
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

}
