/*
 * Fills MagicDiscPictureFragment's five view fields from an inflated layout and sends clicks on
 * the search field to onViewClicked; unbind undoes both. Construction comes first and unbind at
 * most once after it, because a second unbind throws.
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

public class MagicDiscPictureFragment_ViewBinding implements Unbinder {
  private MagicDiscPictureFragment target;

  private View etSousuoView;

  @UiThread
  public MagicDiscPictureFragment_ViewBinding(final MagicDiscPictureFragment target, View source) {
    this.target = target;

    View view;
    // Required lookup: a layout without et_sousuo fails here with a message naming both the field
    // and the click method.
    view = Utils.findRequiredView(source, R.id.et_sousuo, "field 'etSousuo' and method 'onViewClicked'");
    target.etSousuo = Utils.castView(view, R.id.et_sousuo, "field 'etSousuo'", EditText.class);
    // Kept so that unbind can detach the click listener after the target's field has been cleared.
    etSousuoView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one quick double tap opens the
    // search screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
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
    MagicDiscPictureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any later unbind fail the check above.
    this.target = null;

    target.etSousuo = null;
    target.listview = null;
    target.swipyrefreshlayout = null;
    target.fileListContainer = null;
    target.netDiscFragmentFailed = null;

    etSousuoView.setOnClickListener(null);
    etSousuoView = null;
  }
}
