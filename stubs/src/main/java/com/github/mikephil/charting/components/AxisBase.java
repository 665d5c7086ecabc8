package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

/** Stand-in for MPAndroidChart's AxisBase: range, label spacing, grid lines and label formatter. */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private float axisMinimum, axisMaximum, granularity = 1f;
    private boolean customMin, customMax, drawGridLines = true;
    private int labelCount = 6;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set, or one printing the value with as many decimals as the granularity needs. */
    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            return new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return Utils.formatNumber(value, granularity >= 1f ? 0 : 1, true);
                }
            };
        }
        return valueFormatter;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        labelCount = Math.max(2, count);
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Sets the range from the data unless a bound was set; an empty span is widened by one. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMin) axisMinimum = dataMin;
        if (!customMax) axisMaximum = dataMax;
        if (axisMaximum <= axisMinimum) axisMaximum = axisMinimum + 1f;
    }

    /** Label positions: at most labelCount, spaced by a whole multiple of the granularity. */
    public float[] getLabelValues() {
        float range = axisMaximum - axisMinimum;
        float step = granularity > 0 ? granularity : range / (labelCount - 1);
        if (range / step > labelCount - 1) step = (float) Math.ceil(range / (labelCount - 1) / step) * step;
        int n = (int) Math.floor(range / step + 1e-4) + 1;
        float[] values = new float[n];
        for (int i = 0; i < n; i++) values[i] = axisMinimum + i * step;
        return values;
    }
}
