/*
 * Shows a list of chess game records in a BaseAdapter list view, with one row per entry in the
 * game list bean's PGN list. getCount and getView read that list on every call, so the bean held
 * here is the only source of rows. addData, removeItem and removeAllData change it, and the next
 * layout pass shows the result. getView builds a row or reuses one through the view holder. It
 * then fills in the date, both player names, the mode with move count, a status icon and the
 * result labels.
 */
package org.renvitix.pendo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.renvitix.pendo.R;
import org.renvitix.pendo.http.GameListBean;

public class MyChessGameAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so the row count and contents follow any change made to its PGN list,
     * whether here or by the caller.
     */
    private GameListBean gameListBean;

    public MyChessGameAdapter(Context context, GameListBean gameListBean) {
        this.gameListBean = gameListBean;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return gameListBean.getData().getPgnList().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the game record; code that wants the record has to read
        // the bean's list at that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A null convertView means there is no row to reuse. The layout is inflated and its
        // children looked up once, and the holder is stored as the tag so a reused row skips
        // findViewById.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.mygame_item_list, null);
            viewHolder = new ViewHolder();
            viewHolder.blackPlayerName_tv = convertView.findViewById(R.id.blackPlayerName_tv);
            viewHolder.whitePlayerName_tv = convertView.findViewById(R.id.whitePlayerName_tv);
            viewHolder.mygameDateYear_tv = convertView.findViewById(R.id.mygameDateYear_tv);
            viewHolder.mainRecordIcon = convertView.findViewById(R.id.mainRecordIcon);
            viewHolder.gameModeMove_tv = convertView.findViewById(R.id.gameModeMove_tv);
            viewHolder.whiteGameResult_tv = convertView.findViewById(R.id.whiteGameResult_tv);
            viewHolder.blackGameResult_tv = convertView.findViewById(R.id.blackGameResult_tv);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The play time is in seconds; stampToDate scales it to milliseconds before formatting it.
        viewHolder.mygameDateYear_tv.setText(stampToDate(gameListBean.getData().getPgnList().get(i).getPlay_time()));
        viewHolder.whitePlayerName_tv.setText("White Square："+gameListBean.getData().getPgnList().get(i).getWhite_name());
        viewHolder.blackPlayerName_tv.setText("black Square："+gameListBean.getData().getPgnList().get(i).getBlack_name());
        // Only the exact string "0|0" is shown as unlimited time. Any other mode, for example
        // "10|5", is printed as it is, giving "Mode:10|5 Moves:" followed by the step count.
        if (gameListBean.getData().getPgnList().get(i).getPlay_mode().equals("0|0")){
            viewHolder.gameModeMove_tv.setText("Mode: Unlimited time "+"Moves:"+gameListBean.getData().getPgnList().get(i).getGame_step());
        }else {
            viewHolder.gameModeMove_tv.setText("Mode:"+gameListBean.getData().getPgnList().get(i).getPlay_mode()+" Moves:"+gameListBean.getData().getPgnList().get(i).getGame_step());
        }
        // Status 1 shows the playing icon and 2 the ended icon. Any other status sets no image, so
        // the row keeps whatever the layout or its previous use left there.
        if (gameListBean.getData().getPgnList().get(i).getGame_status() == 1){
            viewHolder.mainRecordIcon.setImageResource(R.drawable.game_playing_icon);
        }else if (gameListBean.getData().getPgnList().get(i).getGame_status() == 2){
            viewHolder.mainRecordIcon.setImageResource(R.drawable.game_end_icon);
        }
        Log.i("win_id",gameListBean.getData().getPgnList().get(i).getWin_id()+"--win-id--i:"+i);
        //复用的条目可能已被隐藏结果，先恢复显示
        viewHolder.blackGameResult_tv.setVisibility(View.VISIBLE);
        viewHolder.whiteGameResult_tv.setVisibility(View.VISIBLE);
        // Win id 0 hides both labels. 1 marks white as the winner, 2 black, and 3 a draw, which
        // puts the lose background on both sides. For any other id both labels stay visible with
        // the text and background of the row's previous use.
        if (gameListBean.getData().getPgnList().get(i).getWin_id() == 0){
            viewHolder.blackGameResult_tv.setVisibility(View.GONE);
            viewHolder.whiteGameResult_tv.setVisibility(View.GONE);
        }else if (gameListBean.getData().getPgnList().get(i).getWin_id() == 1){
            viewHolder.blackGameResult_tv.setText("lose");
            viewHolder.whiteGameResult_tv.setText("win");
            viewHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);
            viewHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);

        }else if (gameListBean.getData().getPgnList().get(i).getWin_id() == 2){
            viewHolder.blackGameResult_tv.setText("win");
            viewHolder.whiteGameResult_tv.setText("lose");
            viewHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            viewHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);

        }else if (gameListBean.getData().getPgnList().get(i).getWin_id() == 3){
            viewHolder.blackGameResult_tv.setText("draw");
            viewHolder.whiteGameResult_tv.setText("draw");
            viewHolder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            viewHolder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);

        }


        return convertView;
    }
    /**
     * 将毫秒时间戳按给定格式（默认年月日 时分秒）转化为String类型的时间
     */
    public static String timeStampToDate(long tsp, String... formats) {
        // Unlike stampToDate, this takes milliseconds. Only the first entry of formats is used,
        // and with none given the default pattern is applied in the device's default locale.
        SimpleDateFormat sdf;
        if (formats.length < 1) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat(formats[0], Locale.getDefault());
        }
        // The long is boxed and passed to format(Object), which DateFormat reads as milliseconds
        // since the epoch.
        String time = sdf.format(tsp);
        return time;
    }
    /*
   * 将秒级时间戳转换为时间
   */
    public String stampToDate(long timeStamp) {
        // Formats in the default locale and time zone. Seconds are multiplied by 1000L in long
        // arithmetic, so 90 becomes 90000 ms.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timeStamp*1000L));
    }
    /**
     * Caches a row's child views so getView looks them up only when the row is first inflated.
     */
    static class ViewHolder{
        ImageView mainRecordIcon;//生图标，状态（进行中或已完结）
        TextView blackPlayerName_tv;//黑方名字,用户名
        TextView whitePlayerName_tv;//白方名字，用户名
        TextView mygameDateYear_tv;//对局日期，显示年份
        TextView gameModeMove_tv;//游戏模式/对局走法
        TextView whiteGameResult_tv;//白方对局结果，胜负和
        TextView blackGameResult_tv;//黑方对局结果，胜负和
    }

    /**
     * Hands the new records to the bean's data object. Only the data changes here; the list view
     * shows them the next time the adapter is refreshed.
     */
    public void addData(List<GameListBean.DataBean.PgnListBean> pgnListBeans) {
        this.gameListBean.getData().addDataPgnList(pgnListBeans);
    }
    public void removeItem(int position) {
        // Removes by index, so position must lie within the list. Every later record's index drops
        // by one, and the rows move up with them.
        this.gameListBean.getData().getPgnList().remove(position);
    }
    public void removeAllData() {
        // Empties the same list that getCount reads, so the next count is 0.
        this.gameListBean.getData().getPgnList().clear();
    }

}
