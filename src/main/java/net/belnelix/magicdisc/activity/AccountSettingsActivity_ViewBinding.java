/*
 * Connects AccountSettingsActivity's six annotated fields to views in its layout. Clicks on the
 * back view and the settings button go through debouncing listeners to onViewClicked. The
 * one-argument constructor looks views up from the window's decor view. unbind nulls the fields,
 * detaches both listeners and throws if called a second time.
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

public class AccountSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind uses null to detect a repeated call.
   */
  private AccountSettingsActivity target;

  /**
   * Holds the back view so unbind can clear its listener; the next field does the same for the
   * settings button.
   */
  private View view2131361846;

  private View view2131361851;

  @UiThread
  public AccountSettingsActivity_ViewBinding(AccountSettingsActivity target) {
    // Uses the decor view as the lookup root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountSettingsActivity_ViewBinding(final AccountSettingsActivity target, View source) {
    this.target = target;

    View view;
    // A missing id throws IllegalStateException here with this description, instead of leaving the
    // field null.
    view = Utils.findRequiredView(source, R.id.accountSettingsActivity_back, "field 'accountSettingsActivityBack' and method 'onViewClicked'");
    target.accountSettingsActivityBack = Utils.castView(view, R.id.accountSettingsActivity_back, "field 'accountSettingsActivityBack'", TextView.class);
    view2131361846 = view;
    // Debouncing keeps a quick double tap from running onViewClicked twice, which would otherwise
    // finish twice or open two confirmation dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.accountSettingsActivityOldAccountUserName = Utils.findRequiredViewAsType(source, R.id.accountSettingsActivity_oldAccountUserName, "field 'accountSettingsActivityOldAccountUserName'", TextView.class);
    // findRequiredViewAsType also checks the view's class, so the layout must use
    // ClearableEditText for these three ids or binding fails.
    target.accountSettingsActivityOldAccountpassword = Utils.findRequiredViewAsType(source, R.id.accountSettingsActivity_oldAccountpassword, "field 'accountSettingsActivityOldAccountpassword'", ClearableEditText.class);
    target.accountSettingsActivityNewAccountUserName = Utils.findRequiredViewAsType(source, R.id.accountSettingsActivity_newAccountUserName, "field 'accountSettingsActivityNewAccountUserName'", ClearableEditText.class);
    target.accountSettingsActivityNewAccountpassword = Utils.findRequiredViewAsType(source, R.id.accountSettingsActivity_newAccountpassword, "field 'accountSettingsActivityNewAccountpassword'", ClearableEditText.class);
    view = Utils.findRequiredView(source, R.id.accountSettingsActivity_settingsButton, "field 'accountSettingsActivitySettingsButton' and method 'onViewClicked'");
    target.accountSettingsActivitySettingsButton = Utils.castView(view, R.id.accountSettingsActivity_settingsButton, "field 'accountSettingsActivitySettingsButton'", Button.class);
    view2131361851 = view;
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
    AccountSettingsActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountSettingsActivityBack = null;
    target.accountSettingsActivityOldAccountUserName = null;
    target.accountSettingsActivityOldAccountpassword = null;
    target.accountSettingsActivityNewAccountUserName = null;
    target.accountSettingsActivityNewAccountpassword = null;
    target.accountSettingsActivitySettingsButton = null;

    // Detaching the listeners drops their references to the activity, and nulling the fields
    // releases the views.
    view2131361846.setOnClickListener(null);
    view2131361846 = null;
    view2131361851.setOnClickListener(null);
    view2131361851 = null;
  }
}
