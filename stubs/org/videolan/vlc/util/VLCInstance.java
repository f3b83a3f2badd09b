/* Stand-in for VLC's VLCInstance (the VLC app library is not served): hands out the one LibVLC
 * instance shared by every player of the process. */
package org.videolan.vlc.util;

import org.videolan.libvlc.LibVLC;

public class VLCInstance {
    private static LibVLC sLibVLC;

    public static synchronized LibVLC get() {
        if (sLibVLC == null) sLibVLC = new LibVLC();
        return sLibVLC;
    }
}
