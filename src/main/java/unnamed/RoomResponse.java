package unnamed;

import com.google.gson.JsonElement;

import java.util.Map;

/** The reply to creating or joining a private room. */
public class RoomResponse {
    /** The room: its table, entry amount, players and the gameplay server to connect to. */
    public static class RoomDetails {
        private String tableId;
        private int bootvalueInRupees;
        private int maximumPlayers;
        private boolean balanceInsufficient;
        private JsonElement gameplayServer;
        private String gamePlaySocketUrl;
        private int ng_idx = -1;
        private String ng_ipx;
        private Map<String, Map<String, Float>> payoutDistribution;

        public String getTableId() {
            return tableId;
        }

        /** The entry amount, 0 for a free room. */
        public int getBootvalueInRupees() {
            return bootvalueInRupees;
        }

        public int getMaximumPlayers() {
            return maximumPlayers;
        }

        public boolean isBalanceInsufficient() {
            return balanceInsufficient;
        }

        /** The gameplay server block, null when no server was given. */
        public JsonElement getGameplayServer() {
            return gameplayServer;
        }

        public String getGamePlaySocketUrl() {
            return gamePlaySocketUrl;
        }

        /** Routing index of the gameplay server, -1 when none. */
        public int getNg_idx() {
            return ng_idx;
        }

        public String getNg_ipx() {
            return ng_ipx;
        }

        /** Players -> rank -> prize. */
        public Map<String, Map<String, Float>> getPayoutDistribution() {
            return payoutDistribution;
        }
    }
}
