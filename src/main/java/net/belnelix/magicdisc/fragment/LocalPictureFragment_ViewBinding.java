/*
 * Connects LocalPictureFragment's annotated fields to views in its inflated layout and sends taps
 * on the search field to onViewClicked. The constructor looks up each required view by id and type
 * and assigns it to the fragment; unbind reverses this once, nulling the fields and removing the
 * click listener.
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

public class LocalPictureFragment_ViewBinding implements Unbinder {
  private LocalPictureFragment target;

  private View etSousuoView;

  @UiThread
  public LocalPictureFragment_ViewBinding(final LocalPictureFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.et_sousuo, "field 'etSousuo' and method 'onViewClicked'");
    target.etSousuo = Utils.castView(view, R.id.et_sousuo, "field 'etSousuo'", EditText.class);
    // Kept so that unbind can remove the click listener after the fragment's fields are cleared.
    etSousuoView = view;
    // The debouncing listener drops a click that follows another too closely, so a quick double
    // tap starts search only once.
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
    LocalPictureFragment target = this.target;
    // The target is nulled first, so any later call fails this check instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSousuo = null;
    target.listview = null;
    target.swipyrefreshlayout = null;
    target.fileListContainer = null;

    etSousuoView.setOnClickListener(null);
    etSousuoView = null;
  }
}
