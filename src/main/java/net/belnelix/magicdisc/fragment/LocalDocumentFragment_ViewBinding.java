/*
 * Binds LocalDocumentFragment's four views from the inflated layout and routes clicks on the
 * search field to its onViewClicked; unbind reverses both steps.
 */
package net.belnelix.magicdisc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import net.belnelix.magicdisc.R;

public class LocalDocumentFragment_ViewBinding implements Unbinder {
  private LocalDocumentFragment target;

  /**
   * Kept only so unbind can detach the click listener set on it.
   */
  private View view2131362160;

  @UiThread
  public LocalDocumentFragment_ViewBinding(final LocalDocumentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.et_sousuo, "field 'etSousuo' and method 'onViewClicked'");
    target.etSousuo = Utils.castView(view, R.id.et_sousuo, "field 'etSousuo'", EditText.class);
    view2131362160 = view;
    // The debouncing base class filters repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
    target.fileListContainer = Utils.findRequiredViewAsType(source, R.id.file_list_container, "field 'fileListContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalDocumentFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSousuo = null;
    target.listview = null;
    target.swipyrefreshlayout = null;
    target.fileListContainer = null;

    view2131362160.setOnClickListener(null);
    view2131362160 = null;
  }
}
