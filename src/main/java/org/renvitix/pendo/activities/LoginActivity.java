/*
 * Runs the sign-in screen. onCreate sets the layout, binds the view fields through ButterKnife and
 * registers this activity as click listener for the back, confirm, register and forgot-password
 * views. onClick routes each click. The confirm path reads both fields, stops at the first failed
 * check with a toast, and only then calls httpLogin. httpLogin posts a form through OkGo. Its
 * callback either saves the returned account to SpUtils and replaces this screen with
 * MainAppActivity, or shows the server's info text. A network failure shows a retry toast.
 */
package org.renvitix.pendo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.Locale;

import org.renvitix.pendo.MainAppActivity;
import org.renvitix.pendo.R;
import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.global.renvitixApp;
import org.renvitix.pendo.http.HttpUrlManage;
import org.renvitix.pendo.tools.DataUtils;
import org.renvitix.pendo.tools.SHA256Encrypt;
import org.renvitix.pendo.tools.SpUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面. Checks the fields locally, posts email and hashed password, and on code 200 stores the
 * account (id, tokens, name, email, chess.com / lichess bindings) and opens the main page.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

  @BindView(R.id.loginBack_iv)
  ImageView loginBack_iv;
  @BindView(R.id.loginEmail_et)
  EditText loginEmail_et;
  @BindView(R.id.loginPwd_et)
  EditText loginPwd_et;
  @BindView(R.id.loginConfirm_btn)
  Button loginConfirm_btn;
  @BindView(R.id.loginRegister_tv)
  TextView loginRegister_tv;
  @BindView(R.id.loginForgetPwd_tv)
  TextView loginForgetPwd_tv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    // Must follow setContentView, because binding looks up the layout's views; initView then
    // relies on these fields being non-null.
    ButterKnife.bind(this);
    initView();
  }

  private void initView() {
    ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
    loginBack_iv.setOnClickListener(this);
    loginConfirm_btn.setOnClickListener(this);
    loginRegister_tv.setOnClickListener(this);
    loginForgetPwd_tv.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.loginBack_iv:
        // Back only closes this screen, while register and forgot-password open new screens on top
        // of it and leave this one in the back stack.
        finish();
        break;
      case R.id.loginRegister_tv:
        startActivity(new Intent(this, RegisterActivity.class));
        break;
      case R.id.loginForgetPwd_tv:
        startActivity(new Intent(this, ForgetPwdActivity.class));
        break;
      case R.id.loginConfirm_btn:
        // Same checks and order as RegisterActivity; the first failing one shows its message.
        String email = loginEmail_et.getText().toString().trim();
        // Both values are trimmed, so a password of only spaces counts as empty and surrounding
        // spaces never reach the hash.
        String userPw = loginPwd_et.getText().toString().trim();
        if (email.equals("")) {
          Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
          break;
        }
        if (userPw.equals("")) {
          Toast.makeText(this, getString(R.string.enter_pwd), Toast.LENGTH_SHORT).show();
          break;
        }
        if (!DataUtils.validVaule(email, 1)) {
          Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
          break;
        }
        // Length is counted after trimming: "  abc12 " becomes "abc12", 5 characters, and is
        // rejected.
        if (userPw.length() < 6) {
          Toast.makeText(this, getString(R.string.pwd_length_6), Toast.LENGTH_SHORT).show();
          break;
        }
        httpLogin(email, userPw);
        break;
    }
  }

  private void httpLogin(String email, String userPw) {
    HttpParams params = new HttpParams();
    params.put("email", email);
    // The password is sent through SHA256Encrypt.bin2hex, not as typed.
    params.put("password", SHA256Encrypt.bin2hex(userPw));
    Locale locale = getResources().getConfiguration().locale;
    // Any locale whose language code contains "zh" sends lang=cn; every other language sends eng.
    if (locale.getLanguage().contains("zh")) {
      params.put("lang", "cn");
    } else {
      params.put("lang", "eng");
    }
    OkGo.<String>post(HttpUrlManage.getLoginUrl())
      .tag(this)
      .params(params)
      .execute(new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
          try {
            JSONObject jsonObject = new JSONObject(response.body());
            Log.i("onSuccess", response.toString() + "---");
            // Only code 200 counts as success; any other code shows the body's info string and
            // keeps the user on this screen.
            if (jsonObject.getInt("code") == 200) {
              // 保存用户信息
              JSONObject dataObject = jsonObject.getJSONObject("data");
              // The writes run in order, so if a key such as bind_chess is missing, getBoolean
              // throws after the earlier values are already saved, and no navigation happens.
              SpUtils.putInt(LoginActivity.this, Constant.USER_ID, dataObject.getInt("user_id"));
              SpUtils.putString(LoginActivity.this, Constant.USER_TOKEN, dataObject.getString("token"));
              SpUtils.putString(LoginActivity.this, Constant.USER_REFRESHTOKEN, dataObject.getString("refresh_token"));
              SpUtils.putString(LoginActivity.this, Constant.USER_NAME, dataObject.getString("username"));
              SpUtils.putString(LoginActivity.this, Constant.USER_EMAIL, dataObject.getString("email"));
              SpUtils.putBoolean(LoginActivity.this, Constant.USER_BIND_CHESSCOM, dataObject.getBoolean("bind_chess"));
              SpUtils.putBoolean(LoginActivity.this, Constant.USER_BIND_LICHESS, dataObject.getBoolean("bind_lichess"));
              SpUtils.putString(LoginActivity.this, Constant.USER_CHESSCOM_NAME, dataObject.getString("chess_name"));
              SpUtils.putString(LoginActivity.this, Constant.USER_BIND_LICHESS_NAME, dataObject.getString("lichess_name"));

              startActivity(new Intent(LoginActivity.this, MainAppActivity.class));
              // Finishing removes the login screen, so Back from the main page does not return
              // here.
              finish();
            } else {
              Toast.makeText(LoginActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
            }
          } catch (JSONException e) {
            // A body that is not JSON, or that lacks code, data or info, ends here with only a
            // stack trace and no toast.
            e.printStackTrace();
          }
        }

        @Override
        public void onError(Response<String> response) {
          super.onError(response);
          // The toast uses the application context rather than the activity.
          Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
        }
      });
  }
}
