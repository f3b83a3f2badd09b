/*
 * Connects DeviceNameActivity's four annotated fields to views found by id under a source view,
 * the decor view by default. The back TextView and the setting Button each get a debounced
 * listener that passes the clicked view to onViewClicked(View), where the activity tells them
 * apart by id. The two name fields are bound without listeners. unbind nulls all four fields,
 * detaches both listeners and throws if it is called again after the bindings are cleared.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.view.ClearableEditText;

//修改设备名称
public class DeviceNameActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  private DeviceNameActivity target;

  /**
   * Back view kept so unbind can detach its listener.
   */
  private View view2131362096;

  /**
   * Setting-button view kept for the same reason.
   */
  private View view2131362099;

  @UiThread
  public DeviceNameActivity_ViewBinding(DeviceNameActivity target) {
    // Searches for the ids within the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceNameActivity_ViewBinding(final DeviceNameActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent; the message names both the field and the click method bound to
    // it.
    view = Utils.findRequiredView(source, R.id.deviceNameActivity_back, "field 'deviceNameActivityBack' and method 'onViewClicked'");
    target.deviceNameActivityBack = Utils.castView(view, R.id.deviceNameActivity_back, "field 'deviceNameActivityBack'", TextView.class);
    view2131362096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing p0, the clicked view, lets the activity's id switch choose back.
        target.onViewClicked(p0);
      }
    });
    target.deviceNameActivityOldDeviceName = Utils.findRequiredViewAsType(source, R.id.deviceNameActivity_oldDeviceName, "field 'deviceNameActivityOldDeviceName'", TextView.class);
    // The cast fails if the layout's view at this id is not a ClearableEditText.
    target.deviceNameActivityNewDeviceName = Utils.findRequiredViewAsType(source, R.id.deviceNameActivity_newDeviceName, "field 'deviceNameActivityNewDeviceName'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.deviceNameActivity_settingButton, "field 'deviceNameActivitySettingButton' and method 'onViewClicked'");
    target.deviceNameActivitySettingButton = Utils.castView(view, R.id.deviceNameActivity_settingButton, "field 'deviceNameActivitySettingButton'", Button.class);
    view2131362099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The same handler receives the button, so the id switch picks the rename path.
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceNameActivity target = this.target;
    // Guards against a second unbind, which would otherwise hit the nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceNameActivityBack = null;
    target.deviceNameActivityOldDeviceName = null;
    target.deviceNameActivityNewDeviceName = null;
    target.deviceNameActivitySettingButton = null;

    // Detaching the listeners stops either view from calling into the released activity.
    view2131362096.setOnClickListener(null);
    view2131362096 = null;
    view2131362099.setOnClickListener(null);
    view2131362099 = null;
  }
}
