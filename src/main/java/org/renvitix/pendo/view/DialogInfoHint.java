/*
 * A small centred confirm/cancel dialog built from `dialog_info_hint_layout`, with its title and
 * message taken from the constructor. Both buttons route through `CustomDialogClickListener`,
 * which picks `doConfirm` or `doCancel` by view id. `setOkText` must be called before the dialog
 * is first created, because `init` reads it only once. `setMessage` and `hideConfirmBtn` touch
 * views that exist only after `init` has run in `onCreate`. `setClicklistener` must be called
 * before any button is tapped.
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

/**
 * 自定义提示对话框
 */

public class DialogInfoHint extends Dialog{

    private ClickListenerInterface clickListenerInterface;

    private String title = "";
    private String message = "";
    private String confirmBtnText = "";
    private String cancelBtnText = "";
    /**
     * An empty default means "keep the layout's own confirm label"; see the check in `init`.
     */
    private String okText = "";

    private TextView dialog_hintInfo_title_tv;
    private TextView dialog_hintInfo_content_tv;
    private Button dialog_hintInfo_Confirm_btn;
    private Button dialog_hintInfo_Cancel_btn;
    private View dialog_line_view;
    private Context context;

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

    public DialogInfoHint(Context context,String title,String message) {
        super(context,R.style.BleDialogStyle);
        this.context = context;
        this.title = title;
        this.message = message;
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
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_info_hint_layout, null);
        setContentView(view);

        dialog_hintInfo_Confirm_btn = view.findViewById(R.id.dialog_hintInfo_Confirm_btn);
        // Each button gets its own listener instance. Both switch on the view id, so either one
        // would handle both buttons the same way.
        dialog_hintInfo_Confirm_btn.setOnClickListener(new CustomDialogClickListener());

        dialog_hintInfo_Cancel_btn = view.findViewById(R.id.dialog_hintInfo_Cancel_btn);
        dialog_hintInfo_Cancel_btn.setOnClickListener(new CustomDialogClickListener());

        dialog_hintInfo_title_tv = view.findViewById(R.id.dialog_hintInfo_title_tv);
        dialog_hintInfo_content_tv = view.findViewById(R.id.dialog_hintInfo_content_tv);
        dialog_line_view = view.findViewById(R.id.dialog_line_view);

        dialog_hintInfo_title_tv.setText(title);
        dialog_hintInfo_content_tv.setText(message);

        // Only a non-empty value replaces the label, so calling `setOkText("")` has no visible
        // effect.
        if (!okText.isEmpty()){
            dialog_hintInfo_Confirm_btn.setText(okText);
        }

        /**
         * 获窗口属性
         */
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /**
         * 改变窗口大小
         */
        lp.width = DensityUtil.dip2px(context,275);
        lp.height = DensityUtil.dip2px(context,140);
        /**
         * 放在画面的中央
         */
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public void setOkText(String text){
        this.okText = text;
    }

    /**
     * Changes the text view directly, bypassing the `message` field. A later re-run of `init`
     * would restore the constructor's message.
     */
    public void setMessage(String message){
        dialog_hintInfo_content_tv.setText(message);
    }

    public void hideConfirmBtn(){
        dialog_hintInfo_Confirm_btn.setVisibility(View.GONE);
        // Hides the line view together with the confirm button. Using `GONE` rather than
        // `INVISIBLE` also frees the space both took in the layout.
        dialog_line_view.setVisibility(View.GONE);
    }

    private class CustomDialogClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Ids other than the two buttons fall through with no call.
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
