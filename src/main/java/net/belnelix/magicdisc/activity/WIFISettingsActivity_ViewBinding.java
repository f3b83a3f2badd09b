/*
 * Wires WIFISettingsActivity's Wi-Fi form: it finds the back control, the name row, the name,
 * encryption and hide switches, the name and password ClearableEditText fields, the channel
 * Spinner and the save button by id, and assigns them to the activity's fields. Debouncing click
 * listeners go on the back control and the save button, and those two views are also kept here so
 * unbind can detach them. Every lookup happens in the two-argument constructor; unbind clears
 * every field and listener and can run only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.view.ClearableEditText;

/**
 * Binds WIFISettingsActivity's views. The back control and the save button forward their clicks
 * to onViewClicked; the switches, edits and channel spinner are only looked up.
 */
public class WIFISettingsActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor; unbind nulls it first and uses the null to detect a repeated call.
     */
    private WIFISettingsActivity target;

    /**
     * The back control's view, kept only so unbind can remove its click listener.
     */
    private View view2131362922;

    private View viewWifiSettingsActivitySettingsButton;

    @UiThread
    public WIFISettingsActivity_ViewBinding(WIFISettingsActivity target) {
        // The decor view is the lookup root, so setContentView must have run before bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WIFISettingsActivity_ViewBinding(final WIFISettingsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException with this description when the id is
        // absent, and castView throws when the view is not a TextView, so a layout change on this
        // id fails at bind time rather than at first use.
        view = Utils.findRequiredView(source, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack' and method 'onViewClicked'");
        target.wIFISettingsActivityBack = Utils.castView(view, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack'", TextView.class);
        view2131362922 = view;
        // Both listeners call the same onViewClicked, so the activity must tell the back control
        // from the save button by the clicked view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // findRequiredViewAsType does the lookup and the type check in one call; these views get
        // no listener, so no reference to them is kept for unbind.
        target.wifiSettingsActivityWIFINameSwitch = Utils.findRequiredViewAsType(source, R.id.wifiSettingsActivity_WIFIName_switch, "field 'wifiSettingsActivityWIFINameSwitch'", Switch.class);
        target.wifiSettingsActivityWIFIName = Utils.findRequiredViewAsType(source, R.id.wifiSettingsActivity_WIFIName, "field 'wifiSettingsActivityWIFIName'", RelativeLayout.class);
        target.wifiSettingsActivityWIFINameEdit = Utils.findRequiredViewAsType(source, R.id.wifiSettingsActivity_WIFIName_Edit, "field 'wifiSettingsActivityWIFINameEdit'", ClearableEditText.class);
        target.wifiSettingsActivityWIFIPasswordEdit = Utils.findRequiredViewAsType(source, R.id.wifiSettingsActivity_WIFIPassword_Edit, "field 'wifiSettingsActivityWIFIPasswordEdit'", ClearableEditText.class);
        target.wifiSettingsActivityWIFIChannel = Utils.findRequiredViewAsType(source, R.id.wifiSettingsActivity_WIFIChannel, "field 'wifiSettingsActivityWIFIChannel'", Spinner.class);
        target.wifiSettingsActivityWIFIencryptionSwitch = Utils.findRequiredViewAsType(source, R.id.wifiSettingsActivity_WIFIencryption_switch, "field 'wifiSettingsActivityWIFIencryptionSwitch'", Switch.class);
        view = Utils.findRequiredView(source, R.id.wifiSettingsActivity_settingsButton, "field 'wifiSettingsActivitySettingsButton' and method 'onViewClicked'");
        target.wifiSettingsActivitySettingsButton = Utils.castView(view, R.id.wifiSettingsActivity_settingsButton, "field 'wifiSettingsActivitySettingsButton'", Button.class);
        viewWifiSettingsActivitySettingsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.wifiSettingsActivityWIFIHideSwitch = Utils.findRequiredViewAsType(source, R.id.wifiSettingsActivity_WIFIHide_switch, "field 'wifiSettingsActivityWIFIHideSwitch'", Switch.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WIFISettingsActivity target = this.target;
        // Reading target into a local and nulling the field before anything else makes a second
        // call fail fast here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wIFISettingsActivityBack = null;
        target.wifiSettingsActivityWIFINameSwitch = null;
        target.wifiSettingsActivityWIFIName = null;
        target.wifiSettingsActivityWIFINameEdit = null;
        target.wifiSettingsActivityWIFIPasswordEdit = null;
        target.wifiSettingsActivityWIFIChannel = null;
        target.wifiSettingsActivityWIFIencryptionSwitch = null;
        target.wifiSettingsActivitySettingsButton = null;
        target.wifiSettingsActivityWIFIHideSwitch = null;

        // Removing the listeners drops the anonymous classes that capture the activity, so the
        // views no longer hold it.
        view2131362922.setOnClickListener(null);
        view2131362922 = null;
        viewWifiSettingsActivitySettingsButton.setOnClickListener(null);
        viewWifiSettingsActivitySettingsButton = null;
    }
}
