/* Stand-in for TakePhoto's CompressConfig (the TakePhoto library, with its Luban compressor, is not
 * served): how results are compressed. The stand-in scales a picture down to fit the Luban limits
 * and lowers the JPEG quality until it fits the size limit (see TakePhotoImpl). With reserveRaw the
 * compressed copy is a new file and the delivered file stays as it is; without it, a file the
 * stand-in made itself (taken or cropped) is replaced by the compressed picture, while a picked
 * gallery file is never touched. */
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

import java.io.Serializable;

public class CompressConfig implements Serializable {
    private final LubanOptions lubanOptions;
    private boolean reserveRaw;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public void enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }
}
