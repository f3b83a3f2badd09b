/*
 * Connects TwocodeScanActivity's annotated fields to views found by id in the given root and sends
 * clicks on the back, flashlight and gallery views to onViewClicked through debouncing listeners.
 * unbind clears the fields and listeners and then forgets the target, so a second call throws.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import net.belnelix.magicdisc.R;

public class TwocodeScanActivity_ViewBinding implements Unbinder {
  private TwocodeScanActivity target;

  private View wIFISettingsActivityBackView;
  private View openFlashlightView;
  private View chooseQrcdeFromGalleryView;

  @UiThread
  public TwocodeScanActivity_ViewBinding(TwocodeScanActivity target) {
    // Uses the window's decor view as the root in which every id is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TwocodeScanActivity_ViewBinding(final TwocodeScanActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is missing, so the layout must
    // contain every bound view.
    view = Utils.findRequiredView(source, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack' and method 'onViewClicked'");
    target.wIFISettingsActivityBack = Utils.castView(view, R.id.wIFISettingsActivity_back, "field 'wIFISettingsActivityBack'", TextView.class);
    wIFISettingsActivityBackView = view;
    // DebouncingOnClickListener forwards one click and drops rapid repeats before calling
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.layouTitle = Utils.findRequiredViewAsType(source, R.id.layou_title, "field 'layouTitle'", RelativeLayout.class);
    target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mQRCodeView'", ZXingView.class);
    view = Utils.findRequiredView(source, R.id.open_flashlight, "field 'openFlashlight' and method 'onViewClicked'");
    target.openFlashlight = Utils.castView(view, R.id.open_flashlight, "field 'openFlashlight'", TextView.class);
    openFlashlightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_qrcde_from_gallery, "field 'chooseQrcdeFromGallery' and method 'onViewClicked'");
    target.chooseQrcdeFromGallery = Utils.castView(view, R.id.choose_qrcde_from_gallery, "field 'chooseQrcdeFromGallery'", TextView.class);
    chooseQrcdeFromGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TwocodeScanActivity target = this.target;
    // Guards against a second unbind, since the target reference is cleared right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wIFISettingsActivityBack = null;
    target.layouTitle = null;
    target.mQRCodeView = null;
    target.openFlashlight = null;
    target.chooseQrcdeFromGallery = null;

    // Listener removal requires the stored views, which the constructor sets for the three
    // clickable views only.
    wIFISettingsActivityBackView.setOnClickListener(null);
    wIFISettingsActivityBackView = null;
    openFlashlightView.setOnClickListener(null);
    openFlashlightView = null;
    chooseQrcdeFromGalleryView.setOnClickListener(null);
    chooseQrcdeFromGalleryView = null;
  }
}
