package com.renbenix.plugin.substitute.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机管理(竖屏)：打开/关闭相机、预览、取一帧送解码，以及取景框与对应的亮度源。
 */
public final class CameraManager {
	private static CameraManager cameraManager;

	private final Point screen = new Point();
	private Camera camera;
	private Camera.Size previewSize;
	private Rect framingRect;
	private boolean previewing;

	private CameraManager(Context context) {
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public static CameraManager getInstance() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		camera = Camera.open();
		if (camera == null) {
			throw new IOException("no camera");
		}
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		previewSize = parameters.getPreviewSize();
		// 竖屏时预览帧是横的，选像素数最接近屏幕的尺寸
		long best = Long.MAX_VALUE;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				long diff = Math.abs((long) size.width * size.height - (long) screen.x * screen.y);
				if (diff < best) {
					best = diff;
					previewSize = size;
				}
			}
		}
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览，以 what=message、arg1/arg2=帧宽高、obj=数据发给 handler。
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					if (handler != null) {
						handler.obtainMessage(message, previewSize.width, previewSize.height, data).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * 屏幕中央的正方形取景框(屏幕坐标)，边长为短边的 3/4。
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			int side = Math.min(screen.x, screen.y) * 3 / 4;
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * data 是已转成竖向的帧(width x height)，只取取景框对应的部分。
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect();
		int left = rect.left * width / screen.x;
		int top = rect.top * height / screen.y;
		int w = rect.width() * width / screen.x;
		int h = rect.height() * height / screen.y;
		return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h);
	}
}
