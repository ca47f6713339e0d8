/*
 * Connects GalleryPickerFragment's annotated view fields to the views in its inflated layout and
 * clears them again. The constructor looks up each id in the given root, checks its type and
 * assigns it. If a view is missing or of the wrong type, it fails with the quoted field name in
 * the message. unbind nulls the same five fields and works only once.
 */
package net.drabeno.chat.gallery_picker;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.hoang8f.android.segmented.SegmentedGroup;

import net.drabeno.chat.R;

public class GalleryPickerFragment_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind; null afterwards marks the bindings as released.
     */
    private GalleryPickerFragment target;

    public GalleryPickerFragment_ViewBinding(GalleryPickerFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_icons, "field 'mRecyclerView'", RecyclerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbarGalleryPicker, "field 'mToolbar'", Toolbar.class);
        target.toolbarBtnSend = Utils.findRequiredViewAsType(source, R.id.toolbarBtnSend, "field 'toolbarBtnSend'", Button.class);
        target.rg_gallery_pics = Utils.findRequiredViewAsType(source, R.id.rg_gallery_pics, "field 'rg_gallery_pics'", SegmentedGroup.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_galleryPickerFragment, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        GalleryPickerFragment target = this.target;
        // A second unbind throws, because the first one cleared the target reference.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mToolbar = null;
        target.toolbarBtnSend = null;
        target.rg_gallery_pics = null;
        target.swipeRefreshLayout = null;
    }
}
