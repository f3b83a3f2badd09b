/* Stand-in for TakePhoto's TakePhoto interface (the TakePhoto library is not served): takes a
 * picture with the camera or picks pictures from the gallery, optionally cropped and compressed,
 * and reports the resulting files to a TakeResultListener. TakePhotoImpl does the work. */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

public interface TakePhoto {

    /** Restores a pick that was under way when the activity was recreated. */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /** Must receive every activity result of the host; it reacts to its own requests only. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Camera picture written to outPutUri (a file Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** Camera picture, cropped into outPutUri (a file Uri). */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** One gallery picture, cropped into outPutUri (a file Uri). */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** Up to limit gallery pictures; cropped into new files when options is not null. */
    void onPickMultipleWithCrop(int limit, CropOptions options);

    void setTakePhotoOptions(TakePhotoOptions options);

    /** Compresses every result with config; showCompressDialog shows a spinner meanwhile. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
