// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog): a small replacement written from this
// project's callers. One wait dialog at a time: show() opens a non-cancelable spinner with the
// message, the static dismiss() closes the one showing.
package com.kongzue.dialog.v3;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class WaitDialog {

    private static WaitDialog current;

    private final AlertDialog dialog;

    private WaitDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static WaitDialog show(AppCompatActivity activity, String message) {
        dismiss();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .create();
        dialog.show();
        current = new WaitDialog(dialog);
        return current;
    }

    public static void dismiss() {
        if (current != null) {
            if (current.dialog.isShowing()) {
                current.dialog.dismiss();
            }
            current = null;
        }
    }
}
