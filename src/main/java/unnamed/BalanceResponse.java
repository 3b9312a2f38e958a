package unnamed;

import com.google.gson.annotations.SerializedName;

/** Reply of the wallet-balance check made before a tournament entry. */
public class BalanceResponse {
    public Data data;

    /** Its "data": the entry fee in rupees and whether the balance is short of it. */
    public static class Data {
        @SerializedName("bootvalueInRupees")
        private int bootvalueInRupees;
        @SerializedName("isBalanceInsufficient")
        private boolean balanceInsufficient;

        public int getBootvalueInRupees() {
            return bootvalueInRupees;
        }

        public boolean isBalanceInsufficient() {
            return balanceInsufficient;
        }
    }
}
