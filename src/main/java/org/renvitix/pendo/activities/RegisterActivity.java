/*
 * Sign-up screen that collects email, user name, password and a verification code, then posts them
 * with the id of an image captcha to a register endpoint. A captcha is fetched once the view is
 * set up and again whenever its image is tapped. Its id is kept in captchaId and sent with the
 * registration, and every register outcome (success, rejection, unparseable body or network error)
 * fetches a new one. The get-code text only runs a 120-second countdown after a debounce and an
 * email check. onDestroy cancels the countdown and every request tagged with the activity.
 */
package org.renvitix.pendo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.Calendar;
import java.util.Locale;

import org.renvitix.pendo.R;
import org.renvitix.pendo.global.renvitixApp;
import org.renvitix.pendo.http.HttpUrlManage;
import org.renvitix.pendo.tools.DataUtils;
import org.renvitix.pendo.tools.SHA256Encrypt;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {


  @BindView(R.id.registerConfirm_btn)
  Button registerConfirm_btn;
  @BindView(R.id.registerGetVerify_tv)
  TextView registerGetVerify_tv;
  @BindView(R.id.registerVerify_et)
  EditText registerVerify_et;
  @BindView(R.id.registerPwd_et)
  EditText registerPwd_et;
  @BindView(R.id.registerEmail_et)
  EditText registerEmail_et;
  @BindView(R.id.signupBack_iv)
  ImageView signupBack_iv;
  @BindView(R.id.registerUserName_et)
  EditText registerUserName_et;
  @BindView(R.id.privacy_ll)
  LinearLayout privacy_ll;
  @BindView(R.id.codeImg_iv)
  ImageView codeImg_iv;

  /**
   * Made anew on each accepted get-code click; cancelled and cleared in onDestroy.
   */
  private CountDownTimer countDownTimer;

  /**
   * Milliseconds that must pass between accepted get-code clicks.
   */
  public static final int MIN_CLICK_DELAY_TIME = 3000;
  /**
   * Starts at 0, so the first click is always accepted.
   */
  private long lastClickTime = 0;

  /**
   * Replaced by each successful captcha fetch and sent unchanged as captchaId with the
   * registration.
   */
  private String captchaId = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    // Binding must come before initView, which sets listeners on the bound fields.
    ButterKnife.bind(this);
    initView();
  }

  private void initView() {
    ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
    signupBack_iv.setOnClickListener(this);
    registerGetVerify_tv.setOnClickListener(this);
    registerConfirm_btn.setOnClickListener(this);
    privacy_ll.setOnClickListener(this);
    codeImg_iv.setOnClickListener(this);
    httpGetVerify();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.signupBack_iv:
        finish();
        break;
      case R.id.registerGetVerify_tv:
        // A click counts only when more than 3000 ms have passed since the last accepted one:
        // clicks at 10000 and 12500 ms are 2500 apart, so the second is ignored. lastClickTime is
        // updated before the email checks, so a click rejected for a bad email still blocks the
        // next 3 s.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
          lastClickTime = currentTime;
          String email = registerEmail_et.getText().toString().trim();
          if (email.equals("")) {
            Toast.makeText(this, R.string.enter_email, Toast.LENGTH_SHORT).show();
            break;
          }
          if (!DataUtils.validVaule(email, 1)) {
            Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            registerGetVerify_tv.setClickable(true);
            break;
          } else {

            // Counts down 120 s in 1 s ticks. onTick shows whole seconds left (119400 ms gives
            // "119s"), and onFinish restores the label and clickability.
            countDownTimer = new CountDownTimer(120 * 1000, 1000) {
              @Override
              public void onTick(long millisUntilFinished) {
                registerGetVerify_tv.setText((millisUntilFinished / 1000) + "s");
              }

              @Override
              public void onFinish() {
                registerGetVerify_tv.setClickable(true);
                registerGetVerify_tv.setText(getString(R.string.get_code));
              }
            };
            // Made unclickable for the countdown so repeat taps don't start a second timer.
            registerGetVerify_tv.setClickable(false);
            countDownTimer.start();


          }
        }
        break;
      case R.id.registerConfirm_btn:
        // Fields are trimmed, then checked in this order: empty email, name, password and code,
        // then email format, then password length; the first failure shows its message and stops.
        // A password of "abc12" has 5 characters and is refused, and surrounding spaces don't
        // count because trimming comes first.
        String email = registerEmail_et.getText().toString().trim();
        String userPw = registerPwd_et.getText().toString().trim();
        String userName = registerUserName_et.getText().toString().trim();
        String verify = registerVerify_et.getText().toString().trim();
        if (email.equals("")) {
          Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
          break;
        }
        if (userName.equals("")) {
          Toast.makeText(this, getString(R.string.enter_user_name), Toast.LENGTH_SHORT).show();
          break;
        }
        if (userPw.equals("")) {
          Toast.makeText(this, getString(R.string.enter_pwd), Toast.LENGTH_SHORT).show();
          break;
        }
        if (verify.equals("")) {
          Toast.makeText(this, R.string.input_code, Toast.LENGTH_SHORT).show();
          break;
        }
        if (!DataUtils.validVaule(email, 1)) {
          Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
          break;
        }
        if (userPw.length() < 6) {
          Toast.makeText(this, getString(R.string.pwd_length_6), Toast.LENGTH_SHORT).show();

          break;
        }

        httpRegister(email, userName, userPw, verify);

        break;
      case R.id.privacy_ll:
        // Opens the terms page in WebInfoActivity, passing the title and address as extras.
        Intent intent = new Intent(this, WebInfoActivity.class);
        intent.putExtra("title", "Terms");
        intent.putExtra("webUrl", "https://api.boardmaker.example/static/terms.html");
        startActivity(intent);
        break;

      case R.id.codeImg_iv:

        // Tapping the captcha image fetches a new image and id.
        httpGetVerify();

        break;
    }
  }


  /**
   * Posts the registration, with the password sent only as SHA256Encrypt.bin2hex of the trimmed
   * text. A locale language containing "zh" sends lang "cn" and any other sends "eng". On code 200
   * the login screen opens and this one finishes.
   */
  private void httpRegister(String email, String userName, String userPw, String verify) {
    HttpParams params = new HttpParams();
    params.put("email", email);
    params.put("username", userName);
    params.put("password", SHA256Encrypt.bin2hex(userPw));
    params.put("code", verify);
    params.put("captchaId", captchaId);
    Locale locale = getResources().getConfiguration().locale;
    if (locale.getLanguage().contains("zh")) {
      params.put("lang", "cn");
    } else {
      params.put("lang", "eng");
    }
    // Tagged with the activity so onDestroy can cancel it with cancelTag.
    OkGo.<String>post(HttpUrlManage.getRegisterImgUrl())
      .tag(this)
      .params(params)
      .execute(new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
          try {
            JSONObject jsonObject = new JSONObject(response.body());
            // Only code 200 counts as success; any other code shows the server's "info" text. A
            // body that isn't JSON, or has no "code", lands in the catch and is taken as a failed
            // request.
            if (jsonObject.getInt("code") == 200) {
              Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
              Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
              startActivity(intent);
              finish();
            } else {
              Toast.makeText(RegisterActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
            }

            // the captcha is single-use, so fetch a new one
            httpGetVerify();

          } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
            httpGetVerify();
          }
        }



        @Override
        public void onError(Response<String> response) {
          super.onError(response);
          Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();

          httpGetVerify();
        }
      });
  }



  /**
   * Fetches a captcha with an empty parameter set. A 200 reply stores the new captchaId and shows
   * the decoded image, while any other code shows the server's info text. A body that fails to
   * parse is only logged, and the previous captcha and id stay in place.
   */
  private void httpGetVerify(){
    HttpParams params = new HttpParams();
    OkGo.<String>post(HttpUrlManage.getRegisterImg())
      .tag(this)
      .params(params)
      .execute(new StringCallback() {
        @Override
        public void onSuccess(Response<String> response) {
          try {
            JSONObject jsonObject = new JSONObject(response.body());
            Log.i("onSuccess", response.toString() + "---");
              if (jsonObject.getInt("code") == 200) {
                registerGetVerify_tv.setClickable(false);

                JSONObject dataObject = jsonObject.getJSONObject("data");
                // The id and the image come from the same reply, so the id sent on register
                // matches the image shown.
                captchaId = dataObject.getString("captchaId");
                String imgBase64 = dataObject.getString("base64");
                codeImg_iv.setImageBitmap(stringToBitmap(imgBase64));

              } else {
                registerGetVerify_tv.setClickable(true);
                Toast.makeText(RegisterActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
              }

          } catch (JSONException e) {
            e.printStackTrace();
          }

        }

        @Override
        public void onError(Response<String> response) {
          super.onError(response);
          Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
          // On network failure the get-code view is made clickable again.
          registerGetVerify_tv.setClickable(true);
        }
      });


  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels any countdown and the tagged requests so their callbacks stop touching views after
    // destroy.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    OkGo.getInstance().cancelTag(this);


  }

  //将base64字符串转换为bitmap对象
  public static Bitmap stringToBitmap(String string) {
    // 将字符串转换成Bitmap类型
    Bitmap bitmap = null;
    // Decodes only the text between the first comma and any next one, as in
    // "data:image/png;base64,AAAA" giving "AAAA". Null input or input with no comma throws, which
    // is caught; the method then returns null, as it also does when the bytes aren't an image.
    try {
      byte[] bitmapArray = Base64.decode(string.split(",")[1], Base64.DEFAULT);
      bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }
}
