// Stands in for the juno library: text helpers.
package juno.util;

import java.util.List;

/** Text helpers. */
public class Strings {

    /** True when the text is null or has no characters. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True when the text has characters. */
    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Joins the toString() of each item with the separator. */
    public static String join(List<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(separator);
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
