/*
 * Binds the views of a favorite-list row to the fields of FavoriteItem.ViewHolder and later clears
 * them. The constructor looks up each view by id inside the row and assigns it. unbind nulls the
 * same fields and may be called only once.
 */
package net.drabeno.chat.favorites.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class FavoriteItem$ViewHolder_ViewBinding implements Unbinder {
    private FavoriteItem.ViewHolder target;

    public FavoriteItem$ViewHolder_ViewBinding(FavoriteItem.ViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is missing from the row or the view has
        // another type, so the row layout must hold all seven views.
        target.userInfo = Utils.findRequiredViewAsType(source, R.id.userInfo, "field 'userInfo'", LinearLayout.class);
        target.imgUser = Utils.findRequiredViewAsType(source, R.id.imgProfile, "field 'imgUser'", ImageView.class);
        target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
        target.online = Utils.findRequiredViewAsType(source, R.id.iconOnLine, "field 'online'", ImageView.class);
        target.favorite = Utils.findRequiredViewAsType(source, R.id.iconFavorite, "field 'favorite'", ImageView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.lblUserName, "field 'userName'", TextView.class);
        target.distance = Utils.findRequiredViewAsType(source, R.id.lblDistance, "field 'distance'", TextView.class);
    }

    @Override
    public void unbind() {
        FavoriteItem.ViewHolder target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userInfo = null;
        target.imgUser = null;
        target.pb_loading = null;
        target.online = null;
        target.favorite = null;
        target.userName = null;
        target.distance = null;
    }
}
