// Stand-in for the lcw image picker: holds the options and opens ImagePickerActivity, which hands on to the
// system picker (ACTION_GET_CONTENT) and returns the chosen file paths to the caller's onActivityResult as
// the string list extra "selectItems". The system picker has no camera button, preselection or
// single-type mode and draws its own thumbnails, so those options are accepted and left unused.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lcw.library.imagepicker.utils.ImageLoader;

import java.util.ArrayList;

public class ImagePicker {
	public static final String EXTRA_SELECT_IMAGES = "selectItems";

	private static ImagePicker instance;
	String title;
	boolean showImage = true;
	boolean showVideo = true;
	int maxCount = 1;

	public static synchronized ImagePicker getInstance() {
		if (instance == null)
			instance = new ImagePicker();
		return instance;
	}

	public ImagePicker setTitle(String title) {
		this.title = title;
		return this;
	}

	public ImagePicker showCamera(boolean showCamera) {
		return this;
	}

	public ImagePicker showImage(boolean showImage) {
		this.showImage = showImage;
		return this;
	}

	public ImagePicker showVideo(boolean showVideo) {
		this.showVideo = showVideo;
		return this;
	}

	public ImagePicker setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		return this;
	}

	public ImagePicker setSingleType(boolean singleType) {
		return this;
	}

	public ImagePicker setImagePaths(ArrayList<String> imagePaths) {
		return this;
	}

	public ImagePicker setImageLoader(ImageLoader imageLoader) {
		return this;
	}

	public void start(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
	}
}
