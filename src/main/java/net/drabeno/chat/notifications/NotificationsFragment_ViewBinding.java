/*
 * Finds the fragment's swipe layout, list, empty view and empty-view text by id under the given
 * root view and assigns them to its fields; unbind sets them back to null.
 */
package net.drabeno.chat.notifications;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class NotificationsFragment_ViewBinding implements Unbinder {
    private NotificationsFragment target;

    /**
     * Each lookup requires the view to exist with the expected type, and the string names the
     * field in the error raised when it does not.
     */
    public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
        this.target = target;

        target.rl_EmptyView = Utils.findRequiredViewAsType(source, R.id.rl_EmptyView, "field 'rl_EmptyView'", RelativeLayout.class);
        target.tv_empty_view = Utils.findRequiredViewAsType(source, R.id.tv_empty_view, "field 'tv_empty_view'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_NotifFragment, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_NotifFragment, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        NotificationsFragment target = this.target;
        // Unbind works only once: a second call throws. The target is dropped before its fields
        // are set to null, and from then on the fragment's null checks on these views skip their
        // UI work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_EmptyView = null;
        target.tv_empty_view = null;
        target.swipeRefreshLayout = null;
        target.mRecyclerView = null;
    }
}
