package net.belnelix.magicdisc.tools;

import android.content.Intent;
import android.net.Uri;

import com.litesuits.common.io.FilenameUtils;

import java.io.File;

/**
 * ACTION_VIEW intents for a local file, one per kind of file. The data is the file's Uri, so
 * getData().getPath() gives the path back, and the type is the kind's MIME type.
 */
public class FileIntent {

    private static Intent getViewIntent(String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        return intent;
    }

    public static Intent getWordFileIntent(String path) {
        return getViewIntent(path, "application/msword");
    }

    public static Intent getPptFileIntent(String path) {
        return getViewIntent(path, "application/vnd.ms-powerpoint");
    }

    public static Intent getExcelFileIntent(String path) {
        return getViewIntent(path, "application/vnd.ms-excel");
    }

    public static Intent getTextFileIntent(String path) {
        return getViewIntent(path, "text/plain");
    }

    public static Intent getHtmlFileIntent(String path) {
        return getViewIntent(path, "text/html");
    }

    public static Intent getContactIntent(String path) {
        return getViewIntent(path, "text/x-vcard");
    }

    public static Intent getPdfFileIntent(String path) {
        return getViewIntent(path, "application/pdf");
    }

    /**
     * zip, rar and 7z rows all come here; each gets its own archive type.
     */
    public static Intent getZIPIntent(String path) {
        String ext = FilenameUtils.getExtension(path);
        String mimeType;
        if ("rar".equalsIgnoreCase(ext)) {
            mimeType = "application/x-rar-compressed";
        } else if ("7z".equalsIgnoreCase(ext)) {
            mimeType = "application/x-7z-compressed";
        } else {
            mimeType = "application/zip";
        }
        return getViewIntent(path, mimeType);
    }

    /**
     * Started directly (no chooser), possibly from a non-activity context, so it carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent getAPKFileIntent(String path) {
        Intent intent = getViewIntent(path, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getVideoFileIntent(String path) {
        return getViewIntent(path, "video/*");
    }
}
