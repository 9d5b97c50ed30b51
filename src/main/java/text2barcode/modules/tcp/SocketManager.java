package text2barcode.modules.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on a port, with TLS when it has an identity, and hands each connection to onRequest on
 * an executor.
 */
public abstract class SocketManager {

    /** The shared pool of daemon threads that runs the requests. */
    public static final ExecutorService EXECUTOR_SERVICE_POOL = Executors.newCachedThreadPool(r -> {
        // Daemon threads don't keep the JVM running once the other threads end.
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    private final CertificateIdentity identity;
    private final ExecutorService executorService;
    /**
     * Volatile so that getPort and isRunning can read it without the lock.
     */
    private volatile ServerSocket serverSocket;
    private Thread acceptThread;

    public SocketManager(CertificateIdentity identity, ExecutorService executorService) {
        this.identity = identity;
        this.executorService = executorService;
    }

    public SocketManager() {
        this(null, EXECUTOR_SERVICE_POOL);
    }

    /** Answers one connection; runs on the executor. */
    public abstract void onRequest(Socket socket);

    /**
     * Starts listening on the port (0 for any free one) unless it is running already.
     *
     * @throws IOException when the port can't be bound.
     */
    public synchronized void start(int port) throws IOException {
        if (isRunning()) {
            return;
        }
        // With port 0 the system picks a port, and getPort gives the real number.
        ServerSocket server = identity != null ? identity.createServerSocket(port) : new ServerSocket(port);
        serverSocket = server;
        // The accept loop gets this socket itself, so a later start can't swap it out from under
        // the loop.
        acceptThread = new Thread(() -> accept(server), "SocketManager-" + server.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void accept(ServerSocket server) {
        // An IOException while the socket is still open is passed over, and accept is tried again.
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                // The socket is handed over open, and onRequest must close it.
                executorService.execute(() -> onRequest(socket));
            } catch (IOException e) {
                // the socket was closed by stop, which ends the loop
            }
        }
    }

    /** Stops listening and frees the port. */
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
                // the port is released when the blocked accept returns
                acceptThread.join();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            // Cleared even when close or join failed, so start can run again.
            serverSocket = null;
        }
    }

    public boolean isRunning() {
        return getPort() != -1;
    }

    /** The bound port, or -1 when stopped. */
    public int getPort() {
        ServerSocket server = serverSocket;
        return server != null && !server.isClosed() ? server.getLocalPort() : -1;
    }

}
