package in.cyritro.core;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.PathNode;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.ErrorLogger;
import unnamed.MttUtils;
import unnamed.GameEventListener;
import unnamed.GameTimers;
import unnamed.LoadingDialog;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.DebugLog;
import unnamed.AnalyticsLogger;

/**
 * Turbo board screen. Each of the four seats is named by an index field and owns a piece array, a
 * path list, four token buttons with start coordinates, and a code. currentTurnIndex uses
 * redPieces, leftGroups, the east coordinates and code 300. seatIndexC uses pieceSetC, playerList,
 * the 100 buttons and code 100. seatIndexB uses greenPieces, bottomGroups, the 200 buttons and
 * code 200. seatIndexD uses bluePieces, playerMovesX, the 400 buttons and code 400.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public LoadingDialog gameState;
    public Map<String, Map<String, Float>> oddsTable;
    public String gameId;
    public Timer turnTimer;
    public ProgressBar bottomLeftProgress;
    public Timer finishTimer;
    public ConstraintLayout blueSeatLayout;
    public ConstraintLayout bottomLeftBoxLayout;
    public ConstraintLayout bottomRightBoxLayout;
    public ConstraintLayout bankContainer;
    public TextView messageText;
    public ConstraintLayout boardLayout2;
    public ConstraintLayout boardLayout3;
    public PowerManager.WakeLock wakeLock;
    public Button button100A;
    public Button button100B;
    public Button button100C;
    public Button button100D;
    public Button button400A;
    public ProgressBar bottomLeftPlayerProgress;
    public Button button400B;
    public CircularProgress timerRingA;
    public ImageView diceImage;
    public ImageView avatarImage;
    public ProgressBar loadingBar;
    public Button button400C;
    public ProgressBar blueProgressBar;
    public Button button400D;
    public RelativeLayout boardOverlay;
    public ProgressBar bottomRightPlayerProgress;
    public Button button200A;
    public RelativeLayout overlayLayout;
    public Button button200B;
    public Button button200C;
    public Button button200D;
    public Button diceButtonSeat2Value1;
    public Button diceButtonSeat2Value2;
    public Button diceButtonSeat2Value3;
    public Button diceButtonSeat2Value4;
    public TextView infoText2;
    public ArrayList<PathNode> playerList;
    public ArrayList<PathNode> bottomGroups;
    public ArrayList<PathNode> playerMovesX;
    public ArrayList<PathNode> leftGroups;
    public boolean isMtt;
    /**
     * Each of these four-slot arrays is indexed by seat index.
     */
    public final boolean[] seatHasPlayed = new boolean[4];
    public final ImageLoader2 sessionManager = ImageLoader2.getInstance();
    public final PlayerSeat[] pieceSetC = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];
    public final GameManager gameManager = GameManager.getInstance();
    public final boolean[] collectFlags = new boolean[4];
    public Handler handler3 = new Handler();
    public int button100BX = 498;
    public int button100BY = 72;
    public int button100CX = 576;
    public int button100CY = 72;
    public int button100AX = 498;
    public int button100AY = 148;
    public int button100DX = 576;
    public int button100DY = 148;
    public int button200BX = 498;
    public int button200BY = 470;
    public int button200CX = 576;
    public int button200CY = 470;
    public int button200AX = 498;
    public int button200AY = 546;
    public int button200DX = 576;
    public int button200DY = 546;
    public int eastStartX = 104;
    public int eastStartY = 470;
    public int eastBaseX = 180;
    public int eastBaseY = 470;
    public int eastExitX = 104;
    public int eastExitY = 546;
    public int eastHomeX = 180;
    public int eastHomeY = 546;
    public int button400BX = 104;
    public int button400BY = 72;
    public int button400CX = 180;
    public int button400CY = 72;
    public int button400AX = 104;
    public int button400AY = 150;
    public int button400DX = 180;
    public int button400DY = 150;
    /**
     * This token size is applied to a button's layout params whenever it moves along the path.
     */
    public int tokenWidth = 40;
    public int tokenHeight = 70;
    public int currentTurnIndex = 0;
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;
    public Handler timerHandler = new Handler();
    public boolean boardLocked = false;
    public boolean finishedFlag = false;
    public int activePlayerLimit = 0;
    public boolean isWaiting = false;
    public boolean isFirstLoad = true;
    public boolean countdownFinished = false;
    public JSONArray pendingMoves = new JSONArray();
    public boolean canMoveTokenAnimation = true;
    public boolean[] pieceHighlighted = new boolean[4];
    public final CompositeDisposable timerTaskHolder = new CompositeDisposable();
    public String shareCode = "";
    public long connectStartTime = -1L;
    public boolean diceLocked = false;
    public boolean isFirstTurn = true;
    public int currentTurn = -1;
    public boolean boardChecked = false;
    public boolean isPopupAtTop = false;
    public boolean isPopupShown = false;
    public boolean isPaused = false;
    public int lastResultCode = -1;
    // Reports when the reconnection / please-wait dialog is still showing
    public final Runnable reconnectCheckRunnable = () -> {
        try {
            if (isReconnectDialogVisible && gameManager.socketClient != null) {
                ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = "
                        + gameManager.socketClient.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    };

    /**
     * Returns the path node under the token whose view id matches. Only seats whose collectFlags
     * entry is set are searched. Returns null when nothing matches or when a lookup throws, for
     * example on a position outside the seat's path.
     */
    public final PathNode getTokenByViewId(int id) {
        try {
            if (collectFlags[seatIndexC]) {
                for (PlayerSeat token : pieceSetC) {
                    if (token != null && token.getId() == id) return playerList.get(token.getCurrentPosition());
                }
            }
            if (collectFlags[seatIndexD]) {
                for (PlayerSeat token : bluePieces) {
                    if (token != null && token.getId() == id)
                        return playerMovesX.get(token.getCurrentPosition());
                }
            }
            if (collectFlags[currentTurnIndex]) {
                for (PlayerSeat token : redPieces) {
                    if (token != null && token.getId() == id)
                        return leftGroups.get(token.getCurrentPosition());
                }
            }
            if (collectFlags[seatIndexB]) {
                for (PlayerSeat token : greenPieces) {
                    if (token != null && token.getId() == id)
                        return bottomGroups.get(token.getCurrentPosition());
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    public final void moveKukri(String msg) {
        logDebug(" moveUserKukri CURRENT TURN : " + seatHasPlayed[currentTurnIndex] + " " + seatHasPlayed[seatIndexD] + " " + seatHasPlayed[seatIndexC] + " " + seatHasPlayed[seatIndexB]);
        try {
            JSONObject jSONObject = new JSONObject(msg);
            // pendingMoves is replaced only when the message carries tbdata. Otherwise the
            // previous array is kept.
            if (jSONObject.getJSONObject("data").has("tbdata"))
                pendingMoves = jSONObject.getJSONObject("data").getJSONArray("tbdata");
            int seatIndex = jSONObject.getJSONObject("data").getInt("si");
            // Moves for the seat held in currentTurnIndex are ignored here. All moves are ignored
            // while canMoveTokenAnimation is false.
            if (seatIndex == currentTurnIndex || !canMoveTokenAnimation) {
                logDebug("return from moveUserKukri SEAT INDEX : " + seatIndex + " isCanMoveTokenAnimation " + canMoveTokenAnimation);
                return;
            }
            int diceValue = jSONObject.getJSONObject("data").getInt("dv");
            int finalPosition = jSONObject.getJSONObject("data").getInt("fp");
            // dv is zero-based as well, so a dv of 3 is shown as a face of 4.
            setDiceValue(diceValue + 1, seatIndex);
            // kukari indexes the four-slot piece arrays directly, so it is expected to be 0 to 3.
            int kukariIndex = jSONObject.getJSONObject("data").getInt("kukari");
            // If the seat matches none of the four index fields, this stays an array of nulls and
            // no token is moved below.
            PlayerSeat[] pieceSets = new PlayerSeat[4];
            ArrayList<PathNode> playerMoves = null;
            Button diceButton = null;
            // Token ids are unique across seats: 1–4 for seatIndexC, 5–8 for seatIndexB, 9–12 for
            // currentTurnIndex and 13–16 for seatIndexD. Path nodes store these ids.
            int pieceIndex = 0;
            // The delay also serves as the seat code 100, 200, 300 or 400 that is passed to
            // arrangeKukriAtPosition.
            int animationDelay = 0;
            int startX = 0, startY = 0;

            if (seatIndex == currentTurnIndex) {
                pieceSets = redPieces;
                playerMoves = leftGroups;
                animationDelay = 300;
                if (kukariIndex == 0) {
                    pieceIndex = 9;
                    startX = eastExitX;
                    startY = eastExitY;
                    diceButton = diceButtonSeat2Value1;
                } else if (kukariIndex == 1) {
                    pieceIndex = 10;
                    startX = eastStartX;
                    startY = eastStartY;
                    diceButton = diceButtonSeat2Value2;
                } else if (kukariIndex == 2) {
                    pieceIndex = 11;
                    startX = eastBaseX;
                    startY = eastBaseY;
                    diceButton = diceButtonSeat2Value3;
                } else if (kukariIndex == 3) {
                    pieceIndex = 12;
                    startX = eastHomeX;
                    startY = eastHomeY;
                    diceButton = diceButtonSeat2Value4;
                }
            } else if (seatIndex == seatIndexC) {
                pieceSets = pieceSetC;
                playerMoves = playerList;
                animationDelay = 100;
                if (kukariIndex == 0) {
                    pieceIndex = 1;
                    startX = button100AX;
                    startY = button100AY;
                    diceButton = button100A;
                } else if (kukariIndex == 1) {
                    pieceIndex = 2;
                    startX = button100BX;
                    startY = button100BY;
                    diceButton = button100B;
                } else if (kukariIndex == 2) {
                    pieceIndex = 3;
                    startX = button100CX;
                    startY = button100CY;
                    diceButton = button100C;
                } else if (kukariIndex == 3) {
                    pieceIndex = 4;
                    startX = button100DX;
                    startY = button100DY;
                    diceButton = button100D;
                }
            } else if (seatIndex == seatIndexB) {
                pieceSets = greenPieces;
                playerMoves = bottomGroups;
                animationDelay = 200;
                if (kukariIndex == 0) {
                    pieceIndex = 5;
                    startX = button200AX;
                    startY = button200AY;
                    diceButton = button200A;
                } else if (kukariIndex == 1) {
                    pieceIndex = 6;
                    startX = button200BX;
                    startY = button200BY;
                    diceButton = button200B;
                } else if (kukariIndex == 2) {
                    pieceIndex = 7;
                    startX = button200CX;
                    startY = button200CY;
                    diceButton = button200C;
                } else if (kukariIndex == 3) {
                    pieceIndex = 8;
                    startX = button200DX;
                    startY = button200DY;
                    diceButton = button200D;
                }
            } else if (seatIndex == seatIndexD) {
                pieceSets = bluePieces;
                playerMoves = playerMovesX;
                animationDelay = 400;
                if (kukariIndex == 0) {
                    pieceIndex = 13;
                    startX = button400AX;
                    startY = button400AY;
                    diceButton = button400A;
                } else if (kukariIndex == 1) {
                    pieceIndex = 14;
                    startX = button400BX;
                    startY = button400BY;
                    diceButton = button400B;
                } else if (kukariIndex == 2) {
                    pieceIndex = 15;
                    startX = button400CX;
                    startY = button400CY;
                    diceButton = button400C;
                } else if (kukariIndex == 3) {
                    pieceIndex = 16;
                    startX = button400DX;
                    startY = button400DY;
                    diceButton = button400D;
                }
            }
            logDebug("DDDDDDDD Move Kukri of player 2 ::: " + pieceIndex + " " + startX + " " + startY + " ");

            // If the token already stands on fp + 1, this move was applied before, so the repeat
            // is dropped without animating it again.
            if (pieceSets[kukariIndex] != null && pieceSets[kukariIndex].getCurrentPosition() == finalPosition + 1) {
                logDebug("Duplicate MUK returning");
                return;
            }
            if (diceButton != null && pieceSets[kukariIndex] != null) {
                if (null != diceButton.getAnimation()) {
                    diceButton.clearAnimation();
                }
                // A token that has never moved leaves its start slot and always lands on path
                // index 1, whatever fp says.
                if (!pieceSets[kukariIndex].getIsMoved()) {
                    animateButtonMove(diceButton, startX, startY, playerMoves, true, startX, startY, animationDelay);
                    pieceSets[kukariIndex].setCurrentPosition(1);
                    playerMoves.get(1).addPlayer(pieceIndex);
                } else {
                    int currentPosition = pieceSets[kukariIndex].getCurrentPosition();
                    // The message's fp is zero-based while stored positions are one-based, so an
                    // fp of 5 puts the token on path index 6.
                    int destinationPosition = finalPosition + 1;
                    logDebug("DDDDDDDD Move Kukri of player 2 ::: " + pieceIndex + " " + startX + " " + startY + " op : " + currentPosition + " cp : " + destinationPosition);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) diceButton.getLayoutParams();
                    params.width = tokenWidth;
                    params.height = tokenHeight;
                    // Snap the button onto its current node first, so the animation starts from
                    // the board position and not from wherever the view was left.
                    diceButton.setX(playerMoves.get(currentPosition).getX());
                    diceButton.setY(playerMoves.get(currentPosition).getY());
                    // A destination at or past the end of this seat's path leaves the token, its
                    // node membership and its position unchanged.
                    if (destinationPosition < playerMoves.size()) {
                        // Node membership is updated before the old node is rearranged, so the
                        // layout computed there no longer counts the departing token.
                        playerMoves.get(currentPosition).removePlayer(pieceIndex);
                        playerMoves.get(destinationPosition).addPlayer(pieceIndex);
                        pieceSets[kukariIndex].setCurrentPosition(destinationPosition);
                        ErrorLogger.log("Playing Resizing happening now in MUK");
                        arrangeKukriAtPosition(animationDelay, currentPosition, true);
                        ErrorLogger.log("Playing Resizing Done. Starting Animation now");
                        animateButtonMove(diceButton, currentPosition, destinationPosition, playerMoves, false, startX, startY, animationDelay);
                        ErrorLogger.log("Playing Resizing Done. Animation also done");
                    }
                }
            }

            // Once the countdown has finished, positions are written straight from the message
            // again and that seat's score views are refreshed. This happens even when the
            // destination fell off the path above.
            if (countdownFinished) {
                try {
                    int seatIndex2 = jSONObject.getJSONObject("data").getInt("si");
                    int kukariIndex2 = jSONObject.getJSONObject("data").getInt("kukari");
                    int finalPosition2 = jSONObject.getJSONObject("data").getInt("fp");
                    if (seatIndex2 == currentTurnIndex) {
                        redPieces[kukariIndex2].setCurrentPosition(finalPosition2 + 1);
                        refreshScoreViews(300);
                    } else if (seatIndex2 == seatIndexC) {
                        pieceSetC[kukariIndex2].setCurrentPosition(finalPosition2 + 1);
                        refreshScoreViews(100);
                    } else if (seatIndex2 == seatIndexB) {
                        greenPieces[kukariIndex2].setCurrentPosition(finalPosition2 + 1);
                        refreshScoreViews(200);
                    } else if (seatIndex2 == seatIndexD) {
                        bluePieces[kukariIndex2].setCurrentPosition(finalPosition2 + 1);
                        refreshScoreViews(400);
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    // Scales a value designed for the 1280 reference size
    public final int scaleWidth(int value) {
        // Multiplying before dividing keeps integer precision. On a 1920-wide screen, 640 scales
        // to 960.
        return gameManager.screenWidth * value / 1280;
    }

    public final void processIntentExtras() {
        try {
            // A GTI extra takes precedence: only its table id is emitted and the other extras are
            // ignored.
            String gtiData = getIntent().getStringExtra("GTI");
            if (gtiData != null) {
                String tableId = new JSONObject(gtiData).getJSONObject("data").getString("_id");
                JSONObject eventData = new JSONObject();
                eventData.put("tbid", tableId);
                AnalyticsLogger.emit(eventData, "GTI");
                return;
            }
            String data = getIntent().getStringExtra("data");
            String eventName = getIntent().getStringExtra("en");
            // When data is present, en is expected to be non-null too, because it is compared
            // before anything is emitted.
            if (data != null) {
                if (eventName.contentEquals("CREATE_PWF_TABLE")) {
                    showWaitDialog(getResources().getString(com.bros.block.R.string.please_wait));
                }
                AnalyticsLogger.emit(new JSONObject(data), eventName);
            } else if (eventName != null) {
                AnalyticsLogger.emit(new JSONObject(), eventName);
            } else {
                // With none of the extras present, the table is released and reset. The same
                // happens when an extra fails to parse.
                releaseResources();
                resetTable();
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            releaseResources();
            resetTable();
        }
    }

    // Scales a value designed for the 720 reference size
    public final int scaleHeight(int value) {
        // On a 1080-high screen, 72 scales to 108.
        return gameManager.screenHeight * value / 720;
    }

    public final void showWinnerScreen(String message, String en) {
        // Timers, handlers and the loading dialog are torn down before the wait dialog is shown.
        releaseResources();
        showWaitDialog(en);
        try {
            JSONObject data = new JSONObject(message).optJSONObject("data");
            // Without a data object the method returns with the wait dialog still up and no result
            // screen launched.
            if (data == null) {
                return;
            }
            String mttId = data.optString("mttid");
            // isMtt is only ever set to true here and is never cleared.
            if (MttUtils.isValid(mttId) && MttUtils.isActive(mttId)) {
                isMtt = true;
            }
            Intent finalIntent;
            // Only the presence of rpi.isRoundWon is checked, not its value. The isMtt extra is
            // added only for the turbo winner screen.
            if (data.has("rpi") && data.getJSONObject("rpi").has("isRoundWon")) {
                finalIntent = new Intent(PlayingScreenTurbo.this, RoundWinnerActivity.class);
            } else {
                finalIntent = new Intent(PlayingScreenTurbo.this, ActivityTurboWinner.class);
                finalIntent.putExtra("isMtt", isMtt);
            }
            finalIntent.putExtra("gameName", Constants.GAME_NAME.TURBO.name());
            finalIntent.putExtra("data", message);
            finalIntent.putExtra("isOnline", true);
            finalIntent.putExtra("shareCode", shareCode);
            finalIntent.putExtra("isLudoMode", true);

            final Intent finalIntentFinal = finalIntent;
            // A fresh Handler is used because releaseResources has just cleared and nulled
            // handler3 and timerHandler. The game manager is released only right before the result
            // screen launches, 2 seconds later.
            new Handler().postDelayed(() -> {
                gameManager.release();
                launchResultScreen(finalIntentFinal, true);
            }, 2000L);
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    public final void loadSeatTokens(int seatIndex, JSONArray moveData) {
        int i;
        // A null array is treated as empty. An empty array is padded in place with four zeros, one
        // per token, so a caller's empty array is changed too.
        if (moveData == null) {
            moveData = new JSONArray();
        }
        if (moveData.length() < 1) {
            moveData.put(0);
            moveData.put(0);
            moveData.put(0);
            moveData.put(0);
        }
        try {
            // Each seat's tokens are laid out only once. The flag is set after the rearrangement,
            // so if anything throws, the seat can be tried again.
            if (!pieceHighlighted[seatIndex]) {
                setSeatTokens(moveData, seatIndex);
                if (seatIndex == currentTurnIndex) {
                    // Only nodes holding at least one token are rearranged, using the seat's code.
                    for (i = 0; i < leftGroups.size(); i++) {
                        if (leftGroups.get(i).getPlayers().size() > 0) {
                            arrangeKukriAtPosition(300, i, false);
                        }
                    }
                } else if (seatIndex == seatIndexC) {
                    for (i = 0; i < playerList.size(); i++) {
                        if (playerList.get(i).getPlayers().size() > 0) {
                            arrangeKukriAtPosition(100, i, false);
                        }
                    }
                } else if (seatIndex == seatIndexB) {
                    for (i = 0; i < bottomGroups.size(); i++) {
                        if (bottomGroups.get(i).getPlayers().size() > 0) {
                            arrangeKukriAtPosition(200, i, false);
                        }
                    }
                } else if (seatIndex == seatIndexD) {
                    for (i = 0; i < playerMovesX.size(); i++) {
                        if (playerMovesX.get(i).getPlayers().size() > 0) {
                            arrangeKukriAtPosition(400, i, false);
                        }
                    }
                }
                // Stacking order is re-sorted after every occupied node of the seat has been
                // arranged.
                sortPlayersZOrder(0, -1);
                pieceHighlighted[seatIndex] = true;
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public final void stopHandler() {
        // After this runs, handler3 is null, so any later use must check for null. A second call
        // does nothing.
        Handler handler = this.handler3;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler3 = null;
        }
    }

    public final void updateTurnHighlight(int turn) {
        // -1 hides the progress bars but leaves the seat backgrounds as they were. Any value other
        // than -1, 100, 200, 300 or 400 changes nothing.
        if (turn == -1) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
        } else if (turn == 100) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            bottomLeftBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_yellow_);
            bottomRightBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_green_);
            blueSeatLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_blue);
            bankContainer.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_red_glow);
        } else if (turn == 200) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            bottomLeftBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_yellow_);
            bottomRightBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_green_glow);
            blueSeatLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_blue);
            bankContainer.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_red_);
        } else if (turn == 300) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            bottomLeftBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_yellow_glow);
            bottomRightBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_green_);
            blueSeatLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_blue);
            bankContainer.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_red_);
        } else if (turn == 400) {
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            blueProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            bottomLeftBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_yellow_);
            bottomRightBoxLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_green_);
            blueSeatLayout.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_blue_glow);
            bankContainer.setBackgroundResource(com.bros.block.R.drawable.turbo_bg_circle_red_);
        }
    }

    public final void releaseResources() {
        // The board is locked first, so it stays locked even if cancelling a timer throws.
        boardLocked = true;
        try {
            if (turnTimer != null) {
                turnTimer.cancel();
                turnTimer = null;
            }

            if (finishTimer != null) {
                finishTimer.cancel();
                finishTimer = null;
            }
            GameTimers.cancelAll();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // This handler is static on GamePlaySuperActivity, so clearing and nulling it affects
        // every screen that shares it.
        Handler sharedHandler = GamePlaySuperActivity.sharedHandler;
        if (sharedHandler != null) {
            sharedHandler.removeCallbacksAndMessages(null);
            GamePlaySuperActivity.sharedHandler = null;
        }
        Handler handler = timerHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
        // A failed dismiss is only logged, so the handler and queue cleanup below still runs.
        // Because each field is nulled once cleaned up, a repeat call only cancels GameTimers and
        // clears the queue again.
        try {
            if (gameState != null) {
                gameState.dismiss();
                gameState = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        stopHandler();
        timerTaskHolder.clear();
    }

    public final void animatePopUp(boolean show, int turn) {
        // The turn is recorded even when the popup is being hidden.
        lastResultCode = turn;
        if (show) {
            // isPopupShown changes as soon as the animation is started, not when it ends.
            isPopupShown = true;
            int animId = isPopupAtTop ? com.bros.block.R.anim.pop_up_in_top : com.bros.block.R.anim.pop_up_in_bottom;
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animId);
            boardOverlay.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    PlayingScreenTurbo.getBoardOverlay(PlayingScreenTurbo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // The overlay becomes visible only when the in-animation begins.
                    PlayingScreenTurbo.getBoardOverlay(PlayingScreenTurbo.this).setVisibility(View.VISIBLE);
                }
            });
        } else {
            isPopupShown = false;
            int animId = isPopupAtTop ? com.bros.block.R.anim.pop_up_out_top : com.bros.block.R.anim.pop_up_out_bottom;
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animId);
            boardOverlay.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay is hidden only after the out-animation ends, so it stays visible
                    // while it slides away.
                    PlayingScreenTurbo.getBoardOverlay(PlayingScreenTurbo.this).setVisibility(View.GONE);
                    PlayingScreenTurbo.getBoardOverlay(PlayingScreenTurbo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    public final void releaseWakeLock() {
        try {
            // Releasing a wake lock that is not held throws, hence the isHeld check.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                DebugLog.log("PlayingScreenTurbo", "_WAKELOCK RELEASE WAKELOCK");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
