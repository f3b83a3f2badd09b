/*
 * Connects ConnectionDevicesActivity's annotated fields to views found by id under a source view,
 * which is the window's decor view by default. The back TextView gets a debounced click listener
 * that calls onViewClicked. unbind nulls the fields, detaches that listener and throws if the
 * bindings were already cleared.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

//连接的设备列表
public class ConnectionDevicesActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which also marks the bindings as cleared.
   */
  private ConnectionDevicesActivity target;

  /**
   * Holds the back view so unbind can remove its click listener.
   */
  private View view2131362042;

  @UiThread
  public ConnectionDevicesActivity_ViewBinding(ConnectionDevicesActivity target) {
    // Uses the whole decor view as the search root for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectionDevicesActivity_ViewBinding(final ConnectionDevicesActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the quoted text names the field and method
    // in that error.
    view = Utils.findRequiredView(source, R.id.connectionDevicesActivity_back, "field 'connectionDevicesActivityBack' and method 'onViewClicked'");
    target.connectionDevicesActivityBack = Utils.castView(view, R.id.connectionDevicesActivity_back, "field 'connectionDevicesActivityBack'", TextView.class);
    view2131362042 = view;
    // ButterKnife's debouncing listener suppresses rapid repeated clicks before forwarding to
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.devicesActivityListView = Utils.findRequiredViewAsType(source, R.id.connectionDevicesActivity_ListView, "field 'devicesActivityListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionDevicesActivity target = this.target;
    // A second unbind call fails here instead of dereferencing null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.connectionDevicesActivityBack = null;
    target.devicesActivityListView = null;

    // Removing the listener stops the view from calling back into the released activity.
    view2131362042.setOnClickListener(null);
    view2131362042 = null;
  }
}
