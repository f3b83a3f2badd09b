/*
 * Binds HelperActivity's back view, list and progress text by ID and sends back clicks to
 * onViewClicked. unbind clears those fields and the listener, and throws if called a second time.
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

public class HelperActivity_ViewBinding implements Unbinder {
  private HelperActivity target;

  /**
   * Held so unbind can detach the click listener.
   */
  private View helperActivityBackView;

  @UiThread
  public HelperActivity_ViewBinding(HelperActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelperActivity_ViewBinding(final HelperActivity target, View source) {
    this.target = target;

    View view;
    // Throws with this description if the layout has no view with this ID.
    view = Utils.findRequiredView(source, R.id.helperActivity_back, "field 'helperActivityBack' and method 'onViewClicked'");
    target.helperActivityBack = Utils.castView(view, R.id.helperActivity_back, "field 'helperActivityBack'", TextView.class);
    helperActivityBackView = view;
    // Rapid repeat taps call onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.helperActivityListView = Utils.findRequiredViewAsType(source, R.id.helperActivity_ListView, "field 'helperActivityListView'", ListView.class);
    target.helperActivityProgress = Utils.findRequiredViewAsType(source, R.id.helperActivity_progress, "field 'helperActivityProgress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelperActivity target = this.target;
    // target is null after the first unbind, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helperActivityBack = null;
    target.helperActivityListView = null;
    target.helperActivityProgress = null;

    helperActivityBackView.setOnClickListener(null);
    helperActivityBackView = null;
  }
}
