package com.renbenix.wdmj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renbenix.wdmj.entity.BookingRecordBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month as a 7-column grid (weeks start on Sunday); days with an appointment are marked.
 */
public class CalendarAdapter extends BaseAdapter {
    private final Context context;
    private final List<BookingRecordBean.AppointRecordListBean> records;
    /** "" for the cells before the 1st, else the day number. */
    private final List<String> days = new ArrayList<>();
    /** yyyy-MM- of the shown month. */
    private String monthPrefix = "";

    public CalendarAdapter(Context context, List<BookingRecordBean.AppointRecordListBean> records) {
        this.context = context;
        this.records = records;
    }

    /** year and month as plain numbers, e.g. "2024" and "3". */
    public void setCurrentYearAndMounth(String year, String month) {
        int m = Integer.parseInt(month);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(year), m - 1, 1);
        days.clear();
        for (int i = Calendar.SUNDAY; i < c.get(Calendar.DAY_OF_WEEK); i++) {
            days.add("");
        }
        for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add(String.valueOf(d));
        }
        monthPrefix = year + (m < 10 ? "-0" : "-") + m + "-";
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 16, 0, 16);
        String day = days.get(position);
        tv.setText(day);
        tv.setBackgroundColor(isBooked(day) ? 0xFF81D4FA : Color.TRANSPARENT);
        return tv;
    }

    /** Appointment dates start with yyyy-MM-dd. */
    private boolean isBooked(String day) {
        if (day.isEmpty()) {
            return false;
        }
        String date = monthPrefix + (day.length() == 1 ? "0" + day : day);
        for (BookingRecordBean.AppointRecordListBean record : records) {
            if (record.getAppointDate() != null && record.getAppointDate().startsWith(date)) {
                return true;
            }
        }
        return false;
    }
}
