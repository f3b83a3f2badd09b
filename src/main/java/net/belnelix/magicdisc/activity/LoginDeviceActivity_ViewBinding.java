/*
 * Connects LoginDeviceActivity's back view, name and password fields and login button to its
 * fields, and sends clicks on the back view and the button to its onClick method. unbind clears
 * those fields and removes both listeners, and may be called only once.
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
import net.belnelix.magicdisc.view.ClearableEditText;

public class LoginDeviceActivity_ViewBinding implements Unbinder {
  private LoginDeviceActivity target;

  /**
   * Kept only so unbind can detach the back view's listener; view2131362378 does the same for the
   * login button.
   */
  private View view2131362835;

  private View view2131362378;

  @UiThread
  public LoginDeviceActivity_ViewBinding(LoginDeviceActivity target) {
    // Searches the activity's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginDeviceActivity_ViewBinding(final LoginDeviceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, so a layout lacking this view fails at
    // binding time.
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onClick'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    view2131362835 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginUserName = Utils.findRequiredViewAsType(source, R.id.login_userName, "field 'loginUserName'", ClearableEditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'loginPassword'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.login_loginBtn, "field 'loginLoginBtn' and method 'onClick'");
    target.loginLoginBtn = Utils.castView(view, R.id.login_loginBtn, "field 'loginLoginBtn'", Button.class);
    view2131362378 = view;
    // Debounced, so a second tap that arrives before the first has been handled is dropped instead
    // of reaching onClick again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginDeviceActivity target = this.target;
    // A second call fails here; target is nulled on the next line so this check holds for every
    // later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGoBack = null;
    target.loginUserName = null;
    target.loginPassword = null;
    target.loginLoginBtn = null;

    // Detaching each listener drops the anonymous class that captures the activity.
    view2131362835.setOnClickListener(null);
    view2131362835 = null;
    view2131362378.setOnClickListener(null);
    view2131362378 = null;
  }
}
