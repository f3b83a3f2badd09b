/*
 * Connects MyBindDevicesActivity's annotated fields and click method to views found under a root
 * view, and undoes that in unbind. Two views, tv_go_back and iv_add_icon, get a
 * DebouncingOnClickListener that forwards to onViewClicked, and are kept in fields so their
 * listeners can be removed later.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class MyBindDevicesActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then throws IllegalStateException.
   */
  private MyBindDevicesActivity target;

  private View view2131362835;

  private View view2131362270;

  @UiThread public MyBindDevicesActivity_ViewBinding(MyBindDevicesActivity target) {
    // With no root given, views are searched under the window's decor view, so setContentView must
    // already have run, as it does in onCreate before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public MyBindDevicesActivity_ViewBinding(final MyBindDevicesActivity target,
      View source) {
    this.target = target;

    View view;
    // The string names the field and method for the error raised when the id is absent from the
    // layout.
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onViewClicked'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    view2131362835 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitleText =
        Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'tvTitleText'",
            TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_add_icon, "field 'ivAddIcon' and method 'onViewClicked'");
    target.ivAddIcon = Utils.castView(view, R.id.iv_add_icon, "field 'ivAddIcon'", ImageView.class);
    view2131362270 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.lvMyDevices =
        Utils.findRequiredViewAsType(source, R.id.lv_my_devices, "field 'lvMyDevices'",
            ListView.class);
    target.tvNoDev = Utils.findRequiredViewAsType(source, R.id.tv_no_dev, "field 'tvNoDev'",
        TextView.class);
  }

  @CallSuper @Override public void unbind() {
    MyBindDevicesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above rejects any later call.
    this.target = null;

    target.tvGoBack = null;
    target.tvTitleText = null;
    target.ivAddIcon = null;
    target.lvMyDevices = null;
    target.tvNoDev = null;

    // Listeners are removed so these views no longer call into the activity.
    view2131362835.setOnClickListener(null);
    view2131362835 = null;
    view2131362270.setOnClickListener(null);
    view2131362270 = null;
  }
}
