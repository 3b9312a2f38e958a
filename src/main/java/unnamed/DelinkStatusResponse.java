package unnamed;

/**
 * Reply about the user's payout accounts after a KYC step: whether the saved bank account and UPI
 * id were delinked (bankAccountDelinkedHtml holds the two flags).
 */
public class DelinkStatusResponse {
    private boolean success;
    private BankDelinkedStatus bankAccountDelinkedHtml;
    private String error;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public BankDelinkedStatus getBankAccountDelinkedHtml() {
        return bankAccountDelinkedHtml;
    }

    public static class BankDelinkedStatus {
        public boolean bankDelinked;
        public boolean vpaDelinked;
    }
}
