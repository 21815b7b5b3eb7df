package text.layout;

/**
 * The first-strong rule: the first character with a strong direction (or a directional
 * embedding/override) decides whether a text is RTL.
 */
public final class TextDirectionPolicy {
    public static final int STATE_TRUE = 0;
    public static final int STATE_FALSE = 1;
    public static final int STATE_UNKNOWN = 2;

    public static final TextDirectionPolicy DEFAULT = new TextDirectionPolicy();

    /** Returns STATE_TRUE for RTL, STATE_FALSE for LTR, STATE_UNKNOWN when no strong character is found. */
    public int checkRtl(CharSequence cs, int start, int count) {
        int result = STATE_UNKNOWN;
        for (int i = start, e = start + count; i < e && result == STATE_UNKNOWN; i++) {
            switch (Character.getDirectionality(cs.charAt(i))) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    result = STATE_FALSE;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    result = STATE_TRUE;
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
