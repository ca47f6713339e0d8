/*
 * Attaches MutedListActivity's toolbar and title text view to its fields through ButterKnife, and
 * clears them again on unbind.
 */
package net.drabeno.chat.muted_list;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class MutedListActivity_ViewBinding implements Unbinder {
  private MutedListActivity target;

  public MutedListActivity_ViewBinding(MutedListActivity target) {
    // Uses the window's decor view as the root, so both ids must be found within the activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public MutedListActivity_ViewBinding(MutedListActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not of the given class; the quoted text names the
    // field in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_muted, "field 'mToolbar'", Toolbar.class);
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.simpleToolbarTitle, "field 'tvToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    MutedListActivity target = this.target;
    // A second unbind fails here, and the reference is dropped before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tvToolbarTitle = null;
  }
}
