/*
 * Builds a borderless, untitled dialog whose whole content is a code-made vertical layout: a
 * spinner above one line of white text on a rounded, semi-transparent dark panel. The Builder
 * collects the message and the two cancel flags, then create() lays out the views and applies the
 * flags to a new dialog. Each create() call makes a new dialog, so the Builder can be reused.
 */
package org.renvitix.pendo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.renvitix.pendo.tools.DensityUtil;

/**
 * 加载中对话框: a spinner with a message under it, built with LoadingDialog.Builder.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Fluent builder: each setter stores one value and returns this. Only create() reads the
     * values, so setters may be called in any order.
     */
    public static class Builder {

        private Context context;
        /**
         * The default is an empty message, so the dialog shows just the spinner and a blank text
         * line.
         */
        private String message = "";
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Whether the back key closes the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Whether a touch outside the dialog closes it.
         */
        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        /**
         * Sizes are given in dp and converted to pixels with DensityUtil for this context, so the
         * panel keeps the same look on every screen density.
         */
        public LoadingDialog create() {
            int padding = DensityUtil.dip2px(context, 20);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            // ARGB colour with alpha 0xCC, which is 204 of 255, about 80% opaque black.
            background.setColor(0xCC000000);
            background.setCornerRadius(DensityUtil.dip2px(context, 8));
            layout.setBackground(background);

            ProgressBar progressBar = new ProgressBar(context);
            layout.addView(progressBar);

            TextView messageTv = new TextView(context);
            messageTv.setText(message);
            messageTv.setTextColor(Color.WHITE);
            messageTv.setPadding(0, DensityUtil.dip2px(context, 10), 0, 0);
            layout.addView(messageTv);

            LoadingDialog dialog = new LoadingDialog(context);
            // Android requires window features to be requested before setContentView, so this call
            // must stay above the next line.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // Clears the window's own background so only the rounded panel shows and its corners
            // are not drawn over a rectangle.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
