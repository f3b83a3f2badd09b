/*
 * Plugs GlideDevImage into Glide as a stream model: the factory builds a loader whose fetcher
 * downloads the wrapped URL over HTTP but reports the trimmed key as its id. Glide 3 builds cache
 * keys from the fetcher id, so URLs that differ only before "usb" share one cache entry.
 */
package net.belnelix.magicdisctoollibrary.tools;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class GlideImageLoader implements StreamModelLoader<GlideDevImage> {
    @Override
    public DataFetcher<InputStream> getResourceFetcher(final GlideDevImage model, int width, int height) {
        // Width and height are not passed on; the fetcher only knows the full URL.
        return new HttpUrlFetcher(new GlideUrl(model.getImageUrl())) {
            @Override
            public String getId() {
                // 内置设备的图片加载的缓存key需要照单独处理
                return model.getImageKey();
            }
        };
    }

    /**
     * Builds a loader per request and holds no resources, so teardown has nothing to release;
     * Glide uses it only once it is registered for GlideDevImage.
     */
    public static class Factory implements ModelLoaderFactory<GlideDevImage, InputStream> {
        @Override
        public ModelLoader<GlideDevImage, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new GlideImageLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
