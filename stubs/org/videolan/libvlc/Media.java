/* Stand-in for VLC's Media (libvlc is not served): a media item by Uri. Instead of demuxing it, the
 * stand-in only reads the media's length with android.media.MediaMetadataRetriever, off the main
 * thread, for the stand-in MediaPlayer. file: and http(s): Uris are read; anything else counts as
 * unplayable. */
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;

public class Media {
    private final Uri uri;
    /** Length in ms, -1 until read. */
    private volatile long length = -1;
    private volatile boolean failed;
    private boolean parsing;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** Drops the caller's hold; the player keeps its own, and the stand-in has no native memory. */
    public void release() {
    }

    public Uri getUri() {
        return uri;
    }

    long getLength() {
        return length;
    }

    boolean isParsed() {
        return length >= 0;
    }

    boolean isFailed() {
        return failed;
    }

    /**
     * Reads the length on a new thread unless that is already under way, then runs done on
     * handler's thread. Called on the main thread.
     */
    void parse(final Handler handler, final Runnable done) {
        if (parsing) return;
        parsing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long len = readLength();
                if (len < 0) failed = true;
                else length = len;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parsing = false;
                        done.run();
                    }
                });
            }
        }, "Media-parse").start();
    }

    private long readLength() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                String path = uri.getPath();
                if (path == null || !new File(path).isFile()) return -1;
                mmr.setDataSource(path);
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                mmr.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                return -1;
            }
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration.trim());
        } catch (Exception e) {
            // Unreachable, unreadable or not a media file.
            return -1;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
