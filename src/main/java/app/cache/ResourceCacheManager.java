/*
 * Keeps a disk cache of web page resources keyed by URL, shared through getInstance. A URL
 * qualifies only if it uses http or https and ends in a static-file extension. Its entry is the
 * file named cacheKey(url) in cacheDir, served back by createResponse with a MIME type taken from
 * the extension. preload queues downloads on a three-thread daemon pool, and trim bounds the cache
 * by age and total size using file modification times, so rewriting an entry also resets its age.
 */
package app.cache;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import app.tasks.TaskRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide disk cache of the page's static resources (scripts, styles, images, fonts, media),
 * one file per URL under cacheDir/web_resource_cache, named by a hash of the URL. The WebView
 * client fills it on a miss, the page can preload URLs into it, and trim() keeps it under
 * LIMIT_BYTES and drops entries unused for 30 days.
 */
public final class ResourceCacheManager {
    private static final String TAG = "ResourceCacheManager";
    /**
     * 200 MiB, that is 209,715,200 bytes, the total that trim cuts the cache down to.
     */
    public static final long LIMIT_BYTES = 200L * 1024 * 1024;
    /**
     * 30 days in milliseconds (30 × 86,400,000). Entries modified longer ago count as stale for
     * preload and are deleted by trim.
     */
    public static final long MAX_AGE_MS = 2592000000L;

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // Flat extension and MIME pairs read two at a time, so the array length must stay even.
        String[] pairs = {
                "js", "application/javascript", "mjs", "application/javascript", "css", "text/css",
                "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif",
                "webp", "image/webp", "svg", "image/svg+xml", "ico", "image/x-icon",
                "woff", "font/woff", "woff2", "font/woff2", "ttf", "font/ttf", "otf", "font/otf",
                "eot", "application/vnd.ms-fontobject", "mp3", "audio/mpeg", "wav", "audio/wav",
                "mp4", "video/mp4", "webm", "video/webm", "json", "application/json",
                "html", "text/html", "htm", "text/html", "m3u8", "application/vnd.apple.mpegurl",
                "ts", "video/mp2t"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** Extensions whose responses are stored; pages, data and streams are always fetched. */
    private static final Set<String> CACHEABLE = new java.util.HashSet<>(Arrays.asList(
            "js", "mjs", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico",
            "woff", "woff2", "ttf", "otf", "eot", "mp3", "wav", "mp4", "webm"));

    public static ResourceCacheManager instance;

    public final File cacheDir;
    public final Set<String> pendingDownloads = ConcurrentHashMap.newKeySet();
    /**
     * Daemon threads, so pending downloads do not keep the process alive. At most three run at
     * once and the rest wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "resource-cache");
        thread.setDaemon(true);
        return thread;
    });

    public ResourceCacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ResourceCacheManager getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton holds no activity. The folder
            // itself is not created here.
            instance = new ResourceCacheManager(new File(context.getApplicationContext().getCacheDir(), "web_resource_cache"));
        }
        return instance;
    }

    private static String extension(String url) {
        if (url == null) return "";
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public static boolean isCacheable(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase(Locale.ROOT);
        // Only http and https qualify, in any letter case; any other scheme is never cached.
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) return false;
        return CACHEABLE.contains(extension(url));
    }

    public static String getMimeType(String url) {
        String type = MIME_TYPES.get(extension(url));
        // An unknown or missing extension falls back to a generic binary type.
        return type != null ? type : "application/octet-stream";
    }

    public static String cacheKey(String url) {
        try {
            // The key is the 64-character lowercase hex of the URL's SHA-256, giving every URL a
            // fixed-length file name. The hashCode fallback is used only if the digest algorithm
            // is unavailable.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(url.hashCode());
        }
    }

    public static WebResourceResponse createResponse(WebResourceRequest request, File file, String url) throws IOException {
        String mimeType = getMimeType(url);
        // Text types, including image/svg+xml and application/javascript, get a UTF-8 charset;
        // binary types get none.
        boolean text = mimeType.startsWith("text/") || mimeType.endsWith("javascript") || mimeType.endsWith("+xml");
        WebResourceResponse response = new WebResourceResponse(mimeType, text ? "UTF-8" : null, new FileInputStream(file));
        Map<String, String> headers = new HashMap<>();
        String origin = request != null && request.getRequestHeaders() != null ? request.getRequestHeaders().get("Origin") : null;
        // Echoes the request's Origin when given, otherwise allows any origin, so cross-origin
        // scripts and fonts served from the cache are not blocked.
        headers.put("Access-Control-Allow-Origin", origin != null ? origin : "*");
        headers.put("Content-Length", String.valueOf(file.length()));
        response.setResponseHeaders(headers);
        return response;
    }

    public File getCacheFile(String key) {
        return new File(cacheDir, key);
    }

    /** Finished entries; temp files of running downloads are left out. */
    private List<File> entries() {
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list.
        File[] files = cacheDir.listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".tmp")) list.add(file);
            }
        }
        return list;
    }

    public long getCacheSize() {
        long total = 0;
        for (File file : entries()) total += file.length();
        return total;
    }

    public String getCacheInfo() {
        List<File> files = entries();
        long total = 0;
        for (File file : files) total += file.length();
        // Example output: {"totalBytes":1024,"fileCount":2,"limitBytes":209715200}.
        return "{\"totalBytes\":" + total + ",\"fileCount\":" + files.size() + ",\"limitBytes\":" + LIMIT_BYTES + "}";
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Unlike entries(), this deletes every plain file, .tmp files included; a failed
                // delete is only logged.
                if (file.isFile() && !file.delete()) Log.w(TAG, "Delete failed: " + file);
            }
        }
        Log.i(TAG, "Resource cache cleared");
    }

    public void clearCache() {
        clear();
    }

    /** Starts a download for each cacheable URL that has no fresh entry yet. */
    public void preload(String[] urls) {
        for (String url : urls) {
            if (!isCacheable(url)) continue;
            File file = getCacheFile(cacheKey(url));
            // An entry modified within MAX_AGE_MS is skipped; a missing or stale one is downloaded
            // again into the same file.
            if (file.exists() && System.currentTimeMillis() - file.lastModified() <= MAX_AGE_MS) continue;
            executor.execute(new TaskRunnable(6, url, file));
        }
    }

    /** Drops entries unused for 30 days, then the least recently used ones above LIMIT_BYTES. */
    public void trim() {
        List<File> files = entries();
        long now = System.currentTimeMillis();
        long total = 0;
        List<File> kept = new ArrayList<>();
        for (File file : files) {
            // Age comes from the modification time. Example: a file last written 31 days ago is
            // deleted even when the cache is under the limit.
            if (now - file.lastModified() > MAX_AGE_MS) {
                file.delete();
            } else {
                kept.add(file);
                total += file.length();
            }
        }
        // Oldest modification first, so the least recently written entries are removed first.
        kept.sort(Comparator.comparingLong(File::lastModified));
        for (File file : kept) {
            if (total <= LIMIT_BYTES) break;
            long length = file.length();
            // A failed delete leaves total unchanged and the loop moves on. Example: 230 MiB kept,
            // removing the oldest 20 MiB and then 15 MiB stops at 195 MiB.
            if (file.delete()) total -= length;
        }
    }
}
