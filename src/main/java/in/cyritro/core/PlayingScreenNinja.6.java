/*
 * Builds and restores a board-game table screen from server table data. handleTableInfo parses one
 * table payload and maps the server's seat numbers onto four on-screen positions relative to the
 * local user. It then places tokens, restores the turn, timer and time-bank state, and updates the
 * labels, score and status views. The seat fields it sets (playerIndexOne, playerIndexTwo,
 * cardIndex, bluePlayerIndex and seatOccupied) are later read by findPlayerById to turn a token id
 * into a path node. releaseResources and releaseWakeLock tear down timers, handlers, the loading
 * dialog and the wake lock. The views, token arrays and path lists are not assigned in these
 * methods, so they must already be set before these methods run.
 */
package in.cyritro.core;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.nex3z.flowlayout.FlowLayout;
import in.cyritro.core.view.CircularProgress;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.GameTimerUtils;
import unnamed.DeviceUtils;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.ErrorLogger;
import unnamed.TableData;
import unnamed.ChallengeManager;
import unnamed.GameEventListener;
import unnamed.GameTimers;
import unnamed.GameStateReset;
import unnamed.LoadingDialog;
import unnamed.UserSession2;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.DebugLog;
import unnamed.ConnectivityDialog;
import unnamed.DialogListener;
import unnamed.GameConfig;
import unnamed.DebugLog2;
import unnamed.AnalyticsLogger;

/**
 * Screen class that acts as both click listener and game event listener. Its public fields keep
 * their values between table-info calls, so each call to handleTableInfo builds on the state left
 * by the previous one.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * The four avatars follow the position codes 100 to 400 that bindTokenClicks, setPlayerTurn
     * and updateScoreText receive. handleTableInfo makes them clickable only when the user is not
     * rejoining.
     */
    public ImageView avatarSeat300;
    public String gameTableCode;
    public ImageView avatarSeat200;
    /**
     * turnTimer and refreshTimer are both cancelled and set to null in releaseResources, so code
     * that uses them must check for null.
     */
    public Timer turnTimer;
    public ImageView avatarSeat400;
    public Timer refreshTimer;
    public ImageView avatarSeat100;
    public TextView statusText;
    public FlowLayout flowLayout;
    public TextView scoreText;
    public TextView roundLabel;
    public LinearLayout buttonRow;
    public float progressIncrement;
    public RecyclerView cardRecycler;
    public RelativeLayout blueInviteLayout;
    public GridLayoutManager gridLayoutManager;
    public TextView bottomLeftMoverLabel;
    public TextView bottomRightMoverLabel;
    public TextView seatLabelThree;
    public ConstraintLayout boardLayout2;
    public TextView comboText;
    public ConstraintLayout boardLayout4;
    public TextView blueScoreText;
    /**
     * The wake lock is released only through releaseWakeLock, which checks isHeld first.
     */
    public PowerManager.WakeLock wakeLock;
    public TextView messageText;
    public ImageView diceImage;
    public LottieAnimationView confettiAnimation;
    public TextView timerLabel;
    public CircularProgress turnTimer2;
    public FrameLayout boardFrame;
    public TextView turnLabel;
    public LottieAnimationView winAnimation;
    public ConnectingDialog boardHelper;
    public GameConfig configProvider;
    public CircularProgress chargeGauge;
    public RelativeLayout chipsContainer;
    public LoadingDialog loadingDialog;
    public Button chatButton;
    public ConnectivityDialog chatDialog;
    /**
     * Each path list pairs with one token array in findPlayerById and is indexed by that token's
     * current position: topPlayers with armPieces, bottomPlayers with bluePieces, bottomPath with
     * greenPieces and fourPathNodes with basePieces.
     */
    public ArrayList<PathNode> topPlayers;
    /**
     * Keyed by the seat count as a string, for example "4", with the payout map parsed from
     * "payoutDistribution". The map is replaced each time a payload carries that key.
     */
    public Map<String, Map<String, Float>> configMap;
    public ArrayList<PathNode> fourPathNodes;
    public CountDownTimer turnCountdown;
    public ArrayList<PathNode> bottomPlayers;
    public ArrayList<PathNode> bottomPath;
    /**
     * Four token slots per on-screen position. Slots may be null, and findPlayerById skips those.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];
    public final PlayerSeat[] basePieces = new PlayerSeat[4];
    /**
     * Shared session singleton. handleTableInfo stores the table id, the parsed TableData, and the
     * error code and message in it.
     */
    public final GameManager gameSession = GameManager.getInstance();
    /**
     * Indexed by server seat index 0 to 3. handleTableInfo clears it and rebuilds it from the
     * payload entries, and the mover labels, rejoin handling and findPlayerById all read it.
     */
    public final boolean[] seatOccupied = new boolean[4];
    /**
     * Marks which of the four positions are in use for the current seat count. It is passed to
     * updateSeatViews.
     */
    public final boolean[] playerEntered = new boolean[4];
    public int boardSize = 104;
    public int bottomSeat4LeftMargin = 104;
    public int boardHeight = 104;
    /**
     * These four fields hold the server seat index shown at each screen position. Their position
     * codes are 300 for playerIndexOne, 200 for playerIndexTwo, 100 for cardIndex and 400 for
     * bluePlayerIndex.
     */
    public int playerIndexOne = 0;
    public int playerIndexTwo = 0;
    public int cardIndex = 0;
    public int bluePlayerIndex = 0;
    public Handler uiHandler = new Handler();
    public boolean isPaused = false;
    /**
     * The default of 400 is overwritten on every table-info call with the configured rotate-dice
     * time minus 100.
     */
    public int diceRollDelay = 400;
    /**
     * Set when "_ip" equals 1. While seats remain empty, it chooses the invite-players text over
     * the waiting text.
     */
    public boolean hasTimeBankStarted = false;
    /**
     * Holds the payload's "ms" value, which the seat mapping treats as the seat count. Only 2, 3
     * and 4 change the seat indices.
     */
    public int currentRound = 0;
    /**
     * Set from the payload's "rjt" flag. When true, handleTableInfo takes the rejoin path: it
     * resets empty team slots and refreshes all four score texts.
     */
    public boolean isShuffling = false;
    /**
     * Gates the token placement in handleTableInfo so it runs once. It is set to false after
     * placing tokens and back to true when "tst" is present but not "RoundStarted".
     */
    public boolean canUseTimeBank = true;
    public float remainingMillis = 45000.0F;
    public int currentTurnSeconds = 45;
    public float progressStep = 0.0F;
    /**
     * Receives the table's "Timer" value when a turn is restored. It is clamped to 0 when the time
     * bank is running and Timer is not positive.
     */
    public int lastSelectedIndex = -1;
    public JSONArray moveLog = new JSONArray();
    /**
     * seatTurnCounts and bonusMap are keyed by server seat index and filled from each entry's
     * "TCount" and "tbl" values, which default to 0.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    public final Map<Integer, Integer> bonusMap = new HashMap<>();
    /**
     * Stays -1 until a non-empty "ltid" parses as a long.
     */
    public long lastTableId = -1L;
    public final CompositeDisposable eventBus = new CompositeDisposable();
    public String shareCode = "";
    public float balance = 0.0F;
    /**
     * Holds "stt", and optInt gives 0 when the key is absent. getTurnTimeout falls back to the
     * configured timer when this is 0 or negative.
     */
    public int lastSeatIndex = 0;
    public JSONArray moveHistory = new JSONArray();
    public JSONArray pendingArray = new JSONArray();
    public int diceSides = 8;
    public boolean firstLoad = true;

    /**
     * Parses a full table snapshot and rebuilds screen state from it. Each optional section has
     * its own try, so a bad field there is logged and the rest still runs. A failure in a required
     * field ("data", "_id", "pi", "_ip", "ms", "pv") is caught by the outer try and stops the rest
     * of the method.
     */
    public final void handleTableInfo(String gameData) {
        logMessage("GETTABLE INFO CALLED :::::::::::::::::::::: 1");
        try {
            // Kept in its own try so that a reset failure does not stop the payload from being
            // parsed.
            GameStateReset.reset();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        try {

            // For example, a configured rotate time of 500 gives a delay of 400.
            diceRollDelay = configProvider.getRotateDiceTimeNew() - 100;
            resetTableState();
            JSONObject gtObj = new JSONObject(gameData);

            // If "flag" is false, the method skips all table handling and records the error code
            // and message instead.
            if (gtObj.getBoolean("flag")) {
                String ltid = gtObj.getJSONObject("data").optString("ltid");
                try {
                    if (!TextUtils.isEmpty(ltid)) {
                        // A value that fails to parse lands in the catch below, which only logs,
                        // and lastTableId keeps its earlier value.
                        lastTableId = Long.parseLong(ltid);
                        GameTimerUtils.saveLastTableId(lastTableId);
                    }
                } catch (Exception e) {
                    DebugLog2.log("LUDO_LOGS", "Failure in setRjtTrue from GTI");
                }

                try {
                    lastSeatIndex = gtObj.getJSONObject("data").optInt("stt");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                try {
                    shareCode = gtObj.getJSONObject("data").optString("shareCode");
                    // True only when "ownerId" equals the local user id and "tst" is present and
                    // empty.
                    boolean isOwnerId = gtObj.getJSONObject("data").has("ownerId") && gtObj.getJSONObject("data").getString("ownerId").equals(UserSession2.instance.getUserId()) && gtObj.getJSONObject("data").has("tst") && gtObj.getJSONObject("data").getString("tst").equals("");
                    // The share dialog opens once: only when a share code exists, no dialog has
                    // been created yet, and either the intent's isJoinRoom extra is true or the
                    // user is the owner. In every other case, including when a dialog already
                    // exists, the chat button is hidden.
                    if (!TextUtils.isEmpty(shareCode) && chatDialog == null && ((getIntent() != null && getIntent().getBooleanExtra("isJoinRoom", false)) || isOwnerId)) {
                        chatDialog = new ConnectivityDialog(this, shareCode, new DialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        chatDialog.show();
                    } else {
                        chatButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                gameSession.tableId = gtObj.getJSONObject("data").getString("_id");
                // Cleared before the snapshot is applied, so seats from an earlier payload do not
                // carry over.
                Arrays.fill(seatOccupied, false);
                resetCountdown();
                resetGame();
                JSONObject gtData = gtObj.getJSONObject("data");
                TableData tableData = new TableData(gtObj.getJSONObject("data"));
                gameSession.tableStore.setTable(tableData);
                // "rjt" is optional. Its absence counts as not rejoining.
                isShuffling = gtData.has("rjt") && gtData.getBoolean("rjt");
                logMessage("_CHECKING isUserRejoin flag ::: " + isShuffling);
                logMessage("GetTable Info : " + gameSession.tableStore.getTable().getPlayerCount());
                JSONArray arr = gtData.getJSONArray("pi");
                hasTimeBankStarted = gtData.getInt("_ip") == 1;
                currentRound = gtData.getInt("ms");
                gameTableCode = gtData.optString("gameType");
                try {
                    if (gtObj.getJSONObject("data").has("payoutDistribution")) {
                        configMap = new HashMap<>();
                        Type type = new TypeToken<Map<String, Float>>() {
                        }.getType();
                        // "payoutDistribution" holds a JSON string that Gson parses into a
                        // Map<String, Float>. It is stored under the seat count, for example "4".
                        Map<String, Float> configMapNew = GsonInstrumentation.fromJson(ChallengeManager.gson, gtObj.getJSONObject("data").getString("payoutDistribution"), type);
                        configMap.put(String.valueOf(currentRound), configMapNew);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                logMessage("Max Seats =" + currentRound);
                // The invite layout shows on phones. On tablets it is INVISIBLE rather than GONE,
                // so it still takes up layout space.
                if (!DeviceUtils.isTablet(this)) {
                    blueInviteLayout.setVisibility(View.VISIBLE);
                } else {
                    blueInviteLayout.setVisibility(View.INVISIBLE);
                }
                // Assign seat indices relative to the seat held by the local user
                if (arr.length() > 0) {
                    // Each of these four blocks checks whether entry i of "pi" belongs to the
                    // local user and, if so, rotates the seat indices so that the user's seat sits
                    // at playerIndexOne. Blocks run in order, so if several entries match, the
                    // last one wins. If none match, the indices are left unchanged here. For
                    // example, a user at entry 1 with 4 seats gets playerIndexOne 1,
                    // bluePlayerIndex 2, cardIndex 3 and playerIndexTwo 0.
                    if (arr.getJSONObject(0).has("ui")) {
                        logMessage("IF SUB 1");
                        if (arr.getJSONObject(0).getJSONObject("ui").getString("_id").equals(UserSession2.instance.getUserId())) {
                            // With two seats, positions 2 and 3 are always marked unused. Only
                            // playerIndexOne and cardIndex take the two players.
                            if (currentRound == 2) {

                                playerIndexOne = 0;
                                cardIndex = 1;

                                playerEntered[0] = true;
                                playerEntered[1] = true;

                                bluePlayerIndex = 2;
                                playerIndexTwo = 3;
                                playerEntered[2] = false;
                                playerEntered[3] = false;
                            } else if (currentRound == 3) {

                                playerIndexOne = 0;
                                bluePlayerIndex = 1;
                                cardIndex = 2;

                                playerEntered[0] = true;
                                playerEntered[1] = true;
                                playerEntered[2] = true;

                                playerIndexTwo = 3;
                                playerEntered[3] = false;
                            } else if (currentRound == 4) {

                                playerIndexOne = 0;
                                bluePlayerIndex = 1;
                                cardIndex = 2;
                                playerIndexTwo = 3;

                                playerEntered[0] = true;
                                playerEntered[1] = true;
                                playerEntered[2] = true;
                                playerEntered[3] = true;
                            }
                        }
                    }
                }
                if (arr.length() > 1) {
                    if (arr.getJSONObject(1).has("ui")) {
                        logMessage("IF SUB 1");
                        if (arr.getJSONObject(1).getJSONObject("ui").getString("_id").equals(UserSession2.instance.getUserId())) {
                            if (currentRound == 2) {
                                playerIndexOne = 1;
                                cardIndex = 0;

                                playerEntered[1] = true;
                                playerEntered[0] = true;

                                bluePlayerIndex = 2;
                                playerIndexTwo = 3;
                                playerEntered[2] = false;
                                playerEntered[3] = false;
                            } else if (currentRound == 3) {
                                playerIndexOne = 1;
                                bluePlayerIndex = 2;
                                playerIndexTwo = 0;
                                playerEntered[1] = true;
                                playerEntered[2] = true;
                                playerEntered[0] = true;
                                cardIndex = 3;
                                playerEntered[3] = false;
                            } else if (currentRound == 4) {
                                playerIndexOne = 1;
                                bluePlayerIndex = 2;
                                cardIndex = 3;
                                playerIndexTwo = 0;
                                playerEntered[1] = true;
                                playerEntered[2] = true;
                                playerEntered[3] = true;
                                playerEntered[0] = true;
                            }
                        }
                    }
                }

                if (arr.length() > 2) {
                    if (arr.getJSONObject(2).has("ui")) {
                        logMessage("IF SUB 1");
                        if (arr.getJSONObject(2).getJSONObject("ui").getString("_id").equals(UserSession2.instance.getUserId())) {
                            // At entries 2 and 3 the two-seat case still assigns playerIndexOne 1
                            // and cardIndex 0, the same as for entry 1.
                            if (currentRound == 2) {
                                playerIndexOne = 1;
                                cardIndex = 0;
                                playerEntered[1] = true;
                                playerEntered[0] = true;

                                bluePlayerIndex = 2;
                                playerIndexTwo = 3;
                                playerEntered[2] = false;
                                playerEntered[3] = false;
                            } else if (currentRound == 3) {
                                playerIndexOne = 2;
                                cardIndex = 0;
                                playerIndexTwo = 1;
                                playerEntered[2] = true;
                                playerEntered[0] = true;
                                playerEntered[1] = true;

                                bluePlayerIndex = 3;
                                playerEntered[3] = false;
                            } else if (currentRound == 4) {
                                playerIndexOne = 2;
                                bluePlayerIndex = 3;
                                cardIndex = 0;
                                playerIndexTwo = 1;
                                playerEntered[2] = true;
                                playerEntered[3] = true;
                                playerEntered[0] = true;
                                playerEntered[1] = true;
                            }
                        }
                    }
                }
                if (arr.length() > 3) {
                    if (arr.getJSONObject(3).has("ui")) {
                        logMessage("IF SUB 1");
                        if (arr.getJSONObject(3).getJSONObject("ui").getString("_id").equals(UserSession2.instance.getUserId())) {
                            if (currentRound == 2) {
                                playerIndexOne = 1;
                                cardIndex = 0;
                                playerEntered[1] = true;
                                playerEntered[0] = true;

                                bluePlayerIndex = 2;
                                playerIndexTwo = 3;
                                playerEntered[2] = false;
                                playerEntered[3] = false;
                            } else if (currentRound == 3) {
                                bluePlayerIndex = 0;
                                cardIndex = 1;
                                playerIndexTwo = 2;
                                playerEntered[0] = true;
                                playerEntered[1] = true;
                                playerEntered[2] = true;

                                playerIndexOne = 3;
                                playerEntered[3] = false;
                            } else if (currentRound == 4) {
                                playerIndexOne = 3;
                                bluePlayerIndex = 0;
                                cardIndex = 1;
                                playerIndexTwo = 2;
                                playerEntered[3] = true;
                                playerEntered[0] = true;
                                playerEntered[1] = true;
                                playerEntered[2] = true;
                            }
                        }
                    }
                }
                updateSeatViews(playerEntered);
                bindPlayerInfo(arr);

                try {
                    boolean isRoundStarted;
                    // A missing "tst" counts as round started. A present value other than
                    // "RoundStarted" counts as not started and re-arms canUseTimeBank.
                    if (gtObj.getJSONObject("data").has("tst") && !gtObj.getJSONObject("data").getString("tst").equals("RoundStarted")) {
                        canUseTimeBank = true;
                        isRoundStarted = false;
                    } else {
                        isRoundStarted = true;
                    }
                    // Tokens are placed from each entry's "si" and "dvp" only on a fresh join or a
                    // round that has not started, and only while canUseTimeBank is true. It is
                    // then set to false so later calls do not place them again.
                    if ((!isShuffling || !isRoundStarted) && canUseTimeBank) {
                        for (int i = 0; i < arr.length(); i++) {
                            if (arr.getJSONObject(i) != null) {
                                if (arr.getJSONObject(i).has("si") && arr.getJSONObject(i).has("dvp")) {
                                    placeTokens(arr.getJSONObject(i).getInt("si"), arr.getJSONObject(i).getJSONArray("dvp"));
                                }
                            }
                        }
                        canUseTimeBank = false;
                    }
                    // Mover names are shown only when "tst" is present and non-empty. Each label
                    // follows one screen position: bottom-left for playerIndexOne, bottom-right
                    // for playerIndexTwo, seatLabelThree for bluePlayerIndex and comboText for
                    // cardIndex.
                    if (gtObj.getJSONObject("data").has("tst") && !gtObj.getJSONObject("data").getString("tst").equals("")) {

                        if (seatOccupied[playerIndexOne])
                        {
                            bottomLeftMoverLabel.setText(Html.fromHtml((getMoverName(playerIndexOne))));
                            bottomLeftMoverLabel.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            bottomLeftMoverLabel.setVisibility(View.INVISIBLE);
                        }
                        if (seatOccupied[playerIndexTwo])
                        {
                            bottomRightMoverLabel.setText(Html.fromHtml((getMoverName(playerIndexTwo))));
                            bottomRightMoverLabel.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            bottomRightMoverLabel.setVisibility(View.INVISIBLE);
                        }
                        if (seatOccupied[bluePlayerIndex])
                        {
                            seatLabelThree.setText(Html.fromHtml((getMoverName(bluePlayerIndex))));
                            seatLabelThree.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            seatLabelThree.setVisibility(View.INVISIBLE);
                        }
                        if (seatOccupied[cardIndex])
                        {
                            comboText.setText(Html.fromHtml((getMoverName(cardIndex))));
                            comboText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            comboText.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                balance = (float) gtData.getDouble("pv");
                // When the payload has a round number, the round label replaces the button row,
                // which is hidden and made unclickable.
                if (gtData.has("roundNo")) {
                    roundLabel.setText(getString(R.string.round_placeholder, gtData.optInt("roundNo")));
                    roundLabel.setVisibility(View.VISIBLE);
                    buttonRow.setClickable(false);
                    buttonRow.setVisibility(View.INVISIBLE);
                } else {
                    roundLabel.setVisibility(View.INVISIBLE);
                    buttonRow.setClickable(true);
                    buttonRow.setVisibility(View.VISIBLE);
                }
                scoreText.setText(DeviceUtils.formatScore(balance, DeviceUtils.isTablet(this)));

                // Restores a round in progress. "tos" is the server seat whose turn it is, and
                // "Timer" is that turn's remaining time.
                if (gameSession.tableStore.getTable().getStatus().contentEquals("RoundStarted")) {
                    // seatOccupied is rebuilt from scratch. First, every entry with "dvp" is
                    // marked occupied and its pieces are moved.
                    Arrays.fill(seatOccupied, false);

                    int a = gtData.getInt("tos");
                    int Timer = gtData.getInt("Timer");

                    for (int i = 0; i < arr.length(); i++) {

                        if (arr.getJSONObject(i).has("dvp")) {

                            JSONArray dvp = arr.getJSONObject(i).getJSONArray("dvp");
                            int selectedIndex = arr.getJSONObject(i).getInt("si");
                            seatOccupied[selectedIndex] = true;

                            movePieces(dvp, selectedIndex);
                        }
                    }

                    highlightOccupiedTracks(false);

                    int si = -1;
                    // Zone value is reset before the status loop sets it only for the RD seats and
                    // the current-turn seat.
                    updateZoneValue(0, -1);

                    int tbl = -1;
                    boolean tbtr = false;
                    // tbtr is overwritten by every entry that carries the key, so after the loop
                    // it reflects the last such entry. tbl and si keep the values from the last
                    // entry where tbtr was true, and both stay -1 if none was.
                    for (int i = 0; i < arr.length(); i++) {

                        if (arr.getJSONObject(i).has("s")) {

                            String s = arr.getJSONObject(i).getString("s");
                            int si1 = arr.getJSONObject(i).getInt("si");
                            int TCount = 0;
                            int bonusValue = 0;

                            if (arr.getJSONObject(i).has("TCount")) {
                                TCount = arr.getJSONObject(i).getInt("TCount");
                            }
                            if (arr.getJSONObject(i).has("tbl")) {
                                bonusValue = arr.getJSONObject(i).getInt("tbl");
                            }

                            if (arr.getJSONObject(i).has("tbtr")) {
                                tbtr = arr.getJSONObject(i).getBoolean("tbtr");

                                if (tbtr) {
                                    tbl = bonusValue;
                                    si = si1;
                                }
                            }

                            // An "RD" entry is marked occupied, sets its zone value and gets token
                            // clicks bound for its position code. The "p" and "TS" statuses only
                            // set the zone value when that seat holds the turn.
                            if (s != null && s.contentEquals("RD")) {

                                seatOccupied[si1] = true;
                                bonusMap.put(si1, bonusValue);

                                if (si1 == playerIndexOne) {
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                    bindTokenClicks(300);
                                    seatTurnCounts.put(playerIndexOne, TCount);
                                } else if (si1 == playerIndexTwo) {
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                    bindTokenClicks(200);
                                    seatTurnCounts.put(playerIndexTwo, TCount);
                                } else if (si1 == cardIndex) {
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                    bindTokenClicks(100);
                                    seatTurnCounts.put(cardIndex, TCount);
                                } else if (si1 == bluePlayerIndex) {
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                    bindTokenClicks(400);
                                    seatTurnCounts.put(bluePlayerIndex, TCount);
                                }

                            } else if (s != null && s.contentEquals("p")) {

                                seatOccupied[si1] = true;
                                if (a == si1)
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);

                            } else if (s != null && s.contentEquals("TS")) {

                                seatOccupied[si1] = true;
                                if (a == si1)
                                    setZoneValue(arr.getJSONObject(i).getInt("dv"), si1);
                                JSONObject props = new JSONObject();
                                AnalyticsLogger.track(props, "RC");
                            }
                            // Bonus and turn count are recorded for every entry with a status,
                            // whatever the status value. Seats that match none of the four indices
                            // get a bonus entry but no turn count.
                            bonusMap.put(si1, bonusValue);
                            if (si1 == playerIndexOne) {
                                seatTurnCounts.put(playerIndexOne, TCount);
                            } else if (si1 == playerIndexTwo) {
                                seatTurnCounts.put(playerIndexTwo, TCount);
                            } else if (si1 == cardIndex) {
                                seatTurnCounts.put(cardIndex, TCount);
                            } else if (si1 == bluePlayerIndex) {
                                seatTurnCounts.put(bluePlayerIndex, TCount);
                            }
                        }
                    }

                    // The turn is restored when time remains or the time bank is running. For
                    // example, Timer -1 with tbtr true gives lastSelectedIndex 0, and the turn
                    // highlight goes to the position holding seat "tos".
                    if (Timer > 0 || tbtr) {

                        lastSelectedIndex = Timer;

                        if (tbtr && Timer <= 0) {
                            lastSelectedIndex = 0;
                        }
                        logMessage("Kukri :: " + lastSelectedIndex);

                        if (a == playerIndexOne) {
                            setPlayerTurn(300, false, true, false);
                        } else if (a == cardIndex) {
                            setPlayerTurn(100, false, true, false);
                        } else if (a == playerIndexTwo) {
                            setPlayerTurn(200, false, true, false);
                        } else if (a == bluePlayerIndex) {
                            setPlayerTurn(400, false, true, false);
                        }
                    }

                    if (tbtr) {
                        // Starts the time bank with the bonus and seat taken from the last entry
                        // whose tbtr was true.
                        startTimeBank(tbl, si);
                    }

                    JSONObject props = new JSONObject();
                    AnalyticsLogger.track(props, "MVL");

                } else {
                    // Before the round starts, occupied seats are counted against the seat count.
                    // For example, 2 of 4 shows the status text, with the invite message if "_ip"
                    // was 1 and otherwise the waiting message.
                    int count = 0;
                    for (boolean b : seatOccupied)
                        if (b) count++;

                    if (count < currentRound) {
                        statusText.setVisibility(View.VISIBLE);
                        if (hasTimeBankStarted) {
                            statusText.setText(R.string.invite_other_players_to_play_game);
                        } else {
                            statusText.setText(R.string.waiting_for_players);
                        }
                    } else {
                        statusText.setVisibility(View.GONE);

                    }
                }

                logMessage("_CHECKING ON REJOIN 1 :: " + hasTimeBankStarted + " isUserRejoin " + isShuffling + " " + gameSession.tableStore.getTable().getPlayerCount());
                if (isShuffling) {
                    // Round figures apply only when more than one player is present and the table
                    // status is "RoundStarted".
                    boolean canDoRoundCalculation = gameSession.tableStore.getTable().getPlayerCount() > 1 && gameSession.tableStore.getTable().getStatus().contentEquals("RoundStarted");
                    logMessage("_CHECKING ON REJOIN - TABLE STATUS 2 :: " + gameSession.tableStore.getTable().getStatus() + " " + canDoRoundCalculation);
                    boolean tableStatus = !gameSession.tableStore.getTable().getStatus().contentEquals("");

                    // On rejoin with any non-empty status, each of the three non-local positions
                    // whose seat is not occupied has its team slot reset.
                    if (tableStatus) {

                        logMessage("_CHECKING ON REJOIN - ACTIVE PLAYER 3 :: " + seatOccupied[bluePlayerIndex] + " " + seatOccupied[cardIndex] + " " + seatOccupied[playerIndexTwo]);
                        if (!seatOccupied[bluePlayerIndex]) {
                            resetTeamSlot(bluePlayerIndex, canDoRoundCalculation);
                        }

                        if (!seatOccupied[cardIndex]) {
                            resetTeamSlot(cardIndex, canDoRoundCalculation);
                        }

                        if (!seatOccupied[playerIndexTwo]) {
                            resetTeamSlot(playerIndexTwo, canDoRoundCalculation);
                        }

                    }
                } else {
                    logMessage("Enable Profile View");
                    avatarSeat400.setClickable(true);
                    avatarSeat300.setClickable(true);
                    avatarSeat100.setClickable(true);
                    avatarSeat200.setClickable(true);
                }
            } else {
                // Stores the server's error code and message on the shared session before
                // fetchGameState runs.
                ErrorLogger.log("GTI Failed");
                gameSession.errorCode = gtObj.getInt("errorCode");
                gameSession.errorMessage = gtObj.getString("msg");
                fetchGameState();
            }
            // Runs for both success and failure payloads. It refreshes the score text of all four
            // positions whenever isShuffling is true, including a value left from an earlier call.
            if (isShuffling) {
                updateScoreText(300);
                updateScoreText(400);
                updateScoreText(100);
                updateScoreText(200);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Stops all timed work for this screen. isPaused is set first, so anything that checks it
     * stops scheduling. Both handlers are nulled after their callbacks are cleared, so later code
     * must check them for null before posting.
     */
    public final void releaseResources() {
        isPaused = true;
        try {
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            // Kept in the same try as the timer cancels, so if a cancel throws, GameTimers.stop is
            // skipped and the error is logged.
            GameTimers.stop();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        clearHandlerCallbacks();
        eventBus.clear();
    }

    /**
     * Returns the payload's "stt" value when it is positive, otherwise the configured slow-table
     * timer. For example, stt 30 gives 30, and a missing stt gives the config value.
     */
    public int getTurnTimeout() {
        if (lastSeatIndex <= 0) {
           return configProvider.getSlowTableTimer();
        }
        return lastSeatIndex;
    }

    /**
     * release() on a lock that is not held throws, so isHeld guards the call. Any other failure is
     * logged rather than thrown.
     */
    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                DebugLog.log("PlayingScreenNinja", "_WAKELOCK RELEASE WAKELOCK");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Searches the four token arrays in a fixed order, each only while its seat is occupied, and
     * returns the path node at the first matching token's current position. It returns null when
     * no token matches. A position outside its path list throws, is logged, and also gives null.
     */
    public final PathNode findPlayerById(int targetId) {
        try {
            if (seatOccupied[cardIndex]){
                for (PlayerSeat topToken : armPieces) {
                    if (topToken == null) continue;
                    if (topToken.getId() == targetId) {
                        return topPlayers.get(topToken.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[bluePlayerIndex]){
                for (PlayerSeat bottomToken : bluePieces) {
                    if (bottomToken == null) continue;
                    if (bottomToken.getId() == targetId) {
                        return bottomPlayers.get(bottomToken.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[playerIndexOne]){
                for (PlayerSeat playerToken : greenPieces) {
                    if (playerToken == null) continue;
                    if (playerToken.getId() == targetId) {
                        return bottomPath.get(playerToken.getCurrentPosition());
                    }
                }
            }
            if (seatOccupied[playerIndexTwo]){
                for (PlayerSeat basePiece : basePieces) {
                    if (basePiece == null) continue;
                    if (basePiece.getId() == targetId) {
                        return fourPathNodes.get(basePiece.getCurrentPosition());
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * Removes the first child of the flow layout only if that child has a tag. An untagged first
     * child, or an empty layout, is left as it is.
     */
    public final void removeFirstTagView()
    {
        if (flowLayout.getChildCount()>0)
        {
            if (flowLayout.getChildAt(0).getTag()!=null)
                flowLayout.removeViewAt(0);
        }
    }
}
