package app.config;

/**
 * The analytics SDK's cache settings: its kind and the cache domain read from the SDK's
 * preferences ("cache_domain").
 */
public final class CacheConfig {
    public final int kind;
    public String domain = "";

    public CacheConfig(int kind) {
        this.kind = kind;
    }
}
