package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import standin.State.Tournament;
import standin.State.Upload;
import standin.State.User;

/**
 * The game server's HTTP side, on 127.0.0.1 (port: see GameServer). The app's requests are POSTs
 * of a JSON body with the login token in the "Authorization" header; the reply is
 * {"success": true, "data": {...}} or {"success": false, "error": "..."}:
 *   POST /tournaments {gameName, minTime, maxTime, limit, filterCodes} -> {tournamentList, cgTournamentList,
 *        nextToken (0: no more), noResultText, dailyLimitExceeded, lifetimeLimitExceeded, blocking}
 *   POST /mtt-tournaments (same filter) -> {tournamentList: [MTT]}
 *   POST /tournament-details {gameName, ltid}, /cg-tournament-details {gameName, ltid, cgrid},
 *        /mtt-tournament-details {gameName, mttid} -> the tournament with isJoinable (may be seated now),
 *        startCountDown, notJoinableReason, gamePlaySocketUrl, ng_idx (and cgrid, matchFound (a table is
 *        set for it) for CG; a CG registration still matching has registrationStatus MATCHING, not
 *        REGISTERED, which sends the app to the table)
 * Files: PUT /upload/KEY stores the body under the signed URL's file name (JPEG or PNG, at most 5 MB,
 * once, within 15 minutes); GET /files/NAME gives a stored file; GET /images/NAME.png a plain
 * picture drawn here (avatars, banners, nudge and contest pictures); GET /pages/privacy,
 * /pages/faq.html and /pages/rng-certificate.html the app's web pages; GET /videos/NAME.mp4 a how-to-play
 * video (an empty one).
 */
final class HttpApi {
    private final GameServer server;
    private final State state;
    private final HttpServer http;
    private final Map<String, byte[]> pictures = new HashMap<>();
    static final String PRIVACY = "<html><body><h1>Privacy</h1><p>This stand-in game server keeps its users,"
            + " wallets and files in memory only, on this machine, and sends nothing anywhere.</p></body></html>";

    private HttpApi(GameServer server, HttpServer http) {
        this.server = server;
        this.state = server.state;
        this.http = http;
    }

    /** Listens on 127.0.0.1:port (0: any free port). */
    static HttpApi start(GameServer server, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpApi api = new HttpApi(server, http);
        http.createContext("/", api::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "GameServer-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return api;
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("PUT") && path.startsWith("/upload/")) {
                upload(ex, path.substring("/upload/".length()));
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                byte[] file;
                synchronized (state) {
                    file = state.files.get(path.substring("/files/".length()));
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, contentType(file));
            } else if (method.equals("GET") && path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, picture(path.substring("/images/".length(), path.length() - 4)), "image/png");
            } else if (method.equals("GET") && path.equals("/pages/privacy")) {
                send(ex, 200, PRIVACY.getBytes(StandardCharsets.UTF_8), "text/html");
            } else if (method.equals("GET") && PAGES.containsKey(path)) {
                send(ex, 200, PAGES.get(path).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            } else if (method.equals("GET") && path.startsWith("/videos/") && path.endsWith(".mp4")) {
                send(ex, 200, video(), "video/mp4");
            } else if (method.equals("POST")) {
                post(ex, path);
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (JSONException | RuntimeException e) {
            System.out.println("GameServer: HTTP " + ex.getRequestURI() + " failed: " + e);
            reply(ex, 400, GameServer.fail("Bad request: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void post(HttpExchange ex, String path) throws IOException, JSONException {
        JSONObject body;
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
        synchronized (state) {
            String token = ex.getRequestHeaders().getFirst("Authorization");
            User user = token == null ? null : state.usersByToken.get(token);
            if (user == null) {
                reply(ex, 401, GameServer.fail("Not logged in"));
                return;
            }
            long now = System.currentTimeMillis();
            JSONObject data;
            switch (path) {
                case "/tournaments":
                    data = server.lobby.tournamentList(user, body);
                    break;
                case "/mtt-tournaments":
                    data = server.lobby.mttList(user, body);
                    break;
                case "/tournament-details":
                case "/cg-tournament-details": {
                    Tournament t = state.tournament(body.optLong("ltid", -1));
                    boolean cg = path.startsWith("/cg");
                    if (t == null || cg != t.kind.equals("CG")) {
                        reply(ex, 200, GameServer.fail("No such tournament"));
                        return;
                    }
                    data = server.lobby.details(server.lobby.tournamentJson(t, user, now), t, user, now);
                    if (cg) {
                        Long cgrid = t.registrations.get(user.id);
                        boolean mine = cgrid != null && cgrid == body.optLong("cgrid", -1);
                        data.put("cgrid", mine ? cgrid : -1)
                                .put("matchFound", mine && server.gameplay.playing(user.id, t))
                                .put("registrationStatus", !mine ? "" : server.gameplay.playing(user.id, t)
                                        ? State.REGISTERED : "MATCHING");
                        if (!mine) data.put("isJoinable", false).put("notJoinableReason", "No such registration");
                    }
                    break;
                }
                case "/mtt-tournament-details": {
                    Tournament t = state.mtt(body.optLong("mttid", -1));
                    if (t == null) {
                        reply(ex, 200, GameServer.fail("No such tournament"));
                        return;
                    }
                    data = server.lobby.details(server.lobby.mttJson(t, user, now), t, user, now);
                    break;
                }
                default:
                    reply(ex, 404, GameServer.fail("No such path: " + path));
                    return;
            }
            reply(ex, 200, GameServer.ok().put("data", data));
        }
    }

    /** PUT of a file to a signed URL: stored once under the URL's file name for its user. */
    private void upload(HttpExchange ex, String key) throws IOException {
        byte[] bytes;
        try (InputStream in = ex.getRequestBody()) {
            bytes = in.readNBytes((int) Accounts.MAX_IMAGE + 1);
        }
        int status;
        synchronized (state) {
            Upload up = state.uploads.get(key);
            if (up == null || System.currentTimeMillis() > up.expires) {
                status = 403;
            } else if (bytes.length > Accounts.MAX_IMAGE || imageType(bytes) == null) {
                status = 400;
            } else {
                state.uploads.remove(key);
                state.files.put(up.fileName, bytes);
                state.fileOwners.put(up.fileName, up.userId);
                status = 200;
            }
        }
        send(ex, status, (status == 200 ? "stored" : "refused").getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    /** "jpg" or "png" by the file's first bytes, else null. */
    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "jpg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        return null;
    }

    private static String contentType(byte[] file) {
        String type = file == null ? null : imageType(file);
        return type == null ? "application/octet-stream" : type.equals("png") ? "image/png" : "image/jpeg";
    }

    /** A plain picture for a name: a coloured field (the colour from the name) with a lighter disc. */
    private synchronized byte[] picture(String name) throws IOException {
        byte[] png = pictures.get(name);
        if (png != null) return png;
        boolean wide = !name.startsWith("avatar");
        BufferedImage image = new BufferedImage(wide ? 640 : 256, wide ? 320 : 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color base = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.75f);
        g.setColor(base);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(base.brighter());
        int d = Math.min(image.getWidth(), image.getHeight()) * 2 / 3;
        g.fillOval((image.getWidth() - d) / 2, (image.getHeight() - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        pictures.put(name, png);
        return png;
    }

    /** The app's web pages (the app config's faqs and rngCertificateUrl), by path. */
    private static final Map<String, String> PAGES = Map.of(
            "/pages/faq.html", page("FAQ", "<h2>How do I join a tournament?</h2><p>Open a game from home, pick a"
                    + " tournament and register; the game starts at the tournament's time.</p><h2>How are prizes"
                    + " paid?</h2><p>90% of a table's entry fees go to its winners' winnings.</p>"),
            "/pages/rng-certificate.html", page("RNG certificate", "<p>Dice rolls come from the server's"
                    + " secure random number generator.</p>"));

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** The smallest MP4 file: an ftyp box and a movie header with no tracks. */
    static byte[] video() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(144);
        b.putInt(28).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108)
                .put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0)
                .putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(m);
        return b.put(new byte[24]).putInt(1).array();
    }

    private static void reply(HttpExchange ex, int status, JSONObject json) throws IOException {
        send(ex, status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
