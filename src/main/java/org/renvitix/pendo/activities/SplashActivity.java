/*
 * Launch screen that picks the first real page. With a stored user_id other than -1 it posts the
 * refresh token and lets the reply decide. Code 200 saves the new token and bind details, posts a
 * sticky refresh event and opens the main page; 501 shows the server text, resets user_id to -1
 * and opens login; other codes show the text and open the main page after 1.5 s; a network error
 * offers a retry dialog. Without a stored id the main page opens at once, and firstRun then writes
 * default settings on the very first launch.
 */
package org.renvitix.pendo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.Locale;

import org.renvitix.pendo.MainAppActivity;
import org.renvitix.pendo.R;
import org.renvitix.pendo.event.MessageStringEvent;
import org.renvitix.pendo.global.renvitixApp;
import org.renvitix.pendo.http.HttpUrlManage;
import org.renvitix.pendo.tools.SpUtils;
import org.renvitix.pendo.view.DialogInfoHint;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

  private ImmersionBar immersionBar;

  /**
   * Only assigned inside toNextPage's delayed task.
   */
  private int userid = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When this isn't the root of its task, the activity closes and the rest of onCreate,
    // including the token check and firstRun, is skipped.
    if (!isTaskRoot()) {
      finish();
      return;
    }

    setContentView(R.layout.activity_splash);


    immersionBar = ImmersionBar.with(this);
    immersionBar.reset().fullScreen(true).init();

    // a logged-in user gets a fresh token before the main page opens
    if (SpUtils.getInt(this, "user_id", -1) != -1) {
      httpRefreshToken();
    } else {
      Intent intent = new Intent(SplashActivity.this, MainAppActivity.class);
      startActivity(intent);
      overridePendingTransition(0, 0);
      finish();
    }

    // finish() doesn't end onCreate, so firstRun runs in both branches, including after finish in
    // the no-user branch.
    firstRun();
  }



  private void toNextPage() {

    // Waits 1500 ms, then reads and logs the stored user id; both branches open MainAppActivity
    // without animation and finish the splash.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {

      public void run() {
        userid = SpUtils.getInt(SplashActivity.this, "user_id");
        Log.i("userid", userid + "---SplashActivity");
        if (userid != -1) {
          Intent intent = new Intent(SplashActivity.this, MainAppActivity.class);
          startActivity(intent);
          overridePendingTransition(0, 0);
          finish();


        } else {
          Intent intent = new Intent(SplashActivity.this, MainAppActivity.class);
          startActivity(intent);
          overridePendingTransition(0, 0);
          finish();
        }
      }
    }, 1500);
  }


  private void httpRefreshToken() {
    HttpParams params = new HttpParams();
    // Sends the stored user id and refresh token, with lang "cn" for a locale language containing
    // "zh" and "eng" otherwise.
    params.put("user_id", SpUtils.getInt(this, "user_id"));
    params.put("refresh_token", SpUtils.getString(this, "refresh_token"));

    Locale locale = getResources().getConfiguration().locale;
    if (locale.getLanguage().contains("zh")) {
      params.put("lang", "cn");
    } else {
      params.put("lang", "eng");
    }

    OkGo.<String>post(HttpUrlManage.getRefreshTokenUrl())
      .tag(this)
      .params(params)
      .execute(new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
          try {
            JSONObject jsonObject = new JSONObject(response.body());
            if (jsonObject.getInt("code") == 200) {
              Log.i("tttrefresh", "token refreshed");
              JSONObject dataObject = jsonObject.getJSONObject("data");
              // Every key read here must be present. A missing one throws JSONException, values
              // written before it stay saved, and the catch only shows a toast, so the splash
              // stays open with no page started.
              SpUtils.putString(renvitixApp.getContext(), "token", dataObject.getString("token"));
              SpUtils.putBoolean(renvitixApp.getContext(), "user_bind_chesscom", dataObject.getBoolean("bind_chess"));
              SpUtils.putBoolean(renvitixApp.getContext(), "user_bind_lichess", dataObject.getBoolean("bind_lichess"));
              SpUtils.putString(renvitixApp.getContext(), "user_bind_lichess_name", dataObject.getString("lichess_name"));
              SpUtils.putString(renvitixApp.getContext(), "user_bind_chesscom_name", dataObject.getString("chess_name"));

              // Sticky, so a subscriber that registers after this post still receives the event.
              EventBus.getDefault().postSticky(new MessageStringEvent("refreshToken", "refreshTokenSuccess"));

              Intent intent = new Intent(SplashActivity.this, MainAppActivity.class);
              startActivity(intent);
              overridePendingTransition(0, 0);
              finish();



            } else if (jsonObject.getInt("code") == 501) {
              Toast.makeText(SplashActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
              startActivity(new Intent(SplashActivity.this, LoginActivity.class));
              SpUtils.putInt(SplashActivity.this, "user_id", -1);
              finish();
            } else {
              // Any other code shows the server message, and the main page opens after the wait
              // with the stored login kept.
              Toast.makeText(SplashActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
              toNextPage();
            }

          } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onError(Response<String> response) {
          super.onError(response);
          Log.i("error", response.toString());
          // A transport failure doesn't navigate; the dialog decides between retrying and closing.
          showQuitWebDialog();
        }
      });
  }


  private void firstRun() {
    // Defaults to true, so a fresh install counts as a first run; the flag is written false at
    // once, so the three defaults below are written only once.
    boolean firstRun = SpUtils.getBoolean(this, "first_open_app", true);
    if (firstRun) {
      Log.i("firstopen", "tureeee");
      SpUtils.putBoolean(this, "first_open_app", false);

      SpUtils.putBoolean(this, "phyChess_led_on", true);
      SpUtils.putBoolean(this, "phyChess_beep_on", true);
      SpUtils.putBoolean(this, "chess_board_color_orange", true);
    } else {
      Log.i("firstopen", "falseee");
    }

  }


  /**
   * Retry sends the refresh request again and dismisses the dialog; cancel dismisses it and
   * finishes the splash without opening any page.
   */
  private void showQuitWebDialog() {
    DialogInfoHint quitWebInfoHint = new DialogInfoHint(this,
      "Hint", getString(R.string.c_check_network_retry));
    quitWebInfoHint.setOkText("Retry");

    quitWebInfoHint.setClicklistener(new DialogInfoHint.ClickListenerInterface() {
      @Override
      public void doConfirm() {
        httpRefreshToken();
        quitWebInfoHint.dismiss();
      }

      @Override
      public void doCancel() {
        quitWebInfoHint.dismiss();
        finish();
      }
    });
    quitWebInfoHint.show();
  }
}
