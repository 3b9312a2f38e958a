/*
 * Runs a four-team board table screen. It holds each team's four token seats, the screen
 * coordinates of each team's track, and the views that show players, progress, timers and token
 * buttons. When a seat empties, clearTeamSeats rebuilds that team's pieces and track, resets its
 * buttons and finish row, and turns the seat into a "left" marker or an open invite slot.
 * handleSeatUpdate records a newly seated player from a server JSON message into the current table
 * and applies it. The other methods set corner glows, stop the countdown display, report and
 * request leaving, and slide a panel, all through shared mutable fields and views that must
 * already be set before they run.
 */
package in.cyritro.core;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsLogger;
import unnamed.AnalyticsManager;
import unnamed.ConnectingDialog;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.ImageLoader2;
import unnamed.InviteHelper;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.UserSession2;

/**
 * Every field is public, so other code can read and change seats, coordinates and flags directly.
 * The seat and image arrays are final, but their elements are replaced whenever a seat is cleared.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity
        implements View.OnClickListener, GameEventListener {

    // ── Image loading ─────────────────────────────────────────────────────────
    public final ImageLoader2 imageLoader = ImageLoader2.a();

    // ── Player arrays (one per team slot) ────────────────────────────────────
    public final PlayerSeat[] bottomLeftPlayers  = new PlayerSeat[4];
    /**
     * Each team array holds four PlayerSeat slots. clearTeamSeats fills playerThrees with ids 13
     * to 16 on team 400, bottomLeftPlayers with ids 1 to 4 on team 100, and bottomRightPlayers
     * with ids 5 to 8 on team 200.
     */
    public final PlayerSeat[] playerThrees       = new PlayerSeat[4];
    public final PlayerSeat[] playerFours        = new PlayerSeat[4];
    public final PlayerSeat[] bottomRightPlayers = new PlayerSeat[4];

    // ── Game engine ───────────────────────────────────────────────────────────
    public final GameManager gameManager = GameManager.e();

    public ConnectingDialog connectingDialog;

    // ── Path points per team ──────────────────────────────────────────────────
    public float[][] pathPointsA;
    /**
     * Each row is an (x, y) pair. clearTeamSeats turns pathPointsC into bluePlayers, pathPointsA
     * into leftTrack and homeTrackPoints into bottomRightSeats, and it needs at least 49 rows per
     * array because it reads node 48.
     */
    public float[][] homeTrackPoints;
    public float[][] pathPointsC;
    public ArrayList<PathNode> leftTrack;
    public ArrayList<PathNode> bottomRightSeats;
    public ArrayList<PathNode> bluePlayers;

    // ── Player views ──────────────────────────────────────────────────────────
    public TextView nameText2;
    public TextView nameText3;
    public TextView bottomRightName;
    public TextView loadingLabel;
    public TextView messageText;
    public TextView statusText;
    public ImageView playerTwoAvatar;
    public ImageView playerThreeAvatar;
    public ImageView playerFourAvatar;
    public ImageView bottomRightLeftTag;
    public ImageView bottomLeftLeftTag;
    public ImageView chipViewThree;
    public ImageView bottomRightSkipInfo;
    public ImageView pieceView;
    public ImageView sideImage;
    public ImageView inviteIcon3;
    public ImageView boardImage;
    public ImageView headerImage;
    public ImageView footerImage;
    public ImageView overlayImage;
    public RelativeLayout blueCircle;
    public RelativeLayout bottomLeftBoxLayout;
    public RelativeLayout bottomRightBoxLayout;
    public RelativeLayout layoutTwo;
    public RelativeLayout handPanel;
    public RelativeLayout overlayLayout;
    public ProgressBar bottomLeftPlayerProgress;
    public ProgressBar progressBarB;
    public ProgressBar progressBarC;
    public ProgressBar bottomRightPlayerProgress;
    public CircularProgress bottomRightTimer;
    public CircularProgress bottomRightProgress2;
    public CircularProgress blueTimer;
    public RadioButton musicRadio;

    // ── Token buttons ─────────────────────────────────────────────────────────
    public Button team100Button1;
    public Button team100Button2;
    public Button team100Button3;
    public Button team100Button4;
    public Button team400Button1;
    public Button team400Button2;
    public Button team400Button3;
    public Button team400Button4;
    public Button team200Button1;
    public Button team200Button2;
    public Button team200Button3;
    public Button team200Button4;

    public FrameLayout diceFrame;
    public FrameLayout frameFour;
    public FrameLayout frameFive;
    public FrameLayout boardFrame;

    // ── Animation / state ─────────────────────────────────────────────────────
    public CountDownTimer countDownTimer;
    public String         infoText         = "";
    public float          countdownProgress = 0.0F;
    public long           lastEventTime     = -1L;
    public boolean        canRoll;
    public boolean        actionLocked      = false;
    /**
     * animating selects the top-edge rather than the bottom-edge animations in animatePopup.
     * gameStarted records whether the panel was last asked to show (true) or hide (false).
     */
    public boolean        animating         = false;
    public boolean        gameStarted       = false;
    public boolean        refreshPending    = false;

    // ── Token coordinate fields ───────────────────────────────────────────────
    public int mainTokenX1  = 498, mainTokenY1  = 72;
    /**
     * These start as fixed pixel defaults and hold the home slots where a team's buttons are
     * placed. clearTeamSeats first places the buttons at the current values, then overwrites all
     * of that team's slots with the screen position of track node 1, so the new values only apply
     * on the next clear.
     */
    public int mainTokenX2  = 576, mainTokenY2  =  72;
    public int mainTokenX3  = 498, mainTokenY3  = 148;
    public int mainTokenX4  = 576, mainTokenY4  = 148;
    public int greenSlot1X  = 498, greenSlot1Y  = 470;
    public int greenSlot2X  = 576, greenSlot2Y  = 470;
    public int greenSlot0X  = 498, greenSlot0Y  = 546;
    public int boardWidth   = 576;
    public int greenSlot3Y  = 546;
    public int boardSize2   = 470;
    /**
     * tokenWidth and tokenHeight are read as the Y positions of the second and third team-400
     * buttons and are overwritten with node 1's Y. boardWidth is likewise the X of the fourth
     * team-200 button.
     */
    public int blueSlot1X = 104, tokenWidth = 72;
    public int blueSlot2X = 180, tokenHeight = 72;
    public int blueSlot0X = 104, blueSlot0Y = 150;
    public int blueSlot3X = 180, blueSlot3Y = 150;

    // ── Misc layout fields ────────────────────────────────────────────────────
    public int buttonWidth   = 40;
    /**
     * Width and height in pixels given to every token button's layout params when a seat is
     * cleared.
     */
    public int buttonHeight  = 70;
    /**
     * clearTeamSeats compares its argument against diceValue, seat2Index and seat1Index, choosing
     * teams 400, 100 and 200 in that order. All three start at 0, so while they are unset,
     * clearing 0 matches diceValue first and resets team 400.
     */
    public int seat1Index     = 0;
    public int seat2Index     = 0;
    public int diceValue      = 0;

    // ── Destination finish images ─────────────────────────────────────────────
    public final ImageView[] destRow2Images   = new ImageView[4];
    public final ImageView[] blueHomeTokens = new ImageView[4];
    public final ImageView[] destRow4Images   = new ImageView[4];

    // Resets the seat matching the given index: new pieces, pieces back at home,
    // a rebuilt path, and either a "left" tag or an open invite slot.
    public final void clearTeamSeats(int clearTeam, boolean didLeave) {
        // The branches below are tested in the order diceValue, seat2Index, seat1Index. If two of
        // those fields hold the same value, only the first matching team is cleared. A value that
        // matches none still hides the progress bars and runs the refresh and reorder at the end.
        W0("INVITE PROBLEM ::: removeUSerData ::::: " + clearTeam + " " + didLeave);

        // -1 only hides the four progress bars and leaves every corner background as it was.
        updateTeamCircles(-1);

        if (clearTeam == diceValue) {
            setUpPlayers(400);
            frameFive.setVisibility(View.INVISIBLE);
            // Fresh seat objects drop all state from the previous occupant's pieces. Ids 13 to 16
            // and team 400 are set on each one.
            playerThrees[0] = new PlayerSeat(); playerThrees[0].setId(13); playerThrees[0].setTeam(400);
            playerThrees[1] = new PlayerSeat(); playerThrees[1].setId(14); playerThrees[1].setTeam(400);
            playerThrees[2] = new PlayerSeat(); playerThrees[2].setId(15); playerThrees[2].setTeam(400);
            playerThrees[3] = new PlayerSeat(); playerThrees[3].setId(16); playerThrees[3].setTeam(400);
            blueTimer.setVisibility(View.INVISIBLE);
            int w = buttonWidth, h = buttonHeight;
            FrameLayout.LayoutParams lp;
            // Each button gets the shared size and is moved to its home slot. The slot values are
            // still the ones from before this call, because the loop below updates them
            // afterwards.
            lp = (FrameLayout.LayoutParams) team400Button1.getLayoutParams(); lp.width = w; lp.height = h;
            team400Button1.setX(blueSlot0X); team400Button1.setY(blueSlot0Y);
            lp = (FrameLayout.LayoutParams) team400Button2.getLayoutParams(); lp.width = w; lp.height = h;
            team400Button2.setX(blueSlot1X); team400Button2.setY(tokenWidth);
            lp = (FrameLayout.LayoutParams) team400Button3.getLayoutParams(); lp.width = w; lp.height = h;
            team400Button3.setX(blueSlot2X); team400Button3.setY(tokenHeight);
            lp = (FrameLayout.LayoutParams) team400Button4.getLayoutParams(); lp.width = w; lp.height = h;
            team400Button4.setX(blueSlot3X); team400Button4.setY(blueSlot3Y);
            // The buttons stay hidden after a clear, and nothing in this method shows them again.
            team400Button1.setVisibility(View.INVISIBLE);
            team400Button2.setVisibility(View.INVISIBLE);
            team400Button3.setVisibility(View.INVISIBLE);
            team400Button4.setVisibility(View.INVISIBLE);
            imageLoader.c(this, "", playerThreeAvatar);
            bluePlayers = new ArrayList<>();
            // every path point is offset by 43 before scaling to the screen
            float scale = 43.0f;
            for (int i = 0; i < pathPointsC.length; i++) {
                PathNode node = new PathNode();
                float sx = scaleToScreen(pathPointsC[i][0] + scale);
                // Y is scaled by the same ratio as X, sx / (x + 43). For a point (10, 20), x + 43
                // = 53 and y + 43 = 63, so if scaleToScreen(53) returned 106 the node lands at
                // (106, 126).
                float sy = sx * (pathPointsC[i][1] + scale) / (pathPointsC[i][0] + scale);
                node.setX(sx); node.setY(sy);
                bluePlayers.add(node);
                if (i == 1) {
                    // Node 1 becomes the shared home position of all four team-400 slots.
                    blueSlot0X = blueSlot1X = blueSlot2X = blueSlot3X = (int) sx;
                    blueSlot0Y = tokenWidth = tokenHeight = blueSlot3Y = (int) sy;
                }
            }
            // Indices 1, 14, 27, 40 and 9, 22, 35, 48 form two series 13 apart, and their nodes
            // get setCanKill(false). The list must hold at least 49 nodes, or get throws
            // IndexOutOfBoundsException.
            bluePlayers.get(1).setCanKill(false);  bluePlayers.get(9).setCanKill(false);
            bluePlayers.get(14).setCanKill(false); bluePlayers.get(22).setCanKill(false);
            bluePlayers.get(27).setCanKill(false); bluePlayers.get(35).setCanKill(false);
            bluePlayers.get(40).setCanKill(false); bluePlayers.get(48).setCanKill(false);
            // A departed player's seat is handed to InviteHelper.a with the "left" string.
            // Otherwise the seat shows the invite text and its avatar becomes clickable.
            if (didLeave) {
                InviteHelper.a(pieceView, playerThreeAvatar, boardImage, nameText2, getString(R.string.left));
            } else {
                // The same four marker views are hidden in every team's branch, not only the ones
                // belonging to this seat.
                bottomRightLeftTag.setVisibility(View.INVISIBLE); pieceView.setVisibility(View.INVISIBLE);
                chipViewThree.setVisibility(View.INVISIBLE); bottomLeftLeftTag.setVisibility(View.INVISIBLE);
                nameText2.setText(getString(R.string.invite)); playerThreeAvatar.setClickable(true);
            }
            for (int i = 0; i < 4; i++) destRow2Images[i].setBackgroundResource(R.drawable.destiny_empty);

        } else if (clearTeam == seat2Index) {
            // Team 100 follows the same steps as team 400: ids 1 to 4, home slots taken from
            // leftTrack node 1, and blueHomeTokens reset.
            setUpPlayers(100);
            frameFour.setVisibility(View.INVISIBLE);
            bottomRightProgress2.setVisibility(View.INVISIBLE);
            bottomLeftPlayers[0] = new PlayerSeat(); bottomLeftPlayers[0].setId(1); bottomLeftPlayers[0].setTeam(100);
            bottomLeftPlayers[1] = new PlayerSeat(); bottomLeftPlayers[1].setId(2); bottomLeftPlayers[1].setTeam(100);
            bottomLeftPlayers[2] = new PlayerSeat(); bottomLeftPlayers[2].setId(3); bottomLeftPlayers[2].setTeam(100);
            bottomLeftPlayers[3] = new PlayerSeat(); bottomLeftPlayers[3].setId(4); bottomLeftPlayers[3].setTeam(100);
            int w = buttonWidth, h = buttonHeight;
            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) team100Button1.getLayoutParams(); lp.width = w; lp.height = h;
            // team100Button1 goes to the third slot, and buttons 2 and 3 go to the first and
            // second. After one clear, all four slots hold the same point anyway.
            team100Button1.setX(mainTokenX3); team100Button1.setY(mainTokenY3);
            lp = (FrameLayout.LayoutParams) team100Button2.getLayoutParams(); lp.width = w; lp.height = h;
            team100Button2.setX(mainTokenX1); team100Button2.setY(mainTokenY1);
            lp = (FrameLayout.LayoutParams) team100Button3.getLayoutParams(); lp.width = w; lp.height = h;
            team100Button3.setX(mainTokenX2); team100Button3.setY(mainTokenY2);
            lp = (FrameLayout.LayoutParams) team100Button4.getLayoutParams(); lp.width = w; lp.height = h;
            team100Button4.setX(mainTokenX4); team100Button4.setY(mainTokenY4);
            team100Button1.setVisibility(View.INVISIBLE); team100Button2.setVisibility(View.INVISIBLE);
            team100Button3.setVisibility(View.INVISIBLE); team100Button4.setVisibility(View.INVISIBLE);
            imageLoader.c(this, "", playerFourAvatar);
            leftTrack = new ArrayList<>();
            float scale = 43.0f;
            for (int i = 0; i < pathPointsA.length; i++) {
                PathNode node = new PathNode();
                float sx = scaleToScreen(pathPointsA[i][0] + scale);
                float sy = sx * (pathPointsA[i][1] + scale) / (pathPointsA[i][0] + scale);
                node.setX(sx); node.setY(sy);
                leftTrack.add(node);
                if (i == 1) {
                    mainTokenX3 = mainTokenX1 = mainTokenX2 = mainTokenX4 = (int) sx;
                    mainTokenY3 = mainTokenY1 = mainTokenY2 = mainTokenY4 = (int) sy;
                }
            }
            leftTrack.get(1).setCanKill(false);  leftTrack.get(9).setCanKill(false);
            leftTrack.get(14).setCanKill(false); leftTrack.get(22).setCanKill(false);
            leftTrack.get(27).setCanKill(false); leftTrack.get(35).setCanKill(false);
            leftTrack.get(40).setCanKill(false); leftTrack.get(48).setCanKill(false);
            if (didLeave) {
                InviteHelper.a(chipViewThree, playerFourAvatar, inviteIcon3, nameText3, getString(R.string.left));
            } else {
                bottomRightLeftTag.setVisibility(View.INVISIBLE); pieceView.setVisibility(View.INVISIBLE);
                chipViewThree.setVisibility(View.INVISIBLE); bottomLeftLeftTag.setVisibility(View.INVISIBLE);
                nameText3.setText(getString(R.string.invite));
                nameText3.setVisibility(View.VISIBLE); inviteIcon3.setVisibility(View.VISIBLE);
                playerFourAvatar.setClickable(true);
            }
            for (int i = 0; i < 4; i++) blueHomeTokens[i].setBackgroundResource(R.drawable.destiny_empty);

        } else if (clearTeam == seat1Index) {
            // Team 200 follows the same steps: ids 5 to 8, home slots taken from bottomRightSeats
            // node 1, and destRow4Images reset.
            setUpPlayers(200);
            boardFrame.setVisibility(View.INVISIBLE);
            bottomRightTimer.setVisibility(View.INVISIBLE);
            bottomRightPlayers[0] = new PlayerSeat(); bottomRightPlayers[0].setId(5); bottomRightPlayers[0].setTeam(200);
            bottomRightPlayers[1] = new PlayerSeat(); bottomRightPlayers[1].setId(6); bottomRightPlayers[1].setTeam(200);
            bottomRightPlayers[2] = new PlayerSeat(); bottomRightPlayers[2].setId(7); bottomRightPlayers[2].setTeam(200);
            bottomRightPlayers[3] = new PlayerSeat(); bottomRightPlayers[3].setId(8); bottomRightPlayers[3].setTeam(200);
            int w = buttonWidth, h = buttonHeight;
            FrameLayout.LayoutParams lp;
            lp = (FrameLayout.LayoutParams) team200Button1.getLayoutParams(); lp.width = w; lp.height = h;
            team200Button1.setX(greenSlot0X); team200Button1.setY(greenSlot0Y);
            lp = (FrameLayout.LayoutParams) team200Button2.getLayoutParams(); lp.width = w; lp.height = h;
            team200Button2.setX(greenSlot1X); team200Button2.setY(greenSlot1Y);
            lp = (FrameLayout.LayoutParams) team200Button3.getLayoutParams(); lp.width = w; lp.height = h;
            team200Button3.setX(greenSlot2X); team200Button3.setY(greenSlot2Y);
            lp = (FrameLayout.LayoutParams) team200Button4.getLayoutParams(); lp.width = w; lp.height = h;
            // The fourth team-200 button takes its X from boardWidth, which the loop below sets
            // along with the three green X slots.
            team200Button4.setX(boardWidth); team200Button4.setY(greenSlot3Y);
            team200Button1.setVisibility(View.INVISIBLE); team200Button2.setVisibility(View.INVISIBLE);
            team200Button3.setVisibility(View.INVISIBLE); team200Button4.setVisibility(View.INVISIBLE);
            imageLoader.c(this, "", playerTwoAvatar);
            bottomRightSeats = new ArrayList<>();
            float scale = 43.0f;
            for (int i = 0; i < homeTrackPoints.length; i++) {
                PathNode node = new PathNode();
                float sx = scaleToScreen(homeTrackPoints[i][0] + scale);
                float sy = sx * (homeTrackPoints[i][1] + scale) / (homeTrackPoints[i][0] + scale);
                node.setX(sx); node.setY(sy);
                bottomRightSeats.add(node);
                if (i == 1) {
                    greenSlot0X = greenSlot1X = greenSlot2X = boardWidth = (int) sx;
                    greenSlot0Y = greenSlot1Y = greenSlot2Y = greenSlot3Y = (int) sy;
                }
            }
            bottomRightSeats.get(1).setCanKill(false);  bottomRightSeats.get(9).setCanKill(false);
            bottomRightSeats.get(14).setCanKill(false); bottomRightSeats.get(22).setCanKill(false);
            bottomRightSeats.get(27).setCanKill(false); bottomRightSeats.get(35).setCanKill(false);
            bottomRightSeats.get(40).setCanKill(false); bottomRightSeats.get(48).setCanKill(false);
            if (didLeave) {
                W0("INVITE PROBLEM ::::: 666 ");
                InviteHelper.a(bottomRightLeftTag, playerTwoAvatar, bottomRightSkipInfo, bottomRightName, getString(R.string.left));
            } else {
                W0("INVITE PROBLEM ::::: 555 ");
                bottomRightLeftTag.setVisibility(View.INVISIBLE); pieceView.setVisibility(View.INVISIBLE);
                chipViewThree.setVisibility(View.INVISIBLE); bottomLeftLeftTag.setVisibility(View.INVISIBLE);
                bottomRightName.setText(getString(R.string.invite));
                bottomRightName.setVisibility(View.VISIBLE);
                bottomRightSkipInfo.setVisibility(View.VISIBLE);
                playerTwoAvatar.setClickable(true);
            }
            for (int i = 0; i < 4; i++) destRow4Images[i].setBackgroundResource(R.drawable.destiny_empty);
        }

        // This runs after every branch, and also when no branch matched, so the seat views and
        // their ordering are always rebuilt from the updated arrays.
        refreshSeatPlayers(true);
        applyZOrder(0, -1);
    }

    // Stores the seat info of a server message in the current table and applies it.
    public final void handleSeatUpdate(String eventData) {
        // A parse error or a missing key, from "flag" to "si", lands in the catch and is only
        // logged, so nothing is stored or applied.
        try {
            JSONObject event = new JSONObject(eventData);
            // A false flag skips the message without any effect.
            if (event.getBoolean("flag")) {

                int seatNumber = event.getJSONObject("data").getInt("si");
                // The seat record holds si as the seat number, jt as gameManager.h applied to the
                // current time, s as an empty string, and ui as the raw player data.
                JSONObject player = new JSONObject();
                JSONObject playerData = event.getJSONObject("data");
                player.put("si",seatNumber);
                player.put("jt", gameManager.h(System.currentTimeMillis()));
                player.put("s","");
                player.put("ui",playerData);
                // With no current table the record is not stored, but applyGameResult still runs
                // with the player data.
                if (gameManager.d.b() != null) {
                    gameManager.d.b().g().put(seatNumber
                            , player);
                }
                applyGameResult(playerData);
            }
        } catch (Exception ex) {
            ErrorLogger.c(ex);
        }
    }

    // Hides the four progress bars and, for a team key, makes that team's corner glow.
    public final void updateTeamCircles(int key) {
        // key -1 = only hide the progress bars
        // key 100 = red glow
        // key 200 = green glow
        // key 300 = yellow glow
        // key 400 = blue glow
        if(key != -1){
            // Every known key hides all four bars, then gives exactly one corner its glow drawable
            // and resets the other three to plain, so any earlier glow is cleared. A key other
            // than -1, 100, 200, 300 or 400 falls through the switch and changes nothing, not even
            // the bars.
            switch (key) {
                case 100:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    progressBarC.setVisibility(View.GONE);
                    progressBarB.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueCircle.setBackgroundResource(R.drawable.bg_circle_blue);
                    layoutTwo.setBackgroundResource(R.drawable.bg_circle_red_glow);
                    break;
                case 200:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    progressBarC.setVisibility(View.GONE);
                    progressBarB.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_glow);
                    blueCircle.setBackgroundResource(R.drawable.bg_circle_blue);
                    layoutTwo.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
                case 300:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    progressBarC.setVisibility(View.GONE);
                    progressBarB.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_glow);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueCircle.setBackgroundResource(R.drawable.bg_circle_blue);
                    layoutTwo.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
                case 400:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    progressBarC.setVisibility(View.GONE);
                    progressBarB.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueCircle.setBackgroundResource(R.drawable.bg_circle_blue_glow);
                    layoutTwo.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
            }
        }else{
            // This matches the first four steps of every case, without touching any background.
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            progressBarC.setVisibility(View.GONE);
            progressBarB.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the countdown only if one was created, since the field may still be null. It then
     * hides the dice frame and clears the label's text as well as hiding it, so the label is empty
     * the next time it is shown.
     */
    public final void hideCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        diceFrame.setVisibility(View.GONE);
        loadingLabel.setVisibility(View.INVISIBLE);
        loadingLabel.setText("");
    }

    // Logs the leave event and asks the server to leave the table.
    public final void leaveTable() {
        // The analytics event is pushed first, before the table check, so it goes out even when
        // the leave request is never built.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("un", UserSession2.a.G());
        hashMap.put("uid", UserSession2.a.g());
        hashMap.put("app_version", 201);
        hashMap.put("packageName", "com.example.boardgame");
        hashMap.put("SerialNumber", UserSession2.a.r());

        // The event is pushed through the analytics object returned for this screen, under the
        // event key held in AnalyticsManager.e().c.
        AnalyticsManager.e().d(this).pushEvent(AnalyticsManager.e().c, hashMap);

        W0("Leave Table Called ===== ");
        JSONObject jSONObject = new JSONObject();
        try {
            // When the user is seated, OnSeat is 1 and the seat index from a(uid) is added as si.
            // An unseated user sends OnSeat 0 with no si.
            if (gameManager.d.b() != null) {
                jSONObject.put("OnSeat", gameManager.d.b().h() ? 1 : 0);
                jSONObject.put("client_left", 1);
                jSONObject.put("uid", UserSession2.a.g());
                if (gameManager.d.b().h()) {
                    jSONObject.put("si", gameManager.d.b().a(UserSession2.a.g()));
                }
                // c1 receives the please_wait string, and the request is then handed to
                // AnalyticsLogger.b with the code "LT". This path calls neither releaseResources
                // nor m0.
                c1(getResources().getString(R.string.please_wait));
                AnalyticsLogger.b(jSONObject, "LT");
            } else {
                // With no table to leave, local cleanup runs at once through releaseResources and
                // then m0.
                releaseResources();
                m0();
            }
        } catch (JSONException e2) {
            // A JSONException falls back to the same local cleanup. Any other exception is only
            // logged and leaves the screen as it was.
            ErrorLogger.c(e2);
            releaseResources();
            m0();
        } catch (Exception e3) {
            ErrorLogger.c(e3);
        }
    }

    // Slides the panel in or out, from the top or the bottom.
    public final void animatePopup(boolean show) {
        // gameStarted changes before the animation begins, so it reflects the requested state, not
        // the finished one.
        if (show) {
            gameStarted = true;
            // animating chooses between the top and bottom variants of the slide-in and, below,
            // the slide-out animations.
            int resId = animating ? R.anim.pop_up_in_top : R.anim.pop_up_in_bottom;
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), resId);
            handPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    // The overlay root becomes visible as the slide-in starts, so it is on screen
                    // for the whole animation.
                    getOverlayRoot(PlayingScreen.this).setVisibility(View.VISIBLE);
                }
                @Override public void onAnimationEnd(Animation animation) {
                    getOverlayRoot(PlayingScreen.this).clearAnimation();
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            // The flag drops to false at once, even though the panel remains visible until the
            // slide-out finishes.
            gameStarted = false;
            int resId = animating ? R.anim.pop_up_out_top : R.anim.pop_up_out_bottom;
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), resId);
            handPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    // When hiding, the overlay root stays visible through the slide-out and is set
                    // to GONE only when it ends. It is then cleared of its animation.
                    getOverlayRoot(PlayingScreen.this).setVisibility(View.GONE);
                    getOverlayRoot(PlayingScreen.this).clearAnimation();
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

}
