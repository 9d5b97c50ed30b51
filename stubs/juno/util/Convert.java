// Stands in for the juno library: number parsing.
package juno.util;

/** Parses numbers from text without throwing. */
public class Convert {

    /** The integer in the text, or the fallback when it is null, blank or not a number. */
    public static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** The integer in the text, or 0 when it is not a number. */
    public static int toInt(String s) {
        return toInt(s, 0);
    }
}
