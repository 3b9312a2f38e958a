/*
 * Runs the play screen of a four-seat token game. It holds the dice values, the turn timing values
 * and a time-bank counter, and it resets one of four button sets when a turn ends. The two network
 * methods run their requests on an IO scheduler and handle the results on the main thread. Each
 * one shows a loading indicator first and adds its subscription to the shared eventBus queue. The
 * shared GameManager singleton in gameSession carries round state across calls, and fetchGameState
 * changes it directly.
 */
package in.cyritro.core;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.view.CircularProgress;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import unnamed.ApiRequestBuilder;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.ErrorLogger;
import io.reactivex.rxjava3.disposables.Disposable;
import unnamed.GameController;
import unnamed.GameEventListener;
import unnamed.UserSession2;
import unnamed.BoardController;
import unnamed.GameManager;
import unnamed.GameConfig;
import unnamed.GameApi;
import io.reactivex.rxjava3.core.Single;

@Instrumented
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public String gameTableCode;

    /**
     * Process-wide singleton from GameManager.getInstance(), so changes made here, such as
     * roundWon and reset() in fetchGameState, reach every holder of the instance.
     */
    public final GameManager gameSession = GameManager.getInstance();

    /**
     * Four entries read by getDiceValue with an index from 0 to 3, the range toDieIndex produces.
     */
    public int[] diceValues = {0, 0, 0, 0};

    public int boardSize = 104;
    public int angleLimit = 180;
    public int boardHeight = 104;

    public boolean canUseTimeBank = true;
    /**
     * 45000 ms equals 45 s, which matches the starting currentTurnSeconds, and remainingMillis
     * starts at the same full amount.
     */
    public float totalTimeMs = 45000.0F;

    public float remainingMillis = 45000.0F;
    public int currentTurnSeconds = 45;

    public long lastMoveTime = 0L;

    /**
     * Collects the subscriptions created by requestRoundResult and fetchGameState.
     */
    public final CompositeDisposable eventBus = new CompositeDisposable();
    public boolean serverTurnStartTime = false;

    public CountDownTimer turnCountdown;

    public Button seat1Button, seat2Button, seat3Button, seat4Button;
    public Button baseButton0, baseButton1, baseButton2, actionButton2;
    public Button bottomPiece1, bottomPiece2, bottomPiece3, bottomPiece4;
    public Button bottomRowButton1, bottomRowButton2, bottomRowButton3, bottomRowButton4;

    public ConstraintLayout boardLayout, boardLayout2, constraintLayoutV;
    public ConstraintLayout boardLayout3, boardLayout4;

    public CircularProgress turnTimer2, bottomLeftRing, blueProgress2, comboGauge;

    public BoardController networkListener;
    public Timer turnTimer;

    public ImageView turnIndicator, bombImage, bottomLeftDice, bottomLeftBadge, cardBackImage, dieHighlight;

    public AnimationDrawable diceAnimation;
    public GameController cardAdapter;

    public GameConfig configProvider;

    public Button chatButton;

    /**
     * Set by useTimeBank the first time it raises the stored time bank, so the increment happens
     * once while this flag stays true.
     */
    public boolean isRotated = false;
    /**
     * Starts at -1; updateHistory appends whatever value it holds at call time.
     */
    public int lastCountedIndex = -1;
    public int activeZone2;

    /**
     * Grows by one entry per updateHistory call and is handed to cardAdapter as a whole each time.
     */
    public JSONArray pendingArray = new JSONArray();

    public Timer refreshTimer;

    /**
     * Appends the current lastCountedIndex and, when an adapter exists, rebinds the full array and
     * notifies it so the list redraws; with a null adapter the entry is still kept in
     * pendingArray.
     */
    public final void updateHistory() {
        pendingArray.put(lastCountedIndex);

        if (cardAdapter != null) {
            cardAdapter.setItems(pendingArray);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the stored time bank with the configured threshold. Example with threshold 3:
     * stored 2 and isRotated false stores 3, sets isRotated and shows the tip; the next call sees
     * 3 == 3 and, because isRotated is now true, shows the tip again without incrementing. Stored
     * 3 with isRotated false, or any value above 3, shows nothing.
     */
    public final void useTimeBank(int mode) {
        int remaining = UserSession2.instance.getTimeBank();
        int maxTimeBank = configProvider.getTimeBankTipThreshold();

        if (remaining < maxTimeBank) {
            if (!isRotated) {
                isRotated = true;
                UserSession2.instance.setTimeBank(remaining + 1);
            }
            showTimeBankTip(mode, false);
        } else if (remaining == maxTimeBank) {
            if (isRotated) {
                showTimeBankTip(mode, false);
            }
        }
    }

    /**
     * eventGroup picks one of four button sets (100 seat, 200 base, 300 bottomPiece, 400
     * bottomRow). The first pass clears their animations and calls updateScoreText; the second
     * pass disables and restyles them.
     */
    public void finishPlayerTurn(int eventGroup) {
        if (turnIndicator.getAnimation() != null) turnIndicator.clearAnimation();
        turnIndicator.setVisibility(View.INVISIBLE);

        logMessage("FINISH PLAYER TURN :: 300");
        // Only the four exact codes match here; any other value skips the animation clearing and
        // the updateScoreText call.
        if (eventGroup == 300) {
            if (bottomPiece1.getAnimation() != null) bottomPiece1.clearAnimation();
            if (bottomPiece2.getAnimation() != null) bottomPiece2.clearAnimation();
            if (bottomPiece3.getAnimation() != null) bottomPiece3.clearAnimation();
            if (bottomPiece4.getAnimation() != null) bottomPiece4.clearAnimation();
            updateScoreText(300);
        } else if (eventGroup == 400) {
            if (bottomRowButton1.getAnimation() != null) bottomRowButton1.clearAnimation();
            if (bottomRowButton2.getAnimation() != null) bottomRowButton2.clearAnimation();
            if (bottomRowButton3.getAnimation() != null) bottomRowButton3.clearAnimation();
            if (bottomRowButton4.getAnimation() != null) bottomRowButton4.clearAnimation();
            updateScoreText(400);
        } else if (eventGroup == 100) {
            if (seat1Button.getAnimation() != null) seat1Button.clearAnimation();
            if (seat2Button.getAnimation() != null) seat2Button.clearAnimation();
            if (seat3Button.getAnimation() != null) seat3Button.clearAnimation();
            if (seat4Button.getAnimation() != null) seat4Button.clearAnimation();
            updateScoreText(100);
        } else if (eventGroup == 200) {
            if (baseButton0.getAnimation() != null) baseButton0.clearAnimation();
            if (baseButton1.getAnimation() != null) baseButton1.clearAnimation();
            if (baseButton2.getAnimation() != null) baseButton2.clearAnimation();
            if (actionButton2.getAnimation() != null) actionButton2.clearAnimation();
            updateScoreText(200);
        }

        // These progress rings and layouts are hidden whatever the group, so every player's timer
        // display disappears at the end of any turn.
        bottomLeftRing.setVisibility(View.INVISIBLE);
        turnTimer2.setVisibility(View.INVISIBLE);
        blueProgress2.setVisibility(View.INVISIBLE);
        comboGauge.setVisibility(View.INVISIBLE);
        boardLayout2.setVisibility(View.INVISIBLE);

        constraintLayoutV.setVisibility(View.INVISIBLE);
        boardLayout3.setVisibility(View.INVISIBLE);
        boardLayout4.setVisibility(View.INVISIBLE);

        // The overlay is dismissed only when serverTurnStartTime is true; otherwise it is left as
        // it is.
        if (serverTurnStartTime) {
            setOverlayVisible(false, -1);
        }

        dieHighlight.setVisibility(View.GONE);
        highlightZone(-1);

        // The null check covers a screen where the dice animation was never assigned, and stopping
        // only when running avoids a needless stop call.
        if (diceAnimation != null && diceAnimation.isRunning()) diceAnimation.stop();

        // This chain ends in a plain else, so any value other than 100, 200 or 300 (400, but also
        // 0 or 500) resets the bottomRow set to two_token, unlike the first chain, where only 400
        // matched.
        if (eventGroup == 100) {
            seat1Button.setEnabled(false);
            seat2Button.setEnabled(false);
            seat3Button.setEnabled(false);
            seat4Button.setEnabled(false);

            seat1Button.setText("");
            seat2Button.setText("");
            seat3Button.setText("");
            seat4Button.setText("");

            // For group 100 the first pass already cleared these; the null check makes the repeat
            // do nothing when no animation is attached.
            if (seat1Button.getAnimation() != null) seat1Button.clearAnimation();
            if (seat2Button.getAnimation() != null) seat2Button.clearAnimation();
            if (seat3Button.getAnimation() != null) seat3Button.clearAnimation();
            if (seat4Button.getAnimation() != null) seat4Button.clearAnimation();

            seat1Button.setBackgroundResource(R.drawable.three_token);
            seat2Button.setBackgroundResource(R.drawable.three_token);
            seat3Button.setBackgroundResource(R.drawable.three_token);
            seat4Button.setBackgroundResource(R.drawable.three_token);

            bottomLeftDice.setOnClickListener(null);

        } else if (eventGroup == 200) {
            baseButton0.setEnabled(false);
            baseButton1.setEnabled(false);
            baseButton2.setEnabled(false);
            actionButton2.setEnabled(false);

            baseButton0.setText("");
            baseButton1.setText("");
            baseButton2.setText("");
            actionButton2.setText("");

            if (baseButton0.getAnimation() != null) baseButton0.clearAnimation();
            if (baseButton1.getAnimation() != null) baseButton1.clearAnimation();
            if (baseButton2.getAnimation() != null) baseButton2.clearAnimation();
            if (actionButton2.getAnimation() != null) actionButton2.clearAnimation();

            baseButton0.setBackgroundResource(R.drawable.four_token);
            baseButton1.setBackgroundResource(R.drawable.four_token);
            baseButton2.setBackgroundResource(R.drawable.four_token);
            actionButton2.setBackgroundResource(R.drawable.four_token);

            // Each group detaches the listener from its own image (bottomLeftDice, bombImage,
            // cardBackImage, bottomLeftBadge), so a tap on it no longer reaches this screen after
            // the turn ends.
            bombImage.setOnClickListener(null);

        } else if (eventGroup == 300) {
            logMessage("DISABLE ALL BUTTONS");

            if (bottomPiece1.getAnimation() != null) bottomPiece1.clearAnimation();
            if (bottomPiece2.getAnimation() != null) bottomPiece2.clearAnimation();
            if (bottomPiece3.getAnimation() != null) bottomPiece3.clearAnimation();
            if (bottomPiece4.getAnimation() != null) bottomPiece4.clearAnimation();

            bottomPiece1.setEnabled(false);
            bottomPiece2.setEnabled(false);
            bottomPiece3.setEnabled(false);
            bottomPiece4.setEnabled(false);

            bottomPiece1.setText("");
            bottomPiece2.setText("");
            bottomPiece3.setText("");
            bottomPiece4.setText("");

            // Only the 300 group also drops the listeners on its four buttons; the other groups
            // leave them attached and rely on setEnabled(false).
            bottomPiece1.setOnClickListener(null);
            bottomPiece2.setOnClickListener(null);
            bottomPiece3.setOnClickListener(null);
            bottomPiece4.setOnClickListener(null);

            bottomPiece1.setBackgroundResource(R.drawable.one_token);
            bottomPiece2.setBackgroundResource(R.drawable.one_token);
            bottomPiece3.setBackgroundResource(R.drawable.one_token);
            bottomPiece4.setBackgroundResource(R.drawable.one_token);

            cardBackImage.setOnClickListener(null);

        } else {
            bottomRowButton1.setEnabled(false);
            bottomRowButton2.setEnabled(false);
            bottomRowButton3.setEnabled(false);
            bottomRowButton4.setEnabled(false);

            bottomRowButton1.setText("");
            bottomRowButton2.setText("");
            bottomRowButton3.setText("");
            bottomRowButton4.setText("");

            if (bottomRowButton1.getAnimation() != null) bottomRowButton1.clearAnimation();
            if (bottomRowButton2.getAnimation() != null) bottomRowButton2.clearAnimation();
            if (bottomRowButton3.getAnimation() != null) bottomRowButton3.clearAnimation();
            if (bottomRowButton4.getAnimation() != null) bottomRowButton4.clearAnimation();

            bottomRowButton1.setBackgroundResource(R.drawable.two_token);
            bottomRowButton2.setBackgroundResource(R.drawable.two_token);
            bottomRowButton3.setBackgroundResource(R.drawable.two_token);
            bottomRowButton4.setBackgroundResource(R.drawable.two_token);

            bottomLeftBadge.setOnClickListener(null);
        }
    }

    /**
     * dieIndex must be 0–3; any other value makes the array access throw
     * ArrayIndexOutOfBoundsException before a value is returned.
     */
    public final int getDiceValue(int dieIndex) {
        logMessage("AAAAA ::: Dice number : " + diceValues[dieIndex]);
        return diceValues[dieIndex];
    }

    /**
     * Sends requestBody and, on success, shows the response in a new BoardController dialog. When
     * a dialog is already showing, the new response is not displayed.
     */
    public final void requestRoundResult(JSONObject requestBody) {
        showLoading(getResources().getString(R.string.please_wait));
        Disposable subscription = new ApiRequestBuilder()
                .withBody(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            try {
                                hideLoading();
                                // Parsing the response's string form can throw JSONException,
                                // which the catch below logs instead of letting it escape the
                                // callback.
                                JSONObject incoming = new JSONObject(response.toString());
                                // A new controller replaces networkListener only when none exists
                                // or the previous one has been dismissed, so at most one result
                                // dialog is open at a time.
                                if (networkListener == null || !networkListener.isShowing()) {
                                    (networkListener = new BoardController(this)).setContent(JSONObjectInstrumentation.toString(incoming));
                                    networkListener.show();
                                }
                            } catch (Exception e) {
                                ErrorLogger.logError(e);
                            }
                        },
                        error -> {
                            // Loading is hidden on the error path too; otherwise a failed request
                            // would leave the indicator up.
                            hideLoading();
                            ErrorLogger.logMessage(error.getMessage());
                        });
        eventBus.add(subscription);
    }

    // Maps a piece number (1-16) to its index among its owner's four pieces.
    public final int toDieIndex(int pieceNumber) {
        // Each band of four maps in order to 0–3, so pieceNumber 10 lies in 9–12 and returns 1,
        // the same as (pieceNumber - 1) % 4 for 1–16. Values outside 1–16, such as 0 or 17, return
        // 0, the same index as the first piece.
        if (pieceNumber >= 1 && pieceNumber <= 4) {
            if (pieceNumber == 1) return 0;
            if (pieceNumber == 2) return 1;
            if (pieceNumber == 3) return 2;
            return 3;
        } else if (pieceNumber >= 5 && pieceNumber <= 8) {
            if (pieceNumber == 5) return 0;
            if (pieceNumber == 6) return 1;
            if (pieceNumber == 7) return 2;
            return 3;
        } else if (pieceNumber >= 9 && pieceNumber <= 12) {
            if (pieceNumber == 9) return 0;
            if (pieceNumber == 10) return 1;
            if (pieceNumber == 11) return 2;
            return 3;
        } else if (pieceNumber >= 13 && pieceNumber <= 16) {
            if (pieceNumber == 13) return 0;
            if (pieceNumber == 14) return 1;
            if (pieceNumber == 15) return 2;
            return 3;
        }
        return 0;
    }

    /**
     * Positions 0–3 select the matching ordinal string; any other position falls back to the
     * first-mover text.
     */
    public String getMoverName(int position) {
        if (position == 0) return getString(R.string.first_mover);
        if (position == 1) return getString(R.string.second_mover);
        if (position == 2) return getString(R.string.third_mover);
        if (position == 3) return getString(R.string.fourth_mover);
        return getString(R.string.first_mover);
    }

    /**
     * Asks GameApi for the NINJA game state. The response either opens the winner screen or resets
     * the shared session and refreshes the board.
     */
    public final void fetchGameState() {
        showLoading(getString(R.string.please_wait));

        Disposable subscription = Single.create(
                        oldSubscription -> GameApi.fetchState(
                                Constants.GAME_NAME.NINJA.name(),
                                oldSubscription))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            // optJSONObject yields null when "data" is absent or not an object,
                            // and the null check stops the chained lookups from failing on it.
                            JSONObject data = new JSONObject(response.toString()).optJSONObject("data");
                            // Only the presence of isRoundWon is tested, not its value, so false
                            // still leads to the winner screen; "rpi" is read with getJSONObject
                            // only after has("rpi") confirms the key.
                            if (data != null && data.has("rpi") && data.getJSONObject("rpi").has("isRoundWon")) {
                                // The winner screen receives the raw response text, and this
                                // branch does not call hideLoading itself.
                                openWinnerScreen(response.toString(), getString(R.string.please_wait));
                            } else {
                                hideLoading();
                                GameManager manager = gameSession;
                                // roundWon is set before reset() on the shared singleton; then
                                // local resources are released and the board is redrawn.
                                manager.roundWon = true;
                                manager.reset();
                                releaseResources();
                                refreshBoard();
                            }
                        },
                        error -> {
                            hideLoading();
                            gameSession.boardView.hide();
                            // The callback runs on the main thread because of observeOn, so this
                            // no-argument Handler posts the message to the main looper after 200
                            // ms, once the board view has been hidden.
                            new Handler().postDelayed(() ->
                                            gameSession.boardView.showMessage(getString(R.string.please_wait)),
                                    200L);
                        });
        // Registered in eventBus like the subscription in requestRoundResult.
        eventBus.add(subscription);
    }

}
