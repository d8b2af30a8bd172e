// Stand-in for NIM UIKit's TimeUtil (com.netease.nim.uikit.common.util.sys): the short time text
// shown beside a message, measured against today.
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * Today: "HH:mm"; yesterday: "昨天 HH:mm"; this year: "M月d日 HH:mm"; earlier or later years:
     * "yyyy年M月d日 HH:mm". With abbreviate the clock time is left off all but today's text.
     */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(milliseconds);
        String clock = new SimpleDateFormat("HH:mm", Locale.CHINA).format(then.getTime());
        String day;
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            day = "昨天";
        } else if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            day = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(then.getTime());
        } else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return clock;
        } else {
            day = new SimpleDateFormat("M月d日", Locale.CHINA).format(then.getTime());
        }
        return abbreviate ? day : day + " " + clock;
    }
}
