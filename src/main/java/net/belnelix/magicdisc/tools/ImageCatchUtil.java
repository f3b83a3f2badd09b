/*
 * Measures and clears two image caches: Glide's disk cache in the cache dir and a video thumbnail
 * folder in the external cache dir. It also makes video thumbnails. Heavy work runs on
 * LiteGoTool's pool, and results come back on the main thread, through the app handler or
 * runOnUiThread. The shared loadingThumbs set keeps thumbnail jobs for the same path from
 * overlapping. A path is added before its job starts and removed in the job's finally block.
 */
package net.belnelix.magicdisc.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.belnelix.magicdisc.MDApplication;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.entity.FileEntity;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;

/**
 * 图片缓存：Glide 的磁盘缓存和视频、音频缩略图（外部缓存目录下的 videoTHRUMB）
 */
public class ImageCatchUtil {

    /**
     * Size, clear and thumbnail writing all use this folder name. Renaming it would leave existing
     * thumbnails in the old folder, uncounted and uncleared.
     */
    private static final String THUMB_DIR = "videoTHRUMB";

    private static ImageCatchUtil instance;

    /**
     * 正在生成缩略图的视频地址，同一个视频只生成一次
     */
    private static final Set<String> loadingThumbs = new HashSet<>();

    private ImageCatchUtil() {
    }

    public static synchronized ImageCatchUtil getInstance() {
        if (instance == null) {
            instance = new ImageCatchUtil();
        }
        return instance;
    }

    public interface OoListener {
        void o();
    }

    /**
     * 图片缓存的大小
     */
    public String getCacheSize(Context context) {
        // getExternalCacheDir can return null. new File(null, name) then treats the name as a
        // relative path.
        long size = getFolderSize(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR))
                + getFolderSize(new File(context.getExternalCacheDir(), THUMB_DIR));
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 在后台清除图片缓存，完成后在主线程回调 listener
     */
    public void clearImageDiskCache(final Context context, final OoListener listener) {
        // Clearing Glide's disk cache must not run on the main thread, so the file work runs on
        // the pool.
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
                deleteFolderFile(new File(context.getExternalCacheDir(), THUMB_DIR));
                // Glide's clearMemory and the listener must run on the main thread. They are
                // posted back only after both folders have been emptied.
                MDApplication.getAPPHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearMemory();
                        listener.o();
                    }
                });
            }
        });
    }

    /**
     * A path that cannot be listed counts as its own length. A plain file gives its size and a
     * missing path gives 0. A folder holding files of 10 and 20 bytes and an empty subfolder gives
     * 30.
     */
    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /**
     * Deletes the contents but keeps the folder itself. Each child is emptied before it is
     * deleted, because File.delete fails on a folder that is not empty.
     */
    private static void deleteFolderFile(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteFolderFile(f);
            f.delete();
        }
    }

    /**
     * 在后台取视频的一帧存为缩略图（文件名与 FileEntity 查找的相同），设置 item.videoTHRUMB_PATH，
     * 再在 iv 仍显示这个视频时（tag 为视频地址）显示出来
     */
    public static void setVideoThumbnail(final Activity activity, final ImageView iv, final FileEntity item) {
        final String url = item.fileAbsolutePath;
        synchronized (loadingThumbs) {
            // Returns at once for a null path or one already being worked on; add returns false
            // for a duplicate.
            if (url == null || !loadingThumbs.add(url)) {
                return;
            }
        }
        LiteGoTool.cachedExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        // The path is encoded with ":" and "/" kept. The header-map overload
                        // accepts an http address.
                        mmr.setDataSource(KTools.urlEncode(url), new HashMap<String, String>());
                        // With no time given, the retriever chooses which frame to return.
                        bitmap = mmr.getFrameAtTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            mmr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // No frame means no file and no callback. The outer finally still removes the
                    // path from the set.
                    if (bitmap == null) {
                        return;
                    }
                    File parent = new File(activity.getExternalCacheDir(), THUMB_DIR);
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    int num = url.indexOf("usb");
                    final File file = new File(parent, MD5.md5(url.substring(num == -1 ? 0 : num)));
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // Set on the worker thread before the post, so the item has the path even when
                    // the image is not shown.
                    item.videoTHRUMB_PATH = file.getPath();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Row views are recycled. The tag check skips the display when iv now
                            // shows a different video, and the image is not loaded into a
                            // finishing activity.
                            if (!activity.isFinishing() && url.equals(iv.getTag(R.layout.item_listview_magicdisc_all))) {
                                GlideTool.showImage(activity, file.getPath(), iv, item.icon);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (loadingThumbs) {
                        // The path is removed on every outcome, failures included, so a later call
                        // can try again.
                        loadingThumbs.remove(url);
                    }
                }
            }
        });
    }
}
