package unnamed;

/**
 * 日志格式化常量
 */
public class FormatConstants {
    /**
     * 换行前缀：让带边框的多行日志从新的一行开始
     */
    public static final String PREFIX = System.getProperty("line.separator");
}
