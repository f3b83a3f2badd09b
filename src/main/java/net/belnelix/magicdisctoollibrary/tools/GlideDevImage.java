/*
 * Wraps an image URL so Glide can fetch the full URL but cache it under a shorter key.
 */
package net.belnelix.magicdisctoollibrary.tools;

/**
 * 为了共用一个缓存key
 */
public class GlideDevImage {
    private final String imageUrl;

    public GlideDevImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageKey() {
        int index = imageUrl.indexOf("usb");
        if (index == -1) {
            index = 0;
        }
        return imageUrl.substring(index);
    }
}
