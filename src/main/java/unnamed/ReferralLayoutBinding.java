/*
 * Binds the referral layout's root and its three children. Binding fails if any child is missing,
 * so the public fields are non-null once a binding exists.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code referral_layout}: the referral code field, its apply button and status.
 */
public final class ReferralLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText etReferralCode;

    @NonNull
    public final Button btnApply;

    @NonNull
    public final TextView tvReferralStatus;

    private ReferralLayoutBinding(@NonNull View rootView) {
        // The cast assumes the layout's root is a LinearLayout; any other root type throws
        // ClassCastException here.
        this.rootView = (LinearLayout) rootView;
        this.etReferralCode = required(rootView, R.id.etReferralCode);
        this.btnApply = required(rootView, R.id.btnApply);
        this.tvReferralStatus = required(rootView, R.id.tvReferralStatus);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReferralLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReferralLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and adds the view afterwards, so the binding always wraps the
        // layout's own root. Passing attachToParent as true needs a non-null parent.
        View root = inflater.inflate(R.layout.referral_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReferralLayoutBinding bind(@NonNull View rootView) {
        return new ReferralLayoutBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            // Resolves the id to its resource name, such as package:id/btnApply, so the message
            // names the missing view.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast is unchecked: the type of the field being assigned decides T, and a view of
        // another class fails with ClassCastException at that assignment.
        return (T) view;
    }
}
