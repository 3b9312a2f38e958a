/*
 * An OK-only LoadingDialog whose heading and description can be set in either order.
 */
package unnamed;

import android.content.Context;

/** A dialog that explains something: icon, heading and description, closed with OK. */
public class InfoDialog extends LoadingDialog {
    private String heading;
    private String description;

    public InfoDialog(Context context) {
        super(context, null);
    }

    public void setHeading(String heading) {
        this.heading = heading;
        // Each setter passes both stored texts, so setting one keeps the other; until both are
        // set, the missing one is passed as null.
        setContent(heading, description, getContext().getString(android.R.string.ok), null);
    }

    public void setDescription(String description) {
        this.description = description;
        setContent(heading, description, getContext().getString(android.R.string.ok), null);
    }
}
