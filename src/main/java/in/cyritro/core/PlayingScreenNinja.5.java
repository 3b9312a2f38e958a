/*
 * Replays other players' piece moves reported by the server as JSON, positions buttons along
 * per-seat paths of PathNode cells, and moves to a winner screen when the game ends. Four seat
 * index fields choose which PlayerSeat array, path list, button set, home coordinates and zone
 * code (100 to 400) a move message concerns. Each piece also has a global number from 1 to 16, and
 * getSeatForPosition and getSeatForTimerValue map numbers and zone codes back to seats. The paths,
 * piece arrays and seat indexes are public shared state and must hold values before a move message
 * arrives, since the move code indexes them directly.
 */
package in.cyritro.core;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nex3z.flowlayout.FlowLayout;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsLogger;
import unnamed.ConnectingDialog;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.MttUtils;
import unnamed.PathNode;
import unnamed.PlayerSeat;

@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public FlowLayout mainFlowView;
    public ConstraintLayout l_board_frame_game_content_2;
    public ConstraintLayout l_board_frame_game_content_3;
    public ConstraintLayout rightLayout;
    public TextView current_value;
    public Button lowerHomePiece;
    public Button lowerExitPiece;
    public Button lowerStartPiece;
    public Button lowerEndPiece;
    public Button blueFirstPiece;
    public Button blueSecondPiece;
    public CircularProgress circularProgressOne;
    public FrameLayout flTableEndList;
    public TextView txt_timer;
    public LottieAnimationView lottieView;
    public ConnectingDialog connectingOverlay;
    public Button blueThirdPiece;
    public Button blueFourthPiece;
    public Button leftTopPiece;
    public Button leftBottomPiece;
    public Button leftHomePiece;
    public Button leftExitPiece;
    public Button bottomLeftPiece;
    public Button bottomRightPiece;
    public boolean mIsMttGame;
    public Button topRightPiece;
    public Button topLeftPiece;
    public TextView txt_cards;
    public ArrayList<PathNode> topPlayers;
    public ArrayList<PathNode> fourPathNodes;
    public CountDownTimer countDownTimer;
    public ArrayList<PathNode> bottomPlayers;
    public ArrayList<PathNode> bottomPath;
    /**
     * Indexed by seat index, so seat indexes must lie in 0..3.
     */
    public final boolean[] seatActiveStatus = new boolean[4];
    /**
     * The four piece arrays each hold one seat's pieces, indexed by the message's kukari value
     * 0..3.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] bottomPieces = new PlayerSeat[4];
    public final PlayerSeat[] basePieces = new PlayerSeat[4];
    /**
     * The shared GameManager; its h field is the screen height used by scaleToScreen.
     */
    public final GameManager manager = GameManager.getInstance();
    /**
     * Set to null by clearHandlerCallbacks, so later users must check for null.
     */
    public Handler mHandler = new Handler();

    /**
     * Fixed board coordinates; the move code passes each piece's pair to animateMove as its home
     * spot.
     */
    public int lowerHomeX = 498;
    public int lowerHomeY = 72;
    public int lowerExitX = 576;
    public int lowerExitY = 72;
    public int lowerStartX = 498;
    public int lowerStartY = 148;
    public int lowerEndX = 576;
    public int lowerEndY = 148;
    public int leftTopPieceX = 498;
    public int leftTopPieceY = 470;
    public int leftBottomPieceX = 576;
    public int leftBottomPieceY = 470;
    public int leftHomeX = 498;
    public int leftHomeY = 546;
    public int leftExitX = 576;
    public int leftExitY = 546;
    public int bottomLeftPieceX = 104;
    public int bottomLeftPieceY = 470;
    public int topRightPieceX = 180;
    public int topRightPieceY = 470;
    public int leftStartX = 104;
    public int leftStartY = 546;
    public int leftEndX = 180;
    public int leftEndY = 546;
    public int BottomLeftX = 104;
    public int BottomLeftY = 72;
    public int bottomRightX = 180;
    public int bottomRightY = 72;
    public int topLeftX = 104;
    public int topLeftY = 150;
    public int topRightX = 180;
    public int topRightY = 150;
    /**
     * Size applied to a piece's layout params before it moves along a path.
     */
    public int pieceWidth = 40;
    public int pieceHeight = 70;
    /**
     * The four seat indexes all start at 0, so until they are assigned every seat comparison
     * matches the first branch tested.
     */
    public int bottomToper = 0;
    public int secondPlayer = 0;
    public int thiredPlayer = 0;
    public int firstPlayer = 0;
    public boolean isMoveTokenAnimation = false;
    public int turnTimeInSec = 45;
    public int escapRun = 0;
    public int listCurrentIndex = 0;
    public float startX = 0.0F;
    public float deltaX = 0.0F;
    /**
     * Gates the second pass in PlayTokenAnimationIntheLat that re-applies the reported position
     * and refreshes the score text.
     */
    public boolean canStartCountdown = false;
    /**
     * Replaced whenever a move message carries a tbdata array.
     */
    public JSONArray tableDataArray = new JSONArray();
    /**
     * When false, move messages are logged and dropped without moving anything.
     */
    public boolean isCanMoveTokenAnimation = true;
    /**
     * Forwarded to the winner screen as the shareCode extra.
     */
    public String shareCode = "";
    public int indexNew = -1;
    public JSONArray scoreHistory = new JSONArray();
    public JSONArray pl_arr = new JSONArray();

    /**
     * Sums getLeft of the view and each ancestor until the parent is the root view; for example,
     * left 10 inside a parent at left 40 that sits in the root gives 50.
     */
    public final int getAbsoluteLeft(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
        }
        return myView.getLeft() + getAbsoluteLeft((View) myView.getParent());
    }

    /**
     * Handles one move message: data.si is the seat, dv the dice value (shown plus one), fp the
     * zero-based target cell (stored as fp+1), kukari the piece index 0..3, and tbdata an optional
     * table array.
     */
    public final void PlayTokenAnimationIntheLat(String responseJson) {

        logDebug(" moveUserKukri CURRENT TURN : " + seatActiveStatus[bottomToper] + " " + seatActiveStatus[firstPlayer] + " " + seatActiveStatus[thiredPlayer] + " " + seatActiveStatus[secondPlayer]);

        try {
            JSONObject responseObject = new JSONObject(responseJson);
            logDebug("moveUserKukri JSON DATA --> " + JSONObjectInstrumentation.toString(responseObject));
            if (responseObject.getJSONObject("data").has("tbdata")) {
                tableDataArray = responseObject.getJSONObject("data").getJSONArray("tbdata");
            }
            int seat = responseObject.getJSONObject("data").getInt("si");

            // Own moves and moves while animation is disabled are not replayed
            if (seat == bottomToper || !isCanMoveTokenAnimation) {
                logDebug("return from moveUserKukri SEAT INDEX : " + seat + " isCanMoveTokenAnimation " + isCanMoveTokenAnimation);
                return;
            }
            // The dice display gets dv+1, so a dv of 0 shows as 1.
            int D = responseObject.getJSONObject("data").getInt("dv");
            int fp = responseObject.getJSONObject("data").getInt("fp");
            showDiceValue(D + 1, seat);
            int kukari = responseObject.getJSONObject("data").getInt("kukari");

            // Starts as an array of nulls, so a seat that matches no branch leaves every piece
            // null and nothing moves.
            PlayerSeat[] pieces = new PlayerSeat[4];
            ArrayList<PathNode> activePath;
            Button activeButton;
            int animX, animY, pathZone, seatIdx;

            // Each seat branch maps kukari 0..3 to a button, a home coordinate pair, the seat's
            // zone code and a global piece number, which is 9 to 12 here.
            if (seat == bottomToper) {
                pieces = bottomPieces;
                activePath = bottomPath;
                if (kukari == 0) {
                    animX = leftStartX;
                    animY = leftStartY;
                    activeButton = bottomLeftPiece;
                    pathZone = 300;
                    seatIdx = 9;
                } else if (kukari == 1) {
                    animX = bottomLeftPieceX;
                    animY = bottomLeftPieceY;
                    activeButton = bottomRightPiece;
                    pathZone = 300;
                    seatIdx = 10;
                } else if (kukari == 2) {
                    animX = topRightPieceX;
                    animY = topRightPieceY;
                    activeButton = topRightPiece;
                    pathZone = 300;
                    seatIdx = 11;
                } else if (kukari == 3) {
                    animX = leftEndX;
                    animY = leftEndY;
                    activeButton = topLeftPiece;
                    pathZone = 300;
                    seatIdx = 12;
                } else {
                    activeButton = null;
                    pathZone = 300;
                    animX = 0;
                    seatIdx = 0;
                    animY = 0;
                }
            } else if (seat == thiredPlayer) {
                pieces = armPieces;
                activePath = topPlayers;
                if (kukari == 0) {
                    animX = lowerStartX;
                    animY = lowerStartY;
                    activeButton = lowerHomePiece;
                    pathZone = 100;
                    seatIdx = 1;
                } else if (kukari == 1) {
                    animX = lowerHomeX;
                    animY = lowerHomeY;
                    activeButton = lowerExitPiece;
                    pathZone = 100;
                    seatIdx = 2;
                } else if (kukari == 2) {
                    animX = lowerExitX;
                    animY = lowerExitY;
                    activeButton = lowerStartPiece;
                    pathZone = 100;
                    seatIdx = 3;
                } else if (kukari == 3) {
                    animX = lowerEndX;
                    animY = lowerEndY;
                    activeButton = lowerEndPiece;
                    pathZone = 100;
                    seatIdx = 4;
                } else {
                    activeButton = null;
                    pathZone = 100;
                    animX = 0;
                    seatIdx = 0;
                    animY = 0;
                }
            } else if (seat == secondPlayer) {
                pieces = basePieces;
                activePath = fourPathNodes;
                if (kukari == 0) {
                    animX = leftHomeX;
                    animY = leftHomeY;
                    activeButton = leftTopPiece;
                    pathZone = 200;
                    seatIdx = 5;
                } else if (kukari == 1) {
                    animX = leftTopPieceX;
                    animY = leftTopPieceY;
                    activeButton = leftBottomPiece;
                    pathZone = 200;
                    seatIdx = 6;
                } else if (kukari == 2) {
                    animX = leftBottomPieceX;
                    animY = leftBottomPieceY;
                    activeButton = leftHomePiece;
                    pathZone = 200;
                    seatIdx = 7;
                } else if (kukari == 3) {
                    animX = leftExitX;
                    animY = leftExitY;
                    activeButton = leftExitPiece;
                    pathZone = 200;
                    seatIdx = 8;
                } else {
                    activeButton = null;
                    pathZone = 200;
                    animX = 0;
                    seatIdx = 0;
                    animY = 0;
                }
            } else if (seat == firstPlayer) {
                pieces = bluePieces;
                activePath = bottomPlayers;
                if (kukari == 0) {
                    animX = topLeftX;
                    animY = topLeftY;
                    activeButton = blueFirstPiece;
                    pathZone = 400;
                    seatIdx = 13;
                } else if (kukari == 1) {
                    animX = BottomLeftX;
                    animY = BottomLeftY;
                    activeButton = blueSecondPiece;
                    pathZone = 400;
                    seatIdx = 14;
                } else if (kukari == 2) {
                    animX = bottomRightX;
                    animY = bottomRightY;
                    activeButton = blueThirdPiece;
                    pathZone = 400;
                    seatIdx = 15;
                } else if (kukari == 3) {
                    animX = topRightX;
                    animY = topRightY;
                    activeButton = blueFourthPiece;
                    pathZone = 400;
                    seatIdx = 16;
                } else {
                    activeButton = null;
                    pathZone = 400;
                    animX = 0;
                    seatIdx = 0;
                    animY = 0;
                }
            } else {
                activePath = null;
                activeButton = null;
                pathZone = 0;
                animX = 0;
                seatIdx = 0;
                animY = 0;
            }

            logDebug("DDDDDDDD Move Kukri of player 2 ::: " + seatIdx + " " + animX + " " + animY + " ");

            // A repeated message is ignored: with fp 5 and the piece already at cell 6, nothing
            // moves.
            if (pieces[kukari] != null && pieces[kukari].getCurrentPosition() == fp + 1) {
                logDebug("Duplicate MUK returning");
                return;
            }

            if (activeButton != null && pieces[kukari] != null) {
                // Stops any running animation so the new move starts from a settled view.
                if (activeButton.getAnimation() != null) {
                    activeButton.clearAnimation();
                }
                // A piece that has not moved yet is first brought onto the path
                if (!pieces[kukari].getIsMoved()) {
                    // With the flag true the home coordinate is passed as both endpoints; the
                    // piece is then placed at cell 1 and registered there, whatever fp the message
                    // carries.
                    animateMove(activeButton, animX, animY, activePath, true, animX, animY, pathZone);
                    pieces[kukari].setCurrentPosition(1);
                    activePath.get(1).addPlayer(seatIdx);
                } else {
                    int oldpos = pieces[kukari].getCurrentPosition();
                    // Path cells are one-based against the server's fp: with fp 7 and the piece at
                    // cell 3, it leaves cell 3 and lands on cell 8.
                    int cp = fp + 1;

                    logDebug("DDDDDDDD Move Kukri of player 2 ::: " + seatIdx + " " + animX + " " + animY + " op : " + oldpos + " cp : " + cp);
                    // These params are the same object the button holds, so the size change
                    // applies to the button.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activeButton.getLayoutParams();
                    params.width = pieceWidth;
                    params.height = pieceHeight;

                    // Snaps the button onto its recorded cell so the animation starts from where
                    // the model says the piece is.
                    activeButton.setX(activePath.get(oldpos).getX());
                    activeButton.setY(activePath.get(oldpos).getY());

                    // A target past the end of the path is ignored here: no cell or position
                    // changes and no animation runs.
                    if (cp < activePath.size()) {
                        activePath.get(oldpos).removePlayer(seatIdx);
                        activePath.get(cp).addPlayer(seatIdx);
                        pieces[kukari].setCurrentPosition(cp);
                        ErrorLogger.log("Playing Resizing happening now in MUK");
                        // Re-lays the pieces still on the old cell after this one has been removed
                        // from it.
                        arrangeKukriAtSamePlace(pathZone, oldpos, true);
                        ErrorLogger.log("Playing Resizing Done. Starting Animation now");
                        // With the flag false the old and new cell indexes are passed instead of
                        // coordinates, and the path supplies the positions.
                        animateMove(activeButton, oldpos, cp, activePath, false, animX, animY, pathZone);
                        ErrorLogger.log("Playing Resizing Done. Animation also done");
                    }
                }
            }

            // Apply the reported position again and refresh for that seat
            if (canStartCountdown) {
                // Reads si, kukari and fp again and sets the position to fp+1 for the matching
                // seat, even when the move above was skipped for running past the path.
                try {
                    int movedSeat = responseObject.getJSONObject("data").getInt("si");
                    int movedKukari = responseObject.getJSONObject("data").getInt("kukari");
                    int movedFp = responseObject.getJSONObject("data").getInt("fp");
                    if (movedSeat == bottomToper) {
                        bottomPieces[movedKukari].setCurrentPosition(movedFp + 1);
                        // The zone code passed here matches the one the seat branches above assign
                        // to the same seat.
                        updateScoreText(300);
                    } else if (movedSeat == thiredPlayer) {
                        armPieces[movedKukari].setCurrentPosition(movedFp + 1);
                        updateScoreText(100);
                    } else if (movedSeat == secondPlayer) {
                        basePieces[movedKukari].setCurrentPosition(movedFp + 1);
                        updateScoreText(200);
                    } else if (movedSeat == firstPlayer) {
                        bluePieces[movedKukari].setCurrentPosition(movedFp + 1);
                        updateScoreText(400);
                    }
                } catch (JSONException e) {
                    ErrorLogger.logException(e);
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Same walk as getAbsoluteLeft, summing getTop up to the root view.
     */
    public final int getAbsoluteTop(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        }
        return myView.getTop() + getAbsoluteTop((View) myView.getParent());
    }

    /**
     * Hides the play content and slides the result content up by its own height over 200 ms; if it
     * has not been laid out yet its height is 0 and there is no visible slide.
     */
    public final void showResultLayout() {
        l_board_frame_game_content_2.setVisibility(View.GONE);
        l_board_frame_game_content_3.setVisibility(View.VISIBLE);
        TranslateAnimation mAnimation = new TranslateAnimation(0, 0, l_board_frame_game_content_3.getHeight(), 0);
        mAnimation.setDuration(200);
        l_board_frame_game_content_3.startAnimation(mAnimation);
    }

    /**
     * Scales a size given against a 720-unit height: with manager.h 1440, a dimension of 40
     * becomes 80.
     */
    public final float scaleToScreen(float dimension) {
        return manager.h * dimension / 720.0f;
    }

    /**
     * The launch intent's extras pick one event: GTI wins and sends only its table id, then data
     * with en, then en alone with an empty payload; with none of them, or on a JSON error, the
     * screen closes.
     */
    public final void handleIntentData() {
        try {
            String gti = getIntent().getStringExtra("GTI");
            if (gti != null) {
                String tableId = new JSONObject(gti).getJSONObject("data").getString("_id");
                JSONObject map = new JSONObject();
                map.put("tbid", tableId);
                AnalyticsLogger.sendEvent(map, "GTI");
                return;
            }
            String data = getIntent().getStringExtra("data");
            String e = getIntent().getStringExtra("en");
            if (data != null) {
                // Only CREATE_PWF_TABLE shows the waiting message before the event is sent.
                if (e.contentEquals("CREATE_PWF_TABLE")) {
                    showLoadingMessage(getResources().getString(com.bros.block.R.string.please_wait));
                }
                AnalyticsLogger.sendEvent(new JSONObject(data), e);
            } else if (e != null) {
                AnalyticsLogger.sendEvent(new JSONObject(), e);
            } else {
                dismissDialogs();
                closeScreen();
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            dismissDialogs();
            closeScreen();
        }
    }

    /**
     * Maps a zone code back to a seat: 100 gives secondPlayer, 300 bottomToper, 400 firstPlayer,
     * and any other value, 200 included, gives thiredPlayer.
     */
    public final int getSeatForTimerValue(int timerValue) {
        switch (timerValue) {
            case 100:
                return secondPlayer;
            case 300:
                return bottomToper;
            case 400:
                return firstPlayer;
            default:
                return thiredPlayer;
        }
    }

    /**
     * Shows the loading message, then builds the winner intent from the message's data object;
     * without a data object it returns and the loading message stays up.
     */
    public final void openWinnerScreen(String message, String messageString) {
        dismissDialogs();
        showLoadingMessage(messageString);
        try {
            JSONObject jsonObj = new JSONObject(message).optJSONObject("data");
            if (jsonObj == null) return;
            String mttid = jsonObj.optString("mttid");
            // A non-empty mttid marks the game as a tournament; nothing in this method sets the
            // flag back to false.
            if (MttUtils.isNotNull(mttid) && MttUtils.isNotEmpty(mttid)) {
                mIsMttGame = true;
            }
            Intent win;
            // A data object with rpi.isRoundWon opens the round winner screen; otherwise the
            // winner screen opens, and only that one gets the isMtt extra.
            if (jsonObj.has("rpi") && jsonObj.getJSONObject("rpi").has("isRoundWon")) {
                win = new Intent(this, RoundWinnerActivity.class);
            } else {
                win = new Intent(this, ActivityNinjaWinner.class);
                win.putExtra("isMtt", mIsMttGame);
            }
            win.putExtra("gameName", Constants.GAME_NAME.NINJA.name());
            win.putExtra("data", message);
            win.putExtra("isOnline", true);
            win.putExtra("shareCode", shareCode);
            win.putExtra("isLudoMode", true);

            final Intent finalWin = win;
            // Waits 2000 ms, then releases the manager before opening the winner screen; this uses
            // a new Handler, so clearHandlerCallbacks does not cancel it.
            new Handler().postDelayed(() -> {
                manager.release();
                openActivity(finalWin, true);
            }, 2000);

        } catch (JSONException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Inverts the global piece numbering used by the move code: 7 gives secondPlayer, 14
     * firstPlayer, and 0 or 17 gives -1.
     */
    public final int getSeatForPosition(int position) {
        if (position >= 1 && position <= 4) return thiredPlayer;
        if (position >= 5 && position <= 8) return secondPlayer;
        if (position >= 9 && position <= 12) return bottomToper;
        if (position >= 13 && position <= 16) return firstPlayer;
        return -1;
    }

    /**
     * Drops every pending post and message on mHandler; nulling it makes repeat calls do nothing.
     */
    public final void clearHandlerCallbacks() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
