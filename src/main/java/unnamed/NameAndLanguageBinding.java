/*
 * Hand-written view binding that looks up each required child of the name_and_language layout once
 * and keeps it in a final field, with the root LinearLayout as getRoot. Both inflate overloads
 * inflate without attaching, add the root to the parent themselves when asked, and end in bind.
 * bind runs the constructor, which fails fast if any listed view is absent, so a binding object
 * always has every field set.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.bros.block.R;

/**
 * View binding of {@code name_and_language}: name and language choice of the onboarding
 * (SelectNameAndLanguageActivity).
 */
public final class NameAndLanguageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LayoutToolbarBinding toolbar;

    @NonNull
    public final TextView textName;

    @NonNull
    public final LinearLayout nameFieldGroup;

    @NonNull
    public final TextView nameFieldLabel;

    @NonNull
    public final EditText nameInput;

    @NonNull
    public final TextView languageTitle;

    @NonNull
    public final RadioGroup languageGroup;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final Button continueButton;

    private NameAndLanguageBinding(@NonNull View rootView) {
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        this.rootView = (LinearLayout) rootView;
        // The toolbar is an included layout, so its view is wrapped in its own binding rather than
        // stored directly.
        this.toolbar = LayoutToolbarBinding.bind(required(rootView, R.id.toolbar));
        this.textName = required(rootView, R.id.textName);
        this.nameFieldGroup = required(rootView, R.id.nameFieldGroup);
        this.nameFieldLabel = required(rootView, R.id.nameFieldLabel);
        this.nameInput = required(rootView, R.id.nameInput);
        this.languageTitle = required(rootView, R.id.languageTitle);
        this.languageGroup = required(rootView, R.id.languageGroup);
        this.errorText = required(rootView, R.id.errorText);
        this.continueButton = required(rootView, R.id.continueButton);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NameAndLanguageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NameAndLanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root itself, while a non-null parent
        // still supplies its layout params.
        View root = inflater.inflate(R.layout.name_and_language, parent, false);
        // attachToParent true needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NameAndLanguageBinding bind(@NonNull View rootView) {
        return new NameAndLanguageBinding(rootView);
    }

    /** Finds a required child view, failing like generated bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T required(View rootView, int id) {
        View view = rootView.findViewById(id);
        if (view == null) {
            // getResourceName turns the numeric id into its package:type/name form so the message
            // names the missing view.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Unchecked: T is taken from the field being assigned, so a view of another class fails
        // with ClassCastException at that assignment in the constructor.
        return (T) view;
    }
}
