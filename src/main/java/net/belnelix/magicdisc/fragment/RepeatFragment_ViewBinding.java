/*
 * Connects RepeatFragment's lvList and refresh fields to views in the inflated layout, failing if
 * either is missing. unbind nulls both fields and the target reference, so a second call throws
 * IllegalStateException.
 */
package net.belnelix.magicdisc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import net.belnelix.magicdisc.R;

public class RepeatFragment_ViewBinding implements Unbinder {
  private RepeatFragment target;

  @UiThread
  public RepeatFragment_ViewBinding(RepeatFragment target, View source) {
    this.target = target;

    target.lvList = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'lvList'", ListView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RepeatFragment target = this.target;
    // The null target marks bindings already released by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvList = null;
    target.refresh = null;
  }
}
