package com.renbenix.wdmj.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.face2face.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BaseEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the health sign LineChart: axes, the reading series and the threshold reference row.
 */
public class MpLineChartUtil {

    public void initGeneral(LineChart chart) {
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.setNoDataText("暂无数据");
    }

    public void initXAxis(XAxis xAxis, List<String> labels) {
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(labels.size());
    }

    public void initYAxis(YAxis yAxis, float min, float max, float step) {
        yAxis.setAxisMinimum(min);
        yAxis.setAxisMaximum(max);
        yAxis.setGranularity(step);
    }

    public static void setValueFormatter(XAxis xAxis, IAxisValueFormatter formatter) {
        xAxis.setValueFormatter(formatter);
    }

    /** Point icon: low below min, high above max, normal between. */
    public Drawable getDrawable(Context ctx, double value, double min, double max) {
        int id = value < min ? R.drawable.ic_chart_low : value > max ? R.drawable.ic_chart_high : R.drawable.ic_chart_normol;
        return ctx.getResources().getDrawable(id);
    }

    /** Replaces the chart data with one series. */
    public void setData(LineChart chart, String label, int color, ArrayList<BaseEntry> entries, int lineWidth) {
        chart.setData(new LineData(createSet(label, color, entries, lineWidth)));
    }

    public void addData(LineChart chart, String label, int color, ArrayList<BaseEntry> entries, int lineWidth) {
        chart.getLineData().addDataSet(createSet(label, color, entries, lineWidth));
        chart.notifyDataSetChanged();
    }

    /** Reference row: dashed, no marker on touch. */
    public void addData2(LineChart chart, String label, int color, ArrayList<BaseEntry> entries, int lineWidth) {
        LineDataSet set = createSet(label, color, entries, lineWidth);
        set.enableDashedLine(10f, 10f, 0f);
        set.setHighlightEnabled(false);
        chart.getLineData().addDataSet(set);
        chart.notifyDataSetChanged();
    }

    private LineDataSet createSet(String label, int color, ArrayList<BaseEntry> entries, int lineWidth) {
        List<Entry> values = new ArrayList<>();
        for (BaseEntry e : entries) {
            values.add((Entry) e);
        }
        LineDataSet set = new LineDataSet(values, label);
        set.setColor(color);
        set.setLineWidth(lineWidth);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setDrawIcons(true);
        return set;
    }
}
