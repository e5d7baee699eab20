// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog): a small replacement written from this
// project's callers. The style is accepted and ignored; dialogs use the activity's AppCompat theme.
package com.kongzue.dialog.util;

public class DialogSettings {

    public enum STYLE {
        STYLE_IOS
    }
}
