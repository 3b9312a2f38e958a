/*
 * Sets an EditText up for single-line, capitalised entry without suggestions, closing with a Done
 * key. It then appends a filter that strips anything but letters and digits and upper-cases what
 * remains.
 */
package unnamed;

import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Input set-up of code fields (referral codes): one line, letters and digits only, upper case. */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    /** Keeps the field's other filters (e.g. its length limit). */
    public static void configure(EditText editText) {
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The field's existing filters are copied and the new one appended, so they run first and
        // this filter sees their output.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(editText.getFilters()));
        filters.add((source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder(end - start);
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char ch = source.charAt(i);
                if (Character.isLetterOrDigit(ch)) {
                    char up = Character.toUpperCase(ch);
                    kept.append(up);
                    changed |= up != ch;
                } else {
                    changed = true;
                }
            }
            // Returning null keeps the typed text as it is; otherwise the cleaned text replaces
            // it, e.g. pasting "ab-1" inserts "AB1".
            return changed ? kept.toString() : null;
        });
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }
}
