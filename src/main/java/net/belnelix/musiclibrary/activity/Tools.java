package net.belnelix.musiclibrary.activity;

import android.net.Uri;

import java.io.File;

/**
 * Helpers of the music player.
 */
public class Tools {

    /**
     * Percent-encodes a raw URL such as "http://192.168.1.1/usb/歌曲 1.mp3" so it can be parsed
     * and streamed: every character except letters, digits, "-_.!~*'()" and the URL separators
     * ":/?&=@" is encoded, so a space becomes %20 and each Chinese character its UTF-8 bytes.
     */
    public static String urlEncode(String url) {
        return Uri.encode(url, ":/?&=@");
    }

    /**
     * Makes sure a folder exists: the folder itself when the path names one (no extension, like
     * ".../videoTHRUMB"), or the parent folder of a file path (".../cover.jpg").
     */
    public static void createDirorFileParentDir(File file) {
        File dir = file.getName().lastIndexOf('.') > 0 ? file.getParentFile() : file;
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
