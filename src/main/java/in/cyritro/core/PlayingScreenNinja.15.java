/*
 * Runs a four-seat board game table screen. It maps server seat indexes onto four on-screen
 * positions (bottomSeat, bottomRightSeat, bluePlayerIndex, cardIndex) and builds piece objects for
 * each occupied team code 100 to 400. Socket messages arrive as JSON strings. handleSeatUpdate,
 * handleUserLeft and handleTimeBankEvent parse them, update the table held by the shared
 * GameManager singleton, and then change views, timers and dialogs. All clicks pass through one
 * debounced onClick that dispatches by view identity. Leaving goes from confirmLeave to
 * leaveTable, which emits a request and waits, or closes the screen at once when no table is held.
 */
package in.cyritro.core;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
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
import com.nex3z.flowlayout.FlowLayout;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsLogger;
import unnamed.AnalyticsManager;
import unnamed.ConnectingDialog;
import unnamed.ConnectivityDialog;
import unnamed.DeviceUtils;
import unnamed.DialogListener;
import unnamed.ErrorLogger;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.GameSocket;
import unnamed.GameSocketListener;
import unnamed.GameTimerUtils;
import unnamed.LanguageUtils;
import unnamed.PlayerSeat;
import unnamed.PromptDialogFragment;
import unnamed.SoundPlayer;
import unnamed.TableInfoDialog;
import unnamed.UserSession2;

@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * Four piece slots per team, filled by setUpPlayers: armPieces for team 100 with ids 1 to 4,
     * basePieces for 200 with 5 to 8, redPieces for 300 with 9 to 12 and bluePieces for 400 with
     * 13 to 16. Entries stay null until that team's position is found occupied.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] basePieces = new PlayerSeat[4];
    /**
     * Indexed by server seat index 0 to 3. setUpPlayers reads it, and handleUserLeft clears an
     * entry and then counts the remaining true entries to detect a lone player.
     */
    public final boolean[] seatOccupied = new boolean[4];
    public RelativeLayout blueInviteLayout;
    public final ImageView blueHomeIcons[] = new ImageView[4];
    public final ImageView redHomeIcons[] = new ImageView[4];
    public final ImageView blueHomeImages[] = new ImageView[4];
    public int currentRound = 0;
    /**
     * Per-seat flag; handleUserLeft resets the leaving seat's entry to false whenever the message
     * carries si.
     */
    public boolean[] pieceFinished = new boolean[4];
    public GameController cardAdapter;
    /**
     * Singleton shared with the rest of the game; tableState.getTable() may be null, so most
     * methods here check it before use.
     */
    public final GameManager gameSession = GameManager.getInstance();

    public ImageView avatarSeat300;
    public ImageView avatarSeat200;
    public ImageView avatarSeat400;
    public ImageView avatarSeat100;
    public String gameTableCode;
    public ImageView bottomLeftDice;
    public ImageView bombImage;
    public ImageView cardBackImage;
    public ImageView bottomLeftBadge;
    public LinearLayout buttonRow;
    public ImageView bottomRightSeatView;
    public ImageView bottomIcon;
    public ImageView coinImage;
    public ImageView blueInviteIcon;
    public ConstraintLayout blueTimeBankLayout;
    public ConstraintLayout cardTimeBankLayout;
    public ConstraintLayout bottomLeftTimeBankProgress;
    public ConstraintLayout bottomRightTimeBankProgress;
    public int turnState;
    public RadioButton primaryRadio;
    public RadioButton secondaryRadio;
    public ConstraintLayout overlayLayout;
    public ImageView statusImage;
    public ImageView badgeImage;
    public TextView messageText;
    public ImageView timeBankIcon;
    public Button bottomRowButton1, bottomRowButton2, bottomRowButton3, bottomRowButton4;
    public Button baseButton0, baseButton1, baseButton2, actionButton2;
    public Button bottomPiece1, bottomPiece2, bottomPiece3, bottomPiece4;
    public Button chatButton;
    public ConnectivityDialog chatDialog;
    public RelativeLayout bottomLeftUserFrame, bottomRightUserFrame, menuPanel;
    public ProgressBar loadingProgress;
    /**
     * Home markers of team 300; setUpPlayers resets each of them to the empty drawable.
     */
    public ImageView[] bottomMarkers = new ImageView[4];

    // Shows the buttons and resets the pieces of the team seated at the given team code
    public void setUpPlayers(int index) {
        logMessage("OFFLINE setUpPlayers called for player ::: " + index + " " + Arrays.toString(seatOccupied));
        logMessage("OFFLINE setUpPlayers SeatIndex ::: " + bottomSeat + " " + bluePlayerIndex + " " + cardIndex + " " + bottomRightSeat);
        // Team codes 100, 200, 300 and 400 each pick one on-screen position; any other value
        // changes nothing beyond the two log lines.
        switch (index) {
            case 100:
                // Team 100 is drawn at the cardIndex position, so the occupancy check uses that
                // seat index rather than the team code.
                if (seatOccupied[cardIndex]) {
                    seat1Button.setVisibility(View.VISIBLE);
                    seat2Button.setVisibility(View.VISIBLE);
                    seat3Button.setVisibility(View.VISIBLE);
                    seat4Button.setVisibility(View.VISIBLE);
                    menuPanel.setVisibility(View.VISIBLE);
                    leftButtons.setVisibility(View.VISIBLE);

                    // Ids are fixed per team, so the sixteen pieces across all teams carry
                    // distinct ids 1 to 16.
                    armPieces[0] = new PlayerSeat();
                    armPieces[0].setId(1);
                    armPieces[0].setTeam(100);
                    armPieces[1] = new PlayerSeat();
                    armPieces[1].setId(2);
                    armPieces[1].setTeam(100);
                    armPieces[2] = new PlayerSeat();
                    armPieces[2].setId(3);
                    armPieces[2].setTeam(100);
                    armPieces[3] = new PlayerSeat();
                    armPieces[3].setId(4);
                    armPieces[3].setTeam(100);
                    // Drops any earlier click listener from this team's image before its home
                    // icons are reset.
                    cardBackImage.setOnClickListener(null);
                    for (ImageView imageView : redHomeIcons) {
                        imageView.setBackgroundResource(R.drawable.destiny_empty);
                    }
                }
                break;
            case 200:
                // Team 200 is drawn at the bottomRightSeat position and gets ids 5 to 8.
                if (seatOccupied[bottomRightSeat]) {
                    baseButton0.setVisibility(View.VISIBLE);
                    baseButton1.setVisibility(View.VISIBLE);
                    baseButton2.setVisibility(View.VISIBLE);
                    actionButton2.setVisibility(View.VISIBLE);
                    bottomRightUserFrame.setVisibility(View.VISIBLE);
                    bottomButtons.setVisibility(View.VISIBLE);

                    basePieces[0] = new PlayerSeat();
                    basePieces[0].setId(5);
                    basePieces[0].setTeam(200);
                    basePieces[1] = new PlayerSeat();
                    basePieces[1].setId(6);
                    basePieces[1].setTeam(200);
                    basePieces[2] = new PlayerSeat();
                    basePieces[2].setId(7);
                    basePieces[2].setTeam(200);
                    basePieces[3] = new PlayerSeat();
                    basePieces[3].setId(8);
                    basePieces[3].setTeam(200);
                    bombImage.setOnClickListener(null);
                    for (ImageView imageView : blueHomeImages) {
                        imageView.setBackgroundResource(R.drawable.destiny_empty);
                    }
                }
                break;
            case 300:
                // Team 300 is drawn at the bottomSeat position; its four piece buttons are shown
                // and also lose their click listeners.
                if (seatOccupied[bottomSeat]) {
                    bottomPiece1.setVisibility(View.VISIBLE);
                    bottomPiece2.setVisibility(View.VISIBLE);
                    bottomPiece3.setVisibility(View.VISIBLE);
                    bottomPiece4.setVisibility(View.VISIBLE);

                    bottomPiece1.setOnClickListener(null);
                    bottomPiece2.setOnClickListener(null);
                    bottomPiece3.setOnClickListener(null);
                    bottomPiece4.setOnClickListener(null);

                    bottomLeftUserFrame.setVisibility(View.VISIBLE);
                    bottomLeftDiceBackground.setVisibility(View.VISIBLE);

                    redPieces[0] = new PlayerSeat();
                    redPieces[0].setId(9);
                    redPieces[0].setTeam(300);
                    redPieces[1] = new PlayerSeat();
                    redPieces[1].setId(10);
                    redPieces[1].setTeam(300);
                    redPieces[2] = new PlayerSeat();
                    redPieces[2].setId(11);
                    redPieces[2].setTeam(300);
                    redPieces[3] = new PlayerSeat();
                    redPieces[3].setId(12);
                    redPieces[3].setTeam(300);
                    bottomLeftDice.setOnClickListener(null);
                    for (ImageView imageView : bottomMarkers) {
                        imageView.setBackgroundResource(R.drawable.destiny_empty);
                    }
                }
                break;
            case 400:
                // Team 400 is drawn at the bluePlayerIndex position and gets ids 13 to 16.
                if (seatOccupied[bluePlayerIndex]) {
                    bottomRowButton1.setVisibility(View.VISIBLE);
                    bottomRowButton2.setVisibility(View.VISIBLE);
                    bottomRowButton3.setVisibility(View.VISIBLE);
                    bottomRowButton4.setVisibility(View.VISIBLE);
                    blueInviteLayout.setVisibility(View.VISIBLE);
                    blueDicePlaceholder.setVisibility(View.VISIBLE);
                    bluePieces[0] = new PlayerSeat();
                    bluePieces[0].setId(13);
                    bluePieces[0].setTeam(400);
                    bluePieces[1] = new PlayerSeat();
                    bluePieces[1].setId(14);
                    bluePieces[1].setTeam(400);
                    bluePieces[2] = new PlayerSeat();
                    bluePieces[2].setId(15);
                    bluePieces[2].setTeam(400);
                    bluePieces[3] = new PlayerSeat();
                    bluePieces[3].setId(16);
                    bluePieces[3].setTeam(400);

                    bottomLeftBadge.setOnClickListener(null);
                    for (ImageView imageView : blueHomeIcons) {
                        imageView.setBackgroundResource(R.drawable.destiny_empty);
                    }

                }
                break;
        }
    }

    public int diceSides = 8;
    public GameSocketListener boardUpdater;
    public Thread reconnectThread = null;
    /**
     * Only logs, as a SocketException, that the waiting dialog is still visible, together with the
     * socket and network connection states. It does this only in boss mode with a socket present,
     * and it catches everything so the runnable itself never throws.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            if (isBossMode && gameSession.socket != null) {
                ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + gameSession.socket.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    };

    // True when this app's process runs in the foreground and the check is not suppressed
    public final boolean isAppInForeground() {

        // Starts as background; only a foreground process whose package list contains this app's
        // package name flips it, and a SecurityException leaves it true.
        boolean background = true;
        try {

            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
            if (am != null) {
                runningProcesses = am.getRunningAppProcesses();
            }
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(getPackageName())) {
                                background = false;
                            }
                        }
                    }
                }
            }

        } catch (SecurityException e) {
            ErrorLogger.logException(e);
        }
        // ignoreForeground forces a false result even when the process is in the foreground.
        return !background && !ignoreForeground;
    }


    public Button actionButton, seat1Button, seat2Button, seat3Button, seat4Button;
    public LinearLayout bottomButtons, blueDicePlaceholder, leftButtons, bottomLeftDiceBackground;
    public int layoutWidth = 546;



    public int boardSize = 104;
    public LottieAnimationView endAnimation, winAnimation;
    public int activeZone = -1, touchCells[] = new int[2];
    public Map<String, Map<String, Float>> configMap;
    public FrameLayout boardFrame, boardFrame2, bannerFrame;
    /**
     * All four positions start at seat index 0, so until they are assigned every position-based
     * lookup refers to seat 0.
     */
    public int boardHeight = 104, bottomRightSeat = 0, bottomSeat = 0, cardIndex = 0, bluePlayerIndex = 0;

    public int angleLimit = 180;

    /**
     * When a leaving seat is marked here, handleUserLeft cancels both turnTimer and refreshTimer
     * before clearing the mark.
     */
    public final boolean[] seatActive = new boolean[4];
    public Timer turnTimer, refreshTimer;
    public CountDownTimer turnCountdown;
    public boolean isGameStarted = true;
    public boolean ignoreForeground = false;
    public float scaleFactor = 0.0F;
    public CircularProgress blueProgress2, heatGauge, comboGauge, turnTimer2, bottomLeftRing, bottomRightRing, topRightRing;


    /**
     * Seat index to the tbl value received in an END time bank event.
     */
    public final Map<Integer, Integer> bonusMap = new HashMap<>();

    /**
     * -1 means no table id is held; handleUserLeft cancels the GameTimerUtils timer only for other
     * values.
     */
    public long lastTableId = -1L;

    public ConnectingDialog boardHelper;

    /**
     * Gates the back button; onBackPressed opens the leave prompt only while this is true.
     */
    public boolean actionEnabled = true;

    /**
     * Time of the last accepted click on the elapsedRealtime clock, used for the 400 ms debounce
     * in onClick.
     */
    public long elapsedTime = 0L;

    /**
     * Moves shown in flowLayout from lastCountedIndex on; the whole array and pendingArray are
     * also handed to cardAdapter.
     */
    public JSONArray moveHistory = new JSONArray();

    public JSONArray pendingArray = new JSONArray();

    @Override
    public void onClick(View view) {
        // Ignore clicks that come within 400 ms of the previous one
        if (SystemClock.elapsedRealtime() - this.elapsedTime < 400L) {
            return;
        }

        // Only accepted clicks move the timestamp, so the window runs from the last accepted
        // click. With taps at 0, 300 and 500 ms, the 300 ms tap is dropped and the 500 ms tap
        // passes because 500 minus 0 is at least 400.
        this.elapsedTime = SystemClock.elapsedRealtime();
        // Each of the four seat icons calls updateSeatTurn with the seat index mapped to its
        // position.
        if (view == this.bottomIcon) {
            SoundPlayer.playClick();
            this.updateSeatTurn(this.bottomSeat, false);
        } else if (view == this.bottomRightSeatView) {
            SoundPlayer.playClick();
            this.updateSeatTurn(this.bottomRightSeat, false);
        } else if (view == this.blueInviteIcon) {
            SoundPlayer.playClick();
            this.updateSeatTurn(this.bluePlayerIndex, false);
        } else if (view == this.coinImage) {
            SoundPlayer.playClick();
            this.updateSeatTurn(this.cardIndex, false);
        } else if (view == this.buttonRow) {
            SoundPlayer.playClick();
            // Opens the table info dialog only when configMap and the table both exist; otherwise
            // the click does nothing after the sound.
            if (this.configMap != null && this.gameSession.tableState.getTable() != null) {
                new TableInfoDialog(this, this.configMap, String.valueOf(this.gameSession.tableState.getTable().getTableId()), this.currentRound, this.gameTableCode).display();
            }
        } else if (view == this.chatButton) {
            SoundPlayer.playClick();
            // Created once with no-op callbacks and reused afterwards, so it keeps the shareCode
            // value it received on the first click.
            if (this.chatDialog == null) {
                this.chatDialog = new ConnectivityDialog(this, this.shareCode, new DialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            this.chatDialog.show();
        } else if (view == this.actionButton) {
            SoundPlayer.playClick();
            this.confirmLeave();
        } else if (view == this.avatarSeat300) {
            this.handleProfileClick(this.bottomSeat);
        } else if (view == this.avatarSeat200) {
            this.handleProfileClick(this.bottomRightSeat);
        } else if (view == this.avatarSeat400) {
            this.handleProfileClick(this.bluePlayerIndex);
        } else if (view == this.avatarSeat100) {
            this.handleProfileClick(this.cardIndex);
        } else if (view == this.blueTimeBankLayout) {
            SoundPlayer.playClick();
            this.showTimeBankTip(this.bluePlayerIndex, false);
        } else if (view == this.cardTimeBankLayout) {
            SoundPlayer.playClick();
            this.showTimeBankTip(this.cardIndex, false);
        } else if (view == this.bottomLeftTimeBankProgress) {
            SoundPlayer.playClick();
            this.showTimeBankTip(this.bottomSeat, false);
        } else if (view == this.bottomRightTimeBankProgress) {
            SoundPlayer.playClick();
            this.showTimeBankTip(this.bottomRightSeat, false);
        }

    }

    public FlowLayout flowLayout;
    /**
     * When true, an END time bank event also hides the overlay through setOverlayVisible(false,
     * -1).
     */
    public boolean hasPendingDice = false;
    /**
     * Start of the visible move range; -1 means none counted yet, and refreshMoveList advances it.
     */
    public int lastCountedIndex = -1;

    public String shareCode = "";
    /**
     * -1 means no current turn, which refreshMoveList treats like another seat's turn.
     */
    public int currentTurnColor = -1;
    public boolean isConfirmed = false;

    /**
     * Rebuilds the move chips from moveHistory, then syncs cardAdapter and, on the bottom seat's
     * turn, marks the current move.
     */
    public final void refreshMoveList() {
        if (this.flowLayout.getChildCount() > 0) {
            this.flowLayout.removeAllViews();
        }

        // Unless it is the bottom seat's turn, each call advances the start by one. With five
        // moves and a start of 1, a call during another seat's turn moves it to 2 and shows moves
        // 2, 3 and 4.
        if (this.currentTurnColor == -1 || this.bottomSeat != this.getSeatForTimerValue(this.currentTurnColor)) {
            ++this.lastCountedIndex;
        }

        for (int moveIndex = this.lastCountedIndex; moveIndex < this.moveHistory.length(); ++moveIndex) {
            // Inflated without a parent, so the item's layout parameters come from the later
            // addView into flowLayout.
            View v = LayoutInflater.from(this).inflate(R.layout.move_item, null, false);
            TextView moveText = (TextView) v.findViewById(R.id.tvMove);
            try {
                // A JSONException only prints a stack trace; the inflated item is still added.
                moveText.setText(this.moveHistory.get(moveIndex).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.flowLayout.addView(v);
        }
        // The adapter receives the same start index, pending moves and full history that the chip
        // list uses.
        if (this.cardAdapter != null) {
            cardAdapter.setStartIndex(this.lastCountedIndex);
            cardAdapter.setPendingMoves(this.pendingArray);
            cardAdapter.setMoves(this.moveHistory);
        }

        // On the bottom seat's turn, the dice value of that seat is marked as the current move
        // after the list is rebuilt.
        if (this.currentTurnColor != -1 && this.bottomSeat == this.getSeatForTimerValue(this.currentTurnColor)) {
            this.markCurrentMove(String.valueOf(this.getDiceValue(this.bottomSeat)));
        }

    }

    /**
     * Ignores messages whose flag is false. Otherwise it builds a seat record holding si, jt, an
     * empty s, and the incoming data object under ui, stores it at index si in the table's seats,
     * and passes the data to revealZone. Any exception, such as a missing key, is only logged.
     */
    public final void handleSeatUpdate(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (!json.getBoolean("flag")) {
                return;
            }

            int seatIndex = json.getJSONObject("data").getInt("si");
            JSONObject seatInfo = new JSONObject();
            JSONObject userInfo = json.getJSONObject("data");
            seatInfo.put("si", seatIndex);
            // jt is the current device time converted through the session's toServerTime.
            seatInfo.put("jt", this.gameSession.toServerTime(System.currentTimeMillis()));
            seatInfo.put("s", "");
            seatInfo.put("ui", userInfo);
            if (this.gameSession.tableState.getTable() != null) {
                // The record is stored only when a table exists, but revealZone below still runs
                // without one.
                this.gameSession.tableState.getTable().getSeats().put(seatIndex, seatInfo);
            }

            this.revealZone(userInfo);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Creates the dialog and its listeners lazily. A true argument shows it only when it is not
     * already showing, schedules its dismissal and marks the state DISCONNECTED. A false argument
     * marks the state WEAK, dismisses it and drops the instance, so the next show builds a fresh
     * one; a false call when none exists still builds one first.
     */
    public void showConnectingDialog(boolean show) {
        try {
            if (this.boardHelper == null) {
                this.boardHelper = new ConnectingDialog(this);
                this.boardHelper.setListener(new ConnectingDialog.ConnectingDialogListener() {
                    @Override
                    public void onRetry() {
                        // After 2000 ms, offers the retry option again, but only if boss mode is
                        // on and this same dialog is still showing.
                        PlayingScreenNinja.this.getHandler().postDelayed(() -> {
                            if (PlayingScreenNinja.getBossMode(PlayingScreenNinja.this)
                                    && PlayingScreenNinja.getBoardHelper(PlayingScreenNinja.this) != null
                                    && PlayingScreenNinja.getBoardHelper(PlayingScreenNinja.this).isShowing()) {
                                PlayingScreenNinja.getBoardHelper(PlayingScreenNinja.this).showRetryOption();
                            }

                        }, 2000L);
                    }

                    @Override
                    public void onExit() {
                        PlayingScreenNinja.finishRound(PlayingScreenNinja.this);
                    }
                });
                // When the dialog is shown while the socket and GameConnectivityManager both
                // report a connection, it dismisses itself at once.
                this.boardHelper.setOnShowCheck(dialog -> {
                    GameSocket socket = PlayingScreenNinja.this.gameSession.socket;
                    if (socket != null && socket.isConnected() && GameConnectivityManager.getInstance().isConnected() && dialog != null) {
                        ((ConnectingDialog) dialog).dismissDialog();
                    }

                });
                // Not cancelable, so the dialog can only close through dismissDialog or the
                // listener paths.
                this.boardHelper.setCancelable(false);
            }

            if (show && !this.boardHelper.isShowing()) {
                this.boardHelper.showDialog();
                this.scheduleDialogDismiss();
                this.updateConnectivityState(GameConnectivityManager.ConnectivityState.DISCONNECTED);
                ErrorLogger.log("Show Connecting Dialog");
            } else if (!show) {
                this.updateConnectivityState(GameConnectivityManager.ConnectivityState.WEAK);
                this.boardHelper.dismissDialog();
                this.boardHelper = null;
                ErrorLogger.log("Dismiss Connecting Dialog");
            }
        } catch (IllegalStateException e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Always pushes a leave analytics event first. With a table present, it emits an LT request
     * carrying OnSeat as 1 or 0, client_left 1 and uid, plus si only when seated, and it shows a
     * please-wait message without closing the screen. handleUserLeft closes it when a message with
     * this user's uid arrives.
     */
    public final void leaveTable() {
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("un", UserSession2.instance.getUserName());
        eventData.put("uid", UserSession2.instance.getUserId());
        // The version and package values sent with the event are fixed literals, not read from the
        // running app.
        eventData.put("app_version", 201);
        eventData.put("packageName", "in.ludo.supremegold");
        eventData.put("SerialNumber", UserSession2.instance.getSerialNumber());
        AnalyticsManager.getInstance().getClient(this).pushEvent(AnalyticsManager.getInstance().leaveTableEvent, eventData);
        this.logMessage("Leave Table Called ===== ");
        JSONObject request = new JSONObject();

        try {
            if (this.gameSession.tableState.getTable() != null) {
                request.put("OnSeat", this.gameSession.tableState.getTable().isOnSeat() ? 1 : 0);
                request.put("client_left", 1);
                request.put("uid", UserSession2.instance.getUserId());
                if (this.gameSession.tableState.getTable().isOnSeat()) {
                    request.put("si", this.gameSession.tableState.getTable().getSeatIndex(UserSession2.instance.getUserId()));
                }

                this.showMessage(this.getResources().getString(R.string.please_wait));
                AnalyticsLogger.emit(request, "LT");
            } else {
                // Without a table there is nothing to tell the server, so resources are released
                // and the screen closes immediately.
                this.releaseResources();
                this.finishScreen();
            }
        } catch (JSONException e) {
            // A JSONException while building the request also closes the screen; any other
            // exception is only logged and the screen stays.
            ErrorLogger.logException(e);
            this.releaseResources();
            this.finishScreen();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Leaving needs a confirmation; only the confirm path dismisses the prompt and calls
     * leaveTable.
     */
    public void confirmLeave() {
        PromptDialogFragment prompt = new PromptDialogFragment();
        prompt.setOnConfirmListener(result -> {
            prompt.dismiss();
            PlayingScreenNinja.this.leaveTable();
        });
        prompt.show(this.getSupportFragmentManager(), prompt.getTag());
    }

    public final void handleUserLeft(String message) {
        try {
            if (this.gameSession.tableState.getTable() != null) {
                // The player count is decremented before the message is parsed, so it applies for
                // every call, even when parsing later fails.
                this.gameSession.tableState.getTable().setPlayerCount(this.gameSession.tableState.getTable().getPlayerCount() - 1);
            }

            JSONObject data = (new JSONObject(message)).getJSONObject("data");
            if (data.has("si")) {
                this.pieceFinished[data.getInt("si")] = false;
            }

            // This user's own leave starts a full teardown: clear the state, record the auto and
            // owner flags, stop both timers, drop all pending handler work, clear the table,
            // release resources, cancel the table timer, open the home screen, and reset the
            // session last.
            if (data.optString("uid").equals(UserSession2.instance.getUserId())) {
                this.isGameStarted = false;
                this.clearTableState();
                if (data.has("auto") && data.getInt("auto") == 1) {
                    this.gameSession.autoLeft = true;
                }

                if (data.optBoolean("ownerLeft", false)) {
                    this.gameSession.ownerLeft = true;
                }

                if (this.turnTimer != null) {
                    this.turnTimer.cancel();
                    this.turnTimer = null;
                }

                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                    this.refreshTimer = null;
                }

                if (GamePlaySuperActivity.handler != null) {
                    // Passing null removes every pending callback and message on the shared static
                    // handler, not just this screen's.
                    GamePlaySuperActivity.handler.removeCallbacksAndMessages(null);
                }

                if (this.gameSession.tableState.getTable() != null) {
                    this.gameSession.tableState.setTable(null);
                }

                this.releaseResources();
                if (this.lastTableId != -1L) {
                    GameTimerUtils.cancelTimer(this.lastTableId);
                }

                Intent intent = DeviceUtils.getHomeIntent(this);
                intent.setFlags(67108864);
                this.openScreen(intent, true);
                this.gameSession.reset();
            } else if (data.has("si") && data.has("uid")) {
                JSONObject emptySeat = new JSONObject();
                int seatIndex = data.getInt("si");
                if (this.seatActive[seatIndex]) {
                    if (this.turnTimer != null) {
                        this.turnTimer.cancel();
                        this.turnTimer = null;
                    }

                    if (this.refreshTimer != null) {
                        this.refreshTimer.cancel();
                        this.refreshTimer = null;
                    }
                }

                this.seatActive[seatIndex] = false;
                this.seatOccupied[seatIndex] = false;
                // The stored record is replaced by an empty object only when it is non-empty and
                // its ui _id matches the leaver's uid, so a seat already holding someone else is
                // kept.
                if (this.gameSession.tableState.getTable().getSeats().getJSONObject(seatIndex).length() > 0 && this.gameSession.tableState.getTable().getSeats().getJSONObject(seatIndex).getJSONObject("ui").getString("_id").equals(data.getString("uid"))) {
                    this.gameSession.tableState.getTable().getSeats().put(seatIndex, emptySeat);
                }

                // Counts the seats still marked occupied after clearing the leaver's flag.
                boolean[] occupied = this.seatOccupied;
                int seatCount = occupied.length;
                int occupiedCount = 0;

                for (int seat = 0; seat < seatCount; ++seat) {
                    if (occupied[seat]) {
                        ++occupiedCount;
                    }
                }

                boolean tableRunning;
                // Only a tbStatus key that is present and empty counts as not running; an absent
                // or non-empty value counts as running.
                if (data.has("tbStatus") && data.getString("tbStatus").equals("")) {
                    tableRunning = false;
                } else {
                    tableRunning = true;
                }

                // For example, with two seated players, one leaving leaves a count of 1. On a
                // running table the countdown is cancelled, actions are enabled, the left-game
                // message appears and isConfirmed becomes true.
                if (occupiedCount <= 1 && tableRunning) {
                    if (this.turnCountdown != null) {
                        this.turnCountdown.cancel();
                    }

                    this.setActionEnabled(true);
                    this.showMessage(this.getString(R.string.other_player_left_the_game));
                    this.isConfirmed = true;
                }

                boolean isLeft;
                // isLeft defaults to false when the key is absent and is passed with the seat
                // index to resetTeamSlot.
                if (data.has("isLeft")) {
                    isLeft = data.getBoolean("isLeft");
                } else {
                    isLeft = false;
                }

                this.logMessage("Remove Self USer Data");
                this.resetTeamSlot(seatIndex, isLeft);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Fast mode plays the extra-move asset at speed 2, and normal mode plays the extra-moves text
     * asset at speed 1. A language of en selects the English file and anything else the Hindi one.
     */
    public final void playExtraMovesAnimation(final boolean fast) {
        this.winAnimation.clearAnimation();
        this.winAnimation.setVisibility(View.VISIBLE);
        // Removing earlier listeners keeps the end handlers of previous plays from firing again on
        // this run.
        this.winAnimation.removeAllAnimatorListeners();
        if (fast) {
            this.winAnimation.setSpeed(2.0F);
            if (LanguageUtils.getLanguage(this).equals("en")) {
                this.winAnimation.setAnimation("extra_move_animation.json");
            } else {
                this.winAnimation.setAnimation("extra_move_animation_hindi.json");
            }
        } else {
            this.winAnimation.setSpeed(1.0F);
            if (LanguageUtils.getLanguage(this).equals("en")) {
                this.winAnimation.setAnimation("extra_moves_text.json");
            } else {
                this.winAnimation.setAnimation("extra_moves_text_hindi.json");
            }
        }

        // Rewinding to the start replays the whole animation even if the view last stopped
        // mid-way.
        this.winAnimation.setProgress(0.0F);
        this.winAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                PlayingScreenNinja.getWinAnimation(PlayingScreenNinja.this).setVisibility(View.GONE);
                // Only the fast variant refreshes the HUD when it ends; both variants hide the
                // view.
                if (fast) {
                    PlayingScreenNinja.updateHud(PlayingScreenNinja.this);
                }

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        this.winAnimation.playAnimation();
    }

    /**
     * Reads state, tbl and si from data. An empty state, a missing si (-1) or a missing tbl (-10)
     * drops the event. START starts the time bank, and END hides that position's view and stores
     * the remaining value. State values other than these two are ignored.
     */
    public final void handleTimeBankEvent(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (!json.has("data")) {
                return;
            }

            JSONObject data = json.getJSONObject("data");
            String state = data.optString("state");
            int timeBankLeft = data.optInt("tbl", -10);
            int seatIndex = data.optInt("si", -1);
            this.logMessage("Time Bank Event si: " + seatIndex + " state: " + state + " timeBankLeft: " + timeBankLeft);
            if (state.isEmpty() || seatIndex == -1 || timeBankLeft == -10) {
                return;
            }

            if (state.equals("START")) {
                this.startTimeBank(timeBankLeft, seatIndex);
            } else if (state.equals("END")) {
                // Positions are checked in a fixed order and only the first match is hidden; with
                // every position still at its default index 0, an END for seat 0 hides only the
                // bottom view.
                if (seatIndex == this.bottomSeat) {
                    // INVISIBLE keeps the layout space; the bottom seat additionally hides
                    // timeBankIcon with GONE.
                    this.bottomLeftTimeBankProgress.setVisibility(View.INVISIBLE);
                    this.timeBankIcon.setVisibility(View.GONE);
                } else if (seatIndex == this.bottomRightSeat) {
                    this.bottomRightTimeBankProgress.setVisibility(View.INVISIBLE);
                } else if (seatIndex == this.bluePlayerIndex) {
                    this.blueTimeBankLayout.setVisibility(View.INVISIBLE);
                } else if (seatIndex == this.cardIndex) {
                    this.cardTimeBankLayout.setVisibility(View.INVISIBLE);
                }

                // For example, an END with si 2 and tbl 5 hides the matching view and stores 2
                // mapped to 5.
                this.bonusMap.put(seatIndex, timeBankLeft);
                if (this.hasPendingDice) {
                    this.setOverlayVisible(false, -1);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Shows the stars animation from its start; when it ends, the animation view is hidden and
     * messageText is made visible.
     */
    public final void playStarsAnimation() {
        this.endAnimation.setVisibility(View.VISIBLE);
        this.endAnimation.clearAnimation();
        this.endAnimation.setAnimation("stars_animation.json");
        this.endAnimation.setProgress(0.0F);
        this.endAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                PlayingScreenNinja.getEndAnimation(PlayingScreenNinja.this).setVisibility(View.GONE);
                PlayingScreenNinja.getMessageText(PlayingScreenNinja.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        this.endAnimation.playAnimation();
    }

    @Override
    public void onBackPressed() {
        // While actions are disabled, the back press is ignored entirely, because the default back
        // handling is never called.
        if (this.actionEnabled) {
            this.confirmLeave();
        }

    }


}
