/*
 * Connects MagicDiscAllFragment's six annotated view fields to a layout and sends clicks on both
 * the search field and the create-folder image to onViewClicked. Each click passes the tapped
 * view, so the fragment can branch on its id. The constructor looks up each required view by id
 * and type and assigns it into the fragment. unbind runs once: it nulls every field, removes both
 * click listeners, and throws if called again.
 */
package net.belnelix.magicdisc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import net.belnelix.magicdisc.R;

public class MagicDiscAllFragment_ViewBinding implements Unbinder {
  private MagicDiscAllFragment target;

  private View etSousuoView;

  private View tvCreateDirView;

  @UiThread
  public MagicDiscAllFragment_ViewBinding(final MagicDiscAllFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing; the description string names the field and method for that
    // error.
    view = Utils.findRequiredView(source, R.id.et_sousuo, "field 'etSousuo' and method 'onViewClicked'");
    target.etSousuo = Utils.castView(view, R.id.et_sousuo, "field 'etSousuo'", EditText.class);
    etSousuoView = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap acts
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the tapped view lets onViewClicked choose between search and create-folder by
        // id.
        target.onViewClicked(p0);
      }
    });
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
    // The local variable is reused for the second clickable view; its previous value is already
    // stored in etSousuoView.
    view = Utils.findRequiredView(source, R.id.tv_create_dir, "field 'tvCreateDir' and method 'onViewClicked'");
    target.tvCreateDir = Utils.castView(view, R.id.tv_create_dir, "field 'tvCreateDir'", ImageView.class);
    // Kept so that unbind can remove this click listener.
    tvCreateDirView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.fileListContainer = Utils.findRequiredViewAsType(source, R.id.file_list_container, "field 'fileListContainer'", FrameLayout.class);
    target.netDiscFragmentFailed = Utils.findRequiredViewAsType(source, R.id.netDiscFragment_failed, "field 'netDiscFragmentFailed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagicDiscAllFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled first, so a second unbind fails the check above instead of clearing
    // twice.
    this.target = null;

    target.etSousuo = null;
    target.listview = null;
    target.swipyrefreshlayout = null;
    target.tvCreateDir = null;
    target.fileListContainer = null;
    target.netDiscFragmentFailed = null;

    // Both stored views lose their listeners, so the detached fragment cannot be reached through
    // later clicks.
    etSousuoView.setOnClickListener(null);
    etSousuoView = null;
    tvCreateDirView.setOnClickListener(null);
    tvCreateDirView = null;
  }
}
