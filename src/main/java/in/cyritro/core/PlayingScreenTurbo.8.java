package in.cyritro.core;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PathNode;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * Indexed by seat index, so every seat field used with it must stay within 0..3.
     */
    public final boolean[] collectFlags = new boolean[4];
    /**
     * Fixed left/top margins for the four token slots of each group. In each group, B and C form
     * the upper row and A and D the lower row. The values are applied as margins unchanged,
     * without going through scaleHeight or scaleWidth.
     */
    public int button100BX1 = 498;
    public int button100BY1 = 72;
    public int button100CX1 = 576;
    public int button100CY1 = 72;
    public int button100AX1 = 498;
    public int button100AY1 = 148;
    public int button100DX1 = 576;
    public int button100DY1 = 148;
    public int button200BX1 = 498;
    public int button200BY1 = 470;
    public int button200CX1 = 576;
    public int button200CY1 = 470;
    public int button200AX1 = 498;
    public int button200AY1 = 546;
    public int button200DX1 = 576;
    public int button200DY1 = 546;

    public int button300BX1 = 104;
    public int button300BY1 = 470;
    public int button300CX1 = 180;
    public int button300CY1 = 470;
    public int button300AX1 = 104;
    public int button300AY1 = 546;
    public int button300DX1 = 180;
    public int button300DY1 = 546;

    public int button400BX1 = 104;
    public int button400BY1 = 72;
    public int button400CX1 = 180;
    public int button400CY1 = 72;
    public int button400AX1 = 104;
    public int button400AY1 = 150;
    public int button400DX1 = 180;
    public int button400DY1 = 150;

    /**
     * Defaults only. layoutBoardViews overwrites both fields, keeping the 40:70 ratio.
     */
    public int tokenWidth = 40;
    public int tokenHeight = 70;
    public Timer turnTimer;

    /**
     * The four seat fields all default to 0. Until they differ, every seat lookup lands on the
     * same index.
     */
    public int currentTurnIndex = 0;
    public int seatIndexB = 0, seatIndexC = 0, seatIndexD = 0;

    public ImageView avatarView1, avatarView2, avatarView3, avatarView4;
    public TextView inviteTextSeat3, inviteTextSeat2, bottomLeftNameText, bottomRightNameText;
    public ImageView glowBackground;
    public ImageView bottomLeftDice, bottomRightDice, diceShadowImage, diamondSeatImage;
    public ImageView badge200, badgeLeft, badge100, badge400;
    public ImageView secondaryImage, tertiaryImage;
    public ImageView bgImageA, bgImageB, bgImageC, bgImageD;
    public ImageView bottomLeftDiceGlow, diceThreeAnimView, boardIcon, bottomRightDiceGlow;
    public ImageView handIconLeft, handImage;
    public ImageView bottomLeftFox, bottomRightFox, diceIcon, topLeftFox;
    public RelativeLayout bottomLeftScoreLayout, bottomRightScoreLayout, topLeftScoreLayout, topRightScoreLayout;
    public LinearLayout statusLayout;
    public ImageView statusIcon;
    public LottieAnimationView statusAnimation;
    public TextView statusText;
    public ConstraintLayout mainConstraintLayout;
    public ConstraintLayout popupConstraintLayout;
    public Button button100A, button100B, button100C, button100D;
    public Button button400A, button400B, button400C, button400D;
    public Button button200A, button200B, button200C, actionButton;
    public Button diceButtonSeat2Value1, diceButtonSeat2Value2, diceButtonSeat2Value3, diceButtonSeat2Value4;
    public CircularProgress timerRingA, bottomLeftUserProgress, topRightProgress, bottomProgress;
    public FrameLayout chipsLayer;
    public FrameLayout boardLayout4;

    public ProgressBar bottomLeftProgress, bottomRightProgressBar, progressBar2, progressBar;
    /**
     * All four arrays need all their entries bound before layoutBoardViews runs, since it
     * dereferences each one.
     */
    public final ImageView[] oneDestImages = new ImageView[4];
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] playerPieceViewsT = new ImageView[4];
    public final ImageView[] fourDestImages = new ImageView[4];
    /**
     * This array holds five views: the layout loop sizes indices 0..3, and index 4 separately.
     */
    public final ImageView[] dummyDestImages = new ImageView[5];
    /**
     * These lists must be non-null before applyPlayerUpdates or refreshPlayerSlots is called.
     */
    public ArrayList<PathNode> leftGroups, bottomGroups, playerMovesX, playerList;
    public int activePlayerLimit = 0;
    public boolean diceLocked = false;

    /**
     * Read by the chipsLayer touch listener to decide whether to call animatePopUp(false, -1).
     */
    public boolean isLocalTimeBank = false;


    /**
     * Replaces the pieces on the path nodes of each seat named in the array. Every entry needs an
     * int "si" (the seat index) and an array "dvp", which goes to addPathPlayers. An entry with a
     * missing or mistyped field is logged and skipped, and the remaining entries still apply. An
     * empty array changes no seat, but the slots are still refreshed and re-sorted.
     */
    public final void applyPlayerUpdates(JSONArray jSONArray) {
        for (int index = 0; index < jSONArray.length(); index++) {
            try {
                int seatIndex = jSONArray.getJSONObject(index).getInt("si");
                JSONArray dvpArray = jSONArray.getJSONObject(index).getJSONArray("dvp");
                // The seat fields are compared in a fixed order: currentTurnIndex, seatIndexB,
                // seatIndexD, seatIndexC. The first match wins. All four fields start at 0, so
                // until they are assigned, every update clears leftGroups.
                if (seatIndex == currentTurnIndex) {
                    for (int j = 0; j < leftGroups.size(); j++) {
                        leftGroups.get(j).removeAllPlayer();
                    }
                } else if (seatIndex == seatIndexB) {
                    for (int j = 0; j < bottomGroups.size(); j++) {
                        bottomGroups.get(j).removeAllPlayer();
                    }
                } else if (seatIndex == seatIndexD) {
                    for (int j = 0; j < playerMovesX.size(); j++) {
                        playerMovesX.get(j).removeAllPlayer();
                    }
                } else if (seatIndex == seatIndexC) {
                    for (int j = 0; j < playerList.size(); j++) {
                        playerList.get(j).removeAllPlayer();
                    }
                }
                // This runs even when "si" matches none of the four seat fields. In that case no
                // node is cleared before the new pieces are added.
                addPathPlayers(dvpArray, seatIndex);

            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        // Layout and z-order are redone once after all entries are applied, not once per entry.
        // Passing false arranges the slots without animation.
        refreshPlayerSlots(false);
        sortPlayersZOrder(0, -1);
    }

    /**
     * For each seat whose collectFlags entry is set, re-arranges every non-empty node of that
     * seat's list. Seats map to codes as follows: currentTurnIndex/leftGroups uses 300,
     * seatIndexB/bottomGroups uses 200, seatIndexD/playerMovesX uses 400, and
     * seatIndexC/playerList uses 100. A seat index outside 0..3 throws
     * ArrayIndexOutOfBoundsException on collectFlags.
     */
    public final void refreshPlayerSlots(boolean isAnimated) {
        int idx;

        if (collectFlags[currentTurnIndex]) {
            for (idx = 0; idx < leftGroups.size(); idx++) {
                // Nodes with no players are skipped, so empty nodes are never passed to
                // arrangeKukriAtPosition.
                if (leftGroups.get(idx).getPlayers().size() > 0) {
                    arrangeKukriAtPosition(300, idx, isAnimated);
                }
            }
        }
        // These blocks are independent ifs, not else-ifs. If two seat fields hold the same index,
        // both lists are arranged under the same flag.
        if (collectFlags[seatIndexB]) {
            for (idx = 0; idx < bottomGroups.size(); idx++) {
                if (bottomGroups.get(idx).getPlayers().size() > 0) {
                    arrangeKukriAtPosition(200, idx, isAnimated);
                }
            }
        }

        if (collectFlags[seatIndexD]) {
            for (idx = 0; idx < playerMovesX.size(); idx++) {
                if (playerMovesX.get(idx).getPlayers().size() > 0) {
                    arrangeKukriAtPosition(400, idx, isAnimated);
                }
            }
        }

        if (collectFlags[seatIndexC]) {
            for (idx = 0; idx < playerList.size(); idx++) {
                if (playerList.get(idx).getPlayers().size() > 0) {
                    arrangeKukriAtPosition(100, idx, isAnimated);
                }
            }
        }
    }

    // Scales the board, seats, dice and token views to the screen size.
    @SuppressLint("WrongViewCast")
    public final void layoutBoardViews() {
        // Each cast assumes the view's parent is the layout type named here, otherwise a
        // ClassCastException is thrown. The params are edited in place and never passed back
        // through setLayoutParams. This therefore has to run before the first layout pass, or be
        // followed by one.
        FrameLayout.LayoutParams playerParams = (FrameLayout.LayoutParams) findViewById(R.id.linMainBoardFrame).getLayoutParams();
        // The vertical margins here and at the profile containers go through scaleWidth, while the
        // view sizes use scaleHeight.
        playerParams.topMargin = scaleWidth(120);

        int scaledBoard = scaleHeight(99);
        // Keeps the 99:73 aspect ratio. Integer division truncates: a scaled size of 132 gives a
        // height of 9636 / 99 = 97.
        int scaledHandHeight = (scaledBoard * 73) / 99;
        FrameLayout.LayoutParams handParams = (FrameLayout.LayoutParams) handImage.getLayoutParams();
        handParams.width = scaledBoard;
        handParams.height = scaledHandHeight;
        int scaledFox = scaleHeight(150);
        FrameLayout.LayoutParams foxParame = (FrameLayout.LayoutParams) bottomLeftFox.getLayoutParams();
        foxParame.height = scaledFox;
        foxParame.width = scaledFox;

        // Margins are fractions of the scaled fox size. At 200, the bottom margin is 200 * 54 /
        // 150 = 72, and the side margin is 400 / 150 = 2.
        int scaledFoxMargin = (scaledFox * 54) / 150;
        int scaledFoxMargin2 = (scaledFox * 2) / 150;

        foxParame.bottomMargin = scaledFoxMargin;


        foxParame.leftMargin = scaledFoxMargin2;
        FrameLayout.LayoutParams foxParame2 = (FrameLayout.LayoutParams) bottomRightFox.getLayoutParams();
        foxParame2.height = scaledFox;
        foxParame2.width = scaledFox;
        foxParame2.bottomMargin = scaledFoxMargin;

        foxParame2.rightMargin = scaledFoxMargin2;
        FrameLayout.LayoutParams foxParame3 = (FrameLayout.LayoutParams) diceIcon.getLayoutParams();
        foxParame3.height = scaledFox;
        foxParame3.width = scaledFox;
        // The two upper foxes use 58/150 as a top margin, where the lower two use 54/150 as a
        // bottom margin.
        foxParame3.topMargin = (scaledFox * 58) / 150;

        foxParame3.rightMargin = scaledFoxMargin2;
        FrameLayout.LayoutParams foxParame4 = (FrameLayout.LayoutParams) topLeftFox.getLayoutParams();
        foxParame4.height = scaledFox;
        foxParame4.width = scaledFox;
        foxParame4.topMargin = (scaledFox * 58) / 150;

        foxParame4.leftMargin = scaledFoxMargin2;
        int scaledDice = scaleHeight(132);
        int scaledDiceHeight = (scaledDice * 119) / 132;
        FrameLayout.LayoutParams diceParams = (FrameLayout.LayoutParams) handIconLeft.getLayoutParams();
        diceParams.width = scaledDice;
        diceParams.height = scaledDiceHeight;
        // tokenWidth must be set here, before the token buttons are sized further down. Example: a
        // scaled width of 60 gives a height of 60 * 70 / 40 = 105.
        this.tokenWidth = scaleHeight(40);
        this.tokenHeight = (tokenWidth * 70) / 40;
        int scaledProgress = scaleHeight(80);

        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) bottomLeftProgress.getLayoutParams();
        progressParams.height = scaledProgress;
        progressParams.width = scaledProgress;
        FrameLayout.LayoutParams bottomRightParame2 = (FrameLayout.LayoutParams) bottomRightProgressBar.getLayoutParams();
        bottomRightParame2.height = scaledProgress;
        bottomRightParame2.width = scaledProgress;
        FrameLayout.LayoutParams progressParams2 = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        progressParams2.height = scaledProgress;
        progressParams2.width = scaledProgress;
        FrameLayout.LayoutParams bottomRightParame3 = (FrameLayout.LayoutParams) progressBar2.getLayoutParams();
        bottomRightParame3.height = scaledProgress;
        bottomRightParame3.width = scaledProgress;
        int scaledIcon = scaleHeight(25);
        // With an icon size of 30, the margin is 60 / 25 = 2. Small sizes round the margin down to
        // 0 or 1.
        int scaledIconMargin = (scaledIcon * 2) / 25;
        // The bound 4 matches the four-entry arrays. dummyDestImages has a fifth entry, handled
        // when i == 3.
        for (int i = 0; i < 4; i++) {
            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) oneDestImages[i].getLayoutParams();
            p1.height = scaledIcon;
            p1.width = scaledIcon;

            p1.leftMargin = scaledIconMargin;
            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) blueHomeIcons[i].getLayoutParams();
            p2.height = scaledIcon;
            p2.width = scaledIcon;
            // Only the first blue home icon gets a left margin. The rest sit flush against each
            // other.
            if (i == 0)
                p2.leftMargin = scaledIconMargin;
            else
                p2.leftMargin = 0;
            LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) playerPieceViewsT[i].getLayoutParams();
            p4.height = scaledIcon;
            p4.width = scaledIcon;
            p4.leftMargin = scaledIconMargin;
            LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) fourDestImages[i].getLayoutParams();
            p5.height = scaledIcon;
            p5.width = scaledIcon;
            p5.leftMargin = scaledIconMargin;
            LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) dummyDestImages[i].getLayoutParams();
            p6.height = scaledIcon;
            p6.width = scaledIcon;
            p6.leftMargin = scaledIconMargin;
            // Sizes dummyDestImages[4], which the loop bound never reaches.
            if (i == 3) {
                LinearLayout.LayoutParams p7 = (LinearLayout.LayoutParams) dummyDestImages[4].getLayoutParams();
                p7.height = scaledIcon;
                p7.width = scaledIcon;
                p7.leftMargin = scaledIconMargin;
            }
        }
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow2).getLayoutParams();
        lp2.topMargin = scaledIconMargin;
        ((LinearLayout.LayoutParams) findViewById(R.id.llDestRow3).getLayoutParams()).topMargin = scaledIconMargin;
        ((LinearLayout.LayoutParams) findViewById(R.id.llDestRow4).getLayoutParams()).topMargin = scaledIconMargin;
        ((LinearLayout.LayoutParams) findViewById(R.id.llDestRow5).getLayoutParams()).topMargin = scaledIconMargin;
        int scaledRing = scaleHeight(110);
        FrameLayout.LayoutParams l11 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftRing).getLayoutParams();
        l11.height = scaledRing;
        l11.width = scaledRing;
        int scaledTurn = scaleHeight(108);
        FrameLayout.LayoutParams l12 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftTurnRing).getLayoutParams();
        l12.height = scaledTurn;
        l12.width = scaledTurn;
        int scaledAvatar = scaleHeight(100);
        FrameLayout.LayoutParams llImage = (FrameLayout.LayoutParams) avatarView4.getLayoutParams();
        llImage.height = scaledAvatar;
        llImage.width = scaledAvatar;
        FrameLayout.LayoutParams l14 = (FrameLayout.LayoutParams) badge400.getLayoutParams();
        l14.height = scaledAvatar;
        l14.width = scaledAvatar;
        int scaledCirc = scaleHeight(120);
        FrameLayout.LayoutParams l15 = (FrameLayout.LayoutParams) bottomProgress.getLayoutParams();
        l15.height = scaledCirc;
        l15.width = scaledCirc;
        int scaledStatusWidth = scaleHeight(180);
        // Keeps the 180:40 ratio. A width of 270 gives 270 * 40 / 180 = 60.
        int scaledStatusHeight = (scaledStatusWidth * 40) / 180;
        RelativeLayout.LayoutParams l16 = (RelativeLayout.LayoutParams) inviteTextSeat3.getLayoutParams();
        l16.width = scaledStatusWidth;
        l16.height = scaledStatusHeight;
        int scaledBg = scaleHeight(156);
        int scaledBgHeight = (scaledBg * 131) / 156;
        RelativeLayout.LayoutParams l17 = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceTopLeft).getLayoutParams();
        l17.width = scaledBg;
        l17.height = scaledBgHeight;
        // Java integer division truncates toward zero. A scaled size of 200 gives -7000 / 156 =
        // -44, not -45.
        l17.leftMargin = (scaledBg * -35) / 156;
        l17.topMargin = (scaledBgHeight * 54) / 131;
        int scaledDiceBg = scaleHeight(129);
        int scaledDiceBgDetail = (scaledDiceBg * 105) / 129;
        FrameLayout.LayoutParams l18 = (FrameLayout.LayoutParams) bgImageD.getLayoutParams();
        l18.width = scaledDiceBg;
        l18.height = scaledDiceBgDetail;

        l18.leftMargin = (scaledDiceBg * 14) / 129;
        int scaledDiamond = scaleHeight(100);
        FrameLayout.LayoutParams l19 = (FrameLayout.LayoutParams) diamondSeatImage.getLayoutParams();
        l19.width = scaledDiamond;
        l19.height = scaledDiamond;
        l19.leftMargin = (scaledDiamond * 38) / 100;
        int scaledBoardIcon = scaleHeight(100);
        FrameLayout.LayoutParams l19a = (FrameLayout.LayoutParams) boardIcon.getLayoutParams();
        l19a.width = scaledBoardIcon;
        l19a.height = scaledBoardIcon;
        l19a.leftMargin = (scaledBoardIcon * 36) / 100;
        int scaledRing2 = scaleHeight(110);
        FrameLayout.LayoutParams l110 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightRing).getLayoutParams();
        l110.height = scaledRing2;
        l110.width = scaledRing2;
        int scaledTurn2 = scaleHeight(108);
        FrameLayout.LayoutParams l11a = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightTurnRing).getLayoutParams();
        l11a.height = scaledTurn2;
        l11a.width = scaledTurn2;
        int scaledAvatar2 = scaleHeight(100);
        FrameLayout.LayoutParams l111 = (FrameLayout.LayoutParams) avatarView2.getLayoutParams();
        l111.height = scaledAvatar2;
        l111.width = scaledAvatar2;
        FrameLayout.LayoutParams l112 = (FrameLayout.LayoutParams) badge100.getLayoutParams();
        l112.height = scaledAvatar2;
        l112.width = scaledAvatar2;
        int scaledCirc2 = scaleHeight(120);
        FrameLayout.LayoutParams l113 = (FrameLayout.LayoutParams) topRightProgress.getLayoutParams();
        l113.height = scaledCirc2;
        l113.width = scaledCirc2;
        int scaledStatusWidth2 = scaleHeight(180);
        int scaledStatusHeight2 = (scaledStatusWidth2 * 40) / 180;
        RelativeLayout.LayoutParams l114 = (RelativeLayout.LayoutParams) inviteTextSeat2.getLayoutParams();
        l114.width = scaledStatusWidth2;
        l114.height = scaledStatusHeight2;
        int scaledBg2 = scaleHeight(156);
        int scaledBgHeight2 = (scaledBg2 * 131) / 156;
        RelativeLayout.LayoutParams l115 = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceTopRight).getLayoutParams();
        l115.width = scaledBg2;
        l115.height = scaledBgHeight2;
        l115.rightMargin = (scaledBg2 * -35) / 156;
        l115.topMargin = (scaledBgHeight2 * 54) / 131;
        int scaledDiceBg2 = scaleHeight(129);
        int scaledDiceBgDetail2 = (scaledDiceBg2 * 105) / 129;
        FrameLayout.LayoutParams l116 = (FrameLayout.LayoutParams) bgImageC.getLayoutParams();
        l116.width = scaledDiceBg2;
        l116.height = scaledDiceBgDetail2;

        l116.leftMargin = (scaledDiceBg2 * 14) / 129;
        int scaledShadow = scaleHeight(100);
        FrameLayout.LayoutParams l117 = (FrameLayout.LayoutParams) diceShadowImage.getLayoutParams();
        l117.width = scaledShadow;
        l117.height = scaledShadow;
        l117.leftMargin = (scaledShadow * 14) / 100;
        int scaledThreeAnim = scaleHeight(100);
        FrameLayout.LayoutParams l21 = (FrameLayout.LayoutParams) diceThreeAnimView.getLayoutParams();
        l21.width = scaledThreeAnim;
        l21.height = scaledThreeAnim;
        l21.leftMargin = (scaledThreeAnim * 12) / 100;
        int scaledTable = scaleHeight(720);
        int scaledTableHeight = (scaledTable * 840) / 720;
        LinearLayout.LayoutParams l22 = (LinearLayout.LayoutParams) findViewById(R.id.frmTableFrame).getLayoutParams();
        l22.width = scaledTable;
        l22.height = scaledTableHeight;
        // A negative top margin pulls the table up. A height of 1050 gives -42000 / 840 = -50.
        l22.topMargin = (scaledTableHeight * -40) / 840;
        int scaledPanel = scaleHeight(294);
        FrameLayout.LayoutParams l23 = (FrameLayout.LayoutParams) bottomLeftScoreLayout.getLayoutParams();
        // The fixed 40 and 20 are raw pixels, not scaled. A scaled panel of 392 gives a size of
        // 352 and a margin of 20 + 23520 / 294 = 100.
        int scaledPanelSize = scaledPanel - 40;
        l23.height = scaledPanelSize;
        l23.width = scaledPanelSize;
        int scaledPanelMargin = 20 + ((scaledPanel * 60) / 294);
        l23.bottomMargin = scaledPanelMargin;
        l23.leftMargin = 20;
        FrameLayout.LayoutParams l24 = (FrameLayout.LayoutParams) topLeftScoreLayout.getLayoutParams();
        l24.height = scaledPanelSize;
        l24.width = scaledPanelSize;
        l24.topMargin = scaledPanelMargin;
        l24.leftMargin = 20;
        FrameLayout.LayoutParams l25 = (FrameLayout.LayoutParams) topRightScoreLayout.getLayoutParams();
        l25.height = scaledPanelSize;
        l25.width = scaledPanelSize;
        l25.topMargin = scaledPanelMargin;
        l25.rightMargin = 20;
        FrameLayout.LayoutParams l26 = (FrameLayout.LayoutParams) bottomRightScoreLayout.getLayoutParams();
        l26.height = scaledPanelSize;
        l26.width = scaledPanelSize;
        l26.bottomMargin = scaledPanelMargin;
        l26.rightMargin = 20;
        int scaledBoardLayout = scaleHeight(770);
        FrameLayout.LayoutParams l27 = (FrameLayout.LayoutParams) boardLayout4.getLayoutParams();
        l27.height = scaledBoardLayout;
        l27.width = scaledBoardLayout;
        // The board and the twelve token buttons share one tokenTouchListener.
        boardLayout4.setOnTouchListener(tokenTouchListener);
        chipsLayer.setOnTouchListener((v, event) -> {
            if (isLocalTimeBank) {
                animatePopUp(false, -1);
            }
            // Returning false leaves the touch unconsumed, so normal handling of the event
            // continues.
            return false;
        });
        FrameLayout.LayoutParams l28 = (FrameLayout.LayoutParams) findViewById(R.id.ivTable).getLayoutParams();
        l28.width = scaleHeight(684);
        // The table is kept square: its height copies the already-scaled width.
        l28.height = l28.width;
        // This reads the values set from scaleHeight above, not the field defaults.
        int tw1 = tokenWidth;
        int th1 = tokenHeight;
        FrameLayout.LayoutParams p11 = (FrameLayout.LayoutParams) button100A.getLayoutParams();
        p11.width = tw1;
        p11.height = th1;
        p11.leftMargin = button100AX1;
        p11.topMargin = button100AY1;
        FrameLayout.LayoutParams p21 = (FrameLayout.LayoutParams) button100B.getLayoutParams();
        p21.width = tw1;
        p21.height = th1;
        p21.leftMargin = button100BX1;
        p21.topMargin = button100BY1;
        FrameLayout.LayoutParams p31 = (FrameLayout.LayoutParams) button100C.getLayoutParams();
        p31.width = tw1;
        p31.height = th1;
        p31.leftMargin = button100CX1;
        p31.topMargin = button100CY1;
        FrameLayout.LayoutParams p42 = (FrameLayout.LayoutParams) button100D.getLayoutParams();
        p42.width = tw1;
        p42.height = th1;
        p42.leftMargin = button100DX1;
        p42.topMargin = button100DY1;
        // The 300 slot coordinates are applied to the diceButtonSeat2Value buttons in A, B, C, D
        // order.
        FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams) diceButtonSeat2Value1.getLayoutParams();
        lp5.width = tw1;
        lp5.height = th1;
        lp5.leftMargin = button300AX1;
        lp5.topMargin = button300AY1;
        FrameLayout.LayoutParams lp6 = (FrameLayout.LayoutParams) diceButtonSeat2Value2.getLayoutParams();
        lp6.width = tw1;
        lp6.height = th1;
        lp6.leftMargin = button300BX1;
        lp6.topMargin = button300BY1;
        FrameLayout.LayoutParams lp7 = (FrameLayout.LayoutParams) diceButtonSeat2Value3.getLayoutParams();
        lp7.width = tw1;
        lp7.height = th1;
        lp7.leftMargin = button300CX1;
        lp7.topMargin = button300CY1;
        FrameLayout.LayoutParams lp8 = (FrameLayout.LayoutParams) diceButtonSeat2Value4.getLayoutParams();
        lp8.width = tw1;
        lp8.height = th1;
        lp8.leftMargin = button300DX1;
        lp8.topMargin = button300DY1;
        FrameLayout.LayoutParams p12 = (FrameLayout.LayoutParams) button200A.getLayoutParams();
        p12.width = tw1;
        p12.height = th1;
        p12.leftMargin = button200AX1;
        p12.topMargin = button200AY1;
        FrameLayout.LayoutParams p22 = (FrameLayout.LayoutParams) button200B.getLayoutParams();
        p22.width = tw1;
        p22.height = th1;
        p22.leftMargin = button200BX1;
        p22.topMargin = button200BY1;
        FrameLayout.LayoutParams p32 = (FrameLayout.LayoutParams) button200C.getLayoutParams();
        p32.width = tw1;
        p32.height = th1;
        p32.leftMargin = button200CX1;
        p32.topMargin = button200CY1;
        // actionButton takes the 200 group's D slot.
        FrameLayout.LayoutParams p43 = (FrameLayout.LayoutParams) actionButton.getLayoutParams();
        p43.width = tw1;
        p43.height = th1;
        p43.leftMargin = button200DX1;
        p43.topMargin = button200DY1;
        FrameLayout.LayoutParams p13 = (FrameLayout.LayoutParams) button400A.getLayoutParams();
        p13.width = tw1;
        p13.height = th1;
        p13.leftMargin = button400AX1;
        p13.topMargin = button400AY1;
        FrameLayout.LayoutParams p23 = (FrameLayout.LayoutParams) button400B.getLayoutParams();
        p23.width = tw1;
        p23.height = th1;
        p23.leftMargin = button400BX1;
        p23.topMargin = button400BY1;
        FrameLayout.LayoutParams p33 = (FrameLayout.LayoutParams) button400C.getLayoutParams();
        p33.width = tw1;
        p33.height = th1;
        p33.leftMargin = button400CX1;
        p33.topMargin = button400CY1;
        FrameLayout.LayoutParams p44 = (FrameLayout.LayoutParams) button400D.getLayoutParams();
        p44.width = tw1;
        p44.height = th1;
        p44.leftMargin = button400DX1;
        p44.topMargin = button400DY1;
        button100A.setOnTouchListener(tokenTouchListener);
        button100B.setOnTouchListener(tokenTouchListener);
        button100C.setOnTouchListener(tokenTouchListener);
        button100D.setOnTouchListener(tokenTouchListener);
        button400A.setOnTouchListener(tokenTouchListener);
        button400B.setOnTouchListener(tokenTouchListener);
        button400C.setOnTouchListener(tokenTouchListener);
        button400D.setOnTouchListener(tokenTouchListener);
        button200A.setOnTouchListener(tokenTouchListener);
        button200B.setOnTouchListener(tokenTouchListener);
        button200C.setOnTouchListener(tokenTouchListener);
        actionButton.setOnTouchListener(tokenTouchListener);
        ((LinearLayout.LayoutParams) findViewById(R.id.bottomUsersContainer).getLayoutParams()).topMargin = scaleWidth(-40);
        int scaledA = scaleHeight(110);
        FrameLayout.LayoutParams lp9 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftRing).getLayoutParams();
        lp9.height = scaledA;
        lp9.width = scaledA;
        int scaledB = scaleHeight(108);
        FrameLayout.LayoutParams lp10 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftTurnRing).getLayoutParams();
        lp10.height = scaledB;
        lp10.width = scaledB;
        int scaledAvatarBottomLeft = scaleHeight(100);
        FrameLayout.LayoutParams bl11 = (FrameLayout.LayoutParams) avatarView1.getLayoutParams();
        bl11.height = scaledAvatarBottomLeft;
        bl11.width = scaledAvatarBottomLeft;
        FrameLayout.LayoutParams bl12 = (FrameLayout.LayoutParams) badgeLeft.getLayoutParams();
        bl12.height = scaledAvatarBottomLeft;
        bl12.width = scaledAvatarBottomLeft;
        int scaledCircBottomLeft = scaleHeight(120);
        FrameLayout.LayoutParams bl13 = (FrameLayout.LayoutParams) bottomLeftUserProgress.getLayoutParams();
        bl13.height = scaledCircBottomLeft;
        bl13.width = scaledCircBottomLeft;
        RelativeLayout.LayoutParams lp11 = (RelativeLayout.LayoutParams) findViewById(R.id.linBottomLeftProfileContainer).getLayoutParams();
        lp11.topMargin = scaleWidth(6);
        int nameWidth = scaleHeight(180);
        int nameHeight = (nameWidth * 40) / 180;
        RelativeLayout.LayoutParams bl14 = (RelativeLayout.LayoutParams) bottomLeftNameText.getLayoutParams();
        bl14.width = nameWidth;
        bl14.height = nameHeight;
        int scaledC = scaleHeight(110);
        FrameLayout.LayoutParams l29 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightRing).getLayoutParams();
        l29.height = scaledC;
        l29.width = scaledC;
        int scaledD = scaleHeight(108);
        FrameLayout.LayoutParams l210 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightTurnRing).getLayoutParams();
        l210.height = scaledD;
        l210.width = scaledD;
        int scaledE = scaleHeight(100);
        FrameLayout.LayoutParams l211 = (FrameLayout.LayoutParams) avatarView3.getLayoutParams();
        l211.height = scaledE;
        l211.width = scaledE;
        FrameLayout.LayoutParams l212 = (FrameLayout.LayoutParams) badge200.getLayoutParams();
        l212.height = scaledE;
        l212.width = scaledE;
        int scaledCircBottomRight = scaleHeight(120);
        FrameLayout.LayoutParams l213 = (FrameLayout.LayoutParams) timerRingA.getLayoutParams();
        l213.height = scaledCircBottomRight;
        l213.width = scaledCircBottomRight;
        RelativeLayout.LayoutParams lp12 = (RelativeLayout.LayoutParams) findViewById(R.id.linBottomRightProfileContainer).getLayoutParams();
        lp12.topMargin = scaleWidth(6);
        int nameWidth2 = scaleHeight(180);
        int nameHeight2 = (nameWidth2 * 40) / 180;
        RelativeLayout.LayoutParams u13 = (RelativeLayout.LayoutParams) bottomRightNameText.getLayoutParams();
        u13.width = nameWidth2;
        u13.height = nameHeight2;
        int u14 = scaleHeight(156);
        int scaledBgBottomHeight = (u14 * 131) / 156;
        RelativeLayout.LayoutParams u15 = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceBottomRight).getLayoutParams();
        u15.width = u14;
        u15.height = scaledBgBottomHeight;
        // Only the right margin is set for this background. Its top margin is left as the layout
        // defines it.
        u15.rightMargin = (u14 * -35) / 156;
        int scaledDiceBgBottom = scaleHeight(129);
        int scaledDiceBgBottom2 = (scaledDiceBgBottom * 105) / 129;
        FrameLayout.LayoutParams u16 = (FrameLayout.LayoutParams) bgImageA.getLayoutParams();
        u16.width = scaledDiceBgBottom;
        u16.height = scaledDiceBgBottom2;
        u16.leftMargin = (scaledDiceBgBottom * 12) / 129;
        int scaledBottomRightDice = scaleHeight(100);
        FrameLayout.LayoutParams u17 = (FrameLayout.LayoutParams) bottomRightDice.getLayoutParams();
        u17.width = scaledBottomRightDice;
        u17.height = scaledBottomRightDice;
        u17.leftMargin = (scaledBottomRightDice * 14) / 100;
        int scaledBottomRightGlow = scaleHeight(100);
        FrameLayout.LayoutParams u18 = (FrameLayout.LayoutParams) bottomRightDiceGlow.getLayoutParams();
        u18.width = scaledBottomRightGlow;
        u18.height = scaledBottomRightGlow;
        u18.leftMargin = (scaledBottomRightGlow * 12) / 100;
        FrameLayout.LayoutParams u19 = (FrameLayout.LayoutParams) glowBackground.getLayoutParams();
        u19.height = scaleHeight(45);
        // The glow stays square: its width copies the scaled height.
        u19.width = u19.height;
        int dd1 = scaleHeight(156);
        int dd2 = (dd1 * 131) / 156;
        RelativeLayout.LayoutParams dd3 = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceBottomLeft).getLayoutParams();
        dd3.width = dd1;
        dd3.height = dd2;
        dd3.leftMargin = (dd1 * -35) / 156;
        int scaledDiceBgBottomA = scaleHeight(129);
        int scaledDiceBgBottomA2 = (scaledDiceBgBottomA * 105) / 129;
        FrameLayout.LayoutParams u96 = (FrameLayout.LayoutParams) bgImageB.getLayoutParams();
        u96.width = scaledDiceBgBottomA;
        u96.height = scaledDiceBgBottomA2;
        u96.leftMargin = (scaledDiceBgBottomA * 14) / 129;
        int scaledBottomLeftDice = scaleHeight(100);
        FrameLayout.LayoutParams u97 = (FrameLayout.LayoutParams) bottomLeftDice.getLayoutParams();
        u97.width = scaledBottomLeftDice;
        u97.height = scaledBottomLeftDice;
        u97.leftMargin = (scaledBottomLeftDice * 38) / 100;
        int scaledBottomLeftGlow = scaleHeight(100);
        FrameLayout.LayoutParams u98 = (FrameLayout.LayoutParams) bottomLeftDiceGlow.getLayoutParams();
        u98.width = scaledBottomLeftGlow;
        u98.height = scaledBottomLeftGlow;
        u98.leftMargin = (scaledBottomLeftGlow * 36) / 100;

        int b38=scaleHeight(120);
        RelativeLayout.LayoutParams t = (RelativeLayout.LayoutParams) findViewById(R.id.timeBankSkipButton).getLayoutParams();
        t.width = b38;
        t.height = b38;


        // Width and height are scaled separately from 65 and 80, so rounding can shift the ratio
        // slightly between screens.
        int b39=scaleHeight(65);
        int b39a=scaleHeight(80);

       FrameLayout.LayoutParams l54 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftUserTimeBankLayout).getLayoutParams();
        l54.width = b39;
        l54.height = b39a;


        FrameLayout.LayoutParams l56 = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightUserTimeBankLayout).getLayoutParams();
        l56.width = b39;
        l56.height = b39a;


        FrameLayout.LayoutParams l55 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftUserTimeBankLayout).getLayoutParams();
        l55.width = b39;
        l55.height = b39a;


        FrameLayout.LayoutParams l57 = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightUserTimeBankLayout).getLayoutParams();
        l57.width = b39;
        l57.height = b39a;
    }
}
