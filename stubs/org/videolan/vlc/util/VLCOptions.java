/* Stand-in for VLC's VLCOptions (the VLC app library is not served): the player options read from
 * the settings. The stand-in player renders no sound, so it has neither equalizer presets nor a
 * choice of audio outputs: both lookups answer "none, use the default". */
package org.videolan.vlc.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.videolan.libvlc.MediaPlayer;

public class VLCOptions {

    /** null: no equalizer. */
    public static MediaPlayer.Equalizer getEqualizer(Context context) {
        return null;
    }

    /** null: the player's default audio output. */
    public static String getAout(SharedPreferences pref) {
        return null;
    }
}
