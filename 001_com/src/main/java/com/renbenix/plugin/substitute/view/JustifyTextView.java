/*
 * Draws the view's text by hand in onDraw and uses the TextView's own layout only for line breaks.
 * Each line except the last is stretched to the view's measured width by sharing the leftover
 * pixels equally between its characters. A line ending in a newline is drawn plain at the left
 * edge. onDraw sets the shared fields measuredWidth and baselineY before it calls
 * drawJustifiedLine, which reads them, so that helper gives correct output only inside a draw
 * pass.
 */
package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class JustifyTextView extends TextView
{
	/**
	 * Y coordinate of the current row's baseline; onDraw advances it one line pitch per row and
	 * drawJustifiedLine draws at it.
	 */
	private int baselineY;

	private int  measuredWidth;

	public JustifyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);

	}

	/**
	 * Draws one character at a time, adding the same gap after each. If the line opens with the
	 * two-space indent, that indent is drawn first and cut off. A leading pair of full-width
	 * spaces is then drawn as one block. lineWidth is the width of the whole row, indent included.
	 */
	private void drawJustifiedLine(Canvas c, int startPosition,
			String line, float lineWidth)
	{
		boolean isHan = false;
		float posX = 0;
		if (startsWithIndent(startPosition, line))
		{
			c.drawText(INDENT, 0, baselineY, getPaint());
			posX += StaticLayout.getDesiredWidth(INDENT, getPaint());
			line = line.substring(INDENT.length());
		}

		int countOfSplitedText = line.length() - 1;

		// keep a leading pair of full-width spaces together
		if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') {
			isHan = true;
			String preHanChar = line.substring(0, 2);
			float hanWidth = StaticLayout.getDesiredWidth(preHanChar, getPaint());
			c.drawText(preHanChar, posX, baselineY, getPaint());
			posX += hanWidth;
		}

		// For example, a 300 px view, a 240 px row and 7 characters left after the indent give 60
		// / 6 = 10 px added after each character.
		float interval = (measuredWidth - lineWidth) / countOfSplitedText;

		// Starts at index 2 when the full-width pair has already been drawn as a block.
		for (int idx = isHan ? 2 : 0; idx < line.length(); idx++)
		{
			String character = String.valueOf(line.charAt(idx));

			float characterWidth = StaticLayout
					.getDesiredWidth(character, getPaint());

			c.drawText(character, posX, baselineY, getPaint());

			posX += characterWidth + interval;
		}
	}

	private boolean startsWithIndent(int start, String line)
	{
		// Needs more than three characters, so something is still left to spread once the indent
		// is removed.
		return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ' ;
	}

	private boolean shouldJustify(String text)
	{
		// A row ending in '\n' closes a paragraph, so it keeps its natural spacing instead of
		// being stretched.
		return text != null && text.length() != 0
				&& text.charAt(text.length() - 1) != '\n';
	}

	private final static String INDENT = "  ";

	@Override
	protected void onDraw(Canvas canvas)
	{
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
		measuredWidth = getMeasuredWidth();

		String text = getText().toString();

		// first line y-axis coordinates
		baselineY = 0;

		// The first baseline sits one text size below the top of the view.
		baselineY += getTextSize();

		Layout layout = getLayout();
		if (layout == null)
			return;

		Paint.FontMetrics fm = paint.getFontMetrics();

		// Line pitch is the font height scaled by the layout's spacing. For example, ceil(descent
		// - ascent) = 40 with multiplier 1.2 and add 0 gives 48 px per row.
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout
				.getSpacingAdd());

		for (int row = 0; row < layout.getLineCount(); row++)
		{
			int rowStartPosition = layout.getLineStart(row);
			int rowEndPosition = layout.getLineEnd(row);

			float pixelsOfLine = StaticLayout.getDesiredWidth(text,
					rowStartPosition, rowEndPosition, getPaint());

			String line = text.substring(rowStartPosition, rowEndPosition);

			// The last row of the layout is always drawn unstretched.
			if (row < layout.getLineCount() - 1)
			{
				if (shouldJustify(line))
				{
					drawJustifiedLine(canvas, rowStartPosition, line,
							pixelsOfLine);
				} else
				{
					canvas.drawText(line, 0, baselineY, paint);
				}
			} else
			{
				canvas.drawText(line, 0, baselineY, paint);
			}
			baselineY += textHeight;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

}
