/*
 * Binds the views of SearchDevicesActivity. A list, a wifi text and a progress bar only fill
 * fields. Five views (search button, skip text, logo frame, user image and scanning image) also
 * pass their clicks to the activity's one onClick method. Each clickable view is kept in a private
 * field so unbind can remove its listener. unbind then nulls both the activity's fields and these
 * private references, and a second call throws.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class SearchDevicesActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bound fields; null after unbind, which makes any further unbind call
   * fail.
   */
  private SearchDevicesActivity target;

  /**
   * The five View fields that follow exist only so unbind can detach listeners from the clickable
   * views.
   */
  private View view7f0a0345;

  private View view7f0a0434;

  private View view7f0a025c;

  private View view7f0a01f5;

  private View view7f0a01eb;

  @UiThread
  public SearchDevicesActivity_ViewBinding(SearchDevicesActivity target) {
    // Searches the whole window hierarchy, so the content view must already be set or the first
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchDevicesActivity_ViewBinding(final SearchDevicesActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: first looked up untyped, then cast for the field, then given
    // a listener.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not a ListView, so a layout
    // change fails at bind time instead of later.
    target.searchDevicesListView = Utils.findRequiredViewAsType(source, R.id.searchDevices_ListView, "field 'searchDevicesListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.searchDevices_Search, "field 'searchDevicesSearch' and method 'onClick'");
    target.searchDevicesSearch = Utils.castView(view, R.id.searchDevices_Search, "field 'searchDevicesSearch'", Button.class);
    view7f0a0345 = view;
    // Debounced, so a burst of taps across any of the five views reaches onClick only once until
    // the main thread handles it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Every listener calls the same onClick; the activity must branch on the clicked view's
        // id.
        target.onClick(clicked);
      }
    });
    target.tvConnectionWifi = Utils.findRequiredViewAsType(source, R.id.tv_connection_wifi, "field 'tvConnectionWifi'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_skip_search, "field 'tvSkipSearch' and method 'onClick'");
    target.tvSkipSearch = Utils.castView(view, R.id.tv_skip_search, "field 'tvSkipSearch'", TextView.class);
    view7f0a0434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.md_logo, "field 'mdLogo' and method 'onClick'");
    // The logo is cast to FrameLayout, so the layout must keep that id on a FrameLayout or
    // castView throws.
    target.mdLogo = Utils.castView(view, R.id.md_logo, "field 'mdLogo'", FrameLayout.class);
    view7f0a025c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The progress bar and the wifi text get no listener, so they have no private View field and
    // nothing to detach.
    target.progressBar3 = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progressBar3'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_user, "field 'ivUser' and method 'onClick'");
    target.ivUser = Utils.castView(view, R.id.iv_user, "field 'ivUser'", ImageView.class);
    view7f0a01f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scanning, "field 'ivScanning' and method 'onClick'");
    target.ivScanning = Utils.castView(view, R.id.iv_scanning, "field 'ivScanning'", ImageView.class);
    view7f0a01eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchDevicesActivity target = this.target;
    // A repeated unbind throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields stops it from holding views of a destroyed hierarchy.
    target.searchDevicesListView = null;
    target.searchDevicesSearch = null;
    target.tvConnectionWifi = null;
    target.tvSkipSearch = null;
    target.mdLogo = null;
    target.progressBar3 = null;
    target.ivUser = null;
    target.ivScanning = null;

    // Each listener is removed before its reference is dropped, so the views no longer hold
    // listeners that capture the activity.
    view7f0a0345.setOnClickListener(null);
    view7f0a0345 = null;
    view7f0a0434.setOnClickListener(null);
    view7f0a0434 = null;
    view7f0a025c.setOnClickListener(null);
    view7f0a025c = null;
    view7f0a01f5.setOnClickListener(null);
    view7f0a01f5 = null;
    view7f0a01eb.setOnClickListener(null);
    view7f0a01eb = null;
  }
}
