/*
 * Static helpers that start Glide 3 requests into ImageViews for resources, URL strings, device
 * images, round avatars and in-memory bitmaps. Device-image helpers wrap the URL in GlideDevImage,
 * so a registered GlideImageLoader caches them under the "usb" key. Most helpers set
 * DiskCacheStrategy.RESULT, and the placeholder variants switch gif URLs to a bitmap request.
 */
package net.belnelix.magicdisctoollibrary.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.litesuits.common.io.FilenameUtils;

import java.io.ByteArrayOutputStream;

public class GlideTool {

    public static void loadResID(Context context, int resourceID, ImageView imgView) {
        Glide.with(context)
                .load(resourceID)
                .into(imgView);
    }

    /**
     * RESULT keeps only the decoded, transformed image on disk, not the source data; the listener
     * is typed to the String model.
     */
    public static void showImageLocal(Context context, String url, ImageView imgView,
                                      RequestListener<String, GlideDrawable> requestListener) {
        Glide.with(context)
                .load(url)
                .listener(requestListener)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imgView);
    }

    /**
     * Same chain as showImageLocal, but the listener receives the GlideDevImage model and the
     * cache id comes from getImageKey.
     */
    public static void showImageDev(Context context, String url, ImageView imgView,
                                    RequestListener<GlideDevImage, GlideDrawable> requestListener) {
        Glide.with(context)
                .load(new GlideDevImage(url))
                .listener(requestListener)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imgView);
    }

    /**
     * Adds a placeholder, a center crop and a thumbnail request at 10% of the target size that
     * shows until the full image arrives.
     */
    public static void showImage(Context context, String url, ImageView imgView, int defaultResID) {
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        if (!TextUtils.isEmpty(url)) {// 根据URL后缀名判断
            // E.g. "a/b/Photo.GIF" gives name "Photo.GIF" and extension "gif" after lowercasing;
            // an empty or null url skips this and takes the drawable path below.
            String type = FilenameUtils.getExtension(FilenameUtils.getName(url)).toLowerCase();
            // As a bitmap request Glide decodes a still first frame instead of animating; the
            // return stops the drawable request below from also targeting the view.
            if ("gif".equals(type)) {
                request.asBitmap()
                        .placeholder(defaultResID)
                        .centerCrop()
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(imgView);
                return;
            }
        }
        request.placeholder(defaultResID)
                .centerCrop()
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imgView);
    }

    /**
     * Mirrors showImage step for step, only with a GlideDevImage model so device images are cached
     * under the trimmed key.
     */
    public static void showDevImage(Context context, String url, ImageView imgView, int defaultResID) {
        DrawableTypeRequest request = Glide.with(context).load(new GlideDevImage(url));
        if (!TextUtils.isEmpty(url)) {// 根据URL后缀名判断
            String type = FilenameUtils.getExtension(FilenameUtils.getName(url)).toLowerCase();
            if ("gif".equals(type)) {
                request.asBitmap()
                        .placeholder(defaultResID)
                        .centerCrop()
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(imgView);
                return;
            }
        }
        request.placeholder(defaultResID)
                .centerCrop()
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imgView);
    }

    /**
     * Scales to a fixed 70 by 70 pixels with a center crop, then draws the result as a circle; no
     * disk strategy is set here.
     */
    public static void showRoundPortrait(final Context context, String url, final ImageView imageView, int defaultResID) {
        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(defaultResID)
                .override(70, 70)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    // Overriding setResource gives the view a circular RoundedBitmapDrawable built
                    // from the context's resources instead of the plain bitmap.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * No placeholder, crop or thumbnail, so Glide applies its defaults for the view's scale type.
     */
    public static void showImageBig(Context context, String url, ImageView imgView) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imgView);
    }

    /**
     * The bitmap is re-encoded to JPEG bytes first so Glide can load it as a byte array model.
     */
    public static void loadBitmap(Context context, Bitmap bitmap, ImageView imgView) {
        Glide.with(context)
                .load(bitmapToByte(bitmap))
                .into(imgView);
    }

    public static byte[] bitmapToByte(Bitmap b) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG loss smallest, but JPEG drops any alpha channel; compress's
        // boolean result is not checked.
        b.compress(Bitmap.CompressFormat.JPEG, 100, o);
        return o.toByteArray();
    }

}
