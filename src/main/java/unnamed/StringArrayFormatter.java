/*
 * Puts single spaces only between kept items, so {"a", null, "", "b"} yields "a b" and an
 * all-empty array yields an empty string; the array itself must not be null.
 */
package unnamed;

/**
 * 把字符串数组中非空的项用空格连接
 */
public class StringArrayFormatter {

    public String format(String[] paramArrayOfString) {
        StringBuilder sb = new StringBuilder();
        for (String s : paramArrayOfString) {
            if (s == null || s.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(s);
        }
        return sb.toString();
    }
}
