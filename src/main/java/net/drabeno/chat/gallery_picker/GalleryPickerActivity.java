/*
 * Hosts the gallery picker screen. It inflates its layout, applies a slide transition and marks
 * the window secure via Utils. It then places a new GalleryPickerFragment in the main frame, and
 * that fragment does all the picking and sets the activity result. Up navigation and back share
 * one exit path.
 */
package net.drabeno.chat.gallery_picker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.utils.ActivityUtils;
import net.drabeno.chat.utils.Utils;

/**
 * {@link AppCompatActivity} which renders the {@link GalleryPickerFragment}.
 *
 * @see GalleryPickerFragment
 */
public class GalleryPickerActivity extends AppCompatActivity {

    private GalleryPickerFragment galleryPickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_picker);

        //Activity transition animation
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);

        ButterKnife.bind(this);

        Utils.setSecureFlag(getWindow());

        galleryPickerFragment = GalleryPickerFragment.newInstance();
        ActivityUtils.replaceFragmentToActivity(getSupportFragmentManager(),
                galleryPickerFragment, R.id.fl_MainFrame);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sending the toolbar's up arrow through onBackPressed makes it finish the same way as the
        // back key, including the exit slide.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so this transition applies to the activity that is
        // finishing.
        overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }

    @Override
    protected void onResume() {
        // Registers this screen with the app as the visible activity on every resume, before the
        // framework's own resume work.
        DrabenoApp.setVisibleActivity(this);
        super.onResume();
    }

}
