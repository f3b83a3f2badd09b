/*
 * Wires MagicDiscMusicFragment's five view fields to views in its inflated layout and sends
 * search-box clicks to onViewClicked; unbind clears both. Each lookup uses a required-view call,
 * so a layout missing one of these ids throws during binding.
 */
package net.belnelix.magicdisc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import net.belnelix.magicdisc.R;

public class MagicDiscMusicFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeat unbind is detected.
   */
  private MagicDiscMusicFragment target;

  /**
   * Kept so unbind can remove the search box's click listener.
   */
  private View view2131362160;

  @UiThread
  public MagicDiscMusicFragment_ViewBinding(final MagicDiscMusicFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.et_sousuo, "field 'etSousuo' and method 'onViewClicked'");
    target.etSousuo = Utils.castView(view, R.id.et_sousuo, "field 'etSousuo'", EditText.class);
    view2131362160 = view;
    // Clicks in the same frame after the first are dropped by DebouncingOnClickListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
    target.fileListContainer = Utils.findRequiredViewAsType(source, R.id.file_list_container, "field 'fileListContainer'", FrameLayout.class);
    target.netDiscFragmentFailed = Utils.findRequiredViewAsType(source, R.id.netDiscFragment_failed, "field 'netDiscFragmentFailed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagicDiscMusicFragment target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSousuo = null;
    target.listview = null;
    target.swipyrefreshlayout = null;
    target.fileListContainer = null;
    target.netDiscFragmentFailed = null;

    // Removes the listener so the view stops referencing the fragment.
    view2131362160.setOnClickListener(null);
    view2131362160 = null;
  }
}
