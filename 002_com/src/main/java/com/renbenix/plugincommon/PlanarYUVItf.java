package com.renbenix.plugincommon;

import android.graphics.Bitmap;

/**
 * 扫码用的 YUV 亮度源, 可以输出裁剪后的灰度图.
 */
public interface PlanarYUVItf {
	Bitmap renderCroppedGreyscaleBitmap();
}
