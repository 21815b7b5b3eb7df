/*
 * Mutable holder for a stream's URL, expiry time in milliseconds, MIME type and title.
 */
package app.player;

public final class PlayInfo {
    public String url;
    public long expireAtMs;
    public String mimeType;
    public String title;
}
