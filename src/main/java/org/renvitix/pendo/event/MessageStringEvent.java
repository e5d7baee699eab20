package org.renvitix.pendo.event;

/**
 * String event: tag says what happened, message carries the detail, e.g. ("refreshToken",
 * "refreshTokenSuccess") posted sticky by SplashActivity.
 */
public class MessageStringEvent {

    private String tag;
    private String message;

    public MessageStringEvent(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
