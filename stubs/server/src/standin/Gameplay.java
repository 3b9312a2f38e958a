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

import standin.GameServer.Call;
import standin.GameServer.Client;
import standin.State.Tournament;
import standin.State.User;

import static standin.GameServer.fail;
import static standin.GameServer.json;
import static standin.GameServer.ok;

/**
 * The in-game part of the stand-in game server: matchmaking, tables (tournament and private ones),
 * and Ludo, Ninja and Turbo games played on them as the playing screens read them. Its requests and
 * events are listed at the top of GameServer (part "Gameplay"). Seats the stand-in fills are played
 * by it with a legal move. A game request is taken from the user's login on whichever socket it
 * comes, and the table's events go to the connection the user last sent a game request on.
 * It plays the lobby's tournaments (State): a CG registration is matched here; a classic or MTT
 * tournament's registered users are seated when the lobby's schedule starts it (seatRegistered) or
 * when they join within its join window. Everything runs under the server's state lock: requests
 * come in under it, and the timed steps take it.
 *
 * Board (as the screens draw it): each seat's path has 58 cells; position 0 is the base, 1 the start
 * cell, 1..51 the shared loop, 52..57 the home column, 57 home. A seat's loop starts a quarter turn
 * (13 cells) after the previous seat's; on a two-seat table the seats sit opposite. A token leaves the
 * base on a 6 only and cannot pass home. Cells 1, 9, 14, 22, 27, 35, 40 and 48 of each path are safe.
 * Landing on a loop cell outside them, with no other own token there and exactly one token of other
 * seats, sends that token back to base. A die takes one move: a second move on it is refused, as an
 * illegal one is, with the table's info (1006 GTI). A 6 gives another roll (Ludo, Turbo), a third 6 in a
 * row ends the turn. Score: the steps each token made (home counts 112), as the screens show it.
 * Games: Ludo ends when a player has all tokens home or its clock runs out; Turbo also when each
 * player has had its MOVES turns; Ninja when each player has played its list of MOVES dice.
 * Money (the wallet in State): a private table takes its entry from each player, a CG registration
 * its tournament's entry; a classic or MTT tournament's entry was taken at registration. The prizes
 * are State.prizes of what the table's players paid (stand-in seats pay nothing). A player who leaves
 * before the game starts, or has not joined the table JOIN_WAIT_MS after being seated, gets the
 * entry back and loses the registration.
 */
public class Gameplay {
    enum Game { LUDO, NINJA, TURBO }

    static final int HOME = 57;
    static final int TURN_SECONDS = 15;
    static final int TIME_BANK_SECONDS = 30;
    static final int ROUND_START_SECONDS = 3;
    static final int MAX_MISSES = 3;
    /** Between an MTT round's end and the next round's tables. */
    static final int ROUND_BREAK_SECONDS = 20;
    static final int LUDO_SECONDS = 600;
    static final int TURBO_SECONDS = 300;
    static final int MOVES = 20;
    static final long BOT_DELAY_MS = 1200;
    static final long MATCH_DELAY_MS = 4000;
    static final long FILL_DELAY_MS = 1500;
    static final long JOIN_WAIT_MS = 60_000;

    /** A CG registration waiting for its match; client: the connection that hears the match. */
    static final class Match {
        final User user;
        final Tournament tour;
        final long cgrid;
        Client client;

        Match(Client client, User user, Tournament tour, long cgrid) {
            this.client = client;
            this.user = user;
            this.tour = tour;
            this.cgrid = cgrid;
        }
    }

    /** One seat: a user, or a stand-in player (user null). */
    static final class Seat {
        final int index;
        final User user;
        final String id;
        final String name;
        final String picture;
        final int[] pos = new int[4];
        Client client;
        int[] moves;
        int used;
        int misses;
        int sixes;
        int timeBank = TIME_BANK_SECONDS;
        double paid;
        boolean joined;
        boolean left;

        Seat(int index, User user, String id, String name, String picture) {
            this.index = index;
            this.user = user;
            this.id = id;
            this.name = name;
            this.picture = picture;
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

    /** One table: its tournament (null for a private one), seats, the turn, and the clocks. */
    static final class Table {
        final String id;
        final Game game;
        final Tournament tour;
        final long ltid;
        final int size;
        final double entry;
        final String shareCode;
        final String ownerId;
        final Seat[] seats;
        final List<Seat> leavers = new ArrayList<>();
        boolean started, over, rolled, moved, bank;
        int turn = -1, die, lastSeat = -1, lastDie, serial;
        /** Which round of its MTT the table plays (1 for any other table). */
        int round = 1;
        long turnStart, bankStart, clockEnd;
        double pool;
        /** The game-over event's data, once the game is over. */
        JSONObject result;

        Table(String id, Game game, Tournament tour, int size, double entry, String shareCode, String ownerId) {
            this.id = id;
            this.game = game;
            this.tour = tour;
            this.ltid = tour != null ? tour.id : 0;
            this.size = size;
            this.entry = entry;
            this.shareCode = shareCode;
            this.ownerId = ownerId;
            this.seats = new Seat[size];
        }

        boolean mtt() {
            return tour != null && tour.kind.equals("MTT");
        }

        /** What the table is, for the passbook: the tournament's name or the private table's code. */
        String what() {
            return tour != null ? tour.name : "private table " + shareCode;
        }
    }

    /** A step run later on the timer thread, under the state lock. */
    interface Step {
        void run() throws JSONException;
    }

    private final GameServer server;
    private final State state;
    final Random random = new Random();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gameplay-timer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Table> tables = new HashMap<>();
    private final Map<String, Table> tableByUser = new HashMap<>();
    private final Map<String, Table> tableByCode = new HashMap<>();
    /** The last table each user sat at, kept after it ends (GET_TABLE_STATUS). */
    private final Map<String, Table> lastTable = new HashMap<>();
    private final Map<String, Match> matches = new HashMap<>();
    /** How long a Turbo game lasts (GameServer.setTurboSeconds). */
    int turboSeconds = TURBO_SECONDS;
    private int tableCount;
    private int botCount;
    /** A Ludo game's clock (GameServer.setLudoSeconds, from test code, makes it shorter). */
    int ludoSeconds = LUDO_SECONDS;

    Gameplay(GameServer server) {
        this.server = server;
        this.state = server.state;
    }

    void stop() {
        timer.shutdownNow();
    }

    // ---- for the lobby ----

    /** The address of the gameplay socket (this server; the path tells its connections apart). */
    public String gameplayUrl() {
        return server.socketUrl() + "/gameplay";
    }

    /** Tells a user's countdown screen how many seconds are left before the tournament starts (2717). */
    public void tournamentStarting(Client client, Tournament tour, int seconds) throws JSONException {
        client.send(2717, "TOURNAMENT_STARTED", json("data", json("gameName", tour.game,
                tour.kind.equals("MTT") ? "mttid" : "ltid", tour.id, "timer", seconds)));
    }

    /** Tells a user's countdown screen that the tournament's game starts (2718; 2798 for a multi-table one). */
    public void gameStarted(Client client, Tournament tour) throws JSONException {
        boolean mtt = tour.kind.equals("MTT");
        client.send(mtt ? 2798 : 2718, "GAME_STARTED", started(game(tour.game), json(mtt ? "mttid" : "ltid", tour.id)));
    }

    /**
     * Seats the registered users of a classic or MTT tournament that has started who have no table
     * of it yet and are not playing elsewhere, in tables of up to 4, and returns them.
     */
    public List<User> seatRegistered(Tournament tour) {
        List<User> seated = new ArrayList<>();
        for (String userId : new ArrayList<>(tour.registrations.keySet())) {
            User u = state.usersById.get(userId);
            if (u == null || tour.seated.contains(userId) || tableByUser.containsKey(userId)) continue;
            seat(tour, u);
            seated.add(u);
        }
        return seated;
    }

    /** True while the user sits at a running or waiting table of the tournament. */
    public boolean playing(String userId, Tournament tour) {
        Table t = tableByUser.get(userId);
        return t != null && t.tour == tour && !t.over;
    }

    // ---- matchmaking ----

    /** REGISTER_CG_TOURNAMENT {ltid, gameName}: charges the entry and waits for a match; a waiting one is kept. */
    JSONObject registerCg(Call call) throws JSONException {
        User u = call.user;
        Tournament tour = state.tournament(call.data.optLong("ltid", -1));
        if (tour == null || !tour.kind.equals("CG")) return fail("No such quick match");
        if (tableByUser.containsKey(u.id)) return fail("You are already playing a game");
        Match m = matches.get(u.id);
        if (m != null && m.tour == tour) {
            m.client = call.client;
        } else {
            JSONObject error = server.lobby.entryError(u, tour, call.data.optString("gameName"),
                    System.currentTimeMillis());
            if (error != null) return error;
            if (m != null) dropMatch(m);
            if (!state.charge(u, tour.entryFee, tour.game, tour.name)) {
                return fail("Insufficient balance: the entry is Rs " + tour.entryFee);
            }
            m = new Match(call.client, u, tour, state.nextId());
            matches.put(u.id, m);
            tour.registrations.put(u.id, m.cgrid);
            Match match = m;
            later(MATCH_DELAY_MS, () -> matchFound(match));
        }
        return ok().put("ltid", tour.id).put("cgrid", m.cgrid).put("numRegistrations", tour.registrations.size())
                .put("maxNumberOfPlayers", tour.maxPlayers).put("entryFee", tour.entryFee).put("setAlarm", false);
    }

    /** Seats the match and the others waiting for the same quick match (up to a table), stand-ins the rest. */
    private void matchFound(Match m) throws JSONException {
        if (matches.get(m.user.id) != m) return;
        if (tableByUser.containsKey(m.user.id)) {
            dropMatch(m);
            return;
        }
        int size = tableSize(m.tour);
        List<Match> group = new ArrayList<>();
        group.add(m);
        for (Match other : matches.values()) {
            if (group.size() < size && other != m && other.tour == m.tour && !tableByUser.containsKey(other.user.id)) {
                group.add(other);
            }
        }
        Table t = newTable(game(m.tour.game), m.tour, size, m.tour.entryFee, null, null);
        for (Match g : group) {
            matches.remove(g.user.id);
            Seat seat = sit(t, g.user, g.client);
            seat.paid = g.tour.entryFee;
            t.pool += seat.paid;
            awaitJoin(t, seat);
        }
        JSONArray players = new JSONArray();
        for (int i = 0; i < t.size; i++) {
            Seat s = t.seats[i] != null ? t.seats[i] : sitBot(t);
            players.put(json("uid", s.id, "un", s.name, "pp", s.picture, "ppv1", s.picture));
        }
        for (Match g : group) {
            g.client.send(2803, "MATCH_FOUND", json("response", ok().put("pi", players)));
            g.client.send(2718, "GAME_STARTED", started(t.game, json("ltid", t.ltid)));
        }
    }

    /** Ends a waiting registration: the entry is refunded. */
    private void dropMatch(Match m) {
        matches.remove(m.user.id);
        m.tour.registrations.remove(m.user.id);
        state.refund(m.user, m.tour.entryFee, m.tour.game, m.tour.name);
    }

    /** EXIT_MATCHING {ltid, cgrid}: leaves the quick match before a table; the entry is refunded. */
    JSONObject exitMatching(Call call) throws JSONException {
        User u = call.user;
        Match m = matches.get(u.id);
        if (m != null && m.tour.id == call.data.optLong("ltid", m.tour.id)
                && m.cgrid == call.data.optLong("cgrid", m.cgrid)) {
            dropMatch(m);
            return ok();
        }
        Table t = tableByUser.get(u.id);
        if (t != null && t.tour != null && t.tour.kind.equals("CG")) return fail("Your match is found, the game starts");
        return fail("No matching to exit");
    }

    // ---- joining tables ----

    /** JOIN_TOURNAMENT_TABLE / JOIN_CG_TOURNAMENT_TABLE {ltid}, JOIN_MT_TOURNAMENT_TABLE {mttid}. */
    JSONObject join(Call call, String en) throws JSONException {
        User user = call.user;
        Table t = tableByUser.get(user.id);
        if (t == null) {
            boolean mtt = en.equals("JOIN_MT_TOURNAMENT_TABLE");
            long id = mtt ? call.data.optLong("mttid", -1) : call.data.optLong("ltid", -1);
            Tournament tour = mtt ? state.mtt(id) : state.tournament(id);
            String error = tour == null ? "No such tournament"
                    : tour.kind.equals("CG") ? "No table for you in this quick match: register for it first"
                    : seatError(tour, user, System.currentTimeMillis());
            if (error != null) {
                joinFailed(call.client, en, error);
                return null;
            }
            t = seat(tour, user);
        }
        Seat seat = seatOf(t, user.id);
        seat.client = call.client;
        seat.joined = true;
        call.client.send(1006, en, tableInfo(t));
        ready(t);
        return null;
    }

    /** Why the user cannot be seated in the (classic or MTT) tournament now, or null. */
    private static String seatError(Tournament tour, User u, long now) {
        if (!tour.registrations.containsKey(u.id)) return "You are not registered for this tournament";
        long[] next = tour.nextRound.get(u.id);
        if (next != null) return now < next[1] ? "The next round has not started yet" : null;
        if (tour.seated.contains(u.id)) return "You have played this tournament";
        if (now < tour.startTime) return "The tournament has not started yet";
        if (now >= tour.joinEnd()) return "The tournament has started without you";
        return null;
    }

    /** Seats a registered user at a waiting table of the tournament with a free seat, else a new one. */
    private Table seat(Tournament tour, User u) {
        long[] next = tour.nextRound.remove(u.id);
        int round = next == null ? 1 : (int) next[0];
        Table t = null;
        for (Table open : tables.values()) {
            if (open.tour == tour && open.round == round && !open.started && !open.over && hasFreeSeat(open)) {
                t = open;
                break;
            }
        }
        if (t == null) {
            t = newTable(game(tour.game), tour, tableSize(tour), tour.entryFee, null, null);
            t.round = round;
            if (round > 1 && round == tour.rounds) {
                t.pool += tour.pool;
                tour.pool = 0;
            }
        }
        Seat seat = sit(t, u, null);
        seat.paid = round == 1 ? tour.entryFee : 0;
        t.pool += seat.paid;
        tour.seated.add(u.id);
        awaitJoin(t, seat);
        return t;
    }

    /** CREATE_PWF_TABLE {TableData: {bv, gt, np, uid}}: a private Ludo table; the entry is charged. */
    JSONObject createPrivate(Call call) throws JSONException {
        String en = "CREATE_PWF_TABLE";
        User user = call.user;
        if (tableByUser.containsKey(user.id)) return join(call, en);
        JSONObject details = call.data.optJSONObject("TableData") != null ? call.data.optJSONObject("TableData")
                : call.data;
        double bv = details.optDouble("bv", 0);
        int np = details.optInt("np", 2);
        String error = bv != Math.rint(bv) ? "Choose one of the amounts offered" : Lobby.tableError(user, (int) bv, np);
        if (error == null && !state.charge(user, bv, Game.LUDO.name(), "a private table")) error = "Insufficient balance";
        if (error != null) {
            joinFailed(call.client, en, error);
            return null;
        }
        String code;
        do {
            code = shareCode();
        } while (tableByCode.containsKey(code));
        Table t = newTable(Game.LUDO, null, np, bv, code, user.id);
        tableByCode.put(code, t);
        Seat seat = sit(t, user, call.client);
        seat.paid = bv;
        t.pool += bv;
        seat.joined = true;
        server.addRoom(code, t.id, (int) bv, np, 1);
        call.client.send(1006, en, tableInfo(t));
        return null;
    }

    /** PWF_FIND_TABLE_AND_JOIN {shareCode}: a seat at the private table; the entry is charged. */
    JSONObject joinPrivate(Call call) throws JSONException {
        String en = "PWF_FIND_TABLE_AND_JOIN";
        User user = call.user;
        if (tableByUser.containsKey(user.id)) return join(call, en);
        Table t = tableByCode.get(call.data.optString("shareCode").trim().toUpperCase(Locale.ROOT));
        String error = roomError(t);
        if (error == null && t.entry > 0 && State.restricted(user)) error = "Paid games are not offered in your state";
        if (error == null && !state.charge(user, t.entry, t.game.name(), t.what())) error = "Insufficient balance";
        if (error != null) {
            joinFailed(call.client, en, error);
            return null;
        }
        Seat seat = sit(t, user, call.client);
        seat.paid = t.entry;
        t.pool += t.entry;
        seat.joined = true;
        syncRoom(t);
        call.client.send(1006, en, tableInfo(t));
        broadcast(t, 1007, "SEAT_TAKEN", seatTaken(seat), seat);
        startIfReady(t);
        return null;
    }

    // ---- playing ----

    /** GTI {tbid}: the user's table (1006). */
    JSONObject getTableInfo(Call call) throws JSONException {
        Table t = tableByUser.get(call.user.id);
        Seat seat = t != null ? seatOf(t, call.user.id) : null;
        if (seat == null) return json("flag", false, "errorCode", 404, "msg", "This table is closed");
        seat.client = call.client;
        return tableInfo(t);
    }

    JSONObject rollDice(Call call) throws JSONException {
        Seat s = mover(call.client);
        if (s == null) return null;
        Table t = tableByUser.get(s.id);
        if (t.rolled) return null;
        if (t.game == Game.NINJA) {
            t.rolled = true;
            broadcast(t, 5023, "RC", event(t).put("si", s.index), null);
            if (!canMoveAny(s, t.die)) passLater(t);
        } else {
            roll(t, s);
        }
        return null;
    }

    JSONObject moveToken(Call call) throws JSONException {
        Seat s = mover(call.client);
        if (s == null) return null;
        Table t = tableByUser.get(s.id);
        int k = call.data.optInt("kukari", -1);
        if (k < 0 || k > 3 || t.moved || (!t.rolled && t.game != Game.NINJA) || !canMove(s.pos[k], t.die)) {
            call.client.send(1006, "GTI", tableInfo(t));
            return null;
        }
        move(t, s, k);
        return null;
    }

    /** MVL (Ninja): the seat's dice and how many it played (2777). */
    JSONObject moveList(Call call) throws JSONException {
        Table t = tableByUser.get(call.user.id);
        Seat s = t != null ? seatOf(t, call.user.id) : null;
        JSONObject response;
        if (s == null || s.moves == null) {
            response = fail("No move list: not at a Ninja table");
        } else {
            response = ok().put("moveList", new JSONArray(s.moves)).put("moveIndex", s.used)
                    .put("pendingMoves", new JSONArray());
        }
        return json("response", response);
    }

    JSONObject skipMove(Call call) throws JSONException {
        Seat s = mover(call.client);
        if (s == null) return null;
        Table t = tableByUser.get(s.id);
        stopTimeBank(t, s);
        t.serial++;
        endTurn(t, false);
        return null;
    }

    /** LT: leaves the table (1009 to everyone at it; to the user alone when not at a table). */
    JSONObject leaveTable(Call call) throws JSONException {
        Table t = tableByUser.get(call.user.id);
        Seat s = t != null ? seatOf(t, call.user.id) : null;
        if (s == null) return json("data", json("uid", call.user.id, "tbStatus", ""));
        s.client = call.client;
        leave(t, s, false);
        return null;
    }

    /**
     * GET_TABLE_STATUS {gameName, tbid}: the user's last table: tableStatus WAITING, RUNNING, FINISHED
     * (with the result's pi) or CLOSED. It has no rpi: the stand-in's tournaments have one round.
     */
    JSONObject tableStatus(Call call) throws JSONException {
        Table t = lastTable.get(call.user.id);
        String tbid = call.data.optString("tbid");
        if (t == null || !tbid.isEmpty() && !tbid.equals(t.id)) return fail("No such table");
        String status = t.result != null ? "FINISHED" : t.over ? "CLOSED" : t.started ? "RUNNING" : "WAITING";
        JSONObject d = json("tbid", t.id, "gameName", t.game.name(), "tableStatus", status);
        if (t.tour != null) d.put(t.mtt() ? "mttid" : "ltid", t.ltid);
        if (t.result != null) d.put("pi", t.result.get("pi"));
        return ok().put("data", d);
    }

    /**
     * GET_MTT_USER_PROGRESS {gameName}: rejoinInfo {isJoinable, mttid, gameplayServer}: joinable while
     * the user sits at an MTT table of the game, or is registered for one that started and may still
     * be seated (a round's winner: once the next round starts).
     */
    JSONObject mttProgress(Call call) throws JSONException {
        User u = call.user;
        String game = call.data.optString("gameName");
        long now = System.currentTimeMillis();
        Tournament joinable = null;
        Table t = tableByUser.get(u.id);
        if (t != null && t.mtt() && t.tour.game.equals(game)) {
            joinable = t.tour;
        } else if (t == null) {
            for (Tournament m : state.mtts.values()) {
                if (m.game.equals(game) && m.begun && seatError(m, u, now) == null) joinable = m;
            }
        }
        JSONObject info;
        if (joinable != null) {
            info = json("isJoinable", true, "mttid", joinable.id, "gameplayServer", json("gameName", game,
                    "gamePlaySocketUrl", gameplayUrl(), "ng_idx", -1));
        } else {
            Table last = lastTable.get(u.id);
            info = json("isJoinable", false, "mttid", last != null && last.mtt() ? last.ltid : null);
        }
        return ok().put("data", json("rejoinInfo", info));
    }

    // ---- the game ----

    /** After a join: a waiting tournament table gets its stand-ins once every seated user joined. */
    private void ready(Table t) throws JSONException {
        if (t.shareCode == null && hasFreeSeat(t) && allJoined(t)) {
            later(FILL_DELAY_MS, () -> fillWithBots(t));
        } else {
            startIfReady(t);
        }
    }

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
        syncRoom(t);
        int seconds = t.game == Game.LUDO ? ludoSeconds : t.game == Game.TURBO ? turboSeconds : 0;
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
        t.moved = false;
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
        t.moved = true;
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
            unseat(t, s);
            if (s.id.equals(t.ownerId)) {
                for (Seat other : t.seats) {
                    if (other == null || other.bot()) continue;
                    state.refund(other.user, other.paid, t.game.name(), t.what());
                    tableByUser.remove(other.id);
                    send(other, 1009, "LT", event(t).put("uid", other.id).put("si", other.index).put("tbStatus", "")
                            .put("ownerLeft", true));
                }
                close(t);
            } else if (realSeats(t) == 0) {
                close(t);
            } else {
                syncRoom(t);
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

    /** Takes a user off a table that has not started: the entry back, and the tournament place given up. */
    private void unseat(Table t, Seat s) {
        t.seats[s.index] = null;
        t.pool -= s.paid;
        if (tableByUser.get(s.id) == t) tableByUser.remove(s.id);
        state.refund(s.user, s.paid, t.game.name(), t.what());
        if (t.tour != null) t.tour.registrations.remove(s.id);
    }

    /** A seated user who has not joined the table in time gives the seat up (1009 to the others). */
    private void awaitJoin(Table t, Seat s) {
        later(JOIN_WAIT_MS, () -> {
            if (t.started || t.over || t.seats[s.index] != s || s.joined) return;
            unseat(t, s);
            broadcast(t, 1009, "LT", event(t).put("uid", s.id).put("si", s.index).put("isLeft", true)
                    .put("tbStatus", "").put("auto", 1), null);
            if (realSeats(t) == 0) {
                close(t);
            } else {
                ready(t);
            }
        });
    }

    private void gameOver(Table t) throws JSONException {
        t.over = true;
        t.serial++;
        List<Seat> ranked = new ArrayList<>();
        for (Seat s : t.seats) if (s != null && !s.left) ranked.add(s);
        ranked.sort(Comparator.comparing((Seat s) -> !s.allHome()).thenComparing(s -> -s.score()));
        // an MTT round before its last: no prizes yet; the top half goes through to the next round
        boolean nextRound = t.mtt() && t.round < t.tour.rounds;
        int through = (ranked.size() + 1) / 2;
        long nextStart = System.currentTimeMillis() + ROUND_BREAK_SECONDS * 1000L;
        JSONArray pi = new JSONArray();
        for (int r = 0; r < ranked.size(); r++) {
            Seat s = ranked.get(r);
            double chips = nextRound ? 0 : State.prize(t.pool, t.size, r + 1);
            if (!s.bot()) {
                if (!nextRound) state.prize(s.user, chips, t.game.name(), t.what());
                if (nextRound && r < through) t.tour.nextRound.put(s.id, new long[]{t.round + 1, nextStart});
                server.gamePlayed(s.id, t.game.name(), r == 0);
            }
            pi.put(result(s, r + 1, s.score(), chips, r + 1, "played", nextRound
                    ? (r < through ? "You are through to round " + (t.round + 1) : "You are out in round " + t.round)
                    : r == 0 ? "You won!" : "You finished " + ordinal(r + 1)));
        }
        for (int i = t.leavers.size() - 1; i >= 0; i--) {
            Seat s = t.leavers.get(i);
            server.gamePlayed(s.id, t.game.name(), false);
            pi.put(result(s, pi.length() + 1, -1, 0, 0, "left", "You left the game"));
        }
        JSONObject d = event(t).put("_id", t.id).put("gameName", t.game.name()).put("pi", pi);
        if (t.tour != null) d.put(t.mtt() ? "mttid" : "ltid", t.ltid).put("tournamentType", t.tour.kind);
        t.result = d;
        if (nextRound) {
            t.tour.pool += t.pool;
            for (int r = 0; r < ranked.size(); r++) {
                Seat s = ranked.get(r);
                if (s.bot()) continue;
                JSONObject rpi = json("isRoundWon", r < through, "totalRoundsCount", t.tour.rounds,
                        "completedRoundsCount", t.round, "roundProgressTitle", "Round " + t.round + " of "
                        + t.tour.rounds + " done", "nextRoundStartTitle", "Round " + (t.round + 1) + " starts in",
                        "nextRoundStartTime", nextStart, "roundLostTitle", "You are out of " + t.tour.name);
                send(s, 1020, "GAME_OVER", json("data", new JSONObject(d.toString()).put("rpi", rpi)));
            }
        } else {
            broadcast(t, 1020, "GAME_OVER", d, null);
        }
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

    /** Seats at a table of the tournament: its size for a CG match or classic one, 4 for an MTT. */
    private static int tableSize(Tournament tour) {
        return Math.max(2, Math.min(4, tour.maxPlayers));
    }

    private Table newTable(Game game, Tournament tour, int size, double entry, String code, String ownerId) {
        Table t = new Table("tb" + (++tableCount), game, tour, size, entry, code, ownerId);
        tables.put(t.id, t);
        return t;
    }

    private Seat sit(Table t, User user, Client client) {
        Seat s = new Seat(freeSeat(t), user, user.id, user.name, user.picture);
        s.client = client;
        seatUp(t, s);
        tableByUser.put(user.id, t);
        lastTable.put(user.id, t);
        return s;
    }

    private Seat sitBot(Table t) {
        botCount++;
        Seat s = new Seat(freeSeat(t), null, "bot" + botCount, "Player " + (100 + botCount), "");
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

    private static boolean hasFreeSeat(Table t) {
        for (Seat s : t.seats) if (s == null) return true;
        return false;
    }

    private static boolean allJoined(Table t) {
        for (Seat s : t.seats) if (s != null && !s.bot() && !s.joined) return false;
        return true;
    }

    private static Seat seatOf(Table t, String userId) {
        for (Seat s : t.seats) if (s != null && !s.left && s.id.equals(userId)) return s;
        return null;
    }

    /** The user's seat when it is its turn in a running game, else null. */
    private Seat mover(Client client) {
        Table t = tableByUser.get(client.user.id);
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
        syncRoom(t);
        for (Seat s : t.seats) if (s != null && tableByUser.get(s.id) == t) tableByUser.remove(s.id);
        if (t.tour != null && t.tour.kind.equals("CG")) {
            for (Seat s : t.seats) if (s != null && !s.bot()) t.tour.registrations.remove(s.id);
            for (Seat s : t.leavers) t.tour.registrations.remove(s.id);
        }
    }

    /** Keeps the lobby's record of a private table (share code checks) in step with it. */
    private void syncRoom(Table t) {
        if (t.shareCode == null) return;
        if (t.started || t.over) {
            server.removeRoom(t.shareCode);
        } else {
            State.Room room = state.rooms.get(t.shareCode);
            if (room != null) room.seated = realSeats(t);
        }
    }

    private static String roomError(Table t) {
        if (t == null) return "Please enter a correct room code";
        if (t.started || t.over) return "This game has already started";
        return hasFreeSeat(t) ? null : "This room is full";
    }

    // ---- messages ----

    private JSONObject tableInfo(Table t) throws JSONException {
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
                .put("Timer", t.bank ? 0 : turnLeft).put("payoutDistribution", State.prizes(t.pool, t.size).toString())
                .put("pi", pi);
        if (t.ltid != 0) d.put("ltid", t.ltid);
        if (t.mtt()) d.put("mttid", t.ltid);
        if (t.game == Game.TURBO) d.put("tmc", MOVES);
        if (t.shareCode != null) d.put("shareCode", t.shareCode).put("ownerId", t.ownerId);
        return new JSONObject().put("flag", true).put("data", d);
    }

    private JSONObject started(Game game, JSONObject data) throws JSONException {
        return new JSONObject().put("flag", true).put("gameName", game.name()).put("gamePlaySocketUrl", gameplayUrl())
                .put("ng_idx", -1).put("data", data);
    }

    private static JSONObject seatTaken(Seat s) throws JSONException {
        return new JSONObject().put("flag", true).put("data", user(s).put("si", s.index));
    }

    private static JSONObject user(Seat s) throws JSONException {
        return new JSONObject().put("_id", s.id).put("un", s.name).put("pp", s.picture).put("ppv1", s.picture)
                .put("TCount", s.misses);
    }

    private static JSONObject result(Seat s, int rank, int score, double chips, int w, String status, String title)
            throws JSONException {
        return new JSONObject().put("_id", s.id).put("un", s.name).put("pp", s.picture).put("ppv1", s.picture)
                .put("rank", rank).put("score", score).put("chips", chips).put("w", w).put("status", status)
                .put("screenTitle", title);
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

    private static void joinFailed(Client client, String en, String error) throws JSONException {
        client.send(2737, en, new JSONObject().put("response", fail(error)));
    }

    // ---- small helpers ----

    private void later(long ms, Step step) {
        timer.schedule(() -> {
            synchronized (state) {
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

    private static String ordinal(int n) {
        return n + (n == 2 ? "nd" : n == 3 ? "rd" : "th");
    }
}
