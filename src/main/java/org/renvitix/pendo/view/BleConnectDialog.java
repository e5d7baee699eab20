/*
 * Shows a Bluetooth connection dialog whose phone image slides down in a repeating loop. The views
 * are bound and the window is sized in init, which onCreate runs, so any other method that touches
 * the views needs the dialog to have been created first. bleConnectFail switches the dialog to its
 * failure look. The disconnect button forwards to the registered ClickListenerInterface, and the
 * close icon dismisses the dialog and finishes the host activity.
 */
package org.renvitix.pendo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.renvitix.pendo.R;

/**
 * 蓝牙连接弹窗
 */
public class BleConnectDialog extends Dialog {
    private Context context;
    private String title = "";
    private String message = "";
    private String confirmBtnText = "";
    private String cancelBtnText = "";

    private TextView bleConnect_dialog_status_tv;
    private TextView bleConnectResultReason_tv;
    private Button disconnect_btn;
    private ImageView ble_connect_phone_iv;

    private ClickListenerInterface clickListenerInterface;

    /**
     * Applies the BleDialogStyle theme; the title and message are only stored here.
     */
    public BleConnectDialog(Context context, String title, String message) {
        super(context, R.style.BleDialogStyle);
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public BleConnectDialog(Context context, String title, String message, String confirmBtnText, String cancelBtnText) {
        this(context, title, message);
        this.confirmBtnText = confirmBtnText;
        this.cancelBtnText = cancelBtnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.init();
    }

    public void init() {
        // The layout is inflated without a parent, so its root layout params are not applied; the
        // window size set below governs the dialog's size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.bleconnect_dialog, null);
        setContentView(view);

        this.bleConnect_dialog_status_tv = view.findViewById(R.id.bleConnect_dialog_status_tv);
        this.bleConnectResultReason_tv = view.findViewById(R.id.bleConnectResultReason_tv);
        this.disconnect_btn = view.findViewById(R.id.disconnect_btn);
        ImageView dialogDismiss_iv = view.findViewById(R.id.dialogDismiss_iv);
        this.ble_connect_phone_iv = view.findViewById(R.id.ble_connect_phone_iv);

        // Moves the image from its own position down by half its own height over two seconds.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        translateAnimation.setDuration(2000);
        translateAnimation.setAnimationListener(new ReStartAnimationListener());
        this.ble_connect_phone_iv.startAnimation(translateAnimation);

        this.disconnect_btn.setOnClickListener(new CustomDialogClickListener());
        dialogDismiss_iv.setOnClickListener(new CustomDialogClickListener());

        // Sizes the window to 80% of the screen width and 45% of its height, so a 1080x1920 screen
        // gives 864x864. This runs after setContentView in the same init call.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = this.context.getResources().getDisplayMetrics();

        lp.width = (int) (d.widthPixels * 0.8);
        lp.height = (int) (d.heightPixels * 0.45);
        dialogWindow.setAttributes(lp);
    }

    /**
     * This must be set before the disconnect button is tapped, because the click handler calls it
     * without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Swaps in the disconnected image, clears the view's animation and shows the failure text. The
     * fields it uses are assigned only in init.
     */
    public void bleConnectFail() {
        this.ble_connect_phone_iv.setImageResource(R.drawable.ble_disconnect_phone);
        this.ble_connect_phone_iv.setAnimation(null);
        this.bleConnectResultReason_tv.setText("Do not find physical chessboard");
        this.bleConnect_dialog_status_tv.setText("Oops");
    }

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

    private class CustomDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.disconnect_btn:
                    BleConnectDialog.this.clickListenerInterface.doConfirm();
                    break;
                case R.id.dialogDismiss_iv:
                    // Closing also finishes the activity, so the context given to the constructor
                    // has to be an Activity or the cast throws ClassCastException.
                    dismiss();
                    ((Activity) context).finish();
                    break;
            }
        }
    }

    // Restarts the animation each time it ends, so it loops
    private class ReStartAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // reset rewinds the animation before start replays it, and a new listener is attached
            // so the next end restarts it again.
            animation.reset();
            animation.setAnimationListener(new ReStartAnimationListener());
            animation.start();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
