/*
 * Web view client bound to one BridgeWebView that keeps its progress bar and error panel in step
 * with page loads, passes non-HTTP links to other apps, and serves cacheable subresources from a
 * disk cache. On a cache miss the resource is downloaded on the calling thread into a temporary
 * file, renamed into place and then served from disk, while a set of pending URLs keeps the same
 * URL from being downloaded twice at once. Any request it does not answer falls back to the
 * default handling, so the WebView loads it from the network.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.cache.ResourceCacheManager;
import app.compat.DispatchRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class ResourceCachingWebViewClient extends WebViewClient {
    public final BridgeWebView view;

    public ResourceCachingWebViewClient(BridgeWebView webView) {
        this.view = webView;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        BridgeWebView bridgeWebView = this.view;
        // Progress is set to 100 as well as hidden, so the bar is left full even if
        // onProgressChanged stopped short.
        bridgeWebView.progressBar.setVisibility(8);
        bridgeWebView.progressBar.setProgress(100);
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        BridgeWebView bridgeWebView = this.view;
        bridgeWebView.progressBar.setVisibility(0);
        // Bar restarts at 10 so a visible start shows before the first progress report; a stale
        // error panel from an earlier failure is hidden.
        bridgeWebView.progressBar.setProgress(10);
        bridgeWebView.errorView.setVisibility(8);
        bridgeWebView.webView.setVisibility(0);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Only main-frame failures swap in the error panel; a failed image or script leaves the
        // page on screen.
        if (webResourceRequest.isForMainFrame()) {
            Log.e("GallabexWebView", "Page load error: " + ((Object) webResourceError.getDescription()));
            BridgeWebView bridgeWebView = this.view;
            bridgeWebView.webView.setVisibility(8);
            bridgeWebView.errorView.setVisibility(0);
            // Error text reads, in Chinese, that the page failed to load and a tap retries.
            bridgeWebView.errorText.setText("页面加载失败，点击重试");
        }
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            ResourceCacheManager resourceCache = this.view.resourceCache;
            resourceCache.getClass();
            WebResourceResponse response = null;
            if (webResourceRequest != null && webResourceRequest.getUrl() != null) {
                String url = webResourceRequest.getUrl().toString();
                // Extension checks look at the path without the query string
                String lowerCase = (url.contains("?") ? url.substring(0, url.indexOf(63)) : url).toLowerCase();
                // Streaming playlists and segments are never cached, nor are video requests that
                // carry a Range header, since a partial response cannot be stored as the whole
                // file; only URLs that pass isCacheable go on.
                if (!lowerCase.endsWith(".m3u8") && !lowerCase.endsWith(".ts") && !lowerCase.endsWith(".mpd") && !lowerCase.endsWith(".m4s") && (webResourceRequest.getRequestHeaders() == null || webResourceRequest.getRequestHeaders().get("Range") == null || !ResourceCacheManager.getMimeType(url).startsWith("video/")) && ResourceCacheManager.isCacheable(url)) {
                    String key = ResourceCacheManager.cacheKey(url);
                    File cacheFile = resourceCache.getCacheFile(key);
                    // Cached entries are served for up to 30 days
                    if (cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified() <= 2592000000L) {
                        Log.d("ResourceCacheManager", "CACHE HIT: ".concat(url));
                        // Touching the file on a hit makes the 30-day age count from last use, so
                        // resources still in use stay fresh.
                        cacheFile.setLastModified(System.currentTimeMillis());
                        response = ResourceCacheManager.createResponse(webResourceRequest, cacheFile, url);
                    } else if (resourceCache.pendingDownloads.add(url)) {
                        HttpURLConnection httpURLConnection = null;
                        try {
                            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                            httpURLConnection.setConnectTimeout(10000);
                            httpURLConnection.setReadTimeout(60000);
                            httpURLConnection.setInstanceFollowRedirects(true);
                            if (webResourceRequest.getRequestHeaders() != null) {
                                for (Map.Entry<String, String> entry : webResourceRequest.getRequestHeaders().entrySet()) {
                                    // Range is dropped so the server sends the full body, which is
                                    // what gets cached.
                                    if (!"range".equalsIgnoreCase(entry.getKey())) {
                                        httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                                    }
                                }
                            }
                            int responseCode = httpURLConnection.getResponseCode();
                            // Only status 200 is stored; any other code is logged and the request
                            // falls back to the network.
                            if (responseCode != 200) {
                                Log.w("ResourceCacheManager", "Download failed [" + responseCode + "]: " + url);
                            } else {
                                File parentFile = cacheFile.getParentFile();
                                if (parentFile != null && !parentFile.exists()) {
                                    parentFile.mkdirs();
                                }
                                // Download into a temporary file, then move it into place
                                File tmpFile = new File(parentFile, cacheFile.getName() + ".tmp");
                                InputStream inputStream = httpURLConnection.getInputStream();
                                try {
                                    FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                                    try {
                                        byte[] buffer = new byte[16384];
                                        while (true) {
                                            int read = inputStream.read(buffer);
                                            if (read == -1) {
                                                break;
                                            }
                                            fileOutputStream.write(buffer, 0, read);
                                        }
                                        fileOutputStream.flush();
                                    } catch (Throwable th) {
                                        try {
                                            fileOutputStream.close();
                                        } catch (Throwable th2) {
                                            th.addSuppressed(th2);
                                        }
                                        throw th;
                                    }
                                    fileOutputStream.close();
                                } catch (Throwable th3) {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Throwable th4) {
                                            th3.addSuppressed(th4);
                                        }
                                    }
                                    throw th3;
                                }
                                inputStream.close();
                                // Old file, stale or left over, is deleted first because renameTo
                                // may fail when the target exists.
                                if (cacheFile.exists()) {
                                    cacheFile.delete();
                                }
                                if (!tmpFile.renameTo(cacheFile)) {
                                    Log.w("ResourceCacheManager", "Rename tmp failed: " + url);
                                    tmpFile.delete();
                                } else {
                                    Log.d("ResourceCacheManager", "CACHED: " + url);
                                    // Executor task runs after each successful store; the response
                                    // is then built from the freshly written file.
                                    resourceCache.executor.execute(new DispatchRunnable(5, resourceCache));
                                    response = ResourceCacheManager.createResponse(webResourceRequest, cacheFile, url);
                                }
                            }
                        } catch (IOException e) {
                            Log.w("ResourceCacheManager", "IO error caching: " + url, e);
                        } finally {
                            // URL leaves the pending set whether the download worked or failed, so
                            // a later request can try again.
                            resourceCache.pendingDownloads.remove(url);
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                        }
                    }
                }
            }
            if (response != null) {
                return response;
            }
            // No cached or freshly downloaded response, so WebView's default handling loads the
            // resource itself.
            return super.shouldInterceptRequest(webView, webResourceRequest);
        } catch (Throwable th) {
            // Anything not handled above, checked or not, propagates as it is rather than wrapped.
            throw rethrowUnchecked(th);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String uri = webResourceRequest.getUrl().toString();
        // HTTP and HTTPS links return false so the WebView loads them itself.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            // Other schemes are offered to other apps through a VIEW intent; if none can take it,
            // the exception is only logged.
            webView.getContext().startActivity(intent);
        } catch (Exception unused) {
            Log.w("GallabexWebView", "Cannot handle url: " + uri);
        }
        // True in both cases, so the WebView never tries to load a non-HTTP scheme itself.
        return true;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
