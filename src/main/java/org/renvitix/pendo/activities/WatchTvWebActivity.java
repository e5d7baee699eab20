/*
 * Shows the page named by the "webUrl" extra in a WebView, with a loading dialog that stays up
 * until the page's resource loads signal it can go. onCreate tints the status bar, shows the
 * dialog and calls initWeb, which sets up and loads the WebView and attaches a client that checks
 * each loaded resource URL to either dismiss the dialog or close the activity. The back key walks
 * the WebView's history before leaving. onDestroy destroys the WebView and, on API 21 and up,
 * clears every cookie through synCookies.
 */
package org.renvitix.pendo.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.v3.WaitDialog;

import org.renvitix.pendo.R;

public class WatchTvWebActivity extends AppCompatActivity {

    private WebView watchtv_web;
    private boolean authSuccess = false ;
    private WaitDialog waitDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_tv_web);
        ImmersionBar.with(this).statusBarColor(getIntent().getIntExtra("statBarcolor",R.color.lichessStateBar_color)).autoDarkModeEnable(true).init();
        // The dialog is shown and dismissed through WaitDialog's static methods, so the client
        // callbacks, onReceivedError and onBackPressed can all hide it without holding a
        // reference.
        WaitDialog.show(this,getString(R.string.loading));
        initWeb();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cookies are cleared only on API 21 and up, which matches the API level synCookies is
        // marked as needing.
        watchtv_web.destroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // synCookies ignores the url argument and removes cookies for every site, so the empty
            // string has no effect.
            synCookies(this, "");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initWeb(){
        watchtv_web = findViewById(R.id.watchtv_web);
        WebSettings webSettings = watchtv_web.getSettings();
        // Caching is off, so each visit fetches fresh content; DOM storage and JavaScript are
        // turned on for script-driven pages, and wide viewport plus overview mode fit the page
        // width to the screen.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        watchtv_web.loadUrl(getIntent().getStringExtra("webUrl"));
        watchtv_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.e("ttturl",url);
                // Resource checks run only while authSuccess is false; it starts false, so every
                // load is checked.
                if (!authSuccess) {
                    // When a loaded resource URL contains the fixed background image address,
                    // finish() ends the activity and returns to the previous screen; any other URL
                    // is only logged.
                    if (url.indexOf("https://api.vendor.example/static/img/m_background.png") != -1) {
                        Log.e("ttturl","contain---"+url);
                        finish();
                    }else{
                        Log.e("ttturl","not contain");
                    }
                    // Either marker URL shows that the page has loaded far enough to hide the
                    // loading dialog.
                    if (url.indexOf("lichess1") != -1) {
                        WaitDialog.dismiss();
                    }
                    if(url.contains("https://www.chess.com/puzzles/rated")){
                        WaitDialog.dismiss();
                    }
                }
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any resource error hides the dialog, including one for a subresource rather than
                // the main page, so it does not stay up after a failed load.
                WaitDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back navigates inside it; once on the first page the key
        // falls through to the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && watchtv_web.canGoBack()) {
            watchtv_web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onBackPressed() {
        // The dialog may still be showing if no marker URL loaded, so leaving by back also hides
        // it.
        super.onBackPressed();
        WaitDialog.dismiss();
    }
}
