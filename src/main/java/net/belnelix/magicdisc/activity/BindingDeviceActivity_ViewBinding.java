/*
 * Connects BindingDeviceActivity's annotated fields to the views in its layout and sends clicks on
 * the back, timeout and skip views to its onClick. The constructor looks up each view by id under
 * the given root, which is the window's decor view by default. A missing view or one of the wrong
 * type fails the lookup. It keeps the clickable views so unbind can detach their listeners. unbind
 * clears fields and listeners once; a second call throws.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class BindingDeviceActivity_ViewBinding implements Unbinder {
  private BindingDeviceActivity target;

  private View tvGoBackView;
  private View tvBindTimeoutView;
  private View btnSkipView;

  @UiThread
  public BindingDeviceActivity_ViewBinding(BindingDeviceActivity target) {
    // The default root is the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindingDeviceActivity_ViewBinding(final BindingDeviceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onClick'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    tvGoBackView = view;
    // A debouncing listener ignores a second click that comes right after the first, so a quick
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivBindDeviceLogo = Utils.findRequiredViewAsType(source, R.id.iv_bind_device_logo, "field 'ivBindDeviceLogo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_bind_timeout, "field 'tvBindTimeout' and method 'onClick'");
    target.tvBindTimeout = Utils.castView(view, R.id.tv_bind_timeout, "field 'tvBindTimeout'", TextView.class);
    tvBindTimeoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onClick'");
    target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", TextView.class);
    btnSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pgbPbc = Utils.findRequiredViewAsType(source, R.id.pgb_pbc, "field 'pgbPbc'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindingDeviceActivity target = this.target;
    // target is nulled below, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGoBack = null;
    target.ivBindDeviceLogo = null;
    target.tvBindTimeout = null;
    target.btnSkip = null;
    target.pgbPbc = null;

    // Removing listeners keeps the views from holding a reference back to the activity through
    // these listener objects.
    tvGoBackView.setOnClickListener(null);
    tvGoBackView = null;
    tvBindTimeoutView.setOnClickListener(null);
    tvBindTimeoutView = null;
    btnSkipView.setOnClickListener(null);
    btnSkipView = null;
  }
}
