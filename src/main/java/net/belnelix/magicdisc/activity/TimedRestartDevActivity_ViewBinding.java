/*
 * Binds the four timed restart views into a TimedRestartDevActivity and sends clicks on the back
 * view and the restart button to its onViewClicked. The constructor stores the target and the two
 * clickable views. unbind clears the activity's fields and those listeners and may be called only
 * once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class TimedRestartDevActivity_ViewBinding implements Unbinder {
  private TimedRestartDevActivity target;

  private View view2131362100;

  private View view2131362787;

  @UiThread
  public TimedRestartDevActivity_ViewBinding(TimedRestartDevActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimedRestartDevActivity_ViewBinding(final TimedRestartDevActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.deviceSettingsActivity_back, "field 'deviceSettingsActivityBack' and method 'onViewClicked'");
    target.deviceSettingsActivityBack = Utils.castView(view, R.id.deviceSettingsActivity_back, "field 'deviceSettingsActivityBack'", TextView.class);
    view2131362100 = view;
    // Debounced listener: a second click that arrives before the first has been handled is
    // ignored, so a quick double tap on either view reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.switchRestart = Utils.findRequiredViewAsType(source, R.id.switch_restart, "field 'switchRestart'", Switch.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.timePicker, "field 'timePicker'", TimePicker.class);
    view = Utils.findRequiredView(source, R.id.timed_restart_button, "field 'timedRestartButton' and method 'onViewClicked'");
    target.timedRestartButton = Utils.castView(view, R.id.timed_restart_button, "field 'timedRestartButton'", Button.class);
    view2131362787 = view;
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
    TimedRestartDevActivity target = this.target;
    // Clearing the target before the fields makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceSettingsActivityBack = null;
    target.switchRestart = null;
    target.timePicker = null;
    target.timedRestartButton = null;

    // Detaching the listeners removes their references to the activity so the views no longer hold
    // it.
    view2131362100.setOnClickListener(null);
    view2131362100 = null;
    view2131362787.setOnClickListener(null);
    view2131362787 = null;
  }
}
