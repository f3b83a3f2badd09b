/*
 * Binds the task list screen's views into fields of a TaskDownUpListsActivity and routes clicks on
 * four of them to its onViewClicked method. The constructor looks up every view under one root
 * view and keeps the four clickable ones in private fields beside the target. unbind later nulls
 * the activity's fields and detaches those listeners. The binding must be built on the UI thread
 * after the layout is set, and unbind may run only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class TaskDownUpListsActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private TaskDownUpListsActivity target;

  /**
   * Kept only so unbind can remove the click listener from the back view; the three fields below
   * play the same role for the other clickable views.
   */
  private View view2131362835;

  private View view2131362822;

  private View view2131362296;

  private View view2131361988;

  @UiThread
  public TaskDownUpListsActivity_ViewBinding(TaskDownUpListsActivity target) {
    // Uses the window's decor view as the root, so the activity's content must already be set or
    // the lookups under it fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskDownUpListsActivity_ViewBinding(final TaskDownUpListsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws rather than returning null when the id is missing, and the
    // description text is what the error message names.
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onViewClicked'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    view2131362835 = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so fast double taps reach onViewClicked once. All four clickable views pass
    // themselves in, and the activity must tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'tvTitleText'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.vpPager = Utils.findRequiredViewAsType(source, R.id.vp_pager, "field 'vpPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.tv_clean_all_ed, "field 'tvCleanAllEd' and method 'onViewClicked'");
    target.tvCleanAllEd = Utils.castView(view, R.id.tv_clean_all_ed, "field 'tvCleanAllEd'", TextView.class);
    view2131362822 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.checkAll = Utils.findRequiredViewAsType(source, R.id.check_all, "field 'checkAll'", ImageView.class);
    target.checkSum = Utils.findRequiredViewAsType(source, R.id.check_sum, "field 'checkSum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.l_multiselect_container, "field 'lMultiselectContainer' and method 'onViewClicked'");
    target.lMultiselectContainer = Utils.castView(view, R.id.l_multiselect_container, "field 'lMultiselectContainer'", LinearLayout.class);
    view2131362296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_multi_delete, "field 'btnMultiDelete' and method 'onViewClicked'");
    target.btnMultiDelete = Utils.castView(view, R.id.btn_multi_delete, "field 'btnMultiDelete'", Button.class);
    view2131361988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llMultiOperator = Utils.findRequiredViewAsType(source, R.id.ll_multi_operator, "field 'llMultiOperator'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskDownUpListsActivity target = this.target;
    // Reading the target into a local and clearing the field first makes a repeated unbind throw
    // instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGoBack = null;
    target.tvTitleText = null;
    target.tabLayout = null;
    target.vpPager = null;
    target.tvCleanAllEd = null;
    target.checkAll = null;
    target.checkSum = null;
    target.lMultiselectContainer = null;
    target.titleBar = null;
    target.btnMultiDelete = null;
    target.llMultiOperator = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so the views
    // no longer keep it reachable.
    view2131362835.setOnClickListener(null);
    view2131362835 = null;
    view2131362822.setOnClickListener(null);
    view2131362822 = null;
    view2131362296.setOnClickListener(null);
    view2131362296 = null;
    view2131361988.setOnClickListener(null);
    view2131361988 = null;
  }
}
