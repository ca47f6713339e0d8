/*
 * Binds the profile screen's views to fields of a ProfileFragment and releases them again. The
 * constructor finds each view by resource id inside the given root view and stores it in the
 * matching fragment field. unbind nulls the same fields so the fragment stops holding the view
 * tree. Construction must come before unbind, and each instance can be unbound only once.
 */
package net.drabeno.chat.profile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;
import net.drabeno.chat.utils.views.observableScrollView.ObservableScrollView;

/** @noinspection unchecked*/
public class ProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks the bindings as cleared, and unbind
   * checks this to reject a second call.
   */
  private ProfileFragment target;

  /**
   * source is the inflated root in which every id is looked up; a required lookup throws an
   * exception naming the field when the id is absent or the view has another class, so a layout
   * that drops or retypes one of these views fails here rather than later inside the fragment.
   */
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.osv_profile = Utils.findRequiredViewAsType(source, R.id.osv_profile, "field 'osv_profile'", ObservableScrollView.class);
    target.iv_profile_pic = Utils.findRequiredViewAsType(source, R.id.iv_profile_pic, "field 'iv_profile_pic'", ImageView.class);
    target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarProfile, "field 'mToolbarView'", Toolbar.class);
    target.iv_view_profile = Utils.findRequiredViewAsType(source, R.id.iv_view_profile, "field 'iv_view_profile'", ImageView.class);
    target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
    target.userProfile = Utils.findRequiredViewAsType(source, R.id.userProfile, "field 'userProfile'", RelativeLayout.class);
    target.lyt_user_name = Utils.findRequiredViewAsType(source, R.id.lyt_user_name, "field 'lyt_user_name'", RelativeLayout.class);
    target.tv_Username = Utils.findRequiredViewAsType(source, R.id.lblUserName, "field 'tv_Username'", TextView.class);
    target.tv_Distance = Utils.findRequiredViewAsType(source, R.id.lblDistance, "field 'tv_Distance'", TextView.class);
    // anchor is bound as a plain View because no specific class is requested, so any view type
    // with this id is accepted.
    target.anchor = Utils.findRequiredView(source, R.id.anchor, "field 'anchor'");
    target.cv_aboutme = Utils.findRequiredViewAsType(source, R.id.cv_aboutme, "field 'cv_aboutme'", CardView.class);
    target.tv_headline = Utils.findRequiredViewAsType(source, R.id.tv_headline, "field 'tv_headline'", TextView.class);
    target.tv_aboutme = Utils.findRequiredViewAsType(source, R.id.tv_aboutme, "field 'tv_aboutme'", TextView.class);
    target.ll_aboutme = Utils.findRequiredViewAsType(source, R.id.ll_aboutme, "field 'll_aboutme'", LinearLayout.class);
    // Like anchor, bound without a type check.
    target.profile_bottom_anchor = Utils.findRequiredView(source, R.id.profile_bottom_anchor, "field 'profile_bottom_anchor'");
    target.ib_message = Utils.findRequiredViewAsType(source, R.id.ib_message, "field 'ib_message'", ImageButton.class);
    target.ib_favorite = Utils.findRequiredViewAsType(source, R.id.ib_favorite, "field 'ib_favorite'", ImageButton.class);
    target.ib_wink = Utils.findRequiredViewAsType(source, R.id.ib_wink, "field 'ib_wink'", ImageButton.class);
    target.ib_block = Utils.findRequiredViewAsType(source, R.id.ib_block, "field 'ib_block'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing, so a doubled teardown shows up at
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // From here on the instance counts as unbound even though the fields below are still being
    // cleared.
    this.target = null;

    // Clears the same nineteen fields the constructor sets; a field added to one list must also be
    // added to the other, or the fragment keeps a reference to that view.
    target.osv_profile = null;
    target.iv_profile_pic = null;
    target.mToolbarView = null;
    target.iv_view_profile = null;
    target.pb_loading = null;
    target.userProfile = null;
    target.lyt_user_name = null;
    target.tv_Username = null;
    target.tv_Distance = null;
    target.anchor = null;
    target.cv_aboutme = null;
    target.tv_headline = null;
    target.tv_aboutme = null;
    target.ll_aboutme = null;
    target.profile_bottom_anchor = null;
    target.ib_message = null;
    target.ib_favorite = null;
    target.ib_wink = null;
    target.ib_block = null;
  }
}
