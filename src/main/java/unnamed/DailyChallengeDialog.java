/*
 * Builds the daily-challenge popup from server data. It falls back to fixed texts when the title
 * or button text is empty, and its positive button starts DailyChallengeActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import in.cyritro.core.DailyChallengeActivity;

/** The daily-challenge popup: its texts, and a button that opens the daily-challenge screen. */
public class DailyChallengeDialog extends AlertDialogBuilder {
    public DailyChallengeDialog(Context context, DailyChallengeData data) {
        super(context, STYLE_CONFIRM);
        // Both a null and an empty title fall back to "Daily challenge"; the button text falls
        // back to "View" in the same way.
        setTitle(TextUtils.isEmpty(data.getTitle()) ? "Daily challenge" : data.getTitle());
        setMessage(data.getMessage());
        setPositiveButton(TextUtils.isEmpty(data.getCtaText()) ? "View" : data.getCtaText(), dialog -> {
            dialog.dismiss();
            Intent intent = new Intent(context, DailyChallengeActivity.class);
            // A context that is not an Activity cannot start an activity without
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        });
        setNegativeButton("Close", AlertDialogBuilder::dismiss);
    }
}
