/*
 * Finds a serial number for this machine once, when the shared object is first made, and gives the
 * host name anew on each call. The serial comes from the BIOS through wmic on Windows, from the
 * ioreg listing on macOS, and from /etc/machine-id elsewhere. Any exception on the way turns into
 * an empty string.
 */
package text2barcode.utils;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.io.IOUtils;

import org.apache.commons.lang3.SystemUtils;

/**
 * Facts about this machine, read once.
 */
public class SysInfo {

    private static SysInfo instance;

    /** The machine's serial number, or "" when none is found. */
    public final String serialnumber;

    private SysInfo() {
        serialnumber = readSerial();
    }

    public static synchronized SysInfo get() {
        if (instance == null) {
            instance = new SysInfo();
        }
        return instance;
    }

    /**
     * The host name, or the HOSTNAME/COMPUTERNAME variable when it can't be resolved.
     */
    public String deviceName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            String name = System.getenv("HOSTNAME");
            // When neither variable is set, the result is null.
            return name != null ? name : System.getenv("COMPUTERNAME");
        }
    }

    private static String readSerial() {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                // The first line is the column header "SerialNumber"
                String[] lines = exec("wmic", "bios", "get", "serialnumber").trim().split("\\s*\\n\\s*");
                // After the trim, the split also eats the spaces and blank lines around each line
                // break, so a header, a blank line and a serial give the serial at index 1. Output
                // holding only the header gives "".
                return lines.length > 1 ? lines[1].trim() : "";
            }
            if (SystemUtils.IS_OS_MAC) {
                // Takes the first quoted value after the IOPlatformSerialNumber key anywhere in
                // the full registry listing.
                Matcher m = Pattern.compile("\"IOPlatformSerialNumber\"\\s*=\\s*\"([^\"]*)\"").matcher(exec("ioreg", "-l"));
                return m.find() ? m.group(1) : "";
            }
            File id = new File("/etc/machine-id");
            return id.exists() ? new String(Files.readAllBytes(id.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (Exception e) {
            Log.d("SysInfo.readSerial.error: " + e);
            return "";
        }
    }

    private static String exec(String... cmd) throws Exception {
        // Standard error goes into the same stream. The result is whatever the process printed
        // until its output closed, and the exit code isn't looked at.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        try {
            return IOUtils.readString(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

}
