// Stands in for the juno library: a response cache kept in an XML properties file.
package juno.http.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.Callable;

import juno.concurrent.Async;

/** Answers from the stored body until its expiry, else runs the request and stores the body. */
public class CacheInterceptor implements Async.Interceptor {

    private final File file;
    private final Calendar expireAt;

    /** Bodies kept in file; a new one is stored with expiry expireAt. */
    public CacheInterceptor(File file, Calendar expireAt) {
        this.file = file;
        this.expireAt = expireAt;
    }

    @Override
    public String intercept(String key, Callable<String> chain) throws Exception {
        Properties props = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.loadFromXML(in);
            }
        }
        if (Long.parseLong(props.getProperty(key + ".expireAt", "0")) > System.currentTimeMillis()) {
            return props.getProperty(key);
        }
        String body = chain.call();
        props.setProperty(key, body);
        props.setProperty(key + ".expireAt", String.valueOf(expireAt.getTimeInMillis()));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.storeToXML(out, null);
        }
        return body;
    }
}
