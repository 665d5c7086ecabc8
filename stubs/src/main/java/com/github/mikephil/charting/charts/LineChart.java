package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/**
 * Stand-in for MPAndroidChart's LineChart: a View drawing each data set as a polyline with its
 * point icons, the axes with their labels, and the marker at the touched entry. It never zooms.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private MarkerView marker;
    private Entry highlighted;
    private int highlightedSet;
    private String noDataText = "No chart data available.";
    private float left, top, right, bottom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Scaling is never done by this stand-in. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public LineData getLineData() {
        return data;
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /** Recomputes the axis ranges from the data. */
    public void notifyDataSetChanged() {
        if (isEmpty()) return;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);
    }

    private boolean isEmpty() {
        if (data == null) return true;
        for (LineDataSet set : data.getDataSets()) {
            if (!set.getValues().isEmpty()) return false;
        }
        return true;
    }

    private float px(float x) {
        return left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(Color.DKGRAY);
        if (isEmpty()) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float text = paint.getTextSize(), pad = 4 * density;
        left = pad + (axisLeft.isEnabled() ? labelWidth(axisLeft) + pad : 0);
        right = getWidth() - pad - (axisRight.isEnabled() ? labelWidth(axisRight) + pad : 0);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        top = pad + text / 2 + (xAxis.isEnabled() && !xBottom ? text + pad : 0);
        bottom = getHeight() - pad - text / 2 - (xAxis.isEnabled() && xBottom ? text + pad : 0);

        paint.setStrokeWidth(density);
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            float labelY = xBottom ? bottom + pad + text : top - pad;
            for (float v : xAxis.getLabelValues()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), px(v), labelY, paint);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(px(v), top, px(v), bottom, paint);
                }
            }
        }
        drawYAxis(canvas, axisLeft, Paint.Align.RIGHT, left - pad);
        drawYAxis(canvas, axisRight, Paint.Align.LEFT, right + pad);

        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getValues()) {
                if (path.isEmpty()) path.moveTo(px(e.getX()), py(e.getY()));
                else path.lineTo(px(e.getX()), py(e.getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getValues()) {
                float x = px(e.getX()), y = py(e.getY());
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, 4 * density, paint);
                Drawable icon = e.getIcon();
                if (set.isDrawIconsEnabled() && icon != null) {
                    int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
                    icon.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
                    icon.draw(canvas);
                }
                if (set.isDrawValuesEnabled()) canvas.drawText(Utils.formatNumber(e.getY(), 1, true), x, y - pad, paint);
            }
        }
        if (marker != null && highlighted != null) {
            marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY(), highlightedSet));
            marker.draw(canvas, px(highlighted.getX()), py(highlighted.getY()));
        }
    }

    private float labelWidth(AxisBase axis) {
        float w = 0;
        for (float v : axis.getLabelValues()) w = Math.max(w, paint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        return w;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, Paint.Align align, float x) {
        if (!axis.isEnabled()) return;
        paint.setTextAlign(align);
        for (float v : axis.getLabelValues()) {
            float y = py(v);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v, axis), x, y + paint.getTextSize() / 3, paint);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
        }
    }

    /** Highlights the entry nearest to the touch among the data sets that allow it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty() || right <= left) return false;
        float best = Float.MAX_VALUE;
        highlighted = null;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            LineDataSet set = data.getDataSets().get(i);
            if (!set.isHighlightEnabled()) continue;
            for (Entry e : set.getValues()) {
                float d = Math.abs(px(e.getX()) - event.getX()) + Math.abs(py(e.getY()) - event.getY());
                if (d < best) {
                    best = d;
                    highlighted = e;
                    highlightedSet = i;
                }
            }
        }
        invalidate();
        return true;
    }
}
