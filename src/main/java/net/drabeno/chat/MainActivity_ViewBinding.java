/*
 * Binds MainActivity's toolbar, profile image, add-channel icon, tab layout, view pager and bottom
 * navigation fields to views found by id, and clears them on unbind. All lookups happen in the
 * constructor, and unbind may run at most once per binding.
 */
package net.drabeno.chat;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no explicit root, lookups search the activity window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class; the quoted
    // field name only labels the error raised when the view is absent or of another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbarMain, "field 'mToolbar'", Toolbar.class);
    target.civ_profile = Utils.findRequiredViewAsType(source, R.id.civ_profile, "field 'civ_profile'", CircleImageView.class);
    target.iv_add_channel = Utils.findRequiredViewAsType(source, R.id.iv_add_channel, "field 'iv_add_channel'", ImageView.class);
    target.main_tablayout = Utils.findRequiredViewAsType(source, R.id.main_tablayout, "field 'main_tablayout'", TabLayout.class);
    target.main_viewpager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'main_viewpager'", ViewPager.class);
    target.bottom_navigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottom_navigation'", BottomNavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so a second unbind call hits the check
    // above and throws.
    this.target = null;

    target.mToolbar = null;
    target.civ_profile = null;
    target.iv_add_channel = null;
    target.main_tablayout = null;
    target.main_viewpager = null;
    target.bottom_navigation = null;
  }
}
