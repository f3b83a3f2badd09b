/*
 * Connects DeviceStorageActivity's view fields to the views in its layout and sends clicks on the
 * back view to the activity's onViewClicked. The constructor finds each view by ID under a root
 * view, casts it to the field's type and stores it on the target. It also keeps its own reference
 * to the back view so the listener can be removed later. unbind undoes this once: it clears the
 * target's fields and the listener, and a second call throws.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class DeviceStorageActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets this to null, which is how a repeated unbind
   * is detected.
   */
  private DeviceStorageActivity target;

  /**
   * Kept only so unbind can detach the click listener from the back view after the target's field
   * has been cleared.
   */
  private View deviceStorageActivityBackView;

  @UiThread
  public DeviceStorageActivity_ViewBinding(DeviceStorageActivity target) {
    // The window's decor view is the root, so every ID is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceStorageActivity_ViewBinding(final DeviceStorageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if no view with this ID exists under source. The text names the
    // field and the method for that error message.
    view = Utils.findRequiredView(source, R.id.deviceStorageActivity_back, "field 'deviceStorageActivityBack' and method 'onViewClicked'");
    target.deviceStorageActivityBack = Utils.castView(view, R.id.deviceStorageActivity_back, "field 'deviceStorageActivityBack'", TextView.class);
    deviceStorageActivityBackView = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // processed, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.deviceStorageActivityPhoneProgress = Utils.findRequiredViewAsType(source, R.id.deviceStorageActivity_phone_progress, "field 'deviceStorageActivityPhoneProgress'", ProgressBar.class);
    target.deviceStorageActivityPhoneSize = Utils.findRequiredViewAsType(source, R.id.deviceStorageActivity_phone_size, "field 'deviceStorageActivityPhoneSize'", TextView.class);
    target.deviceStorageActivitySdProgress = Utils.findRequiredViewAsType(source, R.id.deviceStorageActivity_sd_progress, "field 'deviceStorageActivitySdProgress'", ProgressBar.class);
    target.deviceStorageActivitySdSize = Utils.findRequiredViewAsType(source, R.id.deviceStorageActivity_sd_size, "field 'deviceStorageActivitySdSize'", TextView.class);
    target.layoutSdcard = Utils.findRequiredViewAsType(source, R.id.layout_sdcard, "field 'layoutSdcard'", LinearLayout.class);
    target.deviceStorageActivityDeviceListView = Utils.findRequiredViewAsType(source, R.id.deviceStorageActivity_device_listView, "field 'deviceStorageActivityDeviceListView'", ListView.class);
    target.tvNoDiskTiptext = Utils.findRequiredViewAsType(source, R.id.tv_no_disk_tiptext, "field 'tvNoDiskTiptext'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceStorageActivity target = this.target;
    // A second unbind finds target already null and fails here instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceStorageActivityBack = null;
    target.deviceStorageActivityPhoneProgress = null;
    target.deviceStorageActivityPhoneSize = null;
    target.deviceStorageActivitySdProgress = null;
    target.deviceStorageActivitySdSize = null;
    target.layoutSdcard = null;
    target.deviceStorageActivityDeviceListView = null;
    target.tvNoDiskTiptext = null;

    deviceStorageActivityBackView.setOnClickListener(null);
    deviceStorageActivityBackView = null;
  }
}
