/*
 * The constructor builds the whole card in code. A caller creates it, fills it with setData (or
 * its alias setContent) and shows it with display. Each setData call replaces the text of the same
 * two views.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The profile card of a player at the game table, opened with the reply of the profile request
 * ("MP", see ApiRequestBuilder): the player's name and their games played, won and lost
 * ({"data": {"un", "counters": {"thp", "hw"}}}). A close button dismisses it.
 */
public class BoardController extends Dialog {
    private final TextView nameView;
    private final TextView statsView;

    public BoardController(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sizes are dp times density: at 3.0 the padding is 48 px and the 280 dp content is 840 px
        // wide.
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        nameView = new TextView(activity);
        nameView.setTextSize(20);
        nameView.setTextColor(Color.BLACK);
        nameView.setGravity(Gravity.CENTER);
        root.addView(nameView);

        statsView = new TextView(activity);
        statsView.setTextSize(16);
        statsView.setTextColor(Color.DKGRAY);
        statsView.setGravity(Gravity.CENTER);
        statsView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(statsView);

        Button close = new Button(activity);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> dismiss());
        root.addView(close);

        // The width is set on the content view, and the window's background is made transparent so
        // that only the white root panel is visible.
        setContentView(root, new ViewGroup.LayoutParams((int) (280 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A tap outside the card also dismisses it, besides the OK button.
        setCanceledOnTouchOutside(true);
    }

    /** Fills the card from the profile reply; a reply without a profile leaves it empty. */
    public void setData(String json) {
        try {
            JSONObject reply = new JSONObject(json);
            // The profile may come wrapped in "data" or at the top level of the reply; the
            // fallback reads the keys from the reply itself.
            JSONObject data = reply.optJSONObject("data");
            if (data == null) {
                data = reply;
            }
            // Missing keys read as defaults: a reply without "un" sets an empty name, and absent
            // counter keys count as 0.
            nameView.setText(data.optString("un"));
            JSONObject counters = data.optJSONObject("counters");
            if (counters != null) {
                int played = counters.optInt("thp");
                int won = counters.optInt("hw");
                // Losses are derived, not sent: thp 10 and hw 4 give Played 10, Won 4, Lost 6.
                statsView.setText("Played: " + played + "\nWon: " + won + "\nLost: " + (played - won));
            } else {
                statsView.setText("");
            }
        } catch (Exception e) {
            // Text that is not valid JSON is only logged; the card keeps whatever it showed
            // before.
            ErrorLogger.logException(e);
        }
    }

    public void setContent(String json) {
        setData(json);
    }

    public void display() {
        show();
    }
}
