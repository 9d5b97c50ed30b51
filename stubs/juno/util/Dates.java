// Stands in for the juno library: date formatting.
package juno.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Date helpers. */
public class Dates {

    /** Formats the date with a SimpleDateFormat pattern in the local time zone. */
    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
