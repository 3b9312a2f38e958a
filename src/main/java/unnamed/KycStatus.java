package unnamed;

/** The user's KYC state (Gson model): status ("PENDING", "APPROVED", "REJECTED", ...) and its text for the user. */
public class KycStatus {
    private String status;
    private String kycStatusText;

    public String getStatus() { return status; }

    public String getKycStatusText() { return kycStatusText; }
}
