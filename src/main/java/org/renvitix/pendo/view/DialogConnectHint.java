/*
 * Shows a centred modal hint dialog with a message and an optional confirm button, styled by
 * BleDialogStyle. The constructor only stores the message, button flag and height, and onCreate
 * then calls init to inflate the layout, fill in the text, toggle the button and title, and size
 * the window. A tap on the confirm button goes through CustomDialogClickListener to the
 * ClickListenerInterface given via setClicklistener.
 */
package org.renvitix.pendo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.renvitix.pendo.R;
import org.renvitix.pendo.tools.DensityUtil;

public class DialogConnectHint extends Dialog
{
    private Context context;
    private String message = "";
    private Button dialog_connect_Confirm_btn;
    private TextView dialog_connect_content_tv;
    private TextView titleHint_tv;
    private boolean showBtn;
    /**
     * Passed through DensityUtil.dip2px in init and used as the window height.
     */
    private int dialogHeight;
    private ClickListenerInterface clickListenerInterface;


    public interface ClickListenerInterface {

        public void doConfirm();

        public void doCancel();
    }

    public DialogConnectHint(Context context, String title, String message, boolean showBtn, int dialogHeight) {
        super(context, R.style.BleDialogStyle);
        this.context = context;
        this.message = message;
        this.showBtn = showBtn;
        this.dialogHeight = dialogHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Reads the fields stored by the constructor; calling it again inflates and sets a fresh
     * content view.
     */
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_connect_hint_layout, null);
        setContentView(view);

        dialog_connect_Confirm_btn = view.findViewById(R.id.dialog_connect_Confirm_btn);
        dialog_connect_Confirm_btn.setOnClickListener(new DialogConnectHint.CustomDialogClickListener());
        dialog_connect_content_tv = view.findViewById(R.id.dialog_connect_content_tv);
        titleHint_tv = findViewById(R.id.titleHint_tv);
        dialog_connect_content_tv.setText(message);

        // Without the confirm button the title is hidden and the message is centred
        if(showBtn){
            dialog_connect_Confirm_btn.setVisibility(View.VISIBLE);
            titleHint_tv.setVisibility(View.VISIBLE);
        }else {
            dialog_connect_Confirm_btn.setVisibility(View.GONE);
            titleHint_tv.setVisibility(View.GONE);
            dialog_connect_content_tv.setGravity(Gravity.CENTER);
        }
        // Width is fixed at 285 and height comes from dialogHeight; both go through
        // DensityUtil.dip2px before setAttributes writes them back.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dip2px(context, 285.0F);
        lp.height = DensityUtil.dip2px(context, dialogHeight);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Must be called before the confirm button is tapped, because onClick calls the stored
     * listener without a null check.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class CustomDialogClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This listener is attached only to the confirm button, so its clicks pass this id
            // check.
            if(v.getId() == R.id.dialog_connect_Confirm_btn){
                clickListenerInterface.doConfirm();
            }
        }

    }

}
