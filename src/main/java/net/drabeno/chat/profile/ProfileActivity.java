/*
 * Shows another user's profile by reading the user id, name and main media id from the launching
 * intent. It places a ProfileFragment built from those values into the main frame and then creates
 * a ProfilePresenter for the same fragment and user id.
 */
package net.drabeno.chat.profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.ActivityUtils;
import net.drabeno.chat.utils.Utils;

public class ProfileActivity extends AppCompatActivity {

    private String mUserID;
    private String mUserName;
    private String mMainMediaId;

    private ProfileFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        Utils.setSecureFlag(getWindow());

        // Every extra may be null. The view is only built when an intent exists, and again in
        // initProfileView only for a non-empty user id.
        if (getIntent() != null) {
            mUserID = getIntent().getStringExtra("userId");
            mUserName = getIntent().getStringExtra("userName");
            mMainMediaId = getIntent().getStringExtra("mainMediaId");

            this.initProfileView();
        }
    }

    private void initProfileView() {
        if (!Utils.isNullOrEmpty(mUserID)) {
            profileFragment = ProfileFragment.newInstance(mUserID, mUserName, mMainMediaId);

            ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(), profileFragment, R.id.fl_MainFrame);

            // The fragment is added to the manager before the presenter is created. The presenter
            // is not kept in a field here.
            new ProfilePresenter(profileFragment, mUserID);
        }
    }
}
