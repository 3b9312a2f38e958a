/*
 * Builds a two-row sheet in code, camera first and gallery second. Tapping a row dismisses the
 * sheet and passes that row's SheetOptions value to the listener. The listener is kept only in a
 * field, so a sheet the system recreates has none until setOnSheetOptionListener is called again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bros.block.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** A bottom sheet to choose where a picture comes from: the camera or the gallery (SheetOptions). */
public class ImageSourceSheet extends BottomSheetDialogFragment {
    /** Told of the option chosen (SheetOptions.CAMERA or SheetOptions.GALLERY). */
    public interface OnSheetOptionListener {
        void onOptionSelected(int option);
    }

    private OnSheetOptionListener listener;

    public void setOnSheetOptionListener(OnSheetOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.addView(option(context, R.string.take_photo, SheetOptions.CAMERA));
        sheet.addView(option(context, R.string.choose_from_gallery, SheetOptions.GALLERY));
        return sheet;
    }

    private TextView option(Context context, int label, int option) {
        // 20dp converted to pixels with the screen density, e.g. 20 × 2.0 = 40 px of padding on
        // each side.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setText(label);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(v -> {
            // The sheet is dismissed before the callback; with no listener, a tap only closes it.
            dismiss();
            if (listener != null) listener.onOptionSelected(option);
        });
        return row;
    }
}
