/*
 * Holds the string keys handed to SpUtils for saved settings and account data. HttpPgnTools reads
 * the signed-in user's id and token through USER_ID and USER_TOKEN. It stores -1 under USER_ID
 * when the server answers code 600.
 */
package org.renvitix.pendo.global;

public class Constant {

    /**
     * SpUtils receives the string value, not the constant name, so editing a value makes later
     * reads look under a different key.
     */
    public static final String SP_USER_LANG = "user_language";
    public static final String SP_NAME = "setting";
    public static final String USER_ID = "user_id";
    public static final String USER_TOKEN = "token";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_REFRESHTOKEN = "refresh_token";

    public static final String PHYCHESS_CONNECT_STATUS = "phyChess_connect_status";
    public static final String PHYCHESS_ADDRESS = "phyChess_address";
    public static final String PHYCHESS_LED_ON = "phyChess_led_on";
    public static final String PHYCHESS_BEEP_ON = "phyChess_beep_on";
    public static final String USER_BIND_CHESSCOM = "user_bind_chesscom";
    public static final String USER_CHESSCOM_NAME = "user_bind_chesscom_name";
    public static final String USER_BIND_LICHESS = "user_bind_lichess";
    public static final String USER_BIND_LICHESS_NAME = "user_bind_lichess_name";

    public static final String FIRST_OPEN_APP = "first_open_app";
    public static final String FIRST_SHOW_DIALOG_APP = "first_show_dialog_app";

    public static final String LICHESS_TOKEN = "Lichess_Token";

    public static final String CHESS_COLOR_ORANGE = "chess_board_color_orange";

    public static final String EDITOR_FEN = "Editor_fen";

}
