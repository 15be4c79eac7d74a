/*
 * isEmpty treats null as empty; isEqual counts two nulls as equal and one null as unequal.
 */
package text;

/**
 * Null-safe string checks.
 */
public abstract class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
