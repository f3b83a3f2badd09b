/*
 * Connects DHCPFragment's settings button when the view is created and disconnects it on unbind.
 * The constructor looks up the button in the inflated view, casts it into the fragment field, and
 * attaches a debouncing click listener that calls onViewClicked; unbind nulls that field and
 * removes the listener.
 */
package net.belnelix.magicdisc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class DHCPFragment_ViewBinding implements Unbinder {
    private DHCPFragment target;

    /**
     * Keeps the button view so unbind can remove its click listener after the fragment field has
     * been cleared.
     */
    private View view2131361795;

    @UiThread
    public DHCPFragment_ViewBinding(final DHCPFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.DHCPFragment_settingsButton, "field 'DHCPFragmentSettingsButton' and method 'onViewClicked'");
        target.DHCPFragmentSettingsButton = Utils.castView(view, R.id.DHCPFragment_settingsButton, "field 'DHCPFragmentSettingsButton'", Button.class);
        view2131361795 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DHCPFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.DHCPFragmentSettingsButton = null;

        view2131361795.setOnClickListener(null);
        view2131361795 = null;
    }
}
