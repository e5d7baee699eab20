package org.renvitix.pendo.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.regex.Pattern;

import org.renvitix.pendo.global.renvitixApp;

/**
 * 数据校验与转换工具
 */
public class DataUtils {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Checks value by type. Type 1 is an e-mail address; any other type returns false.
     */
    public static boolean validVaule(String value, int type) {
        if (type == 1) {// 邮箱
            return value != null && EMAIL_PATTERN.matcher(value).matches();
        }
        return false;
    }

    /**
     * Draws drawable into a new w x h bitmap and returns it as a BitmapDrawable. The drawable's
     * own bounds are restored afterwards.
     */
    public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return new BitmapDrawable(renvitixApp.getContext().getResources(), bitmap);
    }

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. {0x01, (byte) 0xAB} gives "01 AB".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
