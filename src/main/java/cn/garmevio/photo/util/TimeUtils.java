/*
 * Formats Unix timestamps as short date strings in the device's default time zone and checks
 * whether a millisecond time falls on today; also exposes second-based duration constants.
 */
package cn.garmevio.photo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TimeUtils {

    private static final String TAG = TimeUtils.class.getSimpleName();

    /**
     * Durations in seconds: HOUR is 3600, DAY 86400, WEEK 604800, MONTH 2592000 as 30 days and
     * YEAR 31536000 as 365 days. They are not final, so any code can reassign them.
     */
    public static int SECOND = 1;
    public static int MINUTE = SECOND * 60;
    public static int HOUR = MINUTE * 60;
    public static int DAY = HOUR * 24;
    public static int WEEK = DAY * 7;
    public static int MONTH = DAY * 30;
    public static int YEAR = DAY * 365;


    /**
     * time is in seconds; a time on today's date returns HH:mm, one from this year MM-dd, and
     * anything else yyyy-MM-dd. Multiplying by 1000L keeps the millisecond value from overflowing
     * int, as 2147483647 seconds times 1000 exceeds int range.
     */
    public static String formatRelativeTime(int time) {
        long timestamp = System.currentTimeMillis() / 1000;
        Date date = new Date(timestamp * 1000);
        Date createDate = new Date(time * 1000L);

        SimpleDateFormat currentYearSDF = new SimpleDateFormat("yyyy");
        String currentYear = currentYearSDF.format(date).trim();
        String detailYear = currentYearSDF.format(createDate).trim();

        SimpleDateFormat currentDateSDF = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = currentDateSDF.format(date).trim();
        String createFullDate = currentDateSDF.format(createDate).trim();

        SimpleDateFormat mmDdSDF = new SimpleDateFormat("MM-dd");
        String createMMDD = mmDdSDF.format(createDate);

        SimpleDateFormat minsSDF = new SimpleDateFormat("HH:mm");
        String createHMS = minsSDF.format(createDate);

        //今天内
        if (currentDate.equals(createFullDate)) {
            return createHMS;
        }

        //非今天
        if (currentYear.equals(detailYear)) {
            return createMMDD;
        } else {
            return createFullDate;
        }
    }


    public static String formatDate(int time) {

        Date date = new Date(time * 1000L);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(date).trim();
    }


    /**
     * Unlike the other methods, time is in milliseconds; it is compared with now as yyyy-MM-dd
     * text.
     */
    public static boolean isSameDay(long time) {
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);
        Date createDate = new Date(time);
        SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = dateSDF.format(date).trim();
        String createDataStr = dateSDF.format(createDate).trim();

        if (todayStr.equals(createDataStr)) {
            return true;
        }
        return false;
    }
}
