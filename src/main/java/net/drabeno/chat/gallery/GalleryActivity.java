/*
 * Shows the user's photo gallery as two pages, public and private, in a pager whose page is
 * switched by a segmented control. onCreate binds the views, secures the window, sets up the
 * toolbar with a back arrow, wires the segmented control and attaches an adapter holding one
 * GalleryFragment per gallery type. Selecting a page makes its fragment refresh. Leaving by back
 * or up plays an exit slide animation.
 */
package net.drabeno.chat.gallery;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.drabeno.chat.R;
import net.drabeno.chat.gallery.adapters.GalleryTabAdapter;
import net.drabeno.chat.utils.Utils;
import net.drabeno.chat.utils.views.NonSwipeableViewPager;

import timber.log.Timber;

public class GalleryActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_gallery)
    protected Toolbar mToolbar;

    @BindView(R.id.simpleToolbarTitle)
    protected TextView tv_toolbar_title;

    @BindView(R.id.sg_pub_private)
    protected SegmentedGroup sg_pub_private;

    @BindView(R.id.pictures_viewpager)
    protected NonSwipeableViewPager pictures_viewpager;

    private GalleryTabAdapter mGalleryTabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_right);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        //mark the window as secure
        Utils.setSecureFlag(getWindow());

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

            tv_toolbar_title.setText(getString(R.string.menu_gallery));
        }

        sg_pub_private.setOnCheckedChangeListener((group, checkedId) -> {
            // Page index 0 holds the public fragment and 1 the private one, matching the order of
            // the addFragment calls below.
            if (R.id.rb_public_g == checkedId) {
                pictures_viewpager.setCurrentItem(0);
            } else if (R.id.rb_private_g == checkedId) {
                pictures_viewpager.setCurrentItem(1);
            }
        });

        mGalleryTabAdapter = new GalleryTabAdapter(getSupportFragmentManager(), 2);
        mGalleryTabAdapter.addFragment(GalleryFragment.newInstance(GalleryContract.GALLERY_PUBLIC), "PUBLIC");
        mGalleryTabAdapter.addFragment(GalleryFragment.newInstance(GalleryContract.GALLERY_PRIVATE), "PRIVATE");
        pictures_viewpager.setAdapter(mGalleryTabAdapter);

        //force to update the data of the selected page
        pictures_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Timber.e("onPageSelected: %s", position);
                // Calls the fragment's onResume directly so the newly selected page reloads its
                // data.
                mGalleryTabAdapter.getItem(position).onResume();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed so it gets the same exit animation.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Set after super so the exit slide replaces the default transition.
        overridePendingTransition(R.anim.slide_out_left_exit, R.anim.slide_out_right_exit);
    }
}
