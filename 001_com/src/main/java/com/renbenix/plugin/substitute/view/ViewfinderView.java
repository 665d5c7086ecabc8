package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.renbenix.plugin.substitute.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码取景框：取景框外加半透明遮罩，框内画扫描线和解码时找到的可能特征点。
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 80L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private int laserY;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth(), height = getHeight();
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		paint.setColor(0xFF00FF00);
		int corner = frame.width() / 10, line = 6;
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + line, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + line, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + line, paint);
		canvas.drawRect(frame.right - line, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - line, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + line, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - line, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - line, frame.bottom - corner, frame.right, frame.bottom, paint);

		laserY = laserY < frame.top || laserY > frame.bottom - 4 ? frame.top : laserY + 5;
		canvas.drawRect(frame.left + line, laserY, frame.right - line, laserY + 2, paint);

		List<ResultPoint> points;
		synchronized (this) {
			points = possibleResultPoints;
			possibleResultPoints = new ArrayList<ResultPoint>();
		}
		paint.setColor(0xC0FFFF00);
		for (ResultPoint point : points) {
			canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
		}
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void drawViewfinder() {
		invalidate();
	}

	public synchronized void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}
}
