/* Stand-in for litesuits' FilenameUtils (the library is not served): the name and the extension of a
 * path string. */
package com.litesuits.common.io;

public final class FilenameUtils {

    private FilenameUtils() {
    }

    /** The text after the last '/' or '\', e.g. "b.txt" for "/a/b.txt"; null for null. */
    public static String getName(String filename) {
        if (filename == null) {
            return null;
        }
        return filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
    }

    /** The text after the last dot of the name, e.g. "txt" for "/a/b.txt"; "" when none; null for null. */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        String name = getName(filename);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }
}
