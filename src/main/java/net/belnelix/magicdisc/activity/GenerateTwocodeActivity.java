/*
 * Shows a QR code for sharing a device and lets the user save it to external storage or send it
 * through a share sheet. On create it reads the device id from the intent and queries the
 * ShareDevces class for rows carrying that id. Only when fewer than five such rows exist does it
 * build the code text from an encrypted id plus timestamp and encode it on a worker thread. The
 * resulting bitmap and its thumbnail live in fields read by the long-press save handler and the
 * share button, and both refuse to act while the fields are null. The refresh button reruns the
 * same count check.
 */
package net.belnelix.magicdisc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.litesuits.android.log.Log;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.tools.ChallegeUtils;
import net.belnelix.magicdisc.tools.KTools;
import net.belnelix.magicdisc.tools.LiteGoTool;
import net.belnelix.magicdisc.tools.PreferencesTool;

public class GenerateTwocodeActivity extends BaseActivity implements UMShareListener {
  /**
   * Written by the worker thread in generateCode and read on the UI thread. It stays null until
   * encoding finishes, so save and share check it first.
   */
  private Bitmap qrCode;
  /**
   * An 80x80 copy of qrCode, used as the share image's thumbnail and set in the same worker run as
   * qrCode.
   */
  private Bitmap thumbnail;
  /**
   * Taken from the "devId" intent extra. When it is absent, checkShareCounts shows a dialog and no
   * code is made.
   */
  private String devId;

  @BindView(R.id.wIFISettingsActivity_back) TextView wIFISettingsActivityBack;
  @BindView(R.id.tv_share_text) ImageView tvShareText;
  @BindView(R.id.layou_title) RelativeLayout layouTitle;
  @BindView(R.id.iv_twocode_show) ImageView ivTwocodeShow;
  @BindView(R.id.tv_tip_text) TextView tvTipText;
  @BindView(R.id.tv_refresh_code) TextView tvRefreshCode;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_generate_twocode);
    ButterKnife.bind(this);
    initData();
    // A persisted flag makes the long-press hint toast appear only the first time this screen is
    // opened.
    Boolean isOpenedGenerate2Code = PreferencesTool.getBoolean("isOpenedGenerate2Code", false);
    if (!isOpenedGenerate2Code) {
      KTools.showToastorShort(this, KTools.getStr8Res(this, R.string.long_press_sava_pic));
      PreferencesTool.put("isOpenedGenerate2Code", true);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // State saving and the activity results below are forwarded to the share SDK, because the
    // share opened in onViewClicked is tied to this activity.
    UMShareAPI.get(this).onSaveInstanceState(outState);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The field is nulled after recycling so no later read reaches a recycled bitmap.
    if (qrCode != null) {
      qrCode.recycle();
      qrCode = null;
    }
    UMShareAPI.get(this).release();
  }


  private void initData() {
    devId = getIntent().getStringExtra("devId");

    // A long press saves the current code as a JPEG in the root of external storage.
    ivTwocodeShow.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // There is nothing to save before encoding finishes. Returning true still consumes the
        // long press.
        if (qrCode == null) {
          return true;
        }
        try {
          // Every earlier file whose name starts with magicdisc_qr is deleted first, so only the
          // newest save remains. listFiles can return null, hence the check.
          File[] files = Environment.getExternalStorageDirectory().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
              return name.startsWith("magicdisc_qr");
            }
          });
          if (files != null && files.length > 0) {
            for (File file : files) {
              file.delete();
            }
          }
          File file = new File(Environment.getExternalStorageDirectory(), "magicdisc_qr.jpg");
          // The stream is closed in finally even if compress throws. Quality 100 is the highest
          // JPEG quality setting.
          FileOutputStream fileOutputStream = new FileOutputStream(file);
          try {
            qrCode.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
          } finally {
            fileOutputStream.close();
          }
          KTools.showToastorLong(
              GenerateTwocodeActivity.this,
              KTools.getStr8Res(GenerateTwocodeActivity.this, R.string.saved_pic_tip)
          );
        } catch (IOException e) {
          // An IOException from opening, writing or closing the file is shown in a toast with its
          // message.
          KTools.showToastorLong(
              GenerateTwocodeActivity.this,
              KTools.getStr8Res2(GenerateTwocodeActivity.this, R.string.save_error_tip, e.getMessage())
          );
          e.printStackTrace();
        }
        // Returning true marks the long press as handled in both the success and failure paths.
        return true;
      }
    });
    // Starts the count check that leads to a code being generated.
    checkShareCounts();
  }

  private void checkShareCounts() {
    if (devId == null) {
      KTools.showDialog(this, KTools.getStr8Res(this, R.string.device_objid_null));
      return;
    }
    // The query runs in the background, and its callback decides whether a code may be made.
    AVQuery<AVObject> query = new AVQuery<>("ShareDevces");
    query.whereEqualTo("DeviceObjID", devId);
    query.findInBackground(new FindCallback<AVObject>() {
      @Override
      public void done(List<AVObject> avObjects, AVException e) {
        if (e == null) {
          // Five is the limit. With 4 matching rows a code is generated; with 5 or more, a dialog
          // shows the limit of 5 instead.
          if (avObjects.size() < 5) {
            genterateQrCodem();
          } else {
            KTools.showDialog(
                GenerateTwocodeActivity.this,
                KTools.getStr8Res2(
                    GenerateTwocodeActivity.this,
                    R.string.share_devies_max_tip,
                    5
                )
            );
          }
        } else {
          // A failed query prints the stack trace and shows an error dialog, and no code is
          // generated.
          e.printStackTrace();
          KTools.showDialog(
              GenerateTwocodeActivity.this,
              KTools.getStr8Res(GenerateTwocodeActivity.this, R.string.check_is_share_error)
          );
        }
      }
    });

  }

  /**
   * The tip text is set right away, while the image appears only after generateCode's worker
   * finishes.
   */
  private void genterateQrCodem() {
    // QR content: share URL followed by the encrypted device id and current time
    generateCode(
        "http://t.cn/R9mzqoe?"
            + ChallegeUtils.aesEncrypt(devId + System.currentTimeMillis())
    );
    // 1000 * 60 * 30 is 1,800,000 ms, or thirty minutes, passed to the date formatter. Its result
    // fills the placeholder in the tip text.
    String nowFormatDateTime = KTools.getNowFormatDateTime(1000 * 60 * 30);
    String text = getString(R.string.generate_qrcode_tip_text, nowFormatDateTime);
    tvTipText.setText(text);
  }

  private void generateCode(final String toStr) {
    // Encoding runs off the UI thread through LiteGoTool's executor.
    LiteGoTool.cachedExecute(new Runnable() {
      @Override
      public void run() {
        // The launcher icon is handed to the encoder as the logo drawn into the code.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The side length is 200 dp converted to pixels for this display, drawn black on white.
        qrCode = QRCodeEncoder.syncEncodeQRCode(toStr,
            BGAQRCodeUtil.dp2px(GenerateTwocodeActivity.this, 200),
            Color.BLACK, Color.WHITE, bitmap);
        thumbnail = ThumbnailUtils.extractThumbnail(qrCode, 80, 80);
        // The ImageView may only be touched on the UI thread, so the finished bitmap is posted
        // back to it.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ivTwocodeShow.setImageBitmap(qrCode);
          }
        });
      }
    });
  }

  @OnClick({R.id.wIFISettingsActivity_back, R.id.tv_share_text, R.id.tv_refresh_code})
  public void onViewClicked(View view) {
    // A click that preventDoubleClick flags is dropped before any branch runs.
    if (KTools.preventDoubleClick()) {
      return;
    }
    switch (view.getId()) {
      case R.id.wIFISettingsActivity_back:
        finish();
        break;
      case R.id.tv_share_text:
        // Both bitmaps must exist. A share attempted before encoding finishes shows a failure
        // dialog instead.
        if (qrCode == null || thumbnail == null) {
          KTools.showDialog(this, KTools.getStr8Res(this, R.string.share_pic_generate_failure));
          return;
        }
        UMImage image = new UMImage(this, qrCode);
        UMImage thumb = new UMImage(this, thumbnail);
        image.setThumb(thumb);
        // The share sheet offers the QQ, WEIXIN and SMS targets. This activity is the callback
        // that shows and hides the progress indicator.
        new ShareAction(this)
            .withText(KTools.getStr8Res(this, R.string.md_device_share_title))
            .withMedia(image)
            .setDisplayList(
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.SMS
            )
            .setCallback(this)
            .open();
        break;
      case R.id.tv_refresh_code:
        // Reruns the count check, so a refreshed code carries a new timestamp and is still refused
        // once five rows exist.
        checkShareCounts();
        break;
    }
  }

  @Override
  public void onStart(SHARE_MEDIA share_media) {
    // The progress shown when a share starts is dismissed by whichever of onResult, onError or
    // onCancel follows.
    KTools.showFlowerProgress(this);
    Log.i("分享开始~");
  }

  @Override
  public void onResult(SHARE_MEDIA share_media) {
    KTools.dissmissFlowerPregress();
  }

  @Override
  public void onError(SHARE_MEDIA share_media, Throwable throwable) {
    KTools.dissmissFlowerPregress();
    Log.i("分享失败，出错啦~" + throwable.getMessage());
    throwable.printStackTrace();
  }

  @Override
  public void onCancel(SHARE_MEDIA share_media) {
    KTools.dissmissFlowerPregress();
  }
}
