/*
 * Draws a vertical wheel of text items with the selected item in the middle and its neighbours
 * shrinking and fading with distance. The items come from the XML attributes min, max and unit, or
 * are given through setData. A drag adds to offset, and each time offset passes half a row the
 * list is rotated by one item, so the wheel wraps around while selectedIndex stays put. On
 * release, a ScrollTask on the Timer posts a message every 10 ms to scrollHandler, which eases
 * offset back to zero, stops the task and calls the OnSelectListener. Drawing waits for onMeasure,
 * which derives the row sizes from the view height.
 */
package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renbenix.plugin.substitute.ResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 数值滚轮选择控件
 */
public class NumberSwitchView extends View {
	private OnSelectListener listener;
	private ScrollTask scrollTask;

	private Paint paint;
	private List<String> items;
	/**
	 * Placeholders until onMeasure sets itemHeight to a quarter of the view height and
	 * halfItemHeight to half of that.
	 */
	private float itemHeight = 80f;
	private float halfItemHeight = 40f;
	private float maxAlpha = 255;
	private float minAlpha = 120;
	private int textColor = 0x333333;

	private int viewWidth;
	private int viewHeight;
	private int selectedIndex;
	private float offset = 0;
	private float lastTouchY;
	private Timer timer;
	private boolean measured = false;
	/**
	 * Zero means text sizes scale with distance from the center. A non-zero value fixes the
	 * neighbours at this size and draws the center item 20 larger.
	 */
	private float fixedTextSize = 0;

	public NumberSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read by name from the app's res-auto namespace. When min and max are both missing they
		// default to 0, which gives the single item "0" plus the unit.
		int min = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res-auto", "min", 0);
		int max = attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res-auto", "max", 0);
		String unit = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res-auto", "unit");

		TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
				ResourceIds.statusIconIds); // 拿到styleable数组
		fixedTextSize = styledAttributes.getDimension(0, 0); // 通过数组角标拿到对应属性
		styledAttributes.recycle();
		init(min, max, unit);
	}

	/**
	 * Runs on the UI thread for each ScrollTask tick and moves offset 2 toward zero. For example,
	 * 7 goes to 5, 3 and 1; below 2 it snaps to 0, the task stops and the selection is reported.
	 */
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Math.abs(offset) < 2) {
				offset = 0;
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					notifySelected();
				}
			} else {
				offset = offset - (offset / Math.abs(offset)) * 2;
			}
			invalidate();
		}
	};

	private void onTouchDown(MotionEvent event) {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	private void onTouchMove(MotionEvent event) {
		offset += (event.getY() - lastTouchY);
		Log.e("sub", "doMove:" + offset);

		// Row spacing is halfItemHeight * 2.8. Once the drag passes half a row, the list rotates
		// by one item and offset shifts back by a full row. With a 400 px view the spacing is 140,
		// so the switch happens at 70.
		if (offset > (halfItemHeight * 2.8f) / 2) {
			moveLastToStart();
			offset -= (halfItemHeight * 2.8f);
		} else if (offset < (-halfItemHeight * 2.8f) / 2) {
			moveFirstToEnd();
			offset += (halfItemHeight * 2.8f);
		}
		lastTouchY = event.getY();
		invalidate();
	}

	private void onTouchUp(MotionEvent event) {
		// A touch that ends with offset still at zero just resets offset and reports nothing.
		if (Math.abs(offset) < 0.0001) {
			offset = 0;
			return;
		}
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		scrollTask = new ScrollTask(scrollHandler);
		// The Timer thread only posts messages; every change to offset happens in scrollHandler.
		timer.schedule(scrollTask, 0, 10);
	}

	private void drawCenterItem(Canvas canvas) {
		// Scale falls from 1 at the center to 0 a quarter of the view height away. With a height
		// of 400 and an offset of 50, the scale is 1 - (50/100)^2 = 0.75, the text size is (100 -
		// 50) * 0.75 + 50 = 87.5, and the alpha is 120 + 135 * 0.75, cast to 221.
		float centerScale = computeScale(viewHeight / 4f, offset);
		paint.setTextSize(fixedTextSize != 0 ? (fixedTextSize + 20)
				: ((itemHeight - halfItemHeight) * centerScale + halfItemHeight));
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * centerScale));
		// Subtracting the mean of the font's top and bottom centers the glyphs vertically on the y
		// position.
		canvas.drawText(items.get(selectedIndex),
				(float) (viewWidth / 2d),
				(float) ((viewHeight / 2d)
						+ offset
						- (paint.getFontMetricsInt().bottom / 2.0 + paint
								.getFontMetricsInt().top / 2.0)), paint);

		for (int i = 1; selectedIndex - i >= 0; i++) {
			drawItem(canvas, i, -1);
		}

		for (int i = 1; selectedIndex + i < items.size(); i++) {
			drawItem(canvas, i, 1);
		}
	}

	/**
	 * Draws the item step rows above the selection (direction -1) or below it (direction 1).
	 * Adding offset * direction before the final multiply moves every row by the same offset as
	 * the drag, while the distance used for scaling grows or shrinks.
	 */
	private void drawItem(Canvas canvas, int step, int direction) {
		float itemOffsetY = halfItemHeight * 2.8f * step;
		itemOffsetY += (offset * direction);

		float scale = computeScale(viewHeight / 4f, itemOffsetY);
		paint.setTextSize(fixedTextSize != 0 ? fixedTextSize : ((itemHeight - halfItemHeight)
				* scale + halfItemHeight));
		paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
		canvas.drawText(
				items.get(selectedIndex + step * direction),
				(float) (viewWidth / 2d),
				(float) ((viewHeight / 2d)
						+ (itemOffsetY * direction)
						- (paint.getFontMetricsInt().bottom / 2.0 + paint
								.getFontMetricsInt().top / 2.0)), paint);
	}

	private void init(int min, int max, String unit) {
		if (unit == null) {
			unit = "";
		}
		// Created here, and created again on attach if a detach cancelled it.
		timer = new Timer();
		items = new ArrayList<String>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(textColor);
		List<String> data = new ArrayList<String>();
		for (int i = min; i <= max; i++) {
			data.add(String.valueOf(i) + unit);
		}
		setData(data);
	}

	/**
	 * 把第一个滚出可视范围
	 */
	private void moveFirstToEnd() {
		String first = items.get(0);
		items.remove(0);
		items.add(first);
	}

	/**
	 * 把最后一个移到第一行
	 */
	private void moveLastToStart() {
		String last = items.get(items.size() - 1);
		items.remove(items.size() - 1);
		items.add(0, last);
	}

	/**
	 * 计算缩放比例
	 * 
	 * @param radius
	 *            圆心Y坐标
	 * @param move
	 *            距离圆心距离
	 */
	private float computeScale(float radius, float move) {
		// Clamped so that rows beyond the radius draw at the minimum size and alpha instead of
		// with a negative scale.
		float result = (float) (1f - Math.pow(move / radius, 2));
		return result < 0 ? 0 : result;
	}

	/**
	 * 通知事件监听器
	 */
	private void notifySelected() {
		if (listener != null) {
			listener.onSelect(items.get(selectedIndex));
		}
	}

	public String getSelected() {
		return items.get(selectedIndex);
	}

	public interface OnSelectListener {
		void onSelect(String data);
	}

	class ScrollTask extends TimerTask {
		Handler hander = null;

		public ScrollTask(Handler handler) {
			hander = handler;
		}

		@Override
		public void run() {
			hander.sendMessage(hander.obtainMessage());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measured) {
			drawCenterItem(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = this.getMeasuredHeight();
		viewWidth = this.getMeasuredWidth();
		itemHeight = viewHeight / 4f;
		halfItemHeight = itemHeight / 2;
		measured = true;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timer == null) {
			timer = new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(e);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(e);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouchUp(e);
			break;
		default:
			break;
		}
		// Always consumes the event so that the view receives the rest of the gesture.
		return true;
	}

	public void setData(List<String> items) {
		this.items = items;
		// Starts at the middle index. setSelected and drag rotations keep the selection there by
		// moving the items, not the index.
		selectedIndex = items.size() / 2;
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public void setSelected(int position) {
		selectedIndex = position;
		// Rotates the list until the chosen item sits at the middle index. With five items and
		// position 4, p is -2: two moveFirstToEnd calls turn [a,b,c,d,e] into [c,d,e,a,b], and
		// selectedIndex drops from 4 to 2, still pointing at e.
		int p = items.size() / 2 - selectedIndex;
		if (p < 0) {
			for (int i = 0; i < -p; i++) {
				moveFirstToEnd();
				selectedIndex--;
			}
		} else if (p > 0) {
			for (int i = 0; i < p; i++) {
				moveLastToStart();
				selectedIndex++;
			}
		}
		invalidate();
	}

	public void setSelected(String selectedItem) {
		// Selects the first item equal to the given text; if nothing matches, the selection stays
		// as it was.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).equals(selectedItem)) {
				setSelected(i);
				break;
			}
		}
	}
}
