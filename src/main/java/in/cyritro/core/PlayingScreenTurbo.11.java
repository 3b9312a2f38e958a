package in.cyritro.core;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.bros.block.R;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;

/**
 * Board screen for four seats with four pieces each. Each seat index field picks one corner: its
 * name, avatar and progress views in addPlayers, and its path list, PlayerSeat array, piece
 * buttons and destination images in movePieces.
 */
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * Indexed by seat index, so every seat index used here must be 0 to 3. A true entry marks a
     * seat for which addPlayers got a player with a "ui" object.
     */
    public final boolean[] collectFlages = new boolean[4];

    public final ImageLoader2 sessionManager = ImageLoader2.getInstance();
    /**
     * Seat indices for the four corners, all 0 until assigned. addPlayers and movePieces test
     * turnSI first, then the others. When two indices are equal, as when all are still 0, only the
     * first matching corner is updated.
     */
    public int turnSI = 0, oneSI = 0, twoSI = 0, threeSI = 0;
    /**
     * Fixed start spots, in the units of setX and setY, for pieces whose position is -1. Each
     * group of four forms a 2x2 block. For the button100 pieces, B is at (498, 72), C at (576,
     * 72), A at (498, 148) and D at (576, 148).
     */
    public int button100BX = 498, button100BY = 72, button100CX = 576, button100CY = 72;
    public int button100AX = 498, button100AY = 148, button100DX = 576, button100DY = 148;
    /**
     * The button200 pieces use the same x values as button100 and sit 398 further down, at y 470
     * and 546.
     */
    public int button200BX = 498, button200BY = 470, button200CX = 576, button200CY = 470;
    public int button200AX = 498, button200AY = 546, button200DX = 576, button200DY = 546;
    /**
     * The button400 pieces sit at x 104 and 180. A and D use y 150, two more than the 148 of the
     * button100 block.
     */
    public int button400BX = 104, button400BY = 72, button400CX = 180, button400CY = 72;
    public int button400AX = 104, button400AY = 150, button400DX = 180, button400DY = 150;
    /**
     * Start spots for the turnSI seat, whose pieces are diceButtonSeat1Value1 to 4. Piece 1 uses
     * (oneX, oneY) = (104, 546) and piece 2 uses (oneX1, oneY1) = (104, 470). Piece 3 uses
     * (oneLaneEndX, oneLaneEndY) = (180, 470) and piece 4 uses (oneLaneEndX1, oneLaneEndY1) =
     * (180, 546).
     */
    public int oneX1 = 104, oneY1 = 470, oneLaneEndX = 180, oneLaneEndY = 470;
    public int oneX = 104, oneY = 546, oneLaneEndX1 = 180, oneLaneEndY1 = 546;

    /**
     * PlayerSeat records for each seat's four pieces, in piece order: T for turnSI, TOne for
     * oneSI, Y for threeSI and G for twoSI. movePieces stores each piece's path node index in
     * them.
     */
    public final PlayerSeat[] playrowListT = new PlayerSeat[4];
    public final PlayerSeat[] playrowListY = new PlayerSeat[4];
    public final PlayerSeat[] playrowListG = new PlayerSeat[4];
    public final PlayerSeat[] playrowListTOne = new PlayerSeat[4];
    public final GameManager gameSession = GameManager.getInstance();

    /**
     * Destination images, one filled in movePieces for each piece that has reached home.
     * oneDestImages serve turnSI, threeDestImages oneSI, playerPieceViewsY threeSI and
     * playerPieceImagesGreen twoSI.
     */
    public final ImageView[] oneDestImages = new ImageView[4];
    public final ImageView[] threeDestImages = new ImageView[4];
    public final ImageView[] playerPieceViewsY = new ImageView[4];
    public final ImageView[] playerPieceImagesGreen = new ImageView[4];
    /**
     * Turn count per seat index, from the "TCount" field. A player without "si" is stored under
     * -1, and a repeated seat index keeps the last value.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();
    public ImageView bottomSeatImage, oneAvatarImage, bottomRightSkipInfo, bottomLeftSkipInfo, avatarView2, avatarView3, avatarView4, crownIcon2, nextTurnView;
    public ConstraintLayout boardLayout, diceLayout;
    public FrameLayout tableFrame;
    public ProgressBar bottomLeftProgress, bottomRightProgressBar, progressBar2, loadingBar, progressBar;
    public TextView bottomLeftNameText, bottomRightNameText, nameText2, inviteTextSeat3, balanceText2, bottomLeftPointsText, bottomRightPointsText, winText, playerLabel4, messageText;
    public Button button100A, button100B, button100C, button100D;
    public Button button200A, button200B, button200C, actionButton;
    public Button button400A, button400B, button400C, button400D;
    public Button diceButtonSeat1Value1, diceButtonSeat1Value2, diceButtonSeat1Value3, diceButtonSeat1Value4;
    public CircularProgress timerRingA;

    /**
     * Path node lists for each seat: playerList for twoSI, bottomGroups for oneSI, playerMovesX
     * for threeSI and leftGroups for turnSI. A server position p maps to node p + 1.
     */
    public ArrayList<PathNode> playerList;
    public ArrayList<PathNode> bottomGroups;
    public ArrayList<PathNode> playerMovesX;
    public ArrayList<PathNode> leftGroups;

    /**
     * Only reports. If the screen is still reconnecting and a socket client exists, it logs an
     * exception carrying the socket and network state. Nothing is closed or retried here.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            if (PlayingScreenTurbo.this.isReconnecting && gameSession.socketClient != null) {
                ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " + gameSession.socketClient.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception e) {
            // A failure while building the report is logged, not thrown, so running the check
            // never throws to its caller.
            ErrorLogger.logException(e);
        }
    };

    /**
     * Shows each player in the corner that matches its seat index. Entries without a "ui" object
     * are skipped. A missing "si" gives -1, which matches no corner unless a seat index is -1, and
     * a missing "TCount" counts as 0. A malformed entry is logged and the loop goes on to the next
     * one.
     */
    public final void addPlayers(JSONArray pltagar) {
        logMessage("PLAYERS : " + pltagar.toString() + "");

        for (int i = 0; i < pltagar.length(); i++) {
            try {
                JSONObject eachPlayer = pltagar.getJSONObject(i);
                logMessage("SIIIIIIIIIIIIIIIIZZZZZZZZZZEEEEEEEEEEE => " + pltagar.length() + " " + eachPlayer.toString());
                JSONObject uiObjTagar = eachPlayer.optJSONObject("ui");
                if (uiObjTagar != null) {
                    int PLTurnSI = eachPlayer.optInt("si", -1);
                    String imageURL = DeviceUtils.getProfilePictureUrl(uiObjTagar.optString("ppv1"), uiObjTagar.optString("pp"));
                    logMessage("PROFILE PICTUREE GTI :: " + imageURL);

                    String userName = uiObjTagar.optString("un");
                    int PLTurnCount = uiObjTagar.optInt("TCount");

                    String name = gameSession.getDisplayName(userName);

                    // Stored before the corner checks, so a player whose seat matches no corner
                    // still gets a turn count.
                    seatTurnCounts.put(PLTurnSI, PLTurnCount);

                    // Each corner sets its flag and passes its own code to setUpOfflinePlayers:
                    // 300, 100, 400 or 200. It then shows its name, text and progress views and
                    // loads the avatar into its own progress bar.
                    if (PLTurnSI == turnSI) {

                        collectFlages[turnSI] = true;
                        setUpOfflinePlayers(300);
                        bottomLeftNameText.setText(name);
                        bottomLeftNameText.setVisibility(View.VISIBLE);
                        bottomLeftSkipInfo.setVisibility(View.VISIBLE);
                        bottomLeftPointsText.setVisibility(View.VISIBLE);
                        bottomLeftProgress.setVisibility(View.VISIBLE);

                        sessionManager.loadImage(this, imageURL, oneAvatarImage, bottomLeftProgress);
                    } else if (PLTurnSI == twoSI) {

                        collectFlages[twoSI] = true;
                        setUpOfflinePlayers(100);
                        nameText2.setText(name);
                        nameText2.setVisibility(View.VISIBLE);
                        bottomSeatImage.setVisibility(View.VISIBLE);
                        balanceText2.setVisibility(View.VISIBLE);
                        progressBar2.setVisibility(View.VISIBLE);

                        sessionManager.loadImage(this, imageURL, avatarView2, progressBar2);
                    } else if (PLTurnSI == threeSI) {

                        collectFlages[threeSI] = true;
                        setUpOfflinePlayers(400);
                        inviteTextSeat3.setText(name);
                        inviteTextSeat3.setVisibility(View.VISIBLE);
                        crownIcon2.setVisibility(View.VISIBLE);
                        playerLabel4.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);

                        sessionManager.loadImage(this, imageURL, avatarView4, progressBar);
                    } else if (PLTurnSI == oneSI) {

                        collectFlages[oneSI] = true;
                        setUpOfflinePlayers(200);
                        bottomRightNameText.setText(name);
                        bottomRightNameText.setVisibility(View.VISIBLE);
                        bottomRightSkipInfo.setVisibility(View.VISIBLE);
                        bottomRightPointsText.setVisibility(View.VISIBLE);
                        bottomRightProgressBar.setVisibility(View.VISIBLE);

                        sessionManager.loadImage(this, imageURL, avatarView3, bottomRightProgressBar);
                    }
                }
            } catch (JSONException ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    // A position of -1 means the piece is not on the path yet and goes back to its start spot.
    public final void movePieces(JSONArray pi, int pSI) {
        // pi holds one position per piece, in piece order. Only entries 0 to 3 move a piece; any
        // further entries are read but change nothing. pSI picks the corner, and a pSI that
        // matches no seat index changes nothing.
        logMessage("Kukri path SeatIndex " + turnSI + " " + threeSI + " " + twoSI + " " + oneSI);
        if(pSI == turnSI){

            logMessage("Kukri path of one : "+ leftGroups.toString());
            // Counts this seat's pieces that have reached home. It is at most 4, since only
            // entries 0 to 3 add to it.
            int x = 0;

            for (int j = 0; j < pi.length(); j++) {
                try {
                    int playerAt = pi.getInt(j);
                    logMessage("Kukri of : SI : "+pSI+" is AT : "+playerAt+" "+j);


                    // A position at or beyond the path size leaves the piece where it last was,
                    // and it is not counted as home.
                    if (playerAt < leftGroups.size()) {
                        if(playerAt != -1) {
                            if (j == 0) {
                                diceButtonSeat1Value1.setVisibility(View.VISIBLE);
                                // Server position p is path node p + 1, so position 5 is node 6.
                                // Piece ids are unique across the board: 1 to 4 for twoSI, 5 to 8
                                // for oneSI, 9 to 12 for turnSI and 13 to 16 for threeSI.
                                leftGroups.get(playerAt + 1).addPlayer(9);
                                playrowListT[0].setCurrentPosition(playerAt + 1);
                                diceButtonSeat1Value1.setX(leftGroups.get(playerAt + 1).getX());
                                diceButtonSeat1Value1.setY(leftGroups.get(playerAt + 1).getY());
                                // A piece at home is counted for the destination images and its
                                // button is hidden, although it has been placed on the home node.
                                if (playrowListT[0].isReachHome()) {
                                    x += 1;
                                    diceButtonSeat1Value1.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 1) {
                                diceButtonSeat1Value2.setVisibility(View.VISIBLE);
                                leftGroups.get(playerAt + 1).addPlayer(10);
                                playrowListT[1].setCurrentPosition(playerAt + 1);
                                diceButtonSeat1Value2.setX(leftGroups.get(playerAt + 1).getX());
                                diceButtonSeat1Value2.setY(leftGroups.get(playerAt + 1).getY());
                                if (playrowListT[1].isReachHome()) {
                                    x += 1;
                                    diceButtonSeat1Value2.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 2) {
                                diceButtonSeat1Value3.setVisibility(View.VISIBLE);
                                leftGroups.get(playerAt + 1).addPlayer(11);
                                playrowListT[2].setCurrentPosition(playerAt + 1);
                                diceButtonSeat1Value3.setX(leftGroups.get(playerAt + 1).getX());
                                diceButtonSeat1Value3.setY(leftGroups.get(playerAt + 1).getY());
                                if (playrowListT[2].isReachHome()) {
                                    x += 1;
                                    diceButtonSeat1Value3.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 3) {
                                diceButtonSeat1Value4.setVisibility(View.VISIBLE);
                                leftGroups.get(playerAt + 1).addPlayer(12);
                                playrowListT[3].setCurrentPosition(playerAt + 1);
                                diceButtonSeat1Value4.setX(leftGroups.get(playerAt + 1).getX());
                                diceButtonSeat1Value4.setY(leftGroups.get(playerAt + 1).getY());
                                if (playrowListT[3].isReachHome()) {
                                    x += 1;
                                    diceButtonSeat1Value4.setVisibility(View.INVISIBLE);
                                }
                            }
                            logMessage("Kukri in Array : "+leftGroups.toString());

                        } else {
                            // Off-path piece: the seat position becomes 0 (-1 + 1) and the button
                            // goes to its fixed start spot. It is never counted as home here.
                            if (j == 0) {
                                diceButtonSeat1Value1.setVisibility(View.VISIBLE);
                                playrowListT[0].setCurrentPosition(playerAt + 1);
                                diceButtonSeat1Value1.setX(oneX);
                                diceButtonSeat1Value1.setY(oneY);

                            } else if (j == 1) {
                                diceButtonSeat1Value2.setVisibility(View.VISIBLE);
                                playrowListT[1].setCurrentPosition(playerAt + 1);
                                diceButtonSeat1Value2.setX(oneX1);
                                diceButtonSeat1Value2.setY(oneY1);

                            } else if (j == 2) {
                                diceButtonSeat1Value3.setVisibility(View.VISIBLE);
                                playrowListT[2].setCurrentPosition(playerAt + 1);
                                diceButtonSeat1Value3.setX(oneLaneEndX);
                                diceButtonSeat1Value3.setY(oneLaneEndY);

                            } else if (j == 3) {
                                diceButtonSeat1Value4.setVisibility(View.VISIBLE);
                                playrowListT[3].setCurrentPosition(playerAt + 1);
                                diceButtonSeat1Value4.setX(oneLaneEndX1);
                                diceButtonSeat1Value4.setY(oneLaneEndY1);

                            }
                        }
                    }
                } catch (Exception e){
                    // A failure on one piece is logged and the loop goes on, so the other pieces
                    // still move.
                    ErrorLogger.logException(e);
                }
            }

            // Fills the first x destination images, so two pieces home fill images 0 and 1. Images
            // past x keep whatever background they had.
            for(int j=0; j<x ; j++){
                oneDestImages[j].setBackgroundResource(R.drawable.turbo_destiny_yellow);
            }
        }else if(pSI == oneSI){

            int x = 0;

            for (int j = 0; j < pi.length(); j++) {
                try {
                    int playerAt = pi.getInt(j);


                    // Same steps as the turnSI branch, except each button is placed before it is
                    // shown.
                    if (playerAt < bottomGroups.size()) {
                        if(playerAt != -1) {
                            if (j == 0) {
                                bottomGroups.get(playerAt + 1).addPlayer(5);
                                playrowListTOne[0].setCurrentPosition(playerAt + 1);
                                button200A.setX(bottomGroups.get(playerAt + 1).getX());
                                button200A.setY(bottomGroups.get(playerAt + 1).getY());
                                button200A.setVisibility(View.VISIBLE);
                                if (playrowListTOne[0].isReachHome()) {
                                    x += 1;
                                    button200A.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 1) {
                                bottomGroups.get(playerAt + 1).addPlayer(6);
                                playrowListTOne[1].setCurrentPosition(playerAt + 1);
                                button200B.setX(bottomGroups.get(playerAt + 1).getX());
                                button200B.setY(bottomGroups.get(playerAt + 1).getY());
                                button200B.setVisibility(View.VISIBLE);

                                if (playrowListTOne[1].isReachHome()) {
                                    x += 1;
                                    button200B.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 2) {
                                bottomGroups.get(playerAt + 1).addPlayer(7);
                                playrowListTOne[2].setCurrentPosition(playerAt + 1);
                                button200C.setX(bottomGroups.get(playerAt + 1).getX());
                                button200C.setY(bottomGroups.get(playerAt + 1).getY());
                                button200C.setVisibility(View.VISIBLE);
                                if (playrowListTOne[2].isReachHome()) {
                                    x += 1;
                                    button200C.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 3) {
                                bottomGroups.get(playerAt + 1).addPlayer(8);
                                playrowListTOne[3].setCurrentPosition(playerAt + 1);
                                actionButton.setX(bottomGroups.get(playerAt + 1).getX());
                                actionButton.setY(bottomGroups.get(playerAt + 1).getY());
                                actionButton.setVisibility(View.VISIBLE);
                                if (playrowListTOne[3].isReachHome()) {
                                    x += 1;
                                    actionButton.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (j == 0) {
                                playrowListTOne[0].setCurrentPosition(playerAt + 1);
                                button200A.setX(button200AX);
                                button200A.setY(button200AY);
                                button200A.setVisibility(View.VISIBLE);
                            } else if (j == 1) {
                                playrowListTOne[1].setCurrentPosition(playerAt + 1);
                                button200B.setX(button200BX);
                                button200B.setY(button200BY);
                                button200B.setVisibility(View.VISIBLE);
                            } else if (j == 2) {
                                playrowListTOne[2].setCurrentPosition(playerAt + 1);
                                button200C.setX(button200CX);
                                button200C.setY(button200CY);
                                button200C.setVisibility(View.VISIBLE);
                            } else if (j == 3) {
                                playrowListTOne[3].setCurrentPosition(playerAt + 1);
                                actionButton.setX(button200DX);
                                actionButton.setY(button200DY);
                                actionButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e){
                    ErrorLogger.logException(e);
                }
            }
            for(int j=0; j<x ; j++){
                threeDestImages[j].setBackgroundResource(R.drawable.turbo_destiny_green);
            }
        }else if(pSI == threeSI){

            int x = 0;

            for (int j = 0; j < pi.length(); j++) {
                try {
                    int playerAt = pi.getInt(j);


                    if (playerAt < playerMovesX.size()) {
                        if(playerAt != -1) {
                            if (j == 0) {
                                playerMovesX.get(playerAt + 1).addPlayer(13);
                                playrowListY[0].setCurrentPosition(playerAt + 1);
                                button400A.setX(playerMovesX.get(playerAt + 1).getX());
                                button400A.setY(playerMovesX.get(playerAt + 1).getY());
                                button400A.setVisibility(View.VISIBLE);
                                if (playrowListY[0].isReachHome()) {
                                    x += 1;
                                    button400A.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 1) {
                                playerMovesX.get(playerAt + 1).addPlayer(14);
                                playrowListY[1].setCurrentPosition(playerAt + 1);
                                button400B.setX(playerMovesX.get(playerAt + 1).getX());
                                button400B.setY(playerMovesX.get(playerAt + 1).getY());
                                button400B.setVisibility(View.VISIBLE);
                                if (playrowListY[1].isReachHome()) {
                                    x += 1;
                                    button400B.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 2) {
                                playerMovesX.get(playerAt + 1).addPlayer(15);
                                playrowListY[2].setCurrentPosition(playerAt + 1);

                                button400C.setX(playerMovesX.get(playerAt + 1).getX());
                                button400C.setY(playerMovesX.get(playerAt + 1).getY());
                                button400C.setVisibility(View.VISIBLE);
                                if (playrowListY[2].isReachHome()) {
                                    x += 1;
                                    button400C.setVisibility(View.INVISIBLE);
                                }
                            } else if (j == 3) {
                                playerMovesX.get(playerAt + 1).addPlayer(16);
                                playrowListY[3].setCurrentPosition(playerAt + 1);
                                button400D.setX(playerMovesX.get(playerAt + 1).getX());
                                button400D.setY(playerMovesX.get(playerAt + 1).getY());
                                button400D.setVisibility(View.VISIBLE);
                                if (playrowListY[3].isReachHome()) {
                                    x += 1;
                                    button400D.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (j == 0) {
                                playrowListY[0].setCurrentPosition(playerAt + 1);
                                button400A.setX(button400AX);
                                button400A.setY(button400AY);
                                button400A.setVisibility(View.VISIBLE);
                            } else if (j == 1) {
                                playrowListY[1].setCurrentPosition(playerAt + 1);
                                button400B.setX(button400BX);
                                button400B.setY(button400BY);
                                button400B.setVisibility(View.VISIBLE);
                            } else if (j == 2) {
                                playrowListY[2].setCurrentPosition(playerAt + 1);
                                button400C.setX(button400CX);
                                button400C.setY(button400CY);
                                button400C.setVisibility(View.VISIBLE);
                            } else if (j == 3) {
                                playrowListY[3].setCurrentPosition(playerAt + 1);
                                button400D.setX(button400DX);
                                button400D.setY(button400DY);
                                button400D.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e){
                    ErrorLogger.logException(e);
                }
            }
            for(int j=0; j<x ; j++){
                playerPieceViewsY[j].setBackgroundResource(R.drawable.turbo_destiny_blue);
            }


        }else if(pSI == twoSI){

            int x = 0;

            for (int j = 0; j < pi.length(); j++) {
                try {
                    int playerAt = pi.getInt(j);


                    if (playerAt < playerList.size()) {
                        if(playerAt != -1) {
                            if (j == 0) {
                                playerList.get(playerAt + 1).addPlayer(1);
                                playrowListG[0].setCurrentPosition(playerAt + 1);
                                button100A.setX(playerList.get(playerAt + 1).getX());
                                button100A.setY(playerList.get(playerAt + 1).getY());
                                button100A.setVisibility(View.VISIBLE);
                                if (playrowListG[0].isReachHome()) {
                                    x += 1;
                                    button100A.setVisibility(View.INVISIBLE);
                                }

                            } else if (j == 1) {

                                playerList.get(playerAt + 1).addPlayer(2);
                                playrowListG[1].setCurrentPosition(playerAt + 1);
                                button100B.setX(playerList.get(playerAt + 1).getX());
                                button100B.setY(playerList.get(playerAt + 1).getY());

                                button100B.setVisibility(View.VISIBLE);
                                if (playrowListG[1].isReachHome()) {
                                    x += 1;
                                    button100B.setVisibility(View.INVISIBLE);
                                }


                            } else if (j == 2) {

                                // Only the third and fourth twoSI pieces check that node p + 1
                                // exists. If it does not, the seat and button keep their earlier
                                // position, but the button is still shown and the home check still
                                // runs on the stored position.
                                if(playerList.size() > playerAt + 1){
                                    try {
                                        playerList.get(playerAt + 1).addPlayer(3);
                                        playrowListG[2].setCurrentPosition(playerAt + 1);
                                        button100C.setX(playerList.get(playerAt + 1).getX());
                                        button100C.setY(playerList.get(playerAt + 1).getY());

                                    } catch (Exception e){
                                        // A failure here is logged without skipping the visibility
                                        // and home steps below.
                                        ErrorLogger.logException(e);
                                    }
                                }

                                button100C.setVisibility(View.VISIBLE);
                                if (playrowListG[2].isReachHome()) {
                                    x += 1;
                                    button100C.setVisibility(View.INVISIBLE);
                                }
                            }
                            else if (j == 3) {
                                if(playerList.size() > playerAt + 1){
                                    playerList.get(playerAt + 1).addPlayer(4);
                                    playrowListG[3].setCurrentPosition(playerAt + 1);
                                    button100D.setX(playerList.get(playerAt + 1).getX());
                                    button100D.setY(playerList.get(playerAt + 1).getY());
                                }

                                button100D.setVisibility(View.VISIBLE);
                                if (playrowListG[3].isReachHome()) {
                                    x += 1;
                                    button100D.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (j == 0) {
                                playrowListG[0].setCurrentPosition(playerAt + 1);
                                button100A.setX(button100AX);
                                button100A.setY(button100AY);
                                button100A.setVisibility(View.VISIBLE);
                            } else if (j == 1) {
                                playrowListG[1].setCurrentPosition(playerAt + 1);
                                button100B.setX(button100BX);
                                button100B.setY(button100BY);

                                button100B.setVisibility(View.VISIBLE);
                            } else if (j == 2) {
                                playrowListG[2].setCurrentPosition(playerAt + 1);
                                button100C.setX(button100CX);
                                button100C.setY(button100CY);
                                button100C.setVisibility(View.VISIBLE);
                            } else if (j == 3) {
                                playrowListG[3].setCurrentPosition(playerAt + 1);
                                button100D.setX(button100DX);
                                button100D.setY(button100DY);
                                button100D.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e){
                    ErrorLogger.logException(e);
                }
            }
            for(int j=0; j<x ; j++){
                playerPieceImagesGreen[j].setBackgroundResource(R.drawable.turbo_destiny_red);
            }
        }
    }
}
