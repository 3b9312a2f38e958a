/*
 * Renders a four-seat board game screen from server JSON: it fills each seat's name, avatar and
 * turn count, and places every piece view either on its colour's path or at that colour's fixed
 * start-area coordinates. The four seat index fields decide which colour a server seat number maps
 * to, and both showPlayers and movePieces route on them, so they must be set before either runs.
 * Each colour keeps four PlayerSeat objects, four piece views, a PathNode list and four home
 * markers that movePieces updates together. Socket reconnects can replay the join step while
 * awaitingGti is still set, and finish releases the shared GameManager.
 */
package in.cyritro.core;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameSocketListener;
import unnamed.GameEventListener;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;

/**
 * Acts as click listener and game event listener for its own views; board state lives in the
 * parallel per-colour arrays and lists declared below, all of them indexed by piece number 0 to 3.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * Shared image loader, used by showPlayers to fetch each player's avatar into the seat's
     * ImageView while that seat's progress bar is passed along with it.
     */
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Piece state for the seat matched by yellowSeatIndex; element i tracks the same piece that
     * bottomPiece(i+1) draws, and movePieces reads isReachHome on it right after setting the
     * position.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];

    /**
     * Piece state for the seat matched by bluePlayerIndex, paired index for index with
     * bottomRowButton1 to bottomRowButton4.
     */
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    /**
     * Piece state for the seat matched by redSeatIndex, paired index for index with seat1Button to
     * seat4Button.
     */
    public final PlayerSeat[] redPieces = new PlayerSeat[4];

    /**
     * Piece state for the seat matched by greenSeatIndex, paired with baseButton0, baseButton1,
     * baseButton2 and then actionButton2 for the fourth piece.
     */
    public final PlayerSeat[] basePieces = new PlayerSeat[4];

    /**
     * Avatar views keyed by the same seat codes that showPlayers passes to setUpPlayers: 300
     * yellow, 200 green, 400 blue, 100 red.
     */
    public ImageView avatarSeat300;
    public ImageView avatarSeat200;
    public ImageView avatarSeat400;
    public ImageView avatarSeat100;
    public ImageView bottomRightSeatView;
    public ImageView blueInviteIcon;
    public ImageView coinImage;

    public RelativeLayout blueInviteLayout;

    /**
     * Views drawn for the blue seat's four pieces, moved with setX and setY onto bluePath nodes or
     * onto the bottomSeat margin coordinates.
     */
    public Button bottomRowButton1;
    public Button bottomRowButton2;
    public Button bottomRowButton3;
    public Button bottomRowButton4;

    /**
     * Views for the green seat's pieces; the fourth green piece is drawn by actionButton2, not by
     * a fourth baseButton.
     */
    public Button baseButton0;
    public Button baseButton1;
    public Button baseButton2;
    public Button actionButton2;

    /**
     * Views for the red seat's four pieces.
     */
    public Button seat1Button;
    public Button seat2Button;
    public Button seat3Button;
    public Button seat4Button;

    /**
     * Views for the yellow seat's four pieces.
     */
    public Button bottomPiece1;
    public Button bottomPiece2;
    public Button bottomPiece3;
    public Button bottomPiece4;

    /**
     * Board squares for each colour; movePieces reads a node at index value + 1 for a server
     * position value, so index 0 is never reached from a non-negative position.
     */
    public ArrayList<PathNode> redPath;
    public ArrayList<PathNode> greenPath;
    public ArrayList<PathNode> bluePath;
    public ArrayList<PathNode> yellowPath;

    public TextView hintLabel;
    public TextView blueInviteText;
    public TextView redLabel;

    public TextView bottomRightLabel;
    public TextView bottomRightPointsLabel;

    public TextView bottomLabel;
    public TextView bottomLeftLabel;
    public ProgressBar bottomLeftIconProgress;
    public ImageView bottomIcon;

    public TextView bestScoreText;
    public ProgressBar bottomRightProgress;
    public TextView bottomRightDiceNumber;

    public ImageView diceImage;

    public ConstraintLayout rootLayout;
    public FrameLayout boardFrame;
    public FrameLayout boardFrame2;
    public LottieAnimationView confettiAnimation;
    public LottieAnimationView winAnimation;
    public ProgressBar blueProgress;
    public ProgressBar loadingBar;
    public CircularProgress turnTimer2;

    public final GameManager gameSession = GameManager.getInstance();
    public TextView messageText;
    /**
     * Marks which seat numbers showPlayers has filled; it is indexed by the seat index fields, so
     * those must stay in 0 to 3.
     */
    public final boolean[] seatOccupied = new boolean[4];
    public ConnectingDialog boardHelper;
    public GameSocketListener boardUpdater;
    /**
     * Fixed pixel coordinates, passed straight to setX and setY, for red pieces sitting in their
     * start area; lowerStart goes to piece 0, lowerHome to piece 1, lowerExit to piece 2 and
     * lowerEnd to piece 3.
     */
    public int lowerHomeX = 498;
    public int lowerHomeY = 72;

    public int lowerExitX = 576;
    public int lowerExitY = 72;

    public int lowerStartX = 498;
    public int lowerStartY = 148;
    public int lowerEndX = 576;
    public int lowerEndY = 148;
    /**
     * Start-area coordinates for green pieces: leftPiece1 for piece 0, leftPiece2 for piece 1,
     * leftEnd for piece 2 and leftPiece4 for piece 3.
     */
    public int leftPiece2X = 498;
    public int leftPiece2Y = 470;
    public int leftEndX = 576;
    public int leftEndY = 470;
    public int leftPiece1X = 498;
    public int leftPiece1Y = 546;

    public int leftPiece4X = 576;

    public int leftPiece4Y = 546;

    /**
     * Start-area coordinates for yellow pieces, used in matching order, bottomPiece1X/Y for piece
     * 0 through bottomPiece4X/Y for piece 3.
     */
    public int bottomPiece2X = 104;
    public int bottomPiece2Y = 470;
    public int bottomPiece3X = 180;
    public int bottomPiece3Y = 470;
    public int bottomPiece1X = 104;
    public int bottomPiece1Y = 546;
    public int bottomPiece4X = 180;
    public int bottomPiece4Y = 546;
    /**
     * Start-area coordinates for blue pieces, used out of numeric order: piece 0 takes
     * bottomSeat1, piece 1 bottomSeat4, piece 2 bottomSeat3 and piece 3 bottomSeat2.
     */
    public int bottomSeat4LeftMargin = 104;
    public int bottomSeat4TopMargin = 72;
    public int bottomSeat3LeftMargin = 180;
    public int bottomSeat3TopMargin = 72;
    public int bottomSeat1LeftMargin = 104;
    public int bottomSeat1TopMargin = 150;
    public int bottomSeat2LeftMargin = 180;
    public int bottomSeat2TopMargin = 150;
    /**
     * Server seat number for each colour; all start at 0, so until they are assigned every
     * comparison matches the first colour tested (yellow) and the other branches are skipped.
     */
    public int yellowSeatIndex = 0;
    public int greenSeatIndex = 0;
    public int redSeatIndex = 0;
    public int bluePlayerIndex = 0;
    /**
     * Home markers per colour; movePieces gives the first homeCount entries the colour's drawable,
     * so with two pieces home elements 0 and 1 are painted whichever pieces got there.
     */
    public final ImageView[] bottomMarkers = new ImageView[4];
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] redHomeIcons = new ImageView[4];
    public final ImageView[] greenHomeImages = new ImageView[4];
    /**
     * Turn count per server seat number, taken from ui.TCount; a later entry for the same seat
     * replaces the earlier value.
     */
    public final Map<Integer,Integer> seatTurnCounts = new HashMap<>();
    /**
     * Starts true; while it is still true, onSocketConnected replays handleIntentData.
     */
    public boolean awaitingGti = true;

    /**
     * Walks the players array once per entry, skipping any entry with no "ui" object, and fills
     * the matching colour's name label, visibility flags, avatar and seatOccupied slot. Seat match
     * order is yellow, red, blue, green, and the first equal index wins, so two colours sharing an
     * index only show the first. A malformed entry only loses itself, since the JSONException is
     * caught inside the loop and the next entry still runs.
     */
    public final void showPlayers(JSONArray array){
        logMessage("PLAYERS : " + array +"");
        for(int vi  =0;vi<array.length();vi++) {
            try {
                JSONObject jsonObject = array.getJSONObject(vi);
                logMessage("SIIIIIIIIIIIIIIIIZZZZZZZZZZEEEEEEEEEEE => " + array.length() + " " + jsonObject);
                // optJSONObject returns null rather than throwing when "ui" is missing or not an
                // object, which is what lets the null check skip such an entry quietly.
                JSONObject ui = jsonObject.optJSONObject("ui");
                if(ui != null) {
                    // getInt throws when "si" is missing or not numeric, jumping to the catch so
                    // that entry sets no turn count and shows nothing.
                    int si = jsonObject.getInt("si");
                    // optString yields an empty string for a missing key, so both picture fields
                    // reach pickPictureUrl even when absent and that helper chooses between them.
                    String pic = ui.optString("ppv1");
                    String pp = ui.optString("pp");
                    pic = DeviceUtils.pickPictureUrl(pic, pp);
                    logMessage("PROFILE PICTUREE GTI :: " + pic);
                    String name = ui.optString("un");
                    // optInt falls back to 0, so a player without TCount is still recorded with
                    // zero turns.
                    int count = ui.optInt("TCount");
                    name = gameSession.getDisplayName(name);
                    // Stored before the seat match, so a seat number that fits no colour still
                    // gets its turn count.
                    seatTurnCounts.put(si, count);
                    // Each colour branch follows the same steps: mark the seat occupied, call
                    // setUpPlayers with the colour's code, set the name, show the label, icons and
                    // progress bar, then start the avatar load.
                    if(si == yellowSeatIndex){
                        seatOccupied[yellowSeatIndex] = true;
                    setUpPlayers(300);
                    bottomLeftLabel.setText(name);
                    bottomLeftLabel.setVisibility(View.VISIBLE);
                    bottomIcon.setVisibility(View.VISIBLE);
                    bottomLabel.setVisibility(View.VISIBLE);
                    bottomLeftIconProgress.setVisibility(View.VISIBLE);
                    imageLoader.load(this,pic,avatarSeat300,bottomLeftIconProgress);

                    }
                    else if(si == redSeatIndex){
                        seatOccupied[redSeatIndex] = true;
                        setUpPlayers(100);
                        hintLabel.setText(name);
                        hintLabel.setVisibility(View.VISIBLE);
                        coinImage.setVisibility(View.VISIBLE);
                        redLabel.setVisibility(View.VISIBLE);
                        bottomRightProgress.setVisibility(View.VISIBLE);
                        imageLoader.load(this,pic,avatarSeat100,bottomRightProgress);

                    }else if(si == bluePlayerIndex) {
                        seatOccupied[bluePlayerIndex] = true;
                        setUpPlayers(400);
                    blueInviteText.setText(name);
                    blueInviteText.setVisibility(View.VISIBLE);
                    blueInviteIcon.setVisibility(View.VISIBLE);
                    bestScoreText.setVisibility(View.VISIBLE);
                    blueProgress.setVisibility(View.VISIBLE);
                    imageLoader.load(this,pic,avatarSeat400,blueProgress);
                }
                else if(si == greenSeatIndex){
                    seatOccupied[greenSeatIndex] = true;
                    setUpPlayers(200);
                    bottomRightLabel.setText(name);
                    bottomRightLabel.setVisibility(View.VISIBLE);
                    bottomRightSeatView.setVisibility(View.VISIBLE);
                    bottomRightPointsLabel.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    imageLoader.load(this,pic,avatarSeat200,loadingBar);

                }

                }
            } catch (JSONException e) {
                // Only logged, so the loop carries on with the remaining entries.
                ErrorLogger.log(e);
            }
        }

    }
    /**
     * The callback may arrive off the main thread, so the body is posted with runOnUiThread before
     * handleIntentData is called.
     */
    @Override
    public void onSocketConnected() {
        runOnUiThread(() -> {
            // Per the log text, the join is sent again when the connection comes up before the
            // expected table info; once awaitingGti is cleared a reconnect does nothing here.
            if (awaitingGti) {
                logMessage("posting table join event again as GTI was not arrived when socket was connected");
                handleIntentData();
            }
        });
    }
    /**
     * The activity finishes first and then the GameManager singleton is released; the null check
     * is defensive, since the field is final and set from getInstance at construction.
     */
    @Override
    public void finish() {
        super.finish();
        if(gameSession != null){

            gameSession.release();
        }
    }

    // A position of -1 means the piece is still in its starting area.
    public final void movePieces(JSONArray pieces,int seatIndex){
        // Branch order here is yellow, green, blue, red, unlike showPlayers, so if two seat
        // indexes coincide the colour picked can differ between the two methods.
        logMessage("Kukri path SeatIndex "+ yellowSeatIndex +" "+ bluePlayerIndex+" "+ redSeatIndex + " "+ greenSeatIndex );
        // Each colour branch runs the same pattern over up to four positions: a position value
        // maps to path node value + 1, the node records the piece id, the PlayerSeat gets value +
        // 1, and the view moves to the node's x and y.
        if(seatIndex == yellowSeatIndex) {

            logMessage("Kukri path of one : " + yellowPath.toString());
            // Reset on every call and counted only over this update, so the marker painting below
            // reflects how many pieces this message reports home.
            int homeCount = 0;
            for (int x = 0; x < pieces.length(); x++) {
                try {
                    // Each position is read inside its own try, so a bad entry or an out-of-range
                    // node is logged and the next piece is still placed.
                    int value = pieces.getInt(x);
                    logMessage("Kukri of : SI : " + seatIndex + " is AT : " + value + " " + x);
                    // Guards against positions at or past the path length; a value that fails it
                    // leaves that piece's view and state as they were.
                    if (value < yellowPath.size()) {

                        // Worked example: value 5 adds the piece to yellowPath index 6, sets
                        // position 6 and moves bottomPiece1 to that node's coordinates.
                        if (value != -1) {
                            if (x == 0) {
                                bottomPiece1.setVisibility(View.VISIBLE);

                                // Every piece has its own fixed id for addPlayer: yellow uses 9 to
                                // 12, green 5 to 8, blue 13 to 16 and red 1 to 4.
                                yellowPath.get(value+1).addPlayer(9);

                                // The position has to be set before isReachHome is read just
                                // below, since that check uses the PlayerSeat's state.
                                armPieces[0].setCurrentPosition(value+1);

                                bottomPiece1.setX(yellowPath.get(value+1).getX());
                                bottomPiece1.setY(yellowPath.get(value+1).getY());
                                // A piece counted as home is hidden instead of being left on its
                                // last node, and homeCount grows by one.
                                if (armPieces[0].isReachHome()) {
                                    homeCount++;
                                    bottomPiece1.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 1) {
                                bottomPiece2.setVisibility(View.VISIBLE);
                                yellowPath.get(value+1).addPlayer(10);
                                armPieces[1].setCurrentPosition(value+1);
                                bottomPiece2.setX(yellowPath.get(value+1).getX());
                                bottomPiece2.setY(yellowPath.get(value+1).getY());
                                if (armPieces[1].isReachHome()) {
                                    homeCount++;
                                    bottomPiece2.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 2) {
                                bottomPiece3.setVisibility(View.VISIBLE);

                                yellowPath.get(value+1).addPlayer(11);

                                armPieces[2].setCurrentPosition(value+1);
                                bottomPiece3.setX(yellowPath.get(value+1).getX());
                                bottomPiece3.setY(yellowPath.get(value+1).getY());

                                if (armPieces[2].isReachHome()) {
                                    homeCount++;
                                    bottomPiece3.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 3) {

                                bottomPiece4.setVisibility(View.VISIBLE);
                                yellowPath.get(value+1).addPlayer(12);

                                armPieces[3].setCurrentPosition(value+1);
                                bottomPiece4.setX(yellowPath.get(value+1).getX());
                                bottomPiece4.setY(yellowPath.get(value+1).getY());

                                if (armPieces[3].isReachHome()) {
                                    homeCount++;
                                    bottomPiece4.setVisibility(View.INVISIBLE);

                                }

                            }
                            logMessage("Kukri in Array : " + yellowPath.toString());
                        } else {
                            // Start-area branch: value is -1, so setCurrentPosition receives 0,
                            // nothing is added to any path node and the view goes to the colour's
                            // fixed start coordinates.
                            if (x == 0) {
                                bottomPiece1.setVisibility(View.VISIBLE);
                                armPieces[0].setCurrentPosition(value+1);
                                bottomPiece1.setX(bottomPiece1X);
                                bottomPiece1.setY(bottomPiece1Y);
                            } else if (x == 1) {
                                bottomPiece2.setVisibility(View.VISIBLE);
                                armPieces[1].setCurrentPosition(value+1);
                                bottomPiece2.setX(bottomPiece2X);
                                bottomPiece2.setY(bottomPiece2Y);
                            } else if (x == 2) {
                                bottomPiece3.setVisibility(View.VISIBLE);
                                armPieces[2].setCurrentPosition(value+1);
                                bottomPiece3.setX(bottomPiece3X);
                                bottomPiece3.setY(bottomPiece3Y);
                            } else if (x == 3) {
                                bottomPiece4.setVisibility(View.VISIBLE);

                                armPieces[3].setCurrentPosition(value+1);
                                bottomPiece4.setX(bottomPiece4X);
                                bottomPiece4.setY(bottomPiece4Y);
                            }

                        }
                    }
                }
                catch(Exception e){
                    // Logs and moves on, so one failed piece never blocks the rest of the array.
                    ErrorLogger.log(e);
                }
            }

            // Only markers 0 to homeCount - 1 get a drawable; homeCount is at most four because
            // there are four piece slots, which keeps indexes in range.
            for (int x = 0; x < homeCount; x++) {
                bottomMarkers[x].setBackgroundResource(R.drawable.destiny_yellow);
            }
        }else if(seatIndex== greenSeatIndex){
            int homeCount = 0;
            for (int x = 0; x < pieces.length(); x++) {
                try {
                    int value = pieces.getInt(x);
                    // Same bound as yellow; the check is against greenPath.size() while the read
                    // uses value + 1, and any exception from that read lands in the per-piece
                    // catch.
                    if (value < greenPath.size()) {
                        if (value != -1) {
                            if (x == 0) {

                                greenPath.get(value+1).addPlayer(5);

                                basePieces[0].setCurrentPosition(value+1);

                                baseButton0.setX(greenPath.get(value+1).getX());
                                baseButton0.setY(greenPath.get(value+1).getY());
                                baseButton0.setVisibility(View.VISIBLE);
                                if (basePieces[0].isReachHome()) {
                                    homeCount++;
                                    baseButton0.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 1) {

                                greenPath.get(value+1).addPlayer(6);
                                basePieces[1].setCurrentPosition(value+1);
                                baseButton1.setX(greenPath.get(value+1).getX());
                                baseButton1.setY(greenPath.get(value+1).getY());
                                baseButton1.setVisibility(View.VISIBLE);
                                if (basePieces[1].isReachHome()) {
                                    homeCount++;
                                    baseButton1.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 2) {
                                greenPath.get(value+1).addPlayer(7);
                                basePieces[2].setCurrentPosition(value+1);
                                baseButton2.setX(greenPath.get(value+1).getX());
                                baseButton2.setY(greenPath.get(value+1).getY());
                                baseButton2.setVisibility(View.VISIBLE);
                                if (basePieces[2].isReachHome()) {
                                    homeCount++;
                                    baseButton2.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 3) {
                                greenPath.get(value+1).addPlayer(8);
                                basePieces[3].setCurrentPosition(value+1);
                                actionButton2.setX(greenPath.get(value+1).getX());
                                actionButton2.setY(greenPath.get(value+1).getY());
                                actionButton2.setVisibility(View.VISIBLE);
                                if (basePieces[3].isReachHome()) {
                                    homeCount++;
                                    actionButton2.setVisibility(View.INVISIBLE);

                                }

                            }
                        } else {
                            // Green pieces in the start area go to the leftPiece and leftEnd
                            // coordinates, with setCurrentPosition given 0 from value + 1.
                            if (x == 0) {
                                basePieces[0].setCurrentPosition(value+1);

                                baseButton0.setX(leftPiece1X);
                                baseButton0.setY(leftPiece1Y);
                                baseButton0.setVisibility(View.VISIBLE);
                            } else if (x == 1) {
                                basePieces[1].setCurrentPosition(value+1);

                                baseButton1.setX(leftPiece2X);
                                baseButton1.setY(leftPiece2Y);
                                baseButton1.setVisibility(View.VISIBLE);
                            } else if (x == 2) {

                                basePieces[2].setCurrentPosition(value+1);
                                baseButton2.setX(leftEndX);
                                baseButton2.setY(leftEndY);
                                baseButton2.setVisibility(View.VISIBLE);

                            } else if (x == 3) {
                                basePieces[3].setCurrentPosition(value+1);

                                actionButton2.setX(leftPiece4X);
                                actionButton2.setY(leftPiece4Y);
                                actionButton2.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
                catch(Exception e){
                    ErrorLogger.log(e);
                }
            }

            for (int x = 0; x < homeCount; x++) {
                // Green home markers use greenHomeImages, filled from index 0 just like the other
                // colours.
                greenHomeImages[x].setBackgroundResource(R.drawable.destiny_green);
            }
        }
        else if(seatIndex== bluePlayerIndex){
            int homeCount = 0;
            for (int x = 0; x < pieces.length(); x++) {
                try {
                    int value = pieces.getInt(x);
                    if (value < bluePath.size()) {
                        if (value != -1) {
                            if (x == 0) {
                                // For example value 0 puts blue piece 0 on bluePath index 1 with
                                // position 1.
                                bluePath.get(value+1).addPlayer(13);
                                bluePieces[0].setCurrentPosition(value+1);

                                bottomRowButton1.setX(bluePath.get(value+1).getX());
                                bottomRowButton1.setY(bluePath.get(value+1).getY());
                                bottomRowButton1.setVisibility(View.VISIBLE);
                                if (bluePieces[0].isReachHome()) {
                                    homeCount++;
                                    bottomRowButton1.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 1) {
                                bluePath.get(value+1).addPlayer(14);
                                bluePieces[1].setCurrentPosition(value+1);
                                bottomRowButton2.setX(bluePath.get(value+1).getX());
                                bottomRowButton2.setY(bluePath.get(value+1).getY());
                                bottomRowButton2.setVisibility(View.VISIBLE);
                                if (bluePieces[1].isReachHome()) {
                                    homeCount++;
                                    bottomRowButton2.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 2) {
                                bluePath.get(value+1).addPlayer(15);
                                bluePieces[2].setCurrentPosition(value+1);
                                bottomRowButton3.setX(bluePath.get(value+1).getX());
                                bottomRowButton3.setY(bluePath.get(value+1).getY());
                                bottomRowButton3.setVisibility(View.VISIBLE);
                                if (bluePieces[2].isReachHome()) {
                                    homeCount++;
                                    bottomRowButton3.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 3) {
                                bluePath.get(value+1).addPlayer(16);
                                bluePieces[3].setCurrentPosition(value+1);
                                bottomRowButton4.setX(bluePath.get(value+1).getX());
                                bottomRowButton4.setY(bluePath.get(value+1).getY());
                                bottomRowButton4.setVisibility(View.VISIBLE);
                                if (bluePieces[3].isReachHome()) {
                                    homeCount++;
                                    bottomRowButton4.setVisibility(View.INVISIBLE);

                                }

                            }
                        } else {
                            // Start-area blue pieces use the bottomSeat margins in the cross order
                            // listed at those fields, not in piece order.
                            if (x == 0) {
                                bluePieces[0].setCurrentPosition(value+1);

                                bottomRowButton1.setX(bottomSeat1LeftMargin);
                                bottomRowButton1.setY(bottomSeat1TopMargin);
                                bottomRowButton1.setVisibility(View.VISIBLE);
                            } else if (x == 1) {
                                bluePieces[1].setCurrentPosition(value+1);

                                bottomRowButton2.setX(bottomSeat4LeftMargin);
                                bottomRowButton2.setY(bottomSeat4TopMargin);
                                bottomRowButton2.setVisibility(View.VISIBLE);
                            } else if (x == 2) {
                                bluePieces[2].setCurrentPosition(value+1);

                                bottomRowButton3.setX(bottomSeat3LeftMargin);
                                bottomRowButton3.setY(bottomSeat3TopMargin);
                                bottomRowButton3.setVisibility(View.VISIBLE);
                            } else if (x == 3) {

                                bluePieces[3].setCurrentPosition(value+1);
                                bottomRowButton4.setX(bottomSeat2LeftMargin);
                                bottomRowButton4.setY(bottomSeat2TopMargin);
                                bottomRowButton4.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
                catch(Exception e){
                    ErrorLogger.log(e);
                }
            }

            for (int x = 0; x < homeCount; x++) {
                // Painted with the blue destination drawable; a marker already painted by an
                // earlier update is not cleared here.
                blueHomeIcons[x].setBackgroundResource(R.drawable.destiny_blue);
            }
        }
        else if(seatIndex == redSeatIndex){
            int homeCount = 0;
            for (int x = 0; x < pieces.length(); x++) {
                try{

                    int value = pieces.getInt(x);
                    // Values below the list size pass here; for pieces 2 and 3 the inner size
                    // check then decides whether node, position and coordinates are updated at
                    // all.
                    if (value < redPath.size()) {
                        if (value != -1) {
                            if (x == 0) {

                                redPath.get(value+1).addPlayer(1);

                                redPieces[0].setCurrentPosition(value+1);

                                seat1Button.setX(redPath.get(value+1).getX());
                                seat1Button.setY(redPath.get(value+1).getY());
                                seat1Button.setVisibility(View.VISIBLE);
                                if (redPieces[0].isReachHome()) {
                                    homeCount++;
                                    seat1Button.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 1) {

                                redPath.get(value+1).addPlayer(2);
                                redPieces[1].setCurrentPosition(value+1);
                                seat2Button.setX(redPath.get(value+1).getX());
                                seat2Button.setY(redPath.get(value+1).getY());
                                seat2Button.setVisibility(View.VISIBLE);
                                if (redPieces[1].isReachHome()) {
                                    homeCount++;
                                    seat2Button.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 2) {
                                // When value + 1 equals redPath.size(), the node, position and
                                // coordinates stay unchanged, yet the view is still made visible
                                // and isReachHome is read from the earlier position.
                                if(redPath.size()>value+1) {
                                    try {
                                        // A nested try here means a failure inside this block is
                                        // logged without skipping the visibility and home check
                                        // that follow.
                                        redPath.get(value + 1).addPlayer(3);
                                        redPieces[2].setCurrentPosition(value + 1);
                                        seat3Button.setX(redPath.get(value + 1).getX());
                                        seat3Button.setY(redPath.get(value + 1).getY());
                                    } catch (Exception e) {
                                        ErrorLogger.log(e);
                                    }

                                }
                                // Runs whether or not the guarded block moved the piece, so the
                                // view is always shown before the home test.
                                seat3Button.setVisibility(View.VISIBLE);
                                if (redPieces[2].isReachHome()) {
                                    homeCount++;
                                    seat3Button.setVisibility(View.INVISIBLE);

                                }

                            } else if (x == 3) {
                                // Same index guard as piece 2 but without an inner try; an
                                // exception here goes to the outer per-piece catch and skips the
                                // visibility and home steps for this piece.
                                if(redPath.size()>value+1) {

                                    redPath.get(value + 1).addPlayer(4);

                                    redPieces[3].setCurrentPosition(value + 1);
                                    seat4Button.setX(redPath.get(value + 1).getX());
                                    seat4Button.setY(redPath.get(value + 1).getY());
                                }

                                // Shown before the home check, which may hide it again at once if
                                // this red piece counts as home.
                                seat4Button.setVisibility(View.VISIBLE);
                                if (redPieces[3].isReachHome()) {
                                    homeCount++;
                                    seat4Button.setVisibility(View.INVISIBLE);

                                }

                            }
                        } else {
                            // Red start-area pieces go to the lower coordinate pairs: piece 0
                            // lowerStart, piece 1 lowerHome, piece 2 lowerExit, piece 3 lowerEnd.
                            if (x == 0) {
                                redPieces[0].setCurrentPosition(value+1);

                                seat1Button.setX(lowerStartX);
                                seat1Button.setY(lowerStartY);
                                seat1Button.setVisibility(View.VISIBLE);
                            } else if (x == 1) {
                                redPieces[1].setCurrentPosition(value + 1);

                                seat2Button.setX(lowerHomeX);
                                seat2Button.setY(lowerHomeY);
                                seat2Button.setVisibility(View.VISIBLE);
                            } else if (x == 2) {
                                redPieces[2].setCurrentPosition(value+1);
                                seat3Button.setX(lowerExitX);
                                seat3Button.setY(lowerExitY);
                                seat3Button.setVisibility(View.VISIBLE);
                            } else if (x == 3) {
                                redPieces[3].setCurrentPosition(value + 1);

                                seat4Button.setX(lowerEndX);
                                seat4Button.setY(lowerEndY);
                                seat4Button.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
                catch(Exception e){
                    ErrorLogger.log(e);
                }
            }

            // Paints the first homeCount red markers; with all four red pieces home, every
            // redHomeIcons entry gets the red destination drawable.
            for (int x = 0; x < homeCount; x++) {
                redHomeIcons[x].setBackgroundResource(R.drawable.destiny_red);
            }
        }
    }

}
