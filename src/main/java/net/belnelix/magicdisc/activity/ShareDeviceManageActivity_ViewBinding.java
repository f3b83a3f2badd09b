package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

/**
 * Binds ShareDeviceManageActivity's views. The back control and the share icon forward their
 * clicks to onViewClicked; the list containers are only looked up.
 */
public class ShareDeviceManageActivity_ViewBinding implements Unbinder {
    private ShareDeviceManageActivity target;

    private View view2131362922;

    private View viewTvShareText;

    @UiThread
    public ShareDeviceManageActivity_ViewBinding(ShareDeviceManageActivity target) {
        // The decor view is the lookup root, so setContentView must have run before bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ShareDeviceManageActivity_ViewBinding(final ShareDeviceManageActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack' and method 'onViewClicked'");
        target.wIFISettingsActivityBack = Utils.castView(view, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack'", TextView.class);
        view2131362922 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_text, "field 'tvShareText' and method 'onViewClicked'");
        target.tvShareText = Utils.castView(view, R.id.tv_share_text, "field 'tvShareText'", ImageView.class);
        viewTvShareText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.layouTitle = Utils.findRequiredViewAsType(source, R.id.layou_title, "field 'layouTitle'", RelativeLayout.class);
        target.llayoutTobeConfirmed = Utils.findRequiredViewAsType(source, R.id.llayout_tobe_confirmed, "field 'llayoutTobeConfirmed'", LinearLayout.class);
        target.llayoutAuthorized = Utils.findRequiredViewAsType(source, R.id.llayout_authorized, "field 'llayoutAuthorized'", LinearLayout.class);
        target.llayoutBlacklist = Utils.findRequiredViewAsType(source, R.id.llayout_blacklist, "field 'llayoutBlacklist'", LinearLayout.class);
        target.llayoutHistoryBinding = Utils.findRequiredViewAsType(source, R.id.llayout_history_binding, "field 'llayoutHistoryBinding'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareDeviceManageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wIFISettingsActivityBack = null;
        target.tvShareText = null;
        target.layouTitle = null;
        target.llayoutTobeConfirmed = null;
        target.llayoutAuthorized = null;
        target.llayoutBlacklist = null;
        target.llayoutHistoryBinding = null;

        view2131362922.setOnClickListener(null);
        view2131362922 = null;
        viewTvShareText.setOnClickListener(null);
        viewTvShareText = null;
    }
}
