/*
 * Pairs a message tag with one of several payload sets: an id pair, a side flag with a time, or a
 * score. Each constructor sets only its own fields and leaves the rest at zero, false or null, and
 * every field can be changed later through its setter.
 */
package org.renvitix.pendo.event;

public class MessageEvent {

    private Object msg;
    private boolean white;
    private int score;
    private long time;

    private int pgn_id;
    private String s_id;

    public MessageEvent(Object msg, int pgn_id, String s_id) {
        this.msg = msg;
        this.pgn_id = pgn_id;
        this.s_id = s_id;
    }

    public MessageEvent(Object msg) {
        this.msg = msg;
    }

    /**
     * Only msg, white and time are set here, so score and both ids stay at their defaults.
     */
    public MessageEvent(Object msg, boolean white, long time){
        this.msg = msg;
        this.white = white;
        this.time = time;
    }

    public MessageEvent(Object msg, int score){
        this.msg = msg;
        this.score = score;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    /**
     * Only msg appears in the text, so two events that differ in score, time or ids print the
     * same.
     */
    @Override
    public String toString() {
        return "MessageEvent{" +
                "msg=" + msg +
                '}';
    }

    public boolean isWhite() {
        return white;
    }

    public void setWhite(boolean white) {
        this.white = white;
    }

    public int getPgn_id() {
        return pgn_id;
    }

    public void setPgn_id(int pgn_id) {
        this.pgn_id = pgn_id;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
