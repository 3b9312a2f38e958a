package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game table as the server's table info (GTI) reply describes it: its id ("_id"), round status
 * ("tst", "RoundStarted" once a round runs), seats ("ms" of them) and players ("pi", each with
 * its seat "si" and user "ui"), and whether others are invited to it ("_ip" 1). Seats are kept by
 * seat index, an empty seat as {}.
 */
public class TableData {
    private final JSONObject data;
    private final JSONArray seats = new JSONArray();
    private int playerCount;

    public TableData(JSONObject data) {
        this.data = data == null ? new JSONObject() : data;
        JSONArray pi = this.data.optJSONArray("pi");
        int seatCount = Math.max(this.data.optInt("ms", 0), pi == null ? 0 : pi.length());
        for (int i = 0; i < seatCount; i++) {
            seats.put(new JSONObject());
        }
        if (pi != null) {
            for (int i = 0; i < pi.length(); i++) {
                JSONObject player = pi.optJSONObject(i);
                if (player == null || player.length() == 0) continue;
                int seat = player.optInt("si", i);
                if (seat < 0 || seat >= seatCount) continue;
                try {
                    seats.put(seat, player);
                } catch (org.json.JSONException e) {
                    continue;
                }
                playerCount++;
            }
        }
    }

    public String getTableId() {
        return data.optString("_id", "");
    }

    /** The round status: "RoundStarted" while a round runs, "" before. */
    public String getStatus() {
        return data.optString("tst", "");
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    /** The seats by index; a seat's object is its player, {} when empty. */
    public JSONArray getSeats() {
        return seats;
    }

    /** The players by seat index (the seats). */
    public JSONArray getPlayers() {
        return seats;
    }

    public boolean isSeatEmpty(int seat) {
        JSONObject player = seats.optJSONObject(seat);
        return player == null || player.length() == 0;
    }

    /** The seat of the user with this id, -1 when not seated. */
    public int getSeatIndex(String userId) {
        if (userId == null) return -1;
        for (int i = 0; i < seats.length(); i++) {
            JSONObject player = seats.optJSONObject(i);
            JSONObject user = player == null ? null : player.optJSONObject("ui");
            if (user != null && userId.equals(user.optString("_id"))) return i;
        }
        return -1;
    }

    /** Whether the logged-in user has a seat at this table. */
    public boolean isOnSeat() {
        return getSeatIndex(UserSession2.getUserId()) >= 0;
    }

    /** Whether other players are invited to the table ("_ip" 1). */
    public boolean isInviteEnabled() {
        return data.optInt("_ip", 0) == 1;
    }

    /** A table of friends: invited players or joined with a share code. */
    public boolean isPrivateTable() {
        return isInviteEnabled() || !data.optString("shareCode", "").isEmpty();
    }

    // ---- added for the playing screens ----

    /** The table's entry amount, the boot value "bv" it was made with (0 when the reply leaves it out). */
    public long getEntryFee() {
        return data.optLong("bv", 0);
    }

    public long getTableAmount() {
        return getEntryFee();
    }
}
