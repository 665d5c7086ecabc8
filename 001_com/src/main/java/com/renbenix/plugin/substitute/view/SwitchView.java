package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：getState() 为 1(关) 或 4(开)；点击只通知监听器，由监听器调用 setState 改变状态。
 */
public class SwitchView extends View {
	private static final int STATE_OFF = 1;
	private static final int STATE_ON = 4;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int state = STATE_OFF;
	private OnStateChangedListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnStateChangedListener {
		void toggleToOn();

		void toggleToOff();
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
		setClickable(listener != null);
	}

	public int getState() {
		return state;
	}

	public void setState(boolean on) {
		state = on ? STATE_ON : STATE_OFF;
		invalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (listener != null) {
			if (state == STATE_ON) {
				listener.toggleToOff();
			} else {
				listener.toggleToOn();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec), resolveSize((int) (32 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2, pad = h / 10;
		paint.setColor(state == STATE_ON ? 0xFF4CAF50 : 0xFFBDBDBD);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(state == STATE_ON ? w - r : r, r, r - pad, paint);
	}
}
