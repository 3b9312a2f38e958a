/*
 * Drives the playing screen of a board game: it holds the dice, token buttons, timers and progress
 * views, and resets one team's controls when its turn ends. It also sends a token back to the
 * start of its path and issues network requests. Each request runs on the IO scheduler, its result
 * is handled on the main thread, and its Subscription is added to actionQueue. The GameManager
 * singleton supplies the screen width and the connection, and it receives the game-ended flag.
 */
package in.cyritro.core;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bros.block.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.cyritro.core.utils.Constants;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import org.json.JSONObject;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import unnamed.BoardController;
import unnamed.ErrorLogger;
import unnamed.GameApi;
import unnamed.GameEventListener;
import unnamed.GameManager;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import unnamed.PathNode;
import unnamed.PlayerSeat;
import unnamed.ApiRequestBuilder;
import io.reactivex.rxjava3.disposables.Disposable;

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity
        implements View.OnClickListener, GameEventListener {

    // -------------------- Services --------------------
    public final GameManager gameManager = GameManager.getInstance();
    /**
     * Both submitPlayRequest and loadTableStatus add the Subscription of their request here, so
     * every request started by this screen is collected in one place.
     */
    public final CompositeDisposable actionQueue = new CompositeDisposable();

    /**
     * Holds one value per dice, read back by getDiceValue with the dice index; only indexes 0 to 3
     * exist.
     */
    public int diceValues[] = new int[]{0, 0, 0, 0};

    // -------------------- UI refs (RadioButtons) --------------------
    public RadioButton musicRadio;

    // -------------------- UI refs (ImageViews) --------------------
    public ImageView boardImageView;
    public ImageView boardFrameImage;
    public ImageView bottomLeftDiceGlow;
    public ImageView bottomRightDice;
    public ImageView bottomLeftDice;
    public ImageView diamondDice;
    public ImageView dice3View;
    public ImageView bottomLeftTurnRing;
    public ImageView bottomRightTurnRing;
    public ImageView bottomRightSkipInfo;
    // -------------------- UI refs (Buttons) --------------------
    public Button firstTokenButton;
    public Button leaveButton;
    public Button doneButton;
    public Button actionButton;

    public Button team400Button1, team400Button2, team400Button3, team400Button4;
    public Button team200Button1, team200Button2, team200Button3, team200Button4;
    public Button team100Button1, team100Button2, team100Button3, team100Button4;
    // -------------------- UI refs (Other views) --------------------
    public CircularProgress bottomLeftProgress2, bottomRightProgress2;
    public CircularProgress bottomRightTimer, blueTimer;
    public ImageView diceView, entryPoint;
    public TextView roundText, balanceText;
    public ProgressBar bottomLeftPlayerProgress;
    public LinearLayout bottomPanel;
    public RelativeLayout bottomLayout;

    // -------------------- Game state --------------------
    public AnimationDrawable diceAnimation;

    public BoardController boardController;
    public boolean canRoll = false;
    public long finishedGameId = -1L;

    // -------------------- UI cache/helpers --------------------
    public Handler handler2 = new Handler();
    public int boardSize2 = 470;
    public int tokenWidth = 72;
    public int tokenHeight = 72;
    /**
     * A fixed array of four slots, each null until a view is assigned to it.
     */
    public final ImageView[] destRow2Images = new ImageView[4];

    /**
     * Ends a turn in two passes keyed on the same id. The first pass clears the animations on that
     * id's button group and calls updateTeamScore(id). Then every timer and progress ring is
     * hidden and the dice animation is stopped. The second pass disables the group, blanks its
     * text, restores its token background and detaches the matching dice's click listener. The
     * first pass does nothing for an id other than 100, 200, 300 or 400, but the second pass
     * treats any id other than 100, 200 or 300 like 400. For example, 500 skips updateTeamScore
     * but still disables the team400 buttons.
     */
    public void resetTurnButtons(int id) {

        // The board frame is cleared and hidden whatever the id, before any team-specific work.
        if (boardFrameImage.getAnimation() != null) {
            boardFrameImage.clearAnimation();
        }
        boardFrameImage.setVisibility(View.INVISIBLE);
        logDebug("FINISH PLAYER TURN :: 300");

        if (id == 300) {

            if (bottomLeftDiceGlow.getAnimation() != null) {
                bottomLeftDiceGlow.clearAnimation();
            }

            bottomLeftDiceGlow.setVisibility(View.INVISIBLE);
            if (firstTokenButton.getAnimation() != null) {
                firstTokenButton.clearAnimation();
            }

            if (leaveButton.getAnimation() != null) {
                leaveButton.clearAnimation();
            }

            if (doneButton.getAnimation() != null) {
                doneButton.clearAnimation();
            }

            if (actionButton.getAnimation() != null) {
                actionButton.clearAnimation();
            }
            updateTeamScore(300);
        } else if (id == 400) {
            if (team400Button1.getAnimation() != null)
                team400Button1.clearAnimation();
            if (team400Button2.getAnimation() != null)
                team400Button2.clearAnimation();
            if (team400Button3.getAnimation() != null)
                team400Button3.clearAnimation();
            if (team400Button4.getAnimation() != null)
                team400Button4.clearAnimation();
            updateTeamScore(400);
        } else if (id == 100) {
            if (team100Button1.getAnimation() != null)
                team100Button1.clearAnimation();
            if (team100Button2.getAnimation() != null)
                team100Button2.clearAnimation();
            if (team100Button3.getAnimation() != null)
                team100Button3.clearAnimation();
            if (team100Button4.getAnimation() != null)
                team100Button4.clearAnimation();
            updateTeamScore(100);
        } else if (id == 200) {
            if (team200Button1.getAnimation() != null)
                team200Button1.clearAnimation();
            if (team200Button2.getAnimation() != null)
                team200Button2.clearAnimation();
            if (team200Button3.getAnimation() != null)
                team200Button3.clearAnimation();
            if (team200Button4.getAnimation() != null)
                team200Button4.clearAnimation();
            updateTeamScore(200);
        }

        // All four countdown views are hidden regardless of which id ended, so no timer stays on
        // screen after any turn.
        bottomRightProgress2.setVisibility(View.INVISIBLE);
        bottomRightTimer.setVisibility(View.INVISIBLE);
        blueTimer.setVisibility(View.INVISIBLE);
        bottomLeftProgress2.setVisibility(View.INVISIBLE);
        updateTeamCircles(-1);

        // diceAnimation may never have been assigned, so the null check comes first, and stop is
        // called only while it runs.
        if (diceAnimation != null && diceAnimation.isRunning()) {
            diceAnimation.stop();
        }

        // Second pass: once disabled and blanked, the group cannot be tapped until another part of
        // the screen enables it again.
        if (id == 100) {
            team100Button1.setEnabled(false);
            team100Button2.setEnabled(false);
            team100Button3.setEnabled(false);
            team100Button4.setEnabled(false);
            team100Button1.setText("");
            team100Button2.setText("");
            team100Button3.setText("");
            team100Button4.setText("");
            if (team100Button1.getAnimation() != null)
                team100Button1.clearAnimation();
            if (team100Button2.getAnimation() != null)
                team100Button2.clearAnimation();
            if (team100Button3.getAnimation() != null)
                team100Button3.clearAnimation();
            if (team100Button4.getAnimation() != null)
                team100Button4.clearAnimation();
            team100Button1.setBackgroundResource(R.drawable.three_token);
            team100Button2.setBackgroundResource(R.drawable.three_token);
            team100Button3.setBackgroundResource(R.drawable.three_token);
            team100Button4.setBackgroundResource(R.drawable.three_token);

            // With the listener removed, taps on this dice do nothing until a new listener is set.
            dice3View.setOnClickListener(null);
        } else if (id == 200) {
            team200Button1.setEnabled(false);
            team200Button2.setEnabled(false);
            team200Button3.setEnabled(false);
            team200Button4.setEnabled(false);
            team200Button1.setText("");
            team200Button2.setText("");
            team200Button3.setText("");
            team200Button4.setText("");
            if (team200Button1.getAnimation() != null) {
                team200Button1.clearAnimation();
            }
            if (team200Button2.getAnimation() != null) {
                team200Button2.clearAnimation();
            }
            if (team200Button3.getAnimation() != null) {
                team200Button3.clearAnimation();
            }
            if (team200Button4.getAnimation() != null) {
                team200Button4.clearAnimation();
            }
            team200Button1.setBackgroundResource(R.drawable.four_token);
            team200Button2.setBackgroundResource(R.drawable.four_token);
            team200Button3.setBackgroundResource(R.drawable.four_token);
            team200Button4.setBackgroundResource(R.drawable.four_token);
            bottomRightDice.setOnClickListener(null);
        } else if (id == 300) {
            logDebug("DISABLE ALL BUTTONS");
            if (firstTokenButton.getAnimation() != null) {
                firstTokenButton.clearAnimation();
            }
            if (leaveButton.getAnimation() != null) {
                leaveButton.clearAnimation();
            }

            if (doneButton.getAnimation() != null) {
                doneButton.clearAnimation();
            }

            if (actionButton.getAnimation() != null) {
                actionButton.clearAnimation();
            }

            firstTokenButton.setEnabled(false);
            leaveButton.setEnabled(false);
            doneButton.setEnabled(false);
            actionButton.setEnabled(false);
            firstTokenButton.setText("");
            leaveButton.setText("");
            doneButton.setText("");
            actionButton.setText("");
            // Only this group has its click listeners removed as well as being disabled; the other
            // three groups are only disabled.
            firstTokenButton.setOnClickListener(null);
            leaveButton.setOnClickListener(null);
            doneButton.setOnClickListener(null);
            actionButton.setOnClickListener(null);
            firstTokenButton.setBackgroundResource(R.drawable.one_token);
            leaveButton.setBackgroundResource(R.drawable.one_token);
            doneButton.setBackgroundResource(R.drawable.one_token);
            actionButton.setBackgroundResource(R.drawable.one_token);
            bottomLeftDice.setOnClickListener(null);
        } else {
            team400Button1.setEnabled(false);
            team400Button2.setEnabled(false);
            team400Button3.setEnabled(false);
            team400Button4.setEnabled(false);
            team400Button1.setText("");
            team400Button2.setText("");
            team400Button3.setText("");
            team400Button4.setText("");
            if (team400Button1.getAnimation() != null) {
                team400Button1.clearAnimation();
            }
            if (team400Button2.getAnimation() != null) {
                team400Button2.clearAnimation();
            }
            if (team400Button3.getAnimation() != null) {
                team400Button3.clearAnimation();
            }
            if (team400Button4.getAnimation() != null) {
                team400Button4.clearAnimation();
            }
            team400Button1.setBackgroundResource(R.drawable.two_token);
            team400Button2.setBackgroundResource(R.drawable.two_token);
            team400Button3.setBackgroundResource(R.drawable.two_token);
            team400Button4.setBackgroundResource(R.drawable.two_token);
            diamondDice.setOnClickListener(null);
        }
    }

    /**
     * The field is set when the screen is created, so this normally returns that same Handler; a
     * new one is made only if the field has been set to null.
     */
    public final Handler getHandler() {
        if (handler2 == null) {
            handler2 = new Handler();
        }
        return handler2;
    }

    /**
     * Sends a token back to the start of its path. It reads the seat's current position first,
     * because the animation needs it as its starting point, before the position is reset to 0. tid
     * is registered on path element 1, so the path must hold at least two nodes. Any exception (a
     * null seat, a short path, or an element that is not a PathNode) is caught and logged. The
     * steps that already ran stay applied: if moveTokenBackward throws, the seat position is still
     * 0.
     */
    public void moveToken(PlayerSeat[] results, int seatIndex, ArrayList path, Integer tid, Button button, int dice2, int start, int oppStart) {
        int previousPos = 0;
        try {
            previousPos = results[seatIndex].getCurrentPosition();
            PathNode tNode = (PathNode) path.get(1);
            tNode.addPlayer(tid);
            results[seatIndex].setCurrentPosition(0);
            moveTokenBackward(button, path, previousPos, false, dice2, start, oppStart, tid);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    /**
     * dice2 is used directly as an index into diceValues, so a value outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getDiceValue(int dice2) {
        logDebug("AAAAA ::: Dice number : " + diceValues[dice2]);
        return diceValues[dice2];
    }

    /**
     * Shows a wait dialog and submits the payload off the main thread. On success it hides the
     * dialog and opens a BoardController with the response. On failure it hides the dialog and
     * only logs the error message, so the user sees no result.
     */
    public final void submitPlayRequest(JSONObject jSONObject) {
        showProgressDialog(getResources().getString(R.string.please_wait));
        Disposable submitPayloadReq = new ApiRequestBuilder()
                .submit(jSONObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    try {
                        hideProgressDialog();
                        // A new BoardController is built only when none exists or the current one
                        // is not showing, so a second response arriving while one is displayed is
                        // dropped rather than stacked.
                        if (boardController == null || !boardController.isShowing()) {
                            boardController = new BoardController(PlayingScreen.this);
                            boardController.setData(jsonObject.toString());
                            boardController.display();
                        }
                    } catch (Exception e10) {
                        ErrorLogger.logException(e10);
                    }
                }, error -> {
                    hideProgressDialog();
                    ErrorLogger.log(error.getMessage());
                });

        actionQueue.add(submitPayloadReq);
    }

    /**
     * Maps seats 1 to 16 onto positions 0 to 3 within blocks of four, the same as (seatNumber - 1)
     * % 4. For example, 7 gives 2, 12 gives 3 and 13 gives 0. Any number outside 1 to 16 (0,
     * negative, 17 and up) falls through every block and returns 0, the same as the first seat of
     * a block.
     */
    public final int getSeatIndex(int seatNumber) {
        int index = 0;

        // If players are 1,2,3,4
        if (seatNumber >= 1 && seatNumber <= 4) {
            switch (seatNumber) {
                case 1:
                    index = 0;
                    break;
                case 2:
                    index = 1;
                    break;
                case 3:
                    index = 2;
                    break;
                default:
                    index = 3;
                    break;
            }
        }

        // If players are 5,6,7,8
        else if (seatNumber >= 5 && seatNumber <= 8) {
            switch (seatNumber) {
                case 5:
                    index = 0;
                    break;
                case 6:
                    index = 1;
                    break;
                case 7:
                    index = 2;
                    break;
                default:
                    index = 3;
                    break;
            }
        }
        // If players are 9,10,11,12
        else if (seatNumber >= 9 && seatNumber <= 12) {
            switch (seatNumber) {
                case 9:
                    index = 0;
                    break;
                case 10:
                    index = 1;
                    break;
                case 11:
                    index = 2;
                    break;
                default:
                    index = 3;
                    break;
            }
        }

        // If players are 13,14,15,16
        else if (seatNumber >= 13 && seatNumber <= 16) {
            switch (seatNumber) {
                case 13:
                    index = 0;
                    break;
                case 14:
                    index = 1;
                    break;
                case 15:
                    index = 2;
                    break;
                default:
                    index = 3;
                    break;
            }
        }

        return index;
    }

    /**
     * Mover indexes 0 to 3 map to their own strings; any other value falls back to the first
     * mover's text.
     */
    public String getMoverName(int mover) {
        switch (mover) {
            case 0:
                return getString(R.string.first_mover);
            case 1:
                return getString(R.string.second_mover);
            case 2:
                return getString(R.string.third_mover);
            case 3:
                return getString(R.string.fourth_mover);
        }
        return getString(R.string.first_mover);
    }

    /**
     * Asks the server for the table status of the LUDO game. If the response carries
     * data.rpi.isRoundWon, the raw response goes to handleGameResult and the wait dialog is left
     * for that path to dismiss. Otherwise the game is marked ended, the manager is reset,
     * resources are released and the screen returns to the lobby. A failed request drops the
     * connection and reconnects it 200 ms later.
     */
    public final void loadTableStatus() {
        showProgressDialog(getString(R.string.please_wait));
        Disposable gameReq = Single.create(payload ->
                        GameApi.fetchTableStatus(Constants.GAME_NAME.LUDO.name(), payload))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    // The response is parsed again from its string form. optJSONObject yields null
                    // both when "data" is absent and when it is not an object, so one null check
                    // covers both cases.
                    JSONObject data = new JSONObject(jsonObject.toString()).optJSONObject("data");
                    if (data != null && data.has("rpi") && data.getJSONObject("rpi").has("isRoundWon")) {
                        handleGameResult(jsonObject.toString(), getString(R.string.please_wait));
                    } else {
                        ErrorLogger.log("Show table not live right now");
                        hideProgressDialog();
                        // gameEnded is set before reset and before leaving, so the manager is
                        // already marked ended when releaseResources and returnToLobby run.
                        gameManager.gameEnded = true;
                        gameManager.reset();
                        releaseResources();
                        returnToLobby();
                    }
                }, throwable -> {
                    ErrorLogger.logException(new Exception(throwable));
                    hideProgressDialog();
                    gameManager.connection.disconnect();
                    // The reconnect is posted to a fresh Handler on the current thread and runs
                    // 200 ms after the disconnect, rather than straight after it.
                    new Handler().postDelayed(() -> gameManager.connection.reconnect(getString(R.string.please_wait)), 200L);
                });
        actionQueue.add(gameReq);
    }

    /**
     * Adds up left offsets up the parent chain and stops at the view whose parent is the root
     * view; the root's own offset is not added. For example, a view at left 10 inside a parent at
     * left 30, whose parent is the root, gives 40. Every ancestor below the root is cast to View.
     */
    public final int getAbsoluteLeft(View view) {
        return view.getParent() == view.getRootView() ? view.getLeft() : view.getLeft() + getAbsoluteLeft((View) view.getParent());
    }

    /**
     * Works like getAbsoluteLeft but sums top offsets, so together they give a view's position
     * relative to the root view.
     */
    public final int getAbsoluteTop(View view) {
        return view.getParent() == view.getRootView() ? view.getTop() : view.getTop() + getAbsoluteTop((View) view.getParent());
    }

    // Scales a value given for a 720-unit reference width to the current screen.
    public final float scaleToScreen(float value) {
        // For example, with screenWidth 1080 a value of 72 becomes 1080 × 72 / 720 = 108; the
        // multiplication is done in float, so fractions are kept.
        return (gameManager.screenWidth * value) / 720.0f;
    }

}
