package in.cyritro.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.json.JSONObject;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.GameConfig;
import unnamed.SoundPlayer;

/**
 * Game screen that places the time bank and tip popups beside each seat and moves pieces one path
 * node at a time.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public RelativeLayout firstPlayerLayout;
    public RelativeLayout secondPlayerLayout;
    public RelativeLayout thirdPlayerLayout;
    public RelativeLayout fourthPlayerLayout;
    public TextView inviteTextSeat3;
    public TextView inviteTextSeat2;
    public TextView playerNameText;
    public TextView bottomRightNameText;
    public ImageView glowBackground;
    public Timer turnTimer;
    public Timer waitTimer;
    public ConstraintLayout gameLayout;
    public ConstraintLayout topLeftTimeBankLayout;
    public ConstraintLayout bottomPanel2;
    public ConstraintLayout bottomLeftTimeBankLayout;
    public int currentStep;
    public ConstraintLayout boardLayout2;
    public ImageView bottomRightSkipInfo;
    public ImageView boardImage;
    public ImageView bottomLeftSkipInfo;
    public ImageView bottomSeatImage;
    public TextView team300NameText;
    public ImageView crownIcon4;
    public TextView amountText;
    public CircularProgress firstSeatProgress;
    public ImageView backgroundImage;
    public ImageView diceImage;
    public ProgressBar loadingProgress;
    public ImageView closeImage;
    public CircularProgress secondSeatProgress;
    public RelativeLayout boardOverlay;
    public CircularProgress thirdSeatProgress;
    public RelativeLayout boardLayout3;
    public RadioButton firstSkipTooltip;
    public RadioButton optionRadio1;
    public Button actionButton;
    public RadioButton optionRadio2;
    public ConstraintLayout playerPanel;
    public ImageView diceView;
    public ImageView cardImage;
    public FrameLayout boardFrame;
    public Animation fadeInAnimation;
    public GameConfig gameConfig;
    public ImageView firstTeamImage;
    public ImageView secondTeamImage;
    public ImageView thirdTeamImage;
    public final GameManager gameManager = GameManager.getInstance();

    public int bankBarHeight = 104;
    public int button400AX = 104;
    public int button400AY = 150;
    /**
     * All seat indices start at 0. Until they are assigned, every seat matches the current-turn
     * branch in the popup methods, which is tested first.
     */
    public int currentTurnIndex = 0;
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;
    public boolean boardLocked = false;
    public boolean glowEnabled = false;
    public boolean isPaused2 = false;
    /** Skip count per seat index. */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    /** Remaining time bank seconds per seat index. */
    public final Map<Integer, Integer> pieceHomeMap = new HashMap<>();
    public boolean isReconnecting = false;
    public boolean finishedFlag = false;
    public boolean isLocalTimeBank = false;
    public boolean diceRolling = false;
    public boolean inviteEnabled = false;
    /** Reports an error if the reconnection or please-wait dialog is still visible. */
    public final Runnable reconnectCheck = () -> {
        try {
            // Logs only while a reconnect is in progress and a socket client exists. The report
            // carries both socket and network state.
            if (isReconnecting && gameManager.socketClient != null) {
                ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible " +
                        "-- Socket Connected = " + gameManager.socketClient.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception e) {
            // Any failure is logged here, so the runnable never throws into the handler that runs
            // it.
            ErrorLogger.logException(e);
        }
    };
    public int[] lastRolledDice = new int[2];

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
                team300NameText.setText(formattedTimer);
            } else {
                // A seat with a skip entry but no time bank entry shows the full configured time
                // bank.
                int maxTimeSeconds = gameConfig.getTimeBankTimer();
                team300NameText.setText(String.format("%02d:%02d", maxTimeSeconds % 3600 / 60, maxTimeSeconds % 60));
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
        logMessage("Animation ;;;;;;;;;;;;;;;;; ::: " + startIndex + " " + endIndex);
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
                    if (isOverlayVisible(PlayingScreenTurbo.this) && !isBoardLocked(PlayingScreenTurbo.this)) {
                        SoundPlayer.playMoveSound();
                    }
                    if (moveButton.getAnimation() != null) {
                        moveButton.clearAnimation();
                    }
                    setDiceLayoutParams(PlayingScreenTurbo.this, (FrameLayout.LayoutParams) moveButton.getLayoutParams());
                    getDiceLayoutParams(PlayingScreenTurbo.this).width = getMaxTurnSeconds(PlayingScreenTurbo.this);
                    getDiceLayoutParams(PlayingScreenTurbo.this).height = getUndoHintOffset(PlayingScreenTurbo.this);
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
                    if (getPlayerIconView(PlayingScreenTurbo.this).getAnimation() != null) {
                        getPlayerIconView(PlayingScreenTurbo.this).clearAnimation();
                    }
                    getPlayerIconView(PlayingScreenTurbo.this).setVisibility(View.INVISIBLE);
                    // Each finished step adds one to the count, and that count becomes the next
                    // step's start index.
                    incrementBetCount(PlayingScreenTurbo.this);
                    // Steps chain only in auto-play. Without it, the piece stops after this one
                    // step.
                    if (isAutoPlay(PlayingScreenTurbo.this)) {
                        if (getBetCount(PlayingScreenTurbo.this) < endIndex) {
                            if (getTimerHandler(PlayingScreenTurbo.this) != null) {
                                // The next step is posted rather than called directly, so it
                                // starts only after this listener has returned.
                                getTimerHandler(PlayingScreenTurbo.this).post(() -> animateButtonMoveFor(PlayingScreenTurbo.this, moveButton,
                                        getBetCount(PlayingScreenTurbo.this), endIndex, pathNodes, false, dX, dY, team));
                            }
                        } else {
                            // Step 57 ends the path. The home sound plays if the overlay is
                            // visible, the turn step is set and the piece is hidden.
                            if (endIndex == 57 && !isBoardLocked(PlayingScreenTurbo.this)) {
                                if (isOverlayVisible(PlayingScreenTurbo.this)) {
                                    SoundPlayer.playHomeSound();
                                }
                                setTurnStep(PlayingScreenTurbo.this, team);
                                moveButton.setVisibility(View.INVISIBLE);
                            }
                            if (moveButton.getAnimation() != null) {
                                moveButton.clearAnimation();
                            }
                            // Snaps the piece to the endIndex node and restores its size before
                            // the turn is passed on.
                            setDiceLayoutParams(PlayingScreenTurbo.this, (FrameLayout.LayoutParams) moveButton.getLayoutParams());
                            getDiceLayoutParams(PlayingScreenTurbo.this).width = getMaxTurnSeconds(PlayingScreenTurbo.this);
                            getDiceLayoutParams(PlayingScreenTurbo.this).height = getUndoHintOffset(PlayingScreenTurbo.this);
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

            finishTimer(true, seatIndex);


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

            finishTimer(true, seatIndex);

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

            finishTimer(true, seatIndex);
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

            finishTimer(true, seatIndex);
        }
        // Replaces any earlier listener, so tapping always hides the tip whichever seat was shown.
        cardImage.setOnClickListener(v -> {
            SoundPlayer.playClickSound();
            finishTimer(false, -1);
        });

        // Hide the popup again after three seconds
        if (autoHide) {
            getMainHandler().postDelayed(() -> {
                // inviteEnabled is read when the three seconds end.
                if (inviteEnabled) {
                    finishTimer(false, -1);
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
            if (gameManager.session.getCurrentGame() != null) {
                // Replaces any earlier record for this seat index.
                gameManager.session.getCurrentGame().getSeats().put(currentTraysIndex, seatUpdateObject);
            }

            // Runs even when there is no current game, so the player info shows without a snapshot
            // entry.
            showPlayerInfo(uiObject);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


}
