// Stands in for the juno library: a JWT kept in a file.
package juno.http.auth;

import java.io.File;
import java.nio.file.Files;

/** Keeps a token in a file and renews it through OnAuth when missing or expired. */
public class JWTManager {

    private final File file;
    private final Token.OnAuth onAuth;

    /** Token kept in file, obtained from onAuth. */
    public JWTManager(File file, Token.OnAuth onAuth) {
        this.file = file;
        this.onAuth = onAuth;
    }

    // The stored token, or a new one from auth() (then stored) when missing or expired.
    JWT getToken() throws Exception {
        if (file.exists()) {
            JWT jwt = new JWT(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            if (!jwt.isExpired()) return jwt;
        }
        JWT jwt = onAuth.auth();
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), jwt.token.getBytes("UTF-8"));
        return jwt;
    }
}
