/*
 * Four shared DirectionHeuristic constants: LTR and RTL pass no policy with false or true, and the
 * FIRST_STRONG pair pass TextDirectionPolicy.DEFAULT with the same two flags.
 */
package text.layout;

import bidi.DirectionHeuristic;

/**
 * Provides the available text direction heuristics.
 */
public abstract class TextDirectionHeuristics {
    public static final DirectionHeuristic LTR = new DirectionHeuristic(null, false);

    public static final DirectionHeuristic RTL = new DirectionHeuristic(null, true);

    public static final DirectionHeuristic FIRST_STRONG_LTR =
            new DirectionHeuristic(TextDirectionPolicy.DEFAULT, false);

    public static final DirectionHeuristic FIRST_STRONG_RTL =
            new DirectionHeuristic(TextDirectionPolicy.DEFAULT, true);
}
