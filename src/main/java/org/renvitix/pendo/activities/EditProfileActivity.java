/*
 * Shows a profile-editing menu with two rows and a back arrow. Each row opens
 * ChangeUserInfoActivity with a title string and an integer flag: 1 for the name row and 2 for the
 * password row. The activity then passes itself to renvitixApp.addActivity. The back arrow
 * finishes the screen.
 */
package org.renvitix.pendo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import org.renvitix.pendo.R;
import org.renvitix.pendo.global.renvitixApp;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.editProfileBack_iv)
    ImageView editProfileBack_iv;
    @BindView(R.id.setNewName_ll)
    LinearLayout setNewName_ll;
    @BindView(R.id.setNewPwd_ll)
    LinearLayout setNewPwd_ll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout. initView runs after it because the bound fields are null until then.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.titleBar_color).init();
        initView();
    }

    private void initView() {
        setNewName_ll.setOnClickListener(this);
        setNewPwd_ll.setOnClickListener(this);
        editProfileBack_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The intent is built before the switch on every click, including the back arrow, which
        // never uses it.
        Intent intentToChangeinfo = new Intent(EditProfileActivity.this, ChangeUserInfoActivity.class);
        switch (view.getId()) {
            case R.id.setNewName_ll:
                intentToChangeinfo.putExtra("title", getString(R.string.change_username));
                intentToChangeinfo.putExtra("flag", 1);
                startActivity(intentToChangeinfo);
                // This screen is not finished here; it stays beneath the opened screen and is
                // handed to renvitixApp.addActivity after the new activity starts.
                renvitixApp.addActivity(this);
                break;
            case R.id.setNewPwd_ll:
                intentToChangeinfo.putExtra("title",getString(R.string.change_pwd));
                intentToChangeinfo.putExtra("flag", 2);
                startActivity(intentToChangeinfo);
                renvitixApp.addActivity(this);
                break;
            case R.id.editProfileBack_iv:
                finish();
                break;
        }
    }
}
