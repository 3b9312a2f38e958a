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
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.BoardController;
import unnamed.ConnectingDialog;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.GameSocket;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.PromptDialogFragment;
import unnamed.ResourceCompat;
import unnamed.SoundPlayer;

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Each team array holds four PlayerSeat records, filled by setUpPlayers. Ids run 1-4 for team
     * 100, 5-8 for team 200, 9-12 for team 300 and 13-16 for team 400, so an id identifies both
     * the token and its team.
     */
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team300Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Indexed by seat index (seat0Index, seat1Index, seat2Index, diceValue), not by team code.
     * setUpPlayers skips a team whose seat entry is false.
     */
    public final boolean[] seatOccupied = new boolean[4];
    /**
     * Indexed by face value minus one, so a roll of 4 selects diceFaceIds[3], which is dice_4.
     */
    public final int[] diceFaceIds = {R.drawable.dice_1, R.drawable.dice_2, R.drawable.dice_3,
            R.drawable.dice_4, R.drawable.dice_5, R.drawable.dice_6};
    public final ImageView[] destRow1Images = new ImageView[4];
    public final ImageView[] destRow2Images = new ImageView[4];
    public final ImageView[] blueHomeTokens = new ImageView[4];
    public final ImageView[] destRow4Images = new ImageView[4];
    /**
     * Keyed by seat index. showTurnPanel reads the count and checks one radio button per unit, up
     * to three.
     */
    public final Map<Integer, Integer> playerTimeCounts = new HashMap<>();
    /**
     * Built lazily by toggleConnectingDialog and set back to null on hide, so each new show builds
     * a fresh dialog with fresh listeners.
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
    public FrameLayout team100Frame;
    public FrameLayout team400Frame;
    public FrameLayout team200Frame;
    public FrameLayout team300Frame;
    public CircularProgress blueTimer;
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
    public RelativeLayout rootLayout;
    public RelativeLayout inviteLayout2;
    public RelativeLayout inviteLayout3;
    public RelativeLayout handPanel;
    public ImageView boardImage3;
    public ImageView boardImageView;
    public ImageView boardImage;
    public ImageView boardImage2;
    /**
     * When true, showDiceResult shows the skip label and resets turn buttons instead of enabling
     * token taps.
     */
    public boolean isLocked = false;
    public LottieAnimationView animationView;
    public ImageView connectionIcon;
    public TextView statusText;
    public int[] dropPosition = new int[2];
    /**
     * Game-start countdown owned by startMessageTimer, and the turn countdown below is owned by
     * startTurnTimer. Each method cancels its previous timer before creating a new one, so at most
     * one of each runs.
     */
    public CountDownTimer countDownTimer;
    public CountDownTimer countdownTimerTwo;
    public Animation messageOutAnimation;
    public Animation glowAnimation;
    public TextView balanceText;
    public TextView infoText;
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
     */
    public int seat0Index = 0;
    public int seat1Index = 0;
    public int seat2Index = 0;
    /**
     * Used as the seat index for team 400 in setUpPlayers and as the fourth seat in showTurnPanel,
     * despite its name.
     */
    public int diceValue = 0;
    public Animation fromTopToBottomAnimation;
    public RadioButton optionOneRadio;
    public RadioButton firstSkipTooltip;
    public RadioButton musicRadio;
    public ImageView diceShadowView;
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
    public Button team300Button1;
    public Button team300Button2;
    public Button team300Button3;
    public Button team300Button4;
    public boolean boardReady = false;
    public boolean gameEnded = false;
    public boolean reconnecting = false;
    /**
     * Set true by showTurnPanel when the active seat is on the board's rotated (180°) side, and
     * false otherwise.
     */
    public boolean animating = false;
    public boolean gameStarted = false;
    public ImageView bottomRightSkipInfo;
    public ImageView playerInfoIcon;
    public ImageView boardFrameImage;
    public boolean animating2 = false;
    public Thread pollThread = null;
    /**
     * Logs a SocketException recording socket and network state when the reconnect flow is still
     * active and a socket exists. Any exception is caught and logged, so running this never throws
     * to whoever schedules it.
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

    /**
     * Takes a team code (100, 200, 300 or 400). For an occupied seat it shows the four token
     * buttons and the team frame, builds four fresh PlayerSeat records, removes the click listener
     * from that team's dice, and resets its four destination images to empty. An unknown code or
     * an empty seat changes nothing. Calling it again replaces the records with new objects.
     */
    public void setUpPlayers(int i) {
        logDebug(
                "OFFLINE setUpPlayers called for player ::: "
                        + i
                        + " "
                        + Arrays.toString(seatOccupied));
        logDebug(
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
                team300Button1.setVisibility(View.VISIBLE);
                team300Button2.setVisibility(View.VISIBLE);
                team300Button3.setVisibility(View.VISIBLE);
                team300Button4.setVisibility(View.VISIBLE);
                // Only team 300 has its button listeners cleared here. showDiceResult later calls
                // setupTokenClicks for team 300 after a roll.
                team300Button1.setOnClickListener(null);
                team300Button2.setOnClickListener(null);
                team300Button3.setOnClickListener(null);
                team300Button4.setOnClickListener(null);
                bottomLeftUserFrame.setVisibility(View.VISIBLE);
                team300Frame.setVisibility(View.VISIBLE);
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
                team400Frame.setVisibility(View.VISIBLE);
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
            // Team 100 maps to seat2Index, and its destination row is blueHomeTokens.
            if (seatOccupied[seat2Index]) {
                team100Button1.setVisibility(View.VISIBLE);
                team100Button2.setVisibility(View.VISIBLE);
                team100Button3.setVisibility(View.VISIBLE);
                team100Button4.setVisibility(View.VISIBLE);
                inviteLayout3.setVisibility(View.VISIBLE);
                team100Frame.setVisibility(View.VISIBLE);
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
                for (ImageView imageView3 : blueHomeTokens) {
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
            team200Frame.setVisibility(View.VISIBLE);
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
                                Handler handler = getMainHandler();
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
        logDebug(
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
        getMainHandler()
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
            boardImageView.getLocationInWindow(array);
            final int n3 = array[0];
            final int n4 = array[1];
            final float n5 = (float) boardImageView.getWidth();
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
            final Handler handler = getMainHandler();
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
            Handler handler = GamePlaySuperActivity.handler;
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
        logDebug("MSG Show Message Timer => 2 " + this.currentPlayer);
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
}
