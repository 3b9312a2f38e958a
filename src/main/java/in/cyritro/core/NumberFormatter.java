package in.cyritro.core;

import java.text.NumberFormat;

/** Formats counts for display with the user's digit grouping (1234567 shows as 1,234,567). */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    public static String format(long number) {
        return NumberFormat.getIntegerInstance().format(number);
    }
}
