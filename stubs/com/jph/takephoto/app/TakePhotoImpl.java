/* Stand-in for TakePhoto's TakePhotoImpl (the TakePhoto library is not served). It uses Android's
 * own apps: the camera through MediaStore.ACTION_IMAGE_CAPTURE (written straight into a file Uri)
 * and the system picker through ACTION_GET_CONTENT (image/*, several at once for
 * onPickMultipleWithCrop; at most `limit` are kept). A picked picture is delivered by its file path
 * when the app can read it there, otherwise as a copy in the cache dir under its own name. Crop:
 * no crop screen - the largest centred area of the asked ratio is cut out. Compress: scaled down to
 * the Luban width/height limits, then the JPEG quality is lowered (90 down to 10) until the size
 * limit is met. The work runs on a worker thread; the listener is called on the main thread.
 * Not applied: the library's own gallery and crop screens (the system picker and the centred cut
 * are used instead). */
package com.jph.takephoto.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 1001;
    private static final int RC_PICK = 1002;
    /**
     * Pictures are decoded subsampled, keeping at least the size needed and at most about twice
     * this many pixels on a side beyond that, so a camera picture does not fill the memory.
     */
    private static final int DECODE_SIDE = 1024;

    private final Activity activity;
    private final TakeResultListener listener;
    private TakePhotoOptions takePhotoOptions;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;
    // The pick under way. They survive a recreation of the activity through the saved state.
    private Uri outPutUri;
    private Uri captureUri;
    private CropOptions cropOptions;
    private int limit;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        outPutUri = savedInstanceState.getParcelable("takePhoto.outPutUri");
        captureUri = savedInstanceState.getParcelable("takePhoto.captureUri");
        cropOptions = (CropOptions) savedInstanceState.getSerializable("takePhoto.cropOptions");
        limit = savedInstanceState.getInt("takePhoto.limit");
        takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takePhoto.options");
        compressConfig = (CompressConfig) savedInstanceState.getSerializable("takePhoto.compressConfig");
        showCompressDialog = savedInstanceState.getBoolean("takePhoto.showCompressDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takePhoto.outPutUri", outPutUri);
        outState.putParcelable("takePhoto.captureUri", captureUri);
        outState.putSerializable("takePhoto.cropOptions", cropOptions);
        outState.putInt("takePhoto.limit", limit);
        outState.putSerializable("takePhoto.options", takePhotoOptions);
        outState.putSerializable("takePhoto.compressConfig", compressConfig);
        outState.putBoolean("takePhoto.showCompressDialog", showCompressDialog);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        this.captureUri = outPutUri;
        this.cropOptions = null;
        this.limit = 1;
        startCapture();
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        File out = new File(outPutUri.getPath());
        this.outPutUri = outPutUri;
        // The camera writes beside the final file; that first picture is removed after the crop.
        this.captureUri = Uri.fromFile(new File(out.getParentFile(), "raw_" + out.getName()));
        this.cropOptions = options;
        this.limit = 1;
        startCapture();
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.captureUri = null;
        this.cropOptions = options;
        this.limit = 1;
        startPick(false);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        this.outPutUri = null;
        this.captureUri = null;
        this.cropOptions = options;
        this.limit = limit;
        startPick(limit > 1);
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        this.showCompressDialog = showCompressDialog;
    }

    private void startCapture() {
        File captureFile = new File(captureUri.getPath());
        File dir = captureFile.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.takeFail(TResult.of(new ArrayList<TImage>()), "No camera app");
            return;
        }
        activity.startActivityForResult(intent, RC_CAPTURE);
    }

    private void startPick(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (multiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.takeFail(TResult.of(new ArrayList<TImage>()), "No gallery app");
            return;
        }
        activity.startActivityForResult(intent, RC_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_PICK) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        final boolean fromCamera = requestCode == RC_CAPTURE;
        final List<Uri> uris = new ArrayList<>();
        if (fromCamera) {
            uris.add(captureUri);
        } else if (data != null) {
            ClipData clip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? data.getClipData() : null;
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < Math.max(limit, 1); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            listener.takeFail(TResult.of(new ArrayList<TImage>()), "No picture was returned");
            return;
        }

        final CropOptions crop = cropOptions;
        final CompressConfig compress = compressConfig;
        final Uri out = outPutUri;
        final boolean correct = takePhotoOptions != null && takePhotoOptions.isCorrectImage();
        final ProgressDialog dialog = compress != null && showCompressDialog
                ? ProgressDialog.show(activity, null, null, true, false) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TImage> images = new ArrayList<>();
                String error = null;
                try {
                    // Copies and new files of this pick go to a folder of their own.
                    File workDir = new File(cacheRoot(), "takephoto/" + System.currentTimeMillis());
                    for (int i = 0; i < uris.size(); i++) {
                        File source = fromCamera ? new File(uris.get(i).getPath()) : resolveFile(uris.get(i), workDir, i);
                        if (!source.isFile() || source.length() == 0) {
                            throw new IOException("No picture was returned");
                        }
                        // ownFile: a file this class made itself, which it may replace or delete.
                        boolean ownFile = fromCamera || source.getPath().startsWith(workDir.getPath());
                        File result = source;
                        if (crop != null) {
                            result = out != null && uris.size() == 1 ? new File(out.getPath()) : new File(workDir, "crop_" + i + ".jpg");
                            cropCenter(source, result, crop, correct);
                            if (fromCamera && !source.equals(result)) source.delete();
                            ownFile = true;
                        }
                        String compressPath = result.getPath();
                        if (compress != null) {
                            File target = compress.isReserveRaw() || !ownFile ? new File(workDir, baseName(result) + "_compress.jpg") : result;
                            compress(result, target, compress.getLubanOptions(), correct);
                            compressPath = target.getPath();
                        }
                        images.add(new TImage(result.getPath(), compressPath));
                    }
                } catch (Exception | OutOfMemoryError e) {
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String msg = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) return;
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        if (msg == null) {
                            listener.takeSuccess(TResult.of(images));
                        } else {
                            listener.takeFail(TResult.of(images), msg);
                        }
                    }
                });
            }
        }, "TakePhoto").start();
    }

    private File cacheRoot() {
        File dir = activity.getExternalCacheDir();
        return dir != null ? dir : activity.getCacheDir();
    }

    /**
     * The picture's own file when the app can read it by path (file Uris, MediaStore rows),
     * otherwise a copy under its display name in workDir.
     */
    private File resolveFile(Uri uri, File workDir, int index) throws IOException {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        String path = queryString(uri, MediaStore.MediaColumns.DATA);
        if (path != null) {
            File file = new File(path);
            if (file.isFile() && file.canRead()) return file;
        }
        String name = queryString(uri, OpenableColumns.DISPLAY_NAME);
        name = name == null ? "image_" + index + ".jpg" : new File(name).getName();
        if (!workDir.exists() && !workDir.mkdirs()) throw new IOException("Cannot create " + workDir);
        File copy = new File(workDir, name);
        if (copy.exists()) copy = new File(workDir, index + "_" + name);
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot read " + uri);
        OutputStream os = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) os.write(buffer, 0, n);
        } finally {
            in.close();
            os.close();
        }
        return copy;
    }

    private String queryString(Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            // The provider has no such column.
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /** Cuts the largest centred area of ratio aspectX:aspectY out of source into target (JPEG). */
    private static void cropCenter(File source, File target, CropOptions options, boolean correct) throws IOException {
        Bitmap bitmap = decode(source, DECODE_SIDE, DECODE_SIDE, correct);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = h;
        if (options.getAspectX() > 0 && options.getAspectY() > 0) {
            // Widest area of the ratio that fits, e.g. 1:1 out of 4000x3000 is 3000x3000.
            if ((long) w * options.getAspectY() > (long) h * options.getAspectX()) {
                cropW = (int) ((long) h * options.getAspectX() / options.getAspectY());
            } else {
                cropH = (int) ((long) w * options.getAspectY() / options.getAspectX());
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, Math.max(cropW, 1), Math.max(cropH, 1));
        writeJpeg(cropped, 95, target);
    }

    /**
     * Scales source down to fit maxWidth x maxHeight, then writes it to target as a JPEG, lowering
     * the quality from 90 by 10 while it is over maxSize bytes (10 at least).
     */
    private static void compress(File source, File target, LubanOptions options, boolean correct) throws IOException {
        int maxW = options.getMaxWidth() > 0 ? options.getMaxWidth() : Integer.MAX_VALUE;
        int maxH = options.getMaxHeight() > 0 ? options.getMaxHeight() : Integer.MAX_VALUE;
        Bitmap bitmap = decode(source, maxW, maxH, correct);
        float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
        if (scale < 1f) {
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        int quality = 90;
        byte[] bytes = jpegBytes(bitmap, quality);
        while (options.getMaxSize() > 0 && bytes.length > options.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes = jpegBytes(bitmap, quality);
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        FileOutputStream fos = new FileOutputStream(target);
        try {
            fos.write(bytes);
        } finally {
            fos.close();
        }
    }

    /**
     * Decodes file, subsampled by powers of two as long as both sides stay at least needW x needH
     * (DECODE_SIDE at most), counted after turning, which swaps the sides for 90/270 degrees;
     * correct turns it upright by its EXIF orientation.
     */
    private static Bitmap decode(File file, int needW, int needH, boolean correct) throws IOException {
        int degrees = correct ? exifDegrees(file) : 0;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("Not a picture: " + file);
        int w = degrees % 180 == 0 ? bounds.outWidth : bounds.outHeight;
        int h = degrees % 180 == 0 ? bounds.outHeight : bounds.outWidth;
        int sample = 1;
        while (w / (sample * 2) >= Math.min(needW, DECODE_SIDE) && h / (sample * 2) >= Math.min(needH, DECODE_SIDE)) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        if (bitmap == null) throw new IOException("Not a picture: " + file);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static int exifDegrees(File file) {
        try {
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static byte[] jpegBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    private static void writeJpeg(Bitmap bitmap, int quality, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        FileOutputStream fos = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } finally {
            fos.close();
        }
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
