/*
 * Handles taps and highlighting for the four bottom tokens of a board game screen. bindTokenClicks
 * clears every token listener, and when side is 300 it sets one handler per token. Each handler
 * checks the current dice value, moves that token's PlayerSeat along bottomPath, updates the path
 * nodes' player lists, starts animateMove, reports the move and any single occupant found on the
 * landing node through AnalyticsLogger, and calls finishPlayerTurn. After binding, it highlights
 * and bobs every token whose canKukriMove accepts the dice value, and ends the turn at once when
 * none can. All handlers share kukris, the path lists and lastMoveTime, so a move made through one
 * token changes what the other tokens see.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PlayerSeat;
import unnamed.AnalyticsLogger;

/**
 * Game state is kept in public fields, so the four click handlers and the highlight pass below all
 * read and write the same token, path and timing data.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {


  /* ------------------------------------------------------------------
   * FIELDS
   * ------------------------------------------------------------------ */
  public final PlayerSeat[] kukris = new PlayerSeat[4];

  public ImageView boardImage;
  /**
   * Button n is driven by kukris[n-1] and registers player id 8+n on path nodes (9, 10, 11, 12);
   * the highlight pass maps seat ids back to buttons with the same numbering.
   */
  public Button bottomPiece1, bottomPiece2, bottomPiece3, bottomPiece4;

  /**
   * Start coordinates for pieces 2 and 3. They are passed to animateMove as both the source point
   * and the return spot when a 6 brings a token onto the path.
   */
  public int bottomPiece2X = 104;
  public int bottomPiece2Y = 470;
  public int bottomPiece3X = 180;
  public int bottomPiece3Y = 470;

  /**
   * boardSize is passed as piece 1's start X, paired with bottomPiece1Y, so changing it also moves
   * where that token starts.
   */
  public int boardSize   = 104;
  public int bottomPiece1Y = 546;

  /**
   * Start coordinates for piece 4, used the same way as the piece 2 and 3 values above.
   */
  public int bottomPiece4X = 180;
  public int bottomPiece4Y = 546;
  public int boardHeight  = 104;

  /**
   * Written into each token's existing layout params just before a normal step.
   */
  public int tokenWidth  = 40;
  public int tokenHeight = 70;

  /**
   * bottomPath is indexed by a token's current position. The other three lists are searched with
   * indexOf for the landing node, so a match depends on PathNode equality, and the players of each
   * matching node are gathered for capture reporting.
   */
  public ArrayList<PathNode> bottomPath;
  public ArrayList<PathNode> topPlayers;
  public ArrayList<PathNode> fourPathNodes;
  public ArrayList<PathNode> bottomPlayers;

  public boolean isAnimating = false;
  /**
   * Holds only the most recently started highlight drawable, because each movable token overwrites
   * it in turn.
   */
  public AnimationDrawable diceAnimation;

  public float totalTimeMs = 45000;
  public Timer turnTimer;
  public String gameTableCode;

  // HELPERS
  public ConnectingDialog boardHelper;

  // TEXT VIEWS
  public TextView statusText2;

  public LottieAnimationView winAnimation;

  public float dragOffsetX = 0;
  public float angleOffset = 0;
  public int selectedIndex = -1;
  /**
   * Time stamp shared by all four handlers. A tap on any token within 400 ms of the last accepted
   * tap on any token is ignored.
   */
  public long lastMoveTime = 0;
  public int lastSeatIndex = 0;

  // KUKRIS
  public void bindTokenClicks(int side) {

    // REMOVE EXISTING TOUCH
    bottomPiece1.setOnClickListener(null);
    bottomPiece2.setOnClickListener(null);
    bottomPiece3.setOnClickListener(null);
    bottomPiece4.setOnClickListener(null);

    // position is computed once and captured by every lambda below. getDiceValue(position) is read
    // again at each click, so the handlers always see the dice value current at tap time.
    int position = getSeatForTimerValue(side);

    // Only side 300 binds new listeners. For any other side the four listeners just cleared stay
    // null, and no token is highlighted and no turn is finished here.
    if (side == 300) {

      // BOTTOM
      bottomPiece1.setOnClickListener(v -> {

        // A token that has reached home, or cannot move by the current roll, ignores the tap
        // silently: no toast, no lastMoveTime update and no turn change.
        if (!this.kukris[0].isReachHome() && this.kukris[0].canKukriMove(getDiceValue(position))) {

          logDebug("UNDO DELAY TIME -1 ");

          // --------------------SECURE FROM MULTIPLE CLICK ----------------------
          if (SystemClock.elapsedRealtime() - lastMoveTime < 400) {
            // Taps closer than 400 ms are dropped. For example, with a last tap at 10,000 ms, a
            // tap at 10,300 gives 300 < 400 and returns, while a tap at 10,450 gives 450 and
            // passes.
            return;
          }

          // The stamp is set before the move is tried, so even a tap that ends in the "need a 6"
          // toast below starts a new 400 ms window.
          lastMoveTime = SystemClock.elapsedRealtime();
          // ------------------------------------------------------------------------

          // START FROM ZERO
          if (!this.kukris[0].getIsMoved()) {
            // A token that has not yet moved can only enter the path on a 6. A roll of 5, for
            // example, shows the toast and returns without finishing the turn, so the player can
            // still choose another token.
            if (getDiceValue(position) == 6) {
              // Entry always lands on bottomPath index 1. The node receives id 9 before the
              // animation starts.
              this.kukris[0].setCurrentPosition(1);
              bottomPath.get(1).addPlayer(9);
              // For an entry move, animateMove receives the home coordinates in both coordinate
              // slots and true; normal steps pass old and new indices and false instead.
              animateMove(bottomPiece1, boardSize, bottomPiece1Y, bottomPath, true, boardSize, bottomPiece1Y, 300);

              JSONObject params = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                // The check runs after this token's addPlayer, so the landing node's list already
                // counts it. The node is examined only when it is flagged by isCanKill and its
                // list holds exactly one id. It is then looked up in all three other lists and the
                // players of every match are gathered.
                if (bottomPath.get(1).isCanKill() && bottomPath.get(1).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(1));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(1));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(1));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 1 => " + arrayList.toString());
                // Exactly one gathered id sets wk true, with okukari from toDieIndex and osi from
                // getSeatForPosition. Zero, or two or more, gathered ids send only wk false.
                if (arrayList.size() == 1) {
                  params.put("wk", true);
                  params.put("okukari", toDieIndex(arrayList.get(0)));
                  params.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params.put("wk", false);

                // kukari is the token's slot in kukris (0 to 3), sent with the event name "MUK".
                params.put("kukari", 0);
                AnalyticsLogger.send(params, "MUK");
              } catch (JSONException e) {
                // A JSON failure is only logged. The path state and animation have already been
                // changed, and the turn still ends below.
                ErrorLogger.logException(e);
              }

            } else {
              Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
              return;
            }
          } else {

            // ---------- BUILD FROM PREV STATE
            int oPos = this.kukris[0].getCurrentPosition();
            // For example, a token at 5 with a roll of 4 targets index 9 of bottomPath.
            int newPos = oPos + getDiceValue(position);

            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) bottomPiece1.getLayoutParams();
            // The token size is written into the existing params object; no new LayoutParams is
            // created here.
            params.width = tokenWidth;
            params.height = tokenHeight;


            // The view is snapped to the recorded old node before any move is animated, and this
            // happens even if the move below is rejected.
            bottomPiece1.setX(bottomPath.get(oPos).getX());
            bottomPiece1.setY(bottomPath.get(oPos).getY());

            // The target must be a valid bottomPath index. With 10 nodes, a token at 7 rolling 3
            // gives 10, which is not < 10, so no player list, position or animation changes.
            if (newPos < bottomPath.size()) {
              // removePlayer runs before arrangeKukriAtSamePlace, so at that call the old node's
              // list no longer holds id 9.
              bottomPath.get(oPos).removePlayer(9);
              bottomPath.get(newPos).addPlayer(9);

              this.kukris[0].setCurrentPosition(newPos);
              arrangeKukriAtSamePlace(300, oPos, true);
              // For a normal step, animateMove receives old and new path indices and false, with
              // piece 1's home coordinates.
              animateMove(bottomPiece1, oPos, newPos, bottomPath, false, boardSize, bottomPiece1Y, 300);

              JSONObject params1 = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                // The same single-occupant capture check as on entry, applied to the landing node
                // after id 9 was added.
                if (bottomPath.get(newPos).isCanKill() && bottomPath.get(newPos).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(newPos));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(newPos));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(newPos));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 1 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params1.put("wk", true);
                  params1.put("okukari", toDieIndex(arrayList.get(0)));
                  params1.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params1.put("wk", false);

                params1.put("kukari", 0);
                AnalyticsLogger.send(params1, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }
            }
          }

          // For piece 1 the turn ends after both branches, including a roll that overshoots
          // bottomPath and moves nothing. Only the "need a 6" toast return skips it.
          finishPlayerTurn(300);

        }
      });

      bottomPiece2.setOnClickListener(v -> {

        // The same gate for kukris[1], whose path id is 10.
        if (!this.kukris[1].isReachHome() && this.kukris[1].canKukriMove(getDiceValue(position))) {

          // --------------------SECURE FROM MULTIPLE CLICK ----------------------
          if (SystemClock.elapsedRealtime() - lastMoveTime < 400) {
            return;
          }

          // This stamp is shared with the other tokens, so a quick tap here also blocks them for
          // 400 ms.
          lastMoveTime = SystemClock.elapsedRealtime();
          // ------------------------------------------------------------------------

          logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 2 ::::: " + this.kukris[1].isReachHome() + " " + !this.kukris[1].canKukriMove(getDiceValue(position)) + " " + this.kukris[1].toString());

          if (!this.kukris[1].getIsMoved()) {

            // Entry on a 6 puts id 10 on node 1 before the animation runs.
            if (getDiceValue(position) == 6) {
              this.kukris[1].setCurrentPosition(1);
              bottomPath.get(1).addPlayer(10);
              // Piece 2 starts and returns at bottomPiece2X and bottomPiece2Y.
              animateMove(bottomPiece2, bottomPiece2X, bottomPiece2Y, bottomPath, true, bottomPiece2X, bottomPiece2Y, 300);

              JSONObject params = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(1).isCanKill() && bottomPath.get(1).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(1));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(1));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(1));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 2 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params.put("wk", true);
                  params.put("okukari", toDieIndex(arrayList.get(0)));
                  params.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params.put("wk", false);

                // Slot index 1 identifies this token in the "MUK" event.
                params.put("kukari", 1);
                AnalyticsLogger.send(params, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

              // In this handler each branch calls finishPlayerTurn itself, rather than one shared
              // call after the branches.
              finishPlayerTurn(300);

            } else {

              Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
              return;
            }
          } else {

            // --------- BUILD FROM OLD STATE
            int oPos = this.kukris[1].getCurrentPosition();
            int newP = oPos + getDiceValue(position);

            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) bottomPiece2.getLayoutParams();
            params.width = tokenWidth;
            params.height = tokenHeight;

            bottomPiece2.setX(bottomPath.get(oPos).getX());
            bottomPiece2.setY(bottomPath.get(oPos).getY());

            // When the roll overshoots bottomPath, this handler returns without calling
            // finishPlayerTurn. The turn is left open, unlike in the handlers for pieces 1, 3 and
            // 4.
            if (newP < bottomPath.size()) {
              bottomPath.get(oPos).removePlayer(10);
              bottomPath.get(newP).addPlayer(10);

              this.kukris[1].setCurrentPosition(newP);
              // Called after id 10 leaves the old node, with the same arguments the other tokens
              // use.
              arrangeKukriAtSamePlace(300, oPos, true);
              animateMove(bottomPiece2, oPos, newP, bottomPath, false, bottomPiece2X, bottomPiece2Y, 300);

              JSONObject params1 = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(newP).isCanKill() && bottomPath.get(newP).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(newP));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(newP));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(newP));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 2 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params1.put("wk", true);
                  params1.put("okukari", toDieIndex(arrayList.get(0)));
                  params1.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params1.put("wk", false);

                params1.put("kukari", 1);
                AnalyticsLogger.send(params1, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

              // Reached only after a step that fits on the path.
              finishPlayerTurn(300);

            }
          }

        }
      });

      bottomPiece3.setOnClickListener(v -> {

        // The same gate for kukris[2], whose path id is 11.
        if (!this.kukris[2].isReachHome() && this.kukris[2].canKukriMove(getDiceValue(position))) {

          // --------------------SECURE FROM MULTIPLE CLICK ----------------------
          if (SystemClock.elapsedRealtime() - lastMoveTime < 400) {
            return;
          }

          lastMoveTime = SystemClock.elapsedRealtime();
          // ------------------------------------------------------------------------

          logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 3 ::::: " + this.kukris[2].isReachHome() + " " + !this.kukris[2].canKukriMove(getDiceValue(position)) + " " + this.kukris[2].toString());

          if (!this.kukris[2].getIsMoved()) {
            if (getDiceValue(position) == 6) {
              this.kukris[2].setCurrentPosition(1);
              // Entry places id 11 on node 1 before the start animation.
              bottomPath.get(1).addPlayer(11);
              animateMove(bottomPiece3, bottomPiece3X, bottomPiece3Y, bottomPath, true, bottomPiece3X, bottomPiece3Y, 300);

              JSONObject params = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(1).isCanKill() && bottomPath.get(1).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(1));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(1));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(1));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 3 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params.put("wk", true);
                  params.put("okukari", toDieIndex(arrayList.get(0)));
                  params.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params.put("wk", false);

                // Slot index 2 identifies this token in the "MUK" event.
                params.put("kukari", 2);
                AnalyticsLogger.send(params, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

              finishPlayerTurn(300);

            } else {
              Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
              return;
            }
          } else {
            int oPos = this.kukris[2].getCurrentPosition();
            int newP = oPos + getDiceValue(position);

            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) bottomPiece3.getLayoutParams();
            params.width = tokenWidth;
            params.height = tokenHeight;

            bottomPiece3.setX(bottomPath.get(oPos).getX());
            bottomPiece3.setY(bottomPath.get(oPos).getY());

            // An overshooting roll skips the state change, but the turn still ends at the
            // finishPlayerTurn call after this block.
            if (newP < bottomPath.size()) {
              bottomPath.get(oPos).removePlayer(11);
              bottomPath.get(newP).addPlayer(11);

              this.kukris[2].setCurrentPosition(newP);
              // Called with the old index after id 11 has been removed from that node.
              arrangeKukriAtSamePlace(300, oPos, true);
              animateMove(bottomPiece3, oPos, newP, bottomPath, false, bottomPiece3X, bottomPiece3Y, 300);

              JSONObject params1 = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(newP).isCanKill() && bottomPath.get(newP).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(newP));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(newP));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(newP));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 3 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params1.put("wk", true);
                  params1.put("okukari", toDieIndex(arrayList.get(0)));
                  params1.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params1.put("wk", false);

                params1.put("kukari", 2);
                AnalyticsLogger.send(params1, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

            }

            // Runs for both a completed step and an overshoot, as in piece 1's handler.
            finishPlayerTurn(300);
          }

        }
      });

      bottomPiece4.setOnClickListener(v -> {

        // The same gate for kukris[3], whose path id is 12.
        if (!this.kukris[3].isReachHome() && this.kukris[3].canKukriMove(getDiceValue(position))) {

          // --------------------SECURE FROM MULTIPLE CLICK ----------------------
          if (SystemClock.elapsedRealtime() - lastMoveTime < 400) {
            return;
          }

          lastMoveTime = SystemClock.elapsedRealtime();
          // ------------------------------------------------------------------------

          logDebug("KUKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK 4 ::::: " + this.kukris[3].isReachHome() + " " + !this.kukris[3].canKukriMove(getDiceValue(position)) + " " + this.kukris[3].toString());

          if (!this.kukris[3].getIsMoved()) {

            if (getDiceValue(position) == 6) {
              // Here animateMove is called before setCurrentPosition and addPlayer. The other
              // three handlers update state first, so this order matters if animateMove reads the
              // seat or node.
              animateMove(bottomPiece4, bottomPiece4X, bottomPiece4Y, bottomPath, true, bottomPiece4X, bottomPiece4Y, 300);
              this.kukris[3].setCurrentPosition(1);
              bottomPath.get(1).addPlayer(12);

              JSONObject params = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(1).isCanKill() && bottomPath.get(1).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(1));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(1));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(1));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 4 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params.put("wk", true);
                  params.put("okukari", toDieIndex(arrayList.get(0)));
                  params.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params.put("wk", false);

                // Slot index 3 identifies this token in the "MUK" event.
                params.put("kukari", 3);
                AnalyticsLogger.send(params, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

              finishPlayerTurn(300);

            } else {
              Toast.makeText(getApplicationContext(), "You can not move token until you get 6.", Toast.LENGTH_SHORT).show();
              return;
            }
          } else {

            int oPos = this.kukris[3].getCurrentPosition();
            int newP = oPos + getDiceValue(position);

            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) bottomPiece4.getLayoutParams();
            params.width = tokenWidth;
            params.height = tokenHeight;

            bottomPiece4.setX(bottomPath.get(oPos).getX());
            bottomPiece4.setY(bottomPath.get(oPos).getY());

            // The same bounds rule: the target index must be below bottomPath.size().
            if (newP < bottomPath.size()) {
              bottomPath.get(oPos).removePlayer(12);
              bottomPath.get(newP).addPlayer(12);

              this.kukris[3].setCurrentPosition(newP);
              // Called with the old index after id 12 has been removed from that node.
              arrangeKukriAtSamePlace(300, oPos, true);
              animateMove(bottomPiece4, oPos, newP, bottomPath, false, bottomPiece4X, bottomPiece4Y, 300);

              JSONObject params1 = new JSONObject();

              try {
                ArrayList<Integer> arrayList = new ArrayList<>();

                if (bottomPath.get(newP).isCanKill() && bottomPath.get(newP).getPlayers().size() == 1) {
                  int index1 = topPlayers.indexOf(bottomPath.get(newP));
                  if (index1 != -1) {
                    arrayList.addAll(topPlayers.get(index1).getPlayers());
                  }

                  int index2 = bottomPlayers.indexOf(bottomPath.get(newP));
                  if (index2 != -1) {
                    arrayList.addAll(bottomPlayers.get(index2).getPlayers());
                  }

                  int index3 = fourPathNodes.indexOf(bottomPath.get(newP));
                  if (index3 != -1) {
                    arrayList.addAll(fourPathNodes.get(index3).getPlayers());
                  }
                }

                logDebug("CHECK KILLED KUKRI : ONE 4 => " + arrayList.toString());
                if (arrayList.size() == 1) {
                  params1.put("wk", true);
                  params1.put("okukari", toDieIndex(arrayList.get(0)));
                  params1.put("osi", getSeatForPosition(arrayList.get(0)));
                } else
                  params1.put("wk", false);

                params1.put("kukari", 3);
                AnalyticsLogger.send(params1, "MUK");
              } catch (JSONException e) {
                ErrorLogger.logException(e);
              }

            }

            // Ends the turn whether or not the step fit on the path.
            finishPlayerTurn(300);
          }

        }
      });

      // -------------- COLLECT MOVABLE KUKRIS
      ArrayList<PlayerSeat> arrayOfKukkri = new ArrayList<>();

      // Each token is checked in its own try block. A failure on one token, such as its background
      // not casting to AnimationDrawable, is logged and the remaining tokens are still checked.
      try {

        // This uses only canKukriMove with the current roll; the isReachHome test used in the
        // click handlers is not applied here.
        if (this.kukris[0].canKukriMove(getDiceValue(position))) {
          arrayOfKukkri.add(this.kukris[0]);

          // The selected-state drawable replaces the token's background, and its frame animation
          // is started from that background.
          bottomPiece1.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
          // diceAnimation is overwritten for each movable token, so afterwards it refers to the
          // last one highlighted.
          diceAnimation = (AnimationDrawable) bottomPiece1.getBackground();
          diceAnimation.start();
          // Raised above other views so a highlighted token is not hidden under a token sharing
          // its spot.
          bottomPiece1.bringToFront();
        }

      } catch (Exception e) {
        ErrorLogger.logException(e);
      }

      try {

        // The same test for the second token, using the same dice value.
        if (this.kukris[1].canKukriMove(getDiceValue(position))) {
          arrayOfKukkri.add(this.kukris[1]);

          bottomPiece2.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
          diceAnimation = (AnimationDrawable) bottomPiece2.getBackground();
          diceAnimation.start();
          bottomPiece2.bringToFront();
        }

      } catch (Exception e) {
        ErrorLogger.logException(e);
      }

      try {

        // The same test for the third token.
        if (this.kukris[2].canKukriMove(getDiceValue(position))) {
          arrayOfKukkri.add(this.kukris[2]);

          bottomPiece3.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
          diceAnimation = (AnimationDrawable) bottomPiece3.getBackground();
          diceAnimation.start();
          bottomPiece3.bringToFront();
        }

      } catch (Exception e) {
        ErrorLogger.logException(e);
      }

      try {

        // The same test for the fourth token.
        if (this.kukris[3].canKukriMove(getDiceValue(position))) {
          arrayOfKukkri.add(this.kukris[3]);
          bottomPiece4.setBackgroundResource(com.bros.block.R.drawable.one_seletced_anim);
          diceAnimation = (AnimationDrawable) bottomPiece4.getBackground();
          diceAnimation.start();
          bottomPiece4.bringToFront();
        }

      } catch (Exception e) {
        ErrorLogger.logException(e);
      }

      // The list is used both to pick which views bob and to decide below whether the turn ends
      // immediately.
      logDebug("MOVABLE KUKRIs FOR PLAYER arrayOf([POSITION, ID]) => " + arrayOfKukkri.toString());
      if (arrayOfKukkri.size() > 0) {
        for (PlayerSeat seat : arrayOfKukkri) {
          // A new animation is built for each seat. It moves the token up by scaleWidth(-7) and
          // back over 300 ms, with overshoot tension 5, repeating in reverse forever until
          // cleared.
          TranslateAnimation up = new TranslateAnimation(0, 0, 0, scaleWidth(-7));
          up.setDuration(300);
          up.setInterpolator(new OvershootInterpolator(5));
          up.setRepeatCount(Animation.INFINITE);
          up.setRepeatMode(Animation.REVERSE);
          up.setFillAfter(false);

          // Seat ids 9 to 12 are mapped back to bottomPiece1 to bottomPiece4. Any running
          // animation is cleared before the bob starts.
          if (seat.getId() == 9) {
            logDebug("_TEST MOVABLE KUKRI 1 " + arrayOfKukkri.toString());
            if (bottomPiece1.getAnimation() != null) {
              bottomPiece1.clearAnimation();
            }

            // post defers the start to the view's message queue, after the background change above
            // has been applied.
            bottomPiece1.post(() -> {
              bottomPiece1.startAnimation(up);
              bottomPiece1.bringToFront();
            });
          }

          // The same handling for the second token.
          if (seat.getId() == 10) {
            logDebug("_TEST MOVABLE KUKRI 2 " + arrayOfKukkri.toString());
            if (bottomPiece2.getAnimation() != null) {
              bottomPiece2.clearAnimation();
            }

            bottomPiece2.post(() -> {
              bottomPiece2.startAnimation(up);
              bottomPiece2.bringToFront();
            });
          }
          // The same handling for the third token.
          if (seat.getId() == 11) {
            logDebug("_TEST MOVABLE KUKRI 3 " + arrayOfKukkri.toString());
            if (bottomPiece3.getAnimation() != null) {
              bottomPiece3.clearAnimation();
            }

            bottomPiece3.post(() -> {
              bottomPiece3.startAnimation(up);
              bottomPiece3.bringToFront();
            });
          }
          // The same handling for the fourth token.
          if (seat.getId() == 12) {
            logDebug("_TEST MOVABLE KUKRI 4 " + arrayOfKukkri.toString());
            if (bottomPiece4.getAnimation() != null) {
              bottomPiece4.clearAnimation();
            }

            bottomPiece4.post(() -> {
              bottomPiece4.startAnimation(up);
              bottomPiece4.bringToFront();
            });
          }
        }
      }

      // When no token can use the roll, the turn ends at once without waiting for a tap, while the
      // listeners bound above stay in place.
      if (arrayOfKukkri.size() == 0) {
        finishPlayerTurn(300);
      }

    }
  }

}
