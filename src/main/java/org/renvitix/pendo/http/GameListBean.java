/*
 * Holds the parsed reply for a list of saved games: a page count and the games themselves. Each
 * game has its PGN location, players, time mode, move count, status and result. Lists from several
 * replies can be merged into one through addDataPgnList. The collected flag is the only field a
 * caller can change.
 */
package org.renvitix.pendo.http;

import java.util.List;

/**
 * 对局列表 (pgn list reply), filled by Gson. Only "data" is read.
 */
public class GameListBean {

    /**
     * Null when the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Zero when absent, as with any unset int field here.
         */
        private int total_page;
        /**
         * Gson fills this with an ArrayList, so callers may remove, clear and add.
         */
        private List<PgnListBean> pgnList;

        public int getTotal_page() {
            return total_page;
        }

        public List<PgnListBean> getPgnList() {
            return pgnList;
        }

        /**
         * Appends list to pgnList.
         */
        public void addDataPgnList(List<PgnListBean> list) {
            // Needs pgnList to be present; the new items go after the current ones in their given
            // order.
            pgnList.addAll(list);
        }

        public static class PgnListBean {

            private int id;
            private boolean collectd;//是否收藏
            private String pgn;//棋谱地址
            private long play_time;//对局时间，秒
            private String white_name;
            private String black_name;
            private String play_mode;//"0|0" 为不限时
            private int game_step;
            private int game_status;//1 对局中，2 已结束
            private int win_id;//0 无，1 白胜，2 黑胜，3 和棋

            public int getId() {
                return id;
            }

            public boolean isCollectd() {
                return collectd;
            }

            /**
             * Changes only this in-memory flag.
             */
            public void setCollectd(boolean collectd) {
                this.collectd = collectd;
            }

            public String getPgn() {
                return pgn;
            }

            public long getPlay_time() {
                return play_time;
            }

            public String getWhite_name() {
                return white_name;
            }

            public String getBlack_name() {
                return black_name;
            }

            public String getPlay_mode() {
                return play_mode;
            }

            public int getGame_step() {
                return game_step;
            }

            public int getGame_status() {
                return game_status;
            }

            public int getWin_id() {
                return win_id;
            }
        }
    }
}
