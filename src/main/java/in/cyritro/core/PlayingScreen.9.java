/*
 * Places tokens on a board of four paths. When a token lands on a node, playTurn decides whether
 * it stacks there or removes a single token of another path from the same node, then re-stacks,
 * re-orders drawing and plays a sound. Each path is a list of PathNode chosen by a turn code: 100
 * is leftTrack, 200 is bottomRightSeats, 300 is bottomLeftSeats and 400 is bluePlayers. initPath
 * places a seat's pieces once, then re-stacks every occupied node of that seat's path. Sounds
 * depend on the flags isMoving, boardReady and isStopped and on the foreground check, as they
 * stand when each call runs.
 */
package in.cyritro.core;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.view.CircularProgress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import unnamed.PathNode;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.LoadingDialog;
import unnamed.SoundPlayer;

/**
 * Screen that also listens for clicks and game events; the four PathNode lists and the seat-index
 * fields are the board state that playTurn and initPath read and change.
 */
@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    public LoadingDialog gameDataHolder;
    public CircularProgress circularProgressThree;
    public RadioButton optionOneRadio;
    public Animation animation;

    /**
     * Each path list is indexed by the indexValue that playTurn receives, and nodes in different
     * lists are matched with equals to find tokens that share a node.
     */
    public ArrayList<PathNode> leftTrack;
    public ArrayList<PathNode> bottomRightSeats;
    public ArrayList<PathNode> bluePlayers;
    public LottieAnimationView animationView;
    public ArrayList<PathNode> bottomLeftSeats;
    public TextView statusText;

    public int boardSize2 = 470;
    public int tokenHeight = 72;

    /**
     * initPath tests a seat number against these in order to pick the path to re-stack. All start
     * at 0, so until they are assigned only seat 0 matches, and it takes the bottomLeftSeats
     * branch while other seats re-stack nothing.
     */
    public int seat0Index = 0;
    public int seat1Index = 0;
    public int seat2Index = 0;
    public int seat3Index = 0;

    /**
     * While true, the safe and kill sounds are silenced; stacking and removal still happen.
     */
    public boolean isMoving = false;

    /**
     * Gates the safe sound only in the 100 and 300 branches of playTurn.
     */
    public boolean boardReady = false;

    /*trying check for Socket disconnection handling*/
    public boolean isStopped = false;

    /**
     * One flag per seat, so seat must be 0 to 3. A flag is set only after initPath finishes
     * without an exception.
     */
    public boolean[] pathInitialized = new boolean[4];

    public boolean isFirst = false;
    public boolean hasStarted = false;

    /**
     * turnValue picks the mover's path and indexValue the node it reached. Any other turnValue
     * skips every branch and goes straight to the final re-stack and z-order calls. Example:
     * turnValue 300 and indexValue 5, where bottomLeftSeats[5] can kill and holds one token, and
     * leftTrack[12] equals it and holds token 7. kukriArray becomes [7] and idx becomes 12, so
     * removePlayerAnimated(7, 12) runs and the kill sound plays if the app is in the foreground
     * and not moving.
     */
    public void playTurn(int turnValue, int indexValue) {
        
        // Dumps the mover's turn and all four paths before anything changes.
        logMessage("AAAAA Player Turn => " + turnValue + " at " + indexValue);
        logMessage("AAAAA threePath => " + leftTrack.toString());
        logMessage("AAAAA onePath => " + bottomLeftSeats.toString());
        logMessage("AAAAA twoPath => " + bluePlayers.toString());
        logMessage("AAAAA fourPath => " + bottomRightSeats.toString());

        // isKukri records that one token of another path was removed. kukriArray gathers every
        // token on matching nodes of the other paths. idx keeps the index of the last matching
        // node, which is the index passed to removePlayerAnimated.
        boolean isKukri = false;
        ArrayList<Integer> kukriArray = new ArrayList<>();
        int idx = -1;

        if (turnValue == 100) {

            logMessage("QQQ THREE TEAM ::::::::::::: " + leftTrack.get(indexValue).isCanKill());

            // A node that cannot kill, or that already holds two or more tokens, is a place to
            // stack: the token is arranged and z-ordered there, and the method returns without
            // looking at the other paths.
            if (!leftTrack.get(indexValue).isCanKill() || leftTrack.get(indexValue).getPlayers().size() >= 2) {
                arrangeKukriAtSamePlace(turnValue, indexValue, false);
                applyZOrder(indexValue, turnValue);
                // The safe sound here also needs boardReady, no move in progress, and indexValue
                // other than 1.
                if ((!leftTrack.get(indexValue).isCanKill() || leftTrack.get(indexValue).getPlayers().size() >= 2) && boardReady && !isMoving && indexValue != 1) {
                    SoundPlayer.playSafeSound();
                }
                return;
            } else {

                // Searches each of the other three paths in full, because a shared node can sit at
                // a different index in another list.
                for (int i = 0; i < bottomLeftSeats.size(); i++) {
                    if (leftTrack.get(indexValue).equals(bottomLeftSeats.get(i))) {
                        for (int j = 0; j < bottomLeftSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomLeftSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bluePlayers.size(); i++) {
                    if (leftTrack.get(indexValue).equals(bluePlayers.get(i))) {
                        for (int j = 0; j < bluePlayers.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bluePlayers.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bottomRightSeats.size(); i++) {
                    if (leftTrack.get(indexValue).equals(bottomRightSeats.get(i))) {
                        for (int j = 0; j < bottomRightSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomRightSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                // Exactly one token from other paths is removed. Two or more are left in place and
                // only the safe sound may play. None means nothing is removed and the mover is
                // stacked below.
                if (kukriArray.size() == 1) {
                    removePlayerAnimated(kukriArray.get(0), idx);
                    isKukri = true;
                } else if (kukriArray.size() > 1) {
                    if (boardReady && !isMoving) {
                        if (indexValue != 1) {
                            SoundPlayer.playSafeSound();
                        }
                    }
                }
            }


        } else if (turnValue == 300) {

            // Same rule as the 100 branch, applied to bottomLeftSeats.
            if (!bottomLeftSeats.get(indexValue).isCanKill() || bottomLeftSeats.get(indexValue).getPlayers().size() >= 2) {
                arrangeKukriAtSamePlace(turnValue, indexValue, false);
                applyZOrder(indexValue, turnValue);
                if ((!bottomLeftSeats.get(indexValue).isCanKill() || bottomLeftSeats.get(indexValue).getPlayers().size() >= 2) && boardReady && !isMoving && indexValue != 1) {
                    SoundPlayer.playSafeSound();
                }
                return;
            } else {

                // Searches leftTrack, bluePlayers and bottomRightSeats, every path except the
                // mover's own.
                for (int i = 0; i < leftTrack.size(); i++) {
                    if (bottomLeftSeats.get(indexValue).equals(leftTrack.get(i))) {
                        for (int j = 0; j < leftTrack.get(i).getPlayers().size(); j++) {
                            kukriArray.add(leftTrack.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bluePlayers.size(); i++) {
                    if (bottomLeftSeats.get(indexValue).equals(bluePlayers.get(i))) {
                        for (int j = 0; j < bluePlayers.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bluePlayers.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bottomRightSeats.size(); i++) {
                    if (bottomLeftSeats.get(indexValue).equals(bottomRightSeats.get(i))) {
                        for (int j = 0; j < bottomRightSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomRightSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }
                logMessage("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU KUKRI ARRAY  ONE " + kukriArray.toString());

                if (kukriArray.size() == 1) {
                    removePlayerAnimated(kukriArray.get(0), idx);
                    isKukri = true;
                } else if (kukriArray.size() > 1) {
                    if (boardReady && !isMoving) {
                        if (indexValue != 1) {
                            SoundPlayer.playSafeSound();
                        }
                    }
                }
            }

        } else if (turnValue == 400) {

            // In this branch the early-return sound checks isMoving and indexValue but not
            // boardReady.
            if (!bluePlayers.get(indexValue).isCanKill() || bluePlayers.get(indexValue).getPlayers().size() >= 2) {
                arrangeKukriAtSamePlace(turnValue, indexValue, false);
                applyZOrder(indexValue, turnValue);
                if ((!bluePlayers.get(indexValue).isCanKill() || bluePlayers.get(indexValue).getPlayers().size() >= 2) && !isMoving && indexValue != 1) {
                    SoundPlayer.playSafeSound();
                }
                return;
            } else {

                for (int i = 0; i < leftTrack.size(); i++) {
                    if (bluePlayers.get(indexValue).equals(leftTrack.get(i))) {
                        for (int j = 0; j < leftTrack.get(i).getPlayers().size(); j++) {
                            kukriArray.add(leftTrack.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bottomLeftSeats.size(); i++) {
                    if (bluePlayers.get(indexValue).equals(bottomLeftSeats.get(i))) {
                        for (int j = 0; j < bottomLeftSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomLeftSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }


                for (int i = 0; i < bottomRightSeats.size(); i++) {
                    if (bluePlayers.get(indexValue).equals(bottomRightSeats.get(i))) {
                        for (int j = 0; j < bottomRightSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomRightSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                if (kukriArray.size() == 1) {
                    removePlayerAnimated(kukriArray.get(0), idx);
                    isKukri = true;
                } else if (kukriArray.size() > 1) {
                    // Here the foreground check takes the place of boardReady for the sound when
                    // two or more tokens are found.
                    if (isAppInForeground() && !isMoving) {
                        if (indexValue != 1) {
                            SoundPlayer.playSafeSound();
                        }
                    }
                }
            }

        } else if (turnValue == 200) {

            // For bottomRightSeats the early-return sound uses the foreground check in place of
            // boardReady.
            if (!bottomRightSeats.get(indexValue).isCanKill() || bottomRightSeats.get(indexValue).getPlayers().size() >= 2) {
                arrangeKukriAtSamePlace(turnValue, indexValue, false);
                applyZOrder(indexValue, turnValue);
                if ((!bottomRightSeats.get(indexValue).isCanKill() || bottomRightSeats.get(indexValue).getPlayers().size() >= 2) && isAppInForeground() && !isMoving && indexValue != 1) {
                    SoundPlayer.playSafeSound();
                }
                return;
            } else {

                for (int i = 0; i < leftTrack.size(); i++) {
                    if (bottomRightSeats.get(indexValue).equals(leftTrack.get(i))) {
                        for (int j = 0; j < leftTrack.get(i).getPlayers().size(); j++) {
                            kukriArray.add(leftTrack.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bottomLeftSeats.size(); i++) {
                    if (bottomRightSeats.get(indexValue).equals(bottomLeftSeats.get(i))) {
                        for (int j = 0; j < bottomLeftSeats.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bottomLeftSeats.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                for (int i = 0; i < bluePlayers.size(); i++) {
                    if (bottomRightSeats.get(indexValue).equals(bluePlayers.get(i))) {
                        for (int j = 0; j < bluePlayers.get(i).getPlayers().size(); j++) {
                            kukriArray.add(bluePlayers.get(i).getPlayers().get(j));
                            idx = i;
                        }
                    }
                }

                if (kukriArray.size() == 1) {
                    removePlayerAnimated(kukriArray.get(0), idx);
                    isKukri = true;
                } else if (kukriArray.size() > 1) {
                    if (isAppInForeground() && !isMoving) {
                        if (indexValue != 1) {
                            SoundPlayer.playSafeSound();
                        }
                    }
                }
            }

        }

        // With no removal, the mover is stacked and re-ordered on its node. After a removal these
        // calls are skipped and only the kill sound may play.
        if (!isKukri) {

            arrangeKukriAtSamePlace(turnValue, indexValue, false);
            applyZOrder(indexValue, turnValue);

        } else {
            if (isAppInForeground() && !isMoving) {
                SoundPlayer.playKillSound();
            }
        }

    }

    /* True when this app's process is in the foreground and the screen is not stopped. */
    public final boolean isAppInForeground() {

        boolean isInForeground = false;

        try {

            // Lists the running processes. A null manager or a null list leaves the result false.
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses;
            if (am != null) {
                runningProcesses = am.getRunningAppProcesses();
            } else {
                runningProcesses = null;
            }
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

                    // A process counts only at foreground importance, and only if its package list
                    // holds this app's package.
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(getPackageName())) {
                                isInForeground = true;
                            }
                        }
                    }
                }
            }

        } catch (SecurityException e) {
            // A SecurityException during the query is logged, and the app is treated as not in the
            // foreground.
            ErrorLogger.logException(e);
        }
        // isStopped overrides the system answer, so sounds stay off while it is set even when the
        // process is in the foreground.
        return isInForeground && !isStopped;
    }

    /**
     * Places a seat's pieces from pieces once per seat, then stacks every occupied node of that
     * seat's path.
     */
    public final void initPath(int seat, JSONArray pieces) {
        // A null array becomes empty, and an empty array is filled with four zeros, so
        // moveSeatPieces always gets entries. The zeros are put into the caller's own array.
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
            // A seat that was already placed returns here with nothing changed. A seat outside 0
            // to 3 throws inside the try and is only logged.
            if (!pathInitialized[seat]) {
                moveSeatPieces(pieces, seat);

            } else {
                return;
            }

            // The branches are tested in order, so if two seat fields hold the same number, the
            // earlier branch wins.
            if (seat == seat0Index) {
                for (int i = 0; i < bottomLeftSeats.size(); i++) {
                    if (bottomLeftSeats.get(i).getPlayers().size() > 0) {
                        int turnValue = 300;
                        int indexValue = i;
                        arrangeKukriAtSamePlace(turnValue, indexValue, false);

                    }
                }
            } else if (seat == seat2Index) {
                for (int i = 0; i < leftTrack.size(); i++) {
                    if (leftTrack.get(i).getPlayers().size() > 0) {
                        int turnValue = 100;
                        int indexValue = i;
                        arrangeKukriAtSamePlace(turnValue, indexValue, false);

                    }
                }
            } else if (seat == seat1Index) {
                for (int i = 0; i < bottomRightSeats.size(); i++) {
                    if (bottomRightSeats.get(i).getPlayers().size() > 0) {
                        int turnValue = 200;
                        int indexValue = i;
                        arrangeKukriAtSamePlace(turnValue, indexValue, false);

                    }
                }
            } else if (seat == seat3Index) {
                for (int i = 0; i < bluePlayers.size(); i++) {
                    if (bluePlayers.get(i).getPlayers().size() > 0) {
                        int turnValue = 400;
                        int indexValue = i;
                        arrangeKukriAtSamePlace(turnValue, indexValue, false);

                    }
                }
            }
            // applyZOrder runs once with arguments 0 and -1 after all the stacking, not once per
            // node.
            applyZOrder(0, -1);
            // Set last, so an exception anywhere above leaves the seat flag false, and a later
            // call can run the placement again.
            pathInitialized[seat] = true;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

}
