/*
 * Wires MyAccountActivity to its layout: it looks up each annotated view in a source view, assigns
 * it to the matching activity field and, for clickable views, installs a listener that forwards
 * the tap to onViewClicked. The constructor does all binding at once. unbind reverses it by
 * clearing the activity's fields and detaching every listener, and it may be called once only.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class MyAccountActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which is how a second unbind call is detected.
   */
  private MyAccountActivity target;

  /**
   * Each clickable view is kept in its own field so unbind can detach its listener later;
   * tvUserName has no such field because it takes no taps.
   */
  private View view2131362835;

  private View view2131362295;

  private View view2131362877;

  private View view2131362811;

  private View view2131362841;

  private View view2131362812;

  private View view2131362813;

  private View view2131362000;

  private View view2131361986;

  @UiThread
  public MyAccountActivity_ViewBinding(MyAccountActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyAccountActivity_ViewBinding(final MyAccountActivity target, View source) {
    this.target = target;

    View view;
    // Each clickable view follows the same steps: find it as a required view, cast it to the
    // field's type, store it, then attach a debouncing listener that drops rapid repeat taps. If
    // the id is missing or the type differs, lookup fails with an error naming the field described
    // in the string.
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onViewClicked'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    view2131362835 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_user_protrait, "field 'ivUserProtrait' and method 'onViewClicked'");
    target.ivUserProtrait = Utils.castView(view, R.id.iv_user_protrait, "field 'ivUserProtrait'", ImageView.class);
    view2131362295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only the name label is bound without a click listener, in a single lookup-and-cast call.
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_user_phone_number, "field 'tvUserPhoneNumber' and method 'onViewClicked'");
    target.tvUserPhoneNumber = Utils.castView(view, R.id.tv_user_phone_number, "field 'tvUserPhoneNumber'", TextView.class);
    view2131362877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_alter_userinfo, "field 'tvAlterUserinfo' and method 'onViewClicked'");
    target.tvAlterUserinfo = Utils.castView(view, R.id.tv_alter_userinfo, "field 'tvAlterUserinfo'", TextView.class);
    view2131362811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_my_devices, "field 'tvMyDevices' and method 'onViewClicked'");
    target.tvMyDevices = Utils.castView(view, R.id.tv_my_devices, "field 'tvMyDevices'", TextView.class);
    view2131362841 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_devices, "field 'tvBindDevices' and method 'onViewClicked'");
    target.tvBindDevices = Utils.castView(view, R.id.tv_bind_devices, "field 'tvBindDevices'", TextView.class);
    view2131362812 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_sso, "field 'tvBindSso' and method 'onViewClicked'");
    target.tvBindSso = Utils.castView(view, R.id.tv_bind_sso, "field 'tvBindSso'", TextView.class);
    view2131362813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_switch_device, "field 'btnSwitchDevice' and method 'onViewClicked'");
    target.btnSwitchDevice = Utils.castView(view, R.id.btn_switch_device, "field 'btnSwitchDevice'", Button.class);
    view2131362000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_exit_account, "field 'btnExitAccount' and method 'onViewClicked'");
    target.btnExitAccount = Utils.castView(view, R.id.btn_exit_account, "field 'btnExitAccount'", Button.class);
    view2131361986 = view;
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
    MyAccountActivity target = this.target;
    // A second call throws instead of clearing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the activity's references to views of a layout that may be torn
    // down.
    target.tvGoBack = null;
    target.ivUserProtrait = null;
    target.tvUserName = null;
    target.tvUserPhoneNumber = null;
    target.tvAlterUserinfo = null;
    target.tvMyDevices = null;
    target.tvBindDevices = null;
    target.tvBindSso = null;
    target.btnSwitchDevice = null;
    target.btnExitAccount = null;

    // Listeners are removed so the views stop forwarding taps to the activity once bindings are
    // cleared.
    view2131362835.setOnClickListener(null);
    view2131362835 = null;
    view2131362295.setOnClickListener(null);
    view2131362295 = null;
    view2131362877.setOnClickListener(null);
    view2131362877 = null;
    view2131362811.setOnClickListener(null);
    view2131362811 = null;
    view2131362841.setOnClickListener(null);
    view2131362841 = null;
    view2131362812.setOnClickListener(null);
    view2131362812 = null;
    view2131362813.setOnClickListener(null);
    view2131362813 = null;
    view2131362000.setOnClickListener(null);
    view2131362000 = null;
    view2131361986.setOnClickListener(null);
    view2131361986 = null;
  }
}
