package com.renbenix.plugin.substitute.util;

import com.face2face.R;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;

import java.util.Arrays;
import java.util.List;

/**
 * Turns a timer's weeks string ("1,3,5,", Monday = 1 ... Sunday = 7) into day names.
 */
public class WeekdayFormatter {
    private static final int[] DAYS = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};

    public static String formatWeekdays(String weeks) {
        StringBuilder sb = new StringBuilder();
        if (weeks != null) {
            List<String> selected = Arrays.asList(weeks.split(","));
            for (int i = 1; i <= 7; i++) {
                if (selected.contains(String.valueOf(i))) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(ResourceStrings.getString(DAYS[i - 1]));
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : ResourceStrings.getString(R.string.no_repeat);
    }
}
