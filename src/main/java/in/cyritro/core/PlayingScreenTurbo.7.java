package in.cyritro.core;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.ZTextView;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.AnalyticsLogger;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.ImageLoader2;
import unnamed.PathNode;
import unnamed.PlayerSeat;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    public float[][] pieceCoordsA, coords400;
    public CountDownTimer countDownTimer;
    public ImageView avatarView1, avatarView3, avatarView4, avatarView2;
    public TextView inviteTextSeat3, inviteTextSeat2, bottomLeftNameText, bottomRightNameText;
    public ZTextView infoText;
    public ProgressBar bottomRightProgressBar, bottomLeftProgress, progressBar2, progressBar;
    public ImageView exitButton;
    public ImageView bottomLeftDice, bottomRightDice, diceShadowImage, diamondSeatImage;
    public TextView bottomLeftPointsText, bottomRightPointsText;
    public AnimationDrawable diceAnimation;
    public TextView playerLabel4, balanceText2;
    public ImageView badge200;
    public TextView messageText;
    public ImageView badgeLeft, badge100, bottomLeftSkipInfo, badge400, bottomSeatImage, bottomRightSkipInfo, crownIcon4;
    public Button button100A, button100B, button100C, button100D;
    public Button button400A, button400B, button400C, button400D;
    public Button button200A, button200B, button200C, button200D;
    public Button button300A, button300B, button300C, button300D;
    public CircularProgress circularProgressOne;
    public ImageView boardIcon, cardImage, diceImage, avatarImage;
    public FrameLayout boardLayout;
    public TextView bottomLeftTimeBankText;
    public Rect boardBounds;
    public FrameLayout blackLayer;
    public ArrayList<PathNode> playerList, bottomGroups, playerMovesX, leftGroups;
    public float[][] coords100;
    public FrameLayout bottomLeftDiceBackdrop;
    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public boolean canExit = true;
    /**
     * Four pieces per seat; hasPieceOutOfBounds pairs index i with button A–D of that seat's set.
     */
    public final PlayerSeat[] pieceSetC = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Marks which seat numbers (0–3) hold a player.
     */
    public final boolean[] collectFlags = new boolean[4];
    public int[] diceValues = {0, 0, 0, 0,};

    /**
     * Defaults hold only until initBoardPaths runs. It replaces them with the scaled index-1 node
     * of the matching path: pathOne from coords100, east from path_Coord, pathThree from coords400
     * and pathFour from pieceCoordsA.
     */
    public int pathOneBaseX = 498, pathOneBaseY = 72, pathOneHomeX = 576, pathOneHomeY = 72, pathOneStartX = 498, pathOneStartY = 148, pathOneExitX = 576, pathOneExitY = 148;
    public int pathFourBaseX = 498, pathFourBaseY = 470, pathFourHomeX = 576, pathFourHomeY = 470, pathFourStartX = 498, pathFourStartY = 546, pathFourExitX = 576, pathFourExitY = 546;
    public int eastBaseX = 104, eastBaseY = 470, eastHomeX = 180, eastHomeY = 470, eastStartX = 104, eastStartY = 546, eastExitX = 180, eastExitY = 546;
    public int pathThreeBaseX = 104, pathThreeBaseY = 72, pathThreeHomeX = 180, pathThreeHomeY = 72, pathThreeStartX = 104, pathThreeStartY = 150, pathThreeExitX = 180, pathThreeExitY = 150;

    public int seatIndexA = 0, seatIndexB = 0, seatIndexC = 0, seatIndexD = 0;
    public int animationDelayMs = 400;
    public long lastRollTime = 0;
    public int activePlayerLimit = 0;
    public boolean isAutoPlay = true;
    /**
     * 45000 ms is the same 45 s as countdownSeconds, but the values are independent, so change
     * them together.
     */
    public float turnTimeoutMs = 45000;
    public int countdownSeconds = 45, remainingSeconds = 45;
    public boolean[] pieceHighlighted = new boolean[4];
    public boolean viewAnimationStarted = false, isTurn = false, isDiceRolling = false, isBoardLocked = false, canShowDialog = false;
    public int[] locationOnScreen = new int[2];

    public final void initBoardPaths() {
        int x, y;
        // Static flag, so it applies to every PlayerSeat, not only this screen's.
        PlayerSeat.LUDO_MODE = true;
        float[][] path_Coord = {
                {272, 608}, {272, 562}, {272, 516}, {272, 470}, {272, 424},
                {272, 380}, {228, 336}, {182, 336}, {136, 336}, {90, 336},
                {45, 336}, {-1, 336}, {-1, 290}, {-1, 242}, {44, 242}, {90, 242},
                {136, 242}, {182, 242}, {226, 242}, {272, 192}, {272, 146},
                {272, 100}, {272, 56}, {272, 10}, {272, -36}, {320, -36},
                {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148},
                {368, 194}, {414, 240}, {460, 240}, {506, 240}, {550, 240},
                {596, 240}, {642, 240}, {642, 288}, {642, 334}, {596, 334},
                {550, 334}, {504, 334}, {460, 334}, {414, 334}, {368, 380},
                {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {320, 564}, {320, 518}, {320, 472}, {320, 426},
                {320, 380}, {320, 334}};

        // Each path is coords100 rotated: pieceCoordsA starts at coords100[13], path_Coord at [26]
        // and coords400 at [39]. Entries 0–50 follow the shared track and 51–57 are the seat's own
        // column toward the centre, so every path must keep exactly 58 entries.
        pieceCoordsA = new float[][]{
                {642, 334}, {596, 334}, {550, 334}, {504, 334}, {460, 334},
                {414, 334}, {368, 380}, {368, 426}, {368, 472}, {368, 518},
                {368, 564}, {368, 610}, {320, 610}, {272, 608}, {272, 562},
                {272, 516}, {272, 470}, {272, 424}, {272, 380}, {228, 336},
                {182, 336}, {136, 336}, {90, 336}, {45, 336}, {-1, 336}, {-1, 290},
                {-1, 242}, {44, 242}, {90, 242}, {136, 242}, {182, 242}, {226, 242},
                {272, 192}, {272, 146}, {272, 100}, {272, 56}, {272, 10},
                {272, -36}, {320, -36}, {368, -36}, {368, 10}, {368, 56},
                {368, 102}, {368, 148}, {368, 194}, {414, 240}, {460, 240},
                {506, 240}, {550, 240}, {596, 240}, {642, 240}, {642, 288},
                {596, 288}, {550, 288}, {504, 288}, {458, 288}, {414, 288},
                {368, 288}};

        coords400 = new float[][]{
                {-1, 242}, {44, 242}, {90, 242}, {136, 242}, {182, 242},
                {226, 242}, {272, 192}, {272, 146}, {272, 100}, {272, 56},
                {272, 10}, {272, -36}, {320, -36}, {368, -36}, {368, 10}, {368, 56},
                {368, 102}, {368, 148}, {368, 194}, {414, 240}, {460, 240},
                {506, 240}, {550, 240}, {596, 240}, {642, 240}, {642, 288},
                {642, 334}, {596, 334}, {550, 334}, {504, 334}, {460, 334},
                {414, 334}, {368, 380}, {368, 426}, {368, 472}, {368, 518},
                {368, 564}, {368, 610}, {320, 610}, {272, 608}, {272, 562},
                {272, 516}, {272, 470}, {272, 424}, {272, 380}, {228, 336},
                {182, 336}, {136, 336}, {90, 336}, {45, 336}, {-1, 336}, {-1, 290},
                {44, 290}, {90, 290}, {136, 290}, {182, 290}, {228, 290},
                {274, 290}};

        coords100 = new float[][]{
                {368, -36}, {368, 10}, {368, 56}, {368, 102}, {368, 148},
                {368, 194}, {414, 240}, {460, 240}, {506, 240}, {550, 240},
                {596, 240}, {642, 240}, {642, 288}, {642, 334}, {596, 334},
                {550, 334}, {504, 334}, {460, 334}, {414, 334}, {368, 380},
                {368, 426}, {368, 472}, {368, 518}, {368, 564}, {368, 610},
                {320, 610}, {272, 608}, {272, 562}, {272, 516}, {272, 470},
                {272, 424}, {272, 380}, {228, 336}, {182, 336}, {136, 336},
                {90, 336}, {45, 336}, {-1, 336}, {-1, 290}, {-1, 242}, {44, 242},
                {90, 242}, {136, 242}, {182, 242}, {226, 242}, {272, 192},
                {272, 146}, {272, 100}, {272, 56}, {272, 10}, {272, -36},
                {320, -36}, {320, 10}, {320, 56}, {320, 102}, {320, 148},
                {320, 194}, {320, 240}};

        playerList = new ArrayList<>();
        leftGroups = new ArrayList<>();
        playerMovesX = new ArrayList<>();
        bottomGroups = new ArrayList<>();

        // Board coordinates are offset and scaled to the screen; the second node marks the seat's start spot.
        for (int i = 0; i < coords100.length; i++) {
            PathNode pathNode = new PathNode();
            float m = coords100[i][0];
            int factor = 43;
            float v = m + factor;
            float v1 = scaleX(v);
            // Y is scaled by the same ratio that scaleX applied to the shifted X. For coords100[0]
            // = {368, -36}, v = 411; if scaleX(411) returns 822 the ratio is 2, so Y becomes (-36
            // + 43) × 2 = 14. A raw X of -43 would divide by zero.
            float v2 = ((coords100[i][1] + factor)) * v1 / (coords100[i][0] + factor);
            pathNode.setX(v1);
            pathNode.setY(v2);
            playerList.add(pathNode);
            // The node at index 1 becomes the start, base, home and exit point alike, replacing
            // the field defaults.
            if (i == 1) {
                x = (int) v1;
                y = (int) v2;
                pathOneStartX = x;
                pathOneStartY = y;
                pathOneBaseX = x;
                pathOneBaseY = y;
                pathOneHomeX = x;
                pathOneHomeY = y;
                pathOneExitX = x;
                pathOneExitY = y;
            }
        }
        // Indices 1, 9, 14, 22, 27, 35, 40 and 48 are squares where no capture happens. The set
        // maps onto itself under a shift of 13 modulo 52 (1+13=14, 48+13=61≡9), so the same
        // indices mark the same board squares on all four rotated paths. Add or drop indices only
        // in groups of four, each 13 apart.
        playerList.get(1).setCanKill(false);
        playerList.get(9).setCanKill(false);
        playerList.get(14).setCanKill(false);
        playerList.get(22).setCanKill(false);
        playerList.get(27).setCanKill(false);
        playerList.get(35).setCanKill(false);
        playerList.get(40).setCanKill(false);
        playerList.get(48).setCanKill(false);

        // This loop uses a fixed 58 rather than path_Coord.length; if the array size changes, the
        // loop will skip nodes or run past the end.
        for (int i = 0; i < 58; i++) {
            PathNode pathNode = new PathNode();
            float m = path_Coord[i][0];
            int factor = 43;
            float v = m + factor;
            float v1 = scaleX(v);
            float v2 = ((path_Coord[i][1] + factor)) * v1 / (path_Coord[i][0] + factor);
            pathNode.setX(v1);
            pathNode.setY(v2);
            leftGroups.add(pathNode);
            if (i == 1) {
                x = (int) v1;
                y = (int) v2;
                eastStartX = x;
                eastStartY = y;
                eastBaseX = x;
                eastBaseY = y;
                eastHomeX = x;
                eastHomeY = y;
                eastExitX = x;
                eastExitY = y;
            }
        }
        leftGroups.get(1).setCanKill(false);
        leftGroups.get(9).setCanKill(false);
        leftGroups.get(14).setCanKill(false);
        leftGroups.get(22).setCanKill(false);
        leftGroups.get(27).setCanKill(false);
        leftGroups.get(35).setCanKill(false);
        leftGroups.get(40).setCanKill(false);
        leftGroups.get(48).setCanKill(false);
        debugLog("One Player path ---> " + leftGroups.toString());

        for (int i = 0; i < coords400.length; i++) {
            PathNode pathNode = new PathNode();
            float m = coords400[i][0];
            int factor = 43;
            float v = m + factor;
            float v1 = scaleX(v);
            float v2 = ((coords400[i][1] + factor)) * v1 / (coords400[i][0] + factor);
            pathNode.setX(v1);
            pathNode.setY(v2);
            playerMovesX.add(pathNode);
            if (i == 1) {
                x = (int) v1;
                y = (int) v2;
                pathThreeStartX = x;
                pathThreeStartY = y;
                pathThreeBaseX = x;
                pathThreeBaseY = y;
                pathThreeHomeX = x;
                pathThreeHomeY = y;
                pathThreeExitX = x;
                pathThreeExitY = y;
            }
        }
        playerMovesX.get(1).setCanKill(false);
        playerMovesX.get(9).setCanKill(false);
        playerMovesX.get(14).setCanKill(false);
        playerMovesX.get(22).setCanKill(false);
        playerMovesX.get(27).setCanKill(false);
        playerMovesX.get(35).setCanKill(false);
        playerMovesX.get(40).setCanKill(false);
        playerMovesX.get(48).setCanKill(false);

        for (int i = 0; i < pieceCoordsA.length; i++) {
            PathNode pathNode = new PathNode();

            float m = pieceCoordsA[i][0];
            int factor = 43;
            float v = m + factor;
            float v1 = scaleX(v);
            float v2 = ((pieceCoordsA[i][1] + factor)) * v1 / (pieceCoordsA[i][0] + factor);
            pathNode.setX(v1);
            pathNode.setY(v2);
            bottomGroups.add(pathNode);
            if (i == 1) {
                x = (int) v1;
                y = (int) v2;
                pathFourStartX = x;
                pathFourStartY = y;
                pathFourBaseX = x;
                pathFourBaseY = y;
                pathFourHomeX = x;
                pathFourHomeY = y;
                pathFourExitX = x;
                pathFourExitY = y;
            }
        }
        bottomGroups.get(1).setCanKill(false);
        bottomGroups.get(9).setCanKill(false);
        bottomGroups.get(14).setCanKill(false);
        bottomGroups.get(22).setCanKill(false);
        bottomGroups.get(27).setCanKill(false);
        bottomGroups.get(35).setCanKill(false);
        bottomGroups.get(40).setCanKill(false);
        bottomGroups.get(48).setCanKill(false);
        // Highlights are reset for all four pieces whenever the paths are rebuilt.
        pieceHighlighted = new boolean[]{false,
                false,
                false,
                false};
    }

    /**
     * The timer may not have been created yet. INVISIBLE keeps infoText's layout space, unlike the
     * GONE layer.
     */
    public final void clearTurnOverlay() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        blackLayer.setVisibility(View.GONE);
        infoText.setVisibility(View.INVISIBLE);
        infoText.setText("");
    }

    /**
     * A seat is checked only if its collectFlags entry is set. Pairings: seatIndexA with redPieces
     * and the 300 buttons, seatIndexD with bluePieces and 400, seatIndexC with pieceSetC and 100,
     * seatIndexB with greenPieces and 200.
     */
    public final boolean hasPieceOutOfBounds() {
        try {
            return (collectFlags[seatIndexA] && (isPieceOffBoard(redPieces[0], button300A)
                    || isPieceOffBoard(redPieces[1], button300B)
                    || isPieceOffBoard(redPieces[2], button300C)
                    || isPieceOffBoard(redPieces[3], button300D)))
                    || (collectFlags[seatIndexD] && (isPieceOffBoard(bluePieces[0], button400A)
                    || isPieceOffBoard(bluePieces[1], button400B)
                    || isPieceOffBoard(bluePieces[2], button400C)
                    || isPieceOffBoard(bluePieces[3], button400D)))
                    || (collectFlags[seatIndexC] && (isPieceOffBoard(pieceSetC[0], button100A)
                    || isPieceOffBoard(pieceSetC[1], button100B)
                    || isPieceOffBoard(pieceSetC[2], button100C)
                    || isPieceOffBoard(pieceSetC[3], button100D)))
                    || (collectFlags[seatIndexB] && (isPieceOffBoard(greenPieces[0], button200A)
                    || isPieceOffBoard(greenPieces[1], button200B)
                    || isPieceOffBoard(greenPieces[2], button200C)
                    || isPieceOffBoard(greenPieces[3], button200D)));
        } catch (Exception e) {
            // Any exception, including a seat index outside 0–3, reports a piece as out of bounds.
            ErrorLogger.logException(e);
            return true;
        }
    }

    /**
     * Seat codes 300, 100, 200 and 400 pick bottomLeftDice, diceShadowImage, bottomRightDice and
     * diamondSeatImage; any other code does nothing.
     */
    public final void rollDice(final int seatCode) {
        debugLog("rotateDiceTime : " + animationDelayMs);
        // The seat is resolved before the delay, so the face shown belongs to the seat of this
        // roll.
        final int seat = seatForCode(seatCode);
        if (seatCode == 300) {
            bottomLeftDice.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
            diceAnimation = (AnimationDrawable) bottomLeftDice.getBackground();
            diceAnimation.start();
            AnalyticsLogger.logEvent(new JSONObject(), "RC");
            // The face is shown only after animationDelayMs, 400 ms by default.
            uiHandler().postDelayed(() -> {
                AnimationDrawable animationDrawable = diceAnimation;
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    diceAnimation.stop();
                }
                if (bottomLeftDice != null && bottomLeftDice.getAnimation() != null) {
                    bottomLeftDice.clearAnimation();
                }
                showDiceValue(300, PlayingScreenTurbo.this.diceFaceFor(seat));
            }, animationDelayMs);
        } else if (seatCode == 100) {
            // With the listener cleared, taps on this die do nothing until a listener is set
            // again.
            diceShadowImage.setOnClickListener(null);
            diceShadowImage.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
            diceAnimation = (AnimationDrawable) diceShadowImage.getBackground();
            diceAnimation.start();
            // The callback reads diceAnimation when it runs, so it stops whatever drawable the
            // latest roll stored there, which need not be this die's.
            uiHandler().postDelayed(() -> {
                if (diceAnimation.isRunning()) {
                    diceAnimation.stop();
                }
                if (diceShadowImage.getAnimation() != null) {
                    diceShadowImage.clearAnimation();
                }
                showDiceValue(100, PlayingScreenTurbo.this.diceFaceFor(seat));
            }, animationDelayMs);
        } else if (seatCode == 200) {
            bottomRightDice.setOnClickListener(null);
            bottomRightDice.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
            diceAnimation = (AnimationDrawable) bottomRightDice.getBackground();
            diceAnimation.start();
            uiHandler().postDelayed(() -> {
                if (diceAnimation.isRunning()) {
                    diceAnimation.stop();
                }
                if (bottomRightDice.getAnimation() != null) {
                    bottomRightDice.clearAnimation();
                }
                showDiceValue(200, PlayingScreenTurbo.this.diceFaceFor(seat));
            }, animationDelayMs);
        } else if (seatCode == 400) {
            diamondSeatImage.setOnClickListener(null);
            diamondSeatImage.setBackgroundResource(com.bros.block.R.drawable.turbo_roll_dice);
            diceAnimation = (AnimationDrawable) diamondSeatImage.getBackground();
            diceAnimation.start();
            uiHandler().postDelayed(() -> {
                if (diceAnimation.isRunning()) {
                    diceAnimation.stop();
                }
                if (diamondSeatImage.getAnimation() != null) {
                    diamondSeatImage.clearAnimation();
                }
                showDiceValue(400, PlayingScreenTurbo.this.diceFaceFor(seat));
            }, animationDelayMs);
        }
    }

    /**
     * A piece that reached home is never off board, and a button that is INVISIBLE or GONE always
     * is. Otherwise the button's top-left corner in screen coordinates is tested, so boardBounds
     * must also be in screen coordinates.
     */
    public final boolean isPieceOffBoard(PlayerSeat piece, Button button) {
        try {
            if (piece.isReachHome()) {
                return false;
            } else if (button.getVisibility() != View.VISIBLE) {
                return true;
            } else {
                button.getLocationOnScreen(locationOnScreen);
                if (!boardBounds.contains(locationOnScreen[0], locationOnScreen[1])) {
                    ErrorLogger.log("Kukri id(" + piece.getId() + ") out of board bounds");
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            // Here errors count as on board, the opposite of hasPieceOutOfBounds, which returns
            // true on error.
            ErrorLogger.logException(e);
            return false;
        }
    }

    /**
     * Null input does nothing. "si", "pp" and "un" are required; if one is missing, the
     * JSONException is logged and nothing after it runs. "ppv1" is optional.
     */
    public final void showPlayerInfo(JSONObject str) {
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        if (str != null) {
            try {
                int seatNo = str.getInt("si");
                String profilePic = str.getString("pp");
                String name = str.getString("un");
                String nickName = gameManager.displayName(name);
                String imageUrl = DeviceUtils.resolveImageUrl(str.optString("ppv1"), profilePic);
                // Branches are tested in the order A, C, B, D. If two seat indices share a value,
                // only the first matching branch runs; all four start at 0.
                if (seatNo == seatIndexA) {
                    collectFlags[seatIndexA] = true;
                    setUpOfflinePlayers(300);
                    bottomLeftNameText.setText(nickName);
                    bottomLeftNameText.setVisibility(View.VISIBLE);
                    bottomSeatImage.setVisibility(View.VISIBLE);
                    badgeLeft.setVisibility(View.INVISIBLE);
                    bottomLeftPointsText.setVisibility(View.VISIBLE);
                    imageLoader.load(this, imageUrl, avatarView1, bottomLeftProgress);
                } else if (seatNo == seatIndexC) {
                    badge100.setVisibility(View.INVISIBLE);
                    collectFlags[seatIndexC] = true;
                    setUpOfflinePlayers(100);
                    inviteTextSeat2.setText(nickName);
                    inviteTextSeat2.setVisibility(View.VISIBLE);
                    bottomRightSkipInfo.setVisibility(View.VISIBLE);
                    balanceText2.setVisibility(View.VISIBLE);
                    imageLoader.load(this, imageUrl, avatarView2, progressBar2);
                } else if (seatNo == seatIndexB) {
                    badge200.setVisibility(View.INVISIBLE);
                    collectFlags[seatIndexB] = true;
                    setUpOfflinePlayers(200);
                    bottomRightNameText.setText(nickName);
                    bottomRightNameText.setVisibility(View.VISIBLE);
                    bottomLeftSkipInfo.setVisibility(View.VISIBLE);
                    bottomRightPointsText.setVisibility(View.VISIBLE);
                    imageLoader.load(this, imageUrl, avatarView3, bottomRightProgressBar);
                } else if (seatNo == seatIndexD) {
                    badge400.setVisibility(View.INVISIBLE);
                    collectFlags[seatIndexD] = true;
                    setUpOfflinePlayers(400);
                    inviteTextSeat3.setText(nickName);
                    inviteTextSeat3.setVisibility(View.VISIBLE);
                    crownIcon4.setVisibility(View.VISIBLE);
                    playerLabel4.setVisibility(View.VISIBLE);
                    imageLoader.load(this, imageUrl, avatarView4, progressBar);
                }
                // The overlay is hidden only when the count equals activePlayerLimit exactly; a
                // count above the limit leaves it shown.
                int occupiedSeats = 0;
                for (final boolean set : collectFlags) {
                    if (set) {
                        occupiedSeats++;
                    }
                }
                if (occupiedSeats == activePlayerLimit) {
                    infoText.setVisibility(View.GONE);
                    blackLayer.setVisibility(View.GONE);
                }

                // Four zeros, matching the four pieces in each seat array. This runs even when
                // seatNo matched no seat.
                JSONArray array = new JSONArray();
                array.put(0);
                array.put(0);
                array.put(0);
                array.put(0);
                loadSeatTokens(seatNo, array);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * pos must be 0–3, the size of diceValues; rolledValue is stored without a range check.
     */
    public final void setDiceValue(final int rolledValue, final int pos) {
        this.diceValues[pos] = rolledValue;
    }

    /**
     * Only the exit button and canExit change here; the dice views are untouched. Half alpha marks
     * the disabled state.
     */
    public final void setRollEnabled(final boolean isEnabled) {
        if (isEnabled) {
            exitButton.setEnabled(true);
            exitButton.setAlpha(1f);
            canExit = true;
        } else {
            exitButton.setEnabled(false);
            exitButton.setAlpha(0.5f);
            canExit = false;

        }
    }
}
