package in.cyritro.core;

import android.animation.Animator;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.GameConnectivityManager;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.DeviceUtils;
import unnamed.ErrorLogger;
import unnamed.RetryDialogFragment;
import unnamed.GameEventListener;
import unnamed.ImageLoader2;
import unnamed.LanguageUtils;
import unnamed.PlayerSeat;
import unnamed.GameManager;
import unnamed.ZOrderEntry;
import unnamed.DebugLog;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public RelativeLayout inviteLayoutSeat0;
    public RelativeLayout bottomBankPanel;
    public RelativeLayout inviteLayoutSeat3;
    public RelativeLayout boardLayout;
    public ImageView bottomLeftDice;
    public ImageView bottomRightDice;
    public ImageView diceShadowImage;
    public ImageView diamondSeatImage;
    public TextView statusTextView;
    public RelativeLayout overlayLayout;
    public ConstraintLayout mainConstraintLayout;
    public ConstraintLayout secondaryConstraintLayout;
    public TextView titleTextView;
    public TextView subtitleTextView;
    public TextView messageTextView;
    public TextView footerTextView;
    public ImageView iconImageView;
    public ProgressBar loadingProgressBar;
    public CircularProgress circularProgress;
    public LottieAnimationView extraMoveAnimation;
    public FrameLayout boardContainer;
    public FrameLayout contentFrame;
    public FrameLayout bottomFrame;
    public FrameLayout bottomRightDiceBackdrop;
    public FrameLayout bottomLeftDiceBackdrop;

    public Button button100A;
    public Button button100B;
    public Button button100C;
    public Button button100D;
    public Button button400A;
    public Button button400B;
    public Button button400C;
    public Button button400D;
    public Button button200A;
    public Button button200B;
    public Button button200C;
    public Button actionButton;
    public Button diceButtonSeat2Value1;
    public Button diceButtonSeat2Value2;
    public Button diceButtonSeat2Value3;
    public Button diceButtonSeat2Value4;

    public final ImageLoader2 sessionManager = ImageLoader2.getInstance();
    /**
     * Sized 17 so token ids 1–16 index it directly. Teams 100/200/300/400 own ids 1–4, 5–8, 9–12
     * and 13–16.
     */
    public final Button[] playerButtons = new Button[17];


    public final PlayerSeat[] pieceSetC = new PlayerSeat[4];
    public final PlayerSeat[] bluePieces = new PlayerSeat[4];
    public final PlayerSeat[] redPieces = new PlayerSeat[4];
    public final PlayerSeat[] greenPieces = new PlayerSeat[4];

    public final GameManager gameManager = GameManager.getInstance();

    public final boolean[] collectFlags = new boolean[4];
    public int bankBarHeight = 104;
    public int button400CX = 180;
    public int button400AX = 104;

    public int currentTurnIndex = 0;
    public int seatIndexB = 0;
    public int seatIndexC = 0;
    public int seatIndexD = 0;

    public final ImageView[] oneDestImages = new ImageView[4];
    public final ImageView[] blueHomeIcons = new ImageView[4];
    public final ImageView[] playerPieceViewsT = new ImageView[4];
    public final ImageView[] fourDestImages = new ImageView[4];
    public final ImageView[] dummyDestImages = new ImageView[5];

    public ArrayList<PathNode> playerList,bottomGroups, leftGroups, playerMovesX;

    public long connectStartTime = -1;
    public boolean allowAutoReconnect = true;
    public ConnectingDialog connectingDialog;

    /**
     * Logs a SocketException only if a reconnect is still marked in progress when this runs,
     * recording the socket and network state at that moment. Any exception is swallowed so the
     * check itself never throws.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            if (isReconnecting && gameManager.socket != null) {
                ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = " +
                        gameManager.socket.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    };








    /**
     * Raises token buttons so that tokens further down the board draw over those above them. z and
     * s are only logged. All four node lists must be non-null before this is called.
     */
    public final void sortPlayersZOrder(int z, int s) {

        printLog("Z order called ::::: " + z + " " + s);
        ArrayList<ZOrderEntry> zOrderArrayList = new ArrayList<>();
        for (int k = 0; k < playerList.size(); k++) {
            // The negated test also skips a NaN Y, not just negative ones. Nodes with no tokens
            // add nothing.
            if (!(playerList.get(k).getY() >= 0) || playerList.get(k).getPlayers().size() <= 0) {
                continue;
            }
            for (int x = 0; x < playerList.get(k).getPlayers().size(); x++) {
                // One entry is added per token on the node, and each entry holds the node's whole
                // token list.
                ZOrderEntry zo = new ZOrderEntry();
                zo.setY(playerList.get(k).getY());
                zo.setArrayList(playerList.get(k).getPlayers());

                zOrderArrayList.add(zo);
            }
        }
        for (int k = 0; k < playerMovesX.size(); k++) {
            if (!(playerMovesX.get(k).getY() >= 0) || playerMovesX.get(k).getPlayers().size() <= 0) {
                continue;
            }
            for (int x = 0; x < playerMovesX.get(k).getPlayers().size(); x++) {
                ZOrderEntry zo = new ZOrderEntry();
                zo.setY(playerMovesX.get(k).getY());
                zo.setArrayList(playerMovesX.get(k).getPlayers());

                zOrderArrayList.add(zo);
            }
        }
        for (int k = 0; k < bottomGroups.size(); k++) {
            if (!(bottomGroups.get(k).getY() >= 0) || bottomGroups.get(k).getPlayers().size() <= 0) {
                continue;
            }
            for (int x = 0; x < bottomGroups.get(k).getPlayers().size(); x++) {
                ZOrderEntry zo = new ZOrderEntry();
                zo.setY(bottomGroups.get(k).getY());
                zo.setArrayList(bottomGroups.get(k).getPlayers());

                zOrderArrayList.add(zo);
            }
        }
        for (int k = 0; k < leftGroups.size(); k++) {
            if (!(leftGroups.get(k).getY() >= 0) || leftGroups.get(k).getPlayers().size() <= 0) {
                continue;
            }
            for (int x = 0; x < leftGroups.get(k).getPlayers().size(); x++) {
                ZOrderEntry zo = new ZOrderEntry();
                zo.setY(leftGroups.get(k).getY());
                zo.setArrayList(leftGroups.get(k).getPlayers());

                zOrderArrayList.add(zo);
            }
        }
        // tokens lower on the board are brought to front last, so they are drawn on top
        Collections.sort(zOrderArrayList, (o1, o2) -> Float.compare(o1.getY(), o2.getY()));
        printLog("ZORDER :: Kukri with Y pos :: " + zOrderArrayList.toString());
        for (int i = 0; i < zOrderArrayList.size(); i++) {

            ZOrderEntry ztemp = zOrderArrayList.get(i);
            printLog("ZORDER :: Z order set 11  => " + ztemp.toString());
            // Up to four tokens on one spot: every other id is raised first, then ids 9–12, so
            // team 300's tokens always end up on top of a shared cell.
            if (ztemp.getArrayList().size() <= 4) {
                for (Integer j : ztemp.getArrayList()) {

                    // Ids go straight into playerButtons, so every id must be 0–16. An id outside
                    // that range throws here, unlike in the larger-group branch below.
                    if (j < 9 || j > 12) {
                        if (playerButtons[j].getAnimation() != null) {
                            playerButtons[j].clearAnimation();
                        }
                        playerButtons[j].bringToFront();

                    }
                    printLog("ZORDER :: Z order setted : 11 : " + j);
                }
                for (Integer j : ztemp.getArrayList()) {

                    if (j >= 9 && j <= 12) {
                        if (playerButtons[j].getAnimation() != null) {
                            playerButtons[j].clearAnimation();
                        }
                        playerButtons[j].bringToFront();

                    }
                    printLog("Z order setted : 22 : " + j);
                }
                boardContainer.invalidate();
            } else {

                // More than four tokens on one spot: teams are raised in the order 9–12, 5–8,
                // 13–16, 1–4, so team 100 (ids 1–4) ends up topmost. Ids outside 1–16 are ignored
                // here.
                for (int j = 0; j < ztemp.getArrayList().size(); j++) {
                    int a = ztemp.getArrayList().get(j);

                    if (a <= 12 && a >= 9)

                    {
                        playerButtons[a].bringToFront();
                    }
                }
                for (int j = 0; j < ztemp.getArrayList().size(); j++) {
                    int a = ztemp.getArrayList().get(j);

                    if (a <= 8 && a >= 5)

                    {
                        playerButtons[a].bringToFront();
                    }
                }

                for (int j = 0; j < ztemp.getArrayList().size(); j++) {
                    int a = ztemp.getArrayList().get(j);
                    if (a <= 16 && a >= 13)

                    {
                        playerButtons[a].bringToFront();
                    }
                }
                for (int j = 0; j < ztemp.getArrayList().size(); j++) {
                    int a = ztemp.getArrayList().get(j);
                    if (a <= 4 && a >= 1)

                    {
                        playerButtons[a].bringToFront();
                    }
                }
                boardContainer.invalidate();
            }

        }
        DebugLog.log("PlayingScreenTurbo", "_SORTED LIST::::::" + zOrderArrayList.toString());
    }


    /**
     * Fills one team's four seats for an offline opponent and shows that team's pieces. Nothing
     * happens for any setId other than 100/200/300/400, or when the matching collectFlags entry is
     * false. The seat index used for the lookup must be 0–3.
     */
    public void setUpOfflinePlayers(int setId) {
        printLog("OFFLINE setUpPlayers called for player ::: " + setId + " " + Arrays.toString(collectFlags));
        printLog("OFFLINE setUpPlayers SeatIndex ::: " + currentTurnIndex + " " + seatIndexD + " " + seatIndexC + " " + seatIndexB);

        // Team 300 is keyed by currentTurnIndex. The other teams use seatIndexD, seatIndexC and
        // seatIndexB.
        if (setId == 300 && collectFlags[currentTurnIndex]) {
            diceButtonSeat2Value1.setVisibility(View.VISIBLE);
            diceButtonSeat2Value2.setVisibility(View.VISIBLE);
            diceButtonSeat2Value3.setVisibility(View.VISIBLE);
            diceButtonSeat2Value4.setVisibility(View.VISIBLE);
            // Click listeners are removed so the offline seat's pieces and dice cannot be tapped.
            diceButtonSeat2Value1.setOnClickListener(null);
            diceButtonSeat2Value2.setOnClickListener(null);
            diceButtonSeat2Value3.setOnClickListener(null);
            diceButtonSeat2Value4.setOnClickListener(null);
            inviteLayoutSeat0.setVisibility(View.VISIBLE);
            bottomLeftDiceBackdrop.setVisibility(View.VISIBLE);
            redPieces[0] = new PlayerSeat();
            redPieces[0].setId(9);
            redPieces[0].setTeam(300);

            redPieces[1] = new PlayerSeat();
            redPieces[1].setId(10);
            redPieces[1].setTeam(300);

            redPieces[2] = new PlayerSeat();
            redPieces[2].setId(11);
            redPieces[2].setTeam(300);

            redPieces[3] = new PlayerSeat();
            redPieces[3].setId(12);
            redPieces[3].setTeam(300);

            bottomLeftDice.setOnClickListener(null);

            for (ImageView oneDestImage : oneDestImages) {
                oneDestImage.setBackgroundResource(com.bros.block.R.drawable.turbo_destiny_empty);

            }


        } else if (setId == 400 && collectFlags[seatIndexD]) {
            button400A.setVisibility(View.VISIBLE);
            button400B.setVisibility(View.VISIBLE);
            button400C.setVisibility(View.VISIBLE);
            button400D.setVisibility(View.VISIBLE);
            inviteLayoutSeat3.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.VISIBLE);
            bluePieces[0] = new PlayerSeat();
            bluePieces[0].setId(13);
            bluePieces[0].setTeam(400);

            bluePieces[1] = new PlayerSeat();
            bluePieces[1].setId(14);
            bluePieces[1].setTeam(400);

            bluePieces[2] = new PlayerSeat();
            bluePieces[2].setId(15);
            bluePieces[2].setTeam(400);

            bluePieces[3] = new PlayerSeat();
            bluePieces[3].setId(16);
            bluePieces[3].setTeam(400);

            diamondSeatImage.setOnClickListener(null);
            for (ImageView blueHomeIcon : blueHomeIcons) {
                blueHomeIcon.setBackgroundResource(com.bros.block.R.drawable.turbo_destiny_empty);
            }

        } else if (setId == 100 && collectFlags[seatIndexC]) {

            button100A.setVisibility(View.VISIBLE);
            button100B.setVisibility(View.VISIBLE);
            button100C.setVisibility(View.VISIBLE);
            button100D.setVisibility(View.VISIBLE);
            boardLayout.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.VISIBLE);

            pieceSetC[0] = new PlayerSeat();
            pieceSetC[0].setId(1);
            pieceSetC[0].setTeam(100);

            pieceSetC[1] = new PlayerSeat();
            pieceSetC[1].setId(2);
            pieceSetC[1].setTeam(100);

            pieceSetC[2] = new PlayerSeat();
            pieceSetC[2].setId(3);
            pieceSetC[2].setTeam(100);

            pieceSetC[3] = new PlayerSeat();
            pieceSetC[3].setId(4);
            pieceSetC[3].setTeam(100);


            diceShadowImage.setOnClickListener(null);
            for (ImageView playerPieceView : playerPieceViewsT) {
                playerPieceView.setBackgroundResource(com.bros.block.R.drawable.turbo_destiny_empty);
            }

        } else if (setId == 200 && collectFlags[seatIndexB]) {
            button200A.setVisibility(View.VISIBLE);
            button200B.setVisibility(View.VISIBLE);
            button200C.setVisibility(View.VISIBLE);
            // Team 200 has only three numbered buttons, so actionButton serves as its fourth
            // piece.
            actionButton.setVisibility(View.VISIBLE);
            bottomBankPanel.setVisibility(View.VISIBLE);
            bottomRightDiceBackdrop.setVisibility(View.VISIBLE);
            greenPieces[0] = new PlayerSeat();
            greenPieces[0].setId(5);
            greenPieces[0].setTeam(200);

            greenPieces[1] = new PlayerSeat();
            greenPieces[1].setId(6);
            greenPieces[1].setTeam(200);

            greenPieces[2] = new PlayerSeat();
            greenPieces[2].setId(7);
            greenPieces[2].setTeam(200);

            greenPieces[3] = new PlayerSeat();
            greenPieces[3].setId(8);
            greenPieces[3].setTeam(200);


            bottomRightDice.setOnClickListener(null);
            for (ImageView imageView : fourDestImages) {
                imageView.setBackgroundResource(com.bros.block.R.drawable.turbo_destiny_empty);
            }


        }


    }

    public void toggleConnectingDialog(boolean show) {
        try {
            // The dialog and its listeners are built lazily. Because it is nulled on dismiss, each
            // show after a hide gets a fresh dialog.
            if (connectingDialog == null) {
                connectingDialog = new ConnectingDialog(this);
                connectingDialog.setListener(new ConnectingDialog.Listener() {
                    @Override
                    public void onShown() {
                        // Two seconds after showing, if a reconnect is still in progress and the
                        // activity is alive, the state manager is told about the reconnection.
                        // This happens only while that manager is showing.
                        getUiHandler().postDelayed(() -> {
                            if (getReconnecting(PlayingScreenTurbo.this) && DeviceUtils.isActivityActive(PlayingScreenTurbo.this)) {
                                if (getStateManager(PlayingScreenTurbo.this) != null && getStateManager(PlayingScreenTurbo.this).isShowing()) {
                                    getStateManager(PlayingScreenTurbo.this).onReconnected();
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onReconnectRequested() {
                        triggerReconnectCheck(PlayingScreenTurbo.this);
                    }
                });
                connectingDialog.setShowListener(dialog -> {
                    // If the socket and network are already up when the dialog appears, it closes
                    // right away.
                    if (gameManager.socket != null && gameManager.socket.isConnected() && GameConnectivityManager.getInstance().isNetworkConnected()) {
                        if (dialog != null) {
                            ((ConnectingDialog) dialog).dismissDialog();
                        }
                    }
                });
                connectingDialog.setCancelable(false);
            }
            // The isShowing guard keeps repeated show calls from scheduling the dismiss or logging
            // more than once.
            if (show && !connectingDialog.isShowing()) {
                connectingDialog.showDialog();
                scheduleDialogDismiss();
                applyConnectivityState(GameConnectivityManager.ConnectivityState.DISCONNECTED);
                ErrorLogger.log("Show Connecting Dialog");
            } else if (!show) {
                applyConnectivityState(GameConnectivityManager.ConnectivityState.WEAK);
                connectingDialog.dismissDialog();
                connectingDialog = null;
                ErrorLogger.log("Dismiss Connecting Dialog");
            }
        } catch (IllegalStateException exc) {
            ErrorLogger.logException(exc);
        }
    }

    public void showRetryDialog() {
        RetryDialogFragment retry = new RetryDialogFragment();
        // Any retry callback leaves the table, whether or not it came from a timeout.
        retry.setRetryListener((byTimeOut) -> {
            retry.dismiss();
            leaveTable();
        });
        retry.show(getSupportFragmentManager(), retry.getTag());
    }

    @Override
    public void finish() {
        // The manager is released only after the activity's own finish has run.
        super.finish();
        if (gameManager != null) {
            gameManager.release();
        }
    }

    public final void playExtraMoveAnimation(boolean isExtraMove) {

        // Earlier listeners are removed so a replay does not fire a previous run's end callback as
        // well.
        extraMoveAnimation.clearAnimation();
        extraMoveAnimation.setVisibility(View.VISIBLE);
        extraMoveAnimation.removeAllAnimatorListeners();
        if (isExtraMove) {
            // true plays the extra-move animation at double speed. false plays the text-only
            // animation at normal speed. Any language other than "en" gets the Hindi asset.
            extraMoveAnimation.setSpeed(2);
            if (LanguageUtils.getLanguage(PlayingScreenTurbo.this).equals("en")) {
                extraMoveAnimation.setAnimation("turbo_extra_move_animation.json");
            } else {
                extraMoveAnimation.setAnimation("turbo_extra_move_animation_hindi.json");
            }
        } else {
            extraMoveAnimation.setSpeed(1);
            if (LanguageUtils.getLanguage(PlayingScreenTurbo.this).equals("en")) {
                extraMoveAnimation.setAnimation("turbo_extra_move_text_en.json");
            } else {
                extraMoveAnimation.setAnimation("turbo_extra_move_text_hi.json");
            }
        }
        // Rewinds so each call plays from the first frame.
        extraMoveAnimation.setProgress(0);

        extraMoveAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end, only the loading animation view is hidden.
                getLoadingAnimation(PlayingScreenTurbo.this).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        extraMoveAnimation.playAnimation();
    }

    @Override
    public void onSocketConnected() {
        // The callback can arrive off the main thread, so the rejoin runs on the UI thread. It is
        // re-sent only while allowAutoReconnect is set.
        runOnUiThread(() -> {
            if (allowAutoReconnect) {
                printLog("posting table join event again as GTI was not arrived when socket was connected");
                processIntentExtras();
            }
        });
    }
}
