// Stand-in for the lcw image picker's loader interface, which apps implement to draw thumbnails.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {
	void loadImage(ImageView imageView, String imagePath);
}
