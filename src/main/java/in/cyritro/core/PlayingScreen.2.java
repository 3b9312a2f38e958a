/*
 * Runs the playing screen of a four-team board game. Tokens are animated one PathNode at a time:
 * forward steps last 150 ms and backward steps 20 ms. Each step's end listener either schedules
 * the next step or, at the target index, snaps the token onto the node and posts playTurn with the
 * team type and final index. Teams are identified by the codes 100, 200, 300 and 400, each with
 * four PlayerSeat slots whose positions become the score labels. The screen also holds a timed
 * partial wake lock, flashes a center icon, reads a remote-config flag and registers a socket
 * listener that authenticates or closes the activity.
 */
package in.cyritro.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameConfigManager;
import unnamed.GameSocketListener;
import unnamed.GameEventListener;
import unnamed.GameSocket;
import unnamed.LoadingDialog;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.DebugLog;
import unnamed.SoundPlayer;
import unnamed.GameInfo;

/**
 * The activity is the click and game-event listener for its own views. Step sequencing depends on
 * shared state such as the switch count, handler and layout params, which is reached through
 * accessors that take this activity as their argument.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    public ImageView centerIcon;
    public ImageView backgroundImage;
    public ImageView boardImage;
    public ImageView diceView;
    public int pendingTeamIndex;
    public TextView bottomLeftMoverText;
    public ScaleAnimation centerScaleAnimation;
    public TextView bottomLeftPoints;
    public TextView blueScoreText;
    public TextView label2;
    public TextView blackScoreText;
    public ImageView diceShadowView;
    public ImageView bottomRightDice;
    /**
     * Created at most once by acquireWakeLock and then reused, so repeated calls never stack
     * several locks.
     */
    public PowerManager.WakeLock wakeLock;
    public ImageView diamondDice;
    public ImageView dice3View;
    public ImageView chipViewThree;
    public ImageView pieceView;
    public Button team100Button3;
    public GameSocketListener gameSocketListener;
    public FrameLayout animationLayer;
    public RelativeLayout rootLayout;
    public LoadingDialog gameDataHolder;
    public ImageView bluePawnOne;
    public ImageView bluePawnTwo;
    public CircularProgress blueTimer;
    public ImageView bluePawnThree;
    public Button team400Button1;
    public ImageView bluePawnFour;
    /**
     * Started on centerIcon on every forward step, after the icon has been moved onto the token's
     * current node.
     */
    public Animation glowAnimation;
    public TextView statusText;
    /**
     * Per-team lists of four seats, indexed 0 to 3. updateTeamScore reads every slot of the team
     * it is asked about.
     */
    public final boolean[] diceHeld = new boolean[4];
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team300Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];
    public final GameManager gameManager = GameManager.getInstance();
    public final boolean[] seatOccupied = new boolean[4];
    public int boardSize2 = 470;
    public int tokenHeight = 72;
    public int blueSlot0X = 104;
    public int diceValue = 0;
    /**
     * Hides the center icon after its scale animation. If it is null, showCenterAnimation leaves
     * the icon visible.
     */
    public Handler uiHandler = new Handler();
    /**
     * Together with boardReady, this decides whether a forward step plays the move sound: only
     * when the board is ready and this flag is false.
     */
    public boolean isMoving = false;
    public boolean boardReady = false;
    public final ImageView[] destRow1Images = new ImageView[4];
    public final ImageView[] blueHomeTokens = new ImageView[4];
    public final ImageView[] destRow2Images = new ImageView[4];
    public final ImageView[] destRow4Images = new ImageView[4];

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
                        if (getHandler(PlayingScreen.this) != null)
                            getHandler(PlayingScreen.this).post(() -> playTurn(type, 1));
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
                            animatePieceMove(PlayingScreen.this, token, path, pos2, false, initialX, initialY, type, currentPosition);
                        } else if ((pos2 > 1) && (type == 400 || type == 200)) {
                            animatePieceMove(PlayingScreen.this, token, path, pos2, false, initialX, initialY, type, currentPosition);
                        } else {
                            animatePieceMove(PlayingScreen.this, token, path, pos2, true, initialX, initialY, type, currentPosition);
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
                    if (getHandler(PlayingScreen.this) != null)
                        getHandler(PlayingScreen.this).post(() -> playTurn(type, 1));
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
                            if (getHandler(PlayingScreen.this) != null)
                                getHandler(PlayingScreen.this).post(() -> animateDiceMove(PlayingScreen.this, token, getSwitchCount(PlayingScreen.this), pos2, path, false, x, y, type));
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
                            if (getHandler(PlayingScreen.this) != null)
                                getHandler(PlayingScreen.this).post(() -> playTurn(type, pos2));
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
            gameManager.socket.addListener(gameSocketListener);
            gameManager.socket.setStatusText(getResources().getString(R.string.gp_connecting));
        } else {
            // A missing URL is logged as an exception, so it shows up in error reports even though
            // the screen simply closes.
            ErrorLogger.logException(new Exception("PlayingScreen::CreateGamePlaySocketAgain::Gameplay url empty"));
            runOnUiThread(() -> finish());
        }
    }
}
