/*
 * Holds the parsed reply for one month of a player's chess.com games. Each game carries its link,
 * end time, time control, and the white and black sides' names and results.
 */
package org.renvitix.pendo.http;

import java.util.List;

/**
 * One month of chess.com games (api.chess.com/pub/player/{name}/games/{yyyy}/{mm}), filled by
 * Gson.
 */
public class ChesscomHistoryGameBean {

    /**
     * Stays null when the reply has no games array, so check it before iterating.
     */
    private List<GamesBean> games;

    public List<GamesBean> getGames() {
        return games;
    }

    public static class GamesBean {

        private String url;
        private long end_time;//秒
        /**
         * Kept as the raw text from the reply; it is not parsed here.
         */
        private String time_control;
        private PlayerBean white;
        private PlayerBean black;

        public String getUrl() {
            return url;
        }

        public long getEnd_time() {
            return end_time;
        }

        public String getTime_control() {
            return time_control;
        }

        public PlayerBean getWhite() {
            return white;
        }

        public PlayerBean getBlack() {
            return black;
        }
    }

    /**
     * One side of a game. result is e.g. "win", "checkmated", "resigned", "timeout", "agreed".
     */
    public static class PlayerBean {

        private String username;
        private String result;

        public String getUsername() {
            return username;
        }

        public String getResult() {
            return result;
        }
    }
}
