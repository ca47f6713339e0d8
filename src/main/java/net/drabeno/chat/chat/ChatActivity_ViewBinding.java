/*
 * Looks up ChatActivity's five bound views by id in a source view and stores them in the
 * activity's fields; unbind sets them back to null. The single-argument constructor uses the
 * activity window's decor view as the source, and each lookup fails if a view is missing or has
 * another type.
 */
package net.drabeno.chat.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ChatActivity target;

  public ChatActivity_ViewBinding(ChatActivity target) {
    // Uses the whole window as the search root, so all five ids must be in the layout set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_ChatActivity, "field 'mToolbar'", Toolbar.class);
    target.tv_ChatToolbarTitle = Utils.findRequiredViewAsType(source, R.id.simpleToolbarTitle, "field 'tv_ChatToolbarTitle'", TextView.class);
    target.iv_user_country = Utils.findRequiredViewAsType(source, R.id.iv_user_country, "field 'iv_user_country'", AppCompatImageView.class);
    target.tv_typing = Utils.findRequiredViewAsType(source, R.id.tv_typing, "field 'tv_typing'", TextView.class);
    target.rly_toolbar_title = Utils.findRequiredViewAsType(source, R.id.rly_toolbar_title, "field 'rly_toolbar_title'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second call throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.tv_ChatToolbarTitle = null;
    target.iv_user_country = null;
    target.tv_typing = null;
    target.rly_toolbar_title = null;
  }
}
