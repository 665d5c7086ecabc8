package lib.image.loader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Stand-in for the small bundled image loader's configuration: wraps a Universal-Image-Loader configuration. */
public class PictureLoaderConfig {
    final ImageLoaderConfiguration configuration;

    private PictureLoaderConfig(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static PictureLoaderConfig createDefault(Context context) {
        return new PictureLoaderConfig(ImageLoaderConfiguration.createDefault(context));
    }
}
