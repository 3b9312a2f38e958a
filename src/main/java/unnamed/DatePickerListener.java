package unnamed;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bros.block.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Writes the date picked for a KYC date field: keeps it in the field's calendar, shows it as
 * DD/MM/YYYY in the field (whose text watcher then validates it), clears the field's error and
 * marks the field as filled.
 */
public class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    private final Activity activity;
    private final Calendar calendar;
    private final TextInputEditText editText;
    private final RelativeLayout fieldLayout;
    private final TextView errorView;
    private final TextInputLayout inputLayout;

    public DatePickerListener(Activity activity, Calendar calendar, TextInputEditText editText,
                              RelativeLayout fieldLayout, TextView errorView, TextInputLayout inputLayout) {
        this.activity = activity;
        this.calendar = calendar;
        this.editText = editText;
        this.fieldLayout = fieldLayout;
        this.errorView = errorView;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        errorView.setVisibility(View.GONE);
        inputLayout.setError(null);
        editText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime()));
        if (errorView.getVisibility() == View.GONE) {
            fieldLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_et_filled));
        }
    }
}
