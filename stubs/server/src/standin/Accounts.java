/*
 * Answers each account request from the shared in-memory State, under the state lock that
 * GameServer holds while it routes the request. Each request handler takes a Call holding the
 * connection, its logged-in user and the request data, changes that user or State directly, and
 * returns a reply built with GameServer's ok, fail and json helpers; a failed check returns fail
 * with a message rather than throwing. login is the one handler here that sets call.client.user,
 * which the others read as call.user. It finds the user by token, or by device id for a guest, and
 * makes a new guest the first time a device id is seen. changeLanguage and resetNameAndLanguage
 * queue a follow-up frame with call.after, which is sent after the reply. requestOtp keeps the
 * OTP's code, phone, expiry and remaining tries on the User until verifyOtp checks them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import standin.GameServer.Call;
import standin.State.Notice;
import standin.State.User;

import static standin.GameServer.fail;
import static standin.GameServer.json;
import static standin.GameServer.ok;

/**
 * The account requests: login, user details, profiles and avatars, language and name, referral
 * codes, phone OTP, address and notifications. One method per request (see GameServer).
 */
final class Accounts {
    static final int AVATARS = 6;
    static final long MAX_IMAGE = 5L * 1024 * 1024;
    private static final long OTP_LIFE = 5 * State.MINUTE;

    private final GameServer server;
    private final State state;

    Accounts(GameServer server) {
        this.server = server;
        this.state = server.state;
    }

    JSONObject login(Call call) throws JSONException {
        User user;
        boolean isNew = false;
        String token = call.data.optString("token");
        if (!token.isEmpty()) {
            user = state.usersByToken.get(token);
            if (user == null) return fail("Session expired, please log in again");
        } else if ("guest".equals(call.data.optString("loginType"))) {
            String deviceId = call.data.optString("deviceId");
            if (deviceId.isEmpty()) return fail("deviceId is missing");
            user = state.usersByDevice.get(deviceId);
            if (user == null) {
                user = state.newUser("guest");
                state.usersByDevice.put(deviceId, user);
                isNew = true;
            }
        } else {
            return fail("Login type not handled: " + call.data.optString("loginType"));
        }
        call.client.user = user;
        return ok().put("data", json("_id", user.id, "token", user.token, "un", user.name, "ult", user.loginType,
                "isNew", isNew, "pp", user.picture, "appConfig", appConfig(),
                "userDetails", ok().put("userDetail", detail(user)), "liveGames", liveGames(), "unreadCount", unread(user)));
    }

    /** The app's config (RemoteConfig's fields), sent with the login; pages and videos are on the HTTP side. */
    JSONObject appConfig() throws JSONException {
        String web = server.httpUrl();
        return json("depositEnabled", true, "bannerScrollInterval", 5000, "privacy", web + "/pages/privacy",
                "howToPlayEnabled", true, "isDailyChallengeEnabled", true, "isReferNavigationIconEnabled", true,
                "showRedeemReferral", true, "faqs", web + "/pages/faq.html",
                "rngCertificateUrl", web + "/pages/rng-certificate.html",
                "howToPlayVideoFileUrl", web + "/videos/how-to-play.mp4",
                "withdrawlOptions", State.array("PAYTM", "BANK", "UPI"), "upiRegex", Wallet.UPI_PATTERN,
                "enableKyc", true, "withdrawalLimitWithoutKyc", Wallet.KYC_FREE_WITHDRAWAL,
                "withdrawalCountForKyc", Wallet.WITHDRAWALS_BEFORE_KYC,
                "kycDocumentsAllowed", State.array("PAN card", "Aadhaar card"));
    }

    /** The games live now: [{gameName, title, iconUrl}]. */
    JSONArray liveGames() throws JSONException {
        JSONArray games = new JSONArray();
        for (String game : State.GAMES) {
            games.put(json("gameName", game, "title", game.charAt(0) + game.substring(1).toLowerCase(Locale.ROOT),
                    "iconUrl", server.httpUrl() + "/images/" + game.toLowerCase(Locale.ROOT) + ".png"));
        }
        return games;
    }

    static int unread(User u) {
        int n = 0;
        for (Notice notice : u.notices) if (!notice.read) n++;
        return n;
    }

    JSONObject userDetails(Call call) throws JSONException {
        JSONObject d = detail(call.user);
        JSONObject referral = d.optJSONObject("referralResponse");
        if (referral == null) d.put("referralResponse", referral = new JSONObject());
        JSONArray referrals = new JSONArray();
        for (User r : state.usersById.values()) {
            if (call.user.id.equals(r.referrerId)) {
                referrals.put(json("name", r.name, "gamesPlayed", Math.min(r.gamesPlayed, Lobby.REFERRAL_GAMES),
                        "target", Lobby.REFERRAL_GAMES));
            }
        }
        return ok().put("userDetail", d.put("referralResponse", referral.put("steps", REFERRAL_STEPS)
                .put("referrals", referrals)));
    }

    /**
     * How referring works, with the rewards of a friend's first deposit by its amount: the stand-in
     * pays none (no money comes in but through setBalances), so each reward is 0.
     */
    static final JSONArray REFERRAL_STEPS = new JSONArray();

    static {
        try {
            JSONObject none = json("addedCoins", 0, "actualCoins", 0, "bonusCoins", 0, "unlockedCoins", 0);
            REFERRAL_STEPS.put(json("number", 1, "title", "Share your code", "description",
                    "Send your referral code to your friends."));
            REFERRAL_STEPS.put(json("number", 2, "title", "Your friend joins", "description",
                    "Your friend enters your code when joining, then plays " + Lobby.REFERRAL_GAMES + " games."));
            JSONArray tiers = new JSONArray();
            for (int amount : new int[]{100, 500}) {
                tiers.put(json("amount", amount, "refereeReward", none, "referrerReward", none));
            }
            REFERRAL_STEPS.put(json("number", 3, "title", "You both get rewards", "description",
                    "By the amount of your friend's first deposit.", "rewardConfig", tiers));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as GET_USER_DETAILS gives it (AnalyticsConfig.UserDetail). */
    static JSONObject detail(User u) throws JSONException {
        JSONObject d = json("uid", u.id, "name", u.name, "phone", u.phone, "referralCode", u.referralCode,
                "referredBy", u.referredBy, "languagePreference", u.language, "actualCoins", u.actualCoins,
                "addedCoins", u.addedCoins, "bonusCoins", u.bonusCoins, "firstDeposit", !u.deposited,
                "referralPolicyExpired", false, "upiId", u.upiId, "minWithdrawal", Wallet.MIN_WITHDRAWAL,
                "maxWithdrawal", Wallet.MAX_WITHDRAWAL, "withdrawalCount", u.withdrawalCount,
                "restrictedMode", false, "kycStatus", json("status", u.kycStatus, "kycStatusText",
                        Wallet.kycText(u.kycStatus)));
        if (u.bankAccount != null) d.put("bankDetails", Wallet.bankDetails(u));
        if (u.referredBy != null) {
            d.put("referralResponse", json("infoLabel", json("title", "Referred by " + u.referredBy,
                    "subTitle", "Your referral code was applied"), "cancelReferralInfo",
                    json("title", "Remove the referral? Its bonus on your first deposit goes with it.")));
        }
        return d;
    }

    /** MP: a user's profile (uidForProfile, else one's own). */
    JSONObject profile(Call call) throws JSONException {
        String uid = call.data.optString("uidForProfile", call.data.optString("zuidForProfile"));
        User u = uid.isEmpty() ? call.user : state.usersById.get(uid);
        if (u == null) return fail("No such player");
        return ok().put("data", json("_id", u.id, "un", u.name, "pp", u.picture, "counters",
                json("hw", u.gamesWon, "thp", u.gamesPlayed, "fc", 0)));
    }

    /** AA: the avatars the user may pick; all are free, the current one is marked "ispro". */
    JSONObject avatars(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= AVATARS; i++) {
            String url = avatarUrl(i);
            JSONObject a = json("_id", "avatar-" + i, "AvatarImage", url, "AvatarPrice", 0, "IsPurchase", 1);
            if (url.equals(call.user.picture)) a.put("ispro", 1);
            list.put(a);
        }
        return ok().put("data", json("allAvatarData", json("newArray2", list)));
    }

    String avatarUrl(int i) {
        return server.httpUrl() + "/images/avatar-" + i + ".png";
    }

    /** UA: the user's picture becomes one of the avatars or an image the user uploaded. */
    JSONObject setAvatar(Call call) throws JSONException {
        String url = call.data.optString("AvatarImage");
        boolean known = false;
        for (int i = 1; i <= AVATARS; i++) known |= avatarUrl(i).equals(url);
        String prefix = server.httpUrl() + "/files/";
        if (url.startsWith(prefix)) known = call.user.id.equals(state.fileOwners.get(url.substring(prefix.length())));
        if (!known) return fail("Unknown avatar");
        call.user.picture = url;
        return ok().put("pp", url);
    }

    /** UPLOAD_IMAGE: reads the picture at filePath (this machine), keeps it and makes it the user's. */
    JSONObject uploadImage(Call call) throws JSONException {
        String name;
        try {
            name = storeImage(call.user, call.data.optString("filePath"));
        } catch (IOException e) {
            return json("isUploaded", false, "externalMessage", e.getMessage());
        }
        call.user.picture = server.httpUrl() + "/files/" + name;
        return json("isUploaded", true, "image", call.user.picture);
    }

    /** Stores a JPEG or PNG file of at most 5 MB; returns its file name. */
    String storeImage(User user, String filePath) throws IOException {
        if (filePath.isEmpty()) throw new IOException("No file given");
        Path path = Path.of(filePath);
        if (!Files.isRegularFile(path)) throw new IOException("File not found");
        if (Files.size(path) > MAX_IMAGE) throw new IOException("The image is larger than 5 MB");
        byte[] bytes = Files.readAllBytes(path);
        String ext = HttpApi.imageType(bytes);
        if (ext == null) throw new IOException("Only JPEG and PNG images can be uploaded");
        String name = "img" + state.nextId() + "." + ext;
        state.files.put(name, bytes);
        state.fileOwners.put(name, user.id);
        return name;
    }

    /** CHANGE_LANGUAGE_PREFERENCE {language}: 2738, then 2769 (the onboarding step is done). */
    JSONObject changeLanguage(Call call) throws JSONException {
        String language = call.data.optString("language");
        if (!language.equals("en") && !language.equals("hi")) return fail("Language not offered: " + language);
        call.user.language = language;
        call.after(2769, "LANGUAGE_SELECTION_DONE", ok().put("language", language));
        return ok().put("language", language);
    }

    /** RESET_NAME_AND_LANGUAGE {language, name}: 2763 with updatedName, then 2769. */
    JSONObject resetNameAndLanguage(Call call) throws JSONException {
        String language = call.data.optString("language");
        String name = call.data.optString("name").trim().replaceAll("\\s+", " ");
        if (!language.equals("en") && !language.equals("hi")) return fail("Language not offered: " + language);
        if (!name.matches("[\\p{L}\\p{N} ]{3,20}")) return fail("A name has 3 to 20 letters, digits or spaces");
        call.user.language = language;
        call.user.name = name;
        call.after(2769, "LANGUAGE_SELECTION_DONE", ok().put("language", language));
        return ok().put("language", language).put("updatedName", name);
    }

    /** REDEEM_REFERRAL_CODE {referralCode}: links the user to the referrer (no money moves). */
    JSONObject redeemReferral(Call call) throws JSONException {
        String code = call.data.optString("referralCode").trim().toUpperCase(Locale.ROOT);
        User referrer = state.usersByCode.get(code);
        if (referrer == null) return fail("Wrong referral code");
        if (referrer == call.user) return fail("You cannot use your own referral code");
        if (call.user.referredBy != null) return fail("A referral code was applied already");
        call.user.referredBy = referrer.name;
        call.user.referrerId = referrer.id;
        state.notify(call.user, "REFERRAL_CODE_REDEMPTION_REFEREE", "Referral code applied",
                "You were referred by " + referrer.name, null);
        state.notify(referrer, "REFERRAL_CODE_REDEMPTION_REFERRER", "Your code was used",
                call.user.name + " joined with your referral code", null);
        return ok().put("data", json("message", "Referral code applied: referred by " + referrer.name));
    }

    /** REQUEST_OTP {phone}: makes a 6-digit OTP for the number (no SMS: see GameServer.otpFor). */
    JSONObject requestOtp(Call call) throws JSONException {
        String phone = phone(call.data.optString("phone"));
        if (phone == null) return fail("Enter a valid 10-digit mobile number");
        for (User other : state.usersById.values()) {
            if (other != call.user && ("+91" + phone).equals(other.phone)) {
                return fail("This number is linked to another account");
            }
        }
        User u = call.user;
        u.otpPhone = phone;
        u.otpCode = String.format(Locale.ROOT, "%06d", state.random.nextInt(1_000_000));
        u.otpExpires = System.currentTimeMillis() + OTP_LIFE;
        u.otpAttempts = 5;
        System.out.println("GameServer: OTP for +91" + phone + " is " + u.otpCode);
        return ok().put("data", json("message", "OTP sent to +91" + phone));
    }

    /** VERIFY_OTP {phone, otp}: the phone is the user's once the OTP matches. */
    JSONObject verifyOtp(Call call) throws JSONException {
        User u = call.user;
        String phone = phone(call.data.optString("phone"));
        if (u.otpCode == null || phone == null || !phone.equals(u.otpPhone)) return fail("Request an OTP first");
        if (System.currentTimeMillis() > u.otpExpires || u.otpAttempts <= 0) {
            u.otpCode = null;
            return fail("The OTP has expired, request a new one");
        }
        if (!u.otpCode.equals(call.data.optString("otp").trim())) {
            u.otpAttempts--;
            return fail("Wrong OTP");
        }
        u.otpCode = null;
        verified(u, phone);
        return ok().put("data", json("message", "Mobile number verified"));
    }

    /** A verified phone is the user's, and the account no guest one (its next login says so). */
    static void verified(User u, String phone) {
        u.phone = "+91" + phone;
        u.loginType = "phone";
    }

    /** A 10-digit Indian mobile number without +91, or null. */
    static String phone(String raw) {
        String p = raw.replaceAll("[\\s-]", "");
        if (p.startsWith("+91")) p = p.substring(3);
        return p.matches("[6-9][0-9]{9}") ? p : null;
    }

    /** SET_USER_ADDRESS {state, district, country, rawAddress}. */
    JSONObject setAddress(Call call) throws JSONException {
        if (call.data.optString("state").trim().isEmpty()) return fail("State is missing");
        call.user.address = json("state", call.data.optString("state").trim(), "district",
                call.data.optString("district"), "country", call.data.optString("country"), "rawAddress",
                call.data.optString("rawAddress"));
        return ok();
    }

    /** NRD: the user's notifications, newest first. */
    JSONObject notifications(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        for (Notice n : call.user.notices) {
            list.put(json("_id", n.id, "type", n.type, "title", n.title, "subtitle", n.subtitle, "gameName",
                    n.gameName, "createdAt", n.createdAt, "read", n.read));
        }
        return ok().put("data", json("requests", list));
    }

    /** NRC: the notifications were seen. */
    JSONObject notificationsSeen(Call call) throws JSONException {
        for (Notice n : call.user.notices) n.read = true;
        return ok().put("unreadCount", 0);
    }

    JSONObject readNotification(Call call) throws JSONException {
        Notice n = notice(call);
        if (n == null) return fail("No such notification");
        n.read = true;
        return ok();
    }

    JSONObject clearNotification(Call call) throws JSONException {
        Notice n = notice(call);
        if (n == null) return fail("No such notification");
        call.user.notices.remove(n);
        return ok();
    }

    JSONObject clearAllNotifications(Call call) throws JSONException {
        call.user.notices.clear();
        return ok();
    }

    private static Notice notice(Call call) {
        String id = call.data.optString("notificationId");
        for (Notice n : call.user.notices) {
            if (n.id.equals(id)) return n;
        }
        return null;
    }
}
