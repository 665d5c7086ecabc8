package com.renbenix.obtenix.common;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * 图片选择器的缩略图加载器（Glide）。
 */
public class GlideLoader implements ImageLoader {
	@Override
	public void loadImage(ImageView imageView, String imagePath) {
		Glide.with(imageView.getContext()).load(imagePath).centerCrop().into(imageView);
	}
}
