/*
 * Stand-in for the public chess.com API's game archives (GET /pub/player/{name}/games/archives and
 * GET /pub/player/{name}/games/YYYY/MM): a plain HTTP server on loopback, written from this
 * project's callers (MyChessGameActivity, ChesscomHistoryGameBean, ChesscomHistoryGameAdapter), for
 * runs and tests on this machine. It keeps the games it was given with addGame in memory and
 * answers from them. Archive URLs name the real host, so they go through the same mapping.
 * The app reaches it through the OkGo replacement's "okgo.hosts" setting, e.g.
 * -Dokgo.hosts=https://api.chess.com=http://127.0.0.1:PORT
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChesscomServer extends LoopbackServer {

    private static final String HOST = "https://api.chess.com";
    private static final Pattern ARCHIVES = Pattern.compile("/pub/player/([^/]+)/games/archives");
    private static final Pattern MONTH = Pattern.compile("/pub/player/([^/]+)/games/(\\d{4})/(\\d{2})");

    static class Game {
        String url;
        long endTime;
        String timeControl;
        String white;
        String whiteResult;
        String black;
        String blackResult;
    }

    private final List<Game> games = new ArrayList<>();

    /**
     * Adds a finished game. endTime is in seconds (its UTC month is the archive it lands in);
     * timeControl like "600" or "180+2"; results as chess.com gives them ("win", "checkmated",
     * "resigned", "timeout", "agreed", ...).
     */
    public synchronized void addGame(String url, long endTime, String timeControl, String white, String whiteResult,
                                     String black, String blackResult) {
        Game g = new Game();
        g.url = url;
        g.endTime = endTime;
        g.timeControl = timeControl;
        g.white = white;
        g.whiteResult = whiteResult;
        g.black = black;
        g.blackResult = blackResult;
        games.add(g);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher a = ARCHIVES.matcher(path);
        Matcher m = MONTH.matcher(path);
        JsonObject reply;
        synchronized (this) {
            if (!"GET".equals(ex.getRequestMethod())) {
                reply = null;
            } else if (a.matches()) {
                reply = archives(a.group(1));
            } else if (m.matches()) {
                reply = month(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            } else {
                reply = null;
            }
        }
        if (reply == null) {
            JsonObject err = new JsonObject();
            err.addProperty("code", 0);
            err.addProperty("message", "Not found");
            send(ex, 404, "application/json", err.toString());
        } else {
            send(ex, 200, "application/json", reply.toString());
        }
    }

    /** Month URLs oldest first, as chess.com lists them; null for a name that plays no game here. */
    private JsonObject archives(String name) {
        TreeSet<String> months = new TreeSet<>();
        for (Game g : gamesOf(name)) {
            ZonedDateTime t = Instant.ofEpochSecond(g.endTime).atZone(ZoneOffset.UTC);
            months.add(String.format("%04d/%02d", t.getYear(), t.getMonthValue()));
        }
        if (months.isEmpty()) return null;
        JsonArray list = new JsonArray();
        for (String ym : months) {
            list.add(HOST + "/pub/player/" + name.toLowerCase() + "/games/" + ym);
        }
        JsonObject o = new JsonObject();
        o.add("archives", list);
        return o;
    }

    private JsonObject month(String name, int year, int month) {
        List<Game> list = new ArrayList<>();
        for (Game g : gamesOf(name)) {
            ZonedDateTime t = Instant.ofEpochSecond(g.endTime).atZone(ZoneOffset.UTC);
            if (t.getYear() == year && t.getMonthValue() == month) list.add(g);
        }
        list.sort((x, y) -> Long.compare(x.endTime, y.endTime));
        JsonArray arr = new JsonArray();
        for (Game g : list) {
            JsonObject o = new JsonObject();
            o.addProperty("url", g.url);
            o.addProperty("end_time", g.endTime);
            o.addProperty("time_control", g.timeControl);
            o.add("white", side(g.white, g.whiteResult));
            o.add("black", side(g.black, g.blackResult));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("games", arr);
        return o;
    }

    private List<Game> gamesOf(String name) {
        List<Game> list = new ArrayList<>();
        for (Game g : games) {
            if (name.equalsIgnoreCase(g.white) || name.equalsIgnoreCase(g.black)) list.add(g);
        }
        return list;
    }

    private static JsonObject side(String username, String result) {
        JsonObject o = new JsonObject();
        o.addProperty("username", username);
        o.addProperty("result", result);
        return o;
    }

}
