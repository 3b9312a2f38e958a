/*
 * Holds the three values typed into the add-bank-account form as plain mutable fields; nothing is
 * checked or trimmed here, and each getter returns null until its setter has been called.
 */
package unnamed;

/** What the user typed in the add-bank-account form. */
public class BankAccountForm {
    private String accountHolderName;
    private String ifscCode;
    private String accountNumber;

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
