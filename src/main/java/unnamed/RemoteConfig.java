package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Server-driven settings of the app and of each game: feature flags, limits and texts, parsed
 * with Gson from the config JSON (field names are its keys). A flag that the config leaves out is
 * off; a text left out is null where the screens fall back to their own string, "" where they
 * test it with isEmpty(). ShareConfig is the same class under another name.
 */
public class RemoteConfig {
    // KYC and withdrawal
    public boolean kycNudgesEnabled;
    public boolean enableKyc;
    public boolean enableKycForBank;
    public int withdrawalCountForKyc;
    public double withdrawalLimitWithoutKyc;
    public String completeKycText = "";
    public String submitKycDocumentsListText = "";
    public String completeKycWithdrawalLimitText = "";
    public String completeKycBeforeBankAccountText = "";
    public String kycHintForUpi = "";
    public String upiRegex = "";
    public List<String> kycDocumentsAllowed = new ArrayList<>();
    /** Withdrawal methods offered: "PAYTM", "BANK", "UPI". */
    public List<String> withdrawlOptions;

    // Lobby and dashboard
    private boolean depositEnabled;
    private boolean allowVariableAmountTable;
    public boolean isDailyChallengeEnabled;
    public boolean isReferNavigationIconEnabled;
    public boolean checkForADB;
    public boolean howToPlayEnabled;
    public boolean showReferAndEarn;
    public boolean showRedeemReferral;
    public boolean allowAutoDownload;
    public String homeButtonTitle;
    public String challengesButtonTitle;
    public String referAndEarnButtonTitle;
    public String noTableFoundMsg;
    public String appBackgroundedBeforeGameMessage;
    public String disableUsbDebuggingMessage;
    public String howToPlayVideoFileUrl;
    public String faqs;
    public String privacy;
    public String rngCertificateUrl;
    /** Milliseconds between banner pages. */
    public long bannerScrollInterval;
    public List<TournamentBanner> tournamentBanners;
    public Integer referralCharacterLimit;

    // Game and matching
    public Integer cgTournamentTimerSec;
    public Boolean showShareOptions;
    public boolean isGamePlayProfileInfoEnabled;
    public int tokenTapSensitivity;
    /** Milliseconds a connectivity change waits before it is reported. */
    public long gameConnectivityEventDelay;
    public List<String> playerImages;
    private List<String> suggestions;
    private String continueMatchingMessage;
    private String continueMatchingTitle;

    /** Whether the deposit (add money) flow may be offered. */
    public boolean isDepositEnabled() {
        return depositEnabled;
    }

    /** Whether private tables may be made for an amount the user types. */
    public boolean isAllowVariableAmountTable() {
        return allowVariableAmountTable;
    }

    /** Tips shown while matching, null when none. */
    public List<String> getSuggestions() {
        return suggestions;
    }

    public String getContinueMatchingMessage() {
        return continueMatchingMessage;
    }

    public String getContinueMatchingTitle() {
        return continueMatchingTitle;
    }
}
