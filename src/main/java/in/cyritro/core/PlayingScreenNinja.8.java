/*
 * Drives a four-seat board-game screen. Server JSON describing each seat's player and piece
 * positions is mapped onto four on-screen board quadrants, each identified by a layout code of
 * 100, 200, 300 or 400. The seat-index fields decide which quadrant a server seat number lands in,
 * and every seat-dispatching method tests them in an if-else chain, so the first matching index
 * wins when two are equal. revealZone shows a joining player and then calls loadZone once to place
 * that player's pieces, while reloadPlayers later wipes and rebuilds pieces from fresh move data.
 * The overlay, discard-panel and action-button helpers toggle shared flags that resetBoard checks
 * when clearing the board.
 */
package in.cyritro.core;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import org.json.JSONObject;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.GameSocketListener;
import unnamed.GameEventListener;
import unnamed.ImageLoader2;
import unnamed.PlayerSeat;
import unnamed.GameManager;

@Instrumented // newrelic
public class PlayingScreenNinja extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public ImageView bottomIcon, borderImage, dieHighlight, cardImageThree, bottomRightBadge, bottomRightSeatView, avatarSeat100, avatarSeat200, avatarSeat300, avatarSeat400, coinImage, bottomRightTurnRing, blueCover;

    public ProgressBar bottomLeftIconProgress, bottomRightProgress, blueProgress, loadingBar, loadingSpinnerTwo, bottomLeftPlayerProgress, bottomRightPlayerProgress, centerProgress;
    public TextView bottomLabel, hintLabel, bottomRightLabel, bottomLeftLabel, statusText2, blueInviteText, infoText, messageText, statusText, bestScoreText, bottomRightPointsLabel, redLabel;
    public ArrayList<PathNode> topPlayers;

    public final ImageLoader2 imageLoader = ImageLoader2.getInstance();
    public final PlayerSeat[] playerSeats = new PlayerSeat[4];
    public final GameManager gameSession = GameManager.getInstance();
    /**
     * Indexed by server seat number. revealZone sets an entry when that seat's player appears and
     * counts the true entries to decide whether everyone has joined. No method here ever resets an
     * entry to false.
     */
    public final boolean[] seatOccupied = new boolean[4];
    public ImageView blueInviteIcon;
    public RelativeLayout leftPanel;
    public RelativeLayout  blueZone;
    public AnimationDrawable diceAnimation;
    public ConstraintLayout  boardLayout2, rootLayout2, constraintLayoutV, boardLayout3, boardLayout5;
    public int activeZone2;
    public LottieAnimationView confettiAnimation;
    public ArrayList<PathNode> bottomPlayers, fourPathNodes, bottomPath;
    public CircularProgress heatGauge, chargeGauge,bottomLeftTimeBankProgress,bottomRightTimeBankProgress;
    public RelativeLayout blueInviteLayout, bottomLeftBoxLayout, bottomRightBoxLayout;
    public CountDownTimer turnCountdown;
    public FrameLayout boardFrame, boardFrame2, bannerFrame;
    public FrameLayout.LayoutParams frameLayoutParams;
    public Timer refreshTimer;
    public GameSocketListener socketListener;


    /**
     * One value per seat, written in this code only through setZoneValue; the array length of four
     * bounds the seat index.
     */
    public int[] diceValues = {0, 0, 0, 0};
    /**
     * bottomSeat, cardIndex, bottomRightSeat and bluePlayerIndex hold the server seat numbers
     * assigned to the 300, 100, 200 and 400 quadrants. All four start at 0, so until they are set
     * every seat matches bottomSeat first. currentRound is compared with the count of occupied
     * seats in revealZone.
     */
    public int  boardHeight = 104, bottomSeat = 0, bottomRightSeat = 0, cardIndex = 0, bluePlayerIndex = 0, currentRound = 0;

    public JSONArray moveLog = new JSONArray();
    public Button   actionButton;

    public RelativeLayout discardPanel;

    public long lastMoveTime = 0L;


    /**
     * Per-seat guard for loadZone. Once an entry is true, later loadZone calls for that seat do
     * nothing, so initial placement happens at most once per seat. reloadPlayers neither reads nor
     * clears these entries.
     */
    public boolean[] pieceFinished = new boolean[4];
    public CircularProgress turnTimer2;
    /**
     * isTokenHeld and isLoaded choose between the top and bottom pop animations. isMuted tracks
     * whether the discard panel is shown, and hasPendingDice tracks whether the overlay is shown.
     */
    public boolean isTokenHeld = false, isMuted = false, isLoaded = false, hasPendingDice = false, autoAdvance = true;
    /**
     * Last zone passed to setPanelVisible, or -1 before the first call.
     */
    public int activeZone = -1;
    public boolean actionEnabled = true;

    /**
     * Places a seat's pieces once, then regroups pieces that share a node. A null or empty array
     * becomes four zeros; for example, loadZone(2, null) calls movePieces with [0,0,0,0] for seat
     * 2. Any exception, including an out-of-range seat index on pieceFinished or a failure inside
     * movePieces, is logged. The flag then stays false, so a later call can try again.
     */
    public final void loadZone(int zone, JSONArray pieces) {
        if (pieces == null) {
            pieces = new JSONArray();
        }
        if (pieces.length() < 1) {
            pieces.put(0);
            pieces.put(0);
            pieces.put(0);
            pieces.put(0);
        }
        try {
            if (!pieceFinished[zone]) {
                movePieces(pieces, zone);
                // The seat's quadrant decides which node list is scanned and which layout code is
                // passed. Only nodes that already hold at least one piece are rearranged. Because
                // of the chain order, a seat equal to both bottomSeat and cardIndex is handled as
                // the 300 quadrant.
                if (zone == bottomSeat) {
                    for (int pIdx = 0; pIdx < bottomPath.size(); pIdx++) {
                        if (bottomPath.get(pIdx).getPlayers().size() > 0) {
                            arrangeKukriAtSamePlace(300, pIdx, false);
                        }
                    }
                } else if (zone == cardIndex) {
                    for (int pIdx = 0; pIdx < topPlayers.size(); pIdx++) {
                        if (topPlayers.get(pIdx).getPlayers().size() > 0) {
                            arrangeKukriAtSamePlace(100, pIdx, false);
                        }
                    }
                } else if (zone == bottomRightSeat) {
                    for (int pIdx = 0; pIdx < fourPathNodes.size(); pIdx++) {
                        if (fourPathNodes.get(pIdx).getPlayers().size() > 0) {
                            arrangeKukriAtSamePlace(200, pIdx, false);
                        }
                    }
                } else if (zone == bluePlayerIndex) {
                    for (int pIdx = 0; pIdx < bottomPlayers.size(); pIdx++) {
                        if (bottomPlayers.get(pIdx).getPlayers().size() > 0) {
                            arrangeKukriAtSamePlace(400, pIdx, false);
                        }
                    }
                }
                // Runs after any quadrant's regrouping before the seat is marked done. It also
                // runs when the seat matches none of the four indices, in which case no regrouping
                // happened.
                reorderPlayerViews(0, -1);
                pieceFinished[zone] = true;
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }
    /**
     * A null timer is skipped. The banner and status text are hidden and cleared whether or not a
     * countdown existed.
     */
    public final void resetCountdown() {
        CountDownTimer cd = turnCountdown;
        if (cd != null) {
            cd.cancel();
        }
        bannerFrame.setVisibility(View.GONE);
        statusText.setVisibility(View.INVISIBLE);
        statusText.setText("");
    }
    /**
     * Puts the glow background on exactly one quadrant and the plain background on the other
     * three: 100 lights leftPanel red, 200 lights bottomRightBoxLayout green, 300 lights
     * bottomLeftBoxLayout yellow and 400 lights blueZone blue. Codes 100 to 400 and -1 all hide
     * the four progress indicators, but any other value changes nothing.
     */
    public final void highlightZone(int zoneId) {
        if (zoneId != -1) {
            switch (zoneId) {
                case 100:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    loadingSpinnerTwo.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueZone.setBackgroundResource(R.drawable.bg_circle_blue);
                    leftPanel.setBackgroundResource(R.drawable.bg_circle_red_glow);
                    break;
                case 200:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    loadingSpinnerTwo.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_glow);
                    blueZone.setBackgroundResource(R.drawable.bg_circle_blue);
                    leftPanel.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
                case 300:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    loadingSpinnerTwo.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_glow);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueZone.setBackgroundResource(R.drawable.bg_circle_blue);
                    leftPanel.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;

                case 400:
                    bottomLeftPlayerProgress.setVisibility(View.GONE);
                    bottomRightPlayerProgress.setVisibility(View.GONE);
                    centerProgress.setVisibility(View.GONE);
                    loadingSpinnerTwo.setVisibility(View.GONE);
                    bottomLeftBoxLayout.setBackgroundResource(R.drawable.bg_circle_yellow_);
                    bottomRightBoxLayout.setBackgroundResource(R.drawable.bg_circle_green_);
                    blueZone.setBackgroundResource(R.drawable.bg_circle_blue_glow);
                    leftPanel.setBackgroundResource(R.drawable.bg_circle_red_);
                    break;
                default:
                    break;
            }
        } else {
            // For -1 only the progress indicators are hidden, so the previous glow background
            // stays in place.
            bottomLeftPlayerProgress.setVisibility(View.GONE);
            bottomRightPlayerProgress.setVisibility(View.GONE);
            centerProgress.setVisibility(View.GONE);
            loadingSpinnerTwo.setVisibility(View.GONE);
        }
    }
    /**
     * Shows a joining player in the quadrant matching the "si" seat number. The label uses "un"
     * resolved through gameSession, and the avatar URL is built from "ppv1" and "pp". A null
     * argument does nothing. A missing "si" or "un" throws JSONException, which is logged before
     * any view has changed.
     */
    public final void revealZone(JSONObject playerInfo) {
        ScaleAnimation scaleUp = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(300);
        if (playerInfo != null) {
            try {
                int zone = playerInfo.getInt("si");
                String picUrl2 = DeviceUtils.getProfilePicUrl(playerInfo.optString("ppv1"), playerInfo.optString("pp")),  nickUrl = playerInfo.getString("un"), resolved = gameSession.getDisplayName(nickUrl);
                // Each branch marks the seat occupied, sets up that quadrant's pieces with its
                // layout code, and starts an avatar load paired with a progress bar. A seat
                // matching none of the indices only reaches the count and loadZone below.
                if (zone == bottomSeat) {
                    seatOccupied[bottomSeat] = true;
                    setUpPlayers(300);
                    bottomLeftLabel.setText(resolved);
                    bottomLeftLabel.setVisibility(View.VISIBLE);
                    bottomIcon.setVisibility(View.VISIBLE);
                    borderImage.setVisibility(View.INVISIBLE);
                    bottomLabel.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(PlayingScreenNinja.this, picUrl2, avatarSeat300, bottomLeftIconProgress);
                } else if (zone == cardIndex) {
                     cardImageThree.setVisibility(View.INVISIBLE);
                    seatOccupied[cardIndex] = true;
                    setUpPlayers(100);
                    hintLabel.setText(resolved);
                    hintLabel.setVisibility(View.VISIBLE);
                    coinImage.setVisibility(View.VISIBLE);
                    redLabel.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(PlayingScreenNinja.this, picUrl2, avatarSeat100, bottomRightProgress);
                } else if (zone == bottomRightSeat) {
                    bottomRightBadge.setVisibility(View.INVISIBLE);
                    seatOccupied[bottomRightSeat] = true;
                    setUpPlayers(200);
                    bottomRightLabel.setText(resolved);
                    bottomRightLabel.setVisibility(View.VISIBLE);
                    bottomRightSeatView.setVisibility(View.VISIBLE);
                    bottomRightPointsLabel.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(PlayingScreenNinja.this, picUrl2, avatarSeat200, loadingBar);
                } else if (zone == bluePlayerIndex) {
                     blueCover.setVisibility(View.INVISIBLE);
                    seatOccupied[bluePlayerIndex] = true;
                    setUpPlayers(400);
                    blueInviteText.setText(resolved);
                    blueInviteText.setVisibility(View.VISIBLE);
                    blueInviteIcon.setVisibility(View.VISIBLE);
                    bestScoreText.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(PlayingScreenNinja.this, picUrl2, avatarSeat400, blueProgress);
                }
                // Counts occupied seats across all four. When the count equals currentRound, the
                // waiting banner and status text are hidden; for example, with seats 0, 1 and 3
                // marked and currentRound 3, the third join hides them. A repeated join for the
                // same seat does not raise the count, because the entry was already true.
                int joinedSeat = 0;
                for (boolean taken : seatOccupied) {
                    if (taken) {
                        ++joinedSeat;
                    }
                }
                if (joinedSeat == currentRound) {
                    statusText.setVisibility(View.GONE);
                    bannerFrame.setVisibility(View.GONE);
                }
                // Places the new player's pieces at four zeros. Because loadZone is guarded by
                // pieceFinished, only the first reveal of a seat places pieces.
                JSONArray pieces = new JSONArray();
                pieces.put(0);
                pieces.put(0);
                pieces.put(0);
                pieces.put(0);
                loadZone(zone, pieces);
            } catch (JSONException ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    /**
     * Shows or hides the discard panel with a pop animation whose direction depends on
     * isTokenHeld, and records zone in activeZone either way. When showing, the panel becomes
     * visible as the animation starts. When hiding, it stays visible until the animation ends, so
     * the exit animation can be seen.
     */
    public final void setPanelVisible(final boolean show, final int zone) {
        activeZone = zone;
        if (show) {
            isMuted = true;
            final int a2 = isTokenHeld ? R.anim.pop_up_in_top : R.anim.pop_up_in_bottom;
            Animation animZon = AnimationUtils.loadAnimation(getApplicationContext(), a2);
            discardPanel.startAnimation(animZon);
            // The listener is attached right after startAnimation. The animation only begins on
            // the next draw, so its start callback still reaches this listener.
            animZon.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getDiscardPanel(PlayingScreenNinja.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getDiscardPanel(PlayingScreenNinja.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            isMuted = false;
            final int a2 = isTokenHeld ? R.anim.pop_up_out_top : R.anim.pop_up_out_bottom;
            Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), a2);
            discardPanel.startAnimation(animOut);
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getDiscardPanel(PlayingScreenNinja.this).setVisibility(View.GONE);
                    getDiscardPanel(PlayingScreenNinja.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Stores v for seat i; an i outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public final void setZoneValue(int v, int i) {
        diceValues[i] = v;
    }

    /**
     * Follows the setPanelVisible pattern for rootLayout2, but sets rootLayout2's own visibility
     * immediately in both directions. The listener adjusts boardLayout2's visibility at animation
     * start or end. hasPendingDice records the shown state so resetBoard knows whether a hide is
     * needed, and isLoaded picks the top or bottom animation.
     */
    public final void setOverlayVisible(final boolean show, final int zone) {
        if (show) {
            hasPendingDice = true;
            final int a2 = isLoaded ? R.anim.pop_up_in_top : R.anim.pop_up_in_bottom;
            rootLayout2.setVisibility(View.VISIBLE);
            Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(), a2);
            rootLayout2.startAnimation(animIn);
            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getBoardLayout2(PlayingScreenNinja.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getBoardLayout2(PlayingScreenNinja.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            hasPendingDice = false;
            final int a2 = isLoaded ? R.anim.pop_up_out_top : R.anim.pop_up_out_bottom;
            rootLayout2.setVisibility(View.INVISIBLE);
            Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), a2);
            rootLayout2.startAnimation(animOut);
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getBoardLayout2(PlayingScreenNinja.this).setVisibility(View.INVISIBLE);
                    getBoardLayout2(PlayingScreenNinja.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }


    /**
     * Keeps the button's enabled state, its alpha (1.0, or 0.5 for dimmed) and the actionEnabled
     * flag in step, so other code can read the flag instead of the view.
     */
    public final void setActionEnabled(boolean enable) {
        if (enable) {
            actionButton.setEnabled(true);
            actionButton.setAlpha(1.0f);
            actionEnabled = true;
        } else {
            actionButton.setEnabled(false);
            actionButton.setAlpha(0.5f);
            actionEnabled = false;
        }
    }

    /**
     * Stops the refresh timer and nulls the field. A cancelled java.util.Timer rejects new tasks,
     * and the null check lets this method run again without cancelling twice.
     */
    public final void resetBoard() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Each gauge's animation is cleared only when one is attached.
        if (chargeGauge.getAnimation() != null) {
            chargeGauge.clearAnimation();
        }
        if (heatGauge.getAnimation() != null) {
            heatGauge.clearAnimation();
        }
        if (bottomLeftTimeBankProgress.getAnimation() != null) {
            bottomLeftTimeBankProgress.clearAnimation();
        }
        if (bottomRightTimeBankProgress.getAnimation() != null) {
            bottomRightTimeBankProgress.clearAnimation();
        }
        boardLayout2.setVisibility(View.INVISIBLE);
        constraintLayoutV.setVisibility(View.INVISIBLE);
        boardLayout3.setVisibility(View.INVISIBLE);
        boardLayout5.setVisibility(View.INVISIBLE);
        dieHighlight.setVisibility(View.GONE);
        // The overlay is hidden through setOverlayVisible only when it is marked as shown, so an
        // overlay that is already hidden does not replay its exit animation.
        if (hasPendingDice) {
            setOverlayVisible(false, -1);
        }
    }

    /**
     * Rebuilds pieces for every seat listed in moveData. For each entry, every player is removed
     * from the node list of the "si" seat's quadrant, then movePieces places the "dvp" positions.
     * A bad entry is logged and skipped while the other entries still apply. Because "dvp" is read
     * before any clearing, a missing array leaves that seat's nodes untouched. The highlight and
     * view-ordering steps run once, after the loop.
     */
    public final void reloadPlayers(JSONArray moveData) {
        for (int i = 0; i < moveData.length(); i++) {
            try {
                int seatId = moveData.getJSONObject(i).getInt("si");
                JSONArray dvp = moveData.getJSONObject(i).getJSONArray("dvp");
                // clear node players for this zone
                if (seatId == bottomSeat) {
                    for (int idx = 0; idx < bottomPath.size(); idx++) {
                        bottomPath.get(idx).removeAllPlayer();
                    }
                } else if (seatId == bottomRightSeat) {
                    for (int idx = 0; idx < fourPathNodes.size(); idx++) {
                        fourPathNodes.get(idx).removeAllPlayer();
                    }
                } else if (seatId == bluePlayerIndex) {
                    for (int idx = 0; idx < bottomPlayers.size(); idx++) {
                        bottomPlayers.get(idx).removeAllPlayer();
                    }
                } else if (seatId == cardIndex) {
                    for (int idx = 0; idx < topPlayers.size(); idx++) {
                        topPlayers.get(idx).removeAllPlayer();
                    }
                }
                // rebuild this seat's pieces
                movePieces(dvp, seatId);
            } catch (JSONException e) {
                ErrorLogger.logException(e);
            }
        }
        // Runs with false after all seats are rebuilt, followed by reorderPlayerViews(0, -1), the
        // same final ordering step loadZone uses.
        highlightOccupiedTracks(false);
        reorderPlayerViews(0, -1);
    }
}
