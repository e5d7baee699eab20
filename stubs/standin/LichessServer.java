/*
 * Stand-in for the public lichess.org game export (GET /api/games/user/{name}, ndjson): a plain
 * HTTP server on loopback, written from this project's callers (MyChessGameActivity,
 * LichessHistoryGameBean, LichessHistoryGameAdapter), for runs and tests on this machine. It keeps
 * the games it was given with addGame in memory and answers from them.
 * The app reaches it through the OkGo replacement's "okgo.hosts" setting, e.g.
 * -Dokgo.hosts=https://lichess.org=http://127.0.0.1:PORT
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LichessServer extends LoopbackServer {

    private static final String PREFIX = "/api/games/user/";

    static class Game {
        String id;
        long createdAt;
        String white;
        int whiteRating;
        String black;
        int blackRating;
        int aiLevel;
        int initial;
        int increment;
        String winner;
        String moves;
    }

    private final List<Game> games = new ArrayList<>();

    /**
     * Adds a finished game. A null white or black name is the lichess AI at aiLevel (its rating
     * is then unused); initial and increment are the clock in seconds, initial below 0 means no
     * clock; winner is "white", "black" or null for a draw; moves are SAN separated by spaces.
     */
    public synchronized void addGame(String id, long createdAt, String white, int whiteRating, String black,
                                     int blackRating, int aiLevel, int initial, int increment, String winner,
                                     String moves) {
        Game g = new Game();
        g.id = id;
        g.createdAt = createdAt;
        g.white = white;
        g.whiteRating = whiteRating;
        g.black = black;
        g.blackRating = blackRating;
        g.aiLevel = aiLevel;
        g.initial = initial;
        g.increment = increment;
        g.winner = winner;
        g.moves = moves;
        games.add(g);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"GET".equals(ex.getRequestMethod()) || !path.startsWith(PREFIX) || path.length() == PREFIX.length()) {
            send(ex, 404, "application/json", "{\"error\":\"Not found\"}");
            return;
        }
        String name = path.substring(PREFIX.length());
        StringBuilder body = new StringBuilder();
        synchronized (this) {
            List<Game> list = new ArrayList<>();
            for (Game g : games) {
                if (name.equalsIgnoreCase(g.white) || name.equalsIgnoreCase(g.black)) list.add(g);
            }
            // newest first, as lichess exports
            list.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
            for (Game g : list) {
                body.append(toJson(g)).append('\n');
            }
        }
        if (body.length() == 0) {
            // a name that plays no game here is an unknown user
            send(ex, 404, "application/json", "{\"error\":\"Not found\"}");
        } else {
            send(ex, 200, "application/x-ndjson", body.toString());
        }
    }

    private static JsonObject toJson(Game g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("createdAt", g.createdAt);
        JsonObject players = new JsonObject();
        players.add("white", player(g.white, g.whiteRating, g.aiLevel));
        players.add("black", player(g.black, g.blackRating, g.aiLevel));
        o.add("players", players);
        if (g.winner != null) o.addProperty("winner", g.winner);
        o.addProperty("moves", g.moves);
        if (g.initial >= 0) {
            JsonObject clock = new JsonObject();
            clock.addProperty("initial", g.initial);
            clock.addProperty("increment", g.increment);
            clock.addProperty("totalTime", g.initial + 40 * g.increment);
            o.add("clock", clock);
        }
        return o;
    }

    private static JsonObject player(String name, int rating, int aiLevel) {
        JsonObject p = new JsonObject();
        if (name == null) {
            p.addProperty("aiLevel", aiLevel);
        } else {
            // name before id: the adapter reads the name up to the first comma
            JsonObject user = new JsonObject();
            user.addProperty("name", name);
            user.addProperty("id", name.toLowerCase());
            p.add("user", user);
            p.addProperty("rating", rating);
        }
        return p;
    }

}
