/*
 * Binds chess game records to a RecyclerView, drawing each position with the shared game row
 * layout plus a collect-status icon. The list comes in through setListBeans and is kept by
 * reference, so getItemCount and onBindViewHolder read it directly and need it set before the
 * adapter is used. Paging works by the caller appending rows to that same list and then calling
 * addDataList, which only reports the inserted range. The constructor flag decides whether the
 * collect icon is visible in every bound row.
 */
package org.renvitix.pendo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.renvitix.pendo.R;
import org.renvitix.pendo.http.GameListBean;

public class MyChessGameAdapterSlide extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<GameListBean.DataBean.PgnListBean> listBeans;
    /**
     * Set once in the constructor. When false, every bound row hides the collect icon, even though
     * its image is still updated.
     */
    private boolean showCollectIcon;
    private boolean showCollectChess;

    public MyChessGameAdapterSlide(Context context, boolean showCollectIcon) {
        this.mContext = context;
        this.showCollectIcon = showCollectIcon;
    }
    public void setListBeans(List<GameListBean.DataBean.PgnListBean> listBeans) {
        // Keeps the caller's list object itself, so later appends, removals and clears on it are
        // exactly what this adapter shows.
        this.listBeans = listBeans;
    }

    public void addDataList(List<GameListBean.DataBean.PgnListBean> listBean, int page) {
        // Only notifies: it expects the 1-based page, of up to 10 rows after pages of 10, to be
        // already appended to listBeans. Page 2 reports positions 10 to the list's end as inserted.
        Log.i("ceshi",listBeans.size()+"---长度add--"+page);
        notifyItemRangeInserted((page - 1) * 10, listBeans.size() - (page - 1) * 10);

    }
    public void removeItem(int position) {
        // Removes from the shared list without telling the RecyclerView, so reporting the change
        // is left to the caller.
        listBeans.remove(position);
    }

    public void removeAllData() {
        // Clears the shared list without any notification; the next count read returns 0.
        this.listBeans.clear();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached, so it gets layout params
        // suited to the RecyclerView. viewType is ignored, and every type uses this one layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mygame_item_list, parent, false);
        RecyclerView.ViewHolder mViewHolder = new MyChessGameAdapterSlide.ViewHolder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        MyChessGameAdapterSlide.ViewHolder viewHolder = (MyChessGameAdapterSlide.ViewHolder) holder;
        // The play time arrives in seconds and is converted to milliseconds inside stampToDate.
        viewHolder.mygameDateYear_tv.setText(stampToDate(listBeans.get(i).getPlay_time()));
        viewHolder.whitePlayerName_tv.setText("White Square："+listBeans.get(i).getWhite_name());
        viewHolder.blackPlayerName_tv.setText("black Square："+listBeans.get(i).getBlack_name());
        // Unlike the other two adapters, this one prints the mode string as it is, so "0|0"
        // appears literally rather than as unlimited time.
        viewHolder.gameModeMove_tv.setText("Mode:"+listBeans.get(i).getPlay_mode()+" Moves:"+listBeans.get(i).getGame_step());
        //显示收藏icon根据状态
        if (listBeans.get(i).isCollectd()){
            viewHolder.game_item_collect_status_iv.setImageResource(R.drawable.collect_icon);
        }else{
            viewHolder.game_item_collect_status_iv.setImageResource(R.drawable.uncollect_icon);
        }
        //显示对战状态icon根据状态
        int status = listBeans.get(i).getGame_status();
        //对战结果，0-未开始；1-未结束；2-已结束；
        int winId = listBeans.get(i).getWin_id();
        //对战结果双方获胜者，0-未开始；1-白方赢；2-黑方赢；3-平局；
        if (status == 1){
            viewHolder.mainRecordIcon.setImageResource(R.drawable.game_playing_icon);
        }else if (status == 2){
            viewHolder.mainRecordIcon.setImageResource(R.drawable.game_end_icon);
        }
        //显示对战结果根据状态
        viewHolder.blackGameResult_tv.setVisibility(View.VISIBLE);
        // Both labels are made visible before the checks, since win id 0 hides them and a rebound
        // holder would otherwise stay hidden. A draw puts the lose background on both sides.
        viewHolder.whiteGameResult_tv.setVisibility(View.VISIBLE);
        if (winId  == 0){//未开始-不展示
            viewHolder.blackGameResult_tv.setVisibility(View.GONE);
            viewHolder.whiteGameResult_tv.setVisibility(View.GONE);
        }else if (winId == 1){//1-白方赢；
            viewHolder.blackGameResult_tv.setText("lose");
            viewHolder.whiteGameResult_tv.setText("win");
            viewHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);
            viewHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);

        }else if (winId == 2){//2-黑方赢；
            viewHolder.blackGameResult_tv.setText("win");
            viewHolder.whiteGameResult_tv.setText("lose");
            viewHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            viewHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);

        }else if (winId == 3){//3-平局；
            viewHolder.blackGameResult_tv.setText("draw");
            viewHolder.whiteGameResult_tv.setText("draw");
            viewHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            viewHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);

        }
        //对局收藏界面下才显示
        if (showCollectIcon){
            viewHolder.game_item_collect_status_iv.setVisibility(View.VISIBLE);

        }else {
            viewHolder.game_item_collect_status_iv.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each position its own view type. RecyclerView then reuses a
        // holder only for the position it was made for, and onCreateViewHolder runs for each new
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a record when rows shift after a
        // removal.
        return position;
    }

    @Override
    public int getItemCount() {
        Log.i("dataLength",listBeans.size()+"---长度");
        // Reads the list set by setListBeans. RecyclerView calls this often, and each call also
        // writes a log line.
        return listBeans.size();
    }
    /*
   * 将秒级时间戳转换为时间
   */
    public String stampToDate(long timeStamp) {
        // Same conversion as the other adapters: seconds are multiplied by 1000L and formatted in
        // the default locale and time zone, with a new formatter on each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timeStamp*1000L));
    }

    /**
     * Looks up every child view, including the collect icon, once in its constructor, so binding
     * only assigns values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mainRecordIcon;//生图标，状态（进行中或已完结）
        TextView blackPlayerName_tv;//黑方名字,用户名
        TextView whitePlayerName_tv;//白方名字，用户名
        TextView mygameDateYear_tv;//对局日期，显示年份
        TextView gameModeMove_tv;//游戏模式/对局走法
        TextView whiteGameResult_tv;//白方对局结果，胜负和
        TextView blackGameResult_tv;//黑方对局结果，胜负和
        ImageView game_item_collect_status_iv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            blackPlayerName_tv = itemView.findViewById(R.id.blackPlayerName_tv);
            whitePlayerName_tv = itemView.findViewById(R.id.whitePlayerName_tv);
            mygameDateYear_tv = itemView.findViewById(R.id.mygameDateYear_tv);
            mainRecordIcon = itemView.findViewById(R.id.mainRecordIcon);
            gameModeMove_tv = itemView.findViewById(R.id.gameModeMove_tv);
            whiteGameResult_tv = itemView.findViewById(R.id.whiteGameResult_tv);
            blackGameResult_tv = itemView.findViewById(R.id.blackGameResult_tv);
            game_item_collect_status_iv = itemView.findViewById(R.id.game_item_collect_status_iv);
        }
    }

}
