/* Stand-in for TakePhoto's TImage (the TakePhoto library is not served): one resulting picture,
 * the delivered file (taken, picked or cropped) and its compressed copy. */
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;
    private final String compressPath;

    /** compressPath is the same file as originalPath when nothing was compressed. */
    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
