/*
 * Arranges the kukri buttons that share one board square so each stays visible.
 * arrangeKukriAtSamePlace picks a path node from one of four path lists using gameType and a
 * position, then gathers the kukri ids held on that node from every list that contains it. The
 * matching buttons in cellButtons are shrunk and nudged by fixed fractions of the base size,
 * chosen by how many kukris share the square. Each kukri's own node, found through findPieceById,
 * gives the base X/Y for its button. The path lists, cellButtons, buttonWidth/buttonHeight and
 * tableFrame are shared fields and must be set up before the method runs.
 */
package in.cyritro.core;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.newrelic.agent.android.instrumentation.Instrumented;
import java.util.ArrayList;
import unnamed.ErrorLogger;
import unnamed.GameEventListener;
import unnamed.PathNode;

@Instrumented
public class PlayingScreen extends GamePlaySuperActivity implements View.OnClickListener, GameEventListener {
    public RelativeLayout rootLayout, handPanel;
    /**
     * Frame that holds the kukri buttons; it is invalidated after the crowded (more than five)
     * layout so the new sizes and positions are redrawn.
     */
    public FrameLayout tableFrame;
    /**
     * Path lists, each indexed by position along that list; arrangeKukriAtSamePlace reads them by
     * gameType and looks up the same node in all four, so a node object can appear on more than
     * one path.
     */
    public ArrayList<PathNode> one;
    public ArrayList<PathNode> two;
    public ArrayList<PathNode> three;
    public ArrayList<PathNode> four;

    /** Kukri buttons, indexed by kukri id. */
    public final Button[] cellButtons = new Button[17];
    public int boardSize2 = 470;
    public int safePadding = 72;
    public int tokenHeight = 104;
    /**
     * Full-size button dimensions; every crowded layout divides these, e.g. 40 / 1.4f gives 28 and
     * 70 / 1.4f gives 50.
     */
    public int buttonWidth = 40, buttonHeight = 70;
    public boolean animating;

    /**
     * gameType picks the path list (100, 200, 400, 300 map to one, two, three, four), and
     * currentPos must be a valid index in it or get throws IndexOutOfBoundsException. With two to
     * five kukris each gets its own slot; with more, kukris are grouped by the list they came
     * from. isResizeOnlyOneKukri only matters when exactly one kukri is on the square.
     */
    public final void arrangeKukriAtSamePlace(int gameType, int currentPos, boolean isResizeOnlyOneKukri) {
        logMessage("AAA setMoreKukriAtSamePlace " + gameType + " " + currentPos + " isResizeOnlyOneKukri " + isResizeOnlyOneKukri);
        // When more than one kukri shares this place, shrink and offset them so each stays visible.
        ArrayList<Integer> listOfKukri = new ArrayList<>();
        PathNode onPath = null;
        ArrayList<Integer> redOne = new ArrayList<>();
        ArrayList<Integer> greenTwo = new ArrayList<>();
        ArrayList<Integer> blueThree = new ArrayList<>();
        ArrayList<Integer> yellowFour = new ArrayList<>();

        // Any other gameType leaves onPath null; then, unless a list holds a null entry, nothing
        // matches below, the kukri list stays empty and the method only logs.
        if (gameType == 100) {
            onPath = one.get(currentPos);
        } else if (gameType == 200) {
            onPath = two.get(currentPos);
        } else if (gameType == 400) {
            onPath = three.get(currentPos);
        } else if (gameType == 300) {
            onPath = four.get(currentPos);
        }

        // Lists are scanned in the order one, three, two, four, and that order decides which kukri
        // takes the first, second, third slot in the two-to-five layouts below. contains and
        // indexOf use equals, and the players are read from the first equal element in each list.
        if (one.contains(onPath)) {
            int index = one.indexOf(onPath);

            listOfKukri.addAll(one.get(index).getPlayers());
            redOne.addAll(one.get(index).getPlayers());
        }
        if (three.contains(onPath)) {
            int index = three.indexOf(onPath);

            listOfKukri.addAll(three.get(index).getPlayers());
            blueThree.addAll(three.get(index).getPlayers());

        }
        if (two.contains(onPath)) {
            int index = two.indexOf(onPath);

            listOfKukri.addAll(two.get(index).getPlayers());
            greenTwo.addAll(two.get(index).getPlayers());

        }
        if (four.contains(onPath)) {
            int index = four.indexOf(onPath);

            listOfKukri.addAll(four.get(index).getPlayers());
            yellowFour.addAll(four.get(index).getPlayers());
        }

        logMessage("List Of Kukri :::::::::::::::   team : " + gameType + " currentPos : " + currentPos + " lisOfKukri : " + listOfKukri.toString());
        logMessage("List Of Kukri :::::::::::::::  One Player Path" + four.toString());

        // Crowded cases are handled by exact count; each branch sets its own size divisor and
        // per-slot offsets relative to each kukri's own node.
        if (listOfKukri.size() > 1) {
            if (listOfKukri.size() == 2) {

                // Two kukris: both become 28 by 50 with the base 40 by 70 size, and the first sits
                // about 16.7 right and 20 down from its node, the second about 5.7 left and 20
                // down.
                Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
                Button secondIndexButton = cellButtons[listOfKukri.get(1)];
                // clearAnimation is called before moving, because a leftover view animation keeps
                // drawing the button with its own transform over the new X/Y.
                if (firtstIndexButton.getAnimation() != null) {
                    firtstIndexButton.clearAnimation();
                }
                if (secondIndexButton.getAnimation() != null) {
                    secondIndexButton.clearAnimation();
                }
                // findPieceById gives each kukri's own node; a null result still resizes the
                // button but leaves its position as it was.
                PathNode p1 = findPieceById(listOfKukri.get(0));
                PathNode p2 = findPieceById(listOfKukri.get(1));

                int w = (int) (buttonWidth / 1.4f);
                int h = (int) ((buttonHeight / 1.4f));

                // The cast requires the button's parent to be a FrameLayout, otherwise
                // ClassCastException; the params are edited in place and set back so the new size
                // is laid out.
                FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
                pp_top_leftMargin.width = w;
                pp_top_leftMargin.height = h;
                firtstIndexButton.setLayoutParams(pp_top_leftMargin);
                if (p1 != null) {
                    firtstIndexButton.setX((p1.getX() + buttonWidth / 2.4f));
                    firtstIndexButton.setY(p1.getY() + (buttonHeight / 3.5f));
                }
                // Only the log text is built in here; if building it throws, the exception goes to
                // ErrorLogger instead of stopping the layout.
                try {
                    logMessage("SET XY :::::::: 11 :: " + (p1.getX() + (buttonWidth / 3)) + " " + (p1.getY() + (buttonHeight / 3.5f)));
                    logMessage("SET XY (AFTER):::::::: 11 :: " + firtstIndexButton.getX() + " " + firtstIndexButton.getY());
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }

                FrameLayout.LayoutParams pp_2_top_leftMargin = (FrameLayout.LayoutParams) secondIndexButton.getLayoutParams();
                pp_2_top_leftMargin.width = w;
                pp_2_top_leftMargin.height = h;
                secondIndexButton.setLayoutParams(pp_2_top_leftMargin);
                if (p2 != null) {
                    secondIndexButton.setX(p2.getX() - (buttonWidth / 7f));
                    secondIndexButton.setY(p2.getY() + (buttonHeight / 3.5f));
                    logMessage("SET XY :::::::: 22 :: " + (p2.getX() - ((buttonWidth / 7))) + " " + (p2.getY() + (buttonHeight / 3.5f)));
                }
                logMessage("SET XY (AFTER):::::::: 22 :: " + secondIndexButton.getX() + " " + secondIndexButton.getY());

                // bringToFront is called in list order, so the last kukri in the list ends up
                // drawn on top.
                firtstIndexButton.bringToFront();
                secondIndexButton.bringToFront();

            } else if (listOfKukri.size() == 3) {
                // Three kukris: same 28 by 50 size as the two case, but three slots on the square.
                Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
                Button secondIndexButton = cellButtons[listOfKukri.get(1)];
                Button thirdIndextButton = cellButtons[listOfKukri.get(2)];

                PathNode p1 = findPieceById(listOfKukri.get(0));
                PathNode p2 = findPieceById(listOfKukri.get(1));
                PathNode p3 = findPieceById(listOfKukri.get(2));

                if (firtstIndexButton.getAnimation() != null) {
                    firtstIndexButton.clearAnimation();
                }
                if (secondIndexButton.getAnimation() != null) {
                    secondIndexButton.clearAnimation();
                }
                if (thirdIndextButton.getAnimation() != null) {
                    thirdIndextButton.clearAnimation();
                }

                logMessage("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + buttonWidth / 1.5f + " " + buttonHeight / 1.5f);

                int w = (int) (buttonWidth / 1.4f);
                int h = (int) (buttonHeight / 1.4f);

                FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
                pp_top_leftMargin.width = w;
                pp_top_leftMargin.height = h;
                firtstIndexButton.setLayoutParams(pp_top_leftMargin);
                if (p1 != null) {
                    // With base 40 by 70: first slot is 13 right (integer 40 / 3) and about 12.7
                    // down, second is 5 left (40 / 7) and about 12.7 down, third is 4 right and 28
                    // down, a lower centre spot.
                    firtstIndexButton.setX(p1.getX() + buttonWidth / 3);
                    firtstIndexButton.setY(p1.getY() + (buttonHeight / 5.5f));
                }

                FrameLayout.LayoutParams pp_2_top_leftMargin = (FrameLayout.LayoutParams) secondIndexButton.getLayoutParams();
                pp_2_top_leftMargin.width = w;
                pp_2_top_leftMargin.height = h;
                secondIndexButton.setLayoutParams(pp_2_top_leftMargin);
                if (p2 != null) {
                    secondIndexButton.setX(p2.getX() - buttonWidth / 7);
                    secondIndexButton.setY(p2.getY() + (buttonHeight / 5.5f));
                }

                FrameLayout.LayoutParams pp4_top_leftMargin = (FrameLayout.LayoutParams) thirdIndextButton.getLayoutParams();
                pp4_top_leftMargin.width = w;
                pp4_top_leftMargin.height = h;
                thirdIndextButton.setLayoutParams(pp4_top_leftMargin);
                if (p3 != null) {
                    thirdIndextButton.setX(p3.getX() + buttonWidth / 10);
                    thirdIndextButton.setY(p3.getY() + (buttonHeight / 2.5f));
                }

                firtstIndexButton.bringToFront();
                secondIndexButton.bringToFront();
                thirdIndextButton.bringToFront();
            } else if (listOfKukri.size() == 4) {
                // Four kukris: smaller 1.6 divisor, so each becomes 25 by 43 (40 / 1.6, 70 / 1.6
                // truncated).
                Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
                Button secondIndexButton = cellButtons[listOfKukri.get(1)];
                Button thirdIndextButton = cellButtons[listOfKukri.get(2)];
                Button fourthIndexButton = cellButtons[listOfKukri.get(3)];

                PathNode p1 = findPieceById(listOfKukri.get(0));
                PathNode p2 = findPieceById(listOfKukri.get(1));
                PathNode p3 = findPieceById(listOfKukri.get(2));
                PathNode p4 = findPieceById(listOfKukri.get(3));

                if (firtstIndexButton.getAnimation() != null) {
                    firtstIndexButton.clearAnimation();
                }
                if (secondIndexButton.getAnimation() != null) {
                    secondIndexButton.clearAnimation();
                }
                if (thirdIndextButton.getAnimation() != null) {
                    thirdIndextButton.clearAnimation();
                }

                logMessage("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + buttonWidth / 1.5f + " " + buttonHeight / 1.5f);

                int w = (int) (buttonWidth / 1.6f);
                int h = (int) (buttonHeight / 1.6f);

                FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
                pp_top_leftMargin.width = w;
                pp_top_leftMargin.height = h;
                firtstIndexButton.setLayoutParams(pp_top_leftMargin);
                if (p1 != null) {
                    // Offsets with base 40 by 70: first about 4.7 right and 17 down, second 16
                    // right and about 23.3 down, third 5 left and about 23.3 down, fourth 4 right
                    // and 35 down.
                    firtstIndexButton.setX(p1.getX() + buttonWidth / 8.5f);
                    firtstIndexButton.setY(p1.getY() + (buttonHeight / 4));
                }

                FrameLayout.LayoutParams pp_2_top_leftMargin = (FrameLayout.LayoutParams) secondIndexButton.getLayoutParams();
                pp_2_top_leftMargin.width = w;
                pp_2_top_leftMargin.height = h;
                secondIndexButton.setLayoutParams(pp_2_top_leftMargin);
                if (p2 != null) {
                    secondIndexButton.setX(p2.getX() + buttonWidth / 2.5f);
                    secondIndexButton.setY(p2.getY() + (buttonHeight / 3.0f));
                }


                FrameLayout.LayoutParams pp_1_top_leftMargin = (FrameLayout.LayoutParams) thirdIndextButton.getLayoutParams();
                pp_1_top_leftMargin.width = w;
                pp_1_top_leftMargin.height = h;
                thirdIndextButton.setLayoutParams(pp_1_top_leftMargin);
                if (p3 != null) {
                    thirdIndextButton.setX(p3.getX() - buttonWidth / 7);
                    thirdIndextButton.setY(p3.getY() + (buttonHeight / 3.0f));
                }


                FrameLayout.LayoutParams pp4_top_leftMargin = (FrameLayout.LayoutParams) fourthIndexButton.getLayoutParams();
                pp4_top_leftMargin.width = w;
                pp4_top_leftMargin.height = h;
                fourthIndexButton.setLayoutParams(pp4_top_leftMargin);
                if (p4 != null) {
                    fourthIndexButton.setX(p4.getX() + buttonWidth / 9);
                    fourthIndexButton.setY(p4.getY() + (buttonHeight / 2));
                }

                firtstIndexButton.bringToFront();
                secondIndexButton.bringToFront();
                thirdIndextButton.bringToFront();
                fourthIndexButton.bringToFront();
            } else if (listOfKukri.size() == 5) {
                // Five kukris: same size and first three slots as the four case; the last two
                // slots differ.
                Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
                Button secondIndexButton = cellButtons[listOfKukri.get(1)];
                Button thirdIndextButton = cellButtons[listOfKukri.get(2)];
                Button fourthIndexButton = cellButtons[listOfKukri.get(3)];
                Button fifthIndextButton = cellButtons[listOfKukri.get(4)];

                PathNode p1 = findPieceById(listOfKukri.get(0));
                PathNode p2 = findPieceById(listOfKukri.get(1));
                PathNode p3 = findPieceById(listOfKukri.get(2));
                PathNode p4 = findPieceById(listOfKukri.get(3));
                PathNode p5 = findPieceById(listOfKukri.get(4));

                if (firtstIndexButton.getAnimation() != null) {
                    firtstIndexButton.clearAnimation();
                }
                if (secondIndexButton.getAnimation() != null) {
                    secondIndexButton.clearAnimation();
                }
                if (thirdIndextButton.getAnimation() != null) {
                    thirdIndextButton.clearAnimation();
                }
                if (fourthIndexButton.getAnimation() != null) {
                    fourthIndexButton.clearAnimation();
                }
                if (fifthIndextButton.getAnimation() != null) {
                    fifthIndextButton.clearAnimation();
                }


                logMessage("AAA ALL KUKRI FOR 5  ::::: " + listOfKukri.toString());

                logMessage("AAA setMoreKukriAtSamePlace size of kukri " + listOfKukri.size() + " " + buttonWidth / 1.5f + " " + buttonHeight / 1.5f);

                int w = (int) (buttonWidth / 1.6f);
                int h = (int) (buttonHeight / 1.6f);

                FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
                pp_top_leftMargin.width = w;
                pp_top_leftMargin.height = h;
                firtstIndexButton.setLayoutParams(pp_top_leftMargin);
                if (p1 != null) {
                    firtstIndexButton.setX(p1.getX() + buttonWidth / 8.5f);
                    firtstIndexButton.setY(p1.getY() + (buttonHeight / 4));
                }

                FrameLayout.LayoutParams pp_2_top_leftMargin = (FrameLayout.LayoutParams) secondIndexButton.getLayoutParams();
                pp_2_top_leftMargin.width = w;
                pp_2_top_leftMargin.height = h;
                secondIndexButton.setLayoutParams(pp_2_top_leftMargin);
                if (p2 != null) {
                    secondIndexButton.setX(p2.getX() + buttonWidth / 2.5f);
                    secondIndexButton.setY(p2.getY() + (buttonHeight / 3.0f));
                }


                FrameLayout.LayoutParams pp_1_top_leftMargin = (FrameLayout.LayoutParams) thirdIndextButton.getLayoutParams();
                pp_1_top_leftMargin.width = w;
                pp_1_top_leftMargin.height = h;
                thirdIndextButton.setLayoutParams(pp_1_top_leftMargin);
                if (p3 != null) {
                    thirdIndextButton.setX(p3.getX() - buttonWidth / 7);
                    thirdIndextButton.setY(p3.getY() + (buttonHeight / 3.0f));
                }


                // The fifth kukri takes the spot the four case gives its fourth (4 right, 35 down
                // with base size), and the fourth moves to 5 right and 25 down.
                FrameLayout.LayoutParams pp5_top_leftMargin = (FrameLayout.LayoutParams) fifthIndextButton.getLayoutParams();
                pp5_top_leftMargin.width = w;
                pp5_top_leftMargin.height = h;
                fifthIndextButton.setLayoutParams(pp5_top_leftMargin);
                if (p5 != null) {
                    fifthIndextButton.setX(p5.getX() + buttonWidth / 9);
                    fifthIndextButton.setY(p5.getY() + (buttonHeight / 2));
                }


                FrameLayout.LayoutParams pp4_top_leftMargin = (FrameLayout.LayoutParams) fourthIndexButton.getLayoutParams();
                pp4_top_leftMargin.width = w;
                pp4_top_leftMargin.height = h;
                fourthIndexButton.setLayoutParams(pp4_top_leftMargin);
                if (p4 != null) {
                    fourthIndexButton.setX(p4.getX() + buttonWidth / 7);
                    fourthIndexButton.setY(p4.getY() + (buttonHeight / 2.8f));
                }

                // Z-order follows list order, so the fifth kukri ends up drawn above the rest.
                firtstIndexButton.bringToFront();
                secondIndexButton.bringToFront();
                thirdIndextButton.bringToFront();
                fourthIndexButton.bringToFront();
                fifthIndextButton.bringToFront();
            } else if (listOfKukri.size() > 5) {
                // Kukris of the same team share one slot; slot layout depends on how many teams are here.
                int totalPlayer = 0;

                // Size divisors indexed by totalPlayer - 2: two or three groups use 1.4 (28 by 50
                // with base size), four groups use 1.6 (25 by 43).
                float[] w = {1.4f, 1.4f, 1.6f};
                float[] h = {1.4f, 1.4f, 1.6f};

                // Slot offsets: the outer index is totalPlayer - 2, the middle index is the slot,
                // and each pair holds the divisors for the X and Y offsets. A negative divisor
                // moves the button left, e.g. buttonWidth / -7 with width 40 gives about -5.7.
                float[][][] margins = {{{3.0f, 3.5f}, {-7.0f, 3.5f}}, {{3f, 5.5f}, {10f, 2.5f}, {-7f, 5.5f}}, {{2.0f, 3.0f}, {8.5f, 2.0f}, {-7f, 3.0f}, {9.0f, 5.0f}}};

                // Flags and lists pair up as isThree with redOne, isTwo with blueThree, isFour
                // with yellowFour and isOne with greenTwo; each nonempty list adds one to
                // totalPlayer.
                boolean isThree = false;
                if (redOne.size() > 0) {
                    totalPlayer++;
                    isThree = true;

                }
                boolean isTwo = false;
                if (blueThree.size() > 0) {
                    totalPlayer++;
                    isTwo = true;
                }
                // Next free slot in the current row of margins; it goes up by one after each group
                // is placed, so groups fill slots in a fixed order: greenTwo, yellowFour,
                // blueThree, redOne.
                int bottomIndexCOunt = 0;
                boolean isFour = false;
                if (yellowFour.size() > 0) {
                    totalPlayer++;
                    isFour = true;
                }
                boolean isOne = false;
                if (greenTwo.size() > 0) {
                    totalPlayer++;
                    isOne = true;
                }
                logMessage("AAAA SAME COLOR KUKRI SETTING ::::: " + totalPlayer + " one : " + yellowFour.toString() + " three : " + redOne.toString() + " two : " + blueThree.toString() + " green " + greenTwo.toString());


                // When only one list holds all the kukris here, totalPlayer is 1 and no button is
                // moved or resized.
                if (totalPlayer >= 2) {
                    // greenTwo is placed first, so it reads slot 0 directly, which is where
                    // bottomIndexCOunt stands at that point.
                    if (isOne) {
                        for (int i = 0; i < greenTwo.size(); i++) {

                            Button tempButton = cellButtons[greenTwo.get(i)];

                            if (tempButton.getAnimation() != null) {
                                tempButton.clearAnimation();
                            }

                            PathNode pathNode = findPieceById(greenTwo.get(i));

                            // Every kukri of a group gets the same size and offset, so they stack
                            // exactly; e.g. three groups give 28 by 50 and greenTwo sits about
                            // 13.3 right and 12.7 down from its node.
                            int newWidth = (int) (buttonWidth / w[totalPlayer - 2]);
                            int newHeight = (int) (buttonHeight / h[totalPlayer - 2]);

                            FrameLayout.LayoutParams pp_tempButton_leftMargin = (FrameLayout.LayoutParams) tempButton.getLayoutParams();
                            pp_tempButton_leftMargin.width = newWidth;
                            pp_tempButton_leftMargin.height = newHeight;
                            tempButton.setLayoutParams(pp_tempButton_leftMargin);
                            if (pathNode != null) {
                                tempButton.setX(pathNode.getX() + buttonWidth / margins[totalPlayer - 2][0][0]);
                                tempButton.setY(pathNode.getY() + (buttonHeight / margins[totalPlayer - 2][0][1]));
                            }
                            tempButton.bringToFront();
                        }
                        bottomIndexCOunt += 1;
                    }
                    // yellowFour takes the slot after greenTwo if greenTwo had kukris, otherwise
                    // slot 0.
                    if (isFour) {
                        for (int i = 0; i < yellowFour.size(); i++) {
                            Button tempButton = cellButtons[yellowFour.get(i)];

                            if (tempButton.getAnimation() != null) {
                                tempButton.clearAnimation();
                            }

                            PathNode pathNode = findPieceById(yellowFour.get(i));
                            int newWidth = (int) (buttonWidth / w[totalPlayer - 2]);
                            int newHeight = (int) (buttonHeight / h[totalPlayer - 2]);

                            FrameLayout.LayoutParams pp_tempButton_leftMargin = (FrameLayout.LayoutParams) tempButton.getLayoutParams();
                            pp_tempButton_leftMargin.width = newWidth;
                            pp_tempButton_leftMargin.height = newHeight;
                            tempButton.setLayoutParams(pp_tempButton_leftMargin);
                            if (pathNode != null) {
                                tempButton.setX(pathNode.getX() + buttonWidth / margins[totalPlayer - 2][bottomIndexCOunt][0]);
                                tempButton.setY(pathNode.getY() + (buttonHeight / margins[totalPlayer - 2][bottomIndexCOunt][1]));
                            }
                            tempButton.bringToFront();
                        }
                        bottomIndexCOunt += 1;
                    }
                    // With three groups green, blue and red, blueThree lands in slot 1, 4 right
                    // and 28 down with base size.
                    if (isTwo) {
                        for (int i = 0; i < blueThree.size(); i++) {
                            Button tempButton = cellButtons[blueThree.get(i)];

                            if (tempButton.getAnimation() != null) {
                                tempButton.clearAnimation();
                            }

                            PathNode pathNode = findPieceById(blueThree.get(i));
                            int newWidth = (int) (buttonWidth / w[totalPlayer - 2]);
                            int newHeight = (int) (buttonHeight / h[totalPlayer - 2]);

                            FrameLayout.LayoutParams pp_tempButton_leftMargin = (FrameLayout.LayoutParams) tempButton.getLayoutParams();
                            pp_tempButton_leftMargin.width = newWidth;
                            pp_tempButton_leftMargin.height = newHeight;
                            tempButton.setLayoutParams(pp_tempButton_leftMargin);
                            if (pathNode != null) {
                                tempButton.setX(pathNode.getX() + buttonWidth / margins[totalPlayer - 2][bottomIndexCOunt][0]);
                                tempButton.setY(pathNode.getY() + (buttonHeight / margins[totalPlayer - 2][bottomIndexCOunt][1]));
                            }
                            tempButton.bringToFront();
                        }
                        bottomIndexCOunt += 1;
                    }
                    // redOne is always last, so no slot increment follows it; with three groups it
                    // takes slot 2, about 5.7 left and 12.7 down.
                    if (isThree) {
                        for (int i = 0; i < redOne.size(); i++) {
                            Button tempButton = cellButtons[redOne.get(i)];

                            if (tempButton.getAnimation() != null) {
                                tempButton.clearAnimation();
                            }

                            PathNode pathNode = findPieceById(redOne.get(i));
                            int newWidth = (int) (buttonWidth / w[totalPlayer - 2]);
                            int newHeight = (int) (buttonHeight / h[totalPlayer - 2]);

                            FrameLayout.LayoutParams pp_tempButton_leftMargin = (FrameLayout.LayoutParams) tempButton.getLayoutParams();
                            pp_tempButton_leftMargin.width = newWidth;
                            pp_tempButton_leftMargin.height = newHeight;
                            tempButton.setLayoutParams(pp_tempButton_leftMargin);
                            if (pathNode != null) {
                                tempButton.setX(pathNode.getX() + buttonWidth / margins[totalPlayer - 2][bottomIndexCOunt][0]);
                                tempButton.setY(pathNode.getY() + (buttonHeight / margins[totalPlayer - 2][bottomIndexCOunt][1]));
                            }
                            tempButton.bringToFront();
                        }
                    }

                    // Redraws the frame once after all group buttons have moved.
                    tableFrame.invalidate();
                }
            }
        } else if (listOfKukri.size() == 1 && isResizeOnlyOneKukri) {
            Button firtstIndexButton = cellButtons[listOfKukri.get(0)];
            PathNode p1 = findPieceById(listOfKukri.get(0));

            if (firtstIndexButton.getAnimation() != null) {
                firtstIndexButton.clearAnimation();
            }

            FrameLayout.LayoutParams pp_top_leftMargin = (FrameLayout.LayoutParams) firtstIndexButton.getLayoutParams();
            pp_top_leftMargin.width = buttonWidth;
            pp_top_leftMargin.height = buttonHeight;
            firtstIndexButton.setLayoutParams(pp_top_leftMargin);
            // A null node keeps the restored full size but leaves the button where it was.
            if (p1 != null) {
                firtstIndexButton.setX(p1.getX());
                firtstIndexButton.setY(p1.getY());
            }
        }
        logMessage("AAA List Of kukri at current place => " + listOfKukri.toString());
    }
}
