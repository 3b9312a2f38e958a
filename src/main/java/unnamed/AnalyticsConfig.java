package unnamed;

import java.util.Collections;
import java.util.List;

import in.cyritro.core.model.ReferralStep;

/**
 * The logged-in user's details: the reply to GET_USER_DETAILS (success / error / userDetail), also
 * kept by the application as its session of the user (ZupeeApplication.sessionManager).
 */
public class AnalyticsConfig {
    private boolean success;
    private String error;
    private UserDetail userDetail;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * The user: identity and contact, wallet balances (deposits, winnings, bonus), first-deposit
     * and referral state, saved bank account and UPI id, KYC status, withdrawal limits, language,
     * and whether the user plays in restricted mode (no cash: amounts are shown as plain coins).
     */
    public static class UserDetail {
        private String uid;
        private String name;
        private String email;
        private String phone;
        private String referralCode;
        private String referredBy;
        private String languagePreference;
        private double actualCoins;
        private double addedCoins;
        private double bonusCoins;
        private boolean firstDeposit;
        private boolean referralPolicyExpired;
        private ReferralResponse referralResponse;
        private BankDetails bankDetails;
        private String upiId;
        private KycStatus kycStatus;
        private int minWithdrawal;
        private int maxWithdrawal;
        private int withdrawalCount;
        private String appUsagePermission;
        private boolean restrictedMode;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        /** With its country code, e.g. "+91...". */
        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getReferralCode() {
            return referralCode;
        }

        /** Who referred the user, or null. */
        public String getReferredBy() {
            return referredBy;
        }

        /** "en" or "hi". */
        public String getLanguagePreference() {
            return languagePreference;
        }

        /** Winnings (withdrawable). */
        public double getActualCoins() {
            return actualCoins;
        }

        /** Deposits. */
        public double getAddedCoins() {
            return addedCoins;
        }

        public double getBonusCoins() {
            return bonusCoins;
        }

        public boolean isFirstDeposit() {
            return firstDeposit;
        }

        public boolean isReferralPolicyExpired() {
            return referralPolicyExpired;
        }

        public ReferralResponse getReferralResponse() {
            return referralResponse;
        }

        public BankDetails getBankDetails() {
            return bankDetails;
        }

        public void setBankDetails(BankDetails bankDetails) {
            this.bankDetails = bankDetails;
        }

        public String getUpiId() {
            return upiId;
        }

        public void setUpiId(String upiId) {
            this.upiId = upiId;
        }

        public KycStatus getKycStatus() {
            return kycStatus;
        }

        public int getMinWithdrawal() {
            return minWithdrawal;
        }

        public int getMaxWithdrawal() {
            return maxWithdrawal;
        }

        /** Withdrawals made so far. */
        public int getWithdrawalCount() {
            return withdrawalCount;
        }

        public void setAppUsagePermission(String appUsagePermission) {
            this.appUsagePermission = appUsagePermission;
        }

        public boolean isRestrictedMode() {
            return restrictedMode;
        }
    }

    /**
     * The user's referral: the banner label and the cancel-referral prompt, how referring works (its
     * steps, with their reward tables) and the friends who joined with the user's code.
     */
    public static class ReferralResponse {
        private Label infoLabel;
        private Label cancelReferralInfo;
        private List<ReferralStep> steps;
        private List<Referral> referrals;

        public List<ReferralStep> getSteps() {
            return steps != null ? steps : Collections.emptyList();
        }

        public List<Referral> getReferrals() {
            return referrals != null ? referrals : Collections.emptyList();
        }

        public Label getInfoLabel() {
            return infoLabel;
        }

        public Label getCancelReferralInfo() {
            return cancelReferralInfo;
        }
    }

    /** A friend who joined with the user's code: games played of the games the referral needs. */
    public static class Referral {
        public String name;
        public int gamesPlayed;
        public int target;
    }

    /** A title with an optional sub-title. */
    public static class Label {
        private String title;
        private String subTitle;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }
}
