/* Stand-in for litesuits' FileUtils (the library is not served): copying a file or a whole directory
 * into a directory, keeping the modification times. */
package com.litesuits.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /** Copies srcFile to destDir/srcFile.getName(), creating destDir when needed. */
    public static void copyFileToDirectory(File srcFile, File destDir) throws IOException {
        if (destDir.exists() && !destDir.isDirectory()) {
            throw new IOException("Destination '" + destDir + "' is not a directory");
        }
        copyFile(srcFile, new File(destDir, srcFile.getName()));
    }

    /** Copies srcDir and everything below it to destDir/srcDir.getName(). */
    public static void copyDirectoryToDirectory(File srcDir, File destDir) throws IOException {
        if (!srcDir.isDirectory()) {
            throw new IOException("Source '" + srcDir + "' is not a directory");
        }
        if (destDir.exists() && !destDir.isDirectory()) {
            throw new IOException("Destination '" + destDir + "' is not a directory");
        }
        File dest = new File(destDir, srcDir.getName());
        String src = srcDir.getCanonicalPath() + File.separator;
        // Here a destination inside the source makes the copy throw. The library's FileUtils
        // instead copies the tree and leaves the destination out of it, so copying a folder into
        // one of its own subfolders works there but fails here.
        if ((dest.getCanonicalPath() + File.separator).startsWith(src)) {
            throw new IOException("Destination '" + dest + "' is inside source '" + srcDir + "'");
        }
        copyDirectory(srcDir, dest);
    }

    private static void copyDirectory(File srcDir, File destDir) throws IOException {
        File[] files = srcDir.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + srcDir);
        }
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Destination '" + destDir + "' directory cannot be created");
        }
        for (File file : files) {
            File dest = new File(destDir, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, dest);
            } else {
                copyFile(file, dest);
            }
        }
        destDir.setLastModified(srcDir.lastModified());
    }

    private static void copyFile(File srcFile, File destFile) throws IOException {
        if (!srcFile.isFile()) {
            throw new IOException("Source '" + srcFile + "' is not a file");
        }
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
        File parent = destFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Destination '" + parent + "' directory cannot be created");
        }
        InputStream in = new FileInputStream(srcFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[64 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile + "' to '" + destFile + "'");
        }
        destFile.setLastModified(srcFile.lastModified());
    }
}
