/*
 * Binds PPPOEFragment's two labels, two ClearableEditText boxes and settings button from a root
 * view. The button gets a debouncing click listener that calls target.onViewClicked() with no
 * arguments, and the button view is kept so unbind can detach that listener. unbind drops target
 * first, so a second call throws IllegalStateException, then nulls all five fields.
 */
package net.belnelix.magicdisc.fragment;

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

public class PPPOEFragment_ViewBinding implements Unbinder {
  private PPPOEFragment target;

  /**
   * Kept so unbind can remove the button's listener after the field is nulled.
   */
  private View view2131361816;

  @UiThread
  public PPPOEFragment_ViewBinding(final PPPOEFragment target, View source) {
    this.target = target;

    View view;
    target.PPPOEFragmentAccountText = Utils.findRequiredViewAsType(source, R.id.PPPOEFragment_account_text, "field 'PPPOEFragmentAccountText'", TextView.class);
    target.PPPOEFragmentAccountEditText = Utils.findRequiredViewAsType(source, R.id.PPPOEFragment_account_EditText, "field 'PPPOEFragmentAccountEditText'", ClearableEditText.class);
    target.PPPOEFragmentPasswordText = Utils.findRequiredViewAsType(source, R.id.PPPOEFragment_password_text, "field 'PPPOEFragmentPasswordText'", TextView.class);
    target.PPPOEFragmentPasswordEdit = Utils.findRequiredViewAsType(source, R.id.PPPOEFragment_password_Edit, "field 'PPPOEFragmentPasswordEdit'", ClearableEditText.class);
    // If the id is absent, the lookup fails with a message naming both the field and the click
    // method.
    view = Utils.findRequiredView(source, R.id.PPPOEFragment_settingsButton, "field 'PPPOEFragmentSettingsButton' and method 'onViewClicked'");
    target.PPPOEFragmentSettingsButton = Utils.castView(view, R.id.PPPOEFragment_settingsButton, "field 'PPPOEFragmentSettingsButton'", Button.class);
    view2131361816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // No view is passed, since this handler takes no parameter.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PPPOEFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.PPPOEFragmentAccountText = null;
    target.PPPOEFragmentAccountEditText = null;
    target.PPPOEFragmentPasswordText = null;
    target.PPPOEFragmentPasswordEdit = null;
    target.PPPOEFragmentSettingsButton = null;

    // Uses the stored view, since target.PPPOEFragmentSettingsButton is already null at this
    // point.
    view2131361816.setOnClickListener(null);
    view2131361816 = null;
  }
}
