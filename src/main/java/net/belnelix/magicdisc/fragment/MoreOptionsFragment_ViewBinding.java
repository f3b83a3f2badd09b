/*
 * Binds a MoreOptionsFragment's views into its fields from a root view and later undoes the
 * binding. The constructor looks up each required view by id in source, casts it to the field's
 * type and stores it on target. The back text and the settings image also get a debouncing click
 * listener that passes the clicked view to target.onViewClicked, and both views are kept in fields
 * so unbind can detach those listeners. unbind may run only once: it drops the target reference
 * first, nulls every bound field, then removes the two listeners.
 */
package net.belnelix.magicdisc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class MoreOptionsFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private MoreOptionsFragment target;

  /**
   * Kept so unbind can remove the back text's listener after the target's fields are nulled.
   */
  private View view2131362835;

  private View view2131362289;

  @UiThread
  public MoreOptionsFragment_ViewBinding(final MoreOptionsFragment target, View source) {
    this.target = target;

    View view;
    // Lookup and cast are split because this view both fills a field and gets a listener; the
    // description names both in the error Utils raises when the id is absent.
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onViewClicked'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    view2131362835 = view;
    // The debouncing listener drops repeated clicks that arrive before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both listeners call the same handler with the clicked view, so the fragment must tell
        // them apart by the view's id.
        target.onViewClicked(v);
      }
    });
    // Views with no click handler are found and cast in one call.
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'tvTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_title_settings, "field 'ivTitleSettings' and method 'onViewClicked'");
    target.ivTitleSettings = Utils.castView(view, R.id.iv_title_settings, "field 'ivTitleSettings'", ImageView.class);
    view2131362289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.infoDeviceType = Utils.findRequiredViewAsType(source, R.id.info_deviceType, "field 'infoDeviceType'", TextView.class);
    target.infoWIFIName = Utils.findRequiredViewAsType(source, R.id.info_WIFIName, "field 'infoWIFIName'", TextView.class);
    target.infoDeviceAdrr = Utils.findRequiredViewAsType(source, R.id.info_deviceAdrr, "field 'infoDeviceAdrr'", TextView.class);
    target.infoDeviceSize = Utils.findRequiredViewAsType(source, R.id.info_deviceSize, "field 'infoDeviceSize'", TextView.class);
    target.deviceInfoIcon = Utils.findRequiredViewAsType(source, R.id.device_info_icon, "field 'deviceInfoIcon'", ImageView.class);
    target.deviceInfoTitle = Utils.findRequiredViewAsType(source, R.id.device_info_title, "field 'deviceInfoTitle'", TextView.class);
    target.deviceInfoProgressBar = Utils.findRequiredViewAsType(source, R.id.device_info_ProgressBar, "field 'deviceInfoProgressBar'", ProgressBar.class);
    target.deviceInfoSize = Utils.findRequiredViewAsType(source, R.id.device_info_size, "field 'deviceInfoSize'", TextView.class);
    target.gvSetIcon = Utils.findRequiredViewAsType(source, R.id.gv_set_icon, "field 'gvSetIcon'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreOptionsFragment target = this.target;
    // A second unbind fails here instead of nulling fields on a fragment that may already be bound
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGoBack = null;
    target.tvTitleText = null;
    target.ivTitleSettings = null;
    target.infoDeviceType = null;
    target.infoWIFIName = null;
    target.infoDeviceAdrr = null;
    target.infoDeviceSize = null;
    target.deviceInfoIcon = null;
    target.deviceInfoTitle = null;
    target.deviceInfoProgressBar = null;
    target.deviceInfoSize = null;
    target.gvSetIcon = null;

    // Uses the stored view, since target.tvGoBack was already set to null above.
    view2131362835.setOnClickListener(null);
    view2131362835 = null;
    view2131362289.setOnClickListener(null);
    view2131362289 = null;
  }
}
