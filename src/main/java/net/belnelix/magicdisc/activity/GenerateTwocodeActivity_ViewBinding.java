/*
 * Connects GenerateTwocodeActivity's view fields to its layout and sends clicks on the back, share
 * and refresh views to the activity's single onViewClicked(View), which tells them apart by ID.
 * The constructor binds every field by ID under a root view and keeps its own references to the
 * three clickable views. unbind clears the target's fields and detaches those listeners, and it
 * may run only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class GenerateTwocodeActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind checks this and throws.
   */
  private GenerateTwocodeActivity target;

  /**
   * These three clickable views are held here because unbind must remove their listeners after
   * nulling the target's fields.
   */
  private View wIFISettingsActivityBackView;
  private View tvShareTextView;
  private View tvRefreshCodeView;

  @UiThread
  public GenerateTwocodeActivity_ViewBinding(GenerateTwocodeActivity target) {
    // The decor view as root makes every ID resolve against the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenerateTwocodeActivity_ViewBinding(final GenerateTwocodeActivity target, View source) {
    this.target = target;

    View view;
    // A missing view with this ID throws with this description. castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack' and method 'onViewClicked'");
    target.wIFISettingsActivityBack = Utils.castView(view, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack'", TextView.class);
    wIFISettingsActivityBackView = view;
    // The clicked view itself is passed on so onViewClicked can switch on its ID. Debouncing drops
    // rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_text, "field 'tvShareText' and method 'onViewClicked'");
    // The share view is bound as an ImageView, matching the type of the activity's field.
    target.tvShareText = Utils.castView(view, R.id.tv_share_text, "field 'tvShareText'", ImageView.class);
    tvShareTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Fields with no click handler are found and cast in one call.
    target.layouTitle = Utils.findRequiredViewAsType(source, R.id.layou_title, "field 'layouTitle'", RelativeLayout.class);
    target.ivTwocodeShow = Utils.findRequiredViewAsType(source, R.id.iv_twocode_show, "field 'ivTwocodeShow'", ImageView.class);
    target.tvTipText = Utils.findRequiredViewAsType(source, R.id.tv_tip_text, "field 'tvTipText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_refresh_code, "field 'tvRefreshCode' and method 'onViewClicked'");
    target.tvRefreshCode = Utils.castView(view, R.id.tv_refresh_code, "field 'tvRefreshCode'", TextView.class);
    tvRefreshCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GenerateTwocodeActivity target = this.target;
    // Guards against unbinding twice, since the target and the stored views are already null after
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wIFISettingsActivityBack = null;
    target.tvShareText = null;
    target.layouTitle = null;
    target.ivTwocodeShow = null;
    target.tvTipText = null;
    target.tvRefreshCode = null;

    wIFISettingsActivityBackView.setOnClickListener(null);
    wIFISettingsActivityBackView = null;
    tvShareTextView.setOnClickListener(null);
    tvShareTextView = null;
    tvRefreshCodeView.setOnClickListener(null);
    tvRefreshCodeView = null;
  }
}
