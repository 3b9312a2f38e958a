/*
 * Checks where token buttons sit on the game board and spreads out tokens that share one path cell
 * so that none hides another. isKukriOffBoardAfterMove finds a token's on-screen position and
 * tests it against boardBounds. setMoreKukriAtSamePlace uses a team code to look up a PathNode in
 * one of four path lists, gathers the token ids on that node from every list that holds it, and
 * then resizes and offsets the matching buttons. Both methods share the buttons array, which is
 * indexed by token id, and the base tokenWidth and tokenHeight. Because they change views, they
 * belong on the Android main thread.
 */
package in.cyritro.core;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;

import unnamed.ConnectingDialog;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PathNode;
import unnamed.PlayerSeat;

/**
 * Screen class whose fields hold the board views, the four path lists and the token geometry that
 * the two methods below read and change.
 */
@Instrumented
public class PlayingScreenNinja
        extends GamePlaySuperActivity
        implements View.OnClickListener, GameEventListener
{
    public TextView titleText;
    public TextView subtitleText;
    public TextView infoText;
    public LottieAnimationView lottieView;
    public ConnectingDialog  boardHelper;
    public FrameLayout boardFrame2;
    /**
     * Compared with coordinates from getLocationOnScreen, so it must be in screen coordinates. If
     * it is null, the check throws, and the exception is logged and reported as on board.
     */
    public  Rect boardBounds;
    /**
     * setMoreKukriAtSamePlace picks one of these lists by team code (100, 200, 400, 300 in field
     * order). It then searches all four for the same node, so one node may sit in more than one
     * list.
     */
    public ArrayList<PathNode> topPlayers, fourPathNodes, bottomPlayers, bottomPath;
    /**
     * Indexed directly by the ids that PathNode.getPlayers returns, so those ids must lie in 0 to
     * 16, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public final Button[] buttons = new Button[17];
    public int boardSize = 104, boardHeight = 104;
    public int bottomSeat1TopMargin = 150;
    /**
     * Full-size token dimensions used for layout params. Grouped tokens are shrunk by dividing
     * these, for example 40 / 1.4f gives 28 and 70 / 1.4f gives 50.
     */
    public int tokenWidth = 40, tokenHeight = 70;
    public int lastSelectedIndex = -1;
    /**
     * Reused buffer that getLocationOnScreen fills, so no array is allocated per check. Because it
     * is shared, concurrent calls would overwrite each other's values.
     */
    public int[] touchCoordinates = new int[2];


    // true when the kukri is hidden or its on-screen location lies outside the board
    public final boolean isKukriOffBoardAfterMove(PlayerSeat targetPlayer, Button btn) {
        // The whole check is wrapped so that any exception is logged and treated as "on board"
        // (false) rather than crashing the screen.
        try {
            // A token that has reached home never counts as off board, whatever its view state or
            // position.
            if (targetPlayer.isReachHome())
                return false;

            // Both INVISIBLE and GONE count as off board before any position is measured.
            if (btn.getVisibility() != View.VISIBLE) {
                return true;
            }

            // Writes the button's top-left corner into touchCoordinates. Only that corner is
            // tested, so a token that overhangs the edge while its corner stays inside still
            // counts as on board.
            btn.getLocationOnScreen(touchCoordinates);
            // Rect.contains includes the left and top edges and excludes the right and bottom
            // ones, so a corner exactly on boardBounds.right is outside.
            if (!boardBounds.contains(touchCoordinates[0], touchCoordinates[1])) {

                ErrorLogger.log("Kukri id(" + targetPlayer.getId() + ") out of board bounds");

                return true;
            }
            return false;
        } catch (Exception e){
            ErrorLogger.logException(e);
            return false;
        }
    }


    /**
     * Collects every token id on the node at currentPos and lays the buttons out by count. Two to
     * five tokens get fixed per-token slots, more than five are laid out by source list, and one
     * token is restored to full size only when isResizeOnlyOneKukri is true. With no tokens, only
     * logging happens.
     */
    public final void setMoreKukriAtSamePlace(int team, int currentPos, boolean isResizeOnlyOneKukri){
        debugLog("AAA setMoreKukriAtSamePlace " + team + " " + currentPos + " isResizeOnlyOneKukri " + isResizeOnlyOneKukri);
        // lisOfKukri holds all ids on the node. The four other lists keep the same ids split by
        // the path list they came from, and only the branch for more than five tokens reads them.
        ArrayList<Integer> lisOfKukri = new ArrayList<Integer>();
        ArrayList<Integer> threeColoredKukri = new ArrayList<Integer>();
        ArrayList<Integer> YellowColoredKukri = new ArrayList<Integer>();
        ArrayList<Integer> greenColoredKukri = new ArrayList<Integer>();
        ArrayList<Integer> fourColoredKukri = new ArrayList<Integer>();

        PathNode tempNode = null;

        // Any code other than 100, 200, 300 or 400 leaves tempNode null, so the contains checks
        // below match only a null element. currentPos must be a valid index of the chosen list, or
        // get throws IndexOutOfBoundsException, which is not caught here.
        if(team == 100){
            tempNode = topPlayers.get(currentPos);
        } else if(team == 200){
            tempNode = fourPathNodes.get(currentPos);
        } else if(team == 400){
            tempNode = bottomPlayers.get(currentPos);
        } else if(team == 300){
            tempNode = bottomPath.get(currentPos);
        }

        // contains and indexOf use equals and return the first equal node. Ids are appended from
        // every list that holds the node, with no de-duplication, so an id present in two lists is
        // counted twice.
        if(topPlayers.contains(tempNode)){
            int index = topPlayers.indexOf(tempNode);
            lisOfKukri.addAll(topPlayers.get(index).getPlayers());
            threeColoredKukri.addAll(topPlayers.get(index).getPlayers());
        }

        if(bottomPlayers.contains(tempNode)){
            int index = bottomPlayers.indexOf(tempNode);
            lisOfKukri.addAll(bottomPlayers.get(index).getPlayers());
            fourColoredKukri.addAll(bottomPlayers.get(index).getPlayers());
        }

        if(fourPathNodes.contains(tempNode)){
            int index = fourPathNodes.indexOf(tempNode);
            lisOfKukri.addAll(fourPathNodes.get(index).getPlayers());
            greenColoredKukri.addAll(fourPathNodes.get(index).getPlayers());
        }

        if(bottomPath.contains(tempNode)){
            int index = bottomPath.indexOf(tempNode);
            lisOfKukri.addAll(bottomPath.get(index).getPlayers());
            YellowColoredKukri.addAll(bottomPath.get(index).getPlayers());
        }


        debugLog("List Of Kukri :::::::::::::::   team : " + team + " currentPos : " + currentPos + " lisOfKukri : " + lisOfKukri.toString());
        debugLog("List Of Kukri :::::::::::::::  One Player Path" + bottomPath.toString());

        // Branches on the total count. Sizes 2 to 5 place each button in its own slot, larger
        // counts group by list, 1 restores full size, and 0 does nothing.
        if(lisOfKukri.size() > 1){
            if(lisOfKukri.size() == 2){
                Button btn1 = buttons[lisOfKukri.get(0)];
                Button btn2 = buttons[lisOfKukri.get(1)];

                // Clears a running view animation so that its transformation does not keep drawing
                // the button somewhere other than the new X and Y.
                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                if(btn2.getAnimation() != null){
                    btn2.clearAnimation();
                }

                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));
                PathNode targetPlayer2 = findPlayerById(lisOfKukri.get(1));

                // With the defaults, (int)(40 / 1.4f) is 28 and (int)(70 / 1.4f) is 50.
                int width = (int) (tokenWidth / 1.4f),
                        height = (int) (tokenHeight / 1.4f);

                // The cast requires FrameLayout params. Setting them back makes the view request a
                // layout with the new size.
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) btn1.getLayoutParams();
                params1.width = width;
                params1.height = height;
                btn1.setLayoutParams(params1);

                if (targetPlayer1 != null) {
                    // With the defaults, btn1 moves 16.67 right and 20 down, and btn2 moves 5.71
                    // left and 20 down, so the two sit side by side on the node.
                    btn1.setX(targetPlayer1.getX() + tokenWidth / 2.4f);
                    btn1.setY(targetPlayer1.getY() + tokenHeight / 3.5f);
                }

                // Diagnostic logging only. The try keeps a null targetPlayer1 from throwing here.
                try{
                    debugLog("SET XY :::::::: 11 :: " + (targetPlayer1.getX() + tokenWidth / 3) + " " + (targetPlayer1.getY() + tokenHeight / 3.5f));
                    debugLog("SET XY (AFTER):::::::: 11 :: " + btn1.getX() + " " + btn1.getY());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) btn2.getLayoutParams();
                params2.width = width;
                params2.height = height;
                btn2.setLayoutParams(params2);

                if (targetPlayer2 != null) {

                    btn2.setX(targetPlayer2.getX() - tokenWidth / 7f);
                    btn2.setY(targetPlayer2.getY() + tokenHeight / 3.5f);

                    debugLog("SET XY :::::::: 22 :: " + (targetPlayer2.getX() - tokenWidth / 7) + " " + (targetPlayer2.getY() + tokenHeight / 3.5f));
                }

                debugLog("SET XY (AFTER):::::::: 22 :: " + btn2.getX() + " " + btn2.getY());
                // Each bringToFront puts its button above its siblings, so the last call (btn2)
                // draws on top.
                btn1.bringToFront();
                btn2.bringToFront();
            }
            else if(lisOfKukri.size() == 3){
                Button btn1 = buttons[lisOfKukri.get(0)];
                Button btn2 = buttons[lisOfKukri.get(1)];
                Button btn3 = buttons[lisOfKukri.get(2)];

                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));
                PathNode targetPlayer2 = findPlayerById(lisOfKukri.get(1));
                PathNode targetPlayer3 = findPlayerById(lisOfKukri.get(2));


                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                if(btn2.getAnimation() != null){
                    btn2.clearAnimation();
                }

                if(btn3.getAnimation() != null){
                    btn3.clearAnimation();
                }

                int width, height;

                debugLog("AAA setMoreKukriAtSamePlace size of kukri " + lisOfKukri.size() + " " + (tokenWidth / 1.5f) + " " + (tokenHeight / 1.5f));
                width = (int) (tokenWidth / 1.4f);
                height = (int) (tokenHeight / 1.4f);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                params1.width = width;
                params1.height = height;
                btn1.setLayoutParams(params1);
                if(targetPlayer1 != null){
                    btn1.setX(targetPlayer1.getX() + tokenWidth / 3);
                    btn1.setY(targetPlayer1.getY() + tokenHeight / 5.5f);
                }

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)btn2.getLayoutParams();
                params2.width = width;
                params2.height = height;
                btn2.setLayoutParams(params2);
                if(targetPlayer2 != null) {
                    btn2.setX(targetPlayer2.getX() - tokenWidth / 7);
                    btn2.setY(targetPlayer2.getY() + tokenHeight / 5.5f);
                }

                FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)btn3.getLayoutParams();
                params3.width = width;
                params3.height = height;
                btn3.setLayoutParams(params3);
                if(targetPlayer3 != null) {
                    btn3.setX(targetPlayer3.getX() + tokenWidth / 10);
                    btn3.setY(targetPlayer3.getY() + tokenHeight / 2.5f);
                }
                btn1.bringToFront();
                btn2.bringToFront();
                btn3.bringToFront();
            }
            else if(lisOfKukri.size() == 4){

                Button btn1 = buttons[lisOfKukri.get(0)];
                Button btn2 = buttons[lisOfKukri.get(1)];
                Button btn3 = buttons[lisOfKukri.get(2)];
                Button btn4 = buttons[lisOfKukri.get(3)];

                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));
                PathNode targetPlayer2 = findPlayerById(lisOfKukri.get(1));
                PathNode targetPlayer3 = findPlayerById(lisOfKukri.get(2));
                PathNode targetPlayer4 = findPlayerById(lisOfKukri.get(3));


                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                if(btn2.getAnimation() != null){
                    btn2.clearAnimation();
                }

                if(btn3.getAnimation() != null){
                    btn3.clearAnimation();
                }

                int width, height;

                debugLog("AAA setMoreKukriAtSamePlace size of kukri " + lisOfKukri.size() + " " + (tokenWidth / 1.5f) + " " + (tokenHeight / 1.5f));
                width = (int) (tokenWidth / 1.6f);
                height = (int) (tokenHeight / 1.6f);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                params1.width = width;
                params1.height = height;
                btn1.setLayoutParams(params1);
                if(targetPlayer1 != null){
                    // tokenHeight / 4 is integer division (17). The slots are btn1 (+4.71, +17),
                    // btn2 (+16, +23.33), btn3 (-5, +23.33) and btn4 (+4, +35), which forms a
                    // diamond.
                    btn1.setX(targetPlayer1.getX() + tokenWidth / 8.5f);
                    btn1.setY(targetPlayer1.getY() + tokenHeight / 4);
                }

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)btn2.getLayoutParams();
                params2.width = width;
                params2.height = height;
                btn2.setLayoutParams(params2);
                if(targetPlayer2 != null) {
                    btn2.setX(targetPlayer2.getX() + tokenWidth / 2.5f);
                    btn2.setY(targetPlayer2.getY()  + tokenHeight / 3.0f);
                }

                FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)btn3.getLayoutParams();
                params3.width = width;
                params3.height = height;
                btn3.setLayoutParams(params3);
                if(targetPlayer3 != null) {
                    btn3.setX(targetPlayer3.getX() - tokenWidth / 7);
                    btn3.setY(targetPlayer3.getY() + tokenHeight / 3.0f);
                }

                FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams)btn4.getLayoutParams();
                params4.width = width;
                params4.height = height;
                btn4.setLayoutParams(params4);
                if(targetPlayer4 != null){
                    btn4.setX(targetPlayer4.getX() + tokenWidth / 9);
                    btn4.setY(targetPlayer4.getY() + tokenHeight / 2);
                }


                btn1.bringToFront();
                btn2.bringToFront();
                btn3.bringToFront();
                btn4.bringToFront();
            }
            else if(lisOfKukri.size() == 5){

                Button btn1 = buttons[lisOfKukri.get(0)];
                Button btn2 = buttons[lisOfKukri.get(1)];
                Button btn3 = buttons[lisOfKukri.get(2)];
                Button btn4 = buttons[lisOfKukri.get(3)];
                Button btn5 = buttons[lisOfKukri.get(4)];

                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));
                PathNode targetPlayer2 = findPlayerById(lisOfKukri.get(1));
                PathNode targetPlayer3 = findPlayerById(lisOfKukri.get(2));
                PathNode targetPlayer4 = findPlayerById(lisOfKukri.get(3));
                PathNode targetPlayer5 = findPlayerById(lisOfKukri.get(4));

                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                if(btn2.getAnimation() != null){
                    btn2.clearAnimation();
                }

                if(btn3.getAnimation() != null){
                    btn3.clearAnimation();
                }

                if(btn4.getAnimation() != null){
                    btn4.clearAnimation();
                }

                if(btn5.getAnimation() != null){
                    btn5.clearAnimation();
                }

                debugLog("AAA ALL KUKRI FOR 5  ::::: " + lisOfKukri.toString());


                int width, height;
                debugLog("AAA setMoreKukriAtSamePlace size of kukri " + lisOfKukri.size() + " " + (tokenWidth / 1.5f) + " " + (tokenHeight / 1.5f));

                width = (int) (tokenWidth / 1.6f);
                height = (int) (tokenHeight / 1.6f);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                params1.width = width;
                params1.height = height;
                btn1.setLayoutParams(params1);
                if(targetPlayer1 != null){
                    btn1.setX( targetPlayer1.getX() + tokenWidth / 8.5f);
                    btn1.setY(targetPlayer1.getY() + tokenHeight / 4);
                }

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)btn2.getLayoutParams();
                params2.width = width;
                params2.height = height;
                btn2.setLayoutParams(params2);
                if(targetPlayer2 != null) {
                    btn2.setX(targetPlayer2.getX() + tokenWidth / 2.5f);
                    btn2.setY(targetPlayer2.getY()  + tokenHeight / 3.0f);
                }

                FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)btn3.getLayoutParams();
                params3.width = width;
                params3.height = height;
                btn3.setLayoutParams(params3);
                if(targetPlayer3 != null) {
                    btn3.setX(targetPlayer3.getX() - tokenWidth / 7);
                    btn3.setY(targetPlayer3.getY()  + tokenHeight / 3.0f);
                }


                // btn5's params are set before btn4's. Each button's size and position come only
                // from its own params and node, so this order does not change the result.
                FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams)btn5.getLayoutParams();
                params5.width = width;
                params5.height = height;
                btn5.setLayoutParams(params5);
                if(targetPlayer5 != null) {
                    btn5.setX(targetPlayer5.getX() + tokenWidth / 9);
                    btn5.setY(targetPlayer5.getY() + tokenHeight / 2);
                }

                FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams)btn4.getLayoutParams();
                params4.width = width;
                params4.height = height;
                btn4.setLayoutParams(params4);
                if(targetPlayer4 != null) {
                    btn4.setX(targetPlayer4.getX() + tokenWidth / 7);
                    btn4.setY(targetPlayer4.getY() + tokenHeight / 2.8f);
                }


                btn1.bringToFront();
                btn2.bringToFront();
                btn3.bringToFront();
                btn4.bringToFront();
                btn5.bringToFront();
            }
            else if(lisOfKukri.size() > 5){


                //On same place having Ninja of different color //


                int colorCount = 0;
                boolean isYellowColoredKookryPresentOnSameTile = false;
                boolean isGreenColoredKookryPresentOnSameTile = false;
                boolean isFourColoredKookryPresentOnSameTile = false;
                boolean isThreeColoredKookryPresentOnSameTile = false;

                // colorCount is the number of non-empty source groups, from 1 to 4.
                if (YellowColoredKukri.size() > 0) {
                    colorCount++;
                    isYellowColoredKookryPresentOnSameTile = true;
                }
                if (fourColoredKukri.size() > 0) {
                    colorCount++;
                    isFourColoredKookryPresentOnSameTile = true;
                }

                if (greenColoredKukri.size() > 0) {
                    colorCount++;
                    isGreenColoredKookryPresentOnSameTile = true;
                }
                if (threeColoredKukri.size() > 0) {
                    colorCount++;
                    isThreeColoredKookryPresentOnSameTile = true;
                }

                debugLog("AAAA SAME COLOR KOOKRY SETTING ::::: " + colorCount + " one : " + YellowColoredKukri.toString() + " three : " + threeColoredKukri.toString() + " two : " + fourColoredKukri.toString() + " green " + greenColoredKukri.toString());

                // When all ids come from a single list, colorCount is 1, and no button is moved,
                // resized or redrawn by this branch.
                if (colorCount >= 2) {
                    int width, height;
                    // Indexed by colorCount - 2, so two or three groups use 1.4f (28x50) and four
                    // groups use 1.6f (25x43).
                    float[] widthDivider = new float[]{1.4f,1.4f,1.6f}; // divider based on total color count
                    // Each row holds one {xDivisor, yDivisor} pair per group slot. A negative
                    // divisor shifts the token left, so {-7, 3.5f} gives x - 5.71 and y + 20.
                    float[][][] x_yMargins = new float[][][]{

                            {{3,3.5f},{-7,3.5f}},

                            {{3,5.5f},{10,2.5f},{-7,5.5f}},

                            {{2,3},{8.5f,2},{-7,3},{9,5}}};

                    int divdierIndex = colorCount - 2;
                    // marginIndex advances once after each present group, in the fixed order
                    // green, yellow, four, three. For example, if only the yellow and three groups
                    // are present, yellow takes slot 0 (+13.33, +20) and three takes slot 1
                    // (-5.71, +20).
                    int marginIndex = 0;

                    if (isGreenColoredKookryPresentOnSameTile) {
                        // All tokens in one group share the same size and offset, so they stack
                        // exactly on one another, and the one brought to front last shows on top.
                        for( int i = 0 ; i< greenColoredKukri.size() ; i++ ) {
                            Button btn5 = buttons[greenColoredKukri.get(i)];
                            if (btn5.getAnimation() != null) {
                                btn5.clearAnimation();
                            }

                            PathNode targetPlayer5 = findPlayerById(greenColoredKukri.get(i));

                            width = (int) (tokenWidth / widthDivider[divdierIndex]);
                            height = (int) (tokenHeight / widthDivider[divdierIndex]);
                            FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) btn5.getLayoutParams();
                            params5.width = width;
                            params5.height = height;
                            btn5.setLayoutParams(params5);

                            if (targetPlayer5 != null) {
                                btn5.setX(targetPlayer5.getX() + tokenWidth / x_yMargins[divdierIndex][marginIndex][0]);
                                btn5.setY(targetPlayer5.getY() + tokenHeight / x_yMargins[divdierIndex][marginIndex][1]);
                            }
                            btn5.bringToFront();
                        }
                        marginIndex++;
                    }

                    // Takes the slot after green, or slot 0 when no green group is present.
                    if (isYellowColoredKookryPresentOnSameTile) {
                        for( int i = 0 ; i< YellowColoredKukri.size() ; i++ ) {

                            Button btn5 = buttons[YellowColoredKukri.get(i)];

                            if (btn5.getAnimation() != null) {
                                btn5.clearAnimation();
                            }

                            PathNode targetPlayer5 = findPlayerById(YellowColoredKukri.get(i));

                            width = (int) (tokenWidth / widthDivider[divdierIndex]);
                            height = (int) (tokenHeight / widthDivider[divdierIndex]);
                            FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) btn5.getLayoutParams();
                            params5.width = width;
                            params5.height = height;
                            btn5.setLayoutParams(params5);

                            if (targetPlayer5 != null) {
                                btn5.setX(targetPlayer5.getX() + tokenWidth / x_yMargins[divdierIndex][marginIndex][0]);
                                btn5.setY(targetPlayer5.getY() + tokenHeight / x_yMargins[divdierIndex][marginIndex][1]);
                            }
                            btn5.bringToFront();
                        }
                        marginIndex++;

                    }
                    // Takes the next free slot after any green and yellow groups.
                    if (isFourColoredKookryPresentOnSameTile) {
                        for( int i = 0 ; i< fourColoredKukri.size() ; i++ ) {
                            Button btn5 = buttons[fourColoredKukri.get(i)];
                            if (btn5.getAnimation() != null) {
                                btn5.clearAnimation();
                            }

                            PathNode targetPlayer5 = findPlayerById(fourColoredKukri.get(i));

                            width = (int) (tokenWidth / widthDivider[divdierIndex]);
                            height = (int) (tokenHeight / widthDivider[divdierIndex]);
                            FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) btn5.getLayoutParams();
                            params5.width = width;
                            params5.height = height;
                            btn5.setLayoutParams(params5);

                            if (targetPlayer5 != null) {
                                btn5.setX(targetPlayer5.getX() + tokenWidth / x_yMargins[divdierIndex][marginIndex][0]);
                                btn5.setY(targetPlayer5.getY() + tokenHeight / x_yMargins[divdierIndex][marginIndex][1]);
                            }
                            btn5.bringToFront();
                        }
                        marginIndex++;
                    }


                    // This group is handled last, so marginIndex is not advanced. It never exceeds
                    // colorCount - 1, which keeps it inside the selected row.
                    if (isThreeColoredKookryPresentOnSameTile) {
                        for( int i = 0 ; i< threeColoredKukri.size() ; i++ ) {
                            Button btn5 = buttons[threeColoredKukri.get(i)];
                            if (btn5.getAnimation() != null) {
                                btn5.clearAnimation();
                            }

                            PathNode targetPlayer5 = findPlayerById(threeColoredKukri.get(i));

                            width = (int) (tokenWidth / widthDivider[divdierIndex]);
                            height = (int) (tokenHeight / widthDivider[divdierIndex]);
                            FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) btn5.getLayoutParams();
                            params5.width = width;
                            params5.height = height;
                            btn5.setLayoutParams(params5);

                            if (targetPlayer5 != null) {
                                btn5.setX(targetPlayer5.getX() + tokenWidth / x_yMargins[divdierIndex][marginIndex][0]);
                                btn5.setY(targetPlayer5.getY() + tokenHeight / x_yMargins[divdierIndex][marginIndex][1]);
                            }
                            btn5.bringToFront();
                        }
                    }
                    // Asks the board frame to redraw after the grouped moves. This call happens
                    // only in the grouped branch.
                    boardFrame2.invalidate();
                }
            }
        }
        else if(lisOfKukri.size() == 1){
            if(isResizeOnlyOneKukri){

                Button btn1 = buttons[lisOfKukri.get(0)];
                PathNode targetPlayer1 = findPlayerById(lisOfKukri.get(0));

                if(btn1.getAnimation() != null){
                    btn1.clearAnimation();
                }

                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)btn1.getLayoutParams();
                params1.width = tokenWidth;
                params1.height = tokenHeight;
                btn1.setLayoutParams(params1);

                if(targetPlayer1 != null) {
                    btn1.setX(targetPlayer1.getX());
                    btn1.setY(targetPlayer1.getY());
                }
            }
        }

        // Logs the collected ids for every path through the method, including the cases where
        // nothing was changed.
        debugLog("AAA List Of kukri at current place => " + lisOfKukri.toString());
    }

}
