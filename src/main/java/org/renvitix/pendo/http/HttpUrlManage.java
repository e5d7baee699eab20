/*
 * Supplies the fixed endpoint strings for the app's HTTP calls, with one static getter per
 * endpoint and no state beyond the base address. The game calls in HttpPgnTools fetch their
 * upload, update, delete and collect URLs here. Most getters return a full literal rather than
 * joining baseUrl, so the host is written out in each of them.
 */
package org.renvitix.pendo.http;

public class HttpUrlManage {

    /**
     * Only getBaseUrl returns this field; the other getters repeat the host in their own literals.
     * Moving the API to another host therefore means editing each string, not just this one.
     */
    private static final String baseUrl = "https://api.boardmaker.example";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getRegisterUrl() {
        return "https://api.boardmaker.example/api/register";
    }

    public static String getRegisterImgUrl() {
        return "https://api.boardmaker.example/api/registerWithCaptcha";
    }

    public static String getRegisterImg(){return "https://api.boardmaker.example/api/getRegisterImage";}

    public static String getRegisterVerfiyUrl() {

        return "https://api.boardmaker.example/api/sendRegisterEmail";
    }

    public static String getLoginUrl() {

        return "https://api.boardmaker.example/api/login";
    }

    public static String getGoogleLoginUrl() {

        return "https://api.boardmaker.example/api/loginWithGoogle";
    }

    public static String getFacebookLoginUrl() {

        return "https://api.boardmaker.example/api/loginWithFacebook";
    }

    public static String getLogOutUrl() {

        return "https://api.boardmaker.example/api/logout";
    }

    public static String getRefreshTokenUrl() {

        return "https://api.boardmaker.example/api/Token/Refresh";
    }

    public static String getUpdateUserInfoUrl() {

        return "https://api.boardmaker.example/api/updateInfo";
    }

    public static String getForgetPwdVerfiyEmailUrl(){

        return "https://api.boardmaker.example/api/sendResetPasswordEmail";
    }

    public static String getResetPasswordUrl() {

        return "https://api.boardmaker.example/api/resetPassword";
    }

    public static String getChangePwdUrl() {

        return "https://api.boardmaker.example/api/changePassword";
    }

    /**
     * uploadPgn serves httpUploadUserPgn for new games and updatePgn serves httpUpdatePgn for
     * stored ones. The paths differ by one word, so swapping them sends a game to the other
     * operation.
     */
    public static String getUploadPgnUrl() {

        return "https://api.boardmaker.example/api/uploadPgn";
    }

    public static String getUpdatePgnUrl() {

        return "https://api.boardmaker.example/api/updatePgn";
    }

    public static String getPgnListUrl() {

        return "https://api.boardmaker.example/api/getPgnList";
    }

    public static String getDeletePgn(){
        return "https://api.boardmaker.example/api/delPgn";
    }

    public static String getCollectChessUrl(){
        return "https://api.boardmaker.example/api/setCollectd";
    }

    public static String getunCollectChessUrl(){
        return "https://api.boardmaker.example/api/delCollectd";
    }



    /**
     * Points at lichess.org rather than the app's backend, and ends in a slash so a caller can
     * append the next path segment directly.
     */
    public static String getLichessHistoryUrl(){
        return "https://lichess.org/api/games/user/";
    }

    public static String getBindChessComUrl() {

        return "https://api.boardmaker.example/api/bindChessCom";
    }

    public static String getunBindChessComUrl() {

        return "https://api.boardmaker.example/api/freeUserBind";
    }

    public static String getLichessTokenUrl() {

        return "https://api.boardmaker.example/api/getLichessToken";
    }

    /**
     * Another lichess.org address, on that public service rather than the app's API host.
     */
    public static String getLichessUserInfo() {

        return "https://lichess.org/api/account";
    }

    public static String getBindLichessUrl() {

        return "https://api.boardmaker.example/api/bindLichess";
    }

    public static String getChesscomHistoryGameUrl() {

        return "";
    }

    /**
     * Ends in a slash, so the path of whatever is shared is appended directly after it.
     */
    public static String getShareDomainUrl() {

        return "https://api.boardmaker.example/share/";
    }
    public static String getChesscomJsUrl() {

        return "https://api.boardmaker.example/api/chessjs";
    }

    public static String getAppUpdateInfo() {

        return "https://api.boardmaker.example/api/version";
    }

    public static String getLogUploadUrl() {

        return "https://api.boardmaker.example/api/log/update";
    }
}
