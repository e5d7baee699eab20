/*
 * Carries a message tag of any type together with at most one payload, chosen by the constructor:
 * a FEN-move string, a number, a byte array or a boolean. Fields the chosen constructor leaves
 * unset keep Java defaults (null, 0, false), so a reader must know from msg which getter holds
 * meaningful data.
 */
package org.renvitix.pendo.event;

public class FenMessageEvent {

    private Object msg;
    private String phychessFen;
    private byte[] ledPosition;
    private boolean bleConnectStatus;
    private int numContent;

    public FenMessageEvent(Object msg) {
        this.msg = msg;
    }

    public FenMessageEvent(Object msg, String fenMoveContent) {
        this.msg = msg;
        this.phychessFen = fenMoveContent;
    }

    public FenMessageEvent(Object msg, int numContent) {
        this.msg = msg;
        this.numContent = numContent;
    }

    /**
     * The array is stored by reference, so later writes by the caller show through getLedPosition.
     */
    public FenMessageEvent(Object msg, byte[] ledPosition) {
        this.msg = msg;
        this.ledPosition = ledPosition;
    }

    public FenMessageEvent(Object msg, boolean bleConnectStatus) {
        this.msg = msg;
        this.bleConnectStatus = bleConnectStatus;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public String getPhychessFen() {
        return phychessFen;
    }

    public void setPhychessFen(String phychessFen) {
        this.phychessFen = phychessFen;
    }

    public byte[] getLedPosition() {
        return ledPosition;
    }

    public void setLedPosition(byte[] ledPosition) {
        this.ledPosition = ledPosition;
    }

    /**
     * Returns false both for a disconnected status and when the event was built without the
     * boolean constructor.
     */
    public boolean isBleConnectStatus() {
        return bleConnectStatus;
    }

    public void setBleConnectStatus(boolean bleConnectStatus) {
        this.bleConnectStatus = bleConnectStatus;
    }

    public int getNumContent() {
        return numContent;
    }

    public void setNumContent(int numContent) {
        this.numContent = numContent;
    }
}
