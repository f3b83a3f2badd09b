/*
 * Looks up SouSouFileActivity's cancel text, search box and two containers by id, writes them into
 * the activity's fields, and keeps the two clickable views so unbind can take their listeners off.
 * All lookups happen at construction, and unbind reverses them and may run only once per binding.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

/**
 * Binds SouSouFileActivity's views. Cancel and the list container forward their clicks to
 * onViewClicked; the search box and the list area are only looked up.
 */
public class SouSouFileActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null here means unbind has already run.
     */
    private SouSouFileActivity target;

    /**
     * Kept only so unbind can remove the listener; the activity's tvCancel field holds the same
     * view.
     */
    private View viewTvCancel;

    private View viewFileListContainer;

    @UiThread
    public SouSouFileActivity_ViewBinding(SouSouFileActivity target) {
        // The decor view is the lookup root, so setContentView must have run before bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SouSouFileActivity_ViewBinding(final SouSouFileActivity target, View source) {
        this.target = target;

        View view;
        // Throws IllegalStateException quoting this description if the layout has no view with
        // this id; castView then fails unless the view is a TextView.
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        viewTvCancel = view;
        // The anonymous listener captures target, so the view keeps the activity reachable until
        // unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.etSousuo = Utils.findRequiredViewAsType(source, R.id.et_sousuo, "field 'etSousuo'", EditText.class);
        target.listContainer = Utils.findRequiredViewAsType(source, R.id.list_container, "field 'listContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.file_list_container, "field 'fileListContainer' and method 'onViewClicked'");
        target.fileListContainer = Utils.castView(view, R.id.file_list_container, "field 'fileListContainer'", FrameLayout.class);
        viewFileListContainer = view;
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
        SouSouFileActivity target = this.target;
        // A second unbind throws here instead of failing later on the already nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCancel = null;
        target.etSousuo = null;
        target.listContainer = null;
        target.fileListContainer = null;

        viewTvCancel.setOnClickListener(null);
        viewTvCancel = null;
        viewFileListContainer.setOnClickListener(null);
        viewFileListContainer = null;
    }
}
