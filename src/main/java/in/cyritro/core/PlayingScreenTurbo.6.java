package in.cyritro.core;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Timer;
import unnamed.GameEventListener;
import unnamed.ImageLoader2;
import unnamed.InviteHelper;
import unnamed.PathNode;
import unnamed.PlayerSeat;

/**
 * Game screen for the turbo board. Each of the three opponent seats has four token buttons, a path
 * of cells and four home icons, grouped under the team numbers 100, 200 and 400.
 */
@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity
        implements View.OnClickListener,
        GameEventListener {

    //Variables to store Coordinate of path
    public float[][] pieceCoordsA;
    /**
     * Raw path points for team 400. Index 0 is x and index 1 is y, before the offset and scaling
     * in resetSeat.
     */
    public float[][] coords400;
    public TextView balanceText2;
    public ImageView avatarImage3;
    public TextView balanceText;
    public ImageView avatarImage4;
    public ImageView avatarImage2;
    public TextView bottomLeftSkipText;
    public String gameId;
    public Timer gameTimer;
    public ImageView avatarImage;
    public ConstraintLayout infoPanel400;
    public TextView bottomLeftTimeBankText;
    public ConstraintLayout bottomPanel2;
    public TextView playerLabel4;
    public TextView playerLabel2;
    public ConstraintLayout boardLayout2;
    public ImageView badge200;
    public TextView statusText;
    public Button button100A;
    public ImageView badgeLeft;
    public Button button100B;
    public ImageView badge100;
    public ImageView bottomLeftSkipInfo;
    public Button button100C;
    public ImageView badge400;
    public ImageView bottomSeatImage;
    public Button button100D;
    public ImageView bottomSeatImage2;
    public Button button400A;
    public ImageView overlay400;
    public Button button400B;
    public CircularProgress timerRingA;
    public ImageView diceImage;
    public ImageView crownIcon4;
    public ProgressBar loadingBar;
    public Button button400C;
    public Button button400D;
    public CircularProgress timerRingB;
    public Button button200A;
    public CircularProgress circularProgressFour;
    public Button button200B;
    public Button button200C;
    public Button button200D;
    public ArrayList<PathNode> playerList;
    public ArrayList<PathNode> bottomGroups;
    public FrameLayout contentFrame;
    public ArrayList<PathNode> playerMovesX;
    public FrameLayout bottomFrame;
    public FrameLayout bottomRightDiceBackdrop;
    public float[][] coords100;
    public FrameLayout boardFrame;
    public final ImageLoader2 sessionManager = ImageLoader2.getInstance();
    public final PlayerSeat[] tokensSeatTwo = new PlayerSeat[4];
    public final PlayerSeat[] tokensSeatThree = new PlayerSeat[4];
    public final PlayerSeat[] tokensSeatOne = new PlayerSeat[4];
    /**
     * Starting token positions for each team. resetSeat places the buttons at these values and
     * then overwrites all four pairs of a team with the position of that team's path cell 1.
     */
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
    public int bankBarHeight = 104;
    public int button400BX = 104;
    public int button400BY = 72;
    public int button400CX = 180;
    public int button400CY = 72;
    public int button400AX = 104;
    public int button400AY = 150;
    public int button400DX = 180;
    public int button400DY = 150;
    public int tokenWidth = 40;
    public int tokenHeight = 70;
    /**
     * Seat numbers matched by resetSeat. B maps to team 200, C to team 100 and D to team 400.
     * While they share a value, such as the default 0, only the team 400 branch can run.
     */
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;
    /**
     * Each of these arrays must be filled with views before resetSeat runs, because every element
     * gets a background set.
     */
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] playerPieceViewsT = new ImageView[4];
    public final ImageView[] fourDestImages = new ImageView[4];
    public boolean finishFlag = false;
    public boolean inviteEnabled = false;

    /**
     * Turns a seat back into an empty or departed slot. It rebuilds that seat's tokens, token
     * buttons and path. The seat is matched against D, then C, then B, and the first match wins. A
     * seat matching none of them still gets the highlight reset, the popup close, the board
     * refresh and the z-order sort.
     */
    public final void resetSeat(int seat, boolean flagInvite) {
        logDebug("INVITE PROBLEM ::: removeUSerData ::::: " + seat + " " + flagInvite);
        updateTurnHighlight(-1);
        if (inviteEnabled) {
            // The popup is closed only when inviting is enabled.
            togglePopup(false, -1);
        }
        if (seat == seatIndexD) {
            setUpOfflinePlayers(400);
            bottomFrame.setVisibility(View.INVISIBLE);
            // New PlayerSeat objects replace the old ones. Team 400 uses ids 13 to 16, team 100
            // uses 1 to 4 and team 200 uses 5 to 8, so ids stay distinct across teams.
            tokensSeatThree[0] = new PlayerSeat();
            tokensSeatThree[0].setId(13);
            tokensSeatThree[0].setTeam(400);
            tokensSeatThree[1] = new PlayerSeat();
            tokensSeatThree[1].setId(14);
            tokensSeatThree[1].setTeam(400);
            tokensSeatThree[2] = new PlayerSeat();
            tokensSeatThree[2].setId(15);
            tokensSeatThree[2].setTeam(400);
            tokensSeatThree[3] = new PlayerSeat();
            tokensSeatThree[3].setId(16);
            tokensSeatThree[3].setTeam(400);
            circularProgressFour.setVisibility(View.INVISIBLE);
            infoPanel400.setVisibility(View.INVISIBLE);
            int tokenWidth = this.tokenWidth;
            int tokenHeight = this.tokenHeight;
            // The cast requires each token button to sit in a FrameLayout. Any other parent throws
            // ClassCastException. The params are changed in place.
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) button400A.getLayoutParams();
            params1.width = tokenWidth;
            params1.height = tokenHeight;
            // This uses the coordinates stored before this call, from the field initializers or an
            // earlier reset. The loop below recomputes them afterwards.
            button400A.setX(button400AX);
            button400A.setY(button400AY);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) button400B.getLayoutParams();
            params2.width = tokenWidth;
            params2.height = tokenHeight;
            button400B.setX(button400BX);
            button400B.setY(button400BY);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) button400C.getLayoutParams();
            params3.width = tokenWidth;
            params3.height = tokenHeight;
            button400C.setX(button400CX);
            button400C.setY(button400CY);
            FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) button400D.getLayoutParams();
            params4.width = tokenWidth;
            params4.height = tokenHeight;
            button400D.setX(button400DX);
            button400D.setY(button400DY);
            button400A.setVisibility(View.INVISIBLE);
            button400B.setVisibility(View.INVISIBLE);
            button400C.setVisibility(View.INVISIBLE);
            button400D.setVisibility(View.INVISIBLE);
            sessionManager.loadImage(this, "", avatarImage4);
            playerMovesX = new ArrayList<>();
            // Every point is shifted by 43 before scaling.
            float offset = 43;
            // Scale the path; the second cell is where the tokens start
            for (int i = 0; i < coords400.length; i++) {
                PathNode cell = new PathNode();
                float nx = scaleToBoard(coords400[i][0] + offset);
                float ny = coords400[i][1] + offset;
                // y is scaled by the same ratio as x, which is scaleToBoard(x+43) divided by
                // (x+43). For example, raw (100, 200) gives 143 and 243. If scaleToBoard(143) is
                // 286, the ratio is 2 and the cell is (286, 486). A raw x of -43 divides by zero,
                // which in float gives infinity or NaN instead of throwing.
                ny *= nx;
                ny /= coords400[i][0] + offset;
                cell.setX(nx);
                cell.setY(ny);
                playerMovesX.add(cell);
                if (i == 1) {
                    // All four tokens start stacked on cell 1. The float values are truncated to
                    // int.
                    button400AX = (int) nx;
                    button400AY = (int) ny;
                    button400BX = button400AX;
                    button400BY = button400AY;
                    button400CX = button400AX;
                    button400CY = button400AY;
                    button400DX = button400AX;
                    button400DY = button400AY;
                }
            }
            // Cells 1, 9, 14, 22, 27, 35, 40 and 48 get canKill set to false. The pattern repeats
            // every 13 cells. The path must have at least 49 points, or get throws
            // IndexOutOfBoundsException.
            playerMovesX.get(1).setCanKill(false);
            playerMovesX.get(9).setCanKill(false);
            playerMovesX.get(14).setCanKill(false);
            playerMovesX.get(22).setCanKill(false);
            playerMovesX.get(27).setCanKill(false);
            playerMovesX.get(35).setCanKill(false);
            playerMovesX.get(40).setCanKill(false);
            playerMovesX.get(48).setCanKill(false);
            // With flagInvite set, the seat is shown as left and its score as 0. Otherwise it
            // becomes an invite slot.
            if (flagInvite) {
                InviteHelper.markSeatLeft(badge400, avatarImage4, overlay400, balanceText2, getString(R.string.left));
                playerLabel4.setText(Html.fromHtml("<big><b>0</big></b>"));
            } else {
                // All four badges are hidden here, not only this seat's.
                badge200.setVisibility(View.INVISIBLE);
                badge400.setVisibility(View.INVISIBLE);
                badge100.setVisibility(View.INVISIBLE);
                badgeLeft.setVisibility(View.INVISIBLE);
                balanceText2.setText(getString(R.string.invite));
                // The avatar becomes clickable so the empty seat can be tapped.
                avatarImage4.setClickable(true);
            }
            for (int i = 0; i < 4; i++) {
                blueHomeIcons[i].setBackgroundResource(R.drawable.turbo_destiny_empty); // home icon
            }
        } else if (seat == this.seatIndexC) {
            // Team 100 does the same steps as team 400, using its own views, ids 1 to 4 and
            // coords100.
            setUpOfflinePlayers(100);
            contentFrame.setVisibility(View.INVISIBLE);
            timerRingB.setVisibility(View.INVISIBLE);
            bottomPanel2.setVisibility(View.INVISIBLE);
            tokensSeatTwo[0] = new PlayerSeat();
            tokensSeatTwo[0].setId(1);
            tokensSeatTwo[0].setTeam(100);
            tokensSeatTwo[1] = new PlayerSeat();
            tokensSeatTwo[1].setId(2);
            tokensSeatTwo[1].setTeam(100);
            tokensSeatTwo[2] = new PlayerSeat();
            tokensSeatTwo[2].setId(3);
            tokensSeatTwo[2].setTeam(100);
            tokensSeatTwo[3] = new PlayerSeat();
            tokensSeatTwo[3].setId(4);
            tokensSeatTwo[3].setTeam(100);
            int tokenWidth = this.tokenWidth;
            int tokenHeight = this.tokenHeight;
            // The buttons take the coordinates stored before this call, and the loop below then
            // replaces them with cell 1.
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) button100A.getLayoutParams();
            params1.width = tokenWidth;
            params1.height = tokenHeight;
            button100A.setX(button100AX);
            button100A.setY(button100AY);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) button100B.getLayoutParams();
            params2.width = tokenWidth;
            params2.height = tokenHeight;
            button100B.setX(button100BX);
            button100B.setY(button100BY);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) button100C.getLayoutParams();
            params3.width = tokenWidth;
            params3.height = tokenHeight;
            button100C.setX(button100CX);
            button100C.setY(button100CY);
            FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) button100D.getLayoutParams();
            params4.width = tokenWidth;
            params4.height = tokenHeight;
            button100D.setX(button100DX);
            button100D.setY(button100DY);
            button100A.setVisibility(View.INVISIBLE);
            button100B.setVisibility(View.INVISIBLE);
            button100C.setVisibility(View.INVISIBLE);
            button100D.setVisibility(View.INVISIBLE);
            sessionManager.loadImage(this, "", avatarImage2);
            playerList = new ArrayList<>();
            float offset = 43;
            for (int i = 0; i < coords100.length; i++) {
                PathNode cell = new PathNode();
                // The same offset and shared-ratio scaling as for team 400.
                float nx = scaleToBoard(coords100[i][0] + offset);
                float ny = coords100[i][1] + offset;
                ny *= nx;
                ny /= coords100[i][0] + offset;
                cell.setX(nx);
                cell.setY(ny);
                playerList.add(cell);
                if (i == 1) {
                    button100AX = (int) nx;
                    button100AY = (int) ny;
                    button100BX = button100AX;
                    button100BY = button100AY;
                    button100CX = button100AX;
                    button100CY = button100AY;
                    button100DX = button100AX;
                    button100DY = button100AY;
                }
            }
            // These are the same eight canKill cells, so coords100 also needs at least 49 points.
            playerList.get(1).setCanKill(false);
            playerList.get(9).setCanKill(false);
            playerList.get(14).setCanKill(false);
            playerList.get(22).setCanKill(false);
            playerList.get(27).setCanKill(false);
            playerList.get(35).setCanKill(false);
            playerList.get(40).setCanKill(false);
            playerList.get(48).setCanKill(false);
            if (flagInvite) {
                InviteHelper.markSeatLeft(badge100, avatarImage2, bottomSeatImage2, balanceText, getString(R.string.left));
                playerLabel2.setText(Html.fromHtml("<big><b>0</big></b>"));
            } else {
                // All four badges are hidden, not only this seat's.
                badge200.setVisibility(View.INVISIBLE);
                badge400.setVisibility(View.INVISIBLE);
                badge100.setVisibility(View.INVISIBLE);
                badgeLeft.setVisibility(View.INVISIBLE);
                balanceText.setText(getString(R.string.invite));
                balanceText.setVisibility(View.VISIBLE);
                bottomSeatImage2.setVisibility(View.VISIBLE);
                avatarImage2.setClickable(true);
            }
            for (int i = 0; i < 4; i++) {
                playerPieceViewsT[i].setBackgroundResource(R.drawable.turbo_destiny_empty); // home icon
            }
        } else if (seat == this.seatIndexB) {
            // Team 200 does the same steps, using ids 5 to 8 and pieceCoordsA.
            setUpOfflinePlayers(200);
            bottomRightDiceBackdrop.setVisibility(View.INVISIBLE);
            timerRingA.setVisibility(View.INVISIBLE);
            boardLayout2.setVisibility(View.INVISIBLE);
            tokensSeatOne[0] = new PlayerSeat();
            tokensSeatOne[0].setId(5);
            tokensSeatOne[0].setTeam(200);
            tokensSeatOne[1] = new PlayerSeat();
            tokensSeatOne[1].setId(6);
            tokensSeatOne[1].setTeam(200);
            tokensSeatOne[2] = new PlayerSeat();
            tokensSeatOne[2].setId(7);
            tokensSeatOne[2].setTeam(200);
            tokensSeatOne[3] = new PlayerSeat();
            tokensSeatOne[3].setId(8);
            tokensSeatOne[3].setTeam(200);
            int tokenWidth = this.tokenWidth;
            int tokenHeight = this.tokenHeight;
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) button200A.getLayoutParams();
            params1.width = tokenWidth;
            params1.height = tokenHeight;
            // The buttons take the coordinates stored before this call, and the loop below then
            // replaces them with cell 1.
            button200A.setX(button200AX);
            button200A.setY(button200AY);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) button200B.getLayoutParams();
            params2.width = tokenWidth;
            params2.height = tokenHeight;
            button200B.setX(button200BX);
            button200B.setY(button200BY);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) button200C.getLayoutParams();
            params3.width = tokenWidth;
            params3.height = tokenHeight;
            button200C.setX(button200CX);
            button200C.setY(button200CY);
            FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) button200D.getLayoutParams();
            params4.width = tokenWidth;
            params4.height = tokenHeight;
            button200D.setX(button200DX);
            button200D.setY(button200DY);
            button200A.setVisibility(View.INVISIBLE);
            button200B.setVisibility(View.INVISIBLE);
            button200C.setVisibility(View.INVISIBLE);
            button200D.setVisibility(View.INVISIBLE);
            sessionManager.loadImage(this, "", avatarImage3);
            bottomGroups = new ArrayList<>();
            float offset = 43;
            for (int i = 0; i < pieceCoordsA.length; i++) {
                PathNode cell = new PathNode();
                // The same offset and shared-ratio scaling as for the other teams.
                float nx = scaleToBoard(pieceCoordsA[i][0] + offset);
                float ny = pieceCoordsA[i][1] + offset;
                ny *= nx;
                ny /= pieceCoordsA[i][0] + offset;
                cell.setX(nx);
                cell.setY(ny);
                bottomGroups.add(cell);
                if (i == 1) {
                    button200AX = (int) nx;
                    button200AY = (int) ny;
                    button200BX = (int) nx;
                    button200BY = (int) ny;
                    button200CX = (int) nx;
                    button200CY = (int) ny;
                    button200DX = (int) nx;
                    button200DY = (int) ny;
                }
            }
            // These are the same eight canKill cells, so pieceCoordsA also needs at least 49
            // points.
            bottomGroups.get(1).setCanKill(false);
            bottomGroups.get(9).setCanKill(false);
            bottomGroups.get(14).setCanKill(false);
            bottomGroups.get(22).setCanKill(false);
            bottomGroups.get(27).setCanKill(false);
            bottomGroups.get(35).setCanKill(false);
            bottomGroups.get(40).setCanKill(false);
            bottomGroups.get(48).setCanKill(false);
            if (flagInvite) {
                logDebug("INVITE PROBLEM ::::: 666 ");
                InviteHelper.markSeatLeft(badge200, avatarImage3, bottomLeftSkipInfo, bottomLeftSkipText, getString(R.string.left));
                bottomLeftTimeBankText.setText(Html.fromHtml("<big><b>0</big></b>"));
            } else {
                logDebug("INVITE PROBLEM ::::: 555 ");
                // All four badges are hidden, not only this seat's.
                badge200.setVisibility(View.INVISIBLE);
                badge400.setVisibility(View.INVISIBLE);
                badge100.setVisibility(View.INVISIBLE);
                badgeLeft.setVisibility(View.INVISIBLE);
                bottomLeftSkipText.setText(getString(R.string.invite));
                bottomLeftSkipText.setVisibility(View.VISIBLE);
                bottomLeftSkipInfo.setVisibility(View.VISIBLE);
                avatarImage3.setClickable(true);
            }
            for (int i = 0; i < 4; i++) {
                fourDestImages[i].setBackgroundResource(R.drawable.turbo_destiny_empty); // home icon
            }
        }
        // This runs after any branch, or after none, so the board and token stacking reflect the
        // reset seat.
        refreshBoard(true);
        sortPlayersZOrder(0, -1);
    }

}
