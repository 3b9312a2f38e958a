package in.cyritro.core;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.Timer;
import unnamed.ConnectingDialog;
import unnamed.PathNode;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PlayerSeat;
import unnamed.SoundPlayer;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    public CircularProgress cancelProgress;
    public CircularProgress playerProgress;
    public ConstraintLayout topTimeBankLayout;
    public ConstraintLayout playerPanel;
    public Timer finishTimer;
    public ProgressBar progressBar;
    public TextView infoText2;
    public ConnectingDialog connectingDialog;
    public ImageView indicatorImage;
    public ConstraintLayout bottomPanel2;
    public ImageView avatarImage;
    public boolean inviteEnabled = false;
    public ConstraintLayout bottomLeftTimeBankLayout;
    public CircularProgress bottomRing;
    public CircularProgress bottomLeftTimeBankProgress;
    public CircularProgress bottomRightTimeBankProgress;
    public ConstraintLayout boardLayout2;
    public boolean playSounds = false;
    public boolean diceRolling = false;
    public boolean waitDialogVisible = false;
    /**
     * This is 45 seconds per turn, kept as a float.
     */
    public float turnTimeMillis = 45000.0F;

    // Reports to the error log when the reconnect / please-wait dialog stays on screen
    public final Runnable socketWatchdog = () -> {
        try {
            // The report is only built when the dialog is visible and a socket object exists. It
            // records both socket and network connectivity so the two causes can be told apart.
            if (waitDialogVisible && socketManager.socket != null) {
                ErrorLogger.logException(new SocketException("Reconnection or Please Wait Dialog is Still Visible -- Socket Connected = "
                        + socketManager.socket.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected()));
            }
        } catch (Exception e) {
            // Any failure while building the report is logged instead of being thrown out of the
            // Runnable.
            ErrorLogger.logException(e);
        }
    };


    /**
     * Shows or hides playerPanel with a pop animation. The top variants are used while diceRolling
     * is true and the bottom variants otherwise. inviteEnabled records the result so callers can
     * tell whether the panel is up.
     */
    public final void togglePopup(boolean shouldShow, int i) {
        Animation anim;
        if (shouldShow) {
            inviteEnabled = true;
            int resid = diceRolling ? com.bros.block.R.anim.pop_up_in_top : com.bros.block.R.anim.pop_up_in_bottom;
            // The panel is made visible before the animation starts so the in-animation is drawn
            // from its first frame.
            playerPanel.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(getApplicationContext(), resid);
            playerPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    getPlayerPanel(PlayingScreenTurbo.this).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getPlayerPanel(PlayingScreenTurbo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            inviteEnabled = false;
            int resid = diceRolling ? com.bros.block.R.anim.pop_up_out_top : com.bros.block.R.anim.pop_up_out_bottom;
            // The panel is hidden at once and again when the out-animation ends. It ends INVISIBLE
            // and keeps its layout space, and clearAnimation drops the finished animation from the
            // view.
            playerPanel.setVisibility(View.INVISIBLE);
            anim = AnimationUtils.loadAnimation(getApplicationContext(), resid);
            playerPanel.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getPlayerPanel(PlayingScreenTurbo.this).setVisibility(View.INVISIBLE);
                    getPlayerPanel(PlayingScreenTurbo.this).clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public int bankBarHeight = 104;

    public ArrayList<PathNode> playerMovesX;
    public ArrayList<PathNode> bottomGroups;
    public ArrayList<PathNode> leftGroups;
    public ArrayList<PathNode> playerList;


    // Resolves a piece landing on a cell: kills a lone opponent piece on the same cell, else just places it
    public void handlePlayerTurn(int key, int counter) {
        logDebug("AAAAA Player Turn => " + key + " at " + counter);
        logDebug("AAAAA threePath => " + playerList.toString());
        logDebug("AAAAA onePath => " + leftGroups.toString());
        logDebug("AAAAA twoPath => " + playerMovesX.toString());
        logDebug("AAAAA fourPath => " + bottomGroups.toString());
        int index = -1;
        ArrayList<Integer> kApath = new ArrayList<>();
        boolean killCheck = false;
        // Key 100 takes the landing cell from playerList, 300 from leftGroups, 400 from
        // playerMovesX and 200 from bottomGroups. Any other key runs no branch and goes straight
        // to the placement at the end. counter must be a valid index into the chosen list.
        if (key == 100){
            logDebug("QQQ THREE TEAM ::::::::::::: "+playerList.get(counter).isCanKill());
            // A cell that cannot kill, or that already holds two or more pieces, never removes
            // anything. The piece is just placed and stacked, and the method returns before the
            // opponent scan.
            if (!playerList.get(counter).isCanKill() || playerList.get(counter).getPlayers().size() >= 2){
                arrangeKukriAtPosition(key, counter, false);
                sortPlayersZOrder(counter, key);
                // The move sound is never played for counter 1.
                if ((!playerList.get(counter).isCanKill() || playerList.get(counter).getPlayers().size() >= 2) && playSounds && !boardLocked && counter != 1) {
                    SoundPlayer.playMoveSound();
                }
                return;
            }else {
                // The other three lists are scanned for nodes equal to the landing node, and every
                // piece on each match is collected. index ends up as the position of the last
                // match, in whichever list it was found.
                for (int i = 0; i < leftGroups.size(); i++){
                    if (playerList.get(counter).equals(leftGroups.get(i))){
                        for (int j = 0; j < leftGroups.get(i).getPlayers().size(); j++){
                            // Pieces are stored untyped and cast here, so a non-Integer entry
                            // throws ClassCastException.
                            kApath.add((Integer) leftGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                for (int i = 0; i < playerMovesX.size(); i++){
                    if (playerList.get(counter).equals(playerMovesX.get(i))){
                        for (int j = 0; j < playerMovesX.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerMovesX.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                for (int i = 0; i < bottomGroups.size(); i++){
                    if (playerList.get(counter).equals(bottomGroups.get(i))){
                        for (int j = 0; j < bottomGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) bottomGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                // Exactly one collected piece is removed as a kill. Two or more opposing pieces
                // block the kill and only the move sound plays. With none, the piece is placed
                // normally below.
                if (kApath.size() == 1){
                    removePlayerAnimated(kApath.get(0), index);
                    killCheck = true;
                }else if (kApath.size() > 1) {
                    if (playSounds && !boardLocked && counter != 1) {
                        SoundPlayer.playMoveSound();
                    }
                }
            }

        }
        else if (key == 300) {
            // This is the same rule as key 100, checked against leftGroups with the other three
            // lists as opponents.
            if (!leftGroups.get(counter).isCanKill() || leftGroups.get(counter).getPlayers().size() >= 2){
                arrangeKukriAtPosition(key,counter, false);
                sortPlayersZOrder(counter, key);
                if ((!leftGroups.get(counter).isCanKill() || leftGroups.get(counter).getPlayers().size() >= 2) && playSounds && !boardLocked && counter != 1) {
                    SoundPlayer.playMoveSound();
                }
                return;
            }else{
                // If the landing node matches in more than one list, kApath mixes their pieces and
                // index refers only to the last list scanned.
                for (int i = 0; i < playerList.size(); i++){
                    if (leftGroups.get(counter).equals(playerList.get(i))){
                        for (int j = 0; j < playerList.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerList.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                for (int i = 0; i < playerMovesX.size(); i++){
                    if (leftGroups.get(counter).equals(playerMovesX.get(i))){
                        for (int j = 0; j < playerMovesX.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerMovesX.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                for (int i = 0; i < bottomGroups.size(); i++){
                    if (leftGroups.get(counter).equals(bottomGroups.get(i))){
                        for (int j = 0; j < bottomGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) bottomGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                logDebug("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU KUKRI ARRAY  ONE "+kApath.toString());
                if (kApath.size() == 1){
                    removePlayerAnimated(kApath.get(0), index);
                    killCheck = true;
                }else if (kApath.size() > 1) {
                    if (playSounds && !boardLocked && counter != 1) {
                        SoundPlayer.playMoveSound();
                    }
                }
            }

        }
        else if (key == 400){
            // This is the same rule as key 100, checked against playerMovesX.
            if (!playerMovesX.get(counter).isCanKill() || playerMovesX.get(counter).getPlayers().size() >= 2){
                arrangeKukriAtPosition(key, counter, false);
                sortPlayersZOrder(counter, key);
                if ((!playerMovesX.get(counter).isCanKill() || playerMovesX.get(counter).getPlayers().size() >= 2) && !boardLocked && counter != 1) {
                    SoundPlayer.playMoveSound();
                }
                return;
            } else {
                for (int i = 0; i < playerList.size(); i++){
                    if (playerMovesX.get(counter).equals(playerList.get(i))){
                        for (int j = 0; j < playerList.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerList.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                for (int i = 0; i < leftGroups.size(); i++){
                    if (playerMovesX.get(counter).equals(leftGroups.get(i))){
                        for (int j = 0; j < leftGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) leftGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                for (int i = 0; i < bottomGroups.size(); i++){
                    if (playerMovesX.get(counter).equals(bottomGroups.get(i))){
                        for (int j = 0; j < bottomGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) bottomGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                if (kApath.size() == 1){
                    removePlayerAnimated(kApath.get(0), index);
                    killCheck = true;
                }else if (kApath.size() > 1) {
                    if (isAppInBackground() && !boardLocked && counter != 1) {
                        SoundPlayer.playMoveSound();
                    }
                }
            }

        }
        else if (key == 200){
            // This is the same rule as key 100, checked against bottomGroups.
            if (!bottomGroups.get(counter).isCanKill() || bottomGroups.get(counter).getPlayers().size() >= 2){
                arrangeKukriAtPosition(key,counter, false);
                sortPlayersZOrder(counter, key);
                if ((!bottomGroups.get(counter).isCanKill() || bottomGroups.get(counter).getPlayers().size() >= 2) && isAppInBackground() && !boardLocked && counter != 1) {
                    SoundPlayer.playMoveSound();
                }
                return;
            } else {
                for (int i = 0; i < playerList.size(); i++){
                    if (bottomGroups.get(counter).equals(playerList.get(i))){
                        for (int j = 0; j < playerList.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerList.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                for (int i = 0; i < leftGroups.size(); i++){
                    if (bottomGroups.get(counter).equals(leftGroups.get(i))){
                        for (int j = 0; j < leftGroups.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) leftGroups.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }
                for (int i = 0; i < playerMovesX.size(); i++){
                    if (bottomGroups.get(counter).equals(playerMovesX.get(i))){
                        for (int j = 0; j < playerMovesX.get(i).getPlayers().size(); j++){
                            kApath.add((Integer) playerMovesX.get(i).getPlayers().get(j));
                            index = i;
                        }
                    }
                }

                if (kApath.size() == 1){
                    removePlayerAnimated(kApath.get(0), index);
                    killCheck = true;
                }else if (kApath.size() > 1) {
                    if (isAppInBackground() && !boardLocked && counter != 1) {
                        SoundPlayer.playMoveSound();
                    }
                }
            }

        }

        // After a kill the piece is not arranged or z-sorted here, and only the kill sound plays.
        // In every other case that reaches this point, including zero or several opponents, the
        // piece is placed.
        if (!killCheck) {
            arrangeKukriAtPosition(key, counter, false);
            sortPlayersZOrder(counter, key);
        } else {
            if (isAppInBackground() && !boardLocked) {
                SoundPlayer.playKillSound();
            }
        }
    }

    /**
     * There is one entry per seat, four in all, and the array reference never changes.
     */
    public final PlayerSeat[] playerSeats = new PlayerSeat[4];


    /**
     * Stops the countdown timer and all ring animations, then hides the time-bank and board
     * overlays. Calling it again is harmless, because each step checks for state that is already
     * gone.
     */
    public final void stopAllTimers() {
        Timer timer = finishTimer;
        if (timer != null) {
            // A cancelled Timer cannot take new tasks, so the field is set to null and a fresh
            // Timer must be created for the next countdown.
            timer.cancel();
            finishTimer = null;
        }
        // An animation is only cleared when one is attached to the view.
        if (cancelProgress.getAnimation() != null) {
            cancelProgress.clearAnimation();
        }
        if (bottomRing.getAnimation() != null) {
            bottomRing.clearAnimation();
        }
        if (bottomLeftTimeBankProgress.getAnimation() != null) {
            bottomLeftTimeBankProgress.clearAnimation();
        }
        if (bottomRightTimeBankProgress.getAnimation() != null) {
            bottomRightTimeBankProgress.clearAnimation();
        }

        topTimeBankLayout.setVisibility(View.INVISIBLE);
        bottomPanel2.setVisibility(View.INVISIBLE);
        bottomLeftTimeBankLayout.setVisibility(View.INVISIBLE);
        boardLayout2.setVisibility(View.INVISIBLE);
        // GONE removes the indicator from layout, while the panels above stay INVISIBLE and keep
        // their space.
        indicatorImage.setVisibility(View.GONE);

        // The popup is only hidden when it is showing, so the out-animation never plays on a panel
        // that is already hidden.
        if (inviteEnabled) {
            togglePopup(false, -1);
        }
    }

}
