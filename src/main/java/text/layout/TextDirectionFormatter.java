/*
 * Prepares text for display inside a left-to-right or right-to-left paragraph by adding Unicode
 * direction marks and, when the text's own direction differs from that context, an embedding
 * around it. entryDirection and exitDirection find the direction at the start and end of the text,
 * tracking explicit embeddings, overrides and pops to learn which level a character sits at.
 * wrapInDirection combines them into an entry mark, the text (embedded if needed) and an exit
 * mark. ltrFormatter and rtlFormatter are shared instances for the two contexts.
 */
package text.layout;

import android.text.SpannableStringBuilder;

import bidi.DirectionHeuristic;

public final class TextDirectionFormatter {
    public static final String ltrMarkString;
    public static final String rtlMarkString;
    public static final TextDirectionFormatter ltrFormatter;
    public static final TextDirectionFormatter rtlFormatter;

    public final boolean isRtlContext;

    static {
        DirectionHeuristic defaultTextDirectionHeuristic = TextDirectionHeuristics.FIRST_STRONG_LTR;

        // The left-to-right mark and right-to-left mark, added at either end of wrapped text.
        ltrMarkString = Character.toString('\u200e');
        rtlMarkString = Character.toString('\u200f');
        // A formatter holds only its context flag, so one instance per direction can be shared.
        ltrFormatter = new TextDirectionFormatter(false);
        rtlFormatter = new TextDirectionFormatter(true);
    }

    /**
     * Constructs a TextDirectionFormatter instance.
     *
     * @param isRtlContext are the embedded texts for this formatter laid out in RTL context?
     */
    public TextDirectionFormatter(boolean isRtlContext) {
        DirectionHeuristic defaultTextDirectionHeuristic = TextDirectionHeuristics.LTR;

        this.isRtlContext = isRtlContext;
    }

    /** Returns the directionality of the first strong character: -1 for LTR, 1 for RTL, 0 if unknown. */
    public static int entryDirection(CharSequence text) {
        // pending tracks the current embedding level, nested the level at the first character that is
        // neither an embedding control nor a boundary neutral, and nestedNeutral the direction of the
        // innermost open embedding.
        int pending = 0;
        int nestedNeutral = 0;
        int nested = 0;

        // The loop stops either at a strong character on the base level, returning its direction
        // at once, or at the first character inside an embedding, leaving nested at that level.
        BidiCharIterator iterator = new BidiCharIterator(text);
        iterator.index = 0;
        while (iterator.index < iterator.length && nested == 0) {
            byte directionality;
            CharSequence sequence = iterator.text;

            // A surrogate pair is read as one code point and advances the index by two; other
            // characters below U+0700 come from the iterator's table.
            if (Character.isHighSurrogate(iterator.currentChar = sequence.charAt(iterator.index))) {
                int codePoint = Character.codePointAt(
                        iterator.text, iterator.index);
                iterator.index += Character.charCount(codePoint);
                directionality = Character.getDirectionality(codePoint);
            } else {
                iterator.index++;
                if (iterator.currentChar < '\u0700') {
                    directionality = BidiCharIterator.DIRECTIONALITY_TABLE[iterator.currentChar];
                } else {
                    directionality = Character.getDirectionality(iterator.currentChar);
                }
            }

            switch (directionality) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    if (pending == 0) {
                        return -1;
                    }
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (pending == 0) {
                        return 1;
                    }
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    pending++;
                    nestedNeutral = -1;
                    // continue skips the assignment to nested, so format controls and boundary
                    // neutrals never end the scan.
                    continue;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    pending++;
                    nestedNeutral = 1;
                    continue;
                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    pending--;
                    nestedNeutral = 0;
                    continue;
                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                    continue;
                default:
                    break;
            }
            nested = pending;
        }
        // If the last control seen opened an embedding, its direction is the answer; after a pop,
        // the scan walks back to the control that opened the level. For RLE, LRE, PDF, 'a', nested
        // is 1 and the walk returns 1 at the RLE.
        if (nested != 0) {
            if (nestedNeutral != 0) {
                return nestedNeutral;
            }
            // Walking back, a pop raises the level, and each opener other than the one matching
            // nested lowers it.
            while (iterator.index > 0) {
                switch (iterator.previousDirectionality()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        if (nested == pending) {
                            return -1;
                        }
                        pending--;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (nested == pending) {
                            return 1;
                        }
                        pending--;
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        pending++;
                        break;
                    default:
                        break;
                }
            }
        }
        // Reached when no strong character appears on the base level and no character sits inside
        // an embedding (for example, empty text or digits only), or when the walk finds no opener.
        return 0;
    }

    /** Returns the directionality of the last defined character in the text, skipping neutrals. */
    public static int exitDirection(CharSequence text) {
        // Scanning from the end, a pop raises pending, nestedDirectionality records the level of
        // the nearest character inside an embedding, and the opener found at that level gives the
        // answer. For 'a', RLE, 'b', PDF, the walk returns 1 at the RLE.
        int pending = 0;
        int nestedDirectionality = 0;

        BidiCharIterator iterator = new BidiCharIterator(text);
        iterator.index = iterator.length;
        while (iterator.index > 0) {
            switch (iterator.previousDirectionality()) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    if (pending == 0) {
                        return -1;
                    }
                    if (nestedDirectionality == 0) {
                        nestedDirectionality = pending;
                    }
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (pending == 0) {
                        return 1;
                    }
                    if (nestedDirectionality == 0) {
                        nestedDirectionality = pending;
                    }
                    break;
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    // With nothing recorded yet and pending at 0, an opener at the very end also
                    // returns, so text ending in LRE gives -1.
                    if (nestedDirectionality == pending) {
                        return -1;
                    }
                    pending--;
                    break;
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    if (nestedDirectionality == pending) {
                        return 1;
                    }
                    pending--;
                    break;
                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    pending++;
                    break;
                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                    break;
                default:
                    if (nestedDirectionality == 0) {
                        nestedDirectionality = pending;
                    }
                    break;
            }
        }
        return 0;
    }

    /** Formats a CharSequence using the rules set by the formatter. */
    public SpannableStringBuilder wrapInDirection(CharSequence string) {
        DirectionHeuristic heuristic = TextDirectionHeuristics.FIRST_STRONG_LTR;
        // null string
        if (string == null) {
            return null;
        }

        // The string's direction as judged by FIRST_STRONG_LTR; it decides the embedding below and
        // which heuristic computes shouldWrap.
        boolean isStringRtl = heuristic.isRtl(string, string.length());
        SpannableStringBuilder result = new SpannableStringBuilder();

        // shouldWrap feeds the marks: in an LTR context an LRM is added when it is true or the
        // text starts RTL, and in an RTL context an RLM is added when it is false or the text
        // starts LTR.
        boolean shouldWrap =
                (isStringRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR)
                        .isRtl(string, string.length());

        // Entry mark
        result.append(
                !isRtlContext && (shouldWrap || entryDirection(string) == 1)
                        ? ltrMarkString
                        : isRtlContext && (!shouldWrap || entryDirection(string) == -1)
                        ? rtlMarkString
                        : "");

        // whole string
        if (isStringRtl != isRtlContext) {
            // Insert RLE/LRE if type of the string does not match the context direction, then PDF.
            result.append(isStringRtl ? '\u202b' : '\u202a');
            result.append(string);
            result.append('\u202c');
        } else {
            // Just append the string
            result.append(string);
        }
        // The exit mark repeats the entry rule with exitDirection, so text that ends in the other
        // direction gets a closing mark.
        shouldWrap =
                (isStringRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR)
                        .isRtl(string, string.length());
        // Exit mark
        result.append(
                !isRtlContext && (shouldWrap || exitDirection(string) == 1)
                        ? ltrMarkString
                        : isRtlContext && (!shouldWrap || exitDirection(string) == -1)
                        ? rtlMarkString
                        : "");

        return result;
    }
}
