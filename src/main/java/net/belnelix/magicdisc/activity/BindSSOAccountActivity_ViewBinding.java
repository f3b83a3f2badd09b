/*
 * Connects BindSSOAccountActivity to its layout. It looks up six TextViews under a root view,
 * assigns them to the activity's fields, and gives five of them a debounced click listener that
 * forwards to onViewClicked. unbind reverses this by nulling the fields and detaching the
 * listeners, and it can run only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class BindSSOAccountActivity_ViewBinding implements Unbinder {
  private BindSSOAccountActivity target;

  /**
   * Each of these five fields keeps one clickable view so that unbind can later remove its
   * listener.
   */
  private View view2131362845;

  private View view2131362843;

  private View view2131362844;

  private View view2131362842;

  private View view2131362835;

  @UiThread
  public BindSSOAccountActivity_ViewBinding(BindSSOAccountActivity target) {
    // The activity's decor view is the search root, so any view in its window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindSSOAccountActivity_ViewBinding(final BindSSOAccountActivity target, View source) {
    this.target = target;

    View view;
    // The required lookup fails with the given description if the id is absent, and castView fails
    // if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_my_weixin, "field 'tvMyWeixin' and method 'onViewClicked'");
    target.tvMyWeixin = Utils.castView(view, R.id.tv_my_weixin, "field 'tvMyWeixin'", TextView.class);
    view2131362845 = view;
    // The debouncing listener suppresses rapid repeat taps, so a double tap does not start two
    // link or unlink flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_my_qq, "field 'tvMyQq' and method 'onViewClicked'");
    target.tvMyQq = Utils.castView(view, R.id.tv_my_qq, "field 'tvMyQq'", TextView.class);
    view2131362843 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_my_weibo, "field 'tvMyWeibo' and method 'onViewClicked'");
    target.tvMyWeibo = Utils.castView(view, R.id.tv_my_weibo, "field 'tvMyWeibo'", TextView.class);
    view2131362844 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_my_phone, "field 'tvMyPhone' and method 'onViewClicked'");
    target.tvMyPhone = Utils.castView(view, R.id.tv_my_phone, "field 'tvMyPhone'", TextView.class);
    view2131362842 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go_back, "field 'tvGoBack' and method 'onViewClicked'");
    target.tvGoBack = Utils.castView(view, R.id.tv_go_back, "field 'tvGoBack'", TextView.class);
    view2131362835 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The title is bound as a field only and gets no click listener.
    target.tvTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title_text, "field 'tvTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindSSOAccountActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMyWeixin = null;
    target.tvMyQq = null;
    target.tvMyWeibo = null;
    target.tvMyPhone = null;
    target.tvGoBack = null;
    target.tvTitleText = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    view2131362845.setOnClickListener(null);
    view2131362845 = null;
    view2131362843.setOnClickListener(null);
    view2131362843 = null;
    view2131362844.setOnClickListener(null);
    view2131362844 = null;
    view2131362842.setOnClickListener(null);
    view2131362842 = null;
    view2131362835.setOnClickListener(null);
    view2131362835 = null;
  }
}
