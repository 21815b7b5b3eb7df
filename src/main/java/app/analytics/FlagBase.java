package app.analytics;

/**
 * A flag with a numeric code.
 */
public abstract class FlagBase {
    public abstract int getCode();
}
