/*
 * Wires MUDFileChoiceTargetActivity's views: it fills seventeen view fields on the activity and
 * routes clicks on seven of them to onViewClicked. Views that only display content are bound by
 * one typed lookup. Clickable ones are also kept in private fields so their listeners can later be
 * removed. unbind, allowed once, nulls every activity field and then detaches and drops each
 * listener.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class MUDFileChoiceTargetActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses a null value to detect a repeated call.
   */
  private MUDFileChoiceTargetActivity target;

  /**
   * Each private View field holds one clickable view solely so unbind can clear its listener;
   * view2131362017 belongs to the cancel view assigned last in the constructor.
   */
  private View view2131362610;

  private View view2131362017;

  private View view2131362302;

  private View view2131362816;

  private View view2131361989;

  private View view2131361990;

  private View view2131362817;

  @UiThread
  public MUDFileChoiceTargetActivity_ViewBinding(MUDFileChoiceTargetActivity target) {
    // Searches the activity's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MUDFileChoiceTargetActivity_ViewBinding(final MUDFileChoiceTargetActivity target,
      View source) {
    this.target = target;

    View view;
    // The typed lookup both finds the view and checks it against TextView, throwing on a missing
    // id or a different widget type.
    target.tvDownUpQuickTitle = Utils.findRequiredViewAsType(source, R.id.tv_down_up_quick_title, "field 'tvDownUpQuickTitle'", TextView.class);
    target.tvSavaGenDir = Utils.findRequiredViewAsType(source, R.id.tv_sava_gen_dir, "field 'tvSavaGenDir'", TextView.class);
    // The description string names both the field and the method, so a failed lookup reports
    // everything that depended on this id.
    view = Utils.findRequiredView(source, R.id.save_2_gen, "field 'save2Gen' and method 'onViewClicked'");
    target.save2Gen = Utils.castView(view, R.id.save_2_gen, "field 'save2Gen'", LinearLayout.class);
    view2131362610 = view;
    // Every listener calls the same onViewClicked with the clicked view, so the activity must tell
    // the seven sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Container layouts have no listener and therefore no private field here.
    target.quickContainer = Utils.findRequiredViewAsType(source, R.id.quick_container, "field 'quickContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_choice_dir, "field 'layoutChoiceDir' and method 'onViewClicked'");
    target.layoutChoiceDir = Utils.castView(view, R.id.layout_choice_dir, "field 'layoutChoiceDir'", LinearLayout.class);
    view2131362302 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvChoiceDir = Utils.findRequiredViewAsType(source, R.id.tv_choice_dir, "field 'tvChoiceDir'", TextView.class);
    target.quickChoiceContainer = Utils.findRequiredViewAsType(source, R.id.quick_choice_container, "field 'quickChoiceContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel_choice, "field 'tvCancelChoice' and method 'onViewClicked'");
    target.tvCancelChoice = Utils.castView(view, R.id.tv_cancel_choice, "field 'tvCancelChoice'", TextView.class);
    view2131362816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.choiceTitle1 = Utils.findRequiredViewAsType(source, R.id.choice_title1, "field 'choiceTitle1'", TextView.class);
    target.choiceTitle2 = Utils.findRequiredViewAsType(source, R.id.choice_title2, "field 'choiceTitle2'", TextView.class);
    target.fileListContainer = Utils.findRequiredViewAsType(source, R.id.file_list_container, "field 'fileListContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_new_folder, "field 'btnNewFolder' and method 'onViewClicked'");
    target.btnNewFolder = Utils.castView(view, R.id.btn_new_folder, "field 'btnNewFolder'", Button.class);
    view2131361989 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onViewClicked'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    view2131361990 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.choiceListContainer = Utils.findRequiredViewAsType(source, R.id.choice_list_container, "field 'choiceListContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel_dir, "field 'tvCancelDir' and method 'onViewClicked'");
    target.tvCancelDir = Utils.castView(view, R.id.tv_cancel_dir, "field 'tvCancelDir'", TextView.class);
    view2131362817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_b, "field 'cancelB' and method 'onViewClicked'");
    // Assigned without a cast because the cancelB field takes a plain View; its listener is still
    // attached like the others.
    target.cancelB = view;
    view2131362017 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Placed after the listeners; the order has no effect, since each lookup is independent of the
    // others.
    target.tvSavaTitle = Utils.findRequiredViewAsType(source, R.id.tv_sava_title, "field 'tvSavaTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MUDFileChoiceTargetActivity target = this.target;
    // Throws on a second call; target is nulled on the next line so this check stays effective.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled before the listeners are removed; this is safe because the listener
    // cleanup below uses only the private View fields.
    target.tvDownUpQuickTitle = null;
    target.tvSavaGenDir = null;
    target.save2Gen = null;
    target.quickContainer = null;
    target.layoutChoiceDir = null;
    target.tvChoiceDir = null;
    target.quickChoiceContainer = null;
    target.tvCancelChoice = null;
    target.choiceTitle1 = null;
    target.choiceTitle2 = null;
    target.fileListContainer = null;
    target.btnNewFolder = null;
    target.btnOk = null;
    target.choiceListContainer = null;
    target.tvCancelDir = null;
    target.cancelB = null;
    target.tvSavaTitle = null;

    // Detaching each listener drops the anonymous class that captures the activity, so the views
    // no longer keep it reachable once this binding is discarded.
    view2131362610.setOnClickListener(null);
    view2131362610 = null;
    view2131362302.setOnClickListener(null);
    view2131362302 = null;
    view2131362816.setOnClickListener(null);
    view2131362816 = null;
    view2131361989.setOnClickListener(null);
    view2131361989 = null;
    view2131361990.setOnClickListener(null);
    view2131361990 = null;
    view2131362817.setOnClickListener(null);
    view2131362817 = null;
    view2131362017.setOnClickListener(null);
    view2131362017 = null;
  }
}
