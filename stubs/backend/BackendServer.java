/*
 * Stand-in for the program's two backends, the portal (licences, statistics, location, stores,
 * banners) and the templates backend (template download), serving this machine only.
 *
 * Run from the repository root:
 *   java stubs/backend/BackendServer.java PORT COUNTRY COUNTRY_ISO REGION REGION_ISO
 *   e.g. java stubs/backend/BackendServer.java 8099 Argentina AR "Buenos Aires" B
 * and point the program at it with
 *   -Dportal.url=http://127.0.0.1:PORT/portal/ -Dtemplates.url=http://127.0.0.1:PORT/templates/
 *
 * Option (a system property before the file name): -Daverage.log=FILE where api/average posts
 * are appended (default average.log beside this file).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    static final Path DIR = Path.of(System.getProperty("jdk.launcher.sourcefile")).toAbsolutePath().getParent();
    static final Path AVERAGE_LOG = Path.of(System.getProperty("average.log", DIR.resolve("average.log").toString()));
    static final byte[] SECRET = new SecureRandom().generateSeed(32);
    static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, String json) {
            return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String[] location;

    public static void main(String[] args) throws IOException {
        location = new String[] {args[1], args[2], args[3], args[4]};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            Reply reply;
            try {
                reply = route(ex, ex.getRequestURI().getRawPath(), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                reply = Reply.json(500, "{\"error\":" + quote(e.toString()) + "}");
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " " + reply.status());
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length);
            ex.getResponseBody().write(reply.body());
            ex.close();
        });
        server.start();
        System.out.println("BackendServer listening on http://127.0.0.1:" + args[0] + "/");
    }

    /** Answers one request. */
    static Reply route(HttpExchange ex, String path, String body) throws Exception {
        if (path.equals("/portal/auth/login") || path.equals("/templates/users/login")) {
            return Reply.json(200, "{\"token\":" + quote(issueToken(formField(body, "email"))) + "}");
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !validToken(auth.substring(7))) {
            return Reply.json(401, "{\"error\":\"unauthorized\"}");
        }
        if (path.matches("/portal/licenses/(activate|deactivate|verify|demo)")) {
            return Reply.json(403, "{\"error\":\"licence refused\"}");
        }
        if (path.equals("/portal/api/average")) {
            Files.writeString(AVERAGE_LOG, body.replace('\n', ' ') + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return Reply.json(200, body);
        }
        if (path.equals("/portal/api/location")) {
            return Reply.json(200, "{\"country\":" + quote(location[0]) + ",\"countryIso\":" + quote(location[1])
                    + ",\"region\":" + quote(location[2]) + ",\"regionIso\":" + quote(location[3]) + "}");
        }
        if (path.startsWith("/portal/stores/get/")) {
            return Reply.json(200, "{\"stores\":" + stores(path.substring(19)) + "}");
        }
        if (path.equals("/portal/marketings/banners")) {
            return Reply.json(200, "{\"banners\":[]}");
        }
        if (path.equals("/templates/templates/download/Text2%20Barcode")) {
            Reply zip = new Reply(200, "application/zip", zip(DIR.resolve("templates")));
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"Text2 Barcode.zip\"");
            return zip;
        }
        return Reply.json(404, "{\"error\":\"not found\"}");
    }

    /** The stores of a country: stores.json holds one line "ISO": [...] per country. */
    static String stores(String iso) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("stores.json"))) {
            line = line.trim();
            if (line.startsWith(quote(iso) + ":")) {
                return line.substring(line.indexOf(':') + 1).replaceAll(",$", "").trim();
            }
        }
        return "[]";
    }

    static String issueToken(String email) throws Exception {
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        long exp = System.currentTimeMillis() / 1000 + 3600;
        String payload = b64("{\"sub\":" + quote(email) + ",\"exp\":" + exp + "}");
        return header + "." + payload + "." + sign(header + "." + payload);
    }

    /** True for a token signed here whose exp has not passed. */
    static boolean validToken(String token) throws Exception {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) return false;
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        long exp = Long.parseLong(payload.replaceAll(".*\"exp\":(\\d+).*", "$1"));
        return exp > System.currentTimeMillis() / 1000;
    }

    static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        return B64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    static String b64(String text) {
        return B64.encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Zips the files of a folder. */
    static byte[] zip(Path dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out); var files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
