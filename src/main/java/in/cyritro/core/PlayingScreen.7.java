/*
 * Rebuilds a board-game playing screen from the server's table-info JSON reply. onGetTableInfo
 * resets shared game state, reads the timer, share code, seats and payout data, and stores a
 * TableData in the GameManager singleton's tableStore. It then maps server seat numbers to four
 * on-screen positions, depending on which player entry matches the signed-in user. The position
 * fields (seat0Index, seat1Index, seat2Index and diceValue) and the seatOccupied and flagsTwo
 * arrays are shared with the inherited helpers called afterwards, so they are set before those
 * calls run. Failures in most sections are logged and swallowed so the following steps still
 * execute.
 */
package in.cyritro.core;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.BoardController;
import unnamed.ChallengeManager;
import unnamed.ConnectivityDialog;
import unnamed.DebugLog2;
import unnamed.DeviceUtils;
import unnamed.DialogListener;
import unnamed.ErrorLogger;
import unnamed.GameConfig;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.GameStateReset;
import unnamed.GameTimerUtils;
import unnamed.ImageLoader2;
import unnamed.TableData;
import unnamed.UserSession2;

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Shared singleton. onGetTableInfo writes gameId, errorCode and errorMessage into it and keeps
     * the parsed table in its tableStore, and later status and player-count checks read from
     * there.
     */
    public final GameManager gameManager = GameManager.getInstance();
    public ImageView playerOneAvatar, playerTwoAvatar, playerThreeAvatar, playerFourAvatar;
    public CircularProgress circularProgressFour;
    public String gameType;
    public int boardSize2 = 470, boardHeight = 546, tokenHeight = 72, blueSlot3Y = 150, buttonHeight = 70;
    /**
     * Server seat numbers for the four on-screen positions. seat0Index is the signed-in user's
     * seat, and diceValue also holds a seat number here, not a die face. All start at 0, so every
     * position points at seat 0 until a player entry matches the user.
     */
    public int seat0Index = 0, seat1Index = 0, seat2Index = 0, diceValue = 0;
    /**
     * rotateDiceTime is recomputed on every table load, maxSeats comes from "ms" and dealCount
     * from "stt".
     */
    public int rotateDiceTime = 400, maxSeats = 0, dealCount = 0;
    /**
     * Stays -1 until a running round reports a "Timer" above 2, which is then kept here before the
     * turn is restored.
     */
    public int pendingTimeLimit = -1;
    /**
     * Parsed from "ltid". It stays -1 when the key is empty or is not a valid long.
     */
    public long finishedGameId = -1L;
    /**
     * Holds the table's "shareCode". The help button and the share dialog depend on it being
     * non-empty.
     */
    public String infoText = "";
    public boolean boardReady = false, invitePlayers = false, isUserRejoin = false;
    /**
     * firstLoad gates the one-time token path restore. It is set back to true whenever "tst" is
     * present and is not "RoundStarted".
     */
    public boolean firstLoad = true, gameEnded = false, actionLocked = false, animating2 = false;
    public GameConfig diceRoller;
    public BoardController boardController;
    public ConnectivityDialog gameSession;
    /**
     * Filled from the required "pv" value and formatted into balanceText.
     */
    public float countdownProgress = 0.0F;

    /**
     * Indexed by server seat number 0 to 3. A seat number outside that range from the server
     * throws, and the outer catch then ends the update.
     */
    public final boolean[] seatOccupied = new boolean[4];
    /**
     * Per-seat flags handed to showInviteButtons. The seat-mapping blocks set them from the table
     * size, and nothing here clears them between loads.
     */
    public final boolean[] flagsTwo = new boolean[4];

    // Turn counts per seat
    public final Map<Integer, Integer> playerTimeCounts = new HashMap<>();

    public ConstraintLayout boardLayout;
    public RelativeLayout rootLayout, bottomLayout, bottomRightPanel, bottomLeftPanel;
    public LinearLayout actionBar, bottomPanel;
    public RadioButton optionOneRadio, musicRadio;
    public Button actionButton, helpButton;

    public LottieAnimationView animationView;
    public CountDownTimer countdownTimerTwo;

    public TextView gameTimerText, loadingLabel, statusText, roundText, balanceText;
    public TextView bottomLeftMoverText, bottomRightMoverText, labelThree, labelFour;
    public ImageView bottomLeftTurnRing, connectionIcon;
    public ImageView boardImage2, blueOutline, backgroundImage;
    public ImageView bluePawnTwo;
    public FrameLayout boardFrame;

    public final ImageView[] destRow2Images = new ImageView[4];
    /**
     * Keyed by the seat count as a string, e.g. "4" for a four-seat table. It is rebuilt only when
     * the reply carries "payoutDistribution".
     */
    public Map<String, Map<String, Float>> scoreMap;

    /**
     * Expects {flag, data{...}} on success or {flag:false, errorCode, msg} on failure. A missing
     * required key such as "_id", "pi", "ms", "_ip" or "pv" is caught by the outer catch, and the
     * remaining steps are skipped.
     */
    public final void onGetTableInfo(String tableJson) {
        logDebug("GETTABLE INFO CALLED :::::::::::::::::::::: 1");

        try {
            // Shared state is reset before anything is parsed. A failure here is logged but does
            // not stop the load.
            GameStateReset.reset();
        } catch (final Exception e) {
            ErrorLogger.logException(e);
        }

        try {
            // Uses 100 ms less than the configured rotation time, e.g. a configured 500 gives 400.
            // diceRoller must already be set, or the outer catch ends the update.
            this.rotateDiceTime = diceRoller.getRotateDiceTimeNew() - 100;
            this.prepareTableView();
            final JSONObject response = new JSONObject(tableJson);

            if (response.getBoolean("flag")) {
                try {
                    final long gameTimer =
                            response.getJSONObject("data").optLong("gameTimer");
                    final String responseGameId =
                            response.getJSONObject("data").optString("_id");
                    final String ltid =
                            response.getJSONObject("data").optString("ltid");
                    try {
                        if (!TextUtils.isEmpty(ltid)) {
                            try {
                                // A non-numeric ltid leaves finishedGameId unchanged and only
                                // logs, so the rejoin timestamp is set only for parsable values.
                                this.finishedGameId = Long.parseLong(ltid);
                                GameTimerUtils.setRejoinTimestamp(this.finishedGameId);
                            } catch (final Exception e) {
                                DebugLog2.log("LUDO_LOGS", "Failure in setRjtTrue from GTI");
                            }
                        }
                        // gameManager.gameId is updated further down, so this compares the reply
                        // against the previous table's id. When they differ, the running countdown
                        // is dropped so a new one can start.
                        if (!responseGameId.equals(gameManager.gameId)
                                && this.countdownTimerTwo != null) {
                            this.countdownTimerTwo.cancel();
                            this.countdownTimerTwo = null;
                        }

                        // A new countdown starts only when none is running, so reloading the same
                        // game keeps its timer. Example: gameTimer 125 gives minutes 2 and seconds
                        // 125 - 120 = 5, shown as "02:05".
                        if (gameTimer > 0 && this.countdownTimerTwo == null) {
                            boardLayout.setVisibility(View.VISIBLE);
                            final int minutes = (int) gameTimer / 60;
                            gameTimerText.setText(Html.fromHtml(
                                    String.format("%02d", minutes) + ":" + String.format("%02d",
                                            (int) (gameTimer - (minutes * 60)))));
                            this.startTurnTimer(gameTimer);
                        }

                    } catch (final Exception e) {
                        ErrorLogger.logException(e);
                    }

                } catch (final Exception e) {
                    ErrorLogger.logException(e);
                }

                try {
                    // optInt yields 0 when "stt" is absent.
                    dealCount =
                            response.getJSONObject("data").optInt("stt");
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
                try {
                    infoText =
                            response.getJSONObject("data").optString("shareCode");
                    boolean isTbEmpty = false;
                    // isTbEmpty becomes true only when the user is the table owner and "tst" is
                    // present and equals "".
                    if (response.getJSONObject("data").has("ownerId") &&
                            response.getJSONObject("data").getString("ownerId").equals(
                                    UserSession2.INSTANCE.getUserId()) && response.getJSONObject("data").has("tst")) {
                        isTbEmpty = response.getJSONObject("data").getString("tst").equals("");
                    }
                    // The help button shows when there is a share code and either the launching
                    // intent asked for isJoinRoom or the owner check above passed. The dialog is
                    // created once and kept in gameSession, so later reloads do not open a second
                    // one.
                    if (!TextUtils.isEmpty(infoText) && (getIntent() != null && getIntent().getBooleanExtra("isJoinRoom", false) || isTbEmpty)) {
                        helpButton.setVisibility(View.VISIBLE);
                        if (gameSession == null) {
                            gameSession = new ConnectivityDialog(this, infoText, new DialogListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            gameSession.show();
                        }
                    } else {
                        helpButton.setVisibility(View.GONE);

                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }

                // Stored only after the timer comparison above, which needs the old id.
                gameManager.gameId =
                        response.getJSONObject("data").getString("_id");
                // Occupancy, the countdown and the board are cleared before the new table data is
                // applied, so nothing from the previous reply survives.
                Arrays.fill(seatOccupied, false);
                hideCountdown();
                this.resetGame();

                final TableData tableData =
                        new TableData(response.getJSONObject("data"));
                // From here on, getStatus and getPlayerCount read this parsed table.
                gameManager.tableStore.setTable(tableData);


                // The rejoin flag is true only when "rjt" exists and is true.
                this.isUserRejoin = response.getJSONObject("data").has("rjt")
                        && response.getJSONObject("data").getBoolean("rjt");
                logDebug("_CHECKING isUserRejoin flag ::: " + this.isUserRejoin);
                logDebug("GetTable Info : " + gameManager.tableStore.getTable().getPlayerCount());

                final JSONObject tableObj = response.getJSONObject("data");
                final JSONArray players = tableObj.getJSONArray("pi");
                // Invite mode is on only when "_ip" equals 1. It selects the waiting text and is
                // logged on rejoin.
                this.invitePlayers = tableObj.getInt("_ip") == 1;
                this.maxSeats = tableObj.getInt("ms");
                this.gameType =
                        tableObj.optString("gameType");

                try {
                    // The payout distribution arrives as a JSON string and is parsed with Gson
                    // into a string-to-float map. It is stored under the current seat count, e.g.
                    // "ms" 4 gives key "4".
                    if (response.getJSONObject("data").has("payoutDistribution")) {
                        scoreMap = new HashMap<>();
                        Type type = new TypeToken<Map<String, Float>>() {
                        }.getType();
                        Map<String, Float> map = ChallengeManager.gson.fromJson(response.getJSONObject("data").getString("payoutDistribution"), type);
                        scoreMap.put(String.valueOf(this.maxSeats), map);

                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }

                logDebug("Max Seats = " + this.maxSeats);

                // The bottom layout is visible on phones and invisible, but still taking space, on
                // tablets.
                if (!DeviceUtils.isTablet(this)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.INVISIBLE);
                }
                // Two-seat tables hide both side panels only on the first load. Later loads leave
                // them as they are.
                if (this.firstLoad && this.maxSeats == 2) {
                    bottomRightPanel.setVisibility(View.GONE);
                    bottomLeftPanel.setVisibility(View.GONE);
                }

                // Each of the four blocks checks whether "pi" entry N belongs to the user and, if
                // so, assigns seats to positions for the table size. For four seats with the user
                // at entry k, seat0Index = k, diceValue = k+1, seat2Index = k+2 and seat1Index =
                // k+3, all modulo 4. For example, k = 1 gives 1, 2, 3, 0. If no entry matches, the
                // positions keep their earlier values. If several match, the last one wins.
                if (players.length() > 0 &&
                        players.getJSONObject(0).has("ui")) {
                    logDebug("IF SUB 1");
                    if (players.getJSONObject(0).getJSONObject(
                            "ui").getString("_id").equals(
                            UserSession2.INSTANCE.getUserId())) {
                        // In two-seat tables only seats 0 and 1 are flagged, and the other two
                        // positions point at the unused seats 2 and 3.
                        if (this.maxSeats == 2) {
                            this.seat0Index = 0; //my player index
                            this.seat2Index = 1; //player index
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;

                            this.diceValue = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[2] = false;
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 3) {
                            this.seat0Index = 0; //my player index
                            this.diceValue = 1; //player index
                            this.seat2Index = 2; //player index
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;

                            this.seat1Index = 3; //player index
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 4) {
                            this.seat0Index = 0; //my player index
                            this.diceValue = 1; //player index
                            this.seat2Index = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;
                            this.flagsTwo[3] = true;
                        }

                    }
                }

                if (players.length() > 1 &&
                        players.getJSONObject(1).has("ui")) {
                    logDebug("IF SUB 1");
                    if (players.getJSONObject(1).getJSONObject(
                            "ui").getString("_id").equals(
                            UserSession2.INSTANCE.getUserId())) {

                        // The user at entry 1 puts seat0Index at 1 and the opponent position at
                        // seat 0.
                        if (this.maxSeats == 2) {
                            this.seat0Index = 1; //my player index
                            this.seat2Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[0] = true;

                            this.diceValue = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[2] = false;
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 3) {
                            // For three seats with the user at entry 1, the unused seat 3 falls on
                            // seat2Index rather than on seat1Index.
                            this.seat0Index = 1; //my player index
                            this.diceValue = 2; //player index
                            this.seat1Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;
                            this.flagsTwo[0] = true;

                            this.seat2Index = 3; //player index
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 4) {
                            this.seat0Index = 1; //my player index
                            this.diceValue = 2; //player index
                            this.seat2Index = 3; //player index
                            this.seat1Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;
                            this.flagsTwo[3] = true;
                            this.flagsTwo[0] = true;
                        }

                    }
                }
                if (players.length() > 2 &&
                        players.getJSONObject(2).has("ui")) {
                    logDebug("IF SUB 1");
                    if (players.getJSONObject(2).getJSONObject(
                            "ui").getString("_id").equals(
                            UserSession2.INSTANCE.getUserId())) {
                        if (this.maxSeats == 2) {
                            this.seat0Index = 1; //my player index
                            this.seat2Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[0] = true;

                            this.diceValue = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[2] = false;
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 3) {
                            this.seat0Index = 2; //my player index
                            this.seat2Index = 0; //player index
                            this.seat1Index = 1; //player index
                            this.flagsTwo[2] = true;
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;

                            this.diceValue = 3; //player index
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 4) {
                            // For four seats with the user at entry 2, the rule gives 2, 3, 0, 1
                            // for seat0Index, diceValue, seat2Index and seat1Index.
                            this.seat0Index = 2; //my player index
                            this.diceValue = 3; //player index
                            this.seat2Index = 0; //player index
                            this.seat1Index = 1; //player index
                            this.flagsTwo[2] = true;
                            this.flagsTwo[3] = true;
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                        }
                    }
                }


                if (players.length() > 3 &&
                        players.getJSONObject(3).has("ui")) {
                    logDebug("IF SUB 1");
                    if (players.getJSONObject(3).getJSONObject(
                            "ui").getString("_id").equals(
                            UserSession2.INSTANCE.getUserId())) {

                        if (this.maxSeats == 2) {
                            this.seat0Index = 1; //my player index
                            this.seat2Index = 0; //player index
                            this.flagsTwo[1] = true;
                            this.flagsTwo[0] = true;

                            this.diceValue = 2; //player index
                            this.seat1Index = 3; //player index
                            this.flagsTwo[2] = false;
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 3) {
                            diceValue = 0; //player index
                            this.seat2Index = 1; //player index
                            this.seat1Index = 2; //player index
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;

                            this.seat0Index = 3; //my player index
                            this.flagsTwo[3] = false;
                        } else if (this.maxSeats == 4) {
                            // For four seats with the user at entry 3, the rule gives 3, 0, 1, 2.
                            this.seat0Index = 3; //my player index
                            diceValue = 0; //player index
                            this.seat2Index = 1; //player index
                            this.seat1Index = 2; //player index
                            this.flagsTwo[3] = true;
                            this.flagsTwo[0] = true;
                            this.flagsTwo[1] = true;
                            this.flagsTwo[2] = true;
                        }

                    }
                }

                // Called after the seat mapping so the invite buttons see the final flagsTwo
                // values.
                this.showInviteButtons(this.flagsTwo);
                this.addPlayers(players);

                // Restore token paths on first load, then show mover names once the table has a status
                try {
                    // This isTbEmpty is true when "tst" equals "RoundStarted" or when "tst" is
                    // missing. Any other "tst" value sets firstLoad back to true so the paths are
                    // restored again.
                    boolean isTbEmpty = false;
                    if (response.getJSONObject("data").has("tst")) {
                        isTbEmpty = response.getJSONObject("data").getString("tst").equals("RoundStarted");
                        if (!isTbEmpty) {
                            this.firstLoad = true;
                        }
                    } else {
                        isTbEmpty = true;
                    }
                    // Token paths are rebuilt from each player's "si" and "dvp" once per first
                    // load, unless the user is rejoining a round already started. Players without
                    // "dvp" are skipped.
                    if (!this.isUserRejoin || !isTbEmpty) {
                        if (this.firstLoad) {
                            for (int playerIndex = 0; playerIndex < players.length(); playerIndex++) {
                                if (players.getJSONObject(playerIndex) != null &&
                                        players.getJSONObject(playerIndex).has("si")) {
                                    if (players.getJSONObject(playerIndex).has("dvp")) {
                                        this.initPath(players.getJSONObject(playerIndex).getInt("si"),
                                                players.getJSONObject(playerIndex).getJSONArray("dvp"));
                                    }
                                }
                            }
                            this.firstLoad = false;
                        }
                    }

                    // Mover names are shown only when "tst" is present and non-empty. Each label
                    // is visible only if seatOccupied marks the seat its position points at.
                    if (response.getJSONObject("data").has("tst") &&
                            !response.getJSONObject("data").getString("tst").equals("")) {
                        // 1. Handle bottomLeftMoverText (seat0Index)
                        if (this.seatOccupied[this.seat0Index]) {
                            bottomLeftMoverText.setText(Html.fromHtml(getMoverName(this.seat0Index)));
                            bottomLeftMoverText.setVisibility(View.VISIBLE);
                        } else {
                            bottomLeftMoverText.setVisibility(View.INVISIBLE);
                        }

                        // 2. Handle bottomRightMoverText (seat1Index)
                        if (this.seatOccupied[this.seat1Index]) {
                            bottomRightMoverText.setText(Html.fromHtml(getMoverName(this.seat1Index)));
                            bottomRightMoverText.setVisibility(View.VISIBLE);
                        } else {
                            bottomRightMoverText.setVisibility(View.INVISIBLE);
                        }

                        // 3. Handle labelThree (diceValue)
                        if (this.seatOccupied[this.diceValue]) {
                            labelThree.setText(Html.fromHtml(getMoverName(this.diceValue)));
                            labelThree.setVisibility(View.VISIBLE);
                        } else {
                            labelThree.setVisibility(View.INVISIBLE);
                        }

                        // 4. Handle labelFour (seat2Index)
                        if (this.seatOccupied[this.seat2Index]) {
                            labelFour.setText(Html.fromHtml(getMoverName(this.seat2Index)));
                            labelFour.setVisibility(View.VISIBLE);
                        } else {
                            labelFour.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }

                // "pv" is read with getDouble, so a missing value throws and skips everything
                // after this point.
                this.countdownProgress = (float) tableObj.getDouble("pv");

                // When a round number is present, the round label is shown and the bottom panel is
                // hidden and made unclickable. Without one, the panel is shown and clickable
                // again.
                if (tableObj.has("roundNo")) {
                    this.roundText.setText(getString(com.bros.block.R.string.round_placeholder, tableObj.optInt("roundNo")));
                    roundText.setVisibility(View.VISIBLE);
                    this.bottomPanel.setClickable(false);
                    this.bottomPanel.setVisibility(View.INVISIBLE);
                } else {
                    this.roundText.setVisibility(View.INVISIBLE);
                    this.bottomPanel.setClickable(true);
                    this.bottomPanel.setVisibility(View.VISIBLE);

                }

                this.balanceText.setText(DeviceUtils.formatBalance(this.countdownProgress, DeviceUtils.isTablet(this)));
                // Running round: occupancy is rebuilt only from players that have "dvp", their
                // pieces are moved, then the seat players are refreshed and the z-order is
                // applied. "tos" and "Timer" are required here.
                if (gameManager.tableStore.getTable().getStatus().contentEquals("RoundStarted")) {
                    Arrays.fill(seatOccupied, false);
                    final int turnSeat = tableObj.getInt("tos");
                    final int timerValue = tableObj.getInt("Timer");
                    for (int ui = 0; ui < players.length(); ui++) {
                        if (players.getJSONObject(ui).has("dvp")) {
                            final JSONArray arr = players.getJSONObject(ui).getJSONArray("dvp");
                            final int si = players.getJSONObject(ui).getInt("si");
                            seatOccupied[si] = true;
                            moveSeatPieces(arr, si);

                        }
                    }
                    refreshSeatPlayers(false);
                    applyZOrder(0, -1);

                    // The turn is restored only when more than 2 remains on the timer. The codes
                    // 300, 100, 200 and 400 select the seat0Index, seat2Index, seat1Index and
                    // diceValue positions. The dice and token calls below use the same code
                    // mapping.
                    if (timerValue > 2) {
                        pendingTimeLimit = timerValue;
                        logDebug("Kukri :: " + pendingTimeLimit);
                        if (turnSeat == this.seat0Index) {
                            setPlayerTurn(300, false, true);
                        } else if (turnSeat == this.seat2Index) {
                            setPlayerTurn(100, false, true);
                        } else if (turnSeat == this.seat1Index) {
                            setPlayerTurn(200, false, true);
                        } else if (turnSeat == this.diceValue) {
                            setPlayerTurn(400, false, true);
                        }
                    }


                    // Only players with a status "s" are handled. "TCount" defaults to 0 when
                    // absent.
                    for (int i = 0; i < players.length(); i++) {
                        if (players.getJSONObject(i).has("s")) {
                            final String status = players.getJSONObject(i).getString("s");
                            final int seatIndexx = players.getJSONObject(i).getInt("si");

                            int TCount = 0;
                            if (players.getJSONObject(i).has("TCount")) {
                                TCount = players.getJSONObject(i).getInt("TCount");
                            }

                            // "RD" players get their die value set and shown, and their tokens
                            // made clickable, at the matching position code. "dv" must be present.
                            if (status != null &&
                                    status.contentEquals("RD")) {
                                this.seatOccupied[seatIndexx] = true;
                                if (seatIndexx == this.seat0Index) {
                                    // This local diceValue is the die face from "dv". It hides the
                                    // field, so this.diceValue still names the fourth position's
                                    // seat.
                                    final int diceValue = players.getJSONObject(i).getInt("dv");
                                    setDiceValue(diceValue, seatIndexx);
                                    showDiceResult(300, diceValue);
                                    setupTokenClicks(300);
                                    playerTimeCounts.put(this.seat0Index, TCount);
                                } else if (seatIndexx == this.seat1Index) {
                                    final int diceValue = players.getJSONObject(i).getInt("dv");
                                    setDiceValue(diceValue, seatIndexx);
                                    showDiceResult(200, diceValue);
                                    setupTokenClicks(200);
                                    playerTimeCounts.put(this.seat1Index, TCount);
                                } else if (seatIndexx == this.seat2Index) {
                                    final int diceValue = players.getJSONObject(i).getInt("dv");
                                    setDiceValue(diceValue, seatIndexx);
                                    showDiceResult(100, diceValue);
                                    setupTokenClicks(100);
                                    playerTimeCounts.put(this.seat2Index, TCount);
                                } else if (seatIndexx == this.diceValue) {
                                    final int diceValue = players.getJSONObject(i).getInt("dv");
                                    setDiceValue(diceValue, seatIndexx);
                                    showDiceResult(400, diceValue);
                                    setupTokenClicks(400);
                                    playerTimeCounts.put(this.diceValue, TCount);
                                }
                            } else if (status != null &&
                                    status.contentEquals("p")) {
                                this.seatOccupied[seatIndexx] = true;
                                if (turnSeat == seatIndexx) {
                                    setDiceValue(players.getJSONObject(i).getInt("dv"), seatIndexx);
                                }
                            }

                            // Store the turn count for every seat that reports a status
                            if (seatIndexx == this.seat0Index) {
                                playerTimeCounts.put(this.seat0Index, TCount);
                            } else if (seatIndexx == this.seat1Index) {
                                playerTimeCounts.put(this.seat1Index, TCount);
                            } else if (seatIndexx == this.seat2Index) {
                                playerTimeCounts.put(this.seat2Index, TCount);
                            } else if (seatIndexx == this.diceValue) {
                                playerTimeCounts.put(this.diceValue, TCount);
                            }

                        }
                    }

                } else {
                    // Outside a running round, the occupied seats are counted. Example: maxSeats 4
                    // with two seats marked shows the waiting label, with invite text when
                    // invitePlayers is set.
                    int charctr = 0;
                    for (boolean joinee : seatOccupied) {
                        if (joinee) {
                            charctr++;
                        }
                    }
                    if (charctr < this.maxSeats) {
                        loadingLabel.setVisibility(View.VISIBLE);
                        if (this.invitePlayers) {
                            loadingLabel.setText(com.bros.block.R.string.invite_other_players_to_play_game);
                        } else {
                            loadingLabel.setText(com.bros.block.R.string.waiting_for_players);
                        }
                    } else {
                        loadingLabel.setVisibility(View.GONE);
                    }
                }
                logDebug("_CHECKING ON REJOIN 1 :: " + invitePlayers + " isUserRejoin " + isUserRejoin + " " + gameManager.tableStore.getTable().getPlayerCount());
                // When rejoining with a non-empty table status, each of the three positions other
                // than the user's whose seat is empty is cleared. isGameRunning is true only when
                // more than one player is present and the status is "RoundStarted".
                if (this.isUserRejoin) {
                    boolean isGameRunning = false;
                    if (gameManager.tableStore.getTable().getPlayerCount() > 1 && gameManager.tableStore.getTable().getStatus().contentEquals("RoundStarted")) {
                        isGameRunning = true;
                    }
                    logDebug("_CHECKING ON REJOIN - TABLE STATUS 2 :: " + gameManager.tableStore.getTable().getStatus() + " " + isGameRunning);
                    if (!gameManager.tableStore.getTable().getStatus().contentEquals("")) {
                        logDebug("_CHECKING ON REJOIN - ACTIVE PLAYER 3 :: " + this.seatOccupied[this.diceValue] + " " + this.seatOccupied[this.seat2Index] + " " + this.seatOccupied[this.seat1Index]);
                        if (!this.seatOccupied[this.diceValue]) {
                            this.clearTeamSeats(this.diceValue, isGameRunning);
                        }
                        if (!this.seatOccupied[this.seat2Index]) {
                            this.clearTeamSeats(this.seat2Index, isGameRunning);
                        }
                        if (!this.seatOccupied[this.seat1Index]) {
                            this.clearTeamSeats(this.seat1Index, isGameRunning);
                        }
                    }
                } else {
                    // Outside a rejoin, all four avatars become clickable.
                    logDebug("Enable Profile View");
                    this.playerThreeAvatar.setClickable(true);
                    this.playerOneAvatar.setClickable(true);
                    this.playerFourAvatar.setClickable(true);
                    this.playerTwoAvatar.setClickable(true);
                }

            } else {
                // A failed reply stores the server's "errorCode" and "msg" (both required) before
                // loadTableStatus runs.
                ErrorLogger.logMessage("GTI Failed");
                gameManager.errorCode = response.getInt("errorCode");
                gameManager.errorMessage = response.getString("msg");
                this.loadTableStatus();
            }
            // This runs after both branches, so after a failed reply it uses the isUserRejoin
            // value left from the previous load. The scores are refreshed for all four position
            // codes.
            if (this.isUserRejoin) {
                this.updateTeamScore(300);
                this.updateTeamScore(400);
                this.updateTeamScore(100);
                this.updateTeamScore(200);
            }

        } catch (final Exception e) {
            // Any uncaught exception ends the update at that point. UI changes already made before
            // it stay in place.
            ErrorLogger.logException(e);
        }
    }


}
