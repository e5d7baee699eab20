package org.renvitix.pendo.http;

/**
 * One lichess game (one line of the ndjson game export), filled by Gson. players.white,
 * players.black and clock are typed Object, so Gson stores them as maps whose toString() reads
 * like "{user={name=abc, id=abc}, rating=1500.0}", "{aiLevel=3}" or
 * "{initial=300.0, increment=2.0, totalTime=380.0}"; LichessHistoryGameAdapter parses that text.
 */
public class LichessHistoryGameBean {

    private String id;
    private long createdAt;//毫秒
    private PlayersBean players;
    private Object clock;//无时钟的对局为 null
    private String winner;//"white" / "black"，和棋或未结束为 null
    private String moves;//空格分隔的走法

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public PlayersBean getPlayers() {
        return players;
    }

    public Object getClock() {
        return clock;
    }

    public String getWinner() {
        return winner;
    }

    public String getMoves() {
        return moves;
    }

    public static class PlayersBean {

        private Object white;
        private Object black;

        public Object getWhite() {
            return white;
        }

        public Object getBlack() {
            return black;
        }
    }
}
