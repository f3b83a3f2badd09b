/*
 * Wires the views of a ShareDevUserInfoActivity to its fields and click handler, and releases them
 * again on unbind. The constructor looks up ten views under a root view, stores each in a field of
 * the target, and gives six of them a click listener. All six listeners forward to the same
 * target.onViewClicked, which must tell the buttons apart by view id. unbind() clears every field,
 * detaches those six listeners and drops the target. A second unbind() call throws.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class ShareDevUserInfoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind() sets it to null and uses that null to detect a repeated
   * call.
   */
  private ShareDevUserInfoActivity target;

  /**
   * The clickable views are kept here only so unbind() can remove their listeners later; fields
   * set without a listener are not kept.
   */
  private View boundBackView;
  private View boundEditAuthorityView;
  private View boundEditNameView;
  private View boundAddBlacklistView;
  private View boundRejectView;
  private View boundOkayView;

  @UiThread
  public ShareDevUserInfoActivity_ViewBinding(ShareDevUserInfoActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's window
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareDevUserInfoActivity_ViewBinding(final ShareDevUserInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the description string only
    // feeds that error message.
    view = Utils.findRequiredView(source, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack' and method 'onViewClicked'");
    // castView throws if the found view is not a TextView, so a layout that uses another widget
    // type for this id fails at bind time.
    target.wIFISettingsActivityBack = Utils.castView(view, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack'", TextView.class);
    boundBackView = view;
    // Butter Knife's debouncing listener ignores a click that arrives in the same frame as an
    // earlier handled click, so a double tap cannot fire two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These three views get a field but no listener, so they need no cleanup beyond nulling the
    // field.
    target.ivSharePortrait = Utils.findRequiredViewAsType(source, R.id.iv_share_portrait, "field 'ivSharePortrait'", ImageView.class);
    target.tvShareName = Utils.findRequiredViewAsType(source, R.id.tv_share_name, "field 'tvShareName'", TextView.class);
    target.tvSharePhonte = Utils.findRequiredViewAsType(source, R.id.tv_share_phonte, "field 'tvSharePhonte'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_share_edit_name, "field 'tvShareEditName' and method 'onViewClicked'");
    target.tvShareEditName = Utils.castView(view, R.id.tv_share_edit_name, "field 'tvShareEditName'", TextView.class);
    boundEditNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_edit_authority, "field 'tvShareEditAuthority' and method 'onViewClicked'");
    target.tvShareEditAuthority = Utils.castView(view, R.id.tv_share_edit_authority, "field 'tvShareEditAuthority'", TextView.class);
    boundEditAuthorityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The authority container is a LinearLayout, unlike the other fields here, which are TextViews
    // and one ImageView.
    target.containerAuthority = Utils.findRequiredViewAsType(source, R.id.container_authority, "field 'containerAuthority'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_share_add_blacklist, "field 'tvShareAddBlacklist' and method 'onViewClicked'");
    target.tvShareAddBlacklist = Utils.castView(view, R.id.tv_share_add_blacklist, "field 'tvShareAddBlacklist'", TextView.class);
    boundAddBlacklistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share_reject, "field 'btnShareReject' and method 'onViewClicked'");
    target.btnShareReject = Utils.castView(view, R.id.btn_share_reject, "field 'btnShareReject'", TextView.class);
    boundRejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share_okay, "field 'btnShareOkay' and method 'onViewClicked'");
    target.btnShareOkay = Utils.castView(view, R.id.btn_share_okay, "field 'btnShareOkay'", TextView.class);
    boundOkayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareDevUserInfoActivity target = this.target;
    // Reading the field into a local first lets this method null this.target before clearing the
    // target's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's view fields keeps the activity from touching views after unbind.
    target.wIFISettingsActivityBack = null;
    target.ivSharePortrait = null;
    target.tvShareName = null;
    target.tvSharePhonte = null;
    target.tvShareEditName = null;
    target.tvShareEditAuthority = null;
    target.containerAuthority = null;
    target.tvShareAddBlacklist = null;
    target.btnShareReject = null;
    target.btnShareOkay = null;

    // Each listener is an anonymous class that holds the target, so removing it stops the views
    // from keeping the activity reachable.
    boundBackView.setOnClickListener(null);
    boundBackView = null;
    boundEditAuthorityView.setOnClickListener(null);
    boundEditAuthorityView = null;
    boundEditNameView.setOnClickListener(null);
    boundEditNameView = null;
    boundAddBlacklistView.setOnClickListener(null);
    boundAddBlacklistView = null;
    boundRejectView.setOnClickListener(null);
    boundRejectView = null;
    boundOkayView.setOnClickListener(null);
    boundOkayView = null;
  }
}
