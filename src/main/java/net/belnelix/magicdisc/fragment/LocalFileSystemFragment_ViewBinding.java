/*
 * Binds LocalFileSystemFragment's five tab labels and its pager from the layout, and sends each
 * label's click to the shared onViewClicked along with the clicked view, so the fragment can
 * switch on its id. Each label is also kept in its own field so that unbind can remove exactly the
 * listeners set here.
 */
package net.belnelix.magicdisc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;
import net.belnelix.magicdisctoollibrary.view.NonSwipeableViewPager;

public class LocalFileSystemFragment_ViewBinding implements Unbinder {
  private LocalFileSystemFragment target;

  /**
   * One field per clickable label, in the order tvAll, tvPicture, tvMovie, tvMusic, tvDocument as
   * assigned in the constructor.
   */
  private View view2131362810;

  private View view2131362850;

  private View view2131362839;

  private View view2131362840;

  private View view2131362829;

  @UiThread
  public LocalFileSystemFragment_ViewBinding(final LocalFileSystemFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and the method, if the label id is missing from
    // the layout; castView then checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tvAll' and method 'onViewClicked'");
    target.tvAll = Utils.castView(view, R.id.tv_all, "field 'tvAll'", TextView.class);
    view2131362810 = view;
    // The clicked view p0 is passed on so onViewClicked can tell the five labels apart; the
    // debouncing base class filters rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_picture, "field 'tvPicture' and method 'onViewClicked'");
    target.tvPicture = Utils.castView(view, R.id.tv_picture, "field 'tvPicture'", TextView.class);
    view2131362850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_movie, "field 'tvMovie' and method 'onViewClicked'");
    target.tvMovie = Utils.castView(view, R.id.tv_movie, "field 'tvMovie'", TextView.class);
    view2131362839 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_music, "field 'tvMusic' and method 'onViewClicked'");
    target.tvMusic = Utils.castView(view, R.id.tv_music, "field 'tvMusic'", TextView.class);
    view2131362840 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_document, "field 'tvDocument' and method 'onViewClicked'");
    target.tvDocument = Utils.castView(view, R.id.tv_document, "field 'tvDocument'", TextView.class);
    view2131362829 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The pager has no click handler, so it needs only a typed lookup and no saved field.
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", NonSwipeableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalFileSystemFragment target = this.target;
    // Guards against a second unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAll = null;
    target.tvPicture = null;
    target.tvMovie = null;
    target.tvMusic = null;
    target.tvDocument = null;
    target.vpContainer = null;

    // Removing the listeners drops the anonymous classes' references to the fragment.
    view2131362810.setOnClickListener(null);
    view2131362810 = null;
    view2131362850.setOnClickListener(null);
    view2131362850 = null;
    view2131362839.setOnClickListener(null);
    view2131362839 = null;
    view2131362840.setOnClickListener(null);
    view2131362840 = null;
    view2131362829.setOnClickListener(null);
    view2131362829 = null;
  }
}
