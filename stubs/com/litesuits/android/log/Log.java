/* Stand-in for litesuits' log class (the library is not served): the one-argument forms log under
 * the tag "MagicDisc", the two-argument forms under the given tag, all through android.util.Log. */
package com.litesuits.android.log;

public final class Log {

    private static final String TAG = "MagicDisc";

    private Log() {
    }

    public static int d(String msg) {
        return android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, String.valueOf(msg));
    }

    public static int i(String msg) {
        return android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, String.valueOf(msg));
    }

    public static int e(String msg) {
        return android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, String.valueOf(msg));
    }
}
