package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** DeviceUtils helpers under the names the winner screen uses. */
public final class Functions {
    private Functions() {
    }

    /** Restricted (no-cash) mode: balances and prizes are hidden. */
    public static boolean shouldHideBalance(Context context) {
        return DeviceUtils.isRestrictedMode(context);
    }

    public static int dpToPx(Context context, int dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    public static String formatChips(double chips, boolean hideCurrency) {
        return DeviceUtils.format(chips, hideCurrency);
    }

    public static String formatChips(Number chips, boolean hideCurrency) {
        return DeviceUtils.formatAmount(chips, hideCurrency);
    }

    public static Intent getLobbyIntent(Context context) {
        return DeviceUtils.getLobbyIntent(context);
    }

    public static String getProfilePicUrl(String v1Url, String url) {
        return DeviceUtils.pickPictureUrl(v1Url, url);
    }

    public static String getRankString(int rank) {
        return DeviceUtils.getRankString(rank);
    }

    /**
     * The result line of a player of the standings (any standings model: its "w" place and
     * "status" are read from its JSON form), or null.
     */
    public static String getWinLossDescription(Object player) {
        if (player == null) {
            return null;
        }
        JsonElement tree = ChallengeManager.gson.toJsonTree(player);
        if (!tree.isJsonObject()) {
            return null;
        }
        JsonObject o = tree.getAsJsonObject();
        int place = o.has("w") && o.get("w").isJsonPrimitive() ? o.get("w").getAsInt() : 0;
        String status = o.has("status") && o.get("status").isJsonPrimitive() ? o.get("status").getAsString() : "";
        return DeviceUtils.winLossDescription(place, status);
    }
}
