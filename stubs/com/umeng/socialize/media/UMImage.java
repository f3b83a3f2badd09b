/* Stand-in for UMeng's UMImage (the real SDK is not served): the picture handed to a ShareAction. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The system share sheet takes no separate thumbnail. */
    public void setThumb(UMImage thumb) {
    }
}
