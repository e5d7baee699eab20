// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog): a small replacement written from this
// project's callers. show() opens an androidx AlertDialog with the title, message and OK button.
package com.kongzue.dialog.v3;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog {

    private final AppCompatActivity activity;
    private String title;
    private String message;
    private String okButton;

    private MessageDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static MessageDialog build(AppCompatActivity activity) {
        return new MessageDialog(activity);
    }

    public MessageDialog setStyle(DialogSettings.STYLE style) {
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setOkButton(String okButton) {
        this.okButton = okButton;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okButton, null)
                .show();
    }
}
