package unnamed;

import android.content.Context;

/**
 * Tells the user a bonus was credited: the amount and the text sent with it. OK closes it and
 * runs onClose, if given.
 */
public class BonusDialog extends AlertDialogBuilder {
    public BonusDialog(Context context, String amount, String bonusText, Runnable onClose) {
        super(context, STYLE_SUCCESS);
        setTitle("Bonus ₹" + amount);
        setMessage(bonusText);
        setPositiveButton(context.getString(android.R.string.ok), dialog -> {
            dialog.dismiss();
            if (onClose != null) {
                onClose.run();
            }
        });
    }
}
