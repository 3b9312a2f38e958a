package unnamed;

import android.content.Context;

import com.bros.block.R;

/**
 * The balance dialog of a paid entry. With enough balance (the lobby's case) it asks to confirm
 * joining at the entry fee and tells the InsufficientBalanceListener; without (the private room's
 * case) it says the balance is too low and offers the tournaments (positive) or refer-and-earn
 * (negative) through the DialogListener.
 */
public class InsufficientBalanceDialog extends LoadingDialog {

    public InsufficientBalanceDialog(Context context, boolean balanceSufficient, boolean isMtt,
                                     InsufficientBalanceListener listener, BalanceResponse.Data balance) {
        super(context, null);
        if (balanceSufficient) {
            String fee = DeviceUtils.formatAmount(balance != null ? balance.getBootvalueInRupees() : 0,
                    DeviceUtils.getCurrencySymbol(context));
            setContent(context.getString(R.string.confirm), context.getString(R.string.join_now_at, fee),
                    context.getString(R.string.confirm), context.getString(R.string.cancel));
        } else {
            setContent(context.getString(R.string.insufficient_balance),
                    context.getString(R.string.insufficient_balance_message), context.getString(R.string.ok), null);
        }
        setListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                dismiss();
                if (!balanceSufficient || listener == null) return;
                if (isMtt) {
                    listener.onMttConfirmed(true);
                } else {
                    listener.onTournamentConfirmed(true);
                }
            }

            @Override
            public void onNegativeClick() {
                dismiss();
            }
        });
    }

    public InsufficientBalanceDialog(Context context, DialogListener listener) {
        super(context, null);
        setContent(context.getString(R.string.insufficient_balance),
                context.getString(R.string.insufficient_balance_message),
                context.getString(R.string.explore_tournaments), context.getString(R.string.refer_earn));
        setListener(new DialogListener() {
            @Override
            public void onPositiveClick() {
                dismiss();
                if (listener != null) listener.onPositiveClick();
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                if (listener != null) listener.onNegativeClick();
            }
        });
    }
}
