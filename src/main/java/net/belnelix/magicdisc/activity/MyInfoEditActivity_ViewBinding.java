/*
 * Connects MyInfoEditActivity's view fields to views found by id under a root view, and routes
 * clicks on seven of them to onViewClicked; unbind undoes both. Each clickable view is cast into
 * its field, kept in a private field here, and given a DebouncingOnClickListener. The six display
 * and input views are only looked up and cast. After unbind the activity's view fields are null,
 * and a second unbind throws.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.view.ClearableEditText;

public class MyInfoEditActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind and used there to detect a second call.
   */
  private MyInfoEditActivity target;

  /**
   * Each of these fields keeps one clickable view so unbind can remove its listener without
   * looking it up again.
   */
  private View view2131362835;

  private View view2131362295;

  private View view2131361990;

  private View view2131362942;

  private View view2131362819;

  private View view2131362820;

  private View view2131362583;

  /**
   * Uses the window's decor view as root, so it needs the content view to be set already.
   */
  @UiThread
  public MyInfoEditActivity_ViewBinding(MyInfoEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyInfoEditActivity_ViewBinding(final MyInfoEditActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, so a missing or wrong-typed view fails
    // with a message saying which binding broke.
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onViewClicked'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    view2131362835 = view;
    // The debouncing listener drops a click that comes right after one it has just passed on, so a
    // quick double tap does not open two dialogs or save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The title has no click handler, so it is only looked up and cast.
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'tvTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_user_protrait, "field 'ivUserProtrait' and method 'onViewClicked'");
    target.ivUserProtrait = Utils.castView(view, R.id.iv_user_protrait, "field 'ivUserProtrait'", ImageView.class);
    view2131362295 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onViewClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    view2131361990 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.nichen = Utils.findRequiredViewAsType(source, R.id.nichen, "field 'nichen'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.xingbie, "field 'xingbie' and method 'onViewClicked'");
    target.xingbie = Utils.castView(view, R.id.xingbie, "field 'xingbie'", TextView.class);
    view2131362942 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_user_info, "field 'tvChangeUserInfo' and method 'onViewClicked'");
    target.tvChangeUserInfo = Utils.castView(view, R.id.tv_change_user_info, "field 'tvChangeUserInfo'", TextView.class);
    view2131362819 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_user_pwd, "field 'tvChangeUserPwd' and method 'onViewClicked'");
    target.tvChangeUserPwd = Utils.castView(view, R.id.tv_change_user_pwd, "field 'tvChangeUserPwd'", TextView.class);
    view2131362820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.oldPwd = Utils.findRequiredViewAsType(source, R.id.old_pwd, "field 'oldPwd'", ClearableEditText.class);
    target.newPwd = Utils.findRequiredViewAsType(source, R.id.new_pwd, "field 'newPwd'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.pwd_btn_ok, "field 'pwdBtnOk' and method 'onViewClicked'");
    target.pwdBtnOk = Utils.castView(view, R.id.pwd_btn_ok, "field 'pwdBtnOk'", Button.class);
    view2131362583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutUserInfo = Utils.findRequiredViewAsType(source, R.id.layout_user_info, "field 'layoutUserInfo'", LinearLayout.class);
    target.layoutUserPwd = Utils.findRequiredViewAsType(source, R.id.layout_user_pwd, "field 'layoutUserPwd'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyInfoEditActivity target = this.target;
    // A second unbind fails here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind hits the check above.
    this.target = null;

    target.tvGoBack = null;
    target.tvTitleText = null;
    target.ivUserProtrait = null;
    target.btnOk = null;
    target.nichen = null;
    target.xingbie = null;
    target.tvChangeUserInfo = null;
    target.tvChangeUserPwd = null;
    target.oldPwd = null;
    target.newPwd = null;
    target.pwdBtnOk = null;
    target.layoutUserInfo = null;
    target.layoutUserPwd = null;

    // Removing each listener drops its reference to the activity, which the listener reaches
    // through target.
    view2131362835.setOnClickListener(null);
    view2131362835 = null;
    view2131362295.setOnClickListener(null);
    view2131362295 = null;
    view2131361990.setOnClickListener(null);
    view2131361990 = null;
    view2131362942.setOnClickListener(null);
    view2131362942 = null;
    view2131362819.setOnClickListener(null);
    view2131362819 = null;
    view2131362820.setOnClickListener(null);
    view2131362820 = null;
    view2131362583.setOnClickListener(null);
    view2131362583 = null;
  }
}
