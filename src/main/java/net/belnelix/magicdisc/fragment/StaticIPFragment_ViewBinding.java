/*
 * Connects StaticIPFragment's annotated fields to views in an inflated layout and releases them
 * again. The constructor looks up each required view by id, casts it to the field's type and
 * assigns it to the target. It also gives the settings button a debouncing listener that calls
 * onViewClicked. unbind may run once: it nulls the target's fields and detaches the listener.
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

public class StaticIPFragment_ViewBinding implements Unbinder {
  private StaticIPFragment target;

  /**
   * Keeps the button view so unbind can remove its click listener.
   */
  private View view2131361828;

  @UiThread
  public StaticIPFragment_ViewBinding(final StaticIPFragment target, View source) {
    this.target = target;

    View view;
    target.staticIPFragmentIpText = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_ip_text, "field 'staticIPFragmentIpText'", TextView.class);
    target.staticIPFragmentIpEdit = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_ip_Edit, "field 'staticIPFragmentIpEdit'", ClearableEditText.class);
    target.staticIPFragmentMaskText = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_mask_text, "field 'staticIPFragmentMaskText'", TextView.class);
    target.staticIPFragmentMaskEdit = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_mask_Edit, "field 'staticIPFragmentMaskEdit'", ClearableEditText.class);
    target.staticIPFragmentGatewayText = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_Gateway_text, "field 'staticIPFragmentGatewayText'", TextView.class);
    target.staticIPFragmentGatewayEdit = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_Gateway_Edit, "field 'staticIPFragmentGatewayEdit'", ClearableEditText.class);
    target.staticIPFragmentDns1Text = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_dns1_text, "field 'staticIPFragmentDns1Text'", TextView.class);
    target.staticIPFragmentDns1Edit = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_dns1_Edit, "field 'staticIPFragmentDns1Edit'", ClearableEditText.class);
    target.staticIPFragmentDns2Text = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_dns2_text, "field 'staticIPFragmentDns2Text'", TextView.class);
    target.staticIPFragmentDns2Edit = Utils.findRequiredViewAsType(source, R.id.staticIPFragment_dns2_Edit, "field 'staticIPFragmentDns2Edit'", ClearableEditText.class);
    // The button is found and cast in two steps so the same view can be both assigned to the field
    // and given the click listener.
    view = Utils.findRequiredView(source, R.id.StaticIPFragment_settingsButton, "field 'StaticIPFragmentSettingsButton' and method 'onViewClicked'");
    target.StaticIPFragmentSettingsButton = Utils.castView(view, R.id.StaticIPFragment_settingsButton, "field 'StaticIPFragmentSettingsButton'", Button.class);
    view2131361828 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, which limits duplicate save requests
    // from quick double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StaticIPFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.staticIPFragmentIpText = null;
    target.staticIPFragmentIpEdit = null;
    target.staticIPFragmentMaskText = null;
    target.staticIPFragmentMaskEdit = null;
    target.staticIPFragmentGatewayText = null;
    target.staticIPFragmentGatewayEdit = null;
    target.staticIPFragmentDns1Text = null;
    target.staticIPFragmentDns1Edit = null;
    target.staticIPFragmentDns2Text = null;
    target.staticIPFragmentDns2Edit = null;
    target.StaticIPFragmentSettingsButton = null;

    // Removing the listener stops the button from calling back into a fragment whose views are
    // gone.
    view2131361828.setOnClickListener(null);
    view2131361828 = null;
  }
}
