package text.layout;

/**
 * Walks a text one character (or surrogate pair) at a time and reports each one's bidi
 * directionality, as TextDirectionFormatter's entry and exit scans need it.
 */
public final class BidiCharIterator {
    /** Directionality of every char below U+0700, looked up once. */
    public static final byte[] DIRECTIONALITY_TABLE = new byte[0x700];

    static {
        for (int i = 0; i < DIRECTIONALITY_TABLE.length; i++) {
            DIRECTIONALITY_TABLE[i] = Character.getDirectionality(i);
        }
    }

    public final CharSequence text;
    public final int length;
    public int index;
    public char currentChar;

    public BidiCharIterator(CharSequence text) {
        this.text = text;
        this.length = text.length();
    }

    /** Steps back over the character before index and returns its directionality. */
    public byte previousDirectionality() {
        currentChar = text.charAt(index - 1);
        if (Character.isLowSurrogate(currentChar)) {
            int codePoint = Character.codePointBefore(text, index);
            index -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
        }
        index--;
        return currentChar < 0x700 ? DIRECTIONALITY_TABLE[currentChar] : Character.getDirectionality(currentChar);
    }
}
