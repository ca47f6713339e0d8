/*
 * Finds the three bound views in the inflated layout by id and stores them in the fragment's
 * fields, then clears those fields on unbind.
 */
package net.drabeno.chat.muted_list;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class MutedListFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; a second unbind finds it null and throws.
     */
    private MutedListFragment target;

    public MutedListFragment_ViewBinding(MutedListFragment target, View source) {
        this.target = target;

        // The lookup fails with the field name in its message if the id is missing or has another
        // type.
        target.rl_EmptyView = Utils.findRequiredViewAsType(source, R.id.rl_EmptyView, "field 'rl_EmptyView'", RelativeLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_MutedFragment, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_MutedFragment, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MutedListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_EmptyView = null;
        target.swipeRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
