/*
 * Stand-in for the board maker's account and game server (api.boardmaker.example): a plain HTTP
 * server on loopback, written from this project's callers (HttpUrlManage and the screens that post
 * to it), for runs and tests on this machine. All state (users, captchas, email codes, tokens,
 * games) is kept in memory and every reply is computed from the request and that state.
 * The app reaches it through the OkGo replacement's "okgo.hosts" setting, e.g.
 * -Dokgo.hosts=https://api.boardmaker.example=http://127.0.0.1:PORT
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class MakerServer extends LoopbackServer {

    /** How long a refresh token stays good; a token (access) lives until the next refresh or login. */
    private static final long REFRESH_TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;
    private static final int PAGE_SIZE = 10;
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static class User {
        int id;
        String email;
        String name;
        String passwordHash;
        String token = "";
        String refreshToken = "";
        long refreshTokenExpires;
        boolean bindChess;
        boolean bindLichess;
        String chessName = "";
        String lichessName = "";
    }

    static class Game {
        int id;
        int userId;
        String sId;
        String pgn;
        String whiteName;
        String blackName;
        long playTime;
        String playMode;
        int gameStep;
        int gameStatus;
        int winId;
        boolean collectd;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> captchas = new HashMap<>();     // captchaId -> code
    private final Map<String, String> emailCodes = new HashMap<>();   // email -> reset code
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private String lastCaptchaCode;
    private int nextUserId = 1;
    private int nextGameId = 1;
    private int refreshCode;

    @Override
    public String start() {
        System.setProperty("java.awt.headless", "true");
        return super.start();
    }

    // ---- for tests: seed and read state without the screens ----

    /** Adds a user; passwordHash is what the app sends (SHA-256 hex of the password). Returns the id. */
    public synchronized int addUser(String email, String name, String passwordHash) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.name = name;
        u.passwordHash = passwordHash;
        users.put(u.id, u);
        return u.id;
    }

    /** Logs the user in as /api/login does; returns {token, refresh_token}. */
    public synchronized String[] issueTokens(int userId) {
        User u = users.get(userId);
        newTokens(u);
        return new String[]{u.token, u.refreshToken};
    }

    /** Adds a game to the user's list as /api/uploadPgn does; returns its pgn_id. */
    public synchronized int addGame(int userId, String pgn, String whiteName, String blackName, long playTime,
                                    String playMode, int gameStep, int gameStatus, int winId, boolean collectd) {
        Game g = newGame(userId, pgn, whiteName, blackName, playTime, playMode, gameStatus, winId);
        g.gameStep = gameStep;
        g.collectd = collectd;
        return g.id;
    }

    public synchronized int gameCount(int userId) {
        return gamesOf(userId, false).size();
    }

    /** The user's latest game: "play_mode game_status win_id", then its PGN on the next lines. */
    public synchronized String lastGame(int userId) {
        Game g = gamesOf(userId, false).get(0);
        return g.playMode + " " + g.gameStatus + " " + g.winId + "\n" + g.pgn;
    }

    public synchronized boolean isCollectd(int pgnId) {
        Game g = games.get(pgnId);
        return g != null && g.collectd;
    }

    /** The code of the captcha image handed out last. */
    public synchronized String lastCaptchaCode() {
        return lastCaptchaCode;
    }

    /** The reset code "mailed" to this address (no mail goes out), or null. */
    public synchronized String lastEmailCode(String email) {
        return emailCodes.get(email.toLowerCase());
    }

    /** Token refreshes answer this code (e.g. 500, server busy) instead of refreshing; 0 refreshes again. */
    public synchronized void answerRefreshWith(int code) {
        refreshCode = code;
    }

    // ---- HTTP ----

    /**
     * chesscom.js, injected by ChesscomWebActivity into the chess.com page: window.fen() gives the
     * game's FEN (false without a board), window.goStep("e2e4"/"e7e8q") plays the board's move.
     */
    static final String CHESSCOM_JS = "(function () {\n"
            + "  function game() { var b = document.querySelector('wc-chess-board'); return b && b.game; }\n"
            + "  window.fen = function () { var g = game(); return g ? g.getFEN() : false; };\n"
            + "  window.goStep = function (step) {\n"
            + "    var g = game();\n"
            + "    if (g) g.move({from: step.substr(0, 2), to: step.substr(2, 2), promotion: step.substr(4) || undefined, userGenerated: true});\n"
            + "  };\n"
            + "})();\n";

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/chessjs")) {
                send(ex, 200, "application/javascript", CHESSCOM_JS);
                return;
            }
            Map<String, String> p = readParams(ex);
            JsonObject reply;
            synchronized (this) {
                reply = answer(path, p);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "Not found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString());
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/api/getRegisterImage":
                return getRegisterImage();
            case "/api/registerWithCaptcha":
                return register(p);
            case "/api/login":
                return login(p);
            case "/api/Token/Refresh":
                return refresh(p);
            case "/api/sendResetPasswordEmail":
                return sendResetEmail(p);
            case "/api/resetPassword":
                return resetPassword(p);
            case "/api/updateInfo":
            case "/api/changePassword":
            case "/api/uploadPgn":
            case "/api/updatePgn":
            case "/api/getPgnList":
            case "/api/delPgn":
            case "/api/setCollectd":
            case "/api/delCollectd":
                User u = userByToken(p);
                if (u == null) {
                    return reply(600, "Login expired, please log in again", null);
                }
                return withToken(path, u, p);
            default:
                return null;
        }
    }

    private JsonObject withToken(String path, User u, Map<String, String> p) {
        switch (path) {
            case "/api/updateInfo": {
                String name = p.getOrDefault("username", "").trim();
                if (name.isEmpty()) return reply(400, "Please enter a user name", null);
                u.name = name;
                return reply(200, "Changed", null);
            }
            case "/api/changePassword": {
                if (!u.passwordHash.equalsIgnoreCase(p.getOrDefault("old_password", ""))) {
                    return reply(400, "Current password is wrong", null);
                }
                String hash = p.getOrDefault("password", "");
                if (hash.isEmpty()) return reply(400, "Please enter a new password", null);
                u.passwordHash = hash;
                // the app sends the user back to log in, so the old tokens end here
                u.token = "";
                u.refreshToken = "";
                return reply(200, "Password changed", null);
            }
            case "/api/uploadPgn": {
                String pgn = p.getOrDefault("pgn", "");
                if (pgn.isEmpty()) return reply(400, "Empty game", null);
                Game g = newGame(u.id, pgn, p.getOrDefault("white_name", ""), p.getOrDefault("black_name", ""),
                        toLong(p.get("play_time"), System.currentTimeMillis() / 1000), p.getOrDefault("play_mode", ""),
                        toInt(p.get("game_status"), 0), toInt(p.get("win_id"), 0));
                JsonObject data = new JsonObject();
                data.addProperty("pgn_id", g.id);
                data.addProperty("s_id", g.sId);
                return reply(200, "Uploaded", data);
            }
            case "/api/updatePgn": {
                Game g = ownGame(u, p);
                if (g == null) return reply(404, "Game not found", null);
                if (p.containsKey("pgn")) g.pgn = p.get("pgn");
                if (p.containsKey("white_name")) g.whiteName = p.get("white_name");
                if (p.containsKey("black_name")) g.blackName = p.get("black_name");
                g.gameStatus = toInt(p.get("game_status"), g.gameStatus);
                g.winId = toInt(p.get("win_id"), g.winId);
                g.gameStep = toInt(p.get("game_step"), g.gameStep);
                return reply(200, "Updated", null);
            }
            case "/api/getPgnList": {
                boolean onlyCollectd = "1".equals(p.get("collectd"));
                List<Game> list = gamesOf(u.id, onlyCollectd);
                int page = Math.max(1, toInt(p.get("page"), 1));
                int totalPage = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
                JsonArray pgnList = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
                    Game g = list.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.id);
                    o.addProperty("s_id", g.sId);
                    o.addProperty("pgn", g.pgn);
                    o.addProperty("white_name", g.whiteName);
                    o.addProperty("black_name", g.blackName);
                    o.addProperty("play_time", g.playTime);
                    o.addProperty("play_mode", g.playMode);
                    o.addProperty("game_step", g.gameStep);
                    o.addProperty("game_status", g.gameStatus);
                    o.addProperty("win_id", g.winId);
                    o.addProperty("collectd", g.collectd);
                    pgnList.add(o);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total_page", totalPage);
                data.add("pgnList", pgnList);
                return reply(200, "OK", data);
            }
            case "/api/delPgn": {
                Game g = ownGame(u, p);
                if (g == null) return reply(404, "Game not found", null);
                games.remove(g.id);
                return reply(200, "Deleted", null);
            }
            case "/api/setCollectd":
            case "/api/delCollectd": {
                Game g = ownGame(u, p);
                if (g == null) return reply(404, "Game not found", null);
                g.collectd = path.equals("/api/setCollectd");
                return reply(200, "OK", null);
            }
            default:
                return null;
        }
    }

    private JsonObject getRegisterImage() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        String captchaId = randomHex(8);
        captchas.put(captchaId, code.toString());
        lastCaptchaCode = code.toString();

        JsonObject data = new JsonObject();
        data.addProperty("captchaId", captchaId);
        data.addProperty("base64", "data:image/png;base64," + Base64.getEncoder().encodeToString(drawCaptcha(code.toString())));
        return reply(200, "OK", data);
    }

    private byte[] drawCaptcha(String code) {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) {
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 26, 29 + random.nextInt(5) - 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private JsonObject register(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim().toLowerCase();
        String name = p.getOrDefault("username", "").trim();
        String hash = p.getOrDefault("password", "");
        // a captcha is good for one try
        String code = captchas.remove(p.getOrDefault("captchaId", ""));
        if (code == null || !code.equalsIgnoreCase(p.getOrDefault("code", "").trim())) {
            return reply(400, "Wrong verification code", null);
        }
        if (email.isEmpty() || name.isEmpty() || hash.isEmpty()) {
            return reply(400, "Please fill in every field", null);
        }
        if (userByEmail(email) != null) {
            return reply(400, "This email is already registered", null);
        }
        addUser(email, name, hash);
        return reply(200, "Registered", null);
    }

    private JsonObject login(Map<String, String> p) {
        User u = userByEmail(p.getOrDefault("email", "").trim());
        if (u == null) {
            return reply(400, "This email is not registered", null);
        }
        if (!u.passwordHash.equalsIgnoreCase(p.getOrDefault("password", ""))) {
            return reply(400, "Wrong password", null);
        }
        newTokens(u);
        JsonObject data = userData(u);
        data.addProperty("refresh_token", u.refreshToken);
        data.addProperty("username", u.name);
        data.addProperty("email", u.email);
        return reply(200, "Logged in", data);
    }

    private JsonObject refresh(Map<String, String> p) {
        if (refreshCode != 0) return reply(refreshCode, "Server busy, please try again later", null);
        User u = users.get(toInt(p.get("user_id"), -1));
        String rt = p.getOrDefault("refresh_token", "");
        if (u == null || rt.isEmpty() || !rt.equals(u.refreshToken) || System.currentTimeMillis() > u.refreshTokenExpires) {
            return reply(501, "Login expired, please log in again", null);
        }
        // a new access token; the refresh token stays (the app keeps the one from login)
        u.token = randomHex(16);
        return reply(200, "OK", userData(u));
    }

    private JsonObject sendResetEmail(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim().toLowerCase();
        if (userByEmail(email) == null) {
            return reply(400, "This email is not registered", null);
        }
        emailCodes.put(email, String.format("%06d", random.nextInt(1000000)));
        return reply(200, "Code sent", null);
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim().toLowerCase();
        User u = userByEmail(email);
        String code = emailCodes.get(email);
        if (u == null || code == null || !code.equals(p.getOrDefault("code", "").trim())) {
            return reply(400, "Wrong verification code", null);
        }
        String hash = p.getOrDefault("password", "");
        if (hash.isEmpty()) return reply(400, "Please enter a new password", null);
        emailCodes.remove(email);
        u.passwordHash = hash;
        u.token = "";
        u.refreshToken = "";
        return reply(200, "Password reset", null);
    }

    // ---- state helpers ----

    /** The fields the splash's token refresh reads; login adds its own on top. */
    private JsonObject userData(User u) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", u.id);
        data.addProperty("token", u.token);
        data.addProperty("bind_chess", u.bindChess);
        data.addProperty("bind_lichess", u.bindLichess);
        data.addProperty("chess_name", u.chessName);
        data.addProperty("lichess_name", u.lichessName);
        return data;
    }

    private void newTokens(User u) {
        u.token = randomHex(16);
        u.refreshToken = randomHex(16);
        u.refreshTokenExpires = System.currentTimeMillis() + REFRESH_TOKEN_LIFE_MS;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private User userByToken(Map<String, String> p) {
        User u = users.get(toInt(p.get("user_id"), -1));
        String token = p.getOrDefault("token", "");
        if (u == null || token.isEmpty() || !token.equals(u.token)) return null;
        return u;
    }

    private Game newGame(int userId, String pgn, String whiteName, String blackName, long playTime,
                         String playMode, int gameStatus, int winId) {
        Game g = new Game();
        g.id = nextGameId++;
        g.userId = userId;
        g.sId = randomHex(6);
        g.pgn = pgn;
        g.whiteName = whiteName;
        g.blackName = blackName;
        g.playTime = playTime;
        g.playMode = playMode;
        g.gameStatus = gameStatus;
        g.winId = winId;
        games.put(g.id, g);
        return g;
    }

    private Game ownGame(User u, Map<String, String> p) {
        Game g = games.get(toInt(p.get("pgn_id"), -1));
        return g != null && g.userId == u.id ? g : null;
    }

    /** The user's games, newest first. */
    private List<Game> gamesOf(int userId, boolean onlyCollectd) {
        List<Game> list = new ArrayList<>();
        for (Game g : games.values()) {
            if (g.userId == userId && (!onlyCollectd || g.collectd)) list.add(g);
        }
        list.sort((a, b) -> a.playTime != b.playTime ? Long.compare(b.playTime, a.playTime) : Integer.compare(b.id, a.id));
        return list;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonObject reply(int code, String info, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("info", info);
        if (data != null) o.add("data", data);
        return o;
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long toLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Query string plus a form-encoded body. */
    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        parseForm(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

}
