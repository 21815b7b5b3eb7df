package text.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDirectionFormatterTest {
    private static final String HEBREW = "\u05e9\u05dc\u05d5\u05dd";

    @Test
    public void wrapsTextOfTheOtherDirectionWithMarksAndEmbedding() {
        // An RTL word in an LTR context: LRM, RLE, word, PDF, LRM.
        assertEquals("\u200e\u202b" + HEBREW + "\u202c\u200e",
                TextDirectionFormatter.ltrFormatter.wrapInDirection(HEBREW).toString());
        // An LTR word in an RTL context: RLM, LRE, word, PDF, RLM.
        assertEquals("\u200f\u202aabc\u202c\u200f",
                TextDirectionFormatter.rtlFormatter.wrapInDirection("abc").toString());
        // Same direction as the context: unchanged.
        assertEquals("abc", TextDirectionFormatter.ltrFormatter.wrapInDirection("abc").toString());
    }

    @Test
    public void entryAndExitDirectionsFollowStrongCharactersAndEmbeddings() {
        assertEquals(-1, TextDirectionFormatter.entryDirection("12 abc " + HEBREW));
        assertEquals(1, TextDirectionFormatter.exitDirection("12 abc " + HEBREW));
        // The RLE before the Latin letters decides.
        assertEquals(1, TextDirectionFormatter.entryDirection("\u202babc\u202c"));
        assertEquals(0, TextDirectionFormatter.entryDirection("123"));
    }

    @Test
    public void heuristicsTellLtrFromRtl() {
        assertTrue(TextDirectionHeuristics.FIRST_STRONG_LTR.isRtl("12 " + HEBREW + " abc", 10));
        assertFalse(TextDirectionHeuristics.FIRST_STRONG_LTR.isRtl("12 abc " + HEBREW, 11));
        // No strong character: the default direction.
        assertFalse(TextDirectionHeuristics.FIRST_STRONG_LTR.isRtl("123", 3));
        assertTrue(TextDirectionHeuristics.FIRST_STRONG_RTL.isRtl("123", 3));
        assertFalse(TextDirectionHeuristics.LTR.isRtl(HEBREW, 4));
        assertTrue(TextDirectionHeuristics.RTL.isRtl("abc", 3));
    }
}
