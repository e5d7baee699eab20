/*
 * Shows the page named by the "webUrl" extra below a title bar whose text comes from the "title"
 * extra. ButterKnife.bind must run right after setContentView so the three bound view fields are
 * set before onCreate uses them. initWeb then keeps every link inside the same WebView and loads
 * the page.
 */
package org.renvitix.pendo.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import org.renvitix.pendo.R;

public class WebInfoActivity extends AppCompatActivity {

    @BindView(R.id.webInfo_back_iv)
    ImageView webInfo_back_iv;
    @BindView(R.id.webInfo_title_tv)
    TextView webInfo_title_tv;
    @BindView(R.id.webInfo_wbv)
    WebView webInfo_wbv;
    private String webUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_info);
        // Until this call the annotated view fields are null; the listener, title and initWeb
        // below all depend on them.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        webInfo_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webInfo_title_tv.setText(getIntent().getStringExtra("title"));
        initWeb();
    }
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initWeb() {
        webInfo_wbv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps link clicks inside the
                // WebView instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // 获取webview设置属性
        WebSettings webSettings = webInfo_wbv.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕大小
        webSettings.setJavaScriptEnabled(true);// 开启javscript
        webInfo_wbv.loadUrl(getIntent().getStringExtra("webUrl"));
    }

}
