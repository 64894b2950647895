/*
 * Offers a logging facade in which every method has an empty body, so calls compile and return at
 * once but print nothing. Arguments are still evaluated by the caller before each call, so
 * expressions such as wxGate.toString() in PaymentHelper still run.
 */
package com.dorvizo.casamiel.utils;

/**
 * 日志输出已关闭，所有方法均为空实现
 */
public class LogUtils {

    private static final boolean enabled = false;

    /**
     * Overload choice follows the argument types: a String message binds to the (String, String)
     * overload, an Object[] to the array overload and other objects here, but all of them do
     * nothing.
     */
    public static void verbose(String tag, Object pojo) { }
    public static void verbose(String tag, String string) { }
    public static void verbose(String tag, String string, Throwable ex) { }
    /**
     * The format string is never applied to params, so mismatched placeholders cause no error.
     */
    public static void verbose(String tag, String format, Object... params) { }
    public static void verbose(String tag, Object[] objs) { }

    public static void debug(String tag, Object pojo) { }
    public static void debug(String tag, String string) { }
    public static void debug(String tag, String string, Throwable ex) { }
    public static void debug(String tag, String format, Object... params) { }
    public static void debug(String tag, Object[] objs) { }

    public static void info(String tag, Object pojo) { }
    public static void info(String tag, String string) { }
    public static void info(String tag, String string, Throwable ex) { }
    public static void info(String tag, String format, Object... params) { }
    public static void info(String tag, Object[] objs) { }

    public static void warn(String tag, Object pojo) { }
    public static void warn(String tag, String string) { }
    public static void warn(String tag, String string, Throwable ex) { }
    public static void warn(String tag, String format, Object... params) { }
    public static void warn(String tag, Object[] objs) { }

    public static void error(String tag, Object pojo) { }
    public static void error(String tag, String string) { }
    public static void error(String tag, String string, Throwable ex) { }
    public static void error(String tag, String format, Object... params) { }
    public static void error(String tag, Object[] objs) { }

    /**
     * Unlike the others, wtf and notice take only a String message and have no Throwable or
     * varargs forms.
     */
    public static void wtf(String tag, String msg) {
    }

    public static void notice(String tag, String msg) { }

}
