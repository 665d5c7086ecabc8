package com.renbenix.plugin.substitute.camera;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.renbenix.plugincommon.PlanarYUVItf;

/**
 * 预览帧(YUV)的取景框区域亮度源；zxing 的同名类不可继承，这里包一层并能输出裁剪后的灰度图。
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource implements PlanarYUVItf {
	private final com.google.zxing.PlanarYUVLuminanceSource source;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);
		source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}

	@Override
	public Bitmap renderCroppedGreyscaleBitmap() {
		int width = getWidth(), height = getHeight();
		byte[] lum = getMatrix();
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFF000000 | (lum[i] & 0xff) * 0x00010101;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
