/*
 * Builds the text of a payout dialog from an odds table keyed first by player count and then by
 * rank, one line per rank with its multiple and, when the entry fee parses above zero, the fee
 * times that multiple. The text is passed to setContent with the winnings title and an OK button.
 */
package unnamed;

import android.content.Context;

import com.bros.block.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * A Turbo table's payouts: for the table's player count, each finishing rank's multiple of the
 * entry fee and the amount it pays; the table id below.
 */
public class OddsInfoDialog extends LoadingDialog {
    public OddsInfoDialog(Context context, Map<String, Map<String, Float>> oddsTable, String entryFee, int playerCount,
                          String gameId) {
        super(context, null);
        StringBuilder text = new StringBuilder();
        Map<String, Float> odds = oddsTable != null ? oddsTable.get(String.valueOf(playerCount)) : null;
        double fee = parse(entryFee);
        if (odds != null) {
            // Copying into a TreeMap orders the ranks by their string keys.
            for (Map.Entry<String, Float> rank : new TreeMap<>(odds).entrySet()) {
                float multiple = rank.getValue() != null ? rank.getValue() : 0f;
                text.append('#').append(rank.getKey()).append("   ").append(multiple).append('x');
                // For example, fee "50" and multiple 2 append the formatted 100.0; a null or
                // unparsable fee gives 0 and leaves out every amount.
                if (fee > 0) {
                    text.append("   ").append(DeviceUtils.formatAmount(fee * multiple, DeviceUtils.getCurrencySymbol(context)));
                }
                text.append('\n');
            }
        }
        if (gameId != null && !gameId.isEmpty()) text.append('\n').append('#').append(gameId);
        setContent(context.getString(R.string.winnings), text.toString().trim(), context.getString(R.string.ok), null);
    }

    private static double parse(String amount) {
        try {
            return amount != null ? Double.parseDouble(amount) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
