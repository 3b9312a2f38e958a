/*
 * Animates and arranges the board of the play screen. It flies chips from each occupied seat's
 * avatar to a pot and then to the chips icon, stacks piece buttons by their board height, marks
 * pieces that reached home with coloured markers and confetti, builds the move-history grid and
 * opens a player's profile. The seat index fields pick which seatOccupied entries drive which
 * avatar. isAnimating, isPaused and isChipsReady decide what the delayed second chip stage does.
 * The four path-node lists feed the stacking pass. Views must already be laid out, since chip
 * positions come from their absolute left and top.
 */
package in.cyritro.core;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.ChipAnimationListener;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.ZOrderEntry;
import unnamed.DebugLog;
import unnamed.SoundPlayer;

@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    /**
     * Indexed directly by the integer ids held in the path nodes' player lists, so 17 slots let
     * ids up to 16 be used; reorderPlayerViews groups them as 1 to 4, 5 to 8, 9 to 12 and 13 to
     * 16.
     */
    public final Button[] buttons = new Button[17];
    public final PlayerSeat[] armPieces = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] basePieces = new PlayerSeat[4];
    public final GameManager gameSession = GameManager.getInstance();
    /**
     * Each true entry adds eight chips to startChipAnimation, so the chip arrays hold 8 times the
     * number of true entries.
     */
    public final boolean[] seatOccupied = new boolean[4];
    public int boardSize = 104;
    public int boardHeight = 104;
    public FrameLayout boardFrame;
    public ConstraintLayout boardLayout3;
    public CircularProgress bottomLeftRing;
    public ImageView avatarSeat100, avatarSeat200, avatarSeat300, avatarSeat400;
    public TextView infoText;
    public Button actionButton2;
    public FrameLayout boardFrame2;
    public ConnectingDialog boardHelper;
    public TextView messageText;
    public LottieAnimationView winAnimation;
    public RecyclerView cardRecycler;
    public GameController cardAdapter;
    public CircularProgress blueProgress2;
    public CountDownTimer gameTimer;
    public Timer scheduleTimer;
    public TextView scoreText;
    public ArrayList<PathNode> topPlayers;
    public ArrayList<PathNode> bottomPlayers;
    public ArrayList<PathNode> fourPathNodes;
    public ArrayList<PathNode> bottomPath;
    public int bottomSeat2TopMargin = 150;
    /**
     * bottomSeat, bluePlayerIndex, cardIndex and bottomRightSeat index seatOccupied and select
     * avatarSeat300, avatarSeat400, avatarSeat100 and avatarSeat200 in that order.
     */
    public int bottomSeat = 0;
    public int bottomRightSeat = 0;
    public int cardIndex = 0;
    public int bluePlayerIndex = 0;
    public boolean isPaused = false;
    public LottieAnimationView confettiAnimation2;
    public final ImageView[] bottomMarkers = new ImageView[4];
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] redHomeIcons = new ImageView[4];
    public final ImageView[] blueHomeImages = new ImageView[4];
    public final ImageView[] bonusPieces = new ImageView[5];
    public CircularProgress turnTimer2;
    /**
     * When true, startChipAnimation creates nothing, and a delayed stage already pending hides its
     * chips and only refreshes scoreText.
     */
    public boolean isAnimating = false;
    public int turnSeconds = 45;
    public boolean isChipsReady = false;
    public int cardFlipCount = 0;
    public GridLayoutManager gridLayoutManager;
    public int selectedIndex = -1;
    public boolean countdownFinished = false;
    /**
     * Passed to reloadPlayers at the start of playHomeAnimation whenever it is not null.
     */
    public JSONArray moveLog = new JSONArray();
    public float balance = 0f;
    public int lastCountedIndex = -1;
    public JSONArray moveHistory = new JSONArray();
    public JSONArray pendingArray = new JSONArray();
    /**
     * Used as the column count of the move-history grid.
     */
    public int diceSides = 8;

    public final void startChipAnimation() {
        int occupied = 0;
        for (boolean b : seatOccupied) if (b) occupied++;
        // The check comes after counting, so a call made while animating returns before any chip
        // view is added to boardFrame.
        if (isAnimating) return;
        // Eight chips per occupied seat fly from the seat's avatar to the pot
        int length = 8 * occupied;
        ImageView[] chips = new ImageView[length];
        int[] xArray = new int[length];
        int[] yArray = new int[length];
        SoundPlayer.playCoinSound();
        logDebug("Collect Boot Vlue Animation " + Arrays.toString(seatOccupied));

        Random random = new Random();
        // Counts the chips created so far; each seat block fills slots flag to flag+8. Example:
        // bottom and card seats occupied gives length 16, bottom fills 0 to 7, the blue block is
        // skipped and card fills 8 to 15.
        int flag = 0;
        if (seatOccupied[bottomSeat]) {
            int x = getAbsoluteLeft(avatarSeat300) + avatarSeat300.getWidth() / 2;
            int y = getAbsoluteTop(avatarSeat300) + avatarSeat300.getHeight() / 2;
            TranslateAnimation[] translateAnimations = new TranslateAnimation[8];
            int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
            int coin_y_new = getAbsoluteTop(bonusPieces[2]);
            int i = 0;
            for (int i1 = 0; i1 < 8; i1++) {
                chips[i] = new ImageView(this);
                chips[i].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                // Every chip is placed on the centre of the seat's avatar by its layout margins.
                params.leftMargin = x;
                params.topMargin = y;
                boardFrame.addView(chips[i], params);
                // Chips stay GONE until all eight of the seat are built, then the next loop shows
                // and starts them together.
                chips[i].setVisibility(View.GONE);
                // nextInt(161)-80 gives -80 to 80 before scaling, scattering chips in a square
                // around the pot's top-left corner; nextInt returning 20 gives an offset of -60.
                xArray[i] = scaleHeight(random.nextInt(161) - 80) + coin_x_new;
                yArray[i] = scaleWidth(random.nextInt(161) - 80) + coin_y_new;
                // TranslateAnimation deltas are relative to the chip's layout spot at the avatar
                // centre, so each delta is the target minus that start.
                translateAnimations[i1] = new TranslateAnimation(0, xArray[i] - x, 0, yArray[i] - y);
                translateAnimations[i1].setDuration(500);
                // Keeps each chip drawn at its scattered pot spot after 500 ms, which is where the
                // second stage picks it up.
                translateAnimations[i1].setFillAfter(true);
                i = (i + 1);
            }
            flag = i;
            int b = 0;
            // Starts only the eight chips this block just created, pairing chip i1 with animation
            // b.
            for (int i1 = flag - 8; i1 < flag; i1++) {
                chips[i1].setVisibility(View.VISIBLE);
                chips[i1].startAnimation(translateAnimations[b]);
                b++;
            }
        }
        if (seatOccupied[bluePlayerIndex]) {
            int x = getAbsoluteLeft(avatarSeat400) + avatarSeat400.getWidth() / 2;
            int y = getAbsoluteTop(avatarSeat400) + avatarSeat400.getHeight() / 2;
            TranslateAnimation[] translateAnimations = new TranslateAnimation[8];
            int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
            int coin_y_new = getAbsoluteTop(bonusPieces[2]);
            int b = 0;
            // Continues after chips from earlier seats; the same build-then-show steps run as for
            // the bottom seat.
            for (int i1 = flag; i1 < flag + 8; i1++) {
                chips[i1] = new ImageView(this);
                chips[i1].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardFrame.addView(chips[i1], params);
                chips[i1].setVisibility(View.GONE);
                xArray[i1] = scaleHeight(random.nextInt(161) - 80) + coin_x_new;
                yArray[i1] = scaleWidth(random.nextInt(161) - 80) + coin_y_new;
                translateAnimations[b] = new TranslateAnimation(0, xArray[i1] - x, 0, yArray[i1] - y);
                translateAnimations[b].setDuration(500);
                translateAnimations[b].setFillAfter(true);
                b++;
            }
            flag = flag + 8;
            b = 0;
            for (int i1 = flag - 8; i1 < flag; i1++) {
                chips[i1].setVisibility(View.VISIBLE);
                chips[i1].startAnimation(translateAnimations[b]);
                b++;
            }
        }
        if (seatOccupied[cardIndex]) {
            int x = getAbsoluteLeft(avatarSeat100) + avatarSeat100.getWidth() / 2;
            int y = getAbsoluteTop(avatarSeat100) + avatarSeat100.getHeight() / 2;
            TranslateAnimation[] translateAnimations = new TranslateAnimation[8];
            int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
            int coin_y_new = getAbsoluteTop(bonusPieces[2]);
            int b = 0;
            for (int i1 = flag; i1 < flag + 8; i1++) {
                chips[i1] = new ImageView(this);
                chips[i1].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardFrame.addView(chips[i1], params);
                chips[i1].setVisibility(View.GONE);
                xArray[i1] = scaleHeight(random.nextInt(161) - 80) + coin_x_new;
                yArray[i1] = scaleWidth(random.nextInt(161) - 80) + coin_y_new;
                translateAnimations[b] = new TranslateAnimation(0, xArray[i1] - x, 0, yArray[i1] - y);
                translateAnimations[b].setDuration(500);
                translateAnimations[b].setFillAfter(true);
                b++;
            }
            flag = flag + 8;
            b = 0;
            for (int i1 = flag - 8; i1 < flag; i1++) {
                chips[i1].setVisibility(View.VISIBLE);
                chips[i1].startAnimation(translateAnimations[b]);
                b++;
            }
        }
        if (seatOccupied[bottomRightSeat]) {
            int x = getAbsoluteLeft(avatarSeat200) + avatarSeat200.getWidth() / 2;
            int y = getAbsoluteTop(avatarSeat200) + avatarSeat200.getHeight() / 2;
            TranslateAnimation[] translateAnimations = new TranslateAnimation[8];
            int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
            int coin_y_new = getAbsoluteTop(bonusPieces[2]);
            int b = 0;
            for (int i1 = flag; i1 < flag + 8; i1++) {
                chips[i1] = new ImageView(this);
                chips[i1].setBackgroundResource(R.drawable.ic_chips);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scaleHeight(30), scaleWidth(30));
                params.leftMargin = x;
                params.topMargin = y;
                boardFrame.addView(chips[i1], params);
                chips[i1].setVisibility(View.GONE);
                xArray[i1] = scaleHeight(random.nextInt(161) - 80) + coin_x_new;
                yArray[i1] = scaleWidth(random.nextInt(161) - 80) + coin_y_new;
                translateAnimations[b] = new TranslateAnimation(0, xArray[i1] - x, 0, yArray[i1] - y);
                translateAnimations[b].setDuration(500);
                translateAnimations[b].setFillAfter(true);
                b++;
            }
            flag = flag + 8;
            b = 0;
            for (int i1 = flag - 8; i1 < flag; i1++) {
                chips[i1].setVisibility(View.VISIBLE);
                chips[i1].startAnimation(translateAnimations[b]);
                b++;
            }
        }
        // Snapshot of the chip count for the lambda, because flag is reassigned and cannot be
        // captured.
        int created = flag;
        // The 700 ms delay outlasts the 500 ms first flight, so the second stage starts after
        // every chip has settled at the pot.
        getMainHandler().postDelayed(() -> {
            // Once the boot collection animation is finished,
            // the chips fly from the pot to the chips icon
            TranslateAnimation[] translateAnimations = null;
            // If an animation began in the meantime, the chips are cleared and made INVISIBLE, and
            // the score shows balance in the device's amount format instead.
            if (isAnimating) {
                for (ImageView chip : chips) {
                    if (chip.getAnimation() != null) {
                        chip.clearAnimation();
                    }
                    chip.setVisibility(View.INVISIBLE);
                }
                scoreText.setText(DeviceUtils.formatAmount(balance, DeviceUtils.getAmountFormat(this)));
                return;
            }
            // The pot-to-icon flight runs only when not paused and chips are ready; otherwise the
            // chips are cleared and set GONE.
            if (!isPaused && isChipsReady) {
                int coin_x_new = getAbsoluteLeft(bonusPieces[2]);
                int coin_width_new = bonusPieces[2].getWidth() / 2;
                int coin_y_new = getAbsoluteTop(bonusPieces[2]);
                int coin_height_new = bonusPieces[2].getHeight() / 2;
                translateAnimations = new TranslateAnimation[length];
                int x_new = getAbsoluteLeft(findViewById(R.id.ivChipsIcon));
                int y_new = getAbsoluteTop(findViewById(R.id.ivChipsIcon));
                for (int i1 = 0; i1 < created; i1++) {
                    int x = getAbsoluteLeft(chips[i1]);
                    int y = getAbsoluteTop(chips[i1]);
                    logDebug("##################  x : " + x + " y : " + y + " xArray[i] : " + xArray[i1] + " yArray[i] : " + yArray[i1]);
                    // The from-deltas xArray-x and yArray-y restart each chip at its scattered pot
                    // spot, and the to-deltas end it on the chips icon.
                    translateAnimations[i1] = new TranslateAnimation(xArray[i1] - x, x_new - x, yArray[i1] - y, y_new - y);
                    translateAnimations[i1].setDuration(500);
                    // Staggers the chips 40 ms apart, so the fifth chip starts at 160 ms and the
                    // sixteenth at 600 ms.
                    translateAnimations[i1].setStartOffset(i1 * 40);
                    // Without fill the chip is no longer held at the icon when its flight ends;
                    // what happens next is left to ChipAnimationListener.
                    translateAnimations[i1].setFillAfter(false);
                }
                for (int i1 = 0; i1 < created; i1++) {
                    chips[i1].setVisibility(View.VISIBLE);
                    chips[i1].startAnimation(translateAnimations[i1]);
                    // The listener is attached after start and receives the whole chip array, this
                    // chip's index and the total created count.
                    translateAnimations[i1].setAnimationListener(new ChipAnimationListener(this, chips, i1, created));
                }
            } else {
                for (ImageView chip : chips) {
                    if (chip.getAnimation() != null) {
                        chip.clearAnimation();
                    }
                    chip.setVisibility(View.GONE);
                }
            }
        }, 700);

    }

    // Brings the pieces to front in order of their Y position so lower pieces overlap higher ones
    public final void reorderPlayerViews(int imageToSquare, int numberToSquare) {
        // The two arguments are only logged; the order is worked out from the path-node lists
        // alone.
        logDebug("Z order called ::::: " + imageToSquare + " " + numberToSquare);
        // Collects one entry per piece on a node, so a node holding three pieces adds three
        // entries, each carrying that node's full player list.
        ArrayList<ZOrderEntry> mSortedList = new ArrayList<>();
        for (int i = 0; i < topPlayers.size(); i++) {
            // Nodes with a negative Y or no pieces are skipped in each of the four lists.
            if (topPlayers.get(i).getY() >= 0 && topPlayers.get(i).getPlayers().size() > 0) {
                for (int j = 0; j < topPlayers.get(i).getPlayers().size(); j++) {
                    ZOrderEntry zo = new ZOrderEntry();
                    zo.setY(topPlayers.get(i).getY());
                    zo.setArrayList(topPlayers.get(i).getPlayers());
                    mSortedList.add(zo);
                }
            }
        }
        for (int i = 0; i < bottomPlayers.size(); i++) {
            if (bottomPlayers.get(i).getY() >= 0 && bottomPlayers.get(i).getPlayers().size() > 0) {
                for (int j = 0; j < bottomPlayers.get(i).getPlayers().size(); j++) {
                    ZOrderEntry zo = new ZOrderEntry();
                    zo.setY(bottomPlayers.get(i).getY());
                    zo.setArrayList(bottomPlayers.get(i).getPlayers());
                    mSortedList.add(zo);
                }
            }
        }
        for (int i = 0; i < fourPathNodes.size(); i++) {
            if (fourPathNodes.get(i).getY() >= 0 && fourPathNodes.get(i).getPlayers().size() > 0) {
                for (int j = 0; j < fourPathNodes.get(i).getPlayers().size(); j++) {
                    ZOrderEntry zo = new ZOrderEntry();
                    zo.setY(fourPathNodes.get(i).getY());
                    zo.setArrayList(fourPathNodes.get(i).getPlayers());
                    mSortedList.add(zo);
                }
            }
        }
        for (int i = 0; i < bottomPath.size(); i++) {
            if (bottomPath.get(i).getY() >= 0 && bottomPath.get(i).getPlayers().size() > 0) {
                for (int j = 0; j < bottomPath.get(i).getPlayers().size(); j++) {
                    ZOrderEntry zo = new ZOrderEntry();
                    zo.setY(bottomPath.get(i).getY());
                    zo.setArrayList(bottomPath.get(i).getPlayers());
                    mSortedList.add(zo);
                }
            }
        }


        // Ascending Y means nodes higher on screen are raised first, and because bringToFront
        // makes a view draw last, pieces lower on the board end up overlapping them.
        Collections.sort(mSortedList, (zOrderEntry, t1) -> Float.compare(zOrderEntry.getY(), t1.getY()));

        logDebug("ZORDER :: Kukri with Y pos :: " + mSortedList.toString());
        for (int i = 0; i < mSortedList.size(); i++) {
            ZOrderEntry zOrderEntry = mSortedList.get(i);
            logDebug("ZORDER :: Z order set 11  => " + zOrderEntry.toString());
            // With up to four pieces on a node, all other ids are raised first and ids 9 to 12
            // second, so 9 to 12 finish on top; running animations are cleared before each raise.
            if (zOrderEntry.getArrayList().size() <= 4) {
                for (Integer integer : zOrderEntry.getArrayList()) {
                    if (integer < 9 || integer > 12) {
                        if (buttons[integer].getAnimation() != null) {
                            buttons[integer].clearAnimation();
                        }
                        buttons[integer].bringToFront();
                    }
                    logDebug("ZORDER :: Z order setted : 11 : " + integer);
                }
                for (Integer integer : zOrderEntry.getArrayList()) {
                    if (integer >= 9 && integer <= 12) {
                        if (buttons[integer].getAnimation() != null) {
                            buttons[integer].clearAnimation();
                        }
                        buttons[integer].bringToFront();
                    }
                    logDebug("Z order setted : 22 : " + integer);
                }
                // Forces the frame to redraw with the new child order.
                boardFrame2.invalidate();
            } else {
                // With more than four pieces the raise order is 9 to 12, 5 to 8, 13 to 16, then 1
                // to 4, leaving ids 1 to 4 drawn topmost; animations are not cleared on this path.
                for (int l = 0; l < zOrderEntry.getArrayList().size(); l++) {
                    int integer = zOrderEntry.getArrayList().get(l);
                    if (integer <= 12 && integer >= 9) {
                        buttons[integer].bringToFront();
                    }
                }
                for (int l = 0; l < zOrderEntry.getArrayList().size(); l++) {
                    int integer = zOrderEntry.getArrayList().get(l);
                    if (integer <= 8 && integer >= 5) {
                        buttons[integer].bringToFront();
                    }
                }
                for (int l = 0; l < zOrderEntry.getArrayList().size(); l++) {
                    int integer = zOrderEntry.getArrayList().get(l);
                    if (integer <= 16 && integer >= 13) {
                        buttons[integer].bringToFront();
                    }
                }
                for (int l = 0; l < zOrderEntry.getArrayList().size(); l++) {
                    int integer = zOrderEntry.getArrayList().get(l);
                    if (integer <= 4 && integer >= 1) {
                        buttons[integer].bringToFront();
                    }
                }
                boardFrame2.invalidate();
            }
        }
        DebugLog.log("PlayingScreenNinja","_SORTED LIST::::::" + mSortedList.toString());
    }

    public final void playHomeAnimation(int seatCode) {
        if (moveLog != null) {
            // reloadPlayers runs on moveLog before any isReachHome flag is read below.
            reloadPlayers(moveLog);
        }
        FrameLayout.LayoutParams animParams = new FrameLayout.LayoutParams(scaleHeight(360), scaleHeight(360), Gravity.CENTER);
        // Home markers are filled from slot 0 upward: if only pieces 1 and 3 are home, markers 0
        // and 1 are coloured.
        int counter = 0;
        // Seat codes 300, 400, 100 and 200 each pick a piece array, a marker array, a colour and a
        // confetti animation; any other code colours nothing and plays nothing.
        if (seatCode == 300) {
            for (int i = 0; i < 4; i++) {
                if (redPieces[i].isReachHome()) {
                    bottomMarkers[counter].setBackgroundResource(R.drawable.destiny_yellow);
                    counter++;
                }
            }
            confettiAnimation2.setAnimation("yellow_points.json");
            confettiAnimation2.playAnimation();
        } else if (seatCode == 400) {
            for (int i = 0; i < 4; i++) {
                if (bluePieces[i].isReachHome()) {
                    blueHomeIcons[counter].setBackgroundResource(R.drawable.destiny_blue);
                    counter++;
                }
            }
            animParams.rightMargin = scaleHeight(50);
            confettiAnimation2.setAnimation("blue_points.json");
            confettiAnimation2.playAnimation();
        } else if (seatCode == 100) {
            for (int i = 0; i < 4; i++) {
                if (armPieces[i].isReachHome()) {
                    redHomeIcons[counter].setBackgroundResource(R.drawable.destiny_red);
                    counter++;
                }
            }
            animParams.bottomMargin = scaleHeight(50);
            confettiAnimation2.setAnimation("red_points.json");
            confettiAnimation2.playAnimation();
        } else if (seatCode == 200) {
            for (int i = 0; i < 4; i++) {
                if (basePieces[i].isReachHome()) {
                    blueHomeImages[counter].setBackgroundResource(R.drawable.destiny_green);
                    counter++;
                }
            }
            animParams.leftMargin = scaleWidth(50);
            confettiAnimation2.setAnimation("green_points.json");
            confettiAnimation2.playAnimation();
        }


    }

    public final void setupRecyclerView() {
        // A grid with diceSides columns, 8 unless the field is changed before this call.
        gridLayoutManager = new GridLayoutManager(this, diceSides);
        cardRecycler.setLayoutManager(gridLayoutManager);
        // The adapter gets the current moveHistory, pendingArray and lastCountedIndex, the last as
        // an int copy, so call this after they are set; reassigning the fields later does not
        // reach it.
        cardAdapter = new GameController(this, moveHistory, lastCountedIndex, pendingArray);
        cardRecycler.setAdapter(cardAdapter);
    }

    public final void handleProfileClick(int playerIndex) {
        // Profile taps are ignored with a logged message unless the profile-info check passes.
        boolean isProfileInfoEnabled = isProfileInfoEnabled();
        if (isProfileInfoEnabled) {
            try {

                SoundPlayer.playClickSound();

                int slot = playerIndex;
                // An empty seat on a private table only logs an invite note; an empty seat on any
                // other table goes on to the player lookup.
                if (gameSession.tableManager.getTable().isSeatEmpty(slot) &&
                        gameSession.tableManager.getTable().isPrivateTable()) {
                    logDebug("Invite friends for play in table");
                } else {
                    // Reads the seat's player record by slot, taking ui._id and a long user id; a
                    // missing key throws JSONException, which the outer catch logs.
                    String playerUid = gameSession.tableManager.getTable().getPlayers().getJSONObject(slot).getJSONObject("ui").getString("_id");
                    Long playerZid = gameSession.tableManager.getTable().getPlayers().getJSONObject(slot).getLong("zupeeUserId");
                    JSONObject reqParams = new JSONObject();
                    try {
                        reqParams.put("uidForProfile", playerUid);
                        reqParams.put("zuidForProfile", playerZid);
                        reqParams.put("gameName", Constants.GAME_NAME.NINJA.name());
                    } catch (JSONException e) {
                        ErrorLogger.logException(e);
                    }
                    // The built parameters, including the game name, are handed to
                    // requestRoundResult even if putting a value failed.
                    requestRoundResult(reqParams);
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else {
            // Logged under the game's name so a disabled setting can be told apart from a failed
            // lookup.
            ErrorLogger.logMessage("CheckTouchedOnProfile: Null Config/remote_config data for game or isGamePlayProfileInfoEnabled disabled -> " + Constants.GAME_NAME.NINJA.name());
        }
    }

}
