/*
 * Formats money amounts and codes for display and checks scanned input. Every numeric formatter
 * goes through decimal(), which fixes US symbols so the decimal point is always '.', and rounds
 * half up. The String overloads first pass through parse(), which turns null, empty or unparsable
 * text into 0 instead of throwing.
 */
package com.dorvizo.casamiel.utils;

import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 类描述：金额、单号格式化及扫码内容校验
 */
public class PriceFormatter {

    /**
     * 最多两位小数，去掉末尾的 0：12.50 → 12.5，12.00 → 12
     */
    public static String format(double price) {
        return decimal("#0.##", price);
    }

    /**
     * 固定两位小数：12.5 → 12.50
     */
    public static String formatPrice(double price) {
        return decimal("#0.00", price);
    }

    public static String formatPrice(String price) {
        // A bad input such as "abc" therefore shows as "0.00" rather than failing.
        return formatPrice(parse(price));
    }

    public static String formatAmount(String amount) {
        return format(parse(amount));
    }

    /**
     * 每 groupSize 位插入一个空格：123456789 → 1234 5678 9
     */
    public static String formatInGroups(String code, int groupSize) {
        if (TextUtils.isEmpty(code) || groupSize <= 0) {
            // A null code gives an empty string, and a group size of 0 or less returns the code
            // without spaces.
            return code == null ? "" : code;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            if (i > 0 && i % groupSize == 0) {
                sb.append(' ');
            }
            sb.append(code.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 第 ordinal 次出现 searchStr 的位置，没有则返回 -1
     */
    public static int indexOfNth(String str, String searchStr, int ordinal) {
        if (str == null || searchStr == null || ordinal <= 0) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < ordinal; i++) {
            // Each search starts one past the previous hit, so overlapping matches count: "aaa"
            // searched for "aa" with ordinal 2 gives 1.
            index = str.indexOf(searchStr, index + 1);
            if (index < 0) {
                return -1;
            }
        }
        return index;
    }

    /**
     * 充值金额是否在 [min, max] 范围内
     */
    public static boolean isValidAmount(int amount, int min, int max) {
        return amount >= min && amount <= max;
    }

    /**
     * 扫码得到的券码：字母或数字
     */
    public static boolean isValid(String code) {
        // The pattern accepts only ASCII letters and digits, and a null or empty code is rejected
        // before matching.
        return !TextUtils.isEmpty(code) && code.matches("[0-9A-Za-z]+");
    }

    /**
     * 扫码得到的卡号：纯数字
     */
    public static boolean isValidNumber(String number) {
        return !TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number);
    }

    private static double parse(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String decimal(String pattern, double value) {
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        // Half up rounds ties away from zero: 0.125 with "#0.00" gives "0.13", where the default
        // half-even mode would give "0.12".
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }
}
