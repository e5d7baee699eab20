/*
 * Runs the main screen. onCreate binds views, registers on EventBus, loads page 1 of the user's
 * games and downloads chesscom.js in the background. Tile clicks open dialogs or pages. The
 * connect panel first checks for the Bluetooth permissions on Android 12 and later, then posts
 * "bleScanPage" to the scan fragment. EventBus messages update the connection icon, keep the
 * latest board placement for the "editBoard" request, and reload the list after the splash's
 * sticky token event. Login state is read from SpUtils, where USER_ID == -1 means no user is
 * logged in.
 */
package org.renvitix.pendo;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvitix.pendo.activities.BlechessActivity;
import org.renvitix.pendo.activities.ChesscomWebActivity;
import org.renvitix.pendo.activities.EditProfileActivity;
import org.renvitix.pendo.activities.LanguageActivity;
import org.renvitix.pendo.activities.LoadPgnActivity;
import org.renvitix.pendo.activities.LoginActivity;
import org.renvitix.pendo.activities.MyChessGameActivity;
import org.renvitix.pendo.adapter.MyChessGameListAdapter;
import org.renvitix.pendo.event.FenMessageEvent;
import org.renvitix.pendo.event.MessageEvent;
import org.renvitix.pendo.event.MessageStringEvent;
import org.renvitix.pendo.fragment.BleScanFragment;
import org.renvitix.pendo.global.Constant;
import org.renvitix.pendo.http.GameListBean;
import org.renvitix.pendo.http.HttpUrlManage;
import org.renvitix.pendo.service.AppBleService;
import org.renvitix.pendo.tools.FileUtil;
import org.renvitix.pendo.tools.SpUtils;
import org.renvitix.pendo.view.MainStartGameDialog;
import org.renvitix.pendo.view.MainStudyDialog;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main page after the splash: the play, study and online tiles, the board connection panel
 * (BleScanFragment), the drawer to the other screens and page 1 of the user's games.
 */
public class MainAppActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.playGame_ll)
    LinearLayout playGame_ll;
    @BindView(R.id.mainAppOnline_ll)
    LinearLayout mainAppOnline_ll;
    @BindView(R.id.mainAppStudy_ll)
    LinearLayout mainAppStudy_ll;
    @BindView(R.id.mainOnline_iv)
    ImageView mainOnline_iv;
    @BindView(R.id.mainStudy_iv)
    ImageView mainStudy_iv;
    @BindView(R.id.mainStudyLogin_tv)
    TextView mainStudyLogin_tv;
    @BindView(R.id.mainOnlineLogin_tv)
    TextView mainOnlineLogin_tv;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.main_drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.bleConnect_iv)
    ImageView bleConnect_iv;
    @BindView(R.id.bleConnect_ll)
    LinearLayout bleConnect_ll;
    @BindView(R.id.mainAppNoGame_ll)
    LinearLayout mainAppNoGame_ll;
    @BindView(R.id.chessWeb)
    WebView chessWeb;
    @BindView(R.id.mainAppGame_rcv)
    RecyclerView mainAppGame_rcv;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.noGameHint_tv)
    TextView noGameHint_tv;

    /**
     * Created on the first showScanView and kept afterwards; later calls only show its container
     * again.
     */
    private BleScanFragment bleScanFragment;
    /**
     * Set by showGames; item clicks read the list from here, so it always matches the bean the
     * current adapter was built from.
     */
    private GameListBean gameListBean;
    /**
     * 棋盘上最后一次的局面（phychessFen），摆棋时用
     */
    private String lastPhyFen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_app);
        // Must follow setContentView, because binding looks the views up in the window's content.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        // Registering also delivers any sticky MessageStringEvent at once, whose handler runs
        // httpGameList too. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        httpGameList();
        // false means a silent download: no page is opened and no error toast is shown.
        httpChesscomJs(false);
    }

    private void initView() {
        playGame_ll.setOnClickListener(this);
        mainAppStudy_ll.setOnClickListener(this);
        mainAppOnline_ll.setOnClickListener(this);
        bleConnect_ll.setOnClickListener(this);
        mainAppGame_rcv.setLayoutManager(new LinearLayoutManager(this));
        // Pull to refresh reloads page 1; the spinner is stopped on the success, error and empty
        // paths.
        refreshLayout.setOnRefreshListener(layout -> httpGameList());
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Class<?> page = null;
                switch (item.getItemId()) {
                    case R.id.nav_my_games:
                        page = MyChessGameActivity.class;
                        break;
                    case R.id.nav_edit_profile:
                        page = EditProfileActivity.class;
                        break;
                    case R.id.nav_language:
                        page = LanguageActivity.class;
                        break;
                    case R.id.nav_chessboard:
                        page = BlechessActivity.class;
                        break;
                    case R.id.nav_login:
                        page = LoginActivity.class;
                        break;
                }
                // The drawer closes for every item; an id not listed leaves page null, so nothing
                // opens and false is returned.
                drawerLayout.closeDrawers();
                if (page != null) {
                    startActivity(new Intent(MainAppActivity.this, page));
                }
                return page != null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playGame_ll:
                // The stored connection flag tells the dialog whether a board is connected.
                new MainStartGameDialog(this, SpUtils.getBoolean(this, Constant.PHYCHESS_CONNECT_STATUS)).show();
                break;
            case R.id.mainAppStudy_ll:
                new MainStudyDialog(this, "", "").show();
                break;
            case R.id.mainAppOnline_ll:
                // 打开页面时没下载到 chesscom.js 就先下载
                if (new File(FileUtil.filePath + "chesscom.js").exists()) {
                    startActivity(new Intent(this, ChesscomWebActivity.class));
                } else {
                    // true opens ChesscomWebActivity after a successful download, or shows a
                    // network toast on failure.
                    httpChesscomJs(true);
                }
                break;
            case R.id.bleConnect_ll:
                askBlePermission();
                break;
        }
    }

    private static final int RC_BLUETOOTH_PERM = 3;

    /**
     * 扫描面板只收有 BLUETOOTH_CONNECT 权限时的结果, 授权后才显示并扫描; Android 12 以前没有这两个权限, 直接显示
     */
    @AfterPermissionGranted(RC_BLUETOOTH_PERM)
    private void askBlePermission() {
        String[] perms = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        // The version check comes first and short-circuits, so hasPermissions is never asked about
        // permissions that older systems lack.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || EasyPermissions.hasPermissions(this, perms)) {
            showScanView();
        } else {
            EasyPermissions.requestPermissions(this, "需要蓝牙权限", RC_BLUETOOTH_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls the annotated askBlePermission
        // when everything was granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 显示蓝牙扫描页面并开始扫描；fragment 要先 resume（绑定了控件）才能收到 "bleScanPage"
     */
    private void showScanView() {
        if (bleScanFragment == null) {
            bleScanFragment = new BleScanFragment();
            // commitNow rather than commit, so the fragment is added before the post below.
            getSupportFragmentManager().beginTransaction().add(R.id.bleScan_fl, bleScanFragment).commitNow();
        }
        findViewById(R.id.bleScan_fl).setVisibility(View.VISIBLE);
        // FenMessageEvent works as a general message; its msg string selects what the receivers
        // do.
        EventBus.getDefault().post(new FenMessageEvent("bleScanPage"));
    }

    public void hideScanView() {
        findViewById(R.id.bleScan_fl).setVisibility(View.GONE);
    }

    /**
     * Each call sends a new start Intent carrying macAddress; a service that is already running
     * receives it as a further start.
     */
    public void connectDevice(String macAddress) {
        Intent intent = new Intent(this, AppBleService.class);
        intent.putExtra("macAddress", macAddress);
        startService(intent);
    }

    public void disconnectBleDevice() {
        stopService(new Intent(this, AppBleService.class));
        // Posts the disconnected state itself, so the icon changes through onFenMessageEvent even
        // when the stopped service sends nothing.
        EventBus.getDefault().post(new FenMessageEvent("appbleservice", false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFenMessageEvent(FenMessageEvent data) {
        if (data.getMsg().equals("appbleservice")) {
            bleConnect_iv.setImageResource(data.isBleConnectStatus() ? R.drawable.main_ble_icon : R.drawable.bluetoot_not_connect);
        } else if (data.getMsg().equals("bledisconnect")) {
            bleConnect_iv.setImageResource(R.drawable.bluetoot_not_connect);
        } else if (data.getMsg().equals("phychessFen")) {
            // Kept exactly as received; castling and the edit FEN below treat it as the piece
            // placement field, with eight ranks separated by '/'.
            lastPhyFen = data.getPhychessFen();
        }
    }

    /**
     * 学习弹窗的"摆棋"：以棋盘当前局面（白方先走）开局
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent data) {
        if (!data.getMsg().equals("editBoard")) {
            return;
        }
        boolean connected = SpUtils.getBoolean(this, Constant.PHYCHESS_CONNECT_STATUS);
        // Without a board or a received position, the normal start dialog opens instead.
        if (!connected || lastPhyFen.isEmpty()) {
            new MainStartGameDialog(this, connected).show();
            return;
        }
        // Builds a full FEN: placement, white to move, castling rights, no en passant square,
        // halfmove clock 0, move 1. For the start position it ends in " w KQkq - 0 1".
        String editFen = lastPhyFen + " w " + castling(lastPhyFen) + " - 0 1";
        // Saved before the dialog opens, so the dialog and later screens can read the same FEN.
        SpUtils.putString(this, Constant.EDITOR_FEN, editFen);
        MainStartGameDialog dialog = new MainStartGameDialog(this, editFen, true);
        dialog.show();
        // Called after show, once the dialog has been shown.
        dialog.disableRadioGroup();
    }

    /**
     * 王和车都在原位时才有易位权
     */
    static String castling(String placement) {
        // FEN lists ranks from 8 down to 1, so ranks[0] is black's back rank and ranks[7] is
        // white's. Any other count than 8 gives "-".
        String[] ranks = placement.split("/");
        String rights = "";
        if (ranks.length == 8) {
            // Both ranks are expanded to exactly 8 characters, so index 0 is the a-file, 4 the
            // e-file and 7 the h-file.
            String white = expand(ranks[7]), black = expand(ranks[0]);
            // Example: "R3K2R" expands to "R111K11R", so white gets both K and Q; a rook that has
            // moved away leaves out that side's letter.
            if (white.charAt(4) == 'K' && white.charAt(7) == 'R') rights += "K";
            if (white.charAt(4) == 'K' && white.charAt(0) == 'R') rights += "Q";
            if (black.charAt(4) == 'k' && black.charAt(7) == 'r') rights += "k";
            if (black.charAt(4) == 'k' && black.charAt(0) == 'r') rights += "q";
        }
        // With no rights at all, FEN requires "-".
        return rights.isEmpty() ? "-" : rights;
    }

    /**
     * Each digit becomes that many '1' placeholders, for example "4K3" becomes "1111K111". A rank
     * that doesn't come out at 8 characters turns into "11111111" and so grants no rights.
     */
    private static String expand(String rank) {
        StringBuilder sb = new StringBuilder();
        for (char c : rank.toCharArray()) {
            if (Character.isDigit(c)) {
                for (int i = 0; i < c - '0'; i++) sb.append('1');
            } else {
                sb.append(c);
            }
        }
        return sb.length() == 8 ? sb.toString() : "11111111";
    }

    /**
     * 启动页刷新 token 后重新加载对局
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageStringEvent(MessageStringEvent data) {
        // Removing the sticky event keeps it from being delivered again when an activity registers
        // later.
        EventBus.getDefault().removeStickyEvent(data);
        httpGameList();
    }

    /**
     * 获取第一页对局，参数同 MyChessGameActivity
     */
    private void httpGameList() {
        // One value drives both login hints; USER_ID == -1 means not logged in.
        int notLoggedIn = SpUtils.getInt(this, Constant.USER_ID) == -1 ? View.VISIBLE : View.GONE;
        mainStudyLogin_tv.setVisibility(notLoggedIn);
        mainOnlineLogin_tv.setVisibility(notLoggedIn);
        if (notLoggedIn == View.VISIBLE) {
            // Not logged in: the empty state is shown and no request is sent; showGames(null) also
            // stops the refresh spinner.
            showGames(null);
            return;
        }
        HttpParams params = new HttpParams();
        params.put("user_id", SpUtils.getInt(this, Constant.USER_ID));
        params.put("token", SpUtils.getString(this, Constant.USER_TOKEN));
        // Only the first page is fetched here.
        params.put("page", 1);
        Locale locale = getResources().getConfiguration().locale;
        // Any language code containing "zh" sends "cn"; every other language sends "eng".
        if (locale.getLanguage().contains("zh")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "eng");
        }
        OkGo.<String>post(HttpUrlManage.getPgnListUrl()).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Stops the spinner first, whatever the body holds.
                refreshLayout.finishRefresh();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // Success is judged by the "code" field in the JSON body, not only by the HTTP
                    // result.
                    if (jsonObject.getInt("code") == 200) {
                        showGames(new Gson().fromJson(response.body(), GameListBean.class));
                    } else {
                        showGames(null);
                        Toast.makeText(MainAppActivity.this, jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                refreshLayout.finishRefresh();
                Toast.makeText(MainAppActivity.this, R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showGames(GameListBean bean) {
        gameListBean = bean;
        // Empty when there is no bean, no data or an empty list; getPgnList is expected to return
        // a list, not null.
        boolean empty = bean == null || bean.getData() == null || bean.getData().getPgnList().isEmpty();
        mainAppNoGame_ll.setVisibility(empty ? View.VISIBLE : View.GONE);
        mainAppGame_rcv.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            refreshLayout.finishRefresh();
            return;
        }
        // A new adapter is built for every load and replaces the old one.
        MyChessGameListAdapter adapter = new MyChessGameListAdapter(this, bean);
        adapter.setOnItemClickListener(new MyChessGameListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MainAppActivity.this, LoadPgnActivity.class);
                // position indexes gameListBean, the same bean the adapter shows, so the click
                // opens the game that was tapped.
                intent.putExtra("pgnUrl", gameListBean.getData().getPgnList().get(position).getPgn());
                // from 0 makes LoadPgnActivity hide its input box and load this game at once.
                intent.putExtra("from", 0);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        mainAppGame_rcv.setAdapter(adapter);
    }

    /**
     * 下载 chess.com 页面注入用的 chesscom.js; open 为 true 时下载后打开在线页面
     */
    private void httpChesscomJs(boolean open) {
        OkGo.<String>get(HttpUrlManage.getChesscomJsUrl()).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Overwrites any earlier file; try-with-resources closes the stream even when the
                // write fails.
                try (FileOutputStream out = new FileOutputStream(FileUtil.filePath + "chesscom.js")) {
                    out.write(response.body().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Log.i("chesscomjs", e.toString());
                    // After a failed write the page is not opened, and no toast is shown.
                    return;
                }
                if (open) {
                    startActivity(new Intent(MainAppActivity.this, ChesscomWebActivity.class));
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A background download (open false) fails silently.
                if (open) {
                    Toast.makeText(MainAppActivity.this, R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
