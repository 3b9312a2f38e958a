package in.cyritro.core;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZTextView;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.GameTimerUtils;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.TableData;
import unnamed.GameEventListener;
import unnamed.GameStateReset;
import unnamed.UserSession2;
import unnamed.ImageLoader2;
import unnamed.GameManager;
import unnamed.ConnectivityDialog;
import unnamed.DialogListener;
import unnamed.GameConfig;
import unnamed.DebugLog2;
import unnamed.JsonKeys;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    // ===== Instance Fields =====
    public int moveCounter = 0;
    public float balance = 0.0F;
    public boolean diceLocked = false;
    public boolean isWaiting = false;
    /**
     * Starts true so the first table info places tokens from the server state.
     */
    public boolean isAutoPlay = true;
    public RelativeLayout boardRowLayout, bottomRightScoreLayout, infoButton, bottomLeftScoreLayout;

    /**
     * Stays -1 until a parsable "ltid" arrives.
     */
    public long gameSessionId = -1L;
    public int seatIndexB = 0, activePlayerLimit = 0, seatIndexC = 0, seatIndexD = 0;
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Per seat 0..3, whether that seat is active in the current table state.
     */
    public final boolean[] collectFlags = new boolean[4];
    public final boolean[] pieceCaptured = new boolean[4];
    public int boardCellSize = 104, tokenSize = 104, diceSize = 104;
    /**
     * Stays -1 until a "Timer" above 2 is received.
     */
    public int currentTurnIndex = 0, kukriValue = -1;
    public int animationDelayMs = 400;
    public boolean glowEnabled = false, isBoardLocked = false;
    public boolean isPaused = false, isResultShown = false, isExitRequested = false;
    public int lastDiceValue = -1;
    public Thread workerThread = null;
    public CountDownTimer primaryTimer, secondaryTimer;
    public ImageView diceImage, handImage, overlay400;
    public ImageView boardIcon, bottomRightSkipInfo;
    public ImageView overlayImage, seatIndicatorImage;
    public ImageView avatarView1, avatarView2, avatarView3, avatarView4;
    public ScaleAnimation scaleAnimation;
    public ProgressBar loadingProgressBar;
    public FrameLayout boardFrame;

    public CircularProgress bottomProgress, timerRingA, cancelProgressView;
    public ZTextView titleTextView;
    public ZTextView infoText;

    public TextView roundText, balanceText, playerOneNameText,
            playerThreeNameText, bottomLeftMoverText, glowAnimation;

    public ConstraintLayout chipsContainer, bottomPanel2,
            topConstraintLayout, bottomLeftTimeBankLayout, boardLayout2;

    public ConnectivityDialog connectivityDialog;
    public GameConfig gameConfig;
    /**
     * Payout map keyed by seat limit as text.
     */
    public Map<String, Map<String, Float>> oddsTable;
    /**
     * Seat index to the server's "TCount" for that seat.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    /**
     * Seat index to the server's "tbl" count for that seat.
     */
    public final Map<Integer, Integer> pieceHomeMap = new HashMap<>();
    public String gameId;
    public String shareCode = "";

    /**
     * Stays -1 until the local user's entry with a position is found.
     */
    public int lastPlayerIndex = -1;


    public int lastResultCode = 0;

    // Reports when the reconnection or please-wait dialog is still showing
    public final Runnable reconnectCheck = () -> {
        try {
            if (isReconnecting && gameManager.socket != null) {
                boolean isSocketConnected = gameManager.socket.isConnected();
                boolean isNetworkConnected = ZupeeApplication.isNetworkConnected();
                // Both connection states go into the message so the log shows whether the socket
                // or the network was down.
                SocketException error = new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + isSocketConnected + " -- Net Connected = " + isNetworkConnected);
                ErrorLogger.logException(error);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    };

    /**
     * Applies a table-info response to the screen. Each optional section has its own try so a bad
     * field does not stop the rest. Any other exception is logged, and whatever was already
     * applied stays in place.
     */
    public final void loadTableInfo(String jsonResponse) {
        logMessage("GETTABLE INFO CALLED :::::::::::::::::::::: 1");
        try {
            // A reset failure is logged and loading continues.
            GameStateReset.reset();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        try {
            // The delay trails the dice rotation time by 100 ms. For example, a rotation time of
            // 500 gives 400, the field's default.
            animationDelayMs = gameConfig.getRotateDiceTimeNew() - 100;
            clearTableState();
            JSONObject root = new JSONObject(jsonResponse);
            // On failure, the server's error code and message are stored and the method returns
            // before any seat is set up. diceLocked here still holds the value from the previous
            // call, because "rjt" is read further down.
            if (!root.getBoolean("flag")) {
                ErrorLogger.log("GTI Failed");
                gameManager.errorCode = root.getInt("errorCode");
                gameManager.errorMessage = root.getString("msg");
                resetTableViews();
                if (diceLocked) {
                    refreshScoreViews(300);
                    refreshScoreViews(400);
                    refreshScoreViews(100);
                    refreshScoreViews(200);
                }
                return;
            }
            // The table id is stored only when "ltid" is non-empty. A value that fails to parse
            // leaves gameSessionId unchanged and is only written to the debug log.
            String tableId = root.getJSONObject("data").optString("ltid");
            try {
                if (!TextUtils.isEmpty(tableId)) {
                    long tableIdLong = Long.parseLong(tableId);
                    this.gameSessionId = tableIdLong;
                    GameTimerUtils.saveRejoinTableId(tableIdLong);
                }
            } catch (Exception e) {
                DebugLog2.log("LUDO_LOGS", "Failure in setRjtTrue from GTI");
            }
            try {
                // optInt gives 0 when "stt" is absent, which makes getTableTimer fall back to the
                // config value.
                moveCounter = root.getJSONObject("data").optInt("stt");
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            try {
                shareCode = root.getJSONObject("data").optString("shareCode");
                // isOwner needs three things: ownerId equals the current user, "tst" is present,
                // and "tst" is an empty string.
                boolean isOwner = root.getJSONObject("data").has("ownerId")
                        && root.getJSONObject("data").getString("ownerId").equals(UserSession2.INSTANCE.getUserId())
                        && root.getJSONObject("data").has("tst")
                        && root.getJSONObject("data").getString("tst").equals("");
                // The share dialog is created at most once per activity, because a non-null
                // connectivityDialog blocks it. It needs a share code and either the join-room
                // extra or ownership. Its callbacks do nothing.
                if (!TextUtils.isEmpty(shareCode) && this.connectivityDialog == null
                        && ((getIntent() != null && getIntent().getBooleanExtra("isJoinRoom", false)) || isOwner)) {
                    titleTextView.setVisibility(View.VISIBLE);
                    connectivityDialog = new ConnectivityDialog(this, shareCode, new DialogListener() {
                        @Override
                        public void onPositiveAction() {
                        }

                        @Override
                        public void onNegativeAction() {
                        }
                    });
                    connectivityDialog.show();
                } else {
                    titleTextView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // "_id" is required; getString throws here and aborts everything that follows.
            gameManager.tableId = root.getJSONObject("data").getString("_id");
            Arrays.fill(collectFlags, false);
            clearTurnOverlay();
            cancelProgress();
            TableData tableData = new TableData(root.getJSONObject("data"));
            gameManager.tableStore.setTableData(tableData);
            // The "rjt" flag marks a rejoin; later steps branch on it through diceLocked.
            diceLocked = (root.getJSONObject("data").has("rjt") && root.getJSONObject("data").getBoolean("rjt"));
            logMessage("_CHECKING isUserRejoin flag ::: " + diceLocked);
            logMessage("GetTable Info : " + gameManager.tableStore.getTableData().getPlayerCount());
            JSONObject data = root.getJSONObject("data");
            JSONArray puttiInfoList = data.getJSONArray("pi");
            isWaiting = (data.getInt("_ip") == 1);
            activePlayerLimit = data.getInt("ms");
            gameId = data.optString("gameType");
            // Finds the local user's entry and takes its position from the first match.
            // lastPlayerIndex is not reset, so it keeps its old value when no entry matches. A bad
            // entry is logged and skipped.
            for (int i = 0; i < puttiInfoList.length(); i++) {
                try {
                    JSONObject playerInfo = puttiInfoList.getJSONObject(i);
                    if (playerInfo != null) {
                        JSONObject userInfo = playerInfo.optJSONObject("ui");
                        if (userInfo != null) {
                            String playerId = userInfo.optString("_id");
                            if (playerId.equals(UserSession2.INSTANCE.getUserId())) {
                                if (playerInfo.has(JsonKeys.PLAYER_POSITION)) {
                                    lastPlayerIndex = playerInfo.optInt(JsonKeys.PLAYER_POSITION, -1);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            try {
                // "tmc" defaults to 0 when absent, before the countdown text is refreshed.
                lastResultCode = root.getJSONObject("data").optInt("tmc");
                updateCountdownText();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            try {
                // "payoutDistribution" holds a JSON string that Gson decodes into a name-to-float
                // map. oddsTable is replaced only when the key is present, and is keyed by the
                // seat limit as text, e.g. "4".
                if (root.getJSONObject("data").has("payoutDistribution")) {
                    oddsTable = new HashMap<>();
                    Type mapType = new TypeToken<Map<String, Float>>() {
                    }.getType(); //Capturing type
                    Gson gson = new Gson();
                    Map<String, Float> payoutMap = GsonInstrumentation.fromJson(gson, root.getJSONObject("data").getString("payoutDistribution"), mapType);
                    oddsTable.put(String.valueOf(activePlayerLimit), payoutMap);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            logMessage("Max Seats = " + activePlayerLimit);
            if (!DeviceUtils.isCoinMode(this)) {
                chipsContainer.setVisibility(View.VISIBLE);
            } else {
                chipsContainer.setVisibility(View.INVISIBLE);
            }
            // This runs before tokens are placed, while isAutoPlay is still set. Two-seat tables
            // then hide both bottom score layouts.
            if (isAutoPlay && activePlayerLimit == 2) {
                bottomLeftScoreLayout.setVisibility(View.GONE);
                bottomRightScoreLayout.setVisibility(View.GONE);
            }
            // Place the local player's seat and the other seats around it
            if (puttiInfoList.length() > 0) {
                if (puttiInfoList.getJSONObject(0).has("ui")) {
                    logMessage("IF SUB 1");
                    if (puttiInfoList.getJSONObject(0).getJSONObject("ui").getString("_id").equals(UserSession2.INSTANCE.getUserId())) {
                        // pieceCaptured marks which of the four board positions are in use. With
                        // two seats positions 2 and 3 stay false; with three seats position 3
                        // does.
                        if (activePlayerLimit == 2) {
                            currentTurnIndex = 0;
                            seatIndexC = 1;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            seatIndexD = 2;
                            seatIndexB = 3;
                            pieceCaptured[2] = false;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 3) {
                            currentTurnIndex = 0;
                            seatIndexD = 1;
                            seatIndexC = 2;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            seatIndexB = 3;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 4) {
                            // With four seats the others follow the local seat clockwise: D =
                            // local+1, C = local+2, B = local+3, modulo 4. For example, local 2
                            // gives D=3, C=0, B=1.
                            currentTurnIndex = 0;
                            seatIndexD = 1;
                            seatIndexC = 2;
                            seatIndexB = 3;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            pieceCaptured[3] = true;
                        }
                    }
                }
            }
            if (puttiInfoList.length() > 1) {
                if (puttiInfoList.getJSONObject(1).has("ui")) {
                    logMessage("IF SUB 1");
                    if (puttiInfoList.getJSONObject(1).getJSONObject("ui").getString("_id").equals(UserSession2.INSTANCE.getUserId())) {
                        if (activePlayerLimit == 2) {
                            currentTurnIndex = 1;
                            seatIndexC = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[0] = true;
                            seatIndexD = 2;
                            seatIndexB = 3;
                            pieceCaptured[2] = false;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 3) {
                            currentTurnIndex = 1;
                            seatIndexD = 2;
                            seatIndexB = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            pieceCaptured[0] = true;
                            seatIndexC = 3;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 4) {
                            currentTurnIndex = 1;
                            seatIndexD = 2;
                            seatIndexC = 3;
                            seatIndexB = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            pieceCaptured[3] = true;
                            pieceCaptured[0] = true;
                        }
                    }
                }
            }
            if (puttiInfoList.length() > 2) {
                if (puttiInfoList.getJSONObject(2).has("ui")) {
                    logMessage("IF SUB 1");
                    if (puttiInfoList.getJSONObject(2).getJSONObject("ui").getString("_id").equals(UserSession2.INSTANCE.getUserId())) {
                        if (activePlayerLimit == 2) {
                            currentTurnIndex = 1;
                            seatIndexC = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[0] = true;
                            seatIndexD = 2;
                            seatIndexB = 3;
                            pieceCaptured[2] = false;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 3) {
                            currentTurnIndex = 2;
                            seatIndexC = 0;
                            seatIndexB = 1;
                            pieceCaptured[2] = true;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            seatIndexD = 3;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 4) {
                            currentTurnIndex = 2;
                            seatIndexD = 3;
                            seatIndexC = 0;
                            seatIndexB = 1;
                            pieceCaptured[2] = true;
                            pieceCaptured[3] = true;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                        }
                    }
                }
            }
            if (puttiInfoList.length() > 3) {
                if (puttiInfoList.getJSONObject(3).has("ui")) {
                    logMessage("IF SUB 1");
                    if (puttiInfoList.getJSONObject(3).getJSONObject("ui").getString("_id").equals(UserSession2.INSTANCE.getUserId())) {
                        if (activePlayerLimit == 2) {
                            currentTurnIndex = 1;
                            seatIndexC = 0;
                            pieceCaptured[1] = true;
                            pieceCaptured[0] = true;
                            seatIndexD = 2;
                            seatIndexB = 3;
                            pieceCaptured[2] = false;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 3) {
                            seatIndexD = 0;
                            seatIndexC = 1;
                            seatIndexB = 2;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                            currentTurnIndex = 3;
                            pieceCaptured[3] = false;
                        } else if (activePlayerLimit == 4) {
                            currentTurnIndex = 3;
                            seatIndexD = 0;
                            seatIndexC = 1;
                            seatIndexB = 2;
                            pieceCaptured[3] = true;
                            pieceCaptured[0] = true;
                            pieceCaptured[1] = true;
                            pieceCaptured[2] = true;
                        }
                    }
                }
            }
            showInviteButtons(pieceCaptured);
            setBottomPanelTokens(puttiInfoList);
            try {
                boolean isValidTableStatus = true;
                // Any table status other than "RoundStarted" sets isAutoPlay again, so tokens are
                // re-placed from "dvp" on this load.
                if (root.getJSONObject("data").has("tst")
                        && !root.getJSONObject("data").getString("tst").equals("RoundStarted")) {
                    isValidTableStatus = false;
                    isAutoPlay = true;
                }
                // Tokens are placed from "dvp" when this is not a rejoin or the round has not
                // started. Clearing isAutoPlay afterwards stops this from repeating until a status
                // resets it.
                if (!diceLocked || !isValidTableStatus
                ) {
                    if (isAutoPlay) {
                        for (int index = 0; index < puttiInfoList.length(); ++index) {
                            if (puttiInfoList.getJSONObject(index) != null) {
                                if (puttiInfoList.getJSONObject(index).has("si")
                                        && puttiInfoList.getJSONObject(index).has("dvp")) {
                                    loadSeatTokens(puttiInfoList.getJSONObject(index).getInt("si"),
                                            puttiInfoList.getJSONObject(index).getJSONArray("dvp"));
                                }
                            }
                        }
                        isAutoPlay = false;
                    }
                }
                // Names are shown only once "tst" is non-empty. The seat indices index
                // collectFlags, so they must be within 0..3.
                if (root.getJSONObject("data").has("tst")
                        && !root.getJSONObject("data").getString("tst").equals("")) {
                    if (collectFlags[currentTurnIndex]) {
                        bottomLeftMoverText.setText(Html.fromHtml(getSeatName(currentTurnIndex)));
                        bottomLeftMoverText.setVisibility(View.VISIBLE);
                    } else {
                        bottomLeftMoverText.setVisibility(View.INVISIBLE);
                    }
                    if (collectFlags[seatIndexB]) {
                        playerOneNameText.setText(Html.fromHtml(getSeatName(seatIndexB)));
                        playerOneNameText.setVisibility(View.VISIBLE);
                    } else {
                        playerOneNameText.setVisibility(View.INVISIBLE);
                    }
                    if (collectFlags[seatIndexD]) {
                        playerThreeNameText.setText(Html.fromHtml(getSeatName(seatIndexD)));
                        playerThreeNameText.setVisibility(View.VISIBLE);
                    } else {
                        playerThreeNameText.setVisibility(View.INVISIBLE);
                    }
                    if (collectFlags[seatIndexC]) {
                        glowAnimation.setText(Html.fromHtml(getSeatName(seatIndexC)));
                        glowAnimation.setVisibility(View.VISIBLE);
                    } else {
                        glowAnimation.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // "pv" is required; a missing value throws and skips the round, info and rejoin
            // handling below.
            balance = (float) data.getDouble("pv");

            if (data.has("roundNo")) {
                roundText.setText(getString(com.bros.block.R.string.round_placeholder, data.optInt("roundNo")));
                roundText.setVisibility(View.VISIBLE);
                infoButton.setClickable(false);
                infoButton.setVisibility(View.INVISIBLE);
            } else {
                roundText.setVisibility(View.INVISIBLE);
                infoButton.setClickable(true);
                infoButton.setVisibility(View.VISIBLE);
            }

            balanceText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.isCoinMode(this)));
            // collectFlags is rebuilt here from entries that carry "dvp". Each "si" must be 0..3,
            // or the array access throws and the outer catch skips the rest of the setup.
            if (this.gameManager.tableStore.getTableData().getStatus().contentEquals("RoundStarted")) {
                Arrays.fill(collectFlags, false);
                // "tos" and "Timer" are required on this path; if either is missing, getInt throws
                // and the remaining UI is not updated.
                int firstTurn = data.getInt("tos");
                int userInToken = data.getInt("Timer");
                for (int index = 0; index < puttiInfoList.length(); ++index) {
                    if (puttiInfoList.getJSONObject(index).has("dvp")) {
                        JSONArray puttiArray = puttiInfoList.getJSONObject(index).getJSONArray("dvp");
                        int seatIndex = puttiInfoList.getJSONObject(index).getInt("si");
                        this.collectFlags[seatIndex] = true;
                        animateSeatDice(puttiArray, seatIndex);
                    }
                }
                setOverlayVisible(false);
                int userIdex = -1;
                sortPlayersZOrder(0, -1);
                boolean seatPositionFlag = false;
                // Only a "Timer" above 2 is kept as kukriValue and highlights the turn. 300, 100,
                // 200 and 400 address the local, C, B and D seats, the same codes used by
                // showDiceValue and refreshScoreViews.
                if (userInToken > 2) {
                    kukriValue = userInToken;
                    logMessage("Kukri :: " + kukriValue);
                    if (firstTurn == currentTurnIndex) {
                        setPlayerTurn(300, false, true);
                    } else if (firstTurn == seatIndexC) {
                        setPlayerTurn(100, false, true);
                    } else if (firstTurn == seatIndexB) {
                        setPlayerTurn(200, false, true);
                    } else if (firstTurn == seatIndexD) {
                        setPlayerTurn(400, false, true);
                    }
                }
                // Status "RD" restores the dice and token listeners for that seat. "p" and "TS"
                // only mark the seat active and restore the dice of the seat whose turn it is.
                int joinflag = -1;
                for (int index = 0; index < puttiInfoList.length(); ++index) {
                    if (puttiInfoList.getJSONObject(index).has("s")) {
                        String status = puttiInfoList.getJSONObject(index).getString("s");
                        int seat = puttiInfoList.getJSONObject(index).getInt("si");
                        int moveCount = 0, homeCount = 0;
                        if (puttiInfoList.getJSONObject(index).has("TCount")) {
                            moveCount = puttiInfoList.getJSONObject(index).getInt("TCount");
                        }
                        if (puttiInfoList.getJSONObject(index).has("tbl")) {
                            homeCount = puttiInfoList.getJSONObject(index).getInt("tbl");
                        }
                        // Each entry carrying "tbtr" overwrites seatPositionFlag, so the last such
                        // entry decides whether the time bank starts. The seat and "tbl" count
                        // come from the last entry where it was true.
                        if (puttiInfoList.getJSONObject(index).has("tbtr")) {
                            seatPositionFlag = puttiInfoList.getJSONObject(index).getBoolean("tbtr");
                            if (seatPositionFlag) {
                                joinflag = seat;
                                userIdex = homeCount;
                            }
                        }
                        if (status != null && status.contentEquals("RD")) {
                            collectFlags[seat] = true;
                            pieceHomeMap.put(seat, homeCount);
                            int dice;
                            if (seat == currentTurnIndex) {
                                dice = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(dice, seat);
                                showDiceValue(300, dice);
                                setTokenListeners(300);
                                seatTurnCounts.put(currentTurnIndex, moveCount);
                            } else if (seat == seatIndexB) {
                                dice = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(dice, seat);
                                showDiceValue(200, dice);
                                setTokenListeners(200);
                                seatTurnCounts.put(seatIndexB, moveCount);
                            } else if (seat == seatIndexC) {
                                dice = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(dice, seat);
                                showDiceValue(100, dice);
                                setTokenListeners(100);
                                seatTurnCounts.put(seatIndexC, moveCount);
                            } else if (seat == seatIndexD) {
                                dice = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(dice, seat);
                                showDiceValue(400, dice);
                                setTokenListeners(400);
                                seatTurnCounts.put(seatIndexD, moveCount);
                            }
                        } else if (status != null && (status.contentEquals("p")
                                || status.contentEquals("TS"))) {
                            collectFlags[seat] = true;
                            if (firstTurn == seat) {
                                int diceVal = puttiInfoList.getJSONObject(index).getInt("dv");
                                setDiceValue(diceVal, seat);
                                if (firstTurn == currentTurnIndex) {
                                    setPlayerTurn(300, false, false);
                                }
                            }
                        }
                        pieceHomeMap.put(seat, homeCount);
                        if (seat == currentTurnIndex) {
                            seatTurnCounts.put(currentTurnIndex, moveCount);
                        } else if (seat == seatIndexB) {
                            seatTurnCounts.put(seatIndexB, moveCount);
                        } else if (seat == seatIndexC) {
                            seatTurnCounts.put(seatIndexC, moveCount);
                        } else if (seat == seatIndexD) {
                            seatTurnCounts.put(seatIndexD, moveCount);
                        }
                    }
                }
                if (seatPositionFlag) {
                    startTimeBank(userIdex, joinflag);
                }
            } else {
                // Before the round starts, a hint is shown while fewer seats are active than the
                // limit. "_ip" equal to 1 selects the invite text over the waiting text.
                int count = 0;
                for (boolean player : this.collectFlags) {
                    if (player) {
                        ++count;
                    }
                }
                if (count < this.activePlayerLimit) {
                    this.infoText.setVisibility(View.VISIBLE);
                    if (isWaiting) {
                        this.infoText.setText(com.bros.block.R.string.invite_other_players_to_play_game);
                    } else {
                        this.infoText.setText(com.bros.block.R.string.waiting_for_players);
                    }
                } else {
                    this.infoText.setVisibility(View.GONE);
                }
            }
            logMessage("_CHECKING ON REJOIN 1 :: " + isWaiting + " " +
                    "isUserRejoin " + diceLocked + " " + gameManager.tableStore.getTableData().getPlayerCount());
            // On rejoin, every opponent seat not marked active is reset. finishedFlag is true only
            // with more than one player and a started round. An empty status skips the resets.
            if (diceLocked) {
                boolean finishedFlag = false;
                if (gameManager.tableStore.getTableData().getPlayerCount() > 1 && gameManager.tableStore.getTableData().getStatus().contentEquals("RoundStarted")) {
                    finishedFlag = true;
                }
                logMessage("_CHECKING ON REJOIN - TABLE STATUS 2 :: " + gameManager.tableStore.getTableData().getStatus() + " " + finishedFlag);
                if (!gameManager.tableStore.getTableData().getStatus().contentEquals("")) {
                    logMessage("_CHECKING ON REJOIN - ACTIVE PLAYER 3 :: " + collectFlags[seatIndexD] + " " + collectFlags[seatIndexC] + " " + collectFlags[seatIndexB]);
                    if (!collectFlags[seatIndexD]) {
                        resetSeat(seatIndexD, finishedFlag);
                    }
                    if (!collectFlags[seatIndexC]) {
                        resetSeat(seatIndexC, finishedFlag);
                    }
                    if (!collectFlags[seatIndexB]) {
                        resetSeat(seatIndexB, finishedFlag);
                    }
                }
            } else {
                logMessage("Enable Profile View");
                avatarView4.setClickable(true);
                avatarView1.setClickable(true);
                avatarView2.setClickable(true);
                avatarView3.setClickable(true);
            }
            if (diceLocked) {
                refreshScoreViews(300);
                refreshScoreViews(400);
                refreshScoreViews(100);
                refreshScoreViews(200);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * A positive "stt" from the server wins; otherwise the configured slow-table timer applies.
     * For example, stt 0 falls back to the config value.
     */
    public int getTableTimer() {
        return moveCounter > 0 ? moveCounter : gameConfig.getSlowTableTimer();
    }
}
