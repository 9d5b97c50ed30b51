// Stands in for the juno library: saves a response body as a file.
package juno.http.convert.generic;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Saves a response body in a folder, named from Content-Disposition or the URL. */
public class FileResponseBodyConvert {

    private File dir;

    /** Folder for the files (created if missing); returns this. */
    public FileResponseBodyConvert setDir(File dir) {
        this.dir = dir;
        return this;
    }

    /** Writes the body of the answer to its file and returns it. */
    public File convert(HttpURLConnection conn) throws Exception {
        String name = conn.getURL().getPath();
        String disposition = conn.getHeaderField("Content-Disposition");
        int i = disposition == null ? -1 : disposition.indexOf("filename=");
        if (i >= 0) {
            name = disposition.substring(i + 9).split(";")[0].trim().replace("\"", "");
        }
        File file = new File(dir, new File(URLDecoder.decode(name, "UTF-8")).getName());
        dir.mkdirs();
        try (InputStream in = conn.getInputStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
