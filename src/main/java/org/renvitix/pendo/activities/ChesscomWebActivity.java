/*
 * Links a live game page in one web view with a local chess.js page in a second web view, and with
 * a physical board that talks through EventBus messages. A one-second timer asks the game page for
 * its FEN, normalizes it and loads it into the local page. The first valid FEN also unlocks moves
 * from the board. Board FEN messages then go to the local page. Any step string it returns is
 * replayed on the game page through goStep. The local page also handles LED checks and check
 * sounds. Bluetooth and network messages update the header icon and status text, and a network
 * recovery reloads the game page.
 */
package org.renvitix.pendo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.renvitix.pendo.R;
import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.tools.FileUtil;
import org.renvitix.pendo.tools.NetChangeReceiver;
import org.renvitix.pendo.tools.SaveLogTools;
import org.renvitix.pendo.view.DialogInfoHint;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own header icons and as the pull-to-refresh listener. It is
 * registered with EventBus from onCreate until onDestroy.
 */
public class ChesscomWebActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.chesscom_refresh)
    SwipeRefreshLayout chesscom_refresh;
    /**
     * Game page: receives the injected chesscom.js and the goStep calls.
     */
    @BindView(R.id.chesscomOnline_Web)
    WebView chesscomOnline_Web;
    /**
     * Platform web view running the local chess.html, which reports LED positions back through the
     * "AndroidWebView" interface.
     */
    @BindView(R.id.chesscomOnline_my_Web)
    android.webkit.WebView chesscomOnline_my_Web;
    @BindView(R.id.chesscomOnlineBack_iv)
    ImageView chesscomOnlineBack_iv;
    @BindView(R.id.chesscomOnlineBle_iv)
    ImageView chesscomOnlineBle_iv;

    @BindView(R.id.chesscom_online_refresh_iv)
    ImageView chesscom_online_refresh_iv;
    @BindView(R.id.chesscomResult_tv)
    TextView chesscomResult_tv;
    /**
     * Drives the one-second FEN poll; both the timer and its task are canceled in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set after a script injection triggered by a resource load and cleared on the next page
     * start, so each page load gets at most one such injection.
     */
    private boolean mInjection;
    /**
     * The server-ok text is shown only while this is true.
     */
    private boolean bleConnect = false;
    /**
     * Last raw poll result, kept so that only changed results are logged.
     */
    private String tmpFen = "";
    /**
     * Last normalized FEN pushed to the local page; repeated polls with the same value do nothing.
     */
    private String tempFenFromChesscom = "";
    /**
     * Stays false until the game page returns its first valid FEN, and nothing here sets it back
     * to false.
     */
    private boolean canMove = false;
    /**
     * Last board FEN sent to playchessscomcb.
     */
    private String standFenTmp="";
    private long tmpTime;
    /**
     * Last board FEN that started an in-check query.
     */
    private String tempFen = "";
    private String chessjsFen = "";
    /**
     * Last chess.js FEN for which in_check was asked.
     */
    private String chessjsFenTmp = "";
    /**
     * Last step replayed on the game page; both step callbacks share it, so the same step is never
     * sent twice in a row.
     */
    private String tmpStep = "";
    private boolean isRefresh = false;
    private NetChangeReceiver netBroadcastReceiver;
    /**
     * Goes false when the network is lost, so the next connected status triggers exactly one
     * reload.
     */
    private boolean networkChange=true;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chesscom_web);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registering before the post puts this subscriber in place first; being sticky, it also
        // gets the latest sticky FenMessageEvent when it registers.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new FenMessageEvent("phyChessStatus"));
        initView();
        initMyWeb();
        initWeb();
        checkNet();

        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                Log.i("lllll111", "上班ding...");
                // The task runs on the timer thread, but web view calls must run on the UI thread.
                ChesscomWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chesscomOnline_Web.evaluateJavascript("javascript:window.fen()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String fen) {
                                if (!fen.equals(tmpFen)) {
                                    SaveLogTools.string2File("chesscomLog:  " + fen + "注入获取的fen， " + SaveLogTools.getCurrentTimeYMDHMS() + "\n");
                                    tmpFen = fen;
                                }
                                // "false" and "null" mean the page has no position to report.
                                if (!fen.equals("false")&&!fen.equals("null")) {
                                    // Field index 2 is the castling field, which is forced to
                                    // KQkq. For example, "r3k2r/8/8/8/8/8/8/R3K2R w Kq - 0 1"
                                    // becomes "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1 ".
                                    String tempS[] = fen.split(" ");
                                    tempS[2] = "KQkq";
                                    String targetS = "";
                                    // Each token is followed by a space, so the result ends in a
                                    // trailing space.
                                    for (int i = 0; i < tempS.length; i++) {
                                        targetS = targetS + tempS[i] + " ";
                                    }
                                    if (!tempFenFromChesscom.equals(targetS)) {
                                        canMove = true;
                                        tempFenFromChesscom = targetS;
                                        // targetS is inserted without added quotes. Any quotes it
                                        // has come from the evaluated result itself.
                                        chesscomOnline_my_Web.evaluateJavascript("javascript:chesscomloadfenTochessjs(" + targetS + ")", new android.webkit.ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                Log.i("tttimer", value + "---chess js return");
                                            }
                                        });
                                        if (bleConnect) {
                                            chesscomResult_tv.setTextColor(getResources().getColor(R.color.myblue));
                                            chesscomResult_tv.setText(R.string.chesscom_server_ok);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
        // The first run is immediate, then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initMyWeb() {
        WebSettings myWebSetting = chesscomOnline_my_Web.getSettings();
        myWebSetting.setJavaScriptEnabled(true);
        myWebSetting.setDomStorageEnabled(true);
        myWebSetting.setUseWideViewPort(true);
        myWebSetting.setLoadWithOverviewMode(true);
        myWebSetting.setJavaScriptEnabled(true);
        // Lets chess.html, loaded from a file URL, read other local files.
        myWebSetting.setAllowFileAccessFromFileURLs(true);
        chesscomOnline_my_Web.loadUrl("file:///android_asset/chess.html");
        // This setting is static, so it applies to every platform web view in the process.
        chesscomOnline_my_Web.setWebContentsDebuggingEnabled(true);
        // chess.html calls showInfoFromJs through this name.
        chesscomOnline_my_Web.addJavascriptInterface(new JsInterface(ChesscomWebActivity.this), "AndroidWebView");
    }

    /**
     * 实现回调方法
     */
    @Subscribe(priority = 2, sticky = true, threadMode = ThreadMode.POSTING)
    public void onMessageEventPost(FenMessageEvent data) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages other than these three are ignored.
                switch (data.getMsg().toString()) {
                    case "bledisconnect":
                        chesscomOnlineBle_iv.setImageResource(R.drawable.bluetoot_not_connect);
                        bleConnect = false;
                        break;
                    case "appbleservice":
                        if (data.isBleConnectStatus()) {
                            chesscomOnlineBle_iv.setImageResource(R.drawable.main_ble_icon);
                            bleConnect = true;
                        } else {
                            chesscomOnlineBle_iv.setImageResource(R.drawable.bluetoot_not_connect);
                            bleConnect = false;
                        }
                        SaveLogTools.string2File("chesscomLog:  " + data.isBleConnectStatus() + "---bluetooth connect state， " + SaveLogTools.getCurrentTimeYMDHMS() + "\n");
                        break;
                    // A board FEN drives three separate steps: forwarding a move, checking the
                    // LEDs and testing for check.
                    case "phychessFen":
                        String chessFen = data.getPhychessFen();
                        if (!chessFen.equals(standFenTmp)) {
                            SaveLogTools.string2File("chesscomLog:  " + data.getPhychessFen() + " " + SaveLogTools.getCurrentTimeYMDHMS() + "\n");
                        }
                        // Before the game page has reported a position, board moves are not
                        // forwarded, but the LED check below still runs.
                        if (canMove) {
                            if(!standFenTmp.equals(chessFen)){
                                standFenTmp = chessFen;
                                // playchessscomcb returns either "null" or a step. A step is
                                // passed unchanged to goStep on the game page.
                                chesscomOnline_my_Web.evaluateJavascript("javascript:playchessscomcb('" + standFenTmp + "')", new android.webkit.ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if (!value.equals("null") && !value.equals(tmpStep)) {
                                            chesscomOnline_Web.loadUrl("javascript:window.goStep(" + value + ")");
                                            tmpStep = value;
                                            Log.i("step", value + "----");
                                        }

                                    }
                                });
                            }
                        }
                        // Runs on every board FEN, including repeats and those sent before canMove
                        // is set. A step it returns goes through the same tmpStep check.
                        chesscomOnline_my_Web.evaluateJavascript("javascript:checkLed('" + chessFen + "')", new android.webkit.ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (!value.equals("null") && !value.equals(tmpStep)) {
                                    chesscomOnline_Web.loadUrl("javascript:window.goStep(" + value + ")");
                                    tmpStep = value;
                                    Log.i("step", value + "----");
                                }

                            }
                        });
                        // Check testing happens only when the board FEN changes and moves are
                        // allowed.
                        if (!tempFen.equals(chessFen)) {
                            tempFen = chessFen;
                            if (canMove) {
                                chesscomOnline_my_Web.evaluateJavascript("javascript:chessjs.fen()", new android.webkit.ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String fen) {
                                        Log.i("chessjs.fen()", fen + "---chessjsFenTmp---" + chessjsFenTmp);
                                        // in_check is asked once per new chess.js position, so a
                                        // check posts checkMusic only once for that position.
                                        if (!fen.equals(chessjsFenTmp)) {
                                            chessjsFenTmp = fen;
                                            chesscomOnline_my_Web.evaluateJavascript("javascript:chessjs.in_check()", new android.webkit.ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    if (value.equals("true")) {
                                                        EventBus.getDefault().post(new FenMessageEvent("checkMusic"));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so it no longer calls the web views once they are destroyed.
        timerTask.cancel();
        timer.cancel();
        chesscomOnline_Web.destroy();
        chesscomOnline_my_Web.destroy();
        // Registered only from API 24 on, in checkNet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unregisterReceiver(netBroadcastReceiver);
        }
        // Unregistering last means no further FenMessageEvent reaches this instance.
        EventBus.getDefault().unregister(this);
    }


    private void initView() {
        chesscomOnlineBack_iv.setOnClickListener(this);
        chesscomOnlineBle_iv.setOnClickListener(this);
        chesscom_refresh.setOnRefreshListener(this);
        chesscom_online_refresh_iv.setOnClickListener(this);
    }

    @SuppressLint("JavascriptInterface")
    private void initWeb() {
        com.tencent.smtt.sdk.WebSettings webSettings = chesscomOnline_Web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Gives the game page the same interface object under the name "android".
        chesscomOnline_Web.addJavascriptInterface(new JsInterface(ChesscomWebActivity.this), "android");

        chesscomOnline_Web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loads every link in the same view, so navigation stays inside the activity.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Clearing the flag lets the first .js or .css resource of the new page trigger
                // injection again.
                if (mInjection) {
                    mInjection = false;
                }
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                if (mInjection) {
                    return;
                }
                // Injects as soon as the page starts pulling scripts or styles; onPageFinished
                // injects a second time once loading ends.
                if (url.endsWith(".js") || url.endsWith(".css")) {
                    //读取本地js文件的注入
                    onJsLocal();
                    mInjection = true;
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                onJsLocal();
            }
        });

        // Opens the login page, which returns to online play afterwards.
        chesscomOnline_Web.loadUrl("https://www.chess.com/login_and_go?returnUrl=https%3A%2F%2Fwww.chess.com%2Fplay%2Fonline");
    }

    @SuppressLint("ObsoleteSdkInt")
    public void onJsLocal() {
        // Re-reads chesscom.js from FileUtil.filePath on each call. If the read fails, an empty
        // script is evaluated.
        StringBuilder builder = new StringBuilder(getJSFromLocal(this, FileUtil.filePath + "chesscom.js"));
        chesscomOnline_Web.evaluateJavascript(builder.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.i("onReceiveValue", value);

            }
        });

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chesscomOnlineBack_iv:
                // Asks for the LEDs to be turned off before offering to quit.
                EventBus.getDefault().post(new FenMessageEvent("ledOFF"));
                showQuitWebDialog();
                break;
            case R.id.chesscomOnlineBle_iv:
                startActivity(new Intent(this, BlechessActivity.class));
                break;
            case R.id.chesscom_online_refresh_iv:
                // Moves the spinner into view, since refreshing was started by the icon rather
                // than by a pull.
                chesscom_refresh.setProgressViewOffset(false, 0, 100);
                chesscom_refresh.setRefreshing(true);
                chesscomOnline_Web.reload();
                // The spinner is hidden after 2000 ms, whether or not the reload has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chesscom_refresh.setRefreshing(false);
                    }
                }, 2000);
                break;

        }
    }

    private void showQuitWebDialog() {
        DialogInfoHint quitWebInfoHint = new DialogInfoHint(ChesscomWebActivity.this, getString(R.string.quit), getString(R.string.sure_quit));
        quitWebInfoHint.setClicklistener(new DialogInfoHint.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Confirming finishes the activity; canceling only closes the dialog.
                ChesscomWebActivity.this.finish();
                quitWebInfoHint.dismiss();
            }

            @Override
            public void doCancel() {
                quitWebInfoHint.dismiss();
            }
        });
        quitWebInfoHint.show();
    }

    @Override
    public void onRefresh() {
        // The flag is set and cleared within this one call, and the spinner stops right after the
        // reload starts.
        if (!isRefresh) {
            isRefresh = true;
            chesscomOnline_Web.reload();
            chesscom_refresh.setRefreshing(false);
            isRefresh = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through the game page's history. Only at its start does back show
            // the quit dialog, and in that case the key is reported as not handled.
            if (chesscomOnline_Web.canGoBack()) {
                chesscomOnline_Web.goBack();
                return true;
            } else {
                showQuitWebDialog();
            }
        }
        return false;
    }

    /**
     * 读取本地文件内容
     */
    public static String getJSFromLocal(Context context, String jsName) {
        // Reads the whole file at path jsName in 2 KB chunks and decodes it with the platform
        // default charset. It returns "" if opening or reading fails.
        File file = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        String inputStr = "";
        try {
            file = new File(jsName);
            inputStream = new FileInputStream(file);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[2 * 1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inputStr = new String(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failed close does not skip the other.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return inputStr;
    }

    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void showInfoFromJs(byte[] posiiton) {

            // Passes the page's position bytes on as an "ledPosition" message.
            EventBus.getDefault().post(new FenMessageEvent("ledPosition", posiiton));
        }
    }
    private void checkNet() {
        netBroadcastReceiver = new NetChangeReceiver();
        netBroadcastReceiver.setNetChangeListener(new NetChangeReceiver.NetChangeListener() {
            @Override
            public void onChangeListener(int status) {
                Log.i("tttzzz", status + "----");
                // Any status other than Wi-Fi or mobile counts as a lost network.
                if(status!=NetChangeReceiver.NETWORK_WIFI&&status!=NetChangeReceiver.NETWORK_MOBILE){
                    chesscomResult_tv.setText(getString(R.string.network_unstable));
                    chesscomResult_tv.setTextColor(getResources().getColor(R.color.deleteBg));
                    networkChange = false;
                }else {
                    chesscomResult_tv.setText(getString(R.string.network_connect));
                    chesscomResult_tv.setTextColor(getResources().getColor(R.color.myblue));
                    if (networkChange == false) {
                        // Reuses the refresh icon's path: spinner, reload, then the spinner is
                        // hidden after 2000 ms.
                        chesscom_online_refresh_iv.performClick();
                        networkChange = true;
                    }
                }

            }
        });
        // The receiver is registered only on API 24 and later; on older versions no network status
        // reaches this listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netBroadcastReceiver, filter);
        }
    }
}
