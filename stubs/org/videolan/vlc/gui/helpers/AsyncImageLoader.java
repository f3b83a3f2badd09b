/* Stand-in for VLC's AsyncImageLoader (the VLC app library is not served): shows a media's cover.
 * The picture embedded in the media file is read with android.media.MediaMetadataRetriever off the
 * main thread and set on the view if it is an ImageView; without one the view is left as it is. */
package org.videolan.vlc.gui.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.videolan.medialibrary.media.MediaWrapper;

import java.util.HashMap;

public class AsyncImageLoader {

    public static void loadPicture(final View view, MediaWrapper media) {
        final Uri uri = media.getUri();
        if (!(view instanceof ImageView) || uri == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap cover = readCover(uri);
                if (cover == null) return;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageView) view).setImageBitmap(cover);
                    }
                });
            }
        }, "AsyncImageLoader").start();
    }

    private static Bitmap readCover(Uri uri) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if ("file".equals(uri.getScheme())) {
                mmr.setDataSource(uri.getPath());
            } else {
                mmr.setDataSource(uri.toString(), new HashMap<String, String>());
            }
            byte[] picture = mmr.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
