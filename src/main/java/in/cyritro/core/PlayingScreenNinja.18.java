/*
 * Runs the play screen for a four-seat board game. It adjusts control sizes once the view tree has
 * been measured, places a floating seat panel next to whichever seat is selected, and handles
 * turn-start messages from the server. handleTurnStarted parses the server JSON, stores each
 * seat's "tbl" value in bonusMap, and checks the local piece positions against the server's. It
 * then hands the turn on through the seat codes 100, 200, 300 and 400. updateSeatTurn later reads
 * bonusMap and seatTurnCounts to fill the panel. Seats are matched in a fixed order (bottomSeat,
 * cardIndex, bottomRightSeat, bluePlayerIndex), so when two of these indices are equal the earlier
 * one wins.
 */
package in.cyritro.core;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnalyticsLogger;
import unnamed.ConnectingDialog;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.GameManager;
import unnamed.JsonKeys;
import unnamed.PlayerSeat;
import unnamed.SoundPlayer;
import unnamed.TurnTimerView;

@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public ImageView closeBtn;
    public String gameTableCode;
    public ImageView cornerImage;
    public TextView statusText;
    public GridLayoutManager gridLayoutManager;
    public GameController cardAdapter;
    public ImageView backgroundImage;
    public ImageView bottomRightSeatView;
    public AnimationDrawable diceAnimation;
    public ConstraintLayout boardLayoutNew;
    public ImageView bottomIcon;
    public ImageView coinImage;
    public ImageView blueInviteIcon;
    public ImageView arrowView;
    public ScaleAnimation pulseAnimation;
    public ImageView closeButton;
    public RelativeLayout discardPanel;
    public RelativeLayout actionPanel;
    public TextView blueScoreText;
    public RadioButton easyRadio;
    public TextView greenScoreText;
    public RadioButton mediumRadio;
    public ImageView boardImage;
    public RadioButton hardRadio;
    public ImageView boardImage2;
    public ConstraintLayout boardLayout2;
    public CircularProgress progressView;
    public FrameLayout boardFrame;
    public TextView messageText;
    public LottieAnimationView winAnimation;
    public ConnectingDialog boardHelper;
    public ImageView diceImage;
    public TurnTimerView turnTimer2;
    public ImageView profileImage;
    public Button actionButton;
    public FrameLayout boardFrame2;
    public TextView bottomRightDiceNumber;
    public Button chatButton;
    public Rect boardBounds;
    public Animation bounceAnimation;
    public Animation exitAnimation;

    /**
     * Four pieces for the seat at cardIndex. handleTurnStarted compares piece j here with entry j
     * of that seat's "dvp" array.
     */
    public final PlayerSeat[] armPieces = new PlayerSeat[4];

    /**
     * Four pieces for the seat at bluePlayerIndex. These are checked against "dvp" the same way as
     * the other seats' pieces.
     */
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];

    /**
     * Four pieces for the seat at bottomSeat.
     */
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];

    /**
     * Four pieces for the seat at bottomRightSeat.
     */
    public final PlayerSeat[] basePieces = new PlayerSeat[4];

    public final GameManager gameSession = GameManager.getInstance();
    public int boardSize = 104;
    public int bottomSeat1TopMargin = 150;
    /**
     * The four seat indices below all start at 0. Until they are assigned distinct values, every
     * seat check in this class matches the first branch.
     */
    public int bottomSeat = 0;
    public int bottomRightSeat = 0;
    public int cardIndex = 0;
    public int bluePlayerIndex = 0;
    public boolean autoPlay = true;
    /**
     * Maps a seat index to a count. In updateSeatTurn, 1 ticks easyRadio, 2 also ticks
     * mediumRadio, and 3 or more ticks all three.
     */
    public final Map<Integer, Integer> seatTurnCounts = new HashMap<>();

    /**
     * Maps a seat index to the "tbl" seconds from the latest tbdata entry for that seat,
     * defaulting to 0. updateSeatTurn shows this as mm:ss in place of the time bank timer.
     */
    public final Map<Integer, Integer> bonusMap = new HashMap<>();
    /**
     * Stays -1 until a turn-start message carries "turnStartTime".
     */
    public long lastSwipeTime = -1;
    /**
     * While true, any turn-start message that carries "tbid" triggers a GTI request.
     */
    public boolean awaitingGti = true;
    public boolean isTokenHeld = false;
    public boolean isMuted = false;
    /**
     * Stays -1 until the server sends a selected index for the bottom seat's turn.
     */
    public int lastCountedIndex = -1;
    /**
     * When this is null or empty, each turn start sends an MVL request.
     */
    public JSONArray moveHistory = new JSONArray();
    /**
     * Starts at 8 and becomes 12 when layoutBoard switches the card grid to 12 columns.
     */
    public int diceSides = 8;

    /**
     * Makes the layout adjustments inside a global layout callback, so the window positions and
     * measured sizes it reads are already set. The code runs once per registration.
     */
    public final void layoutBoard() {
        // Ensure layout is complete
        boardFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Remove listener to prevent multiple calls
                        getOverlayFrame(PlayingScreenNinja.this).getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        // bottomLimit is the window y of the heart image's top edge. Because
                        // window y grows downward, a view whose top is at or above this value is
                        // considered crowded by it.
                        int[] pauseButtonPos = new int[2];
                        getHeartImage(PlayingScreenNinja.this).getLocationInWindow(pauseButtonPos);
                        int bottomLimit = pauseButtonPos[1];
                        int[] rootLayoutPos = new int[2];
                        getRootLayout(PlayingScreenNinja.this).getLocationInWindow(rootLayoutPos);
                        if (rootLayoutPos[1] <= bottomLimit) {
                            setAutoPlayEnabled(PlayingScreenNinja.this, false);
                            // Takes the space left below the heart image as the button height. For
                            // example, an overlay of 1000px with bottomLimit 800 and a 120px heart
                            // gives 80px. That value is raised to at least 40dp, then 4dp is
                            // subtracted.
                            int viewAllBtnHeight = getOverlayFrame(PlayingScreenNinja.this).getHeight()
                                    - bottomLimit - getHeartImage(PlayingScreenNinja.this).getHeight();
                            // at least 40dp from the bottom
                            if (viewAllBtnHeight < DeviceUtils.dpToPx(
                                    getApplicationContext(), 40))
                                viewAllBtnHeight = DeviceUtils.dpToPx(
                                        getApplicationContext(), 40);
                            ConstraintLayout.LayoutParams viewAllLayoutParams = (ConstraintLayout.LayoutParams) ((ImageView) findViewById(
                                    R.id.viewAllExpandedButton))
                                    .getLayoutParams();
                            viewAllBtnHeight -= DeviceUtils.dpToPx(
                                    getApplicationContext(), 4);
                            viewAllLayoutParams.height = viewAllBtnHeight;
                            // The button width is its height plus 6dp, which makes it slightly
                            // wider than tall.
                            viewAllLayoutParams.width = viewAllBtnHeight
                                    + DeviceUtils.dpToPx(getApplicationContext(), 6);
                            viewAllLayoutParams.topMargin = 0;
                            viewAllLayoutParams.bottomMargin = 0;
                            ImageView fadeView = (ImageView) findViewById(R.id.fade_bar);
                            fadeView.setImageResource(R.drawable.fade_bar_small);
                            ConstraintLayout.LayoutParams fadeLayoutParams = (ConstraintLayout.LayoutParams) fadeView
                                    .getLayoutParams();
                            fadeLayoutParams.height = viewAllBtnHeight;

                            FrameLayout.LayoutParams fadeParams2 = (FrameLayout.LayoutParams) getRootLayout(PlayingScreenNinja.this)
                                    .getLayoutParams();
                            fadeParams2.bottomMargin = DeviceUtils.dpToPx(
                                    getApplicationContext(), 2);

                            GradientDrawable gd = new GradientDrawable();
                            gd.setShape(GradientDrawable.RECTANGLE);
                            gd.setColor(getResources().getColor(
                                    R.color.numbers_color));
                            // The radii come in pairs for the top-left, top-right, bottom-right
                            // and bottom-left corners. Only the left corners get half the height,
                            // so the background is a rounded cap on the left and square on the
                            // right.
                            gd.setCornerRadii(new float[] {
                                    viewAllBtnHeight / 2f, viewAllBtnHeight / 2f,
                                    0f, 0f, 0f, 0f,
                                    viewAllBtnHeight / 2f, viewAllBtnHeight / 2f });
                            getRootLayout(PlayingScreenNinja.this).setBackground(gd);
                        }
                        int[] boardLayoutNewPos = new int[2];
                        getBoardLayout(PlayingScreenNinja.this).getLocationInWindow(boardLayoutNewPos);
                        // Compacts the controls when the board layout reaches the bottom limit, or
                        // when isSoundOn reports false.
                        if (boardLayoutNewPos[1] <= bottomLimit || !isSoundOn(PlayingScreenNinja.this)) {
                            ImageView cross_btn = (ImageView) findViewById(R.id.cross_btn);
                            ConstraintLayout.LayoutParams cross_btnParam = (ConstraintLayout.LayoutParams) cross_btn
                                    .getLayoutParams();
                            // Shrinks the cross button by 14dp from its measured size. This relies
                            // on measurement having finished before the callback runs.
                            cross_btnParam.width = cross_btn.getMeasuredWidth()
                                    - DeviceUtils.dpToPx(getApplicationContext(), 14);
                            cross_btnParam.height = cross_btn
                                    .getMeasuredHeight()
                                    - DeviceUtils.dpToPx(getApplicationContext(), 14);

                            ConstraintLayout.LayoutParams cards_recyclerParam = (ConstraintLayout.LayoutParams) getCardRecycler(PlayingScreenNinja.this)
                                    .getLayoutParams();
                            cards_recyclerParam.topMargin = DeviceUtils.dpToPx(
                                    getApplicationContext(), 15);
                            cards_recyclerParam.bottomMargin = DeviceUtils.dpToPx(
                                    getApplicationContext(), 4);
                            cards_recyclerParam.setMarginEnd(DeviceUtils.dpToPx(
                                    getApplicationContext(), 8));
                            // The grid switches to 12 columns and diceSides follows it. The
                            // adapter is refreshed only when it has items.
                            if (gridLayoutManager != null) {
                                if (getCardAdapter(PlayingScreenNinja.this) != null) {
                                    diceSides = 12;
                                    gridLayoutManager
                                            .setSpanCount(12);
                                    getCardAdapter(PlayingScreenNinja.this).setExpanded(false);
                                    if(getCardAdapter(PlayingScreenNinja.this).getItemCount()>0)
                                        getCardAdapter(PlayingScreenNinja.this).notifyDataSetChanged();
                                }
                            }

                        }
                        // Both layouts are hidden at the end whatever branches ran above, so they
                        // never stay visible after this callback.
                        getBoardLayout(PlayingScreenNinja.this).setVisibility(View.GONE);
                        getRootLayout(PlayingScreenNinja.this).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fills the seat panel for moveToSeatIndex. It sets the three radios and the timer text,
     * points the arrow, and places discardPanel next to that seat's icon. isFromTokenClick
     * schedules a delayed hide.
     */
    public final void updateSeatTurn(int moveToSeatIndex, boolean isFromTokenClick) {
        int location[] = new int[2];
        // The side margins are 5% of the arrow width. For a 200px arrow this gives 10px, and the
        // arrow-side margin becomes 20px (bottom seats) or 24px (top seats).
        int convertedValue = (int) (arrowView.getWidth() * 0.05);
        int adjustedMargin;
        // All radios are cleared first, so a seat with no entry in seatTurnCounts shows none
        // checked.
        easyRadio.setChecked(false);
        mediumRadio.setChecked(false);
        hardRadio.setChecked(false);

        isTokenHeld = false;

        // The null check guards the unboxing of the count. A seat without an entry also leaves
        // greenScoreText unchanged.
        if (seatTurnCounts.get(moveToSeatIndex) != null) {
            int selected = seatTurnCounts.get(moveToSeatIndex);
            if (selected >= 1) {
                easyRadio.setChecked(true);
            }
            if (selected >= 2) {
                mediumRadio.setChecked(true);
            }
            if (selected >= 3) {
                hardRadio.setChecked(true);
            }
            if (bonusMap.containsKey(moveToSeatIndex)) {
                int e = bonusMap.get(moveToSeatIndex);
                // Negative bonus values are shown as 00:00.
                if (e < 0) {
                    e = 0;
                }
                // Minutes are taken after removing whole hours. So 125 shows as 02:05, and 3725
                // also shows as 02:05.
                greenScoreText.setText(String.format("%02d:%02d", (e % 3600) / 60, (e % 60)));
            } else {
                // With no bonus stored for the seat, the text falls back to the time bank timer's
                // current value.
                int f = turnTimer2.getTimeBankTimer();
                greenScoreText.setText(String.format("%02d:%02d", (f % 3600) / 60, (f % 60)));
            }
        }

        // For the two bottom seats the arrow points normally and the panel sits above the icon:
        // its top margin is the icon's window y minus the panel height minus 5.
        if (moveToSeatIndex == bottomSeat) {
            isTokenHeld = false;
            arrowView.setRotation(0);
            adjustedMargin = (int) (arrowView.getWidth() * 0.1);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) actionPanel.getLayoutParams();
            arrowParams.setMargins(convertedValue, convertedValue, convertedValue, adjustedMargin);
            actionPanel.setLayoutParams(arrowParams);
            bottomIcon.getLocationInWindow(location);
            int topx = location[0];
            int topy = location[1];
            float width = bottomIcon.getWidth();
            float height = discardPanel.getHeight();

            // Centres the panel on the icon. With the icon at x 100 and 60px wide and a 200px
            // panel, 100 - 100 + 30 gives 30, so the left margin is 25.
            float xFinalValue = topx - discardPanel.getWidth() / 2f + width / 2;
            FrameLayout.LayoutParams discardLayout = (FrameLayout.LayoutParams) discardPanel.getLayoutParams();
            discardLayout.topMargin = (int) (topy - height) - 5;
            discardLayout.leftMargin = (int) xFinalValue - 5;

            setPanelVisible(true, moveToSeatIndex);
        }

        else if (moveToSeatIndex == cardIndex) {
            isTokenHeld = true;
            arrowView.setRotation(180);
            adjustedMargin = (int) (arrowView.getWidth() * 0.12);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) actionPanel.getLayoutParams();
            arrowParams.setMargins(convertedValue, adjustedMargin, convertedValue, convertedValue);
            actionPanel.setLayoutParams(arrowParams);
            coinImage.getLocationInWindow(location);
            int topx = location[0];
            int topy = location[1];
            float width = coinImage.getWidth();
            float height = coinImage.getHeight();
            float xFinalValue = topx - discardPanel.getWidth() / 2f + width / 2;
            FrameLayout.LayoutParams discardLayout = (FrameLayout.LayoutParams) discardPanel.getLayoutParams();
            discardLayout.topMargin = (int) (topy + height) + 5;
            discardLayout.leftMargin = (int) xFinalValue + 5;
            setPanelVisible(true, moveToSeatIndex);
        }

        else if (moveToSeatIndex == bottomRightSeat) {
            isTokenHeld = false;
            arrowView.setRotation(0);
            adjustedMargin = (int) (arrowView.getWidth() * 0.1);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) actionPanel.getLayoutParams();
            arrowParams.setMargins(convertedValue, convertedValue, convertedValue, adjustedMargin);
            actionPanel.setLayoutParams(arrowParams);
            bottomRightSeatView.getLocationInWindow(location);
            int topx = location[0];
            int topy = location[1];
            float width = bottomRightSeatView.getWidth();
            float height = discardPanel.getHeight();
            float xFinalValue = (topx - discardPanel.getWidth() / 2f + width / 2);
            FrameLayout.LayoutParams discardLayout = (FrameLayout.LayoutParams) discardPanel.getLayoutParams();
            discardLayout.topMargin = (int) (topy - height) - 5;
            discardLayout.leftMargin = (int) xFinalValue - 5;
            setPanelVisible(true, moveToSeatIndex);

        }

        else if (moveToSeatIndex == bluePlayerIndex) {
            isTokenHeld = true;
            arrowView.setRotation(180);
            adjustedMargin = (int) (arrowView.getWidth() * 0.12);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) actionPanel.getLayoutParams();
            arrowParams.setMargins(convertedValue, adjustedMargin, convertedValue, convertedValue);
            actionPanel.setLayoutParams(arrowParams);
            blueInviteIcon.getLocationInWindow(location);

            int topx = location[0];
            int topy = location[1];
            float width = blueInviteIcon.getWidth();
            float height = blueInviteIcon.getHeight();

            float xFinalValue = topx - discardPanel.getWidth() / 2f + width / 2;
            FrameLayout.LayoutParams discardLayout = (FrameLayout.LayoutParams) discardPanel.getLayoutParams();
            discardLayout.topMargin = (int) (topy + height) + 5;
            discardLayout.leftMargin = (int) xFinalValue + 5;
            setPanelVisible(true, moveToSeatIndex);
        }

        // A new close listener replaces the previous one on every call.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.playClick();
                setHighlight(PlayingScreenNinja.this, false, -1);
            }
        });

        // After three seconds the highlight is cleared, but only if isMuted is true at that
        // moment.
        if (isFromTokenClick) {

            // hide the panel again after three seconds
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isMuted) {
                        setHighlight(PlayingScreenNinja.this, false, -1);
                    }
                }
            }, 3000);
        }
    }

    /**
     * Processes a turn-start JSON message whose "data" object holds at least "nt", "dv" and "si".
     * A JSONException anywhere outside the tbdata block aborts the rest of the method.
     */
    public final void handleTurnStarted(String message) {
        try {
            // Board bounds are captured in screen coordinates on the first message only and reused
            // after that.
            if (boardBounds == null) {
                int[] location = new int[2];
                boardFrame2.getLocationOnScreen(location);
                boardBounds = new Rect(location[0], location[1], location[0] + boardFrame2.getWidth(), location[1] + boardFrame2.getHeight());
            }
            statusText.setVisibility(View.GONE);

            int nextTurn, diceNumber;
            JSONObject previousUtsResponse = new JSONObject(message);
            if (previousUtsResponse.getJSONObject("data").has("turnStartTime")) {
                lastSwipeTime = previousUtsResponse.getJSONObject("data").getLong("turnStartTime");
                ErrorLogger.debug("Timer Logging: Time Came from Server -> " + lastSwipeTime);
            }
            boolean invalid = canAnyPieceMove();
            ErrorLogger.debug("UTS board invalid? =" + invalid);
            // The GTI request reuses the incoming "tbid". If the request is triggered by
            // canAnyPieceMove alone and the message has no "tbid", getString throws and processing
            // stops.
            if ((awaitingGti && previousUtsResponse.getJSONObject("data").has("tbid"))
                    || invalid) {
                JSONObject gtiData = new JSONObject();
                gtiData.put("tbid", previousUtsResponse.getJSONObject("data").getString("tbid"));
                AnalyticsLogger.send(gtiData, "GTI");
            }

            if (moveHistory == null || moveHistory.length() == 0)
                AnalyticsLogger.send(new JSONObject(), "MVL");
            chatButton.setVisibility(View.GONE);
            nextTurn = previousUtsResponse.getJSONObject("data").getInt("nt");
            diceNumber = previousUtsResponse.getJSONObject("data").getInt("dv");
            // dv is raised by one before use, so a server value of 0 becomes 1 for logging and for
            // setZoneValue.
            diceNumber++;

            logMessage("UserTurnStartedProcess nextTurn --> " + nextTurn
                    + "  diceNumber " + diceNumber);

            // request the time bank again when a seat's token positions differ from the server's
            try{
                // This block has its own catch. A missing "tbdata", or a "dvp" array with fewer
                // than four entries, ends only the position check, and the turn handling below
                // still runs.
                JSONArray result = previousUtsResponse.getJSONObject("data").getJSONArray("tbdata");

                if (result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        int seat = result.getJSONObject(i).getInt("si");
                        JSONArray diceValue =    result.getJSONObject(i).getJSONArray("dvp");
                        int tbl = result.getJSONObject(i).optInt("tbl",0);
                        // The seat's "tbl" is stored before the check. Seats visited before an
                        // early break keep their updated values, and later ones do not.
                        bonusMap.put(seat,tbl);
                        boolean takeTb = false;
                        if (seat == bottomSeat) {
                            // Piece j must sit at dvp[j] + 1. For example, dvp [0, 5, 5, 5]
                            // expects positions 1, 6, 6, 6, and any mismatch flags the seat.
                            for (int j = 0; j < 4; j++) {
                                if(greenPieces[j].getCurrentPosition() != diceValue.getInt(j)+1)
                                {
                                    takeTb = true;
                                    break;
                                }
                            }
                        } else if (seat == bottomRightSeat) {
                            for (int j = 0; j < 4; j++) {
                                if(basePieces[j].getCurrentPosition() != diceValue.getInt(j)+1)
                                {
                                    takeTb = true;
                                    break;
                                }
                            }
                        } else if (seat == cardIndex) {
                            for (int j = 0; j < 4; j++) {
                                if(armPieces[j].getCurrentPosition() != diceValue.getInt(j)+1)
                                {
                                    takeTb = true;
                                    break;
                                }
                            }
                        } else if (seat == bluePlayerIndex) {
                            for (int j = 0; j < 4; j++) {
                                if(bluePieces[j].getCurrentPosition() != diceValue.getInt(j)+1)
                                {
                                    takeTb = true;
                                    break;
                                }
                            }
                        }

                        // At most one GTI request is sent per message, using the session's
                        // timeBankId rather than the incoming "tbid".
                        if(takeTb) {
                            JSONObject gtiNeeded = new JSONObject();
                            gtiNeeded.put("tbid", gameSession.timeBankId);
                            AnalyticsLogger.send(gtiNeeded, "GTI");
                            break;
                        }
                    }
                }
            } catch (Exception exe){
                ErrorLogger.error(exe);
            }

            setZoneValue(diceNumber,
                    previousUtsResponse.getJSONObject("data").getInt("si"));
            // The previous seat is mapped to its code: bottomSeat 300, cardIndex 100,
            // bottomRightSeat 200, bluePlayerIndex 400. setPlayerTurn uses the same codes below.
            if (previousUtsResponse.getJSONObject("data").has("pt")) {
                int prevTurn = previousUtsResponse.getJSONObject("data").getInt("pt");
                logMessage("UserTurnStartedProcess prevTurn --> " + prevTurn);
                if (prevTurn == bottomSeat) {
                    finishPlayerTurn(300);
                } else if (prevTurn == cardIndex) {
                    finishPlayerTurn(100);
                } else if (prevTurn == bottomRightSeat) {
                    finishPlayerTurn(200);
                } else if (prevTurn == bluePlayerIndex) {
                    finishPlayerTurn(400);
                }
            } else {
                logMessage("isCanMoveTokenAnimation --> " + autoPlay);
                // When the message has no previous turn, autoPlay is forced back to true.
                if (!autoPlay) {
                    autoPlay = true;
                    logMessage("isCanMoveTokenAnimation --> " + autoPlay);
                }
            }

            logMessage("UserTurnStartedProcess, bottomLeftUserSeatIndex --> "
                    + bottomSeat + " topRightUserSeatIndex --> "
                    + cardIndex + " bottomRightUserSeatIndex --> "
                    + bottomRightSeat + " topLeftUserSeatIndex --> "
                    + bluePlayerIndex);

            // The extra-moves flag defaults to false. The animation is told whether the extra
            // moves belong to the bottom seat.
            boolean isExtraMoves = previousUtsResponse.getJSONObject("data").optBoolean(JsonKeys.EXTRA_MOVES,false);
            if(isExtraMoves) playExtraMovesAnimation(nextTurn == bottomSeat);

            if (nextTurn == bottomSeat) {
                if (previousUtsResponse.getJSONObject("data").has(
                        JsonKeys.SELECTED_INDEX)) {
                    // The selected index is stored before refreshCountdown runs. The adapter
                    // receives it only without extra moves; otherwise the session is released
                    // instead.
                    lastCountedIndex = previousUtsResponse.getJSONObject("data")
                            .getInt(JsonKeys.SELECTED_INDEX);
                    refreshCountdown();
                    if (cardAdapter != null) {
                        if(!isExtraMoves) {
                            cardAdapter.setSelectedIndex(lastCountedIndex);
                        }
                        else {
                            releaseGameSession();
                        }
                    }
                }
                AnalyticsLogger.send(new JSONObject(), "RC");
                // "IsTtsix" must be present on the bottom seat's turn. Otherwise getBoolean throws
                // and setPlayerTurn below is skipped.
                logMessage("DICE SIX COUNTEER ::::::::::::::::::::::: "
                        + previousUtsResponse.getJSONObject("data").has(
                        "IsTtsix")
                        + " "
                        + previousUtsResponse.getJSONObject("data").getBoolean(
                        "IsTtsix"));
                // Only the bottom seat passes the extra-moves flag through. Other seats always
                // pass false.
                setPlayerTurn(300, false, true,isExtraMoves);

            } else if (nextTurn == cardIndex) {
                // Every other seat releases the game session before its turn is set.
                releaseGameSession();
                setPlayerTurn(100, false, true,false);
            } else if (nextTurn == bottomRightSeat) {
                releaseGameSession();
                setPlayerTurn(200, false, true,false);
            } else if (nextTurn == bluePlayerIndex) {
                releaseGameSession();
                setPlayerTurn(400, false, true,false);
            }


        } catch (JSONException e) {
            // Parse failures are logged and not rethrown, so a malformed message leaves the turn
            // state partly updated.
            ErrorLogger.error(e);
        }
    }
}
