/*
 * Binds the views of RegisterFPwdBPhoneActivity to its fields. It also sends clicks on three of
 * them (the send-security-code button, the register button and the go-back text) to the activity's
 * single onClick method. The constructor looks up every view under a source root and throws if a
 * required view is missing or has the wrong type. It keeps the three clickable views in private
 * fields so unbind can detach their listeners later. unbind clears the activity's fields and those
 * listeners, and it may succeed only once per binding.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.view.ClearableEditText;

public class RegisterFPwdBPhoneActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled in. unbind sets it to null, and that null is what marks
   * the binding as already cleared.
   */
  private RegisterFPwdBPhoneActivity target;

  /**
   * Kept only so unbind can remove this view's click listener; the two fields below serve the same
   * purpose.
   */
  private View view7f0a00c9;

  private View view7f0a00c8;

  private View view7f0a0413;

  @UiThread
  public RegisterFPwdBPhoneActivity_ViewBinding(RegisterFPwdBPhoneActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity hierarchy.
    // The layout must already be set, because any required view missing from this root makes the
    // lookup throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterFPwdBPhoneActivity_ViewBinding(final RegisterFPwdBPhoneActivity target,
      View source) {
    this.target = target;

    // Scratch variable reused for each clickable view, since each one needs both a typed field and
    // a listener.
    View view;
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", ClearableEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", ClearableEditText.class);
    target.llPwdContainer = Utils.findRequiredViewAsType(source, R.id.ll_pwd_container, "field 'llPwdContainer'", LinearLayout.class);
    target.etSecurityCode = Utils.findRequiredViewAsType(source, R.id.et_security_code, "field 'etSecurityCode'", ClearableEditText.class);
    // The description names both the field and the method, so a failed lookup reports every use
    // that required this view.
    view = Utils.findRequiredView(source, R.id.btn_send_security_code, "field 'btnSendSecurityCode' and method 'onClick'");
    target.btnSendSecurityCode = Utils.castView(view, R.id.btn_send_security_code, "field 'btnSendSecurityCode'", Button.class);
    view7f0a00c9 = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has handled the current one, so a rapid double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three listeners call the same onClick, so the activity must tell the sources apart
        // by the clicked view's id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'onClick'");
    target.btnRegister = Utils.castView(view, R.id.btn_register, "field 'btnRegister'", Button.class);
    view7f0a00c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'tvTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onClick'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    view7f0a0413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvPwdTitle = Utils.findRequiredViewAsType(source, R.id.tv_pwd_title, "field 'tvPwdTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFPwdBPhoneActivity target = this.target;
    // A second unbind throws instead of passing silently, because target is nulled right below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhoneNumber = null;
    target.etPassword = null;
    target.llPwdContainer = null;
    target.etSecurityCode = null;
    target.btnSendSecurityCode = null;
    target.btnRegister = null;
    target.tvTitleText = null;
    target.tvGoBack = null;
    target.tvPwdTitle = null;

    // Removing the listeners means these views no longer hold the anonymous listeners, which
    // capture the activity.
    view7f0a00c9.setOnClickListener(null);
    view7f0a00c9 = null;
    view7f0a00c8.setOnClickListener(null);
    view7f0a00c8 = null;
    view7f0a0413.setOnClickListener(null);
    view7f0a0413 = null;
  }
}
