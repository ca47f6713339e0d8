/*
 * Connects the four view fields of GalleryActivity to the views in its window and clears them on
 * unbind.
 */
package net.drabeno.chat.gallery;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.views.NonSwipeableViewPager;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    public GalleryActivity_ViewBinding(GalleryActivity target) {
        // Uses the window's decor view as the search root, so ids anywhere in the activity layout
        // are found.
        this(target, target.getWindow().getDecorView());
    }

    public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception when the id is absent or the view has another type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_gallery, "field 'mToolbar'", Toolbar.class);
        target.tv_toolbar_title = Utils.findRequiredViewAsType(source, R.id.simpleToolbarTitle, "field 'tv_toolbar_title'", TextView.class);
        target.sg_pub_private = Utils.findRequiredViewAsType(source, R.id.sg_pub_private, "field 'sg_pub_private'", SegmentedGroup.class);
        target.pictures_viewpager = Utils.findRequiredViewAsType(source, R.id.pictures_viewpager, "field 'pictures_viewpager'", NonSwipeableViewPager.class);
    }

    @Override
    public void unbind() {
        GalleryActivity target = this.target;
        // Unbinding twice throws, since the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.tv_toolbar_title = null;
        target.sg_pub_private = null;
        target.pictures_viewpager = null;
    }
}
