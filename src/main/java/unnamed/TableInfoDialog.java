package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows a table's prize split: for the given number of players, the prize of each rank, with the
 * table's amount (or id) and type above it. showDistribution, open and display all show it.
 */
public class TableInfoDialog {
    protected final Activity activity;
    private final Map<String, Map<String, Float>> prizeMap;
    private final String amount;
    private final int players;
    private final String type;
    private AlertDialog dialog;

    /**
     * @param prizeMap number of players -> rank -> prize
     * @param amount   the table's amount or id, shown as the subtitle
     * @param players  the number of players whose split is shown
     * @param type     the table type, shown when not empty
     */
    public TableInfoDialog(Activity activity, Map<String, Map<String, Float>> prizeMap, String amount, int players, String type) {
        this.activity = activity;
        this.prizeMap = prizeMap;
        this.amount = amount;
        this.players = players;
        this.type = type;
    }

    /** The prize of each rank for the number of players (the first split when there is none for it). */
    List<String> prizeLines() {
        List<String> lines = new ArrayList<>();
        if (prizeMap == null || prizeMap.isEmpty()) return lines;
        Map<String, Float> split = prizeMap.get(String.valueOf(players));
        if (split == null) split = prizeMap.values().iterator().next();
        if (split == null) return lines;
        List<String> ranks = new ArrayList<>(split.keySet());
        ranks.sort((x, y) -> {
            try {
                return Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
            } catch (NumberFormatException e) {
                return x.compareTo(y);
            }
        });
        DecimalFormat format = new DecimalFormat("#.##");
        for (String rank : ranks) {
            Float prize = split.get(rank);
            lines.add("Rank " + rank + ": " + (prize == null ? "-" : format.format(prize)));
        }
        return lines;
    }

    public void showDistribution() {
        if (activity == null || activity.isFinishing()) return;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
        content.setPadding(pad, pad / 2, pad, 0);
        if (!TextUtils.isEmpty(amount)) addLine(content, amount);
        if (!TextUtils.isEmpty(type)) addLine(content, type);
        List<String> lines = prizeLines();
        if (lines.isEmpty()) {
            addLine(content, "No prize split available");
        }
        for (String line : lines) addLine(content, line);
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Prize distribution")
                .setView(content)
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        dialog.show();
    }

    private void addLine(LinearLayout content, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.addView(view);
    }

    public void open() {
        showDistribution();
    }

    public void display() {
        showDistribution();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
