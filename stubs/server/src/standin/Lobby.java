package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.GameServer.Call;
import standin.State.Room;
import standin.State.Tournament;
import standin.State.User;

import static standin.GameServer.fail;
import static standin.GameServer.json;
import static standin.GameServer.ok;

/**
 * The lobby requests: game configs and onboarding, ticker, dashboard widgets, referral cards,
 * nudges, tournament checks and registrations (classic, MTT; CG ones are Gameplay's matchmaking),
 * private-table checks, the daily challenge and the share contest; the tournament lists and details
 * the HTTP paths give; and the tournament schedule (tick), which has Gameplay seat the registered
 * users of a classic or MTT tournament at its start.
 */
final class Lobby {
    static final int CHALLENGE_ROUNDS = 3;
    /** Games a referred user plays to complete the referral card. */
    static final int REFERRAL_GAMES = 3;
    static final int SHARE_DAYS = 7;
    /** The video contest: days left to send a video, and the WhatsApp number it goes to (a placeholder). */
    static final int CONTEST_DAYS = 7;
    static final String CONTEST_WHATSAPP = "+91-1234567890";
    static final int[] PWF_BOOT_VALUES = {0, 10, 25, 50, 100};
    /** Seconds before a tournament's start when its registered users hear the countdown (2717). */
    static final int COUNTDOWN_SECONDS = 10;

    private final GameServer server;
    private final State state;

    Lobby(GameServer server) {
        this.server = server;
        this.state = server.state;
    }

    // ---- configs and onboarding ----

    /** GET_GAME_CONFIG {gameName}: the game's timing, settings, lobby filters and colours. */
    JSONObject gameConfig(Call call) throws JSONException {
        String game = call.data.optString("gameName");
        if (State.gameIndex(game) < 0) return fail("Unknown game: " + game);
        JSONObject timing = json("rotateDiceTimeNew", 1000, "roundStartTimer", 5, "slowTabelTimerPercent", 50,
                "slowTableTimer", 10, "timeBankTimer", 15, "timeBankTipThreshold", 5, "matchMakingRetries", 3,
                "mmDelayed", 5);
        JSONObject settings = json("depositEnabled", true, "isDailyChallengeEnabled", true, "kycNudgesEnabled", true,
                "enableKyc", true, "withdrawalLimitWithoutKyc", Wallet.KYC_FREE_WITHDRAWAL, "cgTournamentTimerSec", 10,
                "showShareOptions", true, "showReferAndEarn", true, "showRedeemReferral", true);
        settings.put("howToPlayVideoFileUrl", server.httpUrl() + "/videos/how-to-play-" + game.toLowerCase(Locale.ROOT) + ".mp4");
        JSONObject filters = json("defaultSelected", new JSONArray(), "filters", json("QUICK_FILTER", State.array(
                json("type", "QUICK_FILTER", "code", "FREE", "title", "Free"),
                json("type", "QUICK_FILTER", "code", "PAID", "title", "Paid"),
                json("type", "QUICK_FILTER", "code", "STARTING_SOON", "title", "Starting soon"))));
        JSONObject config = json("gameName", game, "gamePlaySocketUrl", server.gameplay.gameplayUrl(), "ng_idx", -1,
                "config", timing, "remoteConfig", settings, "tournamentFilters", filters, "gameTheme",
                json("primary", "#1E2A78", "accent", "#FFC107", "text", "#FFFFFF"));
        // A user who took the app's walkthrough sees a game's own one when its lobby opens, until
        // GAME_ON_BOARDING_COMPLETE for that game.
        if (call.user.walkthroughDone && !call.user.onboardedGames.contains(game)) {
            String images = server.httpUrl() + "/images/" + game.toLowerCase(Locale.ROOT);
            config.put("invokeFrom", "LOBBY_OPEN").put("onBoardingConfig", json("steps", State.array("WALKTHROUGH"),
                    "walkthrough", json("nextBtnText", "Next", "finishBtnText", "Play", "screens", State.array(
                            json("type", "image", "url", images + "-rules1.png"),
                            json("type", "image", "url", images + "-rules2.png")))));
        }
        return ok().put("gameConfig", config);
    }

    /**
     * GET_ONBOARDING_CONFIG {isFreeToGold}: a new user picks a name and language, pages through the
     * walkthrough (until WALKTHROUGH_COMPLETED), may enter a referral code (unless one is applied),
     * sees the info graphic, hears about free and paid games when isFreeToGold or while nothing is
     * deposited, then lands home.
     */
    JSONObject onboardingConfig(Call call) throws JSONException {
        User u = call.user;
        JSONArray steps = State.array("LANGUAGE_SELECTION");
        if (!u.walkthroughDone) steps.put("WALKTHROUGH");
        if (u.referredBy == null) steps.put("REFERRAL");
        steps.put("INFO_GRAPHIC");
        if (call.data.optBoolean("isFreeToGold") || !u.deposited) steps.put("FREE_TO_GOLD");
        steps.put("DASHBOARD");
        String images = server.httpUrl() + "/images/";
        return ok().put("onboardingConfig", json("steps", steps,
                "walkthrough", json("nextBtnText", "Next", "finishBtnText", "Got it", "screens", State.array(
                        json("type", "image", "url", images + "walkthrough1.png"),
                        json("type", "image", "url", images + "walkthrough2.png"),
                        json("type", "image", "url", images + "walkthrough3.png"))),
                "infoGraphic", json("infoGraphic", images + "infographic.png", "header", "How prizes work",
                        "next", "Next"),
                "languageSelection", json("title", "Welcome", "nameFieldLabel", "Your name", "nameFieldHint", "Name",
                        "languageTitle", "Language", "continueBtnText", "Continue", "defaultLanguage", u.language,
                        "showNameField", true, "languages", State.array("en", "hi")),
                "referral", json("next", "Skip", "isAlreadyApplied", u.referredBy != null, "infoWidget",
                        json("title", "Have a referral code?", "subtitle", "Enter the code a friend shared with you")),
                "freeToGold", json("continueMessage", "Free tournaments are open to you; paid ones need a deposit.",
                        "continueBtnText", "Continue")));
    }

    JSONObject walkthroughDone(Call call) throws JSONException {
        call.user.walkthroughDone = true;
        return ok();
    }

    JSONObject gameOnboardingDone(Call call) throws JSONException {
        String game = call.data.optString("gameName");
        if (State.gameIndex(game) < 0) return fail("Unknown game: " + game);
        call.user.onboardedGames.add(game);
        return ok();
    }

    /** TICKER: the next classic tournament of any game; home's banners (2739) follow it. */
    JSONObject ticker(Call call) throws JSONException {
        call.after(2739, "DASHBOARD_BANNERS", homeBanners(call.user));
        long now = System.currentTimeMillis();
        Tournament next = null;
        for (String game : State.GAMES) {
            for (Tournament t : state.tournaments(game, now, now + 60 * State.MINUTE)) {
                if (t.kind.equals("CLASSIC") && (next == null || t.startTime < next.startTime)) next = t;
            }
        }
        if (next == null) return ok().put("tickerText", "");
        return ok().put("tickerText", "Next: <b>" + next.name + "</b> at "
                + new SimpleDateFormat("HH:mm", Locale.US).format(new Date(next.startTime))
                + (next.entryFee == 0 ? ", free entry" : ", entry Rs " + next.entryFee));
    }

    /** Home's banner carousel: add money until the first deposit, today's challenge until joined, refer. */
    JSONObject homeBanners(User u) throws JSONException {
        JSONArray banners = new JSONArray();
        if (!u.deposited) banners.put(server.wallet.banner("banner-add-money", "ADD_MONEY"));
        if (!u.challengeJoined || !State.today().equals(u.challengeDay)) {
            banners.put(server.wallet.banner("banner-daily-challenge", "DAILY_CHALLENGE"));
        }
        banners.put(server.wallet.banner("banner-refer", "REFER"));
        return ok().put("banners", banners);
    }

    /** GET_DASHBOARD_WIDGETS: the home tiles, one per game and one per feature. */
    JSONObject dashboardWidgets(Call call) throws JSONException {
        JSONArray widgets = new JSONArray();
        for (String game : State.GAMES) {
            widgets.put(widget(game, game.charAt(0) + game.substring(1).toLowerCase(Locale.ROOT), "GAMES",
                    "DEEP_LINK", game));
        }
        widgets.put(widget("PWF", "Play with friends", "MORE", "IN_APP", "PWF"));
        widgets.put(widget("DAILY_CHALLENGE", "Daily challenge", "MORE", "IN_APP", "DAILY_CHALLENGE"));
        widgets.put(widget("WHATSAPP_SHARE", "Share and win", "MORE", "IN_APP", "WHATSAPP_SHARE"));
        widgets.put(widget("REFER", "Refer friends", "MORE", "IN_APP", "REFER"));
        widgets.put(widget("NUDGE", "Complete your KYC", "MORE", "IN_APP", "NUDGE", "paramCode", "KYC"));
        SimpleDateFormat day = new SimpleDateFormat("d MMMM yyyy", Locale.US);
        long now = System.currentTimeMillis();
        widgets.put(widget("CONTEST", "Video contest", "MORE", "IN_APP", "CONTEST",
                "submissionDate", day.format(new Date(now + CONTEST_DAYS * 24 * 60 * State.MINUTE)),
                "resultsDate", day.format(new Date(now + (CONTEST_DAYS + 2) * 24 * 60 * State.MINUTE)),
                "whatsappNumber", CONTEST_WHATSAPP));
        return ok().put("widgets", widgets);
    }

    /** A tile whose CTA has these params (name, value, ...). */
    private static JSONObject widget(String id, String title, String category, String ctaType, String value,
            Object... params) throws JSONException {
        return json("id", id, "title", title, "category", category, "payload",
                json("cta", json("type", ctaType, "value", value, "params", json(params))));
    }

    /** GET_REFERRAL_CARDS: a referred user's card: games played towards the referral target. */
    JSONObject referralCards(Call call) throws JSONException {
        User u = call.user;
        JSONArray cards = new JSONArray();
        if (u.referredBy != null) {
            boolean done = u.gamesPlayed >= REFERRAL_GAMES;
            cards.put(json("type", 21005, "status", done ? "ALL_COMPLETED" : "ACTIVE", "heading",
                    "Play " + REFERRAL_GAMES + " games", "subHeading", "Referred by " + u.referredBy,
                    "footerText", Math.min(u.gamesPlayed, REFERRAL_GAMES) + " of " + REFERRAL_GAMES + " played",
                    "ctaText", done ? null : "Play now", "genericCTA",
                    done ? null : json("type", "IN_APP", "value", "PLAY_ONLINE"),
                    "currentMetric", Math.min(u.gamesPlayed, REFERRAL_GAMES), "target", REFERRAL_GAMES,
                    "entryFee", 0));
        }
        return ok().put("banners", new JSONArray()).put("cards", cards).put("hideTournamentBanners", false);
    }

    // ---- nudges ----

    /** GET_SCREEN_NUDGE {screenName}: the withdraw screen nudges a user who has not sent KYC. */
    JSONObject screenNudge(Call call) throws JSONException {
        JSONObject reply = ok();
        if ("WITHDRAW_SCREEN".equals(call.data.optString("screenName"))
                && "ALLOWED".equals(call.user.kycStatus)) {
            reply.put("nudge", kycNudge());
        }
        return reply;
    }

    /** GET_NUDGE {paramCode}: the nudge of that code: KYC, or APP_USAGE (asks for usage access). */
    JSONObject nudge(Call call) throws JSONException {
        String code = call.data.optString("paramCode");
        if (code.equals("KYC")) return ok().put("nudges", State.array(kycNudge()));
        if (!code.equals("APP_USAGE")) return fail("No nudge " + code);
        String images = server.httpUrl() + "/images/";
        return ok().put("nudges", State.array(json("code", code, "imageHeaderUrl", images + "nudge-usage.png",
                "buttonText", "Allow usage access", "nudgeBodyList", State.array(images + "nudge-usage-1.png"),
                "cta", json("type", "IN_APP", "value", "APP_USAGE_PERMISSION"), "isSoftNudge", true)));
    }

    JSONObject kycNudge() throws JSONException {
        String images = server.httpUrl() + "/images/";
        return json("code", "KYC", "imageHeaderUrl", images + "nudge-kyc.png", "buttonText", "Complete KYC",
                "nudgeBodyList", State.array(images + "nudge-kyc-1.png", images + "nudge-kyc-2.png"),
                "cta", json("type", "IN_APP", "value", "KYC"), "isSoftNudge", true);
    }

    // ---- tournaments ----

    /** Why the user cannot enter the tournament, or null. */
    JSONObject entryError(User u, Tournament t, String game, long now) throws JSONException {
        if (t == null || !t.game.equals(game)) return fail("No such tournament");
        if (!t.kind.equals("CG") && t.registrations.containsKey(u.id)) return fail("You are registered already");
        if (!t.open(now)) return fail(now >= t.registrationEnd ? "Registration has closed" : "The tournament is full");
        if (t.entryFee > 0 && State.restricted(u)) {
            String where = u.address.optString("state");
            return fail("Paid games are not offered in " + where).put("stateRestricted", true).put("state", where);
        }
        return null;
    }

    private JSONObject verify(Call call, Tournament t) throws JSONException {
        User u = call.user;
        JSONObject error = entryError(u, t, call.data.optString("gameName"), System.currentTimeMillis());
        if (error != null) return error;
        if (call.data.optInt("bootValue", -1) != t.entryFee) return fail("The entry fee is Rs " + t.entryFee);
        return ok().put("data", json("bootvalueInRupees", t.entryFee, "isBalanceInsufficient",
                u.balance() + 1e-9 < t.entryFee));
    }

    /** VERIFY_TOURNAMENT {ltid, bootValue, gameName}: can the user enter, and is the balance enough. */
    JSONObject verifyTournament(Call call) throws JSONException {
        return verify(call, state.tournament(call.data.optLong("ltid", -1)));
    }

    /** VERIFY_MT_TOURNAMENT {mttid, bootValue, gameName}. */
    JSONObject verifyMtt(Call call) throws JSONException {
        return verify(call, state.mtt(call.data.optLong("mttid", -1)));
    }

    /** Charges the entry and registers; null when done, else the error reply. */
    private JSONObject enter(User u, Tournament t, String game, long registration) throws JSONException {
        JSONObject error = entryError(u, t, game, System.currentTimeMillis());
        if (error != null) return error;
        if (!state.charge(u, t.entryFee, t.game, t.name)) {
            return fail("Insufficient balance: the entry is Rs " + t.entryFee);
        }
        t.registrations.put(u.id, registration);
        return null;
    }

    /** REGISTER_TOURNAMENT {ltid, gameName}: the entry fee is charged; every lobby hears the count (2731). */
    JSONObject register(Call call) throws JSONException {
        Tournament t = state.tournament(call.data.optLong("ltid", -1));
        if (t != null && t.kind.equals("CG")) return fail("Register for a quick match with REGISTER_CG_TOURNAMENT");
        JSONObject error = enter(call.user, t, call.data.optString("gameName"), t == null ? 0 : t.id);
        if (error != null) return error;
        call.broadcast(2731, "REGISTRATION_COUNT", json("flag", true, "data",
                State.array(json("ltid", t.id, "numRegistrations", t.registrations.size()))));
        return ok().put("ltid", t.id).put("numRegistrations", t.registrations.size())
                .put("maxNumberOfPlayers", t.maxPlayers).put("entryFee", t.entryFee)
                .put("setAlarm", t.startTime - System.currentTimeMillis() > State.MINUTE);
    }

    /** REGISTER_MT_TOURNAMENT {mttid, gameName}: every lobby hears the count (2799). */
    JSONObject registerMtt(Call call) throws JSONException {
        Tournament t = state.mtt(call.data.optLong("mttid", -1));
        JSONObject error = enter(call.user, t, call.data.optString("gameName"), t == null ? 0 : t.id);
        if (error != null) return error;
        call.broadcast(2799, "MTT_REGISTRATION_COUNT", json("flag", true, "data",
                State.array(json("mttid", t.id, "numRegistrations", t.registrations.size()))));
        return ok().put("mttid", t.id).put("numRegistrations", t.registrations.size()).put("entryFee", t.entryFee)
                .put("setAlarm", t.startTime - System.currentTimeMillis() > State.MINUTE)
                .put("setMultiLevelAlarm", false);
    }

    /** CG_TOURNAMENTS {ltid, isWin, gameName}: the quick match to play next (a dearer one after a win). */
    JSONObject cgSuggestions(Call call) throws JSONException {
        Tournament played = state.tournament(call.data.optLong("ltid", -1));
        if (played == null || !played.kind.equals("CG")) return fail("No such quick match");
        List<Tournament> cgs = new ArrayList<>();
        for (Tournament t : state.tournaments(played.game, 0, 0)) if (t.kind.equals("CG")) cgs.add(t);
        cgs.sort(Comparator.comparingInt(t -> t.entryFee));
        Tournament next = played;
        if (call.data.optBoolean("isWin")) {
            for (Tournament t : cgs) {
                if (t.entryFee > played.entryFee) {
                    next = t;
                    break;
                }
            }
        }
        boolean short_ = call.user.balance() + 1e-9 < next.entryFee;
        return ok().put("tournaments", State.array(json("ltid", next.id, "name", next.name, "entryFee", next.entryFee,
                "balanceInsufficient", short_, "suggestionText", next == played ? "Play again?" : "Try a bigger match?",
                "buttonText", "Play")));
    }

    // ---- private tables ----

    /** PWF_GET_PAYOUT_DISTRIBUTION: the amounts a private table may have and their prize splits. */
    JSONObject payoutDistribution(Call call) throws JSONException {
        JSONArray boots = new JSONArray();
        JSONObject split = new JSONObject();
        for (int b : PWF_BOOT_VALUES) {
            boots.put(String.valueOf(b));
            split.put(String.valueOf(b), State.prizePot(b, 4));
        }
        return ok().put("payoutDistribution", json("bootValues", boots, "distribution", split));
    }

    private JSONObject roomDetails(User u, int boot, int players, String tableId) throws JSONException {
        String url = server.gameplay.gameplayUrl();
        return json("tableId", tableId, "bootvalueInRupees", boot, "maximumPlayers", players, "balanceInsufficient",
                u.balance() + 1e-9 < boot, "gameplayServer", json("url", url), "gamePlaySocketUrl", url, "ng_idx", -1,
                "payoutDistribution", State.prizePot(boot, players));
    }

    /** Why the user may not make a private table of that amount and size, or null (also CREATE_PWF_TABLE's check). */
    static String tableError(User u, int boot, int players) {
        boolean offered = false;
        for (int b : PWF_BOOT_VALUES) offered |= b == boot;
        if (!offered) return "Choose one of the amounts offered";
        if (players < 2 || players > 4) return "A table has 2 to 4 players";
        if (boot > 0 && State.restricted(u)) return "Paid games are not offered in your state";
        return null;
    }

    /** PWF_VERIFY_TABLE_CREATIONS_DETAILS {bootValue, maximumPlayers}: may the user make this table. */
    JSONObject verifyTableCreation(Call call) throws JSONException {
        int boot = call.data.optInt("bootValue", -1);
        int players = call.data.optInt("maximumPlayers", -1);
        String error = tableError(call.user, boot, players);
        if (error != null) return fail(error);
        return ok().put("data", roomDetails(call.user, boot, players, null));
    }

    /** PWF_VERIFY_SHARE_CODE {shareCode}: the private table of that code, if it has a free seat. */
    JSONObject verifyShareCode(Call call) throws JSONException {
        Room room = state.rooms.get(call.data.optString("shareCode").trim().toUpperCase(Locale.ROOT));
        if (room == null) return fail("Please enter a correct room code");
        if (room.seated >= room.maxPlayers) return fail("This room is full");
        if (room.bootValue > 0 && State.restricted(call.user)) return fail("Paid games are not offered in your state");
        return ok().put("data", roomDetails(call.user, room.bootValue, room.maxPlayers, room.tableId));
    }

    // ---- daily challenge ----

    private JSONObject challenge(User u) throws JSONException {
        String today = State.today();
        if (!today.equals(u.challengeDay)) {
            u.challengeDay = today;
            u.challengeJoined = false;
            u.challengeRounds = 0;
            u.challengeClaimed = false;
        }
        String status = u.challengeClaimed ? "CLAIMED" : !u.challengeJoined ? "NOT_JOINED"
                : u.challengeRounds >= CHALLENGE_ROUNDS ? "COMPLETED" : "JOINED";
        return json("_id", "dc-" + today, "title", "Play " + CHALLENGE_ROUNDS + " games today", "description",
                "Join, then play " + CHALLENGE_ROUNDS + " free games of any game before midnight", "status", status,
                "totalRounds", CHALLENGE_ROUNDS, "completedRounds", Math.min(u.challengeRounds, CHALLENGE_ROUNDS),
                "categoryCode", "FREE", "rewardInfo", json("bonusAnimationText", "Challenge complete"));
    }

    JSONObject dailyChallenge(Call call) throws JSONException {
        return ok().put("data", challenge(call.user));
    }

    /** Today's challenge if dcid names it, else null. */
    private JSONObject today(Call call) throws JSONException {
        JSONObject c = challenge(call.user);
        return c.getString("_id").equals(call.data.optString("dcid")) ? c : null;
    }

    /** JOIN_CHALLENGE {dcid}: games played from now on count. */
    JSONObject joinChallenge(Call call) throws JSONException {
        JSONObject c = today(call);
        if (c == null) return fail("This challenge has ended");
        if (call.user.challengeJoined) return fail("You joined this challenge already");
        call.user.challengeJoined = true;
        return ok().put("_id", c.getString("_id")).put("data", challenge(call.user));
    }

    /** CLAIM_CHALLENGE_REWARD {dcid}: refused until the games are played. */
    JSONObject claimChallenge(Call call) throws JSONException {
        User u = call.user;
        JSONObject c = today(call);
        if (c == null) return fail("This challenge has ended");
        if (!u.challengeJoined) return fail("Join the challenge first");
        if (u.challengeClaimed) return fail("The reward was claimed already");
        if (u.challengeRounds < CHALLENGE_ROUNDS) {
            return fail("Play " + (CHALLENGE_ROUNDS - u.challengeRounds) + " more games to complete the challenge");
        }
        u.challengeClaimed = true;
        return ok().put("_id", c.getString("_id")).put("data", challenge(u));
    }

    /** GET_CHALLENGE_STATUS: the rounds of the joined challenge. */
    JSONObject challengeStatus(Call call) throws JSONException {
        JSONObject c = challenge(call.user);
        if (!call.user.challengeJoined) return fail("You have not joined today's challenge");
        return ok().put("data", json("dcid", c.getString("_id"), "totalRounds", CHALLENGE_ROUNDS, "completedRounds",
                c.getInt("completedRounds")));
    }

    // ---- share contest ----

    /**
     * GET_WHATSAPP_SHARE_DETAILS: today's share contest and the user's streak of days. Sharing is open
     * until the user shares (WHATSAPP_SHARE_EVENT), then the upload of the screenshots, once a day.
     */
    JSONObject shareDetails(Call call) throws JSONException {
        User u = call.user;
        boolean uploaded = u.shareDays.contains(State.today());
        boolean shared = State.today().equals(u.sharedDay);
        int days = u.shareDays.size();
        return ok().put("data", json("text", "Play with me! Use my referral code " + u.referralCode + " when you join.",
                "imageUrl", server.httpUrl() + "/images/contest.png", "day", State.today(),
                "isUploadActive", shared && !uploaded, "maxWinningAmount", "\u20b90", "minHourToUpload", "0", "rules",
                "Share the banner on your WhatsApp status, then upload a screenshot of the status and one of its"
                        + " views. One upload a day; " + SHARE_DAYS + " days make a streak.",
                "showWhatsappReferralYoutubeVideo", false, "shareInactiveReasonText",
                uploaded ? "You took part today: come back tomorrow" : "Now upload the screenshots of your share",
                "uploadInactiveReasonText", uploaded ? "You uploaded today's shares" : "Share the banner or the text first",
                "uploadBannerHint", "Screenshot of your status", "uploadTextHint", "Screenshot of its views",
                "uploadImageSizeLimit", 5, "streakInfo", json("processedSharesCount", days, "maxShareCount", SHARE_DAYS,
                        "streakComplete", days >= SHARE_DAYS, "challengeComplete", days >= SHARE_DAYS,
                        "isStreakPossible", true)));
    }

    /** GET_WHATSAPP_SHARE_URLS: upload URLs for the two screenshots. */
    JSONObject shareUrls(Call call) throws JSONException {
        if (call.user.shareDays.contains(State.today())) return fail("You uploaded today's shares already");
        JSONObject data = new JSONObject();
        for (String slot : new String[]{"banner", "text"}) {
            String name = "share" + state.nextId() + ".jpg";
            data.put(slot, json("filename", name, "signedUrl", server.wallet.signedUrl(call.user, name)));
        }
        return ok().put("data", data);
    }

    /** SUBMIT_WHATSAPP_SHARES {banner: {fileName, screenshotTs}, text?}: today's share, once uploaded. */
    JSONObject submitShares(Call call) throws JSONException {
        User u = call.user;
        if (u.shareDays.contains(State.today())) return fail("You uploaded today's shares already");
        for (String slot : new String[]{"banner", "text"}) {
            JSONObject shot = call.data.optJSONObject(slot);
            if (shot == null && slot.equals("text")) continue;
            if (shot == null || !u.id.equals(state.fileOwners.get(shot.optString("fileName")))) {
                return fail("Upload the screenshot of your status first");
            }
        }
        u.shareDays.add(State.today());
        return ok().put("message", "Shares received: " + u.shareDays.size() + " of " + SHARE_DAYS + " days");
    }

    /** WHATSAPP_SHARE_EVENT {shareType}: the user shared today; the upload opens. */
    JSONObject shareEvent(Call call) throws JSONException {
        call.user.sharedDay = State.today();
        return ok();
    }

    // ---- lists and details (HTTP) ----

    /** A classic or CG tournament as the lobby lists it; isJoinable as in details. */
    JSONObject tournamentJson(Tournament t, User u, long now) throws JSONException {
        return json("ltid", t.id, "name", t.name, "gameName", t.game, "tournamentType", t.kind, "description",
                description(t), "startTime", t.startTime, "entryFee", t.entryFee, "maxNumberOfPlayers", t.maxPlayers,
                "numRegistrations", t.registrations.size(), "registrationStatus",
                t.registrations.containsKey(u.id) ? State.REGISTERED : "", "isJoinable", joinable(t, u, now), "prizePot",
                State.prizePot(t.entryFee, t.maxPlayers), "pinned", false, "pinnedPriority", 0);
    }

    JSONObject mttJson(Tournament t, User u, long now) throws JSONException {
        double pool = t.entryFee * t.registrations.size() * 0.9;
        JSONObject ranks = json("1", pool * 0.5, "2", pool * 0.3, "3", pool * 0.2);
        return json("mttid", t.id, "name", t.name, "gameName", t.game, "tournamentType", "MTT", "description",
                description(t), "tournamentStartTime", t.startTime, "registrationEndTime", t.registrationEnd,
                "entryFee", t.entryFee, "maxParticipants", t.maxPlayers, "numRegistrations", t.registrations.size(),
                "registrationStatus", t.registrations.containsKey(u.id) ? State.REGISTERED : "", "isJoinable",
                joinable(t, u, now), "prizePot", json(String.valueOf(Math.max(2, t.registrations.size())), ranks));
    }

    private static String description(Tournament t) {
        return (t.entryFee == 0 ? "Free entry" : "Entry Rs " + t.entryFee) + ", up to " + t.maxPlayers + " players"
                + (t.entryFee == 0 ? "" : "; prizes are 90% of the entry fees");
    }

    /**
     * Adds what the countdown screens read: isJoinable = the user may be seated now (registered,
     * and for a scheduled tournament its start passed less than 2 minutes ago), why not, and
     * the gameplay server to connect to.
     */
    JSONObject details(JSONObject json, Tournament t, User u, long now) throws JSONException {
        boolean registered = t.registrations.containsKey(u.id);
        boolean started = t.kind.equals("CG") || now >= t.startTime;
        boolean played = t.seated.contains(u.id) && !server.gameplay.playing(u.id, t);
        boolean joinable = joinable(t, u, now);
        String reason = joinable ? null : !registered ? "You are not registered for this tournament"
                : played ? "You have played this tournament"
                : !started ? "The tournament has not started yet" : "The tournament has started without you";
        return json.put("isJoinable", joinable).put("startCountDown", 0).put("notJoinableReason", reason)
                .put("gamePlaySocketUrl", server.gameplay.gameplayUrl()).put("ng_idx", -1);
    }

    /** The user may be seated now: registered, started (CG: always) less than its join window ago, not played. */
    boolean joinable(Tournament t, User u, long now) {
        return t.registrations.containsKey(u.id) && (t.kind.equals("CG") || now >= t.startTime) && now < t.joinEnd()
                && !(t.seated.contains(u.id) && !server.gameplay.playing(u.id, t));
    }

    // ---- the schedule ----

    /**
     * Run every second: COUNTDOWN_SECONDS before a classic or MTT tournament with registrations
     * starts, its registered users' lobby connections get 2717 (seconds left); from its start to the
     * end of its join window, Gameplay seats the registered users who have no table of it yet (tables
     * of up to 4; one busy at another table is seated once free) and they get 2718 (MTT: 2798) with
     * the gameplay socket; at the end of the window a registration that never got a table is refunded.
     */
    void tick(long now) throws JSONException {
        List<Tournament> all = new ArrayList<>(state.tournaments.values());
        all.addAll(state.mtts.values());
        for (Tournament t : all) {
            if (t.kind.equals("CG") || t.settled) continue;
            if (now >= t.joinEnd()) {
                t.settled = true;
                for (String userId : new ArrayList<>(t.registrations.keySet())) {
                    User u = state.usersById.get(userId);
                    if (u == null || t.seated.contains(userId)) continue;
                    t.registrations.remove(userId);
                    state.refund(u, t.entryFee, t.game, t.name + " (no table in time)");
                }
            } else if (!t.registrations.isEmpty() && now >= t.startTime) {
                t.begun = true;
                for (User u : server.gameplay.seatRegistered(t)) {
                    for (GameServer.Client c : server.clientsOf(u.id)) server.gameplay.gameStarted(c, t);
                }
            } else if (!t.registrations.isEmpty() && !t.announced && t.startTime - now <= COUNTDOWN_SECONDS * 1000L) {
                t.announced = true;
                int seconds = (int) ((t.startTime - now + 999) / 1000);
                for (String userId : t.registrations.keySet()) {
                    state.notify(state.usersById.get(userId), "TOURNAMENT_STARTING", t.name + " is starting",
                            "Your tournament starts in " + seconds + " seconds", t.game);
                    for (GameServer.Client c : server.clientsOf(userId)) {
                        server.gameplay.tournamentStarting(c, t, seconds);
                    }
                }
            }
        }
    }

    /** The classic (tournamentList) and CG (cgTournamentList) tournaments matching the filter. */
    JSONObject tournamentList(User u, JSONObject filter) throws JSONException {
        long now = System.currentTimeMillis();
        String game = filter.optString("gameName");
        long from = filter.optLong("minTime", now - 2 * State.MINUTE);
        long to = Math.min(filter.optLong("maxTime", now + 12 * 60 * State.MINUTE), now + 24 * 60 * State.MINUTE);
        int limit = Math.max(1, filter.optInt("limit", 200));
        JSONArray codes = filter.optJSONArray("filterCodes");
        JSONArray classic = new JSONArray();
        JSONArray cg = new JSONArray();
        for (Tournament t : state.tournaments(game, from, to)) {
            if (!matches(t, codes, now)) continue;
            if (t.kind.equals("CG")) cg.put(tournamentJson(t, u, now));
            else if (classic.length() < limit) classic.put(tournamentJson(t, u, now));
        }
        return json("tournamentList", classic, "cgTournamentList", cg, "nextToken", 0, "noResultText",
                "No tournaments match these filters", "dailyLimitExceeded", false, "lifetimeLimitExceeded", false,
                "blocking", false);
    }

    JSONObject mttList(User u, JSONObject filter) throws JSONException {
        long now = System.currentTimeMillis();
        long from = filter.optLong("minTime", now - 2 * State.MINUTE);
        long to = Math.min(filter.optLong("maxTime", now + 12 * 60 * State.MINUTE), now + 24 * 60 * State.MINUTE);
        JSONArray list = new JSONArray();
        for (Tournament t : state.mtts(filter.optString("gameName"), from, to)) {
            if (matches(t, filter.optJSONArray("filterCodes"), now)) list.put(mttJson(t, u, now));
        }
        return json("tournamentList", list);
    }

    /** Filter codes: FREE / PAID (either), STARTING_SOON (within 30 minutes, or a CG match). */
    private static boolean matches(Tournament t, JSONArray codes, long now) {
        if (codes == null || codes.length() == 0) return true;
        boolean free = false, paid = false, soon = false;
        for (int i = 0; i < codes.length(); i++) {
            String code = codes.optString(i);
            free |= code.equals("FREE");
            paid |= code.equals("PAID");
            soon |= code.equals("STARTING_SOON");
        }
        if ((free || paid) && !(free && t.entryFee == 0 || paid && t.entryFee > 0)) return false;
        return !soon || t.kind.equals("CG") || t.startTime - now <= 30 * State.MINUTE;
    }
}
