/*
 * Connects SystemUpdateActivity to its layout. The constructor finds six required views in the
 * given root and stores them in the activity's fields. It routes clicks on the back link, the
 * update button and the online-type link to the one onViewClicked, which switches on the view id.
 * Those three views are kept in fields so unbind can detach their listeners, and unbind clears
 * every field and may run only once.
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

public class SystemUpdateActivity_ViewBinding implements Unbinder {
  private SystemUpdateActivity target;

  private View view2131362745;

  private View view2131362749;

  private View view2131362858;

  /**
   * For an activity, the window's decor view serves as the root for the view lookups.
   */
  @UiThread
  public SystemUpdateActivity_ViewBinding(SystemUpdateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SystemUpdateActivity_ViewBinding(final SystemUpdateActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing, and the description names both the field and
    // the handler in the error.
    view = Utils.findRequiredView(source, R.id.systemUpdateActivity_back, "field 'systemUpdateActivityBack' and method 'onViewClicked'");
    target.systemUpdateActivityBack = Utils.castView(view, R.id.systemUpdateActivity_back, "field 'systemUpdateActivityBack'", TextView.class);
    view2131362745 = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a fast double
    // tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three views get no click handler, so findRequiredViewAsType looks them up and casts
    // them in one step.
    target.systemUpdateActivityUpdateText = Utils.findRequiredViewAsType(source, R.id.systemUpdateActivity_updateText, "field 'systemUpdateActivityUpdateText'", TextView.class);
    target.sysUpdateCurrentVersion = Utils.findRequiredViewAsType(source, R.id.systemUpdateActivity_currentVersion, "field 'sysUpdateCurrentVersion'", TextView.class);
    target.sysUpdateNewVersion = Utils.findRequiredViewAsType(source, R.id.systemUpdateActivity_newVersion, "field 'sysUpdateNewVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.systemUpdateActivity_updateButton, "field 'systemUpdateActivityUpdateButton' and method 'onViewClicked'");
    target.systemUpdateActivityUpdateButton = Utils.castView(view, R.id.systemUpdateActivity_updateButton, "field 'systemUpdateActivityUpdateButton'", Button.class);
    view2131362749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_set_online_type, "field 'tvSetOnlineType' and method 'onViewClicked'");
    target.tvSetOnlineType = Utils.castView(view, R.id.tv_set_online_type, "field 'tvSetOnlineType'", TextView.class);
    view2131362858 = view;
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
    SystemUpdateActivity target = this.target;
    // A second unbind finds target null and throws, rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.systemUpdateActivityBack = null;
    target.systemUpdateActivityUpdateText = null;
    target.sysUpdateCurrentVersion = null;
    target.sysUpdateNewVersion = null;
    target.systemUpdateActivityUpdateButton = null;
    target.tvSetOnlineType = null;

    // Detaching the three listeners stops the views from holding references to the activity after
    // unbind.
    view2131362745.setOnClickListener(null);
    view2131362745 = null;
    view2131362749.setOnClickListener(null);
    view2131362749 = null;
    view2131362858.setOnClickListener(null);
    view2131362858 = null;
  }
}
