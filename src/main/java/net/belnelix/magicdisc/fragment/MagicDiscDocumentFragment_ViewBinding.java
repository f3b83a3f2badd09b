/*
 * Binds MagicDiscDocumentFragment's views. The constructor looks up the search field, list,
 * refresh layout, container and failure text in the inflated layout, stores them in the fragment's
 * fields and wires search-field clicks to onViewClicked. unbind reverses this once, nulling those
 * fields and removing the click listener; a second call throws.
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

public class MagicDiscDocumentFragment_ViewBinding implements Unbinder {
  private MagicDiscDocumentFragment target;

  private View etSousuoView;

  @UiThread
  public MagicDiscDocumentFragment_ViewBinding(final MagicDiscDocumentFragment target,
      View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted description if the id is missing. The view is also
    // kept in etSousuoView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.et_sousuo, "field 'etSousuo' and method 'onViewClicked'");
    target.etSousuo = Utils.castView(view, R.id.et_sousuo, "field 'etSousuo'", EditText.class);
    etSousuoView = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching onViewClicked.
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
    MagicDiscDocumentFragment target = this.target;
    // target acts as the bound flag: it is nulled first, so a repeated unbind throws rather than
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
