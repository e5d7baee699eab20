/*
 * Maps a tap on the difficulty image to a level from 1 to 5 and shows the matching drawable. The
 * tap point is taken into image space through the inverse of the image matrix. Its x is then
 * placed in one of five equal bands of the view's measured width.
 */
package org.renvitix.pendo.view;

import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.renvitix.pendo.R;

/**
 * <p>
 * description:ai难度滑动
 */
public class AIdifficultSetUtil {
    /**
     * Returns the level and, as a side effect, sets the image by indexing the drawable array with
     * level minus one.
     */
    public static int onSingleTop(ImageView difficult_iv, MotionEvent event) {
        int[] difficultImgPic = {R.drawable.play_more_settings_difficulty_1, R.drawable.play_more_settings_difficulty_2, R.drawable.play_more_settings_difficulty_3,
                R.drawable.play_more_settings_difficulty_4, R.drawable.play_more_settings_difficulty_5};
        int level;
        float rawX = event.getX();
        float rawY = event.getY();
        float[] eventPos = new float[2];
        Matrix matrix = difficult_iv.getImageMatrix();
        Matrix matrixI = new Matrix();
        matrix.invert(matrixI);
        matrixI.mapPoints(eventPos, new float[]{rawX, rawY});

        int x = (int) eventPos[0];
        int y = (int) eventPos[1];
        Log.e("1111111", x + "," + y + "---" + difficult_iv.getWidth() + "---" + difficult_iv.getMeasuredWidth());
        int i = difficult_iv.getMeasuredWidth() / 5;
        // Bands share their edges and the first match wins. With width 500 (i = 100), x = 100
        // gives 1 and x = 150 gives 2, while any x below 0 or above 400 gives 5.
        if (x >= 0 && x <= i) {
            Log.e("1111", "11111");
            level = 1;
        } else if (x >= i && x <= 2 * i) {
            Log.e("1111", "22222");
            level = 2;
        } else if (x >= 2 * i && x <= 3 * i) {
            Log.e("1111", "33333");
            level = 3;
        } else if (x >= 3 * i && x <= 4 * i) {
            Log.e("1111", "44444");
            level = 4;
        } else {
            Log.e("1111", "55555");
            level = 5;
        }
        difficult_iv.setImageResource(difficultImgPic[level - 1]);
        return level;
    }
}
