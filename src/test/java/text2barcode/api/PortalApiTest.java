/*
 * Runs a small backend server as a separate java process, points the portal and templates URLs at
 * it through system properties, and checks the APIs against the lines the server writes to its
 * output file. Each request shows there as method, path and status. That file grows over the whole
 * class, so tests compare counts before and after a call rather than totals. Cached answers,
 * stored tokens and temp files are deleted once at class start, so the first location request and
 * first login belong to this run.
 */
package text2barcode.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import juno.concurrent.Async;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import text2barcode.shedule.TaskScheduler;
import text2barcode.storage.AppData;
import text2barcode.utils.FileManager;
import text2barcode.utils.LicenseManager;

/**
 * PortalApi, TemplatesApi, LicenseManager and TaskScheduler against the backend stand-in
 * (stubs/backend/BackendServer.java) run as a subprocess.
 */
public class PortalApiTest {

    static final File OUT = new File("target/backend/server.out");
    static final File AVERAGE_LOG = new File("target/backend/average.log");
    static Process server;
    static int port;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Deleting is recursive. Clearing these folders makes the first location call reach the
        // server and forces a login.
        for (String dir : new String[] {"cache", "sessionStorage", "tmp"}) {
            delete(new File(FileManager.userDataDir, dir));
        }
        AVERAGE_LOG.delete();
        OUT.getParentFile().mkdirs();
        port = freePort();
        // The java launcher runs the single source file directly. The trailing arguments are the
        // port and the location values the server answers with, which the location test checks.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Daverage.log=" + AVERAGE_LOG.getAbsolutePath(), "stubs/backend/BackendServer.java",
                "" + port, "Argentina", "AR", "Buenos Aires", "B")
                .redirectErrorStream(true).redirectOutput(OUT).start();
        // The URL properties are set only after the server says it is listening. The tests rely on
        // the APIs reading them when they build requests.
        waitFor(() -> count("BackendServer listening") > 0);
        System.setProperty("portal.url", url(port, "portal"));
        System.setProperty("templates.url", url(port, "templates"));
        // Only the in-memory settings change; nothing is saved to the settings file.
        AppData.get().deviceId = "test-device";
    }

    @AfterClass
    public static void stopStandIn() {
        server.destroy();
    }

    @Test
    public void locationIsCachedAndStoresAndBannersAnswer() throws Exception {
        // Removing the token forces this test's first portal request to log in.
        new File(FileManager.userDataDir, "sessionStorage/PortalApi.jwt").delete();
        int logins = count("POST /portal/auth/login 200");
        assertEquals("Argentina", PortalApi.get().ipLocation().await().getString("country"));
        assertEquals("B", PortalApi.get().ipLocation().await().getString("regionIso"));
        // There is exactly one GET although ipLocation ran twice: the second answer came from the
        // HTTP cache, whose file is checked next.
        assertEquals(1, count("GET /portal/api/location 200"));
        assertTrue(new File(FileManager.userDataDir, "cache/HttpCli/HttpCacheInterceptor.xml").exists());

        JSONArray stores = PortalApi.get().stores().await().getJSONArray("stores");
        assertEquals(2, stores.length());
        assertEquals("Etiquetas Palermo", stores.getJSONObject(0).getString("name"));
        assertEquals(0, PortalApi.get().advertisedByLocation().await().getJSONArray("banners").length());

        // One login for every portal request, its token kept in sessionStorage
        assertEquals(logins + 1, count("POST /portal/auth/login 200"));
        // Three portal requests above (location, stores and banners) add up to a single login,
        // because the token file lets the later ones reuse it.
        assertTrue(new File(FileManager.userDataDir, "sessionStorage/PortalApi.jwt").exists());
    }

    @Test
    public void anExpiredStoredTokenIsReplacedByANewLogin() throws Exception {
        // A payload whose exp is 1, a moment long past, so the stored token counts as expired. The
        // first and last segments only give the token its three-part shape.
        String expired = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"exp\":1}".getBytes("UTF-8"));
        File jwt = FileManager.file(FileManager.userDataDir, "sessionStorage", "PortalApi.jwt");
        Files.write(jwt.toPath(), ("e30." + expired + ".x").getBytes("UTF-8"));
        int logins = count("POST /portal/auth/login 200");
        PortalApi.get().stores().await();
        assertEquals(logins + 1, count("POST /portal/auth/login 200"));
        // The file must now hold a new token, not the expired payload.
        assertFalse(new String(Files.readAllBytes(jwt.toPath()), "UTF-8").contains(expired));
    }

    @Test
    public void averageSendsIsProFalseAndNoLicenceIsActive() throws Exception {
        AppData appData = AppData.get();
        int asked = count("POST /portal/licenses/verify");
        try {
            appData.license = "";
            assertFalse(LicenseManager.get().isActiveKey());
            // With no key stored, isActiveKey answers false without asking the server, so the
            // verify count stays the same.
            assertEquals(asked, count("POST /portal/licenses/verify"));

            appData.license = "ABCD-1234";
            int sent = lines(AVERAGE_LOG).size();
            // average checks the licence itself, so one refused verify and one logged record with
            // isPro false are expected.
            assertFalse(PortalApi.get().average().await().getBoolean("isPro"));
            List<String> log = lines(AVERAGE_LOG);
            assertEquals(sent + 1, log.size());
            assertFalse(new JSONObject(log.get(sent)).getBoolean("isPro"));
            assertEquals(asked + 1, count("POST /portal/licenses/verify 403"));

            // Licence server out of reach
            System.setProperty("portal.url", url(freePort(), "portal"));
            // freePort gives a port that nothing listens on once its socket closes. The request
            // fails, and isActiveKey turns that failure into false.
            assertFalse(LicenseManager.get().isActiveKey());
        } finally {
            // The key and URL are put back for the other tests, which can run in any order.
            appData.license = "";
            System.setProperty("portal.url", url(port, "portal"));
        }
    }

    @Test
    public void licenceRequestsAreRefused() throws Exception {
        PortalApi api = PortalApi.get();
        // All four calls are made first and awaited afterwards, and each must end in an exception.
        List<Async<JSONObject>> calls = Arrays.asList(api.activate("ABCD-1234", "a@b.example"),
                api.deactivate("ABCD-1234"), api.verify("ABCD-1234", "test-device"), api.getDemo(new Date()));
        for (Async<JSONObject> call : calls) {
            try {
                call.await();
                fail("licence granted");
            } catch (Exception expected) {
            }
        }
        for (String path : new String[] {"activate", "deactivate", "verify", "demo"}) {
            // Each licence path must have been refused with 403 at least once.
            assertTrue(path, count("POST /portal/licenses/" + path + " 403") > 0);
        }
    }

    @Test
    public void downloadZipLeavesTheZipInTmp() throws Exception {
        File zip = TemplatesApi.get().downloadZip().await();
        // The zip must land directly in the shared tmp folder, and the templates API keeps its own
        // token file.
        assertEquals(FileManager.userTmpDir.getAbsoluteFile(), zip.getAbsoluteFile().getParentFile());
        try (ZipFile file = new ZipFile(zip)) {
            assertEquals(2, file.size());
        }
        assertTrue(new File(FileManager.userDataDir, "sessionStorage/TemplatesApi.jwt").exists());
    }

    @Test
    public void schedulerSendsAverageSoonAfterStart() throws Exception {
        int sent = lines(AVERAGE_LOG).size();
        TaskScheduler scheduler = new TaskScheduler();
        scheduler.start();
        try {
            // TaskScheduler waits FIRST_DELAY, 5000 ms, before its first send, well inside
            // waitFor's 30 s limit.
            waitFor(() -> lines(AVERAGE_LOG).size() > sent);
        } finally {
            // Cancelling stops the daemon timer, so later tests see no further sends in the log.
            scheduler.cancel();
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 200 ms. Past 30 s the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port. The port is released when the socket
        // closes and is then reused by the caller.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static String url(int port, String backend) {
        return "http://127.0.0.1:" + port + "/" + backend + "/";
    }

    static List<String> lines(File file) throws Exception {
        // A missing file counts as empty, as the average log is before its first record.
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
    }

    /** Lines of the stand-in's output that start with prefix. */
    static int count(String prefix) throws Exception {
        int n = 0;
        for (String line : lines(OUT)) {
            // Matching is by prefix, so "POST /portal/licenses/verify" counts that path whatever
            // its status.
            if (line.startsWith(prefix)) n++;
        }
        return n;
    }

    static void delete(File file) {
        // listFiles gives null for plain files and missing paths, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

}
