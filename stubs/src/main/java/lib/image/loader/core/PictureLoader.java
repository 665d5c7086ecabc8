package lib.image.loader.core;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Stand-in for the small bundled image loader: hands on to Universal-Image-Loader. */
public class PictureLoader {
    private static final PictureLoader INSTANCE = new PictureLoader();

    public static PictureLoader getInstance() {
        return INSTANCE;
    }

    public void init(PictureLoaderConfig config) {
        ImageLoader.getInstance().init(config.configuration);
    }
}
