package text2barcode.modules.http;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that keeps a copy of every byte read through it.
 */
public class InputStreamWithCapture extends FilterInputStream {

    private final ByteArrayOutputStream capture = new ByteArrayOutputStream();

    public InputStreamWithCapture(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int c = super.read();
        // End of stream (-1) is not captured.
        if (c != -1) {
            capture.write(c);
        }
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            capture.write(b, off, n);
        }
        return n;
    }

    /**
     * Reads the rest of the stream and gives every byte read, the earlier ones included.
     */
    public ByteArrayOutputStream consume() throws IOException {
        byte[] buf = new byte[8192];
        // FilterInputStream.read(byte[]) goes through read(b, off, len), so these bytes are
        // captured too.
        while (read(buf) != -1) {
            // the bytes land in the capture
        }
        // This is the live buffer, not a copy: later reads keep adding to it.
        return capture;
    }

}
