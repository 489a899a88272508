/*
 * Turns timestamps into relative "time ago" strings built from string resources, or into formatted
 * dates. getTimeAgo and getTimeAgoWithSeconds take Unix seconds as text, and getTimeAgoFromDate
 * takes text in the Date.toString layout. The two format methods render seconds as local dates,
 * and the last two methods return the current local time as a number.
 */
package com.dorrevio.itembank.util;

import com.dorrevio.itembank.ItemBank;
import com.dorrevio.itembank.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * Returns null when the text does not parse or is null. Long.parseLong throws on both, and the
     * catch below returns null.
     */
    public static String getTimeAgo(String string) {
        try {
            long timestamp = Long.parseLong(string);

            if (string == null) {
                return null;
            }
            if (string.equals("")) {
                return null;
            }

            long now = System.currentTimeMillis() / 1000;
            long time = now - timestamp;
            // 一年按12个31天的月计算
            if (time > 12 * 31 * 24 * 3600) {
                // Example: a timestamp 100 days old gives time 8,640,000 s, which is above
                // 2,678,400 (31 days) but not above 32,140,800 (372 days). That gives
                // 8,640,000/31/24/3600 = 3 with months_before.
                return time / 12 / 31 / 24 / 3600 + ItemBank.getContext().getString(R.string.years_before);
            } else if (time > 31 * 24 * 3600) {
                return time / 31 / 24 / 3600 + ItemBank.getContext().getString(R.string.months_before);
            } else if (time > 24 * 3600) {
                return time / 24 / 3600 + ItemBank.getContext().getString(R.string.days_before);
            } else if (time > 3600) {
                return time / 3600 + ItemBank.getContext().getString(R.string.hours_before);
            } else if (time > 60) {
                return time / 60 + ItemBank.getContext().getString(R.string.minutes_before);
            } else {
                // A difference of 60 seconds or less, and any timestamp in the future, gives the
                // just_now text.
                return ItemBank.getContext().getString(R.string.just_now);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String getTimeAgoFromDate(String string) {
        Date curDate = new Date();

        // Locale.US so English day and month names parse whatever the device locale is.
        SimpleDateFormat dateTextFormat = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        String ret = null;
        try {
            Date parsedDate = dateTextFormat.parse(string);

            SimpleDateFormat secondsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTime = secondsFormat.format(parsedDate); // 刚才的日期
            // Formatting and reparsing drops the milliseconds, so startDate is the parsed instant
            // truncated to the second.
            Date startDate = secondsFormat.parse(startTime);

            Calendar now = Calendar.getInstance();
            long diffMillis = now.getTimeInMillis() - startDate.getTime();
            // Example: a 90-minute difference is 5,400 s, which is not under 60, and then 90
            // minutes, which is not under 60, so it falls to 1 hour with hours_before. A zero,
            // future or three-day-plus difference reaches the date branch.
            if (diffMillis / 1000 > 0 && diffMillis / 1000 < 60) {
                ret = ((diffMillis / 1000) + ItemBank.getContext().getString(R.string.seconds_before));
            } else if (diffMillis / 1000 / 60 > 0 && diffMillis / 1000 / 60 < 60) {
                ret = ((diffMillis / 1000 / 60) + ItemBank.getContext().getString(R.string.minutes_before));
            } else if (diffMillis / 1000 / 3600 > 0 && diffMillis / 1000 / 3600 < 24) {
                ret = ((diffMillis / 1000 / 3600) + ItemBank.getContext().getString(R.string.hours_before));
            } else if (diffMillis / 1000 / 3600 / 24 > 0 && diffMillis / 1000 / 3600 / 24 < 3) {
                ret = ((diffMillis / 1000 / 3600 / 24) + ItemBank.getContext().getString(R.string.days_before));
            } else {
                curDate = startDate;
                SimpleDateFormat yearTime = new SimpleDateFormat("yyyy-MM-dd");
                ret = yearTime.format(curDate).toString();
            }
        } catch (ParseException e) {
            // When parsing fails, ret stays null, and null is returned.
            e.printStackTrace();
        }

        return ret;
    }

    public static String getTimeAgoWithSeconds(String string) {

        String ret = "";
        Calendar now = Calendar.getInstance();
        long diffSeconds = (now.getTimeInMillis() - Long.parseLong(string) * 1000) / 1000;
        // Only an exact zero gives just_now. A future timestamp gives a negative difference, which
        // passes no later test and is shown as a date.
        if (diffSeconds == 0) {
            ret = (ItemBank.getContext().getString(R.string.just_now));
        } else if (diffSeconds > 0 && diffSeconds < 60) {
            ret = (diffSeconds + ItemBank.getContext().getString(R.string.seconds_before));
        } else if (diffSeconds / 60 > 0 && diffSeconds / 60 < 60) {
            ret = (diffSeconds / 60 + ItemBank.getContext().getString(R.string.minutes_before));
        } else if (diffSeconds / 3600 > 0 && diffSeconds / 3600 < 24) {
            ret = (diffSeconds / 3600 + ItemBank.getContext().getString(R.string.hours_before));
        } else if (diffSeconds / 86400 > 0 && diffSeconds / 86400 < 3) {
            ret = (diffSeconds / 86400 + ItemBank.getContext().getString(R.string.days_before));
        } else {
            now.setTimeInMillis(Long.parseLong(string) * 1000);
            SimpleDateFormat yearTime = new SimpleDateFormat("yyyy-MM-dd");
            ret = yearTime.format(now.getTime()).toString();
        }

        return ret;
    }

    public static String formatDateTime(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The text is parsed as an int, so values beyond the int range throw NumberFormatException
        // to the caller. The 1000L multiply is done in long.
        String result = dateFormat.format(new Date(Long.valueOf(Integer.parseInt(date)) * 1000L));

        return result;
    }

    public static String formatDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String result = dateFormat.format(new Date(Long.valueOf(Integer.parseInt(date)) * 1000L));

        return result;
    }

    public static long getCurrentDateTimeNumber() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

        // yyyyMMddHHmm has twelve digits, which fit in a long but not in an int.
        return Long.parseLong(dateFormat.format(date));
    }

    public static int getCurrentDateNumber() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        // yyyyMMdd has eight digits, which fit in an int.
        return Integer.parseInt(dateFormat.format(date));
    }
}
