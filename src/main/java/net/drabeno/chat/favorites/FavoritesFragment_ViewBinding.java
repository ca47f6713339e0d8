/*
 * Butter Knife binding for FavoritesFragment. The constructor finds the four views by id in the
 * inflated layout and writes them into the fragment's fields, and it throws, naming the field, if
 * a view is missing or of the wrong type. unbind sets those fields back to null.
 */
package net.drabeno.chat.favorites;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class FavoritesFragment_ViewBinding implements Unbinder {
    private net.drabeno.chat.favorites.FavoritesFragment target;

    public FavoritesFragment_ViewBinding(net.drabeno.chat.favorites.FavoritesFragment target, View source) {
        this.target = target;

        target.rl_EmptyView = Utils.findRequiredViewAsType(source, R.id.rl_EmptyView, "field 'rl_EmptyView'", RelativeLayout.class);
        target.tv_empty_view = Utils.findRequiredViewAsType(source, R.id.tv_empty_view, "field 'tv_empty_view'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_FavsFragment, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_FavsFragment, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        net.drabeno.chat.favorites.FavoritesFragment target = this.target;
        // Unbinding twice is an error, not a no-op: the first call clears the target and the
        // second throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_EmptyView = null;
        target.tv_empty_view = null;
        target.swipeRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
