/*
 * Resizes and positions the views of a game screen with four player corners, a central board, and
 * token buttons, by rewriting each view's existing LayoutParams in place. Every size comes from a
 * design constant passed through scaleHeight or scaleWidth, inherited from GamePlaySuperActivity,
 * and many heights and margins are fixed integer ratios of that scaled base. resizeViews first
 * stores a scaled token size in tokenWidth and tokenHeight, then gives every token button that
 * size, with left and top margins copied unscaled from the coordinate fields. It also attaches
 * rotateTouchListener to the board frame and twelve token buttons, plus a table-frame listener
 * that hides a panel while isMuted is set. All view fields and array slots must be assigned before
 * resizeViews runs.
 */
package in.cyritro.core;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import unnamed.GameEventListener;

/**
 * Every field is public and mutable, and resizeViews reads the coordinate and size fields only
 * when it runs, so changing a coordinate afterwards does not move a token until the method is
 * called again.
 */
@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    /**
     * resizeViews reads these view references with no null checks. Each must already point at an
     * inflated view whose parent layout matches the LayoutParams cast used for it, or the method
     * throws NullPointerException or ClassCastException.
     */
    public ProgressBar bottomLeftIconProgress;
    public ProgressBar bottomRightProgress;
    public ImageView avatarImgLeft;
    public ProgressBar blueProgress;
    public ImageView avatarImgTop;
    public ImageView ivZoomBlock2;
    public ImageView avatarImage1;
    public ImageView ivBombBlock;
    public ImageView avatarImage2;
    public ImageView diceLayout2;
    public ImageView diceLayout;
    public Button bombBoxBtn;
    public RelativeLayout leftRing;
    public RelativeLayout bottomSideView;
    public RelativeLayout rightRing;
    public RelativeLayout upperRing;
    public AnimationDrawable diceAnimation;
    public TextView statusLabel;
    public ImageView MoverBackgroundRing;
    public ImageView ivBottomLeftBorderImg;
    public ImageView rlBlurImage2;
    public Button positionButton;
    public ImageView rlBlurImage;
    public Button botPiece1;
    public Button destinationButton;
    public Button startButton;
    public Button botPiece11;
    public Button botPiece21;
    public CircularProgress bottomRightCircularProgress;
    public FrameLayout frmGameTableFrame;
    public Button botPiece31;
    public CircularProgress bottomLeftCircularProgress;
    public ImageView boardImage2;
    public Button botPiece41;
    public CircularProgress loadingBar2;
    public Button actionButton;
    public CircularProgress loadingBar1;
    public ImageView cornerImage;
    public Button baseButton3;
    public ImageView bottomLeftDie;
    public Button baseButton1;
    public ImageView bottomRightDie;
    public Button action_button;
    public ImageView dropImage;
    public Button bottomPiece1Btn;
    public ImageView blueTurnIcon;
    public Button bottomPiece2Btn;
    public Button bottomPiece3Btn;
    public Button bottomPiece4Btn;
    public FrameLayout llBoardFrameLayout;
    public TextView noPlayers;
    public TextView noPlayers2;
    public TextView bottomLeftLabel;
    public TextView bottomRightLabel;
    public ImageView bottomCenterIcon;
    public ProgressBar loadingBar;
    /**
     * Token slot positions, used as left and top margins inside the board frame. resizeViews
     * copies them verbatim, with no scaling, so the tokens stay at these raw values whatever the
     * scale factor. Names do not match targets one to one: lowerStartX3/Y3 place positionButton,
     * lowerHomeX1/Y1 place botPiece1, lowerExitX2/Y2 place destinationButton, and lowerEndX4/Y4
     * place startButton.
     */
    public int lowerHomeX1 = 498;
    public int lowerHomeY1 = 72;
    public int lowerExitX2 = 576;
    public int lowerExitY2 = 72;
    public int lowerStartX3 = 498;
    public int lowerStartY3 = 148;
    public int lowerEndX4 = 576;
    public int lowerEndY4 = 148;
    public int leftPiece2X = 498;
    public int leftPiece2Y = 470;
    public int leftEndX = 576;
    public int leftEndY = 470;
    public int leftPiece1X = 498;
    public int leftPiece1Y = 546;
    public int leftPiece4X = 576;
    public int leftPiece4Y = 546;
    /**
     * These pair with bottomPiece1Btn to bottomPiece4Btn by matching number.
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
     * The seat margins are mapped crosswise. Seat 1 places botPiece11, seat 4 places botPiece21,
     * seat 3 places botPiece31, and seat 2 places botPiece41.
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
     * These are only the starting values. resizeViews overwrites tokenWidth with scaleHeight(40)
     * and derives tokenHeight at the 40:70 ratio before any token is sized.
     */
    public int tokenWidth = 40;
    public int tokenHeight = 70;
    /**
     * These arrays start with null slots. resizeViews reads indices 0 to 3 of the four-entry
     * arrays and 0 to 4 of bonusPieces, so every slot must be filled before the call.
     */
    public final ImageView[] bottomMarkers = new ImageView[4];
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] redHomeIcons = new ImageView[4];
    public final ImageView[] blueHomeImages = new ImageView[4];
    public final ImageView[] bonusPieces = new ImageView[5];
    /**
     * selectedPieceIndex starts at -1 and pieceSelected at false. isMuted is read on every touch
     * of the table frame by the listener that resizeViews installs.
     */
    public int selectedPieceIndex = -1;
    public boolean pieceSelected = false;
    public boolean isMuted = false;

    /**
     * The annotation suppresses the lint check that compares findViewById casts with the layout
     * XML. Every block mutates the view's current LayoutParams and never calls setLayoutParams, so
     * the new values show at the views' next layout pass. Order matters in one place: tokenWidth
     * and tokenHeight are computed before the token block that reads them.
     */
    @SuppressLint("WrongViewCast")
    public final void resizeViews() {
        FrameLayout.LayoutParams frameLayoutParams;
        LinearLayout.LayoutParams linearLayoutParams;
        RelativeLayout.LayoutParams relativeLayoutParams;
        // sz is reused for every group of views. Each block reassigns it first, except the
        // destination-row margins, which deliberately reuse the value left by the marker loop.
        int sz;

        ((FrameLayout.LayoutParams) findViewById(R.id.linMainBoardFrame).getLayoutParams()).topMargin = scaleWidth(120);

        sz = scaleHeight(99);
        // Keeps the corner image at 99:73 width to height. For example, if scaleHeight(99)
        // returned 198, the height would be 198*73/99 = 146.
        int sz1 = sz * 73 / 99; // Height and Width proportionate
        frameLayoutParams = (FrameLayout.LayoutParams) cornerImage.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;

        // One scaled 150 base serves both dice and the two matching top images. Their margins are
        // fractions of it: with sz=150 the bottom margin is 54 and the side margin 2, and with
        // sz=300 they are 108 and 4.
        sz = scaleHeight(150);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomLeftDie.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams.bottomMargin = sz*54/150;
        frameLayoutParams.leftMargin = sz*2/150;

        frameLayoutParams = (FrameLayout.LayoutParams) bottomRightDie.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams.bottomMargin = sz*54/150;
        frameLayoutParams.rightMargin = sz*2/150;

        // dropImage and blueTurnIcon mirror the dice but are offset from the top by 58/150 of the
        // base instead of from the bottom.
        frameLayoutParams = (FrameLayout.LayoutParams) dropImage.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams.topMargin = sz*58/150;
        frameLayoutParams.rightMargin = sz*2/150;

        frameLayoutParams = (FrameLayout.LayoutParams) blueTurnIcon.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams.topMargin = sz*58/150;
        frameLayoutParams.leftMargin = sz*2/150;

        // Here the scaled value is the width and the height is derived, the reverse of the corner
        // block. For example, sz1=264 gives a height of 264*119/132 = 238.
        sz1 = scaleHeight(132);
        sz = sz1*119/132;
        frameLayoutParams = (FrameLayout.LayoutParams) boardImage2.getLayoutParams();
        frameLayoutParams.width = sz1;
        frameLayoutParams.height = sz;

        // Integer division truncates, so tokenWidth 30 gives tokenHeight 52, not 52.5. The token
        // block further down reads both fields, so this must stay above it.
        tokenWidth = scaleHeight(40);
        tokenHeight = tokenWidth * 70 / 40;


        // All four ProgressBar views share one square size of scaleHeight(80).
        sz = scaleHeight(80);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomLeftIconProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) loadingBar.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) blueProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomRightProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        // All marker rows share one scaled 25 size and a 2/25 left margin. With sz=25 the margin
        // is 2; with sz=12 it drops to 0, because 24/25 truncates.
        sz = scaleHeight(25);
        for(int i = 0; i<4; i++){
            linearLayoutParams = (LinearLayout.LayoutParams) bottomMarkers[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            linearLayoutParams.leftMargin = sz*2/25;

            linearLayoutParams = (LinearLayout.LayoutParams) blueHomeIcons[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            // Only the first blue home icon gets the leading margin, so the other three sit flush
            // against each other, unlike the other icon rows.
            if(i==0)
                linearLayoutParams.leftMargin = sz*2/25;
            else
                linearLayoutParams.leftMargin = 0;

            linearLayoutParams = (LinearLayout.LayoutParams) redHomeIcons[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            linearLayoutParams.leftMargin = sz*2/25;

            linearLayoutParams = (LinearLayout.LayoutParams) blueHomeImages[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            linearLayoutParams.leftMargin = sz*2/25;

            linearLayoutParams = (LinearLayout.LayoutParams) bonusPieces[i].getLayoutParams();
            linearLayoutParams.height = sz;
            linearLayoutParams.width = sz;
            linearLayoutParams.leftMargin = sz*2/25;

            // bonusPieces has five slots but the loop runs four times, so the fifth is sized on
            // the last pass. Raising the loop bound instead would overrun the four-entry arrays.
            if(i==3){
                linearLayoutParams = (LinearLayout.LayoutParams) bonusPieces[4].getLayoutParams();
                linearLayoutParams.height = sz;
                linearLayoutParams.width = sz;
                linearLayoutParams.leftMargin = sz*2/25;
            }
        }

        // This uses the sz left by the marker loop, scaleHeight(25), so the row gaps equal the
        // icon left margins. Reassigning sz above these lines would change the spacing.
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow2).getLayoutParams();
        linearLayoutParams.topMargin = sz*2/25;
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow3).getLayoutParams();
        linearLayoutParams.topMargin = sz*2/25;
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow4).getLayoutParams();
        linearLayoutParams.topMargin = sz*2/25;
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.llDestRow5).getLayoutParams();
        linearLayoutParams.topMargin = sz*2/25;

        // Top-left player block: ring 110, turn ring 108, avatar and blur image 100, circular
        // progress 120, and name label 180 wide.
        sz = scaleHeight(110);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(108);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTopLeftTurnRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(100);
        frameLayoutParams = (FrameLayout.LayoutParams) avatarImage1.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) rlBlurImage.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(120);
        frameLayoutParams = (FrameLayout.LayoutParams) loadingBar1.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(180);
        relativeLayoutParams = (RelativeLayout.LayoutParams) noPlayers.getLayoutParams();
        relativeLayoutParams.width = sz;
        // The label keeps a 180:40 shape. For example, sz=180 gives a height of 40, and sz=360
        // gives 80.
        relativeLayoutParams.height = sz*40/180;

        sz = scaleHeight(156);
        // The negative left margin pulls the dice background partly past the left edge. The top
        // margin evaluates left to right as (sz*131/156)*54/131 and truncates twice. For sz=200,
        // the height is 167 and the top margin 68.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceTopLeft).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.leftMargin = sz*-35/156;
        relativeLayoutParams.topMargin = sz*131/156*54/131;

        sz = scaleHeight(100);
        // The die's left margin is 38/100 of its size, so sz=100 gives 38.
        linearLayoutParams = (LinearLayout.LayoutParams) diceLayout.getLayoutParams();
        linearLayoutParams.width = sz;
        linearLayoutParams.height = sz;
        linearLayoutParams.leftMargin = sz*38/100;

        // Top-right block mirrors the top-left one. Its dice background is pulled out with a
        // negative right margin, and its die uses a 14/100 left margin.
        sz = scaleHeight(110);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(108);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTopRightTurnRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(100);
        frameLayoutParams = (FrameLayout.LayoutParams) avatarImage2.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) rlBlurImage2.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(120);
        frameLayoutParams = (FrameLayout.LayoutParams) loadingBar2.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(180);
        relativeLayoutParams = (RelativeLayout.LayoutParams) noPlayers2.getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*40/180;

        sz = scaleHeight(156);
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceTopRight).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.rightMargin = sz*-35/156;
        relativeLayoutParams.topMargin = sz*131/156*54/131;

        sz = scaleHeight(100);
        linearLayoutParams = (LinearLayout.LayoutParams) diceLayout2.getLayoutParams();
        linearLayoutParams.width = sz;
        linearLayoutParams.height = sz;
        linearLayoutParams.leftMargin = sz*14/100;

        // The table frame keeps a 720:840 width-to-height ratio and is lifted by a negative top
        // margin of 40/840 of its height. For example, sz=720 gives a height of 840 and a top
        // margin of -40.
        sz = scaleHeight(720);
        int sz2 = sz*840/720;
        LinearLayout.LayoutParams linearLayoutParams2 = (LinearLayout.LayoutParams)findViewById(R.id.frmTableFrame).getLayoutParams();
        linearLayoutParams2.width = sz;
        linearLayoutParams2.height = sz2;
        linearLayoutParams2.topMargin = sz2*-40/840;

        // Each ring is the scaled 294 minus a fixed 40, with a fixed 20 side margin and a vertical
        // margin of 20 plus 60/294 of the base. For sz=294 that is a size of 254 and a margin of
        // 80. leftRing and bottomSideView anchor by bottomMargin, rightRing and upperRing by
        // topMargin. leftRing and rightRing take leftMargin; upperRing and bottomSideView take
        // rightMargin.
        sz = scaleHeight(294);
        frameLayoutParams = (FrameLayout.LayoutParams) leftRing.getLayoutParams();
        frameLayoutParams.height = sz-40;
        frameLayoutParams.width = sz-40;
        frameLayoutParams.bottomMargin = 20+sz*60/294;
        frameLayoutParams.leftMargin = 20;
        frameLayoutParams = (FrameLayout.LayoutParams) rightRing.getLayoutParams();
        frameLayoutParams.height = sz-40;
        frameLayoutParams.width = sz-40;
        frameLayoutParams.topMargin = 20+sz*60/294;
        frameLayoutParams.leftMargin = 20;
        frameLayoutParams = (FrameLayout.LayoutParams) upperRing.getLayoutParams();
        frameLayoutParams.height = sz-40;
        frameLayoutParams.width = sz-40;
        frameLayoutParams.topMargin = 20+sz*60/294;
        frameLayoutParams.rightMargin = 20;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomSideView.getLayoutParams();
        frameLayoutParams.height = sz-40;
        frameLayoutParams.width = sz-40;
        frameLayoutParams.bottomMargin = 20+sz*60/294;
        frameLayoutParams.rightMargin = 20;

        sz = scaleHeight(770);
        frameLayoutParams = (FrameLayout.LayoutParams) llBoardFrameLayout.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        // The board frame shares rotateTouchListener with the twelve token buttons wired further
        // down.
        llBoardFrameLayout.setOnTouchListener(rotateTouchListener);
        // The lambda returns false in every case, so it never consumes the touch and the frame's
        // own touch handling still runs. While isMuted is true, each touch calls
        // setPanelVisible(false, -1).
        frmGameTableFrame.setOnTouchListener((v, event) -> {
            if(isMuted) {
                setPanelVisible(false , -1);
            }
            return false;
        });

        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTable).getLayoutParams();
        // The chained assignment gives the table image equal width and height.
        frameLayoutParams.width = frameLayoutParams.height = scaleHeight(684);

        // Every token button gets the scaled tokenWidth by tokenHeight, while its margins come
        // unscaled from the coordinate fields.
        sz = tokenWidth;
        sz1 = tokenHeight;
        frameLayoutParams = (FrameLayout.LayoutParams) positionButton.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = lowerStartX3;
        frameLayoutParams.topMargin = lowerStartY3;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece1.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = lowerHomeX1;
        frameLayoutParams.topMargin = lowerHomeY1;
        frameLayoutParams = (FrameLayout.LayoutParams) destinationButton.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = lowerExitX2;
        frameLayoutParams.topMargin = lowerExitY2;
        frameLayoutParams = (FrameLayout.LayoutParams) startButton.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = lowerEndX4;
        frameLayoutParams.topMargin = lowerEndY4;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomPiece1Btn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomPiece1X;
        frameLayoutParams.topMargin = bottomPiece1Y;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomPiece2Btn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomPiece2X;
        frameLayoutParams.topMargin = bottomPiece2Y;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomPiece3Btn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomPiece3X;
        frameLayoutParams.topMargin = bottomPiece3Y;
        frameLayoutParams = (FrameLayout.LayoutParams) bottomPiece4Btn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomPiece4X;
        frameLayoutParams.topMargin = bottomPiece4Y;
        // Left-side slots map as follows: actionButton to leftPiece1, baseButton3 to leftPiece2,
        // baseButton1 to leftEnd, and action_button to leftPiece4.
        frameLayoutParams = (FrameLayout.LayoutParams) actionButton.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = leftPiece1X;
        frameLayoutParams.topMargin = leftPiece1Y;
        frameLayoutParams = (FrameLayout.LayoutParams) baseButton3.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = leftPiece2X;
        frameLayoutParams.topMargin = leftPiece2Y;
        frameLayoutParams = (FrameLayout.LayoutParams) baseButton1.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = leftEndX;
        frameLayoutParams.topMargin = leftEndY;
        frameLayoutParams = (FrameLayout.LayoutParams) action_button.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = leftPiece4X;
        frameLayoutParams.topMargin = leftPiece4Y;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece11.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomSeat1LeftMargin;
        frameLayoutParams.topMargin = bottomSeat1TopMargin;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece21.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomSeat4LeftMargin;
        frameLayoutParams.topMargin = bottomSeat4TopMargin;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece31.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomSeat3LeftMargin;
        frameLayoutParams.topMargin = bottomSeat3TopMargin;
        frameLayoutParams = (FrameLayout.LayoutParams) botPiece41.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz1;
        frameLayoutParams.leftMargin = bottomSeat2LeftMargin;
        frameLayoutParams.topMargin = bottomSeat2TopMargin;

        // Twelve token buttons get rotateTouchListener. The four bottomPiece buttons are sized and
        // placed above but get no touch listener in this method.
        startButton.setOnTouchListener(rotateTouchListener);
        destinationButton.setOnTouchListener(rotateTouchListener);
        positionButton.setOnTouchListener(rotateTouchListener);
        botPiece1.setOnTouchListener(rotateTouchListener);
        botPiece11.setOnTouchListener(rotateTouchListener);
        botPiece21.setOnTouchListener(rotateTouchListener);
        botPiece31.setOnTouchListener(rotateTouchListener);
        botPiece41.setOnTouchListener(rotateTouchListener);
        baseButton1.setOnTouchListener(rotateTouchListener);
        baseButton3.setOnTouchListener(rotateTouchListener);
        actionButton.setOnTouchListener(rotateTouchListener);
        action_button.setOnTouchListener(rotateTouchListener);

        // A width-scaled negative top margin pulls the bottom users container up, so it overlaps
        // the view above it.
        linearLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.bottomUsersContainer).getLayoutParams();
        linearLayoutParams.topMargin = scaleWidth(-40);
        sz = scaleHeight(110);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(108);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomLeftTurnRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(100);
        frameLayoutParams = (FrameLayout.LayoutParams) avatarImgLeft.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) ivBottomLeftBorderImg.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(120);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomLeftCircularProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        // Bottom-left block: the profile container is nudged down by a width-scaled 6, and the
        // ring, avatar, progress and label sizes match the top corners.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.linBottomLeftProfileContainer).getLayoutParams();
        relativeLayoutParams.topMargin = scaleWidth(6);
        sz = scaleHeight(180);
        relativeLayoutParams = (RelativeLayout.LayoutParams) bottomLeftLabel.getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*40/180;

        // Bottom-right block repeats the bottom-left sizes, with avatarImgTop and
        // MoverBackgroundRing in the avatar slots.
        sz = scaleHeight(110);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        sz = scaleHeight(108);
        frameLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivBottomRightTurnRing).getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(100);
        frameLayoutParams = (FrameLayout.LayoutParams) avatarImgTop.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;
        frameLayoutParams = (FrameLayout.LayoutParams) MoverBackgroundRing.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(120);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomRightCircularProgress.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        relativeLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.linBottomRightProfileContainer).getLayoutParams();
        relativeLayoutParams.topMargin = scaleWidth(6);
        sz = scaleHeight(180);
        relativeLayoutParams = (RelativeLayout.LayoutParams) bottomRightLabel.getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*40/180;

        sz = scaleHeight(156);
        // Unlike the top dice backgrounds, this one sets no top margin, so it keeps whatever top
        // margin it already had.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceBottomRight).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.rightMargin = sz*-35/156;

        sz = scaleHeight(100);
        // ivBombBlock uses the same 14/100 left margin as the top-right die.
        linearLayoutParams = (LinearLayout.LayoutParams) ivBombBlock.getLayoutParams();
        linearLayoutParams.width = sz;
        linearLayoutParams.height = sz;
        linearLayoutParams.leftMargin = sz*14/100;

        // The button is sz square, but both margins use 10/90 of sz. With sz=90 each margin is 10;
        // with sz=100 it is 11. The chained assignment keeps the top and left margins equal.
        frameLayoutParams = (FrameLayout.LayoutParams)bombBoxBtn.getLayoutParams();
        frameLayoutParams.width = sz;
        frameLayoutParams.height = sz;
        frameLayoutParams.topMargin = frameLayoutParams.leftMargin = sz*10/90;

        // bottomCenterIcon is a square of scaleHeight(45).
        sz = scaleHeight(45);
        frameLayoutParams = (FrameLayout.LayoutParams) bottomCenterIcon.getLayoutParams();
        frameLayoutParams.height = sz;
        frameLayoutParams.width = sz;

        sz = scaleHeight(156);
        // The bottom-left dice background also sets no top margin and extends past the left edge
        // through a negative left margin.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ivBGDiceBottomLeft).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.leftMargin = sz*-35/156;

        sz = scaleHeight(100);
        // ivZoomBlock2 uses the same 38/100 left margin as the top-left die.
        linearLayoutParams = (LinearLayout.LayoutParams) ivZoomBlock2.getLayoutParams();
        linearLayoutParams.width = sz;
        linearLayoutParams.height = sz;
        linearLayoutParams.leftMargin = sz*38/100;

        // animation layout on main screen
        sz = scaleHeight(156);
        // Uses the same 156-based size and negative left margin as the bottom-left dice
        // background, so the two views line up.
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.extraMoveAnimationView).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz*131/156;
        relativeLayoutParams.leftMargin= sz*-35/156;

        sz = scaleHeight(120);
        // The skip button is a square of scaleHeight(120).
        relativeLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.timeBankSkipButton).getLayoutParams();
        relativeLayoutParams.width = sz;
        relativeLayoutParams.height = sz;

        // The four time-bank layouts share 65 by 80. The two sides come from separate scaleHeight
        // calls rather than a ratio, so each is scaled on its own.
        sz= scaleHeight(65);
        int sz3 = scaleHeight(80);
        frameLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.ivBottomLeftUserTimeBankLayout).getLayoutParams();
        frameLayoutParams.width= sz;
        frameLayoutParams.height = sz3;
        frameLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.ivBottomRightUserTimeBankLayout).getLayoutParams();
        frameLayoutParams.width= sz;
        frameLayoutParams.height = sz3;
        frameLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.ivTopLeftUserTimeBankLayout).getLayoutParams();
        frameLayoutParams.width= sz;
        frameLayoutParams.height = sz3;
        frameLayoutParams = (FrameLayout.LayoutParams)findViewById(R.id.ivTopRightUserTimeBankLayout).getLayoutParams();
        frameLayoutParams.width= sz;
        frameLayoutParams.height = sz3;

    }
}
