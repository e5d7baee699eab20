/*
 * Lets a user reset a forgotten password by email. The get-code tap checks the email and posts it
 * to the verification URL. A 200 answer disables that text view and starts a two-minute countdown,
 * which re-enables it when it ends. The confirm tap checks all four fields and posts the email,
 * processed password and code. A 200 answer opens LoginActivity and closes this screen. Both taps
 * share one lastClickTime, and onDestroy cancels the timer and every request tagged with this
 * activity.
 */
package org.renvitix.pendo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.util.Calendar;
import java.util.Locale;

import org.renvitix.pendo.R;
import org.renvitix.pendo.global.renvitixApp;
import org.renvitix.pendo.http.HttpUrlManage;
import org.renvitix.pendo.tools.DataUtils;
import org.renvitix.pendo.tools.SHA256Encrypt;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are filled in by ForgetPwdActivity_ViewBinding through ButterKnife.bind, so they are
 * null before onCreate binds them.
 */
public class ForgetPwdActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.forgetPwdBack_iv)
    ImageView forgetPwdBack_iv;
    @BindView(R.id.forgetPwdGetVerify_tv)
    TextView forgetPwdGetVerify_tv;
    @BindView(R.id.forgetPwdEmail_et)
    EditText forgetPwdEmail_et;
    @BindView(R.id.forgetPwdVerify_et)
    EditText forgetPwdVerify_et;
    @BindView(R.id.forgetPwdNewPwd_et)
    EditText forgetPwdNewPwd_et;
    @BindView(R.id.forgetPwdConfirmPwd_et)
    EditText forgetPwdConfirmPwd_et;
    @BindView(R.id.forgetPwdConfirm_btn)
    Button forgetPwdConfirm_btn;

    /**
     * Replaced on every accepted get-code tap that passes validation, and started only by a 200
     * answer from httpGetVerify.
     */
    private CountDownTimer countDownTimer;
    private long lastClickTime = 0;   //上次点击的时间
    /**
     * One window shared by both buttons: a tap counts only if more than 3000 ms have passed since
     * the last accepted tap of either button. So confirming within 3 s of requesting a code is
     * silently ignored.
     */
    public static final int MIN_CLICK_DELAY_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_pwd);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        forgetPwdBack_iv.setOnClickListener(this);
        forgetPwdGetVerify_tv.setOnClickListener(this);
        forgetPwdConfirm_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetPwdBack_iv:
                finish();
                break;
            case R.id.forgetPwdGetVerify_tv:
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Example: an accepted tap at 10000 ms, then a tap at 12500 gives 2500, which is
                // not over 3000, so it is ignored; a tap at 13001 passes. Because lastClickTime
                // starts at 0, the first tap always passes.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    // The time is recorded before validation, so a tap that only shows an error
                    // toast still blocks the next 3 s.
                    lastClickTime = currentTime;
                    final String email = forgetPwdEmail_et.getText().toString().trim();
                    if (email.equals("") ) {
                        Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    } else if(!DataUtils.validVaule(email,1)){
                        Toast.makeText(this,getString(R.string.invalid_email),Toast.LENGTH_SHORT).show();
                    }else{
                        // A new timer is made on each accepted request but only started when the
                        // server answers code 200. It runs 120000 ms in 1000 ms ticks, and
                        // millisUntilFinished / 1000 truncates, so 1500 ms left shows "1s".
                        countDownTimer = new CountDownTimer(120000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                forgetPwdGetVerify_tv.setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                forgetPwdGetVerify_tv.setText(getString(R.string.get_code));
                                forgetPwdGetVerify_tv.setEnabled(true);
                            }
                        };
                        // The timer above is only created here, not started; httpGetVerify starts
                        // it after a successful answer.
                        httpGetVerify(email, HttpUrlManage.getForgetPwdVerfiyEmailUrl());
                    }
                }
                break;
            case R.id.forgetPwdConfirm_btn:
                long curTime = Calendar.getInstance().getTimeInMillis();
                if (curTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = curTime;
                    final String email = forgetPwdEmail_et.getText().toString().trim();
                    String userPw = forgetPwdNewPwd_et.getText().toString().trim();
                    String userPwConfirm = forgetPwdConfirmPwd_et.getText().toString().trim();
                    String verify = forgetPwdVerify_et.getText().toString().trim();
                    // Checks run in this order and only the first failure is shown: email empty,
                    // confirmation empty, new password empty, code empty, email format, then
                    // mismatch. Both passwords are trimmed, so surrounding spaces are dropped
                    // before comparing and sending.
                    if (email.equals("") ) {
                        Toast.makeText(this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    } else if (userPwConfirm.equals("")) {
                        Toast.makeText(this, getString(R.string.password_confirmation), Toast.LENGTH_SHORT).show();
                    } else if (userPw.equals("")) {
                        Toast.makeText(this, getString(R.string.new_password), Toast.LENGTH_SHORT).show();
                    } else if (verify.equals("")) {
                        Toast.makeText(this, getString(R.string.input_code), Toast.LENGTH_SHORT).show();
                    } else if(!DataUtils.validVaule(email,1)){
                        Toast.makeText(this,getString(R.string.invalid_email),Toast.LENGTH_SHORT).show();
                    } else if(!userPw.equals(userPwConfirm)){
                        Toast.makeText(this,getString(R.string.pwd_not_match),Toast.LENGTH_SHORT).show();
                    }else{
                        httpResetPwd(email, userPw,verify);
                    }
                }
                break;
        }
    }

    /**
     * Posts email, password and code to the reset URL. The password is sent as the result of
     * SHA256Encrypt.bin2hex, not as typed.
     */
    private void httpResetPwd(String email, String userPw,String verify) {
        HttpParams params = new HttpParams();
        params.put("email",email);
        params.put("password", SHA256Encrypt.bin2hex(userPw));
        params.put("code",verify);

        Locale locale = getResources().getConfiguration().locale;
        // Any language code containing "zh" sends "cn"; every other language, such as "en" or
        // "fr", sends "eng".
        if (locale.getLanguage().contains("zh")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "eng");
        }

        OkGo.<String>post(HttpUrlManage.getResetPasswordUrl())
                .params(params)
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("onSuccess", response.toString() + "---");
                try {
                    JSONObject js = new JSONObject(response.body());
                    // Only code 200 counts as success. Any other code shows the server's "info"
                    // text. A body that is not JSON, or lacks "code" or "info", throws
                    // JSONException, which is only printed, so the user sees nothing.
                    if (js.getInt("code") == 200) {
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        Toast.makeText(ForgetPwdActivity.this, js.getString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // The application context is used for the toast, not this activity.
                Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the email and language to the given URL. On a 200 answer it disables the get-code view
     * and starts the countdown built in onClick, which must exist before this callback runs.
     */
    private void httpGetVerify(String email, String httpUrl) {
        //请求网络发送验证码
        HttpParams params = new HttpParams();
        params.put("email", email);
        Locale locale = getResources().getConfiguration().locale;
        if (locale.getLanguage().contains("zh")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "eng");
        }

        OkGo.<String>post(httpUrl)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            Log.i("onSuccess", response.toString() + "---");
                            if (json.getInt("code") == 200) {
                                Toast.makeText(ForgetPwdActivity.this, getString(R.string.code_sent), Toast.LENGTH_SHORT).show();
                                // Disabling the view until onFinish stops repeat code requests
                                // during the 120 s countdown.
                                forgetPwdGetVerify_tv.setEnabled(false);
                                countDownTimer.start();
                            } else {
                                Toast.makeText(ForgetPwdActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
                                // The view is never disabled before the request, so this and the
                                // error branch only keep it enabled.
                                forgetPwdGetVerify_tv.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
                        forgetPwdGetVerify_tv.setEnabled(true);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after an accepted get-code tap. Cancelling it stops onTick from
        // writing to the view after the screen is destroyed, and cancelling the tagged requests
        // stops a late answer from starting the timer just cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        OkGo.getInstance().cancelTag(this);
    }
}
