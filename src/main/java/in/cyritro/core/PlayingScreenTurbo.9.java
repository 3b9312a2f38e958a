package in.cyritro.core;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import in.cyritro.core.utils.SocketException;
import in.cyritro.core.utils.ZupeeApplication;
import java.util.ArrayList;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PathNode;

@Instrumented
public class PlayingScreenTurbo extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {

    /**
     * Logs only while isReconnecting is still set and a socket manager exists. Any exception is
     * caught and logged, so run() never throws.
     */
    public final Runnable reconnectCheck = () -> {
        try {
            // Error Log
            if (isReconnecting && gameManager.socketManager != null) {
                // Records socket and network state as they are when the check runs, not when the
                // reconnect began.
                final String logMessage = "Reconnection or Please Wait Dialog is Still Visible -- " + "Socket Connected = " + gameManager.socketManager.isConnected() + " -- Net Connected = " + ZupeeApplication.isNetworkConnected();
                // The message is wrapped in a SocketException so it goes through the same
                // logException path as other errors.
                ErrorLogger.logException(new SocketException(logMessage));
            }
        } catch (final Exception e) {
            ErrorLogger.logException(e);
        }
    };
    /**
     * Player ids from PathNode.getPlayers() index this array directly, so every id must be in
     * 0..16.
     */
    public final Button[] playerButtons = new Button[17];
    public ProgressBar loadingBar;
    public TextView infoText2;
    public ImageView diceImage;
    /**
     * Base token size. LayoutParams take these as pixels, and every stacked layout below divides
     * them, so changing them rescales both sizes and offsets.
     */
    public int tokenWidth = 40, tokenHeight = 70;
    public FrameLayout boardLayout4;
    public ArrayList<PathNode> playerMovesX;
    public ArrayList<PathNode> bottomGroups;
    public ArrayList<PathNode> leftGroups;
    public ArrayList<PathNode> playerList;
    public int bankBarHeight = 104;
    public int defaultBarHeight = 104;
    public int defaultPanelSize = 150;
    public boolean boardReady = false;

    /**
     * Used for Arranging and Resizing of Kukris
     *
     * @param team                 team code (100, 200, 300 or 400)
     * @param position             index in the team's path
     * @param isResizeOnlyOneKukri <b>true</b> mean also Resize if one Kukri is there,
     *                             <b>false</b> mean don't resize if one kukri is there
     */
    public final void arrangeKukriAtPosition(int team, int position, boolean isResizeOnlyOneKukri) {

        PathNode currentPlayerList = null;

        log("AAA setMoreKukriAtSamePlace " + team + " " + position + " " + "isResizeOnlyOneKukri " + isResizeOnlyOneKukri);

        ArrayList<Integer> listOfKukri = new ArrayList<Integer>();

        // eg : if two players are at same position or same kukri the add both of them
        // if three players are at same position or same kukri the add three of them
        // and so on ...

        ArrayList<Integer> one = new ArrayList<Integer>();
        ArrayList<Integer> two = new ArrayList<Integer>();
        ArrayList<Integer> three = new ArrayList<Integer>();
        ArrayList<Integer> four = new ArrayList<Integer>();

        // Team codes map to paths: 100 playerList, 200 bottomGroups, 300 leftGroups, 400
        // playerMovesX. Any other code leaves currentPlayerList null.
        if (team == 100) {
            currentPlayerList = playerList.get(position);
        } else if (team == 200) {
            currentPlayerList = bottomGroups.get(position);
        } else if (team == 400) {
            currentPlayerList = playerMovesX.get(position);
        } else if (team == 300) {
            currentPlayerList = leftGroups.get(position);
        }

        // contains and indexOf go by equals, so a node matching entries in several paths pools
        // players from each. Each path fills its own group, and the more-than-five layout relies
        // on those groups: playerList to three, playerMovesX to two, bottomGroups to four,
        // leftGroups to one.
        if (playerList.contains(currentPlayerList)) {
            int poss = playerList.indexOf(currentPlayerList);
            listOfKukri.addAll(playerList.get(poss).getPlayers());
            three.addAll(playerList.get(poss).getPlayers());
        }

        if (playerMovesX.contains(currentPlayerList)) {
            int poss = playerMovesX.indexOf(currentPlayerList);
            listOfKukri.addAll(playerMovesX.get(poss).getPlayers());
            two.addAll(playerMovesX.get(poss).getPlayers());
        }

        if (bottomGroups.contains(currentPlayerList)) {
            int poss = bottomGroups.indexOf(currentPlayerList);
            listOfKukri.addAll(bottomGroups.get(poss).getPlayers());
            four.addAll(bottomGroups.get(poss).getPlayers());
        }

        if (leftGroups.contains(currentPlayerList)) {
            int poss = leftGroups.indexOf(currentPlayerList);
            listOfKukri.addAll(leftGroups.get(poss).getPlayers());
            one.addAll(leftGroups.get(poss).getPlayers());
        }

        log("List Of Kukri :::::::::::::::   team : " + team + " " + "currentPos : " + position + " lisOfKukri : " + listOfKukri.toString());
        log("List Of Kukri :::::::::::::::  One Player Path" + (leftGroups.toString()));

        // Two to five tokens get a hand-tuned layout each. More than five are spread by group
        // instead. A count of zero changes nothing.
        if (listOfKukri.size() > 1) {
            if (listOfKukri.size() == 2) {
                Button aa = playerButtons[listOfKukri.get(0)];
                Button bb = playerButtons[listOfKukri.get(1)];

                // Clearing a running view animation stops it from drawing the token away from the
                // X/Y set below.
                if (aa.getAnimation() != null)
                    aa.clearAnimation();

                if (bb.getAnimation() != null)
                    bb.clearAnimation();

                PathNode one_kukri_position = getTokenByViewId(listOfKukri.get(0));
                PathNode two_kukri_position = getTokenByViewId(listOfKukri.get(1));

                // With the defaults 40x70, 40/1.4 = 28.57 truncates to 28 and 70/1.4 = 50, so each
                // token is 28x50.
                int _w = (int) (tokenWidth / 1.4f);
                int _h = (int) (tokenHeight / 1.4f);

                FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) aa.getLayoutParams();
                aa_p.width = _w;
                aa_p.height = _h;
                aa.setLayoutParams(aa_p);
                // A null node leaves the token resized but not moved.
                if (one_kukri_position != null) {
                    // With defaults the first token moves right by 40/2.4 ≈ 16.7 and down by
                    // 70/3.5 = 20. The second moves left by 40/7 ≈ 5.7 at the same height, so the
                    // two sit side by side.
                    aa.setX(one_kukri_position.getX() + tokenWidth / 2.4f);
                    aa.setY(one_kukri_position.getY() + tokenHeight / 3.5f);
                }

                try {
                    log("SET XY :::::::: 11 :: " + (one_kukri_position.getX() + tokenWidth / 3) + " " + (one_kukri_position.getY() + tokenHeight / 3.5f));
                    log("SET XY (AFTER):::::::: 11 :: " + aa.getX() + " " + aa.getY());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                FrameLayout.LayoutParams bb_p = (FrameLayout.LayoutParams) bb.getLayoutParams();
                bb_p.width = _w;
                bb_p.height = _h;
                bb.setLayoutParams(bb_p);
                if (two_kukri_position != null) {
                    bb.setX(two_kukri_position.getX() - tokenWidth / 7f);
                    bb.setY(two_kukri_position.getY() + tokenHeight / 3.5f);

                    log("SET XY :::::::: 22 :: " + (two_kukri_position.getX() - tokenWidth / 7) + " " + (two_kukri_position.getY() + tokenHeight / 3.5f));
                }
                log("SET XY (AFTER):::::::: 22 :: " + bb.getX() + " " + bb.getY());

                // The later bringToFront call ends on top, so the last token in listOfKukri is
                // drawn over the others.
                aa.bringToFront();
                bb.bringToFront();

            } else if (listOfKukri.size() == 3) {
                Button aa = playerButtons[listOfKukri.get(0)];
                Button bb = playerButtons[listOfKukri.get(1)];
                Button cc = playerButtons[listOfKukri.get(2)];

                PathNode one_kukri_position = getTokenByViewId(listOfKukri.get(0));
                PathNode two_kukri_position = getTokenByViewId(listOfKukri.get(1));
                PathNode three_kukri_position = getTokenByViewId(listOfKukri.get(2));

                if (aa.getAnimation() != null)
                    aa.clearAnimation();

                if (bb.getAnimation() != null)
                    bb.clearAnimation();

                if (cc.getAnimation() != null)
                    cc.clearAnimation();

                log("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + tokenWidth / 1.5f + " " + tokenHeight / 1.5f);

                int _w = (int) (tokenWidth / 1.4f);
                int _h = (int) (tokenHeight / 1.4f);

                FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) aa.getLayoutParams();
                aa_p.width = _w;
                aa_p.height = _h;
                aa.setLayoutParams(aa_p);
                if (one_kukri_position != null) {
                    // tokenWidth / 3 is integer division: 40 / 3 gives 13, not 13.33. The same
                    // truncation applies wherever an int is divided by an int literal below.
                    aa.setX(one_kukri_position.getX() + tokenWidth / 3);
                    aa.setY(one_kukri_position.getY() + tokenHeight / 5.5f);
                }

                FrameLayout.LayoutParams bb_p = (FrameLayout.LayoutParams) bb.getLayoutParams();
                bb_p.width = _w;
                bb_p.height = _h;
                bb.setLayoutParams(bb_p);
                if (two_kukri_position != null) {
                    bb.setX(two_kukri_position.getX() - tokenWidth / 7);
                    bb.setY(two_kukri_position.getY() + tokenHeight / 5.5f);
                }

                FrameLayout.LayoutParams cc_p = (FrameLayout.LayoutParams) cc.getLayoutParams();
                cc_p.width = _w;
                cc_p.height = _h;
                cc.setLayoutParams(cc_p);
                if (three_kukri_position != null) {
                    // The third token is placed lower (70/2.5 = 28) under the first two, forming a
                    // triangle.
                    cc.setX(three_kukri_position.getX() + tokenWidth / 10);
                    cc.setY(three_kukri_position.getY() + tokenHeight / 2.5f);
                }

                aa.bringToFront();
                bb.bringToFront();
                cc.bringToFront();

            } else if (listOfKukri.size() == 4) {

                Button aa = playerButtons[listOfKukri.get(0)];
                Button bb = playerButtons[listOfKukri.get(1)];
                Button cc = playerButtons[listOfKukri.get(2)];
                Button dd = playerButtons[listOfKukri.get(3)];

                PathNode one_kukri_position = getTokenByViewId(listOfKukri.get(0));
                PathNode two_kukri_position = getTokenByViewId(listOfKukri.get(1));
                PathNode three_kukri_position = getTokenByViewId(listOfKukri.get(2));
                PathNode four_kukri_position = getTokenByViewId(listOfKukri.get(3));

                if (aa.getAnimation() != null)
                    aa.clearAnimation();

                if (bb.getAnimation() != null)
                    bb.clearAnimation();

                if (cc.getAnimation() != null)
                    cc.clearAnimation();

                log("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + tokenWidth / 1.5f + " " + tokenHeight / 1.5f);

                // Four or more tokens shrink further: 40/1.6 = 25 and 70/1.6 = 43.75 truncates to
                // 43.
                int _w = (int) (tokenWidth / 1.6f);
                int _h = (int) (tokenHeight / 1.6f);

                FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) aa.getLayoutParams();
                aa_p.width = _w;
                aa_p.height = _h;
                aa.setLayoutParams(aa_p);
                if (one_kukri_position != null) {
                    aa.setX(one_kukri_position.getX() + tokenWidth / 8.5f);
                    // 70 / 4 is integer division and gives 17.
                    aa.setY(one_kukri_position.getY() + tokenHeight / 4);
                }

                FrameLayout.LayoutParams bb_p = (FrameLayout.LayoutParams) bb.getLayoutParams();
                bb_p.width = _w;
                bb_p.height = _h;
                bb.setLayoutParams(bb_p);
                if (two_kukri_position != null) {
                    bb.setX(two_kukri_position.getX() + tokenWidth / 2.5f);
                    bb.setY(two_kukri_position.getY() + tokenHeight / 3f);
                }

                FrameLayout.LayoutParams cc_p = (FrameLayout.LayoutParams) cc.getLayoutParams();
                cc_p.width = _w;
                cc_p.height = _h;
                cc.setLayoutParams(cc_p);
                if (three_kukri_position != null) {
                    cc.setX(three_kukri_position.getX() - tokenWidth / 7);
                    cc.setY(three_kukri_position.getY() + tokenHeight / 3f);
                }

                FrameLayout.LayoutParams dd_p = (FrameLayout.LayoutParams) dd.getLayoutParams();
                dd_p.width = _w;
                dd_p.height = _h;
                dd.setLayoutParams(dd_p);
                if (four_kukri_position != null) {
                    dd.setX(four_kukri_position.getX() + tokenWidth / 9);
                    dd.setY(four_kukri_position.getY() + tokenHeight / 2);
                }

                aa.bringToFront();
                bb.bringToFront();
                cc.bringToFront();
                dd.bringToFront();
            } else if (listOfKukri.size() == 5) {

                Button aa = playerButtons[listOfKukri.get(0)];
                Button bb = playerButtons[listOfKukri.get(1)];
                Button cc = playerButtons[listOfKukri.get(2)];
                Button dd = playerButtons[listOfKukri.get(3)];
                Button ee = playerButtons[listOfKukri.get(4)];

                PathNode one_kukri_position = getTokenByViewId(listOfKukri.get(0));
                PathNode two_kukri_position = getTokenByViewId(listOfKukri.get(1));
                PathNode three_kukri_position = getTokenByViewId(listOfKukri.get(2));
                PathNode four_kukri_position = getTokenByViewId(listOfKukri.get(3));
                PathNode five_kukri_position = getTokenByViewId(listOfKukri.get(4));

                if (aa.getAnimation() != null)
                    aa.clearAnimation();

                if (bb.getAnimation() != null)
                    bb.clearAnimation();

                if (cc.getAnimation() != null)
                    cc.clearAnimation();

                if (dd.getAnimation() != null)
                    dd.clearAnimation();

                if (ee.getAnimation() != null)
                    ee.clearAnimation();

                log("AAA ALL KUKRI FOR 5  ::::: " + listOfKukri.toString());
                log("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + tokenWidth / 1.5f + " " + tokenHeight / 1.5f);

                int _w = (int) (tokenWidth / 1.6f);
                int _h = (int) (tokenHeight / 1.6f);

                FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) aa.getLayoutParams();
                aa_p.width = _w;
                aa_p.height = _h;
                aa.setLayoutParams(aa_p);
                if (one_kukri_position != null) {
                    aa.setX(one_kukri_position.getX() + tokenWidth / 8.5f);
                    aa.setY(one_kukri_position.getY() + tokenHeight / 4);
                }

                FrameLayout.LayoutParams bb_p = (FrameLayout.LayoutParams) bb.getLayoutParams();
                bb_p.width = _w;
                bb_p.height = _h;
                bb.setLayoutParams(bb_p);
                if (two_kukri_position != null) {
                    bb.setX(two_kukri_position.getX() + tokenWidth / 2.5f);
                    bb.setY(two_kukri_position.getY() + tokenHeight / 3f);
                }

                FrameLayout.LayoutParams cc_p = (FrameLayout.LayoutParams) cc.getLayoutParams();
                cc_p.width = _w;
                cc_p.height = _h;
                cc.setLayoutParams(cc_p);
                if (three_kukri_position != null) {
                    cc.setX(three_kukri_position.getX() - tokenWidth / 7);
                    cc.setY(three_kukri_position.getY() + tokenHeight / 3f);
                }

                // ee is laid out before dd here, but drawing order is still set by the
                // bringToFront sequence below, so ee ends on top.
                FrameLayout.LayoutParams ee_p = (FrameLayout.LayoutParams) ee.getLayoutParams();
                ee_p.width = _w;
                ee_p.height = _h;
                ee.setLayoutParams(ee_p);
                if (five_kukri_position != null) {
                    ee.setX(five_kukri_position.getX() + tokenWidth / 9);
                    ee.setY(five_kukri_position.getY() + tokenHeight / 2);
                }

                FrameLayout.LayoutParams dd_p = (FrameLayout.LayoutParams) dd.getLayoutParams();
                dd_p.width = _w;
                dd_p.height = _h;
                dd.setLayoutParams(dd_p);
                if (four_kukri_position != null) {
                    dd.setX(four_kukri_position.getX() + tokenWidth / 7);
                    dd.setY(four_kukri_position.getY() + tokenHeight / 2.8f);
                }

                aa.bringToFront();
                bb.bringToFront();
                cc.bringToFront();
                dd.bringToFront();
                ee.bringToFront();
            } else if (listOfKukri.size() > 5) {

                // SIMILAR COLOR KOOKRY ON THE SAME POSITION

                int available_count = 0;
                // Each group holds the tokens of one path, so all tokens in a group share one
                // offset and stack exactly on each other. Only the groups are spread apart.
                boolean one_available = false, two_available = false, three_available = false, four_available = false;
                if (one.size() > 0) {
                    one_available = true;
                    available_count++;
                }

                if (two.size() > 0) {
                    two_available = true;
                    available_count++;
                }

                if (three.size() > 0) {
                    three_available = true;
                    available_count++;
                }

                if (four.size() > 0) {
                    four_available = true;
                    available_count++;
                }

                log("AAAA SAME COLOR KOOKRY SETTING ::::: " + available_count + " one : " + one.toString() + " three : " + three.toString() + " two : " + two.toString() + " green " + four.toString());

                // IF ALL KOOKRY ARE OF ONE COLOR THEN IGNORE
                if (available_count >= 2) {
                    // Indexed by available_count - 2: two and three groups use 1.4, four groups
                    // use 1.6. The guard above keeps the index in 0..2.
                    float[] fixed_widths = {1.4f, 1.4f, 1.6f};
                    int pos_counter = 0;
                    // Entries are divisors {x, y} applied to tokenWidth and tokenHeight. A
                    // negative x shifts left. For example, 40 / -7 ≈ -5.7 and 70 / 2 = 35.
                    float[][][] fixed_positions =
                            {
                                    // For Two Colors
                                    {
                                            {3f, 3.5f},
                                            {-7f, 3.5f},
                                    },

                                    // For Three Colors
                                    {
                                            {3f, 5.5f},
                                            {10f, 2.5f},
                                            {-7f, 5.5f},
                                    },

                                    // For Four Colors
                                    {
                                            {2f, 3f},
                                            {8.5f, 2f},
                                            {-7f, 3f},
                                            {9f, 5f},
                                    }

                            };

                    // four is checked first, so when present it always takes slot 0. That is why
                    // index 0 is written directly.
                    if (four_available) {
                        for (int nn = 0; nn < four.size(); nn++) {
                            Button ck = playerButtons[four.get(nn)];

                            if (ck.getAnimation() != null)
                                ck.clearAnimation();

                            PathNode current_position = getTokenByViewId(four.get(nn));
                            int _w = (int) (tokenWidth / fixed_widths[available_count - 2]);
                            int _h = (int) (tokenHeight / fixed_widths[available_count - 2]);

                            FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) ck.getLayoutParams();
                            aa_p.width = _w;
                            aa_p.height = _h;
                            ck.setLayoutParams(aa_p);

                            if (current_position != null) {
                                ck.setX(current_position.getX() + tokenWidth / fixed_positions[available_count - 2][0][0]);
                                ck.setY(current_position.getY() + tokenHeight / fixed_positions[available_count - 2][0][1]);
                            }
                            ck.bringToFront();
                        }

                        pos_counter++;
                    }

                    // An empty group does not advance pos_counter, so present groups take
                    // consecutive slots. For example, with only one and three present, one takes
                    // slot 0 and three takes slot 1.
                    if (one_available) {
                        for (int nn = 0; nn < one.size(); nn++) {
                            Button ck = playerButtons[one.get(nn)];

                            if (ck.getAnimation() != null)
                                ck.clearAnimation();

                            PathNode current_position = getTokenByViewId(one.get(nn));
                            int _w = (int) (tokenWidth / fixed_widths[available_count - 2]);
                            int _h = (int) (tokenHeight / fixed_widths[available_count - 2]);

                            FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) ck.getLayoutParams();
                            aa_p.width = _w;
                            aa_p.height = _h;
                            ck.setLayoutParams(aa_p);

                            if (current_position != null) {
                                ck.setX(current_position.getX() + tokenWidth / fixed_positions[available_count - 2][pos_counter][0]);
                                ck.setY(current_position.getY() + tokenHeight / fixed_positions[available_count - 2][pos_counter][1]);
                            }
                            ck.bringToFront();
                        }

                        pos_counter++;
                    }

                    if (two_available) {

                        for (int nn = 0; nn < two.size(); nn++) {
                            Button ck = playerButtons[two.get(nn)];

                            if (ck.getAnimation() != null)
                                ck.clearAnimation();

                            PathNode current_position = getTokenByViewId(two.get(nn));
                            int _w = (int) (tokenWidth / fixed_widths[available_count - 2]);
                            int _h = (int) (tokenHeight / fixed_widths[available_count - 2]);

                            FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) ck.getLayoutParams();
                            aa_p.width = _w;
                            aa_p.height = _h;
                            ck.setLayoutParams(aa_p);

                            if (current_position != null) {

                                ck.setX(current_position.getX() + tokenWidth / fixed_positions[available_count - 2][pos_counter][0]);
                                ck.setY(current_position.getY() + tokenHeight / fixed_positions[available_count - 2][pos_counter][1]);
                            }
                            ck.bringToFront();
                        }

                        pos_counter++;
                    }

                    // three is the last group, so it does not advance pos_counter.
                    if (three_available) {
                        for (int nn = 0; nn < three.size(); nn++) {
                            Button ck = playerButtons[three.get(nn)];

                            if (ck.getAnimation() != null)
                                ck.clearAnimation();

                            PathNode current_position = getTokenByViewId(three.get(nn));
                            int _w = (int) (tokenWidth / fixed_widths[available_count - 2]);
                            int _h = (int) (tokenHeight / fixed_widths[available_count - 2]);

                            FrameLayout.LayoutParams aa_p = (FrameLayout.LayoutParams) ck.getLayoutParams();
                            aa_p.width = _w;
                            aa_p.height = _h;
                            ck.setLayoutParams(aa_p);

                            if (current_position != null) {

                                ck.setX(current_position.getX() + tokenWidth / fixed_positions[available_count - 2][pos_counter][0]);
                                ck.setY(current_position.getY() + tokenHeight / fixed_positions[available_count - 2][pos_counter][1]);
                            }

                            ck.bringToFront();
                        }
                    }
                    // Redraws the board after the group layout. If every token belongs to a single
                    // group, nothing is moved or redrawn.
                    boardLayout4.invalidate();
                }

            }
        } else if (listOfKukri.size() == 1 && isResizeOnlyOneKukri) {

            Button tkn = playerButtons[listOfKukri.get(0)];
            PathNode current_node = getTokenByViewId(listOfKukri.get(0));

            if (tkn.getAnimation() != null)
                tkn.clearAnimation();

            FrameLayout.LayoutParams aa = (FrameLayout.LayoutParams) tkn.getLayoutParams();
            // Restores full size and the node's exact X/Y, with no offset.
            aa.width = tokenWidth;
            aa.height = tokenHeight;
            tkn.setLayoutParams(aa);

            if (current_node != null) {
                tkn.setX(current_node.getX());
                tkn.setY(current_node.getY());
            }
        }

        log("AAA List Of kukri at current place => " + listOfKukri.toString());
    }

}
