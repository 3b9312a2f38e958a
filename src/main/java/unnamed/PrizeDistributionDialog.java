/*
 * Shows a tournament's prize split through TableInfoDialog, titled with the entry fee and given a
 * player count parsed from text.
 */
package unnamed;

import android.app.Activity;

import java.util.Map;

/** A tournament's prize split: TableInfoDialog with the entry fee and the description. */
public class PrizeDistributionDialog extends TableInfoDialog {
    public PrizeDistributionDialog(Activity activity, Map<String, Map<String, Float>> prizePot, String players,
                                   int entryFee, String description) {
        super(activity, prizePot, "Entry fee: " + entryFee, parsePlayers(players), description);
    }

    /**
     * Turns the player count into an int: "4" gives 4, while null or non-numeric text such as
     * "four" gives 0.
     */
    private static int parsePlayers(String players) {
        try {
            return Integer.parseInt(players);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public void showDialog() {
        showDistribution();
    }
}
