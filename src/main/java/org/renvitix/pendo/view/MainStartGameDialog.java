/*
 * Builds a bottom-anchored dialog where the player picks an opponent (engine or friend), a variant
 * (standard or Chess960), a side, an engine strength and a clock, then starts a game. init runs
 * from onCreate and wires each radio group and slider to a listener that only writes the chosen
 * value into a field. When the start button is tapped, CustomDialogClickListener copies those
 * fields into an Intent for chessMainActivity. The phyChessConnect flag given to the constructor
 * decides whether the start button or the Bluetooth-connect button is shown, so a game can only be
 * started here when it is true.
 */
package org.renvitix.pendo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.Random;

import org.renvitix.pendo.R;
import org.renvitix.pendo.activities.BlechessActivity;
import org.renvitix.pendo.chessMainActivity;
import org.renvitix.pendo.http.Chess960Data;
import org.renvitix.pendo.tools.DensityUtil;
import org.renvitix.pendo.tools.SpUtils;

/**
 * 开始游戏
 */

public class MainStartGameDialog extends Dialog{
    private ClickListenerInterface clickListenerInterface;
    private Context context;
    private TextView startGame_tv;
    private TextView dialogConnectBle_tv;
    private ImageView startGame_popupwindow_close_iv;
    /**
     * True for a game against the engine; playMode_rg toggles it, and it is sent as the
     * isComputerMode extra.
     */
    private boolean isComputerMode=true;
    /**
     * True means standard chess. False means Chess960, which makes the start button replace
     * editFen with a generated 960 position.
     */
    private boolean isStandOr960=true;
    private RadioGroup variantRadiogroup;
    private RadioGroup squareRadiogroup;
    private RadioGroup timeMode_rg;
    private RadioGroup playMode_rg;
    private LinearLayout timeControl_ll;
    private TextView SquareTitle_tv;
    private LinearLayout Square_ll;
    private TextView difficultTitle_tv;
    /**
     * Minutes. The no-limit option sets it to 0 and the limit option sets it back to the slider's
     * minutes.
     */
    private int timeControl=10;//预计对弈多长时间
    /**
     * Seconds added per move, picked from addSeconds by the increment slider.
     */
    private int timeAdd=0;//每步棋加时
    /**
     * Engine level from 1 to 8, set by the difficulty slider's bands; it stays 1 until that slider
     * moves.
     */
    private int strength=1;
    /**
     * Set to false by the no-limit option, together with timeControl 0.
     */
    private boolean timeLimite=true;
    /**
     * Starting position sent to the game: the standard start, unless the constructor gets a
     * non-empty FEN or Chess960 is chosen at start time.
     */
    private String editFen="rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /**
     * Side choice, either 1 or 2: the dialog setup and the random option each pick one of the two
     * with equal chance, and the two fixed options set 1 and 2.
     */
    private int square=0;
    private RangeSeekBar difficultLevel_rk;
    //预计时间（分钟）
    private int [] playMins={1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,25,30,35,40,45,60,75,90,105,120,135,150,165,180};
    //加时
    private int []addSeconds={0,1,2,3,4,5,6,7,8,9,10,
            11,12,13,14,15,16,17,18,19,20,25,30,35,40,45,60,75,90,105,120,135,150,165,180};
    /**
     * Shows the minutes chosen on perMin_rk; its text is parsed back into timeControl when the
     * limit option is checked again, so it must hold a plain integer.
     */
    private TextView perTime_tv;
    /**
     * Its value v selects playMins[v - 1], so v must lie in 1..34 because playMins has 34 entries;
     * for example v = 21 gives 25 minutes.
     */
    private RangeSeekBar perMin_rk;
    /**
     * Its value v selects addSeconds[v] with no shift, so v must lie in 0..34 because addSeconds
     * has 35 entries.
     */
    private RangeSeekBar addSecond_rk;
    private TextView addSecond_tv;
    //是否连接了蓝牙
    private boolean phyChessConnect;
    /**
     * Icons for the two mode buttons; each gets 20 dp bounds in init because setCompoundDrawables
     * draws a drawable at the bounds it already has.
     */
    private Drawable drawableFriendDefault,drawableFriendSelect,drawableComputerSelect,drawableComputerdefault;

    private RadioButton playComputer_rb,playFriends_rb;
    /**
     * An empty editFen keeps the standard start position; a null one throws a NullPointerException
     * at the equals call.
     */
    public MainStartGameDialog(Context context,String editFen,boolean phyChessConnect) {
        super(context, R.style.BleDialogStyle);//加载Dialog的style
        this.context=context;
        if(!editFen.equals("")){
            this.editFen=editFen;
        }
        this.phyChessConnect=phyChessConnect;
    }
    /**
     * Keeps the standard start position held in editFen.
     */
    public MainStartGameDialog(Context context,boolean phyChessConnect) {
        super(context, R.style.BleDialogStyle);//加载Dialog的style
        this.context=context;
        this.phyChessConnect=phyChessConnect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * Inflates the layout, looks up every view, wires the listeners and sizes the window; methods
     * that touch these views, such as disableRadioGroup, need onCreate to have run first.
     */
    public void init(){
        final View view= LayoutInflater.from(context).inflate(R.layout.main_startgame_popuplayout,null);
        setContentView(view);
        startGame_popupwindow_close_iv=view.findViewById(R.id.startGame_popupwindow_close_iv);
        // Each button gets its own CustomDialogClickListener; the listener keeps no state and
        // dispatches on the clicked view's id.
        startGame_popupwindow_close_iv.setOnClickListener(new CustomDialogClickListener());
        //开始对弈
        startGame_tv=view.findViewById(R.id.startGame_tv);
        startGame_tv.setOnClickListener(new CustomDialogClickListener());
        dialogConnectBle_tv=view.findViewById(R.id.dialogConnectBle_tv);
        dialogConnectBle_tv.setOnClickListener(new CustomDialogClickListener());
        //如果连接了蓝牙，就显示开始对弈按钮，如果未连接，就显示连接蓝牙的按钮
        if(phyChessConnect ){
            dialogConnectBle_tv.setVisibility(View.GONE);
            startGame_tv.setVisibility(View.VISIBLE);
        }else{
            dialogConnectBle_tv.setVisibility(View.VISIBLE);
            startGame_tv.setVisibility(View.GONE);
        }

        timeControl_ll=view.findViewById(R.id.timeControl_ll);
        SquareTitle_tv=view.findViewById(R.id.SquareTitle_tv);
        Square_ll=view.findViewById(R.id.Square_ll);
        difficultTitle_tv=view.findViewById(R.id.difficultTitle_tv);
        difficultLevel_rk=view.findViewById(R.id.difficultLevel_rk);
        difficultLevel_rk.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                Log.i("onRangeChanged",leftValue+"---leftValue---rightValue---"+rightValue);
                // Maps the left thumb to a level: exactly 0 gives 1, and each further band 14.29
                // wide adds one, up to 8 above 85.74. For example 50 lies in (42.87, 57.16] and
                // gives 5. A negative value matches no branch and leaves strength unchanged.
                if(leftValue==0){
                    strength=1;
                }else if(leftValue<=14.29&&leftValue>0){
                    strength=2;
                }else if(leftValue<=28.58&&leftValue>14.29){
                    strength=3;
                }else if(leftValue<=42.87&&leftValue>28.58){
                    strength=4;
                }else if(leftValue<=57.16&&leftValue>42.87){
                    strength=5;
                }else if(leftValue<=71.45&&leftValue>57.16){
                    strength=6;
                }else if(leftValue<=85.74&&leftValue>71.45){
                    strength=7;
                }else if(leftValue>85.74){
                    strength=8;
                }
                Log.i("result_strength",strength+"---等级--");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        //对弈模式
        drawableFriendDefault=context.getResources().getDrawable(R.drawable.gamemode_friends_default);
        // Bounds are 20 dp converted to pixels for the current screen density.
        drawableFriendDefault.setBounds(0, 0, DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,20));
        drawableFriendSelect=context.getResources().getDrawable(R.drawable.gamemode_friends_select);
        drawableFriendSelect.setBounds(0, 0, DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,20));
        drawableComputerSelect=context.getResources().getDrawable(R.drawable.gamemode_computer_select);
        drawableComputerSelect.setBounds(0, 0, DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,20));
        drawableComputerdefault=context.getResources().getDrawable(R.drawable.gamemode_computer_default);
        drawableComputerdefault.setBounds(0, 0, DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,20));
        playMode_rg=view.findViewById(R.id.playMode_rg);
        playComputer_rb=view.findViewById(R.id.playComputer_rb);
        playFriends_rb=view.findViewById(R.id.playFriends_rb);
        //设置默认
        playComputer_rb.setCompoundDrawables(null,drawableComputerSelect,null,null);
        playFriends_rb.setCompoundDrawables(null,drawableFriendDefault,null,null);
        playMode_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Engine mode shows the difficulty and side rows. Friend mode hides them with
                // GONE, so they also take no space, and the icons swap to match.
                switch (i){
                    case R.id.playComputer_rb:
                        isComputerMode=true;
                        difficultLevel_rk.setVisibility(View.VISIBLE);
                        difficultTitle_tv.setVisibility(View.VISIBLE);
                        SquareTitle_tv.setVisibility(View.VISIBLE);
                        Square_ll.setVisibility(View.VISIBLE);
                        playComputer_rb.setCompoundDrawables(null,drawableComputerSelect,null,null);
                        playFriends_rb.setCompoundDrawables(null,drawableFriendDefault,null,null);
                        break;
                    case R.id.playFriends_rb:
                        isComputerMode=false;
                        difficultLevel_rk.setVisibility(View.GONE);
                        difficultTitle_tv.setVisibility(View.GONE);
                        SquareTitle_tv.setVisibility(View.GONE);
                        Square_ll.setVisibility(View.GONE);
                        playComputer_rb.setCompoundDrawables(null,drawableComputerdefault,null,null);
                        playFriends_rb.setCompoundDrawables(null,drawableFriendSelect,null,null);
                        break;
                }
            }
        });

        //子方,先走方，
        Random random = new Random();
        // nextInt(2) gives 0 or 1, so square starts as 1 or 2 at random, just like the random side
        // option.
        square=random.nextInt(2) + 1;
        Log.i("square",square+"---随机");
        variantRadiogroup=view.findViewById(R.id.variantRadiogroup);
        variantRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.variant1_rb:
                        isStandOr960=true;

                        break;
                    case R.id.variant2_rb:
                        isStandOr960=false;
                        break;
                }
            }
        });

       squareRadiogroup=view.findViewById(R.id.squareRadiogroup);
       squareRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

           @Override
           public void onCheckedChanged(RadioGroup radioGroup, int i) {
               switch (i){
                   // The random option rolls again on each selection, so choosing it twice may
                   // give different sides.
                   case R.id.square1_rb: Random random = new Random();
                       square=random.nextInt(2) + 1;
                       break;
                   case R.id.square2_rb://1
                       square=1;
                       break;
                   case R.id.square3_rb://2
                       square=2;
                       break;
               }
           }
       });
       //时限
       timeMode_rg=view.findViewById(R.id.timeMode_rg);
       timeMode_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(RadioGroup radioGroup, int i) {
               switch (i){
                   // No limit stores 0 minutes and hides the sliders with INVISIBLE, which keeps
                   // their space in the layout.
                   case R.id.notimeLimit_rb://无时限
                       timeControl_ll.setVisibility(View.INVISIBLE);
                       timeLimite=false;
                       timeControl=0;
                       break;
                   // perTime_tv is looked up later in init, but this branch only runs when the
                   // user checks the option, after init has finished.
                   case R.id.timeLimit_rb:
                       timeControl_ll.setVisibility(View.VISIBLE);
                       timeLimite=true;
                       // Back to the minutes the slider shows; perTime_tv follows every move of
                       // perMin_rk.
                       timeControl=Integer.parseInt(perTime_tv.getText().toString());

                       break;
               }
           }
       });
       perTime_tv=view.findViewById(R.id.perTime_tv);
       //预计对弈时间
        perMin_rk=view.findViewById(R.id.perMin_rk);
       // Set to 10 before the listener is attached, so no callback runs here and timeControl keeps
       // its default of 10, which equals playMins[10 - 1].
       perMin_rk.setProgress(10);
       // leftValue is cut down to an int and shifted by one because playMins starts at 1 minute:
       // value 1 gives 1, value 25 gives 45, and value 34 gives 180.
       perMin_rk.setOnRangeChangedListener(new OnRangeChangedListener() {
           @Override
           public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
               //预计分钟
               timeControl=playMins[(int) leftValue-1];
               perTime_tv.setText(""+timeControl);

           }

           @Override
           public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

           }

           @Override
           public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

           }
       });
       //每步加时
        addSecond_rk=view.findViewById(R.id.addSecond_rk);
        // Starts at 0, which selects addSeconds[0], matching timeAdd's default of no increment.
        addSecond_rk.setProgress(0);
        addSecond_tv=view.findViewById(R.id.addSecond_tv);
       addSecond_rk.setOnRangeChangedListener(new OnRangeChangedListener() {
           @Override
           public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
               // No shift here, because addSeconds starts at 0: value 21 gives 25 seconds and
               // value 22 gives 30.
               timeAdd=addSeconds[(int) leftValue];
               addSecond_tv.setText(timeAdd+"");
           }

           @Override
           public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

           }

           @Override
           public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

           }
       });
        //设置窗口尺寸及位置
        Window dialogWindow=getWindow();
        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
        DisplayMetrics d=context.getResources().getDisplayMetrics();
        // Full screen width and 85 percent of the screen height, pinned to the bottom.
        lp.width=d.widthPixels;
        lp.height=(int)(d.heightPixels*0.85);
        // Assigning rather than adding replaces all existing window flags with FLAG_NOT_FOCUSABLE,
        // so the dialog window does not take input focus.
        lp.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * 禁用RadioGroup中的所有子视图
     */
    public void disableRadioGroup() {
        // Call only after onCreate, since variantRadiogroup is set in init, and the group needs at
        // least two children for getChildAt(1). isStandOr960 is not changed, so the variant
        // already chosen is still sent.
        for (int i = 0; i < variantRadiogroup.getChildCount(); i++) {
            variantRadiogroup.getChildAt(i).setEnabled(false);
        }
        variantRadiogroup.getChildAt(1).setVisibility(View.GONE);
    }

    public interface ClickListenerInterface {

        public void doConfirm();
        public void doCancel();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
    private class CustomDialogClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent startGameIntent=null;
            switch (view.getId()){
                // Close only dismisses; no callback is made.
                case R.id.startGame_popupwindow_close_iv:
                    dismiss();
                    break;
                //连接蓝牙
                case R.id.dialogConnectBle_tv:
                    // Opens the Bluetooth chess screen and closes this dialog.
                    Intent  connectBleIntent=new Intent(context, BlechessActivity.class);
                    context.startActivity(connectBleIntent);
                    dismiss();
                    break;
                case R.id.startGame_tv:
                    startGameIntent=new Intent(context, chessMainActivity.class);
                    startGameIntent.putExtra("isComputerMode",isComputerMode);//是否人机对弈
                    startGameIntent.putExtra("variant",isStandOr960);
                    startGameIntent.putExtra("square",square);
                    startGameIntent.putExtra("strength",strength);
                    //单位分钟
                    startGameIntent.putExtra("timeLimitSecond",timeControl);
                    startGameIntent.putExtra("timeAdd",timeAdd);
                    // The increment is sent under two keys with the same value.
                    startGameIntent.putExtra("addTimeSecond",timeAdd);
                    startGameIntent.putExtra("timeLimite",timeLimite);
                    startGameIntent.putExtra("from",1);
                    //若为chess960,则随机取得FEN
                    if(!isStandOr960){
                        Chess960Data chess960Data=new Chess960Data();
                        editFen=chess960Data.getChess960Fen();
                        Log.i("ttteditFen",editFen);
                    }
                    Log.i("ttteditFen",editFen);
                    startGameIntent.putExtra("fen",editFen);
                    context.startActivity(startGameIntent);
                    // After the game activity starts, an empty string is stored under Editor_fen.
                    SpUtils.putString(context,"Editor_fen","");
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Returns the connection flag given to the constructor; the dialog never refreshes it.
     */
    public boolean isPhyChessConnect() {
        return phyChessConnect;
    }
}
