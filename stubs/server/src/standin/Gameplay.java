package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The in-game part of the stand-in game server: matchmaking, tables (tournament and private ones),
 * and Ludo, Ninja and Turbo games played on them as the playing screens read them. GameServer hands
 * these requests over (register). Seats the stand-in fills are played by it with a legal move.
 * A game request is taken from the user's login on whichever socket it comes, and the table's events
 * go to the connection the user last sent a game request on. Each event's data is {"data": {...}}
 * unless said otherwise; "dv" in events is the die face less one, in "pi" the face itself.
 *
 * Requests and events (request -> code, fields):
 *   (for the lobby: addTournament; tournamentStarting -> 2717 {data: {gameName, ltid, timer}};
 *    gameStarted -> 2718 / 2798 {flag, gameName, gamePlaySocketUrl, ng_idx, data: {ltid | mttid}})
 *   REGISTER_CG_TOURNAMENT {ltid, gameName} -> 2805 {success, ltid, cgrid, entryFee, numRegistrations,
 *       setAlarm} | {success false, error}; after matchmaking 2803 {response: {success, pi: [{uid, un,
 *       pp, ppv1}]}} then 2718 {flag, gameName, gamePlaySocketUrl, ng_idx, data: {ltid}}
 *   EXIT_MATCHING {ltid, cgrid, gameName} -> 2801 {success} | {success false, error}
 *   JOIN_TOURNAMENT_TABLE, JOIN_CG_TOURNAMENT_TABLE, JOIN_MT_TOURNAMENT_TABLE {ltid | mttid}
 *       -> 1006 table info (below); later seats filled: 1007 {flag, data: {si, _id, un, pp, ppv1, TCount}}
 *   CREATE_PWF_TABLE {TableData: {bv, gt, np, uid}} -> 1006 with shareCode, ownerId, _ip 1
 *   PWF_FIND_TABLE_AND_JOIN {shareCode} -> 1006 to the joiner, 1007 to the others
 *       (a join that fails: 2737 {response: {success false, error}})
 *   PWF_GET_PAYOUT_DISTRIBUTION {} -> 2612 {success, payoutDistribution: {bootValues, distribution:
 *       {amount: {players: {rank: prize}}}}}
 *   PWF_VERIFY_TABLE_CREATIONS_DETAILS {bootValue, maximumPlayers} -> 2614 {success, data: room} | error
 *   PWF_VERIFY_SHARE_CODE {shareCode} -> 2613 {success, data: room {tableId, bootvalueInRupees,
 *       maximumPlayers, balanceInsufficient, gameplayServer, gamePlaySocketUrl, ng_idx,
 *       payoutDistribution}} | {success false, error}
 *   GTI {tbid} -> 1006 {flag, data: {_id, ltid, gameName, gameType, ms, _ip, pv, stt, tst, rjt,
 *       gameTimer, tos, Timer, tmc, shareCode, ownerId, payoutDistribution (JSON text: rank -> prize),
 *       pi: per seat {} or {si, ui: {_id, un, pp, ppv1, TCount}, dvp, s, dv, TCount, tbl, tbtr,
 *       playerPosition}}} | {flag false, errorCode, msg}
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
 *   LT {OnSeat, client_left, uid, si} -> 1009 {tbid, uid, si, tbStatus, isLeft, auto, ownerLeft}
 *   game over -> 1020 {_id, tbid, ltid, gameName, pi: [{_id, un, pp, ppv1, rank, score, chips, w,
 *       status, screenTitle}]}
 *
 * Board (as the screens draw it): each seat's path has 58 cells; position 0 is the base, 1 the start
 * cell, 1..51 the shared loop, 52..57 the home column, 57 home. A seat's loop starts a quarter turn
 * (13 cells) after the previous seat's; on a two-seat table the seats sit opposite. A token leaves the
 * base on a 6 only and cannot pass home. Cells 1, 9, 14, 22, 27, 35, 40 and 48 of each path are safe.
 * Landing on a loop cell outside them, with no other own token there and exactly one token of other
 * seats, sends that token back to base. A 6 gives another roll (Ludo, Turbo), a third 6 in a row ends
 * the turn. Score: the steps each token made (home counts 112), as the screens show it.
 * Games: Ludo ends when a player has all tokens home or its clock runs out; Turbo also when each
 * player has had its MOVES turns; Ninja when each player has played its list of MOVES dice.
 * Money: a private table takes its entry from each player, a CG registration its tournament's entry
 * (addTournament); a tournament that the lobby registered counts its entry as paid at registration.
 * The pool of what was paid goes to the ranks (2 seats: 1st; 3: 2/3, 1/3; 4: 1/2, 3/10, 1/5).
 */
public class Gameplay {
    enum Game { LUDO, NINJA, TURBO }

    static final int HOME = 57;
    static final int TURN_SECONDS = 15;
    static final int TIME_BANK_SECONDS = 30;
    static final int ROUND_START_SECONDS = 3;
    static final int MAX_MISSES = 3;
    static final int LUDO_SECONDS = 600;
    static final int TURBO_SECONDS = 300;
    static final int MOVES = 20;
    static final long BOT_DELAY_MS = 1200;
    static final long MATCH_DELAY_MS = 4000;
    static final long FILL_DELAY_MS = 1500;
    static final long JOIN_WAIT_MS = 60_000;
    static final String[] BOOT_VALUES = {"0", "10", "25", "50"};
    private static final double[][] SHARES = {{1}, {1}, {1}, {2 / 3.0, 1 / 3.0}, {0.5, 0.3, 0.2}};

    /** A tournament the lobby told about: its game, seats per table and entry fee. */
    record Tournament(Game game, int players, double entryFee) {
    }

    /** A CG registration waiting for its match. */
    record Match(GameServer.Client client, GameServer.User user, long ltid, long cgrid, Game game, int players,
                 double fee) {
    }

    /** One seat: a user, or a stand-in player (user null). */
    static final class Seat {
        final int index;
        final GameServer.User user;
        final String id;
        final String name;
        final int[] pos = new int[4];
        GameServer.Client client;
        int[] moves;
        int used;
        int misses;
        int sixes;
        int timeBank = TIME_BANK_SECONDS;
        double paid;
        boolean joined;
        boolean left;

        Seat(int index, GameServer.User user, String id, String name) {
            this.index = index;
            this.user = user;
            this.id = id;
            this.name = name;
        }

        boolean bot() {
            return user == null;
        }

        boolean allHome() {
            for (int p : pos) if (p < HOME) return false;
            return true;
        }

        int score() {
            int score = 0;
            for (int p : pos) score += p >= HOME ? 112 : Math.max(p - 1, 0);
            return score;
        }
    }

    /** One table: its seats, the turn, and the clocks. */
    static final class Table {
        final String id;
        final Game game;
        final long ltid;
        final int size;
        final double entry;
        final String shareCode;
        final String ownerId;
        final Seat[] seats;
        final List<Seat> leavers = new ArrayList<>();
        boolean started, over, rolled, bank;
        int turn = -1, die, lastSeat = -1, lastDie, serial;
        long turnStart, bankStart, clockEnd;
        double pool;

        Table(String id, Game game, long ltid, int size, double entry, String shareCode, String ownerId) {
            this.id = id;
            this.game = game;
            this.ltid = ltid;
            this.size = size;
            this.entry = entry;
            this.shareCode = shareCode;
            this.ownerId = ownerId;
            this.seats = new Seat[size];
        }
    }

    /** A step run later on the timer thread, under this object's lock. */
    interface Step {
        void run() throws JSONException;
    }

    private final GameServer server;
    private final Random random = new Random();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gameplay-timer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Table> tables = new HashMap<>();
    private final Map<String, Table> tableByUser = new HashMap<>();
    private final Map<String, Table> tableByCode = new HashMap<>();
    private final Map<String, Match> matches = new HashMap<>();
    private final Map<Long, Tournament> tournaments = new HashMap<>();
    private int tableCount;
    private int cgridCount;
    private int botCount;

    Gameplay(GameServer server) {
        this.server = server;
    }

    void register(Map<String, GameServer.Request> requests) {
        for (String en : new String[]{"JOIN_TOURNAMENT_TABLE", "JOIN_CG_TOURNAMENT_TABLE", "JOIN_MT_TOURNAMENT_TABLE"}) {
            requests.put(en, (client, data) -> join(client, data, en));
        }
        requests.put("CREATE_PWF_TABLE", this::createPrivate);
        requests.put("PWF_FIND_TABLE_AND_JOIN", this::joinPrivate);
        requests.put("PWF_GET_PAYOUT_DISTRIBUTION", this::payoutDistribution);
        requests.put("PWF_VERIFY_TABLE_CREATIONS_DETAILS", this::verifyCreation);
        requests.put("PWF_VERIFY_SHARE_CODE", this::verifyShareCode);
        requests.put("REGISTER_CG_TOURNAMENT", this::registerCg);
        requests.put("EXIT_MATCHING", this::exitMatching);
        requests.put("GTI", this::getTableInfo);
        requests.put("RC", this::rollDice);
        requests.put("MUK", this::moveToken);
        requests.put("MVL", this::moveList);
        requests.put("SKIP_MOVE", this::skipMove);
        requests.put("LT", this::leaveTable);
    }

    // ---- for the lobby's requests ----

    /** The address of the gameplay socket (this server). */
    public String gameplayUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/gameplay";
    }

    /** Tells this class a tournament's game, seats per table and entry fee (taken at registration). */
    public synchronized void addTournament(long ltid, String gameName, int players, double entryFee) {
        tournaments.put(ltid, new Tournament(game(gameName), Math.max(2, Math.min(4, players)), entryFee));
    }

    /** Tells the user's countdown screen how many seconds are left before the tournament starts (2717). */
    public synchronized void tournamentStarting(GameServer.Client client, long ltid, int seconds) throws JSONException {
        Tournament tour = tournaments.get(ltid);
        client.send(2717, "TOURNAMENT_STARTED", new JSONObject().put("data", new JSONObject()
                .put("gameName", (tour != null ? tour.game() : Game.LUDO).name()).put("ltid", ltid).put("timer", seconds)));
    }

    /** Tells the user's countdown screen that the tournament's game starts (2718; 2798 for a multi-table one). */
    public synchronized void gameStarted(GameServer.Client client, long ltid, boolean mtt) throws JSONException {
        Tournament tour = tournaments.get(ltid);
        Game game = tour != null ? tour.game() : Game.LUDO;
        JSONObject data = new JSONObject().put(mtt ? "mttid" : "ltid", ltid);
        client.send(mtt ? 2798 : 2718, "GAME_STARTED", started(game, data));
    }

    // ---- matchmaking ----

    synchronized void registerCg(GameServer.Client client, JSONObject data) throws JSONException {
        String en = "REGISTER_CG_TOURNAMENT";
        GameServer.User user = client.user;
        if (user == null) {
            client.send(2805, en, GameServer.failure("Not logged in"));
            return;
        }
        if (tableByUser.containsKey(user.id)) {
            client.send(2805, en, GameServer.failure("You are already playing a game"));
            return;
        }
        long ltid = data.optLong("ltid");
        Tournament tour = tournaments.get(ltid);
        Game game = tour != null ? tour.game() : game(data.optString("gameName"));
        double fee = tour != null ? tour.entryFee() : 0;
        Match old = matches.remove(user.id);
        if (old != null) credit(old.user(), old.fee());
        if (!debit(user, fee)) {
            client.send(2805, en, GameServer.failure("Insufficient balance"));
            return;
        }
        Match match = new Match(client, user, ltid, ++cgridCount, game, tour != null ? tour.players() : 2, fee);
        matches.put(user.id, match);
        client.send(2805, en, new JSONObject().put("success", true).put("ltid", ltid).put("cgrid", match.cgrid())
                .put("entryFee", fee).put("numRegistrations", 1).put("setAlarm", false));
        later(MATCH_DELAY_MS, () -> matchFound(match));
    }

    private void matchFound(Match m) throws JSONException {
        if (matches.get(m.user().id) != m) return;
        matches.remove(m.user().id);
        if (tableByUser.containsKey(m.user().id)) {
            credit(m.user(), m.fee());
            return;
        }
        Table t = newTable(m.game(), m.ltid(), m.players(), m.fee(), null, null);
        Seat seat = sit(t, m.user(), m.client());
        seat.paid = m.fee();
        t.pool += m.fee();
        JSONArray players = new JSONArray();
        for (int i = 0; i < t.size; i++) {
            Seat s = t.seats[i] != null ? t.seats[i] : sitBot(t);
            players.put(new JSONObject().put("uid", s.id).put("un", s.name).put("pp", "").put("ppv1", ""));
        }
        m.client().send(2803, "MATCH_FOUND", new JSONObject().put("response",
                new JSONObject().put("success", true).put("pi", players)));
        m.client().send(2718, "GAME_STARTED", started(m.game(), new JSONObject().put("ltid", m.ltid())));
    }

    synchronized void exitMatching(GameServer.Client client, JSONObject data) throws JSONException {
        GameServer.User user = client.user;
        Match m = user != null ? matches.remove(user.id) : null;
        if (m != null) {
            credit(user, m.fee());
        } else if (user != null && tableByUser.containsKey(user.id)) {
            client.send(2801, "EXIT_MATCHING", GameServer.failure("Your match is found, the game starts"));
            return;
        }
        client.send(2801, "EXIT_MATCHING", new JSONObject().put("success", true));
    }

    // ---- joining tables ----

    synchronized void join(GameServer.Client client, JSONObject data, String en) throws JSONException {
        GameServer.User user = client.user;
        if (user == null) {
            joinFailed(client, en, "Not logged in");
            return;
        }
        Table t = tableByUser.get(user.id);
        if (t == null) {
            long ltid = data.has("mttid") ? data.optLong("mttid") : data.optLong("ltid");
            Tournament tour = tournaments.get(ltid);
            Game game = tour != null ? tour.game() : game(data.optString("gameName"));
            int players = tour != null ? tour.players() : Math.max(2, Math.min(4, data.optInt("np", 2)));
            t = newTable(game, ltid, players, tour != null ? tour.entryFee() : 0, null, null);
            Seat seat = sit(t, user, client);
            seat.paid = t.entry;
            t.pool += t.entry;
            Table table = t;
            later(FILL_DELAY_MS, () -> fillWithBots(table));
        }
        Seat seat = seatOf(t, user.id);
        seat.client = client;
        seat.joined = true;
        client.send(1006, en, tableInfo(t, seat));
        startIfReady(t);
    }

    synchronized void createPrivate(GameServer.Client client, JSONObject data) throws JSONException {
        String en = "CREATE_PWF_TABLE";
        GameServer.User user = client.user;
        if (user == null || tableByUser.containsKey(user.id)) {
            join(client, data, en);
            return;
        }
        JSONObject details = data.optJSONObject("TableData") != null ? data.optJSONObject("TableData") : data;
        double bv = details.optDouble("bv", 0);
        int np = details.optInt("np", 2);
        if (np < 2 || np > 4 || !(bv >= 0)) {
            joinFailed(client, en, "A table is for 2 to 4 players and an amount of 0 or more");
            return;
        }
        if (!debit(user, bv)) {
            joinFailed(client, en, "Insufficient balance");
            return;
        }
        String code;
        do {
            code = shareCode();
        } while (tableByCode.containsKey(code));
        Table t = newTable(Game.LUDO, 0, np, bv, code, user.id);
        tableByCode.put(code, t);
        Seat seat = sit(t, user, client);
        seat.paid = bv;
        t.pool += bv;
        seat.joined = true;
        client.send(1006, en, tableInfo(t, seat));
    }

    synchronized void joinPrivate(GameServer.Client client, JSONObject data) throws JSONException {
        String en = "PWF_FIND_TABLE_AND_JOIN";
        GameServer.User user = client.user;
        if (user == null || tableByUser.containsKey(user.id)) {
            join(client, data, en);
            return;
        }
        Table t = tableByCode.get(data.optString("shareCode").trim().toUpperCase(Locale.ROOT));
        String error = roomError(t);
        if (error == null && !debit(user, t.entry)) error = "Insufficient balance";
        if (error != null) {
            joinFailed(client, en, error);
            return;
        }
        Seat seat = sit(t, user, client);
        seat.paid = t.entry;
        t.pool += t.entry;
        seat.joined = true;
        client.send(1006, en, tableInfo(t, seat));
        broadcast(t, 1007, "SEAT_TAKEN", seatTaken(seat), seat);
        startIfReady(t);
    }

    synchronized void payoutDistribution(GameServer.Client client, JSONObject data) throws JSONException {
        JSONObject distribution = new JSONObject();
        for (String amount : BOOT_VALUES) {
            JSONObject byPlayers = new JSONObject();
            for (int np = 2; np <= 4; np++) byPlayers.put(String.valueOf(np), prizes(Double.parseDouble(amount) * np, np));
            distribution.put(amount, byPlayers);
        }
        client.send(2612, "PWF_GET_PAYOUT_DISTRIBUTION", new JSONObject().put("success", true).put("payoutDistribution",
                new JSONObject().put("bootValues", new JSONArray(BOOT_VALUES)).put("distribution", distribution)));
    }

    synchronized void verifyCreation(GameServer.Client client, JSONObject data) throws JSONException {
        String en = "PWF_VERIFY_TABLE_CREATIONS_DETAILS";
        long bv = data.optLong("bootValue", -1);
        int np = data.optInt("maximumPlayers");
        if (client.user == null) {
            client.send(2614, en, GameServer.failure("Not logged in"));
        } else if (bv < 0 || np < 2 || np > 4) {
            client.send(2614, en, GameServer.failure("Choose an amount and 2 to 4 players"));
        } else {
            client.send(2614, en, new JSONObject().put("success", true).put("data", room(client.user, null, bv, np)));
        }
    }

    synchronized void verifyShareCode(GameServer.Client client, JSONObject data) throws JSONException {
        String en = "PWF_VERIFY_SHARE_CODE";
        Table t = tableByCode.get(data.optString("shareCode").trim().toUpperCase(Locale.ROOT));
        String error = client.user == null ? "Not logged in" : roomError(t);
        if (error != null) {
            client.send(2613, en, GameServer.failure(error));
        } else {
            client.send(2613, en, new JSONObject().put("success", true)
                    .put("data", room(client.user, t.id, (long) t.entry, t.size)));
        }
    }

    // ---- playing ----

    synchronized void getTableInfo(GameServer.Client client, JSONObject data) throws JSONException {
        Table t = client.user != null ? tableByUser.get(client.user.id) : null;
        Seat seat = t != null ? seatOf(t, client.user.id) : null;
        if (seat == null) {
            client.send(1006, "GTI", new JSONObject().put("flag", false).put("errorCode", 404)
                    .put("msg", "This table is closed"));
            return;
        }
        seat.client = client;
        client.send(1006, "GTI", tableInfo(t, seat));
    }

    synchronized void rollDice(GameServer.Client client, JSONObject data) throws JSONException {
        Seat s = mover(client);
        if (s == null) return;
        Table t = tableByUser.get(s.id);
        if (t.rolled) return;
        if (t.game == Game.NINJA) {
            t.rolled = true;
            broadcast(t, 5023, "RC", event(t).put("si", s.index), null);
            if (!canMoveAny(s, t.die)) passLater(t);
        } else {
            roll(t, s);
        }
    }

    synchronized void moveToken(GameServer.Client client, JSONObject data) throws JSONException {
        Seat s = mover(client);
        if (s == null) return;
        Table t = tableByUser.get(s.id);
        int k = data.optInt("kukari", -1);
        if (k < 0 || k > 3 || (!t.rolled && t.game != Game.NINJA) || !canMove(s.pos[k], t.die)) {
            client.send(1006, "GTI", tableInfo(t, s));
            return;
        }
        move(t, s, k);
    }

    synchronized void moveList(GameServer.Client client, JSONObject data) throws JSONException {
        Table t = client.user != null ? tableByUser.get(client.user.id) : null;
        Seat s = t != null ? seatOf(t, client.user.id) : null;
        JSONObject response;
        if (s == null || s.moves == null) {
            response = GameServer.failure("No move list: not at a Ninja table");
        } else {
            response = new JSONObject().put("success", true).put("moveList", new JSONArray(s.moves))
                    .put("moveIndex", s.used).put("pendingMoves", new JSONArray());
        }
        client.send(2777, "MVL", new JSONObject().put("response", response));
    }

    synchronized void skipMove(GameServer.Client client, JSONObject data) throws JSONException {
        Seat s = mover(client);
        if (s == null) return;
        Table t = tableByUser.get(s.id);
        stopTimeBank(t, s);
        t.serial++;
        endTurn(t, false);
    }

    synchronized void leaveTable(GameServer.Client client, JSONObject data) throws JSONException {
        Table t = client.user != null ? tableByUser.get(client.user.id) : null;
        Seat s = t != null ? seatOf(t, client.user.id) : null;
        if (s == null) {
            client.send(1009, "LT", new JSONObject().put("data", new JSONObject()
                    .put("uid", client.user != null ? client.user.id : "").put("tbStatus", "")));
            return;
        }
        s.client = client;
        leave(t, s, false);
    }

    // ---- the game ----

    private void fillWithBots(Table t) throws JSONException {
        if (t.over || t.started) return;
        for (int i = 0; i < t.size; i++) {
            if (t.seats[i] == null) broadcast(t, 1007, "SEAT_TAKEN", seatTaken(sitBot(t)), null);
        }
        startIfReady(t);
    }

    private void startIfReady(Table t) throws JSONException {
        if (t.started || t.over) return;
        for (Seat s : t.seats) {
            if (s == null || (!s.bot() && !s.joined)) return;
        }
        t.started = true;
        int seconds = t.game == Game.LUDO ? LUDO_SECONDS : t.game == Game.TURBO ? TURBO_SECONDS : 0;
        if (seconds > 0) {
            t.clockEnd = System.currentTimeMillis() + (ROUND_START_SECONDS + seconds) * 1000L;
            later((ROUND_START_SECONDS + seconds) * 1000L, () -> {
                if (!t.over) gameOver(t);
            });
        }
        broadcast(t, 1013, "ROUND_STARTED", event(t).put("tst", "RoundStarted"), null);
        broadcast(t, 1015, "BOOT_COLLECTED", event(t).put("pv", t.pool), null);
        int first = random.nextInt(t.size);
        later(ROUND_START_SECONDS * 1000L, () -> beginTurn(t, first, -1));
    }

    private void beginTurn(Table t, int index, int previous) throws JSONException {
        if (t.over) return;
        Seat s = t.seats[index];
        t.turn = index;
        t.rolled = false;
        t.bank = false;
        t.turnStart = System.currentTimeMillis();
        t.die = t.game == Game.NINJA ? s.moves[s.used] : 0;
        int serial = ++t.serial;
        JSONObject d = event(t).put("nt", index).put("tbdata", tbdata(t)).put("turnStartTime", t.turnStart)
                .put("gameTimer", clockLeft(t)).put("IsTtsix", false).put("extraMoves", false);
        if (previous >= 0) d.put("pt", previous);
        if (t.game == Game.NINJA) {
            d.put("si", index).put("dv", t.die - 1).put("selectedIndex", s.used);
        } else {
            d.put("si", t.lastSeat >= 0 ? t.lastSeat : index).put("dv", Math.max(t.lastDie - 1, 0));
        }
        broadcast(t, 1012, "USER_TURN_STARTED", d, null);
        later(TURN_SECONDS * 1000L, () -> timeout(t, serial));
        if (s.bot()) later(BOT_DELAY_MS, () -> playBot(t, serial));
    }

    /** Rolls the seat's die; true when the seat then has a move to make (else the turn passes). */
    private boolean roll(Table t, Seat s) throws JSONException {
        t.die = 1 + random.nextInt(6);
        t.rolled = true;
        t.lastSeat = s.index;
        t.lastDie = t.die;
        s.sixes = t.die == 6 ? s.sixes + 1 : 0;
        boolean thirdSix = s.sixes == 3;
        if (thirdSix) s.sixes = 0;
        broadcast(t, 5023, "RC", event(t).put("si", s.index), null);
        broadcast(t, 5022, "DICE_VALUE", event(t).put("si", s.index).put("dv", t.die - 1).put("IsTtsix", thirdSix), null);
        if (thirdSix || !canMoveAny(s, t.die)) {
            passLater(t);
            return false;
        }
        return true;
    }

    private void move(Table t, Seat s, int k) throws JSONException {
        int to = s.pos[k] == 0 ? 1 : s.pos[k] + t.die;
        s.pos[k] = to;
        int[] captured = captured(t, s, to);
        if (captured != null) t.seats[captured[0]].pos[captured[1]] = 0;
        stopTimeBank(t, s);
        t.serial++;
        JSONObject d = event(t).put("si", s.index).put("dv", t.die - 1).put("fp", to - 1).put("kukari", k)
                .put("wk", captured != null);
        if (captured != null) d.put("osi", captured[0]).put("okukari", captured[1]);
        broadcast(t, 5024, "MUK", d.put("tbdata", tbdata(t)), null);
        boolean again = t.game != Game.NINJA && t.die == 6 && !s.allHome();
        int serial = t.serial;
        later(600 + 250L * t.die, () -> {
            if (t.serial == serial) endTurn(t, again);
        });
    }

    private void passLater(Table t) {
        int serial = t.serial;
        later(1200, () -> {
            if (t.serial != serial || t.over) return;
            stopTimeBank(t, t.seats[t.turn]);
            t.serial++;
            endTurn(t, false);
        });
    }

    private void endTurn(Table t, boolean again) throws JSONException {
        if (t.over) return;
        Seat s = t.seats[t.turn];
        if (t.game != Game.LUDO) s.used++;
        if (finished(t)) {
            gameOver(t);
            return;
        }
        int next = again && plays(t, s) ? s.index : nextSeat(t, s.index);
        beginTurn(t, next, s.index);
    }

    private void timeout(Table t, int serial) throws JSONException {
        if (t.over || t.serial != serial) return;
        Seat s = t.seats[t.turn];
        if (t.game != Game.LUDO && !t.bank && s.timeBank > 0) {
            t.bank = true;
            t.bankStart = System.currentTimeMillis();
            broadcast(t, 2778, "TIME_BANK", event(t).put("si", s.index).put("tbl", s.timeBank).put("state", "START"), null);
            int bankSerial = ++t.serial;
            later(s.timeBank * 1000L, () -> timeout(t, bankSerial));
            return;
        }
        if (t.bank) {
            t.bank = false;
            s.timeBank = 0;
            broadcast(t, 2778, "TIME_BANK", event(t).put("si", s.index).put("tbl", 0).put("state", "END"), null);
        }
        s.misses++;
        broadcast(t, 1014, "TURN_MISSED", event(t).put("si", s.index).put("TCount", s.misses).put("tbl", s.timeBank), null);
        t.serial++;
        if (s.misses >= MAX_MISSES && !s.bot()) {
            leave(t, s, true);
        } else {
            endTurn(t, false);
        }
    }

    private void stopTimeBank(Table t, Seat s) throws JSONException {
        if (!t.bank) return;
        t.bank = false;
        long used = (System.currentTimeMillis() - t.bankStart + 999) / 1000;
        s.timeBank = (int) Math.max(0, s.timeBank - used);
        broadcast(t, 2778, "TIME_BANK", event(t).put("si", s.index).put("tbl", s.timeBank).put("state", "END"), null);
    }

    private void playBot(Table t, int serial) throws JSONException {
        if (t.over || t.serial != serial) return;
        Seat s = t.seats[t.turn];
        if (t.game != Game.NINJA) {
            if (!roll(t, s)) return;
        } else {
            t.rolled = true;
            if (!canMoveAny(s, t.die)) {
                passLater(t);
                return;
            }
        }
        later(1000, () -> {
            if (t.serial != serial || t.over) return;
            List<Integer> legal = new ArrayList<>();
            for (int k = 0; k < 4; k++) if (canMove(s.pos[k], t.die)) legal.add(k);
            int choice = legal.get(random.nextInt(legal.size()));
            for (int k : legal) {
                if (captured(t, s, s.pos[k] == 0 ? 1 : s.pos[k] + t.die) != null) choice = k;
            }
            move(t, s, choice);
        });
    }

    private void leave(Table t, Seat s, boolean auto) throws JSONException {
        JSONObject d = event(t).put("uid", s.id).put("si", s.index).put("isLeft", true)
                .put("tbStatus", t.started ? "RoundStarted" : "").put("auto", auto ? 1 : 0);
        broadcast(t, 1009, "LT", d, null);
        tableByUser.remove(s.id);
        if (!t.started) {
            credit(s.user, s.paid);
            t.pool -= s.paid;
            t.seats[s.index] = null;
            if (s.id.equals(t.ownerId)) {
                for (Seat other : t.seats) {
                    if (other == null || other.bot()) continue;
                    credit(other.user, other.paid);
                    tableByUser.remove(other.id);
                    send(other, 1009, "LT", event(t).put("uid", other.id).put("si", other.index).put("tbStatus", "")
                            .put("ownerLeft", true));
                }
                close(t);
            } else if (realSeats(t) == 0) {
                close(t);
            }
            return;
        }
        s.left = true;
        t.leavers.add(s);
        if (t.turn == s.index) {
            stopTimeBank(t, s);
            t.serial++;
            endTurn(t, false);
        } else if (finished(t)) {
            gameOver(t);
        }
    }

    private void gameOver(Table t) throws JSONException {
        t.over = true;
        t.serial++;
        List<Seat> ranked = new ArrayList<>();
        for (Seat s : t.seats) if (s != null && !s.left) ranked.add(s);
        ranked.sort(Comparator.comparing((Seat s) -> !s.allHome()).thenComparing(s -> -s.score()));
        double[] shares = SHARES[t.size];
        JSONArray pi = new JSONArray();
        for (int r = 0; r < ranked.size(); r++) {
            Seat s = ranked.get(r);
            double chips = r < shares.length ? round(t.pool * shares[r]) : 0;
            credit(s.user, chips);
            pi.put(result(s, r + 1, s.score(), chips, r + 1, "played",
                    r == 0 ? "You won!" : "You finished " + ordinal(r + 1)));
        }
        for (int i = t.leavers.size() - 1; i >= 0; i--) {
            Seat s = t.leavers.get(i);
            pi.put(result(s, pi.length() + 1, -1, 0, 0, "left", "You left the game"));
        }
        JSONObject d = event(t).put("_id", t.id).put("gameName", t.game.name()).put("pi", pi);
        broadcast(t, 1020, "GAME_OVER", t.ltid != 0 ? d.put("ltid", t.ltid) : d, null);
        close(t);
    }

    // ---- board ----

    static boolean canMove(int pos, int die) {
        if (pos >= HOME || die < 1) return false;
        return pos == 0 ? die == 6 : pos + die <= HOME;
    }

    static boolean canMoveAny(Seat s, int die) {
        for (int p : s.pos) if (canMove(p, die)) return true;
        return false;
    }

    /** The shared-loop cell (0-51) of a position on the seat's path, -1 off the loop. */
    static int cell(Table t, int seat, int pos) {
        if (pos < 1 || pos > 51) return -1;
        int quarter = t.size == 2 ? seat * 2 : seat;
        return (pos + 13 * quarter) % 52;
    }

    static boolean safe(int cell) {
        return cell % 13 == 1 || cell % 13 == 9;
    }

    /** The token a move of the seat to the position captures, {seat, token}, or null. */
    static int[] captured(Table t, Seat mover, int to) {
        int c = cell(t, mover.index, to);
        if (c < 0 || safe(c)) return null;
        int own = 0;
        for (int p : mover.pos) if (p == to) own++;
        if (own > 1) return null;
        int[] found = null;
        int count = 0;
        for (Seat s : t.seats) {
            if (s == null || s == mover || s.left) continue;
            for (int k = 0; k < 4; k++) {
                if (cell(t, s.index, s.pos[k]) == c) {
                    found = new int[]{s.index, k};
                    count++;
                }
            }
        }
        return count == 1 ? found : null;
    }

    private boolean finished(Table t) {
        int active = 0;
        int real = 0;
        boolean movesLeft = false;
        for (Seat s : t.seats) {
            if (s == null || s.left) continue;
            if (s.allHome()) return true;
            active++;
            if (!s.bot()) real++;
            if (plays(t, s)) movesLeft = true;
        }
        return active <= 1 || real == 0 || !movesLeft || (t.clockEnd > 0 && System.currentTimeMillis() >= t.clockEnd);
    }

    private static boolean plays(Table t, Seat s) {
        return !s.left && (t.game == Game.LUDO || s.used < MOVES);
    }

    private static int nextSeat(Table t, int from) {
        for (int i = 1; i <= t.size; i++) {
            Seat s = t.seats[(from + i) % t.size];
            if (s != null && plays(t, s)) return s.index;
        }
        return from;
    }

    // ---- tables and seats ----

    private Table newTable(Game game, long ltid, int size, double entry, String code, String ownerId) {
        Table t = new Table("tb" + (++tableCount), game, ltid, size, entry, code, ownerId);
        tables.put(t.id, t);
        if (code == null) {
            later(JOIN_WAIT_MS, () -> {
                if (t.started || t.over) return;
                for (Seat s : t.seats) {
                    if (s == null || s.bot()) continue;
                    credit(s.user, s.paid);
                    tableByUser.remove(s.id);
                }
                close(t);
            });
        }
        return t;
    }

    private Seat sit(Table t, GameServer.User user, GameServer.Client client) {
        Seat s = new Seat(freeSeat(t), user, user.id, user.name);
        s.client = client;
        seatUp(t, s);
        tableByUser.put(user.id, t);
        return s;
    }

    private Seat sitBot(Table t) {
        botCount++;
        Seat s = new Seat(freeSeat(t), null, "bot" + botCount, "Player " + (100 + botCount));
        seatUp(t, s);
        return s;
    }

    private void seatUp(Table t, Seat s) {
        if (t.game == Game.NINJA) {
            s.moves = new int[MOVES];
            for (int i = 0; i < MOVES; i++) s.moves[i] = 1 + random.nextInt(6);
        }
        t.seats[s.index] = s;
    }

    private static int freeSeat(Table t) {
        for (int i = 0; i < t.size; i++) if (t.seats[i] == null) return i;
        throw new IllegalStateException("table " + t.id + " is full");
    }

    private static Seat seatOf(Table t, String userId) {
        for (Seat s : t.seats) if (s != null && !s.left && s.id.equals(userId)) return s;
        return null;
    }

    /** The user's seat when it is its turn in a running game, else null. */
    private Seat mover(GameServer.Client client) {
        Table t = client.user != null ? tableByUser.get(client.user.id) : null;
        Seat s = t != null ? seatOf(t, client.user.id) : null;
        if (s == null || !t.started || t.over || t.turn != s.index) return null;
        s.client = client;
        return s;
    }

    private static int realSeats(Table t) {
        int n = 0;
        for (Seat s : t.seats) if (s != null && !s.bot() && !s.left) n++;
        return n;
    }

    private void close(Table t) {
        t.over = true;
        t.serial++;
        tables.remove(t.id);
        if (t.shareCode != null) tableByCode.remove(t.shareCode);
        for (Seat s : t.seats) if (s != null && tableByUser.get(s.id) == t) tableByUser.remove(s.id);
    }

    private static String roomError(Table t) {
        if (t == null) return "Invalid room code";
        if (t.started || t.over) return "This game has already started";
        for (Seat s : t.seats) if (s == null) return null;
        return "This room is full";
    }

    // ---- messages ----

    private JSONObject tableInfo(Table t, Seat forSeat) throws JSONException {
        JSONArray pi = new JSONArray();
        for (Seat s : t.seats) {
            if (s == null || s.left) {
                pi.put(new JSONObject());
                continue;
            }
            boolean turn = t.started && t.turn == s.index;
            String status = !turn ? "p" : t.rolled ? "RD" : t.game == Game.NINJA ? "TS" : "p";
            pi.put(new JSONObject().put("si", s.index).put("ui", user(s)).put("dvp", dvp(s)).put("s", status)
                    .put("dv", turn ? t.die : 0).put("TCount", s.misses).put("tbl", s.timeBank)
                    .put("tbtr", turn && t.bank).put("playerPosition", s.used - 1));
        }
        long turnLeft = t.turn < 0 ? 0 : TURN_SECONDS - (System.currentTimeMillis() - t.turnStart) / 1000;
        JSONObject d = new JSONObject().put("_id", t.id).put("gameName", t.game.name())
                .put("gameType", "normal").put("ms", t.size).put("_ip", t.shareCode != null ? 1 : 0)
                .put("pv", t.pool).put("stt", TURN_SECONDS).put("tst", t.started ? "RoundStarted" : "")
                .put("rjt", t.started).put("gameTimer", clockLeft(t)).put("tos", Math.max(t.turn, 0))
                .put("Timer", t.bank ? 0 : turnLeft).put("payoutDistribution", prizes(t.pool, t.size).toString())
                .put("pi", pi);
        if (t.ltid != 0) d.put("ltid", t.ltid);
        if (t.game == Game.TURBO) d.put("tmc", MOVES);
        if (t.shareCode != null) d.put("shareCode", t.shareCode).put("ownerId", t.ownerId);
        return new JSONObject().put("flag", true).put("data", d);
    }

    private JSONObject room(GameServer.User user, String tableId, long bv, int np) throws JSONException {
        JSONObject room = new JSONObject().put("bootvalueInRupees", bv).put("maximumPlayers", np)
                .put("balanceInsufficient", balance(user) < bv)
                .put("gameplayServer", new JSONObject().put("url", gameplayUrl()))
                .put("gamePlaySocketUrl", gameplayUrl()).put("ng_idx", -1)
                .put("payoutDistribution", new JSONObject().put(String.valueOf(np), prizes(bv * np, np)));
        return tableId != null ? room.put("tableId", tableId) : room;
    }

    private JSONObject started(Game game, JSONObject data) throws JSONException {
        return new JSONObject().put("flag", true).put("gameName", game.name()).put("gamePlaySocketUrl", gameplayUrl())
                .put("ng_idx", -1).put("data", data);
    }

    private static JSONObject seatTaken(Seat s) throws JSONException {
        return new JSONObject().put("flag", true).put("data", user(s).put("si", s.index));
    }

    private static JSONObject user(Seat s) throws JSONException {
        return new JSONObject().put("_id", s.id).put("un", s.name).put("pp", "").put("ppv1", "").put("TCount", s.misses);
    }

    private static JSONObject result(Seat s, int rank, int score, double chips, int w, String status, String title)
            throws JSONException {
        return new JSONObject().put("_id", s.id).put("un", s.name).put("pp", "").put("ppv1", "").put("rank", rank)
                .put("score", score).put("chips", chips).put("w", w).put("status", status).put("screenTitle", title);
    }

    private static JSONArray dvp(Seat s) {
        JSONArray a = new JSONArray();
        for (int p : s.pos) a.put(p - 1);
        return a;
    }

    private static JSONArray tbdata(Table t) throws JSONException {
        JSONArray a = new JSONArray();
        for (Seat s : t.seats) {
            if (s == null || s.left) continue;
            a.put(new JSONObject().put("si", s.index).put("dvp", dvp(s)).put("tbl", s.timeBank)
                    .put("playerPosition", s.used - 1));
        }
        return a;
    }

    private static JSONObject event(Table t) throws JSONException {
        return new JSONObject().put("tbid", t.id);
    }

    private static long clockLeft(Table t) {
        return t.clockEnd == 0 ? 0 : Math.max(0, (t.clockEnd - System.currentTimeMillis()) / 1000);
    }

    /** Rank -> prize for a pool shared by the table's size. */
    private static JSONObject prizes(double pool, int size) throws JSONException {
        JSONObject p = new JSONObject();
        double[] shares = SHARES[size];
        for (int r = 0; r < shares.length; r++) p.put(String.valueOf(r + 1), round(pool * shares[r]));
        return p;
    }

    private void broadcast(Table t, int code, String en, JSONObject data, Seat except) throws JSONException {
        JSONObject frame = data.has("flag") ? data : new JSONObject().put("data", data);
        for (Seat s : t.seats) {
            if (s != null && s != except && !s.bot() && !s.left) send(s, code, en, frame);
        }
    }

    private static void send(Seat s, int code, String en, JSONObject frame) throws JSONException {
        if (!frame.has("data") && !frame.has("flag")) frame = new JSONObject().put("data", frame);
        try {
            if (s.client != null) s.client.send(code, en, frame);
        } catch (RuntimeException e) {
            System.out.println("Gameplay: " + s.id + " not reached: " + e);
        }
    }

    private static void joinFailed(GameServer.Client client, String en, String error) throws JSONException {
        client.send(2737, en, new JSONObject().put("response", GameServer.failure(error)));
    }

    // ---- money ----

    private double balance(GameServer.User user) {
        synchronized (server) {
            return user.actualCoins + user.addedCoins + user.bonusCoins;
        }
    }

    /** Takes the amount, from added coins first, then won and bonus coins; false when short. */
    private boolean debit(GameServer.User user, double amount) {
        synchronized (server) {
            if (amount <= 0) return true;
            if (user.actualCoins + user.addedCoins + user.bonusCoins < amount) return false;
            double fromAdded = Math.min(user.addedCoins, amount);
            user.addedCoins -= fromAdded;
            double fromActual = Math.min(user.actualCoins, amount - fromAdded);
            user.actualCoins -= fromActual;
            user.bonusCoins -= amount - fromAdded - fromActual;
            return true;
        }
    }

    private void credit(GameServer.User user, double amount) {
        if (user == null || amount <= 0) return;
        synchronized (server) {
            user.actualCoins += amount;
        }
    }

    // ---- small helpers ----

    private void later(long ms, Step step) {
        timer.schedule(() -> {
            synchronized (this) {
                try {
                    step.run();
                } catch (JSONException | RuntimeException e) {
                    System.out.println("Gameplay: timed step failed: " + e);
                }
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    private String shareCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(letters.charAt(random.nextInt(letters.length())));
        return code.toString();
    }

    static Game game(String name) {
        for (Game g : Game.values()) if (g.name().equalsIgnoreCase(name)) return g;
        return Game.LUDO;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String ordinal(int n) {
        return n + (n == 2 ? "nd" : n == 3 ? "rd" : "th");
    }
}
