/*
 * A FlagBase whose code is always 1.
 */
package app.analytics;

public final class FlagValue
        extends FlagBase {

    @Override
    public final int getCode() {
        return 1;
    }
}
