/*
 * Formats how long ago a timestamp was, measured against the server time in Constants.SERVER_DATE,
 * as one phrase in the largest whole unit. getDate parses both strings and passes their
 * millisecond difference to toDuration, which scans the units from years down to seconds.
 */
package com.belteria.online.radio.pro.utils;

import com.belteria.online.radio.pro.Constants;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimeAgo {
    /**
     * The units run longest first, with a month counted as 30 days and a year as 365. The word
     * list in toDuration is indexed by the same i, so both lists must keep this order.
     */
    public static final List<Long> times = Arrays.asList(
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1) );

    public static String toDuration(long duration) {
        StringBuffer res = new StringBuffer();
        for(int i=0;i< times.size(); i++) {
            Long current = times.get(i);
            // This is integer division. For example, 90,000,000 ms (25 h) gives 0 for years and
            // months and 1 for days, so the loop stops at the day entry and drops the extra hour.
            long temp = duration/current;
            if(temp>0) {
                List<String> areas = Arrays.asList(
                        JsonUtils.choosePluralMerge(temp, "год", "года", "лет"),
                        JsonUtils.choosePluralMerge(temp, "мес.", "мес.", "мес."),
                        JsonUtils.choosePluralMerge(temp, "день", "дня", "дней"),
                        JsonUtils.choosePluralMerge(temp, "час", "часа", "часов"),
                        JsonUtils.choosePluralMerge(temp, "мин.", "мин.", "мин."),
                        JsonUtils.choosePluralMerge(temp, "сек.", "сек.", "сек."));
                res.append(" ").append( areas.get(i)).append( " " + "назад" );
                break;
            }
        }
        // A duration under one second, zero or negative leaves res empty and falls back to the
        // just-now text. A non-empty result starts with a space.
        if("".equals(res.toString()))
            return "только что";
        else
            return res.toString();
    }

    public static String getDate(String date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // Both strings must match the pattern, or Joda throws IllegalArgumentException; they are
        // parsed in the default time zone.
        DateTime dateMsg = formatter.parseDateTime(date);
        DateTime currentDate = formatter.parseDateTime(Constants.SERVER_DATE);
        long startTime = dateMsg.getMillis();
        long endTime = currentDate.getMillis();
        return toDuration(TimeUnit.MILLISECONDS.toMillis((endTime - startTime)));
    }
}
