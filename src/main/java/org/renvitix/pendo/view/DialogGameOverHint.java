/*
 * Builds a full-screen game-over dialog that shows the game result and turns taps on its action
 * rows into EventBus `MessageEvent` posts. The keys are "share", "analysis", "rematch", "quit" and
 * "showResultBtn", for whatever subscriber handles them. `init` runs from `onCreate`, so the views
 * exist only once the dialog has been created. The title passed to the constructor sets both the
 * result text and the icon.
 */
package org.renvitix.pendo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvitix.pendo.R;
import org.renvitix.pendo.event.MessageEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * 自定义游戏结束提示dialog
 */

public class DialogGameOverHint extends Dialog implements View.OnClickListener {

    private ClickListenerInterface clickListenerInterface;

    private String title = "";
    private String message = "";
    private String confirmBtnText = "";
    private String cancelBtnText = "";

    private TextView gameResult_tv;
    private ImageView playFinishIcon_iv;
    private ImageView hideResult_iv;
    /**
     * Parallel to `linearLayouts`, and the loop in `init` is hard-coded to 5. Adding an id means
     * growing the array and the loop bound too.
     */
    private int[] ll_names = {R.id.gameOverShare_ll,R.id.gameOverAnalysis_ll,R.id.gameOverRematch_ll,R.id.gameOverQuit_ll
    ,R.id.resultContent_ll};
    private LinearLayout[] linearLayouts = new LinearLayout[5];
    private Context context;

    public interface ClickListenerInterface {
        void doCancel();

        void doConfirm();
    }

    /**
     * The title is matched by substring in `init` to choose the icon, so its wording matters as
     * well as its display.
     */
    public DialogGameOverHint(Context context,String title,String message) {
        super(context,R.style.BleDialogStyle);
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // `resultContent_ll` also gets this listener but has no case here. Registering it makes
        // the panel clickable, so its taps are absorbed and do nothing.
        switch (view.getId()){
            case R.id.gameOverShare_ll:
                //分享
                this.dismiss();
                EventBus.getDefault().post(new MessageEvent("share"));
                break;
            case R.id.gameOverAnalysis_ll:
                //AI讲解
                EventBus.getDefault().post(new MessageEvent("analysis"));
                break;
            case R.id.gameOverRematch_ll:
                //再来一局
                EventBus.getDefault().post(new MessageEvent("rematch"));
                break;
            case R.id.gameOverQuit_ll:
                //退出
                EventBus.getDefault().post(new MessageEvent("quit"));
                break;
            case R.id.hideResult_iv:
                //隐藏结果显示对弈窗口
                hide();
                EventBus.getDefault().post(new MessageEvent("showResultBtn"));

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        /**
         * 获辅助窗口
         */
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gameover_layout, null);
        setContentView(view);

       for (int i = 0;i < 5;i++){
           linearLayouts[i] = view.findViewById(ll_names[i]);
           linearLayouts[i].setOnClickListener(this);
       }

        gameResult_tv = view.findViewById(R.id.gameResult_tv);
        gameResult_tv.setText(""+title);

        playFinishIcon_iv = view.findViewById(R.id.playFinishIcon_iv);
        hideResult_iv = view.findViewById(R.id.hideResult_iv);
        hideResult_iv.setOnClickListener(this);
        // The checks are case-sensitive and run in order, so draw wins over colour. For example,
        // "Black wins" gives the black icon, but "black wins" falls through to the white icon, as
        // does an empty title.
        if (title.contains("Draw") || title.contains("draw")){
            playFinishIcon_iv.setImageResource(R.drawable.play_more_offer_draw);
        }else if (title.contains("Black")){
            playFinishIcon_iv.setImageResource(R.drawable.play_finsh_icon_black);
        }else {
            playFinishIcon_iv.setImageResource(R.drawable.play_finish_icon_white);
        }

        /**
         * 获窗口属性
         */
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /**
         *获屏幕显示
         */
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        /**
         * 改变窗口大小
         */
        lp.width = d.widthPixels;
        lp.height = d.heightPixels;
        /**
         * 放在画面的中央
         */
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class CustomDialogClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_hintInfo_Confirm_btn:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.dialog_hintInfo_Cancel_btn:
                    clickListenerInterface.doCancel();
                    break;
            }
        }

    }
}
