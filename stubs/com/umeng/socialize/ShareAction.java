/* Stand-in for UMeng's ShareAction (the real SDK and its share board are not served): open() hands the
 * text and picture to the system share sheet (the picture through MediaStore; text only if it cannot
 * be stored) and reports onStart and onResult. No board platform is chosen, so the platform passed to
 * the listener is null, and the display list is not used. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        if (callback != null) {
            callback.onStart(null);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (media != null) {
            try {
                String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), media.bitmap, text, text);
                if (uri != null) {
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                }
            } catch (RuntimeException e) {
                Log.w("ShareAction", "picture not shared: " + e);
            }
        }
        activity.startActivity(Intent.createChooser(send, text));
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
