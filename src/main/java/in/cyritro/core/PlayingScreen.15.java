/*
 * Sizes and places every view of the game table screen, and wires its board touch handling. The
 * activity holds references to board, player, dice, timer and token views, plus fixed pixel
 * coordinates in int fields. applyViewLayouts gives most views a size from scaleWidth or
 * scaleHeight of a fixed number, derives the other side by a fixed ratio so each image keeps its
 * shape, and uses the raw int fields as margins for the token buttons. The table frame and twelve
 * team buttons share boardTouchListener, while the board container closes the popup once
 * gameStarted is true. Every view field and array slot must be bound before applyViewLayouts runs,
 * because it reads each one's LayoutParams.
 */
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
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import unnamed.GameEventListener;

/**
 * Playing-screen activity that is its own click handler and game event listener; it owns the view
 * references and the gameStarted flag read by the board container's touch handler.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
	/**
	 * View references edited by applyViewLayouts; each must be non-null when it runs, or the first
	 * getLayoutParams call on it throws a NullPointerException.
	 */
	public ImageView backgroundImage2;
	public ImageView pieceView;
	public RelativeLayout layoutSix;
	public RelativeLayout bottomLeftScoreLayout;
	public RelativeLayout bottomLeftPanel;
	public RelativeLayout bottomRightPanel;

	public ImageView dealerCard;

	public ProgressBar bottomLeftProgress;
	public ProgressBar bottomRightProgress;
	public ProgressBar bottomLeftSpinner;
	public ProgressBar bottomRightSpinner;

	public ImageView chipViewThree;

	public ImageView bottomLeftDiceGlow;
	public ImageView bottomRightDiceGlow;

	public ImageView bottomLeftDice;
	public ImageView bottomRightDice;

	public ImageView bottomLeftDice2;

	public RelativeLayout rootLayout;

	public FrameLayout tableFrame;
	public FrameLayout boardContainer;
	public ImageView boardFrameImage;

	public ImageView dice3View;

	public ImageView diamondDice;
	public ImageView bottomLeftFox;

	public ImageView bottomLeftCorner;
	public ImageView redHalo;
	public ImageView blueHalo;
	public ImageView bottomRightLeftTag;
	public ImageView bottomLeftLeftTag;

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
	public Button firstTokenButton;
	public Button leaveButton;
	public Button doneButton;
	public Button actionButton;
	public Button rollButton;

	public ImageView bluePawnOne;
	public ImageView bluePawnTwo;
	public ImageView bluePawnThree;
	public ImageView bluePawnFour;

	public TextView bottomLeftName;
	public TextView bottomRightName;
	public TextView nameText2;
	public TextView nameText3;

	public CircularProgress bottomLeftProgress2;
	public CircularProgress bottomRightProgress2;
	public CircularProgress bottomRightTimer;
	public CircularProgress blueTimer;

	public TextView messageLabel;

	public ImageView centerIcon;

	public ImageView playerOneAvatar;
	public ImageView playerTwoAvatar;
	public ImageView playerThreeAvatar;
	public ImageView playerFourAvatar;

	/**
	 * Pixel positions used unscaled as left and top margins for the team100 buttons: button 1
	 * takes X3/Y3 (498,148), button 2 X1/Y1 (498,72), button 3 X2/Y2 (576,72) and button 4 X4/Y4
	 * (576,148).
	 */
	public int mainTokenX1 = 498;
	public int mainTokenY1 = 72;
	public int mainTokenX2 = 576;
	public int mainTokenY2 = 72;
	public int mainTokenX3 = 498;
	public int mainTokenY3 = 148;
	public int mainTokenX4 = 576;
	public int mainTokenY4 = 148;

	/**
	 * Pixel positions for the team200 buttons: button 1 (498,546) from greenSlot0, button 2
	 * (498,470) from greenSlot1, button 3 (576,470) from greenSlot2, and button 4 takes boardWidth
	 * (576) as its left margin with greenSlot3Y (546) on top.
	 */
	public int greenSlot1X = 498;
	public int greenSlot1Y = 470;
	public int greenSlot2X = 576;
	public int greenSlot2Y = 470;
	public int greenSlot0X = 498;
	public int greenSlot0Y = 546;
	public int boardWidth = 576;
	public int greenSlot3Y = 546;

	/**
	 * leaveButton is placed at seat14Left/seat14Top (104,470), and doneButton at seat15Left with
	 * boardSize2 as its top margin (180,470).
	 */
	public int seat14Left = 104;
	public int seat14Top = 470;
	public int seat15Left = 180;
	public int boardSize2 = 470;

	/**
	 * firstTokenButton sits at (104,546); actionButton takes fourthTokenX as its left margin and
	 * boardHeight as its top (180,546).
	 */
	public int firstTokenX = 104;
	public int firstTokenY = 546;
	public int fourthTokenX = 180;
	public int boardHeight = 546;

	/**
	 * Margins for the team400 buttons: button 1 (104,150) from blueSlot0, button 2 uses blueSlot1X
	 * with tokenWidth as top (104,72), button 3 blueSlot2X with tokenHeight (180,72), button 4
	 * blueSlot3X with circularProgressOne (180,150).
	 */
	public int blueSlot1X = 104;
	public int tokenWidth = 72;
	public int blueSlot2X = 180;
	public int tokenHeight = 72;
	public int blueSlot0X = 104;
	public int blueSlot0Y = 150;
	public int blueSlot3X = 180;
	public int circularProgressOne = 150;

	/**
	 * Token button size. applyViewLayouts overwrites both fields: width becomes scaleWidth(40) and
	 * height width*70/40, so a width of 80 gives a height of 140.
	 */
	public int buttonWidth = 40;
	public int buttonHeight = 70;

	/**
	 * Fixed-length rows of board piece views; every slot must hold a view before applyViewLayouts
	 * runs, since it reads each one's LayoutParams.
	 */
	public final ImageView[] destRow1Images = new ImageView[4];

	public final ImageView[] destRow2Images = new ImageView[4];
	public final ImageView[] blueHomeTokens = new ImageView[4];
	public final ImageView[] destRow4Images = new ImageView[4];
	/**
	 * Row five is one longer than the others; applyViewLayouts sizes its fifth slot inside the
	 * loop's last pass.
	 */
	public final ImageView[] destRow5Images = new ImageView[5];

	public boolean reconnecting = false;

	/**
	 * Read by the board container's touch listener; only while true does a touch there call
	 * animatePopup(false).
	 */
	public boolean gameStarted = false;

	// Scales and positions all board, player and token views for the current screen size.
	@SuppressLint("WrongViewCast")
	public final void applyViewLayouts() {
		// Each LayoutParams object is changed in place and never handed back through
		// setLayoutParams, so the new values show on the next layout pass. Every cast must match
		// the parent type the view really sits in, or a ClassCastException is thrown.
		FrameLayout.LayoutParams boardLP = (FrameLayout.LayoutParams) ((View) findViewById(R.id.linMainBoardFrame)).getLayoutParams();
		// Vertical offsets like this one go through scaleHeight, while the sizes below are based
		// on scaleWidth.
		boardLP.topMargin = scaleHeight(120);

		int phoneSize = scaleWidth(99);
		// The height keeps the 99:73 shape with integer division; if scaleWidth(99) returned 198,
		// the height would be 198*73/99 = 146.
		int phoneHeight = phoneSize * 73 / 99;
		FrameLayout.LayoutParams phoneLP = (FrameLayout.LayoutParams) boardFrameImage.getLayoutParams();
		phoneLP.width = phoneSize;
		phoneLP.height = phoneHeight;

		// The four corner views share one square size. The first two are pinned by a bottom margin
		// of 54/150 of the size and the two halos by a top margin of 58/150; a size of 300 gives
		// 108 and 116, and side margins of 4.
		int cornerSize = scaleWidth(150);
		FrameLayout.LayoutParams cornerLP = (FrameLayout.LayoutParams) bottomLeftFox.getLayoutParams();
		cornerLP.height = cornerSize;
		cornerLP.width = cornerSize;
		cornerLP.bottomMargin = cornerSize * 54 / 150;
		cornerLP.leftMargin = cornerSize * 2 / 150;

		cornerLP = (FrameLayout.LayoutParams) bottomLeftCorner.getLayoutParams();
		cornerLP.height = cornerSize;
		cornerLP.width = cornerSize;
		cornerLP.bottomMargin = cornerSize * 54 / 150;
		cornerLP.rightMargin = cornerSize * 2 / 150;

		cornerLP = (FrameLayout.LayoutParams) redHalo.getLayoutParams();
		cornerLP.height = cornerSize;
		cornerLP.width = cornerSize;
		cornerLP.topMargin = cornerSize * 58 / 150;
		cornerLP.rightMargin = cornerSize * 2 / 150;

		cornerLP = (FrameLayout.LayoutParams) blueHalo.getLayoutParams();
		cornerLP.height = cornerSize;
		cornerLP.width = cornerSize;
		cornerLP.topMargin = cornerSize * 58 / 150;
		cornerLP.leftMargin = cornerSize * 2 / 150;

		int cardWidth = scaleWidth(132);
		// Keeps the 132:119 card shape; a width of 264 gives a height of 238.
		int cardHeight = cardWidth * 119 / 132;
		FrameLayout.LayoutParams cardLP = (FrameLayout.LayoutParams) dealerCard.getLayoutParams();
		cardLP.width = cardWidth;
		cardLP.height = cardHeight;

		// Must run before the token buttons are sized further down, because they read these two
		// fields rather than recomputing them.
		buttonWidth = scaleWidth(40);
		buttonHeight = buttonWidth * 70 / 40;

		// All four progress bars get the same square side.
		int progressSize = scaleWidth(80);
		FrameLayout.LayoutParams progressLP = (FrameLayout.LayoutParams) bottomLeftProgress.getLayoutParams();
		progressLP.height = progressSize;
		progressLP.width = progressSize;

		progressLP = (FrameLayout.LayoutParams) bottomRightProgress.getLayoutParams();
		progressLP.height = progressSize;
		progressLP.width = progressSize;

		progressLP = (FrameLayout.LayoutParams) bottomLeftSpinner.getLayoutParams();
		progressLP.height = progressSize;
		progressLP.width = progressSize;

		progressLP = (FrameLayout.LayoutParams) bottomRightSpinner.getLayoutParams();
		progressLP.height = progressSize;
		progressLP.width = progressSize;

		// Board pieces are squares with a gap of 2/25 of their side, so a side of 50 gives a gap
		// of 4; integer division drops any remainder.
		int boardPieceSize = scaleWidth(25);
		for (int i = 0; i < 4; i++) {
			LinearLayout.LayoutParams rowLP = (LinearLayout.LayoutParams) destRow1Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			rowLP.leftMargin = boardPieceSize * 2 / 25;

			rowLP = (LinearLayout.LayoutParams) destRow2Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			// In row two only the first piece gets the gap; the rest get 0 and sit flush against
			// each other.
			if (i == 0) {
				rowLP.leftMargin = boardPieceSize * 2 / 25;
			} else {
				rowLP.leftMargin = 0;
			}

			rowLP = (LinearLayout.LayoutParams) blueHomeTokens[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			rowLP.leftMargin = boardPieceSize * 2 / 25;

			rowLP = (LinearLayout.LayoutParams) destRow4Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			rowLP.leftMargin = boardPieceSize * 2 / 25;

			rowLP = (LinearLayout.LayoutParams) destRow5Images[i].getLayoutParams();
			rowLP.height = boardPieceSize;
			rowLP.width = boardPieceSize;
			rowLP.leftMargin = boardPieceSize * 2 / 25;

			// destRow5Images has five slots and the loop runs i from 0 to 3, so slot 4 is sized
			// here on the last pass.
			if (i == 3) {
				rowLP = (LinearLayout.LayoutParams) destRow5Images[4].getLayoutParams();
				rowLP.height = boardPieceSize;
				rowLP.width = boardPieceSize;
				rowLP.leftMargin = boardPieceSize * 2 / 25;
			}
		}

		// Rows two to five get the same 2/25 spacing above them as a top margin; row one gets none
		// here.
		LinearLayout.LayoutParams rowGap = (LinearLayout.LayoutParams) ((View) findViewById(R.id.llDestRow2)).getLayoutParams();
		rowGap.topMargin = boardPieceSize * 2 / 25;

		rowGap = (LinearLayout.LayoutParams) ((View) findViewById(R.id.llDestRow3)).getLayoutParams();
		rowGap.topMargin = boardPieceSize * 2 / 25;

		rowGap = (LinearLayout.LayoutParams) ((View) findViewById(R.id.llDestRow4)).getLayoutParams();
		rowGap.topMargin = boardPieceSize * 2 / 25;

		rowGap = (LinearLayout.LayoutParams) ((View) findViewById(R.id.llDestRow5)).getLayoutParams();
		rowGap.topMargin = boardPieceSize * 2 / 25;

		// Top-left player block: the ring is scaleWidth(110), the turn ring 108, the avatar and
		// pieceView 100, and the blue timer 120.
		int playerBadgeSize = scaleWidth(110);
		FrameLayout.LayoutParams playerBadgeLP = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTopLeftRing)).getLayoutParams();
		playerBadgeLP.height = playerBadgeSize;
		playerBadgeLP.width = playerBadgeSize;

		int playerRingSize = scaleWidth(108);
		FrameLayout.LayoutParams playerRingLP = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTopLeftTurnRing)).getLayoutParams();
		playerRingLP.height = playerRingSize;
		playerRingLP.width = playerRingSize;

		int avatarSize = scaleWidth(100);
		FrameLayout.LayoutParams avatarLP = (FrameLayout.LayoutParams) playerThreeAvatar.getLayoutParams();
		avatarLP.height = avatarSize;
		avatarLP.width = avatarSize;

		avatarLP = (FrameLayout.LayoutParams) pieceView.getLayoutParams();
		avatarLP.height = avatarSize;
		avatarLP.width = avatarSize;

		int timerSize = scaleWidth(120);
		FrameLayout.LayoutParams timerLP = (FrameLayout.LayoutParams) blueTimer.getLayoutParams();
		timerLP.height = timerSize;
		timerLP.width = timerSize;

		int nameWidth = scaleWidth(180);
		// The name box keeps a 180:40 shape; a width of 360 gives a height of 80.
		int nameHeight = nameWidth * 40 / 180;
		RelativeLayout.LayoutParams nameLP = (RelativeLayout.LayoutParams) nameText2.getLayoutParams();
		nameLP.width = nameWidth;
		nameLP.height = nameHeight;

		// The dice background keeps 156:131 and gets a negative left margin, so it reaches past
		// its parent's left edge. A width of 312 gives a height of 262, a left margin of -70 and a
		// top margin of 108; a width of 300 gives a left margin of -67, because Java integer
		// division truncates toward zero.
		int diceWidth = scaleWidth(156);
		int diceHeight = diceWidth * 131 / 156;
		RelativeLayout.LayoutParams diceLP = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.ivBGDiceTopLeft)).getLayoutParams();
		diceLP.width = diceWidth;
		diceLP.height = diceHeight;
		diceLP.leftMargin = diceWidth * -35 / 156;
		diceLP.topMargin = diceHeight * 54 / 131;

		int tokenSize = scaleWidth(129);
		// A 129:105 token with a left margin of 14/129; a width of 258 gives a height of 210 and a
		// margin of 28.
		int topLeftTokenHeight = tokenSize * 105 / 129;
		FrameLayout.LayoutParams tokenLP = (FrameLayout.LayoutParams) bluePawnThree.getLayoutParams();
		tokenLP.width = tokenSize;
		tokenLP.height = topLeftTokenHeight;
		tokenLP.leftMargin = tokenSize * 14 / 129;

		// Same-sized pair whose left margins differ: 38/100 for diamondDice and 36/100 for
		// backgroundImage2, so a side of 200 gives 76 and 72.
		int diceSize2 = scaleWidth(100);
		FrameLayout.LayoutParams diceLP2 = (FrameLayout.LayoutParams) diamondDice.getLayoutParams();
		diceLP2.width = diceSize2;
		diceLP2.height = diceSize2;
		diceLP2.leftMargin = diceSize2 * 38 / 100;

		diceSize2 = scaleWidth(100);
		FrameLayout.LayoutParams diceFrame = (FrameLayout.LayoutParams) backgroundImage2.getLayoutParams();
		diceFrame.width = diceSize2;
		diceFrame.height = diceSize2;
		diceFrame.leftMargin = diceSize2 * 36 / 100;

		// The top-right block uses the same sizes as the top-left one, but its dice background
		// below is offset with a negative rightMargin instead of leftMargin.
		playerBadgeSize = scaleWidth(110);
		FrameLayout.LayoutParams badgeChild = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTopRightRing)).getLayoutParams();
		badgeChild.height = playerBadgeSize;
		badgeChild.width = playerBadgeSize;

		playerRingSize = scaleWidth(108);
		FrameLayout.LayoutParams childRing = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTopRightTurnRing)).getLayoutParams();
		childRing.height = playerRingSize;
		childRing.width = playerRingSize;

		avatarSize = scaleWidth(100);
		FrameLayout.LayoutParams avatarSizeLP = (FrameLayout.LayoutParams) playerFourAvatar.getLayoutParams();
		avatarSizeLP.height = avatarSize;
		avatarSizeLP.width = avatarSize;

		avatarSizeLP = (FrameLayout.LayoutParams) chipViewThree.getLayoutParams();
		avatarSizeLP.height = avatarSize;
		avatarSizeLP.width = avatarSize;

		int trackingArcSize = scaleWidth(120);
		FrameLayout.LayoutParams trackingArcLP = (FrameLayout.LayoutParams) bottomRightProgress2.getLayoutParams();
		trackingArcLP.height = trackingArcSize;
		trackingArcLP.width = trackingArcSize;

		int playerCardWidth = scaleWidth(180);
		int playerCardHeight = playerCardWidth * 40 / 180;
		RelativeLayout.LayoutParams prCardLP = (RelativeLayout.LayoutParams) nameText3.getLayoutParams();
		prCardLP.width = playerCardWidth;
		prCardLP.height = playerCardHeight;

		int bigCardWidth = scaleWidth(156);
		int bigCardHeight = bigCardWidth * 131 / 156;
		RelativeLayout.LayoutParams topRightCard = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.ivBGDiceTopRight)).getLayoutParams();
		topRightCard.width = bigCardWidth;
		topRightCard.height = bigCardHeight;
		topRightCard.rightMargin = bigCardWidth * -35 / 156;
		topRightCard.topMargin = bigCardHeight * 54 / 131;

		int topRightTokenWidth = scaleWidth(129);
		int tokenHeight2 = topRightTokenWidth * 105 / 129;
		FrameLayout.LayoutParams topRightToken = (FrameLayout.LayoutParams) bluePawnTwo.getLayoutParams();
		topRightToken.width = topRightTokenWidth;
		topRightToken.height = tokenHeight2;
		topRightToken.leftMargin = topRightTokenWidth * 14 / 129;

		// The top-right pair uses left margins of 14/100 for dice3View and 12/100 for
		// bluePawnFour.
		int diceSide = scaleWidth(100);
		FrameLayout.LayoutParams topRightDiceLP = (FrameLayout.LayoutParams) dice3View.getLayoutParams();
		topRightDiceLP.width = diceSide;
		topRightDiceLP.height = diceSide;
		topRightDiceLP.leftMargin = diceSide * 14 / 100;

		diceSide = scaleWidth(100);
		FrameLayout.LayoutParams topRightHolder = (FrameLayout.LayoutParams) bluePawnFour.getLayoutParams();
		topRightHolder.width = diceSide;
		topRightHolder.height = diceSide;
		topRightHolder.leftMargin = diceSide * 12 / 100;

		int boardSurface = scaleWidth(720);
		// The table surface keeps a 720:840 shape, and its negative top margin of 40/840 of the
		// height pulls it up. A width of 720 gives a height of 840 and a top margin of -40.
		int boardSurfaceHeight = boardSurface * 840 / 720;
		LinearLayout.LayoutParams surfaceLP = (LinearLayout.LayoutParams) ((View) findViewById(R.id.frmTableFrame)).getLayoutParams();
		surfaceLP.width = boardSurface;
		surfaceLP.height = boardSurfaceHeight;
		surfaceLP.topMargin = boardSurfaceHeight * -40 / 840;

		int dockSize = scaleWidth(294);
		FrameLayout.LayoutParams dockLP = (FrameLayout.LayoutParams) bottomLeftScoreLayout.getLayoutParams();
		// The four corner panels share a side 40 pixels short of scaleWidth(294), and an offset of
		// 60/294 of it plus 20. A dock of 588 gives a side of 548 and an offset of 140. The 40, 20
		// and side margins are unscaled pixels.
		int dockInner = dockSize - 40;
		dockLP.height = dockInner;
		dockLP.width = dockInner;
		int dockMargin = dockSize * 60 / 294 + 20;
		dockLP.bottomMargin = dockMargin;
		dockLP.leftMargin = 20;

		// bottomLeftScoreLayout and bottomRightPanel are offset from the bottom, while
		// bottomLeftPanel and layoutSix are offset from the top. Left-side panels take the fixed
		// 20 as leftMargin, right-side ones as rightMargin.
		FrameLayout.LayoutParams zoneLP = (FrameLayout.LayoutParams) bottomLeftPanel.getLayoutParams();
		zoneLP.height = dockInner;
		zoneLP.width = dockInner;
		zoneLP.topMargin = dockMargin;
		zoneLP.leftMargin = 20;

		zoneLP = (FrameLayout.LayoutParams) layoutSix.getLayoutParams();
		zoneLP.height = dockInner;
		zoneLP.width = dockInner;
		zoneLP.topMargin = dockMargin;
		zoneLP.rightMargin = 20;

		zoneLP = (FrameLayout.LayoutParams) bottomRightPanel.getLayoutParams();
		zoneLP.height = dockInner;
		zoneLP.width = dockInner;
		zoneLP.bottomMargin = dockMargin;
		zoneLP.rightMargin = 20;

		int boardContainerSize = scaleWidth(770);

		// The table frame is a square of scaleWidth(770).
		FrameLayout.LayoutParams boardContainerLP = (FrameLayout.LayoutParams) tableFrame.getLayoutParams();
		boardContainerLP.height = boardContainerSize;
		boardContainerLP.width = boardContainerSize;

		// The table frame shares boardTouchListener with the twelve team buttons wired further
		// down.
		tableFrame.setOnTouchListener(boardTouchListener);

		// The listener returns false, so the touch is never consumed and still reaches the
		// container's normal handling after the popup is closed.
		boardContainer.setOnTouchListener((v, event) -> {

			if (gameStarted) {
				animatePopup(false);
			}
			return false;
		});

		FrameLayout.LayoutParams baseLP = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivTable)).getLayoutParams();

		// The table image is a square of scaleWidth(684).
		int baseSizeValue = scaleWidth(684);
		baseLP.width = baseSizeValue;
		baseLP.height = baseSizeValue;

		// All token buttons share the scaled buttonWidth/buttonHeight from above, but their
		// positions are the unscaled int fields, used directly as pixel margins.
		int greenWidth = buttonWidth;
		int greenHeight  = buttonHeight;
		// Team100 buttons are not placed in field order: button 1 uses slot 3, button 2 slot 1,
		// button 3 slot 2 and button 4 slot 4.
		FrameLayout.LayoutParams FL1= (FrameLayout.LayoutParams)team100Button1.getLayoutParams();
		FL1.width = greenWidth;
		FL1.height = greenHeight;
		FL1.leftMargin = mainTokenX3;
		FL1.topMargin = mainTokenY3;


		FrameLayout.LayoutParams FL2= (FrameLayout.LayoutParams)team100Button2.getLayoutParams();
		FL2.width = greenWidth;
		FL2.height = greenHeight;
		FL2.leftMargin = mainTokenX1;
		FL2.topMargin = mainTokenY1;

		FrameLayout.LayoutParams FL3= (FrameLayout.LayoutParams)team100Button3.getLayoutParams();
		FL3.width = greenWidth;
		FL3.height = greenHeight;
		FL3.leftMargin = mainTokenX2;
		FL3.topMargin = mainTokenY2;

		FrameLayout.LayoutParams FL4= (FrameLayout.LayoutParams)team100Button4.getLayoutParams();
		FL4.width = greenWidth;
		FL4.height = greenHeight;
		FL4.leftMargin = mainTokenX4;
		FL4.topMargin = mainTokenY4;


		// The four buttons get positions from their pixel pairs: firstTokenButton (104,546),
		// leaveButton (104,470), doneButton (180,470) and actionButton (180,546).
		FrameLayout.LayoutParams FL=  (FrameLayout.LayoutParams)firstTokenButton.getLayoutParams();
		FL.width = greenWidth;
		FL.height = greenHeight;
		FL.leftMargin = firstTokenX;
		FL.topMargin = firstTokenY;

		FL= (FrameLayout.LayoutParams)leaveButton.getLayoutParams();
		FL.width = greenWidth;
		FL.height = greenHeight;
		FL.leftMargin = seat14Left;
		FL.topMargin = seat14Top;


		FL = (FrameLayout.LayoutParams)doneButton.getLayoutParams();
		FL.width = greenWidth;
		FL.height = greenHeight;
		FL.leftMargin = seat15Left;
		FL.topMargin = boardSize2;


		FL = (FrameLayout.LayoutParams)actionButton.getLayoutParams();
		FL.width = greenWidth;
		FL.height = greenHeight;
		FL.leftMargin = fourthTokenX;
		FL.topMargin = boardHeight;

		// Team200 buttons go to (498,546), (498,470), (576,470) and (576,546), in that order.
		FrameLayout.LayoutParams FL5 = (FrameLayout.LayoutParams)team200Button1.getLayoutParams();
		FL5.width = greenWidth;
		FL5.height = greenHeight;
		FL5.leftMargin = greenSlot0X;

		FL5.topMargin = greenSlot0Y;

		FrameLayout.LayoutParams FL6 = (FrameLayout.LayoutParams)team200Button2.getLayoutParams();
		FL6.width = greenWidth;
		FL6.height = greenHeight;
		FL6.leftMargin = greenSlot1X;

		FL6.topMargin = greenSlot1Y;

		FrameLayout.LayoutParams FL7  = (FrameLayout.LayoutParams)team200Button3.getLayoutParams();
		FL7.width = greenWidth;
		FL7.height = greenHeight;
		FL7.leftMargin = greenSlot2X;
		FL7.topMargin = greenSlot2Y;

		FrameLayout.LayoutParams FL8 = (FrameLayout.LayoutParams)team200Button4.getLayoutParams();
		FL8.width = greenWidth;
		FL8.height = greenHeight;
		FL8.leftMargin = boardWidth;
		FL8.topMargin = greenSlot3Y;

		// Team400 top margins for buttons 2, 3 and 4 come from tokenWidth, tokenHeight and
		// circularProgressOne, which hold 72, 72 and 150.
		FrameLayout.LayoutParams FL9 = (FrameLayout.LayoutParams)team400Button1.getLayoutParams();
		FL9.width = greenWidth;
		FL9.height = greenHeight;
		FL9.leftMargin = blueSlot0X;
		FL9.topMargin = blueSlot0Y;

		FrameLayout.LayoutParams FL10 = (FrameLayout.LayoutParams)team400Button2.getLayoutParams();
		FL10.width = greenWidth;
		FL10.height = greenHeight;
		FL10.leftMargin = blueSlot1X;
		FL10.topMargin = tokenWidth;

		FrameLayout.LayoutParams FL11 = (FrameLayout.LayoutParams)team400Button3.getLayoutParams();
		FL11.width = greenWidth;
		FL11.height = greenHeight;
		FL11.leftMargin = blueSlot2X;
		FL11.topMargin = tokenHeight;

		FrameLayout.LayoutParams FL12 = (FrameLayout.LayoutParams)team400Button4.getLayoutParams();
		FL12.width = greenWidth;
		FL12.height = greenHeight;
		FL12.leftMargin = blueSlot3X;
		FL12.topMargin = circularProgressOne;

		// Only the twelve team buttons are hooked to boardTouchListener here; firstTokenButton,
		// leaveButton, doneButton and actionButton get no touch listener in this method.
		team100Button1.setOnTouchListener(boardTouchListener);
		team100Button2.setOnTouchListener(boardTouchListener);
		team100Button3.setOnTouchListener(boardTouchListener);
		team100Button4.setOnTouchListener(boardTouchListener);
		team400Button1.setOnTouchListener(boardTouchListener);
		team400Button2.setOnTouchListener(boardTouchListener);
		team400Button3.setOnTouchListener(boardTouchListener);
		team400Button4.setOnTouchListener(boardTouchListener);
		team200Button1.setOnTouchListener(boardTouchListener);
		team200Button2.setOnTouchListener(boardTouchListener);
		team200Button3.setOnTouchListener(boardTouchListener);
		team200Button4.setOnTouchListener(boardTouchListener);

		LinearLayout.LayoutParams paramBottomUsersContainer =
				(LinearLayout.LayoutParams) ((View) findViewById(R.id.bottomUsersContainer)).getLayoutParams();
		// A negative scaled top margin pulls the bottom player row up over the content above it.
		paramBottomUsersContainer.topMargin = scaleHeight(-40);

		// Bottom-left player block, with the same numbers as the top ones: ring 110, turn ring
		// 108, avatar and tag 100, and timer 120.
		int bottomPlayerRingSize = scaleWidth(110);
		FrameLayout.LayoutParams paramBottomLeftRing = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivBottomLeftRing)).getLayoutParams();
		paramBottomLeftRing.height = bottomPlayerRingSize;
		paramBottomLeftRing.width = bottomPlayerRingSize;

		int bottomRingSize = scaleWidth(108);
		FrameLayout.LayoutParams paramBottomLeftTurnRing = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivBottomLeftTurnRing)).getLayoutParams();
		paramBottomLeftTurnRing.height = bottomRingSize;
		paramBottomLeftTurnRing.width = bottomRingSize;

		int bottomAvatarSize = scaleWidth(100);
		FrameLayout.LayoutParams paramPlayerOnAvatar = (FrameLayout.LayoutParams) playerOneAvatar.getLayoutParams();
		paramPlayerOnAvatar.height = bottomAvatarSize;
		paramPlayerOnAvatar.width = bottomAvatarSize;

		FrameLayout.LayoutParams paramChipView = (FrameLayout.LayoutParams) bottomLeftLeftTag.getLayoutParams();
		paramChipView.height = bottomAvatarSize;
		paramChipView.width = bottomAvatarSize;

		int bottomTimerSize = scaleWidth(120);
		FrameLayout.LayoutParams paramBottomLeftprgs2 = (FrameLayout.LayoutParams) bottomLeftProgress2.getLayoutParams();
		paramBottomLeftprgs2.height = bottomTimerSize;
		paramBottomLeftprgs2.width = bottomTimerSize;

		RelativeLayout.LayoutParams progressContainer =
				(RelativeLayout.LayoutParams) ((View) findViewById(R.id.linBottomLeftProfileContainer)).getLayoutParams();
		// The profile container's small top gap is scaled by height, not width.
		progressContainer.topMargin = scaleHeight(6);

		int bottomNameWidth = scaleWidth(180);
		int bottomNameHeight = bottomNameWidth * 40 / 180;
		RelativeLayout.LayoutParams paramBottomLeftTxt = (RelativeLayout.LayoutParams) bottomLeftName.getLayoutParams();
		paramBottomLeftTxt.width = bottomNameWidth;
		paramBottomLeftTxt.height = bottomNameHeight;

		// The bottom-right player block repeats the same sizes for its ring, turn ring, avatar,
		// tag, timer and name box.
		int bottomRightRing = scaleWidth(110);
		FrameLayout.LayoutParams paramB = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivBottomRightRing)).getLayoutParams();
		paramB.height = bottomRightRing;
		paramB.width = bottomRightRing;

		int bottomRightTurnRingSize = scaleWidth(108);
		FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) ((View) findViewById(R.id.ivBottomRightTurnRing)).getLayoutParams();
		param1.height = bottomRightTurnRingSize;
		param1.width = bottomRightTurnRingSize;

		int bottomRightAvatarSize = scaleWidth(100);
		FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams) playerTwoAvatar.getLayoutParams();
		param2.height = bottomRightAvatarSize;
		param2.width = bottomRightAvatarSize;

		FrameLayout.LayoutParams param3 = (FrameLayout.LayoutParams) bottomRightLeftTag.getLayoutParams();
		param3.height = bottomRightAvatarSize;
		param3.width = bottomRightAvatarSize;
		int bottomRightTimerSize = scaleWidth(120);
		FrameLayout.LayoutParams param4 = (FrameLayout.LayoutParams) bottomRightTimer.getLayoutParams();
		param4.height = bottomRightTimerSize;
		param4.width = bottomRightTimerSize;

		RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.linBottomRightProfileContainer)).getLayoutParams();
		param5.topMargin = scaleHeight(6);

		int bottomRightNameWidth = scaleWidth(180);
		int bottomRightNameHeight = bottomRightNameWidth * 40 / 180;
		RelativeLayout.LayoutParams param6 = (RelativeLayout.LayoutParams) bottomRightName.getLayoutParams();
		param6.width = bottomRightNameWidth;
		param6.height = bottomRightNameHeight;

		int bottomLeftTimerDiceSize = scaleWidth(156);
		int bottomLeftTimerDiceHeight = bottomLeftTimerDiceSize * 131 / 156;

		// This dice background gets width, height and a negative rightMargin only; unlike the top
		// pair, no top margin is set, so it keeps the one from its layout.
		RelativeLayout.LayoutParams param17 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.ivBGDiceBottomRight)).getLayoutParams();
		param17.width = bottomLeftTimerDiceSize;
		param17.height = bottomLeftTimerDiceHeight;
		param17.rightMargin = bottomLeftTimerDiceSize * -35 / 156;

		int bottomLeftTokenWidth = scaleWidth(129);
		int bottomLeftTokenHeight = bottomLeftTokenWidth * 105 / 129;
		// bottomLeftDice2 uses a left margin of 12/129 of its width, where the other tokens use
		// 14/129.
		FrameLayout.LayoutParams param9 = (FrameLayout.LayoutParams) bottomLeftDice2.getLayoutParams();
		param9.width = bottomLeftTokenWidth;
		param9.height = bottomLeftTokenHeight;
		param9.leftMargin = bottomLeftTokenWidth * 12 / 129;

		int bottomDiceSize = scaleWidth(100);
		// bottomRightDice gets a left margin of 14/100 and bottomRightDiceGlow 12/100; both use
		// the same square side.
		FrameLayout.LayoutParams param10 = (FrameLayout.LayoutParams) bottomRightDice.getLayoutParams();
		param10.width = bottomDiceSize;
		param10.height = bottomDiceSize;
		param10.leftMargin = bottomDiceSize * 14 / 100;

		bottomDiceSize = scaleWidth(100);
		FrameLayout.LayoutParams param11 = (FrameLayout.LayoutParams) bottomRightDiceGlow.getLayoutParams();
		param11.width = bottomDiceSize;
		param11.height = bottomDiceSize;
		param11.leftMargin = bottomDiceSize * 12 / 100;

		FrameLayout.LayoutParams param12 = (FrameLayout.LayoutParams) rollButton.getLayoutParams();
		param12.width = bottomDiceSize;
		param12.height = bottomDiceSize;
		// The roll button reuses the glow's side and sets the top and left margins together from
		// 10/90 of it, so a side of 200 gives 22 on both.
		param12.topMargin = param12.leftMargin = bottomDiceSize * 10 / 90;

		int actionIconSize = scaleWidth(45);
		// The center icon is a square of scaleWidth(45).
		FrameLayout.LayoutParams param13 = (FrameLayout.LayoutParams) centerIcon.getLayoutParams();
		param13.height = actionIconSize;
		param13.width = actionIconSize;

		int bottomLeftTimerDiceSize2 = scaleWidth(156);
		int bottomLeftTimerDiceHeight2 = bottomLeftTimerDiceSize2 * 131 / 156;
		RelativeLayout.LayoutParams param18 = (RelativeLayout.LayoutParams) ((View) findViewById(R.id.ivBGDiceBottomLeft)).getLayoutParams();
		param18.width = bottomLeftTimerDiceSize2;
		param18.height = bottomLeftTimerDiceHeight2;
		// The bottom-left dice background mirrors the bottom-right one, using a negative
		// leftMargin and again no top margin.
		param18.leftMargin = bottomLeftTimerDiceSize2 * -35 / 156;

		int bottomLeftTokenWidth2 = scaleWidth(129);
		int bottomLeftTokenHeight2 = bottomLeftTokenWidth2 * 105 / 129;
		// bluePawnOne gets the 129:105 token shape with a left margin of 14/129.
		FrameLayout.LayoutParams param19 = (FrameLayout.LayoutParams) bluePawnOne.getLayoutParams();
		param19.width = bottomLeftTokenWidth2;
		param19.height = bottomLeftTokenHeight2;
		param19.leftMargin = bottomLeftTokenWidth2 * 14 / 129;

		int bottomLeftDiceSize2 = scaleWidth(100);
		FrameLayout.LayoutParams param20 = (FrameLayout.LayoutParams) bottomLeftDice.getLayoutParams();
		param20.width = bottomLeftDiceSize2;
		param20.height = bottomLeftDiceSize2;
		// bottomLeftDice uses a left margin of 38/100 and its glow 36/100, the same pair of ratios
		// as diamondDice and backgroundImage2 at the top left.
		param20.leftMargin = bottomLeftDiceSize2 * 38 / 100;

		bottomLeftDiceSize2 = scaleWidth(100);
		FrameLayout.LayoutParams param21 = (FrameLayout.LayoutParams) bottomLeftDiceGlow.getLayoutParams();
		param21.width = bottomLeftDiceSize2;
		param21.height = bottomLeftDiceSize2;
		param21.leftMargin = bottomLeftDiceSize2 * 36 / 100;
	}

}
