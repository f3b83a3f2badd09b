/*
 * Connects NetworkInformationActivity's layout views to its fields and the back view's click to
 * onViewClicked, and undoes this in unbind. The one-argument constructor searches under the
 * window's decor view. The two-argument constructor does the lookups. Each lookup fails, quoting
 * the field name, when a view is missing or has the wrong type. unbind clears the fields and the
 * click listener and may run only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class NetworkInformationActivity_ViewBinding implements Unbinder {
    private NetworkInformationActivity target;

    /**
     * Holds the back view so unbind can remove its click listener; the other views need no
     * reference here.
     */
    private View view2131362468;

    @UiThread
    public NetworkInformationActivity_ViewBinding(NetworkInformationActivity target) {
        // Searches the whole window, so every bound id must exist somewhere under the decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NetworkInformationActivity_ViewBinding(final NetworkInformationActivity target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the method, so a missing view reports
        // everything that depends on it.
        view = Utils.findRequiredView(source, R.id.networkInformationActivity_back, "field 'networkInformationActivityBack' and method 'onViewClicked'");
        target.networkInformationActivityBack = Utils.castView(view, R.id.networkInformationActivity_back, "field 'networkInformationActivityBack'", TextView.class);
        view2131362468 = view;
        // Debouncing ignores clicks that arrive before it re-enables, so a quick double tap calls
        // onViewClicked and finish once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
        // Each lookup fails if the id is absent or the view is not a TextView, so a layout change
        // surfaces at binding time, not later.
        target.networkInformationActivityConnection = Utils.findRequiredViewAsType(source, R.id.networkInformationActivity_connection, "field 'networkInformationActivityConnection'", TextView.class);
        target.networkInformationActivityRepeat = Utils.findRequiredViewAsType(source, R.id.networkInformationActivity_repeat, "field 'networkInformationActivityRepeat'", TextView.class);
        target.networkInformationActivityIp = Utils.findRequiredViewAsType(source, R.id.networkInformationActivity_ip, "field 'networkInformationActivityIp'", TextView.class);
        target.networkInformationActivityMask = Utils.findRequiredViewAsType(source, R.id.networkInformationActivity_mask, "field 'networkInformationActivityMask'", TextView.class);
        target.networkInformationActivityGateway = Utils.findRequiredViewAsType(source, R.id.networkInformationActivity_gateway, "field 'networkInformationActivityGateway'", TextView.class);
        target.networkInformationActivityDns1 = Utils.findRequiredViewAsType(source, R.id.networkInformationActivity_dns1, "field 'networkInformationActivityDns1'", TextView.class);
        target.networkInformationActivityDns2 = Utils.findRequiredViewAsType(source, R.id.networkInformationActivity_dns2, "field 'networkInformationActivityDns2'", TextView.class);
        target.networkInformationActivityMac = Utils.findRequiredViewAsType(source, R.id.networkInformationActivity_mac, "field 'networkInformationActivityMac'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NetworkInformationActivity target = this.target;
        // Clearing this.target before the field resets makes a second call hit this check and
        // throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.networkInformationActivityBack = null;
        target.networkInformationActivityConnection = null;
        target.networkInformationActivityRepeat = null;
        target.networkInformationActivityIp = null;
        target.networkInformationActivityMask = null;
        target.networkInformationActivityGateway = null;
        target.networkInformationActivityDns1 = null;
        target.networkInformationActivityDns2 = null;
        target.networkInformationActivityMac = null;

        // Dropping the listener removes the view's path to the activity through the click
        // callback.
        view2131362468.setOnClickListener(null);
        view2131362468 = null;
    }
}
