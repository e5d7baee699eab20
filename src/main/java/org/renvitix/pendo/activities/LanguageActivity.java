/*
 * Shows four radio buttons and marks the checked one with a check drawable on its right, removing
 * it from the other three. Back finishes the screen. Nothing in this code stores the choice or
 * changes the app's language.
 */
package org.renvitix.pendo.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import org.renvitix.pendo.R;
import org.renvitix.pendo.tools.DensityUtil;

public class LanguageActivity extends AppCompatActivity {

    @BindView(R.id.languageBack_iv)
    ImageView languageBack_iv;
    /**
     * Field names square1_rb to square4_rb map to ids languagesquare1_rb to languagesquare4_rb
     * through the binding class.
     */
    @BindView(R.id.languagesquare1_rb)
    RadioButton square1_rb;
    @BindView(R.id.languagesquare2_rb)
    RadioButton square2_rb;
    @BindView(R.id.languagesquare3_rb)
    RadioButton square3_rb;
    @BindView(R.id.languagesquare4_rb)
    RadioButton square4_rb;
    @BindView(R.id.languageRadiogroup)
    RadioGroup languageRadiogroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();

        // One Drawable instance is loaded and shared by all four buttons; each check change shows
        // it on at most one of them.
        Drawable drawableRight = getResources().getDrawable(R.drawable.play_more_settings_flip_select);
        // setCompoundDrawables draws with the bounds already set, so the bounds must be set here.
        // They are a 20 dp square converted to pixels by DensityUtil.dip2px.
        drawableRight.setBounds(0, 0, DensityUtil.dip2px(this,20), DensityUtil.dip2px(this, 20));
        // The first button is marked at start, before any check event, whatever button the layout
        // checks.
        square1_rb.setCompoundDrawables(null, null, drawableRight, null);

        // The listener keeps drawableRight from onCreate, so the same bounds apply after every
        // change.
        languageRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Log.i("ttt", checkedId + "---" + radioGroup.getCheckedRadioButtonId());
                // checkedId is the id of the newly checked button. An id outside the four cases
                // leaves every mark unchanged.
                switch (checkedId) {
                    case R.id.languagesquare1_rb:
                        // Each case sets the mark on the checked button and clears the other
                        // three, so only one mark is visible at a time.
                        square1_rb.setCompoundDrawables(null, null, drawableRight, null);
                        square2_rb.setCompoundDrawables(null, null, null, null);
                        square3_rb.setCompoundDrawables(null, null, null, null);
                        square4_rb.setCompoundDrawables(null, null, null, null);
                        break;
                    case R.id.languagesquare2_rb:
                        square2_rb.setCompoundDrawables(null, null, drawableRight, null);
                        square1_rb.setCompoundDrawables(null, null, null, null);
                        square3_rb.setCompoundDrawables(null, null, null, null);
                        square4_rb.setCompoundDrawables(null, null, null, null);
                        break;
                    case R.id.languagesquare3_rb:
                        square3_rb.setCompoundDrawables(null, null, drawableRight, null);
                        square2_rb.setCompoundDrawables(null, null, null, null);
                        square1_rb.setCompoundDrawables(null, null, null, null);
                        square4_rb.setCompoundDrawables(null, null, null, null);
                        break;
                    case R.id.languagesquare4_rb:
                        square4_rb.setCompoundDrawables(null, null, drawableRight, null);
                        square2_rb.setCompoundDrawables(null, null, null, null);
                        square3_rb.setCompoundDrawables(null, null, null, null);
                        square1_rb.setCompoundDrawables(null, null, null, null);
                        break;
                }
            }
        });

        // Closing only finishes this screen; no selection is passed back.
        languageBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
