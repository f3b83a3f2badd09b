/*
 * Binds MagicDiscFileFragment's five tab TextViews and its NonSwipeableViewPager into the
 * fragment's fields. Every tab click goes to the single onViewClicked(View), which tells the tabs
 * apart by id. Each tab view is also kept in its own field so unbind can detach its listener;
 * unbind nulls every bound field and may run only once.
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

public class MagicDiscFileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind checks it to reject a second call.
   */
  private MagicDiscFileFragment target;

  private View tvAllView;

  private View tvPictureView;

  private View tvMovieView;

  private View tvMusicView;

  private View tvDocumentView;

  @UiThread
  public MagicDiscFileFragment_ViewBinding(final MagicDiscFileFragment target, View source) {
    this.target = target;

    View view;
    // Each tab follows the same three steps: a required lookup that fails with the quoted
    // description if the id is missing, a cast to TextView stored in the fragment, and a
    // debouncing click listener.
    view = Utils.findRequiredView(source, R.id.tv_all, "field 'tvAll' and method 'onViewClicked'");
    target.tvAll = Utils.castView(view, R.id.tv_all, "field 'tvAll'", TextView.class);
    tvAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so onViewClicked can switch on its id, since all five
        // listeners call the same method.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_picture, "field 'tvPicture' and method 'onViewClicked'");
    target.tvPicture = Utils.castView(view, R.id.tv_picture, "field 'tvPicture'", TextView.class);
    tvPictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_movie, "field 'tvMovie' and method 'onViewClicked'");
    target.tvMovie = Utils.castView(view, R.id.tv_movie, "field 'tvMovie'", TextView.class);
    tvMovieView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_music, "field 'tvMusic' and method 'onViewClicked'");
    target.tvMusic = Utils.castView(view, R.id.tv_music, "field 'tvMusic'", TextView.class);
    tvMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_document, "field 'tvDocument' and method 'onViewClicked'");
    target.tvDocument = Utils.castView(view, R.id.tv_document, "field 'tvDocument'", TextView.class);
    tvDocumentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The pager gets no listener here; the fragment adds its page listener itself in
    // initViewPager.
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", NonSwipeableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MagicDiscFileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeat call hits the exception above.
    this.target = null;

    target.tvAll = null;
    target.tvPicture = null;
    target.tvMovie = null;
    target.tvMusic = null;
    target.tvDocument = null;
    target.vpContainer = null;

    // Listeners are removed through the saved tab views, which remain reachable here although the
    // fragment's own fields are already null.
    tvAllView.setOnClickListener(null);
    tvAllView = null;
    tvPictureView.setOnClickListener(null);
    tvPictureView = null;
    tvMovieView.setOnClickListener(null);
    tvMovieView = null;
    tvMusicView.setOnClickListener(null);
    tvMusicView = null;
    tvDocumentView.setOnClickListener(null);
    tvDocumentView = null;
  }
}
