/*
 * Binds eight views of the gallery fragment's layout to GalleryFragment fields and nulls them all
 * on unbind. The views run from the refresh layout and recycler list to the main picture, the
 * limit text, the progress circle and the add button.
 */
package net.drabeno.chat.gallery;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.views.CircleProgressBar;

public class GalleryFragment_ViewBinding implements Unbinder {
    private GalleryFragment target;

    /**
     * source must contain all eight ids; every lookup is required and throws if an id is missing
     * or the view type differs, so a layout lacking any of them cannot be bound.
     */
    public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_GalleryFragment, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.sv_gallery = Utils.findRequiredViewAsType(source, R.id.sv_gallery, "field 'sv_gallery'", ScrollView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_GalleryFragment, "field 'mRecyclerView'", RecyclerView.class);
        target.iv_gallery_main = Utils.findRequiredViewAsType(source, R.id.iv_gallery_main, "field 'iv_gallery_main'", ImageView.class);
        target.tv_photo_guidlines = Utils.findRequiredViewAsType(source, R.id.tv_photo_guidlines, "field 'tv_photo_guidlines'", TextView.class);
        target.tv_gallery_pictures_limit = Utils.findRequiredViewAsType(source, R.id.tv_gallery_pictures_limit, "field 'tv_gallery_pictures_limit'", TextView.class);
        target.cp_circular_progressBar = Utils.findRequiredViewAsType(source, R.id.cp_circular_progressBar, "field 'cp_circular_progressBar'", CircleProgressBar.class);
        target.btn_add_pictures = Utils.findRequiredViewAsType(source, R.id.btn_add_pictures, "field 'btn_add_pictures'", Button.class);
    }

    @Override
    public void unbind() {
        GalleryFragment target = this.target;
        // Only the first unbind succeeds; later calls throw because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind the fragment must not touch these fields until a new binding is made.
        target.swipeRefreshLayout = null;
        target.sv_gallery = null;
        target.mRecyclerView = null;
        target.iv_gallery_main = null;
        target.tv_photo_guidlines = null;
        target.tv_gallery_pictures_limit = null;
        target.cp_circular_progressBar = null;
        target.btn_add_pictures = null;
    }
}
