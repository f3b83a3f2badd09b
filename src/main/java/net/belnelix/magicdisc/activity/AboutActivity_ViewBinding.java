/*
 * Connects AboutActivity's annotated fields and click handler to views in its layout. The
 * constructor looks up each id in the given root view, casts it to the field's type and stores it
 * on the activity. For the four clickable ids it also attaches a debouncing listener that forwards
 * to onViewClicked. The one-argument constructor uses the window's decor view as the root, so the
 * layout must already be set. unbind reverses this by nulling the fields and detaching the
 * listeners, and it may run only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind treats null as bindings already released.
   */
  private AboutActivity target;

  /**
   * This and the next three fields hold the clickable views so that unbind can remove their
   * listeners.
   */
  private View view2131361836;

  private View view2131361839;

  private View view2131361833;

  private View view2131361844;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // The decor view contains the whole window content, so every id added by setContentView can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming this field and method when the id is
    // absent, so a layout without this view fails at bind time rather than leaving a null field.
    view = Utils.findRequiredView(source, R.id.aboutActivity_back, "field 'aboutActivityBack' and method 'onViewClicked'");
    target.aboutActivityBack = Utils.castView(view, R.id.aboutActivity_back, "field 'aboutActivityBack'", TextView.class);
    view2131361836 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.aboutActivityTobar = Utils.findRequiredViewAsType(source, R.id.aboutActivity_tobar, "field 'aboutActivityTobar'", RelativeLayout.class);
    target.aboutActivityIcon = Utils.findRequiredViewAsType(source, R.id.aboutActivity_icon, "field 'aboutActivityIcon'", ImageView.class);
    target.aboutActivityVersion = Utils.findRequiredViewAsType(source, R.id.aboutActivity_version, "field 'aboutActivityVersion'", TextView.class);
    target.aboutActivityInfo = Utils.findRequiredViewAsType(source, R.id.aboutActivity_info, "field 'aboutActivityInfo'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.aboutActivity_score, "field 'aboutActivityScore' and method 'onViewClicked'");
    target.aboutActivityScore = Utils.castView(view, R.id.aboutActivity_score, "field 'aboutActivityScore'", LinearLayout.class);
    view2131361839 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.aboutActivityAboutLine = Utils.findRequiredView(source, R.id.aboutActivity_about_line, "field 'aboutActivityAboutLine'");
    view = Utils.findRequiredView(source, R.id.aboutActivity_about, "field 'aboutActivityAbout' and method 'onViewClicked'");
    target.aboutActivityAbout = Utils.castView(view, R.id.aboutActivity_about, "field 'aboutActivityAbout'", LinearLayout.class);
    view2131361833 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.aboutActivityAboutTxt = Utils.findRequiredViewAsType(source, R.id.aboutActivity_about_txt, "field 'aboutActivityAboutTxt'", TextView.class);
    // about_update_app has no field on the activity, only the click handler, so this view is kept
    // only for removing its listener.
    view = Utils.findRequiredView(source, R.id.about_update_app, "method 'onViewClicked'");
    view2131361844 = view;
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
    AboutActivity target = this.target;
    // A second unbind throws instead of running again on already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aboutActivityBack = null;
    target.aboutActivityTobar = null;
    target.aboutActivityIcon = null;
    target.aboutActivityVersion = null;
    target.aboutActivityInfo = null;
    target.aboutActivityScore = null;
    target.aboutActivityAboutLine = null;
    target.aboutActivityAbout = null;
    target.aboutActivityAboutTxt = null;

    // Detaching the listeners stops the views from holding references to the activity through
    // them.
    view2131361836.setOnClickListener(null);
    view2131361836 = null;
    view2131361839.setOnClickListener(null);
    view2131361839 = null;
    view2131361833.setOnClickListener(null);
    view2131361833 = null;
    view2131361844.setOnClickListener(null);
    view2131361844 = null;
  }
}
