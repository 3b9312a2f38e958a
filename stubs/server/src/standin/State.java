package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The stand-in server's in-memory state: users (wallet, profile, passbook, notifications, tickets,
 * KYC and payout accounts), the lobby's tournaments and registrations, payment orders, private
 * rooms and uploaded files. Not thread-safe: the GameServer runs every request under its lock.
 *
 * Tournaments follow a fixed schedule per game (LUDO, NINJA, TURBO), made when first asked for:
 * a classic tournament every 15 minutes (free 4 players, 10 for 4 players, 25 for 2 players in
 * turn), a multi-table (MTT) one every 2 hours (free and 50 in turn), and three CG tournaments
 * that are always open (free, 5 and 20). A table's prizes are 90% of the entry fees its players paid
 * (prizes): 2 seats: all to the 1st; 3 seats: 70/30; 4 seats: 60/30/10.
 */
final class State {
    static final String[] GAMES = {"LUDO", "NINJA", "TURBO"};
    static final long MINUTE = 60_000L;
    /** How long after its start a classic tournament can still be joined. */
    static final long JOIN_WINDOW = 2 * MINUTE;
    static final String REGISTERED = "REGISTERED";
    /** Ids above this are the classic tournaments test code added (GameServer.addTournament). */
    static final long ADDED = 1_000_000_000_000L;
    /** The part of the entry fees paid out as prizes. */
    static final double PRIZE_SHARE = 0.9;
    /** The CG tournaments of each game: entry fee and players of a table. */
    private static final int[][] CG = {{0, 2}, {5, 2}, {20, 4}};
    /** States where paid games are not offered. */
    static final Set<String> RESTRICTED_STATES = Set.of("assam", "odisha", "telangana", "andhra pradesh",
            "nagaland", "sikkim");

    /** One user: login, profile, wallet (deposits = addedCoins, winnings = actualCoins, bonus). */
    static final class User {
        final String id;
        final String token = UUID.randomUUID().toString();
        /** "guest" until a phone is verified, then "phone". */
        String loginType;
        final String referralCode;
        String name;
        String language = "en";
        String picture = "";
        String phone;
        String referredBy;
        double actualCoins;
        double addedCoins;
        double bonusCoins;
        boolean deposited;
        String bankAccount;
        String bankName;
        String upiId;
        String kycStatus = "ALLOWED";
        JSONObject kycSubmission;
        JSONObject address;
        int gamesPlayed;
        int gamesWon;
        int withdrawalCount;
        boolean walkthroughDone;
        final Set<String> onboardedGames = new HashSet<>();
        final List<Entry> passbook = new ArrayList<>();
        final List<Notice> notices = new ArrayList<>();
        final List<Ticket> tickets = new ArrayList<>();
        final List<Long> ticketTimes = new ArrayList<>();
        /** The pending phone OTP: phone, code, expiry, attempts left. */
        String otpPhone;
        String otpCode;
        long otpExpires;
        int otpAttempts;
        /** Today's daily challenge: its day, joined, rounds played since joining, claimed. */
        String challengeDay = "";
        boolean challengeJoined;
        int challengeRounds;
        boolean challengeClaimed;
        /** Days on which shares of the contest were submitted; the last day the user shared. */
        final Set<String> shareDays = new HashSet<>();
        String sharedDay;
        /** The id of the user whose referral code this one applied. */
        String referrerId;

        User(String id, String loginType, String name, String referralCode) {
            this.id = id;
            this.loginType = loginType;
            this.name = name;
            this.referralCode = referralCode;
        }

        double balance() {
            return actualCoins + addedCoins + bonusCoins;
        }
    }

    /** One passbook line; pending while a deposit or withdrawal is not settled. */
    static final class Entry {
        final long tid;
        final String type;
        final double amount;
        final long createdAt = System.currentTimeMillis();
        String status;
        boolean pending;
        String orderId;
        String gameName;
        String description;

        Entry(long tid, String type, double amount, String status) {
            this.tid = tid;
            this.type = type;
            this.amount = amount;
            this.status = status;
        }
    }

    /** One notification of a user. */
    static final class Notice {
        final String id;
        final String type;
        final String title;
        final String subtitle;
        final String gameName;
        final long createdAt = System.currentTimeMillis();
        boolean read;

        Notice(String id, String type, String title, String subtitle, String gameName) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.subtitle = subtitle;
            this.gameName = gameName;
        }
    }

    /** One helpdesk ticket and its comments ({description, createdAt, fromUser, attachmentIds}). */
    static final class Ticket {
        final long number;
        final String subject;
        final String topicId;
        final String subTopicId;
        final long transactionId;
        final String gameName;
        final long createdAt = System.currentTimeMillis();
        long updatedAt = createdAt;
        String status = "open";
        final List<JSONObject> comments = new ArrayList<>();

        Ticket(long number, String subject, String topicId, String subTopicId, long transactionId, String gameName) {
            this.number = number;
            this.subject = subject;
            this.topicId = topicId;
            this.subTopicId = subTopicId;
            this.transactionId = transactionId;
            this.gameName = gameName;
        }
    }

    /** A tournament of the schedule: kind CLASSIC, CG or MTT; registrations by user id. */
    static final class Tournament {
        final long id;
        final String game;
        final String kind;
        final String name;
        final int entryFee;
        final int maxPlayers;
        final long startTime;
        final long registrationEnd;
        /** User id to registration id (the cgrid of a CG registration, else the tournament id). */
        final Map<String, Long> registrations = new LinkedHashMap<>();
        /** Users the gameplay part gave a table of this (classic or MTT) tournament. */
        final Set<String> seated = new HashSet<>();
        /** The schedule's steps done: countdown sent, tables set, absent registrations refunded. */
        boolean announced, begun, settled;
        /** An MTT's rounds (the schedule's have one, GameServer.addMtt's two): a table's top half goes through. */
        int rounds = 1;
        /** Users through to a later round: user id -> {that round, when its tables open}. */
        final Map<String, long[]> nextRound = new HashMap<>();
        /** What the players of the earlier rounds paid: the prizes of the last round's first table. */
        double pool;

        Tournament(long id, String game, String kind, String name, int entryFee, int maxPlayers, long startTime,
                   long registrationEnd) {
            this.id = id;
            this.game = game;
            this.kind = kind;
            this.name = name;
            this.entryFee = entryFee;
            this.maxPlayers = maxPlayers;
            this.startTime = startTime;
            this.registrationEnd = registrationEnd;
        }

        /** Registration is open: CG always, others until registration ends while seats are left. */
        boolean open(long now) {
            return "CG".equals(kind) || now < registrationEnd && registrations.size() < maxPlayers;
        }

        /** Until when a registered user may still be seated: MTT to its registration end, classic 2 minutes. */
        long joinEnd() {
            return "CG".equals(kind) ? Long.MAX_VALUE : "MTT".equals(kind) ? registrationEnd : startTime + JOIN_WINDOW;
        }
    }

    /** A deposit order; it stays CREATED, as no payment ever reaches the stand-in. */
    static final class Order {
        final String id;
        final String userId;
        final double amount;
        final long tid;
        String status = "CREATED";

        Order(String id, String userId, double amount, long tid) {
            this.id = id;
            this.userId = userId;
            this.amount = amount;
            this.tid = tid;
        }
    }

    /** A private table made by the gameplay part, found by its share code. */
    static final class Room {
        final String tableId;
        final int bootValue;
        final int maxPlayers;
        int seated;

        Room(String tableId, int bootValue, int maxPlayers) {
            this.tableId = tableId;
            this.bootValue = bootValue;
            this.maxPlayers = maxPlayers;
        }
    }

    /** A signed upload URL: the user, the file name it stores and when it expires. */
    static final class Upload {
        final String userId;
        final String fileName;
        final long expires;

        Upload(String userId, String fileName, long expires) {
            this.userId = userId;
            this.fileName = fileName;
            this.expires = expires;
        }
    }

    final Map<String, User> usersById = new HashMap<>();
    final Map<String, User> usersByDevice = new HashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<String, User> usersByCode = new HashMap<>();
    final Map<Long, Tournament> tournaments = new HashMap<>();
    final Map<Long, Tournament> mtts = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Room> rooms = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    /** Stored files by name, and who owns each. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileOwners = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private final long started = System.currentTimeMillis();
    private long lastId;

    /** A new id, unique in this server's life. */
    long nextId() {
        return ++lastId;
    }

    /** A random hexadecimal key that cannot be guessed. */
    String secret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    User newUser(String loginType) {
        long n = usersById.size() + 1;
        String code;
        do {
            code = "REF" + (100000 + random.nextInt(900000));
        } while (usersByCode.containsKey(code));
        User user = new User("u" + n, loginType, "Guest " + n, code);
        usersById.put(user.id, user);
        usersByToken.put(user.token, user);
        usersByCode.put(code, user);
        return user;
    }

    Entry addEntry(User user, String type, double amount, String status) {
        Entry entry = new Entry(nextId(), type, amount, status);
        user.passbook.add(0, entry);
        return entry;
    }

    void notify(User user, String type, String title, String subtitle, String gameName) {
        user.notices.add(0, new Notice("n" + nextId(), type, title, subtitle, gameName));
    }

    Entry entry(User user, long tid) {
        for (Entry e : user.passbook) {
            if (e.tid == tid) return e;
        }
        return null;
    }

    /** Takes the fee from deposits, then winnings, then bonus; false when the balance is short. */
    boolean charge(User user, double fee, String gameName, String what) {
        if (user.balance() + 1e-9 < fee) return false;
        double left = fee;
        double fromAdded = Math.min(left, user.addedCoins);
        user.addedCoins -= fromAdded;
        left -= fromAdded;
        double fromActual = Math.min(left, user.actualCoins);
        user.actualCoins -= fromActual;
        left -= fromActual;
        user.bonusCoins -= left;
        if (fee > 0) {
            Entry e = addEntry(user, "TOURNAMENT_ENTRY", -fee, "SUCCESS");
            e.gameName = gameName;
            e.description = what;
        }
        return true;
    }

    /** Gives an entry fee back to the deposits it is counted with. */
    void refund(User user, double fee, String gameName, String what) {
        if (fee <= 0) return;
        user.addedCoins += fee;
        Entry e = addEntry(user, "TOURNAMENT_REFUND", fee, "SUCCESS");
        e.gameName = gameName;
        e.description = what;
        notify(user, "TOURNAMENT_REFUND", "Entry fee refunded",
                "Rs " + money(fee) + " for " + what + " is back in your wallet", gameName);
    }

    /** Adds a prize to the winnings. */
    void prize(User user, double amount, String gameName, String what) {
        if (amount <= 0) return;
        user.actualCoins += amount;
        Entry e = addEntry(user, "TOURNAMENT_WINNING", amount, "SUCCESS");
        e.gameName = gameName;
        e.description = what;
        notify(user, "TOURNAMENT_WINNING", "You won Rs " + money(amount), "Your prize for " + what
                + " is in your winnings", gameName);
    }

    // ---- the tournament schedule ----

    /** The classic and CG tournaments of the game that start (CG: are open) between from and to. */
    List<Tournament> tournaments(String game, long from, long to) {
        int g = gameIndex(game);
        List<Tournament> list = new ArrayList<>();
        if (g < 0) return list;
        for (int t = 0; t < CG.length; t++) {
            long id = 100 + g * 10L + t;
            Tournament cg = tournaments.get(id);
            if (cg == null) {
                int fee = CG[t][0];
                cg = new Tournament(id, game, "CG", fee == 0 ? "Free quick match" : "Quick match " + fee, fee, CG[t][1],
                        started, Long.MAX_VALUE);
                tournaments.put(id, cg);
            }
            list.add(cg);
        }
        long slot = 15 * MINUTE;
        for (long start = (from / slot + 1) * slot; start <= to; start += slot) {
            long minutes = start / MINUTE;
            int kind = (int) ((minutes / 15) % 3);
            int fee = kind == 0 ? 0 : kind == 1 ? 10 : 25;
            int players = kind == 2 ? 2 : 4;
            String name = (fee == 0 ? "Free " : "") + game.charAt(0) + game.substring(1).toLowerCase(Locale.ROOT)
                    + " classic" + (fee == 0 ? "" : " " + fee);
            long begins = start;
            list.add(tournaments.computeIfAbsent(minutes * 10 + g, k -> new Tournament(k, game, "CLASSIC", name, fee,
                    players, begins, begins)));
        }
        for (Tournament t : tournaments.values()) {
            if (t.id > ADDED && t.game.equals(game) && t.startTime > from && t.startTime <= to) list.add(t);
        }
        return list;
    }

    /** The multi-table tournaments of the game that start between from and to. */
    List<Tournament> mtts(String game, long from, long to) {
        int g = gameIndex(game);
        List<Tournament> list = new ArrayList<>();
        if (g < 0) return list;
        long slot = 120 * MINUTE;
        for (long start = (from / slot + 1) * slot; start <= to; start += slot) {
            long minutes = start / MINUTE;
            int fee = (minutes / 120) % 2 == 0 ? 0 : 50;
            String name = game.charAt(0) + game.substring(1).toLowerCase(Locale.ROOT) + (fee == 0 ? " free" : "")
                    + " championship";
            long begins = start;
            list.add(mtts.computeIfAbsent(minutes * 10 + g, k -> new Tournament(k, game, "MTT", name, fee, 100,
                    begins, begins + 10 * MINUTE)));
        }
        for (Tournament t : mtts.values()) {
            if (t.id > ADDED && t.game.equals(game) && t.startTime > from && t.startTime <= to) list.add(t);
        }
        return list;
    }

    /** A classic or CG tournament by id, made from the schedule if its slot is near. */
    Tournament tournament(long ltid) {
        Tournament t = tournaments.get(ltid);
        if (t == null && ltid > 1000) {
            long start = (ltid / 10) * MINUTE;
            tournaments(GAMES[(int) Math.min(ltid % 10, GAMES.length - 1)], start - 1, start);
            t = tournaments.get(ltid);
        } else if (t == null && ltid >= 100) {
            tournaments(GAMES[(int) Math.min((ltid - 100) / 10, GAMES.length - 1)], 0, 0);
            t = tournaments.get(ltid);
        }
        return t;
    }

    Tournament mtt(long mttid) {
        Tournament t = mtts.get(mttid);
        if (t == null && mttid > 1000) {
            long start = (mttid / 10) * MINUTE;
            mtts(GAMES[(int) Math.min(mttid % 10, GAMES.length - 1)], start - 1, start);
            t = mtts.get(mttid);
        }
        return t;
    }

    static int gameIndex(String game) {
        for (int i = 0; i < GAMES.length; i++) {
            if (GAMES[i].equals(game)) return i;
        }
        return -1;
    }

    /** Number of players -> rank -> prize, for a full table of that size where each paid the fee. */
    static JSONObject prizePot(int fee, int maxPlayers) throws JSONException {
        JSONObject pot = new JSONObject();
        for (int players = 2; players <= Math.min(maxPlayers, 4); players++) {
            pot.put(String.valueOf(players), prizes((double) fee * players, players));
        }
        return pot;
    }

    /** Rank -> prize at a table of that many seats whose players paid `paid` in all. */
    static JSONObject prizes(double paid, int seats) throws JSONException {
        JSONObject ranks = new JSONObject();
        for (int r = 1; r <= shares(seats).length; r++) ranks.put(String.valueOf(r), prize(paid, seats, r));
        return ranks;
    }

    /** The prize of a rank (1 first) at a table of that many seats whose players paid `paid` in all. */
    static double prize(double paid, int seats, int rank) {
        double[] shares = shares(seats);
        return rank < 1 || rank > shares.length ? 0 : Math.round(paid * PRIZE_SHARE * shares[rank - 1] * 100) / 100.0;
    }

    private static double[] shares(int seats) {
        return seats <= 2 ? new double[]{1} : seats == 3 ? new double[]{0.7, 0.3} : new double[]{0.6, 0.3, 0.1};
    }

    /** Paid games are refused to users whose address lies in a restricted state. */
    static boolean restricted(User user) {
        return user.address != null
                && RESTRICTED_STATES.contains(user.address.optString("state").trim().toLowerCase(Locale.ROOT));
    }

    // ---- small helpers ----

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String today() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return f.format(new Date());
    }

    static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.US, "%.2f", amount);
    }

    /** {"en": text} as the helpdesk's texts by language. */
    static JSONObject texts(String en) throws JSONException {
        return new JSONObject().put("en", en);
    }

    static JSONArray array(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }
}
