/*
 * Sends a user's chess games to the backend over OkGo POST requests: uploading a new game,
 * updating a stored one, deleting it, and marking or unmarking it as collected. Every request
 * carries the user_id and token read through SpUtils, plus a lang of cn when the device language
 * code contains zh and eng otherwise. Results reach the rest of the app through EventBus
 * MessageEvent posts, through toasts showing the server's info text, or, for updates, by finishing
 * the calling Activity. The callbacks run after the method has returned, so callers learn the
 * outcome only through those events, toasts or the finish.
 */
package org.renvitix.pendo.http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.Locale;

import org.renvitix.pendo.R;
import org.renvitix.pendo.event.MessageEvent;
import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.global.renvitixApp;
import org.renvitix.pendo.tools.SpUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPgnTools {

    /**
     * Rewrites pgn with fresh White, Black, ToPlay and remaining-time headers, then posts it to
     * the update endpoint, optionally closing the screen afterwards. white_time, black_time and
     * toPlay reach the server only inside those headers, never as separate fields. When
     * isFinishActivity is true, context must be an Activity, because both callbacks cast it in
     * order to finish it. A server code 600 casts and finishes it even when the flag is false.
     */
    public static void httpUpdatePgn(final Context context, String pgn, final int pgn_id, int game_status,
                                     int win_id, int game_step, final boolean isFinishActivity,
                                     String black_name, String white_name,String white_time,String black_time,String pgn_tv,String orginFen,String toPlay) {
        // When pgn has no blank line, one is added after the new headers to separate them from it.
        // When pgn already has one, the headers are joined to it by a single newline, so the blank
        // line inside pgn stays the only separator.
        String pgn_copy;
        if(!pgn.contains("\n\n")){
            pgn_copy= "[White \"" + white_name + "\"]\n[Black \"" + black_name + "\"]\n[ToPlay \"" + toPlay + "\"]\n[WRemainingTime \"" + white_time + "\"]\n[BRemainingTime \"" + black_time+ "\"]"+"\n\n"+pgn;
        } else {
            pgn_copy= "[White \"" + white_name + "\"]\n[Black \"" + black_name + "\"]\n[ToPlay \"" + toPlay + "\"]\n[WRemainingTime \"" + white_time + "\"]\n[BRemainingTime \"" + black_time+ "\"]\n"+pgn;
        }
        String pgn1="";
        // split drops trailing empty strings, so a pgn that is empty or ends in its blank line
        // leaves no blank line in pgn1, and the request below is then skipped. Example: pgn ""
        // gives five header lines, each ending in one newline, and nothing is sent.
        String[] content= pgn_copy.split("\n");

        // Quotes are stripped from orginFen so the value fits inside the quoted FEN header built
        // below.
        String fen = orginFen.replace("\"","");
        // Any FEN header line is replaced with the original starting position
        for(int i=0;i<content.length;i++){
            // Matching uses contains, so any line holding the letters FEN, not only a header, is
            // rewritten whole as the FEN header.
            if(content[i].contains("FEN")){
                Log.i("ttthttpUpdatePgn", ""+i+"setup"+"--ttthttpUpdatePgn");
                pgn1=pgn1+"[FEN \""+fen+"\"]\n";
            }else{
                pgn1=pgn1+content[i]+"\n";
            }
        }

        Log.i("ttthttpUpdatePgn", pgn1+"---pgn_tv---"+pgn_tv);

        // A game_step of 1 is sent as 0; all other values pass through unchanged.
        if (game_step == 1) {
            game_step = 0;
        }




        // Only a pgn1 with a blank line is sent. With none, the method returns without a request
        // or any callback, so isFinishActivity has no effect.
        if (pgn1.contains("\n\n")) {
            String[] parts = pgn1.split("\n\n");
            // Keeps the new headers plus any lines of pgn before its first blank line, and
            // replaces everything after that with pgn_tv. The movetext that travels is therefore
            // pgn_tv, and whatever followed the blank line in pgn is dropped.
            if (parts.length > 1) {
                pgn1 = parts[0] + "\n\n" + pgn_tv;
            }
            HttpParams params = new HttpParams();
            params.put("user_id", SpUtils.getInt(context, Constant.USER_ID));
            params.put("token", SpUtils.getString(context, Constant.USER_TOKEN));
            params.put("pgn", pgn1);
            // Only the language code is checked, so zh_CN and zh_TW both send cn.
            Locale locale = context.getResources().getConfiguration().locale;
            if(locale.getLanguage().contains("zh")) {
                params.put("lang", "cn");
            } else {
                params.put("lang", "eng");
            }
            params.put("pgn_id", pgn_id);
            params.put("game_status", game_status);
            params.put("win_id", win_id);
            params.put("game_step", game_step);
            params.put("black_name", black_name);
            params.put("white_name", white_name);

            Log.i("ttthttpUpdatePgn", pgn1+"--pgn--" + pgn_id + "---pgnid--" + game_status + "---gamestatus---" + win_id + "---winid---" + game_step);
            // With an empty stored token nothing is sent, and the Activity is not finished even
            // when isFinishActivity is true. The request is tagged with context so OkGo can cancel
            // it by that tag.
            if (!SpUtils.getString(context, Constant.USER_TOKEN).isEmpty()) {
                OkGo.<String>post(HttpUrlManage.getUpdatePgnUrl())
                        .tag(context)
                        .params(params)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    JSONObject object = new JSONObject(response.body());
                                    int code = object.getInt("code");
                                    Log.i("ttthttpUpdatePgn", response.toString()+"---response--"+code);
                                    // Codes 200 and 502 are both treated as done. Code 600 shows
                                    // the server's info, sets the stored user id to -1 and closes
                                    // the Activity whatever the flag. Any other code is ignored
                                    // silently.
                                    if (code == 200 || code == 502) {
                                        if (isFinishActivity) {
                                            Log.i("ttthttpUpdatePgn", "finish activity");
                                            ((Activity) context).finish();
                                        }
                                    } else if (code == 600) {
                                        Toast.makeText(context, object.getString("info"), Toast.LENGTH_SHORT).show();
                                        SpUtils.putInt(context, Constant.USER_ID, -1);
                                        ((Activity)context).finish();
                                    }

                                } catch (JSONException e) {
                                    // A body that is not JSON or lacks code is only printed, so
                                    // the Activity stays open even with isFinishActivity set.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                Toast.makeText(renvitixApp.getContext(), renvitixApp.getContext().getString(R.string.c_check_network_retry), Toast.LENGTH_SHORT)
                                        .show();

                                // A failed request still finishes the Activity when the flag is
                                // set, so the screen closes whether or not the update was saved.
                                // The toast above uses the application context rather than the
                                // passed one.
                                if (isFinishActivity) {
                                    Log.i("ttthttpUpdatePgn", "finish activity");
                                    ((Activity) context).finish();
                                }
                            }
                        });
            }

        }
    }

    /**
     * Posts a new game. player1Name is sent as white_name and player2Name as black_name, and pgn
     * goes unchanged, unlike in httpUpdatePgn. On code 200 the server's pgn_id and s_id are posted
     * as a chessID MessageEvent, so a subscriber can pick up the id the server assigned.
     */
    public static void httpUploadUserPgn(final Context context, String pgn, String player1Name, String player2Name, String play_mode, int win_id, int game_status, int game_step) {
        HttpParams params = new HttpParams();
        params.put("user_id", SpUtils.getInt(context, Constant.USER_ID));
        params.put("token", SpUtils.getString(context, Constant.USER_TOKEN));
        Locale locale = context.getResources().getConfiguration().locale;
        if(locale.getLanguage().contains("zh")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "eng");
        }
        params.put("pgn", pgn);
        params.put("white_name", player1Name);
        params.put("black_name", player2Name);
        // play_time is the current time in whole seconds, e.g. 12345678 ms becomes 12345.
        params.put("play_time", System.currentTimeMillis() / 1000);
        params.put("play_mode", play_mode);

        params.put("win_id", win_id);
        params.put("game_status", game_status);
        params.put("game_step", game_step);
        // Skipped entirely when no token is stored, with no event and no toast.
        if (!SpUtils.getString(context, Constant.USER_TOKEN).isEmpty()) {

            OkGo.<String>post(HttpUrlManage.getUploadPgnUrl())
                    .tag(context)
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                Log.i("tttuploadpgn", response.body());
                                if (object.getInt("code") == 200) {
                                    // getJSONObject, getInt and getString throw when data or its
                                    // fields are missing, which lands in the catch and posts no
                                    // event.
                                    JSONObject data = object.getJSONObject("data");
                                    EventBus.getDefault().post(new MessageEvent("chessID", data.getInt("pgn_id"), data.getString("s_id")));
                                } else {
                                    Toast.makeText(context, object.getString("info"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            Toast.makeText(renvitixApp.getContext(), renvitixApp.getContext().getString(R.string.c_check_network_retry), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        }
    }

    /**
     * Unlike the upload and update methods, this one does not check the stored token, so the
     * request goes out even when the token is empty.
     */
    public static void httpDeleteUserPgn(final Context context, int pgn_id) {
        HttpParams params = new HttpParams();
        params.put("user_id", SpUtils.getInt(context, Constant.USER_ID));
        params.put("token", SpUtils.getString(context, Constant.USER_TOKEN));
        params.put("pgn_id", pgn_id);
        Locale locale = context.getResources().getConfiguration().locale;
        if(locale.getLanguage().contains("zh")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "eng");
        }
        Log.i("pgn_id",pgn_id+"---delete");
        OkGo.<String>post(HttpUrlManage.getDeletePgn())
                .tag(context)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            Log.i("httpDeleteUserPgn", response.body());
                            if (object.getInt("code") == 200) {

                                // The deletePgn event carries no pgn_id, so a subscriber gets no
                                // indication of which game was removed.
                                EventBus.getDefault().post(new MessageEvent("deletePgn"));
                            } else {
                                Toast.makeText(context, object.getString("info"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(renvitixApp.getContext(), renvitixApp.getContext().getString(R.string.c_check_network_retry), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * Marks game pgn_id as collected. Success posts a collectChess event, the same event
     * httpUnCollectChess posts, so a subscriber cannot tell from the event alone which of the two
     * finished.
     */
    public static void httpCollectChess(final Context context, int pgn_id) {
        HttpParams params = new HttpParams();
        params.put("user_id", SpUtils.getInt(context, Constant.USER_ID));
        params.put("token", SpUtils.getString(context, Constant.USER_TOKEN));
        params.put("pgn_id", pgn_id);
        Locale locale = context.getResources().getConfiguration().locale;
        if(locale.getLanguage().contains("zh")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "eng");
        }
        Log.i("pgn_id",pgn_id+"---delete");
        OkGo.<String>post(HttpUrlManage.getCollectChessUrl())
                .tag(context)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            Log.i("httpDeleteUserPgn", response.body());
                            if (object.getInt("code") == 200) {

                                EventBus.getDefault().post(new MessageEvent("collectChess"));
                            } else {
                                Toast.makeText(context, object.getString("info"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // If body() is null, String.valueOf logs the text null instead of
                        // throwing.
                        Log.i("error", String.valueOf(response.body()));
                        Toast.makeText(renvitixApp.getContext(), renvitixApp.getContext().getString(R.string.c_check_network_retry), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * Undoes httpCollectChess against its own endpoint, with the same parameters and the same
     * success, error and event handling.
     */
    public static void httpUnCollectChess(final Context context, int pgn_id) {
        HttpParams params = new HttpParams();
        params.put("user_id", SpUtils.getInt(context, Constant.USER_ID));
        params.put("token", SpUtils.getString(context, Constant.USER_TOKEN));
        params.put("pgn_id", pgn_id);
        Locale locale = context.getResources().getConfiguration().locale;
        if(locale.getLanguage().contains("zh")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "eng");
        }
        Log.i("pgn_id",pgn_id+"---delete");
        OkGo.<String>post(HttpUrlManage.getunCollectChessUrl())
                .tag(context)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            Log.i("httpDeleteUserPgn", response.body());
                            if (object.getInt("code") == 200) {

                                EventBus.getDefault().post(new MessageEvent("collectChess"));
                            } else {
                                Toast.makeText(context, object.getString("info"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(renvitixApp.getContext(), renvitixApp.getContext().getString(R.string.c_check_network_retry), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }
}
