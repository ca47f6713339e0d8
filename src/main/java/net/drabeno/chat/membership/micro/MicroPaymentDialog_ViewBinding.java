/*
 * Wires MicroPaymentDialog's eight annotated view fields to the views in the inflated layout for
 * ButterKnife, and clears them again on unbind. The constructor resolves each view by id and
 * expected type. unbind drops the dialog reference and nulls every field so the views can be
 * released.
 */
package net.drabeno.chat.membership.micro;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.drabeno.chat.R;

public class MicroPaymentDialog_ViewBinding implements Unbinder {
  private MicroPaymentDialog target;

  /**
   * Each lookup requires the view to exist with the given type. The quoted field name is used in
   * the error that is thrown when a view is missing.
   */
  public MicroPaymentDialog_ViewBinding(MicroPaymentDialog target, View source) {
    this.target = target;

    target.iv_micro_close = Utils.findRequiredViewAsType(source, R.id.iv_micro_close, "field 'iv_micro_close'", ImageView.class);
    target.tv_micro_payment_title = Utils.findRequiredViewAsType(source, R.id.tv_micro_payment_title, "field 'tv_micro_payment_title'", TextView.class);
    target.iv_micro_payment_icon = Utils.findRequiredViewAsType(source, R.id.iv_micro_payment_icon, "field 'iv_micro_payment_icon'", ImageView.class);
    target.tv_micro_payment_desc = Utils.findRequiredViewAsType(source, R.id.tv_micro_payment_desc, "field 'tv_micro_payment_desc'", TextView.class);
    target.tv_micro_payment_duration = Utils.findRequiredViewAsType(source, R.id.tv_micro_payment_duration, "field 'tv_micro_payment_duration'", TextView.class);
    target.tv_micro_payment_top_text = Utils.findRequiredViewAsType(source, R.id.tv_micro_payment_top_text, "field 'tv_micro_payment_top_text'", TextView.class);
    target.tv_micro_payment_price = Utils.findRequiredViewAsType(source, R.id.tv_micro_payment_price, "field 'tv_micro_payment_price'", TextView.class);
    target.btn_micro_try_now = Utils.findRequiredViewAsType(source, R.id.btn_micro_try_now, "field 'btn_micro_try_now'", Button.class);
  }

  /**
   * The target is cleared before the fields are nulled. As a result, a second unbind finds it null
   * and throws instead of running twice.
   */
  @Override
  public void unbind() {
    MicroPaymentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_micro_close = null;
    target.tv_micro_payment_title = null;
    target.iv_micro_payment_icon = null;
    target.tv_micro_payment_desc = null;
    target.tv_micro_payment_duration = null;
    target.tv_micro_payment_top_text = null;
    target.tv_micro_payment_price = null;
    target.btn_micro_try_now = null;
  }
}
