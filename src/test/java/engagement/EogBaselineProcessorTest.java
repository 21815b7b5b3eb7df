/*
 * Tests `EogBaselineProcessor` with synthetic 250 Hz signals, each a mix of a 10 Hz and a 20 Hz
 * sine, fed in one-second windows. One test checks that the index rises when the 10 Hz part falls
 * after the baseline. The other checks that a frame at another sample rate resets the processor.
 */
package engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EogBaselineProcessorTest {

    private static float[] signal(int n, double alphaAmplitude, double betaAmplitude, int offset) {
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            // `offset` keeps the phase continuous across windows. Window w starts at sample w*250,
            // so window 2 covers t = 2.0 s to 2.996 s.
            double t = (offset + i) / 250.0;
            out[i] = (float) (alphaAmplitude * Math.sin(2 * Math.PI * 10 * t) + betaAmplitude * Math.sin(2 * Math.PI * 20 * t));
        }
        return out;
    }

    @Test
    public void alphaDropAfterBaselineRaisesTheIndex() {
        EogBaselineProcessor processor = new EogBaselineProcessor();
        ParticipationScore score = null;
        // Ten seconds with a strong 10 Hz part (40 against 5) are enough for the baseline to
        // become ready.
        for (int w = 0; w < 10; w++) {
            score = processor.pushSamples(signal(250, 40, 5, w * 250), 250f);
        }
        assertTrue(processor.baselineReady);
        assertNotNull(score);
        int baseline = score.index;
        // For thirty more seconds the amplitudes are swapped, so the 10 Hz part drops while the 20
        // Hz part rises.
        for (int w = 10; w < 40; w++) {
            score = processor.pushSamples(signal(250, 5, 40, w * 250), 250f);
        }
        assertEquals("READY", processor.status);
        assertTrue(score.index > baseline);
        assertTrue(score.index > 60);
    }

    @Test
    public void framesAtAnotherRateResetTheProcessor() {
        EogBaselineProcessor processor = new EogBaselineProcessor();
        processor.pushSamples(signal(500, 40, 5, 0), 250f);
        // The first push was at 250 Hz, so a frame at 500 Hz gives no score, and the lines below
        // show it also sets the status and clears the sample count.
        assertNull(processor.pushSamples(signal(250, 40, 5, 0), 500f));
        assertEquals("UNSUPPORTED_SAMPLE_RATE", processor.status);
        assertEquals(0, processor.sampleCount);
    }
}
