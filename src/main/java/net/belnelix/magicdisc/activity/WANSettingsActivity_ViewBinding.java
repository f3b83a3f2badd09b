/*
 * Sets the WANSettingsActivity fields to views found under a root view and routes clicks on the
 * back and scan views to onViewClicked; unbind undoes all of this. Each lookup throws an exception
 * naming the field when its id is missing from the layout.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class WANSettingsActivity_ViewBinding implements Unbinder {
  private WANSettingsActivity target;

  /**
   * The back and scan views are kept here so that unbind can remove their click listeners.
   */
  private View view2131361830;

  private View view2131361815;

  /**
   * Uses the window's decor view as the root, so ids are looked up across the whole activity
   * layout.
   */
  @UiThread
  public WANSettingsActivity_ViewBinding(WANSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WANSettingsActivity_ViewBinding(final WANSettingsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.WANSettingsActivity_back, "field 'WANSettingsActivityBack' and method 'onViewClicked'");
    target.WANSettingsActivityBack = Utils.castView(view, R.id.WANSettingsActivity_back, "field 'WANSettingsActivityBack'", TextView.class);
    view2131361830 = view;
    // The debouncing listener drops further clicks until it re-enables itself on a later pass of
    // the main thread, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.WANSettingsActivitySlidingTabLayout = Utils.findRequiredViewAsType(source, R.id.WANSettingsActivity_slidingTabLayout, "field 'WANSettingsActivitySlidingTabLayout'", TabLayout.class);
    target.WANSettingsActivityViewPager = Utils.findRequiredViewAsType(source, R.id.WANSettingsActivity_viewPager, "field 'WANSettingsActivityViewPager'", ViewPager.class);
    target.PPPOEFragmentTitleText = Utils.findRequiredViewAsType(source, R.id.PPPOEFragment_title_text, "field 'PPPOEFragmentTitleText'", TextView.class);
    target.PPPOEFragmentTitle = Utils.findRequiredViewAsType(source, R.id.PPPOEFragment_title, "field 'PPPOEFragmentTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.PPPOEFragment_scan, "field 'PPPOEFragmentScan' and method 'onViewClicked'");
    target.PPPOEFragmentScan = Utils.castView(view, R.id.PPPOEFragment_scan, "field 'PPPOEFragmentScan'", Button.class);
    view2131361815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Can run only once. target is cleared first, so a second call throws IllegalStateException;
   * after that every bound field is set to null and both click listeners are removed.
   */
  @Override
  @CallSuper
  public void unbind() {
    WANSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.WANSettingsActivityBack = null;
    target.WANSettingsActivitySlidingTabLayout = null;
    target.WANSettingsActivityViewPager = null;
    target.PPPOEFragmentTitleText = null;
    target.PPPOEFragmentTitle = null;
    target.PPPOEFragmentScan = null;

    view2131361830.setOnClickListener(null);
    view2131361830 = null;
    view2131361815.setOnClickListener(null);
    view2131361815 = null;
  }
}
