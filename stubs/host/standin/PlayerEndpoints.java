// Stand-in for the vendor's play-info API and its HLS origin, because those servers cannot be had.
// It answers play info for the videos in <root>/hls/<videoId>/ (401 for a bad token) and serves
// their playlist and segments under expiring, signed URLs (401 bad signature, 403 expired). A tiny
// audio-only demo stream (ADTS AAC segments) is written to <root>/hls/demo/ when missing. Images
// are plain files that VendorServer serves from <root>/images/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class PlayerEndpoints {
    public static final String PLAY_INFO_PATH = "/mapi/video/playInfo";
    /** The header and token that the play-info API accepts. */
    public static volatile String authHeaderName = "Authorization";
    public static volatile String authToken = "Bearer demo-token";
    /** How long a play URL stays valid. */
    public static volatile long urlTtlMs = 10 * 60 * 1000L;
    /** Every request as "METHOD path?query authHeaderValue", newest last. */
    public static final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final String SECRET = "stand-in-secret";

    private PlayerEndpoints() {}

    public static void register(HttpServer http, File root) {
        File hls = new File(root, "hls");
        writeDemoStream(new File(hls, "demo"));
        int port = http.getAddress().getPort();
        http.createContext(PLAY_INFO_PATH, exchange -> {
            Map<String, String> query = query(exchange);
            String header = exchange.getRequestHeaders().getFirst(authHeaderName);
            requests.add("GET " + exchange.getRequestURI() + " " + header);
            String videoId = query.getOrDefault("videoId", "");
            if (!authToken.equals(header)) {
                send(exchange, 401, "application/json", "{\"success\":false,\"message\":\"invalid token\"}");
                return;
            }
            File dir = new File(hls, videoId);
            if (videoId.isEmpty() || videoId.contains("..") || !dir.isDirectory()) {
                send(exchange, 404, "application/json", "{\"success\":false,\"message\":\"video not found\"}");
                return;
            }
            long expireAt = System.currentTimeMillis() + urlTtlMs;
            String url = new File(dir, "index.m3u8").isFile()
                    ? "http://127.0.0.1:" + port + "/hls/" + videoId + "/index.m3u8?expires=" + expireAt + "&sig=" + sign(videoId, expireAt)
                    : "";
            send(exchange, 200, "application/json", "{\"success\":true,\"data\":{\"url\":\"" + url + "\",\"expireAt\":" + expireAt
                    + ",\"mimeType\":\"application/x-mpegURL\",\"title\":\"" + videoId + "\"}}");
        });
        http.createContext("/hls/", exchange -> {
            requests.add("GET " + exchange.getRequestURI());
            String path = exchange.getRequestURI().getPath().substring("/hls/".length());
            String[] parts = path.split("/", 2);
            Map<String, String> query = query(exchange);
            long expires = parseLong(query.get("expires"));
            File file = new File(hls, path);
            if (parts.length < 2 || path.contains("..") || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found");
            } else if (!sign(parts[0], expires).equals(query.get("sig"))) {
                send(exchange, 401, "text/plain", "bad signature");
            } else if (expires < System.currentTimeMillis()) {
                send(exchange, 403, "text/plain", "expired");
            } else if (path.endsWith(".m3u8")) {
                // Segment URIs carry the playlist's signed query, as the origin's do.
                StringBuilder out = new StringBuilder();
                for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n")) {
                    out.append(line.isEmpty() || line.startsWith("#") ? line : line + "?" + exchange.getRequestURI().getRawQuery()).append('\n');
                }
                send(exchange, 200, "application/vnd.apple.mpegurl", out.toString());
            } else {
                send(exchange, 200, path.endsWith(".aac") ? "audio/aac" : "video/mp2t", Files.readAllBytes(file.toPath()));
            }
        });
    }

    /** Two 4-second segments of ADTS AAC-LC frames (44.1 kHz stereo, silent payload): about 3 KB. */
    public static void writeDemoStream(File dir) {
        if (new File(dir, "index.m3u8").isFile()) {
            return;
        }
        try {
            dir.mkdirs();
            byte[] segment = new byte[24 * 64];
            for (int frame = 0; frame < 24; frame++) {
                int at = frame * 64;
                int length = 64;
                segment[at] = (byte) 0xFF;
                segment[at + 1] = (byte) 0xF1;
                segment[at + 2] = (byte) 0x50;
                segment[at + 3] = (byte) (0x80 | (length >> 11));
                segment[at + 4] = (byte) ((length >> 3) & 0xFF);
                segment[at + 5] = (byte) (((length & 7) << 5) | 0x1F);
                segment[at + 6] = (byte) 0xFC;
            }
            Files.write(new File(dir, "seg0.aac").toPath(), segment);
            Files.write(new File(dir, "seg1.aac").toPath(), segment);
            Files.write(new File(dir, "index.m3u8").toPath(), ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                    + "#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:4.0,\nseg0.aac\n#EXTINF:4.0,\nseg1.aac\n#EXT-X-ENDLIST\n")
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String videoId, long expires) {
        return Integer.toHexString((videoId + ":" + expires + ":" + SECRET).hashCode());
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
