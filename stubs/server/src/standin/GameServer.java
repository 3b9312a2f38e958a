package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.State.Room;
import standin.State.User;

/**
 * A plain stand-in for the game server, which is not rebuilt here. It listens on 127.0.0.1 only and
 * answers the app's requests with replies computed from the request and a small in-memory state
 * (State: users and wallets, tournaments, registrations, orders, tickets, files).
 * WebSocket port: system property "game.server.port", else environment GAME_SERVER_PORT, else 8899.
 * The gameplay socket (gamePlaySocketUrl, Gameplay.gameplayUrl()) is this server too, at the path
 * /gameplay: the app's second connection, which logs in with its token like the lobby one.
 * HTTP port (HttpApi: tournament lists and details, signed uploads, files): system property
 * "game.api.port", else environment GAME_API_PORT, else the WebSocket port + 1 (any free port when
 * the WebSocket port is 0); the app finds it through its setting "game.api.url" (see httpUrl()).
 *
 * Wire form (the same as unnamed.GameSocket's): a WebSocket whose text frames each hold one JSON object.
 *   request:  {"en": "REQUEST_NAME", "data": {...}}
 *   reply:    {"code": <int>, "en": "REQUEST_NAME", "data": {...}}   (the app posts data as Message(code))
 *   error:    code -1, data {"success": false, "error": "..."} for a request it has no handler for.
 * Every request but LOGIN needs a login on the connection, else its reply is {"success": false,
 * "error": "Not logged in"}. A reply is {"success": true, ...} or {"success": false, "error"}, plus:
 *
 * Account (Accounts)
 *   LOGIN {loginType: guest, deviceId} | {token} -> 2600 {data: {_id, token, un, ult (guest, or phone once a
 *       phone is verified), isNew, pp, appConfig (depositEnabled, bannerScrollInterval, privacy, howToPlayEnabled,
 *       isDailyChallengeEnabled, isReferNavigationIconEnabled, withdrawlOptions, upiRegex, enableKyc,
 *       withdrawalLimitWithoutKyc, withdrawalCountForKyc, kycDocumentsAllowed, showRedeemReferral, faqs,
 *       rngCertificateUrl, howToPlayVideoFileUrl), userDetails (as 2601), liveGames [{gameName, title,
 *       iconUrl}], unreadCount}}
 *   GET_USER_DETAILS -> 2601 {userDetail: {uid, name, phone, referralCode, referredBy, languagePreference,
 *       actualCoins (winnings), addedCoins (deposits), bonusCoins, firstDeposit, upiId, bankDetails,
 *       kycStatus {status (ALLOWED, PENDING, APPROVED, REJECTED), kycStatusText}, minWithdrawal, maxWithdrawal,
 *       withdrawalCount, referralResponse {infoLabel?, cancelReferralInfo?, steps: [{number, title, description,
 *       rewardConfig?}], referrals: [{name, gamesPlayed, target}]}}}
 *   MP {uidForProfile} -> 1004 {data: {_id, un, pp, counters {hw, thp, fc}}}
 *   AA -> 1025 {data: {allAvatarData: {newArray2: [{_id, AvatarImage, AvatarPrice, IsPurchase, ispro?}]}}}
 *   UA {AvatarImage} -> 1055 {pp}
 *   UPLOAD_IMAGE {filePath} -> 2781 {isUploaded, image} | {isUploaded: false, externalMessage}
 *   CHANGE_LANGUAGE_PREFERENCE {language} -> 2738 {language}, then 2769 {language}
 *   RESET_NAME_AND_LANGUAGE {language, name} -> 2763 {language, updatedName}, then 2769 {language}
 *   REDEEM_REFERRAL_CODE {referralCode} -> 2723 {data: {message}}
 *   REQUEST_OTP {phone} -> 2724 {data: {message}};  VERIFY_OTP {phone, otp} -> 2725 {data: {message}}
 *   SET_USER_ADDRESS {state, district, country, rawAddress} -> 2743 {}
 *   NRD -> 1054 {data: {requests: [{_id, type, title, subtitle, gameName, createdAt, read}]}} (made by referral
 *       codes redeemed, a registered tournament's countdown TOURNAMENT_STARTING, refunds and prizes)
 *   NRC -> 1052 {unreadCount};  READ_NOTIFICATION {notificationId} -> 2728 {}
 *   the user's details changed (wallet: entry fee, refund, prize, withdrawal; KYC; payout accounts; test code),
 *       seen after each request and each second: the user's lobby connections get 2730 {} and 2601 (as above)
 *   CLEAR_NOTIFICATION {notificationId} -> 2726 {};  CLEAR_ALL_NOTIFICATIONS -> 2727 {}
 * Wallet (Wallet)
 *   GET_COINS_INFO -> 2603 {coinsInfo: {addedCoinsInfo, actualCoinsInfo, bonusCoinsInfo}}
 *   GET_WALLET_BANNERS -> 2764 {banners: [{imageUrl, genericCTA}]}
 *   GET_PASSBOOK {count, nextToken} -> 2602 {nextToken (-1: end), txnHistory: [{tid, transactionType, amount,
 *       status, createdAt, orderId, pendingStatus}], transactions: [{tid, pendingTransaction, extras {orderId}}],
 *       supportTransactionTypes}
 *   GET_TRANSACTION {tid} -> 2760 {transaction}
 *   WITHDRAW_COINS {coins, transferMode: bank|upi|paytm, number} -> 2605 {message}
 *   SUBMIT_BANK_DETAILS {accountHolderName, ifscCode, accountNumber} -> 2609 {bankDetails, message}
 *   ADD_UPI_ID {upiId} -> 2751 {upiId}
 *   GET_KYC_FORM {language} -> 2786 {kycFormFields: [{docName, docType, textFields, dropdownFields, dateFields,
 *       imageFields}]}
 *   GET_KYC_SIGNED_URL {count} -> 2754 {data: {signedUrls, filenames}}
 *   KYC_REQUEST {documentType, field: value..., image field: file name} -> 2756 {bankAccountDelinkedHtml
 *       {bankDelinked, vpaDelinked}}
 *   GET_DEPOSIT_COUPONS -> 2830 {coupons: [{code, description, applicablePaymentMethods}]}
 *   FetchPaymentInstruments -> 2758 {data: {juspayWebhookAuth, juspay: {paymentInstruments}}}
 *   CreateJuspayOrder {amount, order_id?, coupon_id?} -> 2757 {data: {order_id, amount, customer_email, cards,
 *       juspay {client_auth_token}}}
 *   CONFIRM_PAYMENT {data: "{orderId}"} -> 2791 {orderStatus: FAILED (no payment reaches the stand-in), heading,
 *       message}
 * Lobby (Lobby)
 *   GET_GAME_CONFIG {gameName} -> 2740 {gameConfig: {gameName, gamePlaySocketUrl, config, remoteConfig,
 *       tournamentFilters {defaultSelected, filters: {QUICK_FILTER: [{type, code, title}]}}, gameTheme, invokeFrom?,
 *       onBoardingConfig? (the game's walkthrough, for a user who took the app's and not yet this game's)}}
 *   GET_ONBOARDING_CONFIG {isFreeToGold} -> 1070 {onboardingConfig: {steps, languageSelection, walkthrough,
 *       referral, infoGraphic, freeToGold}}
 *   WALKTHROUGH_COMPLETED -> 2752 {};  GAME_ON_BOARDING_COMPLETE {gameName} -> 2807 {}
 *   TICKER -> 2721 {tickerText}, then 2739 {banners: [{imageUrl, genericCTA}]} (home's carousel)
 *   GET_DASHBOARD_WIDGETS -> 2750 {widgets: [{id, title, category, payload {cta {type, value, params}}}]}
 *   GET_REFERRAL_CARDS -> 2744 {banners, cards: [{type, status, heading, ..., currentMetric, target}],
 *       hideTournamentBanners}
 *   GET_SCREEN_NUDGE {screenName} -> 2806 {nudge?};  GET_NUDGE {paramCode: KYC | APP_USAGE} -> 2766 {nudges}
 *   VERIFY_TOURNAMENT {ltid, bootValue, gameName} -> 2736 {data: {bootvalueInRupees, isBalanceInsufficient}}
 *       | {success: false, stateRestricted, state, error}
 *   VERIFY_MT_TOURNAMENT {mttid, bootValue, gameName} -> 2793 (as 2736)
 *   REGISTER_TOURNAMENT {ltid, gameName} -> 2714 {ltid, numRegistrations, maxNumberOfPlayers, entryFee, setAlarm};
 *       every logged-in lobby connection gets 2731 {flag, data: [{ltid, numRegistrations}]}
 *   REGISTER_MT_TOURNAMENT {mttid, gameName} -> 2792 {mttid, numRegistrations, entryFee, setAlarm,
 *       setMultiLevelAlarm}; every logged-in lobby connection gets 2799 {flag, data: [{mttid, numRegistrations}]}
 *   CG_TOURNAMENTS {ltid, isWin, gameName} -> 2802 {tournaments: [{ltid, name, entryFee, balanceInsufficient,
 *       suggestionText, buttonText}]}
 *   PWF_GET_PAYOUT_DISTRIBUTION -> 2612 {payoutDistribution: {bootValues, distribution}}
 *   PWF_VERIFY_TABLE_CREATIONS_DETAILS {bootValue, maximumPlayers} -> 2614 {data: {bootvalueInRupees,
 *       maximumPlayers, balanceInsufficient, gameplayServer, gamePlaySocketUrl, ng_idx, payoutDistribution}}
 *   PWF_VERIFY_SHARE_CODE {shareCode} -> 2613 {data: (as 2614) + tableId}
 *   the schedule (tick, every second): COUNTDOWN_SECONDS (10) before a classic or MTT tournament starts, its
 *       registered users' lobby connections get 2717 {data: {gameName, ltid | mttid, timer}}; from its start
 *       Gameplay seats them (tables of up to 4, the rest stand-in seats) and they get 2718 (MTT: 2798) {flag,
 *       gameName, gamePlaySocketUrl, ng_idx, data: {ltid | mttid}}; a registration not seated by the end of
 *       the join window (classic: 2 minutes after the start, MTT: its registration end) is refunded
 *   GET_DAILY_CHALLENGE -> 2787 {data: {_id, title, description, status, totalRounds, completedRounds,
 *       categoryCode, rewardInfo}};  JOIN_CHALLENGE {dcid} -> 2789 {_id, data};  CLAIM_CHALLENGE_REWARD {dcid} -> 2788 {_id, data}
 *   GET_CHALLENGE_STATUS -> 2790 {data: {dcid, totalRounds, completedRounds}}
 *   GET_WHATSAPP_SHARE_DETAILS -> 2782 {data: {text, imageUrl, day, isUploadActive, rules, ..., streakInfo}}
 *   GET_WHATSAPP_SHARE_URLS -> 2783 {data: {banner {filename, signedUrl}, text {filename, signedUrl}}}
 *   SUBMIT_WHATSAPP_SHARES {banner {fileName, screenshotTs}, text?} -> 2784 {message}
 *   WHATSAPP_SHARE_EVENT {shareType} -> 2785 {} (the day's share: its upload opens)
 * Help (Helpdesk)
 *   GET_HELP_TOPICS {language} -> 2735 {topics: [{title, description}]}
 *   GET_HELPDESK_TOPICS -> 2746 {helpdeskTopics: [{id, text, subtopics: [{id, subText, infoText,
 *       showTournamentList}]}]};  GET_HELPDESK_TRANSACTION_TOPICS {tid} -> 2759 (same)
 *   GET_HELPDESK_DETAILS_BY_TID {tid} -> 2808 {helpDeskTransaction: {tid, gameName, description, createdAt}}
 *   CREATE_NEW_HELPDESK_TICKET {topicId, subTopicId, description, transactionId?, subject?, attachmentIds}
 *       -> 2747 {helpdeskTicket} | error "rateLimitter" / "aliveQueriesLimitter" / text
 *   LIST_HELPDESK_TICKETS {status, nextToken, limit} -> 2745 {helpdeskTickets, nextToken, limit}
 *   GET_HELPDESK_TICKET {ticketId} -> 2748 {helpdeskTicket: {ticketNumber, subject, status, createdAt,
 *       updatedAt, transactionId, comments: [{description, createdAt, fromUser, attachmentIds}]}}
 *   ADD_HELPDESK_TICKET_COMMENT {ticketId, description, attachmentIds} -> 2749 {}
 *   HELP_DESK_ATTACHMENT {filePath} -> 2801 {response: {success, attachmentId} | {success: false, error}}
 * Gameplay (Gameplay: the rules of the games and the board are at its top). The two matchmaking requests come
 * on the lobby socket, the others on the gameplay socket. The game's replies and events have the forms
 * shown here (1006 has flag, not success); an event's data is {"data": {...}} unless said otherwise;
 * "dv" in events is the die face less one, in "pi" the face itself.
 *   REGISTER_CG_TOURNAMENT {ltid, gameName} -> 2805 {ltid, cgrid, numRegistrations, maxNumberOfPlayers, entryFee,
 *       setAlarm} (the entry is charged; a waiting registration is kept); about 4 s later, with the others
 *       waiting for that match (the rest stand-in seats), 2803 {response: {success, pi: [{uid, un, pp, ppv1}]}}
 *       then 2718 {flag, gameName, gamePlaySocketUrl, ng_idx, data: {ltid}}
 *   EXIT_MATCHING {ltid, cgrid} -> 2801 {} (the entry is refunded) | error once the match is found
 *   JOIN_TOURNAMENT_TABLE, JOIN_CG_TOURNAMENT_TABLE {ltid}, JOIN_MT_TOURNAMENT_TABLE {mttid} -> 1006 table info
 *       (below), or 2737 {response: {success false, error}} (not registered, played, not started, too late);
 *       once every seated user joined, stand-ins take the free seats: 1007 {flag, data: {si, _id, un, pp, ppv1,
 *       TCount}} to the others; one seated who does not join within 60 s gets the entry back (1009 auto)
 *   CREATE_PWF_TABLE {TableData: {bv, gt, np, uid}} -> 1006 with shareCode, ownerId, _ip 1 | 2737 (the amount and
 *       size as PWF_VERIFY_TABLE_CREATIONS_DETAILS checks them; the entry is charged)
 *   PWF_FIND_TABLE_AND_JOIN {shareCode} -> 1006 to the joiner, 1007 to the others | 2737
 *   GTI {tbid} -> 1006 {flag, data: {_id, ltid, mttid?, gameName, gameType, ms, _ip, pv, stt, tst, rjt, gameTimer,
 *       tos, Timer, tmc, shareCode, ownerId, payoutDistribution (JSON text: rank -> prize), pi: per seat {} or
 *       {si, ui: {_id, un, pp, ppv1, TCount}, dvp, s, dv, TCount, tbl, tbtr, playerPosition}}}
 *       | {flag false, errorCode, msg}
 *   round start (table full, everyone joined) -> 1013 {tbid, tst}, 1015 {tbid, pv}
 *   turn start -> 1012 {tbid, nt, pt, si, dv, tbdata: [{si, dvp, tbl, playerPosition}], turnStartTime,
 *       gameTimer, IsTtsix, extraMoves, selectedIndex}; Ludo/Turbo: si/dv = the last roll, Ninja: the
 *       mover and the move it plays
 *   RC {} -> 5023 {tbid, si}, then (Ludo, Turbo) 5022 {tbid, si, dv, IsTtsix}
 *   MUK {kukari, wk, okukari, osi} -> 5024 {tbid, si, dv, fp, kukari, wk, okukari, osi, tbdata};
 *       a move the board does not allow -> 1006 (the table again)
 *   turn timer (stt s) -> Ninja/Turbo: 2778 {tbid, si, tbl, state START} and the time bank runs;
 *       ended by a move or SKIP_MOVE: 2778 {state END, tbl left}; out of time: 1014 {tbid, si, TCount,
 *       tbl}, the turn (and in Ninja the move) is skipped; the third miss takes the player off (1009)
 *   MVL {} (Ninja) -> 2777 {response: {success, moveList, moveIndex, pendingMoves}}
 *   SKIP_MOVE {} (Turbo) -> the turn passes (2778 END if the time bank ran, then 1012)
 *   LT {OnSeat, client_left, uid, si} -> 1009 {tbid, uid, si, tbStatus, isLeft, auto, ownerLeft} (before the
 *       start the entry is refunded; the owner leaving a private table closes it and refunds everyone)
 *   game over -> 1020 {_id, tbid, ltid | mttid, tournamentType (CLASSIC, CG, MTT), gameName, pi: [{_id, un, pp,
 *       ppv1, rank, score, chips, w, status, screenTitle}]}; chips (the prize) go to the winnings; an MTT round
 *       before the last (addMtt's two-round MTT) pays nothing, its top half goes through and each player's 1020
 *       has rpi {isRoundWon, totalRoundsCount, completedRoundsCount, roundProgressTitle, nextRoundStartTitle,
 *       nextRoundStartTime (Gameplay.ROUND_BREAK_SECONDS on), roundLostTitle}
 *   GET_TABLE_STATUS {gameName, tbid} -> 2810 {data: {tbid, gameName, tableStatus (WAITING, RUNNING, FINISHED,
 *       CLOSED), ltid | mttid, pi (FINISHED)}} for the user's last table
 *   GET_MTT_USER_PROGRESS {gameName} -> 2811 {data: {rejoinInfo: {isJoinable, mttid, gameplayServer {gameName,
 *       gamePlaySocketUrl, ng_idx}}}}: joinable while at an MTT table of the game or still to be seated in one (the next round: from its start)
 *
 * New users start at zero; no money comes in but through setBalances, called from test code. Deposits
 * fail once confirmed (no payment reaches the stand-in); withdrawals move winnings into a pending entry.
 * OTPs are not sent anywhere: they are printed and given by otpFor. Entry fees and prizes go through
 * the same wallet (State.charge, refund, prize); a table's prizes are 90% of what its players paid.
 * The gameplay part reports finished games through gamePlayed and its private tables through
 * addRoom / removeRoom.
 */
public class GameServer extends WebSocketServer {
    /** One request handler: reads call.data, returns the reply's data (null: no reply). */
    interface Request {
        JSONObject handle(Call call) throws JSONException;
    }

    /** One request being answered: its connection, user (null before login) and data. */
    static final class Call {
        final Client client;
        final User user;
        final JSONObject data;
        private final List<Object[]> after = new ArrayList<>();

        Call(Client client, JSONObject data) {
            this.client = client;
            this.user = client.user;
            this.data = data;
        }

        /** A further frame to this connection, sent after the reply. */
        void after(int code, String name, JSONObject data) {
            after.add(new Object[]{code, name, data, false});
        }

        /** A frame to every logged-in connection, sent after the reply. */
        void broadcast(int code, String name, JSONObject data) {
            after.add(new Object[]{code, name, data, true});
        }
    }

    private static final class Route {
        final int code;
        final boolean needsLogin;
        final Request request;

        Route(int code, boolean needsLogin, Request request) {
            this.code = code;
            this.needsLogin = needsLogin;
            this.request = request;
        }
    }

    /** One connection (gameplay: opened at the path /gameplay); user is set once it has logged in. */
    static final class Client {
        final WebSocket socket;
        final boolean gameplay;
        User user;

        Client(WebSocket socket, boolean gameplay) {
            this.socket = socket;
            this.gameplay = gameplay;
        }

        void send(int code, String requestName, JSONObject data) throws JSONException {
            socket.send(new JSONObject().put("code", code).put("en", requestName).put("data", data).toString());
        }
    }

    final State state = new State();
    final Accounts accounts = new Accounts(this);
    final Wallet wallet = new Wallet(this);
    final Lobby lobby = new Lobby(this);
    final Helpdesk helpdesk = new Helpdesk(this);
    final Gameplay gameplay = new Gameplay(this);
    private final Map<String, Route> routes = new HashMap<>();
    private final ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "GameServer-schedule");
        t.setDaemon(true);
        return t;
    });
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startFailure;
    private volatile HttpApi http;

    public GameServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        routes.put("LOGIN", new Route(2600, false, accounts::login));
        on("GET_USER_DETAILS", 2601, accounts::userDetails);
        on("MP", 1004, accounts::profile);
        on("AA", 1025, accounts::avatars);
        on("UA", 1055, accounts::setAvatar);
        on("UPLOAD_IMAGE", 2781, accounts::uploadImage);
        on("CHANGE_LANGUAGE_PREFERENCE", 2738, accounts::changeLanguage);
        on("RESET_NAME_AND_LANGUAGE", 2763, accounts::resetNameAndLanguage);
        on("REDEEM_REFERRAL_CODE", 2723, accounts::redeemReferral);
        on("REQUEST_OTP", 2724, accounts::requestOtp);
        on("VERIFY_OTP", 2725, accounts::verifyOtp);
        on("SET_USER_ADDRESS", 2743, accounts::setAddress);
        on("NRD", 1054, accounts::notifications);
        on("NRC", 1052, accounts::notificationsSeen);
        on("READ_NOTIFICATION", 2728, accounts::readNotification);
        on("CLEAR_NOTIFICATION", 2726, accounts::clearNotification);
        on("CLEAR_ALL_NOTIFICATIONS", 2727, accounts::clearAllNotifications);

        on("GET_COINS_INFO", 2603, wallet::coinsInfo);
        on("GET_WALLET_BANNERS", 2764, wallet::walletBanners);
        on("GET_PASSBOOK", 2602, wallet::passbook);
        on("GET_TRANSACTION", 2760, wallet::transaction);
        on("WITHDRAW_COINS", 2605, wallet::withdraw);
        on("SUBMIT_BANK_DETAILS", 2609, wallet::submitBank);
        on("ADD_UPI_ID", 2751, wallet::addUpi);
        on("GET_KYC_FORM", 2786, wallet::kycForm);
        on("GET_KYC_SIGNED_URL", 2754, wallet::kycSignedUrls);
        on("KYC_REQUEST", 2756, wallet::kycRequest);
        on("FetchPaymentInstruments", 2758, wallet::paymentInstruments);
        on("CreateJuspayOrder", 2757, wallet::createOrder);
        on("CONFIRM_PAYMENT", 2791, wallet::confirmPayment);
        on("GET_DEPOSIT_COUPONS", 2830, wallet::coupons);

        on("GET_GAME_CONFIG", 2740, lobby::gameConfig);
        on("GET_ONBOARDING_CONFIG", 1070, lobby::onboardingConfig);
        on("WALKTHROUGH_COMPLETED", 2752, lobby::walkthroughDone);
        on("GAME_ON_BOARDING_COMPLETE", 2807, lobby::gameOnboardingDone);
        on("TICKER", 2721, lobby::ticker);
        on("GET_DASHBOARD_WIDGETS", 2750, lobby::dashboardWidgets);
        on("GET_REFERRAL_CARDS", 2744, lobby::referralCards);
        on("GET_SCREEN_NUDGE", 2806, lobby::screenNudge);
        on("GET_NUDGE", 2766, lobby::nudge);
        on("VERIFY_TOURNAMENT", 2736, lobby::verifyTournament);
        on("VERIFY_MT_TOURNAMENT", 2793, lobby::verifyMtt);
        on("REGISTER_TOURNAMENT", 2714, lobby::register);
        on("REGISTER_MT_TOURNAMENT", 2792, lobby::registerMtt);
        on("CG_TOURNAMENTS", 2802, lobby::cgSuggestions);
        on("PWF_GET_PAYOUT_DISTRIBUTION", 2612, lobby::payoutDistribution);
        on("PWF_VERIFY_TABLE_CREATIONS_DETAILS", 2614, lobby::verifyTableCreation);
        on("PWF_VERIFY_SHARE_CODE", 2613, lobby::verifyShareCode);
        on("GET_DAILY_CHALLENGE", 2787, lobby::dailyChallenge);
        on("JOIN_CHALLENGE", 2789, lobby::joinChallenge);
        on("CLAIM_CHALLENGE_REWARD", 2788, lobby::claimChallenge);
        on("GET_CHALLENGE_STATUS", 2790, lobby::challengeStatus);
        on("GET_WHATSAPP_SHARE_DETAILS", 2782, lobby::shareDetails);
        on("GET_WHATSAPP_SHARE_URLS", 2783, lobby::shareUrls);
        on("SUBMIT_WHATSAPP_SHARES", 2784, lobby::submitShares);
        on("WHATSAPP_SHARE_EVENT", 2785, lobby::shareEvent);

        on("GET_HELP_TOPICS", 2735, helpdesk::helpTopics);
        on("GET_HELPDESK_TOPICS", 2746, helpdesk::topics);
        on("GET_HELPDESK_TRANSACTION_TOPICS", 2759, helpdesk::transactionTopics);
        on("GET_HELPDESK_DETAILS_BY_TID", 2808, helpdesk::transactionDetails);
        on("CREATE_NEW_HELPDESK_TICKET", 2747, helpdesk::createTicket);
        on("LIST_HELPDESK_TICKETS", 2745, helpdesk::listTickets);
        on("GET_HELPDESK_TICKET", 2748, helpdesk::getTicket);
        on("ADD_HELPDESK_TICKET_COMMENT", 2749, helpdesk::addComment);
        on("HELP_DESK_ATTACHMENT", 2801, helpdesk::attachment);

        on("REGISTER_CG_TOURNAMENT", 2805, gameplay::registerCg);
        on("EXIT_MATCHING", 2801, gameplay::exitMatching);
        for (String en : new String[]{"JOIN_TOURNAMENT_TABLE", "JOIN_CG_TOURNAMENT_TABLE", "JOIN_MT_TOURNAMENT_TABLE"}) {
            on(en, 1006, call -> gameplay.join(call, en));
        }
        on("CREATE_PWF_TABLE", 1006, gameplay::createPrivate);
        on("PWF_FIND_TABLE_AND_JOIN", 1006, gameplay::joinPrivate);
        on("GTI", 1006, gameplay::getTableInfo);
        on("RC", 5023, gameplay::rollDice);
        on("MUK", 5024, gameplay::moveToken);
        on("MVL", 2777, gameplay::moveList);
        on("SKIP_MOVE", 1012, gameplay::skipMove);
        on("LT", 1009, gameplay::leaveTable);
        on("GET_TABLE_STATUS", 2810, gameplay::tableStatus);
        on("GET_MTT_USER_PROGRESS", 2811, gameplay::mttProgress);
    }

    private void on(String name, int code, Request request) {
        routes.put(name, new Route(code, true, request));
    }

    /** Starts a server on the port (0: any free one), and its HTTP side, and returns it once both listen. */
    public static GameServer start(int port) throws InterruptedException {
        GameServer server = new GameServer(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS) || server.startFailure != null) {
            throw new IllegalStateException("server did not start", server.startFailure);
        }
        String apiPort = System.getProperty("game.api.port", System.getenv().getOrDefault("GAME_API_PORT", ""));
        try {
            server.http = HttpApi.start(server, !apiPort.isBlank() ? Integer.parseInt(apiPort.trim())
                    : port == 0 ? 0 : server.getPort() + 1);
        } catch (IOException e) {
            try {
                server.stop(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("HTTP side did not start", e);
        }
        server.schedule.scheduleWithFixedDelay(server::tick, 1, 1, TimeUnit.SECONDS);
        return server;
    }

    /** The lobby's tournament schedule, run every second. */
    private void tick() {
        synchronized (state) {
            try {
                // Java-WebSocket's selector thread, as it ends a write, can clear the write demand of a
                // frame that another thread queued meanwhile; such a frame is sent here, a second late.
                for (WebSocket socket : getConnections()) {
                    if (socket.hasBufferedData()) {
                        onWriteDemand(socket);
                    }
                }
                lobby.tick(System.currentTimeMillis());
                tellChangedDetails();
            } catch (JSONException | RuntimeException e) {
                System.out.println("GameServer: schedule failed: " + e);
            }
        }
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        schedule.shutdownNow();
        gameplay.stop();
        if (http != null) http.stop();
        super.stop(timeout);
    }

    public static void main(String[] args) throws InterruptedException {
        String port = System.getProperty("game.server.port", System.getenv().getOrDefault("GAME_SERVER_PORT", "8899"));
        GameServer server = start(Integer.parseInt(port.trim()));
        System.out.println("Stand-in game server listening on " + server.socketUrl() + " and " + server.httpUrl());
    }

    /** The WebSocket URL of this server (the lobby socket's; the gameplay socket's is Gameplay.gameplayUrl()). */
    public String socketUrl() {
        return "ws://127.0.0.1:" + getPort();
    }

    /** The base URL of the HTTP side: the value for the app's setting "game.api.url". */
    public String httpUrl() {
        return "http://127.0.0.1:" + (http != null ? http.port() : getPort() + 1);
    }

    // ---- for test code and the gameplay part ----

    /** Sets a user's balances (deposits, winnings, bonus): the only way money enters. */
    public void setBalances(String userId, double deposits, double winnings, double bonus) {
        synchronized (state) {
            User u = user(userId);
            u.addedCoins = deposits;
            u.actualCoins = winnings;
            u.bonusCoins = bonus;
        }
    }

    /** The OTP last made for a phone number (10 digits or +91...), or null: the stand-in for an SMS. */
    public String otpFor(String phone) {
        String p = Accounts.phone(phone);
        synchronized (state) {
            for (User u : state.usersById.values()) {
                if (u.otpCode != null && u.otpPhone.equals(p)) return u.otpCode;
            }
        }
        return null;
    }

    /** A user's referral code, as a friend who shares it would give it: for test code. */
    public String referralCode(String userId) {
        synchronized (state) {
            return user(userId).referralCode;
        }
    }

    /** A user's phone verified elsewhere (as VERIFY_OTP does): a phone account from its next login. */
    public void verifyPhone(String userId, String phone) {
        synchronized (state) {
            Accounts.verified(user(userId), Accounts.phone(phone));
        }
    }

    /** Sets a user's KYC status (ALLOWED, PENDING, APPROVED, REJECTED): the stand-in's reviewer. */
    public void setKycStatus(String userId, String status) {
        synchronized (state) {
            user(userId).kycStatus = status;
        }
    }

    /** A finished game of a user: profile counters and the daily challenge's rounds. */
    public void gamePlayed(String userId, String gameName, boolean won) {
        synchronized (state) {
            User u = user(userId);
            u.gamesPlayed++;
            if (won) u.gamesWon++;
            if (u.challengeJoined && State.today().equals(u.challengeDay)) u.challengeRounds++;
        }
    }

    /** A private table that can be joined by its share code (seated: players at it so far). */
    public void addRoom(String shareCode, String tableId, int bootValue, int maxPlayers, int seated) {
        synchronized (state) {
            Room room = new Room(tableId, bootValue, maxPlayers);
            room.seated = seated;
            state.rooms.put(shareCode, room);
        }
    }

    /**
     * The support desk answers a ticket (found by its number): its comment joins the thread and
     * the ticket takes the status (open, solved: the user may reopen it, closed: final).
     */
    public void answerTicket(long number, String text, String status) throws JSONException {
        synchronized (state) {
            for (User u : state.usersById.values()) {
                for (State.Ticket t : u.tickets) {
                    if (t.number == number) helpdesk.answer(t, text, status);
                }
            }
        }
    }

    public void removeRoom(String shareCode) {
        synchronized (state) {
            state.rooms.remove(shareCode);
        }
    }

    /** A classic tournament of the game that test code adds beside the schedule; its ltid. */
    public long addTournament(String gameName, String name, int entryFee, int maxPlayers, long startTime) {
        synchronized (state) {
            long id = State.ADDED + state.nextId();
            state.tournaments.put(id, new State.Tournament(id, gameName, "CLASSIC", name, entryFee, maxPlayers,
                    startTime, startTime));
            return id;
        }
    }

    /** A two-round MTT of the game that test code adds beside the schedule (registration ends 10 minutes after its start); its mttid. */
    public long addMtt(String gameName, String name, int entryFee, long startTime) {
        synchronized (state) {
            long id = State.ADDED + state.nextId();
            State.Tournament t = new State.Tournament(id, gameName, "MTT", name, entryFee, 100, startTime,
                    startTime + 10 * State.MINUTE);
            t.rounds = 2;
            state.mtts.put(id, t);
            return id;
        }
    }

    /** Sets how long the Turbo games that start from now on last (test code: a game that ends in seconds). */
    public void setTurboSeconds(int seconds) {
        synchronized (state) {
            gameplay.turboSeconds = seconds;
        }
    }

    /** The clock of the Ludo games that start from now on (test code: a short game). */
    public void setLudoSeconds(int seconds) {
        synchronized (state) {
            gameplay.ludoSeconds = seconds;
        }
    }

    /** Sets the state of a user's address, as the server knows it before the user says (paid games are not offered in some). */
    public void setUserState(String userId, String stateName) throws JSONException {
        synchronized (state) {
            user(userId).address = json("state", stateName);
        }
    }

    /** Seeds the games' dice and draws: for test code that needs the same game each run. */
    public void seedGames(long seed) {
        synchronized (state) {
            gameplay.random.setSeed(seed);
        }
    }

    private User user(String userId) {
        User u = state.usersById.get(userId);
        if (u == null) throw new IllegalArgumentException("no user " + userId);
        return u;
    }

    /** The open lobby connections where the user is logged in. */
    List<Client> clientsOf(String userId) {
        List<Client> clients = new ArrayList<>();
        for (WebSocket socket : getConnections()) {
            Client c = socket.getAttachment();
            if (c != null && !c.gameplay && c.user != null && c.user.id.equals(userId) && socket.isOpen()) clients.add(c);
        }
        return clients;
    }

    /** Each logged-in user's details (2601) as the user's lobby connections last had them. */
    private final Map<String, String> toldDetails = new HashMap<>();

    /** Tells the lobby connections of each user whose details changed since: 2730, then the details. */
    private void tellChangedDetails() throws JSONException {
        for (WebSocket socket : getConnections()) {
            Client c = socket.getAttachment();
            if (c == null || c.gameplay || c.user == null || !socket.isOpen()) continue;
            JSONObject details = accounts.userDetails(new Call(c, new JSONObject()));
            String now = details.toString();
            String told = toldDetails.put(c.user.id, now);
            if (told == null || told.equals(now)) continue;
            for (Client each : clientsOf(c.user.id)) {
                each.send(2730, "USER_DETAILS_CHANGED", new JSONObject());
                each.send(2601, "GET_USER_DETAILS", details);
            }
        }
    }

    /** Sends a frame to every lobby connection that is logged in. */
    private void broadcast(int code, String name, JSONObject data) throws JSONException {
        for (WebSocket socket : getConnections()) {
            Client c = socket.getAttachment();
            if (c != null && !c.gameplay && c.user != null && socket.isOpen()) c.send(code, name, data);
        }
    }

    // ---- reply helpers ----

    static JSONObject ok() {
        return reply(true, null);
    }

    static JSONObject fail(String error) {
        return reply(false, error);
    }

    private static JSONObject reply(boolean success, String error) {
        try {
            return new JSONObject().put("success", success).put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An object of key, value pairs; null values are left out. */
    static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    // ---- WebSocket ----

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        socket.setAttachment(new Client(socket, path != null && path.startsWith("/gameplay")));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        Client client = socket.getAttachment();
        String name = "?";
        try {
            JSONObject frame = new JSONObject(text);
            name = frame.optString("en");
            JSONObject data = frame.optJSONObject("data");
            Route route = routes.get(name);
            if (route == null) {
                System.out.println("GameServer: no handler for request " + name + " " + text);
                client.send(-1, name, fail("Unknown request " + name));
                return;
            }
            Call call = new Call(client, data != null ? data : new JSONObject());
            synchronized (state) {
                JSONObject reply = route.needsLogin && client.user == null ? fail("Not logged in")
                        : route.request.handle(call);
                if (reply != null) client.send(route.code, name, reply);
                for (Object[] f : call.after) {
                    if ((Boolean) f[3]) broadcast((Integer) f[0], (String) f[1], (JSONObject) f[2]);
                    else client.send((Integer) f[0], (String) f[1], (JSONObject) f[2]);
                }
                tellChangedDetails();
            }
        } catch (JSONException | RuntimeException e) {
            System.out.println("GameServer: request " + name + " failed: " + e);
            try {
                client.send(-1, name, fail("Bad request " + name + ": " + e.getMessage()));
            } catch (JSONException ignored) {
                // send only puts a code, a name and an object
            }
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        System.out.println("GameServer: " + e);
        if (socket == null) {
            startFailure = e;
            started.countDown();
        }
    }
}
