/*
 * Shows three tabs of chess games: the user's own games from the app's server, Lichess games and
 * chess.com games, switched by the title views in onClick. The own-games list pages through
 * httpGameList, which either binds a fresh adapter or appends a page. Pull-to-refresh, load-more
 * and the favourites filter coordinate through pageNum, total_page and loadMoreFinish. Each
 * own-games row has a swipe menu that favourites or deletes it. The Lichess and chess.com lists
 * are fetched the first time their tab is shown with an empty list, and chess.com pages step back
 * through monthly archives.
 */
package org.renvitix.pendo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.renvitix.pendo.R;
import org.renvitix.pendo.adapter.ChesscomHistoryGameAdapter;
import org.renvitix.pendo.adapter.LichessHistoryGameAdapter;
import org.renvitix.pendo.adapter.MyChessGameAdapterSlide;
import org.renvitix.pendo.global.renvitixApp;
import org.renvitix.pendo.http.ChesscomHistoryGameBean;
import org.renvitix.pendo.http.GameListBean;
import org.renvitix.pendo.http.HttpPgnTools;
import org.renvitix.pendo.http.HttpUrlManage;
import org.renvitix.pendo.http.LichessHistoryGameBean;
import org.renvitix.pendo.tools.DataUtils;
import org.renvitix.pendo.tools.SpUtils;
import org.renvitix.pendo.view.ClassicsFooter;
import org.renvitix.pendo.view.ClassicsHeader;
import org.renvitix.pendo.view.DefineLoadMoreView;
import org.renvitix.pendo.view.DialogInfoHint;
import org.renvitix.pendo.view.LoadingDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChessGameActivity extends AppCompatActivity implements View.OnClickListener {

    // 背景和布局相关
    @BindView(R.id.myChessGameBack_iv)ImageView myChessGameBack_iv;
    /**
     * Own-games list; rows come from myGameList or collectlistBeans, whichever collectGame
     * selects.
     */
    @BindView(R.id.mychessGame_lv)SwipeRecyclerView mychessGame_lv;
    @BindView(R.id.gameCollect_iv)ImageView gameCollect_iv;
    /**
     * Pull-to-refresh and load-more for the chess.com list; its listeners drive chesscomPage and
     * httpGetChesscomHistoryGame.
     */
    @BindView(R.id.refreshLayout)RefreshLayout refreshLayout;
    /**
     * Pull-to-refresh for the own-games list; it is shown and hidden together with that list.
     */
    @BindView(R.id.refresh_layout)SwipeRefreshLayout refresh_layout;
    @BindView(R.id.chessComHistoryGame_lv)ListView chessComHistoryGame_lv;
    @BindView(R.id.lichessHistoryGame_lv)ListView lichessHistoryGame_lv;

    /**
     * Created lazily by the first Lichess or chess.com tab tap, then reused by both tabs. Every
     * callback null-checks it before dismissing, since the own-games path never creates it.
     */
    private LoadingDialog loadingDialog;
    private MyChessGameAdapterSlide myChessGameAdapter;//我的对局适配器

    /**
     * Built on the first response with code 600 and reused on later ones.
     */
    private DialogInfoHint tokenExpired;//弹窗
    /**
     * Chooses which list row positions index into, and adds collectd=1 to the page request when
     * true.
     */
    private boolean collectGame = false;//是否只显示收藏的对局
    /**
     * Index 0 is own games, 1 is Lichess and 2 is chess.com, matching the arguments onClick passes
     * to changeTitleColor.
     */
    private TextView[] titleTVs=new TextView[3];//标题tv
    private int[] titleTVNames={R.id.mygameTitle_tv,R.id.lichessGameTitle_tv,R.id.chesscomGameTitle_tv};//标题tv
    private View[] Views=new View[3];//下划线
    private int[] ViewNames={R.id.line1_view,R.id.line2_view,R.id.line3_view};//下划线

    /**
     * The last page requested for my games, stepped back when that request fails. It is 1-based
     * and is reset to 1 by pull-to-refresh and by the favourites filter.
     */
    private int pageNum=1;//页数
    /**
     * Overwritten by every successful page response. Load-more sends no request once pageNum
     * passes it: with total_page 3 and pageNum 3, the next load-more makes pageNum 4 and only
     * closes the footer.
     */
    private int total_page=1;//总页数

    /**
     * After a one-second delay, reloads page 1 with firstAddData true, so a new adapter replaces
     * the old rows.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener=new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            mychessGame_lv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A reload starts only after some page request has returned, because
                    // loadMoreFinish starts false. The refreshing indicator is cleared only on
                    // this path.
                    if(loadMoreFinish){
                        pageNum=1;
                        httpGameList(1,true,collectGame);
                        refresh_layout.setRefreshing(false);
                    }
                }
            }, 1000);
        }
    };

    /**
     * Cleared when a load-more starts and set again when a page request returns (whatever its
     * result) or when no page is left. Pull-to-refresh checks it.
     */
    private boolean loadMoreFinish=false;
    /**
     * After a one-second delay, advances pageNum and asks for that page with firstAddData false,
     * so the rows are appended. Past the last page it passes false as the second flag of
     * loadMoreFinish, where a returned page passes true, so the list stops offering more.
     */
    private SwipeRecyclerView.LoadMoreListener mLoadMoreListener=new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            mychessGame_lv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreFinish=false;
                    pageNum++;
                    if(total_page>=pageNum){
                        Log.i("tttpageNum",pageNum+"---"+total_page);
                        httpGameList(pageNum,false,collectGame);
                    }else {
                        loadMoreFinish=true;
                        mychessGame_lv.loadMoreFinish(false,false);
                    }
                }
            }, 1000);
        }
    };

    /**
     * Counts back from the newest monthly archive: page 1 is the latest month, page 2 the month
     * before, and so on.
     */
    private int chesscomPage=1;
    /**
     * Read once in initView. When empty, the chess.com tab only shows a toast and
     * httpGetChesscomHistoryGame returns at once.
     */
    private String chesscomUserName="";

    private LichessHistoryGameAdapter lichessHistoryGameAdapter;
    /**
     * Cleared at the start of each Lichess fetch. While it is non-empty, re-entering the tab does
     * not fetch again.
     */
    private List<LichessHistoryGameBean> lichessHistoryGameBeanList=new ArrayList<>();


    /**
     * Favourites-only rows, filled when collectGame is true. Menu and click handlers look rows up
     * by adapter position here, so the order must match what the adapter shows.
     */
    private List<GameListBean.DataBean.PgnListBean> collectlistBeans = new ArrayList<>();
    /**
     * Unfiltered own-games rows, filled page by page when collectGame is false.
     */
    private List<GameListBean.DataBean.PgnListBean> myGameList=new ArrayList<>();
    /**
     * Guards against stacking dividers. Every firstAddData response rebinds the same RecyclerView,
     * and each addItemDecoration call would add another divider.
     */
    private boolean addItemDecoration = true;


    /**
     * Views are bound before initView because initView uses the bound fields. The first own-games
     * page is then loaded unfiltered, since collectGame starts false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_chess_game);
        ButterKnife.bind(this);

        initView();
        httpGameList(1, true, collectGame);
    }

    /**
     * Wires all listeners once: the own-games load-more footer and swipe menus, the title tabs,
     * the row clicks for both web lists, and the chess.com refresh layout and its adapter.
     */
    private void initView() {
        chesscomUserName= SpUtils.getString(this,"user_bind_chesscom_name");
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        myChessGameBack_iv.setOnClickListener(this);
        gameCollect_iv.setOnClickListener(this);
        DefineLoadMoreView loadMoreView = new DefineLoadMoreView(this); // 自定义的加载更多View
        mychessGame_lv.addFooterView(loadMoreView); // 添加为Footer。
        mychessGame_lv.setLoadMoreView(loadMoreView); // 设置LoadMoreView。
        mychessGame_lv.setLoadMoreListener(mLoadMoreListener); // 加载更多的监听。
        refresh_layout.setOnRefreshListener(mRefreshListener);
        // 创建菜单：
        SwipeMenuCreator mSwipeMenuCreator= new SwipeMenuCreator()
        {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
                SwipeMenuItem collect=new SwipeMenuItem(MyChessGameActivity.this);
                collect.setWidth(width)
                        .setImage(DataUtils.zoomDrawable(getResources().getDrawable(R.drawable.uncollect_icon),150,150))
                        .setBackgroundColor(getResources().getColor(R.color.collectBg))
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度全是充满。
                rightMenu.addMenuItem(collect); // 在Item右侧添加一个菜单。

                SwipeMenuItem deleteItem=new SwipeMenuItem(MyChessGameActivity.this);
                deleteItem .setImage(DataUtils.zoomDrawable(getResources().getDrawable(R.drawable.slide_delete_icon),150,150))
                        .setBackgroundColor(getResources().getColor(R.color.deleteBg))
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT); // 高度全是充满。
                rightMenu.addMenuItem(deleteItem); // 在Item右侧添加一个菜单。
            }
        };

        mychessGame_lv.setSwipeMenuCreator(mSwipeMenuCreator);
        // Handles only right-side menus. Favourites rows always count as favourited; in the full
        // list the row's own flag decides between collecting and uncollecting.
        OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                menuBridge.closeMenu();

                // 左侧还是右侧菜单：
                int direction = menuBridge.getDirection();
                // 菜单在Item中的Position：
                int menuPosition = menuBridge.getPosition();

                if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                    int pgnId;
                    boolean isCollectd;
                    if (collectGame) {
                        pgnId = collectlistBeans.get(position).getId();
                        isCollectd = true;
                    } else {
                        pgnId = myGameList.get(position).getId();
                        isCollectd = myGameList.get(position).isCollectd();
                    }

                    // The local flag is flipped straight after the HttpPgnTools call, and nothing
                    // here reads the call's result.
                    if (menuPosition == 0) {

                        if (!isCollectd) {
                            HttpPgnTools.httpCollectChess(MyChessGameActivity.this, pgnId);
                            if (collectGame) {
                                collectlistBeans.get(position).setCollectd(true);
                            } else {
                                myGameList.get(position).setCollectd(true);
                            }
                        } else {
                            HttpPgnTools.httpUnCollectChess(MyChessGameActivity.this, pgnId);
                            if (collectGame) {
                                collectlistBeans.get(position).setCollectd(false);
                            } else {
                                myGameList.get(position).setCollectd(false);
                            }
                            // Un-favouriting removes the row only from the favourites list.
                            if (collectGame) {
                                myChessGameAdapter.removeItem(position);
                            }
                        }
                        myChessGameAdapter.notifyDataSetChanged();
                        // Pauses the calling thread for 200 ms after the adapter refresh; an
                        // interrupt only prints its stack trace.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (menuPosition == 1) {
                        // The row is removed locally right after the delete call, from whichever
                        // list the adapter holds.
                        HttpPgnTools.httpDeleteUserPgn(MyChessGameActivity.this, pgnId);
                        myChessGameAdapter.removeItem(position);
                        myChessGameAdapter.notifyDataSetChanged();
                    }
                }
            }

        };

        mychessGame_lv.setOnItemMenuClickListener(mItemMenuClickListener);
        // Opens LoadPgnActivity with the tapped row's PGN from the active list, passed as "pgnUrl"
        // together with from=0.
        mychessGame_lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Intent intent = new Intent(MyChessGameActivity.this, LoadPgnActivity.class);
                if(collectGame){
                    intent.putExtra("pgnUrl", collectlistBeans.get(position).getPgn());
                }else {
                    intent.putExtra("pgnUrl", myGameList.get(position).getPgn());
                }
                intent.putExtra("from",0);
                startActivity(intent);
            }
        });

        // Binds the title and underline pairs by index, so titleTVNames and ViewNames must stay in
        // the same tab order.
        for(int i=0;i<3;i++){
            titleTVs[i]=findViewById(titleTVNames[i]);
            titleTVs[i].setOnClickListener(this);
            Views[i]=findViewById(ViewNames[i]);
        }

        // Opens the chess.com game's own URL in WatchTvWebActivity.
        chessComHistoryGame_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("chessurl",chesscomGames.get(position).getUrl());
                Intent intent=new Intent(MyChessGameActivity.this,WatchTvWebActivity.class);
                intent.putExtra("webUrl",chesscomGames.get(position).getUrl());
                startActivity(intent);
            }
        });

        // The Lichess game page URL is built from the game id alone.
        lichessHistoryGame_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MyChessGameActivity.this,WatchTvWebActivity.class);
                intent.putExtra("webUrl","https://lichess.org/"+lichessHistoryGameBeanList.get(position).getId());
                startActivity(intent);

            }
        });

        //初始化下拉刷新view
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //初始化上拉加载view
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Resets to the newest month. The refresh then replaces chesscomGames rather than
        // appending to it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                chesscomPage = 1;
                httpGetChesscomHistoryGame(true, chesscomUserName);//获取历史棋谱
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Schedules the footer to close after 2 seconds, whether or not the request has
                // returned yet.
                refreshlayout.finishLoadMore(2000);
                // Steps one month further back; for example, a second load-more makes chesscomPage
                // 3, the third-newest archive.
                chesscomPage++;
                httpGetChesscomHistoryGame(false, chesscomUserName);//获取历史棋谱
            }
        });

        // Created once here; later month responses only feed it new rows through setGames.
        chesscomHistoryGameAdapter=new ChesscomHistoryGameAdapter(this);
        chessComHistoryGame_lv.setAdapter(chesscomHistoryGameAdapter);

    }

    /**
     * 获取lichess上的历史对局
     */
    private void httpGetLichessHistory(String username) {
        // Cleared before the request, so a failed request leaves the tab empty and a later tab tap
        // fetches again.
        lichessHistoryGameBeanList.clear();
        // The username is appended to the base URL. The Accept header asks for newline-delimited
        // JSON, one game object per line, which onSuccess splits on "\n".
        OkGo.<String>get(HttpUrlManage.getLichessHistoryUrl() + username).headers("Accept", "application/x-ndjson").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                Log.i("lichessgame", response.body() + "---");

                if(loadingDialog!=null)loadingDialog.dismiss();


                // Java's split drops trailing empty strings, so a final newline adds no extra
                // entry. An empty body (no games) still gives one empty string, which Gson reads
                // as null and which is skipped.
                String[] lichessHistoryGameStrings=response.body().split("\n");
                // 逐个解析每个 JSON 对象
                for (int i=0;i<lichessHistoryGameStrings.length;i++) {
                    Gson gson = new Gson();
                    LichessHistoryGameBean lichessOnlineBean = gson.fromJson(lichessHistoryGameStrings[i], LichessHistoryGameBean.class);
                    if(lichessOnlineBean!=null)lichessHistoryGameBeanList.add(lichessOnlineBean);
                }

                // A new adapter is bound on every successful fetch, instead of notifying an
                // existing one.
                lichessHistoryGameAdapter=new LichessHistoryGameAdapter(MyChessGameActivity.this,lichessHistoryGameBeanList);
                lichessHistoryGame_lv.setAdapter(lichessHistoryGameAdapter);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(loadingDialog!=null)loadingDialog.dismiss();
                Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The three title cases show one list and hide the other two. The favourites icon and the
        // own-games refresh layout appear only on the own-games tab.
        switch (v.getId()){
            case R.id.myChessGameBack_iv:
                finish();
                break;
            case R.id.mygameTitle_tv:
                changeTitleColor(0);
                chessComHistoryGame_lv.setVisibility(View.GONE);
                lichessHistoryGame_lv.setVisibility(View.GONE);
                mychessGame_lv.setVisibility(View.VISIBLE);
                gameCollect_iv.setVisibility(View.VISIBLE);
                refresh_layout.setVisibility(View.VISIBLE);

                break;
            // Toggling the filter flips the icon and flag and empties both lists. It then restarts
            // at page 1 with firstAddData true, so a new adapter is bound to the newly selected
            // list.
            case R.id.gameCollect_iv:
                if(collectGame){
                    gameCollect_iv.setImageResource(R.drawable.uncollect_icon);
                    collectGame=false;
                }else {
                    gameCollect_iv.setImageResource(R.drawable.collect_icon);
                    collectGame=true;
                }
                myGameList.clear();
                collectlistBeans.clear();
                pageNum=1;
                httpGameList(1,true,collectGame);
                break;

            case R.id.lichessGameTitle_tv:

                changeTitleColor(1);
                mychessGame_lv.setVisibility(View.GONE);
                refresh_layout.setVisibility(View.GONE);
                gameCollect_iv.setVisibility(View.GONE);
                chessComHistoryGame_lv.setVisibility(View.GONE);
                lichessHistoryGame_lv.setVisibility(View.VISIBLE);

                // The Lichess name is read from preferences on every tab tap, unlike the chess.com
                // name, which is read once in initView.
                String lichessUserName=SpUtils.getString(this,"user_bind_lichess_name");
                if(lichessUserName.isEmpty()){
                    Toast.makeText(MyChessGameActivity.this,R.string.bind_lichess_first,Toast.LENGTH_SHORT).show();
                }else {
                    if(lichessHistoryGameBeanList.size()==0){
                        if(loadingDialog==null){
                            // The dialog's message comes from whichever tab creates it first. Here
                            // it is a literal, while the chess.com tab uses R.string.loading, and
                            // the dialog is then reused by both.
                            LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(this).setMessage("Loading...")
                                    .setCancelable(true).setCancelOutside(false);
                            loadingDialog = loadBuilder.create();
                        }
                        loadingDialog.show();
                        httpGetLichessHistory(lichessUserName);//获取lichess历史对局
                    }


                }

                break;
            case R.id.chesscomGameTitle_tv:
                changeTitleColor(2);
                chessComHistoryGame_lv.setVisibility(View.VISIBLE);
                mychessGame_lv.setVisibility(View.GONE);
                gameCollect_iv.setVisibility(View.GONE);
                refresh_layout.setVisibility(View.GONE);
                lichessHistoryGame_lv.setVisibility(View.GONE);

                if(chesscomUserName.isEmpty()){
                    Toast.makeText(this,R.string.bind_chesscom_first,Toast.LENGTH_SHORT).show();
                }else {
                    // Fetches only while nothing is loaded, so switching back to this tab keeps
                    // the games already shown.
                    if(chesscomGames.size()==0){
                        if(loadingDialog==null){
                            LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(this)
                                    .setMessage(getString(R.string.loading))
                                    .setCancelable(true)
                                    .setCancelOutside(false);
                            loadingDialog = loadBuilder.create();
                        }
                        loadingDialog.show();

                        Log.i("chesscomUserName",chesscomUserName+"---");
                        httpGetChesscomHistoryGame(true,chesscomUserName);//获取历史棋谱
                    }

                }

                break;
        }

    }

    /**
     * 获取pgn列表
     * @param pageNo
     * @param firstAddData
     * @param collectGame
     */
    private void httpGameList(int pageNo, boolean firstAddData, boolean collectGame) {
        /*
         * 传入参数：
         * user_id	用户id
         * token	token（登录/注册时后台返回）
         * page	页码
         * lang	语言:中文(cn)／英文(eng)
         * collectd	是否只显示收藏的数据
         */

        HttpParams params = new HttpParams();
        // Builds the page request: user id and token from preferences, the page number, lang set
        // to "cn" for any language code containing "zh" and "eng" otherwise, and collectd=1 only
        // when filtering to favourites.
        params.put("user_id", SpUtils.getInt(this, "user_id"));
        params.put("token", SpUtils.getString(this, "token"));
        params.put("page", pageNo);
        Locale locale = getResources().getConfiguration().locale;
        if (locale.getLanguage().contains("zh")) {
            params.put("lang", "cn");
        } else {
            params.put("lang", "eng");
        }

        if (collectGame) {
            params.put("collectd", 1);
        }


        // Requests are tagged with this activity, so onDestroy can cancel them in OkGo.
        OkGo.<String>post(HttpUrlManage.getPgnListUrl()).params(params).tag(this).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject jsonObject=new JSONObject(response.body());
                    if (jsonObject.getInt("code") == 200) {
                        Log.i("ttt", response.body());
                        // A page-1 response empties both lists first, so a refresh or filter
                        // change replaces the rows instead of appending to them.
                        if (pageNo == 1) {
                            myGameList.clear();
                            collectlistBeans.clear();
                        }

                        Gson gson = new Gson();
                        GameListBean gameListBean = gson.fromJson(response.body(), GameListBean.class);

                        total_page = gameListBean.getData().getTotal_page();

                        if (collectGame) {
                            collectlistBeans.addAll(gameListBean.getData().getPgnList());
                        } else {
                            myGameList.addAll(gameListBean.getData().getPgnList());
                        }

                        // On a first page, builds a new adapter over the selected list and sets a
                        // new layout manager. On later pages, hands the same list to the existing
                        // adapter together with the page number.
                        if (firstAddData) {
                            if (collectGame) {
                                myChessGameAdapter = new MyChessGameAdapterSlide(MyChessGameActivity.this, true);
                                myChessGameAdapter.setListBeans(collectlistBeans);
                            } else {
                                myChessGameAdapter = new MyChessGameAdapterSlide(MyChessGameActivity.this, true);
                                myChessGameAdapter.setListBeans(myGameList);
                            }

                            mychessGame_lv.setLayoutManager(new LinearLayoutManager(MyChessGameActivity.this));// 布局管理器。
                            mychessGame_lv.setAdapter(myChessGameAdapter);// 设置适配器

                            RecyclerView.ItemDecoration itemDecoration = new DefaultItemDecoration(getResources().getColor(R.color.main_gray_background), 10, 15);
                            if (addItemDecoration) {
                                mychessGame_lv.addItemDecoration(itemDecoration);//添加分割线。
                                addItemDecoration = false;
                            }

                        } else {
                            if (collectGame) {
                                myChessGameAdapter.setListBeans(collectlistBeans);
                                myChessGameAdapter.addDataList(collectlistBeans, pageNo);
                            } else {
                                myChessGameAdapter.setListBeans(myGameList);
                                myChessGameAdapter.addDataList(myGameList, pageNo);
                            }
                        }

                        // Marks the request finished so pull-to-refresh can run, and tells the
                        // list that more pages may follow.
                        loadMoreFinish=true;
                        mychessGame_lv.loadMoreFinish(false,true);

                    }else if(jsonObject.getInt("code") == 600) {
                        if(tokenExpired==null){
                            tokenExpired=new DialogInfoHint(MyChessGameActivity.this, "", getString(R.string.c_token_expired));

                            tokenExpired.setClicklistener(new DialogInfoHint.ClickListenerInterface() {

                                @Override
                                public void doConfirm() {
                                    tokenExpired.dismiss();
                                }

                                @Override
                                public void doCancel() {
                                    tokenExpired.dismiss();
                                }
                            });
                        }

                        tokenExpired.show();
                    }else {
                        // Any other code shows the server's "info" text.
                        Toast.makeText(MyChessGameActivity.this,jsonObject.getString("info"),Toast.LENGTH_SHORT).show();
                    }
                    // Every non-200 code, including 600, is handled as a failed page.
                    if (jsonObject.getInt("code") != 200) {
                        pageFailed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(renvitixApp.getContext(), R.string.c_check_network_retry, Toast.LENGTH_SHORT).show();
                pageFailed();
            }

            /**
             * A failed page is asked for again by the next load-more.
             */
            private void pageFailed() {
                // A failed load-more steps pageNum back: if page 3 fails, pageNum returns to 2 and
                // the next load-more asks for 3 again. First-page requests skip this, since every
                // caller has already set pageNum to 1.
                if(!firstAddData)pageNum--;
                loadMoreFinish=true;
                mychessGame_lv.loadMoreFinish(false,true);
            }

        });

    }


    private List<ChesscomHistoryGameBean.GamesBean> chesscomGames=new ArrayList<>();//chess.com历史对局
    private ChesscomHistoryGameAdapter chesscomHistoryGameAdapter;

    /**
     * 获取chess.com上的对局
     * @param isRefresh
     * @param chesscomUserName
     */
    private void httpGetChesscomHistoryGame(boolean isRefresh,String chesscomUserName) {
        // A blank name sends no request, so neither the loading dialog nor the refresh indicator
        // is touched here.
        if(chesscomUserName.equals(""))return;
        String baseChesscomHistoryUrl="https://api.chess.com/pub/player/";
        // The chess.com public API returns the player's monthly archive URLs, oldest first.
        String chesscomHistoryUrl=baseChesscomHistoryUrl+chesscomUserName+"/games/archives";
        OkGo.<String>get(chesscomHistoryUrl).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("tttchesscomgame---",response.body());
                if(loadingDialog!=null)loadingDialog.dismiss();
                // The refresh or load-more indicator finishes once the archive list arrives,
                // before the month's games are requested.
                if (isRefresh) {
                    refreshLayout.finishRefresh(true);
                } else {
                    refreshLayout.finishLoadMore(true);
                }
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    JSONArray jsonArray=jsonObject.getJSONArray("archives");
                    Log.i("ttt",jsonArray.get(0).toString());
                    // Picks the archive counted back from the end: with 12 archives, page 1 reads
                    // index 11 and page 3 reads index 9. When chesscomPage exceeds the archive
                    // count, no month is requested.
                    if(jsonArray.length()>0&&jsonArray.length()>=chesscomPage){
                        httpGetChesscomHistoryGameByMonth(isRefresh,jsonArray.get(jsonArray.length()-chesscomPage).toString());
                    }else {
                        if(loadingDialog!=null)loadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if(loadingDialog!=null)loadingDialog.dismiss();

            }
        });
    }

    /**
     * 根据月份获取对局
     * @param isRefresh
     * @param chesscomMonthUrl
     */
    private void httpGetChesscomHistoryGameByMonth(boolean isRefresh, String chesscomMonthUrl) {

        // Fetches one month's games. A refresh replaces the list and a load-more appends, so older
        // months follow newer ones down the list.
        OkGo.<String>get(chesscomMonthUrl).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("tttchesscomGame",response.body());
                Gson gson=new Gson();
                ChesscomHistoryGameBean chesscomHistoryGameBean=gson.fromJson(response.body(),ChesscomHistoryGameBean.class);
                if(isRefresh){
                    // Refresh swaps in the parsed list itself, and the same list goes to setGames
                    // below, so the row-click handler reading chesscomGames sees what the adapter
                    // shows.
                    chesscomGames=chesscomHistoryGameBean.getGames();
                }else {
                    chesscomGames.addAll(chesscomHistoryGameBean.getGames());
                }

                chesscomHistoryGameAdapter.setGames(chesscomGames);
                chesscomHistoryGameAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Highlights tab i in white with its underline shown. The other tabs turn gray, and their
     * underlines become INVISIBLE rather than GONE, so the title row layout does not shift.
     */
    private void changeTitleColor(int i) {
        for (int j=0;j<3;j++){
            if(i==j){
                titleTVs[j].setTextColor(getResources().getColor(R.color.white));
                Views[j].setVisibility(View.VISIBLE);
            }else {
                titleTVs[j].setTextColor(getResources().getColor(R.color.titleGray_tv));
                Views[j].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The game-list requests are tagged with this activity; none answers a closed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
