/*
 * Stand-in for the vendor's servers (EEG upload API, app update API with its APK host, media
 * files), because the real servers cannot be had. One small HTTP server on 127.0.0.1 that does
 * the work itself: it stores uploaded bundles under root/uploads, answers the update API with the
 * version of the APK lying in root, and serves the files in root. Point the app at it with the
 * system properties gallabex.uploadUrl and gallabex.updateUrl (see {@link #useForApp()}).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VendorServer {
    public static final String UPLOAD_PATH = "/mapi/eeg/uploadEegFile";
    public static final String UPDATE_PATH = "/mapi/oa/public/app/update";

    private final File root;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** Set by a test: uploads are then answered with code 0 (and not stored). */
    public volatile boolean failUploads;
    /** Set by a test: the update info says the update is forced. */
    public volatile boolean forceUpdate;
    /** Upload requests received so far, failed ones included. */
    public final AtomicInteger uploadRequests = new AtomicInteger();

    private VendorServer(File root) throws IOException {
        this.root = root;
        new File(root, "uploads").mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(UPLOAD_PATH, this::upload);
        http.createContext(UPDATE_PATH, this::update);
        http.createContext("/", this::file);
        http.setExecutor(pool);
        http.start();
    }

    public static VendorServer start(File root) {
        try {
            return new VendorServer(root);
        } catch (IOException e) {
            throw new IllegalStateException("vendor server did not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public HttpServer http() {
        return http;
    }

    /** Points the app's upload and update URLs at this server. */
    public VendorServer useForApp() {
        System.setProperty("gallabex.uploadUrl", baseUrl() + UPLOAD_PATH);
        System.setProperty("gallabex.updateUrl", baseUrl() + UPDATE_PATH);
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Multipart form with the fields token, fileName and file: the file is stored under uploads. */
    private void upload(HttpExchange ex) throws IOException {
        uploadRequests.incrementAndGet();
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher bm = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!"POST".equals(ex.getRequestMethod()) || !bm.find()) {
            send(ex, 400, "{\"code\":0,\"msg\":\"multipart POST expected\"}");
            return;
        }
        if (failUploads) {
            send(ex, 500, "{\"code\":0,\"msg\":\"upload failed\"}");
            return;
        }
        byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Properties fields = new Properties();
        String fileName = null;
        byte[] content = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                fileName = new File(file.group(1)).getName();
                content = value;
            } else if (name.find()) {
                fields.setProperty(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (fileName == null || fileName.isEmpty()) {
            send(ex, 400, "{\"code\":0,\"msg\":\"no file part\"}");
            return;
        }
        File dir = new File(root, "uploads");
        Files.write(new File(dir, fileName).toPath(), content);
        try (OutputStream os = new FileOutputStream(new File(dir, fileName + ".properties"))) {
            fields.store(os, "form fields of the upload");
        }
        send(ex, 200, "{\"code\":1,\"msg\":\"ok\"}");
    }

    /** Update info of the newest APK in root, with a download URL on this server. */
    private void update(HttpExchange ex) throws IOException {
        File apk = null;
        String badging = null;
        File[] apks = root.listFiles((d, n) -> n.endsWith(".apk"));
        if (apks != null) {
            Arrays.sort(apks);
            for (File f : apks) {
                String b = badging(f);
                if (b != null && (badging == null || versionCode(b) > versionCode(badging))) {
                    apk = f;
                    badging = b;
                }
            }
        }
        if (apk == null) {
            send(ex, 200, "{\"code\":0,\"msg\":\"no update\"}");
            return;
        }
        Matcher name = Pattern.compile("versionName='([^']*)'").matcher(badging);
        send(ex, 200, "{\"code\":1,\"msg\":\"ok\",\"data\":{\"versionCode\":" + versionCode(badging)
                + ",\"versionName\":\"" + (name.find() ? name.group(1) : "") + "\""
                + ",\"downloadUrl\":\"" + baseUrl() + "/" + apk.getName() + "\""
                + ",\"changeLog\":\"" + apk.getName() + "\""
                + ",\"forceUpdate\":" + (forceUpdate ? 1 : 0) + "}}");
    }

    /** Any file lying in root (or below it), by its relative path. */
    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File f = new File(root, path).getCanonicalFile();
        if (path.contains("..") || !f.isFile() || !f.getPath().startsWith(root.getCanonicalPath())) {
            send(ex, 404, "not found");
            return;
        }
        String type = Files.probeContentType(f.toPath());
        if (f.getName().endsWith(".apk")) type = "application/vnd.android.package-archive";
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(f.toPath(), os);
        }
    }

    /** The "package:" line of aapt's badging of an APK, or null when it is no APK. */
    private static String badging(File apk) {
        try {
            Process p = new ProcessBuilder("aapt", "dump", "badging", apk.getPath()).redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                String found = null;
                while ((line = r.readLine()) != null) {
                    if (found == null && line.startsWith("package:")) found = line;
                }
                return p.waitFor() == 0 ? found : null;
            }
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static int versionCode(String badging) {
        Matcher m = Pattern.compile("versionCode='(\\d+)'").matcher(badging);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
