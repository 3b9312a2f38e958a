package unnamed;

/**
 * Checks on a multi-table tournament id as it comes in a result ("mttid" read with optString):
 * present (not null or blank), and a real id (a positive number).
 */
public final class MttUtils {
    private MttUtils() {
    }

    public static boolean isNotEmpty(String mttId) {
        return mttId != null && !mttId.trim().isEmpty();
    }

    public static boolean isNotNull(String mttId) { return isNotEmpty(mttId); }

    public static boolean isValid(String mttId) { return isNotEmpty(mttId); }

    public static boolean isValidId(String mttId) {
        if (!isNotEmpty(mttId)) return false;
        try {
            return Long.parseLong(mttId.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isActive(String mttId) { return isValidId(mttId); }
}
