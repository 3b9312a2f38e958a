package in.cyritro.core;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AnalyticsLogger;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PathNode;
import unnamed.PlayerSeat;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * tokens[i] pairs with diceButtonSeat2Value(i+1), player id 9+i and analytics index i. Every
     * slot must be filled before setTokenListeners runs.
     */
    public final PlayerSeat[] tokens = new PlayerSeat[4];
    /**
     * Each token's entry animation uses a fixed coordinate pair. Token 0 uses bankBarHeight and
     * eastExitY, token 1 eastStartX and eastStartY, token 2 eastBaseX and eastBaseY, and token 3
     * eastHomeX and eastHomeY.
     */
    public int eastStartX = 104;
    public int eastStartY = 470;
    public int eastBaseX = 180;
    public int eastBaseY = 470;
    public int bankBarHeight = 104;
    public int eastExitY = 546;
    public int eastHomeX = 180;
    public int eastHomeY = 546;
    public int button400AX = 104;
    /**
     * Reports only when isReconnecting is still true and a socket client exists. The report
     * carries both the socket and network connection states. Any exception inside is reported as
     * well, so the runnable never throws to whatever runs it.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            if (isReconnecting && gameManager.socketClient != null) {
                String msg = "Reconnection or Please Wait Dialog is Still Visible -- " +
                        "Socket Connected = " + gameManager.socketClient.isConnected() + " -- " +
                        "Net Connected = " + ZupeeApplication.isNetworkConnected();
                ErrorLogger.report(new SocketException(msg));
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    };
    /**
     * Applied to a token's layout params before every move along the path.
     */
    public int tokenWidth = 40;
    public int tokenHeight = 70;
    public Button diceButtonSeat2Value1;
    public Button diceButtonSeat2Value2;
    public Button diceButtonSeat2Value3;
    public Button diceButtonSeat2Value4;
    public TextView infoText2;
    public ArrayList<PathNode> playerList;
    public ArrayList<PathNode> bottomGroups;
    public ImageView badge100;
    public FrameLayout blackLayer;
    public ImageView diceView;
    public long lastRollTime = 0;
    public RelativeLayout boardOverlay;
    public boolean isGameOver = false;
    public int activePlayerLimit = 0;
    /**
     * Shared by all four token buttons, so a tap on one token blocks taps on every token for 400
     * ms.
     */
    public long lastClickTime2 = 0;
    public TextView messageText;
    public ArrayList<PathNode> playerMovesX;
    public ProgressBar loadingBar;
    public float balance = 0;
    public ArrayList<PathNode> leftGroups;
    public AnimationDrawable rollAnimation;

    /**
     * Wires the four token buttons for the given move code, then highlights and bounces every
     * token that can use the current dice value. If none can, the turn is handed over at once. A
     * tap either brings a token in from base on a 6 or moves it along leftGroups. It then sends a
     * "MUK" event that says whether an opposing token was landed on, and ends the turn with code
     * 300.
     */
    public void setTokenListeners(final int YOUR_MOVE_ID) {
        // All listeners are cleared first, so one left from an earlier call cannot act on this
        // call's dice value.
        diceButtonSeat2Value1.setOnClickListener(null);
        diceButtonSeat2Value2.setOnClickListener(null);
        diceButtonSeat2Value3.setOnClickListener(null);
        diceButtonSeat2Value4.setOnClickListener(null);

        // Used only to read this seat's dice value. Every check calls diceValueForSeat again
        // rather than keeping one copy.
        int YOUR_POSITION = seatForCode(YOUR_MOVE_ID);

        // Only move code 300 gets new listeners. For any other code the four buttons stay without
        // listeners, and this method neither highlights tokens nor ends the turn.
        if (YOUR_MOVE_ID == 300) {

            diceButtonSeat2Value1.setOnClickListener(view -> {

                // Both guards come before the 400 ms check. Taps on a token that is home or cannot
                // move therefore do nothing and do not reset lastClickTime2.
                if (!tokens[0].isReachHome() && tokens[0].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    logDebug("UNDO DELAY TIME -1 ");
                    // ignore taps that come within 400 ms of the previous one
                    if ((SystemClock.elapsedRealtime() - lastClickTime2) < 400) {
                        return;
                    }
                    lastClickTime2 = SystemClock.elapsedRealtime();
                    // A token not yet moved is still in base. Only a 6 brings it in, onto index 1
                    // of leftGroups, and index 0 is never used as an entry square.
                    if (!tokens[0].getIsMoved()) {
                        if (diceValueForSeat(YOUR_POSITION) == 6) {
                            Button btn = this.diceButtonSeat2Value1;
                            tokens[0].setCurrentPosition(1);
                            leftGroups.get(1).addPlayer(9);
                            animateButtonMove(btn, bankBarHeight, eastExitY, leftGroups, true, bankBarHeight, eastExitY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                // A capture is checked only when this square is killable and holds
                                // exactly one entry. After the addPlayer above, that entry is the
                                // moving token itself. The same square is then looked up in the
                                // other three paths with indexOf, which matches by equals, and
                                // their occupants are gathered in fPL.
                                if (leftGroups.get(1).isCanKill() && leftGroups.get(1).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());

                                }
                                logDebug("CHECK KILLED KUKRI : ONE 1 => " + fPL.toString());
                                // Exactly one opposing token on the square counts as a capture,
                                // and "okukari" and "osi" carry its code and seat. With none, or
                                // with two or more sharing the square, "wk" is sent as false and
                                // no code is sent.
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", seatForRange(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                // "kukari" is the token index, 0 to 3. It matches tokens[], the
                                // buttons 1 to 4 and player ids 9 to 12.
                                obj.put("kukari", 0);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }


                        } else {
                            Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                            // Returning skips finishPlayerTurn, so the turn stays open for another
                            // token. The 400 ms timer has already been set by this tap.
                            return;
                        }
                    } else {
                        int cp = tokens[0].getCurrentPosition();
                        int np = cp + diceValueForSeat(YOUR_POSITION);
                        Button btn = this.diceButtonSeat2Value1;
                        // Size and position are reset to the current square before animating, so
                        // the move always starts from the square at cp, whatever the button showed
                        // before.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
                        params.width = tokenWidth;
                        params.height = tokenHeight;
                        btn.setX(leftGroups.get(cp).getX());
                        btn.setY(leftGroups.get(cp).getY());
                        // The move must land inside the path. With cp 50, a dice value of 4 and 54
                        // nodes, np is 54 and the board state is left unchanged, though the button
                        // has already been resized and placed on its square.
                        if (np < leftGroups.size()) {
                            // Order: leave the old square, join the new one, record np, then
                            // rearrange the tokens still on cp so they fill the gap.
                            leftGroups.get(cp).removePlayer(9);
                            leftGroups.get(np).addPlayer(9);
                            tokens[0].setCurrentPosition(np);
                            arrangeKukriAtPosition(300, cp, true);
                            // Here the two ints after the button are the path indices cp and np,
                            // passed with false. The entry call passes the token's resting
                            // coordinates with true.
                            animateButtonMove(btn, cp, np, leftGroups, false, bankBarHeight, eastExitY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(np).isCanKill() && leftGroups.get(np).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 1 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", seatForRange(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 0);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }
                        }
                    }

                    // Reached after an entry, after a move, and also when np overshoots the path,
                    // so each of these ends the turn for this token.
                    finishPlayerTurn(300);
                }

            });

            diceButtonSeat2Value2.setOnClickListener(view -> {

                if (!tokens[1].isReachHome() && tokens[1].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    if ((SystemClock.elapsedRealtime() - lastClickTime2) < 400) return;
                    lastClickTime2 = SystemClock.elapsedRealtime();
                    logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 2 ::::: " + tokens[1].isReachHome() + " " + !tokens[1].canKukriMove(diceValueForSeat(YOUR_POSITION)) + " " + tokens[1].toString());
                    if (!tokens[1].getIsMoved()) {

                        if (diceValueForSeat(YOUR_POSITION) == 6) {
                            Button btn = this.diceButtonSeat2Value2;
                            tokens[1].setCurrentPosition(1);
                            leftGroups.get(1).addPlayer(10);
                            animateButtonMove(btn, eastStartX, eastStartY, leftGroups, true, eastStartX, eastStartY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(1).isCanKill() && leftGroups.get(1).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 2 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", seatForRange(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 1);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }

                            finishPlayerTurn(300);
                        } else {
                            Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        int cp = tokens[1].getCurrentPosition();
                        int np = cp + diceValueForSeat(YOUR_POSITION);
                        Button btn = this.diceButtonSeat2Value2;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
                        params.width = tokenWidth;
                        params.height = tokenHeight;
                        btn.setX(leftGroups.get(cp).getX());
                        btn.setY(leftGroups.get(cp).getY());
                        if (np < leftGroups.size()) {
                            leftGroups.get(cp).removePlayer(10);
                            leftGroups.get(np).addPlayer(10);
                            tokens[1].setCurrentPosition(np);
                            arrangeKukriAtPosition(300, cp, true);
                            animateButtonMove(btn, cp, np, leftGroups, false, eastStartX, eastStartY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(np).isCanKill() && leftGroups.get(np).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 2 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", seatForRange(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 1);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }

                            // Only an entry or a move that fits the path ends the turn for this
                            // token. An overshooting tap leaves the turn open.
                            finishPlayerTurn(300);
                        }
                    }
                }

            });

            diceButtonSeat2Value3.setOnClickListener(view -> {

                if (!tokens[2].isReachHome() && tokens[2].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    if ((SystemClock.elapsedRealtime() - lastClickTime2) < 400) return;
                    lastClickTime2 = SystemClock.elapsedRealtime();
                    logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 3 ::::: " + tokens[2].isReachHome() + " " + !tokens[2].canKukriMove(diceValueForSeat(YOUR_POSITION)) + " " + tokens[2].toString());
                    if (!tokens[2].getIsMoved()) {
                        if (diceValueForSeat(YOUR_POSITION) == 6) {
                            Button btn = this.diceButtonSeat2Value3;
                            tokens[2].setCurrentPosition(1);
                            leftGroups.get(1).addPlayer(11);
                            animateButtonMove(btn, eastBaseX, eastBaseY, leftGroups, true, eastBaseX, eastBaseY, 300);

                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(1).isCanKill() && leftGroups.get(1).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 3 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", seatForRange(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 2);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }

                            finishPlayerTurn(300);

                        } else {
                            Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    } else {
                        int cp = tokens[2].getCurrentPosition();
                        int np = cp + diceValueForSeat(YOUR_POSITION);
                        Button btn = this.diceButtonSeat2Value3;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
                        params.width = tokenWidth;
                        params.height = tokenHeight;
                        btn.setX(leftGroups.get(cp).getX());
                        btn.setY(leftGroups.get(cp).getY());

                        if (np < leftGroups.size()) {
                            leftGroups.get(cp).removePlayer(11);
                            leftGroups.get(np).addPlayer(11);
                            tokens[2].setCurrentPosition(np);
                            arrangeKukriAtPosition(300, cp, true);
                            animateButtonMove(btn, cp, np, leftGroups, false, eastBaseX, eastBaseY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(np).isCanKill() && leftGroups.get(np).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 3 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", seatForRange(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 2);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }
                        }

                        // Runs after a move and also when np overshoots the path.
                        finishPlayerTurn(300);
                    }
                }

            });

            diceButtonSeat2Value4.setOnClickListener(view -> {

                if (!tokens[3].isReachHome() && tokens[3].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    if ((SystemClock.elapsedRealtime() - lastClickTime2) < 400) return;
                    lastClickTime2 = SystemClock.elapsedRealtime();
                    logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 4 ::::: " + tokens[3].isReachHome() + " " + !tokens[3].canKukriMove(diceValueForSeat(YOUR_POSITION)) + " " + tokens[3].toString());
                    if (!tokens[3].getIsMoved()) {
                        if (diceValueForSeat(YOUR_POSITION) == 6) {
                            Button btn = this.diceButtonSeat2Value4;
                            animateButtonMove(btn, eastHomeX, eastHomeY, leftGroups, true, eastHomeX, eastHomeY, 300);
                            tokens[3].setCurrentPosition(1);
                            leftGroups.get(1).addPlayer(12);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(1).isCanKill() && leftGroups.get(1).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(1))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 4 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", seatForRange(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }

                                obj.put("kukari", 3);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }

                            finishPlayerTurn(300);
                        } else {
                            Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        int cp = tokens[3].getCurrentPosition();
                        int np = cp + diceValueForSeat(YOUR_POSITION);
                        Button btn = this.diceButtonSeat2Value4;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.getLayoutParams();
                        params.width = tokenWidth;
                        params.height = tokenHeight;
                        btn.setX(leftGroups.get(cp).getX());
                        btn.setY(leftGroups.get(cp).getY());

                        if (np < leftGroups.size()) {
                            leftGroups.get(cp).removePlayer(12);
                            leftGroups.get(np).addPlayer(12);
                            tokens[3].setCurrentPosition(np);
                            arrangeKukriAtPosition(300, cp, true);
                            animateButtonMove(btn, cp, np, leftGroups, false, eastHomeX, eastHomeY, 300);
                            try {
                                JSONObject obj = new JSONObject();
                                ArrayList<Integer> fPL = new ArrayList<>();
                                if (leftGroups.get(np).isCanKill() && leftGroups.get(np).getPlayers().size() == 1) {
                                    int a = 0;
                                    if (((a = playerList.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerList.get(a).getPlayers());
                                    if (((a = playerMovesX.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(playerMovesX.get(a).getPlayers());
                                    if (((a = bottomGroups.indexOf(leftGroups.get(np))) != -1))
                                        fPL.addAll(bottomGroups.get(a).getPlayers());
                                }
                                logDebug("CHECK KILLED KUKRI : ONE 4 => " + fPL.toString());
                                if (fPL.size() == 1) {
                                    obj.put("wk", true);
                                    obj.put("okukari", killedKukriCode(fPL.get(0)));
                                    obj.put("osi", seatForRange(fPL.get(0)));
                                } else {
                                    obj.put("wk", false);
                                }
                                obj.put("kukari", 3);
                                AnalyticsLogger.send(obj, "MUK");
                            } catch (JSONException e) {
                                ErrorLogger.report(e);
                            }
                        }

                        // Runs after a move and also when np overshoots the path.
                        finishPlayerTurn(300);
                    }
                }

            });
            // highlight every token that can move with the current dice value
            ArrayList<PlayerSeat> movableSeats = new ArrayList<>();
            // Each token is checked in its own try, so a failure for one still lets the others be
            // highlighted. One such failure is a background that is not an AnimationDrawable.
            // rollAnimation ends up holding only the last animation started.
            try {
                if (tokens[0].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    movableSeats.add(tokens[0]);
                    diceButtonSeat2Value1.setBackgroundResource(com.bros.block.R.drawable.turbo_one_selected_anim);
                    rollAnimation = (AnimationDrawable) diceButtonSeat2Value1.getBackground();
                    rollAnimation.start();
                    diceButtonSeat2Value1.bringToFront();
                }


            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            try {
                if (tokens[1].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    movableSeats.add(tokens[1]);
                    diceButtonSeat2Value2.setBackgroundResource(com.bros.block.R.drawable.turbo_one_selected_anim);
                    rollAnimation = (AnimationDrawable) diceButtonSeat2Value2.getBackground();
                    rollAnimation.start();
                    diceButtonSeat2Value2.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            try {
                if (tokens[2].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    movableSeats.add(tokens[2]);
                    diceButtonSeat2Value3.setBackgroundResource(com.bros.block.R.drawable.turbo_one_selected_anim);
                    rollAnimation = (AnimationDrawable) diceButtonSeat2Value3.getBackground();
                    rollAnimation.start();
                    diceButtonSeat2Value3.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            try {
                if (tokens[3].canKukriMove(diceValueForSeat(YOUR_POSITION))) {
                    movableSeats.add(tokens[3]);
                    diceButtonSeat2Value4.setBackgroundResource(com.bros.block.R.drawable.turbo_one_selected_anim);
                    rollAnimation = (AnimationDrawable) diceButtonSeat2Value4.getBackground();
                    rollAnimation.start();
                    diceButtonSeat2Value4.bringToFront();
                }
            } catch (Exception e) {
                ErrorLogger.report(e);
            }
            logDebug("MOVABLE KUKRIs FOR PLAYER arrayOf([POSITION, ID]) => " + movableSeats.toString());
            if (movableSeats.size() > 0) {
                for (PlayerSeat movableSeat : movableSeats) {
                    // The bounce moves the token scaleWidth(-7) on the y axis, which is upward,
                    // for 300 ms each way. It uses overshoot tension 5 and repeats in reverse
                    // until cleared. A fresh animation is built for each movable token.
                    Animation an_upDown = new TranslateAnimation(0, 0, 0, scaleWidth(-7));
                    an_upDown.setDuration(300);
                    OvershootInterpolator interpolator = new OvershootInterpolator(5);
                    an_upDown.setInterpolator(interpolator);
                    an_upDown.setRepeatCount(Animation.INFINITE);
                    an_upDown.setRepeatMode(Animation.REVERSE);
                    an_upDown.setFillAfter(false);
                    // Seat ids 9 to 12 belong to buttons 1 to 4, the same ids added to the path
                    // squares when those tokens move.
                    if (movableSeat.getId() == 9) {
                        logDebug("_TEST MOVABLE KUKRI 1 " + movableSeats.toString());
                        // Any running animation is cleared first so that a bounce from an earlier
                        // call does not stay on the button.
                        if (diceButtonSeat2Value1.getAnimation() != null) diceButtonSeat2Value1.clearAnimation();
                        // Posted to the button's queue, so the bounce starts after this method
                        // returns and the new background is already set.
                        diceButtonSeat2Value1.post(() -> {
                            diceButtonSeat2Value1.startAnimation(an_upDown);
                            diceButtonSeat2Value1.bringToFront();
                        });
                    }
                    if (movableSeat.getId() == 10) {
                        logDebug("_TEST MOVABLE KUKRI 2 " + movableSeats.toString());
                        if (diceButtonSeat2Value2.getAnimation() != null) diceButtonSeat2Value2.clearAnimation();
                        diceButtonSeat2Value2.post(() -> {
                            diceButtonSeat2Value2.startAnimation(an_upDown);
                            diceButtonSeat2Value2.bringToFront();
                        });
                    }
                    if (movableSeat.getId() == 11) {
                        logDebug("_TEST MOVABLE KUKRI 3 " + movableSeats.toString());
                        if (diceButtonSeat2Value3.getAnimation() != null) diceButtonSeat2Value3.clearAnimation();
                        diceButtonSeat2Value3.post(() -> {
                            diceButtonSeat2Value3.startAnimation(an_upDown);
                            diceButtonSeat2Value3.bringToFront();
                        });
                    }
                    if (movableSeat.getId() == 12) {
                        logDebug("_TEST MOVABLE KUKRI 4 " + movableSeats.toString());
                        if (diceButtonSeat2Value4.getAnimation() != null) diceButtonSeat2Value4.clearAnimation();
                        diceButtonSeat2Value4.post(() -> {
                            diceButtonSeat2Value4.startAnimation(an_upDown);
                            diceButtonSeat2Value4.bringToFront();
                        });
                    }
                }
            }

            // no token can move: hand the turn over right away
            if (movableSeats.size() == 0) {
                finishPlayerTurn(300);
            }

        }


    }

}
