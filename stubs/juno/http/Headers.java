// Stands in for the juno library: an ordered list of HTTP headers.
package juno.http;

import java.util.ArrayList;
import java.util.List;

/** Ordered HTTP headers; names may repeat. */
public class Headers {

    private final List<String[]> list = new ArrayList<>();

    /** Builds the headers from "Name: value" lines. */
    public Headers(String... lines) {
        for (String line : lines) {
            int i = line.indexOf(':');
            add(line.substring(0, i).trim(), line.substring(i + 1).trim());
        }
    }

    /** Appends a header. */
    public void add(String name, String value) {
        list.add(new String[]{name, value});
    }

    /** Number of headers. */
    public int size() {
        return list.size();
    }

    /** Name of the i-th header. */
    public String getName(int i) {
        return list.get(i)[0];
    }

    /** Value of the i-th header. */
    public String getValue(int i) {
        return list.get(i)[1];
    }

    /** First value of the named header (name ignoring case), or null. */
    public String get(String name) {
        for (String[] h : list) {
            if (h[0].equalsIgnoreCase(name)) return h[1];
        }
        return null;
    }
}
