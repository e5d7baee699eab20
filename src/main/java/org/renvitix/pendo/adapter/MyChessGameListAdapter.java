/*
 * Binds chess game records from a game list bean to a RecyclerView and passes taps and long
 * presses on each row to one optional listener. onBindViewHolder reads the bean's PGN list by
 * position and fills in the date, names, mode with move count, a status icon and result labels. It
 * then attaches click handlers that carry that position. removeItem changes the list and notifies
 * the RecyclerView, so later rows are rebound and their handlers receive their new positions.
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

import org.renvitix.pendo.R;
import org.renvitix.pendo.http.GameListBean;

public class MyChessGameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private GameListBean gameListBean;
    /**
     * Null until setOnItemClickListener is called. The handlers check it on each event, so a
     * listener set after binding is still used.
     */
    private OnItemClickListener onItemClickListener;

    public MyChessGameListAdapter(Context context, GameListBean gameListBean) {
        this.gameListBean = gameListBean;
        this.mContext = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //利用LayoutInflater，把自定义的布局转换成View
        View view = LayoutInflater.from(mContext).inflate(R.layout.mygame_item_list, parent, false);
        //创建ViewHolder
        RecyclerView.ViewHolder mViewHolder = new MyChessGameListAdapter.MyViewHolder(view);
        // Rows are inflated with the adapter's stored context and attached to nothing. viewType,
        // which is unique per position, does not change the layout.
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        //同样的，先把RecycleView.ViewHolder向下转型，变成自定义的ViewHolder
        MyChessGameListAdapter.MyViewHolder myHolder = (MyChessGameListAdapter.MyViewHolder) holder;
        //给每个item上的组件赋值，根据当前的position从list取不同的数据
        myHolder.mygameDateYear_tv.setText(stampToDate(gameListBean.getData().getPgnList().get(i).getPlay_time()));
        myHolder.whitePlayerName_tv.setText("White Square："+gameListBean.getData().getPgnList().get(i).getWhite_name());
        myHolder.blackPlayerName_tv.setText("black Square："+gameListBean.getData().getPgnList().get(i).getBlack_name());
        // Only the exact string "0|0" becomes unlimited time. Any other mode, such as "10|5", is
        // printed as it is before the step count.
        if (gameListBean.getData().getPgnList().get(i).getPlay_mode().equals("0|0")){
            myHolder.gameModeMove_tv.setText("Mode: Unlimited time "+"Moves:"+gameListBean.getData().getPgnList().get(i).getGame_step());
        }else {
            myHolder.gameModeMove_tv.setText("Mode:"+gameListBean.getData().getPgnList().get(i).getPlay_mode()+" Moves:"+gameListBean.getData().getPgnList().get(i).getGame_step());
        }
        // Status 1 shows the playing icon and 2 the ended icon. Any other value sets no image, so
        // a reused holder keeps its earlier one.
        if (gameListBean.getData().getPgnList().get(i).getGame_status() == 1){
            myHolder.mainRecordIcon.setImageResource(R.drawable.game_playing_icon);
        }else if (gameListBean.getData().getPgnList().get(i).getGame_status() == 2){
            myHolder.mainRecordIcon.setImageResource(R.drawable.game_end_icon);
        }
        Log.i("win_id",gameListBean.getData().getPgnList().get(i).getWin_id()+"--win-id--i:"+i);
        // 0 hides both results; 1 means white wins, 2 black wins, 3 a draw with the lose
        // background on both. Both are shown first, so a reused row does not keep them hidden.
        myHolder.blackGameResult_tv.setVisibility(View.VISIBLE);
        myHolder.whiteGameResult_tv.setVisibility(View.VISIBLE);
        if (gameListBean.getData().getPgnList().get(i).getWin_id()  == 0){
            myHolder.blackGameResult_tv.setVisibility(View.GONE);
            myHolder.whiteGameResult_tv.setVisibility(View.GONE);
        }else if (gameListBean.getData().getPgnList().get(i).getWin_id() == 1){
            myHolder.blackGameResult_tv.setText("lose");
            myHolder.whiteGameResult_tv.setText("win");
            myHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);
            myHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);

        }else if (gameListBean.getData().getPgnList().get(i).getWin_id() == 2){
            myHolder.blackGameResult_tv.setText("win");
            myHolder.whiteGameResult_tv.setText("lose");
            myHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            myHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);

        }else if (gameListBean.getData().getPgnList().get(i).getWin_id() == 3){
            myHolder.blackGameResult_tv.setText("draw");
            myHolder.whiteGameResult_tv.setText("draw");
            myHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            myHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);

        }
        // The handler captures i from this bind, and each bind replaces the previous listener on
        // the row. The captured position stays right only while the row is rebound after rows
        // shift, which is why removeItem asks for a range change.
        myHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, i);
                }

            }
        });
        // Returning true consumes the long press, so the tap handler does not also fire for it.
        // This holds even when no listener is set.
        myHolder.item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(v, i);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null bean yields zero rows instead of reading through it.
        return gameListBean == null ? 0 : gameListBean.getData().getPgnList().size();
    }
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the position it was
        // created for.
        return position;
    }
    /**
     * Callback for row taps and long presses. position is the adapter position captured when the
     * row was last bound.
     */
    public interface OnItemClickListener {
        /**
         * 点击事件
         */
        void onItemClick(View view, int position);

        /**
         * 长按事件
         */
         void onItemLongClick(View view, int position);
    }
    public void  setOnItemClickListener(OnItemClickListener onItemClickListener){
        // Replaces any earlier listener; passing null turns both callbacks off for all rows at
        // their next event.
        this.onItemClickListener  = onItemClickListener;
    }
    /**
     * Declared as an inner class, so each holder keeps a reference to the adapter. item keeps the
     * row root, which receives both click handlers.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mainRecordIcon;//生图标，状态（进行中或已完结）
        TextView blackPlayerName_tv;//黑方名字,用户名
        TextView whitePlayerName_tv;//白方名字，用户名
        TextView mygameDateYear_tv;//对局日期，显示年份
        TextView gameModeMove_tv;//游戏模式/对局走法
        TextView whiteGameResult_tv;//白方对局结果，胜负和
        TextView blackGameResult_tv;//黑方对局结果，胜负和
        View item;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView;
            blackPlayerName_tv = itemView.findViewById(R.id.blackPlayerName_tv);
            whitePlayerName_tv = itemView.findViewById(R.id.whitePlayerName_tv);
            mygameDateYear_tv = itemView.findViewById(R.id.mygameDateYear_tv);
            mainRecordIcon = itemView.findViewById(R.id.mainRecordIcon);
            gameModeMove_tv = itemView.findViewById(R.id.gameModeMove_tv);
            whiteGameResult_tv = itemView.findViewById(R.id.whiteGameResult_tv);
            blackGameResult_tv = itemView.findViewById(R.id.blackGameResult_tv);
        }
    }
    public void removeItem(int position) {
        // Example: removing position 2 of 5 rows leaves 4. notifyItemRemoved(2) takes it out, and
        // since 2 is not the new size 4, notifyItemRangeChanged(2, 4) rebinds from position 2 so
        // shifted rows capture their new positions. Removing position 4 makes position equal the
        // new size, so only the removal is reported.
        gameListBean.getData().getPgnList().remove(position);
        //通知 Item 被移除
        notifyItemRemoved(position);
        //若移除的是最后一个，忽略
        if (position == gameListBean.getData().getPgnList().size()){
            return;
        }
        //通知 Item 的改动
        notifyItemRangeChanged(position, gameListBean.getData().getPgnList().size());

    }
    public void removeAllData() {
        // Clears the list without notifying the RecyclerView, so the rows on screen stay until the
        // adapter is refreshed.
        this.gameListBean.getData().getPgnList().clear();
    }
    @Override
    public long getItemId(int position) {
        // The default returns RecyclerView.NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }
    /*
   * 将秒级时间戳转换为时间
   */
    public String stampToDate(long timeStamp) {
        // Seconds are multiplied by 1000L and formatted in the default locale and time zone, with
        // a new formatter on each call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timeStamp*1000L));
    }
}
