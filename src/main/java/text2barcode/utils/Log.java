package text2barcode.utils;

/**
 * Writes debug lines to standard output.
 */
public final class Log {

    private Log() {
    }

    public static void d(String msg) {
        // Every call prints. There is no level or switch to silence it.
        System.out.println(msg);
    }

}
