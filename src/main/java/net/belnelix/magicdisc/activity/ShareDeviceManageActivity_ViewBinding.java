/*
 * Fills ShareDeviceManageActivity's view fields from the layout, throwing IllegalStateException
 * when a required id is missing or has an unexpected class. unbind reverses this once: it clears
 * the activity's fields, then detaches the two listeners through the views this binding kept.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

/**
 * Binds seven views. Clicks on back and share go to onViewClicked(View), which switches on the
 * view id; the four section containers are only looked up.
 */
public class ShareDeviceManageActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, so a second unbind throws.
   */
  private ShareDeviceManageActivity target;

  /**
   * These two fields keep the clickable views reachable for unbind after the activity's own fields
   * have been set to null.
   */
  private View wIFISettingsActivityBackView;
  private View tvShareTextView;

  @UiThread
  public ShareDeviceManageActivity_ViewBinding(ShareDeviceManageActivity target) {
    // Uses the decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareDeviceManageActivity_ViewBinding(final ShareDeviceManageActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack' and method 'onViewClicked'");
    // wIFISettingsActivityBack is cast to TextView, so the activity field must accept that type.
    target.wIFISettingsActivityBack = Utils.castView(view, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack'", TextView.class);
    wIFISettingsActivityBackView = view;
    // The listener holds target until unbind removes it; the debouncing drops repeated taps until
    // the main thread runs its next posted task.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_text, "field 'tvShareText' and method 'onViewClicked'");
    // tvShareText is cast to ImageView, so the activity field has to be of that type or castView
    // throws.
    target.tvShareText = Utils.castView(view, R.id.tv_share_text, "field 'tvShareText'", ImageView.class);
    tvShareTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // layouTitle is only looked up and gets no click handling from this binding.
    target.layouTitle = Utils.findRequiredViewAsType(source, R.id.layou_title, "field 'layouTitle'", RelativeLayout.class);
    target.llayoutTobeConfirmed = Utils.findRequiredViewAsType(source, R.id.llayout_tobe_confirmed, "field 'llayoutTobeConfirmed'", LinearLayout.class);
    target.llayoutAuthorized = Utils.findRequiredViewAsType(source, R.id.llayout_authorized, "field 'llayoutAuthorized'", LinearLayout.class);
    target.llayoutBlacklist = Utils.findRequiredViewAsType(source, R.id.llayout_blacklist, "field 'llayoutBlacklist'", LinearLayout.class);
    target.llayoutHistoryBinding = Utils.findRequiredViewAsType(source, R.id.llayout_history_binding, "field 'llayoutHistoryBinding'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareDeviceManageActivity target = this.target;
    // A second call throws because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wIFISettingsActivityBack = null;
    target.tvShareText = null;
    target.layouTitle = null;
    target.llayoutTobeConfirmed = null;
    target.llayoutAuthorized = null;
    target.llayoutBlacklist = null;
    target.llayoutHistoryBinding = null;

    // The listeners are removed only after the activity fields are cleared, using this binding's
    // own references to the views.
    wIFISettingsActivityBackView.setOnClickListener(null);
    wIFISettingsActivityBackView = null;
    tvShareTextView.setOnClickListener(null);
    tvShareTextView = null;
  }
}
