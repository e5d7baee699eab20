/*
 * Shows a bottom dialog of study entries: a position-setup row, two expandable sections for
 * puzzles and for watching games, and a load-PGN row. init looks up ten rows in the order of
 * study_item_ll_names and gives each a click listener, and onClick dispatches on the view id. The
 * puzzle and watch sections act as an accordion through puzzleIsOpen and watchIsOpen, so opening
 * one collapses the other. The other rows open WatchTvWebActivity with a URL, start
 * LoadPgnActivity, or post an editBoard event on EventBus.
 */
package org.renvitix.pendo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.renvitix.pendo.R;
import org.renvitix.pendo.activities.LoadPgnActivity;
import org.renvitix.pendo.activities.WatchTvWebActivity;
import org.renvitix.pendo.event.MessageEvent;
import org.greenrobot.eventbus.EventBus;

public class MainStudyDialog extends Dialog{
    private MainStudyDialog.ClickListenerInterface clickListenerInterface;
    private Context context;
    private String title="";
    private String message="";
    private String confirmBtnText="";
    private String cancelBtnText="";
    private ImageView study_dialog_close_iv;
    /**
     * Holds the rows in the order of study_item_ll_names; index 8 is the puzzle sub-list and index
     * 9 is the watch sub-list, which the toggles show and hide.
     */
    private LinearLayout[] study_item_ll=new LinearLayout[10];
    private ImageView openPuzzle_iv,openWatch_iv;

    /**
     * Ten ids, one for each slot in study_item_ll; the loop in init reads as many ids as
     * study_item_ll has slots.
     */
    private int [] study_item_ll_names={R.id.study_setposition_ll,R.id.study_puzzle_ll,
            R.id.study_puzzle_lichess_ll,
            R.id.study_puzzle_chesscom_ll,
            R.id.study_watch_ll,
            R.id.study_watch_live_ll,
            R.id.study_watch_player_ll,
            R.id.study_loadpgn_ll,R.id.study_puzzle_all_ll,R.id.study_watch_all_ll
            };

    /**
     * Start with the puzzle section counted as open and the watch section as closed; the toggles
     * rely on these flags matching what is shown.
     */
    private boolean puzzleIsOpen=true;
    private boolean watchIsOpen=false;
    public MainStudyDialog(Context context, String title, String message) {
        super(context, R.style.BleDialogStyle);
        this.context=context;
        this.title=title;
        this.message=message;
    }
    /**
     * Chains to the three-argument constructor, then stores the button texts.
     */
    public MainStudyDialog(Context context, String title, String message,
                           String confirmBtnText,String cancelBtnText) {
        this(context,title,message);
        this.confirmBtnText=confirmBtnText;
        this.cancelBtnText=cancelBtnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    public void init(){
        final View view= LayoutInflater.from(context).inflate(R.layout.mainstudy_dialog,null);
        setContentView(view);
        study_dialog_close_iv=view.findViewById(R.id.study_dialog_close_iv);
        study_dialog_close_iv.setOnClickListener(new CustomDialogClickListener());
        // Each row gets its own listener; if an id is missing from the layout, findViewById
        // returns null and the setOnClickListener call throws.
        for (int i = 0; i < study_item_ll.length; i++) {
            study_item_ll[i]=view.findViewById(study_item_ll_names[i]);
            study_item_ll[i].setOnClickListener(new CustomDialogClickListener());
        }
        openPuzzle_iv=view.findViewById(R.id.openPuzzle_iv);
        openWatch_iv=view.findViewById(R.id.openWatch_iv);
        //设置窗口尺寸及位置
        Window dialogWindow=getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        DisplayMetrics d=context.getResources().getDisplayMetrics();
        lp.width=d.widthPixels;

        // Full width and half the screen height, anchored at the bottom; the window flags are left
        // as they are.
        lp.height=(int)(d.heightPixels*0.5);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    public interface ClickListenerInterface {

        public void doConfirm();
        public void doCancel();
    }

    public void setClicklistener(MainStudyDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class CustomDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.study_dialog_close_iv:
                    dismiss();
                    break;
                //设置局面 布局
                case R.id.study_setposition_ll:
                    // Posts the editBoard event and leaves the dialog open; whoever subscribes
                    // handles it.
                    EventBus.getDefault().post(new MessageEvent("editBoard"));
                    break;
                case R.id.study_puzzle_ll:
                    // Opening puzzles first collapses the watch list if it is open, so at most one
                    // sub-list is visible. arrow_bottom marks the open section and arrow_top marks
                    // a closed one.
                    if(!puzzleIsOpen){
                        puzzleIsOpen=true;
                        if(watchIsOpen){
                            study_item_ll[9].setVisibility(View.GONE);
                            watchIsOpen=false;
                            openWatch_iv.setImageResource(R.drawable.arrow_top);
                        }

                        study_item_ll[8].setVisibility(View.VISIBLE);
                        openPuzzle_iv.setImageResource(R.drawable.arrow_bottom);
                    }else{//关闭
                        puzzleIsOpen=false;
                        study_item_ll[8].setVisibility(View.GONE);
                        openPuzzle_iv.setImageResource(R.drawable.arrow_top);
                    }
                    break;
                //chess.com
                case R.id.study_puzzle_chesscom_ll:
                    // The web screen gets the URL and a status-bar colour resource id; the dialog
                    // stays open.
                    Intent puzzle_chesscom_intent=new Intent(context, WatchTvWebActivity.class);
                    puzzle_chesscom_intent.putExtra("webUrl","https://www.chess.com/puzzles/rated");
                    puzzle_chesscom_intent.putExtra("statBarcolor",R.color.chesscomStateBar_color);
                    context.startActivity(puzzle_chesscom_intent);
                    break;
                //lichess
                case R.id.study_puzzle_lichess_ll:
                    Intent puzzle_lichess_intent=new Intent(context, WatchTvWebActivity.class);
                    puzzle_lichess_intent.putExtra("webUrl","https://lichess.org/training/");
                    puzzle_lichess_intent.putExtra("statBarcolor",R.color.lichessStateBar_color);
                    context.startActivity(puzzle_lichess_intent);
                    break;

                //导入棋谱
                case R.id.study_loadpgn_ll:
                    Intent loadPgnIntent=new Intent(context, LoadPgnActivity.class);
                    // from is 2 here, while the start-game dialog sends 1 to its game screen.
                    loadPgnIntent.putExtra("from",2);
                    context.startActivity(loadPgnIntent);
                    break;

                case R.id.study_watch_ll:
                    // Mirror of the puzzle toggle: opening the watch list closes the puzzle list
                    // and flips its arrow.
                    if(!watchIsOpen){
                        watchIsOpen=true;
                        if(puzzleIsOpen){
                            study_item_ll[8].setVisibility(View.GONE);
                            puzzleIsOpen=false;
                            openPuzzle_iv.setImageResource(R.drawable.arrow_top);
                        }

                        study_item_ll[9].setVisibility(View.VISIBLE);
                        openWatch_iv.setImageResource(R.drawable.arrow_bottom);
                    }else{//关闭
                        watchIsOpen=false;
                        study_item_ll[9].setVisibility(View.GONE);
                        openWatch_iv.setImageResource(R.drawable.arrow_top);
                    }

                    break;
                //观看 直播
                case R.id.study_watch_live_ll:
                    Intent intent=new Intent(context, WatchTvWebActivity.class);
                    // Starting the live view also dismisses the dialog, unlike the player page
                    // below, which leaves it open.
                    intent.putExtra("webUrl","https://lichess.org/tv");
                    context.startActivity(intent);
                    dismiss();
                    break;
                case R.id.study_watch_player_ll:
                    Intent intent1=new Intent(context, WatchTvWebActivity.class);
                    intent1.putExtra("webUrl","https://lichess.org/player");
                    context.startActivity(intent1);
                    break;
                default:
            }
        }
    }


}
