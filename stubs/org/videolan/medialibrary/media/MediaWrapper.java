/* Stand-in for VLC's MediaWrapper (the VLC media library is not served): the media library's view
 * of a Media, here just its Uri and an artwork URL (kept, not used by the stand-in loader). */
package org.videolan.medialibrary.media;

import android.net.Uri;

import org.videolan.libvlc.Media;

public class MediaWrapper {
    private final Uri uri;
    private String artworkURL;

    public MediaWrapper(Media media) {
        this.uri = media.getUri();
    }

    public Uri getUri() {
        return uri;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }
}
