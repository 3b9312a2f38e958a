/*
 * Holds the board screen's state for four teams coded 100, 200, 300 and 400, each with four token
 * buttons, a PlayerSeat per token and a PathNode track, and maps server seat indices onto those
 * teams. moveKukriFromJson takes a move message, finds the team and token it names, passes on the
 * dice value, and either brings a token onto its track at index 1 or moves it from its stored
 * position to the reported position plus one. Node occupancy is updated before the move animation
 * starts. The seat index fields must be set before any message arrives, since every team lookup
 * compares against them. processLaunchIntent forwards the launching intent's extras to
 * AnalyticsLogger, or releases resources and resets the table when they are absent or unreadable.
 */
package in.cyritro.core;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.AnalyticsLogger;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PathNode;
import unnamed.PlayerSeat;

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    /**
     * Tracks of PathNode positions, indexed by a token's current position; index 1 is where a
     * token first enters, and the last usable index is size minus one.
     */
    public ArrayList<PathNode> bottomRightSeats;
    public ArrayList<PathNode> bluePlayers;
    public ArrayList<PathNode> bottomLeftSeats;
    /**
     * Per-team token state, indexed by the kukari value 0 to 3 from the server; a null entry makes
     * moveKukriFromJson skip the duplicate check and the move for that token.
     */
    public final PlayerSeat[] team100Players = new PlayerSeat[4];
    public final PlayerSeat[] team400Players = new PlayerSeat[4];
    public final PlayerSeat[] team300Players = new PlayerSeat[4];
    public final PlayerSeat[] team200Players = new PlayerSeat[4];

    /**
     * Indexed by the seat index fields, so those must stay within 0 to 3; the shown code only
     * reads it for logging.
     */
    public final boolean[] diceHeld = {false, false, false, false};
    public Button doneButton, leaveButton, actionButton, firstTokenButton;
    public Button team100Button1, team100Button2, team100Button3, team100Button4,
            team200Button1, team200Button2, team200Button3, team200Button4;
    public Button team400Button1, team400Button2, team400Button3, team400Button4;
    public RelativeLayout rootLayout;
    public ArrayList<PathNode> leftTrack;
    /**
     * Home-slot pixel coordinates for the tokens; moveKukriFromJson passes the chosen token's pair
     * to animateTokenStep as its start point when the token has not moved yet.
     */
    public int mainTokenX1 = 498, mainTokenY1 = 72, mainTokenX2 = 576, mainTokenY2 = 72, mainTokenX3 = 498, mainTokenY3 = 148, mainTokenX4 = 576, mainTokenY4 = 148;
    public int greenSlot1X = 498, greenSlot1Y = 470, greenSlot2X = 576, greenSlot2Y = 470, greenSlot0X = 498, greenSlot0Y = 546, boardWidth = 576, greenSlot3Y = 546;
    public int seat14Left = 104, seat14Top = 470, seat15Left = 180, boardSize2 = 470, firstTokenX = 104, firstTokenY = 546, fourthTokenX = 180, boardHeight = 546;
    public int blueSlot1X = 104, tokenWidth = 72, blueSlot2X = 180, tokenHeight = 72;
    public int blueSlot0X = 104, blueSlot0Y = 150, blueSlot3X = 180, blueSlot3Y = 150, buttonWidth = 40, buttonHeight = 70;
    /**
     * Seat indices per team. moveKukriFromJson ties seat2Index to team 100, seat1Index to 200,
     * seat0Index to 300 and diceValue to 400, and drops every message whose si equals seat0Index.
     */
    public int seat0Index = 0, seat1Index = 0, seat2Index = 0, diceValue = 0, dealCount = 0;
    public boolean boardReady = false;

    public ImageView dice1, dice2;
    public final ImageView[] destRow1Images = new ImageView[4];
    public final ImageView[] destRow2Images = new ImageView[4];

    public boolean isAlreadyAppLaunching;

    public boolean isLastMoveShown = false;
    /**
     * Replaced by the tbdata array whenever a move message carries one, even when that message is
     * then dropped.
     */
    public JSONArray pendingPlayers = new JSONArray();
    /**
     * While false, every move message is dropped right after the tbdata refresh, before the dice
     * value is set.
     */
    public boolean canMoveToken = true;

    public boolean gameEnded = false, animating = false;

    public final CompositeDisposable actionQueue = new CompositeDisposable();

    /**
     * Any code other than 100, 300 or 400, including 200, falls to the default and returns
     * seat2Index.
     */
    public final int getSeatFromCode(int si) {
        switch (si) {
            case 100:
                return this.seat1Index;
            case 300:
                return this.seat0Index;
            case 400:
                return this.diceValue;
            default:
                return this.seat2Index;
        }
    }

    /**
     * Player numbers 1 to 4 map to seat2Index, 5 to 8 to seat1Index, 9 to 12 to seat0Index and 13
     * to 16 to diceValue, matching the player numbers moveKukriFromJson assigns; for example 10
     * gives seat0Index, while 0, negatives and anything above 16 give -1.
     */
    public final int getSeatFromPosition(int i) {
        if (i >= 1 && i <= 4) {
            return this.seat2Index;
        }
        if (i >= 5) {
            if (i <= 8) {
                return this.seat1Index;
            }
            if (i >= 9 && i <= 12) {
                return this.seat0Index;
            }
            if (i >= 13 && i <= 16) {
                return this.diceValue;
            }
        }
        return -1;
    }

    /**
     * Expects a "data" object with si (seat), dv (dice), fp (finish position), kukari (token 0 to
     * 3) and an optional tbdata array; any missing key or bad JSON is logged and the rest of the
     * method is skipped.
     */
    public final void moveKukriFromJson(String json) {
        logDebug(" moveUserKukri CURRENT TURN : " + diceHeld[this.seat0Index] + " " + diceHeld[this.diceValue] + " " + diceHeld[this.seat2Index] + " " + diceHeld[this.seat1Index]);
        try {
            JSONObject outerObject = new JSONObject(json);

            if (outerObject.getJSONObject("data").has("tbdata")) {
                pendingPlayers = outerObject.getJSONObject("data").getJSONArray("tbdata");
            }
            int SeatIndex = outerObject.getJSONObject("data").getInt("si");

            // The seat and animation checks run before setDiceValue, so a dropped message changes
            // nothing but pendingPlayers.
            if (SeatIndex == this.seat0Index || !this.canMoveToken) {
                logDebug("return from moveUserKukri SEAT INDEX : " + SeatIndex + " isCanMoveTokenAnimation " + this.canMoveToken);
                return;
            }

            int diceValueFromJson = outerObject.getJSONObject("data").getInt("dv");
            int finishPosition = outerObject.getJSONObject("data").getInt("fp");

            // The dice value is passed one higher than received, e.g. dv 4 is passed as 5.
            setDiceValue(diceValueFromJson + 1, SeatIndex);

            int kukriIndex = outerObject.getJSONObject("data").getInt("kukari");
            // If si matches no seat, kukri stays null and playerSeats stays an array of nulls, so
            // the move checks below do nothing.
            int teamCode = 0;
            PlayerSeat[] playerSeats = new PlayerSeat[4];
            ArrayList<PathNode> arr = null;
            Button kukri = null;
            int x = 0;
            int y = 0;
            int playerNumber = 0;

            // the local seat returned above, so this branch is never taken
            if (SeatIndex == this.seat0Index) {
                kukri = null;
                playerSeats = team300Players;
                arr = bottomRightSeats;
                teamCode = 300;
                if (kukriIndex == 0) {
                    kukri = firstTokenButton;
                    x = firstTokenX;
                    y = firstTokenY;
                    playerNumber = 9;
                } else if (kukriIndex == 1) {
                    kukri = leaveButton;
                    x = seat14Left;
                    y = seat14Top;
                    playerNumber = 10;
                } else if (kukriIndex == 2) {
                    kukri = doneButton;
                    x = seat15Left;
                    y = boardSize2;
                    playerNumber = 11;
                } else if (kukriIndex == 3) {
                    kukri = actionButton;
                    x = fourthTokenX;
                    y = boardHeight;
                    playerNumber = 12;
                }

            } else if (SeatIndex == this.seat2Index) {
                kukri = null;
                playerSeats = team100Players;
                arr = leftTrack;
                teamCode = 100;
                if (kukriIndex == 0) {
                    kukri = team100Button1;
                    x = mainTokenX3;
                    y = mainTokenY3;
                    playerNumber = 1;
                } else if (kukriIndex == 1) {
                    kukri = team100Button2;
                    x = mainTokenX1;
                    y = mainTokenY1;
                    playerNumber = 2;
                } else if (kukriIndex == 2) {
                    kukri = team100Button3;
                    x = mainTokenX2;
                    y = mainTokenY2;
                    playerNumber = 3;
                } else if (kukriIndex == 3) {
                    kukri = team100Button4;
                    x = mainTokenX4;
                    y = mainTokenY4;
                    playerNumber = 4;
                }
            } else if (SeatIndex == this.seat1Index) {
                kukri = null;
                playerSeats = team200Players;
                arr = bluePlayers;
                teamCode = 200;
                if (kukriIndex == 0) {
                    kukri = team200Button1;
                    x = greenSlot0X;
                    y = greenSlot0Y;
                    playerNumber = 5;

                } else if (kukriIndex == 1) {
                    kukri = team200Button2;
                    x = greenSlot1X;
                    y = greenSlot1Y;
                    playerNumber = 6;

                } else if (kukriIndex == 2) {
                    kukri = team200Button3;
                    x = greenSlot2X;
                    y = greenSlot2Y;
                    playerNumber = 7;
                } else if (kukriIndex == 3) {
                    kukri = team200Button4;
                    x = boardWidth;
                    y = greenSlot3Y;
                    playerNumber = 8;

                }
            } else if (SeatIndex == this.diceValue) {
                kukri = null;
                playerSeats = team400Players;
                arr = bottomLeftSeats;
                teamCode = 400;
                if (kukriIndex == 0) {
                    kukri = team400Button1;
                    x = blueSlot0X;
                    y = blueSlot0Y;
                    playerNumber = 13;

                } else if (kukriIndex == 1) {
                    kukri = team400Button2;
                    x = blueSlot1X;
                    y = tokenWidth;
                    playerNumber = 14;

                } else if (kukriIndex == 2) {
                    kukri = team400Button3;
                    x = blueSlot2X;
                    y = tokenHeight;
                    playerNumber = 15;

                } else if (kukriIndex == 3) {
                    kukri = team400Button4;
                    x = blueSlot3X;
                    y = blueSlot3Y;
                    playerNumber = 16;
                }
            }

            logDebug("DDDDDDDD Move Kukri of player 2 ::: " + playerNumber + " " + x + " " + y + " ");

            // A repeated message is recognised by the stored position already equalling fp plus
            // one; for example fp 7 with a stored position of 8 returns here with nothing moved.
            if (playerSeats[kukriIndex] != null && playerSeats[kukriIndex].getCurrentPosition() == finishPosition + 1) {
                logDebug("Duplicate MUK returning");
                return;
            }

            if (kukri != null && playerSeats[kukriIndex] != null) {
                // Clears any running animation so the new one starts from the position set below.
                if (kukri.getAnimation() != null) {
                    kukri.clearAnimation();
                }
                // A token that has not moved yet always enters at track index 1, whatever fp says,
                // animating from its home coordinates.
                if (!playerSeats[kukriIndex].getIsMoved()) {
                    animateTokenStep(kukri, x, y, arr, true, x, y, teamCode);
                    playerSeats[kukriIndex].setCurrentPosition(1);
                    arr.get(1).addPlayer(playerNumber);
                } else {
                    /*previous position*/
                    int cp1 = playerSeats[kukriIndex].getCurrentPosition();
                    // Target index is fp plus one; for example a token at index 3 with fp 5 moves
                    // to index 6.
                    int cp11 = finishPosition + 1;
                    logDebug("DDDDDDDD Move Kukri of player 2 ::: " + playerNumber + " " + x + " " + y + " op : " + cp1 + " cp : " + cp11);
                    // Resets the token to the standard button size before placing it on its track
                    // node.
                    FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) kukri.getLayoutParams();
                    layoutparams.width = this.buttonWidth;
                    layoutparams.height = this.buttonHeight;
                    kukri.setX(arr.get(cp1).getX());//to move to starting point before animate.
                    kukri.setY(arr.get(cp1).getY());
                    // A target past the end of the track is skipped, leaving the token at cp1 with
                    // occupancy and stored position unchanged.
                    if (cp11 < arr.size()) {
                        // Occupancy is updated before arrangeKukriAtSamePlace so that rearranging
                        // cp1 lays out only the tokens still there.
                        arr.get(cp1).removePlayer(playerNumber);
                        arr.get(cp11).addPlayer(playerNumber);
                        playerSeats[kukriIndex].setCurrentPosition(cp11);
                        ErrorLogger.log("Playing Resizing happening now in MUK");
                        arrangeKukriAtSamePlace(teamCode, cp1, true);
                        ErrorLogger.log("Playing Resizing Done. Starting Animation now");
                        animateTokenStep(kukri, cp1, cp11, arr, false, x, y, teamCode);
                        ErrorLogger.log("Playing Resizing Done. Animation also done");
                    }
                }
            }
            // When set, the stored position is also written straight to fp plus one for whichever
            // team si names, and that team's score is refreshed, after any animated move above.
            if (isLastMoveShown) {
                try {
                    int SI = outerObject.getJSONObject("data").getInt("si");
                    int KUK = outerObject.getJSONObject("data").getInt("kukari");
                    int FP = outerObject.getJSONObject("data").getInt("fp");
                    if (SI == this.seat0Index) {
                        team300Players[KUK].setCurrentPosition(FP + 1);
                        updateTeamScore(300);
                    } else if (SI == this.seat2Index) {
                        team100Players[KUK].setCurrentPosition(FP + 1);
                        updateTeamScore(100);
                    } else if (SI == this.seat1Index) {
                        team200Players[KUK].setCurrentPosition(FP + 1);
                        updateTeamScore(200);
                    } else if (SI == this.diceValue) {
                        team400Players[KUK].setCurrentPosition(FP + 1);
                        updateTeamScore(400);
                    }
                } catch (JSONException catchException) {
                    ErrorLogger.logException(catchException);
                }
            }
        } catch (JSONException catchException2) {
            ErrorLogger.logException(catchException2);
        }
    }

    /**
     * Checks the GTI extra first: its data._id is sent as tbid under the event name "GTI".
     * Otherwise the data and en extras are forwarded, with CREATE_PWF_TABLE showing a wait message
     * first; en alone sends an empty JSON object; with neither, or on a JSON parse failure,
     * resources are released and the table is reset.
     */
    public final void processLaunchIntent() {
        try {
            String GTI = getIntent().getStringExtra("GTI");
            if (GTI != null) {
                JSONObject responseObj = new JSONObject(GTI);
                String tokenId = responseObj.getJSONObject("data").getString("_id");
                JSONObject jobj = new JSONObject();
                jobj.put("tbid", tokenId);
                AnalyticsLogger.send(jobj, "GTI");
            } else {
                String d2 = this.getIntent().getStringExtra("data");
                String en = this.getIntent().getStringExtra("en");
                if (d2 != null) {
                    if (en.contentEquals("CREATE_PWF_TABLE")) {
                        showWaitMessage(getResources().getString(com.bros.block.R.string.please_wait));
                    }
                    AnalyticsLogger.send(new JSONObject(d2), en);
                } else if (en != null) {
                    AnalyticsLogger.send(new JSONObject(), en);
                } else {
                    releaseResources();
                    resetTable();
                }
            }
        } catch (JSONException e) {
            ErrorLogger.logException(e);
            releaseResources();
            resetTable();
        }
    }

}
