package text2barcode.modules.tcp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A key store file (PKCS12 or JKS) and its password, which make a TLS server socket.
 */
public class CertificateIdentity {

    private final File keyStore;
    private final char[] password;

    public CertificateIdentity(File keyStore, String password) {
        this.keyStore = keyStore;
        // password must not be null. It unlocks both the store and its keys.
        this.password = password.toCharArray();
    }

    /**
     * Gives a TLS server socket bound to the port.
     *
     * @throws IOException when the key store can't be read or the port can't be bound.
     */
    public ServerSocket createServerSocket(int port) throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(), password);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null trust managers and a null random source take the JSSE defaults.
            context.init(kmf.getKeyManagers(), null, null);
            return context.getServerSocketFactory().createServerSocket(port);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // Tries PKCS12 first, then JKS
    private KeyStore load() throws Exception {
        Exception error = null;
        for (String type : new String[] {"PKCS12", "JKS"}) {
            // The file is opened afresh for each type, since a failed load has used up the stream.
            try (FileInputStream in = new FileInputStream(keyStore)) {
                KeyStore store = KeyStore.getInstance(type);
                store.load(in, password);
                return store;
            } catch (Exception e) {
                error = e;
            }
        }
        // Both types failed; the JKS error is the one thrown.
        throw error;
    }

}
