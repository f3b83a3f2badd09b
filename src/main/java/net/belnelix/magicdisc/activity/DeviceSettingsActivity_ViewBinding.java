/*
 * ButterKnife binding for DeviceSettingsActivity. The constructor looks up each annotated view
 * under the source view and casts it into the activity's field. For the ten clickable views it
 * also installs a DebouncingOnClickListener that forwards to onViewClicked, and keeps each of
 * those views in its own private field. unbind clears the target reference first, then nulls every
 * activity field and removes every listener; a second call finds the target null and throws.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class DeviceSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private DeviceSettingsActivity target;

  /**
   * Each numbered View field keeps one clickable view so unbind can remove its listener; nothing
   * else reads these fields.
   */
  private View view2131362100;

  private View view2131362676;

  private View view2131362667;

  private View view2131362678;

  private View view2131361797;

  private View view2131361796;

  private View view2131361800;

  private View view2131361799;

  private View view2131361798;

  private View view2131361801;

  @UiThread
  public DeviceSettingsActivity_ViewBinding(DeviceSettingsActivity target) {
    // Uses the window's decor view as the search root, so views anywhere in the activity's content
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceSettingsActivity_ViewBinding(final DeviceSettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView looks up the id under source, and the message names the field and handler
    // for the error raised when the view is absent. castView then checks the view's type before
    // the activity field is assigned.
    view = Utils.findRequiredView(source, R.id.deviceSettingsActivity_back, "field 'deviceSettingsActivityBack' and method 'onViewClicked'");
    target.deviceSettingsActivityBack = Utils.castView(view, R.id.deviceSettingsActivity_back, "field 'deviceSettingsActivityBack'", TextView.class);
    view2131362100 = view;
    // DebouncingOnClickListener filters rapid repeated taps before doClick hands the view to
    // onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining clickable views repeat the same find, cast, remember and listen steps, and all
    // of them share the one onViewClicked handler.
    view = Utils.findRequiredView(source, R.id.settingsActivity_networkSetting, "field 'settingsActivityNetworkSetting' and method 'onViewClicked'");
    target.settingsActivityNetworkSetting = Utils.castView(view, R.id.settingsActivity_networkSetting, "field 'settingsActivityNetworkSetting'", LinearLayout.class);
    view2131362676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsActivity_WIFISettings, "field 'settingsActivityWIFISettings' and method 'onViewClicked'");
    target.settingsActivityWIFISettings = Utils.castView(view, R.id.settingsActivity_WIFISettings, "field 'settingsActivityWIFISettings'", LinearLayout.class);
    view2131362667 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsActivity_wan, "field 'settingsActivityWan' and method 'onViewClicked'");
    target.settingsActivityWan = Utils.castView(view, R.id.settingsActivity_wan, "field 'settingsActivityWan'", LinearLayout.class);
    view2131362678 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DevicesSettingsActivity_loginAccount, "field 'DevicesSettingsActivityLoginAccount' and method 'onViewClicked'");
    target.DevicesSettingsActivityLoginAccount = Utils.castView(view, R.id.DevicesSettingsActivity_loginAccount, "field 'DevicesSettingsActivityLoginAccount'", LinearLayout.class);
    view2131361797 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DevicesSettingsActivity_deviceAccount, "field 'DevicesSettingsActivityDeviceAccount' and method 'onViewClicked'");
    target.DevicesSettingsActivityDeviceAccount = Utils.castView(view, R.id.DevicesSettingsActivity_deviceAccount, "field 'DevicesSettingsActivityDeviceAccount'", LinearLayout.class);
    view2131361796 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DevicesSettingsActivity_systemUpdate, "field 'DevicesSettingsActivitySystemUpdate' and method 'onViewClicked'");
    target.DevicesSettingsActivitySystemUpdate = Utils.castView(view, R.id.DevicesSettingsActivity_systemUpdate, "field 'DevicesSettingsActivitySystemUpdate'", LinearLayout.class);
    view2131361800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DevicesSettingsActivity_restoreSettings, "field 'DevicesSettingsActivityRestoreSettings' and method 'onViewClicked'");
    target.DevicesSettingsActivityRestoreSettings = Utils.castView(view, R.id.DevicesSettingsActivity_restoreSettings, "field 'DevicesSettingsActivityRestoreSettings'", LinearLayout.class);
    view2131361799 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DevicesSettingsActivity_rebootSettings, "field 'DevicesSettingsActivityRebootSettings' and method 'onViewClicked'");
    target.DevicesSettingsActivityRebootSettings = Utils.castView(view, R.id.DevicesSettingsActivity_rebootSettings, "field 'DevicesSettingsActivityRebootSettings'", LinearLayout.class);
    view2131361798 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DevicesSettings_restart, "field 'DevicesSettingsRestart' and method 'onViewClicked'");
    target.DevicesSettingsRestart = Utils.castView(view, R.id.DevicesSettings_restart, "field 'DevicesSettingsRestart'", LinearLayout.class);
    view2131361801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The divider is only looked up, with no cast and no listener, since the activity only changes
    // its visibility.
    target.viewLineRestart = Utils.findRequiredView(source, R.id.view_line_restart, "field 'viewLineRestart'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSettingsActivity target = this.target;
    // Fails at once on a second unbind, before any already-null field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means any later unbind call hits the check above.
    this.target = null;

    // Nulling the activity's fields drops its references to the views once unbound.
    target.deviceSettingsActivityBack = null;
    target.settingsActivityNetworkSetting = null;
    target.settingsActivityWIFISettings = null;
    target.settingsActivityWan = null;
    target.DevicesSettingsActivityLoginAccount = null;
    target.DevicesSettingsActivityDeviceAccount = null;
    target.DevicesSettingsActivitySystemUpdate = null;
    target.DevicesSettingsActivityRestoreSettings = null;
    target.DevicesSettingsActivityRebootSettings = null;
    target.DevicesSettingsRestart = null;
    target.viewLineRestart = null;

    // Listeners are removed from the remembered views so they stop calling into the activity, and
    // each field is nulled afterwards.
    view2131362100.setOnClickListener(null);
    view2131362100 = null;
    view2131362676.setOnClickListener(null);
    view2131362676 = null;
    view2131362667.setOnClickListener(null);
    view2131362667 = null;
    view2131362678.setOnClickListener(null);
    view2131362678 = null;
    view2131361797.setOnClickListener(null);
    view2131361797 = null;
    view2131361796.setOnClickListener(null);
    view2131361796 = null;
    view2131361800.setOnClickListener(null);
    view2131361800 = null;
    view2131361799.setOnClickListener(null);
    view2131361799 = null;
    view2131361798.setOnClickListener(null);
    view2131361798 = null;
    view2131361801.setOnClickListener(null);
    view2131361801 = null;
  }
}
