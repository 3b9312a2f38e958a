package unnamed;

/** The user's saved bank account ("bankDetails" of the user details and of the add-account reply). */
public class BankDetails {
    private String accountNumber;
    private String bankName;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBankName() {
        return bankName;
    }
}
