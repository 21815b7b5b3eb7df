/*
 * Makes one blocking GET for a video's play info and turns the JSON answer into a PlayInfo. The
 * endpoint can be replaced through a system property. The auth header is sent only when both its
 * name and the token are non-empty. For statuses of 400 and above the body is read from the error
 * stream, so the API's error code and message still reach PlayInfoException.
 */
package app.api;

import android.text.TextUtils;

import app.player.PlayInfo;
import app.player.PlayInfoException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Fetches a video's play info (HLS URL, its expiry, MIME type, title) from the vendor API, sending
 * the page's auth header. Any failure that the API reports is thrown as PlayInfoException.
 */
public final class PlayInfoClient {
    public static final String PLAY_INFO_URL = "https://api.vendor.example/mapi/video/playInfo";

    public static PlayInfo fetch(String authHeaderName, String authToken, String videoId) throws Exception {
        // A null video id is sent as an empty videoId parameter; the id is URL-encoded as UTF-8.
        String url = System.getProperty("gallabex.playInfoUrl", PLAY_INFO_URL) + "?videoId=" + URLEncoder.encode(videoId == null ? "" : videoId, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take up to 10 seconds and each read up to 15 seconds before the call
            // fails.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (!TextUtils.isEmpty(authHeaderName) && !TextUtils.isEmpty(authToken)) {
                connection.setRequestProperty(authHeaderName, authToken);
            }
            int status = connection.getResponseCode();
            // getErrorStream can return null, in which case the body stays empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            String text = body.toString("UTF-8").trim();
            // A body that is not a JSON object, such as an HTML error page, is treated as an empty
            // object, so the defaults below apply.
            JSONObject json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            // A missing success flag counts as true. Example: HTTP 500 with an empty body throws
            // status 500, code PLAY_INFO_FAILED and message "Play info request failed: HTTP 500".
            if (status != 200 || !json.optBoolean("success", true)) {
                throw new PlayInfoException(status, json.optString("errorCode", "PLAY_INFO_FAILED"),
                        json.optString("message", "Play info request failed: HTTP " + status));
            }
            // Fields are read from the nested data object when one is present, otherwise from the
            // top level. Absent strings become empty and an absent expireAt becomes 0.
            JSONObject data = json.optJSONObject("data") != null ? json.optJSONObject("data") : json;
            PlayInfo info = new PlayInfo();
            info.url = data.optString("url", "");
            info.expireAtMs = data.optLong("expireAt", 0L);
            info.mimeType = data.optString("mimeType", "");
            info.title = data.optString("title", "");
            return info;
        } finally {
            connection.disconnect();
        }
    }
}
