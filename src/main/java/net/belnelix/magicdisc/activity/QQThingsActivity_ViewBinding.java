/*
 * Connects a QQThingsActivity to its layout. The constructor finds each required view by id and
 * stores it on the activity. It gives the back text and the settings button debouncing click
 * listeners that forward to target.onViewClicked, while the QR image view and the WebView are
 * bound without listeners. The two clickable views are kept here so that unbind(), which may run
 * only once, can detach their listeners after nulling the activity's fields.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class QQThingsActivity_ViewBinding implements Unbinder {
  private QQThingsActivity target;

  private View view2131361820;

  private View view2131362584;

  @UiThread
  public QQThingsActivity_ViewBinding(QQThingsActivity target) {
    // The window's decor view serves as the search root for all of the activity's ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QQThingsActivity_ViewBinding(final QQThingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.QQThingsActivity_back, "field 'QQThingsActivityBack' and method 'onViewClicked'");
    target.QQThingsActivityBack = Utils.castView(view, R.id.QQThingsActivity_back, "field 'QQThingsActivityBack'", TextView.class);
    view2131361820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.QQThingsActivityQECODE = Utils.findRequiredViewAsType(source, R.id.QQThingsActivity_QECODE, "field 'QQThingsActivityQECODE'", ImageView.class);
    target.qqThingsActivityWebView = Utils.findRequiredViewAsType(source, R.id.qqThingsActivity_webView, "field 'qqThingsActivityWebView'", WebView.class);
    // The settings button shares onViewClicked with the back text, and the activity branches on
    // the view id.
    view = Utils.findRequiredView(source, R.id.qqThingsActivity_settings, "field 'qqThingsActivitySettings' and method 'onViewClicked'");
    target.qqThingsActivitySettings = Utils.castView(view, R.id.qqThingsActivity_settings, "field 'qqThingsActivitySettings'", Button.class);
    view2131362584 = view;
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
    QQThingsActivity target = this.target;
    // Guards against a second unbind(), which would otherwise act on already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.QQThingsActivityBack = null;
    target.QQThingsActivityQECODE = null;
    target.qqThingsActivityWebView = null;
    target.qqThingsActivitySettings = null;

    // Dropping the listeners releases their captured reference to the activity.
    view2131361820.setOnClickListener(null);
    view2131361820 = null;
    view2131362584.setOnClickListener(null);
    view2131362584 = null;
  }
}
