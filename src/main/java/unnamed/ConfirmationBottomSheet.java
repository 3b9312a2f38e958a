/*
 * Builds the confirmation sheet in code, with no layout resource. newInstance stores the message
 * in the fragment's arguments, and the two setters keep the callbacks in plain fields.
 * onCreateView reads the message back and wires each button to close the sheet before running its
 * callback. Only the message is kept in the arguments, so a sheet the system recreates has no
 * callbacks until they are set again, and its buttons then only close it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A bottom sheet asking the user to confirm (e.g. removing the referral code): the message, and
 * Confirm / Cancel buttons, each of which closes the sheet and runs its callback.
 */
public class ConfirmationBottomSheet extends BottomSheetDialogFragment {
    /**
     * Key shared by newInstance, which writes the message, and onCreateView, which reads it; both
     * must use the same key.
     */
    private static final String ARG_MESSAGE = "message";

    /**
     * Null until setOnConfirm is called; the Confirm button checks for null and then only closes
     * the sheet.
     */
    private Function0<Unit> onConfirm;
    private Function0<Unit> onCancel;

    /**
     * The message goes into the arguments Bundle, not a field, because the framework keeps a
     * fragment's arguments when it rebuilds the fragment.
     */
    public static ConfirmationBottomSheet newInstance(String message) {
        ConfirmationBottomSheet sheet = new ConfirmationBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        sheet.setArguments(args);
        return sheet;
    }

    public void setOnConfirm(Function0<Unit> onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setOnCancel(Function0<Unit> onCancel) {
        this.onCancel = onCancel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context c = inflater.getContext();
        // Converts 16 dp to pixels for the padding; for example, a density of 2.0 gives 32 px, and
        // the fraction is dropped by the int cast.
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView message = new TextView(c);
        message.setTextSize(16);
        message.setTextColor(Color.BLACK);
        // A missing arguments Bundle or message leaves the text view empty instead of failing.
        message.setText(getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        Button cancel = new Button(c);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            // Closes the sheet before the callback runs, so a callback that opens another screen
            // or sheet does not find this one still showing.
            dismiss();
            if (onCancel != null) {
                onCancel.invoke();
            }
        });
        Button confirm = new Button(c);
        confirm.setText("Confirm");
        confirm.setOnClickListener(v -> {
            dismiss();
            if (onConfirm != null) {
                onConfirm.invoke();
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row's width equally between Cancel
        // and Confirm.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return root;
    }
}
