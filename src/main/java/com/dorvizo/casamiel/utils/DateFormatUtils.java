/*
 * Converts a Gregorian date to Chinese lunar text: the sixty-year stem and branch, the zodiac
 * animal and the lunar month and day. Every public method goes through lunar, which reads
 * android.icu's ChineseCalendar, and returns an empty string when that needs API 24 and the device
 * is older.
 */
package com.dorvizo.casamiel.utils;

import android.icu.util.ChineseCalendar;
import android.os.Build;

import java.util.GregorianCalendar;

/**
 * 类描述：公历日期转农历（干支纪年、生肖、农历月日）
 */
public class DateFormatUtils {
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 干支纪年，如 "甲辰"；withAnimal 为 true 时追加生肖，如 "甲辰龙"
     */
    public static String getYearPrefix(int year, int month, int day, boolean withAnimal) {
        int[] lunar = lunar(year, month, day);
        if (lunar == null) {
            return "";
        }
        // YEAR is the position in the 60-year cycle (1-60); 41 gives cycle 40, STEMS[0] and
        // BRANCHES[4], i.e. "甲辰", plus ANIMALS[4] "龙".
        int cycle = lunar[0] - 1;
        return STEMS[cycle % 10] + BRANCHES[cycle % 12] + (withAnimal ? ANIMALS[cycle % 12] : "");
    }

    /**
     * 生肖，如 "龙"
     */
    public static String getYearName(int year, int month, int day) {
        int[] lunar = lunar(year, month, day);
        return lunar == null ? "" : ANIMALS[(lunar[0] - 1) % 12];
    }

    /**
     * 农历月日，如 "闰四月初八"
     */
    public static String getDateName(int year, int month, int day) {
        int[] lunar = lunar(year, month, day);
        if (lunar == null) {
            return "";
        }
        // lunar[1] is 0-based, so it indexes MONTHS directly, and the leap flag adds the "闰"
        // prefix.
        return (lunar[3] == 1 ? "闰" : "") + MONTHS[lunar[1]] + "月" + dayName(lunar[2]);
    }

    /**
     * 日期列表显示的农历：初一显示月份（如 "三月"），其余显示日（如 "初八"）
     */
    public static String toLunar(int year, int month, int day) {
        int[] lunar = lunar(year, month, day);
        if (lunar == null) {
            return "";
        }
        // Only the first day of a lunar month shows the month name, leap prefix included; other
        // days show the day name.
        return lunar[2] == 1 ? (lunar[3] == 1 ? "闰" : "") + MONTHS[lunar[1]] + "月" : dayName(lunar[2]);
    }

    private static String dayName(int day) {
        // The three multiples of ten are handled first because the formula would give 10 as "十十"
        // and 20 as "廿十"; otherwise 8 becomes "初八", 15 "十五" and 21 "廿一".
        if (day == 10) return "初十";
        if (day == 20) return "二十";
        if (day == 30) return "三十";
        return DAY_TENS[day / 10] + DIGITS[day % 10];
    }

    /**
     * @param month 1-12
     * @return {60 年周期中的年序 1-60, 农历月 0-11, 农历日, 是否闰月}
     */
    private static int[] lunar(int year, int month, int day) {
        // android.icu.util.ChineseCalendar exists only from API 24, so older devices get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        // GregorianCalendar months are 0-based, hence month - 1.
        ChineseCalendar calendar = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        return new int[]{calendar.get(ChineseCalendar.YEAR), calendar.get(ChineseCalendar.MONTH),
                calendar.get(ChineseCalendar.DAY_OF_MONTH), calendar.get(ChineseCalendar.IS_LEAP_MONTH)};
    }
}
