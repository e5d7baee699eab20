/*
 * Lets the user change either their user name or their password, depending on the int "flag" extra
 * in the launching Intent: 1 shows the name panel and 2 shows the password panel. The confirm
 * button checks the input and then posts it with OkGo, adding the stored user_id and token from
 * SpUtils and a language code. On a reply with code 200, a name change saves the new name and
 * closes the screen. A password change opens LoginActivity and calls renvitixApp.clearActivity.
 * Any other reply shows the server's "info" text in a toast.
 */
package org.renvitix.pendo.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.Locale;

import org.renvitix.pendo.R;
import org.renvitix.pendo.global.renvitixApp;
import org.renvitix.pendo.http.HttpUrlManage;
import org.renvitix.pendo.tools.SHA256Encrypt;
import org.renvitix.pendo.tools.SpUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改用户名或更改密码页面的管理Activity
 */
public class ChangeUserInfoActivity extends AppCompatActivity {

    @BindView(R.id.changeUserInfoTitle_tv)
    TextView changeUserInfoTitle_tv;
    @BindView(R.id.changeUserInfoConfirm_btn)
    Button changeUserInfoConfirm_btn;
    @BindView(R.id.changePwd_ll)
    LinearLayout changePwd_ll;
    @BindView(R.id.changeUserName_ll)
    LinearLayout changeUserName_ll;
    @BindView(R.id.newUserName_et)
    EditText newUserName_et;
    @BindView(R.id.oldPwd_et)
    EditText oldPwd_et;
    @BindView(R.id.newPwd_et)
    EditText newPwd_et;
    @BindView(R.id.newPwdConfirm_et)
    EditText newPwdConfirm_et;

    /**
     * Any value other than 1 or 2, including the default -1 when the extra is missing, leaves both
     * panels as the layout declares them and makes the confirm button ignore clicks.
     */
    private int flag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_info);
        // Must come after setContentView, because binding looks the views up in the layout that is
        // already set.
        ButterKnife.bind(this);

        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        // Registering here puts this screen among the activities that renvitixApp.clearActivity
        // acts on after a password change.
        renvitixApp.addActivity(this);

        // If the launching Intent has no "title" extra, this passes null and the title shows no
        // text.
        changeUserInfoTitle_tv.setText(getIntent().getStringExtra("title"));

        flag = getIntent().getIntExtra("flag", -1);
        // 根据不同的请求 显示相应的内容
        if (flag == 1) {
            changeUserName_ll.setVisibility(View.VISIBLE);
            changePwd_ll.setVisibility(View.GONE);
        } else if (flag == 2) {
            changeUserName_ll.setVisibility(View.GONE);
            changePwd_ll.setVisibility(View.VISIBLE);
        }

        changeUserInfoConfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag == 1) {
                    // Input is trimmed, so a name made only of spaces is treated as empty; in that
                    // case no request is sent and no toast is shown.
                    final String username = newUserName_et.getText().toString().trim();

                    if (!username.equals("")) {
                        httpChangeUserInfo(username);
                    }
                }else if(flag == 2){
                    String oldPwd = oldPwd_et.getText().toString().trim();
                    String newPwd = newPwd_et.getText().toString().trim();
                    String newPwdConfirm = newPwdConfirm_et.getText().toString().trim();

                    // Only the first failed check shows a toast. For example, old "x" with new
                    // "abc" and confirm "abc" passes the empty and match checks but stops at
                    // length, because 3 is less than 6.
                    if (oldPwd.equals("")){
                        Toast.makeText(ChangeUserInfoActivity.this,R.string.enter_current_pwd, Toast.LENGTH_SHORT).show();
                    }else if (newPwd.equals("")){
                        Toast.makeText(ChangeUserInfoActivity.this,R.string.enter_new_pwd, Toast.LENGTH_SHORT).show();
                    }else if (newPwdConfirm.equals("")){
                        Toast.makeText(ChangeUserInfoActivity.this,R.string.enter_new_pwd_again, Toast.LENGTH_SHORT).show();
                    }else if (!newPwd.equals(newPwdConfirm)){
                        Toast.makeText(ChangeUserInfoActivity.this,R.string.pwd_not_match, Toast.LENGTH_SHORT).show();
                    }else if (newPwd.length() < 6){
                        Toast.makeText(ChangeUserInfoActivity.this,R.string.pwd_length_6, Toast.LENGTH_SHORT).show();
                    }else{
                        httpChangeuserPwd(oldPwd,newPwd);
                    }
                }
            }
        });

        findViewById(R.id.changeUserInfoBack_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeUserInfoActivity.this.finish();
            }
        });
    }

    /**
     * 更改密码的网络接口
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    private void httpChangeuserPwd(String oldPwd, String newPwd) {
        HttpParams params = new HttpParams();
        params.put("user_id", SpUtils.getInt(this,"user_id"));
        // Both passwords are sent as SHA256Encrypt.bin2hex output and never as the typed text; the
        // server has to expect the same encoding.
        params.put("old_password", SHA256Encrypt.bin2hex(oldPwd));
        params.put("password",SHA256Encrypt.bin2hex(newPwd));
        params.put("token", SpUtils.getString(this,"token"));
        Configuration configuration = getResources().getConfiguration();
        Locale locale = configuration.locale;
        // Any language code containing "zh" maps to "cn" and every other code maps to "eng"; for
        // example "en" or "de" becomes "eng".
        if (locale.getLanguage().contains("zh")) {
            params.put("lang","cn");
        }else {
            params.put("lang","eng");
        }
        // Tagging the request with the activity lets pending requests be cancelled through OkGo by
        // that tag.
        OkGo.<String> post(HttpUrlManage.getChangePwdUrl())
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // If the body is not JSON or has no integer "code", the request ends
                            // in the catch with the network-retry toast.
                            JSONObject object = new JSONObject(response.body());
                            // Only a code of exactly 200 counts as success; any other code shows
                            // the server's "info" text instead.
                            if (object.getInt("code") == 200){
                                Log.i("ttt",response.body());
                                Toast.makeText(ChangeUserInfoActivity.this,R.string.change_success, Toast.LENGTH_SHORT).show();
                                // LoginActivity is started before clearActivity is called, so a
                                // screen is already on its way when the registered activities are
                                // cleared.
                                startActivity(new Intent(ChangeUserInfoActivity.this, LoginActivity.class));
                                renvitixApp.clearActivity();
                            }else {
                                // If "info" is missing, getString throws a JSONException, and the
                                // user sees the network-retry toast instead.
                                Toast.makeText(ChangeUserInfoActivity.this,object.getString("info"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This uses the application context instead of the activity, so the
                            // toast does not depend on this screen still being open.
                            Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Transport failures and error responses get the same network-retry
                        // message as a reply that cannot be parsed.
                        Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * 更改用户信息的网络接口
     *
     * @param username 新用户名
     */
    private void httpChangeUserInfo(final String username) {
        // The name is sent as typed after trimming; the only check done on this side is that it is
        // not empty.
        HttpParams params = new HttpParams();
        params.put("user_id", SpUtils.getInt(this,"user_id"));
        params.put("username", username);
        params.put("token", SpUtils.getString(this,"token"));
        Configuration configuration = getResources().getConfiguration();
        Locale locale = configuration.locale;
        if (locale.getLanguage().contains("zh")) {
            params.put("lang","cn");
        }else {
            params.put("lang","eng");
        }
        OkGo.<String>post(HttpUrlManage.getUpdateUserInfoUrl())
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            if (object.getInt("code") == 200) {
                                Log.i("ttt", response.body());
                                Toast.makeText(ChangeUserInfoActivity.this,R.string.change_success, Toast.LENGTH_SHORT).show();
                                // The new name is stored under "user_name" only after the server
                                // confirms the change, so a rejected change leaves the stored name
                                // as it was.
                                SpUtils.putString(ChangeUserInfoActivity.this,"user_name",username);
                                finish();
                            } else {
                                Toast.makeText(ChangeUserInfoActivity.this, object.getString("info"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
