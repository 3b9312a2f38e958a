/*
 * Builds a confirm-style dialog holding selectable monospace JSON text inside a scroll view, with
 * an OK button that dismisses it. describe gathers the application's analyticsHelper object and
 * several static switches into one JSON object and pretty-prints it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import in.cyritro.core.utils.ZupeeApplication;

/**
 * Staff view of the app's live configuration (opened from the settings for staff accounts): the
 * remote configuration as JSON and the app-wide switches, in a scrolling dialog.
 */
public class FeatureConfigViewer extends AlertDialogBuilder {
    public FeatureConfigViewer(Activity activity) {
        super(activity, STYLE_CONFIRM);
        setTitle("Feature config");
        TextView text = new TextView(activity);
        text.setTypeface(Typeface.MONOSPACE);
        text.setTextSize(11);
        text.setTextColor(Color.DKGRAY);
        text.setTextIsSelectable(true);
        text.setText(describe(activity));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(text);
        // Fixed height of 360 density-independent pixels, e.g. 720 pixels at density 2, so a long
        // dump scrolls inside the dialog instead of stretching it.
        content.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (360 * activity.getResources().getDisplayMetrics().density)));
        setPositiveButton(activity.getString(android.R.string.ok), AlertDialogBuilder::dismiss);
    }

    private static String describe(Activity activity) {
        JsonObject all = new JsonObject();
        Object app = activity.getApplicationContext();
        // The appConfig key appears only when the application object is a ZupeeApplication;
        // otherwise the JSON holds only the flags.
        if (app instanceof ZupeeApplication) {
            ZupeeApplication zupee = (ZupeeApplication) app;
            all.add("appConfig", ChallengeManager.gson.toJsonTree(zupee.analyticsHelper));
        }
        // Each switch is read once, while the dialog is built, so the text is a snapshot and does
        // not follow later changes.
        JsonObject flags = new JsonObject();
        flags.addProperty("tournamentLobbyHome", AppFlags.isTournamentLobbyHome);
        flags.addProperty("bonusIcon", FeatureFlags.isBonusIconEnabled());
        flags.addProperty("tickerHidden", AppConfigChecker.INSTANCE.isTickerHidden());
        flags.addProperty("timeBased", ChallengeManager.isTimeBased);
        flags.addProperty("allowAutoDownload", ChallengeManager.allowAutoDownload);
        flags.addProperty("flavor", AppFlavor.FLAVOR);
        all.add("flags", flags);
        // Nulls are serialised so unset values still show up as keys with null.
        return new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(all);
    }
}
