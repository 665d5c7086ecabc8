package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 支付密码输入框：一排方格，每输入一位在格内画一个圆点，输满后回调 OnTextFinishListener。
 */
public class PayPwdEditText extends EditText {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pwdLength = 6;
	private float gap;
	private int lineColor;
	private int pwdColor = 0xFF000000;
	private float pwdSize = 20;
	private Drawable boxDrawable;
	private OnTextFinishListener onTextFinishListener;

	public interface OnTextFinishListener {
		void onTextFinish(String text);
	}

	public PayPwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCursorVisible(false);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				invalidate();
				if (s.length() == pwdLength && onTextFinishListener != null) {
					onTextFinishListener.onTextFinish(s.toString());
				}
			}
		});
	}

	/**
	 * @param bgColor   整体背景色
	 * @param pwdLength 密码位数
	 * @param gap       方格间距(px)
	 * @param lineColor 方格边框颜色资源
	 * @param pwdColor  圆点颜色资源
	 * @param pwdSize   圆点直径(px)
	 * @param boxBg     方格背景 drawable 资源
	 */
	public void initStyle(int bgColor, int pwdLength, float gap, int lineColor, int pwdColor, int pwdSize, int boxBg) {
		this.pwdLength = pwdLength;
		this.gap = gap;
		this.lineColor = getResources().getColor(lineColor);
		this.pwdColor = getResources().getColor(pwdColor);
		this.pwdSize = pwdSize;
		boxDrawable = getResources().getDrawable(boxBg);
		setBackgroundColor(bgColor);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(pwdLength) });
		invalidate();
	}

	public void setOnTextFinishListener(OnTextFinishListener listener) {
		onTextFinishListener = listener;
	}

	public void clearText() {
		setText("");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float boxWidth = (getWidth() - gap * (pwdLength - 1)) / pwdLength;
		float height = getHeight();
		int filled = getText().length();
		for (int i = 0; i < pwdLength; i++) {
			float left = i * (boxWidth + gap);
			if (boxDrawable != null) {
				boxDrawable.setBounds((int) left, 0, (int) (left + boxWidth), (int) height);
				boxDrawable.draw(canvas);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(lineColor);
			canvas.drawRect(left, 0, left + boxWidth - 1, height - 1, paint);
			if (i < filled) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(pwdColor);
				canvas.drawCircle(left + boxWidth / 2, height / 2, pwdSize / 2, paint);
			}
		}
	}
}
