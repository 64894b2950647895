/*
 * Converts between date-time strings, Date objects, millisecond and second counts, and display
 * strings chosen by numbered format codes. Incoming strings go through parseDate, which tries a
 * fixed list of patterns and shifts values ending in Z by eight hours; parseMillis and the string
 * formatters build on it. Each call creates its own SimpleDateFormat in the default time zone, so
 * no formatter state is shared between calls. When no pattern accepts a string, parseDate returns
 * null and parseMillis returns 0, and the string formatters catch the resulting exception and
 * return the empty string.
 */
package com.dorvizo.casamiel.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 类功能：日期格式形式
 */

public class DateUtils {

    /**
     * 格式化日期 2：yyyy-MM-dd HH:mm:ss||0：yyyy-MM-dd HH:mm||1：yyyy-MM-dd||2：yyyy-MM-dd HH:mm:ss||3:MM月dd日
     * 默认 HH:mm
     *
     * @param date
     * @param style
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, int style) {
        // Style codes outside 0 to 3 fall to HH:mm, which formatTimeRange uses by passing 4.
        SimpleDateFormat sdf = null;
        if (0 == style) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if (1 == style) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        } else if (2 == style) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else if (3 == style) {
            sdf = new SimpleDateFormat("MM月dd日");
        } else {
            sdf = new SimpleDateFormat("HH:mm");
        }
        return sdf.format(date);
    }

    /**
     * 将日期时间字符串转换成毫秒
     *
     * @param time
     * @return
     */
    public static long parseMillis(String time) {
        // Unparsable input yields 0 instead of an exception. time must not be null, because
        // parseDate calls replace on it.
        Date date = parseDate(time);
        if (date != null) {
            return toMillis(date);
        }
        return 0;
    }

    /**
     * 将日期转换成毫秒
     *
     * @return
     */
    public static long toMillis(Date date) {
        return date.getTime();
    }

    /**
     * 将日期时间字符串格式化为 yyyy-MM-dd HH:mm:ss，无法解析则返回空字符串
     *
     * @param dateTime
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatStandard(String dateTime) {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        try {
            // A null result from parseDate makes format throw, and the empty catch turns that into
            // the empty string.
            result = formater.format(parseDate(dateTime));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 将毫秒转换成时分秒的形式 格式化日期时间 2：yyyy-MM-dd HH:mm:ss||0：yyyy年MM月dd日 HH:mm:ss||1：yyyy年MM月dd日
     *
     * @param ms
     * @return
     */
    public static String formatMillis(long ms, int type) {
        // ms is epoch milliseconds, shown in the default time zone. Type 0 and type 1 use Chinese
        // year, month and day labels, and every other value uses the dashed form.
        SimpleDateFormat sdf;
        if (type == 0) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        } else if (type == 1) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return sdf.format(new Date(ms));
    }


    /**
     * 格式化日期时间 2：yyyy-MM-dd HH:mm:ss||0：yyyy年MM月dd日 HH:mm:ss||1：yyyy年MM月dd日
     *
     * @param s
     * @return
     */
    public static String formatSeconds(long s, int type) {
        SimpleDateFormat sdf;
        if (type == 0) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        } else if (type == 1) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        // Uses the same codes as formatMillis, but the value is in seconds and passes through
        // secondsToDate first.
        return sdf.format(secondsToDate(s));
    }

    /**
     * 将秒转换为日期
     *
     * @param s
     * @return
     */
    public static Date secondsToDate(long s) {
        // Multiplies by 1000, so 90 seconds becomes 90000 milliseconds after the epoch.
        return new Date(s * 1000);
    }

    /**
     * 将格式化的日期字符串转换成Date对象，有固定的几种格式
     *
     * @param time
     * @return Date如果时间字符串不规范则返回null
     */
    public static Date parseDate(String time) {
        String[] formats = {"yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm",
                "yyyy-MM-dd",
                "yyyy年MM月dd日 HH时mm分ss秒",
                "yyyy年MM月dd日 HH时mm分",
                "yyyy年MM月dd日"};
        // T becomes a space and Z is dropped so that ISO-style strings fit the dashed patterns.
        String normalized = time.replace("T", " ");
        normalized = normalized.replace("Z", "");
        // 按一定的格式去解析时间字符串
        Date temp = null;
        int pos = 0;
        // Patterns are tried from longest to shortest, and the first one that parses wins. This
        // matters because the shorter patterns would parse only a prefix and lose the seconds or
        // the time.
        while (temp == null && pos < formats.length) {
            try {
                temp = new SimpleDateFormat(formats[pos]).parse(normalized);
            } catch (ParseException ex2) {
            }
            pos++;
        }
        // Input ending in Z is parsed as local time, so eight hours are added afterwards: 02:00 Z
        // becomes 10:00. The original string is checked here because Z has already been removed
        // from the normalized copy.
        if (temp != null && time.endsWith("Z")) {
            Calendar originalRequestTime = Calendar.getInstance();
            originalRequestTime.setTime(temp);
            originalRequestTime.add(Calendar.HOUR_OF_DAY, 8); // UTC 时间换算到北京时间 +8
            temp = originalRequestTime.getTime();
        }

        return temp;
    }

    /**
     * 格式化已存在的日期时间字符串 0:yyyy/MM/dd | 1:HH:mm | 2:yyyy/MM/dd HH:mm | 3:M月d日 HH:mm | 4:yyyy年MM月 | 5:MM-dd HH:mm|6：yyyy-MM-dd
     * 7:yyyy-MM-dd HH:mm || 8:MM月dd日 || 9:yyyy/MM/dd HH:mm:ss || 10:yyyy年MM月dd日 HH:mm || 11 M.d || 12 yyyy.MM.dd HH:mm || 14 MM-dd 默认 yyyy.MM.dd
     *
     * @param dateTime
     * @param format
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String dateTime, int format) {
        // Codes without a branch, such as 13 or anything above 14, fall to yyyy.MM.dd. Any parse
        // failure leaves the empty string.
        String result = "";
        SimpleDateFormat formater = null;
        if (0 == format) {
            formater = new SimpleDateFormat("yyyy/MM/dd");
        } else if (1 == format) {
            formater = new SimpleDateFormat("HH:mm");
        } else if (2 == format) {
            formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        } else if (3 == format) {
            formater = new SimpleDateFormat("M月d日 HH:mm");
        } else if (4 == format) {
            formater = new SimpleDateFormat("yyyy年MM月");
        } else if (5 == format) {
            formater = new SimpleDateFormat("MM-dd HH:mm");
        } else if (6 == format) {
            formater = new SimpleDateFormat("yyyy-MM-dd");
        } else if (7 == format) {
            formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if (8 == format) {
            formater = new SimpleDateFormat("MM月dd日");
        } else if (9 == format) {
            formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        } else if (10 == format) {
            formater = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        } else if (11 == format) {
            formater = new SimpleDateFormat("M.d");
        } else if (12 == format) {
            formater = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        } else if (14 == format) {
            formater = new SimpleDateFormat("MM-dd");
        } else {
            formater = new SimpleDateFormat("yyyy.MM.dd");
        }
        try {
            result = formater.format(parseDate(dateTime));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 格式化当前时间字符串 0:yyyy-MM-dd HH:mm | 1:yyyy-MM-dd
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatNow(int format) {
        SimpleDateFormat formater = null;
        String dateTime = "";
        // Formats the current moment. Codes other than 0 and 1 give the full form with seconds.
        if (0 == format) {
            formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if (1 == format) {
            formater = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        dateTime = formater.format(new Date());
        return dateTime;
    }

    /**
     * 返回基于 "时间" 几个月后的时间字符串 格式： 0:yyyy-MM-dd HH:mm | 1:yyyy-MM-dd
     *
     * @param format 时间格式
     * @param months 月份间隔
     * @return
     */
    public static String formatAfterMonths(Date date, int months, int format) {
        // Calendar adds the months and clamps the day to the last day of a shorter month. format
        // uses the codes of formatDate(Date, int).
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, months);
        return formatDate(cal.getTime(), format);
    }

    /**
     * 返回基于 "时间" 几个月后的时间字符串 格式： 0:yyyy-MM-dd HH:mm | 1:yyyy-MM-dd
     *
     * @param dateTime 基准时间 无法解析则以当前时间为准
     * @param months   月份间隔
     * @param format   时间格式
     * @return
     */
    public static String formatAfterMonths(String dateTime, int months, int format) {
        Calendar cal = Calendar.getInstance();
        // parseDate is called twice. An unparsable string falls back to the current time instead
        // of failing.
        Date baseDate = parseDate(dateTime) == null ? new Date() : parseDate(dateTime);
        cal.setTime(baseDate);
        cal.add(Calendar.MONTH, months);
        return formatDate(cal.getTime(), format);
    }

    /**
     * 根据标准日期时间格式返回星期
     *
     * @param dateTime
     * @return
     */
    public static String weekdayOf(String dateTime) {
        // Returns the empty string for an unparsable string, because weekday checks for null.
        return weekday(parseDate(dateTime));
    }

    /**
     * 获取星期
     *
     * @param date
     * @return
     */
    public static String weekday(Date date) {
        if (date == null) {
            return "";
        }
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the array
        // index: Sunday gives 0 and 周日, Saturday gives 6 and 周六.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * 标准日期时间字符串，格式化为 MM月dd日 HH:mm-HH:mm
     *
     * @param dateTime
     * @return
     */
    public static String formatTimeRange(String dateTime) {
        String ret = "";
        try {
            // Combines the day label (code 8), the start time (code 1) and an end time one hour
            // later. A value at 09:30 gives the day, then 09:30-10:30. The end time uses
            // formatDate(Date, 4), which falls to HH:mm. An unparsable string makes setTime throw,
            // which leaves the empty string.
            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(parseDate(dateTime));
            timeCal.add(Calendar.HOUR_OF_DAY, 1);
            ret = String.format("%s %s-%s", formatDate(dateTime, 8), formatDate(dateTime, 1), formatDate(timeCal.getTime(), 4));
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * 获取从现在某一时间到指定标准日期格式间的小时数 （例：距离10点半还有3小时4分钟）
     *
     * @param dateTime 标准日期时间字符串
     * @return 小时（小数）
     */
    public static float hoursUntil(String dateTime) {
        long targetMillis = parseMillis(dateTime);
        long currentMillis = System.currentTimeMillis();
        // Only future times count: a time 90 minutes ahead returns 1.5, and a past or unparsable
        // time returns 0.
        if (targetMillis > currentMillis) {
            return (float) (targetMillis - currentMillis) / (60 * 60 * 1000f);
        }
        return 0;
    }

    /**
     * 获取从指定标准日期格式到现在某一时间间隔的分钟数 （例：逾期 5分钟）
     *
     * @param dateTime 标准日期时间字符串
     * @return 分钟（小数）
     */
    public static float minutesSince(String dateTime) {
        long targetMillis = parseMillis(dateTime);
        long currentMillis = System.currentTimeMillis();
        // Only past times count: a time 150 seconds ago returns 2.5, and a future time returns 0.
        if (currentMillis > targetMillis) {
            return (float) (currentMillis - targetMillis) / (60 * 1000f);
        }
        return 0;
    }

    /**
     * 获取从指定标准日期格式到现在某一时间间隔的豪秒数
     *
     * @param dateTime 标准日期时间字符串
     * @return 毫秒
     */
    public static long millisSince(String dateTime) {
        long targetMillis = parseMillis(dateTime);
        long currentMillis = System.currentTimeMillis();
        // A future time returns 0 instead of a negative span.
        if (currentMillis > targetMillis) {
            return currentMillis - targetMillis;
        }
        return 0;
    }

    /**
     * 计算剩余制单时间(eg: 2小时20分钟)
     * <p>
     * 1 剩余时间 >= 2h 则返回类似 2小时20分钟，否则返回空字符串
     *
     * @param expireTime
     * @return
     */
    public static String formatRemainingTime(String expireTime) {
        String status = "";

        long expireMillis = parseMillis(expireTime);
        long currentMillis = System.currentTimeMillis();
        // Hours are whole numbers from integer division, and minutes are what is left of the
        // partial hour. With 2 hours 20 minutes 30 seconds left, the result is 2小时20分钟; with 1
        // hour 59 minutes left, it is the empty string because fewer than 2 hours remain. A past
        // or unparsable time also gives the empty string.
        if (expireMillis > currentMillis) {
            long remaining = expireMillis - currentMillis;
            long hourMillis = 60 * 60 * 1000;
            long minuteMillis = 60 * 1000;
            long hoursLeft = remaining / hourMillis;
            if (hoursLeft >= 2) {
                long minsLeft = (remaining % hourMillis) / minuteMillis;
                status = String.format("%s小时%s分钟", hoursLeft, minsLeft);
            }
        }
        return status;
    }
}
