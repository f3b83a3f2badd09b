/*
 * Connects a PhoneBackupActivity to the views of its layout. The constructor looks up each
 * required view by id, casts it to the type of the activity's field and stores it there. It also
 * gives the back text and the four container rows a debouncing click listener that forwards to
 * target.onViewClicked. Those five clickable views are also kept in this object's own fields so
 * that unbind() can later detach their listeners; unbind() may run only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class PhoneBackupActivity_ViewBinding implements Unbinder {
  private PhoneBackupActivity target;

  /**
   * Holds the back view after binding so that unbind() can clear its click listener; the other
   * view fields below do the same for the container rows.
   */
  private View view2131362922;

  private View view2131361954;

  private View view2131361951;

  private View view2131361957;

  private View view2131361956;

  @UiThread
  public PhoneBackupActivity_ViewBinding(PhoneBackupActivity target) {
    // Uses the window's decor view as the root, so every id below is searched across the whole
    // window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneBackupActivity_ViewBinding(final PhoneBackupActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method that depend on this id, and it is used in
    // the error raised when the view is absent from the layout.
    view = Utils.findRequiredView(source, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack' and method 'onViewClicked'");
    target.wIFISettingsActivityBack = Utils.castView(view, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack'", TextView.class);
    view2131362922 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap reaches onViewClicked once;
    // the activity tells views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The switches get no listener here, so taps on the switch itself are not routed to
    // onViewClicked; only their container rows are.
    target.backupPhotoSwitch = Utils.findRequiredViewAsType(source, R.id.backup_photo_switch, "field 'backupPhotoSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.backup_photo_container, "field 'backupPhotoContainer' and method 'onViewClicked'");
    target.backupPhotoContainer = Utils.castView(view, R.id.backup_photo_container, "field 'backupPhotoContainer'", LinearLayout.class);
    view2131361954 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.backupContactSwitch = Utils.findRequiredViewAsType(source, R.id.backup_contact_switch, "field 'backupContactSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.backup_contact_container, "field 'backupContactContainer' and method 'onViewClicked'");
    target.backupContactContainer = Utils.castView(view, R.id.backup_contact_container, "field 'backupContactContainer'", LinearLayout.class);
    view2131361951 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.backup_wechat_container, "field 'backupWechatContainer' and method 'onViewClicked'");
    target.backupWechatContainer = Utils.castView(view, R.id.backup_wechat_container, "field 'backupWechatContainer'", LinearLayout.class);
    view2131361957 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.backup_qq_container, "field 'backupQqContainer' and method 'onViewClicked'");
    target.backupQqContainer = Utils.castView(view, R.id.backup_qq_container, "field 'backupQqContainer'", LinearLayout.class);
    view2131361956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The outer container is bound for the activity's own use and gets no click handling.
    target.llayoutBackupContainer = Utils.findRequiredViewAsType(source, R.id.llayout_backup_container, "field 'llayoutBackupContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneBackupActivity target = this.target;
    // A second unbind() finds target already null and throws instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wIFISettingsActivityBack = null;
    target.backupPhotoSwitch = null;
    target.backupPhotoContainer = null;
    target.backupContactSwitch = null;
    target.backupContactContainer = null;
    target.backupWechatContainer = null;
    target.backupQqContainer = null;
    target.llayoutBackupContainer = null;

    // Each listener captures target, so detaching them stops the views from holding on to the
    // unbound activity.
    view2131362922.setOnClickListener(null);
    view2131362922 = null;
    view2131361954.setOnClickListener(null);
    view2131361954 = null;
    view2131361951.setOnClickListener(null);
    view2131361951 = null;
    view2131361957.setOnClickListener(null);
    view2131361957 = null;
    view2131361956.setOnClickListener(null);
    view2131361956 = null;
  }
}
