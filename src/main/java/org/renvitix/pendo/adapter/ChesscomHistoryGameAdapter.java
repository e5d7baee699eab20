/*
 * Turns a list of chess.com game records into list rows showing the end time, both usernames, the
 * time control and a win or lose tag for each side. getView reuses row views through a ViewHolder
 * kept in each view's tag. setGames replaces the list without notifying the adapter, so the rows
 * refresh only when the caller calls notifyDataSetChanged.
 */
package org.renvitix.pendo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvitix.pendo.R;
import org.renvitix.pendo.http.ChesscomHistoryGameBean;

public class ChesscomHistoryGameAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list starts empty rather than null, but setGames can still store null, and getCount then
     * reports zero rows.
     */
    private List<ChesscomHistoryGameBean.GamesBean> games = new ArrayList<>();

    public void setGames(List<ChesscomHistoryGameBean.GamesBean> games) {
        this.games = games;
    }

    public ChesscomHistoryGameAdapter(Context mCcontext) {
        this.mContext = mCcontext;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return games != null && games.size() > 0 ? games.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return games != null && games.size() > 0 ? games.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        // Inflating the row and looking up its views happen only for a new row; a recycled row
        // gets its holder back from the tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.mygame_chesscom_item_list, null);
            holder = new ViewHolder();
            holder.blackPlayerName_tv = view.findViewById(R.id.blackPlayerName_tv);
            holder.whitePlayerName_tv = view.findViewById(R.id.whitePlayerName_tv);
            holder.mygameDateYear_tv = view.findViewById(R.id.mygameDateYear_tv);
            holder.whiteGameResult_tv = view.findViewById(R.id.whiteGameResult_tv);
            holder.blackGameResult_tv = view.findViewById(R.id.blackGameResult_tv);
            holder.gameModeMove_tv = view.findViewById(R.id.gameModeMove_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.mygameDateYear_tv.setText(stampToDate(games.get(position).getEnd_time()));
        holder.whitePlayerName_tv.setText("White Square："+games.get(position).getWhite().getUsername());
        holder.blackPlayerName_tv.setText("black Square："+games.get(position).getBlack().getUsername());
        holder.gameModeMove_tv.setText(games.get(position).getTime_control());
        // This first pass sets black's text and a provisional pair of backgrounds; the white block
        // below overrides both backgrounds.
        if(games.get(position).getBlack().getResult().equals("win")){
            holder.blackGameResult_tv.setText("win");
            holder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            holder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);
        }else{
            holder.blackGameResult_tv.setText("lose");
            holder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);
            holder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
        }
        // This block runs after the black one and resets both backgrounds. Black gets the win
        // background only when its own result is "win", so a draw shows both as lose.
        if(games.get(position).getWhite().getResult().equals("win")){
            holder.whiteGameResult_tv.setText("win");
            holder.blackGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
            holder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_win_bg);
        }else{
            holder.whiteGameResult_tv.setText("lose");
            // Example: white "lose" and black "win" keep the win background on black and the lose
            // background on white, with the texts lose and win.
            holder.blackGameResult_tv.setBackgroundResource(games.get(position).getBlack().getResult().equals("win") ? R.drawable.game_result_win_bg : R.drawable.game_result_lose_bg);
            holder.whiteGameResult_tv.setBackgroundResource(R.drawable.game_result_lose_bg);
        }
        return view;
    }

    // end_time is in seconds
    private String stampToDate(long s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // end_time is in seconds and is multiplied by 1000 to get milliseconds, so 60 becomes
        // 60000 ms, one minute after the epoch, shown in the device's default time zone.
        Date date = new Date(s * 1000L);
        return simpleDateFormat.format(date);
    }

    static
    class ViewHolder {
        TextView mygameDateYear_tv, blackPlayerName_tv,whitePlayerName_tv
                , whiteGameResult_tv ,blackGameResult_tv
                ,gameModeMove_tv;
    }
}
