/*
 * Turns lichess game records into list rows showing the date, player names or AI level, clock
 * mode, result tags and move count. Player and clock details are read by searching the text of
 * their toString() output for fixed markers, so what a row shows depends on how those objects
 * print. The constructor keeps the list by reference, and getView recycles rows through a
 * ViewHolder stored in each view's tag.
 */
package org.renvitix.pendo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.renvitix.pendo.R;
import org.renvitix.pendo.http.LichessHistoryGameBean;

public class LichessHistoryGameAdapter extends BaseAdapter {
    private Context mContext;
    private List<LichessHistoryGameBean> lichessHistoryGameBeanList;

    public LichessHistoryGameAdapter(Context mCcontext, List<LichessHistoryGameBean> lichessGames) {
        this.mContext = mCcontext;
        this.lichessHistoryGameBeanList = lichessGames;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; getItem has no such check and reads the list directly.
        return lichessHistoryGameBeanList != null ? lichessHistoryGameBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lichessHistoryGameBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.mygame_lichess_item_list, null);
            holder = new ViewHolder();
            holder.blackPlayerName_tv = view.findViewById(R.id.blackPlayerName_tv);
            holder.whitePlayerName_tv = view.findViewById(R.id.whitePlayerName_tv);
            holder.mygameDateYear_tv = view.findViewById(R.id.mygameDateYear_tv);
            holder.blackGameResult_tv = view.findViewById(R.id.blackGameResult_tv);
            holder.whiteGameResult_tv = view.findViewById(R.id.whiteGameResult_tv);
            holder.gameModeMove_tv = view.findViewById(R.id.gameModeMove_tv);
            holder.movesNum_tv = view.findViewById(R.id.movesNum_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // createdAt is passed as milliseconds; unlike end_time in the chess.com adapter, it is not
        // multiplied by 1000.
        holder.mygameDateYear_tv.setText(stampToDate(lichessHistoryGameBeanList.get(position).getCreatedAt()));
        String whiteP = lichessHistoryGameBeanList.get(position).getPlayers().getWhite().toString();
        String blackP = lichessHistoryGameBeanList.get(position).getPlayers().getBlack().toString();
        Log.i("ppp",whiteP+"---"+blackP);
        // A player whose printed text contains "aiLevel" is shown as the lichess AI with the level
        // parsed from that text; any other player is shown by the parsed name.
        if(whiteP.contains("aiLevel")){
            holder.whitePlayerName_tv.setText("White Square: " +"lichess AI "+
                    handlerAiString(whiteP));
        }else{
            holder.whitePlayerName_tv.setText("White Square:  "+
                    handlerPersonString(whiteP));
        }
        if(blackP.contains("aiLevel")){
            holder.blackPlayerName_tv.setText("Black Square: " + "lichess AI "+
                    handlerAiString(blackP));
        }else{
            holder.blackPlayerName_tv.setText("Black Square:  " +
                    handlerPersonString(blackP));
        }

        if(lichessHistoryGameBeanList.get(position).getClock()!=null){
            // Both parts come from the same clock text: handlerTime extracts the initial time and
            // handlerAddTime the increment, joined with "+".
            holder.gameModeMove_tv.setText("Mode: "+handlerTime(lichessHistoryGameBeanList.get(position).getClock().toString())+"+"+handlerAddTime(lichessHistoryGameBeanList.get(position).getClock().toString()));
        }else{
            holder.gameModeMove_tv.setText("Mode: -");
        }
        if(lichessHistoryGameBeanList.get(position).getWinner()!=null){
            // The winner is compared with the exact strings "white" and "black" to decide which
            // side gets the win text and background.
            if(lichessHistoryGameBeanList.get(position).getWinner().equals("white")){
                holder.whiteGameResult_tv.setText("win");
                holder.blackGameResult_tv.setText("lose");
                holder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);
                holder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            }else if(lichessHistoryGameBeanList.get(position).getWinner().equals("black")){
                holder.whiteGameResult_tv.setText("lose");
                holder.blackGameResult_tv.setText("win");
                holder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
                holder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);
            }
        }else{
            // No winner: the row is cleared, as a new row shows no result.
            holder.whiteGameResult_tv.setText("");
            holder.blackGameResult_tv.setText("");
            holder.whiteGameResult_tv.setBackgroundResource(0);
            holder.blackGameResult_tv.setBackgroundResource(0);
        }
        if(lichessHistoryGameBeanList.get(position).getMoves()!=null){
            // Moves are counted by splitting on single spaces, so "e4 e5 Nf3" gives Moves: 3.
            String[] moves = lichessHistoryGameBeanList.get(position).getMoves().split(" ");
            holder.movesNum_tv.setText("Moves: "+moves.length);
        }else{
            holder.movesNum_tv.setText("");
        }
        return view;
    }
    // Parses the increment out of the clock's toString() text
    private String handlerAddTime(String time){
        // Takes from two characters after the first "t=" up to two characters before the first ",
        // t". StringUtils.substring counts a negative end from the end of the string and returns
        // "" when start is past end, so a missing marker does not throw.
        int start = time.indexOf("t=");
        int end =  time.indexOf(", t");
        return StringUtils.substring(time, start+2, end-2);
    }
    // Parses the initial time out of the clock's toString() text
    private String handlerTime(String time){
        // Takes from just after the first "=" in the whole clock text up to two characters before
        // its first comma.
        int start = time.indexOf("=");
        int end =  time.indexOf(",");
        return StringUtils.substring(time, start+1, end-2);
    }
    private String handlerPersonString(String s) {
        // Takes the text after the first "name=" up to the first comma; if that comma comes before
        // "name=", the result is "" because StringUtils.substring returns empty when end is before
        // start.
        int start = s.indexOf("name=");
        int end = s.indexOf(",");
        return StringUtils.substring(s, start+5, end);
    }
    private String handlerAiString(String s) {
        // Takes the text after "aiLevel=" up to the first "}"; for an input like "{aiLevel=3}"
        // this gives "3".
        int start = s.indexOf("aiLevel=");
        int end = s.indexOf("}");
        return StringUtils.substring(s, start+8, end);
    }
    /**
     * 13位时间戳转成日期
     * @param timeStamp
     * @param format ，默认："yyyy年MM月dd日 HH:mm:ss"
     * @return
     */
    public static String timeStampToDate(long timeStamp, String... format) {
        SimpleDateFormat sdf;
        if (format.length < 1) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        } else {
            sdf = new SimpleDateFormat(format[0], Locale.getDefault());
        }
        return sdf.format(timeStamp);
    }
    /**
     * Formats epoch milliseconds in the default time zone; for example, 0 gives 1970-01-01
     * 00:00:00 on a device set to UTC.
     */
    public String stampToDate(long s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(s);
        return simpleDateFormat.format(date);
    }

    static
    class ViewHolder {
        TextView mygameDateYear_tv, blackPlayerName_tv,whitePlayerName_tv
                , whiteGameResult_tv ,blackGameResult_tv
                ,gameModeMove_tv,movesNum_tv;
    }
}
