/*
 * Binds LoginActivity's layout views to its fields and routes clicks on eight views to its single
 * onClick method, then undoes all of that in unbind. The constructor looks each view up by id in
 * the source view and casts it where the field has a concrete widget type. Each clickable view is
 * also kept in a private field and given a debouncing click listener. unbind may run only once
 * after construction: it clears the target's fields, detaches every listener and drops the held
 * views, so nothing here still references the activity.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private LoginActivity target;

  /**
   * Holds the registration text view only so unbind can remove its click listener; each of the
   * other View fields below plays the same role for one clickable view.
   */
  private View view2131362854;

  private View view2131362835;

  private View view2131362831;

  private View view2131361991;

  private View view2131361999;

  private View view2131362286;

  private View view2131362288;

  private View view2131362287;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // Reused for each clickable view in turn; it is copied into its own field before being
    // reassigned.
    View view;
    // findRequiredView throws if the id is absent from the source, so a layout missing any of
    // these views fails here at bind time rather than later with a null field.
    view = Utils.findRequiredView(source, R.id.tv_register_text, "field 'tvRegisterText' and method 'onClick'");
    target.tvRegisterText = Utils.castView(view, R.id.tv_register_text, "field 'tvRegisterText'", TextView.class);
    view2131362854 = view;
    // Each listener forwards the clicked view to target.onClick, so the activity must tell the
    // views apart by id; the debouncing base class drops a click that arrives while an earlier one
    // is still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Edit fields get no listener, so they are bound in one typed lookup and need no View field of
    // their own.
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", ClearableEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_find_me_pwd, "field 'tvFindMePwd' and method 'onClick'");
    target.tvFindMePwd = Utils.castView(view, R.id.tv_find_me_pwd, "field 'tvFindMePwd'", TextView.class);
    view2131362831 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_phone_login, "field 'btnPhoneLogin' and method 'onClick'");
    target.btnPhoneLogin = Utils.castView(view, R.id.btn_phone_login, "field 'btnPhoneLogin'", Button.class);
    view2131361991 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skip_login, "field 'btnSkipLogin' and method 'onClick'");
    target.btnSkipLogin = Utils.castView(view, R.id.btn_skip_login, "field 'btnSkipLogin'", Button.class);
    view2131361999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sso_qq, "field 'ivSsoQq' and method 'onClick'");
    // The three sign-in icons are assigned as plain View, with no cast, since the matching fields
    // take any view type.
    target.ivSsoQq = view;
    view2131362286 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sso_wechat, "field 'ivSsoWechat' and method 'onClick'");
    target.ivSsoWechat = view;
    view2131362288 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_sso_sina, "field 'ivSsoSina' and method 'onClick'");
    target.ivSsoSina = view;
    view2131362287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back view only triggers onClick and has no field on the activity, so only its listener
    // and the held view need clearing later.
    view = Utils.findRequiredView(source, R.id.tv_go_back, "method 'onClick'");
    view2131362835 = view;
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
    LoginActivity target = this.target;
    // A second call to unbind fails fast here instead of touching already cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRegisterText = null;
    target.etPhoneNumber = null;
    target.etPassword = null;
    target.tvFindMePwd = null;
    target.btnPhoneLogin = null;
    target.btnSkipLogin = null;
    target.ivSsoQq = null;
    target.ivSsoWechat = null;
    target.ivSsoSina = null;

    // Listeners are removed before the references are dropped, because the anonymous listeners
    // capture the target and the views outlive this binding as part of the layout.
    view2131362854.setOnClickListener(null);
    view2131362854 = null;
    view2131362831.setOnClickListener(null);
    view2131362831 = null;
    view2131361991.setOnClickListener(null);
    view2131361991 = null;
    view2131361999.setOnClickListener(null);
    view2131361999 = null;
    view2131362286.setOnClickListener(null);
    view2131362286 = null;
    view2131362288.setOnClickListener(null);
    view2131362288 = null;
    view2131362287.setOnClickListener(null);
    view2131362287 = null;
    view2131362835.setOnClickListener(null);
    view2131362835 = null;
  }
}
