/*
 * Looks up the activity's toolbar and title views by id, assigns them to its fields, and sets
 * those fields back to null on unbind.
 */
package net.drabeno.chat.notifications;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class NotificationsActivity_ViewBinding implements Unbinder {
    private NotificationsActivity target;

    public NotificationsActivity_ViewBinding(NotificationsActivity target) {
        // With no explicit root, views are searched under the window's decor view, which holds all
        // of the activity's content.
        this(target, target.getWindow().getDecorView());
    }

    public NotificationsActivity_ViewBinding(NotificationsActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_NotificationsActivity, "field 'mToolbar'", Toolbar.class);
        target.tv_ToolbarTitle = Utils.findRequiredViewAsType(source, R.id.simpleToolbarTitle, "field 'tv_ToolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        NotificationsActivity target = this.target;
        // Unbind works only once: a second call throws, and the target reference is dropped before
        // its fields are set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.tv_ToolbarTitle = null;
    }
}
