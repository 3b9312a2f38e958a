package unnamed;

import android.content.Context;

import com.bros.block.R;

/**
 * Tells the user a play limit is reached: the daily one or the lifetime one, with the server's
 * description. A blocking limit cannot be dismissed by tapping outside or going back.
 */
public class LimitDialog extends LoadingDialog {
    public LimitDialog(Context context, boolean daily, boolean blocking, String description) {
        super(context, null);
        setCancelable(!blocking);
        setContent(context.getString(daily ? R.string.daily_limit_reached : R.string.lifetime_limit_reached),
                description, context.getString(R.string.ok), null);
    }
}
