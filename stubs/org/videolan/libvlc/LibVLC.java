/* Stand-in for VLC's LibVLC (libvlc is a native media engine and is not served): it only stands
 * for the engine instance that players and media are created with; it holds no state. */
package org.videolan.libvlc;

public class LibVLC {
}
