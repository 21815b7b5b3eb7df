package bidi;

import text.layout.TextDirectionPolicy;

/**
 * Tells whether a text is RTL: by its policy when there is one and it decides, otherwise by the
 * default direction.
 */
public final class DirectionHeuristic {
    public final TextDirectionPolicy policy;
    public final boolean defaultIsRtl;

    public DirectionHeuristic(TextDirectionPolicy policy, boolean defaultIsRtl) {
        this.policy = policy;
        this.defaultIsRtl = defaultIsRtl;
    }

    /** Checks the first len characters of text. */
    public boolean isRtl(CharSequence text, int len) {
        if (text == null || len < 0 || text.length() < len) {
            throw new IllegalArgumentException();
        }
        if (policy == null) {
            return defaultIsRtl;
        }
        switch (policy.checkRtl(text, 0, len)) {
            case TextDirectionPolicy.STATE_TRUE:
                return true;
            case TextDirectionPolicy.STATE_FALSE:
                return false;
            default:
                return defaultIsRtl;
        }
    }
}
