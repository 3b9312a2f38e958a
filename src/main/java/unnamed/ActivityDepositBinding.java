/*
 * Binds the deposit layout to typed fields. inflate builds the view tree and passes its root to
 * bind, and the constructor resolves the four children once, so callers read fields instead of
 * repeating lookups. Every child is required, and a layout lacking one fails while binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code activity_deposit}: the deposit screen (DepositActivity): the amount, its
 * message, the coupons and the button on to the payment methods.
 */
public final class ActivityDepositBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final EditText amountInput;
    @NonNull
    public final TextView depositMessage;
    @NonNull
    public final RadioGroup couponGroup;
    @NonNull
    public final TextView addCashButton;

    /**
     * Lookups run in field order, so if several ids are missing only the first one is reported
     * (amountInput before depositMessage, and so on). The root must be a LinearLayout or the cast
     * throws.
     */
    private ActivityDepositBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        amountInput = required(rootView, R.id.amountInput);
        depositMessage = required(rootView, R.id.depositMessage);
        couponGroup = required(rootView, R.id.couponGroup);
        addCashButton = required(rootView, R.id.addCashButton);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDepositBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false). With no parent, the root gets no layout params
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDepositBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_deposit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDepositBinding bind(@NonNull View rootView) {
        return new ActivityDepositBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            // The message names the id by its resource name in the package:type/entry form, which
            // is only looked up once a lookup has failed.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return (T) view;
    }
}
